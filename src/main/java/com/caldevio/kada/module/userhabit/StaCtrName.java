/*
 * Holds the fixed click and action event names that screens pass to the habit-tracking service.
 * UpgradeHelper, for example, passes version_update_view and the two version_update click names to
 * UserHabitService.newUserHabit, with an empty first argument and the current time. Every member
 * is an interface field, so each one is implicitly public, static and final. Because each is a
 * String compile-time constant, its value is copied into every class that reads it, and a changed
 * value takes effect only in callers that are recompiled. Apart from book_img_decode_error, each
 * value spells out its constant's own name.
 */
package com.caldevio.kada.module.userhabit;

/**
 * The interface holds only constants and declares no methods. Callers read a member as
 * StaCtrName.name, as UpgradeHelper does.
 */
public interface StaCtrName {

    /**************************设置界面**************************/
    String setting_sleep_clock_enable = "setting_sleep_clock_enable";
    /**
     * Enabling and disabling are two separate names rather than one event with a flag, so the name
     * sent records which state the user chose.
     */
    String setting_sleep_clock_disable = "setting_sleep_clock_disable";
    String setting_once_timing = "setting_once_timing";
    String setting_rest_timing = "setting_rest_timing";
    /**
     * The three binding names differ only in their account suffix (phone, weixin, huawei), giving
     * one event for each binding route.
     */
    String setting_binding_phone = "setting_binding_phone";
    String setting_binding_weixin = "setting_binding_weixin";
    String setting_binding_huawei = "setting_binding_huawei";
    String setting_exchange_center_click = "setting_exchange_center_click";
    // 用户协议
    String setting_user_protocol_click = "setting_user_protocol_click";

    /**************************红包界面**************************/
    // 已过期礼券tab
    String expired_packet_tab_click = "expired_packet_tab_click";
    // 已使用礼券
    String used_packet_tab_click = "used_packet_tab_click";

    /**************************登录相关界面**************************/
    //登录界面打开登录
    String login_page_login_result = "login_page_login_result";
    //登录界面获取验证码
    String login_page_apply_code = "login_page_apply_code";
    //登录界面点击提交
    String login_page_submit_click = "login_page_submit_click";
    //登录界面密码界面忘记密码
    String login_page_forget_click = "login_page_forget_click";
    //登录界面登录方式切换汇总
    String login_page_change_mode = "login_page_change_mode";
    //登录界面登录按钮汇总
    String login_page_login_click = "login_page_login_click";
    //登录界面登录成功汇总
    String login_page_login_success = "login_page_login_success";
    //登录界面登录失败汇总
    String login_page_login_failure = "login_page_login_failure";
    // 登录界面勾选同意用户协议汇总
    String login_page_privacy_checkbox_click = "login_page_privacy_checkbox_click";
    // 登录界面点击用户协议汇总
    String login_user_protocol_click = "login_user_protocol_click";
    // 绑定手机页面，点击获取验证码
    String binding_phone_apply_code = "binding_phone_apply_code";
    /**
     * Shares the binding_phone_ prefix with the code-request name above, so both events from the
     * phone binding page group under one prefix.
     */
    String binding_phone_binding_btn_click = "binding_phone_binding_btn_click";

    //用户点击华为登录
    String register_or_login_select_huawei_click = "register_or_login_select_huawei_click";
    //登录界面点击华为登录汇总
    String login_page_thirdparty_huawei = "login_page_thirdparty_huawei";
    //登录界面点击微信登录汇总
    String login_page_thirdparty_wechat = "login_page_thirdparty_wechat";


    //休息模式汇总-课程播放页抽题树语音播放
    String test_question_audio_click = "test_question_audio_click";
    //休息模式汇总-单选输入答案点击录音
    String test_single_tip_start = "test_single_tip_start";
    //休息模式汇总-单选输入答案点击完成
    String test_single_tip_finish = "test_single_tip_finish";
    //休息模式汇总-多选输入答案点击录音
    String test_mutiple_tip_start = "test_mutiple_tip_start";
    //休息模式汇总-多选输入答案点击完成
    String test_mutiple_tip_finish = "test_mutiple_tip_finish";
    //休息模式汇总-游戏中输入答案点击录音
    String test_matching_tip_start = "test_matching_tip_start";
    //休息模式汇总-游戏中输入答案点击完成
    String test_matching_tip_finish = "test_matching_tip_finish";
    //休息模式汇总-游戏中提示时间点击左侧叉
    String test_matching_tip_left_click = "test_matching_tip_left_click";
    //休息模式汇总-游戏中提示时间点击右侧叉
    String test_matching_tip_right_click = "test_matching_tip_right_click";
    //休息模式汇总-作答界面点击提示汇总
    String test_answer_assist_click = "test_answer_assist_click";
    //休息模式汇总-作答界面点击答案界面播放
    String test_answer_audio_click = "test_answer_audio_click";
    //休息模式汇总-作答界面选择答案后点击提交
    String test_answer_submit = "test_answer_submit";
    //休息模式汇总-错题页点击再做一次
    String test_wrong_page_try_again_click = "test_wrong_page_try_again_click";

    String test_cancel_connect = "test_cancel_connect";

    //右侧时间轴popup
    String youcai_timeline_view_tip_start = "youcai_timeline_view_tip_start";

    /**
     * Pairs with youcai_timeline_view_tip_start, using the same _start and _finish suffix scheme
     * as the test_*_tip_ names above.
     */
    String youcai_timeline_view_tip_finish = "youcai_timeline_view_tip_finish";


    //点击开通有才计划
    String youcai_setting_birthday_open_plan_click = "youcai_setting_birthday_open_plan_click";

    //离开开通有才计划页面的时候触发
    String youcai_setting_birthday_leave_popup_choose = "youcai_setting_birthday_leave_popup_choose";

    //开通计划页-点击微信支付
    @Deprecated
    String youcai_plan_order_payment_wechat_pay_click = "youcai_plan_order_payment_wechat_pay_click";
    //开通计划页-点击支付宝支付
    @Deprecated
    String youcai_plan_order_payment_alipay_click = "youcai_plan_order_payment_alipay_click";

    //优才已付款用户点击非开通周次课程
    String youcai_paid_not_open_up_click_book = "youcai_paid_not_open_up_click_book";
    //优才主页面：点击主区域，和“更换计划”按钮，不包含‘关闭’按钮；包含脉冲点，以及脉冲点区域
    String youcai_popup_button_click = "youcai_popup_button_click";
    //优才主页面：点击‘关闭’按钮
    String youcai_popup_close_click = "youcai_popup_close_click";
    //优才主页面：点击页面上其他区域，除主区域和关闭’按钮
    String youcai_popup_other_area_click = "youcai_popup_other_area_click";
    //优才主页面：点击图片
    String youcai_popup_image_click = "youcai_popup_image_click";
    //阅读界面点击主页按钮
    String clickbookreadingviewhomebutton = "clickbookreadingviewhomebutton";
    //关闭播放音效汇总
    String clickpageclosesound = "clickpageclosesound";
    //恢复播放音效汇总
    String clickpagerecoversound = "clickpagerecoversound";
    //页面点击开始播放汇总
    String clickpagebeginautoplay = "clickpagebeginautoplay";
    //页面点击停止播放汇总
    String clickpagestopautoplay = "clickpagestopautoplay";
    //阅读完成汇总
    String finishreading = "finishreading";
    //点击开始阅读汇总
    String beginreading = "beginreading";
    //课程预览页点击播放按钮
    String book_play_preview_play_btn_click = "book_play_preview_play_btn_click";
    //故事绘本放大汇总
    String enlargepage = "enlargepage";

    //用户点击退出登录汇总
    String clicklogoutbuttonselect = "clicklogoutbuttonselect";
    //设置中点击积分兑换汇总
    String coin_task_click = "coin_task_click";
    //故事机播放完成度汇总
    String book_playtime = "book_playtime";
    /**
     * The 85 percent mark exists only in the name; nothing here measures playback or decides when
     * that mark is reached.
     */
    String book_85percentfinish = "book_85percentfinish";
    //取消放开所有图片汇总
    String auto_enlarge_cancel_all = "auto_enlarge_cancel_all";

    /**
     * Unlike every other member, the value is camelCase and differs from the constant name, so the
     * recorded event is bookImgDecodeError. A search of event data for book_img_decode_error will
     * not find it.
     */
    String book_img_decode_error = "bookImgDecodeError";
    //摄像头权限弹窗
    String camera_authority_notice_close_click = "camera_authority_notice_close_click";
    /**
     * Close and setting are the two exits of the camera permission notice; StaPageName records the
     * notice being shown as camera_authority_notice_view.
     */
    String camera_authority_notice_setting_click = "camera_authority_notice_setting_click";
    //SD卡存储权限弹窗
    String sd_visit_authority_notice_close_click = "sd_visit_authority_notice_close_click";
    /**
     * Same pair as the camera notice, matching sd_visit_authority_notice_view in StaPageName.
     */
    String sd_visit_authority_notice_setting_click = "sd_visit_authority_notice_setting_click";
    //绑定冲突页面
    String binding_conflict_solve_giveup = "binding_conflict_solve_giveup";
    /**
     * Cancel and sure answer a confirm step, while the solve_ names (giveup, switch, submit,
     * contact) come from the solve screen. StaPageName records that screen as
     * binding_conflict_can_solve_view or binding_conflict_cannot_solve_view.
     */
    String binding_conflict_confirm_cancel = "binding_conflict_confirm_cancel";
    String binding_conflict_confirm_sure = "binding_conflict_confirm_sure";
    String binding_conflict_solve_switch = "binding_conflict_solve_switch";
    //提交
    String binding_conflict_solve_submit = "binding_conflict_solve_submit";
    //联系客服
    String binding_conflict_solve_contact = "binding_conflict_solve_contact";
    //绑定成功我知道了
    String binding_success_ok_click = "binding_success_ok_click";
    //加载过程中-点击错误页面
    String error_page_click = "error_page_click";
    /**
     * The matching page name in StaPageName is network_not_connect, with no _view suffix, so this
     * click name cannot be derived from the page name by adding _click.
     */
    String network_not_connect_click = "network_not_connect_click";
    //绑定失败联系客服
    String binding_failure_contact_click = "binding_failure_contact_click";
    String banner_static = "banner_static";
    //课程预览-switch开关  自动续报
    String book_preview_auto_continue_select = "book_preview_auto_continue_select";
    /**
     * Select and unselect are separate events, so the name sent records which way the
     * auto-continue switch was set.
     */
    String book_preview_auto_continue_unselect = "book_preview_auto_continue_unselect";
    //点击活动Banner
    String book_home_activity_click = "book_home_activity_click";
    /**
     * The book_ and story_ prefixes split the same new-subscription click by content type; the
     * story counterpart is story_home_bookshelf_new_subscribed_click below.
     */
    String book_home_bookshelf_new_subscribed_click = "book_home_bookshelf_new_subscribed_click";

    //防沉迷锁定
    String book_play_stop_by_lock = "book_play_stop_by_lock";
    /**
     * Matches book_play_stop_by_lock above, split by the story_ prefix, so lock stops are counted
     * separately per content type.
     */
    String story_play_stop_by_lock = "story_play_stop_by_lock";

    //故事新订阅上新点击
    String story_home_bookshelf_new_subscribed_click = "story_home_bookshelf_new_subscribed_click";
    /**
     * Pairs with app_splash_view in StaPageName, so splash views and splash clicks can be
     * compared.
     */
    String app_splash_click = "app_splash_click";

    //勋章播放界面,立即使用点击汇总
    String medal_play_action_click = "medal_play_action_click";
    //勋章播放界面,分享点击汇总
    String medal_play_share_click = "medal_play_share_click";

    /**
     * The three invitation letter targets each get their own name; invitation_letter_cancel_click
     * sits further down, and the page itself is invitation_letter_view in StaPageName.
     */
    String invitation_letter_save_local_click = "invitation_letter_save_local_click";
    String invitation_letter_friend_circle_click = "invitation_letter_friend_circle_click";
    String invitation_letter_weixin_click = "invitation_letter_weixin_click";


    /**
     * Two entrances to the wallet are told apart only by prefix (common_head_ and
     * personal_center_), so each entrance is counted on its own.
     */
    String common_head_wallet_entrance_click = "common_head_wallet_entrance_click";
    String personal_center_wallet_entrance_click = "personal_center_wallet_entrance_click";

    String my_wallet_gold_bill_click = "my_wallet_gold_bill_click";
    String my_wallet_purchase_history_click = "my_wallet_purchase_history_click";
    String my_wallet_custom_service_center_click = "my_wallet_custom_service_center_click";
    String my_wallet_banner_click = "my_wallet_banner_click";
    String my_wallet_charge_option_click = "my_wallet_charge_option_click";
    String my_wallet_charge_btn_click = "my_wallet_charge_btn_click";
    /**
     * The two popout names belong to the popup that StaPageName records as
     * my_wallet_purchase_popout_view.
     */
    String my_wallet_purchase_popout_mode_click = "my_wallet_purchase_popout_mode_click";
    String my_wallet_purchase_popout_close_click = "my_wallet_purchase_popout_close_click";
    String my_wallet_red_packet_click = "my_wallet_red_packet_click";

    /**
     * Clicks on the payment detail page, whose view is payment_detail_view. The deduction info
     * click pairs with deduction_info_view.
     */
    String payment_detail_collection_click = "payment_detail_collection_click";
    String payment_detail_service_click = "payment_detail_service_click";
    String payment_detail_deduction_info_click="payment_detail_deduction_info_click";

    String order_payment_close_click = "order_payment_close_click";
    String order_payment_activity_click = "order_payment_activity_click";
    /**
     * Each payment channel has its own name, so the channel a user picks is carried by the event
     * name itself, with no extra field.
     */
    String order_payment_wechat_pay_click = "order_payment_wechat_pay_click";
    String order_payment_alipay_click = "order_payment_alipay_click";
    String order_payment_vivo_pay_click = "order_payment_vivo_pay_click";
    String order_payment_oppo_pay_click = "order_payment_oppo_pay_click";
    String order_payment_huawei_pay_click = "order_payment_huawei_pay_click";
    /**
     * The pay button is a separate event from choosing a channel. The giveup select below belongs
     * to the popup named order_payment_giveup_pay_popup in StaPageName.
     */
    String order_payment_pay_btn_click="order_payment_pay_btn_click";
    String order_payment_giveup_pay_popup_select="order_payment_giveup_pay_popup_select";
    String order_payment_deduction_info_click="order_payment_deduction_info_click";
    String order_payment_gold_click="order_payment_gold_click";

    /**
     * Pairs with purchase_success_view in StaPageName.
     */
    String purchase_success_btn_click = "purchase_success_btn_click";

    /**
     * Clicks on the red packet page, whose view names in StaPageName are my_red_packet_view and
     * red_packet_rule_view.
     */
    String my_red_packet_to_use_click = "my_red_packet_to_use_click";
    String my_red_packet_history_click = "my_red_packet_history_click";
    String my_red_packet_rule_click = "my_red_packet_rule_click";

    /**
     * The search_page_ and search_result_ prefixes split events into those before results are
     * shown and those on the result screen, matching search_page_view and the search_result_ views
     * in StaPageName.
     */
    String search_page_search_click = "search_page_search_click";
    String search_page_hot_word = "search_page_hot_word";
    String search_page_recent_word = "search_page_recent_word";
    String search_page_popular_recommended = "search_page_popular_recommended";
    String search_page_story_cp="search_page_story_cp";
    String search_page_book_cp="search_page_book_cp";
    String search_page_change_category_type="search_page_change_category_type";
    /**
     * The more_click names follow the story_cp and book_cp names above, one for each content type.
     */
    String search_page_story_cp_more_click="search_page_story_cp_more_click";
    String search_page_book_cp_more_click="search_page_book_cp_more_click";

    String search_result_search_click = "search_result_search_click";
    String search_result_search_input_click = "search_result_search_input_click";
    /**
     * Sent from the empty-results state, which StaPageName names search_result_empty.
     */
    String search_result_empty_hot_word = "search_result_empty_hot_word";
    String search_result_all_list_click = "search_result_all_list_click";
    String search_result_book_list_click = "search_result_book_list_click";
    String search_result_story_list_click = "search_result_story_list_click";
    String search_result_all_more_book_click = "search_result_all_more_book_click";
    String search_result_all_more_story_click = "search_result_all_more_story_click";
    /**
     * The three tab names match the three result views in StaPageName: search_result_all_view,
     * search_result_book_view and search_result_story_view.
     */
    String search_result_all_tab_click = "search_result_all_tab_click";
    String search_result_book_tab_click = "search_result_book_tab_click";
    String search_result_story_tab_click = "search_result_story_tab_click";

    /**
     * The close and subscribe names here are the two responses to the tip that StaPageName names
     * story_play_subsribe_tip_view; each string must be matched exactly as written.
     */
    String story_play_subsribe_close_click = "story_play_subsribe_close_click";
    String story_play_subscribe_click = "story_play_subscribe_click";

    /**
     * The book_finish_reading_reward_ names come from the screen recorded as
     * book_finish_reading_reward_view. The open_up click pairs with
     * book_finish_reading_reward_open_up_view.
     */
    String book_finish_reading_reward_top_left_back_click = "book_finish_reading_reward_top_left_back_click";
    String book_finish_reading_reward_middle_back_click = "book_finish_reading_reward_middle_back_click";
    String book_finish_reading_reward_replay_click = "book_finish_reading_reward_replay_click";
    String book_finish_reading_reward_introduction_click = "book_finish_reading_reward_introduction_click";
    String book_finish_reading_reward_list_click = "book_finish_reading_reward_list_click";
    String book_finish_reading_reward_open_up_click = "book_finish_reading_reward_open_up_click";
    String book_finish_reading_box_click = "book_finish_reading_box_click";
    /**
     * Select and unselect of the continuity box are separate names, so the chosen state is carried
     * by the event name.
     */
    String book_finish_reading_continuity_box_select = "book_finish_reading_continuity_box_select";
    String book_finish_reading_continuity_box_unselect = "book_finish_reading_continuity_box_unselect";
    String book_finish_reading_lock_click = "book_finish_reading_lock_click";
    String book_finish_reading_subscribe_click = "book_finish_reading_subscribe_click";
    String book_finish_reading_introduction_click = "book_finish_reading_introduction_click";

    /**
     * The youcai variant of book_play_preview_play_btn_click, matching
     * book_play_preview_youcai_view in StaPageName.
     */
    String book_play_preview_youcai_play_btn_click = "book_play_preview_youcai_play_btn_click";

    String book_reading_retry = "book_reading_retry";
    String book_reading_finish_page_back = "book_reading_finish_page_back";
    String book_reading_finish_page_next = "book_reading_finish_page_next";
    String book_reading_test_page_back = "book_reading_test_page_back";
    String book_reading_page_fullscreen_back = "book_reading_page_fullscreen_back";
    String book_reading_page_smallscreen_play = "book_reading_page_smallscreen_play";
    String book_reading_page_smallscreen_slider = "book_reading_page_smallscreen_slider";//slider进度点击
    /**
     * book_reading_page_lock_view is a view event kept in this click list beside the lock and
     * unlock clicks.
     */
    String book_reading_page_lock_click = "book_reading_page_lock_click";
    String book_reading_page_lock_view = "book_reading_page_lock_view";
    String book_reading_page_unlock_click = "book_reading_page_unlock_click";

    /**
     * Click, slide and auto are three ways the test can begin, so the name records how it started.
     * The screen is book_play_teacher_unscramble_view in StaPageName.
     */
    String book_play_teacher_unscramble_begin_test_click = "book_play_teacher_unscramble_begin_test_click";
    String book_play_teacher_unscramble_begin_test_slide = "book_play_teacher_unscramble_begin_test_slide";
    String book_play_teacher_unscramble_auto_begin_test = "book_play_teacher_unscramble_auto_begin_test";
    String book_play_teacher_unscramble_replay_click = "book_play_teacher_unscramble_replay_click";

    //版本更新
    String version_update_view = "version_update_view";
    /**
     * UpgradeHelper sends this name and the cancel name below on ACTION_UP of the confirm and
     * cancel buttons, and sends version_update_view from this interface when the dialog is
     * created.
     */
    String version_update_sure_click = "version_update_sure_click";
    String version_update_cancel_click = "version_update_cancel_click";

    /**
     * Kept apart from the three invitation letter share names above.
     */
    String invitation_letter_cancel_click = "invitation_letter_cancel_click";

    /**
     * Close and setting answer the notice named no_enough_space_notice_view in StaPageName.
     */
    String no_enough_space_notice_close_click = "no_enough_space_notice_close_click";
    String no_enough_space_notice_setting_click = "no_enough_space_notice_setting_click";

    /**
     * The unsubscribed and subscribed pairs, here and in the list names below, split each click by
     * subscription state.
     */
    String home_youcai_unsubscribed_week_click = "home_youcai_unsubscribed_week_click";
    String home_youcai_subscribed_week_click = "home_youcai_subscribed_week_click";

    String home_youcai_unsubscribed_list_click = "home_youcai_unsubscribed_list_click";
    String home_youcai_subscribed_list_click = "home_youcai_subscribed_list_click";
    String home_youcai_more_click = "home_youcai_more_click";
    String home_youcai_open_up_click = "home_youcai_open_up_click";

    /**
     * One name per boutique button on the page that StaPageName names mom_home_boutique_view.
     */
    String mom_home_boutique_youcai_btn_click = "mom_home_boutique_youcai_btn_click";
    String mom_home_boutique_story_btn_click = "mom_home_boutique_story_btn_click";
    String mom_home_boutique_book_btn_click = "mom_home_boutique_book_btn_click";
    String mom_home_boutique_book_rank_btn_click = "mom_home_boutique_book_rank_btn_click";
    String mom_home_boutique_story_rank_btn_click = "mom_home_boutique_story_rank_btn_click";

}

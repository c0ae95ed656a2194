/*
 * Holds the names that mark a screen or popup being shown, the view-side partners of the click
 * names in StaCtrName. As interface fields they are implicitly public static final String
 * constants, copied into any class that reads them. Each value spells out its constant's own name.
 * Most values end in _view, but several do not, such as purchase_failure, network_not_connect,
 * test_wrong_page and show_medal_auto.
 */
package com.caldevio.kada.module.userhabit;

public interface StaPageName {

    /**************************礼券界面**************************/
    // 过期礼券tab
    String expired_packet_view = "expired_packet_view";
    // 用户已使用礼券
    String used_packet_view = "used_packet_view";
    // 点击规则
    String red_packet_rule_view = "red_packet_rule_view";
    /**
     * Together with the three names above, this covers the red packet page and its rule and tab
     * views; the matching clicks are the my_red_packet_ and _packet_tab_ names in StaCtrName.
     */
    String my_red_packet_view = "my_red_packet_view";

    /**************************订单支付页**************************/
    String payment_result_success_view = "payment_result_success_view";
    /**
     * Success and failure results are separate names, so the outcome is carried by which name is
     * sent.
     */
    String payment_result_failure_view = "payment_result_failure_view";
    String order_payment_view = "order_payment_view";
    String purchase_success_view = "purchase_success_view";
    String purchase_failure = "purchase_failure";

    /**************************资料界面**************************/
    String payment_detail_view = "payment_detail_view";
   //红包使用提醒的弹窗
   String deduction_info_view = "deduction_info_view";

    /**************************答题界面**************************/
    //错题回顾内容离线界面事件
    String content_off_line_view = "content_off_line_view";
    //休息模式错题页面弹出次数汇总
    String test_wrong_page = "test_wrong_page";
    //连连看试题提示语弹窗显示汇总
    String test_matching_tip_view = "test_matching_tip_view";
    //答案界面提交答案次数汇总
    String test_answer_wrong = "test_answer_wrong";
    //答案界面提交答案次数汇总
    String test_answer_right = "test_answer_right";
    //圈答案动画播放次数汇总
    String test_view = "test_view";
    /**
     * The wallet and order payment views pair with the my_wallet_ and order_payment_ click names
     * in StaCtrName.
     */
    String my_wallet_purchase_popout_view = "my_wallet_purchase_popout_view";
    String order_payment_activity_view = "order_payment_activity_view";
    String electronic_payment_shopping_view = "electronic_payment_shopping_view";
    String order_payment_lock_view = "order_payment_lock_view";
    String gold_bill_view = "gold_bill_view";
    String my_wallet_view = "my_wallet_view";
    String kada_coin_gain_play_view = "kada_coin_gain_play_view";

    String invitation_letter_view = "invitation_letter_view";

    String auto_enlarge_view = "auto_enlarge_view";

    //网络未连接
    String network_not_connect = "network_not_connect";
    //加载过程中错误
    String error_page_view = "error_page_view";

    /**
     * A binding conflict is recorded as either the can-solve or the cannot-solve view, and the
     * binding_conflict_ clicks in StaCtrName follow from it.
     */
    String binding_conflict_can_solve_view = "binding_conflict_can_solve_view";
    String binding_conflict_cannot_solve_view = "binding_conflict_cannot_solve_view";
    String binding_failure_view = "binding_failure_view";
    String binding_success_view = "binding_success_view";
    String binding_phone_page_view = "binding_phone_page_view";
    //登录页
    String login_page_password_view = "login_page_password_view";
    /**
     * The password and code login views are separate names, one for each login mode.
     */
    String login_page_code_view = "login_page_code_view";

    /**
     * Continuity and non-continuity play are two names, so the mode is carried by the event name.
     */
    String book_continuity_mode_play = "book_continuity_mode_play";
    String book_uncontinuity_mode_play = "book_uncontinuity_mode_play";
/**************************课程播放结束**************************/
    @Deprecated
    String youcai_plan_order_payment_view = "youcai_plan_order_payment_view";
    String book_finish_reading_normal_view = "book_finish_reading_normal_view";
    String book_finish_reading_reward_view = "book_finish_reading_reward_view";
    String book_finish_reading_reward_open_up_view = "book_finish_reading_reward_open_up_view";

    /**************************欢迎页**************************/
    String app_splash_view = "app_splash_view";

    /***********************************开始上课***********************************/
    //课程预览页
    String book_play_preview_view = "book_play_preview_view";
    String book_play_preview_youcai_view = "book_play_preview_youcai_view";
    String book_play_teacher_unscramble_view = "book_play_teacher_unscramble_view";

    /**
     * Auto and nonauto medal display are separate names, told apart only by suffix.
     */
    String show_medal_auto = "show_medal_auto";
    String show_medal_nonauto = "show_medal_nonauto";

    String youcai_popup_view = "youcai_popup_view";

    /**************************摄像头开启失败提示**************************/
    String camera_authority_notice_view = "camera_authority_notice_view";

    /**************************SD卡存储开启失败提示**************************/
    String sd_visit_authority_notice_view = "sd_visit_authority_notice_view";
    //存储空间不足弹窗
    String no_enough_space_notice_view = "no_enough_space_notice_view";
    /**
     * The view of the giveup popup; its selection is order_payment_giveup_pay_popup_select in
     * StaCtrName.
     */
    String order_payment_giveup_pay_popup = "order_payment_giveup_pay_popup";

    String youcai_setting_birthday_leave_popup = "youcai_setting_birthday_leave_popup";
    //金币任务界面
    String coin_task_view = "coin_task_view";

    /**************************开通有才计划-家长中心页**************************/
    String youcai_setting_birthday_view = "youcai_setting_birthday_view";

    /**************************有才介绍页**************************/
    String youcai_introduction_view = "youcai_introduction_view";


    /**
     * The result views pair with the search_result_ tab clicks in StaCtrName.
     */
    String search_result_empty="search_result_empty";
    String search_result_all_view="search_result_all_view";
    String search_result_book_view="search_result_book_view";
    String search_result_story_view="search_result_story_view";
    String search_page_view="search_page_view";
    String recharge_course_view="recharge_course_view";
    String story_play_subsribe_tip_view="story_play_subsribe_tip_view";

    String book_home_activity_view = "book_home_activity_view";

    String mom_home_boutique_view="mom_home_boutique_view";
    /**
     * Unlike its neighbours, this name does not mark a view; it is a separate event within the
     * boutique page group.
     */
    String mom_home_boutique_valid_vist = "mom_home_boutique_valid_vist";
    String mom_home_story_view="mom_home_story_view";
    String mom_home_book_view="mom_home_book_view";

}

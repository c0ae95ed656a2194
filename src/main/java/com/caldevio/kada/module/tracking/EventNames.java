/*
 * Gives fixed string names to user actions and playback outcomes in the reading app, such as
 * clicks, test answers, payment choices, login and binding steps, reading progress and errors, for
 * use as tracking event keys. Every member is a string constant. Callers pass a constant instead
 * of typing the literal, so one action is always reported under one spelling. The sibling
 * ViewNames interface in the same package holds the names for screens being shown, so an action
 * and the screen it happened on use separate name sets.
 */
package com.caldevio.kada.module.tracking;

/**
 * Fields of an interface are implicitly public, static and final, and a String literal field is a
 * compile-time constant that the compiler copies into each caller. Changing a value here therefore
 * only takes effect in callers that are recompiled. Data already recorded under the old string
 * will also no longer match the new one.
 */
public interface EventNames {

    //书籍播放
    String BOOK_PLAY_PREVIEW_YOUCAI_PLAY_BTN_CLICK = "book_play_preview_youcai_play_btn_click";//预览音频播放点击
    String BOOK_PLAY_TEACHER_UNSCRAMBLE_REPLAY_CLICK = "book_play_teacher_unscramble_replay_click";//老师解读重播点击
    String BOOK_PLAY_TEACHER_UNSCRAMBLE_BEGIN_TEST_CLICK = "book_play_teacher_unscramble_begin_test_click";//点击直接开始测试
    /**
     * One name covers all three test kinds listed in the trailing note, and the same holds for the
     * answer audio and submit names below. The name by itself does not tell these test kinds
     * apart.
     */
    String TEST_QUESTION_AUDIO_CLICK = "test_question_audio_click";//题目音频点击(老师乱入,单选测试,多选测试)
    String TEST_ANSWER_AUDIO_CLICK = "test_answer_audio_click";//答案音频点击(老师乱入,单选测试,多选测试)
    String TEST_ANSWER_SUBMIT = "test_answer_submit";//答案提交点击(老师乱入,单选测试,多选测试)
    /**
     * Unlike the click names around it, this value describes a state, the answer-connecting
     * feature being switched off, rather than a tap.
     */
    String TEST_CANCEL_CONNECT = "test_cancel_connect";//试题状态，取消答案相连功能的状态
    String TEST_WRONG_PAGE_TRY_AGAIN_CLICK = "test_wrong_page_try_again_click";//试题回答错误界面，老师乱入和多选测试答案均错误情况的试题错误界面，重试点击
    String BOOK_FINISH_READING_REWARD_REPLAY_CLICK = "book_finish_reading_reward_replay_click";//本页播放完成界面，重续播放动画点击
    String BOOK_FINISH_READING_BOX_CLICK = "book_finish_reading_box_click";//连续播放完成页面,点击宝箱
    String BOOK_FINISH_READING_CONTINUITY_BOX_SELECT = "book_finish_reading_continuity_box_select";//本页播放完成界面，开宝箱后连续模式选中
    String BOOK_FINISH_READING_CONTINUITY_BOX_UNSELECT = "book_finish_reading_continuity_box_unselect";//本页播放完成界面，开宝箱后连续模式取消选中
    String YOUCAI_POPUP_IMAGE_CLICK = "youcai_popup_image_click";//弹窗图片点击
    String YOUCAI_POPUP_BUTTON_CLICK = "youcai_popup_button_click";//弹窗按钮点击
    String YOUCAI_POPUP_CLOSE_CLICK = "youcai_popup_close_click";//弹窗关闭点击
    String YOUCAI_POPUP_OTHER_AREA_CLICK = "youcai_popup_other_area_click";//弹窗点击其他区点击
    String APP_SPLASH_CLICK = "app_splash_click";//点击启动页
    String HOME_YOUCAI_UNSUBSCRIBED_WEEK_CLICK = "home_youcai_unsubscribed_week_click";//点击优才首页用户未订购老师学习周计划点击
    String HOME_YOUCAI_SUBSCRIBED_WEEK_CLICK = "home_youcai_subscribed_week_click";//点击优才首页用户已订购老师学习周计划点击
    String HOME_YOUCAI_UNSUBSCRIBED_LIST_CLICK = "home_youcai_unsubscribed_list_click";//点击优才首页用户未订购老师列表内容 点击
    String HOME_YOUCAI_SUBSCRIBED_LIST_CLICK = "home_youcai_subscribed_list_click";//点击优才首页用户已订购老师列表内容点击
    String HOME_YOUCAI_OPEN_UP_CLICK = "home_youcai_open_up_click";//点击优才首页开通点击
    String HOME_YOUCAI_MORE_CLICK = "home_youcai_more_click";//点击优才首页更多点击
    String YOUCAI_SETTING_BIRTHDAY_OPEN_PLAN_CLICK = "youcai_setting_birthday_open_plan_click";//设置中选择孩子生日后开始使用
    String YOUCAI_SETTING_BIRTHDAY_LEAVE_POPUP_CHOOSE = "youcai_setting_birthday_leave_popup_choose";//宝宝生日设置离开弹窗选择
    String MOM_HOME_BOUTIQUE_YOUCAI_BTN_CLICK = "mom_home_boutique_youcai_btn_click";//点击家长首页精品推荐老师图片
    String MOM_HOME_BOUTIQUE_BOOK_BTN_CLICK = "mom_home_boutique_book_btn_click";//点击家长首页精品推荐绘本图片
    String MOM_HOME_BOUTIQUE_STORY_BTN_CLICK = "mom_home_boutique_story_btn_click";//点击家长首页精品推荐故事图片
    String MOM_HOME_BOUTIQUE_BOOK_RANK_BTN_CLICK = "mom_home_boutique_book_rank_btn_click";//点击家长首页周排行绘本图片
    String MOM_HOME_BOUTIQUE_STORY_RANK_BTN_CLICK = "mom_home_boutique_story_rank_btn_click";//点击家长首页周排行故事图片
    String NETWORK_NOT_CONNECT_CLICK = "network_not_connect_click";//网络未连接点击

    /**
     * Using either deprecated constant draws a compiler warning. ORDER_PAYMENT_ALIPAY_CLICK and
     * ORDER_PAYMENT_WECHAT_PAY_CLICK further down name the same two payment choices without the
     * plan prefix.
     */
    @Deprecated
    String YOUCAI_PLAN_ORDER_PAYMENT_ALIPAY_CLICK = "youcai_plan_order_payment_alipay_click";//老师支付方式支付宝点击
    @Deprecated
    String YOUCAI_PLAN_ORDER_PAYMENT_WECHAT_PAY_CLICK = "youcai_plan_order_payment_wechat_pay_click";//老师支付方式微信点击
    String ORDER_PAYMENT_GIVEUP_PAY_POPUP_SELECT = "order_payment_giveup_pay_popup_select";//放弃支付弹窗选择
    String BOOK_FINISH_READING_REWARD_TOP_LEFT_BACK_CLICK = "book_finish_reading_reward_top_left_back_click";//本页播放完成宝箱,返回点击
    String BOOK_FINISH_READING_REWARD_MIDDLE_BACK_CLICK = "book_finish_reading_reward_middle_back_click";//本页播放完成宝箱页面中间返回点击
    String BOOK_FINISH_READING_REWARD_OPEN_UP_CLICK = "book_finish_reading_reward_open_up_click";//本页播放完成页面开宝箱
    String BOOK_READING_TEST_PAGE_BACK = "book_reading_test_page_back";//阅读界面返回点击（测试界面）
    String BOOK_READING_FINISH_PAGE_BACK = "book_reading_finish_page_back";//连续播放模式，全书播放完毕后的返回点击
    String BOOK_READING_FINISH_PAGE_NEXT = "book_reading_finish_page_next";//连续播放模式，全书播放完毕后的进入下一个点击
    String SETTING_REST_TIMING = "setting_rest_timing";//设置歇一歇定时
    /**
     * These reading and page values are written without underscores, for example "beginreading"
     * and "clickpageclosesound", unlike most names here. Searches over recorded data must use the
     * exact literal, not one built from the constant name.
     */
    String BEGIN_READING = "beginreading";
    String FINISH_READING = "finishreading";
    /**
     * The number 85 in this value is part of the key itself. Nothing in this interface computes or
     * checks a percentage.
     */
    String BOOK_85_PERCENT_FINISH = "book_85percentfinish";
    String BOOK_PLAYTIME = "book_playtime";
    String CLICK_PAGE_CLOSE_SOUND = "clickpageclosesound";//点击关闭声音
    String CLICK_PAGE_RECOVER_SOUND = "clickpagerecoversound";
    String CLICK_PAGE_STOP_AUTOPLAY = "clickpagestopautoplay";
    String CLICK_PAGE_BEGIN_AUTOPLAY = "clickpagebeginautoplay";
    String ENLARGE_PAGE = "enlargepage";
    String BOOK_READING_RETRY = "book_reading_retry";
    String BOOK_READING_PAGE_SMALLSCREEN_PLAY = "book_reading_page_smallscreen_play";
    String BOOK_FINISH_READING_LOCK_CLICK = "book_finish_reading_lock_click";
    String SETTING_EXCHANGE_CENTER_CLICK = "setting_exchange_center_click";
    String SETTING_BINDING_PHONE = "setting_binding_phone";
    String SETTING_BINDING_WEIXIN = "setting_binding_weixin";
    String BINDING_PHONE_APPLY_CODE = "binding_phone_apply_code";
    String BINDING_PHONE_BINDING_BTN_CLICK = "binding_phone_binding_btn_click";
    String BINDING_CONFLICT_SOLVE_SWITCH = "binding_conflict_solve_switch";
    String BINDING_CONFLICT_SOLVE_GIVEUP = "binding_conflict_solve_giveup";
    String BINDING_CONFLICT_SOLVE_CONTACT = "binding_conflict_solve_contact";
    String BINDING_CONFLICT_SOLVE_SUBMIT = "binding_conflict_solve_submit";
    String BINDING_SUCCESS_OK_CLICK = "binding_success_ok_click";
    String BINDING_FAILURE_CONTACT_CLICK = "binding_failure_contact_click";
    String LOGIN_PAGE_APPLY_CODE = "login_page_apply_code";
    String LOGIN_PAGE_LOGIN_CLICK = "login_page_login_click";
    String LOGIN_PAGE_SUBMIT_CLICK = "login_page_submit_click";
    String LOGIN_PAGE_LOGIN_SUCCESS = "login_page_login_success";
    String LOGIN_PAGE_LOGIN_FAILURE = "login_page_login_failure";
    String LOGIN_PAGE_CHANGE_MODE = "login_page_change_mode";
    String LOGIN_PAGE_FORGET_CLICK = "login_page_forget_click";
    String LOGIN_PAGE_THIRDPARTY_WECHAT = "login_page_thirdparty_wechat";
    String LOGIN_PAGE_PRIVACY_CHECKBOX_CLICK = "login_page_privacy_checkbox_click";
    String LOGIN_USER_PROTOCOL_CLICK = "login_user_protocol_click";
    String BINDING_CONFLICT_CONFIRM_SURE = "binding_conflict_confirm_sure";
    String BINDING_CONFLICT_CONFIRM_CANCEL = "binding_conflict_confirm_cancel";
    String BOOK_READING_PAGE_FULLSCREEN_BACK = "book_reading_page_fullscreen_back";
    String CLICK_BOOK_READING_VIEW_HOME_BUTTON = "clickbookreadingviewhomebutton";
    String BOOK_READING_PAGE_SMALLSCREEN_SLIDER = "book_reading_page_smallscreen_slider";
    String YOUCAI_TIMELINE_VIEW_TIP_START = "youcai_timeline_view_tip_start";//老师时间表开始点击
    String YOUCAI_TIMELINE_VIEW_TIP_FINISH = "youcai_timeline_view_tip_finish";//老师时间表结束点击
    String TEST_MATCHING_TIP_LEFT_CLICK = "test_matching_tip_left_click";//连线测试左点击
    String TEST_MATCHING_TIP_RIGHT_CLICK = "test_matching_tip_right_click";//连线测试右点击
    String TEST_SINGLE_TIP_START = "test_single_tip_start";//单选测试开始点击
    String TEST_SINGLE_TIP_FINISH = "test_single_tip_finish";//单选测试结束点击
    /**
     * The value spells the word as "mutiple", while the constant name says MULTIPLE, and the
     * finish name below does the same. Queries must use the literal value.
     */
    String TEST_MULTIPLE_TIP_START = "test_mutiple_tip_start";//多选测试开始点击
    String TEST_MULTIPLE_TIP_FINISH = "test_mutiple_tip_finish";//多选测试结束点击
    String TEST_MATCHING_TIP_START = "test_matching_tip_start";//连线测试开始点击
    String TEST_MATCHING_TIP_FINISH = "test_matching_tip_finish";//连线测试结束点击
    /**
     * This name and the story one below report the same lock-screen stop for books and for stories
     * under separate keys.
     */
    String BOOK_PLAY_STOP_BY_LOCK = "book_play_stop_by_lock";//锁屏操作
    String STORY_PLAY_STOP_BY_LOCK = "story_play_stop_by_lock";//锁屏停止故事
    /**
     * The value is spelled "subsribe", unlike the subscribe click name below it. The matching
     * story tip view in ViewNames uses the same spelling.
     */
    String STORY_PLAY_SUBSCRIBE_CLOSE_CLICK = "story_play_subsribe_close_click";//订阅提示关闭点击
    String STORY_PLAY_SUBSCRIBE_CLICK = "story_play_subscribe_click";//点击订阅该故事集
    /**
     * This value is camelCase, "bookImgDecodeError", while nearby values are lowercase with
     * underscores, so case-sensitive lookups must keep the capitals.
     */
    String BOOK_IMG_DECODE_ERROR = "bookImgDecodeError";//解码图片失败
    String ORDER_PAYMENT_ALIPAY_CLICK = "order_payment_alipay_click";//点击支付宝
    String ORDER_PAYMENT_WECHAT_PAY_CLICK = "order_payment_wechat_pay_click";//点击微信支付
    /**
     * The sleep clock switch is reported as two names, one for enable and one for disable, rather
     * than one name with an on or off value.
     */
    String SETTING_SLEEP_CLOCK_DISABLE = "setting_sleep_clock_disable";//关闭睡眠时钟
    String SETTING_SLEEP_CLOCK_ENABLE = "setting_sleep_clock_enable";//开启睡眠时钟
    String SETTING_ONCE_TIMING = "setting_once_timing";//阅读定时一次
    String ERROR_PAGE_CLICK = "error_page_click";//出错页面点击
    String BOOK_FINISH_READING_INTRODUCTION_CLICK = "book_finish_reading_introduction_click";//点击简介
    String BOOK_FINISH_READING_SUBSCRIBE_CLICK = "book_finish_reading_subscribe_click";//点击订阅
}

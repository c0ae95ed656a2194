/*
 * Gives fixed string names to screens, pop-ups and result states shown to the user, such as test
 * results, payment pages, login and binding pages, and finish-reading screens, for use as tracking
 * view keys. Each member is a compile-time string constant, so changing a value only affects
 * recompiled callers.
 */
package com.caldevio.kada.module.tracking;

public interface ViewNames {
    //书籍播放
    String BOOK_PLAY_PREVIEW_YOUCAI_VIEW = "book_play_preview_youcai_view";//优才宝宝预览页面曝光
    String BOOK_PLAY_TEACHER_UNSCRAMBLE_VIEW = "book_play_teacher_unscramble_view";//老师解读界面
    String CONTENT_OFF_LINE_VIEW = "content_off_line_view";//内容下线页面
    /**
     * The value ends in "valid_vist", spelled differently from the constant name VISIT. Recorded
     * data carries the literal spelling.
     */
    String MOM_HOME_BOUTIQUE_VALID_VISIT = "mom_home_boutique_valid_vist";//家长首页精品有效访问
    String TEST_VIEW = "test_view";//处于测试状态的子视图
    String TEST_ANSWER_RIGHT = "test_answer_right";//测试正确
    String TEST_ANSWER_WRONG = "test_answer_wrong";//测试错误
    String TEST_WRONG_PAGE = "test_wrong_page";//错误页面
    String BOOK_FINISH_READING_REWARD_VIEW = "book_finish_reading_reward_view";//本页播放完成页面
    String BOOK_CONTINUITY_MODE_PLAY = "book_continuity_mode_play";//连续播放模式
    String BOOK_UNCONTINUITY_MODE_PLAY = "book_uncontinuity_mode_play";//不连续播放模式
    String YOUCAI_POPUP_VIEW = "youcai_popup_view";//弹窗曝光
    String APP_SPLASH_VIEW = "app_splash_view";//启动页
    String YOUCAI_SETTING_BIRTHDAY_VIEW = "youcai_setting_birthday_view";//宝宝生日设置页面
    String YOUCAI_SETTING_BIRTHDAY_LEAVE_POPUP = "youcai_setting_birthday_leave_popup";//宝宝生日提交页面离开弹窗页
    String NETWORK_NOT_CONNECT = "network_not_connect";//网络未连接
    /**
     * Callers using this deprecated constant get a compiler warning. ORDER_PAYMENT_VIEW below
     * names an order payment screen without the plan prefix.
     */
    @Deprecated
    String YOUCAI_PLAN_ORDER_PAYMENT_VIEW = "youcai_plan_order_payment_view";//优才老师订阅支付
    String ORDER_PAYMENT_GIVEUP_PAY_POPUP = "order_payment_giveup_pay_popup";//放弃支付弹窗
    String TEST_MATCHING_TIP_VIEW = "test_matching_tip_view";//连接测试界面
    String ORDER_PAYMENT_VIEW = "order_payment_view";//订单支付界面
    String PAYMENT_RESULT_SUCCESS_VIEW = "payment_result_success_view";//支付成功结果界面
    String PAYMENT_RESULT_FAILURE_VIEW = "payment_result_failure_view";//支付失败结果界面
    String ERROR_PAGE_VIEW = "error_page_view";//页面出错界面
    /**
     * The medal appearing on its own and the medal appearing after a tap are recorded under two
     * distinct keys.
     */
    String SHOW_MEDAL_AUTO = "show_medal_auto";//自动出现奖章
    String SHOW_MEDAL_NONAUTO = "show_medal_nonauto";//点击出现奖章
    String YOUCAI_INTRODUCTION_VIEW = "youcai_introduction_view";//优才简介页面
    /**
     * The value uses the spelling "subsribe", the same as the story subscribe close click in
     * EventNames.
     */
    String STORY_PLAY_SUBSCRIBE_TIP_VIEW = "story_play_subsribe_tip_view";//订阅弹窗页面
    String BOOK_FINISH_READING_NORMAL_VIEW = "book_finish_reading_normal_view";//正常完成播放界面
    String BINDING_PHONE_PAGE_VIEW = "binding_phone_page_view";//进入绑定手机页面
    String BINDING_CONFLICT_CAN_SOLVE_VIEW = "binding_conflict_can_solve_view";//绑定冲突，继续解决冲突界面
    String BINDING_CONFLICT_CANNOT_SOLVE_VIEW = "binding_conflict_cannot_solve_view";//绑定冲突，无法解决冲突界面
    String BINDING_SUCCESS_VIEW = "binding_success_view";//绑定成功界面
    String BINDING_FAILURE_VIEW = "binding_failure_view";//绑定失败界面
    String LOGIN_PAGE_CODE_VIEW = "login_page_code_view";//验证码登录界面
    String LOGIN_PAGE_PASSWORD_VIEW = "login_page_password_view";//账号登录界面
}

/*
 * Defines the string keys that services are looked up under. ServiceFactory.createService compares
 * them with equals(), so the string values, not the constant names, must match. Some keys are
 * answered by the main proxy from ServiceProxyFactory instead of being built anew, and some
 * produce a class unlike their name.
 */
package com.caldevio.kada.service.registry;

/**
 * Names under which services are looked up.
 */
public interface ServiceNames {
    
    /**
     * Served from the main proxy rather than built anew, as are the dialog, timeout, preferences,
     * bridge, user track, connectivity and medal keys.
     */
    public static final String TEMP_PERMISSION_MANAGER = "temp_permission_manager";// 权限管理
    public static final String TEMP_DISPLAY_IMAGE_OPTION_UTIL = "temp_display_image_option_util"; // 显示option管理器
    public static final String DIALOG_MANAGER = "dialog_manager"; // 对话管理器
    public static final String DAILY_UPDATE_SERVICE = "daily_update_service"; //定时服务
    public static final String THREAD_SERVICE = "thread_service"; //线程管理器
    public static final String UPDATE_MANAGER = "update_manager"; //Update管理器
    public static final String THIRD_PARTY_PAY_UTILS = "third_party_pay_utils"; //支付管理器
    public static final String AUTH_SERVICE = "auth_service"; //奖励服务
    public static final String BOOK_SERVICE = "book_service"; //故事
    public static final String COIN_SERVICE = "coin_service"; //金币任务
    public static final String FAVORITE_SERVICE = "favorite_service"; //收藏
    public static final String STORY_SERVICE = "story_service"; // 听故事
    /**
     * ServiceFactory builds a new PrefStore for this key.
     */
    public static final String COOKIE_UTIL = "cookie_util";
    public static final String DOWNLOAD_MANAGER = "download_manager"; //下载管理器
    public static final String TIME_OUT_MANAGER = "time_out_manager"; //超时管理器
    public static final String PRES_MANAGER = "pres_manager"; //配置管理器
    /**
     * ServiceFactory has no branch for this key, so createService returns null for it.
     */
    public static final String STORE_CONFIG_UTIL = "store_config_util";
    public static final String ASYNC_BRIDGE_MANAGER = "async_bridge_manager"; //jsBridge
    public static final String W_CHAT_MANAGER = "w_chat_manager"; //微信管理器
    public static final String USER_TRACK = "user_track"; // 安卓上发送log管理
    /**
     * Like STORE_CONFIG_UTIL, this key has no branch in createService and yields null there.
     */
    public static final String STORE_UTILS = "store_utils";
    /**
     * Yields a new AppClient on each createService call.
     */
    public static final String CLIENT = "client";
    public static final String CONNECTIVITY_UTIL = "connectivity_util";
    public static final String MEDAL_MANAGER = "medal_manager"; //勋章管理
    public static final String PLAY_ACTION_SERVICE = "play_action_service"; //故事行为收集
    public static final String SOUND_PLAY_MANAGER = "sound_play_manager"; //普通播放
    public static final String COLLECTION_SOUND_PLAY_MANAGER = "collection_sound_play_manager"; //收藏页播放（音频）

}

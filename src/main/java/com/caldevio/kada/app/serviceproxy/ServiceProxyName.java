/*
 * Holds the string keys that name each service a ServiceProxyBase can look up; fields of an
 * interface are implicitly public static final, which lets KdServiceProxy use them as case labels.
 */
package com.caldevio.kada.app.serviceproxy;

public interface ServiceProxyName {
    String THREAD_SERVICE = "thread_service";
    String AUTH_SERVICE = "auth_service";
    String BOOK_SERVICE = "book_service";
    String COIN_SERVICE = "coin_service";
    String FAVORITE_SERVICE = "favorite_service";
    String STORY_SERVICE = "story_service";
    String COOKIE_UTIL = "cookie_util";
    String DOWNLOAD_MANAGER = "download_manager";
    String DIALOG_MANAGER = "dialog_manager";//对话框管理
    String STORE_UTILS = "store_utils";
    String STORE_CONFIG_UTIL = "store_config_util";
    /**
     * The value is not built from the constant's name, so callers should pass the constant rather
     * than retyping a literal.
     */
    String PERMISSION_MANAGER = "temp_permission_manager";//临时代码
    String TIME_OUT_MANAGER = "time_out_manager";
    /**
     * Same here: the value is "pres_manager", which is what KdServiceProxy's switch matches on.
     */
    String PREFS_MANAGER = "pres_manager";
    String ASYNC_BRIDGE_MANAGER = "async_bridge_manager";
    String DISPLAY_IMAGE_OPTIONS_UTIL = "temp_display_image_option_util";//临时对象
    String THIRD_PARTY_PAY_UTILS = "third_party_pay_utils";
    String W_CHAT_MANAGER = "w_chat_manager";
    String USER_TRACK = "user_track";
    String UPDATE_MANAGER = "update_manager";
    String CLIENT = "client";
    String CONNECTIVITY_UTIL = "connectivity_util";
    String MEDAL_MANAGER = "medal_manager";
    String PLAY_ACTION_SERVICE = "play_action_service";
    String KD_MEDIA_PLAYER = "kd_media_player";
    String BANNER_STATIC_MANAGER = "banner_static_manager";
    String CUSTOM_DIALOG_MANAGER = "custom_dialog_manager";
    String DAILY_UPDATE_SERVICE = "daily_update_service";
    String API_ERROR_PROCESSOR = "api_error_processor";
    String IP_LIST_MANAGER = "ip_list_manager";
    String HTTP_CLIENT_MANAGER = "http_client_manager";
    String CONFIRM_DIALOG_MANAGER = "confirm_dialog_manager";
    String DIALOG_ACTIVITY_MANAGER = "dialog_activity_manager";
    String INVITATION_IMAGE_DATA_MANAGER = "invitation_image_data_manager";
}

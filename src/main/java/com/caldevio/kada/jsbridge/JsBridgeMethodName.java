/*
 * Names the actions that page JavaScript passes to JsBridge as the action string. Interface fields
 * are implicitly public static final, and each value equals its field name. BaseController matches
 * these against lowercased method names, so a method that handles one must be public, carry
 * ActionAnnotation, and have the same name ignoring case. For example, getUserInfo here lines up
 * with Controller.getUserInfo.
 */
package com.caldevio.kada.jsbridge;

/**
 * JS桥接方法名
 */
public interface JsBridgeMethodName {
    
    /**
     * Changing a value here, rather than a field name, changes both what the page must send and
     * which method name it reaches.
     */
    String canIUse = "canIUse";
    
    /**
     * 普通分享
     */
    String share = "share";
    /**
     * 分享配置
     */
    String shareConfig = "shareConfig";
    /**
     * 分享海报
     */
    String sharePoster = "sharePoster";
    /**
     * 打开分享面板
     */
    String openSharePanel = "openSharePanel";

    /**
     * purchase
     * 购买接口
     */
    String orderPay = "orderPay";
    /**
     * 播放勋章
     */
    String playMedal = "playMedal";
    /***
     *  打开登录面板
     */
    String openLoginPanel = "openLoginPanel";
    
    /***
     *  返回
     */
    String popViewController = "popViewController";

    /**
     * H5设置粘贴板
     */
    String h5CopyToPasteBoard = "h5CopyToPasteBoard";
    /**
     * H5音频播放状态及信息
     */
    String h5AudioPlayStateAndInfo = "h5AudioPlayStateAndInfo";
    /**
     * 客户端暂停当前正在播放的audio
     */
    String stopStoryPlay = "stopStoryPlay";

    String isJoinHint = "isJoinHint";

    /**
     * 刷新书单列表
     */
    String refreshBookSubscribeList = "refreshBookSubscribeList";
    /**
     * 刷新电台列表
     */
    String refreshStorySubscribeList = "refreshStorySubscribeList";

    /**
     * Like the others, this only names an action. A controller handles it only if some public
     * method with this name carries ActionAnnotation.
     */
    String refreshCoin = "refreshCoin";
    /**
     * 播放徽章
     */
    String playNewMedal = "playNewMedal";
    /**
     * 播放嗒嗒币
     */
    String playCoin = "playCoin";
    /**
     * 获取用户信息
     */
    String getCurrentUserInfo = "getCurrentUserInfo";

    String commitTalentPlanBookId = "commitTalentPlanBookId";

    /**
     * 获取RDI值
     */
    String getRDI = "getRDI";

    /**
     * 获取客户端的app版本信息
     */
    String getVersionCode = "getVersionCode";

    /**
     * 跳转到登录界面
     */
    String navigateToLoginController = "navigateToLoginController";

    /**
     * 判断客户端是否打开
     */
    String isClientOpen = "isClientOpen";

    /**
     *  检查是否登录
     */
    String checkLoginStatus = "checkLoginStatus";

    /**
     *  提供h5调用的订阅状态刷新的接口
     */
    String refreshSubscribe = "refreshSubscribe";

    /**
      *  返回本地是否登录的数据
      */
    String isLoggedIn = "isLoggedIn";

	/**
	 * 获取系统的电量信息
	 */
	String getBatteryLevel = "getBatteryLevel";

	/**
	 * 获取系统的Device信息
	 */
	String getDeviceInfo = "getDeviceInfo";

	/**
	 * 获取系统的SystemInfo信息
	 */
	String getSystemInfo = "getSystemInfo";

	/**
	 * 获取系统的NetworkType信息
	 */
	String getNetworkType = "getNetworkType";

	/**
	 * 设置复制信息给粘贴板
	 */
	String setClipBoard = "setClipBoard";

	/**
	 * 建立网络状态监听的回调
	 */
	String onNetworkStatusChange = "onNetworkStatusChange";

	/**
	* 用来获取UserInfo
	*/
	String getUserInfo = "getUserInfo";

	/**
	 * 用来记录用户行为的
	 */
	String userBehavior = "userBehavior";
}

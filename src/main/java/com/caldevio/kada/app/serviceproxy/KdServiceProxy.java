/*
 * Maps each service name from ServiceProxyName to an object that ServiceProxyBase can use as that
 * service's delegate. It overrides createServiceDelegate with a switch on the name. Every case
 * except the download manager builds a new object. The download manager case returns
 * DownloadManager's shared instance. The preferences manager is the only one given a context, the
 * application context kept by the base. A name with no case gets null.
 */
package com.caldevio.kada.app.serviceproxy;

import android.content.Context;

import com.caldevio.android.common.ServiceProxy;
import com.caldevio.android.common.ServiceProxyBase;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.CoinService;
import com.caldevio.core.service.FavoriteService;
import com.caldevio.core.service.PlayActionService;
import com.caldevio.core.service.StoryService;
import com.caldevio.kada.Client;
import com.caldevio.kada.api.CookieUtil;
import com.caldevio.kada.api.base.ApiErrorProcessor;
import com.caldevio.kada.api.base.HttpClientManager;
import com.caldevio.kada.api.iplist.IpListManager;
import com.caldevio.kada.dialog.ConfirmDialogManager;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.jsbridge.AsyncBridgeManager;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.manager.DialogManager;
import com.caldevio.kada.main.manager.PermissionManager;
import com.caldevio.kada.main.manager.TimeOutManager;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.main.utils.ConnectivityUtil;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.kada.module.player.KdMediaPlayerManager;
import com.caldevio.kada.module.recharge.InvitationImageDataManager;
import com.caldevio.kada.module.userhabit.bannerstatic.BannerStaticManager;

public class KdServiceProxy extends ServiceProxyBase {

    /**
     * Builds a proxy without a parent proxy by passing null as the ServiceProxy argument.
     */
    public KdServiceProxy(Context applicationContext) {
        this(null, applicationContext);
    }

    /**
     * Both arguments go unchanged to ServiceProxyBase.
     */
    public KdServiceProxy(ServiceProxy serviceProxy, Context applicationContext) {
        super(serviceProxy, applicationContext);
    }

    /**
     * A String switch compares with equals, so the argument must match a ServiceProxyName value
     * exactly, for example "pres_manager" for PREFS_MANAGER; a null serviceName makes the switch
     * throw NullPointerException. The case labels compile only because interface fields are
     * constants.
     */
    @Override
    protected Object createServiceDelegate(String serviceName) {
        Object result = null;
        switch (serviceName) {
            case ServiceProxyName.THREAD_SERVICE:
                result = new ThreadService();
                break;
            case ServiceProxyName.AUTH_SERVICE:
                result = new AuthService();
                break;
            case ServiceProxyName.BOOK_SERVICE:
                result = new BookService();
                break;
            case ServiceProxyName.COIN_SERVICE:
                result = new CoinService();
                break;
            case ServiceProxyName.FAVORITE_SERVICE:
                result = new FavoriteService();
                break;
            case ServiceProxyName.STORY_SERVICE:
                result = new StoryService();
                break;
            case ServiceProxyName.COOKIE_UTIL:
                result = new CookieUtil();
                break;
            case ServiceProxyName.DOWNLOAD_MANAGER:
                // Not constructed here: the object returned by DownloadManager.getInstance() is
                // handed out.
                result = DownloadManager.getInstance();
                break;
            case ServiceProxyName.DIALOG_MANAGER:
                result = new DialogManager();
                break;
            case ServiceProxyName.PERMISSION_MANAGER:
                result = new PermissionManager();
                break;
            case ServiceProxyName.TIME_OUT_MANAGER:
                result = new TimeOutManager();
                break;
            case ServiceProxyName.PREFS_MANAGER:
                // getApplicationContext() here is the base's accessor, so the manager receives the
                // application context passed to this proxy, not an activity.
                result = new PrefsManager(getApplicationContext());
                break;
            case ServiceProxyName.ASYNC_BRIDGE_MANAGER:
                result = new AsyncBridgeManager();
                break;
            case ServiceProxyName.W_CHAT_MANAGER:
                result = new WChatManager();
                break;
            case ServiceProxyName.USER_TRACK:
                result = new UserTrack();
                break;
            case ServiceProxyName.CLIENT:
                result = new Client();
                break;
            case ServiceProxyName.CONNECTIVITY_UTIL:
                result = new ConnectivityUtil();
                break;
            case ServiceProxyName.MEDAL_MANAGER:
                result = new MedalManager();
                break;
            case ServiceProxyName.PLAY_ACTION_SERVICE:
                result = new PlayActionService();
                break;
            case ServiceProxyName.KD_MEDIA_PLAYER:
                result = new KdMediaPlayerManager();
                break;
            case ServiceProxyName.BANNER_STATIC_MANAGER:
                result = new BannerStaticManager();
                break;
            case ServiceProxyName.CUSTOM_DIALOG_MANAGER:
                result = new CustomDialogManager();
                break;
            case ServiceProxyName.API_ERROR_PROCESSOR:
                result = new ApiErrorProcessor();
                break;
            case ServiceProxyName.IP_LIST_MANAGER:
                result = new IpListManager();
                break;
            case ServiceProxyName.HTTP_CLIENT_MANAGER:
                result = new HttpClientManager();
                break;
            case ServiceProxyName.CONFIRM_DIALOG_MANAGER:
                result = new ConfirmDialogManager();
                break;
            case ServiceProxyName.DIALOG_ACTIVITY_MANAGER:
                result = new DialogActivityManager();
                break;
            case ServiceProxyName.INVITATION_IMAGE_DATA_MANAGER:
                result = new InvitationImageDataManager();
                break;
        }
        // Null for any name without a case, which includes some ServiceProxyName constants such as
        // UPDATE_MANAGER and STORE_UTILS.
        return result;
    }
}

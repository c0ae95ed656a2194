package com.caldevio.kada.service.registry;

import android.content.Context;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.services.AbstractServiceProxy;
import com.caldevio.android.services.ServiceProxy;
import com.caldevio.android.thread.ThreadServiceImpl;
import com.caldevio.core.UpdateManager;
import com.caldevio.core.service.AwardService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.CoinTaskService;
import com.caldevio.core.service.FavoriteSyncService;
import com.caldevio.core.service.LaunchAdService;
import com.caldevio.core.service.ReadingHistorySyncService;
import com.caldevio.core.service.ReadingLogService;
import com.caldevio.kada.AppClient;
import com.caldevio.kada.PayManager;
import com.caldevio.kada.api.PrefStore;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.controller.AudioFocusPlayer;
import com.caldevio.kada.main.controller.BasePlayer;
import com.caldevio.kada.main.controller.WeixinLogin;
import com.caldevio.kada.main.utils.ImageOptions;

/**
 * Creates service instances by their name; returns null for unknown names.
 */
public class ServiceFactory extends AbstractServiceProxy {

    /**
     * Builds a factory with no parent proxy.
     */
    public ServiceFactory(Context context) {
        this(null, context);
    }

    /**
     * The context is passed to the base class.
     */
    public ServiceFactory(ServiceProxy parent, Context context) {
        super(parent, context);
    }
    
    /**
     * Builds a new object for the given name on every call; the services that the main proxy
     * (ServiceProxyFactory) holds in the same type or a subtype are taken from it, so both
     * registries share one preferences cache, dialog queue, timer, monitor and manager. Names are compared with equals(), so
     * they are case-sensitive and a null name throws NullPointerException. Constant names do not
     * always match the class they produce, for example AUTH_SERVICE yields an AwardService and
     * STORY_SERVICE a ReadingHistorySyncService, so go by this mapping.
     */
    @Override
    protected Object createService(String serviceName) {
        Object service = null;
        if (serviceName.equals(ServiceNames.THREAD_SERVICE))
            service = new ThreadServiceImpl();

        else if (serviceName.equals(ServiceNames.UPDATE_MANAGER))
            service = new UpdateManager();

        else if (serviceName.equals(ServiceNames.THIRD_PARTY_PAY_UTILS))
            service = new PayManager();

        else if (serviceName.equals(ServiceNames.AUTH_SERVICE))
            service = new AwardService();

        else if (serviceName.equals(ServiceNames.BOOK_SERVICE))
            service = new BookService();

        else if (serviceName.equals(ServiceNames.COIN_SERVICE))
            service = new CoinTaskService();

        else if (serviceName.equals(ServiceNames.DAILY_UPDATE_SERVICE))
            service = new LaunchAdService();

        else if (serviceName.equals(ServiceNames.FAVORITE_SERVICE))
            service = new FavoriteSyncService();

        else if (serviceName.equals(ServiceNames.STORY_SERVICE))
            service = new ReadingHistorySyncService();

        else if (serviceName.equals(ServiceNames.COOKIE_UTIL))
            service = new PrefStore();

        else if (serviceName.equals(ServiceNames.DOWNLOAD_MANAGER))
            service = DownloadManager.getInstance();

        else if (serviceName.equals(ServiceNames.DIALOG_MANAGER))
            service = ServiceProxyFactory.getProxy().getService(serviceName);

        else if (serviceName.equals(ServiceNames.TEMP_PERMISSION_MANAGER))
            service = ServiceProxyFactory.getProxy().getService(serviceName);
        else if (serviceName.equals(ServiceNames.TIME_OUT_MANAGER))
            service = ServiceProxyFactory.getProxy().getService(serviceName);
        else if (serviceName.equals(ServiceNames.PRES_MANAGER))
            service = ServiceProxyFactory.getProxy().getService(serviceName);
        else if (serviceName.equals(ServiceNames.ASYNC_BRIDGE_MANAGER))
            service = ServiceProxyFactory.getProxy().getService(serviceName);
        else if (serviceName.equals(ServiceNames.W_CHAT_MANAGER))
            service = new WeixinLogin();
        else if (serviceName.equals(ServiceNames.TEMP_DISPLAY_IMAGE_OPTION_UTIL))
            service = new ImageOptions();
        else if (serviceName.equals(ServiceNames.USER_TRACK))
            service = ServiceProxyFactory.getProxy().getService(serviceName);
        else if (serviceName.equals(ServiceNames.CLIENT))
            service = new AppClient();
        else if (serviceName.equals(ServiceNames.CONNECTIVITY_UTIL))
            service = ServiceProxyFactory.getProxy().getService(serviceName);
        else if (serviceName.equals(ServiceNames.MEDAL_MANAGER))
            service = ServiceProxyFactory.getProxy().getService(serviceName);
        else if (serviceName.equals(ServiceNames.PLAY_ACTION_SERVICE))
            service = new ReadingLogService();
        else if (serviceName.equals(ServiceNames.SOUND_PLAY_MANAGER))
            service = new BasePlayer();
        else if (serviceName.equals(ServiceNames.COLLECTION_SOUND_PLAY_MANAGER))
            service = new AudioFocusPlayer();
        // Stays null for any name without a branch, including STORE_CONFIG_UTIL and STORE_UTILS
        // from ServiceNames.
        return service;
    }


}

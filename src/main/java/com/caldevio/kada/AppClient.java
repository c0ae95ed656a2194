/*
 * Keeps app-wide client state (a public key, a config timestamp and a show-lock flag), loads it
 * from the "pres_manager" prefs proxy when constructed, and writes it back through the setters.
 * init starts several services looked up by name in ProxyRegistry, and recycle tears them down.
 * fetchSysConfig runs at most once per instance: it sends the stored timestamp and applies the
 * returned key, timestamp, lock flag and update level. The subscriber, registered in the
 * constructor, requests awards on bottom-bar events, and 10 seconds after login or award events it
 * fetches config and registers the device for push.
 */
package com.caldevio.kada;

import android.content.Context;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.UpdateManager;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.SysConfigVO;
import com.caldevio.core.service.AwardService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.CoinTaskService;
import com.caldevio.core.service.FavoriteSyncService;
import com.caldevio.core.service.ReadingHistorySyncService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserManager;
import com.caldevio.cryptokada.CryptKeyHelper;
import com.caldevio.kada.android.library.app.component.AppContext;
import com.caldevio.kada.android.library.app.component.Component;
import com.caldevio.kada.android.library.app.component.ComponentManager;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.SecurityApi;
import com.caldevio.kada.api.UserApi;
import com.caldevio.kada.main.events.BottomBar;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.FlagEvent;
import com.caldevio.kada.main.events.NameHolder;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.subscribe.update.UpdateEvent;
import com.caldevio.kada.main.utils.AppUpdateUtil;
import com.caldevio.kada.main.utils.PrefsCache;
import com.caldevio.logging.LogHelper;
import com.igexin.sdk.PushManager;

public class AppClient implements AppContext {

    public final static String KEY_PUBLIC_KEY = "publickey";

    private Context appContext;

    public static final String KEY_TIMESTAMP = "timestamp";

    public static final String KEY_SHOW_LOCK = "showLock";

    private String publicKey;

    private long timestamp;

    private boolean showLock;

    private boolean pushRegistered = false;

    private boolean sysConfigFetched = false;

    public AppClient() {
        // Field initializers, including eventSubscriber and componentManager, run before this
        // constructor body, so the subscriber handed to the helper is already built.
        EventBusHelper.attachTo(this, eventSubscriber).registerSelf();

        publicKey = ((PrefsCache)ProxyRegistry.getDefault().getProxy("pres_manager")).getString(KEY_PUBLIC_KEY);
        timestamp = ((PrefsCache)ProxyRegistry.getDefault().getProxy("pres_manager")).getLong(KEY_TIMESTAMP);
        // Only a stored value of exactly 1 turns the lock on; any other stored number leaves it
        // off.
        showLock = ((PrefsCache)ProxyRegistry.getDefault().getProxy("pres_manager")).getInt(KEY_SHOW_LOCK) == 1;

        // A null or empty stored key falls back to the built-in string, and setPublicKey also
        // persists it, so the next construction finds it in prefs.
        if (publicKey == null || publicKey.length() == 0) {
            setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1j2uKJYVM0X/jSFsNbm+OrVOS2STOcLKbeiV2bXwaELh/X8mqHz5lc4HEU05ANzFpYNJ1ooDwchqKwMFcWUHAD6V70FKB7i9Che3GkYsYVaq21cyM+js+HigDFbUHmdrc8xoy0S6Cq52/DdPhttE45PbrZOQjSLmygw15inDcfQIDAQAB");
        }

        // The crypto key helper gets the key on every construction, whether it came from prefs or
        // from the fallback.
        CryptKeyHelper.getInstance().setSPK(publicKey);
    }

    @Override
    public void addComponent(Component component) {
        componentManager.addComponent(component);
    }

    /**
     * Reaches the instance registered as "client"; if that proxy is not an AppClient, the cast
     * throws ClassCastException.
     */
    public static ComponentManager getComponentManager() {
        return ((AppClient)ProxyRegistry.getDefault().getProxy("client")).componentManager;
    }

    private ComponentManager componentManager = new ComponentManager();

    /**
     * The context must be set here before anything reads appContext; the four services are
     * initialized in a fixed order.
     */
    public void init(Context application) {
        this.appContext = application;

        ((BookService)ProxyRegistry.getDefault().getProxy("book_service")).initialize();
        ((ReadingHistorySyncService)ProxyRegistry.getDefault().getProxy("story_service")).initialize();
        ((FavoriteSyncService)ProxyRegistry.getDefault().getProxy("favorite_service")).initialize();
        ((CoinTaskService)ProxyRegistry.getDefault().getProxy("coin_service")).initialize();
        ProxyRegistry.getDefault().getProxy("download_manager");
    }

    /**
     * Components are cleared first, then services are recycled; the award service is recycled
     * before the database closes and the other services after.
     */
    public void recycle() {
        componentManager.clear();


        ((AwardService)ProxyRegistry.getDefault().getProxy("auth_service")).recycle();
        DatabaseManager.getInstance().close();
        ((BookService)ProxyRegistry.getDefault().getProxy("book_service")).recycle();
        UserHabitService.getInstance().recycle();
        UserManager.getInstance().recycle();
        ((ReadingHistorySyncService)ProxyRegistry.getDefault().getProxy("story_service")).recycle();
        ((FavoriteSyncService)ProxyRegistry.getDefault().getProxy("favorite_service")).recycle();
        ((CoinTaskService)ProxyRegistry.getDefault().getProxy("coin_service")).recycle();
    }

    protected void fetchSysConfig() {

        // The flag is set before the request goes out and onFailure never clears it, so a failed
        // fetch is not retried by this instance.
        if (sysConfigFetched) {
            return;
        }

        sysConfigFetched = true;

        // The stored timestamp goes with the request; the server's reply can raise it through
        // setTimestamp below.
        SecurityApi.requestSysConfig(getTimestamp(), new API.ResponseCallback() {

            @Override
            public void onSuccess(Object resultObject) {
                handleSysConfig((SysConfigVO)resultObject);
            }

            public void handleSysConfig(SysConfigVO config) {


                if (config == null) {
                    return;
                }

                // A new key is applied only when both the keys object and its generic value exist;
                // an empty generic string still reaches setSPK but is not persisted by
                // setPublicKey.
                if (config.getKeys() != null && config.getKeys().getGeneric() != null) {
                    AppClient.this.setPublicKey(config.getKeys().getGeneric());
                    CryptKeyHelper.getInstance().setSPK(config.getKeys().getGeneric());
                }


                // A zero timestamp in the reply keeps the current one.
                if(config.getTimestamp()!=0){
                    AppClient.this.setTimestamp(config.getTimestamp());
                }

                // Unlike key and timestamp, the lock flag is applied on every successful reply.
                AppClient.this.setShowLock(config.getCoinLock());

                if(config.getUpdate() != null){


                    UpdateManager uManager = (UpdateManager)ProxyRegistry.getDefault().getProxy("update_manager");


                    // The level is computed from the update info and the app channel; levels other
                    // than the three handled here change nothing.
                    AppUpdateUtil.UpdateLevelEnum lvl = AppUpdateUtil.getUpdateLevel(config.getUpdate(), KaDaApplication.getChannel());

                    // A forced update fills the update manager and then posts UpdateEvent through
                    // the app handler, so listeners see the manager already filled.
                    if(lvl == AppUpdateUtil.UpdateLevelEnum.forcibly){

                        //强制更新
                        uManager.setApkUrl(config.getUpdate().getUrl());
                        uManager.setForceUpdate(true);
                        uManager.setServiceVersion(config.getUpdate().getVersion());
                        uManager.setUpdateDescription(config.getUpdate().getIntroduction());

                        KaDaApplication.getHandler().post(new Runnable() {

                            @Override
                            public void run() {

                                EventBusHelper
                                        .post(new UpdateEvent());
                            }
                        });

                    }else if(lvl == AppUpdateUtil.UpdateLevelEnum.startUp){

                        //启动更新
                        uManager.setApkUrl(config.getUpdate().getUrl());
                        // Same as the forced branch except that the force flag is false.
                        uManager.setForceUpdate(false);
                        uManager.setServiceVersion(config.getUpdate().getVersion());
                        uManager.setUpdateDescription(config.getUpdate().getIntroduction());

                        KaDaApplication.getHandler().post(new Runnable() {

                            @Override
                            public void run() {

                                EventBusHelper
                                        .post(new UpdateEvent());
                            }
                        });

                    }else if(lvl == AppUpdateUtil.UpdateLevelEnum.remind){

                        // A reminder-level update posts no event and only clears the update
                        // manager's prefs.
                        uManager.clearPrefs();
                    }
                }
            }

            // Failures are ignored; sysConfigFetched stays true.
            @Override
            public void onFailure(int reason, String message) {
            }
        });
    }

    public void registerPush() {

        // A null client id leaves pushRegistered false, so the next login or award event tries
        // again.
        if (!pushRegistered) {

            String clientId = PushManager.getInstance().getClientid(KaDaApplication.getInstance().getApplicationContext());
            if (clientId != null) {
                LogHelper.debug("clientId", clientId);
            }

            if (clientId != null) {

                // Set before the async call so that repeated events do not send duplicate
                // registrations; onFailure clears it again to allow a retry.
                pushRegistered = true;

                UserApi.addDeviceInfo(clientId).execute(new API.ResponseCallback() {

                    @Override
                    public void onSuccess(Object resultObject) {
                    }

                    @Override
                    public void onFailure(int reason, String message) {
                        pushRegistered = false;
                    }
                });
            }
        }
    }

    /**
     * The field is always replaced, but only a non-empty key is persisted; after a null or empty
     * key, the next construction restores the previously stored key or the fallback.
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;

        if (publicKey != null && publicKey.length() > 0) {
            ((PrefsCache)ProxyRegistry.getDefault().getProxy("pres_manager")).putString(KEY_PUBLIC_KEY, publicKey);
        }
    }

    /**
     * The argument must not be null, because unboxing it throws; zero updates the field but is not
     * written to prefs.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;

        if(timestamp != 0){
            ((PrefsCache)ProxyRegistry.getDefault().getProxy("pres_manager")).putLong(KEY_TIMESTAMP, timestamp.longValue());
        }

    }

    /**
     * The raw int is persisted even when it is not 0 or 1, for example 2, and that value reads
     * back as off at the next construction.
     */
    public void setShowLock(int showLock) {

        if(showLock == 1){
            this.showLock = true;
        }else{
            this.showLock = false;
        }

        ((PrefsCache)ProxyRegistry.getDefault().getProxy("pres_manager")).putInt(KEY_SHOW_LOCK, showLock);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isShowLock() {
        return this.showLock;
    }

    /**
     * Each onEvent overload takes a different event type.
     */
    ReceiverRegistrar eventSubscriber = new ReceiverRegistrar() {


        public void onEvent(FlagEvent event) {

        }

        // The syncing flag is cleared at once, and the award request runs 100 ms later on the app
        // handler.
        public void onEvent(BottomBar bottomBar) {

            ((AwardService)ProxyRegistry.getDefault().getProxy("auth_service")).setSyncing(false);


            KaDaApplication.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    ((AwardService)ProxyRegistry.getDefault().getProxy("auth_service")).requestAward(false);
                }
            }, 100);

        }

        // Every login schedules a run 10000 ms later; for repeated logins, fetchSysConfig returns
        // at once after its first call, and registerPush skips while pushRegistered is true.
        public void onEvent(NameHolder userLoginSuccessEvent) {
            KaDaApplication.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    AppClient.this.fetchSysConfig();
                    AppClient.this.registerPush();
                }
            }, 10000);
        }

        // Award events trigger the same delayed config fetch and push registration as a login.
        public void onEvent(final AwardService.AwardEvent awardEvent) {

            KaDaApplication.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    AppClient.this.fetchSysConfig();
                    AppClient.this.registerPush();
                }
            }, 10000);

        }

    };

}

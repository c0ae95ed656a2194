/*
 * Keeps app-wide client state (the server public key handed to CryptKeyHelper, a config timestamp
 * and a show-lock flag), loading it from the "pres_manager" preferences service when constructed
 * and writing it back on each change. The constructor binds an event handler. After a LoginEvent
 * or AuthorizedSuccessEvent, the handler waits ten seconds on the main looper, then requests
 * system config and submits the push client id, each guarded by its own flag. initialize starts
 * the book, story, favorite and coin services. cleanup destroys the registered lifecycle
 * components and then recycles the services.
 */
package com.caldevio.kada;

import android.app.Activity;
import android.content.Context;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.model.SysConfigVO;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.CoinService;
import com.caldevio.core.service.FavoriteService;
import com.caldevio.core.service.StoryService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.cryptokada.CryptKeyHelper;
import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponent;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponentManager;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.AuthAPI;
import com.caldevio.kada.api.OtherAPI;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.ShowCookieExpiredDialogEvent;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.event.TokenExpiredEvent;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.logger.LogHelper;
import com.igexin.sdk.PushManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class Client implements IComponentContainer {

    public static final String PREFERENCE_PUBLIC_KEY = "publickey";
    public static final String PREFERENCE_TIMESTAMP = "timestamp";
    public static final String PREFERENCE_SHOW_LOCK = "showLock";
    private Context mContext;
    /**
     * Set when a push client id is submitted and cleared only in the failure callback, so
     * commitToken keeps one request in flight and resends only after a failure.
     */
    private boolean isCommitToken = false;
    /**
     * Set before the first config request is sent, so every later getSysConfig call on this
     * instance does nothing, whether that request succeeded or not.
     */
    private boolean isGetSysConfig = false;
    /**
     * Remembers a cookie-expired event that arrived while no main activity could show the dialog.
     * It is atomic so that needShowCookieExpiredDialog reads and clears it in one step.
     */
    private AtomicBoolean needShowCookieExpiredDialog = new AtomicBoolean(false);
    public void addComponent(LifeCycleComponent component) {
        componentManager.addComponent(component);
    }



    /**
     * Looks up the Client registered as "client" in the service proxy and returns its manager.
     * Code without a Client reference thereby reaches the same component list that cleanup
     * destroys.
     */
    public static LifeCycleComponentManager componentManager(){
        return ((Client)ServiceProxyFactory.getProxy().getService("client")).componentManager;
    }
    
    /**
     * Holds the components passed to addComponent; cleanup calls onDestroy on it before recycling
     * any service.
     */
    private LifeCycleComponentManager componentManager = new LifeCycleComponentManager();
    
    
    public Client() {
        // Field initializers, eventHandler included, run before this constructor body, so the
        // handler bound here is already built and can receive events before initialize is called.
        EventCenter.bindContainerAndHandler(this, eventHandler).tryToRegisterIfNot();
        publicKey = ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).getString(PREFERENCE_PUBLIC_KEY);
        timestamp =  ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).getLong(PREFERENCE_TIMESTAMP);
        // Only a stored value of 1 turns the lock on; any other int, e.g. 0 or 2, gives false.
        isShowLock = ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).getInt(PREFERENCE_SHOW_LOCK) == 1 ? true : false;
        // With no stored key (null or empty), the built-in default goes through setPublicKey,
        // which also persists it, so later launches read it from preferences.
        if(publicKey == null || publicKey.length() == 0){
            setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1j2uKJYVM0X/jSFsNbm+OrVOS2STOcLKbeiV2bXwaELh/X8mqHz5lc4HEU05ANzFpYNJ1ooDwchqKwMFcWUHAD6V70FKB7i9Che3GkYsYVaq21cyM+js+HigDFbUHmdrc8xoy0S6Cq52/DdPhttE45PbrZOQjSLmygw15inDcfQIDAQAB");
        }
        // The helper receives whichever key is current at this point: the stored one or the
        // default just set.
        CryptKeyHelper.getInstance().setSPK(publicKey);
    }

    public void initialize(Context context) {
        mContext = context;
        ((BookService)ServiceProxyFactory.getProxy().getService("book_service")).initialize();
        ((StoryService)ServiceProxyFactory.getProxy().getService("story_service")).initialize();
        ((FavoriteService)ServiceProxyFactory.getProxy().getService("favorite_service")).initialize();
        ((CoinService)ServiceProxyFactory.getProxy().getService("coin_service")).initialize();
        // The returned service is discarded; the lookup itself is the only effect of this line.
        ServiceProxyFactory.getProxy().getService("download_manager");
        
    }
    
    /**
     * Order matters for callers: components are destroyed first, then the auth, book, habit, user,
     * story, favorite and coin services are recycled.
     */
    public void cleanup() {
        componentManager.onDestroy();
        ((AuthService)ServiceProxyFactory.getProxy().getService("auth_service")).recycle();
        ((BookService)ServiceProxyFactory.getProxy().getService("book_service")).recycle();
        // These two services are reached through getInstance rather than through the service
        // proxy.
        UserHabitService.getInstance().recycle();
        UserService.getInstance().recycle();
        ((StoryService)ServiceProxyFactory.getProxy().getService("story_service")).recycle();
        ((FavoriteService)ServiceProxyFactory.getProxy().getService("favorite_service")).recycle();
        ((CoinService)ServiceProxyFactory.getProxy().getService("coin_service")).recycle();
    }

    /**
     * Each onEvent overload handles one event type. The handler is bound to this Client in the
     * constructor.
     */
    SimpleEventHandler eventHandler = new SimpleEventHandler() {
        public void onEvent(ConnectivityChangedEvent event) {
            // A disconnect does nothing. On reconnect, authorize(false) is called only when the
            // auth service reports it is not already authorized.
            if (event.isConnected) {
                if (!((AuthService)ServiceProxyFactory.getProxy().getService("auth_service")).isAuthorized()) {
                    ((AuthService)ServiceProxyFactory.getProxy().getService("auth_service")).authorize(
                            false);
                }
            }
        }

        // The session is marked unauthorized at once, and re-authorization is posted 100 ms later,
        // so the flag is already false when the new attempt runs.
        public void onEvent(TokenExpiredEvent event) {
            ((AuthService)ServiceProxyFactory.getProxy().getService("auth_service")).setAuthorized(false);
            KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((AuthService)ServiceProxyFactory.getProxy().getService("auth_service")).authorize(
                            false);
                }
            }, 100);
        }
        
        // With the main activity missing or finishing, the request is parked in
        // needShowCookieExpiredDialog. Otherwise a ShowCookieExpiredDialogEvent is fired right
        // away.
        public void onEvent(AuthService.CookieExpiredEvent event) {
            Activity activity = ActivityHelper.getMainActivity();
            if (activity == null || activity.isFinishing()) {
                needShowCookieExpiredDialog.set(true);
            } else {
                EventCenter.fireEvent(new ShowCookieExpiredDialogEvent());
            }
        };
        
        // Login and successful authorization schedule the same work after 10 * 1000 = 10000 ms;
        // getSysConfig runs before commitToken.
        public void onEvent(LoginEvent event) {
            KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    getSysConfig();
                    commitToken();
                    
                }
            }, 10 * 1000);
        };
        
        public void onEvent(AuthService.AuthorizedSuccessEvent event) {
            KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    getSysConfig();
                    commitToken();
                    
                }
            }, 10 * 1000);
        };
    };
    
    
    /**
     * Returns true once per parked request. getAndSet(false) clears the flag, so a second call
     * returns false until another cookie-expired event arrives with no usable activity.
     */
    public boolean needShowCookieExpiredDialog() {
        return needShowCookieExpiredDialog.getAndSet(false);
    }
    
    /**
     * Sends the current timestamp with the request. onFailure leaves all state unchanged.
     */
    protected void getSysConfig(){
        if(!isGetSysConfig){
            isGetSysConfig = true;
            AuthAPI.getSysConfig(getTimestamp(),new API.ResponseHandler<SysConfigVO>() {
                @Override
                public void onSuccess(SysConfigVO obj) {
                    if(obj != null){
                    	// The generic key replaces the stored public key and goes to
                    	// CryptKeyHelper only when both keys and generic are non-null.
                    	if (obj.getKeys() != null && obj.getKeys().getGeneric() != null) {
                    		setPublicKey(obj.getKeys().getGeneric());
                    		CryptKeyHelper.getInstance().setSPK(obj.getKeys().getGeneric());
						}
                        // A zero timestamp keeps the current one; a nonzero value is stored and
                        // sent with the next config request.
                        if(obj.getTimestamp() != 0){
                            setTimestamp(obj.getTimestamp());
                        }
                        // Applied on every non-null response, so coinLock 0 turns the lock off.
                        setShowLockType(obj.getCoinLock());
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    
                }
            });
        }
    }
    
    
    public void commitToken(){
        if(!isCommitToken){
        	// A null client id sends nothing and leaves isCommitToken false, so the next login or
        	// authorization event tries again.
        	String clientId = PushManager.getInstance().getClientid(KaDaApplication.getInstance().getApplicationContext());
        	if (clientId!=null) {
        		LogHelper.d("clientId", clientId);
        	}
            if (clientId!=null) {
                isCommitToken = true;
                OtherAPI.commitToken(clientId).post(new API.ResponseHandler() {

                    @Override
                    public void onSuccess(Object obj) {

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // Clearing the flag lets a later call resubmit; after a success the flag
                        // stays set for the life of this Client.
                        isCommitToken = false;
                    }
                    
                });
            }
        }
    }
    
    private String publicKey;
    private long timestamp;
    private boolean isShowLock;
    
    /**
     * The field accepts null or empty, but only a non-empty key is persisted, so an empty key
     * never overwrites the saved one.
     */
    public void setPublicKey(String publicKey){
        this.publicKey = publicKey;
        if(publicKey != null && publicKey.length() > 0){
            ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).putString(PREFERENCE_PUBLIC_KEY, publicKey);
        }
    }
    
    /**
     * Same pattern as setPublicKey: zero updates the field but leaves preferences untouched.
     */
    public void setTimestamp(Long newTimtstamp){
        this.timestamp = newTimtstamp;     
        if(newTimtstamp != 0){
            ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).putLong(PREFERENCE_TIMESTAMP, newTimtstamp);
        }
    }
    
    /**
     * The raw int is persisted and compared with 1 again in the constructor, e.g. 2 is saved as 2
     * and reads back as false.
     */
    public void setShowLockType(int showLock){
        if(showLock == 1){
            isShowLock = true;
        }else{
            isShowLock = false;
        }
        ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).putInt(PREFERENCE_SHOW_LOCK, showLock);
    }
    
    public long getTimestamp(){
        return timestamp;
    }
    
    public boolean isShowLock(){
        return isShowLock;
    }
    
}

/*
 * Keeps the app authorized with the server and holds its cookies. authorize first awards the user
 * device id when needed, then refreshes the token. Success marks the service authorized and fires
 * AuthorizedSuccessEvent through the main-looper handler. The constructor registers on the
 * EventBus, so a LogoutEvent arrives here and forces a fresh award and authorization. initialize
 * runs checkUserType, which uses prefs, new-user state and the app version to decide whether an
 * award is due.
 */
package com.caldevio.core.service;

import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.StringUtil;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.AuthAPI;
import com.caldevio.kada.api.CookieUtil;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LogoutEvent;
import com.caldevio.kada.main.event.TokenExpiredEvent;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.PrefsManager;

import de.greenrobot.event.EventBus;

public class AuthService  extends BaseService {

    /**
     * Prefs key for the award flag, so a pending award survives restarts until an award call
     * succeeds.
     */
    private String NEED_AWARD_USER_DEVICEID = "needAwardUserDeviceId";
    private boolean needAwardUserDeviceId = false;
    private boolean isAuthorized = false;
    /**
     * Set while an award or refresh is in flight, so repeated authorize calls return early; every
     * success and failure callback resets it.
     */
    private boolean isAuthorizing = false;
    private volatile boolean isSyncWithServer = false;

    /**
     * The service registered as "auth_service".
     */
    public static AuthService getInstance() {
        return (AuthService) ServiceProxyFactory.getProxy().getService("auth_service");
    }

    private static CookieUtil cookieUtil() {
        return (CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util");
    }

    /**
     * The cookies the server set, as "name=value;name=value", or null.
     */
    public String getCookieFromResponse() {
        return cookieUtil().getCookies();
    }

    /**
     * Replaces the stored cookies with the ones a response set; "" forgets them.
     */
    public void setCookieFromResponse(String cookies) {
        CookieUtil cookieUtil = cookieUtil();
        // Clearing first means the store never mixes older cookies with the ones in this response.
        cookieUtil.clearCookie();
        if (!TextUtils.isEmpty(cookies)) {
            cookieUtil.saveCookie(StringUtil.transStringToMap(cookies));
        }
    }

    public AuthService() {
        EventBus.getDefault().register(this);
    }
    @Override
    public void recycle() {
        super.recycle();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Sets needAwardUserDeviceId, which authorize reads to choose between awarding first and
        // refreshing the token directly.
        checkUserType();
    }


    public void onEvent(LogoutEvent event) {
        // after logout the device id must be awarded again before re-authorizing
        this.needAwardUserDeviceId = true;
        // Clearing the flag first keeps the authorize call below from returning early as already
        // authorized.
        setAuthorized(false);
        authorize(false);
    }

    public boolean isAuthorized() {
        synchronized (this) {
            return isAuthorized;
        }
    }

    public void setAuthorized(boolean isAuthorized) {
        synchronized (this) {
            this.isAuthorized = isAuthorized;
        }
    }

    public void authorize(final boolean needChangeHost) {
        // Without network nothing is sent and isAuthorizing stays false, so a later call can try
        // again.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        if (isAuthorizing || isAuthorized()) {
            return;
        }
        isAuthorizing = true;
        // if the user is logining or no device id award is needed,
        // we refresh the token directly;
        // otherwise, first award user device id, then refresh token.
        if (UserService.getInstance().isLogining() || !needAwardUserDeviceId) {
            refreshToken(needChangeHost);
            return;
        }
        AuthAPI.awardUserDeviceId(needChangeHost, new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String data) {
                ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager"))
                        .putBoolean(NEED_AWARD_USER_DEVICEID, false);
                // After an award the token refresh always asks for a host change, whatever
                // needChangeHost was.
                refreshToken(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The prefs flag stays true, so the next authorize attempts the award again.
                setAuthorized(false);
                isAuthorizing = false;
            }
        });
        return;
    }

    private void refreshToken(boolean needChangeHost) {
        AuthAPI.refreshToken(needChangeHost, new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String data) {
                setAuthorized(true);
                isAuthorizing = false;
                // Fired from a runnable posted to the main-looper handler, not directly inside the
                // response callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        EventCenter.fireEvent(new AuthorizedSuccessEvent());
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                setAuthorized(false);
                isAuthorizing = false;
            }
        });
    }

    private void checkUserType() {
        PrefsManager prefMgr = (PrefsManager) ServiceProxyFactory.getProxy().getService(
                "pres_manager");
        // A flag already stored in prefs wins. Otherwise a new user, or a stored version name that
        // differs from the app version (for example "1.0" against "1.1"), sets the flag both in
        // memory and in prefs.
        if (prefMgr.getBoolean(NEED_AWARD_USER_DEVICEID)) {
            needAwardUserDeviceId = true;
        } else if (KaDaApplication.IS_NEW_USER
                || !TextUtils.equals(Settings.getInstance().getVerName(), KaDaApplication.getAppVersion())) {
            needAwardUserDeviceId = true;
            prefMgr.putBoolean(NEED_AWARD_USER_DEVICEID, true);
        }
    }

    /**
     * Fired after a token refresh succeeds; CoinService reacts by resyncing coins and tasks one
     * second later.
     */
    public static class AuthorizedSuccessEvent {

    }

    /**
     * The server refused the token; handled as a {@link TokenExpiredEvent}.
     */
    public static class AuthTokenExpiredEvent extends TokenExpiredEvent {
    }

    public static class CookieExpiredEvent {

    }
}

/*
 * Gates outgoing requests and reacts to 401 and 403 codes in parsed responses. When
 * processResponseCode sees either code for a URL that is not filtered, it sets a shared blocking
 * flag, clears cookies, and either logs out locally or fires a token-expired event. While the flag
 * is set, isCanRequest lets through whitelisted URLs and only one awardUserDeviceId or
 * refreshToken request at a time. Callers are expected to ask isCanRequest before sending, then
 * report the outcome through onRequestSuccess or onRequestFailure and processResponseCode, which
 * reset the in-flight and blocking flags.
 */
package com.caldevio.kada.api.base;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.CookieUtil;
import com.caldevio.kada.api.ResponseData;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LogoutEvent;
import com.caldevio.kada.main.event.TokenExpiredEvent;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;

public class ApiErrorProcessor {
    /**
     * Set when a 401 or 403 is handled; while true, every request outside the recovery calls and
     * the whitelist is refused.
     */
    private AtomicBoolean is401_403ErrorProcessing = new AtomicBoolean(false);
    /**
     * Because isCanRequest only sets this or isRefreshTokenApiRequesting when both are false, at
     * most one recovery request is in flight through this gate.
     */
    private AtomicBoolean isAwardUserDeviceIdApiRequesting = new AtomicBoolean(false);
    private AtomicBoolean isRefreshTokenApiRequesting = new AtomicBoolean(false);

    public ApiErrorProcessor() {

    }

    /**
     * 发生了401或者403时，只放行awardUserDeviceId、refreshToken（同一时间只放行一个）和白名单请求，其他请求被拦截
     * @param url
     * @return
     */
    public boolean isCanRequest(String url) {
        if (is401_403ErrorProcessing.get()) {
            if (isAwardUserDeviceIdApi(url) && !isAwardUserDeviceIdApiRequesting.get() && !isRefreshTokenApiRequesting.get()) {
                isAwardUserDeviceIdApiRequesting.set(true);
                return true;
            }

            // refreshToken接口放行的
            if (isRefreshTokenApi(url) && !isAwardUserDeviceIdApiRequesting.get() && !isRefreshTokenApiRequesting.get()) {
                isRefreshTokenApiRequesting.set(true);
                return true;
            }

            // 白名单请求放行
            if (isWhiteList(url))
            {
                return true;
            }
            return false;
        }
        // In the normal state every URL is allowed.
        return true;
    }

    public void onRequestFailure(final String url) {
        // A failed recovery call ends the blocked state, so later requests are not refused
        // indefinitely.
        if (is401_403ErrorProcessing.get()) {
            if (isAwardUserDeviceIdApi(url)) {
                is401_403ErrorProcessing.set(false);
            } else if (isRefreshTokenApi(url)) {
                is401_403ErrorProcessing.set(false);
            }
        }
        // The else-if is enough because isCanRequest never leaves both in-flight flags set at
        // once.
        if (isAwardUserDeviceIdApiRequesting.get()) {
            if (isAwardUserDeviceIdApi(url)) {
                isAwardUserDeviceIdApiRequesting.set(false);
            }
        } else if (isRefreshTokenApiRequesting.get()) {
            if (isRefreshTokenApi(url)) {
                isRefreshTokenApiRequesting.set(false);
            }
        }
    }

    public void onRequestSuccess(final String url) {
        if (isAwardUserDeviceIdApiRequesting.get()) {
            if (isAwardUserDeviceIdApi(url)) {
                isAwardUserDeviceIdApiRequesting.set(false);
            }
        } else if (isRefreshTokenApiRequesting.get()) {
            if (isRefreshTokenApi(url)) {
                isRefreshTokenApiRequesting.set(false);
            }
        }
    }

    /**
     * 错误拦截器，只处理401和403
     * @param url
     * @param statusCode
     * @param headers
     * @param responseString
     * @param responseData
     * @param responseHandler
     */
    public void processResponseCode(final String url, int statusCode, final Header[] headers, String responseString, final ResponseData  responseData, final API.ResponseHandler  responseHandler) {
        if (responseData == null) {
            return;
        }
        // The check uses the code inside the parsed response data, not the HTTP status argument.
        if (responseData.getCode() == 200 && !is401_403ErrorProcessing.get()) {
            return;
        }

        // 如果之前是token过期状态，根据refreshToken或awardUserDeviceId请求的结果决定是否解除请求拦截
        if (is401_403ErrorProcessing.get()) {
            // Any refreshToken response ends blocking. On 200 nothing more happens; on another
            // code it falls through to the switch, so a 401 from refreshToken itself sets the flag
            // again and repeats the token-expired handling.
            if (isRefreshTokenApi(url)) {
                is401_403ErrorProcessing.set(false);
                if (responseData.getCode() == 200) {
                    return;
                }
            } else if (isAwardUserDeviceIdApi(url)) {
                // A 200 from awardUserDeviceId leaves the flag set, so the check below returns and
                // requests stay blocked until refreshToken answers or fails.
                if (responseData.getCode() != 200) {
                    is401_403ErrorProcessing.set(false);
                }
            }
        }
        // 如果响应拦截器处理401和403时，直接返回
        if (is401_403ErrorProcessing.get()) {
            return;
        }
        // Codes other than 401 and 403 are ignored here.
        switch (responseData.getCode()) {
            case 401 :
                process401Code(url);
                break;
            case 403 :
                process403Code(url);
                break;
        }
    }

    private void process401Code(final String url) {
        // 过滤不需要处理401和403的请求
        if (isFilter401Or403Code(url)) {
            return;
        }
        // 拦截401和403错误
        is401_403ErrorProcessing.set(true);
        processTokenExpired();
    }

    private void process403Code(final String url) {
        // 过滤不需要处理401和403的请求
        if (isFilter401Or403Code(url)) {
            return;
        }
        // 拦截401和403错误
        is401_403ErrorProcessing.set(true);
        processTokenExpired();
    }

    private void processTokenExpired() {
        // 删除cookie
        ((CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util")).clearCookie();
        if (UserService.getInstance().isLogining()) {
            // 执行本地登出操作
            try {
                UserService.getInstance().logout();
            } catch (Throwable throwable) {
                LogHelper.printStackTrace(throwable);
            }
            try {
                DatabaseManager.getInstance().switchTouristDatabase();
            } catch (Throwable throwable) {
                LogHelper.printStackTrace(throwable);
            }
            // 发出登出消息
            EventCenter.fireEvent(new LogoutEvent(true));
            EventCenter.fireEvent(new AuthService.CookieExpiredEvent());
        } else {
            // With no logged-in user only the token-expired event is fired.
            EventCenter.fireEvent(new TokenExpiredEvent());
        }
    }


    /**
     * Matching is by substring anywhere in the URL; an empty URL is never whitelisted.
     */
    private boolean isWhiteList(final String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        if (url.contains("getServiceIPList.json")) {
            return true;
        }
        if (url.contains(API.HOST_CDN)) {
            return true;
        }
        if (url.contains(API.HOST_MOM) || url.contains(API.HOST_MOM_DAILY)) {
            return true;
        }
        return false;
    }

    /**
     * URLs matched here never start the blocked state; unlike the whitelist, the service IP list
     * call is not excluded, while login is.
     */
    private boolean isFilter401Or403Code(final String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        if (url.contains("login.json")) {
            return true;
        }
        if (url.contains(API.HOST_CDN)) {
            return true;
        }
        if (url.contains(API.HOST_MOM) || url.contains(API.HOST_MOM_DAILY)) {
            return true;
        }
        return false;
    }

    /**
     * An empty URL counts as neither recovery call, so it cannot claim the single recovery slot.
     */
    private boolean isRefreshTokenApi(final String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        if (url.contains("refreshToken.json")) {
            return true;
        }
        return false;
    }

    private boolean isAwardUserDeviceIdApi(final String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        if (url.contains("awardUserDeviceId.json")) {
            return true;
        }
        return false;
    }
}

/*
 * Keeps the authentication cookies as a key/value map mirrored by one serialised string. That
 * string is persisted in preferences under PREFERENCE_AUTH_COOKIE through the pres_manager
 * service. The constructor loads the saved string back into the map. Each save merges new pairs,
 * re-serialises the whole map and writes it when it is non-empty. clearCookie empties both the map
 * and the string and stores an empty string. The save, read and clear methods are synchronized on
 * the instance.
 */
package com.caldevio.kada.api;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class CookieUtil {
	public final static String PREFERENCE_AUTH_COOKIE = "com.caldevio.auth.cookie";
	/**
	 * Serialised form of mCookieMap. It holds the stored text after initialize and becomes null
	 * after clearCookie until the next save.
	 */
	private String mCookies;
	private Map<String, String> mCookieMap;
	
	public CookieUtil() {
		mCookieMap = new HashMap<>();
		initialize();
	}
		
	/**
	 * Merges the persisted pairs into the map without clearing it first, and replaces mCookies
	 * with the stored text.
	 */
	public void initialize() {
	    mCookies = ((PrefsManager) ServiceProxyFactory.getProxy().getService(
                "pres_manager")).getString(PREFERENCE_AUTH_COOKIE);
		if(!StringUtil.isEmpty(mCookies)) {
		    mCookieMap.putAll(com.caldevio.kada.android.library.utils.StringUtil.transStringToMap(mCookies));
		}
	}
	
	/**
	 * Incoming pairs overwrite existing ones with the same key. When the serialised result is
	 * empty, nothing is written and the previously stored string stays.
	 */
	public synchronized void saveCookie(Map<String, String> cookieMap) {
	    mCookieMap.putAll(cookieMap);
	    mCookies = com.caldevio.kada.android.library.utils.StringUtil.transMapToString(mCookieMap);
        if(!StringUtil.isEmpty(mCookies)) {
            ((PrefsManager) ServiceProxyFactory.getProxy().getService(
                    "pres_manager")).putString(PREFERENCE_AUTH_COOKIE,
                    mCookies);
        }
	}
	
	/**
	 * Single-pair form of the merge above, with the same overwrite and empty-result rules.
	 */
	public synchronized void saveCookie(String key, String value) {
	    mCookieMap.put(key, value);
	    mCookies = com.caldevio.kada.android.library.utils.StringUtil.transMapToString(mCookieMap);
	    if(!StringUtil.isEmpty(mCookies)) {
            ((PrefsManager) ServiceProxyFactory.getProxy().getService(
                    "pres_manager")).putString(PREFERENCE_AUTH_COOKIE,
                    mCookies);
        }
	}
	
	public synchronized String getCookies() {
		return mCookies;
	}
	
	/**
	 * Writes an empty string rather than removing the key, and initialize skips an empty stored
	 * value.
	 */
	public synchronized void clearCookie() {
		mCookieMap.clear();
		mCookies = null;
		((PrefsManager) ServiceProxyFactory.getProxy().getService(
                "pres_manager")).putString(PREFERENCE_AUTH_COOKIE,
                "");
	}
	
	
	
	/**
	 * Splits on semicolons and returns the first segment containing _HHDD_ unchanged, including
	 * any leading space; the string "a=1; _HHDD_x=2" yields " _HHDD_x=2". It returns the empty
	 * string when no segment matches or no cookies are held.
	 */
	public synchronized String getUserCookie() {
		if(mCookies != null && mCookies.length() > 0) {
			if(mCookies.contains("_HHDD_")) {
				String[] cookieSet = mCookies.split(";");
				if(cookieSet.length > 0) {
					for(int index = 0; index <cookieSet.length; index ++) {
						if(cookieSet[index].contains("_HHDD_")) {
							return cookieSet[index];
						}
					}
				}
			}
		}
		return "";
	}
}

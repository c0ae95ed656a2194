/*
 * Builds and sends the authentication requests: a security-key fetch, a device-id award, a token
 * refresh and the system config download. Each method subclasses API.UrlAPI anonymously. Its
 * buildArgs override adds that call's parameters to whatever the base class supplies, starting a
 * new map when that is null. Its parseResponseJsonData override turns the body into the handler's
 * type. The request is sent at once with get or post, and three of the four methods return the
 * request object. buildClientSecretText derives the secret that refreshToken sends, from either
 * the device id or the logged-in user's login name.
 */
package com.caldevio.kada.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.SysConfigVO;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

public class AuthAPI {
	
	/**
	 * Hashes the name with MD5, keeps the last 16 characters of that digest, hashes those again,
	 * and joins the second digest and the original name with a semicolon: for a name n the result
	 * is md5(last16(md5(n))) + ";" + n. A null or empty name, or a digest of 16 characters or
	 * fewer, gives the empty string rather than null.
	 */
	public static String buildClientSecretText(String loginName) {
		String clientSecretText = "";
		if (loginName != null && loginName.length() > 0) {
			String md5Text = Md5Util.getStringMD5(loginName);
			
			if (md5Text != null && md5Text.length() > 16) {
				// The substring starts at length minus 16, so a 32-character hex digest keeps
				// characters 16 through 31.
				String su16 = md5Text.substring(md5Text.length() - 16);
				String mU16Text = Md5Util.getStringMD5(su16);
				clientSecretText = mU16Text + ";" + loginName;
			}
			
		}
		return clientSecretText;
	}

	/**
	 * Posts the args string unchanged as the single "params" argument, with true in the
	 * constructor's signing position. The handler receives the response body as the raw, unparsed
	 * JSON string.
	 */
	public static API.UrlAPI getSecurityKey(String args, API.ResponseHandler<String> handler) {
		// Copied into a final local so the anonymous subclass can read it inside buildArgs.
		final String mParams = args;
		API.UrlAPI<String> api = new API.UrlAPI<String>("key", "getSecurityKey.json", true) {

			@Override
			protected Map<String, String> buildArgs() {
				Map<String, String> params = super.buildArgs();
				if (params == null) {
					params = new HashMap<String, String>();
				}
				params.put("params", mParams);
				return params;
			}

			@Override
			public String parseResponseJsonData(String json) {
				return json;
			}
			
		};
		// Caching is turned off for this call, while the banner and config requests turn it on.
		api.setNeedCache(false);
		api.post(handler);
		
		return api;
	}
	
	/**
	 * Sends a GET carrying the application's DEVICE_ID as deviceId. When that id is null or empty,
	 * the parameter is left out rather than sent blank.
	 */
	public static API.UrlAPI awardUserDeviceId(boolean needSignature, API.ResponseHandler<String> handler) {
		API.UrlAPI<String> api = new API.UrlAPI<String>("security", "awardUserDeviceId.json", needSignature) {

			@Override
			protected Map<String, String> buildArgs() {
				Map<String, String> params = super.buildArgs();
				if (params == null) {
					params = new HashMap<String, String>();
				}
				
				if (!TextUtils.isEmpty(KaDaApplication.DEVICE_ID)) {
					params.put("deviceId", KaDaApplication.DEVICE_ID);
				}
				
				return params;
			}

			@Override
			public String parseResponseJsonData(String json) {
				return json;
			}
			
		};
		api.setNeedCache(false);
		api.get(handler);
		
		return api;
	}
	
	/**
	 * Sends deviceId when it is present, plus a clientSecretText. The secret is built from the
	 * device id when the user service reports no login in progress, and from the user's login name
	 * otherwise. No cache flag is set here, so the base class value applies.
	 */
	public static API.UrlAPI refreshToken(boolean needSignature, API.ResponseHandler<String> handler) {
		API.UrlAPI<String> api = new API.UrlAPI<String>("security", "refreshToken.json", needSignature) {

			@Override
			protected Map<String, String> buildArgs() {
				Map<String, String> params = super.buildArgs();
				if (params == null) {
					params = new HashMap<String, String>();
				}
				
				if (!TextUtils.isEmpty(KaDaApplication.DEVICE_ID)) {
					params.put("deviceId", KaDaApplication.DEVICE_ID);
				}
				
				// With an empty DEVICE_ID and no login, buildClientSecretText returns "", and that
				// empty secret is still put into the params.
				if(!UserService.getInstance().isLogining()) {
					params.put("clientSecretText", buildClientSecretText(KaDaApplication.DEVICE_ID));
				} else {
					params.put("clientSecretText", buildClientSecretText(UserService.getInstance().getUserLoginName()));
				}
				
				return params;
			}

			@Override
			public String parseResponseJsonData(String json) {
				return json;
			}
			
		};
		
		api.get(handler);
		
		return api;
	}
	
	/**
	 * Fetches the Android system config file from API.CDN_ASSETS rather than the default base URL,
	 * with request signing turned off. A timestamp of 0 leaves the timestamp parameter out; any
	 * other value is sent as its decimal string.
	 */
	public static void getSysConfig(final long timestamp, API.ResponseHandler<SysConfigVO> handler) {
		API.UrlAPI<SysConfigVO> api = new API.UrlAPI<SysConfigVO>("file", "conf_sys_Android.json") {

			@Override
			public String getBaseUrl() {
				return API.CDN_ASSETS;
			}
			
			@Override
			protected Map<String, String> buildArgs() {
				Map<String, String> params = super.buildArgs();
				if (params == null) {
					params = new HashMap<String, String>();
				}
				if(timestamp != 0) {
					params.put("timestamp", String.valueOf(timestamp));
				}
				return params;
			}
			
			@Override
			public SysConfigVO parseResponseJsonData(String json) {
				try {
					Gson gson = new Gson();
					SysConfigVO data = gson.fromJson(json, (new TypeToken<SysConfigVO>() {
					}).getType());
					return data;
				} catch (Exception e) {
					return null;
				}
			}
		};
		api.setSignature(false);
		api.get(handler);
	}
	
}

/*
 * Reads device identifiers from the telephony service, Wi-Fi, system properties and secure
 * settings. The raw getters ask the platform on every call. getImei, getImsi and getMacAddress
 * look first in a static field, then in private SharedPreferences, and only then ask the platform,
 * saving what they find so later calls and later app launches reuse it. When no IMEI or IMSI is
 * reported, generateFallbackId builds a 15-character substitute. Both values are zero-padded on
 * the left to 15 characters.
 */
package com.caldevio.kada.main.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Random;

@TargetApi(value = VERSION_CODES.GINGERBREAD)
public class DeviceInfo {

	/**
	 * Static caches shared by all callers in the process; an empty string means not yet resolved,
	 * so the lookup runs again.
	 */
	private static String cachedImei = "";
	private static String cachedImsi = "";
	private static String cachedMac = "";
	
	public static final String KEY_IMEI= "imei";
	public static final String KEY_IMSI= "imsi";
	public static final String KEY_MAC_ADDRESS= "mac_address";
	
	/**
	 * Builds a 15-character id from three parts: the last five digits of the current time, then
	 * six characters of the device model with spaces removed (padded with '0' or cut), then four
	 * hex digits from a Random seeded with that time. Example: time ending in 12345 and model "SM
	 * G9" give "12345SMG900" followed by four hex digits.
	 */
	private static String generateFallbackId() {
		StringBuffer buffer = new StringBuffer();
		long time = System.currentTimeMillis();
		// buffer 前5位为时间的后5位
		String timeString = Long.toString(time);
		buffer.append(timeString.substring(timeString.length() - 5));
		// 接着6位为系统型号
		StringBuffer model = new StringBuffer();
		model.append(Build.MODEL.replaceAll(" ", ""));
		while (model.length() < 6) {
			model.append('0');
		}
		buffer.append(model.substring(0, 6));
		long random;
		Random r = new Random(time);
		// The loop starts at 0, so it draws at least once. It keeps drawing while the value is
		// below 0x1000, which includes every negative value, so the hex string always has at least
		// four digits for substring(0, 4).
		for (random = 0; random < 0x1000; random = r.nextLong())
			;
		buffer.append(Long.toHexString(random).substring(0, 4));
		return buffer.toString();
	}
	
	
	/**
	 * Queries the telephony service on every call, with no caching. Returns null when no id is
	 * reported, and any exception from getDeviceId reaches the caller.
	 */
	@SuppressWarnings("deprecation")
	public static String getRawDeviceId(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		if(device_id != null){
			device_id = device_id.trim();
		}
		return device_id;
	}

	/**
	 * Works like getRawDeviceId, but for the subscriber id.
	 */
	@SuppressWarnings("deprecation")
	public static String getRawSubscriberId(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = tm.getSubscriberId();
		if(subscriberId != null){
			subscriberId = subscriberId.trim();
		}
		return subscriberId;
	}
	
	/**
	 * Calls the hidden SystemProperties.get(key, default) by reflection. It gives "unknown" when
	 * the property is unset, and null if the reflective call fails, since the exception is
	 * swallowed.
	 */
	public static String getSerialNumber() {
		String serial = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			serial = (String) get.invoke(c,"ro.serialno", "unknown");
		} catch (Exception e) {
		}
		return serial;
	}
	
	public static String getAndroidId(Context context){
		return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	}

	public static String getImei(Context context) {
		if (!TextUtils.isEmpty(cachedImei)) {
			return cachedImei;
		}
		SharedPreferences sp = context.getSharedPreferences(KEY_IMEI, Context.MODE_PRIVATE);
		String preferenceImei = sp.getString(KEY_IMEI, null);
		// A saved value wins over the live one, so the id stays fixed once stored even if the
		// device later reports something else.
		if (preferenceImei == null || preferenceImei.length() == 0) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei=null;
			try {
				imei = tm.getDeviceId();
			} catch (Exception e) {
			}
			if (imei == null || imei.length() == 0) {
				imei = generateFallbackId();
			}
			// Removes spaces and left-pads with zeros to 15 characters, so "12345" becomes
			// "000000000012345". Longer values are kept whole, and fallback ids already have
			// exactly 15 characters.
			String cleanimei = imei.replaceAll(" ", "").trim();
            while (cleanimei.length() < 15) {
                cleanimei = "0" + cleanimei;
            }
            preferenceImei = cleanimei;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_IMEI, preferenceImei);
            // apply writes asynchronously and exists only from API 9 (Gingerbread); older systems
            // use the blocking commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
		}
		cachedImei = preferenceImei.trim();
		return cachedImei;
	}

	public static String getImsi(Context context) {
		if (!TextUtils.isEmpty(cachedImsi)) {
			return cachedImsi;
		}
		// Uses the same preferences file as getImei, under its own key.
		SharedPreferences sp = context.getSharedPreferences(KEY_IMEI, Context.MODE_PRIVATE);
		String preferenceImsi = sp.getString(KEY_IMSI, null);
		if (preferenceImsi == null || preferenceImsi.length() == 0) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = null;
			try {
				imsi = telephonyManager.getSubscriberId();
			} catch (Exception e) {
			}
			if (imsi == null || imsi.length() == 0) {
				imsi = generateFallbackId();
			}
			String cleanimsi = imsi.replaceAll(" ", "").trim();
            while (cleanimsi.length() < 15) {
                cleanimsi = "0" + cleanimsi;
            }
            preferenceImsi = cleanimsi;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_IMSI, preferenceImsi);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
		}
		// No trim here, unlike getImei; values written by this method are already trimmed.
		cachedImsi = preferenceImsi;
		return cachedImsi;
	}

	public static String getMacAddress(Context context) {
        if(!TextUtils.isEmpty(cachedMac)) {
            return cachedMac;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifii = wifiManager.getConnectionInfo();
        String macAddr = null;
        if(wifii != null) {
            macAddr = wifii.getMacAddress();
        }

        // Only a non-empty live MAC is saved. Otherwise the last saved value is returned, or "" if
        // none was ever saved, and "" leaves the cache empty so the next call asks Wi-Fi again.
        if (macAddr == null || "".equals(macAddr)) {
            SharedPreferences sharedpreferences = context.getSharedPreferences(KEY_MAC_ADDRESS, Context.MODE_PRIVATE);
            macAddr = sharedpreferences.getString(KEY_MAC_ADDRESS, "");
        } else {
            SharedPreferences sp = context.getSharedPreferences(KEY_MAC_ADDRESS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_MAC_ADDRESS, macAddr);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
        cachedMac = macAddr;
        return cachedMac;
	}

}

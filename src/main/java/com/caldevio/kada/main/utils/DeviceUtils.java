/*
 * Provides a per-process device identifier and a JSON device description. The constructor fills a
 * static cache once, using double-checked locking. It reads an id stored in the preferences proxy,
 * and if none is stored it derives one and stores it. getDeviceId2 returns that cache, so it is
 * null until an instance has been built. getDeviceInfo builds its JSON separately and does not use
 * the cache.
 */
package com.caldevio.kada.main.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.logging.LogHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceUtils {

	public final static String DEVICE_ID_KEY = "Kada_DeviceID";
	protected static String cachedDeviceId = null;


    public DeviceUtils(Context context){
        if (cachedDeviceId == null) {
            synchronized (DeviceUtils.class) {
                if(cachedDeviceId == null) {
                    IPrefsCache prefsCache = (IPrefsCache)ProxyRegistry.getDefault().getProxy("pres_manager");
                    String deviceId = prefsCache.getString(DEVICE_ID_KEY, null);
                    // An empty stored string is treated like a missing one, so a new id is
                    // derived.
                    if (deviceId == null || deviceId.length() <= 0) {
                        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {

                            if (!"9774d56d682e549c".equals(android_id)) {
                                // nameUUIDFromBytes is deterministic, so the same ANDROID_ID
                                // always yields the same id string.
                                UUID deviceUuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
                                deviceId = deviceUuid.toString();
                            } else {
                                // Taken only when ANDROID_ID equals the fixed value checked above;
                                // the telephony device id is then hashed the same way, or a random
                                // UUID is used when it is null.
                                final String device_id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                if (device_id != null) {
                                    UUID deviceUuid2 = UUID.nameUUIDFromBytes(device_id.getBytes("utf8"));
                                    deviceId = deviceUuid2.toString();
                                } else {
                                    deviceId = UUID.randomUUID().toString();
                                }
                            }

                        } catch (Exception e) {
                            // Any failure while deriving the id leaves the constructor as an
                            // unchecked exception, with nothing cached or stored.
                            throw new RuntimeException(e);
                        }
                        ((IPrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(DEVICE_ID_KEY, deviceId);
                    }
                    // Assigned only once an id has been loaded or derived, so every later instance
                    // skips the whole lookup.
                    cachedDeviceId = deviceId;
                }

            }
        }
    }


    public String getDeviceId2() {
        return cachedDeviceId;
    }

/**
 * On API 23 and later, checkSelfPermission is called through reflection, and any reflective
 * failure counts as not granted. Earlier versions ask the PackageManager about this package
 * instead.
 */
@SuppressLint("NewApi")
public static boolean hasPermission(Context context, String permission) {
boolean hasPermission = false;
if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
try {
    Method checkSelfPermissionMethod = Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class);
    int result = (Integer) checkSelfPermissionMethod.invoke(context, permission);
    if (result == PackageManager.PERMISSION_GRANTED) {
        hasPermission = true;
    } else {
        hasPermission = false;
    }
} catch (Exception e) {
    hasPermission = false;
}
} else {
if(PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permission, context.getPackageName())) {
    hasPermission = true;
} else {
    hasPermission = false;
}
}
return hasPermission;
}

	/**
	 * Returns JSON with mac and device_id, or null when anything throws. device_id falls back from
	 * the telephony id, which is read only when READ_PHONE_STATE is granted, to the MAC and then
	 * to ANDROID_ID. Each fallback happens when the previous value is null or empty.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = null;
			if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				device_id = tm.getDeviceId();
			}
			String mac = null;
			FileReader fstream = null;
			try {
				fstream = new FileReader("/sys/class/net/wlan0/address");
			} catch (FileNotFoundException e) {
				// If wlan0 has no address file, eth0 is tried. A FileNotFoundException here goes
				// to the outer catch, and the method returns null.
				fstream = new FileReader("/sys/class/net/eth0/address");
			}
			BufferedReader in = null;
			if (fstream != null) {
				try {
					in = new BufferedReader(fstream, 1024);
					// Only the first line of the file is taken as the MAC.
					mac = in.readLine();
				} catch (IOException e) {
					// mac stays null when the address cannot be read
				} finally {
					if (fstream != null) {
						try {
							fstream.close();
						} catch (IOException e) {
							LogHelper.logException(e);
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							LogHelper.logException(e);
						}
					}
				}
			}
			// org.json removes the key when the value is null, so mac is absent from the output
			// when it could not be read.
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			LogHelper.logException(e);
			return null;
		}
	}
	
}

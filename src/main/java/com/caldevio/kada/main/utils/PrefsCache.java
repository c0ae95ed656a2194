/*
 * Keeps an in-memory copy of one private SharedPreferences file so reads never touch disk. The
 * constructor copies every stored entry into a HashMap. Each put updates the map and queues an
 * asynchronous write with apply, and each get reads only the map. Puts and two-argument gets are
 * synchronized on the instance, and entries written to the same file by other code after
 * construction are not seen here.
 */
package com.caldevio.kada.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class PrefsCache implements IPrefsCache {

	SharedPreferences prefs;
	
	HashMap<String, Object> cache;
	
	public PrefsCache(Context context) {
		
		prefs = context.getSharedPreferences("com.caldevio.kada", Context.MODE_PRIVATE);

		cache = (HashMap<String, Object>)prefs.getAll();
		if (cache == null) {
			cache = new HashMap<String, Object>();
		}
	}
	
	public synchronized void putBoolean(String key, boolean value) {
		
		// Null or empty keys are ignored without error.
		if (TextUtils.isEmpty(key) || cache == null || prefs == null) {
			return;
		}
		cache.put(key, value);
		prefs.edit().putBoolean(key, value).apply();
	}
	
	public synchronized void putString(String key, String value) {
		
		if (TextUtils.isEmpty(key) || cache == null || prefs == null) {
			return;
		}
		// A null value is kept as null in the map, so getString then returns the default.
		cache.put(key, value);
		prefs.edit().putString(key, value).apply();
	}
	
	public synchronized void putInt(String key, int value) {
		
		if (TextUtils.isEmpty(key) || cache == null || prefs == null) {
			return;
		}
		cache.put(key, value);
		prefs.edit().putInt(key, value).apply();
	}
	
	public synchronized void putLong(String key, long value) {
		
		if (TextUtils.isEmpty(key) || cache == null || prefs == null) {
			return;
		}
		cache.put(key, value);
		prefs.edit().putLong(key, value).apply();
	}
	
	public long getLong(String key) {
		return getLong(key, 0);
	}
	
	/**
	 * Returns the default when the key is empty, missing, or holds another type. For example,
	 * after putInt("n", 5), getLong("n") gives 0, because an Integer is not a Long.
	 */
	public synchronized long getLong(String key, long defaultValue) {
		if (TextUtils.isEmpty(key) || cache == null) {
			return defaultValue;
		}
		Object o = cache.get(key);
		if (o != null && o instanceof Long) {
			defaultValue = (Long)o;
		}
		return defaultValue;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}
	
	public synchronized int getInt(String key, int defaultValue) {
		if (TextUtils.isEmpty(key) || cache == null) {
			return defaultValue;
		}
		Object o = cache.get(key);
		if (o != null && o instanceof Integer) {
			defaultValue = (Integer)o;
		}
		return defaultValue;
	}
	
	public String getString(String key) {
		return getString(key, "");
	}

	public synchronized String getString(String key, String defaultValue) {
		if (TextUtils.isEmpty(key) || cache == null) {
			return defaultValue;
		}
		Object o = cache.get(key);
		if (o != null && o instanceof String) {
			defaultValue = (String)o;
		}
		return defaultValue;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public synchronized boolean getBoolean(String key, boolean defaultValue) {
		if (TextUtils.isEmpty(key) || cache == null) {
			return defaultValue;
		}
		Object o = cache.get(key);
		if (o != null && o instanceof Boolean) {
			defaultValue = (Boolean)o;
		}
		return defaultValue;
	}
}

package com.caldevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldevio.KaDaApplication;

/**
 *  SharedPreferences 封装操作类
 *
 */
public class PrefsManager {

    /**
     * Lazily created singleton. Every read and write locks on the instance.
     */
    private static PrefsManager sInstance;
    private SharedPreferences preferences;

    /**
     * 获取单例
     * @return PrefsManager
     */
    public synchronized static PrefsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PrefsManager();
        }
        return sInstance;
    }


    /**
     * 存储 一个boolean值
     * @param key String
     * @param value boolean
     */
    public void putBoolean(String key, boolean value) {
        synchronized (this) {
            checkPreferences();
            // Stays null only if getSharedPreferences returned null. In that case writes are
            // dropped and reads return the default.
            if (null != preferences) {
                // apply writes to disk asynchronously, but the new value can be read back
                // immediately.
                preferences.edit().putBoolean(key, value).apply();
            }
        }
    }
    /**
     * 存储 String
     * @param key String
     * @param value String
     */
    public void putString(String key, String value) {
        synchronized (this) {
            checkPreferences();
            if (null != preferences){
                    preferences.edit().putString(key, value).apply();
            }
        }
    }
    /**
     * 存储 一个int值
     * @param key String
     * @param value int
     */
    public void putInt(String key, int value) {

        synchronized (this) {
            checkPreferences();
            if (null != preferences) {
                preferences.edit().putInt(key, value).apply();
            }
        }
    }
    /**
     * @param key
     * @return long
     */
    public long getLong(String key) {
        synchronized (this) {
            checkPreferences();
            long value = 0;
            if (null != preferences) {
                // A missing key returns 0. Nothing in this class writes longs.
                value = preferences.getLong(key, 0);
            }
            return value;
        }
    }
    /**
     * @param key String
     * @return int
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * 提供一个初始值
     * @param key
     * @param defValue 如果没有key 的返回这里的值
     * @return int
     */
    public int getInt(String key,int defValue) {
        synchronized (this) {
            checkPreferences();
            int value = defValue;
            if (null != preferences) {
                value = preferences.getInt(key, value);
            }
            return value;
        }
    }

    /**
     * 默认空字符串
     * @param key String
     * @return String
     */
    public String getString(String key) {
        synchronized (this) {
            // Nested locking on the same object is fine because Java monitors are reentrant.
            return getString(key, "");
        }
    }
    /**
     * 提供一个初始值
     *
     * @param key
     * @param defValue
     * @return String
     */
    public String getString(String key, String defValue) {
        synchronized (this) {
            checkPreferences();
            String value = defValue;
            if (null != preferences) {
                value = preferences.getString(key, value);
            }
            return value;
        }
    }




    /**
     * 获得某个boolean值
     * @param key String
     * @return boolean
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
    /**
     * 获得一个boolean值
     * @param key String
     * @param defValue
     * @return boolean
     */
    public boolean getBoolean(String key, boolean defValue) {
        synchronized (this) {
            checkPreferences();
            boolean value = defValue;
            if (null != preferences) {
                value = preferences.getBoolean(key, value);
            }
            return value;
        }
    }

    /**
     * 取出数据对象
     */
    private void checkPreferences() {
        synchronized (this) {
            if (null == preferences) {
                // All keys share this single file.
                preferences = KaDaApplication.getInstance().getSharedPreferences("com.caldevio.kada", Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * 清除
     */
    public void recycle() {
        // The next getInstance builds a new manager. Any old reference still works, because
        // checkPreferences reloads the preferences on its next use.
        synchronized (this) {
            sInstance = null;
            preferences = null;
        }
    }
}

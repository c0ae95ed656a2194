package com.caldevio.kada.main.utils;

/**
 * The "pres_manager" preferences as the device id code reads and writes them.
 */
public interface IPrefsCache {

    String getString(String key, String defaultValue);

    void putString(String key, String value);
}

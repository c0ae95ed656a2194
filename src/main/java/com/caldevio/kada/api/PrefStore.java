/*
 * Keeps a string map mirrored into a single preference entry under DEFAULT_KEY, reached through
 * the pres_manager proxy in ProxyRegistry. The constructor loads and parses the stored string. put
 * and putAll merge into the map, re-serialize it with StringUtil and write it back. clear empties
 * both the map and the entry, and findMatch scans the cached serialized form.
 */
package com.caldevio.kada.api;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.kada.android.library.utils.StringUtil;
import com.caldevio.kada.main.utils.PrefsCache;

import java.util.HashMap;
import java.util.Map;

public class PrefStore {
    public static final String DEFAULT_KEY = "";
    /**
     * Serialized form of values as last loaded or written; null after clear, which makes findMatch
     * return an empty string.
     */
    private String cachedValue;
    private Map<String, String> values = new HashMap<>();

    public PrefStore(){
        load();
    }

    public void load() {
        cachedValue = ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getString(DEFAULT_KEY);
        if (cachedValue == null || cachedValue.length() == 0) {
            values = new HashMap<String, String>();
        } else {
            values = StringUtil.transStringToMap(cachedValue);
        }
    }

    public synchronized void putAll(Map<String, String> maps){
        values.putAll(maps);
        cachedValue = StringUtil.transMapToString(values);
        // An empty serialization is not written, so in that case the stored entry keeps its
        // previous contents.
        if (cachedValue.length() > 0) {
            ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(DEFAULT_KEY, cachedValue);
        }
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
        cachedValue = StringUtil.transMapToString(values);
        if (cachedValue.length() > 0) {
            ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(DEFAULT_KEY, cachedValue);
        }
    }

    public synchronized String serialize() {
        return StringUtil.transMapToString(values);
    }

    public synchronized void clear() {
        values.clear();
        cachedValue = null;
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(DEFAULT_KEY, "");
    }

    /**
     * Splits the cached string on semicolons and returns the first piece containing DEFAULT_KEY,
     * or an empty string when nothing is cached or no piece matches.
     */
    public synchronized String findMatch() {
        if (cachedValue != null && cachedValue.length() > 0 &&
                cachedValue.contains(DEFAULT_KEY)) {
            String[] buffer = cachedValue.split(";");
            if (buffer.length > 0) {
                for (int i = 0; i < buffer.length; i++) {
                    if (buffer[i].contains(DEFAULT_KEY)) {
                        return buffer[i];
                    }
                }
            }
        }
        return "";
    }
}

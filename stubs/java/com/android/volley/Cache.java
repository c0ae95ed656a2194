// Stand-in for the Volley fork's com.android.volley.Cache (not served): a store of response bodies
// by cache key.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public interface Cache {
    Entry get(String key);

    void put(String key, Entry entry);

    void initialize();

    void clear();

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        /** Time (ms since epoch) after which the entry is not used any more. */
        public long ttl;
        public Map<String, String> responseHeaders = Collections.emptyMap();

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }
}

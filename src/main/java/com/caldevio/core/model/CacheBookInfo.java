package com.caldevio.core.model;

import java.util.List;
import java.util.Map;

/**
 * The bundled book lists (raw/booklist), by category id.
 */
public class CacheBookInfo {
    private Map<Integer, List<BookInfo>> cacheBookInfo;

    public Map<Integer, List<BookInfo>> getCacheBookInfo() {
        return cacheBookInfo;
    }
}

/*
 * Adds a file cache, keyed by a path, to ErrorCallback. parseBody writes each non-empty, non-error
 * body to the cache file, replacing the old one. loadCache reads an existing file on a daemon
 * thread, parses it, and passes any non-null result to onCacheLoaded.
 */
package com.caldevio.kada.api.response;

import android.os.Looper;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.logging.LogHelper;

public abstract class RequestTask<JSON_TYPE> extends ErrorCallback<JSON_TYPE> {

    /**
     * File path used by FileUtils; null or empty turns caching off.
     */
    String cacheKey;

    public RequestTask(){

    }

    public RequestTask(Looper looper){
        super(looper);
    }

    public RequestTask setCacheKey(String key) {
        cacheKey = key;
        return this;
    }

    protected String getCacheKey(){
        return cacheKey;
    }

    /**
     * Must follow setCacheKey; does nothing when the key is empty or no file exists yet.
     */
    public void loadCache() {
        String key = getCacheKey();
        if(!StringUtils.isEmpty(key) && FileUtils.exists(key)) {
            ((ThreadService) ProxyRegistry.getDefault().getProxy("thread_service")).executeDaemon(cacheLoader, "APILoadCacheJob");
        }
    }

    private Runnable cacheLoader = new Runnable(){
        @Override
        public void run() {
            // Reads the field at run time, so the key set before loadCache is the one used.
            String rawBody = FileUtils.readFile(cacheKey);
            if (!StringUtils.isEmpty(rawBody)) {
                try {
                    // Parsing here goes through the same parseBody, which writes the same body
                    // back to the cache file.
                    JSON_TYPE jsonResponse = parseBody(rawBody, false);
                    if (jsonResponse != null) {
                        onCacheLoaded(jsonResponse);
                    }
                } catch (Throwable e) {
                    LogHelper.logException(e);
                }
            }
        }
    };

    /**
     * Deletes the old file before writing the new body; returns null, leaving subclasses to build
     * the parsed object.
     */
    @Override
    protected JSON_TYPE parseBody(String body, boolean error) throws Throwable {
        String key = getCacheKey();
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(body) && !error) {
            FileUtils.delete(key);
            FileUtils.write(body, key);
        }
        return null;
    }

    protected abstract void onCacheLoaded(JSON_TYPE jsonResponse);
}

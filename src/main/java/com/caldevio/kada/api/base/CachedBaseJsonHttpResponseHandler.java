/*
 * Response handler that mirrors JSON replies to a file and replays them. parseResponse writes each
 * network reply to cacheFilePath, and loadFromCache reads that file on a daemon thread and passes
 * the parsed result to onFirstLoadFromCache. setCacheFilePath must be called before loadFromCache;
 * a null or empty path turns off both reading and writing.
 */
package com.caldevio.kada.api.base;

import android.os.Looper;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

/**
 * json数据
 *
 * @param <JSON_TYPE>
 */
public abstract class CachedBaseJsonHttpResponseHandler<JSON_TYPE> extends BaseHttpResponseHandler<JSON_TYPE> {
    /**
     * Package-private and unsynchronized. It is written by setCacheFilePath and read by both the
     * caller and the background task.
     */
    String cacheFilePath;

    public CachedBaseJsonHttpResponseHandler(){

    }
    public CachedBaseJsonHttpResponseHandler(Looper looper){
        super(looper);
    }
    public CachedBaseJsonHttpResponseHandler setCacheFilePath(String cacheFilePath) {
        this.cacheFilePath = cacheFilePath;
        return this;
    }
    protected String getCacheFilePath(){
        return cacheFilePath;
    }
    public void loadFromCache(){
        String cacheFilePath = getCacheFilePath();
        // The task is queued only when a path is set and the file exists; otherwise nothing is
        // delivered from cache.
        if(!StringUtil.isEmpty(cacheFilePath) && FileUtils.fileExist(cacheFilePath)){
            IThread threadService = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
            threadService.postDaemonTask(loadCacheRunnable, "APILoadCacheJob");
        }
    }

    private Runnable loadCacheRunnable = new Runnable() {
        @Override
        public void run() {
            String rawJsonData = FileUtils.readStringFromFile(cacheFilePath);
            if(StringUtil.isEmpty(rawJsonData))
                return;
            try {
                // isCache=true stops parseResponse from writing the data it just read back to the
                // same file.
                JSON_TYPE d = parseResponse(rawJsonData, true);
                // Parse errors are logged and nothing is delivered, so a broken cache file never
                // fails the request.
                if(d != null)
                    onFirstLoadFromCache(d);
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
        }
    };

    @Override
    protected JSON_TYPE parseResponse(String rawJsonData, boolean isCache) throws Throwable {
        String cacheFilePath = getCacheFilePath();
        // Only network replies with content are saved, so an empty body never replaces good cached
        // data.
        if(!StringUtil.isEmpty(cacheFilePath) && !StringUtil.isEmpty(rawJsonData) && !isCache){
            FileUtils.saveStringToFile(rawJsonData, cacheFilePath);
        }
        // The base class does not parse; subclasses must call this and then return their own
        // parsed value.
        return null;
    }

    protected abstract void onFirstLoadFromCache(JSON_TYPE jsonType);
}

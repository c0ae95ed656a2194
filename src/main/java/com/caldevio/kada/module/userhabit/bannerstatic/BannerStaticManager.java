/*
 * Counts how often each banner id is shown and reports the counts as one JSON object. Reading
 * through getBannerShowTimes clears the tally, so each showing is reported once; it returns null
 * when nothing has been counted. increment and getBannerShowTimes both hold the instance lock,
 * while getBannerShowTimesMap hands out the live map itself.
 */
package com.caldevio.kada.module.userhabit.bannerstatic;

import com.google.gson.Gson;
import com.caldevio.kada.main.utils.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BannerStaticManager {
    private Gson mGson;
    private Map<String, Integer> mBannerShowTimesMap;

    public synchronized void increment(String bannerId) {
        // Ids that StringUtil.isEmpty rejects are ignored. Because the check and the put run under
        // the lock, two calls for the same id both count.
        if (StringUtil.isEmpty(bannerId)) {
            return;
        }

        if (mBannerShowTimesMap.containsKey(bannerId)) {
            mBannerShowTimesMap.put(bannerId, mBannerShowTimesMap.get(bannerId) + 1);
        } else {
            mBannerShowTimesMap.put(bannerId, 1);
        }
    }

    public Map<String, Integer> getBannerShowTimesMap() {
        return mBannerShowTimesMap;
    }

    public synchronized String getBannerShowTimes() {
        if (mBannerShowTimesMap.isEmpty()) {
            return null;
        }
        String result = mGson.toJson(mBannerShowTimesMap);
        mBannerShowTimesMap.clear();
        return result;
    }

    public BannerStaticManager() {
        mGson = new Gson();
        mBannerShowTimesMap = new ConcurrentHashMap<>();
    }

}

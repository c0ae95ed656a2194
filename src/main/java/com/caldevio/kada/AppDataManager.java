package com.caldevio.kada;

import com.caldevio.kada.main.utils.LocalSubscribeUtil;

/**
 * What the user has bought, as the older pay screens record it: a paid story collection is marked
 * as the user's own, like a subscribed one, so the shelf lists it and tells its new stories.
 */
public class AppDataManager {

    private static AppDataManager sInstance;

    public static synchronized AppDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppDataManager();
        }
        return sInstance;
    }

    public void markPurchased(long collectId) {
        LocalSubscribeUtil.addStorySubscribeId(collectId);
    }

    public void release() {
        synchronized (AppDataManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}

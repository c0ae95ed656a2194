package com.caldevio.core.service;

import com.caldevio.kada.main.model.MainFragmentAdInfo;

/**
 * Plain stand-in for the ad service of the book home: ads are not served (no ad source exists for
 * the app), so there is never ad info and the home shows none.
 */
public class AdService {

    private static AdService sInstance;

    public static synchronized AdService getInstance() {
        if (sInstance == null) {
            sInstance = new AdService();
        }
        return sInstance;
    }

    /**
     * The home page ad; null, as no ad is served.
     */
    public MainFragmentAdInfo getAdInfo() {
        return null;
    }
}

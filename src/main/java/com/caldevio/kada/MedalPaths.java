package com.caldevio.kada;

import com.caldevio.kada.api.API;

/**
 * Addresses of the medal images.
 */
public class MedalPaths {

    public static String getImageUrl(String imageName) {
        return API.CDN_ASSETS + "medal/" + imageName;
    }
}

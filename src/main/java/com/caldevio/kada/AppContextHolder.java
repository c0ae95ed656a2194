/*
 * Holds the app's Application in a static instance created by init, which also initialises
 * DensityUtils and NetworkStatusManager with it. The Application is handed out as a Context, along
 * with the device's Settings.Secure ANDROID_ID.
 */
package com.caldevio.kada;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.android.library.utils.NetworkStatusManager;

public class AppContextHolder {

    private static AppContextHolder instance;
    private  Application application;

     public static void init(Application application){
         instance = new AppContextHolder(application);
     }

    private AppContextHolder(Application app) {
          this.application = app;
        DensityUtils.init(application);
        NetworkStatusManager.init(application);
    }

    /**
     * Returns null until init has run; a later init replaces the holder and runs both utility
     * inits again.
     */
    public static AppContextHolder getInstance(){
        return instance;
    }

    public Context getContext(){
        return application;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(
                application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}

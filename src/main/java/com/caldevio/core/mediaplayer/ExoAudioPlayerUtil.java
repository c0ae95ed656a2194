/*
 * Builds an HTTP user-agent string and hands out process-wide ExoPlayer factories. Both factories
 * are created on first request and then reused, and the media source factory wraps the data source
 * factory, so they share one AutoDataSourceFactory.
 */
package com.caldevio.core.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.caldevio.core.mediaplayer.source.AutoDataSourceFactory;
import com.caldevio.kada.KaDaApplication;

public class ExoAudioPlayerUtil {

    /**
     * Joins the name, the package version ("?" if the lookup fails), the Android release and a
     * fixed ExoPlayer tag. For example, "Reader" at version "1.0" on release "10" gives
     * "Reader/1.0 (Linux;Android 10) ExoPlayerLib/2.9.3".
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") " + "ExoPlayerLib/2.9.3";
    }

    /**
     * This static field holds a factory that keeps a Context, but that Context is the application
     * context taken in AutoDataSourceFactory's constructor.
     */
    @SuppressLint("StaticFieldLeak")
    private static AutoDataSourceFactory gAutoDataSourceFactory;
    private static AdsMediaSource.MediaSourceFactory gAutoMediaSourceFactory;

    /**
     * Synchronized so that two first calls cannot build two instances; autoMediaSourceFactory
     * depends on this getter.
     */
    public synchronized static AutoDataSourceFactory autoDataSourceFactory(){
        if (gAutoDataSourceFactory == null){
            gAutoDataSourceFactory = new AutoDataSourceFactory(KaDaApplication.applicationContext());
        }
        return gAutoDataSourceFactory;
    }

    public synchronized static AdsMediaSource.MediaSourceFactory autoMediaSourceFactory(){
        if (gAutoMediaSourceFactory == null){
            gAutoMediaSourceFactory = new ExtractorMediaSource.Factory(autoDataSourceFactory());
        }
        return gAutoMediaSourceFactory;
    }

}

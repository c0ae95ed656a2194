/*
 * Hosts VideoPlayFragment. Both static start methods build an Intent that names the fragment class
 * under Class_Name and its parameters under Param_Data, then start it from the top BaseActivity.
 * start passes a VideoInfo together with related videos, while startWithId passes only a video id.
 * On creation the screen is locked to portrait when system auto-rotate is off and follows the
 * sensor otherwise, and configuration changes keep isLandscape up to date.
 */
package com.caldevio.kada.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;

public class VideoPlayActivity extends FragmentHolderActivity {

    public static void start(VideoInfo videoInfo, ArrayList<VideoListItem> recommendVideos) {
        Context context = ActivityNavigator.getTopBaseActivity();
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("Class_Name", VideoPlayFragment.class.getName());
        // With a null videoInfo no Param_Data extra is added, so recommendVideos is dropped as
        // well.
        if (videoInfo != null) {
            intent.putExtra("Param_Data", new VideoPlayFragment.VideoPlayParamData(videoInfo, recommendVideos));
        }
        context.startActivity(intent);
    }

    public static void startWithId(int videoId) {
        Context context = ActivityNavigator.getTopBaseActivity();
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("Class_Name", VideoPlayFragment.class.getName());
        intent.putExtra("Param_Data", new VideoPlayFragment.VideoPlayParamDataWithId(videoId));
        context.startActivity(intent);
    }

    /**
     * Starts false whatever the actual orientation is, and only onConfigurationChanged updates it.
     * Orientations other than landscape and portrait leave it unchanged.
     */
    boolean isLandscape = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value of 0 means auto-rotate is off; a missing setting also yields 0, which gives
        // portrait.
        if (getAutoRotateSetting(this) == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
    }

    private int getAutoRotateSetting(Context context) {
        int autoRotateOn = 0;
        try {
            // ACCELEROMETER_ROTATION is 1 when auto-rotate is on. If the setting is missing, the
            // exception is logged and the default 0 is returned.
            autoRotateOn = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            LogHelper.logException(e);
        }
        return autoRotateOn;
    }

}

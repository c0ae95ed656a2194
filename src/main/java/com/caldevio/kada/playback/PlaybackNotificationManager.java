/*
 * Receives broadcasts as an Android BroadcastReceiver and defines action strings for next,
 * previous, pause, play and stop-casting commands, plus a request code and a notification id. Its
 * onReceive body is empty, so every delivered intent is ignored.
 */
package com.caldevio.kada.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldevio.logger.LogHelper;

public class PlaybackNotificationManager extends BroadcastReceiver {
    private static final String TAG = LogHelper.makeLogTag(PlaybackNotificationManager.class);

    private static final int REQUEST_CODE = 100;
    private static final int NOTIFICATION_ID = 412;
    public static final String ACTION_NEXT = "com.caldevio.kada.next";
    public static final String ACTION_PREV = "com.caldevio.kada.prev";
    public static final String ACTION_PAUSE = "com.caldevio.kada.pause";
    public static final String ACTION_PLAY = "com.caldevio.kada.play";
    public static final String ACTION_STOP_CASTING = "com.caldevio.kada.stop_cast";

    @Override
    public void onReceive(Context context, Intent intent) {
    }


}

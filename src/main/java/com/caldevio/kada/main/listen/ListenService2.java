package com.caldevio.kada.main.listen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.module.storyplayer.StoryPlayerService;

/**
 * The story player's service under its older name: a start is handed on to
 * {@link StoryPlayerService}, and stopInstance stops that service.
 */
public class ListenService2 extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StoryPlayerService.start(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the story player's service; it ends once no screen is bound to it.
     */
    public static void stopInstance() {
        Context context = KaDaApplication.getInstance();
        if (context != null) {
            StoryPlayerService.hideNotifAndStopForeground();
            context.stopService(new Intent(context, StoryPlayerService.class));
        }
    }
}

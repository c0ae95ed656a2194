/*
 * Owns one IBookPlayer inside an Android Service, so playback is held by the service rather than
 * by a screen. start() starts the service, and bind() connects a client that receives a
 * ServiceBinder whose getMediaPlayer returns that player. The player is created with the service
 * and released in onDestroy.
 */
package com.caldevio.kada.module.bookplayer;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.caldevio.logger.LogHelper;

public class BookPlayerService extends Service {

    private static final String TAG = "BookPlayer-Service";

    private ServiceBinder serviceBinder = new ServiceBinder();
    private IBookPlayer mMediaPlayer;

    public static void start(Context context) {
        context.startService(new Intent(context, BookPlayerService.class));
    }

    public static void bind(ContextWrapper contextWrapper, ServiceConnection serviceConnection) {
        // BIND_AUTO_CREATE creates the service if it is not already running, so binding works even
        // without a prior start().
        contextWrapper.bindService(new Intent(contextWrapper, BookPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public BookPlayerService() {
        mMediaPlayer = new BookPlayerImpl();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.d(TAG,"onBind");
        return serviceBinder;
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG,"onDestroy");
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * This is a plain Binder that returns the player object directly, so it is usable only by
     * clients in the same process.
     */
    public class ServiceBinder extends Binder {
        public IBookPlayer getMediaPlayer() {
            return mMediaPlayer;
        }
    }
}

/*
 * Keeps one process-wide media player in a static field. The service itself cannot be bound, and
 * start and stop only control its lifetime. setPlayer releases the old player before the new one
 * replaces it.
 */
package com.caldevio.kada.video.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    private static IMediaPlayer player;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start and stop the service, not bind to it.
        return null;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void start(Context context) {
        context.startService(createIntent(context));
    }

    public static void stop(Context context) {
        context.stopService(createIntent(context));
    }

    public static void setPlayer(IMediaPlayer iMediaPlayer) {
        // Passing the same instance changes nothing. A different one, including null, stops the
        // old player if it is playing and then releases it.
        if (player != null && player != iMediaPlayer) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        player = iMediaPlayer;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }

}

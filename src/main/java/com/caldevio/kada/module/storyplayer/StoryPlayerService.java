/*
 * Runs story playback in an Android service and keeps a foreground notification for the current
 * story. Callers use start() so that onStartCommand records the running instance in a static
 * field. They then use bind() to reach the player through ServiceBinder. The static show and hide
 * helpers act on that instance. showNotification drops repeats of the same story id and hands the
 * build to a daemon thread, which fills a RemoteViews layout and calls startForeground once the
 * cover image arrives; onDestroy clears the instance and releases the player.
 */
package com.caldevio.kada.module.storyplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.logger.LogHelper;

public class StoryPlayerService extends Service {

    private static final String TAG = "BookPlayer-Service";

    private static final int NOTIFY_ID = 199;

    private static final String CHANNEL_ID = "story_player";

    /**
     * Set only in onStartCommand and cleared in onDestroy, so a service that has only been bound
     * leaves it null and the static notification helpers then do nothing.
     */
    private static StoryPlayerService INSTANCE;

    private IStoryPlayer mStoryPlayer = new StoryPlayerImpl();

    private Notification notify;

    /**
     * Id of the story whose notification was last requested, with 0 meaning none; the image
     * callback compares against it to drop results for a story that is no longer current.
     */
    private long lastNotifId = 0;

    private RemoteViews mRemoteViews;

    public static void start(Context context) {
        Intent intent = new Intent(context, StoryPlayerService.class);
        context.startService(intent);
    }

    public static void bind(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, StoryPlayerService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing until start() has led to onStartCommand, because only that sets INSTANCE.
     */
    public static void showNotifWithForeground(StoryInfo storyInfo) {
        if (INSTANCE != null) {
            INSTANCE.showNotification(storyInfo);
        }
    }

    public static void hideNotifAndStopForeground() {
        if (INSTANCE != null) {
            INSTANCE.hideNotification();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        INSTANCE = StoryPlayerService.this;
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then runs again and restores INSTANCE.
        return START_STICKY;
    }

    private void hideNotification() {
        // Resetting the id to 0 lets a later request for the same story pass the duplicate test in
        // showNotification; a second hide in a row skips stopForeground.
        if (lastNotifId != 0) {
            lastNotifId = 0;
            stopForeground(true);
        }
    }

    private void showNotification(final StoryInfo storyInfo) {
        // A null story is ignored, and requesting the story already recorded (id 42 twice, say)
        // returns at once. The id is recorded before the task runs, so a repeat call arriving
        // while the first is still loading is also skipped.
        if (storyInfo != null && lastNotifId != storyInfo.getId()) {
            lastNotifId = storyInfo.getId();
            // The notification is built off the calling thread, on a daemon task from the app's
            // thread service looked up by name.
            IThread thread = (IThread)(ServiceProxyFactory.getProxy().getService("thread_service"));
            thread.postDaemonTask(new Runnable() {
                @Override
                public void run() {
                    performShowNotification(storyInfo);
                }
            }, "showNotification");
        }
    }

    private void performShowNotification(final StoryInfo storyInfo) {
        try {
            // Tapping the notification opens MainActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  new Intent(this, MainActivity.class), 0);
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification);
            Notification.Builder builder = new Notification.Builder(this);
            // Both branches configure the builder the same way, except that O and later also
            // register the low-importance channel and use a different small icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // from O a notification shows only on a channel of the app
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                builder.setChannelId(CHANNEL_ID);
                builder.setContent(mRemoteViews)
                        .setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis() + 500)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.app_icon_alpha)
                        .setAutoCancel(true);
                notify = builder.build();
                notify.flags = Notification.FLAG_AUTO_CANCEL;
            } else {
                builder.setContent(mRemoteViews)
                        .setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis() + 500)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.app_icon_48)
                        .setAutoCancel(true);
                notify = builder.build();
                notify.flags = Notification.FLAG_AUTO_CANCEL;
            }
        }catch (Throwable e){
            LogHelper.printStackTrace(e);
        }
        // Only the text is set here; startForeground happens in the image callback. When the CDN
        // URL is empty no image is requested, so startForeground is not called for this story.
        if (storyInfo != null && mRemoteViews != null) {
            mRemoteViews.setTextViewText(R.id.tv_notification_des, storyInfo.getName());
            String cdnUrl = CdnUtils.getImgCdnUrl(storyInfo.getCoverUrl(), true);
            if (!TextUtils.isEmpty(cdnUrl)) {
                FrescoUtils.fetchDecodedImage(cdnUrl, this,
                        new FrescoUtils.FetchImageCallback() {
                            @Override
                            public void handleResult(Bitmap bitmap) {
                                try {
                                    // A newer story or a hide, which resets the id to 0, may have
                                    // happened while the image loaded; such a stale result is
                                    // discarded.
                                    if (lastNotifId != storyInfo.getId()) {
                                        return;
                                    }
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        mRemoteViews.setImageViewBitmap(R.id.iv_notification_content, bitmap);
                                        startForeground(NOTIFY_ID, notify);
                                    } else {
                                        mRemoteViews.setImageViewResource(R.id.iv_notification_content, R.drawable.app_icon);
                                        startForeground(NOTIFY_ID, notify);
                                    }
                                }catch (Throwable e){
                                    // ignored: the notification is simply not shown
                                }
                            }
                        });
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.d(TAG, "onBind");
        // Every bind returns the same binder, created together with the service.
        return serviceBinder;
    }

    private ServiceBinder serviceBinder = new ServiceBinder();

    /**
     * Gives bound clients the player and a way to stop the service.
     */
    public class ServiceBinder extends Binder {

        public IStoryPlayer getStoryPlayer() {
            return mStoryPlayer;
        }

        /**
         * stopSelf ends the started state; the system destroys the service once no clients remain
         * bound, which leads to onDestroy.
         */
        public void release() {
            StoryPlayerService.this.stopSelf();
        }

    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        // Cleared before the player is released, so the static helpers stop reaching this
        // instance.
        INSTANCE = null;
        mStoryPlayer.release();
        super.onDestroy();
    }

}

/*
 * Turns incoming push messages into system notifications. onMessage parses the JSON body into a
 * message and passes it to notification. That method records the top running activity, points an
 * intent at RedirectActivity with the optional redirect_uri as its data, and posts a notification
 * from NotificationManage.generalNotification under id 1, so a newer push replaces the shown one.
 * showNotification is a separate path that uses a custom layout and id 103. NotificationManage
 * caches the system manager in a static field and builds notifications both with the old
 * constructor and with the compat builder.
 */
package com.caldevio.core.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import java.util.List;

public class UmengPushService extends UmengBaseIntentService {

    private static final String TAG = UmengPushService.class.getName();

    /**
     * Parses the received push message and shows it as a notification
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // Calls super first so the base service handles the message too; any exception from
        // parsing or notifying is caught and logged.
        super.onMessage(context, intent);

        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            notification(msg, intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Shows the message in the notification bar using a custom layout
     */
    public void showNotification(Context context, UMessage msg, Intent intent) {
        // Starts from an empty compat builder and then sets fields on the built notification
        // directly: icon, default sound and vibration, and a RemoteViews layout showing the app
        // icon, title and text. Tapping launches the given intent as an activity. Because the
        // notify id is fixed at 103, each call replaces the previous notification.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        Notification mNotification = builder.build();
        mNotification.icon = R.drawable.app_icon;

        // Notification default sound and vibration
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;

        // Set the notification content
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_view);

        mRemoteViews.setImageViewResource(R.id.notification_large_icon,
                 R.drawable.app_icon);
        mRemoteViews.setTextViewText(R.id.notification_title, msg.title);
        mRemoteViews.setTextViewText(R.id.notification_text, msg.text);
        mNotification.contentView = mRemoteViews;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Plain assignment replaces any flags already on the notification with auto-cancel alone.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.contentIntent = contentIntent;

        mNotificationManager.notify(103, mNotification);
    }

    private void notification(UMessage msg, Intent intent){
        //获取当前运行的activity名字
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the single most recent task, when there is one, and takes its top activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Stays null when no task is returned, and is then passed along as a null extra.
        String runningActivity = null;
        if (!tasks.isEmpty()) {
            ComponentName cn = tasks.get(0).topActivity;
            runningActivity = cn.getClassName();
        }
        // A redirect_uri in the message extras becomes the intent's data; without one,
        // RedirectActivity receives only the extras.
        String type_id = msg.extra == null ? null : msg.extra.get("redirect_uri");
        Intent mainIntent = new Intent(this, RedirectActivity.class);
        if (type_id != null) {
            mainIntent.setData(Uri.parse(type_id));
        }
        // NEW_TASK is set because the activity is started from a service context rather than an
        // activity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("flag", 2);
        mainIntent.putExtra("runningActivity", runningActivity);
        // Pushes whose intents match on data share one pending intent under request code 1, and
        // FLAG_UPDATE_CURRENT replaces its extras with those of the latest push.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The title serves as both the ticker and the content title. A null large icon makes
        // generalNotification look up the drawable itself.
        NotificationManage.getInstance(getApplicationContext()).notify(1,
                NotificationManage.generalNotification(getApplicationContext(),
                        pendingIntent, 1, R.drawable.app_icon , null, msg.title, msg.title, msg.text, true));
    }

    /**
     * 自定义的通知栏类
     */
    public static class NotificationManage {

        /**
         * Cached by the first getInstance call, so the context passed on later calls is not used.
         */
        private static NotificationManager mNotificationManager;

        public static NotificationManager getInstance(Context context) {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            return mNotificationManager;
        }

        // 清除所有通知栏通知
        public static void clearAllLWNotification(Context context) {
            // Cancels every notification the app has posted; a null context does nothing, and any
            // throwable is swallowed.
            if (context != null)
                try {
                    NotificationManager nm = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                } catch (Throwable e) {

                }
        }

        /**
         * init notification
         */
        @SuppressWarnings("deprecation")
        public static Notification initNotification(Context context,
                                                   PendingIntent pendingIntent, int notificationId, int notifyIconId,
                                                   String tickerText, String title, String text, boolean isRemind) {
            // Builds the notification with the older Notification constructor and
            // setLatestEventInfo, lights the LED green for 5000 ms on and 5000 ms off, and applies
            // the flags noted below.
            Notification notification = new Notification(notifyIconId,
                    tickerText, System.currentTimeMillis());
            notification.setLatestEventInfo(context, title, text, pendingIntent);
            // 点击后自动清除，只提醒一次，并闪烁指示灯
            notification.flags = Notification.FLAG_AUTO_CANCEL |
                    Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 5000; //闪光时间，毫秒
            notification.ledOffMS = 5000;
            return notification;
        }

        public static Notification generalNotification(Context context,
                                                       PendingIntent pendingIntent, int notficationId, int notifyIconId,
                                                       Bitmap largeIcon, String tickerText,
                                                       String title, String text, boolean isRemind) {

            // With no large icon given, it uses the bitmap of notifyIconId and falls back to
            // app_icon when that lookup yields null; both casts expect bitmap drawables.
            if (largeIcon == null) {
                BitmapDrawable iconDrawable = (BitmapDrawable) KaDaApplication
                        .getInstance().getResources().getDrawable(notifyIconId);
                if (iconDrawable != null) {
                    largeIcon = iconDrawable.getBitmap();
                } else {
                    BitmapDrawable appIconDrawable = (BitmapDrawable) KaDaApplication
                            .getInstance().getResources().getDrawable(R.drawable.app_icon);
                    largeIcon = appIconDrawable.getBitmap();
                }
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setLargeIcon(largeIcon).setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(title).setContentText(text);

            builder.setTicker(tickerText);
            builder.setContentIntent(pendingIntent);
            // 通知栏上点击此通知后自动清除此通知.
            builder.setAutoCancel(true).setOnlyAlertOnce(true)
                    .setLights(Color.GREEN, 5000, 5000);
            // Sound is added only when the ringer mode is normal, and vibration whenever isRemind
            // is set. For example, silent mode with isRemind gives DEFAULT_VIBRATE alone. Defaults
            // are applied only when non-zero, so a false isRemind leaves the builder unchanged.
            int defaults = 0;
            if (isRemind) {
                AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    defaults |= Notification.DEFAULT_SOUND;
                }
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (defaults != 0) {
                builder.setDefaults(defaults);
            }
            return builder.build();
        }

    }
}

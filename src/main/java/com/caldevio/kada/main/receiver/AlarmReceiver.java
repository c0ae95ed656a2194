/*
 * Turns an alarm broadcast into a status-bar notification. It reads the index, redirect URL, title
 * and content extras and wraps an intent for RedirectActivity, carrying the URL as its data, in a
 * PendingIntent. It then posts a notification that opens that activity when tapped.
 */
package com.caldevio.kada.main.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.RedirectActivity;

public class AlarmReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Defaults to 0 when the extra is absent; the value becomes the notification id, so alarms
        // with the same index replace each other's notification.
        int index = intent.getIntExtra("index", 0);
        String redirectUrl = intent.getStringExtra("redirect_url");
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("content");
        Intent redirectIntent =new Intent(context, RedirectActivity.class);
        // A receiver's Context is not an Activity, so starting an activity from it needs NEW_TASK.
        redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        redirectIntent.setData(Uri.parse(redirectUrl));
        //将Intent封装进PendingIntent中，点击通知的消息后，系统就会跳转到新的activity中
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                redirectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(R.drawable.app_icon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Posting with an id that is already showing updates that notification instead of adding a
        // second one.
        notificationManager.notify(index,builder.build());
    }
}

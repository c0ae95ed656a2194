/*
 * Schedules local push alarms when the service is created. It reads a list of push entries from a
 * raw JSON resource and gives each entry a wake-up alarm at today's 13:56 plus one minute per list
 * position. Title, content, redirect URL and index go to AlarmReceiver through the broadcast
 * intent. Each entry's first computed time is stored under its title, so later service starts
 * reuse it instead of moving to a new day. Destroying the service starts it again.
 */
package com.caldevio.core.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.R;
import com.caldevio.kada.main.receiver.AlarmReceiver;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.SettingsStore;

import java.util.Calendar;
import java.util.List;

public class AlarmService extends Service {

    public static void start(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gson fills the PushItem fields from the resource, and the anonymous TypeToken keeps the
        // generic List<PushItem> type for parsing. A null or empty result schedules nothing.
        List<PushItem> items= FileUtils.parseList(getResources().openRawResource(R.raw.new_user_push), new TypeToken<List<PushItem>>() {
        });
        if (items != null && items.size() > 0) {
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                    , 13, 56, 0);
            long time = calendar.getTime().getTime();
            for (int i = 0; i < items.size(); i++) {
                // The first trigger time of each push is remembered under its title
                long triggerTime = SettingsStore.getInstance().getLong(items.get(i).getTitle());
                // A stored value of 0 counts as not yet scheduled. Example: the entry at index 2
                // gets 13:56 + 2 * 60 * 1000 ms, which is 13:58, and that instant is saved.
                // Entries that share a title share one saved time.
                if (triggerTime == 0) {
                    triggerTime = time + i * 60 * 1000;
                    SettingsStore.getInstance().putLong(items.get(i).getTitle(), triggerTime);
                }
                // Only times still in the future get an alarm. Once a saved time has passed, the
                // entry is not scheduled again, because its saved value stays nonzero.
                if (triggerTime > System.currentTimeMillis()) {
                    Intent intent = new Intent(this, AlarmReceiver.class);
                    intent.putExtra("index", i);
                    intent.putExtra("title", items.get(i).getTitle());
                    intent.putExtra("content", items.get(i).getContent());
                    intent.putExtra("redirect_url", items.get(i).getRedirectUrl());
                    // The list index is the request code, so each entry gets its own
                    // PendingIntent. Running onCreate again replaces the alarm for the same index
                    // instead of adding a second one.
                    alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, PendingIntent.getBroadcast(this, i, intent, 0));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Start the service again when it gets destroyed
        startService(new Intent(this, AlarmService.class));
        super.onDestroy();
    }

    class PushItem {
        String title;
        String content;
        String redirectUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }
    }
}

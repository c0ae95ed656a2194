/*
 * Keeps a process-wide, synchronized list of live activities that callers add to and remove from,
 * and sends local broadcasts when the list goes from empty to non-empty and back to empty. The
 * other methods read that same list to find the newest unfinished activity, look up the main
 * screen, or finish groups of activities picked by class or class name. Every loop over the list
 * holds the list's own lock, because iterating a synchronized list is not atomic by itself. Most
 * methods swallow any Throwable, so a failure shows up only as nothing happening or a null, false
 * or zero result.
 */
package com.caldevio.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.caldevio.kada.logger.Logger;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.kada.module.talentplan.playback.MasterUnscrambleActivity;
import com.caldevio.kada.module.talentplan.playback.TalentPlanPlaybackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityHelper {

    /**
     * Kept in registration order, oldest first; compound operations synchronize on this list
     * object, which is the same monitor Collections.synchronizedList uses for its own calls.
     */
    private static final List<Activity> activities = (List<Activity>) Collections.synchronizedList(new LinkedList());

    public static void registerActivity(Activity activity) {
        if (activity != null) {
            try {
                // Checked before the add, so the broadcast fires only when this activity arrives
                // in an empty list, such as at app start or after finishAllActivities has cleared
                // it.
                if (activities.isEmpty()) {
                    Intent i = new Intent("action_first_activity_created");
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(i);
                }

                synchronized (activities) {
                    // Duplicates are ignored, so registering the same activity twice leaves one
                    // entry, and a single unregister removes it.
                    if (!activities.contains(activity)) {
                        activities.add(activity);
                    }

                }
            } catch (Throwable e) {
            }
        }
    }

    public static void unregisterActivity(Activity activity) {
        unregisterActivity(activity, true);
    }

    public static void unregisterActivity(Activity activity, boolean notify) {
        if (activity != null) {
            try {
                synchronized (activities) {
                    activities.remove(activity);
                    // With notify false the method returns right after the removal, so no
                    // last-activity broadcast is sent even if the list is now empty.
                    if (!notify) {
                        return;
                    }
                }

                // Checked after the lock is released; with notify true, unregistering an activity
                // that was not listed still sends the broadcast when the list is empty.
                if (activities.isEmpty()) {
                    Intent i = new Intent("action_last_activity_destroyed");
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(i);
                }
            } catch (Throwable e) {
            }
        }
    }

    public static void finishAllActivities() {
        try {
            // The application context of the first activity is kept so that the broadcast can
            // still be sent after the list has been cleared.
            Context context = null;
            synchronized (activities) {
                Iterator iterator = activities.iterator();

                while (iterator.hasNext()) {
                    Activity activity = (Activity) iterator.next();
                    if (context == null) {
                        context = activity.getApplicationContext();
                    }

                    activity.finish();
                }

                // Entries are dropped here rather than by each activity's own unregister call; a
                // later unregisterActivity for one of them removes nothing but, with notify, sees
                // the empty list and sends the last-activity broadcast again.
                activities.clear();
            }

            // context stays null only when the list was already empty, and then no broadcast is
            // sent.
            if (context != null) {
                Intent i = new Intent("action_last_activity_destroyed");
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        } catch (Throwable e) {
        }

    }


    /**
     * Compares simple class names, so any class named MainActivity in any package is kept. Unlike
     * finishAllActivities, it removes no entries and sends no broadcast, so finished activities
     * stay listed until they unregister.
     */
    public static void finishAllActivitiesExtraMainActivity() {
        try {
            synchronized (activities) {
                Iterator iterator = activities.iterator();

                while (iterator.hasNext()) {
                    Activity activity = (Activity) iterator.next();
                    String activityName = activity.getClass().getSimpleName();
                    if (!activityName.equals("MainActivity")) {
                        activity.finish();
                    }
                }

            }
        } catch (Throwable e) {
        }

    }

    /**
     * A copy of the live activities in registration order, the most recent last.
     */
    public static List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<Activity>(activities);
        }
    }

    public static int getCount() {
        try {
            synchronized (activities) {
                return activities.size();
            }
        } catch (Throwable e) {
            // A failure while reading the size is reported as zero activities.
            return 0;
        }
    }

    public static Activity getTopActivity() {
        try {
            synchronized (activities) {
                if (activities.size() > 0) {
                    // Walks from newest to oldest and skips entries that are still registered but
                    // finishing or destroyed; with [Main, Player(finishing)] it returns Main.
                    for (int i = activities.size() - 1; i >= 0; --i) {
                        Activity ac = (Activity) activities.get(i);
                        if (!ac.isFinishing() && !ac.isDestroyed()) {
                            return ac;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * Matches by simple name, as finishAllActivitiesExtraMainActivity does, and returns the oldest
     * registered match without checking whether it is finishing.
     */
    public static Activity getMainActivity() {
        if (activities.isEmpty()) {
            return null;
        } else {
            try {
                synchronized (activities) {
                    Iterator iterator = activities.iterator();

                    while (iterator.hasNext()) {
                        Activity activity = (Activity) iterator.next();
                        String activityName = activity.getClass().getSimpleName();
                        if (activityName.equals("MainActivity")) {
                            return activity;
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            }

            return null;
        }
    }

    /**
     * Uses instanceof, unlike getMainActivity, so subclasses of MainActivity also count here.
     */
    public static boolean isMainActivityLaunch() {
        boolean result = false;

        try {
            synchronized (activities) {
                Iterator iterator = activities.iterator();

                while (iterator.hasNext()) {
                    Activity ac = (Activity) iterator.next();
                    if (ac instanceof MainActivity) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * Finishes the three playback screen types but leaves them in the list; this method has no try
     * block, so an exception from finish reaches the caller.
     */
    public static void finishPlayerActivity() {
        synchronized (activities) {
            Iterator iterator = activities.iterator();

            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }

                Activity activity = (Activity) iterator.next();
                if (activity instanceof TalentPlanPlaybackActivity || activity instanceof StoryPlayerActivity || activity instanceof MasterUnscrambleActivity) {
                    activity.finish();
                }
            }

        }
    }

}

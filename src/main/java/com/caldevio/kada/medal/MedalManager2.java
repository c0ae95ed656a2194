package com.caldevio.kada.medal;

import com.caldevio.android.common.ServiceProxyFactory;

/**
 * The older screens' door to the medal counters: actions are counted by {@link UserTrack}, which
 * sends them to the server, and the server's newly granted medals are fetched by
 * {@link MedalManager}.
 */
public class MedalManager2 {

    private static MedalManager2 sInstance;

    public static synchronized MedalManager2 getInstance() {
        if (sInstance == null) {
            sInstance = new MedalManager2();
        }
        return sInstance;
    }

    private static UserTrack userTrack() {
        return (UserTrack) ServiceProxyFactory.getProxy().getService("user_track");
    }

    /**
     * Counts the action once, e.g. "oac" for an opened app.
     */
    public static void track(String name) {
        UserTrack.track(name);
    }

    /**
     * Adds value to the action's count, e.g. seconds of use for "oal".
     */
    public static void track(String name, long value) {
        UserTrack.track(name, value);
    }

    /**
     * Writes the counts to the user's file and sends them to the server when none are on the way.
     */
    public static void flush() {
        UserTrack.saveToFileInMainThread();
        UserTrack userTrack = userTrack();
        if (userTrack.isNeedCommit()) {
            userTrack.triggerCommit();
        }
    }

    /**
     * Counts an action that may earn a medal at once, and sends it straight away.
     */
    public static void award(String name) {
        track(name);
        flush();
    }

    /**
     * Sends the counts and asks the server for medals granted since the last ask.
     */
    public void refresh() {
        UserTrack userTrack = userTrack();
        if (userTrack.isNeedCommit()) {
            userTrack.triggerCommit();
        }
        MedalManager.getInstance().triggerNewGrantedMedals();
    }

    public void release() {
        synchronized (MedalManager2.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}

/*
 * Holds its own static name-to-Handler.Callback map, separate from CallbackRegistry's, with the
 * same replace-on-put, remove and null-on-missing lookup behaviour; shouldTrack answers false
 * whatever class it is given.
 */
package com.caldevio.kada.android.library.views.pref;

import android.os.Handler;

import java.util.HashMap;

/**
 * Per-class callbacks for list items; tracking is currently disabled for every class.
 */
public class PerfTracker {
    private static final String TAG = "ListViewPerf";

    public static boolean shouldTrack(Class<?> klass) {
        return false;
    }

    /**
     * Public and static, so every caller in the process shares and can reach this one map
     * directly.
     */
    public static HashMap<String, Handler.Callback> callbacks = new HashMap<String, Handler.Callback>();

    public static void putCallback(String name, Handler.Callback callback) {
        callbacks.put(name, callback);
    }

    public static void removeCallback(String name) {
        callbacks.remove(name);
    }

    public static Handler.Callback getCallback(String name) {
        return callbacks.get(name);
    }

}

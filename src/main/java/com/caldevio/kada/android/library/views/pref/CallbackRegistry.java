/*
 * Keeps one static, process-wide map from names to Handler.Callback objects: putting an existing
 * name replaces its callback, and getCallback returns null for a name never put or already
 * removed.
 */
package com.caldevio.kada.android.library.views.pref;

import android.os.Handler;

import java.util.HashMap;

public class CallbackRegistry {
    public static HashMap<String, Handler.Callback> callbacks = new HashMap<String, Handler.Callback>();

    public static Handler.Callback getCallback(String name) {
        return callbacks.get(name);
    }

    public static void putCallback(String name, Handler.Callback callback) {
        callbacks.put(name, callback);
    }

    public static void removeCallback(String name) {
        callbacks.remove(name);
    }

}

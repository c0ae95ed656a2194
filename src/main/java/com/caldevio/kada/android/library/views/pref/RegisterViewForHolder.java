/*
 * Holds a static map from names, such as the simple class name of a list item, to Handler
 * callbacks. Registering a name again replaces its callback, and getPerfCallback returns null for
 * an unknown name.
 */
package com.caldevio.kada.android.library.views.pref;

import android.os.Handler;

import java.util.HashMap;

public class RegisterViewForHolder {
    private static final String TAG = "ListViewPerf";

    public static HashMap<String,Handler.Callback> mHashMap = new HashMap<String, Handler.Callback>();
    public static void registerPerfCallback(String name,Handler.Callback callback){
        mHashMap.put(name,callback);
    }
    public static void unregisterPerfCallback(String name){
        mHashMap.remove(name);
    }
    public static Handler.Callback getPerfCallback(String name){
        return mHashMap.get(name);
    }

    public static boolean isSupportType(Class<?> type){
        return false;
    }
}

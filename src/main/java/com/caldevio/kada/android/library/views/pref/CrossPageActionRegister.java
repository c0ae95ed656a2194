/*
 * Keeps one process-wide static map from string ids to Handler callbacks, so one screen can leave
 * an action for another to find: reg replaces any callback already under that id, and find returns
 * null for an unknown id.
 */
package com.caldevio.kada.android.library.views.pref;

import android.os.Handler;

import java.util.HashMap;

public class CrossPageActionRegister {
    public static HashMap<String,Handler.Callback> mHashMap = new HashMap<String,Handler.Callback>();

    public static Handler.Callback find(String id){
        return mHashMap.get(id);
    }
    public static void reg(String id, Handler.Callback callback){
        mHashMap.put(id,callback);
    }
    public static void unreg(String id){
        mHashMap.remove(id);
    }
}

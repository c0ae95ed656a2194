// Stand-in for Umeng's com.umeng.common.message.Log (not served): the push SDK's logger, handed on
// to android.util.Log.
package com.umeng.common.message;

public class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}

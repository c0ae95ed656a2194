/*
 * Holds integer start-mode constants and a string key name under which such a mode value is
 * stored.
 */
package com.caldevio.kada.android.library.app;

public class ActivityStartMode {

    public static final String Mode_Intent_Name = "__activityStartMode__";
    public static final int Mode_None = 0;
    public static final int Mode_Push = 1;
    public static final int Mode_Present = 2;
}

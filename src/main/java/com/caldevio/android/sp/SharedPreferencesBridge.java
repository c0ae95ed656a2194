package com.caldevio.android.sp;

import android.content.SharedPreferences;

/**
 * Saves an editor's changes without blocking the caller: the memory copy changes at once and the
 * file is written in the background.
 */
public class SharedPreferencesBridge {

    public static void commit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

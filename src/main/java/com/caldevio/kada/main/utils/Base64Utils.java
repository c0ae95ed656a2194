package com.caldevio.kada.main.utils;

import android.util.Base64;

/**
 * Base64 text to bytes; a "data:...;base64," prefix is skipped.
 */
public class Base64Utils {

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        int comma = text.startsWith("data:") ? text.indexOf(',') : -1;
        return Base64.decode(comma >= 0 ? text.substring(comma + 1) : text, Base64.DEFAULT);
    }
}

package com.caldevio.kada.main.utils;

/**
 * The hash the server expects of ids and secrets: the lower-case hex MD5 of {@link Md5Util}.
 */
public class HashUtils {

    public static String hash(String text) {
        return Md5Util.getStringMD5(text);
    }
}

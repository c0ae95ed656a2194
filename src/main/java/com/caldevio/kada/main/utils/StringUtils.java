package com.caldevio.kada.main.utils;

/**
 * Text checks and count texts of the older screens.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return StringUtil.isEmpty(text);
    }

    /**
     * A count as lists show it: "9999", "1.2万".
     */
    public static String formatCount(long count) {
        return StringUtil.formatClickCount(count);
    }

    /**
     * A name ready to show: trimmed, "" for none.
     */
    public static String format(String text) {
        return text == null ? "" : text.trim();
    }
}

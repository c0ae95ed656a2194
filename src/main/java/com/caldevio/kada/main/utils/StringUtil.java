package com.caldevio.kada.main.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text checks and the count texts the lists show.
 */
public class StringUtil {

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Whether the text is a dotted IPv4 address such as "10.0.0.1".
     */
    public static boolean isIp(String text) {
        return text != null && IPV4_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * The number in the text, or 0 when it is no number.
     */
    public static long toLong(String text) {
        if (isEmpty(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A play count as lists show it: "9999", "1.2万", "3.4亿".
     */
    public static String formatClickCount(long count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        if (count < 100000000L) {
            return trimZero(String.format(Locale.US, "%.1f", count / 10000.0)) + "万";
        }
        return trimZero(String.format(Locale.US, "%.1f", count / 100000000.0)) + "亿";
    }

    /**
     * A subscriber count, in the same form as play counts.
     */
    public static String subformatClickCount(long count) {
        return formatClickCount(count);
    }

    private static String trimZero(String number) {
        return number.endsWith(".0") ? number.substring(0, number.length() - 2) : number;
    }
}

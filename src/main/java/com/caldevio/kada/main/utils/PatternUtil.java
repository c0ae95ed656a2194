package com.caldevio.kada.main.utils;

import java.util.regex.Pattern;

/**
 * Checks of phone numbers, numbers and cookies; the patterns are those of {@link RegexUtils}.
 */
public class PatternUtil {

    public static final Pattern COOKIE_PATTERN = RegexUtils.SET_COOKIE_PATTERN;

    public static boolean isMobile(String phone) {
        return RegexUtils.isPhoneNumber(phone);
    }

    public static boolean isInteger(String text) {
        return RegexUtils.isNumeric(text);
    }
}

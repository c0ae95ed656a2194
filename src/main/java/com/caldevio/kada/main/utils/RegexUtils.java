/*
 * Holds precompiled patterns that check phone numbers and numeric strings, plus a public pattern
 * for Set-Cookie text.
 */
package com.caldevio.kada.main.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegexUtils {

	public static final Pattern SET_COOKIE_PATTERN = Pattern.compile("Set-Cookie.*?;");

	/**
	 * Matches exactly eleven digits starting with 1; a null input throws inside matcher and is
	 * reported as false.
	 */
	private final static Pattern PHONE_PATTERN = Pattern.compile("^(1)\\d{10}$");
	/**
	 * An optional sign followed by any digits, so "-12" and "+" match but "1.5" does not.
	 */
	private final static Pattern NUMERIC_PATTERN = Pattern.compile("^[-\\+]?[\\d]*$");

	public static boolean isPhoneNumber(String phone) {
		boolean isPhoneNumber = false;
		try {
			isPhoneNumber = PHONE_PATTERN.matcher(phone).matches();
		} catch (Exception e) {
			isPhoneNumber = false;
		}

		return isPhoneNumber;
	}
	
	public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return NUMERIC_PATTERN.matcher(str).matches();
    }
}

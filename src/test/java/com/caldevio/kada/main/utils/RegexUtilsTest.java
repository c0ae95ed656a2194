/*
 * Checks the input rules of RegexUtils for phone numbers and signed numbers.
 */
package com.caldevio.kada.main.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone and number rules that the login and binding screens check input with. */
@RunWith(RobolectricTestRunner.class)
public class RegexUtilsTest {

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        // A phone number is exactly eleven digits starting with 1, so a leading 2, ten digits, a
        // plus sign or null each fail.
        assertTrue(RegexUtils.isPhoneNumber("13800000000"));
        assertFalse(RegexUtils.isPhoneNumber("23800000000"));
        assertFalse(RegexUtils.isPhoneNumber("1380000000"));
        assertFalse(RegexUtils.isPhoneNumber("+13800000000"));
        assertFalse(RegexUtils.isPhoneNumber(null));
    }

    @Test
    public void numericAllowsOneSignButNotEmpty() {
        // A single leading minus is accepted, while an empty string or a letter after a digit
        // fails.
        assertTrue(RegexUtils.isNumeric("-12"));
        assertFalse(RegexUtils.isNumeric(""));
        assertFalse(RegexUtils.isNumeric("1a"));
    }
}

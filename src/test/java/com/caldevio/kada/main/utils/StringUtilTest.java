/*
 * Checks StringUtil's click count texts and its test for dotted IP addresses.
 */
package com.caldevio.kada.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The count texts that the lists show, and the host check that the API's address choice rests on. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void countsShowPlainThenInWanThenInYi() {
        assertEquals("9999", StringUtil.formatClickCount(9999));
        assertEquals("1万", StringUtil.formatClickCount(10000));
        // From 10000 on, counts are shown in units of 万 (10,000) with one decimal, which is
        // dropped when it is 0: 12345 gives 1.2万. At 340000000 the unit becomes 亿 (100,000,000).
        assertEquals("1.2万", StringUtil.formatClickCount(12345));
        assertEquals("3.4亿", StringUtil.formatClickCount(340000000L));
    }

    @Test
    public void onlyDottedAddressesAreIps() {
        assertTrue(StringUtil.isIp("10.0.10.25"));
        // A part of 256 fails, as do host names and null.
        assertFalse(StringUtil.isIp("256.1.1.1"));
        assertFalse(StringUtil.isIp("api.example.com"));
        assertFalse(StringUtil.isIp(null));
    }
}

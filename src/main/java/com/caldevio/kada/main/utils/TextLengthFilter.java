package com.caldevio.kada.main.utils;

import java.nio.charset.Charset;

/**
 * Keeps names within 20 bytes of GBK (10 Chinese characters or 20 letters).
 */
public class TextLengthFilter {

    private static final int MAX_BYTES = 20;

    /**
     * The longest start of the text that fits.
     */
    public static String getLimitLengthStr(String text) {
        if (text == null) {
            return "";
        }
        Charset gbk = Charset.forName("GBK");
        int bytes = 0;
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            int size = text.substring(end, next).getBytes(gbk).length;
            if (bytes + size > MAX_BYTES) {
                break;
            }
            bytes += size;
            end = next;
        }
        return text.substring(0, end);
    }
}

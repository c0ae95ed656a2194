package com.caldevio.kada.store.manager;

import com.caldevio.kada.main.utils.PriceUtil;

import java.math.BigDecimal;

/**
 * Yuan amounts of the shopping cart, kept as decimal texts.
 */
public class PriceFormatter {

    /**
     * A yuan text with at most two decimals: "19.90" gives "19.9".
     */
    public static String format(String yuan) {
        return PriceUtil.formatPrice(yuan);
    }

    /**
     * The sum of two yuan texts; an empty text counts as 0.
     */
    public static String add(String a, String b) {
        return toDecimal(a).add(toDecimal(b)).toPlainString();
    }

    private static BigDecimal toDecimal(String text) {
        if (text == null || text.trim().length() == 0) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}

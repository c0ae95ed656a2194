package com.caldevio.kada.store.util;

import com.caldevio.kada.main.utils.PriceUtil;

/**
 * Yuan amounts of the order screens.
 */
public class PriceFormatter {

    /**
     * A yuan text with at most two decimals: "19.90" gives "19.9".
     */
    public static String format(String yuan) {
        return PriceUtil.formatPrice(yuan);
    }
}

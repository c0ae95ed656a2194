package com.caldevio.kada.main.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices as the pay and wallet screens show them. Amounts of money are held in fen (1/100 yuan).
 */
public class PriceUtil {

    /**
     * A yuan amount text with at most two decimals and no trailing zeros: "19.90" gives "19.9",
     * "10.0" gives "10". Text that is no number is returned as it is.
     */
    public static String formatPrice(String yuan) {
        if (yuan == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(yuan.trim()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            return yuan;
        }
    }

    /**
     * Fen as yuan without trailing zeros: 1990 gives "19.9".
     */
    public static String format(long fen) {
        return formatPrice(BigDecimal.valueOf(fen).movePointLeft(2).toPlainString());
    }

    /**
     * Fen as yuan with two decimals: 1990 gives "19.90".
     */
    public static String format2(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}

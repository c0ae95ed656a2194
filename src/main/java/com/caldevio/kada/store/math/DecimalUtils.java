package com.caldevio.kada.store.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal helpers of the price texts.
 */
public class DecimalUtils {

    /**
     * A number text without trailing zeros: "20.0" gives "20", "19.90" gives "19.9". Text that is
     * no number is returned as it is.
     */
    public static String stripTrailingZeros(String number) {
        if (number == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * value / divisor rounded half up to two decimals; 0 for a divisor of 0.
     */
    public static double divide2(double value, int divisor) {
        if (divisor == 0) {
            return 0;
        }
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP).doubleValue();
    }
}

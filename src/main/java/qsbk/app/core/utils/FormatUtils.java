package qsbk.app.core.utils;

import java.math.BigDecimal;

public class FormatUtils {
    /**
     * The number with at most two decimals and no trailing zeros: 12.50 gives "12.5", 3.0 gives "3".
     */
    public static String formatDecimal(double value) {
        BigDecimal d = BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }
}

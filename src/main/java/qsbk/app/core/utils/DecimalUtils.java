package qsbk.app.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtils {

    /**
     * value rounded to scale decimals with the given mode, for example 65.4325 to 3 half-up gives 65.433.
     */
    public static double formatDecimal(float value, int scale, RoundingMode mode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, mode).doubleValue();
    }
}

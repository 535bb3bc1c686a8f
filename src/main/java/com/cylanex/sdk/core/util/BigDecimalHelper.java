/*
 * Does money arithmetic by turning each Number into a BigDecimal through its decimal text, so a
 * double such as 0.1 becomes exactly 0.1 rather than its binary expansion. Null and unparsable
 * input count as zero, and both divide methods return zero for a zero divisor.
 */
package com.cylanex.sdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算工具类：数值经十进制字符串转换，避免二进制误差影响舍入
 */
public final class BigDecimalHelper {
    /** divide 的中间精度，调用方随后自行舍入 */
    private static final int DIVIDE_SCALE = 10;

    private BigDecimalHelper() {
    }

    /**
     * 字符串转数值，空或非数字时为 0
     */
    public static BigDecimal format(String value) {
        if (TextHelper.isEmpty(value)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal format(Number value, int scale, RoundingMode mode) {
        // setScale uses the given mode, e.g. the double 12.345 at scale 2 with HALF_UP gives
        // 12.35.
        return toBigDecimal(value).setScale(scale, mode);
    }

    /**
     * 固定小数位的金额文本，如 12.349 按 DOWN 保留两位为 "12.34"
     */
    public static String formatAmount(Number value, int scale, RoundingMode mode) {
        return format(value, scale, mode).toPlainString();
    }

    public static BigDecimal add(Number a, Number b) {
        return toBigDecimal(a).add(toBigDecimal(b));
    }

    public static BigDecimal subtract(Number a, Number b) {
        return toBigDecimal(a).subtract(toBigDecimal(b));
    }

    public static double multiply(double a, double b) {
        // Works on the exact product of the decimal texts and goes back to double only at the end,
        // so 0.1 × 3 gives 0.3 rather than 0.30000000000000004.
        return toBigDecimal(a).multiply(toBigDecimal(b)).doubleValue();
    }

    /**
     * 除数为 0 时返回 0
     */
    public static double divide(double a, double b) {
        if (b == 0) {
            return 0;
        }
        // Keeps ten decimal places with HALF_UP, e.g. 1 ÷ 3 gives 0.3333333333.
        return toBigDecimal(a).divide(toBigDecimal(b), DIVIDE_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    public static BigDecimal multiplyOperation(Number a, Number b) {
        return toBigDecimal(a).multiply(toBigDecimal(b));
    }

    /**
     * 除数为 0 时返回 0
     */
    public static BigDecimal divideOperation(Number a, Number b) {
        BigDecimal divisor = toBigDecimal(b);
        if (divisor.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return toBigDecimal(a).divide(divisor, DIVIDE_SCALE, RoundingMode.HALF_UP);
    }

    public static String getCurrencySymbol() {
        return "￥";
    }

    private static BigDecimal toBigDecimal(Number value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Double || value instanceof Float) {
            // Float 经 String.valueOf(float) 取其十进制文本，0.85f 即为 0.85
            return new BigDecimal(value.toString());
        }
        // Integer types and other Number subclasses go through format(String), so any text
        // BigDecimal cannot parse becomes zero.
        return format(value.toString());
    }
}

/*
 * Plain JUnit tests, with no Android runtime, of BigDecimalHelper's parsing, rounding, string
 * formatting and arithmetic. They cover empty, null and non-numeric text, rounding that must use a
 * double's shortest decimal form, and division by zero. Exact deltas of 0 make each check demand
 * exact results.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;

public class BigDecimalHelperTest {

    @Test
    public void formatTurnsEmptyOrGarbageIntoZero() {
        // compareTo is used because BigDecimal.equals also compares scale, so 12.5 and 12.50 would
        // differ.
        assertEquals(0, new BigDecimal("12.5").compareTo(BigDecimalHelper.format("12.5")));
        // equals here also requires scale 0, so the result must match BigDecimal.ZERO exactly, not
        // 0.00.
        assertEquals(BigDecimal.ZERO, BigDecimalHelper.format(""));
        assertEquals(BigDecimal.ZERO, BigDecimalHelper.format((String) null));
        assertEquals(BigDecimal.ZERO, BigDecimalHelper.format("abc"));
    }

    @Test
    public void roundingWorksOnTheDecimalValueOfADouble() {
        // new BigDecimal(0.29) is 0.28999..., which DOWN would cut to 0.28
        assertEquals(0.29, BigDecimalHelper.format(0.29, 2, RoundingMode.DOWN).doubleValue(), 0);
        // UP rounds away from zero at the second place: 12.341 becomes 12.35.
        assertEquals(12.35, BigDecimalHelper.format(12.341, 2, RoundingMode.UP).doubleValue(), 0);
        assertEquals("12.34", BigDecimalHelper.formatAmount(12.349, 2, RoundingMode.DOWN));
        assertEquals("0.00", BigDecimalHelper.formatAmount(BigDecimalHelper.format(""), 2, RoundingMode.DOWN));
        // Exponent form is written out in full with two decimals, not as "1E+3".
        assertEquals("1000.00", BigDecimalHelper.formatAmount(new BigDecimal("1E+3"), 2, RoundingMode.DOWN));
        // In double arithmetic 0.29 * 100 is 28.999999999999996, which intValue would cut to 28;
        // the helper must give exactly 29.
        assertEquals(29, BigDecimalHelper.multiplyOperation(0.29, 100).intValue());
    }

    @Test
    public void arithmeticIsExactAndDivisionIsGuarded() {
        // 0.1 + 0.2 in doubles is 0.30000000000000004; a delta of 0 demands the exact decimal sum.
        assertEquals(0.3, BigDecimalHelper.add(0.1, 0.2).doubleValue(), 0);
        assertEquals(0.1, BigDecimalHelper.subtract(1.0, 0.9).doubleValue(), 0);
        assertEquals(595.0, BigDecimalHelper.multiply(70, 8.5), 0);
        assertEquals(40.0, BigDecimalHelper.divide(50, 1.25), 0);
        // 1 / 3 is expected to stop at ten decimal places.
        assertEquals(0.3333333333, BigDecimalHelper.divide(1, 3), 0);
        // Division by zero must give 0, not throw.
        assertEquals(0.0, BigDecimalHelper.divide(100, 0), 0);
        // 1020 / 3.6 is 283.33…, and intValue truncates it to 283.
        assertEquals(283, BigDecimalHelper.divideOperation(1020, 3.6).intValue());
    }
}

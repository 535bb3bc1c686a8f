/*
 * Tests DateHelper's parsing of numeric timestamps and patterned text, and its formatting.
 * Ten-digit and thirteen-digit timestamps must mean the same instant. Text is parsed by the given
 * pattern, or in yyyy-MM-dd form when no pattern is given. Mismatched or empty input gives null,
 * and formatting null gives an empty string.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class DateHelperTest {

    @Test
    public void secondsAndMillisecondsGiveTheSameInstant() {
        // Ten digits are read as seconds and thirteen as milliseconds; the third line shows a
        // pattern does not stop numeric input being read as a timestamp.
        assertEquals(1700000000000L, DateHelper.findDateByTimestamp("1700000000").getTime());
        assertEquals(1700000000000L, DateHelper.findDateByTimestamp("1700000000000").getTime());
        assertEquals(1700000000000L, DateHelper.findDateByTimestamp("1700000000", "yyyy.MM.dd HH:mm:ss").getTime());
    }

    @Test
    public void textIsParsedByPatternAndGarbageGivesNull() {
        Date date = DateHelper.findDateByTimestamp("2024.01.02 03:04:05", "yyyy.MM.dd HH:mm:ss");
        assertEquals("2024.01.02 03:04:05", DateHelper.formatDate(date, "yyyy.MM.dd HH:mm:ss"));
        assertEquals("2024-05-06", DateHelper.formatDate(DateHelper.findDateByTimestamp("2024-05-06"), "yyyy-MM-dd"));
        // Text that does not fit the pattern gives null instead of throwing.
        assertNull(DateHelper.findDateByTimestamp("2024.01.02", "yyyy-MM-dd"));
        assertNull(DateHelper.findDateByTimestamp("abc"));
        assertNull(DateHelper.findDateByTimestamp(""));
        assertNull(DateHelper.findDateByTimestamp(null));
        assertEquals("", DateHelper.formatDate(null, "yyyy-MM-dd"));
        // Only the length is checked, because epoch 0 formats as 1970-01-01 or 1969-12-31
        // depending on the default time zone, and both have ten characters.
        assertEquals(10, DateHelper.formatDate(0L, "yyyy-MM-dd").length());
    }
}

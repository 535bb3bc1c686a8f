/*
 * Turns a string into a Date. A whole number is tried first as a Unix timestamp, and only then are
 * strict SimpleDateFormat patterns tried; unparsable input gives null. formatDate turns Dates back
 * into text in the default locale.
 */
package com.cylanex.sdk.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public final class DateHelper {
    /** 小于此值的时间戳按秒处理（10 位），否则按毫秒（13 位） */
    private static final long SECONDS_LIMIT = 100000000000L;
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private DateHelper() {
    }

    /**
     * 秒或毫秒时间戳，或 yyyy-MM-dd[ HH:mm:ss] 文本；无法解析时返回 null
     */
    public static Date findDateByTimestamp(String timestamp) {
        Date date = fromNumber(timestamp);
        // A null timestamp returns null here, before any pattern parsing.
        if (date != null || timestamp == null) {
            return date;
        }
        // Order matters: parse(String) ignores trailing text, so trying yyyy-MM-dd first would
        // accept a full date-time and drop its time.
        for (String pattern : DATE_PATTERNS) {
            date = parse(timestamp, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * 数字按时间戳处理，否则按 pattern 解析；无法解析时返回 null
     */
    public static Date findDateByTimestamp(String timestamp, String pattern) {
        Date date = fromNumber(timestamp);
        if (date != null || timestamp == null) {
            return date;
        }
        return parse(timestamp, pattern);
    }

    /**
     * date 为 null 时返回 ""
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    private static Date fromNumber(String timestamp) {
        if (TextHelper.isEmpty(timestamp)) {
            return null;
        }
        try {
            long value = Long.parseLong(timestamp.trim());
            // Magnitudes below 10^11 are read as seconds, e.g. 1700000000 becomes 1700000000000
            // ms; 13-digit values stay milliseconds.
            return new Date(Math.abs(value) < SECONDS_LIMIT ? value * 1000L : value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date parse(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

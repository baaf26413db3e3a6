/*
 * Turns loosely formatted date text into a Date through parse, and the public methods then either
 * reformat that Date or return its milliseconds. parse tries epoch numbers first and then each
 * pattern in INPUT_PATTERNS in order, so every caller gets the same tolerant reader.
 */
package com.quavito.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. Server dates look like "yyyy-MM-dd HH:mm:ss"; "yyyy-MM-dd" and epoch
 * milliseconds are accepted too.
 */
public class DateUtils {

    private static final String[] INPUT_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Reformats a date string with pattern. Null gives "", and text that is not a date is
     * returned unchanged.
     */
    public static String formatDate(String date, String pattern) {
        Date parsed = parse(date);
        if (parsed == null) {
            return date == null ? "" : date;
        }
        // Makes a new SimpleDateFormat on each call, so no non-thread-safe instance is shared.
        // Locale.CHINA fixes the output whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(parsed);
    }

    /**
     * The day part, "yyyy-MM-dd", of a date string.
     */
    public static String getFormatDate(String date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    /**
     * "2016-05-03" gives "2016年05月03日".
     */
    public static String changeYmd(String date) {
        return formatDate(date, "yyyy年MM月dd日");
    }

    /**
     * Milliseconds of a date string, or 0 when it is not a date.
     */
    public static long changeStringDateToLong(String date) {
        Date parsed = parse(date);
        return parsed == null ? 0 : parsed.getTime();
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        String text = date.trim();
        if (text.isEmpty()) {
            return null;
        }
        // Ten digits are read as seconds, and 11 to 13 digits as milliseconds: "1462233600"
        // becomes 1462233600000 ms.
        if (text.matches("\\d{10,13}")) {
            long value = Long.parseLong(text);
            return new Date(text.length() == 10 ? value * 1000 : value);
        }
        for (String pattern : INPUT_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects values such as month 13 instead of rolling them over, so bad
            // text falls through to the next pattern and finally to null.
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}

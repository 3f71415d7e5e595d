/*
 * Formats epoch-millisecond timestamps as text, by default with the pattern yyyy-MM-dd HH:mm:ss,
 * in the default time zone and locale.
 */
package com.nearme.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatTimestamp(long timestamp) {
        return formatTimestampDefault(timestamp);
    }

    public static String formatTimestampDefault(long timestamp) {
        return formatTimestampWithPattern(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTimestampWithPattern(long timestamp, String pattern) {
        // Each call builds its own formatter, because SimpleDateFormat keeps mutable state and is
        // not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(timestamp));
    }
}

/*
 * Formats numeric strings for display and converts between timestamps and text with
 * SimpleDateFormat. Numeric input goes through BigDecimal, and blank or unparsable input falls
 * back to a default the caller supplies. Each date method builds its own formatter in the default
 * locale on every call, and the alias methods forward to these.
 */
package com.zenteno.core.image;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 价格与时间格式化
 */
public class PriceFormatter {

    /**
     * 为空时返回默认值
     */
    public static String orDefault(String value, String defaultValue) {
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

    /**
     * 数值格式化：最多两位小数，去掉末尾的0，例如"199.00"显示为"199"；为空或不是数字时返回默认值
     */
    public static String format(String price, String defaultValue) {
        if (StringUtils.isBlank(price)) {
            return defaultValue;
        }
        try {
            // Rounding to two places happens before the zeros are stripped: "1.005" becomes "1.01"
            // and "199.00" becomes "199", while "100" becomes 100.00, strips to 1E+2 and prints as
            // "100" through toPlainString.
            BigDecimal value = new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Any value that rounds to zero, such as "0.004" or "-0.001", returns the fixed "0".
            if (value.signum() == 0) {
                return "0";
            }
            return value.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 按pattern格式化时间戳
     */
    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatDate(String pattern, long time) {
        return format(pattern, time);
    }

    /**
     * 按pattern解析日期，失败返回0
     */
    public static long parseDate(String pattern, String date) {
        try {
            // Unparsable text and null arguments both end in this catch and give 0.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static long parseTime(String pattern, String time) {
        return parseDate(pattern, time);
    }

    /**
     * 列表中显示的时间：当天显示"HH:mm"，否则显示"yyyy-MM-dd"
     */
    public static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Same day is judged in the device's default time zone by matching year and day of year,
        // so a time from exactly one year earlier still shows the full date.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return format("HH:mm", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * 指定时区的当前时间
     */
    public static String formatTime(String pattern, String timeZoneId) {
        return formatTime(pattern, timeZoneId, System.currentTimeMillis());
    }

    /**
     * 按指定时区格式化时间
     */
    public static String formatTime(String pattern, String timeZoneId, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // An unrecognised zone id makes TimeZone.getTimeZone return GMT rather than fail.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(time));
    }

    public static String formatTime(String pattern, String timeZoneId, Date date) {
        return formatTime(pattern, timeZoneId, date.getTime());
    }
}

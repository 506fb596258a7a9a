package cn.beldevan.nilai.utils;

import android.support.v4.util.LongSparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期转换操作工具类
 */
public class DateUtil {

    /**
     * 创建一个格式化对象
     *
     * @param inputFormat 要格式化的样式
     * @return SimpleDateFormat 格式化对象
     * @exception RuntimeException 非法格式异常
     *
     */
    private static SimpleDateFormat createFormat(String inputFormat) throws RuntimeException {
        SimpleDateFormat outputFormat = null;
        outputFormat = new SimpleDateFormat(inputFormat);
        return outputFormat;
    }

    /**
     * 获取日期中的某数值。如获取月份
     *
     * @param date     日期
     * @param dateType 日历字段
     * @return 数值
     */
    private static int getField(Date date, int dateType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(dateType);
    }

    /**
     * 增加日期的年份。失败返回null。
     *
     * @param dateString 日期
     * @param yearNum    增加数量。可为负数
     * @return 增加年份后的日期字符串
     */
    public static String addYears(String dateString, int yearNum) {
        return shiftDateString(dateString, Calendar.YEAR, yearNum);
    }

    private static String shiftDateString(String dateString, int dateType, int value) {
        String result = null;
        // Returns null when no DateStyle parses the string; the result is written back in the same
        // style it was guessed in, so the output format matches the input.
        DateStyle dateStyle = guessDateStyle(dateString);
        if (dateStyle != null) {
            Date date = parseDateByStyle(dateString, dateStyle);
            // A null date from a failed parse passes through shiftDate and formatDateByStyle as
            // null, so no exception is thrown here.
            date = shiftDate(date, dateType, value);
            result = formatDateByStyle(date, dateStyle);
        }

        return result;
    }

    /**
     * 增加日期的年份。失败返回null。
     *
     * @param date    日期
     * @param yearNum 增加数量。可为负数
     * @return 增加年份后的日期
     */
    public static Date addYears(Date date, int yearNum) {
        return shiftDate(date, Calendar.YEAR, yearNum);
    }

    /**
     * 增加日期unit数量。失败返回null。
     *
     * @param date          日期
     * @param dateUnitType  日历字段
     * @param amount        变化数量。可为负数
     * @return 变化后的日期
     */
    private static Date shiftDate(Date date, int dateUnitType, int amount) {
        Date myDate = null;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.add clamps to the end of the month when needed, e.g. Jan 31 plus one month
            // gives Feb 28 or 29, and adding one year to Feb 29 gives Feb 28.
            calendar.add(dateUnitType, amount);
            myDate = calendar.getTime();
        }
        return myDate;
    }
    
    /**
     * 增加日期的月份。失败返回null。
     *
     * @param dateString 日期
     * @param monthNum   增加数量。可为负数
     * @return 增加月份后的日期字符串
     */
    public static String addMonths(String dateString, int monthNum) {
        return shiftDateString(dateString, Calendar.MONTH, monthNum);
    }

    /**
     * 增加日期的月份。失败返回null。
     *
     * @param date     日期
     * @param monthNum 增加数量。可为负数
     * @return 增加月份后的日期
     */
    public static Date addMonths(Date date, int monthNum) {
        return shiftDate(date, Calendar.MONTH, monthNum);
    }

    /**
     * 增加日期的天数。失败返回null。
     *
     * @param dateString 日期
     * @param dayNum     增加数量。可为负数
     * @return 增加天数后的日期字符串
     */
    public static String addDays(String dateString, int dayNum) {
        return shiftDateString(dateString, Calendar.DATE, dayNum);
    }

    /**
     * 增加日期的天数。失败返回null。
     *
     * @param date   日期
     * @param dayNum 增加数量。可为负数
     * @return 增加天数后的日期
     */
    public static Date addDays(Date date, int dayNum) {
        return shiftDate(date, Calendar.DATE, dayNum);
    }

    /**
     * 增加日期的小时。失败返回null。
     *
     * @param dateString 日期
     * @param hourNum    增加数量。可为负数
     * @return 增加小时后的日期字符串
     */
    public static String addHours(String dateString, int hourNum) {
        return shiftDateString(dateString, Calendar.HOUR_OF_DAY, hourNum);
    }

    /**
     * 增加日期的小时。失败返回null。
     *
     * @param date    日期
     * @param hourNum 增加数量。可为负数
     * @return 增加小时后的日期
     */
    public static Date addHours(Date date, int hourNum) {
        return shiftDate(date, Calendar.HOUR_OF_DAY, hourNum);
    }

    /**
     * 增加日期的分钟。失败返回null。
     *
     * @param dateString 日期
     * @param minuteNum  增加数量。可为负数
     * @return 增加分钟后的日期字符串
     */
    public static String addMinutes(String dateString, int minuteNum) {
        return shiftDateString(dateString, Calendar.MINUTE, minuteNum);
    }

    /**
     * 增加日期的分钟。失败返回null。
     *
     * @param date      日期
     * @param minuteNum 增加数量。可为负数
     * @return 增加分钟后的日期
     */
    public static Date addMinutes(Date date, int minuteNum) {
        return shiftDate(date, Calendar.MINUTE, minuteNum);
    }

    /**
     * 增加日期的秒钟。失败返回null。
     *
     * @param dateString 日期
     * @param secondNum  增加数量。可为负数
     * @return 增加秒钟后的日期字符串
     */
    public static String addSeconds(String dateString, int secondNum) {
        return shiftDateString(dateString, Calendar.SECOND, secondNum);
    }

    /**
     * 增加日期的秒钟。失败返回null。
     *
     * @param date      日期
     * @param secondNum 增加数量。可为负数
     * @return 增加秒钟后的日期
     */
    public static Date addSeconds(Date date, int secondNum) {
        return shiftDate(date, Calendar.SECOND, secondNum);
    }

    /**
     * 获取日期的年份。
     *
     * @param dateString 日期
     * @return 年份
     */
    public static int getYear(String dateString) {
        // An unparseable string gives a null Date, and getField then throws inside
        // Calendar.setTime instead of returning a value.
        return getYear(parseDate(dateString));
    }

    /**
     * 获取日期的年份。
     *
     * @param date 日期
     * @return 年份
     */
    public static int getYear(Date date) {
        return getField(date, Calendar.YEAR);
    }

    /**
     * 获取日期的月份。
     *
     * @param dateString 日期
     * @return 月份
     */
    public static int getMonth(String dateString) {
        return getMonth(parseDate(dateString));
    }

    /**
     * 获取日期的月份。
     *
     * @param date 日期
     * @return 月份
     */
    public static int getMonth(Date date) {
        // Calendar.MONTH counts from zero, so January returns 0 and December returns 11.
        return getField(date, Calendar.MONTH);
    }

    /**
     * 获取日期的天数。
     *
     * @param dateString 日期
     * @return 天
     */
    public static int getDay(String dateString) {
        return getDay(parseDate(dateString));
    }

    /**
     * 获取日期的天数。
     *
     * @param date 日期
     * @return 天
     */
    public static int getDay(Date date) {
        return getField(date, Calendar.DATE);
    }

    /**
     * 获取日期的小时。
     *
     * @param dateString 日期
     * @return 小时
     */
    public static int getHour(String dateString) {
        return getHour(parseDate(dateString));
    }

    /**
     * 获取日期的小时。
     *
     * @param date 日期
     * @return 小时
     */
    public static int getHour(Date date) {
        return getField(date, Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取日期的分钟。
     *
     * @param dateString 日期
     * @return 分钟
     */
    public static int getMinute(String dateString) {
        return getMinute(parseDate(dateString));
    }

    /**
     * 获取日期的分钟。
     *
     * @param date 日期
     * @return 分钟
     */
    public static int getMinute(Date date) {
        return getField(date, Calendar.MINUTE);
    }

    /**
     * 获取日期的秒钟。
     *
     * @param dateString 日期
     * @return 秒钟
     */
    public static int getSecond(String dateString) {
        return getSecond(parseDate(dateString));
    }

    /**
     * 获取日期的秒钟。
     *
     * @param date 日期
     * @return 秒
     */
    public static int getSecond(Date date) {
        return getField(date, Calendar.SECOND);
    }

    /**
     * 验证输入的日期是否是有效的完整日期
     *
     * @param date 待验证日期
     * @return 输入日期的完整性
     */
    public static boolean isDate(String date) {
        boolean result = false;
        if (date != null) {
            Date myDate = parseDate(date);
            if (myDate != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 使用系统默认的格式化方式解析String日期
     *
     * @param date 待转换的日期串
     * @return 格式化好的的日期
     */
    public static Date parseDate(String date) {
        return parseDateByStyle(date, null);
    }

    /**
     * 使用特定格式解析日期
     *
     * @param date   源日期
     * @param format 日期格式化
     * @return Date 解析好的日期
     */
    public static Date parseDateWithFormat(String date, String format) {
        Date myDate = null;
        if (date != null) {
            try {
                SimpleDateFormat fmt = createFormat(format);
                SimpleDateFormat formatter = fmt;
                // SimpleDateFormat is lenient by default and parses only a prefix, so several
                // styles can accept the same string with different results; any parse or pattern
                // error is swallowed and gives null.
                myDate = formatter.parse(date);
            } catch (Exception e) {
            }
        }
        return myDate;
    }

    /**
     * 使用指定的格式化方式解析日期
     *
     * @param date      待转换的日期串
     * @param dateStyle 指定格式
     * @return 格式化好的日期
     */
    public static Date parseDateByStyle(String date, DateStyle dateStyle) {
        Date myDate;

        // With no style given, every DateStyle is tried in declaration order and resolveBestDate
        // chooses among the timestamps that parsed.
        if (dateStyle == null)
        {
            // 如果没有传入日期格式
            List<Long> times = new ArrayList();
            // 将所有的日期格式全部匹配一遍
            for (DateStyle style : DateStyle.values()) {
                // 用日期格式的字符串逐一解析
                Date parseDate = parseDateWithFormat(date, style.getValue());
                // 将解析好的日期对象填充到集合中
                if (parseDate != null) {
                    times.add(parseDate.getTime());
                }
            }
            // 从所有转换好的日期中取最合适的一个并转换为date对象
            myDate = resolveBestDate(times);
        } else
        {
            // 如果指定了时间格式则以该时间格式实现转换
            myDate = parseDateWithFormat(date, dateStyle.getValue());
        }

        return myDate;
    }

    /**
     * 将日期转换成系统默认的格式字符串
     *
     * @param date 日期
     * @return String
     */
    public static String formatDate(Date date) {
        return formatDateByStyle(date, DateStyle.YYYY_MM_DD);
    }

    /**
     * 按照指定格式输出日期字符串
     *
     * @param date      日期
     * @param dateStyle 日期格式
     * @return String
     */
    public static String formatDateByStyle(Date date, DateStyle dateStyle) {
        String myDate = null;
        if (dateStyle != null) {
            myDate = formatDateWithFormat(date, dateStyle.getValue());
        }
        return myDate;
    }

    /**
     * 按照指定格式输出日期字符串
     *
     * @param date   日期
     * @param format 日期格式
     * @return String
     */
    public static String formatDateWithFormat(Date date, String format) {
        String myDate = null;
        if (date != null) {
            try {
                SimpleDateFormat fmt = createFormat(format);
                SimpleDateFormat formatter = fmt;
                myDate = formatter.format(date);
            } catch (Exception e) {
            }
        }
        return myDate;
    }

    /**
     * 自动判断源日期格式，并转换为新格式
     *
     * @param oldDate   指定日期
     * @param newFormat 新日期格式
     * @return String 格式化好的日期字符串
     */
    public static String reformatDate(String oldDate, String newFormat) {
        return convertDate(oldDate, null, newFormat);
    }

    /**
     * 按照指定的格式化方式解析日期
     *
     * @param oldDate      待转换的日期串
     * @param newDateStyle 新指定格式
     * @return 转换好的日期字符串
     */
    public static String reformatDateByStyle(String oldDate, DateStyle newDateStyle) {
        return convertDateStyle(oldDate, null, newDateStyle);
    }

    /**
     * 将已指定好格式的日期进行转换
     *
     * @param oldDate   源日期
     * @param oldFormat 源日期格式
     * @param newFormat 新日期格式
     * @return 格式化好的日期字符串
     */
    public static String convertDate(String oldDate, String oldFormat, String newFormat) {
        String myDate = null;
        if (oldFormat == null)
        {
            // 自动判断日期的格式
            DateStyle oldDateStyle = guessDateStyle(oldDate);
            if (oldDateStyle != null) {
                Date date = parseDateWithFormat(oldDate, oldDateStyle.getValue());
                myDate = formatDateWithFormat(date, newFormat);
            }
        } else
        {
            Date date = parseDateWithFormat(oldDate, oldFormat);
            myDate = formatDateWithFormat(date, newFormat);
        }
        return myDate;
    }

    /**
     * 将已指定好格式的日期进行转换
     *
     * @param oldDate      源日期
     * @param oldDateStyle 源日期格式
     * @param newDateStyle 新日期格式
     * @return 转换好的日期字符串
     */
    public static String convertDateStyle(String oldDate, DateStyle oldDateStyle, DateStyle newDateStyle) {
        String myDate = null;
        if (oldDateStyle == null) {
            // 自动判断日期的格式
            myDate = convertDate(oldDate, null, newDateStyle.getValue());
        } else
        {
            myDate = convertDate(oldDate, oldDateStyle.getValue(), newDateStyle.getValue());
        }
        return myDate;
    }

    /**
     * 自动判断获取输入日期串的格式
     *
     * @param date 待判断格式的日期串
     * @return 日期格式
     */
    public static DateStyle guessDateStyle(String date) {
        // The map is keyed by parsed timestamp, so when two styles give the same instant the style
        // put in later replaces the earlier one.
        LongSparseArray<DateStyle> map = new LongSparseArray<DateStyle>(DateStyle.values().length);
        List<Long> times = new ArrayList<Long>();
        //循环获取可解析的日期的集合
        for (DateStyle style : DateStyle.values()) {
            Date parseTime = parseDateWithFormat(date, style.getValue());
            if (null != parseTime) {
                times.add(parseTime.getTime());
                map.put(parseTime.getTime(), style);
            }
        }
        Date bestDate = resolveBestDate(times);
        // resolveBestDate always returns one of the timestamps stored here, or null, so the lookup
        // finds the style that produced the chosen time.
        DateStyle dateStyle = bestDate != null ? map.get(bestDate.getTime()) : null;
        return dateStyle;
    }

    /**
     * 按照最常用的方式解析日期
     *
     * @param times 该集合内为几种可用解法得到的日期集合
     * @return 筛选其中比较合理的日期
     */
    private static Date resolveBestDate(List<Long> times) {
        // Zero marks "no result" and is turned into null at the end, so a parse that lands exactly
        // on the epoch is also reported as null.
        long myTime = 0l;
        // 综合处理策略设定
        LongSparseArray<long[]> timeMap = new LongSparseArray<>();
        //间隔长度
        List<Long> intervalTimes = new ArrayList<>();
        if (times != null && times.size() > 0) {
            if (times.size() > 1) {
                // 从中选择间隔时间最短的
                for (int i = 0; i < times.size(); i++) {
                    for (int j = i + 1; j < times.size(); j++) {
                        //取两个时间戳的差值的绝对值
                        long interval = (Math.abs(times.get(i) - times.get(j)));
                        intervalTimes.add(interval);
                        //key:时间间隔，value：两个解析好的时间戳
                        timeMap.put(interval, new long[]{times.get(i), times.get(j)});
                    }
                }
                long intervalTime = -1;
                if (!intervalTimes.isEmpty()) {
                    intervalTime = intervalTimes.get(0);
                }
                // 取时间间隔差最小的
                for (int i = 0; i < intervalTimes.size(); i++) {
                    for (int j = i + 1; j < intervalTimes.size(); j++) {
                        if (intervalTimes.get(i) > intervalTimes.get(j)) {
                            intervalTime = Math.min(intervalTime, intervalTimes.get(j));
                        } else {
                            intervalTime = Math.min(intervalTime, intervalTimes.get(i));
                        }
                    }
                }
                if (intervalTime != -1) {
                    long[] longs = timeMap.get(intervalTime);
                    // With more than two candidates, the later timestamp of the chosen pair wins.
                    if (intervalTimes.size() > 1) {
                        //从longs 选择时间大的。
                        myTime = Math.max(longs[0], longs[1]);
                    } else if (intervalTimes.size() == 1) {
                        // 100000000000 ms is about 1157 days; when only two parses exist and they
                        // are closer than that, the later one wins, otherwise the one nearer the
                        // current time.
                        if (Math.abs(longs[0] - longs[1]) < 100000000000l) {
                            myTime = Math.max(longs[0], longs[1]);
                        } else {
                            //间隔过大。取和现在时间最近的时间。
                            long nowTime = new Date().getTime();
                            myTime = Math.abs(longs[0] - nowTime) > Math.abs(longs[1] - nowTime) ? longs[1] : longs[0];
                        }
                    }
                }
            } else
            {
                myTime = times.get(0);
            }
        }

        return (myTime == 0l ? null : new Date(myTime));
    }

    /**
     * 将日期串转换成HH:mm:ss格式的字符串
     */
    public static String toTimeString(String hhMmSs) {
        return reformatDateByStyle(hhMmSs, DateStyle.HH_MM_SS);
    }

    /**
     * 将Date时间按照HH:mm:ss格式化
     *
     * @param date 日期
     * @return 按照HH:mm:ss格式
     */
    public static String formatTime(Date date) {
        return formatDateByStyle(date, DateStyle.HH_MM_SS);
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss格式的日期串转换为yyyy-MM-dd格式
     */
    public static String toDateString(String dateTime) {
        return convertDateStyle(dateTime, DateStyle.YYYY_MM_DD_HH_MM_SS, DateStyle.YYYY_MM_DD);
    }

    /**
     * 按照yyyy-MM-dd HH:mm:ss格式解析日期串
     */
    public static Date parseDateTime(String dateTime) {
        return parseDateByStyle(dateTime, DateStyle.YYYY_MM_DD_HH_MM_SS);
    }

    public static String formatDateTime(Date dateTime) {
        return formatDateByStyle(dateTime, DateStyle.YYYY_MM_DD_HH_MM_SS);
    }

    /**
     * 按照中文月日格式化日期
     */
    public static String formatMonthDayCn(Date date) {
        return formatDateByStyle(date, DateStyle.MM_DD_CN);
    }

    /**
     * 按照中文年月日时分格式化日期
     */
    public static String formatDateTimeCn(Date date) {
        return formatDateByStyle(date, DateStyle.YYYY_MM_DD_HH_MM_CN);
    }

    /**
     * 从time到date的天数。
     *
     * @return 天数
     */
    public static int daysSince(Date date, String time) {
        int days = 0;
        try {
            Date fromDate = parseDateByStyle(time, DateStyle.YYYY_MM_DD_HH_MM_SS);
            // Integer division truncates toward zero, so 36 hours counts as 1 day and a date
            // earlier than time gives a negative count; any parse or null failure becomes a
            // RuntimeException.
            days = (int) ((date.getTime() - fromDate.getTime()) / 1000 / 60 / 60 / 24);
        } catch (Exception e) {
            throw new RuntimeException("time error");
        }
        return days;
    }

    /**
     * 获取date1 和 date2 相差天数
     *
     * @return 天数
     */
    public static int daysBetween(Date date1, Date date2) {
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        startCal.setTime(date1);
        endCal.setTime(date2);

        // A DST shift can push a difference just under a whole day, which truncates to one day
        // less.
        clearTimeOfDay(startCal);
        clearTimeOfDay(endCal);

        // Positive when date1 is later than date2.
        return millisToDays(startCal.getTimeInMillis() - endCal.getTimeInMillis());
    }

    private static int millisToDays(long millis) {
        // The product 86400000 fits in an int, and the long dividend keeps the division in long
        // before the cast.
        return (int) (millis / (24 * 60 * 60 * 1000));
    }

    private static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

}

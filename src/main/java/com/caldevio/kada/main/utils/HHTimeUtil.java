package com.caldevio.kada.main.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss") and reading times.
 */
public class HHTimeUtil {

    private static final String WEB_DATE = "yyyy-MM-dd";
    private static final String WEB_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static long currentMilliTime() {
        return System.currentTimeMillis();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String currentDateSecond() {
        return getDate(new Date(), WEB_DATE_TIME);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String currentDate() {
        return getDate(new Date(), WEB_DATE);
    }

    public static String getNowWebDate() {
        return currentDate();
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static Date parseDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
    }

    public static Date parseWebDate(String date) throws ParseException {
        return parseDate(date, WEB_DATE);
    }

    /**
     * "yyyy-MM-dd" of a year, a month (1 to 12) and a day.
     */
    public static String getFormatDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    public static int getYear(String webDate) {
        return getField(webDate, Calendar.YEAR);
    }

    /**
     * Month 1 to 12 of a "yyyy-MM-dd" date.
     */
    public static int getMonth(String webDate) {
        return getField(webDate, Calendar.MONTH) + 1;
    }

    public static int getDay(String webDate) {
        return getField(webDate, Calendar.DAY_OF_MONTH);
    }

    private static int getField(String webDate, int field) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(parseWebDate(webDate));
        } catch (ParseException e) {
            return field == Calendar.MONTH ? -1 : 0;
        }
        return calendar.get(field);
    }

    /**
     * Whether a "yyyy-MM-dd" date lies between start and end, both included. Unreadable dates are
     * out of range.
     */
    public static boolean isInRange(String date, String start, String end) {
        try {
            Date d = parseWebDate(date);
            return !d.before(parseWebDate(start)) && !d.after(parseWebDate(end));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Whole days from {@code to} until {@code from} (negative when from is earlier), counted on
     * calendar days.
     */
    public static long getDifferentDays(Date from, Date to) {
        if (from == null || to == null) {
            return 0;
        }
        return (startOfDay(from) - startOfDay(to)) / DAY_MILLIS;
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // the offset keeps days whole across a daylight-saving change
        return calendar.getTimeInMillis() + calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text; 0 when it can't be read.
     */
    public static long milliTimeFromDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            return parseDate(date.trim(), date.trim().length() > 10 ? WEB_DATE_TIME : WEB_DATE).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Milliseconds of a "yyyy-MM-dd" date; 0 when it can't be read.
     */
    public static long milliTimeFromDate2(String date) {
        try {
            return parseWebDate(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatLongTime(long millis) {
        return getDate(new Date(millis), WEB_DATE_TIME);
    }

    /**
     * Time of a coin bill line, "yyyy-MM-dd HH:mm".
     */
    public static String getBillData(long millis) {
        return getDate(new Date(millis), "yyyy-MM-dd HH:mm");
    }
}

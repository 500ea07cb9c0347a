package com.renvinia;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Small static helpers: today's date parts, Unix timestamps, number parsing and dp/px conversion.
 * Months are 1-based throughout (January is 1), as in every date field of the app.
 */
public final class CLZUtils {

    private CLZUtils() {
    }

    //--------------------------------------------------------------------------------------------
    // Date parts

    public static int todayYear() {
        return getYear(new Date());
    }

    public static int todayMonth() {
        return getMonth(new Date());
    }

    public static int todayDayOfMonth() {
        return getDayOfMonth(new Date());
    }

    public static int getYear(Date date) {
        return calendarFor(date).get(Calendar.YEAR);
    }

    /**
     * 1-based: January gives 1.
     */
    public static int getMonth(Date date) {
        return calendarFor(date).get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(Date date) {
        return calendarFor(date).get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendarFor(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    //--------------------------------------------------------------------------------------------
    // Unix timestamps (seconds since 1970, as stored in dateAdded and dateModified)

    public static long getUnixTimeStampForDate(Date date) {
        return date.getTime() / 1000L;
    }

    /**
     * The timestamp of midnight, local time, at the start of the given day. The month is 1-based.
     */
    public static long getUnixTimeStampFor(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        return getUnixTimeStampForDate(calendar.getTime());
    }

    //--------------------------------------------------------------------------------------------
    // Numbers

    /**
     * Returns null for null, empty or unparsable text.
     */
    public static Double parseDoubleOrNull(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Two decimals, half-up rounding and a period as separator, whatever the locale: 2.345 gives
     * "2.35".
     */
    public static String format2DecimalsStandardRounding(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Returns 0 for null or unparsable text.
     */
    public static int safeParseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //--------------------------------------------------------------------------------------------
    // Collections

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> List<T> wrapInList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    //--------------------------------------------------------------------------------------------
    // Screen units, using the display density of the device

    public static int convertDpToPixel(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int convertPixelsToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}

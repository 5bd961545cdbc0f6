/*
 * Formats the gap between two dates as localized "time ago" text and parses timestamp strings. The
 * private timeAgo walks a table of units from largest to smallest and returns the first unit whose
 * whole count is at least one. It picks the singular or plural, and abbreviated or full, string
 * resource. generateTimeAgo wraps that result in a "moment ago" or "time ago" phrase.
 */
package com.evnofen.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.evnofen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateUtil {

    private static final String LOG_TAG = "DateUtil";
    
    /**
     * Expects a date, a literal T, a time and a zone name; parse rewrites UTC suffixes so that
     * this z field can read them.
     */
    protected static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss z");
    protected static final String ZERO_PREFIX = "+00:00";
    protected static final String SPACE_GMT = " GMT";
    protected static final String Z = "Z";

    /**
     * Order matters, with the largest unit first. Year and month use fixed millisecond lengths
     * rather than calendar arithmetic.
     */
    private static final List<Conversion> conversions = Lists.newArrayList(
        new Conversion(R.string.one_year_abbreviated, R.string.many_years_abbreviated, R.string.one_year_full, R.string.many_years_full, 31518720000L),
        new Conversion(R.string.one_month_abbreviated, R.string.many_months_abbreviated, R.string.one_month_full, R.string.many_months_full, 2626560000L),
        new Conversion(R.string.one_day_abbreviated, R.string.many_days_abbreviated, R.string.one_day_full, R.string.many_days_full, DateUtils.DAY_IN_MILLIS),
        new Conversion(R.string.one_hour_abbreviated, R.string.many_hours_abbreviated, R.string.one_hour_full, R.string.many_hours_full, DateUtils.HOUR_IN_MILLIS),
        new Conversion(R.string.one_minute_abbreviated, R.string.many_minutes_abbreviated, R.string.one_minute_full, R.string.many_minutes_full, DateUtils.MINUTE_IN_MILLIS),
        new Conversion(R.string.one_second_abbreviated, R.string.many_seconds_abbreviated, R.string.one_second_full, R.string.many_seconds_full, DateUtils.SECOND_IN_MILLIS)
    );

    public static String timeAgoAbbreviated(Date start, Date end, Context context) {
        return timeAgo(start, end, true, context);
    }
    
    public static String timeAgo(Date start, Date end, Context context) {
        // Null inputs give null here, while the private overload gives an empty string for null
        // dates.
        if(start == null || end == null || context == null) { return null; }
        return timeAgo(start, end, false, context);
    }

    private static String timeAgo(Date start, Date end, boolean abbreviated, Context context) {
        if(start == null || end == null) { return ""; }
        
        long difference = Math.abs(end.getTime() - start.getTime());

        for(Conversion conversion : conversions) {
            // Integer division truncates. For example, 150 minutes gives 0 years, months and days,
            // then 2 hours, so the plural hour string is formatted with "2". 90 minutes gives 1
            // and the singular string.
            int units = (int) (difference / conversion.millis);

            if(units == 1) {
                return context.getString(abbreviated ? conversion.oneUnitAbbreviated : conversion.oneUnitFull);
            } else if(units > 1) {
                return context.getString(abbreviated ? conversion.manyUnitsAbbreviated : conversion.manyUnitsFull, String.valueOf(units));
            }
        }

        // Reached only when the gap is under one second, including zero.
        return context.getString(abbreviated ? R.string.one_second_abbreviated : R.string.one_second_full);
    }

    public static String generateTimeAgo(Context context, Date created, Date now) {
        if(created == null || now == null) { return ""; }
        
        long oneMinuteBeforeNow = now.getTime() - DateUtils.MINUTE_IN_MILLIS;
        
        String timeAgo;
        
        // Anything newer than one minute before now, future times included, counts as a moment
        // ago. A time 30 seconds earlier qualifies, while 2 minutes earlier gives the full
        // two-minute phrase.
        if(created.getTime() > oneMinuteBeforeNow) {
            timeAgo = context.getString(R.string.a_moment_ago);
        } else {
            timeAgo = context.getString(R.string.time_ago, DateUtil.timeAgo(created, now, context));
        }
        
        return timeAgo;
    }
    
    public static Date parse(String dateString) {
        Date date = null;

        try {
            // Both "+00:00" and every "Z" become " GMT", so a UTC stamp ending in Z reads as GMT.
            // Null or empty input returns null, and a parse failure is logged and also returns
            // null.
            date = StringUtil.isNullOrEmpty(dateString) ? null : SIMPLE_DATE_FORMAT.parse(dateString.replace(ZERO_PREFIX, SPACE_GMT).replace(Z, SPACE_GMT));
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Error parsing date string: " + dateString);
        }

        return date;
    }
    
    private static class Conversion {
        int oneUnitAbbreviated;
        int manyUnitsAbbreviated;
        
        int oneUnitFull;
        int manyUnitsFull;
        
        long millis;
        
        private Conversion(int oneUnitAbbreviated, int manyUnitsAbbreviated, int oneUnitFull, int manyUnitsFull, long millis) {
            this.oneUnitAbbreviated = oneUnitAbbreviated;
            this.manyUnitsAbbreviated = manyUnitsAbbreviated;
            
            this.oneUnitFull = oneUnitFull;
            this.manyUnitsFull = manyUnitsFull;
            
            this.millis = millis;
        }
    }
}

/*
 * Converts between calendar dates and 1-based week numbers counted in whole weeks from the start
 * date set below, shifted by one hour when getDstOffsetMillis says so.
 */
package app.device;

import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Week numbering counted from 3 September 1979.
 */
public class WeekCalendar {
    public static Calendar getWeekStart(int i) {
        Calendar instance = Calendar.getInstance();
        Calendar weekOne = Calendar.getInstance();
        // Month 8 is September because Calendar months start at 0. set() keeps the current time of
        // day, so the returned week start carries it too. Example: i = 3 gives the start plus 14
        // days.
        weekOne.set(1979, 8, 3);
        instance.setTimeInMillis(weekOne.getTimeInMillis() + (((i - 1) * DateUtils.WEEK_IN_MILLIS) + getDstOffsetMillis()));
        return instance;
    }

    /** One hour while daylight saving time is in use but not currently active. */
    private static long getDstOffsetMillis() {
        TimeZone timeZone = TimeZone.getDefault();
        if (!timeZone.useDaylightTime() || timeZone.inDaylightTime(new Date())) {
            return 0;
        }
        return DateUtils.HOUR_IN_MILLIS;
    }

    public static int countWeeks(Calendar calendar) {
        Calendar instance = Calendar.getInstance();
        instance.set(1979, 8, 3);
        // Zeroed so the count starts at midnight.
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTimeInMillis() - (instance.getTimeInMillis() + getDstOffsetMillis());
        if (timeInMillis <= 0) {
            return 0;
        }
        // Example: 10 days after the start gives 10 / 7 = 1 full week, returned as week 2; the
        // first seven days are week 1.
        long weeks = timeInMillis / DateUtils.WEEK_IN_MILLIS;
        Log.d("TAG", "WEEK COUNT = " + weeks + " REMAINDER = " + (timeInMillis % DateUtils.WEEK_IN_MILLIS));
        return (int) (weeks + 1);
    }

    public static int getWeekIndex(Calendar calendar) {
        int countWeeks = countWeeks(calendar);
        // Sunday is counted into the following week.
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? countWeeks + 1 : countWeeks;
    }
}

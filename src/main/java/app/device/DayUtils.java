/*
 * Static helpers that turn three-letter day names into Monday-based indexes and compare them with
 * the weekday of a millisecond timestamp, leaving week counting to WeekCalendar.
 */
package app.device;

import java.sql.Date;
import java.util.Calendar;

public class DayUtils {
    /**
     * Compares the given day name with the weekday of the timestamp: 2 when the
     * weekday is the same or up to two days later, 1 when it is further ahead,
     * 3 when it is earlier, otherwise 0.
     */
    public static int compareWeekDay(String str, Long l) {
        Date date = new Date(l.longValue());
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Calendar numbers Sunday as 1, so the weekday is mapped to its name and back to get a
        // Monday-based index. Example: str "MON" (1) with a Friday timestamp (5) gives 1 + 2 < 5,
        // so 1; str "FRI" (5) with a Tuesday (2) gives 2 < 5, so 3.
        int dayNameToIndex = dayNameToIndex(dayIndexToName(instance.get(Calendar.DAY_OF_WEEK)));
        int dayNameToIndex2 = dayNameToIndex(str);
        if (dayNameToIndex2 != dayNameToIndex && dayNameToIndex2 + 1 != dayNameToIndex && dayNameToIndex2 + 2 != dayNameToIndex) {
            return dayNameToIndex2 + 2 < dayNameToIndex ? 1 : dayNameToIndex < dayNameToIndex2 ? 3 : 0;
        }
        return 2;
    }

    public static int dayNameToIndex(String str) {
        // Matching is exact and case-sensitive; any other string gives 0, and a null string throws
        // NullPointerException.
        return str.equals("MON") ? 1 : str.equals("TUE") ? 2 : str.equals("WED") ? 3 : str.equals("THU") ? 4 : str.equals("FRI") ? 5 : str.equals("SAT") ? 6 : str.equals("SUN") ? 7 : 0;
    }

    public static boolean isBeforeWeek(String str, Long l, int i) {
        Date date = new Date(l.longValue());
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // True when i is smaller than the timestamp's 1-based week number; dates on or before the
        // start date count as week 0.
        return i < WeekCalendar.countWeeks(instance);
    }

    private static String dayIndexToName(int i) {
        if (i == 1) {
            return "SUN";
        }
        if (i == 2) {
            return "MON";
        }
        if (i == 3) {
            return "TUE";
        }
        if (i == 4) {
            return "WED";
        }
        if (i == 5) {
            return "THU";
        }
        if (i == 6) {
            return "FRI";
        }
        if (i == 7) {
            return "SAT";
        }
        return null;
    }
}

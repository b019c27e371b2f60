package app.camera;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * this class is responsible to convert date values into text representation
 */
@SuppressLint("SimpleDateFormat")
public class DateTextFormatter {

    /**
     * formats the current date time to a string according to specified format
     *
     * @param format the formatting string
     * @return formatted string
     */
    public static String formatUtcNow(String format) {
        Date d = new Date(System.currentTimeMillis());

        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe. An invalid pattern throws IllegalArgumentException.
        DateFormat sdf = new SimpleDateFormat(format);
        // Only this method pins the output to UTC. The others format in the formatter's default
        // zone, the device time zone.
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        sdf.setTimeZone(utcTimeZone);
        String formattedDate = sdf.format(d);

        return formattedDate;
    }

    /**
     * formats specified date to a string according to specified format
     *
     * @param timeMilli the date time in millis
     * @param format    the formatting string
     * @return formatted string
     */
    public static String formatTimeMillis(long timeMilli, String format) {
        DateFormat sdf = new SimpleDateFormat(format);

		/* convert the current date time to current time zone date time*/
        Calendar cal = Calendar.getInstance();
        // The Calendar only carries the instant. The zone of the text comes from the formatter's
        // default, not from the Calendar.
        cal.setTimeInMillis(timeMilli);
        String formattedDate = sdf.format(cal.getTime());

        return formattedDate;
    }

    /**
     * formats specified time stamp to a string according to date and time format
     *
     * @param timeMilli the date time in millis
     * @return formatted string
     */
    public static String formatDateAndTime(Context context, long timeMilli) {
        Date timestamp = new Date(timeMilli);
        SimpleDateFormat sdf;
        // Follows the device 12/24-hour setting. In the other branch, hh gives 01-12 and aa
        // appends the AM/PM marker.
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            // EEEE is the full weekday name in the default locale.
            sdf = new SimpleDateFormat("EEEE, MM/dd/yyyy HH:mm");
        } else {
            sdf = new SimpleDateFormat("EEEE, MM/dd/yyyy hh:mm aa");
        }
        String formattedDate = sdf.format(timestamp);

        return formattedDate;
    }

    /**
     * formats specified time stamp to a string according to date format
     *
     * @param timeMilli the date time in millis
     * @return formatted string
     */
    public static String formatDate(Context context, long timeMilli) {
        Date timestamp = new Date(timeMilli);
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = sdf.format(timestamp);

        return formattedDate;
    }

    /**
     * formats specified time stamp to a string according to week day format
     *
     * @param timeMilli the date time in millis
     * @return formatted string
     */
    public static String formatWeekday(Context context, long timeMilli) {
        Date timestamp = new Date(timeMilli);
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("EEEE");
        String formattedDate = sdf.format(timestamp);

        return formattedDate;
    }

    /**
     * formats specified time stamp to a string according to week day and date format
     *
     * @param timeMilli the date time in millis
     * @return formatted string
     */
    public static String formatWeekdayAndDate(Context context, long timeMilli) {
        Date timestamp = new Date(timeMilli);
        SimpleDateFormat sdf;
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            sdf = new SimpleDateFormat("EEEE, MM/dd/yyyy");
        } else {
            sdf = new SimpleDateFormat("EEEE, MM/dd/yyyy");
        }
        String formattedDate = sdf.format(timestamp);

        return formattedDate;
    }

    /**
     * formats specified time stamp to a string according to time format
     *
     * @param timeMilli the date time in millis
     * @return formatted string
     */
    public static String formatTime(Context context, long timeMilli) {
        Date timestamp = new Date(timeMilli);
        SimpleDateFormat sdf;
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("hh:mm aa");
        }
        String formattedDate = sdf.format(timestamp);
        return formattedDate;
    }

    /**
     * computes the number of weeks since the specified time stamp
     *
     * @param timeStampInMilli the time to compute the number of weeks
     * @return the number of weeks ellapsed from now
     */
    public static long weeksSince(long timeStampInMilli) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeStampDif = currentTime - timeStampInMilli;
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 fits in an int, so the int arithmetic does not
        // overflow before widening to long.
        long weekMilli = 7 * 24 * 60 * 60 * 1000;
        // A timestamp equal to now or in the future gives 0. Integer division drops partial weeks,
        // so 13 days gives 1.
        if (timeStampDif > 0) {
            return timeStampDif / weekMilli;
        } else {
            return 0;
        }
    }
}

/*
 * Builds time and notification records for in-store tracking and computes the minutes spent on TW
 * and OR tasks today. The minute total joins three sources: rows in TimeSheetManager's cached
 * records, the running time of the given task if it started today, and overlap from tasks that
 * cross midnight. Day tests compare only the day of month of two times in the default time zone.
 * The record builders read the signed-in employee from AuthenticationManager and, for the in-store
 * log, the device id from DeviceUtil and a week index from WeekCalendar.
 */
package app.device;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import records.CollectionRecord;
import app.task.ShelfTaskRecord;
import app.timesheet.TimeSheetData;
import app.timesheet.TimeSheetManager;
import app.timesheet.TimeSheetRow;

import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.instoretimetracker.IInStoreNotificationLogManager;
import com.cysania.collection.framework.instoretimetracker.InStoreNotificationData;
import com.cysania.collection.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeTrackingUtil {

    /**
     * BREAK_TIME maps to "BR" and every other type, including null, maps to "ML". getCurrentEmployee()
     * must return a user here, because its employeeId is read directly.
     */
    public static CollectionRecord buildNotificationLog(Context context, IInStoreNotificationLogManager.NotificationType notificationType, int clearData){
        CollectionRecord record = new CollectionRecord();
        record.setCollectionDate(Calendar.getInstance().getTimeInMillis());
        record.setEmployeeId(AuthenticationManager.getInstance(context).getCurrentEmployee().employeeId);
        record.setActivityType((notificationType == IInStoreNotificationLogManager.NotificationType.BREAK_TIME) ? "BR" : "ML");
        // clearData is stored as the accrued interval; logNotification passes -1.
        record.setIntervalAccrued(clearData);
        return record;
    }
    /**
     * Unlike buildNotificationLog, a null type stays null here instead of becoming ML. getDeviceId
     * can read a settings file from external storage, so building this record may touch the disk.
     */
    public static InStoreNotificationData buildInStoreLog(Context context, IInStoreNotificationLogManager.NotificationType notificationType,
                                                          int intervalAccrued, int notificationCount, String intervalAction) {
        InStoreNotificationData record = new InStoreNotificationData();
        record.setNotificationDate(Calendar.getInstance().getTimeInMillis());
        record.setIriWeek(WeekCalendar.getWeekIndex(Calendar.getInstance()));
        record.setDeviceId(DeviceUtil.getDeviceId(context));
        record.setIntervalAccrued(intervalAccrued);
        record.setIntervalNotification(notificationCount);
        record.setEmployeeId(AuthenticationManager.getInstance(context).getCurrentEmployee().employeeId);
        if (notificationType != null) {
            record.setNotificationType((notificationType ==
                    IInStoreNotificationLogManager.NotificationType.BREAK_TIME) ? "BR" : "ML");
        } else {
            record.setNotificationType(null);
        }
        record.setIntervalAction(intervalAction);
        return record;
    }
    /**
     * Renders minutes as H:MM with fractions truncated: 7.9 gives 0:07, 75 gives 1:15 (75 % 60 is
     * 15, 75 / 60 is 1.25 cast to 1), and 605 gives 10:05. Negative input matches none of the
     * under-an-hour branches and returns null.
     */
    public static String formatMinutes(double totalMinutes) {
        String result = null;
        if (totalMinutes < 60) {
            //less than an hour
            if (totalMinutes == 0) {
                result = "0:00";
            }
            if (totalMinutes > 0 && totalMinutes < 10) {
                result = "0:0" + (int) totalMinutes;
            } else if (totalMinutes >= 10) {
                result = "0:" + (int) totalMinutes;
            }

        } else {
            double rem_minutes = 0;
            double quotient = 0;
            rem_minutes = totalMinutes % 60;
            quotient = totalMinutes / 60;
            int underMinute = (int) rem_minutes;
            int overHours = (int) quotient;
            if(rem_minutes < 10) {
                result = overHours + ":0" + underMinute;
            }  else {
                result = overHours + ":" + underMinute;
            }
        }
        Log.i("The result is ", "result: " + result);
        return result;
    }

    /**
     * Builds the record with -1 as the accrued interval and returns whatever
     * LogUtil.insertTimeRecord returns for it.
     */
    public static CollectionRecord logNotification(Context context, IInStoreNotificationLogManager.NotificationType notificationType){

        return LogUtil.insertTimeRecord(context, buildNotificationLog(context, notificationType,-1));
    }
    /**
     * Adds two parts: getOverlapMinutes for the given task when reloadOrRecords returns true, and,
     * for the first edit record coded TW or OR that started the calendar day before whenMs and
     * ended on whenMs's day, the minutes from that day's midnight to its end. Both lists are
     * fetched before reloadOrRecords runs, and the edit records are scanned only when the sheet
     * records list is non-empty.
     */
    private static int calcOverlapMinutes(Context context, ShelfTaskRecord shelfTaskRecord, long whenMs) {
        Calendar whenCal = Calendar.getInstance();
        whenCal.setTimeInMillis(whenMs);
        ArrayList<ShelfTaskRecord> overLapRecords = TimeSheetManager.getInstance().getEditRecords();
        ArrayList<TimeSheetData> startTime = TimeSheetManager.getInstance().getRecords();
        long overLapMinutes = 0;
        if (TimeSheetManager.getInstance().reloadOrRecords(context)) {
            overLapMinutes = getOverlapMinutes(shelfTaskRecord);
        }
        // a TW/OR task that started the day before and ended today adds its minutes since midnight
        if (startTime.size() > 0) {
            for (ShelfTaskRecord shelfTask : overLapRecords) {
                Calendar startTimeCal = Calendar.getInstance();
                Calendar endTimeCal = Calendar.getInstance();
                startTimeCal.setTimeInMillis(shelfTask.startTime);
                endTimeCal.setTimeInMillis(shelfTask.endTime);

                if (shelfTask.code.contentEquals("TW") || shelfTask.code.contentEquals("OR")) {
                    // Different DATE fields with end after start mark a span across midnight, and
                    // dayAfterStart limits the match to tasks that began exactly one day earlier.
                    // Example: 22:30 to 01:45, with whenMs on the end day, adds 105 minutes.
                    if (startTimeCal.get(Calendar.DATE) != endTimeCal.get(Calendar.DATE) && endTimeCal.after(startTimeCal)) {
                        Calendar dayAfterStart = (Calendar) startTimeCal.clone();
                        dayAfterStart.add(Calendar.DATE, 1);
                        if (whenCal.get(Calendar.DATE) == endTimeCal.get(Calendar.DATE) && whenCal.get(Calendar.DATE) == dayAfterStart.get(Calendar.DATE)) {
                            Calendar sod = Calendar.getInstance();
                            sod.setTimeInMillis(whenMs);
                            sod.set(Calendar.HOUR_OF_DAY, 0);
                            sod.set(Calendar.MINUTE, 0);
                            sod.set(Calendar.SECOND, 0);
                            sod.set(Calendar.MILLISECOND, 0);
                            overLapMinutes += (endTimeCal.getTimeInMillis() - sod.getTimeInMillis()) / DateUtils.MINUTE_IN_MILLIS;
                            // Only the first matching record is counted; later crossing tasks are
                            // not added.
                            break;
                        }
                    }
                }
            }
        }
        Log.d("TimeUtil", "when endtime is not -1 : " + overLapMinutes);
        return (int) overLapMinutes;
    }
    /**
     * Returns the minutes from today's midnight to now when the task started on another day of
     * month and has no end time (-1); otherwise 0, including for a null task. Example: started
     * yesterday and now 09:20 gives 560.
     */
    public static long getOverlapMinutes(ShelfTaskRecord shelfTaskRecord){
        long total_minutes_overlap_date = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar sod = Calendar.getInstance();
        sod.set(Calendar.HOUR_OF_DAY, 0);
        sod.set(Calendar.MINUTE, 0);
        sod.set(Calendar.SECOND, 0);
        sod.set(Calendar.MILLISECOND, 0);
        if (shelfTaskRecord != null) {
            long st = shelfTaskRecord.getStartTime();
            long et = shelfTaskRecord.getEndTime();
            if (!isToday(st) && et == -1) {
                Log.d("TimeUtil", "start time is previous day and end time is not entered");
                total_minutes_overlap_date = (calendar.getTimeInMillis() - sod.getTimeInMillis()) / DateUtils.MINUTE_IN_MILLIS;
            }
        }
        Log.d("TimeUtil", "getTotalMinutesOverlapDate : " + total_minutes_overlap_date);
        return total_minutes_overlap_date;
    }
    /**
     * Sums the TW and OR status values of today's sheet rows, adds minutes since the task's start
     * if it began today, then adds calcOverlapMinutes. Rows titled ChildHeader are skipped, and
     * each other TW or OR row must hold an integer in status or Integer.valueOf throws
     * NumberFormatException. Example: rows of 30 and 45, a task started 20 minutes ago today and
     * no overlap give 95.
     */
    public static int getTotalMinutes(Context context, ShelfTaskRecord shelfTaskRecord) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        long when = calendar.getTimeInMillis();
        int TimeSpent = 0;
        int diff_minutes = 0;
        ArrayList<TimeSheetData> startTime = TimeSheetManager.getInstance().getRecords();
        for (int j = 0; j < startTime.size(); j++) {
            // A sheet entry is matched to today by its id, read as a time in milliseconds.
            if (isToday(startTime.get(j).id)) {
                for (TimeSheetRow datarow : startTime.get(j).entries) {
                    if (!datarow.title.contentEquals("ChildHeader")) {
                        if (datarow.description.contentEquals("TW") || datarow.description.contentEquals("OR")) {
                            TimeSpent += Integer.valueOf(datarow.status);
                        }
                    }
                }
            }
        }
        Log.d("TimeUtil", "Time Spent is: " + TimeSpent);
        if (shelfTaskRecord != null) {
            long st = shelfTaskRecord.getStartTime();
            if (isToday(st)) {
                Log.d("TimeUtil", "Same day");
                long diff = when - st;
                diff_minutes = (int) (diff / DateUtils.MINUTE_IN_MILLIS);
            }
        }
        Log.d("TimeUtil", "diff_minutes is: " + diff_minutes);
        int totalMinutes = TimeSpent + diff_minutes + calcOverlapMinutes(context, shelfTaskRecord, calendar.getTimeInMillis());
        Log.d("TimeUtil", "total minutes is: " + totalMinutes);
        return totalMinutes;
    }

    /**
     * Compares only DAY_OF_MONTH; month and year are not read, so 3 March and 3 April count as the
     * same day.
     */
    public static boolean isSameDay(Calendar c1, Calendar c2) {
        if (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Same day-of-month comparison between the given time and now, in the default time zone.
     */
    public static boolean isToday(long startRecord) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(startRecord);

        if (c1.get(Calendar.DAY_OF_MONTH) == (calendar.get(Calendar.DAY_OF_MONTH))) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * True when the day of month, hour and minute of the given time equal those of now; seconds
     * are ignored, so 10:15:00 and 10:15:59 match. An exception gives false.
     */
    public static boolean isSameMinute(long lastnotificationTimeTme) {
        boolean isSameMinute = false;
        try {
            Calendar to = Calendar.getInstance();
            to.setTimeInMillis(System.currentTimeMillis());

            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(lastnotificationTimeTme);

            if (c1.get(Calendar.DAY_OF_MONTH) == (to.get(Calendar.DAY_OF_MONTH)) && c1.get(Calendar.HOUR_OF_DAY) == (to.get(Calendar.HOUR_OF_DAY))
                    && c1.get(Calendar.MINUTE) == (to.get(Calendar.MINUTE))){
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isSameMinute;

    }

    /**
     * Looks up this period's notification record. Returns its count, or 0 when there is none, and
     * the caller then inserts the record.
     */
    public static int getNotificationCount(Context context, IInStoreNotificationLogManager.NotificationType
            notificationType) {
        // The count is the intervalAccrued of the record logNotification returns after its insert
        // call; a null result gives 0.
        CollectionRecord m = logNotification(context, notificationType);
        if (m != null) {
            return m.getIntervalAccrued();
        }
        return 0;
    }
}

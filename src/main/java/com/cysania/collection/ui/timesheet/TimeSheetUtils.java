/*
 * Holds timesheet thresholds and week totals. regularMinutes and warningMinutes are static, shared
 * with the rollover dialog and the list adapter, and default to 480 and 100 until reloadSettings
 * replaces them from the stored summary. getWeekTotals reads the current week's setup strings
 * through the constructor's context.
 */
package com.cysania.collection.ui.timesheet;

import android.content.Context;

import app.device.WeekCalendar;
import app.task.ShelfCounter;
import app.task.TaskDataSource;
import app.task.TaskManager;
import app.timesheet.TimeSheetManager;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeSheetUtils {


    public static int regularMinutes = 480;
    public static int warningMinutes = 100;
    private final Context context;

    public TimeSheetUtils(Context context) {
        this.context = context;
    }


    /**
     * Returns [regular, week total, regular − 2, regular − 3], taken from entries 3 and 2 of the
     * week's setup strings; "480" in entry 3 gives 480, then 478 and 477. If the list is short or
     * an entry is not a number, all four values stay 0.
     */
    public int[] getWeekTotals() {
        int[] result = new int[4];
        try {
            TaskDataSource dataSource = TaskManager.getInstance();
            int weekIndex=WeekCalendar.getWeekIndex(Calendar.getInstance());
            ArrayList<String> list = dataSource.getTaskSetupStrings(context,weekIndex);
            int weekTotal = Integer.parseInt(list.get(2));
            int regularTotal = Integer.parseInt(list.get(3));
            result[0] = regularTotal;
            result[1] = weekTotal;
            result[2] = regularTotal - 2;
            result[3] = regularTotal - 3;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Overwrites the static thresholds for every user of this class, then hands TimeSheetManager a
     * fresh activity list.
     */
    public void reloadSettings() {
        ShelfCounter summary = TimeSheetManager.getInstance().loadSummary(context);
        regularMinutes = summary.getRank();
        warningMinutes = summary.getSize();
        TimeSheetManager.getInstance().setItems( TaskManager.getInstance().getActivities(context));
    }

    public enum ACTIVITY_STATUS_FLAG {
        ADDED, UPDATED
    }
}

/*
 * Shows the signed-in employee's timesheet for a two-week window as an expandable list of days,
 * and opens break and meal reminder screens. onCreateView sets the data source and manager, then
 * initViews fixes the starting window from computeWeekNumbers. Each onResume rebuilds the list
 * through refreshList (loadCursorData, then groupEntriesByDate, then a newest-first sort) and then
 * runs NotificationTask, whose background checks decide which dialogs onPostExecute starts. The
 * arrows move both week fields by two within bounds kept in weekNumbers and rebuild through
 * reloadList. Records live in the TimeSheetManager instance from getInstance, groupedByDate is
 * static, and the break and meal thresholds are set only as a side effect of isBreakTimeAllowed
 * and isMealTimeAllowed.
 */
package com.cysania.collection.ui.timesheet;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.task.TaskManager;
import app.task.TaskDataSource;
import app.task.ShelfTaskRecord;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.instoretimetracker.IInStoreNotificationLogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIBaseActivity;
import com.cysania.collection.ui.timesheet.adapters.TimeSheetExpandAdapter;

import app.timesheet.TimeSheetData;
import app.timesheet.TimeSheetManager;
import app.timesheet.TimeSheetRow;

import app.device.WeekCalendar;
import app.device.DeviceUtil;
import app.device.PrefsUtil;
import app.device.TimeTrackingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import app.camera.DialogHelper;
import actionbar.ActionBarConfig;

/**
 * The fragment is its own click listener for the two arrow images, while the list, the add button
 * and dialog callbacks go through lambdas. The query callbacks both return false, so searching
 * adds nothing of its own.
 */
@SuppressLint("ValidFragment")
public class InStoreCollectionFragment extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener {

    private TextView totalHeading;
    private View rootView;
    private SearchView searchView;
    private TaskDataSource dataSource;
    private ExpandableListView expandableList;
    private TimeSheetExpandAdapter timeSheetAdapter;
    private TextView emptyView;
    private TextView weekLeftLabel;
    private TextView weekRightLabel;
    private TextView firstWeekNumberLabel;
    private TextView secondWeekNumberLabel;
    public ImageView previousArrow;
    public ImageView nextArrow;
    /**
     * Week index passed to the record query and shown on the left label. Navigation always moves
     * it together with secondWeek, two weeks at a time.
     */
    private int firstWeek;
    /**
     * Second week of the window. The pay period counts as closed only when both firstWeek and
     * secondWeek are before the current week index.
     */
    private int secondWeek;
    private int currentWeek;
    private ImageView addButton;
    /**
     * Static, so one map is shared by every instance of this fragment. It is rebuilt by
     * groupEntriesByDate, and getDateHeader reads its keys by position, so the two must see the
     * same map between calls.
     */
    private static Map<Long, List<ShelfTaskRecord>> groupedByDate;

    private TimeSheetManager timeSheetManager;
    private ActionBarConfig settings;
     private final String TAG = "InStoreCollectionFragment";
    private InStoreTimeSheetHomeFragment parentFragment =null;
    public ActionBarConfig dialogHelper = new ActionBarConfig();
    /**
     * Filled once in initViews. Index 0 is the highest allowed secondWeek for the next arrow and
     * index 3 the lowest allowed firstWeek for the previous arrow.
     */
    private int[] weekNumbers;
    /**
     * Written only inside isBreakTimeAllowed, so it holds a usable value only after that call.
     * checkBreakTimeNotification divides by it; a zero value throws ArithmeticException, which
     * that method's catch turns into a return of 0.
     */
    private int breakThresholdMinutes;
    private int mealThresholdMinutes;

    /**
     * The no-argument constructor leaves settings and parentFragment null.
     */
    public InStoreCollectionFragment() {
    }

    /**
     * Sets the two date labels for a 14-day span. The start is one day before the week start of
     * weekIndex and the end is 13 days later; for a week starting on day D, the labels show D-1
     * and D+12. Both use the pattern from the date_formate_3 resource.
     */
    @SuppressLint("SimpleDateFormat")
    private void showWeekInterval(int weekIndex) {
        Calendar calendar = WeekCalendar.getWeekStart(weekIndex);
        calendar.add(Calendar.DATE, -1);
        String timesheetWeekLeft1 = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_formate_3)).format(calendar.getTime());
        weekLeftLabel.setText(timesheetWeekLeft1);

        // Cloned so that moving the end date leaves the start calendar unchanged.
        Calendar endCalendar = (Calendar) calendar.clone();
        endCalendar.add(Calendar.DATE, 13);
        Date endWeekDate = endCalendar.getTime();
        String timesheetWeekRight1 = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_formate_3)).format(endWeekDate);
        weekRightLabel.setText(timesheetWeekRight1);

    }
    /**
     * Stores the settings and the parent fragment, and sets currentWeek from today's date.
     */
    @SuppressLint("ValidFragment")
    public InStoreCollectionFragment(ActionBarConfig settings, int weekIndex, InStoreTimeSheetHomeFragment inStoreTimeSheetHomeFragment) {
        this.settings = settings;
        currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
        this.parentFragment =inStoreTimeSheetHomeFragment;
    }
    /**
     * Starts the break reminder screen only for a positive count, so a zero or negative result
     * from checkBreakTimeNotification opens nothing. With SINGLE_TOP and CLEAR_TOP together, an
     * instance already in the task is brought forward, with screens above it cleared, instead of a
     * second copy being stacked.
     */
    private void startBreakTimeDialog(String action, int intervalNumber) {

        if (intervalNumber > 0) {
            Log.d("ScreenFragment", "showBreakTimeDialog ");
            Intent intent = new Intent(getActivity(), BreakTimeDialog.class);
            intent.putExtra("ACTION", action);
            intent.putExtra("INTERVAL", intervalNumber);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    /**
     * Same as startBreakTimeDialog, but for MealTimeDialog, with the count from
     * checkMealTimeNotification.
     */
    private void startMealTimeDialog(String action, int intervalNumber) {
        if (intervalNumber > 0) {
            Log.d("ScreenFragment", "showMealTimeDialog ");
            Intent intent = new Intent(getActivity(), MealTimeDialog.class);
            intent.putExtra("ACTION", action);
            intent.putExtra("INTERVAL", intervalNumber);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    /**
     * Returns how many break intervals to announce, or 0 when breaks are not allowed, the open
     * record's minutes are below the threshold, nothing changed since the logged count, or
     * anything throws. isBreakTimeAllowed must run first, because it loads breakThresholdMinutes.
     */
    private int checkBreakTimeNotification() {
        int notificationTimeInterval =0;

        try {
            if (isBreakTimeAllowed()) {

                ShelfTaskRecord record = TimeSheetManager.getInstance().getOpenTimeSheetRecord(getActivity());
                int totalTimeSpent = TimeTrackingUtil.getTotalMinutes(getActivity(), record);
                if (totalTimeSpent >= breakThresholdMinutes) {

                    // Worked example: a threshold of 120 and 250 minutes spent give 2 intervals
                    // accrued. With 1 logged before, the difference is 1.
                    int totalIntervalAccrued = totalTimeSpent / breakThresholdMinutes;
                    int totalAccruedPreviously = TimeTrackingUtil.getNotificationCount(getActivity(), IInStoreNotificationLogManager.NotificationType.BREAK_TIME);
                    Log.d("ScreenFragment", "totalTime Spent for the day: " + totalTimeSpent);
                    Log.d("ScreenFragment", "totalIntervalAccrued for this time: " + totalIntervalAccrued);
                    Log.d("ScreenFragment", "totalAccruedPreviously : " + totalAccruedPreviously);
                    int diffBetweenCurrentAndPreviousAccruedInterval = totalIntervalAccrued - totalAccruedPreviously;
                    Log.d("ScreenFragment", "diffBetweenCurrentAndPreviousAccruedInterval : " + diffBetweenCurrentAndPreviousAccruedInterval);
                    Log.d("ScreenFragment", "Mod result is : " + totalTimeSpent % breakThresholdMinutes);
                    Log.d("ScreenFragment", " ");
                    Log.d("ScreenFragment", " ");
                    //TODO : refactor repetitive code into method
                    if (diffBetweenCurrentAndPreviousAccruedInterval != 0) {
                        // A first interval is always reported as 1. After that, only the
                        // difference is reported: 2 accrued with 1 logged gives 1. If the
                        // difference is negative (for example 2 accrued but 3 logged), the
                        // negative value is logged and returned, and the inner block and
                        // startBreakTimeDialog both skip it.
                        int intervalNumberNotification = totalIntervalAccrued == 1 ? totalIntervalAccrued : diffBetweenCurrentAndPreviousAccruedInterval;
                        notificationTimeInterval=intervalNumberNotification;
                        // Stores a SHOW log entry carrying both the total accrued and the reported
                        // interval. This happens before the count is read again below.
                        LogUtil.storeInStoreRecord(getActivity(), TimeTrackingUtil.buildInStoreLog(getActivity(), IInStoreNotificationLogManager.NotificationType.BREAK_TIME, totalIntervalAccrued, intervalNumberNotification, "SHOW"));
                            if (intervalNumberNotification > 0) {
                                // The notification count is read again after the store. A zero
                                // count takes the delete path, and anything else calls
                                // getRecordStatus for the same BREAK_TIME log.
                                if(TimeTrackingUtil.getNotificationCount(getActivity(), IInStoreNotificationLogManager.NotificationType.BREAK_TIME) == 0) {
                                    LogUtil.deleteTimeRecord(getActivity(), TimeTrackingUtil.buildNotificationLog(getActivity(), IInStoreNotificationLogManager.NotificationType.BREAK_TIME, totalIntervalAccrued));
                                }
                                 else{
                                    LogUtil.getRecordStatus(getActivity(), TimeTrackingUtil.buildNotificationLog(getActivity(),IInStoreNotificationLogManager.NotificationType.BREAK_TIME, totalIntervalAccrued));
                                }
                            }


                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationTimeInterval;
    }

    /**
     * Same steps as checkBreakTimeNotification, but with mealThresholdMinutes from
     * isMealTimeAllowed and MEAL_TIME logs. For example, a threshold of 300 and 610 minutes give 2
     * accrued, and with 2 logged before the difference is 0, so nothing is stored and 0 is
     * returned.
     */
    private int checkMealTimeNotification() {
        int mealTimeInterval =0;
        try {
            if (isMealTimeAllowed()) {
                ShelfTaskRecord record = TimeSheetManager.getInstance().getOpenTimeSheetRecord(getActivity());
                int totalTimeSpent = TimeTrackingUtil.getTotalMinutes(getActivity(), record);
                if  (totalTimeSpent >= mealThresholdMinutes) {
                    int totalIntervalAccrued = totalTimeSpent / mealThresholdMinutes;
                    Log.d("ScreenFragment", " ");
                    Log.d("ScreenFragment", " ");
                    int totalAccruedPreviously = TimeTrackingUtil.getNotificationCount(getActivity(), IInStoreNotificationLogManager.NotificationType.MEAL_TIME);
                    Log.d("ScreenFragment", "totalTime Spent for the day: " + totalTimeSpent);
                    Log.d("ScreenFragment", "totalIntervalAccrued for this time: " + totalIntervalAccrued);
                    Log.d("ScreenFragment", "totalAccruedPreviously : " + totalAccruedPreviously);
                    int diffBetweenCurrentAndPreviousAccruedInterval = totalIntervalAccrued - totalAccruedPreviously;
                    Log.d("ScreenFragment", "diffBetweenCurrentAndPreviousAccruedInterval : " + diffBetweenCurrentAndPreviousAccruedInterval);
                    Log.d("ScreenFragment", "Mod result is : " + totalTimeSpent % mealThresholdMinutes);
                    //TODO : refactor repetitive code into method

                    if (diffBetweenCurrentAndPreviousAccruedInterval != 0) {
                        int intervalNumberNotification = totalIntervalAccrued == 1 ? totalIntervalAccrued : diffBetweenCurrentAndPreviousAccruedInterval;
                        mealTimeInterval=intervalNumberNotification;
                        LogUtil.storeInStoreRecord(getActivity(), TimeTrackingUtil.buildInStoreLog(getActivity(), IInStoreNotificationLogManager.NotificationType.MEAL_TIME, totalIntervalAccrued, intervalNumberNotification, "SHOW"));

                        if (intervalNumberNotification > 0) {
                            if(TimeTrackingUtil.getNotificationCount(getActivity(), IInStoreNotificationLogManager.NotificationType.MEAL_TIME) == 0 ) {
                                LogUtil.deleteTimeRecord(getActivity(), TimeTrackingUtil.buildNotificationLog(getActivity(), IInStoreNotificationLogManager.NotificationType.MEAL_TIME, totalIntervalAccrued));
                            }
                             else{
                                LogUtil.getRecordStatus(getActivity(), TimeTrackingUtil.buildNotificationLog(getActivity(),IInStoreNotificationLogManager.NotificationType.MEAL_TIME, totalIntervalAccrued));
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mealTimeInterval;
    }

    /**
     * Builds the group title from the first record of the i-th key in groupedByDate's key order,
     * as "DayName, MonthName day, year", with US-English names in the default time zone. The index
     * must follow the same key order that groupEntriesByDate loops over. groupingBy never creates
     * empty lists, so get(0) always has a record.
     */
    private String getDateHeader(int i)
    {



        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(groupedByDate.get(groupedByDate.keySet().toArray()[i]).get(      0).getStartTime());
        int year = cal.get(Calendar.YEAR);


        // Get name representation of month
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
        String dow = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);

        cal.getDisplayName(Calendar.DAY_OF_MONTH, Calendar.LONG, Locale.US);

        return (dow+", "+month+" "+day+", "+year);
    }

    /**
     * Replaces the manager's edit records with the rows for firstWeek, the current employee and
     * this device. The records list is cleared too and stays empty until groupEntriesByDate fills
     * it. With no rows, it shows the empty view, and its text depends on whether the window is a
     * closed pay period.
     */
    private void loadCursorData() {

        String employeeId = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId;
        String didDevice = DeviceUtil.getDeviceId(getActivity());

        timeSheetManager.getEditRecords().clear();
        timeSheetManager.getRecords().clear();
        // Only firstWeek is passed to the query; secondWeek is not part of it.
        Cursor cursor = dataSource.queryRecordCursor(getActivity(), firstWeek, employeeId, didDevice);
        try {
            if(cursor.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
                if (cursor.moveToFirst()) {
                    do {
                        ShelfTaskRecord record = new ShelfTaskRecord();
                        // Every column is read as int, long and string. Only matching names,
                        // compared case-insensitively, are copied to the record, and other columns
                        // are ignored. The fields hold the columns as StoreLandingFragment's
                        // loadWeekRecords maps them.
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            String columnName = cursor.getColumnName(i);
                            int intValue = cursor.getInt(cursor.getColumnIndex(columnName));
                            Long longValue = cursor.getLong(cursor.getColumnIndex(columnName));
                            String stringValue = cursor.getString(cursor.getColumnIndex(columnName));

                            if (columnName.equalsIgnoreCase("iri_week")) {
                                record.sortOrder = intValue;
                            }
                            if (columnName.equalsIgnoreCase("Device_id")) {
                                record.title = stringValue;
                            }
                            if (columnName.equalsIgnoreCase("emp_id")) {
                                record.description = stringValue;
                            }
                            if (columnName.equalsIgnoreCase("activity")) {
                                record.code = stringValue;
                            }
                            if (columnName.equalsIgnoreCase("start_date_time")) {
                                record.startTime = longValue;
                            }
                            if (columnName.equalsIgnoreCase("end_date_time")) {
                                record.endTime = longValue;
                            }
                            if (columnName.equalsIgnoreCase("activity_time_in_minutes")) {
                                record.status = intValue;
                            }
                            if (columnName.equalsIgnoreCase("start_location")) {
                                record.progress = intValue;
                            }
                            if (columnName.equalsIgnoreCase("end_location")) {
                                record.stage = intValue;
                            }
                            if (columnName.equalsIgnoreCase("created_date_time")) {
                                record.rewardId = longValue;
                            }
                            if (columnName.equalsIgnoreCase("modified_date_time")) {
                                record.expireTime = longValue;
                            }
                            if (columnName.equalsIgnoreCase("Active")) {
                                record.quantity = intValue;
                            }
                            if (columnName.equalsIgnoreCase("Mileage")) {
                                record.claimTime = longValue;
                            }
                            if (columnName.equalsIgnoreCase("status")) {
                                record.iconUrl = stringValue;
                            }
                            if (columnName.equalsIgnoreCase("transmitted_date_time")) {
                                record.updateTime = longValue;
                            }
                        }
                        // Each row becomes one record, appended in cursor order, and
                        // groupEntriesByDate later keeps that order within each day.
                        timeSheetManager.getEditRecords().add(record);
                    } while (cursor.moveToNext());
                }

            } else {

                emptyView.setVisibility(View.VISIBLE);
                int thisWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
                // Example: with the current week at 30, a window of 27 and 28 is closed and gets
                // the closed-period text, while 29 and 30 get the general text.
                if (firstWeek < thisWeek && secondWeek < thisWeek) {
                    emptyView.setText(getActivity().getResources().getString(R.string.no_ca_timesheet_available_for_closed_pay_period));
                } else {
                    emptyView.setText(getActivity().getResources().getString(R.string.no_ca_timesheet_available));
                }
            }

        } catch(Throwable t){
            if(cursor != null) {
                cursor.close();
            }
            throw t;
        }
        cursor.close();
    }

    /**
     * Wires the views and fixes the starting window. It needs dataSource and timeSheetManager
     * already set, which is why onCreateView assigns them before calling this method.
     */
    private void initViews() {
        emptyView = (TextView) rootView.findViewById(R.id.noTimeSheetView);

        expandableList = (ExpandableListView) rootView.findViewById(R.id.timeSheetExpList);
        expandableList.setDividerHeight(0);
        expandableList.setChildDivider(null);
        // Captured so the lambdas below call back into this fragment.
        InStoreCollectionFragment _this = this;
        expandableList.setOnChildClickListener((expandableListView, view, i, i1, l) -> _this.onChildClicked(expandableListView, view, i, i1, l));

        addButton = (ImageView) rootView.findViewById(R.id.floatingActionButtonDrag);
        addButton.setOnClickListener(view -> _this.onAddActivityClick(view));

        weekLeftLabel = (TextView) rootView.findViewById(R.id.timesheetWeekIntervalLeft);
        weekRightLabel = (TextView) rootView.findViewById(R.id.timesheetWeekIntervalRight);
        firstWeekNumberLabel = (TextView) rootView.findViewById(R.id.firstWeekNumberTextView);
        secondWeekNumberLabel = (TextView) rootView.findViewById(R.id.secondWeekNumberTextView);

        totalHeading = (TextView) rootView.findViewById(R.id.totalHeading);
        totalHeading.setVisibility(View.GONE);

        // The window starts at the top of the allowed range (secondWeek equals weekNumbers[0]),
        // which is why the next arrow starts gray and the previous arrow white.
        weekNumbers = computeWeekNumbers();
        secondWeek = weekNumbers[0];
        firstWeek = weekNumbers[1];
        showWeekInterval(firstWeek);
        // The manager receives firstWeek and secondWeek here, and again after every arrow click in
        // onClick.
        timeSheetManager.setWeek(firstWeek);
        timeSheetManager.setYear(secondWeek);

        firstWeekNumberLabel.setText(String.valueOf(firstWeek));
        secondWeekNumberLabel.setText(String.valueOf(secondWeek));

        previousArrow = (ImageView) rootView.findViewById(R.id.previousArrow);
        previousArrow.setOnClickListener(_this);
        nextArrow = (ImageView) rootView.findViewById(R.id.nextArrow);
        nextArrow.setOnClickListener(_this);
        previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.back_white_arrow));
        nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_gray_arrow));



    }

    /**
     * Reads every row of the location cursor, so the last row's values win. It also updates
     * breakThresholdMinutes as a side effect. An empty cursor leaves breakAllowed at 0, so the
     * method returns false and the threshold keeps its old value. Only a stored value of exactly 1
     * allows breaks.
     */
    private boolean isBreakTimeAllowed()
    {
        Log.d("ScreenFragment", "isBreakTimeAllowedNow");
        boolean retval = false;
        Cursor cursor = TaskManager.getInstance().getLocationCursor(getActivity(), null);
        Log.d("ScreenFragment", "cusror count is: " +cursor.getCount());
        int breakAllowed = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    breakAllowed = cursor.getInt(cursor.getColumnIndex("break_input_allowed"));
                    breakThresholdMinutes = cursor.getInt(cursor.getColumnIndex("break_threshold_minutes"));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        Log.d("ScreenFragment", "break_time_allowed: " +breakAllowed);
        Log.d("ScreenFragment", "break_time_threshold: " +breakThresholdMinutes);
        retval = (breakAllowed == 1 ? true : false);
        return retval;
    }

    /**
     * Same as isBreakTimeAllowed, but for the meal columns, and it updates mealThresholdMinutes.
     */
    private boolean isMealTimeAllowed()
    {
        Log.d("ScreenFragment", "isBreakTimeAllowedNow");
        boolean retval = false;
        Cursor cursor = TaskManager.getInstance().getLocationCursor(getActivity(), null);
        Log.d("ScreenFragment", "cusror count is: " +cursor.getCount());
        int mealAllowed = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    mealAllowed = cursor.getInt(cursor.getColumnIndex("meal_input_allowed"));
                    mealThresholdMinutes = cursor.getInt(cursor.getColumnIndex("meal_threshold_minutes"));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        Log.d("ScreenFragment", "meal_time_allowed: " +mealAllowed);
        Log.d("ScreenFragment", "meal_time_threshold: " +mealThresholdMinutes);
        retval = (mealAllowed == 1 ? true : false);
        return retval;
    }

    /**
     * Rows titled "ChildHeader" are the per-code header rows from groupEntriesByDate, and clicks
     * on them do nothing. Positions index the same sorted list the adapter shows, so they match
     * the visible order. The method always returns true to mark the click as handled.
     */
    private boolean onChildClicked(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        if (!timeSheetManager.getRecords().get(groupPosition).entries.get(childPosition).title.contentEquals("ChildHeader"))
        {
            // This local shadows the currentWeek field and is recomputed from today on each click.
            int currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
            if (firstWeek < currentWeek && secondWeek < currentWeek) {
                Toast.makeText(getActivity(), "Cannot edit Activity in a closed Pay Period", Toast.LENGTH_SHORT).show();
            } else {

                Intent timeDetailsIntent = new Intent(getActivity(), TimeDetailsListActivity.class);
                // The date header string and the child's description go to the details screen,
                // along with both positions so it can find the same row.
                timeDetailsIntent.putExtra("TIME_DATE", timeSheetManager.getRecords().get(groupPosition).name);
                timeDetailsIntent.putExtra("TIME_COLLECTION_TYPE", timeSheetManager.getRecords().get(groupPosition).entries.get(childPosition).description);
                timeDetailsIntent.putExtra("group_position", groupPosition);
                timeDetailsIntent.putExtra("child_position", childPosition);
                timeDetailsIntent.putExtra("is_from_timesheet", true);
                startActivity(timeDetailsIntent);
            }
        }

        return true;
    }

    /**
     * Opens the details list in its non-timesheet mode. This is the positive button of the dialog
     * built in onAddActivityClick.
     */
    private void onAddActivityConfirm(DialogInterface dialog, int whichButton) {
        Intent timeDetailsIntent = new Intent(getActivity(), TimeDetailsListActivity.class);
        timeDetailsIntent.putExtra("is_from_timesheet", false);
        startActivity(timeDetailsIntent);
    }

    private static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * When reloadOrRecords returns true, a yes/no dialog asks before the details screen opens; the
     * negative button has no listener, and cancelling just dismisses it. This path does not check
     * the pay period. Otherwise a closed window shows a toast, and an open one starts the
     * new-entry screen.
     */
    private void onAddActivityClick(View view) {
        if (TimeSheetManager.getInstance().reloadOrRecords(getActivity())) {

            InStoreCollectionFragment _this = this;
            DialogInterface.OnClickListener positiveClickListener = (dialog, whichButton) -> {
                _this.onAddActivityConfirm(dialog, whichButton);
            };
            DialogInterface.OnCancelListener cancelListener = dialog -> {
                InStoreCollectionFragment.dismissDialog(dialog);
            };
            DialogHelper.showYesNoDialogFromResources(getActivity(), R.string.ca_timesheet_open_entry,
                    R.string.ca_timesheet_open_entry_error, positiveClickListener, null, cancelListener);

        } else {
            int currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
            if (firstWeek < currentWeek && secondWeek < currentWeek) {
                Toast.makeText(getActivity(), "Cannot Add Activity in a closed Pay Period", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(getActivity(), IRINewTimeEntryActivity.class));
            }
        }
    }

    /**
     * Full rebuild used on every resume: it reloads records, regroups them, sorts newest first,
     * and attaches a new adapter to the list. reloadList depends on the adapter created here.
     */
    private void refreshList(int i) {
        if (timeSheetManager.getEditRecords() != null) {
            timeSheetManager.getEditRecords().clear();
        }
        if (timeSheetManager.getRecords()!= null) {
            timeSheetManager.getRecords().clear();
        }

        loadCursorData();

        groupEntriesByDate();

        // DateDescComparator puts larger ids first, and the adapter and onChildClicked both rely
        // on this order.
        Collections.sort(timeSheetManager.getRecords(), new DateDescComparator());
        timeSheetAdapter = new TimeSheetExpandAdapter(getActivity());
        timeSheetAdapter.setGroups(timeSheetManager.getRecords());
        expandableList.setAdapter(timeSheetAdapter);
        Log.d("ScreenFragment", "groupedByDateList: " + groupedByDate.values());


    }

    /**
     * Groups the edit records by getDayOfMonth, then builds one TimeSheetData per day. Within a
     * day, the first record with a code not yet seen adds a header row, followed by an item row
     * for every record of that day whose code matches, ignoring case. Example: codes A, B, A give
     * header A, items 0 and 2, then header B, item 1. Record 2 is skipped later because A is
     * already a key.
     */
    private void groupEntriesByDate()
    {
        groupedByDate = timeSheetManager.getEditRecords().stream()
                .collect(Collectors.groupingBy(ShelfTaskRecord::getDayOfMonth));


        for( int i=0; i <groupedByDate.size(); i++)
        {
            ArrayList<ShelfTaskRecord> child;
            Map<String, ArrayList<ShelfTaskRecord>> groups = new HashMap<String, ArrayList<ShelfTaskRecord>>();
            ArrayList<TimeSheetRow> entries = new ArrayList<TimeSheetRow>();
            int children = groupedByDate.get(groupedByDate.keySet().toArray()[i]).size();
            for(int a =0; a< groupedByDate.get(groupedByDate.keySet().toArray()[i]).size(); ++a)
            {


                                    // listIterator(a).next() returns the same element as get(a),
                                    // so every value on these lines comes from record a of the
                                    // day's list. Each local then fills the TimeSheetRow argument
                                    // in its position.
                                    long id =  groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getStartTime();
                                    long quantity =  groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getEndTime();
                                    long claimTime =  groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getClaimTime();
                                    String storeNumber = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getCode();
                                    int startLocation = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getStatus();
                                    long endLocation = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getRewardId();
                                    long createdDate = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getExpireTime();
                                    int mileage = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getQuantity();
                                    int didDevice = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getSortOrder();
                                    String device = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getTitle();
                                    String collectionType = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next().getDescription();



                if (!groups.containsKey(storeNumber)) {
                    child= new ArrayList<ShelfTaskRecord>();
                    // first record of a new group key becomes the header row

                    child.add(groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(a).next());
                    entries.add(new TimeSheetRow(id, quantity, claimTime, storeNumber, "ChildHeader", startLocation, endLocation,
                            createdDate, mileage, didDevice, device, collectionType));


                    // This scan starts at index 0, so the header's own record is also listed as an
                    // item, and records before a can be included as well.
                    for(int c =0; c< groupedByDate.get(groupedByDate.keySet().toArray()[i]).size(); ++c)
                    {

                        if(groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getCode().equalsIgnoreCase(storeNumber)) {

                            long id1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getStartTime();
                            long quantity1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getEndTime();
                            long claimTime1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getClaimTime();
                            String storeNumber1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getCode();
                            int startLocation1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getStatus();
                            long endLocation1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getRewardId();
                            long createdDate1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getExpireTime();
                            int mileage1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getQuantity();
                            int didDevice1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getSortOrder();
                            String device1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getTitle();
                            String collectionType1 = groupedByDate.get(groupedByDate.keySet().toArray()[i]).listIterator(c).next().getDescription();

                            entries.add(new TimeSheetRow(id1, quantity1, claimTime1, storeNumber1, "ChildItem", startLocation1, endLocation1,
                                    createdDate1, mileage1, didDevice1, device1, collectionType1));

                            // The put runs on every match, but it always stores the same child
                            // list, so repeats change nothing.
                            groups.put(storeNumber, child);
                        }

                    }


                }


            }
            // The same index i is used here as in getDateHeader, so each title and timestamp
            // belong to the day group just built.
            String dateAndDayOfWeek = getDateHeader(i);
            long timestamp = groupedByDate.get(groupedByDate.keySet().toArray()[i]).get(0).getStartTime();
            TimeSheetData group = new TimeSheetData(dateAndDayOfWeek, timestamp, groups, entries);
            timeSheetManager.getRecords().add(group);
        }
    }





    /**
     * Used by the arrows: it reloads for the new firstWeek and updates the existing adapter in
     * place. It relies on loadCursorData clearing both lists and on refreshList having created
     * timeSheetAdapter.
     */
    private void reloadList() {
        loadCursorData();
        groupEntriesByDate();
        Collections.sort(timeSheetManager.getRecords(), new DateDescComparator());
        timeSheetAdapter.setGroups(timeSheetManager.getRecords());
        timeSheetAdapter.notifyDataSetChanged();

    }

    /**
     * Reads entries 2 and 3 of the task setup strings for the current week. Example: "21" and "22"
     * give {22, 21, 20, 19}. Both parses happen before any assignment, so a missing entry or a
     * non-numeric string leaves all four values at 0.
     */
    public int[] computeWeekNumbers() {
        int[] weeks = new int[4];
        try {
            int currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
            ArrayList<String> taskSetupStrings = dataSource.getTaskSetupStrings(getActivity(), currentWeek);
            int firstWeekNumber = Integer.parseInt(taskSetupStrings.get(2));
            int secondWeekNumber = Integer.parseInt(taskSetupStrings.get(3));
            weeks[0]=secondWeekNumber;
            weeks[1]=firstWeekNumber;
            weeks[2]= secondWeekNumber -2;
            weeks[3]= secondWeekNumber -3;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return weeks;
    }

    /**
     * Orders groups by id, larger first, with equal ids treated as equal. Example: ids 5, 9, 7
     * sort to 9, 7, 5.
     */
    class DateDescComparator implements Comparator<TimeSheetData>
    {
        @Override
        public int compare(TimeSheetData left, TimeSheetData right)
        {
            if (left.id == right.id ){
                return 0;
            }
            return ((left.id < right.id) ? 1 : -1);
        }
    }

    /**
     * Moves the window two weeks at a time within weekNumbers. Example: starting at 21 and 22 with
     * weekNumbers {22, 21, 20, 19}, the previous arrow moves to 19 and 20 and grays itself, and
     * the next arrow then returns to 21 and 22 and grays itself. Any click also updates the
     * manager's weeks and the add button.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        // Stops when the fragment is detached, because getResources and the reloads below need an
        // activity.
        if (getActivity() == null) {
            return;
        }

        if (v.getId() == R.id.nextArrow) {
            if (secondWeek < weekNumbers[0]) {
                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.back_white_arrow));
                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_white_arrow));
                secondWeek += 2;
                firstWeek += 2;
                reloadList();
                firstWeekNumberLabel.setText(String.valueOf(firstWeek));
                secondWeekNumberLabel.setText(String.valueOf(secondWeek));
            } else {
                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_gray_arrow));
            }
            if (secondWeek == weekNumbers[0]) {
                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_gray_arrow));
            }
            // The label always shows the span that starts at firstWeek.
            showWeekInterval(firstWeek);
        }

        if (v.getId() == R.id.previousArrow) {

           if (firstWeek > weekNumbers[3])
            {
                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.back_white_arrow));
                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_white_arrow));
                firstWeek -= 2;
                secondWeek -= 2;
                reloadList();
                firstWeekNumberLabel.setText(String.valueOf(firstWeek));
                secondWeekNumberLabel.setText(String.valueOf(secondWeek));
                // The showWeekInterval(firstWeek) call below runs right after this one and
                // overwrites the labels, so the span starting at firstWeek is what stays on
                // screen.
                showWeekInterval(secondWeek);
            } else {
                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_gray_arrow));
            }
            if (firstWeek == weekNumbers[3]) {
                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_gray_arrow));
            }
            showWeekInterval(firstWeek);

        }

        timeSheetManager.setWeek(firstWeek);
        timeSheetManager.setYear(secondWeek);



        // Hides the add button for a closed pay period. The rule is the same as in onChildClicked
        // and onAddActivityClick, so adding is blocked both here and there.
        int currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
        if (firstWeek < currentWeek && secondWeek < currentWeek) {
            addButton.setVisibility(View.INVISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order matters: dataSource and timeSheetManager must be assigned before initViews,
     * because computeWeekNumbers and setWeek use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dataSource = TaskManager.getInstance();

        rootView = inflater.inflate(R.layout.fragment_time_sheet_home, container, false);

        timeSheetManager = TimeSheetManager.getInstance();

        initViews();

        return rootView;
    }



    /**
     * Resets the edit flag and edit type that NotificationTask reads, so one edit is handled only
     * once. Failures are printed and ignored.
     */
    private void clearEditedFlags()
    {
        try {
            PrefsUtil.putBoolean(getActivity(), false, "IS_TIME_ACTIVITY_EDITED");
            PrefsUtil.putString(getActivity(), null, "TIME_ACTIVITY_EDITED_TYPE");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the reminder checks off the UI thread. The two counts are fields written in
     * doInBackground and read in onPostExecute.
     */
    private class NotificationTask extends AsyncTask<Void, Void, Integer> {
        int breakNotificationCount = 0;
        int mealNotificationCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The checks run only when the edit flag is set and the edit type is TW or OR. An ACTEDIT
         * log is stored unless an end time was entered for the open record, that flag is then
         * reset, and the break and meal checks run only when neither TW nor OR records load. The
         * method always returns 0, because the counts travel in the fields.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            Log.d("ScreenFragment", "doInBackground");
            try {
                    boolean hasTWrecord =  TimeSheetManager.getInstance().loadTwRecords(getActivity());
                    boolean hasORRecod = TimeSheetManager.getInstance().loadOrRecords(getActivity());
                    boolean is_time_activity_edited = PrefsUtil.getBoolean2(getActivity(), false, "IS_TIME_ACTIVITY_EDITED");

                    boolean is_end_time_entered_for_open_record = PrefsUtil.getBoolean2(getActivity(), false, "IS_END_TIME_ENTERED_FOR_OPEN_RECORD");
                    String eventType = PrefsUtil.getString2(getActivity(), null, "TIME_ACTIVITY_EDITED_TYPE");
                    Log.d("ScreenFragment", "eventType: " + eventType);
                    Log.d("ScreenFragment", "is_time_activity_edited: " + is_time_activity_edited);
                    Log.d("ScreenFragment", "is_end_time_entered_for_open_record: " + is_end_time_entered_for_open_record);
                    if(eventType != null && ((eventType.contentEquals("TW") || eventType.contentEquals("OR")) && is_time_activity_edited)) {
                        if(is_end_time_entered_for_open_record == false) {
                            LogUtil.storeInStoreRecord(getActivity(), TimeTrackingUtil.buildInStoreLog(getActivity(), null, -1, -1, "ACTEDIT"));

                        }

                        PrefsUtil.putBoolean(getActivity(), false, "IS_END_TIME_ENTERED_FOR_OPEN_RECORD");
                       if(hasTWrecord == false && hasORRecod == false){
                            breakNotificationCount = checkBreakTimeNotification();
                            mealNotificationCount = checkMealTimeNotification();
                            Log.d("ScreenFragment", "breakIntervalNotificationCount: " +breakNotificationCount);
                            Log.d("ScreenFragment", "mealIntervalNotificationCount: " +mealNotificationCount);
                         }
                        // Clearing the flags last means a failure earlier in this block leaves
                        // them set, and the check runs again on the next resume.
                        clearEditedFlags();
                    }
                } catch(Exception e) {

                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread. Each dialog opens only for a positive count, and only while
            // the fragment has an activity: a screen left meanwhile has none to start it from.
            if (getActivity() == null) {
                return;
            }
            startBreakTimeDialog(IRIBaseActivity.BREAK_TIME_ACTION, breakNotificationCount);
            startMealTimeDialog(IRIBaseActivity.MEAL_TIME_ACTION, mealNotificationCount);


            // Both dialog calls happen before this call.
            super.onPostExecute(result);
        }
    }

    /**
     * Rebuilds the list on every resume, so changes made in screens started from here appear when
     * the user returns. The reminder task starts after the rebuild.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList(0);
        new NotificationTask().execute();
    }

   /**
    * Does nothing while searchView is null.
    */
   public void collapseSearchView () {
       if (searchView != null) {
           searchView.onActionViewCollapsed();
        }
    }

    /**
     * Returning false leaves the submit to the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Returning false leaves text changes to the SearchView's default handling, and the list is
     * not filtered.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

}

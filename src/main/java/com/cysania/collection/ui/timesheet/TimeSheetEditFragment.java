/*
 * Lets the user edit or delete one time-tracking record. The record is loaded into a
 * ShelfTaskRecord either from the timesheet entry at the group and child positions passed in the
 * intent, or from the first active record held by TimeSheetManager. Date picks go through
 * updateDateSelection, which checks them against the current time, the other endpoint, minute
 * limits and week indexes before showing them. Save builds ContentValues with fillRecordValues and
 * fillTimeValues, checks them with validateRecord, then writes through TaskManager.
 * readIntentExtras must run before createContentView for the timesheet path to be taken, because
 * initViews reads the flag and positions it sets.
 */
package com.cysania.collection.ui.timesheet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.task.ShelfTaskRecord;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIBaseActivity;
import com.cysania.collection.ui.fragment.ActionBarFragment;
import com.cysania.collection.ui.fragment.ScreenFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;

import app.timesheet.TimeSheetManager;

import app.device.PrefsUtil;
import app.device.TimeTrackingUtil;
import app.device.WeekCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import actionbar.ActionBarConfig;

import app.model.ActivityItem;

import app.camera.DialogHelper;

import picker.DateTimePicker;

/**
 * Acts as the click listener for both date fields, both date icons, the save button and the delete
 * button, and routes each click through onClick.
 */
public class TimeSheetEditFragment extends ScreenFragment implements
        View.OnClickListener {
    /**
     * Last accepted start and end as Dates. They are set when the record loads and when a pick is
     * accepted, and they seed the picker's initial date.
     */
    private Date startDateValue, endDateValue;
    private ShelfTaskRecord activityRecord;
    private TextView eventTypeView;
    private Button saveButton, deleteButton;
    private EditText mileageEdit;
    private TextView mileageLabel;
    private TextView startDateView, endDateView;
    /**
     * -1 means no new time has been accepted in this session. fillTimeValues then falls back to
     * the stored record's times, and every rejected pick resets the matching value to -1.
     */
    private long startTimeMillis = -1, endTimeMillis = -1;
    private ImageView startDateIcon, endDateIcon;
    /**
     * Tells updateDateSelection which endpoint the picker result applies to. pickStartDate and
     * pickEndDate set exactly one of them before opening the picker.
     */
    private boolean selectingStart = false, selectingEnd = false;
    private View rootView;
    /**
     * Created lazily on the first pick and reused afterwards, so the min and max dates from that
     * first creation stay in force.
     */
    private DateTimePicker.DateTimePickerDialog dateTimePicker;
    /**
     * isFromTimesheet chooses the source and the save path. hasModifications drives the discard
     * prompt and stops a failed pick from disabling save once an earlier change was accepted.
     */
    private boolean isFromTimesheet = false, hasModifications = false;
    /**
     * The positions are stored as strings and parsed back to ints every time an entry is indexed.
     */
    private String activityType, groupPosition, childPosition;
    private final String logTag = TimeSheetEditFragment.class.getSimpleName();
    private TimeSheetUtils mTimeSheetUtils;
    /**
     * Twelve-hour display pattern (weekday, month/day/year, hour:minute, AM/PM) in the default
     * locale. It is built in initViews before the date views are filled.
     */
    private SimpleDateFormat dateFormat;

    public ActionBarConfig actionBarConfig = new ActionBarConfig();
    private final String screenTitle = TimeSheetEditFragment.class
            .getSimpleName();

    /**
     * Sets the back icon, height and title used by the action bar. createContentView passes this
     * config to notifySettings.
     */
    @Override
    public void resetScanForm() {
        super.resetScanForm();
        actionBarConfig.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        actionBarConfig.height = 60;
        actionBarConfig.line1Text = getResources().getString(R.string.timesheet_screen_title);
        actionBarConfig.line2Text = "";
    }

    /**
     * Returns false without adding anything to menuList, so this screen contributes no menu items.
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> menuList) {
        return false;
    }

    /**
     * Builds the screen in a fixed order. It inflates the layout and styles the host's action and
     * status bars, then binds the views. Next it loads TimeSheetUtils settings and fills
     * TimeSheetManager's item list from TaskManager activities. initViews runs last, because it
     * reads both the settings and the item list.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.time_entry_edit_layout, container,
                false);
        styleActionBar();
        styleStatusBar();
        notifySettings(actionBarConfig);

        eventTypeView = rootView
                .findViewById(R.id.eventTypeSpinner);
        startDateView = rootView.findViewById(R.id.startDate);
        startDateView.setOnClickListener(this);
        endDateView = rootView.findViewById(R.id.endDate);
        endDateView.setOnClickListener(this);
        saveButton = rootView.findViewById(R.id.save_button);
        deleteButton = rootView.findViewById(R.id.deleterecord);
        mileageEdit = rootView.findViewById(R.id.mileage);

        mileageLabel = rootView.findViewById(R.id.mileageLable);

        // The utils object is kept because updateDateSelection later asks it for week totals.
        mTimeSheetUtils = new TimeSheetUtils(getActivity());
        mTimeSheetUtils.reloadSettings();

        // Must come before initViews, whose event-type label lookup iterates TimeSheetManager's
        // item list.
        TimeSheetManager.getInstance().setItems(
                TaskManager.getInstance().getActivities(getActivity()));
        initViews();
        return rootView;
    }

    /**
     * Missing position keys read as 0 and a missing flag reads as false, per Bundle defaults. With
     * no extras at all, the positions stay null and the active-record path is used.
     */
    public void readIntentExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            groupPosition = String.valueOf(bundle.getInt("group_position"));
            childPosition = String.valueOf(bundle.getInt("child_position"));
            isFromTimesheet = bundle.getBoolean("is_from_timesheet");
        }
    }

    /**
     * Any touch on a non-EditText view hides the soft keyboard. Returning false leaves the touch
     * unconsumed, so the view's click handler still runs.
     */
    public void setupKeyboardDismiss(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(getActivity());
                    return false;
                }
            });
        }
    }

    /**
     * Fills activityRecord from the chosen source, then shows its start, end, event type and
     * mileage. After that it wires the icons, the mileage watcher and the buttons.
     */
    private void initViews() {

        dateFormat = new SimpleDateFormat("EEEE, MM/dd/yyyy hh:mm aa");
        activityRecord = new ShelfTaskRecord();
        // Timesheet path: each setter reads the entry at groupPosition/childPosition again. The
        // positions must be valid indexes into getRecords() and its entries, or the get calls
        // throw.
        if (isFromTimesheet) {
            activityRecord.setStartTime(TimeSheetManager.getInstance()
                    .getRecords().get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).id);
            activityRecord.setEndTime(TimeSheetManager.getInstance().getRecords()
                    .get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).startTime);
            activityRecord.setClaimTime(TimeSheetManager.getInstance()
                    .getRecords().get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).endTime);
            activityRecord.setCode(String.valueOf(TimeSheetManager.getInstance()
                    .getRecords().get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).description));
            activityRecord.setTitle(TimeSheetManager.getInstance().getRecords()
                    .get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).code);
            activityRecord.setSortOrder(TimeSheetManager.getInstance()
                    .getRecords().get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).priority);
            activityRecord.setDescription(TimeSheetManager.getInstance()
                    .getRecords().get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).label);
            activityRecord.setStatus(TimeSheetManager.getInstance().getRecords()
                    .get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).status);
            activityRecord.setRewardId(TimeSheetManager.getInstance()
                    .getRecords().get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).duration);
            activityRecord.setQuantity(TimeSheetManager.getInstance()
                    .getRecords().get(Integer.parseInt(groupPosition)).entries
                    .get(Integer.parseInt(childPosition)).type);

        } else {
            // Active path: only the first active record is used. With a null or empty list,
            // activityRecord keeps whatever a new ShelfTaskRecord holds.
            if (TimeSheetManager.getInstance().getActiveRecords() != null) {
                if (TimeSheetManager.getInstance().getActiveRecords().size() > 0) {

                    activityRecord.setStartTime(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).startTime);
                    activityRecord.setEndTime(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).endTime);
                    activityRecord.setClaimTime(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).claimTime);
                    activityRecord.setCode(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).code);
                    activityRecord.setTitle(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).title);
                    activityRecord.setSortOrder(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).sortOrder);
                    activityRecord.setDescription(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).description);
                    activityRecord.setStatus(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).status);
                    activityRecord.setRewardId(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).rewardId);
                    activityRecord.setQuantity(TimeSheetManager.getInstance()
                            .getActiveRecords().get(0).quantity);
                }
            }
        }
        // These run after activityRecord is filled, because each one reads its code, start, end or
        // claim time.
        updateEventTypeLabel();
        updateStartDateView();
        updateEndDateView();
        updateMileageView();
        startDateIcon = rootView.findViewById(R.id.startDateIcon);
        startDateIcon.setOnClickListener(this);
        endDateIcon = rootView.findViewById(R.id.endDateIcon);
        endDateIcon.setOnClickListener(this);
        setupKeyboardDismiss(startDateIcon);
        setupKeyboardDismiss(endDateIcon);

        mileageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An entry above TimeSheetUtils.warningMinutes shows a warning and clears the
                // field. For example, with a limit of 100, typing 150 triggers the warning.
                // Clearing the Editable fires this callback again with empty text, which takes the
                // else branch and re-enables save.
                if (s.length() > 0 && Integer.parseInt(s.toString()) > TimeSheetUtils.warningMinutes) {
                    String mTitle = getResources().getString(R.string.ca_timesheet_mileage_entry_threshold_title);
                    String message = getResources().getString(R.string.ca_timesheet_mileage_entry_threshold_limit, TimeSheetUtils.warningMinutes);
                    showWarning(message, false, mTitle);
                    s.clear();
                } else {
                    saveButton.setEnabled(true);
                }
                // Any change counts as a modification, including the clear that follows a rejected
                // value.
                hasModifications = true;
            }
        });
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    // Leaving this fragment depending on hasModifications flag
    public boolean handleBackNavigation() {
        // Back is consumed only when a start or end was picked, or mileage holds text, and
        // hasModifications is also set. In that case the discard prompt is shown. Example: nothing
        // picked and mileage empty returns false, so normal back handling proceeds.
        boolean shouldStayInFragment = false;

        if (startTimeMillis == -1 && endTimeMillis == -1) {
            if (mileageEdit.getText() == null || mileageEdit.getText().toString().length() <= 0) {
                shouldStayInFragment = false;
            } else {
                shouldStayInFragment = true;
            }
        } else {
            shouldStayInFragment = true;
        }

        if (shouldStayInFragment) {
            if (hasModifications) {
                confirmDiscardChanges();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onLeftIconClicked() {
        if (hasModifications) {
            confirmDiscardChanges();
        } else {
            getActivity().finish();
        }
    }

    // Discard modifications prompt
    private void confirmDiscardChanges() {
        // The positive button clears hasModifications and finishes the activity. There is no
        // negative handler, and cancelling just dismisses the dialog, leaving the user on the
        // screen.
        showAlertDialogRes(
                R.string.ca_new_timesheet_warning_title,
                R.string.ca_new_timesheet_unsaved_warning_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hasModifications = false;
                        getActivity().finish();
                    }
                }, null, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * finalize is true only after a successful save or delete, so those messages close the
     * activity when acknowledged. Validation warnings pass false and leave the screen open.
     */
    private void onWarningDismissed(boolean finalize, DialogInterface dialog, int which) {
        dialog.cancel();
        if (finalize) {
            getActivity().finish();
        }
    }

    /**
     * Shows a single-button dialog whose OK runs onWarningDismissed with the given finalize flag.
     */
    private void showWarning(String message, boolean finalize, String title) {

        DialogHelper.showOkDialog(getActivity(), title, message, (dialog, which) -> {
            onWarningDismissed(finalize, dialog, which);
        }, null);
    }

    /**
     * Confirmation for delete. Only the positive button reaches deleteActivityRecord, and
     * cancelling just dismisses.
     */
    private void showDeleteDialog() {

        showAlertDialogRes(
                R.string.ca_timesheet_delete_time_event_title,
                R.string.ca_timesheet_delete_time_event,
                (dialog, which) ->
                        deleteActivityRecord(dialog, which)
                , null, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void pickStartDate() {
        selectingStart = true;
        selectingEnd = false;
        showDateTimePicker();
    }

    private void pickEndDate() {
        selectingStart = false;
        selectingEnd = true;
        showDateTimePicker();
    }

    /**
     * Limits the picker to the current week's range. The range comes from the first two strings
     * TaskManager returns for that week index, parsed as "yyyy-MM-dd hh:mm:ss". If fetching or
     * parsing fails, both bounds stay at the current time.
     */
    private void showDateTimePicker() {
        Log.d("ScreenFragment", "showDateTimePicker");

        int mCurrentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
        DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar mCalendarStart = Calendar.getInstance();
        Calendar mCalendarEnd = Calendar.getInstance();

        try {
            ArrayList<String> mArrayListDates = TaskManager.getInstance()
                    .getTaskSetupStrings(getActivity(), mCurrentWeek);
            int mstartDay = Integer.parseInt(mArrayListDates.get(2));
            int mEndDay = Integer.parseInt(mArrayListDates.get(3));

            Date mStartDate = dateformat.parse(mArrayListDates.get(0));
            Date mEndDate = dateformat.parse(mArrayListDates.get(1));

            mCalendarStart.setTime(mStartDate);
            mCalendarEnd.setTime(mEndDate);
            // Hour 24 on a lenient Calendar rolls over to midnight at the start of the next day,
            // so the whole last day of the range can be picked.
            mCalendarEnd.set(Calendar.HOUR_OF_DAY, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bounds, title, one-minute step and listener are set only when the dialog is first
        // built. Later calls reuse it and change only the initial date.
        if (dateTimePicker == null) {
            dateTimePicker = new DateTimePicker.DateTimePickerDialog(getActivity())
                    .withDate()
                    .withTime()
                    .setMinDate(mCalendarStart.getTime())
                    .setMaxDate(mCalendarEnd.getTime())
                    .setMinuteInterval(1)
                    .setTitle("Pick Date and Time")
                    .setInitialDate(Calendar.getInstance().getTime())
                    .setOnDateTimeSetListener(date -> applySelectedDate(date));
            // The picker follows the device clock setting and switches to 12-hour mode when the
            // device is not using 24-hour time.
            if (!android.text.format.DateFormat.is24HourFormat(getActivity())) {
                Log.d("ScreenFragment", "12 hour format");
                dateTimePicker.setTwelveHourFormat(true);
            }

        }
        // Defaults to now, then is overridden by the endpoint being edited. The end falls back to
        // now when no end exists yet.
        dateTimePicker.setInitialDate(Calendar.getInstance().getTime());

        if (selectingStart) {
            dateTimePicker.setInitialDate(startDateValue);
        } else if (selectingEnd) {
            dateTimePicker
                    .setInitialDate(endDateValue != null ? endDateValue : Calendar
                            .getInstance().getTime());
        }
        dateTimePicker.show();
    }

    private void applySelectedDate(Date selectedDate) {
        updateDateSelection(selectedDate);
    }

    /**
     * Checks a picked date against the current time, the other endpoint, TimeSheetUtils limits and
     * week indexes. It keeps the pick only if every check passes. A rejected pick resets the
     * edited millis to -1 and shows a warning. Save is disabled only if nothing was accepted
     * earlier.
     */
    private void updateDateSelection(Date selectedDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MM/dd/yyyy hh:mm aa");
        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTime(selectedDate);
        // Text used on 24-hour devices. Calendar.HOUR is 0–11 and minutes are not padded, so hour
        // 14, minute 5 ends in "2:5 PM".
        String dateFormat1 = selectedCal.get(Calendar.YEAR) + "-" +
                (selectedCal.get(Calendar.MONTH) + 1) + "-" +
                selectedCal.get(Calendar.DATE) + " " +
                selectedCal.get(Calendar.HOUR) + ":" +
                selectedCal.get(Calendar.MINUTE) + " " +
                selectedCal.getDisplayName(Calendar.AM_PM, Calendar.LONG, Locale.US);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(System.currentTimeMillis());
        long difference = 0;
        if (selectingStart) {

            // Save is enabled before validation, and each rejection below disables it again unless
            // an earlier change was accepted.
            saveButton.setEnabled(true);
            startTimeMillis = selectedCal.getTimeInMillis();
            // With no new end picked, the stored end is used. It can itself be -1 for a record
            // that is still open.
            if (endTimeMillis == -1) {
                endTimeMillis = activityRecord.getEndTime();
            }
            // Whole hours used only in the over-limit message, for example 600 regularMinutes
            // gives 10.
            long limit = (TimeSheetUtils.regularMinutes) / 60;

            // difference is the absolute gap in whole minutes, or -1 when either end is missing.
            // Example: end at 10:30 and start at 09:00 give 90.
            if (endTimeMillis != -1 && startTimeMillis != -1) {
                if (endTimeMillis > startTimeMillis) {
                    try {
                        difference = TimeUnit.MILLISECONDS.toMinutes(endTimeMillis) -
                                TimeUnit.MILLISECONDS.toMinutes(startTimeMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                        difference = -1;
                    }
                } else {
                    try {
                        difference = TimeUnit.MILLISECONDS.toMinutes(startTimeMillis) -
                                TimeUnit.MILLISECONDS.toMinutes(endTimeMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                        difference = -1;
                    }
                }

            } else {
                difference = -1;
            }
            // Validate whther the date/time entered is future date/time
            if (startTimeMillis > currentCal.getTimeInMillis()) {
                startTimeMillis = -1;
                String mTitle = getResources().getString(R.string.ca_timesheet_date_title);
                showWarning(getResources().getString(R.string.ca_timesheet_future_start_date_warning), false, mTitle);
                if (!hasModifications) {
                    saveButton.setEnabled(false);
                }
                // Validate whether the start time is after the end time
            } else if (endTimeMillis != -1 && startTimeMillis > endTimeMillis) {
                startTimeMillis = -1;
                String mTitle = getResources().getString(R.string.ca_timesheet_date_title);
                showWarning(getResources().getString(R.string.ca_timesheet_end_date_prior_start_date), false, mTitle);
                if (!hasModifications) {
                    saveButton.setEnabled(false);
                }
                //Validate the time difference should not be less than 1 minute

            } else if (difference == 0 && (difference != -1 && difference < 1)) {
                startTimeMillis = -1;
                String mTitle = getResources().getString(R.string.ca_timesheet_date_title);
                showWarning(getResources().getString(R.string.ca_timesheet_activity_min_time_diff), false, mTitle);
                if (!hasModifications) {
                    saveButton.setEnabled(false);
                }
                //Validate whehter th time difference provided is not greater than maximum limit in timesheet settings
            } else if (difference > TimeSheetUtils.regularMinutes) {
                startTimeMillis = -1;
                String mTitle = getResources().getString(R.string.ca_timesheet_date_title);
                showWarning(getResources().getString(R.string.ca_timesheet_activity_time_diff_limit, limit), false, mTitle);
                if (!hasModifications) {
                    saveButton.setEnabled(false);
                }
                //Validate whether the edit results in edit of record of a closed pay period
            } else {
                // The week index of the picked start is compared with element 3 of the utils' week
                // totals and with the manager's current week. A smaller index than either is
                // treated as a closed pay period.
                int week = WeekCalendar.getWeekIndex(selectedCal);
                int[] mWeekList = mTimeSheetUtils.getWeekTotals();

                int curentWeek = TimeSheetManager.getInstance().getWeek();
                Log.e("ScreenFragment", "mWeekList " + mWeekList);
                Log.e("ScreenFragment", "mWeekList[1] " + mWeekList[1]);
                if (endTimeMillis != -1 && startTimeMillis > endTimeMillis) {
                    startTimeMillis = -1;
                    String mTitle = getResources().getString(R.string.ca_timesheet_date_title);
                    showWarning(getResources().getString(R.string.ca_timesheet_start_date_greater_warning), false, mTitle);
                    if (!hasModifications) {
                        saveButton.setEnabled(false);
                    }

                } else if (week < mWeekList[3]) {
                    startTimeMillis = -1;
                    String mTitle = getResources().getString(R.string.ca_timesheet_pay_period);
                    showWarning(getResources().getString(R.string.ca_timesheet_start_date_from_closed_pay_period), false, mTitle);
                    if (!hasModifications) {
                        saveButton.setEnabled(false);
                    }

                } else if (week < curentWeek) {
                    startTimeMillis = -1;
                    String mTitle = getResources().getString(R.string.ca_timesheet_pay_period);
                    showWarning(getResources().getString(R.string.ca_timesheet_start_date_from_closed_pay_period), false, mTitle);
                    if (!hasModifications) {
                        saveButton.setEnabled(false);
                    }

                } else {
                    if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
                        startDateView.setText(dateFormat1);
                    } else {
                        startDateView.setText(dateFormat.format(selectedCal.getTime()));
                    }
                    startDateValue = selectedCal.getTime();
                    hasModifications = true;
                    saveButton.setEnabled(true);
                }
            }
        } else if (selectingEnd) {
            // The picked end is compared against a start that falls back to the stored record
            // start when no new start was picked.
            endTimeMillis = selectedCal.getTimeInMillis();
            String startTime = String.valueOf(activityRecord.getStartTime());
            Calendar mStartCal = Calendar.getInstance();
            mStartCal.setTimeInMillis(Long.valueOf(startTime));
            if (startTimeMillis == -1) {
                startTimeMillis = mStartCal.getTimeInMillis();
            }

            long limit = (TimeSheetUtils.regularMinutes) / 60;

            // Signed difference in whole minutes, end minus start, so an end before the start
            // comes out negative.
            try {
                difference = TimeUnit.MILLISECONDS.toMinutes(endTimeMillis) -
                        TimeUnit.MILLISECONDS.toMinutes(startTimeMillis);
            } catch (Exception e) {
                e.printStackTrace();
                difference = 0;
            }
            // Checks run in order: future end, end before start, a gap under 1 minute, then a gap
            // over regularMinutes. The first failure wins.
            if (endTimeMillis > currentCal.getTimeInMillis()) {
                endTimeMillis = -1;
                String mTitle = getResources().getString(R.string.ca_timesheet_date_title);
                showWarning(getResources().getString(R.string.ca_timesheet_future_end_date_warning), false, mTitle);
                if (!hasModifications) {
                    saveButton.setEnabled(false);
                }
                //Validate whether the end time is prior to the start time
            } else if (endTimeMillis < startTimeMillis) {
                endTimeMillis = -1;
                String mTitle = getResources().getString(R.string.ca_timesheet_date_title);
                showWarning(getResources().getString(R.string.ca_timesheet_end_date_prior_start_date), false, mTitle);
                if (!hasModifications) {
                    saveButton.setEnabled(false);
                }
                //Validate the time difference should not be less than 1 minute
            } else if (difference < 1) {
                endTimeMillis = -1;
                String mTitle = getResources().getString(R.string.ca_timesheet_date_title);
                showWarning(getResources().getString(R.string.ca_timesheet_activity_min_time_diff), false, mTitle);
                if (!hasModifications) {
                    saveButton.setEnabled(false);
                }
            } else {
                //Validate whehter the time difference provided is not greater than maximum limit in timesheet settings
                if (difference > TimeSheetUtils.regularMinutes) {
                    endTimeMillis = -1;
                    String mTitle = getResources().getString(R.string.ca_timesheet_date_title);
                    showWarning(getResources().getString(R.string.ca_timesheet_activity_time_diff_limit, limit), false, mTitle);
                    if (!hasModifications) {
                        saveButton.setEnabled(false);
                    }
                } else {
                    //Format the date and time as per format selected in device setting
                    if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
                        endDateView.setText(dateFormat1);
                    } else {
                        endDateView.setText(dateFormat.format(selectedCal
                                .getTime()));
                    }
                    endDateValue = selectedCal.getTime();
                    hasModifications = true;
                    saveButton.setEnabled(true);
                }

            }
            // If the end was rejected and no end text is shown, mileage is hidden and
            // endTimeMillis goes back to the stored end. Otherwise mileage is visible only for
            // code "TW".
            if (endTimeMillis == -1 && (endDateView.getText() == null ||
                    endDateView.getText().length() <= 0)) {
                mileageEdit.setVisibility(View.INVISIBLE);
                mileageLabel.setVisibility(View.INVISIBLE);
                endTimeMillis = activityRecord.getEndTime();
            } else {
                if (activityRecord.getCode().contentEquals("TW")) {
                    mileageEdit.setVisibility(View.VISIBLE);
                    mileageLabel.setVisibility(View.VISIBLE);
                } else {
                    mileageEdit.setVisibility(View.INVISIBLE);
                    mileageLabel.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Saves only when validateRecord passes. The timesheet path first marks the existing row
     * inactive and inserts the new values only if exactly one row was updated. The active path
     * updates the record in place.
     */
    private void saveRecord() {

        ContentValues recordValue = new ContentValues();
        fillRecordValues(recordValue);
        if (validateRecord(recordValue)) {
            //Insert update record
            if (isFromTimesheet) {
                if (insertInactiveRecord()) {
                    TaskManager.getInstance().insertCollectionValues(getActivity(), recordValue);
                    String mTitle = getResources().getString(R.string.ca_timesheet_save_activity_record_title);
                    showWarning(getResources().getString(R.string.ca_timesheet_new_activity_record_saved), true, mTitle);
                    LogUtil.logAppMessage(getActivity(), "", logTag, "New Activity Type Saved : " + activityType, ILogManager.LogCategory.INFO);
                    trackTimeEditedEvent(recordValue.getAsLong("start_date_time"), recordValue.getAsLong("end_date_time"), recordValue.getAsString("activity"));
                }
            } else {// Update active record
                TaskManager.getInstance().updateTaskRecord(getActivity(), recordValue, false);
                String mTitle = getResources().getString(R.string.ca_timesheet_save_activity_record_title);
                showWarning(getResources().getString(R.string.ca_timesheet_new_activity_record_saved), true, mTitle);
                LogUtil.logAppMessage(getActivity(), "", logTag, "New Activity Type Edited : " + activityType, ILogManager.LogCategory.INFO);
            }

            // Runs after either save path whenever validation passed and the saved end is still
            // -1, meaning the record remains open.
            if (recordValue.getAsLong("end_date_time") == -1) {
                closeOpenRecord();

            }

        }
    }

    /**
     * Soft delete: the row keyed by start_date_time is set to Active 0 and status Deleted. The
     * success message finishes the activity only when updateTaskRecord reports at least one row
     * changed. With no active records on the active path, it returns without any message.
     */
    private void deleteActivityRecord(DialogInterface dialog, int which) {

        ContentValues recordValue = new ContentValues();
        if (isFromTimesheet) {
            recordValue.put("start_date_time", TimeSheetManager.getInstance()
                    .getRecords().get(Integer.valueOf(groupPosition)).entries
                    .get(Integer.valueOf(childPosition)).id);

        } else {
            if (TimeSheetManager.getInstance().getActiveRecords() == null
                    || TimeSheetManager.getInstance().getActiveRecords().size() == 0) {
                return;
            }
            recordValue.put("start_date_time", TimeSheetManager.getInstance()
                    .getActiveRecords().get(0).startTime);
        }
        recordValue.put("Active", 0);
        recordValue.put("status", "Deleted");
        if (TaskManager.getInstance().updateTaskRecord(getActivity(), recordValue, true) > 0) {
            String mTitle = getResources().getString(R.string.ca_timesheet_delete_activity_record_title);
            showWarning(getResources().getString(R.string.ca_timesheet_new_activity_record_deleted), true, mTitle);
            logActivityEvent("DELETE");
            LogUtil.logAppMessage(getActivity(), "", logTag, "Activity Type Deleted : " + activityType, ILogManager.LogCategory.INFO);

        }
    }

    /**
     * Stops the host's break/meal timer. For codes "TW" and "OR" it also stores an in-store log,
     * clears the open-record end flag and restarts the timer. Any failure, including a host
     * activity that is not an IRIBaseActivity, is caught and printed.
     */
    private void closeOpenRecord() {
        try {
            ((IRIBaseActivity) getActivity()).timeTracker.stopBreakMealTimer(null);
            ((IRIBaseActivity) getActivity()).timeTracker.stopBreakMealTimer(null);

            // getCode() must be non-null here, or the equals call throws into the outer catch.
            String code = activityRecord.getCode();
            if (code.equals("TW") || code.equals("OR")) {
                // Log the in store entry
                LogUtil.storeInStoreRecord(getActivity(), TimeTrackingUtil.buildInStoreLog(getActivity(), null, -1, -1, "ACTEDIT"));
                PrefsUtil.putBoolean(getActivity(), false, "IS_END_TIME_ENTERED_FOR_OPEN_RECORD");
                try {
                    ((IRIBaseActivity) getActivity()).timeTracker.startBreakMealTimer();
                } catch (Exception e) {
                    Log.e("ScreenFragment",
                            "Exception in break time start " + e.getMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only codes "TW" and "OR" are handled. Each writes an in-store log carrying the status, then
     * stops the host timer: once for "OR" and twice for "TW". Failures are logged and not
     * rethrown.
     */
    private void logActivityEvent(String status) {
        if (activityRecord.getCode().contentEquals("TW")
                || activityRecord.getCode().contentEquals("OR")) {
            try {
                // Log the in store entry
                LogUtil.storeInStoreRecord(getActivity(), TimeTrackingUtil.buildInStoreLog(getActivity(), null, -1, -1, status));

                if (activityRecord.getCode().contentEquals("OR")) {
                    ((IRIBaseActivity) getActivity()).timeTracker.stopBreakMealTimer(status);
                } else {
                    ((IRIBaseActivity) getActivity()).timeTracker.stopBreakMealTimer(status);
                    ((IRIBaseActivity) getActivity()).timeTracker.stopBreakMealTimer(status);
                }
            } catch (Exception e) {
                Log.e("ScreenFragment", "Exception in break time start " + e.getMessage());
            }

        }
    }

    /**
     * Puts the time columns, preferring times picked this session and falling back to the stored
     * record for any endpoint still at -1.
     */
    private void fillTimeValues(ContentValues recordValue) {

        if (startTimeMillis != -1) {
            recordValue.put("start_date_time", startTimeMillis);
            Calendar myDateCal = Calendar.getInstance();
            myDateCal.setTimeInMillis(startTimeMillis);
            // Recomputes the week from the new start. This replaces the iri_week that
            // fillRecordValues put earlier, because ContentValues.put overwrites an existing key.
            recordValue.put("iri_week", WeekCalendar.getWeekIndex(myDateCal));
        } else {
            recordValue.put("start_date_time", activityRecord.getStartTime());
        }

        if (endTimeMillis != -1) {
            recordValue.put("end_date_time", endTimeMillis);

        } else {
            recordValue.put("end_date_time", activityRecord.getEndTime());
        }

        long difference = 0;
        // Both values can be set even when only the start was picked, because the start branch of
        // updateDateSelection copies the stored end into endTimeMillis.
        if (endTimeMillis != -1 && startTimeMillis != -1) {
            try {
                difference = TimeUnit.MILLISECONDS.toMinutes(endTimeMillis) -
                        TimeUnit.MILLISECONDS.toMinutes(startTimeMillis);
            } catch (Exception e) {
                e.printStackTrace();
                difference = -1;
            }

            // When the stored record had no end and both times are now set, this logs an END event
            // and sets the open-record preference. It happens while the values are filled, before
            // validation runs.
            if (activityRecord.getEndTime() == -1) {
                logActivityEvent("END");
                PrefsUtil.putBoolean(getActivity(), true, "IS_END_TIME_ENTERED_FOR_OPEN_RECORD");
            }

            recordValue.put("activity_time_in_minutes", difference);

        } else {
            // Without both times, the minutes column takes the record's getStatus() value.
            recordValue.put("activity_time_in_minutes", activityRecord.getStatus());
        }

        // Typed mileage is saved only while the field is visible. Otherwise the record's claim
        // time is kept.
        if (mileageEdit.getText() != null && mileageEdit.getVisibility() == View.VISIBLE) {
            recordValue.put("Mileage", mileageEdit.getText().toString());
        } else {
            recordValue.put("Mileage", activityRecord.getClaimTime());
        }

        recordValue.put("modified_date_time", System.currentTimeMillis());
        recordValue.put("status", TimeSheetUtils.ACTIVITY_STATUS_FLAG.UPDATED.name());
    }

    /**
     * Maps the record's getters onto column names, then adds the time columns. Calling
     * fillTimeValues last lets it overwrite iri_week.
     */
    private void fillRecordValues(ContentValues recordValue) {
        recordValue.put("Device_id", activityRecord.getTitle());
        recordValue.put("iri_week", activityRecord.getSortOrder());
        recordValue.put("activity", activityRecord.getCode());
        recordValue.put("emp_id", activityRecord.getDescription());
        recordValue.put("start_location", activityRecord.getProgress());
        recordValue.put("end_location", activityRecord.getStage());
        recordValue.put("created_date_time", activityRecord.getRewardId());
        recordValue.put("Active", activityRecord.getQuantity());
        fillTimeValues(recordValue);

    }

    /**
     * Sends only Active = 0 and created_date_time to updateTaskRecord, and succeeds only when
     * exactly one row is reported updated.
     */
    private boolean insertInactiveRecord() {
        new ContentValues();
        ContentValues recordValue = new ContentValues();
        recordValue.put("Active", 0);
        recordValue.put("created_date_time", activityRecord.getRewardId());
        if (TaskManager.getInstance().updateTaskRecord(getActivity(), recordValue, false) == 1) {
            return true;
        }
        return false;

    }

    /**
     * Runs five TimeSheetManager checks on the start, end and creation time. The record is refused
     * with the overlap warning unless both updateDateRange calls return false and submitTimeSheet
     * returns true. After that, a true deleteEntry result refuses it, and the duration limit is
     * checked.
     */
    private boolean validateRecord(ContentValues recordValue) {

        boolean isUpdateWarning = false, isDeleteWarning = false, isAddWarning = false, isInsertWarning = false, isOverlap = false;
        long startTime = recordValue.getAsLong("start_date_time");
        long endTime = recordValue.getAsLong("end_date_time");
        long createdTime = recordValue.getAsLong("created_date_time");
        long timeDiff = 0;
        isUpdateWarning = TimeSheetManager.getInstance().deleteRecord(getActivity(), startTime);

        long limit = (TimeSheetUtils.regularMinutes) / 60;

        if (endTime != -1 && startTime != -1) {
            // Whole minutes, truncated, so a gap of 90.5 minutes gives 90. It stays 0 when either
            // time is -1.
            timeDiff = (endTime - startTime) / (60 * 1000);
        }

        isDeleteWarning = TimeSheetManager.getInstance().updateDateRange(getActivity(), startTime, createdTime);

        isAddWarning = TimeSheetManager.getInstance().updateDateRange(getActivity(), endTime, createdTime);

        isInsertWarning = TimeSheetManager.getInstance().deleteEntry(getActivity(), startTime, endTime, createdTime);


        isOverlap = TimeSheetManager.getInstance().submitTimeSheet(getActivity(), startTime, endTime, createdTime);

        if (!isDeleteWarning && !isAddWarning && isOverlap) {

            if (isInsertWarning) {
                String mTitle = getResources().getString(R.string.ca_timesheet_save_activity_record_title);
                showWarning(getResources().getString(R.string.ca_timesheet_most_recent_activity_warning), false, mTitle);
                return false;

            } else if ((isUpdateWarning && timeDiff < TimeSheetUtils.regularMinutes)) {

                return true;

            } else if (timeDiff > TimeSheetUtils.regularMinutes) {
                String mTitle = getResources().getString(R.string.ca_timesheet_save_activity_record_title);
                showWarning(getResources().getString(R.string.ca_timesheet_activity_time_diff_limit, limit), false, mTitle);
                return false;

            } else {
                getResources().getString(R.string.ca_timesheet_save_activity_record_title);
                // All three branches return true, so any record that reaches this else is
                // accepted.
                if (startTime != -1 && endTime == -1) {
                    getResources().getString(R.string.ca_timesheet_new_activity_record_saved);
                    return true;
                } else if (startTime != -1 && endTime != -1) {
                    getResources().getString(R.string.ca_timesheet_new_activity_record_saved);
                    return true;
                } else {
                    getResources().getString(R.string.ca_timesheet_new_activity_record_saved);
                    return true;
                }
            }
        } else {
            {
                String mTitle = getResources().getString(R.string.ca_timesheet_save_activity_record_title);
                showWarning(getResources().getString(R.string.ca_timesheet_overlapped_activity_warning), false, mTitle);
                return false;
            }
        }
    }

    /**
     * Linear scan of the manager's item list. The last item whose code matches wins, and the
     * result is null when nothing matches.
     */
    private String findEventTypeName(String eventCode) {

        String name = null;
        for (final ActivityItem item : TimeSheetManager.getInstance().getItemsList()) {
            if (item.code.equals(eventCode)) {
                name = item.name;
            }
        }

        return name;
    }

    private void updateEventTypeLabel() {
        String eventInitial = activityRecord.getCode();
        eventTypeView.setText(findEventTypeName(eventInitial));
    }

    /**
     * Records an edited-time flag and the activity type in preferences. This happens only when
     * both times are known and the record code is "TW" or "OR". Exceptions are printed and
     * swallowed.
     */
    private void trackTimeEditedEvent(long startTime, long endTime, String type) {

        try {
            if (endTime != -1 && startTime != -1) {
                if (activityRecord.getCode().contentEquals("TW") || activityRecord.getCode().contentEquals("OR")) {
                    PrefsUtil.putBoolean(getActivity(), true,
                            "IS_TIME_ACTIVITY_EDITED");
                    PrefsUtil.putString(getActivity(), type,
                            "TIME_ACTIVITY_EDITED_TYPE");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A start of -1 leaves the view and startDateValue untouched.
     */
    private void updateStartDateView() {

        Calendar startDateCal = Calendar.getInstance();
        startDateCal.setTimeInMillis(activityRecord.getStartTime());
        if (activityRecord.getStartTime() != -1) {
            startDateValue = startDateCal.getTime();
            startDateView.setText(dateFormat.format(startDateCal.getTime()));
        }
    }

    /**
     * An open record (end -1) shows a hint instead of a date and leaves endDateValue null, so the
     * picker starts at now.
     */
    private void updateEndDateView() {

        Calendar endDateCal = Calendar.getInstance();
        endDateCal.setTimeInMillis(activityRecord.getEndTime());

        if (activityRecord.getEndTime() == -1) {
            endDateView.setHint("Enter End Date");
        } else {
            endDateValue = endDateCal.getTime();
            endDateView.setText(dateFormat.format(endDateCal.getTime()));
        }
    }

    /**
     * Mileage is shown only for code "TW" with an end set. In both branches the text or hint is
     * still prepared, so it is ready if updateDateSelection later makes the field visible. A claim
     * time of 0 shows the hint.
     */
    private void updateMileageView() {

        Calendar endDateCal = Calendar.getInstance();
        endDateCal.setTimeInMillis(activityRecord.getEndTime());
        if (activityRecord.getCode().contentEquals("TW") && activityRecord.getEndTime() != -1) {
            if (activityRecord.getClaimTime() == 0) {

                mileageEdit.setHint("Tap here to enter mileage");
            } else {
                mileageEdit.setText(String.valueOf(activityRecord
                        .getClaimTime()));
            }
            mileageEdit.setVisibility(View.VISIBLE);
            mileageLabel.setVisibility(View.VISIBLE);
        } else {
            mileageEdit.setVisibility(View.INVISIBLE);
            mileageLabel.setVisibility(View.INVISIBLE);
            if (activityRecord.getClaimTime() == 0) {

                mileageEdit.setHint("Tap here to enter mileage");
            } else {
                mileageEdit.setText(String.valueOf(activityRecord
                        .getClaimTime()));
            }
        }

    }

    /**
     * Restyles the host activity's action bar fragment with a background, a top margin and white
     * header texts. Any failure, such as the fragment being absent, is logged rather than thrown.
     */
    private void styleActionBar() {
        try {

            ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager()
                    .findFragmentById(R.id.actionBarFragment);

            View actionBarView = actionBarFragment.getView();
            actionBarView.setBackground(getResources().getDrawable(
                    R.drawable.action_bar_bkgrnd));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            layoutParams.topMargin = (int) getResources().getDimension(
                    R.dimen.shelf_actionbar_topmargin);
            actionBarView.setLayoutParams(layoutParams);

            TextView mnum1 = actionBarView
                    .findViewById(R.id.line1HeaderTextView);
            mnum1.setTextColor(getResources().getColor(R.color.color_white));

            ViewFlipper mViewFlipper = actionBarView
                    .findViewById(R.id.flipper);
            mViewFlipper.setVisibility(View.VISIBLE);

            TextView mnum2 = actionBarView
                    .findViewById(R.id.line2HeaderTextView);
            mnum2.setTextColor(getResources().getColor(R.color.color_white));

            TextView mnum3 = actionBarView
                    .findViewById(R.id.actionBarRightTextView);
            mnum3.setTextColor(getResources().getColor(R.color.color_white));

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Hides the soft keyboard from the focused window, but only while the input method is
     * accepting text.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isAcceptingText()) {
            inputManager
                    .hideSoftInputFromWindow(activity.getCurrentFocus()
                                    .getWindowToken(),
                            0);
        }
    }

    /**
     * Gives the host's status bar fragment a black background and white texts. Errors are logged
     * rather than thrown.
     */
    private void styleStatusBar() {
        try {

            StatusBarFragment statusBarFragment = (StatusBarFragment) getFragmentManager()
                    .findFragmentById(R.id.statusBarFragment);

            View statusBarView = statusBarFragment.getView();
            statusBarView.setBackgroundColor(getResources().getColor(
                    R.color.black_color));

            TextView tTime = statusBarView.findViewById(R.id.timeTextView);
            tTime.setTextColor(getResources().getColor(R.color.color_white));

            TextView percentView = statusBarView
                    .findViewById(R.id.batteryPercentageTextView);
            percentView.setTextColor(getResources().getColor(R.color.color_white));

            ImageView tWifi = statusBarView.findViewById(R.id.wifiImageView);

            TextView tWeek = statusBarView.findViewById(R.id.weekNumberTextView);
            tWeek.setTextColor(getResources().getColor(R.color.color_white));

            TextView notText = statusBarView
                    .findViewById(R.id.notificationTextView);
            notText.setTextColor(getResources().getColor(R.color.color_white));

            TextView tStorename = statusBarView
                    .findViewById(R.id.storeNumberTextView);
            tStorename
                    .setTextColor(getResources().getColor(R.color.color_white));
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public void onClick(View v) {

        // The date text and its icon open the same picker, so either can be tapped.
        if (v.getId() == R.id.startDate || v.getId() == R.id.startDateIcon) {
            pickStartDate();
        } else if (v.getId() == R.id.endDate || v.getId() == R.id.endDateIcon) {
            pickEndDate();
        } else if (v.getId() == R.id.save_button) {
            saveRecord();
        } else if (v.getId() == R.id.deleterecord) {
            onDeleteClicked();
        }
    }

    private void onDeleteClicked() {
        showDeleteDialog();
    }

    /**
     * Dismisses the picker and drops it, so a new one is built with fresh bounds if the screen is
     * recreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dateTimePicker != null) {
            dateTimePicker.dismiss();
            dateTimePicker = null;
        }
    }

    /**
     * Only dismisses the picker, keeping the instance for reuse when the screen resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dateTimePicker != null) {
            dateTimePicker.dismiss();
        }
    }
}

/*
 * Runs a single form that records one time-sheet activity. The user picks an activity type in a
 * spinner, then a start and an optional end date-time through one shared picker, and may enter
 * mileage when the type is "Time Worked". onClick sends each click to a pick, save or clear
 * method. applyPickedDate checks every picked time against the current time, the other picked
 * time, a span limit of TimeSheetUtils.regularMinutes and closed weeks, then turns the save button
 * on or off. saveRecord builds a ContentValues row and passes it to validateAndStore, which asks
 * TimeSheetManager about overlaps and ordering before it replaces any record with the same start
 * and inserts the row. All the form state sits in startTimeMillis and endTimeMillis, where -1
 * means "not picked", while isPickingStart and isPickingEnd tell the picker callback which of the
 * two to fill.
 */
package com.cysania.collection.ui.timesheet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.activities.IRIBaseActivity;
import com.cysania.collection.ui.fragment.ActionBarFragment;
import com.cysania.collection.ui.fragment.ScreenFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;

import app.timesheet.TimeSheetManager;

import app.device.DeviceUtil;
import app.device.PrefsUtil;
import app.device.TimeTrackingUtil;
import app.device.WeekCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.camera.DialogHelper;

import adapter.EventTypeAdapter;

import picker.DateTimePicker.DateTimePickerDialog;

import app.model.ActivityItem;

/**
 * Hosts the form inside the ScreenFragment frame. It implements View.OnClickListener so that both
 * date texts, both date icons and the save and clear buttons share one onClick dispatcher.
 */
public class NewTimeEntryFragment extends ScreenFragment implements View.OnClickListener {

    /**
     * The selected position of this spinner is used directly as an index into activityTypes in
     * saveRecord and applyPickedDate, so the adapter and the list must keep the same order.
     */
    private IRISpinner activityTypeSpinner;
    private TextView mileageLabel;

    /**
     * Loaded once from TimeSheetManager.getItems() in createContentView. Each item gives the
     * display name tested against "Time Worked" and the code stored in the "activity" column.
     */
    private List<ActivityItem> activityTypes;

    /**
     * Created and reloaded in createContentView before any pick can happen; applyPickedDate reads
     * its week totals for the closed-pay-period checks.
     */
    private TimeSheetUtils timeSheetUtils;
    private ImageView startDateIcon, endDateIcon;
    private TextView startDateText, endDateText;
    private Button saveButton, clearButton;
    private EditText mileageEditText;

    private final String logTag = "NewTimeActivity";

    /**
     * Stays -1 until the spinner reports a selection. Positions 0 and 1 are the only ones that
     * make handleAfterSave and startBreakTimer write in-store log entries.
     */
    private int selectedTypePosition = -1;
    /**
     * Set by the start and end click handlers just before the picker opens, and read by
     * applyPickedDate to decide which field a picked date fills. Each handler sets one flag true
     * and the other false.
     */
    private boolean isPickingStart = false;
    private boolean isPickingEnd = false;

    /**
     * Epoch milliseconds of the accepted start and end picks. Every rejection path in
     * applyPickedDate, a type change, and resetForm put them back to -1, so -1 always means
     * "nothing valid picked".
     */
    private long startTimeMillis = -1;
    private long endTimeMillis = -1;

    /**
     * Built on the first showDateTimePicker call and reused after that, so the min and max dates
     * from that first call stay in force. onPause dismisses it and onDestroy drops it.
     */
    private DateTimePickerDialog dateTimePicker = null;

    
    /**
     * Clear-button handler that returns the form to its starting state. Save stays disabled until
     * a new valid pick, and the mileage field and label are hidden whatever type is selected.
     * selectedTypePosition keeps its value.
     */
    private void resetForm() {
        saveButton.setEnabled(false);

        mileageEditText.getText().clear();
        activityTypeSpinner.reapplyAdapter();
        startDateText.setText(null);
        endDateText.setText(null);

        if (mileageEditText != null && mileageLabel != null) {
            mileageEditText.setVisibility(View.INVISIBLE);
            mileageLabel.setVisibility(View.INVISIBLE);
        }

        startTimeMillis = -1;
        endTimeMillis = -1;
    }

    
    /**
     * Hides the soft keyboard only when the input method is accepting text and some view holds
     * focus, using that view's window token. Any exception, for example from a null activity, is
     * printed and swallowed, so callers never see a failure.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE
            );

            if (imm.isAcceptingText() && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    0
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Shared OK handler for every message dialog. It always cancels the dialog, and it finishes
     * the hosting activity only when finishActivity is true, which is the case only for the
     * "record saved" message in validateAndStore.
     */
    private void onDialogButtonClicked(boolean finishActivity,
                                       DialogInterface dialog, int which) {
        dialog.cancel();
        if (finishActivity) {
            getActivity().finish();
        }
    }

    
    /**
     * Picker callback. It depends on the flags set by the click handler that opened the picker,
     * because applyPickedDate uses them to decide which time the date becomes.
     */
    private void onDateTimePicked(Date selectedDate) {
        applyPickedDate(selectedDate);
    }

    
    /**
     * Opening the end picker needs two things: an activity type whose string form is non-empty,
     * and an accepted start time. If either is missing, a message dialog names it and no picker
     * opens.
     */
    private void onEndDateClicked() {
        if (activityTypeSpinner != null
                && activityTypeSpinner.getSelectedItem() != null
                && activityTypeSpinner.getSelectedItem().toString().length() > 0) {

            // Every rejected start pick resets startTimeMillis to -1, so the end picker can be
            // reached only after a start pick has passed all of applyPickedDate's checks.
            if (startTimeMillis == -1) {
                String title = this.getResources().getString(R.string.ca_timesheet_date_title);
                String message = this.getResources().getString(R.string.ca_timesheet_start_date_time_selection);
                showMessageDialog(message, false, title);
                return;
            }

            isPickingStart = false;
            isPickingEnd = true;
            showDateTimePicker();
        } else {
            String title = getResources().getString(R.string.ca_timesheet_activity_type_selection_title);
            String message = getResources().getString(R.string.ca_timesheet_activity_type_selection);
            showMessageDialog(message, false, title);
        }
    }

    
    /**
     * Builds the row to insert from the current form. The end time may still be -1 and is stored
     * as -1, and in that case activity_time_in_minutes is 0.
     */
    private void saveRecord() {
        // A record needs a start time, so saving stops here while none is picked.
        if (startTimeMillis == -1) {
            showMessageDialog("Some Fields are empty", false, "Save Record");
            return;
        }

        // The entry's week is derived from the start time.
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(startTimeMillis);
        Date createDate = timeCal.getTime();
        long dateTimeInMillis = createDate.getTime();

        ContentValues insertValues = new ContentValues();
        insertValues.put("Device_id", DeviceUtil.getDeviceId(getActivity()));
        // The week index comes from the start time, so an entry that crosses into a later week is
        // filed under the week it started in.
        insertValues.put("iri_week", WeekCalendar.getWeekIndex(timeCal));

        // Reads the selected position straight into activityTypes, which relies on the adapter
        // having been built from this same list.
        String activityTypeStr = activityTypes.get(activityTypeSpinner.getSelectedItemPosition()).code;
        insertValues.put("activity", activityTypeStr);

        insertValues.put(
            "emp_id",
            AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId
        );

        insertValues.put("start_date_time", startTimeMillis);
        insertValues.put("end_date_time", endTimeMillis);

        long time = 0;
        // The duration is the difference of whole minutes since the epoch, so each end is floored
        // separately. For example, a start at 10:00:59 and an end at 10:02:00 give 602 − 600 = 2
        // minutes, although only 61 seconds passed. An end not strictly after the start leaves the
        // duration at 0.
        if (endTimeMillis != -1 && endTimeMillis > startTimeMillis) {
            try {
                time = (TimeUnit.MILLISECONDS.toMinutes(endTimeMillis)
                        - TimeUnit.MILLISECONDS.toMinutes(startTimeMillis));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        insertValues.put("activity_time_in_minutes", Long.valueOf(time));
        // Fixed values: both locations are "0", Active is 1 and status is "Added". Mileage is
        // stored as the raw text, which may be empty for types that hide the field.
        insertValues.put("start_location", "0");
        insertValues.put("end_location", "0");
        insertValues.put("created_date_time", Long.valueOf(System.currentTimeMillis()));
        insertValues.put(
            "Active",
            Integer.valueOf(1)
        );
        insertValues.put("Mileage", mileageEditText.getText().toString());
        insertValues.put("status", "Added");

        // validateAndStore decides whether the row is actually written. The log call below runs
        // whatever it decided, including when it only showed a warning.
        validateAndStore(insertValues);

        LogUtil.logAppMessage(
            this.getActivity(),
            "",
            logTag,
            "New Time Activity Entry Type " + activityTypeStr,
            ILogManager.LogCategory.INFO
        );
    }

    
    /**
     * Starting a pick needs only a selected activity type with non-empty text. The flags make the
     * picker callback fill the start time.
     */
    private void onStartDateClicked() {
        if (activityTypeSpinner != null
                && activityTypeSpinner.getSelectedItem() != null
                && activityTypeSpinner.getSelectedItem().toString().length() > 0) {
            isPickingStart = true;
            isPickingEnd = false;
            showDateTimePicker();
        } else {
            String title = getResources().getString(R.string.ca_timesheet_activity_type_selection_title);
            String message = getResources().getString(R.string.ca_timesheet_activity_type_selection);
            showMessageDialog(message, false, title);
        }
    }

    /**
     * Runs only after a successful insert. When TimeSheetManager has no active records,
     * reloadOrRecords is called, and a true result starts the break timer and skips everything
     * else. Otherwise, for type positions 0 and 1, it sets the IS_END_TIME_ENTERED_FOR_OPEN_RECORD
     * preference and stores a START log followed by an END log.
     */
    private void handleAfterSave(long startTime, long endTime) {
        boolean startedTimer = false;
        if (TimeSheetManager.getInstance().getActiveRecords().size() == 0) {
            startedTimer = TimeSheetManager.getInstance().reloadOrRecords(getActivity());
        }

        if (startedTimer) {
            startBreakTimer();
            return;
        }

        if (selectedTypePosition == 0 || selectedTypePosition == 1) {
            PrefsUtil.putBoolean(getActivity(), true, "IS_END_TIME_ENTERED_FOR_OPEN_RECORD");
            LogUtil.storeInStoreRecord(
                getActivity(),
                TimeTrackingUtil.buildInStoreLog(getActivity(), null, -1, -1, "START")
            );
            LogUtil.storeInStoreRecord(
                getActivity(),
                TimeTrackingUtil.buildInStoreLog(getActivity(), null, -1, -1, "END")
            );
        }
    }

    /**
     * Records the edit only when both times are set, storing a flag and the activity code in
     * preferences. A preference failure is printed rather than thrown, so the save flow goes on.
     */
    private void markActivityEdited(long startTime, long endTime, String typeTracking) {
        if (endTime != -1 && startTime != -1) {
            try {
                PrefsUtil.putBoolean(this.getActivity(), true, "IS_TIME_ACTIVITY_EDITED");
                PrefsUtil.putString(this.getActivity(), typeTracking, "TIME_ACTIVITY_EDITED_TYPE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
    /**
     * Restyles the shared action bar fragment: it sets the background drawable, replaces the
     * layout params with wrap_content params that carry a top margin from resources, and turns the
     * title text white. Any exception, such as a missing fragment or view, is swallowed, so
     * styling never stops the screen from building.
     */
    private void styleActionBar() {
        try {
            ActionBarFragment myFragment =
                (ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionBarFragment);

            View actionBarView = myFragment.getView();
            actionBarView.setBackground(getResources().getDrawable(R.drawable.action_bar_bkgrnd));

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                new android.view.ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            );

            int topMargin = (int) getResources().getDimension(R.dimen.shelf_actionbar_topmargin);
            relativeParams.topMargin = topMargin;

            actionBarView.setLayoutParams(relativeParams);

            TextView titleTextView =
                (TextView) actionBarView.findViewById(R.id.line1HeaderTextView);
            titleTextView.setTextColor(getResources().getColor(R.color.color_white));
        } catch (Exception ex) {
        }
    }

    
    /**
     * Handles one picked date for whichever field the flags name. The value is stored first,
     * checked in a fixed order, and on the first failed check the field is cleared, a dialog is
     * shown and save is disabled. On success the field's text is set in the device's time style.
     */
    private void applyPickedDate(Date selectedDate) {
        Calendar selectedDateCal = Calendar.getInstance();
        selectedDateCal.setTime(selectedDate);

        StringBuilder selectedDateStr = new StringBuilder();
        selectedDateStr.append(selectedDateCal.get(Calendar.YEAR)).append("-");
        // Calendar.MONTH is zero-based, so 1 is added to show the usual month number. The parts
        // are not zero-padded: hour 14 and minute 5 give "14:5", followed by the Locale.US AM/PM
        // name.
        selectedDateStr.append(selectedDateCal.get(Calendar.MONTH) + 1).append("-");
        selectedDateStr.append(selectedDateCal.get(Calendar.DAY_OF_MONTH)).append(" ");
        selectedDateStr.append(selectedDateCal.get(Calendar.HOUR_OF_DAY)).append(":");
        selectedDateStr.append(selectedDateCal.get(Calendar.MINUTE));
        selectedDateStr
            .append(" ")
            .append(
                selectedDateCal.getDisplayName(
                    Calendar.AM_PM,
                    Calendar.LONG,
                    Locale.US
                )
            );

        Calendar currentDateCal = Calendar.getInstance();
        currentDateCal.setTimeInMillis(System.currentTimeMillis());

        // Display pattern for devices not in 24-hour mode: full weekday name, then MM/dd/yyyy and
        // a 12-hour clock with an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MM/dd/yyyy hh:mm aa");

        // elapsedTime (end branch) and elapsedTimeHours (start branch) both hold minutes, and
        // elapsedTimeHours stays -1 when no end exists. maxHrs is regularMinutes / 60 in integer
        // division, so 450 would give 7, and it is used only as the argument of the limit message.
        long elapsedTime = 0;
        long elapsedTimeHours = -1;
        long maxHrs = -1;

        if (isPickingStart) {
            startTimeMillis = selectedDateCal.getTimeInMillis();

            maxHrs = TimeSheetUtils.regularMinutes / 60;

            // The gap is taken as the larger time minus the smaller one, so it is never negative.
            // An end before the new start is caught by the separate order check below.
            if (endTimeMillis != -1 && startTimeMillis != -1) {
                if (endTimeMillis > startTimeMillis) {
                    try {
                        long endDateMin = TimeUnit.MILLISECONDS.toMinutes(endTimeMillis);
                        long startDateMin = TimeUnit.MILLISECONDS.toMinutes(startTimeMillis);
                        elapsedTimeHours = endDateMin - startDateMin;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        long startDateMin = TimeUnit.MILLISECONDS.toMinutes(startTimeMillis);
                        long endDateMin = TimeUnit.MILLISECONDS.toMinutes(endTimeMillis);
                        elapsedTimeHours = startDateMin - endDateMin;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Checks run in this order, and the first match rejects the start: a time in the
            // future, a time after an existing end, a zero-minute gap, a gap over regularMinutes,
            // then the two closed-week bounds.
            if (startTimeMillis > currentDateCal.getTimeInMillis()) {
                startTimeMillis = -1;
                startDateText.setText(null);
                String title = getResources().getString(R.string.ca_timesheet_date_title);
                showMessageDialog(
                    getResources().getString(R.string.ca_timesheet_future_start_date_warning),
                    false,
                    title
                );
                saveButton.setEnabled(false);
            } else if (endTimeMillis != -1 && startTimeMillis > endTimeMillis) {
                startTimeMillis = -1;
                startDateText.setText(null);
                String title = getResources().getString(R.string.ca_timesheet_date_title);
                showMessageDialog(
                    getResources().getString(R.string.ca_timesheet_end_date_prior_start_date),
                    false,
                    title
                );
                saveButton.setEnabled(false);
            } else if (elapsedTimeHours == 0 && elapsedTimeHours != -1 && elapsedTimeHours < 1) {
                startTimeMillis = -1;
                startDateText.setText(null);
                String title = getResources().getString(R.string.ca_timesheet_date_title);
                showMessageDialog(
                    getResources().getString(R.string.ca_timesheet_activity_min_time_diff),
                    false,
                    title
                );
                saveButton.setEnabled(false);
            } else if (elapsedTimeHours > TimeSheetUtils.regularMinutes) {
                startTimeMillis = -1;
                startDateText.setText(null);
                String title = getResources().getString(R.string.ca_timesheet_date_title);
                String message = getResources().getString(
                    R.string.ca_timesheet_activity_time_diff_limit,
                    maxHrs
                );
                showMessageDialog(message, false, title);
                saveButton.setEnabled(false);
            } else {
                int week = WeekCalendar.getWeekIndex(selectedDateCal);
                int[] mWeekList = this.timeSheetUtils.getWeekTotals();
                // The start week must pass two lower bounds: entry 3 of the week totals, and the
                // week held by TimeSheetManager.
                int closedPayPeriod = TimeSheetManager.getInstance().getWeek();

                String tag = "ScreenFragment";
                Log.e(tag, "mWeekList " + mWeekList);
                // The logging reads index 1 and the checks below read index 3, so getWeekTotals
                // must return at least four entries, or an ArrayIndexOutOfBoundsException leaves
                // this method.
                Log.e(tag, "mWeekList[1] " + mWeekList[1]);

                // Both bounds reject with the same closed-pay-period message, so the user cannot
                // tell which one failed.
                if (week < mWeekList[3]) {
                    startDateText.setText(null);
                    startTimeMillis = -1;
                    String title = getResources().getString(R.string.ca_timesheet_pay_period);
                    showMessageDialog(
                        getResources().getString(
                            R.string.ca_timesheet_start_date_from_closed_pay_period
                        ),
                        false,
                        title
                    );
                    saveButton.setEnabled(false);
                } else if (week < closedPayPeriod) {
                    startDateText.setText(null);
                    startTimeMillis = -1;
                    String title = getResources().getString(R.string.ca_timesheet_pay_period);
                    showMessageDialog(
                        getResources().getString(
                            R.string.ca_timesheet_start_date_from_closed_pay_period
                        ),
                        false,
                        title
                    );
                    saveButton.setEnabled(false);
                } else {
                    // Matches the picker's own mode: 24-hour devices get the unpadded builder
                    // text, others get the sdf pattern.
                    boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getActivity());
                    if (is24HourFormat) {
                        startDateText.setText(selectedDateStr.toString());
                    } else {
                        startDateText.setText(sdf.format(selectedDateCal.getTime()));
                    }

                    saveButton.setEnabled(true);
                }
            }

            // Save is worked out again from both times after the checks: enabled while a valid
            // start exists, and disabled when the start was rejected but an end is set. When both
            // are -1, the disabled state set by the rejection stays.
            if (startTimeMillis != -1 && endTimeMillis != -1) {
                saveButton.setEnabled(true);
            }

            if (startTimeMillis == -1 && endTimeMillis != -1) {
                saveButton.setEnabled(false);
            }

            if (startTimeMillis != -1 && endTimeMillis == -1) {
                saveButton.setEnabled(true);
            }
        } else if (isPickingEnd) {
            endTimeMillis = selectedDateCal.getTimeInMillis();

            maxHrs = TimeSheetUtils.regularMinutes / 60;

            // This is a signed difference in minutes, end minus start, so an earlier end gives a
            // negative number. The order check below catches that first.
            if (endTimeMillis != -1 && startTimeMillis != -1) {
                try {
                    long endDateMin = TimeUnit.MILLISECONDS.toMinutes(endTimeMillis);
                    long startDateMin = TimeUnit.MILLISECONDS.toMinutes(startTimeMillis);
                    elapsedTime = endDateMin - startDateMin;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Checks run in this order: end in the future, end before start, under one minute,
            // over regularMinutes, then the week-totals bound.
            if (endTimeMillis > currentDateCal.getTimeInMillis()) {
                endTimeMillis = -1;
                endDateText.setText(null);
                String title = getResources().getString(R.string.ca_timesheet_date_title);
                showMessageDialog(
                    getResources().getString(R.string.ca_timesheet_future_end_date_warning),
                    false,
                    title
                );
                saveButton.setEnabled(false);
            } else if (endTimeMillis < startTimeMillis) {
                endTimeMillis = -1;
                endDateText.setText(null);
                String title = getResources().getString(R.string.ca_timesheet_date_title);
                showMessageDialog(
                    getResources().getString(R.string.ca_timesheet_end_date_prior_start_date),
                    false,
                    title
                );
                saveButton.setEnabled(false);
            } else if (elapsedTime < 1) {
                endDateText.setText(null);
                endTimeMillis = -1;
                String title = getResources().getString(R.string.ca_timesheet_date_title);
                showMessageDialog(
                    getResources().getString(R.string.ca_timesheet_activity_min_time_diff),
                    false,
                    title
                );
                saveButton.setEnabled(false);
            } else if (elapsedTime > TimeSheetUtils.regularMinutes) {
                endDateText.setText(null);
                endTimeMillis = -1;
                String title = getResources().getString(R.string.ca_timesheet_date_title);
                String message = getResources().getString(
                    R.string.ca_timesheet_activity_time_diff_limit,
                    maxHrs
                );
                showMessageDialog(message, false, title);
                saveButton.setEnabled(false);
            } else {
                // Unlike the start time, the end time is checked only against the week totals. A
                // rejection here clears endTimeMillis and its text.
                int week = WeekCalendar.countWeeks(selectedDateCal);
                int[] mWeekList = this.timeSheetUtils.getWeekTotals();

                String tag = "ScreenFragment";
                Log.e(tag, "mWeekList " + mWeekList);
                Log.e(tag, "mWeekList[1] " + mWeekList[1]);

                // An end week below entry 3 of the totals is refused with the end-date variant of
                // the closed-pay-period message.
                if (week < mWeekList[3]) {
                    endDateText.setText(null);
                    endTimeMillis = -1;
                    String title = getResources().getString(R.string.ca_timesheet_pay_period);
                    showMessageDialog(
                        getResources().getString(
                            R.string.ca_timesheet_end_date_from_closed_pay_period
                        ),
                        false,
                        title
                    );
                    saveButton.setEnabled(false);
                } else {
                    boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getActivity());
                    if (is24HourFormat) {
                        endDateText.setText(selectedDateStr.toString());
                    } else {
                        endDateText.setText(sdf.format(selectedDateCal.getTime()));
                    }

                    saveButton.setEnabled(true);
                }
            }

            // Mileage follows the end time. A rejected end with empty text clears and hides the
            // mileage, and save stays enabled on the strength of the start that onEndDateClicked
            // required. An accepted end shows the mileage only when the selected item's name is
            // exactly "Time Worked".
            if (endTimeMillis == -1
                    && (endDateText.getText() == null
                    || endDateText.getText().length() <= 0)) {
                if (mileageEditText != null && mileageEditText.getText().length() > 0) {
                    mileageEditText.getText().clear();
                }

                mileageEditText.setVisibility(View.INVISIBLE);
                mileageLabel.setVisibility(View.INVISIBLE);

                saveButton.setEnabled(true);
            } else if (activityTypes.get(activityTypeSpinner.getSelectedItemPosition())
                    .name
                    .contentEquals("Time Worked")) {
                mileageEditText.setVisibility(View.VISIBLE);
                mileageLabel.setVisibility(View.VISIBLE);
            } else {
                mileageEditText.setVisibility(View.INVISIBLE);
                mileageLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    
    /**
     * Recolors the shared status bar fragment: black background, and white text for time, battery,
     * week number, notification and store number. Any lookup or cast failure is printed and the
     * rest of the styling is skipped.
     */
    private void styleStatusBar() {
        try {
            StatusBarFragment myFragment =
                (StatusBarFragment) getFragmentManager().findFragmentById(R.id.statusBarFragment);

            View statusBarView = myFragment.getView();

            statusBarView.setBackgroundColor(getResources().getColor(R.color.black_color));

            TextView statusBarTextView =
                (TextView) statusBarView.findViewById(R.id.timeTextView);
            statusBarTextView.setTextColor(getResources().getColor(R.color.color_white));

            statusBarTextView =
                (TextView) statusBarView.findViewById(R.id.batteryPercentageTextView);
            statusBarTextView.setTextColor(getResources().getColor(R.color.color_white));

            ImageView imageView = (ImageView) statusBarView.findViewById(R.id.wifiImageView);

            statusBarTextView =
                (TextView) statusBarView.findViewById(R.id.weekNumberTextView);
            statusBarTextView.setTextColor(getResources().getColor(R.color.color_white));

            statusBarTextView =
                (TextView) statusBarView.findViewById(R.id.notificationTextView);
            statusBarTextView.setTextColor(getResources().getColor(R.color.color_white));

            statusBarTextView =
                (TextView) statusBarView.findViewById(R.id.storeNumberTextView);
            statusBarTextView.setTextColor(getResources().getColor(R.color.color_white));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    
    /**
     * Shows a single OK dialog through DialogHelper. The lambda captures finishActivity, so the
     * dialog closes the activity on OK only when it was created with true. Note the argument
     * order: message first, then title.
     */
    private void showMessageDialog(String message, final boolean finishActivity, String title) {
        DialogInterface.OnClickListener listener = (dialog, which) ->
            onDialogButtonClicked(finishActivity, dialog, which);

        DialogHelper.showOkDialog(getActivity(), title, message, listener, null);
    }

    /**
     * Shows the unsaved-data warning. Yes finishes the activity at once, No has no listener, and a
     * cancel only dismisses the dialog, which keeps the form as it is.
     */
    private void confirmDiscard() {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        };

        DialogInterface.OnClickListener noListener = null;
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };

        showAlertDialogRes(
            R.string.ca_new_timesheet_warning_title,
            R.string.ca_new_timesheet_unsaved_warning_message,
            yesListener,
            noListener,
            cancelListener
        );
    }

    
    /**
     * Limits the picker to the current week's task setup range from TaskManager. Entries 0 and 1
     * are parsed as the start and end date-times, and entries 2 and 3 as integers. If any entry is
     * missing or fails to parse, the exception is printed, and a bound not yet set keeps the
     * current time.
     */
    private void showDateTimePicker() {
        Log.d("ScreenFragment", "showDateTimePicker");

        int currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        try {
            ArrayList<String> taskResultList =
                TaskManager.getInstance().getTaskSetupStrings(getActivity(), currentWeek);

            int startYear = Integer.parseInt(taskResultList.get(2));
            int endYear = Integer.parseInt(taskResultList.get(3));
            Date startDate = formatter.parse(taskResultList.get(0));
            Date endDate = formatter.parse(taskResultList.get(1));

            startCal.setTime(startDate);
            endCal.setTime(endDate);

            // Calendar is lenient by default, so hour 24 rolls over to midnight at the start of
            // the next day, which makes the whole last day of the range selectable.
            endCal.set(Calendar.HOUR_OF_DAY, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Configured only on the first call. Later calls skip this block, so new min and max dates
        // computed above are not applied while the instance lives.
        if (dateTimePicker == null) {
            dateTimePicker = new DateTimePickerDialog(getActivity())
                .withDate()
                .withTime()
                .setMinDate(startCal.getTime())
                .setMaxDate(endCal.getTime())
                .setMinuteInterval(1)
                .setTitle("Pick Date and Time")
                .setOnDateTimeSetListener((Date selectedDate) -> onDateTimePicked(selectedDate));

            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getActivity());
            if (!is24HourFormat) {
                Log.d("ScreenFragment", "12 hour format");
                dateTimePicker.setTwelveHourFormat(true);
            }
        }

        // The picker opens on the field's accepted time if it has one, otherwise on the current
        // time.
        if (isPickingStart) {
            if (startTimeMillis != -1) {
                dateTimePicker.setInitialDate(new Date(startTimeMillis));
            } else {
                dateTimePicker.setInitialDate(Calendar.getInstance().getTime());
            }
        } else if (isPickingEnd) {
            if (endTimeMillis != -1) {
                dateTimePicker.setInitialDate(new Date(endTimeMillis));
            } else {
                dateTimePicker.setInitialDate(Calendar.getInstance().getTime());
            }
        }

        dateTimePicker.show();
    }

    /**
     * Acts only for type positions 0 and 1: it stores a START in-store log, then starts the
     * break/meal timer on the hosting activity. That activity must be an IRIBaseActivity, and any
     * exception, including a failed cast, is logged, not thrown.
     */
    private void startBreakTimer() {
        if (selectedTypePosition == 0 || selectedTypePosition == 1) {
            try {
                LogUtil.storeInStoreRecord(
                    getActivity(),
                    TimeTrackingUtil.buildInStoreLog(getActivity(), null, -1, -1, "START")
                );
                ((IRIBaseActivity) getActivity()).timeTracker.startBreakMealTimer();
            } catch (Exception e) {
                Log.e("ScreenFragment",
                      "Exception in break time start " + e.getMessage());
            }
        }
    }

    
    /**
     * Last checks before writing, in order, each stopping with a dialog: an overlap when either
     * updateDateRange call returns true or submitTimeSheet returns false, a most-recent conflict
     * when insertEntry returns true, and a span over regularMinutes. Only when all pass is the
     * record replaced, the edit flag stored and the after-save handling run.
     */
    private void validateAndStore(ContentValues insertValues) {
        String empId = AuthenticationManager.getInstance(this.getActivity()).getCurrentEmployee().employeeId;
        String deviceId = DeviceUtil.getDeviceId(this.getActivity());

        // getAsLong returns a boxed Long that is unboxed here. saveRecord always puts all three
        // keys as longs, so none is null on this path.
        long activityDateInMillis = insertValues.getAsLong("start_date_time");
        long activityEndTimeMillis = insertValues.getAsLong("end_date_time");
        long activityCreatedMillis = insertValues.getAsLong("created_date_time");

        // Called once for the start and once for the end. The end is passed unchanged, even when
        // it is -1 because no end was picked.
        boolean isInsetersect = TimeSheetManager.getInstance().updateDateRange(
            getActivity(),
            activityDateInMillis,
            -1
        );

        long hours = TimeSheetUtils.regularMinutes / 60;
        long minDiff = 0;
        if (activityEndTimeMillis != -1 && activityDateInMillis != -1) {
            // This span truncates the raw millisecond difference, so 90,000 ms gives 1 minute.
            // Near minute boundaries it can differ by one from saveRecord's per-end flooring.
            long dateDiffMills = activityEndTimeMillis - activityDateInMillis;
            minDiff = TimeUnit.MILLISECONDS.toMinutes(dateDiffMills);
        }

        boolean isInsetersect2 = TimeSheetManager.getInstance().updateDateRange(
            getActivity(),
            activityEndTimeMillis,
            -1
        );

        boolean isLatest = TimeSheetManager.getInstance().insertEntry(
            getActivity(),
            activityDateInMillis,
            activityEndTimeMillis,
            -1
        );

        boolean isDuplicate = TimeSheetManager.getInstance().submitTimeSheet(
            getActivity(),
            activityDateInMillis,
            activityEndTimeMillis,
            -1
        );

        if (isInsetersect
                || isInsetersect2
                || (isDuplicate == false)) {
            String title = this.getResources().getString(R.string.ca_timesheet_save_activity_record_title);
            String message = this.getResources().getString(R.string.ca_timesheet_overlapped_activity_warning);
            showMessageDialog(message, false, title);
            return;
        }

        if (isLatest) {
            String title = this.getResources().getString(R.string.ca_timesheet_save_activity_record_title);
            String message = this.getResources().getString(R.string.ca_timesheet_most_recent_activity_warning);
            showMessageDialog(message, false, title);
            return;
        }

        String activityType = insertValues.getAsString("activity");

        // Repeats applyPickedDate's limit on the stored values, with the same hour count in the
        // message.
        if (minDiff > TimeSheetUtils.regularMinutes) {
            String title = this.getResources().getString(R.string.ca_timesheet_save_activity_record_title);
            String message = this.getResources().getString(
                R.string.ca_timesheet_activity_time_diff_limit,
                hours
            );
            showMessageDialog(message, false, title);
            return;
        }

        String title = this.getResources().getString(R.string.ca_timesheet_save_activity_record_title);
        String message = this.getResources().getString(R.string.ca_timesheet_new_activity_record_saved);
        // The success dialog is shown before the database work below, and the activity finishes
        // only when the user taps OK.
        showMessageDialog(message, true, title);

        // An existing record with this start time is replaced only once every check has passed.
        TimeSheetManager.getInstance().deleteRecord(getActivity(), activityDateInMillis);

        TaskManager.getInstance().insertCollectionValues(getActivity(), insertValues);

        markActivityEdited(activityDateInMillis, activityEndTimeMillis, activityType);

        handleAfterSave(activityDateInMillis, activityEndTimeMillis);
    }

    
    /**
     * The back icon leaves at once when nothing has been entered, meaning both times are -1 and
     * the mileage is empty. Otherwise it asks for confirmation first.
     */
    @Override
    public void onLeftIconClicked() {
        if (startTimeMillis == -1 && endTimeMillis == -1
                && (mileageEditText.getText() == null
                || mileageEditText.getText().toString().length() <= 0)) {
            getActivity().finish();
        } else {
            confirmDiscard();
        }
    }

    
    /**
     * Uses the same emptiness test as the back icon. When data is present it opens the discard
     * dialog and returns true, so the caller should hold its own action; the dialog's Yes finishes
     * the activity.
     */
    public boolean hasUnsavedChanges() {
        if (startTimeMillis == -1 && endTimeMillis == -1
                && (mileageEditText.getText() == null
                || mileageEditText.getText().toString().length() <= 0)) {
            // no unsaved data – allow the action
            return false;
        }

        // unsaved data present – ask user
        confirmDiscard();
        return true;
    }

    /**
     * Connection, scan and service callbacks are overridden and left empty, because this screen
     * takes no action on those events.
     */
    @Override
    public void onConnectError(Exception e) {
    }

    @Override
    public void onPairedDeviceFound(String device) {
    }

    @Override
    public void onScanError(Exception e) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * The superclass resets scanForm first, then this screen sets its back icon, a height of 60
     * and its title. createContentView later passes the form to notifySettings.
     */
    @Override
    public void resetScanForm() {
        super.resetScanForm();
        scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        scanForm.height = 60;
        scanForm.line1Text = getResources().getString(R.string.mainmenu_newentry);
    }

    /**
     * Builds the screen in this order: inflate, bind the spinner, style the bars, load settings
     * and the activity list, then wire the views. activityTypes must be loaded before the adapter
     * is built from it.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_time_entry_layout, null);

        activityTypeSpinner = (IRISpinner) rootView.findViewById(R.id.eventTypeSpinner);

        styleActionBar();
        styleStatusBar();

        timeSheetUtils = new TimeSheetUtils(getActivity());
        // Settings are reloaded here so that the week totals and limits read during picks reflect
        // the current configuration.
        timeSheetUtils.reloadSettings();

        activityTypes = TimeSheetManager.getInstance().getItems();

        startDateIcon = (ImageView) rootView.findViewById(R.id.startDateIcon);
        startDateIcon.setOnClickListener(this);
        endDateIcon = (ImageView) rootView.findViewById(R.id.endDateIcon);
        endDateIcon.setOnClickListener(this);

        // Touching a date icon hides the keyboard. The touch listener returns false, so the click
        // listener still fires and opens the picker.
        attachHideKeyboardListener(startDateIcon);
        attachHideKeyboardListener(endDateIcon);

        startDateText = (TextView) rootView.findViewById(R.id.startDate);
        startDateText.setOnClickListener(this);
        endDateText = (TextView) rootView.findViewById(R.id.endDate);
        endDateText.setOnClickListener(this);

        saveButton = (Button) rootView.findViewById(R.id.save_button);

        clearButton = (Button) rootView.findViewById(R.id.clear);
        clearButton.setEnabled(true);

        mileageLabel = (TextView) rootView.findViewById(R.id.mileageLable);

        mileageEditText = (EditText) rootView.findViewById(R.id.mileage);
        // Marks the field active and pressed, and places the cursor after any existing text.
        mileageEditText.setActivated(true);
        mileageEditText.setPressed(true);
        mileageEditText.setSelection(mileageEditText.getText().length());

        mileageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A numeric value above TimeSheetUtils.warningMinutes shows the limit dialog and
                // clears the text. The clear calls afterTextChanged again with empty text, which
                // falls to the last branch and disables save.
                if (s.length() > 0 && Integer.parseInt(s.toString()) > TimeSheetUtils.warningMinutes) {
                    String title = getResources().getString(R.string.ca_timesheet_mileage_entry_threshold_title);
                    String message = getResources().getString(
                        R.string.ca_timesheet_mileage_entry_threshold_limit, TimeSheetUtils.warningMinutes
                    );

                    showMessageDialog(message, false, title);

                    s.clear();
                } else if (s.length() > 0
                           && (activityTypeSpinner.getSelectedItem() != null
                               && activityTypeSpinner.getSelectedItem().toString().length() > 0)) {
                    // Non-empty mileage with a selected type enables save even when no time is
                    // picked, but saveRecord still refuses without a start.
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });

        // Save starts disabled until a pick or mileage entry enables it.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        EventTypeAdapter adapter = new EventTypeAdapter(
            getActivity(),
            R.layout.new_time_entry_fragment_spinner_item,
            activityTypes
        );

        activityTypeSpinner.setAdapter(adapter);

        // A type change records the new position, enables save only if mileage text exists, and
        // hides mileage for types other than "Time Worked". It also clears both times, so every
        // type change forces fresh picks. Mileage is shown again only by an accepted end pick.
        activityTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ActivityItem at = (ActivityItem) parent.getItemAtPosition(position);
                String typeOfEvent = at.name;

                selectedTypePosition = position;
                saveButton.setEnabled(mileageEditText.getText().length() > 0);

                if (!typeOfEvent.contentEquals("Time Worked")) {
                    mileageEditText.setVisibility(View.INVISIBLE);
                    mileageLabel.setVisibility(View.INVISIBLE);
                }

                startDateText.setText(null);
                endDateText.setText(null);

                startTimeMillis = -1;
                endTimeMillis = -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Pushes the scanForm values set in resetScanForm to the surrounding frame.
        notifySettings(scanForm);

        return rootView;
    }

    /**
     * EditText views are skipped, so touching a typing field keeps its keyboard while touching
     * other views hides it.
     */
    public void attachHideKeyboardListener(View view) {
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
     * Each date text and its icon share one handler, so both open the same picker flow.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startDate || v.getId() == R.id.startDateIcon) {
            onStartDateClicked();
        } else if (v.getId() == R.id.endDate || v.getId() == R.id.endDateIcon) {
            onEndDateClicked();
        } else if (v.getId() == R.id.save_button) {
            saveRecord();
        } else if (v.getId() == R.id.clear) {
            resetForm();
        }
    }

    /**
     * Adds no menu items and reports success.
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> menuItems) {
        return true;
    }

    /**
     * Logs the screen launch through LogUtil under logTag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logAppMessage(
            this.getActivity(),
            "",
            logTag,
            "New Time Event Entry Screen Launched",
            ILogManager.LogCategory.INFO
        );
    }

    /**
     * Dismisses and drops the picker, so a later instance of this fragment builds a fresh one with
     * new bounds. The close is then logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dateTimePicker != null) {
            dateTimePicker.dismiss();
            dateTimePicker = null;
        }

        LogUtil.logAppMessage(
            this.getActivity(),
            "",
            logTag,
            "New Time Event Entry Screen closed",
            ILogManager.LogCategory.INFO
        );
    }

    /**
     * Dismisses the picker without dropping it, so after a resume the same instance is reused with
     * its first bounds.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dateTimePicker != null) {
            dateTimePicker.dismiss();
        }
    }

    /**
     * Scan completion needs no handling on this screen.
     */
    @Override
    public void onScanFinished() {
    }
}

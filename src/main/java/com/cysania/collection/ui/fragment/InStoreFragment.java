/*
 * Shows one user's time sheet for a single week. It has seven day columns with hours and travel
 * values, week totals, and an expandable list of stores for the selected day that can be searched.
 * onCreateView looks up every view, resolves userId, then calls loadWeek and one of two
 * day-selection routines. loadWeek fills the per-day fields that selectDay, highlightSelectedDay
 * and loadEntriesForDate later read, so it must run first. loadEntriesForDate rebuilds allEntries,
 * visibleEntries and a fresh TimeSheetAdapter; filterEntries narrows visibleEntries from
 * allEntries; buildTimeEntries turns the visible groups into ItemFilter records. The arrows move
 * within a five-week window ending at today's week.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import actionbar.ActionBarConfig;
import app.config.CollectionGroup;
import app.config.ItemGroup;
import app.config.ProductInfo;
import app.device.WeekCalendar;
import app.task.DisplayConfig;
import app.task.ItemFilter;
import app.task.Measure;
import app.task.ShelfLabels;
import app.task.ShelfTaskSnapshot;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.adapter.TimeSheetAdapter;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.ui.IRIButton;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Registers itself as the click listener for the arrows and the fourteen day and date labels, and
 * as the query listener of the search view. The two constructors only set up week and ownership
 * state; everything that touches views waits for onCreateView.
 */
@SuppressLint({ "ValidFragment", "SimpleDateFormat", "DefaultLocale" })
public class InStoreFragment extends Fragment implements View.OnClickListener,
        SearchView.OnQueryTextListener {

    // The drawable and enabled flag of both arrows are always changed together, in onClick and
    // onCreateView, so each arrow's look matches whether weekIndex can still move that way.
    public ImageView previousArrow;
    public ImageView nextArrow;
    // Holds the very String object of one of the seven day date fields (sundayDate through
    // saturdayDate). onClick compares it to those fields with != to skip a tap on the day already
    // shown, and buildTimeEntries stamps it on every record.
    public String selectedDate;
    // Per-day hours come from getValueOrZero in loadWeek. A zero dims the column, makes selectDay
    // ignore it and makes the selection routines skip it. totalHours is their sum and
    // totalvhfHours is the sum of the int travel values below.
    private double totalHours, mondayHours, tuesdayHours, wednesdayHours,
            thursdayHours, fridayHours, saturdayHours, sundayHours, totalvhfHours;
    // Per-day travel values as returned by getTravelTime for the same day filter. They are
    // formatted with formatHours beside each column and summed into totalvhfHours.
    private int sundayVhf, mondayVhf, tuesdayVhf, wednesdayVhf, thursdayVhf,
            fridayVhf,
            saturdayVhf;
    private NumberFormat numberFormat;
    // The shared TaskManager instance. Every query below passes getActivity(), so these calls only
    // work while the fragment is attached.
    private TaskDataSource dataManager = TaskManager
            .getInstance();
    private TextView totalHoursLabel, sundayDateLabel, mondayDateLabel,
            tuesdayDateLabel, wednesdayDateLabel, thursdayDateLabel,
            fridayDateLabel, saturdayDateLabel, expandLabel, collapseLabel,
            sundayTotalHrs, mondayTotalHrs, tuesdayTotalHrs,
            wednesdayTotalHrs, thursdayTotalHrs, fridayTotalHrs,
            saturdayTotalHrs, vufHrsValue, sundayVhfHrsLabel,
            mondayVhfHrsLabel, tuesdayVhfHrsLabel, wednesdayVhfHrs,
            thursdayVhfHrs, fridayVhfHrs, saturdayVhfHrs;
    private TextView sundayLabel, mondayLabel, tuesdayLabel, wednesdayLabel,
            thursdayLabel, fridayLabel, saturdayLabel, weekNumberLabel,
            weekStartDateLabel, weekEndDateLabel, noResultLabel;
    // requestDateFormat is created in onCreateView, so loadWeek cannot run earlier. dayFormatter
    // gives the short column labels, e.g. "03/14". timestampFormat builds strings that loadWeek
    // compares against the current time to find today's column.
    private SimpleDateFormat requestDateFormat,
            dayFormatter = new SimpleDateFormat("MM/dd"),
            timestampFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss aa");
    // Three strings are kept per day: xxxDate, the query key used by dataManager and by
    // selectedDate; xxxTimestamp, compared against now; and xxxShortDate, shown under the day
    // name. weekEndText is Saturday's date in MM/dd/yy form.
    private String mondayTimestamp, tuesdayTimestamp, wednesdayTimestamp,
            thursdayTimestamp, fridayTimestamp, saturdayTimestamp, mondayDate,
            tuesdayDate, wednesdayDate, thursdayDate, fridayDate,
            saturdayDate, sundayTimestamp, sundayDate,
            sundayShortDate, mondayShortDate, tuesdayShortDate,
            wednesdayShortDate, thursdayShortDate, fridayShortDate,
            saturdayShortDate, weekEndText, userId;
    // The xxxView fields are the marker views under each column. highlightSelectedDay hides all
    // seven and shows only the one for the selected day. Note that the Wednesday to Saturday ids
    // are looked up under abbreviated names.
    private View rootView, sundayView, mondayView, tuesdayView, wednesdayView,
            thursdayView, fridayView, saturdayView;
    private TimeSheetAdapter adapter;
    private Calendar calendar;
    // Rebuilt on every loadEntriesForDate call with seven CollectionGroup rows per store. Only the
    // first seven rows, those of the first store, are read back into the header labels.
    private ArrayList<CollectionGroup> dayRows;
    private String storeName;
    // allEntries is the complete list of store groups for the selected date and is the source
    // filterEntries restores from. visibleEntries is the possibly filtered subset handed to the
    // adapter and read by buildTimeEntries.
    private ArrayList<ItemGroup> visibleEntries, allEntries;
    // Store numbers with entries for the selected date, fetched in loadEntriesForDate. Null or
    // empty produces an empty list.
    private ArrayList<Integer> storeNumbers = null;
    private SearchView searchView;
    // weekIndex counts how many weeks back from today's week are shown, from 0 to 4. currentWeek
    // is the week index on screen. For example, with today in week 30, two taps on the previous
    // arrow give weekIndex 2 and currentWeek 28.
    private int weekIndex = 0, currentWeek;
    private InputMethodManager inputMethodManager;
    private ActionBarConfig timeSheetRecord;
    private Date weekStartDate;
    // Created in onCreateView and used here only for formatHours, so loadWeek and
    // loadEntriesForDate depend on it being set first.
    private SummaryFragment summaryFragment;
    // Set only by the three-argument constructor. While null, resetTimeSheet returns early and the
    // adapter receives a null fragment.
    private TimeSheetFragment timeSheetFragment = null;
    private ExpandableListView expandableList;


    // Starts on today's week index with no owning time sheet and no action bar record.
    public InStoreFragment() {
        currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
    }

    // Keeps the action bar record and the owning time sheet that resetTimeSheet updates and the
    // adapter receives, and starts on today's week index.
    public InStoreFragment(ActionBarConfig record,
                           int main_content,
                           TimeSheetFragment fragment) {
        timeSheetRecord = record;
        currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
        timeSheetFragment = fragment;

    }

    // Clears the owning time sheet's unsaved flag and the scan form's connection state, then
    // passes timeSheetRecord back through notifySettings. It does nothing when timeSheetFragment,
    // which only the three-argument constructor sets, is null.
    private void resetTimeSheet() {
        if (timeSheetFragment == null) {
            return;
        }
        timeSheetFragment.setUnsaved(false);
        timeSheetFragment.scanForm.rightButtonEnabled = false;
        timeSheetFragment.notifySettings(timeSheetRecord);

    }

    // Method to collapse all groups
    private void collapseAll() {
        // Check not null
        if (adapter != null) {
            // getGroupCount is read once and each index below it is collapsed. expandableList is
            // assigned in onCreateView, and adapter is set only after that, so the adapter null
            // check also guards the list.
            int count = adapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                expandableList.collapseGroup(i);
            }
        }
    }

    // Selects today if it has hours, otherwise the latest day with hours
    private void selectCurrentDay() {
        // Calendar.SUNDAY through Calendar.SATURDAY are 1 through 7, the same codes selectDay
        // takes. For example, on a Wednesday with 6.5 hours selected becomes 4. With zero hours it
        // stays -1 and the fallback below runs.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int selected = -1;
        switch (day) {
            case Calendar.SUNDAY:
                selected = sundayHours != 0 ? 1 : -1;
                break;
            case Calendar.MONDAY:
                selected = mondayHours != 0 ? 2 : -1;
                break;
            case Calendar.TUESDAY:
                selected = tuesdayHours != 0 ? 3 : -1;
                break;
            case Calendar.WEDNESDAY:
                selected = wednesdayHours != 0 ? 4 : -1;
                break;
            case Calendar.THURSDAY:
                selected = thursdayHours != 0 ? 5 : -1;
                break;
            case Calendar.FRIDAY:
                selected = fridayHours != 0 ? 6 : -1;
                break;
            case Calendar.SATURDAY:
                selected = saturdayHours != 0 ? 7 : -1;
                break;
            default:
        }
        if (selected != -1) {
            selectDay(selected);
        } else {
            // The fallback checks Saturday down to Sunday, so it picks the latest day with hours.
            // If every day is zero, nothing is selected and the list keeps whatever loadWeek
            // loaded.
            if (saturdayHours != 0) {
                selectDay(7);
            } else if (fridayHours != 0) {
                selectDay(6);
            } else if (thursdayHours != 0) {
                selectDay(5);
            } else if (wednesdayHours != 0) {
                selectDay(4);
            } else if (tuesdayHours != 0) {
                selectDay(3);
            } else if (mondayHours != 0) {
                selectDay(2);
            } else if (sundayHours != 0) {
                selectDay(1);
            }
        }
    }

    // Selects the first day of the week with hours
    private void selectFirstDayWithHours() {
        // Scans Sunday forward and selects the earliest day with non-zero hours. onClick and
        // onCreateView call it for any week other than today's. If all seven are zero, nothing is
        // selected.
        if (sundayHours != 0) {
            selectDay(1);
        } else if (mondayHours != 0) {
            selectDay(2);
        } else if (tuesdayHours != 0) {
            selectDay(3);
        } else if (wednesdayHours != 0) {
            selectDay(4);
        } else if (thursdayHours != 0) {
            selectDay(5);
        } else if (fridayHours != 0) {
            selectDay(6);
        } else if (saturdayHours != 0) {
            selectDay(7);
        }
    }

    // Method to expand all groups
    private void expandAll() {
        // Check not null
        if (adapter != null) {
            // The counterpart of collapseAll. It expands each group index below getGroupCount and
            // does nothing until an adapter exists.
            int count = adapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                expandableList.expandGroup(i);
            }
        }
    }


    // Load the contents of the week specified
    private void loadWeek(final int weekNumber) {
        // The week number goes through the label text and is parsed back. loadEntriesForDate also
        // reads this label to build its store-number query, so it must be written before any day
        // is loaded.
        weekNumberLabel.setText(weekNumber + "");
        int week = Integer.parseInt(weekNumberLabel.getText() + "");
        // The week start is stepped back one day below, so the Sunday column is the day before the
        // date getWeekStart returns, and weekStartDate holds that Sunday.
        calendar = WeekCalendar.getWeekStart(week);
        // One filter object is reused for all seven daily queries. Only its date changes per day,
        // while storeNumber stays 0 and userId stays fixed.
        final ItemFilter entry = new ItemFilter();
        entry.date = null;
        entry.storeNumber = 0;
        entry.userId = userId;
        calendar.add(Calendar.DATE, -1);
        weekStartDate = calendar.getTime();

        // cal walks forward from weekStartDate one day per column. currentTime is captured once
        // and given cal's time of day, so the seven comparisons below match on the date alone.
        Calendar cal = Calendar.getInstance();
        Calendar currentTime = Calendar.getInstance();
        cal.setTime(weekStartDate);
        currentTime.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        currentTime.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        currentTime.set(Calendar.SECOND, cal.get(Calendar.SECOND));

        // Sunday values

        entry.date = requestDateFormat.format(weekStartDate);

        sundayTimestamp = timestampFormat.format(weekStartDate);

        sundayShortDate = dayFormatter.format(weekStartDate);
        sundayDate = entry.date;
        // Hours and travel for the day come from the same filter. These two values decide the
        // column's enabled state below and feed the week totals.
        sundayHours = dataManager.getValueOrZero(getActivity(), entry);
        sundayVhf = dataManager.getTravelTime(getActivity(), entry);
        Log.i("mSundayHours", "mSundayHours" + sundayHours);
        // Both branches set enabled state and colour because the same label views are reused
        // across weeks. A column left dimmed from a previous week would otherwise stay dimmed.
        if (sundayHours == 0) {
            sundayLabel.setEnabled(false);
            sundayDateLabel.setEnabled(false);
            sundayLabel.setTextColor(Color.parseColor("#66ffffff"));
            sundayDateLabel.setTextColor(Color.parseColor("#66ffffff"));
        } else {
            sundayLabel.setEnabled(true);
            sundayDateLabel.setEnabled(true);
            sundayDateLabel.setTextColor(Color.WHITE);
            sundayLabel.setTextColor(Color.WHITE);
        }


        // Monday values
        cal.add(Calendar.DATE, 1);
        mondayShortDate = dayFormatter.format(cal.getTime());
        mondayDate = entry.date = requestDateFormat.format(cal.getTime());
        mondayTimestamp = timestampFormat.format(cal.getTime());
        mondayHours = dataManager.getValueOrZero(getActivity(), entry);

        mondayVhf = dataManager.getTravelTime(getActivity(), entry);
        if (mondayHours == 0) {
            mondayLabel.setEnabled(false);
            mondayDateLabel.setEnabled(false);
            mondayDateLabel.setTextColor(Color.parseColor("#66ffffff"));
            mondayLabel.setTextColor(Color.parseColor("#66ffffff"));
        } else {
            mondayLabel.setEnabled(true);
            mondayDateLabel.setEnabled(true);
            mondayDateLabel.setTextColor(Color.WHITE);
            mondayLabel.setTextColor(Color.WHITE);
        }
        // Tuesday values
        cal.add(Calendar.DATE, 1);
        tuesdayShortDate = dayFormatter.format(cal.getTime());
        tuesdayDate = entry.date = requestDateFormat.format(cal.getTime());
        tuesdayTimestamp = timestampFormat.format(cal.getTime());
        tuesdayHours = dataManager.getValueOrZero(getActivity(), entry);
        tuesdayVhf = dataManager.getTravelTime(getActivity(), entry);
        if (tuesdayHours == 0) {
            tuesdayLabel.setEnabled(false);
            tuesdayDateLabel.setEnabled(false);
            tuesdayDateLabel.setTextColor(Color.parseColor("#66ffffff"));
            tuesdayLabel.setTextColor(Color.parseColor("#66ffffff"));
        } else {
            tuesdayLabel.setEnabled(true);
            tuesdayDateLabel.setEnabled(true);
            tuesdayDateLabel.setTextColor(Color.WHITE);
            tuesdayLabel.setTextColor(Color.WHITE);
        }
        // Wednesday values
        cal.add(Calendar.DATE, 1);
        wednesdayShortDate = dayFormatter.format(cal.getTime());
        wednesdayDate = entry.date = requestDateFormat.format(cal.getTime());
        wednesdayTimestamp = timestampFormat.format(cal.getTime());
        wednesdayHours = dataManager.getValueOrZero(getActivity(), entry);

        wednesdayVhf = dataManager.getTravelTime(getActivity(), entry);
        if (wednesdayHours == 0) {
            wednesdayLabel.setEnabled(false);
            wednesdayDateLabel.setEnabled(false);
            wednesdayDateLabel.setTextColor(Color.parseColor("#66ffffff"));
            wednesdayLabel.setTextColor(Color.parseColor("#66ffffff"));
        } else {
            wednesdayLabel.setEnabled(true);
            wednesdayDateLabel.setEnabled(true);
            wednesdayDateLabel.setTextColor(Color.WHITE);
            wednesdayLabel.setTextColor(Color.WHITE);
        }
        // Thursday values
        cal.add(Calendar.DATE, 1);
        thursdayDate = entry.date = requestDateFormat.format(cal.getTime());
        thursdayTimestamp = timestampFormat.format(cal.getTime());
        thursdayShortDate = dayFormatter.format(cal.getTime());
        thursdayHours = dataManager.getValueOrZero(getActivity(), entry);

        thursdayVhf = dataManager.getTravelTime(getActivity(), entry);
        if (thursdayHours == 0) {
            thursdayLabel.setEnabled(false);
            thursdayDateLabel.setEnabled(false);
            thursdayDateLabel.setTextColor(Color.parseColor("#66ffffff"));
            thursdayLabel.setTextColor(Color.parseColor("#66ffffff"));
        } else {
            thursdayLabel.setEnabled(true);
            thursdayDateLabel.setEnabled(true);
            thursdayDateLabel.setTextColor(Color.WHITE);
            thursdayLabel.setTextColor(Color.WHITE);
        }
        // Friday values
        cal.add(Calendar.DATE, 1);
        fridayDate = entry.date = requestDateFormat.format(cal.getTime());
        fridayTimestamp = timestampFormat.format(cal.getTime());
        fridayShortDate = dayFormatter.format(cal.getTime());
        fridayHours = dataManager.getValueOrZero(getActivity(), entry);
        fridayVhf = dataManager.getTravelTime(getActivity(), entry);
        Log.i("mFridayHours", "mFridayHours" + fridayHours);
        if (fridayHours == 0) {
            fridayLabel.setEnabled(false);
            fridayDateLabel.setEnabled(false);
            fridayDateLabel.setTextColor(Color.parseColor("#66ffffff"));
            fridayLabel.setTextColor(Color.parseColor("#66ffffff"));
        } else {
            fridayLabel.setEnabled(true);
            fridayDateLabel.setEnabled(true);
            fridayDateLabel.setTextColor(Color.WHITE);
            fridayLabel.setTextColor(Color.WHITE);
        }
        // Saturday values
        cal.add(Calendar.DATE, 1);
        saturdayDate = entry.date = requestDateFormat.format(cal.getTime());
        saturdayTimestamp = timestampFormat.format(cal.getTime());
        saturdayShortDate = dayFormatter.format(cal.getTime());
        // A local MM/dd/yy format is used for the week range header. It formats Saturday here and
        // weekStartDate (Sunday) a few lines below.
        final SimpleDateFormat weekEndDateFormat = new SimpleDateFormat(
                "MM/dd/yy");
        weekEndText = weekEndDateFormat.format(cal.getTime());
        saturdayHours = dataManager.getValueOrZero(getActivity(), entry);
        saturdayVhf = dataManager.getTravelTime(getActivity(), entry);
        if (saturdayHours == 0) {
            saturdayLabel.setEnabled(false);
            saturdayDateLabel.setEnabled(false);
            saturdayDateLabel.setTextColor(Color.parseColor("#66ffffff"));
            saturdayLabel.setTextColor(Color.parseColor("#66ffffff"));
        } else {
            saturdayLabel.setEnabled(true);
            saturdayDateLabel.setEnabled(true);
            saturdayDateLabel.setTextColor(Color.WHITE);
            saturdayLabel.setTextColor(Color.WHITE);
        }
        // calculates the total for all totals

        totalHours = sundayHours + mondayHours + tuesdayHours + wednesdayHours
                + thursdayHours + fridayHours + saturdayHours;
        totalvhfHours = sundayVhf + mondayVhf + tuesdayVhf
                + wednesdayVhf + thursdayVhf + fridayVhf + saturdayVhf;
        // display all totals
        if (totalHours == 0.00) {
            totalHoursLabel.setText("0.00");
        } else {
            totalHoursLabel.setText(summaryFragment
                    .formatHours(totalHours));
        }
        if (totalvhfHours == 0.00) {
            vufHrsValue.setText("0.00");
        } else {
            vufHrsValue.setText(summaryFragment
                    .formatHours(totalvhfHours));
        }
        // The range reads Sunday to Saturday. The trailing and leading spaces separate the two
        // labels from whatever sits between them in the layout.
        weekStartDateLabel.setText(weekEndDateFormat.format(weekStartDate) + " ");
        weekEndDateLabel.setText(" " + weekEndText);
        sundayDateLabel.setText(sundayShortDate);
        mondayDateLabel.setText(mondayShortDate);
        tuesdayDateLabel.setText(tuesdayShortDate + "");
        wednesdayDateLabel.setText(wednesdayShortDate);
        thursdayDateLabel.setText(thursdayShortDate);
        fridayDateLabel.setText(fridayShortDate);
        saturdayDateLabel.setText(saturdayShortDate);
        // Every column shows its hours and travel through formatHours, including zero values. This
        // differs from the week totals above.
        mondayTotalHrs.setText(summaryFragment.formatHours(mondayHours));
        mondayVhfHrsLabel.setText(summaryFragment
                .formatHours(mondayVhf));
        tuesdayTotalHrs.setText(summaryFragment.formatHours(tuesdayHours));
        tuesdayVhfHrsLabel.setText(summaryFragment
                .formatHours(tuesdayVhf));
        wednesdayTotalHrs
                .setText(summaryFragment.formatHours(wednesdayHours));
        wednesdayVhfHrs
                .setText(summaryFragment.formatHours(wednesdayVhf));
        thursdayTotalHrs
                .setText(summaryFragment.formatHours(thursdayHours));
        thursdayVhfHrs
                .setText(summaryFragment.formatHours(thursdayVhf));
        fridayTotalHrs.setText(summaryFragment.formatHours(fridayHours));
        fridayVhfHrs
                .setText(summaryFragment.formatHours(fridayVhf));
        saturdayTotalHrs
                .setText(summaryFragment.formatHours(saturdayHours));
        saturdayVhfHrs
                .setText(summaryFragment.formatHours(saturdayVhf));
        sundayTotalHrs.setText(summaryFragment.formatHours(sundayHours));
        sundayVhfHrsLabel
                .setText(summaryFragment.formatHours(sundayVhf));
        // Default selected day
        if (sundayTimestamp
                .equalsIgnoreCase(timestampFormat.format(currentTime.getTime()))) {
            // Reached when Sunday's timestamp equals now's. Every column and currentTime share
            // the time of day cal inherited from weekStartDate, so a match needs only the same
            // date. All the branches below compare the same way.
            if (sundayHours != 0) {
                highlightSelectedDay(R.id.sundayLayout, R.id.sundayTextView,
                        R.id.sundayDateTextView, sundayView);
                sundayLabel.setTextColor(Color.BLACK);
                sundayDateLabel.setTextColor(Color.BLACK);
            }
            // The date is selected and its entries are loaded for today even when today has no
            // hours. In that case no column is highlighted and the list shows whatever stores
            // exist for that date.
            selectedDate = sundayDate;
            loadEntriesForDate(sundayDate);

        } else if (mondayTimestamp.equalsIgnoreCase(timestampFormat
                .format(currentTime.getTime()))) {
            if (mondayHours != 0) {
                highlightSelectedDay(R.id.mondayLayout, R.id.mondayTextView,
                        R.id.mondayDateTextView, mondayView);
                mondayLabel.setTextColor(Color.BLACK);
                mondayDateLabel.setTextColor(Color.BLACK);
            }
            selectedDate = mondayDate;
            loadEntriesForDate(mondayDate);

        } else if (tuesdayTimestamp.equalsIgnoreCase(timestampFormat
                .format(currentTime.getTime()))) {
            if (tuesdayHours != 0) {
                highlightSelectedDay(R.id.tuesdayLayout,
                        R.id.tuesdayTextView, R.id.tuesdayDateTextView,
                        tuesdayView);
                tuesdayLabel.setTextColor(Color.BLACK);
                tuesdayDateLabel.setTextColor(Color.BLACK);
            }
            selectedDate = tuesdayDate;
            loadEntriesForDate(tuesdayDate);

        } else if (wednesdayTimestamp.equalsIgnoreCase(timestampFormat
                .format(currentTime.getTime()))) {
            if (wednesdayHours != 0) {
                highlightSelectedDay(R.id.wednesdayLayout,
                        R.id.wednesdayTextView, R.id.wednesdayDateTextView,
                        wednesdayView);
                wednesdayLabel.setTextColor(Color.BLACK);
                wednesdayDateLabel.setTextColor(Color.BLACK);
            }
            selectedDate = wednesdayDate;
            loadEntriesForDate(wednesdayDate);

        } else if (thursdayTimestamp.equalsIgnoreCase(timestampFormat
                .format(currentTime.getTime()))) {
            if (thursdayHours != 0) {
                highlightSelectedDay(R.id.thursdayLayout,
                        R.id.thursdayTextView, R.id.thursdayDateTextView,
                        thursdayView);
                thursdayLabel.setTextColor(Color.BLACK);
                thursdayDateLabel.setTextColor(Color.BLACK);
            }
            selectedDate = thursdayDate;
            loadEntriesForDate(thursdayDate);

        } else if (fridayTimestamp.equalsIgnoreCase(timestampFormat
                .format(currentTime.getTime()))) {
            selectedDate = fridayDate;
            if (fridayHours != 0) {
                highlightSelectedDay(R.id.fridayLayout, R.id.fridayTextView,
                        R.id.fridayDateTextView, fridayView);
                fridayLabel.setTextColor(Color.BLACK);
                fridayDateLabel.setTextColor(Color.BLACK);
            }
            loadEntriesForDate(fridayDate);

        } else if (saturdayTimestamp.equalsIgnoreCase(timestampFormat
                .format(currentTime.getTime()))) {
            selectedDate = saturdayDate;
            if (saturdayHours != 0) {
                saturdayLabel.setTextColor(Color.BLACK);
                saturdayDateLabel.setTextColor(Color.BLACK);
                highlightSelectedDay(R.id.saturdayLayout,
                        R.id.saturdayTextView, R.id.saturdayDateTextView,
                        saturdayView);
            }
            loadEntriesForDate(saturdayDate);
        } else {
            // None of the seven columns is today. For any week other than today's, Monday becomes
            // the selected date and is highlighted only if it has hours. In today's week nothing
            // is chosen here, and the callers follow up with selectCurrentDay.
            if (getWeekWindow()[0] != weekNumber) {
                selectedDate = mondayDate;
                if (mondayHours != 0) {
                    highlightSelectedDay(R.id.mondayLayout,
                            R.id.mondayTextView, R.id.mondayDateTextView,
                            mondayView);
                }
                loadEntriesForDate(mondayDate);
            }
        }

    }

    // Reads a string from the private "login" preferences. Any exception, including a detached
    // fragment with a null activity, is logged and turned into an empty string.
    private String readLoginPreference(final String key) {
        try {
            return getActivity()
                    .getSharedPreferences("login", Activity.MODE_PRIVATE)
                    .getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Builds the five reachable week indexes, newest first. For example, today in week 30 gives
    // [30, 29, 28, 27, 26]. onClick uses index 0 as the upper bound and index 4 as the lower
    // bound, and loadWeek compares against index 0.
    private int[] getWeekWindow() {
        int[] result = new int[5];
        int first = WeekCalendar.getWeekIndex(Calendar.getInstance());
        result[0] = first;
        result[1] = result[0] - 1;
        result[2] = result[0] - 2;
        result[3] = result[0] - 3;
        result[4] = result[0] - 4;
        return result;
    }

    // Used for a tap on a day label. The search is collapsed and the owning time sheet reset
    // before the new day's entries replace the list.
    private void selectDayAfterReset(final int day) {
        collapseSearch();
        resetTimeSheet();
        selectDay(day);
    }


    // A plain holder pairing one column's layout, day-label and date-label ids with its hours and
    // marker view, so highlightSelectedDay can reset all seven columns in one loop.
    private class DayColumn {
        private int layoutId, textId, dateId;
        private double hours;
        private View view;

        private int getDateId() {
            return dateId;
        }

        private int getTextId() {
            return textId;
        }


        private double getHours() {
            return hours;
        }

        private int getLayoutId() {
            return layoutId;
        }

        /**
         * Stores the values as given; no ids are checked here.
         */
        private void bind(final int lId,
                          final int tId,
                          final int dId,
                          final double hrs,
                          final View v
        ) {
            layoutId = lId;
            textId = tId;
            dateId = dId;
            hours = hrs;
            view = v;

        }
    }

    // Resets all seven columns to the unselected look, then paints the given column: white
    // background, black text and visible marker. Passing zeros and null, as onClick does before
    // changing weeks, performs only the reset.
    private void highlightSelectedDay(final int layoutId,
                                      final int textId,
                                      final int dateId,
                                      final View selectedView
    ) {
        // reset the color of all days
        List<DayColumn> days = new ArrayList<>();
        // The list runs Sunday, Monday, Tuesday, Thursday, Friday, Saturday, Wednesday. Each
        // column is reset on its own, so the order has no effect.
        DayColumn day = new DayColumn();
        day.bind(R.id.sundayLayout, R.id.sundayTextView, R.id.sundayDateTextView, sundayHours, sundayView);
        days.add(day);
        day = new DayColumn();
        day.bind(R.id.mondayLayout, R.id.mondayTextView, R.id.mondayDateTextView, mondayHours, mondayView);
        days.add(day);
        day = new DayColumn();
        day.bind(R.id.tuesdayLayout, R.id.tuesdayTextView, R.id.tuesdayDateTextView, tuesdayHours, tuesdayView);
        days.add(day);
        day = new DayColumn();
        day.bind(R.id.thursdayLayout, R.id.thursdayTextView, R.id.thursdayDateTextView, thursdayHours, thursdayView);
        days.add(day);
        day = new DayColumn();
        day.bind(R.id.fridayLayout, R.id.fridayTextView, R.id.fridayDateTextView, fridayHours, fridayView);
        days.add(day);
        day = new DayColumn();
        day.bind(R.id.saturdayLayout, R.id.saturdayTextView, R.id.saturdayDateTextView, saturdayHours, saturdayView);
        days.add(day);
        day = new DayColumn();
        day.bind(R.id.wednesdayLayout, R.id.wednesdayTextView, R.id.wednesdayDateTextView, wednesdayHours, wednesdayView);
        days.add(day);

        // Views are looked up by id on every call. Each column gets the dark grey background and a
        // hidden marker, and its text colour follows its hours: the no-data colour for zero, white
        // otherwise.
        for (DayColumn c : days) {
            final LinearLayout l_dayLayout = (LinearLayout) rootView
                    .findViewById(c.getLayoutId());
            l_dayLayout.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.dark_gray_color));
            TextView t_dayTextView = (TextView) rootView
                    .findViewById(c.getTextId());
            TextView t_dateTextView = (TextView) rootView
                    .findViewById(c.getDateId());
            c.view.setVisibility(View.GONE);
            if (c.getHours() == 0) {
                t_dayTextView.setTextColor(getResources().getColor(
                        R.color.instore_no_data_color));
                t_dateTextView.setTextColor(getResources().getColor(
                        R.color.instore_no_data_color));
            } else {
                // Default color
                t_dayTextView.setTextColor(Color.WHITE);
                t_dateTextView.setTextColor(Color.WHITE);
            }
        }


        // When dateId is zero the text colours stay as the loop above left them.
        if (dateId != 0 && dateId != 0) {
            // Change color to black
            TextView dayTextView = (TextView) rootView
                    .findViewById(textId);
            TextView dateTextView = (TextView) rootView
                    .findViewById(dateId);
            dayTextView.setTextColor(Color.BLACK);
            dateTextView.setTextColor(Color.BLACK);
        }

        // When layoutId is zero no column gets the white selected background.
        if (layoutId != 0) {
            final LinearLayout dayLayout = (LinearLayout) rootView
                    .findViewById(layoutId);
            dayLayout
                    .setBackgroundColor(Color.WHITE);
        }
        // A null view, as onClick passes, leaves every marker hidden.
        if (selectedView != null) {
            selectedView.setVisibility(View.VISIBLE);
        }
    }

    // Method to filter adapter
    private void filterEntries(String text) {

        // Set no result found label to invisible
        noResultLabel.setVisibility(View.GONE);

        // Empty text shows all entries
        if (text.length() == 0) {
            // visibleEntries is null until loadEntriesForDate has run once, so a query typed
            // before that only touches the no-result label. An empty query refills visibleEntries
            // with every group from allEntries.
            if (visibleEntries != null) {
                visibleEntries.clear();
                visibleEntries.addAll(allEntries);
            }
        } else {
            // Clear the visible items list for refreshing
            if (visibleEntries != null) {
                visibleEntries.clear();

                // Enter the loop until all items are searched
                for (ItemGroup item : allEntries) {
                    // Tags are read by index, and loadEntriesForDate fills them with store name,
                    // city and state. Matching is a case-insensitive substring test on the group
                    // name, then those three tags, with null tags skipped. For example, "main"
                    // matches a group whose city contains "Main".
                    ArrayList<ProductInfo> infoList = item.getEntries();
                    String[] tags = item.getTags();
                    String category = tags[0];
                    String iconUrl = tags[1];
                    String buttonText = tags[2];
                    // Search the name and tags
                    if (item.getName().toUpperCase()
                            .contains(text.toUpperCase())
                            || (category != null && category.toUpperCase()
                            .contains(text.toUpperCase()))
                            || (iconUrl != null && iconUrl.toUpperCase()
                            .contains(text.toUpperCase()))
                            || (buttonText != null && buttonText.toUpperCase()
                            .contains(text.toUpperCase()))) {
                        visibleEntries.add(item);
                    } else {
                        // Search the children
                        for (ProductInfo info : infoList) {
                            // Reached only when the name and tags miss. Each child row's UPC is
                            // checked, and break adds the group at most once even if several rows
                            // match.
                            if (info.getUpc().toUpperCase()
                                    .contains(text.toUpperCase())) {
                                visibleEntries.add(item);
                                break;
                            }
                        }
                    }
                }
            }

            // Search not result
            if (visibleEntries == null || visibleEntries.isEmpty()) {
                // Shown only for a non-empty query with no matching group. An empty query hides it
                // at the top of the method.
                noResultLabel.setVisibility(View.VISIBLE);

                String noResultText = getActivity().getString(
                        R.string.no_search_result);

                noResultLabel.setText(noResultText);
            }
        }

        // Load existing data to adapter and
        // update the footer details
        if (adapter != null) {
            // The filtered list replaces the adapter's groups, and everything is collapsed,
            // because ExpandableListView tracks expansion by group position and the positions have
            // just changed. The footer then follows whether anything is left.
            adapter.setGroups(visibleEntries);
            collapseAll();
            adapter.notifyDataSetChanged();
            updateFooter(visibleEntries);
        }
    }

    // Rebuilds the store list for one date. For each store it loads snapshots and their task rows,
    // appends VUF and Total rows, and builds one ItemGroup plus seven CollectionGroup header rows.
    // It then replaces the adapter and copies the result into allEntries. Any active filter is
    // lost, since both entry lists are recreated.
    private void loadEntriesForDate(final String date) {
        Log.i("date", "mDateSunday" + sundayDate + date);
        // load the store numbers for the date
        if (date.equals(sundayDate)) {
            // Sunday's date falls one day before the week start used by loadWeek, so its store
            // numbers are requested under the previous week number. For example, with week 28
            // shown, the query uses "27".
            int currentWeek = Integer.parseInt(weekNumberLabel.getText()
                    .toString()) - 1;
            storeNumbers = dataManager.getStoreNumbers(
                    getActivity(), String.valueOf(currentWeek), date, userId);

        } else {
            storeNumbers = dataManager.getStoreNumbers(
                    getActivity(), weekNumberLabel.getText().toString(), date, userId);
        }
        // Fresh lists on every call. Any earlier filter state is dropped, and the adapter created
        // below gets this new visibleEntries.
        dayRows = new ArrayList<CollectionGroup>();
        visibleEntries = new ArrayList<ItemGroup>();
        allEntries = new ArrayList<ItemGroup>();
        // The store details are parsed and stored in the taskinfo object
        ShelfTaskSnapshot taskinfo = new ShelfTaskSnapshot();
        Enumeration<ShelfTaskSnapshot> mStoreInfoEnumerator;
        Enumeration<Integer> mStoreNumberEnumerator;
        Enumeration<DisplayConfig> mTaskinfoenumerator;
        String productdescription;

        // A single filter is reused for every task query and the store-level totals. Its date,
        // store and task number are overwritten as the loops advance.
        final ItemFilter entry = new ItemFilter();
        entry.userId = userId;
        // A null or empty result skips all building. The adapter is still created with an empty
        // list and the footer is hidden.
        if (storeNumbers != null) {
            if (storeNumbers.size() != 0) {

                Log.i("mStorelist.size()", "mStorelist.size()" + storeNumbers.size());
                mStoreNumberEnumerator = Collections.enumeration(storeNumbers);
                while (mStoreNumberEnumerator.hasMoreElements()) {
                    final int mStoreNumber = mStoreNumberEnumerator
                            .nextElement().intValue();
                    Log.i("storenumber", "storenumber" + mStoreNumber);
                    // loadStores is queried with the user id as title and the store number, as
                    // text, as subtitle.
                    final ShelfLabels selection = new ShelfLabels();

                    selection.title = userId;
                    selection.subtitle = String.valueOf(mStoreNumber);
                    final ArrayList<ShelfTaskSnapshot> mStoreInfoList = dataManager
                            .loadStores(getActivity(), selection);
                    // storeName comes from getExpectedTravelTime for the store number and is later
                    // set as the group's summary.
                    storeName = dataManager.getExpectedTravelTime(mStoreNumber);
                    mStoreInfoEnumerator = Collections
                            .enumeration(mStoreInfoList);

                    // The loops loops through the available tasks and enters
                    // the details.
                    ArrayList<ProductInfo> infoList = null;
                    while (mStoreInfoEnumerator.hasMoreElements()) {
                        taskinfo = mStoreInfoEnumerator
                                .nextElement();

                        Log.i("mStoreInfoEnumerator",
                                "mStoreInfoEnumerator" + mStoreInfoList.size());
                        // get the task lists for the store
                        final ArrayList<DisplayConfig> mTaskinfoList = taskinfo.tasks;
                        Log.i("mTaskinfoList", "mTaskinfoList" + mTaskinfoList.size());
                        mTaskinfoenumerator = Collections
                                .enumeration(mTaskinfoList);
                        infoList = new ArrayList<ProductInfo>();

                        // Add a row for each task of the store
                        while (mTaskinfoenumerator.hasMoreElements()) {
                            DisplayConfig task = mTaskinfoenumerator
                                    .nextElement();
                            // Row labels are the task name followed by its id in parentheses. For
                            // example, a task named "Audit" with id 12 becomes "Audit(12)".
                            productdescription = dataManager.getTaskName(
                                    getActivity(), task.taskId)
                                    + "(" + task.taskId + ")";
                            entry.date = date;
                            entry.storeNumber = mStoreNumber;
                            entry.taskNumber = task.taskId;
                            final Measure totals = dataManager
                                    .getLatestValue(getActivity(), entry);
                            // A negative ratio adds no row. Zero adds a row with its formatted
                            // amount but an empty unit, and any other value uses the unit from the
                            // measure.
                            final double value = totals.getRatio();
                            if (value >= 0) {
                                final String productamount = summaryFragment.formatHours(value);
                                final String displayunit = (value == 0) ? ""
                                        : totals.getUnit();
                                infoList.add(new ProductInfo(
                                        productdescription, productamount,
                                        task.taskType, displayunit));

                            }
                        }
                    }

                    // infoList stays null when loadStores returned no snapshots, and then no group
                    // is built for this store.
                    if (infoList != null) {
                        ItemGroup[] groups;
                        // Task number 0 switches the filter from a single task to the whole store
                        // for this date, for the hours and travel queries that follow.
                        entry.taskNumber = 0;
                        double storeHoursValue = dataManager.getValueOrZero(
                                getActivity(), entry);
                        double storevhours = dataManager.getTravelTime(
                                getActivity(), entry);
                        Log.i("mStorehours", "mStoreVhours" + storevhours + storeHoursValue);
                        // The VUF row is blank when travel is zero and otherwise shows the
                        // whole-number value. buildTimeEntries later reads this second-to-last
                        // row.
                        if (storevhours == 0) {
                            infoList.add(new ProductInfo(
                                    "Vehicle Usage Fee (VUF)", "", null, null));
                        } else {
                            infoList.add(new ProductInfo(
                                    "Vehicle Usage Fee (VUF)", String.valueOf((int) storevhours), null, null));
                        }
                        // Total
                        infoList.add(new ProductInfo("Total", summaryFragment
                                .formatHours((storeHoursValue + storevhours)), null, null));

                        // Tag order is relied on elsewhere: filterEntries searches indexes 0 to 2,
                        // and buildTimeEntries uses index 0 as the category.
                        String[] tags = new String[]
                                {
                                        taskinfo.storeName,
                                        taskinfo.city,
                                        taskinfo.state
                                };
                        final ItemGroup item = new ItemGroup(
                                taskinfo.storeName, tags, summaryFragment
                                .formatHours(storeHoursValue), summaryFragment
                                .formatHours(storevhours), infoList);
                        // A single-element array shared by all seven CollectionGroup rows created
                        // for this store.
                        final ItemGroup[] tmp = {item};
                        groups = tmp;

                        item.setSummary(storeName);
                        // Seven header rows are built per store, each carrying that day's label,
                        // short date, formatted hours and travel. dayRows therefore grows by seven
                        // for every store with snapshots.
                        CollectionGroup cgs[] =
                                new CollectionGroup[7];
                        cgs[0] = new CollectionGroup(
                                "Sun", sundayShortDate,
                                summaryFragment.formatHours(sundayHours),
                                summaryFragment.formatHours(sundayVhf),
                                groups
                        );
                        cgs[1] = new CollectionGroup(
                                "Mon", mondayShortDate,
                                summaryFragment.formatHours(mondayHours),
                                summaryFragment.formatHours(mondayVhf),
                                groups
                        );
                        cgs[2] = new CollectionGroup(
                                "Tue", tuesdayShortDate,
                                summaryFragment.formatHours(tuesdayHours),
                                summaryFragment.formatHours(tuesdayVhf),
                                groups
                        );
                        cgs[3] = new CollectionGroup(
                                "Wed", wednesdayShortDate,
                                summaryFragment.formatHours(wednesdayHours),
                                summaryFragment.formatHours(wednesdayVhf),
                                groups
                        );
                        cgs[4] = new CollectionGroup(
                                "Thu", thursdayShortDate,
                                summaryFragment.formatHours(thursdayHours),
                                summaryFragment.formatHours(thursdayVhf),
                                groups
                        );
                        cgs[5] = new CollectionGroup(
                                "Fri", fridayShortDate,
                                summaryFragment.formatHours(fridayHours),
                                summaryFragment.formatHours(fridayVhf),
                                groups
                        );
                        cgs[6] = new CollectionGroup(
                                "Sat", saturdayShortDate,
                                summaryFragment.formatHours(saturdayHours),
                                summaryFragment.formatHours(saturdayVhf),
                                groups
                        );
                        dayRows.add(cgs[0]);
                        dayRows.add(cgs[1]);
                        dayRows.add(cgs[2]);
                        dayRows.add(cgs[3]);
                        dayRows.add(cgs[4]);
                        dayRows.add(cgs[5]);
                        dayRows.add(cgs[6]);

                        visibleEntries.add(item);

                    }
                }
            }
        }


        // Places the group indicator near the right edge. For example, a 1080-pixel-wide screen
        // gives bounds 1050 to 1070.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        expandableList.setIndicatorBounds(metrics.widthPixels - 30,
                metrics.widthPixels - 10);
        expandableList.setDividerHeight(0);
        expandableList.setChildDivider(null);

        // Both bounds default to 0. Any failure while fetching or parsing items 2 and 3 of the
        // setup list is logged and leaves them at 0.
        int weekStart = 0, weekEnd = 0;
        try {
            // This currentWeek is still the field, the week on screen, because the local variable
            // of the same name is declared only further down.
            final ArrayList<String> setup = dataManager.getTaskSetupStrings(
                    getActivity(), currentWeek);
            weekStart = Integer.parseInt(setup.get(2));
            weekEnd = Integer.parseInt(setup.get(3));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This local shadows the field and holds today's week index. The flag passed to the
        // adapter is true when today's week equals either parsed bound.
        final int currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
        final boolean hack = (currentWeek == weekStart || currentWeek == weekEnd);
        // A new adapter is built on every call, over the same visibleEntries object that
        // filterEntries later clears and refills.
        adapter = new TimeSheetAdapter(getActivity(), visibleEntries,
                inputMethodManager, timeSheetRecord, timeSheetFragment, hack);
        expandableList.setAdapter(adapter);
        // The column labels written by loadWeek are overwritten from the first store's seven rows.
        // With no stores, loadWeek's values stay.
        if (dayRows.size() != 0) {
            sundayDateLabel.setText(dayRows.get(0).getTitle());
            sundayVhfHrsLabel.setText(dayRows.get(0).getImageUrl());
            sundayTotalHrs.setText(dayRows.get(0).getSubtitle());
            mondayDateLabel.setText(dayRows.get(1).getTitle());
            mondayVhfHrsLabel.setText(dayRows.get(1).getImageUrl());
            mondayTotalHrs.setText(dayRows.get(1).getSubtitle());
            tuesdayDateLabel.setText(dayRows.get(2).getTitle());
            tuesdayVhfHrsLabel.setText(dayRows.get(2).getImageUrl());
            tuesdayTotalHrs.setText(dayRows.get(2).getSubtitle());
            wednesdayDateLabel.setText(dayRows.get(3).getTitle());
            wednesdayVhfHrs.setText(dayRows.get(3).getImageUrl());
            wednesdayTotalHrs.setText(dayRows.get(3).getSubtitle());
            thursdayDateLabel.setText(dayRows.get(4).getTitle());
            thursdayVhfHrs.setText(dayRows.get(4).getImageUrl());
            thursdayTotalHrs.setText(dayRows.get(4).getSubtitle());
            fridayDateLabel.setText(dayRows.get(5).getTitle());
            fridayVhfHrs.setText(dayRows.get(5).getImageUrl());
            fridayTotalHrs.setText(dayRows.get(5).getSubtitle());
            saturdayDateLabel.setText(dayRows.get(6).getTitle());
            saturdayVhfHrs.setText(dayRows.get(6).getImageUrl());
            saturdayTotalHrs.setText(dayRows.get(6).getSubtitle());
        }
        // allEntries is filled only after building, so it holds the full unfiltered set that
        // filterEntries restores when the query is emptied.
        allEntries.addAll(visibleEntries);
        // Notify the timesheet adapter
        adapter.notifyDataSetChanged();

        // Update footer details
        updateFooter(visibleEntries);
    }

    // Codes 1 to 7 mean Sunday to Saturday. A day with zero hours, or any other code, changes
    // nothing, so dimmed columns cannot be selected. Entries are loaded before highlighting
    // because both read the same day fields.
    private void selectDay(final int day) {
        switch (day) {
            case (1):
                if (sundayHours != 0) {
                    loadEntriesForDate(sundayDate);
                    selectedDate = sundayDate;
                    highlightSelectedDay(R.id.sundayLayout,
                            R.id.sundayTextView, R.id.sundayDateTextView,
                            sundayView);

                }
                break;
            case (2):
                if (mondayHours != 0) {
                    loadEntriesForDate(mondayDate);
                    selectedDate = mondayDate;
                    highlightSelectedDay(R.id.mondayLayout,
                            R.id.mondayTextView, R.id.mondayDateTextView,
                            mondayView);

                }
                break;
            case (3):
                if (tuesdayHours != 0) {
                    loadEntriesForDate(tuesdayDate);
                    selectedDate = tuesdayDate;
                    highlightSelectedDay(R.id.tuesdayLayout,
                            R.id.tuesdayTextView, R.id.tuesdayDateTextView,
                            tuesdayView);
                }
                break;
            case (4):
                if (wednesdayHours != 0) {
                    loadEntriesForDate(wednesdayDate);
                    selectedDate = wednesdayDate;
                    highlightSelectedDay(R.id.wednesdayLayout,
                            R.id.wednesdayTextView, R.id.wednesdayDateTextView,
                            wednesdayView);
                }
                break;

            case (5):
                if (thursdayHours != 0) {
                    loadEntriesForDate(thursdayDate);
                    selectedDate = thursdayDate;
                    highlightSelectedDay(R.id.thursdayLayout,
                            R.id.thursdayTextView, R.id.thursdayDateTextView,
                            thursdayView);
                }

                break;
            case (6):
                if (fridayHours != 0) {
                    loadEntriesForDate(fridayDate);
                    selectedDate = fridayDate;
                    highlightSelectedDay(R.id.fridayLayout,
                            R.id.fridayTextView, R.id.fridayDateTextView,
                            fridayView);
                }
                break;
            case (7):
                if (saturdayHours != 0) {
                    loadEntriesForDate(saturdayDate);
                    selectedDate = saturdayDate;
                    highlightSelectedDay(R.id.saturdayLayout,
                            R.id.saturdayTextView, R.id.saturdayDateTextView,
                            saturdayView);
                }
                break;
            default:
                break;

        }
    }

    // Method to update footer labels
    private void updateFooter(ArrayList<ItemGroup> groups) {

        // Both views are looked up on every call. updateFooter needs a non-null list, which every
        // caller passes after loadEntriesForDate has run.
        View dividerView = rootView
                .findViewById(R.id.inStoreFragmentDividerRow);

        LinearLayout footerLayout = (LinearLayout) rootView
                .findViewById(R.id.footerContainer);

        // The footer and divider are shown together when there are groups. INVISIBLE hides them
        // without freeing their layout space.
        footerLayout.setVisibility(groups.isEmpty() ? View.INVISIBLE
                : View.VISIBLE);
        dividerView.setVisibility(!groups.isEmpty() ? View.VISIBLE
                : View.INVISIBLE);

    }

    // Collapse search view
    public void collapseSearch() {
        // Collapse the search view
        if (searchView != null)
            searchView.onActionViewCollapsed();
    }

    // Every id check below is a separate if, so one click runs through all of them. Arrow clicks
    // reset the time sheet, search and highlight before the week changes. Day clicks go through
    // selectDayAfterReset unless that day is already the selected one.
    @Override
    public void onClick(View v) {
        // Get the week window
        int[] dayWindow = getWeekWindow();

        // Previous week arrow is clicked
        if (v.getId() == R.id.previousArrowImageView) {

            resetTimeSheet();
            collapseSearch();
            highlightSelectedDay(0, 0, 0, null);
            // weekIndex can reach at most 4, one less than the window length. For example, from
            // weekIndex 3 in week 27, a tap moves to weekIndex 4 and loads week 26.
            if (weekIndex < dayWindow.length - 1) {
                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_arrow_enabled));
                nextArrow.setEnabled(true);

                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_arrow_enabled));
                previousArrow.setEnabled(true);

                // load the previous week
                weekIndex++;
                loadWeek(--currentWeek);
            } else {
                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_arrow_disabled));
                previousArrow.setEnabled(false);

            }
            // After stepping back, reaching the oldest week in the window disables the previous
            // arrow.
            if (currentWeek == dayWindow[4]) {
                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_arrow_disabled));
                previousArrow.setEnabled(false);
            }
            // Today's week gets today or the latest day with hours. Older weeks get their first
            // day with hours.
            if (currentWeek == dayWindow[0]) {
                selectCurrentDay();
            } else {
                selectFirstDayWithHours();
            }
        }
        // Next week arrow is clicked
        if (v.getId() == R.id.nextArrowImageView) {

            resetTimeSheet();
            collapseSearch();
            highlightSelectedDay(0, 0, 0, null);

            // Forward moves are allowed only while weekIndex is above 0, that is, while an older
            // week is showing.
            if (weekIndex > 0) {
                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_arrow_enabled));
                nextArrow.setEnabled(true);

                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_arrow_enabled));
                previousArrow.setEnabled(true);

                // Decrement the index
                weekIndex--;
                // load the next week
                loadWeek(++currentWeek);
            } else {
                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_arrow_disabled));
                nextArrow.setEnabled(false);
            }
            // Arriving back at today's week disables the next arrow and selects today or the
            // latest day with hours.
            if (currentWeek == dayWindow[0]) {
                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_arrow_disabled));
                nextArrow.setEnabled(false);
                selectCurrentDay();
            } else {
                selectFirstDayWithHours();
            }
        }
        // Sunday Text or date is clicked
        if (v.getId() == R.id.sundayTextView
                || v.getId() == R.id.sundayDateTextView) {
            // Load sunday time entries
            if (selectedDate != sundayDate)
                selectDayAfterReset(1);
        }
        // Monday Text or date is clicked
        if (v.getId() == R.id.mondayTextView
                || v.getId() == R.id.mondayDateTextView) {
            // Load monday time entries
            if (selectedDate != mondayDate)
                selectDayAfterReset(2);
        }
        // Tuesday Text or date is clicked
        if (v.getId() == R.id.tuesdayTextView
                || v.getId() == R.id.tuesdayDateTextView
                && selectedDate != tuesdayDate) {
            // Load tuesday time entries
            if (selectedDate != tuesdayDate)
                selectDayAfterReset(3);
        }
        // Wednesday Text or date is clicked
        if (v.getId() == R.id.wednesdayTextView
                || v.getId() == R.id.wednesdayDateTextView) {
            // Load wednesday time entries
            if (selectedDate != wednesdayDate)
                selectDayAfterReset(4);

        }
        // Thursday Text or date is clicked
        if (v.getId() == R.id.thursdayTextView
                || v.getId() == R.id.thursdayDateTextView) {
            // Load thursday time entries
            if (selectedDate != thursdayDate)
                selectDayAfterReset(5);
        }
        // Friday Text or date is clicked
        if (v.getId() == R.id.fridayTextView
                || v.getId() == R.id.fridayDateTextView) {
            // Load friday time entries
            if (selectedDate != fridayDate)
                selectDayAfterReset(6);
        }
        // Saturday Text or date is clicked
        if (v.getId() == R.id.saturdayTextView
                || v.getId() == R.id.saturdayDateTextView) {
            // Load saturday time entries
            if (selectedDate != saturdayDate)
                selectDayAfterReset(7);

        }

    }

    // The lookups must all finish before loadWeek, which writes to nearly every label and needs
    // summaryFragment and requestDateFormat. The arrows are set for the starting week, then one
    // day is chosen.
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate layout
        rootView = inflater.inflate(R.layout.time_sheet_instore_fragment,
                container, false);

        // Disable action bar right button
        final IRIButton bottomRightIRIButton = (IRIButton) getActivity().findViewById(
                R.id.actionBarRightButton);
        // The action bar's right button lives in the activity and may be absent, so it is disabled
        // only when found.
        if (bottomRightIRIButton != null) {
            bottomRightIRIButton.setEnabled(false);
        }

        // Customize the search view
        searchView = (SearchView) rootView.findViewById(R.id.timesheetSearch);
        searchView.setOnQueryTextListener(this);

        // Initialize Summary fragment
        summaryFragment = new SummaryFragment();

        // Initialize different objects
        numberFormat = NumberFormat.getNumberInstance();
        // numberFormat is set to exactly two decimal places.
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        // Query keys use the same pattern as timestampFormat, including a time of day, so a date
        // key is tied to the time carried by the calendar that produced it.
        requestDateFormat = new SimpleDateFormat(
                "MM-dd-yyyy hh:mm:ss aa");

        // When an auth manager exists but has no current employee, the user id stored in the login
        // preferences is used. Otherwise the employee's id is used.
        IAuthenticationManager authManager = AuthenticationManager.getInstance(getActivity());
        if (authManager != null && authManager.getCurrentEmployee() == null) {
            userId = readLoginPreference("PREF_KEY_USER_ID");
        } else {
            userId = authManager.getCurrentEmployee().employeeId;
        }

        // Get reference for the labels
        collapseLabel = (TextView) rootView
                .findViewById(R.id.collapseTextView);
        expandLabel = (TextView) rootView.findViewById(R.id.expandTextView);
        // Expanding or collapsing all groups also hides the no-result label.
        expandLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noResultLabel.setVisibility(View.GONE);
                expandAll();
            }
        });
        collapseLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noResultLabel.setVisibility(View.GONE);
                collapseAll();

            }
        });
        // Passed to each new TimeSheetAdapter built in loadEntriesForDate.
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        weekNumberLabel = (TextView) rootView
                .findViewById(R.id.weekNumberTextView);
        weekStartDateLabel = (TextView) rootView
                .findViewById(R.id.weekStartDateTextView);
        weekEndDateLabel = (TextView) rootView
                .findViewById(R.id.weekEndDateTextView);
        totalHoursLabel = (TextView) rootView
                .findViewById(R.id.totalHrsValueTextView);
        sundayDateLabel = (TextView) rootView
                .findViewById(R.id.sundayDateTextView);
        mondayDateLabel = (TextView) rootView
                .findViewById(R.id.mondayDateTextView);
        tuesdayDateLabel = (TextView) rootView
                .findViewById(R.id.tuesdayDateTextView);
        wednesdayDateLabel = (TextView) rootView
                .findViewById(R.id.wednesdayDateTextView);
        thursdayDateLabel = (TextView) rootView
                .findViewById(R.id.thursdayDateTextView);
        fridayDateLabel = (TextView) rootView
                .findViewById(R.id.fridayDateTextView);
        saturdayDateLabel = (TextView) rootView
                .findViewById(R.id.saturdayDateTextView);
        sundayTotalHrs = (TextView) rootView
                .findViewById(R.id.sundayTotalHrsTextView);
        mondayTotalHrs = (TextView) rootView
                .findViewById(R.id.mondayTotalHrsTextView);
        tuesdayTotalHrs = (TextView) rootView
                .findViewById(R.id.tuesdayTotalHrsTextView);
        wednesdayTotalHrs = (TextView) rootView
                .findViewById(R.id.wednesdayTotalHrsTextView);
        thursdayTotalHrs = (TextView) rootView
                .findViewById(R.id.thursdayTotalHrsTextView);
        fridayTotalHrs = (TextView) rootView
                .findViewById(R.id.fridayTotalHrsTextView);
        saturdayTotalHrs = (TextView) rootView
                .findViewById(R.id.saturdayTotalHrsTextView);
        vufHrsValue = (TextView) rootView
                .findViewById(R.id.vufHrsValueTextView);
        sundayVhfHrsLabel = (TextView) rootView
                .findViewById(R.id.sundayVHFHrsTextView);
        mondayVhfHrsLabel = (TextView) rootView
                .findViewById(R.id.mondayVHFHrsTextView);
        tuesdayVhfHrsLabel = (TextView) rootView
                .findViewById(R.id.tuesdayVHFHrsTextView);
        wednesdayVhfHrs = (TextView) rootView
                .findViewById(R.id.wednesdayVHFHrsTextView);
        thursdayVhfHrs = (TextView) rootView
                .findViewById(R.id.thursdayVHFHrsTextView);
        fridayVhfHrs = (TextView) rootView
                .findViewById(R.id.fridayVHFHrsTextView);
        saturdayVhfHrs = (TextView) rootView
                .findViewById(R.id.saturdayVHFHrsTextView);

        sundayLabel = (TextView) rootView.findViewById(R.id.sundayTextView);
        mondayLabel = (TextView) rootView.findViewById(R.id.mondayTextView);
        tuesdayLabel = (TextView) rootView.findViewById(R.id.tuesdayTextView);
        wednesdayLabel = (TextView) rootView
                .findViewById(R.id.wednesdayTextView);
        thursdayLabel = (TextView) rootView.findViewById(R.id.thursdayTextView);
        fridayLabel = (TextView) rootView.findViewById(R.id.fridayTextView);
        saturdayLabel = (TextView) rootView.findViewById(R.id.saturdayTextView);
        previousArrow = (ImageView) rootView
                .findViewById(R.id.previousArrowImageView);
        nextArrow = (ImageView) rootView.findViewById(R.id.nextArrowImageView);
        noResultLabel = (TextView) rootView
                .findViewById(R.id.noResultTextView);

        sundayView = rootView.findViewById(R.id.sundayView);
        mondayView = rootView.findViewById(R.id.mondayView);
        tuesdayView = rootView.findViewById(R.id.tuesdayView);
        wednesdayView = rootView.findViewById(R.id.wedView);
        thursdayView = rootView.findViewById(R.id.thursView);
        fridayView = rootView.findViewById(R.id.friView);
        saturdayView = rootView.findViewById(R.id.satView);

        // Every marker starts hidden, and highlightSelectedDay shows at most one afterwards.
        sundayView.setVisibility(View.GONE);
        mondayView.setVisibility(View.GONE);
        tuesdayView.setVisibility(View.GONE);
        wednesdayView.setVisibility(View.GONE);
        thursdayView.setVisibility(View.GONE);
        fridayView.setVisibility(View.GONE);
        saturdayView.setVisibility(View.GONE);
        noResultLabel.setVisibility(View.GONE);

        // add click listeners to the arrows and days
        previousArrow.setOnClickListener(this);
        // All arrows and day labels share onClick, which tells them apart by view id.
        nextArrow.setOnClickListener(this);
        sundayLabel.setOnClickListener(this);
        mondayLabel.setOnClickListener(this);
        tuesdayLabel.setOnClickListener(this);
        wednesdayLabel.setOnClickListener(this);
        thursdayLabel.setOnClickListener(this);
        fridayLabel.setOnClickListener(this);
        saturdayLabel.setOnClickListener(this);
        sundayDateLabel.setOnClickListener(this);
        mondayDateLabel.setOnClickListener(this);
        tuesdayDateLabel.setOnClickListener(this);
        wednesdayDateLabel.setOnClickListener(this);
        thursdayDateLabel.setOnClickListener(this);
        fridayDateLabel.setOnClickListener(this);
        saturdayDateLabel.setOnClickListener(this);
        // get reference to the expandable list view
        expandableList = (ExpandableListView) rootView
                .findViewById(R.id.timesheetExpandableListView);
        // This local holds today's week and shadows the field. A fresh fragment starts on today's
        // week, so it opens with next disabled and previous enabled. The second check covers a
        // fragment four weeks back.
        final int currentWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
        if (currentWeek == this.currentWeek) {
            previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_arrow_enabled));
            previousArrow.setEnabled(true);
            nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_arrow_disabled));
            nextArrow.setEnabled(false);
        }
        if (this.currentWeek == (currentWeek - 4)) {
            previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_arrow_disabled));
            previousArrow.setEnabled(false);
            nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_arrow_enabled));
            nextArrow.setEnabled(true);
        }
        // The week is loaded first so the per-day hours exist before a day is picked.
        loadWeek(this.currentWeek);
        if (this.currentWeek == WeekCalendar.getWeekIndex(Calendar.getInstance())) {
            selectCurrentDay();
        } else {
            selectFirstDayWithHours();
        }
        // Touching the search view expands it. Returning false lets the touch reach the view's
        // normal handling.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent motionEvent) {
                searchView.onActionViewExpanded();
                return false;
            }
        });
        // Return root view
        return rootView;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Filters on every change of the query text, including clearing it, which restores the
        // full list.
        filterEntries(text);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Filters once more, drops focus, and returns false so SearchView still carries out its
        // default submit behaviour.
        filterEntries(text);
        searchView.clearFocus();
        return false;
    }


    // Builds one record per visible store group for the selected date, with userId, the week on
    // screen and the store name as category. Groups whose second-to-last row has an empty
    // description are left out.
    public ArrayList<ItemFilter> buildTimeEntries() {

        ArrayList<ItemFilter> timeEntries = new ArrayList<ItemFilter>();

        if (visibleEntries != null) {
            for (Enumeration<ItemGroup> item = Collections
                    .enumeration(visibleEntries); item.hasMoreElements(); ) {
                ItemGroup listTimeEntry = item.nextElement();
                ItemFilter timeEntry = new ItemFilter();

                ArrayList<ProductInfo> entries = listTimeEntry.getEntries();

                // The second-to-last child is the row loadEntriesForDate adds for the vehicle
                // usage fee. Its description is parsed with Double.parseDouble, which throws
                // NumberFormatException for text that is not a number.
                String hourValue = entries.get(entries.size() - 2)
                        .getDescription();

                if (!hourValue.equals("")) {
                    timeEntry.hours = Double.parseDouble(hourValue);

                    timeEntry.name = listTimeEntry.getName();
                    // The pay code is a fixed string. weekNumber is the week on screen, not
                    // necessarily today's week.
                    timeEntry.payCode = "A048";
                    timeEntry.weekNumber = currentWeek;
                    String[] tags = listTimeEntry.getTags();
                    // Index 0 of the tags is the store name that loadEntriesForDate put there.
                    if (tags != null) {
                        timeEntry.category = tags[0];
                    }
                    timeEntry.userId = userId;
                    timeEntry.entryType = 0;
                    timeEntry.date = selectedDate;

                    // Add the time entry to table
                    timeEntries.add(timeEntry);
                }
            }
        }

        return timeEntries;
    }


}

package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.collector.CollectorInfo;
import app.task.TaskDataSource;
import app.task.TaskManager;
import app.task.TimeSummary;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.sync.SyncManager;

import app.device.WeekCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.camera.DateTextFormatter;

/**
 * Shows two weeks of time summaries side by side with their combined totals, paged two weeks at a
 * time. The suppression covers the extra constructor, since the framework re-creates fragments
 * through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class SummaryFragment extends Fragment implements View.OnClickListener {

    // TextViews displaying time related information
    private TextView firstWeekNumberView, secondWeekNumberView;
    private TextView weekOneTcView, weekOneIdleTimeView;
    private TextView weekTwoTcView, weekTwoIdleTimeView;
    private TextView totalTcView, totalIdleTimeView;
    private TextView intervalLeftView, intervalRightView;

    private TextView totalAdminTimeView, weekOneAdminTimeView, weekTwoAdminTimeView;
    private TextView totalTravelTimeView, weekOneTravelTimeView, weekTwoTravelTimeView;
    private TextView totalBreakTimeView, weekOneBreakTimeView, weekTwoBreakTimeView;
    private TextView totalSickTimeView, weekOneSickTimeView, weekTwoSickTimeView;
    private TextView totalTimeView, weekOneTotalTimeView, weekTwoTotalTimeView;

    private TextView totalQualityTimeView, weekOneQualityTimeView, weekTwoQualityTimeView;
    private TextView totalGuaranteedTimeView, weekOneGuaranteedTimeView, weekTwoGuaranteedTimeView;
    private TextView totalFmApprovedTimeView, weekOneFmApprovedTimeView, weekTwoFmApprovedTimeView;
    private TextView totalAccruedTimeView, remainingSickTimeView;

    // Timestamp of the last sync operation performed
    public TextView lastUpdatedTimeView;

    // Arrow buttons used to page between two-week periods
    public ImageView previousArrow, nextArrow;

    // Context passed to the authentication lookup for the last sync time
    public Context appContext;

    /**
     * Filled by loadWeekNumbers in the order [next, this, next - 2, next - 3]. Slot 0 is the upper
     * paging bound for secondWeekIndex and slot 3 is the lower bound for currentWeekIndex.
     */
    private int[] weekBounds;

    // The indexes of the weeks whose time summaries are currently being displayed
    private int currentWeekIndex, secondWeekIndex;

    /**
     * Written by combineTotals and read by applyTotals, so combineTotals has to run first.
     */
    private String NXTCurrWkSum, totalTimeText;

    // Hint: Instance of the TaskDataSource
    private TaskDataSource dataSource;

    // Hint: Instance of an AuthenticatedAccount
    private CollectorInfo authAccount;

    /**
     * Equals accruedTime minus the combined sick time. It goes negative when sick time exceeds
     * accrued time.
     */
    private double remainingTime;
    /**
     * Set by bindWeekOne, then replaced by bindWeekTwo when that week's value is nonzero. Both
     * must run before combineTotals reads it.
     */
    private int accruedTime;

    public SummaryFragment() {
    }

    /**
     * The argument is ignored, so this behaves exactly like the no-argument constructor.
     */
    public SummaryFragment(int i) {
    }

    /**
     * The left label is one day before the start of the given week. The right label is 13 days
     * after that, so the range spans 14 days. If the week starts on day D, the labels show D-1 and
     * D+12.
     */
    @SuppressLint("SimpleDateFormat")
    private void updateIntervalLabels(int lastWeekIndex) {

        Calendar calendar = WeekCalendar.getWeekStart(lastWeekIndex);
        calendar.add(Calendar.DATE, -1);

        String firstDate1 = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_formate_3)).format(calendar.getTime());
        intervalLeftView.setText(firstDate1);

        // Cloned so that adding 13 days leaves the left-hand date untouched.
        Calendar endCalendar = (Calendar) calendar.clone();
        endCalendar.add(Calendar.DATE, 13);
        Date dateOne = endCalendar.getTime();

        String secondDate1 = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_formate_3)).format(dateOne);
        intervalRightView.setText(secondDate1);
    }

    /**
     * Treats its input as minutes, whatever the name says, and truncates toward zero. For example,
     * 7 gives "0:07", 45 gives "0:45", 125 gives "2:05", 0.5 gives "0:00" and 0 gives "0:00". A
     * negative value matches none of the branches and comes back as null.
     */
    public String formatHours(double totalHours) {

        String timeFormatted = null;

        if (totalHours < 60f) {

            if (totalHours == 0) {

                timeFormatted = "0:00";
            }

            if (totalHours > 0 && totalHours < 10) {

                timeFormatted = "0:0" + (int) totalHours;
            } else if (totalHours >= 10) {

                timeFormatted = "0:" + (int) totalHours;
            }

        } else {

            // For 125, minutes is 5 and hour is 2.083, which the cast cuts to 2.
            double minutes = totalHours % (double) 60;
            double hour = totalHours / (double) 60;

            if (minutes < 10f) {

                timeFormatted = (int) hour + ":0" + (int) minutes;
            } else {

                timeFormatted = (int) hour + ":" + (int) minutes;
            }
        }

        Log.i("The result is ", "result: " + timeFormatted);

        return timeFormatted;
    }

    // Loads the week numbers used as the initial values and the paging bounds
    public int[] loadWeekNumbers() {

        // If anything below throws, all four slots stay 0, and both the paging bounds and the
        // initial week indexes become 0.
        int[] weekNumbers = new int[4];

        try {

            // Hint: Obtain the data source from the TaskManager
            dataSource = TaskManager.getInstance();

            Calendar calendar2 = Calendar.getInstance();
            int week = WeekCalendar.getWeekIndex(calendar2);

            // Entries 2 and 3 of this list are parsed as this week's and next week's numbers. A
            // shorter list or non-numeric text throws and falls into the catch.
            ArrayList<String> TaskdateArray = dataSource.getWeekInfo(getActivity(), week);

            int ThisWeekNo = Integer.parseInt(TaskdateArray.get(2));

            int NextWeekNo = Integer.parseInt(TaskdateArray.get(3));

            // With next week 20 and this week 19, the array becomes [20, 19, 18, 17].
            int PrevWeekNo = NextWeekNo - 2;
            int InitPrevWeekNo = NextWeekNo - 3;

            // Hint:load the week numbers in an array for easy readback
            weekNumbers[0] = NextWeekNo;
            weekNumbers[1] = ThisWeekNo;
            weekNumbers[2] = PrevWeekNo;
            weekNumbers[3] = InitPrevWeekNo;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return weekNumbers;

    }

    /**
     * Besides returning the sums, this sets remainingTime, totalTimeText and NXTCurrWkSum. It
     * reads accruedTime, so both week bindings must already have run.
     */
    private TimeSummary combineTotals(TimeSummary firstWeekSummary, TimeSummary secondWeekSummary) {

        TimeSummary totalTimesSummary = new TimeSummary();

        // Calculate the total calculated task time
        totalTimesSummary.calculatedTime = firstWeekSummary.calculatedTime + secondWeekSummary.calculatedTime;

        // Calculate the total time spent on Sick time
        totalTimesSummary.sickTime = firstWeekSummary.sickTime + secondWeekSummary.sickTime;

        // Calculate the sum of quality,guaranteed and FM Approved hours

        totalTimesSummary.qualityTime = firstWeekSummary.qualityTime + secondWeekSummary.qualityTime;
        totalTimesSummary.fmApprovedTime = firstWeekSummary.fmApprovedTime + secondWeekSummary.fmApprovedTime;
        totalTimesSummary.guaranteedTime = firstWeekSummary.guaranteedTime + secondWeekSummary.guaranteedTime;

        // Calculate the total time spent on Administration
        totalTimesSummary.adminTime = firstWeekSummary.adminTime + secondWeekSummary.adminTime;

        // Calculate the total time spent travelling
        totalTimesSummary.travelTime = firstWeekSummary.travelTime + secondWeekSummary.travelTime;

        // Calculate the total time spent on Break time
        totalTimesSummary.breakTime = firstWeekSummary.breakTime + secondWeekSummary.breakTime;

        // Calculate the total time spent idling
        totalTimesSummary.idleTime = firstWeekSummary.idleTime + secondWeekSummary.idleTime;

        // Calculate the overall total time (idle time is not included)
        double totalTime = totalTimesSummary.adminTime + totalTimesSummary.travelTime + totalTimesSummary.breakTime + totalTimesSummary.guaranteedTime + totalTimesSummary.qualityTime + totalTimesSummary.fmApprovedTime + totalTimesSummary.calculatedTime + totalTimesSummary.sickTime;

        // Calculate remaining sick time
        remainingTime = accruedTime - totalTimesSummary.sickTime;

        totalTimeText = formatHours(totalTime);
        // A negative remainingTime formats to null.
        NXTCurrWkSum = formatHours(remainingTime);

        return totalTimesSummary;

    }

    /**
     * Takes the TimeSummary that combineTotals just returned. The total and remaining-sick labels
     * come from the strings that same call prepared.
     */
    private void applyTotals(TimeSummary combinedSummary) {

        // Total admin time

        totalAdminTimeView.setText(formatHours(combinedSummary.adminTime));

        // Total break time

        totalBreakTimeView.setText(formatHours(combinedSummary.breakTime));

        // Total sick time

        totalSickTimeView.setText(formatHours(combinedSummary.sickTime));

        // Total travel, calculated task and idle time

        totalTravelTimeView.setText(formatHours(combinedSummary.travelTime));
        totalTcView.setText(formatHours(combinedSummary.calculatedTime));
        totalIdleTimeView.setText(formatHours(combinedSummary.idleTime));

        totalTimeView.setText(totalTimeText);
        totalAccruedTimeView.setText(formatHours(accruedTime));
        totalQualityTimeView.setText(formatHours(combinedSummary.qualityTime));
        totalFmApprovedTimeView.setText(formatHours(combinedSummary.fmApprovedTime));
        totalGuaranteedTimeView.setText(formatHours(combinedSummary.guaranteedTime));

        remainingSickTimeView.setText(NXTCurrWkSum);
        // The week labels show the raw week indexes, not dates.
        firstWeekNumberView.setText(String.valueOf(currentWeekIndex));
        secondWeekNumberView.setText(String.valueOf(secondWeekIndex));
    }

    /**
     * Must run before anything sets text. Each id must exist in summary_fragment with the view
     * type it is cast to.
     */
    private void bindViews(View view) {

        firstWeekNumberView = (TextView) view.findViewById(R.id.firstWeekNumberTextView);
        weekOneTcView = (TextView) view.findViewById(R.id.weekOneTC);
        intervalLeftView = (TextView) view.findViewById(R.id.timesheetWeekIntervalLeft);
        intervalRightView = (TextView) view.findViewById(R.id.timesheetWeekIntervalRight);

        weekOneIdleTimeView = (TextView) view.findViewById(R.id.weekOneIdleTimeInTasksTextView);
        secondWeekNumberView = (TextView) view.findViewById(R.id.secondWeekNumberTextView);
        weekTwoTcView = (TextView) view.findViewById(R.id.weekTwoTC);
        weekTwoIdleTimeView = (TextView) view.findViewById(R.id.weekTwoIdleTime);

        totalTcView = (TextView) view.findViewById(R.id.totalTimeCalculated);
        totalIdleTimeView = (TextView) view.findViewById(R.id.totalIdleTime);

        previousArrow = (ImageView) view.findViewById(R.id.previousArrow);
        nextArrow = (ImageView) view.findViewById(R.id.nextArrow);

        lastUpdatedTimeView = (TextView) view.findViewById(R.id.lastUpdatedTime);

        // Summary rows
        totalAdminTimeView = (TextView) view.findViewById(R.id.totalAdminTime);
        weekOneAdminTimeView = (TextView) view.findViewById(R.id.weekOneAdminTime);
        weekTwoAdminTimeView = (TextView) view.findViewById(R.id.weekTwoAdminTime);

        totalTravelTimeView = (TextView) view.findViewById(R.id.totalTravelTime);
        weekOneTravelTimeView = (TextView) view.findViewById(R.id.weekOneTravelTime);
        weekTwoTravelTimeView = (TextView) view.findViewById(R.id.weekTwoTravelTime);

        totalBreakTimeView = (TextView) view.findViewById(R.id.totalBreakTime);
        weekOneBreakTimeView = (TextView) view.findViewById(R.id.weekOneBreakTime);
        weekTwoBreakTimeView = (TextView) view.findViewById(R.id.weekTwoBreakTime);

        totalSickTimeView = (TextView) view.findViewById(R.id.totalSickTime);
        weekOneSickTimeView = (TextView) view.findViewById(R.id.weekOneSickTime);
        weekTwoSickTimeView = (TextView) view.findViewById(R.id.weekTwoSickTime);

        totalTimeView = (TextView) view.findViewById(R.id.totalTime);
        weekOneTotalTimeView = (TextView) view.findViewById(R.id.weekOneTotalTime);
        weekTwoTotalTimeView = (TextView) view.findViewById(R.id.weekTwoTotalTime);

        // Accrued values
        totalAccruedTimeView = (TextView) view.findViewById(R.id.totalAccruedTime);
        remainingSickTimeView = (TextView) view.findViewById(R.id.totalRemainingSickTime);

        // Other fields
        totalGuaranteedTimeView = (TextView) view.findViewById(R.id.totalGuaranteedTime);
        totalFmApprovedTimeView = (TextView) view.findViewById(R.id.totalFMApprovedTime);
        // The cast requires this view to be a TextView despite its id.
        totalQualityTimeView = (TextView) view.findViewById(R.id.totalQualityTimeLayout);

        weekOneGuaranteedTimeView = (TextView) view.findViewById(R.id.weekOneGuaranteedTime);
        weekOneFmApprovedTimeView = (TextView) view.findViewById(R.id.weekOneFMApprovedTime);
        weekOneQualityTimeView = (TextView) view.findViewById(R.id.weekOneQualityTimeLayout);

        weekTwoGuaranteedTimeView = (TextView) view.findViewById(R.id.weekTwoGuaranteedTime);
        weekTwoFmApprovedTimeView = (TextView) view.findViewById(R.id.weekTwoFMApprovedTime);
        weekTwoQualityTimeView = (TextView) view.findViewById(R.id.weekTwoQualityTimeLayout);
    }

    /**
     * Always overwrites accruedTime with the first week's value.
     */
    private void bindWeekOne(TimeSummary currentWeekSummary) {
        // Hint: admin time in the first week

        weekOneAdminTimeView.setText(formatHours(currentWeekSummary.adminTime));

        // Hint: break time in the first week

        weekOneBreakTimeView.setText(formatHours(currentWeekSummary.breakTime));

        // Hint: total time spent Sick in the first week

        weekOneSickTimeView.setText(formatHours(currentWeekSummary.sickTime));

        // Hint: travel time in the first week

        weekOneTravelTimeView.setText(formatHours(currentWeekSummary.travelTime));

        // Hint: calculated task time in the first week

        weekOneTcView.setText(formatHours(currentWeekSummary.calculatedTime));

        // Hint: idle time in the first week

        weekOneIdleTimeView.setText(formatHours(currentWeekSummary.idleTime));

        weekOneGuaranteedTimeView.setText(formatHours(currentWeekSummary.guaranteedTime));

        weekOneFmApprovedTimeView.setText(formatHours(currentWeekSummary.fmApprovedTime));

        weekOneQualityTimeView.setText(formatHours(currentWeekSummary.qualityTime));

        accruedTime = currentWeekSummary.accruedTime;

        // Idle time is not part of the week total
        double totalCurrentWeek = currentWeekSummary.adminTime + currentWeekSummary.travelTime + currentWeekSummary.breakTime + currentWeekSummary.calculatedTime
                + currentWeekSummary.sickTime + currentWeekSummary.qualityTime + currentWeekSummary.fmApprovedTime + currentWeekSummary.guaranteedTime;

        weekOneTotalTimeView.setText(formatHours(totalCurrentWeek));

    }

    private void bindWeekTwo(TimeSummary previousWeekSummary) {

        weekTwoAdminTimeView.setText(formatHours(previousWeekSummary.adminTime));

        weekTwoBreakTimeView.setText(formatHours(previousWeekSummary.breakTime));

        weekTwoSickTimeView.setText(formatHours(previousWeekSummary.sickTime));

        weekTwoTravelTimeView.setText(formatHours(previousWeekSummary.travelTime));

        weekTwoTcView.setText(formatHours(previousWeekSummary.calculatedTime));

        weekTwoIdleTimeView.setText(formatHours(previousWeekSummary.idleTime));

        weekTwoGuaranteedTimeView.setText(formatHours(previousWeekSummary.guaranteedTime));

        weekTwoFmApprovedTimeView.setText(formatHours(previousWeekSummary.fmApprovedTime));

        weekTwoQualityTimeView.setText(formatHours(previousWeekSummary.qualityTime));

        // A second week reporting zero accrued time keeps the first week's value.
        if (previousWeekSummary.accruedTime != 0) {

            accruedTime = previousWeekSummary.accruedTime;
        }

        // Idle time is not part of the week total
        double totalPreviousWeek = previousWeekSummary.adminTime + previousWeekSummary.travelTime + previousWeekSummary.breakTime + previousWeekSummary.calculatedTime
                + previousWeekSummary.qualityTime + previousWeekSummary.fmApprovedTime + previousWeekSummary.guaranteedTime + previousWeekSummary.sickTime;

        weekTwoTotalTimeView.setText(formatHours(totalPreviousWeek));

    }

    private boolean paused = true, refreshing = false;

    /**
     * Both arrows move the pair of weeks by two. Starting from this week and next week (19/20),
     * previous allows exactly one step back to 17/18, and next allows one step forward again.
     */
    @Override
    public void onClick(View nextArrow_previousArrowView) {

        if (this.getActivity() == null) {
            // Hint:If the Activity hosting this Fragment is NULL,
            // ignore this onClick event
            return;
        }

        if (nextArrow_previousArrowView.getId() == R.id.nextArrow) {

            // Next is allowed only while the second week is below the upper bound in
            // weekBounds[0].
            if (secondWeekIndex < weekBounds[0]) {


                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.back_white_arrow));

                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_white_arrow));

                // Hint: Increase field values by 2
                secondWeekIndex = secondWeekIndex + 2;
                currentWeekIndex = currentWeekIndex + 2;


                refreshTotals();
            }
            else {

                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_gray_arrow));

            }
            // Greys the arrow once the move has reached the upper bound.
            if (secondWeekIndex == weekBounds[0]) {

                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_gray_arrow));
            }

            updateIntervalLabels(currentWeekIndex);

        }
        // The two arrow ids differ, so at most one of these branches runs per click.
        if (nextArrow_previousArrowView.getId() == R.id.previousArrow) {

            // Hint: currentWeekIndex must not go below the lower bound
            if (currentWeekIndex > weekBounds[3]) {

                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.back_white_arrow));

                nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_white_arrow));

                //Hint: Decrease field values by 2
                currentWeekIndex = currentWeekIndex - 2;
                secondWeekIndex = secondWeekIndex - 2;


                refreshTotals();
                updateIntervalLabels(secondWeekIndex);

            }
            else {
               previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_gray_arrow));
            }

            // Greys the arrow once the move has reached the lower bound.
            if (currentWeekIndex == weekBounds[3]) {
                previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_gray_arrow));
            }

            updateIntervalLabels(currentWeekIndex);

        }

    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Needs dataSource and authAccount set, as onCreateView does. Week one is bound before week
     * two because of accruedTime, and both are bound before the totals are combined.
     */
    public void refreshTotals() {

        // Hint: Obtain the first week's summary from the datasource
        TimeSummary currentWeekSummary = dataSource.getTimeSummary(getActivity(), currentWeekIndex, authAccount.employeeId);

        // Hint: Bind Week 1 totals to the layout
        bindWeekOne(currentWeekSummary);

        // Hint: IF the second week lies after the current week, it has no data yet
        if (secondWeekIndex != WeekCalendar.getWeekIndex(Calendar.getInstance())
                && secondWeekIndex >= WeekCalendar.getWeekIndex(Calendar.getInstance())) {

            // Reached only when secondWeekIndex is strictly after today's week index, which is
            // what the two tests mean together. That week is not queried, and a freshly
            // constructed TimeSummary is bound instead.
            TimeSummary NXTCurrWk = new TimeSummary();
            bindWeekTwo(NXTCurrWk);
            applyTotals(combineTotals(currentWeekSummary, NXTCurrWk));
        } else {

            TimeSummary previousWeekSummary = dataSource.getTimeSummary(getActivity(), secondWeekIndex, authAccount.employeeId);

            bindWeekTwo(previousWeekSummary);

            // Hint: Combine totals for Week 1 and Week 2, and update the display accordingly
            applyTotals(combineTotals(currentWeekSummary, previousWeekSummary));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.summary_fragment, container, false);

        bindViews(view);

        // Hint: load the week numbers and paging bounds
        weekBounds = loadWeekNumbers();


        // The first page shows this week first and next week second.
        secondWeekIndex = weekBounds[0];
        currentWeekIndex = weekBounds[1];


        updateIntervalLabels(currentWeekIndex);

        // Obtain handle to the authenticated account
        authAccount = AuthenticationManager.getInstance(
                getActivity()).getCurrentEmployee();


        previousArrow.setOnClickListener(this);
        nextArrow.setOnClickListener(this);

        // refreshTotals, which onResume calls, reads this field.
        dataSource = TaskManager.getInstance();

        // Obtain a reference to the instance of the authenticated account, if such an account exists
        CollectorInfo authenticatedAccount = AuthenticationManager.getInstance(
                appContext).getCurrentEmployee();

        // Proceed only if an authenticated account exists
        if (authenticatedAccount != null) {

            // Obtain the values for this field from the authenticated account
            final String username = authenticatedAccount.employeeId;

            // Obtain the timestamp of the last sync from the SyncManager
            long lastSyncTime = SyncManager.getInstance(getActivity()).getLastProcTimeSyncTime(username);

            // Proceed only if the timestamp value obtained above is valid
            if (lastSyncTime > 0) {

                // Update the TextView's text with the formatted timestamp value
                lastUpdatedTimeView.setText(DateTextFormatter.formatDateAndTime(getActivity(), lastSyncTime));
            }
        }

        return view;

    }

    @Override
    public void onPause() {

        super.onPause();

        paused = true;

    }

    @Override
    public void onResume() {

        super.onResume();

        if (refreshing == true) {

            refreshing = false;
        }

        // Runs on every resume, including the first one after onCreateView, so the totals reload
        // whenever the screen returns.
        refreshTotals();
    }

}

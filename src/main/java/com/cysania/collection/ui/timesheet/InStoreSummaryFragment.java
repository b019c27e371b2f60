/*
 * Shows in-store time per category for two weeks side by side plus their sum, and the arrows move
 * both weeks by two at a time. onCreateView binds the views, takes navigation bounds from
 * fetchWeekNumbers, starts on the most recent pair and loads the current employee. onResume then
 * calls refreshSummary, which loads each week, fills its column and passes both to sumTotals and
 * then showSummaryTotals. These steps share fields: the week columns set weekOneHours before
 * sumTotals subtracts sick time from it, and sumTotals leaves summaryTotalText and remainingText
 * for showSummaryTotals to display. Every duration is in minutes and is rendered by formatHours as
 * H:MM.
 */
package com.cysania.collection.ui.timesheet;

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

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;

import app.db.DatabaseManager;

import app.device.WeekCalendar;

import app.task.TaskDataSource;
import app.task.TaskManager;
import app.task.TimeSummary;

import app.collector.CollectorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Class to get instore time summary of present & previous weeks for a collectorid
 */

@SuppressLint("ValidFragment")
public class InStoreSummaryFragment extends Fragment implements View.OnClickListener {

	private TextView qualitytimetotalTimeCalculated, weekOneTotalTime, weekTwoTotalTime,
	        totalTime, totalAccruedTime, totalTimeCalculated, weekOneTC,
	        qualitytimeweekTwoTC, qualitytimeweekOneTC, matotalTimeCalculated, maweekOneTC,
	        maweekTwoTC, firstWeekNumber, secondWeekNumber, timesheetWeekIntervalLeft,
	        timesheetWeekIntervalRight, totalRemainingSickTime;

	private TextView ctweekOneTC, ctweekTwoTC, cttotalTimeCalculated,
	        btweekOneTC, btweekTwoTC, bttotalTimeCalculated, oaweekOneTC, oaweekTwoTC,
	        oatotalTimeCalculated, sicktimeweekOneTC, sicktimeweekTwoTC,
	        sicktimetotalTimeCalculated, weekTwoTC;

	public TextView disclaimerTextView;

	public ImageView previousArrow, nextArrow;

	/**
	 * In minutes, like every value passed to formatHours.
	 */
	private double remainingHours;

	private String summaryTotalText, remainingText;

	private TaskDataSource timesheetData;

	private CollectorInfo collectorInfo;

	/**
	 * weekOneNumber and weekTwoNumber are the week indices of the left and right columns, and both
	 * move by two on each arrow press; weekOneHours holds the hours value from whichever week
	 * summary last supplied one.
	 */
	private int weekTwoNumber, weekOneNumber, weekOneHours;

	/**
	 * Navigation bounds: next stops when weekTwoNumber reaches index 0, previous stops when
	 * weekOneNumber reaches index 3.
	 */
	private int[] weekNumbers;

	public Context context;

	private boolean firstLoad = true;

	private boolean paused = false;

	public InStoreSummaryFragment() {
	}

	public InStoreSummaryFragment(int index) {
	}

	/**
	 * Load the summary for a week into summary object
	 */
	private TimeSummary loadTotals(int weekNumber) {
		// Each load first drops any temp_manual_timesheet table from the collection database, then
		// queries one week for the current employee, so collectorInfo must already be set.
		DatabaseManager.getInstance().getCollectionDb().execSQL("DROP TABLE IF EXISTS temp_manual_timesheet");
		TimeSummary summary = timesheetData.getTimeSummary(getActivity(), weekNumber, collectorInfo.employeeId);
		return summary;
	}

	/**
	 * Sums the totals of 2 timesheet objects returns a sum
	 */
	private TimeSummary sumTotals(TimeSummary summary1, TimeSummary summary2) {
		// A null summary counts as a fresh TimeSummary, so a week without data still produces a
		// sum.
		if (summary1 == null) summary1 = new TimeSummary();
		if (summary2 == null) summary2 = new TimeSummary();
		TimeSummary summaryTotal = new TimeSummary();
		summaryTotal.ctTime = summary1.ctTime + summary2.ctTime;
		summaryTotal.oaTime = summary1.oaTime + summary2.oaTime;
		summaryTotal.miscTime = summary1.miscTime + summary2.miscTime;
		summaryTotal.sickTime = summary1.sickTime + summary2.sickTime;
		summaryTotal.btTime = summary1.btTime + summary2.btTime;
		summaryTotal.qualityTime = summary1.qualityTime + summary2.qualityTime;
		summaryTotal.maTime = summary1.maTime + summary2.maTime;
		// The grand total includes miscTime, which has no row of its own in the totals column.
		double total = summaryTotal.ctTime + summaryTotal.oaTime + summaryTotal.miscTime + summaryTotal.sickTime + summaryTotal.btTime + summaryTotal.qualityTime + summaryTotal.maTime;
		summaryTotalText = formatHours(total);
		// Side effect used by showSummaryTotals: for example, weekOneHours 2400 minus 480 minutes
		// of sick time gives 1920, shown as "32:00".
		remainingHours = Double.valueOf(weekOneHours) - summaryTotal.sickTime;
		remainingText = formatHours(remainingHours);
		return summaryTotal;
	}

	/**
	 * Display the summary totals of a timesheet object
	 */
	private void showSummaryTotals(TimeSummary summaryTotal) {

		// refreshSummary always passes the non-null result of sumTotals. The else branch zeroes
		// the category totals but still shows weekOneHours and the last remainingText.
		if (summaryTotal != null) {
			totalTimeCalculated.setText("Sum");

			cttotalTimeCalculated.setText(formatHours(summaryTotal.ctTime));

			bttotalTimeCalculated.setText(formatHours(summaryTotal.btTime));

			oatotalTimeCalculated.setText(formatHours(summaryTotal.oaTime));

			sicktimetotalTimeCalculated.setText(formatHours(summaryTotal.sickTime));

			matotalTimeCalculated.setText(formatHours(summaryTotal.maTime));

			qualitytimetotalTimeCalculated.setText(formatHours(summaryTotal.qualityTime));

			totalTime.setText(summaryTotalText);

			totalAccruedTime.setText(formatHours(weekOneHours));

			totalRemainingSickTime.setText(remainingText);

			firstWeekNumber.setText(String.valueOf(weekOneNumber));

			secondWeekNumber.setText(String.valueOf(weekTwoNumber));

		} else {
			totalTimeCalculated.setText("Sum");

			cttotalTimeCalculated.setText(formatHours(0));

			bttotalTimeCalculated.setText(formatHours(0));

			oatotalTimeCalculated.setText(formatHours(0));

			sicktimetotalTimeCalculated.setText(formatHours(0));

			matotalTimeCalculated.setText(formatHours(0));

			qualitytimetotalTimeCalculated.setText(formatHours(0));

			totalTime.setText(formatHours(0));

			totalAccruedTime.setText(formatHours(weekOneHours));

			totalRemainingSickTime.setText(remainingText);

			firstWeekNumber.setText(String.valueOf(weekOneNumber));

			secondWeekNumber.setText(String.valueOf(weekTwoNumber));

		}

	}

	/**
	 * Must run before updateDateRange or any show method, because these write to the views without
	 * null checks.
	 */
	private void bindViews(View rootView) {


		firstWeekNumber = (TextView) rootView.findViewById(R.id.firstWeekNumberTextView);
		secondWeekNumber = (TextView) rootView.findViewById(R.id.secondWeekNumberTextView);
		timesheetWeekIntervalLeft = (TextView) rootView.findViewById(R.id.timesheetWeekIntervalLeft);
		timesheetWeekIntervalRight = (TextView) rootView.findViewById(R.id.timesheetWeekIntervalRight);
		previousArrow = (ImageView) rootView.findViewById(R.id.previousArrow);
		nextArrow = (ImageView) rootView.findViewById(R.id.nextArrow);
		weekOneTC = (TextView) rootView.findViewById(R.id.weekOneTC);
		weekTwoTC = (TextView) rootView.findViewById(R.id.weekTwoTC);
		totalTimeCalculated = (TextView) rootView.findViewById(R.id.totalTimeCalculated);

		ctweekOneTC = (TextView) rootView.findViewById(R.id.ctweekOneTC);
		ctweekTwoTC = (TextView) rootView.findViewById(R.id.ctweekTwoTC);
		cttotalTimeCalculated = (TextView) rootView.findViewById(R.id.cttotalTimeCalculated);

		btweekOneTC = (TextView) rootView.findViewById(R.id.btweekOneTC);
		btweekTwoTC = (TextView) rootView.findViewById(R.id.btweekTwoTC);
		bttotalTimeCalculated = (TextView) rootView.findViewById(R.id.bttotalTimeCalculated);

		oaweekOneTC = (TextView) rootView.findViewById(R.id.oaweekOneTC);
		oaweekTwoTC = (TextView) rootView.findViewById(R.id.oaweekTwoTC);
		oatotalTimeCalculated = (TextView) rootView.findViewById(R.id.oatotalTimeCalculated);

		sicktimeweekOneTC = (TextView) rootView.findViewById(R.id.sicktimeweekOneTC);
		sicktimeweekTwoTC = (TextView) rootView.findViewById(R.id.sicktimeweekTwoTC);
		sicktimetotalTimeCalculated = (TextView) rootView.findViewById(R.id.sicktimetotalTimeCalculated);

		maweekOneTC = (TextView) rootView.findViewById(R.id.maweekOneTC);
		maweekTwoTC = (TextView) rootView.findViewById(R.id.maweekTwoTC);
		matotalTimeCalculated = (TextView) rootView.findViewById(R.id.matotalTimeCalculated);

		qualitytimeweekOneTC = (TextView) rootView.findViewById(R.id.qualitytimeweekOneTC);
		qualitytimeweekTwoTC = (TextView) rootView.findViewById(R.id.qualitytimeweekTwoTC);
		qualitytimetotalTimeCalculated = (TextView) rootView.findViewById(R.id.qualitytimetotalTimeCalculated);

		weekOneTotalTime = (TextView) rootView.findViewById(R.id.weekOneTotalTime);
		weekTwoTotalTime = (TextView) rootView.findViewById(R.id.weekTwoTotalTime);
		totalTime = (TextView) rootView.findViewById(R.id.totalTime);
		totalAccruedTime = (TextView) rootView.findViewById(R.id.totalAccruedTime);
		totalRemainingSickTime = (TextView) rootView.findViewById(R.id.totalRemainingSickTime);

		disclaimerTextView = (TextView) rootView.findViewById(R.id.desclaimerTextView);
	}

	private void showWeekOne(TimeSummary summary) {

		if (summary != null) {

			weekOneTC.setText(String.valueOf(weekOneNumber));

			ctweekOneTC.setText(formatHours(summary.ctTime));

			btweekOneTC.setText(formatHours(summary.btTime));

			oaweekOneTC.setText(formatHours(summary.oaTime));

			sicktimeweekOneTC.setText(formatHours(summary.sickTime));

			maweekOneTC.setText(formatHours(summary.maTime));

			qualitytimeweekOneTC.setText(formatHours(summary.qualityTime));

			// Week one's hours value becomes the accrued figure unless week two later supplies a
			// nonzero one.
			weekOneHours = summary.hours;

			// The week total adds miscTime, even though the column has no misc row.
			weekOneTotalTime.setText(formatHours(summary.ctTime + summary.btTime + summary.oaTime + summary.maTime + summary.qualityTime + summary.sickTime + summary.miscTime));

		} else {

			weekOneTC.setText(String.valueOf(weekOneNumber));

			ctweekOneTC.setText(formatHours(0));

			btweekOneTC.setText(formatHours(0));

			oaweekOneTC.setText(formatHours(0));

			sicktimeweekOneTC.setText(formatHours(0));

			maweekOneTC.setText(formatHours(0));

			qualitytimeweekOneTC.setText(formatHours(0));

			weekOneTotalTime.setText(formatHours(0));

			// In refreshSummary, showSummaryTotals runs afterwards and replaces both "NA" texts.
			totalAccruedTime.setText("NA");

			totalRemainingSickTime.setText("NA");

		}
	}

	private void showWeekTwo(TimeSummary summary) {

		if (summary != null) {

			weekTwoTC.setText(String.valueOf(weekTwoNumber));

			ctweekTwoTC.setText(formatHours(summary.ctTime));

			btweekTwoTC.setText(formatHours(summary.btTime));

			oaweekTwoTC.setText(formatHours(summary.oaTime));

			sicktimeweekTwoTC.setText(formatHours(summary.sickTime));

			maweekTwoTC.setText(formatHours(summary.maTime));

			qualitytimeweekTwoTC.setText(formatHours(summary.qualityTime));

			// When both weeks carry hours, week two's value wins, because refreshSummary shows
			// week one first.
			if (summary.hours != 0) {
				weekOneHours = summary.hours;
			}
			weekTwoTotalTime.setText(formatHours(summary.ctTime + summary.btTime + summary.oaTime + summary.maTime + summary.qualityTime + summary.sickTime + summary.miscTime));


		} else {

			weekTwoTC.setText(String.valueOf(weekTwoNumber));

			ctweekTwoTC.setText(formatHours(0));

			btweekTwoTC.setText(formatHours(0));

			oaweekTwoTC.setText(formatHours(0));

			sicktimeweekTwoTC.setText(formatHours(0));

			maweekTwoTC.setText(formatHours(0));

			qualitytimeweekTwoTC.setText(formatHours(0));

			weekTwoTotalTime.setText(formatHours(0));

			totalAccruedTime.setText("NA");

			totalRemainingSickTime.setText("NA");

		}

	}

	@SuppressLint("SimpleDateFormat")
	private void updateDateRange(int weekNumber) {
		// The label starts one day before getWeekStart's result and ends 13 days after that label
		// day, spanning 14 days. If the week starts on day D, the left text is D-1 and the right
		// is D+12.
		Calendar startDateCal = WeekCalendar.getWeekStart(weekNumber);
		startDateCal.add(Calendar.DAY_OF_MONTH, -1);
		String startDateString = new SimpleDateFormat(getActivity().getResources().getString(R.string
		        .date_formate_3)).format(startDateCal.getTime());
		timesheetWeekIntervalLeft.setText(startDateString);
		Calendar endDateCal = (Calendar) startDateCal.clone();
		endDateCal.add(Calendar.DAY_OF_MONTH, 13);
		Date endDate = endDateCal.getTime();
		String endDateString = new SimpleDateFormat(getActivity().getResources().getString(R.string
		        .date_formate_3)).format(endDate);
		timesheetWeekIntervalRight.setText(endDateString);
	}

	/**
	 * Turns minutes into H:MM text, dropping any fractional minutes. For example, 7 gives "0:07",
	 * 45 gives "0:45", and 125 gives 125/60 = 2 hours with 125%60 = 5 minutes, so "2:05". Negative
	 * input matches no branch and returns null.
	 */
	public String formatHours(double minutes) {

		String hours = null;

		if (minutes < 60) {
			if (minutes == 0) {
				hours = "0:00";
			} else {

				hours = null;
			}
			// Values below 10 get a zero pad; 9.5 becomes "0:09" because the cast truncates.
			if (minutes > 0 && minutes < 10) {

				hours = "0:0" + (int) minutes;
			} else if (minutes >= 10) {

				hours = "0:" + (int) minutes;
			}

		} else if (hours == null && minutes > 0) {

			// minutesLeft keeps any fraction, so 69.5 leaves 9.5 and takes the padded branch,
			// giving "1:09".
			double minutesLeft = minutes % 60;

			int hoursHolder = (int) (minutes / 60);

			if (minutesLeft < 10) {

				hours = hoursHolder + ":0" + (int) minutesLeft;
			} else {

				hours = hoursHolder + ":" + (int) minutesLeft;
			}
		}

		Log.i("The result is ", "result: " + hours);

		return hours;

	}

	/**
	 * Returns the navigation bounds: [0] last week number, [1] first week number,
	 * [2] and [3] earlier weeks counted back from the last one.
	 */
	public int[] fetchWeekNumbers() {

		// If the lookup or parsing fails, the exception is printed and all four entries stay 0.
		int[] weekList = new int[4];

		int weekIndex;

		try {

			timesheetData = TaskManager.getInstance();

			weekIndex = WeekCalendar.getWeekIndex(Calendar.getInstance());

			ArrayList<String> numWeeks = timesheetData.getTaskSetupStrings(getActivity(), weekIndex);

			// Entries 2 and 3 of the setup strings for the current week index hold the first and
			// last navigable week numbers as decimal text.
			int weekNumberFirst = Integer.parseInt(numWeeks.get(2));

			int weekNumberLast = Integer.parseInt(numWeeks.get(3));

			// For a last week of 20, entry 2 becomes 18 and entry 3 becomes 17. onClick uses only
			// entries 0 and 3 as bounds.
			int histWeekOne = weekNumberLast - 2;

			int histWeekZero = weekNumberLast - 3;

			weekList[0] = weekNumberLast;

			weekList[1] = weekNumberFirst;

			weekList[2] = histWeekOne;

			weekList[3] = histWeekZero;


		} catch (Exception e) {

			e.printStackTrace();
		}

		return weekList;
	}

	public void refreshSummary() {
		TimeSummary summary1 = loadTotals(weekOneNumber);
		showWeekOne(summary1);
		// The comparison is the same as weekTwoNumber <= the current week index; only a week up to
		// now is queried.
		if (weekTwoNumber == WeekCalendar.getWeekIndex(Calendar.getInstance()) || weekTwoNumber < WeekCalendar.getWeekIndex(Calendar.getInstance())) {
			TimeSummary summary2 = loadTotals(weekTwoNumber);
			showWeekTwo(summary2);
			TimeSummary summaryTotal = sumTotals(summary1, summary2);
			showSummaryTotals(summaryTotal);
		} else {
			// Week two lies in the future, so it is shown empty
			TimeSummary clearSummary = new TimeSummary();
			// A fresh TimeSummary is used for week two's column and for the sum, without a
			// database query.
			showWeekTwo(clearSummary);
			TimeSummary summaryTotal = sumTotals(summary1, clearSummary);
			showSummaryTotals(summaryTotal);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {

		// A detached fragment has no activity for resources or queries, so clicks are ignored
		// then.
		if (getActivity() == null) {
			return;
		}

		if (v.getId() == R.id.nextArrow) {

			// For a last week of 20 with weekTwoNumber 18, one press moves to 20, and the check
			// below then grays the next arrow.
			if (weekTwoNumber < weekNumbers[0]) {

				previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.back_white_arrow));
				nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_white_arrow));

				weekTwoNumber = weekTwoNumber + 2;
				weekOneNumber = weekOneNumber + 2;
				refreshSummary();
			} else {
				// At the bound the weeks stay unchanged, and only the arrow image is grayed.
				nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_gray_arrow));
			}

			if (weekTwoNumber == weekNumbers[0]) {
				nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_gray_arrow));
			}

			updateDateRange(weekOneNumber);
		}

		if (v.getId() == R.id.previousArrow) {

			// The mirror of next: the weeks step back by two while weekOneNumber is above entry 3,
			// and reaching it grays the previous arrow.
			if (weekOneNumber > weekNumbers[3]) {

				previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.back_white_arrow));
				nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.next_white_arrow));

				weekOneNumber = weekOneNumber - 2;
				weekTwoNumber = weekTwoNumber - 2;
				refreshSummary();
				updateDateRange(weekTwoNumber);
			} else {
				previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_gray_arrow));
			}

			if (weekOneNumber == weekNumbers[3]) {
				previousArrow.setImageDrawable(getResources().getDrawable(R.drawable.previous_gray_arrow));
			}

			// The date range always follows weekOneNumber, so it also refreshes when no step was
			// taken.
			updateDateRange(weekOneNumber);
		}
	}

	private View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		timesheetData = TaskManager.getInstance();

		rootView = inflater.inflate(R.layout.instore_summary_fragment, parent, false);

		bindViews(rootView);

		weekNumbers = fetchWeekNumbers();

		// The screen opens on the last week on the right and the first week on the left, matching
		// where the next arrow stops.
		weekTwoNumber = weekNumbers[0];

		weekOneNumber = weekNumbers[1];

		updateDateRange(weekOneNumber);

		// collectorInfo must be set here because onResume runs after onCreateView, and
		// refreshSummary passes collectorInfo.employeeId to the summary query.
		collectorInfo = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee();

		previousArrow.setOnClickListener(this);

		nextArrow.setOnClickListener(this);

		timesheetData = TaskManager.getInstance();

		AuthenticationManager.getInstance(context).getCurrentEmployee();

		return rootView;

	}

	@Override
	public void onPause() {
		super.onPause();
		firstLoad = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads both weeks on every resume, so the columns show the database as it is when the
		// screen returns.
		refreshSummary();
	}
}

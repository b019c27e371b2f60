/*
 * Records working time for one user, project and task in a daily report row, and raises weekly
 * threshold alerts. The constructor builds the ReportRecord key from the TimeData entry. run()
 * only posts message 7 to the handler and is not what calls updateTime(). updateTime() adds one
 * save interval to the day's minutes, writes the row, adds to the tracker's weekly total and
 * checks the CareThreshold rules. Which rules have already alerted is kept in a static list that
 * every instance shares until resetFired() clears it.
 */
package app.timesheet;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.device.DeviceUtil;
import app.device.PrefsUtil;
import app.device.WeekCalendar;
import app.task.CareThreshold;
import app.task.CareThresholdCache;
import app.task.TaskManager;
import collection.config.CollectionConfigManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

public class ActualTimeUpdater extends TimerTask {

	/**
	 * Weak, so a pending timer does not keep the handler reachable; every send checks the
	 * reference for null first.
	 */
	private WeakReference<Handler> handlerRef = null;
	private ReportRecord state = null;
	private TimeData timeData;
	private Context context;
	private final String tag = "ActualTimeUpdater";
	/**
	 * Static and indexed in parallel with the threshold list. It is sized once, from that list's
	 * length, on the first updateTime call, and every instance then reuses it.
	 */
	private static List<Boolean> firedFlags;
	private CareThresholdCache ruleRegistry = CareThresholdCache.getInstance();

	public ActualTimeUpdater(Context context, TimeData timeData, Handler handler) {
		this.timeData = timeData;
		int weekIndex = WeekCalendar.getWeekIndex(Calendar.getInstance());
		Log.i(tag, "" + weekIndex);

		handlerRef = new WeakReference<Handler>(handler);
		this.context = context;

		state = new ReportRecord();
		state.taskNumber = timeData.getEntry().projectId;
		state.storeNumber = timeData.getEntry().taskCode;
		state.deviceId = DeviceUtil.getDeviceId(context);
		state.employeeId = timeData.getEntry().userId;
		state.iriWeek = weekIndex;
		state.collectionDate = TimeTrackerManager.currentDate();
		state.transmitted = false;

		// A found cursor is only closed; its minutes are not read here. When no row exists, the
		// day's minutes start at zero, which isStopped reports as stopped.
		Cursor cursor = TimeTrackerManager.findReportRecord(context, state);
		if (cursor != null)
			cursor.close();
		else
			state.collectionMinutes = 0;
	}

	/**
	 * Clears every flag but keeps the list's size, so every rule may alert again.
	 */
	public static void resetFired() {
		if (firedFlags != null) {
			for (int index = 0; index < firedFlags.size(); ++index) {
				firedFlags.set(index, false);
			}
		}
	}

	public boolean isStopped() {
		return state.collectionMinutes == 0;
	}

	public void updateTime() {
		String date;

		ArrayList<CareThreshold> careRules = ruleRegistry.getThresholds();
		if (firedFlags == null) {
			firedFlags = new ArrayList<Boolean>(
					Arrays.asList(new Boolean[careRules.size()]));
			Collections.fill(firedFlags, false);
		}

		date = TimeTrackerManager.currentDate();

		// On a date change the record moves to the new date and week and its minutes drop to zero,
		// so the write below inserts a fresh row instead of updating.
		if (!date.equals(state.collectionDate)) {
			int oldWeekIndex = state.iriWeek;

			state.collectionDate = date;
			state.iriWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
			state.collectionMinutes = 0;

			try {
				TimeEntry entry = new TimeEntry();
				entry.userId = state.employeeId;
				entry.taskCode = state.storeNumber;
				entry.projectId = state.taskNumber;
				entry.note = timeData.getEntry().note == null ? "" : timeData
						.getEntry().note;
				// If the week also changed, the entry keeps the week just finished; otherwise it
				// carries the current week.
				if (oldWeekIndex != state.iriWeek) {
					entry.day = oldWeekIndex;
				} else {
					entry.day = state.iriWeek;
				}
				// A tracker is fetched or created for the entry only when this preference reads 0.
				// The limit check takes milliseconds (interval times 1000), and its result is not
				// used.
				boolean emp = PrefsUtil.getInt2(context, 0,
						"IS_NEW_TIMESHEET_ALLOWED") == 0;
				if (emp) {
					TimeTrackerManager.getInstance(context).getOrCreateTracker(entry)
							.isWithinLimit(CollectionConfigManager.getInstance(
									context).getTaSaveInterval() * 1000);
				}

			} catch (Exception ex) {
				// Failures here are printed and swallowed, so the minute count below still runs.
				ex.printStackTrace();
			}

		}

		// Example with a 5-minute interval: the first tick of the day inserts 5, and later ticks
		// update the row to 10, 15 and so on. If the update touches no row, the row is inserted
		// with the running total.
		if (state.collectionMinutes > 0 && date.equals(state.collectionDate)) {
			state.collectionMinutes += CollectionConfigManager.getInstance(context).getTaSaveInterval();
			if (TimeTrackerManager.updateReportMinutes(context, state) == 0) {
				state.transmitted = false;
				TimeTrackerManager.insertReportRecord(context, state);
			}
		} else {
			state.collectionMinutes = CollectionConfigManager.getInstance(context).getTaSaveInterval();
			state.transmitted = false;
			TimeTrackerManager.insertReportRecord(context, state);
		}

		// Runs after every write, whether it was an update or an insert.
		TimeTrackerManager.markReportTransmitted(context, state);

		// Tasks whose setup count is exactly 3 skip the weekly tracker total; all others add one
		// interval to it.
		boolean emp = TaskManager
				.getInstance()
				.countTaskSetup(context,
						new String[] { state.taskNumber + "" }) == 3;

		if (!emp) {
			TimeTrackerManager.getInstance(context).addTime(CollectionConfigManager.getInstance(context).getTaSaveInterval());
		}
		Log.d(tag, "day's Min = " + state.collectionMinutes + "Week's Min= "
				+ TimeTrackerManager.getInstance(context).getTotalTime());

		Handler handler = handlerRef.get();

		int totalActualTime = TimeTrackerManager.getInstance(context)
				.getTotalTime();

		int startDay = 0;
		int endDay = 0;

		// Elements 2 and 3 of the setup strings are the week indexes compared with iriWeek. If
		// they are missing or not numeric, both stay 0.
		try {
			ArrayList<String> list = TaskManager.getInstance()
					.getTaskSetupStrings(context, state.iriWeek);
			startDay = Integer.parseInt(list.get(2));
			endDay = Integer.parseInt(list.get(3));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Each rule notifies the handler once when the weekly total reaches its range
		for (int i = 0; i < careRules.size(); ++i) {
			// Week-1 rules fire when the total lies in [lower, upper], or is at or above lower
			// when lower equals upper; for example, lower=upper=40 fires at 45.
			if (careRules.get(i).getWeekNumber() == 1
					&& state.iriWeek == startDay) {
				if ((totalActualTime >= careRules.get(i).getLowerValue() && totalActualTime <= careRules
						.get(i).getUpperValue())
						|| (totalActualTime >= careRules.get(i).getLowerValue() && careRules
								.get(i).getLowerValue() == careRules.get(i)
								.getUpperValue())) {
					if (!firedFlags.get(i)) {
						if (handler != null) {

							Message msg = handler.obtainMessage(
									2,
									careRules.get(i).getLowerValue(),
									totalActualTime);

							msg.sendToTarget();

						}
						// The flag is set even when there is no handler. The break allows one
						// alert per call (what 2, arg1 the rule's lower bound, arg2 the total), so
						// other matching rules wait for later ticks.
						firedFlags.set(i, true);
						break;
					}
				}
			} else if (careRules.get(i).getWeekNumber() == 2
					&& state.iriWeek == startDay) {
				if (totalActualTime >= careRules.get(i).getLowerValue()
						&& totalActualTime <= careRules.get(i).getUpperValue()) {
					if (!firedFlags.get(i)) {
						if (handler != null) {

							Message msg = handler.obtainMessage(
									2,
									careRules.get(i).getLowerValue(),
									totalActualTime);

							msg.sendToTarget();

						}
						firedFlags.set(i, true);
						break;
					}
				}
			} else if (careRules.get(i).getWeekNumber() == 2
					&& state.iriWeek == endDay) {

				if ((totalActualTime >= careRules.get(i).getLowerValue() && totalActualTime <= careRules
						.get(i).getUpperValue())
						|| (totalActualTime >= careRules.get(i).getLowerValue() && careRules
								.get(i).getLowerValue() == careRules.get(i)
								.getUpperValue())) {
					if (!firedFlags.get(i)) {
						if (handler != null) {
							// Notify UI
							Message msg = handler.obtainMessage(
									2,
									careRules.get(i).getLowerValue(),
									totalActualTime);
							msg.sendToTarget();
						}
						firedFlags.set(i, true);
						break;
					}
				}
			}
		}

	}

	/**
	 * Only posts message 7; it neither counts time nor calls updateTime.
	 */
	@Override
	public void run() {

		Log.d(tag, "Increment Actual Time..... ");
		Handler handler = handlerRef.get();
		if (handler != null) {
			Message msg = handler.obtainMessage(
					7, 0, 0);
			Log.d(tag, "Setting Actual Time");
			msg.sendToTarget();
		}
	}

}

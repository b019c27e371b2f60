/*
 * Tracks idle periods in a CollectionRecord shared with the caller and drives an idle countdown
 * through handler messages. updateIdleTime extends the current record by the maximum idle time if
 * it is from today and this week; otherwise it starts and inserts a new record. It then saves the
 * employee parameters and marks the record transmitted. run() posts message 6 in idle mode, or
 * counts down, posting 8 with the remaining count and 1 when the count reaches zero.
 */
package app.timesheet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.device.WeekCalendar;
import app.task.TaskInfo;
import app.task.TaskManager;
import collection.config.CollectionConfigManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimerTask;

public class IdleTimeUpdater extends TimerTask {

	private WeakReference<Handler> handlerRef = null;
	private CollectionRecord state = null;
	private TimeData timeData;
	private Context context;
	private final String tag = "IdleTimeUpdater";
	private boolean idle = true;
	/**
	 * Decremented once per run, and only while the handler is still reachable. For example, 3
	 * gives message 8 with 2, then 8 with 1, then 1.
	 */
	private int countdown = -1;


	public IdleTimeUpdater(Context context, TimeData timeData, Handler handler, CollectionRecord state, boolean idle, int countdown) {
		this.timeData = timeData;


		handlerRef = new WeakReference<Handler>(handler);
		this.context = context;
		this.state = state;
		this.idle = idle;
		this.countdown = countdown;


	}


	public void updateIdleTime() {
		Log.d(tag, "updateIdleTime...");
		String date = TimeTrackerManager.currentDate();
		int weekIndex = WeekCalendar.getWeekIndex(Calendar.getInstance());


		// All three must match, so a new day or a new week starts a fresh record even if the
		// minutes are positive.
		if (state.collectionMinutes > 0 &&  date.equals(state.collectionDate) && state.iriWeek == weekIndex) {
			Log.d(tag, "Idle Time Minutes 11 = " + state.collectionMinutes);
			state.collectionMinutes += CollectionConfigManager.getInstance(context).getMaxIdleTime();
			Log.d(tag, "Idle Time Minutes 33 = " + state.collectionMinutes);
			TimeTrackerManager.updateCollectionEndTime( context, state);
		} else {

			state.collectionMinutes = CollectionConfigManager.getInstance(context).getMaxIdleTime();
			Log.d(tag, "Idle Time Minutes 22 = " + state.collectionMinutes);
			state.iriWeek = weekIndex;
			state.startTime = System.currentTimeMillis();
			// The end time comes from the actual time in TimeData, not from the clock.
			state.endTime = timeData.getActualTime();
			state.collectionDate = date;
			state.transmitted = false;
			TimeTrackerManager.insertCollectionRecord( context, state);
		}

		TaskInfo info = new TaskInfo();

		info.projectId = state.taskNumber + "";
		info.taskCode = state.storeNumber + "";
		info.employeeId = state.employeeId;
		info.weekIndex = state.iriWeek + "";
		// Ids and week are passed as strings built by concatenation with the empty string.
		TaskManager.getInstance().saveEmployeeParams(context, info, true);

		TimeTrackerManager.markCollectionTransmitted(context, state);
	}

	@Override
	public void run() {
		Handler handler = handlerRef.get();
		if (handler != null) {
			Message msg = null;
			if (idle != true) {
				if (--countdown == 0) {
					Log.d(tag, "Idle Time Expired");
					msg = handler.obtainMessage(1);
				} else {
					Log.d(tag, "Idle Time Countdown = " + countdown);
					msg = handler.obtainMessage(8);
					msg.arg1 = countdown;
				}
			} else {
				Log.d(tag, "Countdown Started");
				msg = handler.obtainMessage(6);
			}
			msg.sendToTarget();
		}
	}

}

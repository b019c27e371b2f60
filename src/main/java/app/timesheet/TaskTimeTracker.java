/*
 * Tracks time for one task entry and turns paired start and end stamps into stored time events.
 * isIdle/isEnabled, isPaused/isSynced and isActive/isExpired stamp the current time into a shared
 * TimeData, and reset, release and stop copy those stamps into a TimeSnapshot tagged "COL", "HLP"
 * or "QCR", insert it through TimeTrackerManager and then call reportTaskInfo. An
 * ActualTimeUpdater and an IdleTimeUpdater run on their own Timers and are handed MainHandler,
 * which updates idleState and notifies listeners on the main thread. startTracking must come
 * before resume, isRunning or isWithinLimit, because it creates that handler and the collection
 * record.
 */
package app.timesheet;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.device.DeviceUtil;
import app.device.WeekCalendar;
import app.task.TaskInfo;
import app.task.TaskManager;
import collection.config.CollectionConfigManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.timetracker.TimeTrackerException;
import com.cysania.collection.framework.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

public class TaskTimeTracker implements TimeService {
    /**
     * Count of isIdle calls not yet matched by isEnabled; the start is stamped only on the step
     * from 0 to 1, the end only on the step back to 0, and reset writes a record only while it is
     * 0.
     */
    private int collectionCount;
    /**
     * Count of startTracking calls not yet matched by addListener; when it returns to 0 the
     * tracker detaches from the manager and stops its idle timer.
     */
    private int taskCount;
    private ActualTimeUpdater actualTimeTask;
    private Timer actualTimer;
    /**
     * Count of resume calls not yet matched by pause; the save timer runs only while it is above
     * 0.
     */
    private int actualTimeCount;
    private IdleTimeUpdater idleTimeTask;
    private Timer idleTimer;
    private MainHandler handler;
    private CollectionRecord collectionRecord;
    /**
     * Read back through getState: -1 when no countdown runs, 10 when the countdown begins, then
     * the progress value carried by message 8.
     */
    private int idleState;
    private ArrayList<TimeListener> listeners;
    /**
     * The entry this tracker serves; matchesTask compares against it, and every stored snapshot
     * copies its user, project and task code.
     */
    private TimeEntry taskInfo;
    private Context context;

    public TaskTimeTracker(Context context, TimeEntry taskData) {
        super();
        taskCount = 0;
        collectionCount = 0;
        actualTimeCount = 0;
        handler = null;
        collectionRecord = null;
        idleState = -1;
        listeners = new ArrayList<TimeListener>();
        taskInfo = taskData;
        this.context = context;

        // The field has no initializer, so it is still null here and a fresh TimeData is always
        // built from the entry.
        if(timeAccumulator == null){
            timeAccumulator = new TimeData(taskData);
        }
    }

    // Helper instance
    private TimeData timeAccumulator;

    /**
     * The first timer run comes half a save interval out and later runs a full interval apart: a
     * 10-minute interval gives a delay of 300000 ms and a period of 600000 ms. If the new task
     * reports isStopped, it is run once right away on the caller's thread and a full interval is
     * added to the delay, so the timer's first run comes at 900000 ms.
     */
    private boolean startActualTimeTracking() {
        Log.d("TaskTimeTracker", "startActualTimeTracking");
        this.actualTimeTask = new ActualTimeUpdater(context, timeAccumulator, this.handler);
        this.actualTimer = new Timer("ActualTimeUpdateScheduler");
        long delay = CollectionConfigManager.getInstance(this.context).getTaSaveInterval() * 60 * 1000 / 2;

        if (actualTimeTask.isStopped()) {
            delay += (60 * 1000 * CollectionConfigManager.getInstance(this.context).getTaSaveInterval());
            actualTimeTask.run();
        }
        Log.d("TaskTimeTracker", "delay = " + delay);
        long period = CollectionConfigManager.getInstance(this.context).getTaSaveInterval() * 60 * 1000;

        if (period <= 0) {
            LogUtil.logAppMessage(this.context, "", "TaskTimeTracker", "TA Timer period is not positive : " + period, ILogManager.LogCategory.ERROR);
        }
        this.actualTimer.schedule(this.actualTimeTask, delay, period);
        return true;
    }

    /**
     * With auto true the timer waits out the rest of the idle allowance: a 15-minute allowance, a
     * 30000 ms countdown and difference 0 give 900000 - 30000 = 870000 ms. With auto false it
     * ticks every 1000 ms and the updater is given the countdown in seconds, 30 for 30000 ms.
     * difference is idle time already spent before the call and is subtracted from the wait.
     */
    private void startIdleTimer(boolean auto, long difference) {
        Log.d("TaskTimeTracker", "startIdleTimer...");
        if (this.idleTimeTask != null) {
            this.idleTimeTask.cancel();
        }
        if (this.idleTimer != null) {
            this.idleTimer.cancel();
        }


        long period = 0;
        int shiftTime;

        String[] projectId = {taskInfo.projectId +""};

        // Whatever countRecords returns for the project id, when positive, replaces the configured
        // maximum idle minutes before the period is worked out; zero or less leaves the setting as
        // it was.
        shiftTime = TaskManager.getInstance().countRecords(this.context, projectId);

        if(shiftTime > 0){
            CollectionConfigManager.getInstance(this.context).setMaxIdleTime(shiftTime);
        }

        this.idleTimer = new Timer("IdleTimeUpdater");

        if (auto) {
            period = CollectionConfigManager.getInstance(this.context).getMaxIdleTime() * 60 * 1000
                    - CollectionConfigManager.getInstance(this.context).getIdleTimeCountdownMillis() - difference;

            Log.d("TaskTimeTracker", "Idle Time Period in MS = " + period);
            this.idleTimeTask = new IdleTimeUpdater(context, timeAccumulator, this.handler, this.collectionRecord, auto, -1);
        } else {
            int idleTimeSeconds = (int) CollectionConfigManager.getInstance(this.context).getIdleTimeCountdownMillis() / 1000;
            this.idleTimeTask = new IdleTimeUpdater(context, timeAccumulator, this.handler, this.collectionRecord, auto, idleTimeSeconds);
            period = 1000;
            Log.d("TaskTimeTracker", "Idle Time Period in MS = " + idleTimeSeconds * 1000);
        }

        //If idle timer was previously stopped, this will reset the
        //countdown
        this.idleState = -1;

        long delay = period;
        // With the values above and a difference of 900000, period comes out at -30000, so delay
        // becomes 0 and period becomes 870000.
        if (period <= 0) {
            LogUtil.logAppMessage(this.context, "", "TaskTimeTracker", "TI Timer period is not positive : " + period, ILogManager.LogCategory.ERROR);
            // The allowance is already used up: run at once and repeat at the full allowance.
            delay = 0;
            period += difference;
        }

        // The delay normally equals the period, so the first run comes one full period after
        // scheduling.
        this.idleTimer.schedule(this.idleTimeTask, delay, period);
    }

    /**
     * Both the task and the Timer are dropped because a cancelled Timer cannot schedule again; the
     * next startActualTimeTracking builds new ones. Always returns false.
     */
    private boolean stopActualTimeTracking() {
        Log.d("TaskTimeTracker", "stopActualTimeTracking");
        if (this.actualTimeTask != null) {
            this.actualTimeTask.cancel();
        }
        if (this.actualTimer != null) {
            this.actualTimer.cancel();
        }
        this.actualTimeTask = null;
        this.actualTimer = null;
        return false;
    }

    /**
     * Cancelling the Timer also discards its scheduled task; idleTimeTask keeps its reference, so
     * message 1 can still reach it.
     */
    public void stopIdleTimer() {
        Log.d("TaskTimeTracker", "stopIdletime");
        this.idleState = -1;
        if (this.idleTimer != null) {

            this.idleTimer.cancel();
            this.idleTimer = null;
        }
    }

    /**
     * Marks the start of actual time as now and starts the idle wait with its full allowance;
     * always returns true.
     */
    @Override
    public boolean isRunning() {
        Log.d("TaskTimeTracker", "startIdleTime");
        timeAccumulator.setActualTime(System.currentTimeMillis());
        this.startIdleTimer(true, 0);
        return true;
    }

    /**
     * Like isRunning, but back-dates the start by difference milliseconds and shortens the idle
     * wait by the same amount.
     */
    @Override
    public boolean isWithinLimit(long difference) {
        Log.d("TaskTimeTracker", "startIdleTime");
        timeAccumulator.setActualTime(System.currentTimeMillis() - difference);
        this.startIdleTimer(true, difference);
        return true;
    }

    /**
     * Writes a "QCR" event whose Start_Time was stamped by isActive and whose End_Time was stamped
     * by isExpired, with the week from WeekCalendar.countWeeks.
     */
    @Override
    public void stop() {
        Log.d("TaskTimeTracker", "saveQCTime");
        if (timeAccumulator == null) {
            TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
            throw sneakyThrow(TimeTrackerException.getInstance());
        }

        TimeSnapshot tars = new TimeSnapshot();
        tars.label = this.taskInfo.userId;
        tars.endDay = this.taskInfo.projectId;
        tars.startDay = this.taskInfo.taskCode;
        tars.year = WeekCalendar.countWeeks(Calendar.getInstance());
        tars.startTime = timeAccumulator.getDayLimit();
        tars.elapsedMinutes = timeAccumulator.getWeekLimit();
        tars.code = "QCR";
        tars.synced = false;
        TimeTrackerManager.insertTimeEntry(this.context, tars);
        this.reportTaskInfo();
    }

    /**
     * Registers one user: counts it, makes sure the manager tracks the entry, adds the listener
     * once, and rebuilds collectionRecord for today's date and current week from the accumulator's
     * entry. The handler is created only on the first call and reused after that.
     */
    @Override
    public void startTracking(TimeEntry task, TimeListener timeListener) {
        ++this.taskCount;
        TimeTrackerManager.getInstance(context).trackTask(task);
        if (!this.listeners.contains(timeListener)) {
            this.listeners.add(timeListener);
        }

        //Initializing Local Timer Helpers
        if (timeAccumulator == null) {
            timeAccumulator = new TimeData(taskInfo);
        }

        // Creating the collection record and looking up its stored minutes.
        // This is the base record for recording minutes.
        this.collectionRecord = new CollectionRecord();
        this.collectionRecord.taskNumber = timeAccumulator.getEntry().projectId;
        this.collectionRecord.storeNumber = timeAccumulator.getEntry().taskCode;
        this.collectionRecord.deviceId = DeviceUtil.getDeviceId(this.context);
        this.collectionRecord.employeeId = timeAccumulator.getEntry().userId;
        this.collectionRecord.iriWeek = WeekCalendar.getWeekIndex(Calendar.getInstance());
        this.collectionRecord.collectionDate = TimeTrackerManager.currentDate();
        this.collectionRecord.transmitted = false;

        // findCollectionRecord fills collectionMinutes when a row exists and returns null
        // otherwise; an exception here is swallowed and treated like a missing row, so minutes
        // start at 0.
        Cursor cursor = null;
        try {
            cursor = TimeTrackerManager.findCollectionRecord(context, this.collectionRecord);
        } catch (Exception e) {

        }
        // The cursor is only needed for the minutes it already copied, so it is closed at once.
        if (cursor != null) {
            cursor.close();
        } else {
            collectionRecord.collectionMinutes = 0;
        }

        if (this.handler == null) {
            this.handler = new MainHandler(this, Looper.getMainLooper());
        }
    }

    /**
     * Extra calls at 0 return early, so the count never goes negative, and the timer stops only
     * when the last resume is matched.
     */
    @Override
    public void pause() {
        if (this.actualTimeCount == 0) {
            return;
        }

        this.actualTimeCount--;
        Log.d("TaskTimeTracker", "stopActualTimeTracker Count = " + this.actualTimeCount);

        if (this.actualTimeCount == 0) {
            if (timeAccumulator == null) {
                TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
                throw sneakyThrow(TimeTrackerException.getInstance());
            }
            stopActualTimeTracking();
        }
    }

    /**
     * Undoes one startTracking: drops the listener and, when the count reaches 0, detaches from
     * the manager, zeroes the accumulator's actual time and stops the idle timer. If it is called
     * more often than startTracking, the count passes below 0 and this cleanup does not run.
     */
    @Override
    public void addListener(TimeListener timeListener) {
        Log.d("TaskTimeTracker", "release.....");
        --this.taskCount;
        if (this.listeners.contains(timeListener)) {
            this.listeners.remove(timeListener);
        }
        if (this.taskCount == 0) {// no subscribers left
            TimeTrackerManager.getInstance(context).removeTracker(this);
            this.timeAccumulator.setActualTime(0);
            this.stopIdleTimer();
        }
    }

    /**
     * Writes a "COL" event only while no collection is open, using the start stamped by isIdle and
     * the end stamped by isEnabled.
     */
    @Override
    public void reset() {
        Log.d("TaskTimeTracker", "saveCollectionReportTime");
        if (timeAccumulator == null) {
            TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
            throw sneakyThrow(TimeTrackerException.getInstance());
        }

        if (collectionCount == 0) {
            TimeSnapshot tars = new TimeSnapshot();
            tars.label = this.taskInfo.userId;
            tars.endDay = this.taskInfo.projectId;
            tars.startDay = this.taskInfo.taskCode;
            tars.year = WeekCalendar.countWeeks(Calendar.getInstance());
            tars.startTime = timeAccumulator.getIdleTime();
            tars.elapsedMinutes = timeAccumulator.getLastTimestamp();
            tars.synced = false;
            tars.code = "COL";
            TimeTrackerManager.insertTimeEntry(this.context, tars);
            this.reportTaskInfo();
        }
    }

    /**
     * Only the outermost close, the one that brings the count to 0, stamps the end time. Always
     * returns true.
     */
    @Override
    public boolean isEnabled() {
        Log.d("TaskTimeTracker", "stopCollectionReportTime");
        if (timeAccumulator == null) {
            TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
            throw sneakyThrow(TimeTrackerException.getInstance());
        }
        --collectionCount;
        if (collectionCount == 0) {
            timeAccumulator.setLastTimestamp(System.currentTimeMillis());
        }
        return true;
    }

    /**
     * Nested resumes share one timer, because it is started only on the step from 0 to 1; a null
     * entry at that step throws instead.
     */
    @Override
    public void resume() {
        ++this.actualTimeCount;

        Log.d("TaskTimeTracker", "startActualTimeTracker Count = " + this.actualTimeCount);

        if (this.actualTimeCount == 1) {
            Log.d("TaskTimeTracker", "startActualTimeTracker");
            if (taskInfo == null) {
                TimeTrackerException.getInstance().setMessage("Task info supplied is null");
                throw sneakyThrow(TimeTrackerException.getInstance());
            } else {
                startActualTimeTracking();
            }
        }
    }

    /**
     * Writes an "HLP" event whose start was stamped by isPaused and whose end was stamped by
     * isSynced.
     */
    @Override
    public void release() {
        Log.d("TaskTimeTracker", "saveHelptime");
        if (timeAccumulator == null) {
            TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
            throw sneakyThrow(TimeTrackerException.getInstance());
        }

        TimeSnapshot tars = new TimeSnapshot();
        tars.label = this.taskInfo.userId;
        tars.endDay = this.taskInfo.projectId;
        tars.startDay = this.taskInfo.taskCode;
        tars.year = WeekCalendar.countWeeks(Calendar.getInstance());
        tars.startTime = timeAccumulator.getDayMinutes();
        tars.elapsedMinutes = timeAccumulator.getWeekMinutes();
        tars.code = "HLP";
        tars.synced = false;
        TimeTrackerManager.insertTimeEntry(this.context, tars);
        this.reportTaskInfo();
    }

    /**
     * Stamps the start time that release writes; always returns false.
     */
    @Override
    public boolean isPaused() {
        Log.d("TaskTimeTracker", "startHelptime");
        if (timeAccumulator == null) {
            TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
            throw sneakyThrow(TimeTrackerException.getInstance());
        }
        timeAccumulator.setDayMinutes(System.currentTimeMillis());
        return false;
    }

    /**
     * Stamps the start time that stop writes; always returns false.
     */
    @Override
    public boolean isActive() {
        Log.d("TaskTimeTracker", "startQCTime");
        if (timeAccumulator == null) {
            TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
            throw sneakyThrow(TimeTrackerException.getInstance());
        }
        timeAccumulator.setDayLimit(System.currentTimeMillis());
        return false;
    }

    /**
     * Stamps the end time that release writes; always returns false.
     */
    @Override
    public boolean isSynced() {
        Log.d("TaskTimeTracker", "stopHelptime");
        if (timeAccumulator == null) {
            TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
            throw sneakyThrow(TimeTrackerException.getInstance());
        }
        timeAccumulator.setWeekMinutes(System.currentTimeMillis());
        return false;
    }

    /**
     * Stamps the end time that stop writes; always returns false.
     */
    @Override
    public boolean isExpired() {
        Log.d("TaskTimeTracker", "stopQCTime");
        if (timeAccumulator == null) {
            TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
            throw sneakyThrow(TimeTrackerException.getInstance());
        }
        timeAccumulator.setWeekLimit(System.currentTimeMillis());
        return false;
    }

    /**
     * The count is raised before the null check, and only the first of nested calls stamps the
     * start time; always returns true.
     */
    @Override
    public boolean isIdle() {
        ++collectionCount;
        Log.d("TaskTimeTracker", "startCollectionReportTime");
        if (timeAccumulator == null) {
            TimeTrackerException.getInstance().setMessage("TimeTracker was not initialized. Call 'initTimeTracker' method before accessing any of its methods");
            throw sneakyThrow(TimeTrackerException.getInstance());
        }
        if (collectionCount == 1)
            timeAccumulator.setIdleTime(System.currentTimeMillis());
        return true;
    }

    // Idle countdown state, -1 when no countdown is running
    @Override
    public int getState() {
        return idleState;
    }

    // Throws the given exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Bound to the main looper, so listener callbacks run on the main thread; the weak reference
     * lets the tracker be collected while messages are queued, and such messages are then ignored.
     */
    private static class MainHandler extends Handler {
        private WeakReference<TaskTimeTracker> timeTrackerRef;

        public MainHandler(TaskTimeTracker timeTracker, Looper looper) {
            super(looper);
            timeTrackerRef = new WeakReference<TaskTimeTracker>(timeTracker);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("TaskTimeTracker", "handleMessage");
            super.handleMessage(msg);

            TaskTimeTracker timeTracker = timeTrackerRef
                    .get();
            Log.d("TaskTimeTracker", "TImeTracker Msg: " + msg.what);
            if (timeTracker != null) {
                // Codes not listed here are ignored.
                switch (msg.what) {
                    case 7: {
                        if (timeTracker.actualTimeTask != null) {
                            timeTracker.actualTimeTask.updateTime();
                        }
                        break;
                    }
                    case 6: {
                        // Sets the countdown state, tells listeners onStart, then rebuilds the
                        // idle timer in one-second ticking mode.
                        timeTracker.idleState = 10;
                        Log.d("TaskTimeTracker", "Idle Timer Countdown Started");
                        for (TimeListener inListener : timeTracker.listeners) {
                            inListener.onStart();
                        }
                        timeTracker.startIdleTimer(false, 0);

                        break;
                    }
                    // 3 only notifies onFinish; 2 passes arg1 and arg2 straight to onTimeChanged.
                    case 3: {
                        for (TimeListener inListener : timeTracker.listeners) {
                            inListener.onFinish();
                        }
                        break;
                    }
                    case 2: {
                        for (TimeListener inListener : timeTracker.listeners) {
                            inListener.onTimeChanged(msg.arg1, msg.arg2);
                        }
                        break;
                    }
                    case 8: {
                        // The progress value in arg1 is kept so getState reports it.
                        timeTracker.idleState = msg.arg1;
                        for (TimeListener inListener : timeTracker.listeners) {
                            inListener.onProgress(msg.arg1);
                        }
                        break;
                    }
                    case 1: {
                        Log.d("TaskTimeTracker", "MSG_IDLE_TIMER_EXPIRED");
                        // The state is cleared before the idle task records its time and listeners
                        // get onStop.
                        timeTracker.idleState = -1;


                        if (timeTracker.idleTimeTask != null) {
                            Log.d("TaskTimeTracker", "Calling updateIdleTime");
                            timeTracker.idleTimeTask.updateIdleTime();
                        }
                        for (TimeListener inListener : timeTracker.listeners) {
                            inListener.onStop();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * TimeTrackerManager uses this to keep one tracker per entry: project id, task code, day and
     * user id must all match.
     */
    public boolean matchesTask(TimeEntry other) {
        return taskInfo.projectId == other.projectId &&
                taskInfo.taskCode == other.taskCode &&
                taskInfo.userId.equals(other.userId) &&
                taskInfo.day == other.day;
    }

    /**
     * Copies the entry's numeric fields into the string fields of a TaskInfo and hands it to
     * resetTransmitted; each event writer calls this after inserting.
     */
    public void reportTaskInfo() {
        TaskInfo task = new TaskInfo();
        task.day = String.valueOf(this.taskInfo.day);
        task.projectId = String.valueOf(this.taskInfo.projectId);
        task.taskCode = String.valueOf(this.taskInfo.taskCode);
        task.userId = this.taskInfo.userId;
        task.note = this.taskInfo.note;
        TaskManager.getInstance().resetTransmitted(this.context, task);
    }
}

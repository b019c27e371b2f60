/*
 * Base activity that shows idle-timer status in the status bar label. onCreate builds a TimeEntry
 * from the launching intent's extras and the current employee, and sets its day to the current
 * week index. If the tracker for that entry reports a state other than -1, it shows that number
 * between two string resources. A receiver handles three local broadcasts: a countdown alert shows
 * the configured countdown in seconds, a countdown tick shows the value in the intent, and a timer
 * start passes null as the label. onDestroy unregisters the receiver.
 */
package ui.idle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.device.WeekCalendar;
import app.timesheet.TimeEntry;
import app.timesheet.TimeTrackerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import collection.config.CollectionConfigManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIBaseActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public abstract class IdleTimerActivity extends IRIBaseActivity {

    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private IdleReceiver idleReceiver;

    private void reportIdleTimeout()
    {

        TimeEntry mTaskInfo = buildTaskInfo(getIntent());
        // Replaces the day taken from the WeekNumber extra with WeekCalendar's index for the
        // current time.
        mTaskInfo.day = WeekCalendar.getWeekIndex(Calendar.getInstance());

        // A state of -1 leaves the label unchanged. Any other value is shown, e.g. 5 gives the
        // first string, " 5 ", then the second string.
        int individualTaskIdleTime = TimeTrackerManager.getInstance(this).getOrCreateTracker(mTaskInfo).getState();

        if (individualTaskIdleTime != -1) {

            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.idle_alert_dialog_msg_first)).append(" ");
            sb.append(individualTaskIdleTime).append(" ").append(getString(R.string.idle_alert_dialog_msg_second));

            final String msg = sb.toString();
            setStatusBarLabel(msg);
        }
    }

    /**
     * Missing extras default to TaskNumber 1, WeekNumber 1 and StoreNumber 0, and TaskType is
     * null. If reading the current employee throws, userId becomes an empty string and the error
     * is logged, so an entry is still returned.
     */
    public TimeEntry buildTaskInfo(Intent intent)
    {
        TimeEntry mTimeEntry = new TimeEntry();
        mTimeEntry.projectId = intent.getIntExtra("TaskNumber", 1);
        mTimeEntry.note = intent.getStringExtra("TaskType");
        try {
            mTimeEntry.userId = AuthenticationManager.getInstance(this).getCurrentEmployee().employeeId;
        }catch (Exception e){
            mTimeEntry.userId = "";
            e.printStackTrace();
            LogUtil.logAppMessage(getApplicationContext(), "", "IRIDisplayCollectionBaseActivity", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
        mTimeEntry.day = intent.getIntExtra("WeekNumber", 1);
        mTimeEntry.taskCode = intent.getIntExtra("StoreNumber", 0);

        return mTimeEntry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver's constructor registers it with LocalBroadcastManager, so broadcasts are
        // handled from this point on.
        idleReceiver = new IdleReceiver(this);

        reportIdleTimeout();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Without this the receiver would stay registered after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(idleReceiver);
    }

    @Override
    public boolean shouldFinishOnAddClicked(){
        return true;
    }

    /**
     * Static, and holding the activity through a weak reference, so the registered receiver does
     * not keep a destroyed activity reachable; every branch checks the reference before use.
     */
    private static class IdleReceiver extends BroadcastReceiver
    {
        private WeakReference<IdleTimerActivity> activityRef;

        public IdleReceiver(IdleTimerActivity activity)
        {
            activityRef = new WeakReference<>(activity);

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cysania.collection.intent.DISPLAY_COUNTDOWN_ALERT");
            filter.addAction("com.cysania.collection.intent.IDLE_TIMER_COUNTDOWN");
            filter.addAction("com.cysania.collection.intent.IDLE_TIMER_STARTED");
            LocalBroadcastManager.getInstance(activity).registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.cysania.collection.intent.DISPLAY_COUNTDOWN_ALERT"))
            {
                if(activityRef.get() != null)
                {
                    // The configured value is in milliseconds and is shown in whole seconds, e.g.
                    // 30000 gives 30 and 1500 gives 1.
                    long countdownTime = CollectionConfigManager.getInstance(context).getIdleTimeCountdownMillis();
                    final String msg = activityRef.get().getString(R.string.idle_alert_dialog_msg_first) + " " + (countdownTime/1000) + " " + activityRef.get().getString(R.string.idle_alert_dialog_msg_second);

                    activityRef.get().setStatusBarLabel(msg);
                }
            }
            else if(intent.getAction().equals("com.cysania.collection.intent.IDLE_TIMER_COUNTDOWN"))
            {
                if(activityRef.get() != null)
                {
                    // -1 marks a missing extra, and such an intent leaves the label unchanged.
                    int countdownValue = intent.getIntExtra("countdownValue", -1);
                    if(countdownValue != -1)
                    {
                        final String msg = activityRef.get().getString(R.string.idle_alert_dialog_msg_first) + " " + countdownValue + " " + activityRef.get().getString(R.string.idle_alert_dialog_msg_second);
                        activityRef.get().setStatusBarLabel(msg);
                    }
                }
            }
            else if(intent.getAction().equals("com.cysania.collection.intent.IDLE_TIMER_STARTED"))
            {
                if(activityRef.get() != null)
                {
                    activityRef.get().setStatusBarLabel(null);
                }
            }
        }
    }
}

/*
 * Robolectric tests of the rules each screen applies, each run as a new install by
 * NewInstallRunner. setUp gives the test the application, grants every permission the app lists
 * and posts an 80% battery state. signIn writes one employee with an encrypted password into the
 * task database and logs in through AuthenticationManager, so it must come before building any
 * screen that checks the session. The tests then build activities, run the main looper's queued or
 * delayed work, and check which screens finish, which activities start and which dialogs show.
 */
package com.cysania.collection.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import app.crypto.CryptoHelper;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.task.TaskSetupContract;
import com.cysania.collection.start.NewInstallRunner;
import com.cysania.collection.ui.timesheet.BreakTimeDialog;

import collection.config.CollectionConfig;
import collection.config.CollectionConfigManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules every screen rests on: the permission gate and the session check of IRIBaseActivity,
 * the local broadcasts that close open screens (logout, idle timeout), the break-time alert and
 * the low-battery stop at startup.
 */
@RunWith(NewInstallRunner.class)
public class ScreenRulesTest {

    /**
     * Set anew in setUp for each test; every helper and test reads it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every permission passes the gate unless a test denies one afterwards, as the first test
        // does with CAMERA.
        shadowOf(app).grantPermissions(IRIApplication.permissions.toArray(new String[0]));
        // Level 80 on the scale of 100 set below is 80%; the low-battery test sends level 1, that
        // is 1%.
        setBattery(80);
    }

    /** The device's sticky battery state, as the system keeps it (on battery). */
    private void setBattery(int level) {
        // A sticky broadcast stays after sending, so a screen that later registers for
        // ACTION_BATTERY_CHANGED gets this state at once; a second call replaces the first.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    /** Signs in through the app's own login (EMPLOYEE and CREDENTIAL rows of the task database). */
    private void signIn(String id, String password) {
        File taskDb = new File(TaskSetupContract.a);
        // On a new install the folder may not exist yet, and openOrCreateDatabase cannot create
        // the file without it.
        taskDb.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(taskDb, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS EMPLOYEE (Employee_ID TEXT, First_Name TEXT, Last_Name TEXT,"
                + " Market_Number INTEGER, Area_Number INTEGER, Territory_Number INTEGER, Employee_Type TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CREDENTIAL (Employee_ID TEXT, Password TEXT)");
        // Clearing both tables keeps one EMPLOYEE and one CREDENTIAL row when a test signs in
        // twice, as the first test does.
        db.execSQL("DELETE FROM EMPLOYEE");
        db.execSQL("DELETE FROM CREDENTIAL");
        db.execSQL("INSERT INTO EMPLOYEE VALUES (?, 'Pat', 'Doe', 123, 4, 5, 'R')", new Object[] {"100001"});
        // Only this password, encrypted by CryptoHelper, is stored, so "pass1" signs in and
        // "wrong" leaves no current employee.
        db.execSQL("INSERT INTO CREDENTIAL VALUES (?, ?)", new Object[] {"100001", CryptoHelper.encrypt(app, "pass1", 0)});
        db.close();
        AuthenticationManager.getInstance(app).login(id, password);
    }

    private static void idleMainLooper() {
        // Runs the work queued on the main thread, such as posted broadcasts and finish calls, so
        // isFinishing reflects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screensCloseWithoutASignedInEmployeeAndSendMissingPermissionsToTheGate() {
        // With no employee signed in, the screen finishes during setup and never sets its layout,
        // so screenLayout is null.
        signIn("100001", "wrong");
        assertNull(AuthenticationManager.getInstance(app).getCurrentEmployee());
        IRIMoreActivity closed = Robolectric.buildActivity(IRIMoreActivity.class).setup().get();
        assertTrue(closed.isFinishing());
        assertNull(closed.findViewById(R.id.screenLayout));

        signIn("100001", "pass1");
        // Denied after sign-in, so the session check passes and only the permission gate acts: the
        // screen stays open and starts PermissionCheckActivity.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        IRIMoreActivity open = Robolectric.buildActivity(IRIMoreActivity.class).setup().get();
        assertFalse(open.isFinishing());
        Intent gate = shadowOf(app).getNextStartedActivity();
        assertNotNull(gate);
        assertEquals(PermissionCheckActivity.class.getName(), gate.getComponent().getClassName());
    }

    @Test
    public void logoutClosesEveryOpenScreen() {
        signIn("100001", "pass1");
        IRIMoreActivity more = Robolectric.buildActivity(IRIMoreActivity.class).setup().get();
        IRIUserInformationActivity userInfo = Robolectric.buildActivity(IRIUserInformationActivity.class).setup().get();
        assertFalse(more.isFinishing());
        assertFalse(userInfo.isFinishing());

        AuthenticationManager.getInstance(app).logout();
        // The logout's effect reaches the screens only when the looper runs; without this both
        // would still be open.
        idleMainLooper();

        assertTrue(more.isFinishing());
        assertTrue(userInfo.isFinishing());
    }

    @Test
    public void anExpiredIdleTimerCountsDownInTheStatusBarAndClosesTheCollectionScreen() throws Exception {
        signIn("100001", "pass1");
        Intent intent = new Intent(app, IRINewItemCategoryActivity.class)
                .putExtra("startIdleTimer", true)
                .putExtra("TaskNumber", 2468)
                .putExtra("WeekNumber", 1);
        IRINewItemCategoryActivity screen = Robolectric.buildActivity(IRINewItemCategoryActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());

        // The idle allowance is used up but for 200 ms, as when idle time is carried over.
        CollectionConfig config = CollectionConfigManager.getInstance(app);
        // Maximum idle minutes in milliseconds less the countdown; say 10 minutes and a 30,000 ms
        // countdown give 600,000 − 30,000 = 570,000, and 569,800 is passed below, leaving 200 ms
        // before the countdown.
        long allowance = config.getMaxIdleTime() * 60 * 1000L - config.getIdleTimeCountdownMillis();
        screen.timeTracker.isWithinLimit(allowance - 200);

        TextView label = (TextView) screen.findViewById(R.id.notificationTextView);
        boolean countdownShown = false;
        // The loop waits in real time: the countdown's length plus 20 s of slack, sleeping 100 ms
        // and then running posted work each turn; the OR keeps a single sighting of the message.
        long deadline = System.currentTimeMillis() + config.getIdleTimeCountdownMillis() + 20000;
        while (!screen.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            idleMainLooper();
            countdownShown |= label.getText().toString().contains(app.getString(R.string.idle_alert_dialog_msg_first));
        }
        assertTrue(countdownShown);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anExpiredBreakTimerShowsTheBreakAlertUntilItIsAcknowledged() {
        signIn("100001", "pass1");
        IRIMoreActivity screen = Robolectric.buildActivity(IRIMoreActivity.class).setup().get();

        // interval id 0: only the record is kept, no alert
        screen.onBreakTimerExpired(30, 1, 0);
        // Interval 0 starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        screen.onBreakTimerExpired(30, 1, 2);
        // Interval 2 starts BreakTimeDialog with the break action and the interval as extras.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(BreakTimeDialog.class.getName(), alert.getComponent().getClassName());
        assertEquals(IRIBaseActivity.BREAK_TIME_ACTION, alert.getStringExtra("ACTION"));
        assertEquals(2, alert.getIntExtra("INTERVAL", -1));

        BreakTimeDialog dialogScreen = Robolectric.buildActivity(BreakTimeDialog.class, alert).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(dialogScreen.isFinishing());
        // Acknowledging the alert, then running the looper, finishes the dialog's screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(dialogScreen.isFinishing());
    }

    @Test
    public void startupOnAnAlmostEmptyBatteryWarnsAndCloses() {
        setBattery(1);
        IRIStartupActivity startup = Robolectric.buildActivity(IRIStartupActivity.class).setup().get();
        // The warning shows while the startup screen is still open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(startup.isFinishing());
        // Advances the looper's clock three seconds, running work delayed within that span; the
        // screen must close by then.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(startup.isFinishing());
    }
}

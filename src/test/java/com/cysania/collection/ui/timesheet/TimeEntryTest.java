package com.cysania.collection.ui.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import app.db.DatabaseManager;
import app.model.ActivityItem;

import com.cysania.collection.R;
import com.cysania.collection.start.AppHost;
import com.cysania.collection.start.NewInstallRunner;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.activities.IRIStoreLandingActivity;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * In-store time entries, from the landing's drawer: an entry added, an overlapping one, an end
 * time without a start and a save after a type change that cleared the times refused, an entry
 * left open closed on the edit screen, and the Summary tab's total.
 */
@RunWith(NewInstallRunner.class)
public class TimeEntryTest {

    private final AppHost host = new AppHost();

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** When the test started: every time picked lies before it, whatever the hour. */
    private final long now = System.currentTimeMillis();

    /** Taps a date field and answers the date-time picker with the time so many minutes before the start. */
    private void pick(int field, int minutesBefore) {
        host.clickId(field);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(now - minutesBefore * 60_000L);
        find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** From the in-store time sheet's add button to a new "Time Worked" entry. */
    private void newTimeWorkedEntry() {
        host.clickId(R.id.floatingActionButtonDrag);
        assertTrue(host.texts(), host.top() instanceof IRINewTimeEntryActivity);
        IRISpinner types = host.top().findViewById(R.id.eventTypeSpinner);
        SpinnerAdapter adapter = types.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("TW".equals(((ActivityItem) adapter.getItem(i)).code)) {
                types.setSelection(i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no Time Worked type: " + host.texts());
    }

    private static int entries(String where) {
        try (Cursor rows = DatabaseManager.getInstance().getCollectionDb().rawQuery(
                "SELECT COUNT(*) FROM manual_timesheet WHERE emp_id = '100002' AND Active = 1" + where, null)) {
            rows.moveToFirst();
            return rows.getInt(0);
        }
    }

    /** A zone where it is early afternoon now, so that four hours back still lies today. */
    private static void useEarlyAfternoonZone() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = 13 - hour > 12 ? 13 - hour - 24 : 13 - hour;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    /**
     * Signs in as the stand-in's collector whose state keeps an in-store time sheet (100002, WI)
     * and opens the time sheet from the drawer.
     */
    private void openInStoreTimeSheet() {
        host.launch();
        host.type(R.id.collectorIdValue, "100002");
        host.type(R.id.passwordValue, "pass2");
        ((CheckBox) host.top().findViewById(R.id.agreeTermsCheckbox)).setChecked(true);
        host.click("Log in");
        host.click("Sync");
        host.click("OK");
        host.waitFor(() -> host.top() instanceof IRIStoreLandingActivity, 120_000);
        host.settle();
        host.clickId(R.id.actionBarDrawerIcon);
        host.click(host.app.getString(R.string.mainmenu_timesheets));
    }

    @Test
    public void entryAddedOverlapRefusedAndOpenEntryClosed() {
        openInStoreTimeSheet();
        assertTrue(host.texts(), host.top() instanceof InStoreTimesheetHomeActivity);

        // an end time needs a start time first
        newTimeWorkedEntry();
        host.clickId(R.id.endDate);
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.ca_timesheet_start_date_time_selection)));
        host.click("OK");

        // 100 to 70 minutes ago is stored
        pick(R.id.startDate, 100);
        pick(R.id.endDate, 70);
        host.clickId(R.id.save_button);
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.ca_timesheet_new_activity_record_saved)));
        host.click("OK");
        assertEquals(1, entries(""));

        // 90 to 80 minutes ago lies inside it and is refused
        newTimeWorkedEntry();
        pick(R.id.startDate, 90);
        pick(R.id.endDate, 80);
        host.clickId(R.id.save_button);
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.ca_timesheet_overlapped_activity_warning)));
        host.click("OK");
        assertEquals(1, entries(""));
        host.back();
        host.click("Yes");

        // an entry started an hour ago and left open
        newTimeWorkedEntry();
        pick(R.id.startDate, 60);
        host.clickId(R.id.save_button);
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.ca_timesheet_new_activity_record_saved)));
        host.click("OK");
        assertEquals(1, entries(" AND end_date_time = -1"));

        // adding again first offers to close it, on the edit screen, where half an hour ago ends it
        host.clickId(R.id.floatingActionButtonDrag);
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.ca_timesheet_open_entry_error)));
        host.click("Yes");
        assertTrue(host.texts(), host.top() instanceof TimeDetailsListActivity);
        pick(R.id.endDate, 30);
        host.clickId(R.id.save_button);
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.ca_timesheet_new_activity_record_saved)));
        host.click("OK");
        assertEquals(0, entries(" AND end_date_time = -1"));
        assertEquals(2, entries(""));

        // the Summary tab totals the two half hours
        host.clickId(R.id.summaryButton);
        assertEquals(host.texts(), "1:00", ((TextView) host.top().findViewById(R.id.totalTime)).getText().toString());
    }

    @Test
    public void aTypeChangeAfterMileageLeavesNothingToSave() {
        openInStoreTimeSheet();
        // Time Worked from 100 to 70 minutes ago with mileage, then another type clears both times
        newTimeWorkedEntry();
        pick(R.id.startDate, 100);
        pick(R.id.endDate, 70);
        host.type(R.id.mileage, "5");
        IRISpinner types = host.top().findViewById(R.id.eventTypeSpinner);
        types.setSelection(types.getSelectedItemPosition() == 0 ? 1 : 0);
        host.settle();
        // the typed mileage keeps Save enabled, but with no start time nothing is stored
        assertTrue(host.texts(), host.top().findViewById(R.id.save_button).isEnabled());
        host.clickId(R.id.save_button);
        assertTrue(host.texts(), host.texts().contains("Some Fields are empty"));
        host.click("OK");
        assertEquals(0, entries(""));
    }

    @Test
    public void anOpenEntryPastTheBreakThresholdCallsForABreak() {
        useEarlyAfternoonZone();
        // the spinner reports its first selection after layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        openInStoreTimeSheet();
        // Time Worked for 250 minutes, still open: the stand-in's WI calls for a break after 240
        newTimeWorkedEntry();
        pick(R.id.startDate, 250);
        host.clickId(R.id.save_button);
        // the timer's first tick, a second on, brings the alert over the saved entry's message
        host.waitFor(() -> host.top() instanceof BreakTimeDialog, 60_000);
        assertTrue(host.texts(), host.top() instanceof BreakTimeDialog && host.texts().contains(
                host.app.getResources().getQuantityString(R.plurals.ca_timesheet_break_time_notification_msg, 1, 1)));
        host.click("OK");
        assertTrue(host.texts(), host.top() instanceof IRINewTimeEntryActivity);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void aBreakCountedAsTheTimeSheetIsLeftOpensNothing() throws InterruptedException {
        useEarlyAfternoonZone();
        openInStoreTimeSheet();
        // Time Worked from 250 to 5 minutes ago, past the stand-in's WI break threshold of 240
        newTimeWorkedEntry();
        pick(R.id.startDate, 250);
        pick(R.id.endDate, 5);
        host.clickId(R.id.save_button);
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.ca_timesheet_new_activity_record_saved)));
        // OK returns to the time sheet, whose resume counts the breaks off the main thread
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> host.top() instanceof InStoreTimesheetHomeActivity, 60_000);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        // the list is taken down, as when the screen is left, before the count reaches the main thread
        Activity sheet = host.top();
        for (Fragment home : sheet.getFragmentManager().getFragments()) {
            for (Fragment list : home.getChildFragmentManager().getFragments()) {
                if (list instanceof InStoreCollectionFragment) {
                    home.getChildFragmentManager().beginTransaction().remove(list).commitNow();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.texts(), host.top() == sheet);
    }
}

/*
 * Tests the display report and the display quality check by inserting display observations
 * directly and then reading the lists the screens build from them. setUp drops and re-ensures the
 * task's collection table, so each test's counts come only from its own inserts. observe fills the
 * shared ShelfSyncState and hands it to TaskManager.insertObservation, one UPC per call. The
 * screens load their data off the UI thread, so the tests poll the main looper until the list
 * adapter is set before reading it.
 */
package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.ui.activities.IRIQualityCheckActivity;
import com.cysania.collection.ui.activities.IRIReportsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import app.config.ReportSection;
import app.db.DatabaseManager;
import app.task.ShelfSyncState;
import app.task.TaskManager;
import config.ReportRow;

/**
 * The display report lists each display location with the number of events (displays) collected
 * there and the number of UPCs in them; the display quality check compares them with the weeks before.
 */
@RunWith(com.cysania.collection.start.NewInstallRunner.class)
public class ReportsFragmentTest {

    /**
     * Every observation and both screen intents use this task, week, store and employee; the
     * report only counts rows that match them.
     */
    private static final int TASK = 8000;
    private static final int WEEK = 2468;
    private static final int STORE = 4711;
    private static final String EMPLOYEE = "100001";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(IRIApplication.permissions.toArray(new String[0]));
        SQLiteDatabase taskDb = ShelfTask.newTaskDb(app);
        AuthenticationManager.getInstance(app).login(EMPLOYEE, "pass1");

        // Dropping the table and then ensuring it leaves an empty table for this task, whatever
        // earlier tests inserted.
        DatabaseManager.getInstance().getCollectionDb().execSQL("DROP TABLE IF EXISTS IC008000");
        TaskManager.getInstance().ensureTable(app, TASK);
    }

    /** One UPC observed at a display, saved the way the display collection screen saves it. */
    private void observe(int event, int location, String upc, long time) {
        // Defaults to the current week; the quality check uses the other overload to fill the
        // weeks before.
        observe(WEEK, event, location, upc, time);
    }

    private void observe(int week, int event, int location, String upc, long time) {
        // The state is a shared instance, so every field the insert reads is set on each call and
        // nothing carries over from the previous observation.
        ShelfSyncState state = ShelfSyncState.getInstance();
        state.week = week;
        state.employeeId = EMPLOYEE;
        state.storeNumber = STORE;
        // Callers pass a different time for each observation, so no two rows share a timestamp.
        state.timestamp = time;
        state.entryType = "S";
        state.standard = event;
        state.locationCode = location;
        state.upc = upc;
        state.facings = 2;
        TaskManager.getInstance().insertObservation(app, state);
    }

    /** The locations tab, once the report has loaded (the report loads off the UI thread). */
    private static ListAdapter locations(IRIReportsActivity activity) {
        ExpandableListView events = activity.findViewById(R.id.reportsExpListView);
        // Polls for at most 3000 rounds of 20 ms until the event list has its adapter, which marks
        // the end of the background load; only then is the locations tab opened.
        for (int i = 0; i < 3000 && events.getExpandableListAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        activity.findViewById(R.id.locationsTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) activity.findViewById(R.id.reportsListView)).getAdapter();
    }

    @Test
    public void locationsShowTheirEventAndUpcCounts() {
        // Location 10 gets events 1 and 2 with three UPCs in all, and location 20 gets event 3
        // with one UPC; hence rows of two events with " 3" and one event with " 1".
        observe(1, 10, "012345678905", 1000L);
        observe(1, 10, "012345678912", 2000L);
        observe(2, 10, "036000291452", 3000L);
        observe(3, 20, "012345678905", 4000L);

        IRIReportsActivity activity = Robolectric.buildActivity(IRIReportsActivity.class, intent(IRIReportsActivity.class)).setup().get();

        ListAdapter rows = locations(activity);
        assertEquals(2, rows.getCount());
        ReportRow first = (ReportRow) rows.getItem(0);
        // The subtitle is the label string followed directly by the event count, and the count
        // text carries a leading space.
        assertEquals(app.getString(R.string.evts_location_colon_text) + 2, first.subtitle);
        assertEquals(" 3", first.count);
        ReportRow second = (ReportRow) rows.getItem(1);
        assertEquals(app.getString(R.string.evts_location_colon_text) + 1, second.subtitle);
        assertEquals(" 1", second.count);
    }

    /**
     * The quality check compares each location's UPCs and displays with the two weeks before and
     * lists those that differ by more than a fifth, after their total.
     */
    @Test
    public void qualityCheckListsTheLocationsThatChangedByMoreThanAFifth() {
        long time = 1000L;
        // Covers three weeks, WEEK-2 to WEEK, and increments time on every insert so each row gets
        // its own timestamp.
        for (int week = WEEK - 2; week <= WEEK; week++) {
            for (int i = 0; i < 5; i++) {
                // Location 10 has the same five UPCs in event 1 every week, so it does not change
                // and is not listed.
                observe(week, 1, 10, "01234567890" + i, time++);
                // location 20 had five UPCs in each earlier week and has one now
                if (week < WEEK || i == 0) {
                    // Location 20 drops from five UPCs to one, a change of four fifths, well past
                    // the one-fifth threshold, so it is the location listed.
                    observe(week, 2, 20, "03600029145" + i, time++);
                }
            }
        }
        IRIQualityCheckActivity activity = Robolectric.buildActivity(IRIQualityCheckActivity.class,
                intent(IRIQualityCheckActivity.class)).setup().get();
        ExpandableListView list = activity.findViewById(R.id.qualitychecklist);
        // Polls for at most 3000 rounds of 20 ms until the quality check list has its adapter.
        for (int i = 0; i < 3000 && list.getExpandableListAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }

        ExpandableListAdapter exceptions = list.getExpandableListAdapter();
        // The first group is the total and the second holds the listed rows.
        assertEquals(2, exceptions.getGroupCount());
        ReportSection total = (ReportSection) exceptions.getGroup(0);
        // The total's first row has 1 on top, location 20's single UPC this week, and its second
        // row has 5, the count it had in each earlier week.
        assertEquals(1, total.getRows().get(0).top);
        assertEquals(5, total.getRows().get(1).top);
        // unique UPCs of the listed locations only
        assertEquals(1, total.getRows().get(0).bottom);
        assertEquals(20, ((ReportSection) exceptions.getGroup(1)).getRowCount());
    }

    private Intent intent(Class<?> screen) {
        // Builds the extras that both the report screen and the quality check read to select this
        // task, store, week and employee.
        Intent intent = new Intent(app, screen);
        intent.putExtra("TaskNumber", TASK);
        intent.putExtra("TaskName", "Displays");
        intent.putExtra("TaskType", "DISPLAY");
        intent.putExtra("StoreNumber", STORE);
        intent.putExtra("WeekNumber", WEEK);
        intent.putExtra("EmployeeID", EMPLOYEE);
        return intent;
    }
}

/*
 * Checks the counts on the shelf report screen. Six records are saved through
 * TaskManager.saveRecord: five at the numbered aisle position from atSection, then one after the
 * location type is switched to Store Wall. The report's task count covers all locations, while its
 * location count follows the location type chosen in the spinner. The spinner is changed with
 * setSelection, and the looper is drained before each read, so the labels show the recount.
 */
package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.activities.IRIShelfReportsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.CollectionRecord;
import app.task.ShelfLayoutState;
import app.task.TaskManager;

/**
 * The shelf report: the UPC counts of the task and of the chosen location type, as the report
 * screen shows them for what was collected.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfReportsFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(IRIApplication.permissions.toArray(new String[0]));
        ShelfTask.open(app);
    }

    private void collect(long upc) {
        CollectionRecord record = new CollectionRecord();
        record.upc = upc;
        record.timestamp = System.currentTimeMillis();
        TaskManager.getInstance().saveRecord(app, ShelfTask.info(), record);
    }

    private String text(IRIShelfReportsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countsUpcsOfTheTaskAndOfTheChosenLocationType() {
        ShelfTask.atSection(app, 11930);
        collect(12345678905L);
        collect(12345678912L);
        collect(0L);
        collect(2L);
        collect(12345678929L);
        // Changes the location type of every later save from 1000 (Numbered Aisle) to 3000 (Store
        // Wall).
        ShelfLayoutState.getInstance().setAnchorRow(3000);
        collect(12345678936L);

        IRIShelfReportsActivity activity = Robolectric
                .buildActivity(IRIShelfReportsActivity.class, ShelfTask.intent(app, IRIShelfReportsActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner locationType = activity.findViewById(R.id.shelf_report_root_spinner);

        // Position 0 is the first location type under Location in the variable order, Numbered
        // Aisle.
        locationType.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Numbered Aisle", locationType.getSelectedItem());
        // Empty spaces (UPC 0) and non-UPC items (2) are not counted.
        assertEquals("4", text(activity, R.id.collectedUpcInShelfTaskCount));
        // Three of the four counted UPCs were saved before the switch to Store Wall.
        assertEquals("3", text(activity, R.id.collectedUpcInLocationCount));

        locationType.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The task count does not depend on the location type chosen.
        assertEquals("4", text(activity, R.id.collectedUpcInShelfTaskCount));
        // Only 12345678936 was saved after the switch to 3000.
        assertEquals("1", text(activity, R.id.collectedUpcInLocationCount));
    }
}

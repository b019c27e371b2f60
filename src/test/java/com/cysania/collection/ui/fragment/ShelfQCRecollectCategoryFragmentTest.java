/*
 * Checks the QC recollect screen for the task's one category. UPCs are saved through
 * TaskManager.saveRecord at the position atSection leaves, and the quality-check data is then
 * loaded. The screen, opened with the category id, should list only those saved UPCs that belong
 * to the category's store movement, in movement order. collect() stamps each record with the
 * current time before saving, and loadQualityCheck runs after all saves, as the landing screen
 * would run it.
 */
package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.activities.IRIShelfQCRecollectCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.task.CollectionRecord;
import app.task.TaskManager;
import app.task.TimesheetRecord;

/**
 * Recollecting a shelf category that failed its quality check: the screen lists the category's
 * UPCs collected at the chosen location, so the collector can find and recollect them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfQCRecollectCategoryFragmentTest {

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

    @Test
    public void recollectListsTheCategoryUpcsCollectedInTheAisle() {
        ShelfTask.atSection(app, 11930);
        collect(ShelfTask.MOVEMENT[0]);
        // A UPC outside MOVEMENT: it is collected but belongs to no category, so it must not be
        // listed.
        collect(99999999993L);
        collect(ShelfTask.MOVEMENT[2]);
        ShelfTask.loadQualityCheck(app);

        Intent intent = ShelfTask.intent(app, IRIShelfQCRecollectCategoryActivity.class);
        // The screen reads the category to recollect from this extra.
        intent.putExtra("Category Id", ShelfTask.CATEGORY);
        IRIShelfQCRecollectCategoryActivity activity = Robolectric
                .buildActivity(IRIShelfQCRecollectCategoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        ListView upcs = activity.findViewById(R.id.recollectCatLV);
        ListAdapter adapter = upcs.getAdapter();
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each list item is a TimesheetRecord whose note carries the UPC as text.
            listed.add(((TimesheetRecord) adapter.getItem(i)).getNote());
        }
        // Only MOVEMENT[0] and MOVEMENT[2] appear; 99999999993 is left out even though it was
        // saved at the same location.
        assertEquals(Arrays.asList(String.valueOf(ShelfTask.MOVEMENT[0]), String.valueOf(ShelfTask.MOVEMENT[2])), listed);
    }
}

/*
 * Checks the QC review screen for the task's one category. Exactly one of the three movement UPCs
 * is collected before loadQualityCheck builds the category data, and the screen is then opened
 * with the category id. The test checks the full list and the not-collected summary line. It then
 * toggles the show-all button twice, and the list switches between all movement UPCs and only the
 * uncollected ones.
 */
package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.activities.IRIShelfQCReviewCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.CollectionRecord;
import app.task.TaskManager;

/**
 * Quality check of a shelf category: the store's movement UPCs of the category against what was
 * collected on the shelves.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfQCReviewCategoryFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(IRIApplication.permissions.toArray(new String[0]));
        ShelfTask.open(app);
    }

    @Test
    public void reviewListsTheCategoryAndItsUpcsNotCollected() {
        ShelfTask.atSection(app, 11930);
        CollectionRecord record = new CollectionRecord();
        // Only MOVEMENT[1] is collected, which leaves MOVEMENT[0] and MOVEMENT[2] uncollected.
        record.upc = ShelfTask.MOVEMENT[1];
        record.timestamp = System.currentTimeMillis();
        TaskManager.getInstance().saveRecord(app, ShelfTask.info(), record);
        ShelfTask.loadQualityCheck(app);

        Intent intent = ShelfTask.intent(app, IRIShelfQCReviewCategoryActivity.class);
        intent.putExtra("Category Id", ShelfTask.CATEGORY);
        IRIShelfQCReviewCategoryActivity activity = Robolectric
                .buildActivity(IRIShelfQCReviewCategoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView upcs = activity.findViewById(R.id.reviewCatLV);
        // By default all three movement UPCs of the category are listed, whether or not they were
        // collected.
        assertEquals(3, upcs.getAdapter().getCount());
        TextView notCollected = activity.findViewById(R.id.upcNotCollectedTextView);
        // Two of three are not collected. The 33% matches the one collected UPC out of three, with
        // 1/3 truncated to a whole percent.
        assertEquals(app.getString(R.string.upc_not_collected) + " 2 " + app.getString(R.string.out_of) + " 3 (33%)",
                notCollected.getText().toString());

        // The first press narrows the list to the two UPCs not collected.
        activity.findViewById(R.id.reviewShowallButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, upcs.getAdapter().getCount());

        // A second press restores the full list of three, so the button toggles between the two
        // views.
        activity.findViewById(R.id.reviewShowallButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, upcs.getAdapter().getCount());
    }
}

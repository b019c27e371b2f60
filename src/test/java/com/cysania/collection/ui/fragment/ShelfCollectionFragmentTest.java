package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * UPC collection on a shelf: what the collector enters on the collection screen is saved at the
 * current aisle, side, section and shelf and listed there.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfCollectionFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(IRIApplication.permissions.toArray(new String[0]));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ShelfTask.open(app);
    }

    private IRIShelfCollectionActivity start() {
        IRIShelfCollectionActivity activity = Robolectric
                .buildActivity(IRIShelfCollectionActivity.class, ShelfTask.intent(app, IRIShelfCollectionActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void enter(IRIShelfCollectionActivity activity, String upc) {
        EditText entry = activity.findViewById(R.id.upcmanualEditText);
        entry.setText(upc);
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int saved(long upc) {
        return ShelfTask.count("SELECT COUNT(*) FROM IC00" + ShelfTask.TASK + " WHERE UPC_NUMBER = ? AND AISLETYPE = 1000"
                + " AND AISLE = 3 AND SIDE = 6100 AND SECTION = 1 AND SHELF = 1", String.valueOf(upc));
    }

    @Test
    public void enteredUpcIsSavedAtTheShelfAndListed() {
        ShelfTask.atSection(app, 11930);
        IRIShelfCollectionActivity activity = start();

        enter(activity, "012345678905");

        assertEquals(1, saved(12345678905L));
        ListView upcs = activity.findViewById(R.id.upclistview);
        assertEquals(1, upcs.getAdapter().getCount());
    }
}

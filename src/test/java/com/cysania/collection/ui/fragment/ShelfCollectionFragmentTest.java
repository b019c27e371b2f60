/*
 * Drives the shelf collection screen under Robolectric against a freshly opened shelf task and
 * checks where each entry lands, both by direct SQL on the task's IC00 collection table and by the
 * on-screen UPC list. Each test first places the collector at numbered aisle 3, front side,
 * section 1 through ShelfTask.atSection, then starts the activity with start() and keys codes with
 * enter(). Both helpers drain the main looper so that the save and the list refresh have run
 * before anything is asserted. setUp runs ShelfTask.open before any activity starts, because it
 * rebuilds the databases and signs the collector in.
 */
package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
        // Grants every permission the application lists, so the activity's runtime permission
        // checks do not stop it during setup.
        shadowOf(app).grantPermissions(IRIApplication.permissions.toArray(new String[0]));
        // Rebuilds the task and collection databases and resets the shared layout state, so no
        // rows or shelf position carry over from another test.
        ShelfTask.open(app);
    }

    private IRIShelfCollectionActivity start() {
        IRIShelfCollectionActivity activity = Robolectric
                .buildActivity(IRIShelfCollectionActivity.class, ShelfTask.intent(app, IRIShelfCollectionActivity.class))
                .setup().get();
        // Runs work queued on the main looper during creation before the test touches any view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void enter(IRIShelfCollectionActivity activity, String upc) {
        EditText entry = activity.findViewById(R.id.upcmanualEditText);
        entry.setText(upc);
        // The entry is submitted through the editor action, the same path the keyboard's Done key
        // takes.
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int saved(long upc) {
        // Shelf 1 is the shelf that atSection leaves the screen on.
        return saved(upc, 1);
    }

    private static int saved(long upc, int shelf) {
        // Filters on the position atSection sets: aisle type 1000 (Numbered Aisle), aisle 3, side
        // 6100 (Front), section 1. The UPC column holds a number, so the keyed 012345678905 is
        // counted as 12345678905.
        return ShelfTask.count("SELECT COUNT(*) FROM IC00" + ShelfTask.TASK + " WHERE UPC_NUMBER = ? AND AISLETYPE = 1000"
                + " AND AISLE = 3 AND SIDE = 6100 AND SECTION = 1 AND SHELF = ?", String.valueOf(upc), String.valueOf(shelf));
    }

    @Test
    public void enteredUpcIsSavedAtTheShelfAndListed() {
        ShelfTask.atSection(app, 11930);
        IRIShelfCollectionActivity activity = start();

        enter(activity, "012345678905");

        assertEquals(1, saved(12345678905L));
        ListView upcs = activity.findViewById(R.id.upclistview);
        // One row saved and one item listed shows that the save and the list agree.
        assertEquals(1, upcs.getAdapter().getCount());
    }

    /** A keyed code of 20 digits is too long to save as a UPC number, so it is not listed either. */
    @Test
    public void upcThatCannotBeSavedIsNotListed() {
        ShelfTask.atSection(app, 11930);
        IRIShelfCollectionActivity activity = start();

        // 12345678901234567890 is above Long.MAX_VALUE (9223372036854775807), which is why a code
        // of this length is used.
        enter(activity, "12345678901234567890");

        ListView upcs = activity.findViewById(R.id.upclistview);
        assertEquals(0, upcs.getAdapter().getCount());
    }

    /** The shelf's UPC limits (variable 30100: soft 2, hard 3). */
    @Test
    public void upcsPastTheSoftLimitNeedConfirmationAndPastTheHardLimitAreRefused() {
        ShelfTask.atSection(app, 11930);
        IRIShelfCollectionActivity activity = start();
        // Two UPCs stay within the soft limit of 2, so no dialog is shown yet.
        enter(activity, "012345678905");
        enter(activity, "012345678912");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The third UPC passes the soft limit: a dialog asks for confirmation, and nothing is
        // saved until it is answered.
        enter(activity, "012345678929");
        AlertDialog softCheck = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(softCheck);
        assertEquals(0, saved(12345678929L));
        // Confirming through the positive button is what writes the third UPC.
        softCheck.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, saved(12345678929L));

        // Clearing the recorded dialog makes the next assertNotNull see a new dialog rather than
        // the soft-check one.
        ShadowAlertDialog.reset();
        // A fourth UPC would pass the hard limit of 3: a dialog appears, nothing is saved, and the
        // list keeps its three items.
        enter(activity, "012345678936");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, saved(12345678936L));
        ListView upcs = activity.findViewById(R.id.upclistview);
        assertEquals(3, upcs.getAdapter().getCount());
    }

    /**
     * In a Non-Detail section (11960) each entry fills its own shelf: after an entry the screen moves
     * on to a new, empty shelf, and the next entry is saved there.
     */
    @Test
    public void nonDetailSectionPutsEachEntryOnItsOwnShelf() {
        ShelfTask.atSection(app, 11960);
        IRIShelfCollectionActivity activity = start();
        enter(activity, "012345678905");
        enter(activity, "012345678912");

        // The first entry stays on shelf 1, and the second lands on shelf 2 rather than joining
        // it.
        assertEquals(1, saved(12345678905L, 1));
        assertEquals(0, saved(12345678912L, 1));
        assertEquals(1, saved(12345678912L, 2));
        ListView upcs = activity.findViewById(R.id.upclistview);
        // After the second entry the screen has already moved on to shelf 3, which holds nothing
        // yet.
        assertEquals(0, upcs.getAdapter().getCount());
        Spinner shelves = activity.findViewById(R.id.number_spinner);
        // Three shelves are offered and the new, third shelf is selected.
        assertEquals(3, shelves.getCount());
        assertEquals(3, shelves.getSelectedItem());
    }

    @Test
    public void emptyUnitIsSavedAsAPlaceholder() {
        ShelfTask.atSection(app, 11930);
        IRIShelfCollectionActivity activity = start();

        activity.findViewById(R.id.emptyunitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The empty unit is stored as UPC 0 at the current shelf and still takes a place in the
        // list.
        assertEquals(1, saved(0L));
        ListView upcs = activity.findViewById(R.id.upclistview);
        assertEquals(1, upcs.getAdapter().getCount());
    }
}

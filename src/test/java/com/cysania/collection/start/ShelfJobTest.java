package com.cysania.collection.start;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shelf collection, from the launcher, on the sync server stand-in's data (stubs/server/data). */
@RunWith(NewInstallRunner.class)
public class ShelfJobTest {

    private final AppHost host = new AppHost();

    @org.junit.Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        org.robolectric.shadows.ShadowBuild.setModel("CT50");
    }

    @org.junit.After
    public void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Picks the item from the drop-down list of the spinner with the given id. */
    private void pick(int spinnerId, String item) {
        Spinner spinner = host.top().findViewById(spinnerId);
        assertTrue(spinnerId + " " + host.texts(), spinner != null && spinner.isShown());
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                System.out.println("-- picked " + item);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in " + spinnerId + ": " + host.texts());
    }

    /** Taps the keys of the shown keypad popup (CalculatorPopup), one label after another. */
    private void keys(String... labels) {
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow();
        assertTrue(host.texts(), popup != null && popup.isShowing());
        android.widget.GridView grid = popup.getContentView().findViewById(com.cysania.collection.R.id.calculatorGrid);
        for (String label : labels) {
            int found = -1;
            for (int i = 0; i < grid.getAdapter().getCount() && found < 0; i++) {
                android.view.View key = grid.getAdapter().getView(i, null, grid);
                android.widget.TextView text = key.findViewById(com.cysania.collection.R.id.calculatorTextView);
                if (text != null && label.contentEquals(text.getText())) {
                    found = i;
                }
            }
            assertTrue("no key " + label, found >= 0);
            grid.performItemClick(null, found, grid.getAdapter().getItemId(found));
            System.out.println("-- keyed " + label);
        }
        host.settle();
    }

    private static void state(String at) {
        app.task.ShelfLayoutState s = app.task.ShelfLayoutState.getInstance();
        System.out.println("STATE " + at + " type=" + s.getAnchorRow() + " aisle=" + s.getAnchorColumn() + " side=" + s.getPaddingRight()
                + " section=" + s.getPaddingTop() + " sectionType=" + s.getMarginTop() + " shelf=" + s.getBackgroundIndex() + " shelfType=" + s.getShadowIndex());
    }

    @Test
    public void shelfTaskIsCollectedCheckedAndReported() {
        host.verbose = true;
        host.signIn();
        try { java.lang.reflect.Field f = app.task.ShelfLayoutState.class.getDeclaredField("instance"); f.setAccessible(true);
            f.set(null, new app.task.ShelfLayoutState() { @Override public void resetSpacing() { new Throwable("RESETSPACING").printStackTrace(System.out); super.resetSpacing(); }
                @Override public void reset() { new Throwable("RESETALL").printStackTrace(System.out); super.reset(); } });
        } catch (Exception e) { throw new RuntimeException(e); }
        host.click("Expand all");
        host.click("SHELF(8101)");
        host.click("Done");
        host.click("Yes");
        host.clickId(99999);
        keys("3", "Done");
        host.click("OK");
        state("location");
        pick(11900, "Detail Section");
        state("picked");
        host.click("OK");
        state("section");
        keys("1", "Done");
        state("shelf keyed");
        host.click("OK");
        state("shelf");
        app.camera.BarcodeHelper.getReader(host.top()).trigger("012345678905");
        host.settle();
        System.out.println("TEXTS1 " + host.texts());
        app.camera.BarcodeHelper.getReader(host.top()).trigger("012345678912");
        host.settle();
        System.out.println("TEXTS " + host.texts());
        host.clickId(com.cysania.collection.R.id.actionBarSettingsImageView);
        host.click("Shelf reports");
        System.out.println("TEXTS REPORTS " + host.texts());
        host.back();
        host.click("Yes");
        System.out.println("TEXTS QC " + host.texts());
        host.click("Cereal");
        System.out.println("TEXTS REVIEW " + host.texts());
        host.click("Provide reason");
        host.click("Item out of stock");
        System.out.println("TEXTS REASON " + host.texts());
        host.back();
        System.out.println("TEXTS QC2 " + host.texts());
        host.click("Sign off");
        host.click("Yes");
        host.settle();
        System.out.println("TEXTS SIGNOFF " + host.texts());
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + host.texts(), false);
    }
}

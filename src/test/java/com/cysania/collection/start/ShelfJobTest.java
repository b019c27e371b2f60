package com.cysania.collection.start;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shelf collection, from the launcher, on the sync server stand-in's data (stubs/server/data). */
@RunWith(NewInstallRunner.class)
public class ShelfJobTest {

    private final AppHost host = new AppHost();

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

    @Test
    public void shelfTaskIsCollectedCheckedAndReported() {
        host.verbose = true;
        host.signIn();
        host.click("Expand all");
        host.click("SHELF(8101)");
        host.click("Done");
        host.click("Yes");
        pick(200, "Numbered Aisle");
        System.out.println("TEXTS " + host.texts());
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + host.texts(), false);
    }
}

package com.cysania.collection.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysania.collection.R;
import com.cysania.collection.ui.activities.IRIDisplayCollectionActivity;
import com.cysania.collection.ui.activities.IRIDisplayLocationSelectionActivity;
import com.cysania.collection.ui.activities.IRIEditReportActivity;
import com.cysania.collection.ui.activities.IRIMissingVendorActivity;
import com.cysania.collection.ui.activities.IRIQualityCheckActivity;
import com.cysania.collection.ui.activities.IRIReportsActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;

import app.camera.BarcodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBuild;

/**
 * The display collection as a collector runs it from the launcher, on the sync server stand-in's
 * data (stubs/server/data): the week's display task, its location, UPCs read by the device's
 * built-in scanner, a report edit, the quality check, the missing vendors and the sign-off.
 */
@RunWith(NewInstallRunner.class)
public class DisplayJobTest {

    private final AppHost host = new AppHost();

    private void scan(String upc) {
        BarcodeHelper.getReader(host.top()).trigger(upc);
        host.settle();
    }

    private void menu(String item) {
        host.clickId(R.id.actionBarSettingsImageView);
        host.click(item);
    }

    @Test
    public void aDisplayIsCollectedReportedEditedCheckedAndSignedOff() {
        // a CT50: the app takes its built-in scanner at the first start
        ShadowBuild.setModel("CT50");
        host.signIn();
        host.click("Expand all");
        host.click("DISPLAY(8000)");
        host.click("Done");
        host.click("Yes");
        assertTrue(host.texts(), host.top() instanceof IRIDisplayLocationSelectionActivity);
        host.click("Endcap");
        assertTrue(host.texts(), host.top() instanceof IRIDisplayCollectionActivity);

        // a UPC whose outlet attribute asks for its void count, then one saved as read
        scan("012345678905");
        host.click("1");
        host.click("Done");
        scan("012345600012");
        assertTrue(host.texts(), host.texts().contains("Count: 2 | Last UPC: 012345600012 | Lemon Soda 12oz"));

        menu("Reports");
        assertTrue(host.texts(), host.top() instanceof IRIReportsActivity && host.texts().contains("Endcap | 2"));
        host.click("Endcap");
        host.clickId(R.id.editUpcImageView);
        assertTrue(host.texts(), host.top() instanceof IRIEditReportActivity && host.texts().contains("Cola 12oz | Void | 1"));
        host.click("1");
        host.click("Del");
        host.click("2");
        host.click("Done");
        host.click("Save");
        host.click("Yes");
        host.click("Endcap");
        assertTrue(host.texts(), host.texts().contains("Cola 12oz | Inventory: | NA | Void, | 2"));
        host.back();

        menu("Quality check");
        assertTrue(host.texts(), host.top() instanceof IRIQualityCheckActivity
                && host.texts().contains("Endcap | Current | Week 1 | Week 2 | UPCs | 2 | 0 | 0 | Display | 1 | 0 | 0 | Unique UPCs | 2"));
        host.click("Store is resetting its displays");
        // the vendors of the causal list with no UPC collected
        assertTrue(host.texts(), host.top() instanceof IRIMissingVendorActivity && host.texts().contains("Crunch Foods"));
        assertFalse(host.texts(), host.texts().contains("Fizz Beverages"));
        host.click("Complete");
        host.click("Yes");
        assertTrue(host.texts(), host.top() instanceof IRITimesheetActivity);
    }
}

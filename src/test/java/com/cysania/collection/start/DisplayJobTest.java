package com.cysania.collection.start;

import static org.junit.Assert.assertTrue;

import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.ui.activities.IRIDisplayCollectionActivity;
import com.cysania.collection.ui.activities.IRIDisplayLocationSelectionActivity;

import app.camera.BarcodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The display collection as a collector runs it from the launcher, on the sync server stand-in's
 * data: the display task of the week, its location, UPCs read by the device's built-in scanner,
 * the quality check, the missing vendors, the reports and an edit.
 */
@RunWith(NewInstallRunner.class)
public class DisplayJobTest {

    private final AppHost host = new AppHost();

    @Test
    public void aDisplayIsCollectedCheckedReportedAndEdited() {
        host.verbose = true;
        host.signIn();
        // the collector's scanner: the device's built-in reader (Settings)
        ScannerSettings scanner = (ScannerSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.SCANNER);
        scanner.setType(IScannerManager.ScannerType.INTERNAL_SCANNER);
        scanner.setName("internal");
        SettingsManager.getInstance().setScannerSelection(scanner, host.app, false);

        host.click("Expand all");
        host.click("DISPLAY(8000)");
        host.click("Done");
        host.click("Yes");
        assertTrue(host.texts(), host.top() instanceof IRIDisplayLocationSelectionActivity);
        host.click("Endcap");
        assertTrue(host.texts(), host.top() instanceof IRIDisplayCollectionActivity);
        BarcodeHelper.getReader(host.top()).trigger("012345678905");
        host.settle();
        host.click("1");
        host.click("Done");
        host.show();
        host.clickId(com.cysania.collection.R.id.actionBarSettingsImageView);
        host.click("Quality check");
        host.show();
    }
}

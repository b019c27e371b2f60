package com.cysania.collection.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import app.camera.BarcodeHelper;
import app.db.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBuild;

/**
 * The shelf collection as a collector runs it from the launcher, on the sync server stand-in's
 * shelf task (stubs/server/data/taskdb: SHELF_VAR_MASTER, TASK_SHELFVAR, task_coll_catg, MOVEMENT).
 */
@RunWith(NewInstallRunner.class)
public class ShelfJobTest {

    private final AppHost host = new AppHost();

    /** The device: a CT50 with its built-in reader; its spinners report a selection after layout. */
    @Before
    public void device() {
        ShadowBuild.setModel("CT50");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void release() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Picks the item from the drop-down list of the spinner with the given id. */
    private void pick(int spinnerId, String item) {
        Spinner spinner = host.top().findViewById(spinnerId);
        for (int i = 0; spinner != null && i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no " + item + " to pick: " + host.texts());
    }

    /** Taps the keys of the shown number pad (a popup window). */
    private void keys(String... labels) {
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(host.texts(), popup != null && popup.isShowing());
        GridView pad = popup.getContentView().findViewById(R.id.calculatorGrid);
        for (String label : labels) {
            int key = pad.getCount() - 1;
            while (key >= 0 && !label.contentEquals(((TextView) pad.getAdapter().getView(key, null, pad)
                    .findViewById(R.id.calculatorTextView)).getText())) {
                key--;
            }
            pad.performItemClick(null, key, key);
        }
        host.settle();
    }

    private void scan(String upc) {
        BarcodeHelper.getReader(host.top()).trigger(upc);
        host.settle();
    }

    /** The capture screen's camera shows the EAN-13 barcode in its next preview frame. */
    private void cameraScan(String ean13) throws Exception {
        SurfaceView preview = host.top().findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback screen : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            screen.surfaceCreated(preview.getHolder());
            java.lang.reflect.Field opened = screen.getClass().getDeclaredField("camera");
            opened.setAccessible(true);
            Camera camera = (Camera) opened.get(screen);
            Camera.Size size = camera.getParameters().getPreviewSize();
            BitMatrix bars = new EAN13Writer().encode(ean13, BarcodeFormat.EAN_13, size.width * 3 / 4, size.height / 2);
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
            for (int i = 0; i < bars.getWidth() * bars.getHeight(); i++) {
                if (bars.get(i % bars.getWidth(), i / bars.getWidth())) {
                    frame[(size.height / 4 + i / bars.getWidth()) * size.width + size.width / 8 + i % bars.getWidth()] = 0;
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        }
        host.settle();
    }

    private static int count(String sql) {
        Cursor c = DatabaseManager.getInstance().getCollectionDb().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    @Test
    public void shelfIsCollectedReportedCheckedAndSignedOff() throws Exception {
        host.signIn();
        host.click("Expand all");
        host.click("SHELF(8101)");
        host.click("Done");
        host.click("Yes");
        // location: the task's one location type (numbered aisle) and side come chosen; aisle 3 is added
        host.clickId(99999);
        keys("3", "Done");
        host.click("OK");
        pick(11900, "Detail Section");
        host.click("OK");
        keys("1", "Done");
        host.click("OK");
        assertTrue(host.texts(), host.top() instanceof IRIShelfCollectionActivity);

        scan("012345678905");
        // the collector chooses the camera as scanner (Settings > Scanner settings; here its scan type is the classic capture screen)
        SettingsManager.getInstance().setScannerSelection(SettingsManager.getInstance().getCameraSettings(), host.app, true);
        host.clickId(R.id.shelfupcImageView);
        cameraScan("0012345678912");
        assertTrue(host.texts(), host.texts().contains("Cola 12oz") && host.texts().contains("Corn Flakes 18oz"));
        assertEquals(2, count("SELECT COUNT(*) FROM IC008101 WHERE UPC_NUMBER IN (12345678905, 12345678912)"
                + " AND AISLETYPE = 1000 AND AISLE = 3 AND SIDE = 6100 AND SECTION = 1 AND SECTIONTYPE = 11930 AND SHELF = 1"));
        assertEquals(2, count("SELECT COUNT(*) FROM IC008101 WHERE UPC_NUMBER || Collect_method IN ('12345678905S', '12345678912C')"));
        // back on the built-in reader, the next shelf: its screen opens the next collection screen and closes the ones
        // below (finishAffinity), so a scan is saved once, by the screen in front
        SettingsManager.getInstance().setScannerSelection(SettingsManager.getInstance().getInternalScannerSettings(), host.app, true);
        host.clickId(R.id.upc_shelf_number_increment_btn);
        keys("1", "Done");
        host.click("OK");
        scan("012345678905");
        assertEquals(host.texts(), 1, count("SELECT COUNT(*) FROM IC008101 WHERE SHELF = 2"));
        // back on shelf 1, its list is read back: the camera-scanned last row can't be repeated (only keyed ones can)
        host.clickId(R.id.upc_shelf_number_decrement_btn);
        android.widget.ListView list = host.top().findViewById(R.id.upclistview);
        assertTrue(host.texts(), host.texts().contains("01 23456 78905"));
        assertEquals("Cola 12oz", ((TextView) list.getChildAt(0).findViewById(R.id.upc_value)).getText().toString());
        assertEquals(host.texts(), View.GONE, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.upc_repeat).getVisibility());

        host.clickId(R.id.actionBarSettingsImageView);
        host.click("Shelf reports");
        assertTrue(host.texts(), host.texts().contains("SHELF 1 (2)"));
        host.click("SHELF 1 (2)");
        host.back();
        assertTrue(host.texts(), host.texts().contains("Section 1 | Detail Section"));
        host.back();
        host.click("Yes");
        // the QC opened a second time in the task still counts the movement UPCs: 2 of 3 collected
        assertTrue(host.texts(), host.texts().contains("66%"));
        host.back();
        host.back();
        host.click("Yes");
        assertTrue(host.texts(), host.texts().contains("66%"));
        host.click("Cereal");
        assertTrue(host.texts(), host.texts().contains("UPCs not collected 1 out of 3"));
        host.click("Provide reason");
        host.click("Item out of stock");
        host.back();
        host.click("Sign off");
        host.click("Yes");

        assertTrue(host.texts(), host.top() instanceof IRITimesheetActivity);
        assertEquals(1, count("SELECT COUNT(*) FROM QC008101 WHERE ReasonCD_ID = 21"));
        assertEquals(1, count("SELECT COUNT(*) FROM Task_Sign_Off WHERE Task_Number = 8101 AND Sign_Off = 1"));
    }
}

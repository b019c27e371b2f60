package com.cysania.collection.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.db.DatabaseManager;

import com.cysania.collection.R;
import com.cysania.collection.ui.activities.IRICustomMainActivity;
import com.cysania.collection.ui.activities.IRICustomQCReviewCategoryActivity;
import com.cysania.collection.ui.activities.IRICustomQualityCheckActivity;
import com.cysania.collection.ui.activities.IRINewItemFilterActivity;
import com.cysania.collection.ui.activities.IRINewItemPurchaseActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The custom task and the new item task as a collector runs them from the landing, on the sync
 * server stand-in's data (stubs/server/data: taskdb/custom_*.csv, taskzip/item_send_*.csv).
 */
@RunWith(NewInstallRunner.class)
public class CustomAndNewItemJobTest {

    private final AppHost host = new AppHost();

    /** From the landing, through the task's help, into the task. */
    private void start(String task) {
        host.signIn();
        host.click("Expand all");
        host.click(task);
        host.click("Done");
        host.click("Yes");
    }

    /** Types the answer into the question's entry and confirms it with the keyboard's Done key. */
    private void answer(String tag, String text) {
        host.waitFor(() -> host.top().getWindow().getDecorView().findViewWithTag(tag) != null, 60_000);
        EditText entry = host.top().getWindow().getDecorView().findViewWithTag(tag);
        entry.setText(text);
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
    }

    /** Types the UPC found on the shelf into the UPC screen and confirms it. */
    private void enterUpc(String upc) {
        host.type(R.id.manualUpc, upc);
        ((EditText) host.top().findViewById(R.id.manualUpc)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
    }

    private static String rows(String sql) {
        Cursor c = DatabaseManager.getInstance().getCollectionDb().rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i == 0 ? "" : ",").append(c.getString(i));
            }
            out.append(';');
        }
        c.close();
        return out.toString();
    }

    @Test
    public void customTaskGroupRepeatGroupLoopAndQualityCheck() {
        start("CUSTOM(8201)");
        assertTrue(host.texts(), host.top() instanceof IRICustomMainActivity);
        // question 1 offers two groups: Shelf (answered once) and Products (a repeat group)
        host.click("* Shelf (0)");
        answer("ANSWERPREFIX_0_1", "Acme");
        answer("ANSWERPREFIX_1_1", "12");
        host.clickId(R.id.btndone);
        host.click("* Products (0)");
        answer("ANSWERPREFIX_101_0_1", "Chips");
        answer("ANSWERPREFIX_101_1_1", "3");
        answer("ANSWERPREFIX_101_2_1", "012345678905");
        host.clickId(R.id.btndone);
        assertTrue(host.texts(), host.texts().contains("* Shelf (1) | * Products (1)"));
        // on to questions 7 and 8, a loop
        host.top().getWindow().getDecorView().findViewWithTag("NEXTPREFIX_0").performClick();
        host.settle();
        answer("ANSWERPREFIX_101_0_1", "4");
        answer("ANSWERPREFIX_101_1_1", "ok");
        host.clickId(R.id.btndone);
        assertTrue(host.texts(), host.texts().contains("Main | Loop | 1 records collected"));
        // one record each: the group's, the repeat group's and the loop's
        assertEquals("5,Acme,12,null,null,null,null,null;6,null,null,Chips,3,12345678905,null,null;null,null,null,null,null,null,4,ok;",
                rows("SELECT GRP_SECTION, Q2_BRAND, Q3_FACINGS, Q4_PRODUCT, Q5_COUNT, UPC_number, Q7_PRICE, Q8_NOTE FROM IC008201 ORDER BY rowid"));
        // the last question offers the quality check: the UPC's category, one of its two items collected;
        // signing off leads to the time sheet
        host.click("Yes");
        assertTrue(host.texts(), host.top() instanceof IRICustomQualityCheckActivity);
        host.click("Show all");
        host.click("Soft drinks");
        assertTrue(host.texts(), host.top() instanceof IRICustomQCReviewCategoryActivity
                && host.texts().contains("UPCs not collected 1 out of 2 (50%) | 12345678905  Cola 12oz"));
        host.back();
        host.click("Sign off");
        host.click("Yes");
        assertEquals("8201,1;", rows("SELECT Task_Number, Sign_Off FROM Task_Sign_Off"));
        assertTrue(host.texts(), host.top() instanceof IRITimesheetActivity);
    }

    @Test
    public void newItemsBoughtAndPhotographedThenFiltered() throws Exception {
        start("NEWITEM(8301)");
        assertTrue(host.texts(), host.texts().contains("Snacks | Total: 2 | Remaining: 2"));
        host.click("Snacks");
        // an item to buy: its UPC checked, then the purchase's tracking number saved
        host.click("Crisps 100g");
        enterUpc("012345678905");
        assertTrue(host.texts(), host.top() instanceof IRINewItemPurchaseActivity && host.texts().contains("12 34567 8905 | Crisps 100g"));
        host.type(R.id.tracking_number, "TRK-42");
        host.clickId(R.id.actionBarSettingsImageView);
        // an item to photograph
        host.click("Pretzels 200g");
        enterUpc("012345678912");
        host.clickId(R.id.cameraCaptureButton);
        host.waitFor(() -> host.texts().contains("1 / 20"), 60_000);
        host.back();
        assertEquals("12345678905,777,TRK-42;", rows("SELECT upc_number, iri_upc_number, tracking_number FROM IC005228"));
        assertEquals("12345678912,778,2;", rows("SELECT upc_number, iri_upc_number, image_flag FROM IC005227"));
        assertEquals("12345678912,778;", rows("SELECT upc_number, iri_upc_number FROM new_item_images_log"));
        // the category list shows what is left to collect: nothing
        host.back();
        host.waitFor(() -> host.texts().contains("No results found"), 60_000);
        assertTrue(host.texts(), host.texts().contains("No results found"));
        // the filter: all items, collected or not
        host.clickId(R.id.actionBarRightButton);
        assertTrue(host.texts(), host.top() instanceof IRINewItemFilterActivity);
        host.click("All");
        host.clickId(R.id.actionBarSettingsImageView);
        host.waitFor(() -> host.texts().contains("Remaining: 0"), 60_000);
        assertTrue(host.texts(), host.texts().contains("2 of 2 categories complete | Snacks | Total: 2 | Remaining: 0"));
        // to the landing (the time sheet's sign-off question dismissed); its drawer's sync sends the photo
        host.back();
        host.back();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Sync");
        host.click("OK");
        host.waitFor(() -> rows("SELECT transmitted_Flag FROM new_item_images").equals("1;"), 60_000);
        String sent = java.util.Arrays.toString(new java.io.File(AppHost.uploads(), app.device.DeviceUtil.getDeviceId(host.app) + "/newitem").list());
        assertTrue(sent, sent.contains(".jpg"));
        // the purchase goes up with the collection data: its tracking number, then the store it is for
        java.io.File purchases = new java.io.File(AppHost.uploads(), app.device.DeviceUtil.getDeviceId(host.app) + "/IC005228.m001");
        String line = new String(java.nio.file.Files.readAllBytes(purchases.toPath()));
        assertTrue(line, line.contains(",TRK-42,4711,"));
    }
}

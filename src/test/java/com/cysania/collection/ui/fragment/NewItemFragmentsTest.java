/*
 * Tests the new item screens by driving each one as a collector would and following the intent it
 * starts into the next screen, which Robolectric builds from that same intent. setUp seeds the
 * task database with one item row, logs in, and empties the collection tables, so each test starts
 * from that single item. The UPC screen sends the item on to purchase or camera depending on the
 * row's image_flag, and the tests check what those screens write back. Work that runs off the UI
 * thread is waited for by idling the main looper in a bounded polling loop. Two further tests
 * check in isolation how a photo's orientation tag is applied and how a drag scrolls the gallery
 * strip.
 */
package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.ui.activities.IRINewItemCameraActivity;
import com.cysania.collection.ui.activities.IRINewItemGalleryActivity;
import com.cysania.collection.ui.activities.IRINewItemPurchaseActivity;
import com.cysania.collection.ui.activities.IRINewItemUPCActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.cysania.collection.start.NewInstallRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.camera.ImageUtils;
import app.csv.convert.NewItemUpcListConverter;
import app.db.DatabaseManager;
import app.task.TaskManager;

/**
 * A new item to buy: its UPC checked on the UPC screen, which leads to the purchase screen, where
 * the tracking number is saved for the item.
 */
@RunWith(NewInstallRunner.class)
public class NewItemFragmentsTest {

    /**
     * These values must match the seeded row's columns and every intent's extras, or the screens
     * will not find the item for this task, week, store and employee.
     */
    private static final int TASK = 5226;
    private static final int WEEK = 2468;
    private static final int STORE = 4711;
    private static final int CATEGORY = 21;
    /**
     * The digits typed on the UPC screen, "012345678905", are this number with a leading zero;
     * later asserts read it back with getLongExtra and use it in query parameters.
     */
    private static final long UPC = 12345678905L;
    private static final String EMPLOYEE = "100001";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(IRIApplication.permissions.toArray(new String[0]));
        // Every test starts from this item row alone: the converter's tables are dropped first,
        // and insertOrThrow makes setUp fail at once if the insert does not succeed.
        SQLiteDatabase taskDb = ShelfTask.newTaskDb(app);
        new NewItemUpcListConverter().dropTables(app, taskDb);
        // One item of category 21 that the store is to buy (image_flag 2 = purchase).
        ContentValues item = new ContentValues();
        // 777 reappears in the camera log assertion and in the gallery test's file names.
        item.put("iri_upc_number", 777);
        item.put("product_upc", UPC);
        item.put("employee_id", EMPLOYEE);
        item.put("iri_week", WEEK);
        item.put("item_type", "NEW");
        item.put("store_number_1", STORE);
        item.put("keycat_number", CATEGORY);
        item.put("keycat_name", "Snacks");
        item.put("dictionary_upc_description", "Crisps 100g");
        item.put("brand_name", "Acme");
        item.put("price", 2);
        item.put("image_flag", 2);
        taskDb.insertOrThrow("item_send_upclist", null, item);

        // The login uses the same employee id as the row and the intents, so the screens see this
        // collector.
        AuthenticationManager.getInstance(app).login(EMPLOYEE, "pass1");
        // The new item tables the landing screen prepares.
        TaskManager tasks = TaskManager.getInstance();
        // Records left by earlier tests are cleared here, so the rows the tests query afterwards
        // can only come from the test being run.
        tasks.clearRecordsForTask(app, TASK);
        tasks.clearTaskRecords(app, TASK);
        tasks.clearCollectionData(app);
        tasks.clearAllTasks(app);
        // The purchase test reads its saved row from this table, so emptying it guarantees the row
        // found is the one just written.
        DatabaseManager.getInstance().getCollectionDb().execSQL("DELETE FROM IC005228");
    }

    /**
     * Runs only the tasks already posted to the main looper; it does not wait for background
     * threads, which is why the callers below also poll.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the extras that every screen in this flow reads; each test then adds its screen's own
     * extras.
     */
    private Intent intent(Class<?> activity) {
        Intent intent = new Intent(app, activity);
        intent.putExtra("TaskNumber", TASK);
        intent.putExtra("TaskName", "New items");
        intent.putExtra("TaskType", "ITEMSEND");
        intent.putExtra("StoreNumber", STORE);
        intent.putExtra("WeekNumber", WEEK);
        intent.putExtra("EmployeeID", EMPLOYEE);
        return intent;
    }

    @Test
    public void matchingUpcLeadsToThePurchaseWhoseTrackingNumberIsSaved() {
        // What the category list sends for the item.
        Intent upcIntent = intent(IRINewItemUPCActivity.class);
        upcIntent.putExtra("category_id", CATEGORY);
        upcIntent.putExtra("upc_state", 0);
        upcIntent.putExtra("upc_number", UPC);
        // The cast stores the store number as a long extra, since Intent extras are typed and a
        // long is only read back with getLongExtra.
        upcIntent.putExtra("storenumber_one", (long) STORE);
        IRINewItemUPCActivity upcScreen = Robolectric.buildActivity(IRINewItemUPCActivity.class, upcIntent).setup().get();
        idle();

        EditText upcEntry = upcScreen.findViewById(R.id.manualUpc);
        upcEntry.setText("012345678905");
        // IME_ACTION_DONE confirms the entry the way the keyboard's Done key does; this is what
        // submits the UPC.
        upcEntry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        // getNextStartedActivity returns the next intent the screen started, or null if it started
        // none; the UPC screen must start the purchase screen and finish itself.
        Intent purchaseIntent = shadowOf(upcScreen).getNextStartedActivity();
        assertNotNull(purchaseIntent);
        assertEquals(IRINewItemPurchaseActivity.class.getName(), purchaseIntent.getComponent().getClassName());
        assertEquals(UPC, purchaseIntent.getLongExtra("upc_number", -1));
        assertTrue(upcScreen.isFinishing());

        // The purchase screen is built from the captured intent, so it receives exactly the extras
        // the UPC screen forwarded.
        IRINewItemPurchaseActivity purchaseScreen = Robolectric.buildActivity(IRINewItemPurchaseActivity.class, purchaseIntent)
                .setup().get();
        idle();
        EditText tracking = purchaseScreen.findViewById(R.id.tracking_number);
        tracking.setText("TRK-42");
        // On the purchase screen this action bar image is the control that saves the tracking
        // number, after which the screen finishes.
        purchaseScreen.findViewById(R.id.actionBarSettingsImageView).performClick();
        idle();

        // The query binds UPC and store as string parameters, and it also checks the collect
        // method and category stored with the tracking number.
        Cursor row = DatabaseManager.getInstance().getCollectionDb().rawQuery(
                "SELECT tracking_number, collect_method, keycat_number FROM IC005228 WHERE upc_number = ? AND store_number = ?",
                new String[]{String.valueOf(UPC), String.valueOf(STORE)});
        try {
            assertTrue(row.moveToFirst());
            assertEquals("TRK-42", row.getString(0));
            assertEquals("K", row.getString(1));
            assertEquals(CATEGORY, row.getInt(2));
        } finally {
            row.close();
        }
        assertTrue(purchaseScreen.isFinishing());
    }

    @Test
    public void itemToPhotographGoesToTheCameraWhosePhotoIsSavedAndLogged() {
        // The same item, now one to photograph (image_flag 3).
        DatabaseManager.getInstance().getTaskDb().execSQL("UPDATE item_send_upclist SET image_flag = 3");
        // The log is emptied so the later count of one can only be this capture.
        DatabaseManager.getInstance().getCollectionDb().execSQL("DELETE FROM new_item_images_log");
        Intent upcIntent = intent(IRINewItemUPCActivity.class);
        upcIntent.putExtra("category_id", CATEGORY);
        upcIntent.putExtra("upc_state", 0);
        upcIntent.putExtra("upc_number", UPC);
        upcIntent.putExtra("storenumber_one", (long) STORE);
        IRINewItemUPCActivity upcScreen = Robolectric.buildActivity(IRINewItemUPCActivity.class, upcIntent).setup().get();
        idle();
        EditText upcEntry = upcScreen.findViewById(R.id.manualUpc);
        upcEntry.setText("012345678905");
        upcEntry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        Intent cameraIntent = shadowOf(upcScreen).getNextStartedActivity();
        assertNotNull(cameraIntent);
        assertEquals(IRINewItemCameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        IRINewItemCameraActivity camera = Robolectric.buildActivity(IRINewItemCameraActivity.class, cameraIntent).setup().get();
        idle();
        TextView count = camera.findViewById(R.id.cameraImageCount);
        // The counter starts at "0 / " and the assertion after the capture expects "1 / ".
        assertTrue(count.getText().toString().startsWith("0 / "));

        camera.findViewById(R.id.cameraCaptureButton).performClick();
        // ImageSaveTask writes the photo off the UI thread and reports back on it.
        for (int i = 0; i < 3000 && !count.getText().toString().startsWith("1 / "); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("1 / "));

        Cursor log = DatabaseManager.getInstance().getCollectionDb().rawQuery(
                "SELECT image_path, image_name, iri_upc_number, keycat_number, task_number, transmitted_Flag"
                        + " FROM new_item_images_log WHERE upc_number = ? AND store_number = ?",
                new String[]{String.valueOf(UPC), String.valueOf(STORE)});
        try {
            assertEquals(1, log.getCount());
            assertTrue(log.moveToFirst());
            // The logged directory and file name must name a file that really exists on disk.
            assertTrue(new File(log.getString(0), log.getString(1)).isFile());
            assertEquals(777, log.getLong(2));
            assertEquals(CATEGORY, log.getInt(3));
            assertEquals(TASK, log.getInt(4));
            // A fresh capture is logged with transmitted_Flag 0, along with the seeded item's id,
            // category and task.
            assertEquals(0, log.getInt(5));
        } finally {
            log.close();
        }

        // The latest photo's thumbnail opens the item's gallery.
        camera.findViewById(R.id.cameraThumbnail).performClick();
        // The gallery intent carries the UPC and a thumbnail directory extra that must exist on
        // disk.
        Intent gallery = shadowOf(camera).getNextStartedActivity();
        assertNotNull(gallery);
        assertEquals(IRINewItemGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(UPC, gallery.getLongExtra("upc_number", -1));
        assertTrue(new File(gallery.getStringExtra("CURRENT_THUMBNAIL_DIRECTROY")).isDirectory());
    }

    @Test
    public void aPhotoWhoseOrientationTagIsUndefinedIsNotTurned() throws Exception {
        // A JPEG whose orientation tag reads 0 (undefined).
        File file = new File(app.getCacheDir(), "undefined_orientation.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a plain 40 by 20 JPEG; its orientation tag is set afterwards through
            // ExifInterface and saveAttributes.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
        exif.saveAttributes();

        // It is kept as decoded, as a photo tagged normal is: no rotation is applied.
        Matrix turned = shadowOf(ImageUtils.loadOrientedBitmap(file.getAbsolutePath())).getCreatedFromMatrix();
        assertTrue(String.valueOf(turned), turned == null || turned.isIdentity());
    }

    @Test
    public void aDragAlongTheGalleryStripScrollsItsThumbnails() throws Exception {
        // Eight photos of the item, filed as the camera files them: <directory>/<category>/a_b_c_<n>_x.jpg.
        File shelf = new File(app.getFilesDir(), "gallery/shelf");
        // mkdirs returns false if the directory already exists, so this also checks that the test
        // starts from an empty files directory.
        assertTrue(shelf.mkdirs());
        for (int i = 1; i <= 8; i++) {
            // Eight files, e.g. "4711_777_12345678905_1_x.jpg" for i = 1, all in the category
            // folder "shelf".
            try (FileOutputStream out = new FileOutputStream(new File(shelf, STORE + "_777_" + UPC + "_" + i + "_x.jpg"))) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Intent galleryIntent = intent(IRINewItemGalleryActivity.class);
        // The gallery is given the parent directory; "shelf" below it supplies the category part
        // of each title, as in "shelf 1".
        galleryIntent.putExtra("CURRENT_THUMBNAIL_DIRECTROY", shelf.getParent());
        galleryIntent.putExtra("upc_number", UPC);
        galleryIntent.putExtra("category_id", CATEGORY);
        galleryIntent.putExtra("item_type", "NEW");
        IRINewItemGalleryActivity gallery = Robolectric.buildActivity(IRINewItemGalleryActivity.class, galleryIntent).setup().get();
        // idleFor advances the looper clock 20 ms so that posted and briefly delayed layout work
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ViewGroup strip = gallery.findViewById(R.id.listview);
        assertEquals("shelf 1", titleAt(strip, 0));

        // The finger drags the strip 250 px to the left.
        long down = SystemClock.uptimeMillis();
        // The drag runs from x 280 through 150 to 30 at a fixed y, 250 px to the left in total.
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 280, 40, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 150, 40, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, 30, 40, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // 96 px thumbnails: the first two have left the strip, the third is cut at its left edge.
        assertEquals("shelf 3", titleAt(strip, 0));
        // ACTION_UP closes the gesture that began with ACTION_DOWN.
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 30, 40, 0));
    }

    /** The title of the thumbnail lying at x in the strip. */
    private static String titleAt(ViewGroup strip, int x) {
        // A child's bounds are half-open, left inclusive and right exclusive, so an x on a
        // boundary belongs to the right-hand child; if no child covers x the method returns null.
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            if (child.getLeft() <= x && x < child.getRight()) {
                return ((TextView) child.findViewById(R.id.thumbnailTitle)).getText().toString();
            }
        }
        return null;
    }
}

package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.activities.IRICustomGroupActivity;
import com.cysania.collection.ui.activities.IRICustomLoopActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.cysania.collection.start.NewInstallRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.honeywell.aidc.BarcodeReader;

import app.camera.BarcodeHelper;

/**
 * The custom task's sub-screens: a group's questions answered row by row and saved as one record,
 * and the records of a loop opened from the main screen.
 */
@RunWith(NewInstallRunner.class)
public class CustomTaskFragmentsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(IRIApplication.permissions.toArray(new String[0]));
        CustomTask.open(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's entry once it is on screen (the repeat screens load their records off the UI thread). */
    private static EditText entry(Activity activity, String tag) {
        for (int i = 0; i < 3000; i++) {
            idle();
            EditText entry = activity.getWindow().getDecorView().findViewWithTag(tag);
            if (entry != null) {
                return entry;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    /** Types the answer into the row's entry and confirms it as the keyboard's Done key does. */
    private static void answer(Activity activity, String tag, String text) {
        EditText entry = entry(activity, tag);
        entry.setText(text);
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    public void groupAnsweredRowByRowIsSavedAsOneRecord() {
        Intent intent = groupIntent();
        IRICustomGroupActivity activity = Robolectric.buildActivity(IRICustomGroupActivity.class, intent).setup().get();
        idle();

        answer(activity, "ANSWERPREFIX_0_1", "Acme");
        answer(activity, "ANSWERPREFIX_1_1", "12");

        Cursor record = CustomTask.rows("SELECT GRP_SHELF, Q2_BRAND, Q3_FACINGS FROM IC00" + CustomTask.TASK);
        try {
            assertEquals(1, record.getCount());
            assertTrue(record.moveToFirst());
            assertEquals(CustomTask.GROUP, record.getInt(0));
            assertEquals("Acme", record.getString(1));
            assertEquals(12, record.getInt(2));
        } finally {
            record.close();
        }

        // Done hands the group back to the main screen.
        activity.findViewById(R.id.btndone).performClick();
        idle();
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals(CustomTask.GROUP, shadowOf(activity).getResultIntent().getIntExtra("group_number", -1));
    }

    @Test
    public void builtInReaderTriggerAfterPauseAndResumeIsHandledOnce() {
        ScannerSettings scanner = (ScannerSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.SCANNER);
        scanner.setType(IScannerManager.ScannerType.INTERNAL_SCANNER);
        scanner.setName("internal");
        SettingsManager.getInstance().setScannerSelection(scanner, app, false);
        Intent intent = groupIntent();
        ActivityController<IRICustomGroupActivity> screen = Robolectric.buildActivity(IRICustomGroupActivity.class, intent).setup();
        idle();
        BarcodeReader reader = BarcodeHelper.getReader(screen.get());
        // The reader is the process's one; it is claimed at resume when the process's question cache
        // holds a special question, as one of an earlier test may. Unclaimed, each trigger change
        // shows one toast.
        reader.release();
        int before = ShadowToast.shownToastCount();
        reader.trigger("012345678905");
        idle();
        int once = ShadowToast.shownToastCount() - before;
        assertEquals("Scanner is not claimed", ShadowToast.getTextOfLatestToast());

        screen.pause().resume();
        idle();
        reader.release();
        before = ShadowToast.shownToastCount();
        reader.trigger("012345678905");
        idle();
        assertEquals(once, ShadowToast.shownToastCount() - before);
    }

    @Test
    public void loopRecordIsAddedUnderTheLoopIdAndReportedBack() {
        // What the main screen sends for the loop of questions 4 to 5 (its loop id 9000).
        IRICustomLoopActivity activity = openLoop(4, 9000, 5, 1);
        idle();

        // The first record (101) opens with the loop's own start question.
        answer(activity, "ANSWERPREFIX_101_0_1", "3");
        answer(activity, "ANSWERPREFIX_101_1_1", "ok");

        Cursor record = CustomTask.rows("SELECT Q4_PRICE, Q5_NOTE FROM IC00" + CustomTask.TASK
                + " WHERE group_loop_id = 101 AND group_sub_loop_id = 9000");
        try {
            assertEquals(1, record.getCount());
            assertTrue(record.moveToFirst());
            assertEquals(3, record.getInt(0));
            assertEquals("ok", record.getString(1));
        } finally {
            record.close();
        }
        // The next record is open at its first row.
        assertTrue(entry(activity, "ANSWERPREFIX_102_0_1") != null);

        activity.findViewById(R.id.btndone).performClick();
        idle();
        assertEquals(101, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(9000, result.getIntExtra("group_loop_id", -1));
        assertEquals(5, result.getIntExtra("end_sequence_number", -1));
        assertEquals(1, result.getIntExtra("group_loop_index", -1));
    }

    @Test
    public void codeRowTakesAKeyedCodeWithLetters() {
        // The loop of questions 6 to 7 (loop id 9001); question 6 is a code row (type 12).
        IRICustomLoopActivity activity = openLoop(6, 9001, 7, 2);
        idle();

        answer(activity, "ANSWERPREFIX_101_0_1", "AB-12");
        answer(activity, "ANSWERPREFIX_101_1_1", "4");

        Cursor record = CustomTask.rows("SELECT Q6_CODE, Q7_COUNT FROM IC00" + CustomTask.TASK
                + " WHERE group_loop_id = 101 AND group_sub_loop_id = 9001");
        try {
            assertEquals(1, record.getCount());
            assertTrue(record.moveToFirst());
            assertEquals("AB-12", record.getString(0));
            assertEquals(4, record.getInt(1));
        } finally {
            record.close();
        }
    }

    @Test
    public void recordNumberGoesToThatRecordAndOneBeyondIntRangeShowsTheRangeError() {
        IRICustomLoopActivity activity = loopWithRecord101Answered();

        // A record in range is taken: the records reload from it.
        assertEquals(app.getString(R.string.please_wait), shadowOf(goToRecordNumber(activity, "1")).getMessage().toString());
        assertTrue(entry(activity, "ANSWERPREFIX_101_0_1") != null);

        AlertDialog error = goToRecordNumber(activity, "99999999999");
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.generic_error_title), ((TextView) error.findViewById(R.id.alerttitle)).getText().toString());
        assertTrue(((TextView) error.findViewById(R.id.alertmsgView)).getText().toString().startsWith("Enter a record number from 1 to"));
    }

    /** What the main screen sends when the collector opens group 5 from question 1. */
    private Intent groupIntent() {
        Intent intent = CustomTask.intent(app, IRICustomGroupActivity.class);
        intent.putExtra("start_sequence_number", 1);
        intent.putExtra("group_number", CustomTask.GROUP);
        intent.putExtra("group_name", "Shelf group");
        intent.putExtra("group_is_loop", 0);
        intent.putExtra("group_is_required", 1);
        intent.putExtra("group_loop_index", 0);
        return intent;
    }

    /** The loop screen as the main screen opens it for the questions start to end under its loop id. */
    private IRICustomLoopActivity openLoop(int start, int loopId, int end, int loopIndex) {
        Intent intent = CustomTask.intent(app, IRICustomLoopActivity.class);
        intent.putExtra("start_sequence_number", start);
        intent.putExtra("group_name", "Main");
        intent.putExtra("group_loop_id", loopId);
        intent.putExtra("end_sequence_number", end);
        intent.putExtra("group_loop_index", loopIndex);
        return Robolectric.buildActivity(IRICustomLoopActivity.class, intent).setup().get();
    }

    /** The loop of questions 4 to 5 (loop id 9000) with its first record (101) answered and the next one open. */
    private IRICustomLoopActivity loopWithRecord101Answered() {
        IRICustomLoopActivity activity = openLoop(4, 9000, 5, 1);
        idle();
        answer(activity, "ANSWERPREFIX_101_0_1", "3");
        answer(activity, "ANSWERPREFIX_101_1_1", "ok");
        assertTrue(entry(activity, "ANSWERPREFIX_102_0_1") != null);
        return activity;
    }

    /** Menu, "Go to record", "Record number…": the collector types the number and confirms; the latest dialog then. */
    private static AlertDialog goToRecordNumber(Activity activity, String number) {
        activity.findViewById(R.id.actionBarSettingsImageView).performClick();
        idle();
        ListView menu = activity.findViewById(R.id.actionBarMenu);
        int goTo = 0;
        while (!Integer.valueOf(R.string.menu_goto_title).equals(menu.getAdapter().getItem(goTo))) {
            goTo++;
        }
        menu.performItemClick(null, goTo, goTo);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        AlertDialog recordNumber = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) recordNumber.findViewById(R.id.recordnumbergoto)).setText(number);
        recordNumber.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The view with the id whose tag equals the tag (the record buttons carry their loop id). */
    private static View withTag(View view, int id, Object tag) {
        if (view.getId() == id && tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), id, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deletedLoopRecordLosesItsAnswers() {
        IRICustomLoopActivity activity = loopWithRecord101Answered();

        // The finished record shows its delete button; the collector confirms.
        View delete = withTag(activity.getWindow().getDecorView(), R.id.deleterecord, Integer.valueOf(101));
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Cursor record = CustomTask.rows("SELECT Q4_PRICE, Q5_NOTE FROM IC00" + CustomTask.TASK
                + " WHERE group_loop_id = 101 AND group_sub_loop_id = 9000 AND (Q4_PRICE IS NOT NULL OR Q5_NOTE IS NOT NULL)");
        try {
            assertEquals(0, record.getCount());
        } finally {
            record.close();
        }
        assertNull(activity.getWindow().getDecorView().findViewWithTag("ANSWERPREFIX_101_0_1"));
        // The record being collected stays open.
        assertTrue(entry(activity, "ANSWERPREFIX_102_0_1") != null);
    }

    @Test
    public void loopScreenDestroyedWhileItsRecordsLoadIsNotRenderedAfterwards() throws InterruptedException {
        // An earlier background job is still running, so the screen's record load waits behind it.
        CountDownLatch earlierJob = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                earlierJob.await();
            } catch (InterruptedException e) {
            }
        });
        CustomLoopFragment screen;
        try {
            IRICustomLoopActivity activity = openLoop(4, 9000, 5, 1);
            screen = (CustomLoopFragment) activity.getFragmentManager().findFragmentById(R.id.screenLayout);
            activity.getFragmentManager().beginTransaction().remove(screen).commitNow();
        } finally {
            earlierJob.countDown();
        }
        Thread.sleep(300);
        idle();

        assertNull(screen.rootView.findViewWithTag("ANSWERPREFIX_101_0_1"));
    }
}

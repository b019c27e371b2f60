/*
 * Tests the collection content provider under Robolectric. Rows are written through its insert URI
 * or straight into the database, then read or deleted through its query and delete URIs. Times are
 * built from the current clock, so every row falls on a recent day.
 */
package com.cysania.collection.framework.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.cysania.collection.start.NewInstallRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Collected time and messages go in and out of the collection database through the provider's
 * registered URIs.
 */
@RunWith(NewInstallRunner.class)
public class CollectionProviderTest {

    private ContentResolver resolver;
    private SQLiteDatabase db;

    /**
     * Both tables the travel-time tests fill are emptied first, so rows from another test never
     * add to a sum. The message table is emptied in its own test, after it is sure to exist.
     */
    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        db = DatabaseManager.getInstance().getCollectionDb();
        db.execSQL("DELETE FROM manual_timesheet");
        db.execSQL("DELETE FROM Approved_Time_Info");
    }

    /**
     * Only hour and minute are set, so seconds and milliseconds keep the current moment's values.
     * Callers rely only on the calendar day.
     */
    private static long noonDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    private void insertManualEntry(String activity, long start, int minutes) {
        ContentValues values = new ContentValues();
        values.put("iri_week", 2468);
        values.put("Device_id", "D1");
        values.put("emp_id", "100001");
        values.put("activity", activity);
        values.put("start_date_time", start);
        // The long literal keeps the product in long arithmetic: 30 minutes give an end 1,800,000
        // ms after the start.
        values.put("end_date_time", start + minutes * 60000L);
        values.put("activity_time_in_minutes", minutes);
        values.put("Active", 1);
        resolver.insert(CollectionProvider.insertInstoreTimeSheetUri, values);
    }

    private void insertApproved(long day, double time, String flag) {
        // Writes straight to the table, bypassing the provider. The date is stored as MM-dd-yyyy
        // text formatted from the millisecond value, with store and task numbers 0 and code TR.
        db.execSQL("INSERT INTO Approved_Time_Info (IRI_Week, Emp_ID, Store_Number, Task_Number, Device_ID, Collection_Date, TIME, Code, Flag)"
                        + " VALUES (?, ?, 0, 0, ?, ?, ?, 'TR', ?)",
                new Object[]{2468, "100001", "D1", new SimpleDateFormat("MM-dd-yyyy").format(day), time, flag});
    }

    @Test
    public void instoreTravelTimeAddsEntriesAndApprovalsWithoutEntries() {
        // Own entry with an approval that is not flagged: the entry's minutes count.
        insertManualEntry("TR", noonDaysAgo(1), 30);
        insertApproved(noonDaysAgo(1), 99, "N");
        // Approval with no entry of its own counts by itself.
        insertApproved(noonDaysAgo(2), 45, "Y");
        // Worked time is not travel time.
        insertManualEntry("TW", noonDaysAgo(1), 120);

        Cursor cursor = resolver.query(CollectionProvider.instoreTravelTimeAcaUri, null, null,
                new String[]{"2468", "100001", "D1"}, null);

        assertTrue(cursor.moveToFirst());
        // The expected 75 is 30 from the TR entry on day one (its unflagged approval of 99 is not
        // added) plus 45 from the day-two approval. The 120 TW minutes add nothing.
        assertEquals(75, cursor.getInt(cursor.getColumnIndex("Travel_Time")));
        cursor.close();
    }

    @Test
    public void instoreTravelTimeTakesTheFlaggedApprovalOverTheEntry() {
        insertManualEntry("TR", noonDaysAgo(1), 30);
        insertApproved(noonDaysAgo(1), 20, "Y");

        Cursor cursor = resolver.query(CollectionProvider.instoreTravelTimeAcaUri, null, null,
                new String[]{"2468", "100001", "D1"}, null);

        assertTrue(cursor.moveToFirst());
        // The flagged approval's 20 replaces the entry's 30 for the same day, read from the first
        // column.
        assertEquals(20, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void messagesAreReadAndPurgedThroughTheMessageUris() {
        db.execSQL("CREATE TABLE IF NOT EXISTS TOPAZ_Message_Master (MessageID INTEGER PRIMARY KEY, From_name TEXT, Subject TEXT,"
                + " Body TEXT, Priority INTEGER, Valid_From_Date LONG, Valid_To_Date LONG, Read_Status INTEGER, Employee_ID INTEGER,"
                + " TaskDB_Create_Timestamp LONG, Message_Status TEXT)");
        db.execSQL("DELETE FROM TOPAZ_Message_Master");
        long now = System.currentTimeMillis();
        // Message 1 is valid from one minute ago until one day ahead (86,400,000 ms), so it is
        // current.
        db.execSQL("INSERT INTO TOPAZ_Message_Master VALUES (1, 'Office', 'Welcome', 'Hello', 1, ?, ?, 0, 100001, ?, 'A')",
                new Object[]{now - 60000, now + 86400000L, now});
        // Message 2's window ran from 90 to 60 days ago, so the query should skip it and the purge
        // should remove it.
        db.execSQL("INSERT INTO TOPAZ_Message_Master VALUES (2, 'Office', 'Old', 'Bye', 1, ?, ?, 0, 100001, ?, 'A')",
                new Object[]{now - 90 * 86400000L, now - 60 * 86400000L, now - 90 * 86400000L});

        Cursor current = resolver.query(CollectionProvider.messageDetailsUri, null, null,
                new String[]{"100001", "100001", "100001"}, null);
        assertEquals(1, current.getCount());
        current.close();

        // The cutoff is 28 days back. Message 2's end, 60 days back, lies before it. Message 1's
        // end lies in the future, so it stays.
        resolver.delete(CollectionProvider.deleteMessagesUri, "Valid_To_Date < '" + (now - 28 * 86400000L) + "'", null);

        Cursor left = db.rawQuery("SELECT MessageID FROM TOPAZ_Message_Master", null);
        assertTrue(left.moveToFirst());
        assertEquals(1, left.getInt(0));
        assertEquals(1, left.getCount());
        left.close();
    }
}

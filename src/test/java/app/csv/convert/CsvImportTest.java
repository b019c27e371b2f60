/*
 * Checks that the CSV converters load downloaded files into the task and dictionary databases.
 * Each test writes CSV lines into the folder a converter reads from, calls the converter's upgrade
 * on a database from DatabaseManager, and reads rows back with raw SQL. setUp closes every
 * database, recreates an empty task database file and empties both download folders, so each test
 * imports only the files it writes itself. Tests check the stored values, and check that upgrade
 * returns false for a short line or a row the database refuses.
 */
package app.csv.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.crypto.CryptoHelper;
import app.csvexport.ServerUrls;
import app.db.DatabaseManager;

import com.cysania.collection.framework.task.TaskSetupContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.cysania.collection.start.NewInstallRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The downloaded CSV files of a sync are loaded by the converters into the task and dictionary
 * databases.
 */
@RunWith(NewInstallRunner.class)
public class CsvImportTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every database is closed before the task file is deleted, so no handle to the deleted
        // file stays open from an earlier test.
        DatabaseManager.getInstance().closeAllDatabases();
        new File(TaskSetupContract.taskSetupUri).delete();
        // After the first sync the task database exists; the converters fill it.
        SQLiteDatabase.openOrCreateDatabase(TaskSetupContract.taskSetupUri, null).close();
        // Each folder is created if absent, which also keeps listFiles from returning null, and
        // then emptied, because files left by earlier tests would otherwise be imported as well.
        for (String dir : new String[]{ServerUrls.taskSetupUrl, ServerUrls.upcFullUrl}) {
            File folder = new File(dir);
            folder.mkdirs();
            for (File file : folder.listFiles()) {
                file.delete();
            }
        }
    }

    @After
    public void tearDown() {
        DatabaseManager.getInstance().closeAllDatabases();
    }

    /**
     * Each line is written with a trailing newline, and FileWriter without append replaces any
     * earlier file of the same name.
     */
    private static void write(String dir, String name, String... lines) throws IOException {
        FileWriter writer = new FileWriter(new File(dir, name));
        for (String line : lines) {
            writer.write(line + "\n");
        }
        writer.close();
    }

    /**
     * Returns the first column of the first row as a string, so COUNT(*) comes back as text such
     * as "2"; an empty result fails the test with the SQL in the message.
     */
    private static String single(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            assertTrue("no row for " + sql, cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void credentialsAreStoredEncodedAndDecodeToThePasswordAsTyped() throws IOException {
        // The apostrophe in the password checks that the value reaches the table unchanged despite
        // SQL quoting.
        write(ServerUrls.taskSetupUrl, "credentials_1.csv", "100001,pa'ss1", "100002,secret");
        SQLiteDatabase taskDb = DatabaseManager.getInstance().getTaskDb();

        assertTrue(new CredentialConverter().upgrade(context, taskDb, null, "Step 1 of 1"));

        String stored = single(taskDb, "SELECT Password FROM CREDENTIAL WHERE Employee_ID = ?", "100001");
        // The stored value equals encrypt with 0 as the third argument and decrypts back with 0,
        // but differs from encrypt with 1, so the converter encodes with 0.
        assertEquals(CryptoHelper.encrypt(context, "pa'ss1", 0), stored);
        assertEquals("pa'ss1", CryptoHelper.decrypt(context, stored, 0));
        assertFalse(stored.equals(CryptoHelper.encrypt(context, "pa'ss1", 1)));
        assertEquals("2", single(taskDb, "SELECT COUNT(*) FROM CREDENTIAL"));
    }

    @Test
    public void employeesAndShopsReplaceTheirTables() throws IOException {
        // The row has eleven fields; the seventh, 5, is the Territory_Number checked below.
        write(ServerUrls.taskSetupUrl, "emplyoees_1.csv", "100001,Ann,Lee,123,,4,5,0,0,IL,1");
        // The first store row has seventeen fields with longitude last, and the second has only
        // eleven; both must be accepted.
        write(ServerUrls.taskSetupUrl, "store_1.csv",
                "4711,Corner Market,1 Main St,,Springfield,IL,62701,0001,123,G,mon,,,N,15,39.80,-89.64",
                "4712,Lake Shop,2 Lake Rd,,Springfield,IL,62702,0002,123,C,xyz");
        SQLiteDatabase taskDb = DatabaseManager.getInstance().getTaskDb();

        // The two converters run in turn on the same task database, and each must return true.
        assertTrue(new EmployeeConverter().upgrade(context, taskDb, null, "Step 1 of 2"));
        assertTrue(new StoreFileConverter().upgrade(context, taskDb, null, "Step 2 of 2"));

        assertEquals("Ann", single(taskDb, "SELECT First_Name FROM EMPLOYEE WHERE Employee_ID = ?", "100001"));
        assertEquals("5", single(taskDb, "SELECT Territory_Number FROM EMPLOYEE WHERE Employee_ID = ?", "100001"));
        // The delivery day is normalised; an unknown day becomes NA.
        assertEquals("MON", single(taskDb, "SELECT BFD FROM STORE WHERE Store_Number = ?", "4711"));
        assertEquals("NA", single(taskDb, "SELECT BFD FROM STORE WHERE Store_Number = ?", "4712"));
        assertEquals("-89.64", single(taskDb, "SELECT longitude FROM STORE WHERE Store_Number = ?", "4711"));
    }

    @Test
    public void aShortEmployeeLineFailsTheImport() throws IOException {
        // Four of the eleven employee fields are too few, so upgrade returns false.
        write(ServerUrls.taskSetupUrl, "emplyoees_1.csv", "100001,Ann,Lee,123");

        assertFalse(new EmployeeConverter().upgrade(context, DatabaseManager.getInstance().getTaskDb(), null, "Step 1 of 1"));
    }

    @Test
    public void aShopRowTheDatabaseRejectsFailsTheImport() throws IOException {
        // The first row is valid, but the second has an empty store number, which the database
        // rejects, so the whole upgrade returns false.
        write(ServerUrls.taskSetupUrl, "store_1.csv",
                "4711,Corner Market,1 Main St,,Springfield,IL,62701,0001,123,G,mon",
                ",Lake Shop,2 Lake Rd,,Springfield,IL,62702,0002,123,C,tue");

        assertFalse(new StoreFileConverter().upgrade(context, DatabaseManager.getInstance().getTaskDb(), null, "Step 1 of 1"));
    }

    @Test
    public void fullDictionaryFileLoadsUpcRows() throws IOException {
        // One dictionary row of 25 fields, with the description as the seventh.
        write(ServerUrls.upcFullUrl, "UPC_1.csv",
                "A,12345678905,1,100,B01,55,Cola 12oz,12,OZ,Y,Y,Y,Y,N,2,2,2,2,2,2,2,2,0,0,0");
        SQLiteDatabase dictDb = DatabaseManager.getInstance().getDictDb();
        // The converter is not built here but taken from the listeners registered for the full UPC
        // folder after ensureLoaded. The loop keeps the last UpcDataConverter it finds, and full
        // stays null if there is none.
        UpcDataConverter.ensureLoaded();
        BaseCsvToSqliteConverter full = null;
        for (app.csvexport.DbUpgradeHandler handler : app.csvexport.ListenerRegistry.getInstance().getListeners(ServerUrls.upcFullUrl)) {
            if (handler instanceof UpcDataConverter) {
                full = (BaseCsvToSqliteConverter) handler;
            }
        }

        assertTrue(full.upgrade(context, dictDb, null, "Step 1 of 1"));

        assertEquals("Cola 12oz", single(dictDb, "SELECT Description FROM UPCDATA WHERE UPC_Number = ?", "12345678905"));
    }
}

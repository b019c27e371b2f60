package com.cysania.collection.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysania.collection.R;
import com.cysania.collection.framework.config.CollectionConfigProvider;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreError;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreState;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreType;
import com.cysania.collection.framework.restore.RestoreCallback;
import com.cysania.collection.framework.restore.RestoreManager;

import app.db.DatabaseManager;
import app.task.CollectionDb;

import backup.BackupWriterProvider;

import collection.config.CollectionConfigManager;

import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start's database check, on a device whose collection database was damaged after the sync
 * that backed it up, and a restore that keeps the device's data (on the sync server stand-in's
 * data; a new install, NewInstallRunner).
 */
@RunWith(NewInstallRunner.class)
public class RestoreJobTest {

    private final AppHost host = new AppHost();

    /** The next start finds the damage, offers the sync's backup, and the restore mends the database. */
    @Test
    public void aDamagedCollectionDatabaseIsRestoredFromItsBackupAtTheNextStart() throws Exception {
        host.signIn();
        // the server's setting that has each start after a sign-in check the databases
        ContentValues setting = new ContentValues();
        setting.put("config_name", "sync_db_integral_check_required_status");
        setting.put("config_value", "0");
        host.app.getContentResolver().insert(CollectionConfigProvider.CONTENT_URI, setting);
        CollectionConfigManager.getInstance(host.app).loadConfig();

        // the process ends, and a crash leaves a page of the EVENTS table garbled
        DatabaseManager.getInstance().closeAllDatabases();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(CollectionDb.collectionDbPath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor page = db.rawQuery("SELECT rootpage FROM sqlite_master WHERE name = ?", new String[] {"EVENTS"});
        page.moveToFirst();
        long size = db.getPageSize();
        long offset = (page.getLong(0) - 1) * size;
        page.close();
        db.close();
        try (RandomAccessFile file = new RandomAccessFile(CollectionDb.collectionDbPath, "rw")) {
            byte[] garbage = new byte[(int) size];
            Arrays.fill(garbage, (byte) 0x5a);
            file.seek(offset);
            file.write(garbage);
        }

        host.launch();
        host.waitFor(() -> host.texts().contains(host.app.getString(R.string.db_check_error_collection)), 60_000);
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.db_check_error_collection)));
        host.click("Yes");
        host.waitFor(() -> host.texts().contains(host.app.getString(R.string.restore_completed_msg)), 60_000);
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.restore_completed_msg)));
        host.click("OK");
        db = SQLiteDatabase.openDatabase(CollectionDb.collectionDbPath, null, SQLiteDatabase.OPEN_READONLY);
        assertTrue(db.isDatabaseIntegrityOk());
        db.close();
    }

    /** A merging restore (the device's data kept) that fails on a table changed since the backup leaves the next restore possible. */
    @Test
    public void aFailedMergingRestoreLeavesTheNextRestorePossible() throws Exception {
        host.signIn();
        // a backup of the collection database as the sync takes it, then EVENTS gains a column, so the backup's rows no longer fit it
        DatabaseManager.getInstance().closeCollectionDb();
        String backup = BackupWriterProvider.get(host.app).createBackup("collection_db", System.currentTimeMillis()).getName();
        DatabaseManager.getInstance().getCollectionDb().execSQL("ALTER TABLE EVENTS ADD COLUMN Note TEXT");

        RestoreManager manager = RestoreManager.getInstance(host.app);
        AtomicReference<RestoreError> failed = new AtomicReference<>();
        manager.setListener(new RestoreCallback() {
            @Override
            public void onError(RestoreError error) {
                failed.set(error);
            }

            @Override
            public void onStateChanged(RestoreState state, String file, RestoreType type) {
            }
        });
        manager.startRestore(backup, RestoreType.RESTORE_COLLECTION, false);
        host.waitFor(() -> failed.get() != null, 60_000);
        host.settle();
        assertEquals(RestoreError.RESTORE_PROCESSING_ERROR, failed.get());
        assertTrue(manager.canRestore());
    }
}

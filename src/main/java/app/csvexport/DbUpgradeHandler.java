/*
 * Contract for a handler that upgrades a database to a named version, creates or drops its tables,
 * and receives a ready flag.
 */
package app.csvexport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.cysania.collection.framework.sync.SyncHandler;

public interface DbUpgradeHandler {
    boolean upgrade(Context context, SQLiteDatabase db, SyncHandler syncHandler, String version);
    boolean createTables(Context context, SQLiteDatabase db);
    boolean dropTables(Context context, SQLiteDatabase db);
    void setReady(boolean readyFlag);
}

/*
 * Contract for testing an open database against an integer version, giving a boolean answer.
 */
package app.csvexport;

import android.database.sqlite.SQLiteDatabase;

public interface DbVersionCheck {
    boolean checkVersion(SQLiteDatabase db, int version);
}

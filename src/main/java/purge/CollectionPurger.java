/*
 * Purges past weeks from every app table of the given database. It lists the tables from
 * sqlite_master, finds in each the column whose name matches one of weekColumns() and deletes the
 * rows whose value there is below minWeek. Tables without such a column are left alone, and
 * subclasses widen the match by overriding weekColumns().
 */
package purge;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Deletes the rows of past weeks from the collection database: every table with an IRI_Week
 * column loses the rows whose week is below the given one.
 */
public class CollectionPurger
{
	private static final String TAG = "CollectionPurger";

	/** week columns looked for, compared without case */
	protected String[] weekColumns()
	{
		return new String[] { "IRI_Week" };
	}

	public boolean purgeOldFiles(SQLiteDatabase db, int minWeek)
	{
		try
		{
			for (String table : tableNames(db))
			{
				String column = weekColumn(db, table);
				if (column != null)
				{
					// Table and column are double-quoted as identifiers, and minWeek is bound as a
					// parameter; for example, minWeek 40 removes weeks 38 and 39 and keeps 40.
					int deleted = db.delete("\"" + table + "\"", "\"" + column + "\" < ?", new String[] { String.valueOf(minWeek) });
					Log.d(TAG, "Purged " + deleted + " rows of " + table);
				}
			}
			return true;
		} catch (SQLException e)
		{
			Log.e(TAG, "Purge failed", e);
			// Any SQLException, including one from the table listing, ends the loop here; tables
			// handled before it keep their deletions.
			return false;
		}
	}

	private ArrayList<String> tableNames(SQLiteDatabase db)
	{
		ArrayList<String> names = new ArrayList<String>();
		// SQLite's internal sqlite_ tables and Android's android_metadata are excluded, so only
		// the app's tables are scanned.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		try
		{
			while (cursor.moveToNext())
				names.add(cursor.getString(0));
		} finally
		{
			cursor.close();
		}
		return names;
	}

	private String weekColumn(SQLiteDatabase db, String table)
	{
		Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		try
		{
			while (cursor.moveToNext())
			{
				String name = cursor.getString(cursor.getColumnIndex("name"));
				for (String column : weekColumns())
				{
					// The column name is returned as the table stores it, so the delete matches
					// its case; the first matching column in table order wins.
					if (column.equalsIgnoreCase(name))
						return name;
				}
			}
		} finally
		{
			cursor.close();
		}
		return null;
	}
}

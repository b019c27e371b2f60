/*
 * Answers quality-check count queries over the IC008000 table of the collection database through
 * content URIs, and deletes rows from a per-id QC table. A static block registers each path with
 * an integer code; query() and delete() match the URI to that code and run a fixed SQL statement,
 * ignoring projection, selection and sortOrder in queries. The database handle comes from the
 * DatabaseManager singleton on each call. Every query excludes rows whose Standard equals 999999,
 * and most take the employee id from selectionArgs[0], the week from selectionArgs[1] and a
 * display location or store number from selectionArgs[2].
 */
package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import app.db.DatabaseManager;

public class QualityCheckProvider extends ContentProvider {

	/**
	 * Each path segment here must match its addURI call below exactly, and the authority is the
	 * same string in all of them.
	 */
	public static final Uri upcCountUri = Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/upccount");
	public static final Uri eventNameIdUri = Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/eventnameid");
	public static final Uri eventNumDisplayLocationUri = Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/eventnumdisplaylocation");
	public static final Uri totalUniqueUpcCountUri = Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/totaluniqueupccount");
	public static final Uri totalDisplocationEventsCountUri = Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/totaldisplocationeventscount");
	public static final Uri totalDisplocIdPerLocationUri = Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/totaldisplocidperlocation");
	public static final Uri totalDisplocUniqueUpcCountUri = Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/totaldisplocuniqueupccount");
	public static final Uri totalEventCountLocationViseUri = Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/totaleventcountlocationvise");
	public static final Uri missingVendorShowAllBrandNameUri = Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/missingvendorshowallbrandname");
	public static final Uri qcTableUri =  Uri.parse("content://com.cysania.collection.framework.task.QualityCheckProvider/QCTable");

	// URI matcher to return path specified
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Only distinctness matters; match() returns UriMatcher.NO_MATCH for unregistered paths, which
	 * falls to the default branches and throws.
	 */
	private static final int CONTENT_URI_MATCH_SUCCESS_UPC = 20;
	private static final int CONTENT_URI_MATCH_SUCCESS_EVENT_NAME_ID = 50;
	private static final int CONTENT_URI_MATCH_SUCCESS_EVENT_NUM_DISPLAY_LOCATION = 70;
	private static final int CONTENT_URI_MATCH_SUCCESS_TOTAL_UNIQUEUPC_COUNT = 80;
	private static final int CONTENT_URI_MATCH_SUCCESS_DISP_LOCATION_EVENTS_COUNT = 90;
	private static final int CONTENT_URI_MATCH_SUCCESS_DISPLOC_UNIQUEUPC_COUNT = 100;
	private static final int CONTENT_URI_MATCH_SUCCESS_TOTAL_EVENT_COUNT_DISPLOCATION_VISE = 110;
	private static final int CONTENT_URI_MATCH_SUCCESS_MISSING_VENDER_BRAND_NAME = 120;
	private static final int CONTENT_URI_MATCH_SUCCESS_QC_TABLE = 130;

	static {

		// Runs once at class load, before any query or delete can match a URI.
		Log.d("QualityCheckProvider","Inside URI matcher");
		Log.d("QualityCheckProvider","URI matcher is"+upcCountUri);
		uriMatcher.addURI("com.cysania.collection.framework.task.QualityCheckProvider", "upccount", CONTENT_URI_MATCH_SUCCESS_UPC);
		uriMatcher.addURI("com.cysania.collection.framework.task.QualityCheckProvider", "eventnameid", CONTENT_URI_MATCH_SUCCESS_EVENT_NAME_ID);
		uriMatcher.addURI("com.cysania.collection.framework.task.QualityCheckProvider","eventnumdisplaylocation",CONTENT_URI_MATCH_SUCCESS_EVENT_NUM_DISPLAY_LOCATION);
		uriMatcher.addURI("com.cysania.collection.framework.task.QualityCheckProvider","totaluniqueupccount", CONTENT_URI_MATCH_SUCCESS_TOTAL_UNIQUEUPC_COUNT);
		uriMatcher.addURI("com.cysania.collection.framework.task.QualityCheckProvider","totaldisplocationeventscount",CONTENT_URI_MATCH_SUCCESS_DISP_LOCATION_EVENTS_COUNT);
		uriMatcher.addURI("com.cysania.collection.framework.task.QualityCheckProvider","totaldisplocuniqueupccount",CONTENT_URI_MATCH_SUCCESS_DISPLOC_UNIQUEUPC_COUNT);
		uriMatcher.addURI("com.cysania.collection.framework.task.QualityCheckProvider","totaleventcountlocationvise",CONTENT_URI_MATCH_SUCCESS_TOTAL_EVENT_COUNT_DISPLOCATION_VISE);
		uriMatcher.addURI("com.cysania.collection.framework.task.QualityCheckProvider","missingvendorshowallbrandname",CONTENT_URI_MATCH_SUCCESS_MISSING_VENDER_BRAND_NAME);
		uriMatcher.addURI("com.cysania.collection.framework.task.QualityCheckProvider","QCTable",CONTENT_URI_MATCH_SUCCESS_QC_TABLE);
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {

		int uriType = uriMatcher.match(uri);

		SQLiteDatabase sqlDB = DatabaseManager.getInstance().getCollectionDb();
		String query = null;
		Cursor cursor;
		switch (uriType) {
			case CONTENT_URI_MATCH_SUCCESS_UPC:
			// The week is parsed with Integer.parseInt and concatenated, so a non-numeric or null
			// selectionArgs[1] throws NumberFormatException and a short array throws
			// ArrayIndexOutOfBoundsException before the SQL runs; only the employee id is bound
			// through the placeholder.
			query = "Select DISTINCT COUNT(UPC_Number) from IC008000 where Emp_ID = ?";
				query +=" AND IRI_Week = "+Integer.parseInt(selectionArgs[1]);
				query +=" AND Standard<>999999";
				cursor = sqlDB.rawQuery(query,new String[]{String.valueOf(selectionArgs[0])});
			return cursor;

            case CONTENT_URI_MATCH_SUCCESS_EVENT_NAME_ID:
                // Counts distinct Standard values for the employee and week: rows with Standard 4,
                // 4 and 7 give 2.
                query = "Select COUNT(DISTINCT Standard) from IC008000 where Emp_ID = ?";
                query += " AND IRI_Week = " + Integer.parseInt(selectionArgs[1]);
                query += " AND Standard<>999999";
                Log.d("Query Content Provider", "Week value is:" + Integer.parseInt(selectionArgs[1]));
                cursor = sqlDB.rawQuery(query, new String[]{String.valueOf(selectionArgs[0])});
                return cursor;

			case CONTENT_URI_MATCH_SUCCESS_EVENT_NUM_DISPLAY_LOCATION:
				// No week filter: returns one Standard and Display_Location row per record of the
				// employee and reads only selectionArgs[0].
				query = "SELECT Standard, Display_Location FROM IC008000 where Emp_ID = ?";
				query +=" AND Standard<>999999";
				cursor = sqlDB.rawQuery(query,new String[]{String.valueOf(selectionArgs[0])});
				return cursor;

			case CONTENT_URI_MATCH_SUCCESS_TOTAL_UNIQUEUPC_COUNT:
				query = "Select COUNT(DISTINCT(UPC_Number)) FROM IC008000 where Emp_ID = ?";
				query +=" AND IRI_Week = "+Integer.parseInt(selectionArgs[1]);
				query +=" AND Standard<>999999";
				cursor = sqlDB.rawQuery(query,new String[]{String.valueOf(selectionArgs[0])});
				return cursor;

			case CONTENT_URI_MATCH_SUCCESS_DISP_LOCATION_EVENTS_COUNT:
				// Counts every matching row, not distinct UPCs: three rows with the same UPC at
				// one location give 3.
				query = "Select COUNT(UPC_Number) FROM IC008000 where Emp_ID = ?";
				query +=" AND IRI_Week = "+Integer.parseInt(selectionArgs[1]);
				query +=" AND Display_Location = "+Integer.parseInt(selectionArgs[2]);
				query +=" AND Standard<>999999";
				cursor = sqlDB.rawQuery(query,new String[]{String.valueOf(selectionArgs[0])});
				return cursor;

			case CONTENT_URI_MATCH_SUCCESS_DISPLOC_UNIQUEUPC_COUNT:
				// Same filters as the case above but counts each UPC once, so those three rows
				// give 1.
				query = "Select COUNT(DISTINCT(UPC_Number)) from IC008000 where Emp_ID = ?";
				query += " AND IRI_Week = "+Integer.parseInt(selectionArgs[1]);
				query +=" AND Display_Location = "+Integer.parseInt(selectionArgs[2]);
				query +=" AND Standard<>999999";
				Log.d("Event Number is From provider","Number is "+selectionArgs[1]);
				cursor = sqlDB.rawQuery(query,new String[]{String.valueOf(selectionArgs[0])});
				return cursor;

			case CONTENT_URI_MATCH_SUCCESS_TOTAL_EVENT_COUNT_DISPLOCATION_VISE:
				// Counts distinct Standard values within one display location of the week.
				query = "Select COUNT(DISTINCT Standard) FROM IC008000 where Emp_ID = ?";
				query += " AND IRI_Week = "+Integer.parseInt(selectionArgs[1]);
				query +=" AND Display_Location = "+Integer.parseInt(selectionArgs[2]);
				query +=" AND Standard<>999999";
				cursor = sqlDB.rawQuery(query,new String[]{String.valueOf(selectionArgs[0])});
				return cursor;

            case CONTENT_URI_MATCH_SUCCESS_MISSING_VENDER_BRAND_NAME:
                // Filters by week and store number only, with no employee condition and nothing
                // bound, so selectionArgs[0] is never read.
                query = "select UPC_Number from IC008000 where IRI_Week = " + Integer.parseInt(selectionArgs[1]);
                query += " AND Store_Number = " + Integer.parseInt(selectionArgs[2]);
                query += " AND Standard<>999999";
                cursor = sqlDB.rawQuery(query, null);
                return cursor;

			default:
				// Also reached for the QCTable path, which only delete() handles.
				throw new IllegalArgumentException("Unknown URI: "+uri);
		}
	}


	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = uriMatcher.match(uri);

        SQLiteDatabase sqlDB =DatabaseManager.getInstance().getCollectionDb();

        switch (uriType) {
            case CONTENT_URI_MATCH_SUCCESS_QC_TABLE:
                // Builds a double-quoted table name from "QC00" plus selectionArgs[0], doubling
                // any double quote inside it; for "12" the name is QC0012 in quotes.
                String table = "\"QC00" + String.valueOf(selectionArgs[0]).replace("\"", "\"\"") + "\"";
                // selection becomes the WHERE clause with no bound arguments; a null selection
                // removes every row of that table, and the number of removed rows is returned.
                int rows=sqlDB.delete(table,selection,null);
                return rows;
            default:throw new IllegalArgumentException("Unknown URI: "+uri);}

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}
}

/*
 * Read-only content provider that answers lookups from the dictionary database obtained from
 * DatabaseManager. A static UriMatcher maps four paths under the provider authority to integer
 * codes, and query switches on that code. UPC descriptions come from table UPCDATA and brand names
 * from table BRAND. The brand id path returns null, and the create-index path builds an index on
 * UPCDATA.UPC_Number and returns null. Delete, insert, update and getType do nothing and return 0
 * or null, so query is the only working entry point. Any other URI makes query throw
 * IllegalArgumentException.
 */
package com.cysania.collection.framework.scan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.db.DatabaseManager;

public final class UPCContentProvider extends ContentProvider {


	/**
	 * These public Uris carry the same paths that the matcher registers, so a caller passes one of
	 * them to ContentResolver.query to pick a case.
	 */
	public final static Uri upcDescriptionUri = Uri.parse("content://com.cysania.collection.framework.scan.UPCContentProvider/upcdescription");
	public final static Uri brandIdUri = Uri.parse("content://com.cysania.collection.framework.scan.UPCContentProvider/brandid");
	public final static Uri brandNameUri = Uri.parse("content://com.cysania.collection.framework.scan.UPCContentProvider/brandname");
	
	/**
	 * Querying this Uri runs a schema command instead of reading rows.
	 */
	public final static Uri createIndexUri = Uri.parse("content://com.cysania.collection.framework.scan.UPCContentProvider/createindexonupcdata");
	
	private static final int UPC_DESC = 1;
	private static final int BRAND_ID = 2;
	private static final int BRAND_NAME = 3;
	
	private static final int CREATE_INDEX = 4;
	
	private static final UriMatcher uriMatcher;
	static{
		// With NO_MATCH, an unregistered Uri matches as -1 and falls through to the default case,
		// which throws.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.cysania.collection.framework.scan.UPCContentProvider", "upcdescription", UPC_DESC);
		uriMatcher.addURI("com.cysania.collection.framework.scan.UPCContentProvider", "brandid", BRAND_ID);
		uriMatcher.addURI("com.cysania.collection.framework.scan.UPCContentProvider", "brandname", BRAND_NAME);
		uriMatcher.addURI("com.cysania.collection.framework.scan.UPCContentProvider", "createindexonupcdata", CREATE_INDEX);
	}
	
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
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
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// The database is fetched from the DatabaseManager singleton on every query.
		SQLiteDatabase DICT_DB = DatabaseManager.getInstance().getDictDb();;
		switch(uriMatcher.match(uri)){
			case UPC_DESC:
				SQLiteQueryBuilder _sqLiteQueryBuilderUPCDesc = new SQLiteQueryBuilder();
				_sqLiteQueryBuilderUPCDesc.setTables("UPCDATA");
				// An SQLiteException in the UPC lookup is caught and gives a null cursor, while
				// the BRAND_NAME query below lets such exceptions reach the caller.
				try {
					cursor = _sqLiteQueryBuilderUPCDesc.query(DICT_DB, projection, selection, selectionArgs, null, null, sortOrder);
				} catch (SQLiteException e) {
					cursor = null;
				}
				break;
			case BRAND_ID:
				// No data is served for this Uri; returns null
				break;
			case BRAND_NAME:
				SQLiteQueryBuilder _sqLiteQueryBuilderBrand = new SQLiteQueryBuilder();
				_sqLiteQueryBuilderBrand.setTables("BRAND");
				cursor = _sqLiteQueryBuilderBrand.query(DICT_DB, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case CREATE_INDEX:
				try{
					// IF NOT EXISTS makes repeated calls harmless, and every exception is caught
					// here, so the caller gets a null cursor whether or not the index was built.
					DICT_DB.execSQL("CREATE INDEX IF NOT EXISTS upc_data_index ON UPCDATA (UPC_Number)");
				} catch(SQLiteException ex){
					//TODO - Log the Exception
				} catch(Exception ex){
					
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The result is null for BRAND_ID, for CREATE_INDEX and for a failed UPC query.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}

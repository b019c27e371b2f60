/*
 * Exposes the task database's "collection_configuration" table through a content provider with a
 * single table URI. Insert, query and update match the URI to code 1 and throw
 * IllegalArgumentException for anything else. Each call fetches the database from DatabaseManager
 * when it runs, so the provider keeps no database state of its own, and onCreate has nothing to
 * open.
 */
package com.cysania.collection.framework.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import app.db.DatabaseManager;

public class CollectionConfigProvider extends ContentProvider {

    private final String tag = "CollectionConfigProvider";
    /**
     * Unmatched URIs return UriMatcher.NO_MATCH (-1), which falls to the default branches that
     * throw.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The authority and path here must stay identical to the addURI strings below; otherwise
     * clients using this constant get "Unknown URI".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.cysania.collection.framework.config.CollectionConfigProvider/CollectionConfigTable");

    static {
        // Only the exact table path is registered, so a row URI such as
        // ".../CollectionConfigTable/5" does not match and is rejected.
        URI_MATCHER.addURI(
                "com.cysania.collection.framework.config.CollectionConfigProvider", "CollectionConfigTable",
                1);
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

        // The database is fetched before the switch, so it is requested even for a URI that is
        // then rejected.
        final int match = URI_MATCHER.match(uri);
        final SQLiteDatabase db = DatabaseManager.getInstance().getTaskDb();
        switch (match) {
            case 1:

                // Null values are rejected with an SQLException before the database is touched.
                if (values != null) {
                    try {
                        db.insert("collection_configuration", null, values);
                    } catch (SQLException e) {
                        // The failure is logged through LogUtil and then rethrown as a new
                        // SQLException naming the URI, so callers see the URI rather than the
                        // original message.
                        String msg = "Exception in getting data from cinfiguration table:"
                                + e.getMessage();
                        LogUtil.logAppMessage(getContext().getApplicationContext(), "", tag,
                                msg,
                                ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }


                    return null;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final int match = URI_MATCHER.match(uri);
        final SQLiteDatabase db = DatabaseManager.getInstance().getTaskDb();


        switch (match) {
            case 1:
                // The selection and arguments are passed through unchanged, so callers can filter
                // on any column of the table.
                final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

                builder.setTables("collection_configuration");
                // Group-by and having are passed as null; the sortOrder argument sets the order.
                return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = URI_MATCHER.match(uri);
        final SQLiteDatabase db = DatabaseManager.getInstance().getTaskDb();
        int rowCount;

        switch (match) {
            case 1:
                // A null selection updates every row; the count of rows changed is logged and
                // returned to the caller.
                rowCount = db.update("collection_configuration", values, selection,
                        selectionArgs);
                Log.i(tag, "row count " + rowCount);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return rowCount;
    }

}

/*
 * Static SQLite helpers: copy a database bundled in the app assets to a file when that file is
 * missing, list the user tables of an open database, and search such a list ignoring case.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DbUtils {


    /**
     * Copies assets "database/" + dbName to path + copyName in 1 KB chunks, only when the target
     * does not exist yet. The path is concatenated as given, so it needs its trailing separator.
     */
    public static void copyDatabase(Context context, String dbName, String path,String copyName) {
        Log.i("DBUtils", "copyDataBase : " + dbName+"To Path : " + path);
        String outputFilePath = path+copyName;
        File copyFile = new File(outputFilePath);
        if(!copyFile.exists()){
            byte[] buffer = new byte[1024];
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = context.getAssets().open("database/" + dbName);
                outputStream = new FileOutputStream(outputFilePath);
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.close();
                outputStream.flush();
                inputStream.close();
                Log.i("DBUtils", "Database "+ dbName+ "has been copied successfully");
            } catch (IOException e) {
                Log.e("DBUtils", "Failed to copy database " + dbName);
                e.printStackTrace();
                closeQuietly(outputStream);
                // Removing the partial file lets the next call retry the copy instead of keeping a
                // truncated database.
                copyFile.delete();
            } finally {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the table names, an empty list when there are none, or null on an SQLException.
     * Android's metadata table, SQLite's sequence table and Room's master table are left out.
     */
    public static ArrayList<String> listTableNames(SQLiteDatabase database) {
        Cursor cursor = null;
        ArrayList<String> tableList = new ArrayList<>();
        try {
            String query = "SELECT * FROM sqlite_master where type = 'table' and name NOT IN ('android_metadata', 'sqlite_sequence', 'room_master_table')";
            cursor = database.rawQuery(query, null);
            if(cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    // Column 2 of sqlite_master is tbl_name, which for a table row equals its
                    // name.
                    String tableName = cursor.getString(2);
                    tableList.add(tableName);
                }
            }
            return tableList;
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("DBUtils", "Error in handling");
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A null list throws here. A null value gives false, because equalsIgnoreCase(null) returns
     * false.
     */
    public static boolean containsIgnoreCase(ArrayList<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}

package app.csv.convert;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.csvexport.ListenerRegistry;
import app.csvexport.ServerUrls;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

/**
 * This concrete class imports Movement data in CSV format into the application
 * database.
 */
public class MovementConverter extends BaseCsvToSqliteConverter {
    static {
        ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new MovementConverter());
    }

    @Override
    public StringBuilder buildStatement(Context context, String[] tokens, boolean isDryRun, StringBuilder strbuf) {
        return buildInsertQuery(context, tokens, isDryRun, strbuf);
    }

    @Override
    public String getDataDirectory() {
        return ServerUrls.taskSetupUrl;
    }

    @Override
    public String getFilePrefix() {
        return "Movement";
    }

    /**
     * Create the Movement table if it does not already exist
     *
     * @param context the application context
     * @param db      the SQLite db object
     * @return true if successful, false if any errors occured
     */
    @Override
    public boolean dropTables(Context context, SQLiteDatabase db) {
        String query = null;
        try {
            // Clearing runs before CREATE. On a first run the table does not exist yet, so the
            // DELETE fails, prepareDatabase logs the SQLException, and creation still proceeds.
            prepareDatabase(context, db);
            query = "CREATE TABLE IF NOT EXISTS " + "MOVEMENT" + " ( " + "Store_Number INTEGER, " + "Task_Number INTEGER, " + "Upc_Number INTEGER, " + "Attribute INTEGER, " + "CategoryId INTEGER, " + "Description TEXT (50), " + "BrandName  TEXT(50)" + " );";

            //Create the table
            db.execSQL(query);

            return true;
        } catch (SQLException e) {
            String errMsg = "Error while creating the" + "Movement" + " table" + " : " + e.getMessage();

            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg, ILogManager.LogCategory.WARNING);
            Log.e("CSVToSqliteConverter", "Error in creating table");

        }
        return false;
    }

    @Override
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        try {
            // SQLite table names ignore case, so "Movement" names the same table as "MOVEMENT".
            db.execSQL("DELETE FROM " + "Movement");

        } catch (SQLException ex) {
            String errMsg = "Error while dropping the" + "Movement" + " table" + " : " + ex.getMessage();

            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg, ILogManager.LogCategory.WARNING);
            Log.e("CSVToSqliteConverter", "Error in deleting records from table");
        }
    }

    /**
     * Empty; calling it loads the class and runs the static registration.
     */
    public static void initialize() {}

    /**
     * Build an INSERT query string from the supplied data line.
     *
     * @param context  The application context
     * @param tokens   An array of strings from split line
     * @param isDryRun dry run flag, ignored here
     * @param strbuf   Holds the final query string on completion
     * @return the StringBuilder
     */
    private StringBuilder buildInsertQuery(Context context, String[] tokens,
                                           boolean isDryRun, StringBuilder strbuf) {

        strbuf.append("INSERT INTO  ")
                .append("Movement")
                .append(" (Store_Number,Task_Number,Upc_Number ,Attribute,CategoryId,Description,BrandName) ")
                .append(" Values ( ");

        // Numbers are inserted as quoted text. SQLite's INTEGER column affinity stores
        // numeric-looking text as integers.
        strbuf.append("'").append(escapeQuotes(tokens[0])).append("'");
        strbuf.append(",");
        strbuf.append("'").append(escapeQuotes(tokens[1])).append("'");
        strbuf.append(",");
        strbuf.append("'").append(escapeQuotes(tokens[2])).append("'");

        strbuf.append(",");
        // Attribute is always 0, and tokens[3] is ignored.
        strbuf.append(0);

        strbuf.append(",");
        strbuf.append("'").append(escapeQuotes(tokens[4])).append("'");
        strbuf.append(",");
        strbuf.append("'");
        // Description and BrandName are optional. A missing index throws, and the catch turns it
        // into a single space, as does a null token. A five-token line stores ' ' in both columns.
        try {
            if (null == tokens[5]) {
                strbuf.append(" ");
            } else {
                strbuf.append(escapeQuotes(tokens[5]));
            }
        } catch (Exception e) {
            strbuf.append(" ");
        }

        strbuf.append("'");
        strbuf.append(",");

        strbuf.append("'");
        try {
            if (null == tokens[6]) {
                strbuf.append(" ");
            } else {
                strbuf.append(escapeQuotes(tokens[6]));

            }
        } catch (Exception e) {
            strbuf.append(" ");
        }
        strbuf.append("'");

        strbuf.append(" )");

        return strbuf;
    }

    @Override
    public boolean createTables(Context context, SQLiteDatabase db) {
        return false;
    }

}

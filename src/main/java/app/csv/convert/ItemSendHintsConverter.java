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
 * This concrete class imports item_send_hints data in CSV format into the application database.
 */
public class ItemSendHintsConverter extends BaseCsvToSqliteConverter {
    static {
    	// Shares the task setup URL with the other setup converters; the item_send_hints file
    	// prefix selects this one.
    	ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new ItemSendHintsConverter());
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
        return "item_send_hints";
    }

    /**
     * Create the item_send_hints table if it does not already exist
     *
     * @param context the application context
     * @param db      the SQLite db object
     * @return true if successful, false if any errors occured
     */
    @Override
    public boolean dropTables(Context context, SQLiteDatabase db) {
        String query = null;
        try {
            //          Build the query string
            query = "CREATE TABLE IF NOT EXISTS " + "item_send_hints" + " ( "
                    + "keycat_number INTEGER, " + "slot_number INTEGER, " + "hint_type INTEGER, " + "hint_text TEXT, "
                    + "sequence_number INTEGER" + " );";
            //Create the table
            db.execSQL(query);
            return true;
        } catch (SQLException e) {
            String errMsg = "Error while creating the" + "item_send_hints" + " table" + " : "
                    + e.getMessage();
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg,
                    ILogManager.LogCategory.WARNING);
            Log.e("NewItemHintsCSVToSqliteConverter", "Error in creating table");

        }
        return false;
    }

    /**
     * Empty; calling it loads the class and runs the static registration.
     */
    public static void initialize() {}

    @Override
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        try {
            // Each load replaces every hint row. A failure is logged and not rethrown.
            db.execSQL("DELETE FROM " + "item_send_hints");

        } catch (SQLException ex) {
            String errMsg = "Error while dropping the" + "item_send_hints" + " table" + " : "
                    + ex.getMessage();
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg,
                    ILogManager.LogCategory.WARNING);
            Log.e("NewItemHintsCSVToSqliteConverter", "Error in deleting records from table");
        }
    }

    @Override
    public boolean createTables(Context context, SQLiteDatabase db) {
        return false;
    }

    /**
     * Build an INSERT query string from the supplied data line.
     * Columns: keycat_number,slot_number,hint_type ,hint_text,sequence_number
     *
     * @param context
     *            The application context
     * @param tokens
     *            An array of strings from split line
     * @param isDryRun
     *            dry run flag, ignored here
     * @param strbuf
     *            Holds the final query string on completion
     * @return the StringBuilder
     */
    private StringBuilder buildInsertQuery(Context context, String[] tokens, boolean isDryRun, StringBuilder strbuf) {
        {
            // The value order below must follow this column order: keycat, slot, type, text,
            // sequence.
            strbuf.append("INSERT INTO  ").append("item_send_hints")
                    .append(" (keycat_number,slot_number,hint_type ,hint_text,sequence_number) ").append(" Values ( ");

            strbuf.append("'").append(escapeQuotes(tokens[0])).append("'");
            strbuf.append(",");

            // Only a slot token that is exactly one space becomes an unquoted 0. An empty string
            // or any other blank is quoted as it is.
            if (" ".equals(tokens[1])) {
                strbuf.append(0);

            } else {
                strbuf.append("'").append(escapeQuotes(tokens[1])).append("'");
            }

            strbuf.append(",");
            strbuf.append("'");
            // A null hint type or text becomes a single space, so escapeQuotes is never given null
            // here.
            if (tokens[2] == null)
                strbuf.append(" ");
            else
                strbuf.append(escapeQuotes(tokens[2]));
            strbuf.append("'");

            strbuf.append(",");
            strbuf.append("'");
            if (tokens[3] == null)
                strbuf.append(" ");
            else
                strbuf.append(escapeQuotes(tokens[3]));

            strbuf.append("'");

            strbuf.append(",");
            // tokens[4] is read unconditionally, so a line needs at least five tokens.
            strbuf.append("'").append(escapeQuotes(tokens[4])).append("'");

            strbuf.append(" )");

            return strbuf;
        }

    }

}

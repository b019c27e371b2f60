/*
 * Loads rows of a CSV into a CREDENTIAL table of employee IDs and encoded passwords. Loading the
 * class registers one instance under the task setup URL. The converter base then uses the
 * directory and file prefix to find the input, dropTables to create the table when absent,
 * prepareDatabase to empty it, and buildStatement to turn each split line into an INSERT.
 */
package app.csv.convert;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.crypto.CryptoHelper;
import app.csvexport.ListenerRegistry;
import app.csvexport.ServerUrls;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

public class CredentialConverter extends BaseCsvToSqliteConverter {

    static {
        // Runs once per class load, which initialize() triggers, so the registry gets exactly one
        // instance from this class.
        ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new CredentialConverter());
    }


    @Override
    public String getDataDirectory() {
        return ServerUrls.taskSetupUrl;
    }

    @Override
    public String getFilePrefix() {
        return "credentials";
    }

    @Override
    public boolean dropTables(Context context, SQLiteDatabase db) {
        String query = null;
        try {
            query = "CREATE TABLE IF NOT EXISTS CREDENTIAL ( Employee_ID TEXT(16), Password TEXT(64) );";
            db.execSQL(query);
            return true;
        } catch (SQLException e) {

            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", "Error while creating the CREDENTIAL table", ILogManager.LogCategory.WARNING);
            Log.e("CSVToSqliteConverter", "Error in creating table");

        }
        return false;
    }


    @Override
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        try {
            // Every import empties the table first, so credentials from an earlier import are not
            // kept alongside the new ones.
            db.execSQL("DELETE FROM CREDENTIAL");

        } catch (SQLException ex) {
            String errMsg = "Error while dropping the CREDENTIAL table : " + ex.getMessage();
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg, ILogManager.LogCategory.WARNING);
            Log.e("CSVToSqliteConverter", "Error in deleting records from table");
        }
    }


    /**
     * Empty; calling it loads the class and runs the static registration.
     */
    public static void initialize() {}


    @Override
    public boolean createTables(Context context, SQLiteDatabase db) {
        return false;
    }


    @Override
    public StringBuilder buildStatement(Context context, String[] tokens,
                                        boolean isDryRun, StringBuilder strbuf) {
        // Every line becomes an INSERT; there is no leading A/U/D action token as in the brand
        // feed, so tokens[0] is already the employee ID.
        return buildInsertQuery(context, tokens, isDryRun, strbuf);
    }


    private StringBuilder buildInsertQuery(Context context, String[] tokens,
                                           boolean isDryRun, StringBuilder strbuf) {
        Log.d("CSVToSqliteConverter", "buildInsertQuery called");

        strbuf.append("INSERT INTO CREDENTIAL (Employee_ID,Password) Values (");
        strbuf.append("'" + escapeQuotes(tokens[0]) + "',");
        // The second token goes through CryptoHelper.encode with flag 0 instead of escapeQuotes,
        // so Password holds the encoded value rather than the CSV text.
        strbuf.append("'" + CryptoHelper.encode(context, tokens[1], 0) + "'");
        strbuf.append(")");
        return strbuf;

    }

}

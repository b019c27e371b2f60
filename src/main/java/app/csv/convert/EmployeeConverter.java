/*
 * Loads CSV rows into an EMPLOYEE table keyed by Employee_ID. Loading the class registers one
 * instance under the task setup URL. dropTables creates the table when missing and adds the
 * Dry_Run, State_Code and Country_Code columns to tables that lack them, setting hasDryRun on the
 * way. prepareDatabase then empties the table, and buildStatement maps each split line to one
 * INSERT. That INSERT's column list depends on hasDryRun, so dropTables must run before lines are
 * converted.
 */
package app.csv.convert;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.csvexport.ListenerRegistry;
import app.csvexport.ServerUrls;
import app.db.DatabaseManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

public class EmployeeConverter extends BaseCsvToSqliteConverter {
    /**
     * Shared by dropTables and buildInsertQuery; it is false until dropTables runs, and a
     * dropTables call that gets through all three column checks leaves it true.
     */
    boolean hasDryRun = false;

    static {
        ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new EmployeeConverter());
    }


    @Override
    public String getDataDirectory() {
        return ServerUrls.taskSetupUrl;
    }

    @Override
    public String getFilePrefix() {
        return "emplyoees";
    }

    @Override
    public boolean dropTables(Context context, SQLiteDatabase db) {
        String query = null;
        try {
            query = "CREATE TABLE IF NOT EXISTS EMPLOYEE ( Employee_ID TEXT(16), First_Name TEXT(64), Last_Name TEXT(64), Market_Number INTEGER, Area_Number INTEGER, Territory_Number INTEGER, Phone_Number TEXT(16), Employee_Type TEXT (10), Dry_Run INTEGER, Vendor_Id INTEGER, PRIMARY KEY (Employee_ID) );";
            db.execSQL(query);

            // The checks query the task database held by DatabaseManager, not the db argument.
            // CREATE TABLE IF NOT EXISTS leaves an existing table with an older layout untouched,
            // so each ALTER adds a column such a table may be missing.
            hasDryRun = DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(), "EMPLOYEE", "Dry_Run");
            if (!hasDryRun) {
                // run time upgrading the database table in case the column doesn't exist
                db.execSQL("ALTER TABLE EMPLOYEE " + " ADD " + " Dry_Run INTEGER ");
                hasDryRun = true;
            }

            // The same flag is reused for each column check, so whichever branch runs, it is true
            // once the last check finishes.
            hasDryRun = DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(), "EMPLOYEE", "State_Code");
            if (!hasDryRun) {
                // run time upgrading the database table in case the column doesn't exist
                db.execSQL("ALTER TABLE EMPLOYEE " + " ADD " + " State_Code TEXT(16) ");
                hasDryRun = true;
            }

            hasDryRun = DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(), "EMPLOYEE", "Country_Code");
            if (!hasDryRun) {
                // run time upgrading the database table in case the column doesn't exist
                db.execSQL("ALTER TABLE EMPLOYEE " + " ADD " + " Country_Code INTEGER ");
                hasDryRun = true;
            }
            // An SQLException from the create or any ALTER skips the remaining steps and makes the
            // method return false.
            return true;
        } catch (SQLException e) {
            String errMsg = "Error while creating the " + "EMPLOYEE table" + " : " + e.getMessage();

            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg, ILogManager.LogCategory.WARNING);
            Log.e("CSVToSqliteConverter", "Error in creating table");

        }
        return false;
    }

    @Override
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        try {
            // Removes all rows so that each import fully replaces the employee list.
            db.execSQL("DELETE FROM EMPLOYEE");

        } catch (SQLException ex) {
            String errMsg = "Error while dropping the " + "EMPLOYEE table" + " : " + ex.getMessage();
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
        return buildInsertQuery(tokens, isDryRun, strbuf);
    }


    private StringBuilder buildInsertQuery(String[] tokens,
                                           boolean isDryRun, StringBuilder strbuf) {

        // With hasDryRun set, twelve columns are listed; otherwise Dry_Run is left out of the
        // list.
        if (hasDryRun) {
            strbuf.append("INSERT INTO EMPLOYEE (Employee_ID,First_Name,Last_Name,Market_Number,Area_Number,Territory_Number,Phone_Number,Employee_Type,Dry_Run,Vendor_Id,State_Code,Country_Code) Values (");
        } else {
            strbuf.append("INSERT INTO EMPLOYEE (Employee_ID,First_Name,Last_Name,Market_Number,Area_Number,Territory_Number,Phone_Number,Employee_Type,Vendor_Id,State_Code,Country_Code) Values (");
        }

        // Token mapping: 0 is the ID, 1 the first name, 2 the last name, 3 Market_Number, 5
        // Area_Number and 6 Territory_Number. tokens[4] is not read, and Phone_Number and
        // Employee_Type are written as empty strings.
        strbuf.append("'" + escapeQuotes(tokens[0]) + "',");
        strbuf.append("'" + escapeQuotes(tokens[1]) + "',");
        strbuf.append("'" + escapeQuotes(tokens[2]) + "',");
        strbuf.append("'" + escapeQuotes(tokens[3]) + "',");
        strbuf.append("'" + escapeQuotes(tokens[5]) + "',");
        strbuf.append("'" + escapeQuotes(tokens[6]) + "',");
        strbuf.append("'" + "" + "',");
        strbuf.append("''");
        // Dry_Run and Vendor_Id take tokens[7] and tokens[8] when the line is long enough, and
        // fall back to a bare 0 otherwise.
        if (tokens.length > 7) {
            strbuf.append(",'" + escapeQuotes(tokens[7]) + "'");
        } else {
            strbuf.append(",0");
        }
        if (tokens.length > 8) {
            strbuf.append(",'" + escapeQuotes(tokens[8]) + "'");
        } else {
            strbuf.append(",0");
        }

        // State_Code and Country_Code are read from tokens[9] and tokens[10] with no length check,
        // so a line needs at least eleven tokens or this throws ArrayIndexOutOfBoundsException.
        strbuf.append(",'" + escapeQuotes(tokens[9]) + "'");
        strbuf.append(",'" + escapeQuotes(tokens[10]) + "'");
        strbuf.append(")");

        return strbuf;
    }

}

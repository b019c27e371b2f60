/*
 * Creates the item_send_upclist table and fills it from new-item UPC list CSV rows, one INSERT
 * statement per row. Loading the class registers a single instance with ListenerRegistry under
 * ServerUrls.taskSetupUrl. dropTables creates the table if it is absent, prepareDatabase deletes
 * every row of the previous list, and buildStatement appends a 28-column INSERT for each row to
 * the caller's StringBuilder. Numeric columns go through quoteNumber and text columns through
 * escapeQuotes, with fixed substitutes for null or blank fields.
 */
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
 * Loads the new item UPC list CSV rows into the item_send_upclist table.
 */
public class NewItemUpcListConverter extends BaseCsvToSqliteConverter {

    static {
        // Runs once, when the class is first loaded, so the converter is registered before any of
        // its methods are used; ensureLoaded exists to force that load.
        ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new NewItemUpcListConverter());
    }

    // Empty; calling it loads the class and runs the static registration.
    public static void ensureLoaded() {}

    @Override
    public boolean createTables(Context context, SQLiteDatabase db) {
        // Returns false and leaves the database unchanged; the table is created in dropTables
        // instead.
        return false;
    }

    @Override
    public String getFilePrefix() {
        // The prefix string is the same as the name of the table this converter fills.
        return "item_send_upclist";
    }

    @Override
    public String getDataDirectory() {
        return ServerUrls.taskSetupUrl;
    }

    @Override
    public boolean dropTables(Context context, SQLiteDatabase db) {
        try {

            // CREATE TABLE IF NOT EXISTS leaves an existing table and its rows untouched. The
            // table has no key, so rows with the same UPC are all kept. On success the method
            // returns true.
            db.execSQL("CREATE TABLE IF NOT EXISTS item_send_upclist ( "+
                "iri_upc_number"+" INTEGER, "
                +"product_upc"+" INTEGER, "
                +"employee_id"+" TEXT, "
                +"iri_week"+" INTEGER, "
                +"priority"+" INTEGER, "
                +"item_type"+" TEXT, "
                +"area"+" INTEGER, "
                +"territory"+" INTEGER, "
                +"item_number"+" INTEGER, "
                +"store_number_1"+" INTEGER, "
                +"store_number_2"+" INTEGER, "
                +"store_number_3"+" INTEGER, "
                +"store_number_4"+" INTEGER, "
                +"store_number_5"+" INTEGER, "
                +"keycat_number"+" INTEGER, "
                +"keycat_name"+" TEXT, "
                +"dictionary_upc_description"+" TEXT, "
                +"store_upc_description_1"+" TEXT, "
                +"store_upc_description_2"+" TEXT, "
                +"store_upc_description_3"+" TEXT, "
                +"store_upc_description_4"+" TEXT, "
                +"store_upc_description_5"+" TEXT, "
                +"price"+" INTEGER, "
                +"aisle"+" INTEGER, "
                +"shelf"+" INTEGER, "
                +"display"+" TEXT, "
                +"brand_name"+" TEXT, "
                +"image_flag"+" INTEGER "
                + ");" );

            return true;
        } catch (SQLException e) {

            String message = "Error while creating the" +
                "item_send_upclist"+ " table : " + e.getMessage();
            // A failed CREATE is reported twice, as a WARNING through LogUtil and as an error in
            // the Android log, and the method then returns false instead of throwing.
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", message,
                    ILogManager.LogCategory.WARNING);
            Log.e("NewItemUPCListCSVToSqliteConverter", "Error in creating table");
            return false;
        }
    }

    @Override
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        // A failed DELETE is logged and swallowed, so the conversion carries on and new rows are
        // added to whatever rows remain.
        try {
            // clear the rows of the previous list
            db.execSQL("DELETE FROM item_send_upclist");
        } catch (SQLException e) {
            String message = "Error while dropping the" +
                "item_send_upclist"+ " table : " + e.getMessage();
            //Log Exception
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", message,
                    ILogManager.LogCategory.WARNING);
            Log.e("NewItemUPCListCSVToSqliteConverter", "Error in deleting records from table");
        }
    }

    @Override
    public StringBuilder buildStatement(Context context, String[] fields, boolean firstRecord, StringBuilder query) {
        // firstRecord and context are handed on unchanged, and every row, including the first,
        // produces an INSERT.
        return buildUpcInsertQuery(context, fields, firstRecord, query);
    }

    /**
     * Builds the query to insert the newItemUpcDetails to item_send_upclist table.
     *
     * @param context - application context.
     * @param values - Array of string containing column values
     * @return completed query object for inserting into db
     */

    private StringBuilder buildUpcInsertQuery(Context context, String values[], boolean firstRecord, StringBuilder query) {
        // Appends to the caller's query rather than making a new builder and reads values[0] to
        // values[27] by position, so a row with fewer than 28 fields throws
        // ArrayIndexOutOfBoundsException. A null text field becomes a single space. A store
        // number, aisle or shelf field equal to " " becomes an unquoted 0. For example, values[9]
        // = " " gives 0, values[9] = "812" gives '812', and values[9] = null gives null.
        query.append("INSERT INTO " + " " + "item_send_upclist")
            .append(" (iri_upc_number,product_upc,employee_id ,iri_week,priority,item_type,area,territory,item_number" + ",store_number_1,store_number_2,store_number_3,store_number_4,store_number_5" + ",keycat_number,keycat_name,dictionary_upc_description,store_upc_description_1,store_upc_description_2,store_upc_description_3,store_upc_description_4,store_upc_description_5" + ",price,aisle,shelf,display,brand_name,image_flag) ")
            .append(" Values ( ")
            .append(quoteNumber(values[0]))
            .append(",").append(quoteNumber(values[1]))
            .append(",").append("'").append(values[2] == null ? " " : escapeQuotes(values[2])).append("'")
            .append(",").append(quoteNumber(values[3]))
            .append(",").append(quoteNumber(values[4]))
            .append(",").append("'").append(values[5] == null ? " " : escapeQuotes(values[5])).append("'")
            .append(",").append(quoteNumber(values[6]))
            .append(",").append(quoteNumber(values[7]))
            .append(",").append(quoteNumber(values[8]))
            .append(",").append(" ".equals(values[9])? 0:quoteNumber(values[9]))
            .append(",").append(" ".equals(values[10])? 0:quoteNumber(values[10]))
            .append(",").append(" ".equals(values[11])? 0:quoteNumber(values[11]))
            .append(",").append(" ".equals(values[12])? 0:quoteNumber(values[12]))
            .append(",").append(" ".equals(values[13])? 0:quoteNumber(values[13]))
            .append(",").append(quoteNumber(values[14]))
            .append(",").append("'").append(values[15] == null ? " " : escapeQuotes(values[15])).append("'")
            .append(",").append("'").append(values[16] == null ? " " : escapeQuotes(values[16])).append("'")
            .append(",").append("'").append(values[17] == null ? " " : escapeQuotes(values[17])).append("'")
            .append(",").append("'").append(values[18] == null ? " " : escapeQuotes(values[18])).append("'")
            .append(",").append("'").append(values[19] == null ? " " : escapeQuotes(values[19])).append("'")
            .append(",").append("'").append(values[20] == null ? " " : escapeQuotes(values[20])).append("'")
            .append(",").append("'").append(values[21] == null ? " " : escapeQuotes(values[21])).append("'")
            .append(",").append(quoteNumber(values[22]))
            .append(",").append(" ".equals(values[23])? 0:quoteNumber(values[23]))
            .append(",").append(" ".equals(values[24])? 0:quoteNumber(values[24]))
            .append(",").append("'").append(values[25] == null ? " " : escapeQuotes(values[25])).append("'")
            .append(",").append("'").append(values[26] == null ? " " : escapeQuotes(values[26])).append("'")
            .append(",").append(quoteNumber(values[27]))
        .append(" )");

        // The same StringBuilder that was passed in, now holding one more INSERT statement.
        return query;
    }

    /**
     * A null value becomes the bare SQL keyword null, so the column stores NULL. Any other value
     * is passed through escapeQuotes and wrapped in single quotes; for example "4021" becomes
     * '4021', and SQLite's INTEGER affinity then stores it as a number.
     */
    private String quoteNumber(String value) {
        return value == null ? "null" : "'" + escapeQuotes(value) + "'";
    }
}

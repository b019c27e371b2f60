/*
 * Converts UPC CSV rows into INSERT, UPDATE or DELETE statements for the UPCDATA table. Two
 * instances are registered when the class loads: one for the full UPC URL and one for the delta
 * URL. The key each is given sets its data directory and whether prepareDatabase empties the table
 * first. buildStatement chooses the statement from the action code in column 0. The statement text
 * is appended to the caller's builder and is not executed here.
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
 * A CSV to SQLITE database converter for upc data
 */
public class UpcDataConverter extends BaseCsvToSqliteConverter {

  /**
   * True only on the instance keyed to upcFullUrl, as set by applyKey. It drives both table
   * clearing and isMergeMode.
   */
  private boolean clearOnSync = false;

  /**
   * Registry key and data directory of this instance. It is set only through applyKey in the
   * static block.
   */
  private String key = null;

  static {
    // The full instance clears UPCDATA before loading.
    UpcDataConverter full = new UpcDataConverter();
    full.applyKey(ServerUrls.upcFullUrl);
    ListenerRegistry.getInstance().register(ServerUrls.upcFullUrl, full);

    // The delta instance keeps existing rows and applies changes to them.
    UpcDataConverter delta = new UpcDataConverter();
    delta.applyKey(ServerUrls.upcDeltaUrl);
    ListenerRegistry.getInstance().register(ServerUrls.upcDeltaUrl, delta);
  }

  // Calling this loads the class, which runs the static registration.
  public static void ensureLoaded() {
  }

  /**
   * A key matching neither URL leaves clearOnSync at its initial false.
   */
  private void applyKey(String key) {
    this.key = key;
    if (key.equals(ServerUrls.upcDeltaUrl)) {
      clearOnSync = false;
    } else if (key.equals(ServerUrls.upcFullUrl)) {
      clearOnSync = true;
    }
  }

  /**
   * Builds a 24-column insert. Field positions shift by one depending on deviceTask: start is 0
   * for device tasks and 1 otherwise. For example, the UPC number is read from columns[1] on a
   * device task and from columns[2] otherwise.
   */
  private StringBuilder buildInsertStatement(Context appContext, String[] columns, boolean deviceTask, StringBuilder sb) {
    // 1 - Start the INSERT INTO statement, the new row will be added to the UPCDATA table.
    sb.append("INSERT INTO ")
      .append("UPCDATA")
      .append(" (")
      .append("UPC_Number").append(",")
      .append("UPC_Generation").append(",")
      .append("KeyCat_Number").append(",")
      .append("Brand_Id").append(",")
      .append("Company_Id").append(",")
      .append("Description").append(",")
      .append("volume_Amount").append(",")
      .append("Volume_Type").append(",")
      .append("CStore_Item_Flag").append(",")
      .append("Grocery_Item_Flag").append(",")
      .append("Mass_Item_Flag").append(",")
      .append("Drug_Item_Flag").append(",")
      .append("Display_Type_Flag").append(",")
      .append("Grocery_Outlet_Attribute").append(",")
      .append("Mass_Outlet_Attribute").append(",")
      .append("Drug_Outlet_Attribute").append(",")
      .append("Conv_Outlet_Attribute").append(",")
      .append("Club_Outlet_Attribute").append(",")
      .append("Liquor_Outlet_Attribute").append(",")
      .append("Walmart_Outlet_Attribute").append(",")
      .append("Dollar_Outlet_Attribute").append(",")
      .append("Outlet_Attribute_1").append(",")
      .append("Outlet_Attribute_2").append(",")
      .append("Outlet_Attribute_3")
      .append(")");

    sb.append(" Values (");

    // With start 1, the positions match those used by buildUpdateStatement. For example, UPC
    // generation is at columns[3] in both.
    int start = deviceTask ? 0 : 1;

    // 4 - Add upc number
    sb.append(sqlNumber(columns[start + 1])).append(",");
    // 5 - Add upc generation
    sb.append(sqlNumber(columns[start + 2])).append(",");
    // 5 - Add key cat number
    sb.append(sqlNumber(columns[start + 3])).append(",");
    // 6 - Add brand id
    sb.append("'").append(escapeQuotes(columns[start + 4])).append("'").append(",");
    // 7 - Add company id
    sb.append(sqlNumber(columns[start + 5])).append(",");
    // 8 - Add description
    sb.append("'").append(escapeQuotes(columns[start + 6])).append("'").append(",");
    // 9 - Add volume amount
    sb.append(sqlNumber(columns[start + 7])).append(",");
    // 10 - Add CStore volume type
    sb.append("'").append(escapeQuotes(columns[start + 8])).append("'").append(",");
    // 11 - Add cstore item flag
    sb.append("'").append(escapeQuotes(columns[start + 9])).append("'").append(",");
    // 12 - Add grocery item flag
    sb.append("'").append(escapeQuotes(columns[start + 10])).append("'").append(",");
    // 13 - Add mass item flag
    sb.append("'").append(escapeQuotes(columns[start + 11])).append("'").append(",");
    // 14 - Add drug item flag
    sb.append("'").append(escapeQuotes(columns[start + 12])).append("'").append(",");
    // 15 - Add display type flag
    sb.append("'").append(escapeQuotes(columns[start + 13])).append("'").append(",");
    // 16 - Add grocery outlet attribute
    sb.append(sqlNumber(columns[start + 14])).append(",");
    // 17 - Add mass outlet attribute
    sb.append(sqlNumber(columns[start + 16])).append(",");
    // 18 - Add drug outlet attribute
    sb.append(sqlNumber(columns[start + 15])).append(",");
    // 19 - Add conv(c-store) outlet attribute
    sb.append(sqlNumber(columns[start + 17])).append(",");
    // 20 - Add club outlet attribute
    sb.append(sqlNumber(columns[start + 18])).append(",");
    // 21 - Add liquor outlet attribute
    sb.append(sqlNumber(columns[start + 19])).append(",");
    // 22 - Add wal-mart outlet attribute
    sb.append(sqlNumber(columns[start + 20])).append(",");
    // 23 - Add dollar outlet attribute
    sb.append(sqlNumber(columns[start + 21])).append(",");
    // 24 - Add outlet attribute 1
    sb.append(sqlNumber(columns[start + 22])).append(",");
    // 25 - Add outlet attribute 2
    sb.append(sqlNumber(columns[start + 23])).append(",");
    // 26 - Add outlet attribute 3
    sb.append(sqlNumber(columns[start + 24]));

    sb.append(")");

    return sb;
  }

  /**
   * Uses fixed indices that match the non-device layout, with the UPC number in columns[2] as the
   * key. A UPC with no existing row leaves the table unchanged; no row is inserted.
   */
  private StringBuilder buildUpdateStatement(Context appContext, String[] columns, StringBuilder sb) {
    sb.append("UPDATE ")
      .append("UPCDATA")
      .append(" SET ")
      .append("UPC_Generation").append("=").append(sqlNumber(columns[3])).append(",")
      .append("KeyCat_Number").append("=").append(sqlNumber(columns[4])).append(",")
      .append("Brand_Id").append("=")
      .append("'").append(escapeQuotes(columns[5])).append("'").append(",")
      .append("Company_Id").append("=").append(sqlNumber(columns[6])).append(",")
      .append("Description").append("=")
      .append("'").append(escapeQuotes(columns[7])).append("'").append(",")
      .append("volume_Amount").append("=").append(sqlNumber(columns[8])).append(",")
      .append("Volume_Type").append("=")
      .append("'").append(escapeQuotes(columns[9])).append("'").append(",")
      .append("CStore_Item_Flag").append("=")
      .append("'").append(escapeQuotes(columns[10])).append("'").append(",")
      .append("Grocery_Item_Flag").append("=")
      .append("'").append(escapeQuotes(columns[11])).append("'").append(",")
      .append("Mass_Item_Flag").append("=")
      .append("'").append(escapeQuotes(columns[12])).append("'").append(",")
      .append("Drug_Item_Flag").append("=")
      .append("'").append(escapeQuotes(columns[13])).append("'").append(",")
      .append("Display_Type_Flag").append("=")
      .append("'").append(escapeQuotes(columns[14])).append("'").append(",")
      .append("Grocery_Outlet_Attribute").append("=").append(sqlNumber(columns[15]))
      .append(",")
      .append("Mass_Outlet_Attribute").append("=").append(sqlNumber(columns[17]))
      .append(",")
      .append("Drug_Outlet_Attribute").append("=").append(sqlNumber(columns[16]))
      .append(",")
      .append("Conv_Outlet_Attribute").append("=").append(sqlNumber(columns[18]))
      .append(",")
      .append("Club_Outlet_Attribute").append("=").append(sqlNumber(columns[19]))
      .append(",")
      .append("Liquor_Outlet_Attribute").append("=").append(sqlNumber(columns[20]))
      .append(",")
      .append("Walmart_Outlet_Attribute").append("=").append(sqlNumber(columns[21]))
      .append(",")
      .append("Dollar_Outlet_Attribute").append("=").append(sqlNumber(columns[22]))
      .append(",")
      .append("Outlet_Attribute_1").append("=").append(sqlNumber(columns[23]))
      .append(",")
      .append("Outlet_Attribute_2").append("=").append(sqlNumber(columns[24]))
      .append(",")
      .append("Outlet_Attribute_3").append("=").append(sqlNumber(columns[25]))
      .append(" ")
      .append("WHERE ")
      .append("UPC_Number").append("=").append(sqlNumber(columns[2]));

    return sb;
  }

  /**
   * Removes the row whose UPC_Number equals columns[2].
   */
  private StringBuilder buildDeleteStatement(Context appContext, String[] columns, StringBuilder sb) {
    sb.append("DELETE FROM ")
      .append("UPCDATA")
      .append(" WHERE ")
      .append("UPC_Number").append("=").append(sqlNumber(columns[2]));

    return sb;
  }

  /**
   * Null becomes null, trimmed numeric text is left unquoted, and any other value is quoted with
   * escaped quotes. For example, "0012" stays 0012 and "N/A" becomes 'N/A'.
   */
  private String sqlNumber(String value) {
    if (value == null) {
      return "null";
    }
    String trimmed = value.trim();
    if (trimmed.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?")) {
      return trimmed;
    }
    return "'" + escapeQuotes(value) + "'";
  }

  @Override
  public String getFilePrefix() {
    // File name prefix shared by both the full and the delta UPC files.
    return "UPC_";
  }

  @Override
  public boolean isMergeMode() {
    // Returns the same flag that clears the table: true for the full instance and false for the
    // delta instance.
    return clearOnSync;
  }

  @Override
  public boolean createTables(Context appContext, SQLiteDatabase db) {
    // Creates nothing; the table is created in dropTables.
    return false;
  }

  @Override
  public boolean dropTables(Context appContext, SQLiteDatabase db) {
    // Create the UPC DATA table.
    try {
      // UPC_Number is the primary key. An "A" row for a UPC that is already stored would violate
      // it, which is why the full load empties the table first.
      db.execSQL("CREATE TABLE IF NOT EXISTS "
                 + "UPCDATA"
                 + " ( "
                 + "UPC_Number INTEGER, "
                 + "UPC_Generation INTEGER, "
                 + "KeyCat_Number INTEGER, "
                 + "Brand_Id TEXT(5), "
                 + "Company_Id INTEGER, "
                 + "Description TEXT (32), "
                 + "volume_Amount REAL, "
                 + "Volume_Type TEXT (2), "
                 + "CStore_Item_Flag TEXT (1), "
                 + "Grocery_Item_Flag TEXT (1), "
                 + "Mass_Item_Flag TEXT (1), "
                 + "Drug_Item_Flag TEXT (1), "
                 + "Display_Type_Flag TEXT (1), "
                 + "Grocery_Outlet_Attribute INTEGER, "
                 + "Mass_Outlet_Attribute INTEGER, "
                 + "Drug_Outlet_Attribute INTEGER, "
                 + "Conv_Outlet_Attribute INTEGER, "
                 + "Club_Outlet_Attribute INTEGER, "
                 + "Liquor_Outlet_Attribute INTEGER, "
                 + "Walmart_Outlet_Attribute INTEGER, "
                 + "Dollar_Outlet_Attribute INTEGER, "
                 + "Outlet_Attribute_1 INTEGER, "
                 + "Outlet_Attribute_2 INTEGER, "
                 + "Outlet_Attribute_3 INTEGER,"
                 + " PRIMARY KEY (" + "UPC_Number" + "));");
    } catch (SQLException e) {
      // Logs the failure and returns false, leaving any existing table as it was.
      String message = "Error while creating the" + "UPCDATA" + " table : " + e.getMessage();
      LogUtil.logAppMessage(appContext.getApplicationContext(), "", "CSVToSQLiteConversion", message, ILogManager.LogCategory.WARNING);
      Log.e("CSVToSqliteConverter", "Error in creating table");
      return false;
    }

    return true;
  }

  @Override
  public void prepareDatabase(Context appContext, SQLiteDatabase db) {
    // Only the full instance clears the table. Delta files rely on the rows already stored.
    if (clearOnSync) {
      try {
        db.execSQL("DELETE FROM "
                   + "UPCDATA");
      } catch (SQLException e) {
        String message =
            "Error while dropping the" + "UPCDATA" + " table : " + e.getMessage();
        LogUtil.logAppMessage(appContext.getApplicationContext(), "",
            "CSVToSQLiteConversion", message, ILogManager.LogCategory.WARNING);
        Log.e("CSVToSqliteConverter", "Error in deleting records from table");
      }
    }
  }

  @Override
  public StringBuilder buildStatement(Context appContext, String[] columns, boolean deviceTask, StringBuilder sb) {
    /*
     * Check the first column (action column) to determine the type of database operation:
     * "A" inserts, "U" updates and "D" deletes a row.
     */
    if (columns[0].equals("A")) {
      return buildInsertStatement(appContext, columns, deviceTask, sb);
    } else if (columns[0].equals("U")) {
      return buildUpdateStatement(appContext, columns, sb);
    } else if (columns[0].equals("D")) {
      return buildDeleteStatement(appContext, columns, sb);
    }
    // Any action code other than A, U or D yields no statement.
    return null;
  }

  @Override
  public String getDataDirectory() {
    // One of the two registered URLs, as set by applyKey.
    return key;
  }
}

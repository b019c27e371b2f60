/*
 * Imports comma- or pipe-delimited text files from one directory into SQLite tables, with
 * subclasses supplying the directory, the file-name prefix, database setup and the SQL for each
 * row. upgrade collects the matching files, prepares the database, sorts the paths and hands each
 * file to importFile. importFile splits every line, has buildStatement write SQL into a shared
 * StringBuilder and runs it, with special update-then-insert handling for UPC files. The file
 * counters, context and weakly held SyncHandler are fields set by upgrade, so importFile and
 * sendProgress depend on upgrade having run first. Progress is posted to the handler as
 * percentages across all files.
 */
package app.csv.convert;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import app.csvexport.DbUpgradeHandler;
import app.db.DatabaseManager;
import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandler;
import com.cysania.collection.framework.sync.SyncHandlerThread;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * BaseCsvToSqliteConverter
 * generalizes and abstracts out common steps in conversion of csv data to sqlite tables
 * intended for overriding by each csv file that is required to be inserted into sqlite tables
 * as such, it uses template method pattern to fix the order of the processing steps
 */
@SuppressLint("DefaultLocale")
public abstract class BaseCsvToSqliteConverter implements DbUpgradeHandler  {

    // column values used to update an existing UPC record
    private  ContentValues buildUpdateContents(Context context,String[] values) {
        // Maps fixed row positions 3 to 25 onto UPCDATA columns; position 0 is the action code, 2
        // is the UPC number used in the where clause, and 1 is not used. Note that index 16 feeds
        // Drug_Outlet_Attribute and 17 feeds Mass_Outlet_Attribute. A row with fewer than 26
        // fields throws here, which importFile's per-row catch handles.
        Log.d("BaseCSVToSQLiteConverter","buildUpdateQueryContents");
        ContentValues cv = new ContentValues();
        cv.put("UPC_Generation",values[3]);
        cv.put("KeyCat_Number",values[4]);
        cv.put("Brand_Id",values[5]);
        cv.put("Company_Id",values[6]);
        cv.put("Description",values[7]);
        cv.put("volume_Amount",values[8]);
        cv.put("Volume_Type",values[9]);
        cv.put("CStore_Item_Flag",values[10]);
        cv.put("Grocery_Item_Flag",values[11]);
        cv.put("Mass_Item_Flag",values[12]);
        cv.put("Drug_Item_Flag",values[13]);
        cv.put("Display_Type_Flag",values[14]);
        cv.put("Grocery_Outlet_Attribute",values[15]);
        cv.put("Mass_Outlet_Attribute",values[17]);
        cv.put("Drug_Outlet_Attribute",values[16]);
        cv.put("Conv_Outlet_Attribute",values[18]);
        cv.put("Club_Outlet_Attribute",values[19]);
        cv.put("Liquor_Outlet_Attribute",values[20]);
        cv.put("Walmart_Outlet_Attribute",values[21]);
        cv.put("Dollar_Outlet_Attribute",values[22]);
        cv.put("Outlet_Attribute_1",values[23]);
        cv.put("Outlet_Attribute_2",values[24]);
        cv.put("Outlet_Attribute_3",values[25]);
        return cv;
    }

    // directory holding the csv files
    public abstract String getDataDirectory();

    // file prefix corresponding to the csv file - used in template default implementation
    public abstract String getFilePrefix();

    /// set if merge type db import is required
    public boolean isMergeMode() {
        // The returned flag is passed unchanged to every buildStatement call as its mergeType
        // argument.
        return false;
    }

    /**
     * Returns false when reading throws or when Assignment post-processing fails; a failing row
     * only clears result and reading continues with the next line.
     */
    private boolean importFile(Context context, SQLiteDatabase db, File csvFile, boolean mergeMode, String processingStep) {
        SQLiteDatabase collectionDb;
        Log.i("BaseCSVToSQLiteConverter","Insert to UPC DB started Time ::"+System.currentTimeMillis());
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        // Incremented before any line is read, so during this file the counter holds its 1-based
        // position, which the overall progress formula relies on.
        mTotalFilesProcessed++;

        boolean result = true;
        String[] values = null;
        StringBuilder statement;

        // Reused for every line: it is cleared after each split and buildStatement appends the
        // row's SQL into it.
        StringBuilder sb = new StringBuilder(10 * 1024);

        int count = 0;
        long totalProgress = 0;
        // Used only as the progress denominator; an empty file never enters the read loop, so a
        // zero length is never divided by.
        int fileLength =  (int)csvFile.length();

        int currentProgress = 0;
        int percentage = 0;

        ISyncManager.CurrentOperationInProgress currentOperation = ISyncManager.CurrentOperationInProgress.PROCESSING_UPCDB;
        Log.d("BaseCSVToSQLiteConverter","############### processingStep = " + processingStep);
        Log.d("BaseCSVToSQLiteConverter","################### processing file - " + mTotalFilesProcessed + "/" + mTotalFilesToProcess);
        Log.d("BaseCSVToSQLiteConverter","################### processing file name:: -  " + csvFile.toString());
        // Task imports report as task-database processing and first add any missing GPS and
        // coordinate columns to the task and collection databases. This runs once per file, and
        // its errors are swallowed so the import still goes ahead.
        if (getDataDirectory().contains("task_")) {
            currentOperation = ISyncManager.CurrentOperationInProgress.PROCESSING_TASKDB;
            try {
                collectionDb = DatabaseManager.getInstance().getCollectionDb();
                boolean isLatExists = DatabaseManager.columnExists(collectionDb, "EVENTS","Lattitude");
                boolean isLongExists = DatabaseManager.columnExists(collectionDb, "EVENTS","Longitude");

                boolean gpsSetting = DatabaseManager.columnExists(db, "task_master","GPS_Setting");
                boolean latitudeForStore = DatabaseManager.columnExists(db, "STORE","latitude");
                boolean LongitudeForStore = DatabaseManager.columnExists(db, "STORE","longitude");
                if(!gpsSetting)
                    db.execSQL("ALTER TABLE task_master ADD COLUMN GPS_Setting INTEGER DEFAULT 0");
                if(!latitudeForStore && DatabaseManager.tableExists(db,"STORE"))
                    db.execSQL("ALTER TABLE STORE ADD COLUMN latitude TEXT");
                if(!LongitudeForStore && DatabaseManager.tableExists(db,"STORE"))
                    db.execSQL("ALTER TABLE STORE ADD COLUMN longitude TEXT");
                if(!isLatExists)
                    collectionDb.execSQL("ALTER TABLE EVENTS ADD COLUMN Lattitude TEXT");
                if(!isLongExists)
                    collectionDb.execSQL("ALTER TABLE EVENTS ADD COLUMN Longitude TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            fileReader = new FileReader(csvFile.getAbsoluteFile());
            bufferedReader = new BufferedReader(fileReader);
            String line;

            while ((line = bufferedReader.readLine()) != null) {

                // Files whose path names one of these three item_send files are split on "|"; all
                // others use String.split on commas, which drops trailing empty fields, so "a,b,,"
                // yields two fields.
                if(csvFile.toString().contains("item_send_hints") || csvFile.toString().contains("item_send_stores") || csvFile.toString().contains("item_send_upclist"))
                {
                    values = splitByDelimiter(line,"|");
                }
                else {
                    values = line.split(",");
                }
                sb.delete(0, sb.length());

                // Only the pipe splitter can produce zero fields (a line with no "|"); an empty
                // line split on commas still gives one empty field.
                if (values.length <= 0) {
                    continue;
                }
                // Checked on every line of a store file: if the task database's STORE table lacks
                // Same_Chain, updateSchema is run against the db being imported into.
                if(csvFile.toString().contains("Stores")||csvFile.toString().contains("item_send_stores")){
                    Log.d("TAG","processing Stores.csv file");
                    SQLiteDatabase tdb  = DatabaseManager.getInstance().getTaskDb();
                    boolean columnExists =  DatabaseManager.columnExists(tdb, "STORE","Same_Chain");
                    if(!columnExists){
                        Log.d("TAG","processing"+csvFile.toString()+".csv file , same chain column does not exists");

                        updateSchema(mContext,db);
                    }
                }

                statement = buildStatement(context, values, mergeMode, sb);
                count++;

              
                // Every 1000 lines the bytes read are estimated as the current line's length times
                // 1000. Example: a 200000-byte file whose 1000th line is 50 bytes gives 50000, so
                // 25%. For file 2 of 4 the overall value is (100 + 25) / 4 = 31.
                if(count%1000==0){
                    totalProgress = totalProgress + (line.getBytes().length * 1000);
                    currentProgress = (int) ((totalProgress * 100) / fileLength);
                    percentage = currentProgress > 100 ? 100 : currentProgress;
                    sendProgress(4, ((mTotalFilesProcessed - 1) * 100 + percentage) / mTotalFilesToProcess, currentOperation.ordinal(), processingStep);

                }

                // The returned builder serves only as a null check; the SQL actually run is
                // whatever buildStatement left in sb.
                if (statement != null) {
                    try {
                        // In files named with "UPC", field 0 is an action code. "U" updates
                        // UPCDATA by UPC_Number (field 2), and if no row matched, the action is
                        // rewritten to "A" and the rebuilt statement inserts the row instead. Any
                        // other code runs the built statement as is.
                        if (!csvFile.getName().contains("UPC")) {
                            db.execSQL(sb.toString());
                        } else {
                            String mValue = values[0];

                            if (mValue.equals("U")) {
                                ContentValues cv = buildUpdateContents(context, values);
                                String whereClause = "UPC_Number=?";
                                int rowsUpdated = db.update("UPCDATA", cv, whereClause, new String[] {values[2]});
                                Log.d("BaseCSVToSQLiteConverter","rows affected is: "+rowsUpdated);
                                if (rowsUpdated == 0) {
                                    Log.d("BaseCSVToSQLiteConverter","count is zero so add the record now for upcnumber: "+ values[2]);
                                    sb.delete(0, sb.length());
                                    values[0] = "A";
                                    buildStatement(context, values, mergeMode, sb);
                                    Log.d("BaseCSVToSQLiteConverter","New statement is : "+sb);
                                    db.execSQL(sb.toString());
                                }
                            } else {
                                db.execSQL(sb.toString());
                            }

                        }
                    } catch (SQLiteConstraintException constraintException) {
                        String msg = "Failed to meet constraints.. continuing " + constraintException.getMessage();
                        reportStatus(msg, count);
                        Log.e(TAG, msg);
                    } catch (Exception e) {
                        // For an update row in a UPC file, any other error causes a retry as an
                        // insert; if that retry throws, the exception leaves the loop and the
                        // outer catch makes the whole file return false.
                        if (csvFile.getName().contains("UPC") && values[0].equals("U")) {
                            values[0] = "A";
                            statement = buildStatement(context, values, mergeMode, sb);

                            if (statement == null) {
                                reportStatus("Failed to create query", count);
                                Log.e(TAG, "Failed to create query");
                                continue;
                            } else {
                                db.execSQL(sb.toString());
                            }
                        } else {
                            // Marks the file as failed, but the remaining lines are still
                            // imported.
                            result = false;
                        }
                        e.printStackTrace();
                    }
                } else{
                    reportStatus("Failed to create query", count);
                    Log.e(TAG, "Failed to create query");
                }
            }
        } catch (Exception e) {
            // Any read error, or a failed retry insert, ends the file here; the finally block
            // still runs, but the Assignment step and the completion report are skipped.
            String msg = "Exception: " + e.getMessage();
            reportStatus(msg, count);
            Log.e(TAG, msg);
            return false;
        } finally {
            // pause before closing the readers
            try {
                // Every file waits one second here, whether it succeeded or not, before the
                // readers are closed.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // close file reader
            if (null != fileReader) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    reportStatus("Failed to close file reader", count);
                    e.printStackTrace();
                }
            }

            // close buffered reader
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    reportStatus("Failed to close buffer reader", count);
                    Log.e(TAG, "Failed to close buffer reader");
                    e.printStackTrace();
                }
            }
        }

        // process the assignment staging data once the file is imported
        if (csvFile.toString().contains("Assignment")) {

            boolean status = TaskManager.replaceTaskStatusSummary(mContext, db);

            if (!status) {
                Log.e(TAG, "Failed to process Assignment Staging table");
                LogUtil.logAppMessage(this.mContext, "", "CSVToSQLiteConversion", "Failed to process Assignment Staging Table! "
                        + getClass().getSimpleName(), ILogManager.LogCategory.ERROR);
                return false;
            }
        }

        reportStatus("import of " + csvFile.getName() + " into database completed successfully", count);
        Log.i("BaseCSVToSQLiteConverter","Insert to UPC DB completed Time ::"+System.currentTimeMillis());
        return result;
    }

    // splits on the delimiter; empty fields become " ", a line without the delimiter gives no fields
    public static String[] splitByDelimiter(String str, String delimiter) {
        // Example with "|": "a||b" gives ["a", " ", "b"], and "|x" gives [" ", "x"]. In "a|" the
        // trailing empty field is dropped, because start equals the length. indexOf matches the
        // delimiter literally, so it is not treated as a regex.
        ArrayList<String> strList = new ArrayList<>();
        int pos = str.indexOf(delimiter);
        int start;

        for (start = 0; pos >= start; start = pos + delimiter.length(), pos = str.indexOf(delimiter, start))
        {
            if (pos > start)
                strList.add(str.substring(start, pos));
            else
                strList.add(" ");
        }
        // The start != 0 test means text after the last delimiter is added only when at least one
        // delimiter was found.
        if (start != 0 && start < str.length())
            strList.add(str.substring(start));

        return strList.toArray(new String[0]);
    }
    public String escapeQuotes(String source) {
        // Doubles single quotes so the value can sit inside a SQL string literal: "it's" becomes
        // "it''s".
        return source.contains("'") ? source.replaceAll("'", "''") : source;
    }

    // adds a column that an older table lacks
    public void updateSchema(Context context, SQLiteDatabase db) {
        // Reached from importFile while processing store files, whenever the STORE table has no
        // Same_Chain column.
        createTables(context, db);
    }

    //set up environment for processing
    public abstract void prepareDatabase(Context c, SQLiteDatabase db);

    // set up insert statement which will be used to file contents into db
    public abstract StringBuilder buildStatement(Context context, String[] data, boolean mergeType, StringBuilder sBuilder);

    // status reporting hook, currently a no-op
    private void reportStatus(String message, int code) {
    }

    /**
     * Accepts the readiness flag required by DbUpgradeHandler and ignores it.
     */
    @Override
    public void setReady(boolean isReady) {}

    //Default implementation of template method. put in an empty implementation in the derived class for a no op or override it
    public void onFileStarted(String fileName) {}
    /**
     * upgrade calls onFilesCounted once after sorting, onFileStarted before each file, and
     * onBatchComplete once, either after the loop or just before returning on a failed file.
     */
    public void onFilesCounted(int count) {}
    public void onBatchComplete() {}
    private final static String TAG = "BaseCSVToSQLiteConverter";

    /**
     * Held weakly so that progress messages are silently dropped once the handler has been
     * collected; it is assigned only in upgrade.
     */
    private WeakReference<SyncHandler> mListener = null;
    private int mTotalFilesToProcess = 0;
    private int mTotalFilesProcessed = 0;
    private Context mContext = null;

    /**
     * The message carries status as its what field, the percentage in arg1 and the operation
     * ordinal in arg2, with the step name under the "ProcessingStep" key.
     */
    private void sendProgress(int status, int progress, int operation, String processingStep){
        SyncHandler listener = mListener.get();
        if (null != listener) {
            Message msg = listener.obtainMessage(status);
            msg.arg1 = progress;
            msg.arg2 = operation;
            Bundle bundle = new Bundle();
            bundle.putString("ProcessingStep", processingStep);
            msg.setData(bundle);
            msg.sendToTarget();
        }

    }

    @Override
    public boolean upgrade(Context context, SQLiteDatabase db, SyncHandler listener, String processingStep) {

        // The counters are reset on each call, so one instance can run several imports one after
        // another.
        mTotalFilesToProcess = 0;
        mTotalFilesProcessed = 0;
        mListener = new WeakReference<SyncHandler>(listener);
        ArrayList<String> files = new ArrayList<>();
        mContext = context;
        boolean isMerge = isMergeMode();
        String act = getDataDirectory();
        File root = new File(act);
        File[] list = root.listFiles();

        // load files with the prefix mentioned in derived classes
        for (File f: list) {
            // The prefix match ignores case, so a prefix of "UpcList" also picks up
            // "upclist2.csv"; subdirectories are skipped.
            if (!f.isDirectory() && f.getName().toLowerCase().startsWith(getFilePrefix().toLowerCase())) {
                files.add(f.getAbsolutePath());
            }
        }

        int len = files.size();
        // When no file matches, setup and table creation are skipped, and the method goes straight
        // to reporting 100% and returning true.
        if (len > 0) {
            // let derived classes do set up work
            prepareDatabase(context, db);

            // create all tables as per db spec (the converters create them in dropTables;
            // createTables only adds a missing column, see updateSchema)
            boolean status = dropTables(context, db);
            if (!status) {
                Log.e("BaseCSVToSQLiteConverter", "Failed to create table");
                return false;
            }

            // order files in place to process
            // eg., UpcList2.csv processing before UpcList22.csv or UpcList10.csv before UpcList20.csv
            Collections.sort(files);
            mTotalFilesToProcess = len;
            Log.d("BaseCSVToSQLiteConverter", "############### mTotalFilesToProcess = " + mTotalFilesToProcess);
            onFilesCounted(files.size());

            for (String fileName: files) {
                File csvFile = new File(fileName);
                reportStatus("Processing file " + csvFile.getAbsolutePath(), 0);
                onFileStarted(csvFile.getName());

                // import the file to the db table
                boolean imported = importFile(context, db, csvFile, isMerge, processingStep);

                // halt processing of remaining batches in case of failure
                if (!imported) {
                    // A failed Processed_Time_ or Movement file posts message 5 with the
                    // SYNC_PROCESSING_FAILED ordinal and stops the remaining files. Execution then
                    // falls through to onBatchComplete and the 100% report, so upgrade still
                    // returns true.
                    if (csvFile.getName().contains("Processed_Time_") || csvFile.getName().contains("Movement")) {
                        SyncHandlerThread.sendMessageWithObject(5,
                                ISyncManager.SyncError.SYNC_PROCESSING_FAILED.ordinal(),
                                csvFile.getName());
                        break;
                    }
                    // Any other failure ends the import with false, and no final progress message
                    // is sent.
                    onBatchComplete();
                    String msg = "Conversion of " + csvFile.getAbsolutePath() + " to table has been failed, Please check the CSV files has been properly setup";
                    LogUtil.logAppMessage(this.mContext, "", "CSVToSQLiteConversion",msg, ILogManager.LogCategory.ERROR);

                    reportStatus(msg, 0);
                    return false;
                }
            }

            onBatchComplete();
        }
        // The final 100% report uses the same "task_" directory test as importFile to pick the
        // operation.
        ISyncManager.CurrentOperationInProgress currentOperation = ISyncManager.CurrentOperationInProgress.PROCESSING_UPCDB;
        if (getDataDirectory().contains("task_")) {
            currentOperation = ISyncManager.CurrentOperationInProgress.PROCESSING_TASKDB;
        }
        sendProgress(4, 100, currentOperation.ordinal(),processingStep);
        reportStatus("Processing of files for db successfully completed", 0);
        return true;
    }
}

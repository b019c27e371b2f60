/*
 * Serves one SQLite collection database through a ContentProvider. A static UriMatcher turns each
 * fixed content URI path into an integer code, and query, insert, update and delete each switch on
 * that code to pick a table or a hand-written SQL statement. The database is fetched from the
 * DatabaseManager singleton inside every call. Table names that depend on a shelf id, a group id
 * or an earlier query are kept in instance fields, so one provider instance carries state from
 * call to call: query code 1 stores the collection table name that insert code 3, update code 7
 * and query codes 8, 200, 210 and 220 later read, so code 1 must run first. Many query codes
 * create tables or indexes and return null instead of a cursor. Several time helpers compare
 * tracked or manually entered minutes with rows of Approved_Time_Info and sum the chosen value per
 * approved row, then add tracked rows that have no approval.
 */
package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import app.contract.DictionaryContract;
import app.db.DatabaseManager;
import app.device.StorageManager;
import app.device.WeekCalendar;
import app.task.CollectionDb;
import app.task.QuestionCache;
import app.task.ShelfConstants;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This is a ContentProvider class for the entire database of the app.
 *
 */
public class CollectionProvider extends ContentProvider {

    /**
     * Displays the particular provider
     */
    public static String logTag = "CollectionProvider";


    /**
     * URI for creating TimeSheet Table
     */
    public static final Uri TIME_SHEET_TABLE_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of TimeSheet Table");


    /**
     * URI for Instore TimeSheet Table
     */
    public static final Uri INSTORE_TIMESHEET_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Instore Tracking TimeSheet Table");


    /**
     * URI for Instore Notification Table
     */
    public static final Uri INSTORE_NOTIFICATION_TABLE_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Instore Notification Table");

    /**
     * URI for notification log Table
     */
    public static final Uri NOTIFICATION_LOG_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/insert into notification log table");

    /**
     * URI for Accrued Count Log Table
     */
    public static final Uri ACCRUED_COUNT_LOG_TABLE_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Accrued Count Log Table");


    /**
     * URI for inserting into Accrued Count Log Table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/insert into accrued count log table");

    /**
     * URI for reading all weeks from the TimeSheet Table
     */
    public static final Uri WEEKS_IN_TIME_SHEET_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Weeks in TimeSheet Table");


    /**
     * URI for reading total collected hours from the TimeSheet Table
     */
    public static final Uri totalCollectedHoursUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Total collected hours in TimeSheet Table");

    /**
     * URI for inserting data in TimeSheet Table
     */
    public static final Uri insertTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insertion in TimeSheet Table");


    /**
     * URI for updating data in TimeSheet Table
     */
    public static final Uri updateTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Updation in TimeSheet Table");


    /**
     * URI for creating TaskSignOff Table
     */
    public static final Uri createTaskSignOffUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Task Sign Off Table");


    /**
     * URI for inserting data in TaskSignOff Table
     */
    public static final Uri insertTaskSignOffUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insertion in Task Sign Off Table");


    /**
     * URI for onCreating table in the database: CollectionData
     */
    public static final Uri collectionDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Collection Data Table");


    /**
     * URI for onCreating table in the database: QualityCheck
     */
    public static final Uri qualityCheckUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Quality Check Table");

    /**
     * URI for Inserting data in the database: CollectionData
     */
    public static final Uri insertCollectionDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insertion in Collection Data Table");


    /**
     * URI for updating data in CollectionData
     */
    public static final Uri updateCollectionDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/update Collection Data Table");


    /**
     * URI for inserting data in QualityCheck Table
     */
    public static final Uri insertQualityCheckUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insertion in Quality Check Table");


    /**
     * URI for onCreating table in the database: TimeActual
     */
    public static final Uri timeActualUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/TimeActualTable");


    /**
     * URI for onCreating table in the database: TimeIdle
     */
    public static final Uri timeIdleUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/TimeIdleTable");


    /**
     * URI for onCreating table in the database: Events
     */
    public static final Uri eventsUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/EventsTable");


    /**
     * URI for counting the records in IC Table
     */
    public static final Uri recordCountIcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Number of Records in IC Table");


    /**
     * URI for updating TaskSignOff Table()
     */
    public static final Uri updateTaskSignOffUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update Task Signoff");


    /**
     * URI for updating Qc Table()
     */
    public static final Uri updateQcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/UpdateQcTable");


    /**
     * URI for reading TimeSheet Table
     */
    public static final Uri readTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Read Time Sheet");


    /**
     * URI for reading TimeSheet Table and get TW time for Store In Time Tracking Sheet calculations
     */
    public static final Uri readTwTimeInstoreTrackingUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Read TW Time For Store In Time Tracking Sheet");


    /**
     * URI for deleting dup records
     */
    public static final Uri deleteDupRecordsUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/deleteDupRecords");


    /**
     * URI for count of UPC from IC table
     */
    public static final Uri daywiseUpcCountIcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Daywise count of UPC from IC table");


    /**
     * URI for count of UPC from ICCollection table
     */
    public static final Uri daywiseUpcCountCollectionIcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Daywise count of UPC from collection IC table");


    /**
     * URI for reading TaskSignOff Table
     */
    public static final Uri readTaskSignOffUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Read Task Signoff");


    /**
     * URI for reading travel time from TimeSheet Table
     */
    public static final Uri travelTimeTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Travel Time in Time Sheet");


    /**
     * URI for reading Qc Table
     */
    public static final Uri queryQcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/QueryQcTable");


    /**
     * URI for reading Notification Log Table
     */
    public static final Uri queryNotificationLogUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/QueryNotificationLogTable");


    /**
     * URI for reading the last notification record details
     */
    public static final Uri lastNotificationRecordUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/QueryLastNotificationRecordDetails");


    /**
     * URI for reading Accrued Count Log Table
     */
    public static final Uri queryLastAccruedCountRecordUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/QueryLastAccruedCountRecordDetails");


    /**
     * URI for updating Accrued Count Log Table
     */
    public static final Uri updateLastAccruedCountRecordUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/UpdateLastAccruedCountRecordDetails");

    /**
     * URI for updating Notification Log Table
     */
    public static final Uri updateNotificationLogUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/UpdateNotificationLogTable");

    /**
     * URI for reading collection Table
     */
    public static final Uri displayCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/DisplayCollectionTable");


    /**
     * URI for reading and updating TaskSignOff Table
     */
    public static final Uri taskSignOffUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/TaskSignOff");


    /**
     * URI for reading the status of SignOff from TaskSignOff Table
     */
    public static final Uri readSignOffStatusUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Read Status of Sign Off");


    /**
     * URI for reading the total Help Time table
     */
    public static final Uri helpTimeUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Help Time");


    /**
     * URI for reading the total Qc Time table
     */
    public static final Uri qcTimeUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/QC Time");


    /**
     * URI for reading the total Event by UpcCount table
     */
    public static final Uri eventUpcCountUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/event upccount");


    /**
     * URI for sort by event no table
     */
    public static final Uri sortByEventNoUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/sortby eventno");


    /**
     * URI for sort by event time table
     */
    public static final Uri sortByEventTimeUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/sortby eventtime");


    /**
     * URI for reading the store number from the TimeSheet table
     */
    public static final Uri storeNumberTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Store Number By Time sheet");


    /**
     * URI for time stamp
     */
    public static final Uri timeStampUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Time Stamp");


    /**
     * URI for  updating TimeSheet Signoff Table
     */
    public static final Uri updateTimeSheetSignoffUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update TimeSheet Signoff");


    /**
     * URI for creating TimeSheet Signoff Table
     */
    public static final Uri createTimeSheetSignoffUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Create TimeSheet Signoff");


    /**
     * URI for inserting in TimeSheet Signoff Table
     */
    public static final Uri insertTimeSheetSignoffUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert in TimeSheet Signoff");


    /**
     * URI for reading TimeSheet Signoff Table
     */
    public static final Uri readTimeSheetSignoffUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Read TimeSheet Signoff");


    /**
     * URI for reading TimeSheet table by collection date
     */
    public static final Uri readTimeSheetByCollectionDateUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Read TimeSheet table By Collection Date");


    /**
     * URI for creating a table index
     */
    public static final Uri createIndexTableUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/create index for table");


    /**
     * URI for creating an index for the timesheet
     */
    public static final Uri createIndexTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/create index for timesheet");


    /**
     * URI for the collection time tracker
     */
    public static final Uri collectionTimeTrackerUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/collection time tracker");


    /**
     * URI for displaying unrecognized collection UPCs
     */
    public static final Uri displayUnrecognizedUpcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/displayCollectionUnrecognizedUPC");

    /**
     * URI for onCreating table in the database: CollectionData shelfplus
     */
    public static final Uri shelfPlusCollectionDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/ShelfPlus Collection Data Table");

    /**
     * URI for onCreating table in the database: QualityCheck shelfplus
     */
    public static final Uri shelfPlusQualityCheckUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/ShelfPlus Quality Check Table");

    /**
     * URI for Inserting data in the database: ShelfPlusCollectionData
     */
    public static final Uri shelfPlusInsertCollectionDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/ShelfPlus Insertion in Collection Data Table");


    /**
     * URI for updating data in ShelfPlusCollectionData
     */
    public static final Uri shelfPlusUpdateCollectionDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/ShelfPlus update Collection Data Table");


    /**
     * URI for inserting data in ShelfPlusQualityCheck Table
     */
    public static final Uri shelfPlusInsertQualityCheckUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/ShelfPlus Insertion in Quality Check Table");

    /**
     * URI for reading Shelf Plus quality Check Table
     */
    public static final Uri shelfQueryQcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/ShelfQueryQcTable");


    /**
     * URI for reading ShelfCollectionTable
     */
    public static final Uri shelfCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/ShelfCollectionTable");


    /**
     * URI for creating Index for ShelfCollectionTable
     */
    public static final Uri createIndexShelfUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/create index for Shelf table");

    /**
     * URI for shelfPlusCollectionInfoUri
     */
    public static final Uri shelfPlusCollectionInfoUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get shelfplus collection info");

    /**
     * URI for delete shelfplus collection
     */
    public static final Uri deleteShelfPlusCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Delete from ShelfPlus Collection Table");

    /**
     * Matched as code 480, which only update handles. It writes to the IC00 table of the current
     * shelf id from databaseHelper and does not pass the selectionArgs on, so the selection must
     * carry its values as literals.
     */
    public static final Uri updateShelfPlusCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update ShelfPlus Collection Table");

    /**
     * Matched as code 500. Query reads the table named TEMP with the caller's projection and
     * selection, passes no selectionArgs, and returns null when SQLite rejects the statement.
     */
    public static final Uri tempTableDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get data from Temp table");


    /**
     * Matched as code 400 in update, which targets QC00 plus the shelf id. Like 480 it drops the
     * selectionArgs, and an SQL failure is logged and leaves the returned count at 0.
     */
    public static final Uri shelfUpdateQcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/ShelfUpdateQcTable");

    /**
     * URI for onCreating table in the database: CustomCollectionData
     */
    public static final Uri customCollectionDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Custom Collection Data Table");

    /**
     * URI for Inserting data in the database: CustomCollectionData
     */
    public static final Uri customInsertCollectionDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Custom insertion in Collection data table");


    /**
     * URI for updating data in the database: CustomCollectionData
     */
    public static final Uri customUpdateCollectionDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Custom update Collection Data Table");


    /**
     * URI for deleting data in the database: CustomCollectionData
     */
    public static final Uri deleteCustomCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/ Delete custom collection table");


    /**
     * URI for querying data in the database: CustomCollectionData
     */
    public static final Uri queryCustomCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query custom collection table");


    /**
     * URI for onCreating table in the database: CustomQualityCheck
     */
    public static final Uri customQualityCheckUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Custom Quality Check Table");

    /**
     * URI for inserting data in CustomQualityCheck Table
     */
    public static final Uri customInsertQualityCheckUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Custom Insertion in Quality Check Table");


    /**
     * URI for reading Custom quality Check Table
     */
    public static final Uri customQueryQcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/CustomQueryQcTable");

    /**
     * URI for updating Custom Qc Table()
     */
    public static final Uri customUpdateQcUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/CustomUpdateQcTable");


    /**
     * URI for deleting from TimeSheet Table
     */
    public static final Uri deleteTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/DelteFromTimeSheetTable");


    /**
     * URI for creating New Item Image Table
     */
    public static final Uri createNewItemImageCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Create New Item Image Collection Data Table");


    /**
     * URI for Insert in New Item Image Collection Table
     */
    public static final Uri insertNewItemImageCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert New Item Image Collection Data Table");


    /**
     * URI for Update  in New Item Image Collection Table
     */
    public static final Uri updateNewItemImageCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update New Item Image Collection Data Table");


    /**
     * URI for delete all images table
     */
    public static final Uri deleteNewItemImageCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Delete New Item Image Collection Data Table");


    /**
     * URI for query in New Item Image Collection Table
     */
    public static final Uri queryNewItemImageCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query New Item Image Collection Data Table");

    /**
     * URI for creating ProActive New Item Image Table
     */
    public static final Uri createProActiveNewItemImageUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Create ProActive New Item Image Collection Data Table");


    /**
     * URI for Insert in ProActive New Item Image Collection Table
     */
    public static final Uri insertProActiveNewItemImageUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert ProActive New Item Image Collection Data Table");


    /**
     * URI for Update  in ProActive New Item Image Collection Table
     */
    public static final Uri updateProActiveNewItemImageUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update ProActive New Item Image Collection Data Table");


    /**
     * URI for delete in ProActive New Item Image Collection Table
     */
    public static final Uri deleteProActiveNewItemImageUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Delete ProActive New Item Image Collection Data Table");


    /**
     * URI for query in ProActive New Item Image Collection Table
     */
    public static final Uri queryProActiveNewItemImageUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query New ProActive Item Image Collection Data Table");


    /**
     * URI for creating New Item Purchase Table
     */
    public static final Uri createNewItemPurchaseUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Create New Item Purchase collection Data table");


    /**
     * URI for update  New Item Purchase Table
     */
    public static final Uri updateNewItemPurchaseUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update New Item Purchase collection Data table");


    /**
     * URI for insert  New Item Purchase Table
     */
    public static final Uri insertNewItemPurchaseUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert New Item Purchase collection Data table");


    /**
     * URI for query  New Item Purchase Table
     */
    public static final Uri queryNewItemPurchaseUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query New Item Purchase collection Data table");


    /**
     * URI for delete  New Item Purchase Table
     */
    public static final Uri deleteNewItemPurchaseUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Delete New Item Purchase collection Data table");


    /**
     * URI for creating ProActive New Item Purchase Table
     */
    public static final Uri createProActiveNewItemPurchaseUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Create ProActive New Item Purchase collection Data table");


    /**
     * URI for update  ProActive New Item Purchase Table
     */
    public static final Uri updateProActiveNewItemPurchaseUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update ProActive New Item Purchase collection Data table");


    /**
     * URI for insert  ProActive New Item Purchase Table
     */
    public static final Uri PROACTIVE_NEW_ITEM_PURCHASE_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert ProActive New Item Purchase collection Data table");


    /**
     * URI for query  ProActive New Item Purchase Table
     */
    public static final Uri queryProActiveNewItemPurchaseUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query ProActive New Item Purchase collection Data table");


    /**
     * URI for delete  ProActive New Item Purchase Table
     */
    public static final Uri deleteProActiveNewItemPurchaseUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Delete ProActive New Item Purchase collection Data table");


    /**
     * URI for creating New Item Not Found Table
     */
    public static final Uri createNewItemNotFoundUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Create New Item Not Found Collection Data Table");


    /**
     * URI for insert  New Item Not Found Table
     */
    public static final Uri NEW_ITEM_NOT_FOUND_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert New Item Not Found Collection Data Table");


    /**
     * URI for update  New Item Not Found Table
     */
    public static final Uri updateNewItemNotFoundUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update New Item Not Found Collection Data Table");


    /**
     * URI for query  New Item Not Found Table
     */
    public static final Uri queryNewItemNotFoundUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query New Item Not Found Collection Data Table");


    /**
     * URI for delete New Item Not Found Table
     */
    public static final Uri deleteNewItemNotFoundUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Delete New Item Not Found Collection Data Table");


    /**
     * URI for creating the new item image collection path table
     */
    public static final Uri createNewItemImagePathUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Create New Item Image Path Collection Data Table");


    /**
     * URI for inserting in the new item image collection path table
     */
    public static final Uri insertNewItemImagePathUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert New Item Image Path Collection Data Table");


    /**
     * URI for updating in the new item image collection path table
     */
    public static final Uri updateNewItemImagePathUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update New Item Image Path Collection Data Table");


    /**
     * URI for deleting from the new item image collection path table
     */
    public static final Uri deleteNewItemImagePathUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Delete New Item Image Path Collection Data Table");


    /**
     * URI for querying from the new item image collection path table
     */
    public static final Uri queryNewItemImagePathUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query New Item Image Path Collection Data Table");


    /**
     * URI for creating New Item Log Table
     */
    public static final Uri createNewItemLogUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Create New item Log Table");


    /**
     * URI for insert into Log Table
     */
    public static final Uri INSERT_LOG_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert Into Log Table");


    /**
     * URI for delete from Log Table
     */
    public static final Uri deleteLogUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Delete from the Log Table");


    /**
     * URI for query Log Table
     */
    public static final Uri queryLogUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query Log Table");


    /**
     * URI for inserting data in AfforableCareResults Table
     */
    public static final Uri insertAfforableCareLimitsUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert into Afforable Care Limits Results Table");


    /**
     * URI for inserting data is sync status table
     */
    public static final Uri insertSyncStatusUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/insert into sync status table");


    /**
     * URI for getting data from IC Table
     */
    public static final Uri icTableDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get IC table data");


    /**
     * URI for getting TA Data For Task Store Week
     */
    public static final Uri taStoreWeekDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get TA Data For Task Store Week");


    /**
     * URI for getting Collection Time For ACA
     */
    public static final Uri collectionTimeAcaUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Collection Time For ACA");


    /**
     * URI for getting Travel Time For ACA
     */
    public static final Uri travelTimeAcaUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Travel Time For ACA");


    /**
     * URI for getting Idle Time For ACA
     */
    public static final Uri idleTimeAcaUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Idle Time For ACA");


    /**
     * URI for getting Other Time For ACA
     */
    public static final Uri otherTimeAcaUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Other Time For ACA");


    /**
     * URI for checking whether a Flat Rate Record is available For ACA
     */
    public static final Uri flatRateRecordAcaUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Flate Rate Record Available For ACA");


    /**
     * URI for getting Idle Time For a Record
     */
    public static final Uri idleTimeRecordUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Idle Time For Record");


    /**
     * URI for getting Instore Collection Time For ACA
     */
    public static final Uri instoreCollectionTimeAcaUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Instore Collection Time For ACA");


    /**
     * URI for getting Instore Other Time For ACA
     */
    public static final Uri instoreOtherTimeAcaUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Instore Other Time For ACA");


    /**
     * URI for getting Instore Travel Time For ACA
     */
    public static final Uri instoreTravelTimeAcaUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Instore Travel Time For ACA");


    /**
     * URI for getting Instore OR Time For ACA
     */
    public static final Uri instoreOrTimeAcaUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get Instore OR Time For ACA");


    /**
     * URI for inserting data in Instore TimeSheet Table
     */
    public static final Uri insertInstoreTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insertion in InStore TimeSheet Table");


    /**
     * URI for reading Instore TimeSheet Table
     */
    public static final Uri queryInstoreTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query InStore TimeSheet Table");


    /**
     * URI for reading Instore TimeSheet Table for the day
     */
    public static final Uri queryInstoreTimeSheetDayUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query InStore TimeSheet Table For the Day");


    /**
     * URI for Checking Break Time Cross Over records in Instore TimeSheet Table
     */
    public static final Uri queryInstoreBreakTimeCrossoverUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query InStore TimeSheet Break Time Cross over Records");


    /**
     * URI for Checking Overlapped Event  Status in Instore TimeSheet Table
     */
    public static final Uri queryInstoreOverlappedEventStatusUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query Instore TimeSheet Table Overlapped Event Status");


    /**
     * URI for reading Instore TimeSheet Table By Date
     */
    public static final Uri queryInstoreTimeSheetByDateUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Query Instore TimeSheet Table by Date");


    /**
     * URI for update in Instore TimeSheet Table
     */
    public static final Uri updateInstoreTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update InStore TimeSheet Table");


    /**
     * URI for deleting data from Instore TimeSheet Table
     */
    public static final Uri deleteInstoreTimeSheetUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Delete InStore TimeSheet Table");


    /**
     * URI for deleting data from Instore Notification Table
     */
    public static final Uri deleteInstoreNotificationUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/DeleteInstoreNotificationTable");


    /**
     * URI for deleting data from Time Tracking Activity Accrual Table
     */
    public static final Uri deleteTimeTrackingActivityAccrualUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/DeleteTimeTrackingActivityAccrualTable");

	/**
	 * Filled by onCreate from getContext() and null until then. The helper methods log their
	 * failures through context.getApplicationContext(), so they depend on onCreate having run.
	 */
	public Context context = null;
	/**
	 * Built once in the static block below and shared by all instances. The same integer code can
	 * mean a different action in each of query, insert, update and delete. For example 150 reads,
	 * inserts, updates or deletes rows of IC008000, depending on the method called.
	 */
	private static final UriMatcher uriMatcher;
    private final String authority = "TaskFramwork";
	/**
	 * Name of the collection table chosen by query code 1, such as IC008000 for the argument 8000.
	 * Insert code 3 and query codes 8, 200, 210 and 220 use it as it stands. Update code 7 and
	 * query code 310 fall back to IC008000 while it is still null.
	 */
	private String collectionTableName;
	/**
	 * Set to IC00 plus the shelf id just before use in delete code 460, insert code 370 and update
	 * code 480. None of them reads a value left over from an earlier call.
	 */
	private String icTableName;
	/**
	 * QC table name, rebuilt from the shelf id in insert 380 and update 400, and from
	 * selectionArgs[0] in query codes 650 and 680.
	 */
	private String qcTableName;
	/**
	 * Holds the last fixed or IC-prefixed table name built in a delete, insert or query branch.
	 * Each branch that reads it assigns it first.
	 */
	private String icTableFullName;
	/**
	 * ShelfTaskManager singleton taken in the constructor. Its getShelfId supplies the numeric
	 * part of the shelf IC00 and QC00 table names for insert codes 370, 380 and 420, update codes
	 * 400 and 480, and delete codes 420 and 460.
	 */
	private ShelfTaskManager databaseHelper;
	/**
	 * QuestionCache singleton. Its getGroupId names the custom IC00 and QC00 tables written by
	 * insert codes 610 and 660 and update codes 620 and 670.
	 */
	private QuestionCache dataHelper;
	/**
	 * Scratch value for delete: the six-digit, zero-padded number that follows IC in a table name,
	 * e.g. 5229 becomes 005229.
	 */
	private String dateValue;
	/**
	 * IC00 table name for device-specific collection. Insert 610 and update 620 set it from a
	 * group id, and query 350, 440 and 600 set it from selectionArgs[0].
	 */
	private String icDeviceTable;
	/**
	 * Matching QC00 name, set by insert 660, update 670 and query codes 360 and 410.
	 */
	private String qcDeviceTable;
	//a URI to the most recent timesheet activity record fully qualified as
	//a content uri.
	public static final Uri mostRecentActivityUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/" +
			"Query Most Recenet TimeSheet Activity Record");
	/**
	 * The path GetMessageDetails maps to code 1200, which query answers with getFSRMessageDetails
	 * using three recipient ids from selectionArgs.
	 */
	public static final Uri messageDetailsUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/" +
			"GetMessageDetails");
	/**
	 * Code 1210 exists only in update, which applies the caller's values and selection to message
	 * rows. Failures there are logged and give a count of 0.
	 */
	public static final Uri setMessageReadStatusUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/" +
			"SetMessageReadStatus");
	/**
	 * Code 1220. Query answers it with getUnreadMessages, which returns the rows whose Read_Status
	 * is 1.
	 */
	public static final Uri getMessageReadStatusUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/" +
			"GetMessageReadStatus");
	
	/**
	 * Code 1230, answered by getUnreadFSRMessages: rows with Read_Status 0 that lie inside their
	 * validity window.
	 */
	public static final Uri unreadMessageDetailsUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/" +
			"GetUnreadMessageDetails");	
	/**
	 * Code 1240, answered by getFSRLastMessageTimestamp, a one-row MAX over the create timestamp.
	 */
	public static final Uri lastMessageTimestampUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/" +
			"GetLastMessageTimestamp");	
	/**
	 * Code 1250, handled only by delete. The where clause is used there without selectionArgs.
	 */
	public static final Uri deleteMessagesUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/" +
			"DeleteMessages");
	static {
		// With NO_MATCH as the root, every unregistered path returns -1. No case handles -1, so
		// each switch below reaches its default and throws IllegalArgumentException. Each path is
		// a literal segment without # or * wildcards, so the order of registration has no effect.
		// The text must equal the path of the Uri constant above exactly, spaces and case
		// included.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1: query creates the IC00 table named by selectionArgs[0] and remembers its name in
		// collectionTableName for later codes.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Collection Data Table", 1);
		// Code 2: query creates QC008000. Insert 4 and update 20 write the same table, and query
		// 110 reads it.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Quality Check Table", 2);
		// Code 4 inserts into QC008000. That table's primary key spans IRI_Week, Emp_ID and
		// Store_Number, so only one row per such triple can be stored.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in Quality Check Table", 4);
		// Code 3 inserts into collectionTableName, so query code 1 must have run on this instance
		// first.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in Collection Data Table", 3);
		// Code 5 is TIME_ACTUAL. Query reads it through SQLiteQueryBuilder with the caller's
		// selection and arguments, and insert and update write it directly.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"TimeActualTable", 5);
		// Code 6 is TIME_IDLE, handled by query, insert and update the same way as code 5.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"TimeIdleTable", 6);
		// Code 8 counts the non-null UPC_Number values in collectionTableName for one employee,
		// store and week.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Number of Records in IC Table", 8);
		// Code 7 updates collectionTableName and defaults to IC008000 when query code 1 has not
		// yet run.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"update Collection Data Table", 7);
		// Code 60 creates Time_Tracking_Timesheet. Code 9 inserts into it, 100 updates it, and 300
		// and 690 delete from it, 300 with selectionArgs and 690 without them.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of TimeSheet Table", 60);
		// Code 1260 creates manual_timesheet, the table behind the instore helpers. Code 1270
		// inserts, 1330 updates and 1340 deletes.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of Instore Tracking TimeSheet Table", 1260);
		// Code 1400 creates timetracking_notification. Code 1410 inserts, 1430 updates and 1460
		// deletes, while 1420 and 1450 read through helper methods.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of Instore Notification Table", 1400);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"insert into notification log table", 1410);
		// Code 70 lists the distinct weeks of Time_Tracking_Timesheet for one employee, latest
		// first.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Weeks in TimeSheet Table", 70);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in TimeSheet Table", 9);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in InStore TimeSheet Table", 1270);
		// Codes 1280, 1290, 1310, 1320 and 1350 each hand their selectionArgs unchanged to one
		// private instore helper, which builds and runs its own SQL on manual_timesheet.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query InStore TimeSheet Table", 1280);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update InStore TimeSheet Table", 1330);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query InStore TimeSheet Break Time Cross over Records", 1310);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query InStore TimeSheet Table For the Day", 1290);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query Instore TimeSheet Table Overlapped Event Status", 1320);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query Instore TimeSheet Table by Date", 1350);
		
		// Code 1440 runs getMostRecentActivityRecordsStatus, whose sixth argument picks one of
		// four query shapes.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query Most Recenet TimeSheet Activity Record", 1440);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete InStore TimeSheet Table by Event", 1300);
		// Code 80 sums the A108 minutes of an employee, with optional date, store and task filters
		// built from selectionArgs.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Total collected hours in TimeSheet Table", 80);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Updation in TimeSheet Table", 100);
		// Code 50 creates Task_Sign_Off. Code 40 inserts, 30 updates, 160 reads through the
		// builder or deletes, and 120 and 170 read with fixed SQL.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of Task Sign Off Table", 50);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in Task Sign Off Table", 40);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update Task Signoff", 30);
		// Code 10 uses EVENTS in query, insert, update and delete alike. In query it carries the
		// label GET_OFFSET_TIMES.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"EventsTable", 10);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"UpdateQcTable", 20);
		// Code 140 sums the A048 minutes with the same optional filters and argument layout as
		// code 80.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Travel Time in Time Sheet", 140);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Read Time Sheet", 90);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Read TW Time For Store In Time Tracking Sheet", 1190);
		// Codes 130 and 125 count rows of a table whose name arrives in selectionArgs[2]. They run
		// the count only after finding that name in sqlite_master.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Daywise count of UPC from IC table", 130);
		
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Daywise count of UPC from collection IC table", 125);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Read Task Signoff", 120);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"QueryQcTable", 110);
		// Code 150 is IC008000 in all four operations.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"DisplayCollectionTable", 150);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"TaskSignOff", 160);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Read Status of Sign Off", 170);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Help Time", 180);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"QC Time", 190);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"event upccount", 200);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"sortby eventno", 210);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"sortby eventtime", 220);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Store Number By Time sheet", 230);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Time Stamp", 240);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert in TimeSheet Signoff", 260);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Create TimeSheet Signoff", 250);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update TimeSheet Signoff", 270);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Read TimeSheet Signoff", 280);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Read TimeSheet table By Collection Date", 290);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"deleteDupRecords", 300);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"create index for table", 310);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"create index for timesheet", 320);
		// Code 330 is collectionTimeTracker in all four operations.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"collection time tracker", 330);
		// Code 340 counts collection rows whose UPC appears in the dictionary database. It works
		// through a temporary database with both database files attached.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"displayCollectionUnrecognizedUPC", 340);
		// Codes 350 and 360 create the IC00 and QC00 tables named by selectionArgs[0]. Code 350
		// also records the column list that code 440 later reads.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"ShelfPlus Collection Data Table", 350);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"ShelfPlus Quality Check Table", 360);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"ShelfPlus Insertion in Quality Check Table", 380);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"ShelfPlus Insertion in Collection Data Table", 370);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"ShelfPlus update Collection Data Table", 390);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"ShelfUpdateQcTable", 400);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"ShelfQueryQcTable", 410);
		// Code 420 is handled by insert and delete only, both on the IC00 table of the current
		// shelf id. Query has no case for it and throws.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"ShelfCollectionTable", 420);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"create index for Shelf table", 440);
		// Code 450 reads IC00 plus selectionArgs[0] with the caller's projection, selection and
		// sort order.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
				  			"Get shelfplus collection info", 450);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
				  			"Delete from ShelfPlus Collection Table", 460);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
				 			"Update ShelfPlus Collection Table", 480);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
				  			"Get data from Temp table", 500);
		// Codes 600 to 680 form the custom set. Codes 600 and 650 create IC00 and QC00 tables from
		// selectionArgs[0]; 610, 620, 660 and 670 write tables named by the group id; 630 deletes;
		// and 640 and 680 read.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider", 
							"Custom Collection Data Table", 600);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Custom insertion in Collection data table", 610);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Custom update Collection Data Table", 620);
		// The path starts with a space, and deleteCustomCollectionUri carries the same leading
		// space, so the two must be changed together.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							" Delete custom collection table", 630);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query custom collection table", 640);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Custom Quality Check Table", 650);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Custom Insertion in Quality Check Table",660);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"CustomUpdateQcTable", 670);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"CustomQueryQcTable", 680);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"DelteFromTimeSheetTable",690);
		// The five fixed IC tables share one pattern of codes. IC005227 uses 700 create, 710
		// insert, 720 update, 730 delete and 740 query; IC005228 uses 800, 810, 820, 835 and 830;
		// IC005229 uses 840, 860, 850, 880 and 870; IC005226 uses 890, 900, 910, 920 and 930;
		// IC005230 uses 940, 950, 960, 980 and 970.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Create New Item Image Collection Data Table",700);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update New Item Image Collection Data Table",720);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert New Item Image Collection Data Table",710);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete New Item Image Collection Data Table",730);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query New Item Image Collection Data Table",740);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Create ProActive New Item Image Collection Data Table",890);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update ProActive New Item Image Collection Data Table",910);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert ProActive New Item Image Collection Data Table",900);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete ProActive New Item Image Collection Data Table",920);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query New ProActive Item Image Collection Data Table",930);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Create New Item Purchase collection Data table",800);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert New Item Purchase collection Data table",810);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update New Item Purchase collection Data table",820);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query New Item Purchase collection Data table",830);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete New Item Purchase collection Data table",835);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Create ProActive New Item Purchase collection Data table",940);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert ProActive New Item Purchase collection Data table",950);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update ProActive New Item Purchase collection Data table",960);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query ProActive New Item Purchase collection Data table",970);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete ProActive New Item Purchase collection Data table",980);								
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Create New Item Not Found Collection Data Table",840);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert New Item Not Found Collection Data Table",860);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update New Item Not Found Collection Data Table",850);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query New Item Not Found Collection Data Table",870);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete New Item Not Found Collection Data Table",880);	
		// Codes 750 to 790 act on new_item_images in the order create, insert, update, delete and
		// query.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Create New Item Image Path Collection Data Table",750);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert New Item Image Path Collection Data Table",760);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update New Item Image Path Collection Data Table",770);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete New Item Image Path Collection Data Table",780);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query New Item Image Path Collection Data Table",790);
		// Codes 990 to 1020 act on new_item_images_log: create, insert, delete and query. No
		// update code is registered for it.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Create New item Log Table",990);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert Into Log Table",	1000);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete from the Log Table",	1010);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query Log Table",1020);
        // Code 1040 inserts into affordable_care_limit_results. The path has its own spelling and
        // must stay equal to insertAfforableCareLimitsUri.
        uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert into Afforable Care Limits Results Table", 1040);
		// Code 1060 inserts into device_sync_status and has no read, update or delete counterpart
		// here.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"insert into sync status table", 1060);
		// Code 1110 returns the MAX of a named column of an IC00 table over an inclusive week
		// range.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get IC table data", 1110);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get TA Data For Task Store Week", 1120);
		// Codes 1130 to 1180 and 1360 to 1390 feed the weekly time totals. Each dispatches either
		// to a fixed query or to a helper method.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Collection Time For ACA", 1130);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Instore Collection Time For ACA", 1360);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Travel Time For ACA", 1140);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Instore Travel Time For ACA", 1380);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Instore OR Time For ACA", 1390);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Idle Time For ACA", 1150);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Other Time For ACA", 1160);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Instore Other Time For ACA", 1370);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Flate Rate Record Available For ACA", 1170);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get Idle Time For Record", 1180);
		// Codes 1200 to 1250 act on the message table. Code 1210 is update-only and 1250 is
		// delete-only.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"GetMessageDetails", 1200);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"SetMessageReadStatus", 1210);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"GetMessageReadStatus", 1220);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"GetUnreadMessageDetails", 1230);	
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"GetLastMessageTimestamp", 1240);	
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"DeleteMessages", 1250);						
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"QueryNotificationLogTable", 1420);	
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"QueryLastNotificationRecordDetails", 1450);	
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"UpdateNotificationLogTable", 1430);
		// Code 1340 deletes from manual_timesheet using the where clause alone.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete InStore TimeSheet Table", 1340);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"DeleteInstoreNotificationTable", 1460);
		// Code 1540 deletes from timetracking_activity_accrual using the where clause alone.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"DeleteTimeTrackingActivityAccrualTable", 1540);
		// Code 1480 creates timetracking_activity_accrual. Code 1500 inserts, 1520 reads one day's
		// rows and 1560 updates.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of Accrued Count Log Table", 1480);
		// Both CONTENT_URI and ACCRUED_COUNT_LOG_URI carry this path, so either one reaches code
		// 1500.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"insert into accrued count log table", 1500);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"QueryLastAccruedCountRecordDetails", 1520);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"UpdateLastAccruedCountRecordDetails", 1560);
	}

    /**
     * Runs before onCreate and only takes the two singletons; the provider context from
     * getContext() is not available until onCreate.
     */
    public CollectionProvider() {
        dataHelper = QuestionCache.getInstance();
        databaseHelper = ShelfTaskManager.getInstance();
    }

    /**
     * Returns the active manual_timesheet rows of one employee and device whose interval contains
     * the time in urlParams[0]; indexes 1 and 2 hold the employee and the device. BETWEEN includes
     * both ends, so a row from 1000 to 2000 matches both 1000 and 2000. The time is bound as text,
     * but the LONG columns have numeric affinity, which SQLite applies to the bound value, so the
     * comparison is numeric. On any exception, including an array shorter than three, the message
     * is logged and null is returned.
     */
    private Cursor getInstorTimesheetBreakTimeCrossOverRecords(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getInstorTimesheetBreakTimeCrossOverRecords");
        Cursor cursor = null;
        try {
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            String start_time = urlParams[0];
            String emp_id= urlParams[1];
            String device_id= urlParams[2];

            // Build query
            String query = "SELECT * FROM manual_timesheet WHERE (? BETWEEN start_date_time AND end_date_time AND emp_id = ? AND Device_id = ? AND Active= '1' )";

            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{start_time, emp_id, device_id});
        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * Method to get worked time records of an employee from instore timesheet  table
     * @param urlParams 1. iri week 2. emp id 3. device id
     */
    private Cursor getInstoreWorkedTimeRecords(String[] urlParams) {
        // create temp instore table
        String temp_table_query= "CREATE TABLE IF NOT EXISTS temp_manual_timesheet AS " +
                "SELECT Identity, iri_week, Device_id, emp_id, activity, start_date_time, end_date_time, " +
                " SUM(activity_time_in_minutes ) AS activity_time_in_minutes, start_location, end_location, created_date_time, modified_date_time, transmitted_date_time, Active, Mileage, status FROM manual_timesheet " +
                "WHERE Active = 1 GROUP BY activity, emp_id,  substr(strftime('%m-%d-%Y',start_date_time/1000,'unixepoch','localtime' ),4,2 ), iri_week";

        // Get db instance and execute query
        DatabaseManager.getInstance().getCollectionDb().execSQL("DROP TABLE IF EXISTS temp_manual_timesheet");
        // Dropping and then recreating makes the temporary table reflect the current data on each
        // call. Both steps run before the try, so a failure there leaves this method as an
        // exception rather than a null cursor. The rebuild groups active rows by activity,
        // employee, week and characters 4 and 5 of the MM-DD-YYYY start date, which are the DD
        // part, summing their minutes; the other selected columns come from one row of each group.
        DatabaseManager.getInstance().getCollectionDb().execSQL(temp_table_query);

        Cursor cursor = null;
        try {
        String iri_week=urlParams[0];
        String emp_id=urlParams[1];
        String device_id=urlParams[2];
        // The week is parsed to an int and written into the SQL text. A non-numeric week throws
        // NumberFormatException here, which the catch prints before the null cursor is returned.
        int iriWeek = Integer.parseInt(iri_week);

        // The first branch walks the approved TW rows of the week and employee and keeps the
        // larger of the grouped manual minutes and the approved TIME. With no matching manual row,
        // the comparison with NULL is not true, so the CASE takes PT.TIME: manual 50 against
        // approved 45 gives 50, and approved 45 alone gives 45. The second branch adds manual TW
        // groups that have no approved row for the same day, where PT.Time stays NULL. The bound
        // values are device, employee, device, employee.
        String query = "SELECT SUM(Instore_Worked_Time) AS Actual_Time FROM " +
                        "(SELECT CASE WHEN (TT.activity_time_in_minutes > PT.TIME) THEN TT.activity_time_in_minutes ELSE PT.TIME END Instore_Worked_Time " +
                        "FROM Approved_Time_Info PT "+
                        "LEFT JOIN temp_manual_timesheet TT " +
                        "ON PT.Emp_ID = TT.emp_id " +
                        "AND PT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 )  " +
                        "AND PT.IRI_Week = TT.iri_week " +
                        "AND PT.Device_ID = ? " +
                        "AND PT.Code = TT.activity " +
                        "AND TT.Active = 1 " +
                        "WHERE (PT.Code = 'TW') " +
                        "AND PT.IRI_Week = " + iriWeek + " " +
                        "AND PT.Emp_ID = ? " +
                        "Union ALL " +
                        "SELECT TT.activity_time_in_minutes AS Actual_Time " +
                        "FROM temp_manual_timesheet TT " +
                        "LEFT JOIN Approved_Time_Info PT " +
                        "ON PT.Emp_ID = TT.emp_id " +
                        "AND PT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 ) " +
                        "AND PT.IRI_Week = TT.iri_week " +
                        "AND PT.Device_ID = ? " +
                        "AND PT.Code = TT.activity " +
                        "WHERE TT.iri_week = " + iriWeek + " " +
                        "AND TT.Emp_ID = ? " +
                        "AND TT.Active = 1 AND (TT.activity = 'TW') AND PT.Time IS NULL);";

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{device_id, emp_id, device_id, emp_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * code to get active records of the current and next collection week that cover the given timestamp
     * @param urlParams, input params::::1. current timestamp,2. emp id, 3. device id, 4. location , 5. created date time of an entry to be ignored, or -1
     */
    private Cursor getInstoreTimesheetRecordsByEvent(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getInstoreTimesheetRecordsByEvent");

        // Get current week iri_week and collectionWeek details from setup
        Calendar calendar = Calendar.getInstance();
        // The week number comes from WeekCalendar. When today is Sunday, which is DAY_OF_WEEK 1,
        // one is added, so Sunday looks up the next week's setup.
        int iri_week = WeekCalendar.countWeeks(calendar);
        if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)== 1)
            iri_week=iri_week+1;

        TaskManager taskManager = TaskManager.getInstance();
        // The setup strings for that week give the collection week at index 2 and the next
        // collection week at index 3. These calls run before the try, so a list with fewer than
        // four entries or a non-numeric value throws out of the method.
        ArrayList<String> timesheetDetails = taskManager.getTaskSetupStrings(context, iri_week);
        int collectionWeek = Integer.parseInt(timesheetDetails.get(2));
        int nextCollectionWeek = Integer.parseInt(timesheetDetails.get(3));

        // Build query
        String query;
        String[] args;
        try {
            // Get input params
            String current_timestamp= urlParams[0];
            String emp_id= urlParams[1];
            String created_date_time= urlParams[4];

            // Only indexes 0, 1 and 4 of urlParams are read. A created time of -1 selects the
            // plain query. Any other value adds a filter that leaves out the row with that
            // creation time, so the entry it identifies is not reported as overlapping itself. A
            // non-numeric value throws NumberFormatException, which is logged, and null is
            // returned.
            if(Long.valueOf(created_date_time)==-1) {
                // The two week numbers are ints from Integer.parseInt, so they are written
                // straight into the IN list, while the time and the employee are bound.
                query = "SELECT * FROM manual_timesheet WHERE (? BETWEEN start_date_time AND end_date_time AND emp_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND Active= '1' )";
                args = new String[]{current_timestamp, emp_id};
            }
            else {
                query = "SELECT * FROM manual_timesheet WHERE (? BETWEEN start_date_time AND end_date_time AND emp_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND Active= '1' AND created_date_time<> ? )";
                args = new String[]{current_timestamp, emp_id, created_date_time};
            }

            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            return DatabaseManager.getInstance().getCollectionDb().rawQuery(query, args);
        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return null;

    }

    /**
     * code to get Instore records by dates
     * @param urlParams, input params::::1. current week 2. emp id, 3. device id
     */
    private Cursor getInstoreTimeSheetRecordsByDate(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getInstoreTimeSheetRecordsByDate");

        String query;
        Cursor cursor = null;

        try {
            // Get input params
            String iri_week= urlParams[0];
            // urlParams holds the week, the employee and the device. The range covers that week
            // and the next, e.g. 42 gives iri_week 42 to 43, and rows come newest start first.
            String emp_id= urlParams[1];
            String device_id= urlParams[2];

            // Build query
            String whereClause = "iri_week >= " + Integer.parseInt(iri_week) + " AND iri_week <= " + (Integer.parseInt(iri_week)+1) + " AND emp_id = ? AND Device_id = ? AND Active= '1'";
            query = "SELECT * FROM manual_timesheet WHERE " + whereClause + " ORDER BY start_date_time DESC";
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{emp_id, device_id});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * code to get Instore summary records for the Day
     * @param urlParams, input params::::1. current week 2. emp id, 3. device id
     */
    private Cursor getInstoreTimeSheetSummaryRecordsForTheDay(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getInstoreTimeSheetSummaryRecordsForTheDay");

        String query;
        Cursor cursor = null;

        // Today's day of the month, zero-padded to two digits, e.g. 7 becomes 07. The query
        // compares it with characters 9 and 10 of each row's local YYYY-MM-DD start date, which
        // are the DD part.
        Calendar now = Calendar.getInstance();
        String day = String.format("%02d", now.get(Calendar.DAY_OF_MONTH));
        now.getDisplayName(Calendar.DAY_OF_MONTH, Calendar.LONG, Locale.US);

        try {
            // Get input params
            String iri_week= urlParams[0];
            // Only the day is compared, not the month, so within the given week the rows returned
            // are those that started on today's day of the month in local time, newest start
            // first.
            String emp_id= urlParams[1];
            String device_id= urlParams[2];

            // Build query
            String whereClause =   " substr(strftime('%Y-%m-%d', start_date_time / 1000, 'unixepoch', 'localtime'), 9, 10 ) = '"+ day+"'" + " AND iri_week = " + Integer.parseInt(iri_week) + " AND emp_id = ? AND Device_id = ? AND Active= '1'";
            query = "SELECT * FROM manual_timesheet WHERE " + whereClause + " ORDER BY start_date_time DESC";

            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{emp_id, device_id});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * code to get the active instore timesheet records, latest first
     */
    private Cursor getInstoreTimeSheetRecords(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getFSRLastMessageTimestamp");

        // Selects every active manual_timesheet row with no filter on employee, device or week;
        // urlParams is not read. Rows come newest start first, and on failure the message is
        // logged and null is returned.
        String query;
        Cursor cursor = null;
        try {
            // Build query
            query = "SELECT * FROM manual_timesheet WHERE Active= '1' ORDER BY start_date_time DESC";

            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, null);

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * code to get accrued count records of an employee by activity type on the day of the given timestamp
     * @param urlParams, 1. emp id 2. activity type 3. timestamp
     */
    private Cursor getLastAccruedCountRecordDetails(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getLastAccruedCountRecordDetails");

        String query;
        Cursor cursor = null;

        try {
            Calendar currentTimestamp = Calendar.getInstance();
            // urlParams holds the employee id, the activity type and a time in milliseconds. Both
            // ids are bound, while the day string is built below and written into the SQL.
            String assignedEmpId=urlParams[0];
            String selectedActivityType=urlParams[1];
            String lastOpenedTimestamp=urlParams[2];

            // Date of the given timestamp
            currentTimestamp.setTimeInMillis(Long.valueOf(lastOpenedTimestamp));
            // The timestamp is in milliseconds. The day is read in the device's default time zone,
            // the same zone SQLite's 'localtime' uses for collection_date. The full YYYY-MM-DD date
            // is compared in the query.
            String day = String.format(Locale.US, "%04d-%02d-%02d", currentTimestamp.get(Calendar.YEAR), currentTimestamp.get(Calendar.MONTH) + 1, currentTimestamp.get(Calendar.DAY_OF_MONTH));

            // Build query
            String whereClause = "emp_id = ? AND activity_type = ? AND  strftime('%Y-%m-%d', collection_date / 1000, 'unixepoch', 'localtime') = '"+ day+"'";
            // Newest collection_date comes first, so the first row is the latest accrual of that
            // day for the employee and activity.
            query = "SELECT  * FROM timetracking_activity_accrual WHERE " + whereClause + " ORDER BY collection_date DESC";
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{assignedEmpId, selectedActivityType});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }


    /**
     * code to get notification details with all intervals
     * @param urlParams, 1. iri week 2. emp id 3. device id
     */
    private Cursor getLastNotificationRecordDetails(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getLastNotificationRecordDetails");

        String query;
        Cursor cursor = null;

        try {
            // Get input params
            String iri_week= urlParams[0];
            // The week is parsed and written into the SQL, while the employee and device are
            // bound. Every notification of that week comes back, newest notification_date first,
            // with no filter on type or action.
            String empId= urlParams[1];
            String deviceId= urlParams[2];

            // Build query
            String whereClause = "iri_week = " + Integer.parseInt(iri_week) + " AND employee_id = ? AND device_id = ?";
            query = "SELECT * FROM timetracking_notification WHERE " + whereClause + " ORDER BY notification_date DESC";
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{empId, deviceId});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * code to get the status of the most recent instore records
     * @param urlParams, 1.current timestamp 2. emp id 3. device id 4. location 5. end time 6. condition to get records 7. created date time of an entry to be ignored, or -1
     */
    private Cursor getMostRecentActivityRecordsStatus(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getMostRecentActivityRecordsStatus");

        String query;
        try {
            // Get current week iri_week and collectionWeek details from setup
            Calendar calendar = Calendar.getInstance();
            // The same week lookup as getInstoreTimesheetRecordsByEvent, but here it is inside the
            // try, so a short setup list or a bad number is logged and null is returned.
            int iri_week = WeekCalendar.countWeeks(calendar);
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 1)
                iri_week = iri_week + 1;

            TaskManager taskManager = TaskManager.getInstance();
            ArrayList<String> timesheetDetails = taskManager.getTaskSetupStrings(context, iri_week);
            int collectionWeek = Integer.parseInt(timesheetDetails.get(2));
            int nextCollectionWeek = Integer.parseInt(timesheetDetails.get(3));

            // Get input params
            String current_timestamp = urlParams[0];
            String emp_id = urlParams[1];
            String device_id = urlParams[2];
            String end_time = urlParams[4];
            // urlParams[5] picks the query. The value 3 tests a new end time against the latest
            // end, 2 tests it against the earliest later start, 0 lists rows other than those
            // ending at end_time, and anything else lists all rows of the two weeks. urlParams[6]
            // of -1 keeps all rows; any other value leaves out the row with that
            // created_date_time. Index 3 is not read.
            String conditionFilter = urlParams[5];

            String[] args;
            if (conditionFilter.contentEquals("3")) {
                if (urlParams[6].contentEquals("-1")) {
                    if (end_time.contentEquals("-1")) {
                        // With an end time of -1 the result is the constant 1. The aggregate
                        // subquery always yields exactly one row, so the cursor holds one row
                        // whatever the table contains.
                        query = "SELECT CASE WHEN -1 = -1 THEN 1 ELSE 0 END AS result " +
                                "FROM ( " +
                                "SELECT MAX(end_date_time) AS max_end_time " +
                                "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ")) AS a";
                        args = new String[]{emp_id, device_id};
                    } else {
                        // result is 1 when both the new end and the current time are later than
                        // the latest active end. For a latest end of 5000, an end of 6000 with now
                        // at 7000 gives 1, while an end of 4000 gives 0. With no rows,
                        // max_end_time is NULL, neither comparison is true, result is 0 and
                        // result_empty is 1. Both times are parsed as longs into the SQL, so a
                        // non-numeric value leads to the null return.
                        query = "SELECT (CASE WHEN " + Long.parseLong(end_time) + " > max_end_time AND " + Long.parseLong(current_timestamp) + " > max_end_time THEN 1 ELSE 0 END ) AS result, " +
                                " (CASE WHEN max_end_time IS NULL THEN 1 ELSE 0 END ) AS result_empty  " +
                                "FROM ( " +
                                "SELECT MAX(end_date_time) AS max_end_time " +
                                "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ")) AS a";
                        args = new String[]{emp_id, device_id};
                    }
                } else {
                    if (end_time.contentEquals("-1")) {
                        // The same constant result as above, with the excluded creation time bound
                        // as the third value.
                        query = "SELECT CASE WHEN -1 = -1 THEN 1 ELSE 0 END AS result " +
                                "FROM ( " +
                                "SELECT MAX(end_date_time) AS max_end_time " +
                                "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND created_date_time<> ?) AS a";
                        args = new String[]{emp_id, device_id, urlParams[6]};
                    } else {
                        // The same comparison as in the -1 branch, computed without the row whose
                        // creation time is in urlParams[6].
                        query = "SELECT (CASE WHEN " + Long.parseLong(end_time) + " > max_end_time AND " + Long.parseLong(current_timestamp) + " > max_end_time THEN 1 ELSE 0 END ) AS result, " +
                                " (CASE WHEN max_end_time IS NULL THEN 1 ELSE 0 END ) AS result_empty  " +
                                "FROM ( " +
                                "SELECT MAX(end_date_time) AS max_end_time " +
                                "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND created_date_time<> ?) AS a";
                        args = new String[]{emp_id, device_id, urlParams[6]};
                    }
                }
            } else if (conditionFilter.contentEquals("2")) {
                if (urlParams[6].contentEquals("-1")) {
                    // result is 1 when end_time is earlier than the earliest start among the rows
                    // that end after the current time. If such rows start at 8000 and 9000, an end
                    // of 7500 gives 1. With no such row, min_start_time is NULL and result is 0.
                    // end_time is always parsed here, so -1 is compared as a number.
                    query = "SELECT CASE WHEN " + Long.parseLong(end_time) + " < min_start_time THEN 1 ELSE 0 END AS result " +
                            "FROM ( " +
                            "SELECT MIN(start_date_time) AS min_start_time " +
                            "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND end_date_time > ?) AS a";
                    args = new String[]{emp_id, device_id, current_timestamp};
                } else {
                    query = "SELECT CASE WHEN " + Long.parseLong(end_time) + " < min_start_time THEN 1 ELSE 0 END AS result " +
                            "FROM ( " +
                            "SELECT MIN(start_date_time) AS min_start_time " +
                            "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND created_date_time<> ? AND end_date_time > ?) AS a";
                    args = new String[]{emp_id, device_id, urlParams[6], current_timestamp};
                }
            } else if (conditionFilter.contentEquals("0")) {
                // all active records except those whose end timestamp equals the given end time
                query = "SELECT * FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND end_date_time <> ? ORDER BY start_date_time DESC";
                args = new String[]{emp_id, device_id, end_time};
            } else {
                // Fallback for any other filter value: all active rows of the employee and device
                // in the two weeks, newest start first.
                query = "SELECT * FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") ORDER BY start_date_time DESC";
                args = new String[]{emp_id, device_id};
            }
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            return DatabaseManager.getInstance().getCollectionDb().rawQuery(query, args);

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return null;
    }

    /**
     * code to get notification logs of a given type
     * @param urlParams, 1. iri week 2. emp id 3. device id 4. notification type
     */
    private Cursor getNotificationLogsByType(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getNotificationLogsByType");

        String query;
        Cursor cursor = null;

        try {
            // Get input params
            String iri_week= urlParams[0];
            String emp_id= urlParams[1];
            String device_id= urlParams[2];
            // urlParams holds the week, the employee, the device and the notification type. Only
            // rows whose interval_action is SHOW, ACK or END are returned, newest notification
            // first.
            String notificationType=urlParams[3];

            // Build query
            String whereClause = "iri_week = " + Integer.parseInt(iri_week)
                    + " AND employee_id = ?"
                    + " AND device_id = ?"
                    + " AND notification_type = ?"
                    +" AND interval_action IN ('SHOW','ACK','END')";
            query = "SELECT * FROM timetracking_notification WHERE " + whereClause + " ORDER BY notification_date DESC";
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{emp_id, device_id, notificationType});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

	
	/**
	 * selectionArgs holds the week at 0, the employee at 1 and the device at 2; they are bound as
	 * device, week, employee, twice. The first branch visits each approved TW or FR row of the
	 * week and employee and joins tracked rows on employee, store, the first ten characters of
	 * Collection_Date, task, week and this device. It keeps the larger of Collection_Minutes and
	 * TIME, so 40 tracked against 30 approved gives 40. CAST(? AS NUMERIC) turns the bound text
	 * week into a number before comparing.
	 */
	public Cursor getCollectionTime(String[] selectionArgs)
	{
		String query = "SELECT SUM(Actual_Time) AS Actual_Time"+ " FROM ("+
		"SELECT CASE WHEN (TT.Collection_Minutes > PT.TIME) THEN TT.Collection_Minutes ELSE PT.TIME END "+
		"Actual_Time "+
		"FROM Approved_Time_Info PT "+
		"LEFT JOIN Time_Tracking_Timesheet TT "+
		"ON PT.Emp_ID = TT.Emp_ID "+
		"AND PT.Store_Number = TT.Store_Number "+
		"AND PT.Collection_Date = substr(TT.Collection_Date,1,10) "+
		"AND PT.Task_Number = TT.Task_Number "+
		"AND PT.IRI_Week = TT.IRI_Week "+
		"AND PT.Device_ID = ? " +  
		"WHERE (PT.Code = 'TW' OR PT.Code = 'FR') "+
		"AND PT.IRI_Week = CAST(? AS NUMERIC) AND PT.Emp_ID = ? "+
		"Union ALL SELECT TT.Collection_Minutes AS Actual_Time FROM Time_Tracking_Timesheet TT "+
		"LEFT JOIN Approved_Time_Info PT "+
		"ON PT.Emp_ID = TT.Emp_ID "+
		"AND PT.Store_Number = TT.Store_Number "+ 
		"AND PT.Collection_Date = substr(TT.Collection_Date,1,10) "+ 
		"AND PT.IRI_Week = TT.IRI_Week "+ 
		"AND PT.Device_ID = ? "+
		"AND PT.Code = TT.Time_Code "+ 
		"AND PT.Task_Number = TT.Task_Number "+ 
		"WHERE TT.IRI_Week = CAST(? AS NUMERIC) "+  
		"AND TT.Emp_ID = ? "+
		"AND (TT.Time_Code = 'TW' OR TT.Time_Code = 'FR') "+  
		"AND TT.Activity_Code = 'A108' "+
		"AND PT.Time IS NULL);";
		
		// The union adds tracked collection time that has no matching approved time entry
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		// There is no try here, so an SQLiteException, for example from an unknown table, leaves
		// query and reaches the caller. An approved row that joins several tracked rows adds one
		// value per match, since each join result is a row of the subquery.
		Cursor cursor		 = database.rawQuery(query, new String[] {
				selectionArgs[2], selectionArgs[0], selectionArgs[1],
				selectionArgs[2], selectionArgs[0], selectionArgs[1] });
		return cursor;
		
	}
	
	/**
	 * Returns one row holding the largest TaskDB_Create_Timestamp of the message table, or NULL
	 * when the table is empty, since MAX over no rows still yields a row. selectionArgs is not
	 * read, and failures are logged and give null.
	 */
	public Cursor getFSRLastMessageTimestamp(String[] selectionArgs){
		Log.d("CollectionProvider", "getFSRLastMessageTimestamp");
		
		Cursor cursorTimeStamp = null;

		try {
			String query = "SELECT MAX(TaskDB_Create_Timestamp) AS TaskDB_Create_Timestamp FROM TOPAZ_Message_Master";
			Log.d("CollectionProvider", "query: " + query);

			SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();

			cursorTimeStamp = database.rawQuery(query, null);
		} catch (SQLiteException e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
		return cursorTimeStamp;
	}
	
	/**
	 * message_receipent_ids must hold at least three ids, each cast to NUMERIC before it is
	 * matched against Employee_ID; a shorter array throws inside the try and is logged, giving
	 * null. Valid_From_Date and Valid_To_Date are compared with System.currentTimeMillis(), so
	 * they must be stored as epoch milliseconds, and both bounds are inclusive.
	 */
	public Cursor getFSRMessageDetails(String[] message_receipent_ids) {
		Log.d("CollectionProvider", "getFSRMessageDetails");
		Cursor cursor = null;

		try {
			// Messages for any of the three recipients that are valid right now, newest first
			String query = "SELECT * " +
					" FROM TOPAZ_Message_Master" +
					" WHERE Employee_ID IN (CAST(? AS NUMERIC) , CAST(? AS NUMERIC) , CAST(? AS NUMERIC) )" +
					" AND Valid_From_Date <= " + System.currentTimeMillis() +
					" AND Valid_To_Date >= " + System.currentTimeMillis() +
					" ORDER BY TaskDB_Create_Timestamp DESC";

			Log.d("CollectionProvider", "Query is: " + query);

			SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();

			cursor = database.rawQuery(query, new String[] {
					message_receipent_ids[0], message_receipent_ids[1], message_receipent_ids[2] });

		} catch (SQLiteException e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
		return cursor;
	}

	/**
	 * Uses the same three recipients, validity window and ordering as getFSRMessageDetails,
	 * limited to rows whose Read_Status is 0.
	 */
	public Cursor getUnreadFSRMessages(String[] message_receipent_ids) {

		Cursor cursor = null;

		try {
			String query = "SELECT * " +
					" FROM TOPAZ_Message_Master" +
					" WHERE Employee_ID IN (CAST(? AS NUMERIC) , CAST(? AS NUMERIC) , CAST(? AS NUMERIC) )" +
					" AND Read_Status = 0" +
					" AND Valid_From_Date <= " + System.currentTimeMillis() +
					" AND Valid_To_Date >= " + System.currentTimeMillis() +
					" ORDER BY TaskDB_Create_Timestamp DESC";

			SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();

			cursor = database.rawQuery(query, new String[] {
					message_receipent_ids[0], message_receipent_ids[1], message_receipent_ids[2] });

		} catch (SQLiteException e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
		return cursor;

	}
	

	/**
	 * Deletes from the table chosen by the URI code and returns the number of rows removed. A null
	 * where clause removes every row of that table. Several branches pass null instead of
	 * selectionArgs, so their where clause must contain its values as literals. SQLiteException
	 * extends SQLException, so each catch turns any SQL failure into a new SQLException naming the
	 * URI; an unknown code throws IllegalArgumentException.
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int delCount = 0;
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		switch (uriType) {
			case 420:
				try {
					// The table is IC00 plus the shelf id from databaseHelper, e.g. shelf 12 gives
					// IC0012.
					delCount = database.delete("IC00" + String.valueOf(databaseHelper.getShelfId()), where, selectionArgs);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
				
			case 630:
				try {
					// Here selectionArgs[0] names the table, IC00 plus that value, so it cannot
					// also fill placeholders; the where clause is passed without arguments.
					delCount = database.delete("IC00" + selectionArgs[0], where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 460:
				try {
					// The same table as code 420, but the where clause runs without selectionArgs.
					icTableName = "IC00" + String.valueOf(databaseHelper.getShelfId());
					delCount = database.delete(icTableName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;

			case 150:
				// IC008000 with selectionArgs and no try, so a failure propagates as it is.
				delCount = database.delete("IC008000", where, selectionArgs);
				break;
				
			case 780:
				try {
					icTableFullName = "new_item_images";
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;

			// task tables are named "IC" followed by the six-digit task id
			case 920:
				try {
					// 5226 formatted with %06d is 005226, giving the table IC005226, the one query
					// 890 creates.
					dateValue = String.format("%06d", 5226);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 730:
				try {
					// 005227, so IC005227, the table query 700 creates.
					dateValue = String.format("%06d", 5227);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 835:
				try {
					// IC005228, the table query 800 creates.
					dateValue = String.format("%06d", 5228);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 880:
				try {
					// IC005229, the table query 840 creates.
					dateValue = String.format("%06d", 5229);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 980:
				try {
					// IC005230, the table query 940 creates.
					dateValue = String.format("%06d", 5230);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 1010: 
				try {
					// new_item_images_log, the table query 990 creates.
					icTableFullName = "new_item_images_log";
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 160:
				// Task_Sign_Off with selectionArgs. There is no catch, so SQL errors propagate.
				delCount = database.delete("Task_Sign_Off",
						where, selectionArgs);
				break;
			case 690:
				try {
					// Time_Tracking_Timesheet without selectionArgs; code 300 below deletes from
					// the same table with them.
					delCount = database.delete("Time_Tracking_Timesheet", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 10:
				try {
					// EVENTS with selectionArgs.
					delCount = database.delete("EVENTS", where, selectionArgs);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 1250:
				try {
					// The message table, with the where clause alone.
					delCount = database.delete("TOPAZ_Message_Master", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 1340:
				try {
					// manual_timesheet with the where clause alone. Only the caller's where clause
					// filters, so inactive rows can be removed as well as active ones.
					delCount = database.delete("manual_timesheet", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 300:
				try {
					// The same table as code 690, but with selectionArgs bound.
					delCount = database.delete(
							"Time_Tracking_Timesheet", where,
							selectionArgs);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 330:
				try {
					// collectionTimeTracker with selectionArgs.
					delCount = database.delete(
							"collectionTimeTracker", where,
							selectionArgs);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 1540:
				try {
					// timetracking_activity_accrual with the where clause alone.
					delCount = database.delete("timetracking_activity_accrual", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 1460:
				try {
					// timetracking_notification with the where clause alone.
					delCount = database.delete("timetracking_notification", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			default:
				// Unregistered paths match -1 and end here, and so do registered codes that have
				// no delete case, such as the create and insert codes.
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			
	
		return delCount;
	}
	
	/**
	 * selectionArgs holds the week at 0 and the employee at 1, bound as week, employee, twice.
	 * There is no device argument, because the join compares the Device_ID columns of both tables.
	 * The first branch keeps, per approved ID row, the larger of the TIME_IDLE minutes and the
	 * approved TIME, so 12 idle against 10 approved gives 12. Collection_Date must be equal in
	 * both tables, not just in its first ten characters. SUM over no rows returns NULL, not 0.
	 */
	public Cursor getIdleTime(String[] selectionArgs)
	{
		String query = "SELECT SUM(Idle_Time) AS Idle_Time FROM ("+
		"SELECT CASE WHEN (ID.Collection_Minutes > AT.TIME) THEN ID.Collection_Minutes ELSE AT.TIME END AS Idle_Time "+ 
		"FROM Approved_Time_Info AT "+
		"LEFT JOIN TIME_IDLE ID "+  
		"ON AT.IRI_Week = ID.IRI_Week "+  
		"AND AT.Emp_ID = ID.Emp_ID "+   
		"AND AT.Store_Number = ID.Store_Number "+  
		"AND AT.Device_ID = ID.Device_ID "+  
		"AND AT.Task_Number = ID.Task_Number "+  
		"AND AT.Collection_Date = ID.Collection_Date "+  
		"WHERE AT.Code = 'ID' AND AT.IRI_Week = CAST(? AS NUMERIC) AND AT.Emp_ID = ? "+            
		"UNION ALL SELECT ID.Collection_Minutes "+
		"FROM TIME_IDLE ID "+
		"LEFT JOIN Approved_Time_Info AT "+ 
		"ON AT.IRI_Week = ID.IRI_Week "+
		"AND AT.Emp_ID = ID.Emp_ID "+ 
		"AND AT.Store_Number = ID.Store_Number "+  
		"AND AT.Device_ID = ID.Device_ID "+  
		"AND AT.Task_Number = ID.Task_Number "+  
		"AND AT.Collection_Date = ID.Collection_Date "+
		"AND AT.Code = 'ID' "+
		"WHERE ID.IRI_Week = CAST(? AS NUMERIC) AND ID.Emp_ID = ? "+  
		"AND AT.IRI_Week IS NULL);";
		
		// The union adds idle time that has no matching approved time entry
		
		Cursor cursor;
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		// There is no try, so SQL errors leave the method and reach the caller of query.
		cursor = database.rawQuery(query, new String[] {
				selectionArgs[0], selectionArgs[1], selectionArgs[0], selectionArgs[1] });	
		return cursor;
		
	}
	
	

	/**
	 * Instore counterpart of getCollectionTime for the OR activity; selectionArgs holds the week,
	 * the employee and the device at 0, 1 and 2. The temporary table is dropped and rebuilt on
	 * every call, outside the try, from active manual_timesheet rows. The rows are grouped by
	 * activity, employee, week and characters 4 and 5 of the MM-DD-YYYY start date, which are the
	 * day of the month.
	 */
	public Cursor getManualTimesheetTime(String[] selectionArgs)
	{
		// active manual timesheet entries summed per activity, employee, month and week
		DatabaseManager.getInstance().getCollectionDb().execSQL("DROP TABLE IF EXISTS temp_manual_timesheet");
		DatabaseManager.getInstance().getCollectionDb()
				.execSQL("CREATE TABLE IF NOT EXISTS temp_manual_timesheet AS "
						+ "SELECT Identity, iri_week, Device_id, emp_id, activity, start_date_time, end_date_time, "
						+ " SUM(activity_time_in_minutes ) AS activity_time_in_minutes, start_location, end_location, created_date_time, "
						+ "modified_date_time, transmitted_date_time, Active, Mileage, status FROM manual_timesheet "
						+ "WHERE Active = 1 GROUP BY activity, emp_id,  substr(strftime('%m-%d-%Y',start_date_time/1000,'unixepoch','localtime' ),4,2 ), iri_week");

		// For each approved OR row this takes the larger of the grouped manual minutes and the
		// approved TIME, then adds the manual OR groups that have no approved row for that day,
		// employee, week and device. An approved row without a manual match uses TIME, because the
		// comparison with NULL is not true.
		String query = "SELECT SUM(Instore_Worked_Time) AS Actual_Time"+ " FROM ("+
		"SELECT CASE WHEN (TT.activity_time_in_minutes > PT.TIME) THEN TT.activity_time_in_minutes ELSE PT.TIME END "+
		"Instore_Worked_Time "+
		"FROM Approved_Time_Info PT "+
		"LEFT JOIN temp_manual_timesheet TT "+
		"ON PT.Emp_ID = TT.emp_id "+ 
		"AND PT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 )  "+ 
		"AND PT.IRI_Week = TT.iri_week "+
		"AND PT.Device_ID = ? "+
		"AND PT.Code = TT.activity "+
		"AND TT.Active = 1 "+
		"WHERE (PT.Code = 'OR') "+
		"AND PT.IRI_Week = CAST(? AS NUMERIC) AND PT.Emp_ID = ? "+
		"Union ALL SELECT TT.activity_time_in_minutes AS Actual_Time "+
		"FROM temp_manual_timesheet TT LEFT JOIN Approved_Time_Info PT ON PT.Emp_ID = TT.emp_id "+
		"AND PT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 ) "+
		"AND PT.IRI_Week = TT.iri_week AND PT.Device_ID = ? " +
		"AND PT.Code = TT.activity "+
		"WHERE TT.iri_week = CAST(? AS NUMERIC) AND TT.Emp_ID = ? AND TT.Active = 1 "+
		"AND (TT.activity = 'OR') "+
		"AND PT.Time IS NULL);";
		
		Cursor cursor =null;
		
		try {
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		cursor = database.rawQuery(query, new String[] {
				selectionArgs[2], selectionArgs[0], selectionArgs[1],
				selectionArgs[2], selectionArgs[0], selectionArgs[1] });	
		// Returned inside the try. The catch only prints the stack trace, after which the
		// still-null cursor is returned.
		return cursor;
		
	} catch (Exception e) {
				e.printStackTrace();
	}
		
		return cursor;
		
	}
    /**
     * The same path as CONTENT_URI, so it also matches code 1500 and inserts into
     * timetracking_activity_accrual.
     */
    public static final Uri ACCRUED_COUNT_LOG_URI = Uri
            .parse("content://com.cysania.collection.framework.task.CollectionProvider/insert into accrued count log table");
    /**
     * Scratch value for insert holding the six-digit table number, e.g. 005228 for 5228.
     */
    private String strValueDate;

    /**
     * Writes values into the table chosen by the URI code. Every branch throws SQLException when
     * values is null. When the insert itself raises an SQLException, most branches log it and then
     * rethrow. The returned Uri is null on every path, and the row id from db.insert is not read.
     * Logging here goes through getContext() rather than the context field.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri = null;
        int uricode = uriMatcher.match(uri);

        // The database comes from the DatabaseManager singleton on each call. The provider does not
        // own it and does not close it.
        SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();

        /* Picks the target table according to the matched URI code */
        switch (uricode) {
            // Code 3 writes into collectionTableName, so query code 1 must already have set it on
            // this provider instance.
            case 3:
                if (values != null) {
                    try {
                        db.insert(collectionTableName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserintIC table" + e.getMessage();
                       LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);

                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 4: QC008000, created by query code 2.
            case 4:
                if (values != null) {
                    try {
                        db.insert("QC008000", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Codes 5 and 6 write TIME_ACTUAL and TIME_IDLE, which query and update also reach
            // under the same codes.
            case 5:
                if (values != null) {
                    try {
                        db.insert("TIME_ACTUAL", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 6:
                if (values != null) {
                    try {
                         db.insert("TIME_IDLE", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 9: Time_Tracking_Timesheet, created by query 60.
            case 9:
                if (values != null) {
                    try {
                        db.insert("Time_Tracking_Timesheet", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint time_tracking_timesheet table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "",
                                "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            // Code 10: EVENTS. This branch rethrows without logging.
            case 10:
                if (values != null) {
                    try {
                        db.insert("EVENTS", null, values);
                    } catch (SQLException e) {
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 40: Task_Sign_Off, created by query 50.
            case 40:
                if (values != null) {
                    try {
                        db.insert("Task_Sign_Off", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 150: IC008000, the table query code 1 builds for the argument 8000.
            case 150:
                if (values != null) {
                    try {
                        db.insert("IC008000", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 260: Timesheet_SignOff, created by query 250.
            case 260:
                if (values != null) {
                    try {
                        db.insert("Timesheet_SignOff", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 330: collectionTimeTracker.
            case 330:
                if (values != null) {
                    try {
                        db.insert("collectionTimeTracker", null, values);
                    } catch (SQLException e) {

                        String msg = "Exception: while inserint collection temp table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 370 writes the shelf collection table; query 350 creates tables of this IC00
            // form.
            case 370:
                if (values != null) {
                    /* IC table name is the "IC00" prefix plus the shelf id */
                    icTableName = "IC00"
                            + String.valueOf(databaseHelper.getShelfId());
                    try {
                        db.insert(icTableName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 380 writes the shelf QC table; query 360 creates tables of this QC00 form.
            case 380:
                if (values != null) {
                    /* QC table name is the "QC00" prefix plus the shelf id */
                    qcTableName = "QC00"
                            + String.valueOf(databaseHelper.getShelfId());
                    try {
                        db.insert(qcTableName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 420 writes the same shelf table that delete code 420 clears.
            case 420:
                if (values != null) {
                    try {
                        // Writes to the "IC00" table of the current shelf id.
                        db.insert("IC00" + String.valueOf(databaseHelper.getShelfId()), null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 610 writes the custom collection table; query 600 creates tables of this form.
            case 610:
                if (values != null) {
                    /* IC table name is the "IC00" prefix plus the group id */
                    icDeviceTable = "IC00" + String.valueOf(dataHelper.getGroupId());
                    try {
                        db.insert(icDeviceTable, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 660 writes the custom QC table; query 650 creates tables of this form.
            case 660:
                if (values != null) {
                    /* QC table name is the "QC00" prefix plus the group id */
                    qcDeviceTable = "QC00" + String.valueOf(dataHelper.getGroupId());
                    try {
                        db.insert(qcDeviceTable, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 710: IC005227, since 5227 formatted with %06d is 005227.
            case 710:
                if (values != null) {
                    try {
                        strValueDate = String.format("%06d", 5227);
                        icTableFullName = "IC"+ strValueDate;
                        db.insert(icTableFullName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 760: new_item_images, created by query 750.
            case 760:
                if (values != null) {
                    try {
                        icTableFullName = "new_item_images";
                        db.insert("new_item_images", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 810: IC005228.
            case 810:
                if (values != null) {
                    try {
                        strValueDate = String.format("%06d", 5228);
                        db.insert("IC" + strValueDate, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 860: IC005229.
            case 860:
                if (values != null) {
                    try {
                        strValueDate = String.format("%06d", 5229);
                        icTableFullName = "IC"+ strValueDate;
                        db.insert(icTableFullName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 900: IC005226.
            case 900:
                if (values != null) {
                    try {
                        strValueDate = String.format("%06d", 5226);
                        icTableFullName = "IC"+ strValueDate;
                        db.insert(icTableFullName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 950: IC005230.
            case 950:
                if (values != null) {
                    try {
                        strValueDate = String.format("%06d", 5230);
                        db.insert("IC" + strValueDate, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 1000: new_item_images_log, created by query 990.
            case 1000:
                if (values != null) {
                    try {
                        icTableFullName = "new_item_images_log";
                        db.insert("new_item_images_log", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 1040: affordable_care_limit_results.
            case 1040:
                if (values != null) {
                    try {
                        icTableFullName = "affordable_care_limit_results";
                        db.insert("affordable_care_limit_results", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint afforable_care_limit_results   table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 1060: device_sync_status.
            case 1060:
                if (values != null) {
                    try {
                        db.insert("device_sync_status", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 1270: manual_timesheet. Identity is an INTEGER PRIMARY KEY, so SQLite assigns
            // it when values leaves it out.
            case 1270:
                if (values != null) {
                    try {
                        db.insert("manual_timesheet", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while insert into manual timesheet table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 1410: timetracking_notification, whose notification_id is assigned through
            // AUTOINCREMENT.
            case 1410:
                if (values != null) {
                    try {
                        db.insert("timetracking_notification", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while insert into timetracking_notification table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Code 1500, reached by CONTENT_URI and ACCRUED_COUNT_LOG_URI alike.
            case 1500:
                if (values != null) {
                    try {
                        db.insert("timetracking_activity_accrual", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while insert into timetracking_activity_accrual table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            // Any other code, including the create and read-only codes, is rejected.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri + "");
        }

        return newUri;
    }

    /**
     * Instore travel time, reached from query code 1380. selectionArgs holds the week, the
     * employee and the device at 0, 1 and 2.
     */
    public Cursor getTravelTime (String[] selectionArgs) {
        // Travel time is the sum of two disjoint sets. The first branch takes each
        // manual_timesheet 'TR' row and uses the approved TIME when a matching Approved_Time_Info
        // row has Flag 'Y', otherwise its own activity_time_in_minutes. The second branch adds
        // approved 'TR' rows that have no matching manual_timesheet row at all, which is
        // what TT.IRI_Week IS NULL selects after the LEFT JOIN. The device id sits in the ON
        // clause rather than WHERE, so a manual row with no approval for that device is still
        // kept, with AT columns NULL. start_date_time is in milliseconds and is divided by 1000 to
        // get seconds for 'unixepoch', then formatted in local time as MM-DD-YYYY. Collection_Date
        // must be stored in that exact ten-character form to match. Rows whose activity_time_in_minutes
        // is NULL drop out along with those equal to 0, because NULL <> 0 is not true. When
        // nothing matches, SUM still returns one row whose Travel_Time is NULL, not 0.
        String strQuery = "SELECT SUM(Travel_Time) AS Travel_Time FROM (SELECT CASE WHEN AT.Flag = 'Y' THEN AT.TIME " +
                "ELSE TT.activity_time_in_minutes END Travel_Time FROM manual_timesheet TT " +
                "LEFT JOIN Approved_Time_Info AT ON AT.Device_ID = ? " +
                "AND TT.iri_week = AT.IRI_Week AND TT.emp_id = AT.Emp_ID " +
                "AND AT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 )" +
                " AND AT.Code = 'TR' Where TT.activity = 'TR' AND  TT.IRI_Week = ?" +
                " AND TT.activity_time_in_minutes <> 0 AND TT.Emp_ID = ? UNION ALL " +
                "SELECT TIME AS Travel_Time FROM Approved_Time_Info AT LEFT JOIN manual_timesheet TT ON " +
                "TT.iri_week = AT.IRI_Week AND TT.emp_id = AT.Emp_ID " +
                "AND AT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 )" +
                " AND AT.Device_ID = ? AND TT.activity = 'TR' AND TT.activity_time_in_minutes <> 0 " +
                "Where AT.Code = 'TR' AND  AT.IRI_Week = ? AND AT.Emp_ID = ? AND " +
                "TT.IRI_Week IS NULL);" ;
        // Arguments in placeholder order: device id, week, employee id (twice)
        String[] queryArgs = {selectionArgs[2], selectionArgs[0], selectionArgs[1],
                selectionArgs[2], selectionArgs[0], selectionArgs[1]};

        // There is no try, so an SQL failure leaves query as an exception.
        return DatabaseManager.getInstance().getCollectionDb().rawQuery(strQuery, queryArgs);
    }

    /**
     * The provider opens nothing here. The database is fetched from DatabaseManager inside each
     * call, and true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        // The context is kept so that the helper methods can log their failures through it.
        context = getContext();
        return true;
    }

    /**
     * Returns the message rows for any of three recipient ids in selectionArgs whose Read_Status
     * is 1, highest MessageID first. Unlike getFSRMessageDetails, it applies no validity window
     * and binds the ids without a CAST. Failures are logged and give null.
     */
    public Cursor getUnreadMessages (String[] selectionArgs) {

        Cursor cursor = null;
        try {
            String strQuery = "SELECT *  FROM TOPAZ_Message_Master WHERE Employee_ID IN ( ? , ? , ? )" +
                    " AND Read_Status = 1 ORDER BY MessageID DESC";
            String[] queryArgs = {selectionArgs[0], selectionArgs[1], selectionArgs[2]};

            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(strQuery, queryArgs);

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);

        }
        catch (Exception ex){
             LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);

        }

        return cursor;
    }

	/**
	 * Names for some of the matcher codes, used only as case labels in query. Each must equal the
	 * value passed to addURI for its path; e.g. GET_WEEK_COLLECTION_DATA is 150, the code of
	 * DisplayCollectionTable.
	 */
	private final static int IC_AD_DEVICE = 1;
	private final static int TIME_IDLE = 6;
	private final static int TIME_ACTUAL = 5;
	/**
	 * 10 is the EVENTS code, which query reads with the caller's sort order.
	 */
	private final static int GET_OFFSET_TIMES = 10;
	private final static int CREATE_SIGNOFF_TABLE=50;
	private final static int CREATE_TIMETRACKING_TABLE=60;
	private final static int GET_COLLECTED_TIME=80;
	private final static int GET_COLLECTED_TIME_BY_DATE=90;
	private final static int GET_WEEK_COLLECTION_DATA=150;
	private final static int UPC_COUNT=200;
	private final static int GET_EXISTING_UPC_NUMBER=220;
	private final static int GET_STORES_WHERE_COLLECTION_HAPPENS=230;
	private final static int GET_SIGNOFF_TIME=240;
	private final static int CREATE_TIMESHEET_SIGN_OFF_TABLE = 250;
	private final static int GET_WEEKS_TO_LIST_DATES = 290;
	private final static int CREATE_INDEX_ON_STORENUMBER=310;
	private final static int CREATE_INDEX_ON_COLLECTIONDATE=320;
	private final static int COLLECTION_TIME_TRACKER=330;
	/**
	 * 340 is the code of displayCollectionUnrecognizedUPC.
	 */
	private final static int TEMP_DETAILS_CUUNT=340;
	/**
	 * Six-digit table number used by the fixed IC table branches of query, e.g. 005230.
	 */
	private String formattedTaskNumber;

	/*
	 * This method will fetch the record from database.
	 * It accepts 5 parameters and return the records matched with the parameter.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The task data source is used only by code 350, to list the columns of a task.
		TaskDataSource taskDataSource = TaskManager.getInstance();
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();
		// One builder serves whichever builder-based case runs, and each such case calls setTables
		// before its query.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch(match){

		// Creates the collection table IC00 plus selectionArgs[0], e.g. 8000 gives IC008000, and
		// keeps the name in collectionTableName for later codes. The name is quoted through
		// quoteIdentifier. Like every create or index code, this returns null rather than a
		// cursor.
		case IC_AD_DEVICE:
			collectionTableName = "IC00"+ selectionArgs[0];
			String in_store_table_create = "create table if not exists " + quoteIdentifier(collectionTableName);
			db.execSQL(in_store_table_create + " ( IRI_Week integer, Emp_ID TEXT( 16 ), Store_Number integer, Device_ID TEXT( 32 ), Time_Stamp long, Collection_Method TEXT( 1 ), Display_Location integer, Standard integer, UPC_Number TEXT ( 32 ), Dips integer, Inventory integer, Void integer, Facings integer, Units_Deep integer, Units_High integer, Display_Type integer, POP_Present numeric, Department_Type integer, POP_Detail TEXT( 100 ), Perimeter_Breakout integer, Transmitted integer );");
			return null;

		// QC008000, with a primary key on IRI_Week, Emp_ID and Store_Number.
		case 2:
			db.execSQL("create table if not exists QC008000 ( IRI_Week integer, Emp_ID TEXT( 16 ), Store_Number integer, Device_ID TEXT( 32 ), Time_Stamp datetime, Collection_Method TEXT( 1 ), Reason_Code integer, Transmitted integer, PRIMARY KEY ( IRI_Week, Emp_ID, Store_Number ) );");
			return null;

		// A builder query with the caller's projection, selection and arguments, and no grouping
		// or sort.
		case TIME_IDLE:
			qb.setTables("TIME_IDLE");
			return qb.query(db, projection, selection, selectionArgs, null, null, null);

		case TIME_ACTUAL:
			qb.setTables("TIME_ACTUAL");
			return qb.query(db, projection, selection, selectionArgs, null, null, null);

		// COUNT(UPC_Number) skips NULL values. The table is collectionTableName; if code 1 has not
		// run, quoteIdentifier turns the null name into the quoted identifier null.
		case 8:
			return db.rawQuery("SELECT COUNT(UPC_Number) FROM " + quoteIdentifier(collectionTableName)
					+ " WHERE Emp_ID = ? AND Store_Number = ? AND IRI_Week = ?",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2])});

		// The caller's sortOrder is passed here, unlike the TIME_IDLE and TIME_ACTUAL reads.
		case GET_OFFSET_TIMES: 
			qb.setTables("EVENTS");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Creates Task_Sign_Off if it is absent. An existing table keeps its columns, since IF NOT
		// EXISTS does not alter it.
		case CREATE_SIGNOFF_TABLE:
			db.execSQL("CREATE TABLE IF NOT EXISTS Task_Sign_Off ( IRI_Week INTEGER, Emp_ID TEXT( 16 ), Store_Number INTEGER, Task_Number INTEGER,Device_ID TEXT( 32 ), Time_Stamp LONG, Sign_Off INTEGER,Transmitted BOOLEAN  );");
			return null;

		// Creates Time_Tracking_Timesheet. Collection_Date is declared LONG, yet the reads below
		// match its first ten characters or a LIKE prefix, so its values are compared as text.
		case CREATE_TIMETRACKING_TABLE:
			db.execSQL("CREATE TABLE IF NOT EXISTS Time_Tracking_Timesheet ( IRI_Week INTEGER, Emp_ID TEXT( 16 ), Store_Number INTEGER, Task_Number INTEGER,Activity_Code TEXT( 10 ), Time_Code TEXT( 10 ), Last_Updated_Date LONG, Collection_Date LONG, Collection_Minutes INTEGER, Transmitted INTEGER, Pay_Type_Count VARCHAR, Collected_min double, TimeStamp long);");
			return null;

		// Distinct weeks for the employee in selectionArgs[0], latest first.
		case 70:
			return db.rawQuery("SELECT DISTINCT IRI_Week from Time_Tracking_Timesheet WHERE Emp_ID = ? ORDER BY IRI_Week DESC",
					new String[]{String.valueOf(selectionArgs[0])});

		// selectionArgs holds the date at 0, the store at 1, the task at 2 and the employee at 3.
		// A null or empty date, and a store or task of 0 or empty, each drop that filter. The date
		// is cut to its first ten characters plus %, so a value starting MM-DD-YYYY becomes
		// MM-DD-YYYY% and is matched with LIKE. The change is written back into the caller's
		// array, and a date shorter than ten characters throws StringIndexOutOfBoundsException out
		// of query.
		case GET_COLLECTED_TIME: {
			String in_store_time_without_rtrim = "SELECT SUM(Collection_Minutes), Pay_Type_Count FROM Time_Tracking_Timesheet WHERE Activity_Code = 'A108' AND Emp_ID = ?";
			List<String> queryArgs = new ArrayList<>();
			queryArgs.add(String.valueOf(selectionArgs[3]));
			for(int i = 0;i<selectionArgs.length;i++){
				switch(i){
				case 0:
					if(selectionArgs[i] != null && !selectionArgs[i].equals("")){
						selectionArgs[i] = selectionArgs[i].substring(0, 10) + "%";
						in_store_time_without_rtrim += " AND Collection_Date LIKE  ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				case 1:
					if(!selectionArgs[i].equals("0") && !selectionArgs[i].equals("")){
						in_store_time_without_rtrim += " AND Store_Number = ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				case 2:
					if(!selectionArgs[i].equals("0") && !selectionArgs[i].equals("")){
						in_store_time_without_rtrim += " AND Task_Number = ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				}
			}
			// SUM over no matching rows still gives one row with a NULL sum. Pay_Type_Count is not
			// aggregated, so SQLite takes its value from one of the summed rows.
			return db.rawQuery(in_store_time_without_rtrim, queryArgs.toArray(new String[0]));
		}

		// selectionArgs holds the week, employee, task, store, activity code and date at indexes 0
		// to 5. The date at index 5 is cut to ten characters plus % in the caller's array. The
		// task filter is added for every activity code except A048, so A048 rows are matched
		// across tasks.
		case GET_COLLECTED_TIME_BY_DATE: {
			selectionArgs[5] = selectionArgs[5].substring(0, 10) + "%";
			String selectRecordsByDate = "SELECT * FROM Time_Tracking_Timesheet WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND Activity_Code = ? AND Collection_Date LIKE ?";
			List<String> queryArgs = new ArrayList<>();
			queryArgs.add(String.valueOf(selectionArgs[0]));
			queryArgs.add(String.valueOf(selectionArgs[1]));
			queryArgs.add(String.valueOf(selectionArgs[3]));
			queryArgs.add(selectionArgs[4]);
			queryArgs.add(selectionArgs[5]);
			if(!selectionArgs[4].equals("A048")){
				selectRecordsByDate = selectRecordsByDate + " AND Task_Number = ?";
				queryArgs.add(String.valueOf(selectionArgs[2]));
			}
			return db.rawQuery(selectRecordsByDate, queryArgs.toArray(new String[0]));
		}

		// Reads QC008000. An SQLiteException, such as an unknown table, is logged and gives null.
		case 110:
			qb.setTables("QC008000");
			try{
				return qb.query(db, projection, selection, selectionArgs, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// The argument order differs from the placeholders: index 1 is the week, 0 the employee, 2
		// the task and 3 the store.
		case 120:
			return db.rawQuery("SELECT * FROM Task_Sign_Off WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Task_Number = ?"
					+ " AND Store_Number = ?", new String[]{String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[0]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// selectionArgs holds the start and end times at 0 and 1, the table name at 2, the store
		// at 3 and the employee at 4. The name goes into the SQL only after an equalsIgnoreCase
		// match against sqlite_master, and SQLite table names are case-insensitive, so at most one
		// table matches. When none does, null is returned. The list cursor is closed in finally,
		// while the count cursor is left open for the caller.
		case 125: {
			Cursor cursor = null;
			Cursor c = null;
			try{
				cursor = db.rawQuery("SELECT name FROM sqlite_master where type = 'table';",null);
				if(cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()){
					do{
						// Count only when the requested table exists
						if(cursor.getString(0).equalsIgnoreCase(selectionArgs[2])){
							String countSql = "SELECT COUNT() FROM " + selectionArgs[2];
							// BETWEEN includes both bounds. Rows with UPC 99999 are left out,
							// while rows with a NULL UPC are kept through the explicit IS NULL
							// test.
							c = db.rawQuery(countSql + " WHERE Time_Stamp BETWEEN ?"
									+ " AND ?"
									+ " AND Store_Number = ?"
									+ " AND Emp_ID = ? AND (UPC_number != '99999' OR UPC_number is NULL )",
									new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
									String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
						}
					}while(cursor.moveToNext());
				}
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.ERROR);
			}finally{
				if(cursor!=null) cursor.close();
			}
			return c;
		}

		// The same table lookup as code 125, with the task type at index 5 adding filters.
		// DISPLAY, or any table whose name contains 8000, adds Standard<>999999, which also drops
		// rows whose Standard is NULL. SHELFPLS on a table without 8000 in its name adds
		// UPC_NUMBER<>5. For IC008000 with SHELFPLS only the first filter applies, because the
		// name contains 8000.
		case 130: {
			Cursor cursor = null;
			Cursor c = null;
			try{
				cursor = db.rawQuery("SELECT name FROM sqlite_master where type = 'table';",null);
				if(cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()){
					do{
						// Count only when the requested table exists
						if(cursor.getString(0).equalsIgnoreCase(selectionArgs[2])){
							// COUNT(UPC_Number) skips rows with a NULL UPC, unlike the COUNT() of
							// code 125.
							String countSql = "SELECT COUNT(UPC_Number) FROM " + selectionArgs[2];
							String sql = countSql + " WHERE Time_Stamp BETWEEN ? AND ?"
									+ " AND Store_Number = ?"
									+ " AND Emp_ID = ?";
							if(selectionArgs[5].equalsIgnoreCase("DISPLAY") || selectionArgs[2].contains("8000")){
								sql = sql + " AND Standard<>999999";
							}
							if(selectionArgs[5].equalsIgnoreCase("SHELFPLS") && !selectionArgs[2].contains("8000")){
								sql = sql + " AND UPC_NUMBER<>5";
							}
							c = db.rawQuery(sql, new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
									String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
						}
					}while(cursor.moveToNext());
				}
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.ERROR);
			}finally{
				if(cursor!=null) cursor.close();
			}
			return c;
		}

		// Uses the same optional date, store and task filters and the same argument layout as code
		// 80, summing A048 minutes without Pay_Type_Count. The date at index 0 is also rewritten
		// in the caller's array.
		case 140: {
			String time_code_To_get_minutes = "SELECT SUM(Collection_Minutes) FROM Time_Tracking_Timesheet WHERE Activity_Code = 'A048' AND Emp_ID = ?";
			List<String> queryArgs = new ArrayList<>();
			queryArgs.add(String.valueOf(selectionArgs[3]));
			for(int i = 0;i<selectionArgs.length;i++){
				switch(i){
				case 0:
					if(selectionArgs[i] != null && !selectionArgs[i].equals("")){
						selectionArgs[i] = selectionArgs[i].substring(0, 10) + "%";
						time_code_To_get_minutes = time_code_To_get_minutes + " AND Collection_Date LIKE  ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				case 1:
					if(!selectionArgs[i].equals("0") && !selectionArgs[i].equals("")){
						time_code_To_get_minutes += " AND Store_Number = ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				case 2:
					if(!selectionArgs[i].equals("0") && !selectionArgs[i].equals("")){
						time_code_To_get_minutes += " AND Task_Number = ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				}
			}
			return db.rawQuery(time_code_To_get_minutes, queryArgs.toArray(new String[0]));
		}

		// IC008000 with the caller's projection, selection, arguments and sort.
		case GET_WEEK_COLLECTION_DATA:
			qb.setTables("IC008000");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Reads Task_Sign_Off through the builder; an SQLiteException is logged and gives null.
		case 160:
			qb.setTables("Task_Sign_Off");
			try{
				return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// Bound as employee, week, store and task from indexes 0, 1, 3 and 2. Returns the sign-off
		// and transmitted flags.
		case 170:
			return db.rawQuery("SELECT Sign_Off,Transmitted from Task_Sign_Off WHERE Emp_ID = ? AND IRI_Week = ?"
					+ " AND Store_Number = ?"
					+ " AND Task_Number = ?", new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[2])});

		// Sums Start_Time and End_Time of the EVENTS rows whose status is HLP or HLX for one week,
		// employee, task and store. One row always comes back, with NULL sums when nothing
		// matches.
		case 180:
			return db.rawQuery("SELECT SUM( Start_Time) ASStart_Time,SUM( End_Time) ASEnd_Time FROM EVENTS WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Task_Number = ?"
					+ " AND Store_Number = ?"
					+ " AND Task_Event_Status IN ( 'HLP','HLX')", new String[]{String.valueOf(selectionArgs[0]),
					String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// The same sums, for status QCX only.
		case 190:
			return db.rawQuery("SELECT SUM( Start_Time) ASStart_Time,SUM( End_Time) ASEnd_Time FROM EVENTS WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Task_Number = ?"
					+ " AND Store_Number = ? AND Task_Event_Status = 'QCX'",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// Counts the non-null UPCs with the given Standard in collectionTableName.
		case UPC_COUNT:
			return db.rawQuery("SELECT COUNT(UPC_Number) FROM " + quoteIdentifier(collectionTableName)
					+ " WHERE Standard = ? AND Emp_ID = ? AND Store_Number = ?"
					+ " AND IRI_Week = ?", new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// The highest Standard other than 999999 for the employee, store and week; LIMIT 1 leaves
		// one row or none.
		case 210:
			return db.rawQuery("SELECT Standard FROM  " + quoteIdentifier(collectionTableName) + " WHERE Emp_ID = ? AND Store_Number = ?"
					+ " AND IRI_Week = ?"
					+ " AND Standard<>999999 ORDER BY Standard DESC LIMIT 1", new String[]{String.valueOf(selectionArgs[0]),
					String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2])});

		// The UPC of the newest row, by Time_Stamp, for the given Standard.
		case GET_EXISTING_UPC_NUMBER:
			return db.rawQuery("SELECT UPC_Number FROM " + quoteIdentifier(collectionTableName) + " WHERE Standard = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND IRI_Week = ? ORDER BY Time_Stamp DESC LIMIT 1",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// selectionArgs[1] is the date, cut in place to ten characters plus %, and
		// selectionArgs[2] is the employee; index 0 is not read. Only stores with more than zero
		// A108 minutes are listed.
		case GET_STORES_WHERE_COLLECTION_HAPPENS:
			selectionArgs[1] = selectionArgs[1].substring(0, 10) + "%";
			return db.rawQuery("SELECT DISTINCT Store_Number from Time_Tracking_Timesheet WHERE Activity_Code = 'A108' AND Emp_ID = ? AND Collection_Minutes > 0 AND Collection_Date LIKE ? ORDER BY Store_Number",
					new String[]{String.valueOf(selectionArgs[2]), selectionArgs[1]});

		// Sign-off times for the employee and device in selectionArgs 0 and 1.
		case GET_SIGNOFF_TIME: {
			String query = "SELECT Time_Stamp FROM Timesheet_SignOff WHERE Emp_ID = ? AND Device_ID = ?";
			Log.i("Query is" , "Query is" +query);
			return db.rawQuery(query, new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1])});
		}

		case CREATE_TIMESHEET_SIGN_OFF_TABLE:
			Log.i("TimesheetSignOffContract.TIMESHEET_TASK_SIGN_OFF_TABLE_CREATE", "Query is CREATE TABLE IF NOT EXISTS Timesheet_SignOff ( Emp_ID TEXT( 16 ), Device_ID TEXT( 32 ), Time_Stamp LONG, Transmitted BOOLEAN );");
			db.execSQL("CREATE TABLE IF NOT EXISTS Timesheet_SignOff ( Emp_ID TEXT( 16 ), Device_ID TEXT( 32 ), Time_Stamp LONG, Transmitted BOOLEAN );");
			return null;

		// Whole sign-off rows for the same employee and device.
		case 280:
			return db.rawQuery("SELECT * FROM Timesheet_SignOff WHERE Emp_ID = ? AND Device_ID = ?",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1])});

		// Bound as employee 1, store 0, activity 2 and date pattern 3. The pattern is used as
		// given, so the caller supplies any % itself.
		case GET_WEEKS_TO_LIST_DATES:
			return db.rawQuery("SELECT DISTINCT IRI_Week from Time_Tracking_Timesheet WHERE Emp_ID = ? AND Store_Number = ?"
					+ " AND Activity_Code = ? AND Collection_Date LIKE ? ORDER BY IRI_Week DESC",
					new String[]{String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[0]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// Index names are unique across the whole database, so once event_index exists on one
		// table, a later call for another collection table finds the name taken and creates
		// nothing.
		case CREATE_INDEX_ON_STORENUMBER:
			if(collectionTableName == null)
				collectionTableName = "IC008000";
			db.execSQL("CREATE INDEX IF NOT EXISTS event_index ON "+
					quoteIdentifier(collectionTableName)+" (Store_Number,IRI_Week,Standard)");
			return null;

		// Creates the Collection_Date index once; later calls find it and do nothing.
		case CREATE_INDEX_ON_COLLECTIONDATE:
			db.execSQL("CREATE INDEX IF NOT EXISTS collectiondate_index ON Time_Tracking_Timesheet (Collection_Date)");
			return null;

		// collectionTimeTracker with the caller's projection, selection, arguments and sort.
		case COLLECTION_TIME_TRACKER:
			qb.setTables("collectionTimeTracker");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// selectionArgs holds the employee at 0, the store at 1, the table suffix at 2, the week
		// at 3 and the task type at 4. DISPLAY counts in IC008000 and SHELFPLS in IC00 plus the
		// suffix; any other type leaves the table name null.
		case TEMP_DETAILS_CUUNT: {
			String taskType = selectionArgs[4];
			String tableStr = null;
			if(taskType!=null){
				if(taskType.equals("DISPLAY")){
					tableStr = "IC008000";
				}else if(taskType.equals("SHELFPLS")){
					tableStr = "IC00"+selectionArgs[2];
				}
			}
			// The count runs on a temporary database with the collection and dictionary databases attached
			String pathToSavedDatabase = null;
			SQLiteDatabase sqLiteDatabase = null;
			Cursor finalCursor = null;
			try{
				// The temp database file is opened, or created, under the temp directory. The two
				// real databases are attached to it so that one statement can join across the two
				// files.
				pathToSavedDatabase = StorageManager.getInstance().getTempDbDir()+"TempDB";
				sqLiteDatabase = SQLiteDatabase.openDatabase(pathToSavedDatabase, null, SQLiteDatabase.CREATE_IF_NECESSARY);
				if(sqLiteDatabase == null){
					return null;
				}
				// The join condition holds both the filters and the UPC match, which for an INNER
				// JOIN acts like a WHERE clause. DISPLAY also drops rows whose Standard is 999999.
				StringBuilder query = new StringBuilder();
				query.append("SELECT COUNT() FROM ");
				query.append("CollectionDB1." + quoteIdentifier(tableStr) + " collection");
				query.append(" INNER JOIN ");
				query.append("DictionaryDB2.UPCDATA dictionary");
				query.append("  ON ");
				query.append("collection.Store_Number");
				query.append(" = ?");
				query.append(" AND ");
				query.append("collection.Emp_ID");
				query.append(" = ?");
				query.append(" AND ");
				query.append("collection.IRI_Week");
				query.append(" = ?");
				if(taskType.equals("DISPLAY")){
					query.append(" AND Standard<>999999");
					query.append(" AND collection.UPC_Number=dictionary.UPC_Number");
				}
				else if(taskType.equals("SHELFPLS")){
					query.append(" AND collection.UPC_Number=dictionary.UPC_Number");
				}
				boolean isdictionaryAttached = false;
				boolean isCollectionAttached = false;
				try {
					// The paths sit inside single quotes in the SQL. The two flags record each
					// successful attach, so finally detaches only what was attached.
					sqLiteDatabase.execSQL("ATTACH DATABASE '"+DictionaryContract.databasePath + "' AS DictionaryDB2");
					isdictionaryAttached = true;
					sqLiteDatabase.execSQL("ATTACH DATABASE '"+CollectionDb.databasePath + "' AS CollectionDB1");
					isCollectionAttached = true;

					finalCursor =  sqLiteDatabase.rawQuery(query.toString(), new String[]{String.valueOf(selectionArgs[1]),
							String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[3])});
					if(finalCursor != null){
						// getCount runs the query and fills the cursor while both databases are
						// still attached, before finally detaches them.
						Log.d("CollectionProvider", "Result = "+finalCursor.getCount());
					}
				} catch (SQLiteException e) {
					if(!isdictionaryAttached){
						Log.e("CollectionProvider", "Failed to attach Dictionary DB");
					}
					if(!isCollectionAttached){
						Log.e("CollectionProvider", "Failed to attach collection DB");
					}
					Log.e("CollectionProvider", "Failed to perform query = "+query);
				}
				catch (SQLException e) {
					if(!isdictionaryAttached){
						Log.e("CollectionProvider", "Failed to attach Dictionary DB");
					}
					if(!isCollectionAttached){
						Log.e("CollectionProvider", "Failed to attach collection DB");
					}
					Log.e("CollectionProvider", "Failed to perform query = "+query);
				} 
				catch (Exception ex){
					Log.e("CollectionProvider", "Exception occured in getting recognized UPC count");
				}finally{
					//Detaching all attached DBs
					if(isCollectionAttached){
						try {
							Log.d("CollectionProvider", "Detaching Collection DB");
							sqLiteDatabase.execSQL("DETACH DATABASE CollectionDB1");
						} catch (SQLiteException e) {
							Log.e("CollectionProvider", "Failed to detach collection DB");
						} 
						catch (SQLException e) {
							Log.e("CollectionProvider", "Failed to detach collection DB");
						} 
						catch (Exception ex){
							Log.e("CollectionProvider", "Failed to detach collection DB");
						}
					}
					if(isdictionaryAttached){
						try {
							Log.d("CollectionProvider", "Detaching Dictionary DB");
							sqLiteDatabase.execSQL("DETACH DATABASE DictionaryDB2");
						} catch (SQLiteException e) {
							Log.e("CollectionProvider", "Failed to detach Dictionary DB");
						} 
						catch (SQLException e) {
							Log.e("CollectionProvider", "Failed to detach Dictionary DB");
						} 
						catch (Exception ex){
							Log.e("CollectionProvider", "Failed to detach Dictionary DB");
						}
					}
					sqLiteDatabase.close();
				}
				// On success the finally above has already detached and closed the temp database,
				// and the file is kept.
				return finalCursor;
			}catch(SQLiteException e){
				// the temporary database is closed and removed below
			}catch(Exception exception){
				Log.e("CollectionProvider", "Exception occured in getting recognized UPC count");
				return finalCursor;
			}
			// Reached only after an SQLiteException in the outer try, such as a failed open. The
			// database, if it was opened, is closed and the temp file removed.
			if(sqLiteDatabase != null){
				sqLiteDatabase.close();
			}
			File f = new File(pathToSavedDatabase);
			if(f.exists()){
				f.delete();
			}
			return finalCursor;
		}

		// Creates the shelf collection table IC00 plus selectionArgs[0] from the task's column
		// list. Each column row adds its name, its type and a comma, and the last row also appends
		// Transmitted INTEGER and closes the list; two columns A TEXT and B INTEGER end the SQL
		// with A TEXT ,B INTEGER , Transmitted INTEGER );. The names are also saved in
		// ShelfConstants.collectionColumns, which code 440 reads, so 350 must run before 440.
		case 350: {
			String columnDefinitions = "( IRI_Week INTEGER, Emp_Id TEXT(16), Store_number INTEGER, Device_ID TEXT(32), Collect_method TEXT(1), Time_Stamp long, ";
			Cursor columnCursor = null;
			try{
				columnCursor = taskDataSource.getTaskColumns(context, Integer.valueOf(selectionArgs[0]));
				boolean hasColumns = false;
				if(columnCursor != null){
					Log.d("Collectionprovider", "Cursor is::" + columnCursor.toString());
					// getCount lets the loop recognise the last row by its position.
					int count = columnCursor.getCount();
					// The shared list is replaced only when the cursor is not null, so a null
					// cursor leaves the earlier names in place.
					ShelfConstants.collectionColumns = new ArrayList<>();
					if(columnCursor.moveToFirst()){
						int position = 0;
						do{
							position++;
							String columnName = columnCursor.getString(0);
							String columnType = columnCursor.getString(1);
							List<String> columns = ShelfConstants.collectionColumns;
							if(columns != null){
								columns.add(columnName);
							}
							if(position < count){
								columnDefinitions = columnDefinitions + columnName + " " + columnType + " ,";
							}else{
								columnDefinitions = columnDefinitions + columnName + " " + columnType
										+ " , Transmitted INTEGER  );";
							}
						}while(columnCursor.moveToNext());
						hasColumns = true;
					}
				}
				icDeviceTable = "IC00" + selectionArgs[0];
				String createTable = "create table if not exists " + quoteIdentifier(icDeviceTable);
				// With no columns the SQL would be incomplete, so an exception is thrown instead.
				// It is logged like an SQL error, and no table is created.
				if(!hasColumns){
					throw new NullPointerException("Not able to create collection Table");
				}
				db.execSQL(createTable + columnDefinitions);
			}catch(SQLiteException e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}catch(Exception e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}finally{
				if(columnCursor != null){
					columnCursor.close();
				}
			}
			return null;
		}

		// QC00 plus selectionArgs[0], with a fixed column set. Failures are logged, and null is
		// returned as for every create.
		case 360: {
			qcDeviceTable = "QC00" + selectionArgs[0];
			String createTable = "create table if not exists " + quoteIdentifier(qcDeviceTable)
					+ " ( IRI_Week integer, Emp_ID TEXT( 16 ), Store_Number integer, Device_ID TEXT( 32 ), Time_Stamp long, mod_tag TEXT( 1 ), Collection_Method TEXT( 1 ), corrected_flag TEXT( 1 ), translation_task integer, qcunderpercent integer, ReasonCD_ID integer, qcCategoryStatus integer, COLL_SEQ integer, Transmitted integer );";
			try{
				db.execSQL(createTable);
			}catch(SQLiteException e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}
			return null;
		}

		// selectionArgs[0] only names the table. The selection runs without arguments, so it must
		// hold its values as literals.
		case 410:
			qb.setTables(quoteIdentifier(qcDeviceTable = "QC00" + selectionArgs[0]));
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// The index is named event_shelf_index plus the suffix, so suffix 12 gives
		// event_shelf_index12 and each shelf table gets its own index.
		case 440:
			icDeviceTable = "IC00" + selectionArgs[0];
			try{
				String indexCreation = "CREATE INDEX IF NOT EXISTS " + quoteIdentifier("event_shelf_index" + selectionArgs[0]) + " ON "
						+ quoteIdentifier(icDeviceTable)
						+ " (IRI_Week,Store_number,AISLETYPE,SECTION,Time_Stamp,UPC_NUMBER,SHELF";
				// Optional location columns are indexed only when the collection table has them
				if(ShelfConstants.collectionColumns.contains("SIDE")){
					indexCreation = indexCreation + ",SIDE";
				}
				if(ShelfConstants.collectionColumns.contains("AISLE")){
					indexCreation = indexCreation + ",AISLE";
				}
				if(ShelfConstants.collectionColumns.contains("STOREWALL")){
					indexCreation = indexCreation + ",STOREWALL";
				}
				if(ShelfConstants.collectionColumns.contains("DISPLAYLOCATION")){
					indexCreation = indexCreation + ",DISPLAYLOCATION";
				}
				if(ShelfConstants.collectionColumns.contains("UNNUMAISLE")){
					indexCreation = indexCreation + ",UNNUMAISLE";
				}
				db.execSQL(indexCreation + ")");
			}catch(SQLiteException e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}catch(Exception e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}
			return null;

		// Reads IC00 plus selectionArgs[0] with the caller's sort order; the selection runs
		// without arguments.
		case 450:
			qb.setTables(quoteIdentifier("IC00" + selectionArgs[0]));
			try{
				return qb.query(db, projection, selection, null, null, null, sortOrder);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// TEMP table read; the selection has no bound arguments.
		case 500:
			qb.setTables("TEMP");
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// Creates the custom collection table IC00 plus selectionArgs[0] from the group's column
		// list, quoting each name in backticks. UPC_number long is added when no column name
		// matches it ignoring case, and then Transmitted closes the list. The column cursor is
		// fetched before the try, so a failure there leaves query as an exception.
		case 600: {
			String columnDefinitions = "( IRI_Week INTEGER, Emp_Id TEXT(16), Store_number INTEGER, Device_ID TEXT(32), Time_Stamp long, Collect_method TEXT(1), group_loop_id INTEGER, group_sub_loop_id INTEGER, ";
			Cursor columnCursor = TaskManager.getGroupTaskColumns(context, Integer.valueOf(selectionArgs[0]));
			try{
				boolean hasColumns = false;
				if(columnCursor != null){
					boolean hasUpcColumn = false;
					if(columnCursor.moveToFirst()){
						do{
							String columnName = columnCursor.getString(0);
							if("UPC_number".toUpperCase().equalsIgnoreCase(columnName.toUpperCase())){
								hasUpcColumn = true;
							}
							columnDefinitions = columnDefinitions + "`" + columnName + "` "
									+ columnCursor.getString(1) + " ,";
						}while(columnCursor.moveToNext());
						hasColumns = true;
					}
					if(!hasUpcColumn){
						columnDefinitions = columnDefinitions + "UPC_number long ,";
					}
					columnDefinitions = columnDefinitions + "Transmitted INTEGER  );";
				}
				icDeviceTable = "IC00" + selectionArgs[0];
				String createTable = "create table if not exists " + quoteIdentifier(icDeviceTable);
				// A cursor with no rows leads to a NullPointerException. Only SQLiteException is
				// caught here, so it leaves query after finally closes the cursor.
				if(!hasColumns){
					throw new NullPointerException("Not able to create collection Table");
				}
				db.execSQL(createTable + columnDefinitions);
			}catch(SQLiteException e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}finally{
				if(columnCursor != null){
					columnCursor.close();
				}
			}
			return null;
		}

		// Reads the custom IC00 table named by selectionArgs[0]; the selection has no bound
		// arguments.
		case 640:
			qb.setTables(quoteIdentifier("IC00" + selectionArgs[0]));
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// The custom QC00 table, with the columns of code 360 plus DummyCustomQuality.
		case 650: {
			qcTableName = "QC00" + selectionArgs[0];
			String createTable = "create table if not exists " + quoteIdentifier(qcTableName)
					+ " ( IRI_Week integer, Emp_ID TEXT( 16 ), Store_Number integer, Device_ID TEXT( 32 ), Time_Stamp long, mod_tag TEXT( 1 ), Collection_Method TEXT( 1 ), corrected_flag TEXT( 1 ), translation_task integer, qcunderpercent integer, ReasonCD_ID integer, qcCategoryStatus integer, COLL_SEQ integer, Transmitted integer, DummyCustomQuality integer);";
			try{
				db.execSQL(createTable);
			}catch(SQLiteException e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}
			return null;
		}

		// Reads the custom QC00 table and records its name in qcTableName.
		case 680:
			qb.setTables(quoteIdentifier(qcTableName = "QC00" + selectionArgs[0]));
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// IC005227, from 5227 padded to six digits. Its name needs no quoting, and its fixed
		// columns differ from those of the shelf and custom tables.
		case 700: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5227));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag varchar(1), collect_method varchar(1), corrected_flag varchar(1), upc_number varchar(255), iri_upc_number long, keycat_number long, assigned_store_number INTEGER, same_chain INTEGER, start_time_stamp long, find_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id varchar(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd varchar(1), delete_tstamp long, transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		// Reads IC005227 with no bound arguments.
		case 740:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5227));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// Creates new_item_images; insert 760, update 770, delete 780 and query 790 use the same
		// name.
		case 750:
			db.execSQL("CREATE TABLE IF NOT EXISTS new_item_images ( iri_week INTEGER, task_number INTEGER, store_number INTEGER, emp_id VARCHAR(10), device_id VARCHAR(20), upc_number long, iri_upc_number long, keycat_number INTEGER, image_path varchar(255), image_name varchar(255), open_tstamp varchar(255), transmitted_date_tstamp varchar(255), transmitted_Flag INTEGER, init_add_tstamp long, status_cd varchar(1), delete_tstamp long,task_type varchar(20),sequence_number INTEGER,group_id INTEGER ,group_loop_id INTEGER ,group_sub_loop_id INTEGER );");
			return null;

		case 790:
			qb.setTables("new_item_images");
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// IC005228, which like IC005230 has a tracking_number column.
		case 800: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5228));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag VARCHAR(1), collect_method VARCHAR(1), corrected_flag VARCHAR(1), upc_number long, iri_upc_number long, keycat_number INTEGER, tracking_number VARCHAR(100), assigned_store_number  INTEGER, same_chain INTEGER, start_time_stamp long, find_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id VARCHAR(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd VARCHAR(1), delete_tstamp long, transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		case 830:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5228));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// IC005229, which has a reason_code column, uses collection_method, and has no
		// find_time_stamp.
		case 840: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5229));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag VARCHAR(1), collection_method VARCHAR(1), corrected_flag VARCHAR(1), upc_number long, iri_upc_number long, keycat_number INTEGER, reason_code VARCHAR(50), assigned_store_number INTEGER, same_chain INTEGER, start_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id VARCHAR(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd VARCHAR(1), delete_tstamp long, transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		case 870:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5229));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// IC005226, with the same columns as IC005227.
		case 890: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5226));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag varchar(1), collect_method varchar(1), corrected_flag varchar(1), upc_number varchar(255), iri_upc_number long, keycat_number long, assigned_store_number INTEGER, same_chain INTEGER, start_time_stamp long, find_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id  varchar(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd varchar(1), delete_tstamp long , transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		case 930:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5226));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// IC005230, with the same columns as IC005228.
		case 940: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5230));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag VARCHAR(1), collect_method VARCHAR(1), corrected_flag VARCHAR(1), upc_number long, iri_upc_number long, keycat_number INTEGER, tracking_number VARCHAR(100), assigned_store_number INTEGER, same_chain INTEGER, start_time_stamp long, find_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id VARCHAR(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd VARCHAR(1), delete_tstamp long, transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		case 970:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5230));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// Creates new_item_images_log, which has the columns of new_item_images except
		// init_add_tstamp, status_cd and delete_tstamp, and wider path and name columns.
		case 990:
			db.execSQL("CREATE TABLE IF NOT EXISTS new_item_images_log ( iri_week INTEGER, task_number INTEGER, store_number INTEGER, emp_id VARCHAR(10), device_id VARCHAR(20), upc_number long, iri_upc_number long, keycat_number INTEGER, image_path varchar(510), image_name varchar(510), open_tstamp varchar(255), transmitted_date_tstamp varchar(255), transmitted_Flag INTEGER, task_type varchar(20),sequence_number INTEGER,group_id INTEGER ,group_loop_id INTEGER ,group_sub_loop_id INTEGER);");
			return null;

		// Reads the log table without bound arguments.
		case 1020:
			qb.setTables("new_item_images_log");
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// selectionArgs: 0 is the table suffix, 1 and 2 the inclusive week range, 3 the task type,
		// 4 the store value, 5 and 7 the filter columns, and 6 the column whose MAX is returned
		// under its own name. Column names are quoted, while the store and weeks are bound.
		case 1110:
			try{
				String taskType = selectionArgs[3];
				String storeColumn;
				// Only SHELFPLS and CUSTOM name a store column. For any other type the SQL reads
				// WHERE  = ? and fails to prepare, so the catch returns null, as it also does for
				// a null type.
				if(taskType != null){
					if(taskType.equalsIgnoreCase("SHELFPLS")){
						storeColumn = "Store_number";
					}else if(selectionArgs[3].equalsIgnoreCase("CUSTOM")){
						storeColumn = "Store_number";
					}else{
						storeColumn = "";
					}
				}else{
					storeColumn = "";
				}
				String valueFilter;
				// ifnull maps NULL to 0, or to an empty string for the second CUSTOM column, so
				// rows with NULL in a filter column are kept: NULL becomes 0, and 0 <> 5 holds.
				if(selectionArgs[3].equalsIgnoreCase("SHELFPLS")){
					valueFilter = "ifnull(" + quoteIdentifier(selectionArgs[5]) + ", 0) <> 5 AND ifnull(" + quoteIdentifier(selectionArgs[7])
							+ ", 0) <> 100 AND ";
				}else{
					valueFilter = selectionArgs[3].equalsIgnoreCase("CUSTOM")
							? "ifnull(" + quoteIdentifier(selectionArgs[5]) + ", 0) <> 99999 AND ifnull(" + quoteIdentifier(selectionArgs[7])
							+ ", '') <> 'P' AND " : "";
				}
				String maxQuery = "SELECT MAX(" + quoteIdentifier(selectionArgs[6]) + ") AS " + quoteIdentifier(selectionArgs[6])
						+ " FROM " + quoteIdentifier("IC00" + selectionArgs[0])
						+ " WHERE " + storeColumn + " = ? AND " + valueFilter + "IRI_Week between"
						+ " ? AND ? ORDER BY IRI_Week DESC";
				// MAX over the filtered rows gives one row, NULL when nothing matches.
				return DatabaseManager.getInstance().getCollectionDb().rawQuery(maxQuery,
						new String[]{String.valueOf(selectionArgs[4]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2])});
			}catch(Exception e){
				Log.e("CollectionProvider","Exception "+e.getMessage());
				return null;
			}

		// TIME_ACTUAL minutes for one employee, store, week, task and exact Collection_Date;
		// failures give null.
		case 1120:
			try{
				String actualTimeQuery = "SELECT Collection_Minutes FROM TIME_ACTUAL WHERE Emp_ID = ? AND Store_Number = ? AND IRI_Week = ?"
						+ " AND Task_Number = ? AND Collection_Date = ?;";
				return DatabaseManager.getInstance().getCollectionDb().rawQuery(actualTimeQuery,
						new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2]),
						String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
			}catch(Exception e){
				Log.e("CollectionProvider","Exception "+e.getMessage());
				return null;
			}

		// Week totals. Collection and travel time take the week, employee and device at indexes 0
		// to 2; idle time and querySummary take the week and employee.
		case 1130:
			return getCollectionTime(selectionArgs);
		case 1140:
			return queryTravelTime(selectionArgs);
		case 1150:
			return getIdleTime(selectionArgs);
		case 1160:
			return querySummary(selectionArgs);

		// FR rows of Time_Tracking_Timesheet for one week, employee, store, task and date,
		// matching the date on its first ten characters.
		case 1170: {
			String frQuery = "SELECT * FROM Time_Tracking_Timesheet WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND Task_Number = ?"
					+ " AND  substr(Collection_Date, 1, 10) = ? AND Time_Code = 'FR';";
			return DatabaseManager.getInstance().getCollectionDb().rawQuery(frQuery,
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2]),
					String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
		}

		// TIME_IDLE minutes for one record, matching Collection_Date exactly.
		case 1180: {
			String idleTimeQuery = "SELECT Collection_Minutes FROM TIME_IDLE WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND Task_Number = ? AND Collection_Date = ?;";
			return DatabaseManager.getInstance().getCollectionDb().rawQuery(idleTimeQuery,
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2]),
					String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
		}

		// Index 5, the date, is cut in the caller's array to ten characters plus %. The week,
		// employee and store come from indexes 0, 1 and 3, and no task filter applies.
		case 1190:
			selectionArgs[5] = selectionArgs[5].substring(0, 10) + "%";
			return db.rawQuery("SELECT SUM(Collection_Minutes) AS Collection_Minutes FROM Time_Tracking_Timesheet WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND Activity_Code = 'A108' AND Collection_Date LIKE ?",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[3]), selectionArgs[5]});

		// Message reads, each delegated to a helper that logs and returns null on failure.
		case 1200:
			return getFSRMessageDetails(selectionArgs);
		case 1220:
			return getUnreadMessages(selectionArgs);
		case 1230:
			return getUnreadFSRMessages(selectionArgs);
		case 1240:
			return getFSRLastMessageTimestamp(selectionArgs);

		// Identity INTEGER PRIMARY KEY becomes the rowid, so inserts that leave it out get the
		// next id.
		case 1260:
			db.execSQL("CREATE TABLE IF NOT EXISTS manual_timesheet ( Identity INTEGER PRIMARY KEY, iri_week INTEGER, Device_id TEXT( 32 ), emp_id TEXT( 16 ), activity TEXT( 50 ), start_date_time LONG, end_date_time LONG, activity_time_in_minutes INTEGER, start_location INTEGER, end_location INTEGER, created_date_time LONG, modified_date_time LONG, transmitted_date_time LONG, Active SMALL INTEGER, Mileage long, status TEXT( 10 ));");
			return null;

		// Instore helpers; codes 1370 to 1390 return the instore other, travel and OR time totals.
		case 1280:
			return getInstoreTimeSheetRecords(selectionArgs);
		case 1290:
			return getInstoreTimeSheetSummaryRecordsForTheDay(selectionArgs);
		case 1310:
			return getInstorTimesheetBreakTimeCrossOverRecords(selectionArgs);
		case 1320:
			return getInstoreTimesheetRecordsByEvent(selectionArgs);
		case 1350:
			return getInstoreTimeSheetRecordsByDate(selectionArgs);
		case 1360:
			return getInstoreWorkedTimeRecords(selectionArgs);
		case 1370:
			return getInstoreOtherTime(selectionArgs);
		case 1380:
			return getTravelTime(selectionArgs);
		case 1390:
			return getManualTimesheetTime(selectionArgs);

		// notification_id uses AUTOINCREMENT, so ids are not reused after rows are deleted.
		case 1400:
			db.execSQL("create table if not exists timetracking_notification(notification_id integer primary key autoincrement, device_id TEXT( 32 ), employee_id TEXT( 16 ), iri_week INTEGER, notification_type VARCHAR(10), interval_accrued INTEGER, interval_notification INTEGER, interval_action TEXT(16), notification_date long, transmitted_date_time LONG);");
			return null;

		case 1420:
			return getNotificationLogsByType(selectionArgs);
		case 1440:
			return getMostRecentActivityRecordsStatus(selectionArgs);
		case 1450:
			return getLastNotificationRecordDetails(selectionArgs);

		// No key is declared, so updates through code 1560 depend entirely on the caller's
		// selection.
		case 1480:
			db.execSQL("create table if not exists timetracking_activity_accrual(collection_date long, emp_id TEXT( 16 ), activity_type VARCHAR(10), interval_accrued INTEGER);");
			return null;

		case 1520:
			return getLastAccruedCountRecordDetails(selectionArgs);

		// Unregistered paths end here, as do codes handled only by insert, update or delete, such
		// as 3, 1210 or 1250.
		default:
			throw new IllegalArgumentException("Unknown URI: "+uri);
		}
	}

	/**
	 * Wraps a name in double quotes for use as an SQLite identifier and doubles any quote inside
	 * it, so a"b becomes "a""b". String.valueOf turns a null name into the word null, so a table
	 * name that was never set becomes the quoted identifier null.
	 */
	private static String quoteIdentifier(String name){
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	/**
	 * Six-digit table number used by the fixed IC table branches of update.
	 */
	private String tableVersion;

	/**
	 * Pivots the Approved_Time_Info rows of one week and employee into one column per CODE. A CASE
	 * with no ELSE gives NULL for the other codes, and SUM skips NULLs, so rows SK 30, SK 15 and
	 * BR 20 give Used_Sick_Time 45, Break_Time 20 and NULL in the five other columns. The week is
	 * cast to INTEGER, and one row is always returned.
	 */
	public Cursor querySummary(String[] sArr){
		String where = " WHERE IRI_Week = CAST(? AS INTEGER) AND Emp_ID = ?;";
		String qry = "SELECT SUM( CASE WHEN CODE = 'SK' THEN TIME END ) AS Used_Sick_Time, "+
				"SUM( CASE WHEN CODE = 'BR' THEN TIME END ) AS Break_Time, "+
				"SUM( CASE WHEN CODE = 'AST' THEN TIME END ) AS Accrued_Sick_Time, "+
				"SUM( CASE WHEN CODE = 'AD' THEN TIME END ) AS Admin_Time, "+
				"SUM( CASE WHEN CODE = 'GT' THEN TIME END ) AS Guaranteed_Time, "+
				"SUM( CASE WHEN CODE = 'FT' THEN TIME END ) AS Manager_Approved_Time, "+
				"SUM( CASE WHEN CODE = 'QT' THEN TIME END ) AS Quality_Time "+
				"FROM "+ "Approved_Time_Info" + where;
		String[] args = new String[]{String.valueOf(sArr[0]), String.valueOf(sArr[1])};
		Cursor cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(qry, args);
		return cursor;
	}

	/**
	 * Travel time for code 1140 from the A048 rows of Time_Tracking_Timesheet. Each row uses the
	 * approved TIME when a matching TR approval has Flag Y and otherwise its tracked minutes;
	 * approved TR rows with no tracked match are added. The join also needs the same store, and
	 * Collection_Date matches on its first ten characters. selectionArgs holds the week, employee
	 * and device at 0, 1 and 2. Rows with 0 minutes are left out, and a NULL sum comes back when
	 * nothing matches.
	 */
	public Cursor queryTravelTime(String[] sArr){
		String qry = "SELECT SUM(Travel_Time) AS Travel_Time FROM" +
				" (SELECT CASE WHEN AT.Flag = 'Y' THEN AT.TIME " +
				"ELSE TT.Collection_Minutes END Travel_Time" +
				" FROM Time_Tracking_Timesheet TT LEFT JOIN Approved_Time_Info AT" +
				" ON AT.Device_ID = ? " +
				"AND TT.IRI_Week = AT.IRI_Week AND TT.Emp_ID = AT.Emp_ID" +
				" AND TT.Store_Number = AT.Store_Number AND AT.Collection_Date = substr( TT.Collection_Date, 1, 10 ) " +
				"AND AT.Code = 'TR' Where TT.Activity_Code = 'A048'" +
				" AND  TT.IRI_Week = CAST(? AS INTEGER)" +
				" AND TT.Collection_Minutes <> 0" +
				" AND TT.Emp_ID = ?" +
				" UNION ALL SELECT TIME AS Travel_Time FROM Approved_Time_Info AT LEFT" +
				" JOIN Time_Tracking_Timesheet TT ON TT.IRI_Week = AT.IRI_Week AND TT.Emp_ID" +
				" = AT.Emp_ID AND TT.Store_Number = AT.Store_Number AND AT.Collection_Date" +
				" = substr( TT.Collection_Date, 1, 10 )" +
				" AND AT.Device_ID = ?" +
				" AND TT.Activity_Code = 'A048' AND TT.Collection_Minutes <> 0 " +
				"Where AT.Code = 'TR' AND  AT.IRI_Week = CAST(? AS INTEGER)" +
				" AND AT.Emp_ID = ? AND TT.IRI_Week IS NULL);";
		// arguments follow the order of the placeholders: device, week, employee, twice
		String[] args = new String[]{String.valueOf(sArr[2]), String.valueOf(sArr[0]), String.valueOf(sArr[1]),
				String.valueOf(sArr[2]), String.valueOf(sArr[0]), String.valueOf(sArr[1])};
		Cursor cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(qry, args);
		return cursor;
	}

	/**
	 * Updates rows of the table chosen by the URI code and returns the number of changed rows; a
	 * null selection changes every row. Some branches catch and log SQL failures and then return
	 * 0, while the others let the exception reach the caller. Branches that pass null instead of
	 * selectionArgs need a selection with its values written in.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		int count = 0;
		String tableName = "";
		switch (match)
		{

			// IC008000 with selectionArgs and no catch.
			case 150:
				String table = "IC008000";
				count = database.update(table, values, selection, selectionArgs);
				break;

			// manual_timesheet, the table the instore helpers read. Failures are logged and 0 is
			// returned.
			case 1330:
				String tableName1 = "manual_timesheet";
				try {
					count = database
							.update(tableName1, values, selection, selectionArgs);
				}catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;

			// timetracking_notification; failures are logged and 0 is returned.
			case 1430:
				String tableName11 = "timetracking_notification";
				try {
					count = database
							.update(tableName11, values, selection, selectionArgs);
				}catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;

			// timetracking_activity_accrual, which has no key, so the selection alone decides
			// which rows change.
			case 1560:
				String tableName111 = "timetracking_activity_accrual";
				try {
					count = database.update(tableName111, values, selection, selectionArgs);
				}catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;

			// Code 1210 applies the caller's values to message rows and exists only in update.
			case 1210:
				String tableName12 = "TOPAZ_Message_Master";
				try {
					count = database
							.update(tableName12, values, selection, selectionArgs);
				}catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;

			// collectionTimeTracker, with no catch.
			case 330:
				String tableName13= "collectionTimeTracker";
				count = database.update(tableName13, values, selection, selectionArgs);
				break;

			// Timesheet_SignOff, with no catch.
			case 270:
				count = database.update("Timesheet_SignOff", values, selection, selectionArgs);
				break;
			// Time_Tracking_Timesheet, with no catch.
			case 100:
				String tableName2 = "Time_Tracking_Timesheet";
				count = database
						.update(tableName2, values, selection, selectionArgs);
				break;
			// The default equals the name query code 1 builds for the argument 8000.
			case 7:
				// falls back to the default collection table when none was chosen yet
				if (collectionTableName == null) {
					collectionTableName = "IC008000";
				}
				count = database.
						update(collectionTableName, values, selection, selectionArgs);
				break;
			// QC00 plus the shelf id, so shelf 12 gives QC0012. The selectionArgs are dropped.
			case 400:
				try {
					qcTableName = "QC00" + String.valueOf(databaseHelper.getShelfId());
					count = database.update(qcTableName, values,
							selection, null);
				} catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;
			// There is no catch here, unlike code 670, so an SQL error reaches the caller. The
			// selectionArgs are dropped.
			case 620:
				// The table is named from the current group id in dataHelper.
				String groupId = String.valueOf(dataHelper.getGroupId());
				icDeviceTable = "IC00" + groupId;
				count = database.update(icDeviceTable,
						values, selection, null);
				break;
			// The custom QC table from the group id. Failures are logged and 0 is returned.
			case 670:
				try {
					String id = String.valueOf(dataHelper.getGroupId());
					qcDeviceTable = "QC00"+ id;
					count = database.update(qcDeviceTable, values, selection, null);
				} catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				} catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;
			// The shelf IC table. The selectionArgs are dropped, and failures are logged.
			case 480:
				try {
					icTableName = "IC00" + String.valueOf(databaseHelper.getShelfId());
					count = database.update(icTableName, values,
							selection, null);
				} catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;
			// new_item_images, with no bound arguments and no catch.
			case 770:
				tableName = "new_item_images";
				count = database.update(tableName, values, selection, null);
				break;
			// EVENTS, Task_Sign_Off, TIME_ACTUAL and TIME_IDLE take selectionArgs and have no
			// catch.
			case 10:
				count = database.update("EVENTS", values, selection, selectionArgs);
				break;
			case 30:
				count = database.update("Task_Sign_Off", values, selection, selectionArgs);
				break;
			case 5:
				count = database.update("TIME_ACTUAL", values, selection, selectionArgs);
				break;
			case 6:
				count = database.update("TIME_IDLE", values, selection, selectionArgs);
				break;

			// IC005230. The four branches after it do the same for 5229, 5228, 5227 and 5226, all
			// without bound arguments.
			case 960:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5230);
				String tblName = "IC" + tableVersion;
				count = database.update(tblName, values, selection, null);
				break;
			case 850:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5229);
				String tblName1 = "IC" + tableVersion;
				count = database.update(tblName1, values, selection, null);
				break;
			case 820:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5228);
				String tblName2 = "IC" + tableVersion;
				count = database.update(tblName2, values, selection, null);
				break;
			case 720:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5227);
				String tblName3 = "IC" + tableVersion;
				count = database.update(tblName3, values, selection, null);
				break;
			case 910:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5226);
				String tblName4 = "IC" + tableVersion;
				count = database.update(tblName4, values, selection, null);
				break;
			// QC008000 without bound arguments.
			case 20:
				count = database.update("QC008000", values, selection, null);
				break;
			// Unknown paths, and codes handled only by the other methods, end here.
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return count;
	}

	/**
	 * No MIME type is reported; null is returned for every URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Instore counterpart of querySummary: the active manual_timesheet minutes of the week and
	 * employee, summed per activity under the same column names. sArr holds the week and the
	 * employee ID at indexes 0 and 1.
	 */
	public Cursor getInstoreOtherTime(String[] sArr){
		// Only active rows count, and the bound week is cast to INTEGER before it is compared with
		// iri_week.
		String where = " WHERE iri_week = CAST(? AS INTEGER) AND emp_id = ? AND Active = 1;";
		// As in querySummary, activity rows SK 30 and BR 15 give Used_Sick_Time 30, Break_Time 15
		// and NULL in the other columns.
		String qry = "SELECT SUM( CASE WHEN activity = 'SK' THEN activity_time_in_minutes END ) AS Used_Sick_Time, "+
				"SUM( CASE WHEN activity = 'BR' THEN activity_time_in_minutes END ) AS Break_Time, "+
				"SUM( CASE WHEN activity = 'AST' THEN activity_time_in_minutes END ) AS Accrued_Sick_Time, "+
				"SUM( CASE WHEN activity = 'AD' THEN activity_time_in_minutes END ) AS Admin_Time, "+
				"SUM( CASE WHEN activity = 'GT' THEN activity_time_in_minutes END ) AS Guaranteed_Time, "+
				"SUM( CASE WHEN activity = 'FT' THEN activity_time_in_minutes END ) AS Manager_Approved_Time, "+
				"SUM( CASE WHEN activity = 'QT' THEN activity_time_in_minutes END ) AS Quality_Time "+
				"FROM manual_timesheet" + where;
		String[] args = new String[]{String.valueOf(sArr[0]), String.valueOf(sArr[1])};
		return DatabaseManager.getInstance().getCollectionDb().rawQuery(qry, args);
	}
}

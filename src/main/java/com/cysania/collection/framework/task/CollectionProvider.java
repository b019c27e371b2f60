package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.net.Uri;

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
     * URI for updating the ShelfPlus Collection Table. The authority is the fully qualified name
     * of this class, like every URI here. The path is kept exactly as written, spaces and letter
     * case included, because Uri.parse does not encode it, so any comparison against this URI must
     * use the same text.
     */
    public static final Uri updateShelfPlusCollectionUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Update ShelfPlus Collection Table");

    /**
     * URI for reading data from the Temp table. The path must stay distinct from every other path
     * in this class, because the authority is shared and only the path tells these URIs apart.
     */
    public static final Uri tempTableDataUri = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Get data from Temp table");


    /**
     * URI for updating the Shelf Plus quality Check Table. It is separate from updateQcUri and
     * customUpdateQcUri, whose paths differ from this one only by their leading word, so a change
     * to one of these three paths leaves the other two as they are.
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
}

/*
 * Serves the task database to other components through URIs under one authority. A static
 * UriMatcher turns each path into an integer code. query switches on that code, calls one
 * TaskQueryHelper method and returns its Cursor unchanged. insert accepts only codes 500 and 510,
 * each writing the given ContentValues as one row into a fixed table of the task database obtained
 * from DatabaseManager. onCreate must run before query, because it creates the helper that every
 * query branch uses. delete, update and getType do nothing and return 0, 0 and null.
 */
package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.db.DatabaseManager;
import app.task.TaskQueryHelper;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

/**
 * Content provider for the task database under authority com.cysania.collection.framework.task. Reads
 * go through query(), and only two paths accept inserts. Delete and update do nothing.
 */
public class TaskSetupProvider extends ContentProvider {
    private final String logTag = "TaskSetup";
    
    /**
     * Apart from customQuestionTypesUri, each public Uri below is built from this authority plus a
     * path that is also passed to addURI in the static block. Callers can hand these constants to
     * a ContentResolver to reach the matching branch. The two sides must stay in step, since a
     * path changed on only one side makes the URI fall through to IllegalArgumentException.
     */
    public static final Uri storeListUri = Uri.parse(
            "content://com.cysania.collection.framework.task/storeList");
    /**
     * Registered as code 500. insert writes the row into the STORE table for it. query has no case
     * for 500, so querying this URI throws.
     */
    public static final Uri saveStoreInfoUri = Uri.parse(
            "content://com.cysania.collection.framework.task/Save Store Information");
    /**
     * Registered as code 510. insert writes into Task_Status_Summary for it, and query rejects it
     * the same way it rejects 500.
     */
    public static final Uri saveFeedbackStoreInfoUri = Uri.parse(
            "content://com.cysania.collection.framework.task/SaveFeedbackstoreinfromation");
    public static final Uri taskListUri = Uri.parse(
            "content://com.cysania.collection.framework.task/taskList");
    /**
     * Code 30 is one of the few branches that passes projection, selection, selectionArgs and
     * sortOrder all through to the helper (queryTaskMaster).
     */
    public static final Uri taskDetailsUri = Uri.parse(
            "content://com.cysania.collection.framework.task/taskdetails");
    public static final Uri promptInfoUri = Uri.parse(
            "content://com.cysania.collection.framework.task/promptinfo");
    public static final Uri questionInfoUri = Uri.parse(
            "content://com.cysania.collection.framework.task/questioninfo");
    public static final Uri answerInfoUri = Uri.parse(
            "content://com.cysania.collection.framework.task/answerinfo");
    public static final Uri variableDetailsUri = Uri.parse(
            "content://com.cysania.collection.framework.task/variabledetails");
    public static final Uri variableInfoUri = Uri.parse(
            "content://com.cysania.collection.framework.task/variableinfo");
    /**
     * Code 90 is registered, but neither query nor insert has a case for it, so both reach their
     * default and throw IllegalArgumentException.
     */
    public static final Uri eventsInfoUri = Uri.parse(
            "content://com.cysania.collection.framework.task/eventsinfo");
    public static final Uri reasonDescriptionUri = Uri.parse(
            "content://com.cysania.collection.framework.task/ReasonDescription");
    public static final Uri reasonCodeUri = Uri.parse(
            "content://com.cysania.collection.framework.task/ReasonCode");
    public static final Uri casualVendorListUri = Uri.parse(
            "content://com.cysania.collection.framework.task/CasualVendorList");
    public static final Uri weekNumberListUri = Uri.parse(
            "content://com.cysania.collection.framework.task/weekNumberList");
    public static final Uri currentWeekStoreListUri = Uri.parse(
            "content://com.cysania.collection.framework.task/currentWeekStoreList");
    public static final Uri storeTasksCountUri = Uri.parse(
            "content://com.cysania.collection.framework.task/storeTasksCount");
    /**
     * Code 160 is served by query, which calls updateTaskSummaryEmployee and returns whatever
     * Cursor it gives. The provider's update method plays no part, since it returns 0 without
     * acting.
     */
    public static final Uri assignTasksToSelfUri = Uri.parse(
            "content://com.cysania.collection.framework.task/assignTasksToSelf");
    /**
     * Code 170 is registered but has no query case, so requests with it end in
     * IllegalArgumentException just like an unknown path.
     */
    public static final Uri taskDetailsForSelWeekUri = Uri.parse(
            "content://com.cysania.collection.framework.task/getTaskDetailsForSelWeek");
    public static final Uri storesAssignedToCurrentEmpUri = Uri.parse(
            "content://com.cysania.collection.framework.task/getStoresAssignedToCurrentEmp");
    /**
     * Code 190 routes to queryNone with the caller's selectionArgs.
     */
    public static final Uri approvedInfoUri = Uri.parse(
            "content://com.cysania.collection.framework.task/Approved Info");
    public static final Uri storeNumberByStoreNameUri = Uri.parse(
            "content://com.cysania.collection.framework.task/Store Number By Store Name");
    public static final Uri allTasksListUri = Uri.parse(
            "content://com.cysania.collection.framework.task/AllTasksList");
    public static final Uri payRateUri = Uri.parse(
            "content://com.cysania.collection.framework.task/Payrate");
    public static final Uri additionalTimeUri = Uri.parse(
            "content://com.cysania.collection.framework.task/get additional time");
    public static final Uri manualTimeUri = Uri.parse(
            "content://com.cysania.collection.framework.task/get manual time");
    public static final Uri flatRateUri = Uri.parse(
            "content://com.cysania.collection.framework.task/get flat rate");
    public static final Uri idleTimeUri = Uri.parse(
            "content://com.cysania.collection.framework.task/get idle time");
    public static final Uri weekRangeUri = Uri.parse(
            "content://com.cysania.collection.framework.task/Week Range of a week number");
    public static final Uri helpTimeUri = Uri.parse(
            "content://com.cysania.collection.framework.task/getHelpTime");
    public static final Uri qcTimeUri = Uri.parse(
            "content://com.cysania.collection.framework.task/getQcTime");
    public static final Uri taskPayRateOutletUri = Uri.parse(
            "content://com.cysania.collection.framework.task/taskPayrateOulet");
    public static final Uri shelfTaskInfoUri = Uri.parse(
            "content://com.cysania.collection.framework.task/ShelfTaskInfo");
    public static final Uri shelfTaskVarUri = Uri.parse(
            "content://com.cysania.collection.framework.task/ShelfTaskVar");
    public static final Uri categoryUri = Uri.parse(
            "content://com.cysania.collection.framework.task/Category");
    public static final Uri movementTableUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetFromMovementTable");
    /**
     * Code 340 runs createMovementIndex through query, and query then returns null because that
     * branch assigns no cursor.
     */
    public static final Uri createMovementIndexUri = Uri.parse(
            "content://com.cysania.collection.framework.task/CreateIndexonMovementTable");
    public static final Uri customQuestionDetailsUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetCustomQuestionDetails");
    public static final Uri customQuestionColumnsUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetCustomQuestionColumns");
    public static final Uri customAnswerDetailsUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetCustomAnswerDetails");
    /**
     * No addURI call registers GetCustomQuestionTypes. match therefore returns NO_MATCH for this
     * URI, and both insert and query throw IllegalArgumentException.
     */
    public static final Uri customQuestionTypesUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetCustomQuestionTypes");
    public static final Uri customAnswerTypeUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetCustomAnswerType");
    public static final Uri customTaskGroupUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetCustomTaskGroup");
    public static final Uri upcColumnNamesUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetUPCColumnNames");
    public static final Uri newItemHintsTypeUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetNewItemHintsType");
    public static final Uri newItemCategoryUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetNewItemCategory");
    public static final Uri newItemKeyCatCountUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetNewItemKeyCatCount");
    public static final Uri upcDetailsUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetUPCDetails");
    public static final Uri storeDetailsForNewItemUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetStoreDetailsForNewItem");
    public static final Uri reasonCodeForNewItemUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetReasonCodeForNewItem");
    public static final Uri viewConfigForNewItemUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetViewConfigForNewItem");
    public static final Uri freshLookFlagUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetFreshLookFlagFromTaskMaster");
    public static final Uri taskWaveScheduleDetailsUri = Uri.parse(
            "content://com.cysania.collection.framework.task/GetTaskWaveScheduleDetails");
    public static final Uri stateCodeAssignedToCurrentEmpUri = Uri.parse(
            "content://com.cysania.collection.framework.task/getStateCodeAssignedToCurrentEmp");
    public static final Uri timeTrackingActivityDescUri = Uri.parse(
            "content://com.cysania.collection.framework.task/getTimeTrackingActivityDesc");

    /**
     * Built with NO_MATCH as the root code. A URI with another authority or an unregistered path
     * therefore matches as -1, which no switch case handles, so it always reaches a default
     * branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Assigned only in onCreate. Every query branch dereferences it, whereas insert bypasses it
     * and writes through DatabaseManager's task database directly.
     */
    private TaskQueryHelper dataAccess;

    static {
        // Runs once when the class is loaded, so the matcher is filled before any insert or query.
        // The numbers are only keys shared between addURI and the switch cases: a path reaches a
        // branch only if its code here equals a case label there. Every path here is distinct, so
        // registration order does not affect matching.
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetFreshLookFlagFromTaskMaster", 530);
        uriMatcher.addURI("com.cysania.collection.framework.task", "storeList", 10);
        uriMatcher.addURI("com.cysania.collection.framework.task", "Save Store Information", 500);
        uriMatcher.addURI("com.cysania.collection.framework.task", "SaveFeedbackstoreinfromation", 510);
        uriMatcher.addURI("com.cysania.collection.framework.task", "taskList", 20);
        uriMatcher.addURI("com.cysania.collection.framework.task", "taskdetails", 30);
        uriMatcher.addURI("com.cysania.collection.framework.task", "promptinfo", 40);
        uriMatcher.addURI("com.cysania.collection.framework.task", "questioninfo", 50);
        uriMatcher.addURI("com.cysania.collection.framework.task", "answerinfo", 60);
        // The two variable paths cross over. variabledetails (80) reaches queryVariableMaster,
        // while variableinfo (70) reaches queryTaskVariables.
        uriMatcher.addURI("com.cysania.collection.framework.task", "variabledetails", 80);
        uriMatcher.addURI("com.cysania.collection.framework.task", "variableinfo", 70);
        uriMatcher.addURI("com.cysania.collection.framework.task", "eventsinfo", 90);
        uriMatcher.addURI("com.cysania.collection.framework.task", "ReasonDescription", 100);
        uriMatcher.addURI("com.cysania.collection.framework.task", "ReasonCode", 110);
        uriMatcher.addURI("com.cysania.collection.framework.task", "CasualVendorList", 120);
        uriMatcher.addURI("com.cysania.collection.framework.task", "weekNumberList", 130);
        uriMatcher.addURI("com.cysania.collection.framework.task", "currentWeekStoreList", 140);
        uriMatcher.addURI("com.cysania.collection.framework.task", "storeTasksCount", 150);
        uriMatcher.addURI("com.cysania.collection.framework.task", "assignTasksToSelf", 160);
        uriMatcher.addURI("com.cysania.collection.framework.task", "getTaskDetailsForSelWeek", 170);
        uriMatcher.addURI("com.cysania.collection.framework.task", "getStoresAssignedToCurrentEmp", 180);
        uriMatcher.addURI("com.cysania.collection.framework.task", "Approved Info", 190);
        uriMatcher.addURI("com.cysania.collection.framework.task", "Store Number By Store Name", 200);
        uriMatcher.addURI("com.cysania.collection.framework.task", "Payrate", 240);
        uriMatcher.addURI("com.cysania.collection.framework.task", "AllTasksList", 220);
        uriMatcher.addURI("com.cysania.collection.framework.task", "get additional time", 250);
        // The manual, flat-rate and idle-time paths use codes 640, 650 and 660, each handled by
        // its own query case near the end of the switch.
        uriMatcher.addURI("com.cysania.collection.framework.task", "get manual time", 640);
        uriMatcher.addURI("com.cysania.collection.framework.task", "get flat rate", 650);
        uriMatcher.addURI("com.cysania.collection.framework.task", "get idle time", 660);
        uriMatcher.addURI("com.cysania.collection.framework.task", "Week Range of a week number", 260);
        uriMatcher.addURI("com.cysania.collection.framework.task", "getHelpTime", 275);
        uriMatcher.addURI("com.cysania.collection.framework.task", "getQcTime", 280);
        uriMatcher.addURI("com.cysania.collection.framework.task", "taskPayrateOulet", 290);
        uriMatcher.addURI("com.cysania.collection.framework.task", "ShelfTaskInfo", 300);
        uriMatcher.addURI("com.cysania.collection.framework.task", "ShelfTaskVar", 310);
        uriMatcher.addURI("com.cysania.collection.framework.task", "Category", 320);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetFromMovementTable", 330);
        uriMatcher.addURI("com.cysania.collection.framework.task", "CreateIndexonMovementTable", 340);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetCustomQuestionDetails", 350);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetCustomQuestionColumns", 400);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetCustomAnswerDetails", 360);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetCustomAnswerType", 380);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetCustomTaskGroup", 390);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetUPCColumnNames", 410);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetNewItemHintsType", 430);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetNewItemCategory", 440);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetNewItemKeyCatCount", 450);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetUPCDetails", 460);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetStoreDetailsForNewItem", 470);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetReasonCodeForNewItem", 480);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetViewConfigForNewItem", 490);
        uriMatcher.addURI("com.cysania.collection.framework.task", "GetTaskWaveScheduleDetails", 630);
        uriMatcher.addURI("com.cysania.collection.framework.task", "getStateCodeAssignedToCurrentEmp", 670);
        uriMatcher.addURI("com.cysania.collection.framework.task", "getTimeTrackingActivityDesc", 680);
    }

    /**
     * Deletes nothing and reports 0 affected rows for every URI, including unknown ones.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * No MIME type is given for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Never reassigned, so every insert that does not throw returns null rather than a URI for
        // the new row.
        Uri myRowUri = null;
        int uriValue = uriMatcher.match(uri);
        String tableName = "";
        
        // The database is fetched before the switch, so it is obtained even for a URI that then
        // throws IllegalArgumentException.
        DatabaseManager dbManager = DatabaseManager.getInstance();
        SQLiteDatabase targetDatabase = dbManager.getTaskDb();

        switch (uriValue) {
        	case 500:
        		// A null ContentValues is rejected with SQLException before the database is
        		// touched, and this path writes no log entry.
        		if(values != null){
        			try{
	           			tableName = "STORE";
	                    // SQLiteDatabase.insert reports failure by returning -1 rather than
	                    // throwing. This check turns that into an SQLException, which the catch
	                    // below logs and rethrows.
	                    if (targetDatabase.insert(tableName, null, values) == -1) {
	                        throw new SQLException("Failed to insert row into " + uri);
	                    }
        			}catch(SQLException e){
        				String message = "Exception: while inserint Store table"+e.getMessage();
        				LogUtil.logAppMessage(getContext().getApplicationContext(), "", "TaskSetup", message, ILogManager.LogCategory.ERROR);
        				throw new SQLException("Failed to insert row into " + uri);
        			}
         		}else{
        			throw new SQLException("Failed to insert row into " + uri);
        		}
         		break;        	 
        	case 510:
        		if(values != null){
        			try{
	           			tableName = "Task_Status_Summary";
	                    // Same flow as the STORE case, but the target table is
	                    // Task_Status_Summary.
	                    if (targetDatabase.insert(tableName, null, values) == -1) {
	                        throw new SQLException("Failed to insert row into " + uri);
	                    }
        			}catch(SQLException e){
        				String message = "Exception: while inserint Task_Status_Summary table"+e.getMessage();
        				LogUtil.logAppMessage(getContext().getApplicationContext(), "", "TaskSetup", message, ILogManager.LogCategory.ERROR);
        				throw new SQLException("Failed to insert row into " + uri);
        			}
         		}else{
        			throw new SQLException("Failed to insert row into " + uri);
        		}
         		break;
         // Every other code ends here, including all the codes query accepts, because those paths
         // take no inserts.
         default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return myRowUri;
    }

    @Override
    public boolean onCreate() {
        // Creates the helper that query depends on. insert does not use it.
        dataAccess = new TaskQueryHelper();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        // Most branches pass only selectionArgs, so projection, selection and sortOrder are
        // ignored unless a case forwards them. Cases 30, 320, 330, 340 and 670 forward all four,
        // cases 40 and 430 add sortOrder, and cases 100, 120, 380 and 680 take no arguments at
        // all.
        switch (uriMatcher.match(uri)) {
            case 10:
                cursor = dataAccess.queryStoreTaskSummaries(selectionArgs);
                break;
            case 20:
                cursor = dataAccess.queryTaskList(selectionArgs);
                break;
            case 30:
                cursor = dataAccess.queryTaskMaster(projection, selection, selectionArgs, sortOrder);
                break;
            case 40:
                cursor = dataAccess.queryPrompts(selectionArgs, sortOrder);
                break;
            case 50:
                cursor = dataAccess.queryCustomQuestions(selectionArgs);
                break;
            case 60:
            	cursor = dataAccess.queryAnswerDetails(selectionArgs);
                break;
            case 70:
            	cursor = dataAccess.queryTaskVariables(selectionArgs);
                break;
            case 80:
            	cursor = dataAccess.queryVariableMaster(selectionArgs);
                break;
            case 100:
            	// No arguments are passed, so selectionArgs sent with ReasonDescription has no
            	// effect.
            	cursor = dataAccess.queryAllReasonCodes();
                break;
            case 110:
            	// ReasonCode (110) looks up by the values in selectionArgs, unlike
            	// ReasonDescription (100), which takes none.
            	cursor = dataAccess.queryReasonCodeIdByDescription(selectionArgs);
                break;
            case 120:
            	cursor = dataAccess.queryCausalVendors();
                break;
            case 130:
            	cursor = dataAccess.queryDistinctWeekNumbers(selectionArgs);
                break;
            case 140:
            	cursor = dataAccess.queryStoreTaskStatus(selectionArgs);
                break;
            case 150: 
            	cursor = dataAccess.countTasksForStoreWeek(selectionArgs);
                break;
            case 160:
            	// Code 160 is served from query even though its helper's name suggests a change to
            	// data.
            	cursor = dataAccess.updateTaskSummaryEmployee(selectionArgs);
                break;
            case 180:
            	cursor = dataAccess.queryStoresForEmployeeWeek(selectionArgs);
                break;
            case 190:
            	cursor = dataAccess.queryNone(selectionArgs);
                break;
            case 200:
            	cursor = dataAccess.queryStoreNumbersByNameAndAddress(selectionArgs);
                break;
            case 220:
            	cursor = dataAccess.queryUnassignedStoreTasks(selectionArgs);
                break;
            case 240:
            	cursor = dataAccess.querySecondsPerUpc(selectionArgs);
                break;
            case 250:
            	cursor = dataAccess.queryAdditionalMinutes(selectionArgs);
                break;
            case 260:
            	cursor = dataAccess.queryPaySchedule(selectionArgs);
                break;
            case 275:
            	cursor = dataAccess.queryHelpMinutes(selectionArgs);
            	break;
            case 280:
            	cursor = dataAccess.queryQcMinutes(selectionArgs);
                break;
            case 290:
            	cursor = dataAccess.querySecondsPerUpcByOutlet(selectionArgs);
                break;
            case 300:
            	cursor = dataAccess.queryShelfVariableColumns(selectionArgs);
                break;
            case 310:
            	cursor = dataAccess.queryTaskShelfVariables(selectionArgs);
                break;
            case 320:
            	// Category (320) forwards all four query arguments to the helper.
            	cursor = dataAccess.queryTaskCollCategories(projection, selection, selectionArgs, sortOrder);
                break;
            case 330:
            	// GetFromMovementTable (330) forwards all four query arguments too.
            	cursor = dataAccess.queryMovements(projection, selection, selectionArgs, sortOrder);
                break;
            case 340:
            	// The helper's result is not kept, so cursor stays null and this URI always yields
            	// a null Cursor.
            	dataAccess.createMovementIndex(projection, selection, selectionArgs, sortOrder);
                break;
            case 350:
            	cursor = dataAccess.queryCustomQuestionList(selectionArgs);
                break;
            case 360:
            	cursor = dataAccess.queryCustomAnswers(selectionArgs);
                break;
            case 380:
            	// GetCustomAnswerType (380) takes no arguments.
            	cursor = dataAccess.queryCustomAnswerTypes();
                break;
            case 390:
            	cursor = dataAccess.queryCustomGroups(selectionArgs);
                break;
            case 400:
            	cursor = dataAccess.queryMinSequenceColumns(selectionArgs);
                break;
            case 410:
            	// GetUPCColumnNames (410) is handled by queryDistinctQuestionColumns, while
            	// GetCustomQuestionColumns (400) goes to queryMinSequenceColumns.
            	cursor = dataAccess.queryDistinctQuestionColumns(selectionArgs);
            	break;
            case 430:
            	cursor = dataAccess.queryItemHints(selectionArgs, sortOrder);
                break;
            case 440:
            	cursor = dataAccess.queryItemsByFilter(selectionArgs);
                break;
            case 450:
            	cursor = dataAccess.countItemUpcs(selectionArgs);
                break;
            case 460:
            	cursor = dataAccess.queryItemUpcList(selectionArgs);
                break;
            case 470:
            	cursor = dataAccess.queryStoreByNumber(selectionArgs);
                break;
            case 480:
            	cursor = dataAccess.queryReasonCodesByType(selectionArgs);
                break;
            case 490:
            	cursor = dataAccess.queryNewItemViewConfiguration(selectionArgs);
                break;
            case 530:
            	// Code 530 (GetFreshLookFlagFromTaskMaster) reads by id from selectionArgs.
            	cursor = dataAccess.queryTaskMasterById(selectionArgs);
            	break;
            case 630:
            	cursor = dataAccess.queryWaveSchedule(selectionArgs);
                break;
            case 640:
                cursor = dataAccess.queryManualTime(selectionArgs);
                break;
            case 650:
                cursor = dataAccess.queryFlatRateTime(selectionArgs);
                break;
            case 660:
                cursor = dataAccess.queryIdleTime(selectionArgs);
                break;
            case 670:
                // Code 670 forwards all four query arguments.
                cursor = dataAccess.queryStateRateInfo(projection, selection, selectionArgs, sortOrder);
                break;
            case 680:
            	// Code 680 takes no arguments.
            	cursor = dataAccess.queryTimeTrackingActivities();
                break;
            // Reached for -1 (no match) and for registered codes without a case: 90, 170, 500 and
            // 510.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Either the helper's Cursor or null, as in case 340. Callers should check for null before
        // reading.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0 for every URI. Any data change done through this provider
        // goes through insert or the query branches.
        return 0;
    }

}

package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import app.task.QuestionCache;
import app.task.ShelfTaskManager;

/**
 * Handles requests for CollectionData.. It primarily prepares the uri and requests the database helper for particular
 * operations. For more details on each method that are being overridden, please refer to the android documentation
 * 
 */
public class CollectionProvider extends ContentProvider {

	/**
	 * Public and starts as null. Any read before it is assigned sees null.
	 */
	public Context context = null;
	/**
	 * Static, so one matcher is built once during class initialization and shared by every
	 * provider instance. It is fully populated before any instance can call match.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Final with no initializer, so every constructor must assign it exactly once or the class
	 * does not compile.
	 */
	private final String authority;
	private String collectionTableName;
	private String icTableName;
	private String qcTableName;
	private String icTableFullName;
	private ShelfTaskManager databaseHelper;
	private QuestionCache dataHelper;
	private String dateValue;
	private String icDeviceTable;
	private String qcDeviceTable;
	//a URI to the most recent timesheet activity record fully qualified as
	//a content uri.
	public static final Uri mostRecentActivityUri = Uri.parse("content://com" +
			".iri.collection.framework.task.CollectionProvider/" +
			"Query Most Recenet TimeSheet Activity Record");
	public static final Uri messageDetailsUri = Uri.parse("content://com" +
			".iri.collection.framework.task.CollectionProvider/" +
			"GetMessageDetails");
	/**
	 * Resolves to path "SetMessageReadStatus", registered below for code 1210.
	 */
	public static final Uri setMessageReadStatusUri = Uri.parse("content://com" +
			".iri.collection.framework.task.CollectionProvider/" +
			"SetMessageReadStatus");
	/**
	 * Resolves to path "GetMessageReadStatus", registered below for code 1220.
	 */
	public static final Uri getMessageReadStatusUri = Uri.parse("content://com" +
			".iri.collection.framework.task.CollectionProvider/" +
			"GetMessageReadStatus");
	
	/**
	 * Resolves to path "GetUnreadMessageDetails", registered below for code 1230.
	 */
	public static final Uri unreadMessageDetailsUri = Uri.parse("content://com" +
			".iri.collection.framework.task.CollectionProvider/" +
			"GetUnreadMessageDetails");	
	/**
	 * Resolves to path "GetLastMessageTimestamp", registered below for code 1240.
	 */
	public static final Uri lastMessageTimestampUri = Uri.parse("content://com" +
			".iri.collection.framework.task.CollectionProvider/" +
			"GetLastMessageTimestamp");	
	/**
	 * Resolves to path "DeleteMessages", registered below for code 1250. Renaming the path in one
	 * place only breaks the match.
	 */
	public static final Uri deleteMessagesUri = Uri.parse("content://com" +
			".iri.collection.framework.task.CollectionProvider/" +
			"DeleteMessages");
	static {
		// match returns NO_MATCH (-1) for any URI whose authority and path are not registered
		// below. Code that switches on the result therefore sees -1 for an unknown or mistyped
		// path. Every path here is literal text with no # or * wildcard, so registration order
		// does not change which code a URI gets. Each code is used for exactly one path, so a code
		// identifies its path uniquely. A new path needs a code not already listed here.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// UriMatcher compares decoded path segments. A path with spaces, such as "Collection Data
		// Table", matches whether the caller sends the spaces raw or as %20. Any other difference
		// in case, spacing or spelling gives NO_MATCH. The authority literal is repeated in every
		// registration and in each public Uri constant above. Changing it in only some places
		// leaves the others unmatched. The matcher does not read the authority field.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Collection Data Table", 1);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Quality Check Table", 2);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in Quality Check Table", 4);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in Collection Data Table", 3);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"TimeActualTable", 5);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"TimeIdleTable", 6);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Number of Records in IC Table", 8);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"update Collection Data Table", 7);
		// Creation paths use codes that differ from their insert, update and query paths. Here
		// code 60 creates the table and code 9 inserts into it, so the operation is chosen by code
		// and not by the table name in the path.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of TimeSheet Table", 60);
		// Instore timesheet paths share the 1260-1350 range and the 1440 code. Their creation,
		// insertion, query, update and delete paths each have their own code.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of Instore Tracking TimeSheet Table", 1260);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of Instore Notification Table", 1400);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"insert into notification log table", 1410);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Weeks in TimeSheet Table", 70);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in TimeSheet Table", 9);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in InStore TimeSheet Table", 1270);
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
		
		// This path must equal the path of mostRecentActivityUri letter for letter, including the
		// spelling "Recenet". If only one of the two is edited, that constant no longer resolves
		// to 1440.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query Most Recenet TimeSheet Activity Record", 1440);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete InStore TimeSheet Table by Event", 1300);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Total collected hours in TimeSheet Table", 80);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Updation in TimeSheet Table", 100);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of Task Sign Off Table", 50);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insertion in Task Sign Off Table", 40);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Update Task Signoff", 30);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"EventsTable", 10);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"UpdateQcTable", 20);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Travel Time in Time Sheet", 140);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Read Time Sheet", 90);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Read TW Time For Store In Time Tracking Sheet", 1190);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Daywise count of UPC from IC table", 130);
		
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Daywise count of UPC from collection IC table", 125);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Read Task Signoff", 120);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"QueryQcTable", 110);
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
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"collection time tracker", 330);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"displayCollectionUnrecognizedUPC", 340);
		// ShelfPlus paths use codes 350 to 500. The codes are not registered in numeric order, for
		// example 380 comes before 370, which is harmless because order does not affect matching.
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
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"ShelfCollectionTable", 420);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"create index for Shelf table", 440);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
				  			"Get shelfplus collection info", 450);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
				  			"Delete from ShelfPlus Collection Table", 460);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
				 			"Update ShelfPlus Collection Table", 480);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
				  			"Get data from Temp table", 500);
		// Custom collection paths use codes 600 to 680, one for each operation on the custom
		// collection and custom quality check tables.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider", 
							"Custom Collection Data Table", 600);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Custom insertion in Collection data table", 610);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Custom update Collection Data Table", 620);
		// The registered path starts with a space. A caller's URI must include that leading space,
		// either raw or as %20, for match to return 630. The trimmed text " Delete custom
		// collection table" without it gives NO_MATCH.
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
		// New item image paths use codes 700 to 740, and their ProActive counterparts use 890 to
		// 930. The two sets are separate, so a ProActive URI never matches a plain new item code.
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
		// New item purchase paths use 800 to 835, and the ProActive purchase paths use 940 to 980.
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
		// New item image path paths use codes 750 to 790. They sit between the image and purchase
		// ranges.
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
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Create New item Log Table",990);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert Into Log Table",	1000);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete from the Log Table",	1010);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Query Log Table",1020);
        uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Insert into Afforable Care Limits Results Table", 1040);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"insert into sync status table", 1060);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get IC table data", 1110);
		// The ACA paths below split plain and instore variants across separate codes, for example
		// collection time is 1130 and instore collection time is 1360. A caller picks the variant
		// by path.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Get TA Data For Task Store Week", 1120);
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
		// The messaging paths 1200 to 1250 are the only ones that also have public Uri constants
		// above. Callers can use those constants instead of building the path text themselves.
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
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Delete InStore TimeSheet Table", 1340);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"DeleteInstoreNotificationTable", 1460);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"DeleteTimeTrackingActivityAccrualTable", 1540);
		// Accrued count log paths use 1480 to 1560, and the delete path for the time tracking
		// activity accrual table uses 1540 within the same range.
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"Creation of Accrued Count Log Table", 1480);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"insert into accrued count log table", 1500);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"QueryLastAccruedCountRecordDetails", 1520);
		uriMatcher.addURI(	"com.cysania.collection.framework.task.CollectionProvider",
							"UpdateLastAccruedCountRecordDetails", 1560);
	}

}

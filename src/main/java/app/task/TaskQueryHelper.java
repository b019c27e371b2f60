/*
 * Builds SQL text and bind-argument arrays for read queries against the task database, plus one
 * index creation and one employee reassignment statement, and hands back the resulting Cursor for
 * the caller to read and close. Every statement runs on the database returned by the
 * DatabaseManager singleton's getTaskDb, and the class keeps no state of its own. Most methods
 * take a positional String array and read fixed slots from it, so callers must fill at least the
 * slots a method reads. Values usually travel as ? bind arguments, but a few tokens are parsed
 * with Integer.parseInt and concatenated into the SQL, which throws NumberFormatException on
 * non-numeric text. Some builders probe for optional columns with DatabaseManager.columnExists and
 * change the SQL to match.
 */
package app.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import app.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/*
 * class implementing methods required to query and update the task database
 */
public class TaskQueryHelper {
	
	/**
	 * Reads slot 0 as the task number and slot 4 as the question id, so the array needs at least
	 * five elements; slots 1 to 3 are ignored.
	 */
	public Cursor queryCustomQuestions(String[] inClauseTokens){
		String whereClause = "SELECT * FROM  custom_question " +
							 "WHERE task_number = ? And question_id = ?";
		return DatabaseManager.getInstance().getTaskDb().rawQuery(whereClause, new String[]{inClauseTokens[0], inClauseTokens[4]});
	}

	/**
	 * Only slot 0 is used, as the exact description to match; the cursor holds just reasoncd_id
	 * and can have several rows if descriptions repeat.
	 */
	public Cursor queryReasonCodeIdByDescription(String[] inClauseTokens) {
		String whereClause = "SELECT reasoncd_id FROM QC_Reason_Code WHERE description = ?";
		return DatabaseManager.getInstance().getTaskDb().rawQuery(whereClause, new String[]{inClauseTokens[0]});

	}

	/**
	 * Returns every column of each reason code whose reason_type equals slot 0.
	 */
	public Cursor queryReasonCodesByType(String[] inClauseTokens) {
		String whereClause = "SELECT *  FROM QC_Reason_Code WHERE reason_type = ?";
		return DatabaseManager.getInstance().getTaskDb().rawQuery(whereClause, new String[]{inClauseTokens[0]});
	}

	/**
	 * No filter and no ORDER BY, so row order is whatever SQLite yields; the three columns are
	 * listed explicitly so callers can read them by position.
	 */
	public Cursor queryAllReasonCodes() {
		String whereClause = "SELECT description,reasoncd_id,reason_type FROM QC_Reason_Code";
		return DatabaseManager.getInstance().getTaskDb().rawQuery(whereClause, null);
	}

	public Cursor queryShelfVariableColumns(String[] inClauseTokens) {
		
		// The subquery collects the shelf variable ids linked to the task in slot 0; rows without
		// a DB_COLUMN_NAME are dropped, and DISTINCT collapses master rows that share a column
		// name and type.
		String query =	" SELECT DISTINCT DB_COLUMN_NAME, DB_COLUMN_TYPE FROM SHELF_VAR_MASTER" +
				"  WHERE DB_COLUMN_NAME IS NOT NULL AND " +
				"(SHELF_VAR_ID IN (SELECT SHELFVARID  FROM TASK_SHELFVAR WHERE TASK_NUMBER =  ? ) " +
				")" +" ORDER BY ORDINAL";
		
		Log.i("Check ", " The query is"+query);
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	/*instead of querying step by step , here in one query items being fetched with a join*/
	public Cursor queryTaskShelfVariables(String[] inClauseTokens) {

		// Implicit inner join, so a TASK_SHELFVAR row with no matching master row is left out;
		// both tables are selected with *, so a column present in both, such as ORDINAL, appears
		// twice and is qualified as V.ORDINAL in the sort.
		String query = "SELECT  * FROM TASK_SHELFVAR V ,"+
				"SHELF_VAR_MASTER M WHERE  V.SHELFVARID = M.SHELF_VAR_ID "+
				"AND V.TASK_NUMBER = ?"+
				"  ORDER BY V.ORDINAL ASC";
		Log.i("Check ", " The query is"+query);

		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	/**
	 * Only setTableClauseTokens is read; projection, selection and sortOrder are ignored. Slot 0
	 * is bound as the state code, while slot 1 is parsed and inlined, so "12" yields country_code
	 * = 12 and a non-numeric value throws before any query runs.
	 */
	public Cursor queryStateRateInfo(String[] projection, String selection, String[] setTableClauseTokens, String sortOrder) {
		
		Log.d("TaskQueryHelper", "getStateCodeByEmpID");
		
		String query = "select * from state_rate_info where state_code = ?"
				+" AND country_code = "+Integer.parseInt(setTableClauseTokens[1]);
		
		Log.d("Check ", " The query is "+ query);
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{setTableClauseTokens[0]});
	}

	/**
	 * Returns all columns of the store whose Store_Number equals slot 0.
	 */
	public Cursor queryStoreByNumber(String[] inClauseTokens) {
		String whereClause = "SELECT *  FROM STORE WHERE Store_Number = ?";
		return DatabaseManager.getInstance().getTaskDb().rawQuery( whereClause, new String[]{inClauseTokens[0]});
	}
	

	public Cursor queryStoreTaskSummaries(String[] inClauseTokens) {
		
		// Task_Type is selected only when Task_Status_Summary has that column, so callers must
		// check the cursor for it; the trailing space keeps FROM separated from the column list in
		// both cases.
		String query = "SELECT DISTINCT Store.Store_Number,Retailer_Name,Address1,Address2,City,Zip,State,Zip_Plus,Outlet_Type,Market_Number,BFD,Task_Number"+
				(DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(), "Task_Status_Summary", "Task_Type") ? ",Task_Type " : " ")+
				"FROM Store " +
				"INNER JOIN Task_Status_Summary " +
				"ON Store.Store_Number = Task_Status_Summary.Store_Number";
		// args grows in step with each ? appended below, so the order of placeholders and
		// arguments always matches.
		List<String> args = new ArrayList<String>();
		// Tracks whether WHERE has been written so that later filters join with AND instead.
		boolean whereAppended = false;
		// Slots are optional filters: 0 employee id, 1 store number, 2 task number, 3 week number;
		// a null or empty slot adds no condition, and slots past 3 are ignored. For example {"",
		// "105", null, "20"} gives WHERE Store_Number = ? AND Week_Number = ? with args [105, 20].
		for(int i = 0;i<inClauseTokens.length;i++){
			switch(i){
			case 0:
				if(inClauseTokens[i] != null && ! inClauseTokens[i].equals("")){
					query += " WHERE Task_Status_Summary.Employee_ID = ?";
					args.add(inClauseTokens[i]);
					whereAppended= true;
				}
				break;
			case 1:
				if(inClauseTokens[i] != null && ! inClauseTokens[i].equals("")){
					if(whereAppended)
						query += " AND Task_Status_Summary.Store_Number = ?";
					else{
						query += " WHERE Task_Status_Summary.Store_Number = ?";
						whereAppended= true;
					}
					args.add(inClauseTokens[i]);
				}
				break;
			case 2:
				if(inClauseTokens[i] != null && ! inClauseTokens[i].equals("")){
					if(whereAppended)
						query += " AND Task_Status_Summary.Task_Number = ?";
					else{
						query += " WHERE Task_Status_Summary.Task_Number = ?";
						whereAppended= true;
					}
					args.add(inClauseTokens[i]);
				}
				break;
			case 3:
				if(inClauseTokens[i] != null && ! inClauseTokens[i].equals("")){
					if(whereAppended)
						query += " AND Task_Status_Summary.Week_Number = ?";
					else{
						query += " WHERE Task_Status_Summary.Week_Number = ?";
						whereAppended= true;
					}
					args.add(inClauseTokens[i]);
				}
				break;
			}
		}
		// ORDER BY is appended after every filter because it must follow the WHERE clause.
		query += " ORDER BY "+"STORE."+"Store_Number";
		Log.i("Check ", " The query is " + query);
		
        Cursor filterCursor = null;
        // Any failure from the query, such as a missing column, is logged and swallowed, so the
        // method returns null and callers must check before using the cursor.
        try {
            filterCursor = DatabaseManager.getInstance().getTaskDb().rawQuery(query, args.toArray(new String[0]));
        }catch (Exception e)
        {
            Log.v("TaskQueryHelper", "no status summary column");

        }
        return filterCursor;
    }
	
	/**
	 * Slot 0 is the retailer name and slot 1 the first address line; both must match exactly.
	 */
	public Cursor queryStoreNumbersByNameAndAddress(String[] inClauseTokens) {
		
		String query = "SELECT Store_Number FROM Store WHERE Retailer_Name =  ? AND Address1 = " +
				"?";
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery( query, new String[]{inClauseTokens[0], inClauseTokens[1]});
	}


	/**
	 * Counts distinct task numbers for store slot 0 and week slot 1 held by any employee other
	 * than slot 2; the cursor has one row and one column. Rows whose Employee_ID is NULL fail the
	 * != test and are not counted.
	 */
	public Cursor countTasksForStoreWeek(String[] inClauseTokens) {
		
		String query  = "SELECT COUNT(DISTINCT(Task_Number ))" +
					    " FROM Task_Status_Summary where " +
						"Store_Number = ?";
		
		query += " and Week_Number = ?";
		
		query += " and Employee_ID != ?";
			
		Log.d("Check ", " The query is "+ query);
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0], inClauseTokens[1], inClauseTokens[2]});
	}

	/**
	 * Slot 0 is bound as the employee id; slot 1 is parsed and inlined as the week, so it must be
	 * numeric or NumberFormatException is thrown.
	 */
	public Cursor queryStoresForEmployeeWeek(String []inClauseTokens) {
		
		String query = "select DISTINCT( Store_Number )" +
					   " from Task_Status_Summary where " +
					   "Employee_ID = ?";
		
		query += " and Week_Number = " + Integer.parseInt(inClauseTokens[1]);
		
	Log.d("Check ", " The query is "+ query);
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	/**
	 * Delegates to SQLiteQueryBuilder on task_master, passing projection, selection, selection
	 * arguments and order unchanged, with no GROUP BY or HAVING; a null projection selects all
	 * columns.
	 */
	public Cursor queryTaskMaster(String[] projectionClause,
			String selectionClause, String[] inClauseTokens, String orderByClause) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("task_master");
		return queryBuilder.query(DatabaseManager.getInstance().getTaskDb(), projectionClause, selectionClause,
				inClauseTokens, null, null, orderByClause);
	}

	/**
	 * The argument is not read; every task_master row is listed with five fixed columns.
	 */
	public Cursor queryTaskList(String[] inClauseTokens) {
		String query = "SELECT "+"task_number"+","+
		"task_short_name"+","+
				"task_name"+","+
		"task_type"+","+"estd_coll_time"+" FROM "+"task_master";
		
		Log.i("Check ", " The query is "+ query);
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, null);
	}

	/**
	 * Returns all activities sorted by activity_id ascending.
	 */
	public Cursor queryTimeTrackingActivities() {
		Log.d("TaskQueryHelper", "getTimeTrackingActivity");
		
		String query = "select * from "+"timetracking_activity" +" "
				+"ORDER BY "+"activity_id"+" ASC ";
		
		Log.d("Check ", " The query is "+ query);
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, null);
	}

	/**
	 * Same pattern as queryTaskMaster but on the Movement table; createMovementIndex adds an index
	 * on Task_Number and Upc_Number.
	 */
	public Cursor queryMovements(String[] projectionClause,
			String selectionClause, String[] inClauseTokens, String orderBy) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("Movement");
		return queryBuilder.query(DatabaseManager.getInstance().getTaskDb(), projectionClause, selectionClause,
				inClauseTokens, null, null, orderBy);		
	}

	/**
	 * Slot 0 is skipped: slots 1 to 4 bind week, first store number, keycat number and product UPC
	 * in that order, so the array needs five elements. Only store_number_1 is compared, unlike
	 * countItemUpcs, which checks all five store columns.
	 */
	public Cursor queryItemUpcList(String[] inClauseTokens) {

		String query = "SELECT DISTINCT   ";

		// The explicit column list under DISTINCT decides which rows collapse into one; adding a
		// column here can split rows that used to merge.
		query += "keycat_number,"
					+"iri_upc_number, "
					+"product_upc, "
					+"employee_id, "
					+"iri_week, "
					+"priority ,"
					+"item_type, "
					+"area, "
					+"territory, "
					+"item_number, "
					+"store_number_1, "
					+"store_number_2, "
					+"store_number_3, "
					+"store_number_4, "
					+"store_number_5, "
					+"keycat_name , "
					+"dictionary_upc_description, "
					+"store_upc_description_1, "
					+"store_upc_description_2, "
					+"store_upc_description_3, "
					+"store_upc_description_4 ,"
					+"store_upc_description_5 ,"
					+"price, "
					+"aisle ,"
					+"shelf, "
					+"display ,"
					+"brand_name ,"
					+"image_flag";

		query += " FROM "+ "item_send_upclist" +
				" WHERE "+"iri_week"+" = ?"+

				" AND "+"store_number_1"+" = ?"+
				" AND "+"keycat_number"+ " = ?"+
				" AND "+"product_upc"+ " = ?";

		return DatabaseManager.getInstance().getTaskDb().rawQuery(query,
				new String[]{inClauseTokens[1], inClauseTokens[2], inClauseTokens[3], inClauseTokens[4]});
	}

	/**
	 * Returns the variable_master row or rows whose variable_number equals slot 0.
	 */
	public Cursor queryVariableMaster(String[] inClauseTokens) {
		String query = "SELECT * FROM variable_master WHERE variable_number = ?";
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	/**
	 * Slots 0 to 4 are bound in order to task number, prompt level, expand level, expand sequence
	 * number and detail number; Android's rawQuery throws IllegalArgumentException if any of them
	 * is null.
	 */
	public Cursor queryTaskVariables(String[] inClauseTokens) {
		String query = "SELECT * FROM Task_Variable WHERE task_number = ?" +
				" AND prompt_level = ?" +
				" AND expand_level = ?" +
				" And expand_sequence_number = ?" +
				" And detail_number = ?";
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query,
				new String[]{inClauseTokens[0], inClauseTokens[1], inClauseTokens[2], inClauseTokens[3], inClauseTokens[4]});
	}

	/**
	 * Slot 0 must parse as an int; it picks which flag column of New_item_view_configuration must
	 * equal 1, and any value outside 1 to 5 falls back to new_item. Each branch appends the same
	 * FROM text with a different column, and no arguments are bound.
	 */
	public Cursor queryNewItemViewConfiguration(String[] inClauseTokens) {

		String query = "SELECT";

			// 1 display, 2 custom, 3 shelf, 4 proactive, 5 FDA; anything else new item
			switch (Integer.parseInt(inClauseTokens[0])) {
			case 1:

					query += " * FROM "+ "New_item_view_configuration" +
					" WHERE " + "display" + " =1";
				break;

			case 2:

				query += " * FROM "+ "New_item_view_configuration" +
						" WHERE " + "custom" + " =1";
				break;

			case 5:

				query += " * FROM "+ "New_item_view_configuration" +
						" WHERE " + "fda_item" + " =1";
				Log.d("TaskQueryHelper", "VIEW_CONF_DETAILS_FROM_FDA");
				break;

			case 3:

				query += " * FROM "+ "New_item_view_configuration" +
						" WHERE " + "Shelf" + " =1";
				break;

			case 4:

				// The Proactive column is checked at runtime; when it is absent the new_item
				// filter is used so the query still runs.
				if(DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(),"New_item_view_configuration","Proactive"))
				{
					query += " * FROM "+ "New_item_view_configuration" +
							" WHERE " + "Proactive" + " =1";


					Log.d("TaskQueryHelper", "VIEW_CONF_DETAILS_FROM_PROACTIVE COLUMN_PROACTIVE");

				}else {
					query += " * FROM "+ "New_item_view_configuration" +
							" WHERE " + "new_item" + " =1";

					Log.d("TaskQueryHelper", "VIEW_CONF_DETAILS_FROM_PROACTIVE COLUMN_NEW_ITEM");

				}
				break;

			default:
				query += " * FROM "+ "New_item_view_configuration" +
				" WHERE " + "new_item" + " =1";

				Log.d("TaskQueryHelper", "VIEW_CONF_DETAILS_FROM_NEW_ITEM COLUMN_NEW_ITEM");
				break;
			}
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, null);
	}




	/**
	 * Returns all wave_schedule rows for the task in slot 0.
	 */
	public Cursor queryWaveSchedule(String[] inClauseTokens) {
		String query = "SELECT * " + "FROM wave_schedule WHERE task_number = ?";
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}
	
	/**
	 * The argument is unused; each week number appears once, in descending order.
	 */
	public Cursor queryDistinctWeekNumbers(String[] inClauseTokens) {
		
		String whereClause = "SELECT DISTINCT Week_Number FROM Task_Status_Summary ORDER BY Week_Number DESC";
		return DatabaseManager.getInstance().getTaskDb().rawQuery( whereClause, null );
	}
	
	/**
	 * Slot 0 is bound as the new employee id; slots 1 to 3 are parsed and inlined as store, task
	 * and week, so any non-numeric one throws NumberFormatException before the statement is built.
	 */
	public Cursor updateTaskSummaryEmployee(String[] inClauseTokens) {

		String query = "update Task_Status_Summary set Employee_ID = ?";

		query += " where Store_Number = "+Integer.parseInt(inClauseTokens[1]);
		query += " and Task_Number = "+Integer.parseInt(inClauseTokens[2]);
		query += " and Week_Number = "+Integer.parseInt(inClauseTokens[3]);

		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	/**
	 * Slot 0 is bound twice, matching either the start or the end week number; if the task
	 * database is null the method returns null instead of a cursor.
	 */
	public Cursor queryPaySchedule(String[] inClauseTokens) {

		String query = "SELECT iri_start_week_date,iri_end_week_date,iri_start_week_number,iri_end_week_number FROM pay_schedule WHERE iri_start_week_number = ? OR iri_end_week_number = ?";

		return DatabaseManager.getInstance().getTaskDb() != null ? DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0], inClauseTokens[0]}) : null;
	}

	/**
	 * Slot 1 picks the scope: 0 counts rows where any of the five store columns equals store slot
	 * 2, for week slot 3 and keycat slot 0; 1 limits to stores sharing the trimmed Same_Chain of
	 * store slot 2; 2 uses every store in Task_Status_Summary. Scopes 1 and 2 also filter by
	 * employee slot 4 and task slot 5.
	 */
	public Cursor countItemUpcs(String[] inClauseTokens){

		String query = null;
		String[] args = null;

		// inClauseTokens[1]: 0 = this store only, 1 = same chain, 2 = different door
		if(Integer.parseInt(inClauseTokens[1]) == 0)
		{
			query =   "SELECT COUNT() ";
			query += " FROM item_send_upclist" +
					" WHERE (store_number_1" +
					" = ? OR "+
					"store_number_2 = ? OR "+
					"store_number_3 = ? OR "+
					"store_number_4 = ? OR "+
					"store_number_5 = ?) AND iri_week = ?";

			query += " AND keycat_number = ?";
			args = new String[]{inClauseTokens[2], inClauseTokens[2], inClauseTokens[2], inClauseTokens[2],
					inClauseTokens[2], inClauseTokens[3], inClauseTokens[0]};
		}

		// A separate if, not an else-if, from the scope 0 block; for scope 0 both tests below
		// fail, so the scope 0 query stands.
		if(Integer.parseInt(inClauseTokens[1]) == 1)// For files different door rule and Same chain rule
		{
			// A is the full upload list and B the distinct employee, store and task rows for
			// stores in the same chain; COUNT() counts joined pairs, so an item listed under two
			// chain stores that both match the employee and task counts twice.
			query =    "SELECT COUNT() ";
			query += "FROM   ";
			query += "(SELECT * FROM item_send_upclist)A, ";
			query += "(SELECT  DISTINCT Employee_ID,Store_Number,Task_Number" +
					" FROM Task_Status_Summary WHERE Store_Number IN ";
			query += "(SELECT Store_Number FROM STORE WHERE TRIM(Same_Chain) = ";
			query += "(SELECT TRIM(Same_Chain) FROM STORE WHERE Store_Number=? )))B ";
			query += "WHERE B.Employee_ID=? AND B.Task_Number=? AND (B."+
					"Store_Number=A.store_number_1 OR B.Store_Number=A.store_number_2"+
					" OR B.Store_Number=A.store_number_3 OR B.Store_Number=A.store_number_4"+
					" OR B.Store_Number=A.store_number_5)  AND A.iri_week = ?" +
					" AND A.keycat_number = ?";
			// Argument order follows placeholder order: chain store, employee, task, week, keycat.
			args = new String[]{inClauseTokens[2], inClauseTokens[4], inClauseTokens[5], inClauseTokens[3], inClauseTokens[0]};
		}
		else if(Integer.parseInt(inClauseTokens[1]) == 2) // For files different door rule
		{
			// Same join as scope 1 without the chain restriction, so B covers every store in
			// Task_Status_Summary.
			query =    "SELECT COUNT() ";
			query += "FROM   ";
			query += "(SELECT * FROM item_send_upclist)A, ";
			query += "(SELECT  DISTINCT Employee_ID,Store_Number,Task_Number" +
					" FROM Task_Status_Summary)B";

			query += " WHERE B.Employee_ID=? AND B.Task_Number=? AND (B."+
					"Store_Number=A.store_number_1 OR B.Store_Number=A.store_number_2"+
					" OR B.Store_Number=A.store_number_3 OR B.Store_Number=A.store_number_4"+
					" OR B.Store_Number=A.store_number_5)  AND A.iri_week=?" +
					" AND A.keycat_number=?";
			// Arguments in placeholder order: employee, task, week, keycat; the store slot is not
			// used.
			args = new String[]{inClauseTokens[4], inClauseTokens[5], inClauseTokens[3], inClauseTokens[0]};
		}


		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, args);
	}
	
	/**
	 * All parameters are ignored; IF NOT EXISTS makes repeated calls no-ops once the index exists.
	 */
	public void createMovementIndex(String[] projectionClause,
			String selectionClause, String[] inClauseTokens, String orderBy) {
		String query = "CREATE INDEX IF NOT EXISTS movement_index ON "+"Movement"+
				" ("+"Task_Number"+","+"Upc_Number"+")";
		
		DatabaseManager.getInstance().getTaskDb().execSQL(query);		
		
	}

	/**
	 * Returns the additional_minutes of the task in slot 0.
	 */
	public Cursor queryAdditionalMinutes(String[] inClauseTokens) {
		
		String whereClause = "SELECT "+"additional_minutes"+" FROM "+
							 "task_master"+" WHERE "+ 
							 "task_number"+" = ?";
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(whereClause, new String[]{inClauseTokens[0]});
	}
	
	/**
	 * Finds store and task pairs in week slot 3 that employee slot 0 has not been assigned.
	 * week_assn pairs each store of the week with every distinct task of the week, then adds store
	 * and task_master details; the left join with the employee's own rows keeps only pairs with no
	 * match, where emp_assn.Week_Number is null.
	 */
	public Cursor queryUnassignedStoreTasks(String[] inClauseTokens) {
		String query = "";
		List<String> args = new ArrayList<String>();
		String store = inClauseTokens[4];
		String empID = inClauseTokens[0];
		String weekNumber = inClauseTokens[3];			
		query += "select * from (" +
				" select week_assn.*, STORE.Retailer_Name, STORE.Address1, STORE.Address2," +
				"STORE.City, STORE.State, task_short_name, task_name, estd_coll_time" +
				" from (" +
				" select distinct Week_Number, Store_Number, tasks.Task_Number, tasks.Task_Type" +
				" from " + 
				"Task_Status_Summary cross join (select distinct task_number, Task_Type from Task_Status_Summary where Week_Number = ?";
		args.add(weekNumber);
		// With store slot 4 set, candidate tasks come only from that store; otherwise task 8000 is
		// excluded. Task types equal to the text 'null' or 'MIF' are always excluded, and SQL NULL
		// types fail the != tests too.
		if(store != null){
			query +=" AND Store_Number = ?";
			args.add(store);
		}else{
			query += " AND Task_Number <> 8000 ";
		}
		query += " AND Task_Type != 'null' AND Task_Type != 'MIF' ) " + 
				" as tasks where Week_Number = ?) as week_assn " +
				"left outer join STORE on week_assn.store_number = store.store_number " +
				"left outer join " +
				"  task_master on week_assn.Task_Number = task_master.task_number) " +
				"as all_assn " +
				"left outer join (select distinct Week_Number, store_number, task_number from Task_Status_Summary where Week_Number = ? and Employee_ID = ?) " +
				"as emp_assn on all_assn.store_number = emp_assn.store_number and all_assn.task_number = emp_assn.task_number " +
				"where emp_assn.Week_Number is null " +
				"order by all_assn.Retailer_Name";	

	Log.i("Check ", " The query is "+ query);


				// These three fill the remaining placeholders in order, the outer week filter and
				// then the week and employee of emp_assn, so they must be added after the optional
				// store argument.
				args.add(weekNumber);
				args.add(weekNumber);
				args.add(empID);
				Cursor filterCursor = null;
				// A failure is logged and swallowed, so the method can return null.
				try {
					filterCursor =	DatabaseManager.getInstance().getTaskDb().rawQuery(query, args.toArray(new String[0]));
				}catch (Exception e)
				{
					Log.v("TaskQueryHelper", "no status summary column");

				}
					return filterCursor;
}

/**
 * As in queryCustomQuestions, slot 0 is the task and slot 4 the question id; answers are ordered
 * by sequence_number, with answer_id breaking ties.
 */
public Cursor queryAnswerDetails(String[] inClauseTokens) {
	Log.d("TaskQueryHelper", "getAnswerDetails");
	String query = "SELECT * FROM "+"custom_answer" +
			" WHERE "+ "task_number"+" = ?"+
			" And "+ "question_id"+" = ? ORDER BY "+"sequence_number" +
			", "+"answer_id"+" ASC";

	return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0], inClauseTokens[4]});
}

/**
 * Slot 0 is not bound: any non-empty value adds Employee_ID != '0', so it only switches off rows
 * whose Employee_ID is '0'. Slot 3 filters by week and slots 1 and 2 are ignored. Employee_ID is
 * listed twice, so the cursor has two columns with that name.
 */
public Cursor queryStoreTaskStatus(String[] inClauseTokens) {
	String query = "SELECT DISTINCT STORE.Store_Number,Retailer_Name,Address1,Address2,City,State,Employee_ID,"+
				   "Employee_ID"+","+
				   "Task_Number"+","+
				   "Task_Type" +
				   " FROM STORE INNER JOIN "+
				   "Task_Status_Summary"+
				   " ON STORE."+"Store_Number" + " = "+
	"Task_Status_Summary"+"."+"Store_Number";

	List<String> args = new ArrayList<String>();
	boolean whereAppended = false;
	for(int i = 0;i<inClauseTokens.length;i++){
		switch(i){
		case 0:
			if(inClauseTokens[i] != null && ! inClauseTokens[i].equals("")){
				query += " WHERE Employee_ID != '0'";
				whereAppended= true;
			}
			break;
		case 3:
			if(inClauseTokens[i] != null && ! inClauseTokens[i].equals("")){
				if(whereAppended)
					query += " AND Week_Number = ?";
				else{
					query += " WHERE Week_Number = ?";
					whereAppended= true;
				}
				args.add(inClauseTokens[i]);
			}
			break;
		}
	}
	query += " ORDER BY Retailer_Name ASC";

	Log.i("Check ", " The query is "+ query);

	Cursor filterCursor = null;
	// A failure is logged and swallowed, so callers must handle a null cursor.
	try {
		filterCursor =	DatabaseManager.getInstance().getTaskDb().rawQuery(query, args.toArray(new String[0]));
	}catch (Exception e)
	{
		Log.v("TaskQueryHelper", "no status summary column");

	}
	return filterCursor;
}

	/**
	 * Besides the two selectors described below, slot 2 is the employee, slot 3 the week, slot 4
	 * the store and slot 5 the task. Each of the six scope and keycat combinations builds its own
	 * query and argument array, with placeholders and arguments in matching order.
	 */
	public Cursor queryItemsByFilter(String[] inClauseTokens) {
		String query = null;
		String[] args = null;
		// Probed once up front; without Same_Chain, both scope 1 branches build the same query as
		// scope 2, matching across all stores in Task_Status_Summary.
		boolean sameChain = DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(),"STORE","Same_Chain");

		// inClauseTokens[0]: 0 = this store only, 1 = same chain, 2 = different door
		// inClauseTokens[1]: keycat number, or -1 for all categories
		if(Integer.parseInt(inClauseTokens[0]) == 0 && Integer.parseInt(inClauseTokens[1]) == -1)
		{
			// The store-only scope reads item_send_upclist alone, matching store slot 4 in any of
			// the five store columns; it uses SELECT * without DISTINCT, so duplicate rows are
			// kept.
			query =    "SELECT *";
			query += " FROM "+"  "+ "item_send_upclist" +
					" WHERE (store_number_1" +
					" = ? OR "+
					"store_number_2 = ? OR "+
					"store_number_3 = ? OR "+
					"store_number_4 = ? OR "+
					"store_number_5 = ?) AND "+
					"iri_week = ?";
			args = new String[]{inClauseTokens[4], inClauseTokens[4], inClauseTokens[4], inClauseTokens[4],
					inClauseTokens[4], inClauseTokens[3]};
		}
		else if(Integer.parseInt(inClauseTokens[0]) == 1 && Integer.parseInt(inClauseTokens[1]) == -1)
		{
			if(sameChain) {
				// DISTINCT * drops only fully repeated joined rows; an item matching two B rows
				// still appears twice because B's Store_Number differs between them.
				query =    "SELECT DISTINCT * ";
				query += "FROM   ";
				query += "(SELECT * FROM item_send_upclist)A, ";
				query += "(SELECT  DISTINCT Employee_ID,Store_Number,Task_Number" +
						" FROM Task_Status_Summary WHERE Store_Number IN ";
				query += "(SELECT Store_Number FROM STORE WHERE TRIM(Same_Chain) = ";
				query += "(SELECT TRIM(Same_Chain) FROM STORE WHERE Store_Number=? )))B ";
				query += "WHERE B.Employee_ID=? AND B.Task_Number=? AND (B." +
						"Store_Number=A.store_number_1 OR B.Store_Number=A.store_number_2" +
						" OR B.Store_Number=A.store_number_3 OR B.Store_Number=A.store_number_4" +
						" OR B.Store_Number=A.store_number_5)  AND A.iri_week = ?";
				args = new String[]{inClauseTokens[4], inClauseTokens[2], inClauseTokens[5], inClauseTokens[3]};
			}else{
				query =    "SELECT DISTINCT * ";
				query += "FROM   ";
				query += "(SELECT * FROM item_send_upclist)A, ";
				query += "(SELECT  DISTINCT Employee_ID,Store_Number,Task_Number" +
						" FROM Task_Status_Summary)B";

				query += " WHERE B.Employee_ID=? AND B.Task_Number=? AND (B."+
						"Store_Number=A.store_number_1 OR B.Store_Number=A.store_number_2"+
						" OR B.Store_Number=A.store_number_3 OR B.Store_Number=A.store_number_4"+
						" OR B.Store_Number=A.store_number_5)  AND A.iri_week=?";
				args = new String[]{inClauseTokens[2], inClauseTokens[5], inClauseTokens[3]};
			}
		}
		else if(Integer.parseInt(inClauseTokens[0]) == 2 && Integer.parseInt(inClauseTokens[1]) == -1) // For files different door rule
		{
			query =    "SELECT DISTINCT * ";
			query += "FROM   ";
			query += "(SELECT * FROM item_send_upclist)A, ";
			query += "(SELECT  DISTINCT Employee_ID,Store_Number,Task_Number" +
					" FROM Task_Status_Summary)B";

			query += " WHERE B.Employee_ID=? AND B.Task_Number=? AND (B."+
					"Store_Number=A.store_number_1 OR B.Store_Number=A.store_number_2"+
					" OR B.Store_Number=A.store_number_3 OR B.Store_Number=A.store_number_4"+
					" OR B.Store_Number=A.store_number_5)  AND A.iri_week=?";
			args = new String[]{inClauseTokens[2], inClauseTokens[5], inClauseTokens[3]};
		}
		else if(Integer.parseInt(inClauseTokens[0]) == 0 && Integer.parseInt(inClauseTokens[1]) != -1)
		{
			// Same as the all-categories store query with an extra keycat filter bound from slot
			// 1.
			query =    "SELECT *";
			query += " FROM "+"  "+ "item_send_upclist" +
					" WHERE (store_number_1" +
					" = ? OR "+
					"store_number_2 = ? OR "+
					"store_number_3 = ? OR "+
					"store_number_4 = ? OR "+
					"store_number_5 = ?) AND "+
					"iri_week = ?" +
					" AND keycat_number = ?";
			args = new String[]{inClauseTokens[4], inClauseTokens[4], inClauseTokens[4], inClauseTokens[4],
					inClauseTokens[4], inClauseTokens[3], inClauseTokens[1]};
		}
		else if(Integer.parseInt(inClauseTokens[0]) == 1 && Integer.parseInt(inClauseTokens[1]) != -1)
		{
			if(sameChain) {
				query =    "SELECT DISTINCT * ";
				query += "FROM   ";
				query += "(SELECT * FROM item_send_upclist)A, ";
				query += "(SELECT  DISTINCT Employee_ID,Store_Number,Task_Number" +
						" FROM Task_Status_Summary WHERE Store_Number IN ";
				query += "(SELECT Store_Number FROM STORE WHERE TRIM(Same_Chain) = ";
				query += "(SELECT TRIM(Same_Chain) FROM STORE WHERE Store_Number=? )))B ";
				query += "WHERE B.Employee_ID=? AND B.Task_Number=? AND (B." +
						"Store_Number=A.store_number_1 OR B.Store_Number=A.store_number_2" +
						" OR B.Store_Number=A.store_number_3 OR B.Store_Number=A.store_number_4" +
						" OR B.Store_Number=A.store_number_5)  AND A.iri_week = ?"
				+ " AND A.keycat_number = ?";
				args = new String[]{inClauseTokens[4], inClauseTokens[2], inClauseTokens[5], inClauseTokens[3], inClauseTokens[1]};
			}else{
				query =    "SELECT DISTINCT * ";
				query += "FROM   ";
				query += "(SELECT * FROM item_send_upclist)A, ";
				query += "(SELECT  DISTINCT Employee_ID,Store_Number,Task_Number" +
						" FROM Task_Status_Summary)B";

				query += " WHERE B.Employee_ID=? AND B.Task_Number=? AND (B."+
						"Store_Number=A.store_number_1 OR B.Store_Number=A.store_number_2"+
						" OR B.Store_Number=A.store_number_3 OR B.Store_Number=A.store_number_4"+
						" OR B.Store_Number=A.store_number_5)  AND A.iri_week=?"
						+" AND A.keycat_number=?";
				args = new String[]{inClauseTokens[2], inClauseTokens[5], inClauseTokens[3], inClauseTokens[1]};
			}
		}
		else if(Integer.parseInt(inClauseTokens[0]) == 2 && Integer.parseInt(inClauseTokens[1]) != -1) // For files different door rule
		{
			query =    "SELECT DISTINCT * ";
			query += "FROM   ";
			query += "(SELECT * FROM item_send_upclist)A, ";
			query += "(SELECT  DISTINCT Employee_ID,Store_Number,Task_Number" +
					" FROM Task_Status_Summary)B";

			query += " WHERE B.Employee_ID=? AND B.Task_Number=? AND (B."+
					"Store_Number=A.store_number_1 OR B.Store_Number=A.store_number_2"+
					" OR B.Store_Number=A.store_number_3 OR B.Store_Number=A.store_number_4"+
					" OR B.Store_Number=A.store_number_5)  AND A.iri_week=?"+
					" AND A.keycat_number=?";
			args = new String[]{inClauseTokens[2], inClauseTokens[5], inClauseTokens[3], inClauseTokens[1]};
		}
		
		// Only the all-categories case is sorted, by keycat_number, which groups rows by category;
		// a single keycat stays unsorted.
		if(Integer.parseInt(inClauseTokens[1]) == -1)
			query += " ORDER BY " + "keycat_number";

		Cursor cursor = DatabaseManager.getInstance().getTaskDb().rawQuery(query, args);

		// getCount makes the cursor run the query and fill its window here, so an SQL error
		// surfaces inside this method rather than at the caller.
		cursor.getCount();

		Log.d("test","inside quesry helper curzor size"+cursor.getCount());


		return cursor;
	}

	/**
	 * Unlike queryTaskMaster, orderBy is not passed to the builder, so rows come back without
	 * ORDER BY.
	 */
	public Cursor queryTaskCollCategories(String[] projectionClause,
			String selectionClause, String[] inClauseTokens, String orderBy) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("task_coll_catg");
		return queryBuilder.query(DatabaseManager.getInstance().getTaskDb(), projectionClause, selectionClause,
				inClauseTokens, null, null, null);		
	}
	/**
	 * Lists number, name and display flag of every causal vendor.
	 */
	public Cursor queryCausalVendors() {
		
		String query = "SELECT vendor_number "
		+",vendor_name "+",display"
		+" FROM Causal_Vendor_List";
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, null);
	}
	
	/**
	 * Returns every answer of the task in slot 0 ordered by sequence_number; args is only another
	 * reference to the input array.
	 */
	public Cursor queryCustomAnswers(String[] inClauseTokens) {
		
    	String[] args = inClauseTokens;
		String query = "SELECT * FROM " +
				"custom_answer"+
	           " WHERE "+"TASK_NUMBER"+" = ? " +
	           		"ORDER BY "+"sequence_number"+" ";
		
		Log.i("Check ", " The query is"+query);
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{args[0]});
	}

	/**
	 * Returns every row of custom_answer_type.
	 */
	public Cursor queryCustomAnswerTypes() {
		String query = "SELECT * FROM "+"custom_answer_type";
		
		Log.i("Check ", " The query is"+ query);
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, null);
	}

	/**
	 * Same shape as queryCustomAnswers but on custom_question.
	 */
	public Cursor queryCustomQuestionList(String[] inClauseTokens) {
		
    	String[] args = inClauseTokens;
		String query = "SELECT * FROM " +
				"custom_question"+
	           " WHERE "+"TASK_NUMBER"+" = ? " +
	           		"ORDER BY "+"sequence_number"+" ";
		
		Log.i("Check ", " The query is"+query);
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{args[0]});
	}

	/**
	 * Groups the task's questions by column name and type and keeps the smallest sequence_number
	 * of each group, so a column shared by several questions appears once, in the position of its
	 * earliest question.
	 */
	public Cursor queryMinSequenceColumns(String[] inClauseTokens) {
		
		String query  = "";
		query += "select   ";
		query += "a.db_column_name,a.db_column_type,Min(a.sequence_number) as sequence_number ";
		query += "from custom_question a  "; 
		query += "Where task_number  =? ";
		query += "Group by a.db_column_name,a.db_column_type ";
		query += "order by sequence_number ";
		
		Log.i("Check ", " The query is"+query);
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	public Cursor queryCustomGroups(String[] inClauseTokens) {
		String query = "SELECT * FROM "+
					"custom_group"+ 
					" WHERE "+"TASK_NUMBER"+" = ?";
		
		Log.i("Check ", " The query is"+ query);
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	public Cursor queryDistinctQuestionColumns(String[] inClauseTokens) {

			/*
			 * Forms the query for getting all the distinct question
			 * columns based on some basic rules
			 */
		String query = "SELECT DISTINCT "+"db_column_name"+
				    " FROM "+"custom_question"+" " +
					"WHERE "+"TASK_NUMBER"+" = ?"+
					" AND ("+"answer_type_id"+
					" = "+4+
					" OR "+"answer_type_id"+
					" = "+5+")";
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
		
			
	}
	
	/**
	 * Returns the flat_rate_time of the task in slot 0.
	 */
	public Cursor queryFlatRateTime(String[] inClauseTokens) {
		
		String query = "SELECT "+"flat_rate_time"+" FROM "+"task_master"+
					   " WHERE "+"task_number"+" = ?";
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	/**
	 * Reads the task number from slot 2, not slot 0 as most task_master lookups here do; returns
	 * null when the task database is null.
	 */
	public Cursor queryHelpMinutes(String[] inClauseTokens) {
		String query = "SELECT "+"help_minutes"+" FROM "+"task_master"+
					   " WHERE "+"task_number"+"= ?";
		Log.i("Check ", " The query is "+ query);
		
		return DatabaseManager.getInstance().getTaskDb() != null ? DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[2]}) : null;
	}

	public Cursor queryItemHints(String[] inClauseTokens, String sortOrder) {
		String query = "SELECT * FROM  " + "item_send_hints" + " WHERE " + "keycat_number" + " = ?";
        // sortOrder is appended as raw SQL after ORDER BY, so it must be a valid ordering
        // expression.
        query += " ORDER BY " + sortOrder;
        return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	/**
	 * Returns the idle_time of the task in slot 0.
	 */
	public Cursor queryIdleTime(String[] inClauseTokens) {
	
		String query = "SELECT "+"idle_time"+" FROM "+"task_master"+
						" WHERE "+"task_number"+" = ?";
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}
	
	/**
	 * Returns the manual_time of the task in slot 0.
	 */
	public Cursor queryManualTime(String[] inClauseTokens) {
		
		String query = "SELECT "+"manual_time"+" FROM "+"task_master"+
						" WHERE "+"task_number"+" = ?";
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	/**
	 * Reads task_PayRates; querySecondsPerUpcByOutlet reads the per-outlet table instead.
	 */
	public Cursor querySecondsPerUpc(String[] inClauseTokens) {
		
		String query = "SELECT "+"seconds_per_upc"+" FROM "+"task_PayRates"+
					   " WHERE "+"task_number"+" = ?";
		Log.i("Check ", " The query is" + query);
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}
	
	/**
	 * Slot 0 is the task number and slot 1 the outlet type; both must match.
	 */
	public Cursor querySecondsPerUpcByOutlet(String[] inClauseTokens) {
		
		String query = "SELECT "+"seconds_per_upc"+" "
				+" FROM "+"task_payrates_outlet"
				+" WHERE "+"task_number"+" = ?";
		query += " and "+"outlet_type"+" = ?";
		
		Log.i("Check ", " The query is" + query);
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0], inClauseTokens[1]});
	}
	
	/**
	 * Returns the full task_master row for the task in slot 0.
	 */
	public Cursor queryTaskMasterById(String[] inClauseTokens) {
		
		String query = "SELECT * FROM "+"task_master"+
						" WHERE "+"task_number"+" = ?";
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[0]});
	}

	/**
	 * A non-null slot 1 adds a prompt_type filter and a second bound argument; a null slot 1
	 * filters by task only. The two ifs test opposite conditions, so exactly one sets whereClause
	 * before ORDER BY is appended.
	 */
	public Cursor queryPrompts(String[] inClauseTokens, String sortOrder) {
		
		String whereClause = null;
		if(inClauseTokens[1] != null)
			whereClause = "SELECT * FROM "+"prompt" + 
											" WHERE "+"task_number"+" = ?" +
											" And "+"prompt_type"+" = ?";
		
		if(inClauseTokens[1] == null)
			whereClause = "SELECT * FROM "+"prompt" +
					" WHERE "+"task_number"+" = ?";

		
	
		whereClause += " ORDER BY " + sortOrder;
		String[] args = inClauseTokens[1] != null
				? new String[]{inClauseTokens[0], inClauseTokens[1]}
				: new String[]{inClauseTokens[0]};
		
		return DatabaseManager.getInstance().getTaskDb().rawQuery(whereClause, args);
		
	}

	/**
	 * Like queryHelpMinutes, takes the task number from slot 2 and returns null when there is no
	 * task database.
	 */
	public Cursor queryQcMinutes(String[] inClauseTokens) {
		Log.i("TaskQueryHelper","############ getQCTime ##################");
		String query = "SELECT "+"qc_minutes"+" FROM "+"task_master"+
				   " WHERE "+"task_number"+"= ?";
		Log.i("Check ", " The query is "+ query);
		return DatabaseManager.getInstance().getTaskDb() != null ? DatabaseManager.getInstance().getTaskDb().rawQuery(query, new String[]{inClauseTokens[2]}) : null;
	}

	/**
	 * Always returns null and ignores its argument, so callers receive no cursor.
	 */
	public Cursor queryNone(String[] inClauseTokens) {
		
		return null;
	}


}

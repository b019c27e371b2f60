/*
 * Reads task setup, item and status rows through the TaskManager query helpers and the collection
 * database, and turns each cursor row into app model objects. getItemsGrouped is the main path. It
 * loads item rows for a task and fills each item's store addresses through getStoreAddress. It
 * then fetches status rows with queryUpcStatuses, filters by four colon-separated values and
 * groups the surviving items by keycat number. Along the way it writes ShelfCodes.shownCount and
 * clickCount as shared static state. Every method closes its cursor in finally, and most return
 * null when reading fails, so callers must test for null.
 */
package app.newitem.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.db.DatabaseManager;
import app.task.ShelfCodes;
import app.task.ShelfSlotRecord;
import app.task.ShelfValueHolder;
import app.task.Summary;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.task.UserProfile;
import app.task.QuestionCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class NewItemCollectionDao {
	private int mode = 0;
	
	public static NewItemCollectionDao instance;
	
	/**
	 * Creates the shared instance on the first call. The second null check inside the lock stops
	 * two threads that both saw null from each building an instance. The lock is taken on the
	 * QuestionCache class object.
	 */
	public static NewItemCollectionDao getInstance()
	{
		if(instance == null)
		{
			synchronized (QuestionCache.class) {
				if(instance == null)
					instance = new NewItemCollectionDao();				
			}
		}
		return instance;
	}
	
	/**
	 * Returns null on any exception, including a null cursor. A model other than 0, 4 or 5 leaves
	 * mandatory unset.
	 */
	public ArrayList<Summary> getViewConfigs(Context context, int model)
	{
		Cursor cursor = null;
		ArrayList<Summary> info_list = new ArrayList<Summary>();

		try {
			
			// Each setup row for the given model number becomes one Summary, appended in cursor
			// order.
			cursor = TaskManager.queryTaskSetupByNumber(context.getApplicationContext(), model);
			
			if (cursor.moveToFirst()) {
				do {

					Summary vconf = new Summary();
					
					vconf.setName(cursor.getString(cursor.getColumnIndex("view_type")));
					
					// the "required" column depends on the screen the setup is read for
					if (model == 0) {
						Log.d("NewItemCollectionInformation", "VIEW_CONF_DETAILS_FROM_NEW_ITEM");
						vconf.setMandatory(cursor.getInt(cursor.getColumnIndex("required")));
					}
					if (model == 4) {
						Log.d("NewItemCollectionInformation", "VIEW_CONF_DETAILS_FROM_PROACTIVE");
						vconf.setMandatory(cursor.getInt(cursor.getColumnIndex("proactive_required")));
					}
					if (model == 5) {
						Log.d("NewItemCollectionInformation", "VIEW_CONF_DETAILS_FROM_FDA");
						vconf.setMandatory(cursor.getInt(cursor.getColumnIndex("fda_required")));
					}
					// These image columns are read whatever the model is, so an unmatched model
					// still yields Summaries with sizes, limit and compression rate.
					vconf.setImageWidth(cursor.getInt(cursor.getColumnIndex("image_width")));
					vconf.setImageHeight(cursor.getInt(cursor.getColumnIndex("image_height")));
					vconf.setImageLimit(cursor.getInt(cursor.getColumnIndex("Image_limit")));
					vconf.setCompressionRate(cursor.getInt(cursor.getColumnIndex("Compression_rate")));

					info_list.add(vconf);

				} while (cursor.moveToNext());

			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if(cursor != null)
				cursor.close();
		}

		// A cursor with no rows gives an empty list rather than null, so null here means only that
		// reading failed.
		return info_list;
	}
	
	/**
	 * Builds the item list for a task and groups it by keycat number. Example with typeys
	 * "3:2:1:2": 3 goes to the setup query. Because v2 is 2, the statuses from mode 1 and mode 0
	 * are merged. Because v3 is 1, items whose merged count is 2 are dropped. Because v4 is 2,
	 * enabled and disabled items are both kept. Returns null when no item has a non-zero UPC or a
	 * status query fails. A v2 or v4 outside 0 to 2 gives an empty map.
	 */
	public HashMap<Integer, ArrayList<UserProfile>> getItemsGrouped(Context context, TaskInfo taskInfo, int age, String typeys)
	{
		Cursor cursor = null;
		ArrayList<UserProfile> linears = new ArrayList<UserProfile>();
		HashMap<Integer, ArrayList<UserProfile>> choices = new HashMap<Integer, ArrayList<UserProfile>>();
		// Keyed by product UPC, so a later row with the same UPC replaces the earlier one, and one
		// item survives per UPC.
		HashMap<Long, UserProfile> edits = new HashMap<Long, UserProfile>();
		
		// four colon-separated filter values
		String[] typebys = typeys.split(":");
		int v1 = Integer.parseInt(typebys[0]);
		int v2 = Integer.parseInt(typebys[1]);
		int v3 = Integer.parseInt(typebys[2]);
		int v4 = Integer.parseInt(typebys[3]);
		
		// Distinct non-zero UPCs in first-seen order. This list becomes the WHERE list of
		// queryUpcStatuses.
		ArrayList<Long> plants = new ArrayList<Long>();

		try {
			

			// Any exception while reading is logged and null is returned.
			cursor= TaskManager.queryTaskSetup(context.getApplicationContext(), age, v1, taskInfo);
			
			// A null or empty cursor leaves plants empty, and the size check below then returns
			// null.
			if((cursor == null) || (!cursor.moveToFirst())){
				
				
			} else {
				
				do {
					UserProfile social = new UserProfile();
					social.setIriUpcNumber(cursor.getLong(cursor.getColumnIndex("iri_upc_number")));
					social.setUpcNumber(cursor.getLong(cursor.getColumnIndex("product_upc")));
					social.setEmployeeId(cursor.getString(cursor.getColumnIndex("employee_id")));
					social.setIriWeek(cursor.getInt(cursor.getColumnIndex("iri_week")));
					social.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
					social.setItemType(cursor.getString(cursor.getColumnIndex("item_type")));
					social.setArea(cursor.getInt(cursor.getColumnIndex("area")));
					social.setTerritory(cursor.getInt(cursor.getColumnIndex("territory")));
					social.setItemNumber(cursor.getInt(cursor.getColumnIndex("item_number")));
					social.setStoreNumber(cursor.getLong(cursor.getColumnIndex("store_number_1")));
					social.setStoreNumber2(cursor.getLong(cursor.getColumnIndex("store_number_2")));
					social.setStoreNumber3(cursor.getLong(cursor.getColumnIndex("store_number_3")));
					social.setStoreNumber4(cursor.getLong(cursor.getColumnIndex("store_number_4")));
					social.setStoreNumber5(cursor.getLong(cursor.getColumnIndex("store_number_5")));
					social.setKeycatNumber(cursor.getInt(cursor.getColumnIndex("keycat_number")));
					social.setKeycatName(cursor.getString(cursor.getColumnIndex("keycat_name")));
					social.setDictionaryUpcDescription(cursor.getString(cursor.getColumnIndex("dictionary_upc_description")));
					social.setAdditionalUpc1(cursor.getString(cursor.getColumnIndex("store_upc_description_1")));
					social.setAdditionalUpc2(cursor.getString(cursor.getColumnIndex("store_upc_description_2")));
					social.setAdditionalUpc3(cursor.getString(cursor.getColumnIndex("store_upc_description_3")));
					social.setAdditionalUpc4(cursor.getString(cursor.getColumnIndex("store_upc_description_4")));
					social.setAdditionalUpc5(cursor.getString(cursor.getColumnIndex("store_upc_description_5")));
					social.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
					social.setAisle(cursor.getInt(cursor.getColumnIndex("aisle")));
					social.setSection(cursor.getInt(cursor.getColumnIndex("shelf")));
					social.setDisplayLocation(cursor.getString(cursor.getColumnIndex("display")));
					social.setBrand(cursor.getString(cursor.getColumnIndex("brand_name")));
					social.setCollectionType(cursor.getInt(cursor.getColumnIndex("image_flag")));
					
					// A UPC of 0 still goes into edits but is never sent to the status query.
					if(social.getUpcNumber() != 0 && !plants.contains(social.getUpcNumber())){
						plants.add(social.getUpcNumber());
					}
					
					// Looks up each of the five store numbers separately. Index 0 holds address
					// and city joined, and index 1 holds the city alone, as built by
					// getStoreAddress.
					String[] sender = getStoreAddress(context, social.getStoreNumber());
					if(sender != null && sender.length > 0) {
						social.setStoreAddress1(sender[0]);
						social.setStoreCity1(sender[1]);
					}
						
					sender = getStoreAddress(context, social.getStoreNumber2());
					if(sender != null && sender.length > 0) {
						social.setStoreAddress2(sender[0]);
						social.setStoreCity2(sender[1]);
					}
					
					sender = getStoreAddress(context, social.getStoreNumber3());
					if(sender != null && sender.length > 0) {
						social.setStoreAddress3(sender[0]);
						social.setStoreCity3(sender[1]);
					}
					
					sender = getStoreAddress(context, social.getStoreNumber4());
					if(sender != null && sender.length > 0) {
						social.setStoreAddress4(sender[0]);
						social.setStoreCity4(sender[1]);
					}
					
					sender = getStoreAddress(context, social.getStoreNumber5());
					if(sender != null && sender.length > 0) {
						social.setStoreAddress5(sender[0]);
						social.setStoreCity5(sender[1]);
					}
						
					
					edits.put(social.getUpcNumber(), social);

				} while (cursor.moveToNext());

			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if(cursor != null)
				cursor.close();
		}
		
		// queryUpcStatuses reads plants.get(0), so it must not be reached with an empty list. Both
		// counters are reset here instead.
		if(plants.size() == 0){
			ShelfCodes.shownCount = 0;
			ShelfCodes.clickCount = 0;
			return null;
		} else {
			// Number of distinct UPC keys, which can include 0.
			ShelfCodes.shownCount = edits.size();
		}
		
		// Mode 1 reads the union of the first, second, third and fifth tables. clickCount is set
		// from this result before any fourth-table rows are merged in.
		HashMap<Long, UpcStatus> actions = queryUpcStatuses(taskInfo, plants, age, 1);
		if(actions == null){
			return null;
		}
		ShelfCodes.clickCount = actions.size();
		
		// Case table: v3 0 with v2 not 2 keeps only the fourth table. v3 2, or v2 2, keeps both
		// sets. v3 1 with v2 0 or 1 keeps only the mode 1 set. On putAll, a fourth-table entry
		// replaces a mode 1 entry with the same UPC.
		if(v3 == 0 || v3 == 2 || v2 == 2){
			if(v3 == 0 && v2 != 2){
				actions.clear();
			}
			
			HashMap<Long, UpcStatus> hashMaps = new HashMap<Long, UpcStatus>();
			
			hashMaps = queryUpcStatuses(taskInfo, plants, age, 0);
			if(hashMaps == null){
				return null;
			}
			
			actions.putAll(hashMaps);
			
			hashMaps.clear();
		}
		
		// Count and enabled are not set on these items, so they keep whatever UserProfile starts
		// with.
		if(v2 == 0) {
			// items without a status record
			
			Iterator<Entry<Long, UserProfile>> iterator = edits.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Long, UserProfile> entry = iterator.next();
				if(!actions.containsKey(entry.getKey())) {
					linears.add(entry.getValue());
				} 
			}
			
		} else if(v2 == 1) {
			// items with a status record
					
			Iterator<Entry<Long, UpcStatus>> iterator = actions.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Long, UpcStatus> entry = iterator.next();
				if(edits.containsKey(entry.getKey())){
					
					UserProfile v = edits.get(entry.getKey());
					v.setEnabled(entry.getValue().isTransmitted());
					v.setCount(entry.getValue().getCount());
					linears.add(v);
				}
			}
		} else if(v2 == 2) {
			// all items, except those whose status matches the count filter
			
			Iterator<Entry<Long, UserProfile>> iterator = edits.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Long, UserProfile> entry = iterator.next();
				
				// 1 keeps the item and 0 drops it. Items with no status entry are always kept.
				int complete = 1;
				if(actions.containsKey(entry.getKey())){
					
					UserProfile v = entry.getValue();
					UpcStatus vtu = actions.get(entry.getKey());
					v.setCount(vtu.getCount());
					v.setEnabled(vtu.isTransmitted());
					
					// && binds tighter than ||. So v3 0 drops items with count 1, v3 1 drops items
					// with count 2, and v3 2 drops none.
					if(v3 == 0 && vtu.getCount() == 1 || v3 == 1 && vtu.getCount() == 2){
						complete = 0;
					} 
					
				}
				
				if(complete == 1) {
					linears.add(entry.getValue());
				}
			}
			
		} 
		
		// Only the maps are cleared. The UserProfile objects stay reachable through linears.
		edits.clear();
		actions.clear();
			
		for (UserProfile vt : linears) {
			// v4 1 keeps enabled items, 0 keeps disabled ones and 2 keeps all. Any other value
			// keeps none, so the map comes back empty.
			if(v4 == 1 && vt.isEnabled() || v4 == 0 && !vt.isEnabled() || v4 == 2){
				// Items with the same keycat number share one list, in linears order.
				if(choices.containsKey(vt.getKeycatNumber())){
					choices.get(vt.getKeycatNumber()).add(vt);
				} else {
					ArrayList<UserProfile> cts = new ArrayList<UserProfile>();
					cts.add(vt);
					choices.put(vt.getKeycatNumber(), cts);
				}
			}
		}
		
		return choices;
		
	}
	
	/**
	 * Builds one SELECT per ShelfCodes table name, each limited to the task's week, the listed
	 * UPCs and, unless age is -1, the keycat number. Columns are read back by position 0 to 3, so
	 * the select order must stay upc_number, transmitted, image_flag, keycat_number. With an empty
	 * plants list, plants.get(0) throws before the try and reaches the caller.
	 */
	public HashMap<Long, UpcStatus> queryUpcStatuses(TaskInfo taskInfo, ArrayList<Long> plants, int age, int mode)
	{
		Cursor cursor = null;
		
		HashMap<Long, UpcStatus> actions = new HashMap<Long, UpcStatus>();
		
		String query = "";
		String table = "";
		String firstQuery = "";
		String secondQuery = "";
		String thirdQuery = "";
		String fourthQuery = "";
		String fifthQuery = "";
		String sql = null;
		
		// The same clause pattern is repeated for each of the five table names. Only the table
		// name changes between blocks.
		table = ShelfCodes.firstCode;
		query = "SELECT " + table + ".upc_number AS upc_number, "
				+ table + ".transmitted AS transmitted," + table + ".image_flag AS image_flag, " 
				+ table + ".keycat_number as keycat_number FROM "+ table + " WHERE "
				+ table + ".iri_week = " + taskInfo.weekNumber + " AND ";
		
		// One UPC gives a bare comparison. Several are ORed inside parentheses. Example with
		// plants [11, 22]: the first term "(t.upc_number = '11' OR " comes first. The loop's index
		// 1 is also the last index, so it appends "t.upc_number = '22')".
		if(plants.size() == 1){
			firstQuery = query + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "'";
		} else {
			firstQuery = query + " (" + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "' OR ";
			
			for (int index = 1; index < plants.size(); index++) {
				if(index != plants.size() - 1){
					firstQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "' OR ";
				} else {
					firstQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "')";
				}
			}
		}
		
		// Passing -1 as age drops the keycat filter, so statuses from every keycat are returned.
		if(age != -1){
			firstQuery += " AND " + table + ".keycat_number = '" + age  + "'";
		}
		
		table = ShelfCodes.secondCode;
		query ="SELECT " + table + ".upc_number AS upc_number, "
				+ table + ".transmitted AS transmitted," + table + ".image_flag AS image_flag, " 
				+ table + ".keycat_number as keycat_number FROM "+ table + " WHERE "
				+ table + ".iri_week = " + taskInfo.weekNumber + " AND ";
		
		if(plants.size() == 1){
			secondQuery = query + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "'";
		} else {
			secondQuery = query + " (" + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "' OR ";
			
			for (int index = 1; index < plants.size(); index++) {
				if(index != plants.size() - 1){
					secondQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "' OR ";
				} else {
					secondQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "')";
				}
			}
		}
		
		if(age != -1){
			secondQuery += " AND " + table + ".keycat_number = '" + age  + "'";
		}
		
		table = ShelfCodes.thirdCode;
		query ="SELECT " + table + ".upc_number AS upc_number, "
				+ table + ".transmitted AS transmitted," + table + ".image_flag AS image_flag, " 
				+ table + ".keycat_number as keycat_number FROM "+ table + " WHERE "
				+ table + ".iri_week = " + taskInfo.weekNumber + " AND ";
		
		if(plants.size() == 1){
			thirdQuery = query + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "'";
		} else {
			thirdQuery = query + " (" + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "' OR ";
			
			for (int index = 1; index < plants.size(); index++) {
				if(index != plants.size() - 1){
					thirdQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "' OR ";
				} else {
					thirdQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "')";
				}
			}
		}
		
		if(age != -1){
			thirdQuery += " AND " + table + ".keycat_number = '" + age  + "'";
		}
		
		table = ShelfCodes.fourthCode;
		query ="SELECT " + table + ".upc_number AS upc_number, "
				+ table + ".transmitted AS transmitted," + table + ".image_flag AS image_flag, " 
				+ table + ".keycat_number as keycat_number FROM "+ table + " WHERE "
				+ table + ".iri_week = " + taskInfo.weekNumber + " AND ";
		
		if(plants.size() == 1){
			fourthQuery = query + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "'";
		} else {
			fourthQuery = query + " (" + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "' OR ";
			
			for (int index = 1; index < plants.size(); index++) {
				if(index != plants.size() - 1){
					fourthQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "' OR ";
				} else {
					fourthQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "')";
				}
			}
		}
		
		if(age != -1){
			fourthQuery += " AND " + table + ".keycat_number = '" + age  + "'";
		}
		
		table = ShelfCodes.fifthCode;
		query ="SELECT " + table + ".upc_number AS upc_number, " 
				+ table + ".transmitted AS transmitted," + table + ".image_flag AS image_flag, " 
				+ table + ".keycat_number as keycat_number FROM "+ table + " WHERE "
				+ table + ".iri_week = " + taskInfo.weekNumber + " AND ";
		if(plants.size() == 1){
			fifthQuery = query + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "'";
		} else {
			fifthQuery = query + " (" + table + ".upc_number = '" + String.valueOf(plants.get(0)) + "' OR ";
			
			for (int index = 1; index < plants.size(); index++) {
				if(index != plants.size() - 1){
					fifthQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "' OR ";
				} else {
					fifthQuery += table + ".upc_number = '" + String.valueOf(plants.get(index)) + "')";
				}
			}
		}
		
		if(age != -1){
			fifthQuery += " AND " + table + ".keycat_number = '" + age  + "'";
		}
		
		
		// mode 1 reads the first, second, third and fifth tables together, mode 0 only the fourth
		if(mode == 1){
			// UNION removes only rows that are identical in all four columns. A UPC with differing
			// values in two tables gives two rows, and the later one wins in the map below.
			sql = firstQuery + " UNION " + secondQuery + " UNION " + thirdQuery + " UNION " + fifthQuery;
		} else if((mode == 0)){
			sql = fourthQuery;
		}
		
		try {
			
			cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(sql, null);
			
			if ((cursor != null) && cursor.moveToFirst()) {
				do {

					UpcStatus tu = new UpcStatus();

					tu.setUpc(cursor.getLong(0));
					// Only a stored 1 counts as transmitted. Every other value reads as false.
					tu.setTransmitted(cursor.getInt(1) == 1);
					tu.setImageFlag(cursor.getInt(2));
					tu.setKeycatNumber(cursor.getInt(3));

					// Keyed by UPC, so there is at most one status per UPC.
					actions.put(tu.getUpc(), tu);

				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}finally {
			if(cursor != null)
				cursor.close();
		}
		
		return actions;
	}
	
	/**
	 * Converts the task sequence rows for demo into ShelfSlotRecords in cursor order.
	 * sequence_number is kept through setCount.
	 */
	public ArrayList<ShelfSlotRecord> getHints(Context context, int demo)
	{
		Cursor cursor = null;
		ArrayList<ShelfSlotRecord> rules = new ArrayList<ShelfSlotRecord>();
		
		// This query runs before the try, so an exception it throws reaches the caller instead of
		// giving null.
		cursor = TaskManager.queryTaskSequence(context.getApplicationContext(), demo);

		try {
			
			// A null cursor yields an empty list rather than null.
			if(cursor != null){
				if (cursor.moveToFirst()) {
					do {
	
						ShelfSlotRecord spors = new ShelfSlotRecord();
						spors.setSlot(cursor.getInt(cursor.getColumnIndex("slot_number")));
						spors.setSlotName(cursor.getString(cursor.getColumnIndex("hint_type")));
						spors.setSlotLabel(cursor.getString(cursor.getColumnIndex("hint_text")));
						spors.setCount(cursor.getInt(cursor.getColumnIndex("sequence_number")));
						
						rules.add(spors);
	
					} while (cursor.moveToNext());
	
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if(cursor != null)
				cursor.close();
		}

		return rules;
	}
	
	public ArrayList<ShelfValueHolder> getNotFoundReasons(Context context)
	{
		Cursor cursor = null;
		ArrayList<ShelfValueHolder> spinners = new ArrayList<ShelfValueHolder>();

		try {
			
			// Reads the setup rows under the fixed key "NEWITEM". Each row becomes one
			// ShelfValueHolder, with description as its value and reasoncd_id as its count.
			cursor = TaskManager.queryTaskSetupByKey(context.getApplicationContext(), "NEWITEM");

			if (cursor.moveToFirst()) {
				do {

					ShelfValueHolder item = new ShelfValueHolder();
					item.setValue(cursor.getString(cursor.getColumnIndex("description")));
					item.setCount(cursor.getInt(cursor.getColumnIndex("reasoncd_id")));
					
					spinners.add(item);

				} while (cursor.moveToNext());

			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if(cursor != null)
				cursor.close();
		}

		return spinners;
	}
	
	/**
	 * Always returns a two-element array and never null. Example: Address1 "A" and City "C" give
	 * {"A, C", "C"}. With no row, or when reading fails, both elements stay null. With several
	 * rows, the last one wins.
	 */
	public String[] getStoreAddress(Context context, long demo)
	{
		Cursor cursor = null;
		String[] address = new String[2];

		try {
			
			cursor = TaskManager.queryTaskById(context.getApplicationContext(), demo);

			if (cursor.moveToFirst()) {
				do {
					
					address[0] = cursor.getString(cursor.getColumnIndex("Address1")) 
							+ ", " + cursor.getString(cursor.getColumnIndex("City"));
					address[1] = cursor.getString(cursor.getColumnIndex("City"));
					
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			// The exception is only logged. The array, possibly still empty, is returned as usual.
			e.printStackTrace();
			
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return address;
	}
	
	/**
	 * Fills a single UserProfile for one item at one store, using the same column mapping as
	 * getItemsGrouped but without store addresses. If the cursor has several rows, later rows
	 * overwrite earlier values. With no rows, a blank UserProfile is returned rather than null.
	 */
	public UserProfile getItemDetails(Context context, TaskInfo taskInfo, int age, long upc, long storeNumber)
	{
		Cursor cursor = null;
		UserProfile social = new UserProfile();

		try {
			cursor = TaskManager.queryTaskByKey(context.getApplicationContext(), taskInfo, age, upc, storeNumber);

			if(cursor.moveToFirst()){
				do {
					
					social.setIriUpcNumber(cursor.getLong(cursor.getColumnIndex("iri_upc_number")));
					social.setUpcNumber(cursor.getLong(cursor.getColumnIndex("product_upc")));
					social.setEmployeeId(cursor.getString(cursor.getColumnIndex("employee_id")));
					social.setIriWeek(cursor.getInt(cursor.getColumnIndex("iri_week")));
					social.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
					social.setItemType(cursor.getString(cursor.getColumnIndex("item_type")));
					social.setArea(cursor.getInt(cursor.getColumnIndex("area")));
					social.setTerritory(cursor.getInt(cursor.getColumnIndex("territory")));
					social.setItemNumber(cursor.getInt(cursor.getColumnIndex("item_number")));
					social.setStoreNumber(cursor.getLong(cursor.getColumnIndex("store_number_1")));
					social.setStoreNumber2(cursor.getLong(cursor.getColumnIndex("store_number_2")));
					social.setStoreNumber3(cursor.getLong(cursor.getColumnIndex("store_number_3")));
					social.setStoreNumber4(cursor.getLong(cursor.getColumnIndex("store_number_4")));
					social.setStoreNumber5(cursor.getLong(cursor.getColumnIndex("store_number_5")));
					social.setKeycatNumber(cursor.getInt(cursor.getColumnIndex("keycat_number")));
					social.setKeycatName(cursor.getString(cursor.getColumnIndex("keycat_name")));
					social.setDictionaryUpcDescription(cursor.getString(cursor.getColumnIndex("dictionary_upc_description")));
					social.setAdditionalUpc1(cursor.getString(cursor.getColumnIndex("store_upc_description_1")));
					social.setAdditionalUpc2(cursor.getString(cursor.getColumnIndex("store_upc_description_2")));
					social.setAdditionalUpc3(cursor.getString(cursor.getColumnIndex("store_upc_description_3")));
					social.setAdditionalUpc4(cursor.getString(cursor.getColumnIndex("store_upc_description_4")));
					social.setAdditionalUpc5(cursor.getString(cursor.getColumnIndex("store_upc_description_5")));
					social.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
					social.setAisle(cursor.getInt(cursor.getColumnIndex("aisle")));
					social.setSection(cursor.getInt(cursor.getColumnIndex("shelf")));
					social.setDisplayLocation(cursor.getString(cursor.getColumnIndex("display")));
					social.setBrand(cursor.getString(cursor.getColumnIndex("brand_name")));
					social.setCollectionType(cursor.getInt(cursor.getColumnIndex("image_flag")));
					
				} while (cursor.moveToNext());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if(cursor != null)
				cursor.close();
		}

		return social;
	}
	
	/**
	 * Replaces the mode held by the shared instance, so the new value is seen by every holder of
	 * getInstance's object.
	 */
	public void setMode(int mode, Context context)
	{
		this.mode = mode;
	}
}

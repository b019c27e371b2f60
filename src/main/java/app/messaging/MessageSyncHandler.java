/*
 * Turns a JSON array of messages into rows of a local SQLite message table, then refreshes the
 * stored last-messages sync time. parseResponse builds one MessageData per array element and
 * passes the whole list to insertIntoMessagingDB. That method creates the table if needed and runs
 * an insert, update or delete for each message according to its status. After the batch it loads
 * the employee filter and the area and territory values into fields, and only then queries task
 * rows with them to read a timestamp for the sync manager. Most failures are caught and swallowed
 * inside the step where they occur.
 */
package app.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import app.db.DatabaseManager;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.SyncManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSyncHandler {
	
	/**
	 * The list is created on the first construction and shared by every instance afterwards; later
	 * constructors leave it as is.
	 */
	private static Vector< Handler > handlers;
	
	private String logTag = "MessageObjectParser";
	
	private Context context;
	/**
	 * taskFilter, fromRevision and toRevision are filled by initializeMessageData and read by
	 * updateMessageSyncTimestamp, so they must be set before that query runs; if a setup step
	 * fails, the revisions keep their earlier values, or null on a fresh instance.
	 */
	private TaskInfo taskFilter;
	private String fromRevision;
	private String toRevision;
	private MasterDataSettings masterDataSettings;
	
	/**
	 * A null context is ignored, so the field stays null and later steps that pass the context
	 * receive null.
	 */
	public MessageSyncHandler(final Context context) {
		if(null != context) {
			this.context = context;			
		}		
		
		if(null == handlers) {
			handlers = new Vector<Handler>();				
		}
	}
	
	/**
	 * Builds the column values for the first update attempt on a U message. Any exception, such as
	 * a null or empty employee list reaching get(0), makes it return null instead of values.
	 */
	private ContentValues toContentValues(MessageData messageDataInfo) {
        try
        {
        	Log.d(logTag, "buildUpdateQueryContents");

            ContentValues values = new ContentValues();

            values.put("From_name", messageDataInfo.getFromName());
            values.put("Subject", messageDataInfo.getSubject());
            values.put("Body", messageDataInfo.getBody());
            values.put("Priority", messageDataInfo.getPriority() + ",");
            values.put("Valid_From_Date", messageDataInfo.getValidFromDate() + ",");
            values.put("Valid_To_Date", messageDataInfo.getValidToDate() + ",");
            // Every update through these values resets Read_Status to 0.
            values.put("Read_Status", "0");
	        
	        // Only the first employee is kept, so for employees ["E1", "E2"] the column gets "E1".
	        values.put("Employee_ID", String.valueOf( messageDataInfo.getEmployees().get( 0 ) ) );
	        
	        values.put("TaskDB_Create_Timestamp", messageDataInfo.getCreateTimestamp());
	        // The status is copied unchanged, so an updated row keeps status U.
	        values.put("Message_Status", messageDataInfo.getMessageStatus());

	        return values;
        }
        catch (Throwable th) {
        	
        }

        return null;
    }
	
	/**
	 * The filter limits the later task query to the signed-in employee; if fetching that employee
	 * throws, the new filter keeps its default employee id.
	 */
	private void initTaskFilter() {
		try {
			Log.d(logTag, "initTaskFilter");

            taskFilter = new TaskInfo();
            taskFilter.employeeId = AuthenticationManager.getInstance(context).getCurrentEmployee().employeeId;
        } catch (Throwable th) {
            
        }
	}
	
	/**
	 * This must run before updateMessageSyncTimestamp, which reads the filter and revisions set
	 * here.
	 */
	private void initializeMessageData() {
		try {
			Log.d(logTag, "initializeMessageData");
			
			initTaskFilter();
			
			initSyncData();
			
		} catch (Throwable th) {
			
		}
	}
	
	/** Doubles single quotes so a text value can sit inside a quoted SQL literal. */
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text null, so a missing field is written as the four
		// letters null rather than SQL NULL; O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Applies each message to the table in list order, then refreshes the filter fields and the
	 * sync time; an empty list still runs those last two steps. SQL errors from the per-message
	 * execSQL are printed and skipped. An exception outside that inner try, for instance from an
	 * empty employee list, ends the loop and skips the refresh, while messages already written
	 * stay written.
	 */
	private void insertIntoMessagingDB(final ArrayList<MessageData>  messageList) {
		try {
			
			Log.d(logTag, "insertIntoMessagingDB" + messageList.size());

            SQLiteDatabase mCollectionDB = null;
            mCollectionDB = DatabaseManager.getInstance().getCollectionDb();

            if( mCollectionDB != null )
            {
                Log.d(logTag, "Collection DB Exists");

                if( !DatabaseManager.tableExists( DatabaseManager.getInstance().getCollectionDb() , "TOPAZ_Message_Master" ) )
                {
                    Log.d(logTag, "TOPAZ_Message_Master doesn't exists");
                    // MessageID is the primary key, so a second row with the same id would be
                    // rejected; the inserts below avoid that with a NOT EXISTS guard.
                    mCollectionDB.execSQL("CREATE TABLE IF NOT EXISTS TOPAZ_Message_Master ( MessageID INTEGER, From_name TEXT, Subject TEXT, Body TEXT, Priority INTEGER, Valid_From_Date LONG, Valid_To_Date LONG, Read_Status BOOLEAN, Employee_ID TEXT( 16 ), TaskDB_Create_Timestamp LONG, Message_Status TEXT, PRIMARY KEY (MessageID));");

                }
            }
            
            for( MessageData messageData : messageList) {                   
                StringBuilder statement = new StringBuilder();
                
                Log.d(logTag, "####################################");
                Log.d(logTag, "Message ID is: " + messageData.getMessageId());
                Log.d(logTag, "Message Priority is: " + messageData.getPriority());
                Log.d(logTag, "Message From is: " + messageData.getFromName());
                Log.d(logTag, "Message Subject is: " + messageData.getSubject());
                Log.d(logTag, "Message Body is: " + messageData.getBody());
                Log.d(logTag, "Message Timestamp is: " + messageData.getCreateTimestamp());

                if(messageData.getEmployees() != null) {
                	// Employees, areas and territories are logged here, but only the first
                	// employee is written to the table.
                	Log.d(logTag, "Message mapped to employees: " + Arrays.toString( messageData.getEmployees().toArray()));
                }
                
                if( messageData.getAreas() != null ) {
                	Log.d(logTag, "Message mapped to area: " + Arrays.toString( messageData.getAreas().toArray()));
                }

                if(messageData.getTerritories() != null) {
                	Log.d(logTag, "Message mapped to territories is: " + Arrays.toString( messageData.getTerritories().toArray()) );
                }
                
                // Status A inserts a row that is skipped when the id is already stored, so
                // receiving the same new message twice leaves the first copy untouched.
                if((messageData.getMessageStatus() != null) && (messageData.getMessageStatus().contentEquals( "A" ))) {

                	// INSERT with SELECT over literal values lets the WHERE NOT EXISTS clause
                	// below decide whether any row is produced.
                	statement.append("INSERT INTO TOPAZ_Message_Master (MessageID,From_name,Subject,Body,Priority,Valid_From_Date,Valid_To_Date,Read_Status,Employee_ID,TaskDB_Create_Timestamp,Message_Status) SELECT ");  

                	statement.append(messageData.getMessageId() + ",");                              

                	statement.append("'" + escapeSql(messageData.getFromName()) + "',");
                	statement.append("'" + escapeSql(messageData.getSubject()) + "',");
                	statement.append("'" + escapeSql(messageData.getBody()) + "',");
                	statement.append(messageData.getPriority() + ",");                                                              
                	statement.append(messageData.getValidFromDate() + ",");
                	statement.append(messageData.getValidToDate() + ",");
                	
                	statement.append("0" + ",");                                                                          
                	// A missing employee list is written as SQL NULL; otherwise only the first
                	// entry is kept, quoted and escaped.
                	statement.append(messageData.getEmployees() == null ? "NULL," : "'" + escapeSql(String.valueOf(messageData.getEmployees().get( 0 ))) + "',");
                	statement.append(messageData.getCreateTimestamp() + ",");
                	statement.append("'" + messageData.getMessageStatus() + "'");
                	

					// For id 7 this adds WHERE NOT EXISTS(SELECT 1 ... WHERE MessageID = 7), so
					// the SELECT yields no row when id 7 is already present.
					statement.append(" WHERE NOT EXISTS(SELECT 1 FROM TOPAZ_Message_Master WHERE MessageID = "+ messageData.getMessageId() + ")");

                }
                else if((messageData.getMessageStatus() != null) && (messageData.getMessageStatus().contentEquals( "U" ))) {
                	
                	// Status U first tries an update through ContentValues to learn whether the id
                	// exists. A count of 0 falls back to the guarded insert, and any other count
                	// builds a second UPDATE with the same fields. The employee list must be
                	// non-empty here, because both paths read its first entry directly.
                	ContentValues values = toContentValues( messageData );
                    
                    String where = "MessageID='" + messageData.getMessageId() + "'";
                    int updateCount = DatabaseManager.getInstance().getCollectionDb().update("TOPAZ_Message_Master", values, where, null);
                    
                    if(updateCount == 0) {
                    	Log.d(logTag, "Message id doesnt exits to update, so insert the message");
                    	
                    	statement.append("INSERT INTO TOPAZ_Message_Master (MessageID,From_name,Subject,Body,Priority,Valid_From_Date,Valid_To_Date,Read_Status,Employee_ID,TaskDB_Create_Timestamp,Message_Status) SELECT ");  

                    	statement.append(messageData.getMessageId() + ",");                              

                    	statement.append("'" + escapeSql(messageData.getFromName()) + "',");
                    	statement.append("'" + escapeSql(messageData.getSubject()) + "',");
                    	statement.append("'" + escapeSql(messageData.getBody()) + "',");
                    	statement.append(messageData.getPriority() + ",");                                                              
                    	statement.append(messageData.getValidFromDate() + ",");
                    	statement.append(messageData.getValidToDate() + ",");
                    	
                    	statement.append("0" + ",");                                                                          
                    	statement.append("'" + escapeSql(String.valueOf(messageData.getEmployees().get( 0 ))) + "',");
                    	statement.append(messageData.getCreateTimestamp() + ",");
                    	statement.append("'" + messageData.getMessageStatus() + "'");
                    	

    					statement.append(" WHERE NOT EXISTS(SELECT 1 FROM TOPAZ_Message_Master WHERE MessageID = "+ messageData.getMessageId() + ")");                    	
                    	
                    }
                    else {
                    	// The row has already been updated once above; this statement writes the
                    	// same columns again through the shared execSQL call below.
                    	Log.d(logTag, "Message id exits to update, so update the message");
                    	
                    	statement.append("UPDATE TOPAZ_Message_Master SET ");                            
      
        				statement.append("From_name = " + "'" + escapeSql(messageData.getFromName()) + "',");
        				statement.append("Subject = " + "'" + escapeSql(messageData.getSubject()) + "',");
        				statement.append("Body = " + "'" + escapeSql(messageData.getBody()) + "',");
        				statement.append("Priority = " + messageData.getPriority() + ",");

        				statement.append("Valid_From_Date = " + messageData.getValidFromDate() + ",");
        				statement.append("Valid_To_Date = " + messageData.getValidToDate() + ",");

        				statement.append("Read_Status = " + "0" + ",");
        				statement.append("Employee_ID = " + "'" + escapeSql(String.valueOf(messageData.getEmployees().get( 0 ))) + "',");
        				statement.append("TaskDB_Create_Timestamp = " + messageData.getCreateTimestamp() + ",");
        				statement.append("Message_Status = " + "'" + messageData.getMessageStatus() + "'");         				

        				statement.append(" WHERE ");

        				statement.append("MessageID = ");
        				statement.append(messageData.getMessageId());
        				
                    }
                }
                else if((messageData.getMessageStatus() != null) && (messageData.getMessageStatus().contentEquals( "D" ))) {
                	// Status D deletes by id; deleting an id that is not stored changes nothing.
                	statement.append("DELETE FROM TOPAZ_Message_Master WHERE MessageID = ");
                    statement.append(messageData.getMessageId());
                }

                    // A null or unrecognized status leaves the statement empty, and it is still
                    // passed to execSQL. Any exception there is printed, and the loop moves on to
                    // the next message.
                    Log.d(logTag, "statement: "+ statement.toString());
                    
                try {
					DatabaseManager.getInstance().getCollectionDb().execSQL( statement.toString() );
				} 
				catch ( Exception e ) {
					e.printStackTrace();
				}
                
                Log.d(logTag, "************************************");
            }            
            // This sets the filter and revision fields that the following timestamp query needs,
            // so these two calls must stay in this order.
            initializeMessageData();
            
            updateMessageSyncTimestamp();
		}
		catch (Throwable th) {
			Log.e(logTag, "insertIntoMessagingDB failed", th);
			
		}
	}
	
	/* Update the SyncManager with the latest message timestamp
	 * */
	private void updateMessageSyncTimestamp() {		
		// Reads TaskDB_Create_Timestamp from the first row of the task query and records it as the
		// last user-message sync time. No rows means no change, and any failure, including a null
		// cursor, is swallowed.
		try {
			Log.d(logTag, "updateMessageSyncTimestamp");
			
			Cursor cursor = TaskManager.queryTaskRows(context, taskFilter, fromRevision, toRevision);
			try {
			Log.d(logTag, "Count: " + cursor.getCount());
			if (cursor.moveToFirst() && cursor.getCount() > 0) {                                  
				// getColumnIndexOrThrow throws when the column is absent, and the outer catch
				// turns that into no update.
				int timestamp_index = cursor.getColumnIndexOrThrow("TaskDB_Create_Timestamp");
                Log.d(logTag, "timestamp_index: " + timestamp_index);
                
                String name = cursor.getColumnName( timestamp_index );
                Log.d(logTag, "name1: " + name);
                long message_timestamp = cursor.getLong(timestamp_index);
                Log.d(logTag, "message_timestamp: " + message_timestamp);
                SyncManager.getInstance(context)
                .setLastUserMessagesSyncTime(message_timestamp);
            }			
			} finally {
				// Closing in finally releases the cursor even when reading a column throws.
				cursor.close();
			}
		}
		catch(Throwable th) {
			
		}
	}
	
	/**
	 * Loads the master-data settings. When the area, market and territory ids all differ from -1,
	 * it stores the area id as fromRevision and the territory id as toRevision; for example, area
	 * 12 and territory 340 give "12" and "340". The market id is only checked, not stored, and if
	 * the check fails the revisions keep their previous values.
	 */
	public void initSyncData(){
		try {
			Log.d(logTag, "initSyncData");
			
			masterDataSettings = (MasterDataSettings) SettingsFactory
					.getSettings(ISettingsManager.SettingsType.MASTER_DATA);
			masterDataSettings = (MasterDataSettings) SettingsFactory
					.getSettings(ISettingsManager.SettingsType.MASTER_DATA);
			
			// This assignment decides which settings are used; it overwrites the results of the
			// two factory lookups above.
			masterDataSettings = SettingsManager.getInstance()
					.getMasterDataSettings(context);

			if(masterDataSettings != null &&
					masterDataSettings.getAreaId() != -1 && 
					masterDataSettings.getMarketId() != -1 &&
					masterDataSettings.getTerritoryId() != -1) {
				fromRevision = Long.toString(masterDataSettings.getAreaId());
				toRevision = Long.toString(masterDataSettings.getTerritoryId());				
			} 
			
		}
		catch (Throwable th) {
			
		}
	}
	
	
    /** Parses the JSONArray of messages and stores them in the messaging DB */
    public void parseResponse(final JSONArray json, boolean isOppComment) {
    	Log.d(logTag, "parseResponse");
    	
    	// All elements are parsed before anything is stored. A malformed element, such as a
    	// non-object entry or a wrongly typed field, raises an exception that is printed, and then
    	// none of the batch is stored.
    	ArrayList<MessageData> messageDataArray = new ArrayList<MessageData>();
    	
        try {
            for (int i = 0; i < json.length(); i++) {                
                
                MessageData messageDataInfo = new MessageData();
                
                // Each message gets fresh lists, so no two messages share a list.
                ArrayList employeeIDs =  new ArrayList();
                ArrayList areas =  new ArrayList();
                ArrayList territories =  new ArrayList();
               
                // Absent keys are skipped and leave the bean's zero and null defaults; a message
                // without Priority, for example, is stored with priority 0.
                JSONObject message = json.getJSONObject(i);
                
                /*Extract Message ID*/                    
                if (message.has("MessageID")) {
                	Log.d(logTag, "MessageID exists");
                	messageDataInfo.setMessageId(message.getInt("MessageID"));
                 }

                /*Extract Timestamp*/                    
                 if (message.has("TaskDB_Create_Timestamp")) {
                	 Log.d(logTag, "TaskDB_Create_Timestamp exists");
                	 messageDataInfo.setCreateTimestamp(message.getLong("TaskDB_Create_Timestamp"));
                 }

                 /*Extract From Name*/ 
                 if (message.has("From_name")) {
                	 Log.d(logTag, "From_name exists");
                	 messageDataInfo.setFromName(message.getString("From_name"));
                 }

                 /*Extract Subject*/
                 if (message.has("Subject")) {
                	 Log.d(logTag, "Subject exists");
                	 messageDataInfo.setSubject(message.getString("Subject"));
                 }
                 
                 /*Extract Body*/
                 if (message.has("Body")) {
                	 Log.d(logTag, "Body exists");
                	 messageDataInfo.setBody(message.getString("Body"));
                 }

                 /*Extract Priority*/
                 if (message.has("Priority")) {
                	 Log.d(logTag, "Priority exists");
                	 messageDataInfo.setPriority(message.getInt("Priority"));
                 }
                 
                 /*Extract Valid from date*/
                 if (message.has("Valid_From_Date")) {
                	 Log.d(logTag, "Valid_From_Date exists");
                	 messageDataInfo.setValidFromDate(message.getLong("Valid_From_Date"));
                 }
                 
                 /*Extract Valid to date*/
                 if (message.has("Valid_To_Date")) {
                	 Log.d(logTag, "Valid_To_Date exists");
                	 messageDataInfo.setValidToDate(message.getLong("Valid_To_Date"));
                 }

                 /*Extract Employee IDs*/
                 if(message.has("Employee_ID")) {
                	 Log.d(logTag, "Employee_ID exists");
                	 // Employee_ID may be an array or a single value. optJSONArray returns null
                	 // for a non-array value, which is then read as a string, so 42 becomes "42";
                	 // array elements are added as they are, strings or numbers.
                	 if (message.optJSONArray("Employee_ID") != null) {
	                    JSONArray employees = message.getJSONArray("Employee_ID");
	                    for(int j = 0; j < employees.length(); j++) {
	                    	employeeIDs.add(employees.get(j));
	                    }
                	 } 
                	 else {
                		 employeeIDs.add(message.getString("Employee_ID"));
                	 }
                	 
                	 messageDataInfo.setEmployees(employeeIDs);
                 }
                
                 /*Extract Area*/ 
                 if(message.has("Area")) {
                	 Log.d(logTag, "Area exists");
                	 // Area and Territory follow the same array-or-single-value rule as
                	 // Employee_ID.
                	 if (message.optJSONArray("Area") != null) {
	                    JSONArray area = message.getJSONArray("Area");
	                    for(int j = 0; j < area.length() ; j++) {
	                    	areas.add(area.get(j));
	                    }
                	 } 
                	 else {
                		 areas.add(message.getString("Area"));
                	 }
                	 messageDataInfo.setAreas(areas);
                 }
                 
                 /*Extract Territory*/ 
                 if(message.has("Territory")) {
                	 Log.d(logTag, "Territory exists");
                	 if (message.optJSONArray("Territory") != null) {
	                    JSONArray territory = message.getJSONArray("Territory");
	                    for(int j = 0; j < territory.length(); j++) {
	                    	territories.add(territory.get(j));
	                    }
                	 } 
                	 else {
                		 territories.add(message.getString("Territory"));
                	 }
                	 messageDataInfo.setTerritories(territories);
                 }
                 
                 /*Extract Status*/ 
                 if(message.has("Message_Status")) {
                	 Log.d(logTag, "Message_Status exists");
                	 messageDataInfo.setMessageStatus(message.getString("Message_Status"));
                	 
                 }
                 
                 messageDataArray.add(messageDataInfo);
            }
            
            insertIntoMessagingDB(messageDataArray);
            
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

}

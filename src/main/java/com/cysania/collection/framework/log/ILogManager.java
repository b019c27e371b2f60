package com.cysania.collection.framework.log;

import java.util.ArrayList;

/**
 * This interface will provide methods that are supported by the LogManager class.
 * 
**/

public interface ILogManager {

	/**
	 * This enumeration will provide Log types supported by this implementation
	 */
	public enum LogType {
        /**
         * LogProvider stores and filters on these ordinals as numbers. Reordering or inserting
         * constants changes the meaning of rows already stored and of the numbers that queries
         * build.
         */
        SYNC, APP, USER, ALL, SYNC_APP, SYNC_USER, APP_USER;
	}
	
	/**
	 * Categories provided by the implementation
	 */
	public  enum LogCategory{
		/**
		 * Category is kept separately from type; LogEntry defaults it to INFO.
		 */
		INFO, WARNING, ERROR, INFO_BOLD, FAILURE_BOLD, SUCCESS_BOLD; 
	}
	/**
	 * This method will write a log in the DB
	 * @param type the log type for which the log has to be generated
	 * @param log the instance of LogEntry
	 * @return true for success and false if failure
	 */
	boolean writeLog(LogType type, LogEntry log);
	
	
	/**
	 * This method will read the logs requested by the Query object
	 * @param query the query object
	 * @return the list of records that hit the query criteria
	 */
	ArrayList<LogEntry> readLogs(LogQuery query);
	
	
	/**
	 * Will clear all the logs in the DB
	 */
	void clearLogs();

}

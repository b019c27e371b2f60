/*
 * Gives the task setup path built from the synced storage directory, plus the display collection
 * types.
 */
package com.cysania.collection.framework.task;

import app.device.StorageManager;

public class TaskSetupContract {
	
	 /**
	  * Evaluated once at class initialisation, with "TaskSetup" appended with no separator; a and
	  * databasePath hold the same string.
	  */
	 public static final String taskSetupUri = StorageManager.getInstance().getSyncedDir() +"TaskSetup";

	 public static final String a = taskSetupUri;

	 public static final String databasePath = taskSetupUri;
	
	
	 public enum DisplayCollectionType{
		 VAR,QUESTION,UPC,EVENT,CAT,BRN
	 }
}

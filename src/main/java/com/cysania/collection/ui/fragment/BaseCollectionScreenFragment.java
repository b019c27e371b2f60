/*
 * Base for collection screens that holds task, store, week and employee context in public fields.
 * It copies this context to and from Intent extras under fixed keys and reports the week and store
 * to ScreenFragment hooks when attached.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseCollectionScreenFragment extends ScreenFragment {


public int taskNumber;
public String taskName;
public int weekNumber;
public int storeNumber;
public String employeeId;

public String subTaskType;

public String storeName;
public String storeAddress;
public String taskType;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fields are reported as they stand at attach, so readExtras must run before attach for
        // intent values to reach these hooks; a store number of 0 means no store.
        onStateChanged(weekNumber);
    	if(storeNumber != 0) {
    		notifyStore(storeNumber);
    	}
    }

    
    public void writeExtras(Intent intent)
    {
    	intent.putExtra("TaskNumber", taskNumber);
		intent.putExtra("TaskName", taskName);
		intent.putExtra("TaskType", taskType);
		intent.putExtra("StoreNumber", storeNumber);
		intent.putExtra("StoreName", storeName);
		intent.putExtra("StoreAddress", storeAddress);
		intent.putExtra("WeekNumber", weekNumber);
		intent.putExtra("EmployeeID", employeeId);
		intent.putExtra("SubTaskType", subTaskType);
    }
    public void readExtras(Intent intent)
    {
    	// Missing extras give task and week 1, store 0, which makes onAttach skip notifyStore, and
    	// null for every string.
    	taskNumber = intent.getIntExtra("TaskNumber",1);
		taskName = intent.getStringExtra("TaskName");
		taskType =  intent.getStringExtra("TaskType");
		storeName = intent.getStringExtra("StoreName");
		storeAddress = intent.getStringExtra("StoreAddress");
		weekNumber = intent.getIntExtra("WeekNumber", 1);
		storeNumber = intent.getIntExtra("StoreNumber", 0);
		employeeId =  intent.getStringExtra("EmployeeID");
		subTaskType = intent.getStringExtra("SubTaskType");
    }
}

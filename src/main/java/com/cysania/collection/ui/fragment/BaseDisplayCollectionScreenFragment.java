/*
 * Keeps a display-style collection screen's sign-off and edit state in public flags and keeps
 * those flags in step with other screens through local broadcasts. onCreate fills the flags from
 * the hosting activity's intent extras and builds collectionKey. From then until onDestroy, the
 * private ActionReceiver changes the flags whenever one of its actions arrives, and
 * putCollectionExtras copies the flags into each intent this screen launches. Every broadcast
 * helper except broadcastCollectionCompleted sends an action the receiver listens for. Menu
 * handling, sign-off saving and the timesheet launch read these flags together with the task
 * database.
 */
package com.cysania.collection.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIMissingVendorActivity;
import com.cysania.collection.ui.activities.IRIQualityCheckActivity;
import com.cysania.collection.ui.activities.IRIReportsActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;
import com.cysania.collection.ui.timesheet.InStoreTimesheetHomeActivity;

import app.device.DeviceUtil;
import app.timesheet.TimeSheetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class BaseDisplayCollectionScreenFragment extends BaseCollectionScreenFragment
{
	/**
	 * Built in onCreate and kept so that onDestroy can unregister this same instance.
	 */
	private ActionReceiver actionReceiver;	
	/**
	 * The flags from here through addEventClicked are read from intent extras in onCreate, changed
	 * by ActionReceiver, and written back out by putCollectionExtras.
	 */
	public boolean qcSignOffForced = false;
	public boolean missingVendorSignOffForced = false;
	public boolean allUpcsDeleted = false;
	public boolean eventUpcsDeleted = false;
	public boolean eventUpcsMoved = false;
	public boolean eventUpcsEdited = false;
	public boolean taskSignOffForced = false;
	public boolean addEventClicked = false;
	/**
	 * Comes from the "dispHelpMenuEnabled" extra, which defaults to true; launchHelp sends false
	 * so the help screen leaves the Help item out.
	 */
	public boolean helpMenuEnabled = true;
	/**
	 * Set to true right after a blocking or review dialog is shown; cleared when that dialog is
	 * cancelled or the review is confirmed.
	 */
	public boolean dialogShowing = false;
	/**
	 * Only the COLLECTION_MODIFIED broadcast sets this; it is neither read from nor written to
	 * intent extras here.
	 */
	public boolean collectionModified = false;
	/**
	 * Stays -1 until an ADD_CLICKED broadcast supplies "EventNumber"; forwarded under that same
	 * key.
	 */
	public int eventNumber = -1;
	/**
	 * Assigned in onCreate, so saveSignOff, startTimesheet and the review confirmation only work
	 * after onCreate has run.
	 */
	public TaskDataSource database = null ;
	/**
	 * Filled in onCreate from the base class's week, task, store and type, plus the logged-in
	 * employee when there is one.
	 */
	public TaskInfo collectionKey = new TaskInfo();

	/**
	 * Attached to the pay-rate error dialogs, so cancelling one of them still reports the
	 * collection as completed.
	 */
	final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
	{
		public void onCancel(DialogInterface dialog)
		{
			broadcastCollectionCompleted();
		}
	};
	
    /**
     * Holds the fragment through a weak reference, so being registered does not keep the fragment
     * alive. The constructor registers with getActivity(), so the fragment must already be
     * attached when it is built.
     */
    private static class ActionReceiver extends BroadcastReceiver
    {
    	private WeakReference<BaseDisplayCollectionScreenFragment> fragmentRef;
    	public ActionReceiver(BaseDisplayCollectionScreenFragment f)
    	{
    		super();
    		fragmentRef = new WeakReference<BaseDisplayCollectionScreenFragment>(f);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cysania.collection.intent.QC_MV_FORCED");
            filter.addAction("com.cysania.collection.intent.QUALITY_CHECK_COMPLETED");
            filter.addAction("com.cysania.collection.intent.MISSING_VENDORS_COMPLETED");
            filter.addAction("com.cysania.collection.intent.TASKSIGNOFF_FORCED");
            filter.addAction("com.cysania.collection.intent.ALL_UPC_DELETED");
            filter.addAction("com.cysania.collection.intent.EVENTUPCS_DELETED");
            filter.addAction("com.cysania.collection.intent.EVENTUPCS_MOVED");
            filter.addAction("com.cysania.collection.intent.EVENTUPCS_EDITED");
            filter.addAction("com.cysania.collection.intent.ADD_CLICKED");
            filter.addAction("com.cysania.collection.intent.COLLECTION_MODIFIED");
            LocalBroadcastManager.getInstance(f.getActivity()).registerReceiver(this, filter);
    	}
    	
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Each branch checks the weak reference first and does nothing if the fragment has
			// been collected. Every action only sets or clears flags; none of them triggers any
			// other work.
			if(intent.getAction().equals("com.cysania.collection.intent.QUALITY_CHECK_COMPLETED"))
			{
				if(fragmentRef.get() != null)
					fragmentRef.get().qcSignOffForced = false;
			}
			else if(intent.getAction().equals("com.cysania.collection.intent.MISSING_VENDORS_COMPLETED"))
			{
				if(fragmentRef.get() != null)
					fragmentRef.get().missingVendorSignOffForced = false;
			}
			else if(intent.getAction().equals("com.cysania.collection.intent.QC_MV_FORCED"))
			{
				// Sets all three sign-off flags; TASKSIGNOFF_FORCED sets only taskSignOffForced.
				if(fragmentRef.get() != null)
				{
					fragmentRef.get().qcSignOffForced = true;
					fragmentRef.get().missingVendorSignOffForced = true;
					fragmentRef.get().taskSignOffForced = true;
				}
			}
			else if(intent.getAction().equals("com.cysania.collection.intent.ALL_UPC_DELETED"))
			{
				// Marks every UPC as deleted and clears all three forced sign-off flags.
				if(fragmentRef.get() != null)
				{
					fragmentRef.get().allUpcsDeleted = true;
					fragmentRef.get().qcSignOffForced = false;
					fragmentRef.get().missingVendorSignOffForced = false;
					fragmentRef.get().taskSignOffForced = false;
				}
			}
			else if(intent.getAction().equals("com.cysania.collection.intent.EVENTUPCS_DELETED"))
			{
				if(fragmentRef.get() != null)
				{
					fragmentRef.get().eventUpcsDeleted = true;
				}
			}
			else if(intent.getAction().equals("com.cysania.collection.intent.EVENTUPCS_MOVED"))
			{
				if(fragmentRef.get() != null)
				{
					fragmentRef.get().eventUpcsMoved = true;
				}
			}
			else if(intent.getAction().equals("com.cysania.collection.intent.EVENTUPCS_EDITED"))
			{
				if(fragmentRef.get() != null)
				{
					fragmentRef.get().eventUpcsEdited = true;
				}
			}
			else if(intent.getAction().equals("com.cysania.collection.intent.TASKSIGNOFF_FORCED"))
			{
				if(fragmentRef.get() != null)
					fragmentRef.get().taskSignOffForced = true;
			}
			else if(intent.getAction().equals("com.cysania.collection.intent.COLLECTION_MODIFIED"))
			{
				if(fragmentRef.get() != null)
					fragmentRef.get().collectionModified = true;
			}
			else if(intent.getAction().equals("com.cysania.collection.intent.ADD_CLICKED"))
			{
				if(fragmentRef.get() != null)
				{
					// The extra falls back to -1 when absent; the menu_collection item sends -1
					// explicitly.
					fragmentRef.get().eventNumber = intent.getIntExtra("EventNumber", -1);
					fragmentRef.get().addEventClicked = true;
				}
			}
			
		}
    }
	
	/**
	 * These helpers go through LocalBroadcastManager, so only receivers registered in this app
	 * process get them.
	 */
	public void broadcastAllUpcsDeleted()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.ALL_UPC_DELETED"));
	}
	
	/**
	 * COLLECTION_COMPLETED is not in ActionReceiver's filter, so sending it leaves this fragment's
	 * own flags unchanged.
	 */
	public void broadcastCollectionCompleted()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTION_COMPLETED"));
	}
	
	public void broadcastEventUpcsDeleted()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.EVENTUPCS_DELETED"));
	}
	
	public void broadcastEventUpcsMoved()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.EVENTUPCS_MOVED"));
	}
	
	public void broadcastMissingVendorsCompleted()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.MISSING_VENDORS_COMPLETED"));
	}
	
	public void broadcastQualityCheckCompleted()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.QUALITY_CHECK_COMPLETED"));
	}
	
	public void broadcastQcMvForced()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.QC_MV_FORCED"));
	}
	
	public void broadcastTaskSignOffForced()
	{
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.TASKSIGNOFF_FORCED"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		actionReceiver = new ActionReceiver(this);
        super.onCreate(savedInstanceState);
		// Every flag defaults to false when the activity's intent lacks its extra.
		missingVendorSignOffForced = getActivity().getIntent().getBooleanExtra("forceMissingVendorSignOff", false);
		qcSignOffForced = getActivity().getIntent().getBooleanExtra("forceQCSignOff", false);
		allUpcsDeleted = getActivity().getIntent().getBooleanExtra("allUPCsDeleted", false);
		eventUpcsDeleted = getActivity().getIntent().getBooleanExtra("eventUPCsDeleted", false);
		eventUpcsMoved = getActivity().getIntent().getBooleanExtra("eventUPCsMoved", false);
		eventUpcsEdited = getActivity().getIntent().getBooleanExtra("eventUPCsEdited", false);
		taskSignOffForced = getActivity().getIntent().getBooleanExtra("forceTaskSignOff", false);
		addEventClicked = getActivity().getIntent().getBooleanExtra("addeventclicked", false);
		helpMenuEnabled = getActivity().getIntent().getBooleanExtra("dispHelpMenuEnabled", true);
		
		IAuthenticationManager am = AuthenticationManager.getInstance(getActivity());
		
		// The base class's numeric fields are stored as strings; employeeId keeps TaskInfo's
		// default when nobody is logged in.
		collectionKey.weekNumber = String.valueOf(weekNumber);
		collectionKey.taskNumber = String.valueOf(taskNumber);
		collectionKey.storeNumber = String.valueOf(storeNumber);
		if(am.getCurrentEmployee() != null) {
			collectionKey.employeeId = am.getCurrentEmployee().employeeId;
		}
		collectionKey.taskType = taskType;
		database = TaskManager.getInstance();
	}
	
	@Override
	public boolean addMenuItems(ArrayList<Integer> itemList)
	{
		// Adds four fixed entries and adds Help only when helpMenuEnabled is true.
		itemList.add(R.string.menu_quality_check);
		itemList.add(R.string.menu_missing_vendors);
		itemList.add(R.string.menu_reports);
		itemList.add(R.string.menu_collection);
		
		if (helpMenuEnabled)
			itemList.add(R.string.help);
		
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		// Removes the receiver registered in onCreate, so no further broadcasts change this
		// fragment's flags.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
		
		super.onDestroy();
	}
	
	@Override
	public boolean handleMenuItem(int menuItem)
	{
		switch(menuItem)
		{
		// Each screen launched from this menu gets the current flags through
		// startActivityWithState.
		case R.string.menu_quality_check:
			startActivityWithState(new Intent(getActivity(), IRIQualityCheckActivity.class));
			return true;
			
		case R.string.menu_missing_vendors:
			startActivityWithState(new Intent(getActivity(), IRIMissingVendorActivity.class));
			return true;
			
		case R.string.menu_reports:
			startActivityWithState(new Intent(getActivity(), IRIReportsActivity.class));
			return true;
			
		case R.string.menu_collection:
			// Starts no screen; it broadcasts ADD_CLICKED, which this fragment's own receiver
			// picks up, setting addEventClicked to true and eventNumber to -1.
			Intent intent = new Intent("com.cysania.collection.intent.ADD_CLICKED");
			intent.putExtra("EventNumber", -1);
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
			return true;

		case R.string.menu_logout:
			// Logout is blocked while a check is pending. For example, qcSignOffForced true and
			// missingVendorSignOffForced false shows the quality-check dialog and returns true, so
			// the base logout never runs. Only when both flags are false does the base class
			// handle logout.
			if(this.qcSignOffForced && this.missingVendorSignOffForced)
			{
				this.showMessage(R.string.qcmv_check_not_done_title, R.string.qcmv_check_not_done_msg);
			}
			else if(this.qcSignOffForced)
			{
				showInfoDialog(R.string.quality_check_not_done_title, R.string.quality_check_not_done_msg, null, null);
			}
			else if(this.missingVendorSignOffForced)
			{
				showInfoDialog(R.string.missing_vendor_not_done_title, R.string.missing_vendor_not_done_msg, null, null);
			}
			else
			{
				return super.handleMenuItem(menuItem);
			}

			return true;
			
		case R.string.help:
			launchHelp(Integer.valueOf("8000"));
			return true;
		
		default:
			return super.handleMenuItem(menuItem);
		}
	}

	
	/**
	 * No click listener is passed, so cancelling the dialog is the only path here that clears
	 * dialogShowing.
	 */
	public void showBlockingDialog(int titleId, int msgId)
	{
		showInfoDialog(titleId, msgId, null, new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				dialogShowing = false;
			}
		});
		
		dialogShowing = true;
	}
	
	/**
	 * The parameter hides the base taskNumber field. The intent carries the collection flags plus
	 * the help-menu switch; if startHelp fails, a warning is logged and an error dialog is shown.
	 */
	private void launchHelp(int taskNumber)
	{
		IHelpManager helpManager = HelpManager.getInstance();
		Intent	intent = new Intent();
		
		putCollectionExtras(intent);
		// hide the menu items in the Help guide
		intent.putExtra("dispHelpMenuEnabled", false);	
		
		if (!helpManager.startHelp(taskNumber, getActivity(), intent, 1))
		{
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "Help",
					"Unable to launch Help file", ILogManager.LogCategory.WARNING);
			showInfoDialog(R.string.help_file_error_title, R.string.help_file_error_msg, null, null);
		}
	}
	
	/**
	 * Sets taskSignOffForced before asking. Confirming saves the sign-off and then opens a
	 * timesheet screen. Cancelling only clears dialogShowing.
	 */
	public void showReviewConfirmDialog()
	{
		this.taskSignOffForced = true;
		
		showAlertDialogRes(R.string.confirmreview_title, R.string.confirmation_msg, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialogShowing = false;
				saveSignOff();
				Intent timesheetIntent = new Intent(getActivity(),
						IRITimesheetActivity.class);
				
				timesheetIntent.putExtra("mVendor","mVendor");
				timesheetIntent.putExtra("WeekNumber", weekNumber);
				timesheetIntent.putExtra("TaskType", taskType);
				timesheetIntent.putExtra("StoreNumber", storeNumber);
				timesheetIntent.putExtra("TaskNumber", taskNumber);
				timesheetIntent.putExtra("fromTask", true);

				// With no pay-rate table, the sign-off has already been saved but the activity
				// stays open; the error dialog's cancel broadcasts completion.
				if(!database.hasPayRateTable()){
					showInfoDialog(R.string.sync_error_title, R.string.display_pay_rate_table_error, null, cancelListener);

				} else {
					// a count of 1 opens the in-store timesheet home instead
					int count = TimeSheetManager.getInstance().getCountForEmployee(getActivity(), collectionKey);
					// After launching, the method broadcasts completion and finishes the hosting
					// activity.
					if (count == 1) {
						Intent intent = new Intent(getActivity(), InStoreTimesheetHomeActivity.class);
						startActivity(intent);
					} else {
						getActivity().startActivity(
								timesheetIntent);
					}

					broadcastCollectionCompleted();
					getActivity().finish();
				}
			}
		}, 
		null, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				dialogShowing = false;
			}
		});
		
		dialogShowing = true;
	}

	/**
	 * Same as startActivityWithState, but returns the result under requestCode.
	 */
	public void startActivityForResultWithState(Intent intent, int requestCode)
	{
		putCollectionExtras(intent);
		startActivityForResult(intent, requestCode);
	}

	public void startActivityWithState(Intent intent)
	{
		putCollectionExtras(intent);
		startActivity(intent);
	}
	
	// adds the collection state flags, then the base extras
	public void putCollectionExtras(Intent intent)
	{
		// writeExtras runs after these, so any key it also writes replaces the value set here.
		// helpMenuEnabled, dialogShowing and collectionModified are not forwarded.
		intent.putExtra("forceQCSignOff", qcSignOffForced);
		intent.putExtra("forceMissingVendorSignOff", missingVendorSignOffForced);
		intent.putExtra("allUPCsDeleted", allUpcsDeleted);
		intent.putExtra("eventUPCsDeleted", eventUpcsDeleted);
		intent.putExtra("eventUPCsMoved", eventUpcsMoved);
		intent.putExtra("EventNumber", eventNumber);
		intent.putExtra("addeventclicked", addEventClicked);
		intent.putExtra("eventUPCsEdited", eventUpcsEdited);
		intent.putExtra("forceTaskSignOff", taskSignOffForced);
		
		writeExtras(intent);
	}
	
	/**
	 * Does nothing when there are no standard rows. When the latest timestamp is 0, it inserts a
	 * new row with Sign_Off 1, Transmitted false and the current millis stored as a string.
	 * Otherwise it signs off the existing record. In both cases it then broadcasts
	 * COLLECTIONSTATE_CHANGED.
	 */
	public void saveSignOff() 
	{		
		if(database.countStandardRows(getActivity(), collectionKey) > 0)
		{
			if(database.getLatestTimeStamp(getActivity(), collectionKey) == 0L)
			{
				ContentValues signOff = new ContentValues();
				
				signOff.put("IRI_Week", weekNumber);
				signOff.put("Emp_ID", collectionKey.employeeId);
				signOff.put("Task_Number", taskNumber);
				signOff.put("Store_Number", storeNumber);
				signOff.put("Time_Stamp", String.valueOf(System.currentTimeMillis()));
				signOff.put("Device_ID", DeviceUtil.getDeviceId(getActivity()));
				signOff.put("Sign_Off", 1);
				signOff.put("Transmitted", false);
				
				database.insert(getActivity(), signOff);
			}
			else
			{
				database.signOff(getActivity(), collectionKey);
			}
			
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
		}
	}
	
	/**
	 * Builds its own key from the base employeeId field rather than from collectionKey. With
	 * collection time 2000: a qc time of 1500 or 0 forces all three sign-offs; a qc time of 2500
	 * with a sign-off time of 1800 forces only the task sign-off. When rows exist, flags are only
	 * ever set here, never cleared.
	 */
	public void checkSignOffState()
	{
		TaskInfo key = new TaskInfo();
		key.weekNumber = String.valueOf(weekNumber);
		key.taskNumber = String.valueOf(taskNumber);
		key.storeNumber = String.valueOf(storeNumber);
		key.employeeId = employeeId;
		key.taskType = taskType;
		
		// This local variable hides the database field.
		TaskDataSource database = TaskManager.getInstance();
		
		if(database.countStandardRows(getActivity(), key) > 0)
		{
			long collectionTime = database.getLastCollectedDate2(getActivity(), key);
			long qcTime = database.getQcTimeStamp(getActivity(), key);
			long signOffTime = database.getLatestTimeStamp(getActivity(), key);
			
			if(qcTime == 0L || qcTime < collectionTime)
			{
				this.qcSignOffForced = true;
				this.missingVendorSignOffForced = true;
				this.taskSignOffForced = true;
			}
			else //qcTime >= collectionTime
			{
				if(signOffTime == 0L || signOffTime < collectionTime)
					{this.taskSignOffForced = true;}
			}
		}
		else
		{
			this.qcSignOffForced = false;
		}
	}
	
	/**
	 * Works like the review confirmation but saves no sign-off and leaves the activity open. A
	 * timesheet count of 1 opens the in-store home; any other count opens the task timesheet with
	 * its extras.
	 */
	public void startTimesheet()
	{
		if(!database.hasPayRateTable()){
			showInfoDialog(R.string.sync_error_title, R.string.display_pay_rate_table_error, null, cancelListener);

		} else {
			Intent timesheetIntent = new Intent(getActivity(),
					IRITimesheetActivity.class);
			
			timesheetIntent.putExtra("mVendor","mVendor");
			timesheetIntent.putExtra("StoreNumber", storeNumber);
			timesheetIntent.putExtra("TaskNumber", taskNumber);
			timesheetIntent.putExtra("fromTask", true);
			timesheetIntent.putExtra("WeekNumber", weekNumber);
			timesheetIntent.putExtra("TaskType", taskType);

			// a count of 1 opens the in-store timesheet home instead
			int count = TimeSheetManager.getInstance().getCountForEmployee(getActivity(), collectionKey);
			if (count == 1) {
				Intent intent = new Intent(getActivity(), InStoreTimesheetHomeActivity.class);
				getActivity().startActivity(intent);
			} else {
				getActivity().startActivity(
						timesheetIntent);
			}

			broadcastCollectionCompleted();
		}
	}
}

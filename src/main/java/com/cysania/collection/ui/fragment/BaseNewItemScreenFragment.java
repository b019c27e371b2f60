/*
 * Base for new-item collection screens. It builds collectionKey from the base class's week, task,
 * store and type plus the logged-in employee, tints the action bar, and sends menu choices to
 * filters, user info, help or the base class. finishCollection runs the onFinish hook only while
 * processing is false, setting the flag first. showImagingError finishes the activity once its
 * dialog is dismissed. sendStatusUpdate records timed task events under a temporarily swapped task
 * number, keeping the first-event times in AppConfig static fields.
 */
package com.cysania.collection.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRINewItemFilterActivity;
import com.cysania.collection.ui.activities.IRIUserInformationActivity;

import java.util.ArrayList;

import app.camera.AppConfig;
import app.camera.CustomCategoryManager;
import app.camera.DialogHelper;
import app.camera.IllustrationConfig;
import app.newitem.db.NewItemCollectionDao;

public abstract class BaseNewItemScreenFragment extends BaseCollectionScreenFragment 
{
	/**
	 * Used as the log source when help fails to launch.
	 */
	public static final String TAG = BaseNewItemScreenFragment.class.getSimpleName();
	public TaskInfo collectionKey = new TaskInfo();
	TaskDataSource database = TaskManager.getInstance();
	public NewItemCollectionDao settings = NewItemCollectionDao.getInstance();
	public int selectedFilter = -1;
	public boolean forcedSignOff = false;
	public boolean allowNew = true;
	public long startTime, endTime;
	/**
	 * Kept so that showImagingError does not open a second dialog while one is still showing.
	 */
	private AlertDialog	errorDialog;
	/**
	 * Set by finishCollection and never reset in this class, so any later finish is skipped unless
	 * a subclass clears it.
	 */
	protected boolean processing = false;

	/**
	 * Adds no entries and reports success.
	 */
	@Override
	public boolean addMenuItems(ArrayList<Integer> itemList)
	{		
		return true;
	}
	
	@Override
	public boolean handleMenuItem(int menuItem)
	{
		switch(menuItem)
		{
		
		case R.string.filters_menu:
			openFilters();
			return true;

		case R.string.menu_user_info:
			Intent newUserIntent = new Intent(getActivity().getApplicationContext(), IRIUserInformationActivity.class);
			startActivity(newUserIntent);
			return true;
			
		case R.string.menu_logout:
			
			// While CustomCategoryManager.qcPending is true, logout shows a message and is treated
			// as handled.
			if(CustomCategoryManager.qcPending)
			{
				showMessage(R.string.task_signoff_not_done_title, R.string.task_signoff_not_done_msg);
				return true;
			}
			else
			{
				return super.handleMenuItem(menuItem);
			}

		case R.string.help:
			
			// Unlike the display screens, help opens here with its menu enabled, and a successful
			// launch resets IllustrationConfig.lastTimestamp.
			showHelp(Integer.valueOf(taskNumber));
			return true;
			
		default:
			return super.handleMenuItem(menuItem);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		IAuthenticationManager am = AuthenticationManager.getInstance(getActivity());
		collectionKey.weekNumber = String.valueOf(weekNumber);
		collectionKey.taskNumber = String.valueOf(taskNumber);
		collectionKey.storeNumber = String.valueOf(storeNumber);
		
		if(am != null && am.getCurrentEmployee() != null) {
			collectionKey.employeeId = am.getCurrentEmployee().employeeId;
		}
		
		collectionKey.taskType = taskType;
		
		// Also called from onActivityCreated. A call made before the action bar fragment's view
		// exists throws, and the catch in tintActionBar swallows it.
		tintActionBar();
        // A retained instance survives activity recreation, so fields such as processing and
        // errorDialog persist.
        setRetainInstance(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		tintActionBar();
	}

	@Override
	public void readExtras(Intent intent)
	{
		super.readExtras(intent);
	}

	public boolean isSaveNeeded() {
		return false;
	}

	public String formatCode(String barcode) {
		// Splits codes longer than 7 characters after the 2nd and 7th characters, e.g.
		// "12345678901" becomes "12 34567 8901"; shorter codes come back unchanged.
		return barcode.length() > 7 ? barcode.substring(0, 2) + " " + barcode.substring(2, 7)
				+ " " + barcode.substring(7, barcode.length()) : barcode;
	}

	public void openFilters() {
		Intent intent = new Intent(getActivity().getApplicationContext(),
				IRINewItemFilterActivity.class);
		writeExtras(intent);
		// requestCode 100 marks the result as coming from the filter screen.
		this.startActivityForResult(intent, 100);
	}

	protected void onFinish() {

	}

	public void finishCollection()
	{
		if (!processing)
		{
			processing = true;
			onFinish();
		}
	}

	public void showImagingError(String message) {

		// A new dialog is built only when none exists or the previous one has closed; dismissing
		// it finishes the activity.
		if (errorDialog == null || !errorDialog.isShowing()) {
			DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog) {
					getActivity().finish();
				}
			};

			errorDialog = DialogHelper.showOkDialog(getActivity(),
					getActivity()
							.getResources()
							.getString(R.string.imaging_error_title), message,
					null, null);
			errorDialog.setOnDismissListener(listener);
		}

	}
	
	private void tintActionBar() 
	{
		// Any missing view, wrong cast or resource error is caught and ignored, which leaves the
		// action bar as it was.
		try { 

			ActionBarFragment actionBarFrag = (ActionBarFragment)getFragmentManager().findFragmentById(R.id.actionBarFragment);
			View root = actionBarFrag.getView();
			root.setBackground(getResources().getDrawable(R.drawable.action_bar_bkgrnd));
			TextView line1 = (TextView)root.findViewById(R.id.line1HeaderTextView);
			line1.setTextColor(getResources().getColor(R.color.color_white));
			ViewFlipper flipper = (ViewFlipper)root.findViewById(R.id.flipper);
			flipper.setVisibility(View.VISIBLE);
			TextView line2 = (TextView)root.findViewById(R.id.line2HeaderTextView);
			line2.setTextColor(getResources().getColor(R.color.color_white));
			TextView right = (TextView)root.findViewById(R.id.actionBarRightTextView);
			right.setTextColor(getResources().getColor(R.color.color_white));

		} catch (Exception e) {

		}

	}

	private void showHelp(int tasknumber) 
	{
		IHelpManager helpManager = HelpManager.getInstance();
		Intent	intent = new Intent();
		writeExtras(intent);
		
		intent.putExtra("dispHelpMenuEnabled", true);	
		
		if (!helpManager.startHelp(tasknumber, getActivity(), intent, 1))
		{
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", TAG,
					"Unable to launch Help file", ILogManager.LogCategory.WARNING);
			showInfoDialog(R.string.help_file_error_title, R.string.help_file_error_msg, null, null);
		}
		else {
			IllustrationConfig.lastTimestamp = -1;
		}
	}
	
	@Override
	public void onLeftIconClicked() {

		// isSaveNeeded returns false in this class, so the activity finishes unless a subclass
		// reports unsaved work.
		if (!isSaveNeeded())
			getActivity().finish();
	}
	
	protected void sendStatusUpdate(long now, int taskNo) {

		// Saves are stored under taskNo, so the key's task number is swapped for the duration and
		// restored at the end. Numbers other than the five handled below save nothing.
		String tempTaskNo = collectionKey.taskNumber;

		collectionKey.taskNumber = Integer.toString(taskNo);

		if (taskNo == 5226) {
			// The first call for a number stores now in its AppConfig field and saves a start
			// event. For example, now=1000 saves (1000, 1000, true) and then (1000, current clock,
			// false). Later calls save only (1000, current clock, false). Latitude and longitude
			// come from preferences, defaulting to "".
			if (AppConfig.startTime==-1) {
				AppConfig.startTime = now;
				database.saveTaskEvent(getActivity(), collectionKey, AppConfig.startTime, AppConfig.startTime, true, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
			}

			long nowTmp = System.currentTimeMillis();

			database.saveTaskEvent(getActivity(), collectionKey, AppConfig.startTime, nowTmp, false, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
		}
		else if(taskNo == 5227) {

			if (AppConfig.endTime==-1) {
				AppConfig.endTime = now;
				database.saveTaskEvent(getActivity(), collectionKey, AppConfig.endTime, AppConfig.endTime, true, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
			}

			long nowTmp = System.currentTimeMillis();

			database.saveTaskEvent(getActivity(), collectionKey, AppConfig.endTime, nowTmp, false, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));

		} else if(taskNo == 5230) {

			if (AppConfig.lastSync==-1) {
				AppConfig.lastSync = now;
				database.saveTaskEvent(getActivity(), collectionKey, AppConfig.lastSync, AppConfig.lastSync, true, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
			}

			long nowTmp = System.currentTimeMillis();
			database.saveTaskEvent(getActivity(), collectionKey, AppConfig.lastSync, nowTmp, false, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
			
		} else if (taskNo == 5228) {

			if (AppConfig.lastCheck==-1) {
				AppConfig.lastCheck = now;
				database.saveTaskEvent(getActivity(), collectionKey, AppConfig.lastCheck, AppConfig.lastCheck, true, "XMT",IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
			}			
			
		long nowTmp = System.currentTimeMillis();
			
			database.saveTaskEvent(getActivity(), collectionKey, AppConfig.lastCheck, nowTmp, false, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
		
		} else if(taskNo == 5229) {

			if (AppConfig.lastUpdate==-1) {
				AppConfig.lastUpdate = now;
				database.saveTaskEvent(getActivity(), collectionKey, AppConfig.lastUpdate, AppConfig.lastUpdate, true, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
			}			
			
		long nowTmp = System.currentTimeMillis();

			database.saveTaskEvent(getActivity(), collectionKey, AppConfig.lastUpdate, nowTmp, false, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
		}

		// Restored so that later uses of collectionKey see the screen's own task number.
		collectionKey.taskNumber = tempTaskNo;


	}
	
	

}

/*
 * Shows the quality-check list of custom categories for a task, saves a status record per category
 * and handles sign-off. createContentView builds the task key and, when a recollection is pending,
 * clears reason codes. setupCategoryList then fills the list from CustomCategoryManager, shows a
 * blocking progress dialog and starts QualityCheckLoadTask, whose onPostExecute re-reads the
 * categories and dismisses the dialog. allCategories and pendingCategories are shared by the
 * adapter, the click handlers and the task, and showingAll chooses which one the adapter shows.
 * Sign-off checks the static CustomCategoryManager flags, records the sign-off and then opens a
 * timesheet screen or finishes.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.task.PageState;
import app.task.QuestionRecord;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import app.timesheet.TimeSheetManager;
import app.device.DeviceUtil;
import app.adapters.QualityCheckAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.camera.CustomCategoryManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.activities.IRICustomQCReviewCategoryActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;
import com.cysania.collection.ui.timesheet.InStoreTimesheetHomeActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class corresponds to the Quality Check list fragment.
 */

public class CustomQualityCheckFragment extends BaseCustomScreenFragment implements View.OnClickListener {

	private IRIButton signOffButton;
	private IRIButton showAllButton;
	private ListView categoryListView;
	private ArrayList<PageState> allCategories = new ArrayList<PageState>();
	/**
	 * Subset of allCategories whose hasMore() is false, rebuilt by updatePendingList and shown
	 * while showingAll is false.
	 */
	private ArrayList<PageState> pendingCategories = new ArrayList<PageState>();
	private RelativeLayout collectedLayout;
	private TextView notRequiredTextView;
	private CustomCategoryManager collectionManager2 = CustomCategoryManager.getInstance();

	private QualityCheckAdapter categoryAdapter;
	private TaskDataSource dataStore = TaskManager.getInstance();
	private View rootView3;
	/**
	 * Selects which list the adapter and the item click handler use; it must stay in step with the
	 * Show All button text.
	 */
	private boolean showingAll = false;
	/**
	 * Both are held so onDestroy can cancel the task and dismiss the dialog if the fragment is
	 * destroyed before loading ends.
	 */
	private AlertDialog progressDialog = null;
	private QualityCheckLoadTask loadTask = null;
	/**
	 * Key for data-store calls, rebuilt by initTimesheetParams from the base fragment's week,
	 * employee, store, task and type values.
	 */
	private TaskInfo taskInfo;

	/**
	 * Set from the isCollectionCompleted extra in readExtras; when false, sign-off is blocked.
	 */
	private boolean collectionCompleted2 = true;

	/**
	 * Clears and refills the same list object, so an adapter holding pendingCategories sees the
	 * new contents; e.g. three categories with hasMore() true, false, false leave two entries.
	 */
	private void updatePendingList() {
		pendingCategories.clear();
		for (int i = 0; i < allCategories.size(); i++) {
			PageState category = allCategories.get(i);
			if (!category.hasMore()) {
				pendingCategories.add(category);
			}
		}
	}
	
	private void setupCategoryList() {
		categoryListView = (ListView) rootView3.findViewById(R.id.customeCategoryLV);
		collectedLayout = (RelativeLayout) rootView3.findViewById(R.id.customCategoryCollectedLayout);
		notRequiredTextView = (TextView) rootView3.findViewById(R.id.qcNotRequiredTextView);
		// get categories from manager
		allCategories = collectionManager2.getCategories();
		
		// Only a non-null empty list counts as nothing to check; it hides the list, and
		// setupButtons hides Show All for the same case.
		if (allCategories != null && allCategories.size() == 0) {
			collectedLayout.setVisibility(View.GONE);
			notRequiredTextView.setVisibility(View.VISIBLE);
		} else {
			collectedLayout.setVisibility(View.VISIBLE);
			notRequiredTextView.setVisibility(View.GONE);
			
			// The dialog is not cancelable and is dismissed in
			// QualityCheckLoadTask.onPostExecute or in onDestroy.
			progressDialog = showProgressDialog(getActivity(), R.string.shelf_quality_check_progress_msg);

			// Fills pendingCategories before the adapter is built, so the list shows the current
			// pending set while the task refreshes in the background.
			updatePendingList();
			
			loadTask = new QualityCheckLoadTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// build list adapter
			if (categoryAdapter == null) {
				// The adapter starts on pendingCategories, which matches showingAll being false
				// after setupButtons.
				categoryAdapter = new QualityCheckAdapter(getActivity(), R.layout.movement_recollect_item,pendingCategories);
			}
			Drawable divider = new ColorDrawable(getResources().getColor(
					R.color.grey_color));
			categoryListView.setDivider(divider);
			categoryListView.setDividerHeight(1);
			// set adapter on ListView
			categoryListView.setAdapter(categoryAdapter);
			categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					
					// The position indexes whichever list the adapter currently shows, so
					// showingAll picks the source list. Request code 1 is the code
					// onActivityResult refreshes on.
					Intent intent = null;
					PageState category = null;
					// view all or pending
					if (showingAll) {
						category = allCategories.get(position);
						intent = new Intent(getActivity(),IRICustomQCReviewCategoryActivity.class);
						writeExtras(intent);
						intent.putExtra("Category Id", category.getCategoryId());
						startActivityForResult(intent, 1);
					} else {
						category = pendingCategories.get(position);
						intent = new Intent(getActivity(),IRICustomQCReviewCategoryActivity.class);
						writeExtras(intent);
						intent.putExtra("Category Id", category.getCategoryId());
						startActivityForResult(intent, 1);
					}
				}
			});
		}
		
		// save categories
		recordCategoryStatuses();
	}

	/**
	 * Must run after setupCategoryList because it reads allCategories to decide whether Show All
	 * is visible; it also resets the screen to the pending view.
	 */
	private void setupButtons() {
		signOffButton = (IRIButton) rootView3.findViewById(R.id.signOffButton);
		showAllButton = (IRIButton) rootView3.findViewById(R.id.showallButton);

		showingAll = false;

		signOffButton.setOnClickListener(this);
		showAllButton.setOnClickListener(this);

		if (allCategories != null && allCategories.size() == 0) {
			showAllButton.setVisibility(View.GONE);
		} else {
			showAllButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes one QuestionRecord per category, keyed by category id in the sequence field, with
	 * required 1 when hasMore() is true and 0 otherwise. taskInfo is rebuilt first so the records
	 * go to the current task. It uses whatever allCategories holds at call time, before the load
	 * task has refreshed it.
	 */
	private void recordCategoryStatuses() {
		// Save each category status to the data store
		initTimesheetParams();
		if (allCategories != null && allCategories.size() != 0) {
			Collection<PageState> vendors = allCategories;
			for (Iterator<PageState> iter = vendors.iterator(); iter.hasNext();) {
				PageState vendor = iter.next();
				QuestionRecord record = new QuestionRecord();
				record.setSequence(vendor.getCategoryId());
				record.setText("P");
				record.setAnswerGroupId(1);
				if (vendor.hasMore()) {
					record.setRequired(1);
				} else {
					record.setRequired(0);
				}
				record.setTypeId(vendor.getTypeId());
				record.setDisplayOrder(vendor.getDisplayOrder());
				record.setLastModified(System.currentTimeMillis());
				record.setParentId(vendor.getParentId());
				record.setHint(null);
				record.setCode(null);
				dataStore.saveCollectionData(getActivity(), taskInfo, record);
			}
		}
	}

	private void initTimesheetParams() {
		taskInfo = new TaskInfo();
		taskInfo.weekNumber = String.valueOf(weekNumber);
		taskInfo.employeeId = employeeId;
		taskInfo.storeNumber = String.valueOf(storeNumber);
		taskInfo.taskNumber = String.valueOf(taskNumber);
		taskInfo.taskType = taskType;
	}
	
	/**
	 * Builds a non-cancelable dialog from the progress layout with the given message, shows it,
	 * and returns it so the caller can dismiss it later.
	 */
	private AlertDialog showProgressDialog(Context mContext, int msgResId) {
		AlertDialog progressDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.timesheet_progress_dialog, null);
		
		TextView tv = (TextView) layout.findViewById(R.id.processingTTTextView);
		tv.setText(getString(msgResId));
		
		builder.setView(layout);
		progressDialog = builder.create();
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		return progressDialog;
	}

	/**
	 * Because isSaveable returns false here, the back icon finishes the activity.
	 */
	@Override
	public void onLeftIconClicked() {
		if (!isSaveable()) {
			this.getActivity().finish();
		}
	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();
		scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
		scanForm.height = 60;
		scanForm.line1Text = getResources().getString(R.string.qc_header);
		scanForm.line2Text = storeAddress;
		// For example, task 42 named "Audit" gives the third header line "42 - Audit".
		scanForm.line3Text = taskNumber + " - " + taskName;
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menuItems) {
		menuItems.add(R.string.menu_temporary_close);
		menuItems.add(R.string.menu_collection);
		super.addMenuItems(menuItems);
		// Removed after super runs, so the quality-check entry is absent from the menu whether or
		// not super added it.
		removeMenuItem(R.string.menu_quality_check, menuItems);
		return true;
	}

	@Override
	public View createContentView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle bundle) {
		
		String logMsg = "Custom Quality Check screen launched";
		LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
				"CustomQualityCheckFragment", logMsg, ILogManager.LogCategory.INFO);
		rootView3 = layoutInflater.inflate(R.layout.custom_quality_check_layout, null);
		// taskInfo must exist before updateReasonCode is called. When a recollection is pending, a
		// record with display order -1 goes to updateReasonCode and the manager's reason codes are
		// reset before the list loads.
		initTimesheetParams();
		if(CustomCategoryManager.recollectPending){
			QuestionRecord record = new QuestionRecord();
			record.setDisplayOrder(-1);
			record.setLastModified(System.currentTimeMillis());
			dataStore.updateReasonCode(getActivity(), taskInfo, record);
			collectionManager2.resetAllReasonCodes();
		}
		
		// get category/list from collection manager and bind
		setupCategoryList();
		
		// setup Sign-Off/ShowAll Buttons
		setupButtons();
		notifySettings(scanForm);
		return rootView3;
	}

	/**
	 * Method to show a confirmation dialog of audit .
	 */
	public void confirmSignOff() {
		// On confirm, both static pending flags are cleared before performSignOff, so the logout
		// and sign-off checks stop blocking.
		showAlertDialogRes(R.string.confirmreview_title, R.string.confirmation_msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CustomCategoryManager.recollectPending = false;
				CustomCategoryManager.qcPending = false;
				performSignOff();
				Intent mTimesheetIntent = new Intent(getActivity(), IRITimesheetActivity.class);
				mTimesheetIntent.putExtra("mVendor", "mVendor");
				mTimesheetIntent.putExtra("WeekNumber", weekNumber);
				mTimesheetIntent.putExtra("TaskType", taskType);
				mTimesheetIntent.putExtra("StoreNumber", storeNumber);
				mTimesheetIntent.putExtra("TaskNumber", taskNumber);
				mTimesheetIntent.putExtra("fromTask", true);
				// Moving on needs pay tables and a pay rate for this task. With exactly one
				// timesheet entry for the employee the in-store timesheet home opens; otherwise
				// the timesheet screen opens with the task extras. Without a pay rate an info
				// dialog is shown, and its cancel listener still broadcasts completion and
				// finishes.
				if (dataStore.hasPayTables() && dataStore.hasPayRateForTask(null, taskNumber)) {
					boolean single = TimeSheetManager.getInstance().getCountForEmployee(getActivity(), taskInfo) == 1;
					if (single) {
						Intent in = new Intent(getActivity(), InStoreTimesheetHomeActivity.class);
						startActivity(in);
					} else {
						getActivity().startActivity(mTimesheetIntent);
					}
					sendCollectionCompletedBroadcast();
					getActivity().finish();
				} else {
					showInfoDialog(R.string.sync_error_title,
							R.string.display_pay_rate_table_error, null,cancelListener3);
				}
			}
		}, null, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
	}

	/**
	 * Used as the cancel listener of the pay-rate error dialog, so dismissing that dialog ends the
	 * screen the same way a successful sign-off does.
	 */
	final DialogInterface.OnCancelListener cancelListener3 = new DialogInterface.OnCancelListener() {

	    public void onCancel(DialogInterface dialog) {
	       sendCollectionCompletedBroadcast();
	       getActivity().finish();
	     }
	};

	@Override
	public boolean handleMenuItem(int menuId) {
		// Logout is consumed with a message while a recollection or a sign-off is pending; with
		// neither flag set it falls through to super. Temporary close saves and completes.
		switch (menuId) {
		case R.string.menu_collection:
			getActivity().finish();
			return true;
		case R.string.menu_logout:
			if(CustomCategoryManager.recollectPending){
				showMessage(R.string.quality_check_not_done_title, R.string.quality_check_not_done_msg);
				return true;
			}
			if(CustomCategoryManager.qcPending){
				showMessage(R.string.task_signoff_not_done_title, R.string.task_signoff_not_done_msg);
				return true;
			}
			break;
		case R.string.menu_temporary_close:
			saveAndComplete();
			return true;
		}

		return super.handleMenuItem(menuId);
	}

	/**
	 * Saves the sign off state of the collection.
	 * 
	 */
	public void performSignOff() {
		// Nothing is recorded unless some data was collected. A latest timestamp of 0 leads to
		// inserting a new row with Sign_Off 1 and Transmitted false; otherwise signOff marks the
		// existing data. The state-change broadcast goes out only in those two cases, while the
		// temp table is dropped on every call.
		if (dataStore.getCollectedCount(getActivity(), taskInfo) > 0) {
			if (dataStore.getLatestTimeStamp(getActivity(), taskInfo) == 0) {
				ContentValues data = new ContentValues();
				data.put("IRI_Week", weekNumber);
				data.put("Emp_ID", taskInfo.employeeId);
				data.put("Task_Number", taskNumber);
				data.put("Store_Number", storeNumber);
				data.put("Time_Stamp", String.valueOf(System.currentTimeMillis()));
				data.put("Device_ID", DeviceUtil.getDeviceId(getActivity()));
				data.put("Sign_Off", 1);
				data.put("Transmitted", false);
				dataStore.insertValues2(getActivity(), data);
			} else {
				dataStore.signOff(getActivity(), taskInfo);
			}
			Intent intent = new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
			LocalBroadcastManager.getInstance(getActivity())
					.sendBroadcast(intent);
		}
		dataStore.dropTempTable(getActivity(), taskInfo);
		
	}

	/**
	 * update the category counts whenever data modifications are done.
	 */
	public void refreshList() {
		// Does nothing before the adapter exists. Otherwise it re-reads the categories, rebuilds
		// the pending list and rebinds whichever list showingAll selects.
		if (categoryAdapter != null) {
			allCategories = collectionManager2.getCategories();
			
			updatePendingList();
			
			if (showingAll) {
				categoryAdapter.setItems(allCategories);
			} else {
				categoryAdapter.setItems(pendingCategories);
			}
			categoryAdapter.notifyDataSetChanged();
		}
	}
	
	
	public void sendCollectionCompletedBroadcast() {
        Intent intent = new Intent("com.cysania.collection.intent.COLLECTION_COMPLETED");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

	/**
	 *  Updating the category before refresh View 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the category review started from the list, and only a RESULT_OK
		// return reloads it.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			refreshList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showallButton:
			String onlyShowExceptionText = getResources().getString(
					R.string.missing_vendor_onlyexception);
			String showAllText = getResources().getString(
					R.string.missing_vendor_showall);
			// The current mode is read from the button text, compared case-insensitively with the
			// Show All string. showingAll, the button text and the adapter list are then switched
			// together.
			if (showAllButton.getText().toString()
					.equalsIgnoreCase(showAllText)) {
				showingAll = true;
				showAllButton.setText(onlyShowExceptionText);
				categoryAdapter.setItems(allCategories);
				categoryAdapter.notifyDataSetChanged();
			} else {

				showingAll = false;
				showAllButton.setText(showAllText);
				categoryAdapter.setItems(pendingCategories);
				categoryAdapter.notifyDataSetChanged();

			}
			break;
		case R.id.signOffButton:
			// An incomplete collection stops sign-off with a dialog. When no selection is recorded
			// the recollect flag is cleared, so only a pending recollection that has a selection
			// asks for a reason code.
			if (!collectionCompleted2) {
				showSignoffDialog(R.string.exit_collection_title,
						R.string.collection_not_complete_tc_msg);
				return;
			}
			
				if(!CustomCategoryManager.hasSelection){
					CustomCategoryManager.recollectPending = false;
				}
				if(CustomCategoryManager.recollectPending){
					showErrorDialog(R.string.qualitycheck, R.string.provide_reason_code_msg);
					return;
				}
				confirmSignOff();
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// cancel(false) lets doInBackground finish, but AsyncTask then skips onPostExecute, so the
		// progress dialog must be dismissed here instead.
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void readExtras(Intent intent) {
		super.readExtras(intent);
		// Defaults to true, so a launch without this extra allows sign-off.
		collectionCompleted2 = intent.getBooleanExtra(
				"isCollectionCompleted", true);
	}
	
	
	@Override
	public boolean isSaveable() {
		return false;
	}
	
	/**
	 * Refreshes the manager's categories for taskInfo on a pool thread. Then, on the UI thread, it
	 * rebinds the pending list and dismisses the dialog started in setupCategoryList.
	 */
	private class QualityCheckLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			collectionManager2.refreshAll(getActivity(), taskInfo);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// The categories are read again after refreshAll, and the adapter is switched back to
			// the pending list.
			allCategories = collectionManager2.getCategories();
			updatePendingList();

			// setupCategoryList builds the adapter in the same UI-thread pass that starts the
			// task, so this branch only covers an adapter that is still null.
			if (categoryAdapter == null) {
				categoryAdapter = new QualityCheckAdapter(getActivity(), R.layout.movement_recollect_item, pendingCategories);
				Drawable divider = new ColorDrawable(getResources().getColor(R.color.grey_color));
				categoryListView.setDivider(divider);
				categoryListView.setDividerHeight(1);
				// set adapter on ListView
				categoryListView.setAdapter(categoryAdapter);
			} else {
				categoryAdapter.setItems(pendingCategories);
				categoryAdapter.notifyDataSetChanged();
			}
			
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			super.onPostExecute(result);
		}
	}
}

/*
 * Lists the categories of a new-item collection, each one summarised from grouped items that a
 * CategoryLoadTask reads from NewItemCollectionDao off the main thread. A tap on a category opens
 * its detail activity, and the action bar's right button opens the filter activity. onCreate
 * registers a receiver and sets forcedSignOff, so the first onResume starts the first load. A
 * later module broadcast reloads at once while the screen is resumed (allowNew), or sets
 * forcedSignOff so the next onResume reloads. The task refills the categories list that the
 * adapter shares, then sets the progress views from the static ShelfCodes counters.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.task.ShelfCodes;
import app.task.UserProfile;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRINewItemCategoryDetailActivity;
import com.cysania.collection.ui.activities.IRINewItemFilterActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;
import com.cysania.collection.ui.timesheet.InStoreTimesheetHomeActivity;

import app.timesheet.TimeSheetManager;

import app.device.PrefsUtil;

import app.adapters.CategoryListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.camera.AppConfig;
import app.newitem.db.NewItemCollectionDao;

public class NewItemCategoriesFragment extends BaseNewItemScreenFragment
		implements OnItemClickListener {
	private static final String _CLASS = NewItemCategoriesFragment.class.getSimpleName();
	public static final String LOG_TAG = _CLASS;
	private View rootView = null;
	private ListView categoryList = null;
	/**
	 * The same list instance is handed to the adapter in setupList and refilled in place by
	 * onPostExecute, so click positions index straight into it.
	 */
	private ArrayList<UserProfile> categories = new ArrayList<UserProfile>();
	private CategoryListAdapter adapter;
	private NewItemReceiver completionReceiver;
	private UserProfile selectedCategory;
	private IRITextView noResultText;
	/**
	 * loadCategories cancels any earlier task before it starts a new one, so only the latest load
	 * fills the list.
	 */
	private CategoryLoadTask loadTask;
	private ProgressBar progressBar;
	private IRITextView xOutOfYText, progressDescText;

	/**
	 * unFiltered picks the no-filter icon. Width, height and margins are raw pixel values (48 by
	 * 48, with margins of 24 on the left, top and bottom). If the action bar fragment or its
	 * button cannot be found, the exception is swallowed and the button is left as it was.
	 */
	private void updateFilterButton(boolean unFiltered) {
		try {

			ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager()
					.findFragmentById(R.id.actionBarFragment);
			View actionBarView = actionBarFragment.getView();
			IRIButton rightBtn = (IRIButton) actionBarView
					.findViewById(R.id.actionBarRightButton);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(unFiltered ? R.drawable.action_bar_icn_no_filter
					: R.drawable.action_bar_icn_filter);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			params.gravity = Gravity.CENTER_VERTICAL;
			params.width = 48;
			params.height = 48;
			params.setMargins(24, 24, 0, 24);
			rightBtn.setLayoutParams(params);
		} catch (Exception e) {
		}
	}

	/**
	 * Progress comes from static counters in ShelfCodes, not from the loaded categories.
	 */
	private int getCompletedCount() {
		return ShelfCodes.clickCount;
	}

	private int getTotalCount() {
		return ShelfCodes.shownCount;

	}

	@Override
	public void onRightButtonClicked() {
		super.onRightButtonClicked();
		openFilterActivity();
	}

	private void openFilterActivity() {
		Intent intent = new Intent(getActivity(), IRINewItemFilterActivity.class);
		writeExtras(intent);
		startActivity(intent);
	}

	public class NewItemReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action must match the filter registered in onCreate.
			if ("com.cysania.collection.android.INTENT_NEW_ITEM_MODULE_ACTION".equals(intent.getAction())) {
				// Reload now if the screen is active, otherwise on the next resume
				if (allowNew)
					loadCategories(context);
				else
					forcedSignOff = true;
			}
		}
	}

	/**
	 * The old dialog is dismissed by hand because a cancelled AsyncTask does not call
	 * onPostExecute, which is where the dialog is normally closed.
	 */
	private void loadCategories(Context context) {

		if (loadTask != null) {
			if (loadTask.progressDialog != null)
				loadTask.progressDialog.dismiss();
			loadTask.cancel(true);
		}
		// The filter key is read back through PrefsUtil; onPostExecute treats a key equal to
		// AppConfig.slotPattern as unfiltered.
		String patternType = PrefsUtil.getString2(context,
				AppConfig.slotPattern, "NEW_ITEM_FILTER_SHARED_PREF_KEY");
		loadTask = new CategoryLoadTask(getActivity(), patternType);
		loadTask.execute(new String[0]);
	}

	/**
	 * Runs on each content view creation and sets the AppConfig timing fields to -1.
	 */
	private void setupList() {
		PrefsUtil.putString(getActivity(), AppConfig.slotPattern,
				"NEW_ITEM_FILTER_SHARED_PREF_KEY");
		adapter = new CategoryListAdapter(getActivity(), categories);
		categoryList.setOnItemClickListener(this);
		categoryList.setAdapter(adapter);
		AppConfig.startTime = -1;
		AppConfig.lastUpdate = -1;
		AppConfig.lastSync = -1;
		AppConfig.endTime = -1;
		AppConfig.lastCheck = -1;
	}

	/**
	 * INVISIBLE rather than GONE keeps the layout space of whichever view is hidden.
	 */
	private void updateEmptyState(int count) {
		categoryList.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
		noResultText.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();
		scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
		scanForm.height = 60;
		scanForm.line1Text = storeName;
		scanForm.line2Text = storeAddress;
		// For example, taskNumber "12" and taskName "Audit" give "12 - Audit".
		scanForm.line3Text = taskNumber + " - " + taskName;
	}

	@Override
	public ArrayList<Integer> buildMenuItems() {
		// Clearing first keeps repeated calls from adding the three entries twice.
		menuItemIds.clear();
		menuItemIds.add(R.string.help);
		menuItemIds.add(R.string.menu_user_info);
		menuItemIds.add(R.string.menu_logout);
		return menuItemIds;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil
				.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG,
						"New Item Category Screen Launched",
						ILogManager.LogCategory.INFO);
		// With a null parent, the layout_ attributes on the root element of the layout are not
		// applied.
		rootView = inflater.inflate(R.layout.newitem_categories_main_layout,
				null);

		categoryList = (ListView) rootView
				.findViewById(R.id.newitem_category_listview);
		noResultText = (IRITextView) rootView
				.findViewById(R.id.noResultTextView);
		progressDescText = (IRITextView) rootView
				.findViewById(R.id.newitem_category_progress_desc);
		xOutOfYText = (IRITextView) rootView
				.findViewById(R.id.newitem_xoutofy);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.newitem_cat_progressBar);
		setupList();
		notifySettings(scanForm);
		updateFilterButton(true);
		return rootView;

	}

	public void openCategoryDetail(int position) {
		// Common extras come from writeExtras, and the chosen category's number and name are added
		// on top of them.
		selectedCategory = categories.get(position);
		Intent intent = new Intent(getActivity(),
				IRINewItemCategoryDetailActivity.class);
		writeExtras(intent);
		intent.putExtra("category_id", selectedCategory.getKeycatNumber());
		intent.putExtra("category_name", selectedCategory.getKeycatName());
		startActivity(intent);
	}

	public void openTimesheet() {

		Intent mIRITimesheetActivity = new Intent(getActivity(),
				IRITimesheetActivity.class);

		mIRITimesheetActivity.putExtra("StoreNumber", storeNumber);
		mIRITimesheetActivity.putExtra("TaskNumber", taskNumber);
		mIRITimesheetActivity.putExtra("fromTask", true);
		mIRITimesheetActivity.putExtra("mVendor", "mVendor");
		mIRITimesheetActivity.putExtra("WeekNumber", weekNumber);
		mIRITimesheetActivity.putExtra("TaskType", taskType);

		// Only an employee count of exactly one opens the in-store timesheet home; 0 or 2 or more
		// opens IRITimesheetActivity with the extras prepared above. Both branches then send the
		// state broadcasts.
		boolean timeSheetAvailable = TimeSheetManager.getInstance()
				.getCountForEmployee(this.getActivity(), collectionKey) == 1;
		if (timeSheetAvailable) {
			Intent intent = new Intent(this.getActivity(),
					InStoreTimesheetHomeActivity.class);
			startActivity(intent);
		} else
			this.getActivity().startActivity(mIRITimesheetActivity);
		broadcastCollectionState();

	}

	/**
	 * Sends two local broadcasts, completed first and then state changed.
	 */
	public void broadcastCollectionState() {
		Intent refreshActionBarActivity = new Intent("com.cysania.collection.intent.COLLECTION_COMPLETED");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
				refreshActionBarActivity);

		Intent changeInCollectionState = new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
				changeInCollectionState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		completionReceiver = new NewItemReceiver();
		IntentFilter completionFilter = new IntentFilter(
				"com.cysania.collection.android.INTENT_NEW_ITEM_MODULE_ACTION");
		// The receiver is registered with the activity, not with LocalBroadcastManager, and
		// onDestroy unregisters it.
		getActivity().registerReceiver(completionReceiver, completionFilter);
		forcedSignOff = true;
	};

	@Override
	public void onDestroy() {

		// Cleanup failures are swallowed so that super.onDestroy still runs.
		try {
			if (completionReceiver != null)
				getActivity().unregisterReceiver(completionReceiver);
			if (loadTask != null && loadTask.progressDialog != null)
				loadTask.progressDialog.dismiss();
			if (loadTask != null && !loadTask.isCancelled())
				loadTask.cancel(true);
			loadTask = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		openCategoryDetail(position);
	}

	private class CategoryLoadTask extends
			AsyncTask<String, Void, Void> {

		private Activity activity;
		private ProgressDialog progressDialog;
		private String filterKey;
		private ArrayList<UserProfile> results = null;

		public CategoryLoadTask(Activity activity, String filterKey) {
			this.activity = activity;
			this.filterKey = filterKey;
			results = new ArrayList<UserProfile>();
		}

		@Override
		protected Void doInBackground(String... params) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			HashMap<Integer, ArrayList<UserProfile>> itemHash = NewItemCollectionDao
					.getInstance().getItemsGrouped(
							NewItemCategoriesFragment.this.getActivity(),
							collectionKey, -1, filterKey);
			// A null map leaves results empty, and onPostExecute then shows the empty-state text.
			if (itemHash == null)
				return null;
			Set<Map.Entry<Integer, ArrayList<UserProfile>>> entrySet = itemHash
					.entrySet();
			// One summary entry per group, carrying the counts of its items
			for (Map.Entry<Integer, ArrayList<UserProfile>> entry : entrySet) {
				ArrayList<UserProfile> itemList = entry.getValue();
				// The group's first item is reused as its summary, so each group needs at least
				// one item.
				UserProfile profile = itemList.get(0);
				int completedCount = 0, inCompletedCount = 0;
				for (int i = 0; i < itemList.size(); i++) {
					UserProfile itemProfile = itemList.get(i);
					// A count of 2 is completed and 1 is incomplete; any other value counts toward
					// the total only. For example, counts 2, 1 and 0 give active count 1, total count 3
					// and not-found count 1.
					if (itemProfile.getCount() == 2)
						completedCount++;
					else if (itemProfile.getCount() == 1)
						inCompletedCount++;
				}
				profile.setActiveCount(inCompletedCount);
				profile.setTotalCount(itemList.size());
				profile.setNotFoundCount(completedCount);
				results.add(profile);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The contents are replaced in place because the adapter holds this same list
			// instance.
			categories.clear();
			categories.addAll(results);
			updateEmptyState(categories.size());
			adapter.setCategories(categories);
			adapter.notifyDataSetChanged();
			// For example, clickCount 3 and shownCount 10 give a bar with max 10 and progress 3.
			xOutOfYText.setText(String.format(
					getString(R.string.newitem_category_xoutofy),
					getCompletedCount(), getTotalCount()));
			progressBar.setMax(getTotalCount());
			progressBar.setProgress(getCompletedCount());
			getTotalCount();
			getCompletedCount();
			progressDescText.setVisibility(View.GONE);
			updateFilterButton(filterKey
					.equalsIgnoreCase(AppConfig.slotPattern));
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute, or
			// the code that cancels this task, dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(activity.getResources().getString(
					R.string.please_wait));
			progressDialog.show();
		}

	}

	@Override
	public void onPause() {
		// allowNew is true only between resume and pause; NewItemReceiver reads it to decide
		// whether to reload now.
		allowNew = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		allowNew = true;
		if (forcedSignOff) {
			// The flag is cleared before loading so that a single resume triggers only one reload.
			forcedSignOff = false;
			loadCategories(getActivity());
		}
		super.onResume();
	}

	@Override
	public boolean isSaveNeeded() {
		// Consumes AppConfig.enabled: the first call after it is set clears it, opens the
		// timesheet and returns true, and later calls return false until it is set again.
		if (AppConfig.enabled) {
			AppConfig.enabled = false;
			openTimesheet();
			return true;
		}
		return false;
	}
	
}

/*
 * Runs a shelf quality-check screen that lists categories from the CategoryManager singleton in
 * two tabs: a match view over getCategories and a recollect view over getRecollectCategories. Each
 * tab is shown in full or filtered to entries whose hasMore() is false. createContentView builds
 * the TaskInfo key, then calls bindTabs, loadItemList and bindButtons in that order, because
 * loadItemList uses the tab layout and the mode that bindTabs sets. Choosing a reason, returning
 * from the review or recollect screens, and background reloads all refresh the lists and hand them
 * to the one shared adapter. Sign-off and menu actions check the static qcPending, qcFailed and
 * hasSelection flags before writing sign-off records through TaskManager and leaving the screen.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.ReasonCategoryAdapter;
import app.camera.CategoryManager;
import app.camera.SwipeListener;
import app.device.DeviceUtil;
import app.task.Badge;
import app.task.PageState;
import app.task.ShelfItemInfo;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.timesheet.TimeSheetManager;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;
import com.cysania.collection.ui.activities.IRIShelfQCRecollectCategoryActivity;
import com.cysania.collection.ui.activities.IRIShelfQCReviewCategoryActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;
import com.cysania.collection.ui.timesheet.InStoreTimesheetHomeActivity;

import java.util.ArrayList;

/**
 * Serves as its own click listener for the tabs and buttons and as the adapter's reason listener.
 * matchMode and showAll together choose which of the four lists the adapter shows and which one
 * getItemAt indexes.
 */
public class ShelfQualityCheckFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
		ReasonCategoryAdapter.OnReasonSelectedListener {

	private ListView listView;
	private ReasonCategoryAdapter adapter;
	/**
	 * Key passed to every collectionService call; buildCollectionInfo replaces it with a fresh
	 * object from the inherited task fields.
	 */
	private TaskInfo collectionInfo;

	/**
	 * True while the match tab is selected; starts false so that the first bindTabs call flips it
	 * to true.
	 */
	private boolean matchMode = false;

	private View rootView;
	private View matchTab;
	private View recollectTab;
	private TextView statusTextView;

	private TextView recollectTextView;
	private TextView matchTextView;
	private FontManager typefaces;

	/**
	 * When true the adapter gets the unfiltered list of the current tab; bindButtons sets it back
	 * to true each time the view is built.
	 */
	private boolean showAll = true;
	private IRIButton showAllButton;
	private IRIButton signOffButton;


	private ArrayList<PageState> matchItems;
	private ArrayList<PageState> recollectItems;
	/**
	 * Hold only the entries whose hasMore() is false; refreshMatchList and refreshRecollectList
	 * refill them, and reloadLists replaces them with new objects.
	 */
	private ArrayList<PageState> filteredMatchItems = new ArrayList<PageState>();
	private ArrayList<PageState> filteredRecollectItems = new ArrayList<PageState>();

	/**
	 * Both are process-wide singletons, so category state and stored records are shared beyond
	 * this fragment's lifetime.
	 */
	private CategoryManager taskData = CategoryManager.getInstance();
	private TaskDataSource collectionService = TaskManager.getInstance();

	private RelativeLayout categoryCollectedLayout;
	/**
	 * Dialog shown while ReloadTask runs; it is separate from the ProgressDialog that
	 * LoadItemsTask owns.
	 */
	private AlertDialog progressDialog = null;
	private RelativeLayout movementTabLayout = null;

	/**
	 * Refills filteredMatchItems in place from matchItems, keeping the entries whose hasMore() is
	 * false. For example, three items with hasMore false, true, false leave two. A null matchItems
	 * throws, which is caught and logged, and leaves the filtered list empty.
	 */
	private void refreshMatchList() {
		try {
			filteredMatchItems.clear();
			for (int i = 0; i < matchItems.size(); i++) {
				if (!matchItems.get(i).hasMore()) {
					filteredMatchItems.add(matchItems.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);

		}
	}

	/**
	 * Same filter as refreshMatchList, applied to recollectItems; a null list is caught and logged
	 * and leaves the filtered list empty.
	 */
	private void refreshRecollectList() {
		try {
			filteredRecollectItems.clear();
			for (int i = 0; i < recollectItems.size(); i++) {
				if (!recollectItems.get(i).hasMore()) {
					filteredRecollectItems.add(recollectItems.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);

		}
	}

	public void onQcCleared() {

	}

	/**
	 * Runs the stored quality check only when CategoryManager.hasSelection is set; otherwise it
	 * only logs a warning. It uses whatever collectionInfo was built before the call.
	 */
	private void runQualityCheck(Context context) {
		try {
			if (CategoryManager.hasSelection) {
				collectionService.runQualityCheck(context, collectionInfo);
			} else {

				LogUtil.logAppMessage(getActivity().getApplicationContext(),
						"", "ShelfPlusQualityCheck",
						"QC not required", LogCategory.WARNING);

			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}

	/**
	 * Maps an adapter position to a PageState by reading the list chosen by the same showAll and
	 * matchMode values used to feed the adapter. Example: with showAll false and matchMode true it
	 * reads filteredMatchItems, so position 0 is the first item whose hasMore() is false.
	 */
	private PageState getItemAt(int position) {
		return showAll ? (matchMode ? matchItems.get(position)
				: recollectItems.get(position)) : (matchMode ? filteredMatchItems
				.get(position) : filteredRecollectItems.get(position));
	}

	/**
	 * Sets showAll back to true while wiring the buttons, so each newly built view starts on the
	 * full list.
	 */
	private void bindButtons() {
		try {
			signOffButton = (IRIButton) rootView
					.findViewById(R.id.signOffButton);
			showAllButton = (IRIButton) rootView
					.findViewById(R.id.showallButton);
			showAll = true;

			signOffButton.setOnClickListener(this);
			showAllButton.setOnClickListener(this);
		} catch (Exception e) {

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}

	}

	/**
	 * Saves category records off the main thread while a blocking ProgressDialog is shown;
	 * execute() runs it on AsyncTask's default serial executor.
	 */
	private class LoadItemsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * ProgressDialog instance.
		 */
		private ProgressDialog progressDialog;

		/**
		 * The context used to show the progress dialog.
		 */
		private Context context;

		public LoadItemsTask(final Context ctx) {
			this.context = ctx;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Exceptions are ignored here; saveCategoryRecords catches and logs its own.
				saveCategoryRecords();

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);

			// Dismissal is skipped once onDestroy has set destroyed, so the dialog is not touched
			// after the fragment is gone.
			if (this.progressDialog != null && this.progressDialog.isShowing()
					&& !destroyed) {
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
		}

		/**
		 * The dialog is made non-cancelable, so the user cannot dismiss it while records are being
		 * saved.
		 */
		@Override
		protected void onPreExecute() {
            /*
             * Creates the ProgressDialog instance
			 */
			this.progressDialog = new ProgressDialog(this.context);

			/*
			 * Sets the progress dialog to be non-cancelable and indeterminate.
			 */
			this.progressDialog.setCancelable(false);
			this.progressDialog.setIndeterminate(true);

			this.progressDialog
					.setMessage(this.context
							.getResources()
							.getString(
									R.string.shelf_quality_check_progress_msg));

			this.progressDialog.show();

		}

	}

	/**
	 * Reads the categories and chooses between the empty state and the list. It needs
	 * movementTabLayout from bindTabs, listView from createContentView and collectionInfo from
	 * buildCollectionInfo to be set first. A non-null empty list hides the tabs and shows the
	 * not-required text; a null list takes the list branch.
	 */
	private void loadItemList() {
		try {
			TextView qcNotRequiredTextView = (TextView) rootView
					.findViewById(R.id.qcNotRequiredTextView);
			categoryCollectedLayout = (RelativeLayout) rootView
					.findViewById(R.id.shelfCategoryCollectedLayout);
			matchItems = taskData.getCategories();
			if (matchItems != null && matchItems.size() == 0) {
				movementTabLayout.setVisibility(View.GONE);
				categoryCollectedLayout.setVisibility(View.GONE);
				qcNotRequiredTextView.setVisibility(View.VISIBLE);
			} else {
				movementTabLayout.setVisibility(View.VISIBLE);
				categoryCollectedLayout.setVisibility(View.VISIBLE);
				qcNotRequiredTextView.setVisibility(View.GONE);

				// run before the lists below read the counts it marks
				runQualityCheck(getActivity());
				// reportPending is cleared before ReloadTask starts, so the reload runs once per
				// pending report. Starting it on the thread pool executor keeps it from queuing
				// behind LoadItemsTask on the serial executor.
				if (reportPending) {
					reportPending = false;
					progressDialog = showProgressDialog(getActivity(),
							R.string.shelf_quality_check_progress_msg);
					new ReloadTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				// Fills the lists now from current data; if a ReloadTask was started, its
				// onPostExecute reloads them again after updateShelfItems finishes.
				reloadLists();


				// The adapter is created only once, and it starts on the full match list in both
				// branches. Later tab, filter and result handlers switch its data with
				// setCategories.
				if (adapter == null) {
					if (matchMode) {

						adapter = new ReasonCategoryAdapter(getActivity(),
								R.layout.movement_recollect_item, matchItems,
								this);

					} else {

						adapter = new ReasonCategoryAdapter(getActivity(),
								R.layout.movement_recollect_item, matchItems,
								this);

					}
					adapter.setQualityMode(matchMode);

				}
				
				

				listView.setDivider(new ColorDrawable(getResources().getColor(R.color.grey_color)));
				listView.setDividerHeight(1);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The position refers to the list currently shown (full or exceptions only)
						PageState category = getItemAt(position);

						// Request code 2 marks the recollect screen and 1 the review screen;
						// onActivityResult uses them to choose which list to refresh. The category
						// is passed by its start index, not by its list position.
						if (!matchMode) {
							Intent intent = new Intent(getActivity(),
									IRIShelfQCRecollectCategoryActivity.class);
							writeExtras(intent);
							intent.putExtra("Category Id",
									category.getStartIndex());
							startActivityForResult(intent, 2);
						} else {
							Intent intent = new Intent(getActivity(),
									IRIShelfQCReviewCategoryActivity.class);
							writeExtras(intent);
							intent.putExtra("Category Id",
									category.getStartIndex());
							startActivityForResult(intent, 1);
						}
					}
				});

			}

			// collectionInfo is rebuilt before LoadItemsTask starts, so saveCategoryRecords writes
			// under the current task key.
			buildCollectionInfo();
			new LoadItemsTask(getActivity()).execute();
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}

	/**
	 * Toggles the tab mode rather than setting it: with matchMode false, as on first creation, it
	 * selects the match tab. It also replaces the list's touch listener with a GestureDetector
	 * whose SwipeListener gets 10 in match mode and 11 in recollect mode.
	 */
	private void bindTabs() {
		try {
			movementTabLayout = (RelativeLayout) rootView
					.findViewById(R.id.shelfMovementRecollectTabLayout);
			matchTextView = (TextView) rootView
					.findViewById(R.id.shelfMovementMatchTextView);
			recollectTextView = (TextView) rootView
					.findViewById(R.id.shelfRecollectTextView);

			matchTab = rootView.findViewById(R.id.shelfMovementMatchTab);
			recollectTab = rootView.findViewById(R.id.shelfRecollectTab);

			statusTextView = (TextView) rootView
					.findViewById(R.id.shelfCollectedStatusTextView);
			typefaces = FontManager.getInstance(getActivity());

			if (!matchMode) {
				matchMode = true;
				matchTab.setVisibility(View.VISIBLE);
				recollectTab.setVisibility(View.INVISIBLE);
				matchTextView.setTypeface(typefaces.getBoldTypeface());
				recollectTextView.setTypeface(typefaces.getRegularTypeface());
				statusTextView.setText(getResources().getString(
						R.string.collected_percentage));
				final GestureDetector gestureDetector = new GestureDetector(getActivity(),
						new SwipeListener(this, 10));
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (gestureDetector != null) {
							gestureDetector.onTouchEvent(event);
						}
						// Returning false lets the ListView still handle scrolling and item clicks
						// after the detector has seen the event.
						return false;
					}
				});
			} else {
				matchMode = false;
				matchTab.setVisibility(View.INVISIBLE);
				recollectTab.setVisibility(View.VISIBLE);
				matchTextView.setTypeface(typefaces.getRegularTypeface());
				recollectTextView.setTypeface(typefaces.getBoldTypeface());
				statusTextView.setText(getResources().getString(
						R.string.status));
				final GestureDetector gestureDetector = new GestureDetector(getActivity(),
						new SwipeListener(this, 11));
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (gestureDetector != null) {
							gestureDetector.onTouchEvent(event);
						}
						return false;
					}
				});

			}

			matchTextView.setOnClickListener(this);
			recollectTextView.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}

	private void openLocationScreen() {

		try {
			Intent intent = new Intent(getActivity(),
					IRIShelfLocationCategoryActivity.class);
			writeExtras(intent);
			// FLAG_ACTIVITY_CLEAR_TOP makes an existing location activity in the task the top one,
			// closing the activities above it instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
			Toast.makeText(getActivity(), "Location screen launched failed!!! ", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Writes one ShelfItemInfo per match category through collectionService. Each record takes its
	 * position from getStartIndex, group 1 when hasMore() is true and 0 otherwise, rank from
	 * getLimit, score from getSelected and total from getRetries. A null or empty list writes
	 * nothing. LoadItemsTask calls it on a background thread.
	 */
	private void saveCategoryRecords() {
		try {

			if (matchItems != null && matchItems.size() != 0) {
				PageState state = null;
				for (int i = 0; i < matchItems.size(); i++) {
					state = matchItems.get(i);
					ShelfItemInfo data = new ShelfItemInfo();
					data.setPosition(state.getStartIndex());
					data.setTitle("P");
					data.setKind(1);

					if (state.hasMore()) {
						data.setGroup(1);
					} else {
						data.setGroup(0);
					}

					data.setRank(state.getLimit());

					data.setScore(state.getSelected());
					data.setTimestamp(System.currentTimeMillis());
					data.setTotal(state.getRetries());
					data.setSubtitle(null);
					data.setSummary(null);
					collectionService.saveCollectionData(getActivity(),
							collectionInfo, data);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}

	/**
	 * Updates each category's recollect status and recollect data by index, then the overall QC
	 * status, before reading the lists back, so the lists reflect those updates. A null category
	 * list skips the loop but still runs updateQcStatus.
	 */
	private void reloadLists() {
		ArrayList<PageState> categories = taskData.getCategories();
		for (int i = 0; categories != null && i < categories.size(); i++) {
			taskData.updateRecollectStatus(i, getActivity(), collectionInfo);
			taskData.updateRecollect(i, getActivity(), collectionInfo);
		}
		taskData.updateQcStatus();


		matchItems = taskData.getCategories();
		// New list objects replace the filtered ones, so an adapter still holding the old filtered
		// lists shows their old entries until setCategories is called again.
		filteredMatchItems = new ArrayList<PageState>();
		recollectItems = taskData.getRecollectCategories();
		filteredRecollectItems = new ArrayList<PageState>();
		refreshMatchList();
		refreshRecollectList();

	}

	/**
	 * Rebuilds collectionInfo from the inherited week, employee, store and task fields, converting
	 * the week, store and task numbers to strings. Callers run it before work that stores or reads
	 * records keyed by this TaskInfo.
	 */
	private void buildCollectionInfo() {

		try {
			collectionInfo = new TaskInfo();

			collectionInfo.weekNumber = String.valueOf(weekNumber);

			collectionInfo.employeeId = employeeId;

			collectionInfo.storeNumber = String.valueOf(storeNumber);

			collectionInfo.taskNumber = String.valueOf(taskNumber);

			collectionInfo.taskType = taskType;
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}

	/**
	 * Builds and shows a non-cancelable dialog whose message is the given string resource. The
	 * caller keeps the returned dialog and dismisses it later, as ReloadTask does.
	 */
	@SuppressLint("InflateParams")
	private AlertDialog showProgressDialog(final Context context,
			final int mesId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final View customView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.timesheet_progress_dialog, null);
		final TextView message = (TextView) customView
				.findViewById(R.id.processingTTTextView);
		message.setText(getString(mesId));
		builder.setView(customView);
		final AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
		return alert;
	}

	/**
	 * Stores a QC status record: status -1 gives group 0 and any other value gives group 1.
	 * Example: status 2 with excepcoun 3 stores score 2, total 3 and group 1.
	 */
	private void saveCollectionStatus(final int status, final int excepcoun) {
		buildCollectionInfo();
		ShelfItemInfo data = new ShelfItemInfo();
		data.setTimestamp(System.currentTimeMillis());
		data.setScore(status);
		data.setTotal(excepcoun);
		if (status == -1) {
			data.setGroup(0);
		} else {
			data.setGroup(1);
		}
		collectionService.updateQcStatus(getActivity(), collectionInfo, data,
				false);
	}

	@Override
	public void onLeftIconClicked() {
		try {
			getActivity().finish();
		} catch (Exception e) {
			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();
		try {
			scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
			scanForm.height = 60;
			scanForm.line1Text = getResources().getString(R.string.qc_header);

			scanForm.line2Text = storeAddress;
			scanForm.line3Text = taskNumber + " - " + taskName;

		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}


	/**
	 * super runs after the two additions so that the quality-check entry can be removed
	 * afterwards. The method returns true even if a step throws.
	 */
	@Override
	public boolean addMenuItems(final ArrayList<Integer> menuItems) {
		try {
		menuItems.add(R.string.menu_temporary_close);
		menuItems.add(R.string.menu_collection);
		super.addMenuItems(menuItems);
		removeMenuItem(R.string.menu_quality_check, menuItems);
		}catch(Exception e){
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createContentView(final LayoutInflater  inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusQualityCheck",
				"Shelf Plus Quality Check screen launched", LogCategory.INFO);

		// Inflated without a parent; the base class receives the returned view.
		rootView = inflater.inflate(R.layout.shelf_quality_check_layout,
				null);

		// Built first because the recollect-pending branch and loadItemList both pass
		// collectionInfo to collectionService.
		buildCollectionInfo();


		try {
			// When a recollection is pending, a record with score -1 and the current time is
			// stored, and all reason codes are reset before the lists load.
			if (CategoryManager.recollectPending) {
				final ShelfItemInfo info = new ShelfItemInfo();

				info.setScore(-1);
				info.setTimestamp(System.currentTimeMillis());
				collectionService.updateTimeStamp(getActivity(), collectionInfo,
						info);
				taskData.resetAllReasonCodes();
			}


			// listView must be found before bindTabs, which sets its touch listener, and before
			// loadItemList, which sets its adapter.
			listView = (ListView) rootView.findViewById(R.id.movementRecollectLV);
			bindTabs();
			loadItemList();
			bindButtons();
			notifySettings(scanForm);
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}

		return rootView;
	}

	
	/**
	 * Handles collection, logout and temporary close. Any other id, or an exception in one of
	 * these branches, falls through to the super call at the end.
	 */
	@Override
	public boolean handleMenuItem(int menuId) {

		if (menuId == R.string.menu_collection) {
			try {
				// The static signoffRequired flag is cleared before the location screen opens, so
				// one setting of the flag leads to one launch.
				if (BaseShelfCollectionScreenFragment.signoffRequired) {
					BaseShelfCollectionScreenFragment.signoffRequired = false;
					openLocationScreen();
				} else {
					sendBackBroadcast();
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
						"ShelfPlusQualityCheck", e.getMessage(),
						LogCategory.ERROR);
			}
		} else if (menuId == R.string.menu_logout) {
			try {
				int collectionCount = collectionService.getCollectedCount(
						getActivity(), collectionInfo);
				// Logout is gated only when something has been collected. Without a selection,
				// qcPending is cleared first, so pending QC is ignored. Otherwise pending QC
				// blocks with a reason-code or recollect message, and a failed QC blocks with a
				// sign-off message.
				if (collectionCount > 0) {
					if (!CategoryManager.hasSelection) {
						CategoryManager.qcPending = false;
					}
					if (CategoryManager.qcPending) {
						if (hasUnfinishedItems()) {
							showMessage(R.string.qualitycheck,
									R.string.provide_reason_code_msg);
						} else {
							showMessage(R.string.qualitycheck,
									R.string.quality_check_recollect_required_msg);
						}
						return true;
					} else if (CategoryManager.qcFailed) {
						showMessage(R.string.collection_signoff_title,
								R.string.task_signoff_not_done_msg);
						return true;
					} else {
						return super.handleMenuItem(menuId);
					}

				} else {
					return super.handleMenuItem(menuId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
						"ShelfPlusQualityCheck", e.getMessage(),
						LogCategory.ERROR);
			}

		} else if (menuId == R.string.menu_temporary_close) {
			try {
				// On a failed QC, the QC data and sign-off are reset before the stop broadcasts
				// are sent.
				if (CategoryManager.qcFailed) {
					buildCollectionInfo();
					collectionService.clearQcData(getActivity(), collectionInfo);
					collectionService.resetSignOff(getActivity(), collectionInfo);
				}
				sendProcessStoppedBroadcast();
				LocalBroadcastManager
				.getInstance(getActivity())
				.sendBroadcast(
						new Intent(
								"com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
				resetSessionData();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
						"ShelfPlusQualityCheck", e.getMessage(),
						LogCategory.ERROR);
			}
		}

		return super.handleMenuItem(menuId);
	}

	public void finishActivity() {
		getActivity().finish();
	}

	public void sendCollectionCompletedBroadcast() {
		LocalBroadcastManager
				.getInstance(getActivity())
				.sendBroadcast(
						new Intent(
								"com.cysania.collection.intent.COLLECTION_COMPLETED"));
	}

	/**
	 * Selects the match tab, re-reads the categories, refilters them and gives the adapter the
	 * full or filtered list according to showAll. It also installs a new swipe listener with 10.
	 * The adapter must already exist, or the call throws and is logged.
	 */
	public void showMatchMode() {
		try {
			matchMode = true;
			matchTab.setVisibility(View.VISIBLE);
			recollectTab.setVisibility(View.INVISIBLE);
			matchTextView.setTypeface(typefaces.getBoldTypeface());
			recollectTextView.setTypeface(typefaces.getRegularTypeface());
			statusTextView.setText(getResources().getString(
					R.string.collected_percentage));
			adapter.setQualityMode(matchMode);
			matchItems = taskData.getCategories();

			refreshMatchList();

			if (showAll) {

				adapter.setCategories(matchItems);
			} else {

				adapter.setCategories(filteredMatchItems);
			}

			adapter.notifyDataSetChanged();


			final GestureDetector gestureDetector = new GestureDetector(getActivity(),
					new SwipeListener(this, 10));
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector != null) {
						gestureDetector.onTouchEvent(event);
					}
					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfPlusQualityCheck", e.getMessage(), LogCategory.ERROR);
		}
	}

	/**
	 * Only RESULT_OK results refresh anything: request 1 from the review screen refreshes with the
	 * match list, and request 2 from the recollect screen with the recollect list. super is called
	 * in every case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 1:
					refreshAfterResult(true);
					break;
				case 2:
					refreshAfterResult(false);
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfPlusQualityCheck", e.getMessage(), LogCategory.ERROR);
		}
	}

	@Override
	public void onClick(View view) {

		try {
			switch (view.getId()) {
			// The two tab cases repeat the steps of showMatchMode and showRecollectMode inline.
			case R.id.shelfMovementMatchTextView: {

				matchMode = true;
				matchTab.setVisibility(View.VISIBLE);
				recollectTab.setVisibility(View.INVISIBLE);
				matchTextView.setTypeface(typefaces.getBoldTypeface());
				recollectTextView.setTypeface(typefaces.getRegularTypeface());
				statusTextView.setText(getResources().getString(
						R.string.collected_percentage));
				adapter.setQualityMode(matchMode);
				matchItems = taskData.getCategories();
				refreshMatchList();

				if (showAll) {
					adapter.setCategories(matchItems);
				} else {
					adapter.setCategories(filteredMatchItems);
				}

				adapter.notifyDataSetChanged();

				final GestureDetector gestureDetector = new GestureDetector(getActivity(),
						new SwipeListener(this, 10));
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (gestureDetector != null) {
							gestureDetector.onTouchEvent(event);
						}
						return false;
					}
				});
				break;
			}
			case R.id.shelfRecollectTextView: {
				matchMode = false;
				matchTab.setVisibility(View.INVISIBLE);
				recollectTab.setVisibility(View.VISIBLE);
				matchTextView.setTypeface(typefaces.getRegularTypeface());
				recollectTextView.setTypeface(typefaces.getBoldTypeface());
				statusTextView.setText(getResources().getString(
						R.string.status));
				adapter.setQualityMode(matchMode);
				recollectItems = taskData.getRecollectCategories();
				refreshRecollectList();

				if (showAll) {
					adapter.setCategories(recollectItems);
				} else {
					adapter.setCategories(filteredRecollectItems);
				}

				adapter.notifyDataSetChanged();

				final GestureDetector gestureDetector = new GestureDetector(getActivity(),
						new SwipeListener(this, 11));
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (gestureDetector != null) {
							gestureDetector.onTouchEvent(event);
						}
						return false;
					}
				});
				break;
			}

			// The button's label names the view that the next press will show, so its current text
			// decides the toggle. The show-all label switches to the full list and relabels the
			// button to only-exceptions; any other label switches to the filtered list.
			case R.id.showallButton:
				if (showAllButton
						.getText()
						.toString()
						.equalsIgnoreCase(
								getResources().getString(
										R.string.missing_vendor_showall))) {
					showAll = true;
					showAllButton.setText(getResources().getString(
							R.string.missing_vendor_onlyexception));
					if (matchMode) {

						adapter.setCategories(matchItems);
					} else {

						adapter.setCategories(recollectItems);
					}
					adapter.notifyDataSetChanged();
				} else {
					showAll = false;
					showAllButton.setText(getResources().getString(
							R.string.missing_vendor_showall));
					if (matchMode) {

						adapter.setCategories(filteredMatchItems);
					} else {

						adapter.setCategories(filteredRecollectItems);
					}
					adapter.notifyDataSetChanged();
				}
				break;

			// Sign-off needs at least one collected record. After that, the same hasSelection and
			// qcPending checks as logout apply before confirmSignOff asks the user.
			case R.id.signOffButton:
				if (collectionService.getCollectedCount(getActivity(),
						collectionInfo) == 0) {
					showErrorDialog(R.string.upc_collection_not_done_title,
							R.string.upc_collection_not_done_for_signoff_msg);
				} else {
					if (!CategoryManager.hasSelection) {
						CategoryManager.qcPending = false;
					}
					if (CategoryManager.qcPending) {
						if (hasUnfinishedItems()) {
							showErrorDialog(R.string.qualitycheck,
									R.string.provide_reason_code_msg);
						} else {
							showErrorDialog(R.string.qualitycheck,
									R.string.quality_check_recollect_required_msg);
						}
					} else {
						confirmSignOff();
					}

				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfPlusQualityCheck", e.getMessage(), LogCategory.ERROR);
		}

	}

	/**
	 * Set in onDestroy and read by LoadItemsTask so that it leaves its dialog alone after the
	 * fragment is destroyed.
	 */
	private boolean destroyed;

	@Override
	public void onDestroy() {
		// Drops collectionService's temporary table before the base class tears down.
		collectionService.dropTempTable();
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * Mirror of showMatchMode for the recollect tab: it reads getRecollectCategories, shows the
	 * status header and installs a swipe listener with 11. It also needs an existing adapter.
	 */
	public void showRecollectMode() {
		try {

			matchMode = false;
			matchTab.setVisibility(View.INVISIBLE);
			recollectTab.setVisibility(View.VISIBLE);
			matchTextView.setTypeface(typefaces.getRegularTypeface());
			recollectTextView.setTypeface(typefaces.getBoldTypeface());
			statusTextView.setText(getResources().getString(R.string.status));
			adapter.setQualityMode(matchMode);
			recollectItems = taskData.getRecollectCategories();


			refreshRecollectList();

			if (showAll) {
				adapter.setCategories(recollectItems);
			} else {
				adapter.setCategories(filteredRecollectItems);
			}

			adapter.notifyDataSetChanged();
			final GestureDetector gestureDetector = new GestureDetector(getActivity(),
					new SwipeListener(this, 11));
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector != null) {
						gestureDetector.onTouchEvent(event);
					}
					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}


	/**
	 * Shows a confirmation dialog; dialogDismissed is set to true once the dialog is shown and
	 * back to false on confirm or cancel. Confirming clears the three static QC flags, records the
	 * sign-off and opens a timesheet screen, then broadcasts completion and finishes the activity.
	 */
	public void confirmSignOff() {
		try {


			showAlertDialogRes(R.string.confirmreview_title,
					R.string.confirmation_msg, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							CategoryManager.qcPending = false;
							CategoryManager.recollectPending = false;
							CategoryManager.qcFailed = false;
							dialogDismissed = false;
							saveSignOff();

							// The extras are read from the task fields before resetSessionData is
							// called below.
							final Intent intent = new Intent(getActivity(),
									IRITimesheetActivity.class);
							intent.putExtra("mVendor",
									"mVendor");
							intent.putExtra("WeekNumber", weekNumber);
							intent.putExtra("TaskType", taskType);
							intent.putExtra("StoreNumber", storeNumber);
							intent.putExtra("TaskNumber", taskNumber);
							intent.putExtra("fromTask", true);

							resetSessionData();

							final int employeeCount = TimeSheetManager
									.getInstance().getCountForEmployee(
											getActivity(), collectionInfo);

							// Exactly one counted employee goes to the in-store timesheet home,
							// with no extras. Any other count, including zero, opens the timesheet
							// activity with the task extras.
							if (employeeCount == 1) {
								Intent inStoreIntent = new Intent(
										getActivity(),
										InStoreTimesheetHomeActivity.class);
								startActivity(inStoreIntent);
							} else

								getActivity().startActivity(intent);

							sendCollectionCompletedBroadcast();

							getActivity().finish();
						}
					}, null, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialogDismissed = false;
						}
					});
			dialogDismissed = true;

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfPlusQualityCheck", e.getMessage(), LogCategory.ERROR);
		}
	}

	/**
	 * With collected records, the sign-off is inserted as a new row when getLatestTimeStamp
	 * returns 0 and otherwise applied through signOff, then a state-change broadcast is sent. QC
	 * data is cleared whenever nothing throws, even when there are no records.
	 */
	public void saveSignOff() {
		try {
			int recordCount = collectionService.getCollectedCount(getActivity(),
					collectionInfo);

			if (recordCount > 0) {
				long timestamp = collectionService.getLatestTimeStamp(
						getActivity(), collectionInfo);
				if (timestamp == 0L) {
					final ContentValues values = new ContentValues();
					values.put("IRI_Week", Integer.valueOf(weekNumber));
					values.put("Emp_ID", collectionInfo.employeeId);
					values.put("Task_Number", Integer.valueOf(taskNumber));
					values.put("Store_Number", Integer.valueOf(storeNumber));
					values.put("Time_Stamp", String.valueOf(System.currentTimeMillis()));
					values.put("Device_ID", DeviceUtil.getDeviceId(getActivity()));
					values.put("Sign_Off", Integer.valueOf(1));
					values.put("Transmitted", Boolean.FALSE);
					collectionService.insertValues2(getActivity(), values);
				} else {
					collectionService.signOff(getActivity(), collectionInfo);
				}
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
			}
			collectionService.clearQcData(getActivity(), collectionInfo);

		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}

	/**
	 * Re-reads both lists and filters, then shows the match list when isMatchItem is true and the
	 * recollect list otherwise, full or filtered according to showAll. It does nothing before the
	 * adapter exists and does not change matchMode or the tab display.
	 */
	public void refreshAfterResult(final boolean isMatchItem) {
		try {

			if (adapter != null) {

				matchItems = taskData.getCategories();
				recollectItems = taskData.getRecollectCategories();


				refreshMatchList();
				refreshRecollectList();

				if (showAll) {
					if (isMatchItem) {
						adapter.setCategories(matchItems);

					} else {
						adapter.setCategories(recollectItems);
					}
				} else {
					if (isMatchItem) {
						adapter.setCategories(filteredMatchItems);
					} else {
						adapter.setCategories(filteredRecollectItems);
					}
				}
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"", "ShelfPlusQualityCheck",
					e.getMessage(), LogCategory.ERROR);
		}
	}

	/**
	 * Requires at least one collected record. position goes through getItemAt, so it indexes the
	 * list the adapter is showing. The category's status is set by start index, the QC status is
	 * recomputed, and a status record is saved with action.sequence and the category's retries.
	 */
	@Override
	public void onReasonSelected(Badge action, int position) {
		if (collectionService.getCollectedCount(getActivity(), collectionInfo) == 0) {
			showErrorDialog(R.string.upc_collection_not_done_title,
					R.string.upc_collection_not_done_msg);
		} else {

			PageState state = getItemAt(position);
			taskData.setCategoryStatus(state.getStartIndex(), true, action);
			taskData.updateQcStatus();
			saveCollectionStatus(action.sequence, state.getRetries());
			// Clearing recollectPending stops the next createContentView from writing the -1
			// record and resetting the reason codes.
			CategoryManager.recollectPending = false;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs updateShelfItems on the inherited pendingItems on a pool thread, then on the main
	 * thread reloads the lists, updates the adapter and dismisses the fragment's progress dialog.
	 */
	private class ReloadTask extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {
			super.onPreExecute();


		}

	

		protected Void doInBackground(String... args) {
			// Raises the worker thread's Java priority to the maximum before the update runs.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			updateShelfItems(pendingItems);
			return null;
		}

		protected void onPostExecute(Void result) {
			// Runs on the main thread after the background update, so the lists and the adapter
			// pick up the updated categories.
			reloadLists();
			if (matchMode) {
				// This progressDialog is the fragment's field, shown in loadItemList, not the one
				// owned by LoadItemsTask. The adapter is handed the full or filtered list
				// according to showAll.
				adapter.setCategories(showAll ? matchItems : filteredMatchItems);
			} else {
				adapter.setCategories(showAll ? recollectItems : filteredRecollectItems);
			}
			adapter.notifyDataSetChanged();

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			super.onPostExecute(result);
		}

	}

}

package com.cysania.collection.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.task.CareThreshold;
import app.task.CollectionDb;
import app.task.CollectionFlags;
import app.task.DisplayConfig;
import app.task.QuestionCache;
import app.task.ShelfImagesLogUpgrade;
import app.task.ShelfImagesUpgrade;
import app.task.ShelfItemDetail;
import app.task.ShelfLayoutState;
import app.task.ShelfRecord;
import app.task.ShelfTaskManager;
import app.task.ShelfTaskRecord;
import app.task.ShelfTaskSnapshot;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.barcode.btscan.SerialService;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.ISyncManager.SyncState;
import com.cysania.collection.framework.sync.ISyncManager.SyncType;
import com.cysania.collection.framework.sync.SyncHandlerThread;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.task.CollectionProvider;
import com.cysania.collection.framework.task.TaskCollectionState;
import com.cysania.collection.framework.task.TaskFactory;
import com.cysania.collection.framework.task.TaskSetupContract;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.services.GPSTrackerService;
import com.cysania.collection.ui.activities.AssignmentManagerActivity;
import com.cysania.collection.ui.activities.IRICollectionSummaryActivity;
import com.cysania.collection.ui.activities.IRICustomMainActivity;
import com.cysania.collection.ui.activities.IRIDisplayLocationSelectionActivity;
import com.cysania.collection.ui.activities.IRIHelpActivity;
import com.cysania.collection.ui.activities.IRILogsActivity;
import com.cysania.collection.ui.activities.IRIMoreActivity;
import com.cysania.collection.ui.activities.IRINewItemCategoryActivity;
import com.cysania.collection.ui.activities.IRISettingsActivity;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;
import com.cysania.collection.ui.activities.IRIStoreLandingActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;
import com.cysania.collection.ui.customviews.WrapContentViewPager;
import com.cysania.collection.ui.timesheet.InStoreTimesheetHomeActivity;
import com.cysania.collection.ui.timesheet.TimeDetailsListActivity;

import app.device.DayUtils;
import app.device.DeviceUtil;
import app.device.PrefsUtil;
import app.device.StorageManager;
import app.device.WeekCalendar;

import app.adapters.DashboardAdapter;
import app.adapters.SliderMenuAdapter;

import app.badge.MessageIcon;

import app.bluetooth.scan.BtScanUtils;

import app.camera.CategoryManager;
import app.camera.CustomCategoryManager;
import app.camera.DateTextFormatter;
import app.camera.DialogHelper;
import app.camera.SyncDialogHelper;

import collection.config.CollectionConfigManager;

import app.db.DatabaseManager;

import app.newitem.db.NewItemCollectionDao;

import app.timesheet.TimeSheetManager;
import app.timesheet.TimeSheetData;
import app.timesheet.TimeSheetRow;
import app.timesheet.TimeTrackerManager;

import app.ui.shared.FontManager;

import app.collector.CollectorInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * Main landing screen to display the list of stores with tasks to be collected
 *
 */
@SuppressLint("DefaultLocale")
public class StoreLandingFragment extends ScreenFragment implements SearchView.OnQueryTextListener, View.OnClickListener, ItemExpansionListener {


	/**
	 * The pull icon, color bar, pager and tab views below are looked up in createContentView; the
	 * listeners and dialogs assume that has already run.
	 */
	private ImageView menuPullImage;
	/**
	 * Badge set by onMessageBadgeReady or setMessagingListener; refreshMessageBadge writes the
	 * unread count into it and leaves it alone while it is null.
	 */
	private MessageIcon messageBadge;
	private ImageView leftColorBar;
	/**
	 * Cursor of the messages shown in the pager, replaced by updateMessageAdapter when it is asked
	 * for new data; the page listeners and the right arrow read its count to decide which swipe
	 * arrows show.
	 */
	private Cursor messagesCursor;
	private ImageView menuBackImage;
	/**
	 * Cursor of unread messages; refreshMessageBadge closes the previous one before each new query
	 * so only the latest stays open.
	 */
	private Cursor unreadCursor;
	private View allTab;
	private WrapContentViewPager messagePager;
	private View pendingTab;
	private FrameLayout pagerLayout;
	private DrawerLayout drawerLayout;
	private CustomPagerAdapter messageAdapter;
	/**
	 * Area id as text, used with masterDataKeyTwo to filter message queries. initSyncData sets
	 * both only when the area, market and territory ids all differ from -1; otherwise they keep
	 * their previous values, which start as null.
	 */
	private String masterDataKeyOne;
	private String masterDataKeyTwo;
	private DisplayConfig selectedTask;
	private TaskInfo taskFilter;
	private MasterDataSettings masterDataSettings;
	/**
	 * One flag per side-menu entry marking the highlighted one; buildMenuItems2 recreates it with
	 * the length of the icon list and selects index 0, so its size matches menuIconsSelected.
	 */
	private boolean[] selectedTabs;
	private LinearLayout swipeLeftLayout;
	/**
	 * Every store group of the selected week as loaded by BuildTaskListTask; the All tab shows it
	 * sorted and rebuildTaskList(true) filters it into the Pending view. It stays null until the
	 * first load finishes, which is why the empty-query search path checks it.
	 */
	private ArrayList<ShelfTaskSnapshot> allWeekTasks;
	private LinearLayout swipeRightLayout;
	private ImageView leftArrowImage;
	private ISyncManager syncManager;
	private ImageView rightArrowImage;
	/**
	 * Messaging feature switch read from CollectionConfigManager; the value 1 enables the message
	 * pager and icon, any other value hides them and shows the pending count text instead.
	 */
	private int messagingStatus;
	private RelativeLayout horizontalScrollLayout;
	private AlertDialog infoDialog;
	/**
	 * taskNumber, taskName, taskType, storeNumber, storeName, storeAddress, storeCity, storeZip
	 * and subTaskType hold the task last clicked; both click paths set them before
	 * buildTaskContext, putTaskExtras and launchTask read them.
	 */
	private int taskNumber;
	private BtScanUtils bluetoothHelper;
	private String taskName;
	/**
	 * Employees loaded by checkWeekFlags when the employee table has both state and country
	 * columns; buildMenuItems2 and the timesheet menu entry test whether it is non-empty.
	 */
	private ArrayList<CollectorInfo> timesheetList;
	/**
	 * Result of getCountForEmployee, saved to preferences under IS_NEW_TIMESHEET_ALLOWED. The
	 * value 1 turns on the timesheet checks in startTaskCollection and the open-entry prompt
	 * before sync, and skips the care-threshold warning on task clicks; 0 enables the action-type
	 * blocking in startTaskCollection.
	 */
	private int timesheetStatus;
	/**
	 * Edit records grouped by ShelfTaskRecord.getDayOfMonth, built in groupTasksByWeek and read by
	 * position in formatWeekLabel; both walk keySet().toArray(), so they see the same key order
	 * while the map is unchanged.
	 */
	private Map<Long, List<ShelfTaskRecord>> groupedTasks;
	private int storeNumber;
	private String storeName;
	private String storeAddress;
	private TaskDataSource taskHelper;
	private FontManager fontProvider;
	private TextView noResultText;
	private RelativeLayout slidingPane;
	private InputMethodManager inputMethods;
	private MenuClickReceiver menuReceiver;
	private TaskInfo taskData;
	private CategoryManager shelfTaskHandler;
	private CustomCategoryManager customTaskHandler;
	private View rootView;
	private ExpandableListView expandableList;
	private DashboardAdapter taskListAdapter;
	private SearchView searchView;
	/**
	 * pendingPosition, pendingFlag and pendingAcaState are saved by checkLocationAndStart so the
	 * GPS dialogs and retryLocationCheck can resume the same start request later.
	 */
	private int pendingPosition;
	private TextView taskStatusText;
	private boolean pendingFlag;
	private TextView allTaskText;
	private CareThreshold pendingAcaState;
	private TextView pendingTaskText;
	private GPSTrackerService gpsService;
	/**
	 * Ids returned by TaskFactory.collectActiveIds for the loaded week; its size is the number
	 * shown in the pending tab label and status text, with 0 used while it is null.
	 */
	private ArrayList<Integer> pendingTasks;
	private int pendingCount;
	private Location deviceLocation;
	private ListView settingsList;
	private Location storeLocation;
	private SliderMenuAdapter menuAdapter;
	private String storeCity;
	private TextView expandText;
	private String storeZip;
	private TextView collapseText;
	/**
	 * Week read from the collected-record row by isTaskAlreadyCollected; startTaskCollection
	 * formats it into the multi-week warning.
	 */
	private int conflictWeek;
	/**
	 * Selected week; starts at 0 and is set from getRecentWeeks in onCreate and loadWeekNumber, or
	 * from onWeekChanged. Menu entries pass weekNumber - 1 when it is ahead of the current week
	 * count.
	 */
	private int weekNumber = 0;
	private ArrayList<Integer> menuIconsSelected = new ArrayList<>();
	private ArrayList<Integer> menuIconsUnselected = new ArrayList<>();
	private ArrayList<String> menuTitles = new ArrayList<>();
	/**
	 * Last Pending result stored by rebuildTaskList; search filters this list while the Pending
	 * view is active.
	 */
	private ArrayList<ShelfTaskSnapshot> filteredTasks = new ArrayList<ShelfTaskSnapshot>();
	private SyncDialogHelper syncOperations = null;
	private SyncDialogHelper.SyncCallback syncCallback = null;
	private SyncState syncState = null;
	private String taskType = null;
	private String subTaskType = null;
	/**
	 * Set to true in startTaskCollection when a DISPLAY task has a "Display Location" question.
	 * It is cleared before each DISPLAY task's questions are checked, and launchTask opens the
	 * location screen only while it is true.
	 */
	boolean displayLocationRequired = false;
	/**
	 * The task click listener
	 */
	private TaskClickListener taskClickListener = null;
	/**
	 * Set true by the All tab and false by the Pending tab and rebuildTaskList; while true, the
	 * list and search use the unfiltered allWeekTasks, while false they use the pending subset.
	 */
	private boolean showingPending = false;
	private int selectedMenuIndex = 0;
	private boolean drawerOpen = false;
	/**
	 * Future-week access from getFutureWeekAccess; with 0, a child click on a week ahead of the
	 * current week count is refused.
	 */
	private int userRole = 0;
	private ProgressDialog progressDialog = null;
	/**
	 * Set by onWeekChanged so the next refreshScreen rebuilds the list and BuildTaskListTask
	 * applies the new week to the adapter; refreshScreen clears it right after starting the load.
	 */
	private boolean forceReload = false;
	/**
	 * Set by onWeekChanged so loadWeekNumber(false) keeps the week just chosen instead of
	 * replacing it with the first week from getRecentWeeks; loadWeekNumber clears it.
	 */
	private boolean weekLoadPending = false;
	/**
	 * Set from the bindService result on the thread started in onStart and by onServiceConnected;
	 * onStop reads it to decide whether to unbind.
	 */
	boolean gpsBound = false;
	/**
	 * Absolute gap in milliseconds between the device clock and network time, measured by
	 * syncNetworkTime; it stays 0 until a measurement succeeds, and checkDeviceTimeThenStart
	 * compares it with the configured threshold.
	 */
	private long timeDifference = 0L;

	private final String logTag = "StoreLandingFragment";
	private final String fragmentTag = "StoreLandingFragment";

	/**
	 * Shared OK listener that only dismisses; the already-collected warnings use it.
	 */
	final DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Receives the GPS service binder; gpsService stays null until the connection arrives and
	 * becomes null again after a disconnect, and each use of it in this class checks for null
	 * first.
	 */
	private ServiceConnection gpsConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			GPSTrackerService.LocalBinder binder = (GPSTrackerService.LocalBinder) service;
			gpsService = binder.getService();
			gpsBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			gpsService = null;
		}
	};

	/**
	 * Rebuilds TimeSheetManager's edit records from the record cursor: both record lists are
	 * cleared, the query runs for weeks[1] of computeWeekRange, and each row becomes one
	 * ShelfTaskRecord appended to getEditRecords. getRecords is left empty here; groupTasksByWeek
	 * fills it afterwards.
	 */
	private void loadWeekRecords() {
		String employeeId = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId;
		String deviceId = DeviceUtil.getDeviceId(getActivity());
		TimeSheetManager.getInstance().getEditRecords().clear();
		TimeSheetManager.getInstance().getRecords().clear();
		int[] weeks = computeWeekRange();
		int weekFrom = weeks[0];
		int weekTo = weeks[1];
		Cursor json = TaskManager.getInstance().queryRecordCursor(getActivity(),
				weekTo, employeeId, deviceId);
		// The cursor is closed in finally even when a row fails to convert; an empty result adds
		// nothing.
		try {
			if (json.getCount() > 0) {

					for (json.moveToFirst(); !json.isAfterLast(); json.moveToNext()) {
						ShelfTaskRecord timeRecord = new ShelfTaskRecord();
						// Every column is read as int, long and string, and the column name,
						// matched ignoring case, picks which of the three goes into which field; a
						// column with no matching name is skipped. For example iri_week goes to
						// sortOrder as an int and start_date_time to startTime as a long.
						for (int i = 0; i < json.getColumnCount(); i++) {
							String name = json.getColumnName(i);
							int keyImage = json.getInt(json.getColumnIndex(name));
							Long keyLong = json.getLong(json.getColumnIndex(name));
							String keyStr = json.getString(json.getColumnIndex(name));
							if (name.equalsIgnoreCase("iri_week")) {
								timeRecord.sortOrder = keyImage;
							}
							if (name.equalsIgnoreCase("Device_id")) {
								timeRecord.title = keyStr;
							}
							if (name.equalsIgnoreCase("emp_id")) {
								timeRecord.description = keyStr;
							}
							if (name.equalsIgnoreCase("activity")) {
								timeRecord.code = keyStr;
							}
							if (name.equalsIgnoreCase("start_date_time")) {
								timeRecord.startTime = keyLong;
							}
							if (name.equalsIgnoreCase("end_date_time")) {
								timeRecord.endTime = keyLong;
							}
							if (name.equalsIgnoreCase("activity_time_in_minutes")) {
								timeRecord.status = keyImage;
							}
							if (name.equalsIgnoreCase("start_location")) {
								timeRecord.progress = keyImage;
							}
							if (name.equalsIgnoreCase("end_location")) {
								timeRecord.stage = keyImage;
							}
							if (name.equalsIgnoreCase("created_date_time")) {
								timeRecord.rewardId = keyLong;
							}
							if (name.equalsIgnoreCase("modified_date_time")) {
								timeRecord.expireTime = keyLong;
							}
							if (name.equalsIgnoreCase("Active")) {
								timeRecord.quantity = keyImage;
							}
							if (name.equalsIgnoreCase("Mileage")) {
								timeRecord.claimTime = keyLong;
							}
							if (name.equalsIgnoreCase("status")) {
								timeRecord.iconUrl = keyStr;
							}
							if (name.equalsIgnoreCase("transmitted_date_time")) {
								timeRecord.updateTime = keyLong;
							}

						} // end for each column
						// Rows are appended, so the clears at the top are what keeps a second call
						// from duplicating records.
						TimeSheetManager.getInstance().getEditRecords().add(timeRecord);
					}
			}
		} finally {
			if(json != null) {
				json.close();
			}
		}

	}

	/**
	 * Logs and pushes the current scanForm to the header through notifySettings.
	 */
	public void refreshUpdatedDate() {
		Log.d(logTag, "setUpdateddate");
		Long updateTime = System.currentTimeMillis();
		String updateTimeStr = getString(R.string.date_NA);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(updateTime);
		updateTimeStr = DateTextFormatter.formatWeekdayAndDate(getActivity(), updateTime);
		notifySettings(scanForm);
	}

	/**
	 * Copies the current selection into an intent under the keys the task screens read, plus the
	 * logged-in employee's id; every launcher in this class calls it, so all those screens get the
	 * same set of extras.
	 */
	private void putTaskExtras(Intent intent) {
		intent.putExtra("TaskNumber", this.taskNumber);
		intent.putExtra("TaskName", this.taskName);
		intent.putExtra("TaskType", this.taskType);
		intent.putExtra("StoreNumber", this.storeNumber);
		intent.putExtra("StoreName", this.storeName);
		intent.putExtra("StoreAddress", this.storeAddress);
		intent.putExtra("WeekNumber", this.weekNumber);
		intent.putExtra("EmployeeID", AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId);
		intent.putExtra("SubTaskType", this.subTaskType);
	}

	/**
	 * Asks the bound GPS service for a new fix and copies its last location into storeLocation;
	 * without a connection the previous value stays, which may be null.
	 */
	private void refreshStoreLocation() {
		if (gpsService != null) {
			gpsService.updateLocation();
			storeLocation = gpsService.getLastLocation();
		}
	}

	/**
	 * Apply the task filter to the list
	 */
	private void rebuildTaskList(boolean applySearch) {
		// Builds the Pending view: each store group is copied, its children are reduced to the
		// pending ones, and groups left with no pending child are dropped; the result is sorted by
		// ship-day priority, stored in filteredTasks and shown. For example, a group whose only
		// pending child is an enabled, selected DISPLAY task with 2 untransmitted records is kept
		// with that child alone, while a group whose children are all enabled with zero
		// untransmitted counts disappears.
		ArrayList<ShelfTaskSnapshot> allTasks= new ArrayList<ShelfTaskSnapshot>();
		ArrayList<ShelfTaskSnapshot> tasks;
		// applySearch true starts from the full week list; false re-filters whatever the adapter
		// shows now, such as search results.
		if(applySearch) {
			tasks = allWeekTasks;
		} else {
			tasks = taskListAdapter.getGroups();
		}
		for (int i = 0; i < tasks.size(); i++) {
			// Each group is wrapped in a new snapshot. Assigning tasks below therefore changes
			// the field on the copy, not on the group held in the source list.
			ShelfTaskSnapshot currentTask = new ShelfTaskSnapshot(tasks.get(i));
			ArrayList<DisplayConfig> childTasks = currentTask.tasks;
			ArrayList<DisplayConfig> pendingTasks = new ArrayList<DisplayConfig>();
			boolean allComplete = true;
			for (DisplayConfig task : childTasks) {
				// A disabled child counts as pending. The exception is an ITEMSEND child with new items
				// collected, which is pending only when some are unsent or itemsSent differs from itemsTotal.
				if (!task.enabled) {
						if(task.taskType.equalsIgnoreCase("ITEMSEND")){
							if(task.newItemSyncStatus){
								if(task.newItemSyncNotTransmissionCount>0 || task.itemsSent!=task.itemsTotal){
									pendingTasks.add(task);
									allComplete = false;
								}
							}else{
								pendingTasks.add(task);
								allComplete = false;
							}
						}else {
							pendingTasks.add(task);
							allComplete = false;
						}

					}
                else{
                    // An enabled child is pending only when its type's flag is set (selected for
                    // DISPLAY, the sync status for SHELFPLS and CUSTOM) and it still has
                    // untransmitted records; enabled children of other types count as complete,
                    // and an exception while reading these fields skips just that child.
                    try
                    {
                        if(task.taskType.equalsIgnoreCase("DISPLAY")
                                && task.selected
                                && task.displaySyncNotTransmissionCount>0)
                        {
                            pendingTasks.add(task);
                            allComplete = false;
                        }
                        else if(task.taskType.equalsIgnoreCase("SHELFPLS")
                                && task.shelfSyncStatus
                                && task.shelfSyncNotTransmissionCount>0)
                        {
                            pendingTasks.add(task);
                            allComplete = false;
                        }
						else if(task.taskType.equalsIgnoreCase("CUSTOM")
								&& task.customSyncStatus
								&& task.customSyncNotTransmissionCount>0)
						{
							pendingTasks.add(task);
							allComplete = false;
						}
                    }
                    catch(Throwable e)
                    {
                        continue;
                    }

				}
			}

                // allComplete stays true when no child was added, so such a group is left out of
                // the result.
                if (!allComplete) {
                    currentTask.tasks = pendingTasks;
                    allTasks.add(currentTask);
                }

		}

		ArrayList<ShelfTaskSnapshot> sortedFilteredList = sortTasksByPriority(allTasks);

		filteredTasks = sortedFilteredList;
		// The adapter may not exist yet, in which case only filteredTasks is updated.
		if (taskListAdapter != null) {

			taskListAdapter.setGroups(sortedFilteredList);
			taskListAdapter.notifyDataSetChanged();
			updateFooterVisibility(sortedFilteredList);
		}
		// Leaving showingPending false keeps the search and tab logic in Pending mode.
		showingPending=false;

	}

	private void loadWeekNumber(boolean force) {
		// Unless a week change is waiting or force is set, the week resets to the first entry of
		// getRecentWeeks, and an empty list keeps the current week. notifyStore publishes the week
		// in both of those cases and the pending flag is cleared.
		if (!weekLoadPending || force) {
			ArrayList<Integer> weeks = TaskManager.getInstance().getRecentWeeks(getActivity());
			if (weeks.size() > 0) {
				weekNumber = weeks.get(0).intValue();
			}
			notifyStore(weekNumber);
			weekLoadPending = false;
		}
	}

	/**
	 * convert metres into yards
	 */
	private Double distanceInYards(Location firstLocation, Location secondLocation) {
		// Converts the metre distance from Location.distanceTo into yards; for example 100 m gives
		// 109.361 yards, which checkLocationAndStart compares against its configured maximum.
		return firstLocation.distanceTo(secondLocation) * 1.09361;
	}

	private int[] computeWeekRange() {
		// Returns four weeks taken from entries 2 and 3 of getWeekDetails for the current week
		// index: [last, first, last - 2, last - 3]. With first 10 and last 13 this gives [13, 10,
		// 11, 10]. Any failure, such as a short list or a non-numeric entry, returns all zeros.
		int[] weeks = new int[4];
		try {
			int weekIndex = WeekCalendar.getWeekIndex(Calendar.getInstance());
			ArrayList<String> weekDetails = TaskManager.getInstance().getWeekDetails(getActivity(), weekIndex);
			int firstWeek = Integer.parseInt(weekDetails.get(2));
			int lastWeek = Integer.parseInt(weekDetails.get(3));
			weeks[0] = lastWeek;
			weeks[1] = firstWeek;
			weeks[2] = lastWeek - 2;
			weeks[3] = lastWeek - 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weeks;
	}

	private void initTaskFilter() {
		// Creates a fresh message filter holding only the current employee id; the message and
		// unread queries use it.
		Log.d(logTag, "initTaskFilter");
		taskFilter = new TaskInfo();
		taskFilter.employeeId = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId;
	}

	/**
	 * Initialises the message filter and the master data keys
	 */
	private void initMessageData() {
		// Rebuilds the message filter and the master data keys; any error is swallowed, leaving
		// the previous filter and keys in place.
		try {
			Log.d(logTag, "initializeMessageData");
			initTaskFilter();
			initSyncData();
		} catch (Throwable ignored) {}
	}

	private void initSyncCallback(){
		// Creates the sync helper and its callback once; later calls reuse them, so every sync
		// dialog in this class reports to the same callback.
		if(syncOperations == null) {
			syncOperations = new SyncDialogHelper();
			syncCallback = new SyncDialogHelper.SyncCallback() {

				@Override
				public void onSyncConfirmed(SyncType syncType){
					// Progress is shown before the sync starts so the later completed or failed
					// callback has a dialog to dismiss.
					syncOperations.showSyncProgress(getActivity());
					syncManager.startSync(syncType);
				}

				@Override
				public void onWifiRequired(){
					// Refreshes the menu so the sync icon reflects the current state, then opens
					// the Wi-Fi settings screen.
					syncOperations.dismissProgress(getActivity());
					syncState = syncManager.getSyncState();
					buildMenuItems2();
					Intent wifiIntent = new Intent("android.settings.WIFI_SETTINGS");
					startActivity(wifiIntent);

				}

				@Override
				public void onMobileDataWarning(){
					// The user's choice only sets the shared SyncHandlerThread.isSyncRunning flag;
					// no sync is started from this dialog.
					final DialogInterface.OnClickListener positiveMobileListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int id) {
							Log.i(logTag, "Mobile data SYNC activated");
							SyncHandlerThread.isSyncRunning = true;
						}
					};
					final DialogInterface.OnClickListener negativeMobileListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int id) {
							Log.i(logTag, "Mobile data SYNC de-activated");
							SyncHandlerThread.isSyncRunning = false;
						}
					};
					showAlertDialogRes(R.string.sync_error_mobile_data_enabled_warning_title,
							R.string.sync_error_mobile_data_enabled_warning, positiveMobileListener, negativeMobileListener, null);
				}

				@Override
				public void onSyncCompleted(SyncType syncType){
					// A full sync ends in logout. Any other sync reloads the first week from
					// getRecentWeeks: resetWeekSelection and loadWeekNumber(true) reset the week,
					// collectionActive is set so BuildTaskListTask really reloads from the
					// database, the menu sync icon is refreshed and any upgrade or expiry warning
					// is shown. checkWeekFlags then runs in both cases.
					syncOperations.dismissProgress(getActivity());
					if(syncType==SyncType.SYNC_FULL){
						logout();
					}else {
						scanForm.resetWeekSelection = true;
						loadWeekNumber(true);
						((IRIStoreLandingActivity) getActivity()).collectionActive = true;
						new BuildTaskListTask(StoreLandingFragment.this, weekNumber, false).execute();
						syncState = syncManager.getSyncState();
						buildMenuItems2();
						final ScreenFragment.UpgradeAlert warning = checkApkExpiry(getActivity());
						DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								if (warning.alertType == 1) {
									DialogHelper.openAppStorePage(getActivity());
								}
							}
						};
						// A messageResId of -1 means there is no warning; alertType 1 picks the
						// upgrade title and makes OK call openAppStorePage, other types show the
						// warning title only.
						if (warning.messageResId != -1) {
							DialogHelper.showOkDialogFromResources(getActivity(), (warning.alertType == 1) ? R.string.app_upgrade_alert_title : R.string.shelf_warning_title,
									warning.messageResId, positiveListener, null);
						}
					}
					try {
						checkWeekFlags();
					}catch (Exception e){
						e.printStackTrace();
					}
				}


				@Override
				public void onSyncFailed(SyncType syncType) {
					syncOperations.dismissProgress(getActivity());
					syncState = syncManager.getSyncState();
					buildMenuItems2();
					final ScreenFragment.UpgradeAlert warning = checkApkExpiry(getActivity());
                    HashMap<Long, ShelfItemDetail> cache = SyncHandlerThread.cachedItems;
					// With no cached items left after the failure only the upgrade or expiry
					// warning can appear; with cached items the image upload failure dialog lists
					// them instead.
					if(cache==null || cache.size()==0 ) {
						if (warning.messageResId != -1) {
							DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									if (warning.alertType == 1) {
										DialogHelper.openAppStorePage(getActivity());
									}
								}
							};
							DialogHelper.showOkDialogFromResources(getActivity(), (warning.alertType == 1) ? R.string.app_upgrade_alert_title : R.string.shelf_warning_title,
									warning.messageResId, positiveListener, null);
						}
					}
					else{
						boolean sync_status = false;
						DialogHelper.showImageUploadFailedDialog(getActivity(), sync_status, SyncHandlerThread.cachedItems);
					}
				}

				@Override
				public void onSyncCancelled(SyncType syncType) {

				}
			};
		}


	}

	/**
	 * Reports only whether the GPS provider is switched on, not whether a location fix exists.
	 */
	private boolean isGpsEnabled() {
		LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void launchCustomMain(){
		// Request code 99 makes onActivityResult delete this task's illustration folder and drop
		// its movement table when the custom screen returns.
		Intent intent = new Intent(getActivity(), IRICustomMainActivity.class);
		putTaskExtras(intent);
		intent.putExtra("startIdleTimer", true);
		startActivityForResult(intent, 99);
	}

	private void launchHelp(int selectedTask, boolean flag) {
		// Gate before a task opens: an upgrade or expiry warning stops here and shows its dialog.
		// Otherwise help for selectedTask starts with the task extras and dispHelpDoneEnabled set
		// to flag. If help cannot start, a warning is logged and an error dialog shown whose OK
		// dismisses when flag is true and otherwise calls launchTask, so the task still opens. The
		// flag is the future-week value from a task row click, or false from a child click.
		final ScreenFragment.UpgradeAlert warning = checkApkExpiry(getActivity());
		final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				if (warning.alertType == 1) {
					DialogHelper.openAppStorePage(getActivity());
				}
			}
		};
		if (warning.messageResId != -1) {
			DialogHelper.showOkDialogFromResources(getActivity(),
					(warning.alertType == 1) ? R.string.app_upgrade_alert_title : R.string.shelf_warning_title,
					warning.messageResId, positiveListener, null);
		}else {
			final boolean finalFlagvalue = flag;
			IHelpManager helpMgr = HelpManager.getInstance();
			Intent data = new Intent();
			putTaskExtras(data);
            data.putExtra("dispHelpDoneEnabled", finalFlagvalue);
			// Request code 1 goes to the help manager; its return value tells whether help was
			// started.
			boolean launchStatus = helpMgr.startHelp(selectedTask, getActivity(), data, 1);
			if (!launchStatus) {
				DialogInterface.OnClickListener positiveTaskListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finalFlagvalue) {
							dialog.dismiss();
						} else {
							launchTask();
						}
					}
				};
				LogUtil.logAppMessage(
						getActivity().getApplicationContext(),
						"",
						"Help",
						"Unable to launch Help file",
						ILogManager.LogCategory.WARNING);
				showInfoDialog(R.string.help_file_error_title,
						R.string.help_file_error_msg, positiveTaskListener,
						null);
			}
		}
	}

	private void launchDisplayLocation(int taskNumber) {
		// Opens the display location screen carrying the selected task's extras.
		Intent intent = new Intent(getActivity(), IRIDisplayLocationSelectionActivity.class);
		putTaskExtras(intent);
		intent.putExtra("startIdleTimer", true);
		startActivity(intent);
	}

	private void launchNewItem() {
        // taskData is rebuilt before launch so it matches the current selection.
        buildTaskContext();
        Intent intent = new Intent(getActivity(), IRINewItemCategoryActivity.class);
        putTaskExtras(intent);
        intent.putExtra("startIdleTimer", true);
        startActivity(intent);
    }

	private void launchShelfLocation() {
		// Request code 98 makes onActivityResult drop the task's movement table on return; a
		// launch failure is logged instead of thrown.
		try {
			Intent intent = new Intent(getActivity(), IRIShelfLocationCategoryActivity.class);
			putTaskExtras(intent);
			intent.putExtra("startIdleTimer", true);
			startActivityForResult(intent,98);
		} catch (Exception e1) {
			LogUtil.logAppMessage( getActivity().getApplicationContext(), "",
					"Store Landing: Shelf Plus", e1.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	private void toggleMenuDrawer() {
		// Hides the no-result text and, when a view has focus, the soft keyboard before opening
		// the drawer, so the keyboard does not stay over the menu.
		Log.e(getClassName(), "mSlideBarButton clicked");
		noResultText.setVisibility(View.GONE);
		// hide keyboard
		if (getActivity()!=null && getActivity().getWindow()!=null &&
			getActivity().getWindow().getCurrentFocus()!=null) {
			inputMethods.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
		}
		drawerLayout.openDrawer(slidingPane);
	}

	private void groupTasksByWeek(){
			// Builds one TimeSheetData per day key in groupedTasks: for each activity code met
			// first in that day, a ChildHeader row is added, followed by a ChildItem row for every
			// record of the day with the same code, ignoring case. For a day holding records A, B,
			// A the rows are header A, item A, item A, header B, item B, and grouped maps A and B
			// to lists holding their first record. Days are taken in the map's key order.
			groupedTasks = TimeSheetManager.getInstance().getEditRecords().stream().collect(Collectors.groupingBy(ShelfTaskRecord::getDayOfMonth));
			for(int i=0; i < groupedTasks.size();i++) {
				List<ShelfTaskRecord> childList = new ArrayList<>();

				Map<String, ArrayList<ShelfTaskRecord>> grouped = new HashMap<String, ArrayList<ShelfTaskRecord>>();

				ArrayList<TimeSheetRow> rows = new ArrayList<TimeSheetRow>();
				int len = groupedTasks.get(groupedTasks.keySet().toArray()[i]).size();
				for(int j =0; j< groupedTasks.get(groupedTasks.keySet().toArray()[i]).size();j++){

					// listIterator(j).next() returns element j, so all these reads come from the
					// j-th record of the day.
					long startTime = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().getStartTime();
					long endTime = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().getEndTime();
					long transmittedTime = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().getClaimTime();
					String activity = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().getCode();
					int miliSecond = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().getStatus();
					long duration = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().getRewardId();
					long dateTimeNow = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().getExpireTime();
					int startLocation = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().progress;
					int endLocation = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().stage;
					String EmpId = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().getDescription();
					String Device_ID = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next().getTitle();

					// A code already in grouped was handled when its first record was met, so
					// later records with that code add no rows.
					if (!grouped.containsKey(activity)) {
						ArrayList<ShelfTaskRecord> miniList = new ArrayList<ShelfTaskRecord>();

						miniList.add(groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(j).next());
						rows.add(new TimeSheetRow(startTime, endTime, transmittedTime, activity, "ChildHeader", miliSecond, duration, dateTimeNow, startLocation, endLocation, EmpId, Device_ID));
						for(int k =0; k < groupedTasks.get(groupedTasks.keySet().toArray()[i]).size();k++) {
							if (groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getCode().equalsIgnoreCase(activity)) {
								long startTime1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getStartTime();
								long endTime1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getEndTime();
								long transmittedTime1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getClaimTime();
								String activity1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getCode();
								int miliSecond1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getStatus();
								long duration1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getRewardId();
								long dateTimeNow1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getExpireTime();
								int startLocation1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().progress;
								int endLocation1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().stage;
								String EmpId1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getDescription();
								String Device_ID1 = groupedTasks.get(groupedTasks.keySet().toArray()[i]).listIterator(k).next().getTitle();

								rows.add(new TimeSheetRow(startTime1, endTime1, transmittedTime1, activity1, "ChildItem", miliSecond1, duration1, dateTimeNow1, startLocation1, endLocation1, EmpId1, Device_ID1));
								grouped.put(activity, miniList);
							}
						}
					}
				}

				String dateFormat_8= formatWeekLabel(i);
				// The day's timestamp is the start time of its first record, round-tripped through
				// a string to a long.
				String time = groupedTasks.get(groupedTasks.keySet().toArray()[i]).get(0).getStartTime()+"";
				long timemillis = Long.parseLong(time);
						TimeSheetData timeSheetData2 = new TimeSheetData(dateFormat_8,timemillis, grouped,  rows);
						TimeSheetManager.getInstance().getRecords().add(timeSheetData2);

			}
	}

	private void checkWeekFlags() {
		// Refreshes timesheet state: only when the employee table has both State_Code and
		// Country_Code columns are the employee list and timesheetStatus reloaded, while the
		// status is saved to preferences either way. With status 1 and no edit records yet, the
		// week's records are loaded and grouped. Errors are swallowed, so a failure leaves the
		// previous values.
		try {
			boolean stateExist = DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(), "EMPLOYEE", "State_Code");
			boolean countryExist = DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(), "EMPLOYEE", "Country_Code");
			if (stateExist && countryExist) {
				if (taskData == null) {
					buildTaskContext();
				}
				timesheetList = TaskManager.getInstance().loadEmployees(getActivity());
				timesheetStatus = TimeSheetManager.getInstance().getCountForEmployee(getActivity(), taskData);
			}
			PrefsUtil.putInt(getActivity(), timesheetStatus, "IS_NEW_TIMESHEET_ALLOWED");
			if (timesheetStatus==1 && TimeSheetManager.getInstance().getEditRecords().size()== 0) {
				Log.d(logTag, "Fetch the data from db as list is empty");
				loadWeekRecords();
				groupTasksByWeek();
			}
		}catch (Exception ignored){}

	}

	private void refreshScreen() {
		// Re-evaluates the week, then either only measures network time in the background, when no
		// collection reload is pending and none is forced, or starts BuildTaskListTask with
		// forceReload, which is cleared right after. The side menu is then reset to its first
		// entry and rebuilt with the current sync state.
		Log.d(logTag, "refreshStoreLandingScreen");
		loadWeekNumber(false);
        if(!((IRIStoreLandingActivity)getActivity()).collectionActive && !forceReload) {
            new SyncNetworkTimeTask().execute();
        }
        else {
            new BuildTaskListTask(this, weekNumber, forceReload).execute();
            forceReload=false;
        }
		Arrays.fill(selectedTabs, false);
        selectedTabs[0] = true;
        selectedMenuIndex = 0;
        menuAdapter.notifyDataSetChanged();
		syncState = syncManager.getSyncState();
		buildMenuItems2();
	}

	private void buildMenuItems2() {
		// Rebuilds the side menu as three parallel lists of ten entries (selected icons,
		// unselected icons, titles) in the same order and installs a new adapter. The click
		// handler identifies an entry by its unselected icon id, so each entry's id there must
		// stay distinct. The first entry, tasks, starts no screen; tapping it only closes the
		// drawer.
		menuIconsSelected = new ArrayList<>();
		menuIconsSelected.add(R.drawable.tasks_selected);
		menuIconsSelected.add(R.drawable.assignments_selected);
		menuIconsSelected.add(R.drawable.reports_selected);
		// taskData is created if missing so later readers such as checkWeekFlags find it.
		if (taskData == null) {
			buildTaskContext();
		}
		PrefsUtil.putInt(getActivity(), timesheetStatus, "IS_NEW_TIMESHEET_ALLOWED");
		if ((timesheetList != null) && (timesheetList.size() > 0) && timesheetStatus == 1) {
			menuIconsSelected.add(R.drawable.timesheets_selected);
		} else {
			menuIconsSelected.add(R.drawable.timesheets_selected);
		}
		// Any sync state other than IDLE shows the red sync icon; IDLE shows the green one.
		if (syncState != SyncState.IDLE) {
			menuIconsSelected.add(R.drawable.sync_red);
		} else {
			menuIconsSelected.add(R.drawable.sync_green);
		}
		menuIconsSelected.add(R.drawable.logs_selected_icon);
		menuIconsSelected.add(R.drawable.help_selected);
		menuIconsSelected.add(R.drawable.settings_selected);
		menuIconsSelected.add(R.drawable.ic_support);
		menuIconsSelected.add(R.drawable.more_icon);
		menuIconsUnselected = new ArrayList<>();
		menuIconsUnselected.add(R.drawable.tasks_selected);
		menuIconsUnselected.add(R.drawable.assignments_unselected);
		menuIconsUnselected.add(R.drawable.reports_unselected);
		if ((timesheetList != null) && (timesheetList.size() > 0) && timesheetStatus == 1) {
			menuIconsUnselected.add(R.drawable.timesheets_unselected);
		} else {
			menuIconsUnselected.add(R.drawable.timesheets_unselected);
		}
		if (syncState != SyncState.IDLE) {
			menuIconsUnselected.add(R.drawable.sync_red);
		} else {
			menuIconsUnselected.add(R.drawable.sync_green);
		}
		menuIconsUnselected.add(R.drawable.logs_unselected_icon);
		menuIconsUnselected.add(R.drawable.help_unselected);
		menuIconsUnselected.add(R.drawable.settings_unselected);
		menuIconsUnselected.add(R.drawable.ic_support);
		menuIconsUnselected.add(R.drawable.more_icon);

		menuTitles = new ArrayList<>();
		menuTitles.add(getString(R.string.mainmenu_tasks));
		menuTitles.add(getString(R.string.mainmenu_assignments));
		menuTitles.add(getString(R.string.mainmenu_reports));
		if ((timesheetList != null) && (timesheetList.size() > 0) && timesheetStatus == 1) {
			menuTitles.add(getString(R.string.mainmenu_timesheets));
		} else {
			menuTitles.add(getString(R.string.mainmenu_timesheets));
		}
		menuTitles.add(getString(R.string.mainmenu_sync));
		menuTitles.add(getString(R.string.mainmenu_log));
		menuTitles.add(getString(R.string.mainmenu_help));
		menuTitles.add(getString(R.string.mainmenu_settings));
		menuTitles.add(getString(R.string.mainmenu_support));
		menuTitles.add(getString(R.string.mainmenu_more));

		// The flag array is sized from the icon list so it matches the adapter's entries.
		selectedTabs = new boolean[menuIconsSelected.size()];
		Arrays.fill(selectedTabs, false);
        selectedTabs[0] = true;
		menuAdapter = new SliderMenuAdapter(getActivity(), selectedTabs, menuIconsSelected, menuIconsUnselected, menuTitles, this.selectedMenuIndex);
		settingsList.setAdapter(menuAdapter);
	}

	/**
	 * Refresh message badge icon
	 */
	private void refreshMessageBadge() {
		// Re-queries unread messages with the current filter and keys and shows the count on the
		// badge; a count of 0 sets the text to 0 and hides the badge only if it is currently
		// shown. Errors are swallowed, so a failed query leaves the badge as it was.
		try {
			Log.d(logTag, "setMessageBadge");
			if (unreadCursor != null) {
				unreadCursor.close();
			}
			unreadCursor = TaskManager.queryCollectionProvider(getActivity(), taskFilter, masterDataKeyOne, masterDataKeyTwo);
			if (unreadCursor != null) {
				Log.d(logTag, "Unread Message Count is: " + unreadCursor.getCount());
			}
			if (unreadCursor != null && messageBadge != null) {
				String text = String.valueOf(unreadCursor.getCount());
				Log.d(logTag, "text: " + text);
				if (unreadCursor.getCount() > 0) {
					messageBadge.setText(text);
					messageBadge.show();
				} else {
					if (messageBadge.isShown()) {
						messageBadge.setText("0");
						messageBadge.hide();
					}
				}
			} else {
				Log.d(logTag, "badge is null" + messageBadge);
			}
		} catch (Throwable ignored) {}
	}

	/**
	 * Set Messaging Adapter to Pager and listen for page changes.
	 */
	private void setupPagerListener() {
		// Creates the adapter if missing, then adds a page listener that sets the swipe arrows
		// from the position and message count: on the first page the left arrow hides, on the last
		// page the right arrow hides, with 0 or 1 messages both hide, and middle pages show both.
		// For 3 messages, page 0 shows only right, page 1 both, page 2 only left. Each call adds
		// another listener.
		if (messageAdapter == null) {
			updateMessageAdapter(true);
		}
		messagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				try {
					Log.d(logTag, "onPageScrolled" + position);
					// Both blocks run in order; on the last page the second block overrides the
					// first, which had shown both arrows.
					if (messagesCursor != null && messagesCursor.getCount() >= 0) {
						if (position == 0 || position < (messagesCursor.getCount())) {
							if (position == 0) {
								Log.d(logTag, "position" + position);
								if (messagesCursor.getCount() == 0 || messagesCursor.getCount() == 1) {

									if (swipeLeftLayout != null && swipeRightLayout != null) {
										swipeLeftLayout.setVisibility(View.INVISIBLE);
										swipeRightLayout.setVisibility(View.INVISIBLE);
									}
								} else {
									swipeLeftLayout.setVisibility(View.INVISIBLE);
									swipeRightLayout.setVisibility(View.VISIBLE);
								}
								Log.d(logTag, "swipe_left been set: INVISIBLE");
								Log.d(logTag, "swipe_right been set: VISIBLE");
							} else {
								swipeLeftLayout.setVisibility(View.VISIBLE);
								swipeRightLayout.setVisibility(View.VISIBLE);
								Log.d(logTag, "position" + position);
								Log.d(logTag, "swipe_left been set: VISIBLE");
								Log.d(logTag, "swipe_right been set: VISIBLE");
							}
						}
						if (position > 0 || (position == messagesCursor.getCount() - 1)) {
							if (position == messagesCursor.getCount() - 1) {
								if (messagesCursor.getCount() == 0 || messagesCursor.getCount() == 1) {
									if (swipeLeftLayout != null && swipeRightLayout != null) {
										swipeLeftLayout.setVisibility(View.INVISIBLE);
										swipeRightLayout.setVisibility(View.INVISIBLE);
									}
								} else {
									swipeLeftLayout.setVisibility(View.VISIBLE);
									swipeRightLayout.setVisibility(View.INVISIBLE);
								}
								Log.d(logTag, "swipe_left been set: VISIBLE");
								Log.d(logTag, "swipe_right been set: INVISIBLE");
							} else {
								swipeLeftLayout.setVisibility(View.VISIBLE);
								swipeRightLayout.setVisibility(View.VISIBLE);
								Log.d(logTag, "swipe_left been set: VISIBLE");
								Log.d(logTag, "swipe_right been set: VISIBLE");
							}
						}
					}
				} catch (Throwable ignored) {}
			}

			@Override
			public void onPageSelected(int position) {
				try {
					if (messagesCursor != null && messagesCursor.getCount() >= 0) {
						if (position == 0 || position < (messagesCursor.getCount())) {
							if (position == 0) {
								Log.d(logTag, "position" + position);
								if (messagesCursor.getCount() != 0 && messagesCursor.getCount() != 1) {
									swipeLeftLayout.setVisibility(View.INVISIBLE);
									swipeRightLayout.setVisibility(View.VISIBLE);
								} else {
									if (swipeLeftLayout != null && swipeRightLayout != null) {
										swipeLeftLayout.setVisibility(View.INVISIBLE);
										swipeRightLayout.setVisibility(View.INVISIBLE);
									}
								}
								Log.d(logTag, "swipe_left been set: INVISIBLE");
								Log.d(logTag, "swipe_right been set: VISIBLE");
							} else {
								swipeLeftLayout.setVisibility(View.VISIBLE);
								swipeRightLayout.setVisibility(View.VISIBLE);
								Log.d(logTag, "position" + position);
								Log.d(logTag, "swipe_left been set: VISIBLE");
								Log.d(logTag, "swipe_right been set: VISIBLE");
							}
						}
						if (position > 0 || (position == messagesCursor.getCount() - 1)) {
							if (position == messagesCursor.getCount() - 1) {
								if (messagesCursor.getCount() != 0 && messagesCursor.getCount() != 1) {
									swipeLeftLayout.setVisibility(View.VISIBLE);
									swipeRightLayout.setVisibility(View.INVISIBLE);
								} else {
									if (swipeLeftLayout != null && swipeRightLayout != null) {
										swipeLeftLayout.setVisibility(View.INVISIBLE);
										swipeRightLayout.setVisibility(View.INVISIBLE);
									}
								}
								Log.d(logTag, "swipe_left been set: VISIBLE");
								Log.d(logTag, "swipe_right been set: INVISIBLE");
							} else {
								swipeLeftLayout.setVisibility(View.VISIBLE);
								swipeRightLayout.setVisibility(View.VISIBLE);
								Log.d(logTag, "swipe_left been set: VISIBLE");
								Log.d(logTag, "swipe_right been set: VISIBLE");
							}
						}
					}
				} catch (Throwable ignored) {}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * set Messaging Adapter (Without pager Listener)
	 */
	private void setupMessagingAdapter() {
		// Refreshes the filter and keys first because the message query depends on them, then
		// loads the pager with new data and updates the badge; failures are swallowed.
		try {
			Log.d(logTag, "setMessagingAdapter");
			initMessageData();
			messagePager = (WrapContentViewPager) rootView.findViewById(R.id.pager);
			updateMessageAdapter(true);
			refreshMessageBadge();
		} catch (Throwable ignored) {}
	}

	/**
	 * Swipe Button listener
	 */
	private void setupSwipeButtons() {
		// Wires the arrow buttons to move the pager one page with a 200 ms scroll, showing a toast
		// at either end; the right arrow's end is the message cursor's count.
		swipeLeftLayout = (LinearLayout) rootView.findViewById(R.id.swipe_left);
		swipeRightLayout = (LinearLayout) rootView.findViewById(R.id.swipe_right);
		leftArrowImage = (ImageView) rootView.findViewById(R.id.left_image_view);
		rightArrowImage = (ImageView) rootView.findViewById(R.id.right_image_view);

		swipeLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (messagePager.getCurrentItem() - 1 >= 0) {
						messagePager.setDurationScroll(200);
						messagePager.setCurrentItem(messagePager.getCurrentItem() - 1, true);
					} else {
						Toast.makeText(getActivity(), "No More Messages", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		});
		swipeRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (messagePager.getCurrentItem() + 1 < messagesCursor.getCount()) {
						messagePager.setDurationScroll(200);
						messagePager.setCurrentItem(messagePager.getCurrentItem() + 1, true);
					} else {
						Toast.makeText(getActivity(), "No More Messages", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		});
	}

	/**
	 * @param isNewAdapterRequired reloads the message cursor when true
	 */
	private void updateMessageAdapter(Boolean isNewAdapterRequired) {
		// With true the message cursor is re-queried; with false the current cursor is reused. The
		// adapter is created once and attached to the pager, and later calls hand it the cursor
		// and notify it. Errors are swallowed.
		try {
			Log.d(logTag, "setOrUpdateMessageAdapter");
			if(isNewAdapterRequired)
				messagesCursor = TaskManager.getMessageDetails(getActivity(), taskFilter, masterDataKeyOne, masterDataKeyTwo);
			if (messageAdapter == null) {
				messageAdapter = new CustomPagerAdapter(getActivity(), messagesCursor, 1, this, masterDataKeyOne, masterDataKeyTwo);
				messagePager.setAdapter(messageAdapter);
			} else {
				messageAdapter.changeCursor(messagesCursor);
				messageAdapter.notifyDataSetChanged();
			}
		} catch (Throwable ignored) {}

	}

	/**
	 * after every message been closed
	 * the current pager will be set to initial view.
	 */
	private void resetPagerToFirst() {
		// Returns the pager to its first message only when messaging is enabled and the pager
		// layout is visible; errors are ignored.
		Log.d(logTag, "setPagerLayoutToFirst");
		try {
			if (messagingStatus == 1) {
				if (pagerLayout != null && pagerLayout.getVisibility() == View.VISIBLE) {
					messagePager.setCurrentItem(0);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Sizes the pending tab from dp values using the screen density, so 110 dp wide and 2 dp high
	 * become 220 by 4 pixels at density 2.0; it returns early when the tab has no layout params.
	 * isTabHasMore adds the pending count to the label, as in "Pending - 5 ".
	 */
	private void updatePendingTab(int widthValueInDp, int heightValueInDp, boolean isTabHasMore) {
		Log.d(logTag, "setPendingTab");
		ViewGroup.LayoutParams layoutParams = pendingTab.getLayoutParams();
		if (layoutParams == null) return;
		int pixel1dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthValueInDp, getResources().getDisplayMetrics());
		int pixel2dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightValueInDp, getResources().getDisplayMetrics());
		layoutParams.width = pixel1dp;
		layoutParams.height = pixel2dp;
		pendingTab.setLayoutParams(layoutParams);
		if (isTabHasMore) {
			pendingTaskText.setText("Pending - " + (pendingTasks != null ? pendingTasks.size() : 0) + " ");
		} else {
			pendingTaskText.setText("Pending");
		}
	}

    /**
     * Chooses between the two header layouts. With messaging on, the message pager is set up when
     * the message table exists, and unless requiredToAddMessageAgain is true the pending tab
     * becomes the wide 110 dp tab with its count. With messaging off, the pager is hidden, the
     * count goes into the status text and the tab shrinks to 62 dp.
     */
    private void updatePendingTaskInfo(Boolean requiredToAddMessageAgain) {
        try {
            Log.d(logTag, "setPendingTaskInfo");
            messagingStatus = CollectionConfigManager.getInstance(getActivity()).getMessagingFeatureStatus();
            if (messagingStatus == 1) {
				if(DatabaseManager.tableExists(DatabaseManager.getInstance().getCollectionDb(), "TOPAZ_Message_Master"))
					setupMessagingAdapter();
                if (!requiredToAddMessageAgain) {
                    updatePendingTab(110, 2, true);
                }
            } else {
                if (pagerLayout != null && pagerLayout.getVisibility() == View.VISIBLE) {
                    pagerLayout.setVisibility(View.GONE);
                }
                taskStatusText.setText("" + (pendingTasks != null ? pendingTasks.size() : 0) + " " + getActivity().getResources().getString(R.string.store_landing_pending_task));
                taskStatusText.setTypeface(fontProvider.getRegularTypeface());
                updatePendingTab(62, 2, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Sets the header strip height for the messaging mode: 52 dp with the status text visible when
	 * messaging is off, 3 dp with it hidden when on; at density 2.0 that is 104 or 6 pixels.
	 */
	private void updateMessagingHeight() {

		try{
			messagingStatus = CollectionConfigManager.getInstance(getActivity()).getMessagingFeatureStatus();
			Log.d(logTag, "messaging_feature_status : "+ messagingStatus);
			if(messagingStatus != 1){
				Log.d(logTag, "messaging_feature_status is disabled ");
				float scale = getActivity().getResources().getDisplayMetrics().density;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.height = (int) (52 * scale);
				horizontalScrollLayout.setLayoutParams(params);
				taskStatusText.setVisibility(View.VISIBLE);


			}else{
				Log.d(logTag, "messaging_feature_status is enabled ");
				float scale = getActivity().getResources().getDisplayMetrics().density;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.height = (int) (3 * scale);
				horizontalScrollLayout.setLayoutParams(params);
				taskStatusText.setVisibility(View.GONE);
			}

		}catch(Exception e){

			e.printStackTrace();
		}

	}

	/**
	 * A device without a GPS provider skips the location requirement and goes straight to the
	 * device-time check with the saved request. Otherwise a dialog offers the location settings,
	 * started by the activity with request code 113; the dialog itself does not resume the start.
	 */
	private void showGpsRequiredDialog() {
		LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		if (service.getProvider(LocationManager.GPS_PROVIDER) == null){
			checkDeviceTimeThenStart(pendingPosition, pendingAcaState, pendingFlag);
		} else {
			DialogInterface.OnClickListener positiveGpsListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int id) {
					getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 113);
			    }
			};
			showInfoDialog(R.string.tasknotsupport_title, R.string.gps_deactive_dialog_msg, positiveGpsListener, null);
		}
	}

	/**
	 * Copies the current selection into a new taskData. The employee id comes from the current
	 * employee, or from the login's collector id when there is none, and stays unset while the
	 * fragment is detached. Values are stored as strings, so later code parses storeNumber and
	 * taskNumber back to ints.
	 */
	private void buildTaskContext() {
		taskData = new TaskInfo();
		taskData.weekNumber = String.valueOf(weekNumber);
		if(getActivity()!=null) {
			if(AuthenticationManager.getInstance(getActivity()).getCurrentEmployee() != null) {
			taskData.employeeId = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId;
			} else {
				taskData.employeeId = AuthenticationManager.getInstance(getActivity()).getLoginInfo().collectorId;
			}
		}
		taskData.storeNumber = String.valueOf(storeNumber);
		taskData.taskNumber = String.valueOf(taskNumber);
		taskData.taskType = taskType;
		taskData.subTaskType = subTaskType;
	}

	/**
	 * Loads the store groups of a week for the current employee; BuildTaskListTask calls it off
	 * the main thread.
	 */
	private ArrayList<ShelfTaskSnapshot> loadTasksForWeek(Context context, int week) {
		String employeeId = AuthenticationManager.getInstance(context).getCurrentEmployee().employeeId;
		return TaskFactory.loadTasks(getActivity(), employeeId, "" + week);
	}

	/**
	 * Logs the care-threshold warning, records the action through logAction and shows its title
	 * and description. Both OK and cancel continue to checkLocationAndStart with the same
	 * arguments, so the dialog warns but does not block; blocking by action type happens later in
	 * startTaskCollection.
	 */
	private void showAcaWarning(final int position, final CareThreshold acaState, final boolean flag){
		final String title = acaState.getTitle();
		final String msg = acaState.getDescription();
		TaskDataSource taskDataSource = TaskManager.getInstance();
		LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
				"Affordable Care", "Affordable Care: " + acaState.getLowerValue() / 60 + "-" + acaState.getUpperValue() + " hours warning displayed",
				ILogManager.LogCategory.WARNING);
		taskDataSource.logAction(getActivity(), weekNumber, storeNumber, taskNumber, acaState.getActionType(), acaState.getDescription());
		showMessageDialog(title, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				checkLocationAndStart(position, acaState, flag);
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				checkLocationAndStart(position, acaState, flag);
			}
		});
	}

	/**
	 * Passes today's date, formatted month-day-year with hyphens, and the device id to
	 * addMissingTimeRows for the selected task.
	 */
	private void recordTaskAccess(final TaskInfo selectedTask) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
		String date = format.format(new Date());
		String deviceId =  DeviceUtil.getDeviceId(getActivity());
		TaskManager.getInstance().addMissingTimeRows(selectedTask,date,deviceId);
	}

	/**
	 * Shows an OK dialog; OK cancels it and also finishes the activity when finishActivity is
	 * true.
	 */
	private void showMessageDialog(String msg, final boolean finishActivity, String dialogTitle) {
		final DialogInterface.OnClickListener dialogClickListener =
				(dialog, which) -> {
					dialog.cancel();
					if (finishActivity) {
						getActivity().finish();
					}
				};
		DialogHelper.showOkDialog(getActivity(), dialogTitle, msg, dialogClickListener, null);
	}

	/**
	 * Converts the configured threshold from minutes to milliseconds and reports whether the
	 * difference is strictly greater; for example 5 minutes gives 300000 ms, so a gap of exactly
	 * 300000 ms is not flagged. A config error returns false.
	 */
	private boolean isDeviceTimeOff(long difference){
			Log.d(logTag, "checkDeviceTime()");
	    try {
			int threshold_limit = CollectionConfigManager.getInstance(getActivity()).getDeviceNetworkTimeDifferenceThreshold();
			Log.d(logTag, "threshold_limit: " + threshold_limit);
			threshold_limit=threshold_limit*60*1000;
			Log.d(logTag, "threshold_limit: " + threshold_limit);
			if (difference > threshold_limit)
				return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Asks whether to finish open timesheet entries before syncing. Yes opens the time details
	 * list when reloadOrRecords returns true, otherwise the timesheet home. No continues to the
	 * normal sync confirmation with the message and sync type chosen by the caller.
	 */
	private void showOpenTimesheetDialog(String msg, final boolean finishActivity, String dialogTitle, int messageId, SyncType syncType) {

		DialogInterface.OnClickListener yesDialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Log.i(logTag, "Mobile data SYNC activated");
				arg0.cancel();
				Intent intent = null;
				if (TimeSheetManager.getInstance().reloadOrRecords(getActivity())) {
					intent = new Intent(getActivity(), TimeDetailsListActivity.class);
				} else {
					intent = new Intent(getActivity(), InStoreTimesheetHomeActivity.class);
				}
				startActivity(intent);
			}
		};

		DialogInterface.OnClickListener noDialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Log.i(logTag, "Mobile data SYNC de-activated");
					syncOperations.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, messageId, syncType, syncCallback, 0);
			}
		};

		showAlertDialogRes(R.string.ca_timesheet_open_entry,
				R.string.ca_timesheet_sync_open_entry_mesg,
				yesDialogListener,
				noDialogListener,
				null);
	}

	/**
	 * Offers a sync when the last sync is older than the configured interval
	 */
	private void checkSyncOverdue() {
		// Shows the sync-not-done dialog when the stamp from getNextSyncTime is set and lies
		// further back than the configured interval; with a 24 hour interval, a stamp 30 hours old
		// triggers it. A stamp of 0 never does.
		try {
			long lastSyncStamp = syncManager.getNextSyncTime();
			long currentTimeMillis = System.currentTimeMillis();
			long syncWarningInterval = CollectionConfigManager.getInstance(getActivity()).getSyncFrequencyMillis();
			if (lastSyncStamp != 0L && currentTimeMillis - lastSyncStamp > syncWarningInterval) {
				showSyncNotDoneDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * OK closes the warning; the task start continues only when the device/network time setting
	 * does not block collection, otherwise the user stays on the list.
	 */
	private void showDeviceTimeWarning(String msg, final boolean finishActivity, String dialogTitle, final int taskIndex, final CareThreshold acaState, final boolean flag) {
		final DialogInterface.OnClickListener dialogClickListener =
				(dialog, which) -> {
					Log.d(logTag, "showDeviceNetworkTimeDifferenceAlert");
					dialog.cancel();
					if (!Boolean.valueOf(CollectionConfigManager.getInstance(getActivity()).isDeviceNetworkTimeTaskCollectionEnabled())) {
						Log.d(logTag, "Continue Task Collection");
						startTaskCollection(taskIndex, acaState, flag);
					} else {
                        Log.d(logTag, "Task Collection is Blocked so return to dashboard");
                    }
		};
		DialogHelper.showOkDialog(getActivity(), dialogTitle, msg, dialogClickListener, null);
	}

    /**
     * Only with internet, downloads upgrade info on a background thread; a true result opens a
     * dialog whose OK calls openAppStorePage. A detached fragment yields false and no dialog.
     */
    private void checkForAppUpdate(){
        if(DeviceUtil.checkInternet(getActivity())){
			class UpdateCheckTask extends AsyncTask<String, Integer, Boolean> {

				@Override
				protected Boolean doInBackground(String... params) {
					return getActivity() != null
							? SyncManager.getInstance(getActivity().getApplicationContext()).downloadUpgradeInfo(true)
							: false;
				}

				@Override
				protected void onPostExecute(final Boolean result) {
					super.onPostExecute(result);
					if (result) {
						DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								DialogHelper.openAppStorePage(StoreLandingFragment.this.getActivity());
							}
						};

                        DialogHelper.showOkDialogFromResources(getActivity(),R.string.app_upgrade_alert_title, R.string.error_app_upgrade_cancelled_msg, positiveListener, null);
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
			}
			new UpdateCheckTask().execute("");
        }
    }

	/**
	 * Warns that the device is away from the store, naming its address, city and zip; OK continues
	 * the saved start request through the device-time check, cancel drops it.
	 */
	private void showGpsSettingsDialog() {
		final DialogInterface.OnClickListener positiveGpsListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int id) {
				checkDeviceTimeThenStart(pendingPosition, pendingAcaState, pendingFlag);
			}
		};
		final DialogInterface.OnCancelListener cancListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		};
		String title = getActivity().getResources().getString(R.string.tasknotsupport_title);
		String message = getActivity().getResources().getString(R.string.gps_setting_two_dialog_msg, storeAddress+","+storeCity+","+storeZip);
		showOptionDialog(title, message, positiveGpsListener, null, cancListener);
	}

	/**
	 * Storage gate for the PRO custom task. Low internal storage fails first. When
	 * shouldSkipSecondaryCheck returns false the check passes at once; when it returns true,
	 * removable storage must be present and have enough space. Each failure logs, shows a dialog
	 * and returns false.
	 */
	private boolean checkStorageConditions() {
		Log.d(logTag, "checkSdCardAndLowMemoryConditions");
		if (IRIApplication.storageLow) {
			LogUtil.logAppMessage(
					getActivity().getApplicationContext(),
					"",
					"Internal STORAGE",
					"Internal memory is Low",
					ILogManager.LogCategory.INFO);
			showInfoDialog(R.string.imaging_error_title,
					R.string.memory_warning_message, null, null);
			return false;
		} else if (!StorageManager.getInstance().shouldSkipSecondaryCheck()) {
			return true;
		} else {
			if (!StorageManager.getInstance().hasRemovableStorage()) {
				LogUtil.logAppMessage(
						getActivity().getApplicationContext(),
						"",
						"External STORAGE",
						"Sd Card is not present",
						ILogManager.LogCategory.INFO);
				showInfoDialog(R.string.imaging_error_title,
						R.string.sdcard_not_present_message, null, null);
				return false;
			} else if (!StorageManager.getInstance().checkSdCardSpace(
					getActivity().getApplicationContext())) {
				LogUtil.logAppMessage(
						getActivity().getApplicationContext(),
						"",
						"External STORAGE",
						"Sd card memory is running low",
						ILogManager.LogCategory.INFO);
				showInfoDialog(R.string.imaging_error_title,
						R.string.memory_warning_message, null, null);
				return false;
			}
		}
		return true;
	}

	/**
	 * INVISIBLE rather than GONE keeps the footer's space in the layout when the list is empty.
	 */
	private void updateFooterVisibility(ArrayList<ShelfTaskSnapshot> filteredList){
		LinearLayout footer =(LinearLayout) rootView.findViewById(R.id.footerContainer);
		View divider = rootView.findViewById(R.id.storeLandingdividerRow);
		if(filteredList.isEmpty()){
			footer.setVisibility(View.INVISIBLE);
			divider.setVisibility(View.INVISIBLE);
		}else{
			footer.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Stores an empty string as the saved password in the login preferences; apply writes it
     * asynchronously and errors are ignored.
     */
    private void clearSavedPassword() {
        try {
            SharedPreferences preferences = getActivity().getSharedPreferences("login", 0);
            SharedPreferences.Editor editor = preferences.edit();
            try {
                editor.putString("PREF_KEY_PWD","");

            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.apply();
        }catch (Exception ignored){}
    }

	/**
	 * Shows a non-cancelable indeterminate wait dialog and returns it so the caller can dismiss
	 * it.
	 */
	private ProgressDialog showProgressDialog(Context context) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setCancelable(false);
		progress.setIndeterminate(true);
		progress.setMessage(context.getResources().getString(
				R.string.please_wait));
		progress.show();
		return progress;
	}

	/**
	 * The saved password expires a configured number of days after the last login session:
	 * threshold = last session time + days × DAY_IN_MILLIS, so 30 days adds 2,592,000,000 ms. Past
	 * that point the password is cleared and the user logged out; errors are ignored.
	 */
	private void checkPasswordExpiry() {
		try {
			Log.d(logTag, "clearSavedLoginSession");
			long currentTimeStamp = Calendar.getInstance().
					getTimeInMillis();
			long thresholdTimeStamp = SyncManager.getInstance(getActivity())
					.getLastLoginSessionTime()
					+ ((long) CollectionConfigManager.
					getInstance(getActivity()).getLoginSessionExpiryFrequency() *
					DateUtils.DAY_IN_MILLIS);
			Log.d(logTag, "CurrentTime is: " + DateTextFormatter.formatTimeMillis(
					currentTimeStamp, "dd/MM/yyyy hh:mm:ss.SSS"));
			Log.d(logTag, "thresholdTimeStamp is: " + DateTextFormatter.formatTimeMillis(
					thresholdTimeStamp, "dd/MM/yyyy hh:mm:ss.SSS"));
			if (currentTimeStamp > thresholdTimeStamp) {
                Toast.makeText(getActivity(), "Resetting the Password", Toast.LENGTH_SHORT).show();
                clearSavedPassword();
                logout();
			}
		}catch (Exception ignored){}

	}

	private void collapseAllGroups() {
		int groupCount = taskListAdapter.getGroupCount();
		for (int count = 0; count < groupCount; count++) {
			expandableList.collapseGroup(count);
		}
	}

	/**
	 * Orders tasks by the priority of their ship day; tasks without a priority come last
	 */
	private ArrayList<ShelfTaskSnapshot> sortTasksByPriority(ArrayList<ShelfTaskSnapshot> tasks) {
		// Groups whose ship day gives a non-zero index from DayUtils.dayNameToIndex are sorted
		// ascending by that index, and groups with index 0 follow in their original order.
		// Collections.sort is stable, so equal indexes keep their input order: groups G1 to G4
		// with indexes 3, 0, 1, 3 come out as G3, G1, G4, G2.
		class PriorityEntry {
			int priority;
			ShelfTaskSnapshot task;

			public PriorityEntry(int priority, ShelfTaskSnapshot task) {
				this.priority = priority;
				this.task = task;
			}
		}
		ArrayList<PriorityEntry> prioritized = new ArrayList<>();
		ArrayList<ShelfTaskSnapshot> unprioritized = new ArrayList<>();
		Iterator<ShelfTaskSnapshot> iterator = tasks.iterator();
		while (iterator.hasNext()) {
			ShelfTaskSnapshot task = iterator.next();
			int priority = DayUtils.dayNameToIndex(task.shipDay);
			if (priority != 0) {
				prioritized.add(new PriorityEntry(priority, task));
				continue;
			}
			unprioritized.add(task);
		}
		Collections.sort(prioritized, new Comparator<PriorityEntry>() {
			@Override
			public int compare(PriorityEntry first, PriorityEntry second) {
				int firstPriority = first.priority;
				int secondPriority = second.priority;
				if (firstPriority == secondPriority) {
					return 0;
				}
				return firstPriority > secondPriority ? 1 : -1;
			}
		});
		ArrayList<ShelfTaskSnapshot> sorted = new ArrayList<>();
		for (PriorityEntry entry : prioritized) {
			sorted.add(entry.task);
		}
		if (unprioritized.size() > 0) {
			for (int i = 0; i < unprioritized.size(); i++) {
				sorted.add(unprioritized.get(i));
			}
		}
		return sorted;
	}

	private void checkDeviceTimeThenStart(final int taskIndex, final CareThreshold acaState, final boolean flag) {
		// Uses the gap measured by the last syncNetworkTime run: when it exceeds the configured
		// minutes and the device is online, the time warning decides whether to continue;
		// otherwise, or if reading the config throws, startTaskCollection runs directly. With a 5
		// minute threshold, a 6 minute gap while online shows the warning.
		try{
			int threshold_limit = CollectionConfigManager.getInstance(getActivity()).getDeviceNetworkTimeDifferenceThreshold();
			Log.d(logTag, "threshold_limit: "+ threshold_limit);
			threshold_limit=threshold_limit*60*1000;
			Log.d(logTag, "threshold_limit: "+ threshold_limit);
			if((timeDifference > threshold_limit)  &&  DeviceUtil.checkInternet(StoreLandingFragment.this.getActivity()))
            {
                Log.d(logTag, "Threshold reached so show alert");
                String title = "Warning!";
                showDeviceTimeWarning(getActivity().getString(R.string.device_network_time_diff), false, title, taskIndex,acaState, flag);
            }
			else
            {
                Log.d(logTag, "Threshold not reached so continue task collection");
                startTaskCollection(taskIndex, acaState, flag);
            }
		}
		catch(Exception e){
			e.printStackTrace();
			startTaskCollection(taskIndex, acaState, flag);
		}
	}

	private void configureScanner() {
		// On the first visit, marked by SAVED_SCAN_TYPE_INDEX still being -1, copies the scan_type
		// preference into it and sets IS_SCAN_TYPE_VISION_SCAN to true when that index is 0; later
		// visits change nothing.
		try{
			Log.d(logTag,"configureDefaultScannerPreferences");
			int savedScanTypIndex = PrefsUtil.getInt2(getActivity(), 0, "scan_type");
			int scanTypeIndexPreference = PrefsUtil.getInt2(getActivity(), -1, "SAVED_SCAN_TYPE_INDEX");
			Log.d(logTag,"scanType: "+savedScanTypIndex);
			Log.d(logTag,"savedPos: "+scanTypeIndexPreference);
			if (scanTypeIndexPreference == -1) {
				// first time the dashboard is visited
				Log.d(logTag, "First Visit to Dashboard");
				PrefsUtil.putInt(getActivity(), savedScanTypIndex, "SAVED_SCAN_TYPE_INDEX");
				PrefsUtil.putBoolean(getActivity(), (savedScanTypIndex == 0) ?true:false, "IS_SCAN_TYPE_VISION_SCAN");
			}
		}catch (Exception ignored){}
	}

	private void checkLocationAndStart(final int taskIndex, final CareThreshold acaState, final boolean flag){
		// Applies the task's GPS setting before starting. It saves the request for later
		// resumption, reads the employee's dry-run flag and the task's setting, and adjusts the
		// setting: dry-run 2 turns 3 into 2, and a location loaded for the store number at 0,0
		// lowers anything above 1 to 1. So setting 3 with dry-run 2 and no stored coordinates ends
		// as 1. taskData must already be built by buildTaskContext.
		pendingPosition = taskIndex; pendingFlag = flag; pendingAcaState = acaState;
		String employeeId = taskData.employeeId, taskIdText = taskData.taskNumber;
		int storeIdNumber = Integer.parseInt(taskData.storeNumber);
		deviceLocation = TaskManager.loadLocation(getActivity(), storeIdNumber);
		int dryRunAllowedForEmployee = TaskManager.fetchDryRunFlag(employeeId);
		int gpsSettingsState = TaskManager.fetchGpsSetting(taskIdText);

		if(dryRunAllowedForEmployee==2 && gpsSettingsState==3)
			gpsSettingsState=2;
		if(deviceLocation.getLatitude()==0.0 && deviceLocation.getLongitude()==0.0 && gpsSettingsState>1){
			gpsSettingsState=1;
		}

		// set GPS tracking update frequency to configured GPS acceptable range
		float gpsAcceptableRange = CollectionConfigManager.getInstance(getActivity()).getGpsAcceptableRange();
		// The service update interval takes the configured acceptable range, or 1 when that range
		// is 0.
		if(gpsService!=null)
			gpsService.setUpdateIntervalMinutes(gpsAcceptableRange==0.0F ? 1.0F : gpsAcceptableRange);

			// 0 skips GPS and clears the service's coordinates; 1 needs GPS on; 2 also needs the
			// distance between the service's last location and the loaded store location to stay
			// within the value from getGpsUpdateFrequency, or shows a dialog whose OK still
			// continues; 3 blocks with an OK-only dialog when a GPS lock is granted and the
			// distance is too far, and otherwise behaves like 2. Missing locations let the start
			// continue, and other values do nothing.
			switch(gpsSettingsState){
				case 0: //0: Do not perform GPS check
				if(gpsService!=null)
					gpsService.clearCoordinates();
				checkDeviceTimeThenStart(taskIndex, acaState, flag);
				break;
				case 1: //1: Proceed if gps is turned on
					if(isGpsEnabled()){
						refreshStoreLocation();
						checkDeviceTimeThenStart(taskIndex, acaState, flag);
					} else{
						showGpsRequiredDialog();
					}
						break;
				case 2: //2: Proceed if store and device are no further apart than the configured range
					if(isGpsEnabled()) {
						final float maxDistance = CollectionConfigManager.getInstance(getActivity()).getGpsUpdateFrequency();
						refreshStoreLocation();
						deviceLocation = TaskManager.loadLocation(getActivity(), storeIdNumber);
						if (storeLocation != null && deviceLocation != null) {
							Double distanceBetweenInYards = distanceInYards(storeLocation, deviceLocation);
							LogUtil.logAppMessage(getActivity(), "", "StoreLandingFragment", "Store and Device Distance: " + distanceBetweenInYards + " yards and GPS_Setting = 2", ILogManager.LogCategory.INFO);
							if (distanceBetweenInYards > maxDistance) {
								showGpsSettingsDialog();
							} else {
								checkDeviceTimeThenStart(taskIndex, acaState, flag);
							}

						} else {
							checkDeviceTimeThenStart(taskIndex, acaState, flag);
						}
					}
					else{
						showGpsRequiredDialog();
					}
						break;
				case 3: //3 : Lock down to configured availability range
					if(isGpsEnabled()) {
						final float maxDistance = CollectionConfigManager.getInstance(getActivity()).getGpsUpdateFrequency();
						refreshStoreLocation();
						deviceLocation = TaskManager.loadLocation(getActivity(), storeIdNumber);
						final GPSTrackerService trackerService = gpsService;
						// checkAndSetRequest must return true for the hard limit to apply; without
						// that lock the softer dialog used by case 2 appears instead.
						if (storeLocation != null && deviceLocation != null && trackerService != null && trackerService.checkAndSetRequest(storeIdNumber)) {
							Double distanceBetweenInYards = distanceInYards(storeLocation, deviceLocation);
							LogUtil.logAppMessage(getActivity(), "", "StoreLandingFragment", "Store and Device Distance: " + distanceBetweenInYards + " yards and GPS_Setting = 3", ILogManager.LogCategory.INFO);
							if (distanceBetweenInYards > maxDistance) {
								showInfoDialog(R.string.tasknotsupport_title, R.string.gps_setting_three_dialog_msg,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {

											}
										}, null);
							} else {
								checkDeviceTimeThenStart(taskIndex, acaState, flag);
							}
						}
						else{
							if (storeLocation != null && deviceLocation != null) {
								Double distanceBetweenInYards = distanceInYards(storeLocation, deviceLocation);
								LogUtil.logAppMessage(getActivity(), "", "StoreLandingFragment", "Store and Device Distance: " + distanceBetweenInYards + " yards and GPS_Setting = 3" + " GPS_lock= false", ILogManager.LogCategory.INFO);
									if (distanceBetweenInYards > maxDistance) {
											showGpsSettingsDialog();
									} else {
											checkDeviceTimeThenStart(taskIndex, acaState, flag);
									}
							}
							else {
									checkDeviceTimeThenStart(taskIndex, acaState, flag);
							}

						}
					}
					else{
						showGpsRequiredDialog();
					}
						break;
				default:
					break;
			} //end  switch
	}

	private void startTaskCollection(int taskIndex, CareThreshold acaState, boolean flag) {

		// Final checks before help or the task opens, in order: with timesheetStatus 1, an open
		// task entry or no active timesheet record stops with a message; with status 0, a
		// care-threshold action of BLOCKALL or EXIT stops silently and BLOCKNEW stops unless the
		// task was already transmitted. The visit is then recorded and the task type decides the
		// rest.
		if (timesheetStatus==1 && TimeSheetManager.getInstance().hasOpenTaskEntry(getActivity())) {
			final String weekUncollectedTitle = getResources().getString(R.string.ca_new_timesheet_warning_title);
			final String weekUncollectedMessage = getResources().getString(R.string.ca_timesheet_task_open_entry_error);
			showMessageDialog(weekUncollectedMessage, false, weekUncollectedTitle);
			return;
		}
		if (timesheetStatus==1 && !TimeSheetManager.getInstance().hasActiveRecords(getActivity())) {
			final String weekUncollectedTitle = getResources().getString(R.string.ca_new_timesheet_warning_title);
			final String weekUncollectedMessage = getResources().getString(R.string.ca_timesheet_open_time_sheet_record_msg);
			showMessageDialog(weekUncollectedMessage, false, weekUncollectedTitle);
			return;
		}
		TaskDataSource taskDataSource = TaskManager.getInstance();
		try {
		if (timesheetStatus == 0 && acaState!=null && acaState.getActionType()!=null){
			if (acaState.getActionType().equalsIgnoreCase("BLOCKALL")
					|| acaState.getActionType().equalsIgnoreCase("EXIT")
					|| acaState.getActionType().equalsIgnoreCase("BLOCKNEW")) {
				if (acaState.getActionType().equalsIgnoreCase("BLOCKNEW")) {
					boolean transmitted = taskDataSource.isTaskTransmitted(getActivity(), taskData);
					if (!transmitted) {
						return;
					}
				} else
					return;
			}
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		recordTaskAccess(taskData);// to check the entry into task
		if (taskData.taskType != null && taskData.taskType.equalsIgnoreCase("DISPLAY")) {
			// taskIndex is used as a group index into the adapter's current groups. When the ship
			// day is not NA, isBeforeWeek is false and compareWeekDay returns 3, a warning is
			// shown and the task does not start.
			String shipDay = taskListAdapter.getGroups().get(taskIndex).shipDay;
			long now = System.currentTimeMillis();
			boolean flagweek = DayUtils.isBeforeWeek(shipDay, now, weekNumber);
			if (!shipDay.equals("NA") && !flagweek && (DayUtils.compareWeekDay(shipDay, Long.valueOf(now)) == 3))
			{
				showMessage(R.string.BFDwarning_title, R.string.BFDwarning_message);
				return;
			}
			Enumeration<TaskCollectionState> questions = Collections.enumeration(
					TaskFactory.buildTaskItems(getActivity().getApplicationContext(),
							Integer.parseInt(taskData.taskNumber), Integer.parseInt(taskData.storeNumber)));
			//Filter for Display Location Question
			displayLocationRequired = false;
			// Every question of the task is scanned, and one QUESTION named Display Location is
			// enough; only a DISPLAY task with such a question continues toward launchHelp.
			while (questions.hasMoreElements()) {
				TaskCollectionState question = questions.nextElement();
				if (question.displayType.equals(TaskSetupContract.DisplayCollectionType.QUESTION) && question.name.equals("Display Location")) {
					displayLocationRequired = true;
				}
			}

			if (displayLocationRequired) {
				this.taskHelper = TaskManager.getInstance();
				// renameCustomQuestionColumn runs before hasCustomAnswers is checked; without
				// lookup answers the task cannot start.
				this.taskHelper.renameCustomQuestionColumn();
				boolean isCustomOptionLookUpDataAvailable = this.taskHelper.hasCustomAnswers();
				if (isCustomOptionLookUpDataAvailable != true) {
					showMessage(R.string.tasknotsupport_title, R.string.displayoptionsmissing_message);
					return;
				} else {
					boolean taskCollected = isTaskAlreadyCollected(Integer.parseInt(taskData.taskNumber));

					if (taskCollected) {
						DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, "Task is already collected. Please go to previous task and recollect.",
								dismissClickListener, null);
						return;
					}

					// validate outlet dictionary changes
					int outletValidationStatus = CollectionConfigManager.getInstance(getActivity()).getOutletTypeValidationStatus();
					int dictionaryValidationStatus = CollectionConfigManager.getInstance(getActivity()).getDictionaryValidationStatus();
					// When outlet validation is on and the outlet type needs a dictionary refresh,
					// the start stops: with dictionary validation 1 only a message appears,
					// otherwise a dialog whose yes opens help anyway. An exception in this block
					// falls through to launchHelp.
					if (outletValidationStatus == 1) {
						try {
							int storeId = Integer.valueOf(taskData.storeNumber);
							String outletType = TaskManager.getInstance().getOutletType(storeId);

							if (taskHelper.isDictionaryRefreshNeeded(outletType)) {
								if (dictionaryValidationStatus == 1) {
									showMessage(R.string.tasknotsupport_title, R.string.dictionary_refresh_message);
								} else {
									final boolean finalFlag = flag;
									DialogInterface.OnClickListener yesDialogListener = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											launchHelp(Integer.parseInt(taskData.taskNumber), finalFlag);

										}
									};

									DialogInterface.OnCancelListener cancelDialogListener = new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {

										}
									};
									String title = getActivity().getResources().getString(R.string.tasknotsupport_title);
									String description = getActivity().getResources().getString(R.string.dictionary_refresh_message);
									int icon = -1;
									int theme = 1;
									DialogHelper.showConfigurableDialog(getActivity(), title, description,
											yesDialogListener, cancelDialogListener, icon, theme);
								}
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					launchHelp(Integer.parseInt(taskData.taskNumber), flag);
				}
			}
		} else {
			// Only SHELFPLS, CUSTOM and ITEMSEND can start from this branch; any other type gets
			// the unsupported message.
			if (taskData.taskType != null && (taskData.taskType.equalsIgnoreCase("SHELFPLS") || taskData.taskType.equalsIgnoreCase("CUSTOM") || taskData.taskType.equalsIgnoreCase("ITEMSEND"))) {

				// A CUSTOM task with sub-type PRO also needs the storage checks to pass, the
				// proactive database to be available and a recent sync.
				if (taskData.taskType.equalsIgnoreCase("CUSTOM") && taskData.subTaskType != null
						&& taskData.subTaskType.equals("PRO")) {
					if (!checkStorageConditions()) {
						return;
					} else {
						if (!DatabaseManager.getInstance().isProactiveDbAvailable()) {
							showInfoDialog(R.string.proactive_launch_error_title, R.string.proactive_launch_error_msg1, null, null);
							return;
						}
						if (!TaskManager.getInstance().isSyncRecent(getActivity())) {
							showInfoDialog(R.string.proactive_launch_error_title, R.string.proactive_launch_error_msg2, null, null);
							return;
						}
					}
				}
				// A task already collected in another week of its collection range is refused, and
				// the message names that week from conflictWeek.
				boolean taskCollected = isTaskAlreadyCollected(Integer.parseInt(taskData.taskNumber));
				if (taskCollected) {
					String weekUncollectedMessage = String.format(getResources().getString(R.string.multi_week_dialog), taskData.taskNumber, Integer.valueOf(conflictWeek));
					DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, weekUncollectedMessage,
							dismissClickListener, null);
					return;
				}
				launchHelp(Integer.parseInt(taskData.taskNumber), flag);
			} else {
				showMessage(R.string.tasknotsupport_title, R.string.tasknotsupport_message);
			}

		}

	}

	private long syncNetworkTime() {
		// Measures the device clock against network time on a background thread. With internet, a
		// GET with 60 second timeouts reads the HTTP Date header and parses it in UTC with the
		// HTTP date pattern; the string from DateTextFormatter.formatUtcNow is parsed with the
		// same format, so both values are whole seconds. The absolute gap goes into timeDifference
		// and is returned; no internet or a failure before the gap is computed returns -1 and
		// keeps the previous gap.
		Log.d(logTag, "syncNetworkTime");
		try {
			if (DeviceUtil.checkInternet(getActivity())) {
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 60000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 60000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpGet httpGet = new HttpGet("https://google.com/");
				// Make the Http Call
				HttpResponse response = httpClient.execute(httpGet);
				// Handle the response
				StatusLine status = response.getStatusLine();
				// Any status other than 200 closes the body and becomes an IOException, which ends
				// in a return of -1.
				if (status.getStatusCode() != HttpStatus.SC_OK) {
					response.getEntity().getContent().close();
					throw new IOException(status.getReasonPhrase());
				}
				// Get the HTTP HEADER
				Header headerDate = response.getFirstHeader("Date");
				httpClient.getConnectionManager().shutdown();
				Date networkDate = null;
				String networkDateStr = headerDate.getValue();
				DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				networkDate = format.parse(networkDateStr);
				long timeMilliseconds = networkDate.getTime();
				Calendar networkCal = Calendar.getInstance();
				networkCal.setTimeInMillis(timeMilliseconds);
				Log.d(logTag, "Network Date is success: "+networkDateStr);
				Log.d(logTag, "Network Date is millis : "+timeMilliseconds);
				// Get System date and format
				String systemDateStr = DateTextFormatter.formatUtcNow("EEE, dd MMM yyyy HH:mm:ss zzz");
				Date systemDate = format.parse(systemDateStr);
				long sysTimeMillis =  systemDate.getTime();
				Calendar systemCal = Calendar.getInstance();
				systemCal.setTimeInMillis(sysTimeMillis);
				Log.d(logTag, "System Date is success: "+systemDateStr);
				Log.d(logTag, "System Date is millis: "+sysTimeMillis);

				// Example: network 10:00:00 and device 10:07:30 give 450000 ms, and swapping the
				// two gives the same value.
				long difference = 0;

				if (sysTimeMillis > timeMilliseconds) {
					// system is greater
					Log.d(logTag, "Date is System time is greater: ");
					difference = sysTimeMillis - timeMilliseconds;
				} else if(timeMilliseconds > sysTimeMillis) {
					// network time is greater
					Log.d(logTag, "Date is Network time is greater: ");
					difference = timeMilliseconds - sysTimeMillis;
				} else{
					// in sync
					Log.d(logTag, "Network and system time is in sync ");
				}
				timeDifference = difference;
				Log.d(logTag, "Date is Difference: " + timeDifference);

				String msg2 = "Device Time is: "+systemCal.getTime()+" Network Time is: "+networkCal.getTime();
				// Above the threshold the gap is logged as an error and a status row is stored
				// with the current week count, device id, collector id (or the last collector
				// setting) and the message; otherwise it is logged as info.
				if(isDeviceTimeOff(timeDifference)){

						LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
								logTag, msg2,
								ILogManager.LogCategory.ERROR);

						ShelfRecord sync = new ShelfRecord();
						int iriWeek = WeekCalendar.countWeeks(Calendar.getInstance());
						String collectorId = taskData.employeeId;
						sync.setStatus(iriWeek);
						sync.setCode(DeviceUtil.getDeviceId(getActivity()));
						if(collectorId!=null) {
							sync.setLabel(collectorId);
						} else {
							sync.setLabel(SettingsManager.getInstance().getStringSetting(getActivity(), "lastCollectorId"));
						}
						sync.setCreatedAt(System.currentTimeMillis());
					    sync.setOwner(msg2);
                        TaskManager.getInstance().insertSyncStatus(getActivity().getApplicationContext(), sync);


				}
				else{
					LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
							logTag, msg2,
							ILogManager.LogCategory.INFO);

				}
				return timeDifference;
			}
		} catch (ClientProtocolException e) {
			Log.d("Response", e.getMessage());
		} catch (IOException e) {
			Log.d("Response", e.getMessage());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1L;
	}

	private String formatWeekLabel(int position) {
		// Label for the position-th day key: weekday name, month name, day of month and year in US
		// English, taken from the start time of that day's first record.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(groupedTasks.get(groupedTasks.keySet().toArray()[position]).get(0).getStartTime());
		int YEAR = cal.get(Calendar.YEAR);
		int DATE = cal.get(Calendar.DAY_OF_MONTH);
		String month   = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
		String dayOfWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);

		String date = cal.getDisplayName(Calendar.DATE, Calendar.LONG, Locale.US);

		String sb = "";
		String week = dayOfWeek + ", " + month + " " + DATE + ", " + YEAR;
		sb = sb + week;
		return sb;

	}

	private void downloadUserMessages(){
		// With internet, downloads user messages on a background thread. On success the message
		// icon is shown; if the pager layout has been found the pager and badge reload and return
		// to page one, otherwise updatePendingTaskInfo lays the header out. All errors are
		// swallowed.
		Log.d(logTag, "Download User Messages now");
		try {

			if (DeviceUtil.checkInternet(StoreLandingFragment.this.getActivity())) {
				Log.d(logTag, "Init syncNewUserMessagesTask");
				class UserMessageSyncTask extends AsyncTask<String, Integer, Boolean> {

					@Override
					protected Boolean doInBackground(String... params) {

						boolean isUsermessagesDownloaded = false;
						try {
							if (StoreLandingFragment.this.getActivity() != null) {
								isUsermessagesDownloaded = SyncManager.getInstance(StoreLandingFragment.this.getActivity().getApplicationContext()).downloadUserMessages(true);
								Log.d(logTag, "isUsermessagesDownloaded: " + isUsermessagesDownloaded);
							}
						} catch (Throwable ignored) {}
						return isUsermessagesDownloaded;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							try {
								Log.d(logTag, "Populate message list");

								scanForm.messagingIconNotVisible = false;
								notifySettings(scanForm);
								if (pagerLayout != null) {
									updateMessageAdapter(true);
									refreshMessageBadge();
									resetPagerToFirst();

								} else {
									updatePendingTaskInfo(false);
								}
							} catch (Throwable ignored) {}
						}
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
				}
							final UserMessageSyncTask usermessagetask = new UserMessageSyncTask();
							usermessagetask.execute("");
						}
		} catch (Throwable ignored) {}

	}

	private void createMessagingTable() {
		// Creates the message table keyed by MessageID when the collection database exists and the
		// table does not; updatePendingTaskInfo sets up messaging only if this table exists, so
		// BuildTaskListTask calls this before it.
		Log.d(logTag, "createMessagingTable");
		SQLiteDatabase collectionDB = DatabaseManager.getInstance().getCollectionDb();
		DatabaseManager dbManager = DatabaseManager.getInstance();
		if (collectionDB != null) {
			Log.d(logTag, "Collection DB Exists");
			if (!DatabaseManager.tableExists(dbManager.getCollectionDb(), "TOPAZ_Message_Master")) {
				Log.d(logTag, "TOPAZ_Message_Master doesn't exists");
				collectionDB
						.execSQL("CREATE TABLE IF NOT EXISTS TOPAZ_Message_Master ( " +
								"MessageID INTEGER, " +
								"From_name TEXT, " +
								"Subject TEXT, " +
								"Body TEXT, " +
								"Priority INTEGER, " +
								"Valid_From_Date LONG, " +
								"Valid_To_Date LONG, " +
								"Read_Status BOOLEAN, " +
								"Employee_ID TEXT( 16 ), " +
								"TaskDB_Create_Timestamp LONG, " +
								"Message_Status TEXT, " +
								"PRIMARY KEY (MessageID));");
			}
		}
	}

	private void updateBuildFlavor() {
		// Sets the configured environment to prod on each resume and logs it.
		Log.d(logTag, "updateBuildFlavor");
		try {
			CollectionConfigManager.getInstance(getActivity()).setEnvironment("prod");
			Log.d(logTag, "Build Favor is: "+CollectionConfigManager.getInstance(getActivity()).getEnvironment());
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void expandAllGroups() {
		// Fills in missing child titles through TaskFactory.getLabel for every group before
		// expanding them all; the group click listener fills them the same way one group at a
		// time.
		Iterator<ShelfTaskSnapshot> groupItr = taskListAdapter.getGroups().iterator();
		while(groupItr.hasNext()) {
			ShelfTaskSnapshot group = groupItr.next();
			for(DisplayConfig option : group.tasks) {
				if(option.title == null) {
					option.title = TaskFactory.getLabel(getActivity(), option.taskId);
				}
			}
		}
		int groupCount = taskListAdapter.getGroupCount();
		for (int count = 0; count < groupCount; count++) {
			expandableList.expandGroup(count);
		}
	}

	@SuppressLint("SimpleDateFormat")
    private void refreshLastUpdated() {
		// Sets the header title to today's weekday and date from DateTextFormatter.
		Long updateTime = System.currentTimeMillis();
		String updateTimeStr = getString(R.string.date_NA);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(updateTime);
		updateTimeStr = DateTextFormatter.formatWeekdayAndDate(getActivity(), updateTime);
		notifyTitle(updateTimeStr);
	}

	public void retryLocationCheck(){
		// Public entry to repeat the location check with the request saved by the last
		// checkLocationAndStart call.
		checkLocationAndStart(pendingPosition, pendingAcaState, pendingFlag);
	}

	public void initSyncData() {
		// The last assignment wins, so master data settings come from SettingsManager. The keys
		// are set only when area, market and territory ids all differ from -1, and then hold the
		// area and territory ids; the market id is only checked.
		Log.d(logTag, "initSyncData");
		ISettingsManager.SettingsType settingsType = ISettingsManager.SettingsType.MASTER_DATA;
		StoreLandingFragment.this.masterDataSettings =
				(MasterDataSettings) SettingsFactory.getSettings(settingsType);
		StoreLandingFragment.this.masterDataSettings =
                (MasterDataSettings)SettingsFactory.getSettings(settingsType);
		StoreLandingFragment.this.masterDataSettings = SettingsManager.getInstance().
                getMasterDataSettings(getActivity());
		if(StoreLandingFragment.this.masterDataSettings!=null
				&& StoreLandingFragment.this.masterDataSettings.getAreaId() != -1L
                && StoreLandingFragment.this.masterDataSettings.getMarketId() != -1L
                && StoreLandingFragment.this.masterDataSettings.getTerritoryId() != -1L){
            masterDataKeyOne = Long.toString(StoreLandingFragment.this.masterDataSettings.getAreaId());
            masterDataKeyTwo = Long.toString(StoreLandingFragment.this.masterDataSettings.getTerritoryId());
        }

	}

	@Override
	public void onMessageBadgeReady(MessageIcon paramBadge) {
		// Stores the badge handed in so refreshMessageBadge can update it.
		Log.d(logTag, "onMessageIconInitialized");
		messageBadge = paramBadge;
	}

	/**
	 * The header is 40 dp. The message icon shows only when the feature status is 1.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void resetScanForm() {
		// Sets up the header after super.resetScanForm: logo, 40 dp height, message icon by
		// feature status, week picker and drawer icon visible.
		super.resetScanForm();
		scanForm.leftImageResId = R.drawable.icon_logo_header;
		Context context = getActivity();

		// update last updated text
		Long updateTime = System.currentTimeMillis();
		String updateTimeStr = getString(R.string.date_NA);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(updateTime);
		updateTimeStr = DateTextFormatter.formatWeekdayAndDate(context, updateTime);
		scanForm.height = 40;
		messagingStatus = CollectionConfigManager.getInstance(getActivity()).getMessagingFeatureStatus();
		if(messagingStatus == 1) {
			scanForm.messagingIconNotVisible = false;
		}else{
			scanForm.messagingIconNotVisible = true;
		}
		// show options
		scanForm.weekManagerVisible = true;
		scanForm.drawerIconVisible = true;
	}

	public boolean isTaskAlreadyCollected(int taskNumber){


        // Returns true only when the task's setup row exists, the table named IC00 followed by the
        // task number exists, weekNumber lies in the setup's start to end weeks, the type is
        // SHELFPLS or CUSTOM, and the provider returns a row whose week is non-zero and differs
        // from taskData.weekNumber. With weeks 10 to 13, selected week 12 and a row at week 11, it
        // returns true and conflictWeek becomes 11. conflictWeek is set from any returned row, and
        // every failure returns false.
        try {
            boolean retval=false;
			Cursor setup = (taskHelper = TaskManager.getInstance()).queryTaskSetup(getActivity(), taskNumber);
			try {
			if (setup != null && setup.moveToFirst()) {
					int collectionStartWeek = setup.getInt(setup.getColumnIndex("start_week"));
					int collectionEndWeek = setup.getInt(setup.getColumnIndex("end_week"));
					if (DatabaseManager.tableExists(DatabaseManager.getInstance().getCollectionDb(), "IC00" + taskNumber)) {
						if (collectionStartWeek <= weekNumber && weekNumber <= collectionEndWeek) {
							String itemcode = "";
							String taskCollectWeek = "";
							String nameAttribute = "";
							if(taskData!=null && taskData.taskType!=null)
							{
								if (taskData.taskType.equalsIgnoreCase("SHELFPLS")) {
									itemcode = "UPC_NUMBER";
									taskCollectWeek = "IRI_Week";
									nameAttribute = "SHELF";
								}
								else if (taskData.taskType.equalsIgnoreCase("CUSTOM")) {
									itemcode = "UPC_number";
									taskCollectWeek = "IRI_Week";
									nameAttribute = "Collect_method";
								} else {
									return false;
								}
							}

							// The provider receives the task, week range, type, store and the
							// type's column names as selection arguments; only the first returned
							// row is read.
							Cursor collectRecord = getActivity().getContentResolver().query(
									CollectionProvider.icTableDataUri, null, null,
									new String[]{"" + taskNumber, "" + collectionStartWeek,
											"" + collectionEndWeek, taskData.taskType, taskData.storeNumber, itemcode, taskCollectWeek, nameAttribute},
									null);
							if (collectRecord != null && collectRecord.moveToFirst() && collectRecord.getCount()>0) {
										int collectWeek = collectRecord.getInt(collectRecord
												.getColumnIndex(taskCollectWeek));
										conflictWeek = collectWeek;
										if(collectWeek!=0 && collectWeek!=Integer.parseInt(taskData.weekNumber)){
											retval=true;
										}
							}
							if (collectRecord != null) {
								collectRecord.close();
							}
						}
					}
				return retval;
			}
			} finally {
				if (setup != null) {
					setup.close();
				}
			}
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the screen and wires everything once per view: the previous menu receiver is
		// unregistered before a new one registers, sync state is read before buildMenuItems2 picks
		// the sync icon, and the header is laid out for the messaging mode. It ends by checking
		// whether a sync is overdue.
		Log.d(logTag, "getFragmentView");
		if (menuReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(menuReceiver);
		}
		menuReceiver = new MenuClickReceiver(this);
		syncManager = SyncManager.getInstance(getActivity());
		syncState = syncManager.getSyncState();
		inputMethods = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		rootView = inflater.inflate(R.layout.store_landing, container, false);
		expandableList = (ExpandableListView) rootView.findViewById(R.id.taskList);
		slidingPane = (RelativeLayout) rootView.findViewById(R.id.slidingLayout);
		searchView = (SearchView) rootView.findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		allTab = rootView.findViewById(R.id.allTab);
		pendingTab = rootView.findViewById(R.id.pendingTab);
		allTab.setVisibility(View.GONE);
		pendingTab.setVisibility(View.VISIBLE);
		allTaskText = (TextView) rootView.findViewById(R.id.allTaskTextView);
		settingsList = (ListView) rootView.findViewById(R.id.settingItemListView);
		noResultText = (TextView) rootView.findViewById(R.id.noresultTextView);
		fontProvider = FontManager.getInstance(getActivity().getApplicationContext());
		buildMenuItems2();
		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped entry is identified by its unselected icon id. Screens that receive a
				// week get weekNumber, or weekNumber - 1 when it is ahead of the current week
				// count; week 12 with a count of 11 passes 11.
				Arrays.fill(selectedTabs, false);
				selectedTabs[position] = true;
				int selectedIcon = menuIconsUnselected.get(position).intValue();
				if (selectedIcon != R.drawable.tasks_unselected) {
					if (selectedIcon == R.drawable.assignments_unselected) {
						Intent intent = new Intent(getActivity(), AssignmentManagerActivity.class);
						if (weekNumber > WeekCalendar.countWeeks(Calendar.getInstance())) {
							intent.putExtra("WeekNumber", weekNumber - 1);
						} else {
							intent.putExtra("WeekNumber", weekNumber);
						}
						startActivity(intent);
					} else if (selectedIcon == R.drawable.reports_unselected) {
						Intent intent = new Intent(getActivity(), IRICollectionSummaryActivity.class);
						if (weekNumber > WeekCalendar.countWeeks(Calendar.getInstance())) {
							intent.putExtra("WeekNumber", weekNumber - 1);
						} else {
							intent.putExtra("WeekNumber", weekNumber);
						}
						startActivity(intent);
					} else if (selectedIcon == R.drawable.timesheets_unselected) {
						taskHelper = TaskManager.getInstance();
						String employeeId;
						try {
							employeeId = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId;
						} catch (Exception e) {
							employeeId = AuthenticationManager.getInstance(getActivity()).getUserId();
						}
						// Timesheets need the pay rate table and hasUnpaidQuestions; then the
						// in-store timesheet home opens when employees exist and status is 1,
						// otherwise the weekly timesheet. The employee id falls back to the user
						// id if the current employee cannot be read.
						if (taskHelper.hasPayRateTable() && taskHelper.hasUnpaidQuestions(employeeId, 0)) {
							if (timesheetList != null && timesheetList.size() > 0 && timesheetStatus == 1) {
								Intent intent = new Intent(getActivity(), InStoreTimesheetHomeActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(), IRITimesheetActivity.class);
								if (weekNumber > WeekCalendar.countWeeks(Calendar.getInstance())) {
									intent.putExtra("WeekNumber", weekNumber - 1);
								} else {
									intent.putExtra("WeekNumber", weekNumber);
								}
								TaskManager.getInstance().renameCustomQuestionColumn();
								startActivity(intent);
							}
						} else {
							showInfoDialog(R.string.sync_error_title,
									R.string.display_pay_rate_table_error, null, null);
						}
					} else if (selectedIcon == R.drawable.settings_unselected) {
						Intent intent = new Intent(getActivity(), IRISettingsActivity.class);
						if (weekNumber > WeekCalendar.countWeeks(Calendar.getInstance())) {
							intent.putExtra("WeekNumber", weekNumber - 1);
						} else {
							intent.putExtra("WeekNumber", weekNumber);
						}
						startActivity(intent);
					} else if (selectedIcon != R.drawable.sync_green && selectedIcon != R.drawable.sync_red) {
						if (selectedIcon == R.drawable.logs_unselected_icon) {
							Intent intent = new Intent(getActivity(), IRILogsActivity.class);
							if (weekNumber > WeekCalendar.countWeeks(Calendar.getInstance())) {
								intent.putExtra("WeekNumber", weekNumber - 1);
							} else {
								intent.putExtra("WeekNumber", weekNumber);
							}
							intent.putExtra("com.cysania.collection.intent.IS_SETTINGS_ENABLED", true);
							startActivity(intent);
						} else if (selectedIcon == R.drawable.help_unselected) {
							Intent intent = new Intent(getActivity(), IRIHelpActivity.class);
							if (weekNumber > WeekCalendar.countWeeks(Calendar.getInstance())) {
								intent.putExtra("WeekNumber", weekNumber - 1);
							} else {
								intent.putExtra("WeekNumber", weekNumber);
							}
							startActivity(intent);
						} else if (selectedIcon == R.drawable.ic_support) {
							DialogInterface.OnClickListener listener = (dialog, which) -> dialog.dismiss();
							createConfirmDialog(listener).show();
						} else if (selectedIcon == R.drawable.more_icon) {
							Intent intent = new Intent(getActivity(), IRIMoreActivity.class);
							if (weekNumber > WeekCalendar.countWeeks(Calendar.getInstance())) {
								intent.putExtra("WeekNumber", weekNumber - 1);
							} else {
								intent.putExtra("WeekNumber", weekNumber);
							}
							startActivity(intent);
						}
					} else {
						// sync item: pick a delta or full sync depending on how old the last sync is
						initSyncCallback();
						long lastSyncStamp = syncManager.getLastSyncTime();
						long diffWeeks = DateTextFormatter.weeksSince(lastSyncStamp);
						int fullSyncStatus = CollectionConfigManager.getInstance(getActivity()).getFullSyncRequiredStatus();
						int weekCountFrequency = CollectionConfigManager.getInstance(getActivity()).getWeekCountFrequency();
						Log.d(logTag, "weekCountFrequency: " + weekCountFrequency);
						int messageId = R.string.sync_delta_confirmation_msg;
						SyncType syncType;
						// With full-sync-required status 1, a delta sync is chosen when the last
						// login stamp is set and no more than weekCountFrequency weeks old;
						// otherwise a delta needs a last sync no more than 3 weeks old. Anything
						// else is a full sync with the full-sync message; frequency 4 and 5 weeks
						// since login gives full.
						if (fullSyncStatus == 1) {
							Log.d(logTag, "FULL SYNC REQUIRED STATUS TRUE");
							long lastLoginStamp = syncManager.getElapsedTime();
							long weekFrequency = DateTextFormatter.weeksSince(lastLoginStamp);
							Log.d(logTag, "weekFrequency: " + weekFrequency);
							if (lastLoginStamp != 0L && weekFrequency <= weekCountFrequency) {
								Log.d(logTag, "DELTA SYNC NOW");
								syncType = SyncType.SYNC_DELTA;
							} else {
								Log.d(logTag, "FULL SYNC NOW");
								syncType = SyncType.SYNC_FULL;
								messageId = R.string.sync_full_confirmation_msg;
							}
						} else {
							Log.d(logTag, "FULL SYNC REQUIRED STATUS FALSE");
							if (lastSyncStamp != 0L && diffWeeks <= 3L) {
								Log.d(logTag, "DELTA SYNC NOW");
								syncType = SyncType.SYNC_DELTA;
							} else {
								Log.d(logTag, "FULL SYNC NOW");
								syncType = SyncType.SYNC_FULL;
								messageId = R.string.sync_full_confirmation_msg;
							}
						}
						// Timesheet status 0 goes straight to confirmation; otherwise open
						// timesheet entries are offered for completion before the sync.
						if (timesheetStatus == 0) {
							syncOperations.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, messageId, syncType, syncCallback, 0);
						} else if (TimeSheetManager.getInstance().reloadOrRecords(getActivity())) {
							showOpenTimesheetDialog("Timesheet entries exist with no End Time specified.  Would you like to finalize Timesheet?",
									false, "Open Record", messageId, syncType);
						} else {
							syncOperations.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, messageId, syncType, syncCallback, 0);
						}
					}
				}
				// Every tap refreshes the highlight and closes the drawer.
				menuAdapter.notifyDataSetChanged();
				drawerLayout.closeDrawers();
			}
		});
		allTaskText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Shows every store of the week sorted, marks the All view, collapses search and
                // switches the tab highlight.
                ArrayList<ShelfTaskSnapshot> filteredTasksAll1 = sortTasksByPriority(allWeekTasks);
                showingPending = true;
                noResultText.setVisibility(View.GONE);
                collapseSearch();
                if (taskListAdapter != null) {
                    taskListAdapter.setGroups(filteredTasksAll1);
                    taskListAdapter.notifyDataSetChanged();
					updateFooterVisibility(filteredTasksAll1);

				}
                allTaskText.setTypeface(fontProvider.getBoldTypeface());
                pendingTaskText.setTypeface(fontProvider.getRegularTypeface());
                allTab.setVisibility(View.VISIBLE);
                pendingTab.setVisibility(View.GONE);
                notifySettings(scanForm);
			}
		});
		pendingTaskText = (TextView) rootView.findViewById(R.id.pendingTaskTextView);
		pendingTaskText.setTypeface(fontProvider.getBoldTypeface());
		pendingTaskText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showingPending = false;
                noResultText.setVisibility(View.GONE);
                collapseSearch();
                // rebuildTaskList(true) rebuilds the Pending view from the full week list rather
                // than from what is currently shown.
                rebuildTaskList(true);
                pendingTaskText.setTypeface(fontProvider.getBoldTypeface());
                allTaskText.setTypeface(fontProvider.getRegularTypeface());
                allTab.setVisibility(View.GONE);
                pendingTab.setVisibility(View.VISIBLE);
			}
		});
		collapseText = (TextView) rootView.findViewById(R.id.collapseTextView);
		expandText = (TextView) rootView.findViewById(R.id.expandTextView);
		expandText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                noResultText.setVisibility(View.GONE);
                expandAllGroups();
			}
		});
		collapseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                noResultText.setVisibility(View.GONE);
                collapseAllGroups();
			}
		});
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Fills missing child titles of the group; returning false lets the list expand or
				// collapse it as usual.
				for (DisplayConfig option : taskListAdapter.getGroups().get(groupPosition).tasks) {
					if (option.title == null) {
						option.title = TaskFactory.getLabel(getActivity(), option.taskId);
					}
				}
				taskListAdapter.notifyDataSetChanged();
				return false;
			}
		});
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Log.d(logTag, "onChildClick");
				// Future weeks are refused for userRole 0. Otherwise the selection fields are
				// copied from the child and its group, and a null type asks for a data refresh.
				// The care threshold is computed from the current week's pending count; timesheet
				// status 1 skips the warning, and a threshold with title and description shows it
				// first. Returning true consumes the click.
				selectedTask = (DisplayConfig) taskListAdapter.getChild(groupPosition, childPosition);
				if (weekNumber > WeekCalendar.countWeeks(Calendar.getInstance()) && userRole == 0) {
					showMessage(R.string.futureweek_not_supported_title, R.string.futureweek_not_supported_msg);
					return true;
				}
				taskNumber = selectedTask.taskId;
				taskName = selectedTask.title;
				taskType = selectedTask.taskType;
				storeNumber = selectedTask.storeNumber;
				subTaskType = selectedTask.subtitle;
				storeName = taskListAdapter.getGroups().get(groupPosition).storeName;
				storeAddress = taskListAdapter.getGroups().get(groupPosition).address;
				storeCity = taskListAdapter.getGroups().get(groupPosition).city;
				storeZip = taskListAdapter.getGroups().get(groupPosition).zipCode;
				if (taskType == null) {
					showMessage(R.string.task_data_refresh_error_title, R.string.error_task_data_refresh_needed);
					return true;
				}
				buildTaskContext();
				taskHelper = TaskManager.getInstance();
				try {
					CareThreshold acaThreshold = TimeTrackerManager.getInstance(getActivity())
							.resolveTimeRule(WeekCalendar.getWeekIndex(Calendar.getInstance()), taskData.employeeId,
									taskHelper.getPendingCount(getActivity(), taskData, WeekCalendar.getWeekIndex(Calendar.getInstance())));
					if (timesheetStatus == 1) {
						checkLocationAndStart(groupPosition, acaThreshold, false);
					} else if (acaThreshold != null && acaThreshold.getTitle() != null && acaThreshold.getDescription() != null) {
						showAcaWarning(groupPosition, acaThreshold, false);
					} else {
						checkLocationAndStart(groupPosition, acaThreshold, false);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Log.e("---ISSUE IN ACA CALC---", "Issue occured checking aca thresholds. ");
				}
				return true;
			}
		});
		horizontalScrollLayout = (RelativeLayout) rootView.findViewById(R.id.horizontalScrollParentLayout);
		taskStatusText = (TextView) rootView.findViewById(R.id.taskStatusTextView);
		taskStatusText.setTypeface(fontProvider.getRegularTypeface());
		updateMessagingHeight();
		drawerLayout = (DrawerLayout) rootView.findViewById(R.id.mainSlidingPaneLayout);
		menuPullImage = (ImageView) rootView.findViewById(R.id.menuPullIcon);
		menuPullImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(getClassName(), "mSlideBarButton clicked");
				toggleMenuDrawer();
			}
		});
		menuBackImage = (ImageView) rootView.findViewById(R.id.menubackIcon);
		menuBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawers();
			}
		});
		// While the drawer moves or is open the pull icon and color bar hide; they reappear when
		// the slide offset returns to 0.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				collapseSearch();
				drawerOpen = true;
				drawerLayout.openDrawer(slidingPane);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				collapseSearch();
				drawerOpen = false;
				drawerLayout.closeDrawers();
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				if (drawerOpen) {
					leftColorBar.setVisibility(View.GONE);
					menuPullImage.setVisibility(View.GONE);
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				if (slideOffset != 0.0) {
					leftColorBar.setVisibility(View.GONE);
					menuPullImage.setVisibility(View.GONE);
				} else {
					leftColorBar.setVisibility(View.VISIBLE);
					menuPullImage.setVisibility(View.VISIBLE);
				}
			}
		});
		leftColorBar = (ImageView) rootView.findViewById(R.id.leftcolorbar);
		// Touching the search view expands it; returning false lets normal touch handling
		// continue.
		searchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchView.onActionViewExpanded();
				return false;
			}
		});
		TaskDataSource taskDataSource = TaskManager.getInstance();
		IAuthenticationManager authManager = AuthenticationManager.getInstance(getActivity());
		// userRole stays 0 when no employee is logged in.
		if (authManager != null && authManager.getCurrentEmployee() != null) {
			userRole = taskDataSource.getFutureWeekAccess(AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId);
		}
		messagingStatus = CollectionConfigManager.getInstance(getActivity()).getMessagingFeatureStatus();
		if (messagingStatus == 1) {
			scanForm.messagingIconNotVisible = false;
		} else {
			scanForm.messagingIconNotVisible = true;
		}
		Log.d(logTag, "messaging_feature_status: " + messagingStatus);
		notifySettings(scanForm);
		// Header and pager are put in the state for the messaging mode before any list has loaded.
		updatePendingTaskInfo(Boolean.FALSE);
		resetPagerToFirst();
		checkSyncOverdue();
		return rootView;
	}

	public void launchTask() {
		// Prepares data for the selected task and opens its screen. A DISPLAY task numbered 8000
		// has its sequence, record, timesheet and image data reset and opens the display location
		// screen when displayLocationRequired is set. SHELFPLS and CUSTOM prepare in background
		// tasks; ITEMSEND prepares on the calling thread and opens the new-item screen, logging
		// any failure.
		taskHelper = TaskManager.getInstance();
		if (taskType != null && taskType.equalsIgnoreCase("DISPLAY")
				&& taskNumber == 8000) {
			taskHelper.clearSequenceRecords(getActivity()
					.getApplicationContext(), taskNumber);
			taskHelper.clearAllRecords(getActivity());
			taskHelper.createTimesheetTable(getActivity());
			taskHelper.clearImageRecords(getActivity(), taskNumber);
			if (displayLocationRequired) {
				launchDisplayLocation(taskNumber);
			}
		} else {
			if (taskType != null && taskType.equalsIgnoreCase("SHELFPLS")) {
				new ShelfTaskLaunchTask(getActivity()).execute();
			} else if (taskType != null
					&& taskType.equalsIgnoreCase("CUSTOM")) {
				new CustomTaskLaunchTask(getActivity()).execute();
			} else if (taskType != null && taskType.equalsIgnoreCase("ITEMSEND")) {
				try {
					// When an upgrade returns false, the related data is cleared before the
					// per-task records are reset.
					if(!ShelfImagesLogUpgrade.upgrade()){
						taskHelper.clearCollectionData(getActivity());
					}
					if(!ShelfImagesUpgrade.upgrade()) {
						taskHelper.clearAllTasks(getActivity());
					}
					taskHelper.createNewItemImagesIndex();
					taskHelper.clearAllRecords(getActivity());
					taskHelper.createTimesheetTable(getActivity());
					taskHelper.getRecordsById(getActivity(), taskNumber);
					taskHelper.clearRecordsForTask(getActivity(), taskNumber);
					taskHelper.clearTaskRecords(getActivity(), taskNumber);
					taskHelper.clearItemsForTask(getActivity(), taskNumber);
					taskHelper.clearCollectionRecords(getActivity(), taskNumber);
					NewItemCollectionDao.getInstance().setMode(taskNumber,getActivity());
					launchNewItem();
				} catch (Exception e1) {
					LogUtil.logAppMessage(
							getActivity().getApplicationContext(),
							"",
							"Newitem task",
							"Failed to launch Newitem task:" + e1.getMessage(),
							ILogManager.LogCategory.FAILURE_BOLD);
				}
			}
		}
	}

	public boolean sendToBackground() {
		// Moves the whole task to the background instead of closing it; it returns true in every
		// case.
		getActivity().moveTaskToBack(true);
		return true;
	}

	/**
	 * Selecting a week marks collection active and sets forceReload and weekLoadPending, so
	 * refreshScreen keeps this week, reloads its tasks and resets the adapter's week filter.
	 * Choosing week 15 leaves weekNumber at 15 instead of the first week from getRecentWeeks.
	 */
	@Override
	public void onWeekChanged(int selectedWeek) {
		weekNumber = selectedWeek;
		((IRIStoreLandingActivity) getActivity()).collectionActive = true;
		forceReload = true;
		weekLoadPending = true;
		refreshScreen();
	}

	/**
	 * @param requiredToAddMessageAgain - is used if pager is to be added again
	 */
	public void setMessagingListener(MessageIcon badge, Boolean requiredToAddMessageAgain) {
		// Toggles the message pager. With false and the pager visible, it returns to page one,
		// hides the pager and widens the pending tab with its count; with true and the pager
		// hidden, it shows the pager, wires the arrows and page listener and narrows the tab. The
		// existing cursor is reused and errors are swallowed.
		Log.d(logTag, "setMessagingListener");
		try {
			messageBadge = badge;
			pagerLayout = (FrameLayout) rootView.findViewById(R.id.pagerLayout);
			updateMessageAdapter(false);
			Log.d(logTag, "Messages exists");
			if (messagesCursor != null && messagesCursor.getCount() >= 0) {
				if (!requiredToAddMessageAgain) {
					if (pagerLayout != null && pagerLayout.getVisibility() == View.VISIBLE) {
						messagePager.setCurrentItem(0);
						pagerLayout.setVisibility(View.GONE);
						updatePendingTab(110, 2, true);
					}
				} else {
					if (pagerLayout != null && pagerLayout.getVisibility() == View.GONE) {
						pagerLayout.setVisibility(View.VISIBLE);
						setupSwipeButtons();
						setupPagerListener();
						updatePendingTab(62, 2, false);
					}
				}
			}
		} catch (Throwable ignored) {}
	}

	/**
	 * Closes the drawer when it is open at the start edge, otherwise opens it through
	 * toggleMenuDrawer.
	 */
	@Override
	public void onDrawerRequested() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
		} else {
			toggleMenuDrawer();
		}
	}

	/**
	 * Cleans up after task screens: request 99 deletes the illustration folder named with the task
	 * number padded to six digits, so 42 gives Illustration_000042, and drops the task's movement
	 * table; request 98 only drops the table. Cleanup errors are logged and the result still goes
	 * to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if(requestCode==99){
				String task = String.format("%06d", Integer.valueOf(taskNumber));
				QuestionCache questionCache = QuestionCache.getInstance();
				String internalPath = StorageManager.getInstance().getInternalFilesPath();
				questionCache.deleteRecursively(internalPath + File.separator + "IRI" + File.separator + "Illustration" + File.separator + "Illustration_" + task);
				String tableName = TaskManager.movementTablePrefix + taskNumber;
				DatabaseManager.getInstance().getTaskDb().execSQL("DROP TABLE IF EXISTS " + tableName);
			}else if(requestCode==98){
				String tableName = TaskManager.movementTablePrefix + taskNumber;
				DatabaseManager.getInstance().getTaskDb().execSQL("DROP TABLE IF EXISTS " + tableName);
			}
		}catch (Exception e1){
			e1.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates the Bluetooth scan helper from the application context when the fragment attaches;
	 * onResume and onDestroy use it.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		bluetoothHelper =  new BtScanUtils(getActivity().getApplicationContext());
	}

		/**
		 * Prepares the databases, builds the task click listener, takes the first week from
		 * getRecentWeeks and marks collection active so the first BuildTaskListTask loads tasks.
		 * It then schedules the update check and message download and loads the timesheet flags.
		 */
		@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		TaskDataSource taskDataSource = TaskManager.getInstance();
		taskDataSource.probeProvider(getActivity());
		taskDataSource.clearAllRecords(getActivity());
		taskDataSource.createTimesheetTable(getActivity());
		taskDataSource.createInStoreNotificationTable(getActivity());
		taskDataSource.ensureAccruedCountLogTable(getActivity());
		taskDataSource.refreshCollection(getActivity());
		taskDataSource.probeSetupTable(getActivity());
		taskDataSource.warmUpcProvider(getActivity());
		CollectionDb.renameAttributeColumn();
		taskDataSource.renameCustomQuestionColumn();
		messagingStatus = CollectionConfigManager.getInstance(getActivity()).getMessagingFeatureStatus();
        // Given to DashboardAdapter; it copies the selection like the child click path and passes
        // whether the selected week is ahead of the current week count as the flag.
        taskClickListener = new TaskClickListener() {
            @Override
            public void onTaskClicked(int selectedTaskPosition, View v,
                                      DisplayConfig taskLevelItem,
                                      ShelfTaskSnapshot shelfTask) {
				taskNumber = taskLevelItem.taskId;
				taskName = taskLevelItem.title;
				taskType = taskLevelItem.taskType;
				storeNumber = taskLevelItem.storeNumber;
				storeName = shelfTask.storeName;
				storeAddress = shelfTask.address;
				storeCity = shelfTask.city;
				storeZip = shelfTask.zipCode;
				subTaskType = taskLevelItem.subtitle;
				buildTaskContext();
				boolean acaMode = weekNumber > WeekCalendar.countWeeks(Calendar.getInstance());  //Week selection in Future

                taskHelper = TaskManager.getInstance();
				try {
					CareThreshold acaThreshold = TimeTrackerManager.getInstance(getActivity())
							.resolveTimeRule(WeekCalendar.getWeekIndex(Calendar.getInstance()), taskData.employeeId,
									taskHelper.getPendingCount(getActivity(),taskData,WeekCalendar.getWeekIndex(Calendar.getInstance())));
					if (timesheetStatus == 1) {
						checkLocationAndStart(selectedTaskPosition, acaThreshold, acaMode);
					} else if (acaThreshold != null && acaThreshold.getTitle() != null && acaThreshold.getDescription() != null) {
						showAcaWarning(selectedTaskPosition, acaThreshold, acaMode);
					} else {
						checkLocationAndStart(selectedTaskPosition, acaThreshold, acaMode);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Log.e("---ISSUE IN ACA CALC---", "Issue occured checking aca thresholds. ");
				}
            }
        };

		ArrayList<Integer> weeks = TaskManager.getInstance().getRecentWeeks(getActivity());
		if(weeks.size()>0){
			weekNumber = weeks.get(0).intValue();
		}
		((IRIStoreLandingActivity)getActivity()).collectionActive = true;
		// The update check runs 200 ms later on this thread's handler when isApkCheckRequired is
		// false or the upgrade folder is missing.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!StorageManager.getInstance().isApkCheckRequired()) {
                    Log.d(logTag, "Check for new app in playsore");
                    checkForAppUpdate();
                } else if (!StorageManager.getInstance().isUpgradeDirExists()) {
                    Log.d(logTag, "Check for new app in playsore");
                    checkForAppUpdate();
                }

			}
		}, 200L);

		// The message download runs 500 ms later, only with messaging on.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(messagingStatus == 1) {
					Log.d(logTag, "syncUserMessages");
					downloadUserMessages();
				}
			}
		},500L);
		try {
			checkWeekFlags();
		}catch (Exception ignored){}
	}

	/**
	 * Unregisters the menu receiver and, when a paired device name exists that canHandleDevice
	 * rejects, closes the Bluetooth socket and stops the serial service. Errors are logged.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(menuReceiver);

            String name =  bluetoothHelper.getPairedDeviceName();
            if(name !=null && !bluetoothHelper.canHandleDevice(name)) {
                    disconnectBtSocket();
                    getActivity().stopService(new Intent(getActivity(), SerialService.class));
             }
		}

		catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Releases the sync helper's dialogs with the view; the helper is null until initSyncCallback
	 * has run.
	 */
	@Override
	public void onDestroyView() {
		if(syncOperations != null) syncOperations.release(getActivity());
		super.onDestroyView();
	}

	/**
	 * Dismisses the sync-not-done dialog kept in infoDialog so it is not left over a paused
	 * screen.
	 */
	@Override
	public void onPause() {
		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
			infoDialog = null;
		}
		super.onPause();
	}

	/**
	 * An empty query restores the current tab: the sorted full list for All, or a fresh Pending
	 * rebuild. Otherwise a group matches when its store name, address, city, state or ship day
	 * contains the query ignoring case, its store number contains it as text, or any child's title
	 * or task id does; each group is added once. Query 12 matches store 1234 and task id 120.
	 * Results are shown collapsed, with a no-result text when none match.
	 */
	@Override
	@SuppressLint("DefaultLocale")
	public boolean onQueryTextChange(String query) {
		noResultText.setVisibility(View.GONE);
		if (query.length() == 0) {
			if (allWeekTasks != null) {
				if (showingPending) {
					ArrayList<ShelfTaskSnapshot> filteredTasksAll = sortTasksByPriority(allWeekTasks);
					if (taskListAdapter != null) {
						taskListAdapter.setGroups(filteredTasksAll);
						taskListAdapter.notifyDataSetChanged();
						updateFooterVisibility(filteredTasksAll);

					}
				} else {
					rebuildTaskList(true);
				}
			}
		} else {
			final ArrayList<ShelfTaskSnapshot> tasksFound = new ArrayList<>();
			ArrayList<ShelfTaskSnapshot> task = new ArrayList<>();
			if (showingPending) {
				task = allWeekTasks;
			} else {
				task = filteredTasks;
			}
			for (ShelfTaskSnapshot t : task) {
				if (t != null) {
					if (t.storeName != null && t.storeName.toUpperCase().contains(query.toUpperCase())) {
						tasksFound.add(t);
					} else if (t.address != null && t.address.toUpperCase().contains(query.toUpperCase())) {
						tasksFound.add(t);
					} else if (String.valueOf(t.storeNumber).contains(query)) {
						tasksFound.add(t);
					}
					else if (t.city != null && t.city.toUpperCase().contains(query.toUpperCase())) {
						tasksFound.add(t);
					} else if (t.state != null && t.state.toUpperCase().contains(query.toUpperCase())) {
						tasksFound.add(t);
					} else if (t.shipDay != null && t.shipDay.toUpperCase().contains(query.toUpperCase())) {
						tasksFound.add(t);
					}

				}
				for (DisplayConfig storeTask : t.tasks) {
					if (storeTask != null && storeTask.title != null) {
						if (storeTask.title.toUpperCase().contains(
								query.toUpperCase())
								|| String.valueOf(storeTask.taskId).contains(query)) {
							if (tasksFound.contains(t)) {
								continue;
							} else {
								tasksFound.add(t);
							}
						}
					}

				}
			}
			// Display empty result layout
			if (tasksFound.size() == 0) {
				noResultText.setVisibility(View.VISIBLE);
				String text = getActivity().getString(R.string.no_search_result);
				noResultText.setText(text);
			}
			if (taskListAdapter != null) {
				taskListAdapter.setGroups(tasksFound);
				collapseAllGroups();
				taskListAdapter.notifyDataSetChanged();
				updateFooterVisibility(tasksFound);
			}
		}
		return true;
	}

	/**
	 * Applies the query and hides the keyboard by clearing focus; returning false lets the search
	 * view run its default submit handling.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		onQueryTextChange(query);
		searchView.clearFocus();

		return false;
	}

	/**
	 * Order matters: an expired password logs out first, then the header date and list refresh;
	 * initiateConnect runs for a paired Bluetooth scanner that canHandleDevice rejects, and
	 * scanner, timesheet and environment settings update. A failure is logged and the rest of its
	 * block skipped.
	 */
	@Override
	public void onResume() {
		Log.d(logTag, "onResume");
		super.onResume();
		try {
			checkPasswordExpiry();
			refreshUpdatedDate();
			refreshLastUpdated();
			refreshScreen();
			try {
				String name =  bluetoothHelper.getPairedDeviceName();
				if(name !=null && bluetoothHelper.isBluetoothScanner() && !bluetoothHelper.canHandleDevice(name)) {
						initiateConnect();
				}
				configureScanner();
				checkWeekFlags();
				updateBuildFlavor();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The service is started and bound on a separate thread. startService keeps it running
		// after onStop unbinds. gpsBound is set once bindService succeeds.
		Thread thread1 = new Thread() {
			@Override
			public void run() {
				try {
				Intent intentGPS = new Intent(getActivity(), GPSTrackerService.class);
				getActivity().startService(intentGPS);
                //bind gps service
				gpsBound = getActivity().bindService(intentGPS, gpsConnection, Context.BIND_AUTO_CREATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread1.start();
	}

	/**
	 * Unbinds only while bound and clears the flag, so a second onStop does nothing.
	 */
	@Override
	public void onStop() {
		super.onStop();
        if (gpsBound) {
            getActivity().unbindService(this.gpsConnection);
            gpsBound = false;
        }


	}

	/**
	 * Asks whether to sync now; yes chooses full or delta like the menu sync entry but measures
	 * age from getNextSyncTime, and shows the confirmation only while the activity is running. The
	 * dialog is kept in infoDialog so onPause can dismiss it.
	 */
	public void showSyncNotDoneDialog(){
		initSyncCallback();
		try {
			DialogInterface.OnClickListener yesDialogListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
                    SyncType syncType;
					long lastSyncStamp = syncManager.getNextSyncTime();
					long diffWeeks = DateTextFormatter.weeksSince(lastSyncStamp);
					int fullSyncStatus =  CollectionConfigManager.
							getInstance(getActivity()).getFullSyncRequiredStatus();
					int weekCountFrequency = CollectionConfigManager.
							getInstance(getActivity()).getWeekCountFrequency();
					Log.d(logTag, "weekCountFrequency: " + weekCountFrequency);
					int messageId = R.string.sync_delta_confirmation_msg;
					// With status 1 a full sync is chosen when the login stamp is 0 or older than
					// weekCountFrequency weeks, for example 6 weeks against a frequency of 4.
					if (fullSyncStatus == 1) {
						Log.d(logTag, "FULL SYNC REQUIRED STATUS TRUE");
						long lastLoginStamp =  syncManager.getElapsedTime();
						diffWeeks = DateTextFormatter.weeksSince(lastLoginStamp);
						Log.d(logTag, "weekFrequency: " + diffWeeks);
						if (lastLoginStamp == 0 || diffWeeks > weekCountFrequency) {
							Log.d(logTag, "FULL SYNC NOW");
                            syncType = SyncType.SYNC_FULL;
							messageId = R.string.sync_full_confirmation_msg;
						} else {
							Log.d(logTag, "DELTA SYNC NOW");
                            syncType = SyncType.SYNC_DELTA;
						}

					} else {
						Log.d(logTag, "FULL SYNC REQUIRED STATUS FALSE");
						// full sync when never synced or the last sync is more than 3 weeks old
						if (lastSyncStamp == 0 || diffWeeks > 3) {
							Log.d(logTag, "FULL SYNC NOW");
                            syncType = SyncType.SYNC_FULL;
							messageId = R.string.sync_full_confirmation_msg;
						} else {
							Log.d(logTag, "DELTA SYNC NOW");
                            syncType = SyncType.SYNC_DELTA;
						}
					}

                    if (getActivity() != null && !getActivity().isFinishing()) {
						syncOperations.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, messageId, syncType, syncCallback, 0);
					}

				}
			};

			DialogInterface.OnCancelListener cancelDialogListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {

				}
			};

			infoDialog = DialogHelper.showYesNoDialogFromResources(getActivity(),
					R.string.sync_not_done_warning_title,
					R.string.sync_not_done_warning_msg,
					yesDialogListener,
					null,
					cancelDialogListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onExpansionChanged(int groupPosition, int childPosition) {
        Log.d(logTag, "position: " + childPosition);
        try {
        WrapContentViewPager pager = messagePager;
        if (pager != null) {
            pager.resizeToPage(groupPosition, childPosition);
        }
        }
        catch(Throwable ignored){

        }
    }

	/**
	 * Collapses the search view; tab switches, drawer moves and list reloads call it first.
	 */
	public void collapseSearch() {
		searchView.onActionViewCollapsed();
	}

	@Override
	public void onMessageRead(){
		Log.d(logTag, "onPageUpdated");
		try {
			updatePendingTaskInfo(Boolean.TRUE);
		} catch (Throwable ignored) {}
	}

	@Override
	public void onLeftIconClicked() {

	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menuItems) {
		return true;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Callback for a task row click; onCreate supplies the implementation passed to
	 * DashboardAdapter.
	 */
	public interface TaskClickListener {
		void onTaskClicked(int position, View view, DisplayConfig config, ShelfTaskSnapshot task);
	}

    /**
     * Local broadcast receiver that closes the drawer on the menu-clicked action. It registers
     * itself in its constructor, so the fragment's activity must exist then; createContentView and
     * onDestroy unregister it. The fragment is held through a weak reference.
     */
    private static class MenuClickReceiver extends BroadcastReceiver {

        private WeakReference<StoreLandingFragment> fragmentRef;

        public MenuClickReceiver(StoreLandingFragment fragment) {
            // allow GC to acquire the fragment
            fragmentRef = new WeakReference<StoreLandingFragment>(fragment);
            // register for closing the drawer
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cysania.collection.intent.ACTION_MENU_CLIKED");
            LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the action matches and the drawer is open at the start edge.
            if (intent.getAction().equals("com.cysania.collection.intent.ACTION_MENU_CLIKED")
                    && fragmentRef.get().drawerLayout.isDrawerOpen(Gravity.START)) {
                fragmentRef.get().drawerLayout.closeDrawers();
            }
        }
    }

	/**
	 * Background task for task list builder
	 */
	public class BuildTaskListTask extends AsyncTask<Void, Void, ArrayList<ShelfTaskSnapshot>> {

		/**
		 * Loads the week's store groups in the background, then refreshes the list, tabs and
		 * header. The load uses the week and forceReload captured at creation, while adapter
		 * creation and notifyStore use the fragment's current weekNumber.
		 */
		private StoreLandingFragment fragment;
		private int weekNumber;
		private boolean forceReload;

		public BuildTaskListTask(StoreLandingFragment fragment, int weekNumber, boolean forceReload) {
			this.fragment = fragment;
			this.weekNumber = weekNumber;
			this.forceReload = forceReload;
		}

		@Override
		protected ArrayList<ShelfTaskSnapshot> doInBackground(Void... params) {
			ArrayList<ShelfTaskSnapshot> allWeekTaskRecords = null;
			try {
				Log.d(logTag, "BuildStoreTaskListAyncTask: doInBackground....");
				// Tasks load only while the activity's collectionActive flag is set, and the flag
				// is cleared after loading; otherwise null is returned and onPostExecute only
				// dismisses the progress dialog. Network time is measured in both cases.
				if(getActivity()!=null && ((IRIStoreLandingActivity) getActivity()).collectionActive) {
					allWeekTaskRecords = loadTasksForWeek(fragment.getActivity(), weekNumber);
					((IRIStoreLandingActivity) getActivity()).collectionActive = false;
				}
				syncNetworkTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return allWeekTaskRecords;
		}

		@Override
		protected void onPostExecute(ArrayList<ShelfTaskSnapshot> allWeekTaskRecords) {
			super.onPostExecute(allWeekTaskRecords);
			try {
				if (getActivity()!=null && !getActivity().isFinishing()) {
					if (fragment != null && fragment.progressDialog != null) {
						fragment.progressDialog.dismiss();
						fragment.progressDialog = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The old list is cleared before it is replaced. pendingTasks receives the active ids
			// and pendingCount the count of stores with a ship day.
			if (allWeekTaskRecords != null) {
				if (StoreLandingFragment.this.allWeekTasks != null)
				{
					StoreLandingFragment.this.allWeekTasks.clear();
				}
				StoreLandingFragment.this.allWeekTasks = allWeekTaskRecords;
				ArrayList<ShelfTaskSnapshot> filteredTasksAll = sortTasksByPriority(allWeekTasks);
				// pendingTasks and pendingCount come from the new list before
				// updatePendingTaskInfo below draws the counts.
				pendingTasks = TaskFactory.collectActiveIds(StoreLandingFragment.this.allWeekTasks);
				pendingCount = TaskFactory.countStoresWithShipDay(filteredTasksAll);

				// The adapter is created on the first load; later loads reuse it, and with
				// forceReload its week filter is updated and the groups collapsed. The view then
				// follows showingPending: the full sorted list, or a rebuilt Pending list.
				if (taskListAdapter == null) {
					taskListAdapter = new DashboardAdapter(getActivity(), filteredTasksAll, StoreLandingFragment.this.weekNumber,
							taskClickListener);
					expandableList.setDividerHeight(0);
					expandableList.setChildDivider(null);
					expandableList.setAdapter(taskListAdapter);
					if (showingPending) {
						if (taskListAdapter != null) {

							taskListAdapter.setGroups(filteredTasksAll);
							taskListAdapter.notifyDataSetChanged();
							updateFooterVisibility(filteredTasksAll);
						}
					}
					else {
						rebuildTaskList(true);
					}
				} else {
					if (forceReload) {
						taskListAdapter.setFilterValue(weekNumber);
						collapseAllGroups();
					}
					if (showingPending) {
						taskListAdapter.setGroups(filteredTasksAll);
						taskListAdapter.notifyDataSetChanged();
						updateFooterVisibility(filteredTasksAll);
					}
					else {
						rebuildTaskList(true);
					}
				}
				messagingStatus = CollectionConfigManager.getInstance(
						getActivity()).getMessagingFeatureStatus();
				// The message table is created before updatePendingTaskInfo, which needs it to set
				// up messaging.
				createMessagingTable();

				if(messagingStatus == 1){
					scanForm.messagingIconNotVisible = false;
				}else{
					scanForm.messagingIconNotVisible = true;
				}
				Log.d(logTag,"messaging_feature_status: "+messagingStatus);
				notifySettings(scanForm);
				notifyStore(StoreLandingFragment.this.weekNumber);
				collapseSearch();

				updatePendingTaskInfo(Boolean.FALSE);
				updateMessagingHeight();
				resetPagerToFirst();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				fragment.progressDialog = showProgressDialog(fragment.getActivity());
			} catch (Exception ignored) {
			}
		}
	}

	private class SyncNetworkTimeTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs syncNetworkTime off the main thread when refreshScreen skips the list reload; the
		 * result is discarded.
		 */
		@Override
		protected String doInBackground(Void... params) {
			syncNetworkTime();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Shelf task launch task
	 */
	private class ShelfTaskLaunchTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Prepares a SHELFPLS task in the background: provider query, record resets, setup loaded
		 * into ShelfTaskManager, taskData rebuilt, categories, temp table, movement index and the
		 * recollect flag. On success any saved shelf layout state is cleared and the shelf
		 * location screen opens; on failure the error is logged and a toast shown.
		 */
		private ProgressDialog loadingDialog;
		Activity activity;
		public ShelfTaskLaunchTask(Activity activity) {
			this.activity = activity;
		}

				/**
				 * Turns the Bluetooth adapter on if it is off; errors are logged.
				 */
				private void enableBluetooth(){
					try {
						BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						if (!bluetoothAdapter.isEnabled())
							bluetoothAdapter.enable();
					}
					catch(Exception e1){
						e1.printStackTrace();
					}
				}

		@Override
		protected Boolean doInBackground(Void... taskId) {
			try {
				taskHelper.queryProvider(getActivity()
						.getApplicationContext(), taskNumber);
				taskHelper.clearAllRecords(getActivity());
				taskHelper.createTimesheetTable(getActivity());
				taskHelper.clearTaskNumber(getActivity(), taskNumber);
				Cursor c = taskHelper.getTaskSetupCursor(
						getActivity().getApplicationContext(), taskNumber);
				ShelfTaskManager.getInstance().loadFromCursor(c,
						taskNumber);
				buildTaskContext();
				shelfTaskHandler = CategoryManager.getInstance();
				CollectionFlags.underCollection = taskHelper.getUnderCollectionFlag(taskData.taskNumber);
				// Enable bluetooth adapter
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
						enableBluetooth();
					}
				}else {
					enableBluetooth();
				}
				shelfTaskHandler.loadCategories(getActivity(), taskData);
				taskHelper.createTempTable(getActivity(), taskData);
				taskHelper.createMovementIndex(getActivity(), taskData);
				shelfTaskHandler.refreshAll(getActivity(), taskData);
				CategoryManager.showRecollect = taskHelper.hasCollectedData(getActivity(), taskData);
				return Boolean.TRUE;
			} catch (Exception e1) {
				LogUtil.logAppMessage(
						getActivity().getApplicationContext(), "",	"Shelf task",
						"Store Landing: Failed to launch Shelf task="
								+ e1.getMessage(),
						ILogManager.LogCategory.FAILURE_BOLD);
				return Boolean.FALSE;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result) {
				try {
					if (ShelfLayoutState.getInstance()!=null) {
						ShelfLayoutState.getInstance().clearSavedState();
					}
				}catch (Exception e1) {
					e1.printStackTrace();
				}
				launchShelfLocation();
			} else {
				Toast.makeText(getActivity(),
						"Shelf Task cannot be launched!!", Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			// A non-cancelable wait dialog covers the preparation and is dismissed in
			// onPostExecute.
			loadingDialog = new ProgressDialog(activity);
			loadingDialog.setCancelable(false);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setTitle(R.string.loading_task);
			loadingDialog.setMessage(activity.getResources().getString(R.string.please_wait));
			loadingDialog.show();
		}
	}

	/**
	 * Custom Task launch task
	 */
	private class CustomTaskLaunchTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Prepares a CUSTOM task in the background: image upgrades, record resets, custom task
		 * setup and cleared responses, then questions loaded into QuestionCache. Only when
		 * loadQuestions succeeds are illustrations downloaded, taskData rebuilt and categories
		 * refreshed, returning true; success opens the custom main screen, while false, including
		 * after an exception, shows a toast.
		 */
		private ProgressDialog loadingDialog;
		Activity activity;
		public CustomTaskLaunchTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... taskId) {
			try {
				// If an upgrade returns false, its related data is cleared first.
				if(!ShelfImagesLogUpgrade.upgrade()){
					taskHelper.clearCollectionData(getActivity());
				}
				if(!ShelfImagesUpgrade.upgrade()) {
					taskHelper.clearAllTasks(getActivity());
				}
				taskHelper.createNewItemImagesIndex();
				taskHelper.clearAllRecords(getActivity());
				taskHelper.createTimesheetTable(getActivity());
				taskHelper.prepareCustomTask(getActivity().getApplicationContext(), taskNumber);
				taskHelper.clearCustomResponses(getActivity(), taskNumber);
				Cursor c = taskHelper.queryCustomCollection(
						getActivity().getApplicationContext(), taskNumber);
				QuestionCache qdb = QuestionCache.getInstance();
				// A false result from loadQuestions falls through to return false without logging.
				if (qdb.loadQuestions(c, taskNumber, getActivity())) {
					qdb.downloadIllustration(taskNumber);
					buildTaskContext();
					CollectionFlags.underCollection = taskHelper
							.getUnderCollectionFlag(taskData.taskNumber);
					customTaskHandler= CustomCategoryManager.getInstance();
                    customTaskHandler.loadCategories(getActivity(),taskData);
                    taskHelper.createTempTable(getActivity(), taskData);
					customTaskHandler.refreshAll(getActivity(), taskData);
					return Boolean.TRUE;
				}
			} catch (Exception e1) {
				LogUtil.logAppMessage(
						getActivity().getApplicationContext(), "", "Custom task",
						"Failed to launch Custom task:" + e1.getMessage(),
						ILogManager.LogCategory.FAILURE_BOLD);
			}
			return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result) {
				launchCustomMain();
			} else {
				Toast.makeText(getActivity(),
						"Custom Task cannot be launched!!", Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new ProgressDialog(activity);
			loadingDialog.setCancelable(false);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setTitle(R.string.loading_task);
			loadingDialog.setMessage(activity.getResources().getString(R.string.please_wait));
			loadingDialog.show();
		}
	}
}

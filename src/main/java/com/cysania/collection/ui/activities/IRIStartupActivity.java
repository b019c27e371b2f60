/*
 * Splash screen that checks the battery, runs startup maintenance and then lets the sync and
 * restore managers decide whether the user goes on to login, restores a backup or leaves. onCreate
 * takes one battery snapshot, runs a one-time purge of old time data, and then either exits at
 * very low charge or builds three listeners that share the manager and helper fields. A background
 * DatabaseUpgradeTask copies a config asset and adds any missing table columns; only after it ends
 * is startupListener registered for sync. From that point, progress and completion callbacks
 * either offer restore dialogs (through restoreListener) or start the login activity. Battery
 * fields set once in onCreate gate several of these steps.
 */
package com.cysania.collection.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.task.TaskManager;

import app.camera.DateTextFormatter;
import app.camera.DialogHelper;
import app.camera.RestoreDialogHelper;
import app.camera.RestoreDialogHelper.RestoreListener;
import app.camera.SyncDialogHelper;
import app.camera.SyncDialogHelper.SyncCallback;
import app.csvexport.ProgressListener;
import app.db.DatabaseManager;
import app.device.StorageManager;
import app.device.WeekCalendar;
import collection.config.CollectionConfigManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.restore.IRestoreManager;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreType;
import com.cysania.collection.framework.restore.RestoreFileDetails;
import com.cysania.collection.framework.restore.RestoreFileDetails.RestoreFileType;
import com.cysania.collection.framework.restore.RestoreManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.ISyncManager.SyncState;
import com.cysania.collection.framework.sync.ISyncManager.SyncType;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.sync.SyncHandlerThread;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRITextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class IRIStartupActivity extends Activity
{
	/**
	 * Preferences whose "iFlag" is set only after the one-time purge of old time data has
	 * succeeded.
	 */
	private SharedPreferences oldDataPrefs;
	/**
	 * Its "iFlag" is copied into integrityFlag, which only decides whether the progress text is
	 * shown.
	 */
	private SharedPreferences integrityPrefs;
	private boolean integrityFlag = false;

	private IRITextView progressTextView;

	private IRITextView copyRightTextView;

	/**
	 * Both managers are assigned in onCreate only after the low-battery check passes; on that
	 * early exit they stay null.
	 */
	private ISyncManager syncManager = null;
	private IRestoreManager restoreManager = null;

	private SyncDialogHelper syncHelper = null;
	private SyncCallback syncListener = null;
	private RestoreDialogHelper restoreHelper = null;
	private RestoreListener restoreListener = null;
	/**
	 * Registered with the sync manager twice: once after the schema upgrade and again after an
	 * integrity restore completes.
	 */
	private ProgressListener startupListener = null;

	/**
	 * Static, so one instance is shared by every activity instance; each onCreate rebuilds it and
	 * onDestroy dismisses it if it is showing.
	 */
	private static AlertDialog lowBatteryDialog;

	/**
	 * Stops handleLowBattery, which power broadcasts can call again and again, from queuing more
	 * than one delayed finish; it is cleared only when that delayed task runs.
	 */
	private boolean closeScheduled = false;

	/**
	 * -1 means the battery broadcast had no level; the value is compared raw against 2, without
	 * scaling by EXTRA_SCALE.
	 */
	private int batteryLevel = -1;

	/**
	 * False only after the low-battery exit in onCreate, where the helpers were never created, so
	 * onDestroy must not touch them.
	 */
	private boolean cleanupEnabled = true;

	/**
	 * This and the two plug flags are read once from the battery snapshot; powerReceiver never
	 * refreshes them.
	 */
	private boolean charging;

	private boolean usbPlugged;

	private boolean acPlugged;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		oldDataPrefs = getSharedPreferences("remove_old_ams_data", 0);
		integrityPrefs = getSharedPreferences("integrity", 0);

		// Passing a null receiver returns the current sticky battery intent without registering
		// anything, giving a one-time snapshot.
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent intent = registerReceiver(null, batteryFilter);

		// This also registers powerReceiver, so every path through onCreate, including the early
		// return, leaves a registration that onDestroy removes.
		readBatteryState(intent);

		// The dialog must exist before anything can call handleLowBattery, which dereferences it
		// without a null check.
		createLowBatteryDialog();

		setContentView(R.layout.activity_splash_new);
		progressTextView = (IRITextView) findViewById(R.id.progressTextView);

		copyRightTextView = (IRITextView)findViewById(R.id.copyRightTextView);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		copyRightTextView.setText("Copyright @ "+year+" Example Corp All Rights Reserved");

		integrityFlag = integrityPrefs.getBoolean("iFlag", false);
		boolean oldFlag = oldDataPrefs.getBoolean("iFlag", false);

		// The flag is written only when the purge reports success, so a failed purge is tried
		// again on the next launch.
		if(!oldFlag){
			boolean result = TaskManager.getInstance().purgeOldTimeData(IRIStartupActivity.this);
			if(result){
				Editor edit = oldDataPrefs.edit();
				edit.putBoolean("iFlag", true);
				edit.commit();
			}
		}

		// Worked example: level 2 with status discharging and plug 0 makes all three charge flags
		// false, so the low-battery exit is taken. Level 3 continues. A missing level (-1) also
		// counts as low when unplugged.
		batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		// The early return skips creating the managers, helpers and listeners that the rest of the
		// screen depends on.
		if(batteryLevel <= 2 && !isCharging() && !isUsbPlugged() && !isAcPlugged()){
			handleLowBattery();
			cleanupEnabled = false;
			return;
		}

		syncManager = SyncManager.getInstance(IRIStartupActivity.this);
		restoreManager = RestoreManager.getInstance(IRIStartupActivity.this);

		syncHelper = new SyncDialogHelper();
		// Handles the outcomes of the sync confirmation dialog and of the running sync; each path
		// ends by finishing, moving to login, or waiting.
		syncListener = new SyncCallback(){

			@Override
			public void onSyncConfirmed(SyncType syncType) {
				syncHelper.showSyncProgress(IRIStartupActivity.this);
				syncManager.startSync(syncType);
			}

			@Override
			public void onWifiRequired() {
				// Finishing here means the user has to start the app again after turning on Wi-Fi.
				Intent wifiSettingsIntent= new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiSettingsIntent);
				finish();
			}

			@Override
			public void onMobileDataWarning() {
				OnClickListener yesListener = new OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("IRIStartupActivity", "Mobile data SYNC activated");
						// This static flag is set before the sync warning is shown; the "no"
						// choice clears it again.
						SyncHandlerThread.isSyncRunning = true;
						showSyncWarning();

					}
				};

				OnClickListener noListener = new OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("IRIStartupActivity", "Mobile data SYNC de-activated");
						SyncHandlerThread.isSyncRunning = false;

					}
				};

				showConfirmDialog(R.string.sync_error_mobile_data_enabled_warning_title, R.string.sync_error_mobile_data_enabled_warning, yesListener, noListener, null);
			}

			@Override
			public void onSyncCompleted(SyncType syncType) {
				syncHelper.dismissProgress(IRIStartupActivity.this);
				SyncState state = syncManager.getSyncState();
				// APP_INSTALL_INITIATED keeps this activity open. IDLE goes on to login, and any
				// other state finishes without login.
				if(state != SyncState.APP_INSTALL_INITIATED) {
					if(state == SyncState.IDLE) {
						Intent intent = new Intent(IRIStartupActivity.this, IRILoginActivity.class);
						startActivity(intent);
						finish();
					}
					else {
						finish();
					}
				}
			}

			@Override
			public void onSyncFailed(SyncType syncType) {
				finish();
			}

			@Override
			public void onSyncCancelled(SyncType syncType) {
				finish();
			}
		};

		restoreHelper = new RestoreDialogHelper();
		// errorType tells the two restore prompts apart: 1 comes from showRestoreError, after a
		// database check error, and 2 comes from the backup offer in startupListener.onComplete.
		restoreListener = new RestoreListener(){

			@Override
			public void onConfirmed(IRestoreManager.RestoreType restoreType, String dbFilePath, int errorType) {
				// errorType is ignored here; every confirmed prompt starts the restore with the
				// chosen file path.
				restoreManager.startRestore(dbFilePath, restoreType, true);
			}

			@Override
			public void onCompleted(RestoreType restoreType, int errorType) {
				// After an offered restore (2) the user goes on to login. After an error restore
				// (1) only the matching database is reloaded, and startup resumes through the sync
				// manager.
				if(errorType == 2){
					Intent intent = new Intent(IRIStartupActivity.this, IRILoginActivity.class);
					startActivity(intent);
					finish();
				}else if(errorType == 1){

					if(restoreType == IRestoreManager.RestoreType.RESTORE_COLLECTION)
					{
						DatabaseManager.getInstance().reloadCollectionDatabase();

					}else if(restoreType == IRestoreManager.RestoreType.RESTORE_TASK){
						DatabaseManager.getInstance().reloadTaskDatabase();
					}else if(restoreType == IRestoreManager.RestoreType.RESTORE_DICTIONARY){
						DatabaseManager.getInstance().reloadDictionaryDatabase();
					}else if(restoreType == IRestoreManager.RestoreType.RESTORE_EXCLUSION){
						DatabaseManager.getInstance().reloadExclusionDatabase();
					}
					// forceSync was set true in onCreate and is set back to false before
					// startupListener is registered again.
					SyncManager.forceSync = false;
					syncManager.registerSyncRequest(startupListener);
				}
			}

			@Override
			public void onCancelled(final RestoreType restoreType, final String path, int errorType) {

				// Cancelling an offered restore (2) just finishes. Cancelling an error restore (1)
				// asks again with a reconfirmation dialog.
				if(errorType == 2){
					finish();
				}else if(errorType == 1){

					int titleId =-1;
					int massageId = -1;
					switch (restoreType) {
					case RESTORE_COLLECTION:
						titleId = R.string.db_check_error_collection_title;
						massageId = R.string.db_check_error_collection_reconfirmation;
						break;
					case RESTORE_DICTIONARY:
						titleId = R.string.db_check_error_dict_title;
						massageId = R.string.db_check_error_dictionary_reconfirmation;
						break;
					case RESTORE_EXCLUSION:
						titleId = R.string.db_check_error_exlst_title;
						massageId = R.string.db_check_error_exlst_reconfirmation;
						break;
					case RESTORE_TASK:
						titleId = R.string.db_check_error_task_title;
						massageId = R.string.db_check_error_task_reconfirmation;
						break;
					default:
						// Any other restore type shows no reconfirmation and leaves the activity
						// as it is.
						return;						
					}

					OnCancelListener canLis = new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();

						}
					};

					OnClickListener yesListener = new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Saying yes repeats the restore with the same path and type, using
							// errorType 1 again.
							restoreHelper.restoreBackup(IRIStartupActivity.this, path, restoreType, true);
						}
					};

					// No "no" listener is passed, so only cancelling the dialog finishes the
					// activity.
					showConfirmDialog(titleId, massageId, yesListener, null, canLis);

				};

			}
		};

		// Progress types 2 to 5 map to the collection, dictionary, task and exclusion databases.
		// When no backup of that type exists, showRestoreFailed is shown instead of a restore
		// prompt.
		startupListener = new ProgressListener(){

			@Override
			public void onProgress(int type) {

				// The backup message is set for every type, including types that fall to the
				// default branch.
				progressTextView.setText(R.string.db_backup_msg);
				switch (type) {
				case 2:
					if(!showRestoreError(RestoreType.RESTORE_COLLECTION))
						showRestoreFailed();
					break;
				case 3:
					if(!showRestoreError(RestoreType.RESTORE_DICTIONARY))
						showRestoreFailed();
					break;
				case 4:
					if(!showRestoreError(RestoreType.RESTORE_TASK))
						showRestoreFailed();
					break;
				case 5:
					if(!showRestoreError(RestoreType.RESTORE_EXCLUSION))
						showRestoreFailed();
					break;
				default:
					break;
				}

			}

			@Override
			public void onComplete() {



				// When a restore is possible, the user goes to login unless the device is
				// unplugged with a known level of 2 or less. Example: level 1 and unplugged means
				// nothing happens here; level -1 and unplugged goes to login.
				if(restoreManager.canRestore()) {
					if(!isCharging() && !isUsbPlugged() && !isAcPlugged()){
						if(batteryLevel <= 2 && batteryLevel != -1){

						}else{
							Intent intent = new Intent(IRIStartupActivity.this, IRILoginActivity.class);
							startActivity(intent);
							finish();
						}
					}else{
						Intent intent = new Intent(IRIStartupActivity.this, IRILoginActivity.class);
						startActivity(intent);
						finish();
					}
				}


				else {
					// Otherwise a restore is offered (errorType 2) for each backup file whose type
					// matches the manager's restore type. Several matches show several prompts,
					// and an empty list shows none.
					RestoreType restoreType = restoreManager.getRestoreType();
					ArrayList<RestoreFileDetails> restoreFiles = restoreManager.getRestoreFiles();
					if(restoreFiles.size() > 0) {
						switch(restoreType) {
						case RESTORE_COLLECTION:{
							for(RestoreFileDetails fileDetail: restoreFiles) {
								if(fileDetail.fileType == RestoreFileType.RESTORE_COLLECTION) {

									restoreHelper.showRestoreConfirm(IRIStartupActivity.this, R.string.restore_confirmation_title, R.string.restore_confirmation_msg_collection, RestoreType.RESTORE_COLLECTION, restoreListener, fileDetail.fileName, 2);
								}


							}}break;

						case RESTORE_DICTIONARY:
							for(RestoreFileDetails fileDetail: restoreFiles) {
								if(fileDetail.fileType == RestoreFileType.RESTORE_DICTIONARY) {
									restoreHelper.showRestoreConfirm(IRIStartupActivity.this, R.string.restore_confirmation_title, R.string.restore_confirmation_msg_dictionary, RestoreType.RESTORE_DICTIONARY, restoreListener, fileDetail.fileName, 2);
								}
							}
							break;

						case RESTORE_EXCLUSION:
							for(RestoreFileDetails fileDetail: restoreFiles) {
								if(fileDetail.fileType == RestoreFileType.RESTORE_EXCLUSION) {
									restoreHelper.showRestoreConfirm(IRIStartupActivity.this, R.string.restore_confirmation_title, R.string.restore_confirmation_msg_exclusion, RestoreType.RESTORE_EXCLUSION, restoreListener, fileDetail.fileName, 2);
								}
							}
							break;

						case RESTORE_TASK:
							for(RestoreFileDetails fileDetail: restoreFiles) {
								if(fileDetail.fileType == RestoreFileType.RESTORE_TASK) {
									restoreHelper.showRestoreConfirm(IRIStartupActivity.this, R.string.restore_confirmation_title, R.string.restore_confirmation_msg_task,RestoreType.RESTORE_TASK, restoreListener, fileDetail.fileName, 2);
								}
							}
							break;
						}

					}
				}
			}
		};


		// Set before both branches, so it is true when the upgrade task later registers
		// startupListener.
		SyncManager.forceSync = true;
		// Skipping goes straight to login, with no schema upgrade and no sync registration.
		if(CollectionConfigManager.getInstance(IRIStartupActivity.this).shouldSkipStartup()){
			Intent loginIntent=new Intent(IRIStartupActivity.this, IRILoginActivity.class);
			startActivity(loginIntent);
			finish();
		}else{
			Calendar today = Calendar.getInstance();
			// Compaction counts as due when none is recorded (0) or when frequency weeks have
			// passed. Example: last compaction in week 40, frequency 4, current week 44 gives 44
			// <= 44, so it is due. Here it only makes the progress text visible.
			int currentWeek = WeekCalendar.countWeeks(today);
			int weekFrequency = CollectionConfigManager.getInstance(IRIStartupActivity.this).getDbCompactWeekFrequency();
			boolean isManualBackup = true;
			if((SyncManager.getInstance(IRIStartupActivity.this).getLastDbCompactWeeknumber()) == 0 || (SyncManager.getInstance(IRIStartupActivity.this).getLastDbCompactWeeknumber()+weekFrequency) <= currentWeek){
				isManualBackup = true;
			}else{
				isManualBackup = false;
			}

			if(isManualBackup){
				progressTextView.setVisibility(View.VISIBLE);
			}

			if(integrityFlag){
				progressTextView.setVisibility(View.VISIBLE);
			}

			// The task runs off the main thread; its onPostExecute registers startupListener, so
			// sync callbacks start only after the upgrade ends, whether it succeeded or failed.
			new DatabaseUpgradeTask().execute();
		}
	}


	private void readBatteryState(Intent intent) {


		// The same receiver is registered with two filters; the single unregisterReceiver call in
		// onDestroy removes both.
		registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
		registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));



		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A FULL status also counts as charging; a missing status (-1) counts as not charging.
		charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
		status == BatteryManager.BATTERY_STATUS_FULL;

		// How are we charging?
		int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// Any other plug value, such as 0 for unplugged, leaves both plug flags false.
		usbPlugged = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		acPlugged = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

	}



	@Override
	protected void onDestroy()
	{
		// The helpers exist only when onCreate got past the battery check, which this flag
		// records.
		if(cleanupEnabled)
		{
			syncHelper.release(this);
			restoreHelper.cancelRestore(this);
			if(syncManager != null)
			{
				syncManager.cancelSync();
			}		}
		// Always unregistered, because readBatteryState registered it on every onCreate path.
		unregisterReceiver(powerReceiver);
		// The static dialog is dismissed here so it is not left showing after this activity is
		// destroyed.
		if(lowBatteryDialog != null && lowBatteryDialog.isShowing())
		{
			lowBatteryDialog.dismiss();
		}
		super.onDestroy();

	}



	private void showRestoreFailed()
	{
		// Only cancelling this OK dialog finishes the activity; no click listener is given.
		DialogHelper.showOkDialogFromResources(IRIStartupActivity.this, R.string.restore_failed_title, R.string.restore_failed_msg, null, new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();

			}
		});
	}



	/**
	 * Shows an error restore prompt (errorType 1) for the first backup file matching the type and
	 * returns true. It returns false when the list is empty or no file matches, and the caller
	 * then shows the restore-failed dialog.
	 */
	private boolean showRestoreError(RestoreType type)
	{
		ArrayList<RestoreFileDetails> restoreFiles = restoreManager.getRestoreFiles();
		if(restoreFiles.size() > 0) {

			for(RestoreFileDetails fileDetail: restoreFiles) {
				
				Log.e("ERROR", "File Type = "+fileDetail.fileType);
				Log.e("ERROR", "restoreType = "+type);
				switch (type) {
				case RESTORE_COLLECTION:
					if(fileDetail.fileType == RestoreFileType.RESTORE_COLLECTION) {
						restoreHelper.showRestoreConfirm(IRIStartupActivity.this, R.string.db_check_error_collection_title, R.string.db_check_error_collection, RestoreType.RESTORE_COLLECTION, restoreListener, fileDetail.fileName, 1);
						return true;
					}
					break;
					
				case RESTORE_TASK:
					if(fileDetail.fileType == RestoreFileType.RESTORE_TASK) {
						restoreHelper.showRestoreConfirm(IRIStartupActivity.this, R.string.db_check_error_task_title, R.string.db_check_error_task, RestoreType.RESTORE_TASK, restoreListener, fileDetail.fileName, 1);
						return true;
					}
					break;
					
				case RESTORE_DICTIONARY:
					if(fileDetail.fileType == RestoreFileType.RESTORE_DICTIONARY) {
						restoreHelper.showRestoreConfirm(IRIStartupActivity.this, R.string.db_check_error_dict_title, R.string.db_check_error_dictionary, RestoreType.RESTORE_DICTIONARY, restoreListener, fileDetail.fileName, 1);
						return true;
					}
					break;

				case RESTORE_EXCLUSION:
					if(fileDetail.fileType == RestoreFileType.RESTORE_EXCLUSION) {
						restoreHelper.showRestoreConfirm(IRIStartupActivity.this, R.string.db_check_error_exlst_title, R.string.db_check_error_exclusion, RestoreType.RESTORE_EXCLUSION, restoreListener, fileDetail.fileName, 1);
						return true;
					}
					break;
				}
				
			}
		}
		return false;
	}



	@Override
	protected void onResume(){
		super.onResume();
	}

	/**
	 * Copies the server config asset, then adds any missing columns. Every existence check runs
	 * before any ALTER, and each ALTER runs only when its column is absent, so a second run
	 * changes nothing.
	 */
	public class DatabaseUpgradeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			copyServerConfig();
			try {

				SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

				if (db != null) {
					//check for column in a table
					boolean isExpTraveltimeExist = DatabaseManager.columnExists(db, "STORE",
							"Expected_travel_time");
					boolean isSelfAssignedExist = DatabaseManager.columnExists(db,
							"Task_Status_Summary", "Self_Assigned_Task");
					boolean isGpsSettingExists = DatabaseManager.columnExists(db,
							"task_master", "GPS_Setting");

					boolean isLatitudeExist = DatabaseManager.columnExists(db, "STORE","latitude");

					boolean isLongitudeExist = DatabaseManager.columnExists(db, "STORE","longitude");

					boolean isVendorIdExist = DatabaseManager.columnExists(db, "EMPLOYEE","Vendor_Id");

					boolean isFlatRateExist=false;
					// task_master is checked for these two columns only if the table exists.
					// Otherwise the flags stay false, the ALTERs below run, and any exception they
					// raise lands in the catch.
					boolean isExist = DatabaseManager.tableExists(db,"task_master");
					if(isExist){
						isFlatRateExist = DatabaseManager.columnExists(db,"task_master","flat_rate_time");
					}

					boolean isIdleTimeExist=false;

					boolean isTaskMasterExist = DatabaseManager.tableExists(db,"task_master");

					if(isTaskMasterExist)
					{
						isIdleTimeExist = DatabaseManager.columnExists(db,"task_master","idle_time");
					}


					//Add the expected travel time column to the store table
					if (!isExpTraveltimeExist)
					{
						db.execSQL("ALTER TABLE STORE ADD Expected_travel_time");
					}

					if (!isVendorIdExist)
					{
						db.execSQL("ALTER TABLE EMPLOYEE  ADD  COLUMN Vendor_Id INTEGER ");
					}

					// If the Task_Status_Summary table does not contain the self
					// assigned task field, add it
					if (!isSelfAssignedExist){
						db.execSQL("ALTER TABLE Task_Status_Summary ADD COLUMN Self_Assigned_Task INTEGER DEFAULT 0");
					}

					// If the task master table does not contain the gps setting
					if (!isGpsSettingExists){
						db.execSQL("ALTER TABLE task_master ADD COLUMN GPS_Setting INTEGER DEFAULT 0");
					}


					if(!isLatitudeExist)
					{
						db.execSQL("ALTER TABLE STORE ADD COLUMN latitude TEXT");

					}

					if (!isLongitudeExist){
						db.execSQL("ALTER TABLE STORE ADD COLUMN longitude TEXT");
					}

					//Check if  Flat rate exists and Add the column
					if(!isFlatRateExist)
					{
						Log.d("IRIStartupActivity","Add isFlatRateExist column");
						db.execSQL("ALTER TABLE task_master ADD COLUMN flat_rate_time INTEGER");
					}

					//Idle Time


					if(!isIdleTimeExist)
					{
						Log.d("IRIStartupActivity","Add isIdleTimeExist column");
						db.execSQL("ALTER TABLE task_master ADD COLUMN idle_time INTEGER");

					}




				}
			} catch (Exception ex) {
				// The first failing statement stops the remaining ALTERs; the error is logged and
				// the task still finishes normally.
				ex.printStackTrace();
				LogUtil.logAppMessage(IRIStartupActivity.this, "", "Column Addition in TSS","Failed to create the column :"+ ex.toString(), LogCategory.INFO);
				return null;
			} finally {
				// Runs on both the success and the failure path, closing the databases opened for
				// the upgrade.
				DatabaseManager.getInstance().closeDatabase();
				DatabaseManager.getInstance().closeAllDatabases();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread, whatever the upgrade outcome, and starts the sync and
			// restore flow handled by startupListener.
			syncManager.registerSyncRequest(startupListener);
		}
	}


	/**
	 * This and the two plug getters return the snapshot from onCreate, not live battery state.
	 */
	public boolean isCharging() {
		return charging;
	}

	public boolean isUsbPlugged() {
		return usbPlugged;
	}

	public boolean isAcPlugged() {
		return acPlugged;
	}

	/**
	 * Returns the dialog shown by DialogHelper; most callers here ignore it.
	 */
	public AlertDialog showConfirmDialog(int titleId, int messageId, OnClickListener yesListener, OnClickListener noListener, OnCancelListener cancelListener) {
		return DialogHelper.showYesNoDialogFromResources(IRIStartupActivity.this, titleId, messageId, yesListener, noListener, cancelListener);

	}

	/**
	 * Asks whether to sync now. Yes picks full or delta sync and opens the sync confirmation;
	 * cancelling goes to login. Nothing is shown at all when the battery gate below fails.
	 */
	public void showSyncWarning(){

		OnClickListener syncLis = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				long nextSyncDate = syncManager.getNextSyncTime();
				// The next scheduled sync time serves as the reference point for the delta check
				// below.
				long lastSuccessfulDeltaSync = nextSyncDate;
				long weekFrequency   = DateTextFormatter.weeksSince(lastSuccessfulDeltaSync);

				// Sync Status will be 1 when the tablet reaches Full Sync limit
				int syncStatus = CollectionConfigManager.getInstance(IRIStartupActivity.this).getFullSyncRequiredStatus();

				// Fetch the configured week count
				int weekCountFrequency = CollectionConfigManager.getInstance(IRIStartupActivity.this).getWeekCountFrequency();
				Log.d("IRIStartupActivity","weekCountFrequency: "+weekCountFrequency);
				int msg = R.string.sync_delta_confirmation_msg;
				SyncType syncType = null;

				if(syncStatus == 1){
					Log.d("IRIStartupActivity", "FULL SYNC REQUIRED STATUS TRUE");
					// Get the last successful full sync time

					long lastSuccessfulFullSyncTime = syncManager.getElapsedTime();
                                      
					// Get the week range between current date and the last successful synctime
					long weekFrequency2 = DateTextFormatter.weeksSince(lastSuccessfulFullSyncTime);
					Log.d("IRIStartupActivity", "weekFrequency: "+weekFrequency2);


					//Check whether any Full Sync is done earlier or not
					//Perform Full Sync if any of the conditions are true

					if(lastSuccessfulFullSyncTime == 0 || weekFrequency2 > weekCountFrequency ){
						Log.d("IRIStartupActivity","FULL SYNC NOW");
						syncType = SyncType.SYNC_FULL;
						msg = R.string.sync_full_confirmation_msg;
					}else{
						Log.d("IRIStartupActivity","DELTA SYNC NOW");
						msg = R.string.sync_delta_confirmation_msg;
						syncType = SyncType.SYNC_DELTA;
					}

				}else{
					Log.d("IRIStartupActivity", "FULL SYNC REQUIRED STATUS FALSE");
					// While Full sync status is false, go with default Delta check logics
					
					if(lastSuccessfulDeltaSync == 0 || weekFrequency > 3 ){
						Log.d("IRIStartupActivity","FULL SYNC NOW");

						msg = R.string.sync_full_confirmation_msg;
						syncType = SyncType.SYNC_FULL;
					}else{
						Log.d("IRIStartupActivity","DELTA SYNC NOW");
						msg = R.string.sync_delta_confirmation_msg;
						syncType = SyncType.SYNC_DELTA;
					}
				}


				// The outer fields are used so that onSyncConfirmed shows progress and starts the
				// chosen sync type.
				SyncCallback syncListener = IRIStartupActivity.this.syncListener;

				SyncDialogHelper syncHelper = IRIStartupActivity.this.syncHelper;
				syncHelper.showSyncConfirmation(IRIStartupActivity.this, R.string.sync_confirmation_title, msg, syncType, syncListener, 0);
			}
		};

		OnCancelListener canLis = new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent(IRIStartupActivity.this, IRILoginActivity.class);
				startActivity(intent);
				finish();

			}
		};

		// Example: level 2, unplugged and not charging fails every test, so no dialog appears and
		// the screen stays as it is.
		if(isCharging() || isUsbPlugged() || isAcPlugged() || batteryLevel > 2){
			showConfirmDialog(R.string.sync_not_done_warning_title, R.string.sync_not_done_warning_msg, syncLis, null, canLis);
		}
	}

	/**
	 * Reacts to plugging and unplugging using the batteryLevel stored in onCreate; the level is
	 * not re-read, so at 2 or below every change in power state shows the dialog again.
	 */
	private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) || Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
				if(batteryLevel <= 2) {
					handleLowBattery();
				}
			}
		}

	};

	/**
	 * The dialog cannot be cancelled, and the activity finishes after 2000 ms if it is still
	 * showing. Dismissing it removes the pending finish, and closeScheduled stays set in that
	 * case.
	 */
	private void handleLowBattery(){
		lowBatteryDialog.setCancelable(false);
		if(!lowBatteryDialog.isShowing()){
			lowBatteryDialog.show();
		}

		final Handler handler = new Handler();
		final Runnable dismissTask = new Runnable(){


			@Override
			public void run() {
				if(lowBatteryDialog != null && lowBatteryDialog.isShowing()){
					finish();
					closeScheduled = false;
				}
			}

		};

		lowBatteryDialog.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.removeCallbacks(dismissTask);
			}

		});

		if(!closeScheduled) {
			closeScheduled = true;
			handler.postDelayed(dismissTask, 2000);
		}
	}

	private void createLowBatteryDialog(){
		AlertDialog.Builder lowBatteryDialogBuilder = new AlertDialog.Builder(IRIStartupActivity.this);
		// The builder uses the activity context, while the custom view is inflated with the
		// application context.
		fillGenericDialog(this.getApplicationContext(), lowBatteryDialogBuilder,R.string.very_low_battery_title, R.string.very_low_battery_title_msg);
		lowBatteryDialog = lowBatteryDialogBuilder.create();
	}

	/**
	 * Puts title and message into a custom layout set as the builder's view, instead of the
	 * builder's own title and message.
	 */
	private static void fillGenericDialog(Context context, AlertDialog.Builder builder, int title, int message){
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.generic_dialog, null);
		TextView alertTitleView = (TextView) v.findViewById(R.id.alerttitle);
		TextView alertMsgView = (TextView) v.findViewById(R.id.alertmsgView);
		alertTitleView.setText(title);
		alertMsgView.setText(message);
		builder.setView(v);
	}

	//Copies the server URL config from the assets unless it already exists
	private void copyServerConfig(){
		AssetManager assets = getAssets();
		InputStream in  = null;
		FileOutputStream out = null;
		String filename = "serverurlconfig.ini";
		try {
			in = assets.open(filename);
			File outFile = new File(StorageManager.getInstance().getBasePath(), filename);
			if(!outFile.exists()){

				out = new FileOutputStream(outFile);
				byte[] buffer = new byte[1024];
				int read;
				// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
				while((read = in.read(buffer)) != -1){
					out.write(buffer, 0, read);
				}

			}
		} catch(IOException e) {
			Log.e("tag", "Failed to copy asset file: " + filename, e);
			// A copy that fails after the output was opened deletes the partial file, so a later
			// run can copy it again; a failure before that leaves any existing file untouched.
			if(out != null){
				new File(StorageManager.getInstance().getBasePath(), filename).delete();
			}
		}finally{
			if(in != null){
				try {
					in.close();
					in = null;
				} catch (IOException e) {
					// NOOP
				}
			}
			if(out != null){
				try {
					out.close();
					out = null;
				} catch (IOException e) {
					// NOOP
				}
			}
		}

	}
}

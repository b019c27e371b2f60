/*
 * Lazily created singleton that reads and writes settings through the ContentResolver, using the
 * URIs in SettingsUris. It covers a key-value table, one scanner row, one master-data row and
 * processed times stored per id. Int and long values are saved as strings through putStringSetting
 * and read back with the typed cursor getters. Saving different master data resets the SyncManager
 * sync times before the write. Saving a different scanner first copies the previous selection into
 * preferences through PrefsUtil.
 */
package com.cysania.collection.framework.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cysania.collection.framework.scan.IScannerManager.ScannerType;
import com.cysania.collection.framework.sync.SyncManager;

import collection.config.CollectionConfigManager;

import scanner.CollectionDatabase;

import app.device.PrefsUtil;

import store.SettingsUris;

/**
 * SettingsManager do the job of storing the configuration and retrieving the
 * configuration key value.
 * 
 * 
 */
public class SettingsManager implements ISettingsManager {

	/**
	 * Created by the first getInstance call; every later call returns the same object.
	 */
	public static SettingsManager instance;

	public static ISettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	// Method for checking whether the selected scanner and current scanner both
	// the same or not
	private boolean isSameScanner(ScannerSettings _newSelection,
			ScannerSettings _currentSelection) {

		// A missing side counts as a different scanner.
		if (_newSelection == null || _currentSelection == null) {
			return false;
		}
		// Names must be equal. A null address on either side then counts as a match; for example,
		// "Camera" with a null address matches "Camera" with any address. Two non-null addresses
		// must also be equal.
		if (_newSelection.getName().equals(_currentSelection.getName())) {
			if (_newSelection.getAddress() == null
					|| _currentSelection.getAddress() == null) {
				return true;
			}
			if (_newSelection.getAddress()
					.equals(_currentSelection.getAddress())) {
				return true;
			}
		}
		return false;
	}

	// Whenever users change their master data setup all the sync times needs to
	// be reset to gets new master data related information
	private void resetAllSyncTimes(Context context) {

		android.util.Log.i("SettingsManager", "@@@@@@@@@@@ resetAllSyncTimes @@@@@@@@@@@@@@@@");
		// Nine sync timestamps are set to 0 before the new master data is written.
		SyncManager.getInstance(context).setLastCollectionDbSyncTime(0l);
		SyncManager.getInstance(context).setLastHelpSyncTime(0l);
		SyncManager.getInstance(context).setLastTaskDbSyncTime(0l);
		SyncManager.getInstance(context).setLastTaskSyncTime(0l);
		SyncManager.getInstance(context).setLastUpcSyncTime(0l);
		SyncManager.getInstance(context).setLastIllustrationSyncTime(0l);
		SyncManager.getInstance(context).setLastExclusionDbSyncTime(0l);
		SyncManager.getInstance(context).setLastEmployeeCredentialsTime(0l);
		SyncManager.getInstance(context).setLastApkDownloadDeviceTime(0l);
		// The full sync start time is reset only when a full sync is required
		if(CollectionConfigManager.getInstance(context).getFullSyncRequiredStatus()==1){
			android.util.Log.i("SettingsManager", "@@@@@@@@@@@ resetFullSyncStartTime @@@@@@@@@@@@@@@@");
			SyncManager.getInstance(context).setLastFullSyncStartTime(0l);
		}

	}

	@Override
	public int getIntSetting(Context context, String key) {

		Cursor cursor = null;
		// Stays 0 when the key is absent, so a missing key and a stored 0 give the same result.
		int result = 0;
		try {
			String selection = "Key=?";
			cursor = context.getContentResolver().query(SettingsUris.KEY_VALUE_SETTINGS, null, selection,
					new String[] { key }, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				// The value is stored as text, for example "42" from putIntSetting, and the cursor
				// converts it back to 42.
				result = cursor.getInt(cursor.getColumnIndex("Value"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return result;
	}

	// By default returning the camera entity
	@Override
	public ScannerSettings getCameraSettings() {

		// A new object is built on each call, and storage is never read.
		ScannerSettings settingEntity = new ScannerSettings();
		settingEntity.setName("Camera");
		settingEntity.setAddress(null);
		settingEntity.setType(ScannerType.DEVICE_CAMERA);

		return settingEntity;
	}

	@Override
	public String getStringSetting(Context context, String key) {

		Cursor cursor = null;
		// Stays null when the key is absent. putStringSetting uses this null to choose between
		// insert and update. Exceptions are also caught here and give null.
		String result = null;
		try {
			String selection = "Key=?";

			cursor = context.getContentResolver().query(SettingsUris.KEY_VALUE_SETTINGS, null, selection,
					new String[] { key }, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex("Value"));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return result;
	}

	@Override
	public ScannerSettings getScannerSettings(Context context) {

		android.util.Log.i("SettingsManager", "@@@@@@@@@@@@@@@@@ getScannerSettings @@@@@@@@@@@@@@@@");
		ScannerSettings settingEntity = null;
		// With no context the method returns null without querying.
		if (context == null) {
			return settingEntity;
		}
		Cursor cursor = context.getContentResolver().query(SettingsUris.SCANNER_SETTINGS, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				// For SCANNER the factory returns a new ScannerSettings, so the cast holds.
				settingEntity = (ScannerSettings) SettingsFactory.getSettings(SettingsType.SCANNER);
				settingEntity.setAddress(cursor.getString(cursor.getColumnIndex("Scanner_Address")));
				settingEntity.setName(cursor.getString(cursor.getColumnIndex("Scanner_Name")));
				// The type is stored as its enum ordinal and mapped back through values().
				// Reordering ScannerType changes what stored rows mean, and an ordinal past the
				// end throws ArrayIndexOutOfBoundsException.
				settingEntity.setType(ScannerType.values()[cursor.getInt(cursor.getColumnIndex("Scanner_Type"))]);
			} else {
				android.util.Log.i("SettingsManager", "@@@@@@@ No scanner setting saved and so returning the camera entity @@@@@@");
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null when the context is null or no scanner row is saved.
		return settingEntity;
	}

	@Override
	public boolean isMasterDataSame(MasterDataSettings _newSettings,
			Context context) {

		MasterDataSettings _curSettings = getMasterDataSettings(context);
		if (_curSettings == null) {
			// With no stored master data the result is false, so the first save counts as a
			// change.
			return false;
		}
		if (_curSettings.matches(_newSettings)) {
			return true;
		}
		return false;
	}

	@Override
	public void deleteScannerSettings(Context context) {

		// The null selection removes every row at the scanner Uri.
		context.getContentResolver().delete(SettingsUris.SCANNER_SETTINGS, null, null);
	}

	@Override
	public long getLongSetting(Context context, String key) {

		Cursor cursor = null;
		// Stays 0 when the key is absent, the same as getIntSetting.
		long result = 0;
		try {
			String selection = "Key=?";
			cursor = context.getContentResolver().query(SettingsUris.KEY_VALUE_SETTINGS, null, selection,
					new String[] { key }, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				result = cursor.getLong(cursor.getColumnIndex("Value"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return result;
	}

	// Saves the master data setting entity; when it differs from the stored
	// one, all sync times are reset first.
	@Override
	public void setMasterDataSettings(MasterDataSettings settingEntity,
			Context context) {
		android.util.Log.i("SettingsManager", "@@@@@@@@@@@@@@@@@ setMasterDataSettings @@@@@@@@@@@@@@@@");
		if (!isMasterDataSame(settingEntity, context)) {
			android.util.Log.i("SettingsManager", "@@@@@@@@@@@ Setting doesn't exists @@@@@@@@@@@@@@@@");
			// Sync times are reset before the new ids are written, and only when the ids differ
			// from the stored ones.
			resetAllSyncTimes(context);
			ContentValues values = new ContentValues();
			values.put("Area_Id",
					settingEntity.getAreaId());
			values.put("Territory_Id",
					settingEntity.getTerritoryId());
			values.put("Market_Id",
					settingEntity.getMarketId());
			// The null selection updates every row. A return of 0 means no row exists yet, so the
			// first save inserts one, and later saves overwrite it.
			if (context.getContentResolver().update(SettingsUris.MASTER_DATA_SETTINGS,
					values, null, null) == 0) {
				android.util.Log.i("SettingsManager", "@@@@@@@@@@@@@@@@@ Inserting Master data settings @@@@@@@@@@@@@@@@");
				context.getContentResolver().insert(SettingsUris.MASTER_DATA_SETTINGS, values);
			}

		} else {
			android.util.Log.i("SettingsManager", "@@@@@@@@@@@ Setting already exists @@@@@@@@@@@@@@@@");
		}
	}

	@Override
	public MasterDataSettings getMasterDataSettings(Context context) {

		android.util.Log.i("SettingsManager", "@@@@@@@@@@@@@@@@@ getMasterDataSetupSettings @@@@@@@@@@@@@@@@");
		MasterDataSettings settingEntity = null;
		if (context == null) {
			return settingEntity;
		}
		Cursor cursor = context.getContentResolver().query(SettingsUris.MASTER_DATA_SETTINGS, null, null,
				null, null);
		try {
			// Only the first row is read.
			if (cursor != null && cursor.moveToFirst()) {
				settingEntity = (MasterDataSettings) SettingsFactory.getSettings(SettingsType.MASTER_DATA);
				settingEntity.setAreaId(cursor.getLong(cursor.getColumnIndex("Area_Id")));
				settingEntity.setTerritoryId(cursor.getLong(cursor.getColumnIndex("Territory_Id")));
				settingEntity.setMarketId(cursor.getLong(cursor.getColumnIndex("Market_Id")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return settingEntity;
	}

	// Saves the scanner selection; when it differs from the current one, the
	// current selection is kept in the preferences first.
	@Override
	public void setScannerSelection(ScannerSettings _newSelection,
			Context context, boolean stopRestoreService) {

		android.util.Log.i("SettingsManager", "@@@@@@@@@@@@@@@@@ setScannerSelection @@@@@@@@@@@@@@@@");
		// Retrieve the scanner setting first, so that the previous name,
		// address and type can be saved
		ScannerSettings _currentSelection = SettingsManager.getInstance()
				.getScannerSettings(context);
		// The previous selection is copied only when one is stored and it differs from the new
		// one. For example, moving from a saved "Camera" to another scanner name stores "Camera",
		// its address and its type ordinal under the labels Scanner_Name, Scanner_Address and
		// Scanner_Type.
		if (_currentSelection != null
				&& !isSameScanner(_newSelection, _currentSelection)) {
			PrefsUtil.putString(context, _currentSelection.getName(),
					"Scanner_Name");
			PrefsUtil.putString(context, _currentSelection.getAddress(),
					"Scanner_Address");
			PrefsUtil.putInt(context, _currentSelection.getType().ordinal(),
					"Scanner_Type");
		}

		ContentValues values = new ContentValues();
		// The new selection and its type must not be null, because the type is stored as its
		// ordinal.
		values.put("Scanner_Name", _newSelection.getName());
		values.put("Scanner_Address",
				_newSelection.getAddress());
		values.put("Scanner_Type", _newSelection.getType()
				.ordinal());
		// Update first, then insert when no row was changed, the same pattern as
		// setMasterDataSettings.
		if (context.getContentResolver().update(SettingsUris.SCANNER_SETTINGS, values, null,
				null) == 0) {
			android.util.Log.i("SettingsManager", "@@@@@@@@@@@@@@@@@ Inserting scanner settings @@@@@@@@@@@@@@@@");
			context.getContentResolver().insert(SettingsUris.SCANNER_SETTINGS, values);
		}
		// The CollectionDatabase refresh runs only after the new selection has been written.
		if (stopRestoreService) {
			CollectionDatabase.getInstance(context).refresh();
		}
	}

	@Override
	public long getProcessedTime(Context context, String id) {

		Cursor cursor = null;
		// Stays 0 when no row exists for the id.
		long result = 0;
		try {
			String selection = "Id=?";
			cursor = context.getContentResolver().query(SettingsUris.PROCESSED_TIME_INFO, null, selection,
					new String[] { id }, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				result = cursor
						.getLong(cursor.getColumnIndex("Last_Updated_Time"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return result;
	}

	// By default returning the internal scanner entity
	@Override
	public ScannerSettings getInternalScannerSettings() {

		ScannerSettings settingEntity = new ScannerSettings();
		settingEntity.setName("Internal Scanner");
		settingEntity.setAddress(null);
		settingEntity.setType(ScannerType.INTERNAL_SCANNER);

		return settingEntity;
	}

	@Override
	public void putIntSetting(Context context, String key, int value) {
		// The int is stored as its decimal text, so 7 becomes "7".
		String data = String.valueOf(value);
		putStringSetting(context, key, data);
	}


	@Override
	public void setProcessedTime(Context context, long time, String id) {

		String selection = "Id=?";

		ContentValues values = new ContentValues();
		values.put("Id", id);
		values.put("Last_Updated_Time", time);

		// A stored time greater than 0 means a row exists and is updated by id; otherwise a new
		// row is inserted. For example, the first call for id "5" finds 0 and inserts, and later
		// calls update that row.
		if (getProcessedTime(context, id) > 0l) {

			context.getContentResolver().update(SettingsUris.PROCESSED_TIME_INFO, values, selection,
					new String[] { id });
		} else {
			context.getContentResolver().insert(SettingsUris.PROCESSED_TIME_INFO, values);
		}

	}

	@Override
	public void putLongSetting(Context context, String key, long value) {
		String data = String.valueOf(value);
		putStringSetting(context, key, data);
	}

	@Override
	public void putStringSetting(Context context, String key, String value) {

		String selection = "Key=?";

		try {
			ContentValues values = new ContentValues();
			values.put("Key", key);
			values.put("Value", value);

			// A null lookup means the key is new and gets inserted; otherwise the row with that
			// key is updated. Any exception from the lookup or the write is caught, and the value
			// is not saved.
			if (getStringSetting(context, key) != null) {
				context.getContentResolver().update(SettingsUris.KEY_VALUE_SETTINGS, values,
						selection, new String[] { key });
			} else {

				context.getContentResolver().insert(SettingsUris.KEY_VALUE_SETTINGS, values);
			}
		} catch (Exception e) {
		}

	}
}

/*
 * Contract for reading and writing app settings: typed key-value lookups, scanner and master-data
 * entities, and processed times stored per id. Every method that touches storage takes a Context.
 * The camera and internal-scanner defaults need no Context. SettingsManager implements it.
 */
package com.cysania.collection.framework.settings;

import android.content.Context;

public interface ISettingsManager {

	/**
	 * SettingsFactory builds a fresh entity only for SCANNER and MASTER_DATA.
	 */
	public enum SettingsType {
		SCANNER, MASTER_DATA, DATA_REFRESH, DATA_RECOVERY, ASSIGNMENT_MANAGER, WEEK_MANAGER
	}

	public enum WiFiManagementType {
		SYSTEM, USER
	}

	/**
	 * Built in memory without reading storage, the same as getInternalScannerSettings.
	 */
	public ScannerSettings getCameraSettings();

	public int getIntSetting(Context context, String key);

	public long getLongSetting(Context context, String key);

	public String getStringSetting(Context context, String key);

	public void putIntSetting(Context context, String key, int value);

	public void putLongSetting(Context context, String key, long value);

	public void putStringSetting(Context context, String key, String value);

	public ScannerSettings getScannerSettings(Context context);

	public MasterDataSettings getMasterDataSettings(Context context);

	/**
	 * Compares the given entity against the stored one.
	 */
	public boolean isMasterDataSame(MasterDataSettings settingEntity,
			Context context);

	public void deleteScannerSettings(Context context);

	/***
	 * sets and replaces existing scanner settings
	 * 
	 * @param settingEntity
	 * @param context
	 * @param stopRestoreService
	 */
	public void setScannerSelection(ScannerSettings settingEntity,
			Context context, boolean stopRestoreService);

	/**
	 * Processed times are keyed by an id string, and the pair of methods reads and writes one time
	 * per id.
	 */
	public long getProcessedTime(Context context, String id);

	public void setMasterDataSettings(MasterDataSettings settingEntity,
			Context context);

	public void setProcessedTime(Context context, long time, String id);

	public ScannerSettings getInternalScannerSettings();

	
}

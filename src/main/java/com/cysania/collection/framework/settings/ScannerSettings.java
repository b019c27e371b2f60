/*
 * Entity describing a scanner selection: its name, its address, its ScannerType and a default
 * flag. The address may be null, as it is for the camera and internal-scanner defaults.
 */
package com.cysania.collection.framework.settings;

import com.cysania.collection.framework.scan.IScannerManager.ScannerType;

import store.SettingsEntity;

public class ScannerSettings extends SettingsEntity{

	private String name, address;
	private ScannerType scannerType;
	/**
	 * False unless setDefault is called; SettingsManager never writes this flag to storage.
	 */
	private boolean isDefault = false;


	protected ScannerSettings(){

	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public ScannerType getType() {
		return scannerType;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(ScannerType scannerType) {
		this.scannerType = scannerType;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}

package com.cysania.collection.framework.settings;

import store.SettingsEntity;

/**
 * SettingsFactory provides settings entities based on the requesting
 * SettingsType as parameter.
 * <p>
 * Here the SettingsFactory provides the particular required settings entity by
 * settings type .
 * 
 * 
 */
public class SettingsFactory {

	/**
	 * Keeps the previous settings entity in this static variable.
	 */
	private static SettingsEntity SETTINGS;

	/**
	 * providing settings entity based on the settings type.
	 * <p>
	 * A new entity is created for the scanner and master data types; for any
	 * other type the previously created entity is returned.
	 * 
	 * @param type
	 *            One of the type available within the settings types values.
	 * @return will provide appropriate settings entity based on the requested
	 *         type.
	 */
	public static SettingsEntity getSettings(ISettingsManager.SettingsType type) {
		// Any type other than SCANNER or MASTER_DATA leaves SETTINGS unchanged, so the result is
		// null or the entity last built for an earlier caller. A null type throws
		// NullPointerException.
		switch (type) {
		case SCANNER:
			SETTINGS = new ScannerSettings();
			break;

		case MASTER_DATA:
			SETTINGS = new MasterDataSettings();
			break;
		}
		return SETTINGS;
	}
}

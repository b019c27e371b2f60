package com.cysania.collection.framework.scan;

public enum IScannerManager$ScannerType {

	/**
	 * Ordinals are persisted in the Scanner_Type column, so reordering or inserting values changes
	 * what stored rows mean.
	 */
	BLUETOOTH_SCANNER, EXTERNAL_SCANNER, DEVICE_CAMERA, INTERNAL_SCANNER

}

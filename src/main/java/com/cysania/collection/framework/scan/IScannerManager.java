/*
 * Declares two nested enums, one naming the kinds of scanner and one naming the scanner error
 * cases; the interface itself declares no methods or constants.
 */
package com.cysania.collection.framework.scan;

/**
 * The scanner manager's public types. scanner.CollectionDatabase is the manager.
 */
public interface IScannerManager {

	public enum ScannerType {

		BLUETOOTH_SCANNER, EXTERNAL_SCANNER, DEVICE_CAMERA, INTERNAL_SCANNER

	}

	public enum ScannerError {

		SCANNER_DISCONNECTED,
		
		NO_EXTERNAL_SCANNER_FOUND,
		
		FAILED_TO_PAIR_WITH_SELECTED_BT_SCANNER,
		
		UNABLE_TO_INITIALIZE_CAMERA_SCANNER,
		
		COULD_NOT_CONNECT_TO_SCANNER,
		
		UNKNOWN_ERROR
		
	}
}

package com.cysania.collection.framework.scan;

/**
 * Kinds of scanner failure; UNKNOWN_ERROR covers any case not listed above.
 */
public enum IScannerManager$ScannerError {

	SCANNER_DISCONNECTED,
	
	NO_EXTERNAL_SCANNER_FOUND,
	
	FAILED_TO_PAIR_WITH_SELECTED_BT_SCANNER,
	
	UNABLE_TO_INITIALIZE_CAMERA_SCANNER,
	
	COULD_NOT_CONNECT_TO_SCANNER,
	
	UNKNOWN_ERROR
	
}

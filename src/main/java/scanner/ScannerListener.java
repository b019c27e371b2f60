package scanner;

import com.cysania.collection.framework.scan.IScannerManager;

/**
 * Callbacks of the scanner manager (CollectionDatabase and the app.scanapi client it drives) to
 * the screen that registered with CollectionDatabase.setScannerListener.
 */
public interface ScannerListener {
	/** Result of a submitted code: valid or not, the product description or the error, the code. */
	void onLookupResult(boolean valid, String message, String upc);

	void onScanResult(boolean valid, String message, String upc, boolean found);

	void onScannerError(IScannerManager.ScannerError error);

	/** The Bluetooth scanner is connected and sends codes. */
	void onScannerReady();

	/** The scanner service is up and a scanner may be connected. */
	void onScannerPaired();
}

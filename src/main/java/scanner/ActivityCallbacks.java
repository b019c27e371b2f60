package scanner;

/**
 * Delegate of the scanner SDK (com.zebra.scannercontrol.SDKHandler.dcssdkSetDelegate): scanner list changes, sessions and
 * barcodes.
 */
public interface ActivityCallbacks {
	void onBarcodeScanned(byte[] data, int type, int scannerId);

	void onScannerAppeared(ScannerInfo scanner);

	void onScannerDisappeared(int scannerId);

	void onScannerSessionEstablished(ScannerInfo scanner);

	void onScannerSessionTerminated(int scannerId);
}

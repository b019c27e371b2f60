package scanner;

/**
 * Receives the barcodes of the scanner SDK from IRIBaseActivity.
 */
public interface IdleTimerListener {
	void onBarcodeReceived(byte[] data, int format, int length);
}

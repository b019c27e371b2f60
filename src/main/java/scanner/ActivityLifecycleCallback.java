package scanner;

/**
 * Scanner-SDK session events as IRIBaseActivity hands them to its registered screens. A true
 * return lets the event's notification through.
 */
public interface ActivityLifecycleCallback {
	boolean onScannerSessionStarted(int scannerId);

	boolean onScannerSessionEnded(int scannerId);

	boolean onScannerAppearing(int scannerId);

	boolean onScannerRemoved(int scannerId);
}

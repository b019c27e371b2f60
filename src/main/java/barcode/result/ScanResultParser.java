package barcode.result;

import android.app.Activity;
import android.content.Intent;

/**
 * Reads the result that an external barcode-scanner app returns to onActivityResult.
 */
public final class ScanResultParser {
	/** Request code under which the scanner app is started. */
	public static final int REQUEST_CODE = 0xC0DE;

	/**
	 * The scanned contents and format, or null when the result is not the scanner app's or the
	 * scan was cancelled.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
			return null;
		}
		return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
	}
}

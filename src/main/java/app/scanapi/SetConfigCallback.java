/*
 * Command callback for a config set that only logs the response and takes no further action.
 */
package app.scanapi;

import android.util.Log;

import app.barcode.ScanObject;

class SetConfigCallback implements ScanApiCommand.CommandCallback {
	private final String tag = "SetConfigCommandCallback";

	@Override
	public void onResponse(ScanObject command) {
		Log.i(tag, "SetConfigCommandCallback");

	}
}

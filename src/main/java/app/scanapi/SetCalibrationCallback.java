/*
 * Command callback for a device calibration set whose response is only logged and otherwise
 * ignored.
 */
package app.scanapi;

import android.util.Log;

import app.barcode.ScanObject;

class SetCalibrationCallback implements ScanApiCommand.CommandCallback {
	private final String tag = "SetDeviceCalibrationCallback";

	@Override
	public void onResponse(ScanObject command) {
		Log.i(tag, "@@@@ SetDeviceCalibrationCallback @@@@@@@");

	}
}

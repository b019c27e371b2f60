package app.scanapi;

import android.util.Log;

import app.barcode.Barcode2;

/**
 * Handles a completed set-calibration command by logging only; nothing else happens.
 */
class SetCalibrationCallback implements ScanApiCommand.CommandCallback {
	private final String tag = "SetDeviceCalibrationCallback";

	@Override
	public void onResponse(Barcode2 command) {
		Log.i(tag, "@@@@ SetDeviceCalibrationCallback @@@@@@@");

	}
}

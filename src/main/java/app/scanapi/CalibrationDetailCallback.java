/*
 * Handles the response to the device calibration get: on a non-negative result it passes the
 * returned calibration chars to the helper, and queues a calibration set only when the helper
 * builds a command from them.
 */
package app.scanapi;

import android.util.Log;

import app.barcode.ScanObject;
import app.barcode.LongUtils;

class CalibrationDetailCallback implements ScanApiCommand.CommandCallback
{	
	final private String tag = "GetCalibrationDetailCallback";
	
	CalibrationDetailCallback()
	{
		
	}
	
	@Override
    public void onResponse(ScanObject response)
	{
		Log.i("GetCalibrationDetailCallback", "@@@@ GetCalibrationDetailCallback @@@@@@@");
		if(LongUtils.isNonNegative(response.getInfo().getResult()))
		{
			char[] calibrationData  = response.getProperty().getCalibration().getValue();
			
			//Build calibration command
			char[] commandData = ScanApiHelper.getInstance().buildCalibrationCommand(calibrationData);
			// A null command means every checked pair already holds its expected value, so nothing
			// is queued.
			if(commandData != null)
			{
				Log.i("GetCalibrationDetailCallback", "@@@@ Device needs to be calibrated and so calling the set calibration command @@@");
				ScanApiHelper.getInstance().postSetDeviceCalibrationCommand(commandData);
			}
			
			else
				Log.i("GetCalibrationDetailCallback", "@@@@ Device calibration is OK @@@");
		}
	}
}

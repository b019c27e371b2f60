/*
 * Handles the response to the ScanAPI config get: when the returned config string does not contain
 * "server" in any letter case, it queues a set of SerialPorts to the fixed server value.
 */
package app.scanapi;

import android.util.Log;

import app.barcode.ScanObject;
import app.barcode.LongUtils;

class ConfigCommandCallback implements ScanApiCommand.CommandCallback
{
	final private String tag = "GetConfigCommandCallback";

	//Empty Constructor
	ConfigCommandCallback()
	{

	}

	@Override
	public void onResponse(ScanObject response)
	{
		Log.i("GetConfigCommandCallback", "GetConfigCommandCallback");
		if(LongUtils.isNonNegative(response.getInfo().getResult()))
		{
			String configValue = response.getProperty().getData().getValue();		
			Log.i("GetConfigCommandCallback", "Retreived config = "+configValue);
		
			// The value is lowercased first, so "Server" also matches.
			if(configValue.toLowerCase().contains("server"))
			{
				return;
			}
			else
			{
				ScanApiHelper.getInstance().postSetScanApiConfigCommand("SerialPorts", "Server:ScanAPI-1");
			}
		}
	}
}

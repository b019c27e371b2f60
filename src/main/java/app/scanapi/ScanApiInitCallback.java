/*
 * Receives the ScanAPI initialization result on the initializer's thread. Success marks the helper
 * initialized, tells any listener the scanner is paired, queues the connect commands for the
 * configured address, and starts a timer that runs the consumer task every 200 ms from now.
 * Failure only logs, leaving the helper uninitialized.
 */
package app.scanapi;

import android.util.Log;

import java.util.Timer;

import app.barcode.BarcodeSession;
import app.barcode.LongUtils;
import app.scanner.ScannerConfigFactory.BluetoothScannerConfig;

public final class ScanApiInitCallback implements ScanApiInitializer.InitCallback
{
	private String address = null;
	/**
	 * Fetched when the callback is built, so the consumer task polls the session that existed at
	 * open time.
	 */
	private BarcodeSession scanApi = ScanApiHelper.getInstance().getScanApi();
	private BluetoothScannerConfig config = null;
	
	ScanApiInitCallback(BluetoothScannerConfig config)
	{
		this.config = config;
		this.address = config.address;
	}
	
	@Override
    public void onInitialized(long resInit)
	{
		Log.i("ScanApiInitializationCallback", "onScanApiInitialized with result = "+resInit);
		if(LongUtils.isNonNegative(resInit))
		{
			Log.i("ScanApiInitializationCallback", "ScanApi initialization success");
			ScanApiHelper.getInstance().setInitialized(true);
			
			if(ScanApiHelper.getInstance().getListener() != null )
			{
				ScanApiHelper.getInstance().getListener().onScannerPaired();
			}
			ScanApiHelper.getInstance().connectToScanner(address);
			
			//start the timer task that is checking for new events
			Timer timer = new Timer();
			
			ScanApiConsumerTask consumerTask = new ScanApiConsumerTask(scanApi);
			timer.schedule(consumerTask, 0, 200);
			
			// Stored on the helper so close can cancel them.
			ScanApiHelper.getInstance().setScanTask(consumerTask);
			ScanApiHelper.getInstance().setTimer(timer);
									
		}
		else
		{
			Log.i("ScanApiInitializationCallback", "ScanApi initialization failure");
		}
	}
}

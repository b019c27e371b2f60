/*
 * Operations of the ScanAPI helper singleton: session and device access, open and close, posting
 * queued get and set commands, and setters the init callback uses to hand over the timer, consumer
 * task and initialized flag.
 */
package app.scanapi;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;

import app.barcode.BarcodeSession;
import app.barcode.Session;
import app.scanner.ScannerConfigFactory.BluetoothScannerConfig;
import scanner.ScannerListener;

public interface ScanApiController
{
	public ScanStatus getStatus();
	public void setDevice(Session device);
	public void setTimer(Timer timer);
	/**
	 * Returns null when no calibration set is needed; callers post a set only on a non-null
	 * result.
	 */
	public char[] buildCalibrationCommand(char[] calibrationData);
	public void setStatus(ScanStatus status);
	public void open(BluetoothScannerConfig config, Context appContext);
	public void setListener(ScannerListener listener);
	public Handler getHandler();
	public void close();
	public void postGetDeviceCalibrationCommand();
	public void setScanTask(ScanApiConsumerTask task);
	public void postGetScanApiConfigCommand();
	public BarcodeSession getScanApi();
	public Session getDevice();
	public ScannerListener getListener();
	public void connectToScanner(String address);
	public void postSetDeviceCalibrationCommand(char[] commandData);
	public boolean isInitialized();
	public void postSetScanApiConfigCommand(String paramName, String paramValue);
	public void setInitialized(boolean initialized);
}

package app.scanner;

import android.app.Activity;
import android.os.Handler;

import com.cysania.collection.framework.scan.IScannerManager;

/**
 * Builds the connection settings that a screen hands to CollectionDatabase.connectScanner.
 */
public class ScannerConfigFactory {
	private static ScannerConfigFactory instance;

	/** Settings of one scanner type. */
	public static class ScannerConfig {
	}

	/**
	 * A Bluetooth scanner reached through app.scanapi: its address, the name the scanner session
	 * runs under, and the handler that gets each decoded code as Bundle key "UPC".
	 */
	public static class BluetoothScannerConfig extends ScannerConfig {
		public String address;
		public String name;
		private Handler handler;

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		public Handler getHandler() {
			return handler;
		}
	}

	/** The camera capture screen: the layout and the ids of its viewfinder and preview views. */
	public static class CameraScannerConfig extends ScannerConfig {
		public int layoutId;
		public int viewfinderId;
		public int previewId;
		private Activity activity;

		public void setContext(Activity activity) {
			this.activity = activity;
		}

		public Activity getActivity() {
			return activity;
		}
	}

	public static ScannerConfigFactory getInstance() {
		if (instance == null) {
			instance = new ScannerConfigFactory();
		}
		return instance;
	}

	/**
	 * A camera config for DEVICE_CAMERA, a Bluetooth config for the other scanner types.
	 */
	public ScannerConfig createConfig(IScannerManager.ScannerType type) {
		if (type == IScannerManager.ScannerType.DEVICE_CAMERA) {
			return new CameraScannerConfig();
		}
		return new BluetoothScannerConfig();
	}
}

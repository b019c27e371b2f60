package scanner;

/**
 * The scanner-SDK scanner the app works with, built from a ScannerInfo of the SDK's list and kept
 * in IRIApplication.
 */
public class BluetoothDeviceInfo {
	private final int scannerId;
	private final String name;
	private boolean connected;

	public BluetoothDeviceInfo(int scannerId, String name) {
		this.scannerId = scannerId;
		this.name = name;
	}

	public int getScannerId() {
		return scannerId;
	}

	public String getName() {
		return name;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}

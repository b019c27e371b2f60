// Plain stand-in for the Bluetooth-scanner SDK (app.barcode): a handle on the API or on one device.
package app.barcode;

public class Session {
	final BarcodeSession api;
	String guid;

	Session(BarcodeSession api) {
		this.api = api == null ? (BarcodeSession) this : api;
	}

	/** Get a property; its completion (type 5) comes back through BarcodeSession.waitForScanObject. */
	public void readItem(ScanObject command) {
		api.complete(command, 5);
	}

	/** Set a property; its completion (type 4) comes back through BarcodeSession.waitForScanObject. */
	public void writeItem(ScanObject command) {
		api.complete(command, 4);
	}

	/** Open the device with this GUID. */
	public void openDevice(String guid) {
		this.guid = guid;
	}

	/** Close the device. */
	public int closeDevice() {
		guid = null;
		return 0;
	}
}

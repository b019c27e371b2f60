// Plain stand-in for the Bluetooth-scanner SDK (app.barcode): creates its objects.
package app.barcode;

public final class BarcodeFactory {
	public static ScanObject createDefault() {
		return new ScanObject();
	}

	public static BarcodeSession create() {
		return new BarcodeSession();
	}

	public static Session wrap(BarcodeSession api) {
		return new Session(api);
	}
}

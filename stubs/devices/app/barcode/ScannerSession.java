// Plain stand-in for the Bluetooth-scanner SDK (app.barcode): the SDK's background service.
package app.barcode;

import android.content.Context;

public class ScannerSession {
	private boolean running;

	public ScannerSession(Object owner, String name) {
	}

	public void initialize(Context context) {
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}

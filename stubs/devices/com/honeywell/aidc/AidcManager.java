// Plain stand-in for the Honeywell AIDC reader SDK (device side): the reader manager.
package com.honeywell.aidc;

import android.content.Context;

public class AidcManager {
	public interface CreatedCallback {
		/** The manager is ready. */
		void onCreated(AidcManager manager);
	}

	private final BarcodeReader reader = new BarcodeReader();

	/** Creates the manager and hands it to the callback. */
	public static void create(Context context, CreatedCallback callback) {
		callback.onCreated(new AidcManager());
	}

	/** The device's barcode reader. */
	public BarcodeReader createBarcodeReader() {
		return reader;
	}
}

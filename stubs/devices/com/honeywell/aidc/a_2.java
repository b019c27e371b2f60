// Plain stand-in for the Honeywell AIDC reader SDK (device side): the reader manager.
package com.honeywell.aidc;

import android.content.Context;

public class a_2 {
	public interface c_2 {
		/** The manager is ready. */
		void a(a_2 manager);
	}

	private final BarcodeReader reader = new BarcodeReader();

	/** Creates the manager and hands it to the callback. */
	public static void b(Context context, c_2 callback) {
		callback.a(new a_2());
	}

	/** The device's barcode reader. */
	public BarcodeReader c() {
		return reader;
	}
}

// Plain stand-in for the Honeywell AIDC reader SDK (device side): a decoded barcode.
package com.honeywell.aidc;

public class BarcodeReadEvent {
	private final String data;

	BarcodeReadEvent(String data) {
		this.data = data;
	}

	/** The barcode's data. */
	public String getBarcodeData() {
		return data;
	}
}

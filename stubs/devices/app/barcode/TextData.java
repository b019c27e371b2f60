// Plain stand-in for the Bluetooth-scanner SDK (app.barcode): the bytes of a decoded code.
package app.barcode;

public class TextData {
	private final byte[] data;

	TextData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}

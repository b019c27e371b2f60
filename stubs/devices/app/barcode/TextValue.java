// Plain stand-in for the Bluetooth-scanner SDK (app.barcode): a string property value.
package app.barcode;

public class TextValue {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

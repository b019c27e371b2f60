// Plain stand-in for the Bluetooth-scanner SDK (app.barcode): an event (level 1 = decoded data).
package app.barcode;

public class Segment {
	private final int level;
	private final TextData textData;

	Segment(int level, TextData textData) {
		this.level = level;
		this.textData = textData;
	}

	public int getLevel() {
		return level;
	}

	public TextData getTextData() {
		return textData;
	}
}

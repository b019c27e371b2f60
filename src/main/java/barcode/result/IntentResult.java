/*
 * Immutable holder for a scanned result's contents and format name; only the contents have a
 * getter, and toString shows both.
 */
package barcode.result;

public final class IntentResult  {
	private final String contents;
	private final String formatName;

    IntentResult(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}

	public String getContents() {
		return contents;
	}

	@Override
	public String toString() {
        return "IntentResult [contents=" + contents + ", formatName="
                + formatName + "]";
    }

}

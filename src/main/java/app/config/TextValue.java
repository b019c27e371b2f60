/*
 * Wraps one string that is fixed at construction and returned unchanged by getValue.
 */
package app.config;

public class TextValue {

	private String value;

	public TextValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}

package app.config;

/**
 * Read-only string pair: both values are fixed by the constructor and returned unchanged.
 */
public class KeyValuePair {

	private String key;
	private String value;

	public KeyValuePair(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}

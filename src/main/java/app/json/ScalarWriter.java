package app.json;

/**
 * Writes a string or a boolean value
 *
 */
public interface ScalarWriter {
	/**
	 * Write string s
	 * @param s the string to write
	 * @return a ScalarWriter
	 */
	ScalarWriter writeString(String s);

	/**
	 * Write flag f
	 * @param f the flag to write
	 * @return a ScalarWriter
	 */
	ScalarWriter writeFlag(boolean f);
}

package app.json;

import android.util.JsonWriter;

/**
 * Base interface for value writers.
 *
 */
public interface ValueWriter {
	/**
	 * Writes the JsonWriter context with an object.
	 */
	ValueWriter writeObject(JsonWriter context, Object o);

	/**
	 * Writes the JsonWriter context with a boolean.
	 */
	ValueWriter writeBoolean(JsonWriter context, boolean f);

	/**
	 * Writes the JsonWriter context with a long.
	 */
	ValueWriter writeLong(JsonWriter context, long l);

	/**
	 * Writes the JsonWriter context with an int.
	 */
	ValueWriter writeInt(JsonWriter context, int i);
}

/*
 * Contract for turning an object into text, either written to a Writer or returned as a String.
 */
package app.json;

import java.io.Writer;

public interface Serializer {
	void write(Object o, Writer to);

	String toText(Object o);
}

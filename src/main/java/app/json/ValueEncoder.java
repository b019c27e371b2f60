/*
 * Generic contract for encoding an object into a supplied context object.
 */
package app.json;

public interface ValueEncoder<T> {
	void encode(Object t, Object context);
}

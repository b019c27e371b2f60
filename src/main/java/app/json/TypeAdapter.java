/*
 * Generic contract for applying an adapter to an object together with a context object.
 */
package app.json;

public interface TypeAdapter<T> {
	void adapt(Object t, Object context);
}

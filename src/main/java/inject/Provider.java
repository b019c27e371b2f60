package inject;

/**
 * Supplies an instance of T.
 */
public interface Provider<T> {
	T get();
}

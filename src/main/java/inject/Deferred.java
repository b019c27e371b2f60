package inject;

/**
 * A Provider that may become available later.
 */
public interface Deferred<T> {
	interface DeferredHandler<T> {
		void handle(Provider<T> provider);
	}

	/** Runs the handler with the provider once it is available, at once if it already is. */
	void whenAvailable(DeferredHandler<T> handler);
}

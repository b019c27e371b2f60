/*
 * A provider whose value source may arrive later, with handlers that run once it does. An empty
 * instance starts with NULL_PROVIDER as delegate and a no-op handler. Each whenAvailable call
 * before setDelegate chains the new handler after the earlier ones. setDelegate installs the real
 * provider and runs that chain once, and later handlers run at once. get() returns null until
 * setDelegate is called.
 */
package provider.support;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

class DeferredProvider<T> implements Provider<T>, Deferred<T> {
    private static final Deferred.DeferredHandler<Object> EMPTY_LISTENER = provider -> ignore(provider);
    /**
     * Sentinel compared by identity to tell whether a real delegate has been set.
     */
    private static final Provider<Object> NULL_PROVIDER = () -> null;

    private Deferred.DeferredHandler<T> listener;
    /**
     * Volatile so the unlocked read in whenAvailable sees a delegate set on another thread.
     */
    private volatile Provider<T> delegate;

    private DeferredProvider(Deferred.DeferredHandler<T> listener, Provider<T> delegate) {
        this.listener = listener;
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    static <T> DeferredProvider<T> createEmpty() {
        return new DeferredProvider<>((Deferred.DeferredHandler<T>) EMPTY_LISTENER, (Provider<T>) NULL_PROVIDER);
    }

    @Override
    public void whenAvailable(Deferred.DeferredHandler<T> listener) {
        Provider<T> currentDelegate = delegate;
        if (currentDelegate != NULL_PROVIDER) {
            listener.handle(currentDelegate);
            return;
        }

        Provider<T> providerToNotify = null;
        // Checks again under the lock, because setDelegate may have run since the unlocked read;
        // without this the handler could be chained onto a listener already taken and never run.
        synchronized (this) {
            currentDelegate = delegate;
            if (currentDelegate != NULL_PROVIDER) {
                providerToNotify = currentDelegate;
            } else {
                final Deferred.DeferredHandler<T> currentListener = this.listener;
                // Earlier handlers run first, e.g. registering A then B gives a chain that calls
                // the no-op, then A, then B.
                this.listener =
                        provider -> {
                            notifyBoth(currentListener, listener, provider);
                        };
            }
        }
        // The handler runs outside the lock, so it cannot hold up setDelegate or other
        // registrations.
        if (providerToNotify != null) {
            listener.handle(currentDelegate);
        }
    }

    private static <T> void notifyBoth(
            final Deferred.DeferredHandler<T> listener1,
            final Deferred.DeferredHandler<T> listener2,
            final Provider<T> provider) {
        listener1.handle(provider);
        listener2.handle(provider);
    }

    /**
     * The listener is null because the delegate is already real: whenAvailable hands it straight
     * to handlers, and setDelegate rejects it.
     */
    static <T> DeferredProvider<T> createFrom(Provider<T> delegate) {
        return new DeferredProvider<T>(null, delegate);
    }

    @Override
    public T get() {
        return delegate.get();
    }

    void setDelegate(Provider<T> provider) {
        if (this.delegate != NULL_PROVIDER) {
            throw new IllegalStateException("provide() can be called only once.");
        }

        Deferred.DeferredHandler<T> listener;
        // Taking and clearing the listener under the same lock as whenAvailable means each handler
        // is either in this chain or sees the new delegate; the chain then runs outside the lock.
        synchronized (this) {
            listener = this.listener;
            this.listener = null;
            this.delegate = provider;
        }
        listener.handle(provider);
    }

    private static void ignore(Provider<?> ignored) { }
}

/*
 * Binder proxy that exposes a remote flag provider through the FlagProvider interface, bound by
 * the given interface descriptor.
 */
package app.flags;

import android.os.IBinder;

/**
 * Proxy for FlagProviders.
 *
 */
public final class FlagProviderProxy extends binder.RemoteProxy implements FlagProvider {
	FlagProviderProxy(final IBinder iBinder) {
		super(iBinder, "com.google.android.gms.flags.IFlagProvider");
	}
}

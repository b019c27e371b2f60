package binder;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of the proxies of remote binder interfaces: the remote binder and its interface descriptor.
 */
public class RemoteProxy implements IInterface {
	private final IBinder remote;
	private final String descriptor;

	protected RemoteProxy(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}

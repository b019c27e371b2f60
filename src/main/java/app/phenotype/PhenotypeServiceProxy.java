package app.phenotype;

import android.os.IBinder;

/**
 * Proxy of a PhenotypeService in another process.
 */
final class PhenotypeServiceProxy extends binder.RemoteProxy implements PhenotypeService {
	PhenotypeServiceProxy(IBinder remote) {
		super(remote, "com.google.android.gms.phenotype.internal.IPhenotypeService");
	}
}

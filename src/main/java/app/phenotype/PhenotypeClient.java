/*
 * Connects to the Google Play services phenotype service through GmsClient. The base class binds
 * using the start action and descriptor given here, then calls createServiceInterface to turn the
 * returned binder into an IInterface. That is either the in-process PhenotypeService or a
 * PhenotypeServiceProxy around a remote binder.
 */
package app.phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class PhenotypeClient extends GmsClient<IInterface> {
    public PhenotypeClient(Context context, Looper looper, ClientSettings clientConfig,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The connection callbacks and the failure listener are handed to GmsClient, which reports
        // connection events to them.
        super(context, looper, 51, clientConfig, connectionCallbacks, connectionFailedListener);
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        if (iBinder == null) {
            // A null binder yields no interface rather than a proxy around nothing.
            return null;
        }
        // Must use the same descriptor string as getServiceDescriptor(); a service in the same process is returned
        // directly, and any other binder is wrapped in a proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
        return queryLocalInterface instanceof PhenotypeService ? (PhenotypeService) queryLocalInterface : new PhenotypeServiceProxy(iBinder);
    }

    @Override
    public final int getMinApkVersion() {
        // GmsClient checks the installed Play services version against this minimum.
        return 11925000;
    }

    @Override
    protected final String getStartServiceAction() {
        // Intent action GmsClient uses to locate and bind the service.
        return "com.google.android.gms.phenotype.service.START";
    }
}

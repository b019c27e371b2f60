package app.phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.internal.c_2;

import settings.ClientConfig;

public final class PhenotypeClient extends c_2 {
    public PhenotypeClient(Context context, Looper looper, ClientConfig clientConfig,
            com.google.android.gms.common.api.c_2.a_2 connectionCallbacks,
            com.google.android.gms.common.api.c_2.b_2 connectionFailedListener) {
        super(context, looper, 51, clientConfig, connectionCallbacks, connectionFailedListener);
    }

    @Override
    protected final String j() {
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override
    protected final IInterface k(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // Must use the same descriptor string as j(); a service in the same process is returned
        // directly, and any other binder is wrapped in a proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
        return queryLocalInterface instanceof PhenotypeService ? (PhenotypeService) queryLocalInterface : new PhenotypeServiceProxy(iBinder);
    }

    @Override
    public final int m() {
        return 11925000;
    }

    @Override
    protected final String p() {
        return "com.google.android.gms.phenotype.service.START";
    }
}

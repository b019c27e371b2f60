/*
 * Keeps one process-wide manager that sends forgotten-ID and forgotten-password requests, built
 * from a DeviceInfo, to a new AccountRecoveryHttpHelper and returns its AuthResult. The first
 * getInstance call fixes the context. Both request methods lock the same instance, so they never
 * run at the same time.
 */
package app.csvexport;

import android.content.Context;
import app.messaging.DeviceInfo;
import com.cysania.collection.framework.sync.net.AccountRecoveryHttpHelper;

public class AccountRecoveryManager {
    private static volatile AccountRecoveryManager instance = null;
    private Context context = null;


    private AccountRecoveryManager(Context context) {
        // Stores the application context rather than the caller's, so the singleton does not hold
        // a short-lived context.
        this.context = context.getApplicationContext();
    }

    public static AccountRecoveryManager getInstance(Context context) {
        if(instance == null) {
            synchronized(AccountRecoveryManager.class) {
                if(instance == null) {
                    instance = new AccountRecoveryManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized AccountRecoveryHttpHelper.AuthResult forgotId(DeviceInfo info) {
        return new AccountRecoveryHttpHelper(context).forgotId(info);
    }

    public synchronized AccountRecoveryHttpHelper.AuthResult forgotPassword(DeviceInfo info) {
        return new AccountRecoveryHttpHelper(context).forgotPassword(info);
    }

}

/*
 * Cleans up after this app is reinstalled over itself. On ACTION_PACKAGE_REPLACED for the app's
 * own package, it deletes the upgrade APK files that SyncManager reports and logs each one. It
 * then moves the sync state from APP_INSTALL_INITIATED to not required and records the current
 * time as the last login session time, with a short toast.
 */
package com.cysania.collection.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;

public class PackageReplacedReceiver extends BroadcastReceiver {

    public PackageReplacedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // The intent data is a package: URI, so its scheme-specific part is the replaced
            // package's name; broadcasts about other packages are ignored.
            final String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName.equals(context.getPackageName())) {
                Log.e("PackageReplacedReceiver", intent.ACTION_PACKAGE_REPLACED + packageName);
                File[] upgradeFiles = SyncManager.getInstance(context).getUpgradeApkFiles();
                // The sync state is reset only when getUpgradeApkFiles returns an array, even an
                // empty one.
                if (upgradeFiles != null) {
                    for (File file : upgradeFiles) {
                        if (file != null && file.exists()) {
                            file.delete();
                            String msg = "Deleted " + file.getName();
                            LogUtil.logAppMessage(context.getApplicationContext(), "", "PackageReplacedReceiver", msg, ILogManager.LogCategory.INFO);
                        }
                    }
                    ISyncManager.SyncState state = SyncManager.getInstance(context).getSyncState();
                    if (state == ISyncManager.SyncState.APP_INSTALL_INITIATED) {
                        SyncManager.getInstance(context).setSyncState(SyncManager.InternalSyncState.SYNC_STATE_SYNC_NOT_REQUIRED);
                    }
                }
                // Runs even when there were no upgrade files to delete.
                saveLoginSessionTime(context);
            }
        }
    }

    private void saveLoginSessionTime(Context context) {
        Log.d("PackageReplacedReceiver", "saveSuccessFullLoginSessionTime");
        Toast.makeText(context, "Package replaced", Toast.LENGTH_SHORT).show();
        long timeStamp = System.currentTimeMillis();
        SyncManager.getInstance(context).setLastLoginSessionTime(timeStamp);
    }

}

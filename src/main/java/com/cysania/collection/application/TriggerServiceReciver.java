/*
 * Sets SyncHandlerThread.databaseLoaded to true when the broadcast's ISSERVICESTOPPED extra is
 * true or absent; a false extra leaves the flag untouched.
 */
package com.cysania.collection.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysania.collection.framework.sync.SyncHandlerThread;

public class TriggerServiceReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean bool = intent.getBooleanExtra("ISSERVICESTOPPED", true);
        if (bool) {
            SyncHandlerThread.databaseLoaded = true;
            intent.getBooleanExtra("ISSERVICESTOPPED", false);
        }
    }
}

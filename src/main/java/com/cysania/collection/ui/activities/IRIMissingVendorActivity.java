/*
 * Hosts the missing-vendor fragment. When the screen is created it sends an in-process broadcast
 * announcing it. It finishes on missing vendors only while stopped, from onStop until the next
 * onResume.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.MissingVendorFragment;
import ui.idle.IdleTimerActivity;

public class IRIMissingVendorActivity extends IdleTimerActivity {
    private final String screenTag="MissingVendors";
    private boolean stopped=false;
    /**
     * Package-private; set in createScreenFragment.
     */
    MissingVendorFragment vendorFragment;

    @Override
    public boolean shouldFinishOnMissingVendors() {
        // False while the screen is visible, so a missing-vendor event then leaves it open.
        return stopped;
    }

    @Override
    public boolean shouldFinishOnCollectionCompleted() {
        return true;
    }

    @Override
    public Fragment createScreenFragment() {
        vendorFragment = new MissingVendorFragment();
        vendorFragment.readExtras(getIntent());
        LogUtil.logAppMessage(getApplicationContext(),"",screenTag,"Missing vendors screen launched", ILogManager.LogCategory.INFO);
        return vendorFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.cysania.collection.intent.MISSING_VENDORS_STARTED"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped=false;
    }

    @Override
    protected void onStop() {
        stopped=true;
        super.onStop();
    }
}

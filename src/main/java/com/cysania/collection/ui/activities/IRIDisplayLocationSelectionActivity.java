/*
 * Hosts the location-selection fragment. It ignores hardware scanner sessions and discards any
 * barcode received. Whether its idle timer runs depends on the launching intent.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.LocationSelectionFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

public class IRIDisplayLocationSelectionActivity extends IRICollectionBaseActivity {
    private boolean idleTimerEnabled = false;
    private LocationSelectionFragment locationFragment;
    @Override
    public Fragment createScreenFragment() {
        locationFragment = new LocationSelectionFragment();
        locationFragment.readExtras(getIntent());
        LogUtil.logAppMessage(getApplicationContext(),"","DisplayLocationSelection","Display location selection screen launched",ILogManager.LogCategory.INFO);
        return locationFragment;
    }

    @Override
    public boolean shouldFinishOnCollectionCompleted() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so isIdleTimerEnabled already returns the intent's value
        // during the superclass's creation steps. If the startIdleTimer extra is missing, the idle
        // timer stays disabled.
        idleTimerEnabled = getIntent().getBooleanExtra("startIdleTimer", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isIdleTimerEnabled() {
        return idleTimerEnabled;
    }

    @Override
    public boolean shouldFinishOnAddClicked() {
        return false;
    }

    @Override
    public boolean onScannerSessionStarted(int keyCode) {
        return false;
    }

    @Override
    public void onBarcodeReceived(byte[] scannedLabel, int labelType, int emulatorId) {
        // Scans have no use on this screen, so each received barcode is discarded at once.
        ShelfCollectionFragment.discardScanResult();
    }

    @Override
    public boolean onScannerAppearing(int keyCode) {
        return false;
    }

    @Override
    public boolean onScannerSessionEnded(int keyCode) {
        return false;
    }

    @Override
    public boolean onScannerRemoved(int keyCode) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back navigation runs only when the fragment reports false. Otherwise the
        // fragment keeps the press to deal with its unfinished work.
        if (!locationFragment.handleUnfinishedWork()) {
            super.onBackPressed();
        }
    }
}

/*
 * Hosts the new-item category screen by building a NewItemCategoriesFragment from the launch
 * intent. Whether the idle timer is enabled comes from the boolean "startIdleTimer" intent extra.
 * Scanner barcodes are discarded, and back only navigates when the fragment reports no pending
 * save.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cysania.collection.ui.fragment.NewItemCategoriesFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

public class IRINewItemCategoryActivity extends IRICollectionBaseActivity {

    /**
     * Set from the intent extra in onCreate and returned by isIdleTimerEnabled. It stays false
     * when the extra is absent.
     */
    private boolean startIdleTimer = false;
    NewItemCategoriesFragment fragment;

    @Override
    public Fragment createScreenFragment() {

        Intent intent = getIntent();

        fragment = new NewItemCategoriesFragment();
        fragment.readExtras(intent);

        return fragment;
    }
    @Override
    public boolean isIdleTimerEnabled() {

        return startIdleTimer;
    }

    @Override
    public boolean onScannerAppearing(int menuItem) {

        return false;
    }

    @Override
    public boolean shouldFinishOnCollectionCompleted() {
        return true;
    }

    @Override
    public boolean onScannerSessionStarted(int errorCode) {
        return false;
    }

    @Override
    public boolean onScannerSessionEnded(int errorCode) {
        return false;
    }

    @Override
    public boolean isCollectionProcessBlocked() {
        return true;
    }

    @Override
    public boolean onScannerRemoved(int keyCode) {
        return false;
    }

    @Override
    public void onBarcodeReceived(byte[] barcode, int length, int aimId) {
        ShelfCollectionFragment.discardScanResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the value is already in place for any call the base
        // onCreate makes, including calls to isIdleTimerEnabled.
        startIdleTimer = getIntent().getBooleanExtra("startIdleTimer", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back falls through to the default only when the fragment has nothing to save. Otherwise
        // the press is ignored here.
        if(!fragment.isSaveNeeded()) {
            super.onBackPressed();
        }
    }
}

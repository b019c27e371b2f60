/*
 * Hosts the new-item purchase screen by building a NewItemPurchaseFragment from the launch intent.
 * The fragment's idle callback restarts the activity's idle timer, and settings clicks are
 * forwarded to the fragment. Barcodes are discarded. Back is blocked while the fragment reports a
 * changed tracking number.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.ui.fragment.NewItemPurchaseFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

public class IRINewItemPurchaseActivity extends IRICollectionBaseActivity
        implements NewItemPurchaseFragment.IdleTimerListener {

    /**
     * Set in createScreenFragment; onBackPressed and onSettingsClicked assume it is already
     * assigned.
     */
    NewItemPurchaseFragment fragment;

    @Override
    public Fragment createScreenFragment() {

        Intent intent = getIntent();

        fragment = new NewItemPurchaseFragment();
        fragment.readExtras(intent);

        return fragment;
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
    public void onIdle() {
        // Each idle callback from the fragment restarts the idle timer.
        startIdleTimer();
    }

    @Override
    public void onBackPressed() {
        // Unlike the other new-item screens, this one gates back on a changed tracking number
        // rather than on isSaveNeeded. When it has changed, the press is ignored here.
        if(!fragment.isTrackingNumberChanged()) {
            super.onBackPressed();
        }

    }

    @Override
    public void onSettingsClicked() {
        fragment.onSettingsClicked();
    }
}

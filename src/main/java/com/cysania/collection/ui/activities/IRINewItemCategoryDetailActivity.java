/*
 * Hosts the new-item category detail screen by building a NewItemCategoryDetailFragment from the
 * launch intent. The scanner callbacks all return false, and barcodes received here are discarded.
 * Back only navigates when the fragment reports that no save is needed.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.ui.fragment.NewItemCategoryDetailFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

public class IRINewItemCategoryDetailActivity extends IRICollectionBaseActivity {

    /**
     * Assigned in createScreenFragment; onBackPressed reads it and assumes it is set.
     */
    NewItemCategoryDetailFragment fragment;

    @Override
    public Fragment createScreenFragment() {

        Intent intent = getIntent();

        fragment = new NewItemCategoryDetailFragment();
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
        // A scan on this screen is dropped instead of being handled as an item code.
        ShelfCollectionFragment.discardScanResult();
    }

    @Override
    public void onBackPressed() {
        // The default back navigation runs only when isSaveNeeded is false. Otherwise the press is
        // swallowed.
        if(!fragment.isSaveNeeded()) {
            super.onBackPressed();
        }
    }
}

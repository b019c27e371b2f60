/*
 * Hosts the new-item filter screen by building a NewItemFilterFragment from the launch intent.
 * Settings clicks are forwarded to the fragment. Barcodes are discarded, and back only navigates
 * when the fragment has no pending save.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.ui.fragment.NewItemFilterFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

public class IRINewItemFilterActivity extends IRICollectionBaseActivity{

    /**
     * Set only in createScreenFragment; onBackPressed and onSettingsClicked call into it.
     */
    NewItemFilterFragment fragment;


    @Override
    public Fragment createScreenFragment() {

        Intent intent = getIntent();

        fragment = new NewItemFilterFragment();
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
        // Any barcode that arrives while this screen is shown is thrown away.
        ShelfCollectionFragment.discardScanResult();
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the default only when there is nothing to save. Otherwise this
        // activity ignores it.
        if(!fragment.isSaveNeeded()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSettingsClicked() {
        // The settings action belongs to the fragment, so the activity only passes the click on.
        fragment.onSettingsClicked();
    }
}

/*
 * Hosts the new-item gallery screen, which is built as a NewItemGalleryFragment from the launch
 * intent. When the fragment's isProItem flag is set, onResume registers an SD card receiver and
 * reports an error at once if there is no removable storage. onPause unregisters that receiver. On
 * a corrupt or missing card the receiver finishes the fragment with its result and shows an
 * imaging error. The fragment's idle callback restarts the idle timer, and back only navigates
 * when nothing needs saving.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.KeyEvent;

import app.device.StorageManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.NewItemGalleryFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

public class IRINewItemGalleryActivity extends IRICollectionBaseActivity
    implements NewItemGalleryFragment.IdleCallback{

    /**
     * Assigned in createScreenFragment and used by every lifecycle method, the receiver and the
     * callbacks below.
     */
    NewItemGalleryFragment fragment;

    @Override
    protected void onResume() {
        // onPause must see the same isProItem value, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if(fragment.isProItem){
            IntentFilter filter;
            {
                filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_NOFS);
                filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_CHECKING);


                // Media intents carry a file: URI, and the filter only matches them once this
                // scheme is declared.
                filter.addDataScheme("file");
                registerReceiver(mediaReceiver, filter);
            }

            // Covers a card that is already absent when the screen resumes, since the receiver
            // only reacts to later changes.
            if(!StorageManager.getInstance().hasRemovableStorage()){
                fragment.showImagingError(getResources().getString(R.string.sdcard_not_present_message));
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Matches the guard in onResume, so only a receiver that was registered is released.
        if(fragment.isProItem)
            unregisterReceiver(mediaReceiver);
        super.onPause();
    }

    /**
     * BroadcastReceiver to be notified of any SD card events
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(!fragment.isProItem) return;

            // Acts only when StorageManager says the secondary check should be skipped. NOFS means
            // a corrupt card, and eject, bad removal or removal mean a missing card.
            if(StorageManager.getInstance().shouldSkipSecondaryCheck())
            {
                if(Intent.ACTION_MEDIA_NOFS.equals(intent.getAction()))
                {
                    LogUtil.logAppMessage(getApplicationContext(), "", "IRINewItemGalleryActivity", "Corrupt SD card", ILogManager.LogCategory.ERROR);
                    // finishWithResult is called before the error is shown, in both error
                    // branches.
                    fragment.finishWithResult();
                    fragment.showImagingError(getResources().getString(R.string.newitem_camera_proactive_sd_card_corrupt_error));
                }
                else if(Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())
                        || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction())
                        || Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction())
                        )
                {
                    LogUtil.logAppMessage(getApplicationContext(), "", "IRINewItemGalleryActivity", "Missing SD card", ILogManager.LogCategory.ERROR);
                    fragment.finishWithResult();
                    fragment.showImagingError(getResources().getString(R.string.sdcard_not_present_message));
                }

                // Mounted and checking events are only logged and do not change the screen.
                if(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
                {
                    Log.i("","Sd card mounted");
                }
                if(Intent.ACTION_MEDIA_CHECKING.equals(intent.getAction()))
                {
                    Log.i("","Sd card checking");
                }
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key by returning true. All other keys go to the base class.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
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
    public Fragment createScreenFragment() {

        Intent intent = getIntent();
        fragment = new NewItemGalleryFragment();
        fragment.readExtras(intent);

        return fragment;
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
    public void onSettingsClicked() {
       fragment.onSettingsClicked();
    }

    @Override
    public void onBarcodeReceived(byte[] barcode, int length, int aimId) {
        ShelfCollectionFragment.discardScanResult();
    }

    @Override
    public void onIdle() {
        // The fragment's idle callback restarts the activity's idle timer.
        startIdleTimer();
    }


    @Override
    public boolean onScannerRemoved(int keyCode) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back navigation runs only when the fragment has no pending save. Otherwise
        // the press is ignored here.
        if(!fragment.isSaveNeeded()) {
            super.onBackPressed();
        }
    }
}

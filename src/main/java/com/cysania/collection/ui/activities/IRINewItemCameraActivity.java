/*
 * Hosts the new-item camera screen. createScreenFragment builds a NewItemCameraFragment from the
 * launch intent and keeps it in fragment, and every other method calls into it. When the
 * fragment's isProFlow flag is set, an SD card receiver is registered in onResume and unregistered
 * in onPause. On a corrupt or missing card the receiver stops the preview and shows an imaging
 * error. Scanner barcodes are discarded, and back only navigates when the fragment has nothing to
 * save.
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
import com.cysania.collection.ui.fragment.NewItemCameraFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

public class IRINewItemCameraActivity extends IRICollectionBaseActivity
    implements NewItemCameraFragment.IdleListener{

    /**
     * Assigned only in createScreenFragment, so onResume, onPause, the receiver and the input
     * callbacks all assume that method has already run.
     */
    NewItemCameraFragment fragment;


    /*

        Register the SD card BroadcastReceiver in onResume.
    */
    @Override
    protected void onResume() {
        // The isProFlow test here must give the same answer in onPause, because unregistering a
        // receiver that was never registered makes Android throw IllegalArgumentException.
        if(fragment.isProFlow) {
            IntentFilter filter;
            {
                filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_NOFS);
                filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_CHECKING);


                // Media broadcasts carry a file: URI for the mount point, and a filter with no
                // data scheme does not match intents that carry data, so without this line none of
                // these actions would arrive.
                filter.addDataScheme("file");
                registerReceiver(mediaReceiver, filter);
            }
        }

        super.onResume();
    }


    /*

        UnRegister the SD card BroadcastReceiver in onPause.
    */
    @Override
    protected void onPause() {
        // Mirrors the registration guard in onResume, so the receiver is only released when it was
        // registered.
        if(fragment.isProFlow)
            unregisterReceiver(mediaReceiver);
        super.onPause();
    }


    /**
     * BroadcastReceiver to be notified of any SD card events
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(!fragment.isProFlow) return;

            // Nothing below runs unless StorageManager reports that the secondary check should be
            // skipped. A corrupt card (NOFS) and a missing card (eject, removal or bad removal)
            // each log, stop the preview and show their own error string.
            if(StorageManager.getInstance().shouldSkipSecondaryCheck())
            {
                if(Intent.ACTION_MEDIA_NOFS.equals(intent.getAction()))
                {
                    LogUtil.logAppMessage(getApplicationContext(), "", "IRINewItemCameraActivity", "Corrupt SD card", ILogManager.LogCategory.ERROR);
                    // The preview is stopped before the error is shown, so the camera is no longer
                    // running behind the error.
                    fragment.stopPreview();
                    fragment.showImagingError(getResources().getString(R.string.newitem_camera_proactive_sd_card_corrupt_error));
                }
                else if(Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())
                        || Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction())
                        || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction()))
                {
                    LogUtil.logAppMessage(getApplicationContext(), "", "IRINewItemCameraActivity", "Missing SD card", ILogManager.LogCategory.ERROR);
                    fragment.stopPreview();
                    fragment.showImagingError(getResources().getString(R.string.sdcard_not_present_message));
                }

                // Mounted and checking events are only written to the log and leave the screen
                // unchanged.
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


    /**
     * Consumes the menu key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so the base activity never receives it. Every
        // other key goes to super.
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
        fragment = new NewItemCameraFragment();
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
        // Barcodes that arrive on this screen are thrown away rather than processed.
        ShelfCollectionFragment.discardScanResult();

    }

    @Override
    public void onIdleTimerReset() {
        startIdleTimer();
    }

    @Override
    public boolean shouldFinishOnIdleTimeout() {
        // finishCollection runs on every idle timeout, and this method always returns false.
        fragment.finishCollection();
        return false;
    }

    @Override
    public boolean onScannerRemoved(int keyCode) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back navigation happens only when isSaveNeeded is false. Otherwise this
        // activity ignores the press.
        if(!fragment.isSaveNeeded()) {
            super.onBackPressed();
        }
    }
}

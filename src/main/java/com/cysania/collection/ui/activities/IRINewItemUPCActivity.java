/*
 * Hosts the UPC entry screen and acts as the scanner listener for CollectionDatabase from
 * createScreenFragment until onDestroy. Codes from camera barcode detection or from a scan
 * activity result are submitted to CollectionDatabase with "C". Hardware scanner barcodes are
 * posted to the fragment's scan handler, or discarded when it has none. Scanner connection changes
 * are shown in the status bar and passed to the fragment. StatusBarHandler clears the status text
 * after a delay, and scannerConnected decides whether a disconnect message is shown.
 */
package com.cysania.collection.ui.activities;

import barcode.result.IntentResult;
import barcode.result.ScanResultParser;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.cysania.collection.R;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.helpers.Barcode;
import com.cysania.collection.ui.fragment.NewItemUPCFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;

import dialog.ScanDialog;

import scanner.CollectionDatabase;
import scanner.ScannerListener;

import java.lang.ref.WeakReference;

public class IRINewItemUPCActivity extends IRICollectionBaseActivity
        implements ScannerListener, NewItemUPCFragment.IdleTimerListener,NewItemUPCFragment.ToastListener,ScanDialog.ScanOptionsCallback {

    private static String logTag = IRINewItemUPCActivity.class.getSimpleName();

    /**
     * Holds the last code from camera detection or a scan activity result. It is null when the
     * scan produced no contents.
     */
    private String barcodeValue;

    NewItemUPCFragment fragment;

    /**
     * Shared by the delayed-clear logic in showToast, onScannerReady and onScannerError. onDestroy
     * removes its pending messages.
     */
    private StatusBarHandler statusHandler = null;

    /* variable to track scanner connection */
    private boolean scannerConnected = false;

    /**
     * A handler used to hide the Bluetooth connection status message after a delay
     */
    private static class StatusBarHandler extends Handler{

        /**
         * Holds the FragmentManager weakly, so a delayed message still in the queue does not keep
         * it reachable.
         */
        private WeakReference<FragmentManager> managerRef;

        public StatusBarHandler(FragmentManager manager){

            this.managerRef = new WeakReference<FragmentManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message clears the text; what and arg1 are not read. If the FragmentManager or
            // the status bar fragment is gone, nothing happens.
            super.handleMessage(msg);

            // Hide the Bluetooth connection status text
            if(managerRef.get() != null){
                StatusBarFragment statusBar = (StatusBarFragment)managerRef.get().findFragmentById(R.id.statusBarFragment);
                if(statusBar != null){
                    statusBar.setNotificationText("");
                }
            }
        }
    };

    @Override
    public void onIdleTimeout() {
        // An idle timeout from the fragment restarts the activity's idle timer.
        startIdleTimer();
    }

    @Override
    public Fragment createScreenFragment() {

        Intent intent = getIntent();

        // Created here, before the fragment exists. showToast, onScannerReady and
        // onScannerError use it without a null check, so they rely on this having run.
        statusHandler = new StatusBarHandler(getFragmentManager());

        // display connection status message only if the scanner was already running while entering the screen
        if(CollectionDatabase.getInstance(getApplicationContext()).getConnectedScanner() != null){
            statusHandler.obtainMessage().arg1 = 1;
            statusHandler.sendEmptyMessageDelayed(0, 5000);
        }

        // Clears any pending scan left over from earlier, before this screen becomes the listener.
        CollectionDatabase.getInstance(this).setPendingScan(null);

        CollectionDatabase.getInstance(this).setScannerListener(this);

        fragment = new NewItemUPCFragment();
        fragment.readExtras(intent);

        return fragment;
    }

    @Override
    public void onBarcodeDetected(com.google.android.gms.vision.barcode.Barcode barcode) {

        // rawValue can be null, in which case nothing is submitted.
        this.barcodeValue = barcode.rawValue;

        Log.d(logTag, "onResult called : " + barcodeValue);
        if (barcodeValue != null)
            CollectionDatabase.getInstance(this).submitCode(barcodeValue, "C");
    }

    @Override
    public void onScannerPaired() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The fragment sees every result first. The parser then returns null for results that are
        // not scans, which end the method there.
        super.onActivityResult(requestCode,resultCode, intent);
        fragment.onActivityResult(requestCode,resultCode, intent);
        IntentResult scanningResult = ScanResultParser.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult == null) {
            return;
        } else {

            barcodeValue = scanningResult.getContents();
            if(barcodeValue != null)
                CollectionDatabase.getInstance(this).submitCode(barcodeValue, "C");
        }

    }

    @Override
    public void onBackPressed() {

        // The default back runs only when handleBackWithWarning returns false.
        if(!fragment.handleBackWithWarning()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops CollectionDatabase from calling back into this finished activity, and drops any
        // pending status-clear messages.
        CollectionDatabase.getInstance(this).setScannerListener(null);
        if (statusHandler!=null)
            statusHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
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
        // A new scanner session is reported to the fragment as Bluetooth being ready; the method
        // always returns false.
        fragment.onBluetoothReady();
        return false;
    }

    @Override
    public boolean onScannerSessionEnded(int errorCode) {
        fragment.onBluetoothDisconnected();
        return false;

    }

    @Override
    public boolean isCustomCollectionBlocked() {
        return true;
    }

    @Override
    public boolean onScannerRemoved(int keyCode) {
        return false;
    }

    @Override
    public boolean refreshIdleState(){
        return false;
    }

    @Override
    public void showToast(String message, int duration) {

        // Each call cancels earlier clears so only the latest delay counts. For example, two 5000
        // ms messages sent 1 s apart leave the text until 5 s after the second one.
        setStatusBarLabel(message);
        Message handlerMessage = statusHandler.obtainMessage();
        handlerMessage.arg1 = 1;
        scannerConnected = true;
        statusHandler.removeCallbacksAndMessages(null);
        statusHandler.sendEmptyMessageDelayed(0, duration);

        // The comparison ignores case. Only the scanner-ready string also tells the fragment that
        // the connection succeeded.
        if(message.equalsIgnoreCase(getResources().getString(R.string.bt_scanner_ready_toast))){
            fragment.onBluetoothConnectionResult(true);
        }

    }

    @Override
    public void onLookupResult(boolean verified, String upc, String description) {

        // Lookup results are passed straight to the fragment; onScanResult below takes no action.
        fragment.onUpcVerified(verified, upc, description);

    }

    @Override
    public void onScanResult(boolean verified, String upc, String description, boolean isRetry) {

    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {
        Log.d(logTag, " IRINewItemUPCActivity dispatchKeyEvent");

        // The fragment sees every key event first. An event it handles stops here and never
        // reaches the default dispatch.
        if(fragment.handleKeyEvent(event))
            return true;

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onScannerReady() {

        // Posted with runOnUiThread so the beep, the status bar and the fragment are all updated
        // on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    /* play beep */
                fragment.playBeep();
                setStatusBarLabel(getApplicationContext().getResources().getString(R.string.bt_scanner_ready_toast));
                Message message = statusHandler.obtainMessage();
                message.arg1 = 1;
                scannerConnected = true;
                // Cancels any earlier pending clear and shows the ready text for 5000 ms.
                statusHandler.removeCallbacksAndMessages(null);
                statusHandler.sendEmptyMessageDelayed(0, 5000);
                fragment.onBluetoothConnectionResult(true);
            }
        });
    }

    @Override
    public void onBarcodeReceived( byte[] barcode, int length, int aimId) {

        Barcode scanData = new Barcode(barcode, length, aimId);
        // new String(byte[]) decodes the data with the platform default charset.
        String barcodeString = new String(scanData.getData());

        Handler handler = fragment.createScanHandler();

        // The code is sent in a Bundle keyed by the R.string.upc text. With no handler from the
        // fragment, the scan is discarded.
        if (handler != null) {

            Message message = handler.obtainMessage();
            Bundle args = new Bundle();

            args.putString(getResources().getString(R.string.upc), barcodeString);
            message.setData(args);
            handler.sendMessage(message);
        } else {
            ShelfCollectionFragment.discardScanResult();
        }
    }

    @Override
    public void onScannerError(IScannerManager.ScannerError error) {
        Log.i("shelf collection", "############@@@@@@@@@@##########@@@@@@@@ SCANNER ERROR @@@@@@@@@@@@@##########@@@@@#####");

        switch (error) {

            case SCANNER_DISCONNECTED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /* show toast only if the scanner was connected before */
                        if (scannerConnected) {
                                    /* display toast */
                            setStatusBarLabel(getApplicationContext().getResources().getString(R.string.bt_scanner_disconnected_toast));
                            Message message = statusHandler.obtainMessage();
                            message.arg1 = 1;
                            statusHandler.removeCallbacksAndMessages(null);
                            statusHandler.sendEmptyMessageDelayed(0, 5000);
                            scannerConnected = false;
                        }
                        fragment.onBluetoothConnectionResult(false);
                    }
                });
                break;
            // A failed connection only informs the fragment; no status text is shown. Error values
            // not listed in this switch are ignored.
            case COULD_NOT_CONNECT_TO_SCANNER:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        fragment.onBluetoothConnectionResult(false);
                    }
                });
                break;

        }

    }
}

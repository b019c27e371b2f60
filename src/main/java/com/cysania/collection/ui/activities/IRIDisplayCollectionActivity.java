/*
 * Hosts the display-collection screen and relays scanner, camera and lookup events into its
 * DisplayCollectionFragment. Hardware scanner callbacks change the fragment's connected state and
 * show short status-bar labels. StatusHandler clears those labels after a delay, and each new
 * label cancels the pending clear first. Hardware scans go to the fragment's scan handler as a
 * Bundle. Camera scans are submitted to CollectionDatabase with entry type "C", and the database's
 * lookup result comes back through onLookupResult to the fragment. The activity registers as the
 * database's scanner listener in onResume and unregisters in onDestroy, so events arrive only
 * between those calls.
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

import scanner.CollectionDatabase;
import scanner.ScannerListener;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.helpers.Barcode;
import com.cysania.collection.ui.fragment.DisplayCollectionFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;
import dialog.ScanDialog;

import java.lang.ref.WeakReference;

public class IRIDisplayCollectionActivity extends IRICollectionBaseActivity implements ScannerListener, DisplayCollectionFragment.ChangeCallback, DisplayCollectionFragment.ToastPresenter, ScanDialog.ScanOptionsCallback {
    private DisplayCollectionFragment collectionFragment;
    private String scannedValue;
    /**
     * Created in createScreenFragment. Until then it is null, which is why onDestroy checks it.
     */
    private StatusHandler statusHandler = null;
    /**
     * Set to true once the scanner reports ready or a toast is shown. The SCANNER_DISCONNECTED
     * branch shows its label only while this is true, then resets it.
     */
    private boolean scannerReady = false;

    /**
     * Every message it receives clears the status bar's notification text, whatever its what or
     * arg1. The FragmentManager is held weakly so a delayed message does not keep it reachable; if
     * it has been collected, or the status bar fragment is absent, the message does nothing.
     */
    private static class StatusHandler extends Handler {
        private WeakReference<FragmentManager> managerRef;

        public StatusHandler(FragmentManager manager) {
            managerRef = new WeakReference<FragmentManager>(manager);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (managerRef.get() != null) {
                StatusBarFragment statusBarFragment = (StatusBarFragment) managerRef.get().findFragmentById(R.id.statusBarFragment);
                if (statusBarFragment != null)
                    statusBarFragment.setNotificationText("");
            }
        }
    }

    @Override
    public Fragment createScreenFragment() {
        // Created before anything else because runnableCode, the error runnables and
        // showToast all post to it.
        statusHandler = new StatusHandler(getFragmentManager());
        // When a scanner is already connected at startup, schedules the status bar to be cleared
        // after 5000 ms.
        if (CollectionDatabase.getInstance(getApplicationContext()).getConnectedScanner() != null) {
            statusHandler.obtainMessage().arg1 = 1;
            statusHandler.sendEmptyMessageDelayed(0, 5000);
        }
        // Drops any pending scan from an earlier screen before the fragment is built.
        CollectionDatabase.getInstance(this).setPendingScan(null);
        collectionFragment = new DisplayCollectionFragment();
        // The fragment takes its initial data from the launching intent's extras.
        collectionFragment.readExtras(getIntent());
        LogUtil.logAppMessage(getApplicationContext(),"","DisplayCollection","Display collection started",ILogManager.LogCategory.INFO);
        return collectionFragment;
    }

    @Override
    public boolean onScannerSessionStarted(int keyCode) {
        collectionFragment.onSymbolScannerConnected();
        return false;
    }

    /**
     * Posted through runOnUiThread from onScannerReady, so the tone, the label and the fragment
     * update run on the main thread whatever thread the scanner callback used.
     */
    private final Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            DisplayCollectionFragment.playErrorTone();
            setStatusBarLabel(getApplicationContext().getResources().getString(R.string.bt_scanner_ready_toast));

            statusHandler.obtainMessage().arg1 = 1;
            scannerReady = true;
            // Cancels any earlier pending clear, so the ready label stays for the full 5 seconds
            // instead of vanishing when an older timer fires.
            statusHandler.removeCallbacksAndMessages(null);
            //Timer has been set for 5 seconds to disappear the status bar
            statusHandler.sendEmptyMessageDelayed(0, 5000);
            collectionFragment.setScannerConnected(true);
        }
    };

    @Override
    public void onScannerReady() {
        Log.i("IRIDisplayCollectionActivity", "############@@@@@@@@@@##########@@@@@@@@ SCANNER READY @@@@@@@@@@@@@##########@@@@@#####");
        runOnUiThread(runnableCode);
    }


    @Override
    public boolean onScannerSessionEnded(int keyCode) {
        collectionFragment.onSymbolScannerDisconnected();
        return false;
    }

    @Override
    public boolean onScannerAppearing(int keyCode) {
        return false;
    }

    @Override
    public boolean onScannerRemoved(int keyCode) {
        return false;
    }

    @Override
    public boolean shouldFinishOnIdleTimeout() {
        return false;
    }

    @Override
    public void onScannerPaired() {
        Log.i("IRIDisplayCollectionActivity", "############@@@@@@@@@@##########@@@@@@@@ SCAN API INITIALIZED @@@@@@@@@@@@@##########@@@@@#####");
    }

    @Override
    public void onBarcodeReceived(byte[] scannedLabel, int labelType, int emulatorId) {
        Barcode barcode = new Barcode(scannedLabel, labelType, emulatorId);
        // Builds the UPC string from the barcode bytes with the platform default charset.
        final String upcWithCheckSum = new String(barcode.getData());

        // When the fragment returns a handler, the UPC travels to it under the key held in
        // R.string.upc. With no handler the scan is discarded rather than queued.
        Handler handler = collectionFragment.createScanHandler();
        if (handler != null) {
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString(getResources().getString(R.string.upc), upcWithCheckSum);
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            ShelfCollectionFragment.discardScanResult();
        }
    }

    @Override
    public void onScannerError(IScannerManager.ScannerError error) {
        Log.i("IRIDisplayCollectionActivity", "############@@@@@@@@@@##########@@@@@@@@ SCANNER ERROR @@@@@@@@@@@@@##########@@@@@#####");
        switch (error) {
            case SCANNER_DISCONNECTED:

                final Runnable runnableCode1 = new Runnable() {
                    @Override
                    public void run() {
                        // The disconnected label appears only if the scanner had been marked
                        // ready. A second disconnect in a row only updates the fragment, because
                        // scannerReady was reset the first time.
                        if (scannerReady) {
                            setStatusBarLabel(getApplicationContext().getResources().getString(R.string.bt_scanner_disconnected_toast));
                            statusHandler.obtainMessage().arg1 = 1;
                            statusHandler.removeCallbacksAndMessages(null);
                            //Timer has been set for 5 seconds to disappear the status bar
                            statusHandler.sendEmptyMessageDelayed(0, 5000);
                            scannerReady = false;
                        }
                        collectionFragment.setScannerConnected(false);
                    }
                };
                runOnUiThread(runnableCode1);

                break;
            case COULD_NOT_CONNECT_TO_SCANNER:
                // A failed connection only marks the fragment disconnected and shows no label.
                // Other error values match no case and are ignored.
                final Runnable runnableCode2 = new Runnable() {
                    @Override
                    public void run() {
                        collectionFragment.setScannerConnected(false);
                    }
                };
                runOnUiThread(runnableCode2);

                break;
        }
    }

    @Override
    public void onScanResult(boolean success, String upcWithCheckSum, String upcMessage, boolean fromScannerResult) {
    }

    @Override
    public void onLookupResult(boolean success, String upcWithCheckSum, String upcMessage) {
        Log.i("IRIDisplayCollectionActivity","####### onUPCValidated #######");
        // Hands the database's validation outcome for a submitted barcode straight to the
        // fragment.
        collectionFragment.handleBarcodeOutcome(success, upcWithCheckSum, upcMessage);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The fragment sees each key event first; returning true consumes it so the default
        // dispatch never runs.
        if (collectionFragment.handleKeyEvent(event)) {
            return true;
        }


        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBarcodeDetected(com.google.android.gms.vision.barcode.Barcode barcodeResult) {
        scannedValue = barcodeResult.rawValue;
        // Re-enabled before the null check, so a detection without a raw value still lets the
        // camera be launched again.
        collectionFragment.setCameraLaunchAllowed(true);
        if (scannedValue != null) {
            // Camera scans mark the current record with entry type "C" and submit the value with
            // the same type.
            collectionFragment.currentRecord.entryType = "C";
            CollectionDatabase.getInstance(this).submitBarcode(scannedValue, "C", false, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns null when the result is not a scan result; the camera is still re-enabled first
        // in that case.
        IntentResult scanResult = ScanResultParser.parseActivityResult(requestCode, resultCode, intent);
        collectionFragment.setCameraLaunchAllowed(true);
        if (scanResult == null) {
            return;
        } else {
            scannedValue = scanResult.getContents();
        }
        if (scannedValue != null) {
            collectionFragment.currentRecord.entryType = "C";
            CollectionDatabase.getInstance(this).submitBarcode(scannedValue, "C", false, false);
        }
    }

    /**
     * delay is in milliseconds. Any earlier pending clear is cancelled, so this label stays for
     * the whole delay.
     */
    @Override
    public void showToast(String message,final int delay) {
        setStatusBarLabel(message);
        statusHandler.obtainMessage().arg1 = 1;
        scannerReady = true;
        statusHandler.removeCallbacksAndMessages(null);
        statusHandler.sendEmptyMessageDelayed(0, delay);

    }

    @Override
    public boolean shouldFinishOnCollectionCompleted() {
        return true;
    }

    @Override
    public boolean shouldFinishOnAddClicked() {
        return false;
    }

    @Override
    public void onChanged() {
        // Any change in the fragment restarts the inherited idle timer.
        startIdleTimer();
    }

    @Override
    public void onBackPressed() {
        // The default back navigation runs only when canLeave returns false. Otherwise the press
        // is left to the fragment.
        if (!collectionFragment.canLeave()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("IRIDisplayCollectionActivity","Destroy method of DispCollection Activity. Calling the close scan api method");
        // Stops scanner callbacks from reaching this destroyed activity.
        CollectionDatabase.getInstance(this).setScannerListener(null);
        if (statusHandler != null) {
            // Drops pending status-bar clears so none run after the activity is gone.
            statusHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onSettingsClicked() {
        // Settings are ignored while the scan form is in editing mode. Otherwise the keyboard is
        // hidden before the base class handles the click.
        if (!collectionFragment.scanForm.editing) {
            collectionFragment.hideKeyboard();
            super.onSettingsClicked();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("IRIDisplayColActivity","onResume");
        // Registered on every resume but cleared only in onDestroy, so the activity keeps
        // receiving scanner events while paused.
        CollectionDatabase.getInstance(this).setScannerListener(this);
    }
}

/*
 * Hosts the repeat variant of the custom group screen and relays scanner events into
 * CustomGroupRepeatFragment. createScreenFragment must run first, because it builds the status
 * handler, registers this activity with CollectionDatabase and creates the fragment that every
 * other callback uses. Camera detections go to handleScanResult, while scan and lookup results
 * both reach the fragment's onScanResult. Raw scanner buffers are decoded and posted to a handler
 * that the fragment supplies. A static handler holding the FragmentManager weakly clears the
 * status text after a delay.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cysania.collection.R;
import com.cysania.collection.framework.scan.IScannerManager.ScannerError;
import com.cysania.collection.helpers.Barcode;
import com.cysania.collection.ui.fragment.BaseCustomScreenFragment;
import com.cysania.collection.ui.fragment.CustomGroupRepeatFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;

import java.lang.ref.WeakReference;

import dialog.ScanDialog;
import scanner.CollectionDatabase;
import scanner.ScannerListener;

public class IRICustomGroupRepeatActivity extends IRICollectionBaseActivity implements
        ScannerListener, BaseCustomScreenFragment.ActivityListener,
        BaseCustomScreenFragment.ToastListener, ScanDialog.ScanOptionsCallback {

    private CustomGroupRepeatFragment fragment;

    /**
     * Created in createScreenFragment. Each delayed status clear is queued on it, and onDestroy
     * removes any still pending.
     */
    private IRICustomGroupRepeatStatusHandler statusHandler = null;

    /**
     * Set when the scanner is reported ready or any toast is shown, and cleared on disconnect, so
     * the disconnect notice shows once per ready report.
     */
    private boolean scannerReady = false;

    @Override
    public Fragment createScreenFragment() {
        Intent intent = getIntent();
        statusHandler = new IRICustomGroupRepeatStatusHandler(getFragmentManager());
        // If a scanner is already connected when the screen is built, the status text is cleared
        // after 5000 ms.
        if (CollectionDatabase.getInstance(getApplicationContext()).getConnectedScanner() != null) {
            statusHandler.obtainMessage().arg1 = 1;
            statusHandler.sendEmptyMessageDelayed(0, 5000);
        }
        // Drops any earlier pending scan and routes scanner callbacks here. onResume repeats the
        // registration and onDestroy removes it.
        CollectionDatabase.getInstance(this).setPendingScan(null);
        CollectionDatabase.getInstance(this).setScannerListener(this);

        fragment = new CustomGroupRepeatFragment();
        fragment.readExtras(intent);
        return fragment;
    }

    @Override
    public void onScannerPaired() {
    }

    @Override
    public boolean shouldFinishOnIdleTimeout() {
        // An idle timeout marks the fragment's work completed and answers false rather than asking
        // to finish.
        fragment.markCompleted();
        return false;
    }

    @Override
    public boolean shouldFinishOnCollectionCompleted() {
        return true;
    }

    @Override
    public boolean onScannerAppearing(int key) {
        return false;
    }

    @Override
    public boolean onScannerSessionStarted(int key) {
        // Session start and end only refresh the state of the fragment's UPC scan button.
        fragment.onScannerPairedCheck(fragment.upcScanButton);
        return false;
    }

    @Override
    public boolean onScannerSessionEnded(int key) {
        fragment.onScannerUnpairedCheck(fragment.upcScanButton);
        return false;
    }

    @Override
    public boolean onScannerRemoved(int key) {
        return false;
    }

    @Override
    public void onBarcodeDetected(com.google.android.gms.vision.barcode.Barcode obj) {
        // The raw string value of a camera detection goes to handleScanResult, not to
        // onScanResult.
        String data = obj.rawValue;
        fragment.handleScanResult(data);
    }

    @Override
    public void onScanResult(boolean success, String itemCode, String upc, boolean cached) {
        // Both scan paths go to onScanResult. Custom group updates always pass cached as false.
        fragment.onScanResult(success, itemCode, upc, cached);
    }

    @Override
    public void onLookupResult(boolean success, String itemCode, String upc) {
        fragment.onScanResult(success, itemCode, upc, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back proceeds only when the fragment is not saveable; otherwise the press is ignored.
        if (!fragment.isSaveable()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onScannerReady() {
        // Posted to the UI thread because it changes the status bar and calls into the fragment.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                fragment.playErrorTone();
                setStatusBarLabel(getApplicationContext().getResources().getString(
                        R.string.bt_scanner_ready_toast));
                statusHandler.obtainMessage().arg1 = 1;
                scannerReady = true;
                // Removes older pending clears first, so the ready label stays for the full 5000
                // ms and an earlier timer cannot blank it early.
                statusHandler.removeCallbacksAndMessages(null);
                statusHandler.sendEmptyMessageDelayed(0, 5000);
                fragment.handleScannerConnection(true);
            }
        });
    }

    @Override
    public void showToast(String statusMsg, int length) {
        // Unlike onScannerReady, this runs on the calling thread. length is the delay in ms
        // before the label is cleared. Any message sets scannerReady, but only the ready string,
        // compared case-insensitively, reports a connection to the fragment.
        setStatusBarLabel(statusMsg);
        statusHandler.obtainMessage().arg1 = 1;
        scannerReady = true;
        statusHandler.removeCallbacksAndMessages(null);
        statusHandler.sendEmptyMessageDelayed(0, length);
        if (statusMsg
                .equalsIgnoreCase(getResources().getString(R.string.bt_scanner_ready_toast))) {
            fragment.handleScannerConnection(true);
        }
    }

    @Override
    public void onScannerError(ScannerError error) {
        Log.i("shelf collection",
                "############@@@@@@@@@@##########@@@@@@@@ SCANNER ERROR @@@@@@@@@@@@@##########@@@@@#####");
        // Only connection failures and disconnects are acted on; other errors are only logged.
        switch (error) {
            case COULD_NOT_CONNECT_TO_SCANNER:
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        fragment.handleScannerConnection(false);
                    }
                });
                break;
            case SCANNER_DISCONNECTED:
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The notice needs a prior ready report, and the flag is cleared after it.
                        // Several disconnect errors in a row therefore show it once, though each
                        // one tells the fragment the connection is lost.
                        if (scannerReady) {

                            setStatusBarLabel(getApplicationContext().getResources().getString(
                                    R.string.bt_scanner_disconnected_toast));
                            statusHandler.obtainMessage().arg1 = 1;
                            statusHandler.removeCallbacksAndMessages(null);
                            statusHandler.sendEmptyMessageDelayed(0, 5000);
                            scannerReady = false;
                        }

                        fragment.handleScannerConnection(false);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void onBarcodeReceived(byte[] aBuffer, int nBufLen, int nError) {
        // Barcode decodes the buffer, and its bytes become text in the platform default charset.
        // The text goes into a Bundle under the upc string resource key and is sent to the
        // fragment's handler. A null handler means the scan is discarded through
        // ShelfCollectionFragment's static method.
        Barcode b = new Barcode(aBuffer, nBufLen, nError);
        String data = new String(b.getData());

        Handler handler = fragment.createScanHandler();
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle b2 = new Bundle();
            b2.putString(getResources().getString(R.string.upc), data);
            msg.setData(b2);
            handler.sendMessage(msg);
        } else {
            ShelfCollectionFragment.discardScanResult();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("IRICustomGroupRepeatActivity", " IRICustomGroupRepeatActivity dispatchKeyEvent");
        // Keys go to the fragment first, and only unconsumed ones reach normal dispatch.
        if (fragment.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch re-enables scrolling in the fragment before normal dispatch, whether or not
        // a view later consumes it.
        fragment.enableScrollTouch();
        return super.dispatchTouchEvent(ev);
    }

    // Clears the status bar notification text when a delayed message arrives
    private static class IRICustomGroupRepeatStatusHandler extends Handler {
        /**
         * A weak reference, so a delayed message still in the queue does not keep the
         * FragmentManager reachable.
         */
        private WeakReference<FragmentManager> managerRef;

        public IRICustomGroupRepeatStatusHandler(FragmentManager manager) {
            managerRef = new WeakReference<FragmentManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, whatever it carries, blanks the status bar fragment found by id, or
            // does nothing if the manager has been collected.
            if (managerRef.get() != null) {
                StatusBarFragment statusBarFragment = (StatusBarFragment) managerRef.get()
                        .findFragmentById(R.id.statusBarFragment);

                statusBarFragment.setNotificationText("");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters and removes pending clears, so the database stops pointing here and no
        // queued clear runs after teardown.
        CollectionDatabase.getInstance(this).setScannerListener(null);
        if (statusHandler != null) {
            statusHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume makes this activity the database's scanner listener again.
        CollectionDatabase.getInstance(this).setScannerListener(this);
    }

}

/*
 * Hosts the custom main screen fragment and routes scanner events to it. onCreate reads the
 * idle-timer flag from the launching intent, and createScreenFragment builds the status-bar
 * handler, clears any pending scan, registers this activity as scanner listener and builds the
 * fragment from intent extras. onResume registers the listener again and onDestroy unregisters it
 * and drops queued handler messages. Hardware barcodes reach the fragment as a string in a message
 * to its scan handler; camera barcodes and lookup results go straight to fragment methods. Scanner
 * ready and disconnect events set the status-bar label, schedule its clearing and track whether a
 * connection was announced.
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

import com.cysania.collection.R;
import com.cysania.collection.framework.scan.IScannerManager.ScannerError;
import com.cysania.collection.helpers.Barcode;
import com.cysania.collection.ui.fragment.BaseCustomScreenFragment;
import com.cysania.collection.ui.fragment.CustomMainFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;

import java.lang.ref.WeakReference;

import dialog.ScanDialog;
import scanner.CollectionDatabase;
import scanner.ScannerListener;

/** Activity for Custom shelf activity screen. */
public class IRICustomMainActivity extends IRICollectionBaseActivity implements ScannerListener, BaseCustomScreenFragment.ActivityListener,
        BaseCustomScreenFragment.ToastListener, ScanDialog.ScanOptionsCallback
{

    /** Clears the status bar text when a message arrives. */
    private static class StatusBarHandler extends Handler
    {

        /**
         * Weak so that delayed clear messages still queued do not keep the fragment manager
         * reachable after the activity is gone.
         */
        private WeakReference<FragmentManager> managerRef;
        public StatusBarHandler(FragmentManager mgr)
        {
            super();
            managerRef = new WeakReference<>(mgr);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Both the manager and the status-bar fragment may be absent; in either case the
            // message does nothing.
            if (managerRef.get() != null)
            {
                StatusBarFragment statusBarFragment = (StatusBarFragment)managerRef.get().findFragmentById(R.id.statusBarFragment);
                if (statusBarFragment != null)
                {
                    // Any message clears the label regardless of its contents; delayed empty
                    // messages act as a clear timer.
                    statusBarFragment.setNotificationText("");
                }
            }
        }
    };

    /**
     * Assigned in createScreenFragment; nearly every callback below dereferences it, so they rely
     * on that method having run first.
     */
    private CustomMainFragment customMainFragment;

    /**
     * Null until createScreenFragment runs; onDestroy checks for null, while the scanner and toast
     * callbacks use it directly.
     */
    private StatusBarHandler handler = null;
    /**
     * Set true by showToast and onScannerReady and reset on disconnect, so the disconnected label
     * appears only once per announced connection.
     */
    private boolean scannerConnected = false;
    /**
     * Holds the startIdleTimer intent extra and is reported by isIdleTimerEnabled.
     */
    private boolean idleTimerEnabled = false;


    @Override
    public Fragment createScreenFragment()
    {
        Intent intent = getIntent();

        // The no-argument Handler binds to the looper of the thread calling createScreenFragment.
        handler = new StatusBarHandler(getFragmentManager());
        // With a scanner already connected, the status-bar text is cleared 5000 ms after the
        // screen is built.
        if (CollectionDatabase.getInstance(getApplicationContext()).getConnectedScanner() != null)
        {
            handler.obtainMessage().arg1 = 1;
            handler.sendEmptyMessageDelayed(0, 5000);
        }

        //clear any remaining scans.
        CollectionDatabase.getInstance(this).setPendingScan(null);

        // Registered here as well as in onResume, so scanner callbacks can arrive as soon as the
        // screen is built.
        CollectionDatabase.getInstance(this).setScannerListener(this);

        customMainFragment = new CustomMainFragment();
        // The fragment reads its setup from the intent extras before it is returned for hosting.
        customMainFragment.readExtras(intent);

        return customMainFragment;
    }

    @Override
    public void onBarcodeReceived(final byte[] scanBytes, final int symbologyId, final int logicalId)
    {
        final Barcode item = new Barcode(scanBytes, symbologyId, logicalId);
        // The barcode payload is turned into text with the platform default charset.
        String upcnumber = new String(item.getData());

        //Create a Handler and send a message to the ShelfCollectionFragment.
        Handler scanHandler = customMainFragment.createScanHandler();

        // A null handler means no screen can take the scan, so it is discarded instead of queued.
        if (scanHandler != null)
        {
            Message msg = scanHandler.obtainMessage();
            Bundle data = new Bundle();
            // The key is the R.string.upc resource text, so the receiving handler must read it
            // under the same key.
            data.putString(getResources().getString(R.string.upc), upcnumber);
            msg.setData(data);
            scanHandler.sendMessage(msg);
        }
        else
        {
            //scanner was scanned while the custom collection screen was not open.
            //ignore this scan.
            ShelfCollectionFragment.discardScanResult();
        }

    }

    @Override
    public void onLookupResult(boolean visibleBool, String title, String url)
    {
        // Lookup results go to the fragment's three-argument scan-result method.
        customMainFragment.onScanResult(visibleBool,title, url);

    }

    @Override
    public void onScanResult(boolean visibleBool, String title, String url, boolean isSKU) {
    }

    @Override
    public void onScannerError(ScannerError error)
    {
        Log.i("shelf collection", "############@@@@@@@@@@##########@@@@@@@@ SCANNER ERROR @@@@@@@@@@@@@##########@@@@@#####");
        // Only connection failure and disconnect are handled; every other error is only logged
        // above.
        switch (error)
        {
            case COULD_NOT_CONNECT_TO_SCANNER:
                // The fragment update is posted to the UI thread rather than run on the calling
                // thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        customMainFragment.updateScannerConnection(false);

                    }
                });
                break;

            case SCANNER_DISCONNECTED:
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (scannerConnected)
                        {
                            String text = getApplicationContext().getResources().getString(R.string.bt_scanner_disconnected_toast);
                            setStatusBarLabel(text);
                            handler.obtainMessage().arg1 = 1;
                            // Cancels any earlier pending clear so the new 5000 ms timer starts
                            // from now.
                            handler.removeCallbacksAndMessages(null);
                            handler.sendEmptyMessageDelayed(0, 5000);
                            scannerConnected = false;
                        }

                        // Runs for every disconnect, whether or not the label was shown.
                        customMainFragment.updateScannerConnection(false);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void onBarcodeDetected(final com.google.android.gms.vision.barcode.Barcode result)
    {
        String upcNumber = result.rawValue;
        // Camera barcodes skip the message handler and pass their raw value to onBarcodeScanned.
        customMainFragment.onBarcodeScanned(upcNumber);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CollectionDatabase.getInstance(this).setScannerListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        // Read before super.onCreate, so the flag already holds the intent value while the
        // superclass sets up; a missing extra gives false.
        idleTimerEnabled = intent.getBooleanExtra("startIdleTimer", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown so no scanner callback reaches a destroyed
        // screen.
        CollectionDatabase.getInstance(this).setScannerListener(null);
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onScannerPaired()
    {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev)
    {
        Log.d("IRICustomMainActivity", " IRICustomMainActivity dispatchKeyEvent");
        // The fragment gets the first chance at each key; if it consumes the event, normal
        // dispatch is skipped.
        if (customMainFragment.handleKeyEvent(ev))
        {
            return true;
        }

        return super.dispatchKeyEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The result reaches the fragment after the superclass has handled it.
        customMainFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Back leaves the screen only when the fragment reports nothing saveable; otherwise the
        // press is swallowed here.
        if (!customMainFragment.isSaveable())
            super.onBackPressed();
    }


    @Override
    public void showToast(String label, int duration)
    {
        setStatusBarLabel(label);
        handler.obtainMessage().arg1 = 1;
        // Any toast marks the scanner as connected, not just the ready message.
        scannerConnected = true;
        handler.removeCallbacksAndMessages(null);
        // Example: duration 3000 clears the label 3 s later, after cancelling earlier pending
        // clears.
        handler.sendEmptyMessageDelayed(0, duration);

        // The label is matched case-insensitively against the ready text to tell the fragment the
        // scanner is connected.
        if (label.equalsIgnoreCase(getResources().getString(R.string.bt_scanner_ready_toast)))
        {
            customMainFragment.updateScannerConnection(true);
        }
    }

    @Override
    public void onScannerReady()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                customMainFragment.playErrorTone();
                String text = getApplicationContext().getResources().getString(R.string.bt_scanner_ready_toast);
                setStatusBarLabel(text);
                IRICustomMainActivity.this.handler.obtainMessage().arg1 = 1;
                scannerConnected = true;
                IRICustomMainActivity.this.handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(0, 5000);
                customMainFragment.updateScannerConnection(true);
            }
        });
    }

    @Override
    public boolean onScannerAppearing(int keyCode)
    {
        return false;
    }

    @Override
    public boolean onScannerSessionStarted(int keyCode)
    {
        // Session start and end update the fragment's scanIcon state; both return false.
        customMainFragment.onScannerPairedCheck(customMainFragment.scanIcon);
        return false;
    }

    @Override
    public boolean onScannerSessionEnded(int keyCode)
    {
        customMainFragment.onScannerUnpairedCheck(customMainFragment.scanIcon);
        return false;
    }

    @Override
    public boolean onScannerRemoved(int keyCode) {
        return false ;
    }

    @Override
    public boolean shouldFinishOnCollectionCompleted()
    {
        return true;
    }

    @Override
    public boolean isCustomCollectionBlocked()
    {
        // Always reports custom collection as blocked while this screen is shown.
        return true;
    }

    @Override
    public boolean shouldFinishOnIdleTimeout()
    {
        // An idle timeout marks the fragment completed and answers false rather than asking to
        // finish.
        customMainFragment.markCompleted();
        return false;
    }

    @Override
    public boolean isIdleTimerEnabled() {
        return idleTimerEnabled;
    }
}

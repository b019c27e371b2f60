/*
 * Hosts the custom loop screen fragment and routes scanner events to it. createScreenFragment
 * builds the fragment from the launching intent, creates the status-bar handler and clears any
 * pending scan. onResume registers this activity as the scanner listener and onDestroy unregisters
 * it and drops queued handler messages. Hardware barcodes arrive as bytes and reach the fragment
 * as a string inside a message to its scan handler, while camera barcodes and lookup results go
 * straight to fragment methods. Scanner ready and disconnect events set the status-bar label,
 * schedule its clearing through the handler and track whether a connection was announced.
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
import com.cysania.collection.ui.fragment.CustomLoopFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;

import java.lang.ref.WeakReference;

import dialog.ScanDialog;
import scanner.CollectionDatabase;
import scanner.ScannerListener;

/** Activity for Custom shelf scanning screen. */
public class IRICustomLoopActivity extends IRICollectionBaseActivity implements ScannerListener, BaseCustomScreenFragment.ActivityListener, BaseCustomScreenFragment.ToastListener,
        ScanDialog.ScanOptionsCallback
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
			// If the manager has already been collected, the message is simply dropped.
			if (managerRef.get() != null)
			{
				// Any message clears the label, whatever its what or arg1 value; the delayed empty
				// messages sent by the activity act as a clear timer.
				Fragment statusBarFragment = managerRef.get().findFragmentById(R.id.statusBarFragment);
				((StatusBarFragment) statusBarFragment).setNotificationText("");
			}
		}
	};

    /**
     * Assigned in createScreenFragment; nearly every callback below dereferences it, so they rely
     * on that method having run first.
     */
    private CustomLoopFragment customLoopFragment;

	/**
	 * Null until createScreenFragment runs; onDestroy checks for null, while the scanner and toast
	 * callbacks use it directly.
	 */
	private StatusBarHandler handler = null;
	/**
	 * Set true by showToast and onScannerReady and reset on disconnect, so the disconnected label
	 * appears only once after each announced connection.
	 */
	private boolean scannerConnected = false;


    @Override
    public Fragment createScreenFragment() 
	{
    	Intent intent = getIntent();

		// The no-argument Handler binds to the looper of the thread calling createScreenFragment,
		// so clear messages run on that thread.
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

    	customLoopFragment = new CustomLoopFragment();
    	
    	// The fragment reads its setup from the intent extras before it is returned for hosting.
    	customLoopFragment.readExtras(intent);

    	return customLoopFragment;
    }
    
    @Override
    public void onBarcodeReceived(final byte[] scanBytes, final int symbologyId, final int logicalId) 
    {
    	final Barcode item = new Barcode(scanBytes, symbologyId, logicalId);
    	// The barcode payload is turned into text with the platform default charset.
    	String upcnumber = new String(item.getData());

    	//Create a Handler and send a message to the ShelfCollectionFragment.
    	Handler scanHandler = customLoopFragment.createScanHandler();
    	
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
		// Lookup results reuse the fragment's scan-result path with isSKU fixed to false.
		customLoopFragment.onScanResult(visibleBool,title, url, false);

	}

	@Override
	public void onScanResult(boolean visibleBool, String title, String url, boolean isSKU) {
		customLoopFragment.onScanResult(visibleBool,title, url, isSKU);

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
					customLoopFragment.handleScannerConnection(false);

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
						// Cancels any earlier pending clear so the new 5000 ms timer starts from
						// now.
						handler.removeCallbacksAndMessages(null);
						handler.sendEmptyMessageDelayed(0, 5000);
						scannerConnected = false;
					}

					// Runs for every disconnect, whether or not the label was shown.
					customLoopFragment.handleScannerConnection(false);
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
 		// Camera barcodes skip the message handler and pass their raw value directly.
 		customLoopFragment.handleScanResult(upcNumber);
 	}
 	
    @Override
    protected void onResume()
    {
    	super.onResume();
		// Registered on every resume so this screen takes scanner callbacks while in front.
		CollectionDatabase.getInstance(this).setScannerListener(this);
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
		Log.d("IRICustomLoopActivity", " IRICustomLoopActivity dispatchKeyEvent");
    	// The fragment gets the first chance at each key; if it consumes the event, normal
    	// dispatch is skipped.
    	if (customLoopFragment.handleKeyEvent(ev))
    	{
    		return true;
    	}

    	return super.dispatchKeyEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	// Every touch re-enables scroll in the fragment before normal dispatch.
    	customLoopFragment.enableScrollTouch();
    	return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);

    	customLoopFragment.onActivityResult(requestCode, resultCode, data);
    }
  
    @Override
    public void onBackPressed()
    {
        // Back leaves the screen only when the fragment reports nothing saveable; otherwise the
        // press is swallowed here.
        if (!customLoopFragment.isSaveable())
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
			customLoopFragment.handleScannerConnection(true);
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
				customLoopFragment.playErrorTone();
				String text = getApplicationContext().getResources().getString(R.string.bt_scanner_ready_toast);
				setStatusBarLabel(text);
				IRICustomLoopActivity.this.handler.obtainMessage().arg1 = 1;
				scannerConnected = true;
				IRICustomLoopActivity.this.handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(0, 5000);
				customLoopFragment.handleScannerConnection(true);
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
		// Session start and end update the fragment's upcScanButton state; both return false.
		customLoopFragment.onScannerPairedCheck(customLoopFragment.upcScanButton);
		return false;
    }

    @Override
    public boolean onScannerSessionEnded(int keyCode)
    {
		customLoopFragment.onScannerUnpairedCheck(customLoopFragment.upcScanButton);
		return false;
    }

	@Override
	public boolean onScannerRemoved(int keyCode) {
		return false;
	}
	
	@Override
	public boolean shouldFinishOnCollectionCompleted()
	{
		return true;
	}

    @Override
    public boolean shouldFinishOnIdleTimeout()
    {
        // An idle timeout marks the fragment completed and answers false rather than asking to
        // finish.
        customLoopFragment.markCompleted();
        return false;
    }
}

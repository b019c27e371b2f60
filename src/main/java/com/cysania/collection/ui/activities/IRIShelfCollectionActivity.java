/*
 * Runs the shelf collection screen and routes scanner events into its ShelfCollectionFragment.
 * Codes arrive three ways: camera barcodes via onBarcodeDetected, activity results parsed by
 * ScanResultParser, and raw hardware buffers via onBarcodeReceived. The first two submit the code
 * to CollectionDatabase and set awaitingBarcodeResult, which onLookupResult hands to the fragment
 * and then clears. Status bar text is shown through setStatusBarLabel and cleared later by
 * statusHandler, whose pending messages are removed before each reschedule and on destroy. The
 * activity registers itself as scanner listener in createScreenFragment and again in each
 * onResume.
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
import android.view.View;

import barcode.result.IntentResult;
import barcode.result.ScanResultParser;
import scanner.CollectionDatabase;
import scanner.ScannerListener;
import dialog.ScanDialog;

import com.cysania.collection.R;
import com.cysania.collection.framework.scan.IScannerManager.ScannerError;
import com.cysania.collection.helpers.Barcode;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;

import java.lang.ref.WeakReference;

/**
 * IRIShelfCollectionActivity.java 
 * 
 *  An activity class for ShelfCollectionFragment to implement event callbacks
 * 
 */
public class IRIShelfCollectionActivity extends IRICollectionBaseActivity implements ScannerListener,
		ShelfCollectionFragment.CompletionCallback, ShelfCollectionFragment.ScanDataListener,
		ScanDialog.ScanOptionsCallback {

	private ShelfCollectionFragment shelfCollectionFragment;
	/**
	 * Set when a scanned or ready notice is shown; a later disconnect only updates the status bar
	 * text while this is true.
	 */
	private boolean toastPending = false;
	private FragmentManagerHandler statusHandler = null;
	/**
	 * True between submitting a scanned code and the next onLookupResult, telling the fragment
	 * that the lookup came from a scan.
	 */
	private boolean awaitingBarcodeResult = false;
	private String scannedCode;
	
	/**
	 * Clears the status bar notification text when a (delayed) message arrives.
	 */
	private static class FragmentManagerHandler extends Handler{

		/**
		 * Weak so that queued delayed messages do not keep the FragmentManager alive after the
		 * activity goes away.
		 */
		private WeakReference<FragmentManager> fragmentManagerRef;
		
		public FragmentManagerHandler(FragmentManager fragmentManager) {
			fragmentManagerRef = new WeakReference<FragmentManager>(fragmentManager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message, whatever its what or arg values, clears the notification text if the
			// status bar fragment can still be found.
			if(fragmentManagerRef.get() != null){
				StatusBarFragment statusBarFragment = (StatusBarFragment)(fragmentManagerRef.get().findFragmentById(R.id.statusBarFragment));
				if(statusBarFragment != null)
					statusBarFragment.setNotificationText("");
			}
		}
	};

	/**
	 * createScreenFragment
	 * 
	 * Returns the ShelfCollectionFragment
	 * 
	 * @return Fragment
	 */
	@Override
	public Fragment createScreenFragment() {
		statusHandler = new FragmentManagerHandler(getFragmentManager());
		// With a scanner already connected, the status text is cleared after 5000 ms.
		if(CollectionDatabase.getInstance(getApplicationContext()).getConnectedScanner() != null){
			statusHandler.obtainMessage().arg1 = 1;
			statusHandler.sendEmptyMessageDelayed(0, 5000);
		}
		// Clears any pending scan left from an earlier screen before this activity registers as
		// listener.
		CollectionDatabase.getInstance(this).setPendingScan(null);
		CollectionDatabase.getInstance(IRIShelfCollectionActivity.this).setScannerListener(this);
		shelfCollectionFragment = new ShelfCollectionFragment();
		shelfCollectionFragment.readExtras(getIntent());
		
		return shelfCollectionFragment;
	}
	
	@Override
	public boolean onScannerSessionStarted(int status) {
		shelfCollectionFragment.onScannerPaired();
		return false;
	}
	
	@Override
	public boolean onScannerSessionEnded(int status) {
		shelfCollectionFragment.onScannerDisconnected();
		return false;
	}


	@Override
	public void onDataScanned(String source, int code){
		setStatusBarLabel(source);
		statusHandler.obtainMessage().arg1 = 1;
		toastPending = true;
		statusHandler.removeCallbacksAndMessages(null);
		// The code argument is used as the delay in milliseconds; earlier pending clears are
		// removed first so only this one runs.
		statusHandler.sendEmptyMessageDelayed(0, code);
		return;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled result for this request code is forwarded to the fragment before the general
		// scan parsing below.
		if(requestCode == 900001 && resultCode == RESULT_CANCELED)
			shelfCollectionFragment.onActivityResult(requestCode, resultCode, intent);

		IntentResult scanResult = ScanResultParser.parseActivityResult(requestCode, resultCode, intent);
		// Results that are not scan results parse to null and are ignored.
		if(scanResult == null) {
				return;
		}
		 
		scannedCode = scanResult.getContents();
		if (scannedCode != null) {
			awaitingBarcodeResult = true;
			CollectionDatabase.getInstance(IRIShelfCollectionActivity.this).submitCode(scannedCode, "C");
		}
	}
	  
	  @Override
		public void onBarcodeDetected(com.google.android.gms.vision.barcode.Barcode barcode) {
			scannedCode=barcode.rawValue;
			
				// Marks the fragment busy, shows progress and disables further scanning before the
				// code is submitted, so a second detection does not overlap the lookup.
				shelfCollectionFragment.isPostDelayPending=true;
			
			shelfCollectionFragment.setProgressVisibility(View.VISIBLE);
			shelfCollectionFragment.setScanEnabled(false);
			if (scannedCode != null) {
				awaitingBarcodeResult = true;
				CollectionDatabase.getInstance(this).submitCode(scannedCode, "C");
			}
		}
	
	@Override
	public void onLookupResult(boolean status, String userInput, String selectedLocation) {
		// Passes whether this lookup follows a submitted scan, then clears the flag so a later
		// manual lookup is not treated as a scan.
		shelfCollectionFragment.handleLocationResult(status, userInput, selectedLocation, awaitingBarcodeResult);
		awaitingBarcodeResult = false;
	}
	
	/**
	 * onDestroy
	 * 
	 * Clears the scanner handler on exit/destroy to prevent memory leaks
	 */
	
	@Override
	protected void onDestroy() {
		// Removing pending messages stops a delayed status clear from running after destroy.
		// the next shelf's collection screen is resumed before this one is destroyed, and listens already
		CollectionDatabase.getInstance(this).removeScannerListener(this);
		if(statusHandler != null)
			statusHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onScannerAppearing(int status) {
		return false;
	}

	@Override
	public void onScannerReady() {
		// Status bar and fragment updates are posted with runOnUiThread so they run on the UI
		// thread whatever thread delivers this callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShelfCollectionFragment.clearPendingScan();
				setStatusBarLabel(getApplicationContext().getResources().getString(R.string.bt_scanner_ready_toast));
				statusHandler.obtainMessage().arg1 = 1;
				toastPending = true;
				statusHandler.removeCallbacksAndMessages(null);
				statusHandler.sendEmptyMessageDelayed(0, 5000);
				shelfCollectionFragment.setScannerConnected(true);
			}
		});
	}
	@Override
	public void onScannerPaired() {}

	@Override
	public void onBarcodeReceived(byte[] barcodeBuffer, int type, int length) {
		Barcode barcode = new Barcode(barcodeBuffer, type, length);
		// The bytes are decoded with the platform default charset.
		String barcodeData = new String(barcode.getData());
		Handler scanHandler = shelfCollectionFragment.createHandler();
		// Without a handler from the fragment the scan is discarded; otherwise the text is sent to
		// it in a Bundle keyed by the upc string resource.
		if(scanHandler != null){
			Message message = scanHandler.obtainMessage();		
			Bundle bundle = new Bundle();
			bundle.putString(getResources().getString(R.string.upc), barcodeData);
			message.setData(bundle);
			scanHandler.sendMessage(message);
		}
		else 
			ShelfCollectionFragment.discardScanResult();
	}

	@Override
	public void onScannerError(ScannerError scannerError) {
		Log.i("shelf collection", "############@@@@@@@@@@##########@@@@@@@@ SCANNER ERROR @@@@@@@@@@@@@##########@@@@@#####");
		switch (scannerError) {
			case SCANNER_DISCONNECTED:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The disconnected notice is shown only once after a ready or scanned
							// notice; toastPending is cleared so repeated disconnect errors only
							// mark the scanner disconnected.
							if(toastPending){
								setStatusBarLabel(getApplicationContext().getResources().getString(R.string.bt_scanner_disconnected_toast));
								statusHandler.obtainMessage().arg1 = 1;
								statusHandler.removeCallbacksAndMessages(null);
								statusHandler.sendEmptyMessageDelayed(0, 5000);
								toastPending = false;
							}
							shelfCollectionFragment.setScannerConnected(false);
						}
					});
		        break;
			// A failed connection only marks the scanner disconnected, with no status text; other
			// error kinds are ignored.
			case COULD_NOT_CONNECT_TO_SCANNER:
				 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							shelfCollectionFragment.setScannerConnected(false);
						}
				});
		     	break;
			default:
		    	break;
		}
	}

	@Override
	public boolean onScannerRemoved(int status) {
		return false;
	}
	
	/**
	 * onBackPressed
	 * 
	 * Leaves the screen unless the fragment handles the back press itself.
	 */
	@Override
	public void onBackPressed() {
		if(shelfCollectionFragment!= null)
		{
			// checkSignoffNeeded returning true keeps the screen open; with no fragment yet, back
			// is ignored.
			boolean quit=!shelfCollectionFragment.checkSignoffNeeded();
			if (quit) {
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is swallowed once the fragment reports that the shelf quality check passed.
		if(keyCode==KeyEvent.KEYCODE_MENU && shelfCollectionFragment.isShelfQualityPassed())
			return true;
		
		return super.onKeyDown(keyCode, event);
	}
	
 @Override
	protected void onResume() {
		super.onResume();
		Log.d("IRIShelfColActivity","onResume called");
		// Registration is repeated on every resume, not only in createScreenFragment, so this
		// screen is the listener again whenever it returns to the foreground.
		CollectionDatabase.getInstance(this).setScannerListener(this);
	}
 
 
 @Override
 public boolean dispatchKeyEvent(KeyEvent event) {
	 
	 Log.d("IRIShelfCollectionActivity"," IRIShelfCollectionActivity dispatchKeyEvent");
	 // The fragment sees every key event first; if it handles it, the event is consumed before
	 // normal dispatch.
	 if(shelfCollectionFragment.handleKeyEvent(event))
		return true;
	 
	return super.dispatchKeyEvent(event);
 }

	@Override
	public boolean shouldFinishOnIdleTimeout() {
		return false;
	}

	@Override
	public void onScanResult(boolean scanData, String woSource,	String upc, boolean loadScan) {
		
	}

	@Override
	public boolean shouldFinishOnCollectionCompleted() {
		// Flags are reset on the fragment before allowing finish, which requires
		// createScreenFragment to have run.
		shelfCollectionFragment.resetFlags();
		return true;
	}

	@Override
	public boolean isCollectionProcessBlocked() {
		return true;
	}

	@Override
	public void onComplete() {
		startIdleTimer();
		
	}
	
}

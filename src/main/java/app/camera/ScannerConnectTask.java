package app.camera;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.activities.IRIBaseActivity;
import com.zebra.scannercontrol.DCSSDKDefs.DCSSDK_RESULT;

import scanner.BluetoothDeviceInfo;
import scanner.WaitDialog;

/**
 * Connects a Bluetooth scanner off the UI thread. The context must be an IRIBaseActivity, because it
 * is cast for every scanner call.
 */
public class ScannerConnectTask extends AsyncTask<Void, BluetoothDeviceInfo, Boolean> {

	private WaitDialog progressDialog;
	private boolean showProgress;
	private BluetoothDeviceInfo collectionItem;
	private Context context;

	public ScannerConnectTask(BluetoothDeviceInfo collectionItem, Context context, boolean showProgress) {
		this.collectionItem = collectionItem;
		this.context = context;
		this.showProgress = showProgress;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DCSSDK_RESULT result = ((IRIBaseActivity) context).executeScannerCommand(collectionItem.getScannerId());
		if (result == DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS) {
			// The shared current device is set on success and cleared on failure, so it never
			// keeps a device from an earlier failed attempt.
			IRIApplication.btDevice = collectionItem;
			collectionItem.setConnected(true);
			return true;
		} else {
			IRIApplication.btDevice = null;
			return false;
		}
	}

	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if(showProgress){
			Dialog dialog = progressDialog;
			if (dialog != null && dialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		
		if(result){
			// A successful connect marks the scanner session up and activates the connected
			// scanner. Without a progress dialog detection is also enabled right away.
			IRIApplication.scannerConnected = true;
			if (IRIApplication.btDevice != null && IRIApplication.btDevice.isConnected()) {
				((IRIBaseActivity) context).setScannerActive(IRIApplication.btDevice.getScannerId(), true);
				if(!showProgress){
					((IRIBaseActivity) context).enableScannerDetection(true);	
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			progressDialog = new WaitDialog(context, context.getResources().getString(R.string.bt_symbol_scanner_configure_toast));
			// Not cancelable, so the user cannot close it while the connect runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	

}

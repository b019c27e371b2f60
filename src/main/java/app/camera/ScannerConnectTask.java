package app.camera;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.activities.BaseActivity;
import com.zebra.scannercontrol.DCSSDKDefs.DCSSDK_RESULT;

import scanner.BluetoothDeviceInfo;
import scanner.WaitDialog;

/**
 * Connects a Bluetooth scanner off the UI thread. The context must be a BaseActivity, because it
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
		DCSSDK_RESULT result = ((BaseActivity) context).executeScannerCommand(collectionItem.getAddress());
		if (result == DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS) {
			// The shared current device is set on success and cleared on failure, so it never
			// keeps a device from an earlier failed attempt.
			IRIApplication.currentDeviceInfo = collectionItem;
			collectionItem.setConnected(true);
			return true;
		} else {
			IRIApplication.currentDeviceInfo = null;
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
			// Any successful connect marks the scanner configured, but the scanner is only
			// activated when the device itself reports configured. Without a progress dialog it is
			// also enabled right away.
			IRIApplication.scannerConfigured = true;
			if (IRIApplication.currentDeviceInfo != null && IRIApplication.currentDeviceInfo.isConfigured()) {
				((BaseActivity) context).setScannerActive(IRIApplication.currentDeviceInfo.getAddress(), true);
				if(!showProgress){
					((BaseActivity) context).enableScanner(true);	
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

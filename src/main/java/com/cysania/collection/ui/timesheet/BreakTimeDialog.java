/*
 * Shows a break-time alert built from the ACTION and INTERVAL extras of the launching intent or a
 * later one; onCreate and onNewIntent both pass the intent to showBreakDialog. That method
 * replaces any visible dialog with a non-cancelable OK dialog. Pressing OK finishes the activity
 * and stores a BREAK_TIME in-store log record marked ACK, and onStop dismisses a showing dialog
 * and finishes too.
 */
package com.cysania.collection.ui.timesheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysania.collection.R;
import com.cysania.collection.framework.instoretimetracker.IInStoreNotificationLogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIBaseActivity;

import app.camera.DialogHelper;

import app.device.TimeTrackingUtil;

public class BreakTimeDialog extends Activity {
	
	private AlertDialog alertDialog;
	
	/**
	 * Reached only from the OK button; the activity is finished before the acknowledgement record
	 * is built and stored for it.
	 */
	private void onBreakAcknowledged(DialogInterface dialog, int id){
        finish();
		LogUtil.storeInStoreRecord(BreakTimeDialog.this, TimeTrackingUtil.buildInStoreLog(BreakTimeDialog.this, IInStoreNotificationLogManager.NotificationType.BREAK_TIME, -1, -1, "ACK"));
	}
	
	private void showBreakDialog(Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = bundle.getString("ACTION");
		int breakTime = bundle.getInt("INTERVAL");
		
		// Any other ACTION leaves the activity open with no dialog; missing extras or a missing
		// ACTION throw here and are caught by the caller.
		if(action.equals(IRIBaseActivity.BREAK_TIME_ACTION)){
			if(!isFinishing() && !isDestroyed()){
				if(alertDialog!=null && alertDialog.isShowing()){
					alertDialog.dismiss();
				}
				// INTERVAL is both the plural quantity and the number formatted into the message.
				alertDialog = DialogHelper.showOkDialog(this, getResources().getString(R.string.ca_timesheet_break_time_notification_title_msg),
					getResources().getQuantityString(R.plurals.ca_timesheet_break_time_notification_msg,breakTime, breakTime), 
					(dialog,id) -> onBreakAcknowledged(dialog, id), 
					null);
				// Back presses and outside taps cannot close it, so only OK ends the activity with
				// a log record.
				alertDialog.setCancelable(false);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("BreakTimeDialog", "onCreate called");
		try{
			Intent intent = getIntent();
			showBreakDialog(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("BreakTimeDialog", "onNewIntent called");
		try{
			showBreakDialog(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(alertDialog!=null && alertDialog.isShowing()){
			alertDialog.dismiss();
			finish();
		}
	}

}

/*
 * Store landing screen that hosts a StoreLandingFragment and forwards action-bar, back, result and
 * messaging events to it. createScreenFragment creates the fragment and keeps it in
 * storeLandingFragment, which every forwarding method uses. onStart starts the break and meal
 * timers once per instance. onCreate sends the user to the login screen when the activity is
 * launched with EXIT_APP.
 */
package com.cysania.collection.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.StoreLandingFragment;

import app.badge.MessageIcon;

public class IRIStoreLandingActivity extends IRIBaseActivity {

	StoreLandingFragment storeLandingFragment;  
	
	@Override
	public void onMessageBadgeReady(MessageIcon messageIcon) {
		Log.d("ActionBarFragment","onMessageIconSelected");
		// Exceptions from the fragment call, including one from a null fragment, are printed and
		// dropped.
		try {
			storeLandingFragment.onMessageBadgeReady(messageIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSettingsClicked() {
		super.onSettingsClicked();
		storeLandingFragment.collapseSearch();
	}

	@Override
	public Fragment createScreenFragment() {
		storeLandingFragment = new StoreLandingFragment();
		LogUtil.logAppMessage(getApplicationContext(), "", "StoreLanding", "Store landing screen launched", ILogManager.LogCategory.INFO);
		return storeLandingFragment;
	}

	@Override
	public void onDrawerRequested() {
		Log.d("ActionBarFragment","onDrawerIconClicked");
		try {
			storeLandingFragment.onDrawerRequested();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any successful result launches the task, whatever the request code. A non-OK result for
		// request 113 retries the location check, and other failures are ignored.
		if (resultCode == Activity.RESULT_OK)
			storeLandingFragment.launchTask();
		else if (requestCode == 113) {
			storeLandingFragment.retryLocationCheck();
		}

	}
	@Override
	public void onBackPressed() {
		// Back is handed to the fragment, and the default back handling never runs.
		storeLandingFragment.sendToBackground();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isAppclosing = getIntent().getBooleanExtra("EXIT_APP", false);
		// With EXIT_APP set, this activity finishes and starts the login screen with CLEAR_TOP and
		// EXIT_APP_LOGIN set to true.
		if(isAppclosing)
		{
			finish();
			Intent loginIntent = new Intent(getApplicationContext(), IRILoginActivity.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginIntent.putExtra("EXIT_APP_LOGIN",true);
			startActivity(loginIntent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IRIApplication.isFlagB = false;
	}
	
	private boolean started;
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("IRIStoreLandingActivity", " onStart ");
		// started belongs to this instance, so later onStart calls on the same activity do not
		// start the timers again.
		if(!started)
		{
			startBreakAndMealTimers(false);
			started = true; 
		}
		
	}
	@Override
	public void onMessageToggled(MessageIcon messageIcon, Boolean toggleOrNot) {
		Log.d("ActionBarFragment","onMessageIconSelected");
		try {
			storeLandingFragment.setMessagingListener(messageIcon,toggleOrNot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

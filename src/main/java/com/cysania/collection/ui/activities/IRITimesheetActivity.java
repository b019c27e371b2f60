/*
 * Timesheet screen that hosts a TimeSheetFragment set up from the launch intent and shows no title
 * or action bar. The fragment gets the mVendor extra as its mode along with the other intent
 * extras. It also handles the settings refresh and back presses.
 */
package com.cysania.collection.ui.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.TimeSheetFragment;

public class IRITimesheetActivity  extends IRIBaseActivity {

	private TimeSheetFragment timeSheetFragment; 
	private final String screenName="TimeSheet";
	@Override
	public void onSettingsClicked() {
		super.onSettingsClicked();
		timeSheetFragment.refreshInStoreTab();
	}

	@Override
	public Fragment createScreenFragment() {

		/*
		 * Read the mode of operation passed in the intent.
		 */
		Intent intent = getIntent();
		// The extra may be absent, in which case setMode receives null.
		String value = intent.getStringExtra("mVendor"); 

		Log.d("IRITimesheetActivity", "@@@@ intent value is "+value);

		timeSheetFragment = new TimeSheetFragment();
		timeSheetFragment.setMode(value);
		timeSheetFragment.loadIntentExtras(intent);
		
		LogUtil.logAppMessage(getApplicationContext(), "", "TimeSheet", "TimeSheet screen launched", ILogManager.LogCategory.INFO);
		return timeSheetFragment;
	}

	@Override
	public void onBackPressed() {
		// Back is handled only by the fragment; the default handling never runs, and with no
		// fragment the press is ignored.
		if(null!=timeSheetFragment)
			timeSheetFragment.handleBack();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so the feature is set before any content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if(null!= actionBar){
            actionBar.hide();
        }

	}

}

/*
 * Hosts a NewTimeEntryFragment and lets back navigation proceed only when that fragment reports no
 * unsaved changes.
 */
package com.cysania.collection.ui.timesheet;

import android.app.Fragment;

import com.cysania.collection.ui.activities.IRIBaseActivity;

public class IRINewTimeEntryActivity extends IRIBaseActivity {

	private NewTimeEntryFragment timeEntryFragment = null;
	
	@Override
	public Fragment createScreenFragment() {
		timeEntryFragment = new NewTimeEntryFragment();
		return timeEntryFragment;
	}
	
	@Override
	public void onBackPressed() {
		// timeEntryFragment is null until createScreenFragment has run.
		if (!timeEntryFragment.hasUnsavedChanges())
			super.onBackPressed();
	}

}

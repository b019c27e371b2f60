/*
 * Shows InStoreTimeSheetHomeFragment full screen, with the window title and the action bar hidden.
 * It hands the launch intent's vendor and extras to the fragment before returning it, and passes
 * settings clicks on so the fragment's collection search collapses.
 */
package com.cysania.collection.ui.timesheet;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIBaseActivity;

public class InStoreTimesheetHomeActivity extends IRIBaseActivity {
    private final String tag = "InStoreTimesheetHomeActivity";

    private InStoreTimeSheetHomeFragment homeFragment;

    @Override
    public void onSettingsClicked() {
        super.onSettingsClicked();
        // homeFragment is assigned in createScreenFragment, which has to have run first.
        homeFragment.refreshCollection();
    }

    @Override
    public Fragment createScreenFragment() {
        Intent myIntent = getIntent();
        String vendor = myIntent.getStringExtra("mVendor");
        Log.d("IRITimesheetActivity","@@@@ intent value is "+vendor);
        homeFragment = new InStoreTimeSheetHomeFragment();
        homeFragment.setVendor(vendor);
        // Vendor and intent fields are set before the fragment is returned, so they are in place
        // when its views are built.
        homeFragment.readIntent(myIntent);
        LogUtil.logAppMessage(getApplicationContext(),
                "", "InStoreTimesheetHomeActivity",
                "InStore Timesheet screen launched", ILogManager.LogCategory.INFO);
        return homeFragment;
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity, so the tab switches on the child back stack are never
        // popped by the back key.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

}

/*
 * Hosts a TimeSheetEditFragment that reads the launch intent's extras, and logs the launch. Back
 * is offered to the fragment first and falls through to the default handling only when the
 * fragment returns false.
 */
package com.cysania.collection.ui.timesheet;

import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIBaseActivity;

public class TimeDetailsListActivity extends IRIBaseActivity {

    private TimeSheetEditFragment editFragment;
    private final String tag = "TimeSheetEditFragment";

    @Override
    public Fragment createScreenFragment() {
        editFragment = new TimeSheetEditFragment();
        Intent intent = getIntent();
        editFragment.readIntentExtras(intent);

        LogUtil.logAppMessage(getApplicationContext(),
                "", tag,  "TimeDetailsListActivity screen launched",
                ILogManager.LogCategory.INFO);
        return(editFragment);
    }

    @Override
    public void onBackPressed() {
        if(!editFragment.handleBackNavigation()){
            super.onBackPressed();
        }
    }
}

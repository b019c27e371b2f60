/*
 * Hosts the edit-report fragment, built from the intent extras. The screen finishes on a missing
 * report only while the activity is stopped: the flag is true from onStop until the next onResume.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.EditReportFragment;
import ui.idle.IdleTimerActivity;

public class IRIEditReportActivity extends IdleTimerActivity {
    private final String screenTag = "EditReports";
    private EditReportFragment editReportFragment;
    private boolean stopped = false;

    @Override
    public Fragment createScreenFragment() {
        editReportFragment = new EditReportFragment();
        editReportFragment.readExtras(getIntent());
        LogUtil.logAppMessage(getApplicationContext(), "", screenTag, "Edit reports screen launched", ILogManager.LogCategory.INFO);
        return editReportFragment;
    }

    @Override
    public boolean shouldFinishOnCollectionCompleted() {
        return true;
    }

    @Override
    public boolean shouldFinishOnMissingReport() {
        // False while the screen is visible, so a missing report then does not close it.
        return stopped;
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }
}

package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.LogActivityFragment;
import ui.idle.SettingsLockedActivity;

/**
 * Hosts the log fragment for the week number taken from the launching intent. It extends
 * SettingsLockedActivity.
 */
public class IRILogsActivity extends SettingsLockedActivity {
    private final String screenTag="Logs";
    private Intent intent;
    private LogActivityFragment logFragment = null;
    @Override
    public Fragment createScreenFragment() {
        Fragment frag;
        LogUtil.logAppMessage(getApplicationContext(),"",screenTag,"Logs screen launched", ILogManager.LogCategory.INFO);
        frag = new LogActivityFragment();
        logFragment = (LogActivityFragment) frag;
        intent = getIntent();
        // The week number is read before the fragment is returned, so it is known before the
        // fragment is shown.
        logFragment.readWeekNumber(intent);
        return frag;
    }

}

/*
 * Logs the launch and hosts a new HelpDetailsUIFragment.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.HelpDetailsUIFragment;

public class IRIHelpDetailsActivity extends IRIBaseActivity {
    private final String screenTag="HelpDetails";

    @Override
    public Fragment createScreenFragment() {
        Fragment frag;
        LogUtil.logAppMessage(getApplicationContext(),"",screenTag,"Help details screen launched", ILogManager.LogCategory.INFO);
        frag = new HelpDetailsUIFragment();
        return frag;
    }
}

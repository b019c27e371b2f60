/*
 * Hosts the help fragment and also collapses its actions when settings is clicked.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.HelpUIFragment;

public class IRIHelpActivity extends IRIBaseActivity {
    private HelpUIFragment helpFragment;
    private final String screenTag="Help";

    @Override
    public void onSettingsClicked() {
        // The base class handles the click first. helpFragment is set in createScreenFragment and
        // must exist by then.
        super.onSettingsClicked();
        helpFragment.collapseFragmentActions();
    }

    @Override
    public Fragment createScreenFragment() {
        Fragment frag;
        LogUtil.logAppMessage(getApplicationContext(),"",screenTag,"Help screen launched", ILogManager.LogCategory.INFO);
        frag = new HelpUIFragment();
        helpFragment =(HelpUIFragment) frag;
        return frag;
    }
}

package com.cysania.collection.ui.activities;

import android.app.Fragment;

import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.SettingUIFragment;

/**
 * Settings screen (scanner selection, Wi-Fi/Bluetooth, sync); hosts SettingUIFragment.
 */
public class IRISettingsActivity extends IRIBaseActivity {

    @Override
    public Fragment createScreenFragment() {
        LogUtil.logAppMessage(getApplicationContext(), "", "Settings", "Settings screen launched", ILogManager.LogCategory.INFO);
        SettingUIFragment settingFragment = new SettingUIFragment();
        settingFragment.loadWeekNumber(getIntent());
        return settingFragment;
    }

    /**
     * Makes the given screen the scanner SDK's event delegate, as onCreate and onResume do.
     */
    public void initScannerSdk(IRISettingsActivity activity) {
        IRIApplication.scannerSdk.dcssdkSetDelegate(activity);
    }
}

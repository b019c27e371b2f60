/*
 * Base activity whose session counts as invalid unless its launching intent sets the
 * settings-enabled extra to true.
 */
package ui.idle;

import com.cysania.collection.ui.activities.IRIBaseActivity;

public abstract class SettingsLockedActivity extends IRIBaseActivity {

    @Override
    public boolean isSessionInvalid() {
        return !getIntent().getBooleanExtra("com.cysania.collection.intent.IS_SETTINGS_ENABLED", false);
    }
}

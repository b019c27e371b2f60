/*
 * Base activity whose action bar is reported as not visible.
 */
package ui.idle;

import com.cysania.collection.ui.activities.IRIBaseActivity;

public abstract class NonIdleActivity extends IRIBaseActivity {

    @Override
    public boolean isActionBarVisible() {
        return false;
    }

}

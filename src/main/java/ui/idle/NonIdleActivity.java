package ui.idle;

import com.cysania.collection.ui.activities.BaseActivity;

/**
 * Base for activities shown without an action bar.
 */
public abstract class NonIdleActivity extends BaseActivity {

    @Override
    public boolean isActionBarVisible() {
        return false;
    }

}

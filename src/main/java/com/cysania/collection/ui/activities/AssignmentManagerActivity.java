/*
 * Hosts the assignment manager screen and hands the launching Intent's week number to the fragment
 * before returning it. After the base settings handling, it collapses the fragment's search view.
 */
package com.cysania.collection.ui.activities;

import android.app.Activity;
import android.app.Fragment;

import com.cysania.collection.ui.fragment.AssignmentManagerFragment;

/**
 * This activity displays the Assignment Manager fragment.
 *
 */

public class AssignmentManagerActivity extends IRIBaseActivity {

    AssignmentManagerFragment fragment;

    @Override
    public Fragment createScreenFragment() {
        fragment = new AssignmentManagerFragment();
        fragment.readWeekNumber(getIntent());
        return fragment;
    }

    @Override
    public void onSettingsClicked() {
        super.onSettingsClicked();
        fragment.collapseSearchView();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller before the base back handling runs.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}

/*
 * Hosts the collection summary screen and reads the week from the launching Intent into the
 * fragment. After the base settings handling, it collapses the fragment's search.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;

import com.cysania.collection.ui.fragment.CollectionSummaryFragment;

public class IRICollectionSummaryActivity extends IRIBaseActivity {

	private CollectionSummaryFragment fragment;
	
	
	@Override
	public Fragment createScreenFragment() {
		fragment = new CollectionSummaryFragment();
		fragment.readWeekFromIntent(getIntent());
		return fragment;
	}

	@Override
	public void onSettingsClicked() {
		super.onSettingsClicked();
		fragment.collapseSearch();
	}
}

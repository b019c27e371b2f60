/*
 * Hosts a ShelfQCRecollectCategoryFragment built from the intent extras; unlike the other shelf
 * screens here it extends IRIBaseActivity, and it blocks both the collection process and the
 * return to collection.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.ui.fragment.ShelfQCRecollectCategoryFragment;

public class IRIShelfQCRecollectCategoryActivity extends IRIBaseActivity
{
	private ShelfQCRecollectCategoryFragment recollectCategoryFragment=null;
	
	@Override
	public boolean isCollectionProcessBlocked() {
		return true;
	}
		
	@Override
	public boolean shouldFinishOnCollectionCompleted() {
		return true;
	}
	
	/**
	 * createScreenFragment
	 * 
	 * Returns the ShelfQCRecollectCategoryFragment
	 * 
	 * @return Fragment
	 */	
	@Override
	public Fragment createScreenFragment() 
	{
		Intent intent=getIntent();
		recollectCategoryFragment = new ShelfQCRecollectCategoryFragment();
		recollectCategoryFragment.readExtras(intent);
		return recollectCategoryFragment;
	}

	@Override
	public void onBackPressed() {
	// The fragment sets its result before super.onBackPressed finishes the activity, so the caller
	// receives it on back.
	recollectCategoryFragment.finishWithResult();
		
		super.onBackPressed();
	}

	@Override
	public boolean isBackToCollectionBlocked() {
		return true;
	}	
}

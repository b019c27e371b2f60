/*
 * Hosts a ShelfQCReviewCategoryFragment built from the intent extras, ignores scanner input by
 * dropping barcodes and returning false from each scanner callback, and blocks both the collection
 * process and the return to collection.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.ShelfQCReviewCategoryFragment;

public class IRIShelfQCReviewCategoryActivity extends IRICollectionBaseActivity
{
	/**
	 * Assigned only in createScreenFragment; null until the screen fragment is created.
	 */
	private ShelfQCReviewCategoryFragment reviewCategoryFragment=null;
	
	@Override
	public boolean isCollectionProcessBlocked() {
		return true;
	}
	
	@Override
	public void onBarcodeReceived(byte[] barcodeBuffer, int type, int length) {
		ShelfCollectionFragment.discardScanResult();
		
	}
	
	
	@Override
	public boolean shouldFinishOnCollectionCompleted() {
		return true;
	}
	
	/**
	 * createScreenFragment
	 * 
	 * Returns the appropriate fragment 
	 * 
	 * @return Fragment
	 */	
	@Override
	public Fragment createScreenFragment() 
	{
		Intent intent=getIntent();
		reviewCategoryFragment=new ShelfQCReviewCategoryFragment();
		reviewCategoryFragment.readExtras(intent);
		return reviewCategoryFragment;
	}
	
	
	@Override
	public boolean onScannerSessionStarted(int status) {
		return false;
	}
	
	@Override
	public boolean onScannerSessionEnded(int status) {
		return false;
	}

	@Override
	public boolean onScannerAppearing(int status) {
		return false;
	}

	@Override
	public boolean onScannerRemoved(int status) {
		return false;
	}
	@Override
	public void onBackPressed() 
	{
		// RESULT_OK is set before super.onBackPressed finishes the screen, so leaving by back
		// still reports success to the caller.
		setResult(RESULT_OK);
			
		super.onBackPressed(); 
	}

	@Override
	public boolean isBackToCollectionBlocked() {
		return true;
	} 
	
	}

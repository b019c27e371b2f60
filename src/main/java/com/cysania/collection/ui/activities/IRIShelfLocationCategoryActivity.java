/*
 * Hosts a ShelfLocationCategoryFragment built from the intent extras, drops received barcodes,
 * returns false from every scanner session callback, and enables the idle timer only when the
 * launching intent asks for it.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.ShelfLocationCategoryFragment;

public class IRIShelfLocationCategoryActivity extends IRICollectionBaseActivity
{
	ShelfLocationCategoryFragment locationCategoryFragment;
	/**
	 * Copied from the startIdleTimer extra in onCreate and returned by isIdleTimerEnabled; false
	 * when the extra is absent.
	 */
	private boolean startIdleTimer = false;
	
	
	@Override
	public boolean isCollectionProcessBlocked() {
		return true;
	}
	
	@Override
	public void onBarcodeReceived(byte[] barcodeBuffer, int type, int length) {
		ShelfCollectionFragment.discardScanResult();
		
	}	
	
	@Override
	public boolean isIdleTimerEnabled() {
		return startIdleTimer;
	}
	
	@Override
	public boolean shouldFinishOnCollectionCompleted() {
		return true;
	}
	
	/**
	 * createScreenFragment
	 * 
	 * Returns the ShelfLocationCategoryFragment
	 * 
	 * @return Fragment
	 */	
	@Override
	public Fragment createScreenFragment() 
	{
		Intent intent=getIntent();
		locationCategoryFragment=new ShelfLocationCategoryFragment();
		locationCategoryFragment.readExtras(intent);
		return locationCategoryFragment;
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
		// checkPendingActions returning true keeps the screen open so the fragment can deal with
		// its pending work first.
		boolean quit=!locationCategoryFragment.checkPendingActions();
		if(quit)
			super.onBackPressed();
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Read before super.onCreate so the flag is already set if the base class checks
		// isIdleTimerEnabled while it sets up.
		startIdleTimer = intent.getBooleanExtra("startIdleTimer", false);
		super.onCreate(savedInstanceState);
		
	}
	
	
	}

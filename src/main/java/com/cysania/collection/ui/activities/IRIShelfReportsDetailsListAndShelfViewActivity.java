/*
 * Hosts a ShelfReportsDetailsListAndShelfViewFragment built from the launching intent's extras.
 * Received barcodes are dropped through ShelfCollectionFragment, each scanner session callback
 * returns false, and the screen blocks both the collection process and the return to collection;
 * back behaves as in the base activity.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.ShelfReportsDetailsListAndShelfViewFragment;

/**
 * IRIShelfReportsDetailsListAndShelfViewActivity
 * 
 * An activity class for Shelf Reports
 * 
 *
 */
public class IRIShelfReportsDetailsListAndShelfViewActivity extends IRICollectionBaseActivity
{
	private ShelfReportsDetailsListAndShelfViewFragment listAndShelfFragment=null;
	
	@Override
	public void onBarcodeReceived(byte[] barcodeBuffer, int type, int length) {
		// Hardware scans are discarded rather than handled while this report view is shown.
		ShelfCollectionFragment.discardScanResult();
		
	}

	
	@Override
	public boolean isBackToCollectionBlocked() {
		return true;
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
		// The fragment reads its own extras from the intent before being returned for display.
		Intent intent=getIntent();
		listAndShelfFragment=new ShelfReportsDetailsListAndShelfViewFragment();
		listAndShelfFragment.readExtras(intent);
		return listAndShelfFragment;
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
	public boolean isCollectionProcessBlocked() {
		return true;
	}
}

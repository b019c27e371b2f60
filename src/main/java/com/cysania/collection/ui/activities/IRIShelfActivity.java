/*
 * Hosts the shelf screen. createScreenFragment builds a ShelfFragment from the launching intent's
 * extras, and the other overrides keep this screen out of scanning. Every scanner session callback
 * returns false, received barcodes are dropped through ShelfCollectionFragment, and back and menu
 * presses are filtered by fragment state.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;

import com.cysania.collection.ui.fragment.BaseShelfCollectionScreenFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.ShelfFragment;

/**
 * IRIShelfActivity
 * 
 * An activity class for Shelf
 * 
 *
 */
public class IRIShelfActivity extends IRICollectionBaseActivity
{
	ShelfFragment shelfFragment;
	
	
	@Override
	public boolean shouldFinishOnCollectionCompleted() {
		// Relies on createScreenFragment having run, since shelfFragment is null until then; the
		// fragment's flags are reset before the screen is allowed to finish.
		shelfFragment.resetFlags();
		return true;
	}
	
	@Override
	public void onBarcodeReceived(byte[] data, int offset, int dataLength) {
		ShelfCollectionFragment.discardScanResult();
		
	}
	
	@Override
	public boolean isCollectionProcessBlocked() {
		return true;
	}
	
	/**
	 * createScreenFragment
	 * 
	 * Returns the ShelfFragment
	 * 
	 * @return Fragment
	 */	
	@Override
	public Fragment createScreenFragment() 
	{
		Intent intent=getIntent();
		shelfFragment=new ShelfFragment();
		shelfFragment.readExtras(intent);
		return shelfFragment;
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
	public void onBackPressed() {
		// Back only leaves the screen when the fragment reports that recollect allows it;
		// otherwise the press is swallowed.
		boolean allowExit=shelfFragment.checkRecollectAllowed();
		if(allowExit)
			super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed while either static flag on BaseShelfCollectionScreenFragment
		// is set, so no menu opens over a selected location or shown help.
		if(keyCode==KeyEvent.KEYCODE_MENU && (BaseShelfCollectionScreenFragment.locationSelected||BaseShelfCollectionScreenFragment.helpShown))
		{
			return true;
		}
		
		else
			return super.onKeyDown(keyCode, event);
	}

	
}

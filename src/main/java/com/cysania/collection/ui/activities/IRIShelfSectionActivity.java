/*
 * Hosts a ShelfSectionFragment built from the intent extras and acts as its SectionCallback, with
 * an empty onIdle. Barcodes are dropped, scanner callbacks return false, and back is gated by the
 * fragment.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.ShelfSectionFragment;

/**
 * IRIShelfSectionActivity
 * 
 * An activity class for ShelfSection
 * 
 *
 */
public class IRIShelfSectionActivity extends IRICollectionBaseActivity implements ShelfSectionFragment.SectionCallback
{
	ShelfSectionFragment shelfSectionFragment;
	@Override
	public boolean shouldFinishOnCollectionCompleted() {
		// Resets the fragment's flags before allowing finish; needs createScreenFragment to have
		// set shelfSectionFragment.
		shelfSectionFragment.resetFlags();
		return true;
	}
	
	@Override
	public void onBarcodeReceived(byte[] barcodeBuffer, int type, int length) {
		ShelfCollectionFragment.discardScanResult();
		
	}
	
	@Override
	public boolean isCollectionProcessBlocked() {
			return true;
	}
	
	/**
	 * createScreenFragment
	 * 
	 * Returns the ShelfSectionFragment
	 * 
	 * @return Fragment
	 */	
	@Override
	public Fragment createScreenFragment() 
	{
		Intent intent=getIntent();
		shelfSectionFragment=new ShelfSectionFragment();
		shelfSectionFragment.readExtras(intent);
		return shelfSectionFragment;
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
		// When canNavigateBack is false the press is ignored; otherwise the screen finishes with
		// RESULT_CANCELED and the launching intent as result data.
		if(shelfSectionFragment.canNavigateBack()){
			super.onBackPressed();
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
	}
	@Override
	public void onIdle() {
		
	}
	
}

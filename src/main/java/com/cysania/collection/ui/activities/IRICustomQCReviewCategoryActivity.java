/*
 * Hosts the QC review category fragment, built from the launching intent's extras, and discards
 * every hardware barcode since this screen takes no scans. It returns RESULT_OK on back, answers
 * false to all scanner key callbacks, and reports custom collection as blocked.
 */
package com.cysania.collection.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.cysania.collection.ui.fragment.CustomQCReviewCategoryFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

public class IRICustomQCReviewCategoryActivity extends IRICollectionBaseActivity
{
    /**
     * Set in createScreenFragment from the intent extras.
     */
    private CustomQCReviewCategoryFragment reviewCategoryFragment = null;

    @Override
    public Fragment createScreenFragment()
    {
        Intent intent = getIntent();
        reviewCategoryFragment = new CustomQCReviewCategoryFragment();
        reviewCategoryFragment.readExtras(intent);
        return reviewCategoryFragment;
    }

    @Override
    public void onBarcodeReceived(final byte[] scanBytes, final int symbologyId, final int logicalId)
    {
        // Scans are thrown away rather than queued for a later screen.
        ShelfCollectionFragment.discardScanResult();
    }

    @Override
    public void onBackPressed()
    {
        // The caller always receives RESULT_OK, whatever was reviewed, before the activity closes.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onScannerAppearing(int keyCode)
    {
        return false;
    }

    @Override
    public boolean onScannerRemoved(int keyCode)
    {
        return false;
    }

    @Override
    public boolean onScannerSessionStarted(int keyCode)
    {
        return false;
    }

    @Override
    public boolean onScannerSessionEnded(int keyCode)
    {
        return false;
    }

    @Override
    public boolean shouldFinishOnCollectionCompleted()
    {
        return true;
    }

    @Override
    public boolean isCustomCollectionBlocked()
    {
        return true;
    }


}

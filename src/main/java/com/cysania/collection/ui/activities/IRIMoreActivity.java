/*
 * Hosts the "More" fragment and filters its options with the raw value of each barcode the camera
 * detects.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.google.android.gms.vision.barcode.Barcode;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.MoreUIFragment;
import dialog.ScanDialog;

public class IRIMoreActivity extends IRIBaseActivity implements ScanDialog.ScanOptionsCallback {
    private MoreUIFragment moreFragment;
    private final String screenTag="More";

    @Override
    public Fragment createScreenFragment() {
        Fragment frag;
        LogUtil.logAppMessage(getApplicationContext(),"",screenTag,"More screen launched", ILogManager.LogCategory.INFO);
        frag = new MoreUIFragment();
        moreFragment = (MoreUIFragment) frag;
        return frag;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // Ignored if the fragment is not yet created.
        if(moreFragment != null)
            moreFragment.filterOptions(barcode.rawValue);
    }

}

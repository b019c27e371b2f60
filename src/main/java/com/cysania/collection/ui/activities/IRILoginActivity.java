/*
 * Hosts the login fragment and puts scanned values into its more-options text. Values come from
 * the camera detector through onBarcodeDetected, or from a scanner activity result with the
 * matching request code. The screen stays open on logout, never reports its session invalid, and
 * closes at once when launched with EXIT_APP_LOGIN.
 */
package com.cysania.collection.ui.activities;

import barcode.result.IntentResult;
import barcode.result.ScanResultParser;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.vision.barcode.Barcode;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.IRILoginFragment;
import dialog.ScanDialog;
import ui.idle.NonIdleActivity;

public class IRILoginActivity extends NonIdleActivity implements ScanDialog.ScanOptionsCallback {

    private IRILoginFragment loginFragment=null;
    private final String screenTag="Login";

    @Override
    public boolean shouldFinishOnLogout() {
        // The login screen itself is where logout leads, so it does not finish on logout.
        return false;
    }

    @Override
    public boolean isSessionInvalid() {
        return false;
    }

    @Override
    public Fragment createScreenFragment() {
        Fragment loginFrag;
        LogUtil.logAppMessage(getApplicationContext(),"",screenTag,"Login screen launched", ILogManager.LogCategory.INFO);
        loginFrag = new IRILoginFragment();
        loginFragment = (IRILoginFragment) loginFrag;
        return loginFrag;
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // Ignored if the fragment is not yet created.
        if(loginFragment != null)
            loginFragment.setMoreOptionsText(barcode.rawValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String rawResult =null;
        // request code of the barcode scanner intent
        if(requestCode == 49374) {
            // Returns early if the result does not parse, and a null content is ignored, so the
            // fragment text changes only for a real value.
            IntentResult scanResult = ScanResultParser.parseActivityResult(requestCode, resultCode, data);
            if (scanResult == null) {
                return;
            } else {
                rawResult = scanResult.getContents();
            }

            if (rawResult != null) {
                if (loginFragment != null) {
                    loginFragment.setMoreOptionsText(rawResult);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent carrying EXIT_APP_LOGIN set to true closes the screen right after creation.
        // The fragment created through the base class never shows.
        if (getIntent().getBooleanExtra("EXIT_APP_LOGIN",false))
            finish();
    }

}

/*
 * Startup gate that makes sure runtime permissions are granted before the app is set up and
 * IRIStartupActivity opens. onResume calls checkPermissions, which requests any missing permission
 * with code 100. onRequestPermissionsResult then runs initializeApp or shows a dialog that leads
 * to the app's system settings page. awaitingSettings keeps onResume from checking again until the
 * settings screen returns through onActivityResult. initializeApp registers crash reporting,
 * selects scanners, copies databases, and finally opens the startup activity and finishes this
 * one.
 */
package com.cysania.collection.ui.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;

import app.camera.BarcodeHelper;
import app.camera.CrashReportSender;
import app.camera.DialogHelper;
import app.db.DbUtils;
import app.device.DeviceUtil;
import app.device.StorageManager;
import app.session.AppSessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionCheckActivity extends Activity{

    private SharedPreferences prefs;
    /**
     * Request code for the settings screen; its value of 100 matches the literal used for the
     * permission request.
     */
    private int requestCode = 100;
    private AlertDialog dialog;
    /**
     * Set when onResume starts a check, and cleared only when the settings screen returns.
     */
    private boolean awaitingSettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("IRIStartupActivity","onCreate Permission Activity");

        // A second launcher start while the app already has a task closes this copy instead of
        // starting another startup flow.
        if(!isTaskRoot())
        {
            Log.d("IRIStartupActivity","Its not an root Activity");
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.d("IRIStartupActivity", "Close this activiy as its not root");
                finish();
            }
        }

        setContentView(com.cysania.collection.R.layout.activity_splash_new);
    }

    /**
     * Reached from the permission result when everything was granted, or from onResume when
     * permissions were already granted.
     */
    private void initializeApp(){

        String deviceId = DeviceUtil.getDeviceId(this);
        // Register to send crash reports from this device
        CrashReportSender crashSender = new CrashReportSender(this,deviceId);
        AppSessionManager.getInstance().setReportSender(crashSender);

        prefs = getSharedPreferences("integrity",
                Context.MODE_PRIVATE);
        // On the CT50 model, the internal scanner is selected unless it is already the saved
        // scanner, compared by name.
        if (android.os.Build.MODEL.equalsIgnoreCase("CT50")) {
            BarcodeHelper.getReader(getApplicationContext());
            if(SettingsManager.getInstance().getScannerSettings(getApplicationContext()) == null || !((SettingsManager.getInstance().getScannerSettings(getApplicationContext()).getName()).equalsIgnoreCase("Internal Scanner"))){
                SettingsManager.getInstance().setScannerSelection(SettingsManager.getInstance().getInternalScannerSettings(),getApplicationContext(),true);
            }
        }
        prefs = getSharedPreferences("integrity",
                Context.MODE_PRIVATE);
        // From Android 12 the scanner setup needs both Bluetooth permissions and is skipped
        // without them; older versions always run it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                setupScanner();
            }
        } else{
            setupScanner();
        }
        // The copies run before openStartupActivity, so they are done before this activity hands
        // off.
        DbUtils.copyDatabase(getApplicationContext(), "collectionTemp_db", StorageManager.getInstance().getSyncedDir(), "collection_db");
        DbUtils.copyDatabase(getApplicationContext(), "sample_utf16", StorageManager.getInstance().getTempDbDir(), "TempDB");
        DbUtils.copyDatabase(getApplicationContext(), "sample_utf16", StorageManager.getInstance().getSyncedDir(), "UPC_DATA");

        openStartupActivity();
    }

    private void setupScanner()
    {
        // Runs only when no scanner is saved yet. The first paired device whose name equals one of
        // the fixed names is saved as a Bluetooth scanner, and the camera settings are then
        // registered with the false flag. Any exception is printed and the setup is abandoned.
        try {
            // On a device without Bluetooth, no paired devices are checked, but the camera
            // registration below still runs.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = Collections.emptySet();
            if(mBluetoothAdapter != null)
            {
                pairedDevices = mBluetoothAdapter.getBondedDevices();
            }

            //if no scanner is configured, pick a matching paired Bluetooth scanner
            if(SettingsManager.getInstance().getScannerSettings(getApplicationContext()) == null){
                for (BluetoothDevice bt : pairedDevices)
                {
                    ScannerSettings scannerSettings = (ScannerSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.SCANNER);
                    if("@@@$$$".equals(bt.getName()) || "@@@$$$".equals(bt.getName()))
                    {
                        scannerSettings.setName(bt.getName());
                        scannerSettings.setAddress(bt.getAddress());
                        scannerSettings.setType(IScannerManager.ScannerType.BLUETOOTH_SCANNER);
                        SettingsManager.getInstance().setScannerSelection(scannerSettings,getApplicationContext(),true);
                        break;
                    }
                }
                // Register the camera scanner settings as well.
                try{
                    SettingsManager.getInstance().setScannerSelection(SettingsManager.getInstance().getCameraSettings(),getApplicationContext(),false);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openStartupActivity(){
        Intent  intent = new Intent(PermissionCheckActivity.this, IRIStartupActivity.class);
        startActivity(intent);
        // Finishing after the start keeps this activity off the back stack.
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("IRIStartupActivity","Response from permission setting screen.");
        // Only the settings screen result clears the flag, so the next onResume checks permissions
        // again.
        if(requestCode == this.requestCode){
            awaitingSettings = false;
        }
    }

    /**
     * Returns true only when every permission in IRIApplication.permissions is granted. Otherwise
     * it requests the missing ones and returns false, leaving the outcome to
     * onRequestPermissionsResult. Write-storage access is added below Android 10, and the two
     * Bluetooth permissions from Android 12.
     */
    @TargetApi(23)
    private boolean checkPermissions(){
        List<String> listPermissionsNeeded = new ArrayList<>();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            IRIApplication.permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //Special care for Bluetooth permission which got changed from Android 12.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            IRIApplication.permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            IRIApplication.permissions.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        for(String p :  IRIApplication.permissions){
            if ( checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if(!listPermissionsNeeded.isEmpty())
        {
            this.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),100);
        }
        else{

            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 100){
            Map<String, Integer> perms = new HashMap<String, Integer>();
            int notGrantedCount = 0;
            // Every result must be granted. An empty grantResults array is treated as not granted.
            for( int p : grantResults){
                boolean isGranted = p == PackageManager.PERMISSION_GRANTED;
                if(!isGranted)
                    notGrantedCount++;
            }
            // For example, results of [GRANTED, DENIED] give a count of 1 and show the alert
            // instead of setting up the app.
            if(notGrantedCount == 0 && grantResults.length > 0)
            {
                initializeApp();
            }
            else{
                Log.d("IRIStartupActivity","Permission denied.");
                //Show alert
                DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //goto settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The settings page is opened for a result with code 100 so that
                        // onActivityResult can clear awaitingSettings.
                        startActivityForResult(intent, PermissionCheckActivity.this.requestCode);
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Cancelling the alert closes the activity without setting up the app.
                        finish();
                    }
                };
                dialog = DialogHelper.showConfigurableDialog(this, getString(R.string.permission_denied_alert_title),
                        getString(R.string.permission_denied_alert_details),
                        positiveButtonClickListener, cancelListener,-1, 1);

                dialog.show();

            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
              // The flag is set before the check, so resuming after the system permission dialog
              // does not request the same permissions again.
              if(!awaitingSettings){
                awaitingSettings = true;
                if(checkPermissions())
                {
                    // Everything is already granted, so the app is set up and startup opens.
                    initializeApp();
                }
            }

    }
}

/*
 * Shows one panel of a dialog, chosen by an integer option type. Type 0 shows app info (last sync
 * and version), type 1 shows device info with a QR code of the device id, and type 3 shows a
 * camera test that starts a one-shot scan. onCreateView binds every view first, then onResume
 * fills the chosen panel, so its data reloads on each resume. Tap counters share one Handler that
 * clears them two seconds after the first tap; they gate a diagnostics popup, a server type row
 * and a data export button. The export runs in an AsyncTask that copies database and log files to
 * a Download subfolder through MediaStore on Android 10 and later, or straight to external storage
 * below that.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.ScanType;
import com.cysania.collection.ui.IRIButton;

import app.device.DeviceUtil;
import app.device.PrefsUtil;
import app.device.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.camera.DateTextFormatter;

import vision.ScanConfig;
import dialog.ScanDialog;

import app.scanner.ScannerConfigFactory;
import scanner.CollectionDatabase;

/**
 * The lint suppression covers the non-default constructors. Their values live only in fields, not
 * in an arguments bundle, so a fragment rebuilt by the system through the empty constructor falls
 * back to optionType 0.
 */
@SuppressLint("ValidFragment")
public class IRIMoreOptionsFragment extends DialogFragment implements View.OnClickListener{

    private final String logTag = "IRIMoreOptionsFragment";
    @SuppressWarnings("unused")
    private final String fragmentTag = "IRIMoreOptionsFragment";
    /**
     * Filled by loadLastSyncInfo and read by the three format methods. A value of 0 means there is
     * nothing to show.
     */
    private long lastSyncTime = 0;
    /**
     * Tap counter shared by onUuidClicked and showAppInfoOptions. Whichever timer is pending
     * resets it.
     */
    private int uuidClickCount = 0;
    private int copyClickCount = 0;

    private TextView lastSyncTextView, dayTextView, dateTextView, timeTextView;
    private TableRow dayTableRow, dateTableRow, timeTableRow,playServiceRow,architectureRow,serverType,copyAppData;
    private IRIButton copyAppDataStatusButton;
    private TableLayout appInfoLayout,deviceInfoLayout,cameraInfoLayout;
    /**
     * A non-null handler means a two-second tap window is open. The posted runnable sets it back
     * to null, so the next tap opens a new window.
     */
    private Handler handler;
    /**
     * Selects the panel in showSelectedOptionPanel: 0 app info, 1 device info, 3 camera test. Any
     * other value shows no panel.
     */
    private int optionType;
    private String extraValue;
    private ImageView closeImageView,optionImageView, uuidQrCode;
    private TextView optionTitle;
    private LinearLayout tapScanLayout;

    private ImageView scanBarcodeTestImageView;
    private TextView scanBarcodeTextView, scanDetailsMsg;

    private TextView scannedUpcTextView;

    private TextView versionNumberTextView, manufacturerTextView, modelTextView, osVersionTextView, uuidLabelTextView,
            uuidTextView, playServiceVersionTextView, architectureTextView, scanTimeTextView,serverTypeTextView;

    public IRIMoreOptionsFragment(int optionType,String scanTime) {
        super();
        this.optionType = optionType;
        this.extraValue = scanTime;
    }
    public IRIMoreOptionsFragment() {}
    public IRIMoreOptionsFragment(int optionType) {
        super();
        this.optionType = optionType;
    }

    @Override
    public void onClick(View view) {
        // Every tappable view bound in onCreateView routes here, keyed by its resource id. Both
        // the scan image and the scan text start the same tap scan.
        switch (view.getId()) {
            case R.id.closeImageView:
                dismiss();
                break;
            case R.id.appInfoLayout:
                Log.i(logTag, "Clcked on appInfoLayout");
                showAppInfoOptions();
                break;
            case R.id.deviceInfoLayout:
                Log.i(logTag, "Clcked on deviceInfoLayout");
                break;
            case R.id.uuid:
                onUuidClicked();
                break;
            case R.id.scanBarcodeTest:
            case R.id.scanbarcode:
                startTapScan();
                break;

        }
    }
    // Opens the hidden diagnostics popup after five taps on the UUID
    private void onUuidClicked() {
        uuidClickCount++;
        Log.i(logTag, uuidClickCount + ": Clicked on startHiddenMenuClick");
        // The window starts at the first tap, not the latest one. For example, taps at 0, 0.4,
        // 0.8, 1.2 and 1.6 seconds reach five and open the popup, but a fifth tap at 2.1 seconds
        // lands after the reset and counts as 1.
        if (null == handler) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uuidClickCount = 0;
                    handler = null;
                }
            }, 2000);
        }
        if (uuidClickCount >= 5) {
            uuidClickCount = 0;
            // The counter is cleared before showing the popup, so a sixth tap in the same window
            // does not open a second one.
            DiagnosticsFragment diagnosticsFragment = new DiagnosticsFragment() ;
            diagnosticsFragment.show(getFragmentManager(), "DiagnosticFragment-MoreOption");
        }
    }
    // Repeated taps reveal the server type row; repeated taps on that row reveal the copy button
    private void showAppInfoOptions(){
        try {
            uuidClickCount++;
            Log.i(logTag, uuidClickCount + ": Clicked on startHiddenMenuClick");
            // This runnable also clears copyClickCount. The timer from onUuidClicked does not, so
            // the copy counter is cleared only by app-info taps.
            if (null == handler) {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uuidClickCount = 0;
                        copyClickCount = 0;
                        handler = null;
                    }
                }, 2000);
            }
            // The row stays visible once shown; later taps only set the same text again.
            if (uuidClickCount >= 5) {
                serverTypeTextView.setText(HttpConfig.baseUrl.contains("isgConnect") ? "DEV" : "PROD");
                serverType.setVisibility(View.VISIBLE);
            }
            // Each app-info tap installs fresh listeners that replace the previous ones.
            // copyClickCount counts taps on the server row, and five taps reveal the copy row.
            serverType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyClickCount++;
                    Log.i(logTag, "mCopyCounter: "+copyClickCount );
                    if (copyClickCount >= 5) {
                        Log.i(logTag, "mCopyCounter now is  " +copyClickCount);
                        copyAppDataStatusButton.setText("Press here to copy");
                        copyAppDataStatusButton.setBackgroundColor(getResources().getColor(R.color.blue));
                        copyAppData.setVisibility(View.VISIBLE);
                    }

                }
            });
            copyAppDataStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyAppDataFiles();
                }
            });
        }catch (Exception e){

        }
    }
    /**
     * Upper-cases only the first character with the default locale and leaves the rest as is. For
     * example, "samsung" becomes "Samsung"; null and "" are returned unchanged.
     */
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }
    private void configureCameraScanner() {
        Log.i(logTag,"@@@@@@@@@@ configureCameraScanner @@@@@@@@@@");
        // The cast holds because the factory is asked for DEVICE_CAMERA. The layout ids and the
        // context are set before connectScanner hands the config to the database.
        ScannerConfigFactory.CameraScannerConfig config = (ScannerConfigFactory.CameraScannerConfig)ScannerConfigFactory.getInstance().createConfig(IScannerManager.ScannerType.DEVICE_CAMERA);
        config.layoutId = R.layout.scanner_layout;
        config.viewfinderId = R.id.viewfinder_view;
        config.previewId = R.id.preview_view;
        config.setContext(getActivity());
        CollectionDatabase.getInstance(getActivity()).connectScanner(config);
    }
    /**
     * Runs the export off the main thread. onPreExecute disables the button, doInBackground copies
     * the files, and onPostExecute re-enables the button and reports the destination.
     */
    private class CopyAppDataTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                String appFolderPath = getActivity().getExternalFilesDir("/IRI/ApplicationData").getAbsolutePath();
                String infoPath = getActivity().getFilesDir().getAbsolutePath();
                // Names are appended directly to getSyncedDir() with no separator, while paths
                // under getBasePath() get a leading slash.
                File taskSetup = new File(StorageManager.getInstance().getSyncedDir() + "TaskSetup");
                File collectionDB = new File(StorageManager.getInstance().getSyncedDir() + "collection_db");
                File upcDB = new File(StorageManager.getInstance().getSyncedDir() + "UPC_DATA");
                File logData = new File(StorageManager.getInstance().getBasePath() + "/logdata");
                File settingsDB = new File(StorageManager.getInstance().getBasePath() + "/settings_db");
                File topazLog = new File(StorageManager.getInstance().getBasePath() + "/topazlogs.txt");

                File destinationFile = new File(appFolderPath);
                // On Android 10 and later the app-specific external folder is used; below that,
                // IRI/ApplicationData under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    destinationFile = new File(appFolderPath);
                }else {
                    String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    destinationFile = new File(folderPath + "/IRI/ApplicationData");
                }
                // File.length() returns 0 for a missing file, so the logged size is 0 when the
                // task database is absent.
                LogUtil.logAppMessage(getActivity(),"","Sync","Task DB size : "+String.valueOf(taskSetup.length())+"", ILogManager.LogCategory.WARNING);
                try {
                    // Removes the previous export under Download before writing. deleteDirectory
                    // waits for rm to finish, so the old folder is gone before any copy starts. A
                    // failure here does not stop the copy.
                    String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download" + "/IRI/ApplicationData";
                    deleteDirectory(folderPath);
                }catch (Exception e){}
                // The same six sources and output names go through either helper, picked by SDK
                // level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    copyFileToMediaStore(taskSetup, destinationFile, "task.db");
                    copyFileToMediaStore(collectionDB, destinationFile, "collection.db");
                    copyFileToMediaStore(upcDB, destinationFile, "upc.db");
                    copyFileToMediaStore(logData, destinationFile, "logdata.db");
                    copyFileToMediaStore(settingsDB, destinationFile, "settings_db.db");
                    copyFileToMediaStore(topazLog, destinationFile, "topazlogs.txt");

                } else {
                    copyFileToDirectory(taskSetup, destinationFile, "task.db");
                    copyFileToDirectory(collectionDB, destinationFile, "collection.db");
                    copyFileToDirectory(upcDB, destinationFile, "upc.db");
                    copyFileToDirectory(logData, destinationFile, "logdata.db");
                    copyFileToDirectory(settingsDB, destinationFile, "settings_db.db");
                    copyFileToDirectory(topazLog, destinationFile, "topazlogs.txt");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Per-file failures are logged inside the copy helpers. The result is false only when
            // the export itself fails, and onPostExecute then skips the success toast.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground returns, whether the copy succeeded or
            // not.
            super.onPostExecute(result);
            Log.d(logTag, "Files copied successfully");
            try {
                copyAppDataStatusButton.setEnabled(true);
                copyAppDataStatusButton.setBackgroundColor(getResources().getColor(R.color.blue));
                // The path in the toast matches where the files went: the MediaStore relative path
                // under Download on Android 10 and later, and the copyFileToDirectory destination
                // below that.
                String folderPath = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/Download" + "/IRI/ApplicationData";
                }else {
                    folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IRI/ApplicationData";
                }
                if (Boolean.TRUE.equals(result)) {
                    Toast.makeText(getActivity(), "Files Copied to " + folderPath, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Disabling the button before the task runs blocks a second tap from starting
                // another copy until onPostExecute enables it again.
                copyAppDataStatusButton.setEnabled(false);
                copyAppDataStatusButton.setBackgroundColor(getResources().getColor(R.color.grey_color));
                Toast.makeText(getActivity(), "Please wait, App data files is being copied", Toast.LENGTH_LONG).show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    private void copyAppDataFiles() {
        // doInBackground ignores its arguments, so the empty string has no effect.
        new CopyAppDataTask().execute("");
    }
    /**
     * Adds a new MediaStore entry under Download/IRI/ApplicationData named outputFileName and
     * streams the source into it. destinationFolder only builds a File that is never written. Any
     * failure is logged with its message and skips just this file.
     */
    private void copyFileToMediaStore(File sourceFile, File destinationFolder, String outputFileName) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/x-sqlite3");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download" + "/IRI/ApplicationData");
            // The source is opened before the insert, so a missing source throws first and no
            // MediaStore entry is created for it.
            try (InputStream in = new FileInputStream(sourceFile)) {
                Uri uri = getActivity().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                File outFile = new File(destinationFolder.getPath() + File.separator + outputFileName);
                try (OutputStream out = getActivity().getContentResolver().openOutputStream(uri)) {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, and each chunk of up to 1024 bytes is
                    // written with its exact length.
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity(),"","IRIMoreOptionsFragment",e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }
    /**
     * Copies one file byte for byte into destinationFolder, creating the folder if it does not
     * exist. Failures are logged and skip only this file.
     */
    private void copyFileToDirectory(File sourceFile, File destinationFolder, String outputFileName) {
        try {
            if (!destinationFolder.exists()) {
                // mkdirs creates any missing parent folders too. If that fails, this file is
                // skipped without being copied.
                if (!destinationFolder.mkdirs()) {
                    return;
                }
            }
            File outFile = new File(destinationFolder.getPath() + File.separator + outputFileName);
            // FileOutputStream truncates an existing outFile, so a repeated export overwrites the
            // earlier copy. Try-with-resources closes both streams even when the loop throws.
            try (InputStream in = new FileInputStream(sourceFile);
                 FileOutputStream out = new FileOutputStream(outFile)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity(),"","IRIMoreOptionsFragment",e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }
    /**
     * Deletes a folder tree by running rm -R in a child process.
     */
    private void deleteDirectory(String folderPath) {
        Runtime run = Runtime.getRuntime();
        String deleteCmd = "rm -R " + folderPath;
        // The command runs only when the text contains "IRI", which limits what this helper will
        // remove.
        if (deleteCmd.contains("IRI")) {
            try {
                // waitFor blocks the calling thread until rm exits; here that is the AsyncTask's
                // background thread.
                run.exec(deleteCmd).waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();

            }
        }
    }

    private void loadLastSyncInfo() {
        // Stores the value from getNextSyncTime; the three format methods read this field, so it
        // has to be set before they run.
        this.lastSyncTime = SyncManager.getInstance(getActivity()).getNextSyncTime();

        if (lastSyncTime == 0)  // no sync recorded yet
        {
            this.dayTableRow.setVisibility(View.GONE);
            this.dateTableRow.setVisibility(View.GONE);
            this.timeTableRow.setVisibility(View.GONE);
            lastSyncTextView.setVisibility(View.VISIBLE);

        } else
        {
            this.dayTextView.setText(this.formatLastSyncDay());
            this.dateTextView.setText(this.formatLastSyncDate());
            this.timeTextView.setText(this.formatLastSyncTime());
            // INVISIBLE keeps the message's space in the layout, while the empty case uses GONE to
            // drop the rows entirely.
            lastSyncTextView.setVisibility(View.INVISIBLE);

        }

        // Version info is filled in both branches, including when no sync is recorded.
        showVersionInfo();
    }

    private void populateDeviceInfo() {
        // capitalize upper-cases just the first letter of the brand.
        this.manufacturerTextView.setText(capitalize(Build.BRAND));
        this.modelTextView.setText(Build.MODEL);
        this.osVersionTextView.setText("Android " + Build.VERSION.RELEASE + " " + DeviceUtil.getAndroidVersionName());
        this.uuidTextView.setText(DeviceUtil.getDeviceId(getActivity()));
        this.architectureTextView.setText(System.getProperty("os.arch"));
        // The version code is concatenated with "" so the int goes to setText as text instead of
        // being taken as a resource id.
        this.playServiceVersionTextView.setText(DeviceUtil.getGmsVersionCode(getActivity()) + "");
        // The QR code encodes the same device id shown in uuidTextView.
        Bitmap qrCodeBitmap = CollectionDatabase.getInstance(getActivity()).getQrCodeBitmap(DeviceUtil.getDeviceId(getActivity()));
        uuidQrCode.setImageBitmap(qrCodeBitmap);
        Log.i(logTag, "android.os.Build.BRAND"+Build.BRAND);
        Log.i(logTag, "android.os.Build.MODEL"+Build.MODEL);
        Log.i(logTag, "android.os.Build.VERSION.RELEASE"+Build.VERSION.RELEASE);
    }
    /**
     * Each of the three formatters passes the stored lastSyncTime to DateTextFormatter, so they
     * only make sense after loadLastSyncInfo assigns it.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatLastSyncDate()
    {
        return DateTextFormatter.formatDate(getActivity(), this.lastSyncTime);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatLastSyncDay()
    {
        return DateTextFormatter.formatWeekday(getActivity(), this.lastSyncTime);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatLastSyncTime()
    {
        return DateTextFormatter.formatTime(getActivity(), this.lastSyncTime);
    }
    private void startTapScan() {
        // Resets TIME_TO_SCAN to "0" before scanning; showScanResult later parses this key as
        // milliseconds.
        PrefsUtil.putString(getActivity(),"0","TIME_TO_SCAN");
        // The camera scanner is connected before either scan path starts.
        configureCameraScanner();
        // With scan_type 0 the vision scan starts; any other value starts the camera capture
        // screen. Both stop after one code.
        if(PrefsUtil.getInt2(getActivity(),0,"scan_type")==0){
            startScan(ScanType.STOP_SCAN);
        }else {
            CollectionDatabase.getInstance(getActivity()).startScan(ScanType.STOP_SCAN);
        }
    }
    private void startScan(ScanType scanType) {
        try {
            ScanConfig scanConfig = new ScanConfig();
            // The host activity is cast to ScanOptionsCallback. If it does not implement that
            // interface, the ClassCastException is a RuntimeException and ends in the toast below.
            scanConfig.setContext(getActivity()).enableBeep()
                    .enableVibrate().setUseFlash(true).setCallback((ScanDialog.ScanOptionsCallback) getActivity()).build()
                    .start(scanType);
        } catch (RuntimeException e) {
            // getActivity() is null once the fragment is detached, so the toast is skipped then.
            if(getActivity()!=null) {
                Toast.makeText(getActivity(), "Scanner failed to start. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void showVersionInfo() {

        // These defaults stay if the package lookup fails, and the text then reads " (0)".
        int versionCode = 0;
        String versionName = "";

        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            String errorMsg = "Exception in getting package info. Exception:" + e.getMessage();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",logTag, errorMsg, ILogManager.LogCategory.ERROR);
        }
        // Shows the version name followed by the version code in parentheses.
        versionNumberTextView.setText(versionName + " " + "(" + versionCode + ")");

    }
    private void showSelectedOptionPanel() {
        // Only cases 0, 1 and 3 change the view. Cases 2, 4, 5 and any other value leave every
        // panel as the layout defines it.
        switch (optionType){
            case 0:
                appInfoLayout.setVisibility(View.VISIBLE);
                optionTitle.setText(getString(R.string.app_info));
                optionImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_app_info));
                loadLastSyncInfo();
                break;
            case 1:
                deviceInfoLayout.setVisibility(View.VISIBLE);
                optionTitle.setText(getString(R.string.device_info));
                optionImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_smartphone_svg));
                populateDeviceInfo();
                break;
            case 2:
                break;
            case 3:
                scanDetailsMsg.setVisibility(View.VISIBLE);
                cameraInfoLayout.setVisibility(View.VISIBLE);
                tapScanLayout.setVisibility(View.VISIBLE);
                optionTitle.setText(getString(R.string.camera_info));
                optionImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_test));
                break;
            case 4:
                break;
            case 5:
                break;
            default:
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set. DialogFragment
        // sets that content from the view this method returns, so the request comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View more_options_view = inflater.inflate(R.layout.fragment_more_options_new, container, false);

        lastSyncTextView = (TextView)more_options_view.findViewById(R.id.lastSyncTextView);
        dayTableRow = (TableRow) more_options_view.findViewById(R.id.dayTableRow);
        dateTableRow = (TableRow) more_options_view.findViewById(R.id.dateTableRow);
        timeTableRow = (TableRow) more_options_view.findViewById(R.id.timeTableRow);
        serverTypeTextView = (TextView)more_options_view.findViewById(R.id.serverTypeTextView);
        copyAppDataStatusButton = (IRIButton)more_options_view.findViewById(R.id.copyAppDataStatusView);


        dayTextView = (TextView)more_options_view.findViewById(R.id.dayTextView);
        dateTextView = (TextView)more_options_view.findViewById(R.id.dateTextView);
        timeTextView = (TextView)more_options_view.findViewById(R.id.timeTextView);
        versionNumberTextView = (TextView) more_options_view.findViewById(R.id.versionNumberTextView);

        manufacturerTextView = (TextView) more_options_view.findViewById(R.id.manufacturer);
        modelTextView = (TextView) more_options_view.findViewById(R.id.model);
        osVersionTextView = (TextView) more_options_view.findViewById(R.id.osversion);
        uuidLabelTextView = (TextView) more_options_view.findViewById(R.id.uuidlabel);uuidLabelTextView.setOnClickListener(this);
        // Both the UUID label and the UUID value use this fragment as their listener, but only
        // R.id.uuid has a case in onClick.
        uuidTextView = (TextView) more_options_view.findViewById(R.id.uuid); uuidTextView.setOnClickListener(this);
        uuidQrCode = (ImageView) more_options_view.findViewById(R.id.uuidqrcode);
        playServiceVersionTextView = (TextView) more_options_view.findViewById(R.id.playServiceVersion);
        architectureTextView = (TextView) more_options_view.findViewById(R.id.architecturetext);
        scanTimeTextView = (TextView) more_options_view.findViewById(R.id.scantime);
        scanDetailsMsg = (TextView) more_options_view.findViewById(R.id.scanDetailsMsg);
        scanBarcodeTestImageView = (ImageView) more_options_view.findViewById(R.id.scanBarcodeTest);
        scanBarcodeTextView = (TextView) more_options_view.findViewById(R.id.scanbarcode);scanBarcodeTestImageView.setOnClickListener(this);scanBarcodeTextView.setOnClickListener(this);

        scannedUpcTextView = (TextView) more_options_view.findViewById(R.id.scannedupc);scannedUpcTextView.setOnClickListener(this);

        appInfoLayout = (TableLayout) more_options_view.findViewById(R.id.appInfoLayout);
        deviceInfoLayout = (TableLayout) more_options_view.findViewById(R.id.deviceInfoLayout);
        serverType = (TableRow) more_options_view.findViewById(R.id.serverType);
        copyAppData = (TableRow) more_options_view.findViewById(R.id.copyAppData);

        playServiceRow  = (TableRow) more_options_view.findViewById(R.id.playServiceRow);
        architectureRow  = (TableRow) more_options_view.findViewById(R.id.architectureRow);

        cameraInfoLayout = (TableLayout) more_options_view.findViewById(R.id.cameraInfoLayout);
        tapScanLayout = (LinearLayout) more_options_view.findViewById(R.id.tapScanLayout);
        optionTitle = (TextView) more_options_view.findViewById(R.id.optionTitle);
        closeImageView = (ImageView) more_options_view.findViewById(R.id.closeImageView);
        optionImageView = (ImageView) more_options_view.findViewById(R.id.optionImageView);

        // Taps on the app-info table drive the hidden server row through showAppInfoOptions. Taps
        // on the device-info table only log.
        appInfoLayout.setOnClickListener(this);
        deviceInfoLayout.setOnClickListener(this);

        closeImageView.setOnClickListener(this);
        return more_options_view;

    }

    @Override
    public void onResume() {
        super.onResume();
        showSelectedOptionPanel();
    }

    @Override
    public void onStart()
    {

        super.onStart();

        // getDialog() returns null when the fragment is used as a plain embedded view, so the
        // resize is skipped then. The width stretches to the screen and the height wraps the
        // content.
        Dialog dialog = getDialog();

        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
    public void showScanResult(String scanResult){
        scannedUpcTextView.setText(scanResult);
        // TIME_TO_SCAN holds milliseconds as text and defaults to "0" when the key is missing. For
        // example, "1530" shows as "1.53 Sec" and "0" as "0.0 Sec"; text that is not a number
        // makes parseDouble throw NumberFormatException.
        double timeToScan = Double.parseDouble(PrefsUtil.getString2(getActivity(),"0","TIME_TO_SCAN"));
        scanTimeTextView.setText((timeToScan/1000)+" Sec");
    }

}

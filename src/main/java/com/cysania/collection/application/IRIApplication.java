/*
 * Prepares process-wide state before any activity runs and holds many static fields that other
 * code shares as globals. onCreate sets up storage, the session, the scanner SDK handler and
 * shared preferences, then calls checkPermissions, which runs initializeApp only when every listed
 * runtime permission is already granted. initializeApp wires up crash reporting, picks a scanner
 * (forcing the internal one on CT50 devices, then trying initBluetoothScanner) and copies the
 * bundled databases. onCreate also records whether Google Vision barcode detection works and runs
 * a one-time image migration guarded by a preference flag.
 */
package com.cysania.collection.application;

import android.Manifest;
import android.Manifest.permission;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.camera.BarcodeHelper;
import app.camera.CrashReportSender;
import app.db.DbUtils;
import app.device.DeviceUtil;
import app.device.FileMigration;
import app.device.PrefsUtil;
import app.device.StorageManager;

import com.cysania.collection.framework.scan.IScannerManager.ScannerType;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.helpers.Barcode;
import com.zebra.scannercontrol.SDKHandler;

import scanner.BluetoothDeviceInfo;

import android.app.Application;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import scanner.IdleTimerAware;
import scanner.ScannerInfo;

import app.session.AppSessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.acra.ReportField;
import org.acra.sender.HttpSender;

import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports carry only the listed fields and are sent as JSON through ACRA's HttpSender.
 */
@ReportsCrashes(customReportContent = {ReportField.APP_VERSION_CODE,
        ReportField.APP_VERSION_NAME,
        ReportField.ANDROID_VERSION,
        ReportField.PACKAGE_NAME,
        ReportField.REPORT_ID,
        ReportField.BUILD,
        ReportField.STACK_TRACE}, reportType = HttpSender.Type.JSON)
public class IRIApplication extends Application {

    // MultiDex.install must run here, before onCreate, so that classes in secondary dex files can
    // be loaded.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    // Returns true when at least one entry in permissions is missing, and then skips
    // initializeApp; returns false after running initializeApp once all are granted. For example,
    // with CAMERA granted but both location permissions denied, two entries are collected and
    // nothing is initialized. onCreate ignores the return value. Context.checkSelfPermission needs
    // API 23.
    @TargetApi(23)
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (listPermissionsNeeded.isEmpty()) {
            initializeApp();
            return false;
        }
        return true;
    }

    public static BluetoothDeviceInfo btDevice;
    // Replaced by a new handler in every onCreate, with the application as its context.
    public static SDKHandler scannerSdk;

    public static ArrayList<ScannerInfo> scannerInfos = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The system property "collection.server" points the app at another sync server (the stub).
        HttpConfig.baseUrl = System.getProperty("collection.server", "https://sync.example/deviceSYNC/");
        // StorageManager gets its context first, because initializeApp later asks it for the
        // synced and temp directories.
        StorageManager.getInstance().context = this;
        appContext = getApplicationContext();
        AppSessionManager.init(this);
        scannerSdk = new SDKHandler(this);
        // Assigned before checkPermissions so the preferences exist even when missing permissions
        // keep initializeApp from running; initializeApp assigns the same file again.
        IRIApplication.preferences = getSharedPreferences("integrity",
                Context.MODE_PRIVATE);
        checkPermissions();

        // The detector is built only to ask isOperational; it is not used for scanning here.
        BarcodeDetector opts = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(0)
                .build();

        boolean googleSupported = opts.isOperational();
        Log.d("IRIApplication", "Is Google Vision Barcode Supported : " + googleSupported);

        // scan_type is rewritten on every launch: 0 when Google Vision barcode detection is
        // operational, 1 otherwise.
        PrefsUtil.putInt(this, googleSupported ? 0 : 1, "scan_type");
        // The done flag is written only after all three migrations succeed. If any of them throws,
        // the flag stays false and all three run again on the next launch.
        if (!PrefsUtil.getBoolean2(this, false, FileMigration.migrationDoneKey)) {
            try {
                new FileMigration().migrateNewItemImages(this);
                new FileMigration().migrateProactiveImages(this);
                new FileMigration().migrateCustomImages(this);
                PrefsUtil.putBoolean(this, true, FileMigration.migrationDoneKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Handler mainHandler;
    // Volatile, so a value written on one thread is seen by readers on other threads.
    public static volatile int stateCode = 0xFFFF;

    public static SharedPreferences preferences = null;

    // Returns null until onCreate has assigned appContext.
    public static Context getAppContext() {
        return appContext;
    }

    private static Context appContext;

    private void initializeApp() {
        String deviceID = DeviceUtil.getDeviceId(this);
        CrashReportSender crashReportSender = new CrashReportSender(this, deviceID);
        AppSessionManager.getInstance().setReportSender(crashReportSender);
        // On CT50 devices the built-in reader is set up, and the internal scanner is forced as the
        // selection unless the saved scanner is already named Internal Scanner (case-insensitive).
        if (Build.MODEL.equalsIgnoreCase("CT50")) {
            BarcodeHelper.getReader(getApplicationContext());
            if (SettingsManager.getInstance().getScannerSettings(getApplicationContext()) == null || !SettingsManager.getInstance().getScannerSettings(getApplicationContext()).getName().equalsIgnoreCase("Internal Scanner"))
                SettingsManager.getInstance().setScannerSelection(SettingsManager.getInstance().getInternalScannerSettings(), getApplicationContext(), true);

        }

        IRIApplication.preferences = getSharedPreferences("integrity",
                Context.MODE_PRIVATE);
        // As in BluetoothScannerReceiver, API 31+ needs both Bluetooth runtime permissions before
        // bonded devices are read; without them the Bluetooth scanner is not set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkSelfPermission(permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                initBluetoothScanner();
            }
        } else {
            initBluetoothScanner();
        }

        DbUtils.copyDatabase(getApplicationContext(), "collectionTemp_db", StorageManager.getInstance().getSyncedDir(), "collection_db");

        DbUtils.copyDatabase(getApplicationContext(), "sample_utf16", StorageManager.getInstance().getTempDbDir(), "TempDB");

        DbUtils.copyDatabase(getApplicationContext(), "sample_utf16", StorageManager.getInstance().getSyncedDir(), "UPC_DATA");
    }

    // Acts only while no scanner is saved: it returns early when there is no adapter or when
    // settings already exist. Otherwise it saves the first bonded device whose name matches the
    // literal as the Bluetooth scanner. It then calls setScannerSelection with the camera settings
    // and false whether or not a match was found, and ignores any exception from that call.
    private void initBluetoothScanner() {

        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter == null) {
                return;
            }
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            ScannerSettings scannerSettings = SettingsManager.getInstance().getScannerSettings(getApplicationContext());
            if (scannerSettings != null) {
                return;
            }
            for (BluetoothDevice device : pairedDevices) {
                ScannerSettings tmpSettings = (ScannerSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.SCANNER);
                if (device != null && device.getName() != null && (device.getName().contentEquals("@@@$$$") || device.getName().contentEquals("@@@$$$"))) {
                    tmpSettings.setName(device.getName());
                    tmpSettings.setAddress(device.getAddress());
                    tmpSettings.setType(ScannerType.BLUETOOTH_SCANNER);
                    SettingsManager.getInstance().setScannerSelection(tmpSettings, getApplicationContext(), true);
                    break;
                }
            }
            try {
                SettingsManager.getInstance().setScannerSelection(SettingsManager.getInstance().getCameraSettings(), getApplicationContext(), false);
            } catch (Exception ignored) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int opMode = 0;
    public static ArrayList<IdleTimerAware> deviceListeners = new ArrayList<>();
    public static ArrayList<Barcode> pendingBarcodes = new ArrayList<>();
    public static boolean isFlagE = false;
    public static boolean isFlagI = false;
    public static boolean isFlagJ = false;
    public static boolean isFlagK = false;
    public static boolean isFlagL = false;
    public static boolean isFlagM = false;
    public static boolean isFlagN = false;
    public static boolean isFlagO = false;
    public static boolean isFlagP = false;
    public static boolean isFlagQ = false;
    public static boolean isFlagR = false;
    public static boolean isFlagS = false;
    public static boolean isFlagB = false;
    public static boolean storageLow = false;
    public static boolean availableEvents = false;
    public static boolean barcodeNotifications = false;
    public static boolean notificationActive = false;
    public static boolean notificationAvailable = false;
    public static boolean scannerDetection = false;
    public static boolean eventImage = false;
    public static boolean eventVideo = false;
    public static boolean eventActive = false;
    public static boolean eventBarcode = false;
    public static boolean notificationImage = false;
    public static boolean notificationVideo = false;
    public static boolean scannerConnected = false;
    public static int notificationId = 0;

    public static  List<String > permissions = new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION));
}

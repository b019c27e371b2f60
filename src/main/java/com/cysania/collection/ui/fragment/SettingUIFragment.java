/*
 * Drives a settings screen with four collapsible groups: master-data ids that start a full or
 * delta sync, scanner selection (device camera, an internal scanner on CT50 models, and paired
 * Bluetooth scanners), data-refresh buttons with last-sync times, and an internet and signal
 * status panel. onCreate builds the shared sync and restore callbacks, and createContentView
 * inflates the layout and wires the buttons. onResume rebuilds the scanner rows and refills the id
 * fields each time the screen returns. Every sync button goes through a SyncDialogHelper
 * confirmation whose callback starts SyncManager and, when it finishes, logs out or closes the
 * activity. Scanner and scan-engine choices live in SettingsManager and PrefsUtil keys, and each
 * change re-runs populateScannerSettings so the rows match what is stored.
 */
package com.cysania.collection.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bluetooth.scan.BtScanUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.camera.DateTextFormatter;
import app.camera.DialogHelper;
import app.camera.RestoreDialogHelper;
import app.camera.ScannerConnectTask;
import app.camera.SyncDialogHelper;
import app.db.DatabaseManager;
import app.db.DbUtils;
import app.device.ConnectionCallback;
import app.device.DeviceUtil;
import app.device.NetworkUtils;
import app.device.PrefsUtil;
import app.device.StorageManager;
import scanner.ScannerInfo;
import scanner.BluetoothDeviceInfo;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.restore.IRestoreManager;
import com.cysania.collection.framework.restore.RestoreManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandlerThread;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRISettingsActivity;
import com.zebra.scannercontrol.DCSSDKDefs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

/**
 * Acts as click listener for the group headers and Wi-Fi buttons, and as ConnectionCallback so the
 * NetworkUtils connectivity checks started here report back through onCheckComplete; the
 * AdapterView selection handlers are empty.
 */
public class SettingUIFragment extends ScreenFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, ConnectionCallback {

    private Button pairButton;
    /**
     * Entries shown as scanner rows, rebuilt by populateScannerSettings in a fixed order: index 0
     * is the camera, then the internal scanner on CT50, then bonded Bluetooth scanners. A
     * ScanOptionClickListener indexes this list by row position, so list order and row order must
     * stay the same.
     */
    private ArrayList<ScannerSettings> scannerDevices = new ArrayList<>();
    /**
     * Decides which bonded Bluetooth devices count as scanners in populateBondedScanners.
     */
    private BtScanUtils deviceFilter;
    private EditText areaEditText;
    private EditText territoryEditText;
    private EditText marketEditText;
    private Button masterDataDownloadButton;
    private Button taskDataRefreshButton;
    private ImageView masterDataArrow;
    private ImageView scannerArrow;
    private ImageView wifiArrow;
    private ImageView dataRefreshArrow;
    private RelativeLayout masterDataGroupLayout;
    private LinearLayout masterDataChildLayout;
    private RelativeLayout scannerSettingsGroupLayout;
    private LinearLayout scannerSettingChildLayout;
    private RelativeLayout dataRefreshGroupLayout;
    private RelativeLayout dataRefreshChildLayout;
    private RelativeLayout wifiSettingsChildLayout;
    private Button launchWifiButton;
    private RelativeLayout wifiSettingsGroupLayout;
    private RelativeLayout wifiSignalLayout;
    private TextView internetStatusText;
    private TextView wifiSignalStrengthText;
    private Button wifiRefreshButton;
    private TextView wifiRefreshDateText;
    /**
     * Filled only when a full sync is confirmed, from the three id fields, just before it is saved
     * through SettingsManager.
     */
    private MasterDataSettings masterDataSettings;

    private SyncManager syncManager;
    /**
     * Dry-run flag of the current employee, read in createContentView: 1 enables normal task
     * download, 2 enables simulation download with an extra wipe confirmation, and any other value
     * disables the button. It keeps its default 0 when no employee is signed in, and it is also
     * passed on to showSyncConfirmation.
     */
    private int downloadMode;
    /**
     * Set by loadWeekNumber and handed to onStateChanged in createContentView, so it must be
     * loaded before the view is created to have any effect.
     */
    private int weekNumber;
    private SyncDialogHelper syncDialogHelper = null;
    private SyncDialogHelper.SyncCallback syncCallback = null;
    private RestoreDialogHelper restoreHelper = null;
    private IRestoreManager restoreManager;
    private RestoreDialogHelper.RestoreListener restoreCallback = null;
    private View rootView = null;
    /**
     * Assigned at the end of createContentView; it is used only from the master-data button click,
     * which can only happen after that point.
     */
    private InputMethodManager inputMethodManager = null;
    /**
     * Looked up when the data-refresh group is expanded, and shows the last task refresh time
     * there.
     */
    private IRITextView taskDownloadDescText = null;

    /**
     * A missing "WeekNumber" extra leaves the week at 0.
     */
    public void loadWeekNumber(Intent intent){
        weekNumber = intent.getIntExtra("WeekNumber",0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sync manager, Bluetooth filter and dialog helpers are created here because the
        // button listeners wired in createContentView and the resume logic use them.
        this.syncManager = SyncManager.getInstance(getActivity());
        this.syncDialogHelper = new SyncDialogHelper();
        deviceFilter = new BtScanUtils(getActivity().getApplicationContext());
        // One callback serves every sync button; the sync type it receives decides whether ids are
        // saved first and what happens on completion.
        syncCallback = new SyncDialogHelper.SyncCallback() {
            @Override
            public void onSyncConfirmed(ISyncManager.SyncType syncType) {
                if (syncType == ISyncManager.SyncType.SYNC_FULL) {
                    // Full sync only: the three fields are parsed with Long.valueOf, which throws
                    // NumberFormatException on empty or non-digit text, so they must hold numbers
                    // when a full sync is confirmed. For example, area "12", territory "3" and
                    // market "45" are stored as 12, 3 and 45.
                    SettingUIFragment.this.masterDataSettings = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);
                    long area = Long.valueOf(areaEditText.getText().toString());
                    long territory = Long.valueOf(territoryEditText.getText().toString());
                    long market = Long.valueOf(marketEditText.getText().toString());
                    SettingUIFragment.this.masterDataSettings.setAreaId(area);
                    SettingUIFragment.this.masterDataSettings.setTerritoryId(territory);
                    SettingUIFragment.this.masterDataSettings.setMarketId(market);
                    // The ids are written through SettingsManager before the progress dialog and
                    // startSync below.
                    SettingsManager.getInstance().setMasterDataSettings(masterDataSettings, getActivity());
                } else if (syncType == ISyncManager.SyncType.SYNC_DICTIONARY) {
                } else if (syncType == ISyncManager.SyncType.SYNC_FULL) {
                }
                // The progress is shown before the sync starts.
                syncDialogHelper.showSyncProgress(getActivity());
                syncManager.startSync(syncType);
            }

            @Override
            public void onSyncFailed(ISyncManager.SyncType syncType) {
                // The progress dialog is dismissed first. Image items still cached in
                // SyncHandlerThread take precedence, so the upgrade alert is shown only when that
                // cache is null or empty.
                syncDialogHelper.dismissProgress(getActivity());
                UpgradeAlert upgradeAlert = checkApkExpiry(getActivity());
                if (SyncHandlerThread.cachedItems != null && SyncHandlerThread.cachedItems.size() != 0) {
                    DialogHelper.showImageUploadFailedDialog(getActivity(), false, SyncHandlerThread.cachedItems);
                } else if (upgradeAlert.messageResId != -1) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (upgradeAlert.alertType == 1) {
                                DialogHelper.openAppStorePage(getActivity());
                            }
                        }
                    };

                    // Type 1 gets the upgrade title; any other type uses the shelf warning title.
                    int titleId = upgradeAlert.alertType == 1 ? R.string.app_upgrade_alert_title : R.string.shelf_warning_title;
                    DialogHelper.showOkDialogFromResources(getActivity(), titleId, upgradeAlert.messageResId, listener, null);

                }

            }

            @Override
            public void onSyncCompleted(ISyncManager.SyncType syncType) {
                syncDialogHelper.dismissProgress(getActivity());
                // A full sync ends with logout. Other types either show the pending upgrade alert
                // or finish the activity straight away.
                if (syncType == ISyncManager.SyncType.SYNC_FULL) {
                    logout();
                } else {
                    final UpgradeAlert upgradeAlert = checkApkExpiry(getActivity());
                    if (upgradeAlert.messageResId != -1) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The upgrade alert opens the store page and leaves the activity
                                // open; other alerts finish the activity once acknowledged, the
                                // same as the no-alert path below.
                                if (upgradeAlert.alertType == 1) {
                                    DialogHelper.openAppStorePage(getActivity());
                                } else {
                                    getActivity().finish();
                                }
                            }
                        };
                        int titleId = upgradeAlert.alertType == 1 ? R.string.app_upgrade_alert_title : R.string.shelf_warning_title;
                        DialogHelper.showOkDialogFromResources(getActivity(), titleId, upgradeAlert.messageResId, listener, null);
                    } else {
                        getActivity().finish();
                    }

                }
            }

            @Override
            public void onSyncCancelled(ISyncManager.SyncType syncType) {

            }

            @Override
            public void onWifiRequired() {
                // The sync needs Wi-Fi, so the progress dialog is removed and the system Wi-Fi
                // settings screen is opened instead.
                syncDialogHelper.dismissProgress(getActivity());
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void onMobileDataWarning() {

            }
        };

        restoreManager = RestoreManager.getInstance(getActivity());
        restoreHelper = new RestoreDialogHelper();
        // Confirming a restore starts it for the chosen date, passing true as the third argument.
        // Completion broadcasts the collection-state change and then closes the activity.
        restoreCallback = new RestoreDialogHelper.RestoreListener() {
            @Override
            public void onConfirmed(IRestoreManager.RestoreType restoreType, String date, int position) {
                restoreManager.startRestore(date, restoreType, true);
            }

            @Override
            public void onCancelled(IRestoreManager.RestoreType restoreType, String date, int position) {

            }

            @Override
            public void onCompleted(IRestoreManager.RestoreType restoreType, int position) {
                // The local broadcast tells other parts of the app that collection data changed;
                // it is sent before finish so it goes out while the activity still exists.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));

                 getActivity().finish();
            }
        };

    }

    @Override
    public void resetScanForm() {
        super.resetScanForm();
        // Fills the shared scanForm header after the base reset: the settings title, a back arrow
        // on the left, and -1 as the right image id.
        scanForm.line1Text = getActivity().getResources().getString(R.string.settings);
        scanForm.leftImageResId = R.drawable.back_arrow;
        scanForm.rightImageResId = -0x1;
    }

    @Override
    public boolean addMenuItems(ArrayList<Integer> menuItems) {


        // Adds no menu items and returns true.
        return true;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view and wires the listeners. Group headers and the Wi-Fi buttons route
        // to this fragment's onClick, while the sync and pair buttons get their own listeners.
        this.rootView = inflater.inflate(R.layout.activity_setting_ui, container, false);
        areaEditText = rootView.findViewById(R.id.masterDataAreaEditText);
        territoryEditText = rootView.findViewById(R.id.masterDataTerritoryEditText);
        marketEditText = rootView.findViewById(R.id.masterDataMarketEditText);
        masterDataGroupLayout = rootView.findViewById(R.id.masterDataSetupGroupLayout);
        masterDataChildLayout = rootView.findViewById(R.id.masterDataSetupChildLayout);
        masterDataGroupLayout.setOnClickListener(this);
        scannerSettingsGroupLayout = rootView.findViewById(R.id.scannerSettingsLayout);
        scannerSettingChildLayout = rootView.findViewById(R.id.scannerSettingChildLayout);
        scannerSettingsGroupLayout.setOnClickListener(this);
        wifiSettingsGroupLayout = rootView.findViewById(R.id.wifiSettingsLayout);
        wifiSettingsChildLayout = rootView.findViewById(R.id.wifiSettingsChildLayout);
        launchWifiButton = rootView.findViewById(R.id.launchWifiButton);
        wifiSettingsGroupLayout.setOnClickListener(this);
        wifiSettingsChildLayout.setOnClickListener(this);
        wifiSignalLayout = rootView.findViewById(R.id.wifiSignalStrengthChildLayout);
        internetStatusText = rootView.findViewById(R.id.internetConnectivityStatus);
        wifiRefreshButton = rootView.findViewById(R.id.wifiRefreshDataButton);
        wifiSignalLayout.setOnClickListener(this);
        wifiRefreshButton.setOnClickListener(this);
        wifiSignalStrengthText = rootView.findViewById(R.id.wifisignalStrengthStatus);
        wifiRefreshDateText = rootView.findViewById(R.id.wifisignalRefreshLastUpdateDate);
        launchWifiButton.setOnClickListener(this);
        dataRefreshGroupLayout = rootView.findViewById(R.id.dataRefreshGroupLayout);
        dataRefreshChildLayout = rootView.findViewById(R.id.dataRefreshChildLayout);
        dataRefreshGroupLayout.setOnClickListener(this);
        masterDataDownloadButton = rootView.findViewById(R.id.masterDataSetupDownload);
        taskDataRefreshButton = rootView.findViewById(R.id.dataRefreshTaskDataButton);
        // The dictionary and task download buttons are kept only as locals, because their
        // listeners are attached here once.
        Button refreshDictionaryButton = rootView.findViewById(R.id.dataRefreshRefreshDictionaryButton);
        Button taskDownloadButton = rootView.findViewById(R.id.taskDownloadButton);
        pairButton=rootView.findViewById(R.id.scannerSettingPair);
        TaskDataSource taskDataSource = TaskManager.getInstance();
        // When no employee is signed in, downloadMode stays 0 and the branch below disables the
        // task download button.
        if(AuthenticationManager.getInstance(getActivity()).getCurrentEmployee()!=null) {
            downloadMode = TaskManager.fetchDryRunFlag(AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId);
        }
        if (downloadMode == 1) {
            taskDownloadButton.setEnabled(true);
            taskDownloadButton.setText(R.string.taskdownload);
        } else if (downloadMode == 2){
            taskDownloadButton.setEnabled(true);
            taskDownloadButton.setText(R.string.taskdownload_simulation);
        } else{
            taskDownloadButton.setEnabled(false);
            // The reduced alpha makes the disabled button look inactive.
            taskDownloadButton.setAlpha(0.3f);
        }
        pairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // On Android 12 (S) and later, Bluetooth is switched on only when both
                    // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are granted. The system Bluetooth
                    // settings screen is opened either way, so pairing happens there.
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.S) {
                        if(getActivity()!=null && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED){
                            enableBluetooth();
                        }
                    }else{
                        enableBluetooth();
                    }
                    Intent bluetoothSetting =new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(bluetoothSetting);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        taskDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Simulation mode (2) first shows a yes/no dialog. Its OK listener,
                // syncConfirmListener, wipes local data and then shows the same full-sync
                // confirmation that other modes get directly.
                if (downloadMode == 2) {
                    DialogHelper.showYesNoDialogFromResources(getActivity(), R.string.simulation_confirmation_title, R.string.simulation_sync_confirmation, syncConfirmListener, null, cancelListener);
                } else {
                    syncDialogHelper.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, R.string.sync_task_confirmation, ISyncManager.SyncType.SYNC_FULL, syncCallback, downloadMode);
                }
            }
        });
        masterDataDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard when a view has focus, so the confirmation dialog is not
                // covered by it.
                if(getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getCurrentFocus()!=null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                }
                String area = areaEditText.getText().toString();
                String market = marketEditText.getText().toString();
                String territory = territoryEditText.getText().toString();
                // All three fields must be non-empty, otherwise the click does nothing.
                // getSyncType picks the type from the entered ids, and the message follows it: the
                // full-sync text for SYNC_FULL, the delta text for anything else.
                if (area.length() > 0 && market.length() > 0 && territory.length() > 0) {
                    ISyncManager.SyncType syncType = getSyncType(area, market, territory);
                    int msgId = syncType == ISyncManager.SyncType.SYNC_FULL ? R.string.sync_full_confirmation_msg : R.string.sync_delta_confirmation_msg;
                    syncDialogHelper.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, msgId, syncType, syncCallback, 0);
                }
            }
        });
        taskDataRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state-change broadcast is sent before the confirmation appears, so it goes
                // out even when the user then declines the sync.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
                syncDialogHelper.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, R.string.sync_task_confirmation, ISyncManager.SyncType.SYNC_TASK, syncCallback, 0);
            }
        });
        refreshDictionaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a dictionary sync; onSyncConfirmed saves ids only for full syncs, so
                // this path leaves master data unchanged.
                syncDialogHelper.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, R.string.sync_task_confirmation, ISyncManager.SyncType.SYNC_DICTIONARY, syncCallback, 0);
            }
        });
        // weekNumber must already hold the value from loadWeekNumber here.
        notifySettings(scanForm);
        onStateChanged(weekNumber);
        masterDataArrow = rootView.findViewById(R.id.groupArrowIconFormasterData);
        scannerArrow = rootView.findViewById(R.id.groupArrowIconScannerSetting);
        wifiArrow = rootView.findViewById(R.id.groupArrowIconWifiSetting);
        dataRefreshArrow = rootView.findViewById(R.id.groupArrowIconForDataRefresh);
        // Assigned last, after all click listeners exist; clicks arrive only after the view is
        // returned, so the master-data listener sees it set.
        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return rootView;
    }

    /**
     * Turns the adapter on only when it is off. Exceptions are caught and printed, including a
     * missing adapter, since getDefaultAdapter returns null on devices without Bluetooth.
     */
    private void enableBluetooth() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each bonded device that deviceFilter accepts to scannerDevices, after the camera and
     * internal entries. Each accepted device gets a fresh ScannerSettings from SettingsFactory
     * with its name, address and the Bluetooth scanner type. Any exception stops the scan and
     * leaves the entries added so far.
     */
    private void populateBondedScanners() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            Log.d("SettingUIFragment", "populateScannerSettings : " + pairedDevices);
            for (BluetoothDevice pdevice : pairedDevices) {
                ScannerSettings scannerSettings = (ScannerSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.SCANNER);
                String deviceName = pdevice.getName();
                if (deviceFilter.isScannerDevice(pdevice)) {
                    Log.d("SettingUIFragment", "Devices Found. Add devices into list: ");
                    scannerSettings.setName(deviceName);
                    scannerSettings.setAddress(pdevice.getAddress());
                    scannerSettings.setType(IScannerManager.ScannerType.BLUETOOTH_SCANNER);
                    scannerDevices.add(scannerSettings);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks as default every entry whose name equals the stored scanner's name and clears the flag
     * on the rest. Matching is by name only, so entries with the same name are marked together.
     * When nothing is stored yet, the camera is stored as the selection with false as the third
     * argument and read back.
     */
    private void selectActiveScanner() {
        try {
            ScannerSettings selectedSettings = SettingsManager.getInstance().getScannerSettings(getActivity());

            if (selectedSettings == null) {
                SettingsManager.getInstance().setScannerSelection(SettingsManager.getInstance().getCameraSettings(), getActivity(), false);
                selectedSettings = SettingsManager.getInstance().getScannerSettings(getActivity());
            }
            if (selectedSettings != null) {
                for (ScannerSettings scannerSettings : scannerDevices) {
                    if (selectedSettings.getName() != null && selectedSettings.getName().equals(scannerSettings.getName())) {
                        scannerSettings.setDefault(true);
                    } else {
                        scannerSettings.setDefault(false);
                    }
                }
                //For Local Camera
                if (scannerDevices != null && scannerDevices.size() == 1 && "Camera".equals(scannerDevices.get(0).getName())) {
                    // With the camera as the only entry, it is selected even when the stored name
                    // does not match it.
                    scannerDevices.get(0).setDefault(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    @Override
    public void onResume() {
        // Rebuilds the scanner rows and refills the ids every time the screen returns, so devices
        // paired in the system Bluetooth screen appear. Both run before super.onResume.
        populateScannerSettings();
        populateMasterData();
        super.onResume();
    }

    /**
     * Leaves the fields as they are when no settings are stored; otherwise writes each id as
     * decimal text, so unset ids show as "0".
     */
    private void populateMasterData() {
        MasterDataSettings masterDataSettings = SettingsManager.getInstance().getMasterDataSettings(getActivity());
        long area = 0;
        long market = 0;
        long territory = 0;
        if (masterDataSettings != null) {
            area = masterDataSettings.getAreaId();
            territory = masterDataSettings.getTerritoryId();
            market = masterDataSettings.getMarketId();
            areaEditText.setText("" + area);
            territoryEditText.setText("" + territory);
            marketEditText.setText("" + market);
        }
    }

    /**
     * Clears and refills scannerDevices, applies the stored selection, then inflates one row per
     * entry into listViewLayout. It runs from onResume and after every scanner or scan-engine
     * change, so rows always reflect stored state.
     */
    private void populateScannerSettings() {
        Log.d("SettingUIFragment", "populateScannerSettings : ");
        scannerDevices.clear();
        ScannerSettings cameraScannerSettings = SettingsManager.getInstance().getCameraSettings();
        scannerDevices.add(cameraScannerSettings);
        // The internal scanner entry is added only on this device model, right after the camera.
        if (android.os.Build.MODEL.equalsIgnoreCase("CT50")) {
            ScannerSettings internalScannerSettings = SettingsManager.getInstance().getInternalScannerSettings();
            scannerDevices.add(internalScannerSettings);
        }



        // Bonded devices are read only with both Bluetooth permissions on Android 12 and later;
        // without them the list holds just the camera and internal entries.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.S){
            if(getActivity()!=null && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED){
                populateBondedScanners();
            }
        }else{
            populateBondedScanners();
        }
        Log.d("SettingUIFragment", "mScannerDevicesList: " + scannerDevices);
        selectActiveScanner();

        LinearLayout listViewLayoutGroup = rootView.findViewById(R.id.listViewLayout);
        listViewLayoutGroup.removeAllViews();
        // scan_type holds the preferred engine index (default 0), and SAVED_SCAN_TYPE_INDEX holds
        // the user's choice. On first use the choice is seeded from the preference and written
        // back, so later reads never return -1.
        int defaultScanType = PrefsUtil.getInt2(getActivity(), 0, "scan_type");
        int scanType = PrefsUtil.getInt2(getActivity(), -1, "SAVED_SCAN_TYPE_INDEX");
        if(scanType == -1){
          PrefsUtil.putInt(getActivity(), defaultScanType, "SAVED_SCAN_TYPE_INDEX");
          scanType = defaultScanType;
        }
        // The layout was just emptied, so the rows are always rebuilt from scratch.
        if (listViewLayoutGroup.getChildCount() == 0) {
            int position = 0;
            for (ScannerSettings scannerSettings : scannerDevices) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = layoutInflater.inflate(R.layout.pair_device_list, listViewLayoutGroup, false);
                // Entries without an address, such as the camera or internal scanner, show just
                // the name. Bluetooth entries add the first five address characters: name S1 with
                // address 00:11:22:33:44:55 shows as S1_00:11.
                if (scannerSettings.getAddress() == null) {
                    TextView deviceName = rowView.findViewById(R.id.deviceNamePaired);
                    deviceName.setText(scannerSettings.getName());
                } else {
                    TextView deviceName = rowView.findViewById(R.id.deviceNamePaired);
                    deviceName.setText(scannerSettings.getName() + "_" + scannerSettings.getAddress().substring(0, 5));
                }
                RadioButton radioButton = rowView.findViewById(R.id.deviceNameRadioButton);
                radioButton.setChecked(scannerSettings.isDefault());
                RadioGroup visionScanOptionGroup = rowView.findViewById(R.id.visionScanSettingRadioGroup);
                RadioButton autoScanButton = rowView.findViewById(R.id.visionScanAutoScan);
                RadioButton tapButton = rowView.findViewById(R.id.visionScanTapButtonScan);
                // Vision scanning defaults to auto when the preference has never been written.
                boolean autoScan = PrefsUtil.getBoolean2(getActivity(), true, "IS_VISION_SCAN_TYPE_AUTO");
                tapButton.setChecked(!autoScan);
                autoScanButton.setChecked(autoScan);
                // Each option writes the auto-scan preference only when its radio ends up checked.
                autoScanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((RadioButton) v).isChecked()) {
                            PrefsUtil.putBoolean(getActivity(), true, "IS_VISION_SCAN_TYPE_AUTO");
                        }
                    }
                });
                tapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((RadioButton) v).isChecked()) {
                            PrefsUtil.putBoolean(getActivity(), false, "IS_VISION_SCAN_TYPE_AUTO");
                        }
                    }
                });

                // The label is visible only on the selected row; its text is chosen below by
                // position.
                TextView textView = rowView.findViewById(R.id.deviceDefault);
                if (scannerSettings.isDefault()) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
                // Row 0 is always the camera, and its label names the active engine, wrapped in
                // preferred_scan_text when that engine is the preferred one. With scanType 0 and
                // default 0 it shows the preferred Google text; with 0 and 1, plain Google text.
                // With 1 and 1 it shows the preferred ZXing text; with 1 and 0, plain ZXing text.
                // Any non-zero scanType takes the ZXing side.
                if (position == 0) {
                    String googleText = getResources().getString(R.string.setting_google_vision_scan_option_text);
                    String zxingText = getResources().getString(R.string.setting_zxing_scan_option_text);
                    if(scanType == 0){
                        if(defaultScanType == 0){
                            googleText = getResources().getString(R.string.preferred_scan_text, googleText);
                        }
                    }else{
                        if(defaultScanType == 1){
                            zxingText = getResources().getString(R.string.preferred_scan_text, zxingText);
                            googleText = zxingText;
                        }else{
                            googleText = zxingText;
                        }

                    }
                    textView.setText(googleText);
                    // The vision options appear only on the selected camera row with engine 0, and
                    // IS_SCAN_TYPE_VISION_SCAN is rewritten to match the saved engine on each
                    // rebuild.
                    if (scannerSettings.getType() == IScannerManager.ScannerType.DEVICE_CAMERA && scannerSettings.isDefault()) {
                        visionScanOptionGroup.setVisibility(scanType == 0 ? View.VISIBLE: View.GONE);
                        //Update vision scan setting
                        PrefsUtil.putBoolean(getActivity(), scanType == 0, "IS_SCAN_TYPE_VISION_SCAN");
                    }
                } else {
                    // Other rows format default_text with an empty argument and drop its last two
                    // characters.
                    String defaultText = getResources().getString(R.string.default_text,"");
                    textView.setText(defaultText.substring(0, defaultText.length() - 2));
                    visionScanOptionGroup.setVisibility(View.GONE);
                }
                // The row position passed here is also the entry's index in scannerDevices.
                ScanOptionClickListener optionClickListener = new ScanOptionClickListener(this, position, rowView);
                radioButton.setOnClickListener(optionClickListener);
                listViewLayoutGroup.addView(rowView);
                position++;
            }


        }
    }

    /**
     * Confirms a switch to the engine that is not preferred. Only OK stores it, setting the vision
     * flag true for index 0 and saving the index, and then rebuilds the rows; cancelling only
     * logs.
     */
    private static void showNonPreferredAlert(final SettingUIFragment fragment, final int scanType){
        android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("SettingUIFragment","Non preferred ok clicked");
                //Update new scan type
                PrefsUtil.putBoolean(fragment.getActivity(), scanType == 0, "IS_SCAN_TYPE_VISION_SCAN");
                PrefsUtil.putInt(fragment.getActivity(), scanType, "SAVED_SCAN_TYPE_INDEX");
                fragment.populateScannerSettings();
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i("SettingUIFragment","Non preferred cancelled clicked");
            }
        };


        DialogHelper.showYesNoDialogFromResources(fragment.getActivity(),R.string.non_preferred_alert_title,R.string.non_preferred_alert_msg,onClickListener,null,cancelListener);

    }
    /**
     * Offers both engines in a single-choice dialog, with "(Preferred)" appended to the option
     * given by defaultIndex and the saved choice preselected. Choosing the tagged option applies
     * it at once; the other option goes through showNonPreferredAlert. Example: with defaultIndex
     * 1, tapping index 0 finds no tag, so the alert appears, and its OK saves index 0 with vision
     * on. The dialog is cancelled after either path.
     */
    private static void showScannerTypeDialog(final SettingUIFragment fragment, int checkedIndex, final int defaultIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("Scanner Type");
        String[] options = null;
        //If google is preferred
        if(defaultIndex == 0){
            options = new String[2];
            String options0 = fragment.getResources().getString(R.string.setting_google_vision_scan_option_text);
            String options1 = fragment.getResources().getString(R.string.setting_zxing_scan_option_text);
            options[0] = options0 + "(Preferred)";
            options[1] = options1;
        }else{
            options = new String[2];
            String options0 = fragment.getResources().getString(R.string.setting_google_vision_scan_option_text);
            String options1 = fragment.getResources().getString(R.string.setting_zxing_scan_option_text);
            options[0] = options0;
            options[1] = options1 + "(Preferred)";
        }
        final String [] finalOptions = options;
        builder.setSingleChoiceItems(finalOptions, checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // The choice is told apart by the "Preferred" text in the option label, so the tag
               // added above must keep that word.
               if(finalOptions[which].contains("Preferred")){
                   //Update new scan type
                   PrefsUtil.putBoolean(fragment.getActivity(), which == 0, "IS_SCAN_TYPE_VISION_SCAN");
                   PrefsUtil.putInt(fragment.getActivity(), which, "SAVED_SCAN_TYPE_INDEX");
                   fragment.populateScannerSettings();

               }else{
                   showNonPreferredAlert(fragment, which);
               }
               dialog.cancel();
            }
        });

        Dialog autoScanDialog = builder.create();
        autoScanDialog.setCanceledOnTouchOutside(true);
        autoScanDialog.show();
    }

    /**
     * Handles a tap on a row's radio button: it clears every default flag, selects and stores the
     * tapped entry, connects or disconnects the SDK scanner as needed, and rebuilds the rows.
     */
    private static class ScanOptionClickListener implements View.OnClickListener {

        private SettingUIFragment fragment;
        private int position;
        private WeakReference<SettingUIFragment> fragmentReference;
        private View itemView;

        public ScanOptionClickListener(SettingUIFragment fragment, int position, View itemView) {
            this.position = position;
            this.fragmentReference = new WeakReference<>(fragment);
            this.fragment = fragment;
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            // Works through the weak reference and does nothing once the fragment has been
            // collected.
            SettingUIFragment fragment = fragmentReference.get();
            if (fragment != null) {
                for (ScannerSettings scannerSettings : fragment.scannerDevices) {
                    scannerSettings.setDefault(false);
                }
                // A camera tap also opens the engine dialog with the saved choice preselected; any
                // other row turns vision scanning off.
                if(position == 0){
                    int defaultIndex = PrefsUtil.getInt2(fragment.getActivity(), 0, "scan_type");
                    int savedScanType = PrefsUtil.getInt2(fragment.getActivity(), defaultIndex, "SAVED_SCAN_TYPE_INDEX");
                    showScannerTypeDialog(fragment, savedScanType, defaultIndex);
                }else{
                    PrefsUtil.putBoolean(fragment.getActivity(), false, "IS_SCAN_TYPE_VISION_SCAN");
                }
                fragment.scannerDevices.get(position).setDefault(true);
                // The tapped entry is stored with true as the third argument, unlike the fallback
                // in selectActiveScanner, which passes false.
                SettingsManager.getInstance().setScannerSelection(fragment.scannerDevices.get(position), fragment.getActivity(), true);
                // Entries with the fixed name in this comparison go through the scanner SDK, and
                // only when IRIApplication.btDevice is absent or disconnected. The casts require
                // the host activity to be an IRISettingsActivity.
                if (fragment.scannerDevices.get(position).getName().contentEquals("@@@$$$")) {
                    if (IRIApplication.btDevice == null || !IRIApplication.btDevice.isConnected()) {
                        ((IRISettingsActivity)fragment.getActivity()).initScannerSdk((IRISettingsActivity)fragment.getActivity());
                        // The SDK is set to normal Bluetooth mode with the activity as delegate
                        // before the scanner list is refreshed and read.
                        IRIApplication.scannerSdk.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
                        IRIApplication.scannerSdk.dcssdkSetDelegate((IRISettingsActivity)fragment.getActivity());
                        ((IRISettingsActivity)fragment.getActivity()).refreshScannerList();


                        // The first listed scanner with the same name that is not connected gets a
                        // ScannerConnectTask, and the loop stops there.
                        for (ScannerInfo device : ((IRISettingsActivity)fragment.getActivity()).getScannerList()) {
                            BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(device.getId(), device.getName());
                            if (deviceInfo.getName().equals(fragment.scannerDevices.get(position).getName()) && !deviceInfo.isConnected()) {
                                ScannerConnectTask task = new ScannerConnectTask(deviceInfo, fragment.getActivity(), true);
                                task.execute();
                                break;
                            }
                        }



                    }
                } else {

                    // Selecting anything else disconnects a currently connected SDK scanner
                    // through the activity.
                    if (IRIApplication.btDevice != null && IRIApplication.btDevice.isConnected()) {

                        ((IRISettingsActivity)fragment.getActivity()).disconnectScanner(IRIApplication.btDevice.getScannerId());
                    }
                }
                // Rebuilds the rows so the radio buttons and default labels reflect the new
                // selection.
                fragment.populateScannerSettings();
            }
        }
    }


    /**
     * Each group header toggles its child layout and swaps its arrow between next_gray_arrow
     * (collapsed) and down_arrow (expanded).
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == masterDataGroupLayout.getId()) {
            if (masterDataChildLayout.getVisibility() == View.VISIBLE) {
                masterDataChildLayout.setVisibility(View.GONE);
                masterDataArrow.setImageResource(R.drawable.next_gray_arrow);
            } else {
                masterDataChildLayout.setVisibility(View.VISIBLE);
                masterDataArrow.setImageResource(R.drawable.down_arrow);
            }
        } else if (v.getId() == scannerSettingsGroupLayout.getId()) {
            if (scannerSettingChildLayout.getVisibility() == View.VISIBLE) {
                scannerSettingChildLayout.setVisibility(View.GONE);
                scannerArrow.setImageResource(R.drawable.next_gray_arrow);
            } else {
                scannerSettingChildLayout.setVisibility(View.VISIBLE);
                scannerArrow.setImageResource(R.drawable.down_arrow);
            }

        } else if (v.getId() == dataRefreshGroupLayout.getId()) {
            if (dataRefreshChildLayout.getVisibility() == View.VISIBLE) {
                dataRefreshChildLayout.setVisibility(View.GONE);
                dataRefreshArrow.setImageResource(R.drawable.next_gray_arrow);
            } else {
                // The data-refresh group opens only after at least one sync. When both times are
                // 0, a message is shown and the group stays collapsed.
                TextView dataRefreshLastUpdateTaskDataDate = rootView.findViewById(R.id.dataRefreshLastUpdateTaskDataDate);
                TextView dataRefreshLastUpdateRefreshDictionaryDate = rootView.findViewById(R.id.dataRefreshLastUpdateRefreshDictionaryDate);
                long taskSycTime = syncManager.getLastTaskSyncTime();
                long refreshDictionarySyncTime = syncManager.getLastUpcSyncTime();
                if (taskSycTime == 0 && refreshDictionarySyncTime == 0) {
                    showMessage(R.string.error_no_sync_title, R.string.error_no_sync_performed);
                } else {
                    dataRefreshChildLayout.setVisibility(View.VISIBLE);
                    dataRefreshArrow.setImageResource(R.drawable.down_arrow);
                    LinearLayout dataRefreshLastUpdateTaskLayout = rootView.findViewById(R.id.dataRefreshLastUpdateTaskLayout);
                    Button dataRefreshTaskDataButton = rootView.findViewById(R.id.dataRefreshTaskDataButton);
                    taskDownloadDescText = rootView.findViewById(R.id.taskdownloaddesc);
                    // A row and its refresh button are hidden while that sync has never run (time
                    // 0). Both task date views show the last task refresh device time.
                    if (taskSycTime == 0) {
                        dataRefreshLastUpdateTaskLayout.setVisibility(View.GONE);
                        dataRefreshTaskDataButton.setVisibility(View.GONE);
                    } else {
                        dataRefreshLastUpdateTaskDataDate.setText(DateTextFormatter.formatDateAndTime(getActivity(), syncManager.getLastTaskRefreshDeviceTime()));
                        taskDownloadDescText.setText(DateTextFormatter.formatDateAndTime(getActivity(), syncManager.getLastTaskRefreshDeviceTime()));
                        dataRefreshLastUpdateTaskLayout.setVisibility(View.VISIBLE);
                        dataRefreshTaskDataButton.setVisibility(View.VISIBLE);
                    }
                    LinearLayout dataRefreshLastUpdateRefreshDictionaryLayout = rootView.findViewById(R.id.dataRefreshLastUpdateDictLayout);
                    Button dataRefreshRefreshDictionaryButton = rootView.findViewById(R.id.dataRefreshRefreshDictionaryButton);
                    if (refreshDictionarySyncTime == 0) {
                        dataRefreshLastUpdateRefreshDictionaryLayout.setVisibility(View.GONE);
                        dataRefreshRefreshDictionaryButton.setVisibility(View.GONE);
                    } else {
                        // The dictionary date shown comes from getLastSyncTime, while visibility
                        // depends on the UPC sync time read above.
                        dataRefreshLastUpdateRefreshDictionaryDate.setText(DateTextFormatter.formatDateAndTime(getActivity(), syncManager.getLastSyncTime()));
                        dataRefreshLastUpdateRefreshDictionaryLayout.setVisibility(View.VISIBLE);
                        dataRefreshRefreshDictionaryButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (v.getId() == wifiSettingsGroupLayout.getId()) {

            // The Wi-Fi header toggles the launch panel and the signal panel separately, and the
            // arrow ends up following the signal panel because it is set last. Opening the signal
            // panel starts a connectivity check.
            if (wifiSettingsChildLayout.getVisibility() == View.VISIBLE) {
                wifiSettingsChildLayout.setVisibility(View.GONE);
                wifiArrow.setImageResource(R.drawable.next_gray_arrow);
            } else {
                wifiSettingsChildLayout.setVisibility(View.VISIBLE);
                wifiArrow.setImageResource(R.drawable.down_arrow);
            }
            if (wifiSignalLayout.getVisibility() == View.VISIBLE) {
                wifiSignalLayout.setVisibility(View.GONE);
                wifiArrow.setImageResource(R.drawable.next_gray_arrow);
            } else {
                wifiSignalLayout.setVisibility(View.VISIBLE);
                wifiArrow.setImageResource(R.drawable.down_arrow);
                // The returned Boolean fills the labels at once with the stored last-check time;
                // onCheckComplete, called with this fragment as callback, can overwrite them
                // later.
                Boolean googleStatus = NetworkUtils.checkGoogleAccess(getActivity(), this);
                String signalStrengthValue;
                // Signal strength is read from Wi-Fi when connected, otherwise from the mobile
                // network.
                if(DeviceUtil.isWifiConnected(getActivity())){
                    Log.d("SettingUIFragment", "WIFI NETWORK");
                    signalStrengthValue = NetworkUtils.getWifiSignalStrength(getActivity().getApplicationContext());
                }else{
                    Log.d("SettingUIFragment", "MOBILE NETWORK");
                    signalStrengthValue = NetworkUtils.getMobileSignalStrength(getActivity().getApplicationContext());
                }
                if (googleStatus) {
                    internetStatusText.setText("Available");
                    wifiSignalStrengthText.setText(signalStrengthValue);
                } else {
                    internetStatusText.setText("Not Available");
                    wifiSignalStrengthText.setText("Not Applicable");
                }
                long bingCheckTime = syncManager.getLastWifiStatusRefreshDeviceTime();
                // Shows the time stored by the last successful check, not the current time.
                wifiRefreshDateText.setText(DateTextFormatter.formatDateAndTime(getActivity(), bingCheckTime));
            }
        } else if (v.getId() == launchWifiButton.getId()) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } else if (v.getId() == wifiRefreshButton.getId()) {
            // Only starts a check; the labels change when onCheckComplete is called.
            Boolean googleStatus = NetworkUtils.checkGoogleAccess(getActivity(), this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * When Google is reachable, the labels show the signal strength and the current time, which is
     * also stored as the last refresh. Otherwise they show not-available, and when bingAvailable
     * is false a Bing check is started with this fragment as callback. The shown time then stays
     * at the last successful check. Exceptions are caught and printed.
     */
    @Override
    public void onCheckComplete(Boolean googledAvailable, Boolean bingAvailable) {
        Log.d("SettingUIFragment", "onInternetAvilableStatus " + bingAvailable);
        try {
            String signalStrengthValue;
            if(DeviceUtil.isWifiConnected(getActivity())){
                Log.d("SettingUIFragment", "WIFI NETWORK");
                signalStrengthValue = NetworkUtils.getWifiSignalStrength(getActivity().getApplicationContext());
            }else{
                Log.d("SettingUIFragment", "MOBILE NETWORK");
                signalStrengthValue = NetworkUtils.getMobileSignalStrength(getActivity().getApplicationContext());
            }
            if (googledAvailable) {
                internetStatusText.setText("Available");
                wifiSignalStrengthText.setText(signalStrengthValue);
                wifiRefreshDateText.setText(DateTextFormatter.formatDateAndTime(getActivity(), System.currentTimeMillis()));
                syncManager.setLastWifiStatusRefreshDeviceTime(System.currentTimeMillis());
            } else {
                internetStatusText.setText("Not Available");
                wifiSignalStrengthText.setText("Not Applicable");
                if(!bingAvailable) {
                    Log.d("SettingUIFragment", "check connectivity with backup url");
                    NetworkUtils.checkBingAccess(getActivity(), this);
                }
                long bingSconnectivityCheckTime = syncManager.getLastWifiStatusRefreshDeviceTime();
                wifiRefreshDateText.setText(DateTextFormatter.formatDateAndTime(getActivity(), bingSconnectivityCheckTime));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog helper is released before the base class tears the fragment down.
        syncDialogHelper.release(getActivity());
        super.onDestroy();
    }

    /**
     * OK handler of the simulation dialog. It closes the collection database, drops every table in
     * the Synced copy, and deletes the NewItem, Custom and Proactive folders. Then it logs the
     * user, broadcasts the state change, reopens the collection database, refreshes tasks, and
     * finally shows the full-sync confirmation with downloadMode.
     */
    final android.content.DialogInterface.OnClickListener syncConfirmListener = new android.content.DialogInterface.OnClickListener() {


        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The collection database is closed before the synced file is opened and is reopened
            // only after the wipe finishes.
            String syncedPath = StorageManager.getInstance().getBasePath() + "Synced" + "/collection_db";
            DatabaseManager.getInstance().closeCollectionDb();
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(syncedPath, null, 0);
            for (String table : DbUtils.listTableNames(sqLiteDatabase)) {
                try {
                    // Each drop has its own try, so a failing table does not stop the others.
                    sqLiteDatabase.execSQL("DROP TABLE " + table);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sqLiteDatabase.close();
            // Folder deletion is best effort: a missing folder is only logged, and any exception
            // is ignored.
            try {
                TaskDataSource taskManager = TaskManager.getInstance();
                String sFolderPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "IRI" + File.separator + "NewItem" + File.separator;
                String sFolderPath_Custom = getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "IRI" + File.separator + "Custom" + File.separator;
                String sFolderPath_Proactive = getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "IRI" + File.separator + "Proactive" + File.separator;
                File newItemsFolder = new File(sFolderPath);
                File customItemsFolder = new File(sFolderPath_Custom);
                File proactiveItemsFolder = new File(sFolderPath_Proactive);
                if (newItemsFolder.exists()) {
                    taskManager.deleteRecursively(newItemsFolder, true);
                } else {
                    Log.d("SettingUIFragment", "it is not a diectory");
                }
                if (customItemsFolder.exists()) {
                    taskManager.deleteRecursively(customItemsFolder, true);
                } else {
                    Log.d("SettingUIFragment", "it is not a diectory");
                }
                if (proactiveItemsFolder.exists()) {
                    taskManager.deleteRecursively(proactiveItemsFolder, true);
                } else {
                    Log.d("SettingUIFragment", "it is not a diectory");
                }
            } catch (Exception e) {
            }

            IAuthenticationManager authenticationManager = AuthenticationManager.getInstance(getActivity());
            // The log entry is written only when an employee is signed in.
            if (authenticationManager != null && authenticationManager.getCurrentEmployee() != null) {
                String userName = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId;
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "SYNC", "user " + userName + "2131756070", ILogManager.LogCategory.INFO);
            }
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
            // The collection database is reopened before probeProvider and refreshCollection run,
            // so those calls see it open.
            DatabaseManager.getInstance().getCollectionDb();
            TaskDataSource taskManager = TaskManager.getInstance();
            taskManager.probeProvider(getActivity());
            taskManager.refreshCollection(getActivity());
            syncDialogHelper.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, R.string.sync_task_confirmation, ISyncManager.SyncType.SYNC_FULL, syncCallback, downloadMode);
        }
    };

    /**
     * Cancel handler for the simulation dialog; it cancels the dialog and skips the wipe and sync.
     */
    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.cancel();
        }
    };
}

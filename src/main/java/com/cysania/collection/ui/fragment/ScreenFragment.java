/*
 * Base fragment for the app's screens, handling the host activity's listeners, the overflow menu,
 * dialogs, the full-versus-delta sync choice and a Bluetooth serial scanner. onAttach casts the
 * host activity to the four listener interfaces, builds btConfig and may bind SerialService;
 * onCreate registers a local week-change receiver, which onDestroy unregisters. When the service
 * binds, onServiceConnected keeps it, attaches this fragment as its ScanListener and broadcasts
 * START_CONNECT. connectBtScanner then leads to connectBtSocket and serialService.connect, and the
 * scan callbacks update the static connectionState and rebroadcast each event on
 * btConfig.getStatusAction(). Screens receive those events through registerBtScanReceiver.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cysania.collection.R;
import com.cysania.collection.barcode.btscan.BtConnectThread;
import com.cysania.collection.barcode.btscan.SerialService;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIBaseActivity;
import com.cysania.collection.ui.activities.IRILoginActivity;
import com.cysania.collection.ui.activities.IRIUserInformationActivity;

import app.device.StorageManager;
import app.device.WeekCalendar;
import app.camera.DateTextFormatter;
import app.camera.DialogHelper;
import app.bluetooth.scan.BtScanUtils;
import app.bluetooth.scan.ScanListener;
import collection.config.CollectionConfigManager;
import actionbar.ActionBarConfig;
import app.badge.MessageIcon;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.collector.CollectorInfo;
import scanner.CollectionDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Abstract base that subclasses extend by supplying their menu entries through addMenuItems and
 * their view through createContentView; the host activity must implement the four listener
 * interfaces below.
 */
public abstract class ScreenFragment extends Fragment implements ActionBarFragment.ActionBarCallbacks, ServiceConnection, ScanListener {

    /**
     * Holds the fragment only through a WeakReference, so a registered receiver does not keep the
     * fragment strongly reachable; constructing it is enough to register it.
     */
    private static class WeekChangeReceiver extends BroadcastReceiver {
        private WeakReference<ScreenFragment> fragmentRef;

        public WeekChangeReceiver(ScreenFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            // Registration happens in the constructor, so getActivity must already be non-null;
            // onDestroy holds the matching unregister.
            LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(this, new IntentFilter("com.cysania.collection.intent.WEEK_CHANGED"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that arrive after the fragment has been collected are dropped instead of
            // being delivered.
            if (intent.getAction().equals("com.cysania.collection.intent.WEEK_CHANGED") && fragmentRef.get() != null) {
                // A broadcast without the WeekNumber extra is reported as week 0.
                int weekNumber = intent.getIntExtra("WeekNumber", 0);
                fragmentRef.get().onWeekChanged(weekNumber);
            }
        }
    }

    // BT Scan member.
    public static enum Connected { False, Pending, True };
    /**
     * Sent as the BT_SCAN_STATUS extra so receivers can tell connect, read, disconnect and failure
     * events apart.
     */
    public static enum BTScanType {CONNECTED,DISCONNECTED,FAILED,START_CONNECT,START_READ};
    /**
     * Static, so every ScreenFragment instance sees one shared state: connectBtSocket sets
     * Pending, onScanFinished sets True and disconnectBt sets False.
     */
    public static Connected connectionState = Connected.False;
    private BtScanUtils btConfig;
    private WeekChangeReceiver weekReceiver;
    /**
     * Null until onServiceConnected runs, and set back to null by onServiceDisconnected; the
     * connect and disconnect paths check it or catch the failure.
     */
    public SerialService serialService;

    /**
     * Result of checkApkExpiry: the defaults of -1 and 0 mean no alert, type 1 comes with the
     * upgrade text and type 2 with the version error text.
     */
    public static class UpgradeAlert {
        public int messageResId = -1;
        public int alertType = 0;
    }

    /**
     * Builds an alert only when both config values are non-zero. Example: expiration week 20,
     * configured version 5, installed version 5 and current week 21 gives an alert. Installed
     * version 4 gives an alert in any week. Installed version 5 in week 19 gives none.
     */
    public static UpgradeAlert checkApkExpiry(final Context context) {
        final UpgradeAlert upgradeAlert = new UpgradeAlert();
        int apkVersionExpirationWeek = CollectionConfigManager.getInstance(context).getApkVersionExpirationWeek();
        int currentApkVersion = CollectionConfigManager.getInstance(context).getCurrentApkVersion();
        int presentWeekCount = WeekCalendar.countWeeks(Calendar.getInstance());
        int currentDeviceAppVersion = SyncManager.getInstance(context).getAppVersionCode();

        if (apkVersionExpirationWeek != 0 && currentApkVersion != 0) {
            // && binds tighter than ||, so this reads as (same version and week reached) or
            // (installed version older).
            if (currentDeviceAppVersion == currentApkVersion && presentWeekCount >= apkVersionExpirationWeek || currentDeviceAppVersion < currentApkVersion) {
                // Which alert is returned depends only on whether the storage manager reports an
                // upgrade directory.
                if(!StorageManager.getInstance().isUpgradeDirExists()){
                    upgradeAlert.messageResId = R.string.app_upgrade_alert_text;
                    upgradeAlert.alertType = 1;
                } else {
                    upgradeAlert.messageResId = R.string.apk_version_message_error;
                    upgradeAlert.alertType = 2;
                }
                LogUtil.logAppMessage(context.getApplicationContext(), "", "App Log", "Current device APK has been expired, need to get the new APK", ILogManager.LogCategory.INFO);
            }
        }
        return upgradeAlert;
    }


    /**
     * Private preferences file named "integrity"; the menu logout path clears its iFlag entry.
     */
    private SharedPreferences preferences;

    public abstract boolean addMenuItems(ArrayList<Integer> menuItemIds);

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Refilled by buildMenuItems; selectMenuItem indexes into it, so positions refer to the last
     * build.
     */
    protected ArrayList<Integer> menuItemIds = null;

    /**
     * Action bar description that resetScanForm returns to its defaults in onCreate.
     */
    public ActionBarConfig scanForm = new ActionBarConfig();

    private SettingsListener settingsListener = null;
    private MessageListener messageListener = null;
    private StoreListener storeListener = null;
    private TitleListener titleListener = null;

    public static interface SettingsListener {
        void onSettingsChanged(ActionBarConfig actionBarSettings);
    }

    public static interface MessageListener {
        void onMessageChanged(String message);
    }

    public static interface StoreListener {
        void onStoreChanged(String message);
    }

    public static interface TitleListener {
        void onTitleChanged(String message);
    }

    /**
     * Each cast throws ClassCastException if the activity lacks that interface, so a host must
     * implement all four; btConfig is created before bindSerialService because that method reads
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        settingsListener = (SettingsListener) activity;
        messageListener = (MessageListener) activity;
        storeListener = (StoreListener) activity;
        titleListener = (TitleListener) activity;
        btConfig = new BtScanUtils(getActivity().getApplicationContext());
        bindSerialService();
    }

    /**
     * Unbinds when a paired device name exists, the scanner is Bluetooth and btConfig cannot
     * handle that device itself; any exception is printed so detaching still completes.
     */
    @Override
    public void onDetach() {
        try {
            String deviceName = btConfig.getPairedDeviceName();
            if (deviceName != null) {
                if (btConfig.isBluetoothScanner() && !btConfig.canHandleDevice(deviceName)) {
                    getActivity().unbindService(this);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Listeners are cleared after detaching; notifySettings is the only notifier that checks
        // for null, and the others assume the fragment is attached.
        super.onDetach();
        settingsListener = null;
        messageListener = null;
        storeListener = null;
        titleListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar config and menu list are reset before super.onCreate so subclasses start
        // from defaults.
        resetScanForm();
        menuItemIds = new ArrayList<>();
        super.onCreate(savedInstanceState);
        // The receiver registers itself here, which needs the activity that onAttach has already
        // supplied.
        weekReceiver = new WeekChangeReceiver(this);
        preferences = getActivity().getSharedPreferences("integrity", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view itself always comes from the subclass.
        super.onCreateView(inflater, container, savedInstanceState);
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, so no week broadcast reaches this
        // fragment after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(weekReceiver);
        super.onDestroy();
    }

    /**
     * Direct logout with no confirmation. It marks the activity as logging out, closes the
     * database, logs the user's name, logs out of authentication and opens the login screen.
     * Unlike the menu path it leaves iFlag alone and does not catch a logging failure.
     */
    public void logout() {
        IRIBaseActivity baseActivity = ((IRIBaseActivity) getActivity());
        baseActivity.setLoggingOut(true);
        CollectionDatabase.getInstance(getActivity()).close();
        CollectorInfo currentEmployee = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee();
        LogUtil.logUserEvent(getActivity().getApplicationContext(), currentEmployee.lastName + "," + currentEmployee.firstName + " has logged out", getClassName(), ILogManager.LogCategory.INFO);
        AuthenticationManager.getInstance(getActivity()).logout();
        Intent intent = new Intent(getActivity().getApplicationContext(), IRILoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes the activities above an existing login activity and
        // reuses that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Any failure, such as a null view or service, is printed and ignored, so callers need no
     * checks.
     */
    public static void hideKeyboard(Context activity, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When the subclass returns true, user info is appended and then either delete store data is
     * swapped for more or logout is appended. Example: [A, delete] becomes [A, delete, user_info],
     * then [A, user_info, more]. When it returns false, the subclass's items are returned
     * unchanged.
     */
    public ArrayList<Integer> buildMenuItems() {
        menuItemIds.clear();
        if (addMenuItems(menuItemIds)) {
            menuItemIds.add(R.string.menu_user_info);
            if(menuItemIds.contains(R.string.menu_delete_store_data)){
                removeMenuItem(R.string.menu_delete_store_data, menuItemIds);
                menuItemIds.add(R.string.menu_more);
            } else {
                menuItemIds.add(R.string.menu_logout);
            }
            return menuItemIds;
        }
        return menuItemIds;
    }

    // Removes the first occurrence of the given menu id, if present.
    public void removeMenuItem(int menuId, ArrayList<Integer> items) {
        boolean found = false;
        int index;
        // The position is found first because items.remove with an int uses the index overload,
        // not remove(Object).
        for (index = 0; index < items.size(); index++) {
            if (items.get(index).intValue() == menuId) {
                found = true;
                break;
            }
        }
        if (found) {
            items.remove(index);
        }
    }


    /**
     * Assumes the position comes from the list produced by the last buildMenuItems call.
     */
    public void selectMenuItem(int position) {
        handleMenuItem(menuItemIds.get(position));
    }

    /**
     * Returns true only for the two ids handled here, so overriding subclasses can fall back to
     * this for unknown ids.
     */
    public boolean handleMenuItem(int menuId) {
        switch (menuId) {
            case R.string.menu_user_info:
                Intent intent = new Intent(getActivity().getApplicationContext(), IRIUserInformationActivity.class);
                startActivity(intent);
                return true;
            case R.string.menu_logout:
                // The logout happens only if the user confirms; no cancel handlers are given.
                showAlertDialogRes(R.string.logout, R.string.logout_confirmation_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CollectionDatabase.getInstance(getActivity()).close();
                        // Failures while resetting iFlag or logging are ignored so the logout
                        // itself still proceeds.
                        try {
                            CollectorInfo currentEmployee = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("iFlag", false);
                            // commit writes synchronously, so the flag is stored before the login
                            // screen starts.
                            editor.commit();
                            LogUtil.logUserEvent(getActivity(), currentEmployee.lastName + "," + currentEmployee.firstName + " has logged out", getClassName(), ILogManager.LogCategory.INFO);
                        } catch (Exception ignored) {
                        }
                        IRIBaseActivity baseActivity = ((IRIBaseActivity) getActivity());
                        baseActivity.setLoggingOut(true);
                        AuthenticationManager.getInstance(getActivity()).logout();
                        Intent intent = new Intent(getActivity().getApplicationContext(), IRILoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }, null, null);
                return true;
            default:
                return false;
        }

    }

    /**
     * Formats the week for the activity, for example 12 becomes "Week: 12".
     */
    public void onWeekChanged(int weekNumber) {
        messageListener.onMessageChanged((new StringBuilder("Week: ").append(weekNumber)).toString());
    }

    public AlertDialog createConfirmDialog(DialogInterface.OnClickListener okayClickHandler) {
        return DialogHelper.showSupportDialog(getActivity(), okayClickHandler);
    }

    /**
     * Null-checked because the listener is cleared in onDetach.
     */
    public void notifySettings(ActionBarConfig actionBarSettings) {
        if (settingsListener != null) {
            settingsListener.onSettingsChanged(actionBarSettings);
        }
    }

    public void notifyTitle(String string) {
        titleListener.onTitleChanged(string);
    }

    /**
     * Example: store state 3 is sent as "Store:  3", with two spaces after the colon.
     */
    public void notifyStore(int storeState) {
        storeListener.onStoreChanged((new StringBuilder("Store:  ").append(storeState)).toString());
    }

    /**
     * Built the same way as showOptionDialog; both pass straight through to the same yes/no
     * content helper.
     */
    public AlertDialog showAlertDialog(String titleStr, String contentStr, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener) {
        return DialogHelper.showYesNoContentDialog(getActivity(), titleStr, contentStr, okListener, cancelListener, onCancelListener);
    }

    public AlertDialog showOptionDialog(String titleStr, String contentStr, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener) {
        return DialogHelper.showYesNoContentDialog(getActivity(), titleStr, contentStr, okListener, cancelListener, onCancelListener);
    }

    /**
     * The title and message are string resource ids; the logout menu confirmation uses this form.
     */
    public AlertDialog showAlertDialogRes(int titleResId, int contentResId, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener) {
        return DialogHelper.showYesNoDialogFromResources(getActivity(), titleResId, contentResId, okListener, cancelListener, onCancelListener);
    }

    public AlertDialog showMessageDialog(String titleStr, String contentStr, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener onCancelListener) {
        return DialogHelper.showOkDialog(getActivity(), titleStr, contentStr, okListener, onCancelListener);
    }

    /**
     * OK-only info dialog with no click or cancel handlers.
     */
    public void showMessage(int resId1, int resId2) {
        showInfoDialog(resId1, resId2, null, null);
    }

    /**
     * Clears the texts, sets the image ids and height to -1, enables both buttons, hides the
     * drawer icon and leaves the messaging icon visible.
     */
    public void resetScanForm() {
        scanForm.rightText = null;
        scanForm.rightButtonText = null;
        scanForm.line2Text = null;
        scanForm.line1Text = null;
        scanForm.line3Text = null;
        scanForm.leftImageResId = -1;
        scanForm.rightImageResId = -1;
        scanForm.leftButtonText = null;
        scanForm.leftButtonEnabled = true;
        scanForm.rightButtonEnabled = true;
        scanForm.drawerIconVisible = false;
        scanForm.leftImageBackgroundResId = -1;
        scanForm.settingsImageResId = -1;
        scanForm.messagingIconNotVisible = false;
        scanForm.height = -1;
    }

    public AlertDialog showCustomDialog(String title, String message, String positiveButtonText, String negativeButtonText, String neutralButtonText, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        return DialogHelper.showShelfDialog(getActivity(), title, message, positiveButtonText, negativeButtonText, neutralButtonText, clickListener, cancelListener);
    }

    public AlertDialog showInfoDialog(int titleStringId, int contentStringId, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener onCancelListener) {
        return DialogHelper.showOkDialogFromResources(getActivity(), titleStringId, contentStringId, okListener, onCancelListener);
    }

    public AlertDialog showPromptDialog(String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancelListener) {
        return DialogHelper.showYesNoDialog(getActivity(), title, message, okListener, cancelListener, onCancelListener);
    }


    /**
     * Does nothing when no view has focus, since there is no window token to hide from.
     */
    public static void hideKeyboardFromActivity(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Stores the three numbers in the master data settings and compares them with the saved
     * values; Long.parseLong throws NumberFormatException for non-numeric input. The decision uses
     * one of two time rules picked by the configured full-sync flag.
     */
    public ISyncManager.SyncType getSyncType(String areaNumber, String marketNumber, String territoryNumber){
        MasterDataSettings masterDataSettings = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);
        masterDataSettings.setAreaId(Long.parseLong(areaNumber));
        masterDataSettings.setMarketId(Long.parseLong(marketNumber));
        masterDataSettings.setTerritoryId(Long.parseLong(territoryNumber));
        boolean masterDataSame = SettingsManager.getInstance().isMasterDataSame(masterDataSettings, getActivity());
        long lastSyncTime = SyncManager.getInstance(getActivity()).getLastSyncTime();
        long weekFrequency = DateTextFormatter.weeksSince(lastSyncTime);
        int fullSyncRequiredStatus = CollectionConfigManager.getInstance(getActivity()).getFullSyncRequiredStatus();
        int weekCountFrequency = CollectionConfigManager.getInstance(getActivity()).getWeekCountFrequency();
        Log.d("ScreenFragment", "weekCountFrequency: "+weekCountFrequency);
        // The initial value is always replaced by one of the branches below.
        ISyncManager.SyncType syncType = ISyncManager.SyncType.SYNC_FULL;;

        // With the flag set, the age comes from the elapsed time and the limit from configuration.
        // Example: a limit of 4 gives full sync after 5 weeks but delta after 4, since the test is
        // strict.
        if(fullSyncRequiredStatus == 1){
            Log.d("ScreenFragment", "FULL SYNC REQUIRED STATUS TRUE");
            long elapsedTime = SyncManager.getInstance(getActivity()).getElapsedTime();
            // Replaces the week count computed from the last sync time with one based on the
            // elapsed time.
            weekFrequency = DateTextFormatter.weeksSince(elapsedTime);
            Log.d("ScreenFragment", "weekFrequency: "+weekFrequency);
            // A zero elapsed time or changed master data forces a full sync whatever the age.
            if(elapsedTime == 0 || (weekFrequency > weekCountFrequency) || !masterDataSame){
                syncType = ISyncManager.SyncType.SYNC_FULL;
                Log.d("ScreenFragment", "FULL SYNC NOW");
            } else {
                syncType = ISyncManager.SyncType.SYNC_DELTA;
                Log.d("ScreenFragment", "DELTA SYNC NOW");
            }
        } else {
            Log.d("ScreenFragment", "FULL SYNC REQUIRED STATUS FALSE");
            // Without the flag the limit is a fixed 3 weeks: 3 weeks since the last sync gives
            // delta and 4 gives full, and having never synced forces full.
            if(lastSyncTime==0 || !masterDataSame || weekFrequency > 3){
                syncType = ISyncManager.SyncType.SYNC_FULL;
                Log.d("ScreenFragment", "FULL SYNC NOW");
            }else {
                syncType = ISyncManager.SyncType.SYNC_DELTA;
                Log.d("ScreenFragment", "DELTA SYNC NOW");
            }
        }
        return syncType;
    }

    /**
     * Default handles no keys; subclasses override it to consume events.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Relays scanned data to receivers as a START_READ event with the code in SCAN_DATA.
     */
    @Override
    public void onPairedDeviceFound(String scannedCode) {
        Log.d("BTCONNECT", "onSerialRead scan data read : "+ scannedCode);
        sendBtScanBroadcast(BTScanType.START_READ,scannedCode);
    }

    /**
     * A connection loss resets the shared state through disconnectBt and reports DISCONNECTED; the
     * toast is skipped when the activity is gone or finishing.
     */
    @Override
    public void onConnectError(Exception e) {
        Log.d("BTCONNECT", "onSerialIoError");
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(),"BT connection lost", Toast.LENGTH_SHORT).show();
        }
        disconnectBt();
        sendBtScanBroadcast(BTScanType.DISCONNECTED,null);

    }

    /**
     * Also reached from connectBtSocket when connecting throws; resets the state to False and
     * reports FAILED.
     */
    @Override
    public void onScanError(Exception e) {
        Log.d("BTCONNECT", "onSerialConnectError");
        e.printStackTrace();
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(),"BT connection failed", Toast.LENGTH_SHORT).show();
        }
        disconnectBt();
        sendBtScanBroadcast(BTScanType.FAILED,null);
    }

    /**
     * The only place connectionState becomes True; onServiceConnected checks it to decide whether
     * to ask for a connection.
     */
    @Override
    public void onScanFinished() {
        Log.d("BTCONNECT", "onSerialConnect ");
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(),"BT Connected", Toast.LENGTH_SHORT).show();
        }
        connectionState = Connected.True;
        sendBtScanBroadcast(BTScanType.CONNECTED,null);
    }

    /**
     * Uses btConfig's status action, the same action registerBtScanReceiver filters on; status
     * events carry a null SCAN_DATA.
     */
    private void sendBtScanBroadcast(BTScanType scanType,String barcode) {
        Log.d("BTCONNECT", "sendBtScanBroadcast");
        Intent intent = new Intent(btConfig.getStatusAction());
        intent.putExtra("BT_SCAN_STATUS", scanType);
        intent.putExtra("SCAN_DATA",barcode);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Skipped while detached, and registration errors are logged instead of thrown.
     */
    public void registerBtScanReceiver(BroadcastReceiver receiver) {
        Log.d("BTCONNECT","registerBtScanServiceReceiver called");
        try {
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).
                        registerReceiver(receiver, new IntentFilter(btConfig.getStatusAction()));
            }
        }catch (Exception e){
            Log.d("ScreenFragment","Register BtScanServiceReceiver failed");
        }
    }

    /**
     * A null receiver or a missing activity makes this a no-op; errors such as a receiver that was
     * never registered are only logged.
     */
    public void unregisterBtScanReceiver(BroadcastReceiver receiver) {
        Log.d("BTCONNECT", "unregisterBtScanServiceReceiver called");
        if (receiver != null) {
            try {
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                Log.d("ScreenFragment", "Failed to unregister the BtScanServiceReceiver");
            }
        }
    }

    /**
     * Sets Pending before handing a new connect thread to the service. Any exception, including
     * one from a service that is not bound yet, goes to onScanError, which sets the state back to
     * False and broadcasts FAILED.
     */
    public void connectBtSocket() {
        try {
            Log.d("BTCONNECT", "connect to socket now");
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), "BT Connecting", Toast.LENGTH_SHORT).show();
                connectionState = Connected.Pending;
                BtConnectThread btConnectThread = new BtConnectThread(getActivity().getApplicationContext(), btConfig.getScannerDevice());
                serialService.connect(btConnectThread);
            }
        } catch (Exception e) {
            Log.d("BTCONNECT", "Exception during connection");
            this.onScanError(e);
        }
    }

    /**
     * When bound, it reattaches this fragment as the listener. Otherwise it only starts the
     * service; the attach then happens in onServiceConnected once a bind from bindSerialService
     * completes.
     */
    public void initiateConnect() {
        Log.d("BTCONNECT", "initiateConnect");
        if (serialService != null) {
            Log.d("BTCONNECT", "ATTACH TO SERVICE");
            serialService.attach(this);
        } else {
            Log.d("BTCONNECT", "START SERVICE");
            getActivity().startService(new Intent(getActivity(), SerialService.class));
        }
    }

    /**
     * Avoids a second disconnect when the shared state already says not connected.
     */
    public void disconnectBtSocket() {
        Log.d("BTCONNECT", "disconnectBtSocket");
        if(connectionState != Connected.False){
            disconnectBt();
        }
    }

    /**
     * Sets the state to False even when no service is bound, so the state never stays Pending or
     * True after a disconnect request.
     */
    public void disconnectBt() {
        Log.d("BTCONNECT","disconnect");
        connectionState = Connected.False;
        if (serialService != null) {
            serialService.disconnect();
        }
    }

    /**
     * Binds only when scanner settings exist, the scanner is Bluetooth and btConfig cannot handle
     * that scanner name itself; the service arrives later in onServiceConnected.
     */
    public void bindSerialService() {
        ScannerSettings mScannerSettings =
                SettingsManager.getInstance().getScannerSettings(getActivity());
        if (mScannerSettings != null) {
            String scannerName = mScannerSettings.getName();
            Log.d("BTCONNECT", "Bind to SerialService");
            if (btConfig.isBluetoothScanner()) {
                if (!btConfig.canHandleDevice(scannerName)) {
                    Intent intent = new Intent(getActivity(), SerialService.class);
                    // BIND_AUTO_CREATE creates the service if it is not running.
                    getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Keeps the binder's service, attaches this fragment as its listener and, unless already
     * connected, broadcasts START_CONNECT to signal that a connection can be started.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("BTCONNECT", "onServiceConnected");
        serialService = ((SerialService.SerialBinder) service).getService();
        serialService.attach(this);
        if(connectionState != Connected.True){
            sendBtScanBroadcast(BTScanType.START_CONNECT,null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("BTCONNECT", "onServiceDisconnected");
        serialService = null;
    }

    /**
     * Runs on the UI thread because it may show a dialog. An unbonded scanner re-enables the
     * optional button and shows the SPP-mode error; a bonded one goes on to connectBtSocket.
     */
    public void connectBtScanner(View button) {
        Log.d("BTCONNECT", "connectBtScanner");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScannerSettings scannerSettings = SettingsManager.getInstance().getScannerSettings(getActivity());
                String scannerName = scannerSettings.getName();
                if (!btConfig.isNamedScannerBonded(scannerName)) {
                    Log.d("BTCONNECT", "SCANNET NOT IN SPP MODE");
                    if (button != null) {
                        button.setClickable(true);
                    }
                    DialogHelper.showOkDialogFromResources(getActivity(),
                            R.string.scanner_not_in_spp_mode_error_title, R.string.scanner_not_in_spp_mode_error_msg, null, null);

                } else  {
                    Log.d("BTCONNECT", "SCANNET IN SPP MODE SO CONNECT TO IT");
                    connectBtSocket();
                }
            }
        });
    }

    @Override
    public void onLeftButtonClicked() {

    }

    @Override
    public void onRightButtonClicked() {

    }

    /**
     * The left icon closes the host activity; the other action bar hooks are empty or only log,
     * for subclasses to override.
     */
    @Override
    public void onLeftIconClicked() {
        getActivity().finish();
    }

    @Override
    public void onDrawerRequested() {
        Log.d("ScreenFragment", "onDrawerIconClicked");
    }

    @Override
    public void onRightIconClicked() {

    }

    @Override
    public void onMessageBadgeReady(MessageIcon messageIcon) {
        Log.d("ScreenFragment", "onMessageIconInitialize");
    }

    @Override
    public void onMessageToggled(MessageIcon messageIcon, Boolean toggled) {
        Log.d("ScreenFragment", "onMessageIconSelected");
    }

    @Override
    public void onSettingsClicked() {

    }

    /**
     * Like onWeekChanged, it needs an attached fragment, because messageListener is null after
     * onDetach.
     */
    public void onStateChanged(int weekNumber) {
        // The screens hand in their week as they open; the status bar shows it as onWeekChanged does.
        messageListener.onMessageChanged((new StringBuilder("Week: ").append(weekNumber)).toString());
    }
}

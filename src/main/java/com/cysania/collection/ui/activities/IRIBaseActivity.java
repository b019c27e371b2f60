/*
 * An abstract base activity that hosts one screen fragment below an action bar and a status bar,
 * and passes the fragment's title, message, store, settings and button callbacks between them.
 * Over its lifecycle it registers receivers for battery, storage, shutdown, screen, Bluetooth,
 * scanner-notification and app-wide local broadcasts, and it is the scanner SDK delegate. Scanner
 * callbacks either update the shared scanner list directly or are posted to scannerHandler, which
 * tells the registered listeners. It also drives the break, meal and rollover timers and opens
 * their dialogs. Most state is shared through static fields of IRIApplication, so work done here
 * is seen by every activity built on this class. The set-up order is onCreate (session check,
 * layout, receivers, delegate), then onStart (timer listener), then onResume (the foreground
 * receivers).
 */
package com.cysania.collection.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import com.cysania.collection.R;
import com.cysania.collection.adapter.MenuViewAdapter;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.instoretimetracker.BreakMealTimeTracker;
import com.cysania.collection.framework.instoretimetracker.IInStoreNotificationLogManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.helpers.Barcode;
import com.cysania.collection.helpers.Constants;
import com.cysania.collection.ui.fragment.ActionBarFragment;
import com.cysania.collection.ui.fragment.ScreenFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;
import com.cysania.collection.ui.timesheet.BreakTimeDialog;
import com.cysania.collection.ui.timesheet.MealTimeDialog;
import com.cysania.collection.ui.timesheet.TimeRolloverDialog;
import com.cysania.collection.ui.timesheet.TimeSheetUtils;
import com.zebra.scannercontrol.DCSSDKDefs;

import app.timesheet.TimeSheetManager;
import app.device.PrefsUtil;
import app.device.TimeTrackingUtil;
import app.notification.NotificationsIntentService;
import app.badge.MessageIcon;
import actionbar.ActionBarConfig;
import app.camera.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import scanner.ActivityCallbacks;
import scanner.ActivityLifecycleCallback;
import scanner.IdleTimerAware;
import scanner.IdleTimerListener;
import scanner.ScannerInfo;

import tracker.RolloverListener;
import tracker.TimeTrackerListener;

public abstract class IRIBaseActivity extends Activity implements ActivityCallbacks,
        ActionBarFragment.ActionBarCallbacks, ScreenFragment.SettingsListener, ScreenFragment.MessageListener,
        ScreenFragment.StoreListener, ScreenFragment.TitleListener, TimeTrackerListener, RolloverListener {

    /**
     * These three action strings are passed as the ACTION extra of the dialog activities started
     * below: break and meal from the timer-expiry callbacks, and rollover from onRollover. They
     * are static but not final, so any code can reassign them, and every later dialog launch then
     * carries the new value.
     */
    public static String BREAK_TIME_ACTION = "com.cysania.collection.ui.action.BREAK_TIME_NOTIFICATION";
    public static String MEAL_TIME_ACTION = "com.cysania.collection.ui.action.MEAL_TIME_NOTIFICATION";
    public static String ROLLOVER_TIME_ACTION = "com.cysania.collection.ui.action.COLLECTION_TIME_ROLLOVER";

    /**
     * Finishes the owning activity when an app-wide local broadcast arrives
     * and the activity opts in to finishing on that event.
     */
    private static class ActivityEventReceiver extends BroadcastReceiver {
        /**
         * The weak reference lets the activity be collected even while LocalBroadcastManager still
         * holds this receiver. Each branch of onReceive reads it again and does nothing once it
         * has been cleared.
         */
        private WeakReference<IRIBaseActivity> activityRef;
        public ActivityEventReceiver(IRIBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.cysania.collection.intent.LOGOUT");
            iFilter.addAction("com.cysania.collection.intent.QUALITY_CHECK_STARTED");
            iFilter.addAction("com.cysania.collection.intent.MISSING_VENDORS_STARTED");
            iFilter.addAction("com.cysania.collection.intent.MISSING_REPORT_STARTED");
            iFilter.addAction("com.cysania.collection.intent.HELP_STARTED");
            iFilter.addAction("com.cysania.collection.intent.IDLETIMER_EXPIRED");
            iFilter.addAction("com.cysania.collection.intent.COLLECTION_COMPLETED");
            iFilter.addAction("com.cysania.collection.intent.ADD_CLICKED");
            iFilter.addAction("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
            iFilter.addAction("com.cysania.collection.intent.COLLECTION_PROCESS_TEMPORARY_STOPPED");
            iFilter.addAction("com.cysania.collection.intent.BACK_TO_COLLECTION_SCREEN");
            iFilter.addAction("com.cysania.collection.intent.CUSTOM_COLLECTION_TEMPORARY_STOPPED");
            // Registered in LocalBroadcastManager with the filter built above, and released through the same
            // manager in onDestroy. Actions missing from this filter never reach onReceive,
            // whatever branches it has.
            LocalBroadcastManager.getInstance(activity).registerReceiver(this, iFilter);
        }

        /**
         * Each action checks one overridable hook on the activity and finishes the activity only
         * if that hook returns true. With the defaults in this class, LOGOUT always finishes it.
         * The two temporarily-stopped actions and BACK_TO_COLLECTION_SCREEN finish it only when no
         * employee is signed in. The other hooks return false unless a subclass overrides them.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.cysania.collection.intent.LOGOUT")) {
                if (activityRef.get() != null) {
                    if(activityRef.get().shouldFinishOnLogout()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.QUALITY_CHECK_STARTED")) {
                if (activityRef.get() != null) {
                    if(activityRef.get().shouldFinishOnQualityCheck()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.MISSING_VENDORS_STARTED")) {
                if (activityRef.get() != null) {
                    if(activityRef.get().shouldFinishOnMissingVendors()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.MISSING_REPORT_STARTED")) {
                if (activityRef.get() != null) {
                    if(activityRef.get().shouldFinishOnMissingReport()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.HELP_STARTED")) {
                if (activityRef.get() != null) {
                    if(activityRef.get().shouldFinishOnHelp()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.COLLECTION_COMPLETED")) {
                if (activityRef.get() != null) {
                    if(activityRef.get().shouldFinishOnCollectionCompleted()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.IDLETIMER_EXPIRED")) {
                if (activityRef.get() != null) {
                    if(activityRef.get().shouldFinishOnIdleTimeout()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED")) {
                // COLLECTIONSTATE_CHANGED never finishes the activity. It only raises
                // collectionActive, and nothing in this class sets that flag back to false.
                if(activityRef.get() != null) {
                    activityRef.get().collectionActive = true;
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.ADD_CLICKED")) {
                if(activityRef.get() != null) {
                    if(activityRef.get().shouldFinishOnAddClicked()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.COLLECTION_PROCESS_TEMPORARY_STOPPED")) {
                if(activityRef.get() != null) {
                    if(activityRef.get().isCollectionProcessBlocked()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.BACK_TO_COLLECTION_SCREEN")) {
                if(activityRef.get() != null) {
                    if(activityRef.get().isBackToCollectionBlocked()) {
                        activityRef.get().finish();
                    }
                }
            } else if(intent.getAction().equals("com.cysania.collection.intent.CUSTOM_COLLECTION_TEMPORARY_STOPPED")) {
                if(activityRef.get() != null) {
                    if(activityRef.get().isCustomCollectionBlocked()) {
                        activityRef.get().finish();
                    }
                }
            }
        }
    }
    /**
     * This is set once, when the instance is constructed. It holds whatever
     * IRIApplication.mainHandler was at that moment, possibly null, and does not follow later
     * changes to that field.
     */
    protected final Handler sharedHandler = getSharedHandler();

    /**
     * Obtained from BreakMealTimeTracker.getInstance in onStart, where this activity is also added
     * as a listener; onStop removes it again. Starting and stopping the break and meal timers both
     * go through this reference.
     */
    public BreakMealTimeTracker timeTracker;

    private TimeTrackerListener timeTrackerListener = null;

    /**
     * Built and used to register screenReceiver in onCreate. The null check there keeps the screen
     * receiver from being registered a second time on the same instance.
     */
    private IntentFilter screenFilter;

    /**
     * Registered for the sticky ACTION_BATTERY_CHANGED broadcast in onResume and removed in
     * onPause. It therefore receives the current battery state as soon as it is registered, and
     * then every change while the activity is in the foreground.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent){
            // Track the charging state; the shutdown alert is hidden once the device is charging
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A full battery counts as charging. EXTRA_PLUGGED tells USB apart from AC. A
                // missing extra gives -1, which matches none of the constants, so the matching
                // flag becomes false.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                usbPowered = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;

                acPowered = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            }
            // While any power source is present, both alert flags are cleared so that a later drop
            // in level can alert again, and an open low-battery dialog is dismissed. The early
            // return also skips the reset of resumed at the end, so resumed keeps its value while
            // the device is on power.
            if(isCharging() || isUsbPowered() || isChargingAc()){
                shutdownAlertShown = false;
                batteryAlertShown = false;
                if(lowBatteryDialog != null) {
                    if(lowBatteryDialog.isShowing())
                        lowBatteryDialog.dismiss();
                }
                return;
            }

            // A reading without a level extra defaults to 0 and falls into the lowest branch
            // below. The two branches exclude each other: a level of 2 or less starts the exit
            // countdown, and exactly 5 shows the warning dialog. A reading of 3 or 4, or one that
            // skips past 5, shows nothing.
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            // onResume sets resumed to true just before it registers this receiver, so any reading
            // handled while resumed is still true raises no alert. The reset at the end of
            // onReceive makes later readings eligible. batteryAlertShown stops a second low
            // reading from starting another countdown on top of the first.
            if ((batteryLevel <= 2) && !batteryAlertShown && !resumed){
                batteryAlertShown = true;
                final Context baseContext = context;
                final AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                final View dialogView = inflater.inflate(R.layout.generic_dialog, null);

                TextView title = (TextView)dialogView.findViewById(R.id.alerttitle);
                title.setText(R.string.battery_percentage);
                final TextView alertMessage = (TextView)dialogView.findViewById(R.id.alertmsgView);

                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // The countdown runs for 20000 ms and ticks every 1000 ms. If power is still
                // missing when it ends, the app is sent to its exit path.
                int max = 20000;
                final CountDownTimer countDownTimer = new CountDownTimer(max, 1000) {
                    @Override
                    public void onFinish() {
                        // At the end of the countdown, the power state decides what happens. With
                        // any source connected, the dialog simply closes. Otherwise the store
                        // landing activity is started with CLEAR_TOP and EXIT_APP set to true, and
                        // this activity finishes.
                        if (isCharging() ||	isUsbPowered() || isChargingAc()) {
                            batteryAlertShown = false;
                            dialog.dismiss();
                            return;
                        } else{
                            // dismiss can throw IllegalArgumentException once the dialog's window
                            // is no longer attached. The exception is swallowed so that the exit
                            // steps below still run.
                            try{
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            } catch (IllegalArgumentException e){

                            }
                            Intent localIntent = new Intent(baseContext, IRIStoreLandingActivity.class);
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            localIntent.putExtra("EXIT_APP", true);
                            startActivity(localIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onTick(long ms) {
                        // ms / 1000 is integer division, so 19,999 ms left reads "00:19" and
                        // 14,800 ms reads "00:14". The seconds never pass 20, because the timer
                        // starts at 20000.
                        String dText =  getResources().getString(R.string.device_shutdown_msg) + " 00:" + ms / 1000;
                        alertMessage.setText(dText);

                        // Dismissing the dialog here does not cancel the timer. onFinish still
                        // runs when the 20 seconds are up and checks the power state again at that
                        // moment.
                        if (isCharging() ||	isUsbPowered() || isChargingAc()) {
                            batteryAlertShown = false;
                            dialog.dismiss();
                            return;
                        }
                    }
                };
                countDownTimer.start();
            }
            else if(((batteryLevel == 5)) && (!shutdownAlertShown) && !resumed) {
                // The flag is raised before the dialog is built, so another reading of 5 does not
                // open a second dialog. It is cleared only by the power-connected branch or by the
                // OK button while on power.
                shutdownAlertShown = true;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If power has returned when OK is pressed, the flag is cleared and the
                        // method returns before it calls dismiss itself.
                        if (isCharging() || isUsbPowered() || isChargingAc()) {
                            shutdownAlertShown = false;
                            return;
                        }
                        dialog.dismiss();
                    }
                };
                // The returned dialog is kept so that the power-connected branch at the top of
                // onReceive can dismiss it later.
                lowBatteryDialog = DialogHelper.showOkDialogFromResources(context, R.string.low_battery_title, R.string.low_battery_title_msg, listener, null);
            }

            resumed = false;
            return;

        }
    };

    /**
     * charging, usbPowered and acPowered are written only by batteryReceiver and stay false until
     * its first reading. They are exposed through isCharging, isUsbPowered and isChargingAc.
     */
    private boolean charging;

    private boolean usbPowered;

    private boolean acPowered;

    public boolean collectionActive = false;

    private boolean batteryAlertShown = false;

    private boolean shutdownAlertShown = false;

    /**
     * True from onResume until onPause, or until the first battery reading that is handled without
     * a power source.
     */
    private boolean resumed = false;

    /**
     * Holds the most recent warning dialog from the level-5 branch of batteryReceiver.
     */
    AlertDialog lowBatteryDialog = null;

    /**
     * Both menu views are looked up in onCreate. onSettingsClicked and onBackPressed read
     * actionBarMenuLayout without a null check, so they depend on onCreate having passed the
     * session check.
     */
    private ListView menuListView;

    private RelativeLayout actionBarMenuLayout;

    /**
     * Set in onCreate from createScreenFragment. Action-bar buttons and menu selections are
     * forwarded to it.
     */
    protected ScreenFragment currentScreen;

    private ActivityEventReceiver eventReceiver;

    /**
     * IRIApplication.storageLow is shared by the whole application. The warning is therefore
     * logged and shown once per low-storage period across all activities. Only
     * ACTION_DEVICE_STORAGE_OK clears the flag, either here or from the sticky intent read in
     * onResume.
     */
    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
                if(!IRIApplication.storageLow) {
                    Log.i("Internal Storage Low", "The internal storage is low, Please fix this.");
                    LogUtil.logAppMessage(getApplicationContext(), "", "IRIApplication Level", "The internal storage is low, Please fix this.", ILogManager.LogCategory.ERROR);
                    IRIApplication.storageLow = true;
                    DialogHelper.showOkDialog(context, context.getString(R.string.shelf_warning_title),
                            context.getString(R.string.memory_warning_message), null, null);
                }
            } else if(intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_OK)) {
                IRIApplication.storageLow = false;
            }
        }
    };

    /**
     * Only logs the shutdown. It is registered in onResume and removed in onPause, so it sees the
     * broadcast only while the activity is in the foreground.
     */
    private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                LogUtil.logAppMessage(getApplicationContext(), "", "IRIApplication Level", "Device is shutting down", ILogManager.LogCategory.ERROR);
            }
        }
    };

    /**
     * Registered in onResume, with priority 2, for the scanner connected, disconnected, available
     * and connection-failed actions. It shows the notifications_text extra as a short toast.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra("notifications_text");
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

            // Stop the ordered broadcast from reaching lower-priority receivers
            abortBroadcast();
        }
    };

    /**
     * Registered in onResume and removed in onPause. When a Bluetooth device is found and
     * IRIApplication.availableEvents is on, it asks NotificationsIntentService, through
     * startNotificationService, to announce the device by name.
     */
    protected final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice bondedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                bondedDevice.getBondState();
                if (IRIApplication.availableEvents) {
                    startNotificationService("com.zebra.scannercontrol.available", bondedDevice.getName() + " is available.");
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery finished: nothing to do
            } else if ("com.zebra.scannercontrol.conn.failed".equals(action)) {
                BluetoothDevice failedDevice = intent.getParcelableExtra("com.zebra.scannercontrol.data.bluetooth.device");
            }
        }
    };
    /**
     * scannerListeners belongs to this activity. The device listeners used alongside it are held
     * in the static IRIApplication.deviceListeners and shared by every activity. Both lists accept
     * duplicates and null entries, and the dispatch loops skip the nulls.
     */
    private ArrayList<ActivityLifecycleCallback> scannerListeners = new ArrayList<ActivityLifecycleCallback>();
    /**
     * Each barcode from message 30 is passed to these listeners. While the list is empty, a prompt
     * tone is played instead.
     */
    private ArrayList<IdleTimerListener> barcodeListeners = new ArrayList<IdleTimerListener>();
    /**
     * Registered once in onCreate and released in onDestroy, so unlike the receivers registered in
     * onResume it keeps running while the activity is stopped. Screen on starts the break and meal
     * timers with isLoggedIn set to true. Screen off stops them with the "SCROFF" label rather
     * than "LOGOUT".
     */
    protected final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        private String logTag = "mScreenOnOffBroadcast";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) return;
            if (action.equals(Intent.ACTION_SCREEN_ON)) {

                Log.d(logTag, "ACTION_SCREEN_ON");
                startBreakAndMealTimers(true);

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

                Log.d(logTag, "ACTION_SCREEN_OFF");
                stopBreakAndMealTimers(false);

            }

        }
    };

    /**
     * Normally the same list object as IRIApplication.scannerInfos. It is assigned from that field
     * in onCreate, and reassigned from it in the session-terminated case and in setScannerActive,
     * so changes made through it are seen across the application.
     */
    private ArrayList<ScannerInfo> scannerList;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity, which is the main thread. The SDK callbacks further down post
     * messages 30, 31 and 32 to it, and the listener and list work runs there. Its three flags
     * keep their values from one message to the next.
     */
    protected Handler scannerHandler = new Handler() {
        boolean suppressed = false;
        boolean flagged = false;
        boolean found = false;

        @Override
        public void handleMessage(Message msg) {
            ScannerInfo device = null;
            String text = "";
            switch (msg.what) {
                case 30: // barcode received
                    Constants.log(Constants.DEBUG_TYPE.TYPE_DEBUG, "IRIBaseActivity", "Barcode Received");
                    final Barcode barcode = (Barcode) msg.obj;
                    // Every barcode is appended to the application-wide pendingBarcodes list
                    // before the listeners hear about it. The session-established case clears that
                    // list when the connecting scanner is already known.
                    IRIApplication.pendingBarcodes.add(barcode);

                    for (IdleTimerListener l : barcodeListeners) {
                        if (l != null) {
                            Constants.log(Constants.DEBUG_TYPE.TYPE_DEBUG, "IRIBaseActivity", "Show Barcode Received");
                            l.onBarcodeReceived(barcode.getData(), barcode.getFormat(), barcode.getLength());
                        }

                    }
                    // A notification goes out only when barcode notifications are on and
                    // isAppInBackground reports that another package's activity is on top. When no
                    // list entry matches, the name stays empty and the text reads "Barcode
                    // received from ".
                    if (IRIApplication.barcodeNotifications && !suppressed) {
                        // Find the scanner in the list
                        if (scannerList != null) {
                            for (ScannerInfo scanner : scannerList) {
                                if (scanner.getId() == barcode.getLength()) {
                                    text = scanner.getName();
                                    break;
                                }
                            }
                        }

                        if(isAppInBackground(getApplicationContext())) {
                            Intent intent = new Intent();
                            intent.setAction("com.zebra.scannercontrol.barcode.received");
                            intent.putExtra("notifications_text", "Barcode received from " + text);
                            sendOrderedBroadcast(intent, null);
                        }
                    }
                    if (!isAppInBackground(getApplicationContext())) {
                        if (!IRIApplication.storageLow) {
                        }
                    }

                    // The tone plays only when no barcode listener is registered. With one or more
                    // entries in the list, even null ones, it stays silent.
                    if (barcodeListeners != null) {
                        if (barcodeListeners.size() == 0) {
                            playPromptTone();
                        }
                    }
                    break;
                case 31: // session established
                    device = (ScannerInfo) msg.obj;
                    text = "";
                    suppressed = false;
                    flagged = false;
                    // Each scanner listener is told that the session has started. The list entry
                    // with the same id then receives the device's connected, enabled and address
                    // values. A scanner that is already known clears the pending barcodes. An
                    // unknown scanner is appended to the list, unless scannerList is null.
                    if (scannerListeners != null) {
                        for (ActivityLifecycleCallback l : scannerListeners) {
                            if (l != null) {
                                flagged = l.onScannerSessionStarted(device.getId());
                                if (flagged) suppressed = false;
                            }
                        }
                    }
                    found = false;

                    // Find the scanner in the list
                    if (scannerList != null) {
                        for (ScannerInfo scanner : scannerList) {
                            if (scanner.getId() == device.getId()) {
                                scanner.setConnected(device.isConnected());
                                scanner.setEnabled(device.isEnabled());
                                scanner.setAddress(device.getAddress());
                                found = true;
                                IRIApplication.pendingBarcodes.clear();
                                break;
                            }
                        }
                    }
                    if (!found) {
                        Constants.log(Constants.DEBUG_TYPE.TYPE_DEBUG, "IRIBaseActivity", "ScannerAppEngine:dcssdkEventSessionEstablished: scanner is not in list");
                        if (scannerList != null) {
                            scannerList.add(device);
                        }
                    }
                    // After the list has been updated, every application-wide device listener
                    // re-evaluates its idle state.
                    if (IRIApplication.deviceListeners != null) {
                        for (IdleTimerAware l : IRIApplication.deviceListeners) {
                            if (l != null) {
                                flagged = l.refreshIdleState();
                                if (flagged) suppressed = false;
                            }
                        }
                    }
                    // The wording depends on whether the scanner was already listed. A new device
                    // named S1 gives "S1 has appeared and connected", and one already listed gives
                    // "S1 has connected". The broadcast is sent only while the app is in the
                    // background.
                    if (IRIApplication.notificationActive && !suppressed) {
                        StringBuilder sb = new StringBuilder();
                        if (!found) {
                            sb.append(device.getName() + " has appeared and connected");
                        } else {
                            sb.append(device.getName() + " has connected");
                        }
                        if(isAppInBackground(getApplicationContext())) {
                            Intent intent = new Intent();
                            intent.setAction("com.zebra.scannercontrol.connected");
                            intent.putExtra("notifications_text", sb.toString());
                            sendOrderedBroadcast(intent, null);
                        }
                    }

                    break;
                case 32: // session terminated
                    // onScannerSessionTerminated boxed the id into an Integer, and this cast
                    // unboxes it back to an int.
                    int scannerID = (Integer) msg.obj;
                    text = "";
                    suppressed = false;
                    flagged = false;
                    // This case iterates scannerListeners, IRIApplication.scannerInfos and
                    // IRIApplication.deviceListeners directly, so it expects all three to be
                    // non-null.
                    for (ActivityLifecycleCallback l : scannerListeners) {
                        if (l != null) {
                            flagged = l.onScannerSessionEnded(scannerID);
                            if (flagged) suppressed = false;
                        }
                    }
                    // The disconnected scanner is looked up in IRIApplication.scannerInfos itself.
                    // Its entry is marked not connected and its name is kept for the message.
                    // scannerList is then pointed back at that shared list.
                    found = false;

                    // Find the scanner in the list

                    for (ScannerInfo scanner : IRIApplication.scannerInfos) {
                        if (scanner.getId() == scannerID) {
                            scanner.setConnected(false);
                            text = scanner.getName();
                            found = true;
                            break;
                        }
                    }
                    scannerList = IRIApplication.scannerInfos;
                    if (!found) {
                        Constants.log(Constants.DEBUG_TYPE.TYPE_DEBUG, "IRIBaseActivity", "ScannerAppEngine:dcssdkEventSessionTerminated: scanner is not in list");
                    }
                    for (IdleTimerAware l : IRIApplication.deviceListeners) {
                        if (l != null) {
                            flagged = l.refreshIdleState();
                            if (flagged) suppressed = false;
                        }
                    }

                    // The text is the stored name followed by " has disconnected". For an unknown
                    // id the name stays empty, so the text becomes just " has disconnected".
                    if (IRIApplication.notificationActive && !suppressed) {
                        if(isAppInBackground(getApplicationContext())) {
                            Intent intent = new Intent();
                            intent.setAction("com.zebra.scannercontrol.disconnected");
                            intent.putExtra("notifications_text", text + " has disconnected");
                            sendOrderedBroadcast(intent, null);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * The dialog activity receives the action string and the interval as the ACTION and INTERVAL
     * extras. With SINGLE_TOP and CLEAR_TOP, an instance already in the task is brought to the top
     * and receives the new intent, and activities above it are closed, instead of a second copy
     * being stacked.
     */
    private void showBreakTimeDialog(String action, int interval) {
        Log.d("IRIBaseActivity", "showBreakTimeDialog ");
        Intent popup = new Intent(this, BreakTimeDialog.class);
        popup.putExtra("ACTION", action);
        popup.putExtra("INTERVAL", interval);
        popup.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(popup);
    }

    private void showMealTimeDialog(String action, int interval){
        Log.d("IRIBaseActivity", "showMealTimeDialog ");
        Intent popup = new Intent(this, MealTimeDialog.class);
        popup.putExtra("ACTION", action);
        popup.putExtra("INTERVAL", interval);
        popup.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(popup);
    }

    /**
     * Launches the rollover dialog the same way as the break and meal dialogs. Any exception from
     * starting the activity is printed and swallowed, so onRollover still goes on to update its
     * preference.
     */
    private void showRolloverTimeDialog(String action, int interval){
        try {
            Log.d("IRIBaseActivity", "showRolloverTimeDialog " );
            Intent popup = new Intent(this, TimeRolloverDialog.class);
            popup.putExtra("ACTION", action);
            popup.putExtra("INTERVAL", interval);
            popup.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(popup);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Paired with releaseTimers in onStop. The tracker is a shared instance obtained through
     * getInstance with this activity as the argument.
     */
    private void startTimeTracker() {
        timeTracker = BreakMealTimeTracker.getInstance(this);
        timeTracker.addListener(null, this);
    }

    /**
     * Title, message and store text go to the status-bar fragment's notification-text, week-number
     * and store-number setters respectively. Each call does nothing when that fragment is not in
     * the layout.
     */
    @Override
    public void onTitleChanged(String title) {
        StatusBarFragment statusBarFragment =(StatusBarFragment) getFragmentManager()
                .findFragmentById(R.id.statusBarFragment);
        if (statusBarFragment != null) {
            statusBarFragment.setNotificationText(title);
        }
    }

    @Override
    public void onMessageChanged(String info) {
        StatusBarFragment statusBarFragment =(StatusBarFragment) getFragmentManager()
                .findFragmentById(R.id.statusBarFragment);
        if (statusBarFragment != null) {
            statusBarFragment.setWeekNumber(info);
        }

    }

    @Override
    public void onStoreChanged(String info) {
        StatusBarFragment statusBarFragment =(StatusBarFragment) getFragmentManager()
                .findFragmentById(R.id.statusBarFragment);
        if (statusBarFragment != null) {
            statusBarFragment.setStoreNumber(info);
        }
    }

    // Replace the main screen with given fragment
    private void replaceScreenFragment(Fragment screenFragment, String className) {
        // commit schedules the transaction instead of running it immediately, so the fragment is
        // attached later on the main thread. onCreate therefore keeps its own reference in
        // currentScreen rather than looking the fragment up. The class name serves as the
        // fragment's tag.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.screenLayout,screenFragment, className);
        fragmentTransaction.commit();
    }

    /**
     * The action-bar button and icon callbacks are forwarded to the current screen fragment. They
     * do nothing while currentScreen is null, for example when onCreate finished early.
     */
    @Override
    public void onLeftButtonClicked() {
        if (currentScreen != null) {
            currentScreen.onLeftButtonClicked();
        }

    }

    @Override
    public void onRightButtonClicked() {
        if (currentScreen != null) {
            currentScreen.onRightButtonClicked();
        }
    }

    @Override
    public void onRightIconClicked() {
        if (currentScreen != null) {
            currentScreen.onRightIconClicked();
        }
    }

    /**
     * The message-icon and drawer callbacks only write a debug log entry.
     */
    @Override
    public void onMessageToggled(MessageIcon messageIcon, Boolean toggled) {
        Log.d("IRIBaseActivity","onMessageIconSelected");
    }

    @Override
    public void onMessageBadgeReady(MessageIcon messageIcon) {
        Log.d("IRIBaseActivity","onMessageIconInitialize");
    }

    @Override
    public void onLeftIconClicked() {
        if (currentScreen != null) {
            currentScreen.onLeftIconClicked();
        }
    }

    @Override
    public void onDrawerRequested() {
        Log.d("IRIBaseActivity","onDrawerIconClicked");
    }

    // Checks for an open work-time or rollover record from the previous pay period
    private boolean hasOpenRolloverRecord(){
        // Returns true only when loadSundayRecords reports records and the first record's code is
        // "TW" or "OR". An empty list, any other code, or an exception gives false. For example, a
        // first record coded "OR" yields true, and one coded "XX" yields false.
        boolean returnVal = false;
        try{
            Log.d("IRIBaseActivity", "checkforRollOverRecordsFromPreviousPP");
            if(!TimeSheetManager.getInstance().loadSundayRecords(this)) return false;              // No open records found
            else{
                Log.d("IRIBaseActivity", "There is an Open Record from Previous Pay Period");
                if (TimeSheetManager.getInstance().getSundayRecords().size() > 0) {
                    String priorCode = TimeSheetManager.getInstance().getSundayRecords().get(0).getCode();
                    if (priorCode.contentEquals("TW") || priorCode.contentEquals("OR")) {
                        Log.d("IRIBaseActivity", "There is an Open Avtivity Type: " + priorCode);
                        returnVal =  true;
                    }
                }
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Must follow startTimeTracker. onStop calls it so the shared tracker no longer calls back
     * into this activity while it is stopped.
     */
    private void releaseTimers() {
        timeTracker.removeListener(this);
    }

    /**
     * All three load calls run on every call. The timer starts if any of them reports an open
     * record, and when isLoggedIn is true an in-store record labelled "SCRON" is stored first.
     * Exceptions from the loads and from the start are logged and swallowed.
     */
    public void startBreakAndMealTimers(boolean isLoggedIn){
        Log.e("IRIBaseActivity", "startBreakAndMealTimer ");
        try{
            boolean isActivityOpen = TimeSheetManager.getInstance().loadTwRecords(this);
            boolean isRollOverActivityOpen = TimeSheetManager.getInstance().loadOrRecords(this);
            boolean isPriorRolloverOpen = hasOpenRolloverRecord();
            if(isActivityOpen ||  isRollOverActivityOpen || isPriorRolloverOpen) {
                try {
                    if(isLoggedIn) {
                        LogUtil.storeInStoreRecord(IRIBaseActivity.this, TimeTrackingUtil.buildInStoreLog(this, null, -1, -1, "SCRON"));
                    }
                    timeTracker.startBreakMealTimer();
                } catch (Exception ex) {
                    Log.e("IRIBaseActivity", "Exception in break time start " + ex.getMessage());
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void stopBreakAndMealTimers(boolean isLoggedout){
        Log.e("IRIBaseActivity", "stopBreakAndMealTimer ");
        try {
            boolean isActivityOpen = TimeSheetManager.getInstance().loadTwRecords(this);
            boolean isRollOverActivityOpen = TimeSheetManager.getInstance().loadOrRecords(this);
            // Unlike startBreakAndMealTimers, the third condition here is the plain result of
            // loadSundayRecords, without the "TW" or "OR" code check in hasOpenRolloverRecord. The
            // stored record is labelled "LOGOUT" when isLoggedout is true and "SCROFF" otherwise,
            // and it is stored before the timer stops.
            boolean isPriorRolloverOpen = TimeSheetManager.getInstance().loadSundayRecords(this);
            if(isActivityOpen || isRollOverActivityOpen || isPriorRolloverOpen) {
                LogUtil.storeInStoreRecord(IRIBaseActivity.this, TimeTrackingUtil.buildInStoreLog(this,null,-1,-1,isLoggedout?"LOGOUT":"SCROFF"));
                timeTracker.stopBreakMealTimer(null);
            }
        } catch (Exception ex) {
            Log.e("IRIBaseActivity", "Exception in break time start " + ex.getMessage());
        }

    }

    /**
     * A public entry point for subclasses that writes the same status-bar text as onTitleChanged.
     * It does nothing when the status-bar fragment is missing.
     */
    public void setStatusBarLabel(String title) {
        StatusBarFragment statusBarFragment = (StatusBarFragment)getFragmentManager()
                .findFragmentById(R.id.statusBarFragment);
        if (statusBarFragment != null) {
            statusBarFragment.setNotificationText(title);
        }
    }

    /**
     * The configuration goes unchanged to the action-bar fragment found by id. It is dropped when
     * that fragment is not in the layout.
     */
    @Override
    public void onSettingsChanged(ActionBarConfig actionBarConfig) {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager()
                .findFragmentById(R.id.actionBarFragment);
        if (actionBarFragment != null) {
            actionBarFragment.updateActionBar(actionBarConfig);
        }

    }

    @Override
    public void onSettingsClicked() {
        // The settings button toggles the menu overlay. When opening, the items come from
        // currentScreen.buildMenuItems. A null result leaves the overlay hidden, while an empty
        // list still opens it.
        if (actionBarMenuLayout.getVisibility() == View.VISIBLE) {
            actionBarMenuLayout.setVisibility(View.GONE);
        }else{
            ArrayList<Integer> menuArray = currentScreen.buildMenuItems();
            // The menu-click intent goes to LocalBroadcastManager on every open attempt, even when the screen
            // offers no items.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.cysania.collection.intent.ACTION_MENU_CLIKED"));
            if (menuArray != null) {
                MenuViewAdapter menuAdapter = new MenuViewAdapter(this,menuArray);
                menuListView.setAdapter(menuAdapter);
                actionBarMenuLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Close the menu first if it is open
        if (actionBarMenuLayout.getVisibility() == View.VISIBLE) {
            actionBarMenuLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }


    @TargetApi(Build.VERSION_CODES.M)
    protected void checkPermissions() {
        for (String permission : IRIApplication.permissions) {
            int permissionChecked = checkSelfPermission(permission);
            if (permissionChecked != PackageManager.PERMISSION_GRANTED) {
                Intent permIntent = new Intent(IRIBaseActivity.this, PermissionCheckActivity.class);
                startActivity(permIntent);
            }
        }
    }

    /**
     * The tone plays on the system stream at volume 100, the maximum ToneGenerator accepts. A
     * Runnable posted 500 ms later stops it and releases the generator's native resources. Its
     * Handler is bound to the calling thread's looper, which for barcodes is scannerHandler's
     * thread. Errors are printed and swallowed, so a failed tone does not affect barcode handling.
     */
    private void playPromptTone() {
        try {
            Log.d("IRIBaseActivity", "playPromptTone Now");
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_PROMPT);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (toneGenerator != null) {
                            Log.d("IRIBaseActivity", "Stop Tone and Release Resources");
                            toneGenerator.stopTone();
                            toneGenerator.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } catch (final RuntimeException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the argument to dcssdkEstablishCommunicationSession and returns that call's result.
     * DCSSDK_RESULT_FAILURE is returned instead when scannerSdk is null or when any Throwable,
     * InternalError included, is raised.
     */
    public DCSSDKDefs.DCSSDK_RESULT executeScannerCommand(int command) {
        try {
            if (IRIApplication.scannerSdk != null) {
                return IRIApplication.scannerSdk.dcssdkEstablishCommunicationSession(command);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (InternalError ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
    }

    public boolean isChargingAc() {
        return acPowered;
    }

    public boolean isCharging() {
        return charging;
    }

    /**
     * The shouldFinishOn hooks are read by ActivityEventReceiver, and subclasses override them to
     * choose which broadcasts close them. Of these hooks, only shouldFinishOnLogout defaults to
     * true.
     */
    public boolean shouldFinishOnIdleTimeout() {
        return false;
    }


    public boolean shouldFinishOnLogout() {
        return true;
    }

    public boolean shouldFinishOnQualityCheck() { return false; }

    public boolean shouldFinishOnMissingVendors() { return false; }

    public boolean shouldFinishOnMissingReport() { return false; }

    public boolean shouldFinishOnHelp() { return false; }

    public boolean shouldFinishOnCollectionCompleted() { return false; }

    /**
     * These three and isSessionInvalid each return true exactly when AuthenticationManager has no
     * current employee. The matching broadcasts therefore finish the activity only after the
     * employee has signed out.
     */
    public boolean isCollectionProcessBlocked() {
        return (AuthenticationManager.getInstance(getApplicationContext()).getCurrentEmployee() == null);
    }

    public boolean isBackToCollectionBlocked() {
        return (AuthenticationManager.getInstance(getApplicationContext()).getCurrentEmployee() == null);
    }

    public boolean isCustomCollectionBlocked() {
        return (AuthenticationManager.getInstance(getApplicationContext()).getCurrentEmployee() == null);
    }

    public boolean shouldFinishOnAddClicked() {
        return false;
    }

    /**
     * Called once, in onCreate. The result is cast to ScreenFragment before use, so it has to be
     * one.
     */
    public abstract Fragment createScreenFragment() ;

    /**
     * Subclasses return false to have onCreate hide the action-bar layout.
     */
    public boolean isActionBarVisible() {
        return true;
    }

    public boolean isSessionInvalid() { // No employee is signed in
        return (AuthenticationManager.getInstance(getApplicationContext()).getCurrentEmployee() == null);
    }


    /**
     * Permissions are checked before the session, so PermissionCheckActivity can be started even
     * when this activity finishes at once. With no signed-in employee, no layout, receiver or
     * scanner delegate is set up, and Android goes straight to onDestroy without calling onStart
     * or onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        checkPermissions();
        if(isSessionInvalid()) {
            finish();
            return;
        }
        // The content view has to be set before the findViewById calls below, because each of them
        // returns null without it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_base);
        currentScreen = (ScreenFragment)createScreenFragment();
        replaceScreenFragment(currentScreen, currentScreen.getClassName());

        RelativeLayout actionBarLayout = (RelativeLayout)findViewById(R.id.actionBarLayout);
        if(isActionBarVisible()) {
            actionBarLayout.setVisibility(View.VISIBLE);
        } else {
            actionBarLayout.setVisibility(View.GONE);
        }
        actionBarMenuLayout = (RelativeLayout)findViewById(R.id.actionBarMenuLayout);
        actionBarMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarMenuLayout.setVisibility(View.GONE);
            }
        });

        menuListView = (ListView)findViewById(R.id.actionBarMenu);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                currentScreen.selectMenuItem(position);
                actionBarMenuLayout.setVisibility(View.GONE);

            }

        });

        // Constructing the receiver also registers it with LocalBroadcastManager, and onDestroy
        // unregisters it.
        eventReceiver = new ActivityEventReceiver(this);

        if (screenFilter == null) {
            screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, screenFilter);
        }
        // The activity takes the shared scanner list and makes itself the SDK delegate, so scanner
        // callbacks arrive here. Unlike the scanner helpers further down, these two calls expect
        // IRIApplication.scannerSdk to be non-null. loadScannerSettings then subscribes to the
        // event types chosen in preferences.
        scannerList = IRIApplication.scannerInfos;
        IRIApplication.scannerSdk.dcssdkSetDelegate(this);

        loadScannerSettings();
    }

    /**
     * Returning false keeps the platform from showing its own options menu, so the menu key opens
     * this activity's overlay through onSettingsClicked instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        onSettingsClicked();
        return false;
    }

    /**
     * The try block also absorbs the IllegalArgumentException that unregisterReceiver throws when
     * onCreate returned early and never registered screenReceiver. super.onDestroy runs after it
     * either way.
     */
    @Override
    protected void onDestroy() {
        try {
            if (eventReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
            }
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }



    /**
     * These five unregisters must match the registrations in onResume one for one. Unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Unregister broadcast listeners
        resumed = false;
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(storageReceiver);
        unregisterReceiver(shutdownReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(bluetoothReceiver);
        visible = false;
    }

    /**
     * True between onResume and onPause.
     */
    private boolean visible = false;
    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        resumed = true;
        // Register battery level receiver

        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Register receiver for device storage level changes
        IntentFilter iF = new IntentFilter();
        iF.addAction(android.content.Intent.ACTION_DEVICE_STORAGE_LOW);
        iF.addAction(android.content.Intent.ACTION_DEVICE_STORAGE_OK);

        // The sticky storage broadcast is returned on registration; clear the low-storage flag if storage is OK
        Intent intent = this.registerReceiver(storageReceiver, iF);
        if (intent != null) {
            if(null != intent.getAction()) {
                if(android.content.Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction())) {
                    IRIApplication.storageLow = false;
                }
            }
        }

        // Register for device shutdown broadcasts to write a log when that happens
        registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

        // The delegate is set again on every resume, so this activity becomes the SDK delegate
        // each time it returns to the foreground, even if another activity set itself as delegate
        // in the meantime.
        IRIApplication.scannerSdk.dcssdkSetDelegate(this);

        IntentFilter localfilter = new IntentFilter( "com.zebra.scannercontrol.connected" );
        localfilter.addAction( "com.zebra.scannercontrol.disconnected" );
        localfilter.addAction( "com.zebra.scannercontrol.available" );
        localfilter.addAction( "com.zebra.scannercontrol.conn.failed" );
        // Priority 2 lets notificationReceiver handle these ordered broadcasts before
        // lower-priority receivers, and its abortBroadcast then stops them from reaching those
        // receivers.
        localfilter.setPriority(2);
        registerReceiver(notificationReceiver, localfilter);

        // Bluetooth discovery and failed scanner connections are relayed as notifications.
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        bluetoothFilter.addAction("com.zebra.scannercontrol.conn.failed");
        registerReceiver(bluetoothReceiver, bluetoothFilter);
    }

    public boolean isUsbPowered() {
        return usbPowered;
    }

    private boolean loggingOut = false;

    /**
     * Set by the screen's logout before it broadcasts LOGOUT.
     */
    public void setLoggingOut(boolean loggingOut) {
        this.loggingOut = loggingOut;
    }

    /**
     * The listener is added before super.onStart, and onStop removes it before super.onStop, so
     * this activity listens to the tracker only between start and stop.
     */
    @Override
    protected void onStart() {
        Log.d("IRIBaseActivity", " onStart ");
        startTimeTracker();
        super.onStart();
    }

    @Override
    protected void onStop() {
        releaseTimers();
        super.onStop();
    }

    @Override
    public void onBreakTimerCountdown(int interval) {
        Log.d("IRIBaseActivity", "BreakTimeTracker Time Countdown started " + interval);
    }

    @Override
    public void onMealTimerCountdown(int interval) {

        Log.d("IRIBaseActivity", "MealTimeTracker Time Countdown started " + interval);
    }
    /**
     * Calendar's DAY_OF_WEEK is 1 on Sunday. On any other day the final check clears
     * IS_ROLLOVER_DIALOG_SHOWN at the end of every call, so each call with a positive interval
     * shows the dialog. On Sunday the flag stays set after the first showing. For example, on
     * Sunday with interval 30 and the flag false, the dialog is shown and the flag is set, and a
     * second Sunday call shows nothing. When the interval reaches TimeSheetUtils.regularMinutes,
     * the break and meal timers are also stopped.
     */
    @Override
    public void onRollover(int interval){
        try {
            Log.d("IRIBaseActivity","onTimeRollover"+interval);
            if(interval > 0){
                if (!PrefsUtil.getBoolean2(this, false, "IS_ROLLOVER_DIALOG_SHOWN")) {
                    showRolloverTimeDialog(ROLLOVER_TIME_ACTION, interval);
                    PrefsUtil.putBoolean(this, true, "IS_ROLLOVER_DIALOG_SHOWN");
                    if(interval >= TimeSheetUtils.regularMinutes){
                        Log.d("IRIBaseActivity","stop break time as countdown value is: "+interval);
                        stopBreakAndMealTimers(false);
                    }
                }else{
                    if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != 1){
                        PrefsUtil.putBoolean(this, false, "IS_ROLLOVER_DIALOG_SHOWN");
                    }
                }
            }
            if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != 1){
                PrefsUtil.putBoolean(this, false, "IS_ROLLOVER_DIALOG_SHOWN");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Nothing is shown or stored while the app is in the background. In the foreground with a
     * positive currentIntervalId, a stored notification count of zero leads to deleteTimeRecord on
     * the built log, and any other count leads to getRecordStatus. The dialog then receives
     * currentIntervalId as its INTERVAL. The "SHOW" in-store record is stored in the foreground
     * even when currentIntervalId is 0 or less.
     */
    @Override
    public void onBreakTimerExpired(int intervalAccrued, int intervalNotificationCount, int currentIntervalId) {
        Log.d("IRIBaseActivity", "onBreakTimeExpiryAlert intervalAccrued " + intervalAccrued);
        Log.d("IRIBaseActivity", "onBreakTimeExpiryAlert intervalNotificationCount " + currentIntervalId);
        if(!isAppInBackground(getApplicationContext())){
            Log.d("IRIBaseActivity", "Application not in background ");
            if(currentIntervalId > 0 ){
                if(TimeTrackingUtil.getNotificationCount(this,IInStoreNotificationLogManager.NotificationType.BREAK_TIME) == 0){
                    LogUtil.deleteTimeRecord(this,TimeTrackingUtil.buildNotificationLog(this,IInStoreNotificationLogManager.NotificationType.BREAK_TIME, intervalNotificationCount));
                }else{
                    LogUtil.getRecordStatus(this,TimeTrackingUtil.buildNotificationLog(this,IInStoreNotificationLogManager.NotificationType.BREAK_TIME, intervalNotificationCount));
                }
                showBreakTimeDialog(BREAK_TIME_ACTION,currentIntervalId);
            }
            LogUtil.storeInStoreRecord(this,TimeTrackingUtil.buildInStoreLog(this, IInStoreNotificationLogManager.NotificationType.BREAK_TIME,intervalAccrued, currentIntervalId,"SHOW"));

        } else {
            Log.d("IRIBaseActivity", "Application in background ");
        }
    }
    /**
     * Follows the same steps as onBreakTimerExpired, but with the MEAL_TIME notification type and
     * the meal dialog.
     */
    @Override
    public void onMealTimerExpired(int intervalAccrued, int intervalNotificationCount, int currentIntervalId) {
        Log.d("IRIBaseActivity", "onMealTimeExpiryAlert intervalAccrued " + intervalAccrued);
        Log.d("IRIBaseActivity", "onMealTimeExpiryAlert intervalNotificationCount " + currentIntervalId);
        if(!isAppInBackground(getApplicationContext())){
            Log.d("IRIBaseActivity", "Application in in foreground ");
            if(currentIntervalId > 0) {
                if(TimeTrackingUtil.getNotificationCount(this, IInStoreNotificationLogManager.NotificationType.MEAL_TIME) == 0){
                    LogUtil.deleteTimeRecord(this,TimeTrackingUtil.buildNotificationLog(this, IInStoreNotificationLogManager.NotificationType.MEAL_TIME, intervalNotificationCount));
                }else{
                    LogUtil.getRecordStatus(this,TimeTrackingUtil.buildNotificationLog(this, IInStoreNotificationLogManager.NotificationType.MEAL_TIME, intervalNotificationCount));
                }

                showMealTimeDialog(MEAL_TIME_ACTION,currentIntervalId);
            }
            LogUtil.storeInStoreRecord(this,TimeTrackingUtil.buildInStoreLog(this, IInStoreNotificationLogManager.NotificationType.MEAL_TIME,intervalAccrued, currentIntervalId,"SHOW"));
        } else {

            Log.d("IRIBaseActivity", "Application in background ");
        }
    }

    /**
     * Looks only at the most recent task from getRunningTasks, and reports background only when
     * that task's top activity belongs to another package. An empty task list or a
     * SecurityException gives false, so the app then counts as in the foreground.
     */
    public boolean isAppInBackground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
            if (!task.isEmpty()) {
                ComponentName topActivity = task.get(0).topActivity;
                if (!topActivity.getPackageName().equals(
                        context.getPackageName())) {
                    return true;
                }
            }
        }
        catch(SecurityException e) {
            Log.d("IRIBaseActivity", "Security Exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * The barcode is wrapped and handed to scannerHandler as message 30, so the listeners run on
     * the handler's thread rather than on the thread that made this call.
     */
    @Override
    public void onBarcodeScanned(byte[] barcodeData, int barcodeType, int scannerID) {
        Barcode barcode = new Barcode(barcodeData, barcodeType, scannerID);
        scannerHandler.obtainMessage(30, barcode).sendToTarget();
    }

    /**
     * Unlike the session events, this runs on the calling thread, not through scannerHandler. It
     * iterates scannerList and IRIApplication.deviceListeners without null checks. A known id gets
     * its enabled and address values updated and is marked not connected. An unknown id is copied
     * into a new entry. In the background, a device named S1 produces "S1 has appeared", sent with
     * the connected action.
     */
    @Override
    public void onScannerAppeared(ScannerInfo availableScanner) {

        for (ActivityLifecycleCallback l : scannerListeners) {
            if (l != null) {
                l.onScannerAppearing(availableScanner.getId());
            }
        }
        boolean found = false;
        // Find the scanner in the list
        for (ScannerInfo scanner : scannerList) {
            if (scanner.getId() == availableScanner.getId()) {
                scanner.setConnected(false);
                scanner.setEnabled(availableScanner.isEnabled());
                scanner.setAddress(availableScanner.getAddress());
                found = true;
                break;
            }
        }
        if (!found) {
            ScannerInfo scannerAdd = new ScannerInfo();
            scannerAdd.setConnected(false);
            scannerAdd.setId(availableScanner.getId());
            scannerAdd.setEnabled(availableScanner.isEnabled());
            scannerAdd.setAddress(availableScanner.getAddress());
            scannerAdd.setName(availableScanner.getName());
            scannerAdd.setModel(availableScanner.getModel());
            scannerList.add(scannerAdd);
        }
        for (IdleTimerAware l : IRIApplication.deviceListeners) {
            if (l != null) {
                l.refreshIdleState();
            }
        }
        if (IRIApplication.notificationAvailable) {
            if(isAppInBackground(getApplicationContext())) {
                Intent intent = new Intent();
                intent.setAction("com.zebra.scannercontrol.connected");
                intent.putExtra("notifications_text", availableScanner.getName() + " has appeared");
                sendOrderedBroadcast(intent, null);
            }
        }

        // When scannerSdk is set, this clears the shared list and fills it again from the SDK's
        // available and active scanner lists.
        refreshScannerList();

    }
    /**
     * Each add method creates its list the first time it is needed and appends without checking
     * for duplicates, so a listener added twice is called twice. Device listeners go into the
     * static IRIApplication list that all activities share.
     */
    public void addBarcodeListener(IdleTimerListener listener) {
        if (barcodeListeners == null) {
            barcodeListeners = new ArrayList<IdleTimerListener>();
        }
        barcodeListeners.add(listener);
    }

    public void addDeviceListener(IdleTimerAware listener) {
        if (IRIApplication.deviceListeners == null) {
            IRIApplication.deviceListeners = new ArrayList<IdleTimerAware>();
        }
        IRIApplication.deviceListeners.add(listener);
    }

    public void addScannerListener(ActivityLifecycleCallback listener) {
        if (scannerListeners == null) {
            scannerListeners = new ArrayList<ActivityLifecycleCallback>();
        }
        scannerListeners.add(listener);
    }

    /**
     * Returns the live list object rather than a copy, so callers see later changes and can change
     * it themselves.
     */
    public List<ScannerInfo> getScannerList() {
        return scannerList;
    }

    @Override
    public void onScannerDisappeared(int disappearingScannerID) {
        for (ActivityLifecycleCallback l : scannerListeners) {
            if (l != null) {
                l.onScannerRemoved(disappearingScannerID);
            }
        }
        boolean found = false;
        String text = "";

        // The break right after scannerList.remove is required. The iterator must not advance
        // after the list has been changed directly, or it throws ConcurrentModificationException.
        // Only the first entry with a matching id is removed.
        Iterator<ScannerInfo> itr = scannerList.iterator();
        while (itr.hasNext()) {
            ScannerInfo scanner = itr.next();
            if (scanner.getId() == disappearingScannerID) {
                scanner.isConnected();
                scannerList.remove(scanner);
                text = scanner.getName();
                found = true;
                break;
            }
        }
        if (!found) {
            Constants.log(Constants.DEBUG_TYPE.TYPE_DEBUG, "IRIBaseActivity", "ScannerAppEngine:dcssdkEventScannerDisappeared: scanner is not in list");

        }
        for (IdleTimerAware l : IRIApplication.deviceListeners) {
            if (l != null) {
                l.refreshIdleState();
            }
        }
        // The text names the scanner when it was found, for example "S1 has disappeared", and
        // otherwise reads "Scanner has disappeared". It is sent with the connected action, which
        // notificationReceiver's filter includes.
        if (IRIApplication.notificationAvailable) {
            StringBuilder sb = new StringBuilder();
            if (!found) {
                sb.append("Scanner has disappeared");
            } else {
                sb.append(text + " has disappeared");
            }
            if(isAppInBackground(getApplicationContext())) {
                Intent intent = new Intent();
                intent.setAction("com.zebra.scannercontrol.connected");
                intent.putExtra("notifications_text", sb.toString());
                sendOrderedBroadcast(intent, null);
            }
        }
        // IRIApplication.btDevice is cleared only when its scanner id matches the one that
        // disappeared.
        if (IRIApplication.btDevice != null) {
            if (disappearingScannerID == IRIApplication.btDevice.getScannerId())
                IRIApplication.btDevice = null;
        }
        refreshScannerList();
    }

    /**
     * Both session callbacks post to scannerHandler: message 31 carries the ScannerInfo, and
     * message 32 carries the id boxed as an Integer.
     */
    @Override
    public void onScannerSessionEstablished(ScannerInfo activeScanner) {
        scannerHandler.obtainMessage(31, activeScanner).sendToTarget();
    }

    @Override
    public void onScannerSessionTerminated(int activeScannerID) {
        scannerHandler.obtainMessage(32, activeScannerID).sendToTarget();
    }

    /**
     * Ends the session, clears IRIApplication.btDevice and refreshes the list. The method does
     * nothing when scannerSdk is null.
     */
    public void disconnectScanner(int scannerId) {
        if (IRIApplication.scannerSdk != null) {
            IRIApplication.scannerSdk.dcssdkTerminateCommunicationSession(scannerId);
            IRIApplication.btDevice = null;
            refreshScannerList();

        }
    }

    /**
     * Passes the flag straight to the SDK, and does nothing when scannerSdk is null.
     */
    public void enableScannerDetection(boolean enable) {
        if (IRIApplication.scannerSdk != null) {
            IRIApplication.scannerSdk.dcssdkEnableAvailableScannersDetection(enable);
        }
    }

    /**
     * Preferences are read from "BarcodeScannerPrefs" into IRIApplication fields, and the five
     * event flags are combined with bitwise OR into one subscription mask. With the defaults, the
     * mask holds appearance, disappearance, session establishment, session termination and
     * barcode, but not image or video. Detection is enabled before the subscription call. This
     * method does not check whether scannerSdk is null.
     */
    public void loadScannerSettings() {
        SharedPreferences mPrefs = getSharedPreferences("BarcodeScannerPrefs", Context.MODE_PRIVATE);
        int barcodeEvent = 0;

        IRIApplication.opMode = mPrefs.getInt("MOT_SETTING_OPMODE", DCSSDKDefs.DCSSDK_CONN_TYPES.DCSSDK_CONNTYPE_BT_NORMAL.value);
        IRIApplication.scannerDetection = mPrefs.getBoolean("MOT_SETTING_SCANNER_DETECTION", true);
        IRIApplication.eventImage = mPrefs.getBoolean("MOT_SETTING_EVENT_IMAGE", false);
        IRIApplication.eventVideo = mPrefs.getBoolean("MOT_SETTING_EVENT_VIDEO", false);
        IRIApplication.eventActive = mPrefs.getBoolean("MOT_SETTING_EVENT_ACTIVE", true);
        IRIApplication.availableEvents = mPrefs.getBoolean("MOT_SETTING_EVENT_AVAILABLE", true);
        IRIApplication.eventBarcode = mPrefs.getBoolean("MOT_SETTING_EVENT_BARCODE", true);

        IRIApplication.notificationAvailable = mPrefs.getBoolean("MOT_SETTING_NOTIFICATION_AVAILABLE", true);
        IRIApplication.notificationActive = mPrefs.getBoolean("MOT_SETTING_NOTIFICATION_ACTIVE", true);
        IRIApplication.barcodeNotifications = mPrefs.getBoolean("MOT_SETTING_NOTIFICATION_BARCODE", true);
        IRIApplication.notificationImage = mPrefs.getBoolean("MOT_SETTING_NOTIFICATION_IMAGE", false);
        IRIApplication.notificationVideo = mPrefs.getBoolean("MOT_SETTING_NOTIFICATION_VIDEO", false);
        if (IRIApplication.availableEvents) {
            barcodeEvent |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE.value
                    | DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value;
        }
        if (IRIApplication.eventActive) {
            barcodeEvent |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value
                    | DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION.value;
        }
        if (IRIApplication.eventBarcode) {
            barcodeEvent |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value;
        }
        if (IRIApplication.eventImage) {
            barcodeEvent |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_IMAGE.value;
        }
        if (IRIApplication.eventVideo) {
            barcodeEvent |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_VIDEO.value;
        }

        IRIApplication.scannerSdk.dcssdkEnableAvailableScannersDetection(true);
        IRIApplication.scannerSdk.dcssdkSubsribeForEvents(barcodeEvent);

    }

    /**
     * Removes only the first equal entry, so a listener that was added twice needs two calls. Does
     * nothing when the list is null.
     */
    public void removeBarcodeListener(IdleTimerListener listener) {
        if (barcodeListeners != null) {
            barcodeListeners.remove(listener);
        }
    }

    /**
     * This clears the list before passing it to scannerSdk.dcssdkGetAvailableScannersList and scannerSdk.dcssdkGetActiveScannersList. Because scannerList
     * aliases IRIApplication.scannerInfos, the shared list is empty until those calls add to it.
     */
    public void refreshScannerList() {
        // When scannerSdk is set, scannerList must be non-null, because it is cleared before the
        // SDK fills it. Available scanners are added before active ones.
        if (IRIApplication.scannerSdk != null) {
            scannerList.clear();
            IRIApplication.scannerSdk.dcssdkGetAvailableScannersList(scannerList);
            IRIApplication.scannerSdk.dcssdkGetActiveScannersList(scannerList);
        }
    }

    /**
     * The action and the text travel to NotificationsIntentService as the intent_action and
     * intent_data extras.
     */
    public void startNotificationService(String action, String data) {
        Intent scanNotification = new Intent(this, NotificationsIntentService.class);
        scanNotification.putExtra("intent_action", action);
        scanNotification.putExtra("intent_data", data);
        startService(scanNotification);
    }

    /**
     * Every entry whose id matches gets the new enabled state, since the loop does not stop at the
     * first match. scannerList is then pointed at the shared list and the SDK is told. Nothing
     * happens when scannerSdk is null.
     */
    public void setScannerActive(int scannerID, boolean state) {
        if (IRIApplication.scannerSdk != null) {
            if(IRIApplication.scannerInfos != null) {
                for (ScannerInfo info : IRIApplication.scannerInfos) {
                    if (info != null) {
                        if (info.getId() == scannerID) {
                            info.setEnabled(state);
                        }
                    }
                }
                scannerList = IRIApplication.scannerInfos;
            }
            IRIApplication.scannerSdk.setScannerEnabled(state, scannerID);
        }
    }
    /**
     * The ternary just returns IRIApplication.mainHandler, which is null when that field has not
     * been set.
     */
    private Handler getSharedHandler(){
        return (IRIApplication.mainHandler != null) ? IRIApplication.mainHandler : null;
    }

}

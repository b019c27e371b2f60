/*
 * Base fragment for custom-collection screens. It routes barcodes from three sources into
 * CollectionDatabase: the built-in reader, a paired Bluetooth scanner and the camera. It also
 * holds shared answer, validation, navigation and dialog helpers for subclasses. In onResume the
 * built-in reader is fetched and registered with this fragment as its barcode and trigger
 * listener; onPause detaches it. Each decoded code is turned by onBarcodeEvent into a ScanHandler
 * message, and the handler submits it on the UI thread. The Bluetooth and camera paths build a
 * scanner config and pass it to CollectionDatabase.connectScanner. onCreate must run first, since
 * it sets appContext, scanHandler, btScanUtils and collectionData's keys. Completion, quality
 * check, sign-off and store-data deletion share static flags in CustomCategoryManager and
 * IllustrationConfig and announce state changes with local broadcasts.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.bluetooth.scan.BtScanUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.camera.BarcodeHelper;
import app.camera.CustomCategoryManager;
import app.camera.DialogHelper;
import app.camera.FormatUtils;
import app.camera.IllustrationConfig;
import scanner.BluetoothDeviceInfo;
import scanner.CollectionDatabase;
import app.scanner.ScannerConfigFactory;
import app.task.QuestionCache;
import app.task.QuestionRecord;
import app.task.ShelfQuestion;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.timesheet.TimeSheetManager;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.CustomAnswerDetails;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRICheckBox;
import com.cysania.collection.ui.IRIRadioButton;
import com.cysania.collection.ui.activities.IRICustomMainActivity;
import com.cysania.collection.ui.activities.IRICustomQCReviewCategoryActivity;
import com.cysania.collection.ui.activities.IRICustomQualityCheckActivity;
import com.cysania.collection.ui.activities.IRINewItemCameraActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;
import com.cysania.collection.ui.activities.IRIUserInformationActivity;
import com.cysania.collection.ui.timesheet.InStoreTimesheetHomeActivity;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Subclasses change behaviour through the hooks onCollectionReady, shouldKeepScanning, setScanIcon
 * and isSaveable. Each of these is a no-op or returns a fixed default here.
 */
public abstract class BaseCustomScreenFragment extends BaseCollectionScreenFragment implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    public static final String logTag = BaseCustomScreenFragment.class.getSimpleName();

    /**
     * Static, so one flag covers every instance. It is true between an onResume and the next
     * onPause. Scans that arrive while it is false play the prompt tone.
     */
    private static boolean scannerResumed = false;

    /**
     * Set only in onResume, and only when the scanner settings name the internal scanner type. It
     * stays null otherwise, and then onPause and resetInternalScanner skip it.
     */
    protected BarcodeReader barcodeReader;

    protected boolean dirty;

    protected boolean scannerPaired;

    protected boolean scanEnabled;

    /**
     * Key of the task being collected. onCreate fills it from the base-class week, task and store
     * numbers and the current employee. Every TaskDataSource call here is scoped by it.
     */
    public TaskInfo collectionData = new TaskInfo();

    TaskDataSource collectionManager = TaskManager.getInstance();

    CustomCategoryManager collectionState = CustomCategoryManager.getInstance();

    /**
     * Read by startQualityCheck and saveAndComplete. While it is false, both call
     * onCollectionReady before going on.
     */
    protected boolean collectionCompleted = false;

    protected View rootView;

    protected LinearLayout contentLayout;

    /**
     * Static, so it outlives this instance. markCollectionDone sets it.
     */
    protected static boolean collectionStarted = false;

    private BtScanUtils btScanUtils;
    /**
     * The host activity, stored in onCreate. deleteStoreData uses it for its dialogs and
     * isBluetoothReady uses it for permission checks. While it is null, isBluetoothReady returns
     * false on API 31 and above.
     */
    private Context appContext;

    protected ScrollView scrollView;

    protected QuestionCache questionCache;
    protected String lastScanData;

    protected int repeatIndex;

    /**
     * Refers to the map returned by ShelfQuestion.getSharedCache(). saveCollectionData clears and
     * refills the map that the same call returns.
     */
    protected HashMap<String, Object> defaultValues = ShelfQuestion.getSharedCache();
    /**
     * Holds the SPP-mode error dialog, so that configureBluetoothScanner does not open a second
     * one while the first is still showing.
     */
    protected AlertDialog alertDialog = null;

    protected int pendingCount = 0;

    protected boolean scanReady = false;

    protected boolean pendingAction = false;

    public String scanMode = null;

    protected LayoutInflater layoutInflater = null;

    protected int groupLoopId = 9000;

    // Row being filled, and the row being edited (-1 when none).
    protected int currentIndex = 0;

    protected int editingIndex = -1;

    protected ArrayList<String> answerKeys = new ArrayList<String>();

    protected int selectionIndex = -1;

    protected int retryCount = 0;
    protected int errorCount = 0;

    protected int anchorIndex = -1;
    protected int referenceIndex = -1;
    protected int checkedIndex = -1;

    protected boolean reviewing = false;

    protected int statusCode = 0;

    protected boolean inputLocked = false;
    /**
     * Created in onCreate. The no-argument Handler constructor binds it to the looper of the
     * creating thread.
     */
    protected MainHandler mainHandler = null;

    /**
     * Static nested, so it holds no reference to the fragment. It adds no behaviour to Handler.
     */
    protected static class MainHandler extends Handler {
        public MainHandler() {
        }
    }

    /**
     * Limits connectScanner to one Bluetooth status toast per fragment instance.
     */
    protected boolean toastShown = false;

    /**
     * onAttach casts the host activity to this interface. Any host other than the two
     * quality-check activities must implement it.
     */
    public interface ToastListener {
        void showToast(final String message, final int duration);
    }

    protected ToastListener toastListener = null;

    /**
     * Created in onCreate. configureBluetoothScanner gives it to the Bluetooth scanner config.
     */
    protected ScanHandler scanHandler = null;

    /**
     * Each message must carry the scanned code under the key from R.string.upc. onBarcodeEvent() builds
     * messages that way.
     */
    public class ScanHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the fragment reachable. A message
         * that arrives after the fragment is collected is dropped.
         */
        private WeakReference<BaseCustomScreenFragment> fragmentRef;

        public ScanHandler(BaseCustomScreenFragment fragment) {
            fragmentRef = new WeakReference<BaseCustomScreenFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("ScreenFragment", "handleMessage");
            super.handleMessage(msg);
            // The message is ignored when the fragment is gone or has no activity. It is also
            // ignored when the key string cannot be resolved.
            final BaseCustomScreenFragment fragment = fragmentRef.get();

            if (fragment != null) {
                Bundle bundle = msg.getData();
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    final String upc = bundle.getString(activity.getResources().getString(R.string.upc));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both the scanMode write and the choice of submit call run on the UI
                            // thread, after handleMessage has returned.
                            scanMode = "S";
                            String configName = SettingsManager.getInstance().getScannerSettings(fragment.getActivity()).getName();
                            // The mode is "I" only when the configured scanner name equals the
                            // fixed name "@@@$$$" (also checked by onScannerPairedCheck). Any
                            // other name gives "S".
                            String mode = configName.contentEquals("@@@$$$") ? "I" : "S";

                            // A "PRO" subtask (case ignored) goes through submitScan with fixed
                            // flags. Every other subtask uses submitBarcode, passing
                            // shouldKeepScanning() so subclasses can set the continue flag.
                            if (subTaskType != null && subTaskType.equalsIgnoreCase("PRO")) {
                                CollectionDatabase database = CollectionDatabase.getInstance(fragment.getActivity());
                                database.submitScan(upc, mode, false, false, true);
                            } else {
                                CollectionDatabase database = CollectionDatabase.getInstance(fragment.getActivity());
                                database.submitBarcode(upc, mode, shouldKeepScanning(), true);
                            }
                        }
                    });

                    // Checked here on the handler's thread right away, not inside the posted
                    // runnable. The tone therefore depends on the flag's value at delivery.
                    if(scannerResumed == false)
                        playPromptTone();
                } else
                    Log.i("shelfcollection", "####### Ignoring the scan data #########");
            }
        }
    }

    /**
     * Static with a weak reference to the activity. Cancelling the dialog finishes that activity
     * if it is still reachable. It is attached to the SPP-mode error dialog.
     */
    private static class ActivityCancelListener implements DialogInterface.OnCancelListener {
        private WeakReference<Activity> activityRef = null;

        public ActivityCancelListener(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onCancel(DialogInterface dlg) {
            if (activityRef.get() != null)
                activityRef.get().finish();
        }
    }

    /**
     * Cast from the host activity in onAttach under the same rule as ToastListener.
     */
    public interface ActivityListener {
        public void startIdleTimer();
    }

    protected ActivityListener activityListener = null;

    protected String lastUpc = null;

    /**
     * Makes markCompleted act only once per fragment instance.
     */
    protected boolean completionSent = false;

    /**
     * Per-question answer counters. requiredCount above zero marks a required item.
     * hasUnsavedAnswers, canSubmitAnswers and startQualityCheck compare answeredCount with
     * totalCount and with zero.
     */
    protected class AnswerItem {
        public int id;
        public int totalCount;
        public int answeredCount;
        public int requiredCount;
    }

    protected boolean recoverPending = false;
    protected ArrayList<Long> itemIds = new ArrayList<Long>();
    protected ArrayList<AnswerItem> answerItems = new ArrayList<AnswerItem>();

    /**
     * Used by startTimesheet's error dialog. Dismissing that dialog by cancel sends the
     * COLLECTION_COMPLETED broadcast.
     */
    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dlg) {
            sendCollectionCompletedBroadcast();
        }
    };

    /**
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        // Clears the shared flag, so scans that arrive while no screen is resumed play the prompt
        // tone.
        super.onPause();

        scannerResumed = false;

        // onResume adds both listeners again.
        if (barcodeReader != null) {
            // Detaching both listeners stops a paused fragment from receiving reads and trigger
            // presses.
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.removeTriggerListener(this);
        }
    }

    /**
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        // The flag is set before the reader is set up and before super.onResume runs.
        scannerResumed = true;

        // With no scanner settings, or a type other than the internal scanner, no reader is
        // fetched or registered.
        if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null) {

            if (SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.INTERNAL_SCANNER) {

                barcodeReader = BarcodeHelper.getReader(getActivity());
                if (barcodeReader != null) {

                    // register bar code event listener
                    barcodeReader.addBarcodeListener(this);

                    try {
                        // In client control mode the reader does not act on the trigger by itself.
                        // onTriggerEvent drives aim, light and decode from each trigger state. If
                        // the property is rejected, a toast is shown and setup goes on.
                        barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
                    } catch (UnsupportedPropertyException e) {
                        Toast.makeText(getActivity(), "Failed to apply properties", Toast.LENGTH_SHORT).show();
                    }

                    // The trigger listener is added even if the control-mode property failed. The
                    // default properties from BarcodeHelper are applied last.
                    barcodeReader.addTriggerListener(this);
                    // set the scanner default properties
                    barcodeReader.setProperties(BarcodeHelper.defaultSettings());
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {
        try {
            barcodeReader.aim(triggerStateChangeEvent.getState());
            barcodeReader.light(triggerStateChangeEvent.getState());
            barcodeReader.decode(triggerStateChangeEvent.getState());
        } catch (ScannerNotClaimedException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Scanner is not claimed", Toast.LENGTH_SHORT).show();
        } catch (ScannerUnavailableException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Scanner unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent barcodeReadEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String barCodeData = new String(barcodeReadEvent.getBarcodeData());

                // A new handler is made for every scan. If a subclass's createScanHandler returns
                // null, reader scans are dropped here.
                Handler handler = createScanHandler();
                if(handler != null)
                {
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString(getResources().getString(R.string.upc), barCodeData);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
        // Decode failures are only logged. The user sees no prompt or tone.
        Log.w("Barcode Failure Msg", "BarCode is Failed to decode");
    }

    /**
     * Passes scanned data on for processing while the fragment is attached.
     */
    public void onScanDataReceived(String upc) {
        // The same routing as ScanHandler, but the mode is fixed to "I" and the call is direct,
        // with no handler hop. It runs on the caller's thread.
        if (getActivity() != null) {
            scanMode = "S";
            if (subTaskType != null && subTaskType.equalsIgnoreCase("PRO")) {
                CollectionDatabase database = CollectionDatabase.getInstance(getActivity());
                database.submitScan(upc, "I", false, false, true);
            } else {
                CollectionDatabase database = CollectionDatabase.getInstance(getActivity());
                database.submitBarcode(upc, "I", shouldKeepScanning(), true);
            }

            if(scannerResumed == false)
                playPromptTone();
        } else
            Log.i("shelfcollection", "####### Ignoring the scan data #########");
    }

    /**
     * Claims the reader again, then calls onScanAccepted with mode 2, the same value
     * connectScanner passes when a Bluetooth scanner is already connected. Any exception from
     * claim propagates to the caller.
     */
    public void resetInternalScanner() throws ScannerUnavailableException {
        if (barcodeReader != null) {
            barcodeReader.claim();
            onScanAccepted(null, 2);
        }
    }

    /**
     * If the specified view is a container view then this method sets its enabled
     * state and recursively that of all its children.
     */
    protected void setViewsEnabled(View view, boolean enabled) {
        // A non-container view passed in directly is left unchanged: childCount stays 0 and
        // setEnabled is called only in the ViewGroup branch. Containers are enabled or disabled
        // before their children.
        int childCount = 0;
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            childCount = viewGroup.getChildCount();
            view.setEnabled(enabled);
        }

        for (int i = 0; i < childCount; i++) {
            View ccView = ((ViewGroup) view).getChildAt(i);
            if (ccView instanceof ViewGroup) {
                setViewsEnabled(ccView, enabled);
            } else if (ccView instanceof View) {
                ccView.setEnabled(enabled);
            }
        }
    }

    /**
     * Validates input entered into the UI against its input mask and its min and max values.
     */
    protected boolean validateInput(String dataPattern, String dataType, String inputMask, float minValue, float maxValue, float numDecimals) {
        // Two stages: the mask check, then the range check. The first failure shows its own dialog
        // and returns false, so at most one dialog appears per call.
        if (!FormatUtils.validateValue(dataPattern, dataType, inputMask, numDecimals)) {
            String errorString = inputMask;
            // For a "double" with decimals, the error shows the pattern from formatNumberPattern
            // instead of the raw mask. For example, 2 decimals may print a two-place pattern. If
            // the helper returns null, the raw mask is kept.
            if ((numDecimals > 0) && (dataType.equals("double"))) {
                String formatted = FormatUtils.formatNumberPattern(numDecimals);
                if (formatted != null)
                    errorString = formatted;
            }

            DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title),
                    getActivity().getResources().getString(R.string.custom_error_inputmask) + errorString, null, null);
            return false;
        }

        boolean rangeError = false;

        // The range is checked only for "double" (parsed as float) and "integer" (parsed as int,
        // as parseAnswerValue stores it; a number beyond int range is a range error). Other types
        // pass once the mask check succeeds.
        if (dataType.equalsIgnoreCase("double")) { // check if quantity value is within min and max threshold
            float doubleValue = Float.parseFloat(dataPattern);
            if (!FormatUtils.inRange(doubleValue, minValue, maxValue)) {
                rangeError = true;
            }
        } else if (dataType.equalsIgnoreCase("integer")) {
            try {
                long longValue = Integer.parseInt(dataPattern);
                if (!FormatUtils.inRange(longValue, minValue, maxValue)) {
                    rangeError = true;
                }
            } catch (NumberFormatException e) {
                rangeError = true;
            }
        }

        if (rangeError) {
            String error = String.format(getResources().getString(R.string.acceptable_range_title), dataPattern);
            String min = "";
            String max = "";
            // Float.toString switches to E notation for values of 10^7 and above. For example,
            // maxValue 1.0E7 prints "1.0E7", so both bounds are shown rounded to whole numbers
            // (10000000). Smaller bounds print as floats, such as "5.0".
            if (String.valueOf(maxValue).contains("E")) {
                min = getActivity().getResources().getString(R.string.min_value) + " " + ":" + " " + Math.round(minValue);
                max = getActivity().getResources().getString(R.string.max_value) + " " + ":" + " " + Math.round(maxValue);
            } else {
                min = getActivity().getResources().getString(R.string.min_value) + " " + ":" + " " + minValue;
                max = getActivity().getResources().getString(R.string.max_value) + " " + ":" + " " + maxValue;
            }
            String acceptableRange = getResources().getString(R.string.acceptable_range) + " " + ":" + " ";
            DialogHelper.showShelfDialog(getActivity(), getResources().getString(R.string.shelf_error_title), error, acceptableRange, min, max, null, null);
            return false;
        }
        return true;
    }

    @Override
    public void onLeftIconClicked() {
        // The base isSaveable always returns false, so unless a subclass overrides it the left
        // icon finishes the activity.
        if (!isSaveable()) {
            getActivity().finish();
        }
    }

    /**
     * A confirmation is asked for only when the current employee has at least one entry for this
     * task. Otherwise a message says there is nothing to delete.
     */
    public void deleteStoreData() {
        int cnt = collectionManager.countEmployeeEntries(getActivity(), collectionData);
        if (cnt > 0) {
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The order of steps: the task's rows and records are removed;
                        // saveCollectionData then inserts a fresh record and sets the preview
                        // flags; the task activity is removed and a time event is written. One
                        // eventTime stamps both the new record and the time event.
                        collectionManager.deleteTasks(appContext, collectionData);
                        collectionState.saveCategories(appContext, collectionData);
                        collectionManager.deleteQcRecord(appContext, collectionData);
                        collectionManager.deleteTask(appContext, collectionData);
                        collectionManager.deleteCollectionRows(getActivity(), collectionData, -1, -1, -1, -1, false);
                        long eventTime = System.currentTimeMillis();
                        saveCollectionData(eventTime);
                        collectionManager.deleteTaskActivity(getActivity(), collectionData);
                        updateCollectionTime(eventTime);

                        // Receivers of the state-changed broadcast are told before the main screen
                        // is relaunched.
                        Intent collectionStateIntent = new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(collectionStateIntent);

                        Intent intent = null;
                        intent = new Intent(getActivity(), IRICustomMainActivity.class);

                        writeExtras(intent);
                        intent.putExtra("startIdleTimer", true);

                        // CLEAR_TOP finishes the activities above an existing main activity
                        // instance, so the user returns to the main screen and not to this task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } catch (Exception e) {
                        // Any exception ends the sequence and is only logged. Deletes that already
                        // ran stay done, and no broadcast or navigation happens.
                        LogUtil.logAppMessage(appContext.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.ERROR);
                    }
                }
            };

            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            DialogHelper.showYesNoMessageDialog(appContext, R.string.delete_store_data, positiveListener, negativeListener, null);

        } else {
            DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            };
            DialogHelper.showOkMessageDialog(appContext, R.string.delete_store_data_empty, null, cancel);

        }
    }

    protected void onCollectionReady() {
    }

    protected boolean shouldKeepScanning() {
        return true;
    }

    protected void onScanAccepted(View view, int mode) {
        setScanIcon(view, mode);
    }

    protected void setScanIcon(View view, int mode) {
    }

    protected boolean isSaveable() {
        return false;
    }

    //------------------------------------------------------------
    // Methods for Bluetooth scanner support
    //------------------------------------------------------------
    protected boolean isBluetoothReady(String scannerName) {
        // Below API 31 only pairing is checked. From API 31, BLUETOOTH_CONNECT and BLUETOOTH_SCAN
        // must both be granted before the bonded list is read. Any exception gives false.
        try {
            if (android.os.Build.VERSION.SDK_INT < 31) {
                return isDevicePaired(scannerName);
            } else {
                if ((appContext != null) &&
                        (appContext.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) &&
                        (appContext.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED)) {
                    return isDevicePaired(scannerName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Matches by device name against the bonded set. A null name returns false. So does a missing
     * default adapter, through the caught exception.
     */
    private boolean isDevicePaired(String scannerName) {
        if (scannerName != null) {
            try {
                BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> myPairedDevices = myBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice btd : myPairedDevices) {
                    if (scannerName.equals(btd.getName())) {
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Two independent steps. First, when the named scanner is paired and bonded, the current
     * connection decides which one-time toast is shown. Second, whenever btUtils can handle the
     * name, configureBluetoothScanner runs, whatever the first step found.
     */
    protected void connectScanner(String scannerName) {
        BtScanUtils btUtils = new BtScanUtils(getActivity().getApplicationContext());
        if (isBluetoothReady(scannerName) && btUtils.isNamedScannerBonded(scannerName)) {
            CollectionDatabase database = CollectionDatabase.getInstance(getActivity());
            if (database.getConnectedScanner() == null) {
                Log.i("shelf display", "@@@@@ Scanner is not connected @@@@@");
                if (toastShown == false) {
                    if (toastListener != null) {
                        toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_configure_toast), 30000);
                    }
                    toastShown = true;
                }
            } else {
                Log.i("shelf collection", "@@@@ Scanner is already connected @@@@");
                onScanAccepted(null, 2);
                if (toastShown == false) {
                    if (toastListener != null) {
                        toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
                    }
                    toastShown = true;
                }
            }
        }

        if (btUtils.canHandleScanType(scannerName)) {
            configureBluetoothScanner();
        }
    }

    private void configureBluetoothScanner() {
        // The configured scanner name is used both for the bond check and as the config's address.
        // The app name is set as the config name.
        String scannerName = SettingsManager.getInstance().getScannerSettings(getActivity()).getName();
        if (isBluetoothReady(scannerName)) {
            if (btScanUtils.isNamedScannerBonded(scannerName)) {
                ScannerConfigFactory factory = ScannerConfigFactory.getInstance();
                ScannerConfigFactory.BluetoothScannerConfig scannerConfig = (ScannerConfigFactory.BluetoothScannerConfig) factory.createConfig(IScannerManager.ScannerType.BLUETOOTH_SCANNER);
                scannerConfig.address = SettingsManager.getInstance().getScannerSettings(getActivity()).getName();
                scannerConfig.name = getActivity().getString(R.string.app_name);

                scannerConfig.setHandler(scanHandler);

                CollectionDatabase database = CollectionDatabase.getInstance(getActivity());
                database.connectScanner(scannerConfig);
            } else {
                // A dialog that is already showing makes this call return, so repeated calls do
                // not stack dialogs. A stored dialog that is no longer showing is cancelled and
                // replaced.
                if (alertDialog != null) {
                    if (alertDialog.isShowing())
                        return;

                    alertDialog.cancel();
                    alertDialog = null;
                }

                // Cancelling this dialog finishes the host activity through
                // ActivityCancelListener.
                alertDialog = DialogHelper.showOkDialogFromResources(getActivity(), R.string.scanner_not_in_spp_mode_error_title,
                        R.string.scanner_not_in_spp_mode_error_msg, null, new ActivityCancelListener(getActivity()));
            }
        }
    }

    //------------------------------------------------------------
    // Methods for Camera scanner support
    //------------------------------------------------------------
    public void startCameraScanner() {
        // Does nothing while detached, because the config needs the activity as its context.
        if (getActivity() == null)
            return;

        configureCameraScanner();
    }

    /**
     * The config names the scanner layout and the view ids of its viewfinder and preview.
     * CollectionDatabase gets these, with the activity as context.
     */
    private void configureCameraScanner() {
        Log.i("ScreenFragment", "@@@@@@@@@@ configureCameraScanner @@@@@@@@@@");
        ScannerConfigFactory factory = ScannerConfigFactory.getInstance();
        ScannerConfigFactory.CameraScannerConfig scannerConfig = (ScannerConfigFactory.CameraScannerConfig) factory.createConfig(IScannerManager.ScannerType.DEVICE_CAMERA);

        scannerConfig.layoutId = com.cysania.collection.R.layout.scanner_layout;
        scannerConfig.viewfinderId = com.cysania.collection.R.id.viewfinder_view;
        scannerConfig.previewId = com.cysania.collection.R.id.preview_view;

        scannerConfig.setContext(getActivity());

        CollectionDatabase database = CollectionDatabase.getInstance(getActivity());
        database.connectScanner(scannerConfig);
    }


    /**
     * Builds the tag that finds an answer button in rootView. For example, topIdx -1, childIdx 3,
     * answerId 12 gives "ANSWERPREFIX_3_12", and topIdx 1 gives "ANSWERPREFIX_1_3_12". The buttons
     * must carry the same tags.
     */
    protected String buildAnswerTag(int topIdx, int childIdx, int answerId) {

        if(topIdx == -1)
        {
            return "ANSWERPREFIX_" + childIdx + "_" + answerId;
        }else
            return "ANSWERPREFIX_" + topIdx + "_" + childIdx + "_" + answerId;
    }

    /**
     * Joins the ids of the checked buttons with "|" in getAnswers order. For example, checked
     * answers 4 and 7 give "4|7", and none checked gives "". An answer with no tagged button is
     * skipped.
     */
    protected String collectCheckedAnswers(int topIdx, int childIdx, ShelfQuestion question) {
        StringBuilder answerString = new StringBuilder();

        List<CustomAnswerDetails> answers = question.getAnswers();
        for (CustomAnswerDetails answer : answers) {
            String answerTag = buildAnswerTag(topIdx, childIdx, answer.getAnswerId());
            View possibleButton = rootView.findViewWithTag(answerTag);
            if ((possibleButton instanceof CompoundButton) && ((IRICheckBox) possibleButton).isChecked()) {
                answerString.append(answer.getAnswerId());
                answerString.append("|");
            }
        }

        if (answerString.length() > 0) {
            answerString.deleteCharAt(answerString.length() - 1); //-- remove last separator
        }
        return answerString.toString();
    }

    @Override
    public boolean addMenuItems(ArrayList<Integer> readOnlyMenuItems) {

        Integer helpMenuItem = R.string.help;

        if (IllustrationConfig.loggingEnabled) {
            menuItemIds.add(helpMenuItem);
            menuItemIds.add(R.string.menu_user_info);

            return false;

        } else {
            readOnlyMenuItems.add(R.string.menu_quality_check);
            readOnlyMenuItems.add(R.string.menu_delete_store_data);
            readOnlyMenuItems.add(helpMenuItem);

            return true;
        }
    }

    /**
     * The value lives in the static IllustrationConfig.pageSize, so every instance shares it.
     */
    protected void setQcStatus(int pageSize) {
        IllustrationConfig.pageSize = pageSize;
    }

    protected int getQcStatus() {
        return IllustrationConfig.pageSize;
    }

    /**
     * Sets the static recollectPending and qcPending flags. While they are set, logout is blocked
     * in handleMenuItem. saveAndComplete also reads them.
     */
    protected void markCollectionDone() {
        collectionStarted = true;
        CustomCategoryManager.recollectPending = true;
        CustomCategoryManager.qcPending = true;

        // showPreview is set by saveCollectionData after a store-data delete. deleteDummyUpcs runs
        // once and clears both flags that saveCollectionData set.
        if (IllustrationConfig.showPreview == true) {
            collectionManager.deleteDummyUpcs(getActivity(), collectionData);
            IllustrationConfig.showPreview = false;
            IllustrationConfig.saveOnExit = false;
        }

        // performSync runs once per autoSave request, because the flag is cleared straight after.
        if (IllustrationConfig.autoSave) {
            collectionManager.performSync(getActivity(), collectionData);
            IllustrationConfig.autoSave = false;
        }
    }

    /**
     * True as soon as any item has answeredCount different from totalCount. An empty list gives
     * false.
     */
    protected boolean hasUnsavedAnswers() {
        boolean result = false;

        for (AnswerItem answerItem : answerItems) {
            if (answerItem.answeredCount != answerItem.totalCount) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Strict mode fails if any required item has no answers. Non-strict mode runs that check only
     * when some required item is incomplete. For example, a required item with totalCount 0 and
     * answeredCount 0 passes non-strict mode (it counts as complete) but fails strict mode. An
     * empty list passes.
     */
    protected boolean canSubmitAnswers(boolean strict) {
        boolean result = true;

        boolean partial = false;
        if (!strict) {
            for (AnswerItem answerItem : answerItems) {
                if ((answerItem.requiredCount > 0) && (answerItem.answeredCount != answerItem.totalCount)) {
                    partial = true;
                    break;
                }
            }
        }

        if (strict || partial) {
            for (AnswerItem answerItem : answerItems) {
                if ((answerItem.requiredCount > 0) && (answerItem.answeredCount == 0)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process see
     * it.
     */
    private void sendCollectionCompletedBroadcast() {
        Intent completeIntent = new Intent("com.cysania.collection.intent.COLLECTION_COMPLETED");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(completeIntent);
    }

    private void saveCollectionData(long eventTime) {
        // The shared cache is cleared and given the fixed UPC_number and Collect_method values
        // before the insert. The inserted question is stamped with eventTime.
        TaskDataSource dataSource = TaskManager.getInstance();
        ShelfQuestion question = new ShelfQuestion();

        HashMap<String, Object> cacheValues = ShelfQuestion.getSharedCache();
        cacheValues.clear();

        cacheValues.put("UPC_number", 99999L);
        cacheValues.put("Collect_method", "P");

        question.lastUpdated = eventTime;
        dataSource.insertRecord(appContext, collectionData, question);
        dataSource.ensureTaskRecord(getActivity(), collectionData);

        // These flags make the next markCollectionDone call deleteDummyUpcs and then clear them.
        IllustrationConfig.showPreview = true;
        IllustrationConfig.saveOnExit = true;
    }

    /**
     * Returns the id of the first checked button in getAnswers order, or 0 when none is checked.
     * Only that answer's label is set, to its id as text.
     */
    protected int selectRadioAnswer(int topIdx, int bottomIdx, ShelfQuestion question) {
        int selectedId = 0;
        List<CustomAnswerDetails> answers = question.getAnswers();
        for (CustomAnswerDetails answer : answers) {
            String answerTag = buildAnswerTag(topIdx, bottomIdx, answer.getAnswerId());
            View possibleButton = rootView.findViewWithTag(answerTag);
            if ((possibleButton instanceof CompoundButton) && (((IRIRadioButton) possibleButton).isChecked())) {
                selectedId = answer.getAnswerId();
                answer.setAnswerLabel(String.valueOf(selectedId));
                break;
            }
        }
        return selectedId;
    }

    protected void startTimesheet() {
        // The timesheet opens only when pay tables exist and hasUnpaidQuestions returns true for
        // this task. Otherwise an error dialog appears, and cancelling it sends the completion
        // broadcast.
        boolean hasTimePayTables = collectionManager.hasPayTables();

        if (hasTimePayTables == false || collectionManager.hasUnpaidQuestions(null, taskNumber) == false) {
            showInfoDialog(R.string.sync_error_title, R.string.display_pay_rate_table_error, null, cancelListener);
            return;
        }

        Intent intent = new Intent(getActivity(), IRITimesheetActivity.class);
        intent.putExtra("StoreNumber", storeNumber);
        intent.putExtra("TaskNumber", taskNumber);
        intent.putExtra("fromTask", true);
        intent.putExtra("mVendor", "mVendor");
        intent.putExtra("WeekNumber", weekNumber);
        intent.putExtra("TaskType", taskType);

        TimeSheetManager timeSheetManager = TimeSheetManager.getInstance();
        int count = timeSheetManager.getCountForEmployee(getActivity(), collectionData);

        // An employee count of exactly 1 goes straight to the in-store timesheet home. The
        // prepared intent with its extras is used only for other counts.
        if (count == 1) {
            //Go to In_store
            Intent inStoreTimesheetHome = new Intent(getActivity(), InStoreTimesheetHomeActivity.class);
            startActivity(inStoreTimesheetHome);

        } else {
            getActivity().startActivity(intent);
        }
        // The completion broadcast follows either launch, but not the early error return.
        sendCollectionCompletedBroadcast();
    }

    public void startQualityCheck() {
        // Resetting to -1 makes the next updateCollectionTime write a new start event.
        IllustrationConfig.lastTimestamp = -1L;
        /* Go to Quality Check Activity */
        Intent intent = new Intent(getActivity(), IRICustomQualityCheckActivity.class);
        // A local copy. When collectionCompleted is false, onCollectionReady runs but the extra
        // still stays false. When it is true, the extra becomes false if any required item has no
        // answers.
        boolean isCollectionCompleted = collectionCompleted;
        if (isCollectionCompleted == false) {
            onCollectionReady();
        }

        if (isCollectionCompleted) {
            for (AnswerItem answerItem : answerItems) {
                if ((answerItem.requiredCount > 0) && (answerItem.answeredCount == 0)) {
                    isCollectionCompleted = false;
                    break;
                }
            }
        }

        intent.putExtra("isCollectionCompleted", isCollectionCompleted);
        addExtras(intent);
        startActivity(intent);
    }

    public void markCompleted() {
        // Guarded by completionSent, so the hook and the broadcast happen once per instance.
        if (completionSent == false) {
            completionSent = true;
            onCollectionReady();
            Intent completeIntent = new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(completeIntent);
        }
    }

    /**
     * Maps the text to the stored type by data type, ignoring case. "integer" gives Integer,
     * "double" gives Double and "long" gives Long. "varchar" and "text" keep the String, and any
     * other type gives null. Numeric text that does not parse throws NumberFormatException to the
     * caller.
     */
    protected Object parseAnswerValue(ShelfQuestion mQuestion, String answerValue) {
        Object objValue = answerValue;

        String dataType = mQuestion.getDataType();
        if (dataType.equalsIgnoreCase("integer")) {
            int value = Integer.parseInt(answerValue);
            objValue = value;
        } else if (dataType.equalsIgnoreCase("varchar") || dataType.equalsIgnoreCase("text")) {
            objValue = answerValue;
        } else if (dataType.equalsIgnoreCase("double")) {
            double value = Double.parseDouble(answerValue);
            objValue = value;
        } else if (dataType.equalsIgnoreCase("long")) {
            long value = Long.parseLong(answerValue);
            objValue = value;
        } else {
            objValue = null;
        }

        return objValue;
    }

    /**
     * Overridable factory used for every reader scan. Returning null makes onBarcodeEvent drop the
     * scan.
     */
    public Handler createScanHandler() {
        Handler handler = new ScanHandler(this);
        return handler;
    }


    void playPromptTone() {
        // Volume 100 is the ToneGenerator maximum. The no-argument Handler binds to the calling
        // thread's looper, so the caller must be on a looper thread. The tone is stopped and
        // released there after 500 ms. Failing to create it is only printed.
        try {
            Log.d("ScreenFragment", "playPromptTone Now");
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
            tone.startTone(ToneGenerator.TONE_PROP_PROMPT);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (tone != null) {
                            Log.d("ScreenFragment", "Stop Tone and Release Resources");
                            tone.stopTone();
                            tone.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } catch (RuntimeException rte) {
            rte.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playErrorTone() {
        // The release is posted to the main looper, so this works from any thread. Every exception
        // is ignored and no tone plays.
        try {
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
            tone.startTone(88);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.stopTone();
                    tone.release();
                }
            }, 500);
        } catch (Exception e) {
        }
    }

    /**
     * The cancel listener does nothing, so cancelling only closes the dialog.
     */
    public void showErrorDialog(int title, int message) {
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        };
        showInfoDialog(title, message, null, cancelListener);
    }

    /**
     * Removes every whitespace character. For example, " 12 34\n" gives "1234". Null or empty
     * input gives null, while all-whitespace input gives "".
     */
    public String stripWhitespace(String input) {
        String result = null;

        if (input != null && input.length() != 0) {
            result = input.replaceAll("\\s", "");
        }

        return result;
    }

    /**
     * Fills the mask from the right. Each '#' takes the input character at the same distance from
     * the end, counting only '#' positions, and positions with no input become '0'. For example,
     * mask "##.##" with "123" gives "01.23", which becomes "0123". A non-null mask needs non-null
     * input.
     */
    protected String applyInputMask(String inputText, String mask) {

        if (mask != null) {
            StringBuilder maskedStringBuilder = new StringBuilder(mask);
            int unmaskIndex = inputText.toString().length();
            int exceptionCount = 0;
            for (int maskIndex = mask.length() - 1; maskIndex >= 0; maskIndex--) {
                if (mask.charAt(maskIndex) == '#') {
                    // every non-'#' mask character after this one consumes no input
                    int exceptedIndex = maskIndex;
                    exceptedIndex += exceptionCount;
                    int distanceFromEnd = mask.length() - 1 - exceptedIndex;
                    exceptedIndex = unmaskIndex - 1 - distanceFromEnd;
                    if (inputText.length() > 0 && exceptedIndex >= 0 && exceptedIndex < inputText.length()) {
                        maskedStringBuilder.setCharAt(maskIndex, inputText.charAt(exceptedIndex));
                    } else {
                        maskedStringBuilder.setCharAt(maskIndex, '0');
                    }
                } else {
                    exceptionCount++;
                }
            }

            // Only dots are removed. Other literal characters in the mask, such as '-', stay in
            // the result.
            String maskedString = maskedStringBuilder.toString().replaceAll("\\.", "");
            return maskedString;
        }

        return null;
    }

    /**
     * Splits the code into groups of 2 and 5 characters plus the rest. For example, "01234567890"
     * gives "01 23456 7890". Input shorter than 7 characters throws
     * StringIndexOutOfBoundsException.
     */
    public String formatUpc(String rawUpc) {

        StringBuilder s = new StringBuilder();
        s.append(rawUpc.substring(0, 2));
        s.append(" ");
        s.append(rawUpc.substring(2, 7));
        s.append(" ");
        s.append(rawUpc.substring(7, rawUpc.length()));
        return s.toString();
    }

    /**
     * Returns false for UPC system codes 2, 4 and 5.
     */
    protected boolean isSupportedSystemCode(String upc) {
        // Parses the first two characters as an integer, so "04123" gives 4 (rejected) and "40123"
        // gives 40 (accepted). Input shorter than two characters, or with non-digits there,
        // throws.
        String sysCode = upc.substring(0, 2);
        Log.i("ScreenFragment", "SysCode = " + sysCode);
        int code = Integer.parseInt(sysCode);
        return code != 2 && code != 4 && code != 5;
    }

    /**
     * The help id is passed with request code 1 and the screen's extras. If startHelp fails, a
     * warning is logged and a dialog shown. If it succeeds, lastTimestamp is reset so the next
     * updateCollectionTime writes a new start event.
     */
    private void launchHelp(int helpId) {
        IHelpManager helpManager = HelpManager.getInstance();
        Intent intent = new Intent();
        addExtras(intent);
        intent.putExtra("dispHelpMenuEnabled", true);
        if (!helpManager.startHelp(helpId, getActivity(), intent, 1)) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", logTag, "Unable to launch Help file",
                    ILogManager.LogCategory.WARNING);
            showInfoDialog(R.string.help_file_error_title, R.string.help_file_error_msg, null, null);
        } else {
            IllustrationConfig.lastTimestamp = -1L;
        }
    }

    /**
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {

        // Any other host must implement both listener interfaces, or the casts throw
        // ClassCastException. Under the two quality-check activities both listeners stay null.
        super.onAttach(activity);

        //Don't need to setup an activity/toast listener for the QC review activity.
        if (activity instanceof IRICustomQualityCheckActivity || activity instanceof IRICustomQCReviewCategoryActivity)
            return;

        activityListener = (ActivityListener) activity;
        toastListener = (ToastListener) activity;
    }

    /**
     * @see android.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {

        // Dropping the listeners keeps the retained fragment from holding on to the old activity.
        super.onDetach();
        activityListener = null;
        toastListener = null;
    }

    /**
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every step is inside one catch. If a step throws, the later ones do not run; for
        // example, if styleActionBar fails, the handlers and btScanUtils stay null.
        super.onCreate(savedInstanceState);

        try {
            Activity activity = getActivity();
            appContext = activity;
            IAuthenticationManager authenticationManager = AuthenticationManager.getInstance(getActivity());

            // Week, task and store numbers are read from base-class fields, so those must already
            // hold values when onCreate runs. The employee id is set only when a current employee
            // exists.
            collectionData.weekNumber = String.valueOf(weekNumber);
            collectionData.taskNumber = String.valueOf(taskNumber);
            collectionData.storeNumber = String.valueOf(storeNumber);
            if (authenticationManager != null) {
                if (authenticationManager.getCurrentEmployee() != null) {
                    collectionData.employeeId = authenticationManager.getCurrentEmployee().employeeId;
                }
            }
            collectionData.taskType = taskType;
            collectionData.subTaskType = subTaskType;
            styleActionBar();

            mainHandler = new MainHandler();
            scanHandler = new ScanHandler(this);

            // A retained instance survives configuration changes, so collectionData, the handlers
            // and the counters keep their values.
            setRetainInstance(true);
            btScanUtils = new BtScanUtils(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the action bar fragment by id in the same fragment manager and sets its background
     * and header text colours. A missing fragment or view throws, and onCreate's catch handles it.
     */
    private void styleActionBar() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionBarFragment);
        View view = actionBarFragment.getView();

        Resources resources = getResources();
        view.setBackground(resources.getDrawable(R.drawable.action_bar_bkgrnd));

        TextView line1TextView = (TextView) view.findViewById(R.id.line1HeaderTextView);
        line1TextView.setTextColor(resources.getColor(R.color.color_white));

        ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        flipper.setVisibility(View.VISIBLE);

        TextView line2TextView = (TextView) view.findViewById(R.id.line2HeaderTextView);
        line2TextView.setTextColor(resources.getColor(R.color.color_white));

        TextView rightTextView = (TextView) view.findViewById(R.id.actionBarRightTextView);
        rightTextView.setTextColor(resources.getColor(R.color.color_white));
    }

    public void restoreExclusiveAnswers(View v, ShelfQuestion question, int topIdx, int bottomIdx, int currentIndex) {
        // The exclusive state is read from the keyed tag R.string.exclusive. A state above zero
        // unchecks every non-exclusive answer; zero or below unchecks the exclusive ones. The
        // whole method is skipped when the view's plain tag is null.
        if (v.getTag() != null) {
            int exclusiveState = (Integer) v.getTag(R.string.exclusive);

            List<CustomAnswerDetails> answers = question.getAnswers();
            for (CustomAnswerDetails answer : answers) {
                String answerTag = buildAnswerTag(topIdx, bottomIdx, answer.getAnswerId());
                View possibleButton = rootView.findViewWithTag(answerTag);
                if (possibleButton instanceof CompoundButton) {
                    CompoundButton answerButton = (IRICheckBox) possibleButton;
                    if (exclusiveState > 0) {
                        if (answer.getExclusive() != 1) {
                            answerButton.setChecked(false);
                        }
                    } else {
                        if (answer.getExclusive() == 1) {
                            answerButton.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    protected void saveAndComplete() {
        // Steps run in order: the QC status reset (when recollect is pending), dropping the temp
        // table, the sign-off reset (when QC is pending), then both broadcasts. An exception ends
        // the sequence silently, so later steps and broadcasts are skipped. The static flags are
        // left as they are.
        try {
            boolean completed = collectionCompleted;
            if (completed == false)
                onCollectionReady();

            if (CustomCategoryManager.recollectPending) {
                // Display order -1 and the current time are written through updateReasonCode and
                // updateQcStatus. The category manager's reason codes are reset in between.
                QuestionRecord qcStatus = new QuestionRecord();
                qcStatus.setDisplayOrder(-1);
                qcStatus.setLastModified(System.currentTimeMillis());
                collectionManager.updateReasonCode(getActivity(), collectionData, qcStatus);
                collectionState.resetAllReasonCodes();
                collectionManager.updateQcStatus(getActivity(), collectionData, qcStatus, true);
            }

            collectionManager.dropTempTable(getActivity(), collectionData);

            if (CustomCategoryManager.qcPending)
                collectionManager.resetSignOff(getActivity(), collectionData);

            sendTemporaryStopped();

            Intent completeIntent = new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(completeIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Local broadcast, seen only by receivers registered with LocalBroadcastManager in this
     * process.
     */
    public void sendTemporaryStopped() {
        Intent tempStopIntent = new Intent("com.cysania.collection.intent.CUSTOM_COLLECTION_TEMPORARY_STOPPED");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(tempStopIntent);
    }

    /**
     * Status 1 is the only invalid value; every other integer counts as valid.
     */
    protected boolean isValidState(int status) {
        return ((status == 1) ? false : true);
    }

    /**
     * The positive button runs saveAndComplete. The negative listener is null, and cancel only
     * dismisses.
     */
    public void showSignoffDialog(int titleId, int messageId) {

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                saveAndComplete();
            }
        };

        DialogInterface.OnClickListener negativeListener = null;

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
            }
        };

        showAlertDialogRes(titleId, messageId, positiveListener, negativeListener, cancelListener);
    }

    /**
     * Not cancelable by the user, so the caller must dismiss the returned dialog.
     */
    protected ProgressDialog showProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getResources().getString(R.string.please_wait));
        dialog.show();

        return dialog;
    }

    /**
     * The positive button starts the quality check. Cancel only dismisses.
     */
    public void showQualityCheckDialog(int titleId, int messageId) {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startQualityCheck();
            }
        };

        DialogInterface.OnClickListener negativeListener = null;

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };

        showAlertDialogRes(titleId, messageId, positiveListener, negativeListener, cancelListener);
    }

    @Override
    public boolean handleMenuItem(int itemId) {
        Intent categoryIntent = null;
        switch (itemId) {
            case R.string.menu_logout:
                if (CustomCategoryManager.recollectPending) {
                    showQualityCheckDialog(R.string.quality_check_not_done_title, R.string.quality_check_not_done_msg);

                } else if (CustomCategoryManager.qcPending) {

                    showQualityCheckDialog(R.string.task_signoff_not_done_title, R.string.task_signoff_not_done_msg);

                } else {
                    return super.handleMenuItem(itemId);
                }
                return true;

            case R.string.help:
                // The task number, converted with Integer.valueOf, serves as the help id.
                launchHelp(Integer.valueOf(taskNumber));
                return true;

            case R.string.menu_delete_store_data: {
                Intent collectionIntent = new Intent("com.cysania.collection.intent.COLLECTION_MODIFIED");
                collectionIntent.putExtra("MODULE", "CUSTOM");
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(collectionIntent);
                deleteStoreData();
            }

            return true;

            case R.string.userinfo:
                categoryIntent = new Intent(getActivity().getApplicationContext(), IRIUserInformationActivity.class);
                startActivity(categoryIntent);
                return true;
        }

        return super.handleMenuItem(itemId);
    }

    /**
     * Public entry point for writing this screen's extras into another screen's intent.
     */
    public void addExtras(Intent intent) {

        writeExtras(intent);
    }

    @Override
    public void readExtras(Intent intent) {

        super.readExtras(intent);
    }

    public void onScannerPairedCheck(ImageView imgScanner) {

        ScannerSettings mScannerSettings = SettingsManager.getInstance().getScannerSettings(getActivity());
        if (mScannerSettings != null && mScannerSettings.getName().contentEquals("@@@$$$")) {
            scannerPaired = true;
            if (imgScanner != null) {

                imgScanner.setImageResource(R.drawable.bt_scanner_paired);
                imgScanner.setClickable(false);
            }
            BluetoothDeviceInfo mBTDevice = IRIApplication.btDevice;
            if (mBTDevice != null)
                mBTDevice.setConnected(true);
            IRIApplication.scannerConnected = true;
            toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
        }
    }

    /**
     * Marks the scanner paired and shows the paired icon, no longer clickable. It also sets the
     * stored device and IRIApplication.scannerConnected to connected, then shows the ready toast.
     */
    public void onScannerPaired(ImageView imgScanner) {
        scannerPaired = true;

        if (imgScanner != null) {

            imgScanner.setImageResource(R.drawable.bt_scanner_paired);
            imgScanner.setClickable(false);
        }
        BluetoothDeviceInfo mBTDevice = IRIApplication.btDevice;
        if (mBTDevice != null)
            mBTDevice.setConnected(true);
        IRIApplication.scannerConnected = true;
        toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);

    }

    public void onScannerUnpairedCheck(ImageView imgScanner) {

        ScannerSettings mScannerSettings = SettingsManager.getInstance().getScannerSettings(getActivity());
        if (mScannerSettings != null && mScannerSettings.getName().contentEquals("@@@$$$")) {
            scannerPaired = false;
            if (imgScanner != null) {
                imgScanner.setImageResource(R.drawable.bt_scanner_not_paired);
                imgScanner.setClickable(true);
            }

            toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_disconnected_toast), 5000);
            BluetoothDeviceInfo mBTDevice = IRIApplication.btDevice;
            if (mBTDevice != null)
                mBTDevice.setConnected(false);
        }
    }

    /**
     * Unconditional form of onScannerUnpairedCheck, with the same effects and the same use of
     * toastListener without a null check.
     */
    public void onScannerDisconnected(ImageView imgScanner) {
        scannerPaired = false;

        if (imgScanner != null) {
            imgScanner.setImageResource(R.drawable.bt_scanner_not_paired);
            imgScanner.setClickable(true);
        }

        toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_disconnected_toast), 5000);
        BluetoothDeviceInfo mBTDevice = IRIApplication.btDevice;
        if (mBTDevice != null)
            mBTDevice.setConnected(false);
    }

    protected void startNewItemCamera(int maxPictures, int minPictures, String imagePath, int topIndex, int bottomIndex, String questionText, long upcNumber, int categoryId) {

        // Launched through the activity with request code 200, so the result reaches the host
        // activity's onActivityResult, not this fragment's. The record and child row indexes are
        // passed so the result can be matched to its layout row.
        Intent newItemCam = new Intent(getActivity(), IRINewItemCameraActivity.class);
        newItemCam.putExtra("image_folder_path", imagePath);
        newItemCam.putExtra("image_max_count", maxPictures);
        newItemCam.putExtra("image_min_count", minPictures);
        newItemCam.putExtra("image_layout_recordrow_index", topIndex);
        newItemCam.putExtra("image_layout_childrow_index", bottomIndex);
        newItemCam.putExtra("image_question_text", questionText);
        newItemCam.putExtra("upc_number", upcNumber);
        newItemCam.putExtra("category_id", categoryId);

        writeExtras(newItemCam);
        getActivity().startActivityForResult(newItemCam, 200);
    }

    /**
     * When lastTimestamp is -1, eventTime becomes the start time and an event with equal start and
     * end is written, flagged true. An event from that start to now, flagged false, always
     * follows. For example, after a reset, time T writes (T,T,true) and (T,now,false); the next
     * call writes only (T,now2,false).
     */
    protected void updateCollectionTime(long eventTime) {

        if (IllustrationConfig.lastTimestamp == -1L) {
            IllustrationConfig.lastTimestamp = eventTime;
            // Latitude and longitude come from the app preferences and default to "" when unset.
            collectionManager.saveTaskEvent(getActivity(), collectionData, IllustrationConfig.lastTimestamp, IllustrationConfig.lastTimestamp, true, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
        }
        long updatedTime = System.currentTimeMillis();
        collectionManager.saveTaskEvent(getActivity(), collectionData, IllustrationConfig.lastTimestamp, updatedTime, false, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
    }

    /**
     * The number of characters after the last '.' in originalFormatString sets the precision. For
     * example, "##.###" builds "0.000", so 3.14159 formats as "3.142" and 0.5 as "0.500". A null
     * string, or one with no dot, returns null.
     */
    protected String formatDecimal(Object value, String originalFormatString) {
        String formatString = null;

        //Set the correct decimal precision.
        if (originalFormatString != null) {
            int pointIndex = originalFormatString.lastIndexOf('.');
            if (pointIndex != -1) {
                formatString = "0.";
                for (int i = 0; i < (originalFormatString.length() - pointIndex - 1); i++) {
                    formatString += "0";
                }

                DecimalFormat formatter = new DecimalFormat(formatString);
                formatString = formatter.format(value);
            }
        }

        return formatString;
    }

    /**
     * Out-of-range dates are still accepted when their formatted text equals the formatted min or
     * max. For example, with "MM/dd/yyyy", a later time on the max day passes. Other out-of-range
     * dates show the range dialog and return null.
     */
    protected String validateRange(long userInputDate, long minDate, long maxDate, String dateFormat) {

        boolean datevalidated = FormatUtils.inRangeLong(userInputDate, minDate, maxDate);
        if (datevalidated) {
            return FormatUtils.formatDate(userInputDate, dateFormat);
        } else {

            String formattedDate = FormatUtils.formatDate(userInputDate, dateFormat);
            String minDateInfo = FormatUtils.formatDate(minDate, dateFormat);
            String maxDateInfo = FormatUtils.formatDate(maxDate, dateFormat);

            if(formattedDate.equalsIgnoreCase(minDateInfo) ||
                    formattedDate.equalsIgnoreCase(maxDateInfo))
                return formattedDate;

            String error = String.format(getResources().getString(R.string.acceptable_range_title), formattedDate);

            String min = getActivity().getResources().getString(R.string.min_value) + " : " + minDateInfo;
            String max = getActivity().getResources().getString(R.string.max_value) + " : " + maxDateInfo;

            String acceptableRange = getResources().getString(R.string.acceptable_range) + " : ";
            DialogHelper.showShelfDialog(getActivity(), getResources().getString(R.string.shelf_error_title), error, acceptableRange, min, max, null, null);
            return null;
        }
    }

    /**
     * The second argument is a regular expression, so characters such as "|" or "." must be
     * escaped. String.split drops trailing empty strings.
     */
    protected String[] splitString(String input, String regex){
        return input.split(regex);
    }

    /**
     * Selection goes by matching the clicked view's id to the answer id. Matching answers get
     * their id as label and become the question's linked object. Every other answer's label is
     * cleared.
     */
    protected void updateAnswerSelection(ShelfQuestion question, View v) {
        if (question.getAnswers() != null) {
            for (CustomAnswerDetails answer : question.getAnswers()) {
                if (answer.getAnswerId() == v.getId()) {
                    answer.setAnswerLabel(String.valueOf(v.getId()));
                    question.setLinkedObject(answer.getAnswerId());
                } else {
                    answer.setAnswerLabel(null);
                }
            }
        }
    }

    /**
     * Each direct child is searched with findViewWithTag, which also covers that child's subtree.
     * The first hit is returned. A container that is not a ViewGroup gives null.
     */
    protected View findViewByTagRecursive(View container, String tagValue) {
        View result = null;
        int count = 0;

        if ((container instanceof ViewGroup)) {
            count = ((ViewGroup) container).getChildCount();
        }

        for (int i = 0; i < count; i++) {
            View v = ((ViewGroup) container).getChildAt(i);
            result = v.findViewWithTag(tagValue);
            if ((result == null) && (v instanceof ViewGroup)) {
                findViewByTagRecursive(v, tagValue);
            }

            if (result != null) {
                break;
            }
        }


        return result;
    }
}

package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import adapters.ShelfCategoryAdapter;
import app.adapters.ShelfUpcListAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.bluetooth.scan.BtScanUtils;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.camera.ScannerConnectTask;
import app.db.DatabaseManager;
import app.device.PrefsUtil;
import app.task.CollectionRecord;
import task.EmployeeParams;
import app.task.PageState;
import app.task.ShelfConstants;
import app.task.ShelfCursor;
import app.task.ShelfLayoutState;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.bubblelayout.ArrowDirection;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import scanner.CollectionDatabase;
import scanner.ScannerListener;

public class ShelfCollectionFragment extends BaseShelfCollectionScreenFragment implements OnClickListener,
        OnLongClickListener, OnItemSelectedListener, OnEditorActionListener, BarcodeReader.c_2, BarcodeReader.d_2 {

    private ListView upcListView = null;
    private static boolean isBarcodeScanning;
    private static ImageView addImageView;
    private Spinner sectionSpinner;
    private Spinner numberSpinner;
    private static ImageView clearButton2;
    private static ImageView nextButton;
    private static ImageView btStatusIcon;
    private ImageView btScannerIcon = null;
    private static Button actionBarButton;

    private CollectionHandler uiHandler = null;
    private boolean isCanceled = false;
    private ScanHandler scanHandler = null;
    private ShelfUpcListAdapter upcAdapter = null;
    private CompletionCallback idleTimer = null;

    private ArrayList<PageState> categoryGroups = new ArrayList<PageState>();
    private ShelfCategoryAdapter adapter;
    private CategoryManager appSettings = CategoryManager.getInstance();
    private TaskDataSource collectionManager = TaskManager.getInstance();
    private ShelfLayoutState shelfSession = ShelfLayoutState.getInstance();
    private EmployeeParams collectionContext;
    private CollectionRecord upcRecord;

    private BarcodeReader barcodeReader;
    private int lastPrimaryIndex;
    private boolean isCollectionComplete;
    private boolean idleTimerStarted;
    private boolean dataLoaded;
    private BtScanUtils scannerSettings;
    private ScannerConnectTask bluetoothConnectTask;

    private Toast currentToast = null;
    private int currentShelfIndex = 0;
    private int currentSectionIndex = 0;
    private int maxShelfIndex = -1;
    private int lastPosition = -1;
    private int heightPosition = -1;
    private int lastSectionIndex = -1;
    private int lastSelectedRow = -1;
    private long lastSaveTime = 0;
    private long lastScanTime = -1;
    private long lastLocation = -1;
    private int nextRecordNumber = 1;
    private int itemCount = 0;
    private String sectionTitle;
    private ArrayList<Integer> extraPositions;
    private ArrayList<Integer> numberList;

    private boolean isExpandAllShown = false;
    private boolean collapseRequested = false;
    private boolean expandRequested = false;
    private boolean fromLocation;
    private boolean isScanningEnabled = false;

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.shelfupcImageView) {
            // The scanner type is captured at long-press time. The popup acts on this value even
            // if settings change before the click.
            final boolean cameraScanner = scannerSettings.isVisionScanSelected();
            DialogHelper.showScanTypePopup(getActivity(), v, cameraScanner, ArrowDirection.BOTTOM_CENTER,
                    new OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismissArrowPopup();
                    if (cameraScanner) {
                        if (scannerSettings.isBtScannerConfigured()) {
                            String deviceAddress = scannerSettings.getBtDeviceAddress();
                            boolean scannerConnected = false;

                            if (deviceAddress != null) {
                                scannerConnected = scannerSettings.isDeviceConnected(deviceAddress);

                                if (scannerConnected) {
                                    btScannerIcon.setImageResource(isCanceled == true ? R.drawable.bt_scanner_paired : R
                                            .drawable.bt_scanner_not_paired);
                                } else {
                                    btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
                                    bindSerialService();
                                }
                                CollectionDatabase.getInstance(getActivity())
                                        .setScannerListener((ScannerListener) getActivity());

                                refreshScannerView();
                            }

                        } else {
                            DialogHelper.showScannerSetupDialog(getActivity());
                        }

                    } else {
                        PrefsUtil.saveBoolean(getActivity(), true, "IS_SCAN_TYPE_VISION_SCAN");

                        disconnectBtSocket();

                        if (scannerSettings.isCameraScannerConfigured()) {
                            btScannerIcon.setImageResource(R.drawable.camera_icon);
                            CollectionDatabase.getInstance(getActivity())
                                    .setScannerListener((ScannerListener) getActivity());

                            refreshScannerView();
                        } else {
                            Toast.makeText(getActivity(), "Please Configure camera scanner from setting.", Toast
                                    .LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
        // Always consumes the long press, so a normal click is not delivered for the same touch.
        return true;
    }

    /**
     * Finishing the host activity on cancel closes the screen along with the dialog. The weak
     * reference keeps the dialog from holding a finished activity.
     */
    private static class ActivityCancelListener implements DialogInterface.OnCancelListener {
        private WeakReference<Activity> activityRef = null;

        public ActivityCancelListener(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

            if (activityRef.get() != null) {
                Activity act = activityRef.get();
                act.finish();
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);

        try {
            sectionTitle = intent.getStringExtra("sectiontitle");
            fromLocation = intent.getBooleanExtra("LOCATION", false);

            // Intent extras are applied only when neither a help shift nor a location shift is
            // pending. Otherwise scanning is disabled, so the next save applies the pending shift
            // first.
            if (BaseShelfCollectionScreenFragment.helpShown == false && BaseShelfCollectionScreenFragment
                    .locationSelected == false) {

                // With margin 11930 scanning starts enabled, so a later save skips the pending
                // shift block entirely.
                if (shelfSession.getMarginTop() == 11930) {
                    isScanningEnabled = true;
                }

                BaseShelfCollectionScreenFragment.locationSelected = intent.getBooleanExtra("SHELF_RECOLLECT", false);
                BaseShelfCollectionScreenFragment.lastLocationId = intent.getIntExtra("SHELF_API_TYPE", -1);
                // The current background index is kept when the intent carries no shelf number.
                shelfSession.setBackgroundIndex(intent.getIntExtra("SHELF_NUMBER",
                        shelfSession.getBackgroundIndex()));

            } else {
                isScanningEnabled = false;
            }

        } catch (Exception e) {
            LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * The view's tag must hold a ShelfUPCData. The entry is appended and the list scrolls to the
     * new last row.
     */
    public void repeatUpcOnClickHandler(View view) {
        try {
            ShelfUPCData shelfUpcData = (ShelfUPCData) view.getTag();
            upcAdapter.add(shelfUpcData);

            try {
                upcListView.setSelection(upcAdapter.getCount() - 1);

            } catch (IndexOutOfBoundsException e) {
                LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection",
                        "Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);

            } catch (Exception e) {
                LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                        ILogManager.LogCategory.FAILURE_BOLD);
            }

        } catch (Exception e) {
            LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Saves one scanned or placeholder entry as the next record of the current shelf. Any pending
     * section or shelf shift is applied first, inside the same transaction. Null input is ignored;
     * failures are logged and not rethrown.
     */
    public void saveUpcRecord(ShelfUPCData shelfUpcData) {
        try {
            final SQLiteDatabase collectionDb = DatabaseManager.getInstance().getCollectionDb();
            Activity context = getActivity();
            final ShelfUPCData currentShelfUpcData = shelfUpcData;

            if (currentShelfUpcData == null)
                return;

            if (CategoryManager.showRecollect == true) {
                collectionManager.deleteDummyUpcs(getActivity(), collectionContext);
                CategoryManager.showRecollect = false;
            }

            CategoryManager.forceRefresh = false;
            upcRecord = new CollectionRecord();
            EmployeeParams params = new EmployeeParams();

            params.employeeId = employeeId;
            params.weekNumber = String.valueOf(weekNumber);
            params.storeNumber = String.valueOf(storeNumber);
            params.taskNumber = String.valueOf(taskNumber);

            // A location record remembered from an earlier step is deleted at most once. Both
            // markers go back to -1 so the next save skips this. The delete runs outside the
            // transaction below, so a later rollback does not restore it.
            if (lastLocation != -1 && lastScanTime != -1) {
                collectionManager.deleteLocationRecord(getActivity(), params, shelfSession,
                        String.valueOf(lastScanTime), lastLocation);

                lastLocation = -1;
                lastScanTime = -1;
            }

            int maxCount = collectionManager.countRecords(context, shelfSession, params);

            // The next sequence is always one past the current count, e.g. 4 saved records give 5
            // and an empty shelf gives 1.
            if (maxCount == 0) {
                nextRecordNumber = 1;

            } else {
                nextRecordNumber = maxCount + 1;
            }

            // Placeholder labels map to reserved codes ("Empty unit" to 0, "Non-UPC" to 2), and
            // any other text must parse as a long. A value that does not parse throws here, before
            // the transaction begins, so nothing is written for that scan.
            if (currentShelfUpcData.getUpc().contains("Empty unit")) {
                upcRecord.upc = 0;

            } else if (currentShelfUpcData.getUpc().contains("Non-UPC")) {
                upcRecord.upc = 2;

            } else {
                upcRecord.upc = Long.valueOf(currentShelfUpcData.getUpc());
            }

            upcRecord.sequence = nextRecordNumber;
            upcRecord.timestamp = currentShelfUpcData.getTimestamp();
            upcRecord.productName = currentShelfUpcData.getProductName();
            // The record takes the state code before the increment further down. On the first save
            // after collection starts, this record therefore carries the old value and later
            // records carry the new one.
            upcRecord.stateCode = stateCode;

            collectionDb.beginTransaction();

            try {
                // The pending aisle or location shift is applied once, before the first record is saved.
                if (BaseShelfCollectionScreenFragment.helpShown == true && isScanningEnabled == false) {

                    if (BaseShelfCollectionScreenFragment.lastAisleId == 0) {

                        collectionManager.updateSections(getActivity(), collectionContext,
                                0, shelfSession, currentSectionIndex);

                    } else if (BaseShelfCollectionScreenFragment.lastAisleId == 1) {

                        // Id 1 shifts from the section before the current one, e.g. current
                        // section 3 passes 2. Id 0 passes the current section unchanged.
                        collectionManager.updateSections(getActivity(), collectionContext,
                                1, shelfSession, (currentSectionIndex - 1));

                    } else if (BaseShelfCollectionScreenFragment.lastAisleId == 2) {

                        collectionManager.applyLayoutFilter(getActivity(), collectionContext, shelfSession);
                    }

                    // The flag is set even when the id matches none of the branches. The pending
                    // shift is then considered done and is never retried for this screen.
                    isScanningEnabled = true;

                } else if (BaseShelfCollectionScreenFragment.locationSelected == true && isScanningEnabled == false) {

                    if (BaseShelfCollectionScreenFragment.lastLocationId == 0) {

                        collectionManager.shiftShelfPositions(getActivity(), collectionContext,
                                0, shelfSession, currentShelfIndex);

                    } else if (BaseShelfCollectionScreenFragment.lastLocationId == 1) {

                        // Same offset rule for shelves: id 1 passes one less than the current
                        // shelf, e.g. 4 becomes 3.
                        collectionManager.shiftShelfPositions(getActivity(), collectionContext,
                                1, shelfSession, (currentShelfIndex - 1));

                    } else if (BaseShelfCollectionScreenFragment.lastLocationId == 2) {

                        collectionManager.deleteAisleRecords(getActivity(), collectionContext, shelfSession);
                    }

                    isScanningEnabled = true;
                }

                collectionManager.saveRecord(context, params, upcRecord);

                collectionManager.ensureTaskRecord(getActivity(), collectionContext);

                // The idle timer is restarted after every save, while the transaction is still
                // open.
                if (idleTimer != null) {
                    Log.d("ScreenFragment", "Starting idle timer.. SaveUPC number");
                    idleTimer.onComplete();
                }

                lastSaveTime = upcRecord.timestamp;

                // The returned value replaces the auto-recollect flag. Latitude and longitude fall
                // back to empty strings when no stored location exists.
                CategoryManager.autoRecollect = collectionManager.saveTaskEvent(getActivity(), collectionContext,
                        ShelfConstants.lastSyncTime, lastSaveTime, CategoryManager.autoRecollect, "XMT",
                        IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString
                                ("longitude", ""));

                // This runs only for the first save after collection starts. It bumps the state
                // code, syncs, stores the new sequence and clears the flag so later saves skip it.
                if (collectionStarted == true) {
                    stateCode += 1;
                    collectionManager.performSync(getActivity(), collectionContext);
                    collectionManager.updateCollectionSequence(getActivity(), collectionContext, stateCode);
                    collectionStarted = false;
                }

                // Every successful save marks QC and recollect as pending again.
                CategoryManager.qcFailed = true;
                CategoryManager.qcPending = true;
                CategoryManager.recollectPending = true;

                // Movement counts are kept only for real UPCs. The UPC is parsed again and passed
                // in the timestamp slot, with column 1 and the session's top margin as row.
                if (!currentShelfUpcData.getUpc().contains("Empty unit") && !currentShelfUpcData.getUpc().contains
                        ("Non-UPC")) {
                    ShelfCursor movementBean = new ShelfCursor();

                    movementBean.setTimestamp(Long.valueOf(currentShelfUpcData.getUpc()));
                    movementBean.setRowIndex(shelfSession.getMarginTop());
                    movementBean.setColumnIndex(1);

                    collectionManager.updateMovementCounts(context, params, movementBean);
                }

                setSettingsClickable(true);

                if (BaseShelfCollectionScreenFragment.helpShown == false && BaseShelfCollectionScreenFragment
                        .locationSelected == false) {

                    btStatusIcon.setEnabled(true);
                    nextButton.setEnabled(true);
                    sectionSpinner.setEnabled(true);

                    if (BaseShelfCollectionScreenFragment.aisleSelectionDone == false) {

                        actionBarButton.setEnabled(true);
                    }
                }

                if (BaseShelfCollectionScreenFragment.locationSelected == false) {

                    clearButton2.setEnabled(true);
                    numberSpinner.setEnabled(true);
                }

                // At margin 11960 with the current shelf equal to the number list size, the screen
                // moves on to the next row instead of re-enabling the add button.
                if (shelfSession.getMarginTop() == 11960 && currentShelfIndex == numberList.size()) {

                    if (BaseShelfCollectionScreenFragment.locationSelected == false) {

                        lastSelectedRow = currentShelfIndex + 1;

                        advanceToUpc(lastSelectedRow);
                    }

                } else {

                    if (BaseShelfCollectionScreenFragment.locationSelected == false) {

                        addImageView.setEnabled(true);
                    }
                }

                setLoadingState(false);

                if (BaseShelfCollectionScreenFragment.helpShown || BaseShelfCollectionScreenFragment
                        .aisleSelectionDone || BaseShelfCollectionScreenFragment.locationSelected) {

                    BaseShelfCollectionScreenFragment.categorySelected = true;
                }

                // Marked successful only after every step above, UI updates included. Any
                // exception before this rolls back the saved record, the shift and the task event
                // together.
                collectionDb.setTransactionSuccessful();

            } finally {
                collectionDb.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public void onRightButtonClicked() {

        try {
            // At most one of collapse or expand runs per tap, collapse first. The request flag is
            // cleared once handled.
            if (actionBarState.expandCollapseEnabled == true) {
                if (collapseRequested) {
                    setActionBarIcon(R.drawable.action_bar_icn_collapse_all);

                    collapseAllUpcs();

                    collapseRequested = false;

                } else if (expandRequested) {

                    setActionBarIcon(R.drawable.action_bar_icn_expand_all);

                    expandAllUpcs();

                    expandRequested = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                    ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void q(BarcodeFailureEvent barcodeFailureEvent) {
        Log.w("Barcode Failure Msg", "BarCode is Failed to decode ");
    }

    @Override
    public void r(BarcodeReadEvent readEvent) {
        final BarcodeReadEvent event = readEvent;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resultMsg = new String(event.a());
                Handler handler = ShelfCollectionFragment.this.createHandler();

                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString(getResources().getString(R.string.upc), resultMsg);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Registers itself with the local broadcast manager as soon as it is built. It holds the
     * fragment weakly and only sets auto-recollect while that fragment is still reachable.
     */
    private static class QualityCheckReceiver extends BroadcastReceiver {
        private WeakReference<ShelfCollectionFragment> fragmentRef;

        public QualityCheckReceiver(ShelfCollectionFragment fragment) {
            fragmentRef = new WeakReference<ShelfCollectionFragment>(fragment);

            LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(this, new IntentFilter
                    ("com.cysania.collection.intent.QUALITY_CHECK_STARTED"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cysania.collection.intent.QUALITY_CHECK_STARTED")) {
                ShelfCollectionFragment fragment = fragmentRef.get();

                if (fragment != null) {
                    CategoryManager.autoRecollect = true;
                }
            }
        }
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface ScanDataListener {
        void onScanDataReceived(String data, int scanType);
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Each message carries the
     * scanned text under the key from R.string.upc.
     */
    public static class ScanHandler extends Handler {
        private WeakReference<ShelfCollectionFragment> fragmentRef;
        private boolean scanInProgress = false;

        public ScanHandler(ShelfCollectionFragment fragment) {
            super();
            fragmentRef = new WeakReference<ShelfCollectionFragment>(fragment);
        }

        public boolean isScanInProgress() {
            return scanInProgress;
        }

        public void setScanFlag(boolean scanInProgress) {
            this.scanInProgress = scanInProgress;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final ShelfCollectionFragment fragment = fragmentRef.get();

            if (fragment != null) {
                final Bundle data = msg.getData();
                Activity activity = fragment.getActivity();

                if (activity != null) {
                    final String upc = data.getString(activity.getResources().getString(R.string.upc));

                    if (isBarcodeScanning) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ScanHandler.this.scanInProgress = true;
                                    setScanInProgress(ScanHandler.this.scanInProgress);

                                    // The configured prefix decides the scan type passed on: "I"
                                    // for this exact prefix, "S" for anything else.
                                    if (SettingsManager.getInstance().getScannerSettings(fragment.getActivity())
                                            .getPrefix().contentEquals("@@@$$$")) {

                                        CollectionDatabase.getInstance(fragment
                                                .getActivity()).processScan(upc, "I");

                                    } else {

                                        CollectionDatabase.getInstance(fragment
                                                .getActivity()).processScan(upc, "S");
                                    }

                                } catch (Exception ex) {
                                    ScanHandler.this.scanInProgress = false;
                                    setScanInProgress(ScanHandler.this.scanInProgress);
                                }
                            }
                        });

                    } else {
                        // While scanning is paused, any pending scan is cleared and this result is
                        // discarded.
                        clearPendingScan();
                    }

                    if (!isBarcodeScanning) {
                        discardScanResult();
                    }
                } else {
                    Log.i("shelfcollection", "####### Ignoring the scan data #########");
                }
            }

        }
    }

    private static class CollectionHandler extends Handler {
        public CollectionHandler() {
            super();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is static and shared across instances. Clearing it makes ScanHandler drop
        // incoming scans until onResume sets it again.
        isBarcodeScanning = false;

        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }

        if (barcodeReader != null) {
            barcodeReader.q();
        }

        if (bluetoothConnectTask != null) {
            bluetoothConnectTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            isBarcodeScanning = true;

            if (scanHandler != null) {
                scanHandler.setScanFlag(false);
            }

            new CollectionStatusTask().execute();
            connectScanner();

            // -1 marks the section count as not yet known. It is filled in only when a section
            // other than 0 is current.
            if (shelfSession.getPaddingTop() == -1) {
                if (currentSectionIndex != 0) {
                    int size = collectionManager.getSections(getActivity()
                            .getApplicationContext(), collectionContext, shelfSession).size();

                    shelfSession.setPaddingTop(size);
                }
            }

            // This compares against the section index from before the reassignment below. The
            // spinner position is zero-based, so a stored count of 3 selects position 2.
            if (shelfSession.getPaddingTop() > currentSectionIndex && fromLocation == false &&
                    BaseShelfCollectionScreenFragment.helpShown == false && BaseShelfCollectionScreenFragment
                    .locationSelected == false) {
                loadPrimaryItems();
                selectSpinnerItem(sectionSpinner, extraPositions, (shelfSession.getPaddingTop() - 1));
            }

            currentSectionIndex = shelfSession.getPaddingTop();
            currentShelfIndex = shelfSession.getBackgroundIndex();

            try {
                // The count is read on a background thread. The expand-all flag may still hold its
                // previous value right after onResume returns. Up to 300 items keeps it false; 301
                // or more sets it true.
                new Thread() {
                    @Override
                    public void run() {
                        itemCount = collectionManager.getUnrecognizedCount
                                (getActivity(), collectionContext);

                        if (itemCount <= 300) {
                            isExpandAllShown = false;
                        } else {
                            isExpandAllShown = true;
                        }
                    }
                }.start();

            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(),
                        ILogManager.LogCategory.ERROR);
            }

            if (isCollectionComplete) {
                setLoadingState(true);
            }

            if (scannerSettings.isBtScanSelected()) {
                // The flag is set before starting, so later resumes skip starting the Bluetooth
                // scan again while it stays true.
                if (!idleTimerStarted) {
                    idleTimerStarted = true;
                    startBluetoothScan();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String deviceAddress = scannerSettings.getBtDeviceAddress();

        // The receiver is registered only when a device is saved but not connected.
        if (deviceAddress != null) {
            if (!scannerSettings.isDeviceConnected(deviceAddress)) {
                registerBtScanReceiver(btScanReceiver);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Queued scan messages are dropped so none is processed after the fragment stops.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null);
        }

        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }

        String deviceAddress = scannerSettings.getBtDeviceAddress();

        // This repeats the test from onStart, so unregistering pairs with the registration made
        // there.
        if (deviceAddress != null) {
            if (!scannerSettings.isDeviceConnected(deviceAddress)) {
                unregisterBtScanReceiver(btScanReceiver);
            }
        }
    }

    /**
     * In the background, flushes pending items once, then refreshes recollect status per category
     * index and the overall QC status. Exceptions are swallowed and the result is always TRUE.
     */
    public class QualityCheckTask extends AsyncTask<Void, Void, Boolean> {
        private Context appContext = null;
        private ProgressDialog progressDialog;

        public QualityCheckTask(Activity activity) {
            appContext = getActivity();
        }

        @Override
        protected Boolean doInBackground(Void... voidParams) {
            try {
                if (reportPending == true) {
                    reportPending = false;

                    updateShelfItems(pendingItems);
                }

                categoryGroups = appSettings.getCategories();

                for (int i = 0; i < categoryGroups.size(); i++) {
                    appSettings.updateRecollectStatus(i, getActivity(), collectionContext);
                    appSettings.updateRecollect(i, getActivity(), collectionContext);
                }

                appSettings.updateQcStatus();

            } catch (Exception exp) {
                exp.printStackTrace();
            }

            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {

                // Groups are swapped in on the UI thread before expanding and notifying, so the
                // list never reads a half-updated set.
                adapter.setGroups(categoryGroups);
                expandAllUpcs();
                adapter.notifyDataSetChanged();

                progressDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                progressDialog = new ProgressDialog(appContext);
                progressDialog.setMessage(getResources().getString(R.string.shelf_quality_check_progress_msg));
                progressDialog.setIndeterminate(true);
                // No cancel listener is set, so cancelling only hides the dialog while the task
                // keeps running.
                progressDialog.setCancelable(true);
                progressDialog.show();

            } catch (Exception e) {
                LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                        ILogManager.LogCategory.ERROR);
            }
        }
    }
}

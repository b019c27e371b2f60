package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import adapters.ShelfExpandableAdapter;
import app.adapters.ShelfUpcListAdapter;
import com.honeywell.aidc.BarcodeReader;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;
import com.cysania.collection.ui.activities.IRIShelfReportsActivity;
import data.BatchInfo;
import app.task.CollectionRecord;
import app.task.ShelfConstants;
import app.task.ShelfCursor;
import app.task.ShelfLayoutState;
import data.TaskBatchFactory;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.db.DatabaseManager;
import app.ui.shared.FontManager;
import scanner.BluetoothDeviceInfo;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import util.ShelfCollectionHelper;

import java.util.ArrayList;

/**
 * Fragment for the ShelfPlus collection screen.
 */
public class ShelfCollectionFragment extends BaseShelfCollectionScreenFragment
        implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener,
        TextView.OnEditorActionListener, BarcodeReader.c_2, BarcodeReader.d_2 {

    /** The button placed in the action bar of the activity. */
    private static Button actionBarButton;

    /** Shows the ongoing scan action to the user. */
    private static IRITextView actionBarTextView;

    /** The primary action button of the screen. */
    private static IRIButton actionButton;

    public static int baseUpcCount;

    private static ImageView btStatusIcon;

    private static ImageView addImageView;

    private ExpandableListView expandableList;
    private ShelfExpandableAdapter adapter;

    /** The record for the current UPC. */
    private CollectionRecord upcRecord;

    private boolean dialogOpen;

    private boolean hasShelfData;

    private TaskInfo collectionContext;

    public int currentMode;

    private BatchInfo batchInfo;

    private ShelfCollectionHelper collectionHelper;

    /** The spinner to change between the numbers in the number list. */
    private Spinner numberSpinner;

    private ArrayList<Integer> extraPositions;

    private ArrayList<Integer> numberList;

    private TextView countTextView;

    private boolean dataLoaded;

    private boolean isScanPaused;

    private RelativeLayout categoriesLayout;

    private RelativeLayout upcProgressLayout;

    private IRIButton addButton = null;

    private IRIButton clearButton = null;

    /** The scanner icon in the action bar. */
    private ImageView btScannerIcon = null;

    /** The handler that is used for UI related actions. */
    private CollectionHandler uiHandler = null;

    /** The listener that shows scanner messages. */
    private ScanDataListener quantityListener = null;

    private ScanHandler scanHandler = null;

    private ShelfUpcListAdapter upcAdapter = null;

    private IdleTimerListener idleTimer = null;

    private TaskDataSource collectionManager = TaskManager.getInstance();
    private ShelfLayoutState shelfSession = ShelfLayoutState.getInstance();

    private boolean busy = false;

    private int currentShelfIndex = 0;

    private int currentSectionIndex = 0;

    private TaskBatchFactory batchFactory = TaskBatchFactory.getInstance();

    private int lastPosition = -1;
    private int heightPosition = -1;
    private int clearedIndex = -1;
    private int lastSectionIndex = -1;
    private int lastSelectedRow = -1;
    private int markedIndex = -1;
    private int scanSlotB = -1;

    private long lastSaveTime = 0L;

    private long lastScanTime = -1L;

    private long lastLocation = -1L;

    private int itemCount = 0;

    private boolean isExpandAllShown = false;

    /**
     * Saves the scanned item to the current shelf location and updates the screen.
     *
     * @param data the scanned item to be saved
     * @return false when the location data was handed to the aisle break, true otherwise
     */
    public boolean saveUpc(ShelfUPCData data) {
        // Returns true without saving anything when data is null. Any exception thrown below is
        // logged by the outer catch, and the method still returns true. So the only false result
        // is the aisle-break hand-off near the end.
        try {
            long now;
            SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();
            Activity activity = getActivity();
            if (data == null) {
                return true;
            }

            upcRecord = new CollectionRecord();

            TaskInfo param = new TaskInfo();
            param.employeeId = employeeId;
            param.weekNumber = String.valueOf(weekNumber);
            param.storeNumber = String.valueOf(storeNumber);
            param.taskNumber = String.valueOf(taskNumber);

            // The checks use contains, so any text that includes "Empty unit" or "Non-UPC" maps to
            // the fixed codes 0 and 2. Any other text must parse as a long. If it doesn't,
            // Long.valueOf throws and the catch below logs it before anything is written.
            if (data.getUpc().contains("Empty unit")) {
                upcRecord.upc = 0L;
            } else if (data.getUpc().contains("Non-UPC")) {
                upcRecord.upc = 2L;
            } else {
                upcRecord.upc = Long.valueOf(data.getUpc());
            }

            if (CategoryManager.autoRecollect) {
                ShelfConstants.lastSyncTime = data.getTimestamp();
            }

            // The selected spinner entry must be an integer string, or Integer.valueOf throws
            // before the transaction starts.
            upcRecord.number = Integer.valueOf(numberSpinner.getSelectedItem().toString());
            upcRecord.timestamp = data.getTimestamp();
            upcRecord.productName = data.getProductName();

            // Everything up to setTransactionSuccessful is one transaction. If any step throws,
            // endTransaction in the finally rolls it all back. The three CategoryManager flags are
            // then left unchanged, because they are set only after the commit point.
            db.beginTransaction();
            try {
                // When the list is empty and sections remain, the location record is not deleted.
                // The new upc and timestamp are kept in lastScanTime and lastLocation instead.
                // With margin 11930 the bound is numberList.size(); with 11960 it is one less.
                if (shelfSession.getMarginTop() == 11930 && upcAdapter.getCount() == 0
                        && (currentShelfIndex < numberList.size()
                                || currentShelfIndex == 1
                                && currentSectionIndex < extraPositions.size())) {
                    lastScanTime = upcRecord.upc;
                    lastLocation = upcRecord.timestamp;
                } else if (shelfSession.getMarginTop() == 11960 && upcAdapter.getCount() == 0
                        && (currentShelfIndex < numberList.size() - 1
                                || currentShelfIndex == 1
                                && currentSectionIndex < extraPositions.size())) {
                    lastScanTime = upcRecord.upc;
                    lastLocation = upcRecord.timestamp;
                } else {
                    collectionManager.deleteLocationRecord(getActivity(), param,
                            shelfSession, String.valueOf(upcRecord.upc),
                            upcRecord.timestamp);

                    if (data.getShelfLocation() != null
                            && data.getShelfLocation().equals(
                                    getActivity().getResources().getString(R.string.unrecognized_upc))) {
                        // The pre-decrement runs only for items whose shelf location is the
                        // unrecognized-UPC text. Once the count reaches 300 or lower,
                        // isExpandAllShown is reset. For example, 301 becomes 300 and the flag
                        // resets.
                        if (--itemCount <= 300) {
                            isExpandAllShown = false;
                        }
                    }
                }

                collectionManager.ensureTaskRecord(getActivity(), collectionContext);

                if (idleTimer != null) {
                    Log.d("ScreenFragment",
                            "Starting idle timer.. SaveUPC number");
                    idleTimer.onComplete();
                }

                now = System.currentTimeMillis();
                lastSaveTime = now;

                // The returned value replaces autoRecollect. This call therefore decides the flag
                // for the next save as well as recording this event.
                CategoryManager.autoRecollect = collectionManager.saveTaskEvent(getActivity(),
                        collectionContext, ShelfConstants.lastSyncTime, now, CategoryManager.autoRecollect,
                        "XMT", IRIApplication.preferences.getString("latitude", ""),
                        IRIApplication.preferences.getString("longitude", ""));

                // When no records remain, a fresh lastSyncTime is taken and a new collection
                // record is created. The task activity is then deleted, and a task event is saved
                // with the flag forced to true.
                if (collectionManager.countRecords(getActivity(), collectionContext) == 0) {
                    CategoryManager.forceRefresh = true;
                    ShelfConstants.lastSyncTime = System.currentTimeMillis();

                    createCollectionRecord(ShelfConstants.lastSyncTime);
                    collectionManager.deleteTaskActivity(getActivity(), collectionContext);

                    long datestamp = System.currentTimeMillis();

                    dataStore.saveTaskEvent(
                            getActivity(),
                            collectionContext,
                            ShelfConstants.lastSyncTime,
                            datestamp,
                            true,
                            "XMT",
                            IRIApplication.preferences.getString("latitude", ""),
                            IRIApplication.preferences.getString("longitude", ""));
                }

                /** Increment task sequence numbers **/
                if (collectionStarted) {
                    // stateCode is incremented before the sync, and collectionStarted is cleared
                    // even when the sync or the sequence update throws. So the increment happens
                    // once per start, and a failed sync is only logged here. This inner catch
                    // keeps the outer transaction going.
                    stateCode++;
                    try {
                        collectionManager.performSync(getActivity(), collectionContext);
                        collectionManager.updateCollectionSequence(getActivity(),
                                collectionContext, stateCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                "ShelfPlusUPCCollection", e.getMessage(),
                                ILogManager.LogCategory.ERROR);
                    }
                    collectionStarted = false;
                }

                // Empty-unit and Non-UPC entries have no numeric UPC, so they skip the
                // movement-count update.
                if (!data.getUpc().contains("Empty unit")
                        && !data.getUpc().contains("Non-UPC")) {
                    ShelfCursor cursor = new ShelfCursor();
                    cursor.setUpc(Long.valueOf(data.getUpc()));
                    cursor.setRowIndex(shelfSession.getMarginTop());
                    cursor.setColumnIndex(0);

                    collectionManager.updateMovementCounts(
                            activity, param, cursor);
                }

                db.setTransactionSuccessful();

                CategoryManager.qcFailed = true;
                CategoryManager.qcPending = true;
                CategoryManager.recollectPending = true;
            } finally {
                db.endTransaction();
            }

            // batchInfo is reloaded after every save. Later checks here and the soft-check message
            // read its hard and soft check values.
            batchInfo = batchFactory.getTaskById(20000);

            if (shelfSession.getMarginTop() == 11960
                    && currentShelfIndex == numberList.size() - 1) {
                initCollectionRequest();
                if (!hasItemsInNextShelf(currentShelfIndex)) {
                    // Integer.valueOf selects remove(Object), so this removes the entry equal to
                    // currentShelfIndex + 1. A plain int would instead remove by position.
                    numberList.remove(Integer.valueOf(currentShelfIndex + 1));
                    lastSelectedRow = currentShelfIndex;
                }
            } else if (currentShelfIndex == batchInfo.getHardCheck()
                    && shelfSession.getMarginTop() == 11960) {
                lastSelectedRow = currentShelfIndex;
            }

            if (upcAdapter.getCount() == 0) {
                setButtonEnabled(actionButton, false);
            }

            if (upcAdapter.getCount() == 0
                    && currentShelfIndex == numberList.size()) {
                addImageView.setEnabled(false);
                if (!BaseShelfCollectionScreenFragment.helpShown
                        && !BaseShelfCollectionScreenFragment.aisleSelectionDone
                        && !BaseShelfCollectionScreenFragment.locationSelected) {
                    actionBarButton.setEnabled(true);
                }
            }

            // A section was left without any UPC
            if (upcAdapter.getCount() == 0
                    && (currentShelfIndex < numberList.size()
                            || currentShelfIndex == 1 && currentSectionIndex < extraPositions.size())) {
                isScanPaused = true;
                setButtonEnabled(actionButton, false);
                showInfoDialog(R.string.shelf_error_title,
                        R.string.shelf_section_no_upc, null, null);
                disableControls();
            }

            if (upcAdapter.getCount() == 0 && currentShelfIndex == 1
                    && numberList.size() == currentShelfIndex) {
                btStatusIcon.setEnabled(false);
                if (BaseShelfCollectionScreenFragment.helpShown
                        || BaseShelfCollectionScreenFragment.aisleSelectionDone
                        || BaseShelfCollectionScreenFragment.locationSelected) {
                    BaseShelfCollectionScreenFragment.categorySelected = false;
                }

                hasShelfData = collectionManager.hasLocationData(
                        getActivity(), collectionContext, shelfSession);

                // This is the only path that returns false. It needs an empty list,
                // currentShelfIndex 1, a one-entry numberList and existing location data. The
                // aisle break takes over, and the add/clear enabling below is skipped.
                if (hasShelfData) {
                    deleteAisleBreak();
                    return false;
                }
            }

            // currentMode acts as the upper limit of list entries. Add and Clear are re-enabled
            // only while the count is below it.
            if (upcAdapter.getCount() < currentMode) {
                setButtonEnabled(addButton, true);
                setButtonEnabled(clearButton, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }
        return true;
    }

    /**
     * Shows the soft check dialog which asks the user to confirm the jump to another shelf section.
     *
     * @param index
     *            the position that the user attempts to load
     * @param nextPrimary
     *            true to go on to the next primary section on confirmation
     */
    public void showSoftCheckDialog(final int index, final boolean nextPrimary) {
        try {
            // Confirming counts one more step before moving on, either to the next primary section
            // or to the section at index. Declining leaves the screen unchanged.
            final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    currentStep++;
                    if (nextPrimary) {
                        scanNextPrimary();
                    } else {
                        openSectionForResult(true, index);
                    }
                }
            };

            final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

            // The format string receives the soft-check limit of the current batchInfo.
            String message = String.format(
                    getResources().getString(R.string.shelf_error_softcheck),
                    Integer.valueOf(batchInfo.getSoftCheck()));
            String title = getResources().getString(R.string.shelf_section_title)
                    + getResources().getString(R.string.shelf_warning_title);

            dismissArrowPopup();
            showPromptDialog(title, message, yesListener, noListener, null)
                    .setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Restores the camera icon in the action bar.
     */
    public void restoreCameraIcon() {
        try {
            if (getActivity() == null) {
                return;
            }

            configureCameraScanner();

            btScannerIcon.setClickable(true);
            btScannerIcon.setImageResource(R.drawable.camera_icon);
            btScannerIcon.setTag(Integer.valueOf(R.drawable.camera_icon));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(
                    getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection", e.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    /** Helper method to create any simple dialog on the screen. */
    public AlertDialog showDialog(Context context, String titleText, String bodyText,
            View.OnClickListener positiveListener, DialogInterface.OnCancelListener cancelListener) {
        // Any pending scan is cleared before the dialog takes focus. dialogOpen stays true until
        // the dialog is dismissed, whichever way it closes.
        clearPendingScan();
        dialogOpen = true;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        buildDialogView(context, dialog, titleText, bodyText);

        // The View.OnClickListener is cast to DialogInterface.OnClickListener. The object passed
        // must implement both interfaces, or a ClassCastException is thrown here.
        if (positiveListener != null) {
            dialog.setPositiveButton(
                    R.string.button_ok, (DialogInterface.OnClickListener) positiveListener);
        } else {
            dialog.setPositiveButton(
                    R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogOpen = false;
                            dialog.cancel();
                        }
                    });
        }

        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogOpen = false;
            }
        });

        AlertDialog result = dialog.create();

        // AlertDialog.getButton returns a button only after the dialog is shown, so the typeface
        // is applied after show().
        result.show();
        Button positiveButton = result.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTypeface(FontManager.getInstance(context)
                .getRegularTypeface());

        return result;
    }

    /**
     * Expands every group of the UPC list.
     */
    public void expandAllUpcs() {
        try {
            // The group count is read once, so groups added while the loop runs are not expanded.
            int groupCount = adapter.getGroupCount();

            for (int i = 0; i < groupCount; i++) {
                expandableList.expandGroup(i);
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Shows the soft check dialog for a UPC; on confirmation the scanned item is added.
     */
    public void showUpcSoftCheck(final ShelfUPCData upcData) {
        try {
            // dialogOpen is set before the dialog is built. Both buttons clear it, so scans stay
            // held back while the prompt is up.
            dialogOpen = true;

            final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // retryCount is incremented before the item is added, so the count includes
                    // this confirmed attempt.
                    retryCount++;
                    addScannedItem(upcData);
                    dialogOpen = false;
                }
            };

            final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogOpen = false;
                }
            };

            // The limit shown is the static baseUpcCount, which every instance of this fragment
            // shares.
            String message = String.format(
                    getResources().getString(R.string.shelf_error_softcheck),
                    Integer.valueOf(baseUpcCount));
            String title = getResources()
                    .getString(R.string.shelf_upc_title)
                    + getResources().getString(R.string.shelf_warning_title);

            dismissArrowPopup();

            showPromptDialog(title, message, yesListener, noListener, null)
                    .setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    @Override
    public boolean handleMenuItem(int resourceId) {
        try {
            // Do not operate if scan in progress
            if (scanHandler != null && scanHandler.isScanInProgress()) {
                return false;
            }

            // && binds tighter than ||. The condition is therefore "none of the three flags set",
            // or "empty list and at most one number".
            if (!BaseShelfCollectionScreenFragment.helpShown
                    && !BaseShelfCollectionScreenFragment.aisleSelectionDone
                    && !BaseShelfCollectionScreenFragment.locationSelected
                    || upcAdapter.getCount() <= 0 && numberList.size() <= 1) {
                if (BaseShelfCollectionScreenFragment.helpShown) {
                    showInfoDialog(R.string.shelf_warning_title,
                            R.string.shelf_warning_section_recollect_upc, null, null)
                            .setCanceledOnTouchOutside(false);
                    return false;
                }
                if (BaseShelfCollectionScreenFragment.locationSelected) {
                    showInfoDialog(R.string.shelf_warning_title,
                            R.string.shelf_warning_shelf_recollect_upc, null, null)
                            .setCanceledOnTouchOutside(false);
                    return false;
                }
                // Only the aisle-selection case with an empty single-entry list goes to reports or
                // the no-data dialog. Every other case falls through to the superclass.
                if (BaseShelfCollectionScreenFragment.aisleSelectionDone
                        && upcAdapter.getCount() == 0 && numberList.size() == 1) {
                    if (dataStore.getCollectedCount(getActivity(), collectionContext) > 0) {
                        Intent reports = new Intent(getActivity(),
                                IRIShelfReportsActivity.class);
                        reports.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        addExtras(reports);
                        startActivity(reports);
                        BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                        BaseShelfCollectionScreenFragment.helpShown = false;
                        BaseShelfCollectionScreenFragment.categorySelected = false;
                        BaseShelfCollectionScreenFragment.locationSelected = false;
                        BaseShelfCollectionScreenFragment.reportOpened = false;
                    } else {
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                                BaseShelfCollectionScreenFragment.helpShown = false;
                                BaseShelfCollectionScreenFragment.categorySelected = false;
                                BaseShelfCollectionScreenFragment.locationSelected = false;
                                BaseShelfCollectionScreenFragment.reportOpened = false;
                                dialog.dismiss();
                                getActivity().finish();
                                openLocationCategory();
                            }
                        };
                        DialogHelper.showOkMessageDialog(getActivity(),
                                R.string.report_none_collected_msg, null,
                                cancelListener);
                    }
                    return false;
                }
                return super.handleMenuItem(resourceId);
            }

            Intent reports = new Intent(getActivity(),
                    IRIShelfReportsActivity.class);
            reports.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            addExtras(reports);
            startActivity(reports);
            // All selection flags are reset after the reports screen is started. This path also
            // clears lastAisleId to -1.
            BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
            BaseShelfCollectionScreenFragment.helpShown = false;
            BaseShelfCollectionScreenFragment.categorySelected = false;
            BaseShelfCollectionScreenFragment.locationSelected = false;
            BaseShelfCollectionScreenFragment.reportOpened = false;
            BaseShelfCollectionScreenFragment.lastAisleId = -1;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
            // On any failure the superclass handles the menu item.
            return super.handleMenuItem(resourceId);
        }
    }

    /**
     * @return a new ScanHandler
     */
    public Handler createHandler() {
        // Each call creates a new ScanHandler bound to this fragment.
        return new ScanHandler(this);
    }

    public void onScannerPaired() {
        /* Set the bluetooth icon on the Action Bar */
        btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
        btScannerIcon.setTag(Integer.valueOf(R.drawable.bt_scanner_paired));
        btScannerIcon.setClickable(false);
        BluetoothDeviceInfo device = IRIApplication.bluetoothDevice;
        if (device != null) {
            device.setConnected(true);
        }

        IRIApplication.scannerConnected = true;
        // The ready message is shown with a duration of 5000.
        quantityListener.onDataScanned(
                getActivity().getResources().getString(R.string.bt_scanner_ready_toast),
                5000);
    }

    public TextView getStatusText() {
        return actionBarTextView;
    }

    public void onScannerDisconnected() {
        // Without scanner settings, the icon and the device state are left untouched.
        if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null) {
            /* Set the bluetooth icon on the Action Bar */
            btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
            btScannerIcon.setTag(Integer.valueOf(R.drawable.bt_scanner_not_paired));
            // A disconnected icon becomes clickable again so the user can reconnect.
            btScannerIcon.setClickable(true);

            quantityListener.onDataScanned(
                    getActivity().getResources().getString(R.string.bt_scanner_disconnected_toast),
                    5000);

            BluetoothDeviceInfo device = IRIApplication.bluetoothDevice;
            if (device != null) {
                device.setConnected(false);
            }
        }
    }

    /**
     * Returns true when the caller should stop: scanning is paused, or a QC, sign-off or warning
     * prompt was shown. Returns false when the screen moved to the location category, or when
     * nothing was collected.
     */
    public boolean checkSignoffNeeded() {
        if (!BaseShelfCollectionScreenFragment.helpShown
                && !BaseShelfCollectionScreenFragment.aisleSelectionDone
                && !BaseShelfCollectionScreenFragment.locationSelected) {
            if (isScanPaused) {
                return true;
            }
            // The request is rebuilt before the counts are read, so they reflect the current
            // collection context.
            initCollectionRequest();

            int collectedUpcCount = collectionManager.getCollectedCount(
                    getActivity(), collectionContext);

            // The location-category screen opens with "updatelocation" set, and shelf session
            // state is reset. This check runs before the zero-count check.
            if (collectionManager.hasCollectedData(getActivity(), collectionContext)) {
                shelfSession.reset();
                shelfSession.resetSpacing();
                shelfSession.resetSizeHints();
                Intent locationCategory = new Intent(getActivity(),
                        IRIShelfLocationCategoryActivity.class);
                locationCategory.putExtra("updatelocation", true);
                locationCategory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                writeExtras(locationCategory);
                startActivity(locationCategory);
                return false;
            }
            if (collectedUpcCount == 0) {
                return false;
            }
            // Without a category selection, a pending QC is dropped, and only the sign-off check
            // can still prompt. QC takes precedence over sign-off.
            if (!CategoryManager.hasSelection) {
                CategoryManager.qcPending = false;
            }
            if (CategoryManager.qcPending) {
                showTaskPrompt(R.string.qualitycheck, R.string.perform_qc_msg);
                return true;
            }
            if (CategoryManager.qcFailed) {
                showTaskPrompt(R.string.collection_signoff_title,
                        R.string.perform_signoff_msg);
                return true;
            }
            return false;
        }

        // The recollect warnings apply only while no category is selected. Otherwise the user is
        // told to return to reports.
        if (BaseShelfCollectionScreenFragment.helpShown
                && !BaseShelfCollectionScreenFragment.categorySelected) {
            showInfoDialog(R.string.shelf_warning_title,
                    R.string.shelf_warning_section_recollect_upc, null,
                    null).setCanceledOnTouchOutside(false);
        } else if (BaseShelfCollectionScreenFragment.locationSelected
                && !BaseShelfCollectionScreenFragment.categorySelected) {
            showInfoDialog(R.string.shelf_warning_title,
                    R.string.shelf_warning_shelf_recollect_upc, null,
                    null).setCanceledOnTouchOutside(false);
        } else if (BaseShelfCollectionScreenFragment.aisleSelectionDone
                && !BaseShelfCollectionScreenFragment.categorySelected) {
            // check for other categories collected
            if (dataStore.getCollectedCount(getActivity(), collectionContext) > 0) {
                Intent reports = new Intent(getActivity(),
                        IRIShelfReportsActivity.class);
                reports.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                addExtras(reports);
                startActivity(reports);
                BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                BaseShelfCollectionScreenFragment.helpShown = false;
                BaseShelfCollectionScreenFragment.categorySelected = false;
                BaseShelfCollectionScreenFragment.locationSelected = false;
                BaseShelfCollectionScreenFragment.reportOpened = false;
            } else {
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                        BaseShelfCollectionScreenFragment.helpShown = false;
                        BaseShelfCollectionScreenFragment.categorySelected = false;
                        BaseShelfCollectionScreenFragment.locationSelected = false;
                        BaseShelfCollectionScreenFragment.reportOpened = false;
                        dialog.dismiss();
                        getActivity().finish();
                        openLocationCategory();
                    }
                };
                DialogHelper.showOkMessageDialog(getActivity(),
                        R.string.report_none_collected_msg, null,
                        cancelListener);
            }
        } else {
            Toast.makeText(getActivity(),
                    R.string.return_to_reports_msg, 3000)
                    .show();
        }

        return true;
    }

    /**
     * visibility is passed straight to setVisibility, so it must be one of the View visibility
     * constants.
     */
    public void setProgressVisibility(int visibility) {
        Log.d("ScreenFragment", "upcProgressDialogVisibility isVisible " + visibility);
        upcProgressLayout.setVisibility(visibility);
    }
}

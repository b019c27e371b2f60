package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.ExpandableSectionAdapter;
import app.adapters.ShelfUpcListAdapter;
import app.bluetooth.scan.BtScanUtils;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.camera.SwipeListener;
import app.data.CollectionDatabase;
import app.task.CollectionRecord;
import app.task.ShelfConstants;
import app.task.ShelfCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import com.honeywell.aidc.BarcodeReader;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.DragImageView;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;

import java.util.ArrayList;

public class ShelfCollectionFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener,
        BarcodeReader.c_2, BarcodeReader.d_2 {

    private ListView upcListView = null;
    private View rootView = null;
    private EditText manualEntryField = null;
    private ImageView btScannerIcon = null;
    private CollectionHandler uiHandler = null;
    private boolean bluetoothPending = false;
    private boolean isCanceled = false;

    private ShelfUpcListAdapter upcAdapter = null;

    private CompletionCallback idleTimer = null;

    private boolean isCameraEnabled = false;

    private BtScanUtils scannerSettings;

    private TaskDataSource collectionManager = TaskManager.getInstance();

    private ShelfLayoutState shelfSession = ShelfLayoutState.getInstance();

    ShelfTaskManager sectionList = ShelfTaskManager.getInstance();

    private boolean busy = false;
    private int currentSectionIndex = 0;

    private ShelfTaskManager batchFactory = ShelfTaskManager.getInstance();
    private String shelfCode;
    private ShelfCounters currentShelf;

    private int secondaryScanIndex = -1;
    private int maxShelfIndex = -1;
    private int lastSelectedPosition = -1;
    private int lastPosition = -1;
    private int categoryPosition = -1;
    private int secondaryOffset = -1;
    private int lastFocusIndex = -1;

    private static ImageView nextButton;
    private static ImageView sectionImageView;
    private static ImageView addImageView;

    private static Button actionBarButton;

    private Spinner sectionSpinner;

    private Spinner numberSpinner;

    private ArrayList<Integer> extraPositions;

    private ArrayList<Integer> numberList;

    private DragImageView cameraPreview;
    private static IRIButton actionButton;

    private int lastSectionIndex = -1;
    private int dimensionValue = -1;
    private int lastSelectedRow = -1;
    private int pendingScanId = -1;
    private int markedIndex = -1;
    private int scanSlotB = -1;

    private static IRITextView actionBarTextView;

    private long lastSaveTime = 0;
    private long lastScanTime = -1;
    private ExpandableListView expandableList;
    private ExpandableSectionAdapter adapter;
    private TaskInfo collectionContext;
    private boolean isScanPaused;

    private boolean isLoadingSecondary;
    private int primaryCountCache = -1;
    private boolean dataLoaded;
    private int heightPosition = -1;
    private int clearedIndex = -1;
    private int depthPosition = -1;
    private int depthValue = -1;
    private int aislePosition = -1;
    private CollectionRecord upcRecord;
    private boolean dialogOpen;
    private int itemCount = 0;
    private boolean isExpandAllShown = false;
    public boolean isPostDelayPending;

    private boolean isConnectInProgress = false;
    public static int baseUpcCount;
    public int currentMode;
    private boolean isScanningEnabled = false;

    /**
     * Saves one scanned UPC as a new record for the current task. Every record starts with
     * quantity 1, attempt count 1 and status code 99, and its timestamp comes from the scan data.
     * Any exception is logged and the scan is not retried.
     */
    private void saveScannedUpc(ShelfUPCData data) {
        try {
            Activity activity=getActivity();
            upcRecord = new CollectionRecord();
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.employeeId = employeeId;
            taskInfo.weekNumber = String.valueOf(weekNumber);
            taskInfo.storeNumber = String.valueOf(storeNumber);
            taskInfo.taskNumber = String.valueOf(taskNumber);
            // Dummy UPCs are deleted before the real record is saved, so a recollect never sees
            // both kinds together. The flag is cleared so the delete happens once per recollect.
            if (CategoryManager.showRecollect == true) {
                collectionManager.deleteDummyUpcs(getActivity(), collectionContext);
                CategoryManager.showRecollect = false;
            }
            CategoryManager.forceRefresh = false;
            upcRecord.quantity = 1L;
            upcRecord.statusCode = 99;
            upcRecord.timestamp = data.getTimestamp();
            upcRecord.productName = data.getProductName();
            upcRecord.stateCode = stateCode;
            upcRecord.attemptCount = 1;
            collectionManager.saveRecord(activity, taskInfo, upcRecord);
            collectionManager.ensureTaskRecord(activity,collectionContext);
            if (idleTimer != null) {
                Log.d("ScreenFragment", "Starting idle timer.. SaveUPC number");
                idleTimer.onComplete();
            }
            long finalLastSyncTime = ShelfConstants.lastSyncTime;
            // lastSaveTime must be set before saveTaskEvent, which receives it alongside the last
            // sync time. Missing latitude or longitude preferences are passed as empty strings.
            lastSaveTime = upcRecord.timestamp;
            CategoryManager.autoRecollect = collectionManager.saveTaskEvent(activity, collectionContext, finalLastSyncTime, lastSaveTime, CategoryManager.autoRecollect, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));

            // Runs once per collection start. stateCode is bumped before the sync and sequence
            // update so both see the new value, then collectionStarted is cleared.
            if (collectionStarted) {
                stateCode = stateCode + 1;
                collectionManager.performSync(activity, collectionContext);
                collectionManager.updateCollectionSequence(activity, collectionContext, stateCode);
                collectionStarted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Copies the session's layout values into local fields. The pairing is positional: each field
     * takes the getter on its own line, whatever the names suggest. An exception stops the copy
     * partway, leaving later fields at their earlier values.
     */
    private void captureLayoutState() {
        try {


            lastSelectedPosition = shelfSession.getPaddingTop();
            lastPosition = shelfSession.getMarginTop();
            categoryPosition = shelfSession.getMarginBottom();
            secondaryOffset = shelfSession.getBorderWidth();
            lastFocusIndex = shelfSession.getBorderStyle();
            primaryCountCache = shelfSession.getFontSize();
            heightPosition = shelfSession.getFontWeight();
            clearedIndex = shelfSession.getTextAlign();
            depthPosition = shelfSession.getLineHeight();
            depthValue = shelfSession.getLetterSpacing();
            aislePosition = shelfSession.getZIndex();
            lastSectionIndex = shelfSession.getOpacity();
            dimensionValue = shelfSession.getColorIndex();
            lastSelectedRow = shelfSession.getBackgroundIndex();
            pendingScanId = shelfSession.getShadowIndex();
            markedIndex = shelfSession.getWidthHint();
            scanSlotB = shelfSession.getHeightHint();
        } catch (Exception e) {

            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    private void savePreviousLocation() {
        try {
            Log.d("ScreenFragment", "savePreviousTaskLocationDetails");
            if (shelfSession != null) {
                shelfSession.copyToSnapshot();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decides the action button state. The checks run in priority order and the first match wins.
     * forceEnable can only turn the button back on when isFeatureAvailable is true, which
     * overrides the disable from that branch.
     */
    private void updateAisleBreakButton(boolean forceEnable) {
        Log.d("ScreenFragment", "setAisleBreakButtonState");
        try {
            ShelfTaskManager category = ShelfTaskManager.getInstance();
            Context appContext = this.getActivity().getApplicationContext();
            // Refreshes the request before counting, so the count and existence checks read the
            // current task.
            initCollectionRequest();
            int totalUpcCount = collectionManager.countUpcRows(appContext, collectionContext, shelfSession);
            int baseTaskId = category.getTaskById(10100).groupId;
            boolean isFeatureAvailable = collectionManager.exists2(appContext, collectionContext, shelfSession);
            if (shelfSession.getAnchorRow() == 5000) {
                setButtonEnabled(actionButton, false);
            } else {
                if (currentSectionIndex == baseTaskId) {
                    setButtonEnabled(actionButton, false);
                } else {
                    if (isFeatureAvailable) {
                        setButtonEnabled(actionButton, false);
                    } else {
                        // This branch clears the anchor column and always enables the button,
                        // whatever the UPC count.
                        if (shelfSession.getAnchorRow() == 3000) {
                            shelfSession.setAnchorColumn(-1);
                            setButtonEnabled(actionButton, true);
                        } else {
                            // Enabled for 0, 1 or 2 rows. From 3 rows on it is disabled.
                            if (totalUpcCount < 3) {
                                setButtonEnabled(actionButton, true);
                            } else {
                                setButtonEnabled(actionButton, false);
                            }
                        }
                    }
                }
            }
            if (forceEnable) {
                if (isFeatureAvailable) {
                    setButtonEnabled(actionButton, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    private void animateSlideIn(RelativeLayout layout) {
        try {
            Animation slide_in_left_2 = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.animate_slide_in_top);
            Animation slide_out_right = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.animate_slide_out_top);
            layout.startAnimation(slide_in_left_2);
            layout.startAnimation(slide_out_right);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    private void animateSlideDown(RelativeLayout layout) {

        try {
            // Slides the layout up from 450 px below its position to its resting place over 600
            // ms.
            TranslateAnimation animate = new TranslateAnimation(0, 0, 450, 0);
            animate.setDuration(600);
            layout.startAnimation(animate);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * The background index is stored before the adapter is rebuilt, so the adapter reads the new
     * row.
     */
    private void addNewSectionNumber() {

        try {
            shelfSession.setBackgroundIndex(lastSelectedRow);
            setupUpcAdapter(rootView);


            addImageView.setEnabled(false);
            numberList.add(lastSelectedRow);
            setupNumberSpinner(numberList);
            // The index lastSelectedRow - 1 matches the new entry when the list holds 1..n in
            // order. For example, row 4 appended to [1, 2, 3] lands at index 3.
            selectSpinnerItem(numberSpinner, numberList, lastSelectedRow - 1);
            secondaryScanIndex = lastSelectedRow - 1;

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    private void fillAndSelectSpinner(Spinner spinner, ArrayList<Integer> spinnerList, int index) {
        try {
            fillSpinner(spinner, spinnerList);
            selectSpinnerItem(spinner, spinnerList, index);
        } catch (Exception e) {

            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * This method is called to handle back button press.
     */
    @Override
    public void onBackRequested() {
        // Finishes the activity only when no sign-off is needed. Otherwise the sign-off path keeps
        // the screen open.
        if (!checkSignoffNeeded()) {
            getActivity().finish();
        }
    }

    public void setCameraEnabled(boolean enabled) {
        cameraPreview.setEnabled(enabled);
        if (enabled) {
            cameraPreview.setBackgroundResource(R.drawable.ic_camera_scan_drag);
        } else {
            cameraPreview.setBackgroundResource(R.drawable.ic_camera_scan_drag_disable);
        }
    }

    private ScanHandler scanHandler = null;

    /**
     * Only acts when a Bluetooth scanner is configured. The icon tag mirrors the image so that
     * handleKeyEvent can read the pairing state through getTag.
     */
    public void setBluetoothStatus(boolean connected) {
        try {
            if (scannerSettings.isBluetoothScanner()) {
                if (connected) {
                    actionBarTextView.setClickable(true);
                    btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
                    btScannerIcon.setTag(R.drawable.bt_scanner_paired);
                    // Dropping pending callbacks cancels any scheduled reconnect once the scanner
                    // is connected.
                    uiHandler.removeCallbacksAndMessages(null);
                    isCanceled = true;
                } else {
                    btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
                    btScannerIcon.setTag(R.drawable.bt_scanner_not_paired);
                    // Clearing first keeps at most one retry queued, even when disconnect is
                    // reported repeatedly.
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(new Runnable() {
                        public void run() {

                            // Reconnects only if no device is connected when the 10 s delay ends,
                            // so a connection made meanwhile is left alone.
                            boolean connect = CollectionDatabase.getInstance(getActivity()).getConnectedDevice() == null;

                            if (connect == true) {
                                Log.w("Shefl colleciton", "Retrying BT scanner connection");
                                CollectionDatabase.getInstance(getActivity()).reconnect();
                            }

                        }
                    }, 10 * 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public void configureActionBar() {

        super.configureActionBar();
        try {
            actionBarConfig.iconResId = R.drawable.action_bar_icn_back_with_appicon;
            actionBarConfig.layoutMode = 60;
            actionBarConfig.title = storeName;
            actionBarConfig.subtitle = storeAddress;
            actionBarConfig.detail = taskNumber + " - " + taskName;
        } catch (Exception e) {
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Enforces the count limits. A count in [baseUpcCount, currentMode) is the soft range: the
     * first 3 soft checks ask for confirmation, and after that items are added without asking. At
     * currentMode or above the item is refused with a dialog. For example, with baseUpcCount 20
     * and currentMode 25, counts 20–24 are soft-checked and 25 or more are blocked. If
     * baseUpcCount >= currentMode, the soft range is empty.
     */
    public void handleScannedUpc(ShelfUPCData data) {
        try {

            int itemCount2 = upcAdapter.getCount();
            int limitExceeded = currentMode;
            if (itemCount2 >= baseUpcCount && itemCount2 < limitExceeded) {

                if (BaseShelfCollectionScreenFragment.softCheckCount < 3) {
                    ShelfCollectionFragment.clearPendingScan();
                    if (!dialogOpen) {
                        showUpcSoftCheck(data);
                    }
                } else {
                    addScannedItem(data);

                }
            } else if (upcAdapter.getCount() >= limitExceeded) {
                String dialogTitle = getResources().getString(R.string.shelf_upc_title)
                        + getResources().getString(R.string.shelf_warning_title);

                String dialogMessage = String.format(getResources().getString(R.string.shelf_error_hardcheck), limitExceeded);
                if (!dialogOpen) {
                    showDialog(getActivity(), dialogTitle, dialogMessage, null, null);
                }
            } else {
                addScannedItem(data);

            }
            // Runs on every path except an exception, including when the item was refused.
            scheduleFlagReset();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }


    /**
     * Method called to handle captured key press events.
     *
     * @param event key event to be handled
     * @return true if event is handled by application, false otherwise
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        Log.d("ShelfCollectionFragment", "dispatchKeyEvent");
        Log.d("ShelfCollectionFragment", "dispatchKeyEvent isUPCProcessing : " + isPostDelayPending);
        int keyAction = event.getAction();
        int keyCode = event.getKeyCode();

        // Volume keys act as the scan trigger. Only ACTION_DOWN counts, and only while the camera
        // is enabled and no delayed UPC processing is pending. Both press and release of a volume
        // key fall through here and never reach super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (keyAction == KeyEvent.ACTION_DOWN && isCameraEnabled && !isPostDelayPending) {
                if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getScannerType() == IScannerManager.ScannerType.DEVICE_CAMERA) {
                    // When the configured device name equals this marker string, the scanner
                    // status is refreshed instead of starting a scan.
                    if (!SettingsManager.getInstance().getScannerSettings(getActivity()).getDeviceName().contentEquals("@@@$$$")) {
                        startBluetoothScan();
                        return true;
                    } else {
                        updateScannerStatus();
                    }
                } else {
                    Object icon = btScannerIcon.getTag();
                    // The tag can be null before any status is set. That case counts as unpaired,
                    // and a connect starts only if none is already in progress.
                    if ((icon == null || (int) icon != R.drawable.bt_scanner_paired) && !isConnectInProgress) {
                        bluetoothPending = true;
                        isCanceled = false;
                        connectScanner();
                    }

                }
            }

        } else {
            // Only non-volume keys are passed on.
            return super.handleKeyEvent(event);
        }

        // Returns true only when a scan was started, including for volume keys that were handled
        // here.
        return false;
    }

    /**
     * Turns a barcode result into a ShelfUPCData and passes it on. Results are ignored while data
     * is loaded or secondary items are loading. The finally block always clears the scan flags,
     * including after the early returns below.
     */
    public void processBarcodeResult(final boolean success, final String message, final String rawData, boolean identityFlag) {
        try {
            if (!dataLoaded && !isLoadingSecondary) {

                if (upcAdapter.getCount() > 0) {
                    // With rows already collected, this section value blocks further scans behind
                    // the hard-check dialog.
                    if (shelfSession.getMarginTop() == 11960) {
                        if (!dialogOpen) {
                            showHardCheckDialog();
                        }
                        return;
                    }
                }

                if (success) {
                    manualEntryField.setText("");

                    shelfCode   = CollectionDatabase.getInstance(getActivity()).lookupUpc(rawData, "W").description;

                    // Counts unrecognized UPCs. The warning appears from the 301st onward, and
                    // only once, because isExpandAllShown is set before the dialog and never
                    // cleared here.
                    if (shelfCode != null && shelfCode.equals(getActivity().getResources().getString(R.string.unrecognized_upc))) {
                        itemCount++;
                        if (itemCount > 300) {
                            if (!isExpandAllShown) {
                                isExpandAllShown = true;
                                showInfoDialog(R.string.toomanyunrecognized_alert, R.string.toomanyunrecognized_message,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }, null);
                                ShelfCollectionFragment.clearPendingScan();
                            }
                        }
                    }

                    String sectionName;

                    // A stored section id supplies the name directly. Otherwise the position comes
                    // from the spinner. A non-numeric spinner item throws, and the outer catch
                    // logs it.
                    if (shelfSession.getMarginTop() != -1) {
                        sectionName = sectionList.getTaskById(shelfSession.getMarginTop()).getName();
                    } else {

                        shelfSession.setPaddingTop(Integer.valueOf(sectionSpinner.getSelectedItem().toString()));
                        currentShelf = collectionManager.loadSectionSettings(getActivity().getApplicationContext(), collectionContext, shelfSession);
                        int typeIndex = -1;
                        // No settings, or a task id of -1, means the position has no UPC. The scan
                        // is dropped with a toast, and the finally block still runs.
                        if (currentShelf == null || currentShelf.getTaskId() == typeIndex) {
                            Toast.makeText(this.getActivity(), R.string.no_upc_for_pos, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        sectionName = batchFactory.getTaskById(currentShelf.getTaskId()).getName();
                    }

                    ShelfUPCData result;
                    // The source tag is chosen the same way in both branches: "K" once after busy
                    // is set (which consumes busy), "C" when identityFlag is set, and "S"
                    // otherwise. Only non-"Non-Detail" sections scroll to the last row.
                    if (!sectionName.contains("Non-Detail")) {
                        if (busy) {
                            result = new ShelfUPCData(rawData, shelfCode, System.currentTimeMillis(), "K", 0);
                            busy = false;
                        } else {
                            if (!identityFlag) {
                                result = new ShelfUPCData(rawData, shelfCode, System.currentTimeMillis(), "S", 0);
                            } else {
                                result = new ShelfUPCData(rawData, shelfCode, System.currentTimeMillis(), "C", 0);
                            }
                        }

                        try {
                            // With an empty adapter this index is -1. Any failure is logged and
                            // the scan still goes on.
                            upcListView.setSelection(upcAdapter.getCount() - 1);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", "Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                        }

                    } else {
                        if (busy) {
                            result = new ShelfUPCData(rawData, shelfCode, System.currentTimeMillis(), "K", 0);
                            busy = false;
                        } else {
                            if (!identityFlag) {
                                result = new ShelfUPCData(rawData, shelfCode, System.currentTimeMillis(), "S", 0);
                            } else {
                                result = new ShelfUPCData(rawData, shelfCode, System.currentTimeMillis(), "C", 0);
                            }
                        }
                    }

                    handleScannedUpc(result);
                } else {
                    // A failed decode resets the flags and shows the scanner's message instead of
                    // adding an item.
                    scheduleFlagReset();
                    DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title), message, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        } finally {
            if (scanHandler != null) {
                scanHandler.setScanFlag(false);
            }
            setScanInProgress(false);
        }

    }


    /**
     * Method called to add menu items for shelf collection screen
     *
     * @param menuItemIds Set of Ids of strings to be added into menu
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> menuItemIds) {
        // In help, aisle-selection or location mode, the menu holds only the return-to-report
        // item, and super is not consulted.
        if (BaseShelfCollectionScreenFragment.helpShown || BaseShelfCollectionScreenFragment.aisleSelectionDone || BaseShelfCollectionScreenFragment.locationSelected) {
            menuItemIds.add(R.string.menu_return_to_report);
            return false;
        }

        return super.addMenuItems(menuItemIds);
    }


    public void collapseAllGroups() {
        try {
            int groups = adapter.getGroupCount();
            for (int i = 0; i < groups; i += 1) {
                expandableList.collapseGroup(i);
            }
        } catch (Exception e) {

            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }

    }

    /**
     * The steps are ordered: views must exist before listeners and tabs, and the adapter must be
     * built before its count is read and before the layout state is captured. On an exception the
     * error is logged, and rootView is returned as far as it was built.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", "Shelf Plus UPC Collection screen launched", ILogManager.LogCategory.INFO);

        try {
            rootView = inflater.inflate(R.layout.shelf_upc_data_collection, null);

            setupCategoryList();

            initViews();
            initCollectionRequest();

            bindListeners();
            setupTabs();

            loadShelf(30100);

            setupUpcAdapter(rootView);
            // The action button is enabled outside scan mode, or when rows are already collected.
            if (!isScanModeActive() || upcAdapter.getCount() > 0) {

                setButtonEnabled(actionButton, true);
            }

            showInfoDialogPlaceholder(actionBarConfig);
            captureLayoutState();

            if (BaseShelfCollectionScreenFragment.helpShown || BaseShelfCollectionScreenFragment.locationSelected) {
                // Scanning is enabled only in help mode with a background index above 1.
                if (BaseShelfCollectionScreenFragment.helpShown && (shelfSession.getBackgroundIndex()) > 1) {
                    isScanningEnabled = true;
                }

                // In these modes the section spinner holds just the current position, and
                // navigation controls are disabled so the position cannot change.
                extraPositions = new ArrayList<Integer>();
                extraPositions.add(shelfSession.getPaddingTop());
                setupShelfSpinner(extraPositions);
                actionBarButton.setEnabled(false);
                nextButton.setEnabled(false);
                sectionImageView.setEnabled(false);

                sectionSpinner.setEnabled(false);
            } else {
                loadPrimaryItems();
                if (BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                    actionBarButton.setEnabled(false);
                }
            }

            final GestureDetector gestureDetector = new GestureDetector(getActivity(), new SwipeListener(this, 9));


            // Both listeners always return true, so touches never reach other handlers. While
            // isScanPaused is true, touches are swallowed, and the list neither scrolls nor reacts
            // to swipes.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (gestureDetector != null && isScanPaused == false) {
                        gestureDetector.onTouchEvent(event);
                    }
                    return true;
                }
            });
            upcListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (gestureDetector != null && isScanPaused == false) {
                        // The event goes to the list itself first so it keeps scrolling, then to
                        // the swipe detector.
                        upcListView.onTouchEvent(event);
                        gestureDetector.onTouchEvent(event);
                    }
                    return true;
                }
            });

            // A Bluetooth scanner starts out marked unpaired. The key handler then tries to
            // connect until setBluetoothStatus(true) sets the paired tag.
            if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getScannerType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER) {
                btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
                btScannerIcon.setTag(R.drawable.bt_scanner_not_paired);
            }

        } catch (Exception e) {

            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }


        return rootView;

    }

}

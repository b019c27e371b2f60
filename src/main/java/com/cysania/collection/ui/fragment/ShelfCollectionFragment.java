package com.cysania.collection.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ShelfExpandableAdapter;
import app.adapters.ShelfUpcListAdapter;
import camera.CameraController;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager$ScannerType;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.DragImageView;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;
import connection.CollectionDatabase;
import connection.ScannerListener;
import app.task.CollectionRecord;
import data.CollectionSettings;
import app.task.PageState;
import data.ScanPosition;
import app.task.ShelfLayoutState;
import app.task.ShelfTaskManager;
import app.task.ShelfUpcBuffer;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.bluetooth.scan.BtScanUtils;
import app.camera.CategoryManager;
import app.camera.ReorderTask;
import app.camera.ResultCallback;
import app.camera.ScannerConnectTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShelfCollectionFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener,
        BarcodeReader.c_2, BarcodeReader.d_2 {

    /**
     * Static so it holds no reference to the fragment. The no-argument Handler binds to the looper
     * of the thread that creates it.
     */
    private static class CollectionHandler extends Handler {
        public CollectionHandler() {
        }
    }

    /**
     * Scan Data Listener for the reorder task
     */
    private ScanDataListener quantityListener = null;

    /**
     * ListView to display shelf UPCs
     */
    private ExpandableListView expandableList;

    /**
     * UI Update Handler
     */
    private ScanHandler scanHandler = null;

    /**
     * Shelf Adapter
     */
    private ShelfExpandableAdapter adapter;

    /**
     * Shelf Section Adapter
     */
    private ShelfUpcListAdapter upcAdapter;

    /**
     * SELECTED SECTION SPINNER
     */
    private Spinner sectionSpinner;

    /**
     * Number SPINNER
     */
    private Spinner numberSpinner;

    private CompletionCallback idleTimer = null;

    /**
     * Event name text view
     */
    private TextView eventNameTextView = null;

    private TextView countTextView;

    private TextView numberTextView;

    /**
     * Count base upc
     */
    public static int baseUpcCount;

    /**
     * Secondary List Label
     */
    private TextView secondaryTitle = null;
    /**
     * UPC List
     */
    private ListView upcListView = null;
    /**
     * Add Button
     */
    private IRIButton addButton = null;
    /**
     * Clear Button
     */
    private IRIButton clearButton = null;
    /**
     * Container for focus lock on scan
     */
    private FrameLayout scanContainer = null;
    /**
     * Root View
     */
    private View rootView = null;
    /**
     * Manual Text
     */
    private EditText manualEntryField = null;
    /**
     * Bluetooth Scanner Device Icon
     */
    private ImageView btScannerIcon = null;

    /**
     * UI Update completion handler
     */
    private CollectionHandler uiHandler = null;

    private boolean bluetoothPending = false;

    /**
     * Currently displayed dialog
     */
    private AlertDialog activeDialog = null;

    private boolean isCanceled = false;

    /**
     * These static views are shared by every instance of this fragment.
     */
    private static ImageView nextButton;
    private static ImageView addImageView;
    private static ImageView clearImageView;
    private static ImageView previousButton;

    /**
     * Action icn button
     * in collection Screen
     */
    private static Button actionBarButton;
    /**
     * Action Name
     */
    private static IRITextView actionBarTextView;

    private static IRIButton actionButton;

    private boolean isScanPaused;

    /**
     * Bluetooth scanner utility helper
     */
    private BtScanUtils scannerSettings = null;
    /**
     * flag to show the camera preview
     */
    private boolean isCameraEnabled = false;

    /**
     * list to store category list
     */
    private ArrayList<PageState> categoryGroups = new ArrayList<PageState>();

    /**
     * This static flag is shared by every instance of this fragment.
     */
    private static boolean isScanning;
    /**
     * category position
     */
    private int categoryPosition = -1;

    /**
     * category textview below category list
     */
    private TextView categoriesTextView;

    private View categoriesTab;
    private View footerView;

    private CameraController cameraController;

    private CategoryManager appSettings = CategoryManager.getInstance();

    private TaskDataSource collectionManager = TaskManager.getInstance();
    private ShelfLayoutState shelfSession = ShelfLayoutState.getInstance();

    /**
     * A toast to show the messages.
     */
    private Toast currentToast = null;

    ShelfTaskManager sectionList = ShelfTaskManager.getInstance();

    private boolean busy = false;

    private int selectedIndex;
    private int currentShelfIndex = 0;
    private int currentSectionIndex = 0;
    private CollectionSettings currentShelf;
    private ShelfTaskManager batchFactory = ShelfTaskManager.getInstance();
    private ShelfUpcBuffer numberDetail;
    private ArrayList<Integer> extraPositions, numberList, reorderedItems;
    /**
     * -1 means no section or shelf has been stepped to yet.
     */
    private int primaryScanIndex = -1, secondaryScanIndex = -1;
    private CommonVisionScan visionScan;
    private ScannerConnectTask bluetoothConnectTask;
    private int maxSectionIndex = -1;
    private int maxShelfIndex = -1;

    private int lastSelectedPosition = -1;
    private int lastPosition = -1;
    private boolean dataLoaded;
    private int secondaryOffset = -1;
    private int lastFocusIndex = -1;
    private ScanPosition lastSelectedScannedUPC;
    private int primaryCountCache = -1;
    private QualityCheckReceiver mBroadCastReceiver;
    private TextView primaryLabel;
    private RelativeLayout animationContainer;

    private DragImageView cameraPreview;

    private BarcodeReader barcodeReader;

    private int heightPosition = -1;
    private int clearedIndex = -1;
    private int depthPosition = -1;
    private int depthValue = -1;
    private int aislePosition = -1;
    private int lastSectionIndex = -1;
    private int dimensionValue = -1;
    private int lastSelectedRow = -1;

    private RelativeLayout leftLayout, upcProgressLayout, rightLayout, categoriesLayout;

    private int pendingScanId = -1;
    private int markedIndex = -1;
    private int scanSlotB = -1;
    private boolean isLoadingSecondary;
    private long lastSaveTime = 0;
    private boolean hasShelfData;
    private long lastScanTime = -1;

    private long lastLocation = -1;

    private String shelfCode;
    private boolean fromLocation;
    private TaskInfo collectionContext;
    private String eventName;
    private boolean dialogOpen;
    private int nextRecordNumber = 1;
    public int currentMode;
    private CollectionRecord upcRecord;
    private boolean isCollectionComplete;
    /**
     * count to display Total Item
     */
    private int itemCount = 0;

    private boolean isExpandAllShown = false;
    // set when the expand all icon is shown
    private boolean collapseRequested = false;
    // set when the collapse all icon is shown
    private boolean expandRequested = false;
    private boolean isConnectInProgress = false;
    private boolean isScanningEnabled = false;
    private boolean idleTimerStarted;
    public boolean isPostDelayPending;
    // connect the bluetooth scanner only on the first START_CONNECT broadcast
    private boolean allowScan = true;

    /**
     * Starts the reorder task and refreshes the spinners once it is done
     */
    final DialogInterface.OnClickListener reorderConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The only difference from the cancel listener is the true flag passed to the reorder
            // task.
            new ReorderTask(getActivity(), reorderCallback, shelfSession, collectionContext, true, reorderedItems)
                    .execute(new Boolean[0]);
        }
    };

    /**
     * Cancelling still runs the reorder task, only with the flag false, so reorderCallback fires
     * on either choice.
     */
    final DialogInterface.OnClickListener reorderCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new ReorderTask(getActivity(), reorderCallback, shelfSession, collectionContext, false, reorderedItems)
                    .execute(new Boolean[0]);
        }
    };

    /**
     * Only a true result reloads both spinners and reselects the items at the current scan
     * indexes. False leaves the spinners as they were.
     */
    final ResultCallback<Boolean> reorderCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean isReordered) {
            if (isReordered) {
                extraPositions = collectionManager.getSections(getActivity().getApplicationContext(),
                        collectionContext, shelfSession);
                populateSpinner(sectionSpinner, extraPositions);
                selectSpinnerItem(sectionSpinner, extraPositions, primaryScanIndex);
                numberList = collectionManager.getShelfNumbers(getActivity().getApplicationContext(),
                        collectionContext, shelfSession);
                populateSpinner(numberSpinner, numberList);
                selectSpinnerItem(numberSpinner, numberList, secondaryScanIndex);
            }
        }
    };

    private void setActionBarIcon(int resId) {
        try {
            ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager()
                    .findFragmentById(R.id.actionBarFragment);
            View DummyActionBarController = actionBarFragment.getView();
            // This local variable shadows the static actionBarButton field, which is not updated
            // here.
            Button actionBarButton = (Button) DummyActionBarController
                    .findViewById(R.id.actionBarRightButton);
            actionBarButton.setBackgroundResource(resId);
            // These flags are only ever set here, never cleared, so they stay true once the
            // matching icon has been shown.
            if (resId == R.drawable.action_bar_icn_expand_all) {
                collapseRequested = true;
            }
            if (resId == R.drawable.action_bar_icn_collapse_all) {
                expandRequested = true;
            }
            TextView actionTextView = (TextView) DummyActionBarController
                    .findViewById(R.id.actionBarRightTextView);
            actionTextView.setVisibility(View.GONE);
            actionBarButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Layout params take pixels, so the size and margins do not scale with screen density.
            layoutParams.width = 48;
            layoutParams.height = 48;
            layoutParams.setMargins(24, 24, 0, 24);
            actionBarButton.setLayoutParams(layoutParams);

        } catch (Exception e) {
            LogUtil.logAppMessage(
                    getActivity().getApplicationContext(),
                    "",
                    "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    private static class QualityCheckReceiver extends BroadcastReceiver {
        /**
         * Held weakly so the registered receiver does not keep the fragment alive.
         */
        private WeakReference<ShelfCollectionFragment> mReference = null;

        /**
         * The fragment must be attached when this is constructed, since registration uses its
         * activity.
         */
        public QualityCheckReceiver(ShelfCollectionFragment fragment) {
            mReference = new WeakReference<ShelfCollectionFragment>(fragment);
            n0.a_2.b(fragment.getActivity()).c(
                    this,
                    new IntentFilter("com.cysania.collection.intent.QUALITY_CHECK_STARTED"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cysania.collection.intent.QUALITY_CHECK_STARTED")
                    && mReference.get() != null) {
                // The static flag is set only while the fragment is still reachable, and it is not
                // cleared here.
                CategoryManager.autoRecollect = true;
            }
        }
    }

    /**
     * Load event categories
     */
    private void loadPrimaryItems() {
        try {
            extraPositions = new ArrayList<Integer>();
            initCollectionRequest();
            extraPositions = collectionManager.getSections(getActivity().getApplicationContext(), collectionContext, shelfSession);
            if (extraPositions != null) {
                // This is the count of sections as loaded, taken before any remembered section is
                // appended.
                maxSectionIndex = extraPositions.size();
                // The size check always holds. A remembered section is appended only when one is
                // set and the list lacks it, and its position is stored as margin top in the
                // shared session.
                if (extraPositions.size() >= 0 && !extraPositions.contains(lastSelectedPosition) && lastSelectedPosition != -1) {
                    extraPositions.add(lastSelectedPosition);
                    shelfSession.setMarginTop(lastPosition);
                }
                setupShelfSpinner(extraPositions);
                // The stored value is one higher than the spinner index, so a stored 3 selects
                // index 2. -1 means nothing is stored.
                if (shelfSession.getPaddingTop() != -1) {
                    selectSpinnerItem(sectionSpinner, extraPositions, shelfSession.getPaddingTop() - 1);
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.logAppMessage(
                    getActivity().getApplicationContext(),
                    "",
                    "ShelfPlusUPCCollection",
                    exception.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Load shelf numbers
     *
     * @return false when no shelf numbers were loaded into the spinner
     */
    private boolean loadSecondaryItems() {
        int maxAllowedShelves = 0;
        try {
            numberList = new ArrayList<Integer>();
            initCollectionRequest();
            numberList = collectionManager.
                    getShelfNumbers(getActivity().getApplicationContext(), collectionContext, shelfSession);
            if (numberList == null)
                return false;
            maxShelfIndex = numberList.size();
            // When margin top is 11960, the shelf list is capped at the maxCount of task 20000. If
            // the list is below that cap, the next shelf number is offered. For example, with [1,
            // 2, 3] and a cap of 5, shelf 4 is appended. At or above the cap, lastSelectedRow
            // keeps its earlier value and nothing is added.
            if (shelfSession.getMarginTop() == 11960) {
                maxAllowedShelves = batchFactory.getTaskById(20000).maxCount;
                if (helpShown && !isScanningEnabled) {
                    numberList.clear();
                }
                if (numberList.size() < maxAllowedShelves) {
                    lastSelectedRow = numberList.size() + 1;
                }

                if (numberList.size() >= 0 && !numberList.contains(lastSelectedRow) && numberList.size() < maxAllowedShelves) {
                    numberList.add(lastSelectedRow);
                }
            } else {
                if (helpShown && !isScanningEnabled) {
                    numberList.clear();
                }
            }
            // While a secondary load is in progress or data is already loaded, the UPC list is
            // emptied and the spinner is left untouched. This early return also skips the reset of
            // lastSelectedPosition below.
            if (isLoadingSecondary || dataLoaded) {
                if (upcAdapter != null)
                    upcAdapter.clear();
                return false;
            }
            if (numberList.size() >= 0 && !numberList.contains(lastSelectedRow) && currentSectionIndex == lastSelectedPosition) {
                numberList.add(lastSelectedRow);
                setupNumberSpinner(numberList);
            } else {
                setupNumberSpinner(numberList);
            }
            // Reset only after the spinner is built, so a pending section is appended once.
            // loadPrimaryItems picks it up only if it runs before this point.
            lastSelectedPosition = -1;
        } catch (Exception exception) {

            exception.printStackTrace();

            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection",
                    exception.getMessage(), ILogManager.LogCategory.ERROR);
        }
        // A caught exception is logged and still returns true, so false means only a null list or
        // the early return above.
        return true;
    }

    private void scanNextPrimary() {
        try {
            // -1 means nothing scanned yet, so the first call moves to index 0 without touching
            // currentSectionIndex.
            if (primaryScanIndex == -1) {
                applySpinnerSelection(sectionSpinner, extraPositions, ++primaryScanIndex);

            } else if (primaryScanIndex > extraPositions.size() - 1) {
                return;
            } else {
                // At the last section the index is not advanced. A new section numbered two past
                // the index is opened instead, so with 3 sections and index 2 section 4 is opened.
                if (primaryScanIndex + 1 == extraPositions.size()) {
                    currentSectionIndex = primaryScanIndex + 1;
                    openSectionForResult(true, primaryScanIndex + 2);
                } else {
                    applySpinnerSelection(sectionSpinner, extraPositions, ++primaryScanIndex);
                    currentSectionIndex = primaryScanIndex;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection",
                    exception.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * A disabled button also gets gray text, and an enabled one gets black text.
     */
    private void setButtonEnabled(IRIButton editShelf, boolean b) {
        if (b) {
            editShelf.setEnabled(true);
            editShelf.setTextColor(getResources().getColor(R.color.black_color));
        } else {
            editShelf.setEnabled(false);
            editShelf.setTextColor(getResources().getColor(R.color.color_button_gray));
        }
    }

    private void scanNextSecondary() {
        try {
            if (secondaryScanIndex == -1) {
                applySpinnerSelection(numberSpinner, numberList, ++secondaryScanIndex);

            } else if (secondaryScanIndex > numberList.size() - 1) {
                return;
            } else {
                // At the last shelf the next number is two past the index. With 4 shelves and
                // index 3 that is shelf 5, and it is opened only when it does not exceed the
                // maximum shelf count of task 20000.
                if (secondaryScanIndex + 1 == numberList.size()) {
                    int nextIndex = secondaryScanIndex + 2;
                    applyCollectionSettings(currentShelf);
                    if (nextIndex > batchFactory.getTaskById(20000).getMaxShelfCount()) {
                        // The dialog flag keeps repeated scans from stacking error dialogs.
                        if (!dialogOpen)
                            showHardCheckErrorDialog();
                    } else
                        openShelf(nextIndex);
                } else {
                    applySpinnerSelection(numberSpinner, numberList, ++secondaryScanIndex);
                }
                // This runs for both the advance and the open-shelf paths, so after opening a new
                // shelf it still holds the old index.
                currentShelfIndex = secondaryScanIndex;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection",
                    exception.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    private void populateSpinner(Spinner target, ArrayList<Integer> source) {

        try {
            ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<Integer>(getActivity(), R.layout.spinner_textview_item, source);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
            target.setAdapter(spinnerAdapter);
            // Selects the last entry, so after every refresh the newest section or shelf is shown.
            int lastItemPosition = source.size() - 1;
            target.setSelection(lastItemPosition);

        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection",
                    "Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection",
                    ex.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Whether the shelf layout is of collection type 5000
     */
    private boolean isShelfCollectionType() {
        // This reads the singleton directly, the same instance held in shelfSession.
        return ShelfLayoutState.getInstance().getCollectionType() == 5000;
    }

    private void connectScanner() {

        // The flag is raised for the whole connection attempt and lowered only when the method
        // returns normally.
        isConnectInProgress = true;
        if (scannerSettings.isBluetoothScanner()) {
            CollectionDatabase.getInstance(getActivity()).setDataListener(null);
            // The hosting activity must implement ScannerListener, or this cast throws
            // ClassCastException.
            CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());
            String pairedDevice = scannerSettings.getPairedDeviceName();
            // With no paired device name nothing happens and the icon keeps its current state.
            if (pairedDevice != null) {
                if (scannerSettings.canHandleDevice(pairedDevice)) {
                    Log.d("ScreenFragment", "SDK CONNECTION FLOW");
                    updateScannerStatus();
                } else {
                    Log.d("ScreenFragment", "NON_SDK CONNECTION FLOW");
                    // Outside the SDK flow the icon is only updated when a connection already
                    // exists.
                    if (ScreenFragment.connectionState == ScreenFragment.Connected.True) {
                        btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
                        btScannerIcon.setTag(R.drawable.bt_scanner_paired);
                        btScannerIcon.setClickable(false);
                    }

                }
            }
        } else if (SettingsManager.getInstance().getScanner(getActivity()) != null &&
                (SettingsManager.getInstance().getScanner(getActivity()).
                        getType() == IScannerManager$ScannerType.DEVICE_CAMERA)) {
            // The preview is shown only when the camera is enabled and vision scanning is off.
            cameraPreview.setVisibility(!scannerSettings.isVisionScanEnabled() && isCameraEnabled ? View.VISIBLE : View.GONE);
            restoreCameraIcon();
        } else if (SettingsManager.getInstance().getScanner(getActivity()) != null &&
                (SettingsManager.getInstance().getScanner(getActivity()).
                        getType() == IScannerManager$ScannerType.INTERNAL_SCANNER)) {
            if (barcodeReader != null) {
                try {
                    barcodeReader.e();
                    btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
                    btScannerIcon.setClickable(false);
                } catch (ScannerUnavailableException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Scanner unavailable", Toast.LENGTH_SHORT).show();
                    btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
                    btScannerIcon.setClickable(false);
                }
            }
        } else {
            AlertDialog alertDialog = showAlertDialogRes(R.string.bt_scanner_not_paired_error_title, R.string.bt_scanner_not_paired_error_msg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                // From API 31 on, Bluetooth is enabled only when both
                                // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are granted. The Bluetooth
                                // settings screen opens in either case.
                                if (Build.VERSION.SDK_INT >= 31) {
                                    if (getActivity() != null && (getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                                            && (getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) {
                                        enableBluetooth();
                                    }
                                } else {
                                    enableBluetooth();
                                }
                                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null, null);

            // getButton returns the buttons only for a dialog that is already shown, so
            // showAlertDialogRes must have shown it.
            Button positiveButton = alertDialog
                    .getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = alertDialog
                    .getButton(DialogInterface.BUTTON_NEGATIVE);

            positiveButton.setText(R.string.positve_button_text_scanner_alert);
            negativeButton.setText(R.string.negative_button_text_scanner_alert);
        }
        isConnectInProgress = false;
    }

    /**
     * pos is passed through with the scanned data to the reorder quantity listener.
     */
    public interface ScanDataListener {
        public void onDataScanned(String data, int pos);
    }

    private final BroadcastReceiver btScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ScreenFragment", "btScanServiceReceiver BroadcastReceiver received");
            // A broadcast without a status is ignored.
            ScreenFragment.BTScanType btScanStatus = (ScreenFragment.BTScanType) intent.getSerializableExtra("BT_SCAN_STATUS");
            if (btScanStatus != null) {
                switch (btScanStatus) {
                    case CONNECTED:
                        btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
                        // The tag mirrors the drawable so the icon state can be read back from the
                        // view.
                        btScannerIcon.setTag(R.drawable.bt_scanner_paired);
                        btScannerIcon.setClickable(false);
                        break;
                    case DISCONNECTED:
                        btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
                        btScannerIcon.setTag(R.drawable.bt_scanner_not_paired);
                        btScannerIcon.setClickable(true);
                        break;
                    case FAILED:
                        if (btScannerIcon != null) {
                            btScannerIcon.setClickable(true);
                        }
                        break;
                    case START_CONNECT:
                        // Connection starts only on the first START_CONNECT while resumed.
                        // allowScan is not set back here, so later START_CONNECT broadcasts are
                        // ignored.
                        if (allowScan && isResumed()) {
                            allowScan = false;
                            connectBtScanner(btScannerIcon);
                        }
                        break;
                    case START_READ:
                        // The scan data may be null if the extra is absent, and it is passed on as
                        // is.
                        String iriBarcode = intent.getStringExtra("SCAN_DATA");
                        handleScanData(iriBarcode);
                        break;
                    default:
                        break;

                }
            }
        }

    };

    public interface CompletionCallback {
        public void onComplete();
    }

}

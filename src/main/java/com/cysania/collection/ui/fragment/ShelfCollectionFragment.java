package com.cysania.collection.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.CategoryAdapter;
import app.adapters.ShelfUpcListAdapter;
import app.bluetooth.scan.BtScanUtils;
import app.camera.BarcodeHelper;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.camera.LocationFormatter;
import app.camera.ReorderTask;
import app.camera.ResultCallback;
import app.camera.ScannerConnectTask;
import app.camera.SwipeListener;
import app.db.DatabaseManager;
import app.device.PrefsUtil;
import app.scanner.ScannerConfigFactory;
import app.task.CollectionRecord;
import app.task.PageState;
import app.task.ShelfConstants;
import app.task.ShelfCounters;
import app.task.ShelfCursor;
import app.task.ShelfLayoutState;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.ShelfUpcBuffer;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.ui.shared.FontManager;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.bubblelayout.ArrowDirection;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.ScanType;
import com.cysania.collection.ui.DragImageView;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRICollectionBaseActivity;
import com.cysania.collection.ui.activities.IRIShelfActivity;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;
import com.cysania.collection.ui.activities.IRIShelfQualityCheckActivity;
import com.cysania.collection.ui.activities.IRIShelfReportsActivity;
import com.cysania.collection.ui.activities.IRIShelfSectionActivity;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.zebra.scannercontrol.DCSSDKDefs;
import dialog.ScanDialog;
import scanner.BluetoothDeviceInfo;
import scanner.CollectionDatabase;
import scanner.ScannerInfo;
import scanner.ScannerListener;
import vision.ScanConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ShelfCollectionFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener,
        BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * Plain Handler used as uiHandler. Its no-argument constructor binds it to the looper of the
     * creating thread, and onCreate creates it on the main thread, so the retry posted by
     * setScannerConnected and the unrecognized count posted from onResume's worker thread both run
     * on the UI thread. onStop and onDestroy clear its queue.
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
    private CategoryAdapter adapter;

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

    /**
     * Set in onAttach by casting the host activity and cleared in onDetach. Every successful save
     * in saveUpc, saveUpcRecord and saveScannedUpc calls onComplete on it when it is not null.
     */
    private CompletionCallback idleTimer = null;

    /**
     * Event name text view
     */
    private TextView eventNameTextView = null;

    /**
     * Shows the shelf line under the shelf spinner: buildShelfLabel text in recollect or empty
     * cases, "Non-Detail, Shelf" for the 11960 layout, otherwise LocationFormatter.formatShelf
     * output. setUpcShelfEnabled(false) blanks it.
     */
    private TextView countTextView;

    /**
     * Shelf-number heading; initViews only gives it the bold typeface.
     */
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

    /**
     * True from onCreate and whenever a volume key or the scanner icon asks for a Bluetooth
     * connect. updateScannerStatus reports the scanner state for the non-marker path only while it
     * is set and clears it afterwards, so one request yields one report.
     */
    private boolean bluetoothPending = false;

    /**
     * Currently displayed dialog
     */
    private AlertDialog activeDialog = null;

    /**
     * Once true, updateScannerStatus sends no more status messages through quantityListener.
     * Connect requests reset it to false so each attempt produces exactly one message;
     * setScannerConnected(true) sets it. onLongClick also reads it to pick the paired or unpaired
     * icon.
     */
    private boolean isCanceled = false;

    /**
     * Static so the static setScanInProgress can reach it. Holds the section-number decrement view
     * (upc_section_number_decrement_btn), which onClick handles as the move to the previous
     * section.
     */
    private static ImageView nextButton;
    /**
     * Static; holds the shelf-number increment view (upc_shelf_number_increment_btn). It stays
     * disabled while the current shelf list is empty, because moving past an empty shelf is not
     * allowed.
     */
    private static ImageView addImageView;

    /**
     * Action icn button
     * in collection Screen
     */
    private static Button actionBarButton;
    /**
     * Action Name
     */
    private static IRITextView actionBarTextView;

    /**
     * Static; holds the aisle break button. updateAisleBreakButton and updateShelfCount decide
     * whether it is enabled.
     */
    private static IRIButton actionButton;

    /**
     * Set by saveUpc when a section is left with no UPC. While set, the swipe detector ignores
     * touches, checkSignoffNeeded returns true so the back icon does not finish the activity, and
     * isShelfQualityPassed returns it.
     */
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
     * category position
     */
    private int categoryPosition = -1;

    /**
     * category textview below category list
     */
    private TextView categoriesTextView;

    /**
     * Tab underline indicators: setupTabs and the two tab click handlers show one and hide the
     * other, so footerView marks the UPC tab and categoriesTab marks the categories tab.
     */
    private View categoriesTab;
    private View footerView;

    /**
     * FontManager used for bold and regular typefaces; switching tabs swaps which tab label is
     * bold.
     */
    private FontManager cameraController;

    /**
     * CategoryManager singleton: the category list for the categories tab plus the static flags
     * (autoRecollect, showRecollect, qcPending and others) that saves and sign-off checks read and
     * write.
     */
    private CategoryManager appSettings = CategoryManager.getInstance();

    /**
     * Store access for sections, shelves, UPC rows and task events. Almost every call takes
     * collectionContext and shelfSession, so both must describe the current location before a
     * query.
     */
    private TaskDataSource collectionManager = TaskManager.getInstance();
    /**
     * Shared location state. This class keeps the section number in paddingTop, the shelf number
     * in backgroundIndex and layout ids in marginTop and the other style-named fields;
     * resetSpacing, resetSizeHints and reset clear groups of them.
     */
    private ShelfLayoutState shelfSession = ShelfLayoutState.getInstance();

    /**
     * A toast to show the messages.
     */
    private Toast currentToast = null;

    /**
     * Same ShelfTaskManager singleton as batchFactory; used here to turn stored ids such as
     * marginTop and shadowIndex into descriptions.
     */
    ShelfTaskManager sectionList = ShelfTaskManager.getInstance();

    /**
     * Set by onEditorAction when the manual field submits text. handleLocationResult then tags the
     * next result with source "K" and clears it, so only that one result is marked as keyed.
     */
    private boolean busy = false;
    /**
     * Selected shelf and section numbers, taken from the spinner values rather than positions;
     * with a list of 1..n, number n sits at position n-1.
     */
    private int currentShelfIndex = 0;
    private int currentSectionIndex = 0;
    /**
     * Counters loaded for the selected section. Null means the section has no stored settings, and
     * the section listener then falls back to buildSectionLabel.
     */
    private ShelfCounters currentShelf;
    private ShelfTaskManager batchFactory = ShelfTaskManager.getInstance();
    /**
     * UPC buffer of the selected shelf; restorePosition copies its non -1 fields into the session
     * size hints.
     */
    private ShelfUpcBuffer numberDetail;
    /**
     * extraPositions holds section numbers, numberList shelf numbers, and reorderedItems the
     * numbers that computeMissingIndices finds absent when a list has gaps, which the ReorderTask
     * then uses.
     */
    private ArrayList<Integer> extraPositions, numberList, reorderedItems;
    /**
     * Spinner positions of the selected section and shelf; -1 until the first selection, which
     * scanNextPrimary and scanNextSecondary treat as "select position 0".
     */
    private int primaryScanIndex = -1, secondaryScanIndex = -1;
    private CommonVisionScan visionScan;
    private ScannerConnectTask bluetoothConnectTask;
    /**
     * List sizes as returned by the store, taken before any extra entry is appended.
     * rewindPosition compares the current numbers against them to tell whether the position is a
     * new, unsaved one.
     */
    private int maxSectionIndex = -1;
    private int maxShelfIndex = -1;

    /**
     * Section number captured from the session in captureLayoutState. loadPrimaryItems appends it
     * when the store does not list it yet, and loadSecondaryItems sets it to -1 after its first
     * successful run so the matching append only happens once.
     */
    private int lastSelectedPosition = -1;
    /**
     * Layout id captured from marginTop; buildSectionLabel uses its description as the first part
     * of the section label.
     */
    private int lastPosition = -1;
    /**
     * Copied from ShelfCounters isVisible and isEnabled by applyCollectionSettings. While either
     * is true, loadSecondaryItems clears the UPC list and returns false, greying out the shelf
     * area, and handleLocationResult ignores scans.
     */
    private boolean dataLoaded;
    /**
     * With the fields below, a snapshot of shelfSession fields taken in captureLayoutState. Each
     * one that is not -1 is appended to a label and written back to the session by
     * buildSectionLabel or buildShelfLabel.
     */
    private int secondaryOffset = -1;
    private int lastFocusIndex = -1;
    private int primaryCountCache = -1;
    private TextView primaryLabel;
    private RelativeLayout animationContainer;

    /**
     * Draggable camera scan button. Its last position is kept in preferences under DRAG_X_POS and
     * DRAG_Y_POS and restored each time it is shown.
     */
    private DragImageView cameraPreview;

    /**
     * Created only in onCreate for the internal scanner type; claimed in connectScanner during
     * onResume and released in onPause.
     */
    private BarcodeReader barcodeReader;

    /**
     * Further snapshot fields from captureLayoutState, each -1 when the session field is unset;
     * buildSectionLabel appends them after the width parts.
     */
    private int heightPosition = -1;
    private int clearedIndex = -1;
    private int depthPosition = -1;
    private int depthValue = -1;
    private int aislePosition = -1;
    private int lastSectionIndex = -1;
    private int dimensionValue = -1;
    private int lastSelectedRow = -1;

    /**
     * Screen regions: leftLayout and rightLayout form the UPC tab, categoriesLayout the categories
     * tab, and upcProgressLayout the progress overlay toggled by setProgressVisibility.
     */
    private RelativeLayout leftLayout, upcProgressLayout, rightLayout, categoriesLayout;

    /**
     * Snapshot of shadowIndex and widthHint; buildShelfLabel uses their descriptions and resets
     * them to -1 for the 11960 layout.
     */
    private int pendingScanId = -1;
    private int markedIndex = -1;
    private int scanSlotB = -1;
    /**
     * See dataLoaded; both come from the same counters in applyCollectionSettings.
     */
    private boolean isLoadingSecondary;
    /**
     * Timestamp of the most recent save, passed to saveTaskEvent together with
     * ShelfConstants.lastSyncTime.
     */
    private long lastSaveTime = 0;
    /**
     * Whether the current section has stored location data. onActivityResult only deletes a
     * cancelled section while this is false.
     */
    private boolean hasShelfData;
    /**
     * With lastLocation, holds the UPC and timestamp of a record whose removal saveUpc put off.
     * saveUpcRecord removes that record before storing the next one and sets both back to -1;
     * onDestroy also resets them.
     */
    private long lastScanTime = -1;

    private long lastLocation = -1;

    /**
     * Description looked up for the last scan; it becomes the shelf location text of the
     * ShelfUPCData built in handleLocationResult.
     */
    private String shelfCode;
    /**
     * From the LOCATION intent extra. When true, the first section selection also moves the shelf
     * spinner to the stored shelf number and then clears it.
     */
    private boolean fromLocation;
    /**
     * Rebuilt by initCollectionRequest from the base class ids; many store calls re-create it
     * first so it always carries the current week, employee, store, task number and type.
     */
    private TaskInfo collectionContext;
    private String eventName;
    /**
     * True while a limit or confirmation dialog is open, so later checks do not stack another one.
     * Dialog buttons and showDialog's dismiss listener clear it.
     */
    private boolean dialogOpen;
    /**
     * Sequence number of the record being saved, computed in saveUpcRecord as the stored count
     * plus one.
     */
    private int nextRecordNumber = 1;
    /**
     * Hard limit on items per shelf, loaded by loadShelf(30100) from the element's hard check. It
     * is passed to the UPC adapter and read by handleScannedUpc and saveUpc.
     */
    public int currentMode;
    /**
     * Record object rebuilt on each save; saveUpcRecord, saveUpc and saveScannedUpc each create a
     * new one.
     */
    private CollectionRecord upcRecord;
    /**
     * Set when a cancelled section activity leads onActivityResult to delete the section; onResume
     * then calls updateAisleBreakButton(true).
     */
    private boolean isCollectionComplete;
    /**
     * count to display Total Item
     */
    private int itemCount = 0;

    /**
     * Set once the too-many-unrecognized dialog has been shown, so it appears only once while
     * itemCount stays above 300; cleared when the count falls back to 300 or below.
     */
    private boolean isExpandAllShown = false;
    // set when the expand all icon is shown
    private boolean collapseRequested = false;
    // set when the collapse all icon is shown
    private boolean expandRequested = false;
    /**
     * True only during connectScanner, so the key handler and refreshScannerView do not start a
     * second connect from inside it.
     */
    private boolean isConnectInProgress = false;
    /**
     * False while a recollect mode still has a pending section or shelf shift. The first
     * saveUpcRecord applies that shift and sets it; while it is false in helpShown mode the shelf
     * list is cleared.
     */
    private boolean isScanningEnabled = false;
    /**
     * Makes onResume call startBluetoothScan only on the first resume with a Bluetooth scanner
     * configured.
     */
    private boolean idleTimerStarted;
    /**
     * While true, volume keys do not start a scan; scheduleFlagReset clears it one second after a
     * scan is handled.
     */
    public boolean isPostDelayPending;
    // connect the bluetooth scanner only on the first START_CONNECT broadcast
    private boolean allowScan = true;
    /**
     * Static views for the section-number increment and the shelf-number decrement, named as they
     * stand; setScanInProgress and the recollect checks enable and disable them.
     */
    private static ImageView btStatusIcon, clearButton2;
    /**
     * Static scan gate: true from onResume to onPause. Scan data arriving while it is false is
     * discarded with error and prompt tones instead of being submitted.
     */
    private static boolean isBarcodeScanning;
    private boolean scanInProgress = false;
    /**
     * Next shelf number tested by advanceNumber against the soft and hard checks.
     */
    private int batchCursor;
    /**
     * Element last fetched for a limit check. showHardCheckErrorDialog and both
     * showSoftCheckDialog overloads read it, so they rely on the caller having loaded the right
     * element first.
     */
    private ShelfTaskElement batchInfo;

	private static final String TAG = "ShelfCollectionFragment";

	/** Empty string used as the first log argument. */
	private static final String EMPTY = "";
    /**
     * Cleared when setSettingsClickable(true) makes the settings icon clickable again.
     */
    private boolean revertingSelection;
    private int heightValue = -1;



    /**
     * Registered in onCreate through its own constructor and unregistered in onDestroy.
     */
    private QualityCheckReceiver qualityCheckReceiver;
    /**
     * Title passed in the "sectiontitle" extra and read in readExtras.
     */
    private String sectionTitle;

    /**
     * Starts the reorder task and refreshes the spinners once it is done
     */
    final DialogInterface.OnClickListener reorderConfirmListener = new DialogInterface.OnClickListener() {
        // Used by the section buttons' gap dialogs: runs ReorderTask with its flag true over
        // reorderedItems, and reorderCallback refreshes both spinners afterwards.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new ReorderTask(getActivity(), reorderCallback, shelfSession, collectionContext, true, reorderedItems)
                    .execute(new Boolean[0]);
        }
    };

    /**
     * Used by the shelf-number buttons' gap dialogs; the same ReorderTask call with its flag
     * false.
     */
    final DialogInterface.OnClickListener reorderCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new ReorderTask(getActivity(), reorderCallback, shelfSession, collectionContext, false, reorderedItems)
                    .execute(new Boolean[0]);
        }
    };

    final ResultCallback<Boolean> reorderCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean isReordered) {
            // Only a reported reorder reloads the lists; each spinner is rebuilt and put back at
            // its previous position. selectSpinnerItem falls back to the last item when that
            // position no longer exists, so a shorter list does not throw.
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

    /**
     * Changes the right-hand action bar button in ActionBarFragment. Showing the expand icon sets
     * collapseRequested and showing the collapse icon sets expandRequested, which
     * onRightButtonClicked reads to toggle; resource 0 removes the background. The button is fixed
     * at 48 by 48 pixels with margins, and any lookup failure, for example before the action bar
     * fragment exists, is only logged.
     */
    private void setActionBarIcon(int resId) {
        try {
            ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager()
                    .findFragmentById(R.id.actionBarFragment);
            View DummyActionBarController = actionBarFragment.getView();
            Button actionBarButton = (Button) DummyActionBarController
                    .findViewById(R.id.actionBarRightButton);
            actionBarButton.setBackgroundResource(resId);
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

    /**
     * Holds the fragment weakly so the broadcast registration does not keep a destroyed fragment
     * alive. The constructor registers itself with LocalBroadcastManager through
     * fragment.getActivity(), so it must be built after attach, which onCreate satisfies.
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
            // A QUALITY_CHECK_STARTED broadcast only sets the static CategoryManager.autoRecollect
            // flag; the next save then resets ShelfConstants.lastSyncTime.
            if (intent.getAction().equals("com.cysania.collection.intent.QUALITY_CHECK_STARTED")) {
                ShelfCollectionFragment fragment = fragmentRef.get();

                if (fragment != null) {
                    CategoryManager.autoRecollect = true;
                }
            }
        }
    }

    /**
     * Load event categories
     */
    private void loadPrimaryItems() {
        // Loads section numbers into the section spinner and restores the stored selection.
        // maxSectionIndex records the size from the store before anything is appended.
        try {
            extraPositions = new ArrayList<Integer>();
            initCollectionRequest();
            extraPositions = collectionManager.getSections(getActivity().getApplicationContext(), collectionContext, shelfSession);
            if (extraPositions != null) {
                maxSectionIndex = extraPositions.size();
                // A section captured from the session but not yet stored is appended so it stays
                // selectable, and marginTop is restored from the snapshot for it.
                if (extraPositions.size() >= 0 && !extraPositions.contains(lastSelectedPosition) && lastSelectedPosition != -1) {
                    extraPositions.add(lastSelectedPosition);
                    shelfSession.setMarginTop(lastPosition);
                }
                setupShelfSpinner(extraPositions);
                // Selection assumes the list runs 1..n: with sections [1,2,3] and paddingTop 3 the
                // spinner moves to position 2.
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
        // Loads shelf numbers for the current section into the shelf spinner. It returns false
        // when the store has none or the counters mark the section as loaded or loading, and true
        // otherwise, including after a caught exception.
        int maxAllowedShelves = 0;
        try {
            numberList = new ArrayList<Integer>();
            initCollectionRequest();
            numberList = collectionManager.
                    getShelfNumbers(getActivity().getApplicationContext(), collectionContext, shelfSession);
            if (numberList == null)
                return false;
            maxShelfIndex = numberList.size();
            // For the 11960 layout the list may grow by one next shelf up to maxValue of element
            // 20000. With shelves [1,2] and a maximum of 5, lastSelectedRow becomes 3 and the list
            // [1,2,3]; with [1,2,3,4,5] nothing is added.
            if (shelfSession.getMarginTop() == 11960) {
                maxAllowedShelves = batchFactory.getTaskById(20000).maxValue;
                // In helpShown mode before the pending shift is applied, stored shelves are
                // dropped so only the appended next shelf remains.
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
            // When either counter flag is set the UPC list is cleared and false tells the caller
            // to grey out the shelf area.
            if (isLoadingSecondary || dataLoaded) {
                if (upcAdapter != null)
                    upcAdapter.clear();
                return false;
            }
            // The captured shelf is appended only for the section it was captured in, so moving to
            // another section does not inherit it.
            if (numberList.size() >= 0 && !numberList.contains(lastSelectedRow) && currentSectionIndex == lastSelectedPosition) {
                numberList.add(lastSelectedRow);
                setupNumberSpinner(numberList);
            } else {
                setupNumberSpinner(numberList);
            }
            // Reset so the append in loadPrimaryItems and above happens only on the first load
            // after captureLayoutState.
            lastSelectedPosition = -1;
        } catch (Exception exception) {

            exception.printStackTrace();

            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection",
                    exception.getMessage(), ILogManager.LogCategory.ERROR);
        }
        return true;
    }

    /**
     * Moves to the next section. From -1 it selects position 0; past the end it does nothing; at
     * the last position it opens the section activity for the next number instead of moving. With
     * three sections and position 2, currentSectionIndex becomes 3 and section 4 is requested.
     */
    private void scanNextPrimary() {
        try {
            if (primaryScanIndex == -1) {
                fillAndSelectSpinner(sectionSpinner, extraPositions, ++primaryScanIndex);

            } else if (primaryScanIndex > extraPositions.size() - 1) {
                return;
            } else {
                if (primaryScanIndex + 1 == extraPositions.size()) {
                    currentSectionIndex = primaryScanIndex + 1;
                    openSectionForResult(true, primaryScanIndex + 2);
                } else {
                    fillAndSelectSpinner(sectionSpinner, extraPositions, ++primaryScanIndex);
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
     * Enabled buttons get black text and disabled ones gray, so the state shows even where the
     * background does not change.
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

    /**
     * Moves to the next shelf. At the last position the next number is checked against maxValue of
     * element 20000: with shelves [1,2,3] the next number is 4, which opens the shelf activity
     * when the maximum is 4 or more and shows the hard check error otherwise.
     */
    private void scanNextSecondary() {
        try {
            if (secondaryScanIndex == -1) {
                fillAndSelectSpinner(numberSpinner, numberList, ++secondaryScanIndex);

            } else if (secondaryScanIndex > numberList.size() - 1) {
                return;
            } else {
                if (secondaryScanIndex + 1 == numberList.size()) {
                    int nextIndex = secondaryScanIndex + 2;
                    // Counters go into the session before openShelf builds its location title.
                    applyCollectionSettings(currentShelf);
                    if (nextIndex > batchFactory.getTaskById(20000).getMaxValue()) {
                        if (!dialogOpen)
                            showHardCheckErrorDialog();
                    } else
                        openShelf(nextIndex);
                } else {
                    fillAndSelectSpinner(numberSpinner, numberList, ++secondaryScanIndex);
                }
                currentShelfIndex = secondaryScanIndex;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection",
                    exception.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Rebuilds the spinner's adapter and selects the last item; setting the selection fires the
     * spinner's own listener, which loads the matching data.
     */
    private void populateSpinner(Spinner target, ArrayList<Integer> source) {

        try {
            ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<Integer>(getActivity(), R.layout.spinner_textview_item, source);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
            target.setAdapter(spinnerAdapter);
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
        // createContentView enables the aisle break button unless this is true and the UPC list is
        // empty.
        return ShelfLayoutState.getInstance().getAnchorRow() == 5000;
    }

    /**
     * Connects or shows the configured scanner type. isConnectInProgress is set for the duration
     * of the call so re-entrant triggers from the key handler or icon are skipped.
     */
    private void connectScanner() {

        isConnectInProgress = true;
        // Bluetooth: pending scan data is dropped and the host activity, which must implement
        // ScannerListener, receives scanner events. Devices BtScanUtils can handle go through
        // updateScannerStatus; others only get the paired icon when ScreenFragment already reports
        // a connection.
        if (scannerSettings.isBluetoothScanner()) {
            CollectionDatabase.getInstance(getActivity()).setPendingScan(null);
            CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());
            String pairedDevice = scannerSettings.getPairedDeviceName();
            if (pairedDevice != null) {
                if (scannerSettings.canHandleDevice(pairedDevice)) {
                    Log.d("ScreenFragment", "SDK CONNECTION FLOW");
                    updateScannerStatus();
                } else {
                    Log.d("ScreenFragment", "NON_SDK CONNECTION FLOW");
                    if (ScreenFragment.connectionState == ScreenFragment.Connected.True) {
                        btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
                        btScannerIcon.setTag(R.drawable.bt_scanner_paired);
                        btScannerIcon.setClickable(false);
                    }

                }
            }
        } else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null &&
                (SettingsManager.getInstance().getScannerSettings(getActivity()).
                        getType() == IScannerManager.ScannerType.DEVICE_CAMERA)) {
            // Camera: the drag button shows only while vision scan is off and the UPC tab is
            // selected.
            cameraPreview.setVisibility(!scannerSettings.isVisionScanEnabled() && isCameraEnabled ? View.VISIBLE : View.GONE);
            restoreCameraIcon();
        } else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null &&
                (SettingsManager.getInstance().getScannerSettings(getActivity()).
                        getType() == IScannerManager.ScannerType.INTERNAL_SCANNER)) {
            // Internal scanner: claiming the reader is what lets it decode; when it is unavailable
            // a toast is shown and the unpaired icon set.
            if (barcodeReader != null) {
                try {
                    barcodeReader.claim();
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
            // No scanner configured: the dialog's positive action turns Bluetooth on and opens the
            // Bluetooth settings. From API level 31 the adapter may only be enabled once
            // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are granted, so without them only the settings
            // screen opens.
            AlertDialog alertDialog = showAlertDialogRes(R.string.bt_scanner_not_paired_error_title, R.string.bt_scanner_not_paired_error_msg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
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

            // The button texts are replaced after showAlertDialogRes returns the dialog.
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
     * Implemented by the host activity (see onAttach). Call sites here pass a status message with
     * 5000 or 30000 as the second argument.
     */
    public interface ScanDataListener {
        public void onDataScanned(String data, int pos);
    }

    /**
     * Registered in onStart and unregistered in onStop, only for paired devices that BtScanUtils
     * cannot handle. The icon's tag mirrors its image so refreshScannerView and the key handler
     * can read the connection state. START_CONNECT connects only once per fragment and only while
     * it is resumed; START_READ hands SCAN_DATA to handleScanData.
     */
    private final BroadcastReceiver btScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ScreenFragment", "btScanServiceReceiver BroadcastReceiver received");
            ScreenFragment.BTScanType btScanStatus = (ScreenFragment.BTScanType) intent.getSerializableExtra("BT_SCAN_STATUS");
            if (btScanStatus != null) {
                switch (btScanStatus) {
                    case CONNECTED:
                        btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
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
                        if (allowScan && isResumed()) {
                            allowScan = false;
                            connectBtScanner(btScannerIcon);
                        }
                        break;
                    case START_READ:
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

    /**
     * Binds the section listener first and populates afterwards, because populateSpinner's
     * setSelection is what fires the listener that loads the counters and shelf list.
     */
    private void setupShelfSpinner(ArrayList<Integer> items) {
        try {
            sectionSpinner = (Spinner) rootView.findViewById(R.id.shelf_number_spinner);
            sectionSpinner.setPrompt(getResources().getString(R.string.select_item));
            sectionSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            highlightSelectedItem(parent);
                            // The spinner holds Integer values, so currentSectionIndex is the
                            // section number itself, while primaryScanIndex keeps its position in
                            // the list.
                            currentSectionIndex = (Integer) parent.getSelectedItem();
                            primaryScanIndex = parent.getSelectedItemPosition();
                            // Stored in the session before the queries below, which take
                            // shelfSession and so must see the newly selected section.
                            shelfSession.setPaddingTop(currentSectionIndex);
                            hasShelfData = collectionManager.checkShelfData(getActivity(), collectionContext, shelfSession);
                            currentShelf = null;
                            currentShelf = collectionManager.getShelfCounters(getActivity().getApplicationContext(), collectionContext, shelfSession);
                            // While a collection is running and scanning is not enabled, the
                            // stored filter label is replaced by buildSectionLabel and the
                            // status icon is disabled.
                            if (currentShelf != null && collectionStarted && !isScanningEnabled) {
                                primaryLabel.setText(buildSectionLabel());
                                dataLoaded = false;
                                isLoadingSecondary = false;
                                btStatusIcon.setEnabled(false);
                            } else if (currentShelf != null) {
                                // Normal path: the stored counters give the label and are copied
                                // into the session by applyCollectionSettings, which also sets
                                // dataLoaded and isLoadingSecondary for loadSecondaryItems below.
                                LocationFormatter formatter = new LocationFormatter();
                                String label = formatter.formatFilter(currentShelf);

                                primaryLabel.setText(label);
                                applyCollectionSettings(currentShelf);
                                if (!collectionStarted && !BaseShelfCollectionScreenFragment.locationSelected) {
                                    btStatusIcon.setEnabled(true);
                                }
                            } else {
                                primaryLabel.setText(buildSectionLabel());
                                dataLoaded = false;
                                isLoadingSecondary = false;
                                btStatusIcon.setEnabled(false);
                            }
                            // The location category button opens only outside the recollect modes
                            // and before a collection is started.
                            if (!collectionStarted && !aisleSelectionDone && !BaseShelfCollectionScreenFragment.locationSelected) {
                                actionBarButton.setEnabled(true);
                            }
                            // Location recollect mode pins the shelf list to the one stored shelf
                            // and locks the shelf controls, so items can only go to that shelf.
                            if (BaseShelfCollectionScreenFragment.locationSelected) {
                                numberList = new ArrayList<>();
                                numberList.add(shelfSession.getBackgroundIndex());
                                setupNumberSpinner(numberList);
                                addImageView.setEnabled(false);
                                clearButton2.setEnabled(false);
                                numberSpinner.setEnabled(false);
                            } else {
                                if (loadSecondaryItems()) {
                                    setUpcShelfEnabled(true);
                                    // A jump requested by the LOCATION extra is applied once and
                                    // then cleared.
                                    if (fromLocation && shelfSession.getBackgroundIndex() != -1) {
                                        selectSpinnerItem(numberSpinner, numberList, shelfSession.getBackgroundIndex() - 1);
                                        fromLocation = false;
                                    }
                                } else {
                                    setUpcShelfEnabled(false);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            populateSpinner(sectionSpinner, items);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Scans from the Bluetooth broadcast are submitted with source "I" on the UI thread while the
     * fragment is resumed; otherwise both tones play and the data is dropped. With no activity
     * attached the data is only logged as ignored.
     */
    private void handleScanData(final String output) {
        if ((getActivity() != null)) {
            if (ShelfCollectionFragment.isBarcodeScanning) {
                getActivity().runOnUiThread(
                        new Runnable() {
                            public void run() {
                                try {
                                    CollectionDatabase.getInstance(getActivity()).submitBarcode(output, "I", false, false);
                                } catch (Exception e) {
                                    Log.e(TAG, "Failed to submit scan data", e);
                                }
                            }
                        });
            } else {
                clearPendingScan();
            }
            if (!ShelfCollectionFragment.isBarcodeScanning) {
                ShelfCollectionFragment.discardScanResult();
            }
        } else {
            Log.i("shelfcollection", "####### Ignoring the scan data #########");
        }
    }

    /**
     * Unlike populateSpinner, it selects only when the list has exactly one item; callers then
     * pick the position through selectSpinnerItem.
     */
    private void fillSpinner(Spinner spinner, ArrayList<Integer> items) {
        try {
            ArrayAdapter<Integer> mAdapter = new ArrayAdapter<Integer>(getActivity(), R.layout.spinner_textview_item, items);
            mAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
            spinner.setAdapter(mAdapter);
            if (items.size() == 1) {
                spinner.setSelection(items.size() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", "Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Checks the next section number against element 10100. With soft 5 and hard 10: next numbers
     * 6 to 8 show the soft dialog, 9 and 10 go ahead, 11 or more show the hard error. scanNext
     * true moves through scanNextPrimary; false opens the section activity for the next number.
     */
    private void advanceShelf(Boolean scanNext) {
        try {
            batchInfo = batchFactory.getTaskById(10100);
            // Counts up to three past the soft check only warn; past the hard check is an error
            if ((currentSectionIndex + 1) > batchInfo.getSoftCheck() && (currentSectionIndex + 1) <= batchInfo.getHardCheck()) {
                if ((currentSectionIndex + 1) <= (batchInfo.getSoftCheck() + 3)) {
                    clearPendingScan();
                    if (scanNext) {
                        showSoftCheckDialog((currentSectionIndex + 1), true);
                    } else {
                        showSoftCheckDialog((currentSectionIndex + 1), false);
                    }
                } else {
                    if (scanNext) {
                        scanNextPrimary();
                    } else {
                        openSectionForResult(true, (currentSectionIndex + 1));
                    }
                }
            } else {
                if ((currentSectionIndex + 1) > batchInfo.getHardCheck()) {
                    clearPendingScan();
                    showMessageDialog(getResources().getString(R.string.shelf_section_title) + getResources().getString(R.string.shelf_warning_title),
                            String.format(getResources().getString(R.string.shelf_error_hardcheck), batchInfo.getHardCheck()), null, null);
                } else {
                    if (scanNext) {
                        scanNextPrimary();
                    } else {
                        openSectionForResult(true, (currentSectionIndex + 1));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Moves to the position only when the list has more than one item and the position is inside
     * it; otherwise selects the last item. With [1,2,3] position 5 gives 2, and with [7] any
     * position gives 0.
     */
    private void selectSpinnerItem(Spinner spinner, ArrayList<Integer> items, int position) {
        try {
            if (items.size() > 1 && items.size() > position) {
                spinner.setSelection(position);
            } else {
                spinner.setSelection(items.size() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", "Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Checks a new shelf number against element 20000. With soft 4 and hard 8: counts 5 to 7 show
     * the soft dialog, whose yes adds the shelf; 8 adds it directly; 9 or more show the hard
     * error. Both dialogs are skipped while another is open.
     */
    private void advanceToUpc(int count) {
        try {
            batchInfo = batchFactory.getTaskById(20000);
            if ((count) > batchInfo.getSoftCheck() && (count) <= batchInfo.getHardCheck()) {
                if ((count) > batchInfo.getSoftCheck() && (count) <= (batchInfo.getSoftCheck() + 3)) {
                    clearPendingScan();
                    if (!dialogOpen) {
                        showSoftCheckDialog(true);
                    }
                } else {
                    addNewSectionNumber();
                }
            } else {
                if ((count) > batchInfo.getHardCheck()) {
                    if (!dialogOpen) {
                        showHardCheckErrorDialog();
                    }
                } else {
                    addNewSectionNumber();
                }
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Child 0 of a spinner is the view showing the selection; it is recoloured black after each
     * selection.
     */
    private void highlightSelectedItem(AdapterView<?> parent) {
        try {
            TextView mChild = (TextView) parent.getChildAt(0);
            if (mChild != null) {
                mChild.setTextColor(getResources().getColor(R.color.black_color));
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Same rule as advanceToUpc for moving past the last listed shelf, with the next number taken
     * as current shelf plus one; going ahead calls scanNextSecondary. The soft dialog here is not
     * guarded by dialogOpen.
     */
    private void advanceNumber() {
        try {
            batchInfo = batchFactory.getTaskById(20000);
            batchCursor = currentShelfIndex + 1;
            if (batchCursor > batchInfo.getSoftCheck() && batchCursor <= batchInfo.getHardCheck()) {
                if (batchCursor > batchInfo.getSoftCheck() && batchCursor <= (batchInfo.getSoftCheck() + 3)) {
                    clearPendingScan();
                    showSoftCheckDialog(false);
                } else {
                    scanNextSecondary();
                }
            } else {
                if (batchCursor > batchInfo.getHardCheck()) {
                    if (!dialogOpen) {
                        showHardCheckErrorDialog();
                    }
                } else {
                    scanNextSecondary();
                }
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Binds the shelf listener and then populates, so the selection fires it. The listener stores
     * the shelf in the session, reloads its buffer and rebuilds the UPC list from the store.
     */
    private void setupNumberSpinner(ArrayList<Integer> items) {
        try {
            numberSpinner = (Spinner) rootView.findViewById(R.id.number_spinner);
            numberSpinner.setPrompt(getResources().getString(R.string.select_item));
            numberSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            highlightSelectedItem(parent);
                            currentShelfIndex = (Integer) parent.getSelectedItem();
                            secondaryScanIndex = parent.getSelectedItemPosition();
                            shelfSession.setBackgroundIndex(currentShelfIndex);
                            numberDetail = null;
                            // Session first, so the buffer and UPC map queries below read the new
                            // shelf.
                            numberDetail = collectionManager.getShelfUpcBuffer(getActivity().getApplicationContext(), collectionContext, shelfSession);
                            upcAdapter.clear();
                            // Started or recollect sessions before the pending shift is applied
                            // show the label built from the snapshot and keep the increment
                            // disabled.
                            if (numberDetail != null && (collectionStarted || BaseShelfCollectionScreenFragment.locationSelected) && !isScanningEnabled) {
                                updateShelfCount();
                                countTextView.setText(buildShelfLabel());
                                addImageView.setEnabled(false);

                            } else if (numberDetail != null) {
                                // Either the session or the section counters marking the 11960
                                // layout gives the fixed "Non-Detail, Shelf" label.
                                if(shelfSession.getMarginTop()==11960 || (currentShelf != null && currentShelf.getPageIndex() == 11960)) {

                                    countTextView.setText("Non-Detail, Shelf");

                                } else {
                                    LocationFormatter formatter1 = new LocationFormatter();
                                    String label = formatter1.formatShelf(numberDetail);
                                    countTextView.setText(label);
                                }
                                // Size hints come from the stored buffer before the UPC map is
                                // read for this shelf.
                                restorePosition(numberDetail);
                                HashMap<Integer, List<ShelfUPCData>> map = collectionManager.getShelfUpcMap(getActivity(), collectionContext, shelfSession);
                                if (map != null) {
                                    List<ShelfUPCData> list = map.get(currentShelfIndex);
                                    if (list != null) {
                                        for (int i = 0; i < list.size(); i++) {
                                            list.get(i).getUpc();
                                            String upc = list.get(i).getUpc();
                                            String location = list.get(i).getShelfLocation();
                                            // UPC 0 marks an empty unit of space, UPC 2 a non-UPC item
                                            if (Long.valueOf(list.get(i).getUpc()) == 0) {
                                                upc = "Empty unit of space";
                                                location = "";
                                            } else if (Long.valueOf(list.get(i).getUpc()) == 2) {
                                                upc = "Non-UPC item";
                                                location = "";
                                            }
                                            // Stored placeholders 0 and 2 turn back into the texts
                                            // that saveUpcRecord maps to those numbers, with an
                                            // empty location; new objects are added so the stored
                                            // list is not changed.
                                            ShelfUPCData refactTemp = new ShelfUPCData(upc, location, list.get(i).getTimestamp(), list.get(i).getProductName(), 0);
                                            upcAdapter.add(refactTemp);
                                            upcAdapter.notifyDataSetChanged();
                                            try {
                                                // Scrolling to the last row after each add keeps the
                                                // newest item visible.
                                                upcListView.setSelection(upcAdapter.getCount() - 1);
                                            } catch (IndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", "Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                                            }
                                            // The shelf increment is enabled once the shelf has an
                                            // item, except in location recollect mode where the
                                            // shelf is fixed.
                                            if (upcAdapter.getCount() > 0 && !BaseShelfCollectionScreenFragment.locationSelected) {
                                                addImageView.setEnabled(true);
                                            }
                                        }
                                        updateShelfCount();
                                    }
                                }
                            } else {
                                // No stored buffer: the label comes from the snapshot, the
                                // increment stays disabled and retryCount starts again at 0 for
                                // the new shelf.
                                updateShelfCount();
                                countTextView.setText(buildShelfLabel());
                                addImageView.setEnabled(false);
                                retryCount = 0;
                            }
                            if (!collectionStarted && !aisleSelectionDone && !BaseShelfCollectionScreenFragment.locationSelected) {
                                actionBarButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            populateSpinner(numberSpinner, items);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    private void initCollectionRequest() {
        /**
         * Initializes the request parameters for the current collection
         */
        collectionContext = new TaskInfo();
        // Values come from the base class fields. A new TaskInfo is made on every call, so objects
        // handed out earlier keep their old values.
        collectionContext.weekNumber = String.valueOf(weekNumber);
        collectionContext.employeeId = employeeId;
        collectionContext.storeNumber = String.valueOf(storeNumber);
        collectionContext.taskNumber = String.valueOf(taskNumber);
        collectionContext.taskType = taskType;
    }

    /**
     * Order matters here. The timestamp is overwritten with the current time, then the row is
     * shown and scrolled to, and only then saved and counted. A failure while scrolling is caught
     * locally so the save still runs. A failure in saveUpcRecord takes the row back out of the list
     * and skips the count update and savePreviousLocation.
     */
    private void addScannedItem(ShelfUPCData data) {
        // Under autoRecollect the sync start time moves to now, before the item's own timestamp is
        // set.
        try {
            if (CategoryManager.autoRecollect) {
                ShelfConstants.lastSyncTime = System.currentTimeMillis();
            }
            data.setTimestamp(System.currentTimeMillis());
            // The placeholder buttons are enabled as soon as anything is added.
            addButton.setEnabled(true);
            clearButton.setEnabled(true);
            upcAdapter.add(data);
            upcAdapter.notifyDataSetChanged();
            try {
                upcListView.setSelection(upcAdapter.getCount() - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", "Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
            }

            saveUpcRecord(data);
            updateShelfCount();
            savePreviousLocation();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Restores the saved scan type index and makes the scanner icon clickable again. When the
     * vision scan overlay exists, vision scan is enabled and the saved type is 0, the overlay
     * fragment is removed and its container hidden, so it does not remain above the dialog that
     * follows.
     */
    private void dismissArrowPopup() {
        int scanType = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
        CollectionDatabase.getInstance(getActivity()).setScanTypeIndex(scanType);
        btScannerIcon.setClickable(true);
        if (visionScan != null && scannerSettings.isVisionScanEnabled() && scanType == 0) {
            visionScan.unregisterEventBus();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(visionScan);
            transaction.commit();
            scanContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Static so it can build a dialog body from any context; the title and message go into the
     * generic_dialog layout, which becomes the builder's view.
     */
    private static void buildDialogView(Context context, AlertDialog.Builder builder, String title, String message) {
        try {
            View connectView = null;
            TextView alertmsgView;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            connectView = inflater.inflate(R.layout.generic_dialog, null);
            TextView alerttitle = (TextView) connectView.findViewById(R.id.alerttitle);
            alerttitle.setText(title);
            alertmsgView = (TextView) connectView.findViewById(R.id.alertmsgView);
            alertmsgView.setText(message);
            builder.setView(connectView);
        } catch (Exception e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }

    }

    /**
     * Replaces the UPC list with a new empty adapter, so rows from the previous shelf are dropped.
     * currentMode is passed in, so loadShelf has to run first.
     */
    private void setupUpcAdapter(View view) {
        try {
            upcAdapter = new ShelfUpcListAdapter(getActivity(), R.layout.shelf_upc_item, new ArrayList<ShelfUPCData>(),
                    currentMode, upcListView, ShelfCollectionFragment.this);
            upcListView.setAdapter(upcAdapter);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

	/**
	 * Enables the navigation controls when the argument is false and disables them when it is
	 * true; callers pass the scan-in-progress flag. Each group is left alone while a recollect
	 * flag that locks it is set: the location button needs all three flags clear, the section
	 * arrows need helpShown clear, and the shelf arrows need locationSelected clear.
	 */
	private static void setScanInProgress(boolean finished) {
		boolean status = finished ? false : true;
		if (!BaseShelfCollectionScreenFragment.helpShown && !BaseShelfCollectionScreenFragment.locationSelected
				&& !BaseShelfCollectionScreenFragment.aisleSelectionDone) {
			actionBarButton.setEnabled(status);
		}
		if (!BaseShelfCollectionScreenFragment.helpShown) {
			btStatusIcon.setEnabled(status);
			nextButton.setEnabled(status);
		}
		if (!BaseShelfCollectionScreenFragment.locationSelected) {
			addImageView.setEnabled(status);
			clearButton2.setEnabled(status);
		}
	}

	/**
	 * Disables the action buttons and the spinners.
	 */
	private void disableControls() {

		// The settings icon becomes unclickable as well; saveUpcRecord makes it clickable again
		// after the next successful save.
		setSettingsClickable(false);
		actionBarButton.setEnabled(false);
		btStatusIcon.setEnabled(false);
		nextButton.setEnabled(false);
		addImageView.setEnabled(false);
		clearButton2.setEnabled(false);

		sectionSpinner.setEnabled(false);
		numberSpinner.setEnabled(false);
	}

	/**
	 * Finishes the activity when the dialog is cancelled.
	 */
	private static class ActivityCancelListener implements DialogInterface.OnCancelListener {

		/**
		 * The parent activity
		 */
		private WeakReference<Activity> activityRef = null;

		/**
		 * Constructor for the onCancelListener
		 * 
		 * @param activity
		 *            activity
		 */

		public ActivityCancelListener(final Activity activity) {
			// Holds the activity weakly so the dialog does not keep it alive; cancelling finishes
			// it if it still exists.
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (activityRef.get() != null) {
				activityRef.get().finish();
			}
		}
	}

	/**
	 * Connects only when the configured name matches a bonded device. A bonded scanner gets a
	 * Bluetooth config whose address field is set from the configured name and whose handler is
	 * scanHandler. Otherwise a dialog is shown, unless one is already showing, and cancelling it
	 * finishes the activity.
	 */
	private void connectBluetoothScanner() {

		try {
			String btScannerName = SettingsManager.getInstance().getScannerSettings(ShelfCollectionFragment.this.getActivity())
					.getName();
			if (isPairedDeviceNamed(btScannerName)) {
				if (this.scannerSettings.isNamedScannerBonded(btScannerName)) {
					ScannerConfigFactory.BluetoothScannerConfig configurator = ((ScannerConfigFactory.BluetoothScannerConfig) ScannerConfigFactory
							.getInstance().createConfig(IScannerManager.ScannerType.BLUETOOTH_SCANNER));
					configurator.address = SettingsManager.getInstance()
							.getScannerSettings(ShelfCollectionFragment.this.getActivity()).getName();
					configurator.name = ShelfCollectionFragment.this.getActivity().getString(R.string.app_name);
					configurator.setHandler(scanHandler);
					CollectionDatabase.getInstance(ShelfCollectionFragment.this.getActivity()).connectScanner(configurator);
				} else {
					if (activeDialog != null) {
						if (activeDialog.isShowing()) {
							return;
						}
						activeDialog.cancel();
						activeDialog = null;
					}
					activeDialog = DialogHelper.showOkDialogFromResources(ShelfCollectionFragment.this.getActivity(),
							R.string.scanner_not_in_spp_mode_error_title,
							R.string.scanner_not_in_spp_mode_error_msg, null, new ActivityCancelListener(
									ShelfCollectionFragment.this.getActivity()));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * The aisle break record is removed only after the user confirms; the list and count are
	 * refreshed and hasShelfData cleared.
	 */
	private void deleteAisleBreak() {
		try {
			showInfoDialog(R.string.shelf_warning_title, R.string.shelf_section_delete_aislebreak,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							collectionManager.removeAisleBreak(getActivity(), collectionContext, shelfSession);
							upcAdapter.notifyDataSetChanged();
							updateShelfCount();
							hasShelfData = false;
						}
					}, null);

		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Camera config with the scanner layout, viewfinder and preview ids, connected through
	 * CollectionDatabase; restoreCameraIcon calls it.
	 */
	private void configureCameraScanner() {
		Log.i("ScreenFragment", "@@@@@@@@@@ configureCameraScanner @@@@@@@@@@");
		try {
			ScannerConfigFactory.CameraScannerConfig configurator = ((ScannerConfigFactory.CameraScannerConfig) ScannerConfigFactory
					.getInstance().createConfig(IScannerManager.ScannerType.DEVICE_CAMERA));
			configurator.layoutId = R.layout.scanner_layout;
			configurator.viewfinderId = R.id.viewfinder_view;
			configurator.previewId = R.id.preview_view;
			configurator.setContext(ShelfCollectionFragment.this.getActivity());
			CollectionDatabase.getInstance(ShelfCollectionFragment.this.getActivity()).connectScanner(configurator);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Shown when a shelf of the 11960 layout already holds an item and another scan arrives.
	 * scheduleFlagReset re-enables the camera button after a second, and dialogOpen stays set
	 * until the button is pressed.
	 */
	private void showHardCheckDialog() {
		dialogOpen = true;
		try {
			scheduleFlagReset();
			DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialogOpen = false;
				}
			};
			dismissArrowPopup();
			showInfoDialog(R.string.shelf_warning_title, R.string.shelf_non_detail_error_hardcheck, clicker,
					null);
		} catch (Exception ex) {
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * getDefaultAdapter returns null on devices without Bluetooth; the resulting exception, like a
	 * refused enable, is only printed.
	 */
	private void enableBluetooth() {
		try {
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if (!ba.isEnabled()) {
				ba.enable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the error tone and shows the hard limit using batchInfo, which the caller loaded;
	 * dialogOpen is cleared by the OK button.
	 */
	private void showHardCheckErrorDialog() {
		try {
			clearPendingScan();
			String message = getResources().getString(R.string.shelf_title)
					+ getResources().getString(R.string.shelf_warning_title);
			String text = String.format(getResources().getString(R.string.shelf_error_hardcheck),
					batchInfo.getHardCheck());
			dialogOpen = true;
			showMessageDialog(message, text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogOpen = false;
				}
			}, null);
		} catch (Exception ex) {
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Update UI for the bluetooth icon based on the connectivity status.
	 */
	private void updateScannerStatus() {
		// Reads the configured scanner name and runs the matching connect path; every failure is
		// logged.
		try {
			String btScannerName = SettingsManager.getInstance().getScannerSettings(ShelfCollectionFragment.this.getActivity())
					.getName();

			// Two paths depending on the configured scanner name. A cached
			// IRIApplication.btDevice is searched for only while it is null; if several
			// listed scanners match, the last one wins.
			if (btScannerName.contentEquals("@@@$$$")) {
				if (isPairedDeviceNamed(btScannerName)) {
					if (IRIApplication.btDevice == null) {
						((IRICollectionBaseActivity) getActivity())
								.addDeviceListener((IRICollectionBaseActivity) getActivity());
						IRIApplication.scannerSdk
								.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
						IRIApplication.scannerSdk
								.dcssdkEnableAvailableScannersDetection(IRIApplication.scannerDetection);
						((IRICollectionBaseActivity) getActivity()).refreshScannerList();
						for (ScannerInfo activeScanner : ((IRICollectionBaseActivity) getActivity())
								.getScannerList()) {
							BluetoothDeviceInfo bluetoothDeviceInfo = new BluetoothDeviceInfo(activeScanner.getId(),
									activeScanner.getName());
							if (bluetoothDeviceInfo.getName()
									.contentEquals("@@@$$$")) {
								IRIApplication.btDevice = bluetoothDeviceInfo;
							}
						}
					}
					// A connected device turns on scanner detection in the host activity, which
					// must be an IRIShelfCollectionActivity, and reports ready once.
					if (IRIApplication.btDevice != null && IRIApplication.btDevice.isConnected()) {
						((IRIShelfCollectionActivity) getActivity()).enableScannerDetection(true);
						btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
						btScannerIcon.setClickable(false);
						if (!isCanceled) {
							if (quantityListener != null) {
								quantityListener
										.onDataScanned(
												getActivity().getResources().getString(R.string.bt_scanner_ready_toast),
												5000);
							}
							isCanceled = true;
						}
					} else {
						btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
						btScannerIcon.setClickable(true);
						Log.i("shelf display", "@@@@@ Scanner is not connected @@@@@");
						if (!isCanceled) {
							if (quantityListener != null) {
								quantityListener
										.onDataScanned(
												getActivity().getResources().getString(
														R.string.bt_symbol_scanner_configure_toast), 30000);
							}
							isCanceled = true;
						}
						// Not connected: the configure message is sent once, and a
						// ScannerConnectTask starts for the cached device unless the application
						// already marks a scanner as connected.
						if (!IRIApplication.scannerConnected) {
							bluetoothConnectTask = new ScannerConnectTask(IRIApplication.btDevice,
									getActivity(), false);
							bluetoothConnectTask.execute();
						}
					}
				}
			} else {
				// Other names report the connection state only for a pending request on a bonded
				// device, then clear the request. connectBluetoothScanner is called in every case,
				// so an already connected scanner is asked to connect again.
				if (bluetoothPending && isPairedDeviceNamed(btScannerName)
						&& this.scannerSettings.isNamedScannerBonded(btScannerName)) {
					if (CollectionDatabase.getInstance(ShelfCollectionFragment.this.getActivity())
							.getConnectedScanner() == null) {
						Log.i("shefl display", "@@@@@ Scanner is not connected @@@@@");
						if (!isCanceled) {
							if (quantityListener != null) {
								quantityListener
										.onDataScanned(
												getActivity().getResources().getString(
														R.string.bt_scanner_configure_toast),
												30000);
							}
							isCanceled = true;
						}
					} else {
						Log.i("shelf collection", "@@@@ Scanner is already connected @@@@");
						btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
						btScannerIcon.setTag(R.drawable.bt_scanner_paired);
						actionBarTextView.setClickable(true);
						if (!isCanceled) {
							if (quantityListener != null) {
								quantityListener
										.onDataScanned(
												getActivity().getResources().getString(
														R.string.bt_scanner_ready_toast), 5000);
							}
							isCanceled = true;
						}
					}
					bluetoothPending = false;
				}
				connectBluetoothScanner();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Method is used to display soft check error dialogs
	 * 
	 * @param isClear
	 *            true to accept the soft check on the positive button, false to scan the next secondary item
	 */
	private void showSoftCheckDialog(final boolean isClear) {
		try {
			// dialogOpen is set before the dialog so advanceToUpc does not open a second one. Yes
			// adds the next shelf number or moves on through scanNextSecondary, no re-enables the
			// increment, and touching outside does not dismiss it.
			dialogOpen = true;

			DialogInterface.OnClickListener positiveButtonClick = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isClear) {
						addNewSectionNumber();
					} else {
						scanNextSecondary();
					}
					dialogOpen = false;
				}
			};

			DialogInterface.OnClickListener negativeButtonClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogOpen = false;
					addImageView.setEnabled(true);
				}

			};

			String text = String.format(getResources().getString(R.string.shelf_error_softcheck),
					batchInfo.getSoftCheck());
			String message = getResources().getString(R.string.shelf_title)
					+ getResources().getString(R.string.shelf_warning_title);

			dismissArrowPopup();
			showPromptDialog(message, text, positiveButtonClick, negativeButtonClick, null)
					.setCanceledOnTouchOutside(false);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Refreshes the count label, the aisle break button and retryCount from the number of rows in
	 * the list.
	 */
	private void updateShelfCount() {
		try {
			// An empty list always disables the aisle break; otherwise updateAisleBreakButton
			// decides.
			if (upcAdapter.getCount() < 1) {
				setButtonEnabled(actionButton, false);
			} else {
				updateAisleBreakButton(false);
			}
			if (upcAdapter.getCount() >= 0) {
				// Counts above 1 use the plural label; 0 and 1 use the single-UPC label.
				if (upcAdapter.getCount() > 1) {
					actionBarTextView
							.setText(getActivity().getResources().getString(R.string.upcs) + " ("
									+ upcAdapter.getCount() + ")");
				} else {
					actionBarTextView.setText(getActivity().getResources().getString(
							R.string.report_shelf_single_upc_txt)
							+ " (" + upcAdapter.getCount() + ")");
				}

				// retryCount records how many items are over the soft limit. With baseUpcCount 5:
				// 5 gives 0, 6 gives 1, 7 gives 2, and any other count, including those below 5,
				// gives 3. handleScannedUpc only reads it when the count is at least the soft
				// limit.
				if (upcAdapter.getCount() == baseUpcCount) {
					BaseShelfCollectionScreenFragment.retryCount = 0;
				} else if (upcAdapter.getCount() == baseUpcCount + 1) {
					BaseShelfCollectionScreenFragment.retryCount = 1;
				} else if (upcAdapter.getCount() == baseUpcCount + 2) {
					BaseShelfCollectionScreenFragment.retryCount = 2;
				} else {
					BaseShelfCollectionScreenFragment.retryCount = 3;
				}
			}

			// For the 11960 layout the location button is enabled after each count update, outside
			// the recollect modes.
			if (shelfSession.getMarginTop() == 11960 && !BaseShelfCollectionScreenFragment.helpShown
					&& !BaseShelfCollectionScreenFragment.aisleSelectionDone
					&& !BaseShelfCollectionScreenFragment.locationSelected) {
				actionBarButton.setEnabled(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Reads the hard and soft check values of the given shelf.
	 * 
	 * @param selection
	 *            The shelf index, or -1 for none.
	 */
	private void loadShelf(int selection) {
		try {

			ShelfTaskElement newShelf = null;
			if (selection != -1) {
				newShelf = ShelfTaskManager.getInstance().getTaskById(selection);
			}
			if (newShelf != null) {
				// currentMode takes the hard check and baseUpcCount the soft check; an id of -1 or
				// one without an element keeps the previous limits.
				currentMode = newShelf.getHardCheck();
				baseUpcCount = newShelf.getSoftCheck();
			}
		} catch (Exception ex) {
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * The Handler binds to the calling thread's looper, so this must be called from the UI thread.
	 * After 1000 ms it clears isPostDelayPending, hides the progress overlay and enables the
	 * camera button again.
	 */
	private void scheduleFlagReset() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isPostDelayPending = false;
				Log.d(TAG, "222 postDelayed : " + isPostDelayPending);
				setProgressVisibility(View.GONE);
				setScanEnabled(true);
			}
		}, 1000);
	}

	/**
	 * Builds the categories tab. The adapter is created once and reused; expand/collapse is
	 * offered only when CategoryManager reports expanded items, and notifySettings pushes the form
	 * to the action bar.
	 */
	private void setupCategoryList() {
		try {
			categoriesLayout = (RelativeLayout) rootView.findViewById(R.id.shelfCategoryLayout);
			expandableList = (ExpandableListView) rootView.findViewById(R.id.categoryList);
			categoryGroups = appSettings.getCategories();
			if (adapter == null) {
				adapter = new CategoryAdapter(getActivity(), categoryGroups);
			}
			expandableList.setDividerHeight(0);
			expandableList.setChildDivider(null);
			expandableList.setAdapter(adapter);
			scanForm.line1Text = " ";
			setActionBarIcon(R.drawable.action_bar_icn_expand_all);
			scanForm.expandCollapseEnabled = appSettings.hasExpandedItems();
			notifySettings(scanForm);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Each call flips isCameraEnabled: the first call turns it true and shows the UPC tab, a later
	 * call shows the categories tab. It needs views from initViews and setupCategoryList.
	 */
	private void setupTabs() {
		try {
			leftLayout = (RelativeLayout) rootView.findViewById(R.id.shelfUPCLayout);

			categoriesTextView = (TextView) rootView.findViewById(R.id.shelfCategoriesTextView);
			footerView = rootView.findViewById(R.id.shelfUPCTab);
			categoriesTab = rootView.findViewById(R.id.shelfCategoriesTab);

			cameraController = FontManager.getInstance(getActivity());

			if (!isCameraEnabled) {
				isCameraEnabled = true;
				footerView.setVisibility(View.VISIBLE);
				categoriesTab.setVisibility(View.INVISIBLE);
				actionBarTextView.setTypeface(cameraController.getBoldTypeface());
				categoriesTextView.setTypeface(cameraController.getRegularTypeface());
				rightLayout.setVisibility(View.VISIBLE);
				leftLayout.setVisibility(View.VISIBLE);
				categoriesLayout.setVisibility(View.INVISIBLE);
				scanForm.line1Text = null;
			} else {
				isCameraEnabled = false;
				footerView.setVisibility(View.INVISIBLE);
				categoriesTab.setVisibility(View.VISIBLE);
				actionBarTextView.setTypeface(cameraController.getRegularTypeface());
				categoriesTextView.setTypeface(cameraController.getBoldTypeface());
				rightLayout.setVisibility(View.GONE);
				leftLayout.setVisibility(View.GONE);
				categoriesLayout.setVisibility(View.VISIBLE);
				expandableList.setAdapter(adapter);
				setActionBarIcon(R.drawable.action_bar_icn_expand_all);
				scanForm.expandCollapseEnabled = appSettings.hasExpandedItems();
				scanForm.line1Text = " ";
			}
			// Selecting the UPC tab shows the camera button for a camera scanner unless vision
			// scan is on, slides the area in only when it was hidden, and clears the right action
			// bar icon.
			actionBarTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isCameraEnabled = true;
					if (SettingsManager.getInstance()
							.getScannerSettings(ShelfCollectionFragment.this.getActivity()) != null) {
						if (SettingsManager.getInstance().getScannerSettings(ShelfCollectionFragment.this.getActivity())
								.getType() == IScannerManager.ScannerType.DEVICE_CAMERA) {
							cameraPreview.setVisibility(scannerSettings.isVisionScanEnabled() ? View.GONE
									: View.VISIBLE);
						}
					}
					actionBarTextView.setTypeface(cameraController.getBoldTypeface());
					categoriesTextView.setTypeface(cameraController.getRegularTypeface());
					if (leftLayout.getVisibility() != View.VISIBLE) {
						animateSlideIn(animationContainer);
					}
					leftLayout.setVisibility(View.VISIBLE);
					categoriesLayout.setVisibility(View.INVISIBLE);
					rightLayout.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.VISIBLE);
					categoriesTab.setVisibility(View.INVISIBLE);
					scanForm.line1Text = null;
					setActionBarIcon(0);
				}
			});
			// Selecting the categories tab hides the keyboard and camera button, slides the area
			// down when it was hidden, and runs QualityCheckTask to refresh recollect and QC
			// status before the list is expanded.
			categoriesTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						ScreenFragment.hideKeyboard(ShelfCollectionFragment.this.getActivity(),
								manualEntryField);
					} catch (Exception e) {
						e.printStackTrace();
					}
					isCameraEnabled = false;
					cameraPreview.setVisibility(View.GONE);
					actionBarTextView.setTypeface(cameraController.getRegularTypeface());
					categoriesTextView.setTypeface(cameraController.getBoldTypeface());
					rightLayout.setVisibility(View.GONE);
					leftLayout.setVisibility(View.GONE);
					if (categoriesLayout.getVisibility() != View.VISIBLE) {
						animateSlideDown(animationContainer);
					}
					categoriesLayout.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.INVISIBLE);
					categoriesTab.setVisibility(View.VISIBLE);
					new QualityCheckTask(getActivity()).execute((Void[]) null);
					scanForm.expandCollapseEnabled = appSettings.hasExpandedItems();
					setActionBarIcon(R.drawable.action_bar_icn_expand_all);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

    /**
     * The settings icon lives in ActionBarFragment; making it clickable also clears
     * revertingSelection.
     */
    private void setSettingsClickable(boolean clickable) {
        ImageView settingsIcon = (ImageView) ((ActionBarFragment) getFragmentManager()
                .findFragmentById(R.id.actionBarFragment)).getView()
                .findViewById(R.id.actionBarSettingsImageView);

        if (clickable) {
            settingsIcon.setClickable(true);
            revertingSelection = false;
        } else {
            settingsIcon.setClickable(false);
        }
    }

    /**
     * Finds the views of the inflated rootView and applies typefaces, so it must run after
     * inflation and before bindListeners and setupTabs. The camera button is put back at its saved
     * drag position, and a Bluetooth scanner starts with the unpaired icon and tag.
     */
    private void initViews() {
        try {
            rightLayout = (RelativeLayout) rootView.findViewById(R.id.shelfheaderLayout);

            upcProgressLayout = (android.widget.RelativeLayout) rootView.findViewById(R.id.upcProgressBarLayout);

            initNumberButtons();

            cameraController = FontManager
                    .getInstance(getActivity());

            animationContainer = rootView.findViewById(R.id.animation_container);

            eventNameTextView = rootView.findViewById(R.id.shelfeventNameTextView);
            eventNameTextView.setText(eventName);
            eventNameTextView.setTypeface(cameraController.getBoldTypeface());

            numberTextView = rootView.findViewById(R.id.numbertextview);
            numberTextView.setTypeface(cameraController.getBoldTypeface());

            actionBarButton = (Button) rootView.findViewById(R.id.shelfbutton);

            secondaryTitle = rootView.findViewById(R.id.shelfsection);
            secondaryTitle.setTypeface(cameraController.getBoldTypeface());

            primaryLabel = rootView.findViewById(R.id.shelfsection_number_desc);
            primaryLabel
                    .setTypeface(cameraController.getRegularTypeface());
            primaryLabel.setTextColor(getResources().getColor(
                    R.color.shelf_desc_color));

            countTextView = rootView.findViewById(R.id.numdesctextview);
            countTextView
                    .setTypeface(cameraController.getRegularTypeface());
            countTextView.setTextColor(getResources().getColor(
                    R.color.shelf_desc_color));

            manualEntryField = (EditText) rootView
                    .findViewById(R.id.upcmanualEditText);

            upcListView = (ListView) rootView.findViewById(R.id.upclistview);

            btScannerIcon = (ImageView) rootView
                    .findViewById(R.id.shelfupcImageView);

            actionBarTextView = rootView.findViewById(R.id.shelfUPCTextView);

            addButton = rootView.findViewById(R.id.emptyunitButton);
            clearButton = rootView.findViewById(R.id.nonupcitembutton);
            actionButton = rootView.findViewById(R.id.aislebreakButton);

            cameraPreview = (DragImageView) rootView
                    .findViewById(R.id.cameraScanDragIcon);
            cameraPreview
                    .setDragButtonClickListener(new DragImageView.OnDragButtonClickListener() {

                        @Override
                        public void onClick() {
                            startBluetoothScan();
                        }
                    });

            scanContainer = rootView
                    .findViewById(R.id.tcontainer);
            scanContainer.setVisibility(View.GONE);

            float fingerX = PrefsUtil.getFloat2(ShelfCollectionFragment.this.getActivity(),
                    0.0F, "DRAG_X_POS");

            float fingerY = PrefsUtil.getFloat2(ShelfCollectionFragment.this.getActivity(),
                    0.0F, "DRAG_Y_POS");

            cameraPreview.restorePosition(fingerX, fingerY);

            if ((SettingsManager.getInstance().getScannerSettings(getActivity()) != null)
                    && (SettingsManager.getInstance().getScannerSettings(getActivity()).getType()
                    == IScannerManager.ScannerType.BLUETOOTH_SCANNER)) {

                btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
                btScannerIcon.setTag(R.drawable.bt_scanner_not_paired);
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Writes each captured field that is not -1 back into the session after resetSpacing, and
     * builds the section label from them. Width parts use the first word of a description and an
     * inch mark: a layout described as "A" and a width element "48 in" give A, w:48". The result
     * is null when nothing is set.
     */
    private String buildSectionLabel() {

        String s = null;
        try {
            shelfSession.resetSpacing();

            if (currentSectionIndex != -1) {
                shelfSession.setPaddingTop(currentSectionIndex);
            }

            if (lastPosition != -1) {
                s = "" + sectionList.getTaskById(lastPosition).getDescription();

                shelfSession.setMarginTop(lastPosition);
            }

            if (categoryPosition != -1) {
                s += ", "
                        + batchFactory.getTaskById(categoryPosition).getDescription();

                shelfSession.setMarginBottom(categoryPosition);
            }

            if (secondaryOffset != -1) {
                s += ", "
                        + batchFactory.getTaskById(secondaryOffset).getDescription();

                shelfSession.setBorderWidth(secondaryOffset);
            }

            if (lastFocusIndex != -1) {
                s += ", w:"
                        + batchFactory.getTaskById(lastFocusIndex).description
                        .split(" ")[0] + "\"";

                shelfSession.setBorderStyle(lastFocusIndex);
            }

            if (primaryCountCache != -1) {
                s += ", w:" + primaryCountCache + "\"";

                shelfSession.setFontSize(primaryCountCache);
            }

            if (heightPosition != -1) {
                s += ", w:"
                        + batchFactory.getTaskById(heightPosition).description
                        .split(" ")[0] + "\"";

                shelfSession.setFontWeight(heightPosition);
            }

            if (clearedIndex != -1) {
                s += ", w:" + clearedIndex + "\"";

                shelfSession.setTextAlign(clearedIndex);
            }

            if (depthPosition != -1) {
                s += ", w:"
                        + batchFactory.getTaskById(depthPosition).description
                        .split(" ")[0] + "\"";

                shelfSession.setLineHeight(depthPosition);
            }

            if (depthValue != -1) {
                s += ", w:" + depthValue + "\"";

                shelfSession.setLetterSpacing(depthValue);
            }

            if (aislePosition != -1) {
                s += ", "
                        + batchFactory.getTaskById(aislePosition).description
                        .split(" ")[0];

                shelfSession.setZIndex(aislePosition);
            }

            if (lastSectionIndex != -1) {
                s += ", d:"
                        + batchFactory.getTaskById(lastSectionIndex).description
                        .split(" ")[0] + "\"";

                shelfSession.setOpacity(lastSectionIndex);
            }

            if (dimensionValue != -1) {
                s += ", d:" + dimensionValue + "\"";

                shelfSession.setColorIndex(dimensionValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }

        return s;
    }

    /**
     * The four arrow views share this fragment's onClick. The section and shelf increments start
     * disabled until a selection enables them.
     */
    private void initNumberButtons() {
        try {
            btStatusIcon = (ImageView) rootView
                    .findViewById(R.id.upc_section_number_increment_btn);
            nextButton = (ImageView) rootView
                    .findViewById(R.id.upc_section_number_decrement_btn);
            addImageView = (ImageView) rootView
                    .findViewById(R.id.upc_shelf_number_increment_btn);
            clearButton2 = (ImageView) rootView
                    .findViewById(R.id.upc_shelf_number_decrement_btn);

            btStatusIcon.setEnabled(false);
            addImageView.setEnabled(false);

            btStatusIcon.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            addImageView.setOnClickListener(this);
            clearButton2.setOnClickListener(this);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Rebuilds the shelf label and writes the captured shelf fields back after resetSizeHints.
     */
    private String buildShelfLabel() {
        String str = null;
        try {
            shelfSession.resetSizeHints();

            // The 11960 layout always gives "Non-Detail, Shelf" and drops the captured shelf
            // details so later labels do not carry them.
            if (shelfSession.getMarginTop() == 11960) {
                if (lastSelectedRow != -1) {
                    shelfSession.setBackgroundIndex(lastSelectedRow);
                }

                currentShelfIndex = lastSelectedRow;
                pendingScanId = -1;
                markedIndex = -1;
                heightValue = -1;

                str = "Non-Detail, " + "Shelf";

                return str;
            }

            if (lastSelectedRow != -1) {
                shelfSession.setBackgroundIndex(lastSelectedRow);
                currentShelfIndex = lastSelectedRow;
            }

            if (pendingScanId != -1) {
                str = sectionList.getTaskById(pendingScanId).getDescription();

                shelfSession.setShadowIndex(pendingScanId);
            }

            // Example: a width element described as "12 in" and heightValue 8 give 12", 8", Shelf.
            if (markedIndex != -1) {
                str = (str == null ? "" : str + ", ")
                        + batchFactory.getTaskById(markedIndex).getDescription()
                        .split(" ")[0] + "\"";

                shelfSession.setWidthHint(markedIndex);
            }

            if (heightValue != -1) {
                str = (str == null ? "" : str + ", ") + heightValue + "\"";

                shelfSession.setHeightHint(heightValue);
            }

            str = (str == null ? "" : str + ", ") + "Shelf";

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }

        return str;
    }

    /**
     * Looks for an exact name match among bonded devices. A null name, no match or any exception,
     * such as a missing Bluetooth permission, gives false.
     */
    private boolean isPairedDeviceNamed(String devName) {
        if (devName != null) {
            try {
                BluetoothAdapter b = BluetoothAdapter.getDefaultAdapter();

                Set<BluetoothDevice> pairedDevices = b.getBondedDevices();

                for (BluetoothDevice device : pairedDevices) {

                    if (devName.equals(device.getName())) {

                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logAppMessage(getActivity()
                                .getApplicationContext(), "", "ShelfPlusUPCCollection",
                        e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
            }
        }

        return false;
    }

    /**
     * Asks whether shelf pos + 1 has stored items. The session shelf is set to pos + 1 only for
     * the map query and then to pos. A shelf missing from the map makes get return null, the size
     * call throws, and the catch returns false. Example: pos 3 queries shelf 4.
     */
    private boolean hasItemsInNextShelf(int pos) {

        int shelfNo = pos + 1;

        try {
            shelfSession.setBackgroundIndex(shelfNo);

            HashMap<Integer, List<ShelfUPCData>> shelfCountMap = collectionManager
                    .getShelfUpcMap(getActivity(), collectionContext,
                            shelfSession);

            shelfSession.setBackgroundIndex(pos);

            if (shelfCountMap == null) {
                return false;
            }

            List<ShelfUPCData> itemsList = shelfCountMap
                    .get(shelfNo);

            int itemsCount = itemsList.size();

            if (itemsCount > 0) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }

        return false;
    }

    /**
     * Before the location category screen opens, steps the session back from a position that has
     * no saved items. For the 11960 layout with shelf above 1 it keeps the section and stays on
     * the shelf if the list has rows, or goes to the previous shelf: shelf 4 with an empty list
     * becomes 3.
     */
    private void rewindPosition() {
        try {
            if ((currentShelfIndex > 1)
                    && (shelfSession.getMarginTop() == 11960)) {
                shelfSession.resetSpacing();

                shelfSession.setPaddingTop(currentSectionIndex);
                shelfSession.resetSizeHints();

                if (upcAdapter.getCount() > 0) {
                    shelfSession.setBackgroundIndex(currentShelfIndex);
                } else {
                    shelfSession.setBackgroundIndex(currentShelfIndex - 1);
                }

                return;
            }

            // A section beyond the stored count keeps the position when it has rows; otherwise the
            // session falls back to the last stored section and the previous shelf.
            if (currentSectionIndex > maxSectionIndex) {
                shelfSession.resetSpacing();
                shelfSession.resetSizeHints();

                if (upcAdapter.getCount() > 0) {
                    shelfSession.setBackgroundIndex(currentShelfIndex);
                    shelfSession.setPaddingTop(currentSectionIndex);
                } else {
                    shelfSession.setPaddingTop(maxSectionIndex);

                    shelfSession.setBackgroundIndex(currentShelfIndex - 1);
                }
            } else if (currentShelfIndex > maxShelfIndex) {
                shelfSession.resetSizeHints();

                if (upcAdapter.getCount() > 0) {
                    shelfSession.setBackgroundIndex(currentShelfIndex);
                } else {
                    shelfSession.setBackgroundIndex(currentShelfIndex - 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Copies the buffer's non -1 fields into the session: columnCount to backgroundIndex, shelfId
     * to shadowIndex, sectionId to widthHint and rowCount to heightHint.
     */
    private void restorePosition(ShelfUpcBuffer position) {
        if (position != null) {
            try {
                shelfSession.resetSizeHints();

                if (position.getColumnCount() != -1) {
                    shelfSession.setBackgroundIndex(position.getColumnCount());
                }

                if (position.getShelfId() != -1) {
                    shelfSession.setShadowIndex(position.getShelfId());
                }

                if (position.getSectionId() != -1) {
                    shelfSession.setWidthHint(position.getSectionId());
                }

                if (position.getRowCount() != -1) {
                    shelfSession.setHeightHint(position.getRowCount());
                }

            } catch (Exception exception) {
                LogUtil.logAppMessage(getActivity()
                                .getApplicationContext(), "",
                        "ShelfPlusUPCCollection", exception.getMessage(),
                        ILogManager.LogCategory.ERROR);
            }
        }
    }

    /**
     * Acts only when the configured scanner is the device camera. Saved scan type 0 opens the
     * vision scan overlay; any other type marks vision scan off in preferences, shows the drag
     * button at its saved position and starts a RE_SCAN camera scan.
     */
    private void startBluetoothScan() {
        try {
            btScannerIcon.setClickable(false);

            if ((SettingsManager.getInstance().getScannerSettings(getActivity()) != null)
                    && SettingsManager.getInstance().getScannerSettings(getActivity()).getType()
                    == IScannerManager.ScannerType.DEVICE_CAMERA) {
                int defaultIndex = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");

                CollectionDatabase
                        .getInstance(getActivity()).setScanTypeIndex(defaultIndex);

                if (defaultIndex == 0) {
                    ScreenFragment.hideKeyboardFromActivity(getActivity());

                    startVisionScan(ScanType.RE_SCAN);
                } else {
                    PrefsUtil.putBoolean(getActivity(), false, "IS_SCAN_TYPE_VISION_SCAN");

                    cameraPreview.setVisibility(
                            scannerSettings.isVisionScanEnabled()
                                    ? View.GONE : View.VISIBLE);

                    float fingerX = PrefsUtil.getFloat2(getActivity(), 0.0F, "DRAG_X_POS");
                    float fingerY = PrefsUtil.getFloat2(getActivity(), 0.0F, "DRAG_Y_POS");

                    cameraPreview.restorePosition(fingerX, fingerY);

                    CollectionDatabase.getInstance(getActivity())
                            .startScan(ScanType.RE_SCAN);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Adds a new vision scan fragment only when none is visible and the dialog reports that it can
     * show. Closing it removes the fragment, hides the container and makes the scanner icon
     * clickable again; a RuntimeException while starting only shows a toast.
     */
    private void startVisionScan(ScanType scanType) {
        ScanDialog dialog = new ScanConfig()
                .setContext(getActivity())
                .setAutoFocus(true).setUseFlash(true)
                .setCallback((ScanDialog.ScanOptionsCallback) getActivity())
                .build();

        try {
            if (((visionScan != null) && !visionScan.isVisible())
                    || (visionScan == null)) {
                if (dialog.canShow()) {
                    scanContainer.setVisibility(View.VISIBLE);

                    visionScan = new CommonVisionScan();
                    visionScan.newInstance(dialog, scanType, new CommonVisionScan.DismissListener() {
                        @Override
                        public void onClose() {
                            if (visionScan != null) {
                                btScannerIcon.setClickable(true);

                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.remove(visionScan);
                                ft.commit();

                                scanContainer.setVisibility(View.GONE);
                            }
                        }
                    });

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.tcontainer, visionScan);
                    fragmentTransaction.commit();
                }
            }
        } catch (RuntimeException ex) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Scanner failed to start. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With collected items the session is stepped back by rewindPosition; with none it is fully
     * reset. The location category screen opens with updatelocation set, and a negative count
     * opens nothing.
     */
    private void openLocationCategory() {
        try {
            int itemsCount = collectionManager.getCollectedCount(getActivity(), collectionContext);

            if (itemsCount > 0) {
                rewindPosition();
            }

            if (itemsCount == 0) {
                shelfSession.reset();
                shelfSession.resetSpacing();
                shelfSession.resetSizeHints();
            }

            // a negative count opens nothing
            if (itemsCount >= 0) {
                Intent locationIntent = new Intent(getActivity(),
                        IRIShelfLocationCategoryActivity.class);

                locationIntent.putExtra("updatelocation", true);
                locationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                writeExtras(locationIntent);

                startActivity(locationIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(ShelfCollectionFragment.this.getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * The title has the form "<location> > Section# n", with the section number taken from
     * currentSectionIndex; the shelf number goes in SHELF_NUMBER.
     */
    private void openShelf(int shelfNo) {
        try {
            Intent in = new Intent(getActivity(), IRIShelfActivity.class);

            String sectionTitle = buildLocationLabel();

            String s1 = sectionTitle
                    + " > Section#"
                    + " "
                    + currentSectionIndex;

            in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            in.putExtra("shelftitle", s1);
            in.putExtra("sectiontitle", sectionTitle);
            in.putExtra("SHELF_NUMBER", shelfNo);

            writeExtras(in);

            startActivity(in);

        } catch (Exception exception) {
            exception.printStackTrace();

            LogUtil.logAppMessage(ShelfCollectionFragment.this.getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    exception.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Does nothing when hasItems is false. Otherwise starts the section activity through the host
     * activity with request code 900001, which onActivityResult below handles when the result
     * reaches this fragment.
     */
    private void openSectionForResult(boolean hasItems, int sectionNo) {
        try {
            Intent i = new Intent(getActivity(),
                    IRIShelfSectionActivity.class);

            if (!hasItems) {
                return;
            }

            i.putExtra("SECTION_NUMBER", sectionNo);
            i.putExtra("UPC_STATE", true);

            writeExtras(i);

            getActivity().startActivityForResult(i, 900001);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(ShelfCollectionFragment.this.getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Runs when the scanner icon is tapped. A camera scanner shows the camera icon and starts a
     * scan. A Bluetooth scanner hides the camera button; a device BtScanUtils can handle is
     * connected unless its icon tag already says paired or a connect is running, and other devices
     * connect through connectBtScanner while ScreenFragment reports no connection.
     */
    private void refreshScannerView() {
        try {
            if (scannerSettings.isCameraScanner()) {
                restoreCameraIcon();

                startBluetoothScan();
            } else if (scannerSettings.isBluetoothScanner()) {
                cameraPreview.setVisibility(View.GONE);

                String devName = scannerSettings.getPairedDeviceName();

                if (devName != null) {
                    if (scannerSettings.canHandleDevice(devName)) {
                        // check scanner state from view
                        Object deviceStateId = btScannerIcon.getTag();
                        if (deviceStateId == null
                                || (deviceStateId != null && (int) deviceStateId != R.drawable.bt_scanner_paired)) {
                            if (!isConnectInProgress) {
                                bluetoothPending = true;
                                isCanceled = false;

                                connectScanner();
                            }
                        }
                    } else if (ScreenFragment.connectionState == ScreenFragment.Connected.False
                            && !scannerSettings.canHandleDevice(devName)) {
                        btScannerIcon.setClickable(false);
                        connectBtScanner(btScannerIcon);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Kept static so each error tone releases the generator of the previous one before a new one
     * is made.
     */
    private static ToneGenerator discardTone = null;

    /**
     * Plays ToneGenerator tone 88 at volume 100 on the system stream. The generator is kept until
     * the next call releases it, and any failure is ignored.
     */
    public static void clearPendingScan() {
        try {
            if (discardTone != null) {
                discardTone.release();
                discardTone = null;
            }
            discardTone = new ToneGenerator(
                    AudioManager.STREAM_SYSTEM, 100);

            discardTone.startTone(88);

        } catch (Exception e) {
        }
    }

    /**
     * Plays the prompt tone and stops and releases it after 500 ms. new Handler() needs a looper
     * on the calling thread; without one it throws a RuntimeException, which is caught and
     * printed.
     */
    public static void discardScanResult() {
        try {
            Log.d("ScreenFragment", "playPromptTone Now");
            final ToneGenerator tg = new ToneGenerator(
                    AudioManager.STREAM_SYSTEM, 100);
            tg.startTone(ToneGenerator.TONE_PROP_PROMPT);

            // stop and release the tone after half a second
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (tg != null) {
                            Log.d("ScreenFragment", "Stop Tone and Release Resources");

                            tg.stopTone();

                            tg.release();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 500L);

        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires buttons, the manual field and the scanner icon to this fragment. The location button
     * starts disabled until a spinner selection enables it.
     */
    private void bindListeners() {
        actionBarButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        manualEntryField.setOnEditorActionListener(this);

        btScannerIcon.setOnClickListener(this);
        btScannerIcon.setOnLongClickListener(this);

        actionBarButton.setEnabled(false);

        // Touching the manual field closes a visible vision scan overlay; returning false lets the
        // field still receive the touch.
        manualEntryField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (visionScan != null && visionScan.isVisible()) {
                    dismissArrowPopup();
                }

                return false;
            }
        });

    }

    /**
     * Stores an entry outside a database transaction; the aisle break button uses it. The record
     * gets quantity 1, status "99" and one attempt, and only the item's timestamp and product name
     * are copied, not its text.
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
            // Dummy UPCs are deleted once, before the first real record, after which the flag is
            // cleared.
            if (CategoryManager.showRecollect == true) {
                collectionManager.deleteDummyUpcs(getActivity(), collectionContext);
                CategoryManager.showRecollect = false;
            }
            CategoryManager.forceRefresh = false;
            upcRecord.quantity = 1L;
            upcRecord.statusCode = "99";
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
            lastSaveTime = upcRecord.timestamp;
            CategoryManager.autoRecollect = collectionManager.saveTaskEvent(activity, collectionContext, finalLastSyncTime, lastSaveTime, CategoryManager.autoRecollect, "XMT", IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));

            // The first save of a started collection raises stateCode, syncs and stores the new
            // sequence, then clears the flag so later saves skip this.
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
     * Copies every session field this screen uses into the snapshot fields. The label builders and
     * the list loaders read these copies instead of the session, so createContentView calls this
     * before loading the spinners.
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
            heightValue = shelfSession.getHeightHint();
        } catch (Exception e) {

            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Saves the current location through copyToSnapshot after each added item.
     */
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
     * Decides the aisle break button. It is off for anchor row 5000, when the current section
     * equals maxValue of element 10100, or when exists2 reports a match. For anchor row 3000 the
     * anchor column is cleared and the button is on; otherwise it is on only with fewer than 3 UPC
     * rows, so 2 rows enable it and 3 disable it.
     */
    private void updateAisleBreakButton(boolean forceEnable) {
        Log.d("ScreenFragment", "setAisleBreakButtonState");
        try {
            ShelfTaskManager category = ShelfTaskManager.getInstance();
            Context appContext = this.getActivity().getApplicationContext();
            initCollectionRequest();
            int totalUpcCount = collectionManager.countUpcRows(appContext, collectionContext, shelfSession);
            int baseTaskId = category.getTaskById(10100).maxValue;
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
                        if (shelfSession.getAnchorRow() == 3000) {
                            shelfSession.setAnchorColumn(-1);
                            setButtonEnabled(actionButton, true);
                        } else {
                            if (totalUpcCount < 3) {
                                setButtonEnabled(actionButton, true);
                            } else {
                                setButtonEnabled(actionButton, false);
                            }
                        }
                    }
                }
            }
            // forceEnable, used from onResume after a section was deleted, turns the button back
            // on when exists2 reports a match.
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
            // Both animations are loaded, and the second startAnimation replaces the first, so the
            // slide-in runs.
            Animation slide_in_left_2 = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.animate_slide_in_top);
            Animation slide_out_right = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.animate_slide_out_top);
            layout.startAnimation(slide_out_right);
            layout.startAnimation(slide_in_left_2);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    private void animateSlideDown(RelativeLayout layout) {

        try {
            // Moves the layout up from 450 pixels below its place over 600 ms.
            TranslateAnimation animate = new TranslateAnimation(0, 0, 450, 0);
            animate.setDuration(600);
            layout.startAnimation(animate);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Adds shelf number lastSelectedRow and moves to it with an empty UPC list. With
     * lastSelectedRow 4 the list [1,2,3] becomes [1,2,3,4] and position 3 is selected.
     */
    private void addNewSectionNumber() {

        try {
            shelfSession.setBackgroundIndex(lastSelectedRow);
            setupUpcAdapter(rootView);


            addImageView.setEnabled(false);
            numberList.add(lastSelectedRow);
            setupNumberSpinner(numberList);
            selectSpinnerItem(numberSpinner, numberList, lastSelectedRow - 1);
            secondaryScanIndex = lastSelectedRow - 1;

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Fill first, then select, because fillSpinner selects only single-item lists.
     */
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
    public void onLeftIconClicked() {
        // The activity finishes only when checkSignoffNeeded shows nothing that must be answered
        // first.
        if (!checkSignoffNeeded()) {
            getActivity().finish();
        }
    }

    /**
     * Besides enabling, swaps the drawable so the disabled state is visible.
     */
    public void setScanEnabled(boolean enabled) {
        cameraPreview.setEnabled(enabled);
        if (enabled) {
            cameraPreview.setBackgroundResource(R.drawable.ic_camera_scan_drag);
        } else {
            cameraPreview.setBackgroundResource(R.drawable.ic_camera_scan_drag_disable);
        }
    }

    /**
     * Used only for a Bluetooth scanner. Connecting cancels a pending retry and stops further
     * status messages. Disconnecting replaces any pending retry with one that, after 10 seconds,
     * reconnects when CollectionDatabase still has no connected scanner.
     */
    public void setScannerConnected(boolean connected) {
        try {
            if (scannerSettings.isBluetoothScanner()) {
                if (connected) {
                    actionBarTextView.setClickable(true);
                    btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
                    btScannerIcon.setTag(R.drawable.bt_scanner_paired);
                    uiHandler.removeCallbacksAndMessages(null);
                    isCanceled = true;
                } else {
                    btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
                    btScannerIcon.setTag(R.drawable.bt_scanner_not_paired);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(new Runnable() {
                        public void run() {

                            boolean connect = CollectionDatabase.getInstance(getActivity()).getConnectedScanner() == null;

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
    public void resetScanForm() {

        // Action bar: back icon, height 60, store name, store address and "task number - task
        // name".
        super.resetScanForm();
        try {
            scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
            scanForm.height = 60;
            scanForm.line1Text = storeName;
            scanForm.line2Text = storeAddress;
            scanForm.line3Text = taskNumber + " - " + taskName;
        } catch (Exception e) {
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Applies the per-shelf limits to one item. With baseUpcCount 5 and currentMode 8: at 4 rows
     * the item is added; at 5 to 7 rows it needs confirmation while retryCount is below 3; at 8 or
     * more the hard limit dialog is shown. retryCount rises as items are added over 5, so after
     * three confirmed extras no more dialogs appear.
     */
    public void handleScannedUpc(ShelfUPCData data) {
        try {

            int itemCount2 = upcAdapter.getCount();
            int limitExceeded = currentMode;
            if (itemCount2 >= baseUpcCount && itemCount2 < limitExceeded) {

                if (BaseShelfCollectionScreenFragment.retryCount < 3) {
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
            // Runs after every path so the camera button comes back after one second.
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
        // Volume keys act as the scan trigger on key down, only on the UPC tab and not while a
        // scan is pending. A camera scanner whose name differs from the fixed marker string starts
        // a scan and consumes the key; the marker name runs updateScannerStatus. Other scanner
        // types connect when the icon tag is not paired. All other keys go to the base class.
        Log.d("ShelfCollectionFragment", "dispatchKeyEvent");
        Log.d("ShelfCollectionFragment", "dispatchKeyEvent isUPCProcessing : " + isPostDelayPending);
        int keyAction = event.getAction();
        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (keyAction == KeyEvent.ACTION_DOWN && isCameraEnabled && !isPostDelayPending) {
                if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA) {
                    if (!SettingsManager.getInstance().getScannerSettings(getActivity()).getName().contentEquals("@@@$$$")) {
                        startBluetoothScan();
                        return true;
                    } else {
                        updateScannerStatus();
                    }
                } else {
                    Object icon = btScannerIcon.getTag();
                    if ((icon == null || (int) icon != R.drawable.bt_scanner_paired) && !isConnectInProgress) {
                        bluetoothPending = true;
                        isCanceled = false;
                        connectScanner();
                    }

                }
            }

        } else {
            return super.handleKeyEvent(event);
        }

        return false;
    }

    public void handleLocationResult(final boolean success, final String message, final String rawData, boolean identityFlag) {
        try {
            // Scans are ignored while the section counters mark it loaded or loading.
            if (!dataLoaded && !isLoadingSecondary) {

                if (upcAdapter.getCount() > 0) {
                    // A shelf of the 11960 layout takes one item only; a further scan shows the
                    // hard check dialog and nothing is added. The finally block still clears the
                    // scan flag.
                    if (shelfSession.getMarginTop() == 11960) {
                        if (!dialogOpen) {
                            showHardCheckDialog();
                        }
                        return;
                    }
                }

                if (success) {
                    manualEntryField.setText("");

                    // The scanned code is looked up with type "W"; its description becomes the
                    // item's location text.
                    shelfCode   = CollectionDatabase.getInstance(getActivity()).lookupUpc(rawData, "W").description;

                    // Counts unrecognized codes; above 300 the warning dialog and error tone
                    // appear once until the count drops again.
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

                    if (shelfSession.getMarginTop() != -1) {
                        sectionName = sectionList.getTaskById(shelfSession.getMarginTop()).getDescription();
                    } else {

                        // Without a layout id in the session the section settings are loaded for
                        // the spinner's selected section, and a section without a page index stops
                        // with a toast.
                        shelfSession.setPaddingTop(Integer.valueOf(sectionSpinner.getSelectedItem().toString()));
                        currentShelf = collectionManager.loadSectionSettings(getActivity().getApplicationContext(), collectionContext, shelfSession);
                        int typeIndex = -1;
                        if (currentShelf == null || currentShelf.getPageIndex() == typeIndex) {
                            Toast.makeText(this.getActivity(), R.string.no_upc_for_pos, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        sectionName = batchFactory.getTaskById(currentShelf.getPageIndex()).getDescription();
                    }

                    ShelfUPCData result;
                    // The source tag is "K" for the one keyed entry after onEditorAction,
                    // otherwise "C" when identityFlag is set and "S" when it is not. Both branches
                    // build the same item; only the first scrolls the list first.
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
                    // Failed lookups show the error message and bring the camera button back after
                    // a second.
                    scheduleFlagReset();
                    DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title), message, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        } finally {
            // Runs on every path, including the early returns, so a finished scan always
            // re-enables the controls the recollect flags allow.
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
        // In the recollect modes the menu has only the return-to-report item and the base items
        // are not added.
        if (BaseShelfCollectionScreenFragment.helpShown || BaseShelfCollectionScreenFragment.aisleSelectionDone || BaseShelfCollectionScreenFragment.locationSelected) {
            menuItemIds.add(R.string.menu_return_to_report);
            return false;
        }

        return super.addMenuItems(menuItemIds);
    }


    /**
     * Collapses each category group of the adapter.
     */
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

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the screen in dependency order: categories before tabs, views before listeners,
        // and loadShelf before setupUpcAdapter because the adapter takes currentMode.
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
            if (!isShelfCollectionType() || upcAdapter.getCount() > 0) {

                setButtonEnabled(actionButton, true);
            }

            notifySettings(scanForm);
            // The snapshot is taken before the spinners load, since loadPrimaryItems and
            // loadSecondaryItems read it.
            captureLayoutState();

            // Recollect modes show only the stored section and lock section navigation. In
            // helpShown mode with a shelf above 1, scanning counts as enabled, so no section shift
            // is applied on the first save.
            if (BaseShelfCollectionScreenFragment.helpShown || BaseShelfCollectionScreenFragment.locationSelected) {
                if (BaseShelfCollectionScreenFragment.helpShown && (shelfSession.getBackgroundIndex()) > 1) {
                    isScanningEnabled = true;
                }

                extraPositions = new ArrayList<Integer>();
                extraPositions.add(shelfSession.getPaddingTop());
                setupShelfSpinner(extraPositions);
                actionBarButton.setEnabled(false);
                nextButton.setEnabled(false);
                btStatusIcon.setEnabled(false);

                sectionSpinner.setEnabled(false);
            } else {
                loadPrimaryItems();
                if (BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                    actionBarButton.setEnabled(false);
                }
            }

            final GestureDetector gestureDetector = new GestureDetector(getActivity(), new SwipeListener(this, 9));


            // Swipes go to SwipeListener unless the screen is paused. Returning true consumes
            // every touch; the list listener forwards the event to the list itself first so
            // scrolling still works.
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
                        upcListView.onTouchEvent(event);
                        gestureDetector.onTouchEvent(event);
                    }
                    return true;
                }
            });

            // A Bluetooth scanner starts out marked unpaired. The key handler then tries to
            // connect until setScannerConnected(true) sets the paired tag.
            if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER) {
                btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
                btScannerIcon.setTag(R.drawable.bt_scanner_not_paired);
            }

        } catch (Exception e) {

            LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }


        return rootView;

    }

    /**
     * Saves the scanned item to the current shelf location and updates the screen.
     *
     * @param data the scanned item to be saved
     * @return false when the location data was handed to the aisle break, true otherwise
     */
    public boolean saveUpc(ShelfUPCData data) {
        // Removes one item from the current shelf and updates the screen; the getCount checks read
        // the list as it stands after the call. The item's text maps to UPC 0 for an empty unit, 2
        // for a non-UPC item, or the parsed number.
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

            if (data.getUpc().contains("Empty unit")) {
                upcRecord.upc = 0L;
            } else if (data.getUpc().contains("Non-UPC")) {
                upcRecord.upc = 2L;
            } else {
                upcRecord.upc = Long.valueOf(data.getUpc());
            }

            // Under autoRecollect the sync start time becomes the item's timestamp.
            if (CategoryManager.autoRecollect) {
                ShelfConstants.lastSyncTime = data.getTimestamp();
            }

            upcRecord.number = Integer.valueOf(numberSpinner.getSelectedItem().toString());
            upcRecord.timestamp = data.getTimestamp();
            upcRecord.productName = data.getProductName();

            db.beginTransaction();
            try {
                // When a now-empty shelf still has later shelves or sections, the removal is put
                // off: the UPC and timestamp are kept for saveUpcRecord, which removes the record
                // before the next save. Otherwise the record is removed at once and an
                // unrecognized item lowers itemCount.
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

                CategoryManager.autoRecollect = collectionManager.saveTaskEvent(getActivity(),
                        collectionContext, ShelfConstants.lastSyncTime, now, CategoryManager.autoRecollect,
                        "XMT", IRIApplication.preferences.getString("latitude", ""),
                        IRIApplication.preferences.getString("longitude", ""));

                // When no records remain, the task is restarted: forceRefresh is set, a new sync
                // time starts, a collection record is created, task activity deleted and a fresh
                // event saved.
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

                // Only real UPCs change movement counts, with column 0 here and 1 in
                // saveUpcRecord.
                if (!data.getUpc().contains("Empty unit")
                        && !data.getUpc().contains("Non-UPC")) {
                    ShelfCursor cursor = new ShelfCursor();
                    cursor.setTimestamp(Long.valueOf(data.getUpc()));
                    cursor.setRowIndex(shelfSession.getMarginTop());
                    cursor.setColumnIndex(0);

                    collectionManager.updateMovementCounts(
                            activity, param, cursor);
                }

                // Marked successful before endTransaction, so an exception earlier in the block
                // rolls everything back.
                db.setTransactionSuccessful();

                CategoryManager.qcFailed = true;
                CategoryManager.qcPending = true;
                CategoryManager.recollectPending = true;
            } finally {
                db.endTransaction();
            }

            batchInfo = batchFactory.getTaskById(20000);

            // For the 11960 layout on the last listed shelf, the appended next shelf is dropped
            // again when it holds no items.
            if (shelfSession.getMarginTop() == 11960
                    && currentShelfIndex == numberList.size() - 1) {
                initCollectionRequest();
                if (!hasItemsInNextShelf(currentShelfIndex)) {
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

            // The only shelf of a section left empty: the section increment is disabled and, when
            // location data exists, the aisle break delete dialog is offered and false returned.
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

                if (hasShelfData) {
                    deleteAisleBreak();
                    return false;
                }
            }

            // Placeholder buttons come back while the shelf is below its hard limit.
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
        // Yes raises the base class currentStep and then moves to the next section or opens
        // section index. No only closes the dialog. This overload is not guarded by dialogOpen.
        try {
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
        // Does nothing when detached. Otherwise connects the camera scanner and shows the camera
        // icon, tagged so the icon's state can be read back.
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
        // Plays the error tone and sets dialogOpen, which the dismiss listener clears however the
        // dialog closes. Callers in this class pass null as positiveListener, so the default OK
        // button closes it. The typeface is set after show because getButton returns null until
        // then.
        clearPendingScan();
        dialogOpen = true;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        buildDialogView(context, dialog, titleText, bodyText);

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
        // Expands each category group of the adapter.
        try {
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
        // Asks before adding an item over the soft limit. Yes raises retryCount and adds the item;
        // no drops it. The message shows baseUpcCount.
        try {
            dialogOpen = true;

            final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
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

            // && binds tighter than ||: this branch runs outside all recollect modes, or in any
            // mode when the list is empty and at most one shelf is listed.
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
                // Aisle recollect with nothing on the single empty shelf: go to reports when the
                // task has collected items, otherwise explain and, on cancel, clear all recollect
                // flags and go back to the location category screen.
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
                        BaseShelfCollectionScreenFragment.reportPending = false;
                    } else {
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                                BaseShelfCollectionScreenFragment.helpShown = false;
                                BaseShelfCollectionScreenFragment.categorySelected = false;
                                BaseShelfCollectionScreenFragment.locationSelected = false;
                                BaseShelfCollectionScreenFragment.reportPending = false;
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

            // Any other recollect case opens the reports and clears every recollect flag and
            // lastAisleId.
            Intent reports = new Intent(getActivity(),
                    IRIShelfReportsActivity.class);
            reports.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            addExtras(reports);
            startActivity(reports);
            BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
            BaseShelfCollectionScreenFragment.helpShown = false;
            BaseShelfCollectionScreenFragment.categorySelected = false;
            BaseShelfCollectionScreenFragment.locationSelected = false;
            BaseShelfCollectionScreenFragment.reportPending = false;
            BaseShelfCollectionScreenFragment.lastAisleId = -1;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
            return super.handleMenuItem(resourceId);
        }
    }

    /**
     * @return the fragment's ScanHandler, or null before onCreate has made it
     */
    public Handler createHandler() {
        // Every scan goes through the one scanHandler, so its in-progress flag and message
        // cleanup apply to it.
        return scanHandler;
    }

    /**
     * Marks the scanner paired in the icon, on the cached device and in the application flag, then
     * reports ready. quantityListener is set only while attached, so this must not run after
     * onDetach.
     */
    public void onScannerPaired() {
        /* Set the bluetooth icon on the Action Bar */
        btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
        btScannerIcon.setTag(Integer.valueOf(R.drawable.bt_scanner_paired));
        btScannerIcon.setClickable(false);
        BluetoothDeviceInfo device = IRIApplication.btDevice;
        if (device != null) {
            device.setConnected(true);
        }

        IRIApplication.scannerConnected = true;
        quantityListener.onDataScanned(
                getActivity().getResources().getString(R.string.bt_scanner_ready_toast),
                5000);
    }

    public TextView getStatusText() {
        return actionBarTextView;
    }

    /**
     * Runs only when scanner settings exist: shows the unpaired icon, makes it clickable for a
     * reconnect, reports the disconnect and marks the cached device as not connected.
     */
    public void onScannerDisconnected() {
        if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null) {
            /* Set the bluetooth icon on the Action Bar */
            btScannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
            btScannerIcon.setTag(Integer.valueOf(R.drawable.bt_scanner_not_paired));
            btScannerIcon.setClickable(true);

            quantityListener.onDataScanned(
                    getActivity().getResources().getString(R.string.bt_scanner_disconnected_toast),
                    5000);

            BluetoothDeviceInfo device = IRIApplication.btDevice;
            if (device != null) {
                device.setConnected(false);
            }
        }
    }

    /**
     * Returns true when the screen must stay, because a dialog or warning needs answering or the
     * screen is paused.
     */
    public boolean checkSignoffNeeded() {
        if (!BaseShelfCollectionScreenFragment.helpShown
                && !BaseShelfCollectionScreenFragment.aisleSelectionDone
                && !BaseShelfCollectionScreenFragment.locationSelected) {
            if (isScanPaused) {
                return true;
            }
            // Outside recollect modes: collected data resets the session and opens the location
            // category screen, returning false so the caller still finishes this activity.
            initCollectionRequest();

            int collectedUpcCount = collectionManager.getCollectedCount(
                    getActivity(), collectionContext);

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
            // Without a category selection the QC prompt is skipped; otherwise a pending QC prompt
            // takes precedence over the sign-off prompt.
            if (!CategoryManager.hasSelection) {
                CategoryManager.qcPending = false;
            }
            if (CategoryManager.qcPending) {
                showConfirmDialog(R.string.qualitycheck, R.string.perform_qc_msg);
                return true;
            }
            if (CategoryManager.qcFailed) {
                showConfirmDialog(R.string.collection_signoff_title,
                        R.string.perform_signoff_msg);
                return true;
            }
            return false;
        }

        // Recollect modes always return true: a warning while nothing has been collected in this
        // mode, reports or the no-data dialog for aisle mode, or a toast asking to return to
        // reports once a category was collected.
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
                BaseShelfCollectionScreenFragment.reportPending = false;
            } else {
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                        BaseShelfCollectionScreenFragment.helpShown = false;
                        BaseShelfCollectionScreenFragment.categorySelected = false;
                        BaseShelfCollectionScreenFragment.locationSelected = false;
                        BaseShelfCollectionScreenFragment.reportPending = false;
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
                    R.string.return_to_reports_msg, Toast.LENGTH_LONG)
                    .show();
        }

        return true;
    }

    /**
     * Shows or hides the progress overlay; scheduleFlagReset hides it.
     */
    public void setProgressVisibility(int visibility) {
        Log.d("ScreenFragment", "upcProgressDialogVisibility isVisible " + visibility);
        upcProgressLayout.setVisibility(visibility);
    }


    /**
     * Copies the section counters into the session after resetSpacing, skipping -1 fields. The
     * getter and setter names do not match: for example getPageIndex goes to marginTop and
     * getMaxValue to zIndex. It also sets dataLoaded and isLoadingSecondary.
     */
    protected void applyCollectionSettings(ShelfCounters counters) {
        if (null != counters) {
            try {
                shelfSession.resetSpacing();
                dataLoaded = counters.isVisible();
                isLoadingSecondary = counters.isEnabled();
                if (-1 != counters.getStartOffset()) {
                    shelfSession.setPaddingTop(counters.getStartOffset());
                }
                if (-1 != counters.getSelectedIndex()) {
                    shelfSession.setPaddingBottom(counters.getSelectedIndex());
                }
                if (-1 != counters.getFocusIndex()) {
                    shelfSession.setMarginLeft(counters.getFocusIndex());
                }
                if (-1 != counters.getPageIndex()) {
                    shelfSession.setMarginTop(counters.getPageIndex());
                }
                if (-1 != counters.getItemCount()) {
                    shelfSession.setMarginBottom(counters.getItemCount());
                }
                if (-1 != counters.getGroupId()) {
                    shelfSession.setBorderWidth(counters.getGroupId());
                }
                if (-1 != counters.getRowCount()) {
                    shelfSession.setBorderStyle(counters.getRowCount());
                }
                if (-1 != counters.getMode()) {
                    shelfSession.setFontSize(counters.getMode());
                }
                if (-1 != counters.getColumnCount()) {
                    shelfSession.setFontWeight(counters.getColumnCount());
                }
                if (-1 != counters.getStatus()) {
                    shelfSession.setTextAlign(counters.getStatus());
                }
                if (-1 != counters.getSortOrder()) {
                    shelfSession.setLineHeight(counters.getSortOrder());
                }
                if (-1 != counters.getLevel()) {
                    shelfSession.setLetterSpacing(counters.getLevel());
                }
                if (-1 != counters.getMaxValue()) {
                    shelfSession.setZIndex(counters.getMaxValue());
                }
                if (-1 != counters.getMinValue()) {
                    shelfSession.setOpacity(counters.getMinValue());
                }
                if (-1 != counters.getFlags()) {
                    shelfSession.setColorIndex(counters.getFlags());
                }
            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
            }
        }
    }

    /**
     * Returns isScanPaused.
     */
    public boolean isShelfQualityPassed() {
        return isScanPaused;
    }

    /**
     * Opens the quality check screen with the shared extras.
     */
    public void startQualityCheck() {
        try {
            Intent qualityCheckIntent = new Intent(getActivity(), IRIShelfQualityCheckActivity.class);
            writeExtras(qualityCheckIntent);
            startActivity(qualityCheckIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Client trigger control, set in onCreate, makes aiming, light and decoding follow the trigger
     * state. An unclaimed or unavailable reader only shows a toast.
     */
    @Override
    public void onTriggerEvent(final TriggerStateChangeEvent event) {
        try {
            barcodeReader.aim(event.getState());
            barcodeReader.light(event.getState());
            barcodeReader.decode(event.getState());
        } catch (ScannerNotClaimedException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Scanner is not claimed", Toast.LENGTH_SHORT).show();
        } catch (ScannerUnavailableException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Scanner unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * true enables the shelf area. false dims it to 30 percent opacity, empties the shelf list and
     * gives the spinner an empty adapter, blanks the label, shows a zero count and recomputes the
     * aisle break button.
     */
    protected void setUpcShelfEnabled(boolean flag) {
        try {
            if (flag) {
                rootView.findViewById(R.id.upcShelfLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.upcShelfLayout).setAlpha(1.0f);
                numberSpinner.setEnabled(true);
                clearButton2.setEnabled(true);
                upcListView.setEnabled(true);
                setButtonEnabled(addButton, true);
                setButtonEnabled(clearButton, true);
                manualEntryField.setEnabled(true);
            } else {
                rootView.findViewById(R.id.upcShelfLayout).setAlpha(0.3f);
                if (null != numberList) {
                    numberList.clear();
                }
                ArrayAdapter<Integer> numberSpiAdapter = new ArrayAdapter<Integer>(getActivity(), 0, numberList);
                if (null != numberSpinner) {
                    numberSpinner.setAdapter(numberSpiAdapter);
                    numberSpinner.setEnabled(false);
                }
                addImageView.setEnabled(false);
                clearButton2.setEnabled(false);
                if (null != countTextView) {
                    countTextView.setText("");
                }
                actionBarTextView.setText(getActivity().getResources().getString(R.string.report_shelf_single_upc_txt) + "(" + 0 + ")");
                upcListView.setEnabled(false);
                setButtonEnabled(addButton, false);
                setButtonEnabled(clearButton, false);
                updateAisleBreakButton(false);
                manualEntryField.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled section activity leaves the section unsaved. When the store lists as many
        // sections as the spinner and the section has no data, it is deleted and
        // isCollectionComplete makes onResume recheck the aisle break.
        if (requestCode == 900001 && resultCode == Activity.RESULT_CANCELED) {
            try {
                if (collectionManager.getSections(getActivity().getApplicationContext(), collectionContext, shelfSession).size() == extraPositions.size()) {
                    if (!hasShelfData) {
                        isCollectionComplete = true;
                        shelfSession.setPaddingTop(currentSectionIndex);
                        collectionManager.deleteSection(getActivity(), collectionContext, shelfSession);
                    }
                }

            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
            }
        }
    }

    /**
     * This method is called when the fragment is attached to the parent activity.
     */
    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement CompletionCallback and ScanDataListener; a failed cast
        // is only logged, leaving the callbacks null.
        super.onAttach(activity);
        try {
            this.idleTimer = (CompletionCallback) activity;
            this.quantityListener = (ScanDataListener) activity;
        } catch (Exception inned) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", inned.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Event that is fired when a button is clicked
     */
    @Override
    public void onClick(View viewObj) {
        // Handles every button of the screen. Navigation buttons first refresh the controls from
        // the scan state and do nothing while a scan is being handled.
        Log.d("ShelfCollectionFragment", "onClick");
        switch (viewObj.getId()) {
            case R.id.shelfbutton: {
                try {
                    setScanInProgress(scanHandler.isScanInProgress());
                    if (scanHandler != null && scanHandler.isScanInProgress()) {
                        return;
                    }
                    openLocationCategory();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                }
                return;
            }

            case R.id.emptyunitButton: {
                try {
                    // Placeholder items have source "P" and go through handleScannedUpc, so the
                    // limits apply. A shelf of the 11960 layout already holding an item refuses
                    // it; the warning shows only when it holds exactly one.
                    ShelfUPCData itemObj = new ShelfUPCData("Empty unit of space", "", System.currentTimeMillis(), "P", 0);
                    if (upcAdapter.getCount() > 0 && shelfSession.getMarginTop() == 11960) {
                        if (upcAdapter.getCount() == 1)
                            showInfoDialog(R.string.shelf_warning_title, R.string.shelf_non_detail_error_hardcheck, null, null);
                        return;
                    }

                    handleScannedUpc(itemObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                }
                return;

            }

            case R.id.upc_shelf_number_increment_btn: {
                try {
                    // The shelf numbers should run 1..n; a last value other than the size means
                    // gaps. For [1,2,4] the dialog names the missing numbers and offers the
                    // reorder, with the first and last parts of the location path split on '>'.
                    if (numberList.get(numberList.size() - 1) != numberList.size()) {
                        reorderedItems = computeMissingIndices(numberList);
                        String location = new LocationFormatter().getPath();
                        String reorderText = this.getResources().getString(R.string.shelf_reorder_msg);
                        String msg;
                        String[] locations = location.split(">");
                        msg = String.format(reorderText, Arrays.toString(reorderedItems.toArray()), shelfSession.getPaddingTop(), locations[locations.length - 1], locations[0]);
                        DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, msg, reorderCancelListener, null);
                        return;
                    }

                    // 11960 layout: move to the next listed shelf, or at the end add the next
                    // number through advanceToUpc, which needs an item on the current shelf.
                    if (numberList.size() > 0 && shelfSession.getMarginTop() == 11960) {
                        setScanInProgress(scanHandler.isScanInProgress());
                        if (scanHandler != null && scanHandler.isScanInProgress()) {
                            return;
                        }
                        if (secondaryScanIndex < numberList.size() - 1) {

                            selectSpinnerItem(numberSpinner, numberList, ++secondaryScanIndex);
                        } else {
                            if (upcAdapter.getCount() == 0) {
                                addImageView.setEnabled(false);
                                return;
                            }
                            lastSelectedRow = currentShelfIndex + 1;
                            advanceToUpc(lastSelectedRow);
                        }

                    } else if (numberList.size() > 0) {
                        setScanInProgress(scanHandler.isScanInProgress());
                        if (scanHandler != null && scanHandler.isScanInProgress()) {
                            return;
                        }
                        if (numberList.contains(currentShelfIndex) && secondaryScanIndex < numberList.size() - 1) {
                            selectSpinnerItem(numberSpinner, numberList, ++secondaryScanIndex);
                        } else {
                            if (upcAdapter.getCount() == 0) {
                                addImageView.setEnabled(false);
                                return;
                            }
                            advanceNumber();
                        }
                    }
                } catch (Exception e) {
                    try {
                        Log.v("ShelfCollectionFragment", e.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                    }
                }
                return;
            }

            case R.id.upc_shelf_number_decrement_btn: {
                try {
                    // Same gap check as the increment. Moving back drops the current shelf from
                    // the list when it is not stored and the layout is 11930, then selects the
                    // previous one and enables the increment.
                    if (numberList.get(numberList.size() - 1) != numberList.size()) {
                        reorderedItems = computeMissingIndices(numberList);
                        String location = new LocationFormatter().getPath();
                        String reorderText = this.getResources().getString(R.string.shelf_reorder_msg);
                        String msg;
                        String[] locations = location.split(">");
                        msg = String.format(reorderText, Arrays.toString(reorderedItems.toArray()), shelfSession.getPaddingTop(), locations[locations.length - 1], locations[0]);
                        DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, msg, reorderCancelListener, null);
                        return;
                    }
                    if (secondaryScanIndex > 0) {
                        setScanInProgress(scanHandler.isScanInProgress());
                        if (scanHandler != null && scanHandler.isScanInProgress()) {
                            return;
                        }
                        initCollectionRequest();
                        if (!collectionManager.containsShelf(getActivity(), collectionContext, shelfSession)) {
                            if (shelfSession.getMarginTop() == 11930) {
                                numberList.remove(Integer.valueOf(currentShelfIndex));
                            }
                        }

                        selectSpinnerItem(numberSpinner, numberList, --secondaryScanIndex);
                        addImageView.setEnabled(true);
                    }
                    return;
                } catch (Exception e56) {
                    try {
                        Log.v("ShelfCollectionFragment", e56.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                    }
                }
                break;

            }

            case R.id.nonupcitembutton: {
                try {
                    // Same flow as the empty unit button with the non-UPC text, stored as 2.
                    ShelfUPCData item = new ShelfUPCData("Non-UPC item", "", System.currentTimeMillis(), "P", 0);
                    if (upcAdapter.getCount() > 0 && shelfSession.getMarginTop() == 11960) {
                        if (upcAdapter.getCount() == 1)
                            showInfoDialog(R.string.shelf_warning_title, R.string.shelf_non_detail_error_hardcheck, null, null);
                        return;
                    }

                    handleScannedUpc(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                }
                return;

            }

            // A tap on the scanner icon reconnects or restarts the configured scanner.
            case R.id.shelfupcImageView: {
                try {
                    refreshScannerView();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                }
                break;
            }

            case R.id.upc_section_number_increment_btn: {
                try {
                    // Gaps in the section numbers are offered for reorder first. Otherwise move to
                    // the next listed section, or use advanceShelf to go past the end.
                    if (extraPositions.size() > 0) {
                        // if the sequence has breaks, prompt the user to fix first
                        if (extraPositions.get(extraPositions.size() - 1) != extraPositions.size()) {
                            reorderedItems = computeMissingIndices(extraPositions);
                            String location = new LocationFormatter().getPath();
                            String reorderText = this.getResources().getString(R.string.sections_reorder_msg);
                            String msg;
                            String[] locations = location.split(">");
                            msg = String.format(reorderText, Arrays.toString(reorderedItems.toArray()), locations[locations.length - 1], locations[0]);
                            DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, msg, reorderConfirmListener, null);
                            break;
                        }

                        setScanInProgress(scanHandler.isScanInProgress());
                        if (scanHandler != null && scanHandler.isScanInProgress()) {
                            return;
                        }
                        if (extraPositions.contains(currentSectionIndex) && primaryScanIndex < extraPositions.size() - 1) {
                            selectSpinnerItem(sectionSpinner, extraPositions, ++primaryScanIndex);
                            break;
                        } else {
                            advanceShelf(Boolean.TRUE);
                        }
                    }

                } catch (Exception e2) {
                    try {
                        Log.v("ShelfCollectionFragment", e2.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                    }
                }
                return;
            }

            case R.id.upc_section_number_decrement_btn: {
                try {
                    // Same gap check. Moving back removes the current section when it is not
                    // stored, selects the previous one and enables the increment.
                    if (extraPositions.size() > 0 && extraPositions.get(extraPositions.size() - 1) != extraPositions.size()) {
                        reorderedItems = computeMissingIndices(extraPositions);
                        String location = new LocationFormatter().getPath();
                        String reorderText = this.getResources().getString(R.string.sections_reorder_msg);
                        String msg;
                        String[] locations = location.split(">");
                        msg = String.format(reorderText, Arrays.toString(reorderedItems.toArray()), locations[locations.length - 1], locations[0]);
                        DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, msg, reorderConfirmListener, null);
                        break;
                    }

                    if (primaryScanIndex > 0) {
                        setScanInProgress(scanHandler.isScanInProgress());
                        if (scanHandler != null && scanHandler.isScanInProgress()) {
                            return;
                        }
                        initCollectionRequest();
                        if (!collectionManager.containsSection(getActivity(), collectionContext, shelfSession)) {
                            extraPositions.remove(Integer.valueOf(currentSectionIndex));
                        }
                        selectSpinnerItem(sectionSpinner, extraPositions, --primaryScanIndex);
                        btStatusIcon.setEnabled(true);
                    }
                    break;
                } catch (Exception e2) {
                    try {
                        Log.v("ShelfCollectionFragment", e2.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                    }
                }
                break;

            }

            // Stores an aisle break entry, disables this button, and outside the helpShown and
            // location modes moves to the next section: the next listed one or, through
            // advanceShelf(false), a new one via the section activity.
            case R.id.aislebreakButton: {
                try {
                    setScanInProgress(scanHandler.isScanInProgress());
                    if (scanHandler != null && scanHandler.isScanInProgress()) {
                        return;
                    }
                    ShelfUPCData itemObj = new ShelfUPCData("Aisle break", "", System.currentTimeMillis(), "P", 0);
                    saveScannedUpc(itemObj);
                    setButtonEnabled((IRIButton) viewObj, false);
                    if (!helpShown && !locationSelected) {
                        if (extraPositions.contains(currentSectionIndex + 1)) {
                            selectSpinnerItem(sectionSpinner, extraPositions, ++primaryScanIndex);
                        } else {
                            advanceShelf(Boolean.FALSE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                }
            }

        }
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // bluetoothPending starts true so the first status check reports; the receiver needs
            // the attached activity, which exists by onCreate.
            this.bluetoothPending = true;
            this.uiHandler = new CollectionHandler();
            this.scanHandler = new ScanHandler(this);
            initCollectionRequest();
            qualityCheckReceiver = new QualityCheckReceiver(this);
            this.scannerSettings = new BtScanUtils(getActivity().getApplicationContext());
        } catch (Exception ex) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.ERROR);
        }
        // Only the internal scanner type gets a BarcodeReader. Listeners and default properties
        // are set here, and the reader is claimed later in connectScanner during onResume.
        if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.INTERNAL_SCANNER) {
            this.barcodeReader = BarcodeHelper.getReader(getActivity());
            if (barcodeReader != null) {
                barcodeReader.addBarcodeListener(this);
                try {
                    // With client trigger control the app reacts to the hardware trigger itself,
                    // which is why onTriggerEvent() handles trigger events. A failure here only shows a toast;
                    // both listeners are still added.
                    barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
                } catch (UnsupportedPropertyException e) {
                    Toast.makeText(getActivity(), "Failed to apply properties", Toast.LENGTH_SHORT).show();
                }
                barcodeReader.addTriggerListener(this);
                barcodeReader.setProperties(BarcodeHelper.defaultSettings());
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Clears the scan flag, any delayed removal, queued messages, the toast, the broadcast
            // receiver and the reader listeners; then a garbage collection is requested.
            if (scanHandler != null) {
                scanHandler.setScanFlag(false);
            }
            lastScanTime = -1;
            lastLocation = -1;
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
            if (qualityCheckReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(qualityCheckReceiver);
            }
            if (barcodeReader != null) {
                barcodeReader.removeBarcodeListener(this);
                barcodeReader.removeTriggerListener(this);
            }
        } catch (Exception ex) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.ERROR);
        } finally {
            Runtime.getRuntime().gc();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // For non-SDK Bluetooth devices the service bound with this fragment as the connection is
        // unbound; the activity callbacks are then cleared.
        try {
            String lastDevice = scannerSettings.getPairedDeviceName();
            if (lastDevice != null && scannerSettings.isBluetoothScanner() && !scannerSettings.canHandleDevice(lastDevice)) {
                getActivity().unbindService(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
        this.idleTimer = null;
        this.quantityListener = null;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME actions arrive with a null event, so a hardware Enter does not submit.
        // Non-empty text is submitted with source "K" and busy tags the result; returning false
        // keeps the default editor handling.
        if (event == null) {
            try {
                String upcData = manualEntryField.getText().toString();
                if (upcData != null && upcData.length() > 0) {
                    busy = true;
                    manualEntryField.setText(upcData);
                    manualEntryField.setSelection(manualEntryField.getText().length());
                    CollectionDatabase.getInstance(getActivity()).submitCode(upcData, "K");
                    manualEntryField.setHint(R.string.upc_helpText);
                }
            } catch (Exception inned) {
                inned.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", inned.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the scanner icon opens a tip offering to switch scanner type. With the
        // camera current, the action saves scanner settings and goes down the Bluetooth path,
        // binding the serial service for devices BtScanUtils cannot handle; otherwise it marks
        // vision scan, disconnects the socket and clears the settings to go back to the camera.
        // Returning true consumes the long press.
        if (v.getId() == R.id.shelfupcImageView) {
            final boolean cameraScanner = scannerSettings.isCameraScanner();
            DialogHelper.showBubbleTip(getActivity(), v, cameraScanner, ArrowDirection.BOTTOM_CENTER,
                    new OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismissArrowPopup();
                    if (cameraScanner) {
                        if (scannerSettings.saveScannerSettings()) {
                            String deviceAddress = scannerSettings.getPairedDeviceName();
                            boolean scannerConnected = false;

                            if (deviceAddress != null) {
                                scannerConnected = scannerSettings.canHandleDevice(deviceAddress);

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
                            DialogHelper.showBluetoothNotPairedDialog(getActivity());
                        }

                    } else {
                        PrefsUtil.putBoolean(getActivity(), true, "IS_SCAN_TYPE_VISION_SCAN");

                        disconnectBtSocket();

                        if (scannerSettings.clearScannerSettings()) {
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
        return true;
    }

    @Override
    public void readExtras(Intent intent) {
        // Outside recollect modes the intent can start a shelf recollect, set the location action
        // id and the shelf number, keeping the current shelf when no number is passed; layout
        // 11930 counts as scanning enabled. Inside them scanning is disabled so the pending shift
        // runs on the first save.
        super.readExtras(intent);

        try {
            sectionTitle = intent.getStringExtra("sectiontitle");
            fromLocation = intent.getBooleanExtra("LOCATION", false);

            if (BaseShelfCollectionScreenFragment.helpShown == false && BaseShelfCollectionScreenFragment
                    .locationSelected == false) {

                if (shelfSession.getMarginTop() == 11930) {
                    isScanningEnabled = true;
                }

                BaseShelfCollectionScreenFragment.locationSelected = intent.getBooleanExtra("SHELF_RECOLLECT", false);
                BaseShelfCollectionScreenFragment.lastLocationId = intent.getIntExtra("SHELF_API_TYPE", -1);
                shelfSession.setBackgroundIndex(intent.getIntExtra("SHELF_NUMBER",
                        shelfSession.getBackgroundIndex()));

            } else {
                isScanningEnabled = false;
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Adds an item to the list and scrolls to it without saving it.
     */
    public void repeatUpc(ShelfUPCData shelfUpcData) {
        try {
            upcAdapter.add(shelfUpcData);

            try {
                upcListView.setSelection(upcAdapter.getCount() - 1);

            } catch (IndexOutOfBoundsException e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection",
                        "Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);

            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                        ILogManager.LogCategory.FAILURE_BOLD);
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Saves one scanned or placeholder entry as the next record of the current shelf. Any pending
     * section or shelf shift is applied first, inside the same transaction. Null input is ignored;
     * a failed entry is logged, taken back out of the list and rethrown.
     */
    public void saveUpcRecord(ShelfUPCData shelfUpcData) {
        // Saves one entry as the next record of the current shelf.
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
            TaskInfo params = new TaskInfo();

            params.employeeId = employeeId;
            params.weekNumber = String.valueOf(weekNumber);
            params.storeNumber = String.valueOf(storeNumber);
            params.taskNumber = String.valueOf(taskNumber);

            // A removal put off by saveUpc is done first, and the pending values go back to -1.
            if (lastLocation != -1 && lastScanTime != -1) {
                collectionManager.deleteLocationRecord(getActivity(), params, shelfSession,
                        String.valueOf(lastScanTime), lastLocation);

                lastLocation = -1;
                lastScanTime = -1;
            }

            // The sequence is the stored count plus one: 4 records give 5, none gives 1.
            int maxCount = collectionManager.countRecords(context, shelfSession, params);

            if (maxCount == 0) {
                nextRecordNumber = 1;

            } else {
                nextRecordNumber = maxCount + 1;
            }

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
            upcRecord.stateCode = stateCode;

            collectionDb.beginTransaction();

            try {
                // The pending aisle or location shift is applied once, before the first record is saved.
                if (BaseShelfCollectionScreenFragment.helpShown == true && isScanningEnabled == false) {

                    if (BaseShelfCollectionScreenFragment.lastAisleId == 0) {

                        collectionManager.updateSections(getActivity(), collectionContext,
                                0, shelfSession, currentSectionIndex);

                    } else if (BaseShelfCollectionScreenFragment.lastAisleId == 1) {

                        collectionManager.updateSections(getActivity(), collectionContext,
                                1, shelfSession, (currentSectionIndex - 1));

                    } else if (BaseShelfCollectionScreenFragment.lastAisleId == 2) {

                        collectionManager.applyLayoutFilter(getActivity(), collectionContext, shelfSession);
                    }

                    isScanningEnabled = true;

                } else if (BaseShelfCollectionScreenFragment.locationSelected == true && isScanningEnabled == false) {

                    if (BaseShelfCollectionScreenFragment.lastLocationId == 0) {

                        collectionManager.shiftShelfPositions(getActivity(), collectionContext,
                                0, shelfSession, currentShelfIndex);

                    } else if (BaseShelfCollectionScreenFragment.lastLocationId == 1) {

                        collectionManager.shiftShelfPositions(getActivity(), collectionContext,
                                1, shelfSession, (currentShelfIndex - 1));

                    } else if (BaseShelfCollectionScreenFragment.lastLocationId == 2) {

                        collectionManager.deleteAisleRecords(getActivity(), collectionContext, shelfSession);
                    }

                    isScanningEnabled = true;
                }

                collectionManager.saveRecord(context, params, upcRecord);

                collectionManager.ensureTaskRecord(getActivity(), collectionContext);

                if (idleTimer != null) {
                    Log.d("ScreenFragment", "Starting idle timer.. SaveUPC number");
                    idleTimer.onComplete();
                }

                lastSaveTime = upcRecord.timestamp;

                CategoryManager.autoRecollect = collectionManager.saveTaskEvent(getActivity(), collectionContext,
                        ShelfConstants.lastSyncTime, lastSaveTime, CategoryManager.autoRecollect, "XMT",
                        IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString
                                ("longitude", ""));

                if (collectionStarted == true) {
                    stateCode += 1;
                    collectionManager.performSync(getActivity(), collectionContext);
                    collectionManager.updateCollectionSequence(getActivity(), collectionContext, stateCode);
                    collectionStarted = false;
                }

                CategoryManager.qcFailed = true;
                CategoryManager.qcPending = true;
                CategoryManager.recollectPending = true;

                // Only real UPCs update movement counts, with column 1 here.
                if (!currentShelfUpcData.getUpc().contains("Empty unit") && !currentShelfUpcData.getUpc().contains
                        ("Non-UPC")) {
                    ShelfCursor movementBean = new ShelfCursor();

                    movementBean.setTimestamp(Long.valueOf(currentShelfUpcData.getUpc()));
                    movementBean.setRowIndex(shelfSession.getMarginTop());
                    movementBean.setColumnIndex(1);

                    collectionManager.updateMovementCounts(context, params, movementBean);
                }

                // A successful save unlocks the controls that disableControls or a scan locked,
                // subject to the recollect flags.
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

                // For the 11960 layout an item on the last listed shelf moves straight on to a new
                // shelf through advanceToUpc, since such a shelf holds one item.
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

                updateAisleBreakButton(false);

                if (BaseShelfCollectionScreenFragment.helpShown || BaseShelfCollectionScreenFragment
                        .aisleSelectionDone || BaseShelfCollectionScreenFragment.locationSelected) {

                    BaseShelfCollectionScreenFragment.categorySelected = true;
                }

                // Until this runs, any exception ends the transaction without success, so the
                // shift, record and events roll back together.
                collectionDb.setTransactionSuccessful();

            } finally {
                collectionDb.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                    ILogManager.LogCategory.ERROR);
            // The row added by addScannedItem is removed again and the exception rethrown, so
            // addScannedItem skips the count update.
            upcAdapter.remove(shelfUpcData);
            upcAdapter.notifyDataSetChanged();
            throw e;
        }
    }

    @Override
    public void onRightButtonClicked() {

        try {
            // Acts only when expand/collapse is offered. Pressing while the expand icon is set
            // shows the collapse icon and collapses all groups; the next press shows the expand
            // icon and expands them.
            if (scanForm.expandCollapseEnabled == true) {
                if (collapseRequested) {
                    setActionBarIcon(R.drawable.action_bar_icn_collapse_all);

                    collapseAllGroups();

                    collapseRequested = false;

                } else if (expandRequested) {

                    setActionBarIcon(R.drawable.action_bar_icn_expand_all);

                    expandAllUpcs();

                    expandRequested = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                    ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Both spinners have their own listeners, so these interface methods do nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
        // Failed decodes are only logged.
        Log.w("Barcode Failure Msg", "BarCode is Failed to decode ");
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        // Reader events arrive off the UI thread. The data is decoded with the platform default
        // charset and sent to scanHandler in a Bundle keyed by the text of R.string.upc.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resultMsg = new String(event.getBarcodeData());
                Handler handler = ShelfCollectionFragment.this.scanHandler;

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
     * Holds the fragment weakly so queued messages do not keep it alive. scanInProgress is set
     * when a scan is submitted and cleared in handleLocationResult's finally block, onResume and
     * onDestroy; click handlers and menus read it to refuse actions meanwhile.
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

                    // While resumed the scan is submitted with source "I" for the marker scanner
                    // name and "S" otherwise; a failure clears the flag and re-enables the
                    // controls. Paused: both tones play and the data is dropped.
                    if (isBarcodeScanning) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ScanHandler.this.scanInProgress = true;
                                    setScanInProgress(ScanHandler.this.scanInProgress);

                                    if (SettingsManager.getInstance().getScannerSettings(fragment.getActivity())
                                            .getName().contentEquals("@@@$$$")) {

                                        CollectionDatabase.getInstance(fragment
                                                .getActivity()).submitCode(upc, "I");

                                    } else {

                                        CollectionDatabase.getInstance(fragment
                                                .getActivity()).submitCode(upc, "S");
                                    }

                                } catch (Exception ex) {
                                    ScanHandler.this.scanInProgress = false;
                                    setScanInProgress(ScanHandler.this.scanInProgress);
                                }
                            }
                        });

                    } else {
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

    @Override
    public void onPause() {
        super.onPause();
        // Scans stop being accepted, and the reader is released so connectScanner can claim it
        // again on resume.
        isBarcodeScanning = false;

        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }

        if (barcodeReader != null) {
            barcodeReader.release();
        }

        if (bluetoothConnectTask != null) {
            bluetoothConnectTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Accepts scans again and reconnects the scanner.
            isBarcodeScanning = true;

            if (scanHandler != null) {
                scanHandler.setScanFlag(false);
            }

            new CollectionStatusTask().execute();
            connectScanner();

            // An unset section in the session becomes the number of stored sections, except when
            // currentSectionIndex is 0.
            if (shelfSession.getPaddingTop() == -1) {
                if (currentSectionIndex != 0) {
                    int size = collectionManager.getSections(getActivity()
                            .getApplicationContext(), collectionContext, shelfSession).size();

                    shelfSession.setPaddingTop(size);
                }
            }

            // When the session holds a later section than the screen, the sections are reloaded
            // and it is selected; then both current numbers are taken from the session.
            if (shelfSession.getPaddingTop() > currentSectionIndex && fromLocation == false &&
                    BaseShelfCollectionScreenFragment.helpShown == false && BaseShelfCollectionScreenFragment
                    .locationSelected == false) {
                loadPrimaryItems();
                selectSpinnerItem(sectionSpinner, extraPositions, (shelfSession.getPaddingTop() - 1));
            }

            currentSectionIndex = shelfSession.getPaddingTop();
            currentShelfIndex = shelfSession.getBackgroundIndex();

            try {
                // The unrecognized count is read on a worker thread and applied through uiHandler,
                // so the warning flag changes on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        final int unrecognizedCount = collectionManager.getUnrecognizedCount
                                (getActivity(), collectionContext);

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                itemCount = unrecognizedCount;

                                if (itemCount <= 300) {
                                    isExpandAllShown = false;
                                } else {
                                    isExpandAllShown = true;
                                }
                            }
                        });
                    }
                }.start();

            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(),
                        ILogManager.LogCategory.ERROR);
            }

            if (isCollectionComplete) {
                updateAisleBreakButton(true);
            }

            if (scannerSettings.isBluetoothScanner()) {
                if (!idleTimerStarted) {
                    idleTimerStarted = true;
                    startBluetoothScan();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String deviceAddress = scannerSettings.getPairedDeviceName();

        if (deviceAddress != null) {
            if (!scannerSettings.canHandleDevice(deviceAddress)) {
                registerBtScanReceiver(btScanReceiver);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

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

        String deviceAddress = scannerSettings.getPairedDeviceName();

        if (deviceAddress != null) {
            if (!scannerSettings.canHandleDevice(deviceAddress)) {
                unregisterBtScanReceiver(btScanReceiver);
            }
        }
    }

    /**
     * Refreshes category recollect and QC status off the UI thread, showing a progress dialog on
     * the fragment's activity. A pending report is applied first. The list is then replaced, fully
     * expanded and redrawn in onPostExecute; exceptions are only printed.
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

                adapter.setCategories(categoryGroups);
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
                progressDialog.setCancelable(true);
                progressDialog.show();

            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(),
                        ILogManager.LogCategory.ERROR);
            }
        }
    }

}

package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.ShelfUpcListAdapter;
import app.bluetooth.scan.BtScanUtils;
import broadcast.LocalBroadcaster;
import app.camera.BarcodeHelper;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.camera.LocationFormatter;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfQualityCheckActivity;
import data.CollectionDatabase;
import app.task.ShelfCounters;
import app.task.ShelfLayoutState;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class ShelfCollectionFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener,
        BarcodeReader.c_2, BarcodeReader.d_2 {

    private static IRITextView actionBarTextView;
    private static ImageView btStatusIcon;
    private static ImageView addImageView;
    private static ImageView clearButton2;


    private ArrayList<Integer> numberList;
    private ArrayList<Integer> extraPositions;

    private boolean isCollectionComplete;
    private boolean hasShelfData;

    private Spinner sectionSpinner;

    private Spinner numberSpinner;



    private QualityCheckReceiver qualityCheckReceiver;


    private ListView upcListView = null;
    private IRIButton addButton = null;
    private IRIButton clearButton = null;
    private View rootView = null;
    private EditText manualEntryField = null;
    private CollectionHandler uiHandler = null;
    private boolean bluetoothPending = false;
    private boolean isScanPaused;
    private ScanDataListener quantityListener = null;
    private ScanHandler scanHandler = null;
    private ShelfUpcListAdapter upcAdapter = null;
    private CompletionCallback idleTimer = null;
    private TaskDataSource collectionManager = TaskManager.getInstance();
    private ShelfLayoutState shelfSession = ShelfLayoutState.getInstance();
    private Toast currentToast = null;

    private boolean busy = false;
    private boolean dataLoaded;
    private TaskInfo collectionContext;
    private ArrayList<Integer> reorderedItems;
    private RelativeLayout rightLayout;
    private int currentShelfIndex = 0;
    private boolean isLoadingSecondary;
    private int currentSectionIndex = 0;
    /**
     * These are spinner positions within extraPositions and numberList; -1 is before the first
     * position.
     */
    private int primaryScanIndex = -1;
    private int secondaryScanIndex = -1;
    private int lastFocusIndex = -1;
    private int lastSectionIndex = -1;
    private int lastSelectedRow = -1;
    private BtScanUtils scannerSettings;
    private BarcodeReader barcodeReader;
    private long lastScanTime = -1;
    private long lastLocation = -1;
    private TextView countTextView;

    private boolean isScanningEnabled = false;

    private static class CollectionHandler extends Handler {
        public CollectionHandler() {
        }
    }


    protected void applyCollectionSettings(ShelfCounters counters) {
        if (null != counters) {
            try {
                // The reset comes first so that fields whose counter is -1 do not keep values from
                // an earlier call.
                shelfSession.resetSpacing();
                dataLoaded = counters.isVisible();
                isLoadingSecondary = counters.isEnabled();
                // A counter value of -1 means unset and leaves that field as resetSpacing left it;
                // any other value, including 0, is copied. The getter names do not match the
                // setter names, so keep each pairing as it is: the start offset goes to
                // paddingTop, the page index to marginTop, and so on.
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
                    shelfSession.setHeightHint(counters.getFlags());
                }
            } catch (Exception e) {
                // A failure part-way leaves the fields set so far in place, and the error is only
                // logged.
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
            }
        }
    }

    public boolean isShelfQualityPassed() {
        return isScanPaused;
    }

    public interface CompletionCallback {
        public void onComplete();
    }

    /**
     * Implemented by the host activity; onAttach casts the activity to it.
     */
    public interface ScanDataListener {
        public void onDataScanned(final String qrCode, final int qrCodeType);
    }

    private static class QualityCheckReceiver extends BroadcastReceiver {
        /**
         * The weak reference keeps the registered receiver from holding the fragment alive; once
         * the fragment is gone, broadcasts change nothing.
         */
        private WeakReference<ShelfCollectionFragment> fragmentRef;

        public QualityCheckReceiver(ShelfCollectionFragment inst) {
            fragmentRef = new WeakReference<ShelfCollectionFragment>(inst);
            // The receiver registers itself in its constructor, so it must be built while
            // getActivity() is non-null, as in onCreate. onDestroy unregisters it.
            LocalBroadcaster.getInstance(inst.getActivity()).registerReceiver(this,
                    new IntentFilter("com.cysania.collection.intent.QUALITY_CHECK_STARTED"));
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

    @Override
    public void m(final TriggerStateChangeEvent arg0) {
        try {
            barcodeReader.d(arg0.a());
            barcodeReader.p(arg0.a());
            barcodeReader.f(arg0.a());
        } catch (ScannerNotClaimedException ex) {
            // Only these two scanner states are reported, each in a toast, and nothing is retried.
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Scanner is not claimed", Toast.LENGTH_SHORT).show();
        } catch (ScannerUnavailableException ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Scanner unavailable", Toast.LENGTH_SHORT).show();
        }
    }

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
                // Disabling dims the panel rather than hiding it, empties the shelf numbers and
                // shows a count of 0 in the title. Enabling restores visibility and controls, but
                // not the number list, addImageView or the count text.
                rootView.findViewById(R.id.upcShelfLayout).setAlpha(0.3f);
                if (null != numberList) {
                    numberList.clear();
                }
                // The adapter is rebuilt over the emptied list so the spinner shows no entries.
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
                setLoadingState(false);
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
        if (requestCode == 900001 && resultCode == Activity.RESULT_CANCELED) {
            try {
                // This runs only when request 900001 comes back with RESULT_CANCELED. If the
                // stored section count matches extraPositions and this shelf has no data, the
                // current section is marked complete and deleted.
                if (collectionManager.getSections(getActivity().getApplicationContext(), collectionContext, shelfSession).size() == extraPositions.size()) {
                    if (!hasShelfData) {
                        isCollectionComplete = true;
                        // deleteSection is handed shelfSession, so paddingTop is set to
                        // currentSectionIndex before the call.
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
        super.onAttach(activity);
        try {
            // The host activity must implement both callbacks. If a cast fails the error is only
            // logged and the listener left unassigned stays null; when the first cast fails the
            // second is not attempted.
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
        Log.d("ShelfCollectionFragment", "onClick");
        switch (viewObj.getId()) {
            case R.id.shelfbutton: {
                try {
                    // Each navigation button returns without acting while a scan is still in
                    // progress, so the selection does not move under an incoming result.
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
                    ShelfUPCData itemObj = new ShelfUPCData("Empty unit of space", "", System.currentTimeMillis(), "P", 0);
                    // marginTop is filled from counters.getPageIndex(). When it is 11960, a
                    // placeholder is refused once the list has any entry. The warning appears only
                    // when exactly one entry exists; with more, the tap is ignored silently.
                    if (upcAdapter.getCount() > 0 && shelfSession.getMarginTop() == 11960) {
                        if (upcAdapter.getCount() == 1)
                            showInfoDialog(R.string.shelf_warning_title, R.string.shelf_non_detail_error_hardcheck, null, null);
                        return;
                    }

                    recordShelfItem(itemObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                }
                return;

            }

            case R.id.upc_shelf_number_increment_btn: {
                try {
                    // The shelf numbers are expected to run 1..n with no gaps, so the last entry
                    // equals the list size only when nothing is missing. For [1, 2, 4] the last
                    // entry 4 differs from the size 3, so the user is asked to renumber before
                    // moving. An empty list makes get(-1) throw, and the catch below only logs it.
                    if (numberList.get(numberList.size() - 1) != numberList.size()) {
                        reorderedItems = computeMissingIndices(numberList);
                        String location = new LocationFormatter().getPath();
                        String reorderText = this.getResources().getString(R.string.shelf_reorder_msg);
                        String msg;
                        // The path is split on '>', and its last and first parts fill the message;
                        // with no '>' both are the whole path.
                        String[] locations = location.split(">");
                        msg = String.format(reorderText, Arrays.toString(reorderedItems.toArray()), shelfSession.getPaddingTop(), locations[locations.length - 1], locations[0]);
                        DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, msg, secondaryConfirmListener, null);
                        return;
                    }

                    // In the 11960 mode the button steps through the existing shelf numbers. Past
                    // the last one it opens shelf currentShelfIndex + 1, but only once the current
                    // shelf holds at least one UPC.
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
                        // This steps to the next existing number only when the current shelf is
                        // already in the list. Otherwise, or at the end of the list,
                        // advanceNumber() moves on, again only with at least one UPC recorded.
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
                    // The inner catch covers a failure of Log.v itself; only then does the error
                    // also reach the app log.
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
                    if (numberList.get(numberList.size() - 1) != numberList.size()) {
                        reorderedItems = computeMissingIndices(numberList);
                        String location = new LocationFormatter().getPath();
                        String reorderText = this.getResources().getString(R.string.shelf_reorder_msg);
                        String msg;
                        String[] locations = location.split(">");
                        msg = String.format(reorderText, Arrays.toString(reorderedItems.toArray()), shelfSession.getPaddingTop(), locations[locations.length - 1], locations[0]);
                        DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, msg, secondaryConfirmListener, null);
                        return;
                    }
                    if (secondaryScanIndex > 0) {
                        setScanInProgress(scanHandler.isScanInProgress());
                        if (scanHandler != null && scanHandler.isScanInProgress()) {
                            return;
                        }
                        initCollectionRequest();
                        if (!collectionManager.containsShelf(getActivity(), collectionContext, shelfSession)) {
                            // In the 11930 mode a shelf with nothing stored is dropped from the
                            // number list before stepping back, so it cannot be selected again.
                            if (shelfSession.getMarginTop() == 11930) {
                                // Integer.valueOf makes this remove(Object), which deletes the
                                // shelf number itself; passing the int would remove by position
                                // instead.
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
                    ShelfUPCData item = new ShelfUPCData("Non-UPC item", "", System.currentTimeMillis(), "P", 0);
                    // This follows the same 11960 rule as the empty-unit button.
                    if (upcAdapter.getCount() > 0 && shelfSession.getMarginTop() == 11960) {
                        if (upcAdapter.getCount() == 1)
                            showInfoDialog(R.string.shelf_warning_title, R.string.shelf_non_detail_error_hardcheck, null, null);
                        return;
                    }

                    recordShelfItem(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
                }
                return;

            }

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
                    if (extraPositions.size() > 0) {
                        // if the sequence has breaks, prompt the user to fix first
                        if (extraPositions.get(extraPositions.size() - 1) != extraPositions.size()) {
                            // This applies the same 1..n rule to sections. For [1, 3] the last
                            // entry 3 differs from the size 2, so the missing numbers are listed
                            // in the dialog instead of moving on.
                            reorderedItems = computeMissingIndices(extraPositions);
                            String location = new LocationFormatter().getPath();
                            String reorderText = this.getResources().getString(R.string.sections_reorder_msg);
                            String msg;
                            String[] locations = location.split(">");
                            msg = String.format(reorderText, Arrays.toString(reorderedItems.toArray()), locations[locations.length - 1], locations[0]);
                            DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, msg, primaryConfirmListener, null);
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
                    // The size check comes first, so an empty section list skips the gap prompt
                    // and falls through to the primaryScanIndex test. The shelf-number buttons
                    // have no such check and throw on an empty list.
                    if (extraPositions.size() > 0 && extraPositions.get(extraPositions.size() - 1) != extraPositions.size()) {
                        reorderedItems = computeMissingIndices(extraPositions);
                        String location = new LocationFormatter().getPath();
                        String reorderText = this.getResources().getString(R.string.sections_reorder_msg);
                        String msg;
                        String[] locations = location.split(">");
                        msg = String.format(reorderText, Arrays.toString(reorderedItems.toArray()), locations[locations.length - 1], locations[0]);
                        DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title, msg, primaryConfirmListener, null);
                        break;
                    }

                    if (primaryScanIndex > 0) {
                        setScanInProgress(scanHandler.isScanInProgress());
                        if (scanHandler != null && scanHandler.isScanInProgress()) {
                            return;
                        }
                        initCollectionRequest();
                        if (!collectionManager.containsSection(getActivity(), collectionContext, shelfSession)) {
                            // As with shelves, a section with nothing stored is removed by value
                            // before stepping back.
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

            case R.id.aislebreakButton: {
                try {
                    setScanInProgress(scanHandler.isScanInProgress());
                    if (scanHandler != null && scanHandler.isScanInProgress()) {
                        return;
                    }
                    ShelfUPCData itemObj = new ShelfUPCData("Aisle break", "", System.currentTimeMillis(), "P", 0);
                    addShelfItem(itemObj);
                    // The aisle-break button is disabled once used. Unless help is showing or a
                    // location is being picked, the screen then moves to section
                    // currentSectionIndex + 1 if it exists, otherwise to a new section through
                    // advanceShelf(false).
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
            this.bluetoothPending = true;
            this.uiHandler = new CollectionHandler();
            this.scanHandler = new ScanHandler(this);
            initCollectionRequest();
            qualityCheckReceiver = new QualityCheckReceiver(this);
            this.scannerSettings = new BtScanUtils(getActivity().getApplicationContext());
        } catch (Exception ex) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.ERROR);
        }
        // The reader is set up only for the internal scanner. With any other scanner type
        // barcodeReader stays null, and the null check in onDestroy skips it.
        if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getScannerType() == IScannerManager.ScannerType.INTERNAL_SCANNER) {
            this.barcodeReader = BarcodeHelper.getReader(getActivity());
            if (barcodeReader != null) {
                barcodeReader.a(this);
                try {
                    // With client trigger control the app reacts to the hardware trigger itself,
                    // which is why m() handles trigger events. A failure here only shows a toast;
                    // both listeners are still added.
                    barcodeReader.x("TRIG_CONTROL_MODE", "clientControl");
                } catch (UnsupportedPropertyException e) {
                    Toast.makeText(getActivity(), "Failed to apply properties", Toast.LENGTH_SHORT).show();
                }
                barcodeReader.c(this);
                barcodeReader.u(BarcodeHelper.defaultSettings());
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Clearing the scan flag and removing pending messages keeps queued scan or UI work
            // from running after destroy. The value -1 marks no last scan time or location.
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
                LocalBroadcaster.getInstance(getActivity()).unregisterReceiver(qualityCheckReceiver);
            }
            if (barcodeReader != null) {
                barcodeReader.r(this);
                barcodeReader.t(this);
            }
        } catch (Exception ex) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(), ILogManager.LogCategory.ERROR);
        } finally {
            Runtime.getRuntime().gc();
        }
        // super.onDestroy() runs even when cleanup fails, since the catch only logs.
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        try {
            String lastDevice = scannerSettings.getPairedDeviceName();
            // The service is unbound only when a Bluetooth scanner has a paired device that
            // canHandleDevice rejects. Any failure is ignored so that detach still completes.
            if (lastDevice != null && scannerSettings.isBluetoothScanner() && !scannerSettings.canHandleDevice(lastDevice)) {
                getActivity().unbindService(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
        // The listeners are cleared after detach so no callback reaches the old activity.
        this.idleTimer = null;
        this.quantityListener = null;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means the keyboard's editor action fired; calls that carry a KeyEvent are
        // not handled here. Returning false leaves the action to the default handling.
        if (event == null) {
            try {
                String upcData = manualEntryField.getText().toString();
                if (upcData != null && upcData.length() > 0) {
                    // busy is set before the entry is handed on with source "K"; the placeholder
                    // items created by the buttons use "P".
                    busy = true;
                    manualEntryField.setText(upcData);
                    manualEntryField.setSelection(manualEntryField.getText().length());
                    CollectionDatabase.getInstance(getActivity()).handleBarcode(upcData, "K");
                    manualEntryField.setHint(R.string.upc_helpText);
                }
            } catch (Exception inned) {
                inned.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", inned.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
            }
        }
        return false;
    }

}

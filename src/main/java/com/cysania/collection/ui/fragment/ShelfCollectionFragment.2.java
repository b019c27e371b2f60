package com.cysania.collection.ui.fragment;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapters.ShelfUpcListAdapter;
import app.bluetooth.scan.BtScanUtils;
import app.camera.CategoryManager;
import app.camera.LocationFormatter;
import app.data.CollectionDatabase;
import app.device.PrefsUtil;
import app.task.EmployeeParams;
import app.task.ShelfCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.ShelfUpcBuffer;
import app.task.SyncState;
import app.task.TaskDataSource;
import app.task.TaskManager;
import com.honeywell.aidc.BarcodeReader;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collection screen that picks a section and a shelf number with two spinners and lists the UPCs
 * recorded for that shelf.
 */
public class ShelfCollectionFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener,
        BarcodeReader.c_2, BarcodeReader.d_2 {

    /**
     * Static fields are shared by every instance of this fragment and outlive a single view.
     */
    private static Button actionBarButton;

    private static ImageView btStatusIcon, addImageView, clearButton2;

    private static boolean isBarcodeScanning;

    private TextView eventNameTextView = null;

    private ListView upcListView = null;

    private IRIButton addButton = null, clearButton = null;

    private FrameLayout scanContainer = null;

    private View rootView = null;

    private ImageView btScannerIcon = null;

    private boolean bluetoothPending = false;

    private Spinner sectionSpinner, numberSpinner;

    private TextView primaryLabel, countTextView;

    private boolean fromLocation, dialogOpen, hasShelfData;

    private boolean dataLoaded, isLoadingSecondary;

    private boolean scanInProgress = false, isScanningEnabled = false, firstLoad = true;

    public int currentMode;

    private ArrayList<Integer> numberList;

    private ShelfUpcListAdapter upcAdapter = null;

    private BtScanUtils scannerSettings;

    private ShelfUpcBuffer numberDetail;

    private EmployeeParams collectionContext;

    private TaskDataSource collectionManager = TaskManager.getInstance();

    private ShelfLayoutState shelfSession = ShelfLayoutState.getInstance();

    private ShelfCounters currentShelf;

    private int currentShelfIndex = 0, currentSectionIndex = 0, batchCursor;

    /**
     * A value of -1 means nothing has been selected or counted yet.
     */
    private int sectionScanIndex = -1, secondaryScanIndex = -1, slotCount = -1, previousCount = -1;

    private CommonVisionScan visionScan;

    private ShelfTaskManager batchFactory = ShelfTaskManager.getInstance();

    private ShelfTaskElement batchInfo;

    private static class CollectionHandler extends Handler {
        public CollectionHandler() {
        }
    }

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
                            // section number itself, while sectionScanIndex keeps its position in
                            // the list.
                            currentSectionIndex = (Integer) parent.getSelectedItem();
                            sectionScanIndex = parent.getSelectedItemPosition();
                            shelfSession.setPaddingTop(currentSectionIndex);
                            hasShelfData = collectionManager.checkShelfData(getActivity(), collectionContext, shelfSession);
                            // Cleared before the lookup so that, if getShelfCounters throws, the
                            // counters of the previously selected section are not reused.
                            currentShelf = null;
                            currentShelf = collectionManager.getShelfCounters(getActivity().getApplicationContext(), collectionContext, shelfSession);
                            // While a collection is running and scanning is not enabled, the
                            // stored filter label is replaced by buildLocationLabel2 and the
                            // status icon is disabled.
                            if (currentShelf != null && collectionStarted && !isScanningEnabled) {
                                primaryLabel.setText(buildLocationLabel2());
                                dataLoaded = false;
                                isLoadingSecondary = false;
                                btStatusIcon.setEnabled(false);
                            } else if (currentShelf != null) {
                                LocationFormatter formatter = new LocationFormatter();
                                String label = formatter.formatFilter(currentShelf);

                                primaryLabel.setText(label);
                                applyCollectionSettings(currentShelf);
                                if (!collectionStarted && !BaseShelfCollectionScreenFragment.locationSelected) {
                                    btStatusIcon.setEnabled(true);
                                }
                            } else {
                                primaryLabel.setText(buildLocationLabel2());
                                dataLoaded = false;
                                isLoadingSecondary = false;
                                btStatusIcon.setEnabled(false);
                            }
                            if (!collectionStarted && !aisleSelectionDone && !BaseShelfCollectionScreenFragment.locationSelected) {
                                actionBarButton.setEnabled(true);
                            }
                            // With a preselected location, the number spinner is rebuilt with only
                            // the session's shelf and locked together with the add and clear
                            // controls.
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
                                    if (fromLocation && shelfSession.getBackgroundIndex() != -1) {
                                        // Converts the stored shelf number to a spinner position
                                        // by subtracting one. This is correct only while list
                                        // position i holds shelf number i + 1. The -1 check keeps
                                        // an unset index from becoming position -2.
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
     * Ignored once the fragment is detached, because getActivity() would be null. Barcode handling
     * is posted to the UI thread and any exception it throws is swallowed. When scanning is off,
     * the pending scan is cleared and the result discarded instead.
     */
    private void handleScanData(final String output) {
        if ((getActivity() != null)) {
            if (ShelfCollectionFragment.isBarcodeScanning) {
                getActivity().runOnUiThread(
                        new Runnable() {
                            public void run() {
                                try {
                                    CollectionDatabase.getInstance(getActivity()).processBarcode(output, "I", false, false);
                                } catch (Exception e) {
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
     * A single item is selected at once so its listener fires without user input. With more items,
     * the Spinner keeps its own default selection.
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
     * Asks task 10100 for the section limits and checks the next section number,
     * currentSectionIndex + 1. With a soft check of 10 and a hard check of 20, sections up to 10
     * go ahead silently, 11 to 13 raise the warning dialog, 14 to 20 go ahead again without a
     * warning, and 21 or more is refused. If soft + 3 is above the hard check, the hard check
     * still wins. scanNext picks between scanning the next primary and opening the section screen
     * with the next number.
     */
    private void advanceShelf(Boolean scanNext) {
        try {
            batchInfo = batchFactory.getTaskById(10100);
            // Counts up to three past the soft check only warn; past the hard check is an error
            if ((currentSectionIndex + 1) > batchInfo.getSoftCheck() && (currentSectionIndex + 1) <= batchInfo.getHardCheck()) {
                // Only this band clears the pending scan before the dialog, so a scan arriving
                // while the warning is shown is dropped.
                if ((currentSectionIndex + 1) <= (batchInfo.getSoftCheck() + 3)) {
                    clearPendingScan();
                    if (scanNext) {
                        showSectionSoftCheckDialog((currentSectionIndex + 1), true);
                    } else {
                        showSectionSoftCheckDialog((currentSectionIndex + 1), false);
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
     * Selects the given position only when the list has more than one entry and the position is
     * below its size. Otherwise it falls back to the last entry. With items [1, 2, 3] and position
     * 5, index 2 (value 3) is chosen, and a one-item list always gets index 0.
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
     * Applies the same soft, soft + 3 and hard bands as advanceShelf, but to the count passed in
     * and to the limits of task 20000. Both dialogs are skipped while dialogOpen is set, so
     * repeated calls do not stack them.
     */
    private void advanceToUpc(int count) {
        try {
            batchInfo = batchFactory.getTaskById(20000);
            if ((count) > batchInfo.getSoftCheck() && (count) <= batchInfo.getHardCheck()) {
                if ((count) > batchInfo.getSoftCheck() && (count) <= (batchInfo.getSoftCheck() + 3)) {
                    clearPendingScan();
                    if (!dialogOpen) {
                        showShelfSoftCheckDialog(true);
                    }
                } else {
                    continueUpcScan();
                }
            } else {
                if ((count) > batchInfo.getHardCheck()) {
                    if (!dialogOpen) {
                        showHardCheckErrorDialog();
                    }
                } else {
                    continueUpcScan();
                }
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Child 0 is the view showing the current selection. It can be null before the spinner is laid
     * out.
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
     * Uses the task 20000 limits on the next shelf number, currentShelfIndex + 1. The warning
     * dialog here is not guarded by dialogOpen; only the hard-limit error is.
     */
    private void advanceNumber() {
        try {
            batchInfo = batchFactory.getTaskById(20000);
            batchCursor = currentShelfIndex + 1;
            if (batchCursor > batchInfo.getSoftCheck() && batchCursor <= batchInfo.getHardCheck()) {
                if (batchCursor > batchInfo.getSoftCheck() && batchCursor <= (batchInfo.getSoftCheck() + 3)) {
                    clearPendingScan();
                    showShelfSoftCheckDialog(false);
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
                            // Cleared before the lookup so a failed load cannot leave the previous
                            // shelf's buffer in place.
                            numberDetail = null;
                            numberDetail = collectionManager.getShelfUpcBuffer(getActivity().getApplicationContext(), collectionContext, shelfSession);
                            // The list always shows only the UPCs of the currently selected shelf.
                            upcAdapter.clear();
                            // During a running collection, or with a preselected location, and
                            // while scanning is not enabled, only the counts and the built label
                            // are shown and adding stays disabled.
                            if (numberDetail != null && (collectionStarted || BaseShelfCollectionScreenFragment.locationSelected) && !isScanningEnabled) {
                                updateShelfCount();
                                countTextView.setText(buildShelfLabel());
                                addImageView.setEnabled(false);

                            } else if (numberDetail != null) {
                                if(shelfSession.getMarginTop()==11960 || (currentShelf != null && currentShelf.getPageIndex() == 11960)) {

                                    countTextView.setText("Non-Detail, Shelf");

                                } else {
                                    LocationFormatter formatter1 = new LocationFormatter();
                                    String label = formatter1.formatShelf(numberDetail);
                                    countTextView.setText(label);
                                }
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
                                            // A new display object is built, so the stored entries
                                            // keep their raw codes and only the list shows the
                                            // substituted text.
                                            ShelfUPCData refactTemp = new ShelfUPCData(upc, location, list.get(i).getTimestamp(), list.get(i).getProductName(), 0);
                                            upcAdapter.add(refactTemp);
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
                                            // Adding becomes possible once at least one row is
                                            // listed, except when the location was preselected.
                                            if (upcAdapter.getCount() > 0 && !BaseShelfCollectionScreenFragment.locationSelected) {
                                                addImageView.setEnabled(true);
                                            }
                                        }
                                        updateShelfCount();
                                    }
                                }
                            } else {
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
        collectionContext = new EmployeeParams();
        collectionContext.weekNumber = String.valueOf(weekNumber);
        collectionContext.employeeId = employeeId;
        collectionContext.storeNumber = String.valueOf(storeNumber);
        collectionContext.taskNumber = String.valueOf(taskNumber);
        collectionContext.taskType = taskType;
    }

    /**
     * Order matters here. The timestamp is overwritten with the current time, then the row is
     * shown and scrolled to, and only then saved and counted. A failure while scrolling is caught
     * locally so the save still runs. A failure in saveUpcRecord skips the count update and
     * afterUpcAdded.
     */
    private void addScannedItem(ShelfUPCData data) {
        try {
            // In auto-recollect mode every added UPC also refreshes the shared last-sync time.
            if (CategoryManager.autoRecollect) {
                SyncState.lastSyncTime = System.currentTimeMillis();
            }
            data.setTimestamp(System.currentTimeMillis());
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
            afterUpcAdded();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Restores the saved scan type, defaulting to 0, into the database. The camera scan fragment
     * is torn down only for scan type 0 with scanning enabled, and its event bus is unregistered
     * before the fragment is removed.
     */
    private void dismissArrowPopup() {
        int scanType = PrefsUtil.getInt(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
        CollectionDatabase.getInstance(getActivity()).setScanType(scanType);
        btScannerIcon.setClickable(true);
        if (visionScan != null && scannerSettings.isScanEnabled() && scanType == 0) {
            visionScan.unregisterEventBus();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(visionScan);
            transaction.commit();
            scanContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated without a parent because the dialog supplies its own container. If inflation fails,
     * the builder is left without the custom view.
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
     * upcListView must already be assigned. currentMode is read once here, so later changes to it
     * do not reach this adapter.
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

}

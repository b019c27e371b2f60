package com.cysania.collection.ui.fragment;

import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.ShelfUpcListAdapter;
import com.honeywell.aidc.BarcodeReader;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.ScanType;
import com.cysania.collection.ui.DragImageView;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfActivity;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;
import com.cysania.collection.ui.activities.IRIShelfSectionActivity;
import database.CollectionDatabase;
import app.ui.shared.FontManager;
import app.device.PrefsUtil;
import scanner.ScannerSettings;
import app.task.ShelfLayoutState;
import app.task.ShelfUpcBuffer;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import tasks.TaskRepository;
import vision.ScanConfig;
import vision.ScanDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Fragment for the shelf UPC screen. It turns the selected task ids into location and shelf
 * labels, mirrors each selection into ShelfLayoutState, drives camera and Bluetooth scanning, and
 * opens the shelf, section and location-category activities.
 */
public class ShelfCollectionFragment extends BaseShelfCollectionScreenFragment
        implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener,
        TextView.OnEditorActionListener, BarcodeReader.c_2, BarcodeReader.d_2 {

    /**
     * These view references are static, so every instance overwrites them and they always point at
     * the views of the fragment that most recently ran initViews or initNumberButtons.
     */
    private static Button actionBarButton;
    private static IRITextView actionBarTextView;
    private static IRIButton actionButton;

    public static int baseUpcCount;

    private TextView numberTextView;
    private String eventName;
    private TaskInfo collectionContext;
    private ScannerSettings scannerSettings;
    private DragImageView cameraPreview;
    private TextView primaryLabel;
    private boolean isRefreshing;
    private boolean revertingSelection;
    private FontManager cameraController;
    private RelativeLayout shelfHeaderLayout;
    private TextView eventNameTextView = null;
    private TextView secondaryTitle = null;
    private ListView upcListView = null;
    private IRIButton addButton = null;
    private IRIButton clearButton = null;
    private EditText manualEntryField = null;
    private TaskDataSource collectionManager = TaskManager.getInstance();
    private ShelfLayoutState shelfSession = ShelfLayoutState.getInstance();
    TaskRepository sectionList = TaskRepository.getInstance();
    private int currentShelfIndex = 0;
    private int currentSectionIndex = 0;
    private TaskRepository batchFactory = TaskRepository.getInstance();
    /**
     * Position and value fields use -1 for "not selected", and the label builders skip any field
     * still at -1.
     */
    private int lastPosition = -1;
    private int categoryPosition = -1;
    private int heightPosition = -1;
    private int clearedIndex = -1;
    private int depthPosition = -1;
    private int depthValue = -1;
    private int dimensionValue = -1;
    private int heightValue = -1;

    private TextView countTextView;
    private boolean isCanceled = false;
    private boolean bluetoothPending = false;
    private ShelfUpcListAdapter upcAdapter = null;
    private View rootView = null;

    private int pendingScanId = -1;
    private int markedIndex = -1;
    private int lastSelectedRow = -1;
    private int lastSectionIndex = -1;
    private int secondaryOffset = -1;
    private int lastFocusIndex = -1;
    private int aislePosition = -1;

    private FrameLayout scanContainer = null;
    private RelativeLayout animationContainer;

    private ImageView btScannerIcon = null;

    private RelativeLayout upcProgressLayout;

    private CommonVisionScan visionScan;

    private boolean isConnectInProgress = false;

    /**
     * Looks up the action bar fragment by id, so it must be attached when this runs or the lookup
     * throws.
     */
    private void setSettingsClickable(boolean clickable) {
        ImageView settingsIcon = (ImageView) ((ActionBarFragment) getFragmentManager()
                .findFragmentById(R.id.actionBarFragment)).getView()
                .findViewById(R.id.actionBarSettingsImageView);

        if (clickable) {
            settingsIcon.setClickable(true);
            // revertingSelection is cleared only when the icon is made clickable again; disabling
            // leaves it as it was.
            revertingSelection = false;
        } else {
            settingsIcon.setClickable(false);
        }
    }

    /**
     * Binds and styles the views from rootView, so rootView must already be inflated.
     */
    private void initViews() {
        // One try covers every lookup, so the first failure logs and leaves all later view fields
        // unset.
        try {
            shelfHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.shelfheaderLayout);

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

            // The drag icon goes back to the last saved position, or to 0,0 when none is stored.
            float fingerX = PrefsUtil.getFloat(ShelfCollectionFragment.this.getActivity(),
                    0.0F, "DRAG_X_POS");

            float fingerY = PrefsUtil.getFloat(ShelfCollectionFragment.this.getActivity(),
                    0.0F, "DRAG_Y_POS");

            cameraPreview.restorePosition(fingerX, fingerY);

            if ((SettingsManager.getInstance().getSelectedScanner(getActivity()) != null)
                    && (SettingsManager.getInstance().getSelectedScanner(getActivity()).getScannerType()
                    == IScannerManager.ScannerType.BLUETOOTH_SCANNER)) {

                // The tag mirrors the drawable id because refreshScannerView reads the tag, not
                // the image, to tell whether the scanner is paired.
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
     * Unlike the position fields, this holds a raw number that goes straight into the label.
     */
    private int primaryCountCache = -1;

    /**
     * Builds the location label and writes each selection into the session in the same pass. With
     * a first name "Aisle 3", a category "Food" and a width whose displayName is "48 in", the
     * result is "Aisle 3, Food, w:48\"".
     */
    private String buildSectionLabel() {

        String s = null;
        try {
            // Old spacing values are cleared first, so a field that is now -1 leaves nothing
            // behind in the session.
            shelfSession.resetSpacing();

            if (currentSectionIndex != -1) {
                shelfSession.setPaddingTop(currentSectionIndex);
            }

            if (lastPosition != -1) {
                // Only this branch starts the string; every later piece is appended with a leading
                // comma.
                s = "" + sectionList.getTaskById(lastPosition).getName();

                shelfSession.setMarginTop(lastPosition);
            }

            if (categoryPosition != -1) {
                s += ", "
                        + batchFactory.getTaskById(categoryPosition).getName();

                shelfSession.setMarginBottom(categoryPosition);
            }

            if (secondaryOffset != -1) {
                s += ", "
                        + batchFactory.getTaskById(secondaryOffset).getName();

                shelfSession.setBorderWidth(secondaryOffset);
            }

            if (lastFocusIndex != -1) {
                // Only the first space-separated token of displayName is kept, so "48 in" becomes
                // 48.
                s += ", w:"
                        + batchFactory.getTaskById(lastFocusIndex).displayName
                        .split(" ")[0] + "\"";

                shelfSession.setBorderStyle(lastFocusIndex);
            }

            // primaryCountCache, clearedIndex, depthValue and dimensionValue are printed as raw
            // numbers; the other fields are task ids resolved through batchFactory.
            if (primaryCountCache != -1) {
                s += ", w:" + primaryCountCache + "\"";

                shelfSession.setFontSize(primaryCountCache);
            }

            if (heightPosition != -1) {
                s += ", w:"
                        + batchFactory.getTaskById(heightPosition).displayName
                        .split(" ")[0] + "\"";

                shelfSession.setFontWeight(heightPosition);
            }

            if (clearedIndex != -1) {
                s += ", w:" + clearedIndex + "\"";

                shelfSession.setTextAlign(clearedIndex);
            }

            if (depthPosition != -1) {
                s += ", w:"
                        + batchFactory.getTaskById(depthPosition).displayName
                        .split(" ")[0] + "\"";

                shelfSession.setLineHeight(depthPosition);
            }

            if (depthValue != -1) {
                s += ", w:" + depthValue + "\"";

                shelfSession.setLetterSpacing(depthValue);
            }

            if (aislePosition != -1) {
                s += ", "
                        + batchFactory.getTaskById(aislePosition).displayName
                        .split(" ")[0];

                shelfSession.setZIndex(aislePosition);
            }

            if (lastSectionIndex != -1) {
                s += ", d:"
                        + batchFactory.getTaskById(lastSectionIndex).displayName
                        .split(" ")[0] + "\"";

                shelfSession.setOpacity(lastSectionIndex);
            }

            if (dimensionValue != -1) {
                s += ", d:" + dimensionValue + "\"";

                shelfSession.setDepth(dimensionValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }

        // After an exception this returns whatever was built before the failure, and the session
        // keeps the values already set.
        return s;
    }

    private static ImageView nextButton;
    private static ImageView addImageView;
    private static ImageView clearButton2;

    private static ImageView btStatusIcon;

    /**
     * The section and shelf increment and decrement buttons all route their clicks to this
     * fragment's onClick.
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

            // Both increment buttons start disabled, while the decrement buttons stay enabled.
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
     * Builds the shelf label and writes the shelf selection into the session. With a shelf name
     * "Gondola", a width name "48 inch" and a height of 6, it returns "Gondola, 48\", 6\", Shelf".
     */
    private String buildShelfLabel() {
        String str = null;
        try {
            // Size hints are cleared first, so only the fields set below remain in the session.
            shelfSession.resetSizeHints();

            // When marginTop is 11960, the label is fixed and the shelf, width and height
            // selections are dropped. currentShelfIndex takes lastSelectedRow here even when that
            // is -1.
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
                str = sectionList.getTaskById(pendingScanId).getName();

                shelfSession.setShadowIndex(pendingScanId);
            }

            if (markedIndex != -1) {
                str += ", "
                        + batchFactory.getTaskById(markedIndex).getName()
                        .split(" ")[0] + "\"";

                shelfSession.setWidthHint(markedIndex);
            }

            if (heightValue != -1) {
                str += ", " + heightValue + "\"";

                shelfSession.setHeightHint(heightValue);
            }

            str += ", " + "Shelf";

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.ERROR);
        }

        return str;
    }

    /**
     * Returns true only if a bonded device's name equals devName exactly, which is case-sensitive.
     * A null name, or any exception such as a missing adapter, gives false.
     */
    private boolean isPairedDeviceNamed(String devName) {
        if (devName != null) {
            try {
                BluetoothAdapter b = BluetoothAdapter.getDefaultAdapter();

                Set<BluetoothDevice> pairedDevices = b.getBondedDevices();

                for (BluetoothDevice device : pairedDevices) {

                    if (device.getName().equals(devName)) {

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
     * Reports whether shelf pos+1 already has UPCs. For example, pos 3 queries shelf 4.
     */
    private boolean hasItemsInNextShelf(int pos) {

        int shelfNo = pos + 1;

        try {
            // The map query reads the shelf from the session, so the index is moved forward for
            // the call and then set back to pos.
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

            // A shelf missing from the map yields a null list, which ends in the catch below and
            // returns false.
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
     * Moves the session back onto a valid shelf or section. When the adapter already holds UPCs it
     * keeps the current shelf; otherwise it steps back one shelf.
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

            // While maxSectionIndex is still -1, any section index of 0 or more takes this branch.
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
     * Copies a saved buffer into the session's size hints. A -1 field is skipped, and a null
     * buffer changes nothing, not even the reset.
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
     * Acts only when the selected scanner is the device camera. Scan type index 0, which is also
     * the default, opens the vision scan; any other index shows the draggable camera icon.
     */
    private void startBluetoothScan() {
        try {
            // Within this class, only the vision scan's onClose makes the icon clickable again.
            btScannerIcon.setClickable(false);

            if ((SettingsManager.getInstance().getSelectedScanner(getActivity()) != null)
                    && SettingsManager.getInstance().getSelectedScanner(getActivity()).getScannerType()
                    == IScannerManager.ScannerType.DEVICE_CAMERA) {
                int defaultIndex = PrefsUtil.getInt(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");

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

                    float fingerX = PrefsUtil.getFloat(getActivity(), 0.0F, "DRAG_X_POS");
                    float fingerY = PrefsUtil.getFloat(getActivity(), 0.0F, "DRAG_Y_POS");

                    cameraPreview.restorePosition(fingerX, fingerY);

                    CollectionDatabase.getInstance(getActivity())
                            .setScanType(ScanType.RE_SCAN);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusUPCCollection", ex.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    private void startVisionScan(ScanType scanType) {
        // The hosting activity must implement ScanDialog.ScanOptionsCallback. This cast runs
        // before the try, so a ClassCastException reaches the caller.
        ScanDialog dialog = new ScanConfig()
                .withContext(getActivity())
                .setAutoFocus(true).setUseFlash(true)
                .withDefaultFormats()
                .withDefaultSize()
                .setTitle("Scanning...")
                .setCallback((ScanDialog.ScanOptionsCallback) getActivity())
                .build();

        try {
            // A new scan fragment is added only when none is showing, which keeps them from
            // stacking in the container.
            if (((visionScan != null) && !visionScan.isVisible())
                    || (visionScan == null)) {
                if (dialog.canStart()) {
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
            // The fragment may already be detached, so the toast is shown only when an activity is
            // present.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Scanner failed to start. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With items present, the position is rewound before leaving. With none, the whole session is
     * reset.
     */
    private void openLocationCategory() {
        try {
            int itemsCount = QcDataHelper.countItems(getActivity(), collectionContext);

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
                // CLEAR_TOP brings an existing location-category activity forward and finishes the
                // activities above it.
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

    private int maxSectionIndex = -1;

    private int maxShelfIndex = -1;

    /**
     * Opens the shelf screen. With a location label "Aisle 3" and section 2, the shelf title reads
     * "Aisle 3 > Section# 2".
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
     * Does nothing when hasItems is false.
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

            // Started through the activity, so request code 900001 is delivered to the activity's
            // onActivityResult, not to this fragment's.
            getActivity().startActivityForResult(i, 900001);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(ShelfCollectionFragment.this.getActivity()
                            .getApplicationContext(), "", "ShelfPlusUPCCollection",
                    e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Refreshes the scanner icons for the selected scanner type. Failures are only printed, never
     * logged or shown.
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
                        // Connects only when the tag is missing or is not the paired drawable id,
                        // so whatever changes the icon must update the tag as well.
                        if (deviceStateId == null
                                || (deviceStateId != null && (int) deviceStateId != R.drawable.bt_scanner_paired)) {
                            // The in-progress guard stops repeated refreshes from starting a
                            // second connection.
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

    public static void clearPendingScan() {
        try {
            // A volume of 100 is the top of ToneGenerator's 0–100 range.
            ToneGenerator discardTone = new ToneGenerator(
                    AudioManager.STREAM_SYSTEM, 100);

            discardTone.startTone(88);

        } catch (Exception e) {
        }
    }

    /**
     * Plays the prompt tone and stops and releases it after 500 ms. The Handler binds to the
     * calling thread's Looper, so this must run on a Looper thread such as the main thread;
     * otherwise the constructor throws, and that exception is caught here.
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
     * Uses the fields set by initViews, so it must run after it.
     */
    private void bindListeners() {
        actionBarButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        manualEntryField.setOnEditorActionListener(this);

        btScannerIcon.setOnClickListener(this);
        btScannerIcon.setOnLongClickListener(this);

        // The action bar button starts disabled.
        actionBarButton.setEnabled(false);

        manualEntryField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (visionScan != null && visionScan.isVisible()) {
                    dismissArrowPopup();
                }

                // Returning false lets the EditText still handle the touch, so focus and the
                // cursor work while the popup is dismissed.
                return false;
            }
        });

    }
}

package com.cysania.collection.ui.fragment;

import android.app.DatePickerDialog;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.widget.DatePicker;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task.QuestionCache;
import app.task.TaskDataSource;
import app.task.TaskManager;
import app.task.ShelfQuestion;
import app.task.Summary;

import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.bubblelayout.ArrowDirection;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.CustomAnswerDetails;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.ScanType;
import com.cysania.collection.ui.DragImageView;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRICheckBox;
import com.cysania.collection.ui.IRIEditText;
import com.cysania.collection.ui.IRIRadioButton;
import com.cysania.collection.ui.IRIScrollView;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.IRITextViewBold;
import com.cysania.collection.ui.activities.IRICollectionBaseActivity;
import com.cysania.collection.ui.activities.IRICustomLoopActivity;
import com.cysania.collection.util.CustomGoToDialog;
import com.zebra.scannercontrol.DCSSDKDefs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import barcode.result.IntentResult;
import barcode.result.ScanResultParser;
import app.bluetooth.scan.BtScanUtils;
import app.camera.DialogHelper;
import app.camera.FormatUtils;
import app.camera.IllustrationConfig;
import app.camera.ScannerConnectTask;
import scanner.BluetoothDeviceInfo;
import imaging.ImageTypeRegistry;
import app.device.PrefsUtil;
import scanner.CollectionDatabase;
import scanner.ScannerListener;
import scanner.ScannerInfo;
import vision.ScanConfig;
import dialog.ScanDialog;
import app.ui.shared.CustomRadioGroup;

/**
 * Handles clicks and long clicks for its own row views and the scroll-end callbacks that page
 * records in and out. It also receives the go-to dialog's record number, which reloads the window
 * around that record.
 */
public class CustomGroupRepeatFragment extends BaseCustomScreenFragment implements View.OnClickListener,
        View.OnLongClickListener, IRIScrollView.ScrollEndListener, CustomGoToDialog.GoToListener
{
    private static final String TAG = CustomGroupRepeatFragment.class.getSimpleName();
    private static final String ERROR_TAG = CustomGroupRepeatFragment.TAG;

    /**
     * Stored answers of each record keyed by record id, each inner map keyed by database column
     * name. Insertion order is the record order shown on screen: a record's title number is its
     * position in the key set plus one, and firstVisibleIndex and lastVisibleIndex are positions
     * in this same key order.
     */
    private LinkedHashMap<Integer, LinkedHashMap<String, Object>> loopRecords;
    private DragImageView scanDragButton;
    /**
     * Every scan icon built by addManualEntry and addScanEntry. hasEnabledScanButton walks it to
     * decide whether the drag button or a volume key may start a scan. It is assigned at the end
     * of createContentView, after initViews has only started the load task, so it exists before
     * onPostExecute renders any row.
     */
    private ArrayList<ImageView> scanButtons;
    /**
     * Camera scan fragment hosted in visionContainer; startVisionScan creates a new one only when
     * this one is absent or not visible, and removeVisionScan or its dismiss callback takes it out
     * again.
     */
    private CommonVisionScan visionScanFragment;
    /**
     * Set on the first pro-mode camera scan started from onResume, so later resumes do not open
     * the scanner again on their own.
     */
    private boolean scanStarted;
    /**
     * Set while a record is being deleted and cleared at the end of renderLoops; addManualEntry
     * checks it so the rows rebuilt after a deletion do not auto-start a camera scan.
     */
    private boolean deletingRecord;
    private BtScanUtils scanManager;
    /**
     * Connection task started from onResume for a known Bluetooth device that is not yet
     * connected; onPause cancels it.
     */
    private ScannerConnectTask readTask;
    /**
     * Started by loadFormData and cancelled in onDestroy.
     */
    LoadRecordsTask loadTask;
    IRITextView groupHeaderView;
    private ImageButton doneButton;
    public ImageView upcScanButton;
    /**
     * Carries delayed render messages (arg1 101 appends, 102 rebuilds) and the what-104 message
     * that opens the camera for an empty pro-mode image row; created in createContentView before
     * initViews runs.
     */
    private LoopMessageHandler uiHandler;
    // Key is the loop record index, value is all answers of that record
    LinkedHashMap<Integer, ArrayList<ShelfQuestion>> answersByLoop = new LinkedHashMap<>();
    /**
     * Half-open window [firstVisibleIndex, lastVisibleIndex) of positions in loopRecords' key
     * order that are currently rendered; e.g. 36 records after the initial load give [16, 36).
     */
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 0;
    /**
     * Progress dialog shown while a window renders, dismissed at the end of handleRenderMessage.
     * showRecordInProgressDialog stores its warning here too, so a warning is not stacked on a
     * dialog that is still showing.
     */
    private AlertDialog loadingDialog = null;
    /**
     * True while rows are being rebuilt. addDynamicLayout then skips its auto-scroll, onScanResult
     * refuses scans with a toast, and enableScrollTouch leaves scroll touch off.
     * handleRenderMessage clears it when done.
     */
    private boolean rendering = true;
    /**
     * Set by renderLoops when the first record of the initial window starts with a row of type 4,
     * 5 or 12. onScanResult then reloads the window at the last record before applying a scan,
     * when the window does not already end there.
     */
    private boolean pendingLoopRestart = false;
    /**
     * Confirmation dialog for replacing an edited pro-mode UPC; onScanResult opens a new one only
     * when none is showing, and its cancel listener clears it.
     */
    private AlertDialog editDialog = null;
    private FrameLayout visionContainer = null;
    /**
     * Lets the START_CONNECT broadcast start a Bluetooth connection only once per fragment
     * instance.
     */
    private boolean firstConnect = true;
    TaskDataSource recordRepository = TaskManager.getInstance();
    // Id of the record being filled (new records count up from 100) and its current row.
    int loopIndex;
    /**
     * Index of the row being filled in record loopIndex; 0 means the record has no answered rows
     * yet, which canExitScreen and the navigation guards rely on.
     */
    int currentRecordIndex = 0;
    // Record and row of an answered row being edited; -1 when none.
    int activeRecordIndex = -1;
    /**
     * Set to the edited row by the edit branch of handleNextAnswer and cleared back to -1 by its
     * done branch or when a changed radio answer is confirmed.
     */
    int activeChildIndex = -1;
    // Position the new record had reached when an edit began; -1 when none.
    int pendingRecordIndex = -1;
    /**
     * Saved only when the first re-fill of a record begins, so nested re-fills do not overwrite
     * where the new record stood; advanceQuestion restores them when the re-fill ends.
     */
    int pendingChildIndex = -1;
    /**
     * The group fields are read from the launching intent in readExtras; canExitScreen sends
     * groupNumber, groupName, startSequenceNumber, groupLoopIndex and groupRequired back unchanged
     * in the result intent.
     */
    int groupNumber;
    int groupLoopIndex;
    int groupRequired;
    int startSequenceNumber;
    // Sort order of this screen's records: 0 for a repeat group, the parent's loop id for a loop.
    int parentLoopId = 0;
    String groupName;
    /**
     * Column of the group's start question, set in loadFormData. Every record query, update and
     * delete passes it, so it must be set before LoadRecordsTask runs.
     */
    String groupDbColumn;
    /**
     * True while a record is re-filled from a row whose radio answer changed. loopIndex and
     * currentRecordIndex then point into that record, and the pending fields hold where the new
     * record stood.
     */
    boolean editMode;
    /**
     * True while renderLoops replays stored answers. Each row builder clears it when its row has
     * no stored value, which marks the row where filling resumes and stops the replay there.
     */
    boolean advanceEnabled;
    /**
     * Set by saveEditedAnswer when an edited radio answer has a different skip target than the
     * stored one, which makes the save fail; the delete-record dialog clears it on both OK and
     * cancel.
     */
    boolean conflictFlag;
    boolean isProMode;
    boolean bluetoothScanner;
    boolean cameraScanner;
    boolean scannerConnected;
    boolean hasSpecialQuestion;
    /**
     * Column names this screen put into defaultValues; kept without duplicates so onDestroy
     * removes each exactly once.
     */
    private ArrayList<String> collectMethods = new ArrayList<>();
    /**
     * Pro-mode UPCs that already have pictures. It is loaded in LoadRecordsTask, extended when a
     * capture returns, and trimmed by clearRecordUpc; addManualEntry reads it to set a row's UPC
     * validity.
     */
    private ArrayList<Long> upcNumbers = new ArrayList<>();

    /**
     * Listens to the Bluetooth scan service's status broadcasts. onStart registers it and onStop
     * unregisters it under the same condition, a paired device that scanManager cannot handle
     * itself, so the two calls stay paired.
     */
    private final BroadcastReceiver scannerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "btScanServiceReceiver BroadcastReceiver received");
            // Intents without a BT_SCAN_STATUS extra are ignored.
            ScreenFragment.BTScanType message = (ScreenFragment.BTScanType) intent.getSerializableExtra("BT_SCAN_STATUS");
            if (message != null)
            {
                switch (message)
                {
                    case CONNECTED:
                        onScannerPaired(upcScanButton);
                        break;

                    case DISCONNECTED:
                        onScannerDisconnected(upcScanButton);
                        break;

                    case FAILED:
                        // A failed connection makes the scan icon clickable again;
                        // onUpcScanButtonClicked made it unclickable while the connection was
                        // tried.
                        if (upcScanButton != null)
                        {
                            upcScanButton.setClickable(true);
                        }
                        break;

                    case START_CONNECT:
                        // Connects only while the screen is resumed and only for the first
                        // START_CONNECT, so repeated broadcasts do not start parallel connections.
                        if (firstConnect && isResumed())
                        {
                            firstConnect = false;
                            connectBtScanner(upcScanButton);
                        }
                        break;

                    case START_READ:
                        String scanData = intent.getStringExtra("SCAN_DATA");
                        // Scanned text goes to onScanDataReceived, the same entry point other
                        // scanner paths use.
                        onScanDataReceived(scanData);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Inflates the shell of one question row. Child 0 is the header (required star, sequence
     * number, question text, illustration button and the next/edit button), and child 1 is the
     * answer area that each add* builder fills. specialType 0 marks a nested-loop row, which gets
     * the tab background, a white title, no number or illustration, and a hidden button already in
     * the edit state.
     */
    private LinearLayout createRecordLayout(ShelfQuestion q, int specialType, int loopInd, int cInd)
    {
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.custom_main_layout_item, null);
        LinearLayout headerLayout = (LinearLayout) layout.getChildAt(0);
        // Tagged LAYOUTPREFIX_<record>_<row>; findTaggedView and the enable/disable steps in
        // handleNextAnswer locate the row by this tag.
        layout.setTag(buildViewTag(3, loopInd, cInd));

        ((IRITextView) headerLayout.findViewById(R.id.questionastrickview)).setText(q.getRequiredQuestion() != 0 ? "*" : " ");

        // The header shows "12:" for sequence number 12, and hides the number on nested-loop rows.
        IRITextViewBold numberView = (IRITextViewBold) headerLayout.findViewById(R.id.questionnumtxt);
        numberView.setText(q.getSequenceNumber() + ":");
        if (specialType == 0)
        {
            headerLayout.setBackgroundResource(R.drawable.tabset_bkgrnd_with_innershadow_and_dropshadow);
            numberView.setVisibility(View.GONE);
        }

        IRITextView descView = (IRITextView) headerLayout.findViewById(R.id.questiondesctxt);
        descView.setText(String.valueOf(q.getQuestionText()));
        if (specialType == 0)
        {
            descView.setTextColor(Color.WHITE);
        }

        ImageButton illustrationButton = (ImageButton) headerLayout.findViewById(R.id.imgbtnillustration);
        String illustration = q.getIllustrationFile();
        if (illustration != null && specialType != 0)
        {
            // The task folder is the task number zero-padded to six digits, e.g. task 42 gives
            // "000042".
            String taskFolder = String.format("%06d", Integer.valueOf(taskNumber));
            String path = IllustrationConfig.illustrationDir + taskFolder + "/" + illustration;
            // The button appears only when the file exists on the device, and it keeps the full
            // path in its tag for the click handler.
            if (new File(path).exists())
            {
                illustrationButton.setVisibility(View.VISIBLE);
                illustrationButton.setTag(path);
            }
            else
            {
                illustrationButton.setVisibility(View.GONE);
            }
        }
        else
        {
            illustrationButton.setVisibility(View.GONE);
        }

        illustrationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    String path = (String) view.getTag();
                    DialogHelper.showImageIllustrationDialog(getActivity(), path);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                }
            }
        });

        // The button carries two tags. The plain NEXTPREFIX tag lets onClick route it to
        // handleNextAnswer, and the tag keyed R.string.isnexteditdone holds its state: next, edit
        // or done.
        ImageButton nextButton = (ImageButton) headerLayout.findViewById(R.id.imgbtnnext);
        nextButton.setTag(buildViewTag(1, loopInd, cInd));
        if (specialType == 0)
        {
            nextButton.setTag(R.string.isnexteditdone, getString(R.string.isedit));
            nextButton.setBackgroundResource(R.drawable.ic_custom_edit);
            nextButton.setVisibility(View.GONE);
        }
        else
        {
            nextButton.setTag(R.string.isnexteditdone, getString(R.string.isnext));
        }
        nextButton.setOnClickListener(this);

        return layout;
    }

    /**
     * Looks up the fixed views and wires the Done and drag buttons, then calls loadFormData, which
     * starts the asynchronous load; rows appear only after that load finishes.
     */
    private void initViews()
    {
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.customparentView);
        IRIScrollView customScrollView = (IRIScrollView) rootView.findViewById(R.id.customscrollView);
        scrollView = customScrollView;
        customScrollView.setScrollEndListener(this);

        groupHeaderView = (IRITextView) rootView.findViewById(R.id.grpheaderview);

        doneButton = (ImageButton) rootView.findViewById(R.id.btndone);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Done is refused with a warning while a row is being edited or a record is
                    // being re-filled.
                    if (activeRecordIndex != -1 || editMode)
                    {
                        int l = 0;
                        int c = 0;
                        if (editMode) { l = loopIndex; c = currentRecordIndex; }
                        // When both apply, the edited row is the one named, because it is assigned
                        // second.
                        if (activeRecordIndex != -1) { l = activeRecordIndex; c = activeChildIndex; }

                        showRecordInProgressDialog(l, c);
                        return;
                    }

                    // canExitScreen fails while the current record has answered rows; when it
                    // succeeds it has already set the activity result before finish.
                    if (!canExitScreen())
                    {
                        showErrorDialog(R.string.shelf_warning_title, R.string.collection_exit_error);
                    }
                    else
                    {
                        getActivity().finish();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                }
            }
        });

        String mode = collectionData.mode;
        if (mode != null && mode.equals("PRO"))
        {
            isProMode = true;
        }

        scanDragButton = (DragImageView) rootView.findViewById(R.id.cameraScanDragIcon);
        scanDragButton.setDragButtonClickListener(new DragImageView.OnDragButtonClickListener()
        {
            @Override
            public void onClick()
            {
                if (hasEnabledScanButton())
                {
                    startScan();
                }
            }
        });

        // The drag button returns to the position stored in preferences, 0,0 when none is stored.
        float xPos = PrefsUtil.getFloat2(getActivity(), 0.0F, "DRAG_X_POS");
        float yPos = PrefsUtil.getFloat2(getActivity(), 0.0F, "DRAG_Y_POS");
        scanDragButton.restorePosition(xPos, yPos);

        visionContainer = (FrameLayout) rootView.findViewById(R.id.tcontainer);
        // Hidden until startVisionScan puts a camera scan fragment into it.
        visionContainer.setVisibility(View.GONE);

        loadFormData();
    }

    /**
     * Loads the group's start question to learn its column and puts the group number into
     * defaultValues under that column. It then shows the group name and starts LoadRecordsTask,
     * which renders the records when it finishes.
     */
    void loadFormData()
    {
        questionCache = QuestionCache.getInstance();
        hasSpecialQuestion = questionCache.hasSpecialQuestion();
        ShelfQuestion q = questionCache.buildQuestionState(startSequenceNumber);

        groupDbColumn = q.getDbColumnName();
        addCollectMethod(groupDbColumn);
        IllustrationConfig.putIgnoreCase(defaultValues, q.getDbColumnName(), groupNumber);

        groupHeaderView.setText(groupName);

        loadTask = new LoadRecordsTask(this);
        // execute runs onPreExecute at once, which shows the progress dialog before any record is
        // read.
        loadTask.execute(new Void[0]);
    }

    /**
     * Removes a record from storage, answersByLoop, the screen and loopRecords. It then renumbers
     * the record titles still shown and loads more records when fewer than 12 record views remain.
     */
    private void deleteLoopRecord(int loopInd)
    {
        recordRepository.deleteRecord(getActivity(), collectionData, -1, groupNumber, loopInd, -1, false);
        // The 7-argument deleteRecord clears the record's pictures; its rows are the group column's
        // rows of this loop id and sort order.
        recordRepository.deleteRecord(getActivity(), collectionData, "group_sub_loop_id", String.valueOf(parentLoopId), groupDbColumn, groupNumber, parentLoopId, loopInd);
        // The record's rows leave answersByLoop before its views go, so no later lookup finds
        // answers for a record with no views.
        answersByLoop.remove(Integer.valueOf(loopInd));

        commitChanges();
        recordRepository.insertRecord(getActivity(), collectionData, null, null, groupDbColumn, groupNumber, loopInd, parentLoopId);

        ViewGroup parentGroup = findRecordGroup(loopInd);
        contentLayout.removeView(parentGroup);
        contentLayout.refreshDrawableState();

        // Runs before loopRecords.remove, because clearRecordUpc reads the record's UPC_number
        // from loopRecords to drop it from upcNumbers.
        if (isProMode)
        {
            clearRecordUpc(loopInd);
        }
        loopRecords.remove(Integer.valueOf(loopInd));

        int numOfVisibleLayouts = contentLayout.getChildCount();

        // Record views are tagged PARENTRECORDLAYOUTTAGPREFIX_<id>_-1, so field 1 is the record
        // id, e.g. "PARENTRECORDLAYOUTTAGPREFIX_105_-1" gives 105.
        String firstObjTag = (String) ((ViewGroup) contentLayout.getChildAt(0)).getTag();
        int indexVal = Integer.parseInt(firstObjTag.split("_")[1]);

        int index = new ArrayList<>(loopRecords.keySet()).indexOf(indexVal);
        firstVisibleIndex = index;
        // The window is rebuilt from the first view's position and the view count, since the
        // deletion shifted every later position down by one.
        lastVisibleIndex = index + numOfVisibleLayouts;

        int newUpperLimit;
        // Rewrites each visible title to its new position plus one; e.g. after deleting the second
        // of five shown records, the views at positions 1 to 3 read 2, 3 and 4.
        while (true)
        {
            newUpperLimit = lastVisibleIndex;
            if (index >= newUpperLimit)
            {
                break;
            }

            ViewGroup parentLayout = (ViewGroup) contentLayout.getChildAt(index - firstVisibleIndex);
            ViewGroup headerLayout = (ViewGroup) parentLayout.getChildAt(0);

            TextView recordTitle = (IRITextViewBold) headerLayout.findViewById(R.id.record_title);
            if (recordTitle != null)
            {
                recordTitle.setText(String.format(getActivity().getString(R.string.record_title), Integer.valueOf(index + 1)));
            }
            index++;
        }

        // Load some other loops to compensate
        if (numOfVisibleLayouts < 12)
        {
            // Extends the window by 20 records, capped at the record count. If the window still
            // holds fewer than 12 records, it reloads from an earlier index; otherwise it appends
            // through onScrollBottom. E.g. 15 records with first 0: 10 + 20 is capped to 15, and
            // 15 - 0 is at least 12, so onScrollBottom appends.
            newUpperLimit += 20;
            if (newUpperLimit > loopRecords.size()) { newUpperLimit = loopRecords.size(); }
            ((IRIScrollView) scrollView).setTouchState(false);

            if (newUpperLimit - firstVisibleIndex < 12)
            {
                newUpperLimit -= 20;
                reloadFromIndex(newUpperLimit, true);
            }
            else
            {
                onScrollBottom();
            }
        }
    }

    /**
     * Warns that row cInd of record loopInd must be finished first. The message names the row's
     * sequence number and the record's one-based position, e.g. "row 14 in record 3". It always
     * returns false.
     */
    private boolean showRecordInProgressDialog(int loopInd, int cInd)
    {
        int index = new ArrayList<>(loopRecords.keySet()).indexOf(loopInd);
        ShelfQuestion q = answersByLoop.get(loopInd).get(cInd);
        int recordNumber = index + 1;

        Dialog dialog = loadingDialog;
        // A warning already on screen is kept, so repeated taps do not stack dialogs.
        if (dialog == null || !dialog.isShowing())
        {
            loadingDialog = DialogHelper.showOkDialog(getActivity(),
                    getActivity().getResources().getString(R.string.shelf_warning_title),
                    String.format(getActivity().getResources().getString(R.string.edit_record_under_process_in_loop),
                            Integer.valueOf(q.getSequenceNumber()), Integer.valueOf(recordNumber)), null, null);
        }
        return false;
    }

    /**
     * Shows or hides a record's row container and swaps the header arrow to match. A record whose
     * header is missing still toggles its container.
     */
    private void toggleRecordCollapse(int loopInd)
    {
        View header = findRecordChildView(loopInd, 0);
        View wideDownArrow = null;

        if (header != null)
        {
            wideDownArrow = (IRIButton) header.findViewById(R.id.downarrow);
        }

        ViewGroup recordContainer = findRecordContainer(loopInd);

        if (recordContainer.getVisibility() == View.GONE)
        {
            if (wideDownArrow != null) { wideDownArrow.setBackgroundResource(R.drawable.asccordian_arrow_expanded); }
            recordContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            if (wideDownArrow != null) { wideDownArrow.setBackgroundResource(R.drawable.asccordian_arrow_collapsed); }
            recordContainer.setVisibility(View.GONE);
        }
    }

    // Returns 2000 when all mandatory image types and at least three types are captured, else 3000
    private int evaluateImageCounts(ArrayList<Summary> imageTypes, ShelfQuestion q, long upcNumber)
    {
        // The map holds a captured-picture count per image type name, and every type in imageTypes
        // must have an entry.
        HashMap<String, Integer> counts = recordRepository.getImageCounts(getActivity(), imageTypes, upcNumber,
                q.getSequenceNumber(), q.getGroupId(), q.getRepeatCount(), q.getSortOrder(), collectionData);
        int mandatoryCount = 0;
        int mandatoryCaptured = 0;
        int capturedTypes = 0;

        // E.g. types A (mandatory), B, C, D: A and B captured gives 2 types, so 3000; A, B and C
        // gives 2000; B, C and D without A gives 3000.
        for (int i = 0; i < imageTypes.size(); i++)
        {
            boolean mandatory;
            if (imageTypes.get(i).getMandatory() == 1)
            {
                mandatoryCount++;
                mandatory = true;
            }
            else
            {
                mandatory = false;
            }

            if (counts.get(imageTypes.get(i).getName()).intValue() >= 1)
            {
                capturedTypes++;
                if (mandatory)
                {
                    mandatoryCaptured++;
                }
            }
        }
        counts.clear();

        if (mandatoryCount == mandatoryCaptured && capturedTypes >= 3)
        {
            return 2000;
        }
        return 3000;
    }

    /**
     * The ordinary advance used when a live row is answered: builds the following row, or finishes
     * the record at the group's end.
     */
    private ShelfQuestion processNextQuestion(ShelfQuestion q, int loopInd, int cInd)
    {
        return advanceQuestion(q, loopInd, cInd, false, false);
    }

    /**
     * Moves past row cInd of record loopInd. With a following question it appends that row. At the
     * group's end it saves the record (unless replaying), ends any re-fill, and opens a new empty
     * record with its first row. saveOnly saves without advancing (onCollectionReady passes a null
     * question). skipOnly is renderLoops' replay mode, which adds no rows or records and only
     * returns the next question.
     */
    private ShelfQuestion advanceQuestion(ShelfQuestion q, int loopInd, int cInd, boolean saveOnly, boolean skipOnly)
    {
        ShelfQuestion next;
        if (!saveOnly)
        {
            next = buildNextQuestion(q);
        }
        else
        {
            next = null;
        }

        int childIndex;
        if (next == null) // No more questions to ask in repeat group
        {
            // The record is complete, so its header shows the delete button.
            setDeleteVisible(loopInd, true);

            // During replay the values are already stored, so the save runs only while filling
            // live or while re-filling a record.
            if (!advanceEnabled || editMode)
            {
                ArrayList<ShelfQuestion> answers = null;

                Iterator<Map.Entry<Integer, ArrayList<ShelfQuestion>>> iter = answersByLoop.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry<Integer, ArrayList<ShelfQuestion>> entry = iter.next();
                    if (entry.getKey().intValue() == loopInd)
                    {
                        answers = entry.getValue();
                        break;
                    }
                }

                LinkedHashMap<String, Object> recordRef = loopRecords.get(loopInd);
                if (recordRef == null)
                {
                    recordRef = new LinkedHashMap<>();
                    loopRecords.put(loopInd, recordRef);
                }

                HashMap<String, Object> values = new HashMap<>();

                try
                {
                    // Before the record is saved, the picture count of the row being edited is
                    // rechecked through saveLoopCount.
                    clearPendingAnswer(loopInd);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                }

                boolean setupComplete = true;

                for (ShelfQuestion answer : answers)
                {
                    try
                    {
                        // In save-only mode an image row without an answer has its pictures
                        // counted. A 3000 result means saveLoopCount has already removed the
                        // record, so the values and answers are emptied and nothing is saved.
                        if (answer.getQuestionType() == 10 && answer.getLinkedObject() == null && saveOnly
                                && saveLoopCount(answer, false) == 3000)
                        {
                            values.clear();
                            answers.clear();
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                    }

                    // A row without a column is a nested-loop row. The last row decides: a
                    // column-less row after the last answered row blocks the save, and one before
                    // it does not, since each answered row sets the flag back to true.
                    if (answer.getDbColumnName() == null)
                    {
                        setupComplete = false;
                        continue;
                    }

                    if (answer.getDbColumnName() != null && answer.getLinkedObject() != null)
                    {
                        Object value = answer.getLinkedObject();

                        if (answer.getQuestionType() == 10)
                        {
                            // Image answers are kept as "total:transmitted:captured" and only the
                            // total is stored, e.g. "5:2:3" saves 5.
                            value = Integer.parseInt(((String) value).split(":")[0]);
                        }

                        values.put(answer.getDbColumnName(), value);
                        IllustrationConfig.putIgnoreCase(defaultValues, answer.getDbColumnName(), value);
                        // loopRecords keeps the raw linked object, so image rows keep the full
                        // three-part string there while storage gets the total.
                        recordRef.put(answer.getDbColumnName(), answer.getLinkedObject());
                        setupComplete = true;
                    }
                }

                if (values.size() != 0 && setupComplete)
                {
                    ShelfQuestion firstItem = answers.get(0);
                    long updated = firstItem.lastUpdated = System.currentTimeMillis();

                    commitChanges();
                    // When updateRecord reports no changed rows, the first answer is written
                    // through saveAnswer instead.
                    if (recordRepository.updateRecord(getActivity(), collectionData, values, groupDbColumn, firstItem.getGroupId(), firstItem.getRepeatCount(), parentLoopId) == 0)
                    {
                        recordRepository.saveAnswer(getActivity(), collectionData, firstItem);
                    }
                    recordRepository.commitChanges(getActivity(), collectionData);

                    updateCollectionTime(updated);

                    // The collection-method value set by the scan paths is dropped from
                    // defaultValues once a record is saved, so it does not carry over into the
                    // next record.
                    if (scanMode != null)
                    {
                        IllustrationConfig.removeKey(defaultValues, "Collect_method");
                        scanMode = null;
                    }

                    if (activityListener != null)
                    {
                        Log.d(TAG, "Starting idle timer.. SaveUPC number");
                        activityListener.startIdleTimer();
                    }
                }

                // Every value put into defaultValues for this record is removed again after the
                // save.
                for (int i = 0; i < answers.size(); i++)
                {
                    ShelfQuestion answer = answers.get(i);
                    if (answer.getDbColumnName() != null && answer.getLinkedObject() != null)
                    {
                        IllustrationConfig.removeKey(defaultValues, answer.getDbColumnName());
                    }
                }

                values.clear();

                if (saveOnly)
                {
                    return next;
                }
            }

            // Ends a re-fill. If the re-filled record is the pending new record, filling goes on
            // as for a new record. Otherwise the position saved in the pending fields becomes
            // current again, the pending record's row is re-enabled, and the method returns.
            boolean wasEditing = editMode;
            childIndex = -1;
            boolean newRecord;

            if (wasEditing)
            {
                int previousLoop = loopIndex;
                int pendingLoop = pendingRecordIndex;
                boolean restoreRecord;

                if (previousLoop == pendingLoop)
                {
                    // When the saved row lies beyond the current one, the row just finished
                    // becomes current.
                    if (pendingChildIndex > currentRecordIndex) { currentRecordIndex = cInd; }
                    restoreRecord = false;
                    newRecord = true;
                }
                else
                {
                    currentRecordIndex = pendingChildIndex;
                    restoreRecord = true;
                    newRecord = false;
                }

                loopIndex = pendingLoop;
                editMode = false;
                pendingRecordIndex = -1;
                pendingChildIndex = -1;

                // Re-enables the header and inputs of the row the user left when the re-fill
                // began.
                if (pendingLoop != -1 && restoreRecord)
                {
                    LinearLayout layoutView = (LinearLayout) findChildLayout(pendingLoop, currentRecordIndex)
                            .findViewWithTag(buildViewTag(3, loopIndex, currentRecordIndex));
                    setViewsEnabled((LinearLayout) layoutView.getChildAt(1), true);
                    ((LinearLayout) layoutView.getChildAt(0)).setEnabled(true);
                }

                if (!newRecord)
                {
                    // The Done button is shown again only when the restored record had no answered
                    // rows.
                    if (currentRecordIndex == 0)
                    {
                        doneButton.setVisibility(View.VISIBLE);
                    }
                    return next;
                }
            }
            else
            {
                newRecord = true;
            }

            if (newRecord)
            {
                doneButton.setVisibility(View.VISIBLE);

                // A record filled live is collapsed once complete; replayed records are already
                // collapsed by addDynamicLayout.
                if (!advanceEnabled)
                {
                    toggleRecordCollapse(loopIndex);
                }

                if (!skipOnly)
                {
                    // A new record takes the next id, e.g. 105 becomes 106. Its header is placed
                    // at position size - 1, so its title reads the new record count, e.g. "6" when
                    // the new record is the sixth.
                    loopIndex++;
                    advanceEnabled = false;

                    ShelfQuestion repeatStartQuestion = questionCache.buildQuestionState(startSequenceNumber);

                    loopRecords.put(loopIndex, new LinkedHashMap<String, Object>());
                    if (!editMode)
                    {
                        lastVisibleIndex++;
                    }

                    addLoopEndMarker(loopRecords.size() - 1, loopIndex, 0);
                    loopInd = loopIndex;

                    // The first row of a new record is the question that follows the group's start
                    // question.
                    next = firstRecordQuestion(repeatStartQuestion);
                }
                else
                {
                    childIndex = 0;
                }

                if (skipOnly)
                {
                    return next;
                }
            }
            else
            {
                childIndex = cInd;
            }
        }
        else
        {
            childIndex = cInd;
        }

        // A nested loop start hands over to startLoopRecord and returns null. Any other question
        // becomes row cInd + 1, which is appended to answersByLoop and to the record's container
        // in the same order, keeping list index and row index equal.
        if (!skipOnly)
        {
            int nextIndex = childIndex + 1;

            String entryType = next.getEntryType();
            if (entryType != null && (entryType.equalsIgnoreCase("start") || entryType.equalsIgnoreCase("repeat")))
            {
                startLoopRecord(next, null, loopInd, nextIndex, false, false);
                return null;
            }

            currentRecordIndex = nextIndex;
            // The record id is stored as the row's repeat count, and storage calls and loopRecords
            // lookups use it to find the row's record.
            next.setRepeatCount(loopIndex);

            addAnswer(loopIndex, next);
            addDynamicLayout(next, next.getQuestionType(), loopIndex, nextIndex);
        }

        return next;
    }

    /**
     * Record group tag; every lookup passes -1 as the row, so only the record id varies.
     */
    private String parentRecordTag(int loopInd, int cInd)
    {
        return "PARENTRECORDLAYOUTTAGPREFIX_" + loopInd + "_" + cInd;
    }

    /**
     * Returns row cInd of a record (record group → child 1, the row container → child cInd), or
     * null when the record is not rendered.
     */
    private ViewGroup findChildLayout(int loopInd, int cInd)
    {
        ViewGroup recordGroup = (ViewGroup) contentLayout.findViewWithTag(parentRecordTag(loopInd, -1));
        if (recordGroup != null)
        {
            return (ViewGroup) ((ViewGroup) recordGroup.getChildAt(1)).getChildAt(cInd);
        }
        return null;
    }

    /**
     * The row container of a record (child 1 of its group), or null when the record is off screen.
     */
    private ViewGroup findRecordContainer(int loopInd)
    {
        ViewGroup recordGroup = (ViewGroup) contentLayout.findViewWithTag(parentRecordTag(loopInd, -1));
        if (recordGroup != null)
        {
            return (ViewGroup) recordGroup.getChildAt(1);
        }
        return null;
    }

    /**
     * Builds the tags that onClick and the finders split on "_", e.g. (1, 105, 2) gives
     * "NEXTPREFIX_105_2". Prefix 3 tags a row layout and 4 a scan icon, and any other prefix
     * yields "".
     */
    final String buildViewTag(int prefix, int loopInd, int cInd)
    {
        switch (prefix)
        {
            case 1:
                return "NEXTPREFIX_" + loopInd + "_" + cInd;

            case 2:
                return "IMAGEPREFIX_" + loopInd + "_" + cInd;

            case 3:
                return "LAYOUTPREFIX_" + loopInd + "_" + cInd;

            case 4:
                return "SCANPREFIX_" + loopInd + "_" + cInd;

            default:
                return "";
        }
    }

    /**
     * Direct child cInd of a record group: 0 is the header and 1 the row container. This differs
     * from findChildLayout, which indexes the rows inside the container.
     */
    private ViewGroup findRecordChildView(int loopInd, int cInd)
    {
        ViewGroup recordGroup = (ViewGroup) contentLayout.findViewWithTag(parentRecordTag(loopInd, -1));
        if (recordGroup != null)
        {
            return (ViewGroup) recordGroup.getChildAt(cInd);
        }
        return null;
    }

    /**
     * The record's outer view, which is the direct child of contentLayout that deletion and paging
     * remove.
     */
    private ViewGroup findRecordGroup(int loopInd)
    {
        ViewGroup recordGroup = (ViewGroup) contentLayout.findViewWithTag(parentRecordTag(loopInd, -1));
        if (recordGroup != null)
        {
            return recordGroup;
        }
        return null;
    }

    /**
     * Tag of a record's header; onClick treats RECORDPREFIX clicks as collapse toggles.
     */
    private String recordPrefixTag(int loopInd, int cInd)
    {
        return "RECORDPREFIX_" + loopInd + "_" + cInd;
    }

    /**
     * Finds a tagged view inside one row's layout only, so identical tags in other rows or records
     * are not matched. It returns null when the record or the row is not rendered.
     */
    final View findTaggedView(int loopInd, int cInd, String tag)
    {
        View recordContainer = findRecordContainer(loopInd);
        if (recordContainer != null)
        {
            LinearLayout layout = (LinearLayout) recordContainer.findViewWithTag(buildViewTag(3, loopInd, cInd));
            if (layout != null)
            {
                return findViewByTagRecursive(layout, tag);
            }
        }
        return null;
    }

    private ArrayList<Summary> loadImageTypes(Context context)
    {
        return ImageTypeRegistry.getInstance().getImageTypes(context, isProMode ? 4 : 2);
    }

    /**
     * Looks a view up by id within one row; null when the row is not rendered.
     */
    private View findRowView(int loopInd, int cInd, int viewId)
    {
        View container = findChildLayout(loopInd, cInd);
        if (container != null)
        {
            return container.findViewById(viewId);
        }
        return null;
    }

    /**
     * Before a record is saved, the row being edited (activeRecordIndex/activeChildIndex) has its
     * picture count rechecked by saveLoopCount in editing mode.
     */
    private void clearPendingAnswer(int loopInd)
    {
        int active = activeRecordIndex;
        if (active != -1 || !editMode && loopIndex != loopInd)
        {
            saveLoopCount(answersByLoop.get(active).get(activeChildIndex), true);
        }
    }

    /**
     * Adds a record's header group (type 999) to contentLayout. The header's title number is
     * position + 1, so callers pass the record's zero-based position in loopRecords.
     */
    private void addLoopEndMarker(int position, int loopInd, int cInd)
    {
        ShelfQuestion header = new ShelfQuestion();
        header.setQuestionType(999);
        addDynamicLayout(header, 999, loopInd, position + 1);
    }

    /**
     * True when any scan icon is enabled. Exceptions, such as scanButtons not being built yet,
     * give false.
     */
    private boolean hasEnabledScanButton()
    {
        boolean result = false;
        try
        {
            for (ImageView button : scanButtons)
            {
                if (button.isEnabled())
                {
                    result = true;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts a scan when the settings name the device camera or when no scanner is connected.
     * Saved scan type index 0 opens the in-screen camera scan. Any other index shows the drag
     * button unless vision scan is enabled, restores its saved position and starts the scan
     * through CollectionDatabase.
     */
    private void startScan()
    {
        try
        {
            if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                    && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA
                    || CollectionDatabase.getInstance(getActivity()).getConnectedScanner() == null)
            {
                int pref = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
                CollectionDatabase.getInstance(getActivity()).setScanTypeIndex(pref);
                if (pref == 0)
                {
                    ScreenFragment.hideKeyboardFromActivity(getActivity());
                    startVisionScan(ScanType.STOP_SCAN);
                }
                else
                {
                    PrefsUtil.putBoolean(getActivity(), false, "IS_SCAN_TYPE_VISION_SCAN");
                    scanDragButton.setVisibility(scanManager.isVisionScanEnabled() ? View.GONE : View.VISIBLE);
                    float xPos = PrefsUtil.getFloat2(getActivity(), 0.0F, "DRAG_X_POS");
                    float yPos = PrefsUtil.getFloat2(getActivity(), 0.0F, "DRAG_Y_POS");
                    scanDragButton.restorePosition(xPos, yPos);
                    CollectionDatabase.getInstance(getActivity()).startScan(ScanType.STOP_SCAN);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * The activity must implement ScanDialog.ScanOptionsCallback because it is cast to that type
     * here. A new camera fragment is added only when none is visible and the dialog can be shown,
     * and closing it removes the fragment and hides the container again.
     */
    private void startVisionScan(ScanType type)
    {
        ScanDialog scanDialog = new ScanConfig()
                .setContext(getActivity())
                .setCallback((ScanDialog.ScanOptionsCallback) getActivity())
                .build();

        try
        {
            Fragment current = visionScanFragment;
            boolean reinitialize = current != null ? !current.isVisible() : true;
            if (reinitialize && scanDialog.canShow())
            {
                visionContainer.setVisibility(View.VISIBLE);

                visionScanFragment = new CommonVisionScan();
                visionScanFragment.newInstance(scanDialog, type, new CommonVisionScan.DismissListener()
                {
                    @Override
                    public void onClose()
                    {
                        if (visionScanFragment != null)
                        {
                            FragmentTransaction remove = getFragmentManager().beginTransaction();
                            remove.remove(visionScanFragment);
                            remove.commit();
                            visionContainer.setVisibility(View.GONE);
                        }
                    }
                });
                FragmentTransaction add = getFragmentManager().beginTransaction();
                add.add(R.id.tcontainer, visionScanFragment);
                add.commit();
            }
        }
        catch (RuntimeException rte)
        {
            // A failed start only shows a toast; the screen stays usable for typed input.
            if (getActivity() != null)
            {
                Toast.makeText(getActivity(), "Scanner failed to start. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles a nested loop question. During replay (not editing, not forced) it adds a summary
     * row of type 0 and continues from the loop's end question. Otherwise it opens
     * IRICustomLoopActivity with request code 101 and returns null, and onActivityResult later
     * adds or updates the summary row.
     */
    private ShelfQuestion startLoopRecord(ShelfQuestion q, CustomAnswerDetails answer, int loopInd, int cInd, boolean forced, boolean skipOnly)
    {
        if (!editMode && advanceEnabled && !forced)
        {
            int repeatEnd = questionCache.findRepeatEnd(q.getSequenceNumber());
            ShelfQuestion loopItem = new ShelfQuestion();
            loopItem.setGroupId(groupNumber);
            loopItem.setRepeatCount(loopInd);
            loopItem.setQuestionType(0);
            loopItem.setSequenceNumber(q.getSequenceNumber());
            // The title is "<group> | " plus the loop label, or just the loop label when the group
            // name is empty.
            loopItem.setQuestionText(groupName.length() != 0 ? groupName + " | " + getString(R.string.loop) : getString(R.string.loop));
            addAnswer(loopInd, loopItem);
            addDynamicLayout(loopItem, 0, loopInd, cInd);
            // Replay continues from the question at the loop's end sequence, so the rows after the
            // nested loop follow the summary row.
            return advanceQuestion(questionCache.buildQuestionState(repeatEnd), loopInd, cInd, false, skipOnly);
        }

        // Puts this record's answers into defaultValues while the nested activity runs;
        // onActivityResult removes them again with put set to false.
        loadLoopAnswers(loopInd, true);

        Intent intent = new Intent(getActivity(), IRICustomLoopActivity.class);
        intent.putExtra("start_sequence_number", q.getSequenceNumber());
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_loop_id", loopInd);
        // The end sequence is looked up from the start question, and onActivityResult builds its
        // next question from the value it gets back.
        intent.putExtra("end_sequence_number", questionCache.findRepeatEnd(q.getSequenceNumber()));
        intent.putExtra("group_loop_index", cInd);
        intent.putExtra("group_loop_record_index", loopInd);
        intent.putExtra("group_db_col_name", groupDbColumn);

        writeExtras(intent);

        startActivityForResult(intent, 101);
        return null;
    }

    /**
     * Replays the records in the window. For each record it sets loopIndex, adds the header and
     * walks the questions from the first record question, adding each row. A row the builder finds
     * unanswered (advanceEnabled cleared) ends that record; otherwise handleNextAnswer marks it
     * answered and advanceQuestion in skip mode gives the next question. forward is only true for
     * the initial load.
     */
    private void renderLoops(boolean forward)
    {
        advanceEnabled = true;
        ShelfQuestion q = questionCache.buildQuestionState(startSequenceNumber);

        int l = firstVisibleIndex;
        boolean keepRendering = true;
        int last;
        while (true)
        {
            last = lastVisibleIndex;
            if (l >= last || forward && !keepRendering)
            {
                break;
            }

            ShelfQuestion q_ = firstRecordQuestion(q);

            // Position l in key order gives the record id that every row added for this record
            // carries.
            loopIndex = (Integer) loopRecords.keySet().toArray()[l];
            currentRecordIndex = 0;

            // The initial window's first record starting with a UPC or scan row makes onScanResult
            // reload at the end before applying a scan.
            if (forward && l == firstVisibleIndex
                    && (q_.getQuestionType() == 5 || q_.getQuestionType() == 4 || q_.getQuestionType() == 12))
            {
                pendingLoopRestart = true;
            }

            addLoopEndMarker(l, loopIndex, currentRecordIndex);

            while (q_ != null)
            {
                String entryType = q_.getEntryType();
                if (entryType != null && (entryType.equalsIgnoreCase("start") || entryType.equalsIgnoreCase("repeat")))
                {
                    // Nested loop starts add their summary row and return the question after the
                    // loop, so the row index still advances by one.
                    q_ = startLoopRecord(q_, null, loopIndex, currentRecordIndex, false, true);
                    currentRecordIndex++;
                    continue;
                }

                q_.setRepeatCount(loopIndex);
                q_.setGroupId(groupNumber);

                addAnswer(loopIndex, q_);
                addDynamicLayout(q_, q_.getQuestionType(), loopIndex, currentRecordIndex);

                // The builder found no stored value, so this row is where filling resumes; in
                // forward mode the outer loop stops too.
                if (!advanceEnabled)
                {
                    keepRendering = false;
                    break;
                }

                int n = loopIndex;
                int c = currentRecordIndex;
                // With advanceEnabled set, this only locks the row and switches its button to the
                // edit state; nothing is saved or advanced.
                handleNextAnswer(findTaggedView(n, c, buildViewTag(1, n, c)), loopIndex, currentRecordIndex);

                q_ = advanceQuestion(q_, loopIndex, currentRecordIndex, false, true);

                currentRecordIndex++;
            }
            l++;
        }

        // The replay flags are cleared, so later row builders behave as live filling.
        advanceEnabled = false;
        deletingRecord = false;

        if (forward)
        {
            int first = firstVisibleIndex;
            // In forward mode the window ends at the empty open record appended by
            // LoadRecordsTask. l equals last only when replay stopped in that record. Otherwise
            // the open record is dropped and filling resumes in the stopped record: e.g. 31
            // records, stopped in record 30 leaves l at 30, so the open record is removed and
            // lastVisibleIndex becomes 30.
            if (last - first != l - first)
            {
                int index = (Integer) loopRecords.keySet().toArray()[lastVisibleIndex - 1];
                loopRecords.remove(Integer.valueOf(index));

                lastVisibleIndex = loopRecords.size();
            }
            else
            {
                currentRecordIndex = 0;
            }
        }
        else
        {
            currentRecordIndex = 0;
        }
    }

    /**
     * Tapping a scan icon: in camera mode it starts the camera scanner and a scan. In Bluetooth
     * mode it hides the drag button and connects the paired device, through connectScanner when
     * scanManager handles that device, or otherwise through connectBtScanner while ScreenFragment
     * reports no connection.
     */
    private void onUpcScanButtonClicked()
    {
        try
        {
            if (scanManager.isCameraScanner())
            {
                startCameraScanner();
                startScan();
            }
            else if (scanManager.isBluetoothScanner())
            {
                scanDragButton.setVisibility(View.GONE);
                String deviceName = scanManager.getPairedDeviceName();
                if (deviceName != null)
                {
                    if (scanManager.canHandleDevice(deviceName))
                    {
                        connectScanner(deviceName);
                    }
                    else if (ScreenFragment.connectionState == ScreenFragment.Connected.False && !scanManager.canHandleDevice(deviceName))
                    {
                        // The icon stays unclickable until the FAILED broadcast or
                        // addDynamicLayout's connection check makes it clickable again.
                        upcScanButton.setClickable(false);
                        connectBtScanner(upcScanButton);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reloads a 20-record window around a one-based record number. It starts at number - 1, but no
     * later than size - 9 and no earlier than 0. E.g. 50 records: number 10 gives [9, 29), and
     * number 48 gives [41, 50) after capping.
     */
    private void reloadFromIndex(int index, boolean forceTop)
    {
        if (index > loopRecords.size() - 9)
        {
            firstVisibleIndex = loopRecords.size() - 9;
        }
        else
        {
            firstVisibleIndex = index - 1;
        }

        if (firstVisibleIndex <= 0) { firstVisibleIndex = 0; }

        lastVisibleIndex = firstVisibleIndex + 20;
        if (lastVisibleIndex > loopRecords.size()) { lastVisibleIndex = loopRecords.size(); }

        // All rows are rebuilt, so the answer lists must be rebuilt with them; leftover lists
        // would break the row-index match.
        answersByLoop.clear();

        Message msg = new Message();
        // arg1 102 makes handleRenderMessage clear every view first, and arg2 103 makes it scroll
        // near the top even when the window starts at position 0.
        msg.arg1 = 102;
        msg.arg2 = 103;

        rendering = true;

        // forceTop renders at once; otherwise the progress dialog is shown and the render is
        // posted 50 ms later through uiHandler.
        if (forceTop)
        {
            handleRenderMessage(msg, false);
        }
        else
        {
            loadingDialog = showProgressDialog(getActivity());
            uiHandler.sendMessageDelayed(msg, 50L);
        }
    }

    /**
     * Runs one render pass. arg1 102 rebuilds from scratch and 101 appends records below. After
     * rendering it keeps the view count bounded, scrolls to suit the pass, dismisses the progress
     * dialog and clears rendering.
     */
    private void handleRenderMessage(Message msg, final boolean isLoading)
    {
        // Reload from an earlier position
        if (msg.arg1 == 102)
        {
            contentLayout.removeAllViewsInLayout();
            contentLayout.requestLayout();
            contentLayout.refreshDrawableState();
        }

        renderLoops(isLoading);

        // Past 100 record views, the first 20 are dropped with their answer lists, so appending
        // stays bounded.
        if (msg.arg1 == 101 && contentLayout.getChildCount() > 100)
        {
            // Removal runs from view 19 down to 0, so the views still to be removed keep their
            // positions.
            for (int i = 19; i >= 0; i--)
            {
                // E.g. the tag "PARENTRECORDLAYOUTTAGPREFIX_120_-1" gives record id 120.
                int index = Integer.parseInt(((String) ((ViewGroup) contentLayout.getChildAt(i)).getTag()).split("_")[1]);
                answersByLoop.remove(Integer.valueOf(index));

                ViewGroup parentGroup = findRecordGroup(index);
                contentLayout.removeView(parentGroup);
            }

            contentLayout.refreshDrawableState();
        }

        final int scrollHint = msg.arg2;

        if (msg.arg1 == 101)
        {
            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // When the window reaches the last record, the initial load scrolls to the top
                    // of the last record view and later appends scroll fully down. Otherwise it
                    // scrolls by the content height and then 10 px back.
                    if (lastVisibleIndex == loopRecords.size())
                    {
                        if (isLoading)
                        {
                            View child = contentLayout.getChildAt(contentLayout.getChildCount() - 1);
                            scrollView.scrollTo(0, child.getTop());
                        }
                        else
                        {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }
                    else
                    {
                        scrollView.scrollBy(0, contentLayout.getBottom());
                        scrollView.scrollBy(0, -10);
                    }
                }
            });
        }
        else
        {
            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // After a rebuild the view is placed 10 px below the top, except when the
                    // window starts at position 0 without the 103 hint.
                    if (firstVisibleIndex != 0 || scrollHint == 103)
                    {
                        scrollView.scrollTo(0, contentLayout.getTop() + 10);
                    }
                }
            });
        }

        Dialog dialog = loadingDialog;
        if (dialog != null)
        {
            dialog.dismiss();
            loadingDialog = null;
        }

        rendering = false;
    }

    /**
     * A click on a radio answer. On a type 1 row it updates the selection; if no row is being
     * edited and the row's button is not yet shown as next, the row is locked and advanced at
     * once, so a radio choice on the live row needs no separate next tap.
     */
    private void handleAnswerClick(View v, int loopInd, int cInd, int answerId)
    {
        ShelfQuestion q = answersByLoop.get(loopInd).get(cInd);
        if (q.getAnswers() == null)
        {
            return;
        }

        if (q.getQuestionType() == 1)
        {
            updateAnswerSelection(q, v);

            // The target row is the edited one when an edit is active, otherwise the live row.
            int c = activeChildIndex == -1 ? currentRecordIndex : activeChildIndex;
            int n = activeRecordIndex == -1 ? loopIndex : activeRecordIndex;
            View nextButton = (ImageButton) findRowView(n, c, R.id.imgbtnnext);

            boolean nextShown = nextButton.getTag(R.string.isnexteditdone).equals(getString(R.string.isnext))
                    && nextButton.getVisibility() == View.VISIBLE;
            if (activeChildIndex == -1 && !nextShown)
            {
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setBackgroundResource(R.drawable.ic_custom_edit);
                nextButton.setTag(R.string.isnexteditdone, getString(R.string.isedit));

                LinearLayout layoutView = (LinearLayout) findChildLayout(loopInd, cInd).findViewWithTag(buildViewTag(3, loopInd, cInd));
                setViewsEnabled((LinearLayout) layoutView.getChildAt(1), false);
                ((LinearLayout) layoutView.getChildAt(0)).setEnabled(false);

                processNextQuestion(q, loopInd, cInd);
            }
        }
    }

    /**
     * Acts on a row button in one of three states kept under R.string.isnexteditdone. next answers
     * the live row and advances. edit opens an answered row for change and locks the live row.
     * done saves the change; when a radio change conflicts with its skip target, it asks to delete
     * the following rows first.
     */
    final void handleNextAnswer(final View v, final int loopInd, final int cInd)
    {
        final ShelfQuestion pos = answersByLoop.get(loopInd).get(cInd);
        boolean isNext = v.getTag(R.string.isnexteditdone).equals(getString(R.string.isnext));

        if (isNext)
        {
            // A false result (empty required field, invalid value, or a typed code sent for
            // lookup) leaves the row open for correction.
            if (saveEditedAnswer(pos, v, loopInd, cInd))
            {
                if (pos.getQuestionType() != 3)
                {
                    LinearLayout layoutView = (LinearLayout) findChildLayout(loopInd, cInd).findViewWithTag(buildViewTag(3, loopInd, cInd));
                    setViewsEnabled((LinearLayout) layoutView.getChildAt(1), false);
                    ((LinearLayout) layoutView.getChildAt(0)).setEnabled(false);
                }
                // During replay renderLoops advances itself, so only live filling advances here.
                if (!advanceEnabled) { processNextQuestion(pos, loopInd, cInd); }
            }
        }
        else if (v.getTag(R.string.isnexteditdone).equals(getString(R.string.isedit)))
        {
            // Only one row may be edited at a time, and none outside the record being re-filled.
            if (activeRecordIndex != -1 || (editMode && loopIndex != loopInd))
            {
                int l = 0;
                int c = 0;
                if (editMode && loopIndex != loopInd) { l = loopIndex; c = currentRecordIndex; }
                if (activeRecordIndex != -1) { l = activeRecordIndex; c = activeChildIndex; }

                showRecordInProgressDialog(l, c);
                return;
            }

            try
            {
                // Text rows select their content on focus so a new value replaces the old one.
                View uiElement = rootView.findViewWithTag(buildAnswerTag(loopInd, cInd, 1));
                if (uiElement instanceof IRIEditText)
                {
                    ((IRIEditText) uiElement).setSelectAllOnFocus(true);
                }
            }
            catch (Exception e) { }

            // A masked numeric field switches back to typing plain digits. The display view is
            // shown and non-digits are stripped, e.g. "12.50" becomes 1250.
            if ((pos.getQuestionType() == 6 || pos.getQuestionType() == 8 || pos.getQuestionType() == 7) && pos.getInputMask() != null
                    && !pos.getInputMask().contains("A") && !pos.getInputMask().contains("L"))
            {
                // Tag 1 is the raw entry field and tag 2 the formatted display view, which is
                // shown again while editing.
                View uiElement = rootView.findViewWithTag(buildAnswerTag(loopInd, cInd, 1));
                rootView.findViewWithTag(buildAnswerTag(loopInd, cInd, 2)).setVisibility(View.VISIBLE);

                IRIEditText editText = (IRIEditText) uiElement;

                long enteredValue = Long.valueOf(editText.getText().toString().replaceAll("[^0-9]", ""));
                String myResult = null;

                if (pos.getInputMask().contains("#"))
                {
                    myResult = applyInputMask(String.valueOf(enteredValue), pos.getInputMask());
                }
                editText.setText((myResult == null) ? String.valueOf(enteredValue) : myResult);
            }

            // The row becomes the edited row, and the scan icon and scan hint follow it from here.
            activeChildIndex = cInd;
            activeRecordIndex = loopInd;

            updateScanHint(loopInd, cInd);

            // In the edit state this copies the current answer into valueObject as the old value
            // for later comparison, and switches the button to done.
            saveEditedAnswer(pos, v, loopInd, cInd);

            // The live row is locked while another row is edited, so only one row takes input.
            if (loopIndex != -1)
            {
                LinearLayout layoutView = (LinearLayout) findChildLayout(loopIndex, currentRecordIndex).findViewWithTag(buildViewTag(3, loopIndex, currentRecordIndex));
                setViewsEnabled((LinearLayout) layoutView.getChildAt(1), false);
                ((LinearLayout) layoutView.getChildAt(0)).setEnabled(false);
            }

            LinearLayout layoutView = (LinearLayout) findChildLayout(loopInd, cInd).findViewWithTag(buildViewTag(3, loopInd, cInd));
            setViewsEnabled((LinearLayout) layoutView.getChildAt(1), true);
            ((LinearLayout) layoutView.getChildAt(0)).setEnabled(true);
        }
        else if (v.getTag(R.string.isnexteditdone).equals(getString(R.string.isdone)))
        {
            // A successful done unlocks the live row again, locks the edited row and ends the
            // edit.
            if (saveEditedAnswer(pos, v, loopInd, cInd))
            {
                if (loopIndex != -1)
                {
                    LinearLayout layoutView = (LinearLayout) findChildLayout(loopIndex, currentRecordIndex).findViewWithTag(buildViewTag(3, loopIndex, currentRecordIndex));
                    setViewsEnabled((LinearLayout) layoutView.getChildAt(1), true);
                    ((LinearLayout) layoutView.getChildAt(0)).setEnabled(true);
                }

                LinearLayout layoutView = (LinearLayout) findChildLayout(loopInd, cInd).findViewWithTag(buildViewTag(3, loopInd, cInd));
                setViewsEnabled((LinearLayout) layoutView.getChildAt(1), false);
                ((LinearLayout) layoutView.getChildAt(0)).setEnabled(false);

                activeChildIndex = -1;
                activeRecordIndex = -1;
            }
            else if (pos.getQuestionType() == 1)
            {
                DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        try
                        {
                            conflictFlag = false;
                            editMode = true;

                            ((ImageButton) v).setBackgroundResource(R.drawable.ic_custom_edit);
                            v.setTag(R.string.isnexteditdone, getString(R.string.isedit));

                            // The new record's position is saved only by the first re-fill, so
                            // advanceQuestion can return to it later.
                            if (pendingRecordIndex == -1)
                            {
                                pendingChildIndex = currentRecordIndex;
                                pendingRecordIndex = loopIndex;
                            }

                            currentRecordIndex = activeChildIndex;
                            loopIndex = activeRecordIndex;
                            activeChildIndex = -1;
                            activeRecordIndex = -1;

                            ArrayList<ShelfQuestion> answers = null;

                            Iterator<Map.Entry<Integer, ArrayList<ShelfQuestion>>> iter = answersByLoop.entrySet().iterator();
                            while (iter.hasNext())
                            {
                                Map.Entry<Integer, ArrayList<ShelfQuestion>> entry = iter.next();
                                if (entry.getKey().intValue() == loopInd)
                                {
                                    answers = entry.getValue();
                                    break;
                                }
                            }

                            HashMap<String, Object> values = new HashMap<>();
                            boolean hasLoopRecord = false;
                            ShelfQuestion q = null;

                            // Every row after cInd gets a null column value for the update. A
                            // column-less row at or before cInd marks a nested loop in the record,
                            // which changes how storage is updated below.
                            for (int i = 0; i < answers.size(); i++)
                            {
                                q = answers.get(i);

                                if (i > cInd)
                                {
                                    values.put(q.getDbColumnName(), null);
                                }
                                else if (answers.get(i).getDbColumnName() == null)
                                {
                                    hasLoopRecord = true;
                                }
                            }

                            ShelfQuestion nextQ = buildNextQuestion(pos);
                            // q is the last row of the record after the loop, so its lastUpdated
                            // stamp is the one refreshed.
                            long updated = q.lastUpdated = System.currentTimeMillis();

                            int version;

                            // With a nested loop the stored record is updated when storage holds
                            // records, and the changed answer is written when a question follows
                            // it. Without one, insertRecord is called with this row's column and
                            // its old value.
                            if (hasLoopRecord)
                            {
                                int recordCount = recordRepository.queryRecordCount(getActivity(), collectionData);

                                if (values.size() > 0 && recordCount != 0)
                                {
                                    TaskDataSource repository = recordRepository;
                                    Activity activity = getActivity();
                                    version = repository.updateRecord(activity, collectionData, values, groupDbColumn, q.getGroupId(), q.getRepeatCount(), parentLoopId);
                                }
                                else
                                {
                                    version = 0;
                                }

                                if (nextQ != null)
                                {
                                    TaskDataSource repository = recordRepository;
                                    Activity activity = getActivity();
                                    version = repository.updateAnswer(activity, collectionData, groupDbColumn, pos.getGroupId(), pos.getRepeatCount(),
                                            pos.getSortOrder(), pos.getDbColumnName(), pos.getLinkedObject(), pos.getValueObject());
                                }
                            }
                            else
                            {
                                version = recordRepository.insertRecord(getActivity(), collectionData, pos.getDbColumnName(),
                                        String.valueOf(pos.getValueObject()), groupDbColumn, pos.getGroupId(), pos.getRepeatCount(),
                                        pos.getSortOrder());
                            }

                            // A positive result means storage changed, so the change is committed
                            // and the collection time and idle timer refresh.
                            if (version > 0)
                            {
                                commitChanges();
                                recordRepository.commitChanges(getActivity(), collectionData);
                                updateCollectionTime(updated);

                                if (activityListener != null)
                                {
                                    Log.d(TAG, "Starting idle timer.");
                                    activityListener.startIdleTimer();
                                }
                            }

                            // The later rows leave the screen and the maps before the stored rows
                            // for this sequence number are deleted.
                            removeAnswersFrom(loopInd, cInd);

                            recordRepository.deleteRecord(getActivity(), collectionData, pos.getSequenceNumber(), pos.getGroupId(),
                                    pos.getRepeatCount(), -1, false);

                            LinearLayout layoutView = (LinearLayout) findChildLayout(loopInd, cInd).findViewWithTag(buildViewTag(3, loopInd, cInd));
                            LinearLayout tableView = (LinearLayout) layoutView.getChildAt(1);
                            setViewsEnabled(tableView, false);
                            ((LinearLayout) layoutView.getChildAt(0)).setEnabled(false);

                            // The newly selected radio id is parsed into the row's answer before
                            // advancing, so the next question follows the new choice.
                            int selected = selectRadioAnswer(loopInd, cInd, pos);
                            Object ansVal = parseAnswerValue(pos, String.valueOf(selected));
                            pos.setLinkedObject(ansVal);

                            processNextQuestion(pos, loopInd, cInd);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }
                };

                // Cancelling clears conflictFlag; the row stays in the done state.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        conflictFlag = false;
                    }
                };

                DialogHelper.showYesNoDialogFromResources(getActivity(), R.string.shelf_warning_title, R.string.delete_record, okButton, null, cancelListener);
            }
        }
    }

    /**
     * Removes every row after cInd from the record's container, its answer list and loopRecords.
     * It works from the last row down so the remaining indexes stay valid. E.g. six rows and cInd
     * 2 removes rows 5, 4 and 3. A nested-loop row drops the record's "loop_record_count" key.
     */
    private void removeAnswersFrom(int loopInd, int cInd)
    {
        ViewGroup parentGroup = findRecordContainer(loopInd);

        for (int i = parentGroup.getChildCount() - 1; i != cInd; i--)
        {
            View recordContainer = parentGroup.getChildAt(i);

            if (recordContainer != null)
            {
                parentGroup.removeView(recordContainer);
                ShelfQuestion pos = answersByLoop.get(loopInd).remove(i);

                LinkedHashMap<String, Object> record = loopRecords.get(loopInd);
                if (pos.getDbColumnName() == null)
                {
                    record.remove("loop_record_count");
                }
                else
                {
                    record.remove(pos.getDbColumnName());
                }
            }
        }

        contentLayout.refreshDrawableState();
    }

    /**
     * Exit is allowed only while the current record has no answered rows. It then returns result
     * code 100 with the group extras read in readExtras.
     */
    boolean canExitScreen()
    {
        if (currentRecordIndex > 0)
        {
            return false;
        }

        Intent intent = new Intent();
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("start_sequence_number", startSequenceNumber);
        intent.putExtra("group_loop_index", groupLoopIndex);
        intent.putExtra("group_is_required", groupRequired);
        getActivity().setResult(100, intent);
        return true;
    }

    /**
     * Marks an image row as blocked: counts cleared, blocked option selected, and the answer set
     * to IllustrationConfig.noIdValue + ":0:0". addImageLayout keeps a total equal to noIdValue
     * instead of recomputing it, so the blocked state survives a re-render. A row that had no
     * answer is then committed.
     */
    private void resetPictureCount(View v, ShelfQuestion q, boolean hasAnswer, int l, int c)
    {
        TextView capturedView = (IRITextView) ((LinearLayout) v.getParent()).findViewById(R.id.takePictureCountTextView);
        TextView transmittedView = (IRITextView) ((LinearLayout) v.getParent()).findViewById(R.id.transmittedCountTextView);

        v.setSelected(true);
        View takePictureLayout = (LinearLayout) ((LinearLayout) v.getParent()).findViewById(R.id.imagecameratakepictureLL);
        capturedView.setText("");
        transmittedView.setText("");
        takePictureLayout.setSelected(false);
        q.setLinkedObject(IllustrationConfig.noIdValue + ":0:0");

        if (!hasAnswer)
        {
            handleNextAnswer(findTaggedView(l, c, buildViewTag(1, l, c)), l, c);
        }
    }

    /**
     * A row with one full-width button, used for video and audio questions. Its answer tag routes
     * clicks through onClick.
     */
    private View addButtonGroup(ShelfQuestion q, String displayText, int specialType, int loopInd, int cInd)
    {
        Log.d(TAG, "addButtonGroup : ");

        ViewGroup container = createRecordLayout(q, specialType, loopInd, cInd);
        ViewGroup layout = (LinearLayout) container.getChildAt(1);

        IRIButton button = new IRIButton(getActivity());
        button.setText(displayText);
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.button_custom_background));
        button.setEnabled(true);
        button.setId(R.id.one);
        button.setTag(buildAnswerTag(loopInd, cInd, 1));
        button.setOnClickListener(this);

        LinearLayout.LayoutParams northParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 82);
        northParams.setMargins(38, 10, 38, 18);
        button.setLayoutParams(northParams);

        layout.addView(button);

        return container;
    }

    /**
     * Builds a check-box row. The stored answer is a "|"-separated list of answer ids, e.g. "3|7"
     * checks the boxes with ids 3 and 7, and the default value is used when nothing is stored. No
     * stored value outside edit mode stops replay at this row.
     */
    private View addCheckBoxGroup(ShelfQuestion q, int loopInd, int cInd)
    {
        List<CustomAnswerDetails> revisedList = q.getAnswers();

        ViewGroup container = createRecordLayout(q, -1, loopInd, cInd);
        ViewGroup parentLayout = (LinearLayout) container.getChildAt(1);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinkedHashMap<String, Object> record = loopRecords.get(q.getRepeatCount());
        Object ansNumber = (record != null) ? record.get(q.getDbColumnName()) : null;

        if (ansNumber == null && !editMode) { advanceEnabled = false; }

        if (ansNumber == null && q.getDefaultValue() != null)
        {
            ansNumber = q.getDefaultValue();
        }

        String[] ansArray = null;

        if (ansNumber != null)
        {
            q.setLinkedObject(ansNumber);
            ansArray = FormatUtils.splitString(String.valueOf(ansNumber), "|");
        }

        for (CustomAnswerDetails answer : revisedList)
        {
            IRICheckBox uiElement = (IRICheckBox) layoutInflater.inflate(R.layout.custom_check_box_button_layout, null);

            uiElement.setText(answer.getAnswerText());
            uiElement.setEnabled(true);
            uiElement.setId(answer.getAnswerId());
            uiElement.setTag(buildAnswerTag(loopInd, cInd, answer.getAnswerId()));
            // The exclusive flag is kept on each box for restoreExclusiveAnswers.
            uiElement.setTag(R.string.exclusive, Integer.valueOf(answer.getExclusive()));

            layout.addView(uiElement);

            if (ansArray != null)
            {
                for (int aIndex = 0; aIndex < ansArray.length; aIndex++)
                {
                    try
                    {
                        // Parts that are not numbers are skipped without a message.
                        if (answer.getAnswerId() == Integer.parseInt(ansArray[aIndex]))
                        {
                            uiElement.setChecked(true);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            uiElement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked)
                {
                    if (isChecked)
                    {
                        String key = (String) button.getTag();
                        // E.g. the tag "<prefix>_105_2_7" gives record 105, row 2 and answer id 7.
                        String[] splitValues = splitString(key, "_");
                        int loopInd = Integer.parseInt(splitValues[1]);
                        int cInd = Integer.parseInt(splitValues[2]);
                        int answerId = Integer.parseInt(splitValues[3]);
                        ShelfQuestion pos = answersByLoop.get(loopInd).get(cInd);

                        restoreExclusiveAnswers(button, pos, loopInd, cInd, answerId);
                    }
                }
            });
        }

        parentLayout.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return container;
    }

    /**
     * Shows or hides the delete button in a record's header.
     */
    private void setDeleteVisible(int loopInd, boolean showDelete)
    {
        View uiElement = (IRIButton) findRecordChildView(loopInd, 0).findViewById(R.id.deleterecord);

        if (uiElement != null)
        {
            if (showDelete) { uiElement.setVisibility(View.VISIBLE); }
            else { uiElement.setVisibility(View.GONE); }
        }
    }

    /**
     * Adds a column only once, so onDestroy removes each key once.
     */
    private void addCollectMethod(String name)
    {
        if (!collectMethods.contains(name))
        {
            collectMethods.add(name);
        }
    }

    /**
     * Asks before deleting a record, naming it by its current header title. deletingRecord is set
     * before the deletion so the rows rebuilt afterwards do not auto-start a camera scan.
     */
    private void confirmDeleteRecord(final int loopInd)
    {
        DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                try
                {
                    deletingRecord = true;
                    deleteLoopRecord(loopInd);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                }
            }
        };

        TextView recordTitle = (IRITextViewBold) findRecordChildView(loopInd, 0).findViewById(R.id.record_title);
        String title = recordTitle != null ? recordTitle.getText().toString() : "";

        String message = String.format(getResources().getString(R.string.delete_loop_record), title);
        DialogHelper.showYesNoContentDialog(getActivity(), getActivity().getString(R.string.shelf_warning_title), message, okButton, null, null);
    }

    /**
     * Builds the view for one question type and places it. A header (999) goes into contentLayout
     * and rows go into their record's container. During replay the container is collapsed, while
     * live filling expands it and scrolls after layout. The Bluetooth scan icon state is then
     * refreshed.
     */
    private void addDynamicLayout(ShelfQuestion q, int questionType, int loopInd, int cInd)
    {
        Log.d(TAG, "addDynamiclayout : questionType" + questionType);

        LinearLayout layout = null;

        switch (questionType)
        {
            // A nested-loop summary shows the record count kept under "loop_record_count", or 0
            // when none is stored yet.
            case 0:
            {
                LinkedHashMap<String, Object> record = loopRecords.get(q.getRepeatCount());
                Object count = null;
                if (record != null)
                {
                    count = record.get("loop_record_count");
                }
                if (count == null)
                {
                    count = 0;
                }
                layout = (LinearLayout) addLoopRecordLayout(q, ((Integer) count).intValue() + " " + getString(R.string.records_collected),
                        questionType, loopInd, cInd);
                break;
            }

            case 1:
                layout = (LinearLayout) addRadioGroup(q, loopInd, cInd);
                break;

            case 2:
                layout = (LinearLayout) addCheckBoxGroup(q, loopInd, cInd);
                break;

            case 999:
                layout = (LinearLayout) createRecordHeader(q, loopInd, cInd);
                break;

            case 4:
            case 5:
            case 9:
                // Types 4 and 5 get a scan button; type 9 gets a date picker instead.
                layout = (LinearLayout) addManualEntry(q, questionType != 9, loopInd, cInd);
                break;

            case 6:
            case 7:
            case 8:
                // A mask without A or L gets the currency entry, e.g. "##.##"; a mask such as
                // "AA-###" falls back to the plain entry.
                if (q.getInputMask() != null && !q.getInputMask().contains("A") && !q.getInputMask().contains("L"))
                {
                    layout = addCurrencyEntry(q, false, loopInd, cInd);
                    break;
                }
                layout = (LinearLayout) addManualEntry(q, false, loopInd, cInd);
                break;

            case 10:
                layout = (LinearLayout) addImageLayout(q, -1, loopInd, cInd);
                break;

            case 11:
                layout = (LinearLayout) addButtonGroup(q, getString(R.string.take_video), -1, loopInd, cInd);
                break;

            case 12:
                layout = (LinearLayout) addScanEntry(q, loopInd, cInd);
                break;

            case 13:
                layout = (LinearLayout) addButtonGroup(q, getString(R.string.record_audio), -1, loopInd, cInd);
                break;

            default:
                break;
        }

        // Headers are matched by the question's own type, which addLoopEndMarker sets to 999.
        if (999 == q.getQuestionType())
        {
            contentLayout.addView(layout);
        }
        else
        {
            ViewGroup recordGroup = findRecordGroup(loopInd);
            ViewGroup containerView = (ViewGroup) recordGroup.getChildAt(1);
            containerView.addView(layout);
            View downArrow = (IRIButton) recordGroup.findViewById(R.id.downarrow);

            boolean advancing = advanceEnabled;
            // Replayed records stay collapsed until tapped, keeping long lists short.
            if (advancing && !editMode)
            {
                if (downArrow != null)
                {
                    downArrow.setBackgroundResource(R.drawable.asccordian_arrow_collapsed);
                }
                containerView.setVisibility(View.GONE);
            }
            else
            {
                if (!advancing && containerView.getVisibility() == View.GONE)
                {
                    if (downArrow != null)
                    {
                        downArrow.setBackgroundResource(R.drawable.asccordian_arrow_expanded);
                    }
                    containerView.setVisibility(View.VISIBLE);
                }

                // While rendering, handleRenderMessage does the scrolling instead. Outside a
                // render, a live record scrolls to the bottom and a re-fill scrolls by 500 px.
                if (!rendering)
                {
                    if (!editMode)
                    {
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                    else
                    {
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.scrollBy(0, 500);
                            }
                        });
                    }
                }
            }
        }

        String deviceName = scanManager.getPairedDeviceName();
        // For a paired device that scanManager does not handle, the icon follows
        // ScreenFragment.connectionState and stays clickable only while not connected, so a tap
        // can reconnect.
        if (deviceName != null && !cameraScanner && !scanManager.canHandleDevice(deviceName))
        {
            ImageView scanButton = this.upcScanButton;
            if (scanButton != null)
            {
                scannerConnected = true;
                boolean paired = ScreenFragment.connectionState == ScreenFragment.Connected.True;
                scanButton.setImageResource(paired ? R.drawable.bt_scanner_paired : R.drawable.bt_scanner_not_paired);
                this.upcScanButton.setClickable(!paired);
            }
        }
    }

    /**
     * Shows or hides the pictures-captured marker in a record's header.
     */
    private void setImageCapturedVisible(int loopInd, boolean showCapture)
    {
        ImageView uiElement = (ImageView) findRecordChildView(loopInd, 0).findViewById(R.id.image_captured);

        if (uiElement != null)
        {
            if (showCapture) { uiElement.setVisibility(View.VISIBLE); }
            else { uiElement.setVisibility(View.GONE); }
        }
    }

    /**
     * Builds a text entry row for types 4, 5, 6 to 9 and any masked type that falls back here. It
     * restores the stored or default answer and sets length limits, keyboard and hint from the
     * column type and mask. It wires the scan icon, focus, the Enter key and the date picker.
     */
    private View addManualEntry(final ShelfQuestion q, final boolean showUpcButton, final int loopInd, final int cInd)
    {
        ViewGroup container = createRecordLayout(q, -1, loopInd, cInd);
        ViewGroup containerView = (LinearLayout) container.getChildAt(1);

        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.upc_manual_entry_layout, null);

        // The row also records which scanner type the settings name, for the icon choice below.
        if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER)
        {
            bluetoothScanner = true;
        }
        else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)
        {
            cameraScanner = true;
        }

        final IRIEditText uiElement = (IRIEditText) layout.findViewById(R.id.manualUpc);
        LinkedHashMap<String, Object> record = loopRecords.get(q.getRepeatCount());
        Object ansObj = (record != null) ? record.get(q.getDbColumnName()) : null;

        if (ansObj != null)
        {
            boolean emptyValue;
            if (q.getQuestionType() != 5 && q.getQuestionType() != 4)
            {
                // A stored zero counts as unanswered: 0.0 in a double column, or 0 in a UPC row.
                // In any other column a stored value is never treated as empty.
                emptyValue = q.getDbColumnType().equalsIgnoreCase("double") && ((Double) ansObj).doubleValue() == 0.0;
            }
            else
            {
                emptyValue = ((Long) ansObj).longValue() == 0L;
            }
            if (emptyValue)
            {
                ansObj = null;
            }
        }
        else
        {
            // No stored value outside edit mode marks this row as where replay stops.
            if (!editMode) { advanceEnabled = false; }
            if (q.getDefaultValue() != null) { ansObj = parseAnswerValue(q, q.getDefaultValue()); }
        }

        if (ansObj != null)
        {
            q.setLinkedObject(ansObj);
            if (isProMode && q.getQuestionType() == 4)
            {
                Long upcNumber = (Long) ansObj;
                String upc = recordRepository.toUpcString(upcNumber);
                // A UPC that already has pictures gets its validity from its system code. The same
                // check applies to a new UPC only in the record at position size - 2 (the last
                // stored one before the open record), and only when the number is not 9999999999
                // and checkUpc does not return 1. Any other record's UPC is marked invalid.
                if (upcNumbers.contains(ansObj))
                {
                    q.setValidUpc(isSupportedSystemCode(formatUpc(upc)));
                }
                else if (new ArrayList<>(loopRecords.keySet()).indexOf(Integer.valueOf(loopInd)) + 1 == loopRecords.size() - 1)
                {
                    if (upcNumber.longValue() != 9999999999L && recordRepository.checkUpc(upcNumber.longValue()) != 1)
                    {
                        q.setValidUpc(isSupportedSystemCode(formatUpc(upc)));
                    }
                    else
                    {
                        q.setValidUpc(false);
                    }
                }
                else
                {
                    q.setValidUpc(false);
                }
            }

            if (q.getQuestionType() != 5 && q.getQuestionType() != 4)
            {
                uiElement.setText(String.valueOf(ansObj));
            }
            else
            {
                uiElement.setText(formatUpc(recordRepository.toUpcString(((Long) ansObj).longValue())));
            }
        }

        // Date rows take no typing; a click opens the date picker. A missing mask becomes
        // IllustrationConfig.dateFormat, which the picker uses to parse and format.
        if (q.getQuestionType() == 9)
        {
            if (q.getInputMask() == null || q.getInputMask().length() == 0)
            {
                q.setInputMask(IllustrationConfig.dateFormat);
            }

            uiElement.setCursorVisible(false);
            uiElement.setFocusable(false);
            uiElement.setFocusableInTouchMode(false);
            uiElement.setOnClickListener(createDatePickerListener(q, uiElement, loopInd, cInd));
        }

        // upcScanButton ends up pointing at the most recently built row's icon, and every icon is
        // also kept in scanButtons.
        upcScanButton = (ImageView) layout.findViewById(R.id.upcImageView);
        scanButtons.add((ImageView) layout.findViewById(R.id.upcImageView));
        upcScanButton.setTag(buildViewTag(4, loopInd, cInd));
        upcScanButton.setClickable(true);

        String hintString = q.getInputMask();
        // The length limit comes from the mask length, else from maxLength. A double column with
        // maxLength uses the length of formatNumberPattern's pattern instead, e.g. mask "###"
        // limits input to 3 characters.
        long hintLength = (hintString != null) ? hintString.length() : 0L;
        float customLength = q.getMaxLength();

        if (customLength > 0.0F && q.getDbColumnType().equals("double"))
        {
            String myResult = FormatUtils.formatNumberPattern(customLength);
            if (myResult != null)
            {
                hintLength = myResult.length();
            }
        }

        uiElement.setSingleLine();

        if (!q.getDbColumnType().equalsIgnoreCase("integer") && !q.getDbColumnType().equalsIgnoreCase("double"))
        {
            if (q.getDbColumnType().equalsIgnoreCase("varchar") && q.getQuestionType() != 9)
            {
                int maxLength = (int) (hintLength > 0L ? hintLength : customLength > 0.0F ? customLength : 0.0F);
                if (maxLength > 0)
                {
                    uiElement.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }

                uiElement.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                // Text limits over 25 characters make the field multi-line.
                if (maxLength > 25) // Set for multi-line
                {
                    uiElement.setSingleLine(false);
                    uiElement.setPadding(30, 0, 0, 10);
                }
            }
            else if (q.getQuestionType() == 5 || q.getQuestionType() == 4)
            {
                // UPC rows without a limit from column type take at most 15 characters.
                uiElement.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            }
        }
        else
        {
            int maxLength = (int) (hintLength > 0L ? hintLength : customLength > 0.0F ? customLength : 0.0F);
            if (maxLength > 0)
            {
                uiElement.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

            if (q.getDbColumnType().equalsIgnoreCase("integer"))
            {
                uiElement.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else if (q.getDbColumnType().equalsIgnoreCase("double"))
            {
                uiElement.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }

        if (hintString != null)
        {
            if (q.getMaxLength() > 0.0F && q.getDbColumnType().equals("double"))
            {
                String myResult = FormatUtils.formatNumberPattern(q.getMaxLength());
                if (myResult != null) { hintString = myResult; }
            }

            uiElement.setHint(hintString);

            if (q.getQuestionType() == 8 || q.getQuestionType() == 6 || q.getQuestionType() == 7)
            {
                if (q.getQuestionType() == 6)
                {
                    // A type 6 mask that starts with a literal puts it in the field up front, e.g.
                    // "$###" starts the field with "$". A leading A or L switches to a text
                    // keyboard, and # or N to a number keyboard.
                    char zeroChar = hintString.charAt(0);
                    if (zeroChar != '#' && zeroChar != 'N')
                    {
                        if (zeroChar != 'A' && zeroChar != 'L')
                        {
                            uiElement.append("" + zeroChar);
                        }
                        else
                        {
                            uiElement.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    }
                    else
                    {
                        uiElement.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }

                // Switches the keyboard and inserts literal characters following the input mask
                uiElement.addTextChangedListener(new TextWatcher()
                {
                    String mask;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                        try
                        {
                            mask = (String) uiElement.getHint();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        try
                        {
                            // On typing, the mask character after the insert point decides. E.g.
                            // mask "##-##": the first digit (start 0) looks at '#' and keeps the
                            // number keyboard, and the second digit (start 1) looks at '-' and
                            // appends it. On deletion the mask character at the cursor chooses the
                            // keyboard.
                            if (before < count)
                            {
                                int nextPos = start + 1;
                                // Typing past the mask's end changes nothing.
                                if (nextPos >= mask.length()) { return; }

                                char keyChar = mask.charAt(nextPos);
                                if (keyChar != '#' && keyChar != 'N')
                                {
                                    if (keyChar != 'A' && keyChar != 'L')
                                    {
                                        uiElement.append("" + keyChar);
                                    }
                                    else
                                    {
                                        uiElement.setInputType(InputType.TYPE_CLASS_TEXT);
                                    }
                                }
                                else
                                {
                                    uiElement.setInputType(InputType.TYPE_CLASS_NUMBER);
                                }
                            }
                            else if (before > count)
                            {
                                char keyChar = mask.charAt(start);
                                if (keyChar != '#' && keyChar != 'N')
                                {
                                    if (keyChar == 'A' || keyChar == 'L')
                                    {
                                        uiElement.setInputType(InputType.TYPE_CLASS_TEXT);
                                    }
                                }
                                else
                                {
                                    uiElement.setInputType(InputType.TYPE_CLASS_NUMBER);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable paramEditable)
                    {
                    }
                });
            }
        }
        else
        {
            uiElement.setHint(getString(R.string.enter_values));
        }

        if (q.getQuestionType() == 5 || q.getQuestionType() == 4)
        {
            uiElement.setHint(R.string.upc_helpText);

            // In camera mode a UPC row shows the camera icon. When it is empty, vision scan is
            // enabled and no deletion is rebuilding rows, the scan starts by itself 100 ms later.
            if (cameraScanner && showUpcButton)
            {
                setScanIcon(upcScanButton, 4);
                if (uiElement.getText().toString().isEmpty() && scanManager.isVisionScanEnabled() && !deletingRecord)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            startScan();
                        }
                    }, 100L);
                }
            }
            else
            {
                boolean btScanner = bluetoothScanner;
                // In Bluetooth mode the icon shows whether the scanner is connected.
                if (btScanner && scannerConnected && showUpcButton)
                {
                    setScanIcon(upcScanButton, 2);
                }
                else if (btScanner && !scannerConnected && showUpcButton)
                {
                    setScanIcon(upcScanButton, 3);
                }
            }
        }

        if (!showUpcButton)
        {
            upcScanButton.setVisibility(View.GONE);
        }

        upcScanButton.setOnLongClickListener(this);
        upcScanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onUpcScanButtonClicked();
            }
        });

        // The drag button's listener is set again for each row, with the same behaviour as in
        // initViews.
        scanDragButton.setDragButtonClickListener(new DragImageView.OnDragButtonClickListener()
        {
            @Override
            public void onClick()
            {
                if (hasEnabledScanButton())
                {
                    startScan();
                }
            }
        });

        uiElement.setId(R.id.one);
        uiElement.setTag(buildAnswerTag(loopInd, cInd, 1));

        // A live text row (not UPC or date) takes focus, and after 150 ms the keyboard opens with
        // the content selected.
        if (!advanceEnabled && q.getQuestionType() != 5 && q.getQuestionType() != 4 && q.getQuestionType() != 9)
        {
            uiElement.requestFocus();
            uiElement.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        uiElement.requestFocus();
                        mgr.showSoftInput(uiElement, 0);
                        uiElement.selectAll();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                    }
                }
            }, 150L);
        }

        uiElement.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // Enter, Done or Next on a UPC row sends the typed code as keyed input ("K") to
                // CollectionDatabase instead of saving it here. Other rows commit through
                // handleNextAnswer on the edited row if any, else the live row.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    try
                    {
                        String uiAnswer = uiElement.getText().toString();

                        if (q.getQuestionType() == 5 || q.getQuestionType() == 4)
                        {
                            if (uiAnswer != null && uiAnswer.length() > 0)
                            {
                                String upc = stripWhitespace(uiAnswer);
                                scanMode = "K";
                                String mode = collectionData.mode;
                                if (mode != null && mode.equals("PRO"))
                                {
                                    CollectionDatabase.getInstance(getActivity()).submitScan(upc, "K", false, false, true);
                                }
                                else
                                {
                                    CollectionDatabase.getInstance(getActivity()).submitCode(upc, "K");
                                }
                            }
                            return false;
                        }

                        int c = activeChildIndex == -1 ? currentRecordIndex : activeChildIndex;
                        int n = activeRecordIndex == -1 ? loopIndex : activeRecordIndex;

                        View nextButton = findTaggedView(loopInd, cInd, buildViewTag(1, loopInd, cInd));
                        handleNextAnswer(nextButton, n, c);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                    }
                }
                return false;
            }
        });

        uiElement.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Touching the field closes the camera scan view when vision scan is configured
                // with saved scan type index 0, so the keyboard can be used.
                if (visionScanFragment != null && visionScanFragment.isVisible())
                {
                    int pref = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
                    if (visionScanFragment != null && scanManager.isVisionScanEnabled() && pref == 0)
                    {
                        removeVisionScan();
                    }
                }
                return false;
            }
        });

        containerView.addView(layout);

        return container;
    }

    /**
     * Returns true when the row's button may move to its next state. edit stores the old answer in
     * valueObject and switches to done. done reads the new value by type, writes it through
     * updateAnswer and loopRecords when it differs, and switches back to edit. next only parses
     * the live row's answer into linkedObject; advanceQuestion writes it when the record
     * completes.
     */
    private boolean saveEditedAnswer(ShelfQuestion q, View src, int loopInd, int cInd)
    {
        if (!src.getTag(R.string.isnexteditdone).equals(getString(R.string.isnext)))
        {
            if (src.getTag(R.string.isnexteditdone).equals(getString(R.string.isedit)))
            {
                q.setValueObject(q.getLinkedObject());
                ((ImageButton) src).setBackgroundResource(R.drawable.ic_custom_edit_done);
                src.setTag(R.string.isnexteditdone, getString(R.string.isdone));
                return true;
            }

            if (src.getTag(R.string.isnexteditdone).equals(getString(R.string.isdone)))
            {
                // Text-field types are handled in the else branch below; the others read their
                // value from check boxes, radio buttons or the stored picture counts.
                int type = q.getQuestionType();
                if (type != 6 && type != 7 && type != 8 && type != 12 && type != 4 && type != 9 && type != 5)
                {
                    if (type == 2)
                    {
                        String checked = collectCheckedAnswers(loopInd, cInd, q);
                        // A required check-box row with nothing checked is refused.
                        if (q.getRequiredQuestion() != 0 && checked.length() == 0)
                        {
                            DialogHelper.showOkDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.shelf_error_title),
                                    getActivity().getResources().getString(R.string.input_field_error), null, null);
                            return false;
                        }

                        q.setLinkedObject(parseAnswerValue(q, checked));

                        if (q.getValueObject() != q.getLinkedObject())
                        {
                            long updated = System.currentTimeMillis();
                            if (recordRepository.updateAnswer(getActivity(), collectionData, groupDbColumn, q.getGroupId(), q.getRepeatCount(),
                                    q.getSortOrder(), q.getDbColumnName(), q.getLinkedObject(), q.getValueObject()) > 0)
                            {
                                loopRecords.get(q.getRepeatCount()).put(q.getDbColumnName(), q.getLinkedObject());
                                commitChanges();
                                recordRepository.commitChanges(getActivity(), collectionData);
                                updateCollectionTime(updated);

                                if (activityListener != null)
                                {
                                    Log.d(TAG, "Starting idle timer.");
                                    activityListener.startIdleTimer();
                                }
                            }
                        }
                    }
                    else if (type == 10)
                    {
                        if (q.getValueObject() != q.getLinkedObject())
                        {
                            long updated = System.currentTimeMillis();
                            // Image answers are compared by total, e.g. old "3:1:2" and new
                            // "5:1:4" store 5 over 3.
                            String[] oldParts = ((String) q.getValueObject()).split(":");
                            String[] newParts = ((String) q.getLinkedObject()).split(":");
                            Integer oldCount = Integer.parseInt(oldParts[0]);
                            Integer newCount = Integer.parseInt(newParts[0]);

                            if (recordRepository.updateAnswer(getActivity(), collectionData, groupDbColumn, q.getGroupId(), q.getRepeatCount(),
                                    q.getSortOrder(), q.getDbColumnName(), newCount, oldCount) > 0)
                            {
                                loopRecords.get(q.getRepeatCount()).put(q.getDbColumnName(), q.getLinkedObject());
                                commitChanges();
                                recordRepository.commitChanges(getActivity(), collectionData);
                                updateCollectionTime(updated);

                                if (activityListener != null)
                                {
                                    Log.d(TAG, "Starting idle timer.");
                                    activityListener.startIdleTimer();
                                }
                            }
                        }
                    }
                    else if (type == 1)
                    {
                        // A different answer with a different skip target conflicts with the following answers
                        if (activeRecordIndex != -1 && activeChildIndex != -1 && q.getValueObject() != q.getLinkedObject())
                        {
                            // Finds the skip targets of the old and new answer ids, e.g. old
                            // answer skipping to 12 and new to 15 sets conflictFlag; equal targets
                            // clear it.
                            int oldSkip = 0;
                            int newSkip = 0;
                            for (CustomAnswerDetails answer : q.getAnswers())
                            {
                                if (((Integer) q.getValueObject()).intValue() == answer.getAnswerId())
                                {
                                    oldSkip = answer.getSkipToSequence();
                                    continue;
                                }
                                if (((Integer) q.getLinkedObject()).intValue() == answer.getAnswerId())
                                {
                                    newSkip = answer.getSkipToSequence();
                                }
                            }

                            if (oldSkip != newSkip)
                            {
                                conflictFlag = true;
                            }
                            else
                            {
                                conflictFlag = false;
                            }
                        }

                        // A conflicting radio change is refused here, and handleNextAnswer's done
                        // branch then asks to delete the following rows.
                        if (conflictFlag)
                        {
                            return false;
                        }

                        q.setLinkedObject(selectRadioAnswer(loopInd, cInd, q));

                        if (q.getValueObject() != q.getLinkedObject())
                        {
                            long updated = System.currentTimeMillis();
                            if (recordRepository.updateAnswer(getActivity(), collectionData, groupDbColumn, q.getGroupId(), q.getRepeatCount(),
                                    q.getSortOrder(), q.getDbColumnName(), q.getLinkedObject(), q.getValueObject()) > 0)
                            {
                                loopRecords.get(q.getRepeatCount()).put(q.getDbColumnName(), q.getLinkedObject());
                                commitChanges();
                                recordRepository.commitChanges(getActivity(), collectionData);
                                updateCollectionTime(updated);

                                if (activityListener != null)
                                {
                                    Log.d(TAG, "Starting idle timer.");
                                    activityListener.startIdleTimer();
                                }
                            }
                        }
                    }
                }
                else
                {
                    View uiElement = rootView.findViewWithTag(buildAnswerTag(loopInd, cInd, 1));

                    if (uiElement instanceof IRIEditText)
                    {
                        IRIEditText editText = (IRIEditText) uiElement;
                        editText.setSelection(editText.getText().length());

                        String originInput;
                        // Masked numeric rows read the formatted display view; an empty entry
                        // field counts as no answer.
                        if (type != 6 && type != 8 && type != 7 || q.getInputMask() == null || q.getInputMask().contains("A")
                                || q.getInputMask().contains("L"))
                        {
                            originInput = editText.getText().toString();
                        }
                        else
                        {
                            originInput = ((IRITextView) rootView.findViewWithTag(buildAnswerTag(loopInd, cInd, 2))).getText().toString();
                            if (editText.getText().length() == 0)
                            {
                                originInput = null;
                            }
                        }

                        // A required row with no input is refused with an error dialog.
                        if (q.getRequiredQuestion() != 0 && (originInput == null || originInput.length() == 0))
                        {
                            DialogHelper.showOkDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.shelf_error_title),
                                    getActivity().getResources().getString(R.string.input_field_error), null, null);
                            return false;
                        }

                        if (originInput != null && originInput.length() != 0)
                        {
                            if (type == 4 || type == 5 || type == 12)
                            {
                                if (type != 12)
                                {
                                    originInput = stripWhitespace(originInput);
                                }

                                // A changed code is not saved here. It is sent to
                                // CollectionDatabase as keyed input ("K"), and false keeps the row
                                // unsaved.
                                if (!String.valueOf(q.getLinkedObject()).equalsIgnoreCase(originInput))
                                {
                                    scanMode = "K";
                                    String mode = collectionData.mode;
                                    if (mode != null && mode.equals("PRO"))
                                    {
                                        CollectionDatabase.getInstance(getActivity()).submitScan(originInput, "K", false, false, true);
                                    }
                                    else
                                    {
                                        CollectionDatabase.getInstance(getActivity()).submitBarcode(originInput, "K", type == 12, true);
                                    }
                                    return false;
                                }
                            }

                            boolean update;
                            if (type == 9)
                            {
                                update = true;
                            }
                            else if (type != 4 && type != 5 && type != 12)
                            {
                                // Other types are checked by validateInput against the column
                                // type, mask, min, max and maximum length.
                                update = validateInput(originInput, q.getDbColumnType(), q.getInputMask(), q.getMinValue(), q.getMaxValue(), q.getMaxLength());
                            }
                            else
                            {
                                // An unchanged code is accepted, and the collection method ("K"
                                // typed, "C" camera) is put into defaultValues with the column
                                // noted for cleanup.
                                addCollectMethod("Collect_method");
                                IllustrationConfig.putIgnoreCase(defaultValues, "Collect_method", scanMode);
                                update = true;
                            }

                            if (!update)
                            {
                                return false;
                            }

                            Object ansVal = parseAnswerValue(q, originInput);

                            // The entry field of a masked numeric row shows the parsed value again
                            // (formatDecimal for type 8), and the display view hides.
                            if ((type == 6 || type == 8 || type == 7) && q.getInputMask() != null && !q.getInputMask().contains("A")
                                    && !q.getInputMask().contains("L"))
                            {
                                View decimalView = rootView.findViewWithTag(buildAnswerTag(loopInd, cInd, 2));
                                editText.setMaxLength(q.getInputMask().length());

                                String myResult;
                                if (type == 8)
                                {
                                    myResult = formatDecimal(ansVal, q.getInputMask());
                                }
                                else
                                {
                                    myResult = null;
                                }
                                editText.setText((myResult == null) ? String.valueOf(ansVal) : myResult);
                                editText.setSelection(editText.getText().length());
                                decimalView.setVisibility(View.GONE);
                            }

                            q.setLinkedObject(ansVal);

                            // A pro-mode UPC row is not written here.
                            if (q.getValueObject() != q.getLinkedObject() && (!isProMode || type != 4))
                            {
                                long updated = System.currentTimeMillis();
                                if (recordRepository.updateAnswer(getActivity(), collectionData, groupDbColumn, q.getGroupId(), q.getRepeatCount(),
                                        q.getSortOrder(), q.getDbColumnName(), q.getLinkedObject(), q.getValueObject()) > 0)
                                {
                                    loopRecords.get(q.getRepeatCount()).put(q.getDbColumnName(), q.getLinkedObject());
                                    commitChanges();
                                    recordRepository.commitChanges(getActivity(), collectionData);
                                    updateCollectionTime(updated);

                                    if (activityListener != null)
                                    {
                                        Log.d(TAG, "Starting idle timer.. SaveUPC number");
                                        activityListener.startIdleTimer();
                                    }
                                }
                            }
                        }
                    }
                }

                src.setTag(R.string.isnexteditdone, getString(R.string.isedit));
                ((ImageButton) src).setBackgroundResource(R.drawable.ic_custom_edit);
            }
            return true;
        }

        // The next state is accepted only when no row is edited and the row belongs to the record
        // being filled (or no re-fill is running); otherwise the warning below names the blocking
        // row.
        int active = activeRecordIndex;
        if (active == -1)
        {
            boolean editing = editMode;
            if (!editing || loopIndex == loopInd)
            {
                if (!advanceEnabled || editing)
                {
                    int type = q.getQuestionType();
                    if (type != 6 && type != 7 && type != 8 && type != 9 && type != 12 && type != 4 && type != 5)
                    {
                        if (type == 2)
                        {
                            String checked = collectCheckedAnswers(loopInd, cInd, q);
                            if (q.getRequiredQuestion() != 0 && checked.length() == 0)
                            {
                                DialogHelper.showOkDialog(getActivity(),
                                        getActivity().getResources().getString(R.string.shelf_error_title),
                                        getActivity().getResources().getString(R.string.input_field_error), null, null);
                                return false;
                            }
                            q.setLinkedObject(parseAnswerValue(q, checked));
                        }
                        else if (type == 1)
                        {
                            q.setLinkedObject(parseAnswerValue(q, String.valueOf(selectRadioAnswer(loopInd, cInd, q))));
                        }
                        else if (type == 10 && q.getLinkedObject() == null)
                        {
                            DialogHelper.showOkDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.shelf_error_title),
                                    getActivity().getResources().getString(R.string.Image_needed), null, null);
                            return false;
                        }
                    }
                    else
                    {
                        View uiElement = rootView.findViewWithTag(buildAnswerTag(loopInd, cInd, 1));

                        if (uiElement instanceof IRIEditText)
                        {
                            IRIEditText editText = (IRIEditText) uiElement;
                            editText.setSelection(editText.getText().length());

                            String originInput;
                            if (type != 6 && type != 8 && type != 7 || q.getInputMask() == null || q.getInputMask().contains("A")
                                    || q.getInputMask().contains("L"))
                            {
                                originInput = editText.getText().toString();
                            }
                            else
                            {
                                originInput = ((IRITextView) rootView.findViewWithTag(buildAnswerTag(loopInd, cInd, 2))).getText().toString();
                                if (editText.getText().length() == 0)
                                {
                                    originInput = null;
                                }
                            }

                            if (q.getRequiredQuestion() != 0 && (originInput == null || originInput.length() == 0))
                            {
                                DialogHelper.showOkDialog(getActivity(),
                                        getActivity().getResources().getString(R.string.shelf_error_title),
                                        getActivity().getResources().getString(R.string.input_field_error), null, null);
                                return false;
                            }

                            if (originInput != null && originInput.length() != 0)
                            {
                                if (type == 4 || type == 5 || type == 12)
                                {
                                    if (type != 12)
                                    {
                                        originInput = stripWhitespace(originInput);
                                    }

                                    if (!String.valueOf(q.getLinkedObject()).equalsIgnoreCase(originInput))
                                    {
                                        scanMode = "K";
                                        String mode = collectionData.mode;
                                        if (mode != null && mode.equals("PRO"))
                                        {
                                            CollectionDatabase.getInstance(getActivity()).submitScan(originInput, "K", false, false, true);
                                        }
                                        else
                                        {
                                            CollectionDatabase.getInstance(getActivity()).submitBarcode(originInput, "K", type == 12, true);
                                        }
                                        return false;
                                    }
                                }

                                boolean update;
                                // During replay stored values are not validated again.
                                if (type != 9 && !advanceEnabled)
                                {
                                    if (type != 4 && type != 5 && type != 12)
                                    {
                                        update = validateInput(originInput, q.getDbColumnType(), q.getInputMask(), q.getMinValue(), q.getMaxValue(), q.getMaxLength());
                                    }
                                    else
                                    {
                                        addCollectMethod("Collect_method");
                                        IllustrationConfig.putIgnoreCase(defaultValues, "Collect_method", scanMode);
                                        update = true;
                                    }
                                }
                                else
                                {
                                    update = true;
                                }

                                if (!update)
                                {
                                    return false;
                                }

                                Object ansVal = parseAnswerValue(q, originInput);

                                if ((type == 6 || type == 8 || type == 7) && q.getInputMask() != null
                                        && !q.getInputMask().contains("A") && !q.getInputMask().contains("L"))
                                {
                                    View decimalView = rootView.findViewWithTag(buildAnswerTag(loopInd, cInd, 2));
                                    editText.setMaxLength(q.getInputMask().length());

                                    String myResult;
                                    if (type == 8)
                                    {
                                        myResult = formatDecimal(ansVal, q.getInputMask());
                                    }
                                    else
                                    {
                                        myResult = null;
                                    }
                                    editText.setText((myResult == null) ? String.valueOf(ansVal) : myResult);
                                    editText.setSelection(editText.getText().length());
                                    decimalView.setVisibility(View.GONE);
                                }

                                q.setLinkedObject(ansVal);
                            }
                        }
                    }
                }

                ((ImageButton) src).setBackgroundResource(R.drawable.ic_custom_edit);
                src.setTag(R.string.isnexteditdone, getString(R.string.isedit));
                return true;
            }
        }

        int l;
        int c;
        // The warning names the re-filled record's current row, or the edited row when one is
        // active.
        if (editMode && (l = loopIndex) != loopInd)
        {
            c = currentRecordIndex;
        }
        else
        {
            l = 0;
            c = 0;
        }
        if (active != -1)
        {
            c = activeChildIndex;
        }
        else
        {
            active = l;
        }
        showRecordInProgressDialog(active, c);
        return false;
    }

    /**
     * Builds a record's header group. The outer view and the header carry the record id in their
     * tags, and the delete button carries the id as an Integer that onClick reads back. The delete
     * button stays hidden until advanceQuestion finds the record complete.
     */
    private ViewGroup createRecordHeader(ShelfQuestion q, int loopInd, int recordNumber)
    {
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.custom_loop_header_layout, null);
        layout.setTag(parentRecordTag(loopInd, -1));

        ViewGroup headerLayout = (ViewGroup) layout.getChildAt(0);
        headerLayout.setTag(recordPrefixTag(loopInd, -1));
        headerLayout.setOnClickListener(this);

        ((IRITextViewBold) headerLayout.findViewById(R.id.record_title))
                .setText(String.format(getActivity().getString(R.string.record_title), Integer.valueOf(recordNumber)));

        View deleteButton = (IRIButton) headerLayout.findViewById(R.id.deleterecord);
        deleteButton.setTag(Integer.valueOf(loopInd));
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);

        return layout;
    }

    /**
     * The question after q within the group, or null at the group's end.
     */
    ShelfQuestion buildNextQuestion(ShelfQuestion q)
    {
        return questionCache.buildNextQuestion(q, false, groupNumber, subTaskType);
    }

    /**
     * The first row of a new record: the question after the repeat start question.
     */
    ShelfQuestion firstRecordQuestion(ShelfQuestion repeatStartQuestion)
    {
        return buildNextQuestion(repeatStartQuestion);
    }

    View.OnClickListener createDatePickerListener(ShelfQuestion q, IRIEditText uiElement, int loopInd, int cInd)
    {
        return new RepeatDatePickerClickListener(this, q, uiElement, loopInd, cInd);
    }

    /**
     * Result of the pro-mode UPC check: 0 the UPC is already captured in this group, 1 it is
     * known (or the check was skipped), 2 it is new and needs pictures, which makes it valid.
     */
    private boolean handleUpcCheckResult(int checkResult)
    {
        return checkResult == 2;
    }

    /**
     * A prompt tone tells the collector that the UPC needs pictures.
     */
    private void notifyUpcValidated()
    {
        playPromptTone();
    }

    /**
     * Answers are appended in row order, so the index of a row's answer in the list equals the row
     * index callers pass to get.
     */
    void addAnswer(int loopInd, ShelfQuestion q)
    {
        if (answersByLoop.containsKey(loopInd))
        {
            answersByLoop.get(loopInd).add(q);
        }
        else
        {
            ArrayList<ShelfQuestion> answers = new ArrayList<>();
            answers.add(q);
            answersByLoop.put(loopInd, answers);
        }
    }

    /**
     * Builds an image row. The stored value "total:transmitted:captured" is shown as captured and
     * transmitted counts; a total equal to IllustrationConfig.noIdValue shows the blocked option.
     * In pro mode the blocked option is hidden, and an empty row with nothing transmitted opens
     * the camera by itself through message 104.
     */
    private View addImageLayout(ShelfQuestion q, int questionType, int loopInd, int cInd)
    {
        Log.d(TAG, "addImageLayout to launch imaging module : ");

        ViewGroup container = createRecordLayout(q, questionType, loopInd, cInd);
        ViewGroup layout = (LinearLayout) container.getChildAt(1);

        LinearLayout recordTableLayout = (LinearLayout) layoutInflater.inflate(R.layout.custom_image_record_layout, null);
        recordTableLayout.setTag(buildAnswerTag(loopInd, cInd, 1));
        LinearLayout blockedLayout = (LinearLayout) recordTableLayout.findViewById(R.id.imagecameraBlockedLL);
        LinearLayout takePictureLayout = (LinearLayout) recordTableLayout.findViewById(R.id.imagecameratakepictureLL);

        if (isProMode)
        {
            blockedLayout.setVisibility(View.GONE);
            takePictureLayout.setBackground(getResources().getDrawable(R.drawable.section_input_blue_btn_bkgrnd));
        }
        else
        {
            blockedLayout.setOnClickListener(this);
            blockedLayout.setTag(buildAnswerTag(loopInd, cInd, 2));
            takePictureLayout.setBackground(getResources().getDrawable(R.drawable.button_camera_selector));
        }
        takePictureLayout.setOnClickListener(this);
        takePictureLayout.setTag(buildAnswerTag(loopInd, cInd, 3));

        TextView capturedView = (IRITextView) takePictureLayout.findViewById(R.id.takePictureCountTextView);
        TextView transmittedView = (IRITextView) recordTableLayout.findViewById(R.id.transmittedCountTextView);

        Object val = null;
        LinkedHashMap<String, Object> record = loopRecords.get(q.getRepeatCount());
        if (record != null)
        {
            val = record.get(q.getDbColumnName());
        }

        // Stored as "total:transmitted:captured"
        String[] split = ((String) (val == null ? "0:0:0" : val)).split(":");
        // The total is recomputed from the two counts unless it marks the blocked state, e.g.
        // "0:2:3" becomes "5:2:3".
        int total = Integer.parseInt(split[0]);
        int transmittedCnt = Integer.parseInt(split[1]);
        int capturedCnt = Integer.parseInt(split[2]);
        int sum = transmittedCnt + capturedCnt;

        if (total != IllustrationConfig.noIdValue)
        {
            total = sum;
        }

        String countValue = total + ":" + transmittedCnt + ":" + capturedCnt;

        // No pictures outside edit mode stops replay at this row.
        if (total == 0)
        {
            if (!editMode)
            {
                advanceEnabled = false;
            }
            if (isProMode && transmittedCnt == 0)
            {
                Message m = new Message();
                m.arg1 = loopInd;
                m.arg2 = cInd;
                m.what = 104;
                uiHandler.sendMessageDelayed(m, 50L);
            }
        }
        else
        {
            if (total == IllustrationConfig.noIdValue)
            {
                blockedLayout.setSelected(true);
            }
            else
            {
                setImageCapturedVisible(loopInd, true);
                capturedView.setText("(" + capturedCnt + ")");
                transmittedView.setText("(" + transmittedCnt + ")");
                takePictureLayout.setSelected(true);
            }
            q.setLinkedObject(countValue);
        }

        LinearLayout.LayoutParams northParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        northParams.setMargins(38, 10, 38, 18);
        layout.addView(recordTableLayout, northParams);

        return container;
    }

    /**
     * Puts a record's answers into defaultValues (put true) or removes them (put false). Image
     * answers go in as their total.
     */
    private void loadLoopAnswers(int loopInd, boolean put)
    {
        ArrayList<ShelfQuestion> answers = null;

        Iterator<Map.Entry<Integer, ArrayList<ShelfQuestion>>> iter = answersByLoop.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<Integer, ArrayList<ShelfQuestion>> entry = iter.next();
            if (entry.getKey().intValue() == loopInd)
            {
                answers = entry.getValue();
                break;
            }
        }

        if (answers != null)
        {
            for (int i = 0; i < answers.size(); i++)
            {
                ShelfQuestion q = answers.get(i);
                if (q.getDbColumnName() != null && q.getLinkedObject() != null)
                {
                    if (put)
                    {
                        Object value = q.getLinkedObject();
                        if (q.getQuestionType() == 10)
                        {
                            value = Integer.parseInt(((String) value).split(":")[0]);
                        }
                        IllustrationConfig.putIgnoreCase(defaultValues, q.getDbColumnName(), value);
                    }
                    else
                    {
                        IllustrationConfig.removeKey(defaultValues, q.getDbColumnName());
                    }
                }
            }
        }
    }

    /**
     * Builds a nested-loop summary row showing the collected record count. A click on its body
     * goes to onClick, which opens the nested loop.
     */
    private View addLoopRecordLayout(ShelfQuestion q, String displayText, int specialType, int loopInd, int cInd)
    {
        Log.d(TAG, "addButtonGroup : ");

        LinearLayout layout = createRecordLayout(q, specialType, loopInd, cInd);
        ViewGroup containerView = (LinearLayout) layout.getChildAt(1);
        layout.setTag(buildViewTag(3, loopInd, cInd));

        LinearLayout recordView = (LinearLayout) layoutInflater.inflate(R.layout.custom_loop_record_layout, null);
        recordView.setTag(buildAnswerTag(loopInd, cInd, 1));
        recordView.setOnClickListener(this);

        IRITextView collectedView = (IRITextView) recordView.findViewById(R.id.recordCollectedView);
        collectedView.setText(displayText);
        collectedView.setEnabled(true);

        LinearLayout.LayoutParams northParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 82);
        northParams.setMargins(38, 10, 38, 5);
        containerView.addView(recordView, northParams);

        return layout;
    }

    /**
     * Sets the scan icon of the current row (the edited one, else the live one) when it is a UPC
     * or scan row. Camera mode uses icon 4, and a Bluetooth scanner uses 2 when connected or 3
     * when not.
     */
    private void updateScanHint(int loopInd, int cInd)
    {
        int c = activeChildIndex;
        if (c == -1) { c = currentRecordIndex; }

        int n = activeRecordIndex;
        if (n == -1) { n = loopIndex; }

        if (c == -1) { return; }

        ShelfQuestion pos = answersByLoop.get(n).get(c);
        if (pos.getQuestionType() == 5 || pos.getQuestionType() == 4 || pos.getQuestionType() == 12)
        {
            if (cameraScanner)
            {
                setScanIcon(null, 4);
            }
            else
            {
                boolean btScanner = bluetoothScanner;
                if (btScanner && scannerConnected)
                {
                    setScanIcon(null, 2);
                }
                else if (btScanner && !scannerConnected)
                {
                    setScanIcon(null, 3);
                }
            }
        }
    }

    /**
     * Builds a radio row. A stored 0 counts as unanswered, and an unanswered row stops replay and
     * hides the next button until handleAnswerClick shows it. A default value preselects an
     * answer.
     */
    private View addRadioGroup(ShelfQuestion q, int loopInd, int cInd)
    {
        Log.d(TAG, "addRadioButton start");

        List<CustomAnswerDetails> revisedList = q.getAnswers();

        LinearLayout layout = createRecordLayout(q, -1, loopInd, cInd);
        ViewGroup containerView = (LinearLayout) layout.getChildAt(1);

        CustomRadioGroup rg = new CustomRadioGroup(getActivity());
        LinkedHashMap<String, Object> record = loopRecords.get(q.getRepeatCount());
        Object ansNumber = (record != null) ? record.get(q.getDbColumnName()) : null;
        View nextButton = layout.findViewWithTag(buildViewTag(1, loopInd, cInd));

        if (ansNumber != null && ((Integer) ansNumber).intValue() == 0) { ansNumber = null; }
        if (ansNumber == null) { advanceEnabled = false; }
        if (ansNumber == null && q.getDefaultValue() != null)
        {
            ansNumber = parseAnswerValue(q, q.getDefaultValue());
        }

        if (ansNumber != null)
        {
            q.setLinkedObject(ansNumber);
            nextButton.setVisibility(View.VISIBLE);
        }
        else
        {
            nextButton.setVisibility(View.GONE);
        }

        int checked = -1;

        for (CustomAnswerDetails answer : revisedList)
        {
            IRIRadioButton uiElement = (IRIRadioButton) layoutInflater.inflate(R.layout.custom_radio_button_layout, null);

            uiElement.setText(answer.getAnswerText());
            uiElement.setOnClickListener(this);
            uiElement.setId(answer.getAnswerId());
            uiElement.setTag(buildAnswerTag(loopInd, cInd, answer.getAnswerId()));
            rg.addView(uiElement, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (q.getLinkedObject() != null)
            {
                checked = (Integer) q.getLinkedObject();
            }
            else
            {
                checked = -1;
            }

            if (checked != -1)
            {
                answer.setAnswerLabel(String.valueOf(checked));
            }
        }

        // The stored or default answer id is checked after every button has been added.
        if (checked != -1)
        {
            rg.check(checked);
        }

        containerView.addView(rg, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return layout;
    }

    /**
     * Builds a masked numeric row. The user types raw digits into the entry field while a display
     * view renders them into the mask from the right, padding missing digits. On Enter the row
     * commits through handleNextAnswer.
     */
    private LinearLayout addCurrencyEntry(final ShelfQuestion q, boolean showUpcButton, final int loopInd, final int cInd)
    {
        LinearLayout layout = createRecordLayout(q, -1, loopInd, cInd);
        ViewGroup containerView = (LinearLayout) layout.getChildAt(1);

        RelativeLayout entryLayout = (RelativeLayout) layoutInflater.inflate(R.layout.upc_manual_currency_entry_layout, null);
        String inputMask = q.getInputMask();
        final IRIEditText entryView = (IRIEditText) entryLayout.findViewById(R.id.currencyEntry);
        final IRITextView displayView = (IRITextView) entryLayout.findViewById(R.id.currenyDisplay);

        LinkedHashMap<String, Object> record = loopRecords.get(q.getRepeatCount());
        Object ansObj = (record != null) ? record.get(q.getDbColumnName()) : null;

        // No stored value stops replay at this row, including in edit mode.
        if (ansObj == null) { advanceEnabled = false; }
        if (ansObj == null && q.getDefaultValue() != null)
        {
            ansObj = parseAnswerValue(q, q.getDefaultValue());
        }

        if (ansObj != null)
        {
            q.setLinkedObject(ansObj);
            entryView.setText(String.valueOf(ansObj));
        }

        if (inputMask != null)
        {
            entryView.setHint(inputMask);
            displayView.setVisibility(View.GONE);

            // Counts the digit positions, e.g. "##.##" has 4.
            int digitCount = 0;
            for (int i = 0; i < inputMask.length(); i++)
            {
                char maskChar = inputMask.charAt(i);
                if (maskChar == 'N' || maskChar == '#')
                {
                    digitCount++;
                }
            }

            // Placeholder for digits not yet entered: '#' when the mask uses it, else '0'
            int placeholder = 35;
            // 35 is '#' and 48 is '0', so "##.##" pads with '#' and "NN.NN" pads with '0'.
            if (!inputMask.contains("#"))
            {
                placeholder = 48;
            }

            if (ansObj != null)
            {
                String myResult;
                if (q.getQuestionType() == 8)
                {
                    myResult = formatDecimal(ansObj, q.getInputMask());
                }
                else
                {
                    myResult = null;
                }
                entryView.setText((myResult == null) ? String.valueOf(ansObj) : myResult);
            }

            entryView.setMaxLength(inputMask.length());

            final StringBuilder display = new StringBuilder(inputMask.length());
            final int maxDigits = digitCount;
            final int fillChar = placeholder;

            entryView.addTextChangedListener(new TextWatcher()
            {
                String hintMask;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    // While typing, the display shows and the entry is limited to the digit count;
                    // Enter sets the limit back to the mask length.
                    displayView.setVisibility(View.VISIBLE);
                    entryView.setMaxLength(maxDigits);
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    try
                    {
                        hintMask = (String) entryView.getHint();
                        int literalCount = 0;
                        if (display.length() == 0)
                        {
                            display.insert(0, hintMask);
                        }

                        int length = editable.toString().length();
                        for (int i = hintMask.length() - 1; i >= 0; i--)
                        {
                            char maskChar = hintMask.charAt(i);
                            if (maskChar != 'N' && maskChar != '#')
                            {
                                literalCount++;
                                display.setCharAt(i, maskChar);
                            }
                            else
                            {
                                // Walks the mask from the right, skipping literals. E.g. "##.##"
                                // with "123" gives "#1.23"; with "NN.NN" the same input gives
                                // "01.23".
                                int source = length - 1 - (hintMask.length() - 1 - i - literalCount);
                                if (length != 0 && source >= 0 && source < length)
                                {
                                    display.setCharAt(i, editable.toString().charAt(source));
                                }
                                else
                                {
                                    display.setCharAt(i, (char) fillChar);
                                }
                            }
                        }
                        displayView.setText(display);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }
            });

            entryView.setId(R.id.one);
            entryView.setTag(buildAnswerTag(loopInd, cInd, 1));
            displayView.setTag(buildAnswerTag(loopInd, cInd, 2));
            entryView.setSelectAllOnFocus(true);

            // A live row takes focus and opens the keyboard after 150 ms, as in addManualEntry.
            if (!advanceEnabled && q.getQuestionType() != 5 && q.getQuestionType() != 4 && q.getQuestionType() != 9)
            {
                entryView.requestFocus();
                entryView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            entryView.requestFocus();
                            mgr.showSoftInput(entryView, 0);
                            entryView.selectAll();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }
                }, 150L);
            }

            entryView.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
                {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                    {
                        try
                        {
                            entryView.setMaxLength(q.getInputMask().length());

                            int c = activeChildIndex == -1 ? currentRecordIndex : activeChildIndex;
                            int n = activeRecordIndex == -1 ? loopIndex : activeRecordIndex;

                            View nextButton = findTaggedView(loopInd, cInd, buildViewTag(1, loopInd, cInd));
                            handleNextAnswer(nextButton, n, c);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }
                    return false;
                }
            });
        }

        containerView.addView(entryLayout);

        return layout;
    }

    /**
     * Builds a scan entry row (type 12, also used for UPC types). Its value is restored and its
     * length and keyboard are set. The scan icon follows the scanner type, and Enter sends the
     * typed code as keyed input to CollectionDatabase.
     */
    private View addScanEntry(final ShelfQuestion q, final int loopInd, final int cInd)
    {
        ViewGroup container = createRecordLayout(q, -1, loopInd, cInd);
        ViewGroup containerView = (LinearLayout) container.getChildAt(1);

        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.upc_manual_entry_layout, null);

        if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER)
        {
            bluetoothScanner = true;
        }
        else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)
        {
            cameraScanner = true;
        }

        final IRIEditText uiElement = (IRIEditText) layout.findViewById(R.id.manualUpc);
        LinkedHashMap<String, Object> record = loopRecords.get(q.getRepeatCount());
        Object storedValue = (record != null) ? record.get(q.getDbColumnName()) : null;
        Object ansObj = null;

        if (storedValue != null)
        {
            // A stored 0 in a UPC row counts as empty; other stored values are shown as they are.
            if (q.getQuestionType() != 5 && q.getQuestionType() != 4 || ((Long) storedValue).longValue() != 0L)
            {
                ansObj = storedValue;
            }
        }
        else
        {
            if (!editMode) { advanceEnabled = false; }
            if (q.getDefaultValue() != null)
            {
                ansObj = parseAnswerValue(q, q.getDefaultValue());
            }
            else
            {
                ansObj = storedValue;
            }
        }

        if (ansObj != null)
        {
            q.setLinkedObject(ansObj);
            if (q.getQuestionType() != 5 && q.getQuestionType() != 4)
            {
                uiElement.setText(String.valueOf(ansObj));
            }
            else
            {
                uiElement.setText(formatUpc(recordRepository.toUpcString(((Long) ansObj).longValue())));
            }
        }

        upcScanButton = (ImageView) layout.findViewById(R.id.upcImageView);
        scanButtons.add((ImageView) layout.findViewById(R.id.upcImageView));
        upcScanButton.setTag(buildViewTag(4, loopInd, cInd));
        upcScanButton.setClickable(true);

        float customLength = q.getMaxLength();
        uiElement.setSingleLine();

        if (q.getQuestionType() != 5 && q.getQuestionType() != 4)
        {
            uiElement.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // Non-UPC codes take up to the question's maximum length, or 40 characters when none
            // is set.
            int maxLength = (int) customLength;
            if (maxLength <= 0)
            {
                maxLength = 40;
            }
            if (maxLength > 0)
            {
                uiElement.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        }
        else
        {
            uiElement.setInputType(InputType.TYPE_CLASS_NUMBER);
            uiElement.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        }

        uiElement.setHint(R.string.upc_helpText);

        if (cameraScanner)
        {
            setScanIcon(upcScanButton, 4);
        }
        else
        {
            boolean btScanner = bluetoothScanner;
            if (btScanner && scannerConnected)
            {
                setScanIcon(upcScanButton, 2);
            }
            else if (btScanner && !scannerConnected)
            {
                setScanIcon(upcScanButton, 3);
            }
        }

        upcScanButton.setOnLongClickListener(this);
        upcScanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onUpcScanButtonClicked();
            }
        });

        scanDragButton.setDragButtonClickListener(new DragImageView.OnDragButtonClickListener()
        {
            @Override
            public void onClick()
            {
                if (hasEnabledScanButton())
                {
                    startScan();
                }
            }
        });

        uiElement.setId(R.id.one);
        uiElement.setTag(buildAnswerTag(loopInd, cInd, 1));

        uiElement.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    try
                    {
                        String uiAnswer = uiElement.getText().toString();

                        if (q.getQuestionType() == 5 || q.getQuestionType() == 4 || q.getQuestionType() == 12)
                        {
                            if (uiAnswer != null && uiAnswer.length() > 0)
                            {
                                // Type 12 codes keep their whitespace; UPC input is stripped of it
                                // first.
                                String code = q.getQuestionType() != 12 ? stripWhitespace(uiAnswer) : uiAnswer;
                                scanMode = "K";
                                String mode = collectionData.mode;
                                if (mode != null && mode.equals("PRO"))
                                {
                                    CollectionDatabase.getInstance(getActivity()).submitScan(code, "K", false, false, true);
                                }
                                else
                                {
                                    CollectionDatabase.getInstance(getActivity()).submitBarcode(code, "K", q.getQuestionType() == 12, true);
                                }
                            }
                            return false;
                        }

                        int c = activeChildIndex == -1 ? currentRecordIndex : activeChildIndex;
                        int n = activeRecordIndex == -1 ? loopIndex : activeRecordIndex;

                        View nextButton = findTaggedView(loopInd, cInd, buildViewTag(1, loopInd, cInd));
                        handleNextAnswer(nextButton, n, c);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                    }
                }
                return false;
            }
        });

        containerView.addView(layout);

        return container;
    }

    /**
     * Puts the scan help hint on the current row's text field. Hint types 1 to 4 all give the same
     * text, and rows without a text field are left alone.
     */
    private void setScanHint(int hintType)
    {
        int c = activeChildIndex;
        if (c == -1) { c = currentRecordIndex; }

        int n = activeRecordIndex;
        if (n == -1) { n = loopIndex; }

        if (c != -1 && n != -1)
        {
            View view = findTaggedView(n, c, buildAnswerTag(n, c, 1));
            if (view == null)
            {
                return;
            }
            if (!(view instanceof IRIEditText))
            {
                return;
            }

            TextView editText = (IRIEditText) view;
            if (hintType == 1 || hintType == 2 || hintType == 3 || hintType == 4)
            {
                editText.setHint(R.string.upc_helpText);
            }
        }
    }

    // Returns 2000 when enough pictures are captured, else removes the loop record and returns 3000
    private int saveLoopCount(ShelfQuestion q, boolean editing)
    {
        // Only image rows are checked; any other type returns 2000 and changes nothing.
        int questionType = q.getQuestionType();
        int result = 2000;

        if (questionType == 10)
        {
            long upcNumber = -1L;

            if (isProMode)
            {
                // In editing mode the UPC is searched before the edited row, otherwise before the
                // live row, taking the nearest earlier type 4 row.
                int n = editing ? activeRecordIndex : loopIndex;
                for (int i = (editing ? activeChildIndex : currentRecordIndex) - 1; i >= 0; i--)
                {
                    ShelfQuestion pos = answersByLoop.get(n).get(i);
                    if (pos.getQuestionType() == 4)
                    {
                        upcNumber = (Long) pos.getLinkedObject();
                        break;
                    }
                }
            }

            if (isProMode)
            {
                ArrayList<Summary> imageTypes = loadImageTypes(getActivity());
                result = evaluateImageCounts(imageTypes, q, upcNumber);
                imageTypes.clear();
            }
            else
            {
                // Outside pro mode the record passes when it has at least the question's minimum
                // of pictures, or IllustrationConfig.startIndex when no minimum is set.
                int required = q.getMinValue() > 0.0F ? (int) q.getMinValue() : IllustrationConfig.startIndex;
                if (recordRepository.countPictures(getActivity(), upcNumber, q.getSequenceNumber(), q.getGroupId(), q.getRepeatCount(),
                        q.getSortOrder(), collectionData) >= required)
                {
                    result = 2000;
                }
                else
                {
                    result = 3000;
                }
            }

            // A failing record is deleted from storage and both maps, the same steps
            // deleteLoopRecord takes for the data.
            if (result != 2000)
            {
                recordRepository.deleteRecord(getActivity(), collectionData, -1, groupNumber, q.getRepeatCount(), -1, false);
                recordRepository.deleteRecord(getActivity(), collectionData, "group_sub_loop_id", String.valueOf(parentLoopId), groupDbColumn, groupNumber, parentLoopId, q.getRepeatCount());
                answersByLoop.remove(Integer.valueOf(q.getRepeatCount()));
                commitChanges();
                recordRepository.insertRecord(getActivity(), collectionData, null, null, groupDbColumn, groupNumber, q.getRepeatCount(), parentLoopId);
                loopRecords.remove(Integer.valueOf(q.getRepeatCount()));
            }
            else
            {
                // getPictureCounts returns "transmitted:captured", which is rebuilt into the
                // stored order. E.g. "2:3" gives "5:2:3", but only when captured is above 0.
                String[] counts = recordRepository.getPictureCounts(getActivity(), q.getSequenceNumber(), q.getGroupId(), q.getRepeatCount(),
                        q.getSortOrder(), collectionData).split(":");
                int transmitted = Integer.parseInt(counts[0]);
                int captured = Integer.parseInt(counts[1]);
                int total = captured + transmitted;
                if (captured > 0)
                {
                    q.setLinkedObject(total + ":" + transmitted + ":" + captured);
                }

                long updated = System.currentTimeMillis();
                String[] oldParts = ((String) q.getValueObject()).split(":");
                String[] newParts = ((String) q.getLinkedObject()).split(":");
                Integer oldCount = Integer.parseInt(oldParts[0]);
                Integer newCount = Integer.parseInt(newParts[0]);

                // Only totals are compared and written, as in the image branch of
                // saveEditedAnswer.
                if (recordRepository.updateAnswer(getActivity(), collectionData, groupDbColumn, q.getGroupId(), q.getRepeatCount(),
                        q.getSortOrder(), q.getDbColumnName(), newCount, oldCount) > 0)
                {
                    loopRecords.get(q.getRepeatCount()).put(q.getDbColumnName(), q.getLinkedObject());
                    commitChanges();
                    recordRepository.commitChanges(getActivity(), collectionData);
                    updateCollectionTime(updated);
                }
            }
        }

        return result;
    }

    /**
     * Returns true after warning when a row is edited, a record is re-filled, or showDialog is
     * set; callers pass showDialog when the current record has answered rows, which blocks
     * navigation away from it.
     */
    private boolean leaveEditIfNeeded(boolean showDialog)
    {
        if (activeRecordIndex != -1 || (editMode || showDialog))
        {
            int l = 0;
            int c = 0;
            if (editMode || showDialog) { l = loopIndex; c = currentRecordIndex; }
            if (activeRecordIndex != -1) { l = activeRecordIndex; c = activeChildIndex; }

            showRecordInProgressDialog(l, c);
            return true;
        }

        return false;
    }

    /**
     * Removes the camera scan fragment and hides its container; nothing happens when none was
     * created.
     */
    private void removeVisionScan()
    {
        if (visionScanFragment != null)
        {
            FragmentTransaction removeFragmentTransaction = getFragmentManager().beginTransaction();
            removeFragmentTransaction.remove(visionScanFragment);
            removeFragmentTransaction.commit();
            visionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the action bar lines with store name, address and "<task number> - <task name>
     * (<n>Q)", e.g. "42 - Shelf check (18Q)". Any failure leaves the base values.
     */
    @Override
    public void resetScanForm()
    {
        super.resetScanForm();
        try
        {
            int totalQuestions = QuestionCache.getInstance().getQuestionCount();
            scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
            scanForm.height = 60;
            scanForm.line1Text = storeName;
            scanForm.line2Text = storeAddress;
            scanForm.line3Text = taskNumber + " - " + taskName + " (" + totalQuestions + "Q)";
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Volume keys start a scan on key down when any scan icon exists and is enabled. Other keys go
     * to the base handler.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event)
    {
        Log.d(TAG, " CustomGroupRepeatFragment dispatchKeyEvent");

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            return super.handleKeyEvent(event);
        }

        if (action == KeyEvent.ACTION_DOWN && upcScanButton != null && hasEnabledScanButton())
        {
            startScan();
            return true;
        }
        return false;
    }

    /**
     * The menu offers go-to, help and user info, in that order.
     */
    @Override
    public ArrayList<Integer> buildMenuItems()
    {
        menuItemIds.clear();

        menuItemIds.add(Integer.valueOf(R.string.menu_goto_title));
        menuItemIds.add(Integer.valueOf(R.string.help));
        menuItemIds.add(Integer.valueOf(R.string.userinfo));

        return menuItemIds;
    }

    /**
     * Inflates the screen, creates uiHandler before initViews starts the load, and runs initViews.
     * A failure there is logged and the empty layout is still returned.
     */
    @Override
    @SuppressLint("InflateParams")
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, "Custom Group Repeat Screen Launched", ILogManager.LogCategory.INFO);

        rootView = inflater.inflate(R.layout.custom_loop_main_layout, null);
        uiHandler = new LoopMessageHandler(this);

        try
        {
            rendering = true;
            notifySettings(scanForm);
            initViews();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
        }

        scanButtons = new ArrayList<>();

        return rootView;
    }

    /**
     * Returns true after showing a warning (row being edited, record partly filled, or Done hidden
     * while loading), and false when leaving is allowed; canExitScreen has then set the result.
     */
    @Override
    public boolean isSaveable()
    {
        try
        {
            if (doneButton.getVisibility() == View.VISIBLE)
            {
                if (activeRecordIndex != -1 || editMode)
                {
                    int l = 0;
                    int c = 0;
                    if (editMode) { l = loopIndex; c = currentRecordIndex; }
                    if (activeRecordIndex != -1) { l = activeRecordIndex; c = activeChildIndex; }

                    showRecordInProgressDialog(l, c);
                    return true;
                }

                if (!canExitScreen())
                {
                    showErrorDialog(R.string.shelf_warning_title, R.string.collection_exit_error);
                    return true;
                }

                return false;
            }

            showErrorDialog(R.string.shelf_warning_title, R.string.collection_exit_error);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
            return false;
        }
    }

    /**
     * Handles a camera scan result as collection method "C". The activity becomes the scanner
     * listener first, then the code goes to submitScan in pro mode or submitCode otherwise.
     */
    public void handleScanResult(String scanData)
    {
        if (scanData != null)
        {
            CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());

            scanMode = "C";
            String mode = collectionData.mode;
            if (mode != null && mode.equals("PRO"))
            {
                CollectionDatabase.getInstance(getActivity()).submitScan(scanData, "C", false, false, true);
            }
            else
            {
                CollectionDatabase.getInstance(getActivity()).submitCode(scanData, "C");
            }
        }
    }

    /**
     * Go-to offers the first record, the last record or a number entered in CustomGoToDialog. It
     * is blocked while a row is edited, a record is re-filled or the current record has answered
     * rows.
     */
    @Override
    public boolean handleMenuItem(int itemId)
    {
        if (itemId == R.string.menu_goto_title)
        {
            if (leaveEditIfNeeded(currentRecordIndex > 0))
            {
                return false;
            }

            new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_goto_title)
                    .setItems(R.array.select_goto_items, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            if (which == 0)
                            {
                                onRecordNumberSelected("1");
                            }
                            else if (which == 1)
                            {
                                onRecordNumberSelected("" + loopRecords.size());
                            }
                            else
                            {
                                CustomGoToDialog dialog = new CustomGoToDialog();
                                Bundle bundle = new Bundle();
                                bundle.putInt("count", loopRecords.size());
                                dialog.setArguments(bundle);
                                dialog.goToListener = CustomGroupRepeatFragment.this;
                                dialog.show(getFragmentManager(), "");
                            }
                        }
                    }).create().show();
            return true;
        }
        return super.handleMenuItem(itemId);
    }

    /**
     * Scroll touch is turned back on only outside a render, since the reload paths turn it off.
     */
    public void enableScrollTouch()
    {
        if (!rendering)
        {
            ((IRIScrollView) scrollView).setTouchState(true);
        }
    }

    /**
     * Appends the next 20 records when the user scrolls to the bottom, e.g. 70 records with last
     * 40 gives [40, 60) rendered through message 101. At the end of the data it only trims the
     * first 20 views once more than 100 are shown.
     */
    @Override
    public void onScrollBottom()
    {
        ViewGroup lastGroup = (ViewGroup) contentLayout.getChildAt(contentLayout.getChildCount() - 1);
        int lastVisibleTag = Integer.parseInt(((String) lastGroup.getTag()).split("_")[1]);
        int lastRecordTag = ((Integer) loopRecords.keySet().toArray()[loopRecords.size() - 1]).intValue();
        // Leaving is guarded only when later records exist beyond the last visible one and the
        // current record has answered rows.
        boolean showDialog = lastVisibleTag != lastRecordTag && currentRecordIndex > 0;

        if (lastVisibleIndex != loopRecords.size() && leaveEditIfNeeded(showDialog))
        {
            return;
        }

        int previousLast = lastVisibleIndex;
        lastVisibleIndex = previousLast + 20;
        if (lastVisibleIndex > loopRecords.size()) { lastVisibleIndex = loopRecords.size(); }

        int newLast = lastVisibleIndex;
        if (previousLast == newLast && newLast == loopRecords.size())
        {
            if (contentLayout.getChildCount() > 100)
            {
                for (int i = 19; i >= 0; i--)
                {
                    int index = Integer.parseInt(((String) ((ViewGroup) contentLayout.getChildAt(i)).getTag()).split("_")[1]);
                    answersByLoop.remove(Integer.valueOf(index));

                    ViewGroup parentGroup = findRecordGroup(index);
                    contentLayout.removeView(parentGroup);
                }

                contentLayout.refreshDrawableState();
            }
        }
        else
        {
            firstVisibleIndex = previousLast;
            rendering = true;
            loadingDialog = showProgressDialog(getActivity());

            Message msg = new Message();
            msg.arg1 = 101;
            uiHandler.sendMessageDelayed(msg, 50L);
        }
    }

    /**
     * Loads the 20 records before the first one shown, e.g. first shown at position 30 gives [10,
     * 30), rebuilt through message 102. At position 0 nothing happens.
     */
    @Override
    public void onScrollTop()
    {
        ViewGroup firstGroup = (ViewGroup) contentLayout.getChildAt(0);
        int firstTag = Integer.parseInt(((String) firstGroup.getTag()).split("_")[1]);
        int index = new ArrayList<>(loopRecords.keySet()).indexOf(firstTag);

        if (index != 0 && leaveEditIfNeeded(currentRecordIndex > 0))
        {
            return;
        }

        firstVisibleIndex = index - 20;
        if (firstVisibleIndex <= 0) { firstVisibleIndex = 0; }

        if (firstVisibleIndex != index)
        {
            lastVisibleIndex = firstVisibleIndex + 20;
            if (lastVisibleIndex > loopRecords.size()) { lastVisibleIndex = loopRecords.size(); }

            answersByLoop.clear();
            rendering = true;
            loadingDialog = showProgressDialog(getActivity());

            Message msg = new Message();
            msg.arg1 = 102;
            uiHandler.sendMessageDelayed(msg, 50L);
        }
    }

    /**
     * Scroll touch stays off until enableScrollTouch runs after the reload; recordNumber is
     * one-based text.
     */
    @Override
    public void onRecordNumberSelected(String recordNumber)
    {
        ((IRIScrollView) scrollView).setTouchState(false);
        reloadFromIndex(Integer.parseInt(recordNumber), false);
    }

    /**
     * With QC status 2, set by onResume, the current record is saved without advancing;
     * advanceQuestion gets a null question and saveOnly.
     */
    @Override
    protected void onCollectionReady()
    {
        if (getQcStatus() == 2)
        {
            advanceQuestion(null, loopIndex, currentRecordIndex, true, false);
        }
    }

    /**
     * Used only in Bluetooth mode. On connect it cancels any pending retry, marks the toast as
     * shown and updates the current scan row's icon and hint. On disconnect it shows the
     * not-paired icon and schedules one reconnect attempt.
     */
    public void handleScannerConnection(boolean connected)
    {
        if (bluetoothScanner)
        {
            bluetoothScanner = true;

            int c = activeChildIndex;
            if (c == -1) { c = currentRecordIndex; }

            int n = activeRecordIndex;
            if (n == -1) { n = loopIndex; }

            if (c != -1 && n != -1)
            {
                ShelfQuestion pos;

                // The lookup is guarded because the current record may have no answer list during
                // a render.
                try
                {
                    ArrayList<ShelfQuestion> answers = answersByLoop.get(n);
                    if (answers != null)
                    {
                        pos = answers.get(c);
                    }
                    else
                    {
                        pos = null;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                    pos = null;
                }

                if (connected)
                {
                    mainHandler.removeCallbacksAndMessages(null);
                    toastShown = true;
                    scannerConnected = true;
                    if (pos != null && (pos.getQuestionType() == 5 || pos.getQuestionType() == 4 || pos.getQuestionType() == 12))
                    {
                        setScanHint(2);
                        setScanIcon(null, 2);
                    }
                }
                else
                {
                    scannerConnected = false;

                    if (pos != null && (pos.getQuestionType() == 5 || pos.getQuestionType() == 4 || pos.getQuestionType() == 12))
                    {
                        setScanIcon(null, 3);
                        setScanHint(3);
                    }

                    // Keeps at most one retry pending on the shared mainHandler.
                    mainHandler.removeCallbacksAndMessages(null);

                    // Retry after 10 seconds if no scanner is connected
                    mainHandler.postDelayed(new Runnable()
                    {
                        // The retry runs only when no scanner has connected in the meantime.
                        @Override
                        public void run()
                        {
                            if (CollectionDatabase.getInstance(getActivity()).getConnectedScanner() == null)
                            {
                                Log.w("Shefl colleciton", "Retrying BT scanner connection");
                                CollectionDatabase.getInstance(getActivity()).reconnect();
                            }
                        }
                    }, 10000L);
                }
            }
        }
    }

    /**
     * Request code 101 returns from the nested loop activity and 200 from the picture camera. Any
     * other code is parsed as a barcode result and handled as a camera scan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        int transmittedCnt = 0;

        if (requestCode != 101)
        {
            if (requestCode != 200)
            {
                IntentResult result = ScanResultParser.parseActivityResult(requestCode, resultCode, intent);
                if (result == null)
                {
                    return;
                }
                handleScanResult(result.getContents());
            }
            else
            {
                try
                {
                    // The camera returns the record, row and UPC. Stored pictures are counted, and
                    // nothing changes when none exist.
                    int loopInd = intent.getExtras().getInt("image_layout_recordrow_index");
                    int cInd = intent.getExtras().getInt("image_layout_childrow_index");
                    long upcNumber = intent.getExtras().getLong("upc_number");

                    ShelfQuestion q = answersByLoop.get(loopInd).get(cInd);
                    boolean hasAnswer = q.getLinkedObject() != null;

                    int capturedCnt = recordRepository.countPictures(getActivity(), upcNumber, q.getSequenceNumber(), q.getGroupId(),
                            q.getRepeatCount(), q.getSortOrder(), collectionData);

                    if (capturedCnt != 0)
                    {
                        View view = findTaggedView(loopInd, cInd, buildAnswerTag(loopInd, cInd, 1));
                        if (view != null)
                        {
                            View blockedLayout = (LinearLayout) view.findViewById(R.id.imagecameraBlockedLL);
                            View takePictureLayout = (LinearLayout) view.findViewById(R.id.imagecameratakepictureLL);
                            takePictureLayout.setSelected(true);
                            blockedLayout.setSelected(false);

                            TextView capturedView = (IRITextView) takePictureLayout.findViewById(R.id.takePictureCountTextView);
                            TextView transmittedView = (IRITextView) ((LinearLayout) takePictureLayout.getParent())
                                    .findViewById(R.id.transmittedCountTextView);

                            String text = transmittedView.getText().toString();
                            if (text != null && text.length() > 0)
                            {
                                // The transmitted count is read back from the "(n)" text, e.g.
                                // "(2)" gives 2.
                                transmittedCnt = Integer.parseInt(text.substring(1, text.length() - 1));
                            }

                            setImageCapturedVisible(loopInd, true);
                            capturedView.setText("(" + capturedCnt + ")");
                            transmittedView.setText("(" + transmittedCnt + ")");
                        }

                        // E.g. 3 captured and 2 transmitted give "5:2:3".
                        String countValue = (capturedCnt + transmittedCnt) + ":" + transmittedCnt + ":" + capturedCnt;
                        q.setLinkedObject(countValue);

                        // A pro-mode UPC with pictures is remembered, so addManualEntry can
                        // validate it later.
                        if (isProMode && !upcNumbers.contains(upcNumber))
                        {
                            upcNumbers.add(Long.valueOf(upcNumber));
                        }

                        loopRecords.get(loopInd).put(q.getDbColumnName(), countValue);

                        // The first capture on an unanswered row commits it and advances.
                        if (!hasAnswer)
                        {
                            handleNextAnswer(findTaggedView(loopInd, cInd, buildViewTag(1, loopInd, cInd)), loopInd, cInd);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // Back from a nested loop: its records are counted, the values put into defaultValues
            // before launch are removed, and the summary row shows the new count. When the row is
            // not on screen, as after a live launch from advanceQuestion, the row is created here
            // and filling advances from the loop's end question.
            if (intent == null)
            {
                return;
            }

            try
            {
                int groupNum = intent.getExtras().getInt("group_number");
                int loopId = intent.getExtras().getInt("group_loop_id");
                String name = intent.getExtras().getString("group_name");
                int childIndex = intent.getExtras().getInt("group_loop_index");
                int endSequence = intent.getExtras().getInt("end_sequence_number");
                int startSequence = intent.getExtras().getInt("start_sequence_number");

                ShelfQuestion endQuestion = questionCache.buildQuestionState(endSequence);
                int recordIndex = intent.getExtras().getInt("group_loop_record_index");
                int recordCount = recordRepository.countLoopRecords(getActivity(), collectionData, groupDbColumn, endQuestion.getGroupId(), recordIndex);

                loadLoopAnswers(recordIndex, false);

                View view = findTaggedView(recordIndex, childIndex, buildAnswerTag(recordIndex, childIndex, 1));
                // The record keeps the count under "loop_record_count", which addDynamicLayout
                // shows on re-render and removeAnswersFrom drops.
                loopRecords.get(recordIndex).put("loop_record_count", recordCount);

                if (view != null)
                {
                    TextView collectedView = (IRITextView) view.findViewById(R.id.recordCollectedView);
                    if (collectedView != null)
                    {
                        collectedView.setText(recordCount + " " + getString(R.string.records_collected));
                    }
                }
                else
                {
                    ShelfQuestion loopItem = new ShelfQuestion();
                    loopItem.setGroupId(groupNum);
                    loopItem.setRepeatCount(loopId);
                    loopItem.setQuestionType(0);
                    loopItem.setSequenceNumber(startSequence);
                    loopItem.setQuestionText(name.length() != 0 ? name + " | " + getString(R.string.loop) : getString(R.string.loop));
                    addAnswer(recordIndex, loopItem);
                    addDynamicLayout(loopItem, 0, recordIndex, childIndex);
                    processNextQuestion(endQuestion, recordIndex, childIndex);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * scanManager is created on attach, so onStart, onResume and the row builders can use it.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        scanManager = new BtScanUtils(getActivity().getApplicationContext());
    }

    /**
     * Routes clicks by tag: NEXTPREFIX to handleNextAnswer, answer tags to image, nested-loop or
     * radio handling, and RECORDPREFIX to collapse toggling. Tags without "_", like the delete
     * button's Integer record id, fall through to the delete check.
     */
    @Override
    public void onClick(View v)
    {
        try
        {
            Object tag = v.getTag();
            boolean showDialog = false;

            if (tag != null && v.getTag().toString().contains("_"))
            {
                String[] tagInfo = splitString((String) v.getTag(), "_");

                int loopInd = Integer.parseInt(tagInfo[1]);
                int cIndex = Integer.parseInt(tagInfo[2]);

                if (tagInfo[0].equalsIgnoreCase("NEXTPREFIX") && v.getId() == R.id.imgbtnnext)
                {
                    handleNextAnswer(v, loopInd, cIndex);
                }
                else if (tagInfo[0].equalsIgnoreCase("ANSWERPREFIX"))
                {
                    final ShelfQuestion q = answersByLoop.get(loopInd).get(cIndex);

                    // Image rows: the take-picture area opens the camera, and the blocked area
                    // marks the row as blocked.
                    if (q.getQuestionType() == 10)
                    {
                        boolean hasAnswer;
                        if (q.getLinkedObject() == null)
                        {
                            hasAnswer = false;
                        }
                        else
                        {
                            hasAnswer = true;
                        }

                        if (v.getId() == R.id.imagecameratakepictureLL)
                        {
                            long upcNumber = -1L;
                            int capturedCount;
                            if (isProMode)
                            {
                                for (int i = cIndex - 1; i >= 0; i--)
                                {
                                    ShelfQuestion pos = answersByLoop.get(loopInd).get(i);
                                    if (pos.getQuestionType() == 4)
                                    {
                                        upcNumber = (Long) pos.getLinkedObject();
                                        break;
                                    }
                                }
                                capturedCount = questionCache.parseLeadingNumber(groupNumber);
                            }
                            else
                            {
                                upcNumber = -1L;
                                capturedCount = 0;
                            }

                            // Opens the camera with the question's maximum and minimum, or the
                            // defaults when unset, and the key "sequence:group:repeat:sort", e.g.
                            // "14:3:105:0".
                            startNewItemCamera((int) q.getMaxValue() > 0 ? (int) q.getMaxValue() : IllustrationConfig.maxCount,
                                    (int) q.getMinValue() > 0 ? (int) q.getMinValue() : IllustrationConfig.startIndex,
                                    q.getSequenceNumber() + ":" + q.getGroupId() + ":" + q.getRepeatCount() + ":" + q.getSortOrder(),
                                    loopInd, cIndex, q.getQuestionText(), upcNumber, capturedCount);
                        }
                        else if (v.getId() == R.id.imagecameraBlockedLL && !v.isSelected())
                        {
                            String text = ((IRITextView) ((LinearLayout) v.getParent()).findViewById(R.id.transmittedCountTextView))
                                    .getText().toString();
                            int transmittedCnt = (text != null && text.length() > 0) ? Integer.parseInt(text.substring(1, text.length() - 1)) : 0;

                            // Blocking is refused once pictures were transmitted; captured
                            // pictures must be confirmed for deletion first. Without any pictures
                            // the row is blocked at once.
                            if (transmittedCnt > 0)
                            {
                                DialogHelper.showOkDialog(getActivity(),
                                        getActivity().getResources().getString(R.string.shelf_warning_title),
                                        getActivity().getResources().getString(R.string.picture_not_allowed_error), null, null);
                            }
                            else
                            {
                                String capturedText = ((IRITextView) ((LinearLayout) v.getParent()).findViewById(R.id.takePictureCountTextView))
                                        .getText().toString();

                                if (capturedText != null && capturedText.length() > 0)
                                {
                                    if (Integer.parseInt(capturedText.substring(1, capturedText.length() - 1)) > 0)
                                    {
                                        final boolean answered = hasAnswer;
                                        final int l = loopInd;
                                        final int c = cIndex;
                                        final View clicked = v;

                                        DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                recordRepository.deleteRecord(getActivity(), collectionData, q.getSequenceNumber(), q.getGroupId(),
                                                        q.getRepeatCount(), -1, true);
                                                resetPictureCount(clicked, q, answered, l, c);
                                                setImageCapturedVisible(l, false);
                                            }
                                        };

                                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                                        {
                                            @Override
                                            public void onCancel(DialogInterface dialog)
                                            {
                                            }
                                        };

                                        DialogHelper.showYesNoDialogFromResources(getActivity(), R.string.shelf_warning_title,
                                                R.string.picture_deletion_confirmation, okButton, null, cancelListener);
                                    }
                                }
                                else
                                {
                                    resetPictureCount(v, q, hasAnswer, loopInd, cIndex);
                                }
                            }
                        }
                    }
                    else if (v.getId() == R.id.looprecordcollectedLL)
                    {
                        // Opening a nested loop is blocked while a row is edited or another record
                        // is re-filled; otherwise the activity opens regardless of replay state
                        // (forced).
                        int active = activeRecordIndex;
                        if (active != -1 || editMode && loopIndex != pendingRecordIndex)
                        {
                            if (editMode)
                            {
                                int loop = loopIndex;
                                if (loop != pendingRecordIndex)
                                {
                                    cIndex = currentRecordIndex;
                                    loopInd = loop;
                                }
                            }
                            if (active != -1)
                            {
                                cIndex = activeChildIndex;
                            }
                            else
                            {
                                active = loopInd;
                            }

                            showRecordInProgressDialog(active, cIndex);
                            return;
                        }

                        startLoopRecord(q, null, loopInd, cIndex, true, false);
                    }
                    else
                    {
                        handleAnswerClick(v, loopInd, cIndex, Integer.parseInt(tagInfo[3]));
                    }
                }
                else
                {
                    // Other unmatched prefixes are ignored.
                    if (!tagInfo[0].equalsIgnoreCase("RECORDPREFIX"))
                    {
                        return;
                    }
                    toggleRecordCollapse(loopInd);
                }
            }

            // Deleting is blocked while a row is edited, a record is re-filled or the current
            // record has answered rows.
            if (v.getId() == R.id.deleterecord)
            {
                int l = (Integer) v.getTag();
                if (leaveEditIfNeeded(currentRecordIndex > 0 ? true : showDialog))
                {
                    return;
                }

                confirmDeleteRecord(l);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public void onDestroy()
    {
        // A record load still running is not rendered on the destroyed screen.
        if (loadTask != null) { loadTask.cancel(true); }

        // Indexes return to their initial values, loopIndex to the 100 that readExtras sets.
        currentRecordIndex = 0;
        loopIndex = 100;
        activeChildIndex = -1;
        activeRecordIndex = -1;
        groupLoopIndex = 0;

        // Removes the columns this screen put into defaultValues.
        for (int m = 0; m < collectMethods.size(); m++)
        {
            IllustrationConfig.removeKey(defaultValues, collectMethods.get(m));
        }

        if (loopRecords != null)
        {
            loopRecords.clear();
            loopRecords = null;
        }

        collectMethods.clear();

        upcNumbers.clear();
        upcNumbers = null;

        // The listeners registered by the base class are removed before super.onDestroy.
        BarcodeReader reader = this.barcodeReader;
        if (reader != null)
        {
            reader.removeBarcodeListener(this);
            this.barcodeReader.removeTriggerListener(this);
        }

        super.onDestroy();
    }

    /**
     * Long-pressing a scan icon shows a tip that switches scanning between the device camera and
     * the Bluetooth scanner. Each switch stores the new setting and immediately retries a scan
     * through onUpcScanButtonClicked.
     */
    @Override
    public boolean onLongClick(View arg)
    {
        DialogHelper.showBubbleTip(getActivity(), arg, cameraScanner, ArrowDirection.BOTTOM_CENTER, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cameraScanner)
                {
                    cameraScanner = false;
                    removeVisionScan();

                    // The switch to Bluetooth succeeds only when scanner settings can be saved,
                    // which needs a paired device; otherwise a not-paired dialog shows.
                    if (scanManager.saveScannerSettings())
                    {
                        String deviceName = scanManager.getPairedDeviceName();
                        if (deviceName != null)
                        {
                            if (scanManager.canHandleDevice(deviceName))
                            {
                                setScanIcon(upcScanButton, scannerConnected ? 2 : 3);
                            }
                            else
                            {
                                setScanIcon(upcScanButton, 3);
                                bindSerialService();
                            }
                            CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());
                            onUpcScanButtonClicked();
                        }
                    }
                    else
                    {
                        DialogHelper.showBluetoothNotPairedDialog(getActivity());
                    }
                }
                else
                {
                    cameraScanner = true;

                    PrefsUtil.putBoolean(getActivity(), true, "IS_SCAN_TYPE_VISION_SCAN");

                    String deviceName = scanManager.getPairedDeviceName();
                    // Switching to the camera first drops the socket of a paired device that
                    // scanManager does not handle.
                    if (deviceName != null && !scanManager.canHandleDevice(deviceName))
                    {
                        disconnectBtSocket();
                    }

                    if (scanManager.clearScannerSettings())
                    {
                        setScanIcon(upcScanButton, 4);
                        CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());
                        onUpcScanButtonClicked();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Please Configure camera scanner from setting.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return true;
    }

    /**
     * Cancels any pending Bluetooth connection and releases the reader before pausing.
     */
    @Override
    public void onPause()
    {
        AsyncTask task = this.readTask;
        if (task != null) { task.cancel(true); }

        BarcodeReader reader = this.barcodeReader;
        if (reader != null) { reader.release(); }

        super.onPause();
    }

    /**
     * Sets QC status 2, which onCollectionReady checks, then prepares the scanner when the form
     * has a special question. Bluetooth devices are found and connected through the scanner SDK,
     * the camera scanner is started, or the internal scanner is reset. A pro-mode camera scan
     * starts once.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            setQcStatus(2);

            if (hasSpecialQuestion)
            {
                if (scanManager.isBluetoothScanner())
                {
                    bluetoothScanner = true;
                    String deviceName = SettingsManager.getInstance().getScannerSettings(getActivity()).getName();

                    if (scanManager.canHandleDevice(deviceName))
                    {
                        // A device that scanManager handles is connected only when both bond
                        // checks pass; the toasts run 5 and 30 seconds.
                        if (scanManager.isNamedScannerBonded(deviceName))
                        {
                            if (scanManager.isDeviceNameBonded(deviceName))
                            {
                                // The SDK's list is searched only while no device is cached in
                                // IRIApplication.btDevice; the one whose name equals the
                                // fixed name is kept.
                                if (IRIApplication.btDevice == null)
                                {
                                    ((IRICollectionBaseActivity) getActivity()).addDeviceListener((IRICollectionBaseActivity) getActivity());

                                    IRIApplication.scannerSdk.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
                                    IRIApplication.scannerSdk.dcssdkEnableAvailableScannersDetection(IRIApplication.scannerDetection);

                                    ((IRICollectionBaseActivity) getActivity()).refreshScannerList();

                                    for (ScannerInfo scanner : ((IRICollectionBaseActivity) getActivity()).getScannerList())
                                    {
                                        BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(scanner.getId(), scanner.getName());
                                        if (deviceInfo.getName().contentEquals("@@@$$$"))
                                        {
                                            IRIApplication.btDevice = deviceInfo;
                                        }
                                    }
                                }

                                BluetoothDeviceInfo device = IRIApplication.btDevice;
                                if (device != null)
                                {
                                    if (device.isConnected())
                                    {
                                        ((IRICollectionBaseActivity) getActivity()).enableScannerDetection(true);
                                        scannerConnected = true;
                                        Log.i("shelf collection", "@@@@ Scanner is already connected @@@@");
                                        if (!toastShown)
                                        {
                                            BaseCustomScreenFragment.ToastListener notifier = toastListener;
                                            if (notifier != null)
                                            {
                                                notifier.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
                                            }
                                            toastShown = true;
                                        }
                                    }
                                    else
                                    {
                                        Log.i("shelf display", "@@@@@ Scanner is not connected @@@@@");
                                        if (!toastShown)
                                        {
                                            BaseCustomScreenFragment.ToastListener notifier = toastListener;
                                            if (notifier != null)
                                            {
                                                notifier.showToast(getActivity().getResources().getString(R.string.bt_symbol_scanner_configure_toast), 30000);
                                            }
                                            // A connection task starts only when the application
                                            // reports no connected scanner, and only with the
                                            // first toast.
                                            if (!IRIApplication.scannerConnected)
                                            {
                                                readTask = new ScannerConnectTask(IRIApplication.btDevice, getActivity(), false);
                                                readTask.execute(new Void[0]);
                                            }
                                            toastShown = true;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A device that scanManager does not handle is connected through
                            // connectScanner.
                            connectScanner(deviceName);
                        }

                        if (SettingsManager.getInstance().getScannerSettings(getActivity()).getName().contentEquals("@@@$$$"))
                        {
                            BluetoothDeviceInfo device = IRIApplication.btDevice;
                            if (device != null && device.isConnected())
                            {
                                handleScannerConnection(true);
                                scannerConnected = true;
                            }
                            else
                            {
                                scannerConnected = false;
                                handleScannerConnection(false);
                            }
                        }
                    }
                }
                else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                        && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)
                {
                    cameraScanner = true;
                    startCameraScanner();
                }
                else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                        && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.INTERNAL_SCANNER)
                {
                    try
                    {
                        // A failed internal scanner reset reports a disconnect, which also
                        // schedules a reconnect attempt.
                        resetInternalScanner();
                        handleScannerConnection(true);
                        scannerConnected = true;
                    }
                    catch (ScannerUnavailableException e)
                    {
                        e.printStackTrace();
                        scannerConnected = false;
                        handleScannerConnection(false);
                    }
                }
            }

            if (isProMode && scanManager.isCameraScanner() && !scanStarted)
            {
                scanStarted = true;
                startScan();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers scannerReceiver under the same condition onStop uses to unregister it.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        String deviceName = scanManager.getPairedDeviceName();
        if (deviceName != null && !scanManager.canHandleDevice(deviceName))
        {
            registerBtScanReceiver(scannerReceiver);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        String deviceName = scanManager.getPairedDeviceName();
        if (deviceName != null && !scanManager.canHandleDevice(deviceName))
        {
            unregisterBtScanReceiver(scannerReceiver);
        }
    }

    /**
     * Marks the collection as changed through the base markCollectionDone.
     */
    private void commitChanges() { markCollectionDone(); }

    /**
     * Reads the group fields. loopIndex starts at 100, and LoadRecordsTask numbers the open record
     * above the larger of this and the stored ids.
     */
    @Override
    public void readExtras(Intent intent)
    {
        super.readExtras(intent);

        startSequenceNumber = intent.getExtras().getInt("start_sequence_number");
        groupNumber = intent.getExtras().getInt("group_number");
        groupName = intent.getExtras().getString("group_name");
        groupLoopIndex = intent.getExtras().getInt("group_loop_index");
        groupRequired = intent.getExtras().getInt("group_is_required");

        loopIndex = 100;
    }

    /**
     * The number is declared as Object, so remove matches by value instead of by index.
     */
    protected void clearRecordUpc(int loopInd)
    {
        LinkedHashMap<String, Object> record = loopRecords.get(loopInd);
        Object number = (record != null) ? record.get("UPC_number") : null;

        upcNumbers.remove(number);
    }

    /**
     * Returns false when the current row is a UPC row (types 4 or 5) and true for any other row
     * type or on error. It also returns false when there is no current row.
     */
    @Override
    protected boolean shouldKeepScanning()
    {
        try
        {
            int c = activeChildIndex;
            if (c == -1) { c = currentRecordIndex; }

            int n = activeRecordIndex;
            if (n == -1) { n = loopIndex; }

            if (c != -1 && n != -1)
            {
                ShelfQuestion pos = answersByLoop.get(n).get(c);
                if (pos.getQuestionType() != 5 && pos.getQuestionType() != 4)
                {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e)
        {
        }
        return true;
    }

    /**
     * Applies a scan to the current row. Scans are refused while rendering. In pro mode a new UPC
     * is checked against captured ones; an edited row with a different UPC is confirmed before the
     * record is re-filled. Otherwise the code is written into the field and committed through
     * handleNextAnswer.
     */
    public void onScanResult(boolean success, String errorMessage, final String scanData, boolean skipDuplicateCheck)
    {
        String scannedText = scanData;

        try
        {
            if (rendering)
            {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                        getActivity().getString(R.string.loading_please_wait), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            if (success)
            {
                // A scan arriving while the initial window starts with a UPC row, but does not end
                // at the last record, reloads at the end first, so the scan goes to the open
                // record.
                if (hasSpecialQuestion && pendingLoopRestart && lastVisibleIndex != loopRecords.size() && !editMode && activeRecordIndex == -1)
                {
                    reloadFromIndex(loopRecords.size(), true);
                }

                // The edited row takes the scan when one exists, otherwise the live row.
                final int c = activeChildIndex == -1 ? currentRecordIndex : activeChildIndex;
                final int n = activeRecordIndex == -1 ? loopIndex : activeRecordIndex;

                if (c == -1 || n == -1)
                {
                    return;
                }

                final ShelfQuestion q = answersByLoop.get(n).get(c);
                // Except on a type 12 code row, scanData must be a number. A parse failure lands in
                // the outer catch and the scan is dropped. A type 12 code is kept as text.
                long upcNumber = q.getQuestionType() == 12 ? 0 : Long.parseLong(scanData);
                boolean changed;
                // Equal numbers count as unchanged, and type 12 always counts as changed.
                if (q.getLinkedObject() != null && q.getQuestionType() != 12 && upcNumber == ((Long) q.getLinkedObject()).longValue())
                {
                    changed = false;
                }
                else
                {
                    changed = true;
                }

                if (q.getQuestionType() == 5 || q.getQuestionType() == 4 || q.getQuestionType() == 12)
                {
                    if (changed && isProMode && q.getQuestionType() == 4)
                    {
                        int checkResult;
                        // The duplicate check is skipped only when the caller allows it and the
                        // store permits it.
                        if (skipDuplicateCheck && recordRepository.isDuplicateCheckSkipped(getActivity(), collectionData.storeId))
                        {
                            checkResult = 1;
                        }
                        else
                        {
                            checkResult = recordRepository.checkUpcNotCaptured(getActivity(), upcNumber, groupDbColumn, q.getGroupId(), collectionData);
                        }

                        final boolean validUpc = handleUpcCheckResult(checkResult);

                        // A UPC that is already captured is refused. The live row's field is
                        // cleared, and an edited row shows its stored UPC again.
                        if (checkResult == 0)
                        {
                            View view = findTaggedView(n, c, buildAnswerTag(n, c, 1));
                            TextView editText = (IRIEditText) view;
                            if (view != null)
                            {
                                if (activeRecordIndex == -1)
                                {
                                    editText.setText("");
                                }
                                else
                                {
                                    editText.setText(formatUpc(recordRepository.toUpcString(((Long) q.getLinkedObject()).longValue())));
                                }
                                Toast.makeText(getActivity().getApplicationContext(),
                                        String.format(getActivity().getString(R.string.upc_already_captured), scanData), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        // Changing an edited row's UPC asks first, because the record's later rows
                        // and pictures depend on it.
                        if (activeRecordIndex != -1 && upcNumber != ((Long) q.getLinkedObject()).longValue())
                        {
                            DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    try
                                    {
                                        // Confirming starts a re-fill of this record from the
                                        // edited row, keeping where the new record stood.
                                        editMode = true;

                                        View nextButton = findTaggedView(n, c, buildViewTag(1, n, c));
                                        ((ImageButton) nextButton).setBackgroundResource(R.drawable.ic_custom_edit);
                                        nextButton.setTag(R.string.isnexteditdone, getString(R.string.isedit));

                                        if (pendingRecordIndex == -1)
                                        {
                                            pendingChildIndex = currentRecordIndex;
                                            pendingRecordIndex = loopIndex;
                                        }
                                        currentRecordIndex = activeChildIndex;
                                        loopIndex = activeRecordIndex;
                                        activeChildIndex = -1;
                                        activeRecordIndex = -1;

                                        long updated = System.currentTimeMillis();
                                        if (recordRepository.insertRecord(getActivity(), collectionData, q.getDbColumnName(),
                                                String.valueOf(q.getValueObject()), groupDbColumn, q.getGroupId(), q.getRepeatCount(),
                                                q.getSortOrder()) > 0)
                                        {
                                            commitChanges();
                                            recordRepository.commitChanges(getActivity(), collectionData);
                                            updateCollectionTime(updated);

                                            if (activityListener != null)
                                            {
                                                Log.d(TAG, "Starting idle timer.");
                                                activityListener.startIdleTimer();
                                            }
                                        }

                                        // The record's pictures marker, later rows, remembered UPC
                                        // and stored rows for this sequence go before the new UPC
                                        // is set.
                                        setImageCapturedVisible(n, false);
                                        removeAnswersFrom(n, c);

                                        if (isProMode)
                                        {
                                            clearRecordUpc(q.getRepeatCount());
                                        }

                                        recordRepository.deleteRecord(getActivity(), collectionData, q.getSequenceNumber(), q.getGroupId(),
                                                q.getRepeatCount(), -1, false);

                                        LinearLayout layoutView = (LinearLayout) findChildLayout(n, c).findViewWithTag(buildViewTag(3, n, c));
                                        LinearLayout tableView = (LinearLayout) layoutView.getChildAt(1);
                                        setViewsEnabled(tableView, false);
                                        ((LinearLayout) layoutView.getChildAt(0)).setEnabled(false);

                                        View answerView = rootView.findViewWithTag(buildAnswerTag(n, c, 1));
                                        Object ansVal = parseAnswerValue(q, scanData);
                                        q.setLinkedObject(ansVal);
                                        loopRecords.get(q.getRepeatCount()).put(q.getDbColumnName(), q.getLinkedObject());
                                        ((IRIEditText) answerView).setText(formatUpc(scanData));

                                        if (validUpc)
                                        {
                                            notifyUpcValidated();
                                        }
                                        q.setValidUpc(validUpc);

                                        processNextQuestion(q, n, c);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", ERROR_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
                                    }
                                }
                            };

                            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    // Cancelling restores the old UPC in the field and in the
                                    // answer.
                                    View answerView = rootView.findViewWithTag(buildAnswerTag(n, c, 1));
                                    String upc = recordRepository.toUpcString((Long) q.getValueObject());
                                    ((IRIEditText) answerView).setText(formatUpc(upc));

                                    Object ansVal = parseAnswerValue(q, stripWhitespace(upc));
                                    q.setLinkedObject(ansVal);

                                    editDialog.dismiss();
                                    editDialog = null;
                                }
                            };

                            Dialog dialog = editDialog;
                            if (dialog == null || !dialog.isShowing())
                            {
                                editDialog = DialogHelper.showYesNoDialogFromResources(getActivity(), R.string.shelf_warning_title,
                                        R.string.delete_record, okButton, null, cancelListener);
                            }
                            return;
                        }

                        q.setValidUpc(validUpc);
                    }

                    View view = findTaggedView(n, c, buildAnswerTag(n, c, 1));
                    if (view != null)
                    {
                        ((IRIEditText) view).setText(q.getQuestionType() == 12 ? scannedText : formatUpc(scanData));
                        // The raw scanned text becomes the linked object. saveEditedAnswer
                        // compares the field's whitespace-stripped text with it and resubmits as
                        // keyed input only when they differ.
                        q.setLinkedObject(scanData);
                    }

                    handleNextAnswer(findTaggedView(n, c, buildViewTag(1, n, c)), n, c);

                    // The tone plays only for a changed pro-mode UPC that is valid.
                    if (isProMode && changed && q.getQuestionType() == 4 && q.validUpc)
                    {
                        notifyUpcValidated();
                    }
                }
            }
            else
            {
                DialogHelper.showOkDialog(getActivity(),
                        getActivity().getResources().getString(R.string.shelf_error_title), errorMessage, null, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets a scan icon: 1 default, 2 connected, 3 not connected, 4 camera. A null view means the
     * current row's scan icon, and other views are ignored.
     */
    @Override
    protected void setScanIcon(View v, int iconType)
    {
        int c = activeChildIndex;
        if (c == -1) { c = currentRecordIndex; }

        int n = activeRecordIndex;
        if (n == -1) { n = loopIndex; }

        if (c != -1 && n != -1)
        {
            if (v == null)
            {
                v = findTaggedView(n, c, buildViewTag(4, n, c));
            }

            if (v != null && v instanceof ImageView)
            {
                ImageView icon = (ImageView) v;

                switch (iconType)
                {
                    case 1:
                        icon.setImageResource(R.drawable.bt_scanner_default);
                        break;

                    case 2:
                        icon.setImageResource(R.drawable.bt_scanner_paired);
                        break;

                    case 3:
                        icon.setImageResource(R.drawable.bt_scanner_not_paired);
                        break;

                    case 4:
                        icon.setImageResource(R.drawable.camera_icon);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs delayed work on the main thread: what 104 opens the camera for the image row at arg1
     * and arg2, and other messages render a window. Nothing runs when the activity is finishing.
     */
    private class LoopMessageHandler extends Handler
    {
        private WeakReference<CustomGroupRepeatFragment> fragmentRef;

        public LoopMessageHandler(CustomGroupRepeatFragment fragment)
        {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what != 104)
            {
                if (fragmentRef.get() != null && !getActivity().isFinishing())
                {
                    handleRenderMessage(msg, false);
                }
            }
            else if (fragmentRef.get() != null && !getActivity().isFinishing())
            {
                long upcNumber = -1L;

                int n = msg.arg1;
                int c = msg.arg2;
                // The UPC comes from the nearest type 4 row before the image row, or -1 when there
                // is none.
                for (int i = c - 1; i >= 0; i--)
                {
                    ShelfQuestion pos = answersByLoop.get(n).get(i);
                    if (pos.getQuestionType() == 4)
                    {
                        upcNumber = (Long) pos.getLinkedObject();
                        break;
                    }
                }

                int capturedCount = questionCache.parseLeadingNumber(groupNumber);
                ShelfQuestion pos = answersByLoop.get(n).get(c);
                startNewItemCamera((int) pos.getMaxValue() > 0 ? (int) pos.getMaxValue() : IllustrationConfig.maxCount,
                        (int) pos.getMinValue() > 0 ? (int) pos.getMinValue() : IllustrationConfig.startIndex,
                        pos.getSequenceNumber() + ":" + pos.getGroupId() + ":" + pos.getRepeatCount() + ":" + pos.getSortOrder(),
                        n, c, pos.getQuestionText(), upcNumber, capturedCount);
            }
        }
    }

    /**
     * Loads the group's records off the main thread, then renders the last 20 records and shows
     * the Done button.
     */
    public class LoadRecordsTask extends AsyncTask<Void, Void, Void>
    {
        private CustomGroupRepeatFragment fragment;

        public LoadRecordsTask(CustomGroupRepeatFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            long startTime = System.currentTimeMillis();

            loopRecords = recordRepository.loadLoopRecords(getActivity(), collectionData, groupDbColumn, groupNumber, parentLoopId);
            // The open record for the next entry follows the stored ones (ids count up from 101),
            // so rendering ends on its first, unanswered row.
            int openRecord = loopIndex;
            // E.g. stored ids 101 to 135 put the open record at id 136, and its empty map makes
            // its first row unanswered.
            for (Integer id : loopRecords.keySet())
            {
                openRecord = Math.max(openRecord, id.intValue());
            }
            loopRecords.put(openRecord + 1, new LinkedHashMap<String, Object>());

            if (isProMode)
            {
                upcNumbers = recordRepository.loadCapturedUpcs();
            }

            // The load takes at least 50 ms.
            if (System.currentTimeMillis() - startTime < 50L)
            {
                try
                {
                    Thread.sleep(50L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * The window is the last 20 records, e.g. 36 records give [16, 36); rendering uses forward
         * mode so replay stops at the first unanswered row.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            if (loopRecords != null)
            {
                lastVisibleIndex = loopRecords.size();
                firstVisibleIndex = lastVisibleIndex - 20;
                if (firstVisibleIndex < 0) { firstVisibleIndex = 0; }
            }

            Message msg = new Message();
            msg.arg1 = 101;
            handleRenderMessage(msg, true);

            doneButton.setVisibility(View.VISIBLE);
        }

        /**
         * The progress dialog shown here is dismissed at the end of handleRenderMessage.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            fragment.loadingDialog = showProgressDialog(fragment.getActivity());
        }
    }

    /**
     * Opens a date picker for a date row. The picker starts on the stored date, parsed with the
     * row's input mask, or on today when there is none or parsing fails.
     */
    static class RepeatDatePickerClickListener implements View.OnClickListener {
      final ShelfQuestion question;
      final int itemIndex;
      final IRIEditText editText;
      final int loopIndex;
      final com.cysania.collection.ui.fragment.CustomGroupRepeatFragment fragment;

      RepeatDatePickerClickListener(CustomGroupRepeatFragment fragment,ShelfQuestion question,IRIEditText editText,int loopIndex,int itemIndex) {
        this.fragment=fragment;
        this.question = question;
        this.editText = editText;
        this.loopIndex = loopIndex;
        this.itemIndex = itemIndex;
      }

      @Override
      public void onClick(View view) {
        try {
          Calendar cal = Calendar.getInstance();
          int year;
          int month;
          int day;
          String JSDateFormat = null;
          if(question.getLinkedObject()!= null){
            JSDateFormat = question.getInputMask();
            DateFormat dt = new SimpleDateFormat(JSDateFormat);
            try {
              cal.setTime(dt.parse(String.valueOf(question.getLinkedObject())));
              // The month is zero-based, as DatePickerDialog expects.
              year = cal.get(Calendar.YEAR);
              month = cal.get(Calendar.MONTH);
              day = cal.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
              e.printStackTrace();
              year = cal.get(Calendar.YEAR);
              month = cal.get(Calendar.MONTH);
              day = cal.get(Calendar.DAY_OF_MONTH);
            }
          }else{
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
          }

          new DatePickerDialog(fragment.getActivity(), new RepeatDateSetListener(this), year, month,
                  day).show();
        } catch (Exception e) {

        }
      }

        /**
         * Receives the chosen date. A new listener is made for each dialog, and dateSetHandled
         * lets only the first onDateSet call of that dialog act.
         */
        static class RepeatDateSetListener implements DatePickerDialog.OnDateSetListener {
            final RepeatDatePickerClickListener clickListener;

            RepeatDateSetListener(
                    RepeatDatePickerClickListener clickListener) {
                this.clickListener = clickListener;
                dateSetHandled = false;
            }

            boolean dateSetHandled;

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (dateSetHandled) {
                    return;
                }
                dateSetHandled = true;
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day);
                    long dateals = cal.getTimeInMillis();
                    // The date goes in as milliseconds with the row's min and max each multiplied
                    // by 1000, and validateRange returns the formatted text or null when the date
                    // is rejected.
                    String value = clickListener.fragment.validateRange(dateals, (long) (clickListener.question.getMinValue()*1000),
                            (long) (clickListener.question.getMaxValue()*1000), clickListener.question.getInputMask());
                    if (value != null) {
                        clickListener.editText.setText(value);
                        // The value is stored on the edited row if any, else the live row, while
                        // the commit below uses the row this listener was built for.
                        int index = clickListener.fragment.activeChildIndex != -1 ? clickListener.fragment.activeChildIndex : clickListener.fragment.currentRecordIndex;
                        int loop = clickListener.fragment.activeRecordIndex != -1 ? clickListener.fragment.activeRecordIndex : clickListener.fragment.loopIndex;
                        clickListener.fragment.answersByLoop.get(loop).get(index).setLinkedObject(value);
                        View v = clickListener.fragment.findTaggedView(clickListener.loopIndex, clickListener.itemIndex, clickListener.fragment.buildViewTag(1, clickListener.loopIndex, clickListener.itemIndex));
                        clickListener.fragment.handleNextAnswer(v, clickListener.loopIndex, clickListener.itemIndex);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}

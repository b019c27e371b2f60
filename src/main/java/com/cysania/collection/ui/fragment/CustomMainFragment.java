/*
 * Builds and runs a screen of collection questions that grows one row at a time.
 * questionCache.buildNextQuestion supplies each next question, addQuestionView renders it by
 * answer type into contentLayout, and questionList holds the matching ShelfQuestion at the same
 * index, so tags such as LAYOUTPREFIX_i find a row. Each row's button moves through next, edit and
 * done states in handleAnswerClick and handleQuestionAction, which check input, keep parsed
 * answers in defaultValues and save edits through taskDataSource. Loops, groups and pictures open
 * other activities and report back through onActivityResult. Barcodes from Bluetooth, camera or
 * internal scanners go to CollectionDatabase and return through onScanResult.
 */
package com.cysania.collection.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.task.QuestionCache;
import app.task.TaskManager;
import app.task.TaskDataSource;
import app.task.ShelfQuestion;
import app.camera.CustomCategoryManager;
import app.camera.DialogHelper;
import app.camera.FormatUtils;
import app.camera.IllustrationConfig;
import app.camera.ImageUtils;
import app.camera.ScannerConnectTask;
import scanner.BluetoothDeviceInfo;
import app.bluetooth.scan.BtScanUtils;
import scanner.ScannerInfo;
import scanner.CollectionDatabase;
import scanner.ScannerListener;
import app.device.PrefsUtil;
import vision.ScanConfig;
import dialog.ScanDialog;
import app.ui.shared.CustomRadioGroup;
import barcode.result.IntentResult;
import barcode.result.ScanResultParser;

import com.honeywell.aidc.ScannerUnavailableException;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.barcode.btscan.SerialService;
import com.cysania.collection.bubblelayout.ArrowDirection;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.CustomAnswerDetails;
import com.cysania.collection.framework.task.CustomQuestionDetails;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.ScanType;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRICheckBox;
import com.cysania.collection.ui.IRIEditText;
import com.cysania.collection.ui.IRIRadioButton;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.IRITextViewBold;
import com.cysania.collection.ui.activities.IRICollectionBaseActivity;
import com.cysania.collection.ui.activities.IRICustomGroupActivity;
import com.cysania.collection.ui.activities.IRICustomGroupRepeatActivity;
import com.cysania.collection.ui.activities.IRICustomLoopActivity;
import com.zebra.scannercontrol.DCSSDKDefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the custom collection screen, one question row at a time.
 */
public class CustomMainFragment extends BaseCustomScreenFragment
        implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = CustomMainFragment.class.getSimpleName();
    public static final String LOG_TAG = TAG;
    /**
     * Started in onResume when the cached scanner device is not connected, and cancelled in
     * onPause so a connection attempt does not outlive the visible screen.
     */
    private ScannerConnectTask connectTask;

    /**
     * Reassigned each time a manual-entry or UPC row is built, so it points at the scan icon of
     * the most recent such row. The broadcast receiver, the volume-key handler and the long-click
     * toggle all act on this icon.
     */
    public ImageView scanIcon;

    /**
     * Kept parallel to the rows in contentLayout: entry i belongs to the row tagged
     * LAYOUTPREFIX_i. removeRowsAfter removes child i and entry i together, and findChildView
     * looks a row up by the same position, so adding to one without the other misaligns every
     * later lookup.
     */
    ArrayList<ShelfQuestion> questionList;
    /**
     * Created in onAttach, before any row is built. It answers which device is paired, whether the
     * scanner is camera or Bluetooth, and whether the device is handled directly or through the
     * serial service.
     */
    private BtScanUtils scannerState;

    /**
     * Lets a START_CONNECT broadcast trigger connectBtScanner only once for this fragment
     * instance.
     */
    private boolean autoConnectPending = true;
    /**
     * Camera scan child fragment. startVisionScan adds it into scanContainer, and its close
     * listener or removeVisionScan removes it and hides the container again.
     */
    private CommonVisionScan visionScan;
    private FrameLayout scanContainer = null;
    /**
     * Every stored answer is loaded, counted, saved and committed through this singleton.
     */
    TaskDataSource taskDataSource = TaskManager.getInstance();
    // Column the main screen's rows are stored under (none on the main screen).
    String dbColumnName;
    // True while saved answers are replayed on opening.
    boolean inLoop;
    /**
     * Set while finishing the edit of a single-choice answer whose new choice skips to a different
     * sequence than the old one. While true, the done step fails and handleAnswerClick asks
     * whether to delete the rows below. Either dialog outcome clears it.
     */
    boolean answerConflict;
    /**
     * Set from the scanner settings when entry rows are built and in onResume. Together with
     * scannerPaired it picks the paired or not-paired icon.
     */
    boolean bluetoothScanner;
    /**
     * Set from the scanner settings, or flipped by the long-click toggle. When true, scan icons
     * show the camera image and clicks start the in-app scanner instead of a Bluetooth connection.
     */
    boolean cameraScanner;
    // A "pair the scanner" prompt is still due (the question set has a special question).
    boolean btNotPairedPending;


    /**
     * Registered in onStart and unregistered in onStop, and only for a paired device that
     * scannerState cannot handle directly, that is, the serial-service path. Each broadcast
     * carries a BTScanType in the BT_SCAN_STATUS extra.
     */
    private final BroadcastReceiver btScanReceiver = new BroadcastReceiver() {
        // handle messages from the Bt scan service.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "btScanServiceReceiver BroadcastReceiver received");

            ScreenFragment.BTScanType scanStatus = (ScreenFragment.BTScanType) intent.getSerializableExtra("BT_SCAN_STATUS");
            // A broadcast without a status extra is ignored.
            if (scanStatus != null) {
                switch (scanStatus) {
                    case START_CONNECT:
                        // The flag is cleared before connecting, so repeated START_CONNECT
                        // broadcasts lead to a single attempt. A broadcast that arrives while the
                        // fragment is not resumed leaves the flag set, so a later broadcast can
                        // still connect.
                        if (autoConnectPending && isResumed()) {
                            autoConnectPending = false;
                            connectBtScanner(scanIcon);
                        }
                        break;
                    case FAILED:
                        // handleScanIconClick makes the icon unclickable before a serial
                        // connection attempt, so a failure must make it clickable again or the
                        // user could not retry.
                        if (scanIcon != null) {
                            scanIcon.setClickable(true);
                        }
                        break;
                    case START_READ:
                        // START_READ carries the scanned code in the SCAN_DATA extra.
                        String scanData = intent.getStringExtra("SCAN_DATA");
                        onScanDataReceived(scanData);
                        break;
                    case CONNECTED:
                        onScannerPaired(scanIcon);
                        break;
                    case DISCONNECTED:
                        onScannerDisconnected(scanIcon);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Carries out one step of a row's three-state button. The R.string.isnexteditdone tag holds
     * isnext, isedit or isdone. On next it reads and checks the answer, stores it in linkedObject
     * and defaultValues, and turns the button into an edit button. On edit it snapshots
     * linkedObject into valueObject and turns the button into done. On done it reads the answer
     * again and saves it when it differs from the snapshot. Returns true when the step succeeded,
     * so handleAnswerClick can advance or close editing. False keeps the row where it is.
     */
    private boolean handleQuestionAction(ShelfQuestion question, View v, int index) {
        if (v.getTag(R.string.isnexteditdone).equals(getString(R.string.isnext))) {
            // While another row is being edited, moving on from the bottom row is refused with a
            // warning naming the edited question's sequence number.
            if (editingIndex != -1) {
                CustomQuestionDetails editQuestion = questionList.get(editingIndex);
                DialogHelper.showOkDialog(getActivity(),
                        getActivity().getResources().getString(R.string.shelf_warning_title),
                        String.format(getActivity().getResources().getString(R.string.edit_record_under_process),
                                editQuestion.getSequenceNumber()),
                        null, null);
                return false;
            }
            // Type 3 rows list the groups built by addGroupRecordList. They hold no typed answer,
            // so only record counts are checked.
            if (question.getAnswerTypeId() == 3) {
                // every required group needs at least one collected record
                CustomAnswerDetails choice = null;
                boolean recordMissing = false;
                // Stops at the first choice whose answerOrder marks it as required and that has no
                // stored group record. choice is left pointing at it for the warning text.
                for (int i = 0; i < question.getAnswers().size(); i++) {
                    choice = question.getAnswers().get(i);
                    if (choice.getAnswerOrder() != 0 && taskDataSource.countGroupRecords(getActivity(), collectionData,
                            question.getDbColumnName(), choice.getAnswerId()) == 0) {
                        recordMissing = true;
                        break;
                    }
                }
                // During replay a missing group record raises no dialog; replay decides below
                // whether to stop.
                if (recordMissing && !inLoop) {
                    String groupName = choice != null ? choice.getAnswerText() : "";
                    DialogHelper.showOkDialog(getActivity(),
                            getActivity().getResources().getString(R.string.shelf_warning_title),
                            String.format(getActivity().getResources().getString(R.string.group_record_needed), groupName),
                            null, null);
                    return false;
                }
                // In replay, the next question's stored value decides whether to keep replaying.
                // With no next question, the row succeeds only when every required group has a
                // record; otherwise replay ends and the row waits for the user.
                if (inLoop) {
                    boolean isGroup = question.getAnswerTypeId() == 3;
                    ShelfQuestion nextQuestion = questionCache.buildNextQuestion(question, isGroup, 0, subTaskType);
                    if (nextQuestion == null) {
                        if (!recordMissing) {
                            v.setVisibility(View.GONE);
                            return true;
                        }
                        inLoop = false;
                        return false;
                    }
                    // Uses the same key tuple that the row builders use when they load a stored
                    // answer.
                    Object answerValue = taskDataSource.loadAnswerValue(getActivity(), collectionData, nextQuestion.getDbColumnName(), dbColumnName, nextQuestion.getGroupId(), nextQuestion.getSortOrder(), nextQuestion.getRepeatCount());
                    // a stored zero counts as no answer
                    boolean hasValue;
                    // A stored zero counts as unanswered. Types 4 and 5 are stored as Long, double
                    // columns as Double, and type 1 (single choice) as Integer. Any other non-null
                    // value counts as answered. For example, a single-choice answer stored as 0
                    // gives hasValue false, so replay stops at this group row.
                    if (answerValue == null) {
                        hasValue = false;
                    } else if (nextQuestion.getAnswerTypeId() == 5 || nextQuestion.getAnswerTypeId() == 4) {
                        hasValue = ((Long) answerValue).longValue() != 0L;
                    } else if (nextQuestion.getDbColumnType().equalsIgnoreCase("double")) {
                        hasValue = ((Double) answerValue).doubleValue() != 0.0;
                    } else {
                        hasValue = nextQuestion.getAnswerTypeId() != 1 || ((Integer) answerValue).intValue() != 0;
                    }
                    if (!hasValue) {
                        inLoop = false;
                        return false;
                    }
                    // Hiding the button keeps an already replayed group row from being pressed
                    // again.
                    v.setVisibility(View.GONE);
                    return true;
                }
                v.setVisibility(View.GONE);
                return true;
            }
            // During replay, the values were already loaded into linkedObject and defaultValues
            // when the row was built, so this step only flips the button.
            if (!inLoop) {
                // Single choice, multiple choice and picture rows are read from their controls.
                // Typed, date and scanned rows are read from the edit text in the else branch.
                if (question.getAnswerTypeId() != 6 && question.getAnswerTypeId() != 7 && question.getAnswerTypeId() != 8
                        && question.getAnswerTypeId() != 9 && question.getAnswerTypeId() != 12
                        && question.getAnswerTypeId() != 4 && question.getAnswerTypeId() != 5) {
                    if (question.getAnswerTypeId() == 2) {
                        // An empty string means no box is checked, which fails only when the
                        // question is required.
                        String selVal = collectCheckedAnswers(-1, index, question);
                        if (question.getRequiredQuestion() != 0 && selVal.length() == 0) {
                            DialogHelper.showOkDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.shelf_error_title),
                                    getActivity().getResources().getString(R.string.input_field_error),
                                    null, null);
                            return false;
                        }
                        Object parseValue = parseAnswerValue(question, selVal);
                        question.setLinkedObject(parseValue);
                        IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), parseValue);
                    } else if (question.getAnswerTypeId() == 1) {
                        Object parseValue = parseAnswerValue(question, String.valueOf(selectRadioAnswer(-1, index, question)));
                        question.setLinkedObject(parseValue);
                        IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), parseValue);
                    } else if (question.getAnswerTypeId() == 10 && question.getLinkedObject() == null) {
                        DialogHelper.showOkDialog(getActivity(),
                                getActivity().getResources().getString(R.string.shelf_error_title),
                                getActivity().getResources().getString(R.string.Image_needed),
                                null, null);
                        return false;
                    }
                } else {
                    // The entry control of each row carries the answer tag with view index 1; the
                    // masked display text, if present, carries index 2.
                    View v2 = rootView.findViewWithTag(buildAnswerTag(-1, index, 1));
                    if (v2 instanceof IRIEditText) {
                        IRIEditText editText = (IRIEditText) v2;
                        editText.setSelection(editText.getText().length()); // Put cursor to the end of text
                        String text;
                        // Types 6 to 8 with a mask that has no 'A' or 'L' are read from the
                        // display view, which holds the mask-filled text built by
                        // addCurrencyEntry. An empty edit text gives null there, so a mask filled
                        // only with placeholders is not taken as an answer.
                        if (question.getAnswerTypeId() != 6 && question.getAnswerTypeId() != 8 && question.getAnswerTypeId() != 7
                                || question.getInputMask() == null || question.getInputMask().contains("A")
                                || question.getInputMask().contains("L")) {
                            text = editText.getText().toString();
                        } else {
                            // handles formatted currency values
                            IRITextView tv = (IRITextView) rootView.findViewWithTag(buildAnswerTag(-1, index, 2));
                            text = tv.getText().toString();
                            if (editText.getText().length() == 0) {
                                text = null;
                            }
                        }
                        if (question.getRequiredQuestion() != 0 && (text == null || text.length() == 0)) {
                            DialogHelper.showOkDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.shelf_error_title),
                                    getActivity().getResources().getString(R.string.input_field_error),
                                    null, null);
                            return false;
                        }
                        if (text != null && text.length() != 0) {
                            // A scanned-code answer that differs from the current linkedObject is
                            // submitted as keyed input ("K") and the step fails. The row advances
                            // later, when onScanResult puts the checked code into linkedObject and
                            // presses the button again, and this comparison then matches.
                            if (question.getAnswerTypeId() == 4 || question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 12) {
                                if (question.getAnswerTypeId() != 12) {
                                    // Whitespace is removed from types 4 and 5 only; type 12 keeps
                                    // the text as typed.
                                    text = stripWhitespace(text);
                                }
                                if (!String.valueOf(question.getLinkedObject()).equalsIgnoreCase(text)) {
                                    scanMode = "K";
                                    String mode = collectionData.mode;
                                    // PRO mode submits through submitScan. Other modes use
                                    // submitBarcode, flagging whether the question is type 12.
                                    if (mode != null && mode.equals("PRO")) {
                                        CollectionDatabase.getInstance(getActivity()).submitScan(text, "K", false, false, true);
                                    } else {
                                        CollectionDatabase.getInstance(getActivity()).submitBarcode(text, "K", question.getAnswerTypeId() == 12, true);
                                    }
                                    return false;
                                }
                            }
                            boolean isValidated;
                            // Dates (type 9) and replayed rows skip validation. Scanned types are
                            // not validated either; instead they record how the code was entered
                            // under Collect_method.
                            if (question.getAnswerTypeId() != 9 && !inLoop) {
                                if (question.getAnswerTypeId() != 4 && question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 12) {
                                    isValidated = validateInput(text, question.getDbColumnType(), question.getInputMask(), question.getMinValue(), question.getMaxValue(), question.getMaxLength());
                                } else {
                                    IllustrationConfig.putIgnoreCase(defaultValues, "Collect_method", scanMode);
                                    isValidated = true;
                                }
                            } else {
                                isValidated = true;
                            }
                            if (!isValidated) {
                                return false;
                            }
                            Object parseValue = parseAnswerValue(question, text);
                            // After parsing, a masked row shows the parsed value, run through
                            // formatDecimal for type 8, in the edit text. It hides the display
                            // view and restores the full mask length, which addCurrencyEntry's
                            // watcher had reduced to the digit count.
                            if ((question.getAnswerTypeId() == 6 || question.getAnswerTypeId() == 8 || question.getAnswerTypeId() == 7)
                                    && question.getInputMask() != null && !question.getInputMask().contains("A")
                                    && !question.getInputMask().contains("L")) {
                                // input mask is defined
                                View tv = rootView.findViewWithTag(buildAnswerTag(-1, index, 2));
                                editText.setMaxLength(question.getInputMask().length());
                                String formattedText;
                                if (question.getAnswerTypeId() == 8) {
                                    formattedText = formatDecimal(parseValue, question.getInputMask());
                                } else {
                                    formattedText = null;
                                }
                                editText.setText(formattedText == null ? String.valueOf(parseValue) : formattedText);
                                editText.setSelection(editText.getText().length()); // Put cursor to the end of text
                                tv.setVisibility(View.GONE);
                            }
                            question.setLinkedObject(parseValue);
                            IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), parseValue);
                        }
                    }
                }
            }
            ((ImageButton) v).setBackgroundResource(R.drawable.ic_custom_edit);
            v.setTag(R.string.isnexteditdone, getString(R.string.isedit));
        } else if (v.getTag(R.string.isnexteditdone).equals(getString(R.string.isedit))) {
            // The snapshot lets the done step tell whether the answer changed; the check compares
            // the two objects by reference.
            question.setValueObject(question.getLinkedObject());
            ((ImageButton) v).setBackgroundResource(R.drawable.ic_custom_edit_done);
            v.setTag(R.string.isnexteditdone, getString(R.string.isdone));
        } else if (v.getTag(R.string.isnexteditdone).equals(getString(R.string.isdone))) {
            if (question.getAnswerTypeId() != 6 && question.getAnswerTypeId() != 7 && question.getAnswerTypeId() != 8
                    && question.getAnswerTypeId() != 12 && question.getAnswerTypeId() != 4
                    && question.getAnswerTypeId() != 9 && question.getAnswerTypeId() != 5) {
                if (question.getAnswerTypeId() == 2) {
                    String selVal = collectCheckedAnswers(-1, index, question);
                    if (question.getRequiredQuestion() != 0 && selVal.length() == 0) {
                        DialogHelper.showOkDialog(getActivity(),
                                getActivity().getResources().getString(R.string.shelf_error_title),
                                getActivity().getResources().getString(R.string.input_field_error),
                                null, null);
                        return false;
                    }
                    Object parseValue = parseAnswerValue(question, selVal);
                    question.setLinkedObject(parseValue);
                    IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), parseValue);
                    // Saving happens only when the answer object differs from the snapshot. A
                    // positive count from saveAnswer then marks the collection done, commits it,
                    // updates the time and restarts the idle timer.
                    if (question.getValueObject() != question.getLinkedObject()) {
                        long lastUpdated = System.currentTimeMillis();
                        if (taskDataSource.saveAnswer(getActivity(), collectionData, dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount(), question.getDbColumnName(), question.getLinkedObject(), question.getValueObject()) > 0) {
                            updateCollectionFlags();
                            taskDataSource.commitCollection(getActivity(), collectionData);
                            updateCollectionTime(lastUpdated);
                            if (activityListener != null) {
                                Log.d(TAG, "Starting idle timer.");
                                activityListener.startIdleTimer();
                            }
                        }
                    }
                } else if (question.getAnswerTypeId() == 10) {
                    IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), question.getLinkedObject());
                    if (question.getValueObject() != question.getLinkedObject()) {
                        long lastUpdated = System.currentTimeMillis();
                        if (taskDataSource.saveAnswer(getActivity(), collectionData, dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount(), question.getDbColumnName(), question.getLinkedObject(), question.getValueObject()) > 0) {
                            updateCollectionFlags();
                            taskDataSource.commitCollection(getActivity(), collectionData);
                            updateCollectionTime(lastUpdated);
                            if (activityListener != null) {
                                Log.d(TAG, "Starting idle timer.");
                                activityListener.startIdleTimer();
                            }
                        }
                    }
                } else if (question.getAnswerTypeId() == 1) {
                    // While editing a single-choice answer, the skipToSequence of the old choice
                    // (valueObject) is compared with that of the new one (linkedObject). For
                    // example, old skips to 12 and new to 15 gives a conflict, because the rows
                    // below were built for the old path. If both are 0, there is no conflict.
                    if (editingIndex != -1 && question.getValueObject() != question.getLinkedObject()) {
                        // a changed answer that skips to another question conflicts with the rows below
                        int rank = 0;
                        int rank2 = 0;
                        for (CustomAnswerDetails choice : question.getAnswers()) {
                            if (((Integer) question.getValueObject()).intValue() == choice.getAnswerId()) {
                                rank = choice.getSkipToSequence();
                                continue;
                            }
                            if (((Integer) question.getLinkedObject()).intValue() == choice.getAnswerId()) {
                                rank2 = choice.getSkipToSequence();
                            }
                        }
                        if (rank != rank2) {
                            answerConflict = true;
                        } else {
                            answerConflict = false;
                        }
                    }
                    // A conflict fails the step, and handleAnswerClick then offers to drop the
                    // rows below.
                    if (answerConflict) {
                        return false;
                    }
                    // The checked radio id becomes the answer. The form stored in defaultValues is
                    // the parsed value.
                    int answerId = selectRadioAnswer(-1, index, question);
                    question.setLinkedObject(answerId);
                    Object parseValue = parseAnswerValue(question, String.valueOf(answerId));
                    IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), parseValue);
                    if (question.getValueObject() != question.getLinkedObject()) {
                        long lastUpdated = System.currentTimeMillis();
                        if (taskDataSource.saveAnswer(getActivity(), collectionData, dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount(), question.getDbColumnName(), question.getLinkedObject(), question.getValueObject()) > 0) {
                            updateCollectionFlags();
                            taskDataSource.commitCollection(getActivity(), collectionData);
                            updateCollectionTime(lastUpdated);
                            if (activityListener != null) {
                                Log.d(TAG, "Starting idle timer.");
                                activityListener.startIdleTimer();
                            }
                        }
                    }
                }
            } else {
                // Same reading as in the next step, except that validation runs even in replay
                // mode; only dates are exempt.
                View v2 = rootView.findViewWithTag(buildAnswerTag(-1, index, 1));
                if (v2 instanceof IRIEditText) {
                    IRIEditText editText = (IRIEditText) v2;
                    editText.setSelection(editText.getText().length()); // Put cursor to the end of text
                    String text;
                    if (question.getAnswerTypeId() != 6 && question.getAnswerTypeId() != 8 && question.getAnswerTypeId() != 7
                            || question.getInputMask() == null || question.getInputMask().contains("A")
                            || question.getInputMask().contains("L")) {
                        text = editText.getText().toString();
                    } else {
                        // handles formatted currency values
                        IRITextView tv = (IRITextView) rootView.findViewWithTag(buildAnswerTag(-1, index, 2));
                        text = tv.getText().toString();
                        if (editText.getText().length() == 0) {
                            text = null;
                        }
                    }
                    if (question.getRequiredQuestion() != 0 && (text == null || text.length() == 0)) {
                        DialogHelper.showOkDialog(getActivity(),
                                getActivity().getResources().getString(R.string.shelf_error_title),
                                getActivity().getResources().getString(R.string.input_field_error),
                                null, null);
                        return false;
                    }
                    if (text != null && text.length() != 0) {
                        if (question.getAnswerTypeId() == 4 || question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 12) {
                            if (question.getAnswerTypeId() != 12) {
                                text = stripWhitespace(text);
                            }
                            if (!String.valueOf(question.getLinkedObject()).equalsIgnoreCase(text)) {
                                scanMode = "K";
                                String mode = collectionData.mode;
                                if (mode != null && mode.equals("PRO")) {
                                    CollectionDatabase.getInstance(getActivity()).submitScan(text, "K", false, false, true);
                                } else {
                                    CollectionDatabase.getInstance(getActivity()).submitBarcode(text, "K", question.getAnswerTypeId() == 12, true);
                                }
                                return false;
                            }
                        }
                        boolean isValidated;
                        if (question.getAnswerTypeId() == 9) {
                            isValidated = true;
                        } else if (question.getAnswerTypeId() != 4 && question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 12) {
                            isValidated = validateInput(text, question.getDbColumnType(), question.getInputMask(), question.getMinValue(), question.getMaxValue(), question.getMaxLength());
                        } else {
                            IllustrationConfig.putIgnoreCase(defaultValues, "Collect_method", scanMode);
                            isValidated = true;
                        }
                        if (!isValidated) {
                            return false;
                        }
                        Object parseValue = parseAnswerValue(question, text);
                        if ((question.getAnswerTypeId() == 6 || question.getAnswerTypeId() == 8 || question.getAnswerTypeId() == 7)
                                && question.getInputMask() != null && !question.getInputMask().contains("A")
                                && !question.getInputMask().contains("L")) {
                            // input mask is defined
                            View tv = rootView.findViewWithTag(buildAnswerTag(-1, index, 2));
                            editText.setMaxLength(question.getInputMask().length());
                            String formattedText;
                            if (question.getAnswerTypeId() == 8) {
                                formattedText = formatDecimal(parseValue, question.getInputMask());
                            } else {
                                formattedText = null;
                            }
                            editText.setText(formattedText == null ? String.valueOf(parseValue) : formattedText);
                            editText.setSelection(editText.getText().length()); // Put cursor to the end of text
                            tv.setVisibility(View.GONE);
                        }
                        question.setLinkedObject(parseValue);
                        IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), parseValue);
                        if (question.getValueObject() != question.getLinkedObject()) {
                            long lastUpdated = System.currentTimeMillis();
                            if (taskDataSource.saveAnswer(getActivity(), collectionData, dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount(), question.getDbColumnName(), question.getLinkedObject(), question.getValueObject()) > 0) {
                                updateCollectionFlags();
                                taskDataSource.commitCollection(getActivity(), collectionData);
                                updateCollectionTime(lastUpdated);
                                if (activityListener != null) {
                                    Log.d(TAG, "Starting idle timer.. SaveUPC number");
                                    activityListener.startIdleTimer();
                                }
                            }
                        }
                    }
                }
            }
            // After a successful done step the button returns to the edit state, ready for another
            // change.
            v.setTag(R.string.isnexteditdone, getString(R.string.isedit));
            ((ImageButton) v).setBackgroundResource(R.drawable.ic_custom_edit);
        }
        return true;
    }

    /**
     * Writes a red "* " for required groups, or two spaces otherwise, then appends the white text
     * "title (total)". For example, "Shelf A" with 3 records and required 1 shows "* Shelf A (3)".
     */
    private void updateGroupHeader(View v, int total, String title, int required) {
        TextView tv = (IRITextView) v.findViewById(R.id.grpnametview);
        String reqFlag = required != 0 ? "* " : "  ";
        SpannableString wordColor = new SpannableString(reqFlag);
        wordColor.setSpan(new ForegroundColorSpan(Color.RED), 0, wordColor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(wordColor);
        SpannableString spannableString = new SpannableString(
                title + " " + "(" + total + ")");
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spannableString);
    }

    /**
     * Refreshes the scan icon of the active row (the edited row, or else the bottom row) for
     * scanned types 4, 5 and 12: camera image, paired, or not paired. With no active row, or when
     * neither scanner flag is set, nothing changes.
     */
    private void updateScannerIcon() {
        int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
        if (currentPos == -1) {
            return;
        }
        CustomQuestionDetails details = questionList.get(currentPos);
        if (details.getAnswerTypeId() == 5 || details.getAnswerTypeId() == 4 || details.getAnswerTypeId() == 12) {
            if (cameraScanner) {
                onScanAccepted(null, 4);
            } else if (bluetoothScanner && scannerPaired) {
                onScanAccepted(null, 2);
            } else if (bluetoothScanner && !scannerPaired) {
                onScanAccepted(null, 3);
            }
        }
    }

    /**
     * Used for video (type 11) and audio (type 13) rows. The button carries answer tag index 1 and
     * R.id.one, so clicks reach onClick's answer path.
     */
    private View addButtonView(ShelfQuestion question, String title, int recordCount) {
        Log.d(TAG, "addButtonGroup : ");
        View view = createQuestionLayout(question, recordCount);
        ViewGroup rlAnswerView = (LinearLayout) ((LinearLayout) view).getChildAt(1);
        IRIButton button = new IRIButton(getActivity());
        button.setText(title);
        button.setTextColor(Color.WHITE);
        Drawable drawableImage = getResources().getDrawable(R.drawable.button_custom_background);
        button.setBackground(drawableImage);
        button.setEnabled(true);
        button.setId(R.id.one);
        button.setTag(buildAnswerTag(-1, currentIndex, 1));
        button.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 82);
        params.setMargins(38, 10, 38, 18);
        button.setLayoutParams(params);
        rlAnswerView.addView(button);
        return view;
    }

    /**
     * Adds one clickable entry per group choice, each with its id and answer tag set to the answer
     * id. An AnswerItem records the record count at build time; onActivityResult compares later
     * counts against it to detect changes. A loop icon shows when answerRank is positive, the same
     * condition openGroupActivity uses to open the repeating group activity.
     */
    private View addGroupRecordList(ShelfQuestion question) {
        Log.d(TAG, "addButtonGroup : ");
        List<CustomAnswerDetails> choices = question.getAnswers();
        View view = createQuestionLayout(question, -1);
        LinearLayout aview = (LinearLayout) view;
        ViewGroup rlAnswerView = (LinearLayout) aview.getChildAt(1);
        LinearLayout listView = new LinearLayout(getActivity());
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        for (CustomAnswerDetails choice : choices) {
            int answerId = choice.getAnswerId();
            // A null id list counts as zero records.
            ArrayList<Integer> groupKeys = taskDataSource.loadGroupRecordIds(getActivity(), collectionData, question.getDbColumnName(), answerId);
            int answerCount = groupKeys != null ? groupKeys.size() : 0;
            // ----------------------- group record items
            LinearLayout v = (LinearLayout) layoutInflater.inflate(R.layout.custom_grp_record_layout, null);
            v.setId(answerId);
            v.setTag(buildAnswerTag(-1, currentIndex, answerId));
            v.setOnClickListener(this);
            // Store sequence and item count in data set
            AnswerItem answerItem = new AnswerItem();
            answerItem.totalCount = answerCount;
            answerItem.answeredCount = answerCount;
            answerItem.id = choice.getAnswerId();
            answerItem.requiredCount = choice.getAnswerOrder();
            answerItems.add(answerItem);
            // Show group name and record count
            updateGroupHeader(v, answerCount, choice.getAnswerText(), choice.getAnswerOrder());
            ImageView lpview = (ImageView) v.findViewById(R.id.loopIconiview);
            lpview.setVisibility(choice.getAnswerRank() > 0 ? View.VISIBLE : View.INVISIBLE);
            // ----- add margins
            LinearLayout.LayoutParams c = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            c.setMargins(38, 10, 38, 5);
            listView.addView(v, c);
        }
        rlAnswerView.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return view;
    }

    /**
     * The stored answer is a "|" separated list of answer ids. For example, "3|7" checks the boxes
     * with ids 3 and 7. Tokens that do not parse as integers are skipped. A default value
     * pre-checks boxes but is not written to defaultValues until the user confirms with next.
     */
    private View addCheckBoxGroup(ShelfQuestion question) {
        List<CustomAnswerDetails> choices = question.getAnswers();
        View view = createQuestionLayout(question, -1);
        LinearLayout aview = (LinearLayout) view;
        ViewGroup rlAnswerView = (LinearLayout) aview.getChildAt(1);
        LinearLayout listView = new LinearLayout(getActivity());
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Select from multiple sub groups
        boolean isDefaultValue = false;
        Object answerValue = taskDataSource.loadAnswerValue(getActivity(), collectionData, question.getDbColumnName(), dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount());
        // An unanswered row ends replay, so the user must answer it.
        if (answerValue == null) {
            inLoop = false;
        }
        if (answerValue == null && question.getDefaultValue() != null) {
            answerValue = question.getDefaultValue();
            isDefaultValue = true;
        }
        String[] answersText = null;
        if (answerValue != null) {
            question.setLinkedObject(answerValue);
            if (!isDefaultValue) {
                IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), answerValue);
            }
            answersText = FormatUtils.splitString(String.valueOf(answerValue), "|");
        }
        for (CustomAnswerDetails choice : choices) {
            IRICheckBox box = (IRICheckBox) layoutInflater.inflate(R.layout.custom_check_box_button_layout, null);
            box.setText(choice.getAnswerText());
            box.setEnabled(true);
            box.setId(choice.getAnswerId());
            box.setTag(buildAnswerTag(-1, currentIndex, choice.getAnswerId()));
            // The exclusive flag rides on each box under R.string.exclusive for the handling of
            // checked boxes.
            box.setTag(R.string.exclusive, Integer.valueOf(choice.getExclusive()));
            listView.addView(box);
            // Select checked choices
            if (answersText != null) {
                for (int z = 0; z < answersText.length; z++) {
                    try {
                        if (choice.getAnswerId() == Integer.parseInt(answersText[z])) {
                            box.setChecked(true);
                        }
                    } catch (Exception ex) {
                        // ignore values that are not answer ids
                    }
                }
            }
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            // The answer tag is split on "_": part 1 is the row index and part 2
                            // the answer id, which restoreExclusiveAnswers needs to find the
                            // question and the checked choice.
                            String nextTag = (String) buttonView.getTag();
                            String[] nums = splitString(nextTag, "_");
                            int currentPos = Integer.parseInt(nums[1]);
                            int viewId = Integer.parseInt(nums[2]);
                            ShelfQuestion checkedQuestion = questionList.get(currentPos);
                            restoreExclusiveAnswers(buttonView, checkedQuestion, -1, currentPos, viewId);
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }
            });
        }
        rlAnswerView.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return view;
    }

    /**
     * Picks the row builder by answer type: -1 end message, 0 loop row with its record count, 1
     * single choice, 2 multiple choice, 3 group list, 4, 5 and 9 plain entry (with a scan icon
     * except for 9), 6 to 8 masked or plain entry, 10 pictures, 11 and 13 buttons, 12 UPC entry.
     * Unknown types add no row.
     */
    private void addQuestionView(ShelfQuestion question, int questionType) {

        Log.d(TAG, "addDynamiclayout : questionType" + questionType);
        LinearLayout view;
        switch (questionType) {
            case -1:
                // last record
                view = (LinearLayout) addEndView();
                break;
            case 0:
                // loop
                view = (LinearLayout) addLoopRecordButton(question, taskDataSource.countLoopRecords(getActivity(), collectionData, dbColumnName, question.getGroupId(), question.getSortOrder()) + " " + getString(R.string.records_collected), questionType);
                break;
            case 1:
                view = (LinearLayout) addRadioGroup(question);
                break;
            case 2:
                view = (LinearLayout) addCheckBoxGroup(question);
                break;
            case 3:
                view = (LinearLayout) addGroupRecordList(question);
                break;
            case 4:
            case 5:
            case 9:
                view = (LinearLayout) addManualEntry(question, questionType != 9);
                break;
            case 6:
            case 7:
            case 8:
                // Only masks without 'A' or 'L' use the currency-style entry that fills the mask
                // from the right; letter masks use the plain entry with its own watcher.
                if (question.getInputMask() != null && !question.getInputMask().contains("A") && !question.getInputMask().contains("L")) {
                    view = addCurrencyEntry(question, false);
                    break;
                }
                view = (LinearLayout) addManualEntry(question, false);
                break;
            case 10:
                view = (LinearLayout) addImageRecord(question, -1);
                break;
            case 11:
                view = (LinearLayout) addButtonView(question, getString(R.string.take_video), -1);
                break;
            case 12:
                view = (LinearLayout) addUpcEntry(question);
                break;
            case 13:
                view = (LinearLayout) addButtonView(question, getString(R.string.record_audio), -1);
                break;
            default:
                view = null;
                break;
        }
        if (view != null) {
            contentLayout.addView(view);
        }
        boolean isBtQuestion = (questionType == 3);
        // Scrolls to the new row except during replay and for group lists. The post waits until
        // the added row has been laid out.
        if (!inLoop && !isBtQuestion) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        // For serial-service scanners, the icon follows ScreenFragment.connectionState. It is
        // clickable only while disconnected, so a connected scanner cannot be connected again from
        // the icon.
        final String btScannerAddress = scannerState.getPairedDeviceName();
        if (btScannerAddress != null && !cameraScanner && !scannerState.canHandleDevice(btScannerAddress)) {
            if (scanIcon != null) {
                scanIcon.setImageResource(ScreenFragment.connectionState == ScreenFragment.Connected.True ? R.drawable.bt_scanner_paired : R.drawable.bt_scanner_not_paired);
                scanIcon.setClickable(ScreenFragment.connectionState == ScreenFragment.Connected.True ? false : true);
            }
        }

    }

    /**
     * Builds the typed-entry row for types 4, 5 and 9 and for types 6 to 8 whose mask is absent or
     * contains 'A' or 'L'. It loads the stored answer or the default, sets input type, length
     * limits and hint from the column type and mask, chooses the scan-icon state, and wires the
     * editor action to submit or press the row button. isHorizontal is true for types 4 and 5 and
     * keeps the scan icon visible.
     */
    private View addManualEntry(final ShelfQuestion question, boolean isHorizontal) {
        View view = createQuestionLayout(question, -1);
        ViewGroup rlAnswerView = (LinearLayout) ((LinearLayout) view).getChildAt(1);
        // Manual entry
        RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.upc_manual_entry_layout, null);
        ISettingsManager settingsManager = SettingsManager.getInstance();

        // Reading the settings here sets the scanner flags before the icon state is chosen below.
        if (settingsManager.getScannerSettings(getActivity()) != null
                && (settingsManager.getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER)) {
            bluetoothScanner = true;
        } else if (settingsManager.getScannerSettings(getActivity()) != null
                && (settingsManager.getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)) {
            cameraScanner = true;
        }

        final IRIEditText et = (IRIEditText) rl.findViewById(R.id.manualUpc);

        Object answerValue = taskDataSource.loadAnswerValue(getActivity(), collectionData, question.getDbColumnName(), dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount());
        boolean isDefaultValue = false;
        // A stored zero counts as unanswered for types 4 and 5 (Long) and for double columns
        // (Double). A null stored value ends replay and falls back to the parsed default.
        if (answerValue != null) {
            // a stored zero counts as no answer
            if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) {
                if (((Long) answerValue).longValue() == 0) {
                    answerValue = null;
                }
            } else if (question.getDbColumnType().equalsIgnoreCase("double") && (((Double) answerValue).doubleValue() == 0.0)) {
                answerValue = null;
            }
        } else {
            inLoop = false;
            if (question.getDefaultValue() != null) {
                answerValue = parseAnswerValue(question, question.getDefaultValue());
                isDefaultValue = true;
            }
        }
        if (answerValue != null) {
            question.setLinkedObject(answerValue);
            if (!isDefaultValue) {
                IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), answerValue);
            }
            if (question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4) {
                et.setText(String.valueOf(answerValue));
            } else {
                // Types 4 and 5 keep the code as a Long; it is turned back into text through
                // toCurrencyAmount and formatUpc for display.
                et.setText(formatUpc(taskDataSource.toCurrencyAmount(((Long) answerValue).longValue())));
            }
        }
        if (question.getAnswerTypeId() == 9) {
            // Date entry
            if (question.getInputMask() == null || question.getInputMask().length() == 0) {
                // Dates fall back to IllustrationConfig.dateFormat. The field takes no focus, and
                // clicks go to DateFieldClickListener.
                question.setInputMask(IllustrationConfig.dateFormat);
            }
            et.setCursorVisible(false);
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            et.setOnClickListener(new DateFieldClickListener(this, question, et));
        }

        scanIcon = (ImageView) rl.findViewById(R.id.upcImageView);
        scanIcon.setTag(buildTag(4, currentIndex));
        scanIcon.setClickable(true);
        String inputMask = question.getInputMask();
        long maskLen = 0;
        if (inputMask != null) {
            maskLen = inputMask.length();
        }
        // For double columns with a maxLength, the length limit comes from the number pattern
        // built from maxLength rather than from the mask.
        float maxLength = question.getMaxLength();
        if (maxLength > 0 && question.getDbColumnType().equals("double")) {
            String maxLengthMask = FormatUtils.formatNumberPattern(maxLength);
            if (maxLengthMask != null) {
                maskLen = maxLengthMask.length();
            }
        }
        et.setSingleLine();
        if (question.getDbColumnType().equalsIgnoreCase("integer") || question.getDbColumnType().equalsIgnoreCase("double")) {
            // The mask length wins over maxLength, and no filter is set when both are zero. For
            // example, an integer column with no mask and maxLength 5 allows 5 characters.
            int maxLen = (maskLen > 0) ? (int) maskLen : (maxLength > 0) ? (int) maxLength : 0;
            if (maxLen > 0) {
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
            }
            if (question.getDbColumnType().equalsIgnoreCase("integer")) {
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (question.getDbColumnType().equalsIgnoreCase("double")) {
                et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            }
        } else if (question.getDbColumnType().equalsIgnoreCase("varchar") && (question.getAnswerTypeId() != 9)) {
            // Allow multiple lines for more than 25 characters
            int maxLen = (maskLen > 0) ? (int) maskLen : (maxLength > 0) ? (int) maxLength : 0;
            if (maxLen > 0) {
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
            }
            et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // Text answers longer than 25 characters may wrap over several lines.
            if (maxLen > 25) {
                et.setSingleLine(false);
                et.setPadding(30, 0, 0, 10);
            }
        } else if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) {
            // Only reached for columns that are not integer, double or varchar; such codes are
            // capped at 15 characters.
            et.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(15)});
        }
        if (inputMask != null) {
            // Mask found, use it as hint
            if (question.getMaxLength() > 0 && question.getDbColumnType().equals("double")) {
                String formattedText = FormatUtils.formatNumberPattern(question.getMaxLength());
                if (formattedText != null) {
                    inputMask = formattedText;
                }
            }
            et.setHint(inputMask);

            // Reached only for masks containing 'A' or 'L', because other masks on types 6 to 8 go
            // to addCurrencyEntry. For type 6 the first mask character chooses the keyboard, and a
            // literal first character is inserted at once.
            if (question.getAnswerTypeId() == 8 || question.getAnswerTypeId() == 6 || question.getAnswerTypeId() == 7) {
                if (question.getAnswerTypeId() == 6) {
                    // keyboard follows the first mask character, literal characters are inserted
                    char c = inputMask.charAt(0);
                    if (c == '#' || c == 'N') {
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (c == 'A' || c == 'L') {
                        et.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        et.append(c + "");
                    }
                }
                // Keeps the keyboard in step with the mask read from the hint. After an insertion
                // at start, the mask character at start + 1 decides: '#' or 'N' numeric, 'A' or
                // 'L' text, anything else is appended as a literal. For example, with mask
                // "##-##", typing the second digit at position 1 finds '-' and appends it, giving
                // "12-". After a deletion, the character at start decides the keyboard.
                et.addTextChangedListener(new TextWatcher() {
                    String hint;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        try {
                            hint = (String) et.getHint();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, ex.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            if (before < count) {
                                // Past the end of the mask nothing changes.
                                if (start + 1 < hint.length()) {
                                    char c = hint.charAt(start + 1);
                                    if (c == '#' || c == 'N') {
                                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    } else if (c == 'A' || c == 'L') {
                                        et.setInputType(InputType.TYPE_CLASS_TEXT);
                                    } else {
                                        et.append(c + "");
                                    }
                                } else {
                                    return;
                                }
                            } else if (before > count) {
                                char c = hint.charAt(start);
                                if (c == '#' || c == 'N') {
                                    et.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else if (c == 'A' || c == 'L') {
                                    et.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, ex.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        } else {
            // No mask, generic hint
            et.setHint(this.getString(R.string.enter_values));
        }
        // Scanned-code rows get the scan help hint and an icon matching the scanner kind and
        // pairing state.
        if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) {
            et.setHint(R.string.upc_helpText);
            if (cameraScanner && isHorizontal) {
                onScanAccepted(scanIcon, 4);
            } else {
                if (bluetoothScanner && scannerPaired && isHorizontal) {
                    onScanAccepted(scanIcon, 2);
                } else if (bluetoothScanner && !scannerPaired && isHorizontal) {
                    onScanAccepted(scanIcon, 3);
                }
            }
        }

        if (!isHorizontal) {
            scanIcon.setVisibility(View.GONE);
        }
        scanIcon.setOnLongClickListener(this);
        // The icon first tries to connect or start the configured scanner. In camera mode this
        // listener is replaced below so a click starts scanning directly.
        scanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleScanIconClick();
            }
        });

        if (cameraScanner) {
            scanIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScanner();
                }
            });
        }
        et.setId(R.id.one);
        et.setTag(buildAnswerTag(-1, currentIndex, 1));
        // Typed rows take focus and open the keyboard after 150 ms, giving the row time to attach.
        // Replayed rows and scanned or date rows do not, so replay is not interrupted by the
        // keyboard.
        if (!inLoop && (question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4 && question.getAnswerTypeId() != 9)) {
            et.requestFocus();
            et.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputMethodManager methodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        et.requestFocus();
                        methodManager.showSoftInput(et, 0);
                        et.selectAll();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, ex.getMessage(), ILogManager.LogCategory.ERROR);
                    }
                }
            }, 150);
        }
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent evt) {
                // Enter, Done and Next all act as submit. Other rows press the active row's
                // button, just like tapping it. Types 4 and 5 submit the typed code as keyed input
                // instead. Returning false leaves the editor's default handling in place.
                if (evt != null && evt.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        String text = et.getText().toString();
                        if (question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4) {
                            int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
                            View e = findRowView(currentPos, buildTag(1, currentPos));
                            handleAnswerClick(e, currentPos);
                        } else if (text != null && text.length() > 0) {
                            text = stripWhitespace(text);
                            scanMode = "K";
                            String mode = collectionData.mode;
                            if (mode != null && mode.equals("PRO")) {
                                CollectionDatabase.getInstance(getActivity()).submitScan(text, "K", false, false, true);
                            } else {
                                CollectionDatabase.getInstance(getActivity()).submitCode(text, "K");
                            }
                        }
                    } catch (Exception ex) {
                        // ignore
                    }
                }
                return false;
            }
        });
        rlAnswerView.addView(rl);
        return view;
    }

    /**
     * Builds a picture row with a blocked choice (answer tag index 2) and a take-picture choice
     * (index 3). countImageRecords returns "total:rejected:saved". For example, "5:1:3" gives a
     * displayed total of 4, the taken-count view "(3)" and the transmitted-count view "(1)". A
     * total equal to IllustrationConfig.noIdValue marks the question as blocked and selects the
     * blocked view.
     */
    private View addImageRecord(ShelfQuestion question, int recordCount) {
        Log.d(TAG, "addImageLayout to launch imaging module : ");
        View view = createQuestionLayout(question, recordCount);
        LinearLayout aview = (LinearLayout) view;
        ViewGroup rlAnswerView = (LinearLayout) aview.getChildAt(1);
        LinearLayout imageView = (LinearLayout) layoutInflater.inflate(R.layout.custom_image_record_layout, null);
        imageView.setTag(buildAnswerTag(-1, currentIndex, 1));
        // ------------- blocked layout creation.-----------------------
        LinearLayout blockedview = (LinearLayout) imageView.findViewById(R.id.imagecameraBlockedLL);
        blockedview.setOnClickListener(this);
        blockedview.setTag(buildAnswerTag(-1, currentIndex, 2));
        // ----------- To take picture layout creation -----------------------
        LinearLayout takePictureView = (LinearLayout) imageView.findViewById(R.id.imagecameratakepictureLL);
        takePictureView.setOnClickListener(this);
        takePictureView.setTag(buildAnswerTag(-1, currentIndex, 3));
        // To show the count of images taken
        TextView tpctvew = (IRITextView) takePictureView.findViewById(R.id.takePictureCountTextView);
        // To show the image count transmitted
        TextView iview = (IRITextView) imageView.findViewById(R.id.transmittedCountTextView);

        String countStr = taskDataSource.countImageRecords(getActivity(), collectionData, question.getDbColumnName(), dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount(), question.getSequenceNumber());
        String[] tempArry = countStr.split(":");
        int totalCount = Integer.parseInt(tempArry[0]);
        int rejectedCount = Integer.parseInt(tempArry[1]);
        int savedCount = Integer.parseInt(tempArry[2]);
        int countToDisplay = rejectedCount + savedCount;
        if (totalCount != IllustrationConfig.noIdValue) {
            totalCount = countToDisplay;
        }

        // Zero pictures means unanswered, so replay stops here.
        if (totalCount == 0) {
            // record not taken
            inLoop = false;
        } else {
            if (totalCount == IllustrationConfig.noIdValue) {
                // blocked question. set the corresponding picture
                blockedview.setSelected(true);
            } else {
                tpctvew.setText("(" + savedCount + ")");
                iview.setText("(" + rejectedCount + ")");
                takePictureView.setSelected(true);
            }
            question.setLinkedObject(totalCount);
            IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), totalCount);
        }
        // ----- add margins
        LinearLayout.LayoutParams c = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        c.setMargins(38, 10, 38, 18);
        rlAnswerView.addView(imageView, c);
        return view;
    }

    /**
     * Builds the row standing for a loop. Its answer area is one clickable layout, tagged with
     * answer index 1, showing the title (the record count text). createQuestionLayout is called
     * with the record count, and 0 gives the loop styling.
     */
    private View addLoopRecordButton(ShelfQuestion question, String title, int recordCount) {
        Log.d(TAG, "addLoopRecordButton : ");
        // -------------------Button like text layout starts here -------------------
        View view = createQuestionLayout(question, recordCount);
        LinearLayout aview = (LinearLayout) view;
        ViewGroup rlAnswerView = (LinearLayout) aview.getChildAt(1);
        view.setTag(buildTag(3, currentIndex));
        LinearLayout loopLayout = (LinearLayout) layoutInflater.inflate(R.layout.custom_loop_record_layout, null);
        loopLayout.setTag(buildAnswerTag(-1, currentIndex, 1));
        loopLayout.setOnClickListener(this);
        IRITextView recordView = (IRITextView) loopLayout.findViewById(R.id.recordCollectedView);
        recordView.setText(title);
        recordView.setEnabled(true);
        // ----- add margins
        LinearLayout.LayoutParams c = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 82);
        c.setMargins(38, 10, 38, 5);
        rlAnswerView.addView(loopLayout, c);
        return view;
    }

    /**
     * Builds a single-choice row. Radio ids are the answer ids, so radioGroup.check can select the
     * stored or default answer directly. A stored 0 counts as unanswered, and the next button
     * shows only when an answer exists. Each radio's click goes to onClick and then
     * handleRecordClick, which advances on the first selection.
     */
    private View addRadioGroup(ShelfQuestion question) {
        Log.d(TAG, "addRadioButton start");

        List<CustomAnswerDetails> choices = question.getAnswers();
        View view = createQuestionLayout(question, -1);
        LinearLayout aview = (LinearLayout) view;
        final ViewGroup rlAnswerView = (LinearLayout) aview.getChildAt(1);

        // Single selection
        CustomRadioGroup radioGroup = new CustomRadioGroup(getActivity());
        Object valueObject = taskDataSource.loadAnswerValue(getActivity(), collectionData, question.getDbColumnName(), dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount());
        View skipView = view.findViewWithTag(buildTag(1, currentIndex));
        if (valueObject != null && ((Integer) valueObject).intValue() == 0) {
            valueObject = null;
        }
        if (valueObject == null) {
            inLoop = false;
        }
        boolean isDefaultValue = false;
        if (valueObject == null && question.getDefaultValue() != null) {
            valueObject = parseAnswerValue(question, question.getDefaultValue());
            isDefaultValue = true;
        }
        if (valueObject != null) {
            question.setLinkedObject(valueObject);
            if (!isDefaultValue) {
                IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), valueObject);
            }
            skipView.setVisibility(View.VISIBLE);
        } else {
            skipView.setVisibility(View.GONE);
        }
        int answerId = -1;
        for (CustomAnswerDetails choice : choices) {
            IRIRadioButton radioButton = (IRIRadioButton) layoutInflater.inflate(R.layout.custom_radio_button_layout, null);
            radioButton.setText(choice.getAnswerText());
            radioButton.setOnClickListener(this);
            final int v = choice.getAnswerId();
            radioButton.setId(v);
            radioButton.setTag(buildAnswerTag(-1, currentIndex, v));
            radioGroup.addView(radioButton, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // answerId ends as the linked answer id or -1; it is the same for every choice.
            if (question.getLinkedObject() != null) {
                answerId = (Integer) question.getLinkedObject();
            } else {
                answerId = -1;
            }
            if (answerId != -1) {
                choice.setAnswerLabel(String.valueOf(answerId));
            }
        }
        // Select default answer
        if (answerId != -1) {
            radioGroup.check(answerId);
        }
        rlAnswerView.addView(radioGroup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return view;
    }

    /**
     * Builds the entry for masks without 'A' or 'L'. The user types digits only, and a watcher
     * fills the mask from the right into a separate display view. handleQuestionAction reads the
     * answer from that display view, while editing shows the parsed value in the edit text.
     */
    private LinearLayout addCurrencyEntry(final ShelfQuestion question, boolean isHorizontal) {
        View view = createQuestionLayout(question, -1);
        LinearLayout aview = (LinearLayout) view;
        ViewGroup rlAnswerView = (LinearLayout) aview.getChildAt(1);

        RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.upc_manual_currency_entry_layout, null);
        final String mask = question.getInputMask();
        final IRIEditText et = (IRIEditText) rl.findViewById(R.id.currencyEntry);
        final IRITextView tv = (IRITextView) rl.findViewById(R.id.currenyDisplay);
        int e = 0;
        Object answerValue = taskDataSource.loadAnswerValue(getActivity(), collectionData, question.getDbColumnName(), dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount());
        boolean isDefaultValue = false;
        if (answerValue == null) {
            inLoop = false;
        }
        if (answerValue == null && question.getDefaultValue() != null) {
            answerValue = parseAnswerValue(question, question.getDefaultValue());
            isDefaultValue = true;
        }
        if (answerValue != null) {
            question.setLinkedObject(answerValue);
            if (!isDefaultValue) {
                IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), answerValue);
            }
            et.setText(String.valueOf(answerValue));
        }
        if (mask != null) {
            et.setHint(mask);
            tv.setVisibility(View.GONE);
            // Count the digit placeholders of the mask
            char[] permaMask = mask.toCharArray();
            for (char alpha : permaMask) {
                if ((alpha == 'N') || (alpha == '#'))
                    e++;
            }
            // Unfilled places show '#' when the mask uses '#', and '0' otherwise. For example,
            // mask "NN.NN" with "123" typed shows "01.23".
            int g = (int) '#'; // Default placeholder
            if (!mask.contains("#")) {
                g = '0';
            }
            if (answerValue != null) {
                String formattedText = null;
                if (question.getAnswerTypeId() == 8) {
                    formattedText = formatDecimal(answerValue, question.getInputMask());
                }
                et.setText(formattedText == null ? String.valueOf(answerValue) : formattedText);
            }
            et.setMaxLength(mask.length());

            // Reused across every change, so the mask is copied into it only once.
            final StringBuilder h = new StringBuilder(mask.length());
            final int f = g;
            final int e1 = e;
            et.addTextChangedListener(new TextWatcher() {
                String hint;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The first keystroke shows the display view, hidden at build time, and limits
                    // typing to the number of placeholders.
                    tv.setVisibility(View.VISIBLE);
                    et.setMaxLength(e1);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        hint = (String) et.getHint();
                        // If empty, start from the mask
                        if (h.length() == 0) {
                            h.insert(0, hint);
                        }
                        int len = s.toString().length();
                        // Fill the mask from the right with the typed digits
                        for (int i = hint.length() - 1, t = 0; i >= 0; i--) {
                            char c = hint.charAt(i);
                            if (c == 'N' || c == '#') {
                                int r = len - 1 - (hint.length() - 1 - i - t);
                                if (len == 0 || r < 0 || r >= len) {
                                    h.setCharAt(i, (char) f); // Default if empty
                                } else {
                                    h.setCharAt(i, s.toString().charAt(r));
                                }
                            } else {
                                t++;
                                h.setCharAt(i, c);
                            }
                        }
                        tv.setText(h);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, ex.getMessage(), ILogManager.LogCategory.ERROR);
                    }
                }
            });
            et.setId(R.id.one);
            et.setTag(buildAnswerTag(-1, currentIndex, 1));
            tv.setTag(buildAnswerTag(-1, currentIndex, 2));
            et.setSelectAllOnFocus(true);
            // As in addManualEntry, the keyboard opens after 150 ms except during replay.
            if (!inLoop && (question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4 && question.getAnswerTypeId() != 9)) {
                et.requestFocus();
                et.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager methodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            et.requestFocus();
                            methodManager.showSoftInput(et, 0);
                            et.selectAll();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, ex.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }
                }, 150);
            }
            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent evt) {
                    if (evt != null && evt.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        try {
                            // The limit goes back to the full mask length before handleAnswerClick
                            // writes the formatted value, which contains literals.
                            et.setMaxLength(question.getInputMask().length());
                            int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
                            View e = findRowView(currentPos, buildTag(1, currentPos));
                            handleAnswerClick(e, currentPos);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, ex.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }
                    return false;
                }
            });
        }
        rlAnswerView.addView(rl);
        return (LinearLayout) view;
    }

    /**
     * Creates the 'End' screen which simply displays a message to let the user
     * know the collection is complete.
     **/
    private View addEndView() {
        Log.d(TAG, "addTheEndView : ");

        // Use LinearLayout with ImageView for the Collection Complete message
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView iview = new ImageView(getActivity());
        iview.setImageResource(R.drawable.collection_complete);
        LinearLayout.LayoutParams childViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childViewLayoutParams.setMargins(38, 10, 38, 18);
        iview.setLayoutParams(childViewLayoutParams);
        view.addView(iview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return view;
    }

    /**
     * Builds the UPC entry row (type 12). The code is typed or scanned into the edit text; the
     * editor action submits it as keyed input, and the scan icon always stays visible. Unlike the
     * typed rows it takes no automatic focus.
     */
    private View addUpcEntry(final ShelfQuestion question) {
        View view = createQuestionLayout(question, -1);
        LinearLayout aview = (LinearLayout) view;
        ViewGroup rlAnswerView = (LinearLayout) aview.getChildAt(1);

        // Upc manual entry
        RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.upc_manual_entry_layout, null);
        ISettingsManager settingsManager = SettingsManager.getInstance();

        if (settingsManager.getScannerSettings(getActivity()) != null
                && (settingsManager.getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER)) {
            bluetoothScanner = true;
        } else if (settingsManager.getScannerSettings(getActivity()) != null
                && (settingsManager.getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)) {
            cameraScanner = true;
        }

        final IRIEditText et = (IRIEditText) rl.findViewById(R.id.manualUpc);
        Object answerValue = taskDataSource.loadAnswerValue(getActivity(), collectionData, question.getDbColumnName(), dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount());
        boolean isDefaultValue = false;
        // Types 4 and 5 treat a stored zero as unanswered; other types keep any non-null value.
        if (answerValue != null) {
            if ((question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) && ((Long) answerValue).longValue() == 0) {
                answerValue = null;
            }
        } else {
            inLoop = false;
            if (question.getDefaultValue() != null) {
                answerValue = parseAnswerValue(question, question.getDefaultValue());
                isDefaultValue = true;
            }
        }
        if (answerValue != null) {
            question.setLinkedObject(answerValue);
            if (!isDefaultValue) {
                IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), answerValue);
            }
            if (question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4) {
                et.setText(String.valueOf(answerValue));
            } else {
                et.setText(formatUpc(taskDataSource.toCurrencyAmount(((Long) answerValue).longValue())));
            }
        }

        scanIcon = (ImageView) rl.findViewById(R.id.upcImageView);
        scanIcon.setTag(buildTag(4, currentIndex));
        scanIcon.setClickable(true);
        scanIcon.setOnLongClickListener(this);
        scanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleScanIconClick();
            }
        });

        float maxLength = question.getMaxLength();
        et.setSingleLine();
        if (question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4) {
            et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // With no positive maxLength, a 40-character limit applies.
            int maxLen = (int) maxLength;
            if (maxLen <= 0) {
                maxLen = 40; // default max length
            }
            if (maxLen > 0)
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        } else {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(15)});
        }
        et.setHint(R.string.upc_helpText);
        if (cameraScanner) {
            onScanAccepted(scanIcon, 4);
        } else {
            if (bluetoothScanner && scannerPaired) {
                onScanAccepted(scanIcon, 2);
            } else if (bluetoothScanner && !scannerPaired) {
                onScanAccepted(scanIcon, 3);
            }
        }

        if (cameraScanner) {
            scanIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScanner();
                }
            });
        }

        et.setId(R.id.one);
        et.setTag(buildAnswerTag(-1, currentIndex, 1));
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent evt) {
                if (evt != null && evt.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    String text = et.getText().toString();
                    // Scanned-code types never press the row button here. The submitted code
                    // returns through onScanResult, which fills the field and presses the button.
                    // Empty text submits nothing.
                    if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4 || question.getAnswerTypeId() == 12) {
                        if (text != null && text.length() > 0) {
                            String code = question.getAnswerTypeId() != 12 ? stripWhitespace(text) : text;
                            scanMode = "K";
                            String mode = collectionData.mode;
                            if (mode != null && mode.equals("PRO")) {
                                CollectionDatabase.getInstance(getActivity()).submitScan(code, "K", false, false, true);
                            } else {
                                CollectionDatabase.getInstance(getActivity()).submitBarcode(code, "K", question.getAnswerTypeId() == 12, true);
                            }
                        }
                        return false;
                    }
                    int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
                    View e = findRowView(currentPos, buildTag(1, currentPos));
                    handleAnswerClick(e, currentPos);
                }
                return false;
            }
        });
        rlAnswerView.addView(rl);

        return view;
    }

    /**
     * Puts the scan help hint on the active row's entry field when it is an IRIEditText. Values 1
     * to 4 of answerType all set the same hint.
     */
    private void setScanHint(int answerType) {
        int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
        View v = findRowView(currentPos, buildAnswerTag(-1, currentPos, 1));
        if (v == null) {
            return;
        }
        if (!(v instanceof IRIEditText)) {
            return;
        }
        TextView et = (IRIEditText) v;
        if (answerType == 1 || answerType == 2 || answerType == 3 || answerType == 4) {
            et.setHint(R.string.upc_helpText);
        }
    }

    /**
     * Adds the first question. Replay mode is on when taskDataSource reports open loops. A
     * question marked "start" or "repeat" opens the loop flow instead of a row, and in replay the
     * new row's button is pressed at once to replay the stored answer.
     */
    private void addQuestion(ShelfQuestion question) {
        if (taskDataSource.countOpenLoops(getActivity(), collectionData) > 0) {
            inLoop = true;
        } else {
            inLoop = false;
        }
        String marker = question.getLoopIndicator();
        if (marker != null && (marker.equalsIgnoreCase("start") || marker.equalsIgnoreCase("repeat"))) {
            openLoopActivity(currentIndex, question, null);
            return;
        }
        questionList.add(question);
        addQuestionView(question, question.getAnswerTypeId());
        if (inLoop) {
            handleAnswerClick(findRowView(currentIndex, buildTag(1, currentIndex)), currentIndex);
        }
    }

    /**
     * Removes the camera scan fragment and hides its container; with no fragment ever created
     * nothing happens.
     */
    private void removeVisionScan() {
        if (visionScan != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(visionScan);
            ft.commit();
            scanContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the common row: child 0 is the header (required mark, sequence number, text, help
     * image, next button) and child 1 the answer area that each builder fills. recordCount 0
     * styles it as a loop row, with another background, no number, white text, no help image and a
     * hidden button already in the edit state. Other callers pass -1.
     */
    private LinearLayout createQuestionLayout(ShelfQuestion question, int recordCount) {
        // Setting bg color for label view use common xml
        LinearLayout detailsView = (LinearLayout) layoutInflater.inflate(R.layout.custom_main_layout_item, null);
        LinearLayout aview = (LinearLayout) detailsView.getChildAt(0);
        detailsView.setTag(buildTag(3, currentIndex));
        IRITextView tv = (IRITextView) aview.findViewById(R.id.questionastrickview);
        tv.setText(question.getRequiredQuestion() != 0 ? "*" : " ");
        IRITextViewBold tv2 = (IRITextViewBold) aview.findViewById(R.id.questionnumtxt);
        tv2.setText(question.getSequenceNumber() + ":");
        // ------------------ set second background color for loop ---------------------
        if (recordCount == 0) {
            aview.setBackgroundResource(R.drawable.tabset_bkgrnd_with_innershadow_and_dropshadow);
            tv2.setVisibility(View.GONE);
        }
        tv = (IRITextView) aview.findViewById(R.id.questiondesctxt);
        tv.setText(String.valueOf(question.getQuestionText()));
        if (recordCount == 0) {
            tv.setTextColor(Color.WHITE);
        }
        // Image button (Help)
        ImageButton b = (ImageButton) aview.findViewById(R.id.imgbtnillustration);
        String helpPath = question.getQuestionIllustration();
        if (helpPath != null && recordCount != 0) {
            // Image filename provided, check if it's actually there
            String taskNum = String.format("%06d", Integer.valueOf(taskNumber));
            String fullPath = IllustrationConfig.illustrationDir + taskNum + "/" + helpPath;
            File f = new File(fullPath);
            if (f.exists()) {
                b.setVisibility(View.VISIBLE);
                b.setTag(fullPath);
            } else {
                b.setVisibility(View.GONE);
            }
        } else {
            b.setVisibility(View.GONE);
        }
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                DialogHelper.showImageIllustrationDialog(getActivity(), path);
            }
        });
        b = (ImageButton) aview.findViewById(R.id.imgbtnnext);
        // The NEXTPREFIX tag lets onClick route the press and findRowView find this button again.
        b.setTag(buildTag(1, currentIndex));
        if (recordCount == 0) {
            b.setTag(R.string.isnexteditdone, getString(R.string.isedit));
            b.setBackgroundResource(R.drawable.ic_custom_edit);
            b.setVisibility(View.GONE);
        } else {
            b.setTag(R.string.isnexteditdone, getString(R.string.isnext));
        }
        b.setOnClickListener(this);
        return detailsView;
    }

    /**
     * Requires rootView to be inflated. It sets layoutInflater, which every row builder uses, and
     * then builds the first row through initData.
     */
    private void initViews() {
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.contentLayout = (LinearLayout) rootView.findViewById(R.id.customparentView);
        this.scrollView = (ScrollView) rootView.findViewById(R.id.customscrollView);
        scanContainer = (FrameLayout) rootView.findViewById(R.id.tcontainer);
        scanContainer.setVisibility(View.GONE);
        initData();
    }

    /**
     * Resets per-collection state and adds the first question. dbColumnName stays null because
     * main-screen rows have no parent column. btNotPairedPending is armed when the question set
     * has a special question, so onResume can prompt for Bluetooth pairing. groupLoopId is reset
     * to 9000, the same value onDestroy restores.
     */
    private void initData() {
        // Initialize data structures
        questionList = new ArrayList<ShelfQuestion>();
        questionCache = QuestionCache.getInstance();
        btNotPairedPending = questionCache.hasSpecialQuestion();
        groupLoopId = 9000; // Reset loop index
        collectionCompleted = false;
        BaseCustomScreenFragment.collectionStarted = false;
        IllustrationConfig.autoSave = taskDataSource.loadAutoSave(getActivity(), collectionData);
        IllustrationConfig.showPreview = taskDataSource.loadShowPreview(getActivity(), collectionData);
        IllustrationConfig.lastTimestamp = -1L;
        dbColumnName = null;
        addQuestion(questionCache.buildNextQuestion(null, false, 0, subTaskType));
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth; the resulting exception is
     * caught and only printed.
     */
    private void enableBluetooth() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves to the question after currentQuestion. A null argument, used by onCollectionReady,
     * only runs the final save, pruning defaultValues first. When no next question exists and
     * replay is off, the answers are saved as one map and the end row is added. Otherwise
     * currentIndex advances and the next row, or a loop flow, is added.
     */
    private void advanceToNextQuestion(ShelfQuestion currentQuestion) {
        boolean noQuestion = (currentQuestion == null);
        ShelfQuestion next = null;
        if (!noQuestion) {
            boolean isGroup = (currentQuestion.getAnswerTypeId() == 3);
            next = questionCache.buildNextQuestion(currentQuestion, isGroup, 0, subTaskType);
        }
        collectionCompleted = false;
        if (next == null) {
            if (!inLoop) {
                // root is the last row's question; its lastUpdated is stamped and it is passed to
                // removeLastQuestion if the save writes nothing.
                ShelfQuestion root = questionList.get(questionList.size() - 1);
                HashMap<String, Object> parentValues = new HashMap<String, Object>();
                for (ShelfQuestion question : questionList) {
                    // Group rows (type 3) and loop rows, which have no column, are left out of the
                    // answered values.
                    if (question.getDbColumnName() != null && question.getLinkedObject() != null && question.getAnswerTypeId() != 3) {
                        parentValues.put(question.getDbColumnName(), question.getLinkedObject());
                    }
                }
                if (parentValues.size() != 0 && defaultValues.size() != 0) {
                    // Mark record as complete and commit answers
                    long lastUpdated = System.currentTimeMillis();
                    root.lastUpdated = lastUpdated;

                    // drop stored values that no shown question answers
                    if (noQuestion) {
                        ArrayList<String> removeKeys = new ArrayList<String>();
                        for (Map.Entry<String, Object> question : defaultValues.entrySet()) {
                            boolean found = false;
                            for (Map.Entry<String, Object> parent : parentValues.entrySet()) {
                                if (parent.getKey().equals(question.getKey())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                removeKeys.add(question.getKey());
                            }
                        }

                        if (removeKeys.size() > 0) {
                            for (int i = 0; i < removeKeys.size(); i++) {
                                defaultValues.remove(removeKeys.get(i));
                            }
                        }
                    }

                    updateCollectionFlags();
                    // A save count of 0 means nothing was written, and the last question's record
                    // is removed.
                    if (taskDataSource.saveAnswerMap(getActivity(), collectionData, defaultValues, dbColumnName, 0, 0) == 0) {
                        taskDataSource.removeLastQuestion(getActivity(), collectionData, root);
                    }
                    taskDataSource.commitCollection(getActivity(), collectionData);
                    updateCollectionTime(lastUpdated);
                    if (activityListener != null) {
                        Log.d(TAG, "Starting idle timer.. SaveUPC number");
                        activityListener.startIdleTimer();
                    }
                }
                // The entry method belongs to one record only, so it is cleared after the save.
                if (scanMode != null) {
                    IllustrationConfig.removeKey(defaultValues, "Collect_method");
                    scanMode = null;
                }
                parentValues.clear();
                // A quality-check prompt follows reaching the end, but not the final-save-only
                // call.
                if (!noQuestion && canSubmitAnswers(true)) {
                    showQualityCheckDialog(R.string.quality_check_not_done_title, R.string.last_ques_qc);
                }

            }
            if (!noQuestion) {
                addQuestionView(null, -1);
                inLoop = false;
                // currentIndex -1 tells the other methods that there is no bottom row to act on.
                currentIndex = -1;
                collectionCompleted = true;
            }
            return;
        }
        // currentIndex moves before the loop check, so a loop flow receives the index its row will
        // occupy.
        currentIndex++;
        String marker = next.getLoopIndicator();
        if (marker != null && (marker.equalsIgnoreCase("start") || marker.equalsIgnoreCase("repeat"))) {
            openLoopActivity(currentIndex, next, null);
            return;
        }
        questionList.add(next);
        addQuestionView(next, next.getAnswerTypeId());
        if (inLoop) {
            handleAnswerClick(findRowView(currentIndex, buildTag(1, currentIndex)), currentIndex);
        }
    }

    /**
     * Tag strings are the prefix plus the row index. For example, buildTag(1, 3) gives
     * "NEXTPREFIX_3". Unknown types give "".
     */
    final String buildTag(int tagType, int questionId) {
        switch (tagType) {
            case 1:
                return "NEXTPREFIX_" + questionId;
            case 2:
                return "IMAGEPREFIX_" + questionId;
            case 3:
                return "LAYOUTPREFIX_" + questionId;
            case 4:
                return "SCANPREFIX_" + questionId;
            default:
                return "";
        }
    }

    /**
     * Searches only inside the row tagged LAYOUTPREFIX_currentQuestion, so a tag that is the same
     * in several rows still resolves to that row's view. Returns null when the layout or the row
     * is missing.
     */
    final View findRowView(int currentQuestion, String value) {
        View content = contentLayout;
        if (content != null) {
            LinearLayout rowLayout = (LinearLayout) content.findViewWithTag("LAYOUTPREFIX_" + currentQuestion);
            if (rowLayout != null) {
                return findViewByTagRecursive(rowLayout, value);
            }
        }
        return null;
    }

    /**
     * Looks up by child position, which matches the question index only while rows and
     * questionList stay parallel.
     */
    private View findChildView(int id, int postion) {
        View childAtIndex = contentLayout.getChildAt(postion);
        if (childAtIndex != null) {
            return childAtIndex.findViewById(id);
        }
        return null;
    }

    /**
     * Scans only when the settings select the device camera or when no scanner is connected. The
     * saved scan type index 0 opens the in-app camera scan, and other values ask
     * CollectionDatabase for a new scan.
     */
    private void startScanner() {
        ISettingsManager settingsManager = SettingsManager.getInstance();
        if (settingsManager.getScannerSettings(getActivity()) != null
                && (settingsManager.getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)
                || CollectionDatabase.getInstance(getActivity()).getConnectedScanner() == null) {
            int scanTypeIndex = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
            CollectionDatabase.getInstance(getActivity()).setScanTypeIndex(scanTypeIndex);
            if (scanTypeIndex == 0) {
                ScreenFragment.hideKeyboardFromActivity(getActivity());
                startVisionScan(ScanType.STOP_SCAN);
            } else {
                CollectionDatabase.getInstance(getActivity()).startScan(ScanType.RE_SCAN);
            }
        }
    }

    /**
     * Opens the camera scan fragment in scanContainer unless one is already visible or the config
     * says it cannot show. The host activity must implement ScanDialog.ScanOptionsCallback. A
     * RuntimeException while starting shows a toast instead.
     */
    private void startVisionScan(ScanType scanType) {
        ScanDialog config = new ScanConfig().setContext(getActivity()).setUseFlash(true)
                .setCallback((ScanDialog.ScanOptionsCallback) getActivity()).build();
        try {
            boolean visionScanHidden = visionScan == null || !visionScan.isVisible();
            if (visionScanHidden && config.canShow()) {
                scanContainer.setVisibility(View.VISIBLE);
                visionScan = new CommonVisionScan();
                visionScan.newInstance(config, scanType, new CommonVisionScan.DismissListener() {

                    @Override
                    public void onClose() {
                        if (visionScan != null) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.remove(visionScan);
                            ft.commit();
                            scanContainer.setVisibility(View.GONE);
                        }
                    }
                });
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.tcontainer, visionScan);
                ft.commit();
            }
        } catch (RuntimeException e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Scanner failed to start. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Refused while a row is being edited. A non-zero answerRank opens the repeating group
     * activity, otherwise the single one. Request code 100 returns the group number and row index,
     * so onActivityResult can refresh that group's count.
     */
    private void openGroupActivity(int nextIndex, ShelfQuestion question, CustomAnswerDetails c) {
        if (editingIndex != -1) {
            CustomQuestionDetails editQuestion = questionList.get(editingIndex);
            DialogHelper.showOkDialog(getActivity(),
                    getActivity().getResources().getString(R.string.shelf_warning_title),
                    String.format(getActivity().getResources().getString(R.string.edit_record_under_process),
                            editQuestion.getSequenceNumber()),
                    null, null);
            return;
        }

        Intent i;
        if (c.getAnswerRank() != 0) {
            i = new Intent(getActivity(), IRICustomGroupRepeatActivity.class);
        } else {
            i = new Intent(getActivity(), IRICustomGroupActivity.class);
        }
        i.putExtra("start_sequence_number", question.getSequenceNumber());
        i.putExtra("group_number", c.getAnswerId());
        i.putExtra("group_name", c.getAnswerText());
        i.putExtra("group_is_loop", c.getAnswerRank());
        i.putExtra("group_is_required", c.getAnswerOrder());
        i.putExtra("group_loop_index", nextIndex);
        writeExtras(i);
        startActivityForResult(i, 100);
    }

    /**
     * In replay, no activity opens: a loop placeholder row (type 0, group 0, sort order
     * groupLoopId, no column) stands for the loop, and the flow continues after the question where
     * the repeat ends. Otherwise the loop activity opens with request code 101, unless a row is
     * being edited.
     */
    private void openLoopActivity(int nextIndex, ShelfQuestion question, CustomAnswerDetails c) {
        if (inLoop) {
            int nextSlNo = questionCache.findRepeatEnd(question.getSequenceNumber());
            ShelfQuestion modifiedQuestion = new ShelfQuestion();
            modifiedQuestion.setGroupId(0);
            modifiedQuestion.setSortOrder(groupLoopId);
            modifiedQuestion.setAnswerTypeId(0);
            modifiedQuestion.setSequenceNumber(question.getSequenceNumber());
            modifiedQuestion.setQuestionText(getString(R.string.main) + " | " + getString(R.string.loop));
            questionList.add(modifiedQuestion);
            addQuestionView(modifiedQuestion, 0);
            advanceToNextQuestion(questionCache.buildQuestionState(nextSlNo));
            return;
        }
        if (editingIndex != -1) {
            CustomQuestionDetails editQuestion = questionList.get(editingIndex);
            DialogHelper.showOkDialog(getActivity(),
                    getActivity().getResources().getString(R.string.shelf_warning_title),
                    String.format(getActivity().getResources().getString(R.string.edit_record_under_process),
                            editQuestion.getSequenceNumber()),
                    null, null);
            return;
        }
        Intent i = new Intent(getActivity(), IRICustomLoopActivity.class);
        i.putExtra("start_sequence_number", question.getSequenceNumber());
        i.putExtra("group_name", "Main");
        i.putExtra("group_loop_id", groupLoopId);
        i.putExtra("end_sequence_number", questionCache.findRepeatEnd(question.getSequenceNumber()));
        i.putExtra("group_loop_index", nextIndex);
        i.putExtra("group_db_col_name", dbColumnName);
        writeExtras(i);
        startActivityForResult(i, 101);
    }

    /**
     * Camera mode starts scanning. For a Bluetooth device that scannerState handles directly it
     * connects through connectScanner. For a serial-service device it connects only while
     * disconnected, making the icon unclickable until the FAILED broadcast or the end of the
     * attempt.
     */
    private void handleScanIconClick() {
        try {
            if (scannerState.isCameraScanner()) {
                startCameraScanner();
                startScanner();
            } else if (scannerState.isBluetoothScanner()) {
                // BT scan using service/android bluetooth scanning
                String btScanner = scannerState.getPairedDeviceName();
                if (btScanner != null) {
                    if (scannerState.canHandleDevice(btScanner)) {
                        connectScanner(btScanner);
                    } else if (ScreenFragment.connectionState == ScreenFragment.Connected.False && !scannerState.canHandleDevice(btScanner)) {
                        scanIcon.setClickable(false);
                        connectBtScanner(scanIcon);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles a tap on an answer inside a row. For single choice (type 1) it records the selection
     * and, when not editing and the button is not already a visible next button, stores the
     * answer, locks the row and advances, so the first tap moves on without pressing next. For
     * group lists (type 3) it opens the activity of the tapped group, whose view id is its answer
     * id.
     */
    private void handleRecordClick(View v, int nextIndex, int viewId) {
        ShelfQuestion question = questionList.get(nextIndex);
        if (question.getAnswers() == null) {
            return;
        }
        int answerType = question.getAnswerTypeId();
        if (answerType == 1) {
            updateAnswerSelection(question, v);
            int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
            if (currentPos == -1) {
                return;
            }
            View b = (ImageButton) findChildView(R.id.imgbtnnext, currentPos);
            boolean isNext = b.getTag(R.string.isnexteditdone).equals(getString(R.string.isnext))
                    && b.getVisibility() == View.VISIBLE;
            if (editingIndex == -1 && !isNext) {
                b.setVisibility(View.VISIBLE);
                b.setBackgroundResource(R.drawable.ic_custom_edit);
                b.setTag(R.string.isnexteditdone, getString(R.string.isedit));
                IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), question.getLinkedObject());
                LinearLayout content = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + nextIndex);
                setViewsEnabled((LinearLayout) content.getChildAt(1), false);
                ((LinearLayout) content.getChildAt(0)).setEnabled(false);
                advanceToNextQuestion(question);
            }
        } else if (answerType == 3) {
            updateAnswerSelection(question, v);
            for (CustomAnswerDetails choice : question.getAnswers()) {
                if (choice.getAnswerId() == v.getId()) {
                    openGroupActivity(nextIndex, question, choice);
                }
            }
        }
    }

    /**
     * Handles a tap on a row's button according to its state. Next: when the step succeeds it
     * locks the row, except group and loop rows, and advances. Edit: marks the row as edited,
     * locks the bottom row and unlocks this one. Done: saves through handleQuestionAction using
     * editingIndex, then unlocks the bottom row and locks this one. A failed done on a
     * single-choice row means a skip conflict and asks whether to drop the rows below.
     */
    final void handleAnswerClick(final View v, final int nextIndex) {
        final ShelfQuestion question = questionList.get(nextIndex);
        if (v.getTag(R.string.isnexteditdone).equals(getString(R.string.isnext))) {
            if (handleQuestionAction(question, v, nextIndex)) {
                if (question.getAnswerTypeId() != 3 && question.getAnswerTypeId() != 0) {
                    LinearLayout contentView = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + nextIndex);
                    setViewsEnabled((LinearLayout) contentView.getChildAt(1), false);
                    ((LinearLayout) contentView.getChildAt(0)).setEnabled(false);
                }
                advanceToNextQuestion(question);
            }
        } else if (v.getTag(R.string.isnexteditdone).equals(getString(R.string.isedit))) {
            if (editingIndex != -1) {
                CustomQuestionDetails editQuestion = questionList.get(editingIndex);
                DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_warning_title),
                        String.format(getActivity().getResources().getString(R.string.edit_record_under_process),
                                editQuestion.getSequenceNumber()), null, null);
                return;
            }

            // Masked entries are shown formatted. Before editing, non-digit characters are
            // stripped back to raw digits, e.g. "12.34" becomes 1234, and a '#' mask is
            // reapplied through applyInputMask.
            if ((question.getAnswerTypeId() == 6 || question.getAnswerTypeId() == 8
                    || question.getAnswerTypeId() == 7)
                    && question.getInputMask() != null
                    && !question.getInputMask().contains("A")
                    && !question.getInputMask().contains("L")) {
                // remove formatting as input mask defined.
                final View editView = rootView.findViewWithTag(buildAnswerTag(-1, nextIndex, 1));
                rootView.findViewWithTag(buildAnswerTag(-1, nextIndex, 1)).setVisibility(View.VISIBLE);
                IRIEditText et = (IRIEditText) editView;
                String txt = et.getText().toString();
                long amount = Long.valueOf(txt.replaceAll("[^0-9]", ""));
                String formattedText = null;
                if (question.getInputMask().contains("#")) {
                    formattedText = applyInputMask(String.valueOf(amount), question.getInputMask());
                }
                et.setText(formattedText == null ? String.valueOf(amount) : formattedText);
            }

            // editingIndex must be set before updateScannerIcon and handleQuestionAction, because
            // both act on the active row.
            editingIndex = nextIndex;
            updateScannerIcon();

            handleQuestionAction(question, v, nextIndex);
            LinearLayout content;
            if (currentIndex != -1) {
                // Disable bottom edit screen
                content = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + currentIndex);
                setViewsEnabled((LinearLayout) content.getChildAt(1), false);
                ((LinearLayout) content.getChildAt(0)).setEnabled(false);
            }
            content = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + nextIndex);
            // Enable selected edit screen
            setViewsEnabled((LinearLayout) content.getChildAt(1), true);
            ((LinearLayout) content.getChildAt(0)).setEnabled(true);
        } else if (v.getTag(R.string.isnexteditdone).equals(getString(R.string.isdone))) {
            // editingIndex is passed as the index because the edited row, not the tapped index,
            // holds the controls being read.
            if (handleQuestionAction(question, v, editingIndex)) {
                if (currentIndex != -1) {
                    // enable bottom edit screen
                    LinearLayout content = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + currentIndex);
                    setViewsEnabled((LinearLayout) content.getChildAt(1), true);
                    ((LinearLayout) content.getChildAt(0)).setEnabled(true);
                }

                // Disable selected edit screen
                LinearLayout content = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + nextIndex);
                setViewsEnabled((LinearLayout) content.getChildAt(1), false);
                ((LinearLayout) content.getChildAt(0)).setEnabled(false);

                editingIndex = -1;
            } else if (question.getAnswerTypeId() == 1) {
                // changed answer leads elsewhere: drop the rows below after confirmation
                DialogInterface.OnClickListener onSubmit = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            answerConflict = false;
                            ((ImageButton) v).setBackgroundResource(R.drawable.ic_custom_edit);
                            v.setTag(R.string.isnexteditdone, getString(R.string.isedit));
                            // After confirmation, the edited row becomes the bottom row and every
                            // row after it is discarded.
                            currentIndex = editingIndex;
                            editingIndex = -1;
                            HashMap<String, Object> unlinkValues = new HashMap<String, Object>();
                            ShelfQuestion q2 = null;
                            boolean isLoop = false;
                            // Columns of later rows are collected with null values to clear them.
                            // isLoop is set when a row up to the edited one is a loop placeholder
                            // (no column) or a group list.
                            for (int i = 0; i < questionList.size(); i++) {
                                q2 = questionList.get(i);
                                if (i > currentIndex) {
                                    unlinkValues.put(q2.getDbColumnName(), null);
                                } else if (q2.getDbColumnName() == null || q2.getAnswerTypeId() == 3) {
                                    isLoop = true;
                                }
                            }
                            ShelfQuestion nextQuestion = questionCache.buildNextQuestion(question, false, 0, subTaskType);
                            long lastUpdated = System.currentTimeMillis();
                            q2.lastUpdated = lastUpdated;
                            int count;
                            // With loops or groups, the cleared columns are saved only if open
                            // loops exist, and the edited answer is saved when the flow continues.
                            // Otherwise the single column is updated from valueObject.
                            if (isLoop) {
                                int openLoops = taskDataSource.countOpenLoops(getActivity(), collectionData);
                                if (unlinkValues.size() > 0 && openLoops != 0) {
                                    count = taskDataSource.saveAnswerMap(getActivity(), collectionData, unlinkValues, dbColumnName, q2.getGroupId(), q2.getSortOrder());
                                } else {
                                    count = 0;
                                }
                                if (nextQuestion != null) {
                                    count = taskDataSource.saveAnswer(getActivity(), collectionData, dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount(), question.getDbColumnName(), question.getLinkedObject(), question.getValueObject());
                                }
                            } else {
                                count = taskDataSource.updateAnswer(getActivity(), collectionData, question.getDbColumnName(), String.valueOf(question.getValueObject()), dbColumnName, question.getGroupId(), question.getSortOrder(), question.getRepeatCount());
                            }
                            if (count > 0) {
                                updateCollectionFlags();
                                taskDataSource.commitCollection(getActivity(), collectionData);
                                updateCollectionTime(lastUpdated);
                                if (activityListener != null) {
                                    Log.d(TAG, "Starting idle timer.");
                                    activityListener.startIdleTimer();
                                }
                            }
                            // Rows are removed on screen and the stored record is cleared from
                            // this question's sequence onward before the flow is rebuilt from the
                            // new answer.
                            removeRowsAfter(currentIndex);
                            taskDataSource.clearRecord(getActivity(), collectionData, question.getSequenceNumber(), -1, -1, -1, false);
                            // Make sure bottom view is disabled
                            LinearLayout content = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + currentIndex);
                            setViewsEnabled((LinearLayout) content.getChildAt(1), false);
                            ((LinearLayout) content.getChildAt(0)).setEnabled(false);
                            int answerId = selectRadioAnswer(-1, nextIndex, question);
                            question.setLinkedObject(answerId);
                            Object parseValue = parseAnswerValue(question, String.valueOf(answerId));
                            IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), parseValue);
                            advanceToNextQuestion(question);
                        } catch (Exception ex) {
                            // ignore
                        }

                    }
                };
                DialogInterface.OnCancelListener onIgnore = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        answerConflict = false;
                    }
                };
                DialogHelper.showYesNoDialogFromResources(getActivity(),
                        R.string.shelf_warning_title, R.string.delete_record, onSubmit, null, onIgnore);
            }
        }
    }

    /**
     * Removes every row after index, from the last one down, along with its questionList entry,
     * its AnswerItems for group rows and its key in defaultValues. index must be below the child
     * count, because the loop stops only when i reaches index. The end row has no list entry, so
     * its removal throws inside the try after the view is already gone and is ignored.
     */
    private void removeRowsAfter(int index) {
        for (int i = contentLayout.getChildCount() - 1; i != index; i--) {
            View v = contentLayout.getChildAt(i);
            if (v != null) {
                contentLayout.removeView(v);
                try {
                    ShelfQuestion q2 = questionList.remove(i);
                    if (q2.getAnswerTypeId() == 3) {
                        for (CustomAnswerDetails c1 : q2.getAnswers()) {
                            for (int z = 0; z < answerItems.size(); z++) {
                                if (answerItems.get(z).id == c1.getAnswerId()) {
                                    answerItems.remove(z);
                                }
                            }
                        }
                    }
                    IllustrationConfig.removeKey(defaultValues, q2.getDbColumnName());
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
        contentLayout.refreshDrawableState();
    }

    /**
     * Marks a picture row as blocked: counts cleared, take-picture view unselected, linkedObject
     * set to noIdValue. If the row had no answer before (taskOnly false), the value is stored and
     * the row's button is pressed to move on; an already answered row only changes on screen.
     */
    private void resetImageCount(View v, ShelfQuestion question, boolean taskOnly, int nextIndex) {
        TextView tc = (IRITextView) ((LinearLayout) v.getParent()).findViewById(R.id.takePictureCountTextView);
        // To show the image count transmitted
        TextView touchtv = (IRITextView) ((LinearLayout) v.getParent()).findViewById(R.id.transmittedCountTextView);
        v.setSelected(true);
        View vtp = (LinearLayout) ((LinearLayout) v.getParent()).findViewById(R.id.imagecameratakepictureLL);
        tc.setText("");
        touchtv.setText("");
        vtp.setSelected(false);
        question.setLinkedObject(IllustrationConfig.noIdValue);
        if (!taskOnly) {
            IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), IllustrationConfig.noIdValue);
            handleAnswerClick(findRowView(nextIndex, buildTag(1, nextIndex)), nextIndex);
        }
    }

    /**
     * Fills the action bar: back icon, store name and address, then "taskNumber - taskName (NQ)".
     * For example, task 42 "Audit" with 17 questions gives "42 - Audit (17Q)".
     */
    @Override
    public void resetScanForm() {
        super.resetScanForm();
        try {
            // Set the action bar things
            int totalCount = QuestionCache.getInstance().getQuestionCount();
            scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
            scanForm.height = 60;
            scanForm.line1Text = storeName;
            scanForm.line2Text = storeAddress;
            scanForm.line3Text = taskNumber + " - " + taskName + " (" + totalCount + "Q)";

        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Volume keys start scanning while a scan icon is visible and are consumed on key down. Key up
     * and hidden icons return false. Other keys go to the base class.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        Log.d(TAG, " CustomMainFragment dispatchKeyEvent");
        int action = event.getAction();
        int keycode = event.getKeyCode();
        if (keycode != KeyEvent.KEYCODE_VOLUME_UP && keycode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.handleKeyEvent(event);
        }
        // volume keys trigger the scanner
        if (action == KeyEvent.ACTION_DOWN) {
            if (scanIcon != null && scanIcon.getVisibility() == View.VISIBLE) {
                startScanner();
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates the screen and builds the first row. An exception while building is only printed
     * and the root view is still returned.
     */
    @SuppressLint("InflateParams")
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, "Custom Main Screen Launched", ILogManager.LogCategory.INFO);
        this.rootView = inflater.inflate(R.layout.custom_main_layout, null);
        try {
            initViews();
            notifySettings(this.scanForm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Decides what happens when the user leaves. Returns true whenever it has shown a dialog or
     * started the timesheet, and false otherwise, including when an exception occurs. The order
     * matters: an edit in progress is checked first, then an untouched completed collection, then
     * an incomplete or unsubmittable one, then the logging mode, the one-shot save on exit, and
     * finally pending recollection or quality check.
     */
    @Override
    public boolean isSaveable() {
        try {
            if (editingIndex != -1) {
                CustomQuestionDetails editQuestion = questionList.get(editingIndex);
                DialogHelper.showOkDialog(getActivity(),
                        getActivity().getResources().getString(R.string.shelf_warning_title),
                        String.format(getActivity().getResources().getString(R.string.edit_record_under_process), editQuestion.getSequenceNumber()),
                        null, null);
                return true;
            }
            if (!CustomCategoryManager.hasSelection) {
                CustomCategoryManager.recollectPending = false;
            }
            if (collectionCompleted && !BaseCustomScreenFragment.collectionStarted && !hasUnsavedAnswers() && !CustomCategoryManager.qcPending) {
                return false;
            }
            // Reached when collection started but is not complete, or when answers cannot be
            // submitted. Logging mode only warns. A pending recollection that can be submitted
            // offers a quality check; otherwise the sign-off dialog shows.
            if (!collectionCompleted && BaseCustomScreenFragment.collectionStarted || !canSubmitAnswers(false)) {
                if (IllustrationConfig.loggingEnabled) {
                    showErrorDialog(R.string.shelf_warning_title, R.string.collection_exit_error);
                    return true;
                }
                if (CustomCategoryManager.recollectPending && canSubmitAnswers(true)) {
                    showQualityCheckDialog(R.string.qualitycheck, R.string.collection_not_complete_qc_msg);
                    return true;
                }
                showSignoffDialog(R.string.exit_collection_title, R.string.collection_not_complete_tc_msg);
                return true;
            }
            if (IllustrationConfig.loggingEnabled) {
                return false;
            }
            if (IllustrationConfig.saveOnExit) {
                // The flag is cleared before starting the timesheet, so it runs only once.
                IllustrationConfig.saveOnExit = false;
                startTimesheet();
                return true;
            }
            if (collectionCompleted && CustomCategoryManager.recollectPending) {
                if (canSubmitAnswers(true)) {
                    showQualityCheckDialog(R.string.qualitycheck, R.string.perform_qc_msg);
                } else {
                    showSignoffDialog(R.string.exit_collection_title, R.string.collection_not_complete_tc_msg);
                }
                return true;
            }
            if (collectionCompleted && CustomCategoryManager.qcPending) {
                if (canSubmitAnswers(true)) {
                    showQualityCheckDialog(R.string.collection_signoff_title, R.string.perform_signoff_msg);
                } else {
                    showSignoffDialog(R.string.exit_collection_title, R.string.collection_not_complete_tc_msg);
                }
                return true;
            }
        } catch (Exception ex) {
            // ignore
        }
        return false;
    }

    /**
     * The quality-check item is refused while a row is being edited; other items go to the base
     * class.
     */
    @Override
    public boolean handleMenuItem(int itemId) {
        switch (itemId) {
            case R.string.menu_quality_check:
                if (editingIndex != -1) {
                    CustomQuestionDetails editQuestion = questionList.get(editingIndex);
                    DialogHelper.showOkDialog(getActivity(),
                            getActivity().getResources().getString(R.string.shelf_warning_title),
                            String.format(getActivity().getResources().getString(R.string.edit_record_under_process),
                                    editQuestion.getSequenceNumber()),
                            null, null);
                    return true;
                } else {
                    startQualityCheck();
                }
                break;
            default:
                return super.handleMenuItem(itemId);
        }
        return true;
    }

    /**
     * A valid scan applies to the active row. Rows that do not take codes only play a tone.
     * Scanned-code rows get the code in their field (formatted with formatUpc except for type 12),
     * store it in linkedObject, and then press the row button, so the comparison in
     * handleQuestionAction matches and the row advances. An invalid result shows the error text.
     */
    public void onScanResult(boolean isValidResult, String error, String data) {
        try {
            if (isValidResult) {
                int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
                if (currentPos == -1) {
                    return;
                }
                CustomQuestionDetails details = questionList.get(currentPos);
                if (details.getAnswerTypeId() != 5 && details.getAnswerTypeId() != 4 && details.getAnswerTypeId() != 12) {
                    playPromptTone();
                } else {
                    View v2 = findRowView(currentPos, buildAnswerTag(-1, currentPos, 1));

                    if (v2 != null) {
                        ((IRIEditText) v2).setText(details.getAnswerTypeId() == 12 ? data : formatUpc(data));
                        details.setLinkedObject(data);
                    }
                    handleAnswerClick(findRowView(currentPos, buildTag(1, currentPos)), currentPos);
                }
            } else {
                DialogHelper.showOkDialog(getActivity(),
                        getActivity().getResources().getString(R.string.shelf_error_title),
                        error,
                        null, null);
            }
        } catch (Exception ex) {
            // ignore
        }

    }

    /**
     * QC status 1, which onResume sets, triggers the final-save-only pass of
     * advanceToNextQuestion.
     */
    @Override
    protected void onCollectionReady() {
        if (getQcStatus() == 1) {
            advanceToNextQuestion(null);
        }
    }

    /**
     * Handles results: 100 refreshes a group's record count, 101 updates or adds a loop row, 200
     * records pictures, and any other code is treated as a barcode scanner result. Exceptions,
     * including a null intent on 100 or 200, are swallowed or printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 100:
                try {
                    int groupId = intent.getExtras().getInt("group_number");
                    String groupName = intent.getExtras().getString("group_name");
                    int subIndex = intent.getExtras().getInt("group_loop_index");
                    int startSlNo = intent.getExtras().getInt("start_sequence_number");
                    int isGroupRequired = intent.getExtras().getInt("group_is_required");
                    CustomQuestionDetails groupQuestion = questionCache.buildQuestionState(startSlNo);
                    // The group entry is found by its answer tag, whose id part is the group
                    // number.
                    View viewGroup = findRowView(subIndex, buildAnswerTag(-1, subIndex, groupId));
                    if (viewGroup instanceof LinearLayout) {
                        ArrayList<Integer> groupKeys = taskDataSource.loadGroupRecordIds(getActivity(), collectionData, groupQuestion.getDbColumnName(), groupId);
                        int answerCount = groupKeys != null ? groupKeys.size() : 0;
                        for (AnswerItem i : answerItems) {
                            if (i.id == groupId) {
                                i.answeredCount = answerCount;
                                // A count that differs from the one seen when the row was built
                                // marks the collection as started, which isSaveable uses to warn
                                // on exit.
                                if (answerCount != i.totalCount) {
                                    BaseCustomScreenFragment.collectionStarted = true;
                                }
                            }
                        }
                        updateGroupHeader(viewGroup, answerCount, groupName, isGroupRequired);
                    }
                } catch (Exception ex) {
                    // ignore
                }
                break;
            case 101:
                if (intent == null) {
                    return;
                }
                try {
                    int groupNumber = intent.getExtras().getInt("group_number");
                    int loopId = intent.getExtras().getInt("group_loop_id");
                    String groupName = intent.getExtras().getString("group_name");
                    int subIndex = intent.getExtras().getInt("group_loop_index");
                    int endSlNo = intent.getExtras().getInt("end_sequence_number");
                    int startSlNo = intent.getExtras().getInt("start_sequence_number");
                    ShelfQuestion next = questionCache.buildQuestionState(endSlNo);
                    int loopCount = taskDataSource.countLoopRecords(getActivity(), collectionData, dbColumnName, next.getGroupId(), groupLoopId);
                    // A loop row already at this index means the loop was reopened from it, so
                    // only its count text changes. Otherwise a loop placeholder row is added and
                    // the flow continues after the loop's end question.
                    View viewlGroup = findRowView(subIndex, buildAnswerTag(-1, subIndex, 1));
                    if (viewlGroup != null) {
                        TextView recordCountTV = (IRITextView) viewlGroup.findViewById(R.id.recordCollectedView);
                        if (recordCountTV != null) {
                            recordCountTV.setText(loopCount + " " + getString(R.string.records_collected));
                        }
                    } else {
                        ShelfQuestion modifiedQuestion = new ShelfQuestion();
                        modifiedQuestion.setGroupId(groupNumber);
                        modifiedQuestion.setSortOrder(loopId);
                        modifiedQuestion.setAnswerTypeId(0);
                        modifiedQuestion.setSequenceNumber(startSlNo);
                        modifiedQuestion.setQuestionText(groupName.length() != 0 ? groupName + " | " + getString(R.string.loop) : getString(R.string.loop));
                        questionList.add(modifiedQuestion);
                        addQuestionView(modifiedQuestion, 0);
                        advanceToNextQuestion(next);
                    }
                } catch (Exception ex) {
                    // ignore
                }
                break;
            case 200:
                try {
                    String imageFolderPath = intent.getExtras().getString("image_folder_path");
                    int imageLayoutRecordRowIndex = intent.getExtras().getInt("image_layout_recordrow_index");
                    CustomQuestionDetails currentQuestion = questionList.get(imageLayoutRecordRowIndex);
                    boolean previousValue = currentQuestion.getLinkedObject() != null;
                    // Pictures are counted as the files in the returned folder.
                    int imageCount = ImageUtils.countFiles(new File(imageFolderPath));
                    if (imageCount != 0) {
                        int transmittedCount = 0;
                        View viewImgRow = findRowView(imageLayoutRecordRowIndex, buildAnswerTag(-1, imageLayoutRecordRowIndex, 1));
                        if (viewImgRow != null) {
                            LinearLayout blockedLinearLayout = (LinearLayout) viewImgRow.findViewById(R.id.imagecameraBlockedLL);
                            LinearLayout takePicLinearLayout = (LinearLayout) viewImgRow.findViewById(R.id.imagecameratakepictureLL);
                            takePicLinearLayout.setSelected(true);
                            blockedLinearLayout.setSelected(false);
                            // To show the count of images taken
                            TextView takePicCountTV = (IRITextView) takePicLinearLayout.findViewById(R.id.takePictureCountTextView);
                            // To show the image count transmitted
                            TextView imageCount1 = (IRITextView) ((LinearLayout) (takePicLinearLayout.getParent())).findViewById(R.id.transmittedCountTextView);
                            String transmittedCountdata = imageCount1.getText().toString();
                            if (transmittedCountdata != null && transmittedCountdata.length() > 0) {
                                // Count texts have the form "(n)"; substring drops the brackets.
                                // For example, "(3)" gives 3.
                                transmittedCount = Integer.parseInt(transmittedCountdata.substring(1, transmittedCountdata.length() - 1));
                            }
                            takePicCountTV.setText("(" + imageCount + ")");
                            imageCount1.setText("(" + transmittedCount + ")");
                        }
                        int totalCount = imageCount + transmittedCount;
                        currentQuestion.setLinkedObject(totalCount);
                        // Only the first picture result stores the answer and advances; later
                        // results update counts without moving on.
                        if (!previousValue) {
                            IllustrationConfig.putIgnoreCase(defaultValues, currentQuestion.getDbColumnName(), totalCount);
                            // goto next question
                            handleAnswerClick(findRowView(imageLayoutRecordRowIndex, buildTag(1, imageLayoutRecordRowIndex)), imageLayoutRecordRowIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Codes not handled above are passed to the barcode result parser; a null result
                // is ignored.
                IntentResult result = ScanResultParser.parseActivityResult(requestCode, resultCode, intent);
                if (result == null) {
                    return;
                }
                onBarcodeScanned(result.getContents());
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // scannerState is created here so it exists before createContentView builds rows and
        // before onStart and onResume use it.
        super.onAttach(activity);
        scannerState = new BtScanUtils(getActivity().getApplicationContext());
    }

    /**
     * Expects tags of the form PREFIX_index or PREFIX_index_id. A next button (NEXTPREFIX with id
     * imgbtnnext) goes to handleAnswerClick. Other prefixes except ANSWERPREFIX are ignored.
     * Answer views go to the picture handling, the loop flow or handleRecordClick. Parsing errors
     * are printed.
     */
    @Override
    public void onClick(final View v) {
        try {
            if (v.getTag() != null) {
                String[] temp = splitString((String) v.getTag(), "_");
                String prefix = temp[0].toString();
                final int nextIndex = Integer.parseInt(temp[1]);
                if (prefix.equalsIgnoreCase("NEXTPREFIX") && v.getId() == R.id.imgbtnnext) {
                    handleAnswerClick(v, nextIndex);
                } else {
                    if (!prefix.equalsIgnoreCase("ANSWERPREFIX")) {
                        return;
                    }
                    final ShelfQuestion question = questionList.get(nextIndex);
                    if (question.getAnswerTypeId() == 10) {
                        final boolean alreadySelected = question.getLinkedObject() != null;
                        if (v.getId() == R.id.imagecameratakepictureLL) {
                            // goto image camera
                            int maxcount = (int) question.getMaxValue() > 0 ? (int) question.getMaxValue() : IllustrationConfig.maxCount;
                            int mincount = (int) question.getMinValue() > 0 ? (int) question.getMinValue() : IllustrationConfig.startIndex;
                            // Pictures of a main-screen question are tagged with its sequence
                            // number followed by ":0:0:0".
                            String imageStringTag = question.getSequenceNumber() + ":0:0:0";
                            startNewItemCamera(maxcount, mincount, imageStringTag, nextIndex, -1, question.getQuestionText(), -1L, 0);
                        } else if (v.getId() == R.id.imagecameraBlockedLL && (!v.isSelected())) {
                            // To show the image count transmitted
                            IRITextView imageCountTV = (IRITextView) ((LinearLayout) (v.getParent())).findViewById(R.id.transmittedCountTextView);
                            String transmittedCountString = imageCountTV.getText().toString();
                            int transmittedCount = 0;
                            if (transmittedCountString != null && transmittedCountString.length() > 0) {
                                transmittedCount = Integer.parseInt(transmittedCountString.substring(1, transmittedCountString.length() - 1));
                            }
                            // Pictures already transmitted keep the row from being marked blocked.
                            if (transmittedCount > 0) {
                                // transmitted pictures cannot be blocked
                                DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_warning_title),
                                        getActivity().getResources().getString(R.string.picture_not_allowed_error), null, null);
                            } else {
                                // To show the count of images taken
                                IRITextView tcTV = (IRITextView) ((LinearLayout) (v.getParent())).findViewById(R.id.takePictureCountTextView);
                                String takeCountString = tcTV.getText().toString();
                                if (takeCountString != null && takeCountString.length() > 0) {
                                    int takeCount = Integer.parseInt(takeCountString.substring(1, takeCountString.length() - 1));
                                    // Taken pictures are cleared from the record only after
                                    // confirmation; with no count text the row is blocked
                                    // directly.
                                    if (takeCount > 0) {
                                        // ask for confirmation before clearing the pictures taken
                                        DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                // clear the taken count
                                                taskDataSource.clearRecord(getActivity(), collectionData, question.getSequenceNumber(), -1, -1, -1, true);
                                                resetImageCount(v, question, alreadySelected, nextIndex);
                                            }
                                        };
                                        // cancel
                                        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(
                                                    DialogInterface dialog) {

                                            }
                                        };

                                        DialogHelper.showYesNoDialogFromResources(getActivity(),
                                                R.string.shelf_warning_title, R.string.picture_deletion_confirmation,
                                                onConfirm, null, onCancel);
                                    }
                                } else {
                                    resetImageCount(v, question, alreadySelected, nextIndex);
                                }
                            }
                        }
                    } else if (v.getId() == R.id.looprecordcollectedLL) {
                        openLoopActivity(nextIndex, question, null);
                    } else {
                        handleRecordClick(v, nextIndex, Integer.parseInt(temp[2]));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets indices, groupLoopId and the answer collections to their starting values before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        try {
            currentIndex = 0;
            groupLoopId = 9000;
            editingIndex = -1;
            answerItems.clear();
            defaultValues.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Shows a bubble whose click switches between camera and Bluetooth scanning. Switching to
     * Bluetooth removes the camera fragment, saves the scanner settings, sets the icon, binds the
     * serial service for devices not handled directly, registers the activity as the scanner
     * listener and tries to connect. Switching to camera disconnects a serial socket, clears the
     * Bluetooth settings and starts the camera. Failures show the not-paired dialog or a toast.
     */
    @Override
    public boolean onLongClick(View view) {
        // toggle between camera scanning and the bluetooth scanner
        DialogHelper.showBubbleTip(getActivity(), view, cameraScanner, ArrowDirection.BOTTOM_CENTER,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (cameraScanner) {
                            cameraScanner = false;
                            removeVisionScan();
                            if (scannerState.saveScannerSettings()) {
                                String btScanner = scannerState.getPairedDeviceName();
                                if (btScanner != null) {
                                    if (scannerState.canHandleDevice(btScanner)) {
                                        onScanAccepted(scanIcon, scannerPaired ? 2 : 3);
                                    } else {
                                        onScanAccepted(scanIcon, 3);
                                        bindSerialService();
                                    }
                                    // The host activity must implement ScannerListener to receive
                                    // the scan results.
                                    CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());
                                    handleScanIconClick();
                                }
                            } else {
                                DialogHelper.showBluetoothNotPairedDialog(getActivity());
                            }
                        } else {
                            cameraScanner = true;
                            PrefsUtil.putBoolean(getActivity(), true, "IS_SCAN_TYPE_VISION_SCAN");
                            String btScanner = scannerState.getPairedDeviceName();
                            if (btScanner != null && !scannerState.canHandleDevice(btScanner)) {
                                disconnectBtSocket();
                            }
                            if (scannerState.clearScannerSettings()) {
                                onScanAccepted(scanIcon, 4);
                                CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());
                                handleScanIconClick();
                            } else {
                                Toast.makeText(getActivity(), "Please Configure camera scanner from setting.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the connection attempt and releasing the internal reader stops scanner work
        // while the screen is not visible.
        if (connectTask != null) {
            connectTask.cancel(true);
        }

        if (barcodeReader != null) {
            // release the scanner claim so we don't get any scanner
            barcodeReader.release();
            // unregister scan event listener
            barcodeReader.removeBarcodeListener(this);
            // Un-register trigger state change listener
            barcodeReader.removeTriggerListener(this);
        }
    }

    /**
     * Sets QC status 1, then sets up the configured scanner. For Bluetooth it chooses between the
     * vendor SDK path (bonded device found by a fixed name in the scanner list), connectScanner,
     * and the serial service. A camera is started directly, and the internal scanner is reset and
     * marked connected. With no scanner configured and a pairing prompt pending, a dialog offers
     * Bluetooth settings once.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            setQcStatus(1);
            if (scannerState.isBluetoothScanner()) {
                bluetoothScanner = true;
                String btScanner = SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress();
                if (scannerState.canHandleDevice(btScanner)) {
                    if (scannerState.canHandleName(btScanner)) {
                        if (scannerState.isDeviceNameBonded(btScanner)) {
                            // The device is looked up only when no device is cached; the cache is
                            // reused on later resumes.
                            if (IRIApplication.btDevice == null) {
                                ((IRICollectionBaseActivity) getActivity()).addDeviceListener((IRICollectionBaseActivity) getActivity());
                                IRIApplication.scannerSdk.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
                                IRIApplication.scannerSdk.dcssdkEnableAvailableScannersDetection(IRIApplication.scannerDetection);
                                ((IRICollectionBaseActivity) getActivity()).refreshScannerList();
                                for (ScannerInfo devItem : ((IRICollectionBaseActivity) getActivity()).getScannerList()) {
                                    BluetoothDeviceInfo tmpItem = new BluetoothDeviceInfo(devItem.getId(), devItem.getName());
                                    if (tmpItem.getName().contentEquals("@@@$$$")) {
                                        IRIApplication.btDevice = tmpItem;
                                    }
                                }
                            }
                            BluetoothDeviceInfo deviceInfo = IRIApplication.btDevice;
                            if (deviceInfo != null) {
                                if (deviceInfo.isConnected()) {
                                    ((IRICollectionBaseActivity) getActivity()).enableScannerDetection(true);
                                    scannerPaired = true;
                                    Log.i("shelf collection", "@@@@ Scanner is already connected @@@@");
                                    // toastShown limits the scanner status toast to once per
                                    // screen.
                                    if (!toastShown) {
                                        if (toastListener != null) {
                                            toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
                                        }
                                        toastShown = true;
                                    }
                                } else {
                                    Log.i("shelf display", "@@@@@ Scanner is not connected @@@@@");
                                    if (!toastShown) {
                                        if (toastListener != null) {
                                            toastListener.showToast(getActivity().getResources().getString(R.string.bt_symbol_scanner_configure_toast), 30000);
                                        }
                                        // A connection task starts only when the application
                                        // reports no connected scanner.
                                        if (!IRIApplication.scannerConnected) {
                                            connectTask = new ScannerConnectTask(IRIApplication.btDevice, getActivity(), false);
                                            connectTask.execute();
                                        }
                                        toastShown = true;
                                    }
                                }
                            }
                        }
                    } else {
                        connectScanner(btScanner);
                    }

                    // For the device with the fixed name, the paired flag and icons follow the
                    // cached device's connection state.
                    if (SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress().contentEquals("@@@$$$")) {
                        BluetoothDeviceInfo deviceInfo = IRIApplication.btDevice;
                        if (deviceInfo != null && deviceInfo.isConnected()) {
                            updateScannerConnection(true);
                            scannerPaired = true;
                        } else {
                            scannerPaired = false;
                            updateScannerConnection(false);
                        }
                    }
                } else {
                    if (serialService != null) {
                        serialService.attach(this);
                    } else {
                        getActivity().startService(new Intent(getActivity(), SerialService.class));
                    }
                }
            } else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                    && (SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)) {
                cameraScanner = true;
                startCameraScanner();
            } else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                    && (SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.INTERNAL_SCANNER)) {
                try {
                    if (false) {
                        throw (ScannerUnavailableException) null;
                    }
                    // acquire scanner instance and initialize
                    resetInternalScanner();
                    updateScannerConnection(true);
                    scannerPaired = true;
                } catch (ScannerUnavailableException e) {
                    e.printStackTrace();
                    scannerPaired = false;
                    updateScannerConnection(false);
                }
            } else if (btNotPairedPending) {
                // Cleared before showing, so the pairing prompt appears only once per collection.
                btNotPairedPending = false;
                AlertDialog alert = showAlertDialogRes(R.string.bt_scanner_not_paired_error_title, R.string.bt_scanner_not_paired_error_msg, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // From API 31 (Android 12) the adapter is enabled only when both
                            // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are granted. The settings
                            // screen opens either way.
                            if (Build.VERSION.SDK_INT >= 31) {
                                if (getActivity() != null && (getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) && (getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED))
                                    enableBluetooth();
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
                // Button labels are replaced after the dialog is shown, since the buttons exist
                // only then.
                TextView yesButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                TextView noButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                yesButton.setText(R.string.positve_button_text_scanner_alert);
                noButton.setText(R.string.negative_button_text_scanner_alert);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only on the serial-service path, the same condition onStop uses to
        // unregister.
        String btScanner = scannerState.getPairedDeviceName();
        if (btScanner != null && !scannerState.canHandleDevice(btScanner)) {
            // register receiver to receive messages from the Bt Scanner service.
            registerBtScanReceiver(btScanReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        String btScanner = scannerState.getPairedDeviceName();
        if (btScanner != null && !scannerState.canHandleDevice(btScanner)) {
            // unregister Bt scan service message receiver
            unregisterBtScanReceiver(btScanReceiver);
        }
    }

    /**
     * Camera codes are marked "C" and submitted through CollectionDatabase. PRO mode uses
     * submitScan, other modes submitCode. A null code is ignored.
     */
    public void onBarcodeScanned(String barcode) {
        if (barcode != null) {
            CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());
            scanMode = "C";
            String mode = collectionData.mode;
            if (mode != null && mode.equals("PRO")) {
                CollectionDatabase.getInstance(getActivity()).submitScan(barcode, "C", false, false, true);
            } else {
                CollectionDatabase.getInstance(getActivity()).submitCode(barcode, "C");
            }
        }
    }

    private void updateCollectionFlags() { markCollectionDone(); }

    @Override
    public void readExtras(Intent i) {
        super.readExtras(i);
        // Logging mode comes from the launch extra, false when absent. isSaveable uses it to
        // change how leaving is handled.
        IllustrationConfig.loggingEnabled = i.getBooleanExtra("LAUNCH_FROM_OTHER_MODULE", false);
    }

    /**
     * Returns false when there is no active row or the active row takes a type 4 or 5 code. Other
     * rows, type 12 included, and any exception return true.
     */
    @Override
    protected boolean shouldKeepScanning() {
        try {
            int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
            if (currentPos == -1) {
                return false;
            }
            CustomQuestionDetails details = questionList.get(currentPos);
            return details.getAnswerTypeId() != 5 && details.getAnswerTypeId() != 4;
        } catch (Exception ex) {
            // ignore
        }
        return true;
    }


    /**
     * Sets the scan icon image: 1 default, 2 paired, 3 not paired, 4 camera; other values change
     * nothing. With no view given, it finds the SCANPREFIX icon of the active row, and with no
     * active row nothing is found.
     */
    @Override
    protected void onScanAccepted(View idView, int scanIconType) {
        int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
        View c = idView == null ? findRowView(currentPos, buildTag(4, currentPos)) : idView;
        if (c != null && c instanceof ImageView) {
            ImageView icon = (ImageView) c;
            switch (scanIconType) {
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
            }
        }
    }

    /**
     * Acts only when a Bluetooth scanner is configured and a row is active. Connecting cancels
     * pending retries and shows the paired state on scanned-code rows. Disconnecting shows the
     * not-paired state and schedules a single retry after 10 seconds, which reconnects only if
     * still no scanner is connected. removeCallbacksAndMessages(null) drops every pending message,
     * so retries never pile up.
     */
    public void updateScannerConnection(boolean isConnected) {
        try {
            if (bluetoothScanner) {
                bluetoothScanner = true;

                int currentPos = editingIndex != -1 ? editingIndex : currentIndex;
                if (currentPos == -1) {
                    return;
                }

                CustomQuestionDetails details;

                try {
                    details = questionList.get(currentPos);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    details = null;
                }

                if (isConnected) {
                    mainHandler.removeCallbacksAndMessages(null);
                    toastShown = true;
                    scannerPaired = true;
                    if (details != null && (details.getAnswerTypeId() == 5 || details.getAnswerTypeId() == 4 || details.getAnswerTypeId() == 12)) {
                        setScanHint(2);
                        onScanAccepted(null, 2); // paired
                    }
                } else {
                    scannerPaired = false;
                    if (details != null && (details.getAnswerTypeId() == 5 || details.getAnswerTypeId() == 4 || details.getAnswerTypeId() == 12)) {
                        onScanAccepted(null, 3); // not paired
                        setScanHint(3);
                    }

                    // retry the connection later
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (CollectionDatabase.getInstance(getActivity()).getConnectedScanner() == null) {
                                Log.w("Shefl colleciton", "Retrying BT scanner connection");
                                CollectionDatabase.getInstance(getActivity()).reconnect();
                            }
                        }
                    }, 10000L);
                }
            }
        } catch (Exception ex) {
            // ignore
        }
    }

}

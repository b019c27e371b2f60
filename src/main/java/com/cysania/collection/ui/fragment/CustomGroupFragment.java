/*
 * Builds the answer screen for one question group as a vertical stack of rows, one row per
 * question, each added only after the previous row is accepted. QuestionCache decides which
 * question comes next, and collectionManager loads, saves and deletes the stored answers. Every
 * row carries view tags holding its index in the shared questions list, and a next/edit/done
 * button whose state lives in a view tag. The shared currentIndex and editingIndex (-1 when no row
 * is being edited) route scan results, date picks and scanner icons to a single row. On opening
 * with saved data, loopActive replays the saved rows by pressing each row's next button until a
 * row has no stored value.
 */
package com.cysania.collection.ui.fragment;

import android.app.DatePickerDialog;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.widget.DatePicker;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import barcode.result.IntentResult;
import barcode.result.ScanResultParser;

import app.bluetooth.scan.BtScanUtils;

import app.camera.DialogHelper;
import app.camera.FormatUtils;
import app.camera.IllustrationConfig;
import app.camera.ImageUtils;
import app.camera.ScannerConnectTask;

import scanner.BluetoothDeviceInfo;

import app.device.PrefsUtil;

import scanner.ScannerInfo;

import scanner.CollectionDatabase;
import scanner.ScannerListener;

import app.task.QuestionCache;
import app.task.ShelfQuestion;

import vision.ScanConfig;
import dialog.ScanDialog;

import app.ui.shared.CustomRadioGroup;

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
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRICheckBox;
import com.cysania.collection.ui.IRIEditText;
import com.cysania.collection.ui.IRIRadioButton;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.IRITextViewBold;
import com.cysania.collection.ui.activities.IRICollectionBaseActivity;
import com.cysania.collection.ui.activities.IRICustomLoopActivity;
import com.zebra.scannercontrol.DCSSDKDefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CustomGroupFragment : Custom group screen that shows the questions of a group
 * one row after another and collects the answers.
 */

public class CustomGroupFragment extends BaseCustomScreenFragment implements View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = CustomGroupFragment.class.getSimpleName();
	public static final String SIMPLE_NAME = TAG;

	/**
	 * Tags on each row carry the value of currentIndex at the time the row was built, and those
	 * numbers are later parsed back and used as indexes into this list. The list and the rows in
	 * contentLayout therefore have to grow and shrink together, as removeViewsAfter and resetState
	 * do.
	 */
	ArrayList<ShelfQuestion> questions;
	/**
	 * Stays false until the first row has been added, so the screen scrolls to the bottom only
	 * from the second row on.
	 */
	private boolean hasLayouts = false;

	private IRITextView headerView;
	private ImageButton doneButton;
	private ImageButton deleteButton;
	private FrameLayout scanContainer = null;
	private CommonVisionScan visionScanFragment;
	private BtScanUtils scannerHelper;
	public ImageView scanButton;
	private ScannerConnectTask connectTask;
	/**
	 * Lets a START_CONNECT broadcast start a Bluetooth connection only once, and only while this
	 * fragment is resumed.
	 */
	private boolean autoConnectPending = true;
	int groupNumber;
	String groupName;
	int groupLoopIndex;
	int groupIsRequired;
	/**
	 * Sequence number read from the launching intent; loadFirstQuestion builds its state, and
	 * saveGroupResult returns it unchanged.
	 */
	int startSequenceNumber;
	/**
	 * Column of the group's first question, used as the key column for group saves, deletes and
	 * record counts, and passed on to the loop screen.
	 */
	String groupDbColumnName;
	/**
	 * Read once in initViews; when false, onResume skips all scanner setup.
	 */
	boolean hasSpecialQuestion;
	// True while saved rows are replayed on opening.
	boolean loopActive;
	/**
	 * Set by handleEditState when an edited radio answer leads to a different skip target than the
	 * saved one. While it is set, DONE fails for that row. The confirmation dialog clears it
	 * whether the user accepts or cancels.
	 */
	boolean radioChangeBlocked;
	/**
	 * Set when the stored scanner settings name a Bluetooth scanner; handleScannerConnection and
	 * the scan-icon choices act on it.
	 */
	boolean btScannerActive;
	/**
	 * Set when the stored scanner settings name the device camera; onLongClick flips it to swap
	 * between camera and Bluetooth scanning.
	 */
	boolean cameraScannerActive;
	// Columns this screen put into defaultValues; resetState removes them.
	ArrayList<String> columnNames = new ArrayList<String>();

	/* Receives status and scan data from the Bluetooth scan service */
	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {

		// The status arrives as a serializable extra; a broadcast without it is ignored. CONNECTED
		// and DISCONNECTED update the scan icon, FAILED re-enables the scan button, and START_READ
		// hands the scanned text to onScanDataReceived.
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d(TAG, "btScanServiceReceiver BroadcastReceiver received");
			ScreenFragment.BTScanType scanStatus = (ScreenFragment.BTScanType) intent.getSerializableExtra("BT_SCAN_STATUS");
			if (scanStatus != null) {
				switch (scanStatus) {
					case CONNECTED :
						CustomGroupFragment.this.onScannerPaired(scanButton);
						break;
					case DISCONNECTED :
						CustomGroupFragment.this.onScannerDisconnected(scanButton);
						break;
					case FAILED :
						if (scanButton != null) {
							scanButton.setClickable(true);
						}
						break;
					case START_CONNECT :
						// Clearing autoConnectPending before connecting means later START_CONNECT
						// broadcasts are ignored for the life of this fragment.
						if (autoConnectPending && CustomGroupFragment.this.isResumed()) {
							autoConnectPending = false;
							CustomGroupFragment.this.connectBtScanner(scanButton);
						}
						break;
					case START_READ :
						String scanData = intent.getStringExtra("SCAN_DATA");
						CustomGroupFragment.this.onScanDataReceived(scanData);
						break;
					default :
						break;
				}
			}
		}
	};

	/**
	 * Builds the string tag for one kind of view in a row, such as "NEXTPREFIX_3" for type 1 and
	 * question 3. Types 2, 3 and 4 give the image, row-layout and scan-button prefixes; any other
	 * type returns an empty string. onClick splits these tags on "_" to get the row index back.
	 */
	final String buildTagPrefix(int tagType, int questionNumber) {

		switch (tagType) {
			case 1 :
				return "NEXTPREFIX_" + questionNumber;
			case 2 :
				return "IMAGEPREFIX_" + questionNumber;
			case 3 :
				return "LAYOUTPREFIX_" + questionNumber;
			case 4 :
				return "SCANPREFIX_" + questionNumber;
			default :
		}
		return "";
	}

	/**
	 * Finds the row by its LAYOUTPREFIX_n tag first and only then searches inside it, so views
	 * with equal tags in other rows cannot match. Returns null when the content layout or the row
	 * does not exist.
	 */
	final View findQuestionView(int questionNumber, String tagPrefix) {

		if (contentLayout == null) {
			return null;
		}
		LinearLayout group = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + questionNumber);
		if (group == null) {
			return null;
		}
		return findViewByTagRecursive(group, tagPrefix);
	}

	/**
	 * Unlike findQuestionView, this looks the row up by child position, so it relies on row n
	 * being the n-th child of contentLayout.
	 */
	private View findChildView(int resourceId, int questionNumber) {

		View groupView = contentLayout.getChildAt(questionNumber);
		if (groupView != null) {
			View view = groupView.findViewById(resourceId);
			return view;
		}
		return null;
	}

	/**
	 * Wires the header, done and delete buttons and the scan container, then loads the first
	 * question. questionCache and the questions list are set up here and must exist before
	 * loadFirstQuestion runs.
	 */
	final private void initViews() {

		layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.customparentView);
		scrollView = (ScrollView) rootView.findViewById(R.id.customscrollView);
		headerView = (IRITextView) rootView.findViewById(R.id.grpheaderview);
		doneButton = (ImageButton) rootView.findViewById(R.id.btndone);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Leaving is refused while a row is in edit mode; the dialog names that row's
				// sequence number.
				if (editingIndex != -1) {
					ShelfQuestion cq = questions.get(editingIndex);
					DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_warning_title), String.format(getActivity().getResources().getString(R.string.edit_record_under_process), cq.getSequenceNumber()), null, null);
					return;
				}
				// The result has to be set before finish so the calling activity receives the
				// group extras.
				saveGroupResult();
				getActivity().finish();
			}
		});
		deleteButton = (ImageButton) rootView.findViewById(R.id.btndelete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			final private DialogInterface.OnClickListener okOCL = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The group number is passed as the order argument; failures are only
						// logged and the dialog closes.
						deleteRecord(groupNumber);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.logAppMessage(getActivity().getApplicationContext(), "", SIMPLE_NAME, e.getMessage(), ILogManager.LogCategory.ERROR);
					}
				}
			};

			@Override
			public void onClick(View v) {

				DialogHelper.showYesNoContentDialog(getActivity(), getActivity().getString(R.string.shelf_warning_title), getActivity().getString(R.string.clear_group_record), okOCL, null, null);
			}
		});

		scanContainer = (FrameLayout) rootView.findViewById(R.id.tcontainer);
		scanContainer.setVisibility(View.GONE);
		questions = new ArrayList<ShelfQuestion>();
		// questionCache is assigned here as a side effect of reading hasSpecialQuestion; the later
		// question lookups in this class depend on it.
		hasSpecialQuestion = (questionCache = QuestionCache.getInstance()).hasSpecialQuestion();
		loadFirstQuestion();
	}

	/**
	 * loadFirstQuestion : to load the first question of the group and store it
	 * to an array list.
	 */
	private void loadFirstQuestion() {

		/* load the first question of the group */
		ShelfQuestion cq = questionCache.buildQuestionState(startSequenceNumber);

		// The first question itself never becomes a row. Its column becomes the group key column
		// and is recorded so resetState can remove it from defaultValues.
		groupDbColumnName = cq.getDbColumnName();
		addColumnName(groupDbColumnName);

		// Seeds defaultValues with the group number under the key column, so later lookups and
		// saves of this group see that value.
		IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), groupNumber);
		// The question after the first one becomes the first visible row; it gets the fixed loop
		// id as sort order and the group number as group id before onQuestionLoaded builds it.
		ShelfQuestion nq = questionCache.buildNextQuestion(cq, false, groupNumber, subTaskType);
		nq.setSortOrder(groupLoopId);
		nq.setGroupId(groupNumber);
		onQuestionLoaded(cq, nq);
	}

	/**
	 * deleteRecord: this method is used to delete the collected values of the
	 * group.
	 * @param order
	 */
	private void deleteRecord(final int order) {

		// The timestamp is taken before the deletes so updateCollectionTime gets the time the user
		// asked for the removal.
		long lastTime = System.currentTimeMillis();

		// Two deletes are made: the bulk call by order, then a single delete keyed on the group
		// column, whose row count decides whether the QC state, data and idle timer are refreshed.
		collectionManager.deleteRecords(getActivity(), collectionData, -1, order, -1, -1, false);
		int count = collectionManager.deleteRecord(getActivity(), collectionData, null, null, groupDbColumnName, order, 0, 0);
		// Bookkeeping only runs when something was actually deleted, so deleting an empty group
		// does not restart the idle timer.
		if (count > 0) {
			refreshQcState();
			collectionManager.refreshData(getActivity(), collectionData);

			updateCollectionTime(lastTime);
			if (activityListener != null) {
				Log.d(TAG, "Starting idle timer.");
				activityListener.startIdleTimer();
			}
		}

		// The screen is rebuilt from scratch whatever the delete result: rows and tracked defaults
		// are cleared, and the first question is loaded again with done shown and delete hidden.
		contentLayout.removeAllViews();
		contentLayout.refreshDrawableState();
		resetState();
		loadFirstQuestion();
		doneButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
	}

	/**
	 * moveToNextQuestion : this method is move to next question in order of
	 * sequence.
	 * @param cq
	 */
	private void moveToNextQuestion(ShelfQuestion cq) {

		// A null question skips the lookup and takes the end-of-group branch directly;
		// onCollectionReady uses this to close the group.
		ShelfQuestion nq = null;
		if (cq != null) {
			nq = questionCache.buildNextQuestion(cq, false, groupNumber, subTaskType);
		}
		// While more questions remain, DONE is hidden and DELETE shown, because the group cannot
		// be closed before its last row is accepted.
		doneButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);

		/*
		 * If there is no question to go to , allow user to save the collected
		 * data .
		 */
		if (nq == null) {
			// No further question: the group is complete, so DONE becomes visible again.
			doneButton.setVisibility(View.VISIBLE);
			/* If it is not resume scenario, collect the selected outputs */
			if (!loopActive) {
				// The last row supplies the group id, sort order and timestamp for the save; this
				// assumes at least one row exists.
				ShelfQuestion lq = questions.get(questions.size() - 1);

				// The flag ends as set by the last entry that either has no column (false) or has
				// a column and a value (true). For example, rows [A=5, loop summary, B=7] end
				// true, while [A=5, loop summary] ends false. Entries with a column but no value
				// leave the flag unchanged.
				boolean isSeqDone = true;
				HashMap<String, Object> values = new HashMap<String, Object>();
				for (ShelfQuestion q : questions) {

					if (q.getDbColumnName() == null) {
						isSeqDone = false;
						continue;
					}

					if (q.getDbColumnName() != null && q.getLinkedObject() != null) {
						values.put(q.getDbColumnName(), q.getLinkedObject());
						isSeqDone = true;
						continue;
					}
				}

				// Saving happens only if at least one answered column was gathered; the map is
				// keyed by column name with the linked values.
				if (values.size() != 0 && isSeqDone) {
					long lastTime = lq.lastUpdated = System.currentTimeMillis();
					refreshQcState();

					// An update that touches no row means nothing is stored yet for this group and
					// sort order, so the last question is inserted instead.
					int count = collectionManager.saveCollectedMap(getActivity(), collectionData, values, groupDbColumnName, lq.getGroupId(), lq.getSortOrder());
					if (count == 0) {
						collectionManager.insertQuestion(getActivity(), collectionData, lq);
					}
					collectionManager.refreshData(getActivity(), collectionData);

					updateCollectionTime(lastTime);
					if (activityListener != null) {
						Log.d(TAG, "Starting idle timer.. SaveUPC number");
						activityListener.startIdleTimer();
					}
				}
				values.clear();
			}

			// Removes the "Collect_method" entry that handleEditState adds for scanned answers, so
			// the next group starts without it.
			if (scanMode != null) {
				IllustrationConfig.removeKey(defaultValues, "Collect_method");
				scanMode = null;
			}

			// Ending here stops any replay, and currentIndex -1 marks that no row is active; scan
			// results and icon updates then find no target row.
			loopActive = false;
			currentIndex = -1;
			return;
		}

		/* if we have another question, build new layout */
		currentIndex++;

		String type = nq.getLoopType();
		// Loop start or repeat questions are not shown as normal rows: startLoopActivity either
		// opens the loop screen or, while replaying, adds a summary row and skips past the loop.
		if (type != null && (type.equalsIgnoreCase("start") || type.equalsIgnoreCase("repeat"))) {
			startLoopActivity(currentIndex, nq, null);
			return;
		}

		nq.setGroupId(groupNumber);
		nq.setSortOrder(groupLoopId);
		questions.add(nq);
		addDynamicLayout(nq, nq.getAnswerTypeId());
		// While replaying, the new row's next button is pressed right away. That validates the
		// restored value and calls back into this method, so replay walks forward until an add-row
		// method finds no saved value and clears loopActive.
		if (loopActive) {
			View view = findQuestionView(currentIndex, buildTagPrefix(1, currentIndex));
			handleNextClick(view, currentIndex);
		}
	}

	@Override
	public void onPause() {
		// A pending connection attempt is cancelled and the barcode reader released, so neither
		// runs while the screen is not in front.
		if (connectTask != null) {
			connectTask.cancel(true);
		}
		if (barcodeReader != null) {
			barcodeReader.release();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The QC status is set to 2 before any scanner work, so it is set even when the
			// scanner setup below throws.
			setQcStatus(2);

			// Scanner setup runs only when the question set has a special question. Any exception
			// here is logged.
			if (hasSpecialQuestion) {
				// Bluetooth path. The stored address must pass canHandleDevice and canHandleName,
				// and the name must be bonded, before the cached device is looked up or searched
				// for.
				if (scannerHelper.isBluetoothScanner()) {
					btScannerActive = true;
					String deviceName = SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress();
					if (scannerHelper.canHandleDevice(deviceName)) {
						if (scannerHelper.canHandleName(deviceName)) {
							if (scannerHelper.isDeviceNameBonded(deviceName)) {

								// With no cached device, detection is switched on and the scanner
								// list refreshed. Any listed scanner whose name equals the fixed
								// string is cached in IRIApplication.btDevice; if there are
								// several, the last one wins.
								if (IRIApplication.btDevice == null) {
									((IRICollectionBaseActivity) getActivity()).addDeviceListener((IRICollectionBaseActivity) getActivity());
									IRIApplication.scannerSdk.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
									IRIApplication.scannerSdk.dcssdkEnableAvailableScannersDetection(IRIApplication.scannerDetection);
									((IRICollectionBaseActivity) getActivity()).refreshScannerList();
									for (ScannerInfo device : ((IRICollectionBaseActivity) getActivity()).getScannerList()) {
										BluetoothDeviceInfo tmpDevice = new BluetoothDeviceInfo(device.getId(), device.getName());

										if (tmpDevice.getName().contentEquals("@@@$$$")) {
											IRIApplication.btDevice = tmpDevice;
										}
									}
								}

								// A connected cached device shows the ready toast once. A
								// disconnected one shows the configure toast and may start a
								// ScannerConnectTask; toastShown keeps both from repeating on
								// later resumes.
								if (IRIApplication.btDevice != null) {
									if (IRIApplication.btDevice.isConnected()) {
										((IRICollectionBaseActivity) getActivity()).enableScannerDetection(true);
										scannerPaired = true;
										Log.i("shelf collection", "@@@@ Scanner is already connected @@@@");

										if (!toastShown) {
											if (toastListener != null)
												toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
											toastShown = true;
										}
									} else {
										Log.i("shelf display", "@@@@@ Scanner is not connected @@@@@");

										if (!toastShown) {
											if (toastListener != null)
												toastListener.showToast(getActivity().getResources().getString(R.string.bt_symbol_scanner_configure_toast), 30000);
											// The connect task is started only while
											// IRIApplication.scannerConnected is false. onPause cancels
											// it.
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
							// Devices that pass canHandleDevice but fail canHandleName are
							// connected directly through connectScanner.
							connectScanner(deviceName);
						}

						// When the stored address equals the same fixed string, the icons and
						// pairing flag are synced through handleScannerConnection to the cached
						// device's current state.
						if (SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress().contentEquals("@@@$$$")) {
							if (IRIApplication.btDevice != null && IRIApplication.btDevice.isConnected()) {
								handleScannerConnection(true);
								scannerPaired = true;
							}
							else {
								scannerPaired = false;
								handleScannerConnection(false);
							}
						}
					}
				} else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA) {
					cameraScannerActive = true;
					startCameraScanner();
				} else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.INTERNAL_SCANNER) {
					try {
						resetInternalScanner();
						handleScannerConnection(true);
						scannerPaired = true;
					} catch (ScannerUnavailableException e) {
						e.printStackTrace();
						scannerPaired = false;
						handleScannerConnection(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", SIMPLE_NAME, e.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	@Override
	public void onStart() {

		super.onStart();
		// The broadcast receiver is only needed for paired devices that canHandleDevice rejects;
		// onStop applies the same test so registering and unregistering stay paired.
		String currentBTDeviceAddress = scannerHelper.getPairedDeviceName();
		if (currentBTDeviceAddress != null && !scannerHelper.canHandleDevice(currentBTDeviceAddress)) {
			registerBtScanReceiver(scanReceiver);
		}
	}

	@Override
	public void onStop() {

		super.onStop();
		String currentBTDeviceAddress = scannerHelper.getPairedDeviceName();
		if (currentBTDeviceAddress != null && !scannerHelper.canHandleDevice(currentBTDeviceAddress)) {
			unregisterBtScanReceiver(scanReceiver);
		}
	}

	/**
	 * handleScannerConnection : updates the scanner state and icons after the
	 * Bluetooth scanner connected or disconnected.
	 * @param paired
	 */
	public void handleScannerConnection(boolean paired) {
		// Acts only when a Bluetooth scanner is in use. The icon and hint are changed only when
		// the target row is of answer type 4, 5 or 12.
		try {
			if (btScannerActive) {
				btScannerActive = true;
				// An edited row takes priority over the current row; with neither there is no row
				// to update.
				int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;
				if (itemIndex == -1) {
					return;
				}
				ShelfQuestion q = null;
				try {
					// An index outside the list is caught and leaves q null, so only the pairing
					// flags change.
					q = questions.get(itemIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (paired) {
					// Pairing cancels any queued reconnect attempt left by an earlier disconnect.
					mainHandler.removeCallbacksAndMessages(null);
					toastShown = true;
					scannerPaired = true;

					if ((q != null) && (q.getAnswerTypeId() == 5 || q.getAnswerTypeId() == 4 || q.getAnswerTypeId() == 12)) {
						setUpcHint(2);
						setScanIcon(null, 2);
					}
				} else {
					scannerPaired = false;

					if ((q != null) && (q.getAnswerTypeId() == 5 || q.getAnswerTypeId() == 4 || q.getAnswerTypeId() == 12)) {
						setScanIcon(null, 3);
						setUpcHint(3);
					}
					// Removing earlier callbacks first keeps at most one retry queued. The retry
					// runs once after 10000 ms and reconnects only if CollectionDatabase still
					// reports no connected scanner.
					mainHandler.removeCallbacksAndMessages(null);
					/* Retry the scanner connection if it is still missing */
					mainHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (CollectionDatabase.getInstance(getActivity()).getConnectedScanner() == null) {
								Log.w("Shefl colleciton", "Retrying BT scanner connection");
								CollectionDatabase.getInstance(getActivity()).reconnect();
							}
						}
					}, 10000);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onLeftIconClicked() {
		// back navigation functionality
		boolean success = isSaveable();
		// isSaveable returns true when it has blocked leaving and shown a dialog, so the activity
		// is finished only on false.
		if (!success) {
			getActivity().finish();
		}
	}

	@Override
	public void resetScanForm() {

		super.resetScanForm();

		try {
			QuestionCache questionCache = QuestionCache.getInstance();
			int questionCount = questionCache.getQuestionCount();
			scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
			scanForm.height = 60;
			scanForm.line1Text = storeName;
			scanForm.line2Text = storeAddress;
			scanForm.line3Text = taskNumber + " - " + taskName + " (" + questionCount + "Q)";
		} catch (Exception e) {}
	}

	@Override
	public boolean handleKeyEvent(KeyEvent event) {

		Log.d(TAG, " CustomGroupFragment dispatchKeyEvent");
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {

		// Either volume key starts a scan while the scan button is visible, and only the key-down
		// event is consumed. Key-up events and volume presses without a visible button return
		// false and fall through to the default handling.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			if (action == KeyEvent.ACTION_DOWN && scanButton != null) {
				if (scanButton.getVisibility() == View.VISIBLE) {
					startScan();

					return true;
				}
			}
			return false;
		}
		default:
			return super.handleKeyEvent(event);
		}
	}

	@Override
	public ArrayList<Integer> buildMenuItems() {

		// The shared menu list is cleared on every call, so repeated calls do not add duplicate
		// entries.
		menuItemIds.clear();
		menuItemIds.add(R.string.help);
		menuItemIds.add(R.string.userinfo);
		return menuItemIds;
	}

	@Override
	@SuppressLint("InflateParams")
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LogUtil.logAppMessage(getActivity().getApplicationContext(), "", SIMPLE_NAME, "Custom Group Screen Launched", ILogManager.LogCategory.INFO);

		// Inflated without a parent; the fragment container attaches it.
		rootView = inflater.inflate(R.layout.custom_group_layout, null);

		try {
			// A failure while setting up views is only printed, and the root view is still
			// returned.
			initViews();
			notifySettings(scanForm);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public boolean isSaveable() {

		try {
			// DONE is visible only when the group may be closed. Then the result is saved and
			// false is returned, unless a row is still in edit mode, which shows a warning and
			// returns true. A hidden DONE means the group is unfinished and an error dialog blocks
			// leaving.
			if (doneButton.getVisibility() == View.VISIBLE) {
				if (editingIndex != -1) {
					ShelfQuestion cq = questions.get(editingIndex);
					DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_warning_title), String.format(getActivity().getResources().getString(R.string.edit_record_under_process), cq.getSequenceNumber()), null, null);
					return true;
				} else {
					saveGroupResult();
					return false;
				}
			} else {
				showErrorDialog(R.string.shelf_warning_title, R.string.collection_exit_error);
				return true;
			}
		} catch (Exception e) {
			// Any exception counts as "not blocked", so onLeftIconClicked still closes the screen.
			return false;
		}
	}

	/**
	 * submitCollectedValue : sends a camera scan result for lookup.
	 * @param scanData
	 */
	public void submitCollectedValue(String scanData) {

		// Null input is ignored. The activity is made the scanner listener before submitting so
		// the lookup result reaches it.
		if (scanData != null) {
			CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());

			// "C" marks the value as collected by camera; handleEditState later stores scanMode
			// under "Collect_method".
			scanMode = "C";

			String productType = collectionData.productType;
			// Products of type "PRO" go through submitScan; all others use submitCode.
			if (productType != null && productType.equals("PRO")) {
				CollectionDatabase.getInstance(getActivity()).submitScan(scanData, "C", false, false, true);
			} else {
				CollectionDatabase.getInstance(getActivity()).submitCode(scanData, "C");
			}
		}
	}

	/**
	 * handleScanResult : To handle Scan results.
	 * @param success
	 * @param errorMessage
	 * @param upcNumber
	 */
	public void handleScanResult(boolean success, String errorMessage, String upcNumber) {

		try {
			if (success) {
				// The result goes to the row being edited, or else to the current row; with
				// neither, it is dropped.
				int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;
				if (itemIndex == -1) {
					return;
				}
				ShelfQuestion cq = questions.get(itemIndex);
				// Only rows of answer type 4, 5 or 12 take scanned codes; other rows ignore a
				// successful result.
				if (cq.getAnswerTypeId() == 5 || cq.getAnswerTypeId() == 4 || cq.getAnswerTypeId() == 12) {
					View view = findQuestionView(itemIndex, buildAnswerTag(-1, itemIndex, 1));
					if (view != null) {
						IRIEditText et = (IRIEditText) view;
						// Type 12 shows the code as received, while the others show it through
						// formatUpc. The raw code is kept as the linked object because
						// handleEditState compares the field text, with whitespace stripped for
						// types 4 and 5, against it and submits again on a mismatch.
						et.setText(cq.getAnswerTypeId() == 12 ? upcNumber : formatUpc(upcNumber));
						cq.setLinkedObject(upcNumber);
					}
					View nextView = findQuestionView(itemIndex, buildTagPrefix(1, itemIndex));
					// Pressing the row's next button right away accepts the scanned value without
					// a tap.
					handleNextClick(nextView, itemIndex);
				}
			} else {
				DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title), errorMessage, null, null);
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onCollectionReady() {

		int qcStatus = getQcStatus();
		// Only QC status 2 closes the group, by taking the end-of-group branch of
		// moveToNextQuestion.
		if (qcStatus == 2) {
			moveToNextQuestion(null);
		}
	}

	@Override
	protected boolean shouldKeepScanning() {

		try {
			// Returns false when there is no target row or the target row is of answer type 4 or
			// 5, and true for other types and when the lookup throws.
			int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;
			if (itemIndex == -1) {
				return false;
			}
			ShelfQuestion q = questions.get(itemIndex);
			return q.getAnswerTypeId() != 5 && q.getAnswerTypeId() != 4;
		} catch (Exception e) {}
		return true;
	}

	@Override
	protected void setScanIcon(View scanButtonView, int scannerState) {

		// With no view given, the scan button is found in the target row through its SCANPREFIX
		// tag.
		int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;

		View tag = scanButtonView;
		if (tag == null) {
			tag = findQuestionView(itemIndex, buildTagPrefix(4, itemIndex));
		}

		// States 1 to 4 map to the default, paired, not-paired and camera drawables; other values,
		// a missing view or a non-image view leave it unchanged.
		if (tag != null && tag instanceof ImageView) {
			ImageView iv = (ImageView) tag;

			switch (scannerState) {
				case 1 :
					iv.setImageResource(R.drawable.bt_scanner_default);
					break;

				case 2 :
					iv.setImageResource(R.drawable.bt_scanner_paired);
					break;

				case 3 :
					iv.setImageResource(R.drawable.bt_scanner_not_paired);
					break;

				case 4 :
					iv.setImageResource(R.drawable.camera_icon);
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			// Result of the loop screen started by startLoopActivity; a null intent means it
			// closed without data.
			case 101: {
				if (intent == null) {
					return;
				}
				try {

					int groupNum = intent.getExtras().getInt("group_number");
					int groupLoopId = intent.getExtras().getInt("group_loop_id");
					String groupName = intent.getExtras().getString("group_name");
					int loopIndex = intent.getExtras().getInt("group_loop_index");
					int lastSeqNumber = intent.getExtras().getInt("end_sequence_number");
					int firstSeqNumber = intent.getExtras().getInt("start_sequence_number");
					// The loop's last question gives the group id used to count the records
					// collected in the loop.
					ShelfQuestion cq = questionCache.buildQuestionState(lastSeqNumber);
					int count = collectionManager.countRecords(getActivity(), collectionData, groupDbColumnName, cq.getGroupId(), this.groupLoopId);
					// If the loop's summary row already exists, only its "records collected" text
					// is refreshed.
					View loopView = findQuestionView(loopIndex, buildAnswerTag(-1, loopIndex, 1));
					if (loopView != null) {
						IRITextView tv = (IRITextView) loopView.findViewById(R.id.recordCollectedView);
						if (tv != null) {
							tv.setText(count + " " + getString(R.string.records_collected));
						}
					} else {
						// The first return from a loop has no summary row yet: one is added with
						// answer type 0 and titled "<group> | Loop" or just "Loop". Building then
						// continues after the loop's last question.
						ShelfQuestion lc = new ShelfQuestion();
						lc.setGroupId(groupNum);
						lc.setSortOrder(groupLoopId);
						lc.setAnswerTypeId(0);
						lc.setSequenceNumber(firstSeqNumber);
						lc.setQuestionText(groupName.length() != 0 ? groupName + " | " + getString(R.string.loop) : getString(R.string.loop));
						questions.add(lc);
						addDynamicLayout(lc, 0);

						moveToNextQuestion(cq);
					}

				} catch (Exception e) {

				}
			}
				break;
			case 200:
				try {
					// Image capture result carrying the image folder and the row index.
					String imagePath = intent.getExtras().getString("image_folder_path");
					int itemIndex = intent.getExtras().getInt("image_layout_recordrow_index");
					int transmittedImageCount = 0;
					View view = null;
					int currentPictureCount = 0;
					ShelfQuestion cq = questions.get(itemIndex);
					boolean alreadyHasPicture = cq.getLinkedObject() == null ? false : true;
					// An empty folder means no picture was kept, and nothing on the row changes.
					currentPictureCount = ImageUtils.countFiles(new File(imagePath));
					if (currentPictureCount == 0) {
						break;
					}
					view = findQuestionView(itemIndex, buildAnswerTag(-1, itemIndex, 1));
					if (view != null) {
						LinearLayout cameraBlockedLayout = (LinearLayout) view.findViewById(R.id.imagecameraBlockedLL);
						LinearLayout takePictureLayout = (LinearLayout) view.findViewById(R.id.imagecameratakepictureLL);
						takePictureLayout.setSelected(true);
						cameraBlockedLayout.setSelected(false);
						/* To load the take picture count */
						IRITextView tpcountTextView = (IRITextView) takePictureLayout.findViewById(R.id.takePictureCountTextView);
						IRITextView transmittedCountTextView = (IRITextView) ((LinearLayout) takePictureLayout.getParent()).findViewById(R.id.transmittedCountTextView);
						String tcCount = transmittedCountTextView.getText().toString();
						if (tcCount != null && tcCount.length() > 0) {
							// Counts are shown as "(n)", so the first and last characters are cut
							// before parsing; "(3)" gives 3.
							transmittedImageCount = Integer.parseInt(tcCount.substring(1, tcCount.length() - 1));
						}
						tpcountTextView.setText("(" + currentPictureCount + ")");
						transmittedCountTextView.setText("(" + transmittedImageCount + ")");
					}
					// The stored answer is the local file count plus the transmitted count; for
					// example, 2 files and "(1)" store 3.
					currentPictureCount += transmittedImageCount;
					cq.setLinkedObject(currentPictureCount);
					// Only the first picture for the row writes the default value and presses
					// next; later captures just update the count.
					if (!alreadyHasPicture) {
						IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), currentPictureCount);
						handleNextClick(findQuestionView(itemIndex, buildTagPrefix(1, itemIndex)), itemIndex);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default :
				// Any other request code is treated as a barcode-scan result, and its contents go
				// to submitCollectedValue.
				IntentResult scanResult = ScanResultParser.parseActivityResult(requestCode, resultCode, intent);
				if (scanResult != null) {
					submitCollectedValue(scanResult.getContents());
				}
				break;
		}
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// onStart, onResume and addDynamicLayout all use scannerHelper, so it is created here,
		// before any of them run.
		scannerHelper = new BtScanUtils(getActivity().getApplicationContext());
	}

	@Override
	public void onClick(View v) {

		try {
			// Tags are split on "_": the first part is the prefix, the second the row index. For
			// answer controls of choice questions the third part is the answer id.
			Object obj = v.getTag();
			if (obj != null) {
				String[] tv = splitString((String) v.getTag(), "_");
				String tagPrefix = tv[0].toString();
				final int controlReference = Integer.parseInt(tv[1]);
				// Only the row's next button with the NEXTPREFIX tag drives the next/edit/done
				// flow; other prefixes except ANSWERPREFIX are ignored.
				if (tagPrefix.equalsIgnoreCase("NEXTPREFIX") && v.getId() == R.id.imgbtnnext) {
					handleNextClick(v, controlReference);
				} else {
					if (!tagPrefix.equalsIgnoreCase("ANSWERPREFIX")) {
						return;
					}
					final ShelfQuestion cq = questions.get(controlReference);
					// Answer type 10 is the picture question, with a take-picture option and a
					// blocked option.
					if (cq.getAnswerTypeId() == 10) {
						final boolean alreadyHasPcount = cq.getLinkedObject() == null ? false : true;
						if (v.getId() == R.id.imagecameratakepictureLL) {
							// Max count and start index come from the question when positive,
							// otherwise from IllustrationConfig. The capture id joins sequence,
							// group, sort order and record number, for example "7:3:100:0".
							int maxcount = (int) cq.getMaxValue() > 0 ? (int) cq.getMaxValue() : IllustrationConfig.maxCount;
							int indexValue = (int) cq.getMinValue() > 0 ? (int) cq.getMinValue() : IllustrationConfig.startIndex;
							startNewItemCamera(maxcount, indexValue, cq.getSequenceNumber() + ":" + cq.getGroupId() + ":" + cq.getSortOrder() + ":" + cq.getRecordNumber(), controlReference, -1, cq.getQuestionText(), -1L, 0);
						} else if (v.getId() == R.id.imagecameraBlockedLL && !v.isSelected()) {
							/* To load the transmitted image count */
							IRITextView tcountTextView = (IRITextView) ((LinearLayout) v.getParent()).findViewById(R.id.transmittedCountTextView);
							String tcCount = tcountTextView.getText().toString();
							int transmittedImgCount = 0;
							if (tcCount != null && tcCount.length() > 0) {
								transmittedImgCount = Integer.parseInt(tcCount.substring(1, tcCount.length() - 1));
							}
							/* To check for transmitted image count */
							if (transmittedImgCount > 0) {
								DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_warning_title), getActivity().getResources().getString(R.string.picture_not_allowed_error), null, null);
							} else {
								/* To load the take picture image count */
								IRITextView counttextView = (IRITextView) ((LinearLayout) v.getParent()).findViewById(R.id.takePictureCountTextView);
								String countStr = counttextView.getText().toString();
								if (countStr != null && countStr.length() > 0) {
									/* To check for take picture count */
									if (Integer.parseInt(countStr.substring(1, countStr.length() - 1)) > 0) {
										final View viewValue = v;
										/* Confirmation Dialog */
										DialogInterface.OnClickListener okOCL = new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {

												collectionManager.deleteRecords(getActivity(), collectionData, cq.getSequenceNumber(), cq.getGroupId(), cq.getSortOrder(), -1, true);
												clearPictureCount(viewValue, cq, alreadyHasPcount, controlReference);
											}
										};

										DialogInterface.OnCancelListener cancelOCL = new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(DialogInterface dialog) {}
										};

										DialogHelper.showYesNoDialogFromResources(getActivity(), R.string.shelf_warning_title, R.string.picture_deletion_confirmation, okOCL, null, cancelOCL);
									}
								} else {
									clearPictureCount(v, cq, alreadyHasPcount, controlReference);
								}
							}
						}
					} else {
						// A tap on a loop summary row reopens the loop screen; any other answer
						// control updates that row's selection with the clicked answer id.
						if (v.getId() == R.id.looprecordcollectedLL) {
							startLoopActivity(controlReference, cq, null);
						} else {
							updateAnswerSelectionState(v, controlReference, Integer.parseInt(tv[2]));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {

		// resetState runs first so the column defaults this screen added are removed while the
		// fragment still exists.
		resetState();
		if (barcodeReader != null) {
			barcodeReader.removeBarcodeListener(this);
			barcodeReader.removeTriggerListener(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onLongClick(View view) {

		// The tip's action swaps the scanner type. Leaving camera mode saves Bluetooth settings
		// and reconnects. Entering it stores the vision-scan preference, drops a serial connection
		// for devices canHandleDevice rejects, and clears the Bluetooth settings.
		DialogHelper.showBubbleTip(getActivity(), view, cameraScannerActive, ArrowDirection.BOTTOM_CENTER, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (cameraScannerActive) {
					cameraScannerActive = false;
					removeScannerFragment();
					// If the Bluetooth settings cannot be saved, the "not paired" dialog is shown
					// and camera mode stays off.
					boolean saved = scannerHelper.saveScannerSettings();
					if (saved) {
						String currentBTDeviceAddress = scannerHelper.getPairedDeviceName();
						if (currentBTDeviceAddress != null) {
							if (scannerHelper.canHandleDevice(currentBTDeviceAddress)) {
								setScanIcon(scanButton, scannerPaired ? 2 : 3);
							} else {
								setScanIcon(scanButton, 3);
								// Devices that canHandleDevice rejects use the serial service, so
								// the icon shows not paired until that service connects.
								bindSerialService();
							}
							CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());
							triggerScan();
						}
					} else {
						DialogHelper.showBluetoothNotPairedDialog(getActivity());
					}
				} else {
					cameraScannerActive = true;
					PrefsUtil.putBoolean(getActivity(), true, "IS_SCAN_TYPE_VISION_SCAN");
					String currentBTDeviceAddress = scannerHelper.getPairedDeviceName();
					if (currentBTDeviceAddress != null && !scannerHelper.canHandleDevice(currentBTDeviceAddress)) {
						disconnectBtSocket();
					}

					boolean clearScannerSettings = scannerHelper.clearScannerSettings();
					if (clearScannerSettings) {
						setScanIcon(scanButton, 4);
						CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener) getActivity());

						triggerScan();
					} else {
						Toast.makeText(getActivity(), "Please Configure camera scanner from setting.", Toast.LENGTH_LONG).show();
					}

				}

			}
		});
		return true;
	}

	private void refreshQcState() { markCollectionDone(); }

	@Override
	public void readExtras(Intent intent) {

		super.readExtras(intent);
		// Reads the group identity from the launching intent; all of these values are sent back by
		// saveGroupResult.
		startSequenceNumber = intent.getExtras().getInt("start_sequence_number");
		groupNumber = intent.getExtras().getInt("group_number");
		groupName = intent.getExtras().getString("group_name");
		groupLoopIndex = intent.getExtras().getInt("group_loop_index");
		groupIsRequired = intent.getExtras().getInt("group_is_required");
		// The sort order is always the fixed value 100 on this screen; resetState restores the
		// same value.
		groupLoopId = 100;
	}

	/**
	 * startScan : method to start the camera scan
	 */
	private void startScan() {

		// Only works with the device camera; other scanner types do nothing here.
		if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA) {
			int scanType = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
			CollectionDatabase.getInstance(getActivity()).setScanTypeIndex(scanType);
			// Saved scan type 0 opens the vision scan fragment with the keyboard hidden; any other
			// type turns the vision-scan preference off and starts the scan through
			// CollectionDatabase.
			if (scanType == 0) {
				ScreenFragment.hideKeyboardFromActivity(getActivity());
				startVisionScan(ScanType.STOP_SCAN);
			} else {
				PrefsUtil.putBoolean(getActivity(), false, "IS_SCAN_TYPE_VISION_SCAN");
				CollectionDatabase.getInstance(getActivity()).startScan(ScanType.STOP_SCAN);
			}
		}
	}

	/**
	 * startVisionScan: To start Camera Scan
	 * @param scanType
	 */
	private void startVisionScan(ScanType scanType) {

		ScanDialog scanSDK = new ScanConfig().setContext(getActivity()).enableBeep().enableVibrate().setCallback((ScanDialog.ScanOptionsCallback) getActivity()).build();

		try {
			// A new scan fragment is added only when none is visible and the scan dialog reports
			// it can be shown, so repeated presses do not stack scanners.
			if ((visionScanFragment != null ? !visionScanFragment.isVisible() : true) && scanSDK.canShow()) {
				scanContainer.setVisibility(View.VISIBLE);
				visionScanFragment = new CommonVisionScan();
				// Closing the scanner removes the fragment and hides its container again.
				visionScanFragment.newInstance(scanSDK, scanType, new CommonVisionScan.DismissListener() {

					@Override
					public void onClose() {

						if (visionScanFragment != null) {
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							ft.remove(visionScanFragment);
							ft.commit();
							scanContainer.setVisibility(View.GONE);
						}
					}
				});

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.add(R.id.tcontainer, visionScanFragment);
				ft.commit();
			}

		} catch (RuntimeException e) {
			// Any runtime failure while starting shows a short retry toast instead of crashing.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Scanner failed to start. Please try again", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * startLoopActivity: To launch the loop
	 * @param itemIndex
	 * @param control
	 * @param answer
	 */
	private void startLoopActivity(int itemIndex, ShelfQuestion control, CustomAnswerDetails answer) {

		// During replay the loop screen is not opened: a summary row is added, and building
		// continues from the question at the loop's repeat end.
		if (loopActive) {
			int endSeqNo = questionCache.findRepeatEnd(control.getSequenceNumber());
			ShelfQuestion gq = new ShelfQuestion();
			gq.setGroupId(groupNumber);
			gq.setSortOrder(groupLoopId);
			gq.setAnswerTypeId(0);
			gq.setSequenceNumber(control.getSequenceNumber());
			gq.setQuestionText((groupName.length() != 0) ? groupName + " | " + getString(R.string.loop) : getString(R.string.loop));
			questions.add(gq);
			addDynamicLayout(gq, 0);

			moveToNextQuestion(questionCache.buildQuestionState(endSeqNo));
		} else if (editingIndex != -1) {
			ShelfQuestion cq = questions.get(editingIndex);
			DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_warning_title), String.format(getActivity().getResources().getString(R.string.edit_record_under_process), cq.getSequenceNumber()), null, null);
		} else {
			// The loop screen receives the loop's start and end sequence numbers, the row index
			// and the group column. onActivityResult (request 101) uses these to update or add the
			// summary row.
			Intent loopIntent = new Intent(getActivity(), IRICustomLoopActivity.class);
			loopIntent.putExtra("start_sequence_number", control.getSequenceNumber());
			loopIntent.putExtra("group_name", groupName);
			loopIntent.putExtra("group_loop_id", groupLoopId);
			loopIntent.putExtra("end_sequence_number", questionCache.findRepeatEnd(control.getSequenceNumber()));
			loopIntent.putExtra("group_loop_index", itemIndex);
			loopIntent.putExtra("group_db_col_name", groupDbColumnName);

			writeExtras(loopIntent);
			startActivityForResult(loopIntent, 101);
		}
	}

	/**
	 * triggerScan : Method to trigger the scan.
	 */
	private void triggerScan() {

		try {
			// Camera mode starts the camera scanner and a scan. Bluetooth mode connects directly
			// when canHandleDevice accepts the paired device; otherwise it connects over serial
			// only while disconnected, disabling the button until the connect status arrives.
			if (scannerHelper.isCameraScanner()) {
				startCameraScanner();
				startScan();
			} else if (scannerHelper.isBluetoothScanner()) {
				String currentBTDeviceAddress = scannerHelper.getPairedDeviceName();
				if (currentBTDeviceAddress != null) {
					if (scannerHelper.canHandleDevice(currentBTDeviceAddress)) {
						connectScanner(currentBTDeviceAddress);
					} else if (ScreenFragment.connectionState == ScreenFragment.Connected.False && !scannerHelper.canHandleDevice(currentBTDeviceAddress)) {
						scanButton.setClickable(false);
						connectBtScanner(scanButton);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * handleNextClick : handle the click from the next icon.
	 * @param nextView
	 * @param controlReference
	 */
	final void handleNextClick(final View nextView, final int controlReference) {

		// Dispatches on the next button's state tag: next (first accept), edit (reopen the row) or
		// done (save the changes). handleEditState does the validation and storing and then moves
		// the tag to the next state.
		final ShelfQuestion cq = questions.get(controlReference);

		if (nextView.getTag(R.string.isnexteditdone).equals(getString(R.string.isnext))) {
			// When a row is accepted, its answer controls and header are disabled. Summary rows
			// (type 0) are skipped because their tap reopens the loop.
			if (handleEditState(cq, nextView, controlReference)) {
				/*
				 * disable answer layouts in this row as soon as NEXT is clicked
				 */
				if (cq.getAnswerTypeId() != 0) {
					LinearLayout group = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + controlReference);
					LinearLayout answerLayout = (LinearLayout) group.getChildAt(1);
					setViewsEnabled(answerLayout, false);
					LinearLayout questionLayout = (LinearLayout) group.getChildAt(0);
					questionLayout.setEnabled(false);
				}
				moveToNextQuestion(cq);
			}
		} else if (nextView.getTag(R.string.isnexteditdone).equals(getString(R.string.isedit))) {
			// Only one row can be in edit mode at a time.
			if (editingIndex != -1) {
				ShelfQuestion lq = questions.get(editingIndex);
				DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_warning_title), String.format(getActivity().getResources().getString(R.string.edit_record_under_process), lq.getSequenceNumber()), null, null);
				return;
			}
			try {
				View mv = rootView.findViewWithTag(buildAnswerTag(-1, controlReference, 1));
				// Reopened text fields select all their text on focus, so typing replaces the old
				// value.
				if (mv instanceof IRIEditText) {
					((IRIEditText) mv).setSelectAllOnFocus(true);
				}
			} catch (Exception e) {}
			// Masked numeric rows of types 6, 7 and 8 whose mask has no 'A' or 'L' showed a
			// formatted value; the raw digits are restored so the user edits plain digits.
			if ((cq.getAnswerTypeId() == 6 || cq.getAnswerTypeId() == 8 || cq.getAnswerTypeId() == 7) && (cq.getInputMask() != null && !cq.getInputMask().contains("A") && !cq.getInputMask().contains("L"))) {
				String toReturn = null;
				View mv = rootView.findViewWithTag(buildAnswerTag(-1, controlReference, 1));
				View obv = rootView.findViewWithTag(buildAnswerTag(-1, controlReference, 1));
				obv.setVisibility(View.VISIBLE);
				IRIEditText et = (IRIEditText) mv;
				// Masked numeric values are shown with literals, so non-digits are removed to get
				// the raw digits back for editing. "12.50" becomes 1250, which is then re-rendered
				// through the mask when it contains '#'.
				long val = Long.valueOf(et.getText().toString().replaceAll("[^0-9]", ""));

				if (cq.getInputMask().contains("#")) {
					toReturn = applyInputMask(String.valueOf(val), cq.getInputMask());
				}

				et.setText((toReturn == null) ? String.valueOf(val) : toReturn);
			}

			// editingIndex has to be set before refreshScannerIcon and handleEditState, since both
			// target the edited row.
			editingIndex = controlReference;

			refreshScannerIcon();

			handleEditState(cq, nextView, controlReference);
			// The row still waiting for its first answer is disabled while an earlier row is
			// edited, so only the edited row takes input.
			if (currentIndex != -1) {
				LinearLayout group = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + currentIndex);
				LinearLayout answerLayout = (LinearLayout) group.getChildAt(1);
				setViewsEnabled(answerLayout, false);
				LinearLayout questionLayout = (LinearLayout) group.getChildAt(0);
				questionLayout.setEnabled(false);
			}
			LinearLayout group = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + controlReference);
			LinearLayout answerLayout = (LinearLayout) group.getChildAt(1);
			setViewsEnabled(answerLayout, true);
			LinearLayout questionLayout = (LinearLayout) group.getChildAt(0);
			questionLayout.setEnabled(true);
		} else if (nextView.getTag(R.string.isnexteditdone).equals(getString(R.string.isdone))) {
			/*
			 * disable answer layouts in this row as soon as DONE is clicked
			 */
			if (handleEditState(cq, nextView, editingIndex)) {
				if (currentIndex != -1) {
					LinearLayout group = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + currentIndex);
					LinearLayout answerLayout = (LinearLayout) group.getChildAt(1);
					setViewsEnabled(answerLayout, true);
					LinearLayout questionLayout = (LinearLayout) group.getChildAt(0);
					questionLayout.setEnabled(true);
				}
				LinearLayout group = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + controlReference);
				LinearLayout answerLayout = (LinearLayout) group.getChildAt(1);
				setViewsEnabled(answerLayout, false);
				LinearLayout questionLayout = (LinearLayout) group.getChildAt(0);
				questionLayout.setEnabled(false);
				editingIndex = -1;
			} else if (cq.getAnswerTypeId() == 1) {

				/* Warning Dialog Listener */
				DialogInterface.OnClickListener okOCL = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							radioChangeBlocked = false;
							((ImageButton) nextView).setBackgroundResource(R.drawable.ic_custom_edit);
							nextView.setTag(R.string.isnexteditdone, getString(R.string.isedit));
							// The edited row becomes the current row, and edit mode ends before
							// the rows are rebuilt.
							currentIndex = editingIndex;
							editingIndex = -1;
							ShelfQuestion lq = null;
							HashMap<String, Object> values = new HashMap<String, Object>();
							boolean hasLoopRecord = false;
							// Rows after the edited one get null under their columns so their
							// stored values are cleared. A row at or before it with no column is a
							// loop summary, which sets hasLoopRecord.
							for (int i = 0; i < questions.size(); i++) {
								lq = questions.get(i);
								if (i > currentIndex) {
									values.put(lq.getDbColumnName(), null);
								} else if (lq.getDbColumnName() == null) {
									hasLoopRecord = true;
								}
							}

							ShelfQuestion nq = questionCache.buildNextQuestion(cq, false, groupNumber, subTaskType);

							// lq is the last question in the list after the loop, so its group,
							// sort order and timestamp are used below.
							long lastTime = lq.lastUpdated = System.currentTimeMillis();
							int count;

							// With loop records the group row is updated in place: later columns
							// are nulled if saved rows exist, then this answer is saved when a
							// next question follows. Without loop records the record matching the
							// old value is deleted.
							if (hasLoopRecord) {
								int savedRows = collectionManager.countSavedRows(getActivity(), collectionData);
								if (values.size() > 0 && savedRows != 0) {
									count = collectionManager.saveCollectedMap(getActivity(), collectionData, values, groupDbColumnName, lq.getGroupId(), lq.getSortOrder());
								} else {
									count = 0;
								}
								if (nq != null) {
									count = collectionManager.saveValue(getActivity(), collectionData, groupDbColumnName, cq.getGroupId(), cq.getSortOrder(), cq.getRecordNumber(), cq.getDbColumnName(), cq.getLinkedObject(), cq.getValueObject());
								}

							} else {
								count = collectionManager.deleteRecord(getActivity(), collectionData, cq.getDbColumnName(), String.valueOf(cq.getValueObject()), groupDbColumnName, cq.getGroupId(), cq.getSortOrder(), cq.getRecordNumber());
							}
							if (count > 0) {
								refreshQcState();
								collectionManager.refreshData(getActivity(), collectionData);

								updateCollectionTime(lastTime);
								if (activityListener != null) {
									Log.d(TAG, "Starting idle timer.");
									activityListener.startIdleTimer();
								}
							}
							// Later rows and their column defaults are removed before the new
							// answer is applied, so moveToNextQuestion rebuilds the path that
							// follows from it.
							removeViewsAfter(currentIndex);

							collectionManager.deleteRecords(getActivity(), collectionData, cq.getSequenceNumber(), cq.getGroupId(), cq.getSortOrder(), -1, false);
							LinearLayout group = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + currentIndex);
							LinearLayout answerLayout = (LinearLayout) group.getChildAt(1);
							setViewsEnabled(answerLayout, false);
							LinearLayout questionLayout = (LinearLayout) group.getChildAt(0);
							questionLayout.setEnabled(false);
							// The newly selected radio id becomes both the linked object and the
							// default value before the next row is built.
							int selectedId = selectRadioAnswer(-1, controlReference, cq);
							cq.setLinkedObject(selectedId);
							Object selectedValue = parseAnswerValue(cq, String.valueOf(selectedId));
							IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), selectedValue);

							moveToNextQuestion(cq);
						} catch (Exception e) {}
					}
				};

				/* Cancel Dialog Listener */
				DialogInterface.OnCancelListener cancelOCL = new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						// Cancelling keeps the old answer and clears the block, so a later DONE is
						// checked again.
						radioChangeBlocked = false;
					}
				};

				/* Display Confirmation Alert dialog */
				DialogHelper.showYesNoDialogFromResources(getActivity(), R.string.shelf_warning_title, R.string.delete_record, okOCL, null, cancelOCL);
			}
		}
	}

	/**
	 * removeViewsAfter: To removes the view after the question.
	 * @param index
	 */
	private void removeViewsAfter(int index) {

		// Walks from the last row down to index + 1. For example, with five rows and index 1, rows
		// 4, 3 and 2 are removed along with their questions, defaults and tracked columns. An
		// index of -1 removes every row.
		for (int i = contentLayout.getChildCount() - 1; i != index; i--) {
			View group = contentLayout.getChildAt(i);
			if (group != null) {
				contentLayout.removeView(group);

				try {
					// The question entry at the same position is removed; a mismatch between rows
					// and list throws and is ignored.
					ShelfQuestion cq = questions.remove(i);
					IllustrationConfig.removeKey(defaultValues, cq.getDbColumnName());
					columnNames.remove(cq.getDbColumnName());
				} catch (Exception e) {}
			}
		}
		contentLayout.refreshDrawableState();
	}

	/**
	 * addColumnName : remembers a column whose default value has to be cleared
	 * on reset.
	 * @param columnName
	 */
	private void addColumnName(String columnName) {

		// Keeps each column once, so resetState removes each default only once.
		if (!columnNames.contains(columnName)) {
			columnNames.add(columnName);
		}
	}

	/**
	 * handleEditState : this method is used to handle the different states of
	 * the question.
	 * @param cq
	 * @param nextView
	 * @param currentIndex
	 * @return
	 */
	private boolean handleEditState(ShelfQuestion cq, View nextView, int currentIndex) {

		// Next state: the first accept of a row. Returns false to keep the row open when
		// validation fails or an async lookup was started.
		if (nextView.getTag(R.string.isnexteditdone).equals(getString(R.string.isnext))) {
			if (editingIndex != -1) {
				ShelfQuestion lq = questions.get(editingIndex);
				DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_warning_title), String.format(getActivity().getResources().getString(R.string.edit_record_under_process), lq.getSequenceNumber()), null, null);
				return false;
			}
			// During replay no checks run, since the value was restored from saved data; the
			// button just moves to the edit state.
			if (!loopActive) {
				/* Manual and UPC entry */
				if (cq.getAnswerTypeId() == 6 || cq.getAnswerTypeId() == 7 || cq.getAnswerTypeId() == 8 || cq.getAnswerTypeId() == 9 || cq.getAnswerTypeId() == 12 || cq.getAnswerTypeId() == 4 || cq.getAnswerTypeId() == 5) {
					View mv = rootView.findViewWithTag(buildAnswerTag(-1, currentIndex, 1));

					if (mv instanceof IRIEditText) {
						IRIEditText et1 = (IRIEditText) mv;
						et1.setSelection(et1.getText().length());
						String et;
						// For masked numeric rows the value is read from the display view (answer
						// tag 2), which holds the digits rendered into the mask; an empty entry
						// field gives null.
						if ((cq.getAnswerTypeId() == 6 || cq.getAnswerTypeId() == 8 || cq.getAnswerTypeId() == 7) && (cq.getInputMask() != null && !cq.getInputMask().contains("A") && !cq.getInputMask().contains("L"))) {
							et = ((IRITextView) rootView.findViewWithTag(buildAnswerTag(-1, currentIndex, 2))).getText().toString();
							if (et1.getText().length() == 0) {
								et = null;
							}
						} else {
							et = et1.getText().toString();
						}

						// Required rows cannot be accepted empty; optional empty rows pass without
						// storing a value.
						if (cq.getRequiredQuestion() != 0 && (et == null || et.length() == 0)) {
							DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title), getActivity().getResources().getString(R.string.input_field_error), null, null);
							return false;
						}
						if (et != null && et.length() != 0) {
							// A typed code that differs from the last looked-up one is submitted
							// with scanMode "K" and the row stays open. The lookup result then
							// fills the field and presses next again through handleScanResult.
							if (cq.getAnswerTypeId() == 4 || cq.getAnswerTypeId() == 5 || cq.getAnswerTypeId() == 12) {
								if (cq.getAnswerTypeId() != 12) {
									et = stripWhitespace(et);
								}
								if (!String.valueOf(cq.getLinkedObject()).equalsIgnoreCase(et)) {
									scanMode = "K";
									String productType = collectionData.productType;
									if (productType != null && productType.equals("PRO")) {
										CollectionDatabase.getInstance(getActivity()).submitScan(et, "K", false, false, true);
									} else {
										CollectionDatabase.getInstance(getActivity()).submitBarcode(et, "K", cq.getAnswerTypeId() == 12, true);
									}
									return false;
								}
							}
							boolean validation;
							// Range and mask checks apply only to typed types other than 9.
							// Scanned types record how the value was collected under
							// "Collect_method".
							if (cq.getAnswerTypeId() != 9 && !loopActive) {
								if (cq.getAnswerTypeId() != 4 && cq.getAnswerTypeId() != 5 && cq.getAnswerTypeId() != 12) {
									validation = validateInput(et, cq.getDbColumnType(), cq.getInputMask(), cq.getMinValue(), cq.getMaxValue(), cq.getMaxLength());
								} else {
									IllustrationConfig.putIgnoreCase(defaultValues, "Collect_method", scanMode);
									validation = true;
								}
							} else {
								validation = true;
							}
							if (!validation) {
								return false;
							}
							Object obj = parseAnswerValue(cq, et);
							// After a masked numeric value is accepted, the field shows the parsed
							// value (formatted by mask for type 8), its limit goes back to the
							// full mask length, and the display view is hidden.
							if ((cq.getAnswerTypeId() == 6 || cq.getAnswerTypeId() == 8 || cq.getAnswerTypeId() == 7) && (cq.getInputMask() != null && !cq.getInputMask().contains("A") && !cq.getInputMask().contains("L"))) {
								View obv = rootView.findViewWithTag(buildAnswerTag(-1, currentIndex, 2));
								et1.setMaxLength(cq.getInputMask().length());

								String toReturn = null;
								if (cq.getAnswerTypeId() == 8) {
									toReturn = formatDecimal(obj, cq.getInputMask());
								}
								et1.setText((toReturn == null) ? String.valueOf(obj) : toReturn);
								et1.setSelection(et1.getText().length());
								obv.setVisibility(View.GONE);
							}
							cq.setLinkedObject(obj);
							IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), obj);
						}
					}
				} else if (cq.getAnswerTypeId() == 2) {
					// Checkbox answers come from collectCheckedAnswers; addCheckBoxLayout restores
					// them by splitting on "|".
					String et = collectCheckedAnswers(-1, currentIndex, cq);
					if (cq.getRequiredQuestion() != 0 && et.length() == 0) {
						DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title), getActivity().getResources().getString(R.string.input_field_error), null, null);
						return false;
					}
					Object oj = parseAnswerValue(cq, et);
					cq.setLinkedObject(oj);
					IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), oj);
				} else if (cq.getAnswerTypeId() == 1) {
					Object oj = parseAnswerValue(cq, String.valueOf(selectRadioAnswer(-1, currentIndex, cq)));
					cq.setLinkedObject(oj);
					IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), oj);
				} else if (cq.getAnswerTypeId() == 10 && cq.getLinkedObject() == null) {
					DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title), getActivity().getResources().getString(R.string.Image_needed), null, null);
					return false;
				}
			}
			((ImageButton) nextView).setBackgroundResource(R.drawable.ic_custom_edit);
			nextView.setTag(R.string.isnexteditdone, getString(R.string.isedit));
		} else if (nextView.getTag(R.string.isnexteditdone).equals(getString(R.string.isedit))) {
			// Entering edit mode snapshots the current answer, so DONE can tell whether it changed
			// and skip saving when it did not.
			cq.setValueObject(cq.getLinkedObject());
			((ImageButton) nextView).setBackgroundResource(R.drawable.ic_custom_edit_done);
			nextView.setTag(R.string.isnexteditdone, getString(R.string.isdone));
		} else if (nextView.getTag(R.string.isnexteditdone).equals(getString(R.string.isdone))) {
			// Done state: the same reading and validation as the next state, plus an immediate
			// save when the value changed.
			if (cq.getAnswerTypeId() == 6 || cq.getAnswerTypeId() == 7 || cq.getAnswerTypeId() == 8 || cq.getAnswerTypeId() == 12 || cq.getAnswerTypeId() == 4 || cq.getAnswerTypeId() == 9 || cq.getAnswerTypeId() == 5) {
				View mv = rootView.findViewWithTag(buildAnswerTag(-1, currentIndex, 1));

				if (mv instanceof IRIEditText) {
					IRIEditText et1 = (IRIEditText) mv;
					et1.setSelection(et1.getText().length());
					String et;
					if ((cq.getAnswerTypeId() == 6 || cq.getAnswerTypeId() == 8 || cq.getAnswerTypeId() == 7) && (cq.getInputMask() != null && !cq.getInputMask().contains("A") && !cq.getInputMask().contains("L"))) {
						et = ((IRITextView) rootView.findViewWithTag(buildAnswerTag(-1, currentIndex, 2))).getText().toString();
						if (et1.getText().length() == 0) {
							et = null;
						}
					} else {
						et = et1.getText().toString();
					}

					if (cq.getRequiredQuestion() != 0 && (et == null || et.length() == 0)) {
						DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title), getActivity().getResources().getString(R.string.input_field_error), null, null);
						return false;
					}
					if (et != null && et.length() != 0) {
						if (cq.getAnswerTypeId() == 4 || cq.getAnswerTypeId() == 5 || cq.getAnswerTypeId() == 12) {
							if (cq.getAnswerTypeId() != 12) {
								et = stripWhitespace(et);
							}
							String value = String.valueOf(cq.getLinkedObject());
							if (!value.equalsIgnoreCase(et)) {
								scanMode = "K";
								String productType = collectionData.productType;
								if (productType != null && productType.equals("PRO")) {
									CollectionDatabase.getInstance(getActivity()).submitScan(et, "K", false, false, true);
								} else {
									CollectionDatabase.getInstance(getActivity()).submitBarcode(et, "K", cq.getAnswerTypeId() == 12, true);
								}
								return false;
							}
						}
						boolean validation;
						if (cq.getAnswerTypeId() == 9) {
							validation = true;
						} else if (cq.getAnswerTypeId() != 4 && cq.getAnswerTypeId() != 5 && cq.getAnswerTypeId() != 12) {
							validation = validateInput(et, cq.getDbColumnType(), cq.getInputMask(), cq.getMinValue(), cq.getMaxValue(), cq.getMaxLength());
						} else {
							IllustrationConfig.putIgnoreCase(defaultValues, "Collect_method", scanMode);
							validation = true;
						}
						if (!validation) {
							return false;
						}
						Object obj = parseAnswerValue(cq, et);
						if ((cq.getAnswerTypeId() == 6 || cq.getAnswerTypeId() == 8 || cq.getAnswerTypeId() == 7) && (cq.getInputMask() != null && !cq.getInputMask().contains("A") && !cq.getInputMask().contains("L"))) {
							View obv = rootView.findViewWithTag(buildAnswerTag(-1, currentIndex, 2));
							int maxlength = cq.getInputMask().length();

							et1.setMaxLength(maxlength);

							String toReturn = null;

							if (cq.getAnswerTypeId() == 8) {
								toReturn = formatDecimal(obj, cq.getInputMask());
							}
							et1.setText((toReturn == null) ? String.valueOf(obj) : toReturn);
							et1.setSelection(et1.getText().length());
							obv.setVisibility(View.GONE);
						}
						cq.setLinkedObject(obj);
						IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), obj);

						// Null-safe comparison: a change from null to a value, or any value not
						// equal to the snapshot, triggers a save of the new and old values.
						if (cq.getValueObject() == null ? cq.getLinkedObject() != null : !cq.getValueObject().equals(cq.getLinkedObject())) {
							long lastTime = System.currentTimeMillis();
							if (collectionManager.saveValue(getActivity(), collectionData, groupDbColumnName, cq.getGroupId(), cq.getSortOrder(), cq.getRecordNumber(), cq.getDbColumnName(), cq.getLinkedObject(), cq.getValueObject()) > 0) {
								refreshQcState();
								collectionManager.refreshData(getActivity(), collectionData);

								updateCollectionTime(lastTime);
								if (activityListener != null) {
									Log.d(TAG, "Starting idle timer.. SaveUPC number");
									activityListener.startIdleTimer();
								}
							}
						}
					}
				}
			}

			/* Check Box Entry */
			else if (cq.getAnswerTypeId() == 2) {
				String et = collectCheckedAnswers(-1, currentIndex, cq);
				if (cq.getRequiredQuestion() != 0 && et.length() == 0) {
					DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title), getActivity().getResources().getString(R.string.input_field_error), null, null);
					return false;
				}
				/* Save the values to database */
				Object oj = parseAnswerValue(cq, et);
				cq.setLinkedObject(oj);
				IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), oj);
				if (cq.getValueObject() != cq.getLinkedObject()) {
					long lastTime = System.currentTimeMillis();
					if (collectionManager.saveValue(getActivity(), collectionData, groupDbColumnName, cq.getGroupId(), cq.getSortOrder(), cq.getRecordNumber(), cq.getDbColumnName(), cq.getLinkedObject(), cq.getValueObject()) > 0) {
						refreshQcState();
						collectionManager.refreshData(getActivity(), collectionData);

						updateCollectionTime(lastTime);
						if (activityListener != null) {
							Log.d(TAG, "Starting idle timer.");
							activityListener.startIdleTimer();
						}
					}
				}
			}

			/* Image Entry */
			else if (cq.getAnswerTypeId() == 10) {
				if (cq.getValueObject() != cq.getLinkedObject()) {
					IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), cq.getLinkedObject());
					long lastTime = System.currentTimeMillis();
					if (collectionManager.saveValue(getActivity(), collectionData, groupDbColumnName, cq.getGroupId(), cq.getSortOrder(), cq.getRecordNumber(), cq.getDbColumnName(), cq.getLinkedObject(), cq.getValueObject()) > 0) {
						refreshQcState();
						collectionManager.refreshData(getActivity(), collectionData);

						updateCollectionTime(lastTime);
						if (activityListener != null) {
							Log.d(TAG, "Starting idle timer.");
							activityListener.startIdleTimer();
						}
					}
				}
			}

			/* User has changed the selection from radio buttons */
			else if (cq.getAnswerTypeId() == 1) {
				/* User has made changes to the record saved earlier */
				if (editingIndex != -1 && cq.getValueObject() != cq.getLinkedObject()) {
					int previousValue = 0;
					int absoluteSequence = 0;
					/* Previously Selected values */
					List<CustomAnswerDetails> adl = cq.getAnswers();
					for (CustomAnswerDetails ad : adl) {
						// Both the snapshot and the current answer must be Integer ids here, or
						// the cast throws.
						if (((Integer) cq.getValueObject()).intValue() == ad.getAnswerId()) {
							previousValue = ad.getSkipToSequence();
							continue;
						}
						if (((Integer) cq.getLinkedObject()).intValue() == ad.getAnswerId()) {
							absoluteSequence = ad.getSkipToSequence();
						}
					}

					/* Check the sequence skip */
					if (previousValue != absoluteSequence) {
						radioChangeBlocked = true;
					} else {
						radioChangeBlocked = false;
					}
				}
				if (radioChangeBlocked) {
					return false;
				}

				int selectedId = selectRadioAnswer(-1, currentIndex, cq);
				cq.setLinkedObject(selectedId);
				Object obj = parseAnswerValue(cq, String.valueOf(selectedId));
				IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), obj);
				if (cq.getValueObject() != cq.getLinkedObject()) {
					long lastTime = System.currentTimeMillis();
					if (collectionManager.saveValue(getActivity(), collectionData, groupDbColumnName, cq.getGroupId(), cq.getSortOrder(), cq.getRecordNumber(), cq.getDbColumnName(), cq.getLinkedObject(), cq.getValueObject()) > 0) {
						refreshQcState();
						collectionManager.refreshData(getActivity(), collectionData);

						updateCollectionTime(lastTime);
						if (activityListener != null) {
							Log.d(TAG, "Starting idle timer.");
							activityListener.startIdleTimer();
						}
					}
				}
			}
			// A successful DONE puts the button back to the edit state and icon.
			nextView.setTag(R.string.isnexteditdone, getString(R.string.isedit));
			((ImageButton) nextView).setBackgroundResource(R.drawable.ic_custom_edit);
		}
		return true;
	}

	/**
	 * resetState : Reset all the variable.
	 */
	private void resetState() {

		// currentIndex is 0 here, not -1, so the next built row starts from the same index value
		// as on first load.
		currentIndex = 0;
		groupLoopId = 100;
		editingIndex = -1;

		// Only columns recorded by addColumnName are removed from defaultValues, so values put
		// there by other screens stay.
		for (int i = 0; i < columnNames.size(); i++) {
			IllustrationConfig.removeKey(defaultValues, columnNames.get(i));
		}

		columnNames.clear();
		questions.clear();
	}

	/**
	 * saveGroupResult : To save the group result.
	 */
	private void saveGroupResult() {

		Intent data = new Intent();
		data.putExtra("group_number", groupNumber);
		data.putExtra("group_name", groupName);
		data.putExtra("start_sequence_number", startSequenceNumber);
		data.putExtra("group_loop_index", groupLoopIndex);
		data.putExtra("group_is_required", groupIsRequired);
		// Result code 100 with the group identity tells the calling screen which group was
		// completed.
		getActivity().setResult(100, data);
	}

	/**
	 * clearPictureCount : to clear the picture count.
	 * @param v
	 * @param cq
	 * @param alreadyHadcount
	 * @param controlReference
	 */
	private void clearPictureCount(View v, ShelfQuestion cq, boolean alreadyHadcount, int controlReference) {

		/* Load the text view for displaying textual count */
		LinearLayout takePictureLayout = (LinearLayout) v.getParent();
		// Both count views are looked up under the blocked option's parent.
		IRITextView tpcountTextView = (IRITextView) takePictureLayout.findViewById(R.id.takePictureCountTextView);
		IRITextView transmittedCountTextView = (IRITextView) ((LinearLayout) v.getParent()).findViewById(R.id.transmittedCountTextView);

		v.setSelected(true);
		View mp = (LinearLayout) ((LinearLayout) v.getParent()).findViewById(R.id.imagecameratakepictureLL);
		tpcountTextView.setText("");
		transmittedCountTextView.setText("");
		mp.setSelected(false);
		// The answer becomes IllustrationConfig.noIdValue, marking that pictures were blocked.
		cq.setLinkedObject(IllustrationConfig.noIdValue);
		// Only the first answer for the row writes the default value and presses next; a change
		// from an existing count only updates the row.
		if (!alreadyHadcount) {
			IllustrationConfig.putIgnoreCase(defaultValues, cq.getDbColumnName(), IllustrationConfig.noIdValue);
			handleNextClick(findQuestionView(controlReference, buildTagPrefix(1, controlReference)), controlReference);
		}
	}

	/**
	 * addDynamicLayout : builds the row for the given question type and adds it
	 * to the content layout.
	 * @param question
	 * @param questionType
	 */
	private void addDynamicLayout(ShelfQuestion question, int questionType) {

		Log.d(TAG, "addDynamiclayout : questionType" + questionType);
		LinearLayout questionView = null;
		// Chooses the row builder by answer type. Type 0 builds a loop summary with its saved
		// record count; unlisted types, such as 3, add no view.
		switch (questionType) {

			case 0 :
				String recordsCollected = collectionManager.countRecords(getActivity(), collectionData, groupDbColumnName, question.getGroupId(), question.getSortOrder()) + " " + getString(R.string.records_collected);
				questionView = (LinearLayout) addLoopRecordButton(question, recordsCollected, questionType);
				break;

			case 1 :
				questionView = (LinearLayout) addRadioButtonLayout(question);
				break;

			case 2 :
				questionView = (LinearLayout) addCheckBoxLayout(question);
				break;

			case 4 :
			case 5 :
			case 9 :
				questionView = (LinearLayout) addManualEntryLayout(question, questionType != 9 ? true : false);
				break;

			case 6 :
			case 7 :
			case 8 :

				// Types 6, 7 and 8 with a mask lacking 'A' and 'L' use the mask display layout;
				// others use plain text entry.
				if (question.getInputMask() != null && !question.getInputMask().contains("A") && !question.getInputMask().contains("L")) {
					questionView = addCurrencyEntryLayout(question, false);
				} else {
					questionView = (LinearLayout) addManualEntryLayout(question, false);
				}
				break;

			case 10 :
				questionView = (LinearLayout) addImageLayout(question, -1);
				break;

			case 11 :
				String buttonLabel = getString(R.string.take_video);
				questionView = (LinearLayout) addButtonGroup(question, buttonLabel, -1);
				break;

			case 12 :
				questionView = (LinearLayout) addUpcEntryLayout(question);
				break;

			case 13 :
				buttonLabel = getString(R.string.record_audio);
				questionView = (LinearLayout) addButtonGroup(question, buttonLabel, -1);
				break;

			default :
				break;
		}

		// Summary rows and type 3 have no answer column to clear on reset.
		if (question.getAnswerTypeId() != 3 && question.getAnswerTypeId() != 0) {
			addColumnName(question.getDbColumnName());
		}

		if (questionView != null) {
			contentLayout.addView(questionView);
		}

		// During replay the view does not scroll. Later rows post the scroll so it runs after the
		// new row has been laid out.
		if (!loopActive) {
			if (hasLayouts) {
				/* Scroll scrollView to the last layout */
				scrollView.post(new Runnable() {

					@Override
					public void run() {

						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			} else {
				hasLayouts = true;
			}
		}

		String currentBTDeviceAddress = scannerHelper.getPairedDeviceName();

		// For paired devices that canHandleDevice rejects, the newest scan button shows the serial
		// connection state. It is clickable only while disconnected, so a tap can start a
		// connection.
		if (currentBTDeviceAddress != null && !cameraScannerActive && !scannerHelper.canHandleDevice(currentBTDeviceAddress)) {
			if (scanButton != null) {
				scannerPaired = true;
				if (ScreenFragment.connectionState == ScreenFragment.Connected.True) {
					scanButton.setImageResource(R.drawable.bt_scanner_paired);
				} else {
					scanButton.setImageResource(R.drawable.bt_scanner_not_paired);
				}
				scanButton.setClickable(ScreenFragment.connectionState == ScreenFragment.Connected.True ? false : true);
			}
		}
	}

	/**
	 * addManualEntryLayout: To add the manual entry layout.
	 * @param question
	 * @return
	 */
	private View addManualEntryLayout(final ShelfQuestion question, boolean addScanButton) {

		LinearLayout layout = null;
		// Row builder for typed entry; scanned types 4 and 5 also get the scan button.
		layout = createQuestionLayout(question, -1);
		LinearLayout answerLayout = (LinearLayout) layout.getChildAt(1);

		/* Add the upc button layout on the Answer Layout */
		RelativeLayout upcButtonLayout = (RelativeLayout) layoutInflater.inflate(R.layout.upc_manual_entry_layout, null);
		if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER) {
			btScannerActive = true;
		} else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA) {
			cameraScannerActive = true;
		}
		final IRIEditText upcEditText = (IRIEditText) upcButtonLayout.findViewById(R.id.manualUpc);

		// A stored zero counts as no answer for types 4 and 5 and for double columns, so an empty
		// field is shown.
		Object valueObject = collectionManager.loadSavedValue(getActivity(), collectionData, question.getDbColumnName(), groupDbColumnName, question.getGroupId(), question.getSortOrder(), question.getRecordNumber());
		boolean isDefaultValue = false;
		if (valueObject != null) {
			if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) {
				if ((Long) valueObject == 0) {
					valueObject = null;
				}
			} else if (question.getDbColumnType().equalsIgnoreCase("double") && ((Double) valueObject == 0)) {
				valueObject = null;
			}
		} else {
			// No saved value means replay stops at this row and the user answers from here on.
			loopActive = false;
			/* Check for default value */
			if (question.getDefaultValue() != null) {
				valueObject = parseAnswerValue(question, question.getDefaultValue());
				isDefaultValue = true;
			}
		}

		if (valueObject != null) {
			question.setLinkedObject(valueObject);
			if (!isDefaultValue) {
				IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), valueObject);
			}

			// Types 4 and 5 store a number, which is turned back into a code string and formatted
			// for display.
			if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) {
				upcEditText.setText(formatUpc(collectionManager.toUpcString(((Long) valueObject).longValue())));
			} else {
				upcEditText.setText(String.valueOf(valueObject));
			}
		}

		// Date rows use IllustrationConfig.dateFormat when no mask is set; the field cannot be
		// typed in and opens a date picker on tap.
		if (question.getAnswerTypeId() == 9) {
			if (question.getInputMask() == null || question.getInputMask().length() == 0) {
				question.setInputMask(IllustrationConfig.dateFormat);
			}
			upcEditText.setCursorVisible(false);
			upcEditText.setFocusable(false);
			upcEditText.setFocusableInTouchMode(false);
			upcEditText.setOnClickListener(new DatePickerClickListener(this, question, upcEditText));
		}

		// scanButton always points at the scan button of the most recently built row.
		scanButton = (ImageView) upcButtonLayout.findViewById(R.id.upcImageView);
		scanButton.setTag(buildTagPrefix(4, currentIndex));
		scanButton.setClickable(true);

		// The length limit is the mask length; for double columns with a max length, the length of
		// the pattern from formatNumberPattern replaces it.
		String maskValue = question.getInputMask();
		long maskValueLength = 0;
		if (maskValue != null) {
			maskValueLength = maskValue.length();
		}
		float maxlength = question.getMaxLength();
		if (maxlength > 0) {
			if ((question.getDbColumnType()).equals("double")) {
				String patternStr = FormatUtils.formatNumberPattern(maxlength);
				if (patternStr != null) {
					maskValueLength = patternStr.length();
				}
			}
		}
		upcEditText.setSingleLine();
		if (question.getDbColumnType().equalsIgnoreCase("integer") || question.getDbColumnType().equalsIgnoreCase("double")) {
			// The mask-based length wins over maxLength; a mask "###.##" limits input to 6
			// characters.
			int limit = (int) ((maskValueLength > 0) ? maskValueLength : (maxlength > 0) ? maxlength : 0);
			if (limit > 0) {
				upcEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
			}
			if (question.getDbColumnType().equalsIgnoreCase("integer")) {
				upcEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (question.getDbColumnType().equalsIgnoreCase("double")) {
				upcEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			}
		} else if (question.getDbColumnType().equalsIgnoreCase("varchar") && question.getAnswerTypeId() != 9) {
			int limit = (int) ((maskValueLength > 0) ? maskValueLength : (maxlength > 0) ? maxlength : 0);
			if (limit > 0) {
				upcEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
			}
			upcEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			// Text fields longer than 25 characters wrap over several lines.
			if (limit > 25) {
				upcEditText.setSingleLine(false);
				upcEditText.setPadding(30, 0, 0, 10);
			}
		} else if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) {
			// Types 4 and 5 without a numeric or varchar column are limited to 15 characters.
			upcEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		}
		if (maskValue != null) {
			if (question.getMaxLength() > 0) {
				if ((question.getDbColumnType()).equals("double")) {
					String patternStr = FormatUtils.formatNumberPattern(question.getMaxLength());
					if (patternStr != null) {
						maskValue = patternStr;
					}
				}
			}
			upcEditText.setHint(maskValue);

			if (question.getAnswerTypeId() == 8 || question.getAnswerTypeId() == 6 || question.getAnswerTypeId() == 7) {
				// For type 6 the first mask character picks the keyboard; a literal first
				// character is written into the field at once.
				if (question.getAnswerTypeId() == 6) {
					char firstChar = maskValue.charAt(0);
					if (firstChar == '#' || firstChar == 'N') {
						upcEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else if (firstChar == 'A' || firstChar == 'L') {
						upcEditText.setInputType(InputType.TYPE_CLASS_TEXT);
					} else {
						upcEditText.append("" + firstChar);
					}
				}
				/* Switch the keyboard and insert literal mask characters while typing */
				upcEditText.addTextChangedListener(new TextWatcher() {

					private String hint;

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

						try {
							if (before < count) {
								if (start + 1 >= hint.length()) {
									return;
								}
								char charValue = hint.charAt(start + 1);
								if (charValue == '#' || charValue == 'N') {
									upcEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
								} else if (charValue == 'A' || charValue == 'L') {
									upcEditText.setInputType(InputType.TYPE_CLASS_TEXT);
								} else {
									upcEditText.append("" + charValue);
								}
							} else if (before > count) {
								char charValue = hint.charAt(start);
								if (charValue == '#' || charValue == 'N') {
									upcEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
								} else if (charValue == 'A' || charValue == 'L') {
									upcEditText.setInputType(InputType.TYPE_CLASS_TEXT);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.logAppMessage(getActivity().getApplicationContext(), "", SIMPLE_NAME, e.getMessage(), ILogManager.LogCategory.ERROR);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						try {
							hint = (String) upcEditText.getHint();
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.logAppMessage(getActivity().getApplicationContext(), "", SIMPLE_NAME, e.getMessage(), ILogManager.LogCategory.ERROR);
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			}
		} else {
			upcEditText.setHint(getString(R.string.enter_values));
		}
		// For scan types the camera mode shows the camera icon and, for an empty field with vision
		// scan enabled, starts a scan after 100 ms.
		if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) {
			upcEditText.setHint(R.string.upc_helpText);
			if (cameraScannerActive && addScanButton) {
				setScanIcon(scanButton, 4);
				if (upcEditText.getText().toString().isEmpty() && scannerHelper.isVisionScanEnabled()) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							startScan();
						}
					}, 100);
				}
			} else if (btScannerActive && scannerPaired && addScanButton) {
				setScanIcon(scanButton, 2);
			} else if (btScannerActive && !scannerPaired && addScanButton) {
				setScanIcon(scanButton, 3);
			}
		}
		// Rows without a scan button, such as dates and typed text, hide it.
		if (!addScanButton) {
			scanButton.setVisibility(View.GONE);
		}
		scanButton.setOnLongClickListener(this);
		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				triggerScan();
			}
		});
		upcEditText.setId(R.id.one);
		// Answer tag 1 with the row index is how handleEditState, handleScanResult and setUpcHint
		// find this field.
		upcEditText.setTag(buildAnswerTag(-1, currentIndex, 1));

		// Text rows that are not replaying get focus and the keyboard after 150 ms, giving the row
		// time to be attached before showing input.
		if (!loopActive && question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4 && question.getAnswerTypeId() != 9) {
			upcEditText.requestFocus();
			upcEditText.postDelayed(new Runnable() {

				@Override
				public void run() {

					try {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						upcEditText.requestFocus();
						imm.showSoftInput(upcEditText, 0);
						upcEditText.selectAll();
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.logAppMessage(getActivity().getApplicationContext(), "", SIMPLE_NAME, e.getMessage(), ILogManager.LogCategory.ERROR);
					}
				}
			}, 150);
		}
		upcEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Enter, Done or Next on the keyboard accepts a text row through its next button.
				// For types 4 and 5 it submits the typed code with scanMode "K" instead,
				// whitespace removed.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					try {
						String value = upcEditText.getText().toString();
						if (question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4) {
							int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;
							View view = findQuestionView(itemIndex, buildTagPrefix(1, itemIndex));
							handleNextClick(view, itemIndex);
						} else if (value != null && value.length() > 0) {
							value = stripWhitespace(value);
							scanMode = "K";
							String productType = collectionData.productType;
							if (productType != null && productType.equals("PRO")) {
								CollectionDatabase.getInstance(getActivity()).submitScan(value, "K", false, false, true);
							} else {
								CollectionDatabase.getInstance(getActivity()).submitCode(value, "K");
							}
						}
					} catch (Exception e) {
					}
				}
				return false;
			}
		});

		upcEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the field closes an open vision scanner when scan type 0 and vision
				// scan are enabled, so typing is not covered.
				if (visionScanFragment != null && visionScanFragment.isVisible()) {
					int scanType = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");

					if (visionScanFragment != null && scannerHelper.isVisionScanEnabled() && scanType == 0) {
						removeScannerFragment();
					}
				}
				return false;
			}
		});
		/* Add the created layout to the Answer Layout */
		answerLayout.addView(upcButtonLayout);
		return layout;
	}

	/**
	 * addLoopRecordButton : Add loop record button to the content layout.
	 * @param question
	 * @param recordCountString
	 * @param controlType
	 * @return
	 */
	private View addLoopRecordButton(ShelfQuestion question, String recordCountString, int controlType) {

		Log.d(TAG, "addLoopRecordButton : ");
		// The loop summary row; its tap reaches onClick, which opens the loop again.
		LinearLayout layout = createQuestionLayout(question, controlType);
		LinearLayout answerLayout = (LinearLayout) layout.getChildAt(1);
		layout.setTag(buildTagPrefix(3, currentIndex));

		/* Add the Button layout on the Answer Layout */
		LinearLayout buttonLayout = (LinearLayout) layoutInflater.inflate(R.layout.custom_loop_record_layout, null);
		// onActivityResult finds this view by answer tag 1 with the loop's row index to refresh
		// its count.
		buttonLayout.setTag(buildAnswerTag(-1, currentIndex, 1));
		buttonLayout.setOnClickListener(this);

		IRITextView recordTextView = (IRITextView) buttonLayout.findViewById(R.id.recordCollectedView);
		recordTextView.setText(recordCountString);
		recordTextView.setEnabled(true);
		/* Add the created Layout to the answer layout */
		LinearLayout.LayoutParams rtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 82);
		rtParams.setMargins(38, 10, 38, 5);
		answerLayout.addView(buttonLayout, rtParams);
		return layout;
	}

	/**
	 * addRadioButtonLayout : To add the RadioButton layout.
	 * @param question
	 * @return
	 */
	private View addRadioButtonLayout(ShelfQuestion question) {

		Log.d(TAG, "addRadioButton start");
		List<CustomAnswerDetails> answerList = null;

		answerList = question.getAnswers();
		LinearLayout layout = null;
		layout = createQuestionLayout(question, -1);
		LinearLayout answerLayout = (LinearLayout) layout.getChildAt(1);

		CustomRadioGroup radioButtonGroup = new CustomRadioGroup(getActivity());

		Object collectedObj = collectionManager.loadSavedValue(getActivity(), collectionData, question.getDbColumnName(), groupDbColumnName, question.getGroupId(), question.getSortOrder(), question.getRecordNumber());
		View nextView = layout.findViewWithTag(buildTagPrefix(1, currentIndex));
		// A saved id of 0 counts as no answer.
		if (collectedObj != null && (Integer) collectedObj == 0) { // reset the collected value
			collectedObj = null;
		}
		if (collectedObj == null) {
			loopActive = false;
		}

		boolean isDefaultValue = false;
		if (collectedObj == null && question.getDefaultValue() != null) {
			collectedObj = parseAnswerValue(question, question.getDefaultValue());
			isDefaultValue = true;
		}

		if (collectedObj != null) {
			question.setLinkedObject(collectedObj);
			if (!isDefaultValue) {
				IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), collectedObj);
			}
			// The next button stays hidden until an answer exists; updateAnswerSelectionState
			// accepts a first pick directly.
			nextView.setVisibility(View.VISIBLE);
		} else {
			nextView.setVisibility(View.GONE);
		}

		int currentSelectedValue = -1;
		for (CustomAnswerDetails answer : answerList) {
			IRIRadioButton radioButton = (IRIRadioButton) layoutInflater.inflate(R.layout.custom_radio_button_layout, null);
			radioButton.setText(answer.getAnswerText());
			radioButton.setOnClickListener(this);
			radioButton.setId(answer.getAnswerId());
			radioButton.setTag(buildAnswerTag(-1, currentIndex, answer.getAnswerId()));
			radioButtonGroup.addView(radioButton, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The same selected id is applied to every answer's label in the loop.
			currentSelectedValue = question.getLinkedObject() != null ? (Integer) question.getLinkedObject() : -1;
			if (currentSelectedValue != -1) {
				answer.setAnswerLabel(String.valueOf(currentSelectedValue));
			}
		}

		if (currentSelectedValue != -1) {
			// The group is checked by view id, which is set to the answer id, so the saved id maps
			// to its button.
			radioButtonGroup.check(currentSelectedValue);
		}

		/* Add the RadioButtonGroup to the Answer layout */
		answerLayout.addView(radioButtonGroup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return layout;
	}

	/**
	 * addCheckBoxLayout:To add the CheckBoxLayout.
	 * @param question
	 * @return
	 */
	private View addCheckBoxLayout(ShelfQuestion question) {

		List<CustomAnswerDetails> answersList = question.getAnswers();
		LinearLayout layout = createQuestionLayout(question, -1);
		LinearLayout answerLayout = (LinearLayout) layout.getChildAt(1);

		/* Load the layout which supports checkbox in a vertical manner */
		LinearLayout checkBoxGroupLayout = new LinearLayout(getActivity());
		checkBoxGroupLayout.setOrientation(LinearLayout.VERTICAL);
		checkBoxGroupLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Object object = collectionManager.loadSavedValue(getActivity(), collectionData, question.getDbColumnName(), groupDbColumnName, question.getGroupId(), question.getSortOrder(), question.getRecordNumber());

		// No saved value ends replay at this row.
		if (object == null) {
			loopActive = false;
		}

		String collectedData[] = null;

		boolean isDefaultValue = false;
		if (object == null && question.getDefaultValue() != null) {

			// The default value is used as is, unlike the other row types, which parse it.
			object = question.getDefaultValue();
			isDefaultValue = true;
		}

		if (object != null) {
			question.setLinkedObject(object);
			if (!isDefaultValue) {
				IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), object);
			}
			// Saved answers are "|"-separated ids; each checkbox whose id is listed is ticked, and
			// parts that are not numbers are skipped.
			collectedData = FormatUtils.splitString(String.valueOf(object), "|");
		}

		for (CustomAnswerDetails answerDetails : answersList) {

			IRICheckBox checkBox = (IRICheckBox) layoutInflater.inflate(R.layout.custom_check_box_button_layout, null);
			checkBox.setText(answerDetails.getAnswerText());
			checkBox.setEnabled(true);
			checkBox.setId(answerDetails.getAnswerId());
			checkBox.setTag(buildAnswerTag(-1, currentIndex, answerDetails.getAnswerId()));
			// Each checkbox carries its exclusive flag in a second tag so restoreExclusiveAnswers
			// can enforce it.
			checkBox.setTag(R.string.exclusive, answerDetails.getExclusive());
			checkBoxGroupLayout.addView(checkBox);

			if (collectedData != null) {

				for (int i = 0; i < collectedData.length; i++) {

					try {
						if (answerDetails.getAnswerId() == Integer.parseInt(collectedData[i])) {
							checkBox.setChecked(true);
						}
					} catch (Exception e) {}
				}
			}

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Checking a box runs the exclusive-answer rules for that row; unchecking does
					// nothing here.
					if (isChecked) {
						try {
							String[] uv = splitString((String) buttonView.getTag(), "_");
							int controlReference = Integer.parseInt(uv[1]);
							int indexValue = Integer.parseInt(uv[2]);
							ShelfQuestion cq = questions.get(controlReference);
							restoreExclusiveAnswers(buttonView, cq, -1, controlReference, indexValue);
						} catch (Exception e) {}
					}
				}
			});
		}

		/* Add the Checkbox Group to the Answer Layout */
		answerLayout.addView(checkBoxGroupLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return layout;
	}

	/**
	 * addUpcEntryLayout: To add the UPC Entry Layout.
	 * @param question
	 * @return
	 */
	private View addUpcEntryLayout(final ShelfQuestion question) {

		// Row builder used for answer type 12.
		LinearLayout layout = null;
		layout = createQuestionLayout(question, -1);
		LinearLayout answerLayout = (LinearLayout) layout.getChildAt(1);

		/* Add the upc button layout on the Answer Layout */
		RelativeLayout upcButtonLayout = (RelativeLayout) layoutInflater.inflate(R.layout.upc_manual_entry_layout, null);
		if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER) {
			btScannerActive = true;
		} else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA) {
			cameraScannerActive = true;
		}
		final IRIEditText upcEditText = (IRIEditText) upcButtonLayout.findViewById(R.id.manualUpc);

		// Saved zero is treated as empty for types 4 and 5; no saved value ends replay.
		Object valueObject = collectionManager.loadSavedValue(getActivity(), collectionData, question.getDbColumnName(), groupDbColumnName, question.getGroupId(), question.getSortOrder(), question.getRecordNumber());
		boolean isDefaultValue = false;
		if (valueObject != null) {
			if ((question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) && ((Long) valueObject == 0)) {
				valueObject = null;
			}
		} else {
			loopActive = false;
			/* Check for default value */
			if (question.getDefaultValue() != null) {
				valueObject = parseAnswerValue(question, question.getDefaultValue());
				isDefaultValue = true;
			}
		}

		if (valueObject != null) {
			question.setLinkedObject(valueObject);
			if (!isDefaultValue) {
				IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), valueObject);
			}

			if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4) {
				upcEditText.setText(formatUpc(collectionManager.toUpcString(((Long) valueObject).longValue())));
			} else {
				upcEditText.setText(String.valueOf(valueObject));
			}
		}

		scanButton = (ImageView) upcButtonLayout.findViewById(R.id.upcImageView);
		scanButton.setTag(buildTagPrefix(4, currentIndex));
		scanButton.setClickable(true);

		float maxlength = question.getMaxLength();
		upcEditText.setSingleLine();

		// Text codes are limited to the question's max length, or 40 when none is set; numeric
		// codes are limited to 15 digits.
		if (question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4) {
			upcEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			int limit = (int) maxlength;
			if (limit <= 0) {
				limit = 40;
			}
			if (limit > 0) {
				upcEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
			}
		} else {
			upcEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			upcEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		}

		upcEditText.setHint(R.string.upc_helpText);
		// Icon: camera in camera mode, otherwise paired or not paired for Bluetooth; with neither
		// mode the layout's own icon stays.
		if (cameraScannerActive) {
			setScanIcon(scanButton, 4);
		} else if (btScannerActive && scannerPaired) {
			setScanIcon(scanButton, 2);
		} else if (btScannerActive && !scannerPaired) {
			setScanIcon(scanButton, 3);
		}
		scanButton.setOnLongClickListener(this);
		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				triggerScan();
			}
		});
		upcEditText.setId(R.id.one);
		upcEditText.setTag(buildAnswerTag(-1, currentIndex, 1));
		upcEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Scan-type rows submit the typed code for lookup with scanMode "K", keeping
				// whitespace only for type 12. Other rows accept through their next button.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					String value = upcEditText.getText().toString();
					if (question.getAnswerTypeId() == 5 || question.getAnswerTypeId() == 4 || question.getAnswerTypeId() == 12) {
						if (value != null && value.length() > 0) {
							value = question.getAnswerTypeId() != 12 ? stripWhitespace(value) : value;
							scanMode = "K";
							String productType = collectionData.productType;
							if (productType != null && productType.equals("PRO")) {
								CollectionDatabase.getInstance(getActivity()).submitScan(value, "K", false, false, true);
							} else {
								CollectionDatabase.getInstance(getActivity()).submitBarcode(value, "K", question.getAnswerTypeId() == 12, true);
							}
						}
						return false;
					}
					int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;
					View view = findQuestionView(itemIndex, buildTagPrefix(1, itemIndex));
					handleNextClick(view, itemIndex);
				}
				return false;
			}
		});
		/* Add the created layout to the Answer Layout */
		answerLayout.addView(upcButtonLayout);
		return layout;
	}

	/**
	 * setUpcHint : to change the text to hint in upc layout
	 * @param scannerStatus
	 */
	private void setUpcHint(int scannerStatus) {

		// Only a text field in the target row is updated; every listed state sets the same hint.
		int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;
		View view = findQuestionView(itemIndex, buildAnswerTag(-1, itemIndex, 1));
		if (view == null) {
			return;
		}

		if (!(view instanceof IRIEditText)) {
			return;
		}
		IRIEditText mv = (IRIEditText) view;

		switch (scannerStatus) {
			case 1 :
			case 2 :
			case 3 :
			case 4 :
				mv.setHint(R.string.upc_helpText);
				break;
		}
	}

	/**
	 * addCurrencyEntryLayout:  To add the CurrencyEntry Layout.
	 * @param question
	 * @return
	 */
	private LinearLayout addCurrencyEntryLayout(final ShelfQuestion question, boolean addScanButton) {

		LinearLayout layout = null;
		layout = createQuestionLayout(question, -1);
		LinearLayout answerLayout = (LinearLayout) layout.getChildAt(1);

		/* Add the currency button layout on the Answer Layout */
		RelativeLayout upcButtonLayout = (RelativeLayout) layoutInflater.inflate(R.layout.upc_manual_currency_entry_layout, null);
		// Currency rows show digits typed into a hidden-style field, rendered into the mask in a
		// separate display view.
		final String mask = question.getInputMask();
		final IRIEditText upcEditText = (IRIEditText) upcButtonLayout.findViewById(R.id.currencyEntry);
		final IRITextView currencyTextView = (IRITextView) upcButtonLayout.findViewById(R.id.currenyDisplay);
		Object valueObject = collectionManager.loadSavedValue(getActivity(), collectionData, question.getDbColumnName(), groupDbColumnName, question.getGroupId(), question.getSortOrder(), question.getRecordNumber());
		// No saved value ends replay at this row.
		if (valueObject == null) {
			loopActive = false;
		}
		boolean isDefaultValue = false;
		/* Check for default value */
		if (valueObject == null && question.getDefaultValue() != null) {
			valueObject = parseAnswerValue(question, question.getDefaultValue());
			isDefaultValue = true;
		}

		if (valueObject != null) {
			question.setLinkedObject(valueObject);
			if (!isDefaultValue) {
				IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), valueObject);
			}
			upcEditText.setText(String.valueOf(valueObject));
		}

		if (mask != null) {

			upcEditText.setHint(mask);
			currencyTextView.setVisibility(View.GONE);
			// Counts the digit slots ('N' or '#') in the mask; after the first edit the field's
			// limit shrinks to this count, so only digits fit.
			int count = 0;
			for (int i = 0; i < mask.length(); i++) {
				char maskValue = mask.charAt(i);
				if (maskValue == 'N' || maskValue == '#') {
					count++;
				}
			}
			// Empty slots are filled with '#' when the mask contains '#', otherwise with '0'.
			final int fillChar = mask.contains("#") == true ? '#' : '0';
			if (valueObject != null) {
				String toReturn = null;

				if (question.getAnswerTypeId() == 8) {
					toReturn = formatDecimal(valueObject, question.getInputMask());
				}
				upcEditText.setText((toReturn == null) ? String.valueOf(valueObject) : toReturn);
			}

			// The full mask length applies until the first edit, so a formatted saved value fits
			// when first shown.
			upcEditText.setMaxLength(mask.length());
			final int maskSlots = count;

			// One builder is shared across all edits of this row; it is filled from the hint on
			// first use and then overwritten slot by slot.
			final StringBuilder f = new StringBuilder(mask.length());

			/* Render the typed digits into the mask shown in the display view */
			upcEditText.addTextChangedListener(new TextWatcher() {

				private String hint;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					currencyTextView.setVisibility(View.VISIBLE);
					upcEditText.setMaxLength(maskSlots);
				}

				@Override
				public void afterTextChanged(Editable s) {

					try {
						hint = (String) upcEditText.getHint();

						if (f.length() == 0) {
							f.insert(0, hint);
						}
						int index2 = s.toString().length();
						int literalCount = 0;
						// Fills slots from the right with the typed digits. With mask "NN.NN" and
						// typed "125": slot 4 gets '5', slot 3 '2', slot 2 stays '.', slot 1 '1',
						// and slot 0 gets the fill character, giving "01.25".
						for (int iter = hint.length() - 1; iter >= 0; iter--) {
							char symbol = hint.charAt(iter);
							if (symbol != 'N' && symbol != '#') {
								literalCount++;
								f.setCharAt(iter, symbol);
							} else {
								int val = index2 - 1 - (hint.length() - 1 - iter - literalCount);
								if (index2 != 0 && val >= 0 && val < index2) {
									f.setCharAt(iter, s.toString().charAt(val));
								} else {
									f.setCharAt(iter, (char) fillChar);
								}
							}
						}
						currencyTextView.setText(f);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.logAppMessage(getActivity().getApplicationContext(), "", SIMPLE_NAME, e.getMessage(), ILogManager.LogCategory.ERROR);
					}
				}
			});
			upcEditText.setId(R.id.one);
			upcEditText.setTag(buildAnswerTag(-1, currentIndex, 1));
			// Answer tag 2 is how handleEditState reads the rendered value.
			currencyTextView.setTag(buildAnswerTag(-1, currentIndex, 2));

			upcEditText.setSelectAllOnFocus(true);
			if (!loopActive && question.getAnswerTypeId() != 5 && question.getAnswerTypeId() != 4 && question.getAnswerTypeId() != 9) {
				upcEditText.requestFocus();
				upcEditText.postDelayed(new Runnable() {

					@Override
					public void run() {

						try {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							upcEditText.requestFocus();
							imm.showSoftInput(upcEditText, 0);
							upcEditText.selectAll();
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.logAppMessage(getActivity().getApplicationContext(), "", SIMPLE_NAME, e.getMessage(), ILogManager.LogCategory.ERROR);
						}

					}
				}, 150);
			}
			upcEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
						try {
							// The full mask length is restored before accepting, so the formatted
							// value written by handleEditState fits.
							upcEditText.setMaxLength(question.getInputMask().length());
							int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;
							View viewValue = findQuestionView(itemIndex, buildTagPrefix(1, itemIndex));
							handleNextClick(viewValue, itemIndex);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.logAppMessage(getActivity().getApplicationContext(), "", SIMPLE_NAME, e.getMessage(), ILogManager.LogCategory.ERROR);
						}
					}
					return false;
				}
			});
		}
		/* Add the created layout to the Answer Layout */
		answerLayout.addView(upcButtonLayout);
		return layout;
	}

	/**
	 * addImageLayout
	 * @param question
	 * @return
	 */
	private View addImageLayout(final ShelfQuestion question, int questionType) {

		Log.d(TAG, "addImageLayout to launch imaging module : ");
		LinearLayout layout = null;
		layout = createQuestionLayout(question, questionType);
		LinearLayout answerLayout = (LinearLayout) layout.getChildAt(1);
		/* Add the button layout on the Answer Layout */
		LinearLayout imageButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.custom_image_record_layout, null);
		imageButtonLayout.setTag(buildAnswerTag(-1, currentIndex, 1));
		LinearLayout blockedLayout = (LinearLayout) imageButtonLayout.findViewById(R.id.imagecameraBlockedLL);
		blockedLayout.setOnClickListener(this);
		blockedLayout.setTag(buildAnswerTag(-1, currentIndex, 2));
		LinearLayout takePictureLayout = (LinearLayout) imageButtonLayout.findViewById(R.id.imagecameratakepictureLL);
		takePictureLayout.setOnClickListener(this);
		takePictureLayout.setTag(buildAnswerTag(-1, currentIndex, 3));
		/* Load the text view for displaying textual count */
		IRITextView counttextView = (IRITextView) takePictureLayout.findViewById(R.id.takePictureCountTextView);
		IRITextView transCountTextView = (IRITextView) imageButtonLayout.findViewById(R.id.transmittedCountTextView);
		/* Check for current and transmitted image count */
		String countValue = collectionManager.getPictureCounts(getActivity(), collectionData, question.getDbColumnName(), groupDbColumnName, question.getGroupId(), question.getSortOrder(), question.getRecordNumber(), question.getSequenceNumber());
		String splitValues[] = countValue.split(":");
		int noPictureTaken = Integer.parseInt(splitValues[0]);
		int transmittedImageCount = Integer.parseInt(splitValues[1]);
		int takPcount = Integer.parseInt(splitValues[2]);
		int imageCount = transmittedImageCount + takPcount;
		noPictureTaken = (noPictureTaken != IllustrationConfig.noIdValue) ? imageCount : noPictureTaken;
		// No pictures and no blocked marker means no answer yet, so replay stops here.
		if (noPictureTaken == 0) {
			loopActive = false;

		} else {
			// The blocked marker selects the blocked option; otherwise both counts are shown as
			// "(n)" and take-picture is selected.
			if (noPictureTaken == IllustrationConfig.noIdValue) {
				blockedLayout.setSelected(true);
			} else {
				counttextView.setText("(" + takPcount + ")");
				transCountTextView.setText("(" + transmittedImageCount + ")");
				takePictureLayout.setSelected(true);
			}
			question.setLinkedObject(noPictureTaken);
			IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), noPictureTaken);
		}
		/* Add the created Layout to the answer layout */
		LinearLayout.LayoutParams rtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rtParams.setMargins(38, 10, 38, 18);
		answerLayout.addView(imageButtonLayout, rtParams);
		return layout;
	}

	/**
	 * addButtonGroup: To add button groups eg:- Video Capture, Audio Capture.
	 * @param question
	 * @param buttonText
	 * @param answerType
	 * @return
	 */
	private View addButtonGroup(ShelfQuestion question, String buttonText, int answerType) {

		Log.d(TAG, "addButtonGroup : ");
		LinearLayout layout = null;
		// Builds a row with a single full-width button; its taps go to onClick.
		layout = createQuestionLayout(question, answerType);
		LinearLayout answerLayout = (LinearLayout) layout.getChildAt(1);

		IRIButton button = new IRIButton(getActivity());
		button.setText(buttonText);
		button.setTextColor(Color.WHITE);
		button.setBackground(getResources().getDrawable(R.drawable.button_custom_background));
		button.setEnabled(true);
		button.setId(R.id.one);
		button.setTag(buildAnswerTag(-1, currentIndex, 1));
		button.setOnClickListener(this);
		// Fixed height of 82 px with the same 38 px side margins as the other rows.
		LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 82);
		int marginL = 38;
		int marginR = 38;
		myParams.setMargins(marginL, 10, marginR, 18);
		button.setLayoutParams(myParams);
		/* Add the Button layout to the Answer Layout */
		answerLayout.addView(button);
		return layout;
	}

	/**
	 * createQuestionLayout: Add questions to the page.
	 * @param question
	 * @return LinearLayout
	 */
	private LinearLayout createQuestionLayout(ShelfQuestion question, int answerType) {

		// Every row is a header (child 0, with number, star, title, illustration and next button)
		// followed by an answer area (child 1). The other builders and the enable and disable code
		// rely on this order.
		LinearLayout qal;
		/* Build the Layout with Question Info, Answer and Next Button */
		qal = (LinearLayout) layoutInflater.inflate(R.layout.custom_main_layout_item, null);

		View v = qal.getChildAt(0);
		qal.setTag(buildTagPrefix(3, currentIndex));
		IRITextView starText = (IRITextView) v.findViewById(R.id.questionastrickview);
		// Required questions show "*"; others a space so the titles stay aligned.
		starText.setText(question.getRequiredQuestion() != 0 ? "*" : " ");
		IRITextViewBold numberTextView = (IRITextViewBold) v.findViewById(R.id.questionnumtxt);
		numberTextView.setText(question.getSequenceNumber() + ":");
		// Summary rows (type 0) get their own background, white title text and no number.
		if (answerType == 0) {
			v.setBackgroundResource(R.drawable.tabset_bkgrnd_with_innershadow_and_dropshadow);
			numberTextView.setVisibility(View.GONE);
		}
		TextView titleView = (IRITextView) v.findViewById(R.id.questiondesctxt);
		titleView.setText(String.valueOf(question.getQuestionText()));
		if (answerType == 0) {
			titleView.setTextColor(Color.WHITE);
		}
		ImageButton imgButton = (ImageButton) v.findViewById(R.id.imgbtnillustration);
		String imagePath = question.getQuestionIllustration();
		if (imagePath != null && answerType != 0) {
			String pathFormat = String.format("%06d", taskNumber);
			imagePath = IllustrationConfig.illustrationDir + pathFormat + "/" + imagePath;
			File fl = new File(imagePath);
			if (fl.exists()) {
				imgButton.setVisibility(View.VISIBLE);
				imgButton.setTag(imagePath);
			} else {

				imgButton.setVisibility(View.GONE);
			}

		} else {
			imgButton.setVisibility(View.GONE);
		}
		imgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String path = (String) v.getTag();
				DialogHelper.showImageIllustrationDialog(getActivity(), path);
			}
		});

		ImageButton nextButton = (ImageButton) v.findViewById(R.id.imgbtnnext);
		// The next button carries the row index for onClick. Summary rows start hidden in the edit
		// state; all other rows start in the next state.
		nextButton.setTag(buildTagPrefix(1, currentIndex));
		if (answerType == 0) {
			nextButton.setTag(R.string.isnexteditdone, getString(R.string.isedit));
			nextButton.setBackgroundResource(R.drawable.ic_custom_edit);
			nextButton.setVisibility(View.GONE);
		} else {
			nextButton.setTag(R.string.isnexteditdone, getString(R.string.isnext));
		}
		nextButton.setOnClickListener(this);
		return qal;
	}

	/**
	 * refreshScannerIcon : Method to refresh the scanner icons when scanner button changes state
	 */
	private void refreshScannerIcon() {

		// Updates only the target row's scan icon, and only for types 4, 5 and 12.
		int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;
		if (itemIndex == -1) {
			return;
		}
		ShelfQuestion q = questions.get(itemIndex);
		if (q.getAnswerTypeId() == 5 || q.getAnswerTypeId() == 4 || q.getAnswerTypeId() == 12) {
			if (cameraScannerActive) {
				setScanIcon(null, 4);
			} else if (btScannerActive && scannerPaired) {
				setScanIcon(null, 2);
			} else if (btScannerActive && !scannerPaired) {
				setScanIcon(null, 3);
			}
		}
	}

	/**
	 * removeScannerFragment : removes the camera scan fragment and hides its container
	 */
	private void removeScannerFragment() {

		// Removes the scan fragment if one was ever created; the container is hidden with it.
		if (visionScanFragment != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(visionScanFragment);
			ft.commit();
			scanContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * onQuestionLoaded
	 * @param cq
	 * @param nq
	 */
	private void onQuestionLoaded(ShelfQuestion cq, ShelfQuestion nq) {

		headerView.setText(groupName);
		// Counts saved records for this group under the first question's column. Any saved record
		// switches to replay mode and shows DELETE.
		int count = collectionManager.countGroupRecords(getActivity(), collectionData, cq.getDbColumnName(), groupNumber);
		if (count > 0) {
			loopActive = true;
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			loopActive = false;
		}
		String type = nq.getLoopType();
		// If the first row is a loop, it is opened like in moveToNextQuestion instead of being
		// built.
		if (type != null && (type.equalsIgnoreCase("start") || type.equalsIgnoreCase("repeat"))) {
			startLoopActivity(currentIndex, nq, null);
			return;
		}
		questions.add(nq);
		addDynamicLayout(nq, nq.getAnswerTypeId());
		// In replay mode the first row is accepted at once, which walks through the saved rows.
		if (loopActive) {
			View view = findQuestionView(currentIndex, buildTagPrefix(1, currentIndex));
			handleNextClick(view, currentIndex);
		}
	}

	/**
	 * updateAnswerSelectionState : to handle click event of answer UI components.
	 * @param v
	 * @param controlReference
	 * @param indexValue
	 */
	private void updateAnswerSelectionState(View v, int controlReference, int indexValue) {

		ShelfQuestion question = questions.get(controlReference);
		if (question.getAnswers() == null) {
			return;
		}

		// Only radio rows react. A first pick, with no row being edited and the next button not
		// already shown, makes the row accepted, stores its value and advances.
		if (question.getAnswerTypeId() == 1) {
			updateAnswerSelection(question, v);

			int itemIndex = editingIndex == -1 ? currentIndex : editingIndex;
			if (itemIndex == -1) {
				return;
			}
			ImageButton ib = (ImageButton) findChildView(R.id.imgbtnnext, itemIndex);
			// A visible next-state button means the row must be accepted by pressing next, so the
			// pick does not advance by itself.
			boolean isNextClicked = ib.getTag(R.string.isnexteditdone).equals(getString(R.string.isnext)) && (ib.getVisibility() == View.VISIBLE);
			if (editingIndex == -1 && !isNextClicked) {
				ib.setVisibility(View.VISIBLE);
				ib.setBackgroundResource(R.drawable.ic_custom_edit);
				ib.setTag(R.string.isnexteditdone, getString(R.string.isedit));
				IllustrationConfig.putIgnoreCase(defaultValues, question.getDbColumnName(), question.getLinkedObject());

				LinearLayout group = (LinearLayout) contentLayout.findViewWithTag("LAYOUTPREFIX_" + controlReference);
				LinearLayout answerLayout = (LinearLayout) group.getChildAt(1);
				setViewsEnabled(answerLayout, false);
				LinearLayout questionLayout = (LinearLayout) group.getChildAt(0);
				questionLayout.setEnabled(false);
				moveToNextQuestion(question);
			}
		}

	}

	/**
	 * Opens a date picker for a date row and writes the chosen date back to its field and
	 * question. It keeps the fragment so the result can be routed to the target row.
	 */
	static class DatePickerClickListener implements View.OnClickListener {
	    final ShelfQuestion question;
	    final IRIEditText editText;
	    final com.cysania.collection.ui.fragment.CustomGroupFragment fragment;

	    DatePickerClickListener(CustomGroupFragment fragment, ShelfQuestion question,
	            IRIEditText editText) {
	        this.fragment = fragment;
	        this.question = question;
	        this.editText = editText;
	    }

	    @Override
	    public void onClick(View view) {
	        try {
	            Calendar cal = Calendar.getInstance();
	            int year;
	            int month;
	            int day;
	            String JSDateFormat = null;
	            // The picker starts at the stored date parsed with the question's mask; a missing
	            // or unparsable value starts at today.
	            if (question.getLinkedObject() != null) {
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
	            } else {
	                year = cal.get(Calendar.YEAR);
	                month = cal.get(Calendar.MONTH);
	                day = cal.get(Calendar.DAY_OF_MONTH);
	            }
	            // Each click creates a new DateSetListener, so its handled flag starts false for
	            // every dialog.
	            new DatePickerDialog(fragment.getActivity(), new DatePickerClickListener.DateSetListener(this), year, month,
	                    day).show();
	        } catch (Exception e) {

	        }
	    }

		/**
		 * Handles the date chosen in the picker; it is created fresh for each dialog by
		 * DatePickerClickListener.
		 */
		static class DateSetListener implements DatePickerDialog.OnDateSetListener {
		    final DatePickerClickListener clickListener;

		    DateSetListener(
		            DatePickerClickListener clickListener) {
		        this.clickListener = clickListener;
		        dateSetHandled = false;
		    }

		    /**
		     * Guards against the same dialog reporting a date twice, so a date is applied at most
		     * once per dialog.
		     */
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
		            // Min and max are multiplied by 1000 before the range check, which turns
		            // seconds into milliseconds. A null result means the date was rejected and
		            // nothing changes.
		            String value = clickListener.fragment.validateRange(dateals, (long) (clickListener.question.getMinValue()*1000),
		                    (long) (clickListener.question.getMaxValue()*1000), clickListener.question.getInputMask());
		            if (value != null) {
		                clickListener.editText.setText(value);
		                // An editingIndex of -1 means no row is being edited and falls back to currentIndex.
		                int index = clickListener.fragment.editingIndex != -1 ? clickListener.fragment.editingIndex : clickListener.fragment.currentIndex;
		                // The formatted date becomes the row's answer, and the row's next button
		                // is pressed to accept it.
		                clickListener.fragment.questions.get(index).setLinkedObject(value);
		                View v = clickListener.fragment.findQuestionView(index, clickListener.fragment.buildTagPrefix(1, index));
		                clickListener.fragment.handleNextClick(v, index);
		            }
		        } catch (Exception e) {
		        }
		    }
		}
	}
}

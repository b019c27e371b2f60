/*
 * Runs the display collection screen. Barcodes from a Bluetooth scanner, the camera, a built-in
 * reader or the manual field are passed to CollectionDatabase.submitBarcode, and
 * handleBarcodeOutcome takes a looked-up result, picks the validation rule for that UPC and builds
 * the list of follow-up questions in otherTaskItems. The questions are asked one at a time through
 * showTaskRow, showNextQuestion, showNextPendingQuestion, onOptionSelected and the number popup
 * (checked by validateField and applyVariableValue), and each answer is written into the shared
 * currentRecord. When nothing is left to ask, saveScannedItem stores the record and the session
 * row in one database transaction, and resetForm clears the per-UPC state. The event counter,
 * location label and last-UPC row come from loadCollectionInfo and refreshDisplay. Scanning is
 * gated by the static scanEnabled flag, upcScanInProgress and scanState, which the lifecycle
 * callbacks and the location picker set.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.bluetooth.scan.BtScanUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config.DefaultValidationRule;
import app.config.FlagTable;
import app.config.PageInfo;
import app.config.RadioListItem;
import app.db.DatabaseManager;
import app.device.DeviceUtil;
import app.device.PrefsUtil;
import app.camera.BarcodeHelper;
import app.camera.DialogHelper;
import app.camera.ScannerConnectTask;
import app.camera.SwipeListener;
import app.ui.shared.CalculatorPopup;
import scanner.CollectionDatabase;
import app.scanner.ScannerConfigFactory;
import scanner.ScannerListener;
import scan.TextCount;
import scanner.ScannerInfo;
import scanner.BluetoothDeviceInfo;
import app.task.ShelfCell;
import app.task.SummaryResult;
import app.task.ShelfSyncState;
import app.task.ShelfTileRegistry;
import app.task.TaskDataSource;
import app.task.TaskManager;
import vision.ScanConfig;
import dialog.ScanDialog;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.bubblelayout.ArrowDirection;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.CollectionProvider;
import com.cysania.collection.framework.task.TaskCollectionState;
import com.cysania.collection.framework.task.TaskFactory;
import com.cysania.collection.framework.task.TaskSetupContract;
import com.cysania.collection.framework.task.UPCCollectionInfo;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.ScanType;
import com.cysania.collection.ui.DragImageView;
import com.cysania.collection.ui.activities.IRIBaseActivity;
import com.cysania.collection.ui.activities.IRICollectionBaseActivity;
import com.cysania.collection.ui.activities.IRIDisplayCollectionActivity;
import com.cysania.collection.ui.activities.IRIQualityCheckActivity;
import com.cysania.collection.util.RadioListPicker;
import com.zebra.scannercontrol.DCSSDKDefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fragment is its own listener for the footer buttons, the long press on the scanner icon, the
 * manual UPC field's editor action, and barcode and trigger events from the built-in reader.
 */
public class DisplayCollectionFragment extends CommonDisplayCollectionFragment implements
		View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {
	/**
	 * Carries scanned text to the fragment as a Bundle keyed by the upc string resource. It holds
	 * the fragment through a WeakReference, so a queued message does not keep a destroyed fragment
	 * alive; once the fragment is gone, the message is ignored.
	 */
	public static class ScanHandler extends Handler {
		private WeakReference<DisplayCollectionFragment> fragmentRef;

		public ScanHandler(DisplayCollectionFragment fragment) {
			fragmentRef = new WeakReference<DisplayCollectionFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A null result means the fragment has been garbage collected, and the message is then
			// dropped with no tone and no log.
			final DisplayCollectionFragment fragment = fragmentRef.get();
			if (fragment != null) {
				final Bundle data = msg.getData();
				final Activity activity = fragment.getActivity();
				if (activity != null) {
					final String scanData = data
							.getString(activity.getResources().getString(
									R.string.upc));
					// scanEnabled is static, so every instance and this handler share it.
					// showLocationPicker turns it off while the picker is open, so a scan taken
					// then only plays the error tone.
					if (scanEnabled == true) {
						// A scan is dropped while the previous UPC's questions are still open
						// (upcScanInProgress) or while the fragment is paused (scanState is set to
						// 1 in onPause). In both cases the later tone checks still run.
						if(fragment.upcScanInProgress!=true && fragment.scanState!=1){
						
							// The submit is posted as a UI task, so it runs after this message has
							// been handled and touches currentRecord on the main thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// entryType is set to "S" here. processScan gets "I" for the
									// scanner with the fixed marker name and "S" for any other.
									fragment.currentRecord.entryType = "S";
									if (SettingsManager.getInstance().getScannerSettings(fragment.getActivity()).getName().contentEquals("@@@$$$"))
									{
										CollectionDatabase.getInstance(fragment.getActivity()).submitBarcode(scanData, "I", false, false);
									}
									else
									{
										CollectionDatabase.getInstance(fragment.getActivity()).submitBarcode(scanData, "S", false, false);
									}
								}
							});
						}
					}
					else
					{
						playErrorTone();
					}
					// pendingPromptTone is set once the first question of a UPC is on screen, so a
					// scan taken while questions are pending also plays the prompt tone, whether
					// or not it was accepted.
					if (pendingPromptTone == true) {
						playPromptTone();
					}
				} else {
					// No activity means the fragment is detached, and the data cannot be
					// submitted.
					Log.i("DisplayColFragment",
							"####### Ignoring the scan data #########");
				}
			}
		}
	}

	private static final String TAG = "DisplayColFragment";
	/**
	 * Static, so it outlives the fragment instance. The picker's confirm and cancel listeners set
	 * it back to true.
	 */
	private static boolean scanEnabled = true;
	/**
	 * Static and true while a UPC's questions are pending. resetForm, saveScannedItem and a failed
	 * outcome clear it.
	 */
	private static boolean pendingPromptTone = false;
	private InputMethodManager inputMethodManager;
	private EditText manualUpcEdit;
	/**
	 * lastUpcCode and lastUpcDesc feed the "last UPC" row. updateLastUpcInfo reloads them from the
	 * newest item of the event, and handleBarcodeOutcome sets them from each lookup.
	 */
	private String lastUpcCode = null;
	private String lastUpcDesc;
	private TextView lastUpcDataDescView;
	private TextView lastUpcDataView = null;
	private TextView lastUpcCountView = null;
	private DragImageView cameraDragIcon;
	private TextView selectedLocationView;
	/**
	 * Holds the items and location code of the event last passed to loadCollectionInfo. Many
	 * methods read items.size() and locationCode from it, so it must be loaded before any refresh.
	 */
	private SummaryResult collectionData;
	private TextView upcDescView;
	private String selectedLocation = null;
	private TextView eventNumberView;
	private String scannedUpc = null;
	/**
	 * Event (standard) number shown in eventNumberView. saveScannedItem and the navigation
	 * handlers parse the number back from that view, so the field and the view must be kept equal.
	 */
	private int currentEventNumber = 1;
	/**
	 * Choices offered by the location picker. For an event that already has data,
	 * updateLocationOptions narrows it to that event's location plus "Shipper" when offered;
	 * otherwise it is a copy of defaultLocationOptions.
	 */
	private ArrayList<String> locationOptions = null;
	private ArrayList<String> defaultLocationOptions = null;
	private String locationTitle = null;
	private RelativeLayout lastUpcLayout = null;
	/**
	 * Number of UPCs saved in the current event. loadCollectionInfo and updateLastUpcInfo reload
	 * it, a save adds one, and the delete dialog takes one off.
	 */
	public int upcCount;
	/**
	 * Count seen by the previous updateLastUpcInfo call. A rise over this value is what triggers
	 * the delayed camera relaunch there.
	 */
	public int previousUpcCount;
	private ImageView deleteUpcImage = null;
	/**
	 * Shared ShelfSyncState instance that the question flow fills field by field and
	 * saveScannedItem writes. A field at -1 means the value was not collected.
	 */
	public ShelfSyncState currentRecord;
	private ScanHandler scanHandler = null;
	/**
	 * True from a successful outcome until resetForm, or until the manual field is cleared. While
	 * set, new scans are dropped and launchCameraForScanning does nothing.
	 */
	private boolean upcScanInProgress = false;
	// state to know this is the first save of the session
	private boolean isNewSession = true;
	/**
	 * Set at the first successful scan of a session. saveSessionRecord uses it as part of the key
	 * when it updates the End_Time of that session row.
	 */
	private long sessionStartTime = 0;
	private long sessionEndTime = 0;
	/**
	 * True when task rows already existed when the fragment was created. The first later save then
	 * runs performSync once inside its transaction and clears the flag.
	 */
	private boolean pendingReset = false;
	private ImageView scannerIcon = null;
	/**
	 * Set by the soft-check dialog's confirm button. validateField consumes it once for the field
	 * the popup is about, and onEditorAction clears it before a fresh submit.
	 */
	private boolean softCheckConfirmed = false;
	/**
	 * SQL that returns the newest Time_Stamp of the current event. The delete dialog runs it to
	 * find which record to remove.
	 */
	private String lastTimestampQuery;
	private TextView plusTextView = null;
	private ImageView nextImageView = null;
	private ImageView prevImageView = null;

	private BarcodeReader barcodeReader;
	private ScannerConnectTask symbolScannerTask;

	private TaskCollectionState selectedTask = null;

	// default attributes
	private Byte savedPrimaryAttr = -1;
	/**
	 * The saved attributes are boxed Bytes compared with -1 by unboxing. A value other than -1
	 * lets applyCollectionFlags fill the record instead of asking the question again.
	 */
	private Byte savedSecondaryAttr = -1;
	private int savedQuantity = -1;
	private int savedDips = -1;
	private int savedUnitsDeep = -1;
	/**
	 * True when the looked-up UPC has attributeType 2 or more. With vision scan on, the count rise
	 * after its save relaunches the camera.
	 */
	private boolean hasAttributes;
	/**
	 * Remembered perimeter value for the event, filled from perimeterValue.
	 */
	private int savedAttribute = -1;

	/**
	 * totalEvents and leastEvent are the first and second values returned by getStandardRange.
	 * They drive the navigation buttons and the number given to a new event.
	 */
	private int totalEvents = 0;
	private int leastEvent = 0;
	private String employeeId2 = null;
	/**
	 * 0 before the first resume, 2 after onResume, 1 after onPause, 3 while a plus-button location
	 * choice is pending, and -1 after that picker is confirmed or cancelled. Scans are dropped
	 * only at 1.
	 */
	private int scanState = 0;
	private CommonVisionScan visionScanFragment;
	/**
	 * Makes onResume open the vision camera on its own only once per fragment instance.
	 */
	private boolean cameraLaunchedOnStart;
	private DelayHandler timeoutHandler = null;
	/**
	 * Values of VAR fields the user has confirmed through the soft-check dialog, keyed by field
	 * name. validateField lets a stored value pass, and resetForm clears the map for each new UPC.
	 */
	private LinkedHashMap<String, String> enteredValues = null;
	private boolean cameraLaunchAllowed = true;
	private QualityCheckReceiver qualityCheckReceiver;
	/**
	 * Outlet type of the store. It decides supportedStore and is passed to lookupUpc for every
	 * scan.
	 */
	private String storeCode = null;
	private TaskDataSource taskManager;
	/**
	 * Rebuilt each time a picker is shown, one unchecked RadioListItem per option.
	 */
	private ArrayList<RadioListItem> radioOptions = null;

	/**
	 * Must be implemented by the host activity, because onAttach casts to it and a
	 * ClassCastException follows otherwise. It is called after every successful save.
	 */
	public interface ChangeCallback {
		public void onChanged();
	}

	/**
	 * Also cast from the activity in onAttach. It is used for scanner status toasts, with the
	 * duration in milliseconds.
	 */
	public interface ToastPresenter {
		public void showToast(String message, int duration);
	}

	/**
	 * Both callbacks are set to null in onDetach. Most calls check for null first, and the symbol
	 * scanner handlers catch the exception instead.
	 */
	private ChangeCallback changeCallback = null;
	private BtScanUtils btScanUtils;
	// supported store check happens in onCreate.
	private boolean supportedStore = false;

	/**
	 * Starts from getRemainingCount and rises by one per unrecognized UPC scanned here. Above 300,
	 * one warning is logged and shown, and unrecognizedAlerted stops repeats until onResume
	 * re-reads a count of 300 or less.
	 */
	private int unrecognizedCount = 0;
	private boolean unrecognizedAlerted = false;

	/**
	 * True from onCreate until updateBluetoothScannerState first finds the configured scanner
	 * bonded, so the status toast of that path is produced on the first call only.
	 */
	private boolean bluetoothConfigPending = false;
	private ToastPresenter toastPresenter = null;
	/**
	 * Limits each status toast to one per fragment instance. setScannerConnected also sets it, and
	 * the long-press path uses it to pick the scanner icon.
	 */
	private boolean bluetoothReadyToastShown = false;
	private AlertDialog scannerDialog = null;
	/**
	 * Rule chosen for the current UPC in handleBarcodeOutcome. needsAttributeCheck, hasPermission
	 * and showNextPendingQuestion read it, so they must not run before a recognized UPC has set
	 * it.
	 */
	private DefaultValidationRule collectionFlags = null;

	/**
	 * Timestamp of the last saved record, -1 until the first save. The delete dialog falls back to
	 * it when lastTimestampQuery is not yet built.
	 */
	private long lastScanTime = -1;
	/**
	 * True from a plus-button click until the location picker is confirmed or cancelled. The
	 * picker callback then advances the event.
	 */
	private boolean plusPending = false;
	private FrameLayout visionContainer = null;
	/**
	 * Task items built in createContentView. updateLocationOptions searches them for a location
	 * question offering "Shipper"; if they are null, the exception is caught and no "Shipper" is
	 * added.
	 */
	private ArrayList<TaskCollectionState> uiTasks = null;


	@Override
	public void onAttach(Activity activity) {
		// The activity must implement both callback interfaces. btScanUtils is created here
		// because onDetach needs it, and onCreate creates it again.
		super.onAttach(activity);
		changeCallback = (ChangeCallback) activity;
		toastPresenter = (ToastPresenter) activity;
		btScanUtils = new BtScanUtils(getActivity().getApplicationContext());
	}

	/**
	 * Lets a START_CONNECT broadcast start the connection only once per fragment instance.
	 */
	private boolean autoConnectPending = true;

	/**
	 * Status and data from the Bluetooth serial path. onStart registers it and onStop unregisters
	 * it, both only when the paired device is one that canHandleDevice rejects.
	 */
	private final BroadcastReceiver btScanStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,"btScanServiceReceiver BroadcastReceiver received");
			ScreenFragment.BTScanType scanStatus = (ScreenFragment.BTScanType) intent
					.getSerializableExtra("BT_SCAN_STATUS");
			if (scanStatus != null) {
				switch (scanStatus) {
				case CONNECTED:
					// A connected scanner makes the icon non-clickable, so a tap cannot start a
					// second connection.
					scannerIcon.setImageResource(R.drawable.bt_scanner_paired);
					scannerIcon.setClickable(false);
					break;
				case DISCONNECTED:
					scannerIcon
							.setImageResource(R.drawable.bt_scanner_not_paired);
					scannerIcon.setClickable(true);
					break;
				// On failure the icon image is left as it is, but it becomes tappable again so the
				// user can retry.
				case FAILED:
					if (scannerIcon != null) {
						scannerIcon.setClickable(true);
					}
					break;
				case START_CONNECT:

					// A broadcast arriving while the fragment is not resumed leaves
					// autoConnectPending set, so a later START_CONNECT can still connect.
					if (autoConnectPending && isResumed()) {
						autoConnectPending = false;
						connectBtScanner(scannerIcon);
					}
					break;
				case START_READ:
					// The scanned text arrives in the SCAN_DATA extra and goes through the same
					// gating as the other scanners.
					String scanData = intent
							.getStringExtra("SCAN_DATA");
					handleScannedData(scanData);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onDetach() {
		// For a paired Bluetooth scanner that canHandleDevice rejects, the service bound by the
		// long-press path is unbound here. Any exception is swallowed, so super.onDetach and the
		// clearing of the callbacks always run.
		try {
			String deviceName = btScanUtils.getPairedDeviceName();
			if (deviceName != null && btScanUtils.isBluetoothScanner() &&
			!btScanUtils.canHandleDevice(deviceName)) {
				getActivity().unbindService(this);
			}
		} catch (Exception e) {

		}
		super.onDetach();
		changeCallback = null;
		toastPresenter = null;
	}

	/**
	 * The confirm button sets softCheckConfirmed and submits again, so validateField stores the
	 * value this time. Cancel clears the field and reopens the popup for the same question.
	 */
	private void showSoftCheckDialog(final String key, final TextView textView) {
		showAlertDialogRes(R.string.softcheck_title,
				R.string.softcheck_message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						softCheckConfirmed = true;
						submitCollection();
					}
				}, null, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						softCheckConfirmed = false;
						textView.setText("");
						showPopup(popupState.title, null);
					}
				});
	}

	/**
	 * Deletes the newest record of the current event after the user confirms. Cancel only
	 * dismisses the dialog.
	 */
	private void showDeleteUpcDialog() {
		showAlertDialogRes(R.string.delete_upc_title,
				R.string.delete_upc_message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Cursor cursor = null;

						try {
							// Re-reading the newest Time_Stamp also finds records saved on an
							// earlier visit. Without a query, the dialog uses lastScanTime from
							// this instance's last save.
							if (lastTimestampQuery != null) {
								cursor = DatabaseManager.getInstance()
										.getCollectionDb()
										.rawQuery(lastTimestampQuery, null);
								if (cursor != null && cursor.moveToFirst()) {
									lastScanTime = cursor.getLong(0);
								}
							}

							// -1 means no record is known, and the confirm button then does
							// nothing.
							if (lastScanTime != -1) {
								// The arguments are a string resource text and the timestamp, and
								// deleteRecords matches its rows on them.
								String[] selectionArgs = {
										getActivity()
												.getResources()
												.getString(
														R.string.upc_text_for_selection_args),
										"" + lastScanTime };
								taskManager.deleteRecords(getActivity(),
										selectionArgs);
								upcCount--;
								// When the event becomes empty, the range is re-read. Only when
								// both values are 0 (no event has data left) does the counter
								// return to event 1.
								if (upcCount == 0) {
									ArrayList<Integer> standardRange = taskManager
											.getStandardRange(getActivity(),
													collectionKey);
									// reset the least and total events count
									// when reach count 0
									if (standardRange.size() > 1) {
										totalEvents = standardRange.get(0);
										leastEvent = standardRange.get(1);
									}
									if (totalEvents == 0 && leastEvent == 0) {
										currentEventNumber = 1;
										eventNumberView
												.setText(Integer
														.toString(currentEventNumber));
									}
								}
								// false here means the delayed camera launch in updateLastUpcInfo
								// does not fire, because the count has fallen rather than risen.
								refreshDisplay(false);
								// update the sign off menu status
								checkSignOffState();
							}
						} catch (Exception ex) {
							// Any failure is only printed. The cursor is still closed in finally,
							// and the dialog closes regardless.
							ex.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
				}, null, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * With no saved event (totalEvents 0), the location is cleared and the picker opens. Otherwise
	 * both later branches show the description of the loaded event's location code, with the
	 * unknown-location text for an empty description.
	 */
	private void updateLocationDisplay() {
		// show new location
		if (totalEvents == 0) {
			selectedLocation = "";
			selectedLocationView.setText("");
			// show location picker
			showLocationPicker(false);
		} else if (currentEventNumber == totalEvents) {
			selectedLocation = taskManager
					.getDescriptionByCode(optionsProvider.getPrimaryTile(),
							collectionData.locationCode);
			if (selectedLocation.equals("")) {
				selectedLocationView.setText(getResources().getString(
						R.string.qc_unknown_location));
			} else {
				selectedLocationView.setText(selectedLocation);
			}
		} else if (currentEventNumber != totalEvents) {
			selectedLocation = taskManager
					.getDescriptionByCode(optionsProvider.getPrimaryTile(),
							collectionData.locationCode);
			if (selectedLocation.equals("")) {
				selectedLocationView.setText(getResources().getString(
						R.string.qc_unknown_location));
			} else {
				selectedLocationView.setText(selectedLocation);
			}
		}
		eventNumberView.setText(Integer.toString(currentEventNumber));
	}

	/**
	 * skipRead true (the plus button) resets the options to the defaults whatever the event holds.
	 * loadCollInfo true first reloads collectionData for eventNum; the rest reads only the loaded
	 * data.
	 */
	private void updateLocationOptions(int eventNum, boolean skipRead,
			boolean loadCollInfo) {
		if (loadCollInfo) {
			// update summary
			loadCollectionInfo(eventNum);
		}
		// The label is rewritten only when the current selection is still one of the options;
		// otherwise it is left as it is.
		if (isCollectionEmpty(eventNum) || skipRead) {
			locationOptions = new ArrayList<String>(defaultLocationOptions);
			if (selectedLocationView != null
					&& locationOptions
							.contains(selectedLocation)) {
				if (selectedLocation.equals("")) {
					selectedLocationView.setText(getResources().getString(
							R.string.qc_unknown_location));
				} else {
					selectedLocationView.setText(selectedLocation);
				}
			}
		} else {

			// For an event that already has data, the options shrink to that event's own location,
			// so the location cannot be switched except to "Shipper".
			if (hasCollectionInfo()) {
				String location = taskManager
						.getDescriptionByCode(optionsProvider.getPrimaryTile(),
								collectionData.locationCode);
				if (location.equals("")) {
					location = getResources().getString(
							R.string.qc_unknown_location);
				}
				// Filling the list with the existing location
				locationOptions.clear();
				// The list is replaced by a new one rather than reused, so copies made earlier
				// (for example in showLocationPicker) are not affected.
				locationOptions = new ArrayList<String>();
				locationOptions.add(location);
				// Add "Shipper" when a location question offers it
				try {
					// Any exception, such as uiTasks being null, is swallowed, and the list keeps
					// only the event's location.
					for (TaskCollectionState item : uiTasks) {
						if ((item.displayType
								.equals(TaskSetupContract.DisplayCollectionType.QUESTION))
								&& (item.title.equals("Display Location"))
								&& (item.names.contains("Shipper"))) {

							for (String text : item.names) {
								if (text.equals("Shipper")) {
									locationOptions.add("Shipper");
									break;
								}
							}
						}
					}
				} catch (Exception e) {

				}

			} else {
				locationOptions.clear();
				locationOptions = new ArrayList<String>(defaultLocationOptions);
			}
			// When the selection is not in the narrowed list, the event's stored location replaces
			// it. Example: with the selection "Aisle" and the options [Perimeter, Shipper], the
			// label shows the event's location description instead.
			if (selectedLocationView != null) {
				if (locationOptions.contains(selectedLocation)) {
					if (selectedLocation.equals("")) {
						selectedLocationView.setText(getResources().getString(
								R.string.qc_unknown_location));
					} else {
						selectedLocationView.setText(selectedLocation);
					}
				} else if (collectionData != null
						&& collectionData.items.size() > 0) {
					selectedLocation = taskManager
							.getDescriptionByCode(optionsProvider.getPrimaryTile(),
									collectionData.locationCode);
					if (selectedLocation.equals("")) {
						selectedLocationView.setText(getResources().getString(
								R.string.qc_unknown_location));
					} else {
						selectedLocationView.setText(selectedLocation);
					}
				}
			}
		}
	}

	private void updateNavigationButtons() {
		// Previous shows only when leastEvent is positive and the counter is above it. Example:
		// leastEvent 1, current 3 shows it; leastEvent 0 hides it at any counter.
		if (currentEventNumber > leastEvent && leastEvent > 0) {
			prevImageView.setVisibility(View.VISIBLE);
		} else {
			prevImageView.setVisibility(View.GONE);
		}
		if (currentEventNumber < totalEvents) {
			nextImageView.setVisibility(View.VISIBLE);
		} else {
			nextImageView.setVisibility(View.GONE);
		}
		// Plus replaces next when the event has UPCs, is the last saved event and is below the
		// task's event limit. Example: totalEvents 3, current 3, limit 5, upcCount 2 shows plus
		// and hides next.
		if (upcCount > 0 && currentEventNumber == totalEvents
				&& currentEventNumber < getEventCount(taskNumber)) {
			plusTextView.setVisibility(View.VISIBLE);
			nextImageView.setVisibility(View.GONE);
		} else {
			plusTextView.setVisibility(View.GONE);
		}
	}

	private void updateLastUpcInfo(boolean refreshLastScan,
			Boolean isCalledFromOnResume) {
		// true reloads the last UPC from collectionData; false keeps the values
		// handleBarcodeOutcome set and the upcCount saveScannedItem raised.
		if (refreshLastScan) {
			lastUpcCode = null;
			lastUpcDesc = null;
			upcCount = collectionData.items.size();
			if (collectionData != null && upcCount > 0) {
				// get the last updated
				UPCCollectionInfo temp = collectionData.items.get(0);
				if (temp != null) {
					lastUpcCode = temp.upc;
					lastUpcDesc = temp.description;
					// The clause is built from the newest item's week, store and standard, so the
					// delete dialog can later look up the newest Time_Stamp of this event.
					String timestampStr = "IRI_Week = '" + temp.week
							+ "' AND Store_Number = '" + temp.storeNumber
							+ "' AND Standard = '" + temp.standard + "'";
					lastTimestampQuery = "Select max(Time_Stamp) from IC008000 WHERE "
							+ timestampStr;
				}
			}
		}
		// The row is hidden first and shown again only when the count is above zero.
		lastUpcLayout.setVisibility(View.GONE);
		if (upcCount > 0) {
			lastUpcLayout.setVisibility(View.VISIBLE);
			lastUpcDataView.setText(getActivity().getResources().getString(
					R.string.last_upc_upcdata_bar)
					+ " " + lastUpcCode);
			lastUpcDataDescView.setText(lastUpcDesc);
			lastUpcCountView.setText(getActivity().getResources().getString(
					R.string.count_with_colon)
					+ " " + upcCount);
		}
		// The camera relaunches 100 ms later when a save raised the count for a UPC with
		// attributes and vision scan is on, or when the caller passes true (event navigation).
		// Updating previousUpcCount afterwards makes each rise trigger once.
		if ((upcCount > previousUpcCount && hasAttributes == true && btScanUtils.isVisionScanEnabled())
				|| isCalledFromOnResume == true) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					launchCameraForScanning();
				}
			}, 100);
		}
		previousUpcCount = upcCount;
	}

	private void saveSessionRecord() {
		// End_Time is set on every save, so the session row always carries the time of the latest
		// save.
		sessionEndTime = System.currentTimeMillis();
		// The first save of a session inserts the event row with start and end times, status XMT,
		// Transmitted false, device and scanner identifiers and the stored latitude and longitude.
		// QualityCheckReceiver sets isNewSession again, so the next save starts a new row.
		if (isNewSession) {
			ContentValues cv = new ContentValues();
			cv.put("Task_Number", taskNumber);
			cv.put("IRI_Week", weekNumber);
			cv.put("Emp_ID", AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId);
			cv.put("Store_Number", storeNumber);
			cv.put("Device_ID", DeviceUtil.getDeviceId(getActivity()));
			cv.put("Start_Time", sessionStartTime);
			cv.put("End_Time", sessionEndTime);
			cv.put("Task_Event_Status", "XMT");
			cv.put("Transmitted", false);
			cv.put("Device_Serial_Number", DeviceUtil.getSerialNumber(getActivity()));
			cv.put("Scanner_Serial_Number", DeviceUtil.getDeviceInfo(getActivity()));
			cv.put("Lattitude", IRIApplication.preferences
							.getString("latitude", ""));
			cv.put("Longitude", IRIApplication.preferences
							.getString("longitude", ""));
			getActivity().getContentResolver().insert(CollectionProvider.eventsUri, cv);
			isNewSession = false;
		} else {
			// Later saves update only End_Time on the row matched by task, week, store, device id
			// and sessionStartTime. That is the same start time the insert used, so
			// sessionStartTime must not change mid-session.
			ContentValues cv = new ContentValues();
			cv.put("End_Time", sessionEndTime);
			String criteria = "Task_Number=" + taskNumber
					+ " AND IRI_Week=" + weekNumber
					+ " AND Store_Number=" + storeNumber
					+ " AND Device_ID='" + DeviceUtil.getDeviceId(getActivity()) + "' AND Start_Time=" + sessionStartTime;
			getActivity().getContentResolver().update(
					CollectionProvider.eventsUri, cv, criteria, null);
		}
	}

	/**
	 * Walks otherTaskItems in order: the VAR named by key takes the entered value, and the items
	 * after it decide what happens next. The method returns the first later item with no row yet,
	 * to be asked next, or null. It saves only when nothing after the key still waits. Example:
	 * [Facings, Units Deep, Units High] with key Facings returns Units Deep; with key Units Deep,
	 * Units High is last, gets 1, and the record is saved.
	 */
	private TaskCollectionState applyVariableValue(String data, String key) {
		boolean runOnce = false;
		boolean failure = false;
		int index = 0;
		TaskCollectionState found = null;
		for (TaskCollectionState item : otherTaskItems) {
			index++;
			if (item.displayType == TaskSetupContract.DisplayCollectionType.VAR
					&& item.name.equals(key)) {
				int value = 0;
				if (data != null && !data.equals("")) {
					// Empty or null text counts as 0; non-numeric text makes parseInt throw
					// NumberFormatException.
					value = Integer.parseInt(data);
				}
				ShelfCell var = item.shelfCell;
				String zeroAllowed = var.zeroAllowed;
				int end = var.upperLimit;
				int start = var.lowerLimit;
				// With zeroAllowed "Y", 0 is accepted even below lowerLimit. Example with lowerLimit 1, upperLimit 99:
				// "Y" stores 0 and skips 100; "N" skips 0.
				int lowest = zeroAllowed.equals("Y") ? 0 : 1;

				if (value < start && value >= lowest) {
					setVariableValue(item, value);
				} else if (value > end || value < start) {
					continue;
				} else {
					setVariableValue(item, value);
				}
				runOnce = true;
			} else if (runOnce) {
				// "Units High" is filled with 1 instead of being asked. It clears failure only
				// when it is the last item in the list.
				if ((item.name != null) && item.name.equals("Units High")) {
					failure = index != otherTaskItems.size();
					setVariableValue(item, 1);
				} else if (rowViews.containsKey(item.name) == false) {
					// more data needs to be entered before saving
					failure = true;
					found = item;
					break;
				} else {
					// A later item that already has a row also blocks the save.
					failure = true;
				}
			}
		}

		// Saving needs both an accepted value for key and no later item still waiting.
		if (runOnce && !failure) {
			saveScannedItem();
		}
		return found;
	}

	/**
	 * Builds or reuses a two-option radio row for key, so answering again updates the same row
	 * instead of adding another. options must hold at least two entries; the row shows the first
	 * two.
	 */
	private void showYesNoOption(TaskCollectionState item,
			int defaultLayoutResource, final String title, final String selected,
			final ArrayList<String> options) {
		final String key = item.name;
		View rowView = null;
		if (!rowViews.containsKey(key)) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(defaultLayoutResource, container, false);
			container.addView(rowView);
			rowViews.put(key, rowView);
		} else {
			rowView = rowViews.get(key);
		}

		TextView label = (TextView) rowView.findViewById(R.id.popTextView);
		final TextView opt1 = (TextView) rowView
				.findViewById(R.id.yesOptiontv);
		final TextView opt2 = (TextView) rowView
				.findViewById(R.id.noOptiontv);

		final RadioButton firstRadio = (RadioButton) rowView
				.findViewById(R.id.yesRadio);

		final RadioButton secondRadio = (RadioButton) rowView
				.findViewById(R.id.noRadio);

		label.setText(title);
		opt1.setText(options.get(0).toString());
		opt2.setText(options.get(1).toString());
		firstRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each listener sets the pair to opposite states. CompoundButton notifies
						// only on a real state change, so the two listeners stop after one round.
						firstRadio.setChecked(isChecked);
						secondRadio.setChecked(!isChecked);

					}
				});

		secondRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						firstRadio.setChecked(!isChecked);
						secondRadio.setChecked(isChecked);
					}
				});

		// selected equal to the first option checks the first radio; any other value, including
		// null, checks the second.
		if (options.get(0).toString().equals(selected)) {
			firstRadio.setChecked(true);
			secondRadio.setChecked(false);
		} else {
			firstRadio.setChecked(false);
			secondRadio.setChecked(true);
		}
	}

	private void showCountQuestion(TaskCollectionState item) {
		// With no rows yet this is the first question of the UPC, and the error tone serves as the
		// audible prompt.
		if (rowViews.size() == 0) {
			playErrorTone();
		}
		onOptionSelected(optionsProvider.getSummaryTile().names, optionsProvider.getSummaryTile().title);
	}

	private void showTaskRow(TaskCollectionState current) {
		String cat = current.name;
		boolean showNextQuestion = false;
		// Only a VAR that has no row yet is asked here; every other item passes straight to
		// showNextQuestion.
		showNextQuestion = (rowViews.containsKey(cat) || current.displayType != TaskSetupContract.DisplayCollectionType.VAR) ? true
				: false;
		if (!showNextQuestion) {
			// "Variable 1" is asked as the footer tile's choice list instead of a number row.
			if (cat.equals("Variable 1")) {
				if (rowViews.size() == 0 ) {
					playErrorTone();
				}

				onOptionSelected(optionsProvider.getFooterTile().names,
						optionsProvider.getFooterTile().name);
			} else {
				// Other VARs get an input row labelled with the field name; "Display Inventory"
				// uses the inventory string resource instead.
				View rowView = ((LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.upc_data_collection_item_layout, container,
						false);

				TextView label = (TextView) rowView
						.findViewById(R.id.data_collection_label);
				final TextView inputText = (TextView) rowView
						.findViewById(R.id.data_collection_input_text);
				if (cat.equals("Variable 1")) {
					label.setText("Dips");
				} else if (cat.equals("Display Inventory")) {
					label.setText(getActivity().getResources().getString(
							R.string.inventory));
				} else {
					label.setText(cat);
				}

				container.addView(rowView);
				TextView input = getInputText(rowView);

				// The tone marks the first question of this UPC only.
				if (rowViews.size() == 0) {
					playErrorTone();
				}
				// pendingKey makes the layout listener set in createContentView open the number
				// popup for this row once it is laid out.
				pendingKey = cat;
				rowViews.put(current.name, rowView);
				final String key = cat;

				// Tapping the row reopens the popup with the text already entered.
				input.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showPopup(key, inputText.getText().toString());
					}
				});
			}
		}

		if (showNextQuestion) {
			showNextQuestion();
		}
	}

	/**
	 * The summary question goes first when it is present and unanswered; otherwise
	 * showNextPendingQuestion takes over. A question counts as answered once rowViews has an entry
	 * under its title.
	 */
	private void showNextQuestion() {
		boolean noMoreQuestions = true;
		for (TaskCollectionState item : otherTaskItems) {
			if (item.displayType == TaskSetupContract.DisplayCollectionType.QUESTION
					&& item.title != null
					&& item.title.equals(optionsProvider.getSummaryTile().title)
					&& !rowViews.containsKey(item.title)) {

				showCountQuestion(item);
				noMoreQuestions = false;
				break;
			}
		}
		if (noMoreQuestions) {
			showNextPendingQuestion();
		}

	}

	/**
	 * Finds the first unanswered question other than the summary. Header, detail, note, action and
	 * hint questions are skipped when their condition fails, and the search then moves on to later
	 * items. Any other title opens the closing tile. When nothing is left to ask, the record is
	 * saved.
	 */
	private void showNextPendingQuestion() {
		boolean noMoreQuestions = true;
		for (TaskCollectionState item : otherTaskItems) {
			if (item.displayType == TaskSetupContract.DisplayCollectionType.QUESTION
					&& item.title != null
					&& !item.title.equals(optionsProvider.getSummaryTile().title)
					&& !rowViews.containsKey(item.title)) {
				if (item.title.equals(optionsProvider.getHeaderTile().title)) {
					// The header question depends on needsAttributeCheck, so a detail answer above
					// 20 removes it.
					if (!needsAttributeCheck()) {
						continue;
					}
					if (rowViews.size() == 0) {
						playErrorTone();
					}
					onOptionSelected(optionsProvider.getHeaderTile().names,
							optionsProvider.getHeaderTile().title);
				} else if (item.title.equals(optionsProvider.getDetailTile().title)) {
					if (!collectionFlags.askAlternateType) {
						continue;
					}
					if (rowViews.size() == 0) {
						playErrorTone();
					}
					onOptionSelected(optionsProvider.getDetailTile().names,
							optionsProvider.getDetailTile().title);
				} else if (item.title.equals(optionsProvider.getNoteTile().title)) {
					// Note, action and hint are asked only when follow-up is on and the primary
					// attribute equals 5, 6 or 7 respectively.
					if (!hasPermission(5)) {
						continue;
					}
					if (rowViews.size() == 0) {
						playErrorTone();
					}
					onOptionSelected(optionsProvider.getNoteTile().names,
							optionsProvider.getNoteTile().title);
				} else if (item.title.equals(optionsProvider.getActionTile().title)) {
					if (!hasPermission(6)) {
						continue;
					}
					if (rowViews.size() == 0) {
						playErrorTone();
					}
					onOptionSelected(optionsProvider.getActionTile().names,
							optionsProvider.getActionTile().title);
				} else if (item.title.equals(optionsProvider.getHintTile().title)) {
					if (!hasPermission(7)) {
						continue;
					}
					if (rowViews.size() == 0) {
						playErrorTone();
					}
					onOptionSelected(optionsProvider.getHintTile().names,
							optionsProvider.getHintTile().title);
				} else {
					if (rowViews.size() == 0) {
						playErrorTone();
					}
					onOptionSelected(optionsProvider.getClosingTile().names,
							optionsProvider.getClosingTile().title);
				}
				noMoreQuestions = false;
				break;
			}
		}
		if (noMoreQuestions) {
			saveScannedItem();
		}

	}

	/**
	 * QUESTION items match on title and VAR items on name; the first match is returned, and null
	 * when none matches.
	 */
	private TaskCollectionState findTaskByKey(String key) {
		for (TaskCollectionState item : otherTaskItems) {
			if (item.displayType == TaskSetupContract.DisplayCollectionType.QUESTION) {
				if (item.title != null && item.title.equals(key)) {
					return item;
				}
			} else if (item.displayType == TaskSetupContract.DisplayCollectionType.VAR
					&& item.name.equals(key)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Handles data from the Bluetooth broadcast path with the same gating as ScanHandler, but
	 * empty data is ignored and the entry type is always "S".
	 */
	private void handleScannedData(String scannedData) {
		Log.d(TAG, "Time is: " + System.currentTimeMillis());
		if (getActivity() != null) {

			if (scanEnabled == true) {
				if (upcScanInProgress != true && scanState != 1) {
					Log.d(TAG,"upcHandler run called");
					if (scannedData.length() > 0) {
						Log.d(TAG,"onSerialRead Scanned data "+scannedData);
						currentRecord.entryType = "S";
						CollectionDatabase.getInstance(getActivity()).submitBarcode(scannedData, "S", false, false);
					} else {
						Log.d(TAG,"Scanned data empty "+scannedData);
					}
				}
			} else {
				playErrorTone();
			}
			// Played whether or not the scan was accepted, as in ScanHandler.
			if (pendingPromptTone == true) {
				playPromptTone();
			}
		} else {
			Log.i("DisplayColFragment",
					"####### Ignoring the scan data #########");
		}
	}

	private void resetForm() {
		// The question list and rowViews are replaced with new objects, so a loop still holding
		// the old ones is not disturbed. Identity fields such as store, week and employee, set in
		// onCreate, are kept.
		otherTaskItems = new ArrayList<TaskCollectionState>();
		manualUpcEdit.setText("");
		upcDescView.setText("");
		rowViews = new LinkedHashMap<String, View>();
		currentRecord.upc = "";
		currentRecord.timestamp = -1;
		currentRecord.quantity = -1;
		currentRecord.dips = -1;
		currentRecord.displayInventory = -1;
		currentRecord.voidCount = -1;
		currentRecord.facings = -1;
		currentRecord.unitsDeep = -1;
		currentRecord.unitsHigh = -1;
		currentRecord.perimeterValue = -1;
		currentRecord.primaryAttribute = (byte) -1;
		currentRecord.secondaryAttribute = (byte) -1;
		currentRecord.entryType = null;
		container.removeAllViews();
		enteredValues.clear();
		// Clearing both flags lets the next scan in, and enabling the field allows manual entry
		// again.
		upcScanInProgress = false;
		pendingPromptTone = false;
		manualUpcEdit.setEnabled(true);
	}

	/**
	 * Removes the vision overlay and hides its container. The visionScanFragment reference is
	 * kept, so the overlay is removed again on later calls.
	 */
	private void dismissVisionScan() {
		if (visionScanFragment != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(visionScanFragment);
			transaction.commit();
			visionContainer.setVisibility(View.GONE);
		}
	}

	private void configureBluetoothScanner() {
		Log.i(TAG,"@@@@@@@@@@ configureBluetoothScanner @@@@@@@@@@");
		String scannerAddress = SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress();
		// canUseBluetoothDevice compares the stored address with the names of the bonded devices.
		if (canUseBluetoothDevice(scannerAddress)) {
			if (btScanUtils.isNamedScannerBonded(scannerAddress)) {
				// The config carries the app name and scanHandler, so data from this scanner
				// arrives through ScanHandler.handleMessage.
				ScannerConfigFactory.BluetoothScannerConfig config = (ScannerConfigFactory.BluetoothScannerConfig) ScannerConfigFactory.getInstance().createConfig(IScannerManager.ScannerType.BLUETOOTH_SCANNER);
				config.address = SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress();
				config.name = getActivity().getString(R.string.app_name);
				config.setHandler(scanHandler);
				Log.i(TAG,"@@@@@@@ Calling init scanner for Bt device : "+config.address);
				CollectionDatabase.getInstance(getActivity()).connectScanner(config);
			}
			else
			{
				if (scannerDialog != null) {
					// When the error dialog is already showing, the method returns; otherwise any
					// old dialog is cancelled before a new one is shown.
					if (scannerDialog.isShowing()) return;
					scannerDialog.cancel();
					scannerDialog = null;
				}
				// Cancelling this dialog finishes the activity through FinishOnCancelListener.
				scannerDialog = DialogHelper.showOkDialogFromResources(getActivity(), R.string.scanner_not_in_spp_mode_error_title, R.string.scanner_not_in_spp_mode_error_msg, null,
						new FinishOnCancelListener(getActivity()));
			}
		}
	}

	private void configureCameraScanner() {
		Log.i(TAG, "@@@@@@@@@@ configureCameraScanner @@@@@@@@@@");
		ScannerConfigFactory.CameraScannerConfig cameraConfig = (ScannerConfigFactory.CameraScannerConfig) ScannerConfigFactory.getInstance().createConfig(IScannerManager.ScannerType.DEVICE_CAMERA);
		// The camera scanner is given its layout and the viewfinder and preview view ids to use.
		cameraConfig.layoutId = R.layout.scanner_layout;
		cameraConfig.viewfinderId = R.id.viewfinder_view;
		cameraConfig.previewId = R.id.preview_view;
		cameraConfig.setContext(getActivity());
		CollectionDatabase.getInstance(getActivity()).connectScanner(cameraConfig);
	}

	private void connectBtSdkDevice() {

		Log.d(TAG, "connectBTSD");
		String selectedDeviceName = btScanUtils.getPairedDeviceName();
		if (selectedDeviceName != null && btScanUtils.isBluetoothScanner()) {
			// connectScanner(null) is called before the activity is set as the scanner listener;
			// onResume uses the same order.
			CollectionDatabase.getInstance(getActivity()).connectScanner(
					null);
			CollectionDatabase.getInstance(getActivity()).setScannerListener(
					(ScannerListener) getActivity());
			if (btScanUtils.canHandleDevice(selectedDeviceName)) {
				Log.d(TAG, "SDK CONNECTION FLOW");
				updateBluetoothScannerState();
			}
		}
	}

	/**
	 * Removes the newest XMT session row for this task, week and store. The sort argument
	 * "Start_Time DESC LIMIT 1" picks that row. The delete matches on its start and end times and
	 * is skipped when either is 0.
	 */
	private void deleteSessionRecord() {
		String project = "Task_Number" + "=" + taskNumber + " AND "
				+ "IRI_Week" + "=" + weekNumber + " AND " + "Store_Number"
				+ "=" + storeNumber + " AND " + "Task_Event_Status"
				+ "='XMT'";
		String[] projection = { "Start_Time", "End_Time" };
		long startTime = 0;
		long endTime = 0;
		Cursor cursor = getActivity().getContentResolver().query(CollectionProvider.eventsUri, projection, project,
				null, "Start_Time DESC LIMIT 1");
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				int indexStartTime = cursor.getColumnIndex("Start_Time");
				int indexEndTime = cursor.getColumnIndex("End_Time");
				startTime = cursor.getLong(indexStartTime);
				endTime = cursor.getLong(indexEndTime);
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		if (startTime != 0 && endTime != 0) {
			String criteria = "Start_Time=" + startTime + " AND "
					+ "End_Time=" + endTime;
			getActivity().getContentResolver().delete(CollectionProvider.eventsUri, criteria, null);
		}

	}

	private void updateBluetoothScannerState() {
		String scannerAddress = SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress();
		// Only the fixed marker address takes the device-list path; any other address goes through
		// the bonded serial-scanner path and configureBluetoothScanner.
		if (scannerAddress.contentEquals("@@@$$$")) {
			if (canUseBluetoothDevice(scannerAddress)) {
					if (IRIApplication.btDevice == null) {
						((IRICollectionBaseActivity) getActivity()).addDeviceListener((IRICollectionBaseActivity)getActivity());
						// The operational mode and detection are set before the list is refreshed,
						// and a listed scanner whose name equals the marker is kept in the
						// process-wide IRIApplication.btDevice.
						IRIApplication.scannerSdk.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
						IRIApplication.scannerSdk.dcssdkEnableAvailableScannersDetection(IRIApplication.scannerDetection);

						((IRIBaseActivity) getActivity()).refreshScannerList();
						for (ScannerInfo info : ((IRICollectionBaseActivity) getActivity()).getScannerList()) {
							BluetoothDeviceInfo btDeviceInfo = new BluetoothDeviceInfo(info.getId(), info.getName());

							if (btDeviceInfo.getName().contentEquals("@@@$$$")) {
								IRIApplication.btDevice = btDeviceInfo;
							}
						}
					}
					// When connected, the icon shows paired and the ready toast runs once.
					// Otherwise the icon invites a tap, a 30-second configure toast runs once, and
					// a connect task starts unless the app already counts a scanner as connected.
					if ((IRIApplication.btDevice != null) && IRIApplication.btDevice.isConnected()) {
						((IRICollectionBaseActivity) getActivity()).enableScannerDetection(true);
							scannerIcon
									.setImageResource(R.drawable.bt_scanner_paired);
						scannerIcon.setClickable(false);
						if (!bluetoothReadyToastShown) {
							if (toastPresenter != null) {
								toastPresenter.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
							}
							bluetoothReadyToastShown = true;
						}
					}

					else {
						scannerIcon
									.setImageResource(R.drawable.bt_scanner_not_paired);
						scannerIcon.setClickable(true);
						Log.i("shelf display", "@@@@@ Scanner is not connected @@@@@");

						if (!bluetoothReadyToastShown) {
							if (toastPresenter != null) {
								toastPresenter.showToast(getActivity().getResources().getString(R.string.bt_symbol_scanner_configure_toast), 30000);
							}
							bluetoothReadyToastShown = true;
						}
						if (!IRIApplication.scannerConnected) {
							symbolScannerTask = new ScannerConnectTask(IRIApplication.btDevice, getActivity(), false);
							symbolScannerTask.execute();
						}
					}

			}

		} else {
			// bluetoothConfigPending limits this status report to the first call after onCreate.
			// It is cleared only when the configured scanner is bonded.
			if (bluetoothConfigPending && canUseBluetoothDevice(scannerAddress)) {
				if (btScanUtils.isNamedScannerBonded(scannerAddress)) {
					if (CollectionDatabase.getInstance(getActivity())
							.getConnectedScanner() == null) {
						Log.i(TAG, "@@@@@ Scanner is not connected @@@@@");

						if (!bluetoothReadyToastShown) {
							if (toastPresenter != null) {
								toastPresenter.showToast(getActivity().getResources()
										.getString(R.string.bt_scanner_configure_toast), 30000);
							}
							bluetoothReadyToastShown = true;
						}
					} else {
						Log.i(TAG, "@@@@ Scanner is already connected @@@@");
							scannerIcon
									.setImageResource(R.drawable.bt_scanner_paired);
						scannerIcon.setClickable(false);
						if (!bluetoothReadyToastShown) {
							if (toastPresenter != null) {
								toastPresenter.showToast(getActivity().getResources()
										.getString(R.string.bt_scanner_ready_toast), 5000);
							}
							bluetoothReadyToastShown = true;
						}
					}
					bluetoothConfigPending = false;
				}

			}
			// Runs on every call on this path, whether or not the status report above ran.
			configureBluetoothScanner();
		}
	}

	/**
	 * Adds the questions the given flags ask for, and fills the record with
	 * saved values or -1 for the others.
	 *
	 * @param flags
	 */
	private void applyCollectionFlags(DefaultValidationRule flags) {
		// taskItems indices follow the tile order collected in onCreate. Items are appended in
		// this order, which is the order the questions are asked in.
		if (flags.askDisplayInventory) {
			otherTaskItems.add(taskItems.get(0));
		} else {
			currentRecord.displayInventory = -1;
		}

		if (flags.askVoid) {
			otherTaskItems.add(taskItems.get(1));
		} else {
			currentRecord.voidCount = -1;
		}

		if (flags.askFacings) {
			otherTaskItems.add(taskItems.get(3));
		} else {
			currentRecord.facings = -1;
		}

		if (flags.askUnitsDeep) {
			// A value saved for the event fills the record and skips the question; only -1 adds it
			// to the list.
			if (savedUnitsDeep == -1) {
				otherTaskItems.add(taskItems.get(4));
			} else {
				currentRecord.unitsDeep = savedUnitsDeep;
			}
		} else {
			currentRecord.unitsDeep = -1;
		}

		if (flags.askUnitsHigh) {
			otherTaskItems.add(taskItems.get(5));
		} else {
			currentRecord.unitsHigh = -1;
		}

		if (flags.askDips) {
			if (savedDips == -1) {
				otherTaskItems.add(taskItems.get(2));
			} else {
				currentRecord.dips = savedDips;
			}
		} else {
			currentRecord.dips = -1;
		}

		if (flags.askQuantity) {
			if (savedQuantity == -1) {
				otherTaskItems.add(taskItems.get(6));
			} else {
				currentRecord.quantity = savedQuantity;
			}
		} else {
			currentRecord.quantity = -1;
		}

		if (flags.askAlternateType) {
			if (savedPrimaryAttr == -1) {
				otherTaskItems.add(taskItems.get(7));
			} else {
				currentRecord.primaryAttribute = savedPrimaryAttr;
			}
		} else {
			currentRecord.primaryAttribute = (byte) -1;
		}

		if (flags.askType) {
			// With askType on, the item at index 8 is added unless a primary attribute is saved.
			// With askType off but askAlternateType on, it is added anyway.
			if (savedPrimaryAttr == -1) {
				otherTaskItems.add(taskItems.get(8));
			} else {
				currentRecord.primaryAttribute = savedPrimaryAttr;
			}
		} else {
			if (flags.askAlternateType) {
				otherTaskItems.add(taskItems.get(8));
			} else {
				currentRecord.primaryAttribute = (byte) -1;
			}
		}
		if (flags.askFollowUp) {
			// Follow-up adds three items together; a saved secondary attribute skips all three.
			if (savedSecondaryAttr == -1) {
				otherTaskItems.add(taskItems.get(9));
				otherTaskItems.add(taskItems.get(10));
				otherTaskItems.add(taskItems.get(11));
			} else {
				currentRecord.secondaryAttribute = savedSecondaryAttr;
			}
		} else {
			currentRecord.secondaryAttribute = (byte) -1;
		}
		String location = selectedLocationView.getText().toString();
		// Perimeter is asked when the location label reads "Perimeter", or reads "Shipper" while
		// the first option is "Perimeter" (an event located at Perimeter with Shipper appended).
		if (flags.askPerimeter && (location.equals("Perimeter") || (locationOptions.get(0)
				.equals("Perimeter") && location.equals("Shipper")))) {
			if (savedAttribute == -1) {
				otherTaskItems.add(taskItems.get(12));
			} else {
				currentRecord.perimeterValue = savedAttribute;
			}
		} else {
			currentRecord.perimeterValue = -1;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the first updateBluetoothScannerState call produce its status toast.
		bluetoothConfigPending = true;
		taskManager = TaskManager.getInstance();
		try {
			employeeId2 = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId;
		} catch (Exception ex) {
			ex.printStackTrace();
			employeeId2 = "";
		}
		btScanUtils = new BtScanUtils(getActivity().getApplicationContext());
		currentRecord = ShelfSyncState.getInstance();
		optionsProvider = ShelfTileRegistry.getInstance(getActivity());
		optionsProvider.loadTiles(taskNumber, storeNumber);
		// Each extra is -1 when absent, and a missing total or least event is then read from the
		// database.
		currentEventNumber = getActivity().getIntent().getIntExtra("EventNumber", -1);
		totalEvents = getActivity().getIntent().getIntExtra("totalevents", -1);
		leastEvent = getActivity().getIntent().getIntExtra("leastevent", -1);
		ArrayList<TaskCollectionState> temp = optionsProvider.getAllTiles();
		ArrayList<Integer> standardRange = null;
		taskItems = new ArrayList<TaskCollectionState>();
		otherTaskItems = new ArrayList<TaskCollectionState>();
		storeCode = taskManager.getOutletType(storeNumber);
		unrecognizedCount = taskManager.getRemainingCount(getActivity(),
				collectionKey);

		if (totalEvents == -1 || leastEvent == -1) {
			standardRange = taskManager.getStandardRange(getActivity(),
					collectionKey);
		}
		// With fewer than two range values, totalEvents and leastEvent stay -1.
		if (totalEvents == -1) {
			if (standardRange.size() > 1) {
				totalEvents = standardRange.get(0);
			}
		}
		if (leastEvent == -1) {
			if (standardRange.size() > 1) {
				leastEvent = standardRange.get(1);
			}

		}
		// A missing event number opens a new event after the last one. Example: totalEvents 4
		// gives 5; totalEvents -1 gives 0, which becomes 1.
		if (currentEventNumber == -1) {
			currentEventNumber = totalEvents + 1;
			if (currentEventNumber == 0)
				currentEventNumber = 1;
		}

		// Loaded before the location is chosen, because the fallback below reads collectionData.
		loadCollectionInfo(currentEventNumber);
		locationOptions = new ArrayList<String>(optionsProvider.getPrimaryTile().names);
        defaultLocationOptions = new ArrayList<String>(optionsProvider.getPrimaryTile().names);
		locationTitle = optionsProvider.getPrimaryTile().title;
		Enumeration<TaskCollectionState> e = Collections.enumeration(temp);
		while (e.hasMoreElements()) {
			TaskCollectionState ect = e.nextElement();
			// taskItems keeps every VAR and QUESTION tile except the location tile, in getAllTiles
			// order; applyCollectionFlags depends on those positions.
			if ((ect.displayType.equals(TaskSetupContract.DisplayCollectionType.VAR))
					|| (ect.displayType
							.equals(TaskSetupContract.DisplayCollectionType.QUESTION))) {
				if (ect.title != null
						&& ect.title.equals(optionsProvider.getPrimaryTile().title)) {
					continue;
				}
				taskItems.add(ect);
			}
		}
		selectedLocation = getActivity().getIntent().getStringExtra(
				"location"); // get the location
		// The location comes from the intent, else from the event's stored code, else from the
		// picker.
		if ((selectedLocation == null || selectedLocation.equals(""))) {
			if (collectionData.items.size() > 0 ) {
				selectedLocation = taskManager
						.getDescriptionByCode(optionsProvider.getPrimaryTile(),
								collectionData.locationCode);
				if (selectedLocation.equals("")) {
					selectedLocation = getResources().getString(
							R.string.qc_unknown_location);
				}
			} else {
				showLocationPicker(false);
			}
		}
		// These identity fields are set once here and survive resetForm.
		currentRecord.storeNumber = storeNumber;
		currentRecord.deviceId = DeviceUtil.getDeviceId(getActivity());
		currentRecord.employeeId = employeeId2;
		currentRecord.week = weekNumber;

		scanHandler = new ScanHandler(this);

		// The constructor registers the receiver, and onDestroy unregisters it.
		qualityCheckReceiver = new QualityCheckReceiver(this);
		pendingReset = taskManager.hasTaskRows(getActivity(), collectionKey);
		timeoutHandler = new DelayHandler();
		enteredValues = new LinkedHashMap<String, String>();
		supportedStore = isStoreTypeSupported(storeCode);
		checkSignOffState();
		cancelListener2 = new CommonDisplayCollectionFragment.PopupCancelListener(this);

		// The popup result is written into the row named by popupState.title and then submitted
		// for validation. A null value only dismisses the popup, but manual entry stays disabled.
		popupCallback = new CalculatorPopup.InputConfirmListener() {
			@Override
			public void onResult(Object value, String text) {
				popupState = (PageInfo) value;
				manualUpcEdit.setEnabled(false);
				TextView view = getInputText(rowViews.get(popupState.title));
				if (value != null) {
					view.setText(text);
					submitCollection();
					view.setFocusable(false);
				}
				popup.getPopupWindow().dismiss();
			}
		};
		if(SettingsManager.getInstance().getScannerSettings(getActivity()) !=null
				&& SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.INTERNAL_SCANNER)
		{
			barcodeReader = BarcodeHelper.getReader(getActivity());
			if (barcodeReader != null) {
				barcodeReader.addBarcodeListener(this);
				try {
					// Client control mode lets onTriggerEvent drive aiming, lighting and decoding.
					// If the property is refused, only a toast appears and the listeners are still
					// added.
					barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
				} catch (UnsupportedPropertyException unsupportedPropertyException) {
					Toast.makeText(getActivity(), "Failed to apply properties", Toast.LENGTH_SHORT).show();
				}
				barcodeReader.addTriggerListener(this);
				barcodeReader.setProperties(BarcodeHelper.defaultSettings());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		String scannerAddress = btScanUtils.getPairedDeviceName();
		// Registers only for a paired device that canHandleDevice rejects; onStop uses the same
		// test, so the two calls stay paired.
		if (scannerAddress != null && !btScanUtils.canHandleDevice(scannerAddress)) {
			registerBtScanReceiver(btScanStatusReceiver);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops the pending Bluetooth reconnect and any scan messages not yet handled.
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacksAndMessages(null);
		}
		if (scanHandler != null) {
			scanHandler.removeCallbacksAndMessages(null);
		}
		String scannerAddress = btScanUtils.getPairedDeviceName();
		if (scannerAddress != null && !btScanUtils.canHandleDevice(scannerAddress)) {
			unregisterBtScanReceiver(btScanStatusReceiver);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Everything runs in one try; an exception here is printed.
			if (popup != null && popup.getPopupWindow() != null
					&& popup.getPopupWindow().isShowing()) {
				popup.getPopupWindow().dismiss();
			}
			if (qualityCheckReceiver != null) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(qualityCheckReceiver);
			}
			if (scanHandler != null) {
				scanHandler.removeCallbacksAndMessages(null);
			}
			if (timeoutHandler != null) {
				timeoutHandler.removeCallbacksAndMessages(null);
			}
			if (barcodeReader != null) {
				barcodeReader.removeBarcodeListener(this);
				barcodeReader.removeTriggerListener(this);
			}
			super.onDestroy();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG,"onResume");
		super.onResume();
		// The scanner type decides the resume path: a Bluetooth scanner reconnects, the camera is
		// configured, or the built-in reader is claimed. With none configured, a not-paired dialog
		// is shown.
		if (btScanUtils.isBluetoothScanner())
		{
			CollectionDatabase.getInstance(getActivity()).connectScanner(
					null);
			CollectionDatabase.getInstance(getActivity()).setScannerListener(
					(ScannerListener) getActivity());
			String deviceName = btScanUtils.getPairedDeviceName();
			if (deviceName != null) {
				if (btScanUtils.canHandleDevice(deviceName)) {
					Log.d(TAG, "SDK CONNECTION FLOW");
					updateBluetoothScannerState();
				} else {
					Log.d(TAG, "NON_SDK CONNECTION FLOW");
					// A non-SDK scanner is only reflected in the icon here; the broadcast receiver
					// handles its connection.
					if (ScreenFragment.connectionState == ScreenFragment.Connected.True) {
						scannerIcon
								.setImageResource(R.drawable.bt_scanner_paired);
						scannerIcon.setClickable(false);
					}
				}
			}
		}
		else if (SettingsManager.getInstance().getScannerSettings(getActivity()) !=null
				&& SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)
		{
			cameraDragIcon.setVisibility(btScanUtils.isVisionScanEnabled() ? View.GONE : View.VISIBLE);
			showCameraScanner();
		}
		else if (SettingsManager.getInstance().getScannerSettings(getActivity()) !=null
				&& SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.INTERNAL_SCANNER)
		{
			if (barcodeReader != null)
				try {
					// The claim is undone by release in onPause; a failed claim shows the
					// not-paired icon and a toast.
					barcodeReader.claim();
					scannerIcon.setImageResource(R.drawable.bt_scanner_paired);
					scannerIcon.setClickable(false);
				} catch (ScannerUnavailableException scannerUnavailableException) {
					scannerUnavailableException.printStackTrace();
					Toast.makeText(getActivity(), "Scanner unavailable", Toast.LENGTH_SHORT).show();
					scannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
					scannerIcon.setClickable(false);
				}
		}

		else
		{
			// scanState is 1 after any pause, so the not-paired dialog appears only on the first
			// resume, when scanState is still 0.
			if (scanState != 1) {
				DialogHelper.showBluetoothNotPairedDialog(getActivity());
			}
		}

        // Flags set by other screens after UPCs were deleted or moved. The range and unrecognized
        // count are re-read, and the counter is clamped. Example: totalEvents now 2 and current 4
        // gives 2; a total of 0 gives 1.
        if (eventUpcsDeleted || eventUpcsMoved) {
            ArrayList<Integer> standardRange = taskManager.getStandardRange(
                    getActivity(), collectionKey);
            unrecognizedCount = taskManager.getRemainingCount(getActivity(),
                    collectionKey);
            // Going back to 300 or fewer unrecognized UPCs re-arms the one-time alert.
            if (unrecognizedCount <= 300) {
                unrecognizedAlerted = false;
            }
            // Refresh the total and first events
            if (standardRange.size() > 1) {
                totalEvents = standardRange.get(0);
                leastEvent = standardRange.get(1);
            }
            if (currentEventNumber > totalEvents) {
                currentEventNumber = totalEvents;
                if (currentEventNumber == 0) {
                    currentEventNumber = 1;
                }
            }

            loadCollectionInfo(currentEventNumber);
            // If the clamped event has no data, the counter moves to the last event.
            if (isCollectionEmpty(currentEventNumber)) {
                currentEventNumber = totalEvents;
                if (currentEventNumber == 0) {
                    currentEventNumber = 1;
                }
            }

            refreshDisplay(false);
            updateLocationDisplay();
            // reset the flags
            eventUpcsDeleted = false;
            eventUpcsMoved = false;
        }

        if (addEventClicked) {
            // A set eventNumber jumps straight to that event. -1 opens a new event after the last
            // one, with a blank location and the picker.
            if (eventNumber != -1) {
                if (eventNumber != currentEventNumber) {
                    selectedLocation = taskManager
                            .getDescriptionByCode(optionsProvider.getPrimaryTile(),
                                    collectionData.locationCode);
                }
                currentEventNumber = eventNumber;
                unrecognizedCount = taskManager.getRemainingCount(getActivity(),
                        collectionKey);
                if (unrecognizedCount <= 300) {
                    unrecognizedAlerted = false;
                }
                loadCollectionInfo(currentEventNumber);
                refreshDisplay(false);
                updateLocationDisplay();
            } else {
                if (currentEventNumber != (totalEvents + 1)) {
                    currentEventNumber = totalEvents + 1;
                    selectedLocation = "";
                }
                loadCollectionInfo(currentEventNumber);
                refreshDisplay(false);
                if (selectedLocation == null || selectedLocation.equals("")) {
                    showLocationPicker(false);
                }
                eventNumberView.setText(Integer.toString(currentEventNumber));

            }
            addEventClicked = false;
            eventNumber = -1;
        }

        if (eventUpcsEdited) {
            loadCollectionInfo(currentEventNumber);
            eventUpcsEdited = false;
        }

        // Marks the fragment as resumed, so scans are accepted again.
        scanState = 2;


		// Opens the vision camera once per instance when vision scan is on.
		if (btScanUtils.isVisionScanEnabled() && (!cameraLaunchedOnStart)) {
			cameraLaunchedOnStart = true;
			launchCameraForScanning();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Blocks scans until the next onResume; the reader is released so it can be claimed again
		// there.
		scanState = 1;
        if (barcodeReader != null) {
            barcodeReader.release();
        }

		if (symbolScannerTask != null) {
			symbolScannerTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The event number is read from the view, which the handlers below also update.
		final String scanedString = (String) eventNumberView.getText();
		final int totalEventCount = getEventCount(taskNumber);
		switch (v.getId()) {
		case R.id.delete_upc_image:
			showDeleteUpcDialog();
			break;
		case R.id.locationLayout:
			// While a UPC's questions are open, location changes and navigation are ignored.
			if (!scanForm.editing) {
				refreshDisplay(false);
				// A location change is refused for an event that already has data at the Shipper
				// location.
				if (!isCollectionEmpty(currentEventNumber) &&isShipperLocation()) {
					showMessage(R.string.locationchangeerror_title, R.string.locationchangeerror_message);
				} else {
					showLocationPicker(true);
				}
			}
			break;
		case R.id.nextImageView:
			if (!scanForm.editing) {
				int scanType = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
				// Scan type 0 is the vision overlay, which is closed before the event changes.
				if (visionScanFragment != null && btScanUtils.isVisionScanEnabled() && scanType == 0) {
					visionScanFragment.unregisterEventBus();
					dismissVisionScan();
				}
				// show next event
				manualUpcEdit.setText("");
				hideKeyboard();
				currentEventNumber = Integer.parseInt(scanedString);
				// The last argument false looks for the next event with data, true for the
				// previous one; 0 means none and resets to event 1.
				int nextStandardProc = taskManager.findAdjacentStandard(
						getActivity(), collectionKey, currentEventNumber, false);
				if (nextStandardProc == 0) {
					currentEventNumber = 1;
                } else {
					currentEventNumber = nextStandardProc;
				}
				// true makes updateLastUpcInfo relaunch the camera after 100 ms.
				refreshDisplay(true);
				selectedLocation = taskManager
						.getDescriptionByCode(optionsProvider.getPrimaryTile(),
								collectionData.locationCode);
				if (locationOptions.contains(selectedLocation)) {
					if (selectedLocation.equals("")) {
						selectedLocationView.setText(getResources().getString(
								R.string.qc_unknown_location));
					} else {
						selectedLocationView.setText(selectedLocation);
					}
				} else {
					// A stored location that is not among the options is replaced by the first
					// option.
					selectedLocation = this.locationOptions.get(0);
					if (selectedLocation.equals("")) {
						selectedLocationView.setText(getResources().getString(
								R.string.qc_unknown_location));
					} else {
						selectedLocationView.setText(selectedLocation);
					}
				}
				eventNumberView.setText(Integer.toString(currentEventNumber));
			}
			break;
		case R.id.plusTextView:
			// scanState 3 blocks repeat clicks until the picker result or cancel sets it to -1.
			// The picker callback, not this click, advances the event.
			if (!scanForm.editing && scanState != 3) {
				manualUpcEdit.setText("");
                scanState = 3;

                int index;
                // Event the plus would open: the next one, or the current one at the limit. Its
                // options are reset to the defaults.
                if (currentEventNumber < totalEventCount) {
					index = currentEventNumber + 1;
				} else {
					index = currentEventNumber;
				}
				// Reset Location
				updateLocationOptions(index, true, false);

				int scanType = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
				if (visionScanFragment != null && btScanUtils.isVisionScanEnabled() && scanType == 0) {
					visionScanFragment.unregisterEventBus();
					dismissVisionScan();
				}

				showLocationPicker(true);
				plusPending = true;
			}
			break;
		case R.id.prevImageView:
			if (!scanForm.editing) {

				int scanType = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
				if (visionScanFragment != null && btScanUtils.isVisionScanEnabled() && scanType == 0) {
					visionScanFragment.unregisterEventBus();
					dismissVisionScan();
				}
				// show previous event
				manualUpcEdit.setText("");
				hideKeyboard();
				currentEventNumber = Integer.parseInt(scanedString);
				int previousStandardProc = taskManager.findAdjacentStandard(
						getActivity(), collectionKey, currentEventNumber, true);
				if (previousStandardProc == 0) {
					currentEventNumber = 1;
                } else {
					currentEventNumber = previousStandardProc;
				}
				refreshDisplay(true);
				selectedLocation = taskManager
					.getDescriptionByCode(optionsProvider.getPrimaryTile(),
							collectionData.locationCode);
				if (locationOptions.contains(selectedLocation)) {
					if (selectedLocation.equals("")) {
						selectedLocationView.setText(getResources().getString(
								R.string.qc_unknown_location));
					} else {
						selectedLocationView.setText(selectedLocation);
					}
				} else {
					selectedLocation = this.locationOptions.get(0);
					if (selectedLocation.equals("")) {
						selectedLocationView.setText(getResources().getString(
								R.string.qc_unknown_location));
					} else {
						selectedLocationView.setText(selectedLocation);
					}
				}
				eventNumberView.setText(Integer.toString(currentEventNumber));
			}
			break;
		case R.id.upcImageView:
			handleScannerIconClick();
			break;
		default:
			break;
		}

	}

	private void handleScannerIconClick() {

		try {
			// The camera opens only when the overlay is not already visible.
			if (btScanUtils.isCameraScanner()) {
				boolean scannerOption = isVisionScanVisible( );
				if (!scannerOption) {
					showCameraScanner();
					launchCameraForScanning();
				}
			} else if (btScanUtils.isBluetoothScanner()) {
				cameraDragIcon.setVisibility(View.GONE);
				String selectedDeviceName = btScanUtils.getPairedDeviceName();
				if (selectedDeviceName != null) {

					// SDK-handled devices connect through connectBtSdkDevice; others connect only
					// while ScreenFragment reports no connection.
					if (btScanUtils.canHandleDevice(selectedDeviceName)) {
						connectBtSdkDevice();
					} else {
						if (ScreenFragment.connectionState == ScreenFragment.Connected.False && !btScanUtils.canHandleDevice(selectedDeviceName)) {
							scannerIcon.setClickable(false);
							connectBtScanner(scannerIcon);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void launchCameraForScanning() {
		// Nothing happens while a UPC's questions are open.
		if (!upcScanInProgress) {
			Log.d(TAG, "launchCameraForScanning called");
			upcDescView.setText("");
			// && binds tighter than ||, so the camera path also runs whenever no scanner is
			// connected, even with another type configured.
			if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
					&& SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA
					|| CollectionDatabase.getInstance(getActivity()).getConnectedScanner() == null) {
				if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
						&& SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress() != null) {
					if (SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress().contentEquals("@@@$$$")) {
						updateBluetoothScannerState();
					} else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
							&& SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA) {
						int scanType = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
						CollectionDatabase.getInstance(getActivity()).setScanTypeIndex(scanType);
						// Type 0 opens the vision overlay. Any other index starts the camera
						// scanner with the drag icon restored to its saved position.
						if (scanType == 0) {
							ScreenFragment.hideKeyboardFromActivity(getActivity());
							startVisionScan(ScanType.RE_SCAN);
						} else {
							PrefsUtil.putBoolean(getActivity(), false, "IS_SCAN_TYPE_VISION_SCAN");
							cameraDragIcon.setVisibility(btScanUtils.isVisionScanEnabled() ? View.GONE : View.VISIBLE);
							float dragX = PrefsUtil.getFloat2(getActivity(), 0F, "DRAG_X_POS");
							float dragY = PrefsUtil.getFloat2(getActivity(), 0F, "DRAG_Y_POS");
							cameraDragIcon.restorePosition(dragX, dragY);
							CollectionDatabase.getInstance(getActivity()).startScan(ScanType.RE_SCAN);
						}
						cameraLaunchAllowed = false;
					}
				} else {
					DialogHelper.showBluetoothNotPairedDialog(getActivity());
				}
			}
		}
	}

	public static void playPromptTone() {
		try {
			Log.d(TAG, "playPromptTone Now");
			// Each call makes a new ToneGenerator and releases it 500 ms later through a Handler
			// on the calling thread's Looper. Errors creating or starting it are printed.
			final ToneGenerator tone = new ToneGenerator(1, 100);
			tone.startTone(27);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (tone != null) {
							Log.d(TAG, "Stop Tone and Release Resources");
							tone.stopTone();
							tone.release();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}, 500);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void playErrorTone() {
		try {
			Log.d(TAG, "playTone Now");
			final ToneGenerator tone = new ToneGenerator(1, 100);

			// Same scheme as playPromptTone with a different tone. Besides signalling rejected
			// scans, it marks the first question of a UPC.
			tone.startTone(88);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (tone != null) {
							Log.d(TAG, "Stop Tone and Release Resources");
							tone.stopTone();
							tone.release();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, 500);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void refreshDisplay(Boolean isCalledFromOnResume) {
		// The order matters: updateLocationOptions reloads collectionData and upcCount, which the
		// next two calls read.
		updateLocationOptions(currentEventNumber, false, true);
		updateNavigationButtons();
		updateLastUpcInfo(true, isCalledFromOnResume);
	}

	private void resetCollectedAttributes() {
		savedDips = -1;
		savedPrimaryAttr = -1;
		savedQuantity = -1;
		savedUnitsDeep = -1;
		savedAttribute = -1;
		savedSecondaryAttr = -1;
	}

	private void loadCollectionInfo(int eventNum) {
		// Each attribute keeps the first non -1 value across the event's items. Example: dips
		// values -1, 2, 3 give savedDips 2; perimeterValue, location, subLocation and popPresent
		// feed savedAttribute, savedPrimaryAttr, savedSecondaryAttr and savedQuantity.
		collectionData = taskManager.getCollectionInfo(getActivity(), collectionKey, eventNum, null, true);
		upcCount = collectionData.items.size();
		resetCollectedAttributes();
		if (upcCount > 0) {
			// keep the first known value of each attribute
			for (UPCCollectionInfo info : collectionData.items) {
				if (savedAttribute == -1 && info.perimeterValue != -1) {
					savedAttribute = info.perimeterValue;
				}
				if (savedPrimaryAttr == -1 && info.location != -1) {
					savedPrimaryAttr = info.location;
				}
				if (savedSecondaryAttr == -1 && info.subLocation != -1) {
					savedSecondaryAttr = info.subLocation;
				}
				if (savedDips == -1 && info.dips != -1) {
					savedDips = info.dips;
				}
				if (savedQuantity == -1 && info.popPresent != -1) {
					savedQuantity = info.popPresent;
				}
				if (savedUnitsDeep == -1 && info.unitsDeep != -1) {
					savedUnitsDeep = info.unitsDeep;
				}
			}
		}
	}

	private void saveScannedItem() {
		// Leaving edit mode re-enables navigation and swipe handling.
		scanForm.editing = false;
		notifySettings(scanForm);
		lastScanTime = System.currentTimeMillis();

		currentRecord.timestamp = lastScanTime;
		// The location code is found from the label's text, so an unknown-location label yields -1
		// and the save is refused below.
		currentRecord.locationCode = taskManager.indexOfKey(optionsProvider.getPrimaryTile(),
				selectedLocationView.getText().toString());
		currentRecord.standard = Integer.parseInt(eventNumberView.getText()
				.toString());

		// With all three counts known, inventory is derived. Example: facings 3, units deep 2,
		// units high 4 give 24, and void is set to 0.
		if ((currentRecord.facings != -1) && (currentRecord.unitsDeep != -1)
				&& (currentRecord.unitsHigh != -1)) {
			currentRecord.displayInventory = currentRecord.facings * currentRecord.unitsDeep
					* currentRecord.unitsHigh;
			currentRecord.voidCount = 0;

		}
		if (currentRecord.locationCode == -1) {
			showMessage(R.string.invalid_location_title,
					R.string.invalid_location_msg);
			resetForm();
			return;
		}
		SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();
		// The observation, task record, session row and one-time sync commit together;
		// endTransaction rolls back unless setTransactionSuccessful was reached.
		db.beginTransaction();
		try {
			taskManager.insertObservation(getActivity(), currentRecord);
			taskManager.ensureTaskRecord(getActivity(), collectionKey);

			saveSessionRecord();
			String condition = "IRI_Week = '"
					+ currentRecord.week
					+ "' AND Store_Number = '"
					+ currentRecord.storeNumber
					+ "' AND Standard = '"
					+ currentRecord.standard + "'";
			lastTimestampQuery = "Select max(Time_Stamp) from IC008000 WHERE "
					+ condition;
			if (pendingReset) {
				taskManager.performSync(getActivity(), collectionKey);
				pendingReset = false;
			}
			db.setTransactionSuccessful();
			// A successful save marks the quality check, missing vendor and task sign-offs as
			// still needed, which canLeave enforces.
			qcSignOffForced = true;
			missingVendorSignOffForced = true;
			taskSignOffForced = true;
			allUpcsDeleted = false;
			eventUpcsDeleted = false;
			eventUpcsMoved = false;
			eventUpcsEdited = false;
			// increment scan count whenever data are saved
			upcCount += 1;
			if (changeCallback != null) {
				changeCallback.onChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Collected values are remembered for the next UPCs of this event, even when the save
			// failed.
			if (currentRecord.dips != -1) {
				savedDips = currentRecord.dips;
			}
			if (currentRecord.quantity != -1) {
				savedQuantity = currentRecord.quantity;
			}
			if (currentRecord.unitsDeep != -1) {
				savedUnitsDeep = currentRecord.unitsDeep;
			}
			if (currentRecord.perimeterValue != -1) {
				savedAttribute = currentRecord.perimeterValue;
			}
			if (currentRecord.primaryAttribute.byteValue() != -1) {
				savedPrimaryAttr = currentRecord.primaryAttribute;
			}
			if (currentRecord.secondaryAttribute.byteValue() != -1) {
				savedSecondaryAttr = currentRecord.secondaryAttribute;
			}
			db.endTransaction();
		}
		resetForm();
		hideKeyboard();
		// The first UPC of a new event raises totalEvents, and event 1 sets leastEvent; the range
		// read from the database then overrides both when it has two values.
		if (upcCount == 1) {
			if (currentEventNumber == totalEvents + 1) {
				totalEvents += 1;
			}
			if (currentEventNumber == 1) {
				leastEvent = 1;
			}
		}
		ArrayList<Integer> standardRange = taskManager.getStandardRange(
				getActivity(), collectionKey);
		// refresh event range
		if (standardRange.size() > 1) {
			totalEvents = standardRange.get(0);
			leastEvent = standardRange.get(1);
		}
		updateNavigationButtons();
		updateLastUpcInfo(false, false);
		// Send broadcast
		Intent broadCastIntent = new Intent(
				"com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
		// Other screens learn of the change through this local broadcast.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadCastIntent);
		pendingPromptTone = false;

	}

	private void setVariableValue(TaskCollectionState item, int value) {
		// Only these five names are mapped; any other name is ignored, and dips are set by the
		// yes/no question instead.
		if ("Display Inventory".equals(item.name)) {
			currentRecord.displayInventory = value;
		} else if ("Void".equals(item.name)) {
			currentRecord.voidCount = value;
		} else if ("Facings".equals(item.name)) {
			currentRecord.facings = value;
		} else if ("Units Deep".equals(item.name)) {
			currentRecord.unitsDeep = value;
		} else if ("Units High".equals(item.name)) {
			currentRecord.unitsHigh = value;
		}
	}

	@Override
	public void onRightButtonClicked() {
		super.onRightButtonClicked();
		// Handle clear button click
		if (scanForm.rightButtonText.equals(getActivity().getResources().getString(
				R.string.clear_button))) {
			pendingKey = null;
			resetForm();
			scanForm.editing = false;
			notifySettings(scanForm);
		}
	}

	public void setCameraLaunchAllowed(boolean allowed) {
		cameraLaunchAllowed = allowed;
	}

	@Override
	public void readExtras(Intent intent) {
		super.readExtras(intent);
	}

	@Override
	public void onLeftIconClicked() {
		// The activity finishes only when canLeave returns false.
		if (!canLeave()) {
			getActivity().finish();
		}
	}

	// hide the soft keyboard of the manual UPC field
	public void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(manualUpcEdit.getWindowToken(), 0);
	}

	public void setScannerConnected(boolean connected) {
		if (btScanUtils.isBluetoothScanner()) {
			// When connected, any pending retry is cancelled; on disconnect a single reconnect is
			// scheduled after 10 seconds, replacing earlier ones, and runs only if no scanner is
			// connected by then.
			if (connected) {
				scannerIcon.setClickable(false);
					scannerIcon
							.setImageResource(R.drawable.bt_scanner_paired);
				timeoutHandler.removeCallbacksAndMessages(null);
				bluetoothReadyToastShown = true;
			} else {
					scannerIcon
							.setImageResource(R.drawable.bt_scanner_not_paired);

				timeoutHandler.removeCallbacksAndMessages(null);
				timeoutHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (CollectionDatabase.getInstance(getActivity())
								.getConnectedScanner() == null) {
							Log.w(TAG, "Retrying BT scanner connection");
							CollectionDatabase.getInstance(getActivity())
									.reconnect();
						}

					}
				}, 10000);
			}
		}
	}

	public void onSymbolScannerConnected() {
		// Marks the process-wide device and connection flag; an exception such as a null
		// toastPresenter after detach is only logged.
		try {
			scannerIcon.setImageResource(R.drawable.bt_scanner_paired);
			scannerIcon.setClickable(false);
			if (IRIApplication.btDevice != null) {
				IRIApplication.btDevice.setConnected(true);
			}
			IRIApplication.scannerConnected = true;
			toastPresenter.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
		}
		catch (Exception e) {
			Log.e(TAG, "Exception in symbolScannerConnected : " + e.getMessage());
		}
	}

	public void onSymbolScannerDisconnected() {

		try {
			scannerIcon
					.setImageResource(R.drawable.bt_scanner_not_paired);
			// The icon becomes tappable so the user can reconnect.
			scannerIcon.setClickable(true);
			if (IRIApplication.btDevice != null) {
				IRIApplication.btDevice.setConnected(false);
			}
			toastPresenter.showToast(getActivity().getResources().getString(R.string.bt_scanner_disconnected_toast), 5000);
			if (IRIApplication.btDevice != null) {
				IRIApplication.btDevice.setConnected(false);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in symbolScannerConnected : " + e.getMessage());
		}
	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();
		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.rightButtonText = getActivity().getResources().getString(
				R.string.clear_button);
		scanForm.editing = false;
		scanForm.line1Text = storeName;
		scanForm.line2Text = storeAddress;
	}

	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume keys act as a scan trigger. Key down launches the camera unless the vision
			// overlay is already visible, and is consumed; key up is not.
			if (action == KeyEvent.ACTION_DOWN) {
				if (btScanUtils.isVisionScanEnabled()) {
					boolean scannerOption = isVisionScanVisible();
					Log.d(TAG, "launchCameraForScanning isScannerVisible ssss : " + scannerOption);
					if (!scannerOption) {
						launchCameraForScanning();
					}
				} else {
					launchCameraForScanning();
				}
				return true;
			} else {
				return false;
			}
		default:
			return super.handleKeyEvent(event);
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// A hardware key event goes to onEnterKey. An IME action (null event) submits after
		// clearing any earlier soft-check confirmation. Returning false leaves the editor's
		// default handling in place.
		if (event != null) {
			onEnterKey(event);
		} else {
			softCheckConfirmed = false;
			submitCollection();
		}
		return false;
	}

	/**
	 * Listens for the quality check start. The broadcast makes the next save insert a new session
	 * row instead of updating the current one.
	 */
	private static class QualityCheckReceiver extends BroadcastReceiver {
		private WeakReference<DisplayCollectionFragment> fragmentRef;

		public QualityCheckReceiver(DisplayCollectionFragment fragment) {
			fragmentRef = new WeakReference<DisplayCollectionFragment>(fragment);
			LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(this,
					new IntentFilter(
							"com.cysania.collection.intent.QUALITY_CHECK_STARTED"));
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.cysania.collection.intent.QUALITY_CHECK_STARTED")) {
				if (fragmentRef.get() != null) {
					fragmentRef.get().isNewSession = true;
				}
			}
		}
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menuItems) {
		super.addMenuItems(menuItems);
		// The collection menu entry is removed on this screen.
		removeMenuItem(R.string.menu_collection, menuItems);
		return true;
	}

	@Override
	protected boolean submitCollection() {
		// With the manual field focused and enabled, its text is submitted as a keyed entry ("K");
		// otherwise the submit validates the popup answer.
		if (manualUpcEdit.hasFocus() && manualUpcEdit.isEnabled()) {
			upcDescView.setText("");

			String typedUpc = manualUpcEdit.getText().toString();
			if ((typedUpc != null) && (typedUpc.length() > 0)) {
				currentRecord.entryType = "K";
				CollectionDatabase.getInstance(getActivity()).submitBarcode(typedUpc, "K", false, false);
			}
		} else {
			scanForm.editing = true;
			notifySettings(scanForm);
			// When validateInputs returns false, only the row matching popupState.title is
			// applied, and the item it returns is shown next.
			if (!validateInputs()) {
				Iterator<Map.Entry<String, View>> iterator = rowViews.entrySet()
						.iterator();
				selectedTask = null;

				while (iterator.hasNext()) {
					Map.Entry<String, View> entry = iterator.next();
					if (getInputText(entry.getValue()) != null
							&& popupState.title.equals(entry.getKey()
									.toString())) {
						selectedTask = applyVariableValue(
								getInputText(entry.getValue()).getText().toString(),
								entry.getKey().toString());
					}
				}
				if (selectedTask != null) {
					showTaskRow(selectedTask);
				}
			}
		}
		return true;
	}

	@Override
	protected boolean hasPermission(int index) {
		// Example: askFollowUp on and primary attribute 6 makes hasPermission(6) true, so the
		// action question is asked.
		return (collectionFlags.askFollowUp && currentRecord.primaryAttribute.byteValue() == index);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Views are looked up before refreshDisplay at the end, which needs them.
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		footerView = inflater.inflate(R.layout.upc_data_collection_layout,
				parent, false);
		manualUpcEdit = (EditText) footerView.findViewById(R.id.manualUpc);
		manualUpcEdit.setOnEditorActionListener(this);
		manualUpcEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The editing flag follows whether the manual field holds text. A change that
				// inserts nothing, such as clearing the field, also clears upcScanInProgress.
				if (manualUpcEdit.getText().toString().length() == 0) {
					scanForm.editing = false;
				} else {
					scanForm.editing = true;
				}
				notifySettings(scanForm);
				if (count == 0) {
					upcScanInProgress = false;
				}
			}
		});
		manualUpcEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Touching the manual field closes the vision overlay in scan type 0 so the user
				 // can type. Returning false lets the field handle the touch.
				 if (visionScanFragment != null && visionScanFragment.isVisible()) {
					int scanType = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
					if (visionScanFragment != null && btScanUtils.isVisionScanEnabled() && scanType == 0) {
						dismissVisionScan();
					}
				}
				return false;
			}
		});
		cameraDragIcon = (DragImageView) footerView.findViewById(R.id.cameraScanDragIcon);
		cameraDragIcon.setDragButtonClickListener(new DragImageView.OnDragButtonClickListener() {
			@Override
			public void onClick() {
				launchCameraForScanning();
			}
		});
		// The drag icon's position is stored as DRAG_X_POS and DRAG_Y_POS, each defaulting to 0.
		float dragX = PrefsUtil.getFloat2(getActivity(), 0F, "DRAG_X_POS");
		float dragY = PrefsUtil.getFloat2(getActivity(), 0F, "DRAG_Y_POS");
		cameraDragIcon.restorePosition(dragX, dragY);
		scannerIcon = (ImageView) footerView.findViewById(R.id.upcImageView);
		scannerIcon.setOnClickListener(this);
		scannerIcon.setOnLongClickListener(this);
		upcDescView = (TextView) footerView.findViewById(R.id.upcDesc);
		upcDescView.setText(" ");
		eventNumberView = (TextView) footerView
				.findViewById(R.id.eventNumberTextView);
		eventNumberView.setText("" + currentEventNumber);
		plusTextView = (TextView) footerView.findViewById(R.id.plusTextView);
		plusTextView.setText("+");
		plusTextView.setTextColor(getResources().getColor(R.color.white));

		// Plus appears at start when the event has UPCs and is below the event limit;
		// refreshDisplay then applies the full rule.
		if (upcCount > 0 && currentEventNumber < getEventCount(taskNumber)) {
			plusTextView.setVisibility(View.VISIBLE);
		}
		plusTextView.setOnClickListener(this);
		nextImageView = (ImageView) footerView
				.findViewById(R.id.nextImageView);
		nextImageView.setOnClickListener(this);
		prevImageView = (ImageView) footerView
				.findViewById(R.id.prevImageView);
		prevImageView.setOnClickListener(this);
		notifySettings(scanForm);
		container = (LinearLayout) footerView.findViewById(R.id.parentView);
		selectedLocationView = (TextView) footerView
				.findViewById(R.id.selectedLocationTextView);
		LinearLayout locationLayout = (LinearLayout) footerView
				.findViewById(R.id.locationLayout);
		locationLayout.setOnClickListener(this);
		lastUpcLayout = (RelativeLayout) footerView
				.findViewById(R.id.lastUPCLayout);
		lastUpcCountView = (TextView) footerView
				.findViewById(R.id.lastUPCcount);
		lastUpcDataView = (TextView) footerView.findViewById(R.id.lastUPCData);
		lastUpcDataDescView = (TextView) footerView
				.findViewById(R.id.lastUPCDataDesc);

		deleteUpcImage = (ImageView) footerView
				.findViewById(R.id.delete_upc_image);
		deleteUpcImage.setOnClickListener(this);
		if (SettingsManager.getInstance().getScannerSettings(getActivity()) !=null
				&& SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER) {
			scannerIcon.setImageResource(R.drawable.bt_scanner_not_paired);
		}

		ScrollView scrollView = (ScrollView) footerView
				.findViewById(R.id.collectionscrollView);
		final GestureDetector gdt = new GestureDetector(getActivity(),
				new SwipeListener(this, 2));
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// Swipes in the scroll view count only while no UPC is being edited.
				if (!scanForm.editing) {
					if (gdt != null) {
						gdt.onTouchEvent(motionEvent);
					}
				}
				return false;
			}
		});

		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener fires on every layout pass, reopening the popup for pendingKey as
				// long as it stays set.
				if (pendingKey != null) {
					showPopup(pendingKey, null);
				}
			}
		};
		container.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		visionContainer = (FrameLayout) footerView.findViewById(R.id.tcontainer);
		visionContainer.setVisibility(View.GONE);
		refreshDisplay(false);

		try {
			// Parsing the task number and week may throw, which leaves uiTasks null.
			uiTasks = TaskFactory.buildTaskItems(getActivity().getApplicationContext(), Integer.parseInt(collectionKey.taskNumber),Integer.parseInt(collectionKey.week));
		} catch (Exception ex) {

		}
		return footerView;
	}

	public Handler createScanHandler() {
		// A new handler is made per barcode event; each holds the fragment only weakly.
		ScanHandler handler = new ScanHandler(this);
		return handler;
	}

	/**
	 * Returning true keeps the user here; onLeftIconClicked finishes only on false. Checks run in
	 * this order: editing, pending timesheet, no standard rows (may leave), dialogShowing, quality
	 * check and missing vendor, then review.
	 */
	public boolean canLeave() {
		if (scanForm.editing) {
			return true;
		}
		// Once all UPCs are deleted, the timesheet starts and the user stays here.
		if (allUpcsDeleted) {
			startTimesheet();
			return true;
		}
		if (taskManager.countStandardRows(getActivity(), collectionKey) == 0) {
			return false;
		}
		if (dialogShowing) {
			return true;
		}
		// When both sign-offs are pending, the combined dialog replaces the two separate ones.
		if (qcSignOffForced && missingVendorSignOffForced) {
			showBlockingDialog(R.string.qcmv_check_not_done_title,
					R.string.qcmv_check_not_done_msg);
			return true;
		}
		if (qcSignOffForced) {
			showBlockingDialog(R.string.quality_check_not_done_title,
					R.string.quality_check_not_done_msg);
			return true;
		}
		if (missingVendorSignOffForced) {
			showBlockingDialog(R.string.missing_vendor_not_done_title,
					R.string.missing_vendor_not_done_msg);
			return true;
		}
		if (taskSignOffForced) {
			showReviewConfirmDialog();
			return true;
		}
		return false;
	}

	/**
	 * The chosen index selects both the row text and the stored value from the question's ids
	 * list, so names and ids must line up. A key matching no named question is handled as
	 * Dips: the first option stores 1, any other stores 0.
	 */
	@Override
	protected void onOptionSelected(final ArrayList<String> options,
			final String key) {
		radioOptions = new ArrayList<RadioListItem>();
		// Options become unchecked radio items, so nothing is preselected.
		for (String item : options) {
			RadioListItem radio = new RadioListItem();
			radio.setChecked(false);
			radio.setLabel(item);
			radioOptions.add(radio);
		}

		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TaskCollectionState item = findTaskByKey(key);
				if (key.equals(optionsProvider.getHeaderTile().title)) {
					addRow(item,
							R.layout.edit_pop_layout_with_three_radio,
							options.get(which));
					// A new primary attribute resets the secondary one, so a follow-up answer
					// chosen under an earlier primary does not carry over.
					currentRecord.primaryAttribute = optionsProvider.getHeaderTile().ids
							.get(which).byteValue();
					currentRecord.secondaryAttribute = (byte) -1;
					showNextPendingQuestion();
				} else if (key.equals(optionsProvider.getDetailTile().title)) {
					addRow(item,
							R.layout.edit_pop_layout_with_three_radio,
							options.get(which));
					currentRecord.primaryAttribute = optionsProvider.getDetailTile()
							.ids.get(which).byteValue();
					// Detail ids above 20 turn askType off, which also makes needsAttributeCheck
					// false and skips the header question. Example: 25 skips it, 12 keeps it.
					if (currentRecord.primaryAttribute.byteValue() > 20) {
						collectionFlags.askType = false;
					} else {
						collectionFlags.askType = true;
					}
					currentRecord.secondaryAttribute = (byte) -1;
					showNextPendingQuestion();
				} else if (key.equals(optionsProvider.getNoteTile().title)) {
					addRow(item,
							R.layout.edit_pop_layout_with_three_radio,
							options.get(which));
					currentRecord.secondaryAttribute = optionsProvider.getNoteTile().ids
							.get(which).byteValue();
					showNextPendingQuestion();
				} else if (key.equals(optionsProvider.getActionTile().title)) {
					addRow(item,
							R.layout.edit_pop_layout_with_three_radio,
							options.get(which));
					currentRecord.secondaryAttribute = optionsProvider.getActionTile().ids
							.get(which).byteValue();
					showNextPendingQuestion();
				} else if (key.equals(optionsProvider.getHintTile().title)) {
					addRow(item,
							R.layout.edit_pop_layout_with_three_radio,
							options.get(which));
					currentRecord.secondaryAttribute = optionsProvider.getHintTile().ids
							.get(which).byteValue();
					showNextPendingQuestion();
				} else if (key.equals(optionsProvider.getClosingTile().title)) {
					addRow(item,
							R.layout.edit_pop_layout_with_three_radio,
							options.get(which));
					currentRecord.perimeterValue = optionsProvider.getClosingTile().ids.get(which).intValue();
					showNextPendingQuestion();
				} else if (key.equals(optionsProvider.getSummaryTile().title)) {
					// The summary row uses the tile itself, because findTaskByKey may not find a
					// summary item.
					addRow(optionsProvider.getSummaryTile(),
							R.layout.edit_pop_layout_with_three_radio,
							options.get(which));
					currentRecord.quantity = optionsProvider.getSummaryTile().ids.get(which).intValue();
					showNextPendingQuestion();

				} else {
					showYesNoOption(item,
							R.layout.edit_pop_layout, "Dips",
							options.get(which),
							options);
					// Dips follows the option index: index 0 stores 1 and any other index stores
					// 0; showNextQuestion is then called so the summary comes next.
					currentRecord.dips = (which == 0) ? 1 : 0;
					showNextQuestion();
				}
				dialog.dismiss();
			}
		};
		// The "Variable 1" key is titled "Dips" in the picker.
		if (key.equals("Variable 1")) {
			RadioListPicker.create().show(getActivity(), "Dips",
					radioOptions,
					RadioListPicker.RadioListPickerType.SMALL, callback,
					null, false);
		} else {
			RadioListPicker.create().show(getActivity(), key,
					radioOptions,
					RadioListPicker.RadioListPickerType.SMALL, callback,
					null, false);
		}
	}

	/**
	 * Checks a VAR field against its range. A value in [lowerLimit, upperLimit] must be confirmed once through
	 * the soft-check dialog before it is kept in enteredValues. A different value later for the
	 * same field drops the stored one and asks again. Above upperLimit, the hard-check dialog is shown
	 * and the field is cleared. Below the lowest allowed value (0 with zeroAllowed "Y", else 1), the
	 * values dialog is shown. Values from lowest up to lowerLimit - 1 pass with no dialog. Example: with
	 * lowerLimit 2 and zeroAllowed "N", 1 passes and 0 is rejected.
	 */
	@Override
	protected boolean validateField(TextView field, String data, String key) {
		for (TaskCollectionState item : otherTaskItems) {
			if (item.displayType != TaskSetupContract.DisplayCollectionType.VAR
					|| !item.name.equals(key)) {
				continue;
			}
			int value = 0;
			if (data != null && !data.equals("")) {
				value = Integer.parseInt(data);
			}
			ShelfCell var = item.shelfCell;
			String zeroAllowed = var.zeroAllowed;
			int end = var.upperLimit;
			int start = var.lowerLimit;
			int lowest = zeroAllowed.equals("Y") ? 0 : 1;
			if (value <= end && value >= start) {
				String name = item.name;
				// A confirmed field whose value has changed loses its stored value and is asked
				// again.
				if (enteredValues.containsKey(name) && !data.equals(enteredValues.get(name))) {
					enteredValues.remove(name);
					showSoftCheckDialog(name, field);
					return false;
				}
				if (enteredValues.containsKey(name) && data.equals(enteredValues.get(name))) {
					continue;
				}
				// The confirmation is consumed only for the field the popup was open for.
				if (popupState.title.equals(key) && softCheckConfirmed) {
					enteredValues.put(item.name, data);
					softCheckConfirmed = false;
					continue;
				}
				showSoftCheckDialog(name, field);
				return false;
			} else if (value > end) {
				// The cancel listener is keyed to this field, so cancelling returns to it.
				cancelListener2.setKey(item.name);
				showInfoDialog(R.string.hardcheck_title,
						R.string.hardcheck_message, null,
						cancelListener2);
				field.setText("");
				return false;
			} else if (value < lowest) {
				cancelListener2.setKey(item.name);
				showInfoDialog(R.string.values_title, R.string.values_message, null, cancelListener2);
				field.setText("");
				return false;
			}
		}
		return true;
	}

	private void showLocationPicker(boolean showHint) {
		// The picker preselects the current location, except during a plus click (scanState 3),
		// where a fresh choice is required.
		ArrayList<String> fullList = new ArrayList<String>(locationOptions);
		radioOptions = new ArrayList<RadioListItem>();
		for (String item : fullList) {
			RadioListItem radio = new RadioListItem();
			radio.setLabel(item);
			radioOptions.add(radio);
			if (selectedLocation != null && selectedLocation.equals(item)) {
				if (scanState != 3)
					radio.setChecked(true);
			}
		}
        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // In the plus flow the event advances by one unless at the limit. Example:
                    // event 3 with limit 5 gives 4; event 5 stays 5. The display is then refreshed
                    // and the camera launched before the location is stored.
                    if (scanState == 3 || plusPending) {
                        String value = (String) eventNumberView.getText();
                        int totalEventCount = getEventCount(taskNumber);
                        currentEventNumber = Integer.parseInt(value);
                        if (currentEventNumber < totalEventCount) {
                            currentEventNumber = currentEventNumber + 1;
                        }
                        eventNumberView.setText(Integer.toString(currentEventNumber));
                        plusTextView.setVisibility(View.GONE);
                        refreshDisplay(false);
                        launchCameraForScanning();
                        scanState = -1;
                    }
                    // The chosen index is read from locationOptions as it stands after any refresh
                    // above.
                    selectedLocation = locationOptions.get(which);
                    if (selectedLocation.equals("")) {
                        selectedLocationView.setText(getResources().getString(R.string.qc_unknown_location));
                    } else {
                        selectedLocationView.setText(selectedLocation);
                    }
                } catch (Exception e) {
                } finally {
                    // Scanning is re-enabled and the plus state cleared in finally, so this
                    // happens even when the callback throws.
                    scanEnabled = true;
                    plusPending = false;

                }
            }

        };

        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                scanState = -1;
                scanEnabled = true;
                plusPending = false;
            }
        };
        RadioListPicker picker = RadioListPicker.create();
        // More than four options use the large picker.
        if (locationOptions.size() > 4) {
            picker.show(getActivity(), locationTitle, radioOptions,
                    RadioListPicker.RadioListPickerType.LARGE, callback, cancel, showHint);
        } else {
            picker.show(getActivity(), locationTitle, radioOptions,
                    RadioListPicker.RadioListPickerType.SMALL, callback, cancel, showHint);
        }
        // Set after show, so scans taken while the picker is open play the error tone.
        scanEnabled = false;
    }

	public void handleBarcodeOutcome(boolean success, String scanInfo,
			final String callbackData) {
		final DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		};
		// unsupported store check on store number
		if (!supportedStore) {
			showInfoDialog(
					R.string.unsupported_store_title,
					R.string.unsupported_store_message,
					null, dialogCancel);
			return;
		}
		if (success) {
			// Blocks new scans until resetForm, or until the manual field is cleared.
			upcScanInProgress = true;
			scannedUpc = callbackData;
			if (isNewSession) {
				sessionStartTime = System.currentTimeMillis();
			}
			TextCount textCount = CollectionDatabase.getInstance(
					getActivity()).lookupUpc(callbackData, storeCode);

			// get the Last upc codes
			lastUpcCode = textCount.upc;
			lastUpcDesc = textCount.description;
			int keyOfDescription = taskManager.indexOfKey(optionsProvider.getPrimaryTile(), selectedLocationView.getText().toString());
			// Types below 2 have no attributes. If isDisplayEmpty is true, the scan is dropped,
			// and clearing the field lets the next scan in through the TextWatcher.
			if (textCount.attributeType < 2) {
				hasAttributes = false;
				if (taskManager.isDisplayEmpty(getActivity(), collectionKey,
						currentEventNumber, keyOfDescription, scannedUpc)) {
					manualUpcEdit.setText("");
					return;
				}
			} else {
				Log.d(TAG,"UPC has attributes stop the scan");
				// For a UPC with attributes, the vision overlay is closed so the questions can be
				// answered.
				int scanType = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
				CollectionDatabase.getInstance(getActivity()).setScanTypeIndex (scanType);
				hasAttributes = true;
				if (visionScanFragment != null && btScanUtils.isVisionScanEnabled() && scanType == 0) {
					visionScanFragment.unregisterEventBus();
					dismissVisionScan();
				}
			}
			// The first UPC of an event that has collected data removes the dummy UPCs and the
			// newest session row.
			if (upcCount == 0
					&& taskManager.hasCollectedData(getActivity(),
							collectionKey)) {
				taskManager.deleteDummyUpcs(getActivity(), collectionKey);
				deleteSessionRecord();
			}
			manualUpcEdit.setEnabled(false);

            scanForm.editing = true;
            notifySettings(scanForm);

			upcDescView.setText(textCount.description);

			manualUpcEdit.setText(callbackData);
			currentRecord.upc = callbackData;
			if (textCount.description != null
					&& textCount.description.equals(getActivity().getResources()
							.getString(R.string.unrecognized_upc))) {
				unrecognizedCount++;
				// Above 300 unrecognized UPCs, a warning is logged and shown once, with the error
				// tone.
				if (unrecognizedCount > 300 && !unrecognizedAlerted) {
					// Issue alert for too many unrecognized items.
					LogUtil.logAppMessage(
							getActivity().getApplicationContext(), "",
							"Display Collection",
							"Scanned more than 300 UPC items that are unrecognized",
							ILogManager.LogCategory.WARNING);
					unrecognizedAlerted = true;
					showInfoDialog(R.string.toomanyunrecognized_alert,
							R.string.toomanyunrecognized_message, null, null);
					playErrorTone();
				}
				// Set all the fields to NULL
				currentRecord.dips = -1;
				currentRecord.displayInventory = -1;
				currentRecord.voidCount = -1;
				currentRecord.facings = -1;
				currentRecord.unitsDeep = -1;
				currentRecord.unitsHigh = -1;
				currentRecord.perimeterValue = -1;
				currentRecord.quantity = -1;
				currentRecord.primaryAttribute = (byte) -1;
				currentRecord.secondaryAttribute = (byte) -1;
				saveScannedItem();
			} else {
				// Types 1 to 25 use the matching flag table rule; anything else uses a default
				// rule.
				if (textCount.attributeType > 0 && textCount.attributeType <= 25) {
					collectionFlags = FlagTable.getInstance().getFlag(
							textCount.attributeType);
				} else {
					collectionFlags = new DefaultValidationRule();
				}
				applyCollectionFlags(collectionFlags);
				// Only the first question is shown here; the flow then follows the answers. With
				// no questions, the UPC is saved at once.
				if (otherTaskItems.size() > 0) {
					showTaskRow(otherTaskItems.get(0));
					pendingPromptTone = true;
				} else {
					saveScannedItem();
				}
			}

		} else {
			// On failure the returned text stays in the field with the cursor at its end, the
			// message is shown and the next scan is allowed.
			manualUpcEdit.setText(callbackData);
			int length = manualUpcEdit.getText().length();
			manualUpcEdit.setSelection(length);
            scanForm.editing = true;
            notifySettings(scanForm);
			upcDescView.setText(scanInfo);
			upcScanInProgress = false;
			pendingPromptTone = false;
		}

	}

	public void showCameraScanner() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// The icon changes to the camera and stays clickable, so a tap opens the scanner.
		configureCameraScanner();
		scannerIcon.setClickable(true);
		scannerIcon.setImageResource(R.drawable.camera_icon);
	}

	private void startVisionScan(ScanType type)
	{
		// The activity must implement ScanDialog.ScanOptionsCallback, because it is cast here.
		ScanDialog dialog = new ScanConfig()
				.setContext(getActivity())
				.enableVibrate()
				.enableBeep()
				.setCallback((ScanDialog.ScanOptionsCallback) getActivity())
				.build();
		try
		{
			// When the dialog cannot be shown, the container stays hidden and nothing is added.
			if (!dialog.canShow())
			{
				return;
			}
			visionContainer.setVisibility(View.VISIBLE);
		}
		catch (RuntimeException e)
		{
			if (getActivity() != null)
			{
				Toast.makeText(getActivity(),
						"Scanner failed to start. Please try again", Toast.LENGTH_SHORT)
						.show();
			}
			return;
		}
		try
		{
			visionScanFragment = new CommonVisionScan();
			// The close listener removes the overlay only while it is still added.
			visionScanFragment.newInstance(dialog, type, new CommonVisionScan.DismissListener() {
				@Override
				public void onClose() {
					if (visionScanFragment != null && visionScanFragment.isAdded()) {
						dismissVisionScan();
					}
				}
			});
			if (!visionScanFragment.isAdded())
			{
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.add(R.id.tcontainer, visionScanFragment);
				transaction.commit();
			}
		}
		catch (Exception e)
		{
			// Start errors are logged; the toast appears only when logging itself throws.
			try
			{
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "Display Collection",
						e.getMessage(), ILogManager.LogCategory.ERROR);
			}
			catch (RuntimeException ex)
			{
				if (getActivity() != null)
				{
					Toast.makeText(getActivity(),
							"Scanner failed to start. Please try again", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	private boolean isVisionScanVisible()
	{
		// Without an overlay, it reports not visible.
		return (visionScanFragment != null) ? visionScanFragment.isVisible() : false;
	}

	private static class FinishOnCancelListener implements DialogInterface.OnCancelListener
	{
		/**
		 * The dialog holds the activity weakly, so it does not keep a finished activity alive.
		 */
		private WeakReference<Activity> activityRef = null;
		
		public FinishOnCancelListener(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if (activityRef.get() != null) {
				activityRef.get().finish();
			}
		}
	}

	protected boolean needsAttributeCheck() {
		// Example: askType on and primary 12 asks the header question; primary 21 or above skips
		// it.
		return collectionFlags.askType
				&& currentRecord.primaryAttribute.byteValue() < 21;
	}

	public void startQualityCheck() {
		Intent intent = new Intent(getActivity(),
				IRIQualityCheckActivity.class);
		startActivityWithState(intent);
	}

	private boolean isShipperLocation() {
		// Compares the loaded event's location code with the index of "Shipper".
		return (collectionData.locationCode == taskManager
				.indexOfKey(optionsProvider.getPrimaryTile(), "Shipper"));
	}

	private boolean isCollectionEmpty(int eventNum) {
		// Reads the data last loaded by loadCollectionInfo, so callers load the event first.
		return collectionData.items.size() == 0;
	}

	private boolean isStoreTypeSupported(String storeCode) {
		// storeCode must not be null, because equals is called on it.
		return (storeCode.equals("A") || storeCode.equals("B")
				|| storeCode.equals("C") || storeCode.equals("D")
				|| storeCode.equals("G") || storeCode.equals("M")
				|| storeCode.equals("W") || storeCode.equals("L") || storeCode
					.equals("P"));
	}

	private int getEventCount(int taskNumber) {
		// The event limit is the task's default for the key given by the events string resource.
		String key = getActivity().getResources().getString(R.string.events);
		int limit = TaskFactory.getDefaultLimit(getActivity()
				.getApplicationContext(), taskNumber, key);
		return limit;
	}

	private boolean hasCollectionInfo() {
		return collectionData.items.size() > 0;
	}

	private boolean isBondedDevice(String scanner) {
		boolean result = false;
		if (scanner != null) {
			try {
				// Matches bonded devices by name. Any exception, such as a device with no
				// Bluetooth adapter, is printed and gives false.
				for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
					if (scanner.equals(device.getName())) {
						return true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	private boolean canUseBluetoothDevice(String deviceName) {
		try {
			// On every path the result is isBondedDevice(deviceName); exceptions here are printed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
					getActivity() != null &&
					getActivity().checkSelfPermission("android.permission.BLUETOOTH_CONNECT") ==
							PackageManager.PERMISSION_GRANTED &&
					getActivity().checkSelfPermission("android.permission.BLUETOOTH_SCAN") ==
							PackageManager.PERMISSION_GRANTED) {
				return isBondedDevice(deviceName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isBondedDevice(deviceName);
	}

    /**
     * A plain Handler used only for the delayed reconnect; being static, it holds no fragment
     * reference.
     */
    private static class DelayHandler extends Handler {
        public DelayHandler() {
        }
    }

	@Override
	public void onTriggerEvent(TriggerStateChangeEvent event) {
		try {
			// The trigger state drives aiming, lighting and decoding together, so pressing starts
			// them and releasing stops them. The reader must be claimed, as onResume does.
			barcodeReader.aim(event.getState());
			barcodeReader.light(event.getState());
			barcodeReader.decode(event.getState());
		} catch (ScannerNotClaimedException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Scanner is not claimed", Toast.LENGTH_SHORT).show();
		} catch (ScannerUnavailableException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Scanner unavailable", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailureEvent(BarcodeFailureEvent event) {
		Log.w("Barcode Failure Msg", "BarCode is Failed to decode ");
	}

	@Override
	public void onBarcodeEvent(final BarcodeReadEvent event) {
		// The reader's callback is moved to the UI thread. The bytes become a String in the
		// platform default charset and go through a ScanHandler, so the same gating applies.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String barcodeData = new String(event.getBarcodeData());
				Handler handler = createScanHandler();
				if (handler != null) {
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString(getResources().getString(R.string.upc), barcodeData);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		});
	}

	@Override
	public boolean onLongClick(final View button) {
		if (button.getId() == R.id.upcImageView) {
			// The long-press tip switches the scanner type: from camera to Bluetooth, or from
			// Bluetooth to camera.
			final boolean scannerTypeStatus = btScanUtils.isCameraScanner();
			DialogHelper.showBubbleTip(getActivity(), button, scannerTypeStatus,
				ArrowDirection.TOP_CENTER, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (scannerTypeStatus) {
							dismissVisionScan();
							final boolean btStatus = btScanUtils.saveScannerSettings();
							if (btStatus) {
								String bonded = btScanUtils.getPairedDeviceName();
								if (bonded != null) {
									if (btScanUtils.canHandleDevice(bonded)) {
										// For SDK-handled devices, the icon reflects whether the
										// ready toast has already been shown.
										scannerIcon
												.setImageResource( bluetoothReadyToastShown
												? R.drawable.bt_scanner_paired :  R.drawable.bt_scanner_not_paired );
									} else {
										scannerIcon
												.setImageResource(R.drawable.bt_scanner_not_paired);
										bindSerialService();
									}
									CollectionDatabase.getInstance(getActivity())
											.setScannerListener((ScannerListener) getActivity());
									handleScannerIconClick();
								}
							} else {
								DialogHelper.showBluetoothNotPairedDialog(getActivity());
							}
						}
						else {
							PrefsUtil.putBoolean(getActivity(), true, "IS_SCAN_TYPE_VISION_SCAN");
							disconnectBtSocket();
							final boolean caStatus = btScanUtils.clearScannerSettings();
							if (caStatus) {
									scannerIcon
											.setImageResource(R.drawable.camera_icon);
								CollectionDatabase.getInstance(getActivity())
										.setScannerListener((ScannerListener) getActivity());
								handleScannerIconClick();
							} else {
							Toast.makeText(getActivity(), "Please Configure camera scanner from setting.",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}

package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import adapters.CategoryListAdapter;
import app.adapters.ShelfUpcListAdapter;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.camera.ScannerConnectTask;
import app.task.PageState;
import app.task.ShelfLayoutState;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.bluetooth.scan.BtScanUtils;
import app.ui.shared.FontManager;
import com.honeywell.aidc.BarcodeReader;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.DragImageView;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRICollectionBaseActivity;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;
import com.zebra.scannercontrol.DCSSDKDefs;

import devices.BluetoothDeviceInfo;
import scanners.ScannerInfo;
import scanning.CollectionDatabase;
import scanning.ScannerConfigFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShelfCollectionFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener,
		BarcodeReader.c_2, BarcodeReader.d_2 {

	private static final String TAG = "ShelfCollectionFragment";

	public int currentMode;

	private static Button actionBarButton = null;

	private static IRIButton actionButton = null;

	public static int baseUpcCount;

	private static ImageView addImageView = null;

	/** Empty string used as the first log argument. */
	private static final String EMPTY = "";

	private static IRITextView actionBarTextView = null;

	private static ImageView clearButton2 = null;

	private Spinner sectionSpinner = null;

	private Spinner numberSpinner = null;

	private static ImageView nextButton = null;

	private RelativeLayout animationContainer = null;

	private static ImageView btStatusIcon = null;

	private EditText manualEntryField = null;

	private ImageView btScannerIcon = null;

	private View rootView = null;

	private CollectionHandler uiHandler = null;

	private ScannerConnectTask bluetoothConnectTask = null;

	private boolean hasShelfData;

	private boolean dialogOpen;

	private TaskInfo collectionContext;

	private BtScanUtils scannerSettings;

	private boolean bluetoothPending = false;

	private AlertDialog activeDialog = null;

	private boolean isCanceled = false;

	private DragImageView cameraPreview;

	private TextView countTextView;

	private TextView categoriesTextView;

	private View footerView;

	private View categoriesTab;

	private RelativeLayout leftLayout;

	private RelativeLayout categoriesLayout;

	private RelativeLayout rightLayout;

	private ScanDataListener quantityListener = null;

	private boolean dataLoaded;

	private ScanHandler scanHandler = null;

	public boolean isPostDelayPending;

	private ShelfUpcListAdapter upcAdapter = null;

	private ExpandableListView expandableList;

	private CategoryListAdapter adapter;

	private FontManager cameraController;

	private boolean isCameraEnabled = false;

	private ArrayList<PageState> categoryGroups = new ArrayList<PageState>();

	private CategoryManager appSettings = CategoryManager.getInstance();

	private TaskDataSource collectionManager = TaskManager.getInstance();

	private ShelfLayoutState shelfSession = ShelfLayoutState.getInstance();

	private ShelfTaskElement batchInfo;

	private int lastSelectedPosition = -1;

	private int lastSectionIndex = -1;

	private int dimensionValue = -1;

	private int lastSelectedRow = -1;

	/**
	 * Works on static views, so it needs a fragment to have assigned them first; a null view
	 * throws.
	 */
	private static void setScanInProgress(boolean finished) {
		// Passing true disables the controls and false enables them. Each group is guarded by the
		// base-class flags, so a control those states keep disabled is never re-enabled here.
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

		// Unlike setScanInProgress, this ignores the help, location and aisle flags and also locks
		// both spinners.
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
	 * Receives a message to be displayed for the given time.
	 */
	public interface ScanDataListener {

		void onDataScanned(String message, int messageDisplayTime);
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
			// A weak reference keeps the dialog's listener from holding the activity in memory
			// after it ends.
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Finishes only if the activity is still reachable.
			if (activityRef.get() != null) {
				activityRef.get().finish();
			}
		}
	}

	private void connectBluetoothScanner() {

		try {
			String btScannerName = SettingsManager.getInstance().getSettings(ShelfCollectionFragment.this.getActivity())
					.getScannerName();
			// Nothing happens unless a paired device has the configured name. Only a bonded
			// scanner is configured, and its scan results go to scanHandler.
			if (isPairedDeviceNamed(btScannerName)) {
				if (this.scannerSettings.isNamedScannerBonded(btScannerName)) {
					ScannerConfigFactory.BluetoothScannerConfig configurator = ((ScannerConfigFactory.BluetoothScannerConfig) ScannerConfigFactory
							.getInstance().createConfig(IScannerManager.ScannerType.BLUETOOTH_SCANNER));
					configurator.deviceName = SettingsManager.getInstance()
							.getSettings(ShelfCollectionFragment.this.getActivity()).getScannerName();
					configurator.appName = ShelfCollectionFragment.this.getActivity().getString(R.string.app_name);
					configurator.setHandler(scanHandler);
					CollectionDatabase.getInstance(ShelfCollectionFragment.this.getActivity()).configure(configurator);
				} else {
					// An error dialog already on screen returns at once so dialogs never stack. A
					// hidden one is cancelled and replaced.
					if (activeDialog != null) {
						if (activeDialog.isShowing()) {
							return;
						}
						activeDialog.cancel();
						activeDialog = null;
					}
					// Cancelling this dialog finishes the activity through ActivityCancelListener.
					activeDialog = DialogHelper.showErrorDialog(ShelfCollectionFragment.this.getActivity(),
							R.string.scanner_not_in_spp_mode_error_title,
							R.string.scanner_not_in_spp_mode_error_msg, null, new ActivityCancelListener(
									ShelfCollectionFragment.this.getActivity()));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	private void deleteAisleBreak() {
		try {
			showInfoDialog(R.string.shelf_warning_title, R.string.shelf_section_delete_aislebreak,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After removal the adapter is refreshed before the count is
							// recomputed, so the label reflects the new list.
							collectionManager.removeAisleBreak(getActivity(), collectionContext, shelfSession);
							upcAdapter.notifyDataSetChanged();
							updateShelfCount();
							hasShelfData = false;
						}
					}, null);

		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	private void configureCameraScanner() {
		Log.i("ScreenFragment", "@@@@@@@@@@ configureCameraScanner @@@@@@@@@@");
		try {
			ScannerConfigFactory.CameraScannerConfig configurator = ((ScannerConfigFactory.CameraScannerConfig) ScannerConfigFactory
					.getInstance().createConfig(IScannerManager.ScannerType.DEVICE_CAMERA));
			// These ids tell the camera scanner which layout and views to use for its viewfinder
			// and preview.
			configurator.layoutId = R.layout.scanner_layout;
			configurator.viewfinderId = R.id.viewfinder_view;
			configurator.previewId = R.id.preview_view;
			configurator.setActivity(ShelfCollectionFragment.this.getActivity());
			CollectionDatabase.getInstance(ShelfCollectionFragment.this.getActivity()).configure(configurator);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	private void showHardCheckDialog() {
		dialogOpen = true;
		try {
			// After one second the progress view is hidden and interaction re-enabled, whether or
			// not the dialog is still open. dialogOpen is cleared only by the dialog's button.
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
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	private void enableBluetooth() {
		try {
			// On a device without Bluetooth the default adapter is null; the resulting exception
			// is caught and printed. enable() returns before the adapter is on.
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if (!ba.isEnabled()) {
				ba.enable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showHardCheckErrorDialog() {
		try {
			// The pending scan is cleared before the warning is shown.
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
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Update UI for the bluetooth icon based on the connectivity status.
	 */
	private void updateScannerStatus() {
		try {
			String btScannerName = SettingsManager.getInstance().getSettings(ShelfCollectionFragment.this.getActivity())
					.getScannerName();

			// Two paths depending on the configured scanner name. A cached
			// IRIApplication.connectedScanner is searched for only while it is null; if several
			// listed scanners match, the last one wins.
			if (btScannerName.contentEquals("@@@$$$")) {
				if (isPairedDeviceNamed(btScannerName)) {
					if (IRIApplication.connectedScanner == null) {
						((IRICollectionBaseActivity) getActivity())
								.addDeviceListener((IRICollectionBaseActivity) getActivity());
						IRIApplication.sdkHandler
								.p(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
						IRIApplication.sdkHandler
								.k(IRIApplication.sdkDelegate);
						((IRICollectionBaseActivity) getActivity()).refreshScannerList();
						for (ScannerInfo activeScanner : ((IRICollectionBaseActivity) getActivity())
								.getScannerList()) {
							BluetoothDeviceInfo bluetoothDeviceInfo = new BluetoothDeviceInfo(activeScanner.getScannerId(),
									activeScanner.getScannerName(), activeScanner.getConnectionType(),
									activeScanner.getModel(), activeScanner.getSerialNumber());
							if (bluetoothDeviceInfo.getName()
									.contentEquals("@@@$$$")) {
								IRIApplication.connectedScanner = bluetoothDeviceInfo;
							}
						}
					}
					if (IRIApplication.connectedScanner != null && IRIApplication.connectedScanner.isConnected()) {
						((IRIShelfCollectionActivity) getActivity()).enableScanner(true);
						btScannerIcon.setImageResource(R.drawable.bt_scanner_paired);
						btScannerIcon.setClickable(false);
						// isCanceled is the once-only flag for the status message. The first call
						// that reaches a message shows it, and every later call skips it for the
						// life of this fragment.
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
						// A new connect task starts only when no connection is flagged as in
						// progress, so repeated status updates do not start parallel attempts.
						// connectedScanner can still be null here if no listed scanner matched.
						if (!IRIApplication.scannerConnecting) {
							bluetoothConnectTask = new ScannerConnectTask(IRIApplication.connectedScanner,
									getActivity(), false);
							bluetoothConnectTask.execute();
						}
					}
				}
			} else {
				// This block runs only while bluetoothPending is set and clears it at the end.
				// connectBluetoothScanner below runs on every call of this branch regardless.
				if (bluetoothPending && isPairedDeviceNamed(btScannerName)
						&& this.scannerSettings.isNamedScannerBonded(btScannerName)) {
					if (CollectionDatabase.getInstance(ShelfCollectionFragment.this.getActivity())
							.getActiveScanner() == null) {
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
						// Records the shown icon in the view's tag so its state can be read back
						// from the view.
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
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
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
			dialogOpen = true;

			DialogInterface.OnClickListener positiveButtonClick = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isClear) {
						acceptSoftCheck();
					} else {
						scanNextSecondary();
					}
					dialogOpen = false;
				}
			};

			DialogInterface.OnClickListener negativeButtonClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining re-enables the add button, which the positive path leaves as it
					// is.
					dialogOpen = false;
					addImageView.setEnabled(true);
				}

			};

			String text = String.format(getResources().getString(R.string.shelf_error_softcheck),
					batchInfo.getSoftCheck());
			String message = getResources().getString(R.string.shelf_title)
					+ getResources().getString(R.string.shelf_warning_title);

			dismissArrowPopup();
			// Touching outside cannot dismiss the prompt, so dialogOpen is cleared only through
			// one of the two buttons.
			showPromptDialog(message, text, positiveButtonClick, negativeButtonClick, null)
					.setCanceledOnTouchOutside(false);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	private void updateShelfCount() {
		try {
			// An empty list disables the action button; any entry instead clears the loading
			// state, and the button is not re-enabled here.
			if (upcAdapter.getCount() < 1) {
				setButtonEnabled(actionButton, false);
			} else {
				setLoadingState(false);
			}
			if (upcAdapter.getCount() >= 0) {
				// Only counts above one use the plural label, so 0 and 1 both show the single-UPC
				// text, as "(0)" or "(1)".
				if (upcAdapter.getCount() > 1) {
					actionBarTextView
							.setText(getActivity().getResources().getString(R.string.upcs) + " ("
									+ upcAdapter.getCount() + ")");
				} else {
					actionBarTextView.setText(getActivity().getResources().getString(
							R.string.report_shelf_single_upc_txt)
							+ " (" + upcAdapter.getCount() + ")");
				}

				// Maps the UPC count against the soft check value to a retry level: equal gives 0,
				// one more gives 1, two more gives 2, and any other count, including fewer than
				// baseUpcCount, gives 3. With baseUpcCount 4, a count of 5 sets 1 and a count of 3
				// sets 3.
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

			// The action bar button is re-enabled only for this exact margin value and while none
			// of the help, aisle and location flags is set.
			if (shelfSession.getMarginTop() == 11960 && !BaseShelfCollectionScreenFragment.helpShown
					&& !BaseShelfCollectionScreenFragment.aisleSelectionDone
					&& !BaseShelfCollectionScreenFragment.locationSelected) {
				actionBarButton.setEnabled(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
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
			// -1 skips the lookup. If no shelf is found, currentMode and baseUpcCount keep their
			// previous values.
			if (selection != -1) {
				newShelf = ShelfTaskManager.getInstance().getShelf(selection);
			}
			if (newShelf != null) {
				currentMode = newShelf.getHardCheck();
				// baseUpcCount is static, so this soft check value is shared by all instances and
				// drives the retry level in updateShelfCount.
				baseUpcCount = newShelf.getSoftCheck();
			}
		} catch (Exception ex) {
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	private void scheduleFlagReset() {

		// new Handler() binds to the calling thread's looper, so this must be called from a looper
		// thread such as the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isPostDelayPending = false;
				Log.d(TAG, "222 postDelayed : " + isPostDelayPending);
				setProgressVisibility(View.GONE);
				setInteractive(true);
			}
		}, 1000);
	}

	private void setupCategoryList() {
		try {
			categoriesLayout = (RelativeLayout) rootView.findViewById(R.id.shelfCategoryLayout);
			expandableList = (ExpandableListView) rootView.findViewById(R.id.categoryList);
			categoryGroups = appSettings.getCategories();
			// The adapter is created only on the first call; later calls reuse it.
			if (adapter == null) {
				adapter = new CategoryListAdapter(getActivity(), categoryGroups);
			}
			expandableList.setDividerHeight(0);
			expandableList.setChildDivider(null);
			expandableList.setAdapter(adapter);
			// The category view uses a single-space title, the UPC view a null one.
			actionBarConfig.title = " ";
			setActionBarIcon(R.drawable.action_bar_icn_expand_all);
			actionBarConfig.expanded = appSettings.hasExpandedItems();
			notifySettings(actionBarConfig);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	private void setupTabs() {
		try {
			leftLayout = (RelativeLayout) rootView.findViewById(R.id.shelfUPCLayout);

			categoriesTextView = (TextView) rootView.findViewById(R.id.shelfCategoriesTextView);
			footerView = rootView.findViewById(R.id.shelfUPCTab);
			categoriesTab = rootView.findViewById(R.id.shelfCategoriesTab);

			cameraController = FontManager.getInstance(getActivity());

			// Each call flips between the UPC view and the category view; the first call shows the
			// UPC view. rightLayout must already be assigned.
			if (!isCameraEnabled) {
				isCameraEnabled = true;
				footerView.setVisibility(View.VISIBLE);
				categoriesTab.setVisibility(View.INVISIBLE);
				actionBarTextView.setTypeface(cameraController.getBoldTypeface());
				categoriesTextView.setTypeface(cameraController.getRegularTypeface());
				rightLayout.setVisibility(View.VISIBLE);
				leftLayout.setVisibility(View.VISIBLE);
				categoriesLayout.setVisibility(View.INVISIBLE);
				actionBarConfig.title = null;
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
				actionBarConfig.expanded = appSettings.hasExpandedItems();
				actionBarConfig.title = " ";
			}
			actionBarTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The click handlers keep isCameraEnabled in step with the shown view, so a
					// later setupTabs call flips from the current one.
					isCameraEnabled = true;
					if (SettingsManager.getInstance()
							.getSettings(ShelfCollectionFragment.this.getActivity()) != null) {
						if (SettingsManager.getInstance().getSettings(ShelfCollectionFragment.this.getActivity())
								.getScannerType() == IScannerManager.ScannerType.DEVICE_CAMERA) {
							cameraPreview.setVisibility(scannerSettings.isVisionScanEnabled() ? View.GONE
									: View.VISIBLE);
						}
					}
					actionBarTextView.setTypeface(cameraController.getBoldTypeface());
					categoriesTextView.setTypeface(cameraController.getRegularTypeface());
					// Animates only when the UPC layout was hidden, so repeated taps on the
					// visible tab do not replay it.
					if (leftLayout.getVisibility() != View.VISIBLE) {
						animateLayoutIn(animationContainer);
					}
					leftLayout.setVisibility(View.VISIBLE);
					categoriesLayout.setVisibility(View.INVISIBLE);
					rightLayout.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.VISIBLE);
					categoriesTab.setVisibility(View.INVISIBLE);
					actionBarConfig.title = null;
					setActionBarIcon(0);
				}
			});
			categoriesTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A failure to hide the keyboard is printed and ignored so the tab switch
					// still completes.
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
					// Animates only when the category layout was hidden.
					if (categoriesLayout.getVisibility() != View.VISIBLE) {
						animateLayoutOut(animationContainer);
					}
					categoriesLayout.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.INVISIBLE);
					categoriesTab.setVisibility(View.VISIBLE);
					// A new quality check task starts on every tap of the categories tab.
					new QualityCheckTask(getActivity()).execute((Void[]) null);
					actionBarConfig.expanded = appSettings.hasExpandedItems();
					setActionBarIcon(R.drawable.action_bar_icn_expand_all);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.log(getActivity().getApplicationContext(), EMPTY, "ShelfPlusUPCCollection",
					ex.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}
}

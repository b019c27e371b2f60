/*
 * Lets the user enter three numeric ids (area, territory and market), save them as master data
 * settings, and start a sync through a confirmation dialog. The Save and Sync buttons are enabled
 * only while all three fields hold text; this is checked once when the view is built and again on
 * each text change. startSync shows the confirmation with syncDialogListener. Only that callback's
 * onSyncConfirmed saves the ids again, shows progress and calls syncManager.startSync, and its
 * other methods handle the failed, Wi-Fi, mobile data and completed outcomes. onCreate must run
 * before any sync, because it creates syncDialogs and the callback. setTerritoryInfo must be
 * called before the view is created for its ids to prefill the fields.
 */
package com.cysania.collection.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cysania.collection.R;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.AreaTerritoryMarketInfo;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandlerThread;
import com.cysania.collection.framework.sync.SyncManager;

import app.device.DeviceUtil;
import app.camera.DialogHelper;
import app.camera.SyncDialogHelper;
import app.task.ShelfItemDetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment implemented to hold the master data and start the sync.
 * 
 */
public class IRISyncFragment extends ScreenFragment implements TextWatcher, View.OnClickListener {

	/**
	 * The "login" preferences opened in onCreate; onSyncCompleted writes the IS_SYNC_DONE flag
	 * into them.
	 */
	private SharedPreferences loginPrefs;
	private ISyncManager syncManager;

	private View rootView;
	private EditText areaEditText;
	private EditText territoryEditText;
	private EditText marketEditText;

	private Button syncButton;
	private Button saveButton;
	private CheckBox systemManagedCheckBox;

	private MasterDataSettings masterDataSettings = null;
	// Sync Progress
	private ISyncManager.SyncState syncState = ISyncManager.SyncState.IDLE;
	/**
	 * Created in onCreate and released in onDestroy; startSync and every sync callback dereference
	 * it, so they must not run before onCreate.
	 */
	private SyncDialogHelper syncDialogs = null;

	private SyncDialogHelper.SyncCallback syncDialogListener = null;

	/**
	 * Set only through setTerritoryInfo and read only while the view is created, to prefill the
	 * three fields.
	 */
	private AreaTerritoryMarketInfo territoryInfo = null;

	@Override
	public void resetScanForm() {
		super.resetScanForm();
		// The header shows a back arrow and the synchronization title.
		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.line1Text = getActivity().getString(R.string.mainmenu_synchronization);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.sync_fragment_layout, container, false);
		saveButton = (Button) rootView.findViewById(R.id.saveButton);
		syncButton = (Button) rootView.findViewById(R.id.syncButton);

		systemManagedCheckBox = (CheckBox) rootView.findViewById(R.id.systemManagedConnectivityCheckBox);
		// Stores the enum ordinal under "wifiDefaultKey", not its name, so reordering
		// WiFiManagementType would change what already-stored values mean.
		systemManagedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					SettingsManager.getInstance().putIntSetting(getActivity(), "wifiDefaultKey",
							ISettingsManager.WiFiManagementType.SYSTEM.ordinal());
				} else {
					SettingsManager.getInstance().putIntSetting(getActivity(), "wifiDefaultKey",
							ISettingsManager.WiFiManagementType.USER.ordinal());
				}

			}

		});

		saveButton.setOnClickListener(this);
		syncButton.setOnClickListener(this);

		areaEditText = (EditText) rootView.findViewById(R.id.masterDataAreaEditText);
		territoryEditText = (EditText) rootView.findViewById(R.id.masterDataTerritoryEditText);
		marketEditText = (EditText) rootView.findViewById(R.id.masterDataMarketEditText);

		areaEditText.addTextChangedListener(this);
		territoryEditText.addTextChangedListener(this);
		marketEditText.addTextChangedListener(this);

		masterDataSettings = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);

		masterDataSettings = SettingsManager.getInstance().getMasterDataSettings(getActivity());

		if (null != territoryInfo) {
			Log.i("IRISyncFragment", "result ATM " + territoryInfo.getAreaId() + ", " + territoryInfo.getTerritoryId() + ", " + territoryInfo.getMarketId());

			// Prefills only when all three ids differ from -1; for example area 5, territory -1
			// and market 7 leaves every field empty.
			if (territoryInfo.getAreaId() != -1 && territoryInfo.getMarketId() != -1 && territoryInfo.getTerritoryId() != -1) {

				areaEditText.setText(Long.toString(territoryInfo.getAreaId()));
				territoryEditText.setText(Long.toString(territoryInfo.getTerritoryId()));
				marketEditText.setText(Long.toString(territoryInfo.getMarketId()));

			}

		}

		// The setText calls above already fire afterTextChanged, but when nothing was prefilled no
		// text event fires, so this sets the starting button state directly.
		if (areaEditText.getText().toString().length() != 0 && territoryEditText.getText().toString().length() != 0
				&& marketEditText.getText().toString().length() != 0) {
			saveButton.setEnabled(true);
			syncButton.setEnabled(true);

			saveButton.setTextColor(getResources().getColor(R.color.white));
			syncButton.setTextColor(getResources().getColor(R.color.white));

		} else {
			saveButton.setEnabled(false);
			syncButton.setEnabled(false);

			saveButton.setTextColor(getResources().getColor(R.color.grey_color));
			syncButton.setTextColor(getResources().getColor(R.color.grey_color));
		}

		resetScanForm();
		// resetScanForm must run first, so that the refreshed header values are the ones pushed by
		// notifySettings.
		notifySettings(scanForm);

		return rootView;
	}

	/**
	 * Builds a fresh settings object from the factory and fills it from the fields. Long.valueOf
	 * throws NumberFormatException for text that is not a decimal long, such as "12a" or a number
	 * above Long.MAX_VALUE.
	 */
	private void saveSettings() {

		masterDataSettings = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);

		masterDataSettings.setAreaId(Long.valueOf(areaEditText.getText().toString()));
		masterDataSettings.setMarketId(Long.valueOf(marketEditText.getText().toString()));
		masterDataSettings.setTerritoryId(Long.valueOf(territoryEditText.getText().toString()));

		SettingsManager.getInstance().setMasterDataSettings(masterDataSettings, getActivity());
	}

	/**
	 * Shows only the confirmation; the sync itself starts in onSyncConfirmed. If any field is
	 * empty, it returns without showing anything.
	 */
	private void startSync() {

		String area = areaEditText.getText().toString();
		String market = marketEditText.getText().toString();
		String territory = territoryEditText.getText().toString();

		if (area.length() > 0 && market.length() > 0 && territory.length() > 0) {

			ISyncManager.SyncType syncType = getSyncType(area, market, territory);

			int messageId = R.string.sync_delta_confirmation_msg;

			// SYNC_FULL gets the full-sync message; every other type keeps the delta message.
			if (syncType == ISyncManager.SyncType.SYNC_FULL) {
				messageId = R.string.sync_full_confirmation_msg;
			}

			syncDialogs.showSyncConfirmation(getActivity(), R.string.sync_confirmation_title, messageId, syncType, syncDialogListener, 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		// The fragment watches all three fields, so an edit to any one of them rechecks all three
		// together.
		if (areaEditText.getText().toString().length() != 0 && territoryEditText.getText().toString().length() != 0
				&& marketEditText.getText().toString().length() != 0) {
			saveButton.setEnabled(true);
			syncButton.setEnabled(true);
			saveButton.setTextColor(getResources().getColor(R.color.white));
			syncButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			saveButton.setEnabled(false);
			syncButton.setEnabled(false);
			saveButton.setTextColor(getResources().getColor(R.color.grey_color));
			syncButton.setTextColor(getResources().getColor(R.color.grey_color));
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do here
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing to do here
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menuItems) {
		return false;
	}

	@Override
	public void onClick(View view) {
		// Save persists the ids at once and then asks whether to sync; its positive button calls
		// startSync, so a second, sync-type confirmation follows. The Sync button goes straight to
		// that confirmation.
		switch (view.getId()) {
			case R.id.saveButton:
				saveSettings();
				showAlertDialogRes(R.string.sync_confirmation_title, R.string.sync_after_save_msg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startSync();
					}
				}, null, null);

				break;
			case R.id.syncButton:
				startSync();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		syncManager = SyncManager.getInstance(getActivity());

		syncDialogs = new SyncDialogHelper();
		loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		// Built once per onCreate and passed to each showSyncConfirmation call; its methods report
		// the user's choice and the sync outcome.
		syncDialogListener = new SyncDialogHelper.SyncCallback() {

			@Override
			public void onMobileDataWarning() {

				// The warning appears only on a mobile connection. Its two buttons set the shared
				// static SyncHandlerThread.isSyncRunning flag to true or false.
				if (DeviceUtil.isMobileConnected(getActivity())) {

					DialogInterface.OnClickListener mobileOnListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("IRISyncFragment", "Mobile data SYNC activated");
							SyncHandlerThread.isSyncRunning = true;
						}
					};
					DialogInterface.OnClickListener mobileOffListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("IRISyncFragment", "Mobile data SYNC de-activated");
							SyncHandlerThread.isSyncRunning = false;

						}
					};

					showAlertDialogRes(R.string.sync_error_mobile_data_enabled_warning_title,
							R.string.sync_error_mobile_data_enabled_warning, mobileOnListener,
							mobileOffListener, null);
				}
			}

			@Override
			public void onSyncFailed(ISyncManager.SyncType syncType) {
				// Dismisses the progress dialog first. Cached failed image items take priority;
				// the expiry warning is shown only when there are none and its messageResId is not
				// -1.
				syncDialogs.dismissProgress(getActivity());
				final ScreenFragment.UpgradeAlert shelfWarning = ScreenFragment.checkApkExpiry(getActivity());
				HashMap<Long, ShelfItemDetail> failedItems = SyncHandlerThread.cachedItems;

				if (null != failedItems && failedItems.size() != 0) {
					DialogHelper.showImageUploadFailedDialog(getActivity(), false, SyncHandlerThread.cachedItems);
				} else if (shelfWarning.messageResId != -1) {
					DialogInterface.OnClickListener shelfListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							// Only alertType 1 opens the store page; any other type simply closes
							// the dialog.
							if (shelfWarning.alertType == 1) {
								DialogHelper.openAppStorePage(getActivity());
							}
						}
					};
					DialogHelper.showOkDialogFromResources(getActivity(), R.string.shelf_warning_title,
							shelfWarning.messageResId, shelfListener, null);
				}
			}

			@Override
			public void onSyncCancelled(ISyncManager.SyncType syncType) {
			}

			@Override
			public void onSyncConfirmed(ISyncManager.SyncType syncType) {

				// save the master data values before firing the SYNC
				saveSettings();

				// Progress is shown before the sync starts. onSyncFailed and onWifiRequired
				// dismiss it.
				syncDialogs.showSyncProgress(getActivity());
				syncManager.startSync(syncType);
			}

			@Override
			public void onWifiRequired() {
				// Closes the progress dialog before opening the system Wi-Fi settings screen.
				syncDialogs.dismissProgress(getActivity());
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}

			@Override
			public void onSyncCompleted(ISyncManager.SyncType syncType) {
				// commit writes the flag synchronously. A failure is only printed, and the result
				// code and finish below still run.
				Log.d("IRISyncFragment", "SYNC COMPLETED, SO SET THE FLAG");
				try {
					SharedPreferences.Editor editor = loginPrefs.edit();
					editor.putBoolean("IS_SYNC_DONE", true);
					editor.commit();

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Result code 111 is set before any path below finishes the activity, so the
				// caller sees it.
				getActivity().setResult(111);
				final ScreenFragment.UpgradeAlert shelfWarning = ScreenFragment.checkApkExpiry(getActivity());
				if (shelfWarning.messageResId != -1) {
					DialogInterface.OnClickListener shelfListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							// alertType 1 opens the store page and leaves this activity open; any
							// other type finishes it when the dialog is confirmed. Without a
							// warning, the activity finishes at once.
							if (shelfWarning.alertType == 1) {
								DialogHelper.openAppStorePage(getActivity());
							} else {
								getActivity().finish();
							}
						}
					};
					DialogHelper.showOkDialogFromResources(getActivity(), R.string.shelf_warning_title,
							shelfWarning.messageResId, shelfListener, null);
				} else {
					getActivity().finish();
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		// Releases the sync dialogs while getActivity() is still available, before the superclass
		// tears the fragment down.
		syncDialogs.release(getActivity());
		super.onDestroy();
	}

	public boolean isSyncInProgress() {
		// Reports true for any state other than IDLE.
		return syncState != ISyncManager.SyncState.IDLE;
	}

	public void setTerritoryInfo(AreaTerritoryMarketInfo info) {
		// A null argument is ignored, so any info set earlier is kept.
		if (null != info) {
			this.territoryInfo = info;
		}
	}
}

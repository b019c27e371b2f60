/*
 * Runs the screen where a collector confirms or rejects a new item's UPC. It shows the item's
 * stored details and takes the UPC by keyboard, camera vision scan, a Bluetooth scanner (through a
 * vendor SDK or a serial service) or a built-in Honeywell reader. It can also record a not-found
 * reason when the item cannot be matched. The keyboard, the serial status broadcast and the
 * built-in reader each end in a CollectionDatabase submit call, while the public onUpcVerified
 * callback opens the camera or purchase screen on a match. Scanner setup happens in onCreate and
 * onResume, the status receiver lives between onStart and onStop, and the reader is released in
 * onPause. On exit, comparing reasonTextView with notFoundText decides whether a not-found record
 * is saved or deleted; static fields and IRIApplication globals carry scanner state across
 * instances.
 */
package com.cysania.collection.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task.ShelfItemDetail;
import app.task.ShelfSlotRecord;
import app.task.ShelfValueHolder;
import app.task.UserProfile;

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
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.ScanType;
import com.cysania.collection.ui.DragImageView;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRIEditText;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRICollectionBaseActivity;
import com.cysania.collection.ui.activities.IRINewItemCameraActivity;
import com.cysania.collection.ui.activities.IRINewItemPurchaseActivity;
import com.cysania.collection.ui.activities.IRINewItemUPCActivity;
import com.zebra.scannercontrol.DCSSDKDefs;

import app.device.DeviceUtil;
import app.device.PrefsUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import actionbar.ActionBarConfig;
import app.camera.AppConfig;
import app.camera.BarcodeHelper;
import app.camera.DialogHelper;
import app.camera.ScannerConnectTask;
import scanner.BluetoothDeviceInfo;
import app.bluetooth.scan.BtScanUtils;
import scanner.ScannerInfo;
import vision.ScanConfig;
import dialog.ScanDialog;
import scanner.CollectionDatabase;
import app.scanner.ScannerConfigFactory;
import scanner.ScannerListener;
import app.ui.shared.FontManager;

/**
 * Fragment to scan new item UPC
 */
public class NewItemUPCFragment extends BaseNewItemScreenFragment implements View.OnClickListener, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener
{
	/**
	 * Log tag, also exposed as LOG_TAG for the app log calls.
	 */
	private final static String TAG5 = NewItemUPCFragment.class.getSimpleName();

	/**
	 * Implemented by the host activity, which onAttach casts to it; submitNewItem calls it after a
	 * not-found record has been saved.
	 */
	public interface IdleTimerListener
	{
		public void onIdleTimeout();
	}

	/**
	 * Implemented by the host activity, which onAttach casts to it; the scanner status messages
	 * pass durations of 5000 for ready and disconnect toasts and 30000 for configure prompts.
	 */
	public interface ToastListener
	{
		public void showToast(String msg, int duration);
	}	
	
	/**
	 * Takes scan messages built in onBarcodeEvent through createScanHandler, and is also handed to
	 * the Bluetooth scanner config in connectBluetoothScanner. It holds the fragment through a
	 * WeakReference so a queued message does not keep a detached fragment reachable.
	 */
	public static class FragmentHandler extends Handler
	{
		private WeakReference<BaseNewItemScreenFragment> fragmentRef = null;

		/**
		 * Handler() binds to the looper of the constructing thread, so this must be built on a
		 * thread with a looper; onCreate and the UI-thread runnable in onBarcodeEvent both build
		 * it on the main thread.
		 */
		public FragmentHandler(BaseNewItemScreenFragment fragment)
		{
			super();
			
			fragmentRef = new WeakReference<BaseNewItemScreenFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// A collected fragment drops the message silently; a fragment without an activity
			// drops it with a log line.
			BaseNewItemScreenFragment fragment = fragmentRef.get();
			if (fragment != null)
			{
				Bundle bundle = msg.getData();
				
				final Activity activity = fragment.getActivity();
				if (activity != null)
				{
					// The bundle key is the R.string.upc text. onBarcodeEvent() must store the scan under the
					// same key, or this reads null.
					final String upc = bundle.getString(activity.getResources().getString(R.string.upc));
					// The submit runs on the UI thread. collectionMethod is the shared static
					// later copied into the camera and purchase intents, so every handled scan
					// marks it S even when the submit code sent is I.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							collectionMethod = "S";
							if(SettingsManager.getInstance().getScannerSettings(fragment.getActivity()).getName().contentEquals("@@@$$$"))
							{
								CollectionDatabase.getInstance(fragment.getActivity()).submitCode(upc, "I");
								
							}
							else
							{
								CollectionDatabase.getInstance(fragment.getActivity()).submitCode(upc, "S");
							}
						}
					});
					
					// displayCollectionActive is static and shared by every instance; the prompt
					// tone plays only while it is true.
					if (displayCollectionActive)
					{
						// only play the tone when this screen is active
						DisplayCollectionFragment.playPromptTone();
					}
				}
				else
				{
					Log.i("newitemcollection","####### Ignoring the scan data #########");
				}
			}
		}

	}

	private enum Connected
	{
		False,
		Pending,
		True
	}

	public static final String LOG_TAG = TAG5;
	private View rootView = null;
	public long startTimestamp;
	private UserProfile itemDetails;
	private IRITextView reasonTextView;
	private IRIButton provideButton;
	private IRIEditText manualUpcEdit;
	private ImageView svg;
	private DragImageView dragScanIcon;
	private BarcodeReader barcodeReader;
	/**
	 * upcNumber, categoryId and upcState come from the launching intent in readExtras and must be
	 * set before initViews reads them.
	 */
	private long upcNumber;
	private int categoryId;
	private FontManager fontManager = null;
	/**
	 * The value 2 means the item already has a stored not-found reason, and initViews then opens
	 * in not-found mode.
	 */
	public int upcState;
	private boolean autoScanStarted;
	private CommonVisionScan visionScanFragment;
	private BtScanUtils scannerHelper;

	/**
	 * True while a not-found reason is applied; it makes the provide button remove the reason
	 * instead of opening the picker.
	 */
	private boolean notFoundMode = false;

	private static int retryCount = 0;
	protected AlertDialog alertDialog = null;
	protected RetryHandler retryHandler = null;
	/**
	 * Static, so shared across instances: the last input path sets it (S for scans, K for
	 * keyboard) and the camera and purchase intents copy it.
	 */
	protected static String collectionMethod = null;
	protected boolean cameraScanMode;
	protected boolean scanModeToggled;
	protected boolean bluetoothScanMode;
	private static boolean displayCollectionActive = false;
	/**
	 * Limits the scanner status toast to one per fragment instance across repeated
	 * connectSdkScanner calls; onBluetoothConnectionResult also sets it on success.
	 */
	protected boolean readyToastShown = false;	
	protected ToastListener toastListener = null;

	/**
	 * Created in onCreate and passed to the Bluetooth scanner config, so messages that config
	 * sends reach FragmentHandler.
	 */
	protected FragmentHandler scanHandler = null;
	
	protected IdleTimerListener idleTimerListener = null;
	private ScannerConnectTask connectTask;
	private long lastSendTime = 0;
	/**
	 * Baseline prompt text. When reasonTextView differs from it, a reason has been chosen, and the
	 * exit handlers treat that as work to submit or confirm. It is loaded in initViews and
	 * replaced by the stored reason text when upcState is 2.
	 */
	private String notFoundText = " ";
	private FrameLayout scanContainer = null;
	private Connected connectionStatus = Connected.False;
	/**
	 * Lets the START_CONNECT broadcast trigger connectBtScanner at most once per instance.
	 */
	private boolean pendingConnect = true;
	private ToneGenerator toneGenerator = null;

	/**
	 * Plain Handler on the creating thread's looper. onBluetoothConnectionResult uses it for the
	 * delayed reconnect check and clears its queue before each new post.
	 */
	protected static class RetryHandler extends Handler
	{
		public RetryHandler()
		{
			super();
		}
	}	

	/**
	 * Inflates without a parent, so the root layout params from the XML are not applied. The view
	 * tree must exist before initViews looks up its children.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View createContentView(LayoutInflater inflator, ViewGroup group, Bundle savedInstanceState)
	{
		LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, "New Item UPC Screen Launched", ILogManager.LogCategory.INFO);
		rootView = inflator.inflate(R.layout.newitem_upc_layout, null);
		notifySettings(scanForm);
		initViews();
		return rootView;
	}

	/**
	 * loadItemDetails runs first because every later block reads itemDetails. Text values that are
	 * null or a single space are treated as missing and replaced by a fallback or left out.
	 */
	private void initViews()
	{
		loadItemDetails();
		fontManager = FontManager.getInstance(getActivity());
		notFoundText = getString(R.string.newitem_upcnotfound);

		dragScanIcon = (DragImageView) rootView.findViewById(R.id.cameraScanDragIcon);
		
		
		dragScanIcon.setDragButtonClickListener(new DragImageView.OnDragButtonClickListener()
		{
			@Override
			public void onClick()
			{
				toggleScanMode();
			}
		});
		// Restores the drag icon to its position saved in prefs, or 0,0 when nothing was saved;
		// toggleScanMode restores from the same keys.
		float dragX = PrefsUtil.getFloat2(getActivity(), 0.0f, "DRAG_X_POS");
		float dragY = PrefsUtil.getFloat2(getActivity(), 0.0f, "DRAG_Y_POS");
		dragScanIcon.restorePosition(dragX, dragY);

		IRITextView upcTextView = (IRITextView) rootView.findViewById(R.id.newitem_upcnumber);

		IRITextView dTextView = (IRITextView) rootView.findViewById(R.id.newitem_upcdesc);
		IRITextView bTextView = (IRITextView) rootView.findViewById(R.id.newitem_brand);
		IRITextView prTextView = (IRITextView) rootView.findViewById(R.id.newitem_price);

		IRITextView scanTextView = (IRITextView) rootView.findViewById(R.id.newitem_upcScanText);
		scanTextView.setTypeface(fontManager.getBoldTypeface());

		manualUpcEdit = (IRIEditText) rootView.findViewById(R.id.manualUpc);
		svg = (ImageView)rootView.findViewById(R.id.upcImageView);
		// setupInputViews reads scannerHelper, so onCreate must have built it first; passing true
		// keeps the scanner icon visible.
		setupInputViews(true);
		
		IRITextView itemText = (IRITextView) rootView.findViewById(R.id.newitem_newtype);
		String itemType = itemDetails.getItemType();
		if (itemType != null && itemType.trim().length() > 0)
		{
			itemText.setText(String.format(getString(R.string.newitem_itemtype), itemType));
		}
		else
		{
			itemText.setText(String.format(getString(R.string.newitem_itemtype), getString(R.string.newitem_NotApplicable)));
		}

		provideButton = (IRIButton) rootView.findViewById(R.id.newitem_provide_btn);
		reasonTextView = (IRITextView) rootView.findViewById(R.id.newitem_reason_textview);
		String formatUPC =  formatCode(database.toUpcString(Long.valueOf(upcNumber)));
		upcTextView.setText(String.format(getString(R.string.newitem_upc_text), formatUPC));
		scanContainer = (FrameLayout) rootView.findViewById(R.id.tcontainer);
		scanContainer.setVisibility(View.GONE);
		// getStoreCity3 supplies the description; when it is null or a single space, the first
		// additional UPC is shown in its place.
		String description = itemDetails.getStoreCity3();
		if (description != null && !description.equals(" "))
		{
			dTextView.setText(description);
		}
		else
		{
			dTextView.setText(itemDetails.getAdditionalUpc1());
		}
		bTextView.setSingleLine();
		String vendor = itemDetails.getBrand();
		if (vendor != null && !vendor.equals(" "))
		{
			bTextView.setText(String.format(getString(R.string.newitem_brand), vendor));
		}
		else
		{
			bTextView.setText(String.format(getString(R.string.newitem_brand), getString(R.string.newitem_NotApplicable)));
		}

		Float price = itemDetails.getPrice();
		if (price != null)
		{
			prTextView.setText(String.format(getString(R.string.newitem_price), String.valueOf(price)));
		}

		IRITextView hinttext = (IRITextView) rootView.findViewById(R.id.newitem_hinttype_textview);
		hinttext.setTypeface(fontManager.getBoldTypeface());
		IRITextView hintdesc = (IRITextView) rootView.findViewById(R.id.newitem_hint_desc);
		hintdesc.setTypeface(fontManager.getRegularTypeface());
		// Hint slot labels are joined with the platform line separator, e.g. labels A, B and C
		// give A, newline, B, newline, C. An empty list leaves the layout's own text.
		ArrayList<ShelfSlotRecord> slotRecords = settings.getHints(getActivity(), categoryId);
		StringBuilder builder = new StringBuilder();
		String newLine = System.getProperty("line.separator");
		if (!slotRecords.isEmpty())
		{
			builder.append(slotRecords.get(0).getSlotLabel());
			for (int i = 1; i < slotRecords.size(); i++)
			{
				builder.append(newLine);
				builder.append(slotRecords.get(i).getSlotLabel());
			}
			hintdesc.setText(builder.toString());
		}
		IRITextView additionalupctext = (IRITextView) rootView.findViewById(R.id.newitem_additionalupc_textview);
		additionalupctext.setTypeface(fontManager.getBoldTypeface());
		IRITextView additionalupcdesc = (IRITextView) rootView.findViewById(R.id.newitem_additionalupc_desc);
		additionalupcdesc.setTypeface(fontManager.getRegularTypeface());
		// Additional UPCs 1 to 5 are appended when they are non-null and not a single space, with
		// a separator before each of 2 to 5. If only UPC 2 is set to 123, the text is a newline
		// followed by 123, so the shown text can start with a blank line.
		StringBuilder builder1 = new StringBuilder();
		if (itemDetails.getAdditionalUpc1() != null && !itemDetails.getAdditionalUpc1().equals(" "))
		{
			builder1.append(itemDetails.getAdditionalUpc1());
		}
		if (itemDetails.getAdditionalUpc2() != null && !itemDetails.getAdditionalUpc2().equals(" "))
		{
			builder1.append(newLine);
			builder1.append(itemDetails.getAdditionalUpc2());
		}
		if (itemDetails.getAdditionalUpc3() != null && !itemDetails.getAdditionalUpc3().equals(" "))
		{
			builder1.append(newLine);
			builder1.append(itemDetails.getAdditionalUpc3());
		}
		if (itemDetails.getAdditionalUpc4() != null && !itemDetails.getAdditionalUpc4().equals(" "))
		{
			builder1.append(newLine);
			builder1.append(itemDetails.getAdditionalUpc4());
		}
		if (itemDetails.getAdditionalUpc5() != null && !itemDetails.getAdditionalUpc5().equals(" "))
		{
			builder1.append(newLine);
			builder1.append(itemDetails.getAdditionalUpc5());
		}

		// Length above 1 is the only test, so a lone one-character UPC 1 is not shown.
		if (builder1.length() > 1)
		{
			additionalupcdesc.setText(builder1.toString());
		}

		// The location block needs a non-null item type because the test below calls equals on it.
		if (itemDetails.getItemType() != null)
		{
			LinearLayout locationLayout = (LinearLayout) rootView.findViewById(R.id.locationlayout);

			IRITextView locationTView = (IRITextView) rootView.findViewById(R.id.newitem_location_textview);
			locationTView.setTypeface(fontManager.getBoldTypeface());
			IRITextView locationAisle = (IRITextView) rootView.findViewById(R.id.newitem_location_desc);
			locationAisle.setTypeface(fontManager.getRegularTypeface());
			IRITextView locationDisretail = (IRITextView) rootView.findViewById(R.id.newitem_location_desc_display);
			locationDisretail.setTypeface(fontManager.getRegularTypeface());

			locationAisle.setTypeface(fontManager.getRegularTypeface());
			locationDisretail.setTypeface(fontManager.getRegularTypeface());
			// Location shows when aisle and section are both non-zero and a display location
			// exists, or always for PROACTIVE and SEASONAL items. For example, aisle 12 and
			// section 3 give the aisle label, 12, five spaces, the section label and 3.
			if ((itemDetails.getAisle() != 0 && itemDetails.getSection() != 0 && itemDetails.getDisplayLocation() != null) || itemDetails.getItemType().equals("PROACTIVE") || itemDetails.getItemType().equals("SEASONAL"))
			{
				locationLayout.setVisibility(View.VISIBLE);
				locationAisle.setText(getResources().getString(R.string.report_ailse_text) + ": " + itemDetails.getAisle() + "     "
						+ getResources().getString(R.string.shelf_section) + itemDetails.getSection());
				locationDisretail.setText(itemDetails.getDisplayLocation());
			}
			else
			{
				locationLayout.setVisibility(View.GONE);
			}

		}

		// upcState 2 reopens the item with its saved reason. notFoundText becomes that reason
		// text, so the exit checks see no change until the reason is removed or replaced.
		if (upcState == 2)
		{
			notFoundText = String.format(getString(R.string.newitem_upcnotfound_reason), database.getNotFoundReason(getActivity(), collectionKey,
					categoryId, upcNumber));
			reasonTextView.setText(notFoundText);
			provideButton.setText(R.string.remove_reason);
			this.setCheckmarkVisible(true);
			notFoundMode = true;
		}
		provideButton.setOnClickListener(this);
	}

	/**
	 * The provide button toggles. In not-found mode it clears the manual entry and the reason and
	 * restores the default prompt; otherwise it opens the reason picker.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.newitem_provide_btn)
		{
			if (notFoundMode == true)
			{
				// delete not found reason
				manualUpcEdit.setText("");
				// reset prompt layout
				reasonTextView.setText(R.string.newitem_upcnotfound);
				provideButton.setText(R.string.newitem_provide_reason);
				notFoundMode = false;
				this.setCheckmarkVisible(false);
			}
			else
			{
			
				
					// Reasons are fetched from settings each time the picker opens.
					ArrayList<ShelfValueHolder> slotRecords = settings.getNotFoundReasons(getActivity());
					showReasonPicker(slotRecords);
				
			}
		}
	}

	/**
	 * Compares the entry with the item's UPC as 12-digit zero-padded numbers, so leading zeros
	 * don't matter: item 12345 and entry 012345 both become 000000012345. Long.valueOf throws on
	 * anything but an optionally signed integer, so the entry must be digits only.
	 */
	private void checkUpcMatch(final String upc)
	{
		
		String formatedUPCId = String.format("%012d", itemDetails.getUpcNumber());
		String formatedUPC = String.format("%012d",Long.valueOf(upc));
		if (formatedUPCId.equalsIgnoreCase(formatedUPC) == true)
		{
			// Collection type 3 opens the camera screen and type 2 the purchase screen, each
			// finishing this activity; any other type does nothing.
			if (itemDetails.getCollectionType() == 3)
			{
				openCameraActivity();
				getActivity().finish();
			}
			else if (itemDetails.getCollectionType() == 2)
			{
				openPurchaseActivity();
				getActivity().finish();
			}
		}
		else
		{
			// A mismatch only shows the wrong-UPC dialog, whose button cancels it, and the screen
			// stays open for another try.
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			};
			DialogHelper.showWrongUpcDialog(getActivity(), upc, listener);
		}
	}

	/**
	 * Adds the reason values in list order, so the dialog's item index maps straight back into
	 * reasons. Choosing one writes it into the prompt, turns the button into remove, enters
	 * not-found mode and shows the checkmark. Cancel changes nothing.
	 */
	private void showReasonPicker(final ArrayList<ShelfValueHolder> reasons)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		for (ShelfValueHolder reason : reasons)
		{
			adapter.add(reason.getValue());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.newitem_provide_reason_title));
		builder.setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

			}
		});
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				setCheckmarkVisible(true);
				ShelfValueHolder reason = reasons.get(item);
				reasonTextView.setText(String.format(getString(R.string.newitem_upcnotfound_reason), reason.getValue()));
				provideButton.setText(R.string.newitem_remove_reason);
				notFoundMode = true;
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * States 1 to 4 all set the same UPC hint; any other value leaves the current hint.
	 */
	private void setHintForState(int scannerState)
	{
		switch (scannerState)
		{
			case 1:
			case 2:
			case 3:
			case 4:
				manualUpcEdit.setHint(R.string.upc_helpText);
				break;
			default:
				break;
		}
	}

	// Handle scan from UI thread
	private void processScannedData(final String readMessage)
	{
		// Takes serial-scanner data from scanStatusReceiver. Without an activity the scan is
		// dropped. Empty data is only logged, and non-empty data goes to submitBarcode with code S
		// and both flags false.
		if (getActivity() != null)
		{
			Log.d(TAG5, "checkScanStateForNewScan called");
			if(readMessage.length() > 0)
			{
				Log.d(TAG5, "onSerialRead Scanned data " + readMessage);
				collectionMethod = "S";
				CollectionDatabase.getInstance(getActivity()).submitBarcode(readMessage, "S", false, false);

			}
			else
			{
				Log.d(TAG5, "Scanned data empty " + readMessage);
			}
			if (displayCollectionActive)
			{
				// only play the tone when this screen is active
				DisplayCollectionFragment.playPromptTone();
			}
		}
		else
		{
			Log.i(TAG5, "####### Ignoring the scan data #########");
		}
	}

	/**
	 * Removes the vision scan fragment and hides its container. The field still holds the removed
	 * fragment, so later checks rely on its isVisible result rather than on a null test.
	 */
	private void removeScanFragment()
    {
		if(visionScanFragment != null)
		{
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.remove(visionScanFragment);
			fragmentTransaction.commit();
			scanContainer.setVisibility(View.GONE);
		}
    }

	/**
	 * Connects a classic Bluetooth scanner chosen by name, and stops without a message when no
	 * bonded device has that name. When scannerHelper also reports the name bonded, it builds a
	 * config whose address field holds the scanner name and whose handler is scanHandler.
	 */
	private void connectBluetoothScanner()
	{
		final String selectedScannerName = SettingsManager.getInstance().getScannerSettings(getActivity()).getName();
		boolean hasPermission = hasBluetoothPermission(selectedScannerName);
		if (!hasPermission)
		{
			return;
		}
		
		if(scannerHelper.isNamedScannerBonded(selectedScannerName))
		{
			 ScannerConfigFactory.BluetoothScannerConfig scannerConfig = (ScannerConfigFactory.BluetoothScannerConfig) ScannerConfigFactory.getInstance().createConfig(IScannerManager.ScannerType.BLUETOOTH_SCANNER);
			 scannerConfig.address = SettingsManager.getInstance().getScannerSettings(getActivity()).getName();
			 scannerConfig.name = getActivity().getString(R.string.app_name);
			 scannerConfig.setHandler(scanHandler);
			 CollectionDatabase.getInstance(getActivity()).connectScanner(scannerConfig);
		 }
		 else
		 {
			 // Keeps at most one error dialog: one already showing is left alone and nothing else
			 // happens, while a hidden one is cancelled and replaced. Cancelling the new dialog
			 // finishes the activity through ActivityFinishListener.
			 if (alertDialog != null)
			 {
			 	if (alertDialog.isShowing())
			 	{
			 		return;
			 	}
			 	alertDialog.cancel(); // clean up the old one
			 	alertDialog = null;
			 }
			
			 alertDialog = DialogHelper.showOkDialogFromResources(getActivity(), R.string.scanner_not_in_spp_mode_error_title, R.string.scanner_not_in_spp_mode_error_msg, null, new ActivityFinishListener(getActivity()));
		 }
	}
	/**
	 * Finishes the activity when its dialog is cancelled. It holds the activity weakly so the
	 * dialog does not keep a destroyed activity reachable, and skips the call if the activity is
	 * gone.
	 */
	private static class ActivityFinishListener implements DialogInterface.OnCancelListener
	{
		private WeakReference<Activity> activityRef = null;

		public ActivityFinishListener(Activity activity)
		{
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			if (activityRef.get() != null)
			{
				activityRef.get().finish();
			}
		}
	}

	/**
	 * Asks CollectionDatabase to connect the device camera as the scanner, giving it the scanner
	 * layout, the viewfinder and preview view ids, and the activity as context.
	 */
	private void configureCameraScanner()
	{
		 Log.i(TAG5,"@@@@@@@@@@ configureCameraScanner @@@@@@@@@@");
		 
		 ScannerConfigFactory.CameraScannerConfig cameraScannerConfig = (ScannerConfigFactory.CameraScannerConfig) ScannerConfigFactory.getInstance().createConfig(IScannerManager.ScannerType.DEVICE_CAMERA);
		 cameraScannerConfig.layoutId = R.layout.scanner_layout;
		 cameraScannerConfig.viewfinderId = R.id.viewfinder_view;
		 cameraScannerConfig.previewId = R.id.preview_view;
		 cameraScannerConfig.setContext(getActivity());
		 CollectionDatabase.getInstance(getActivity()).connectScanner(cameraScannerConfig);
	}
	
	/**
	 * Looks up the item by collection key, category, UPC and endTime; endTime is set in readExtras
	 * from the storenumber_one extra, so that must run first.
	 */
	private void loadItemDetails()
	{
		UserProfile itemDetails = settings.getItemDetails(getActivity(), collectionKey, categoryId,
				upcNumber, endTime);
		this.itemDetails = itemDetails;
	}
	 
    /**
     * Turns the adapter on only when it is off. getDefaultAdapter returns null on devices without
     * Bluetooth, and the resulting exception, like any other here, is printed and ignored.
     */
    private void enableBluetooth()
    {
	    try
	    {
		    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		    if (!bluetoothAdapter.isEnabled())
		    {
			    bluetoothAdapter.enable();
		    }
	    }
	    catch (Exception e)
	    {
		    e.printStackTrace();
	    }
    }
    
    /**
     * Turns the action bar's right button into the completion checkmark at a fixed 48 by 48
     * pixels, with 24-pixel margins on the left, top and bottom. Any failure, e.g. the action bar
     * fragment not being found, is logged instead of thrown.
     */
    private void setCheckmarkVisible(boolean isVisible)
    {
	    try
	    {
	    ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionBarFragment);
			Button rightIcon = (Button) actionBarFragment.getView().findViewById(R.id.actionBarRightButton);
		
			rightIcon.setBackgroundResource(R.drawable.upc_complete_checkmark);
			if (isVisible)
			{
				rightIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				rightIcon.setVisibility(View.GONE);
			}

			LinearLayout.LayoutParams rightIconParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			rightIconParams.gravity = Gravity.CENTER_VERTICAL;
			rightIconParams.width = 48;
			rightIconParams.height = 48;
			rightIconParams.setMargins(24, 24, 0, 24);

			rightIcon.setLayoutParams(rightIconParams);
	    }
	    catch(Exception e)
	    {
	    	LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
	    }
    }
	
	/**
	 * Matches the scanner by Bluetooth device name among bonded devices, not by address. A null
	 * name, no match or any exception gives false.
	 */
	private boolean isDevicePaired(final String scannerName)
	{
		boolean isBonded = false;
		try
		{
			if (scannerName != null)
			{
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				for (BluetoothDevice pairedDevice : pairedDevices)
				{
					String pairedDeviceName = pairedDevice.getName();
					if (scannerName.equals(pairedDeviceName))
					{
						isBonded = true;
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isBonded;
	}

	/**
	 * Both paths return isDevicePaired, so the result is whether a bonded device has this name.
	 * The API 31 check for BLUETOOTH_CONNECT and BLUETOOTH_SCAN only chooses which call runs, and
	 * an exception from it falls through to the second call.
	 */
	private boolean hasBluetoothPermission(String scannerName)
	{
		try
		{
			if (android.os.Build.VERSION.SDK_INT >= 31 &&  getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
			{
				return isDevicePaired(scannerName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
		return isDevicePaired(scannerName);
	}
	
	/**
	 * Acts only for the camera scanner type, and first pushes the saved scan index to
	 * CollectionDatabase. Index 0 hides the keyboard and opens the vision scan fragment. Any other
	 * index clears the vision-scan pref, shows the drag icon only when vision scan is off,
	 * restores its saved position and calls startScan with STOP_SCAN.
	 */
	private void toggleScanMode()
	{
		if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)
		{
			int scanTypeIndex = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
			CollectionDatabase.getInstance(getActivity()).setScanTypeIndex(scanTypeIndex);
			if(scanTypeIndex == 0)
			{
				ScreenFragment.hideKeyboardFromActivity(getActivity());
				startVisionScan(ScanType.STOP_SCAN);
			}
			else
			{
				PrefsUtil.putBoolean(getActivity(), false, "IS_SCAN_TYPE_VISION_SCAN");
			    dragScanIcon.setVisibility(scannerHelper.isVisionScanEnabled() ? View.GONE : View.VISIBLE);
			    float dragX = PrefsUtil.getFloat2(getActivity(), 0.0f, "DRAG_X_POS");
			    float dragY = PrefsUtil.getFloat2(getActivity(), 0.0f, "DRAG_Y_POS");
			    dragScanIcon.restorePosition(dragX, dragY);
			    CollectionDatabase.getInstance(getActivity()).startScan(ScanType.STOP_SCAN);
			}
		}
	}

	/**
	 * Passes the category, a fresh find timestamp, this screen's start timestamp, both UPC
	 * numbers, the item type and the shared collectionMethod; writeExtras adds the base class's
	 * extras. The key spellings must match what the camera activity reads.
	 */
	private void openCameraActivity()
	{
		Intent i = new Intent(getActivity(), IRINewItemCameraActivity.class);
		i.putExtra("category_id", categoryId);
		i.putExtra("find_timestamp", System.currentTimeMillis());
		i.putExtra("start_timestamp", startTimestamp);
		i.putExtra("iri_upc_number", itemDetails.getIriUpcNumber());
		i.putExtra("upc_number", itemDetails.getUpcNumber());
		i.putExtra("item_type", itemDetails.getItemType());
		i.putExtra("colllected_nethod", collectionMethod);
		writeExtras(i);
		startActivity(i);
	}

	/**
	 * The host activity must implement ScanDialog.ScanOptionsCallback, because the cast happens
	 * before the try. A new fragment is added only when none is visible and the dialog reports it
	 * can show. Its close listener removes it and hides the container, and a RuntimeException
	 * shows a retry toast.
	 */
	private void startVisionScan(ScanType type)
	{
		ScanDialog progressDialog = new ScanConfig().setContext(getActivity())
		                                                                        .setCallback((ScanDialog.ScanOptionsCallback) getActivity()).build();
		try
		{
			boolean notVisible = (visionScanFragment != null) ? !visionScanFragment.isVisible() : true;
			if ( notVisible && progressDialog.canShow())
			{
				scanContainer.setVisibility(View.VISIBLE);
				
				visionScanFragment = new CommonVisionScan();
				
				
				visionScanFragment.newInstance(progressDialog, type,new CommonVisionScan.DismissListener()
				{
					@Override
					public void onClose()
					{
						if(visionScanFragment != null)
						{
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							fragmentTransaction.remove(visionScanFragment);
							fragmentTransaction.commit();
							scanContainer.setVisibility(View.GONE);
						}
					}
				});
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.tcontainer, visionScanFragment);
				fragmentTransaction.commit();
			}
		 }
		 catch(RuntimeException e)
		 {
			if(getActivity() != null)
			{
			   Toast.makeText(getActivity(), "Scanner failed to start. Please try again", Toast.LENGTH_SHORT).show();
			}
		 }
    }
	
	private void openPurchaseActivity()
	{
		Intent i = new Intent(getActivity(), IRINewItemPurchaseActivity.class);
		i.putExtra("category_id", categoryId);
		i.putExtra("find_timestamp", System.currentTimeMillis());
		i.putExtra("start_timestamp", startTimestamp);
		i.putExtra("iri_upc_number", itemDetails.getIriUpcNumber());
		i.putExtra("upc_number", itemDetails.getUpcNumber());
		i.putExtra("storenumber_one", itemDetails.getStoreNumber());
		i.putExtra("colllected_nethod", collectionMethod);
		writeExtras(i);
		startActivity(i);
	}

	   /**
	    * Runs on a tap of the scanner icon and after a mode switch. For a camera scanner it
	    * connects the camera and toggles the scan. For a Bluetooth scanner it hides the drag icon,
	    * then takes the SDK path for a device scannerHelper can handle. For any other device,
	    * while ScreenFragment reports no connection, it disables the icon and calls
	    * connectBtScanner. A null paired name does nothing, and exceptions are printed.
	    */
	   private void handleScannerState()
	   {
	        
	        
	            try
	            {

	                if (scannerHelper.isCameraScanner())
	                {
	                    initCameraScanner();
	                    
	                    toggleScanMode();
	                }
	                else if (scannerHelper.isBluetoothScanner())
	                {
		    	          dragScanIcon.setVisibility(View.GONE);
	    	              String scannerAddress = scannerHelper.getPairedDeviceName();
	
	    	              if (scannerAddress != null)
	    	              {
	    	                  if (scannerHelper.canHandleDevice(scannerAddress))
	    	                  {
	    	                      connectSdkScanner();
	    	                  }
	    	                  else if ((ScreenFragment.connectionState == ScreenFragment.Connected.False) && !scannerHelper.canHandleDevice(scannerAddress))
	    	                  {
	    	                	  svg.setClickable(false);
	    	                	  connectBtScanner(svg);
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
	 * Builds one not-found record with label P from the screen's week, store, employee, device id,
	 * UPC numbers, category, task number and times, and saves it as record type 4 under the
	 * collection key.
	 */
	private void submitNewItem()
	{
		ShelfItemDetail itemDetail = null;
		itemDetail = new ShelfItemDetail();
		itemDetail.setLimitValue(weekNumber);
		itemDetail.setExpiryTime(storeNumber);
		itemDetail.setName(employeeId);
		itemDetail.setCategory(DeviceUtil.getDeviceId(getActivity()));
		
		itemDetail.setVersion(System.currentTimeMillis());
		itemDetail.setLabel("P");
		itemDetail.setStartDate(upcNumber);
		itemDetail.setEndDate(itemDetails.getIriUpcNumber());
		itemDetail.setMaxCount(categoryId);
		// Stores the second line of the reason prompt, so the newitem_upcnotfound_reason format
		// must put the chosen reason after a line break; prompt text, break, then reason R stores
		// R.
		itemDetail.setExtra(reasonTextView.getText().toString().split("\n")[1]);
		itemDetail.setRewardAmount(startTimestamp);
		itemDetail.setGoal(System.currentTimeMillis());
		itemDetail.setState(taskNumber);
		
		ArrayList<ShelfItemDetail> itemDetailsToSubmit = new ArrayList<ShelfItemDetail>();
		itemDetailsToSubmit.add(itemDetail);
		
		// After saving, it sets AppConfig.enabled, updates the collection status, sends a status
		// update stamped with lastSendTime, then calls the host's idle timer listener. Any
		// exception is logged and skips the remaining steps.
		try
		{
			lastSendTime = System.currentTimeMillis();
			database.saveRecords(getActivity(), 4, itemDetailsToSubmit, collectionKey);
			AppConfig.enabled = true;
			database.updateCollectionStatus(getActivity(), collectionKey);
			sendStatusUpdate(lastSendTime, 5229);
			if (idleTimerListener != null)
			{
				Log.d(TAG5, "Starting idle timer.");
				idleTimerListener.onIdleTimeout();
			}
		}
		catch(Exception e)
		{
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Returns true so callers can pass the result on as handled.
	 */
	private boolean finishActivity()
	{
		getActivity().finish();   
		return true;
	}



	/**
	 * Sets the mode from the configured scanner type and wires the manual UPC field and the
	 * scanner icon. Icon type 4 is the camera, 2 a paired and 3 an unpaired Bluetooth scanner;
	 * autoConnect false hides the icon instead. The icon gets tap and long-press handlers only in
	 * camera mode or while ScreenFragment reports no Bluetooth connection.
	 */
	private void setupInputViews(boolean autoConnect)
	{
		 if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
	             && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER)
	     {
	          bluetoothScanMode = true;
	     }
	     else if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
	               && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)
	     {
	          cameraScanMode = true;
	          dragScanIcon.setVisibility(scannerHelper.isVisionScanEnabled() ? View.GONE : View.VISIBLE);
	     }
		
		// Focusing the field selects its text, so typing replaces the old entry.
		manualUpcEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus && manualUpcEdit.getText() != null)
				{
					((IRIEditText) v).selectAll();
				}

			}
		});
		manualUpcEdit.setHint(R.string.upc_helpText);
		manualUpcEdit.setSingleLine();
		
		if (cameraScanMode && autoConnect)
		{
			setScannerIcon(svg, 4);
		}
		else if (bluetoothScanMode && scanModeToggled && autoConnect)
		{
			setScannerIcon(svg, 2);
		}
		else if (bluetoothScanMode && !scanModeToggled && autoConnect)
		{
			setScannerIcon(svg, 3);
		}

		if (!autoConnect)
		{
			svg.setVisibility(View.GONE);
		}
		if (cameraScanMode || ScreenFragment.connectionState == ScreenFragment.Connected.False)
		{
			svg.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Log.d(TAG5, "onClick");
					handleScannerState();
				}
			});
			svg.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// Long press offers switching between camera and bluetooth scanning
					DialogHelper.showBubbleTip(getActivity(), v, cameraScanMode, ArrowDirection.TOP_CENTER, new View.OnClickListener()
					                                                                                 {
						@Override
						public void onClick(View v)
						{
							// Switching from camera to Bluetooth removes the vision fragment. A
							// handled device shows paired or unpaired from the global btDevice;
							// any other device shows unpaired and binds the serial service. Scans
							// are then routed to the host activity and handleScannerState runs. A
							// null device name stops the switch after the fragment is removed, and
							// without a Bluetooth scanner configured a not-paired dialog shows.
							if (cameraScanMode)
							{
								cameraScanMode = false;
								scanModeToggled = true;
								removeScanFragment();
								if(scannerHelper.isBluetoothScanner())
								 {
		                              String deviceName = scannerHelper.getPairedDeviceName();
		
		                              if (deviceName != null)
		                              {
		                                  if (scannerHelper.canHandleDevice(deviceName))
		                                  {
		                                	  
		                                	  setScannerIcon(svg, IRIApplication.btDevice != null && IRIApplication.btDevice.isConnected() ? 2 : 3);
		                                  }
		                                  else
		                                  {
		                                	 
		                                      setScannerIcon(svg, 3);
		                                      bindSerialService();
		                                  }
		                                  CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener)getActivity());
		                                  handleScannerState();
		                              }
								 }
								 else
								 {
									 DialogHelper.showBluetoothNotPairedDialog(getActivity());
								 }
							}
							else
							{
								// Switching from Bluetooth to camera sets the vision-scan pref and
								// drops the serial socket for a device the SDK cannot handle. It
								// moves to the camera only if a camera scanner is configured;
								// otherwise a toast asks for setup while cameraScanMode stays
								// true.
								cameraScanMode = true;
								scanModeToggled = false;
								PrefsUtil.putBoolean(getActivity(), true, "IS_SCAN_TYPE_VISION_SCAN");
								String scannerAddress = scannerHelper.getPairedDeviceName();
								
								 if (scannerAddress != null && !scannerHelper.canHandleDevice(scannerAddress))
								 {
									 disconnectBtSocket();
								 }
								if(scannerHelper.isCameraScanner())
								 {
									setScannerIcon(svg, 4);
									CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener)getActivity());
									handleScannerState();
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
			});
		}
		// Caps manual entry at 15 characters.
		manualUpcEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(15) });
		manualUpcEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Submits on the Enter key or on editor action ids 6 and 5, EditorInfo's DONE and
				// NEXT. The entry is stripped of whitespace and sent with code K, and an empty
				// field shows an error dialog instead. Returning false lets the editor's default
				// action run too.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == 6) || (actionId == 5))
				{
					String enteredUpc = manualUpcEdit.getText().toString();
					if (enteredUpc != null && enteredUpc.length() > 0)
					{
						enteredUpc = stripWhitespace(enteredUpc);
						collectionMethod = "K";
						CollectionDatabase.getInstance(getActivity()).submitCode(enteredUpc, "K");
					}
					else
					{
						// highlight field and show error
						DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title), getActivity().getResources().getString(R.string.input_field_error), null, null);
					}

					return false;
				}

				return false;

			}
		});
		
		// Touching the field while the vision scan is visible closes it, but only when vision scan
		// is enabled and the saved scan index is 0. Returning false lets the field still take the
		// touch and focus.
		manualUpcEdit.setOnTouchListener(new View.OnTouchListener() 
		{
			     @Override
			     public boolean onTouch(View v, MotionEvent event)
			     {
			    	 boolean isScanActive = visionScanFragment != null ? visionScanFragment.isVisible() : false;
			    	 if(isScanActive)
			    	 {
			    		 int scanTypeIndex = PrefsUtil.getInt2(getActivity(), 0, "SAVED_SCAN_TYPE_INDEX");
			    		 if(visionScanFragment != null &&  scannerHelper.isVisionScanEnabled() && scanTypeIndex == 0)
			    		 {
			    			 removeScanFragment();
			    		 }
			    	 }
			    	 return false;
			     }
			 });
	}
	
	/**
	 * Asks whether to keep the reason change. Yes saves the not-found record when the button reads
	 * newitem_remove_reason, which the picker sets, and otherwise deletes the stored new-item
	 * record. It then broadcasts the new-item action with saveddborfilter 1 to this package and
	 * finishes. Cancel finishes without saving or deleting.
	 */
	private void showExitWarning()
	{
		DialogInterface.OnClickListener yesButtonListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (provideButton.getText().equals(getString(R.string.newitem_remove_reason)))
				{
					submitNewItem();
				}
				else
				{
					database.deleteNewItemRecord(getActivity(), categoryId, upcNumber, collectionKey);
				}
				 Intent intent = new Intent();
				 intent.putExtra("saveddborfilter",1);
				 intent.setAction("com.cysania.collection.android.INTENT_NEW_ITEM_MODULE_ACTION");
				 intent.setPackage(getActivity().getPackageName());
				 getActivity().sendBroadcast(intent);
				 finishActivity();
			}
		};
		
		DialogInterface.OnCancelListener cancelButtonListener = new DialogInterface.OnCancelListener()
		{
            @Override
			public void onCancel(DialogInterface dialog)
			{
				getActivity().finish();
			}
		};
		
		DialogHelper.showYesNoDialogFromResources(getActivity(), R.string.newstore_warning_title, R.string.newitem_update_reason_code, yesButtonListener, null, cancelButtonListener);
	}	
	
	/**
	 * Reacts only when the configured scanner name is the fixed literal. It shows the unpaired
	 * icon, makes it tappable again for a reconnect, toasts for 5000 and clears the global
	 * btDevice connected flag.
	 */
	public void onBluetoothDisconnected()
	{
		if (getActivity() != null)
		{
			ScannerSettings scannerSettings = SettingsManager.getInstance().getScannerSettings(getActivity());
			if (scannerSettings != null && scannerSettings.getName().contentEquals("@@@$$$"))
			{
				svg.setImageResource(com.cysania.collection.R.drawable.bt_scanner_not_paired);
				svg.setClickable(true);
				if (toastListener != null)
				{
					toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_disconnected_toast), 5000);
				}
				if (IRIApplication.btDevice != null)
				{
					IRIApplication.btDevice.setConnected(false);
				}
			}
		}
	}

	/**
	 * A changed reason prompt sends the back icon through the exit warning; an unchanged one uses
	 * the base behaviour.
	 */
	@Override
	public void onLeftIconClicked()
	{
		if (!notFoundText.equals(reasonTextView.getText()))
		{
			showExitWarning();
		}
		else
		{
			super.onLeftIconClicked();
		}
	}

	/**
	 * Fills the shared action bar config with the back icon, a height of 60, and three lines:
	 * store name, store address, and the task name with its number in parentheses, e.g. Restock
	 * (42). It also hides the checkmark.
	 */
	@Override
	public void resetScanForm()
	{
		super.resetScanForm();
		ActionBarConfig actionBarSettings = scanForm;
		actionBarSettings.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
		actionBarSettings.height = 60;
		actionBarSettings.line1Text = storeName;
		actionBarSettings.line2Text = storeAddress;
		actionBarSettings.line3Text = taskName + " (" + taskNumber + ")";
		setCheckmarkVisible(false);
	}

	/**
	 * Non-volume keys go to the base class. Volume up and down toggle the scan on key press only,
	 * and the method returns true for both press and release, marking them handled.
	 */
	@Override
	public boolean handleKeyEvent(KeyEvent event)
	{
		Log.d(TAG5, "NewItemUPCFragment dispatchKeyEvent");
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			return super.handleKeyEvent(event);
		}
		// Volume keys start or stop the camera scan
		if (action == KeyEvent.ACTION_DOWN)
		{
			toggleScanMode();
		}
		return true;
	}

	/**
	 * Clears the shared list first so repeated calls don't duplicate entries; the menu holds help,
	 * then user info.
	 */
	@Override
	public ArrayList<Integer> buildMenuItems()
	{
		menuItemIds.clear();
		menuItemIds.add(Integer.valueOf(R.string.help));
		menuItemIds.add(Integer.valueOf(R.string.menu_user_info));
		return menuItemIds;
	}

	/**
	 * Frees the beep tone generator and removes this fragment's barcode and trigger listeners from
	 * the reader; the reader's claim is released in onPause.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (toneGenerator != null)
		{
			toneGenerator.release();
			toneGenerator = null;
		}
		if (barcodeReader != null) {
        	barcodeReader.removeBarcodeListener(this);
        	barcodeReader.removeTriggerListener(this);
        }
	}
	
	/**
	 * For a Bluetooth scanner the SDK cannot handle, it unbinds the service bound through
	 * bindSerialService, and unbindService failures, such as nothing being bound, are printed.
	 * Both listener fields are cleared after detaching.
	 */
	@Override
    public void onDetach()
    {
		try
		{
			String scannerAddress = scannerHelper.getPairedDeviceName();
	       if ((scannerAddress != null) && scannerHelper.isBluetoothScanner() && !scannerHelper.canHandleDevice(scannerAddress))
	       {
	    	   getActivity().unbindService(this);
	       }
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	super.onDetach();
    	idleTimerListener = null;
    	toastListener = null;
    }
	
	
	/**
	 * Releases the built-in reader and cancels a pending Bluetooth connect task with interruption;
	 * onResume claims the reader again.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		if(barcodeReader != null)
		{
			barcodeReader.release();
		}
		if ( connectTask != null ) {
			connectTask.cancel(true);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		  // For a Bluetooth scanner it reconnects through CollectionDatabase with no new config
		  // and routes scans to the host activity as ScannerListener. A handled device then takes
		  // the SDK path, while a serial device ScreenFragment already reports connected gets the
		  // paired icon with tapping disabled.
		  if (scannerHelper.isBluetoothScanner())
	       {
	           CollectionDatabase.getInstance(getActivity()).connectScanner(null);
	           CollectionDatabase.getInstance(getActivity()).setScannerListener((ScannerListener)getActivity());
	           bluetoothScanMode = true;
	           String deviceName = scannerHelper.getPairedDeviceName();

	           if (deviceName != null)
	           {
	               if (scannerHelper.canHandleDevice(deviceName))
	               {
		            	Log.d(TAG5, "SDK CONNECTION FLOW");
	                	connectSdkScanner();
	               }
	               else if ((ScreenFragment.connectionState == ScreenFragment.Connected.True))
	               {
	   				svg.setImageResource(com.cysania.collection.R.drawable.bt_scanner_paired);
					svg.setClickable(false);
	               }
	           }       
	   	}
		else if(SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.DEVICE_CAMERA)
		{
			// For a camera scanner it reconnects the camera each time the screen returns.
			cameraScanMode = true;
		    initCameraScanner();	
		}	
		else if(SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.INTERNAL_SCANNER)
		{
			// The built-in reader is claimed again after onPause released it. Success shows the
			// paired icon, and an unavailable scanner toasts and shows the unpaired one; either
			// way the icon stays untappable.
			if(barcodeReader != null)
			{
				try
				{
					barcodeReader.claim();
			        svg.setImageResource(com.cysania.collection.R.drawable.bt_scanner_paired);
					svg.setClickable(false);
				}
				catch (ScannerUnavailableException e)
				{
					e.printStackTrace();
					Toast.makeText(getActivity(), "Scanner unavailable", Toast.LENGTH_SHORT).show();
					svg.setImageResource(com.cysania.collection.R.drawable.bt_scanner_not_paired);
					svg.setClickable(false);
				}	
			}
		}
    	else
    	{
    	      // With no usable scanner type configured, a dialog offers to turn Bluetooth on, when
    	      // the Android 12 connect and scan permissions allow it, and to open the Bluetooth
    	      // settings. getButton only returns buttons once the dialog has been created, so
    	      // showAlertDialogRes must return it in that state for the relabelling below.
    	      AlertDialog alertDialog = showAlertDialogRes(R.string.bt_scanner_not_paired_error_title,R.string.bt_scanner_not_paired_error_msg,new DialogInterface.OnClickListener()
    	      {
    	          @Override
    	          public void onClick(DialogInterface dialog, int which)
    	          {
    		          try
    		          {
    			          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
    			          {

    				          if(getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
    				          {
    					          enableBluetooth();
    				          }
    			          }
    			          else
    			          {
    				          enableBluetooth();
    			          }
    			          Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
    			          startActivity(intent);
    		          }
    		          catch(Exception e)
    		          {
    			          e.printStackTrace();
    		          }
    		          
    	          }
    	      },null,null);
    	      
			 Button posButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			 Button negButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			 posButton.setText(R.string.positve_button_text_scanner_alert);
			 negButton.setText(R.string.negative_button_text_scanner_alert);
    	}
		
		// Vision scan starts automatically once per instance, on the first resume with it enabled.
		if(scannerHelper.isVisionScanEnabled() && !autoScanStarted)
		{
			autoScanStarted = true;
			toggleScanMode();
		}
	}
	
	 /**
	  * Maps icon types: 4 camera, 3 Bluetooth unpaired, 2 paired, 1 default. Any other number, a
	  * null view or a non-ImageView leaves the view unchanged.
	  */
	 protected void setScannerIcon(View view, int type)
	 {
	      if (view != null && view instanceof ImageView)
	      {
	            ImageView imageView = (ImageView) view;

	          switch (type)
	          {
	            case 4:
	                  imageView.setImageResource(R.drawable.camera_icon);
	                break;
	            case 3:
	                  imageView.setImageResource(R.drawable.bt_scanner_not_paired);
	                break;
	            case 2:
	                  imageView.setImageResource(R.drawable.bt_scanner_paired);
	                break;
	            case 1:
	                  imageView.setImageResource(R.drawable.bt_scanner_default);
	                  break;
	              default:
	                break;
	          }
	    }
	}
	
	 /**
	  * Registers the status receiver only for a paired device the SDK cannot handle. onStop
	  * unregisters under the same test, so the pair stays balanced as long as the paired device
	  * name does not change in between.
	  */
	 @Override
	 public void onStart()
	 {
		 super.onStart();
	     String deviceName = scannerHelper.getPairedDeviceName();
         if (deviceName != null)
	     {
              if (!scannerHelper.canHandleDevice(deviceName))
               {
            	  registerBtScanReceiver(scanStatusReceiver);
            }
	     }
	 }
	 
	 /**
	  * A positive result still goes through checkUpcMatch, which compares the entry with this
	  * item's own UPC before leaving the screen; a negative one shows the given error message.
	  */
	 public void onUpcVerified(boolean upcMatches, String errorMsg, String enteredUpc)
	 {
		 if(upcMatches)
		 {
			 checkUpcMatch(enteredUpc);
		 }
		 else
		 {
			  DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(
	                   R.string.shelf_error_title), errorMsg, null, null);
		 }
	 }
	 @Override
     public void onStop()
     {
         super.onStop();
  
         String deviceName = scannerHelper.getPairedDeviceName();

         if (deviceName != null && !scannerHelper.canHandleDevice(deviceName))
         {
        	unregisterBtScanReceiver(scanStatusReceiver);
         }
         
        
     }
	 
	 /**
	  * Decode failures are only logged; the user sees no message.
	  */
	 @Override
	 public void onFailureEvent(BarcodeFailureEvent event)
	 {
		Log.w("Barcode Failure Msg","BarCode is Failed to decode ");
	 }

	 
	    /**
	     * Reads the UPC, category, UPC state and endTime, taking endTime from the storenumber_one
	     * extra. getExtras must be non-null, so the launching intent must carry extras; a missing
	     * key reads as 0.
	     */
	    @Override
	    public void readExtras(Intent intent)
	    {
	        super.readExtras(intent);
	        upcNumber = intent.getExtras().getLong("upc_number");
			categoryId = intent.getExtras().getInt("category_id");
			upcState = intent.getExtras().getInt("upc_state");
			endTime = intent.getExtras().getLong("storenumber_one");
	    }
	    
	    /**
	     * Runs one of two flows. For the fixed scanner name it works through the vendor scanner
	     * SDK and the global IRIApplication.btDevice. For any other name it checks
	     * CollectionDatabase's connected scanner when the name is bonded, then always calls
	     * connectBluetoothScanner. Both flows toast at most once per instance through
	     * readyToastShown.
	     */
	    protected void connectSdkScanner()
	    {
	     	final String selectedScannerName = SettingsManager.getInstance().getScannerSettings(getActivity()).getName();

	     	if(selectedScannerName.contentEquals("@@@$$$"))
	     	{
	     		if (hasBluetoothPermission(selectedScannerName))
		     	{
	     			// On first use it registers the activity as device listener, sets normal
	     			// Bluetooth mode, enables detection, refreshes the list and keeps the last
	     			// listed scanner whose name is the fixed literal; with no match btDevice stays
	     			// null.
	     			if(IRIApplication.btDevice == null)
	     			{
				    	 ((IRICollectionBaseActivity)getActivity()).addDeviceListener((IRICollectionBaseActivity)getActivity());
				    	 IRIApplication.scannerSdk.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
						 IRIApplication.scannerSdk.dcssdkEnableAvailableScannersDetection(IRIApplication.scannerDetection);
			             ((IRICollectionBaseActivity)getActivity()).refreshScannerList();
			             
			             for (ScannerInfo scanner : ((IRICollectionBaseActivity)getActivity()).getScannerList())
			             {
			             	BluetoothDeviceInfo btInfo = new BluetoothDeviceInfo(scanner.getId(), scanner.getName());
			            	 	if(btInfo.getName().contentEquals("@@@$$$"))
			            	 	{
			            	 		IRIApplication.btDevice = btInfo;
			            	 	}
			             }
	     			}
	     			// When connected it enables detection, shows the paired icon and gives the
	     			// ready toast for 5000, once.
	     			if (IRIApplication.btDevice != null && IRIApplication.btDevice.isConnected())
	     			{
	     				((IRICollectionBaseActivity)getActivity()).enableScannerDetection(true);
	    				svg.setImageResource(com.cysania.collection.R.drawable.bt_scanner_paired);
	    				svg.setClickable(false);
		    		    	if (!readyToastShown)
		                {
		                  	if (toastListener != null)
		                  	{
		                    	toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
		                  	}
		                  	readyToastShown = true;
		                }
	     			}
	     			else
	     			{
	     				
			    	      // When not connected it shows a tappable unpaired icon and a configure
			    	      // toast for 30000, once. It starts a ScannerConnectTask unless the
			    	      // global scannerConnected flag is set; onPause cancels that task.
			    	      svg.setImageResource(com.cysania.collection.R.drawable.bt_scanner_not_paired);
		 				 svg.setClickable(true);
			    		 Log.i("shelf display","@@@@@ Scanner is not connected @@@@@");

			    		      if (!readyToastShown)
			    	          	{
			    		    	  	if(toastListener != null)
			    		    	  	{
			    		    	  		toastListener.showToast(getActivity().getResources().getString(R.string.bt_symbol_scanner_configure_toast), 30000);
			    		    	  	}
			    	    		  	readyToastShown = true;
			    	    		}

		    			  if(!IRIApplication.scannerConnected)
		    			  {
			        			connectTask = new ScannerConnectTask(IRIApplication.btDevice, getActivity(), false);
				                connectTask.execute();
		    			   }
	     			}
	     		}
	     	}
	     	else
	     	{
	     		if (hasBluetoothPermission(selectedScannerName) && scannerHelper.isNamedScannerBonded(selectedScannerName))
	     		{
	     			CollectionDatabase database = CollectionDatabase.getInstance(getActivity());
	     			// No connected scanner gives the configure toast; a connected one gives the
	     			// paired icon and the ready toast. Each toast is shown once per instance.
	     			if (database.getConnectedScanner() == null)
	     			{
	     				// Scanner is not connected
	     				Log.i("shelf display","@@@@@ Scanner is not connected @@@@@");

	     					 if (!readyToastShown)
	     					 {
	     						 if(toastListener != null)
	     						 {
	     							 toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_configure_toast), 30000);
	     						 }
	     						 readyToastShown = true;
	     					 }
	     			}
	     			else
	     			{
		    			Log.i("shelf collection","@@@@ Scanner is already connected @@@@");
		    			setScannerIcon(svg, 2);

	 				    if (!readyToastShown)
	 				    {
	 				    	if(toastListener != null)
	 				    	{
	 				    		toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
	 				    	}
	 				    	readyToastShown = true;
	 				    }
	     			}
	     		}
	     		connectBluetoothScanner();
	     	}
	    }
	    
	    /**
	     * Skipped without an activity, because the camera config takes it as context.
	     */
	    public void initCameraScanner()
	    {
	    	if(getActivity() == null)
	    	{
	    		return;
	    	}
	 	    configureCameraScanner();
	    } 
	    
	    /**
	     * Removes every whitespace character, e.g. 0 12345 67890 becomes 01234567890; null or
	     * empty input returns null.
	     */
	    public String stripWhitespace(String upc)
	    {
	        if ((upc == null)  || (upc.length() == 0))
	        {
	            return null;
	        }

	        String strippedUpc = upc.replaceAll("\\s", "");
	        return strippedUpc;
	    }
	    
	    /**
	     * Makes a new FragmentHandler on each call, bound to the calling thread's looper;
	     * onBarcodeEvent calls it on the UI thread.
	     */
	    public Handler createScanHandler()
	    {
	        return new FragmentHandler(this);
	    }
	    
	    
	    /**
	     * Handles BT_SCAN_STATUS broadcasts while registered between onStart and onStop. CONNECTED
	     * and DISCONNECTED set the icon and whether a tap retries, FAILED makes the icon tappable,
	     * and START_READ passes SCAN_DATA to processScannedData. A missing status is ignored.
	     */
	    private final BroadcastReceiver scanStatusReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.d(TAG5, "btScanServiceReceiver BroadcastReceiver received");
                ScreenFragment.BTScanType isBluetoothConnected = (ScreenFragment.BTScanType)intent.getSerializableExtra("BT_SCAN_STATUS");

                if (isBluetoothConnected != null)
                {
                    switch(isBluetoothConnected)
                    {
                        case CONNECTED:
                            svg.setImageResource(R.drawable.bt_scanner_paired);
                            svg.setClickable(false);
                            break;

                        case DISCONNECTED:
                            svg.setImageResource(R.drawable.bt_scanner_not_paired);
                            svg.setClickable(true);
                            break;

                        case START_CONNECT:
                            // START_CONNECT starts connectBtScanner at most once per instance and
                            // only while resumed. A broadcast that arrives while not resumed
                            // leaves pendingConnect set, so a later one can still connect.
                            if(pendingConnect)
                            {
                                if(isResumed() )
                                {
                                    pendingConnect = false;
                                    connectBtScanner(svg);
                                }
                            }
                            break;
                             
                        case START_READ:
                            String scanData = intent.getStringExtra("SCAN_DATA");
                            processScannedData(scanData);
                            break;

                        case FAILED:
                            if(svg != null)
                            {
                                svg.setClickable(true);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        };
	    
        /**
         * Because onCreate sets TRIG_CONTROL_MODE to clientControl, the app drives the reader. The
         * trigger state switches aiming, illumination and decoding on together when pressed and
         * off when released. An unclaimed or unavailable reader shows a toast.
         */
        @Override
        public void onTriggerEvent(TriggerStateChangeEvent event)
    	{
    		try
    		{
    			barcodeReader.aim(event.getState());
    			barcodeReader.light(event.getState());
    			barcodeReader.decode(event.getState());
    			
    		}
    		catch (ScannerNotClaimedException e)
    		{
    			e.printStackTrace();
    			Toast.makeText(getActivity(), "Scanner is not claimed", Toast.LENGTH_SHORT).show();
    		}
    		catch (ScannerUnavailableException e)
    		{
    			e.printStackTrace();
    			Toast.makeText(getActivity(), "Scanner unavailable", Toast.LENGTH_SHORT).show();
    		}
    	}
        
    	/**
    	 * The host must implement both IdleTimerListener and ToastListener. If a cast fails, the
    	 * error is logged and that listener, plus any assigned after it, stays null.
    	 */
    	@Override
    	public void onAttach(Activity activity)
    	{
    		super.onAttach(activity);
    		try
    		{
    			idleTimerListener = (IdleTimerListener)activity;
    			toastListener = (ToastListener)activity;
    		}
    		catch(Exception e)
    		{
    			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
    		}
    	}
	  
    	/**
    	 * Creates both handlers, stamps the screen's start time and builds scannerHelper, which
    	 * every later lifecycle method uses. For the built-in scanner it gets the reader, adds
    	 * this fragment as barcode and trigger listener, sets client trigger control and applies
    	 * BarcodeHelper's default properties. A rejected trigger property only shows a toast.
    	 */
    	@Override
    	public void onCreate(Bundle savedInstanceState)
    	{
    		super.onCreate(savedInstanceState);
    		retryHandler = new RetryHandler();
    		scanHandler = new FragmentHandler(this);
    		startTimestamp = System.currentTimeMillis();
    		scannerHelper = new BtScanUtils(getActivity().getApplicationContext());
    		if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null && SettingsManager.getInstance().getScannerSettings(getActivity()).getType() == IScannerManager.ScannerType.INTERNAL_SCANNER)
    		{
    			barcodeReader = BarcodeHelper.getReader(getActivity());
    			if (barcodeReader != null) 
    			{
    				barcodeReader.addBarcodeListener(this);
    				try {
    						barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
    					} 
    				catch (UnsupportedPropertyException e) {
    					
    					Toast.makeText(getActivity(), "Failed to apply properties", Toast.LENGTH_SHORT).show();
    				}
    				barcodeReader.addTriggerListener(this);
    				Map<String, Object> properties = BarcodeHelper.defaultSettings();
    				barcodeReader.setProperties(properties);
    				
    			}
    		}
    	}
    	 
    	
    /**
     * Returns false to let back proceed when the reason prompt is unchanged; otherwise it shows
     * the exit warning and returns true to consume the press.
     */
    public boolean handleBackWithWarning()
	{
		if (notFoundText.equals(reasonTextView.getText()))
		{
			return false;
		}
		showExitWarning();
		return true;
	}	
	    
    /**
     * Creates the tone generator on first use and reuses it until onDestroy releases it; any
     * failure is ignored, so a beep never throws into the caller.
     */
    public void playBeep()
    {
		try
		{
			if (toneGenerator == null)
			{
				toneGenerator = new ToneGenerator(1, 100);
			}
			toneGenerator.startTone(88);
		}
		catch(Exception e)
		{
			
		}
	}	    

    /**
     * Handles the checkmark. It saves the not-found record when the reason prompt differs from
     * notFoundText, broadcasts the new-item action with saveddborfilter 1 to this package,
     * finishes the activity and then runs the base handler.
     */
    @Override
    public void onRightButtonClicked()
    {
    	if (notFoundText != null && !notFoundText.equals(reasonTextView.getText()))
        {
    			submitNewItem();
        }
        Intent intent = new Intent();
		 intent.putExtra("saveddborfilter",1);
		 intent.setAction("com.cysania.collection.android.INTENT_NEW_ITEM_MODULE_ACTION");
		 intent.setPackage(getActivity().getPackageName());
		 getActivity().sendBroadcast(intent);
		 finishActivity();
        super.onRightButtonClicked();
    }
    
    /**
     * Acts only for a Bluetooth scanner. Success clears pending retries, suppresses later ready
     * toasts, marks the mode toggled and sets the paired icon and hint; failure sets the unpaired
     * icon and hint. Either way one reconnect check is queued 10 seconds out, replacing any
     * earlier one. It reconnects only if CollectionDatabase still has no connected scanner, so
     * three failures within 10 seconds give a single retry 10 seconds after the last.
     */
    public void onBluetoothConnectionResult(boolean isConnected)
    {
    	try
    	{
    		if (scannerHelper.isBluetoothScanner())
    		{
	    		if (isConnected)
	    		{
	    			retryHandler.removeCallbacksAndMessages(null);
	    			// connected
	    			this.readyToastShown = true;
	    			this.scanModeToggled = true;
	    			setHintForState(2);
	    			setScannerIcon(svg, 2);
	    		}
	    		else
	    		{
	    			this.scanModeToggled = false;
	    			setScannerIcon(svg, 3);
	    			setHintForState(3);
	    		}
	    		retryHandler.removeCallbacksAndMessages(null);
	    		retryHandler.postDelayed(new Runnable()
	    		{
	    			@Override
	    			public void run()
	    			{
	    				CollectionDatabase database = CollectionDatabase.getInstance(getActivity());
	    				if (database.getConnectedScanner() == null) {
	    					Log.w("Shefl colleciton", "Retrying BT scanner connection");
	    					database.reconnect();
	    				}
	    			}
	    		}, 10000l);
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * For the fixed scanner name it shows the paired icon, marks btDevice and the global
     * scannerConnected flag as connected, and shows the ready toast for 5000, without the
     * once-only check used in connectSdkScanner.
     */
    public void onBluetoothReady()
    {
    	if(SettingsManager.getInstance().getScannerSettings(getActivity()).getName().contentEquals("@@@$$$"))
    	{
			svg.setImageResource(com.cysania.collection.R.drawable.bt_scanner_paired);
			svg.setClickable(false);
			if(IRIApplication.btDevice != null)
			{
				IRIApplication.btDevice.setConnected(true);
			}
			IRIApplication.scannerConnected = true;
			toastListener.showToast(getActivity().getResources().getString(R.string.bt_scanner_ready_toast), 5000);
    	}
    }
    
	/**
	 * Moves the reader's data onto the UI thread and decodes the bytes with the platform default
	 * charset. It then posts the text through a fresh FragmentHandler under the R.string.upc key,
	 * which handleMessage reads back.
	 */
	@Override
	public void onBarcodeEvent(BarcodeReadEvent event)
	{
		getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
           
                String readMessage = new String(event.getBarcodeData());
                Handler handler = createScanHandler();
                if (handler != null)
                {
                 	Message msg = handler.obtainMessage();
                 	Bundle data = new Bundle();
                 	data.putString(getResources().getString(R.string.upc), readMessage);
                 	msg.setData(data);
                 	handler.sendMessage(msg);
                }
            }
        });
	}
}

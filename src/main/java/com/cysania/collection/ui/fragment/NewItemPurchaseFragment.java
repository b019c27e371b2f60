/*
 * Shows one product found during a shelf collection and records a tracking number for it.
 * readExtras picks the product from intent extras, and populateViews loads it through the
 * inherited database into the header, store, UPC, brand, price and description views, prefilling
 * the tracking number when upcState is 1. onSettingsClicked, the action bar's settings handler
 * where resetScanForm places a checkmark, saves the entry as one ShelfItemDetail, broadcasts a
 * new-item event, sends a status update and closes the activity. The back icon is refused while
 * the tracking number differs from the value shown at load time.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.camera.AppConfig;
import app.camera.DialogHelper;
import app.device.DeviceUtil;
import app.task.ShelfItemDetail;
import app.task.UserProfile;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIEditText;
import com.cysania.collection.ui.IRITextView;

import java.util.ArrayList;

public class NewItemPurchaseFragment extends BaseNewItemScreenFragment implements View.OnClickListener {

	private static final String TAG4 = NewItemPurchaseFragment.class.getSimpleName();
    public static final String LOG_TAG = TAG4;

    /*UI controls*/
	private IRIEditText trackingNumberEditText;
	private View rootView;
	/**
	 * Set in onAttach when the host activity implements IdleTimerListener; it stays null
	 * otherwise, and onSettingsClicked then skips the idle callback.
	 */
	protected IdleTimerListener idleTimerListener = null;
    private UserProfile product;

	/*data elements*/
	private long startTime2 = 0;
    /**
     * Stays -1 until readExtras copies the upc_number extra. loadProduct, getTrackingNumber and
     * the saved record all use it, so readExtras has to run before the view is built.
     */
    private long upcNumber = -1;
	/**
	 * Taken in onCreate and saved with the record alongside findTimestamp, which comes from the
	 * intent instead.
	 */
	public long startTimestamp;
    public long findTimestamp;
    /**
     * When 1, populateViews prefills the tracking field from the stored record; any other value
     * leaves originalTrackingNumber empty.
     */
    public int upcState;
	/**
	 * Null when the intent carries no such extra; submitItem then saves the label K.
	 */
	private String collectedMethod;
	/**
	 * Baseline for the back-icon and isTrackingNumberChanged checks. For a new entry it stays
	 * empty, so any typed text counts as a change: with upcState 0 and AB12 typed, the texts
	 * differ and the back icon shows the must-complete dialog.
	 */
	private String originalTrackingNumber = "";
    private FontManager headerTypeface;
    /**
     * Placeholder text shown when the product has no brand or a price that is not positive.
     */
    private String missingValue = "NA";

	/**
	 * Implemented by the host activity to hear about a submitted item; onAttach casts the activity
	 * to it.
	 */
	public interface IdleTimerListener {
    	public void onIdle();
    }

    private void loadProduct() {
    	// endTime here holds the storenumber_one extra and selectedFilter holds category_id, both
    	// set in readExtras.
    	product = database.fetchProduct(getActivity(), collectionKey, selectedFilter, upcNumber, endTime);
    }

	/**
	 * Draws the checkmark into the action bar's settings image view and drops its background. Any
	 * failure, such as the action bar fragment not being found, is logged and the bar keeps its
	 * current look.
	 */
	private void setActionBarCheckmark(boolean visible) {

		try {

			ActionBarFragment fragment = (ActionBarFragment)
					getFragmentManager().findFragmentById(R.id.actionBarFragment);
			View fragmentView = fragment.getView();
			ImageView actionBarCheckmarkTextView = (ImageView) fragmentView.findViewById(R.id.actionBarSettingsImageView);
			actionBarCheckmarkTextView.setImageResource(R.drawable.action_bar_icn_ok_checkmark);
			actionBarCheckmarkTextView.setBackground(null);
			if (visible)
				actionBarCheckmarkTextView.setVisibility(View.VISIBLE);
			else
				actionBarCheckmarkTextView.setVisibility(View.GONE);

		} catch(Exception e) {
			LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
		}
    }

    private void populateViews() {

		loadProduct();

        headerTypeface = FontManager.getInstance(this.getActivity());

        IRITextView itemNameTextView = (IRITextView) rootView.findViewById(R.id.categoryheaderview);
		String subTitle = String.format(this.getString(R.string.category_header), product.getKeycatName());
		itemNameTextView.setText(subTitle);

        IRITextView storeNumberTextView = (IRITextView) rootView.findViewById(R.id.newitem_store_header);
        IRITextView storeAddressTextView = (IRITextView) rootView.findViewById(R.id.newitem_store_address);
        storeNumberTextView.setText(String.format(this.getString(R.string.newitem_store), product.getStoreNumber()));
        storeNumberTextView.setTypeface(headerTypeface.getBoldTypeface());
        // Only the first address line is shown; if the lookup returns null or a null first line,
        // the address view keeps its layout text.
        String row[] = database.getStoreAddressLines(this.getActivity(), (int)product.getStoreNumber());
        if(row != null){
        	if(row[0] != null){
        		storeAddressTextView.setText(row[0]);
        	}
        }


        IRITextView upcNumberTextView  = (IRITextView) rootView.findViewById(R.id.newitem_upcnumber);
        IRITextView upcDescTextView  = (IRITextView) rootView.findViewById(R.id.newitem_upcdesc);
        IRITextView brandTextView  = (IRITextView) rootView.findViewById(R.id.newitem_brand);
        IRITextView priceTextView  = (IRITextView) rootView.findViewById(R.id.newitem_price);

		upcNumberTextView.setText(this.formatCode(String.valueOf(database.padTo12Digits(product.getUpcNumber()))));
		if(product.getBrand() == null){
            brandTextView.setText(String.format(this.getString(R.string.newitem_brand),missingValue));
        }
        else {
            brandTextView.setText(String.format(this.getString(R.string.newitem_brand),product.getBrand()));
        }

		// Zero or negative prices show NA, so a product priced 0 is displayed as unpriced.
		if(product.getPrice() > 0){
            priceTextView.setText(String.format(this.getString(R.string.newitem_price),product.getPrice()));
        }
        else {
            priceTextView.setText(String.format(this.getString(R.string.newitem_price),missingValue));
        }

		// Falls back to the first additional UPC when the description is null or exactly one space.
		String upcDesc = product.getDictionaryUpcDescription();
		if(upcDesc != null) {

			if(!upcDesc.equals(" ")) {
				upcDescTextView.setText(upcDesc);
			} else {
				upcDescTextView.setText(product.getAdditionalUpc1());
			}
		} else {
			upcDescTextView.setText(product.getAdditionalUpc1());
		}

        // submitItem and both tracking checks read this field, so they need createContentView to
        // have run first.
        trackingNumberEditText = (IRIEditText)rootView.findViewById(R.id.tracking_number);
        if(upcState == 1){
			// Show the previously saved tracking number.
			originalTrackingNumber = database.getTrackingNumber(this.getActivity(), collectionKey, selectedFilter, upcNumber, product.getItemType());
			trackingNumberEditText.setText(originalTrackingNumber);
		}
    }

	/**
	 * Builds one ShelfItemDetail from inherited session values, the intent extras and the loaded
	 * product, then hands it to saveMovements in a one-element list. The tracking number is read
	 * from the field at call time, so whatever is on screen is saved. Version and goal each take
	 * the current time from separate calls.
	 */
	private void submitItem() {

		// Prepare task data for saving.
		ShelfItemDetail task = new ShelfItemDetail();
        task.setLimitValue(weekNumber);
        task.setExpiryTime(storeNumber);
		task.setName(employeeId);
		task.setCategory(DeviceUtil.getDeviceId(this.getActivity()));
		task.setVersion(System.currentTimeMillis());
		String method = collectedMethod;
		if(collectedMethod == null){
			method = "K";
		}
		task.setLabel(method);
		task.setStartDate(upcNumber);
		task.setEndDate(product.getIriUpcNumber());
		task.setMaxCount(selectedFilter);
		task.setTypeName(trackingNumberEditText.getText().toString());
		task.setRewardAmount(startTimestamp);
		task.setFindTimestamp(findTimestamp);
		task.setNote(product.getItemType());
		task.setGoal(System.currentTimeMillis());
		task.setState(taskNumber);

		ArrayList<ShelfItemDetail> tasks = new ArrayList<ShelfItemDetail>();
		tasks.add(task);
		// Save the task data to the local store.
		database.saveMovements(this.getActivity(), 3, tasks,
				collectionKey);

    }

	/**
	 * The OK dialog has no listener, so it only informs; the screen stays open.
	 */
	private void showMustCompleteError() {
		DialogHelper.showOkDialog(this.getActivity(),
				this.getActivity().getResources().getString(R.string.shelf_error_title),
				this.getActivity().getResources().getString(R.string.newitem_mustcomplete_task), null,
				null);
	}

	/**
	 * Returns true after showing the must-complete dialog when the field differs from the
	 * load-time value, and false silently otherwise. Example: loaded X9 and the field still reads
	 * X9, so the result is false.
	 */
	public boolean isTrackingNumberChanged() {

		if (!originalTrackingNumber.equals(trackingNumberEditText.getText().toString())) {
			showMustCompleteError();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onLeftIconClicked() {
		// Same comparison as isTrackingNumberChanged; only an unchanged field lets the base class
		// handle back navigation.
		if (!originalTrackingNumber.equals(trackingNumberEditText.getText().toString())) {
			showMustCompleteError();
		} else {
			super.onLeftIconClicked();
		}
	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();

		// Setup the action bar with default values.
		scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
		scanForm.height = 60;
		scanForm.line1Text = storeName;
		scanForm.line2Text = storeAddress;
		scanForm.line3Text = taskName + " (" + taskNumber + ")";
		// Applied straight to the live action bar view rather than through scanForm, so it shows
		// each time the form is reset.
		setActionBarCheckmark(true);
	}

	@SuppressLint("InflateParams")
	@Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// Log newitem CategoryDetails screen launched event.
		LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", LOG_TAG,
                "New Item CategoryDetails Screen Launched", ILogManager.LogCategory.INFO);

		// Inflate the layout for this fragment.
		rootView = inflater.inflate(R.layout.newitem_purchase_layout, null);

		// Populate the views with details.
        populateViews();

		// Update the action bar with latest settings.
		notifySettings(scanForm);

		// Now return the main view of the fragment.
        return rootView;
    }

	/**
	   * Handler implementation for the Settings button click on action bar.
	   */
	@Override
	public void onSettingsClicked() {

		// Captured before saving and passed to sendStatusUpdate as the start of this submit.
		startTime2 = System.currentTimeMillis();
		// The record is saved and the broadcast sent before the try block, so a failure inside it
		// still leaves the entry stored.
		submitItem();

		Intent i = new Intent();
		i.putExtra("saveddborfilter", 1);
		i.setAction("com.cysania.collection.android.INTENT_NEW_ITEM_MODULE_ACTION");
		// Limiting the intent to this package keeps the broadcast to receivers in this app.
		i.setPackage(getActivity().getPackageName());
		getActivity().sendBroadcast(i);

		try {
			AppConfig.enabled = true;
			database.ensureTaskRecord(getActivity(), collectionKey);

			// The PROACTIVE or SEASONAL match ignores case. A null item type throws here, which
			// skips the status update and the idle timer.
			if(product.getItemType().equalsIgnoreCase("PROACTIVE") ||
					product.getItemType().equalsIgnoreCase("SEASONAL")) {
				sendStatusUpdate(startTime2, 5230);
			} else {
				sendStatusUpdate(startTime2, 5228);
			}

			// Start timer if registered.
			if (idleTimerListener != null) {

				Log.d(TAG4, "Starting idle timer.");
				idleTimerListener.onIdle();
			}

		} catch (Exception e) {
			LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
		}
		// Outside the try, so the activity closes even when the status update or the idle callback
		// throws.
		getActivity().finish();
	}

	/**
     * Hook method called when a fragment is first attached to its activity.
     */
    @Override
    public void onAttach(Activity activity) {
        
    	// Call the base class method first.
    	super.onAttach(activity);
            
    	// Check if the parent activity implements the callback interface
    	// that is used by the fragment to let parent know important lifecycle events.
    	try {
    		
            // A ClassCastException from an activity without the interface is caught and logged,
            // leaving the listener null.
            idleTimerListener = (IdleTimerListener) activity;
            
        } catch (Exception e) {
            
        	LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Call the base class first.
		super.onCreate(savedInstanceState);

		startTimestamp = System.currentTimeMillis();
	}

	@Override
	public void readExtras(Intent intent) {
		// Call the base class first.
		super.readExtras(intent);

		// Each call assumes the intent carries an extras bundle. A missing key yields 0 for the
		// numeric reads, so upcNumber becomes 0 rather than -1, and null for the method string.
		upcNumber = intent.getExtras().getLong("upc_number");
		selectedFilter = intent.getExtras().getInt("category_id");
        findTimestamp = intent.getExtras().getLong("find_timestamp");
		upcState = intent.getExtras().getInt("upc_state");
        endTime = intent.getExtras().getLong("storenumber_one");
		collectedMethod = intent.getExtras().getString("colllected_nethod");

	}

	/**
	 * No view is registered with this listener here, so the empty body ignores any click.
	 */
	@Override
	public void onClick(View v) {
	}
}

/*
 * Lets a collector add a new store through a form for name, number, address, city, zip and outlet
 * type, saved through TaskManager. createContentView styles the action and status bars white on
 * black, builds a TaskInfo request from the current employee and the first recent entry, then
 * wires the views. Typing a store number that already exists clears and locks the other fields.
 * Save checks that every field is filled and the number is new, copies the form into a
 * ShelfTaskSnapshot, saves it with the request, and on the confirmation's OK finishes with
 * RESULT_OK and broadcasts a collection-state change.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.camera.DialogHelper;
import app.task.ShelfPair;
import app.task.ShelfTaskSnapshot;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRIEditText;
import com.cysania.collection.ui.IRISpinner;

import java.util.ArrayList;

public class NewStoreFragment extends ScreenFragment implements View.OnClickListener {
	
	/*UI controls*/
	private IRIEditText storeNameEditText;
	private IRIEditText storeAddressEditText;
	private IRIEditText zipEditText;
	private IRISpinner outletTypeSpinner;
	private IRIEditText cityEditText;
	private IRIEditText storeNumberEditText;
	private IRIButton saveButton;
	private IRIButton cancelButton;

	/**
	 * Built once in loadStoreContext and passed unchanged to saveStoreSetup on every save.
	 */
	private TaskInfo storeRequest;
	private TaskDataSource storeManager;
	/**
	 * Refilled by collectStoreFormData just before each save; a fresh instance is made each time
	 * the content view is created.
	 */
	private ShelfTaskSnapshot storeData;

	/*data members*/
	private View rootView = null;
	/**
	 * First entry from getRecentWeeks, or 0 when that list is empty; sent as a string in
	 * storeRequest.
	 */
	private int storeId = 0;
	/**
	 * Kept so the spinner's selected name can be mapped back to its pair's first value at save
	 * time.
	 */
	ArrayList<ShelfPair> outletTypes;

	/**
	 * Recolours the status bar fragment black with white labels. A missing fragment or view throws
	 * and is logged, and the remaining labels keep their colours.
	 */
	private void applyStatusBarStyle() {

		// Tweak the look of the status bar fragment.
		try {
			
			StatusBarFragment fragment = (StatusBarFragment)
					getFragmentManager().findFragmentById(R.id.statusBarFragment);
			View fragmentView = fragment.getView();
			fragmentView.setBackgroundColor(this.getResources().getColor(R.color.black_color));

			TextView timeTextView = (TextView) fragmentView.findViewById(R.id.timeTextView);
			timeTextView.setTextColor(this.getResources().getColor(R.color.color_white));
			
			TextView batteryPercentageTextView = (TextView) fragmentView.findViewById(R.id.batteryPercentageTextView);
			batteryPercentageTextView.setTextColor(this.getResources().getColor(R.color.color_white));
			
			ImageView wifiImageView = (ImageView) fragmentView.findViewById(R.id.wifiImageView);

			TextView weekTextView = (TextView) fragmentView.findViewById(R.id.weekNumberTextView);
			weekTextView.setTextColor(this.getResources().getColor(R.color.color_white));

			TextView notifyCounter = (TextView) fragmentView.findViewById(R.id.notificationTextView);
			notifyCounter.setTextColor(this.getResources().getColor(R.color.color_white));
			
			TextView storeTextView = (TextView) fragmentView.findViewById(R.id.storeNumberTextView);
			storeTextView.setTextColor(this.getResources().getColor(R.color.color_white));

		} catch(Exception e) {
			LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "NewStoreFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}

	private void loadStoreContext() {

		// First load the list of stores.
		ArrayList<Integer> stores = TaskManager.getInstance().getRecentWeeks(this.getActivity());
		if (stores.size() > 0) {
			storeId = stores.get(0);
		}

		// Now create the save request.
		storeRequest = new TaskInfo();
		storeRequest.collectorId = AuthenticationManager.getInstance(this.getActivity()).getCurrentEmployee().employeeId;
		storeRequest.storeId = String.valueOf(storeId);
	}

	/**
	 * Runs only after the checks in onClick. parseInt throws on text that is not an int, and the
	 * caller's catch turns that into the error dialog.
	 */
	private void collectStoreFormData() {
		
		storeData.storeName = storeNameEditText.getText().toString();
		storeData.storeNumber = Integer.parseInt(storeNumberEditText.getText().toString());
		storeData.address = storeAddressEditText.getText().toString();
		storeData.city = cityEditText.getText().toString();
		storeData.zipCode = zipEditText.getText().toString();

		// Now lookup for the outlet type of the selected dropdown.
		for(ShelfPair category: outletTypes) {
			if (category.getSecond().equalsIgnoreCase(outletTypeSpinner.getSelectedItem().toString()))
				storeData.outletType = category.getFirst();
		}
	}
	
	/**
	 * Every field starts enabled; the store number listener below disables them when the typed
	 * number already exists and enables them again for a new one.
	 */
	private void initViews() {
		
		storeNameEditText = (IRIEditText)rootView.findViewById(R.id.storename_edittext);
		storeAddressEditText = (IRIEditText)rootView.findViewById(R.id.storeaddress_edittext);
		zipEditText = (IRIEditText)rootView.findViewById(R.id.zip_edittext);
		outletTypeSpinner = (IRISpinner)rootView.findViewById(R.id.outlettype_spinner);
		cityEditText = (IRIEditText)rootView.findViewById(R.id.city_edittext);
		storeNumberEditText = (IRIEditText)rootView.findViewById(R.id.storenumber_edittext);
		cityEditText.setEnabled(true);
		outletTypeSpinner.setEnabled(true);
		zipEditText.setEnabled(true);
		storeAddressEditText.setEnabled(true);
		storeNameEditText.setEnabled(true);
		storeNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// An empty field leaves the form as it is and returns false, so the editor
					// action is not consumed.
					if(v.getText().toString().length()>0){
						try{
			      			// A new number unlocks the fields and moves focus to the name;
			      			// returning true marks the action handled.
			      			if(!storeManager.isStoreExisting(getActivity(), Integer.parseInt(v.getText().toString()))){
			      				cityEditText.setEnabled(true);
			      				outletTypeSpinner.setEnabled(true);
			      				zipEditText.setEnabled(true);
			      				storeAddressEditText.setEnabled(true);
			      				storeNameEditText.setEnabled(true);
								storeNameEditText.requestFocus();
								return true;
			      			}
			      			else{
								// An existing number wipes the entered details, resets the spinner
								// through reapplyAdapter and disables the fields until a different
								// number is entered, then shows the error dialog.
								cityEditText.setText("");
								zipEditText.setText("");
								storeAddressEditText.setText("");
								storeNameEditText.setText("");
								cityEditText.setText("");
								outletTypeSpinner.reapplyAdapter();
								cityEditText.setEnabled(false);
			      				outletTypeSpinner.setEnabled(false);
			      				zipEditText.setEnabled(false);
			      				storeAddressEditText.setEnabled(false);
			      				storeNameEditText.setEnabled(false);
			      				showMessageDialog(NewStoreFragment.this.getActivity().getResources().getString(R.string.newstore_error_title), NewStoreFragment.this.getActivity().getResources().getString(R.string.newstore_error_message),null,null);	
			      			}
		      			}
		                catch (NumberFormatException nfe) {
		                	// Text that does not parse as an int, such as 99999999999, is only
		                	// printed; the form keeps its current state.
		                	nfe.printStackTrace();
		                	} catch (Resources.NotFoundException cnfe) {
								cnfe.printStackTrace();
							}
					}
	        	return false;
    		}
        });

		saveButton = (IRIButton)rootView.findViewById(R.id.saveButton);		
		cancelButton = (IRIButton) rootView.findViewById(R.id.cancelButton);
		
		// Runs after every view is looked up, so the whole inflated tree gets the touch handler.
		this.attachKeyboardDismissListener(this.rootView);

		// Spinner entries keep the order of outletTypes, so adapter position i names
		// outletTypes.get(i).
		outletTypes = storeManager.getOutlets();
		ArrayList<CharSequence> outletNames = new ArrayList<CharSequence>();
		for(ShelfPair outlet : outletTypes) {
			outletNames.add(outlet.getSecond());
		}

		ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(),R.layout.spinner_textview_item, outletNames);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
		outletTypeSpinner.setAdapter(spinnerAdapter);		
	}
	
	/**
	 * Must follow initViews, which finds both buttons.
	 */
	private void bindClickListeners() {
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	
	
	/**
	 * Restyles the action bar: new WRAP_CONTENT layout params with the dimen top margin replace
	 * whatever params the view had, and the header lines and flipper are shown in white. A failure
	 * is logged and stops the remaining steps.
	 */
	private void styleActionBar(){
		try{
			ActionBarFragment fragment=(ActionBarFragment)getFragmentManager().findFragmentById(R.id.actionBarFragment);
			View fragmentview=fragment.getView();
			
			fragmentview.setBackground(getResources().getDrawable(R.drawable.action_bar_bkgrnd));
			
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.topMargin=(int) getResources().getDimension(R.dimen.shelf_actionbar_topmargin);
			fragmentview.setLayoutParams(layoutParams);
			
			TextView mLine1TextView= (TextView)fragmentview.findViewById(R.id.line1HeaderTextView);
			mLine1TextView.setTextColor(getResources().getColor(R.color.color_white));
			
			ViewFlipper mLine2TextViewFlipper=(ViewFlipper)fragmentview.findViewById(R.id.flipper);
			mLine2TextViewFlipper.setVisibility(View.VISIBLE);
			
			TextView mLine2TextView=(TextView)fragmentview.findViewById(R.id.line2HeaderTextView);
			mLine2TextView.setTextColor(getResources().getColor(R.color.color_white));
			
			TextView mLine3TextView=(TextView)fragmentview.findViewById(R.id.actionBarRightTextView);
			mLine3TextView.setTextColor(getResources().getColor(R.color.color_white));
			
		}catch(Exception e){
			LogUtil.logAppMessage(this.getActivity().getApplicationContext(), "", "NewStoreFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
		}
	}
	
	/**
	 * Walks the view tree depth first. Each view that is not an IRIEditText, groups included, gets
	 * a touch listener that hides the keyboard and returns false so the touch is still delivered;
	 * this replaces any touch listener those views already had. Edit texts are skipped, so tapping
	 * one keeps the keyboard up.
	 */
	public void attachKeyboardDismissListener(View view) {

		if (!(view instanceof IRIEditText)) {
	        view.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                hideKeyboard(getActivity());
	                return false;
	            }

	        });
	    }

	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            this.attachKeyboardDismissListener(innerView);
	        }
	    }
	}

	@Override
	public void resetScanForm() {

		super.resetScanForm();

		// Setup the action bar with default values.
		scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
		scanForm.height = 60;
		scanForm.line1Text = this.getResources().getString(R.string.newstore_info);
		scanForm.line2Text = "";
		scanForm.messagingIconNotVisible = false;
	}

	@Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// Inflate the layout for this fragment.
		rootView = inflater.inflate(R.layout.newstrore, container, false);

		styleActionBar();
		applyStatusBarStyle();
		loadStoreContext();
		notifySettings(scanForm);

		// initViews calls storeManager.getOutlets and the store number listener calls
		// isStoreExisting, so this assignment has to come before initViews.
		storeManager = TaskManager.getInstance();
		storeData = new ShelfTaskSnapshot();

		initViews();
		bindClickListeners();
		
		return rootView;
	}

	@Override
    public void onClick(View view) {
    	
    	switch(view.getId()){
    	
    	case R.id.saveButton:

			try{
				// All six fields must be non-empty and the number must not already exist before
				// anything is saved. Any exception, such as an empty spinner or a bad number, is
				// printed, an error is shown and nothing is saved.
				if(storeNameEditText.getText().length() != 0 &&
						storeAddressEditText.getText().length() != 0 &&
						zipEditText.getText().length() != 0 &&
						outletTypeSpinner.getSelectedItem().toString().length() != 0 &&
						storeNumberEditText.getText().length() != 0 &&
						cityEditText.getText().length() != 0){
					// The duplicate check repeats here because the editor listener runs only when
					// the user triggers an editor action on the number field.
					if(!storeManager.isStoreExisting(this.getActivity(), Integer.parseInt(storeNumberEditText.getText().toString()))){
						collectStoreFormData();
						// Saved before the dialog appears, so the store is stored before the user
						// confirms.
						storeManager.saveStoreSetup(this.getActivity(), storeData, storeRequest);

						DialogInterface.OnClickListener targetOk = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// Finishes the screen with RESULT_OK, which makes the assignment
								// screen reload its list, then notifies local listeners that
								// collection state changed.
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
								Intent i = new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
							}
						};

						DialogHelper.showOkDialog(this.getActivity(),
								this.getActivity().getResources().getString(R.string.newstore_created_title),
								this.getActivity().getResources().getString(R.string.newstore_created_message), targetOk,null);
					}
		      		else {
		      				showMessageDialog(this.getActivity().getResources().getString(R.string.newstore_error_title), this.getActivity().getResources().getString(R.string.newstore_error_message),null,null);
		      		}
	      			}
					else {
	      				showMessageDialog(this.getActivity().getResources().getString(R.string.newstore_warning_title), this.getActivity().getResources().getString(R.string.newstore_warning_message),null,null);
	      		}        
			} catch(Exception e) {
				e.printStackTrace();
				showMessageDialog(this.getActivity().getResources().getString(R.string.newstore_error_title), this.getActivity().getResources().getString(R.string.newstore_error_message),null,null);
			}
    		break;
    	// Finishes without setting a result, so the caller receives the default RESULT_CANCELED
    	// and no state broadcast is sent.
    	case R.id.cancelButton:
    		getActivity().finish();
            break;
    	}
    }
        
    @Override
    public boolean addMenuItems(ArrayList<Integer> menuIds) {
        
    	// By default we do not display any options.
    	return false;
    }
    
    /**
     * Acts only when the activity has a focused view with a window token; with nothing focused it
     * does nothing.
     */
    public void hideKeyboard(Activity activity) {
        
    	InputMethodManager imm = (InputMethodManager) activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
	    if(activity.getCurrentFocus()!=null && activity.getCurrentFocus().getWindowToken()!=null){
	   	  imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	    }
	}
}

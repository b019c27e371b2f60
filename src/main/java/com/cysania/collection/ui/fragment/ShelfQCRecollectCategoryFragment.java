/*
 * Drives a drill-down report for one category: the shelf-type spinner in the action bar is filled
 * first, and picking a type loads either the aisle spinner directly (type 1000) or the location
 * spinner (2000, 3000, 5000). A location pick then loads the aisle spinner, or for type 3000 the
 * item list itself. An aisle pick loads the list of timesheet records. onItemSelected moves the
 * cascade along: each selection hides and clears the lower levels, then reloads them through
 * reportService. Every query reads the shared reportFilter and collectionParams, so
 * createContentView must build the request and find the views before any spinner is loaded.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.task.PageState;
import app.task.PagingState;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.task.TimesheetRecord;

import app.adapters.RecollectUpcAdapter;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRISpinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * This fragment is for displaying the Category list for Shelf Plus reports and 
 * Displaying the details based on the selected category. 
 * 
 * */
public class ShelfQCRecollectCategoryFragment extends BaseShelfCollectionScreenFragment implements
		AdapterView.OnItemSelectedListener {
	private View rootView;
	private TextView categoryNameView;
	private TextView aisleTextView;
	private TextView locationTextView;
	private TextView deleteTextView;
	private IRISpinner aisleSpinner;
	private IRISpinner locationSpinner;
	private IRISpinner shelfSpinner;
	private ListView upcListView;
	private RelativeLayout aisleLayout;
	private RelativeLayout locationLayout;
	private RecollectUpcAdapter upcAdapter;
	/**
	 * Records shown in upcListView; each loadUpcList replaces this reference with the query
	 * result, which may be null.
	 */
	private ArrayList<TimesheetRecord> upcs = new ArrayList<TimesheetRecord>();
	
	private CategoryManager reportSession = CategoryManager.getInstance();
	private TaskDataSource reportService = TaskManager.getDataSource();
	private PageState category = new PageState();
	/**
	 * Shared filter that is changed in place by every loader and passed to every query. Fields set
	 * by an earlier selection stay set until a later load overwrites them, because this class
	 * never clears them.
	 */
	PagingState reportFilter = new PagingState();
	private FontManager typefaces;
	
	private ArrayList<Integer> shelfIds = new ArrayList<Integer>(); 
	private ArrayList<String> shelfNames = new ArrayList<String>(); 
	/**
	 * Maps the catalog task's shelfVarId to its description. onItemSelected looks up the key by
	 * the displayed text, so if two descriptions are equal, the first match in iteration order
	 * wins.
	 */
	private HashMap<Integer, String> shelfIdToName = new HashMap<Integer, String>();
	/**
	 * -1 until a shelf type is matched in onItemSelected; a failed lookup leaves the previous
	 * value in place.
	 */
	private int selectedShelfType = -1;
	
	private ArrayList<Integer> aisleNumbers = new ArrayList<Integer>();	
	/**
	 * -1 stands for the "All" aisle entry, together with allAislesSelected set to true.
	 */
	private int selectedAisle = -1;
	private ArrayList<String> aisleLabels = new ArrayList<String>();
	
	private ArrayList<Integer> locationIds = new ArrayList<Integer>(); 
	private ArrayList<String> locationNames = new ArrayList<String>();
	private HashMap<Integer, String> locationIdToName = new HashMap<Integer, String>();
	/**
	 * -1 stands for the "All" location entry, together with allLocationsSelected set to true.
	 */
	private int selectedLocation = -1;
	
	private ShelfTaskManager shelfCatalog = ShelfTaskManager.getInstance();
	
	private boolean allLocationsSelected = false;
	private boolean allAislesSelected = false;
	/**
	 * Read from the launching intent in readExtras; it is 0 when the extra is missing.
	 */
	int categoryId;

	/**
	 * The argument is a location id for types 2000 and 5000, and only the shelf type itself for
	 * 1000, where neither location branch applies. Labels are appended, so the caller must call
	 * hideAisleSpinner first, which every call site in onItemSelected does.
	 */
	private void loadAisleSpinner(int shelfType) {
		aisleLayout.setVisibility(View.VISIBLE);
		aisleTextView.setText(getResources().getString(R.string.report_ailse_text));
		reportFilter.setCategoryId(categoryId);	
		reportFilter.setShelfType(selectedShelfType);
		if (selectedShelfType == 2000) {
			reportFilter.setLocationId(shelfType);
			reportFilter.setAllLocations(allLocationsSelected);
		}else if (selectedShelfType == 5000) {
			reportFilter.setDisplayLocationId(shelfType);
			reportFilter.setAllDisplayLocations(allLocationsSelected);
			aisleTextView.setText(getResources().getString(R.string.report_display_number_text));
		}	
		aisleNumbers = reportService.getAisleNumbers(getActivity(), collectionParams, reportFilter);
		if (aisleNumbers == null)
			aisleNumbers = new ArrayList<Integer>();
		// An "All" entry is added only when there are two or more aisles. For example, aisles [4,
		// 7] give labels ["All", "4", "7"], while [4] gives just ["4"].
		if(aisleNumbers !=null && aisleNumbers.size() > 1)
			aisleLabels.add(getResources().getString(R.string.all));
		Iterator<Integer> aisleNumbersIter  = aisleNumbers.iterator();
		while (aisleNumbersIter.hasNext()){
			aisleLabels.add(String.valueOf(aisleNumbersIter.next()));
		}
		aisleSpinner.setOnItemSelectedListener(this);
		ArrayAdapter<String> aisleNumbersDataAdapter = new ArrayAdapter<String>(getActivity(), 
					R.layout.spinner_textview_item, aisleLabels);		
		aisleNumbersDataAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
		aisleSpinner.setAdapter(aisleNumbersDataAdapter);			
		// Posted so that it runs after the spinner has its adapter and layout. A single label is
		// selected at once so the cascade continues. Any other count, including zero, opens the
		// dropdown so the user must choose.
		aisleSpinner.post(new Runnable() {
			@Override
		    public void run() {
				if (aisleSpinner !=null){
					if(aisleLabels.size() == 1){
						try{
							aisleSpinner.setSelection(0);
						}catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
							LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory",
									"Aisle Spinner Index Out of Bound Exception",
									ILogManager.LogCategory.FAILURE_BOLD);
						}catch (Exception e) {
							e.printStackTrace();
							LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory",
									"Exception when setting Aisle Spinner data",
									ILogManager.LogCategory.FAILURE_BOLD);
						}
					}
					else
						aisleSpinner.performClick();
					}				
			}});
		}
	
	/**
	 * Fills the top-level spinner with the shelf types that have collected data, in ascending id
	 * order, with no "All" entry.
	 */
	private void loadShelfSpinner(){
		reportFilter.setCategoryId(categoryId);
		shelfIds = reportService.getAisleTypes(getActivity(), collectionParams, reportFilter);	
		Collections.sort(shelfIds);
		// With nothing collected, the screen cannot proceed: the dialog's cancel listener closes
		// the activity. Returning early leaves the spinner without an adapter.
		if(shelfIds.size() == 0){
			DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
            	@Override
            	public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					getActivity().finish();
            	}
        };
			DialogHelper.showOkMessageDialog(getActivity(), R.string.report_none_collected_msg, null, listener);
			return;
		}
		// shelfNames keeps the same order as shelfIds. The map is keyed by the task's shelfVarId
		// for the reverse lookup in onItemSelected.
		for(int i = 0; i < shelfIds.size(); i++){
			shelfNames.add(shelfCatalog.getTaskById( 
					shelfIds.get(i)).getDescription());
			shelfIdToName.put(shelfCatalog.getTaskById( 
					shelfIds.get(i)).shelfVarId, shelfCatalog.getTaskById( 
							shelfIds.get(i)).getDescription());
		}
		shelfSpinner.setPrompt(getResources().getString(R.string.shelf_report_location));
		shelfSpinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.horiz_divider_2px));
		shelfSpinner.setOnItemSelectedListener(this);
		ArrayAdapter<String> shelfNumbersDataAdapter = new ArrayAdapter<String>(getActivity(), 
					android.R.layout.simple_spinner_item, shelfNames);		
		shelfNumbersDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shelfSpinner.setAdapter(shelfNumbersDataAdapter);			
		shelfSpinner.post(new Runnable() {					
			@Override
		    public void run() {
				if (shelfSpinner !=null ){
					// A single shelf type is picked automatically; with several, the dropdown is
					// opened for the user.
					if(shelfNames.size() == 1)
						try {
							shelfSpinner.setSelection(shelfNames.size() - 1);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
							LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory",
									"Spinner Index Out of Bound Exception",
									ILogManager.LogCategory.FAILURE_BOLD);
						}catch (Exception e) {
							e.printStackTrace();
							LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory",
									"Exception when setting Spinner data",
									ILogManager.LogCategory.FAILURE_BOLD);
						}
					else
						shelfSpinner.performClick();
					}
			}});
		} 
	 
	/**
	 * Only called for types 2000, 3000 and 5000, and each type uses its own query and label text.
	 * The lists are filled by appending, so hideLocationSpinner must run first to clear them.
	 */
	private void loadLocationSpinner(int shelfType) {
		locationLayout.setVisibility(View.VISIBLE);
		locationTextView.setText(getResources().getString(R.string.report_location_text));
		reportFilter.setCategoryId(categoryId);	
		reportFilter.setShelfType(shelfType);
		if (selectedShelfType == 2000) {
			locationIds = reportService.getAisleNumbers2(getActivity(), collectionParams, reportFilter);
		}else if (3000 == shelfType) {
			locationIds = reportService.getStorewallList(getActivity(), collectionParams, reportFilter);
			locationTextView.setText(getResources().getString(R.string.report_wall_location_text));
		}	
		else if (5000 == shelfType) {
			locationIds = reportService.getDisplayLocations(getActivity(), collectionParams, reportFilter);
			locationTextView.setText(getResources().getString(R.string.report_display_location_text));
		}	
		Collections.sort(locationIds);
		// As with aisles, "All" comes first only when there are two or more locations, so position
		// p in the spinner matches locationIds index p-1 in that case.
		if(locationIds.size()> 1)
			locationNames.add(getResources().getString(R.string.all));
		for(int i = 0; i < locationIds.size(); i++){
			locationNames.add(shelfCatalog.getTaskById( 
					locationIds.get(i)).getDescription());
			locationIdToName.put(shelfCatalog.getTaskById( 
					locationIds.get(i)).shelfVarId, shelfCatalog.getTaskById( 
							locationIds.get(i)).getDescription());
		}
		locationSpinner.setOnItemSelectedListener(this);
		ArrayAdapter<String> aisleNumbersDataAdapter = new ArrayAdapter<String>(getActivity(), 
					R.layout.spinner_textview_item, locationNames);		
		aisleNumbersDataAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
		locationSpinner.setAdapter(aisleNumbersDataAdapter);			
		locationSpinner.post(new Runnable() {
			@Override
		    public void run() {
		    	
		    	// Same rule as the aisle spinner: one entry is auto-selected, otherwise the
		    	// dropdown is opened.
		    	if (locationSpinner !=null){
		    		if(locationNames.size() == 1){
		    			try{
		    				locationSpinner.setSelection(0);
		    			}catch (IndexOutOfBoundsException e) {
		    				e.printStackTrace();
		    				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory",
		    						"Location Spinner Index Out of Bound Exception",
		    						ILogManager.LogCategory.FAILURE_BOLD);
		    			}catch (Exception e) {
							e.printStackTrace();
							LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory",
									"Exception when setting Location Spinner data",
									ILogManager.LogCategory.FAILURE_BOLD);
		    			}
		    		}
		    		else
		    			locationSpinner.performClick();
		    	}
			}});
		}

	/**
	 * The argument is the aisle number for types 1000, 2000 and 5000, and the wall location id for
	 * 3000. Each type sets its own filter fields and calls its own query.
	 */
	private void loadUpcList(int shelfType) {
		upcListView.setVisibility(View.VISIBLE);	
		reportFilter.setShelfType(selectedShelfType);
		if (selectedShelfType == 1000){
			reportFilter.setAllAisles(allAislesSelected);
			reportFilter.setAisleNumber(shelfType);			
			upcs = reportService.getAisleItems(getActivity(),
					collectionParams, reportFilter);
			
		}
		else if (selectedShelfType == 2000){
			reportFilter.setAllLocations(allLocationsSelected);
			reportFilter.setAllAisles(allAislesSelected);
			reportFilter.setLocationId(selectedLocation);
			reportFilter.setAisleNumber(shelfType);			
			upcs = reportService.queryShelfItems(getActivity(), 
					collectionParams, reportFilter);	
			
		}else if (selectedShelfType == 3000){
			reportFilter.setAllWallLocations(allLocationsSelected);			
			reportFilter.setWallLocationId(shelfType);			
			upcs = reportService.getShelfItems(getActivity(), 
					collectionParams, reportFilter);
			
		}
		else if (selectedShelfType == 5000){
			reportFilter.setAllDisplayLocations(allLocationsSelected);			
			reportFilter.setAllAisles(allAislesSelected);
			reportFilter.setDisplayLocationId(selectedLocation);			
			reportFilter.setAisleNumber(shelfType);			
			upcs = reportService.getShelfItems2(getActivity(), 
					collectionParams, reportFilter);
			
		}		
		// A null result only shows a toast. The list view stays visible with whatever the adapter
		// already held.
		if(upcs == null)
			Toast.makeText(getActivity(), R.string.no_upc_list_available, Toast.LENGTH_SHORT).show();
		else {
			// The adapter is created once and reused; later loads swap its items and refresh it
			// instead of rebuilding it.
			if(upcAdapter == null){
				upcAdapter = new RecollectUpcAdapter(getActivity(),
						R.layout.qc_recollect_item, upcs);	
				upcListView.setDivider(new ColorDrawable(getResources().getColor(R.color.grey_color)));
				upcListView.setDividerHeight(1);
				upcListView.setAdapter(upcAdapter);	
				upcListView.setClickable(false);				
			}else {
				upcAdapter.setItems(upcs);
				upcAdapter.notifyDataSetChanged();
			}
			// Set after every load, because the adapter is told which shelf type the current rows
			// belong to.
			upcAdapter.setShelfType(selectedShelfType);
		}		
	}

	/**
	 * Needs rootView to be inflated and category to be set, both of which createContentView does
	 * beforehand.
	 */
	private void initViews(){
		typefaces = FontManager.getInstance(getActivity());
		categoryNameView = (TextView) rootView.findViewById(R.id.categoryNameTextView);
		categoryNameView.setText(category.getName());
		categoryNameView.setTypeface(typefaces.getBoldTypeface());
		deleteTextView = (TextView) rootView.findViewById(R.id.deleteRecollectTextView);
		deleteTextView.setTypeface(typefaces.getRegularTypeface());
		aisleSpinner = (IRISpinner) rootView.findViewById(R.id.aisleNumberSpinner);
		locationSpinner = (IRISpinner) rootView.findViewById(R.id.locationSpinner);
		upcListView = (ListView) rootView.findViewById(R.id.recollectCatLV);
		locationLayout = (RelativeLayout) rootView.findViewById(R.id.locationLayout);
		aisleLayout = (RelativeLayout) rootView.findViewById(R.id.aisleNumberLayout);
		locationTextView = (TextView) rootView.findViewById(R.id.locationTextView);
		aisleTextView = (TextView) rootView.findViewById(R.id.aisleTextView);
		locationTextView.setTypeface(typefaces.getBoldTypeface());
		aisleTextView.setTypeface(typefaces.getBoldTypeface());
	}
	
	/**
	 * Clearing is needed because loadAisleSpinner appends to aisleLabels; otherwise labels from
	 * the previous selection would pile up.
	 */
	private void hideAisleSpinner() { 
		aisleLayout.setVisibility(View.GONE);		
		aisleNumbers.clear();
		aisleLabels.clear();
		allAislesSelected = false;
	}
	
	/**
	 * Also resets allAislesSelected, since the aisle level depends on the location.
	 * selectedLocation is left as it was.
	 */
	private void hideLocationSpinner() { 
		locationLayout.setVisibility(View.GONE);		
		locationIds.clear();
		locationNames.clear();
		locationIdToName.clear();
		allLocationsSelected = false;
		allAislesSelected = false;
	}
	
	private void hideUpcList() { 
		upcListView.setVisibility(View.GONE);		
		if (upcs != null)
			upcs.clear();
	}
	
	/**
	 * shelfSpinner lives in the action bar fragment's view, not in rootView, so this must run
	 * before loadShelfSpinner uses it.
	 */
	private void setupActionBar() {
		
	        ActionBarFragment fragment = (ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionBarFragment);
	        
	        View actionBarView = fragment.getView();
	        //Background for upper part of action bar
	        actionBarView.setBackground(getResources().getDrawable(R.drawable.action_bar_bkgrnd));
	        	        
	        TextView header = (TextView) actionBarView.findViewById(R.id.line1HeaderTextView);
	        header.setTextColor(getResources().getColor(R.color.color_white));
	        header.setTextSize(17);
	        
	        LinearLayout.LayoutParams lphead = new LinearLayout.LayoutParams(
	        		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    	lphead.gravity = Gravity.TOP;
	   
	    	header.setLayoutParams(lphead);
	        
	        ViewFlipper viewSwitcher = (ViewFlipper) actionBarView.findViewById(R.id.flipper);
	        
	        viewSwitcher.setVisibility(View.VISIBLE);
	       
	        TextView subHeader = (TextView) actionBarView.findViewById(R.id.line2HeaderTextView);
	        subHeader.setVisibility(View.GONE);
	        
	        shelfSpinner = (IRISpinner) actionBarView.findViewById(R.id.shelf_report_root_spinner);
	        shelfSpinner.setVisibility(View.VISIBLE);		
	 }

	/**
	 * Child 0 is the view showing the current selection; it is null before the spinner has been
	 * laid out, and nothing changes then. true sets white text; false sets black text in the
	 * regular typeface.
	 */
	private void highlightSpinnerItem(AdapterView<?> spinner, boolean setFont) {
		TextView child = (TextView) spinner.getChildAt(0);
		
		if(child != null) {
			if (setFont)
				child.setTextColor(getResources().getColor(R.color.white));
			else {
				child.setTextColor(getResources().getColor(R.color.black_color));
				child.setTypeface(typefaces.getRegularTypeface());
			}
		}
	}

	/**
	 * Builds a fresh request from the base class fields, turning numbers into strings; every
	 * reportService call here uses it.
	 */
	private void prepareReportRequest() {
		collectionParams = new TaskInfo();
		collectionParams.week = String.valueOf(weekNumber);
		collectionParams.employeeId = employeeId;		
		collectionParams.storeNumber = String.valueOf( storeNumber);
		collectionParams.taskNumber = String.valueOf(taskNumber);
		collectionParams.taskType = taskType;
	}
	
	 @Override
	 public void onLeftIconClicked(){
			 finishWithResult();	 
	 }
	 	 
	 /**
	  * spinnerItems points at the same shelfNames list that loadShelfSpinner fills.
	  */
	 @Override
		public void resetScanForm() {
			super.resetScanForm();
	        scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
			scanForm.height = 60;
			scanForm.line1Text = getResources().getString(R.string.qc_header);			
			scanForm.spinnerItems = shelfNames;
		}
	 
	 @Override
		public boolean addMenuItems(ArrayList<Integer> menuIds) {
			menuIds.add(R.string.menu_temporary_close);
			menuIds.add(R.string.menu_collection);
			super.addMenuItems(menuIds);
			removeMenuItem(R.string.menu_quality_check, menuIds);
			return true;
		}
	 
	 @Override
		public View createContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory",
					"Shelf Plus Recollect category screen launched", ILogManager.LogCategory.INFO);				
			// Order matters: category and collectionParams must exist before views are bound and
			// queried, and the action bar spinner must be found before it is loaded. This relies
			// on categoryId having been read in readExtras.
			try {
				rootView = inflater.inflate(R.layout.shelf_qc_recollect_layout, null);
				this.category = reportSession.getSelected(categoryId);
	            prepareReportRequest();
	            setupActionBar();
				initViews();
				loadShelfSpinner();	
				notifySettings(scanForm);
			} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory",
					"Exception in getFragmentView ", ILogManager.LogCategory.FAILURE_BOLD);
			}
			return rootView;
		}
		
		
	 //Set the result code and finish from the current fragment
		public void finishWithResult() {
			// Reports RESULT_OK to the caller and then closes the hosting activity; the left
			// action bar icon leads here.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
		
		@Override
		public boolean handleMenuItem(int menuID) {
			switch (menuID) {
			case R.string.menu_collection:
				sendBackBroadcast();
				return true;
				// When the static qcFailed flag is set, the request is rebuilt and the sign-off is
				// reset before the stop and state-change broadcasts are sent and the session data
				// is cleared.
				case R.string.menu_temporary_close:
					if (CategoryManager.qcFailed) {
						prepareReportRequest();
						reportService.resetSignOff(getActivity(), collectionParams);
					}
				sendProcessStoppedBroadcast();
				LocalBroadcastManager.getInstance(getActivity())
							.sendBroadcast(new Intent(
								"com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
				resetSessionData();
				return true;
			}
			// Any other menu id goes to the base class.
			return super.handleMenuItem(menuID);
		}
		
		@Override
		public void readExtras(Intent intent) {
			super.readExtras(intent);
			// Missing extra gives categoryId 0.
			categoryId = intent.getIntExtra("Category Id", 0);
		}
		

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			// Cleared on every selection, and set again only when the aisle spinner's "All" entry
			// is picked.
			allAislesSelected = false;
			switch (parent.getId()) {
			case R.id.shelf_report_root_spinner: // For MAIN LIST
				// Matches the selected text against descriptions to get the shelfVarId. If nothing
				// matches, selectedShelfType keeps its earlier value.
				for (Map.Entry<Integer, String> entry : shelfIdToName.entrySet()) {
				    if(((String) parent.getSelectedItem()).equals(entry.getValue())) {
				    	selectedShelfType = entry.getKey();
				    	break;
				    }
				}		
				// Every lower level is cleared before the new type's first level is loaded, so
				// stale aisles, locations or records are not mixed in.
				if(selectedShelfType != -1){
					hideAisleSpinner();
					hideLocationSpinner();
					hideUpcList();	
					if(1000 == selectedShelfType)
						loadAisleSpinner(selectedShelfType);
					else if(2000 == selectedShelfType)
						loadLocationSpinner(selectedShelfType);
					else if(3000 == selectedShelfType)
						loadLocationSpinner(selectedShelfType);
					else if(5000 == selectedShelfType)
						loadLocationSpinner(selectedShelfType);
				}
				highlightSpinnerItem(parent, true);
				break;
			case R.id.locationSpinner:
				// The "All" text is compared ignoring case; it maps to selectedLocation -1 with
				// allLocationsSelected true.
				if (((String)parent.getSelectedItem()).equalsIgnoreCase(getResources().getString(R.string.all))){
					allLocationsSelected = true;
					selectedLocation=-1;
				}
				else {
					allLocationsSelected = false;
					for (Map.Entry<Integer, String> entry : locationIdToName.entrySet()) {
						if(((String) parent.getSelectedItem()).equals(entry.getValue())) {
							selectedLocation = entry.getKey();
							break;
						}
					}
				}
				// Types 2000 and 5000 add an aisle level under the location. Type 3000 goes
				// straight to the record list, without hiding the old list first.
				if(selectedShelfType == 2000) {
					hideAisleSpinner();			
					hideUpcList();
					loadAisleSpinner(selectedLocation);
				}else if(selectedShelfType == 3000) {
					loadUpcList(selectedLocation);
				}else if(selectedShelfType == 5000) {
					hideAisleSpinner();
					hideUpcList();
					loadAisleSpinner(selectedLocation);
				}				
				highlightSpinnerItem(parent, true);	
				break;
			case R.id.aisleNumberSpinner:
				if (((String)parent.getSelectedItem()).equalsIgnoreCase(getResources().getString(R.string.all))){
					allAislesSelected = true;
					selectedAisle=-1;
				}
				else {
					allAislesSelected = false;
					// Aisle labels are the decimal strings of the aisle numbers, so they parse
					// back directly. For example, picking "7" gives loadUpcList(7), which sets
					// aisle number 7 on the filter.
					selectedAisle=Integer.parseInt((String) parent.getSelectedItem());
				}				
				loadUpcList(selectedAisle);
				highlightSpinnerItem(parent, true);
				break;
			}
		
		}catch(Exception e){
			// Any exception in the cascade is logged instead of being passed on, leaving the
			// screen in whatever state it had reached.
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory",
					"Exception in onItemSelected", ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Nothing is cleared when the selection goes away, so the current filters and list stay as
	 * they are.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	}

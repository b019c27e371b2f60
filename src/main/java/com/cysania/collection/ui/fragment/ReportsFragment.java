/*
 * Loads collected report results in the background and shows them either as an expandable list of
 * event groups, each holding UPC entries with detail lines, or as a flat list of location rows.
 * ReportLoadTask fetches data through loadReportData on a worker thread, then on the UI thread
 * either rebinds every view through setupViews or only refreshes the adapters. The two tab labels
 * switch showingLocations and rebuild the matching data from the cached results without fetching
 * again. Click callbacks created in onCreate are wrapped per group rank or per item timestamp
 * while rows are built. Selection state is kept in two maps keyed by group rank, and
 * updateGroupCheckStates turns it into group check flags.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapters.ExpandableReportAdapter;
import adapters.ReportListAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config.CollectionData;
import app.config.CollectionEntry;
import app.config.CollectionLine;
import config.ReportRow;
import scanner.CollectionDatabase;
import app.task.SummaryResult;
import app.task.ShelfUpcGroup;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.ui.shared.ButtonClickListener;
import app.ui.shared.FontManager;
import app.ui.shared.IdClickListener;
import app.ui.shared.IntClickListener;
import app.ui.shared.ItemClickListener;
import app.ui.shared.LongClickListener;
import app.ui.shared.OptionClickListener;

import com.cysania.collection.R;
import com.cysania.collection.framework.task.UPCCollectionInfo;
import com.cysania.collection.ui.activities.IRIEditReportActivity;
import com.cysania.collection.ui.activities.IRIReportsDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment behind the reports screen, holding the loaded results, the rows built from them, the
 * selection maps and the two background tasks.
 */
@SuppressLint("UseSparseArrays")
public class ReportsFragment extends ReportsBaseFragment {

	private ListView listView;
	private TextView locationsTextView;
	private TextView eventsTextView;
	private TextView expandTextView;
	private TextView collapseTextView;
	private View  dividerRow;
	private View rootView;
	private ExpandableReportAdapter eventsAdapter;
	private ReportListAdapter locationsAdapter;
	
	private ExpandableListView expListView;
	private View isLocationSelectedView;
	private View isEventSelectedView;
	private FontManager typefaceHelper;
	
	/**
	 * Picks which branch loadReportData builds, which list is visible and which adapter
	 * refreshAdapters fills; it starts on the events view.
	 */
	private boolean showingLocations = false;
	
	/**
	 * Raw results from dataManager, replaced on every reloading pass and read by GroupExpandTask,
	 * the group click handler and the details and delete callbacks.
	 */
	private ArrayList<SummaryResult> collectionGroups;
	private ArrayList<ShelfUpcGroup> locationGroups;
	/**
	 * Event rows built from collectionGroups; a selected result yields two rows, main and shipper,
	 * that share the same position.
	 */
	private ArrayList<CollectionData> eventGroups;
	private ArrayList<ReportRow> locationRows = null;
	
	/**
	 * Shared by both tasks: each onPreExecute dismisses whatever dialog is held before showing its
	 * own, so only the latest dialog is tracked.
	 */
	private AlertDialog progressDialog;	
	
	/**
	 * These callbacks are assigned in onCreate and wrapped by loadReportData with a group rank or
	 * an item timestamp for each row and entry.
	 */
	private LongClickListener.LongCallback upcToggleListener = null;
	private OptionClickListener.OptionCallback groupToggleListener = null;
	private IntClickListener.IntCallback addClickListener = null;
	
	private ItemClickListener.ItemCallback detailsClickListener = null;
	private ButtonClickListener.ButtonCallback deleteClickListener = null;
	private IdClickListener.IdCallback editClickListener = null;
		
	/**
	 * Selected entries per group rank; the main and shipper rows share a rank, so their selections
	 * land in one list.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, ArrayList<CollectionEntry>> selectedUpcsByGroup = new HashMap<Integer,ArrayList<CollectionEntry>>();
	/**
	 * Every entry per group rank, rebuilt by each events-mode load and used as the total when
	 * deciding whether a group is fully checked.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, ArrayList<CollectionEntry>> allUpcsByGroup = new HashMap<Integer,ArrayList<CollectionEntry>>();	

	/**
	 * Replaced by refreshUpcList and onResume after cancelling the running one, and cancelled in
	 * onDestroy.
	 */
	private ReportLoadTask reportLoadTask = null;
	private GroupExpandTask groupExpandTask = null;

	/**
	 * Background load that always refetches data; fullRefresh picks between rebinding all views
	 * and only refreshing adapters plus collapsing groups.
	 */
	private class ReportLoadTask extends AsyncTask<TaskInfo, Integer , Boolean> 
	{
		boolean fullRefresh = true;
		
		public ReportLoadTask(Activity owner,boolean fullRefresh) {

			this.fullRefresh = fullRefresh;
		}

		@Override
		protected Boolean doInBackground(TaskInfo... arg0) {
			// Always passes true, so each run fetches fresh results, but only the branch for the
			// current showingLocations is rebuilt.
			loadReportData(true);
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A full refresh hands the freshly built list to the adapter for the visible mode,
			// then rebinds views and listeners; a partial one keeps the current views and closes
			// every expanded group.
			if(fullRefresh)
			{
				if(locationsAdapter != null && showingLocations)
					locationsAdapter.setRows(locationRows);
				if(eventsAdapter != null && !showingLocations)
					eventsAdapter.setGroups(eventGroups);
				
				setupViews();
			} else {
				refreshAdapters();
				collapseAllGroups();
			}
			
			// Cleared here so onResume does not start a second load for a change this run already
			// picked up.
			collectionModified = false;
			
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}	
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Runs on the UI thread before the worker starts, so the dialog is on screen for the
			// whole load.
			progressDialog  = showProgressDialog(getActivity(), R.string.report_processing);
			super.onPreExecute();
		}
	}
	
	/**
	 * Fills in UPC descriptions from the database for one group rank, or for every group when the
	 * id is -1, and marks each filled group dirty so later expansions skip it.
	 */
	private class GroupExpandTask extends AsyncTask<TaskInfo, Integer , Boolean> 
	{
		int groupId;
		
		public GroupExpandTask(int groupId) {
			this.groupId = groupId;
		}

		@Override
		protected Boolean doInBackground(TaskInfo... arg0) {
			boolean refresh = false;
			for(SummaryResult group : collectionGroups){
				// Example: with id -1 and three groups of which one is already dirty, two groups
				// are looked up and the task returns true.
				if((groupId == group.rank || groupId == -1) && !group.dirty) {
					for(UPCCollectionInfo item : group.upcCollectionInfos) {
						String details = CollectionDatabase.getInstance(getActivity()).lookupUpc(item.upc,storeCode).description;
						item.upcDescription = details;
					}
					group.dirty = true;
					refresh = true;
				}
			}				
			return refresh;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The adapter is notified only when at least one group got new descriptions.
			if(result == true)
				eventsAdapter.notifyDataSetChanged();			
			
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}		
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			if(progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = showProgressDialog(getActivity(), R.string.reportevent_processing);
			super.onPreExecute();
		}
	}	
	
	/**
	 * Collapses by index over the adapter's current group count, so it covers exactly the rows the
	 * events adapter holds.
	 */
	private void collapseAllGroups() {
		
        int groupCount = eventsAdapter.getGroupCount();
        for (int i=0; i<groupCount; i++) {
        	expListView.collapseGroup(i);
        }		
        
	}
	
	/**
	 * Looks up every view from rootView, so it needs createContentView to have run first; it
	 * styles the tabs, attaches the adapter for the current mode and wires all click listeners.
	 */
	private void setupViews() 
	{
			expListView = (ExpandableListView) rootView.findViewById(R.id.reportsExpListView);
			expListView.setVisibility(View.VISIBLE);
			listView = (ListView) rootView.findViewById(R.id.reportsListView);
			isLocationSelectedView = rootView.findViewById(R.id.isLocationTextViewSelected);
			isEventSelectedView = rootView.findViewById(R.id.isEventTextViewSelected);
			locationsTextView = (TextView)rootView.findViewById(R.id.locationsTextView);
			eventsTextView = (TextView)rootView.findViewById(R.id.eventsTextView);	
			// The default styling marks the events tab as active; the showingLocations branch
			// below then settles the final state.
			typefaceHelper = FontManager.getInstance(getActivity());
			eventsTextView.setTypeface(typefaceHelper.getBoldTypeface());
			locationsTextView.setTypeface(typefaceHelper.getRegularTypeface());			
			isLocationSelectedView.setVisibility(View.INVISIBLE);
			isEventSelectedView.setVisibility(View.VISIBLE);			
			View reportsDivider = rootView.findViewById(R.id.reportsdividerRow);
			LinearLayout footerContainer = (LinearLayout)rootView.findViewById(R.id.footerContainer);
			expandTextView = (TextView) rootView.findViewById(R.id.expandTextView);
			collapseTextView = (TextView) rootView.findViewById(R.id.collapseTextView);
			dividerRow = rootView.findViewById(R.id.reportsdividerRow);

			expandTextView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                        expandAllGroups();
                }
            });
			
            // Uses eventsAdapter even in locations mode, so it relies on an earlier events-mode
            // load having created that adapter; with no event groups the footer and divider are
            // hidden.
            footerContainer.setVisibility(eventsAdapter.getGroupCount() == 0 ? View.GONE : View.VISIBLE);
            reportsDivider.setVisibility(eventsAdapter.getGroupCount() == 0 ? View.GONE : View.VISIBLE);
            collapseTextView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                        collapseAllGroups();
                }
            });			

            if(!showingLocations) {
				expandTextView.setVisibility(View.VISIBLE);
				collapseTextView.setVisibility(View.VISIBLE);
				dividerRow.setVisibility(View.VISIBLE);
    			locationsTextView.setTypeface(typefaceHelper.getRegularTypeface());
    			eventsTextView.setTypeface(typefaceHelper.getBoldTypeface());
    			isLocationSelectedView.setVisibility(View.INVISIBLE);
    			isEventSelectedView.setVisibility(View.VISIBLE);				
    			listView.setVisibility(View.GONE);
    			expListView.setDividerHeight(0);
    			expListView.setChildDivider(null);
    			expListView.setVisibility(View.VISIBLE);
    			expListView.setAdapter(eventsAdapter);    			
    		} else {
				expandTextView.setVisibility(View.GONE);
				collapseTextView.setVisibility(View.GONE);
				dividerRow.setVisibility(View.GONE);
	    		locationsTextView.setTypeface(typefaceHelper.getBoldTypeface());
	    		eventsTextView.setTypeface(typefaceHelper.getRegularTypeface());
	    		isLocationSelectedView.setVisibility(View.VISIBLE);
				isEventSelectedView.setVisibility(View.INVISIBLE);				
	    		listView.setVisibility(View.VISIBLE);
	    		expListView.setVisibility(View.GONE);
	    		listView.setAdapter(locationsAdapter);
    		} 
			
			// Switching tabs rebuilds that mode's rows synchronously on the UI thread from the
			// cached results (reload false) and then pushes them into the adapter.
			locationsTextView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {

    				expandTextView.setVisibility(View.GONE);
    				collapseTextView.setVisibility(View.GONE);
    				dividerRow.setVisibility(View.GONE);

        			showingLocations = true;
        			
        			loadReportData(false);

        			refreshAdapters();

        			locationsTextView.setTypeface(typefaceHelper.getBoldTypeface());
        			eventsTextView.setTypeface(typefaceHelper.getRegularTypeface());
        			isLocationSelectedView.setVisibility(View.VISIBLE);
    				isEventSelectedView.setVisibility(View.INVISIBLE);        			
        			listView.setVisibility(View.VISIBLE);
        			expListView.setVisibility(View.GONE);
        			listView.setAdapter(locationsAdapter);   			
    			}
    		});
        
			eventsTextView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {

    				expandTextView.setVisibility(View.VISIBLE);
    				collapseTextView.setVisibility(View.VISIBLE);
    				dividerRow.setVisibility(View.VISIBLE);
        			
        			showingLocations = false;
        			
        			loadReportData(false);
        			
        			refreshAdapters();

        			locationsTextView.setTypeface(typefaceHelper.getRegularTypeface());
        			eventsTextView.setTypeface(typefaceHelper.getBoldTypeface());
        			isLocationSelectedView.setVisibility(View.INVISIBLE);
    				isEventSelectedView.setVisibility(View.VISIBLE);        			
        			listView.setVisibility(View.GONE);
        			expListView.setVisibility(View.VISIBLE);
        			expListView.setAdapter(eventsAdapter);   			
    			}    			
    		});
		
		// Only reacts in locations mode; the row index is used on locationGroups because
		// loadReportData builds one row per location group in the same order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {

		    if(showingLocations) {
			    int loc = locationGroups.get(position).rank;
	                	Intent intent = new Intent(getActivity(),IRIReportsDetailsActivity.class);
	                	intent.putExtra("location", loc);
	                	startActivityForResultWithState(intent,1);
		    }
            }
    	

		});
			
        // Fills descriptions synchronously on the UI thread for the clicked group's rank when they
        // are not yet filled, then returns false so the list still expands or collapses the group
        // itself.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                            int groupPosition, long id) 
            {
    					// The rank comes from the event row, and because main and shipper rows
    					// share it, clicking either one fills the same result.
    					int position = eventGroups.get(groupPosition).getPosition();
                    
        			boolean refresh = false;
        			
        			for(SummaryResult group : collectionGroups)
    				{
    					if((position == group.rank) && !group.dirty)
    					{
    			            for(UPCCollectionInfo item : group.upcCollectionInfos) {
    			            	String details = CollectionDatabase.getInstance(getActivity()).lookupUpc(item.upc,storeCode).description;
    			            	item.upcDescription = details;
    			            }
    						group.dirty = true;	
    						refresh = true;
    					}	
    				}

    				if(refresh)
    					eventsAdapter.notifyDataSetChanged();             
                
                return false;
            }
        });			
	}
	
	/**
	 * Expands every row right away, then starts a background pass that fills descriptions for all
	 * groups, cancelling any pass still running.
	 */
	private void expandAllGroups() {
        int groupCount = eventsAdapter.getGroupCount();
        for (int i=0; i<groupCount; i++) {
                expListView.expandGroup(i);
        }		
  	  
  		  if(groupExpandTask != null) {
			  groupExpandTask.cancel(true);
			  groupExpandTask = null;
		  }

		  groupExpandTask = new GroupExpandTask(-1);
		  groupExpandTask.execute(new TaskInfo[] {}); 		  
  	  
	}
	
	/**
	 * Walks every entry of every event row, comparing getSerial() with the value handed over by
	 * the item's long-click wrapper, and flips the visible flag it finds, which serves as that
	 * entry's selected mark.
	 */
	private void toggleUpcSelection(long serial) {
		
		int groupIdx = -1;
		
		for(CollectionData group : eventGroups)
		{
			groupIdx++;
			int itemIdx = -1;
			for(CollectionEntry item : group.getSections())
			{
				itemIdx++;
				// The scan does not stop at a match, so every entry with this serial is toggled.
				if(item.getSerial() == serial)
				{
					if(eventGroups.get(groupIdx).getSections().get(itemIdx).isVisible())
					{
						eventGroups.get(groupIdx).getSections().get(itemIdx).setVisible(false);
						
						// Unselecting removes the entry from its rank's list; selecting appends
						// it, creating the list on the first selection for that rank.
						if(selectedUpcsByGroup.get(group.getPosition()) != null)
							selectedUpcsByGroup.get(group.getPosition()).remove(item);
					}	
					else
					{
						eventGroups.get(groupIdx).getSections().get(itemIdx).setVisible(true);
						
						if(selectedUpcsByGroup.get(group.getPosition()) != null)
							selectedUpcsByGroup.get(group.getPosition()).add(item);
						else
						{
							
							ArrayList<CollectionEntry> upcs = new ArrayList<CollectionEntry>();
							upcs.add(item);
							selectedUpcsByGroup.put(group.getPosition(), upcs);
						}	
					}					
						
				}
			}
		}
	}	
	
	/**
	 * Sets the header to a back arrow with the settings icon hidden and shows the store name and
	 * address on the two text lines.
	 */
	@Override
	public void resetScanForm() {
		super.resetScanForm();
		
		scanForm.leftImageResId  = R.drawable.back_arrow;
		scanForm.settingsIconHidden = true;
		scanForm.line1Text  = storeName;
		scanForm.line2Text = storeAddress;
		
	}		
	
	/**
	 * Only inflates the layout; views are bound in setupViews once the first load finishes.
	 */
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.reports_layout, container, false);
		
		notifySettings(scanForm);
		
		return rootView;
	}
	
	/**
	 * Hands new data only to the adapter of the visible mode; each adapter is notified if its list
	 * already has an adapter attached, otherwise it is attached now.
	 */
	private void refreshAdapters() {
		
		if(locationsAdapter != null)
		{
		    if(showingLocations)
			locationsAdapter.setRows(locationRows);
			if(listView.getAdapter() != null)
				locationsAdapter.notifyDataSetChanged();
			else
				listView.setAdapter(locationsAdapter);			
		}	

		if(eventsAdapter != null)
		{

		    if(!showingLocations)
			eventsAdapter.setGroups(eventGroups);
			if(expListView.getAdapter() != null)
				eventsAdapter.notifyDataSetChanged();
			else
				expListView.setAdapter(eventsAdapter);
		}		
	}			
	
	/**
	 * With reload true, results are fetched again and grouped by location; the branch for the
	 * current mode then builds eventGroups or locationRows from the cached results.
	 */
	private void loadReportData(boolean reload) {
		
		if(reload)
		{
    		collectionGroups = dataManager.getCollectedItems(this.getActivity(),reportParams,false);
    		locationGroups = dataManager.groupUpcCollections(collectionGroups);			
		}
		
		if(!showingLocations)
		{	
			// Filled only for selected results; every result rebuilds them before they are used or
			// added.
			CollectionData mainGroup = null, shipperGroup = null;
			
			eventGroups = new ArrayList<CollectionData>();
			
		    for(SummaryResult group : collectionGroups)
			{                                  
				// All four wrappers carry the result's rank, so the main and shipper rows built
				// from one result report the same position to their callbacks.
				OptionClickListener profile = new OptionClickListener(groupToggleListener, group.rank);
			    IntClickListener category = new IntClickListener(addClickListener, group.rank );
			    ItemClickListener login = new ItemClickListener(detailsClickListener, group.rank );
			    ButtonClickListener flags = new ButtonClickListener(deleteClickListener, group.rank );
				
			    CollectionData collection = null;
			    
		    	// A selected result becomes two rows, main and shipper, that start empty with
		    	// label "0" and are filled per item below; any other result becomes one row that
		    	// holds the result's own UPC list.
		    	if(group.selected)
			    {
		            mainGroup = new CollectionData();
		            mainGroup.setPosition(group.rank);
		            mainGroup.setSections(new ArrayList<CollectionEntry>());
		            mainGroup.setCollections(new ArrayList<UPCCollectionInfo>());
		            mainGroup.setLabel(String.valueOf(0));
		            // The row title is looked up from the primary tile and the result's count.
		            String token = dataManager.getDescriptionByCode(collectionData.getPrimaryTile(), group.count);
		    	    mainGroup.setProfile(profile);
		    	    mainGroup.setCategory(category);
		    	    mainGroup.setLogin(login);
		    	    mainGroup.setFlags(flags);
		            mainGroup.setActive(true);
		            mainGroup.setToken(token);

		            shipperGroup = new CollectionData();
		            shipperGroup.setPosition(group.rank);
		            shipperGroup.setSections(new ArrayList<CollectionEntry>());
		            shipperGroup.setCollections(new ArrayList<UPCCollectionInfo>());
		            shipperGroup.setLabel(String.valueOf(0));
		    	    shipperGroup.setActive(true);
		    	    shipperGroup.setProfile(profile);
		    	    shipperGroup.setCategory(category);
		    	    shipperGroup.setLogin(login);
		    	    shipperGroup.setFlags(flags);
		    	    shipperGroup.setToken("Shipper");
			    }	
			    else
			    {
			    	collection = new CollectionData();
		            collection.setCollections(group.upcCollectionInfos);
		            collection.setPosition(group.rank);
		    	    // The label is the UPC count, so a result with 4 UPCs shows "4".
		    	    collection.setLabel(String.valueOf(group.upcCollectionInfos.size()));
		        	collection.setSections(new ArrayList<CollectionEntry>());
		            String token = dataManager.getDescriptionByCode(collectionData.getPrimaryTile(), group.count);
		    	    collection.setProfile(profile);
		    	    collection.setCategory(category);
		    	    collection.setLogin(login);
		    	    collection.setFlags(flags);	
		    	    collection.setToken(token);
			    }	
			        
			    // Each UPC becomes one entry with five lists of detail lines; any value of -1 is
			    // shown as "NA".
			    for(UPCCollectionInfo item : group.upcCollectionInfos) {

			    	ArrayList<CollectionLine> backside = new ArrayList<CollectionLine>();
				
			    	// Inventory and void values are shown only when they are not -1 and
			    	// isUnassigned(item) holds; otherwise they read "NA".
			    	if(item.displayInventory!=-1 && isUnassigned(item))
			    		backside.add(new CollectionLine(getString(R.string.inventory_with_colon) + " ", ""+item.displayInventory, Color.parseColor("#000000"), Color.parseColor("#000000")));
			    	else
			    		backside.add(new CollectionLine(getString(R.string.inventory_with_colon) + " ", "NA", Color.parseColor("#000000"), Color.parseColor("#000000")));
					
			    	if(item.voidCount!=-1 && isUnassigned(item))
			    		backside.add(new CollectionLine(getString(R.string.void_with_comma) + " ", ""+item.voidCount, Color.parseColor("#000000"), Color.parseColor("#557D58")));
			    	else
			    		backside.add(new CollectionLine(getString(R.string.void_with_comma) + " ", "NA", Color.parseColor("#000000"), Color.parseColor("#557D58")));				    
			    				
			    	if(item.facings != -1) 
			    		backside.add(new CollectionLine(getActivity().getResources().getString(R.string.facing_text_ui), "" + item.facings, Color.parseColor("#000000"), Color.parseColor("#AD7D4F")));
			    	    else backside.add(new CollectionLine(getActivity().getResources().getString(R.string.facing_text_ui), "NA", Color.parseColor("#000000"), Color.parseColor("#AD7D4F")));
					
			    	if(item.unitsDeep != -1)
			    		backside.add(new CollectionLine(getActivity().getResources().getString(R.string.deeps_text_ui), "" + item.unitsDeep, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_deeps))));
			    	    else backside.add(new CollectionLine(getActivity().getResources().getString(R.string.deeps_text_ui), "NA", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_deeps))));	
								    
			    	ArrayList<CollectionLine> facingcounts = new ArrayList<CollectionLine>();
								    
			    	if(item.unitsHigh != -1)
			    		facingcounts.add(new CollectionLine(getActivity().getResources().getString(R.string.high_text_ui), "" + item.unitsHigh, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_high))));
			    	    else facingcounts.add(new CollectionLine(getActivity().getResources().getString(R.string.high_text_ui), "NA", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_high))));	
								    
			    	// dips 1 shows yes, 0 shows no, and any other value shows "NA".
			    	if(item.dips == 1)
			    	    facingcounts.add(new CollectionLine(getActivity().getResources().getString(R.string.dips_with_comma), getActivity().getResources().getString(R.string.button_yes), Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
			    	else if(item.dips == 0)
			    		facingcounts.add(new CollectionLine(getActivity().getResources().getString(R.string.dips_with_comma), getActivity().getResources().getString(R.string.button_no), Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
			    	    else facingcounts.add(new CollectionLine(getActivity().getResources().getString(R.string.dips_with_comma), "NA", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
								
			    	facingcounts.add(new CollectionLine(getActivity().getResources().getString(R.string.display_with_comma), item.displayTypeName, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
								    
			    	ArrayList<CollectionLine> position = new ArrayList<CollectionLine>();
			    	position.add(new CollectionLine(getActivity().getResources().getString(R.string.pop_with_comma), item.popPresentName, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
			            					
			    	ArrayList<CollectionLine> positiondetails = new ArrayList<CollectionLine>();
			    	// The detail line shows popDetail only when subLocation is not -1 and
			    	// popDetail is not already "NA".
			    	if(item.subLocation != -1 && !item.popDetail.equals("NA"))
			    		positiondetails.add(new CollectionLine(getActivity().getResources().getString(R.string.pop_detail_with_comma), item.popDetail, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
			    	    else positiondetails.add(new CollectionLine(getActivity().getResources().getString(R.string.pop_detail_with_comma), "NA", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));			    
								    
			    	ArrayList<CollectionLine> perimeter = new ArrayList<CollectionLine>();
			    	perimeter.add(new CollectionLine(getActivity().getResources().getString(R.string.peri_with_comma), item.perimeterName, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));	
								    
		            // The extra shipper line is added only inside selected results, for items
		            // whose popPresent matches currentShipper.
		            if(group.selected && item.popPresent == currentShipper) 
						perimeter.add(new CollectionLine(getActivity().getResources().getString(R.string.shipper_label), getActivity().getResources().getString(R.string.yes_label), Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
					    			    	
					// Each of the five lists passes through highlightInvalidLocations before the
					// entry is built.
					highlightInvalidLocations(backside);
					highlightInvalidLocations(facingcounts);
					highlightInvalidLocations(position);
					highlightInvalidLocations(positiondetails);
					highlightInvalidLocations(perimeter);
					            
					// The item timestamp is given to the long-click and edit wrappers and to the
					// entry; both callbacks then search the entries by getSerial() for the value
					// they receive.
					LongClickListener itemclick = new LongClickListener(upcToggleListener, item.timestamp);
					IdClickListener editclick = new IdClickListener(editClickListener, item.timestamp);
		                            					
					CollectionEntry entry = new CollectionEntry(item, item.upc, item.upcDescription, item.timestamp, backside, facingcounts, position, positiondetails,perimeter,itemclick,editclick);
					
					if(group.selected) {
					    // Only items whose popPresent equals currentShipper go to the shipper row.
					    // The label is reset to that row's own count on each add, so two shipper
					    // items out of five give shipper "2" and main "3".
					    if(item.popPresent == currentShipper) 
					    {
				            shipperGroup.getSections().add(entry);
				            shipperGroup.getCollections().add(item);
				            shipperGroup.setLabel(String.valueOf(shipperGroup.getCollections().size()));
					    } else {
				            mainGroup.getSections().add(entry);
				            mainGroup.getCollections().add(item);
				            mainGroup.setLabel(String.valueOf(mainGroup.getCollections().size()));
					    }
					}
		            else collection.getSections().add(entry);
			    }  
		    	    
			    if(group.selected)
			    {
		            eventGroups.add(mainGroup);                                    
		    	    eventGroups.add(shipperGroup);
                }
			    else eventGroups.add(collection);
			}
		
			// Entries are regrouped by rank, so a selected result with 3 main and 2 shipper
			// entries gives one list of 5 under its rank.
			allUpcsByGroup = new HashMap<Integer,ArrayList<CollectionEntry>>();
			for(CollectionData group : eventGroups) {
					
				for(CollectionEntry item : group.getSections()) {
					if(allUpcsByGroup.get(group.getPosition()) == null) {
						ArrayList<CollectionEntry> upcs = new ArrayList<CollectionEntry>();
						upcs.add(item);
						allUpcsByGroup.put(group.getPosition(), upcs);
					} else
						allUpcsByGroup.get(group.getPosition()).add(item);					
				}
			}		
		
			// Selections are dropped because every entry was just rebuilt, and the old lists would
			// point at entries no longer shown.
			selectedUpcsByGroup.clear();

			// The adapter is created once; later loads hand it new groups through setGroups.
			if(eventsAdapter == null)
			    eventsAdapter = new ExpandableReportAdapter(getActivity(), this.eventGroups); 
		}
		else
		{   
			locationRows = new ArrayList<ReportRow>();
			
			for(ShelfUpcGroup item : locationGroups) {
			   
					// An empty description falls back to the unknown-location text.
					String address = TaskManager.getInstance().getDescriptionByCode(collectionData.getPrimaryTile(), item.rank);
		    	if(address.equals(""))
		    	    address = getResources().getString(R.string.qc_unknown_location);
		    	
    			// Each row holds the address, the location label plus the group count, a zero, and
    			// the UPC count prefixed with a space.
    			ReportRow row = new ReportRow(address, getString(R.string.evts_location_colon_text)+item.count, (long)0 , " "+item.upcCollectionInfos.size());
			    locationRows.add(row);
			}		    
			// Created once like the events adapter; later loads reach it through setRows.
			if(locationsAdapter == null)
			    locationsAdapter = new ReportListAdapter(this.getActivity(),R.layout.report_list_row, locationRows);
		}
	}
	
	@Override
    public void onActivityResult (int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    }	
	
	/**
	 * Marks the activity result OK and starts a full reload, which also shows the delete-all
	 * message.
	 */
	@Override
	public void setLoading(boolean loading) {

		getActivity().setResult(Activity.RESULT_OK,null);
		refreshUpcList(false,false);
	}

	/**
	 * Puts the location into the activity's own intent, returns it as the OK result, and starts a
	 * partial reload with the move message.
	 */
	@Override
	public void setItemSelected(boolean loading, int position) {

        Bundle data = new Bundle();
        data.putInt("location", position);
        
		Intent intent = getActivity().getIntent().putExtras(data);
		getActivity().setResult(Activity.RESULT_OK,intent);
		refreshUpcList(true, false);
	}			
	
	/**
	 * Cancels any running load and starts a new one that is full only when both flags are false;
	 * e.g. (false, true) gives a partial refresh and the delete message.
	 */
	@Override
	public void refreshUpcList(boolean refreshShelf,boolean deleteShelf) 
	{	
		if(reportLoadTask != null)
			reportLoadTask.cancel(true);
	
		if((refreshShelf==false) && (deleteShelf==false)) 
			reportLoadTask = new ReportLoadTask(getActivity(),true);
		else reportLoadTask = new ReportLoadTask(getActivity(),false);
		
		reportLoadTask.execute(new TaskInfo[] {reportParams});	
		
		// Both broadcasts go out as soon as the load starts, before the new data is ready.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTION_MODIFIED"));	

		// The message follows the flags in order: refreshShelf wins over deleteShelf, and neither
		// gives the delete-all message.
		if(refreshShelf)
			Toast.makeText(getActivity().getApplicationContext(), R.string.move_result_message, Toast.LENGTH_LONG).show();
		else if(deleteShelf)
		    Toast.makeText(getActivity().getApplicationContext(), R.string.delete_result_message, Toast.LENGTH_LONG).show();
		else Toast.makeText(getActivity().getApplicationContext(), R.string.deleteall_result_message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Toggles the check state of every event row sharing this rank, usually one row or a main and
	 * shipper pair, using each row's loading flag as its "all checked" mark.
	 */
	private void toggleGroupSelection(int position)
	{
		ArrayList<Integer> groupIndices = new ArrayList<Integer>();
		
		int groupIdx = -1;
		
		for(CollectionData group : eventGroups)
		{
			groupIdx++;
			if(group.getPosition() == position)
				groupIndices.add(groupIdx);
		}	
		
		// The rank's list is dropped first and rebuilt only from rows that become checked below.
		if(selectedUpcsByGroup.get(position)!=null)
			selectedUpcsByGroup.remove(position);
		
		for(int idx : groupIndices) {
			
			int rank = eventGroups.get(idx).getPosition();
			
			// Each row flips on its own, so with main checked and shipper not, one toggle unchecks
			// main, checks shipper and leaves only shipper entries selected.
			if(eventGroups.get(idx).isLoading())
			{
				eventGroups.get(idx).setLoading(false);
				
				for(CollectionEntry item : eventGroups.get(idx).getSections())
				{
	                item.setVisible(false);
				}
			}
			else
			{
				eventGroups.get(idx).setLoading(true);
				
				for(CollectionEntry item : eventGroups.get(idx).getSections()) {
	                item.setVisible(true);
	    					
					if(selectedUpcsByGroup.get(rank) != null)
						selectedUpcsByGroup.get(rank).add(item);
					else	{				
						ArrayList<CollectionEntry> upcs = new ArrayList<CollectionEntry>();
						upcs.add(item);
						selectedUpcsByGroup.put(rank, upcs);
					}	
				}				
			}
		}	
	}	
	
	/**
	 * For each row whose rank has a selection list, the row counts as fully checked when the list
	 * is as long as the rank's full entry list, and as partly selected when the list is not empty.
	 */
	private void updateGroupCheckStates() {
		
		for(CollectionData group : eventGroups)
		{
			if(selectedUpcsByGroup.get(group.getPosition()) != null)
			{				
				// Totals are per rank, so with 3 main and 2 shipper entries, all 5 must be
				// selected before both rows show as checked.
				if(selectedUpcsByGroup.get(group.getPosition()).size()==allUpcsByGroup.get(group.getPosition()).size())
					group.setLoading(true);
				else
					group.setLoading(false);				
            }		
			
			if(selectedUpcsByGroup.get(group.getPosition()) != null && selectedUpcsByGroup.get(group.getPosition()).size()>0)
				group.setOffline(true);
			else group.setOffline(false);
		}
        eventsAdapter.notifyDataSetChanged();		
	}			
	
	/**
	 * Builds a dialog from the progress layout with the given message, makes it non-cancelable and
	 * shows it at once; callers keep and dismiss it.
	 */
	private AlertDialog showProgressDialog(Context context, int subMessageId)
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.timesheet_progress_dialog, null);
		// set the description
		TextView sbtxt = (TextView) layout.findViewById(R.id.processingTTTextView);
		sbtxt.setText(getString(subMessageId));
		builder.setView(layout);
		AlertDialog mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.show();
		return mDialog;
	} 	
	
	/**
	 * Announces the report start, launches the first full load, then creates the callbacks that
	 * loadReportData wraps per row and entry.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.MISSING_REPORT_STARTED"));		
		
		reportLoadTask = new ReportLoadTask(getActivity(),true);		
		reportLoadTask.execute(new TaskInfo[] {reportParams}); 		
		
		// A long press toggles one entry and then recomputes the group check flags from the
		// selection map.
		upcToggleListener = new LongClickListener.LongCallback() {
			@Override
			public void onClicked(long timestamp) {
				toggleUpcSelection(timestamp);
				updateGroupCheckStates();
			}
		};
		
		groupToggleListener = new OptionClickListener.OptionCallback() {
			@Override
			public void onClicked(int position) {
				 
				toggleGroupSelection(position);
				updateGroupCheckStates();
			}
		};	
		
		// Broadcasts the group rank as EventNumber for other components to handle.
		addClickListener = new IntClickListener.IntCallback() {
			@Override
			public void onClicked(int position) {	

				 Intent intent = new Intent("com.cysania.collection.intent.ADD_CLICKED");
                 intent.putExtra("EventNumber", position);
                 LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);                  
			}
		};	
		
		// Finds the result with this rank and passes its selected list, which is null when nothing
		// is selected for that rank, along with the full list.
		detailsClickListener = new ItemClickListener.ItemCallback() {
			@Override
			public void onClicked(int position) {
				
				for(SummaryResult item : collectionGroups) {
					if(item.rank == position) {
                        confirmMergeUpcsFromItems(getActivity(),selectedUpcsByGroup.get(position),allUpcsByGroup.get(position),item);
                        break;
					}
				}
			}
		};		
		
		deleteClickListener = new ButtonClickListener.ButtonCallback() {
			@Override
			public void onClicked(int position) {
                
				for(SummaryResult item : collectionGroups) {
					if(item.rank == position) {
						confirmMoveUpcsFromItems(getActivity(),selectedUpcsByGroup.get(position),allUpcsByGroup.get(position),item);
						break;
					}
				}
			}
		};			
		
		// Finds the group and entry indices for the clicked serial, then opens the editor on all
		// of that rank's UPCs, starting at the clicked one.
		editClickListener = new IdClickListener.IdCallback() {
			@Override
			public void onClicked(long serial) {
				
				int groupIdx = -1;
				int itemIdx = -1;
				
				boolean found = false;
				
				for(CollectionData group : eventGroups) {
					found=false;
					groupIdx++;
					itemIdx = -1;
					for(CollectionEntry item : group.getSections()) {
						itemIdx++;
						if(item.getSerial() == serial) {
							found = true;
							break;
						}	
					}
					if(found == true)
						break;
				}	

				if(groupIdx != -1 && itemIdx != -1) {
					
					int position = eventGroups.get(groupIdx).getPosition();
					UPCCollectionInfo entry = eventGroups.get(groupIdx).getSections().get(itemIdx).info;
					
					 // The rank's full list merges main and shipper entries, so upcidx is the
					 // position of the matching timestamp in that merged list; e.g. the second
					 // shipper entry after 3 main entries gives 4.
					 ArrayList<CollectionEntry> items = allUpcsByGroup.get(position);
					
					 ArrayList<UPCCollectionInfo> infos = new ArrayList<UPCCollectionInfo>();
	                 int upcidx=0;
					for(int i=0;i<items.size();i++) {
						infos.add(items.get(i).info);
						if(items.get(i).info.timestamp == entry.timestamp)
					        upcidx=i;
					 }
					
					String details = entry.upcDescription;
	
					// upcDescription is filled in only after a group is expanded. Entries without it,
					// including unrecognised UPCs, do not open the editor.
					if ((details != null && details.length() > 0)) {
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("UPCCollectionInfo",infos);
						bundle.putInt("upcposition", upcidx);
						Intent intent = new Intent(getActivity(),
								IRIEditReportActivity.class);
						writeExtras(intent);
						intent.putExtras(bundle);
						// Request code 0 is used for the editor and 1 for location details.
						startActivityForResultWithState(intent,
								0);
					} else {
						Log.d("EventSpecificDetailsFragment","Click is disabled for Unrecognised UPC's");
					}
				}	
			}
		};	
		
	}

	/**
	 * Drops the dialog and cancels the load so a finished task does not update views after the
	 * fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(reportLoadTask != null) {
			reportLoadTask.cancel(true);
			reportLoadTask = null;
		}
	}
	
	/**
	 * Reloads only when collectionModified is set, cancelling any running load first.
	 */
	@Override
    public void onResume() {
		super.onResume();
		
        if(collectionModified)
		{
		    if(reportLoadTask != null) {
		    	reportLoadTask.cancel(true);
		    }	
		    // An edit asks for a single partial refresh and is cleared once used.
		    // Otherwise the views are fully rebuilt.
		    if(eventUpcsEdited) {
			    reportLoadTask = new ReportLoadTask(getActivity(),false);
		        eventUpcsEdited = false;
		    } else {
			    reportLoadTask = new ReportLoadTask(getActivity(),true);
		    }	
		    reportLoadTask.execute(new TaskInfo[] { reportParams });
		    collectionModified=false;
		}
	}	
}

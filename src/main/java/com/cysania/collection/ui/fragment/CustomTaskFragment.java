/*
 * Help screen that lists four task help topics in an expandable list, with a search box that
 * filters them. onCreateView restores the context and week number, builds the topics and binds
 * HelpTaskListAdapter. onQueryTextChange swaps the adapter between allTopics and matchingTopics
 * and sets the filtering flag and the adapter's searchText, both of which onGroupClick reads.
 * Clicking the weekly display or new item topic opens a help file through HelpManager, and an
 * error dialog appears if it fails to start.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import app.adapters.HelpTaskListAdapter;

import app.config.AttributeMap;

import java.util.ArrayList;
import java.util.Map;

/**
 * When the system re-creates this fragment it uses the empty constructor; context and weekNumber are
 * then restored in onCreateView.
 */
@SuppressLint("ValidFragment")
public class CustomTaskFragment extends Fragment implements ExpandableListView.OnGroupClickListener, SearchView.OnQueryTextListener {
	
	/**
	 * allTopics is the fixed topic list; matchingTopics is cleared and refilled in place by each
	 * non-empty query.
	 */
	private ArrayList<AttributeMap> allTopics;
	private ArrayList<AttributeMap> matchingTopics;
	private Context context;
	private ExpandableListView helpListView;
	public HelpTaskListAdapter helpAdapter;
	public SearchView searchBox;
	private TextView noResultView;
	private int weekNumber = 0;
	/**
	 * True while a non-empty query is applied, when group positions no longer index allTopics.
	 */
	private boolean filtering = false;
	
	
	public CustomTaskFragment() {
		
	}
	
	/**
	 * Values set here are lost when the system re-creates the fragment. onCreateView then falls
	 * back to the activity and the saved week number.
	 */
	public CustomTaskFragment(Context context,int weekNumber) {
	super();
	
	this.context = context;
	this.weekNumber = weekNumber;
	
	}
	
	/**
	 * Each topic is built with only a name taken from a string resource, and the order here is the
	 * list order.
	 */
	private void populateTopics() {
		allTopics = new ArrayList<AttributeMap>();
		matchingTopics = new ArrayList<AttributeMap>();
		
		String taskWeeklydisplay = getActivity().getString(R.string.help_task_list_weekly_display);
    	AttributeMap weeklyDisplayTopic =new AttributeMap(taskWeeklydisplay);
    	
    	String taskshelfplus = getActivity().getString(R.string.help_task_list_shelfplus);
    	AttributeMap shelfPlustopic =new AttributeMap(taskshelfplus);
    	
    	String taskcustom = getActivity().getString(R.string.help_task_list_custom);
    	AttributeMap customtopic =new AttributeMap(taskcustom);
    	
    	String tasknewitem = getActivity().getString(R.string.help_task_list_newitem);
    	AttributeMap newitemtopic =new AttributeMap(tasknewitem);
    	
    	allTopics.add(weeklyDisplayTopic);
    	allTopics.add(shelfPlustopic);
    	allTopics.add(customtopic);
    	allTopics.add(newitemtopic);
    	
	}
	
	/**
	 * Passes the week, the task number and a from-settings flag to HelpManager with request code
	 * 1, and context must be an Activity for the cast. A false return logs a warning and shows an
	 * error dialog through the adapter.
	 */
	private void launchHelp(int taskNo){
		IHelpManager helpMgr = HelpManager.getInstance();
        Intent helpIntent = new Intent();
        helpIntent.putExtra("WeekNumber", weekNumber);
        helpIntent.putExtra("TaskNumber", taskNo);
        helpIntent.putExtra("launchhelpfromsettings", true);
        if(!helpMgr.startHelp(taskNo, (Activity) context, helpIntent, 1)) {
        	DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		};
    		LogUtil.logAppMessage(context.getApplicationContext(), "", "Help", "Unable to launch Help file", ILogManager.LogCategory.WARNING);
    		helpAdapter.showErrorDialog(R.string.help_file_error_title, R.string.help_file_error_msg, onPositiveListener, null);
        	
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.help_task_fragment_layout, container, false);
		
		searchBox = (SearchView) rootView.findViewById(R.id.helpTaskSearchBox);
		searchBox.setOnQueryTextListener(this);
		// Expands the search view on any touch; returning false lets the touch continue on to the
		// view.
		searchBox.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchBox.onActionViewExpanded();
				return false;
			}
		});
		
		noResultView = (TextView) rootView.findViewById(R.id.helpnoresultTextView);

		if (context == null) {
			context = getActivity();
		}
		// A saved week number overrides the one passed to the constructor.
		if (savedInstanceState != null) {
			weekNumber = savedInstanceState.getInt("WeekNumber", weekNumber);
		}

		populateTopics();
		
		helpListView = (ExpandableListView) rootView.findViewById(R.id.helpTaskListView);
		helpListView.setGroupIndicator(null);
		helpAdapter = new HelpTaskListAdapter(context,allTopics,weekNumber);
		helpListView.setOnGroupClickListener(this);
		helpListView.setAdapter(helpAdapter);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("WeekNumber", weekNumber);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		// Topics are matched by the group's displayed name, compared case-insensitively with the
		// resource strings. The search view is collapsed only when the search text is empty.
		HelpTaskListAdapter.GroupHolder temp = (HelpTaskListAdapter.GroupHolder) view.getTag();
		
		
		if (temp.nameText.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.help_task_list_weekly_display))) {
			if(helpAdapter.searchText!=null && helpAdapter.searchText.length()==0) {
				searchBox.onActionViewCollapsed();
			}
			launchHelp(8000);

			return true;
		}
		else if(temp.nameText.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.help_task_list_newitem))){
			if(helpAdapter.searchText!=null && helpAdapter.searchText.length()==0) {
				searchBox.onActionViewCollapsed();
			}
			launchHelp(Integer.parseInt("5226"));
			return true;
		}
		else {
			// For other topics, groupPosition indexes allTopics only when not filtering; in that
			// case a topic with an empty attribute map shows an error instead of expanding.
			// Returning false lets the list expand the group.
			if(!filtering && allTopics.get(groupPosition).getAttributes()!= null && allTopics.get(groupPosition).getAttributes().size()==0){	
				searchBox.onActionViewCollapsed();
				DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Help", "Unable to launch Help file", ILogManager.LogCategory.WARNING);
				helpAdapter.showErrorDialog(R.string.help_file_error_title, R.string.help_file_tasks_error_msg, onPositiveListener, null);
				return true;
				}
		}
		return false;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		String query = newText;
		matchingTopics.clear();
		ArrayList<AttributeMap> list;
		// An empty query restores allTopics and collapses each group. Otherwise a topic matches
		// when the query, ignoring case, appears in its name or in any attribute key or value;
		// e.g. the query "ab" matches a topic with the key "Tab". The contains check stops a topic
		// being added once per matching attribute.
		if(query.length()==0){
			list = allTopics == null ? null : allTopics;
		}
		else{
			for (AttributeMap map : allTopics) {
				if(map.getName().toUpperCase().contains(query.toUpperCase()))
					matchingTopics.add(map);
				else if (map.getAttributes() != null){
					// for Tags
					for(Map.Entry<String, String> entry : map.getAttributes().entrySet()) {
		            	if((entry.getKey().toUpperCase().contains(query.toUpperCase()) || 
		                		entry.getValue().toUpperCase().contains(query.toUpperCase())) && !matchingTopics.contains(map)) {
		                		matchingTopics.add(map);
		                }
		            }
				}
			}
			list = matchingTopics;
		}
		// Skipped before onCreateView creates the adapter. searchText and filtering are set here
		// for onGroupClick to read.
		if (helpAdapter != null) {
			if(list.size() == 0) {
				noResultView.setVisibility(View.VISIBLE);
				String noResult = getActivity().getString(R.string.no_search_result);
				noResultView.setText(noResult);
			}
				
			else
				noResultView.setVisibility(View.GONE);
			helpAdapter.setItems(list);
			helpAdapter.notifyDataSetChanged();
			if(query.length()==0){
			 	helpAdapter.searchText = "";
			 	filtering = false;
				for(int i=0; i<list.size(); i++)
                    helpListView.collapseGroup(i);
	        }
			else{
				 helpAdapter.searchText = query;
				 filtering = true;
			}
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submit applies the same filter and takes focus off the search box; returning false keeps
		// SearchView's default handling.
		this.onQueryTextChange(query);
		searchBox.clearFocus();
		return false;
	}
}

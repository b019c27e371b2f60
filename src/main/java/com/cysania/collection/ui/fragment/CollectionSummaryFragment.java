/*
 * Shows one week's task groups, which carry store details, in an expandable list. A search box
 * filters the list, and arrows step through the weeks returned by getRecentWeeks.
 * createContentView finds the views and calls loadData, which fills groups (handed to the adapter)
 * and allGroups (the search source). It then sets the arrow images and the date range from
 * weekNumber. A search rebuilds groups from allGroups in filterTasks. An arrow click reads the
 * shown week back from taskCountView, picks its neighbour in weekNumbers and reloads through
 * onWeekChanged. weekNumber is read during createContentView, so readWeekFromIntent must run
 * before it for any week other than 0.
 */
package com.cysania.collection.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import app.adapters.CollectionSummaryAdapter;
import app.device.WeekCalendar;
import app.task.DisplayConfig;
import app.task.ShelfTaskSnapshot;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.task.TaskFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CollectionSummaryFragment extends ScreenFragment implements SearchView.OnQueryTextListener, View.OnClickListener {
	/**
	 * Full unfiltered result of the last loadData; filterTasks searches only this list, never
	 * groups, so clearing the query brings every loaded group back.
	 */
	private ArrayList<ShelfTaskSnapshot> allGroups;
	/**
	 * Loaded by a separate call from allGroups and first handed to the adapter; each search
	 * replaces it with the filtered list the adapter shows.
	 */
	private ArrayList<ShelfTaskSnapshot> groups;
	private CollectionSummaryAdapter groupAdapter;
	/**
	 * Week being shown; 0 until readWeekFromIntent or onWeekChanged sets it, and passed as a
	 * string to TaskFactory.loadTasksByDate.
	 */
	private int weekNumber;
	private View rootView;
	private TextView startWeekView;
	private TextView endWeekView;
	/**
	 * Displays weekNumber as text; onClick parses that text back with Integer.parseInt, so it must
	 * hold only digits.
	 */
	private TextView taskCountView;
	private ExpandableListView taskListView;
	private SearchView searchView;
	/**
	 * Weeks the arrows move between: next moves one index toward 0 and previous one toward the
	 * end, so index 0 has next disabled and the last index has previous disabled.
	 */
	private ArrayList<Integer> weekNumbers;
	private ImageView nextArrow;
	private ImageView previousArrow;
	private TextView noResultTextView;
	private TextView expandView;
	private TextView collapseView;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.collection_store_landing, container, false);
		taskListView = (ExpandableListView) rootView.findViewById(R.id.taskList);

		searchView = (SearchView) rootView.findViewById(R.id.search);

		searchView.setOnQueryTextListener(this);

		weekNumbers = TaskManager.getInstance().getRecentWeeks(getActivity());

		noResultTextView = (TextView) rootView.findViewById(R.id.noresultTextView);

		// Runs after taskListView is found because loadData sets the adapter on it; with no
		// signed-in employee it returns early, leaving groupAdapter null and the list empty.
		loadData();

		collapseView = (TextView) rootView.findViewById(R.id.collapseTextView);
		expandView = (TextView) rootView.findViewById(R.id.expandTextView);

		expandView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandAllGroups();
			}
		});

		collapseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				collapseAllGroups();
			}
		});
		// Refreshes the child labels of the clicked group; the default expand/collapse handling still runs
		taskListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// groups is the list the adapter currently shows (the filtered one after a
				// search), so groupPosition indexes it directly.
				ShelfTaskSnapshot store = groups.get(groupPosition);
				for (DisplayConfig tag : store.tasks) {
					// Every task title in the clicked group is reloaded on each click, replacing
					// titles already set; expandAllGroups only fills missing ones.
					tag.title = TaskFactory.getLabel(getActivity(),tag.taskId);
				}
				groupAdapter.notifyDataSetChanged();
				return false;
			}
		});

		nextArrow = (ImageView) rootView.findViewById(R.id.nextArrowImageView);
		previousArrow = (ImageView) rootView.findViewById(R.id.previousArrowImageView);
		taskCountView = (TextView) rootView.findViewById(R.id.taskCountTextView);
		startWeekView = (TextView) rootView.findViewById(R.id.startWeek);
		endWeekView = (TextView) rootView.findViewById(R.id.endWeek);
		// Must follow the lookups of startWeekView and endWeekView, which it writes to.
		updateWeekRange(weekNumber);

		nextArrow.setOnClickListener(this);
		previousArrow.setOnClickListener(this);

		// Arrow images follow the position of weekNumber. One week disables both; with [30, 29,
		// 28] and weekNumber 29 (index 1) both are enabled. If weekNumber is not in the list,
		// indexOf gives -1, no branch matches and the layout's images stay.
		if (weekNumbers != null && weekNumbers.size() > 0) {
			if (weekNumbers.size() == 1) {
				previousArrow.setImageResource(R.drawable.back_arrow_disabled);
				nextArrow.setImageResource(R.drawable.next_arrow_disabled);
			} else {
				Integer weekNo = weekNumber;
				int index = weekNumbers.indexOf(weekNo);
				if (index == 0) {
					previousArrow.setImageResource(R.drawable.back_arrow_enabled);
					nextArrow.setImageResource(R.drawable.next_arrow_disabled);
				} else if (index == weekNumbers.size() - 1) {
					previousArrow.setImageResource(R.drawable.back_arrow_disabled);
					nextArrow.setImageResource(R.drawable.next_arrow_enabled);
				} else if (index > 0 && index < weekNumbers.size() - 1) {
					previousArrow.setImageResource(R.drawable.back_arrow_enabled);
					nextArrow.setImageResource(R.drawable.next_arrow_enabled);
				}
			}
		}

		this.notifySettings(this.scanForm);
		// onClick reads this text back as the current week.
		taskCountView.setText("" + weekNumber);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Places the group indicator between 30 and 10 pixels from the screen's right edge, e.g.
		// 1050 to 1070 on a 1080-pixel-wide display.
		taskListView.setIndicatorBounds(dm.widthPixels - 30, dm.widthPixels - 10);

		onStateChanged(weekNumber);
		searchView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Expands the search field on any touch; returning false lets the view still
				// handle the touch as usual.
				searchView.onActionViewExpanded();
				return false;
			}

			
		});
		return rootView;
	}

	/**
	 * Reads its views from rootView, so it works only after inflation; INVISIBLE, unlike GONE,
	 * keeps the footer's space in the layout.
	 */
	private void updateFooterVisibility(ArrayList<ShelfTaskSnapshot> groups){
		LinearLayout footerView = (LinearLayout) rootView.findViewById(R.id.footerContainer);
		View dividerView =  rootView.findViewById(R.id.dividerRow);
		if (groups.isEmpty()){
			footerView.setVisibility(View.INVISIBLE);
			dividerView.setVisibility(View.INVISIBLE);
		}else {
			footerView.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Text fields match case-insensitively by substring; storeNumber and task counts match as plain
	 * digits, so "12" matches task 3124. An empty query matches every non-null group. A group is
	 * added at most once.
	 */
	private void filterTasks(String query) {
		// Hidden first; it is shown again below only when a non-empty query matched nothing.
		noResultTextView.setVisibility(View.GONE);
		ArrayList<ShelfTaskSnapshot> searchGroups = new ArrayList<ShelfTaskSnapshot>();
		// A null allGroups (no employee at load time) leaves searchGroups empty.
		if(allGroups!=null)
		for (ShelfTaskSnapshot group : allGroups) {

			if (group == null) {
				continue;
			}

			// Store fields are tried in the order name, number, address, city, state; the first
			// hit adds the group and skips the rest, including the task scan.
			if(group.storeName !=null && group.storeName.toUpperCase().contains(query.toUpperCase()))
			{
				searchGroups.add(group);
			}
			else if (String.valueOf(group.storeNumber).contains(query)) {
				searchGroups.add(group);
			} else if(group.address !=null && group.address.toUpperCase().contains(query.toUpperCase()))
			{
				searchGroups.add(group);
			}
			else if (group.city != null && group.city.toUpperCase().contains(query.toUpperCase())) {
				searchGroups.add(group);
			}
			else if(group.state !=null && group.state.toUpperCase().contains(query.toUpperCase()))
			{
				searchGroups.add(group);
			}
			else {
				// Tasks are scanned only when no store field matched; null tasks are skipped.
				for (DisplayConfig tag : group.tasks) {
					if(tag ==null)
						continue;
					// Both the title test and the task id test run only for a non-null title, so a
					// task whose title is unset cannot match by id.
					if (tag.title != null
							&& (tag.title.toUpperCase().contains(query.toUpperCase())	|| String.valueOf(tag.taskId).contains(query))) {
						if(!searchGroups.contains(group))
							searchGroups.add(group);
					}
				}

			}
		}if(searchGroups.size() ==0 && query!=null && query.length() >0){
			String text = getString(R.string.no_search_result);
			noResultTextView.setText(text); noResultTextView.setVisibility(View.VISIBLE);}

		// With no adapter (loadData returned early), the shown list and groups stay as they were.
		if (groupAdapter != null) {
			groups = searchGroups;
			groupAdapter.setGroups(searchGroups);
			// Collapses by the new group count, so no position keeps an expanded state from the
			// earlier list.
			collapseAllGroups();
			groupAdapter.notifyDataSetChanged();
			updateFooterVisibility(searchGroups);
		}
	}

	/**
	 * Builds a new adapter on each call, so a week change drops any active search filter; returns
	 * with nothing changed when no employee is signed in.
	 */
	private void loadData() {
		IAuthenticationManager authService = AuthenticationManager.getInstance(getActivity());
		if (authService.getCurrentEmployee() == null) {
			return;
		}

		String currentEmployeeId = authService.getCurrentEmployee().employeeId;
		groups = TaskFactory.loadTasksByDate(getActivity(),currentEmployeeId, ""
				+ weekNumber );
		allGroups =  TaskFactory.loadTasksByDate(getActivity(),currentEmployeeId, ""
				+ weekNumber );
		groupAdapter = new CollectionSummaryAdapter(getActivity(),groups, weekNumber,
				AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId);
		groupAdapter.notifyDataSetChanged();
		//Removing divider under group items
		taskListView.setDividerHeight(0);
		taskListView.setChildDivider(null);
		taskListView.setAdapter(groupAdapter);
		updateFooterVisibility(groups);
	}

	private void collapseAllGroups() {
		if (groupAdapter == null) {
			return;
		}
		// The count comes from the adapter, so after filterTasks it is the filtered size.
		int count = groupAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			taskListView.collapseGroup(i);
		}
	}

	private void expandAllGroups() {
		if (groupAdapter == null) {
			return;
		}
		// A non-null groupAdapter means loadData has set groups. Only null titles are filled, so
		// titles set by a group click are kept.
		for(ShelfTaskSnapshot tmpGroup : groups){
			for (DisplayConfig tag : tmpGroup.tasks) {
				if(tag.title == null){
					tag.title = TaskFactory.getLabel(getActivity(),tag.taskId);	
				}
			}
		}

		int count = groupAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			taskListView.expandGroup(i);
		}
	}

	/**
	 * The range is seven days inclusive: the week start from WeekCalendar and six days later.
	 * Calendar.add rolls over months, so a start on the 28th of a 30-day month ends on the 4th of
	 * the next.
	 */
	private void updateWeekRange(int weekNumber) {
		Calendar beginingDate = WeekCalendar.getWeekStart(weekNumber);
		SimpleDateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_formate_2));
		Date date = beginingDate.getTime();
		String beginingDateString = dateFormat.format(date);

		startWeekView.setText(beginingDateString);

		// Cloned so that adding days leaves beginingDate unchanged.
		Calendar endingDate = (Calendar) beginingDate.clone();
		endingDate.add(Calendar.DATE, 6);
		Date endDate = endingDate.getTime();
		String endDateString = dateFormat.format(endDate);

		endWeekView.setText(endDateString);
	}




	@Override
	public void resetScanForm() {
		super.resetScanForm();
		scanForm.line1Text = "Reports";
		scanForm.line2Text = "";
		scanForm.leftImageResId = R.drawable.back_arrow;
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menuItems) {
		return true;
	}

	/**
	 * Only reloads data; callers must update the arrow images, taskCountView and the date range
	 * themselves, as onClick does.
	 */
	@Override
	public void onWeekChanged(int weekNumber) {
		this.weekNumber = weekNumber;
		loadData();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == nextArrow.getId()) {
			// Collapsed first because the reload replaces the adapter and discards any filtered
			// list.
			collapseSearch();
			Integer currentWeekNo = Integer.parseInt(taskCountView.getText().toString());
			// Next moves toward index 0: with [30, 29, 28] and 29 shown, index is 0, week 30
			// loads, next is disabled and previous enabled. Already at index 0, index becomes -1
			// and nothing happens.
			int index = weekNumbers.indexOf(currentWeekNo) - 1;
			if (index >= 0) {
				if (index == 0) {
					previousArrow.setImageResource(R.drawable.back_arrow_enabled);
					nextArrow.setImageResource(R.drawable.next_arrow_disabled);
				} else {
					previousArrow.setImageResource(R.drawable.back_arrow_enabled);
					nextArrow.setImageResource(R.drawable.next_arrow_enabled);
				}
				int nextWeekNumber = weekNumbers.get(index);
				String purpose = Integer.toString(nextWeekNumber);
				taskCountView.setText(purpose);
				onWeekChanged(nextWeekNumber);
				updateWeekRange(nextWeekNumber);

			}
		} else if (v.getId() == previousArrow.getId()) {
			collapseSearch();
			// Set here and again in onWeekChanged with the new week.
			weekNumber = Integer.parseInt(taskCountView.getText().toString());
			// Previous moves toward the end: with [30, 29, 28] and 29 shown, index 2 loads week 28
			// and disables previous. A week not in the list gives indexOf -1, so index 0 loads the
			// first week.
			int index = weekNumbers.indexOf(weekNumber) + 1;
			if (index < weekNumbers.size()) {
				if (index == weekNumbers.size() - 1) {
					previousArrow.setImageResource(R.drawable.back_arrow_disabled);
					nextArrow.setImageResource(R.drawable.next_arrow_enabled);
				} else {
					previousArrow.setImageResource(R.drawable.back_arrow_enabled);
					nextArrow.setImageResource(R.drawable.next_arrow_enabled);
				}
				int previousWeekNumber = weekNumbers.get(index);
				String str = Integer.toString(previousWeekNumber);
				taskCountView.setText(str);
				onWeekChanged(previousWeekNumber);
				updateWeekRange(previousWeekNumber);

			}

		}

	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Filters on each keystroke; returning true marks the change as handled.
		filterTasks(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		filterTasks(query);
		// Returning false lets SearchView run its default submit action after the filter and focus
		// change.
		searchView.clearFocus();
		return false;
	}

	public void collapseSearch(){
		searchView.onActionViewCollapsed();
	}

	public void readWeekFromIntent(Intent intent) {
		// A missing WeekNumber extra yields 0.
		weekNumber = intent.getIntExtra("WeekNumber", 0);
	}
}

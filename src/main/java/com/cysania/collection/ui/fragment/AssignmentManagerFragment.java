/*
 * Shows a week's store task groups in an expandable list, lets the user tick tasks and assigns the
 * ticked ones. onCreate loads the week set by readWeekNumber and builds the adapter.
 * createContentView wires the list, the search box, the mode tabs and the week arrows. Each tab or
 * arrow click runs LoadStoreListTask, which picks loadTasks in assigned mode or
 * loadTasksWithMasterId in all-tasks mode, then replaces storeGroups, originalGroups and the
 * adapter. Ticked rows are collected in selectedTasks, which enables Assign; submitAssignment then
 * runs SaveAssignmentTask, which saves, reloads and calls onAssignmentSaved. The week label's text
 * is read as the current week by the click, save and new-store paths.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.task.DisplayConfig;
import app.task.ShelfTaskSnapshot;
import app.task.TaskDataSource;
import app.task.TaskManager;
import app.config.ReportGroup;
import app.device.WeekCalendar;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.adapter.ExpandableListAdapter_Settings;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.TaskFactory;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRINewStoreActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the query listener for the search box and as the click listener for the mode tabs and
 * week arrows; onClick dispatches on the view id.
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class AssignmentManagerFragment extends ScreenFragment implements SearchView.OnQueryTextListener, View.OnClickListener {

    // Set by a task's onPreExecute and dismissed and cleared in that task's onPostExecute, so it
    // is non-null while a load or save is running.
    private ProgressDialog progressDialog = null;

    private TextView assignedTasksButton;
    private TextView allTasksButton;
    private ImageView previousArrow;
    private ImageView nextArrow;
    private TextView weekNumberText;
    private TextView startDateText;
    private TextView endDateText;
    private ExpandableListView expandableListView;
    private SearchView searchView;
    private TextView noResultText;
    // The list the adapter and the selection handlers index into; after a search it holds only the
    // matching groups, so child and group positions refer to that subset.
    private ArrayList<ShelfTaskSnapshot> storeGroups;
    // Unfiltered copy of the last loaded list; filterGroups always searches this, so shortening or
    // clearing the query can bring groups back.
    private ArrayList<ShelfTaskSnapshot> originalGroups;

    private TaskDataSource assignmentRepository;
    private FontManager typefaceProvider;


    private MasterDataSettings masterSettings;
    // Set by loadMasterSettings to the area id and territory id as decimal strings, and left null
    // when the settings are missing or any of the area, market or territory ids is -1.
    private String masterDataIdOne;
    private String masterDataIdTwo;

    private String userId;
    // Taken from the first entry of the recent-weeks list and passed to canCreateNewStore; stays 0
    // when that list is empty.
    private int currentStoreId = 0;
    private ArrayList<Integer> weekNumbers; // list of user's available weeks
    private int weekNumber; // current week number

    // Real task rows that are currently ticked, kept free of duplicates by contains checks and
    // never holding a group's select-all row; a non-empty list enables the Assign button.
    private ArrayList<DisplayConfig> selectedTasks;
    private ExpandableListAdapter_Settings adapter;

    // Result of canCreateNewStore; gates the new-store menu item and decides whether all-tasks
    // loads pass a master-data id.
    private boolean newStoreAllowed = false;

    // Static, so one value is shared by every instance and read by both background tasks through
    // getAssignedMode; true shows assigned tasks, false all tasks. onCreate sets it to true, which
    // must happen before onClick unboxes it.
    private static Boolean assignedMode;

    private View assignedTasksIndicator;
    private View allTasksIndicator;

    // The latest save; onClick ignores tab and arrow clicks while its status is anything but
    // FINISHED.
    private SaveAssignmentTask saveTask;

    static Boolean getAssignedMode() {
        return AssignmentManagerFragment.assignedMode;
    }

    // Collapses by position, so after the group list is replaced no group stays expanded just
    // because an earlier group sat at the same index.
    private void collapseAllGroups() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.collapseGroup(i);
        }
    }


    private void loadMasterSettings() {
        // loading master settings
        masterSettings = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);

        masterSettings = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);
        masterSettings = SettingsManager.getInstance().getMasterDataSettings(getActivity());

        // The ids are stored only when all three are known; the market id is checked but not kept.
        if (masterSettings != null && masterSettings.getAreaId() != -1 && masterSettings.getMarketId() != -1
                && masterSettings.getTerritoryId() != -1) {
            masterDataIdOne = Long.toString(masterSettings.getAreaId());
            masterDataIdTwo = Long.toString(masterSettings.getTerritoryId());
        }
    }

    private void openNewStore() {
        Intent intent = new Intent(getActivity(), IRINewStoreActivity.class);
        startActivityForResult(intent, 123);
    }

    private void updateWeekDates(int weekNum) {

        Calendar startCal = WeekCalendar.getWeekStart(weekNum);
        SimpleDateFormat dt = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_formate_2));
        String formattedDate = dt.format(startCal.getTime());
        startDateText.setText(formattedDate + " ");

        Calendar retVal = (Calendar) startCal.clone();
        retVal.add(Calendar.DATE, 6);
        Date endDate = retVal.getTime();
        dt = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_formate_2));
        formattedDate = dt.format(endDate);
        endDateText.setText(" " + formattedDate);
    }

    // Loads the week for all-tasks mode and inserts a select-all row into each non-empty group, as
    // loadTasks does.
    private ArrayList<ShelfTaskSnapshot> loadTasksWithMasterId(int weekNum) {

        String masterDataId = null;

        // Needs masterDataIdOne and masterDataIdTwo as numeric strings. Each is zero-padded to at
        // least two digits after a fixed prefix, e.g. area 3 and territory 12 give "9988" + "03" +
        // "12" = "99880312"; a three-digit id is not cut, so 123 adds "123".
        if (newStoreAllowed) {
            masterDataId = "9988" + String.format("%02d", Integer.parseInt(masterDataIdOne))
                    + String.format("%02d", Integer.parseInt(masterDataIdTwo));
        }
        // The week is passed as a decimal string; when new stores are not allowed the master id
        // stays null.
        ArrayList<ShelfTaskSnapshot> groups = new ArrayList<ShelfTaskSnapshot>(TaskFactory.loadFilteredTasks(getActivity(), userId, weekNum + "",
                masterDataId));

        // Select all option
        for (ShelfTaskSnapshot snapshot : groups) {
            // Only non-empty groups get the extra row, so every group with tasks ends up with
            // select-all at index 0 and its real tasks at 1..n; both selection handlers depend on
            // this layout.
            if (snapshot.tasks.size() > 0) {
                DisplayConfig config = new DisplayConfig();
                config.label = getActivity().getResources().getString(R.string.assignment_manager_select_all_tasks);
                ArrayList<DisplayConfig> tempArray = new ArrayList<DisplayConfig>(snapshot.tasks);
                tempArray.add(0, config);

                // Replaces the group's list instead of inserting into it, so the list that came
                // from TaskFactory keeps its original rows.
                snapshot.tasks = new ArrayList<DisplayConfig>(tempArray);

            }
        }

        return groups;
    }

    // Loads the week for assigned mode and for onCreate, with the same select-all preparation as
    // loadTasksWithMasterId but without a master-data id.
    private ArrayList<ShelfTaskSnapshot> loadTasks(int weekNum) {
        ArrayList<ShelfTaskSnapshot> groups = new ArrayList<ShelfTaskSnapshot>(TaskFactory.loadTasks(getActivity(), userId, weekNum + ""));

        // Select all option
        for (ShelfTaskSnapshot snapshot : groups) {
            if (snapshot.tasks.size() > 0) {
                DisplayConfig config = new DisplayConfig();
                config.label = getActivity().getResources().getString(R.string.assignment_manager_select_all_tasks);
                ArrayList<DisplayConfig> tempArray = new ArrayList<DisplayConfig>(snapshot.tasks);
                tempArray.add(0, config);

                snapshot.tasks = new ArrayList<DisplayConfig>(tempArray);
            }
        }

        return groups;
    }

    /**
     * Function to show app loading dialog
     */
    private ProgressDialog showProgressDialog(Context context) {
        // Non-cancelable so the user cannot dismiss it mid-load; the caller keeps the returned
        // dialog and dismisses it when the task ends.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getResources().getString(R.string.please_wait));
        dialog.show();
        return dialog;
    }

    /**
     * Function to filter tasks
     *
     * @param searchString Either task name or Store Number or WD Name or Store Name or Street
     */
    private void filterGroups(String searchString) {

        ArrayList<ShelfTaskSnapshot> filteredGroups = new ArrayList<ShelfTaskSnapshot>();

        for (ShelfTaskSnapshot group : originalGroups) {

            // Store name, WD name, address, city and zip match case-insensitively as substrings,
            // and the store number matches on its decimal digits, e.g. "main" matches address "12
            // Main St". An empty query matches every non-null group because any string contains
            // the empty string, which restores the full list.
            if (group != null && ((group.storeName != null && group.storeName.toUpperCase().contains(searchString.toUpperCase()))
                    || (group.wdName != null && group.wdName.toUpperCase().contains(searchString.toUpperCase()))
                    || String.valueOf(group.storeNumber).contains(searchString) || (group.address != null && group.address.toUpperCase().contains(searchString.toUpperCase()))
                    || (group.city != null && group.city.toUpperCase().contains(searchString.toUpperCase()))
                    || (group.zipCode != null && group.zipCode.toUpperCase().contains(searchString.toUpperCase())))) {
                // A group can match through several fields and tasks; the contains checks keep it
                // only once.
                if (!filteredGroups.contains(group)) {
                    filteredGroups.add(group);
                }

            }

            // Task rows match by label or by taskId digits, e.g. "42" matches taskId 1420; the
            // select-all row can match too, through its label.
            for (DisplayConfig config : group.tasks) {
                if (config.label != null && (config.label.toUpperCase().contains(searchString.toUpperCase())
                        || Integer.toString(config.taskId).contains(searchString.toUpperCase()))) {
                    if (!filteredGroups.contains(group)) {
                        filteredGroups.add(group);
                    }
                }
            }
        }

        // if there is no search result now
        if (filteredGroups.size() == 0 && searchString != null && searchString.length() > 0) {
            // Shown only for a non-empty query with no hits; both query callbacks hide this text
            // before filtering.
            String text = getString(R.string.no_search_result);
            noResultText.setText(text);
            noResultText.setVisibility(View.VISIBLE);
        }
        // If the adapter exists then show the filtered groups in the expandable list
        if (adapter != null) {
            // storeGroups now points at the filtered list, so later clicks index into it, while
            // originalGroups is left untouched.
            storeGroups = filteredGroups;
            adapter.setGroups(filteredGroups);
            collapseAllGroups();
            adapter.notifyDataSetChanged();
        }
    }

    private void onAssignmentSaved() {

        scanForm.rightButtonEnabled = false;
        notifySettings(scanForm);

        // SaveAssignmentTask.onPostExecute has already swapped in the reloaded list, so the new
        // adapter shows the state after the save.
        adapter = new ExpandableListAdapter_Settings(getActivity(), this, storeGroups);
        expandableListView.setDividerHeight(0);
        expandableListView.setChildDivider(null);
        expandableListView.setAdapter(adapter);

        // Showing successfully assigned message

        int noOfTasks = selectedTasks.size();
        // The count is read before selectedTasks is cleared below; 1 picks the singular text and
        // any other count the plural, e.g. 3 shows "3 " followed by the plural text.
        String noOfTasksMessage = 1 == noOfTasks ? getResources().getString(R.string.task_successfully_assigned) : getResources().getString(
                R.string.tasks_successfully_assigned);

        // No event is logged for a count of 0.
        if (noOfTasks == 1) {
            LogUtil.logUserEvent(getActivity().getApplicationContext(), "New task is assigned", getClassName(), ILogManager.LogCategory.INFO);

        } else if (noOfTasks > 1) {
            LogUtil.logUserEvent(getActivity().getApplicationContext(), "New tasks are assigned", getClassName(), ILogManager.LogCategory.INFO);

        }

        Toast toast = Toast.makeText(getActivity().getApplicationContext(), noOfTasks + " " + noOfTasksMessage, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();

        // Cleared after the toast so the message still shows the number saved; Assign was already
        // disabled above.
        if (selectedTasks != null) {
            selectedTasks.clear();
        }

        // Broadcast that the collection state has changed
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
    }


    // Packs the request into a ReportGroup: the title carries the user id, the count the week on
    // the label and the items the selected tasks; SaveAssignmentTask.doInBackground reads back the
    // same three fields.
    private void submitAssignment() {

        // The label is read rather than the weekNumber field, since the arrows write the week
        // being shown to the label.
        int weekNumber = Integer.parseInt(weekNumberText.getText().toString());
        ReportGroup group = new ReportGroup();
        group.setTitle(userId);
        group.setCount(weekNumber);
        group.setItems(selectedTasks);
        // Kept in saveTask so onClick can ignore further clicks until this save finishes.
        saveTask = new SaveAssignmentTask(this);
        saveTask.execute(group);
    }

    @Override
    public void onLeftIconClicked() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void resetScanForm() {
        super.resetScanForm();
        // Assign starts disabled and is enabled only once selectedTasks holds a task.
        scanForm.leftImageResId = R.drawable.back_arrow;
        scanForm.line1Text = getResources().getString(R.string.assignment_manager_Title);
        scanForm.rightButtonText = getResources().getString(R.string.assignment_manager_assign_button);
        scanForm.rightButtonEnabled = false;
    }

    public void collapseSearchView() {
        searchView.onActionViewCollapsed();
    }

    // Must run before onCreate, which loads the week held in weekNumber; without it the field
    // stays 0, which is also the value used when the extra is absent.
    public void readWeekNumber(Intent intent) {
        int num = intent.getIntExtra("WeekNumber", 0);
        weekNumber = num;
    }

    @Override
    public boolean addMenuItems(ArrayList<Integer> menuItems) {
        // The same id handleMenuItem switches on.
        menuItems.add(R.string.menu_newstore);
        return true;
    }

    // Applies a selection change to the given groups, which then replace storeGroups. Unlike
    // onChildClick, it does not flip the clicked row but reads the flag already stored on it.
    public void toggleSelection(int groupPosition, int childPosition, ArrayList<ShelfTaskSnapshot> groups) {

        storeGroups = groups;

        // Row 0 is the select-all row: its flag is copied to every row, and every real row is
        // added to or removed from selectedTasks to match.
        if (childPosition == 0) {
            boolean selected = groups.get(groupPosition).tasks.get(0).selected;

            for (DisplayConfig config : storeGroups.get(groupPosition).tasks) {
                config.selected = selected;
            }

            int childCount = storeGroups.get(groupPosition).tasks.size();
            // Starts at 1 so the select-all row never enters selectedTasks.
            for (int i = 1; i < childCount; i++) {

                DisplayConfig config = new DisplayConfig();
                config = storeGroups.get(groupPosition).tasks.get(i);

                if (selected) {
                    if (!selectedTasks.contains(config)) {
                        selectedTasks.add(config);
                    }
                } else {
                    selectedTasks.remove(config);
                }
            }

        } else {
            boolean selected = groups.get(groupPosition).tasks.get(childPosition).selected;
            // Unticking any single task also unticks select-all.
            if (!selected) {
                storeGroups.get(groupPosition).tasks.get(0).selected = false;
            }

            // Selecting all tasks
            int childCount = storeGroups.get(groupPosition).tasks.size();
            // Counts ticked real rows to decide whether select-all should be ticked again.
            int gruopCount = 0;
            for (int i = 1; i < childCount; i++) {
                if (storeGroups.get(groupPosition).tasks.get(i).selected) {
                    gruopCount++;
                }
            }

            // e.g. a group with 3 tasks has childCount 4, so select-all is ticked once all 3 tasks
            // are selected.
            if (gruopCount == childCount - 1) {
                storeGroups.get(groupPosition).tasks.get(0).selected = true;
            }

            DisplayConfig config = new DisplayConfig();
            config = storeGroups.get(groupPosition).tasks.get(childPosition);

            if (selected) {

                if (!selectedTasks.contains(config)) {
                    selectedTasks.add(config);
                }
            } else {
                selectedTasks.remove(config);
            }
        }

        // Enables Assign only while at least one task is selected, then pushes the change to the
        // screen form.
        if (selectedTasks.size() > 0) {
            scanForm.rightButtonEnabled = true;
        } else {
            scanForm.rightButtonEnabled = false;
        }
        notifySettings(scanForm);

        this.adapter.setGroups(storeGroups);
        adapter.notifyDataSetChanged();
    }


    // Builds the view and wires the listeners, shows the week from readWeekNumber with arrow
    // images matching its position in the week list, then creates selectedTasks, loads the master
    // settings and asks whether new stores are allowed. The adapter used here was built in
    // onCreate.
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.assignment_manager_layout, container, false);

        expandableListView = (ExpandableListView) v.findViewById(android.R.id.list);
        expandableListView.setDividerHeight(0);
        expandableListView.setChildDivider(null);
        expandableListView.setAdapter(adapter);

        searchView = (SearchView) v.findViewById(R.id.timesheetSearch);
        searchView.setOnQueryTextListener(this);
        noResultText = (TextView) v.findViewById(R.id.noresultTextView);

        // Labels are filled in only when a group is clicked: rows without a label get one from
        // TaskFactory by their taskId, and the position check skips clicks past the end of the
        // list.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Filling in missing task labels
                if (groupPosition < storeGroups.size()) {
                    for (DisplayConfig config : storeGroups.get(groupPosition).tasks) {
                        if (config.label == null) {
                            config.label = TaskFactory.getLabel(getActivity(), config.taskId);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Returning false lets the list expand or collapse the group as usual.
                return false;
            }
        });

        // Same rules as toggleSelection, except that this handler flips the clicked row itself, so
        // its selected variable holds the value from before the click.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Clicking select-all sets every row in the group to the opposite of its old flag
                // and adds or removes every real task to match.
                if (childPosition == 0) {
                    boolean selected = storeGroups.get(groupPosition).tasks.get(0).selected;

                    for (DisplayConfig config : storeGroups.get(groupPosition).tasks) {
                        config.selected = selected ? false : true;
                    }

                    int childCount = storeGroups.get(groupPosition).tasks.size();
                    for (int i = 1; i < childCount; i++) {

                        DisplayConfig config = new DisplayConfig();
                        config = storeGroups.get(groupPosition).tasks.get(i);

                        if (!selected) {
                            if (!selectedTasks.contains(config)) {
                                selectedTasks.add(config);
                            }
                        } else {
                            selectedTasks.remove(config);
                        }

                    }

                } else {
                    boolean selected = storeGroups.get(groupPosition).tasks.get(childPosition).selected;
                    storeGroups.get(groupPosition).tasks.get(childPosition).selected = selected ? false : true;

                    // Unticking a task unticks select-all; once every real row is ticked, the
                    // count below ticks it again.
                    if (!storeGroups.get(groupPosition).tasks.get(childPosition).selected) {
                        storeGroups.get(groupPosition).tasks.get(0).selected = false;
                    }

                    // Selecting all tasks
                    int childCount = storeGroups.get(groupPosition).tasks.size();
                    int gruopCount = 0;
                    for (int i = 1; i < childCount; i++) {
                        if (storeGroups.get(groupPosition).tasks.get(i).selected) {
                            gruopCount++;
                        }
                    }

                    if (gruopCount == childCount - 1) {
                        storeGroups.get(groupPosition).tasks.get(0).selected = true;
                    }

                    DisplayConfig config = new DisplayConfig();
                    config = storeGroups.get(groupPosition).tasks.get(childPosition);

                    // selected still holds the value from before the click, so false means the
                    // task was just ticked and is added.
                    if (!selected) {

                        if (!selectedTasks.contains(config)) {
                            selectedTasks.add(config);
                        }
                    } else {
                        selectedTasks.remove(config);
                    }
                }

                if (selectedTasks.size() > 0) {
                    scanForm.rightButtonEnabled = true;
                } else {
                    scanForm.rightButtonEnabled = false;
                }
                notifySettings(scanForm);

                adapter.notifyDataSetChanged();
                // Returns true to consume the click.
                return true;
            }
        });

        expandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        typefaceProvider = FontManager.getInstance(getActivity().getApplicationContext());
        assignedTasksButton = (TextView) v.findViewById(R.id.assignmentManagerAssignedTask);
        assignedTasksButton.setOnClickListener(this);

        allTasksButton = (TextView) v.findViewById(R.id.assignmentManagerAllTask);
        allTasksButton.setOnClickListener(this);

        assignedTasksIndicator = v.findViewById(R.id.isAssignedTasksViewSelected);
        allTasksIndicator = v.findViewById(R.id.isAllTasksViewSelected);

        previousArrow = (ImageView) v.findViewById(R.id.assignmentManagerPreviousArrowImageView);
        previousArrow.setOnClickListener(this);

        nextArrow = (ImageView) v.findViewById(R.id.nextArrowImageView);
        nextArrow.setOnClickListener(this);

        weekNumberText = (TextView) v.findViewById(R.id.assignmentManagerHorizontalNumberTextView);
        startDateText = ((TextView) v.findViewById(R.id.assignmentManagerStartDateTextView));
        endDateText = ((TextView) v.findViewById(R.id.assignmentManagerEndDateTextView));

        // The label shows the week from readWeekNumber; later clicks and saves read the current
        // week from this text.
        String weekNo = Integer.toString(weekNumber);

        weekNumberText.setText(weekNo);

        // The arrows step through this list by index; the previous arrow moves to the next higher
        // index, so later weeks sit at lower indexes.
        weekNumbers = TaskManager.getInstance().getTaskWeeks(getActivity());
        Log.d("Assignment Manager", "Available week list" + weekNumbers);

        if (weekNumbers != null && weekNumbers.size() > 0) {
            // With a single week neither arrow can move, so both images are disabled.
            if (weekNumbers.size() == 1) {
                previousArrow.setImageResource(R.drawable.back_arrow_disabled);
                nextArrow.setImageResource(R.drawable.next_arrow_disabled);
            } else {

                // Index 0 is the latest week, so only going back is possible there, and the last
                // index allows only going forward. A week absent from the list gives index -1 and
                // leaves the images unchanged.
                int index = weekNumbers.indexOf(weekNumber);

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
        // The assigned tab is shown bold because assigned mode is the starting mode set in
        // onCreate.
        assignedTasksButton.setTypeface(typefaceProvider.getBoldTypeface());
        allTasksButton.setTypeface(typefaceProvider.getRegularTypeface());

        updateWeekDates(weekNumber);

        selectedTasks = new ArrayList<DisplayConfig>();
        // Must run before canCreateNewStore below, which takes the ids this sets.
        loadMasterSettings();

        final ArrayList<Integer> recentWeeks = TaskManager.getInstance().getRecentWeeks(getActivity());
        // Only the first entry of the recent-weeks list is used.
        if (recentWeeks.size() > 0) {
            currentStoreId = recentWeeks.get(0);
        }

        // The result also decides whether all-tasks loads pass a master-data id.
        newStoreAllowed = assignmentRepository.canCreateNewStore(getActivity(), masterDataIdOne, masterDataIdTwo, currentStoreId);
        notifySettings(scanForm);

        onStateChanged(weekNumber);
        // Touching the collapsed search box expands it; returning false keeps the normal touch
        // handling.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchView.onActionViewExpanded();
                return false;
            }
        });
        return v;
    }

    @Override
    public boolean handleMenuItem(int itemId) {
        switch (itemId) {
            case R.string.menu_newstore:
                // Opens the new-store screen only when allowed; otherwise an error dialog explains
                // why no store can be created.
                if (newStoreAllowed == true) {
                    openNewStore();
                } else {
                    showMessageDialog(getActivity().getResources().getString(R.string.newstore_error_title),
                            getActivity().getResources().getString(R.string.newstore_not_created_message), null, null);
                }
                return true;
            default:
                return super.handleMenuItem(itemId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 123 is the request code used by openNewStore.
            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    // Reloads the week shown on the label, so a week changed with the arrows is
                    // used here.
                    new LoadStoreListTask(this, Integer.parseInt(weekNumberText.getText().toString())).execute();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // A save that is pending or running blocks every click handled here.
        if (saveTask != null) {
            if (!(saveTask.getStatus() == AsyncTask.Status.FINISHED)) {
                return;
            }
        }

        // Every click that gets past the check hides the no-result text and collapses the search
        // box.
        noResultText.setVisibility(View.GONE);
        collapseSearchView();
        switch (v.getId()) {
            case R.id.assignmentManagerAssignedTask:
                // Acts only when the mode changes, so tapping the current tab does not reload; the
                // selection is cleared and Assign disabled before the list is replaced.
                if (!assignedMode) {
                    scanForm.rightButtonEnabled = false;
                    notifySettings(scanForm);
                    if (selectedTasks != null) {
                        selectedTasks.clear();
                    }

                    assignedTasksButton.setTypeface(typefaceProvider.getBoldTypeface());
                    allTasksButton.setTypeface(typefaceProvider.getRegularTypeface());

                    assignedTasksIndicator.setVisibility(View.VISIBLE);
                    allTasksIndicator.setVisibility(View.INVISIBLE);

                    // A local variable; the tab clicks leave the weekNumber field unchanged.
                    int weekNumber = Integer.parseInt(weekNumberText.getText().toString());

                    // Set before the task starts, because doInBackground reads the mode when it
                    // runs.
                    assignedMode = true;
                    new LoadStoreListTask(AssignmentManagerFragment.this, weekNumber).execute();
                }
                break;

            case R.id.assignmentManagerAllTask:
                if (assignedMode) {
                    scanForm.rightButtonEnabled = false;
                    notifySettings(scanForm);
                    if (selectedTasks != null) {
                        selectedTasks.clear();
                    }

                    allTasksButton.setTypeface(typefaceProvider.getBoldTypeface());
                    assignedTasksButton.setTypeface(typefaceProvider.getRegularTypeface());

                    assignedTasksIndicator.setVisibility(View.INVISIBLE);
                    allTasksIndicator.setVisibility(View.VISIBLE);

                    int weekNumber = Integer.parseInt(weekNumberText.getText().toString());

                    assignedMode = false;
                    new LoadStoreListTask(AssignmentManagerFragment.this, weekNumber).execute();
                }
                break;

            case R.id.assignmentManagerPreviousArrowImageView:

                // Unlike the tab cases, this writes the field, to the week shown before the move.
                weekNumber = Integer.parseInt(weekNumberText.getText().toString());

                int index = weekNumbers.indexOf(weekNumber);
                // Example: with weeks [12, 11, 10] and 11 shown at index 1, previous goes to index
                // 2, week 10, which is the last index and so disables the previous arrow.
                int previousWeekIndex = index + 1;

                if (previousWeekIndex < weekNumbers.size()) {

                    if (previousWeekIndex == weekNumbers.size() - 1) {
                        previousArrow.setImageResource(R.drawable.back_arrow_disabled);
                        nextArrow.setImageResource(R.drawable.next_arrow_enabled);
                    } else {
                        previousArrow.setImageResource(R.drawable.back_arrow_enabled);
                        nextArrow.setImageResource(R.drawable.next_arrow_enabled);
                    }

                    int previousWeek = weekNumbers.get(previousWeekIndex);
                    String weekNo = Integer.toString(previousWeek);
                    weekNumberText.setText(weekNo);
                    updateWeekDates(previousWeek);
                    new LoadStoreListTask(AssignmentManagerFragment.this, previousWeek).execute();
                }
                break;

            case R.id.nextArrowImageView:

                weekNumber = Integer.parseInt(weekNumberText.getText().toString());
                index = weekNumbers.indexOf(weekNumber);
                // index - 1 moves to a later week; with [12, 11, 10] and 11 shown, next goes to
                // week 12 at index 0, which disables the next arrow. A shown week missing from the
                // list gives index -2 here, and nothing happens.
                int nextWeekIndex = index - 1;

                if (nextWeekIndex >= 0) {

                    if (nextWeekIndex == 0) {
                        nextArrow.setImageResource(R.drawable.next_arrow_disabled);
                        previousArrow.setImageResource(R.drawable.back_arrow_enabled);
                    } else {
                        previousArrow.setImageResource(R.drawable.back_arrow_enabled);
                        nextArrow.setImageResource(R.drawable.next_arrow_enabled);
                    }

                    int nextWeek = weekNumbers.get(nextWeekIndex);
                    String weekNo = Integer.toString(nextWeek);
                    weekNumberText.setText(weekNo);
                    updateWeekDates(nextWeek);
                    new LoadStoreListTask(AssignmentManagerFragment.this, nextWeek).execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by createContentView for canCreateNewStore and by SaveAssignmentTask for
        // assignTasks.
        assignmentRepository = TaskManager.getInstance();

        IAuthenticationManager authManager = AuthenticationManager.getInstance(getActivity());

        // If the lookup throws, the trace is printed and userId stays null, which the check below
        // replaces with an empty string.
        try {
            userId = authManager.getCurrentEmployee().employeeId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userId == null) {
            userId = "";
        }

        // Loads assigned tasks, the starting mode, on the calling thread, for the week set by
        // readWeekNumber.
        ArrayList<ShelfTaskSnapshot> loadedTasks = loadTasks(weekNumber);

        if (loadedTasks != null) {

            if (storeGroups != null) {
                storeGroups.clear();
            }
            storeGroups = loadedTasks;

            if (originalGroups != null) {
                originalGroups.clear();
            }
            // A separate list, so clearing storeGroups at the next reload does not also empty it.
            originalGroups = new ArrayList<ShelfTaskSnapshot>(storeGroups);
        }

        adapter = new ExpandableListAdapter_Settings(getActivity(), this, storeGroups);
        // Sets the shared mode to assigned for every instance, matching the tab shown in bold.
        assignedMode = true;

    }


    @SuppressLint("DefaultLocale")
    @Override
    public boolean onQueryTextChange(String queryText) {
        // Filters on every keystroke, so the list follows the query as it is typed.
        noResultText.setVisibility(View.GONE);
        filterGroups(queryText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String queryText) {
        noResultText.setVisibility(View.GONE);
        filterGroups(queryText);
        searchView.clearFocus();
        // Returns false after filtering and clearing focus, so the SearchView still performs its
        // default submit handling.
        return false;
    }

    @Override
    public void onRightButtonClicked() {
        collapseSearchView();
        // Assigning nothing is skipped; the button is normally disabled in that case.
        if (selectedTasks.size() != 0) {
            submitAssignment();
        }
    }

    /**
     * Reloads the list of tasks of a week from the data store
     */
    public class LoadStoreListTask extends AsyncTask<Void, Void, ArrayList<ShelfTaskSnapshot>> {

        /**
         * Fragment whose dialog, adapter, list view and form are updated; the group lists replaced
         * in onPostExecute are the enclosing instance's fields.
         */
        private AssignmentManagerFragment fragment;
        /**
         * The week to load, fixed when the task is created.
         */
        int weekNumber;

        public LoadStoreListTask(AssignmentManagerFragment fragment, int weekNumber) {
            this.fragment = fragment;
            this.weekNumber = weekNumber;
        }

        @Override
        protected ArrayList<ShelfTaskSnapshot> doInBackground(Void... params) {
            Log.d("AssignmentManager", "LoadStoreListAyncTask: doInBackground....");

            ArrayList<ShelfTaskSnapshot> storeList;

            // The mode is read when the task runs, not when it was created.
            if (AssignmentManagerFragment.getAssignedMode()) {
                storeList = loadTasks(weekNumber);
            } else {
                storeList = loadTasksWithMasterId(weekNumber);
            }

            return storeList;
        }

        @Override
        protected void onPostExecute(ArrayList<ShelfTaskSnapshot> result) {
            super.onPostExecute(result);
            // A null result keeps the previous lists, but the adapter is still rebuilt from them.
            if (result != null) {

                if (storeGroups != null) {
                    storeGroups.clear();
                }
                storeGroups = result;

                if (originalGroups != null) {
                    originalGroups.clear();
                }

                // A copy, so the next reload's clear of storeGroups does not empty it.
                originalGroups = new ArrayList<ShelfTaskSnapshot>(storeGroups);
            }

            fragment.adapter = new ExpandableListAdapter_Settings(getActivity(), fragment, storeGroups);

            if (fragment.expandableListView != null) {
                fragment.expandableListView.setDividerHeight(0);
                fragment.expandableListView.setChildDivider(null);
                fragment.expandableListView.setAdapter(fragment.adapter);
                // Each reload disables Assign; selectedTasks itself is not cleared here.
                fragment.scanForm.rightButtonEnabled = false;
                notifySettings(fragment.scanForm);
            }

            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog covers the whole load.
            fragment.progressDialog = showProgressDialog(fragment.getActivity());
        }

    }

    // Saves the selected tasks, then reloads the week in the current mode; the reloaded list
    // replaces both group lists before onAssignmentSaved rebuilds the adapter.
    public class SaveAssignmentTask extends AsyncTask<ReportGroup, Integer, ArrayList<ShelfTaskSnapshot>> {

        private AssignmentManagerFragment fragment;
        int weekNumber = 0;

        public SaveAssignmentTask(AssignmentManagerFragment fragment) {
            this.fragment = fragment;
            // Reads the label on the UI thread at construction, so the reload uses the week on
            // screen when Assign was pressed.
            weekNumber = Integer.parseInt(weekNumberText.getText().toString());
        }

        @Override
        protected ArrayList<ShelfTaskSnapshot> doInBackground(ReportGroup... groups) {
            Log.d("AssignmentManager", "doInBackground....");
            ArrayList<ShelfTaskSnapshot> storeList;

            // Along with the user id, week and tasks, assignTasks also receives the current mode.
            fragment.assignmentRepository.assignTasks(fragment.getActivity().getApplicationContext(),
                    groups[0].getTitle(), groups[0].getCount(), groups[0].getItems(), getAssignedMode());

            // Reloads with the mode as it is when this line runs.
            if (getAssignedMode()) {
                storeList = loadTasks(weekNumber);
            } else {
                storeList = loadTasksWithMasterId(weekNumber);
            }

            return storeList;
        }

        @Override
        protected void onPostExecute(ArrayList<ShelfTaskSnapshot> result) {
            super.onPostExecute(result);

            // The result is used without a null check, unlike LoadStoreListTask.
            if (storeGroups != null) {
                storeGroups.clear();
            }

            storeGroups = result;
            if (originalGroups != null) {
                originalGroups.clear();
            }

            originalGroups = new ArrayList<ShelfTaskSnapshot>(storeGroups);

            // Must come after the lists are replaced, because it builds the new adapter from
            // storeGroups.
            fragment.onAssignmentSaved();
            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog before the save starts; onPostExecute dismisses it after
            // onAssignmentSaved has run.
            fragment.progressDialog = showProgressDialog(fragment.getActivity());
        }

    }

}

/*
 * Binds a list of ShelfTaskSnapshot groups to an expandable list. Each group row shows store
 * details and a task count, and each child row is bound from the DisplayConfig at the same index
 * in that group's tasks. getChildView picks one of two row layouts by position and reuses a
 * recycled view only when its holder kind matches. Each holder sits in its view's tag and also
 * acts as the checkbox's check and touch listener. Holders share the adapter's groups list and
 * write check changes straight into the selected flag of the task they point at. A change reaches
 * AssignmentManagerFragment.toggleSelection only after a touch on the checkbox has set the
 * holder's touched flag.
 */
package com.cysania.collection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.task.DisplayConfig;
import app.task.ShelfTaskSnapshot;

import com.cysania.collection.R;
import com.cysania.collection.ui.fragment.AssignmentManagerFragment;

import java.util.ArrayList;

/**
 * Adapter for an expandable list with one group per ShelfTaskSnapshot. A group's children are its
 * tasks list, one to one. Child 0 is always shown as the "select all" row, and every later child
 * is shown as a task row.
 */
public class ExpandableListAdapter_Settings extends BaseExpandableListAdapter {

    /**
     * The adapter reads this list on every call and never copies it. Each holder created or reused
     * by getChildView gets this same reference.
     */
    private ArrayList<ShelfTaskSnapshot> groups ;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Both holder kinds call toggleSelection on it when a user touch changes a checkbox.
     */
    private AssignmentManagerFragment fragment;

    public ExpandableListAdapter_Settings(Context context,
                                          AssignmentManagerFragment fragment, ArrayList<ShelfTaskSnapshot> groups) {
        this.fragment = fragment;
        this.groups = groups;
        this.context = context;
        // Fetched once and used for child rows. Group rows fetch their own inflater from context.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the adapter's own reference changes here. Holders already attached to views pick up the
     * new list when their rows are next bound.
     */
    public void setGroups(ArrayList<ShelfTaskSnapshot> mockGroups) {
        // notifyDataSetChanged is not called here, so rows already on screen keep their content
        // until the list binds them again.
        this.groups = mockGroups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child index is used directly as the tasks index, so index 0 returns the entry
        // that backs the "select all" row.
        ArrayList<DisplayConfig> chList = groups.get(groupPosition).tasks;
        return chList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which fits hasStableIds returning false.
        return childPosition;
    }

    /**
     * Works in two steps. It first picks a view whose holder kind matches the position: HEADER for
     * child 0, NORMAL for later children. It then binds text and check state from
     * tasks[groupPosition][childPosition]. A recycled view of the wrong kind is dropped and a
     * fresh layout is inflated, because the two layouts hold different views and the cast to the
     * other holder type would fail.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // At most one of taskHolder and selectAllHolder is set by the branches below, and the
        // binding step uses whichever one is set.
        ViewHolder holder = null;
        TaskHolder taskHolder = null;
        SelectAllHolder selectAllHolder = null;
        View childView = null;
        if (null == convertView) {

            // Child 0 uses the first-child layout, which holds the select-all checkbox and the
            // expand indicator.
            if (childPosition == 0) {
                selectAllHolder = new SelectAllHolder(fragment, groups);
                childView = inflater.inflate(R.layout.assignment_manager_first_child_layout, null);
                selectAllHolder.selectAllText = (TextView) childView.findViewById(R.id.selectAllTextView);
                selectAllHolder.expandIndicator=(ImageView) childView.findViewById(R.id.expandedInd);
                selectAllHolder.selectAllCheckBox = (CheckBox) childView.findViewById(R.id.selectAllCheckBox);
                // The holder listens to both check and touch events, so it can tell a user tap
                // apart from a setChecked call made during binding.
                selectAllHolder.selectAllCheckBox.setOnCheckedChangeListener(selectAllHolder);
                selectAllHolder.selectAllCheckBox.setOnTouchListener(selectAllHolder);
                selectAllHolder.groupPosition = groupPosition;
                selectAllHolder.childPosition = childPosition;
                childView.setTag(selectAllHolder);
            } else {
                taskHolder = new TaskHolder(fragment, groups);
                childView = inflater.inflate(R.layout.assignment_manager_child_layout, null);
                taskHolder.weeklyDisplayText = (TextView) childView.findViewById(R.id.assignmentManagerWeeklyDisplayTextBracketNum);
                taskHolder.taskNameText = (TextView) childView.findViewById(R.id.assignmentManagerTaskLongNameText);
                taskHolder.taskCheckBox = (CheckBox) childView.findViewById(R.id.assignmentManagerWeeklyDisplayCheckbox);
                taskHolder.assignedIcon = (ImageView) childView.findViewById(R.id.taskAssignedToEmp);
                taskHolder.taskCheckBox.setOnCheckedChangeListener(taskHolder);
                taskHolder.taskCheckBox.setOnTouchListener(taskHolder);
                taskHolder.groupPosition = groupPosition;
                taskHolder.childPosition = childPosition;
                childView.setTag(taskHolder);
            }

        } else {
            // The tag holds the holder that this method stored when the view was first built.
            holder = (ViewHolder) convertView.getTag();
            ViewHolder.ViewHolderType type = holder.getViewType();

            // A select-all view recycled for a task row cannot be reused, so a task row is built
            // from scratch.
            if (childPosition > 0 && type == ViewHolder.ViewHolderType.HEADER) {
                taskHolder = new TaskHolder(fragment, groups);
                childView = inflater.inflate(R.layout.assignment_manager_child_layout, null);
                taskHolder.weeklyDisplayText = (TextView) childView.findViewById(R.id.assignmentManagerWeeklyDisplayTextBracketNum);
                taskHolder.taskNameText = (TextView) childView.findViewById(R.id.assignmentManagerTaskLongNameText);
                taskHolder.taskCheckBox = (CheckBox) childView.findViewById(R.id.assignmentManagerWeeklyDisplayCheckbox);
                taskHolder.assignedIcon = (ImageView) childView.findViewById(R.id.taskAssignedToEmp);
                taskHolder.taskCheckBox.setOnCheckedChangeListener(taskHolder);
                taskHolder.taskCheckBox.setOnTouchListener(taskHolder);
                taskHolder.groupPosition = groupPosition;
                taskHolder.childPosition = childPosition;
                childView.setTag(taskHolder);

            } else if (childPosition == 0 && type == ViewHolder.ViewHolderType.NORMAL) {
                // This is the reverse case: a task view recycled for position 0 is replaced by a
                // new select-all row.
                selectAllHolder = new SelectAllHolder(fragment, groups);
                childView = inflater.inflate(R.layout.assignment_manager_first_child_layout, null);
                selectAllHolder.selectAllText = (TextView) childView.findViewById(R.id.selectAllTextView);
                selectAllHolder.expandIndicator=(ImageView) childView.findViewById(R.id.expandedInd);
                selectAllHolder.selectAllCheckBox = (CheckBox) childView.findViewById(R.id.selectAllCheckBox);
                selectAllHolder.selectAllCheckBox.setOnCheckedChangeListener(selectAllHolder);
                selectAllHolder.selectAllCheckBox.setOnTouchListener(selectAllHolder);
                selectAllHolder.groupPosition = groupPosition;
                selectAllHolder.childPosition = childPosition;
                childView.setTag(selectAllHolder);

            } else {

                if (childPosition == 0 && type == ViewHolder.ViewHolderType.HEADER) {
                    // The positions must be updated before the binding below. setChecked fires
                    // onCheckedChanged, which writes to tasks[groupPosition][childPosition].
                    selectAllHolder = (SelectAllHolder) holder;
                    // groups is refreshed as well, so a holder created before setGroups writes
                    // into the current list.
                    selectAllHolder.groups = groups;
                    selectAllHolder.groupPosition = groupPosition;
                    selectAllHolder.childPosition = childPosition;
                    childView = convertView;

                } else if (childPosition > 0 && type == ViewHolder.ViewHolderType.NORMAL) {
                    // The recycled view is a matching task row. Its holder is pointed at the new
                    // position before the binding below.
                    taskHolder = (TaskHolder) holder;
                    taskHolder.groups = groups;
                    taskHolder.groupPosition = groupPosition;
                    taskHolder.childPosition = childPosition;
                    childView = convertView;
                } else {
                    // Neither holder is set on this path, so the view is returned without being
                    // bound.
                    childView = convertView;
                }
            }

        }

        // From here the row is bound from the task at the same index it was built for.
        DisplayConfig ch = groups.get(groupPosition).tasks.get(childPosition);
        if (taskHolder != null) {
            if (ch.title != null) {
                taskHolder.taskNameText.setText(ch.title);
            } else {
                taskHolder.taskNameText.setText("");
            }
            // The task id is appended in parentheses. For title "Restock" and taskId 42 the label
            // reads "Restock (42)", and a null title gives " (42)".
            taskHolder.taskNameText.setText(taskHolder.taskNameText.getText().toString() + " (" + ch.taskId + ")");
            // This fires the holder's listener. touched is cleared first, so it only writes the
            // same value back to selected and does not notify the fragment.
            taskHolder.touched = false;
            if (ch.selected) {
                taskHolder.taskCheckBox.setChecked(true);
            } else {
                taskHolder.taskCheckBox.setChecked(false);
            }
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            if (ch.visible) {
                taskHolder.assignedIcon.setVisibility(View.VISIBLE);
            } else {
                taskHolder.assignedIcon.setVisibility(View.INVISIBLE);
            }
        } else if (selectAllHolder != null) {
            // The label comes from a string resource, not from the title of the index-0 task.
            selectAllHolder.selectAllText.setText(R.string.assignment_manager_select_all_tasks);
            selectAllHolder.touched = false;
            // The box mirrors the selected flag of the index-0 entry, which SelectAllHolder also
            // writes on each change.
            if (ch.selected) {
                selectAllHolder.selectAllCheckBox.setChecked(true);
            } else {
                selectAllHolder.selectAllCheckBox.setChecked(false);
            }
            // selectAllHolder is only set when childPosition is 0, so this branch always shows the
            // indicator.
            if(childPosition == 0){selectAllHolder.expandIndicator.setVisibility(View.VISIBLE);}else{selectAllHolder.expandIndicator.setVisibility(View.GONE);}
        }
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count includes the index-0 entry. A tasks list of size 5 gives the select-all row
        // plus 4 task rows.
        int childCount = groups.get(groupPosition).tasks.size();
        return childCount;
    }

    @Override
    public Object getGroup(int arg0) {
        return groups.get(arg0);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds the group header: store name and number, a city and state line, a task count, a
     * completed marker, and an arrow and background that depend on isExpanded and on whether the
     * group has tasks.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ShelfTaskSnapshot group = ((ShelfTaskSnapshot) getGroup(groupPosition));
        String storeName = group.storeName;
        int count = group.tasks.size();
        String taskCount;
        // The first child is the "select all" row, so it is not counted as a task
        if(count > 0){
            // For 5 entries this shows 4. An empty list shows 0 rather than -1.
            taskCount = Integer.toString(count - 1);
        }else{
            taskCount = Integer.toString(count);
        }
        if (convertView == null) {

            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated without a parent, so layout_* attributes on the layout's root
            // element are ignored.
            convertView = inf.inflate(R.layout.assignment_manager_group_layout,
                    null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.storeName);
        tv.setText(storeName);

        tv = (TextView) convertView.findViewById(R.id.storeNumber);
        // String.valueOf turns the number into text. An int passed straight to setText would be
        // taken as a string resource id.
        tv.setText(String.valueOf(group.storeNumber));
        tv = (TextView) convertView.findViewById(R.id.storeAddress1);
        tv.setText(storeName);
        // cityAndState and state are merged into one line. If both are present the result is "A" +
        // separator + " " + "B". If only one is present, that one is used. If neither is present,
        // the line is empty.
        String cityAndState="";
        String state="";
        // Null and empty strings are both treated as absent.
        if(group.city != null && group.city.length()>0){
             cityAndState=group.city;
        }
        if(group.state != null && group.state.length() > 0 ){
             state=group.state;
        }
        if(cityAndState == ""){cityAndState=state;}
        else if(state != ""){
            cityAndState+=context.getResources().getString(R.string.comma_seperator)+" "+state;
        }
        tv = (TextView) convertView.findViewById(R.id.storeAddress2);
        if(cityAndState!=null) {
            tv.setText(cityAndState);
        }
        tv = (TextView) convertView.findViewById(R.id.tasksCount);
        // For example, 5 entries give "4 " followed by the text_tasks string.
        tv.setText(taskCount+" "+context.getResources().getString(R.string.text_tasks));
        ImageView taskCompleteIcon = (ImageView) convertView.findViewById(R.id.userTaskImg);
        // completed only controls this icon's visibility. INVISIBLE keeps the icon's space in the
        // layout.
        if (group.completed) {
            taskCompleteIcon.setVisibility(View.VISIBLE);
        } else {
            taskCompleteIcon.setVisibility(View.INVISIBLE);
        }
        ImageView groupIndImage = (ImageView) convertView.findViewById(R.id.groupIndImage);
        // The background is reset first so that a recycled view from an expanded group does not
        // keep the expanded look when this group has no tasks.
        convertView.setBackgroundResource(R.drawable.container_assignment_mngr_collapse);

        if(group.tasks.size() > 0) {
            if (isExpanded) {
                groupIndImage.setImageResource(R.drawable.black_arrow_down);
                convertView.setBackgroundResource(R.drawable.container_assignment_mngr_expand);
            } else {
                groupIndImage.setImageResource(R.drawable.next_arrow_new);
                convertView.setBackgroundResource(R.drawable.container_assignment_mngr_collapse);
            }
        } else {
            // An empty group shows no arrow and keeps the collapse background set above.
            groupIndImage.setImageDrawable(null);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not follow an item when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Every child row can be selected, including the select-all row.
        return true;
    }

    /**
     * The common base lets getChildView read the kind of a recycled row's holder before it casts
     * the holder.
     */
    private static abstract class ViewHolder {
        public enum ViewHolderType {
            HEADER, NORMAL
        }

        public abstract ViewHolderType getViewType();
    }

    /**
     * Holder for the child-0 row. Its check state is stored in the selected flag of
     * tasks[groupPosition][0].
     */
    private static class SelectAllHolder extends ViewHolder implements
            CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
        public TextView selectAllText;
        private ImageView expandIndicator;
        public CheckBox selectAllCheckBox;
        public int groupPosition;
        public int childPosition;
        private AssignmentManagerFragment fragment;
        private ArrayList<ShelfTaskSnapshot> groups;
        /**
         * onTouch sets this flag and onCheckedChanged clears it once it reports a change, so one
         * touch produces at most one toggleSelection call.
         */
        private boolean touched = false;

        public SelectAllHolder(AssignmentManagerFragment fragment, ArrayList<ShelfTaskSnapshot> groups) {
            this.fragment = fragment;
            this.groups = groups;

        }

        @Override
        public ViewHolderType getViewType() {
            return ViewHolderType.HEADER;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The check state is stored on the entry at index 0 before anyone is notified, so the
            // model matches the box.
            groups.get(groupPosition).tasks.get(childPosition).selected = isChecked;
            // Only notify the fragment for changes made by the user's touch
            if (touched) {
                touched = false;
                // The holder's own groups list is passed. getChildView refreshes that reference
                // each time it reuses the holder.
                fragment.toggleSelection(groupPosition, childPosition, groups);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Set on every touch event, including ACTION_CANCEL. Returning false leaves the event
            // unconsumed, so the checkbox still handles the touch and toggles.
            touched = true;
            return false;
        }
    }

    /**
     * Holder for child rows 1 and up. It uses the same touch-gated notification as
     * SelectAllHolder.
     */
    private static class TaskHolder extends ViewHolder implements
            CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
        public TextView weeklyDisplayText;
        public TextView taskNameText;
        public CheckBox taskCheckBox;
        public ImageView assignedIcon;
        public int groupPosition;
        public int childPosition;
        private AssignmentManagerFragment fragment;
        /**
         * Cleared by the binder before each setChecked call, and by onCheckedChanged once it has
         * notified the fragment.
         */
        private boolean touched = false;
        private ArrayList<ShelfTaskSnapshot> groups;

        public TaskHolder(AssignmentManagerFragment fragment, ArrayList<ShelfTaskSnapshot> groups) {
            this.fragment = fragment;
            this.groups = groups;
        }

        @Override
        public ViewHolderType getViewType() {
            return ViewHolderType.NORMAL;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Exceptions from the lookups are caught and printed, so a failed write does not
            // propagate out of the checkbox's change callback.
            try {
                // childPosition may refer to a row from an earlier binding. The size check skips
                // writing when the index is past the end of tasks.
                if (childPosition < groups.get(groupPosition).tasks
                        .size()) {
                    groups.get(groupPosition).tasks
                            .get(childPosition).selected = isChecked;
                    if (touched) {
                        touched = false;
                        fragment.toggleSelection(groupPosition, childPosition, groups);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A cancelled gesture clears the flag. For example, ACTION_DOWN sets it to true and a
            // following ACTION_CANCEL sets it back to false, so the next check change made by
            // binding is not reported as a user change.
            touched = event.getActionMasked() != MotionEvent.ACTION_CANCEL;
            return false;
        }
    }
}

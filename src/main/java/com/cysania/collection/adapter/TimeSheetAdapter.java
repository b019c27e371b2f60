/*
 * Adapts a list of store groups for an expandable list. Each group row shows a store's name, its
 * address and two hour totals, and each group's children are that store's task rows. The
 * second-to-last child of every group is shown as a travel time row instead of a task row. When
 * editing is enabled, tapping that row opens an hours-and-minutes picker that checks the choice
 * against a configured limit. A valid change is written back into the child entry, the action
 * bar's right button is enabled, and the fragment is marked unsaved. Task rows that carry pay data
 * open a dialog listing pay type counts.
 */
package com.cysania.collection.adapter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import actionbar.ActionBarConfig;
import app.camera.DialogHelper;
import app.config.ItemGroup;
import app.config.ProductInfo;
import app.task.KeyValue;
import app.task.TaskManager;

import collection.config.CollectionConfigManager;

import com.cysania.collection.R;
import com.cysania.collection.ui.fragment.TimeSheetFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Group positions index into groups, and child positions index into that group's entries, so every
 * lookup below needs both positions to be within range of the current list.
 */
public class TimeSheetAdapter extends BaseExpandableListAdapter {
    private ArrayList<ItemGroup> groups;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Action bar model whose rightButtonEnabled flag is set to true once a travel time change is
     * saved.
     */
    private ActionBarConfig timeSheetModel = null;
    /**
     * Held weakly so the adapter does not keep the fragment alive; it is checked for null before
     * being marked unsaved.
     */
    private WeakReference<TimeSheetFragment> fragmentRef = null;
    /**
     * A single picker dialog shared by all travel time rows, so opening a new picker first
     * dismisses any picker still showing.
     */
    private TimePickerDialog timePickerDialog = null;
    /**
     * Child count of the group last passed to getChildType; getChildView reads it to decide which
     * layout to inflate for a new row.
     */
    private int groupChildCount;

    /**
     * When false, travel time rows get no click listener, so the picker can never be opened.
     */
    private boolean editable = true;

    public TimeSheetAdapter(Activity act, ArrayList<ItemGroup> groups, InputMethodManager imm,
                            ActionBarConfig modified, TimeSheetFragment fragment, boolean isEditable) {
        this.groups = groups;
        this.activity = act;
        inflater = LayoutInflater.from(act);
        this.timeSheetModel = modified;
        fragmentRef = new WeakReference<>(fragment);
        this.editable = isEditable;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getEntries().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not treat an id
        // as the same row after the data changes.
        return childPosition;
    }

    // The second-to-last child of each group is the travel time row
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Stored as a side effect so getChildView can pick the matching layout; this relies on the
        // list asking for a child's type before it asks for that child's view.
        groupChildCount = groups.get(groupPosition).getEntries().size();
        // With 5 entries, child 3 makes 3 + 2 == 5, so it is the travel time type; children 0, 1,
        // 2 and 4 are task rows.
        if (groups.get(groupPosition).getEntries().size() == (childPosition + 2)) {
            return ChildViewHolder.ChildViewType.VUF.ordinal();
        } else {
            return ChildViewHolder.ChildViewType.NON_VUF.ordinal();
        }
    }

    @Override
    public int getChildTypeCount() {
        // Two view types let the list recycle travel time rows and task rows separately, so a
        // convertView passed in already matches this child's type.
        return ChildViewHolder.ChildViewType.values().length;
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            // Uses the same second-to-last test as getChildType, but against the stored count
            // rather than this group's own size.
            if ((groupChildCount - 2) == childPosition) {
                convertView = createTravelTimeView(convertView, parent, groupPosition, childPosition);
            } else {
                convertView = createTaskView(convertView, parent);
            }
        }

        // Each holder reports its own type, so a recycled view is bound as whatever layout it was
        // created with.
        ChildViewHolder.ChildViewType viewType = ((ChildViewHolder)convertView.getTag()).getViewType();

        switch (viewType) {
            case VUF: {
                TravelTimeViewHolder holder = (TravelTimeViewHolder)convertView.getTag();
                // Positions are refreshed on every bind because recycled rows move, and the click
                // handler uses them to find the entry to edit.
                holder.childPosition = childPosition;
                holder.groupPosition = groupPosition;
                bindTravelTimeView(holder, groupPosition, childPosition);
                break;
            }
            case NON_VUF: {
                TaskViewHolder holder = (TaskViewHolder)convertView.getTag();
                bindTaskView(convertView, holder, groupPosition, childPosition);
                break;
            }
        }
        return convertView;
    }


    private View createTaskView(View convertView, ViewGroup parent) {
        TaskViewHolder holder = new TaskViewHolder();
        convertView = inflater.inflate(R.layout.timesheet_instore_expadapter_task_details, parent, false);
        holder.taskNameText = (TextView)convertView.findViewById(R.id.task_Name);
        holder.collectionTimeText = (TextView)convertView.findViewById(R.id.collection_Time);
        holder.childImageView = (ImageView)convertView.findViewById(R.id.childImage);

        holder.payCountImageView = (ImageView)convertView.findViewById(R.id.payCountImage);

        convertView.setTag(holder);
        return convertView;
    }

    private void bindTaskView(View convertView, TaskViewHolder holder, int groupPosition, int childPosition) {
        ProductInfo childItem = groups.get(groupPosition).getEntries().get(childPosition);
        // The UPC field is shown as the task name, and the description field is shown as the
        // collection time.
        holder.taskNameText.setText(childItem.getUpc());

        // A row whose name is "Total", compared without regard to case, gets a gray background;
        // every other row is reset to white so that a recycled Total row does not stay gray.
        if (childItem.getUpc().equalsIgnoreCase("Total")) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.color_gray));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
        }
        holder.collectionTimeText.setText(childItem.getDescription());

        // The child image is shown only on the first child of a group.
        if (childPosition == 0) {
            holder.childImageView.setVisibility(View.VISIBLE);
        } else {
            holder.childImageView.setVisibility(View.GONE);
        }

        //bind pay type and count
        String scommaPayCount = childItem.getCode();
        // Pay counts are shown only when the category is set and the code string is non-empty; the
        // click dialog parses that code.
        if (childItem.getCategory() != null && scommaPayCount != null && scommaPayCount.length()>0) {
            convertView.setOnClickListener(new PayTypeClickListener(activity, childItem));
            holder.payCountImageView.setVisibility(View.VISIBLE);
        } else {
            holder.payCountImageView.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from opening the dialog of the entry it
            // used to show.
            convertView.setOnClickListener(null);
        }
    }


    private View createTravelTimeView(View convertView, ViewGroup parent, int groupPosition, int childPosition) {
        // The holder keeps a weak reference to this adapter so that its click and picker callbacks
        // can reach the groups, the activity and the shared dialog.
        TravelTimeViewHolder holder  = new TravelTimeViewHolder(this);
        convertView = inflater.inflate(R.layout.timesheet_instore_travel_time_details, parent, false);
        final View travelTimeLayout = (LinearLayout)convertView.findViewById(R.id.travel_time_layout);

        holder.hoursText = (TextView)convertView.findViewById(R.id.hours_travel_time);
        holder.clockImage = (ImageView)convertView.findViewById(R.id.travel_time_clock);
        holder.expectedTravelTimeText = (TextView)convertView.findViewById(R.id.expectedTravelTime);
        holder.childPosition = childPosition;
        holder.groupPosition = groupPosition;

        // When not editable, the layout gets no listener and the clock image keeps whatever
        // visibility the layout gives it.
        if (editable) {
            travelTimeLayout.setOnClickListener(holder);
            holder.clockImage.setVisibility(View.VISIBLE);
        }
        convertView.setTag(holder);
        return convertView;
    }

    private void bindTravelTimeView(TravelTimeViewHolder holder, int groupPosition, int childPosition) {
        ProductInfo childItem = groups.get(groupPosition).getEntries().get(childPosition);
        String minutesText = childItem.getDescription();

        // The group's summary string is shown as the expected travel time next to the entered
        // value.
        String timeString = groups.get(groupPosition).getSummary();
        holder.expectedTravelTimeText.setText("(Expected - " +  timeString + " )");

        // The description holds the travel time in whole minutes as text, and an empty string
        // means no time has been entered yet.
        if (!minutesText.equals("")) {
            int travelMin = Integer.parseInt(minutesText);
            // Minutes are split into h:mm; for example, 75 gives 1:15 and 65 gives 1:05, because
            // minutes under 10 get a leading zero.
            int travelHour = travelMin/60;
            int travelMinute = travelMin%60;
            if (travelMinute < 10) {
                holder.hoursText.setText(travelHour + ":0" + travelMinute);
            } else {
                holder.hoursText.setText(travelHour+":"+travelMinute);
            }
        } else {
            holder.hoursText.setText("--:--");
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getEntries().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, matching the child ids.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition,
                             final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters of the group layout are not
            // applied from the list.
            convertView = inflater.inflate(R.layout.timesheet_group_layout,
                    null);
            holder = new GroupViewHolder();
            holder.storeNameText = (TextView) convertView.findViewById(R.id.storeNameTextView);
            holder.storeAddressText = (TextView) convertView.findViewById(R.id.storeAddressTextView);
            holder.totalHrsText = (TextView) convertView.findViewById(R.id.totalHrsValueTextView);
            holder.vufHrsText = (TextView) convertView.findViewById(R.id.vufHrsValueTextView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder)convertView.getTag();
        }

        final ItemGroup item = groups.get(groupPosition);
        holder.storeNameText.setText(item.getName());

        // Tags are read as three address parts by index, so the array needs at least three
        // elements; null parts are skipped.
        String[] addresses = item.getTags();
        String addressString="";
        String line1 = addresses[0];
        String locality = addresses[1];
        String addressText = addresses[2];
        // The parts are joined as first line, a newline, then locality and the third part
        // separated by a space; for example, "1 Main St", "Springfield", "IL" becomes "1 Main
        // St\nSpringfield IL".
        if (line1!=null) {
            addressString = addressString+line1;
        }

        if (locality!=null) {
            addressString = addressString+"\n"+ locality;
        }
        if (addressText!=null) {
            addressString = addressString+" "+ addressText;
        }

        holder.storeAddressText.setText(addressString);
        // The group's code is shown as total hours, and its category is shown as travel hours.
        holder.totalHrsText.setText(item.getCode());
        holder.vufHrsText.setText(item.getCategory());

        ImageView indicator = (ImageView)convertView.findViewById(R.id.groupDownArrow);

        // The arrow and background change with the expanded state, so a recycled group view always
        // matches its current state.
        if (isExpanded) {
            indicator.setImageResource(R.drawable.black_arrow_down);
            convertView.setBackgroundResource(R.drawable.container_timesheet_expand);
        } else {
            indicator.setImageResource(R.drawable.next_arrow_new);
            convertView.setBackgroundResource(R.drawable.container_timesheet_collapse);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Positions are not stable ids, so the list does not assume a row keeps its identity
        // across data changes.
        return false;
    }

    /**
     * Replaces the backing list without notifying the list, so views refresh only when the caller
     * triggers a data change.
     */
    public void setGroups(ArrayList<ItemGroup> groups2) {
        groups = groups2;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; taps are handled by listeners set directly
        // on the row views.
        return false;
    }


    private static class GroupViewHolder {
        TextView storeNameText = null;
        TextView storeAddressText = null;
        TextView totalHrsText = null;
        TextView vufHrsText = null;
    }

    /**
     * Stored as each child view's tag so that getChildView can tell which binding a recycled view
     * needs.
     */
    private static abstract class ChildViewHolder {
        public enum ChildViewType {
            VUF,
            NON_VUF
        }
        public abstract ChildViewType getViewType();

    }

    private static class TaskViewHolder extends ChildViewHolder {
        TextView taskNameText = null;
        TextView collectionTimeText = null;
        ImageView childImageView = null;
        ImageView payCountImageView = null;
        private TaskViewHolder() {

        }

        @Override
        public ChildViewType getViewType() {
            return ChildViewType.NON_VUF;
        }
    }

    /**
     * Acts as both the view holder and the click listener for a travel time row, and it keeps the
     * picker state for that row.
     */
    private static class TravelTimeViewHolder extends ChildViewHolder
            implements View.OnClickListener {
        private ImageView clockImage;
        int groupPosition;
        int childPosition;
        public TextView expectedTravelTimeText ;
        /**
         * Last time chosen within the limit, in minutes; saveTravelTime writes this value back to
         * the entry.
         */
        private int selectedMinutes = 0;
        private TextView hoursText = null;
        private boolean withinLimit = true;
        /**
         * A default of 180 minutes, which is replaced by the configured limit each time a picker
         * dialog is built.
         */
        int maxTravelMinutes = 3*60;
        private WeakReference<TimeSheetAdapter> adapterRef = null;
        /**
         * Time shown when the picker opened; choosing the same time again skips the save.
         */
        private int originalMinutes = 0;
        public TravelTimeViewHolder(TimeSheetAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onClick(View view) {
            // Reads the activity and groups from the adapter at click time so that it edits the
            // adapter's current data.
            showTimePicker(adapterRef.get().activity, adapterRef.get().groups);
        }

        private void showTimePicker(Activity activity, ArrayList<ItemGroup> groups) {
            ProductInfo childItem = groups.get(groupPosition).getEntries().get(childPosition);
            String minutesText = childItem.getDescription();
            int selectedHour = 0;
            int selectedMin = 0;
            // The picker starts at the stored time, or at 0:00 if none is stored; for example,
            // "130" opens it at 2:10.
            if (!minutesText.equals("")) {
                int travelMin = Integer.parseInt(minutesText);
                selectedHour = travelMin/60;
                selectedMin = travelMin%60;
            }

            // Only one picker is kept, so a picker that is still showing is closed before a new
            // one replaces it.
            if (adapterRef.get().timePickerDialog!=null && adapterRef.get().timePickerDialog.isShowing()) {
                adapterRef.get().timePickerDialog.dismiss();
            }
            // Opened in 24-hour mode so that the hour field reads as a duration from 0 to 23.
            adapterRef.get().timePickerDialog = new HoursMinutesPickerDialog(activity,
                    0, new TravelTimeSetListener(), selectedHour, selectedMin, true);
            adapterRef.get().timePickerDialog.setTitle("Select Hours and Minutes");
            adapterRef.get().timePickerDialog.show();
            withinLimit = false;
        }


        /**
         * Writes selectedMinutes into the entry's description as text, which is the same field
         * bindTravelTimeView parses on the next bind.
         */
        public void saveTravelTime() {
            if (adapterRef.get()!=null) {
                ProductInfo childItem = adapterRef.get().groups.get(groupPosition)
                        .getEntries().get(childPosition);
                childItem.setDescription(""+ selectedMinutes);

                //enable save button
                adapterRef.get().activity.findViewById(R.id.actionBarRightButton).setEnabled(true);
                // Both the visible button and the model's flag are enabled, so a rebuilt action
                // bar keeps the save button enabled.
                adapterRef.get().timeSheetModel.rightButtonEnabled = true;
                if (adapterRef.get().fragmentRef.get()!=null) {
                    adapterRef.get().fragmentRef.get().setUnsaved(true);
                }
            }
        }

        @Override
        public ChildViewType getViewType() {
            return ChildViewType.VUF;
        }

        /**
         * A time picker that records the starting minutes and loads the travel time limit whenever
         * it is created.
         */
        private class HoursMinutesPickerDialog extends TimePickerDialog {

            public HoursMinutesPickerDialog(Context context, int i, TimePickerDialog.OnTimeSetListener timeSetListener, int hour,
                                            int minute, boolean is24Hr) {
                super (context, i, timeSetListener, hour, minute, is24Hr);
                // Stored in the enclosing holder so that onTimeSet can compare the chosen time
                // against where the picker started.
                originalMinutes = hour*60+minute;
                // The limit is read in minutes from the collection config and replaces the default
                // of 180.
                maxTravelMinutes = CollectionConfigManager.getInstance(context).getTravelTimeLimit();
            }

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                super.onTimeChanged(view, hourOfDay, minute);
                int totalSelectedMintues = (hourOfDay*60) + minute;
                Log.d("TimeSheetAdapter", "selected minutes are = " + totalSelectedMintues);
                // Replaces the title while the user scrolls, and onTimeSet sets the title to the
                // chosen time after a valid change.
                adapterRef.get().timePickerDialog.setTitle(R.string.title_time_selection);
            }
        }


        // Receives the time chosen in the picker
        private class TravelTimeSetListener implements TimePickerDialog.OnTimeSetListener {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                // For example, choosing 2 hours and 30 minutes gives 150 minutes, which passes a
                // limit of 180.
                int totalSelectedMintues = (hourOfDay*60) + min;
                // A value equal to the limit is accepted, and only values above it are rejected.
                if (totalSelectedMintues <= maxTravelMinutes) {
                    withinLimit = true;
                } else {
                    withinLimit = false;
                }
                if (!withinLimit) {
                    // Pressing OK reopens the same picker so that the user can choose again; the
                    // rejected value is not saved.
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            adapterRef.get().timePickerDialog.show();
                        }
                    };

                    // The limit is fetched again here in minutes, then converted to whole hours
                    // for the message.
                    int travelTimeLimitHours = CollectionConfigManager.getInstance(
                            adapterRef.get().activity).getTravelTimeLimit();

                    // Integer division drops any remainder, so a limit of 150 minutes is shown as
                    // 2 hours.
                    travelTimeLimitHours /= 60;
                    String travelHours = travelTimeLimitHours + " ";
                    DialogHelper.showOkDialogMixed(adapterRef.get().activity, R.string.travel_time_selection_title,
                            String.format(adapterRef.get().activity.getResources()
                                    .getString(R.string.travel_time_selection_msg), travelHours), okListener, null);

                    withinLimit = false;
                } else {
                    // Recorded even when the time is unchanged, though the save only happens when
                    // the time differs from where the picker started.
                    selectedMinutes =  totalSelectedMintues;
                    // if there is no change in time, nothing needs to be saved
                    if (originalMinutes == selectedMinutes) {
                        Log.d("TimeSheetAdapter", "$$$$ there is no change in time so no need to save anything");
                    } else {
                        // Formats h:mm with a leading zero for minutes under 10, the same way
                        // bindTravelTimeView does, so the row matches what a rebind would show.
                        if (min < 10) {
                            hoursText.setText(hourOfDay + ":0" + min);
                            adapterRef.get().timePickerDialog.setTitle(hourOfDay + ":0" + min);
                        } else {
                            hoursText.setText(hourOfDay + ":" + min);
                            adapterRef.get().timePickerDialog.setTitle(hourOfDay + ":" + min);
                        }
                        // The row text is updated first, then the value is written back to the
                        // entry and the screen is marked as having unsaved changes.
                        saveTravelTime();
                    }
                }
            }

        }
    }

    /**
     * Shows the pay type breakdown for a task entry, using the entry's code string and the pay
     * type names from the task manager.
     */
    private static class PayTypeClickListener implements View.OnClickListener {
        private ProductInfo childItem;
        private Context context;

        public PayTypeClickListener(Context act, ProductInfo item) {
            this.context = act;
            this.childItem = item;
        }

        @Override
        public void onClick(View view) {
            // Maps each numeric pay type id to its display name.
            HashMap<Integer, String> payTypes = TaskManager.getInstance().getPayTypes();
            ArrayList<KeyValue> payTypeCountList = new ArrayList<>();
            //extract pay type and count, entries look like "typeId:count" separated by "_"
            String[] payCountEntries = childItem.getCode().split("_");

            // For example, the code "3:2_5:1" gives two entries: type 3 with a count of 2, and
            // type 5 with a count of 1. Each entry must contain a colon followed by an integer.
            for(int i=0;i<payCountEntries.length;i++){
                String[] payCount = payCountEntries[i].split(":");
                // The label is null when the id is not present in the pay types map.
                String payType = payTypes.get(Integer.parseInt(payCount[0]));
                KeyValue kv = new KeyValue();
                kv.label = payType;
                // The count is the part after the first colon, and any further colon-separated
                // parts are ignored.
                kv.amount = Integer.parseInt(payCount[1]);
                payTypeCountList.add(kv);
                Log.d("TimeSheetAdapter",  "TimeSheet: payTypeName=" + kv.label + ": count=" + kv.amount);
            }

            // The dialog is titled with the entry's UPC, the same text shown as the task name, and
            // lists the counts in the order they appear in the code.
            DialogHelper.showPayTypeCountDialog(context, childItem.getUpc(), payTypeCountList);

        }
    }


}

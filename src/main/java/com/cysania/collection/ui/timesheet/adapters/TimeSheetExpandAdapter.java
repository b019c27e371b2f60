/*
 * Feeds an ExpandableListView with timesheet data. Each group is a TimeSheetData whose entries are
 * TimeSheetRow objects; rows titled "ChildHeader" render as column headers and the rest as time
 * entries. setGroups must be called before the list asks for counts, since groups starts null.
 * Activity labels are read once from TimeSheetManager at construction and looked up by code for
 * header rows. Red and "--:--" states compare against the static TimeSheetUtils.regularMinutes on
 * each bind.
 */
package com.cysania.collection.ui.timesheet.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.TimeTrackingUtil;
import app.timesheet.TimeSheetData;
import app.timesheet.TimeSheetManager;
import app.timesheet.TimeSheetRow;

import com.cysania.collection.R;
import com.cysania.collection.ui.timesheet.TimeSheetUtils;

import app.model.ActivityItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TimeSheetExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Set by setGroups as a direct reference; after a change, the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    private ArrayList<TimeSheetData> groups;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Activity code and name pairs captured at construction; findLabel searches only this list.
     */
    private ArrayList<ActivityItem> labels;

    public TimeSheetExpandAdapter(Context bContext) {
        context = bContext;
        inflater = LayoutInflater.from(context);
        labels = TimeSheetManager.getInstance().getItemsList();
    }


    /**
     * Linear search for the name of the activity with the given code. With duplicate codes the
     * last match wins, and an unknown code returns null, which a TextView shows as empty text.
     */
    private String findLabel(String code) {
        String label = null;

        for (ActivityItem item : labels) {
            if (item.code.equals(code)) {

                label = item.name;
            }
        }

        return label;
    }


    public void setGroups(ArrayList<TimeSheetData> groups) {
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).entries.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The type must match the holder built in getChildView, so a recycled view of one kind is
     * never handed to a row of the other. The values are the ChildViewType ordinals 0 and 1, which
     * is why getChildTypeCount returns 2.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (groups.get(groupPosition).entries.get(childPosition).title.contentEquals("ChildHeader")) {
            return ChildViewHolder.ChildViewType.CHILD_HEADER.ordinal();
        }

        return ChildViewHolder.ChildViewType.CHILD_ITEM.ordinal();
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Inflates and tags a holder only when no recycled view is given; the tag's getViewType then
     * picks the binding branch. The holder's indices are reset on each bind because a recycled
     * view can move to another position.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        View v = convertView;

        if (v == null) {
            if (groups.get(groupPosition).entries.get(childPosition).title.contentEquals("ChildHeader")) {
                v = inflater.inflate(R.layout.timesheet_child_header_layout, parent, false);
                ChildHeaderHolder viewHolder = new ChildHeaderHolder();
                viewHolder.timeTypeView = (TextView) v.findViewById(R.id.timeType);
                viewHolder.mileageView = (TextView) v.findViewById(R.id.mileage);
                viewHolder.minutesView = (TextView) v.findViewById(R.id.minutes);
                viewHolder.childIndex = childPosition;
                viewHolder.groupIndex = groupPosition;
                v.setTag(viewHolder);
            } else {
                v = inflater.inflate(R.layout.timesheet_child_item_layout, parent, false);
                ChildItemHolder viewHolder = new ChildItemHolder();
                viewHolder.timeTypeView = (TextView) v.findViewById(R.id.timeType);
                viewHolder.mileageView = (TextView) v.findViewById(R.id.mileage);
                viewHolder.minutesView = (TextView) v.findViewById(R.id.minutes);
                viewHolder.childIndex = childPosition;
                viewHolder.groupIndex = groupPosition;
                v.setTag(viewHolder);
                // use convertView to store ChildItemHolder
            }
        }
        ChildViewHolder viewHolder =(ChildViewHolder)v.getTag();
        ChildViewHolder.ChildViewType viewType=viewHolder.getViewType();
        switch(viewType) {
            case CHILD_HEADER:
                ChildHeaderHolder headerHolder=(ChildHeaderHolder)v.getTag();
                headerHolder.groupIndex=groupPosition;
                headerHolder.childIndex=childPosition;
                // Header text is the label for the row's description code. TW headers title the
                // middle column Mileage; other codes show NA there.
                String timeType = findLabel(groups.get(groupPosition).entries.get(childPosition).description);
                headerHolder.timeTypeView.setText(timeType);
                if (groups.get(groupPosition).entries.get(childPosition).description.contentEquals("TW")) {
                    headerHolder.mileageView.setText("Mileage");
                    headerHolder.minutesView.setText("Total");
                } else {
                    headerHolder.mileageView.setText("NA");
                    headerHolder.minutesView.setText("Total");
                }

                try {
                    // BR and ML headers get a red asterisk before the label, rendered through
                    // Html.fromHtml.
                    if (groups.get(groupPosition).entries.get(childPosition).description.contentEquals("BR")
                            || groups.get(groupPosition).entries.get(childPosition).description.contentEquals("ML")) {
                        String flagText = "<font color=#FF0000>*</font>" + timeType;
                        headerHolder.timeTypeView.setText(Html.fromHtml(flagText));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case CHILD_ITEM:
                ChildItemHolder itemHolder=(ChildItemHolder)v.getTag();
                itemHolder.groupIndex=groupPosition;
                itemHolder.childIndex=childPosition;
                // Uses a 12-hour clock with an AM/PM marker in the default locale; 2:05 PM shows
                // as 02:05 PM.
                DateFormat formatter = new SimpleDateFormat("hh:mm a");
                Calendar calendarOne = Calendar.getInstance();
                // Item rows map their fields this way: id holds the start instant, startTime the
                // end instant, endTime the mileage, and status the minutes.
                calendarOne.setTimeInMillis(groups.get(groupPosition).entries.get(childPosition).id);
                String startTime = formatter.format(calendarOne.getTime());
                Calendar calendarTwo = Calendar.getInstance();
                long endTimeValue=groups.get(groupPosition).entries.get(childPosition).startTime;
                calendarTwo.setTimeInMillis(endTimeValue);
                String endTime=formatter.format(calendarTwo.getTime());
                int totalMinutes = groups.get(groupPosition).entries.get(childPosition).status;
                // An end of -1 marks an entry that is still open; that case, and minutes at or
                // above regularMinutes, both show a red label with --:-- as the end.
                if (groups.get(groupPosition).entries.get(childPosition).startTime == -1 || totalMinutes >= TimeSheetUtils.regularMinutes) {
                    itemHolder.timeTypeView.setTextColor(Color.RED);
                    endTime = "--:--";
                } else {
                    itemHolder.timeTypeView.setTextColor(context.getResources().getColor(R.color.blue));
                }
                long duration=groups.get(groupPosition).entries.get(childPosition).endTime;
                // Bold marks an entry whose end falls on a different calendar day from its start,
                // such as 11:30 PM to 12:15 AM; both branches set the same text.
                if ((endTimeValue!=-1)&& (!TimeTrackingUtil.isSameDay(calendarOne,calendarTwo))){
                    itemHolder.timeTypeView.setText(startTime + " to " + endTime);
                    itemHolder.timeTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else {
                    itemHolder.timeTypeView.setText(startTime + " to " + endTime);
                    itemHolder.timeTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                // Show mileage when it is set
                if (groups.get(groupPosition).entries.get(childPosition).endTime > 0) {
                    itemHolder.mileageView.setText(duration + "");
                    itemHolder.mileageView.setTextColor(context.getResources().getColor(R.color.blue));
                    itemHolder.mileageView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    itemHolder.mileageView.setText("-");
                    itemHolder.mileageView.setTextColor(context.getResources().getColor(R.color.blue));
                    itemHolder.mileageView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                // Converts minutes to HH:MM, so 135 gives 02:15 and 45 gives 00:45; at or above
                // regularMinutes the cell shows --:-- instead.
                int hours=0, mins=0;
                if (totalMinutes >= 60) {
                    hours = totalMinutes / 60;
                    mins = totalMinutes % 60;
                } else {
                    mins = totalMinutes;
                }
                if (totalMinutes >= TimeSheetUtils.regularMinutes) {
                    itemHolder.minutesView.setText("--:--");
                } else {
                    itemHolder.minutesView.setText(String.format("%02d", hours) + ":" + String.format("%02d", mins));
                }

                // BR and ML minutes are shown in red, matching the asterisk on their header.
                if (groups.get(groupPosition).entries.get(childPosition).description.contentEquals("BR")
                        || groups.get(groupPosition).entries.get(childPosition).description.contentEquals("ML")) {
                    itemHolder.minutesView.setTextColor(context.getResources().getColor(R.color.color_red));
                } else {
                    itemHolder.minutesView.setTextColor(context.getResources().getColor(R.color.blue));
                }
                // Prevent child highlighting
                itemHolder.mileageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                // Together with the consuming touch listeners, keeps presses on the mileage and
                // minutes cells from reaching the row.
                itemHolder.mileageView.setClickable(false);

                itemHolder.minutesView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                itemHolder.minutesView.setClickable(false);
                break;
        }

        return v;
    }

    /**
     * Header rows count as children too, since they sit in the same entries list.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).entries.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Throws if setGroups has not been called yet.
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The group row reuses its holder from the view tag. It is inflated without a parent, so
     * layout params from the XML root are not applied.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        GroupViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.timesheet_group_item_layout, null);
            holder = new GroupViewHolder();
            holder.dateText = (TextView) v.findViewById(R.id.dateText);
            holder.totalTime = (TextView) v.findViewById(R.id.totalTime);
            holder.arrowIcon = (ImageView) v.findViewById(R.id.arrowIcon);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();

        }

        // The day total counts only TW and OR item rows and skips headers; 300 and 135 minutes
        // give 435, shown as 07:15.
        int totalTime = 0;
        for (TimeSheetRow row : groups.get(groupPosition).entries) {
            if (!row.title.contentEquals("ChildHeader")) {
                if (row.description.contentEquals("TW") || row.description.contentEquals("OR")) {
                    int time = Integer.valueOf(row.status);
                    totalTime += time;
                }
            }
        }

        int hours = 0, mins = 0;
        if (totalTime >= 60) {
            hours = totalTime / 60;
            mins = totalTime % 60;
        } else {
            mins = totalTime;
        }

        holder.dateText.setText(groups.get(groupPosition).name);
        holder.totalTime.setText(String.format("%02d", hours) + ":" + String.format("%02d", mins));
        //arrowIcon
        if (isExpanded) {
            holder.arrowIcon.setImageResource(R.drawable.black_arrow_down);
            v.setBackgroundResource(R.drawable.container_timesheet_expand);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.next_arrow_new);
            v.setBackgroundResource(R.drawable.container_timesheet_collapse);
        }
        return v;
    }

    /**
     * Ids are plain positions, so they do not stay stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Common base of the two child holders, so getChildView can read the view type from the tag
     * before casting to the concrete holder.
     */
    private abstract static class ChildViewHolder {
        public abstract ChildViewType getViewType();
        public enum ChildViewType{
            CHILD_HEADER,CHILD_ITEM
        }
    }

    private static class ChildHeaderHolder extends ChildViewHolder {
        @Override
        public ChildViewType getViewType() {
            return ChildViewType.CHILD_HEADER;
        }
        int groupIndex;
        int childIndex;
        TextView timeTypeView;
        TextView mileageView;
        TextView minutesView;
    }

    private static class ChildItemHolder extends ChildViewHolder{
        int groupIndex;
        int childIndex;
        TextView timeTypeView;
        TextView mileageView;
        TextView minutesView;

        @Override
        public ChildViewType getViewType() {
            return ChildViewType.CHILD_ITEM;
        }
    }

    /**
     * Cached views of a group row, stored as that row's tag.
     */
    private static class GroupViewHolder {
        TextView dateText = null;
        TextView totalTime = null;
        ImageView arrowIcon = null;
    }

}

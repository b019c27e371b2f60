/*
 * Groups are the entries of shelfLabels, and each group's children are the ShelfUPCData list that
 * shelfUpcMap holds under that label. A missing map or label gives no children. Each group header
 * shows the label and the UPC total. Only the group set by setGroupState, and only while it is
 * marked open, also shows how many of its UPCs are checked. Each child row is drawn by a new
 * ShelfReportAdapter over that group's UPCs. The setters only replace fields; callers redraw the
 * list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cysania.collection.R;

import com.cysania.collection.framework.task.ShelfUPCData;

import java.util.HashMap;
import java.util.List;

/**
 * List tab of the shelf report details screen: one group per shelf label ("SHELF n") with the
 * shelf's UPC count, and the shelf's UPCs as children, drawn as in the shelf tab. The open group
 * set by setGroupState shows how many of its UPCs are checked.
 */
public class ShelfGroupAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> shelfLabels;
	private HashMap<String, List<ShelfUPCData>> shelfUpcMap;
	/**
	 * groupOpen and openGroup together pick the one group whose checked count is shown; openGroup
	 * -1 matches no group.
	 */
	private boolean groupOpen = false;
	private int openGroup = -1;

	public ShelfGroupAdapter(Context context, List<String> shelfLabels, HashMap<String, List<ShelfUPCData>> shelfUpcMap) {
		this.context = context;
		this.shelfLabels = shelfLabels;
		this.shelfUpcMap = shelfUpcMap;
	}

	public void setShelfLabels(List<String> shelfLabels) {
		this.shelfLabels = shelfLabels;
	}

	public void setShelfUpcMap(HashMap<String, List<ShelfUPCData>> shelfUpcMap) {
		this.shelfUpcMap = shelfUpcMap;
	}

	/**
	 * Only stores the state; the counts show after the list redraws its group views.
	 */
	public void setGroupState(boolean open, int groupIndex) {
		this.groupOpen = open;
		this.openGroup = groupIndex;
	}

	/**
	 * Returns null when the map is null or holds no entry for the label, and callers treat null as
	 * no UPCs; a null shelfLabels list is not guarded here.
	 */
	private List<ShelfUPCData> upcsOf(int groupPosition) {
		if (shelfUpcMap == null) {
			return null;
		}
		return shelfUpcMap.get(shelfLabels.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return shelfLabels == null ? 0 : shelfLabels.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ShelfUPCData> upcs = upcsOf(groupPosition);
		return upcs == null ? 0 : upcs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shelfLabels.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This has no null guard, so it relies on getChildrenCount having returned 0 for groups
		// without UPCs.
		return upcsOf(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.report_shelf_lower_button, parent, false);
		}
		List<ShelfUPCData> upcs = upcsOf(groupPosition);
		// The total counts every UPC of the shelf, checked or not.
		int total = upcs == null ? 0 : upcs.size();
		((TextView) convertView.findViewById(R.id.shelfnumtextview)).setText(shelfLabels.get(groupPosition));
		((TextView) convertView.findViewById(R.id.shelfdetailstextview)).setText(String.valueOf(total));
		// For example, with group 2 open and 3 of its 5 UPCs checked, group 2 shows 5 and 3, while
		// the other groups show their totals and a blank checked field.
		int checked = 0;
		// A count of 0 leaves the field blank, as does a group that is not the open one.
		if (groupOpen && groupPosition == openGroup && upcs != null) {
			for (ShelfUPCData upc : upcs) {
				if (upc.isChecked()) {
					checked++;
				}
			}
		}
		((TextView) convertView.findViewById(R.id.shelfupcselectedtextview)).setText(checked > 0 ? String.valueOf(checked) : "");
		return convertView;
	}

	/**
	 * A new ShelfReportAdapter is built for each child row so that the shelf tab's row drawing is
	 * reused; it gets this group's UPC list and the child position.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The shelf tab's row drawing (UPC grouped as 2-5-rest, location, checked rows highlighted).
		return new ShelfReportAdapter(context, null, upcsOf(groupPosition)).getView(childPosition, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, so the list delivers child clicks.
		return true;
	}
}

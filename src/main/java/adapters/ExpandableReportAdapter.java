/*
 * Builds the event groups itself and hands child drawing to a ReportsExpandableAdapter made from
 * the same events. toResults turns each event into a SearchResult in list order, so group n here
 * and group n in the delegate are the same event. setGroups therefore updates both together. Each
 * group row gets its check box and click listeners from its event on every bind. Each child row
 * comes from the delegate, which gets the same group and child positions; this adapter then shows
 * the row's edit icon and sets its listener from the matching section.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cysania.collection.R;

import app.adapters.ReportsExpandableAdapter;
import app.config.CollectionData;
import app.config.SearchResult;

import java.util.ArrayList;

/**
 * Events tab of the reports screen: one group per event (its name, its UPC count, a select-all
 * check box and the add, move and delete controls wired to the group's listeners); the children
 * are the collected UPC rows, drawn as the event details screen draws them, with an edit control.
 * setGroups does not notify the list.
 */
public class ExpandableReportAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<CollectionData> events;
	/** Draws the UPC rows. */
	private ReportsExpandableAdapter upcRows;

	public ExpandableReportAdapter(Context context, ArrayList<CollectionData> events) {
		this.context = context;
		this.events = events;
		// The delegate copies the event list once here, so a later change to the list reaches it
		// only through setGroups.
		this.upcRows = new ReportsExpandableAdapter(context, toResults(events));
	}

	public void setGroups(ArrayList<CollectionData> events) {
		this.events = events;
		// Without this call the delegate would still draw the old events' UPCs under the new
		// groups; callers still have to call notifyDataSetChanged.
		upcRows.setGroups(toResults(events));
	}

	@Override
	public int getGroupCount() {
		return events == null ? 0 : events.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This assumes each event's sections list is non-null; unlike getGroupCount, it has no
		// null guard.
		return events.get(groupPosition).getSections().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return events.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return events.get(groupPosition).getSections().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, and hasStableIds is false, because ids shift whenever setGroups
		// changes the list.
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Gives one SearchResult per event, built from its sections and token, in the same order; a
	 * null list gives an empty list, matching getGroupCount's zero.
	 */
	private static ArrayList<SearchResult> toResults(ArrayList<CollectionData> events) {
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		if (events != null) {
			for (CollectionData event : events) {
				results.add(new SearchResult(event.getSections(), event.getToken()));
			}
		}
		return results;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.report_event_group_item, parent, false);
		}
		CollectionData event = events.get(groupPosition);
		((TextView) convertView.findViewById(R.id.event_details_lobby)).setText(event.getToken());
		((TextView) convertView.findViewById(R.id.location_upcsCount)).setText(event.getLabel());
		// isLoading is the group's all-checked flag, isOffline says some of its UPCs are checked.
		CheckBox selectAll = (CheckBox) convertView.findViewById(R.id.chkBoxEvent);
		// Rows are recycled, so the checked state and all listeners are set again on each bind;
		// otherwise they would keep a previous event's values.
		selectAll.setChecked(event.isLoading());
		selectAll.setOnClickListener(event.getProfile());
		convertView.findViewById(R.id.addLayout).setOnClickListener(event.getCategory());
		View moveLayout = convertView.findViewById(R.id.moveLayout);
		moveLayout.setOnClickListener(event.getLogin());
		// Move and delete are enabled only when isOffline is set, so with no UPC checked both
		// controls stay inert.
		moveLayout.setEnabled(event.isOffline());
		View deleteLayout = convertView.findViewById(R.id.deleteLayout);
		deleteLayout.setOnClickListener(event.getFlags());
		deleteLayout.setEnabled(event.isOffline());
		// The background follows the expanded state, as in the other QC-style lists.
		convertView.setBackgroundResource(isExpanded ? R.drawable.container_qc_expand : R.drawable.container_qc_collapse);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The delegate gets the same positions; this works only because toResults kept the event
		// order.
		View row = upcRows.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		View edit = row.findViewById(R.id.editUpcImageView);
		// Visibility is set on each bind, so a recycled row shows the edit icon here whatever the
		// delegate set.
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(events.get(groupPosition).getSections().get(childPosition).getAttributes());
		return row;
	}
}

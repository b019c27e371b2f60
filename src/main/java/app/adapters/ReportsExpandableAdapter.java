/*
 * Binds search results to an expandable list. Each result becomes a group header showing its query
 * and entry count, and each entry in it becomes a child row. A child row shows the entry's title
 * and subtitle, up to nine labelled slots filled from four line lists, two optional extra fields,
 * a checkbox and an alternating background. Each text slot is cleared and each optional field
 * hidden before binding, so a recycled row never shows values from an earlier one. The entry being
 * bound is held in a field that every getChildView call overwrites.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysania.collection.R;

import app.config.CollectionEntry;
import app.config.CollectionLine;
import app.config.SearchResult;

import java.util.ArrayList;

public class ReportsExpandableAdapter extends BaseExpandableListAdapter{


	private Context context;
	private ArrayList<SearchResult> groups;
	/**
	 * Holds only the entry from the latest getChildView call and has no link to any particular
	 * row.
	 */
	private CollectionEntry collectionEntry;

	public ReportsExpandableAdapter (Context context, ArrayList<SearchResult> groups) {
		this.context=context;
		this.groups=groups;
	}


	/**
	 * Checks only the upper bound, which is enough because callers pass fixed indices from 0 to 3.
	 * For example, a list of size 2 passes for 0 and 1 and fails for 2, and an empty list fails
	 * for every index.
	 */
	private boolean hasItemAt(ArrayList<CollectionLine> line, int index) {
		return index < line.size();
	}

	/**
	 * Blanks the text of each listed TextView but leaves any color set by an earlier bind.
	 */
	private void clearLines(View row, int... ids) {
		for (int id : ids) {
			((TextView) row.findViewById(id)).setText("");
		}
	}


	public void setGroups(ArrayList<SearchResult> groups) {
		this.groups = groups;
	}

	@Override
	public Object getChild(int arg0, int arg1) {

		// The child data is the info of entry arg1 in group arg0, the same entry getChildView
		// binds at that position.
		return groups.get(arg0).entries.get(arg1).info;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(convertView == null)
		{
			// Inflating against the parent with attachToRoot false applies the layout's root
			// parameters without adding the view to the parent.
			convertView = inflater.inflate(R.layout.reports_child_item_layout, parent, false);
		}

		ImageView imgExpand = (ImageView) convertView.findViewById(R.id.imgexpand);
		if(childPosition==0) {
			imgExpand.setVisibility(View.VISIBLE);
		}else {
			imgExpand.setVisibility(View.GONE);
		}

		this.collectionEntry = groups.get(groupPosition).entries.get(childPosition);

		LinearLayout holder = (LinearLayout) convertView.findViewById(R.id.holder);

		// Each entry supplies the click listener for the holder layout. It is set again on every
		// bind, so a recycled row never keeps an earlier entry's listener.
		holder.setOnClickListener(groups.get(groupPosition).entries.get(childPosition).getFlagTable());

		((TextView)convertView.findViewById(R.id.upcTextView)).setText(collectionEntry.getTitle());
		((TextView)convertView.findViewById(R.id.upcDescriptionTextView)).setText(collectionEntry.getSubtitle());


		// Primary slots 0 and 1 take their label text from the data. Slots 2 and 3 below use fixed
		// string resources and take only the colors from the data. A short or empty list leaves
		// the matching views empty.
		clearLines(convertView, R.id.inventory_lable, R.id.inventory_value, R.id.void_lable, R.id.void_value,
				R.id.facing_lable, R.id.facing_value, R.id.unit_high_lable, R.id.unit_high_value,
				R.id.unit_deep_lable, R.id.unit_deep_value, R.id.dips_lable, R.id.dips_value,
				R.id.display_lable, R.id.display_value, R.id.pop_lable, R.id.pop_value,
				R.id.pop_detail_label, R.id.pop_detail_value);
		if(hasItemAt(collectionEntry.getPrimary(), 0)){
			CollectionLine collectionLine = collectionEntry.getPrimary().get(0);

			TextView line1 = (TextView)convertView.findViewById(R.id.inventory_lable);
			line1.setText(collectionLine.getLabel());
			line1.setTextColor(collectionLine.getLabelColor());
			TextView line1Value	= (TextView)convertView.findViewById(R.id.inventory_value);
			line1Value.setText(collectionLine.getValue());
			line1Value.setTextColor(collectionLine.getValueColor());
		}

		if(hasItemAt(collectionEntry.getPrimary(), 1)){
			CollectionLine collectionLine = collectionEntry.getPrimary().get(1);

			TextView line2 = (TextView)convertView.findViewById(R.id.void_lable);
			line2.setText(collectionLine.getLabel());
			line2.setTextColor(collectionLine.getLabelColor());
			TextView line2Value = (TextView)convertView.findViewById(R.id.void_value);
			line2Value.setText(collectionLine.getValue());
			line2Value.setTextColor(collectionLine.getValueColor());
		}

		if(hasItemAt(collectionEntry.getPrimary(), 2)){
			CollectionLine collectionLine = collectionEntry.getPrimary().get(2);
			TextView line3 = (TextView)convertView.findViewById(R.id.facing_lable);
			line3.setText(context.getResources().getString(R.string.facing_text_ui));
			line3.setTextColor(collectionLine.getLabelColor());
			TextView line3Value = (TextView)convertView.findViewById(R.id.facing_value);
			line3Value.setText(collectionLine.getValue());
			line3Value.setTextColor(collectionLine.getValueColor());
		}

		if(hasItemAt(collectionEntry.getPrimary(), 3)){
			CollectionLine collectionLine = collectionEntry.getPrimary().get(3);
			TextView line4 = (TextView)convertView.findViewById(R.id.unit_high_lable);
			// The unit_high slot shows the deeps string resource, not the line's own label.
			line4.setText(context.getResources().getString(R.string.deeps_text_ui));
			line4.setTextColor(collectionLine.getLabelColor());
			TextView line4Value = (TextView)convertView.findViewById(R.id.unit_high_value);
			line4Value.setText(collectionLine.getValue());
			line4Value.setTextColor(collectionLine.getValueColor());
		}

		// Secondary 0 and 1 use the line's own label. Secondary 2, tertiary 0 and quaternary 0
		// below use fixed strings and take only the value and colors from the line.
		if(hasItemAt(collectionEntry.getSecondary(), 0)){
			CollectionLine collectionLine = collectionEntry.getSecondary().get(0);
			TextView line5 = (TextView)convertView.findViewById(R.id.unit_deep_lable);
			line5.setText(collectionLine.getLabel());
			line5.setTextColor(collectionLine.getLabelColor());
			TextView line5Value = (TextView)convertView.findViewById(R.id.unit_deep_value);
			line5Value.setText(collectionLine.getValue());
			line5Value.setTextColor(collectionLine.getValueColor());
		}

		if(hasItemAt(collectionEntry.getSecondary(), 1)){
			CollectionLine collectionLine = collectionEntry.getSecondary().get(1);
			TextView line6 = (TextView)convertView.findViewById(R.id.dips_lable);
			line6.setText(collectionLine.getLabel());
			line6.setTextColor(collectionLine.getLabelColor());
			TextView line6value = (TextView)convertView.findViewById(R.id.dips_value);
			line6value.setText(collectionLine.getValue());
			line6value.setTextColor(collectionLine.getValueColor());
		}

		if(hasItemAt(collectionEntry.getSecondary(), 2)){
			CollectionLine collectionLine = collectionEntry.getSecondary().get(2);
			TextView line7 = (TextView)convertView.findViewById(R.id.display_lable);
			line7.setText(context.getResources().getString(R.string.display_type_with_comma));
			line7.setTextColor(collectionLine.getLabelColor());
			TextView line7Value = (TextView)convertView.findViewById(R.id.display_value);
			line7Value.setText(collectionLine.getValue());
			line7Value.setTextColor(collectionLine.getValueColor());
		}

		if(hasItemAt(collectionEntry.getTertiary(), 0)){
			CollectionLine collectionLine = collectionEntry.getTertiary().get(0);
			TextView line8 = (TextView)convertView.findViewById(R.id.pop_lable);
			line8.setText(context.getResources().getString(R.string.pop_with_comma));
			line8.setTextColor(collectionLine.getLabelColor());
			TextView line8Value = (TextView)convertView.findViewById(R.id.pop_value);
			line8Value.setText(collectionLine.getValue());
			line8Value.setTextColor(collectionLine.getValueColor());
		}

		if(hasItemAt(collectionEntry.getQuaternary(), 0)){
			CollectionLine collectionLine = collectionEntry.getQuaternary().get(0);
			TextView line9 = (TextView)convertView.findViewById(R.id.pop_detail_label);
			line9.setText(context.getResources().getString(R.string.pop_detail_with_comma));
			line9.setTextColor(collectionLine.getLabelColor());
			TextView line9Value = (TextView)convertView.findViewById(R.id.pop_detail_value);
			line9Value.setText(collectionLine.getValue());
			line9Value.setTextColor(collectionLine.getValueColor());
		}

		TextView storeDeptLabel = (TextView)convertView.findViewById(R.id.store_dept_label);
		TextView storeDeptValue = (TextView)convertView.findViewById(R.id.store_dept_value);

		// These views are hidden first, because the view may come from a row that showed them.
		storeDeptLabel.setVisibility(View.GONE);
		storeDeptValue.setVisibility(View.GONE);
		if(hasItemAt(collectionEntry.getExtra(), 0)){
			CollectionLine collectionLine = collectionEntry.getExtra().get(0);
			storeDeptLabel.setText(collectionLine.getLabel());
			storeDeptLabel.setTextColor(collectionLine.getLabelColor());
			storeDeptValue.setText(collectionLine.getValue());
			storeDeptValue.setTextColor(collectionLine.getValueColor());
			// The pair is shown only when the value is anything other than the exact string NA, so
			// an NA value keeps both views hidden even though their text is set. getValue must not
			// be null here.
			if(!collectionLine.getValue().equals("NA")){
				storeDeptLabel.setVisibility(View.VISIBLE);
				storeDeptValue.setVisibility(View.VISIBLE);
			}
		}

		TextView shipperLbl = (TextView)convertView.findViewById(R.id.shiper_label);
		TextView shipperValue = (TextView)convertView.findViewById(R.id.shiper_value);
		View storeDeptDivider = convertView.findViewById(R.id.store_dept_divider);

		shipperLbl.setVisibility(View.GONE);
		shipperValue.setVisibility(View.GONE);
		storeDeptDivider.setVisibility(View.GONE);

		if(hasItemAt(collectionEntry.getExtra(), 1)){
			CollectionLine collectionLine 	= collectionEntry.getExtra().get(1);
			shipperLbl.setText(collectionLine.getLabel());
			shipperLbl.setTextColor(collectionLine.getLabelColor());
			shipperValue.setText(collectionLine.getValue());
			shipperValue.setTextColor(collectionLine.getValueColor());
			// The shipper pair and its divider show only when the value equals the yes_label
			// string exactly. Any other value, or an extra list shorter than two, leaves all three
			// hidden.
			if(collectionLine.getValue().equals(context.getResources().getString(R.string.yes_label))){
				shipperLbl.setVisibility(View.VISIBLE);
				shipperValue.setVisibility(View.VISIBLE);
				storeDeptDivider.setVisibility(View.VISIBLE);
			}
		}

		CheckBox Chkbox = (CheckBox)convertView.findViewById(R.id.chkBoxUpc);

		// The box is set in both branches so a recycled row does not keep its previous check
		// state.
		if(collectionEntry.isVisible()) {
			Chkbox.setChecked(true);
		} else {
			Chkbox.setChecked(false);
		}


		// Even positions are white and odd ones light gray, so positions 0, 1 and 2 come out
		// white, gray, white. The pattern restarts in each group because childPosition counts
		// within its group.
		if (childPosition% 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.light_gray_reports_background));
		}

		return convertView;

	}



	// Child counts
	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		// There is one child row per entry, so an empty entries list gives a group with no
		// children.
		size = groups.get(groupPosition).entries.size();
		return size;
	}

	// Current Group
	@Override
	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition);
	}

	// No of groups
	@Override
	public int getGroupCount() {
		int size = 0;
		size = groups.size();
		return size;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {


		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.collection_group_shiper, null);
		}

		TextView tvEventLobbyName = (TextView) convertView.findViewById(R.id.event_details_lobby_shipper);
		TextView tvEventUpcCount = (TextView) convertView.findViewById(R.id.location_upcsCount_shipper);

		// The group at position 1 gets three leading spaces before its query, and every other
		// group shows the query as it is. Concatenating with an empty string turns the query into
		// text whatever its type.
		if(groupPosition==1){
			tvEventLobbyName.setText("   "+groups.get(groupPosition).query);
		}else{
			tvEventLobbyName.setText(""+groups.get(groupPosition).query);
		}
		// Matches the number that getChildrenCount reports for this group.
		tvEventUpcCount.setText(""+groups.get(groupPosition).entries.size());

		// Set on every call, because a recycled header may carry the other state.
		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.container_qc_expand);
		}else {
			convertView.setBackgroundResource(R.drawable.container_qc_collapse);
		}


		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		// The ids are plain positions, and these shift when setGroups swaps the list.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}

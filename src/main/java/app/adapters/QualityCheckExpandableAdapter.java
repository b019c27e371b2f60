/*
 * Shows report sections in an expandable list. Each section is a group header with its title and
 * an arrow, and under it sits exactly one child row. That child row reads the first three rows of
 * the section and writes three values from each into nine text views. Views are recycled, so each
 * bind sets every visible property again. setGroups can replace the section list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysania.collection.R;

import app.config.ReportSection;

import java.util.ArrayList;

public class QualityCheckExpandableAdapter extends BaseExpandableListAdapter{

	private Context context;
	private ArrayList<ReportSection> groups;

	/**
	 * Group positions index directly into the caller's list.
	 */
	public QualityCheckExpandableAdapter (Context context, ArrayList<ReportSection> groups) {
		this.context=context;
		this.groups=groups;
	}

	public void setGroups(ArrayList<ReportSection> groups) {
		// Only swaps the reference; no change notification is sent from here.
		this.groups = groups;
	}

	@Override
	public Object getChild(int arg0, int arg1) {

		// Returns the whole rows collection of the group, in line with the single child each group
		// has.
		return groups.get(arg0).getRows();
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
			convertView = inflater.inflate(R.layout.qualitycheck_child_new, null);
		}
		ImageView imgExpand = (ImageView) convertView.findViewById(R.id.imgexpand);
		// Visibility is set in both branches so a recycled view does not keep its earlier state.
		if(childPosition==0){
			imgExpand.setVisibility(View.VISIBLE);
		}else{
			imgExpand.setVisibility(View.GONE);
		}

		TextView	txtWeek0 = (TextView) convertView.findViewById(R.id.txtcurrentupccountvals);
		TextView	txtdisplw0 = (TextView) convertView.findViewById(R.id.txtcurrentdisplpaycountvals);
		TextView	txtWeek1 = (TextView) convertView.findViewById(R.id.txtweek1vals);
		TextView	txtdisplw1 = (TextView) convertView.findViewById(R.id.txtdisplpayweek1vals);
		TextView	txtWeek2 = (TextView) convertView.findViewById(R.id.txtweek2vals);
		TextView	txtdisplw2 = (TextView) convertView.findViewById(R.id.txtdisplpayweek2vals);

		TextView txtUniqueUpcVal_w0 = (TextView) convertView.findViewById(R.id.txtuniqueupcvalues_week0);
		TextView txtUniqueUpcVal_w1 = (TextView) convertView.findViewById(R.id.txtuniqueupcvalues_week1);
		TextView txtUniqueUpcVal_w2 = (TextView) convertView.findViewById(R.id.txtuniqueupcvalues_week2);


		// Rows 0, 1 and 2 fill the three columns in order, so each section needs at least three
		// rows. Each row's top value goes to a txtWeek view, its bottom value to a unique-value
		// view and its right value to a txtdispl view.
		txtWeek0.setText(String.valueOf(groups.get(groupPosition).getRows().get(0).top));
		txtWeek1.setText(String.valueOf(groups.get(groupPosition).getRows().get(1).top));
		txtWeek2.setText(String.valueOf(groups.get(groupPosition).getRows().get(2).top));


		txtUniqueUpcVal_w0.setText(String.valueOf(groups.get(groupPosition).getRows().get(0).bottom));
		txtUniqueUpcVal_w1.setText(String.valueOf(groups.get(groupPosition).getRows().get(1).bottom));
		txtUniqueUpcVal_w2.setText(String.valueOf(groups.get(groupPosition).getRows().get(2).bottom));

		txtdisplw0.setText(String.valueOf(groups.get(groupPosition).getRows().get(0).right));
		txtdisplw1.setText(String.valueOf(groups.get(groupPosition).getRows().get(1).right));
		txtdisplw2.setText(String.valueOf(groups.get(groupPosition).getRows().get(2).right));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each section shows one child row that holds the values of all three of its rows, however
		// many rows the section has.
		return 1;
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
		// Positions double as ids, and because hasStableIds is false the list view does not expect
		// them to survive a data change.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.qualitycheck_group_item, null);
		}

		ImageView groupArrow = (ImageView) convertView.findViewById(R.id.group_item_arrow);
		TextView tvlocationHeader = (TextView) convertView.findViewById(R.id.eventlocation);
		tvlocationHeader.setText(groups.get(groupPosition).getTitle());

		// The background and the arrow are both set on every call, because a recycled header may
		// arrive in the other state.
		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.container_qc_expand);
			groupArrow.setBackgroundResource(R.drawable.black_arrow_down);
		} else {
			convertView.setBackgroundResource(R.drawable.container_qc_collapse);
			groupArrow.setBackgroundResource(R.drawable.next_arrow_new);
		}


		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}

/*
 * Shows a shelf task's PageState categories as an expandable list. Each group row shows the
 * category's label, its limit followed by the percentage_sign string, and an ok or alert icon
 * chosen by hasMore. Each child row shows one ShelfTag's label and value. A null category list or
 * a null item list counts as empty, but getChild indexes the items directly.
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

import app.task.PageState;
import app.task.ShelfTag;

import java.util.ArrayList;

/**
 * The QC categories of a shelf task as an expandable list: each category shows its name, its
 * collected share and its QC status; its items (label and value) are the children.
 * setCategories does not notify the list.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<PageState> categories;

	public CategoryAdapter(Context context, ArrayList<PageState> categories) {
		this.context = context;
		this.categories = categories;
	}

	/**
	 * The list is not told to redraw; callers call notifyDataSetChanged after swapping categories.
	 */
	public void setCategories(ArrayList<PageState> categories) {
		this.categories = categories;
	}

	@Override
	public int getGroupCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A category with a null item list shows no children, so it can be expanded without a
		// crash.
		ArrayList<ShelfTag> items = categories.get(groupPosition).getItems();
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This needs the items list to be non-null; getChildrenCount returns 0 for a null list, so
		// the list view does not ask for children there.
		return categories.get(groupPosition).getItems().get(childPosition);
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
		// Ids are positions and are not stable, so the list view does not rely on them after
		// setCategories.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.category_group_item, parent, false);
		}
		// For example, a category with limit 75 shows 75 followed by the percentage_sign string,
		// and the ok icon if hasMore is true, or the alert icon if not.
		PageState category = categories.get(groupPosition);
		((TextView) convertView.findViewById(R.id.categoryGroupName)).setText(category.getLabel());
		// As on the QC screens: limit is the collected percentage, hasMore says the category passed.
		((TextView) convertView.findViewById(R.id.categoryGroupCount)).setText(category.getLimit()
				+ context.getResources().getString(R.string.percentage_sign));
		((ImageView) convertView.findViewById(R.id.categoryGroupStatus)).setImageResource(category.hasMore()
				? R.drawable.qualitycheck_status_ok_icon : R.drawable.qualitycheck_status_alert_icon);
		// Expanded and collapsed groups get different container backgrounds, and the background is
		// set on every bind because rows are recycled.
		convertView.setBackgroundResource(isExpanded ? R.drawable.container_qc_expand : R.drawable.container_qc_collapse);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.category_child_item, parent, false);
		}
		ShelfTag item = categories.get(groupPosition).getItems().get(childPosition);
		((TextView) convertView.findViewById(R.id.categoryChildName)).setText(item.getLabel());
		((TextView) convertView.findViewById(R.id.categoryChildValue)).setText(item.getValue());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows only show data, so taps on them are not delivered as child clicks.
		return false;
	}
}

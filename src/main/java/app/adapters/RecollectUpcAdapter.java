/*
 * Supplies one recollect row per record from its own list, which getCount, getItem and getView all
 * read, so swapping the list with setItems changes what the rows show. getView reuses or inflates
 * the row, then builds its location line from the current shelf type.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysania.collection.R;

import app.task.TimesheetRecord;

import java.util.ArrayList;

/**
 * Rows of the shelf QC recollect list: one collected UPC each (note = UPC, projectId = aisle or
 * location number, groupId = shelf number). Numbered aisles (shelf type 1000) show the aisle, the
 * other location types the location.
 */
public class RecollectUpcAdapter extends ArrayAdapter<TimesheetRecord> {

	private int layoutResId;
	private ArrayList<TimesheetRecord> items;
	/**
	 * Stays -1 until setShelfType is called, so rows read "Location" until the type is set to
	 * 1000.
	 */
	private int shelfType = -1;

	public RecollectUpcAdapter(Context context, int layoutResId, ArrayList<TimesheetRecord> items) {
		super(context, layoutResId, items);
		this.layoutResId = layoutResId;
		this.items = items;
	}

	/**
	 * Does not redraw; the rows change on the next notifyDataSetChanged, such as the one
	 * setShelfType makes.
	 */
	public void setItems(ArrayList<TimesheetRecord> items) {
		this.items = items;
	}

	public void setShelfType(int shelfType) {
		this.shelfType = shelfType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public TimesheetRecord getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		TimesheetRecord item = items.get(position);
		((TextView) convertView.findViewById(R.id.recollectUpcTextView)).setText(item.getNote());
		// With shelf type 1000, project 12 and group 3 this gives "Aisle 12, Shelf 3"; a group of
		// -1 drops the shelf part, leaving "Aisle 12".
		String where = (shelfType == 1000 ? "Aisle " : "Location ") + item.getProjectId();
		if (item.getGroupId() != -1) {
			where += ", Shelf " + item.getGroupId();
		}
		((TextView) convertView.findViewById(R.id.recollectDescTextView)).setText(where);
		return convertView;
	}
}

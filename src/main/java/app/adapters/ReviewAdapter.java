/*
 * Supplies review rows from its own list, which getCount, getItem and getView all read; setItems
 * swaps that list without a redraw. getView reuses or inflates the row, then fills the
 * UPC-and-description line and the brand line.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysania.collection.R;

import app.task.FileEntry;

import java.util.ArrayList;

/**
 * Rows of a QC review list: the category's movement UPCs (path = UPC, fileName = description,
 * checksum = brand, sizeBytes = 1 when collected): UPC and description, then the brand.
 */
public class ReviewAdapter extends ArrayAdapter<FileEntry> {

	private int layoutResId;
	private ArrayList<FileEntry> items;

	public ReviewAdapter(Context context, int layoutResId, ArrayList<FileEntry> items) {
		super(context, layoutResId, items);
		this.layoutResId = layoutResId;
		this.items = items;
	}

	public void setItems(ArrayList<FileEntry> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list yields no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public FileEntry getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		// For UPC 123 and description Milk the first line reads "123  Milk", with two spaces
		// between.
		FileEntry item = items.get(position);
		((TextView) convertView.findViewById(R.id.qcReviewItemName)).setText(item.path + "  " + item.getFileName());
		((TextView) convertView.findViewById(R.id.qcReviewItemDetail)).setText(item.checksum);
		return convertView;
	}
}

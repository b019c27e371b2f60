/*
 * Turns a list of ShelfUPCData into rows showing a UPC and a shelf location, with checked items
 * given a light blue background. Each getView call inflates a fresh row, takes bold and regular
 * fonts from the shared FontManager, and shows either a localized label for the two marker values
 * or a spaced-out UPC beside its location. setShelfItems swaps the source list, and a null list
 * gives a count of zero.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.framework.task.ShelfUPCData;

import app.ui.shared.FontManager;

import java.util.List;

public class ShelfReportAdapter extends BaseAdapter {

	private Context context;
	private List<ShelfUPCData> shelfItems;
	private FontManager typefaceManager;

	public ShelfReportAdapter(Context context, List<String> aList, List<ShelfUPCData> bList) {
		this.context = context;
		this.shelfItems = bList;
		typefaceManager = FontManager.getInstance(context);
	}
	
	/**
	 * Replaces the source of the rows; the list view shows the change only after the adapter is
	 * notified of it.
	 */
	public void setShelfItems(List<ShelfUPCData> bList) {
		this.shelfItems = bList;
	}

	@Override
	public int getCount() {
		int count = 0;
		if(shelfItems != null) {
			count = shelfItems.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View singleRow = inflater.inflate(R.layout.shelf_repots_item_row, null);
		TextView textViewUPC = (TextView) singleRow.findViewById(R.id.textView);
		textViewUPC.setTypeface(typefaceManager.getBoldTypeface());
		TextView textViewDesc = (TextView) singleRow.findViewById(R.id.textDescView);
		textViewDesc.setTypeface(typefaceManager.getRegularTypeface());
		ShelfUPCData shelfData = shelfItems.get(position);

		String value = shelfData.getUpc();
		// A row with an empty shelf location, or with one of the two marker UPC strings, shows
		// only the UPC column. Marker strings are replaced by string resources and the description
		// is cleared. A null location throws NullPointerException here.
		if(shelfData.getShelfLocation().equalsIgnoreCase("") 
				|| value.equalsIgnoreCase("Empty unit of space") || value.equalsIgnoreCase("Non-UPC item")) {
			if(value.equalsIgnoreCase("Empty unit of space")) value = context.getResources().getString(R.string.emptyunit);
			else if(value.equalsIgnoreCase("Non-UPC item")) value = context.getResources().getString(R.string.nonupcitem);
			textViewUPC.setText(value);
			textViewDesc.setText("");
		} else {
			// Splits the UPC into groups of 2, 5 and the rest: "012345678905" becomes "01 23456
			// 78905". A UPC shorter than seven characters makes substring throw.
			value = (value.equalsIgnoreCase("Empty unit of space") || value.equalsIgnoreCase("Non-UPC item")) ? value :
					value.substring(0, 2) + " " + value.substring(2, 7) + " " + value.substring(7, value.length());

			textViewUPC.setText(value);
			textViewDesc.setText(shelfData.getShelfLocation());
		}
		if(shelfData.isChecked()) {

			textViewUPC.setBackgroundColor(context.getResources().getColor(R.color.light_blue_color));
			textViewDesc.setBackgroundColor(context.getResources().getColor(R.color.light_blue_color));
		} else {
			textViewUPC.setBackgroundColor(context.getResources().getColor(R.color.app_background));
			textViewDesc.setBackgroundColor(context.getResources().getColor(R.color.app_background));
		}
		return singleRow;
	}
}

/*
 * Shows a list of strings as text cells, inflating a cell only when no recycled view is given and
 * writing the string at each position into its text view.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysania.collection.R;

import java.util.ArrayList;

public class LocationArrayAdapter extends ArrayAdapter<String> {


	private Context context;
	private ArrayList<String> items;

	public LocationArrayAdapter(Context context, int textViewResourceId,
			ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}

	@Override
	public int getCount() {
		// The count comes from this field, not from the superclass's own storage.
		return items.size();
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.grid_text_layout, null);
		}

		TextView tvLocation = (TextView) convertView.findViewById(R.id.locationData);
		tvLocation.setText(items.get(position));
		// Both flags are cleared on every bind so a recycled cell carries no earlier state, and a
		// non-focusable child leaves item clicks to the enclosing list view.
		tvLocation.setFocusable(false);
		tvLocation.setActivated(false);
		return convertView;
	}



}

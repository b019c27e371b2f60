/*
 * Shows each string from a caller-supplied list as one text row inflated from a layout, reusing
 * the recycled row when the list passes one in. The same list goes to ArrayAdapter and is kept
 * here, so getCount and getView read the caller's list directly.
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

public class DeleteListAdapter extends ArrayAdapter<String> {

	private ArrayList<String> items;

	private Context context;

	public DeleteListAdapter(Context context, int textViewResourceId,
			ArrayList<String> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null) {
			view = inflater.inflate(R.layout.deletelisttextview, null);
		}

		String str = items.get(position);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText(str);
		// Focus is turned off so the text view does not take focus away from its row, letting taps
		// reach the list's own item handling.
		tv.setFocusable(false);
		tv.setActivated(false);
		return view;

	}
}

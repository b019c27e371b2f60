/*
 * Adapts KeyValue pay types to a ListView using the caller's row layout, showing each entry's
 * label and its amount as text.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysania.collection.R;

import app.task.KeyValue;

import java.util.ArrayList;

/**
 * One row per pay type: its name and how many entries of that type were counted.
 */
public class PayTypeListAdapter extends ArrayAdapter<KeyValue> {

	private int layoutResId;

	public PayTypeListAdapter(Context context, int layoutResId, ArrayList<KeyValue> payTypes) {
		super(context, layoutResId, payTypes);
		// The layout id is kept here so getView can inflate it itself, which allows rows with two
		// TextViews and not one.
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		// Items come from the list handed to ArrayAdapter. String.valueOf lets a numeric amount
		// show as text rather than be read as a string resource id.
		KeyValue payType = getItem(position);
		((TextView) convertView.findViewById(R.id.payTypeLabel)).setText(payType.label);
		((TextView) convertView.findViewById(R.id.payTypeCount)).setText(String.valueOf(payType.amount));
		return convertView;
	}
}

/*
 * Adapts a list of CollectionData events to a ListView, one report_list_row per event, showing the
 * event's position value as the title and its label as the count. getCount treats a null list as
 * empty, but getItem, getItemId and getView index the list directly and need a non-null list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysania.collection.R;

import app.config.CollectionData;

import java.util.ArrayList;

/**
 * One row per event of a location on the report details screen: the event number and the number
 * of UPCs collected for it (the group's label).
 */
public class CollectionListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CollectionData> events;

	public CollectionListAdapter(Context context, ArrayList<CollectionData> events) {
		this.context = context;
		this.events = events;
	}

	@Override
	public int getCount() {
		return events == null ? 0 : events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the event's own position value, not its index in the list, so two events with
		// the same position share an id.
		return events.get(position).getPosition();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so every text field is set again below, including the blank
		// subtitle.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.report_list_row, parent, false);
		}
		CollectionData event = events.get(position);
		((TextView) convertView.findViewById(R.id.reportRowTitle)).setText(String.valueOf(event.getPosition()));
		((TextView) convertView.findViewById(R.id.reportRowSubtitle)).setText("");
		((TextView) convertView.findViewById(R.id.reportRowCount)).setText(event.getLabel());
		return convertView;
	}
}

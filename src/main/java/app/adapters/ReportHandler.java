package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.config.ReportConfig;

import java.util.List;

/**
 * Rows of a section's shelf list on the shelf reports screen: the shelf number (key) and how many
 * UPCs it holds (value). The row layout is a single TextView, which the screen highlights.
 */
public class ReportHandler extends ArrayAdapter<ReportConfig> {

	private int layoutResId;

	public ReportHandler(Context context, int layoutResId, List<ReportConfig> shelves) {
		super(context, layoutResId, shelves);
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		ReportConfig shelf = getItem(position);
		((TextView) convertView).setText("SHELF " + shelf.key + " (" + shelf.value + ")");
		return convertView;
	}
}

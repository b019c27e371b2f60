/*
 * Adapts ReportRow objects to a ListView. Each row comes from the layout id the caller supplies
 * and shows the row's title, subtitle and count fields.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysania.collection.R;

import config.ReportRow;

import java.util.ArrayList;

/**
 * Rows of the locations tab of the reports screen: title, subtitle and count of each location.
 * setRows does not notify the list; callers call notifyDataSetChanged.
 */
public class ReportListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The layout must contain the reportRowTitle, reportRowSubtitle and reportRowCount views, or
	 * the casts in getView fail.
	 */
	private int layoutResId;
	private ArrayList<ReportRow> rows;

	public ReportListAdapter(Context context, int layoutResId, ArrayList<ReportRow> rows) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.rows = rows;
	}

	public void setRows(ArrayList<ReportRow> rows) {
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView have no such guard.
		return rows == null ? 0 : rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change when setRows swaps in a new list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when nothing is recycled; every field is reset below, so a reused row
			// keeps no old text.
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		ReportRow row = rows.get(position);
		((TextView) convertView.findViewById(R.id.reportRowTitle)).setText(row.title);
		((TextView) convertView.findViewById(R.id.reportRowSubtitle)).setText(row.subtitle);
		((TextView) convertView.findViewById(R.id.reportRowCount)).setText(row.count);
		return convertView;
	}
}

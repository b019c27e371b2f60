/*
 * Supplies week rows for a view that asks for both normal and drop-down rows, such as a Spinner.
 * The same row layout serves both, and bindRow switches between a store layout and a full
 * row-content section. Each row shows the week number twice, plus the start and end dates, and
 * marks the row whose position equals currentWeek. Rows are recycled through a WeekHolder kept in
 * the view's tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.WeekItem;

import com.cysania.collection.R;

import java.util.List;

public class WeekAdapter extends ArrayAdapter<WeekItem> {

	private List<WeekItem> weeks;
	private int rowLayoutId;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * A list position, not a week number: with 2, the third row shows currentWeekStatus.
	 */
	private int currentWeek;

	public WeekAdapter(Context context, int rowLayoutId, List<WeekItem> weeks, int currentWeek) {

		super(context, rowLayoutId, weeks);


		this.context = context;
		this.rowLayoutId = rowLayoutId;
		this.weeks = weeks;
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currentWeek = currentWeek;
	}


	@Override
	public int getCount() {
		return weeks.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Normal rows pass storeValue true, which shows storeLayout and hides rowContent.
		return bindRow(position, convertView, parent, true);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows pass false, which hides storeLayout and shows rowContent.
		return bindRow(position, convertView, parent, false);
	}

	/**
	 * Both branches set every text and visibility again, because a recycled view still holds the
	 * state of the row it last showed.
	 */
	private View bindRow(int position, View vi, ViewGroup parent, boolean storeValue) {

		try{
			if (vi == null) {

				WeekHolder holder = new WeekHolder();

				vi = this.inflater.inflate(rowLayoutId, null);
				holder.storeLayout = (LinearLayout) vi.findViewById(R.id.selectedStoreLayout);
				holder.weekNumberText = (TextView) vi.findViewById(R.id.selectedWeekNumber);
				holder.weekText = (TextView) vi.findViewById(R.id.weekTextView);
				holder.weekStartDateText = (TextView) vi.findViewById(R.id.weekStartDateTextView);
				holder.weekEndDateText = (TextView) vi.findViewById(R.id.weekEndDateTextView);
				holder.arrowImage = (ImageView) vi.findViewById(R.id.arrowImageView);
				holder.hyphenText = (TextView) vi.findViewById(R.id.hyphenTextView);
				holder.divider = vi.findViewById(R.id.divider);
				holder.rowContent = (RelativeLayout) vi.findViewById(R.id.rowItemContent);
				holder.currentWeekStatus = (TextView)vi.findViewById(R.id.currentWeekStatus);
				// weekNumberText and weekText both show getWeekNumber.
				holder.weekNumberText.setText(weeks.get(position).getWeekNumber());
				holder.weekText.setText(weeks.get(position).getWeekNumber());
				holder.weekStartDateText.setText(weeks.get(position).getStartDate());
				holder.weekEndDateText.setText(weeks.get(position).getEndDate());
				
				holder.rowContent.setVisibility(storeValue ? View.GONE : View.VISIBLE);
				holder.storeLayout.setVisibility(storeValue ? View.VISIBLE : View.GONE);
				// currentWeekStatus is visible only on the row whose position equals currentWeek.
				holder.currentWeekStatus.setVisibility(position == currentWeek ? View.VISIBLE : View.GONE);
				
				vi.setTag(holder);

			} else {

				// A recycled view's tag must be a WeekHolder; this holds as long as only bindRow
				// creates the row views.
				WeekHolder holder = (WeekHolder) vi.getTag();

				holder.weekNumberText.setText(weeks.get(position).getWeekNumber());
				holder.weekText.setText(weeks.get(position).getWeekNumber());
				holder.weekStartDateText.setText(weeks.get(position).getStartDate());
				holder.weekEndDateText.setText(weeks.get(position).getEndDate());
				holder.currentWeekStatus.setVisibility(position == currentWeek ? View.VISIBLE : View.GONE);
				
				holder.rowContent.setVisibility(storeValue ? View.GONE : View.VISIBLE);
				holder.storeLayout.setVisibility(storeValue ? View.VISIBLE : View.GONE);


			}
		}
		catch(Exception e)
		{		
		}

		return vi;
	}


	public static class WeekHolder {

		public TextView weekNumberText;
		public TextView weekStartDateText;
		public TextView weekEndDateText;
		public TextView hyphenText;
		public ImageView arrowImage;
		public View divider;

		public TextView weekText;
		public TextView currentWeekStatus;
		public RelativeLayout rowContent;
		public LinearLayout storeLayout;
	
	}
}

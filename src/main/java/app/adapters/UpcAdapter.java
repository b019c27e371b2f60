/*
 * Binds each CollectionEntry to a row showing its title and subtitle, up to eleven label and value
 * pairs taken from fixed indexes of its primary, secondary, tertiary, quaternary and extra line
 * lists, a checkbox that follows isVisible, and alternating background colors. getView first
 * blanks the reusable text fields, then fills only the slots whose index exists in its list, so a
 * recycled row never keeps another entry's text. The store department and shipper fields stay
 * hidden unless their values pass a check. replaceItems refills the same list object that was
 * given to the constructor, and getCount and getView read that list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.CollectionEntry;
import app.config.CollectionLine;

import com.cysania.collection.R;

import java.util.ArrayList;
import java.util.List;

public class UpcAdapter extends ArrayAdapter<CollectionEntry>
{
	private List<CollectionEntry> upcs;
	private Context context;
	/**
	 * Entry bound most recently by getView; it is reassigned at the start of each bind.
	 */
	private CollectionEntry currentItem;
	
	private int layoutRes;
	
	public UpcAdapter(Context context, int layoutRes, List<CollectionEntry> objects)
	{
		super(context, layoutRes, objects);
		this.context = context;
		this.upcs = objects;
		this.layoutRes = layoutRes;
	}

	/**
	 * True when idx lies inside the list. The list must not be null, since its size is read
	 * directly.
	 */
	private boolean hasEntry(ArrayList<CollectionLine> array, int idx)
	{
		return (idx < array.size());
	}

	/**
	 * Sets each listed view to empty text; every id must name a TextView in the row.
	 */
	private void clearText(View row, int... ids)
	{
		for (int id : ids)
		{
			((TextView) row.findViewById(id)).setText("");
		}
	}

	/**
	 * Empties and refills the constructor's list instead of replacing it, so the ArrayAdapter
	 * base, which was given that same list, also sees the new items.
	 */
	public void replaceItems(List<CollectionEntry> newItems)
	{
		this.upcs.clear();
		this.upcs.addAll(newItems);
	}

	@Override
	public int getCount()
	{
		return upcs.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null)
		{			
			convertView = inflater.inflate(layoutRes, parent, false);
		}

		currentItem = upcs.get(position);

		final LinearLayout holder = (LinearLayout) convertView.findViewById(R.id.holder);
		
		// Taps on the row's holder layout go to the entry's getFlagTable listener.
		holder.setOnClickListener(upcs.get(position).getFlagTable());

		TextView upcTV 							= (TextView) convertView.findViewById(R.id.upcTextView);
		upcTV.setText(currentItem.getTitle());

		TextView upcDescriptionTV 				= (TextView) convertView.findViewById(R.id.upcDescriptionTextView);		
		upcDescriptionTV.setText(currentItem.getSubtitle());

		// Clearing every pair first matters for recycled rows. If the new entry has only two
		// primary lines, the facing and unit_high fields would otherwise still show the previous
		// entry's text.
		clearText(convertView, R.id.inventory_lable, R.id.inventory_value, R.id.void_lable, R.id.void_value,
				R.id.facing_lable, R.id.facing_value, R.id.unit_high_lable, R.id.unit_high_value,
				R.id.unit_deep_lable, R.id.unit_deep_value, R.id.dips_lable, R.id.dips_value,
				R.id.display_lable, R.id.display_value, R.id.pop_lable, R.id.pop_value,
				R.id.pop_detail_label, R.id.pop_detail_value);

		// Primary lines map by index: 0 to inventory, 1 to void, 2 to facing and 3 to unit_high. A
		// list of three fills the first three slots and leaves unit_high blank.
		if (hasEntry(currentItem.getPrimary(), 0))
		{
			CollectionLine line = currentItem.getPrimary().get(0);
			TextView label 		= (TextView) convertView.findViewById(R.id.inventory_lable);
			label.setText(line.getLabel());
			label.setTextColor(line.getLabelColor());
			TextView value		= (TextView) convertView.findViewById(R.id.inventory_value);
			value.setText(line.getValue());
			value.setTextColor(line.getValueColor());		
		}

		if (hasEntry(currentItem.getPrimary(), 1))
		{
			CollectionLine line 	= currentItem.getPrimary().get(1);
			TextView label 			= (TextView) convertView.findViewById(R.id.void_lable);
			label.setText(line.getLabel());
			label.setTextColor(line.getLabelColor());
			TextView value			= (TextView) convertView.findViewById(R.id.void_value);
			value.setText(line.getValue());
			value.setTextColor(line.getValueColor());	
		}

		// Here and in several slots below, the label text comes from a string resource and only
		// its color comes from the line.
		if (hasEntry(currentItem.getPrimary(), 2))
		{
			CollectionLine line 	= currentItem.getPrimary().get(2);
			TextView label 			= (TextView) convertView.findViewById(R.id.facing_lable);
			label.setText(context.getResources().getString(R.string.facing_text_ui));
			label.setTextColor(line.getLabelColor());
			TextView value			= (TextView) convertView.findViewById(R.id.facing_value);
			value.setText(line.getValue());
			value.setTextColor(line.getValueColor());
		}

		if (hasEntry(currentItem.getPrimary(), 3))
		{
			// Index 3 is shown in the unit_high views under the deeps_text_ui label.
			CollectionLine line 	= currentItem.getPrimary().get(3);
			TextView label 			= (TextView) convertView.findViewById(R.id.unit_high_lable);
			label.setText(context.getResources().getString(R.string.deeps_text_ui));
			label.setTextColor(line.getLabelColor());
			TextView value			= (TextView) convertView.findViewById(R.id.unit_high_value);
			value.setText(line.getValue());
			value.setTextColor(line.getValueColor());

		}

		// Secondary lines map 0 to unit_deep, 1 to dips and 2 to display.
		if (hasEntry(currentItem.getSecondary(), 0))
		{
			CollectionLine line 	= currentItem.getSecondary().get(0);
			TextView label 			= (TextView) convertView.findViewById(R.id.unit_deep_lable);
			label.setText(line.getLabel());
			label.setTextColor(line.getLabelColor());
			TextView value			= (TextView) convertView.findViewById(R.id.unit_deep_value);
			value.setText(line.getValue());
			value.setTextColor(line.getValueColor());
		}

		if (hasEntry(currentItem.getSecondary(), 1))
		{
			CollectionLine line 	= currentItem.getSecondary().get(1);
			TextView label 			= (TextView) convertView.findViewById(R.id.dips_lable);
			label.setText(line.getLabel());
			label.setTextColor(line.getLabelColor());
			TextView value			= (TextView) convertView.findViewById(R.id.dips_value);
			value.setText(line.getValue());
			value.setTextColor(line.getValueColor());
		}

		if (hasEntry(currentItem.getSecondary(), 2))
		{
			CollectionLine line 	= currentItem.getSecondary().get(2);
			TextView label 			= (TextView) convertView.findViewById(R.id.display_lable);
			label.setText(context.getResources().getString(R.string.display_type_with_comma));
			label.setTextColor(line.getLabelColor());
			TextView value			= (TextView) convertView.findViewById(R.id.display_value);
			value.setText(line.getValue());
			value.setTextColor(line.getValueColor());
		}

		// The tertiary and quaternary lists each use only their first line, for pop and
		// pop_detail.
		if (hasEntry(currentItem.getTertiary(), 0))
		{
			CollectionLine line 	= currentItem.getTertiary().get(0);
			TextView label 			= (TextView) convertView.findViewById(R.id.pop_lable);
			label.setText(context.getResources().getString(R.string.pop_with_comma));
			label.setTextColor(line.getLabelColor());
			TextView value			= (TextView) convertView.findViewById(R.id.pop_value);
			value.setText(line.getValue());
			value.setTextColor(line.getValueColor());
		}

		if (hasEntry(currentItem.getQuaternary(), 0))
		{
			CollectionLine line 	= currentItem.getQuaternary().get(0);
			TextView label 			= (TextView) convertView.findViewById(R.id.pop_detail_label);
			label.setText(context.getResources().getString(R.string.pop_detail_with_comma));
			label.setTextColor(line.getLabelColor());
			TextView value			= (TextView) convertView.findViewById(R.id.pop_detail_value);
			value.setText(line.getValue());
			value.setTextColor(line.getValueColor());
		}
		TextView dept_label 		    = (TextView) convertView.findViewById(R.id.store_dept_label);
		TextView dept_value				= (TextView) convertView.findViewById(R.id.store_dept_value);
		
		// Hidden before the check so a recycled row cannot keep them visible. They are shown only
		// when the first extra line's value is anything other than "NA".
		dept_label.setVisibility(View.GONE);
		dept_value.setVisibility(View.GONE);
		if (hasEntry(currentItem.getExtra(), 0))
		{
			CollectionLine line 	= currentItem.getExtra().get(0);
			dept_label.setText(line.getLabel());
			dept_label.setTextColor(line.getLabelColor());
			dept_value.setText(line.getValue());
			dept_value.setTextColor(line.getValueColor());
			if(!line.getValue().equals("NA"))
			{
				dept_label.setVisibility(View.VISIBLE);
				dept_value.setVisibility(View.VISIBLE);
			}
		}
		
		TextView shiper_label 		    = (TextView) convertView.findViewById(R.id.shiper_label);
		TextView shiper_value			= (TextView) convertView.findViewById(R.id.shiper_value);
		View    dept_divider			= convertView.findViewById(R.id.store_dept_divider);
		
		// The second extra line's fields and the department divider show only when its value
		// equals the yes_label string; otherwise all three stay hidden even though the text is
		// set.
		shiper_label.setVisibility(View.GONE);
		shiper_value.setVisibility(View.GONE);
		dept_divider.setVisibility(View.GONE);
		if (hasEntry(currentItem.getExtra(), 1))
		{
			CollectionLine line 	= currentItem.getExtra().get(1);
			shiper_label.setText(line.getLabel());
			shiper_label.setTextColor(line.getLabelColor());
			shiper_value.setText(line.getValue());
			shiper_value.setTextColor(line.getValueColor());
			if(line.getValue().equals(context.getResources().getString(R.string.yes_label)))
			{
				shiper_label.setVisibility(View.VISIBLE);
				shiper_value.setVisibility(View.VISIBLE);
				dept_divider.setVisibility(View.VISIBLE);
			}				

		}
		CheckBox chkBox = (CheckBox) convertView.findViewById(R.id.chkBoxUpc);
		chkBox.setVisibility(View.VISIBLE);
		if(currentItem.isVisible()) {
			chkBox.setChecked(true);
		}
		else {
			chkBox.setChecked(false);
		}
		// Even positions get the white background and odd positions the light gray one, so row 0
		// is white and row 1 is gray.
		if(position %2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
		}
		else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.light_gray_reports_background));
		}
		return convertView;
	}

}

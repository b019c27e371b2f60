/*
 * Builds navigation menu rows from parallel lists: titles, normal icons and selected icons share
 * positions, and selectedFlags picks which icon list each row uses. The row at selectedIndex gets
 * a white background and the selected text color, and every other row gets a transparent
 * background and the unselected color. The row count comes from the normal icon list, so the other
 * lists and the flag array need at least that many entries.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysania.collection.R;

import app.ui.shared.FontManager;

import java.util.ArrayList;

public class SliderMenuAdapter extends BaseAdapter {

	// Declare Variables
	private Context context;
	private ArrayList<Integer> normalIcons;
	private ArrayList<Integer> selectedIcons;
	private ArrayList<String> titles;
	private boolean[] selectedFlags;
	private int selectedIndex;
	FontManager typeface;

	public SliderMenuAdapter(Context context, boolean[] flags,  ArrayList<Integer> selectedIcons, ArrayList<Integer> icons, ArrayList<String> titles, int selectedIndex) {
		this.context = context;
		this.normalIcons = icons;
		this.titles = titles;
		this.selectedIcons = selectedIcons;
		this.selectedFlags = flags;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return normalIcons.size();
	}

	@Override
	public Object getItem(int position) {
		return normalIcons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Declare Variables
		TextView txtTitle;
		ImageView imgIcon;

		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
		}

		// Locate the TextViews in list_item.xml
		txtTitle = (TextView) convertView.findViewById(R.id.title);


		// Set the text into the TextView

		txtTitle.setText(titles.get(position));

		// Locate the ImageView in list_item.xml
		imgIcon = (ImageView) convertView.findViewById(R.id.icon);

		// Set the icon into the ImageView
		ArrayList<Integer> arr = (selectedFlags[position]) ?  selectedIcons : normalIcons;
		// The flag chooses between the two icon lists for each row, at the same position; when
		// selectedFlags[2] is true, row 2 draws selectedIcons.get(2).
		imgIcon.setImageResource(arr.get(position));
		
		// The unselected color is applied first on every call because convertView may be a
		// recycled row that last showed the selected color; the selected branch below overrides
		// it.
		txtTitle.setTextColor(context.getResources().getColor(R.color.slider_menu_unselected_color));
		
		typeface = FontManager.getInstance(context);
		Typeface regular = typeface.getRegularTypeface();
		txtTitle.setTypeface(regular);
		// Both branches set the background so that a recycled row never keeps the white of an
		// earlier selected row.
		if(position == selectedIndex) {
			convertView.setBackgroundColor(Color.WHITE);
			txtTitle.setTextColor(context.getResources().getColor(R.color.slider_menu_selected_color));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}
}

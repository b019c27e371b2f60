/*
 * Supplies one text cell per string to a grid or list view, inflating a cell only when the view
 * offers no recycled one and then writing the string for that position into it. The adapter reads
 * the caller's list at bind time, so any change to it shows on the next refresh.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysania.collection.R;

import java.util.ArrayList;

public class IconGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> items = new ArrayList<String>();  // values

    public IconGridAdapter(Context mainActivity, ArrayList<String> locationList) {
        this.context = mainActivity;
        // Keeps the caller's list itself rather than a copy, so the empty list from the field
        // initializer is dropped.
        this.items = locationList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A reused cell skips inflation and only has its text overwritten below.
            convertView = inflater.inflate(R.layout.gridview_icon_layout, null);
        }
        TextView tvLocation = (TextView) convertView.findViewById(R.id.locationData);

        tvLocation.setText(items.get(position));

        return convertView;
    }
}

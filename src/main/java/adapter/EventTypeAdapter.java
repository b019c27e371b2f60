/*
 * Feeds ActivityItem objects into a spinner: ArrayAdapter inflates or reuses each row from the
 * given layout, and the adapter then replaces the row's text with the item's name field for both
 * the closed spinner and its open list.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.ActivityItem;

import java.util.List;

/**
 * Spinner adapter of the activity types of a new time entry; each row (a TextView layout) shows
 * the type's name.
 */
public class EventTypeAdapter extends ArrayAdapter<ActivityItem> {

    public EventTypeAdapter(Context context, int layoutResId, List<ActivityItem> activityTypes) {
        super(context, layoutResId, activityTypes);
        // The same layout is used for the open drop-down list, so both views share one row shape
        // and the TextView cast below holds for each.
        setDropDownViewResource(layoutResId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter first fills the row with the item's toString(); setText overwrites that
        // with name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).name);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getDropDownView(position, convertView, parent);
        row.setText(getItem(position).name);
        return row;
    }
}

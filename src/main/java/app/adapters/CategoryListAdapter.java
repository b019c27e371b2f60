/*
 * Shows one list row per UserProfile: a name header, a total count, a computed remaining count,
 * and found and not-found counts on two buttons. The list is held by reference and can be swapped
 * with setCategories. While the list is null the adapter reports zero rows. Rows are recycled
 * through a ViewHolder kept in each row's tag, and their backgrounds alternate by position.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.util.Log;
import android.widget.BaseAdapter;

import app.task.UserProfile;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UserProfile> categories;
	
	public CategoryListAdapter(Context ctx, ArrayList<UserProfile> items) {
		context = ctx;
		categories = items;
	}
	
	/**
	 * Only swaps the reference and does not notify observers, so the list view keeps the old rows
	 * until notifyDataSetChanged is called.
	 */
	public void setCategories(ArrayList<UserProfile> categories)
	{
		this.categories = categories;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		if(categories != null)
			return categories.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(categories != null)
			return categories.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (rowView == null) {
			// The context is cast to Activity, so the adapter must be built with an Activity for
			// rows to inflate.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.newitem_categories_item, parent, false);
			
			holder = new ViewHolder();
			holder.headerText = (IRITextView) rowView.findViewById(R.id.newitem_cat_itemheader);
			holder.totalText = (IRITextView) rowView.findViewById(R.id.newitem_cat_total);
			holder.remainingText = (IRITextView) rowView.findViewById(R.id.newitem_remaining);
			holder.foundButton = (IRIButton) rowView.findViewById(R.id.newitem_foundicon);
			holder.notFoundButton = (IRIButton) rowView.findViewById(R.id.newitem_notfoundicon);
			// The holder goes into the tag so recycled rows skip the findViewById lookups. The
			// else branch relies on every row having been created here.
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// If anything in binding throws, the exception is logged and the row's text is cleared.
		try {		
			UserProfile category = categories.get(position);
			
			holder.headerText.setText(category.getKeycatName());
			holder.totalText.setText(String.format(context.getString(R.string.newitem_total), category.getTotalCount()));
			// Remaining is getTotalCount - (getNotFoundCount + getActiveCount). For example, 20 - (3 + 5) = 12.
			// Nothing clamps it, so it can be negative.
			holder.remainingText.setText(String.format(context.getString(R.string.newitem_remaining), (category.getTotalCount()-(category.getNotFoundCount()+category.getActiveCount()))));	
			// The found button shows getActiveCount and the not-found button shows getNotFoundCount, the
			// same two values subtracted above.
			holder.foundButton.setText(String.valueOf(category.getActiveCount()));
			holder.notFoundButton.setText(String.valueOf(category.getNotFoundCount()));

			// Even positions get the drawable background and odd positions plain white. For
			// example, rows 0, 2 and 4 use the drawable.
			if ((position % 2) == 0) {
				rowView.setBackgroundResource(R.drawable.upc_list_item_alt_bkgrnd);
			
			} else {
				rowView.setBackgroundColor(context.getResources().getColor(R.color.white));
			}					
		} catch (Exception e) {
			Log.w("CategoryListAdapter", "Could not bind row " + position, e);
			holder.headerText.setText("");
			holder.totalText.setText("");
			holder.remainingText.setText("");
			holder.foundButton.setText("");
			holder.notFoundButton.setText("");
		}
		
		return rowView;
			
	}
	
	// ViewHolder /////////////////////////////////
	private static class ViewHolder {
		public IRITextView headerText;
		public IRITextView totalText;
		public IRITextView remainingText;
		public IRIButton foundButton;
		public IRIButton notFoundButton;
	}
}

/*
 * Lists scanned shelf UPCs with their shelf locations, and only the last row offers remove and
 * repeat buttons. Remove deletes the item from the list shared with ArrayAdapter and passes it to
 * the owning ShelfCollectionFragment's saveUpc. Repeat builds a copy and hands it to repeatUpc.
 * updateHeader writes the item count into a status text and sets the static
 * BaseShelfCollectionScreenFragment.retryCount from how far the count exceeds
 * ShelfCollectionFragment.baseUpcCount.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.task.ShelfLayoutState;

import com.cysania.collection.R;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.ui.fragment.BaseShelfCollectionScreenFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

import java.util.List;

public class ShelfUpcListAdapter extends ArrayAdapter<ShelfUPCData> implements OnClickListener {
	protected static final String TAG = ShelfUpcListAdapter.class.getSimpleName();
	/**
	 * The same list is passed to the ArrayAdapter constructor, so removing from it changes what
	 * the adapter counts.
	 */
	private List<ShelfUPCData> items;
	private Context context;
	private int itemLayoutRes;
	/**
	 * When the list size equals this value, repeat is disabled on every row.
	 */
	private int maxUpcs;
	/**
	 * A separate instance from shelfFragment; updateHeader reads its status text and skips the
	 * text when it is null.
	 */
	ShelfCollectionFragment headerFragment = new ShelfCollectionFragment();
	private ShelfCollectionFragment shelfFragment = null;

	/**
	 * Ties a row's item to its views for bindRow and is stored as the row's tag.
	 */
	public static class ViewHolder {
		ShelfUPCData item;
		TextView nameView;
		TextView valueView;
		Button repeatButton;
		Button removeButton;
	}

	public ShelfUpcListAdapter(Context context, int itemLayoutRes, List<ShelfUPCData> items, int maxUpcs,
			ListView listView, ShelfCollectionFragment shelfFragment) {
		super(context, itemLayoutRes, items);
		this.itemLayoutRes = itemLayoutRes;
		this.context = context;
		this.items = items;
		this.maxUpcs = maxUpcs;
		this.shelfFragment = shelfFragment;
	}

	private void bindRow(ViewHolder holder) {
		// Real UPCs are split after the 2nd and 7th characters, e.g. "012345678901" becomes "01
		// 23456 78901", so they need at least 7 characters or substring throws. The two sentinel
		// values, compared case-insensitively, are replaced by localized text instead.
		String displayName = holder.item.getUpc();
		if (!displayName.equalsIgnoreCase("Empty unit of space")
				&& !displayName.equalsIgnoreCase("Non-UPC item")) {
			displayName = displayName.substring(0, 2) + " " + displayName.substring(2, 7) + " "
					+ displayName.substring(7, displayName.length());
		}
		if (displayName.equalsIgnoreCase("Empty unit of space")) {
			displayName = context.getResources().getString(R.string.emptyunit);
		} else if (displayName.equalsIgnoreCase("Non-UPC item")) {
			displayName = context.getResources().getString(R.string.nonupcitem);
		}
		holder.nameView.setText(displayName);
		holder.valueView.setText(String.valueOf(holder.item.getShelfLocation()));
	}

	private void updateHeader() {

		TextView statusView = headerFragment.getStatusText();

		if (statusView != null) {
			// More than one item uses the plural heading; 0 or 1 uses the single heading, e.g.
			// "(0)".
			if (items.size() > 1) {
				String strHead = (context.getResources().getString(R.string.upcs));
				statusView.setText(strHead + " (" + items.size() + ")");

			} else {
				String strHead = (context.getResources().getString(R.string.report_shelf_single_upc_txt));
				statusView.setText(strHead + " (" + items.size() + ")");
			}
		}

		// retryCount is 0, 1 or 2 when the size is baseUpcCount plus 0, 1 or 2; any other size,
		// including fewer items, gives 3.
		if (items.size() == ShelfCollectionFragment.baseUpcCount) {
			BaseShelfCollectionScreenFragment.retryCount = 0;
		} else if (items.size() == (ShelfCollectionFragment.baseUpcCount + 1)) {
			BaseShelfCollectionScreenFragment.retryCount = 1;
		} else if (items.size() == (ShelfCollectionFragment.baseUpcCount + 2)) {
			BaseShelfCollectionScreenFragment.retryCount = 2;
		} else {
			BaseShelfCollectionScreenFragment.retryCount = 3;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder holder = new ViewHolder();

		// convertView is ignored, so every call inflates a fresh row with fresh listeners.
		view = ((Activity) context).getLayoutInflater().inflate(itemLayoutRes, parent, false);

		holder.item = items.get(position);

		Button removeButton = (Button) view.findViewById(R.id.upc_item_remove);
		// Click handlers read the item from the button tag rather than from the position.
		removeButton.setTag(holder.item);
		holder.removeButton = removeButton;

		Button repeatButton = (Button) view.findViewById(R.id.upc_repeat);
		repeatButton.setTag(holder.item);
		holder.repeatButton = repeatButton;

		holder.nameView = (TextView) view.findViewById(R.id.upc_name);
		holder.valueView = (TextView) view.findViewById(R.id.upc_value);

		view.setTag(holder);
		holder.removeButton.setTag(holder.item);

		// Only the last row shows the remove and repeat buttons.
		if (position == items.size() - 1) {
			holder.repeatButton.setVisibility(View.VISIBLE);
			holder.removeButton.setVisibility(View.VISIBLE);
		} else {
			holder.removeButton.setVisibility(View.GONE);
			holder.repeatButton.setVisibility(View.GONE);
		}

		if (position % 2 == 0) {
			View container = view.findViewById(R.id.scan_container);
			container.setBackgroundResource(R.drawable.upc_list_item_alt_bkgrnd);
		} else {
			View container = view.findViewById(R.id.scan_container);
			container.setBackgroundColor(context.getResources().getColor(R.color.color_white));
		}
		// Repeat is disabled and hidden for the two sentinel UPCs, when getMarginTop is exactly
		// 11960, when the list is full, or when the product name is "S" or "C" in any case.
		if (holder.item.getUpc().equalsIgnoreCase("Empty unit of space")
				|| holder.item.getUpc().equalsIgnoreCase("Non-UPC item")
				|| ShelfLayoutState.getInstance().getMarginTop() == 11960 || items.size() == maxUpcs
				|| (items.get(position).getProductName() != null && (items.get(position).getProductName()
						.equalsIgnoreCase("S") || items.get(position).getProductName().equalsIgnoreCase("C")))) {
			holder.repeatButton.setEnabled(false);
			holder.repeatButton.setVisibility(View.GONE);

		} else {
			holder.repeatButton.setEnabled(true);
		}
		holder.removeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShelfUPCData item2 = (ShelfUPCData) v.getTag();
				// The item is removed before saveUpc runs. A false result means the save is done
				// and the aisle break takes over, so the list is only refreshed.
				items.remove(item2);
				// Both results refresh the list; only a true result also recounts the header and
				// retryCount.
				if (shelfFragment.saveUpc(item2)) {

					ShelfUpcListAdapter.this.notifyDataSetChanged();
					updateHeader();
				} else {
					ShelfUpcListAdapter.this.notifyDataSetChanged();
				}

			}
		});

		holder.repeatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The copy carries the UPC, location, product name and count, so the repeated
				// entry is a separate object from the tagged one.
				ShelfUPCData data = new ShelfUPCData();
				data.setUpc(((ShelfUPCData) v.getTag()).getUpc());
				data.setShelfLocation(((ShelfUPCData) v.getTag()).getShelfLocation());
				data.setProductName((((ShelfUPCData) v.getTag()).getProductName()));
				data.setCount((((ShelfUPCData) v.getTag()).getCount()));
				shelfFragment.repeatUpc(data);
			}
		});

		bindRow(holder);

		return view;
	}

	@Override
	public void onClick(View v) {
		// The switch has only a default case, so clicks routed here do nothing.
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

}

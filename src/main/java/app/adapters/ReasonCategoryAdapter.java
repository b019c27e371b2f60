/*
 * Lists PageState entries as category rows. Each row shows a label, an optional reason text, a
 * percentage or not-available text and a status icon, plus a review button that is visible only in
 * quality mode. Tapping review loads the "MOVEMENT" reason codes from TaskManager and opens a
 * dialog that lists them through the inner ReasonListAdapter. Picking a reason reports the Badge
 * and the row's position to the OnReasonSelectedListener given at construction, then closes the
 * dialog. The category list is held by reference and can be replaced with setCategories.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.task.Badge;
import app.task.PageState;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRIButton;

import java.util.ArrayList;

public class ReasonCategoryAdapter extends ArrayAdapter <PageState> {
	
	private Context context;
	private int layoutResId;	
	/**
	 * Chooses between the two display rules in getView. A change shows only on rows bound after
	 * the next refresh.
	 */
	private boolean qualityMode = false;
	private ArrayList<PageState> categories;
	private OnReasonSelectedListener listener;
	
	public ReasonCategoryAdapter(Context context, int layoutResId, ArrayList<PageState> arrayList, OnReasonSelectedListener parentFragment) {
		super(context, layoutResId, arrayList);
		this.context = context;
		this.layoutResId = layoutResId;	
		this.categories = arrayList;
		this.listener = parentFragment;
	}
		
	public void setQualityMode(boolean mode) {
		qualityMode = mode;
	}
	
	/**
	 * Only this adapter's own reference changes. The list handed to the ArrayAdapter superclass
	 * stays the old one, while getCount and getView read the new one.
	 */
	public void setCategories(ArrayList<PageState> categories) {
		this.categories = categories;
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}	

	@Override
	public View getView(final int pos, View mRowView, ViewGroup parent) {		
		CategoryViewHolder holder = null;
		
		if (mRowView == null) {
			// inflate the layout
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			mRowView = inflater.inflate(this.layoutResId, parent, false);
			
			holder = new CategoryViewHolder();
			holder.categoryName = (TextView) mRowView.findViewById(R.id.categoryNameTV);
			holder.reasonDescription = (TextView) mRowView.findViewById(R.id.reasonDescriptionTV);
			holder.collectedPercentage = (TextView) mRowView.findViewById(R.id.collectedPercentageTV);
			holder.statusImage = (ImageView) mRowView.findViewById(R.id.collectedStatusImageView);
			holder.reviewButton = (IRIButton) mRowView.findViewById(R.id.reviewReasonButton);
			// The current position is stored on the button at every bind, recycled rows included.
			// That way the click handler reads the row the view now shows, not the one it was
			// created for.
			holder.reviewButton.setTag(Integer.valueOf(pos));
			mRowView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) mRowView.getTag();
			holder.reviewButton.setTag(Integer.valueOf(pos));
		}

		// A new listener is attached on each bind. Reason codes are fetched when the button is
		// tapped, so each tap gets the codes current at that moment.
		holder.reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int level = ((Integer)v.getTag()).intValue();
				ArrayList<Badge> badge = TaskManager.getInstance().getReasonCodes(context, "MOVEMENT");
				showReasonDialog(badge, level);
			}
		});
		
		// object item based on the position
		
		PageState currentCategory = categories.get(pos);
		
		holder.categoryName.setText(currentCategory.getLabel());
		
		// A getSelected value of -1 hides the reason line; any other value shows getCursor as its
		// text.
		if(currentCategory.getSelected() == -1)
		{
			holder.reasonDescription.setVisibility(View.GONE);
		}
		else
		{
			holder.reasonDescription.setVisibility(View.VISIBLE);
			holder.reasonDescription.setText(currentCategory.getCursor());	
		}		
		
		if (qualityMode) {
			// In quality mode a percentage shows only when getTotal is exactly 1 and getPageSize
			// is positive. For example, a limit of 85 shows "85" followed by the percentage-sign
			// string. hasMore then picks the ok icon with black text, and otherwise the alert icon
			// with red text.
			if ((currentCategory.getTotal() == 1) && (currentCategory.getPageSize() > 0)) {
				holder.collectedPercentage.setText(String.valueOf(currentCategory.getLimit()) + context.getResources().getString(R.string.percentage_sign));
				holder.collectedPercentage.setVisibility(View.VISIBLE);
				holder.statusImage.setVisibility(View.VISIBLE);
				if (currentCategory.hasMore()) {	
					holder.statusImage.setBackground(context.getResources().getDrawable(R.drawable.qualitycheck_status_ok_icon));
					holder.collectedPercentage.setTextColor(Color.BLACK);
				} else {
					holder.statusImage.setBackground(context.getResources().getDrawable(R.drawable.qualitycheck_status_alert_icon));	
					holder.collectedPercentage.setTextColor(Color.RED);
				}
			} else {
				holder.collectedPercentage.setText(context.getResources().getString(R.string.not_available_text));	
				holder.collectedPercentage.setVisibility(View.VISIBLE);
				holder.statusImage.setVisibility(View.GONE);
			}
			holder.reviewButton.setVisibility(View.VISIBLE);
		} else {
			// Outside quality mode the percentage never shows. A total other than 1 shows the
			// not-available text, and a total of exactly 1 shows only the status icon. The review
			// button becomes INVISIBLE, so it still takes up its space.
			if (currentCategory.getTotal() != 1) {
				holder.collectedPercentage.setVisibility(View.VISIBLE);
				holder.collectedPercentage.setText(context.getResources().getString(R.string.not_available_text));	
				holder.statusImage.setVisibility(View.GONE);
			} else {
				holder.collectedPercentage.setVisibility(View.GONE);
				holder.statusImage.setVisibility(View.VISIBLE);
				if (currentCategory.hasMore()) {						
					holder.statusImage.setBackground(context.getResources().getDrawable(R.drawable.qualitycheck_status_ok_icon));
				} else {						
					holder.statusImage.setBackground(context.getResources().getDrawable(R.drawable.qualitycheck_status_alert_icon));
				}
			}
			holder.reviewButton.setVisibility(View.INVISIBLE);
		}
		return mRowView;
	}	
	
	/**
	 * The dialog is shown before the item listener is attached, because that listener needs the
	 * returned dialog in order to close it. The cancel button only dismisses the dialog and does
	 * not notify the listener.
	 */
	private void showReasonDialog(final ArrayList<Badge> badges, final int categoryIndex)
	{
		ReasonListAdapter adapter = new ReasonListAdapter(context, badges);
		AlertDialog.Builder alert_box = new AlertDialog.Builder(context);
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View reasonListdialog = mInflater.inflate(R.layout.provide_reason_layout, null, false);
		ListView reasonListView = (ListView)reasonListdialog.findViewById(R.id.reasonListView);
		reasonListView.setAdapter(adapter);
		
		alert_box.setTitle(context.getResources().getString(R.string.provide_reason));
		alert_box.setNegativeButton(context.getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
		alert_box.setView(reasonListdialog);
		final AlertDialog dialog = alert_box.show();
		
		reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
		      public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The dialog position indexes the same badges list the dialog adapter shows.
				// categoryIndex is the category row's position, captured when review was tapped.
				listener.onReasonSelected(badges.get(position), categoryIndex);
				dialog.dismiss();
			}
		});		
	}
	
	// ViewHolder //////////////////////////////////////////
	private static class CategoryViewHolder {
		public TextView categoryName;
		public TextView reasonDescription;
		public TextView collectedPercentage;
		public ImageView statusImage;		
		public Button reviewButton;
	}
	
	public interface OnReasonSelectedListener {
		public void onReasonSelected(Badge badge, int index);
	}
	
	/**
	 * This is an inner class so its rows can use the outer adapter's context, which must be an
	 * Activity for inflation to work.
	 */
	class ReasonListAdapter extends ArrayAdapter<Badge>
	{
		private ArrayList<Badge> badges;
		
		ReasonListAdapter(Context context, ArrayList<Badge> b)
		{
			super(context, R.layout.provide_reason_dialog_item, b);
			badges = b;
		}
		

		@Override
		public int getCount() {
			return badges.size();
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			ReasonViewHolder holder = null;
			
			if (rowView == null) {
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				rowView = inflater.inflate(R.layout.provide_reason_dialog_item, parent, false);
				holder = new ReasonViewHolder(rowView);
				rowView.setTag(holder);
			} else {
				holder = (ReasonViewHolder) rowView.getTag();
			}
			
			Badge currentBadge = badges.get(position);
			String reasonText = currentBadge.text;
			holder.bind(reasonText, position);
			
			return rowView;
		}
		
		class ReasonViewHolder {
			private TextView bulletCounter = null;
			private TextView reasonText = null;
			
			ReasonViewHolder(View rowView) {
				this.bulletCounter = (TextView)rowView.findViewById(R.id.bulletCounter);
				this.reasonText = (TextView)rowView.findViewById(R.id.reasonText);
			}
			
			void bind(String reason, int position) {
				// The bullet shows a one-based number, so position 0 shows "1".
				bulletCounter.setText("" + (position + 1));
				reasonText.setText(reason);
			}
		}
		
	}
}

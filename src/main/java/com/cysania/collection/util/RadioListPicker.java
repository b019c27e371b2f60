/*
 * Shows an AlertDialog with a single-choice list of RadioListItem rows and reports the chosen
 * position. show stores the items and the cancel listener, builds the adapter and the inflated
 * view, creates the dialog and maybe shows it, then points the DismissHandler at the dialog and
 * the selection listener. A row click unchecks every item, checks the clicked one and refreshes
 * the list. It then posts a message carrying the position, and the handler dismisses the dialog
 * and calls the selection listener with that position as which. The items list is shared with the
 * adapter, so the checked flags set on a click are what the rows show.
 */
package com.cysania.collection.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cysania.collection.R;

import app.config.RadioListItem;

import java.util.ArrayList;

/**
 * RadioListPicker is a utility that creates a configurable dialog containing a
 * list of scrollable radio buttons.
 * 
 */
public class RadioListPicker implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

	public enum RadioListPickerType {
		LARGE,
		SMALL
	};
	
	//
	// Private
	//
	private final int        					pickerType;
	/**
	 * Created anew on each show call around the caller's list.
	 */
	private RadioListAdapter 					adapter = null;
	private ArrayList<RadioListItem>			items = null;
	private AlertDialog      					dialog = null;
	private DialogInterface.OnCancelListener 	cancelListener;
	private DismissHandler		 				handler = null;
	
	/**
	 * The constructor is private, so instances come only from create(). A Handler built with no
	 * arguments binds to the calling thread's Looper, so create() must run on a thread that has
	 * one.
	 */
	private RadioListPicker() {
	    pickerType = 0;
		handler = new DismissHandler();
	}
	
	public static RadioListPicker create() {
		return new RadioListPicker();
	}
	
	private View buildView(Context context, String title) {
		
		// Load the layout resource for the picker dialog.
		// We use the same layout resource regardless of picker type
		View layout = LayoutInflater.from(context).inflate(R.layout.radio_picker_list_layout, null);
		TextView title_text_view = (TextView) layout.findViewById(R.id.radioPickerListTitle);
		title_text_view.setText(title);

		// initialize the list view
		ListView list_view = (ListView) layout.findViewById(R.id.radio_picker_list);
		list_view.setAdapter(adapter);
		list_view.setSelector(R.drawable.radio_list_selector);
		// Row clicks come back to this picker's onItemClick, which updates the checks and
		// schedules dismissal.
		list_view.setOnItemClickListener(this);
		// Removes the list's divider lines between rows.
		list_view.setDivider(null);

		return layout;
	}
	
	public void show(Context context, String title,
				   	 ArrayList<RadioListItem> items, RadioListPickerType type,
				   	 DialogInterface.OnClickListener selectListener, DialogInterface.OnCancelListener cancelListener, 
				   	 boolean cancelable) {
		
		// The caller's list is stored by reference, so the checked flags changed on a click are
		// visible to the caller afterward.
		this.items = items;
		this.cancelListener = cancelListener;
		
		// create the radio list containing the items
		this.adapter = new RadioListAdapter(context, items);

		// build the view to use in the alert dialog
		View content_view = buildView(context, title);
		
		// Create an alert dialog using the content view
		AlertDialog.Builder builder  = new AlertDialog.Builder(context);
		builder.setView(content_view);
		this.dialog = builder.create();
		// The dialog's cancel callback goes straight to the caller's listener, which may be null.
		this.dialog.setOnCancelListener(this.cancelListener);
		
		if (cancelable == true) {
			this.dialog.setCancelable(true);
		}
		else {
			this.dialog.setCancelable(false);
		}
		
		// Only show the dialog while the activity is not finishing
		if (((Activity)context).isFinishing() == false) {
			this.dialog.show();
		}
		
		// The select listener may be null; the handler then only dismisses.
		handler.setTargets(this.dialog, selectListener);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Forwards a cancel to the caller's listener when one was given.
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// only one item can be checked in the radio list, so all of the items needs to be
		// set to checked=false except for the selected item
	    for (RadioListItem item:items) {
	    	item.setChecked(false);
	    }
	    items.get(position).setChecked(true);
		adapter.refresh();
		
		// Dismiss the dialog
		Message msg = handler.obtainMessage();
		msg.arg1 = position;
		handler.sendMessageDelayed(msg, 0);
	}
	
	/**
	 * Rows read the shared item list on each bind. Item ids are simply the positions.
	 */
	private static class RadioListAdapter extends BaseAdapter {
		private LayoutInflater   inflater = null;
		private ArrayList<RadioListItem> items;
	
		public RadioListAdapter(Context context, ArrayList<RadioListItem> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		
		/**
		 * Caches the row's child views in the view's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		private static class ViewHolder {
			RadioButton radioButton;
			TextView titleView;
		    TextView subtitleView;
		    TextView detailView;
		    LinearLayout additionalTextLayout;
		}
		
		
		public void refresh() {
			notifyDataSetChanged();
		}
	
		/**
		 * Sets every visibility both ways because rows are recycled and must not keep a previous
		 * item's state. The extra text area shows when the subtitle or the detail is non-empty.
		 * For example, an empty subtitle with detail "x" hides the subtitle but shows the detail
		 * and its area.
		 */
		private void bindView(ViewHolder holder, int position) {
		    String title = items.get(position).getTitle();
		    String subtitle = items.get(position).getSubtitle();
		    String detail = items.get(position).getDetail();

		    boolean setMoreTextLayoutForHiding = false;

		    if (title == null || title.length() == 0) {
		        holder.titleView.setVisibility(View.GONE);
		    }
		    else {
		        holder.titleView.setText(title);
		        holder.titleView.setVisibility(View.VISIBLE);
		    }

		    if (subtitle == null || subtitle.length() == 0) {
		        holder.subtitleView.setVisibility(View.GONE);
		    }
		    else {
		        holder.subtitleView.setText(subtitle);
		        holder.subtitleView.setVisibility(View.VISIBLE);
		        holder.additionalTextLayout.setVisibility(View.VISIBLE);
		        setMoreTextLayoutForHiding = true;
		    }


		    if (detail == null || detail.length() == 0) {
		        holder.detailView.setVisibility(View.GONE);
		    }
		    else {
		        holder.detailView.setText(detail);
		        holder.detailView.setVisibility(View.VISIBLE);
		        holder.additionalTextLayout.setVisibility(View.VISIBLE);
		        setMoreTextLayoutForHiding = true;
		    }

		    if (setMoreTextLayoutForHiding == false) {
		        holder.additionalTextLayout.setVisibility(View.GONE);
		    }

		    // The radio state comes from the item's own flag, which onItemClick updates before
		    // refresh.
		    holder.radioButton.setChecked(items.get(position).isChecked());
		}
	
		@Override
		public int getCount() {
			return (this.items.size());
		}

		@Override
		public Object getItem(int position) {
			return (this.items.get(position));
		}

		@Override
		public long getItemId(int position) {
			return (position);
		}
	
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			ViewHolder holder;
			
			// New rows are inflated against the parent without attaching. Reused rows must come
			// from this adapter, since their tag is cast to ViewHolder.
			if (view == null) {
				view = inflater.inflate(R.layout.radio_list_picker_item, parent, false);	
				holder = new ViewHolder();
				holder.radioButton = (RadioButton)view.findViewById(R.id.pickerDialogRadioButton);
				holder.titleView = (TextView)view.findViewById(R.id.pickerDialogTextView1);
			    holder.subtitleView = (TextView)view.findViewById(R.id.pickerDialogTextView2);
			    holder.detailView = (TextView)view.findViewById(R.id.pickerDialogTextView3);
			    holder.additionalTextLayout = (LinearLayout)view.findViewById(R.id.additionalTextLayout);
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder)view.getTag();
			}
			
			bindView(holder, position);
			
			return (view);
		}
	}
	
	/**
	 * setTargets must run before any message arrives, because handleMessage dismisses the stored
	 * dialog without a null check.
	 */
	private static class DismissHandler extends Handler {
	    
	    DialogInterface dialog;
	    DialogInterface.OnClickListener clickListener;
	    
	    public void setTargets(DialogInterface dialog, DialogInterface.OnClickListener clk) {
	        this.dialog = dialog;
	        clickListener = clk;
	    }
	    
		public void handleMessage(Message msg) {
		    int which = msg.arg1;
		    // Dismisses first, then calls the selection listener with the dialog and the clicked
		    // position.
		    dialog.dismiss();
		    if (clickListener != null) {
		        clickListener.onClick(dialog, which);
		    }
		}
	}
}

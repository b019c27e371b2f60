/*
 * Shows KeyValuePair entries as two-line rows, with the key as the vendor name and the value as
 * the product name, using the layout id given at construction. Rows are recycled through a
 * ViewHolder kept in each row's tag, and backgrounds alternate between gray and white by position.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.config.KeyValuePair;

import com.cysania.collection.R;

import java.util.ArrayList;

public class VendorAdapter extends ArrayAdapter<KeyValuePair> {


	private Context context;
	private int layoutResId;	
	/**
	 * The same list reference that is passed to the superclass; getCount and getView read it
	 * directly.
	 */
	private ArrayList<KeyValuePair> vendors;
	
	// constructor
	public VendorAdapter(Context context, int layoutResId, ArrayList<KeyValuePair> al) {
		super(context, layoutResId, al);
		
		this.layoutResId = layoutResId;	
		this.context = context;
		vendors = al;
	}
	
	@Override
	public int getCount() {
		return vendors.size();
	}	

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {		
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// The context is cast to Activity, so the adapter must be built with one. The layout
			// must contain tvVendorName and tvProductName.
			convertView = inflater.inflate(layoutResId, parent, false);            
	
			// well set up the ViewHolder
			viewHolder = new ViewHolder();
			viewHolder.vendorName = (TextView) convertView.findViewById(R.id.tvVendorName);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.tvProductName);
			
			// store the holder with the view.
			convertView.setTag(viewHolder);
			
		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// object item based on the position
		KeyValuePair item = vendors.get(pos);
		
		// assign values
		viewHolder.vendorName.setText(item.getKey());				
		viewHolder.productName.setText(item.getValue());

		// Even positions are gray and odd ones white, so row 3 is white.
		if (pos%2 == 0)
		{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_gray));
		} 
		else 
		{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));				
		}						
		
		return convertView;
	}
	
	
	// ViewHolder ///////////////////////////////////////////
	
	private static class ViewHolder {
		public TextView vendorName;
		public TextView productName;
	}
	

}

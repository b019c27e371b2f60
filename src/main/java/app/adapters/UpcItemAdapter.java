/*
 * Shows one row per UserProfile item: a formatted UPC, brand, price and description, up to five
 * store lines, a found or not-found icon, a collection-type icon and a transmitted marker. The UPC
 * number is looked up through the TaskManager instance captured when the adapter is created, then
 * split into three groups by formatUpc. Rows are recycled through a ViewHolder, so each bind
 * resets the visibility of the store lines and icons it uses. The list is held by reference and
 * can be swapped with setItems or updateItems, which do the same thing.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.task.TaskDataSource;
import app.task.TaskManager;
import app.task.UserProfile;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.fragment.NewItemCategoryDetailFragment;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class UpcItemAdapter extends BaseAdapter {


	private Context context;
	private ArrayList<UserProfile> items;
	/**
	 * Taken once when the adapter is built and used for every UPC lookup in getView.
	 */
	TaskDataSource lookup = TaskManager.getInstance();
	private String naText;

	
	public UpcItemAdapter(Context ctx, ArrayList<UserProfile> list, NewItemCategoryDetailFragment fragment) {
		context = ctx;
		items = list;				
	}
	
	
	/**
	 * Splits the string into groups of 2 characters, 5 characters and the rest, so "01234567890"
	 * becomes "01 23456 7890". Input shorter than 7 characters throws
	 * StringIndexOutOfBoundsException, which the catch in getView absorbs.
	 */
	public String formatUpc(String upc) {
		String result = "";
		
		result = upc.substring(0, 2) + " " + upc.substring(2, 7) + " " + upc.substring(7, upc.length());
		
		return result;
	}
	
	
	public void setItems(ArrayList<UserProfile> items) {
		this.items = items;
	}
	
	/**
	 * Identical to setItems. Neither method notifies observers, so the list view only refreshes
	 * after notifyDataSetChanged.
	 */
	public void updateItems(ArrayList<UserProfile> notifyList) {
		this.items = notifyList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if(items != null)
			return items.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(items != null)
			return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View rowView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (rowView == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.newitem_category_childitem, parent, false);

			holder = new ViewHolder();
			holder.upcText = (IRITextView) rowView.findViewById(R.id.newitem_upcnumber);
			holder.descText = (IRITextView) rowView.findViewById(R.id.newitem_upcdesc);
			holder.brandText = (IRITextView) rowView.findViewById(R.id.newitem_brand);
			holder.priceText = (IRITextView) rowView.findViewById(R.id.newitem_price);
			holder.imageIcon = (ImageView) rowView.findViewById(R.id.newitem_imageicon);
			holder.foundIcon = (ImageView) rowView.findViewById(R.id.newitem_foundicon);
			holder.storeLayout = (ViewGroup) rowView.findViewById(R.id.newitem_storelayout);
			holder.transmittedIcon = (ImageView) rowView.findViewById(R.id.newitem_imgtransmitted);		
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		try {
			UserProfile item = items.get(pos);
			
			// The item's UPC field is passed to the lookup, and the returned value is turned into
			// a string before formatting.
			String upc = formatUpc( String.valueOf(lookup.getUpcNumber(item.getUpcNumber())) );
			
			holder.upcText.setText(upc);
						
			// Reset on every bind and used as the fallback text for brand and price.
			naText = "NA";
			
			// The brand is used only if it is non-empty and not a single space; otherwise "NA" is
			// shown.
			if(item.getBrand() != null && item.getBrand().length() >= 1 && !item.getBrand().equalsIgnoreCase(" "))
			{	
				// The brand string resource is a format with one string argument, filled with
				// either the brand or naText.
				holder.brandText.setText(String.format(context.getString(R.string.newitem_brand), item.getBrand()));
			}
			else
			{					
				holder.brandText.setText(String.format(context.getString(R.string.newitem_brand), naText));
			}
			
			
			if(Float.valueOf(item.getPrice()) != null)
			{
				holder.priceText.setText(String.format(context.getString(R.string.newitem_price), String.valueOf(item.getPrice())));
			}
			else
			{
				holder.priceText.setText(String.format(context.getString(R.string.newitem_price), naText));
			}
			
			// The email fills the description when present; otherwise the first additional UPC is
			// used, even if it is null or empty.
			if(item.getDictionaryUpcDescription() != null && item.getDictionaryUpcDescription().length() >= 1 && !item.getDictionaryUpcDescription().equalsIgnoreCase(" "))
			{					
				holder.descText.setText(item.getDictionaryUpcDescription());
			}
			else
			{
				holder.descText.setText(item.getAdditionalUpc1());
			}
			
			
			IRITextView storeNumber1 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storenumber1);
			storeNumber1.setText(String.format(context.getString(R.string.newitem_upc_storenumber), item.getStoreNumber()));
			
			IRITextView storeDesc1 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storedesc1);
			storeDesc1.setText(item.getStoreAddress1());					
			
			
			// Store slot 1 is always filled from getStoreNumber and getStoreAddress1. Slots 2 to 5 are
			// children 1 to 4 of storeLayout, so reordering that layout changes which row each
			// value lands in.
			for (int i = 1; i <= 4; i++) {
				holder.storeLayout.getChildAt(i).setVisibility(View.GONE);
			}
			if (item.getStoreNumber2() > 0) 
			{
				// Slot 2 is made visible only when both getStoreNumber2 and getStoreNumber are
				// positive. Its description is set whenever getStoreNumber2 is positive.
				if (item.getStoreNumber() > 0) 
				{
					ViewGroup child1 = (ViewGroup) holder.storeLayout.getChildAt(1);
					child1.setVisibility(View.VISIBLE);
					IRITextView storeNumber2 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storenumber2);
					storeNumber2.setText(String.format(context.getString(R.string.newitem_upc_storenumber), item.getStoreNumber2()));
				}
				
				IRITextView storeDesc2 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storedesc2);
				storeDesc2.setText(item.getStoreAddress2());
			} 
	
			// Slots 3 to 5 each show when their own store number is positive, independent of the
			// other slots. For example, numbers 0, 7 and 0 for slots 3 to 5 show only slot 4.
			if (item.getStoreNumber3() > 0)
			{
				ViewGroup child2 = (ViewGroup) holder.storeLayout.getChildAt(2);
				child2.setVisibility(View.VISIBLE);
				IRITextView storeNumber3 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storenumber3);
				storeNumber3.setText(String.format(context.getString(R.string.newitem_upc_storenumber), item.getStoreNumber3()));
				
				IRITextView storeDesc3 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storedesc3);
				storeDesc3.setText(item.getStoreAddress3());
			} 
		
			if (item.getStoreNumber4() > 0)
			{
				ViewGroup child3 = (ViewGroup) holder.storeLayout.getChildAt(3);
				child3.setVisibility(View.VISIBLE);
				IRITextView storeNumber4 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storenumber4);
				storeNumber4.setText(String.format(context.getString(R.string.newitem_upc_storenumber), item.getStoreNumber4()));									
				
				IRITextView storeDesc4 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storedesc4);
				storeDesc4.setText(item.getStoreAddress4());						
						
			}
			
			if (item.getStoreNumber5() > 0)
			{
				ViewGroup child4 = (ViewGroup) holder.storeLayout.getChildAt(4);
				child4.setVisibility(View.VISIBLE);
				IRITextView storeNumber5 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storenumber5);
				storeNumber5.setText(String.format(context.getString(R.string.newitem_upc_storenumber), item.getStoreNumber5()));
				
				
				IRITextView descDesc5 = (IRITextView) holder.storeLayout.findViewById(R.id.newitem_storedesc5);
				descDesc5.setText(item.getAdditionalUpc5());												

			}

			holder.foundIcon = (ImageView) rowView.findViewById(R.id.newitem_foundicon);
			
			// A getCount of 1 shows the found icon and 2 shows the not-found icon. Any other value
			// hides the icon with INVISIBLE, so the row keeps its space.
			switch (item.getCount()) {
				case 1:
					holder.foundIcon.setVisibility(View.VISIBLE);
					holder.foundIcon.setImageResource(R.drawable.icn_upc_found);
					break;
					
				case 2:
					holder.foundIcon.setVisibility(View.VISIBLE);
					holder.foundIcon.setImageResource(R.drawable.icn_upc_notfound);
					break;
				
				default:
					holder.foundIcon.setVisibility(View.INVISIBLE);
					break;
			}
			
	        
			// The image icon's tag is set to Integer 1 on every bind, whatever the collection
			// type.
			holder.imageIcon.setTag(Integer.valueOf(1));
	        
	        // Collection types other than 2 and 3 clear the image.
	        if (item.getCollectionType() == 2)
	        {
	        	holder.imageIcon.setImageResource(R.drawable.btn_icn_purchase);
	        }
	        else if (item.getCollectionType() == 3)
	        {
	        	holder.imageIcon.setImageResource(R.drawable.btn_icn_photo);
	        }
	        else
	        {
	        	holder.imageIcon.setImageDrawable(null);
	        }
	        
	        holder.imageIcon.invalidate();
			
	        // isEnabled controls the transmitted marker. GONE removes the marker from the layout,
	        // so the row reflows.
	        if (item.isEnabled())
			{
	        	holder.transmittedIcon.setVisibility(View.VISIBLE);
			} 
	        else
			{
	        	holder.transmittedIcon.setVisibility(View.GONE);
			}
	        
	        holder.transmittedIcon.invalidate();
						
			// Even rows use the drawable background and odd rows plain white.
			if ((pos % 2) == 0) {
				rowView.setBackgroundResource(R.drawable.upc_list_item_alt_bkgrnd);
			
			} else {
				rowView.setBackgroundColor(context.getResources().getColor(R.color.white));
			}					
		} catch (Exception e) {}
		
		// If any step in the try throws, binding stops there without logging. The returned row
		// then keeps the values set before the failure, plus anything left over from the row it
		// was recycled from.
		return rowView;
			
	}
	
	
	// ViewHolder /////////////////////////////////
	private static class ViewHolder {
		public IRITextView upcText;
		public IRITextView descText;
		public IRITextView brandText;
		public IRITextView priceText;
		public ImageView imageIcon;
		public ImageView foundIcon;
		public ViewGroup storeLayout;
		public ImageView transmittedIcon;
	}
}

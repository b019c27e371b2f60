/*
 * Renders log entries as rows with a date, a time and the message. Each row gets a color, and
 * sometimes a bold style, picked by the entry's category, plus an icon picked by its type and
 * category. Text colors are resolved from resources once in the constructor and reused for every
 * row. Each getView call inflates a fresh row instead of reusing the recycled one, so styling set
 * for one entry never carries over to another. Rows alternate between a grey and a white
 * background by position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.log.ILogManager.LogType;
import com.cysania.collection.framework.log.LogEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LogListAdapter extends BaseAdapter {

	/**
	 * This empty list is replaced by the one passed to the constructor, which the adapter keeps by
	 * reference. Changes to that list show once the list view refreshes.
	 */
	private ArrayList<LogEntry> logs = new ArrayList<LogEntry>();
	
	private LayoutInflater inflater = null;
	private Context context;
	private SimpleDateFormat  dateFormat;
	private SimpleDateFormat  timeFormat;
	private Calendar calendar=null;
	
	//Colors
	private int errorColor;
	private int warningColor;
	private int infoColor;
	private int successColor;
	private int backgroundGrey;
	private int whiteColor;
	
	
	public LogListAdapter(ArrayList<LogEntry> entries, Context activity) {
		
		logs = entries;
		context = activity;
		
		// Colors are resolved here so that getView only assigns stored ints. The context must
		// already be able to reach resources when the adapter is built.
		initColors();

	}

	
	/**
	 * Both INFO categories use the black color and FAILURE_BOLD reuses the error color, so four of
	 * the six categories share two colors.
	 */
	private void initColors()
	{
		errorColor = context.getResources().getColor(R.color.log_error_text_color);
		warningColor = context.getResources().getColor(R.color.log_warning_text_color);
		infoColor = context.getResources().getColor(R.color.black_color);
		backgroundGrey = context.getResources().getColor(R.color.log_background_grey);
		whiteColor = context.getResources().getColor(R.color.white);
		successColor = context.getResources().getColor(R.color.log_success_font_color);
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		// Both formats are rebuilt on each call and use the default locale. A time of 14:05 shows
		// as "02:05 PM", and the date shows two-digit month, day and year.
		dateFormat = new SimpleDateFormat("MM/dd/yy");
		timeFormat = new SimpleDateFormat("hh:mm a");
		
		
		inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The convertView argument is ignored and a new row is inflated with no parent. Because of
		// that, the layout root's layout parameters are not resolved against the list.
		View vi = inflater.inflate(R.layout.logs_adapter, null);
		
		TextView date = (TextView) vi.findViewById(R.id.date_textview);
		TextView time = (TextView) vi.findViewById(R.id.time_textview);
		TextView desc = (TextView) vi.findViewById(R.id.desc_textview);
		ImageView type = (ImageView) vi.findViewById(R.id.type_imageView);
		
		calendar = Calendar.getInstance();
		// The entry's time (epoch milliseconds, as LogManager.readLogs reads it back) is shown in the
		// device's default time zone.
		calendar.setTimeInMillis(logs.get(pos).getTimestamp());
		date.setText(dateFormat.format(calendar.getTime()));
		time.setText(timeFormat.format(calendar.getTime()));
		desc.setText(logs.get(pos).getMessage());
		
		
		// Each category sets the same color on all three text views, and the bold categories also
		// switch all three to the bold typeface. Rows are never reused, so non-bold rows keep the
		// layout's default typeface.
		switch(logs.get(pos).getCategory())
		{
			case ERROR:
				desc.setTextColor(errorColor);
				time.setTextColor(errorColor);
				date.setTextColor(errorColor);
				break;
				
			case WARNING:
				desc.setTextColor(warningColor);
				time.setTextColor(warningColor);
				date.setTextColor(warningColor);
				break;
				
			case INFO:
				desc.setTextColor(infoColor);
				time.setTextColor(infoColor);
				date.setTextColor(infoColor);
				break;
				
			case INFO_BOLD:
				desc.setTextColor(infoColor);
				time.setTextColor(infoColor);
				date.setTextColor(infoColor);
				desc.setTypeface(FontManager.getInstance(context).getBoldTypeface());
				time.setTypeface(FontManager.getInstance(context).getBoldTypeface());
				date.setTypeface(FontManager.getInstance(context).getBoldTypeface());
				break;
				
			case FAILURE_BOLD:
				desc.setTextColor(errorColor);
				time.setTextColor(errorColor);
				date.setTextColor(errorColor);
				desc.setTypeface(FontManager.getInstance(context).getBoldTypeface());
				time.setTypeface(FontManager.getInstance(context).getBoldTypeface());
				date.setTypeface(FontManager.getInstance(context).getBoldTypeface());
				break;
				
			case SUCCESS_BOLD:
				desc.setTextColor(successColor);
				time.setTextColor(successColor);
				date.setTextColor(successColor);
				desc.setTypeface(FontManager.getInstance(context).getBoldTypeface());
				time.setTypeface(FontManager.getInstance(context).getBoldTypeface());
				date.setTypeface(FontManager.getInstance(context).getBoldTypeface());
				break;
		
		}
		
		
		// The log type picks the a_, s_ or u_ drawable set. Within a set, ERROR and FAILURE_BOLD
		// pick the red drawable, WARNING the orange one, and the other categories the black one.
		// An entry whose type or category matches none of these keeps the layout's default image.
		if(logs.get(pos).getType() == LogType.APP)
		{
			if(logs.get(pos).getCategory() == LogCategory.ERROR)
			{
				type.setImageResource(R.drawable.a_red);
			}
			else if(logs.get(pos).getCategory() == LogCategory.WARNING)
			{
				type.setImageResource(R.drawable.a_orange);
			}
			else if(logs.get(pos).getCategory() == LogCategory.INFO)
			{
				type.setImageResource(R.drawable.a_black);
			}
			else if(logs.get(pos).getCategory() == LogCategory.INFO_BOLD)
			{
				type.setImageResource(R.drawable.a_black);
			}
			else if(logs.get(pos).getCategory() == LogCategory.SUCCESS_BOLD)
			{
				type.setImageResource(R.drawable.a_black);
			}
			else if(logs.get(pos).getCategory() == LogCategory.FAILURE_BOLD)
			{
				type.setImageResource(R.drawable.a_red);
			}
		}
		
		else if(logs.get(pos).getType() == LogType.SYNC)
		{
			if(logs.get(pos).getCategory() == LogCategory.ERROR)
			{
				type.setImageResource(R.drawable.s_red);
			}
			else if(logs.get(pos).getCategory() == LogCategory.WARNING)
			{
				type.setImageResource(R.drawable.s_orange);
			}
			else if(logs.get(pos).getCategory() == LogCategory.INFO)
			{
				type.setImageResource(R.drawable.s_black);
			}
			else if(logs.get(pos).getCategory() == LogCategory.INFO_BOLD)
			{
				type.setImageResource(R.drawable.s_black);
			}
			else if(logs.get(pos).getCategory() == LogCategory.SUCCESS_BOLD)
			{
				type.setImageResource(R.drawable.s_black);
			}
			else if(logs.get(pos).getCategory() == LogCategory.FAILURE_BOLD)
			{
				type.setImageResource(R.drawable.s_red);
			}
		}
		
		else if(logs.get(pos).getType() == LogType.USER)
		{
			if(logs.get(pos).getCategory() == LogCategory.ERROR)
			{
				type.setImageResource(R.drawable.u_red);
			}
			else if(logs.get(pos).getCategory() == LogCategory.WARNING)
			{
				type.setImageResource(R.drawable.u_orange);
			}
			else if(logs.get(pos).getCategory() == LogCategory.INFO)
			{
				type.setImageResource(R.drawable.u_black);
			}
			else if(logs.get(pos).getCategory() == LogCategory.INFO_BOLD)
			{
				type.setImageResource(R.drawable.u_black);
			}
			else if(logs.get(pos).getCategory() == LogCategory.SUCCESS_BOLD)
			{
				type.setImageResource(R.drawable.u_black);
			}
			else if(logs.get(pos).getCategory() == LogCategory.FAILURE_BOLD)
			{
				type.setImageResource(R.drawable.u_red);
			}
		}
		
		// Even positions are grey and odd ones white, so row 0 is grey and row 1 is white.
		if (pos % 2 == 0)
		{
		    vi.setBackgroundColor(backgroundGrey);
		}
		else
		{
		    vi.setBackgroundColor(whiteColor);
		}
		
		
		return vi;
	}

}

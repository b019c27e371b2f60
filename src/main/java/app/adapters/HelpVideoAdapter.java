/*
 * Lists help videos as title rows, showing each TextValue's getValue text and reusing recycled
 * rows through a VideoHolder kept in the view's tag. setItems swaps the backing list, and the
 * count, item and row lookups all read that list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.config.TextValue;

import com.cysania.collection.R;

import java.util.List;

public class HelpVideoAdapter extends BaseAdapter {

	private List<TextValue> videos;
	private Context context;
	private LayoutInflater inflater;

	public HelpVideoAdapter(Context context, List<TextValue> videos){
		super();
		this.context = context;
		this.videos = videos;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only the reference changes; the list view shows the new rows when it next asks for them,
	 * such as after notifyDataSetChanged.
	 */
	public void setItems(List<TextValue> items)
	{
		this.videos = items;
	}
	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow the item order rather than a particular video.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VideoHolder holder = null;

		View vi = convertView;
		// if view is not recycled
		if(convertView == null) {
			holder = new VideoHolder();

			vi = inflater.inflate(R.layout.help_video_list_items, null);
			holder.titleView = (TextView)vi.findViewById(R.id.helpVideoTitle);
			holder.titleView.setText(videos.get(position).getValue());

			vi.setTag(holder);
		}
		else {
			holder = (VideoHolder)vi.getTag();
			holder.titleView.setText(videos.get(position).getValue());
		}

		return vi;
	}

	public static class VideoHolder {

		public TextView titleView;
	}
}

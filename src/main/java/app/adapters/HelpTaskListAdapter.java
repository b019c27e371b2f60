/*
 * Supplies an expandable list of help tasks: each group is an AttributeMap whose attributes map
 * task-number strings to task names, and those entries become the group's child rows. When a group
 * whose displayed name matches the shelf-plus or custom string resource is bound, getGroupView
 * reloads its "SHELFPLS" or "CUSTOM" tasks from TaskManager, narrows them by searchText through
 * filterMap and stores them back into the group. Tapping a child writes taskNumber and taskName,
 * which launchHelp then puts into the Intent handed to HelpManager. If help fails to start, the
 * failure is logged and an OK dialog reports it.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.DialogHelper;
import app.config.AttributeMap;
import app.task.TaskDataSource;
import app.task.TaskManager;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HelpTaskListAdapter extends BaseExpandableListAdapter {

	private List<AttributeMap> helpTasks;
	/**
	 * Filter text set from outside. getGroupView applies filterMap only when this is non-null and
	 * non-empty; otherwise the two reloaded groups show all their tasks.
	 */
	public String searchText = "";
	private Context context;
	private LayoutInflater inflater;
	private FontManager fonts;
	private TaskDataSource settings;
	/**
	 * Week handed to the help screen as the WeekNumber extra.
	 */
	private int weekNumber=0;
	/**
	 * Written by getChildView and its click handler, and read by launchHelp as the TaskName extra;
	 * taskNumber below works the same way for TaskNumber.
	 */
	private String taskName;
	private int taskNumber;
	
	public HelpTaskListAdapter(Context context, List<AttributeMap> helpTasks,int selectedWeek){
		super();
		this.context = context;
		this.helpTasks = helpTasks;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fonts = FontManager.getInstance(this.context);
		this.settings = TaskManager.getInstance();
		this.weekNumber=selectedWeek;
	}

	/**
	 * Builds a new sorted map of every entry whose key or value contains searchText, ignoring case
	 * by upper-casing both sides; the input map is left unchanged. Because the result is a
	 * TreeMap, keys sort as strings, so "100" comes before "12".
	 */
	private TreeMap<String,String> filterMap(TreeMap<String,String> data, String searchVariable)
	{
		TreeMap<String,String> result = new TreeMap<String,String>();
		List<String> keysList = new ArrayList<String>(data.keySet());
		List<String> valuesList = new ArrayList<String>(data.values());
		
		for(String key : keysList)
		{
			
			// A key match alone keeps the task, e.g. key "105" matches a search of "10" even when
			// its name does not.
			if(key.toUpperCase().contains(searchText.toUpperCase()))
			{
				result.put(key, data.get(key));
			}
		}
		// For a matched value, every key that holds an equal value is stored. With
		// {"12":"Shelf","15":"Shelf"} and a search of "shel", the value pass puts both "12" and
		// "15".
		String key = "";
		for(String value : valuesList)
		{
			if(value.toUpperCase().contains(searchText.toUpperCase()))
			{	
				key = "";
				for(Map.Entry<String, String> entry : data.entrySet()) 
				{
					if(entry.getValue().equals(value))
					{
						key = entry.getKey();
						result.put(key, value);
					}

				}
			}
		}
		
		return result;
	}
	/**
	 * Sends the task last recorded in taskNumber and taskName to HelpManager with request code 1,
	 * where value is the number given to startHelp; the child click handler passes the task
	 * number. The context must be an Activity, or the cast throws ClassCastException.
	 */
	private void launchHelp(int value) {

		IHelpManager helpManager = HelpManager.getInstance();

		Intent intent = new Intent();
		intent.putExtra("WeekNumber", weekNumber);
		intent.putExtra("TaskNumber", taskNumber);
		intent.putExtra("TaskName", taskName);
		intent.putExtra("launchhelpfromsettings", true);

		//IF Help not succeeded to load
		if (!helpManager.startHelp(value,
				(Activity) context, intent, 1)) {
			
			// The OK button only dismisses the dialog; nothing is retried.
			DialogInterface.OnClickListener dlog = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(android.content.DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
				
			};
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Help", "Unable to launch Help file", ILogManager.LogCategory.WARNING);

			showErrorDialog(R.string.help_file_error_title,
					R.string.help_file_error_msg, dlog, null);
		}
	}
	
	/**
	 * Delegates to DialogHelper with this adapter's context and returns the AlertDialog it gives
	 * back.
	 */
	public AlertDialog showErrorDialog (int titleRes, int msgRes,
			DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
	
		return DialogHelper.showOkDialogFromResources(context, titleRes, msgRes,
				okListener, cancelListener);

	}

	/**
	 * Only swaps the list reference; rows change when the list view next asks for views, such as
	 * after notifyDataSetChanged.
	 */
	public void setItems(List<AttributeMap> data){
		helpTasks = data;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return helpTasks.get(groupPosition).getAttributes();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = infalInflater.inflate(R.layout.customhelptask_child_item, null);
		}
		TextView taskName = (TextView)convertView.findViewById(R.id.customhelptaskchildTV);
		taskName.setTypeface(fonts.getRegularTypeface());
		// keySet and values of the same map iterate in matching order, so index childPosition
		// pairs a task number with its name; key "12" with name "Shelf" gives the text
		// "Shelf(12)".
		List<String> keyList = new ArrayList<String>(helpTasks.get(groupPosition).getAttributes().keySet());
		final List<String> valueList = new ArrayList<String>(helpTasks.get(groupPosition).getAttributes().values());
		taskName.setText(valueList.get(childPosition).toString() + "(" +keyList.get(childPosition).toString()  +")"  );

		// Keys must be integer strings, otherwise parseInt throws NumberFormatException while the
		// row is bound.
		final int number = Integer.parseInt(keyList.get(childPosition).toString());
		this.taskNumber = number;
		this.taskName = valueList.get(childPosition).toString();
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The fields are set again on click because binding later rows overwrites them
				// with those rows' tasks; without this, help would open for the last bound row
				// instead of the tapped one.
				HelpTaskListAdapter.this.taskNumber = number;
				HelpTaskListAdapter.this.taskName = valueList.get(childPosition).toString();
				launchHelp(number);
			}
		});
		ImageView imgView = (ImageView)convertView.findViewById(R.id.imgexpand);
		// Only the first child of a group shows the imgexpand image.
		if(childPosition == 0) {
			imgView.setVisibility(View.VISIBLE);
		}
		else {
			imgView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with null attributes reports no children instead of throwing.
		if(helpTasks.get(groupPosition).getAttributes()!=null)
			return  helpTasks.get(groupPosition).getAttributes().size();
		else
			return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return helpTasks.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return helpTasks.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ImageView imageView;
		GroupHolder holder;

		View vi = convertView;
		// if view is not recycled
		if(convertView == null) {
			holder = new GroupHolder();

			vi = inflater.inflate(R.layout.help_task_list_items, null);
			holder.nameText = (TextView)vi.findViewById(R.id.helpRowItemName);
			holder.nameText.setText(helpTasks.get(groupPosition).getName());
			vi.setTag(holder);
		}
		else {
			holder = (GroupHolder)vi.getTag();
			holder.nameText.setText(helpTasks.get(groupPosition).getName());
		}
		
		// Groups are recognized by their displayed name equalling a string resource, so this check
		// follows the name just set from getName.
		if(holder.nameText.getText().equals(context.getString(R.string.help_task_list_shelfplus))){
			TreeMap<String,String> tasks = settings.getTaskNames("SHELFPLS");
			TreeMap<String,String> result;
			if(searchText!=null && searchText.length()>0)
				result = filterMap(tasks, searchText);
			else
				result = tasks;
			// notifyDataSetChanged makes the list bind its group views again. Storing and
			// notifying only when the rebuilt map differs keeps that from repeating on every bind.
			if(!result.equals(helpTasks.get(groupPosition).getAttributes())) {
				helpTasks.get(groupPosition).setAttributes(result);
				notifyDataSetChanged();
			}
		}
		if(holder.nameText.getText().equals(context.getString(R.string.help_task_list_custom))){
			TreeMap<String,String> tasks = settings.getTaskNames("CUSTOM");
			TreeMap<String,String> result ;
			if(searchText!=null && searchText.length()>0)
				result = filterMap(tasks, searchText);
			else
				result = tasks;
			if(!result.equals(helpTasks.get(groupPosition).getAttributes())) {
				helpTasks.get(groupPosition).setAttributes(result);
				notifyDataSetChanged();
			}
		}
		imageView = (ImageView)vi.findViewById(R.id.helpRowImage);
		// Only a group with at least one child shows the down arrow and expanded background when
		// expanded; an empty group always looks collapsed.
		if(helpTasks.get(groupPosition).getAttributes() != null && helpTasks.get(groupPosition).getAttributes().size() > 0) {
			if(isExpanded) {
				imageView.setImageResource(R.drawable.black_arrow_down);
				vi.setBackgroundResource(R.drawable.container_qc_expand);
			}
			else {
				imageView.setImageResource(R.drawable.next_arrow_new);
				vi.setBackgroundResource(R.drawable.container_qc_collapse);
			}
		}
		else {
			imageView.setImageResource(R.drawable.next_arrow_new);
			vi.setBackgroundResource(R.drawable.container_qc_collapse);
		}

		return vi;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class GroupHolder {

		public TextView nameText;

	}

}

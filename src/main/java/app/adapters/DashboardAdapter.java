/*
 * Binds a list of store groups, each holding a list of tasks, to an expandable list, with one
 * header row per store and one child row per task. getGroupView builds the store header: the
 * ship-day letters, the name and city, a done/total task count and a calendar image that appears
 * only when every task is complete and synced. getChildView builds each task row from the same
 * shared groups list: the last-collected time, a ship-day status icon, marker icons, a sync icon,
 * image counts and a click handler that reports the task to the TaskClickListener. Both methods
 * index groups by position, so the list must not change between a data-changed notification and
 * the next layout.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.DayUtils;
import app.task.DisplayConfig;
import app.task.ShelfTaskSnapshot;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.fragment.StoreLandingFragment;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The Class DashboardAdapter.
 */
@SuppressLint("SimpleDateFormat")
public class DashboardAdapter extends BaseExpandableListAdapter {

	// Context
	private Context context;

	// Data Root
	private ArrayList<ShelfTaskSnapshot> groups;

	/**
	 * Receives the group position, the tapped view, the task and its store whenever a row's
	 * pending image is tapped.
	 */
	private StoreLandingFragment.TaskClickListener mTaskClickListener;

	/**
	 * Passed unchanged to DayUtils.isBeforeWeek for every child row, so changing it affects only
	 * rows bound afterwards.
	 */
	private int filterValue;

	/**
	 * Instantiates a new dashboard adapter.
	 * 
	 * @param context
	 *            : Context used for inflating and resources.
	 * @param groups
	 *            : Reference of data root.
	 */
	public DashboardAdapter(Context context, ArrayList<ShelfTaskSnapshot> groups, int filterValue, StoreLandingFragment.TaskClickListener taskClickListener) {
		// All four arguments are stored as given, and the groups list is read on every bind rather
		// than copied.
		this.context = context;
		this.groups = groups;
		mTaskClickListener = taskClickListener;
		this.filterValue = filterValue;
	}

	/**
	 * Returns the same list the adapter reads, so changes made through it show up in rows bound
	 * afterwards.
	 */
	public ArrayList<ShelfTaskSnapshot> getGroups() {
		return groups;
	}

	/**
	 * Only swaps the reference; rows already on screen keep their old content until the list view
	 * is told the data changed, which this adapter never does itself.
	 */
	public void setGroups(ArrayList<ShelfTaskSnapshot> groups) {
		this.groups = groups;
	}

	public void setFilterValue(int filterValue) {
		this.filterValue = filterValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Position-based lookup; throws IndexOutOfBoundsException for positions past the current
		// lists.
		return groups.get(groupPosition).tasks.get(childPosition);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, matching hasStableIds returning false.
		return childPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
			View convertView, ViewGroup parent) {

		Log.d("BFD", "getChildView");
		// A recycled convertView keeps whatever text and visibility it had for its previous task,
		// so every view below is set again on each bind instead of relying on the layout defaults.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child_item, null);
		}

		/** For Last collected date **/
		TextView lastTimeSync = (TextView) convertView.findViewById(R.id.lastCollectedDate);
		long datetime = groups.get(groupPosition).tasks.get(childPosition).timestamp;
		ImageView bfd = (ImageView) convertView.findViewById(R.id.imgbfd);
		// The store's shipDay drives both the icon choice here and the "NA" override further down.
		String String_bfd_value = groups.get(groupPosition).shipDay;

		// Default state: "not applicable" text and a hidden icon, kept unless the timestamp and
		// level checks below pass.
		lastTimeSync.setText(" " + context.getResources().getString(R.string.not_applicable));
		bfd.setVisibility(View.INVISIBLE);
		// A task with a timestamp but a level of zero or less still shows "not applicable".
		if (datetime != 0 && groups.get(groupPosition).tasks.get(childPosition).level > 0) {
			String timesttamp_value = new SimpleDateFormat(context.getResources().getString(R.string.date_formate_am_pm)).format(new Date(datetime));
			lastTimeSync.setText(" " + timesttamp_value);

			// Only the values 1 (red icon) and 2 (approved icon) are acted on below; any other
			// result leaves the icon hidden.
			int result = DayUtils.compareWeekDay(String_bfd_value, datetime);
			// Rows pass this check only with task id 8000 or one of the three listed types; every
			// other row goes back to "not applicable" even though it has a timestamp.
			if (groups.get(groupPosition).tasks.get(childPosition).taskId != Integer.parseInt("8000")
					&& !groups.get(groupPosition).tasks.get(childPosition).taskType.equals("SHELFPLS")
					&& !groups.get(groupPosition).tasks.get(childPosition).taskType.equals("CUSTOM")
					&& !groups.get(groupPosition).tasks.get(childPosition).taskType.equals("ITEMSEND")) {
				/** Other task types show NA and no bfd icon **/
				lastTimeSync.setText(" " + context.getResources().getString(R.string.not_applicable));
				// Disabled rows of the accepted kinds skip the else-if below, so they show the
				// formatted time with no icon.
				bfd.setVisibility(View.INVISIBLE);

			} else if (groups.get(groupPosition).tasks.get(childPosition).enabled) {

				// The icon is set from the compare result first, so the two later checks can still
				// override it.
				if (result == 1) {
					bfd.setVisibility(View.VISIBLE);
					bfd.setImageResource(R.drawable.bfd_icon_red);
				} else if (result == 2) {
					bfd.setVisibility(View.VISIBLE);
					bfd.setImageResource(R.drawable.bfd_approved);
				} else {
					bfd.setVisibility(View.INVISIBLE);
				}

				// Takes precedence over a result of 2 or any other value and forces the red icon.
				if (DayUtils.isBeforeWeek(String_bfd_value, datetime, filterValue)) {
					bfd.setVisibility(View.VISIBLE);
					bfd.setImageResource(R.drawable.bfd_icon_red);
				}

				// Runs last, so SHELFPLS and CUSTOM rows show the time but never an icon; only
				// enabled ITEMSEND rows or task id 8000 of other types can keep one.
				if (groups.get(groupPosition).tasks.get(childPosition).taskType.equals("SHELFPLS")
						|| groups.get(groupPosition).tasks.get(childPosition).taskType.equals("CUSTOM"))
					bfd.setVisibility(View.INVISIBLE);

			}
		}
		// Keeps a zero timestamp as "not applicable" with no icon, matching the defaults set
		// above.
		if (datetime == 0) {
			lastTimeSync.setText(" " + context.getResources().getString(R.string.not_applicable));
			bfd.setVisibility(View.INVISIBLE);
		}

		// A shipDay of "NA" wins over every rule above and shows the gray icon, even when datetime
		// is 0. The shipDay must not be null, because equals is called on it.
		if (String_bfd_value.equals("NA")) {
			bfd.setVisibility(View.VISIBLE);
			bfd.setImageResource(R.drawable.bfd_icon_gray);
		}

		/** For Estimated value **/
		TextView estimatedTime = (TextView) convertView.findViewById(R.id.estimatedMinutesTextView);
		// Every task type shows the display not-transmitted count here; a count of 5 reads as the
		// est string, " 5 ", then the min string.
		int height = groups.get(groupPosition).tasks.get(childPosition).displaySyncNotTransmissionCount;
		estimatedTime.setText(context.getResources().getString(R.string.est) + " " + height + " "
				+ context.getResources().getString(R.string.min));

		/** For Marker **/
		ImageView imgqccheck = (ImageView) convertView.findViewById(R.id.imgqccheck);
		// Pinned tasks show this marker; it is reset to INVISIBLE otherwise so recycled rows do
		// not keep it.
		if (groups.get(groupPosition).tasks.get(childPosition).pinned) {
			imgqccheck.setVisibility(View.VISIBLE);
		} else {
			imgqccheck.setVisibility(View.INVISIBLE);
		}

		ImageView imgsignofcheck = (ImageView) convertView.findViewById(R.id.imgsignofcheck);
		// Enabled tasks show this marker, the same flag the group header counts as done.
		if (groups.get(groupPosition).tasks.get(childPosition).enabled) {
			imgsignofcheck.setVisibility(View.VISIBLE);
		} else {
			imgsignofcheck.setVisibility(View.INVISIBLE);
		}

		ImageView imgsynccheck = (ImageView) convertView.findViewById(R.id.imgsynccheck);
		// Hidden by default; only the checks below can show it.
		imgsynccheck.setVisibility(View.INVISIBLE);
		// The four sync checks are separate ifs, so a task with id 8000 and a type listed below
		// has its icon settled by the later type check.
		if (groups.get(groupPosition).tasks.get(childPosition).taskId == Integer.parseInt("8000")) {
			boolean syncStatus = groups.get(groupPosition).tasks.get(childPosition).selected;
			Log.d("DislayColFragment", "syncStatus is: " + syncStatus);
			if (syncStatus) {
				Log.d("DislayColFragment", "StoreNumber is: " + groups.get(groupPosition).tasks.get(childPosition).storeNumber);
				Log.d("DislayColFragment", "mDisplaySyncNotTransmissionCount is: " + groups.get(groupPosition).tasks.get(childPosition).displaySyncNotTransmissionCount);
				Log.d("DislayColFragment", "mDisplaySyncTransmissionCount is: " + groups.get(groupPosition).tasks.get(childPosition).displaySyncTransmissionCount);
				imgsynccheck.setVisibility(View.VISIBLE);
				// Any untransmitted display item gives the not-completed icon; zero gives the
				// completed icon.
				if (groups.get(groupPosition).tasks.get(childPosition).displaySyncNotTransmissionCount > 0) {
					imgsynccheck.setImageResource(R.drawable.ic_synced_not_completed);
				} else {
					imgsynccheck.setImageResource(R.drawable.ic_synced_completed);
					imgsynccheck.setImageResource(R.drawable.ic_synced_completed);
				}

			} else {
				imgsynccheck.setVisibility(View.INVISIBLE);
			}
		}

		// Every task's description must be non-null, because equals is called on it for every
		// row.
		if (groups.get(groupPosition).tasks.get(childPosition).taskType.equals("SHELFPLS")) {
			// SHELFPLS rows take their state from the shelf sync flag and shelf counts instead of
			// the display ones.
			boolean syncStatus = groups.get(groupPosition).tasks.get(childPosition).shelfSyncStatus;
			Log.d("DislayColFragment", "Shelf syncStatus is: " + syncStatus);
			if (syncStatus) {
				Log.d("DislayColFragment", "StoreNumber is: " + groups.get(groupPosition).tasks.get(childPosition).storeNumber);
				Log.d("DislayColFragment", "mShelfSyncNotTransmissionCount is: " + groups.get(groupPosition).tasks.get(childPosition).shelfSyncNotTransmissionCount);
				Log.d("DislayColFragment", "mShelfSyncTransmissionCount is: " + groups.get(groupPosition).tasks.get(childPosition).shelfSyncTransmissionCount);
				imgsynccheck.setVisibility(View.VISIBLE);
				if (groups.get(groupPosition).tasks.get(childPosition).shelfSyncNotTransmissionCount > 0) {
					imgsynccheck.setImageResource(R.drawable.ic_synced_not_completed);
				} else {
					imgsynccheck.setImageResource(R.drawable.ic_synced_completed);
					imgsynccheck.setImageResource(R.drawable.ic_synced_completed);
				}

			} else {
				imgsynccheck.setVisibility(View.INVISIBLE);
			}
		}

		if (groups.get(groupPosition).tasks.get(childPosition).taskType.equals("CUSTOM")) {
			// CUSTOM rows use the custom sync flag and custom not-transmitted count, with the same
			// rule: above zero means not completed.
			boolean syncStatus = groups.get(groupPosition).tasks.get(childPosition).customSyncStatus;
			Log.d("DislayColFragment", "Custom syncStatus is: " + syncStatus);
			if (syncStatus) {
				imgsynccheck.setVisibility(View.VISIBLE);
				int notSyncCount = groups.get(groupPosition).tasks.get(childPosition).customSyncNotTransmissionCount;
				Log.d("DislayColFragment", "StoreNumber is: " + groups.get(groupPosition).tasks.get(childPosition).storeNumber);
				Log.d("DislayColFragment", "mCustomSyncNotTransmissionCount is: " + groups.get(groupPosition).tasks.get(childPosition).customSyncNotTransmissionCount);
				Log.d("DislayColFragment", "mCustomSyncTransmissionCount is: " + groups.get(groupPosition).tasks.get(childPosition).customSyncTransmissionCount);

				if (notSyncCount > 0) {
					imgsynccheck.setImageResource(R.drawable.ic_synced_not_completed);
				} else {
					imgsynccheck.setImageResource(R.drawable.ic_synced_completed);
					imgsynccheck.setImageResource(R.drawable.ic_synced_completed);
				}

			} else {
				imgsynccheck.setVisibility(View.INVISIBLE);
			}
		}

		if (groups.get(groupPosition).tasks.get(childPosition).taskType.equals("ITEMSEND")) {
			// ITEMSEND rows use the new-item sync flag and counts; unlike the header's completion
			// check, itemsSent is not compared with itemsTotal here.
			boolean syncStatus = groups.get(groupPosition).tasks.get(childPosition).newItemSyncStatus;
			Log.d("DislayColFragment", "syncStatus is: " + syncStatus);
			if (syncStatus) {
				Log.d("DislayColFragment", "StoreNumber is: " + groups.get(groupPosition).tasks.get(childPosition).storeNumber);
				Log.d("DislayColFragment", "mNewItemSyncNotTransmissionCount is: " + groups.get(groupPosition).tasks.get(childPosition).newItemSyncNotTransmissionCount);
				Log.d("DislayColFragment", "mNewItemSyncTransmissionCount is: " + groups.get(groupPosition).tasks.get(childPosition).newItemSyncTransmissionCount);
				imgsynccheck.setVisibility(View.VISIBLE);
				if (groups.get(groupPosition).tasks.get(childPosition).newItemSyncNotTransmissionCount > 0) {
					imgsynccheck.setImageResource(R.drawable.ic_synced_not_completed);
				} else {
					imgsynccheck.setImageResource(R.drawable.ic_synced_completed);
					imgsynccheck.setImageResource(R.drawable.ic_synced_completed);
				}

			} else {
				imgsynccheck.setVisibility(View.INVISIBLE);
			}
		}

		/** For Transmitted and Untransmitted **/
		LinearLayout transmitted = (LinearLayout) convertView.findViewById(R.id.transmittedLL);
		LinearLayout untransmitted = (LinearLayout) convertView.findViewById(R.id.untransmittedLL);
		ImageView transmittedStatusIcon = (ImageView)convertView.findViewById(R.id.transmittedStatusIcon);
		IRITextView transmittedTextView = (IRITextView)convertView.findViewById(R.id.transmittedTv);
		IRITextView untransmittedTextView = (IRITextView)convertView.findViewById(R.id.untransmittedTv);

		// Only a subtitle of exactly "PRO" switches on the image counts; a null subtitle counts as
		// not PRO.
		boolean isDisplaysPro = false;
		if (groups.get(groupPosition).tasks.get(childPosition).subtitle != null) {
			isDisplaysPro = groups.get(groupPosition).tasks.get(childPosition).subtitle.equals("PRO");
		}

		// For PRO rows with a timestamp, footnote must be non-null and hold two integers around a
		// colon, or split and valueOf throw while binding.
		if(isDisplaysPro && datetime != 0) {
			// Format is "untransmitted:transmitted"
			String[] untransmittedAndTransmittedImages = groups.get(groupPosition).tasks.get(childPosition).footnote.split(":");

			// Example: footnote "3:0" shows "(3)" in the untransmitted area and hides the
			// transmitted area because its count is 0.
			int untransmittedImages = Integer.valueOf(untransmittedAndTransmittedImages[0]);
			int transmittedImages = Integer.valueOf(untransmittedAndTransmittedImages[1]);

			untransmittedTextView.setText("(" + untransmittedImages + ")");
			untransmitted.setVisibility((untransmittedImages > 0) ? View.VISIBLE : View.INVISIBLE);

			transmittedTextView.setText("(" + transmittedImages + ")");
			transmitted.setVisibility((transmittedImages > 0) ? View.VISIBLE : View.INVISIBLE);
		}else {
			transmitted.setVisibility(View.INVISIBLE);
			untransmitted.setVisibility(View.INVISIBLE);
		}

		/** Pending Image **/
		ImageView imgexpand = (ImageView) convertView.findViewById(R.id.imgexpand);
		// The expand image appears only on the first task of each store.
		if (childPosition == 0) {
			imgexpand.setVisibility(View.VISIBLE);
		} else {
			imgexpand.setVisibility(View.GONE);
		}

		// A new listener is attached on every bind and replaces the previous one, so a recycled
		// row always reports its current positions.
		final ImageView image = (ImageView) convertView.findViewById(R.id.pending);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tasks are DisplayConfig objects, which is what the listener expects.
				DisplayConfig group = (DisplayConfig) getChild(groupPosition, childPosition);
				// Both lookups run when the tap happens, not at bind time, so they read whatever
				// list the adapter holds then.
				ShelfTaskSnapshot task = getGroups().get(groupPosition);
				mTaskClickListener.onTaskClicked(groupPosition, view, group, task);
			}

		});

		TextView tx = (TextView) convertView.findViewById(R.id.taskNameTextView);
		// The task id always appears in brackets, e.g. title "Shelf" and id 12 give "Shelf(12)"; a
		// null title gives "(12)".
		String description = groups.get(groupPosition).tasks.get(childPosition).title;
		int _count = groups.get(groupPosition).tasks.get(childPosition).taskId;
		if (description == null) {
			tx.setText("(" + _count + ")");
		} else {
			tx.setText(description + "(" + _count + ")");
		}

		// Even positions get a white background and odd positions light gray, alternating within
		// each store.
		if (childPosition % 2 == 0) {
			convertView.findViewById(R.id.childlist).setBackgroundColor(context.getResources().getColor(R.color.color_white));
		} else {
			convertView.findViewById(R.id.childlist).setBackgroundColor(context.getResources().getColor(R.color.light_gray_color));
		}

		/***** Collapse the status icons when none of them is shown ****/
		if (bfd.getVisibility() == View.INVISIBLE && imgqccheck.getVisibility() == View.INVISIBLE && imgsignofcheck.getVisibility() == View.INVISIBLE
				&& imgsynccheck.getVisibility() == View.INVISIBLE
				&& (transmitted.getVisibility() == View.INVISIBLE && untransmitted.getVisibility() == View.INVISIBLE)) {
			// Switching from INVISIBLE to GONE frees the space when no status is shown; a recycled
			// row never stays GONE because each of these views is set to VISIBLE or INVISIBLE
			// earlier in every bind.
			bfd.setVisibility(View.GONE);
			imgqccheck.setVisibility(View.GONE);
			imgsignofcheck.setVisibility(View.GONE);
			imgsynccheck.setVisibility(View.GONE);
			transmitted.setVisibility(View.GONE);
			untransmitted.setVisibility(View.GONE);
		}

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group's tasks list must be non-null, because size is called on it for every group.
		return groups.get(groupPosition).tasks.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Object getGroup(int i) {
		return groups.get(i);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		// The list view asks for this count, so groups must be non-null before the adapter is
		// attached.
		return groups.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, so they shift whenever a store is added or removed ahead of this one.
		return groupPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	@SuppressWarnings("deprecation")
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The header row is reused in the same way as child rows, so all of its text, colors and
		// visibility are set again on each bind.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.group_item, null);
		}

		// The view with id storeName gets the store number, and the store name goes into the store
		// view further down.
		String store = String.valueOf(groups.get(groupPosition).storeNumber);
		TextView tx = (TextView) row.findViewById(R.id.store);
		TextView countTextView = (TextView) row.findViewById(R.id.storeName);

		TextView storeAddress = (TextView) row.findViewById(R.id.storeAddress2);

		TextView bfddayTextView = (TextView) row.findViewById(R.id.bfdday);

		// shipDay must be non-null here, since length and equals are called on it.
		String String_bfd_value = groups.get(groupPosition).shipDay;
		// The first three characters of the shipDay are stacked one per line, so "ABCD" shows A, B
		// and C and drops D. A shorter shipDay shows a single dash between blank lines.
		if (String_bfd_value.length() >= 3) {
			char Day1 = String_bfd_value.charAt(0);
			char Day2 = String_bfd_value.charAt(1);
			char Day3 = String_bfd_value.charAt(2);
			String Collection_days_of_week = Day1 + "\n" + Day2 + "\n" + Day3;
			bfddayTextView.setText(Collection_days_of_week);
		} else {
			String stringdefaut = "\n" + "-" + "\n";
			bfddayTextView.setText(stringdefaut);
		}

		// A null city is added to the text as "null", since only state is checked.
		String state = groups.get(groupPosition).state;
		String city = groups.get(groupPosition).city;
		String cityAndState;
		// The state part is added after the separator only when state is non-null.
		if(state != null) {
			cityAndState = city + context.getApplicationContext().getResources().getString(R.string.comma_seperator) + " " +state;
		}else {
			cityAndState = city;
		}
		// The address view shows the store name, then city and state on a second line.
		storeAddress.setText(groups.get(groupPosition).storeName + "\n" + cityAndState);

		// Count completed tasks
		int count = 0;
		for (DisplayConfig task: groups.get(groupPosition).tasks) {
			if(task.enabled){
				count += 1;
			}
			// taskType must be non-null here, since this loop is outside the try block below.
			if (task.taskType.equals("ITEMSEND")) {
				boolean syncStatus = task.newItemSyncStatus;
				Log.d("DislayColFragment", "syncStatus is: " + syncStatus);
				if (syncStatus) {

					if(!task.enabled && task.itemsSent == task.itemsTotal){
						count += 1;
					}
				}

			}
		}

		// Color for bfd
		if (String_bfd_value.equals("NA")) {
			// An "NA" shipDay gets the orange background; any other value, including the short "-"
			// form, gets blue.
			bfddayTextView.setBackgroundColor(context.getResources().getColor(R.color.bfd_orange_color));
		} else
			bfddayTextView.setBackgroundColor(context.getResources().getColor(R.color.task_bfd_blue_color));

		tx.setText(groups.get(groupPosition).storeName);
		countTextView.setText(store);
		TextView taskSummary = (TextView)row.findViewById(R.id.taskSummary);
		taskSummary.setTextColor(context.getResources().getColor(R.color.black_color));
		final ImageView dashboardCalendarImageView = (ImageView)row.findViewById(R.id.dashboardImg);
		// Hidden by default and shown only in the all-done branch below.
		dashboardCalendarImageView.setVisibility(View.GONE);
		int size = groups.get(groupPosition).tasks.size();
		if(count != size){
			String incompleteTaskString = count + "/" + size + " " + context.getString(R.string.text_tasks);
			// Only the digits of the done count get the error color; e.g. "3/4 tasks" colors only
			// "3", and "12/15 tasks" colors "12".
			int startRed, endRed, contDigits; contDigits = String.valueOf(count).length();
			startRed = 0; endRed = startRed + contDigits;
			Spannable spannable = new SpannableString(incompleteTaskString);
			spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.log_error_text_color)), startRed, endRed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The span stops one character before the end, and that last character takes the black
			// text color set above.
			spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_color)), endRed, incompleteTaskString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			taskSummary.setText(spannable);
		}else{
			// When every task counts as done, the whole summary uses the completed color and the
			// calendar image is shown before the stricter check below.
			String completedTaskString = count + "/" + size + " " + context.getString(R.string.text_tasks);
			Spannable completedSpannable = new SpannableString(completedTaskString);
			completedSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.task_completed_color)), 0, completedTaskString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			taskSummary.setText(completedSpannable);

			dashboardCalendarImageView.setVisibility(View.VISIBLE);

			// Show the image only when every task is fully synced
			try {
				// Each task can match at most one of the four type strings, so countDisplay never
				// exceeds the task count.
				int countDisplay = 0;
				for (DisplayConfig task: groups.get(groupPosition).tasks){
					Log.d("DislayColFragment", task.taskType);
					// DISPLAY tasks count as synced when selected and no display items are left
					// untransmitted.
					if (task.taskType.equals("DISPLAY")) {
						boolean syncStatus = task.selected;
						int height = task.displaySyncNotTransmissionCount;
						Log.d("DislayColFragment", "syncStatus is: " + syncStatus);
						if (syncStatus && height==0) {
							countDisplay = countDisplay + 1;
						}
					}
					if (task.taskType.equals("SHELFPLS")) {
						boolean syncStatus = task.shelfSyncStatus;
						int height = task.shelfSyncNotTransmissionCount;
						Log.d("DislayColFragment", "syncStatus is: " + syncStatus);
						if (syncStatus && height==0) {
							countDisplay = countDisplay + 1;
						}
					}
					if (task.taskType.equals("CUSTOM")) {
						boolean syncStatus = task.customSyncStatus;
						int height = task.customSyncNotTransmissionCount;
						Log.d("DislayColFragment", "syncStatus is: " + syncStatus);
						if (syncStatus && height==0) {
							countDisplay = countDisplay + 1;
						}
					}
					if (task.taskType.equals("ITEMSEND")) {
						boolean syncStatus = task.newItemSyncStatus;
						int height = task.newItemSyncNotTransmissionCount;

						Log.d("DislayColFragment", "syncStatus is: " + syncStatus);
						// ITEMSEND tasks also need every item sent, the same condition the done
						// count uses.
						if (syncStatus && height==0 && task.itemsSent == task.itemsTotal) {
							countDisplay = countDisplay + 1;
						}
					}
				}
				Log.d("DislayColFragment", "Count is : " + countDisplay);
				Log.d("DislayColFragment", "Size  is : " + groups.get(groupPosition).tasks.size());
				// Any task of another type, or any unsynced task, leaves countDisplay short of the
				// size and hides the image.
				if(groups.get(groupPosition).tasks.size()==countDisplay){
					dashboardCalendarImageView.setVisibility(View.VISIBLE);
				}else{
					dashboardCalendarImageView.setVisibility(View.GONE);
				}

			}catch (Exception e){

			}
		}

		final ImageView imggroup = (ImageView) row.findViewById(R.id.storesGrpIndicator);

		// The arrow and the row background follow the expanded state on every bind, so a recycled
		// header never keeps the other state.
		if (isExpanded) {
			imggroup.setImageResource(R.drawable.black_arrow_down);
			row.setBackgroundResource(R.drawable.container_dashboard_expanded);
		} else {
			imggroup.setImageResource(R.drawable.next_arrow_new);
			row.setBackgroundResource(R.drawable.container_dashboard_collapse);
		}

		return row;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		// Positions are used as ids, and they change when the lists change.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int i, int j) {
		// Every task row is selectable, whatever its state.
		return true;
	}

}

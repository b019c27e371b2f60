/*
 * Feeds an expandable list in which each group row shows a store's name, address and number, and
 * each child row shows one task's collection status for that store. Every child bind queries the
 * TaskManager data source for pair counts, minutes spent and, for task 5226, setup UPC counts, so
 * binding a row costs several lookups. Completion, transmit and BFD indicators are chosen by task
 * id and task type, with 5226 and 8000 taking their own branches. setGroups only swaps the list
 * reference and does not call notifyDataSetChanged.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.DayUtils;
import app.task.ShelfTaskSnapshot;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Expandable list of store groups (ShelfTaskSnapshot) whose children are the entries in each
 * group's tasks list.
 */
@SuppressLint("SimpleDateFormat")
public class CollectionSummaryAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference and read by every getter; list positions index it directly, so the group
	 * and task lists must match what the view last counted.
	 */
	private ArrayList<ShelfTaskSnapshot> groups;
	private Context context;
	/**
	 * Reassigned on each getGroupView call, so it only ever holds the arrow of the last group row
	 * bound.
	 */
	private ImageView groupImageView;
	/**
	 * The TaskManager singleton, used for pair counts, UPC counts and duration lookups.
	 */
	private TaskDataSource collectionManager;
	/**
	 * Assigned on every child bind rather than in the constructor.
	 */
	private IAuthenticationManager authManager;
	/**
	 * userId and userName go into the argument arrays of the child queries.
	 */
	private int userId;
	private String userName;

	/**
	 * Keeps the caller's list as given and fetches the TaskManager singleton once.
	 */
	public CollectionSummaryAdapter(Context context, ArrayList<ShelfTaskSnapshot> groups, int userId,
			String userName) {
		this.context = context;
		this.groups = groups;
		this.collectionManager = TaskManager.getInstance();
		this.userId = userId;
		this.userName = userName;
	}

	public void setGroups(ArrayList<ShelfTaskSnapshot> groups) {
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the task entry itself; out-of-range positions throw from ArrayList.get.
		return groups.get(groupPosition).tasks.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Log.d("ScreenFragment", "getChildView");
		View child;
		ImageView imgIcon;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row is reused as is; a new row is inflated with no parent, so the XML root's
		// layout params are not applied.
		if (convertView == null)
			child = inflater.inflate(R.layout.collection_summary_child_item, null);
		else
			child = convertView;
		imgIcon = (ImageView) child.findViewById(R.id.imgexpand);

		// Only the first child of each group shows the expand icon.
		if (childPosition == 0)
			imgIcon.setVisibility(View.VISIBLE);
		else
			imgIcon.setVisibility(View.GONE);
		TextView taskNameTxt = (TextView) child.findViewById(R.id.taskNameTextView);

		String taskName = groups.get(groupPosition).tasks.get(childPosition).taskName;
		int taskId = groups.get(groupPosition).tasks.get(childPosition).taskId;
		int storeNumber = groups.get(groupPosition).tasks.get(childPosition).storeNumber;

		// A null name shows only the id, e.g. id 12 gives "(12)"; otherwise the name is followed
		// directly by the id, as in "Name(12)".
		if (taskName == null)
			taskNameTxt.setText("(" + taskId + ")");
		else
			taskNameTxt.setText(taskName + "(" + taskId + ")");
		Log.d("ScreenFragment", "taskNameTextView :" + taskNameTxt.getText());

		TextView type = (TextView) child.findViewById(R.id.typeupc);

		type.setText(context.getResources().getString(R.string.collection_summary_typeupc));

		TextView completionStatus = (TextView) child.findViewById(R.id.complete);
		String completion_status = context.getResources().getString(
				R.string.collection_summary_completion_status);

		// The current employee's id becomes the first query argument below.
		authManager = AuthenticationManager.getInstance(context);
		String repid = authManager.getCurrentEmployee().employeeId;

		// Argument order is rep id, user id, task id, store number.
		String[] arg = new String[] { repid, String.valueOf(userId), String.valueOf(taskId),
				String.valueOf(storeNumber) };

		// Queried for every child, but its result is read only for tasks other than 5226.
		int[] pairCounts = collectionManager.queryPairCounts(context, arg);
		// These stay 0 unless the 5226 branch fills them, and the transmit text for 5226 reads
		// count and totalStockCount again.
		int totalItem = 0;
		int count = 0;
		int totalStockCount = 0;
		// Task 5226 derives its completion from the UPCs in its task setup
		if (taskId == Integer.parseInt("5226")) {
			ArrayList<Long> todoUpcList = new ArrayList<Long>();
			ArrayList<Integer> upc_counts = null;
			Cursor cursor = null;
			TaskInfo taskDataSource = new TaskInfo();
			taskDataSource.repId = authManager.getCurrentEmployee().employeeId;
			taskDataSource.storeNumber = String.valueOf(storeNumber);
			taskDataSource.taskId = String.valueOf(taskId);
			taskDataSource.userId = String.valueOf(userId);

			try {
				// totalItem is the number of setup rows, and each row adds its product_upc value
				// to the list.
				cursor = TaskManager.queryTaskSetup(context, -1, 0, taskDataSource);
				if (cursor != null && cursor.moveToFirst()) {
					totalItem = cursor.getCount();
					do {
						todoUpcList.add(cursor.getLong(cursor.getColumnIndex("product_upc")));
					} while (cursor.moveToNext());
				}
				// Index 0 becomes count and index 1 totalStockCount. If anything throws first,
				// count keeps its value, so when the setup query itself fails both count and
				// totalItem stay 0 and the status shows Y.
				upc_counts = collectionManager.getUpcCounts(todoUpcList, taskDataSource);
				count = upc_counts.get(0);
				totalStockCount = upc_counts.get(1);

			} catch (Exception e) {
				totalStockCount = 0;
			} finally {
				// Closing in finally releases the cursor even when counting throws.
				if (cursor != null) {
					cursor.close();
					todoUpcList.clear();
				}
			}

			// For example, 4 setup UPCs with a count of 4 give Y; a count of 3 gives N.
			if (count == totalItem) {
				completionStatus.setText(completion_status + " Y");
			} else {
				completionStatus.setText(completion_status + " N");
			}
		} else {
			// The label alone is set first so that values other than 0 and 1 leave it unchanged.
			completionStatus.setText(completion_status);
			if (pairCounts != null) {
				// A value of 0 shows N and 1 shows Y. Any other value, or a null array, shows the
				// label alone.
				int unknwonCollectionRecord = pairCounts[0];

				if (unknwonCollectionRecord == 0) {
					completionStatus.setText(completion_status + " N");
				} else if (unknwonCollectionRecord == 1) {
					completionStatus.setText(completion_status + " Y");
				}
			}
		}
		TextView collectionRecord = (TextView) child.findViewById(R.id.collectionrecords);
		String collection_records = context.getResources().getString(
				R.string.collection_summary_collection_records);
		// The record count is appended after one space.
		collectionRecord.setText(collection_records + " "
				+ groups.get(groupPosition).tasks.get(childPosition).collectionRecords);

		TextView missingRecord = (TextView) child.findViewById(R.id.missing);
		String collection_missing_records = context.getResources().getString(
				R.string.collection_summary_missing_records);
		// The missing-records label is shown without a value.
		missingRecord.setText(collection_missing_records);

		TextView helpTime = (TextView) child.findViewById(R.id.helptime);

		String helptime = context.getResources().getString(R.string.collection_summary_helptime);

		// The pattern comes from a string resource; today's date, formatted with it, is the last
		// duration argument.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(
				R.string.simple_date_format_instore_fragment_2));
		Date date = new Date();
		String strDate = dateFormat.format(date);

		// Argument order is user id, user name, task id, store number, the literal "A108", then
		// the formatted date.
		String[] args = new String[] { String.valueOf(userId), userName,
				String.valueOf(groups.get(groupPosition).tasks.get(childPosition).taskId),
				String.valueOf(storeNumber), "A108", strDate };

		long duration = collectionManager.getDurationMinutes(context, args);
		String minstr = null;
		// Only exactly 1 takes the singular unit; 0 and every other value take the plural, e.g. "0
		// mins".
		if (duration == 1) {
			minstr = context.getResources().getString(R.string.min);
		} else {
			minstr = context.getResources().getString(R.string.mins);
		}

		helpTime.setText(helptime + " " + duration + " " + minstr);

		ImageView bfd_status = (ImageView) child.findViewById(R.id.bfdvalue);
		TextView bfd_record = (TextView) child.findViewById(R.id.bfd);
		long timestamp = groups.get(groupPosition).tasks.get(childPosition).timestamp;
		String shipDay = groups.get(groupPosition).shipDay;

		// Defaults to N/A with a hidden icon, so any path that sets nothing shows this.
		bfd_record.setText(context.getResources().getString(R.string.bfd_na));
		bfd_status.setVisibility(View.GONE);

		if (timestamp == 0) {
			bfd_status.setVisibility(View.GONE);
			bfd_record.setText(context.getResources().getString(R.string.bfd_na));
		} else {
			// A result of 1 selects the red icon, 2 the green one, and anything else N/A.
			int val = DayUtils.compareWeekDay(shipDay, timestamp);

			// Only task 8000 with bfdEnabled can show a colored icon; every other task keeps N/A.
			if (groups.get(groupPosition).tasks.get(childPosition).taskId == Integer.parseInt("8000")) {
				bfd_status.setVisibility(View.GONE);
				bfd_record.setText(context.getResources().getString(R.string.bfd_na));

				if (groups.get(groupPosition).tasks.get(childPosition).bfdEnabled) {
					if (val == 1) {
						bfd_status.setVisibility(View.VISIBLE);
						bfd_status.setImageResource(R.drawable.bfd_red);
						bfd_record.setText(context.getResources().getString(R.string.bfd));
					} else if (val == 2) {
						bfd_status.setVisibility(View.VISIBLE);
						bfd_status.setImageResource(R.drawable.bfd_green);
						bfd_record.setText(context.getResources().getString(R.string.bfd));
					} else {
						bfd_status.setVisibility(View.GONE);
						bfd_record.setText(context.getResources().getString(R.string.bfd_na));
					}

					// Checked after the compareWeekDay choice, so a true result forces red even
					// when val picked green or N/A.
					if (DayUtils.isBeforeWeek(shipDay, timestamp, userId)) {
						bfd_record.setText(context.getResources().getString(R.string.bfd));
						bfd_status.setVisibility(View.VISIBLE);
						bfd_status.setImageResource(R.drawable.bfd_red);
					}
				}

			} else {
				bfd_status.setVisibility(View.GONE);
				bfd_record.setText(context.getResources().getString(R.string.bfd_na));
			}

		}
		// Ship day "NA" overrides every case above with a gray icon, even when the timestamp
		// is 0. shipDay must not be null here.
		if (shipDay.equals("NA")) {
			bfd_record.setText(context.getResources().getString(R.string.bfd));
			bfd_status.setVisibility(View.VISIBLE);
			bfd_status.setImageResource(R.drawable.bfd_gray);
		}

		TextView totaltransmit = (TextView) child.findViewById(R.id.totaltransmit);

		String Totaltransmit = context.getResources().getString(
				R.string.collection_summary_totaltransmit);

		StringBuilder strBuild;

		// The transmit label gets a suffix: " NA" when pairCounts is null, otherwise Y or N by
		// sync state.
		if (taskId != 5226) {
			if (pairCounts != null) {
				// The 8000, SHELFPLS and CUSTOM checks are separate ifs, so a task matching two of
				// them gets two suffixes, e.g. " N Y"; a task matching none shows the label alone.
				if (groups.get(groupPosition).tasks.get(childPosition).taskId == Integer.parseInt("8000")) {
					boolean displaySyncStatus = groups.get(groupPosition).tasks.get(childPosition).displaySyncStatus;
					Log.d("DislayColFragment", "syncStatus is: " + displaySyncStatus);
					if (displaySyncStatus) {
						Log.d("DislayColFragment",
								"StoreNumber is: "
										+ groups.get(groupPosition).tasks.get(childPosition).storeNumber);
						Log.d("DislayColFragment",
								"mDisplaySyncNotTransmissionCount is: "
										+ groups.get(groupPosition).tasks.get(childPosition).displaySyncNotTransmissionCount);
						Log.d("DislayColFragment",
								"mDisplaySyncTransmissionCount is: "
										+ groups.get(groupPosition).tasks.get(childPosition).displaySyncTransmissionCount);
						strBuild = new StringBuilder(Totaltransmit);
						// Y only when sync status is true and the not-transmitted count is 0 or
						// less.
						if (groups.get(groupPosition).tasks.get(childPosition).displaySyncNotTransmissionCount > 0) {
							Totaltransmit = strBuild.append(" N").toString();
						} else {
							Totaltransmit = strBuild.append(" Y").toString();
						}
					} else {
						strBuild = new StringBuilder(Totaltransmit);
						Totaltransmit = strBuild.append(" N").toString();
					}
				}
				// taskType must not be null here, or equals throws.
				if (groups.get(groupPosition).tasks.get(childPosition).taskType.equals("SHELFPLS")) {
					boolean shelfSyncStatus = groups.get(groupPosition).tasks.get(childPosition).shelfSyncStatus;
					Log.d("DislayColFragment", "Shelf syncStatus is: " + shelfSyncStatus);
					if (shelfSyncStatus) {
						Log.d("DislayColFragment",
								"StoreNumber is: "
										+ groups.get(groupPosition).tasks.get(childPosition).storeNumber);
						Log.d("DislayColFragment",
								"mShelfSyncNotTransmissionCount is: "
										+ groups.get(groupPosition).tasks.get(childPosition).shelfSyncNotTransmissionCount);
						Log.d("DislayColFragment",
								"mShelfSyncTransmissionCount is: "
										+ groups.get(groupPosition).tasks.get(childPosition).shelfSyncTransmissionCount);
						strBuild = new StringBuilder(Totaltransmit);
						if (groups.get(groupPosition).tasks.get(childPosition).shelfSyncNotTransmissionCount > 0) {
							Totaltransmit = strBuild.append(" N").toString();
						} else {
							Totaltransmit = strBuild.append(" Y").toString();
						}
					} else {
						strBuild = new StringBuilder(Totaltransmit);
						Totaltransmit = strBuild.append(" N").toString();
					}
				}
				// Follows the same rule as the display and shelf cases: N unless synced with no
				// untransmitted records.
				if (groups.get(groupPosition).tasks.get(childPosition).taskType.equals("CUSTOM")) {
					boolean customSyncStatus = groups.get(groupPosition).tasks.get(childPosition).customSyncStatus;
					Log.d("DislayColFragment", "Custom syncStatus is: " + customSyncStatus);
					strBuild = new StringBuilder(Totaltransmit);
					if (customSyncStatus) {
						if (groups.get(groupPosition).tasks.get(childPosition).customSyncNotTransmissionCount > 0) {
							Totaltransmit = strBuild.append(" N").toString();
						} else {
							Totaltransmit = strBuild.append(" Y").toString();
						}
					} else {
						Totaltransmit = strBuild.append(" N").toString();
					}
				}
			} else {
				strBuild = new StringBuilder(Totaltransmit);
				Totaltransmit = strBuild.append(" NA").toString();
			}
		} else {
			strBuild = new StringBuilder(Totaltransmit);
			// Needs a positive count equal to totalStockCount: 3 and 3 give Y, while 0 and 0 give
			// N.
			if (count > 0 && count == totalStockCount) {
				Totaltransmit = strBuild.append(" Y").toString();
			} else {
				Totaltransmit = strBuild.append(" N").toString();
			}
		}

		totaltransmit.setText(Totaltransmit);

		// Child rows alternate white and light gray by position within their group.
		if (childPosition % 2 == 0) {
			child.setBackgroundColor(context.getResources().getColor(R.color.color_white));
		} else {
			child.setBackgroundColor(context.getResources().getColor(R.color.light_gray_color));
		}
		return child;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).tasks.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled group row is reused; otherwise one is inflated with no parent.
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collectionsummary_group_item, null);
		}

		groupImageView = (ImageView) convertView.findViewById(R.id.groupImageView);

		// Both the arrow icon and the row background follow isExpanded.
		if (isExpanded) {
			groupImageView.setImageResource(R.drawable.down_arrow);
		} else {
			groupImageView.setImageResource(R.drawable.next_gray_arrow);
		}

		TextView txt = (TextView) convertView.findViewById(R.id.txtstore);
		txt.setText((groups.get(groupPosition).storeName));

		TextView storeAddress1 = (TextView) convertView.findViewById(R.id.storeAddress1);

		String strAddress2 = groups.get(groupPosition).address2;

		// address2 is appended only when it is not null, not empty and not a single space, joined
		// by a comma with no following space.
		if (strAddress2 != null) {
			if (!strAddress2.equalsIgnoreCase(" ") && !strAddress2.equalsIgnoreCase("")) {
				storeAddress1.setText(groups.get(groupPosition).address + ", " + groups.get(groupPosition).city + ","
						+ strAddress2);
			} else {
				storeAddress1.setText(groups.get(groupPosition).address + ", " + groups.get(groupPosition).city);
			}
		} else {
			storeAddress1.setText(groups.get(groupPosition).address + ", " + groups.get(groupPosition).city);
		}

		TextView storeNmber = (TextView) convertView.findViewById(R.id.storeNumber);
		// The store number is shown with a "#" prefix.
		storeNmber.setText("#" + (groups.get(groupPosition).storeNumber));

		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.container_summery_expand);
		} else {
			convertView.setBackgroundResource(R.drawable.container_summery_collapse);
		}
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions and the list can be swapped, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}

}

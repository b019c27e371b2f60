/*
 * Shows a quality check of a collection. A background task reads per-location counts from the
 * database and builds one section per location. It marks as exceptions the locations whose
 * processed or corroboration counts stray too far from the expected count, and shows them in an
 * expandable list with a second tab for all locations. Once loading has finished and the fragment
 * is resumed, a radio list picker asks for a reason code. Its click listener uses the first target
 * count and the sign-off flags to choose between saving a sign-off event, opening the
 * missing-vendor screen, starting the timesheet or broadcasting completion, with report fields
 * kept in the shared ShelfSyncState instance.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapters.QualityCheckExpandableAdapter;
import app.camera.SwipeListener;
import app.config.RadioListItem;
import app.config.ReportSection;
import app.config.SessionState;
import app.device.DeviceUtil;
import app.task.Badge;
import app.task.RangeBox;
import app.task.ShelfSyncState;
import app.task.ShelfTileRegistry;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.ui.activities.IRIMissingVendorActivity;
import com.cysania.collection.util.RadioListPicker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.collector.CollectorInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class QualityCheckFragment extends BaseDisplayCollectionScreenFragment {

	private TextView expandTextView;
	private TextView collapseTextView;
	private QualityCheckExpandableAdapter adapter;
	/**
	 * One section per location, plus a totals section at index 0 once loading adds it;
	 * exceptionLocations holds some of the same section objects.
	 */
	private ArrayList<ReportSection> allLocations;
	private ArrayList<ReportSection> exceptionLocations;
	/**
	 * Bottom values of the cells whose left is -1, in map order; addTotalLocation reads indexes 0
	 * to 2, and the reason logic treats index 0 as the total target count.
	 */
	private ArrayList<Integer> targetCounts;
	private TextView exceptionTextView;
	private TextView showAllTextView;
	private String unknownLocationName;
	private ExpandableListView qualityCheckList;
	private FontManager fonts;
	private int selectedReasonId = 0;
	/**
	 * True while the adapter holds allLocations instead of exceptionLocations; the tab listeners
	 * use it to skip reloading the list already shown.
	 */
	private boolean showingAll = false;
	private ShelfTileRegistry dataManager;
	private ArrayList<Integer> exceptionIds;
	/**
	 * Each outer entry supplies one row index of every section, by its position in map order;
	 * inner keys are location sequence numbers.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> rawLocationData = null;
	private LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> exceptionData = null;
	/**
	 * Reason sequence read in onCreate; it names the only picker entry that can be enabled.
	 */
	private int defaultReasonId = 0;
	private ReasonPickerClickListener reasonPickerListener = null;
	private AlertDialog progressDialog = null;
	private View rootView = null;
	/**
	 * Keeps onScreenResumed from opening a second picker; the picker's click and cancel listeners
	 * clear it.
	 */
	private boolean reasonPickerShown = false;
	private boolean loaded = false;
	private LoadLocationsTask loadTask = null;

	/**
	 * Holds the fragment through a WeakReference, so an open dialog does not keep a destroyed
	 * fragment reachable. The clicked index is looked up in reasons, which must be in the same
	 * order as the items given to the picker.
	 */
	private static class ReasonPickerClickListener implements
			DialogInterface.OnClickListener {

		private Context context;
		private ShelfSyncState syncState;
		private WeakReference<QualityCheckFragment> fragmentRef = null;
		ArrayList<Badge> reasons;

		public ReasonPickerClickListener(ArrayList<Badge> data, Context c,
				ShelfSyncState state, QualityCheckFragment frag) {
			reasons = data;
			context = c;
			fragmentRef = new WeakReference<QualityCheckFragment>(frag);
			syncState = state;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// If the fragment has been collected, all the work is skipped but the dialog is still
			// cancelled.
			if (fragmentRef.get() != null) {
				fragmentRef.get().reasonPickerShown = false;
				// A reason is recorded only for a positive first target count; at zero or below,
				// the sync state keeps its earlier reasonCode.
				if (fragmentRef.get().targetCounts.get(0) > 0) {
					Badge reason = reasons.get(which);
					fragmentRef.get().selectedReasonId = reason.sequence;

					syncState.reasonCode = fragmentRef.get().selectedReasonId;
				}
				int totalTargetCount = fragmentRef.get().targetCounts.get(0);

				// Zero targets means the collection is not done: a message is shown, and returning
				// here skips the dialog.cancel() at the end.
				if (totalTargetCount == 0) {
					fragmentRef
							.get()
							.showMessage(
									R.string.upc_collection_not_done_title,
									R.string.upc_collection_not_done_msg);
					return;
				} else {
					// Without a forced missing-vendor sign-off, the first positive pass saves,
					// sets taskSignOffForced and opens the missing-vendor screen. A later pass,
					// with the flag already set, saves again and asks for review confirmation.
					if (!fragmentRef.get().missingVendorSignOffForced) {

						if (fragmentRef.get().targetCounts.get(0) > 0) {

							if (fragmentRef.get().taskSignOffForced) {
								// Save the Sign Off Event
								fragmentRef.get().saveQualityCheck();
								fragmentRef.get().showReviewConfirmDialog();
							} else {
								// Show Vendor Missing Activity Screen
								fragmentRef.get()
										.broadcastTaskSignOffForced();

								fragmentRef.get().saveQualityCheck();
								fragmentRef.get().taskSignOffForced = true;

								Intent missingVendorActivity = new Intent(
										context, IRIMissingVendorActivity.class);
								fragmentRef.get().startActivityWithState(
										missingVendorActivity);
							}

						} else { // totalTargetCount < 0
							// saveQualityCheck is not called on this path, so no event is stored.
							if (fragmentRef.get().allUpcsDeleted) {
								fragmentRef.get().startTimesheet();
							} else {
								fragmentRef.get().broadcastCollectionCompleted();
							}
						}

					} else {
						// Save and show the missing vendor screen
						fragmentRef.get().saveQualityCheck();
						// Unlike the other branch, this one also finishes the host activity after
						// starting the missing-vendor screen.
						Intent missingVendorIntent = new Intent(context,
								IRIMissingVendorActivity.class);
						fragmentRef.get()
								.startActivityWithState(missingVendorIntent);
						fragmentRef.get().getActivity().finish();
					}

				}

			}
			dialog.cancel();
		}
	}

	/**
	 * doInBackground reads the database and builds allLocations, exceptionLocations, targetCounts
	 * and the adapter from the collectionKey and storeNumber fields. onPostExecute then wires the
	 * views on the UI thread.
	 */
	private class LoadLocationsTask extends AsyncTask<TaskInfo, Integer, Boolean> {

		public LoadLocationsTask(Activity activity) {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(TaskInfo... params) {

			String outletType = database.getOutletType(storeNumber);

			rawLocationData = database.buildTaskStatusMap(getActivity(),
					collectionKey, outletType);

			// Order matters: exceptions are found before the totals section is added to
			// allLocations, so the totals row is never itself tested for variance.
			buildLocationGroups();
			createLocationExceptionGroupList();
			if (allLocations.size() > 0) {
				addTotalLocation(allLocations, false, null);
			}

			// This is the same test showReasonPicker uses: the button is enabled when any location
			// failed or when there are no locations at all.
			if ((exceptionLocations.size() > 0) || (allLocations.size() == 0)) {
				scanForm.rightButtonEnabled = true;
			} else {
				scanForm.rightButtonEnabled = false;
			}

			// The adapter starts on the exception list, matching the exceptions tab that
			// setupViews selects.
			adapter = new QualityCheckExpandableAdapter(getActivity(),
					exceptionLocations);
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// setupViews needs the rootView from createContentView and the adapter built in the
			// background.
			setupViews();

			// Hide the progress dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			super.onPostExecute(result);
			notifySettings(scanForm);
			// Setting loaded lets onResume open the reason picker later. If the fragment is
			// already resumed, the picker opens now, so it appears whichever of the two events
			// comes last.
			loaded = true;
			if (isResumed()) {
				onScreenResumed();
			}

		}
	}

	/**
	 * Builds a totals section with id -1 from rows 0 to 2 of each section in groupList. For each
	 * row, right and top are summed; bottom comes from exIds when exception counts are wanted and
	 * exIds is non-empty, otherwise from targetCounts, which then needs at least three entries.
	 * Example: two sections whose row 0 top values are 10 and 15 give a totals row 0 top of 25.
	 * The totals section is inserted first.
	 */
	private void addTotalLocation(ArrayList<ReportSection> groupList,
			Boolean addExceptionCount, ArrayList<Integer> exIds) {
		// Add a row for showing the totals
		int colCount = 3;

		ReportSection totalSection = new ReportSection(0,
				getActivity().getResources()
						.getString(R.string.qc_total_location), -1);
		for (int i = 0; i < colCount; i++) {
			for (ReportSection rs : groupList) {
				totalSection.getRows().get(i).right += rs.getRows().get(i).right;
				totalSection.getRows().get(i).top += rs.getRows().get(i).top;
			}
			if (addExceptionCount) {
				if (exIds.size() > 0) {
					totalSection.getRows().get(i).bottom = exIds.get(i);
				} else {
					totalSection.getRows().get(i).bottom = targetCounts.get(i);
				}

			} else {
				totalSection.getRows().get(i).bottom = targetCounts.get(i);
			}

		}
		groupList.add(0, totalSection);

	}

	/**
	 * The picker appears only when some location is an exception or there are no locations.
	 * Otherwise nothing is shown, and reasonPickerShown stays true, so later resumes do not try
	 * again.
	 */
	private void showReasonPicker(ArrayList<Badge> reasonList) {
		// If only one row shown we should get a reason
		/// or if the allLocations size is zero we also ask for a reason
		if ((exceptionLocations.size() > 0) || (allLocations.size() == 0)) {

			IAuthenticationManager authManager = AuthenticationManager.getInstance(getActivity());
			CollectorInfo ci = authManager.getCurrentEmployee();
			// The click listener receives this same instance and writes the chosen reason into its
			// reasonCode.
			ShelfSyncState syncState = ShelfSyncState.getInstance();
			syncState.reportDeviceId = DeviceUtil.getDeviceId(getActivity());
			syncState.reportEmployeeId = ci.employeeId;
			syncState.reportWeek = weekNumber;

			syncState.reportStoreNumber = storeNumber;
			long time = System.currentTimeMillis();
			syncState.reportTimestamp = time;
			ArrayList<SessionState> stateData = new ArrayList<SessionState>();
			Iterator<Badge> i = reasonList.iterator();

			while (i.hasNext()) {
				SessionState state = new SessionState();
				Badge reason = i.next();
				int sequenceNum = reason.sequence;
				state.setName(reason.text);
				// Only the entry whose sequence equals defaultReasonId can be enabled, and not
				// even that one while qcSignOffForced is set. Example: with defaultReasonId 4,
				// only the reason with sequence 4 is selectable.
				if (sequenceNum == defaultReasonId) {
					if (this.qcSignOffForced) {
						state.setEnabled(false);
					} else {
						state.setEnabled(true);
					}
				} else {
					state.setEnabled(false);
				}
				stateData.add(state);
			}

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					reasonPickerShown = false;
				}
			};
			// Items reach the picker in reasonList order, so the listener maps the clicked index
			// straight back to a Badge.
			reasonPickerListener = new ReasonPickerClickListener(reasonList,
					getActivity(), syncState, this);

			RadioListPicker.create().show(getActivity(),
					getString(R.string.pick_option_from_list_title),
					toRadioItems(stateData), RadioListPicker.RadioListPickerType.LARGE,
					reasonPickerListener, cancelListener, true);
		}

	}

	// True when the processed or the corroboration count differs from the
	// expected count by more than 20 percent
	private boolean isVarianceExceeded(int expectedCount, int processedCount,
			int corroborationCount) {
		boolean failed = false;
		int expDiffCount = 0;
		int corrDiffCount = 0;

		// Example: expected 50 and processed 38 give a difference of 12, and 12*100/50 = 24 is
		// above 20, so the check fails; processed 40 gives exactly 20 and passes. Integer division
		// truncates, so expected 7 and processed 5 give 200/7 = 28.
		expDiffCount = expectedCount - processedCount;
		if (expectedCount > 0) {
			if (expDiffCount >= 0) {
				expDiffCount = (expDiffCount * 100) / expectedCount;
			} else {
				expDiffCount = (-expDiffCount * 100) / expectedCount;
			}
			if (expDiffCount > 20)
				failed = true;
		} else {
			// With no positive expected count, any non-zero difference fails; for example,
			// expected 0 with processed 1 fails.
			if (expDiffCount != 0) {
				failed = true;
			}
		}

		// The corroboration count is checked the same way, and either check alone fails the
		// section.
		corrDiffCount = expectedCount - corroborationCount;
		if (expectedCount > 0) {
			if (corrDiffCount >= 0) {
				corrDiffCount = (corrDiffCount * 100) / expectedCount;
			} else {
				corrDiffCount = (-corrDiffCount * 100) / expectedCount;
			}
			if (corrDiffCount > 20)
				failed = true;
		} else {
			if (corrDiffCount != 0) {
				failed = true;
			}
		}
		return failed;
	}

	/**
	 * Collapses every group the adapter currently reports, whichever list it holds.
	 */
	private void collapseAllGroups() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			qualityCheckList.collapseGroup(i);
		}
	}

	/**
	 * Needs allLocations and targetCounts from buildLocationGroups. Each section is first tested
	 * on the top values of rows 0 to 2 as expected, processed and corroboration counts. Only if
	 * that passes is it tested on the right values. A failing section joins exceptionLocations,
	 * and its getRowCount() value goes into the list passed to loadExceptionIds.
	 */
	private void createLocationExceptionGroupList() {
		Log.d("QualityCheckFragment", "createLocationExceptionGroupList");
		ArrayList<Integer> exSections = new ArrayList<Integer>();

		exceptionLocations = new ArrayList<ReportSection>();

		int expectedCount = 0;
		int processedCount = 0;
		int corroborationCount = 0;

		boolean failed;
		for (ReportSection section : allLocations) {

			failed = false;
			expectedCount = section.getRows().get(0).top;
			processedCount = section.getRows().get(1).top;
			corroborationCount = section.getRows().get(2).top;

			failed = isVarianceExceeded(expectedCount, processedCount,
					corroborationCount);

			if (!failed) {
				expectedCount = section.getRows().get(0).right;
				processedCount = section.getRows().get(1).right;
				corroborationCount = section.getRows().get(2).right;
				failed = isVarianceExceeded(expectedCount, processedCount,
						corroborationCount);
			}

			if (failed) {
				exceptionLocations.add(section);
				exSections.add(section.getRowCount());
			}
		}

		try {
			exceptionIds = loadExceptionIds(exSections);
		} catch (Exception ex) {
			// Ignored, exceptionIds keeps what was loaded so far
		}

		// The totals row uses the exception counts from the database when any were found,
		// otherwise targetCounts.
		if (exceptionLocations.size() > 0) {
			addTotalLocation(exceptionLocations, true, exceptionIds);
		}
	}

	/**
	 * Makes two passes over rawLocationData. The first pass creates one section per distinct cell
	 * key other than -1, in first-seen order. Positive keys are named from the primary tile's
	 * description; zero or negative keys, or an empty description, get the unknown-location text.
	 * The second pass is described below.
	 */
	private void buildLocationGroups() {
		allLocations = new ArrayList<ReportSection>();
		targetCounts = new ArrayList<Integer>();

		Iterator<Map.Entry<Integer, LinkedHashMap<Integer, RangeBox>>> iter = rawLocationData
				.entrySet().iterator();
		ArrayList<Integer> locList = new ArrayList<Integer>();
		while (iter.hasNext()) {
			Map.Entry<Integer, LinkedHashMap<Integer, RangeBox>> row = iter.next();
			LinkedHashMap<Integer, RangeBox> lines = row.getValue();

			Iterator<Map.Entry<Integer, RangeBox>> rowIter = lines.entrySet()
					.iterator();

			while (rowIter.hasNext()) {
				Map.Entry<Integer, RangeBox> cell = rowIter.next();

				Integer sequenceNum = cell.getKey();

				if (sequenceNum != -1) {
					if (!locList.contains(sequenceNum)) {
						locList.add(sequenceNum);
						String locationName = unknownLocationName;

						if (sequenceNum > 0) {

							locationName = TaskManager.getInstance()
									.getDescriptionByCode(
											dataManager.getPrimaryTile(),
											sequenceNum);
							if (locationName.equals("")) {
								locationName = unknownLocationName;
							}
						}
						ReportSection currentSection = new ReportSection(0,
								locationName, sequenceNum);
						allLocations.add(currentSection);
					}
				}
			}
		}

		// Each cell whose left is not -1 is copied into row N of the section whose getRowCount()
		// equals the cell key, where N is the outer entry's position; other cells append their
		// bottom to targetCounts. Example: key 7 in the third outer entry fills row 2 of that
		// section.
		iter = rawLocationData.entrySet().iterator();

		int rowCount = 0;
		while (iter.hasNext()) {
			Map.Entry<Integer, LinkedHashMap<Integer, RangeBox>> row = iter.next();
			LinkedHashMap<Integer, RangeBox> lines = row.getValue();

			Iterator<Map.Entry<Integer, RangeBox>> rowIter = lines.entrySet()
					.iterator();

			while (rowIter.hasNext()) {
				Map.Entry<Integer, RangeBox> cell = rowIter.next();

				Integer sequenceNum = cell.getKey();
				RangeBox val = cell.getValue();
				if (val.left != -1) {
					for (ReportSection section : allLocations) {
						// Rows are indexed by outer position, so each section needs at least as
						// many rows as rawLocationData has entries.
						if (section.getRowCount() == sequenceNum) {
							section.getRows().get(rowCount).right = val.right;
							section.getRows().get(rowCount).left = val.left;
							section.getRows().get(rowCount).top = val.top;
							section.getRows().get(rowCount).bottom = val.bottom;
						}
					}
				} else {
					targetCounts.add(val.bottom);
				}
			}
			rowCount++;
		}
		// All location setup, break into exceptions
	}

	/**
	 * Runs once after loading. The two tab labels swap the adapter's groups between
	 * exceptionLocations and allLocations, and switch the bold font and the tab1/tab2 indicators.
	 * Every group is expanded at the end.
	 */
	private void setupViews() {

		qualityCheckList = (ExpandableListView) rootView
				.findViewById(R.id.qualitychecklist);
		View tab1 = rootView.findViewById(R.id.tab1);
		View tab2 = rootView.findViewById(R.id.tab2);
		tab1.setVisibility(View.VISIBLE);
		tab2.setVisibility(View.INVISIBLE);
		qualityCheckList.setDividerHeight(0);
		qualityCheckList.setChildDivider(null);
		qualityCheckList.setAdapter(adapter);

		exceptionTextView = (TextView) rootView.findViewById(R.id.qcExcTextView);
		showAllTextView = (TextView) rootView.findViewById(R.id.qcShowAllTextView);

		if (!showingAll) {
			exceptionTextView.setTypeface(fonts.getBoldTypeface());
			showAllTextView.setTypeface(fonts.getRegularTypeface());
			tab1.setVisibility(View.VISIBLE);
			tab2.setVisibility(View.INVISIBLE);
		}
		exceptionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exceptionTextView.setTypeface(fonts.getBoldTypeface());
				showAllTextView.setTypeface(fonts.getRegularTypeface());
				tab1.setVisibility(View.VISIBLE);
				tab2.setVisibility(View.INVISIBLE);
				// showingAll prevents a refresh when the tab already shown is tapped again.
				if (showingAll) {
					adapter.setGroups(exceptionLocations);
					adapter.notifyDataSetChanged();
					showingAll = false;
				}
			}
		});

		showAllTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exceptionTextView.setTypeface(fonts.getRegularTypeface());
				showAllTextView.setTypeface(fonts.getBoldTypeface());
				tab1.setVisibility(View.INVISIBLE);
				tab2.setVisibility(View.VISIBLE);

				if (!showingAll) {
					adapter.setGroups(allLocations);
					adapter.notifyDataSetChanged();
					showingAll = true;
				}

			}
		});

		ImageView divider = (ImageView) rootView
				.findViewById(R.id.list_divisor);
		LinearLayout footerContainer = (LinearLayout) rootView
				.findViewById(R.id.footerContainer);
		collapseTextView = (TextView) rootView
				.findViewById(R.id.collapseTextView);
		expandTextView = (TextView) rootView.findViewById(R.id.expandTextView);

		// The group count is read only here, so switching tabs later does not change footer or
		// divider visibility.
		footerContainer
				.setVisibility(adapter.getGroupCount() == 0 ? View.GONE
						: View.VISIBLE);
		divider.setVisibility(adapter.getGroupCount() == 0 ? View.GONE
				: View.VISIBLE);

		expandTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				expandAllGroups();
			}
		});

		collapseTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				collapseAllGroups();

			}
		});

		final GestureDetector detector = new GestureDetector(getActivity(),
				new SwipeListener(this, 3));

		qualityCheckList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (detector != null) {
					detector.onTouchEvent(event);
				}
				// Returning false leaves the touch to the list, so scrolling and group clicks
				// still work while the detector watches for swipes.
				return false;
			}
		});

		qualityCheckList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// The check runs before the list toggles the group, because returning
						// false below lets the default expand or collapse happen afterwards.
						if (qualityCheckList.isGroupExpanded(groupPosition)) {
							v.setBackgroundColor(getResources().getColor(
									R.color.store_bg_exp_color));

						} else
							v.setBackgroundColor(getResources().getColor(
									R.color.store_bg_color));
						adapter.notifyDataSetChanged();
						return false;
					}
				});

		expandAllGroups();
	}

	/**
	 * Expands every group the adapter currently reports.
	 */
	private void expandAllGroups() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			qualityCheckList.expandGroup(i);
		}

	}

	/**
	 * Queries exception data for the failed sections and collects the bottom of each cell whose
	 * left is -1, in map order. The field is replaced with a new list first, and the caller
	 * assigns the returned list to it again.
	 */
	private ArrayList<Integer> loadExceptionIds(ArrayList<Integer> exSections) {
		exceptionIds = new ArrayList<Integer>();
		String outletType = database.getOutletType(storeNumber);
		exceptionData = database.getQualityCheckExceptions(
				getActivity(), collectionKey, outletType, exSections);

		Iterator<Map.Entry<Integer, LinkedHashMap<Integer, RangeBox>>> iter = exceptionData
				.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<Integer, LinkedHashMap<Integer, RangeBox>> row = iter.next();
			LinkedHashMap<Integer, RangeBox> lines = row.getValue();

			Iterator<Map.Entry<Integer, RangeBox>> rowIter = lines.entrySet()
					.iterator();

			while (rowIter.hasNext()) {
				Map.Entry<Integer, RangeBox> cell = rowIter.next();

				Integer sequenceNum = cell.getKey();
				RangeBox val = cell.getValue();
				if (val.left == -1) {
					exceptionIds.add(val.bottom);
				}
			}
		}

		return exceptionIds;
	}

	/**
	 * Stores the sign-off event only when the first target count is positive. reasonCode is
	 * overwritten only when exceptions exist; otherwise it keeps what the sync state already held.
	 * The completed broadcast and the clearing of qcSignOffForced happen in every case.
	 */
	private void saveQualityCheck() {
		if (targetCounts.get(0) > 0) {
			TaskDataSource db = TaskManager.getInstance();

			IAuthenticationManager authManager = AuthenticationManager.getInstance(getActivity());
			CollectorInfo ci = authManager.getCurrentEmployee();
			ShelfSyncState syncState = ShelfSyncState.getInstance();
			syncState.reportDeviceId = DeviceUtil.getDeviceId(getActivity());
			syncState.reportEmployeeId = ci.employeeId;
			syncState.reportWeek = weekNumber;

			syncState.reportStoreNumber = storeNumber;
			long time = System.currentTimeMillis();
			syncState.reportTimestamp = time;

			if (exceptionLocations.size() != 0) {
				syncState.reasonCode = selectedReasonId;
			}

			db.upsertCollectionEvent(getActivity(), syncState);

			// A local broadcast tells receivers within the app that the collection state changed
			// after the upsert.
			Intent stateIntent = new Intent(
					"com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
					stateIntent);

		}

		broadcastQualityCheckCompleted();
		qcSignOffForced = false;
	}

	/**
	 * Copies each label and enabled flag one for one, keeping the order the click listener depends
	 * on.
	 */
	private ArrayList<RadioListItem> toRadioItems(
			ArrayList<SessionState> stateData) {
		ArrayList<RadioListItem> radioList = new ArrayList<RadioListItem>();
		for (SessionState runState : stateData) {
			RadioListItem listItem = new RadioListItem();
			listItem.setLabel(runState.getName());
			listItem.setEnabled(runState.isEnabled());
			radioList.add(listItem);
		}
		return radioList;
	}

	/**
	 * The dialog cannot be cancelled by the user; onPostExecute or onDestroy dismisses the
	 * returned instance.
	 */
	private AlertDialog showProgressDialog(Context ctx) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.timesheet_progress_dialog, null);
		TextView tv = (TextView) layout
				.findViewById(R.id.processingTTTextView);

		// Set the text value
		tv.setText(getString(R.string.qc_processing));

		builder.setView(layout);

		AlertDialog dlg = builder.create();
		dlg.setCancelable(false);
		dlg.show();
		return dlg;
	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();

		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.line1Text = getActivity().getResources().getString(
				R.string.qc_header);

	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menu) {
		super.addMenuItems(menu);
		// Drops the quality check entry, so the menu does not offer the screen already open.
		removeMenuItem(R.string.menu_quality_check, menu);
		return true;
	}

	@Override
	public View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Only inflated here; setupViews binds the child views through this rootView once loading
		// finishes.
		rootView = inflater.inflate(R.layout.qualitycheck_landing, container,
				false);
		notifySettings(scanForm);
		return rootView;
	}

	public void finishActivity() {
		getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fonts = FontManager.getInstance(getActivity());
		// defaultReasonId must be set before showReasonPicker builds the picker items.
		defaultReasonId = this.database.getQcReasonCode(getActivity(),
				collectionKey);
		try {
			dataManager = ShelfTileRegistry.getInstance(getActivity());
			dataManager.loadTiles(taskNumber, storeNumber);
		} catch (Exception ex) {
			// Ignored
		}
		unknownLocationName = getResources().getString(
				R.string.qc_unknown_location);
		// Loading starts here, before the view exists; the progress dialog stays up until
		// onPostExecute or onDestroy dismisses it.
		progressDialog = showProgressDialog(getActivity());
		loadTask = new LoadLocationsTask(getActivity());
		loadTask.execute(new TaskInfo[] { collectionKey });
		scanForm.line2Text = getActivity().getResources().getString(
				R.string.qc_pick_reason);
		notifySettings(scanForm);

	}

	@Override
	public void onDestroy() {
		if (loadTask != null) {
			// cancel(false) does not interrupt the background work, but a cancelled AsyncTask does
			// not run onPostExecute.
			loadTask.cancel(false);
			loadTask = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// With sign-off forced but no exceptions, the picker never appears, so the event is saved
		// here on the way out. The null checks cover destruction before loading built the lists.
		if (this.qcSignOffForced && exceptionLocations != null
				&& allLocations != null) {
			if (exceptionLocations.size() == 0 && allLocations.size() > 0) {
				saveQualityCheck();
			}
		}

		super.onDestroy();
	}

	public void openMissingVendorScreen() {
		Intent missingVendorActivity = new Intent(getActivity(),
				IRIMissingVendorActivity.class);
		this.startActivityWithState(missingVendorActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before loading completes, onPostExecute opens the picker instead.
		if (loaded) {
			onScreenResumed();
		}
	}

	/** Called once the locations are loaded, and on each later resume. */
	public void onScreenResumed() {
		if (!reasonPickerShown) {
			reasonPickerShown = true;
			ArrayList<Badge> reasonList = TaskManager.getInstance()
					.getReasonCodes(getActivity(), "CAUSAL");

			showReasonPicker(reasonList);
		}

	}

}

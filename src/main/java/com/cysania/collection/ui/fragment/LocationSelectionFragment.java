/*
 * Lets the user pick a location tile for the next collection event of a store task, then opens the
 * collection screen. onCreate reads the stored standard range to set totalEvents and leastEvent,
 * chooses the current event number, and loads the primary tile's names for the grid.
 * createContentView shows the event number and the previous button; once the event limit is
 * reached, it hides the controls and shows a dialog whose cancel opens the collection. A grid tap,
 * the previous button, that cancel and the add-event path in onResume all end in openCollection.
 * openCollection passes the sign-off flags, event numbers and chosen location, then finishes this
 * activity.
 */
package com.cysania.collection.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapters.IconGridAdapter;
import app.task.ShelfTileRegistry;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.task.TaskFactory;
import com.cysania.collection.ui.activities.IRIDisplayCollectionActivity;

import java.util.ArrayList;

public class LocationSelectionFragment extends BaseDisplayCollectionScreenFragment
implements View.OnClickListener {

	private TextView pickLocationView;

	private TextView eventNumberView;
	private ImageView prevButton;
	/**
	 * Hides the inherited eventNumber; onResume reaches the inherited value through super.
	 */
	private int eventNumber = 1;
	private int totalEvents = 1;

	private String pickLocationText;
	private String selectedLocation = null;

	private View rootView;
	private ArrayList<String> locations = null;

	private IconGridAdapter locationAdapter;
	private ShelfTileRegistry locationRepository;

	/**
	 * Zero means no stored range was read; the previous button stays hidden while it is zero.
	 */
	private int leastEvent = 0;

	@Override
	public void resetScanForm() {
		super.resetScanForm();

		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.line1Text = storeName;
		scanForm.line2Text = storeAddress;
	}

	/**
	 * The limit comes from TaskFactory for this task, keyed by the events string resource.
	 */
	private int getMaxEvents(int taskId) {
		return TaskFactory.getDefaultLimit(
				getActivity().getApplicationContext(), taskId,
				getString(R.string.events));
	}

	@Override
	public void onLeftIconClicked() {
		// The activity finishes only when no unfinished work took over the navigation.
		if (handleUnfinishedWork()) {
			return;
		}
		getActivity().finish();
	}

	/**
	 * Returns true when it has started the timesheet or shown a dialog, and false when leaving is
	 * allowed. It checks in this order: all UPCs deleted, then no standard rows, then a dialog
	 * already open, then the combined QC and vendor check before each alone, and task sign-off
	 * last. For example, QC forced without vendor shows the quality check dialog.
	 */
	public boolean handleUnfinishedWork() {

		if (allUpcsDeleted) {
			startTimesheet();
			return true;
		} else {
			int upcCount = TaskManager.getInstance().countStandardRows(getActivity(), collectionKey);

			if (upcCount == 0)
				return false;
		}

		if (dialogShowing) {
			return true;
		}

		if (qcSignOffForced && missingVendorSignOffForced) {
			showBlockingDialog(R.string.qcmv_check_not_done_title,
					R.string.qcmv_check_not_done_msg);
			return true;
		} else if (qcSignOffForced) {
			showBlockingDialog(R.string.quality_check_not_done_title,
					R.string.quality_check_not_done_msg);
			return true;
		} else if (missingVendorSignOffForced) {
			showBlockingDialog(R.string.missing_vendor_not_done_title,
					R.string.missing_vendor_not_done_msg);
			return true;
		} else if (taskSignOffForced) {
			showReviewConfirmDialog();
			return true;
		}
		return false;
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menuItems) {
		super.addMenuItems(menuItems);

		// Keeps the superclass's items except help and collection; returning true signals that
		// items were supplied.
		this.removeMenuItem(R.string.help, menuItems);
		// Hide the Collection String
		this.removeMenuItem(R.string.menu_collection, menuItems);
		return true;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.location_selection, container,
				false);

		eventNumberView = (TextView) rootView
				.findViewById(R.id.eventNumberTextView);
		prevButton = (ImageView) rootView.findViewById(R.id.prevImageView);
		updatePrevVisibility();

		prevButton.setOnClickListener(this);

		eventNumberView.setText(Integer.toString(eventNumber));

		pickLocationView = (TextView) rootView
				.findViewById(R.id.pickLocationTextView);
		pickLocationView.setText(pickLocationText);

		GridView locationGridView = (GridView) rootView
				.findViewById(R.id.locationGridView);
		locationGridView.setAdapter(locationAdapter);

		locationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the tapped name and highlights its tile, then opens the collection at
				// once.
				selectedLocation = locations.get(position);

				TextView locationTextView = (TextView) view
						.findViewById(R.id.locationData);
				locationTextView.setBackgroundColor(getResources().getColor(
						R.color.frag_header_color));
				locationTextView.setTextColor(getResources().getColor(
						R.color.white));

				openCollection();
			}
		});
		notifySettings(scanForm);
		DialogInterface.OnCancelListener eventCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

				openCollection();

			}
		};

		// Here eventNumber equals the limit only when onCreate found the task full; with a limit
		// of 10 and 10 stored events, the grid is hidden. 4 is View.INVISIBLE, so the layout keeps
		// its space.
		if (eventNumber == getMaxEvents(taskNumber)) {
			rootView.findViewById(R.id.eventNameTextView).setVisibility(4);
			prevButton.setVisibility(4);
			eventNumberView.setVisibility(4);
			locationGridView.setVisibility(4);
			showMessageDialog(
					getActivity().getResources().getString(
							R.string.max_events_title),
							getActivity()
							.getResources()
							.getString(
									R.string.max_events_message,
									getMaxEvents(taskNumber)), null,
									eventCancelListener);
		}

		return rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.prevImageView:
			// Moves to the adjacent earlier event; a result of 0 falls back to event 1 before the
			// collection opens.
			eventNumber = database.getAdjacentStandard(getActivity(), collectionKey,
					eventNumber, true);
			if (eventNumber == 0)
				eventNumber = 1;

			openCollection();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		database.ensureTable(getActivity(), taskNumber);

		ArrayList<Integer> times = database.getStandardRange(getActivity(),
				collectionKey);
		// Index 0 holds the total and index 1 the least event; with fewer than two entries, the
		// defaults of totalEvents 1 and leastEvent 0 stay.
		if (times.size() > 1) {
			totalEvents = times.get(0);
			leastEvent = times.get(1);
		}

		// No events starts at 1, a full task stays on its last event, and otherwise the next one
		// opens; for example, 3 of 10 gives 4.
		if (totalEvents == 0) {
			eventNumber = 1;
		} else if (totalEvents == getMaxEvents(taskNumber)) {
			eventNumber = totalEvents;
		} else {
			eventNumber = totalEvents + 1;
		}

		locationRepository = ShelfTileRegistry.getInstance(getActivity());

		locationRepository.loadTiles(taskNumber, storeNumber);
		// Copies the primary tile's names into a new list that both the adapter and the click
		// handler index by grid position.
		locations = new ArrayList<String>(locationRepository
				.getPrimaryTile().names);
		locationAdapter = new IconGridAdapter(getActivity(), locations);
		pickLocationText = locationRepository.getPrimaryTile().title;
		this.checkSignOffState();
	}

	@Override
	public void onResume() {
		// After event UPCs were deleted, the range is read again and the next event becomes
		// totalEvents + 1, or 1 when none remain.
		if (eventUpcsDeleted) {
			ArrayList<Integer> times = database.getStandardRange(getActivity(),
					collectionKey);
			if (times.size() > 1) {
				totalEvents = times.get(0);
				leastEvent = times.get(1);
			}

			if (totalEvents == 0) {
				eventNumber = 1;
			} else {
				eventNumber = totalEvents + 1;
			}
			updatePrevVisibility();
			eventNumberView.setText(Integer.toString(eventNumber));
		}

		if (addEventClicked) {
			// An inherited event number other than -1 is used once and reset to -1; otherwise, the
			// event after the last stored one opens.
			if (super.eventNumber != -1) {
				eventNumber = super.eventNumber;
				super.eventNumber = -1;
			} else {
				eventNumber = totalEvents + 1;
			}
			addEventClicked = false;
			openCollection();
		}

		super.onResume();
	}

	private void openCollection() {
		Intent i = new Intent(getActivity().getApplicationContext(),
				IRIDisplayCollectionActivity.class);

		// The sign-off flags are passed along so the collection screen applies the same checks.
		i.putExtra("allUPCsDeleted", allUpcsDeleted);
		i.putExtra("forceQCSignOff", qcSignOffForced);
		i.putExtra("forceMissingVendorSignOff", missingVendorSignOffForced);
		i.putExtra("forceTaskSignOff", taskSignOffForced);

		this.writeExtras(i);

		// The location extra is added only after a tile has been tapped.
		if (selectedLocation != null)
			i.putExtra("location", selectedLocation);

		i.putExtra("EventNumber", eventNumber);
		i.putExtra("totalevents", totalEvents);
		i.putExtra("leastevent", leastEvent);
		startActivity(i);
		// Finishing here keeps this selection screen out of the back stack.
		getActivity().finish();
	}

	private void updatePrevVisibility() {
		// Visible only when an earlier stored event exists; with leastEvent 2, event 4 shows the
		// button and event 2 hides it.
		if (leastEvent > 0 && eventNumber > leastEvent) {
			prevButton.setVisibility(View.VISIBLE);
		} else {
			prevButton.setVisibility(View.GONE);
		}
	}
}

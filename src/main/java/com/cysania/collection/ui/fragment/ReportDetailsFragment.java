/*
 * Lists the collection events recorded at one location, each with its UPC entries, under a header
 * with the location name and the event and UPC counts. loadEventData builds the data in onCreate,
 * and createContentView binds it. onResume rebuilds everything when collectionModified is set, and
 * tapping an event opens the event details screen for a result.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import adapters.CollectionListAdapter;
import app.config.CollectionData;
import app.config.CollectionEntry;
import app.config.CollectionLine;
import app.task.SummaryResult;
import app.task.ShelfTileRegistry;
import app.task.TaskManager;
import app.ui.shared.LongClickListener;

import com.cysania.collection.R;
import com.cysania.collection.framework.task.UPCCollectionInfo;
import com.cysania.collection.ui.activities.IRIEventDetailsActivity;

import java.util.ArrayList;

public class ReportDetailsFragment extends BaseDisplayCollectionScreenFragment {

	private ArrayList<CollectionLine> scannedUpcs;
	private ArrayList<CollectionLine> collectedUpcs;
	private ArrayList<CollectionLine> missingUpcs;
	private ArrayList<CollectionLine> damagedUpcs;
	private ArrayList<CollectionLine> resolvedUpcs;

	private ListView detailsList;
	private ArrayList<CollectionData> locations;
	private CollectionListAdapter adapter;
	private ShelfTileRegistry dataManager;

	private int upcCount;
	private int eventCount;
	/**
	 * Selects which location's results are loaded and named: -1 from readExtras when the extra is
	 * absent, 0 from onActivityResult when the result carries none.
	 */
	private int locationId;
	private TextView locationText;
	private TextView eventsCountText;
	private TextView upcsCountText;

	private LongClickListener.LongCallback statusFilter = null;

	/**
	 * Rebuilds the lists and replaces the adapter rather than updating the old one, then refreshes
	 * the header counts.
	 */
	private void reloadData() {
		loadEventData();
		adapter = new CollectionListAdapter(getActivity(), locations);
		detailsList.setAdapter(adapter);
		updateHeaderTexts();
	}

	/**
	 * Builds one CollectionData per SummaryResult, labelled with its number of UPC entries and
	 * positioned by rank. upcCount totals the entries over all results, and eventCount is the
	 * number of results. Example: results with 3 and 2 entries give eventCount 2 and upcCount 5.
	 */
	private void loadEventData() {
		upcCount = 0;

		ArrayList<SummaryResult> results = database.buildResultList(
				getActivity(), collectionKey, locationId, true);

		locations = new ArrayList<CollectionData>();
		eventCount = results.size();

		for (SummaryResult item : results) {
			CollectionData tmp = new CollectionData();
			tmp.setCollections(item.upcCollectionInfos);
			tmp.setPosition(item.rank);
			tmp.setLabel(String.valueOf(item.upcCollectionInfos.size()));
			tmp.setSections(new ArrayList<CollectionEntry>());

			for (UPCCollectionInfo collection : item.upcCollectionInfos) {
				// Each entry gets its own long-click listener, tied to that collection's timestamp
				// and the shared statusFilter.
				LongClickListener click = new LongClickListener(statusFilter,
						collection.timestamp);
				CollectionEntry section = new CollectionEntry(collection,
						collection.upc, collection.upcDescription, collection.timestamp,
						scannedUpcs, collectedUpcs, missingUpcs,
						damagedUpcs, resolvedUpcs, click, null);

				upcCount++;
				tmp.getSections().add(section);
			}

			locations.add(tmp);
		}

	}

	private void updateHeaderTexts() {
		upcsCountText.setText(upcCount + ""); ///$NON-NLS-1$
		eventsCountText.setText(eventCount + ""); ///$NON-NLS-1$

		String tmpName = TaskManager.getInstance().getDescriptionByCode(
				dataManager.getPrimaryTile(), locationId);
		// An empty description falls back to the unknown-location text, as in createContentView.
		if (tmpName.equals("")) {
			tmpName = getResources().getString(R.string.qc_unknown_location);
		}
		locationText.setText(tmpName);
	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();

		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.line1Text = storeName;
		scanForm.line2Text = storeAddress;

	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menu) {
		super.addMenuItems(menu);
		removeMenuItem(R.string.menu_reports, menu);
		return true;
	}

	@Override
	public View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.report_details_layout, container,
				false);

		detailsList = (ListView) root.findViewById(R.id.reportDetailsList);
		detailsList.setDividerHeight(0);

		detailsList.setDivider(getResources().getDrawable(
				R.color.grey_color));

		locationText = (TextView) root.findViewById(R.id.location);
		eventsCountText = (TextView) root.findViewById(R.id.eventsCount);
		upcsCountText = (TextView) root
				.findViewById(R.id.location_upcsCount);
		upcsCountText.setText(upcCount + "");
		eventsCountText.setText(" " + eventCount);

		// Tiles are loaded before the location name is looked up from the primary tile.
		dataManager = ShelfTileRegistry.getInstance(getActivity());
		dataManager.loadTiles(taskNumber, storeNumber);

		String tmpName = TaskManager.getInstance().getDescriptionByCode(
				dataManager.getPrimaryTile(), locationId);
		if (tmpName.equals("")) {
			tmpName = getResources().getString(R.string.qc_unknown_location);
		}
		locationText.setText(tmpName);

		adapter = new CollectionListAdapter(getActivity(), locations);
		detailsList.setAdapter(adapter);

		detailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Nav to Event details
				Bundle bundle = new Bundle();
				// The extra carries the tapped row's rank, not its list index.
				bundle.putInt("SelectedLocation", locations.get(position) //$NON-NLS-1$
						.getPosition());

				Intent launchIntent = new Intent(getActivity(),
						IRIEventDetailsActivity.class);
				launchIntent.putExtras(bundle);
				startActivityForResultWithState(launchIntent, 0);
			}
		});

		notifySettings(scanForm);
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only locationId changes here; the list is rebuilt in onResume, and only if
		// collectionModified is set.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			locationId = intent.getIntExtra("location", 0); ///$NON-NLS-1$
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadEventData();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (collectionModified) {
			reloadData();
			// Clearing the flag after reloading keeps later resumes from rebuilding again.
			collectionModified = false;
		}
	}

	@Override
	public void readExtras(Intent src) {
		super.readExtras(src);
		locationId = src.getIntExtra("location", -1); ///$NON-NLS-1$
	}

}

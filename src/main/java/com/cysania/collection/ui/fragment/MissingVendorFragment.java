/*
 * Lists vendor tags in two tabs: one shows the tags left after removing those that match the
 * collection's missing vendor codes, the other shows every vendor tag. Both tabs refill the same
 * rows list that the adapter shows, then call notifyDataSetChanged. createContentView loads the
 * codes and tags from the database, prunes the first list and fills rows before the adapter is
 * built. The right header button runs handleBackNavigation, which picks the next screen from the
 * sign-off flags held by the base class.
 */
package com.cysania.collection.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.ui.activities.IRIQualityCheckActivity;

import app.adapters.VendorAdapter;

import app.config.KeyValuePair;

import app.task.Tag;

import app.camera.SwipeListener;

import app.ui.shared.FontManager;

import java.util.ArrayList;

public class MissingVendorFragment extends BaseDisplayCollectionScreenFragment {

	private final String logTag = "MissingVendorFragment";
	private ListView vendorListView;
	private TextView exceptionText;
	private TextView showAllText;
	private VendorAdapter vendorAdapter;
	private ArrayList<KeyValuePair> rows;
	private ArrayList<String> missingCodes;

	private KeyValuePair selectedRow;

	private ArrayList<Tag> allVendorEntries;
	private FontManager typefaces;
	/* Vendor list */
	private ArrayList<Tag> vendorEntries;
	
	/**
	 * Removes from vendorEntries each tag whose id, as a decimal string, appears inside characters
	 * 2 to 6 of any missing code. For the code "XY01234" the slice is "01234", so tags with id 12
	 * or 234 are removed. A code shorter than 7 characters throws and ends the scan early, but
	 * tags already found are still removed. Removals are collected first because removing inside
	 * the for-each loop would throw ConcurrentModificationException.
	 */
	private void pruneVendorEntries() {
		ArrayList<Tag> elementsToRemove = new ArrayList<Tag>();
		try{
			
			for (Tag vendorTag : vendorEntries) {

				String id = vendorTag.id + "";
				for (int i = 0; i < missingCodes.size(); i++) {
					if (missingCodes.get(i).substring(2, 7).contains(id)) {
						if (!elementsToRemove.contains(vendorTag))
							elementsToRemove.add(vendorTag);
					}
				}

			}
		}catch(StringIndexOutOfBoundsException e){
			
		}
		vendorEntries.removeAll(elementsToRemove);

	}

	/**
	 * Refills rows with every tag from allVendorEntries, which is loaded separately and so is
	 * untouched by pruning.
	 */
	private void showAllVendors()
	{
		rows.clear();
		for (Tag vendorTag : allVendorEntries) {
			selectedRow = new KeyValuePair(vendorTag.label,
					vendorTag.value);
			rows.add(selectedRow);
		}
	}
	
	/**
	 * Without a forced QC sign-off, missing codes lead to completing the collection. If a
	 * missing-vendor or task sign-off is forced instead, it resets that flag and asks for review.
	 * With no missing codes, it starts the timesheet when allUpcsDeleted is set and otherwise
	 * completes. A forced QC sign-off resets the flag, opens the quality check activity and
	 * finishes this one.
	 */
	private void handleBackNavigation()
	{
		if(!qcSignOffForced)
		{
			if(missingCodes.size()>0)
			{
				if(!missingVendorSignOffForced && !taskSignOffForced)
				{
					broadcastCollectionCompleted();
				}else{
					resetState();
					showReviewConfirmDialog();
				}			
			}else if(allUpcsDeleted)
				startTimesheet();
			else{
				broadcastCollectionCompleted();
			}		
		}else{
			resetState();
			Intent intent = new Intent(getActivity(), IRIQualityCheckActivity.class);
			startActivityWithState(intent);
			getActivity().finish();
		}
		
	}

	/**
	 * Refills rows with the pruned tags and shows an alert when every tag was pruned.
	 */
	private void showExceptions()
	{
		rows.clear();
		for (Tag vendorTag : vendorEntries) {
			selectedRow = new KeyValuePair(vendorTag.label,
					vendorTag.value);
			rows.add(selectedRow);
		}
		if (rows.size() == 0) {
			showMessage(R.string.mv_alert_title, R.string.mv_alert_msg);
		}
	}

	@Override
	public void onRightButtonClicked()
	{
		super.onRightButtonClicked();
		handleBackNavigation(); 
	}

	@Override
	public void resetScanForm()
	{
		super.resetScanForm();
		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.leftButtonText = "";
		scanForm.line1Text = getActivity().getResources()
				.getString(R.string.menu_missing_vendors);
		scanForm.line2Text = "";
		scanForm.rightButtonText = getActivity().getResources().getString(R.string.complete);
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> currMenuItems)
	{
		super.addMenuItems(currMenuItems);
		removeMenuItem(R.string.menu_missing_vendors, currMenuItems);
		return true;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		typefaces = FontManager.getInstance(getActivity());
		notifySettings(scanForm);

		View view = inflater.inflate(R.layout.missing_vendor_layout, container, false);
		vendorListView = (ListView) view.findViewById(R.id.mvListView);
		final View tab1 = view.findViewById(R.id.tab1);
		final View tab2 = view.findViewById(R.id.tab2);
		
		if (rows == null) {
			rows = new ArrayList<KeyValuePair>();
		}
		missingCodes = database.getMissingVendorCodes(getActivity(), collectionKey);
		allVendorEntries = database.getVendorTags(getActivity());

		// Loaded by a second call so that pruning this list leaves allVendorEntries intact.
		vendorEntries = database.getVendorTags(getActivity());
		pruneVendorEntries();
		
		showExceptions();
		
		// rows and the adapter are kept when the view is built again, so the adapter stays bound
		// to the rows list that the tab handlers refill.
		if (vendorAdapter == null)
			vendorAdapter = new VendorAdapter(getActivity(), R.layout.missing_vendor_list_row, rows);
		
		vendorListView.setAdapter(vendorAdapter);

		exceptionText = (TextView) view.findViewById(R.id.mvExceptionTextView);

		showAllText = (TextView) view.findViewById(R.id.mvShowAllTextView);
		exceptionText.setText(getActivity().getResources().getString(
				R.string.missing_vendor_onlyexception));
		showAllText.setText(getActivity().getResources().getString(
				R.string.missing_vendor_showall));
		
		exceptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				exceptionText.setTypeface(typefaces.getBoldTypeface());
				showAllText.setTypeface(typefaces.getRegularTypeface());
				
				tab1.setVisibility(View.VISIBLE);
				tab2.setVisibility(View.INVISIBLE);
				showExceptions();
				vendorAdapter.notifyDataSetChanged();
			}
		});
		showAllText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				exceptionText.setTypeface(typefaces.getRegularTypeface());
				showAllText.setTypeface(typefaces.getBoldTypeface());
				tab1.setVisibility(View.INVISIBLE);
				tab2.setVisibility(View.VISIBLE);
				showAllVendors();
				vendorAdapter.notifyDataSetChanged();
	
			}
		});
		
		notifySettings(scanForm);
		// Touches on the list go to a SwipeListener gesture detector; onTouch returns false so the
		// list still scrolls and handles taps.
		final GestureDetector detector = new GestureDetector(getActivity(),
				new SwipeListener(this, 4));
		vendorListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				if (detector != null) {
					detector.onTouchEvent(event);
				}

				return false;

			}
		});

		return view;
	}

	public void finishActivity()
	{
		getActivity().finish();
	}

	/**
	 * Clears the forced missing-vendor sign-off and broadcasts that missing vendors are done;
	 * handleBackNavigation calls it before the review dialog and before opening the QC screen.
	 */
	public void resetState()
	{	
		missingVendorSignOffForced = false;
		broadcastMissingVendorsCompleted();
	}
}

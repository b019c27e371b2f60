/*
 * Base for data-collection screens that build one row per TaskCollectionState inside container,
 * validate the entered values and show a CalculatorPopup for input. addRow inflates a row the
 * first time a state name appears and stores it in rowViews. For rows named by one of
 * optionsProvider's tiles, it wires a click to onOptionSelected; later calls reuse the row and
 * only refresh its texts. validateInputs walks rowViews and reports the first empty or invalid
 * field. When that field's error dialog is cancelled, PopupCancelListener reopens the popup for
 * it. Subclasses supply the abstract hooks and must set container, optionsProvider and
 * cancelListener2 before these methods run.
 */
package com.cysania.collection.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.DisplaySettings;
import app.config.PageInfo;
import app.task.ShelfTileRegistry;
import app.ui.shared.CalculatorPopup;

import com.cysania.collection.R;
import com.cysania.collection.framework.task.TaskCollectionState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CommonDisplayCollectionFragment extends BaseDisplayCollectionScreenFragment {

	/**
	 * showPopup resets this to null after each popup it opens.
	 */
	protected String pendingKey;
	protected CalculatorPopup popup = null;
	protected CalculatorPopup.InputConfirmListener popupCallback = null;
	protected PageInfo popupState = new PageInfo();
    /**
     * A LinkedHashMap, so validateInputs visits rows in the order addRow created them and reports
     * the earliest failing one.
     */
    protected LinkedHashMap<String, View> rowViews = new LinkedHashMap<String, View>();
	/**
	 * validateInputs calls setKey on it without a null check, so it must be assigned before any
	 * row can be empty.
	 */
	protected CommonDisplayCollectionFragment.PopupCancelListener cancelListener2 = null;
	protected LinearLayout container;
	protected View footerView;
	protected ArrayList<TaskCollectionState> taskItems;
	protected ArrayList<TaskCollectionState> otherTaskItems;

	/**
	 * addRow compares every new row key with this provider's tile names, so it must be set before
	 * the first addRow call.
	 */
	protected ShelfTileRegistry optionsProvider;

	public CommonDisplayCollectionFragment() {
		super();
		this.pendingKey = null;
		this.popupCallback = null;
	}

	/**
	 * Static and holding only a WeakReference, so a pending dialog does not keep the fragment
	 * alive; once the fragment is collected, cancelling does nothing.
	 */
	static protected class PopupCancelListener implements DialogInterface.OnCancelListener {
		private String key = null;
		private WeakReference<CommonDisplayCollectionFragment> fragmentRef = null;

		public PopupCancelListener(CommonDisplayCollectionFragment f){
			fragmentRef = new WeakReference<CommonDisplayCollectionFragment>(f);
		}

		public void setKey(String key){
			this.key = key;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if(fragmentRef.get() != null) {
				// Reopens the popup for the stored key with no preset input.
				fragmentRef.get().showPopup(key, null);
			}
		}
	}

	/**
	 * Returns null for a null row or a row without the input view; showPopup stops on that null.
	 */
	protected TextView getInputText(View row) {
		TextView rowText = null;
		if (row != null) {
			rowText = ((TextView)row.findViewById(R.id.data_collection_input_text));
		}
		return rowText;
	}

	protected abstract  void onOptionSelected(ArrayList<String> options, String label);
	protected abstract boolean hasPermission(int permission);
	protected abstract boolean submitCollection();
	protected abstract boolean validateField(TextView v, String text, String curLabel);

	/**
	 * A null state only refreshes the container. The first call for a name creates the row and its
	 * click wiring; later calls with that name only update the label and value.
	 */
	protected void addRow(TaskCollectionState rowState, int rowLayoutId, String inputValue) {

		if (rowState == null){
			container.refreshDrawableState();
			return;
		}

		View row = null;
		String rowKey = rowState.name;

		if(!rowViews.containsKey(rowKey)) {
			LayoutInflater inflater = (LayoutInflater) this.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(rowLayoutId, container, false);
			// The state name is the tag, the rowViews key and, for most rows, the label text.
			row.setTag(rowKey);
			container.addView(row);
			rowViews.put(rowKey, row);

			if (rowKey.equals(optionsProvider.getSummaryTile().name)){
				((TextView)(row.findViewById(R.id.popOptionTextView))).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onOptionSelected(optionsProvider.getSummaryTile().names, optionsProvider.getSummaryTile().name);
					}
				});
			}
			else if (rowKey.equals(optionsProvider.getDetailTile().name))
			{
				((TextView)(row.findViewById(R.id.popOptionTextView))).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onOptionSelected(optionsProvider.getDetailTile().names, optionsProvider.getDetailTile().name);
					}
				});
			}
			else if (rowKey.equals(optionsProvider.getNoteTile().name))
			{
				// Note, action and hint rows get a listener only with the matching permission or
				// when the value is the unknown-location string. This is decided once at creation;
				// later values for the same row do not add or remove it.
				if(hasPermission(5) || inputValue.equals(getResources().getString(R.string.qc_unknown_location))){
					((TextView)(row.findViewById(R.id.popOptionTextView))).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionSelected(optionsProvider.getNoteTile().names, optionsProvider.getNoteTile().name);
						}
					});
				}
			}
			else if (rowKey.equals(optionsProvider.getActionTile().name))
			{
			if (hasPermission(6) || inputValue.equals(getResources().getString(R.string.qc_unknown_location))) {
					((TextView)(row.findViewById(R.id.popOptionTextView))).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionSelected(optionsProvider.getActionTile().names, optionsProvider.getActionTile().name);
						}
					});
				}

			}
			else if (rowKey.equals(optionsProvider.getHintTile().name))
			{
				if (hasPermission(7) || inputValue.equals(getResources().getString(R.string.qc_unknown_location))) {
					((TextView)(row.findViewById(R.id.popOptionTextView))).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionSelected(optionsProvider.getHintTile().names, optionsProvider.getHintTile().name);
						}
					});
				}
			}
			else if (rowKey.equals(optionsProvider.getClosingTile().name))
			{
				((TextView)(row.findViewById(R.id.popOptionTextView))).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onOptionSelected(optionsProvider.getClosingTile().names, optionsProvider.getClosingTile().name);
					}
				});
			}
			else if (rowKey.equals(optionsProvider.getHeaderTile().name))
			{
				((TextView)(row.findViewById(R.id.popOptionTextView))).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onOptionSelected(optionsProvider.getHeaderTile().names, optionsProvider.getHeaderTile().name);
					}
				});
			}
		}
		else{
			row = rowViews.get(rowKey);
		}

		// Note, action and hint rows share the pop_detail label; every other row shows its key.
		TextView labelTextView = (TextView)row.findViewById(R.id.popTextView);
		if(rowKey.equals(optionsProvider.getNoteTile().name) || rowKey.equals(optionsProvider.getActionTile().name)
				|| rowKey.equals(optionsProvider.getHintTile().name))
		{
			labelTextView.setText(getResources().getString(R.string.pop_detail));
		}
		else{

			labelTextView.setText(rowKey);}
			TextView inputTextView = (TextView)row.findViewById(R.id.popOptionTextView);

			// inputValue is shown except on note, action and hint rows holding the
			// unknown-location string, which show empty text. For those three rows inputValue must
			// be non-null.
			if ((!rowKey.equals(optionsProvider.getNoteTile().name) && !rowKey.equals(optionsProvider.getActionTile().name)
					&& !rowKey.equals(optionsProvider.getHintTile().name)) ||
					(!inputValue.equals(getResources().getString(R.string.qc_unknown_location)))
					) {

				inputTextView.setText(inputValue);
			}
			else{
				inputTextView.setText("");
			}

		container.refreshDrawableState();
	}

	protected boolean onEnterKey(KeyEvent event) {
		// Only ENTER submits; other keys return false, leaving them unconsumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

			return submitCollection();
		}
		return false;
	}

	// Returns true when a field is empty or fails validation, false when all fields are valid.
	protected boolean validateInputs() {
		boolean result = false;
		for (Map.Entry<String, View> rowView : rowViews.entrySet()) {
			int errorMsg = 0;
			View v = rowView.getValue();
			// Rows whose layout has no data_collection_input_text view are skipped.
			TextView inputTextView = (TextView) v.findViewById(R.id.data_collection_input_text);
			TextView labelTextView = (TextView) v.findViewById(R.id.data_collection_label);
			if (inputTextView == null) {
				continue;
			}
			String curLabel = labelTextView.getText().toString();
			String text = inputTextView.getText().toString();
			if (text.equals(null) || text.equals("")) {
					inputTextView.requestFocus();
					// The message is chosen by label text; a label not listed leaves errorMsg at
					// 0.
					if(curLabel.contains("Inventory")){
						errorMsg = R.string.inventory_empty;
					}else if (curLabel.equals("Void")) {
						errorMsg = R.string.void_empty;
					} else if (curLabel.equals("Facings")) {
						errorMsg = R.string.facings_empty;
					} else if (curLabel.equals("Units Deep")) {
						errorMsg = R.string.unitsdeep_empty;
					} else if (curLabel.equals("Units High")) {
						errorMsg = R.string.unitshigh_empty;
					}

					// The key given is the label text, and showPopup looks rows up by key, so
					// cancelling reopens the popup only when the label equals the row key.
					cancelListener2.setKey(curLabel);
					showInfoDialog(R.string.values_title, errorMsg, null, cancelListener2);
					return true;
			}

			// validateField receives the map key, while the empty check above used the label text.
			if(!validateField(inputTextView,text, rowView.getKey().toString())) {
				inputTextView.requestFocus();
				return true;
			}

		}

		// Reaching here means every checked row was non-empty and valid.
		return result;
	}

	protected void showPopup(String title, String input)
	{
		// Nothing opens for a null title, an unknown row, or a row lacking the input text view.
		if(title == null){
			return;
		}

		// make sure the view exists in the layout
		View row = rowViews.get(title);
		TextView rowTextView = this.getInputText(row);
		if(rowTextView == null){
			return;
		}

		// create state object
		popupState.title = title;

		// determine the width of the display so the popup can be this wide
		DisplayMetrics metrics = new DisplayMetrics();
		int rowWidth;

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		rowWidth = rowTextView.getWidth();
		// A row not yet measured reports width 0, so the popup falls back to the full screen
		// width.
		if(rowWidth <= 0){
			// use full width of screen
			rowWidth = metrics.widthPixels;
		}

		// create the popup
		popup = new CalculatorPopup(getActivity(), popupState, rowWidth);
		DisplaySettings settings = new DisplaySettings();
		popup.setSettings(settings);
		popup.setTitle(title);
		popup.setResultText(input);
		int screenLocation[] = new int[2];
		rowTextView.getLocationOnScreen(screenLocation);

		// can this view become the focus
		popup.getPopupWindow().setFocusable(true);

		// show popup - point to the row
		boolean highOnScreen = (metrics.heightPixels / 2) > screenLocation[1];
		if(highOnScreen){
			popup.getPopupWindow().showAtLocation(rowTextView, Gravity.BOTTOM, 0, 0);
		}else{
			int offset = rowTextView.getHeight() + popup.getPopupWindow().getHeight();
			popup.getPopupWindow().showAsDropDown(rowTextView, 0, -offset);
		}

		// set call back
		popup.setListener(popupCallback);

		pendingKey = null;
	}
}

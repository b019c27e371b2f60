/*
 * Edits one saved UPC collection record from a list passed in the launching intent, and lets the
 * user step between records with arrows or a swipe. readExtras picks the record and copies it into
 * the shared ShelfSyncState working copy. For that record, loadCollectionCounts picks a flag rule
 * from the UPC's attribute type, buildCollectionItems chooses the enabled tiles, and populateItems
 * builds a row for each tile. Number entries, radio pairs and pickers write into editState, and
 * each change compares editState with the record through hasChanges to turn the save button on or
 * off. Saving writes editState through the database, refreshes the summary and totals, sends three
 * local broadcasts and finishes the activity.
 */
package com.cysania.collection.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.task.SummaryResult;
import app.task.ShelfSyncState;
import app.task.ShelfTileRegistry;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.task.TaskCollectionState;
import com.cysania.collection.framework.task.TaskSetupContract.DisplayCollectionType;
import com.cysania.collection.framework.task.UPCCollectionInfo;
import com.cysania.collection.util.RadioListPicker;

import app.config.DefaultValidationRule;
import app.config.FlagTable;
import app.config.PageInfo;
import app.config.RadioListItem;

import app.ui.shared.CalculatorPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import app.camera.SwipeListener;

import scan.TextCount;
import scanner.CollectionDatabase;

/**
 * Registers itself as the click listener for both navigation arrows and as the editor-action
 * listener. All edits go to editState; currentInfo stays the unedited baseline.
 */
public class EditReportFragment extends CommonDisplayCollectionFragment implements TextView.OnEditorActionListener, View.OnClickListener {
	// variable to check if any changed made to edit Upc
	private boolean changed = false;
	/**
	 * Flag rule for the current UPC, replaced on every loadCollectionCounts. onOptionSelected also
	 * sets its showTile9 directly, so that setting lasts only until the next reload.
	 */
	private DefaultValidationRule reportFlags;
	/**
	 * When false, the next picker other than "Variable 1" opens with its last argument false, and
	 * then this resets to true. applyLocationRules clears it just before it opens an area picker.
	 */
	private boolean showPicker = true;
	private TextView indexText;

	private ImageView previousArrow;

	private ImageView nextArrow;

	private ScrollView scrollView;
	/**
	 * Index of currentInfo in collectionInfos. onClick keeps it between 0 and size minus 1.
	 */
	public int currentIndex;
	/**
	 * The record as loaded. This class only reads it, so hasChanges can compare editState against
	 * it.
	 */
	private UPCCollectionInfo currentInfo = null;
	
	/**
	 * Set in onCreate from the store number. Used for the UPC lookup and the batch-number lookups.
	 */
	private String collectionKey2;

	private TextView upcNameText;
	/**
	 * Lookup result for the current UPC. Its attributeType selects reportFlags.
	 */
	private TextCount collectionCounts;
	/**
	 * Computed once in onCreate. This class reads only its includeAlternate flag, in
	 * buildCollectionItems.
	 */
	private SummaryResult inputValidator;
	private TextView descriptionText;
	/**
	 * Rebuilt with every label unchecked each time onOptionSelected opens a picker.
	 */
	private ArrayList<RadioListItem> pickerOptions = null;
	/**
	 * A private copy of the parcelable list from the intent, so changes to it don't touch the
	 * extras.
	 */
	public ArrayList<UPCCollectionInfo> collectionInfos;
	/**
	 * Working copy of the current record, filled by copyInfoToState. Its fields hold record values
	 * under other names; for example, reportDips holds dips and displayType holds
	 * location.
	 */
	private ShelfSyncState editState;

	// This method updates UPC view items according to current
	// UPC collection info
	private void populateItems(UPCCollectionInfo upcCollectionInfo, int taskNumber) {

		// Must run first: it sets collectionCounts and reportFlags and appends the enabled tiles
		// to otherTaskItems, which the loop below walks in that order.
		loadCollectionCounts(upcCollectionInfo.upc);
		// UPC# and Description texts are always shown
		upcNameText.setText(getActivity().getResources().getString(R.string.upc1)
				+ collectionCounts.upc);

		// The empty-string prefix turns a null description into the text "null" rather than
		// throwing.
		descriptionText.setText("" + collectionCounts.description);

			// Add all other items
			for (TaskCollectionState taskCollectionState : otherTaskItems) {
				// Number tiles become either the radio pair or a tappable number row. Question
				// tiles become picker rows, matched by title against the registry's tiles.
				if (taskCollectionState.displayType.equals(DisplayCollectionType.VAR)) {

					// Only the tile named "Variable 1" uses the two-choice layout, seeded from the
					// record's dips. Every other number tile gets a calculator input row.
					if (taskCollectionState.name.equals("Variable 1")) {
						// Get pop dialog option value
						int option = currentInfo.dips;
						addOptionView(taskCollectionState, R.layout.edit_pop_layout, "Dips",
								option);

					} else {
						addVariableInput(taskCollectionState);
					}
				} else if (taskCollectionState.displayType.equals(DisplayCollectionType.QUESTION)) {
					// A question with a null title adds no row.
					if (taskCollectionState.title != null) {
						if (taskCollectionState.title.equals(optionsProvider.getSummaryTile().title)) {
							// A popDetailCode of -1 adds no row; reloadCurrentItem uses -1 as its
							// cleared value.
							if (currentInfo.popDetailCode != -1) {
								String selectedDip = database.getOptionLabel(optionsProvider.getSummaryTile(),
										currentInfo.popDetailCode);
								// An empty option label falls back to the unknown-location text.
								// Each question branch below does the same.
								if (selectedDip.equals("")) {
									selectedDip = getResources().getString(
											R.string.qc_unknown_location);
								}
								addRow(taskCollectionState, R.layout.edit_pop_layout_with_three_radio,
										selectedDip);
							}
						} else if (taskCollectionState.title.equals(optionsProvider.getPrimaryTile().title)) {
							if (currentInfo.location != -1) {

								// Locations below 21 are looked up as 20 in the primary tile. For
								// example, location 5 shows the label for id 20, while location 23
								// shows the label for 23.
								String selectedLocation = database.getOptionLabel(optionsProvider.getPrimaryTile(),
										(int) ((currentInfo.location < 21) ? 20 : currentInfo.location));

								if (selectedLocation.equals("")) {
									selectedLocation = getResources().getString(
											R.string.qc_unknown_location);
								}

								addRow(taskCollectionState, R.layout.edit_pop_layout_with_three_radio,
										selectedLocation);
								// Location 3 with askFollowUp set has no area question, so all
								// three area rows are added and hidden.
								if (currentInfo.location == 3 && reportFlags.askFollowUp) {
									refreshLocationPickers();
								}
							}
						} else if (taskCollectionState.title.equals(optionsProvider.getDetailTile().title)) {
							// The detail row appears only for locations below 21 and shows that
							// location's own label; for example, location 5 shows detail id 5.
							if (currentInfo.location != -1 && currentInfo.location < (byte) 21) {
								String selectedLocation = database.getOptionLabel(optionsProvider.getDetailTile(),
										(int) currentInfo.location);

								if (selectedLocation.equals("")) {
									selectedLocation = getResources().getString(
											R.string.qc_unknown_location);
								}
								addRow(taskCollectionState, R.layout.edit_pop_layout_with_three_radio,
										selectedLocation);
								if (currentInfo.location == 3 && reportFlags.askFollowUp) {
									refreshLocationPickers();
								}
							}
						} else if (taskCollectionState.title.equals(optionsProvider.getNoteTile().title)) {
							// Locations 5, 6 and 7 each own one area question, answered by
							// subLocation. With askFollowUp set, the other two area rows are
							// still added with the unknown text and then hidden. onOptionSelected
							// makes an existing area row visible again when it is picked.
							if (currentInfo.location == 5) {
								// The area label comes from subLocation, not from location.
								String selectedLocation = database.getOptionLabel(optionsProvider.getNoteTile(),
										(int) currentInfo.subLocation);
								if (selectedLocation.equals("")) {
									selectedLocation = getResources().getString(
											R.string.qc_unknown_location);
								}
								addRow(taskCollectionState, R.layout.edit_pop_layout_with_three_radio,
										selectedLocation);
								if (reportFlags.askFollowUp) {
									// Hide unselected location question
									TaskCollectionState secondAreaItem = findItemByKey(optionsProvider.getActionTile().title);
									if (secondAreaItem != null) {
										addRow(secondAreaItem, R.layout.edit_pop_layout_with_three_radio,
												getResources().getString(
														R.string.qc_unknown_location));
										hideSecondAreaView(secondAreaItem.title);
									}
									TaskCollectionState thirdAreaItem = findItemByKey(optionsProvider.getHintTile().title);
									if (thirdAreaItem != null) {
										addRow(thirdAreaItem, R.layout.edit_pop_layout_with_three_radio,
												getResources().getString(
														R.string.qc_unknown_location));
										hideThirdAreaView(thirdAreaItem.title);
									}
								}
							}
						} else if (taskCollectionState.title.equals(optionsProvider.getActionTile().title)) {
							// Same pattern as the first area tile, for location 6. The other two
							// area rows are added and hidden before and after this tile's own row.
							if (currentInfo.location == 6) {
								String selectedLocation = database.getOptionLabel(optionsProvider.getActionTile(),
										(int) currentInfo.subLocation);
								if (reportFlags.askFollowUp) {
									// Hide unselected location question
									TaskCollectionState firstAreaItem = findItemByKey(optionsProvider.getNoteTile().title);
									if (firstAreaItem != null) {
										addRow(firstAreaItem, R.layout.edit_pop_layout_with_three_radio,
												getResources().getString(
														R.string.qc_unknown_location));
										hideFirstAreaView(firstAreaItem.title);
									}
								}
								if (selectedLocation.equals("")) {
									selectedLocation = getResources().getString(
											R.string.qc_unknown_location);
								}
								addRow(taskCollectionState, R.layout.edit_pop_layout_with_three_radio,
										selectedLocation);
								if (reportFlags.askFollowUp) {
									// The result of this call is not used.
									findItemByKey(optionsProvider.getHintTile().title);
									TaskCollectionState thirdAreaItem = findItemByKey(optionsProvider.getHintTile().title);
									if (thirdAreaItem != null) {
										addRow(thirdAreaItem, R.layout.edit_pop_layout_with_three_radio,
												getResources().getString(
														R.string.qc_unknown_location));
										hideThirdAreaView(thirdAreaItem.title);
									}
								}
							}
						} else if (taskCollectionState.title.equals(optionsProvider.getHintTile().title)) {
							// Same pattern for location 7, using the third area tile.
							if (currentInfo.location == 7) {
								String selectedLocation = database.getOptionLabel(optionsProvider.getHintTile(),
										(int) currentInfo.subLocation);
								if (reportFlags.askFollowUp) {
									// Hide unselected location question
									TaskCollectionState firstAreaItem = findItemByKey(optionsProvider.getNoteTile().title);
									if (firstAreaItem != null) {
										addRow(firstAreaItem, R.layout.edit_pop_layout_with_three_radio,
												getResources().getString(
														R.string.qc_unknown_location));
										hideFirstAreaView(firstAreaItem.title);
									}
									TaskCollectionState secondAreaItem = findItemByKey(optionsProvider.getActionTile().title);
									if (secondAreaItem != null) {
										addRow(secondAreaItem, R.layout.edit_pop_layout_with_three_radio,
												getResources().getString(
														R.string.qc_unknown_location));
										hideSecondAreaView(secondAreaItem.title);
									}
								}
								if (selectedLocation.equals("")) {
									selectedLocation = getResources().getString(
											R.string.qc_unknown_location);
								}
								addRow(taskCollectionState, R.layout.edit_pop_layout_with_three_radio,
										selectedLocation);
							}
						} else if (taskCollectionState.title.equals(optionsProvider.getClosingTile().title)) {
							// A perimeterValue of -1 adds no row; otherwise the closing tile's
							// label for that value is shown.
							if (currentInfo.perimeterValue != -1) {
								String priority = database.getOptionLabel(optionsProvider.getClosingTile(),
										currentInfo.perimeterValue);
								if (priority.equals("")) {
									priority = getResources()
											.getString(R.string.qc_unknown_location);
								}
								addRow(taskCollectionState, R.layout.edit_pop_layout_with_three_radio,
										priority);
							}
						}
					}
				}
			}
			// Refreshed after the rows, so the position shown matches the record just drawn.
			updatePositionLabel();
	}

	/**
	 * Inflates a row only the first time a field name is seen; later calls take it from
	 * rowViews. For edit_pop_layout, the first choice is checked for any nonzero value and the
	 * second for 0.
	 */
	private void addOptionView(TaskCollectionState taskCollectionState, int layoutResourceID,	String name, int value) {
		// Rows are keyed by the tile's name, not its title, so a later call with the same name
		// updates the text on the stored view.
		String fieldName = taskCollectionState.name;
		String optionLabelValue = name;
		TextView optionLabelTextValueView = null;
		View optionFieldView;
		if (!(rowViews.containsKey(fieldName))) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without attaching, then added by hand, so the row lands at the end of the
			// container in the order tiles are processed.
			optionFieldView = inflater.inflate(layoutResourceID, container, false);
			container.addView(optionFieldView);
			rowViews.put(fieldName, optionFieldView);
			if (layoutResourceID == R.layout.edit_pop_layout) {
				optionLabelTextValueView = (TextView) optionFieldView
						.findViewById(R.id.popTextView);
				TextView option1_layout = (TextView) optionFieldView
						.findViewById(R.id.yesOptiontv);
				TextView option2_layout = (TextView) optionFieldView
						.findViewById(R.id.noOptiontv);
				final RadioButton radioButton1 = (RadioButton) optionFieldView
						.findViewById(R.id.yesRadio);
				final RadioButton radioButton2 = (RadioButton) optionFieldView
						.findViewById(R.id.noRadio);
				// The two choice labels are the first two names of the footer tile, so that tile
				// must have at least two names.
				option1_layout.setText(optionsProvider.getFooterTile().names
						.get(0)
						+ "");
				option2_layout.setText(optionsProvider.getFooterTile().names
						.get(1)
						+ "");

				// Only 0 selects the second choice. Any other value, including -1, selects the
				// first.
				if (value == 0) {
					radioButton1.setChecked(false);
					radioButton2.setChecked(true);
				} else {
					radioButton1.setChecked(true);
					radioButton2.setChecked(false);
				}
				// Set new option listener
				radioButton1
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Keeps the pair exclusive by hand and maps the first choice to
								// reportDips 1. changed is true only when this click altered
								// the code, while save follows hasChanges over the whole record.
								radioButton1.setChecked(isChecked);
								radioButton2.setChecked(!isChecked);
								// Example: record dips 0, user taps the first choice, so
								// reportDips becomes 1, changed becomes true, and hasChanges turns
								// save on. Tapping the second choice again brings reportDips back
								// to 0 and turns save off.
								if (editState.reportDips != 1) {
									editState.reportDips = 1;
									changed = true;
								} else {
									changed = false;
								}
								if (hasChanges()) {
									scanForm.rightButtonEnabled=true;
									notifySettings(scanForm);
								} else {
									scanForm.rightButtonEnabled=false;
									notifySettings(scanForm);
								}
							}
						});
				radioButton2
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// The second choice maps to reportDips 0.
								radioButton1.setChecked(!isChecked);
								radioButton2.setChecked(isChecked);
								if (editState.reportDips != 0) {
									editState.reportDips = 0;
									changed = true;
								} else {
									changed = false;
								}
								if (hasChanges()) {
									scanForm.rightButtonEnabled=true;
									notifySettings(scanForm);
								} else {
									scanForm.rightButtonEnabled=false;
									notifySettings(scanForm);
								}
							}
						});
			} else {
				// Layouts other than edit_pop_layout get no radio wiring; only their text view is
				// looked up.
				optionLabelTextValueView = (TextView) optionFieldView
						.findViewById(R.id.perimeterOptionTextView);
			}

		} else {
			// The reuse path always reads popTextView, whatever layout the row was inflated with.
			optionFieldView = rowViews.get(fieldName);
			optionLabelTextValueView = (TextView) optionFieldView
					.findViewById(R.id.popTextView);
		}
		optionLabelTextValueView.setText(optionLabelValue);

	}

	/**
	 * Used for location 3 with askFollowUp set. For each area tile that is enabled, it adds a row
	 * with the unknown text and then hides it. Hiding happens only when the stored row's tag
	 * matches that tile's title, as the hide methods check.
	 */
	private void refreshLocationPickers() {
		// Hide unselected location question
		TaskCollectionState item = findItemByKey(optionsProvider.getNoteTile().title);
		if (item != null) {
			addRow(item, R.layout.edit_pop_layout_with_three_radio,
					getResources().getString(R.string.qc_unknown_location));
			hideFirstAreaView(item.title);
		}
		item = findItemByKey(optionsProvider.getActionTile().title);
		if (item != null) {
			addRow(item, R.layout.edit_pop_layout_with_three_radio,
					getResources().getString(R.string.qc_unknown_location));
			hideSecondAreaView(item.title);
		}
		item = findItemByKey(optionsProvider.getHintTile().title);
		if (item != null) {
			addRow(item, R.layout.edit_pop_layout_with_three_radio,
					getResources().getString(R.string.qc_unknown_location));
			hideThirdAreaView(item.title);
		}

	}

	/**
	 * Opens the location detail picker and shows the current detail label, but only while
	 * displayType is below 21. taskItems.get(9) is the same slot buildCollectionItems adds for
	 * tile 9.
	 */
	private void refreshQuantityPicker() {
		if (currentInfo.location != -1 && editState.displayType < (byte) 21) {
			String selectedLocation = database.getOptionLabel(optionsProvider.getDetailTile(), (int) currentInfo.location);

			if (selectedLocation.equals("")) {
				selectedLocation = getResources().getString(
						R.string.qc_unknown_location);
			}
			onOptionSelected(optionsProvider.getDetailTile().names, optionsProvider.getDetailTile().title);
			// taskItems.get(9) is used directly, so this adds the row even when tile 9 is not in
			// otherTaskItems.
			addRow(taskItems.get(9), R.layout.edit_pop_layout_with_three_radio,
					selectedLocation);
		}
	}

	// update Upc Index according to UPCCollectionInfo list
	private void updatePositionLabel() {
		// Shown 1-based; for example, index 0 in a list of 4 reads "1/4".
		indexText.setText((currentIndex + 1) + "/" + collectionInfos.size());
	}

	// Dynamically add text box view
	private void addVariableInput(TaskCollectionState taskCollectionState) {
		final String fieldName = taskCollectionState.name;
		// An existing row is left untouched, so it keeps its old text. reloadCurrentItem clears
		// rowViews so that each record gets fresh rows.
		if (!(rowViews.containsKey(fieldName))
				&& taskCollectionState.displayType == DisplayCollectionType.VAR) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.upc_data_collection_item_layout, container, false);
			TextView label_view = (TextView) view
					.findViewById(R.id.data_collection_label);
			final TextView input_text_view = (TextView) view
					.findViewById(R.id.data_collection_input_text);
			label_view.setText(fieldName);
			// Seeded from the record, not from editState. The two match when a record is first
			// drawn, because copyInfoToState ran just before.
			input_text_view.setText(getFieldValue(fieldName) + "");
			container.addView(view);
			rowViews.put(taskCollectionState.name, view);
			TextView inputText = getInputText(view);
			// Tapping the value opens the calculator popup with the current text. popupCallback in
			// onCreate writes the result back and reapplies every row.
			inputText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(fieldName, input_text_view.getText().toString());
				}
			});
			// Any field whose name contains "Units High" cannot be tapped, so its value changes
			// only through setStateValue.
			if (fieldName.contains("Units High")) {
				inputText.setEnabled(false);
			}
		}
	}

	// Selects the collection tiles enabled by the given flags
	private void buildCollectionItems(DefaultValidationRule flags) {
		// Tiles are appended in this fixed order, which becomes the order of the rows on screen.
		// The indices point into taskItems as built in onCreate, so each enabled flag needs that
		// index to exist.
		if (flags.askDisplayInventory) {
			otherTaskItems.add(taskItems.get(1));
		}
		if (flags.askVoid) {
			otherTaskItems.add(taskItems.get(2));
		}
		if (flags.askFacings) {
			otherTaskItems.add(taskItems.get(4));
		}
		if (flags.askUnitsDeep) {
			otherTaskItems.add(taskItems.get(5));
		}
		if (flags.askUnitsHigh) {
			otherTaskItems.add(taskItems.get(6));
		}
		if (flags.askDips) {
			otherTaskItems.add(taskItems.get(3));
		}
		if (flags.askQuantity) {
			otherTaskItems.add(taskItems.get(7));
		}
		if (flags.askAlternateType) {
			otherTaskItems.add(taskItems.get(8));
		}
		// Tile 9 is also added when askAlternateType is set. onOptionSelected turns showTile9 on
		// when a primary location below 21 is picked.
		if (flags.showTile9 || flags.askAlternateType) {
			otherTaskItems.add(taskItems.get(9));
		}
		if (flags.askFollowUp) {
			otherTaskItems.add(taskItems.get(10));
			otherTaskItems.add(taskItems.get(11));
			otherTaskItems.add(taskItems.get(12));
		}
		int batchNumber = database.getBatchNumber(collectionKey2);
		int alternateBatchNumber = database.getAlternateBatchNumber(collectionKey2);
		// Tile 13 shows only when the record's displayLocation equals this collection's batch number, or
		// its alternate batch number when inputValidator.includeAlternate is set.
		if (flags.askPerimeter) {
			int batchSize = editState.displayLocation;
			// && binds tighter than ||. Example: displayLocation 4 and batch number 4 adds tile
			// 13. Batch 2 with alternate 4 adds it only if includeAlternate is set.
			if (batchSize == batchNumber || inputValidator.includeAlternate && batchSize == alternateBatchNumber) {
				otherTaskItems.add(taskItems.get(13));
			}
		}
	}

	/**
	 * Reads from the unedited record. Any name not listed here gives 0.
	 */
	private int getFieldValue(String input) {
		int value = 0;

		if ("Display Inventory".equals(input)) {
			value = currentInfo.displayInventory;
		} else if ("Void".equals(input)) {
			value = currentInfo.voidCount;
		} else if ("Facings".equals(input)) {
			value = currentInfo.facings;
		} else if ("Units Deep".equals(input)) {
			value = currentInfo.unitsDeep;
		} else if ("Units High".equals(input)) {
			value = currentInfo.unitsHigh;
		}
		return value;

	}

	/**
	 * Questions match on title and number fields on name. Only otherTaskItems is searched, so a tile
	 * not enabled by the flags returns null.
	 */
	private TaskCollectionState findItemByKey(String key) {
		TaskCollectionState item = null;
		for (TaskCollectionState taskCollectionState : otherTaskItems) {

			// Questions are matched by title and number tiles by name; the first match wins.
			if (taskCollectionState.displayType == DisplayCollectionType.QUESTION) {
				if (taskCollectionState.title != null && key != null) {
					if (taskCollectionState.title.equals(key)) {
						item = taskCollectionState;
						break;
					}
				}

			
			} else {
				if (taskCollectionState.displayType == DisplayCollectionType.VAR
						&& taskCollectionState.name.equals(key)) {
					item = taskCollectionState;
					break;
				}
			}
		}
		return item;
	}

	/**
	 * Hides the stored row only when its tag equals the first area tile title, ignoring case. An
	 * unknown key does nothing.
	 */
	private void hideFirstAreaView(String key) {
		if (rowViews.containsKey(key)) {
			View fieldView = rowViews.get(key);
			if (fieldView != null) {
				String value = fieldView.getTag().toString();
				if (value.equalsIgnoreCase(optionsProvider.getNoteTile().title)) {
					fieldView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Same as hideFirstAreaView, for the second area tile. The stored row's tag must equal that
	 * tile's title, ignoring case.
	 */
	private void hideSecondAreaView(String key) {
		if (rowViews.containsKey(key)) {
			View fieldView = rowViews.get(key);
			if (fieldView != null) {
				String value = fieldView.getTag().toString();
				if (value.equalsIgnoreCase(optionsProvider.getActionTile().title)) {
					fieldView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Same as hideFirstAreaView, for the third area tile.
	 */
	private void hideThirdAreaView(String key) {
		if (rowViews.containsKey(key)) {
			View fieldView = rowViews.get(key);
			if (fieldView != null) {
				String value = fieldView.getTag().toString();
				if (value.equalsIgnoreCase(optionsProvider.getHintTile().title)) {
					fieldView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Hides the detail row; applyLocationRules calls it for location 21.
	 */
	private void hideLocationDetailView(String key) {
		if (rowViews.containsKey(key)) {
			View fieldView = rowViews.get(key);
			if (fieldView != null) {
				String value = fieldView.getTag().toString();
				if (value.equalsIgnoreCase(optionsProvider.getDetailTile().title)) {
					fieldView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void updateNavArrows() {
		// With a single record, both arrows are hidden.
		if (currentIndex < collectionInfos.size() - 1) {
			nextArrow.setVisibility(View.VISIBLE);
		} else {
			nextArrow.setVisibility(View.GONE);
		}
		if (currentIndex > 0) {
			previousArrow.setVisibility(View.VISIBLE);
		} else {
			previousArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies one typed value to editState after checking it against the tile's limits. Empty or
	 * null text counts as 0, and non-numeric text makes Integer.parseInt throw
	 * NumberFormatException. Every path returns null; callers rely only on the changes made to
	 * editState.
	 */
	private TaskCollectionState applyEnteredValue(String value, String key) {

		for (TaskCollectionState taskCollectionState : otherTaskItems) {
			if (taskCollectionState.displayType == DisplayCollectionType.VAR
					&& taskCollectionState.name.equals(key)) {
				int soft, hard, soft_s = 0, soft_hard = 1;
				int numericValue = 0;
				if (value == null || value.equals("")) {
					numericValue = 0;
				} else {
					numericValue = Integer.parseInt(value);
				}
				// The lowest accepted value is 0 when zeroAllowed matches the Y resource string,
				// and 1 otherwise.
				soft_hard = taskCollectionState.shelfCell.zeroAllowed.equals(getResources()
						.getString(R.string.Y_char)) ? 0 : 1;

				soft = taskCollectionState.shelfCell.upperLimit;
				hard = taskCollectionState.shelfCell.lowerLimit;
				soft_s = soft_hard;
				int existingValue = getStateValue(taskCollectionState.name);

				// The two branches together accept the range from that lowest value up to
				// upperLimit. Example: lowerLimit 5, upperLimit 50, zero not allowed: 3 and 30 are
				// stored, while 0 and 60 leave editState unchanged.
				if ((numericValue < hard) && (numericValue >= soft_s)) {
					// below the soft check range: just update the value
					if (existingValue != numericValue) {
						setStateValue(taskCollectionState.name, numericValue);
					}

					// changed is set to true here when hasChanges holds, but this method never
					// sets it back to false.
					if (hasChanges()) {
						changed = true;
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				} else if ((numericValue <= soft) && (numericValue >= hard)) {
					// inside the soft check range: update the value
					if (existingValue != numericValue) {
						setStateValue(taskCollectionState.name, numericValue);
					}

					if (hasChanges()) {
						changed = true;
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				}
			}
		}

		return null;
	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();	
		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.line1Text = getResources().getString(
				R.string.EDIT);
		scanForm.rightButtonText = getString(
				R.string.saveButton);
		scanForm.rightButtonEnabled=false;
	}
	@Override
	protected boolean submitCollection() {
		// Save is turned off first. applyEnteredValue turns it back on if any field still differs
		// from the record.
		scanForm.rightButtonEnabled=false;
		notifySettings(scanForm);
		// Rows are applied only when validateInputs returns false.
		boolean valid = !validateInputs();
		if (valid) {
			// Only rows holding data_collection_input_text, the number rows, are applied, each
			// under its field name. Radio and picker rows have already written editState when they
			// were clicked.
			for (Map.Entry entry : rowViews.entrySet()) {
				View field = (View) entry.getValue();
				TextView view = (TextView) field
						.findViewById(R.id.data_collection_input_text);
				if (view != null) {
					applyEnteredValue(view.getText()
							.toString(), entry
							.getKey().toString());
				}
			}

		}

		// Returns true whether or not anything was applied.
		return true;
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menuItems) {
		super.addMenuItems(menuItems);
		// Removes the reports entry that the parent class added.
		removeMenuItem(R.string.menu_reports,menuItems);
		return true;
	}

	@Override
	protected boolean hasPermission(int action) {
		// True only with askFollowUp set and when the edited location equals action.
		boolean releasable = reportFlags.askFollowUp && editState.displayType == action;
		return releasable;
	}

	@Override
	public View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		footerView = inflater.inflate(R.layout.edit_data_collection_layout, container,
				false);
		notifySettings(scanForm);
		// Rows are added to this container, so it must be set before populateItems runs below.
		this.container = (LinearLayout) footerView.findViewById(R.id.parentView);
		scrollView = (ScrollView) footerView.findViewById(R.id.scrollView1);
		final GestureDetector gestureDetector;
		// Swipes over the scroll view go to SwipeListener. onTouch returns false so that scrolling
		// still works.
		gestureDetector = new GestureDetector(getActivity(),	new SwipeListener(EditReportFragment.this, 1));
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}

		});
		upcNameText = (TextView) footerView.findViewById(R.id.upcNameTextView);
		descriptionText = (TextView) footerView.findViewById(R.id.upcDesc);
		indexText = (TextView) footerView.findViewById(R.id.upcIndex);

		previousArrow = (ImageView) footerView
				.findViewById(R.id.previous_arrow_edit_upc);
		nextArrow = (ImageView) footerView.findViewById(R.id.next_arrow_edit_upc);
		// Uses collectionInfos and currentIndex, which readExtras sets.
		updateNavArrows();
		previousArrow.setOnClickListener(this);
		nextArrow.setOnClickListener(this);
		populateItems(currentInfo, taskNumber);

		return footerView;
	}

	@Override
	protected void onOptionSelected(final ArrayList<String> options, final String key) {

		// Builds one unchecked item per label, in the same order as the tile's ids, so the clicked
		// index selects both the label and the id.
		pickerOptions = new ArrayList<RadioListItem>();
		for (String option : options) {
			RadioListItem item = new RadioListItem();
			item.setChecked(false);
			item.setLabel(option);
			pickerOptions.add(item);
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Can be null when the tile is not enabled for this UPC. The summary branch avoids
				// this by passing the registry tile itself.
				TaskCollectionState taskCollectionState = findItemByKey(key);
				// Location detail only takes effect while the previous location is below 21 and
				// differs from the pick. A pick above 20 is passed to applyLocationRules as 21.
				// With askFollowUp set, departmentType is cleared only when 3 is picked;
				// otherwise it is cleared on every change.
				if (key.equals(optionsProvider.getDetailTile().title)) {

					addRow(taskCollectionState, R.layout.pop_layout, options.get(item));
					// Example with askFollowUp set: previous 5, pick 3. displayType becomes 3,
					// applyLocationRules(3) hides all three area rows, and departmentType is
					// cleared. Pick 25 from 5: it is passed as 21, which also hides the detail
					// row. Previous 23: nothing is stored.
					byte lastSelectedValue = editState.displayType;
					byte currenSelectedValue = (byte) optionsProvider.getDetailTile().ids.get(item).intValue();
					if (lastSelectedValue != currenSelectedValue
							&& lastSelectedValue < (byte) 21) {
						editState.displayType = currenSelectedValue;
						boolean hiddenLocation = reportFlags.askFollowUp
								&& applyLocationRules(currenSelectedValue <= (byte) 20 ? currenSelectedValue
										: 21);
						// applyLocationRules returns true for any value it receives once all three
						// area titles exist, even if its switch has no case for it. So a pick of 4
						// keeps departmentType.
						if (hiddenLocation) {
							if (currenSelectedValue == 3) {
								changed = true;
								editState.departmentType = -1;
							}
						} else {
							editState.departmentType = -1;
							changed = true;
						}
					} else {
						// This false can still be replaced with true by the check below.
						changed = false;
					}
					// Picking 3 with askFollowUp set always enables save, even when hasChanges
					// is false.
					if ((reportFlags.askFollowUp && currenSelectedValue == 3)||hasChanges()) {
						changed = true;
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				} else if (key.equals(optionsProvider.getPrimaryTile().title)) {
					// A location below 21 turns on tile 9, clears departmentType and opens the
					// detail picker. A location above 20 acts only when tile 9 is already on, and
					// applyLocationRules handles only 21 among those, so 22 and above hide
					// nothing.
					addRow(taskCollectionState, R.layout.pop_layout, options.get(item));
					byte lastSelectedValue = editState.displayType;
					byte currenSelectedValue = (byte) optionsProvider.getPrimaryTile().ids.get(item).intValue();
					// Re-picking the current location leaves changed false and stores nothing.
					if (lastSelectedValue != currenSelectedValue) {
						editState.displayType = currenSelectedValue;
						if (currenSelectedValue < (byte) 21) {
							changed = true;
							reportFlags.showTile9 = true;
							// reset departmentType if display type changed
							editState.departmentType = -1;
							// Opens the detail picker because displayType is now below 21. The
							// label on the detail row comes from the record's original location.
							refreshQuantityPicker();
						} else {
							if (reportFlags.showTile9 && currenSelectedValue > 20) {
								changed = true;
								reportFlags.showTile9 = true;
								// reset departmentType if display type changed
								editState.departmentType = -1;
								// Unlike the detail branch, this calls applyLocationRules without
								// checking askFollowUp.
								applyLocationRules(currenSelectedValue);

							}
						}

					} else {
						changed = false;
					}
					if ((reportFlags.askFollowUp && currenSelectedValue == 3)||hasChanges()) {
						changed = true;
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				} else if (key.equals(optionsProvider.getNoteTile().title)) {

					// The row may have been hidden by the location rules, so an existing row is
					// made visible and relabeled before departmentType takes the area id.
					String fieldKey = taskCollectionState.title;
					if (rowViews.containsKey(fieldKey)) {
						View existingField = rowViews.get(fieldKey);
						existingField.setVisibility(View.VISIBLE);
						TextView tv_selectedLocation = (TextView) existingField
								.findViewById(R.id.popOptionTextView);
						tv_selectedLocation.setText(options.get(item));
					} else {
						addRow(taskCollectionState, R.layout.pop_layout, options.get(item));
					}
					// departmentType holds the area id of whichever of the three area tiles was
					// picked last; for example, index 1 stores ids.get(1).
					byte lastSelectedValue = editState.departmentType;
					byte currenSelectedValue = (byte) optionsProvider.getNoteTile().ids.get(item).intValue();
					if (lastSelectedValue != currenSelectedValue) {

						editState.departmentType = currenSelectedValue;
						changed = true;
					} else {
						changed = false;
					}
					if (hasChanges()) {
						changed = true;
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				} else if (key.equals(optionsProvider.getActionTile().title)) {
					String fieldKey = taskCollectionState.title;
					if (rowViews.containsKey(fieldKey)) {
						View existingField = rowViews.get(fieldKey);
						existingField.setVisibility(View.VISIBLE);
						TextView tv_selectedLocation = (TextView) existingField
								.findViewById(R.id.popOptionTextView);
						tv_selectedLocation.setText(options.get(item));
					} else {
						addRow(taskCollectionState, R.layout.pop_layout, options.get(item));
					}
					byte lastSelectedValue = editState.departmentType;
					byte currenSelectedValue = (byte) optionsProvider.getActionTile().ids.get(item).intValue();
					if (lastSelectedValue != currenSelectedValue) {
						editState.departmentType = currenSelectedValue;
						changed = true;
					} else {
						changed = false;
					}
					if (hasChanges()) {
						changed = true;
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				} else if (key.equals(optionsProvider.getHintTile().title)) {
					String fieldKey = taskCollectionState.title;
					if (rowViews.containsKey(fieldKey)) {
						View existingField = rowViews.get(fieldKey);
						existingField.setVisibility(View.VISIBLE);
						TextView tv_selectedLocation = (TextView) existingField
								.findViewById(R.id.popOptionTextView);
						tv_selectedLocation.setText(options.get(item));
					} else {
						addRow(taskCollectionState, R.layout.pop_layout, options.get(item));
					}
					byte lastSelectedValue = editState.departmentType;
					byte currenSelectedValue = (byte) optionsProvider.getHintTile().ids.get(item).intValue();
					if (lastSelectedValue != currenSelectedValue) {
						editState.departmentType = currenSelectedValue;
						changed = true;
					} else {
						changed = false;
					}
					if (hasChanges()) {
						changed = true;
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				}

				else if (key.equals(optionsProvider.getClosingTile().title)) {
					// The stored value is the full int id, while the comparison uses the id cast
					// to a byte.
					int lastSelectedValue = editState.reportPerimeterValue;
					byte currenSelectedValue = (byte) optionsProvider.getClosingTile().ids.get(item).intValue();
					addRow(taskCollectionState, R.layout.pop_layout, options.get(item));
					if (lastSelectedValue != currenSelectedValue) {
						editState.reportPerimeterValue = optionsProvider.getClosingTile().ids.get(item)
								.intValue();
						changed = true;
					} else {
						changed = false;
					}
					if (hasChanges()) {
						changed = true;
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				} else if (key.equals(optionsProvider.getSummaryTile().title)) {
					// Dip location is stored in popDetailCode, and its row is added for the tile
					// itself.
					int lastSelectedValue = editState.popDetailCode;
					byte currenSelectedValue = (byte) optionsProvider.getSummaryTile().ids.get(item).intValue();
					addRow(optionsProvider.getSummaryTile(), R.layout.pop_layout, options.get(item));
					if (lastSelectedValue != currenSelectedValue) {
						editState.popDetailCode = optionsProvider.getSummaryTile().ids.get(item)
								.intValue();
						changed = true;
					} else {
						changed = false;
					}
					if (hasChanges()) {
						changed = true;
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				} else {

					// Any other key is the "Variable 1" picker, where index 0 sets reportDips 1
					// and any other index sets 0.
					addOptionView(taskCollectionState, R.layout.pop_layout, "Dips", item);
					// changed here compares the record's dips with the picked index. Save still
					// follows hasChanges, and this branch never sets changed from hasChanges.
					if (currentInfo.dips != item) {
						if (item == 0) {
							editState.reportDips = 1;
						} else {
							editState.reportDips = 0;
						}
						changed = true;
					} else {
						changed = false;
					}
					if (hasChanges()) {
						scanForm.rightButtonEnabled=true;
						notifySettings(scanForm);
					} else {
						scanForm.rightButtonEnabled=false;
						notifySettings(scanForm);
					}
				}
				// The dialog is dismissed after every branch, including when no branch stored
				// anything.
				dialog.dismiss();
			}
		};
		// The "Variable 1" picker is always titled "Dips" and opens with the last argument true.
		if (key.equals("Variable 1")) {
			RadioListPicker.create().show(getActivity(), "Dips",
					pickerOptions, RadioListPicker.RadioListPickerType.SMALL, listener,
					null, true);

		} else {
			// A false showPicker, set by applyLocationRules, affects only the single picker it
			// opens.
			if (!showPicker) {
				RadioListPicker.create().show(getActivity(), key,
						pickerOptions, RadioListPicker.RadioListPickerType.SMALL,
						listener, null, false);
				showPicker = true;
			} else {
				RadioListPicker.create().show(getActivity(), key,
						pickerOptions, RadioListPicker.RadioListPickerType.SMALL,
						listener, null, true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tiles are loaded for this task and store before the list is filtered, so the registry
		// getters used elsewhere return this task's tiles.
		optionsProvider = ShelfTileRegistry.getInstance(getActivity());
		optionsProvider.loadTiles(taskNumber, storeNumber);
		collectionKey2 = database.getCollectionKey(storeNumber);
		// Only number and question tiles are kept, in registry order. Their positions are the
		// indices that buildCollectionItems and refreshQuantityPicker use.
		for (Enumeration<TaskCollectionState> e = Collections
				.enumeration(optionsProvider.getAllTiles()); e
				.hasMoreElements();) {
			TaskCollectionState comp = e.nextElement();
			if (comp.displayType.equals(DisplayCollectionType.VAR)
					|| comp.displayType.equals(DisplayCollectionType.QUESTION)) {
				taskItems.add(comp);
			}
		}
		// Reads editState.reportStandard, so readExtras must already have set editState.
		inputValidator = TaskManager.getInstance().computeSummary(
				getActivity(), collectionKey, editState.reportStandard,
				null, true);
		cancelListener2 = new PopupCancelListener(EditReportFragment.this);

		popupCallback = new CalculatorPopup.InputConfirmListener() {

			@Override
			public void onResult(Object arg, String value) {
				popupState = (PageInfo) arg;
				// The popup result goes to the row stored under the popup's title.
				TextView view = getInputText(rowViews.get(popupState.title));
				if (arg != null) {
					// update state
					view.setText(value);
					// submitCollection reapplies every number row, not only the one just entered.
					submitCollection();
					view.setFocusable(false);
				}
				popup.getPopupWindow().dismiss();

			}
		};
	}

	@Override
	public void onDestroy() {
		// A popup still showing is dismissed before the fragment is destroyed.
		if (popup != null) {
			if (popup.getPopupWindow() != null) {
				if (popup.getPopupWindow().isShowing()) {
					popup.getPopupWindow().dismiss();

				}
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Android passes a null event for IME actions, and those submit directly; hardware key
		// events go to onEnterKey. Returning false lets default handling go on.
		if (event != null) {
			onEnterKey(event);
		} else {
			submitCollection();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous_arrow_edit_upc:
			// At either end, the index stays put but the record is still reloaded, so unsaved
			// edits to it are dropped.
			if (currentIndex > 0) {
				currentIndex -= 1;
			}
			// Moving to another record discards unsaved edits, because reloadCurrentItem rebuilds
			// editState from the new record.
			reloadCurrentItem();
			break;
		case R.id.next_arrow_edit_upc:
			if (currentIndex < collectionInfos.size() - 1) {
				currentIndex += 1;
			}
			reloadCurrentItem();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears editState to -1, then copies the new record in. Views and rowViews are dropped so
	 * populateItems inflates fresh rows; with the old map, the add methods would reuse views no
	 * longer in the container. otherTaskItems is reset because buildCollectionItems appends to it.
	 */
	public void reloadCurrentItem() {
		editState.reportUpc = "";
		editState.reportTimestamp = -1L;
		editState.popDetailCode =-1;
		editState.reportDips = -1;
		editState.reportDisplayInventory = -1;
		editState.reportVoidCount = -1;
		editState.reportFacings = -1;
		editState.reportUnitsDeep = -1;
		editState.reportUnitsHigh = -1;
		editState.reportPerimeterValue = -1;
		editState.downloadStatus = -1;
		editState.displayType = -1;
		editState.departmentType =-1;
		currentInfo = collectionInfos.get(currentIndex);
		copyInfoToState();
		container.removeAllViews();
		otherTaskItems = new ArrayList<TaskCollectionState>();

		rowViews = new LinkedHashMap<>();

		// populateItems reloads the UPC counts and flags, so the set of tiles can differ from one
		// record to the next.
		populateItems(currentInfo, taskNumber);
		updateNavArrows();
		// Save starts off for the newly shown record.
		scanForm.rightButtonEnabled=false;
		notifySettings(scanForm);
	}

	/**
	 * Maps the record onto editState. Both displayType and downloadStatus take location, and
	 * departmentType takes subLocation. hasChanges leaves out reportUpc, reportTimestamp,
	 * downloadStatus and the fields copied above them.
	 */
	private void copyInfoToState() {
		editState.reportStandard = currentInfo.standard;

		editState.reportDeviceId = currentInfo.deviceId;
		editState.reportStoreNumber = currentInfo.dips;
		editState.reportWeek = currentInfo.week;
		editState.reportEmployeeId = currentInfo.employeeId;

		// buildCollectionItems compares this with the batch numbers to decide on tile 13.
		editState.displayLocation = currentInfo.displayLocation;

		editState.reportUpc = currentInfo.upc;
		editState.reportTimestamp = currentInfo.timestamp;
		editState.popDetailCode = currentInfo.popDetailCode;
		editState.reportDips = currentInfo.dips;
		editState.reportDisplayInventory = currentInfo.displayInventory;
		editState.reportVoidCount = currentInfo.voidCount;
		editState.reportFacings = currentInfo.facings;
		editState.reportUnitsDeep = currentInfo.unitsDeep;
		editState.reportUnitsHigh = currentInfo.unitsHigh;
		editState.reportPerimeterValue = currentInfo.perimeterValue;
		editState.displayType = currentInfo.location;
		editState.downloadStatus = currentInfo.location;
		editState.departmentType = currentInfo.subLocation;
	}

	/**
	 * Same name mapping as getFieldValue, but reads the edited values. Unknown names give 0.
	 */
	private int getStateValue(String input) {
		int value = 0;

		if ("Display Inventory".equals(input)) {
			value = editState.reportDisplayInventory;
		} else if ("Void".equals(input)) {
			value = editState.reportVoidCount;
		} else if ("Facings".equals(input)) {
			value = editState.reportFacings;
		} else if ("Units Deep".equals(input)) {
			value = editState.reportUnitsDeep;
		} else if ("Units High".equals(input)) {
			value = editState.reportUnitsHigh;
		}
		return value;

	}

	private void loadCollectionCounts(String upc) {
		// Looks up the UPC with collectionKey2, which onCreate sets.
		collectionCounts = CollectionDatabase.getInstance(getActivity()).lookupUpc(upc,
				collectionKey2);
		// Attribute types 1 to 25 take the rule from FlagTable. Anything else, such as 0 or 30,
		// gets a default DefaultValidationRule.
		if (collectionCounts.attributeType > 0 && collectionCounts.attributeType <= 25) {
			reportFlags = FlagTable.getInstance().getFlag(collectionCounts.attributeType);
		} else {
			reportFlags = new DefaultValidationRule();
		}
		// Appends to otherTaskItems, so a caller redrawing a record must reset that list first, as
		// reloadCurrentItem does.
		buildCollectionItems(reportFlags);
	}

	private boolean hasChanges() {
		// True if any of these ten fields differs from the record. Example: facings changed from 4
		// to 5 and then back to 4 gives false again.
		boolean changed1 = editState.popDetailCode != currentInfo.popDetailCode
				|| editState.reportDips != currentInfo.dips
				|| editState.reportDisplayInventory != currentInfo.displayInventory
				|| editState.reportVoidCount != currentInfo.voidCount
				|| editState.reportFacings != currentInfo.facings
				|| editState.reportUnitsDeep != currentInfo.unitsDeep
				|| editState.reportUnitsHigh != currentInfo.unitsHigh
				|| editState.reportPerimeterValue != currentInfo.perimeterValue
				|| editState.displayType != currentInfo.location
				|| editState.departmentType != currentInfo.subLocation;
		return changed1;
	}

	private void setStateValue(String key, int value) {
		// An unknown key stores nothing, but the recalculation below still runs.
		if ("Display Inventory".equals(key)) {
			editState.reportDisplayInventory = value;
		} else if ("Void".equals(key)) {
			editState.reportVoidCount = value;
		} else if ("Facings".equals(key)) {
			editState.reportFacings = value;
		} else if ("Units Deep".equals(key)) {
			editState.reportUnitsDeep = value;
		} else if ("Units High".equals(key)) {
			editState.reportUnitsHigh = value;
		}
		// Once facings, units deep and units high are all set, inventory is recalculated and void
		// is reset to 0. Example: 3 facings, 2 deep and 4 high give an inventory of 12.
		if (editState.reportFacings != -1) {
			if (editState.reportUnitsDeep != -1) {
				if (editState.reportUnitsHigh != -1) {
					editState.reportDisplayInventory = editState.reportFacings
							* editState.reportUnitsDeep * editState.reportUnitsHigh;
					editState.reportVoidCount = 0;
				}
			}
		}

	}

	@Override
	public void readExtras(Intent intent) {
		super.readExtras(intent);
		Bundle extras = intent.getExtras();
		collectionInfos = extras
				.getParcelableArrayList("UPCCollectionInfo");
		collectionInfos = new ArrayList<UPCCollectionInfo>(collectionInfos);

		// When launched with the "Shipper" source, the record is found by timestamp instead of by
		// position.
		String source = extras.getString("Shipper");
		if (source != null && source.equals("Shipper")) {
			Long collectionTime = extras.getLong("upcCollectionTime");
			int i = -1;
			// If no timestamp matches, currentIndex keeps whatever value it already had.
			for (UPCCollectionInfo cInfo : collectionInfos) {
				i += 1;
				if (cInfo.timestamp.equals(collectionTime)) {
					currentIndex = i;
					break;
				}
			}
		} else {
			currentIndex = extras.getInt("upcposition");
		}
		// Throws if the index is outside the list, for example with an empty list.
		currentInfo = collectionInfos.get(currentIndex);
		taskItems = new ArrayList<TaskCollectionState>();

		otherTaskItems = new ArrayList<TaskCollectionState>();
		// editState is the shared ShelfSyncState instance, so copyInfoToState overwrites whatever
		// it held before.
		editState = ShelfSyncState.getInstance();
		copyInfoToState();
	}

	// Saves directly if nothing changed, otherwise asks for confirmation first
	@Override
	public void onRightButtonClicked() {
		// changed, not hasChanges, decides whether the confirmation dialog appears; the save
		// itself is the same on both paths.
		if (changed) {
			showConfirmEditDialog();
		} else {
			database.saveEditedCollection(getActivity(), editState, changed);
			database.refreshCollectionSummary(getActivity(), collectionKey);
			database.refreshCollectionTotals(getActivity(), collectionKey);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
					new Intent("com.cysania.collection.intent.QC_MV_FORCED"));
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
					new Intent("com.cysania.collection.intent.EVENTUPCS_EDITED"));
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
					new Intent("com.cysania.collection.intent.COLLECTION_MODIFIED"));
			getActivity().finish();
		}
	}

	/**
	 * Asks the user to confirm a value inside the soft limits. Confirming stores it, and
	 * setStateValue may recalculate inventory. Cancelling clears the field and reopens the
	 * calculator for the same popup title.
	 */
	public void showSoftCheckDialog(final String key, final int value, final TextView view) {

		showAlertDialogRes(R.string.softcheck_title,
				R.string.softcheck_message, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writes only when the value differs, then sets the save button from
						// hasChanges.
						int existingValue = getStateValue(key);
						if (existingValue != value) {
							setStateValue(key, value);
						}

						if (hasChanges()) {
							scanForm.rightButtonEnabled=true;
							notifySettings(scanForm);
						} else {
							scanForm.rightButtonEnabled=false;
							notifySettings(scanForm);
						}

					}
				}, null, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						view.setText("");
						showPopup(popupState.title, null);
					}
				});
	}


	/**
	 * Runs the same save, refresh, broadcast and finish steps as onRightButtonClicked.
	 */
	public void showConfirmEditDialog() {

		showAlertDialogRes(R.string.edit_confirmation_title,
				R.string.edit_confirmation_message, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reached from onRightButtonClicked only while changed is true, so true is
						// what gets passed.
						database.saveEditedCollection(getActivity(), editState, changed);
						database.refreshCollectionSummary(getActivity(), collectionKey);
						database.refreshCollectionTotals(getActivity(), collectionKey);
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
								new Intent("com.cysania.collection.intent.QC_MV_FORCED"));
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
								new Intent("com.cysania.collection.intent.EVENTUPCS_EDITED"));
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
								new Intent("com.cysania.collection.intent.COLLECTION_MODIFIED"));
						getActivity().finish();
					}
				}, null, null);
	}

	
	// Hides the location questions that don't apply to the selected location
	 protected boolean applyLocationRules(int cleanUpFlag) {
		 // If any of the three area titles is null, nothing is hidden and false is returned. The
		 // detail branch of onOptionSelected then clears departmentType.
		 boolean resutlSuccess = optionsProvider.getNoteTile().title != null
				&& optionsProvider.getActionTile().title != null
				&& optionsProvider.getHintTile().title != null;
		if (resutlSuccess) {
			// Example: 21 hides the detail row and then falls into the 3 case, hiding all three
			// area rows. 5, 6 and 7 hide the other two area rows and open their own area picker.
			// Any other value does nothing and returns true.
			switch (cleanUpFlag) {
			case 21:
				hideLocationDetailView(optionsProvider.getDetailTile().title);
				// falls through
			case 3:
				hideFirstAreaView(optionsProvider.getNoteTile().title);
				hideSecondAreaView(optionsProvider.getActionTile().title);
				hideThirdAreaView(optionsProvider.getHintTile().title);

				break;
			case 5:
				hideSecondAreaView(optionsProvider.getActionTile().title);
				hideThirdAreaView(optionsProvider.getHintTile().title);				
				showPicker = false;
				onOptionSelected(optionsProvider.getNoteTile().names, optionsProvider.getNoteTile().title);
				break;
			case 6:
				hideFirstAreaView(optionsProvider.getNoteTile().title);
				hideThirdAreaView(optionsProvider.getHintTile().title);
				showPicker = false;
				onOptionSelected(optionsProvider.getActionTile().names, optionsProvider.getActionTile().title);
				break;
			case 7:
				hideFirstAreaView(optionsProvider.getNoteTile().title);
				hideSecondAreaView(optionsProvider.getActionTile().title);
				showPicker = false;
				onOptionSelected(optionsProvider.getHintTile().names, optionsProvider.getHintTile().title);
				break;
			}
		}
		return resutlSuccess;
	}

	@Override
	 protected boolean validateField(TextView field, final String value, String key) {

		for (TaskCollectionState taskCollectionState : otherTaskItems) {

			if (taskCollectionState.displayType == DisplayCollectionType.VAR
					&& taskCollectionState.name.equals(key)) {

				// Checks one typed value against the tile's limits. It returns false and clears
				// the field only when a dialog rejects the value.
				int soft, hard, soft_hard = 1;
				int numericValue = 0;
				if (value == null || value.equals("")) {
					numericValue = 0;
				} else {
					numericValue = Integer.parseInt(value);
				}
				// Here zeroAllowed is compared with the literal "Y", while applyEnteredValue uses
				// a string resource.
				soft_hard = taskCollectionState.shelfCell.zeroAllowed.equals("Y") ? 0 : 1;

				soft = taskCollectionState.shelfCell.upperLimit;
				hard = taskCollectionState.shelfCell.lowerLimit;

				// Example: lowerLimit 5, upperLimit 50, zero not allowed. 30 opens the soft-check
				// dialog, but only when the popup title equals this key. 60 is rejected as above
				// the limit, 0 as below the minimum, and 3 passes with no dialog.
				if ((numericValue <= soft) && (numericValue >= hard)) {
					// soft check
					if (popupState.title.equals(key)) {
						showSoftCheckDialog(taskCollectionState.name, numericValue,field);
					}
				} else if (numericValue > soft) {
					cancelListener2.setKey(taskCollectionState.name);
					showInfoDialog(R.string.hardcheck_title,
							R.string.hardcheck_message, null, cancelListener2);
					field.setText("");
					return false;
				} else if (numericValue < soft_hard) {
					cancelListener2.setKey(taskCollectionState.name);
					showInfoDialog(R.string.values_title,
							R.string.values_message, null,
							cancelListener2);
					field.setText("");
					return false;
				}
			}
		}
		// True when no matching tile rejected the value, including when no tile matches the key at
		// all.
		return true;
	}
}

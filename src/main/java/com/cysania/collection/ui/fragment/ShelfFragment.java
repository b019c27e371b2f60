/*
 * Builds a shelf-details form at run time: a header row, then a chain of section rows from
 * ShelfTaskManager starting at section 19900. Each section row is a spinner of child sections, a
 * numeric entry made through a CalculatorPopup, or the shelf number as text. Choosing a spinner
 * item removes the rows below it, loads the chosen child as currentSection and appends its row; an
 * accepted popup value does the same once it passes the section's min and max. Rows get sequential
 * ids tracked by tag in tagToId, and idToValue maps section ids to the descriptions shown in
 * spinners. Choices are mirrored into rememberedSelections and the selected fields, which OK
 * writes to ShelfLayoutState before starting the collection activity. When isRestoring is set,
 * saved choices in locationSelections are replayed row by row, while a counter tells
 * onItemSelected how many callbacks to ignore.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.task.ShelfLayoutState;
import app.task.ShelfLookupEntry;
import app.task.ShelfTaskData;
import app.task.ShelfTaskManager;

import app.config.DisplaySettings;
import app.config.PageInfo;

import app.ui.shared.CalculatorPopup;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRICheckBox;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;
import com.cysania.collection.ui.activities.IRIShelfQualityCheckActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import app.camera.DimensionHelper;
import app.camera.SwipeListener;

/**
 * Serves both as the click handler for the buttons, the remember option and the add buttons, and
 * as the item-selected listener of every spinner this class creates.
 */
public class ShelfFragment extends BaseShelfCollectionScreenFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	/**
	 * Layout root view
	 */
	private View rootView;

	/**
	 * Layout container for all the rows.
	 */
	private LinearLayout contentLayout;
	
	/**
	 * Spinner row.
	 */
	private LinearLayout rowLayout;

	/**
	 * Custom view for checkbox.
	 */
	private IRICheckBox rememberCheckBox;

	/**
	 * Custom view for TextView.
	 */
	private IRITextView rememberTextView;

	/**
	 * Shows the entered value.
	 */
	private IRITextView valueText;

	/**
	 * Scroll to the bottom.
	 */
	private ScrollView scrollView;

	/**
	 * Clear button
	 */
	private IRIButton clearButton;

	/**
	 * Ok button
	 */
	private IRIButton okButton;

	/**
	 * Section title value which is passed forward.
	 */
	private String sectionTitle;

	/**
	 * Shelf title.
	 */
	private String shelfTitle;

	/**
	 * Section minimum value.
	 */
	private int minValue;

	/**
	 * Section maximum value.
	 */
	private int maxValue;

	/**
	 * Section current value.
	 */
	private String inputValue;

	/**
	 * Task manager object.
	 */
	private ShelfTaskManager sectionRepository;

	/**
	 * Custom add button.
	 */
	private ImageView addButton;

	/**
	 * Spinner view.
	 */
	private Spinner spinner;

	/**
	 * Hint for section.
	 */
	private TextView labelView;

	/**
	 * Static values for sections remembered
	 */
	public static HashMap<String, Integer> rememberedSelections = new HashMap<String, Integer>();

	/**
	 * Row tag to view id mapping.
	 */
	private int viewIdCounter = 0;
	/**
	 * Filled by registerRowTag; insertion order follows row creation, which findTagById and the
	 * row-removal loop in onItemSelected depend on.
	 */
	private LinkedHashMap<String, Integer> tagToId = new LinkedHashMap<String, Integer>();

	/**
	 * Section id to description mapping.
	 */
	private LinkedHashMap<Integer, String> idToValue = new LinkedHashMap<Integer, String>();

	/**
	 * Custom Font manager.
	 */
	private FontManager fontHelper;

	/**
	 * Section column layout params.
	 */
	private LayoutParams rowLayoutParams;
	/**
	 * Descriptions of the children of the last section loaded; replaced only when that section has
	 * at least one child, so it can still hold an earlier section's items.
	 */
	private ArrayList<String> spinnerItems;

	/**
	 * Current section.
	 */
	private ShelfTaskData currentSection;
	/**
	 * Children of currentSection as returned by getChildren.
	 */
	private List<ShelfTaskData> sectionList;
	
	
	/**
	 * Comes from the SHELF_NUMBER extra, default 1; value 1 lets a zero entry pass validateInput,
	 * and any other value refuses choice 22005 in onItemSelected.
	 */
	private int shelfNumber = 1;

	/**
	 * Input confirmation popup.
	 */
	private CalculatorPopup inputPopup;

	/**
	 * Input page model.
	 */
	private PageInfo inputModel = new PageInfo();

	/**
	 * Input confirmation listener.
	 */
	private CalculatorPopup.InputConfirmListener inputListener = null;

	/**
	 * Layout configurations
	 */
	private ShelfLayoutState prefs = ShelfLayoutState.getInstance();

	/**
	 * Selected shelf type.
	 */
	private int selectedType = -1;

	/**
	 * Selected height option.
	 */
	private int selectedOption = -1;
	/**
	 * Entered inches from the popup, -1 when unset; kept exclusive with selectedOption so only one
	 * of them reaches the layout hints.
	 */
	private int selectedInches = -1;
	/**
	 * Text put in the popup when it opens; cleared whenever an add button is created or a row is
	 * removed.
	 */
	private String selectedValue;
	/**
	 * When true, loadSections replays saved choices, showInputPopup does nothing and each new
	 * spinner raises callbackToSkip.
	 */
	private boolean isRestoring;

	/**
	 * Cached lookup entries by id.
	 */
	private HashMap<Integer, ShelfLookupEntry> spinnerSelections = ShelfLookupEntry
			.getCacheById();
	/**
	 * Number of spinner callbacks onItemSelected must ignore while restoring; raised by
	 * addSpinnerRow.
	 */
	private int callbackToSkip = 0;
	/**
	 * Callbacks already ignored; onItemSelected handles selections normally once this reaches
	 * callbackToSkip.
	 */
	private int callbackSkipped = 0;
	/**
	 * Set by the first ignored callback; from then on addSpinnerRow stops raising callbackToSkip.
	 */
	private boolean callbackInFlight = false;

	/**
	 * Display metrics for configurations
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Log tag for the debug line in persistSelections.
	 */
	private static final String TAG = ShelfFragment.class.getSimpleName();

	/**
	 * Tone generator reused for error beeps.
	 */
	private ToneGenerator toneGenerator;

	/**
	 * Validate and apply selections.
	 * 
	 * @param progressValue
	 * @param inputModelId
	 */
	private boolean validateInput(int progressValue,
			final int inputModelId) {

		// A zero on shelf number 1 is accepted before the bounds are checked: the value is shown
		// and the popup closed, but no next section is loaded. For example 0 passes here even when
		// minValue is 5.
		if (progressValue == 0 && shelfNumber == 1) {
			valueText.setText((inputValue));
			inputPopup.getPopupWindow().dismiss();
		} else if (progressValue < minValue) {
			// Below the minimum: beep and a dialog that tells zero apart from other small values;
			// the popup is left open so the user can retype.
			playBeep();
			if (progressValue == 0) {
				showInfoDialog(R.string.shelf_error_title,
						R.string.shelf_error_zero, null, null);
			} else {
				showInfoDialog(R.string.shelf_error_title,
						R.string.shelf_error_min, null, null);
			}
			// false makes the popup listener clear inputValue and selectedValue.
			return false;
		} else if (progressValue > maxValue) {
			// Above the maximum the dialog carries the entered value and both bounds, each
			// formatted into its own string; with min 1, max 96 and input 120 they receive 120, 1
			// and 96.
			playBeep();
			
			Resources res = getResources();
			String maxErrorContent = String.format(
					res.getString(R.string.shelf_error_max), progressValue);
			String minErrorHint = String.format(
					res.getString(R.string.shelf_error_min_value), minValue);
			String maxErrorHint = String.format(
					res.getString(R.string.shelf_error_max_value), maxValue);
			
			showCustomDialog(
					getResources().getString(R.string.shelf_error_title),
					maxErrorContent,
					getResources().getString(
							R.string.shelf_error_acceptable_range),
					minErrorHint,
					maxErrorHint,
					null, null);
			return false;
		} else {
			// In range: show the value, close the popup, then treat the popup's page id as the
			// next section to load.
			valueText.setText(inputValue);
			inputPopup.getPopupWindow().dismiss();
			// If a section exists for that id its row is appended, otherwise the chain is finished
			// and OK is enabled.
			if (loadSectionById(inputModelId)) {
				if (currentSection != null) {
					addSectionRow(currentSection.label,currentSection.varType);
				}
				// spinner is the newest spinner created, which is the new row's own spinner when
				// that row's type is 3.
				if (spinnerItems.size() > 1) {
					spinner.performClick();
				}
			} else {
				setButtonEnabled(okButton, true);
			}
		}
		return true;

	}

	/**
	 * Adds row with parent label.
	 */
	private void addHeaderRow() {
		// Header text shows shelfTitle in bold with the subheader color.
		TextView shelfHeaderTextView = new IRITextView(getActivity());
		shelfHeaderTextView.setText(shelfTitle);
		shelfHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.shelf_text_size_medium));
		shelfHeaderTextView
				.setTextColor(getResources().getColor(R.color.shelf_subheader_color));
		fontHelper = FontManager.getInstance(getActivity());
		shelfHeaderTextView.setTypeface(fontHelper.getBoldTypeface());
		LinearLayout.LayoutParams shelfHeaderLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(
						R.dimen.shelf_upc_shelfeventNameTextView_height));
		// Margins are raw pixel values.
		shelfHeaderLayoutParams.topMargin = 20;
		shelfHeaderLayoutParams.leftMargin = 32;
		// createRow replaces rowLayout, so the header is built in the shared field like every
		// other row.
		createRow();
		rowLayout.setBackgroundResource(R.drawable.section_input_location_bkgrnd);
		rowLayout.addView(shelfHeaderTextView, shelfHeaderLayoutParams);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(
						R.dimen.shelf_headercontainer_height));
		layoutParams.topMargin = 16;
		contentLayout.addView(rowLayout, layoutParams);
		// The header takes id 0 because viewIdCounter starts at 0 and clearAll resets it, so
		// section rows are numbered from 1.
		registerRowTag(shelfTitle);
	}

	/**
	 * Populates spinner from the passed in list.
	 * 
	 * @param spinner
	 * @param orderedItems
	 */
	private void populateSpinner(final Spinner spinner,
			final ArrayList<String> orderedItems) {
		// Adapter shows orderedItems in list order, so positions match indexes into orderedItems.
		ArrayAdapter<String> dataAdapterNew = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_textview_item, orderedItems);
		dataAdapterNew
				.setDropDownViewResource(R.layout.spinner_custom_textview);
		spinner.setAdapter(dataAdapterNew);
		// With a single item, index 0 is selected at once so the user need not open the drop-down.
		if (orderedItems.size() == 1) {
			spinner.setSelection(orderedItems.size() - 1);
		}
	}

	/**
	 * Assigns sequential section id and adds tag to layout.
	 * @param tagName section name.
	 */
	private void registerRowTag(final String tagName) {
		// Does nothing before a row exists; a null tag keeps the row's existing tag, which for a
		// type 9 row is the shelf number set by addTextRow.
		if (rowLayout != null) {
			if (tagName != null) {
				rowLayout.setTag(tagName);
			}
			// Ids follow creation order, and removeRow gives one back, so the next row reuses the
			// freed number.
			rowLayout.setId(viewIdCounter++);
			// Keyed by tag, so two rows with the same tag share one entry and the later id wins.
			tagToId.put((String) rowLayout.getTag(), rowLayout.getId());
		}
	}
	
	
	/**
	 * Checks if section is found which was selected previously
	 * finds it and sets the position accordingly.
	 * @param spinner
	 * @param orderedItems
	 * @param pos
	 */

	private void setSpinnerSelection(final Spinner spinner,
			final ArrayList<String> orderedItems, final int pos) {
		try {
			// With several items, pos -1 opens the drop-down for the user and any other pos is
			// selected directly; with one item index 0 is selected, and an empty list passes -1.
			if (orderedItems.size() > 1) {
				if (pos == -1) {
					spinner.performClick();
				} else {
					spinner.setSelection(pos);
				}
			} else {
				spinner.setSelection(orderedItems.size() - 1);
			}
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"",
					"ShelfPlusShelfDetailsSelection",
					"Spinner Index Out of Bound Exception",
					ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(),
					"",
					"ShelfPlusShelfDetailsSelection",
					"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Style onclick item.
	 * @param spinner
	 */
	private void styleSelectedItem(final AdapterView<?>  spinner) {
		// Child 0 is the view showing the current choice; it can be null before the spinner is
		// laid out.
		TextView tv = (TextView) spinner.getChildAt(0);
		if (tv != null) {
			tv.setTextColor(getResources().getColor(R.color.shelf_desc_color));
			tv.setTypeface(fontHelper.getRegularTypeface());
		}
	}

	/**
	 * Remember selected item.
	 * @param spinner
	 * @param id
	 */
	private void rememberSelection(final AdapterView<?>  spinner, final int id) {
		// The key is the column name of the task whose id matches the spinner, and the value is
		// the chosen id. saveRememberedDetails copies these into locationSelections.
		rememberedSelections.put((sectionRepository
				.getTaskById(spinner.getId())).dbColumnName, id);
		// The choice is also copied into the fields persistSelections writes: spinner 21000 sets
		// selectedType, and spinner 22000 sets selectedOption unless 22690 was chosen, which
		// clears both option and inches.
		if (spinner.getId() == 21000) {
			selectedType = id;
		} else if (spinner.getId() == 22000 && id != 22690) {
			selectedOption = id;
			selectedInches = -1;
		} else if (spinner.getId() == 22000 && id == 22690) {
			selectedOption = -1;
			selectedInches = -1;
		}
	}

	/**
	 * Records an accepted popup value, replacing any option choice, and remembers it under the
	 * column of the task whose id is the popup's page number. Entering 48 sets selectedInches 48
	 * and selectedOption -1.
	 */
	private void applyInches(final int text) {
		selectedInches = text;
		selectedOption = -1;
		rememberedSelections
				.put((sectionRepository.getTaskById(inputModel.pageNumber)).dbColumnName,
						text);
	}

	/**
	 * Initial rows layout.
	 */
	private void initViews() {
		// Rebuilds the whole form: this runs once from createContentView and again after Clear.
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.shelfparentView);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView = (ScrollView) rootView.findViewById(R.id.shelfscrollView);
		addHeaderRow();
		// Both buttons start disabled, overriding the Clear state set just before in
		// createContentView; loadSections re-enables them only when restoring.
		setButtonEnabled(okButton, false);
		setButtonEnabled(clearButton, false);
		loadSections();
	}

	/**
	 * Warns user before remembering the selection.
	 */
	private void showRememberWarning() {
		try {
			showAlertDialogRes(R.string.shelf_warning_title,
					R.string.shelf_remember_warning,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Confirming drops the remembered selections instead of saving them,
							// then moves on; cancelling leaves the user here.
							locationSelections.clear();
							launchCollectionScreen();
						}
					}, null, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					}).setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfPlusShelfDetailsSelection", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Launches calculator popup for width and height.
	 * @param popupTitle
	 * @param initialValue
	 * @param view
	 * @param pageNumber
	 */
	private void showInputPopup(final String popupTitle,
			final String initialValue, final ImageView view,
			final int pageNumber) {
		TextView tv = null;
		try {
			// Skipped without a title or while restoring, so replayed rows do not open the
			// calculator.
			if (null != popupTitle && !isRestoring) {
				tv = new TextView(getActivity());
				tv.setText(popupTitle);
				inputModel.title = popupTitle;
				inputModel.pageNumber = pageNumber;
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);
				int height = displaymetrics.heightPixels;
				// Width comes from a dimension resource, falling back to the full screen width
				// when it resolves to 0 or less.
				int width = (int) getResources().getDimension(
						R.dimen.calculator_popup_width);
				if (width <= 0)
					width = displaymetrics.widthPixels;

				inputPopup = new CalculatorPopup(getActivity(), inputModel, width);
				DisplaySettings settings = new DisplaySettings();
				inputPopup.setSettings(settings);
				inputPopup.setTitle("Enter "+ popupTitle+" in Inches");
				inputPopup.setResultText(initialValue);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				int y = location[1];
				inputPopup.getPopupWindow().setFocusable(true);
				// An anchor in the top half places the popup with its bottom offset by the
				// anchor's bottom edge; otherwise it is shown above the anchor by the popup height
				// plus the width dimension. With an anchor at y 600 that is 80 px tall, the offset
				// is 680.
				if (y < height / 2) {
					y = y + view.getHeight();
					inputPopup.getPopupWindow().showAtLocation(view,
							Gravity.BOTTOM, 0, y);
				} else {
					int popupHeight = inputPopup.getPopupWindow().getHeight();
					y = popupHeight
							+ (int) getResources().getDimension(
									R.dimen.calculator_popup_width);
					inputPopup.getPopupWindow().showAsDropDown(view, 0, -y);
				}
				// The initial value set above is overwritten by selectedValue, which holds a
				// restored inches value or null.
				inputPopup.setResultText(selectedValue);
				// The listener, built in onCreate, runs validateInput and then applyInches.
				inputPopup.setListener(inputListener);
			}
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If shelf was recollected user can restore previous selection from same
	 * store.
	 */
	private void restoreSelection() {
		try {
			// No saved entry for this section's hint leaves every field unchanged.
			if (locationSelections.get(currentSection.hint) == null)
				return;
			// Saved ids go into the same fields as live choices: 21000 to selectedType, 22000 to
			// selectedOption, and 22700 to selectedInches plus selectedValue as text for the
			// popup; entries of -1 are skipped for the last two.
			int id = (int) locationSelections.get(currentSection.hint);
			if (currentSection.vardId == 21000) {
				selectedType = id;
			} else if (currentSection.vardId == 22000 && id != -1) {
				selectedOption = id;
				selectedInches = -1;
			} else if (currentSection.vardId == 22700 && id != -1) {
				selectedOption = -1;
				selectedInches = id;
				selectedValue = String.valueOf(id);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Saves selections if user wants to remember.
	 */

	private void saveRememberedDetails() {
		// When checked, locationSelections becomes one marker entry plus all remembered
		// selections; unchecked, it is emptied.
		if (rememberCheckBox.isChecked()) {
			locationSelections.clear();
			locationSelections.put("Remember Shelf Details", 1);
			locationSelections.putAll(rememberedSelections);
		} else {
			locationSelections.clear();
		}
	}

	/**
	 * Launch shelf collection screen with all extras.
	 */
	private void launchCollectionScreen() {
		try {
			Intent UpcCollectionActivity = new Intent(getActivity(),
					IRIShelfCollectionActivity.class);
			UpcCollectionActivity.putExtra("sectiontitle", sectionTitle);
			// Adds the shared extras to the intent after the section title.
			writeExtras(UpcCollectionActivity);
			startActivity(UpcCollectionActivity);
			// finishAffinity closes this activity and those below it in the task, so back from the
			// collection screen does not return here.
			getActivity().finishAffinity();
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfPlusShelfDetailsSelection",
					"Can not launch UPC collection screen!!",
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}


	/**
	 * Launch quality check screen with all extras.
	 */
	public void launchQualityCheck2() {
		// Unlike launchCollectionScreen, this leaves the current activity running.
		try {
			Intent upcQualityCheckscreen = new Intent(getActivity(),
					IRIShelfQualityCheckActivity.class);
			writeExtras(upcQualityCheckscreen);
			startActivity(upcQualityCheckscreen);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfPlusShelfDetailsSelection",
					"Can not launch quality check screen!!", ILogManager.LogCategory.FAILURE_BOLD);
		}
	}
	
	/**
	 * Shows a warning and returns false when the shelf is being recollected.
	 */
	public boolean checkRecollectAllowed() {
		// locationSelected comes from the SHELF_RECOLLECT extra.
		if (locationSelected) {
			showInfoDialog(R.string.shelf_warning_title,
					R.string.shelf_warning_shelf_recollect, null, null)
					.setCanceledOnTouchOutside(false);
			return false;
		}
		return true;
	}

	/**
	 * Restore all saved selections.
	 */
	private void restoreSavedSelections() {
		try {
			// Walks the section chain: reads the saved id of each current section, then either
			// fills the inches value (section 22700) or selects the saved child's label in the
			// spinner, loads that child as the next section and adds its row.
			while (currentSection != null) {
				restoreSelection();
				int id = (int) locationSelections.get(currentSection.hint);
				if (currentSection.vardId == 22700) {
					valueText.setText(String.valueOf(id));
					selectedValue = String.valueOf(id);
					loadSectionById(22700);
					addCurrentRow();
					continue;
				}
				if (sectionRepository.getTaskById(id) != null) {
					String selectedItem = ((sectionRepository.getTaskById(id))
							.getLabel());
					selectSpinnerValue(spinnerItems,
							selectedItem);
					loadSectionById(id);
					addCurrentRow();
				}
			}
			// Reached only when the chain ends with no current section.
			isRestoring = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Select correct item in spinner.
	 * 
	 * @param orderedItems
	 * @param selectedItem
	 */
	private void selectSpinnerValue(ArrayList<String> orderedItems,
			final String selectedItem) {
		// Index of the first item equal to selectedItem, or 0 when it is absent, so a missing
		// label falls back to the first item; -1 is never passed on.
		int selectedIndex = 0;
		if (orderedItems.size() > 0 && orderedItems.contains(selectedItem)) {
			for (int i = 0; i < orderedItems.size(); i++) {
				if (orderedItems.get(i).toString().equals(selectedItem)) {
					selectedIndex = i;
					break;
				}
			}
		}
		setSpinnerSelection(spinner, orderedItems, selectedIndex);
	}

	/**
	 * Adds new row based on section type.
	 * 
	 * @param sectionLabel
	 * @param sectionType
	 */
	private void addSectionRow(String sectionLabel, final int sectionType) {
		try {
			// Metrics refreshed here give the width of a type 9 row.
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			createRow();
			// The label gets a trailing " : "; a null label leaves the text null.
			String sectionHintSpace = null;
			if (sectionLabel != null) {
				sectionHintSpace = sectionLabel + " : ";
			}
			fontHelper = FontManager.getInstance(getActivity());
			labelView = new IRITextView(getActivity());
			labelView.setText(sectionHintSpace);
			labelView.setTextColor(getResources().getColor(R.color.black_color));
			labelView.setSingleLine(true);
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.shelf_text_size_medium));
			labelView.setGravity(Gravity.CENTER_VERTICAL);
			labelView.setTypeface(fontHelper.getBoldTypeface());
			// The label takes half the row weight; a spinner takes the other half.
			rowLayoutParams = new LayoutParams(0, getResources()
					.getDimensionPixelOffset(R.dimen.shelftextview_height), 0.5f);
			rowLayout.addView(labelView, rowLayoutParams);
			// Row content by type: 2 is a value field and add button that opens the calculator at
			// once, 3 a spinner of the current children, 9 the shelf number as text. Any other
			// type builds a label-only row that is not attached to contentLayout.
			switch (sectionType) {
			case 2:
				addValueField();
				addAddButton();
				contentLayout.addView(rowLayout);
				// Tagged after attaching, since registerRowTag works on rowLayout.
				registerRowTag(sectionLabel);
				showInputPopup(sectionLabel, null, addButton,
						currentSection.getVardId());

				break;
			case 3:
				addSpinnerRow(spinnerItems, sectionLabel);
				contentLayout.addView(rowLayout);
				registerRowTag(sectionLabel);
				break;
			case 9:
				addTextRow(String.valueOf(shelfNumber));
				contentLayout.addView(rowLayout);
				registerRowTag(sectionLabel);
				break;
			}
			// Posted so it runs after layout: scroll to the new row, then open the newest spinner
			// when it is 21000 with several items and the fragment is visible.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					if (isVisible()) {
						if (spinner != null && spinner.isShown()) {
							if (spinner.getId() == 21000
									&& spinnerItems.size() > 1) {
								spinner.performClick();
							}
						}
					}
				}
			});

		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds rows based on section structure and restores saved
	 * selections.
	 */
	private void loadSections() {
		try {
			// The root section 19900 gets the first row; the loop then reloads using
			// currentSection.vardId and adds a row, repeating while the section's note is N in any
			// case.
			sectionRepository = ShelfTaskManager.getInstance();
			loadSectionById(19900);
			addSectionRow(currentSection.label,currentSection.varType);
			do {
				loadSectionById(currentSection.vardId);
				addSectionRow(currentSection.label,currentSection.varType);
			} while (currentSection.note.equalsIgnoreCase("N"));
			// A restore replays the saved choices and enables both buttons.
			if (isRestoring) {
				restoreSavedSelections();
				setButtonEnabled(clearButton, true);
				setButtonEnabled(okButton, true);
			}
		} catch (Exception readException) {
		}
	}

	/**
	 * Clear all selections.
	 */
	private void clearAll() {
		// Row bookkeeping restarts so the rebuilt header again gets id 0; views are removed
		// separately by clearViews.
		tagToId.clear();
		idToValue.clear();
		viewIdCounter = 0;
		selectedValue = null;
		isRestoring = false;
		// rememberedSelections is static, so this clears it for every instance.
		rememberedSelections.clear();
		locationSelections.clear();
	}

	/**
	 * Removes all views.
	 */
	private void clearViews() {
		contentLayout.removeAllViews();
		contentLayout.refreshDrawableState();
	}

	/**
	 * Add add button.
	 */
	private void addAddButton() {
		addButton = new ImageView(getActivity());
		addButton.setImageResource(R.drawable.btn_icn_add);
		addButton.setBackgroundResource(R.drawable.btn_line_item_adjust_bkgrnd);
		addButton.setEnabled(true);
		// Id is the section id, so onClick opens the popup when that id is 22700; the tag holds
		// the description used as popup title.
		addButton.setId(currentSection.getVardId());
		addButton.setTag(currentSection.description);
		LayoutParams layoutParams = new LayoutParams(getResources()
				.getDimensionPixelOffset(R.dimen.common_width), getResources()
				.getDimensionPixelOffset(R.dimen.common_width));
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.topMargin = 6;
		layoutParams.bottomMargin = 15;
		addButton.setOnClickListener(this);
		rowLayout.addView(addButton, layoutParams);
		// Bounds are taken while currentSection is the value section, and validateInput later
		// checks entries against them.
		readSectionBounds();
		selectedValue = null;
	}

	/**
	 * Add shelf number according to the current row.
	 * @param value
	 */
	private void addTextRow(final String value) {
		TextView textView = new IRITextView(getActivity());
		textView.setText(value);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.shelf_text_size_medium));
		textView.setTextColor((getResources().getColor(R.color.black_color)));
		// Half the screen width less 19 px; on a 1080 px screen that is 521.
		int width=displayMetrics.widthPixels/2-19;
		LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
				width, LayoutParams.WRAP_CONTENT);
		
		lpView.gravity=(Gravity.CENTER_VERTICAL);
		lpView.setMarginStart((int) DimensionHelper.dpToPx(4.0F, getActivity()));	
		// The row tag is the shelf number; registerRowTag replaces it when the section label is
		// not null.
		rowLayout.setTag(value);
		rowLayout.addView(textView, lpView);
		
	}
	
	/**
	 * Add value field.
	 */
	private void addValueField() {
		valueText = new IRITextView(getActivity());
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.shelf_text_size_medium));
		valueText.setTextColor(getResources().getColor(R.color.black_color));
		LinearLayout.LayoutParams valuetextviewParamas = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelOffset(
						R.dimen.section_horizontal_sectionnumber_layout_margin),
				getResources().getDimensionPixelOffset(R.dimen.common_width));
		valuetextviewParamas.gravity = Gravity.CENTER_VERTICAL;
		valuetextviewParamas.leftMargin = 100;
		valuetextviewParamas.rightMargin = 100;
		// Shares the section id with the add button of the same row.
		valueText.setId(currentSection.getVardId());
		rowLayout.addView(valueText, valuetextviewParamas);
	}

	/**
	 * Save selection by user to the configurations.
	 */
	private void persistSelections() {
		
		// Hints are reset first, so any hint not written below keeps its reset value.
		prefs.resetSizeHints();
		// The shelf number is written unless it is -1; type is written only when one was chosen.
		if (this.shelfNumber != -1){
			prefs.setBackgroundIndex(this.shelfNumber);
		}
		if (selectedType != -1)
			prefs.setShadowIndex(selectedType);
		// Option and inches are exclusive: whichever is set goes to its own hint and -1 to the
		// other. Option 22005 gives width hint 22005 and height hint -1; inches 48 gives height 48
		// and width -1.
		if (this.selectedOption != -1) {
			this.selectedInches = -1;
			prefs.setWidthHint(this.selectedOption);
			prefs.setHeightHint(this.selectedInches);
		}
		if (this.selectedInches != -1) {
			this.selectedOption = -1;
			prefs.setHeightHint(this.selectedInches);
			prefs.setWidthHint(this.selectedOption);
		}
		Log.d(TAG, "Number,Type,Height,Other" + this.shelfNumber+ ","	+ selectedType + "," + this.selectedOption + ","+ this.selectedInches);
		
	}

	/**
	 * Helper method to find tag name by view id.
	 * @param viewId
	 */
	private String findTagById(final int viewId) {
		// Linear scan returning the first tag mapped to viewId, or null; the Integer is unboxed,
		// so ids compare by value.
		Iterator<Entry<String, Integer>> iterator = tagToId.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, Integer> entry = iterator.next();
			if (entry.getValue() == viewId) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Searches view using layout tag.
	 * @param viewTag
	 * @return ID, 0 if no view found
	 */
	private int getIdForTag(Object viewTag) {
		// Returns 0 when the tag is absent, but the header's id is also 0.
		return (tagToId != null && tagToId.containsKey(viewTag)) ? (int) tagToId
				.get(viewTag) : 0;
	}

	/**
	 * Loads section by id and its children into spinner items.
	 */
	private boolean loadSectionById(int sectionId) {
		// Looks the section up with 19900 as root and fixed other arguments; currentSection is set
		// even when the result is null, and the return value tells whether one was found.
		currentSection = sectionRepository.selectTask(sectionId, 19900, false, -1, false);
		if (currentSection != null) {
			sectionList = new ArrayList<ShelfTaskData>();
			sectionList = currentSection.getChildren();
			// Children replace spinnerItems and are added to idToValue; null children are skipped
			// and a childless section keeps the previous spinnerItems.
			if (sectionList.size() > 0) {
				spinnerItems = new ArrayList<String>();
				for (ShelfTaskData taskSec : sectionList) {
					if (taskSec != null) {
						idToValue.put(taskSec.getVardId(), taskSec.getDescription());
						spinnerItems.add(taskSec.description);
					}
				}
			}
			return true;
		}
		return false;

	}

	/**
	 * Finds section id using label.
	 * @param value
	 */
	private int findIdByValue(String value) {
		// Scans in insertion order and returns the first id whose stored description is == to
		// value, so the match depends on both being the same String object; 0 when none is found.
		Iterator<Entry<Integer, String>> iterator = idToValue.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<Integer, String> entry = iterator.next();
			if (entry.getValue() == value) {
				return entry.getKey();
			}
		}
		return 0;
	}

	/**
	 * Adds single children row with styling.
	 */
	private void addCurrentRow() {
		// Adds nothing when no section is loaded.
		if (currentSection != null)
			addSectionRow(currentSection.getLabel(),currentSection.getVarType());
	}

	/**
	 * Creates a shared row which contains label and views.
	 */
	private void createRow() {
		// Each row starts here, replacing rowLayout and rowLayoutParams, so later additions go to
		// the newest row.
		rowLayout = new LinearLayout(getActivity());
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowLayoutParams.setMargins(
				getResources().getDimensionPixelOffset(
						R.dimen.horizontal_layout_left_margin),
				0,
				getResources().getDimensionPixelOffset(
						R.dimen.horizontal_layout_right_margin),
				getResources().getDimensionPixelOffset(
						R.dimen.horizontal_layout_bottom_margin));
		rowLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		rowLayout.setLayoutParams(rowLayoutParams);
	}

	/**
	 * Read current section min and max values.
	 */
	private void readSectionBounds() {
		// With no current section the previous bounds stay in force.
		if (currentSection != null) {
			minValue = currentSection.min;
			maxValue = currentSection.max;
		}
	}

	/**
	 * Adds spinner to the current row.
	 * @param spinnerItems
	 * @param spinnerTag
	 */
	@SuppressLint("NewApi")
	private void addSpinnerRow(final ArrayList<String> spinnerItems,
			final String spinnerTag) {
		spinner = new IRISpinner(getActivity());
		spinner.setPrompt(getResources().getString(R.string.select_item));
		// The id is the section id, used by rememberSelection and the 21000 checks; the tag is the
		// row label that onItemSelected looks up in tagToId.
		spinner.setId(currentSection.vardId);
		spinner.setTag(spinnerTag);
		spinner.setOnItemSelectedListener(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 0.5f);
		layoutParams.gravity = (Gravity.BOTTOM);
		spinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);
		spinner.setBackgroundResource(R.drawable.spinner_background);
		// While restoring, each spinner created before the first callback is ignored adds one
		// callback to skip.
		if (!callbackInFlight && isRestoring) {
			callbackToSkip++;
		}
		populateSpinner(spinner, spinnerItems);
		rowLayout.addView(spinner, layoutParams);
	}

	/**
	 * Removes row with passed tag label.
	 * @param rowTag
	 */
	private void removeRow(String rowTag) {
		// Finds the row by tag; when nothing matches, no row changes but selectedValue is still
		// cleared.
		View viewToRemove = contentLayout.findViewWithTag(rowTag);
		if (viewToRemove != null) {
			((ViewGroup) viewToRemove.getParent()).removeView(viewToRemove);
			tagToId.remove(rowTag);
			// Gives the id back so the next row reuses it.
			viewIdCounter--;
		}
		contentLayout.refreshDrawableState();
		selectedValue = null;
	}

	/**
	 * Method to check if given row has been already added.
	 * @param rowTag
	 */
	private boolean hasRow(final Object rowTag) {
		return contentLayout.findViewWithTag(rowTag) != null;
	}

	/**
	 * Enable or disable the remember option.
	 * @param spinner
	 * @param shouldEnable
	 */
	private void setValueEnabled(IRITextView spinner,
			boolean shouldEnable) {
		try {
			// The given view gets the text color; disabling also unchecks the remember box and
			// makes it unclickable.
			if (shouldEnable) {
				spinner.setTextColor(getResources().getColor(
						R.color.color_white));
				rememberCheckBox.setClickable(true);
			} else {
				spinner.setTextColor(getResources().getColor(
						R.color.color_button_gray));
				rememberCheckBox.setChecked(false);
				rememberCheckBox.setClickable(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfPlusShelfDetailsSelection", ex.getMessage(),
					ILogManager.LogCategory.ERROR);
			ex.printStackTrace();
		}
	}

	/**
	 * Reset all previous selections by user.
	 */
	private void resetSelections() {
		selectedType = -1;
		selectedOption = -1;
		selectedInches = -1;
		// When a snapshot was taken, the parentId of each cached entry at level 333 is reset to
		// -1.
		if (ShelfLayoutState.snapshotTaken) {
			for (ShelfLookupEntry section : spinnerSelections.values()) {
				if (section != null && section.level == 333) {
					section.parentId = -1;
				}
			}
		}
	}

	/**
	 * Set button enabled or disabled based on the property.
	 * @param ib
	 * @param shouldEnable
	 */
	private void setButtonEnabled(final IRIButton ib,
			final boolean shouldEnable) {
		// Gray text marks the disabled state alongside setEnabled.
		if (shouldEnable) {
			ib.setEnabled(true);
			ib.setTextColor(getResources().getColor(R.color.black_color));
		} else {
			ib.setEnabled(false);
			ib.setTextColor(getResources().getColor(R.color.color_button_gray));
		}
	}

	/**
	 * Set action bar title
	 */
	@Override
	public void resetScanForm() {
		super.resetScanForm();
		// Action bar shows the store name, the store address and "taskNumber - taskName" on three
		// lines.
		scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
		scanForm.height = 60;
		scanForm.line1Text = storeName;
		scanForm.line2Text = storeAddress;
		scanForm.line3Text = (taskNumber + " - " + taskName);
	}

	/**
	 * Inflate current layout.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logAppMessage(getActivity().getApplicationContext(),
				"",
				"ShelfPlusShelfDetailsSelection",
				"Shelf Plus Shelf Details selection screen launched",
				ILogManager.LogCategory.INFO);

		try {
			
			// Inflated with no parent; the controls are found and wired before initViews builds
			// the rows.
			rootView = inflater.inflate(R.layout.shelf_layout, null);
			rememberTextView = (IRITextView) rootView
					.findViewById(R.id.shelf_rememberme_text);
			rememberTextView.setOnClickListener(this);

			rememberCheckBox = (IRICheckBox) rootView
					.findViewById(R.id.shelf_rememberme_checkbox);
			rememberCheckBox.setOnClickListener(this);

			okButton = (IRIButton) rootView.findViewById(R.id.okButton);
			clearButton = (IRIButton) rootView.findViewById(R.id.clearButton);
			setButtonEnabled(okButton, false);
			setButtonEnabled(clearButton, true);

			okButton.setOnClickListener(this);
			clearButton.setOnClickListener(this);

			initViews();
			// The settings icon is hidden when any of these three flags is set.
			if (helpShown || aisleSelectionDone || locationSelected)
				scanForm.settingsIconHidden = true;
			notifySettings(scanForm);
			final GestureDetector gd = new GestureDetector(getActivity(),
					new SwipeListener(this, 8));
			// Every touch on the scroll view goes to the gesture detector, and returning true
			// consumes it.
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gd != null) {
						gd.onTouchEvent(event);
					}
					return true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Header back button click.
	 */
	@Override
	public void onLeftIconClicked() {
		// Back is blocked with a warning while a shelf is being recollected.
		if (locationSelected) {
			showInfoDialog(R.string.shelf_warning_title,
					R.string.shelf_warning_shelf_recollect, null, null)
					.setCanceledOnTouchOutside(false);
		} else {
			super.onLeftIconClicked();
		}
	}

	/**
	 * Click event handler for all views.
	 */
	@Override
	public void onClick(final View v) {
		try {
			switch (v.getId()) {
			case R.id.okButton:
				// Selections are written first because the width hint tested next comes from
				// persistSelections; remember checked with hint 22005 defers to the warning dialog
				// instead of saving.
				persistSelections();
				if (rememberCheckBox.isChecked()
						&& prefs.getWidthHint() == 22005) {
					showRememberWarning();
				} else {
					saveRememberedDetails();
					launchCollectionScreen();
				}
				break;
			case R.id.clearButton:
				// Clear order: reset state and maps, remove all rows, reset the selection fields,
				// then rebuild from the root section.
				clearAll();
				clearViews();
				resetSelections();
				initViews();
				break;
			case R.id.shelf_rememberme_text:
				// setChecked does not run the checkbox's click listener, so the recollect check
				// below is not applied to this toggle.
				rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
				break;
			case R.id.shelf_rememberme_checkbox:
				// Remembering is refused while recollecting.
				if (locationSelected && rememberCheckBox.isChecked()) {
					Toast.makeText(getActivity(),
							R.string.shelf_recollect_addbeforeafter_remember,
							Toast.LENGTH_LONG).show();
					rememberCheckBox.setChecked(false);
				}
				break;
			// Add button of section 22700, whose id is the section id.
			case 22700:
				showInputPopup((String) v.getTag(), null, addButton,
						v.getId());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfPlusShelfDetailsSelection", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Called after creation.
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// A retained instance keeps its fields across configuration changes.
		setRetainInstance(true);
		// Stores the entry and validates it against the section bounds; on success it records
		// inches and enables OK, on failure it clears the entry. Integer.parseInt throws on
		// non-numeric text.
		inputListener = new CalculatorPopup.InputConfirmListener() {

			@Override
			public void onResult(Object model, String newValue) {
				inputModel = (PageInfo) model;
				inputValue = newValue;
				selectedValue = inputValue;
				if (validateInput(Integer.parseInt(newValue),
						inputModel.pageNumber)) {
					applyInches(Integer.parseInt(newValue));
					if (inputValue != null) {
						setButtonEnabled(okButton, true);
					}
				} else {
					inputValue = null;
					selectedValue = null;
				}
			}

		};
		
		new CollectionStatusTask().execute();
		
	}

	/**
	 * Spinner callbacks.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			int spinnerSelectionId = 0;
			// While restoring, the first callbackToSkip callbacks are ignored, so programmatic
			// selections do not rebuild rows.
			if (callbackSkipped < callbackToSkip) {
				callbackSkipped++;
				callbackInFlight = true;
				return;
			}
			Object selectedItem = parent.getSelectedItem();
			if (selectedItem != null) {
				// A change on a row already in the form removes the rows after it, by ids from
				// viewId+1 up to childCount+1. With header 0, spinner 1 and rows 2 and 3, a new
				// choice on spinner 1 tries ids 2 to 5, and the missing ones do nothing.
				if (tagToId.containsKey(parent.getTag())) {
					int viewId = getIdForTag(parent.getTag());
					boolean hasRow = hasRow(findTagById(viewId));
					if (hasRow) {
						int childCount = contentLayout.getChildCount();
						for (int i = viewId + 1; i <= childCount + 1; i++) {
							removeRow(findTagById(i));
						}
					}
				}
				if (spinnerItems.size() >= 0) {
					// The selected text is mapped back to a section id; 0 means no match, and then
					// nothing else in this block runs.
					spinnerSelectionId = findIdByValue((String) parent
							.getSelectedItem());
					if (idToValue != null && spinnerSelectionId != 0) {
						// A choice on spinner 21000 makes the remember option available.
						if (parent.getId() == 21000) {
							setValueEnabled(rememberTextView, true);
						}
						// Loads the chosen child as the next section and remembers it; OK turns
						// off until the chain is complete again.
						loadSectionById(spinnerSelectionId);
						rememberSelection(parent, spinnerSelectionId);
						setButtonEnabled(clearButton, true);
						setButtonEnabled(okButton, false);
						if (currentSection != null) {
							if (spinnerSelectionId == 22690) {
								addSectionRow(currentSection.getLabel(),currentSection.getVarType());
							} else {
								addSectionRow(currentSection.getLabel(),currentSection.getVarType());
							}
							// Records the new section's description under its id as well.
							idToValue.put(currentSection.getVardId(),
									currentSection.getDescription());
						} else if (spinnerSelectionId == 22005
								&& shelfNumber != 1) {
							
							Toast.makeText(getActivity(), R.string.shelf_height_zero_inch_not_allowed_, Toast.LENGTH_SHORT).show();
							populateSpinner(spinner, spinnerItems);
							return;
						}
						// When a snapshot exists, the cached entry for this spinner's id stores
						// the chosen id as parentId.
						if (ShelfLayoutState.snapshotTaken
								&& spinnerSelections != null) {
							if (spinnerSelections.containsKey(parent.getId())) {
								new ShelfLookupEntry();
								spinnerSelections.get(parent.getId()).parentId = spinnerSelectionId;
							}
						}
					}
				}
			}
			// If a section follows, the chain continues and the newest spinner opens when it has
			// several items, except after 22690; otherwise the chain is complete and OK is
			// enabled.
			if (currentSection != null && currentSection.getVardId() != 0) {
				if ((spinnerItems.size() > 1)
						&& spinnerSelectionId != 22690) {
					spinner.performClick();
				}
			} else {
				setButtonEnabled(okButton, true);
			}
			styleSelectedItem(parent);
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onDestroy() {
		// Releases the tone generator that playBeep creates on first use.
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
		super.onDestroy();
	}

	@Override
	public void readExtras(Intent intent) {
		super.readExtras(intent);
		// Shelf number defaults to 1 and the API type to -1 when the extras are absent.
		shelfTitle = intent.getStringExtra("shelftitle");
		sectionTitle = intent.getStringExtra("sectiontitle");
		shelfNumber = intent.getIntExtra("SHELF_NUMBER", 1);
		locationSelected = intent.getBooleanExtra("SHELF_RECOLLECT", false);
		lastLocationId = intent.getIntExtra("SHELF_API_TYPE", -1);
	}

	public void playBeep() {
		try {
			// Created once on the system stream at volume 100 and reused; any failure is ignored
			// so validation goes on.
			if (toneGenerator == null) {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
			}
			toneGenerator.startTone(88);
		} catch (Exception e) {
		}
	}
	
	
}

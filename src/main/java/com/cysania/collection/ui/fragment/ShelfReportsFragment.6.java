package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.config.PageInfo;
import app.task.ShelfCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfRecord2;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.ui.shared.FontManager;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class ShelfReportsFragment.
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private IRITextView firstSpinnerTextView;

	private LinearLayout singleDetailView;

	private IRITextView secondSpinnerTextView;

	/** The both left view. */
	private LinearLayout bothLeftView;

	private IRITextView firstMultiSpinnerTextView;

	/** The both right view. */
	private LinearLayout bothRightView;

	private IRITextView secondMultiSpinnerTextView;

	private IRITextView thirdMultiSpinnerTextView;

	private LinearLayout firstSpinnerLayout;

	private LinearLayout secondSpinnerLayout;

	private LinearLayout firstMultiSpinnerLayout;

	private LinearLayout secondMultiSpinnerLayout;

	private LinearLayout thirdMultiSpinnerLayout;

	/** The second item code. */
	private int secondItemCode;

	/** The footer container. */
	private LinearLayout footerContainer;

	/** The change button. */
	private IRIButton changeButton;

	/** The first item code. */
	private int firstItemCode;

	/** The footer container used when both sides are shown. */
	private LinearLayout optionsLayout;

	/** The delete button. */
	private IRIButton deleteButton;

	private LinearLayout upcSpinnerLayout;

	private LinearLayout upcMultiSpinnerLayout;

	/** The selected code, formatted as "id:value". */
	private String selectedCode;

	/** The both main view. */
	private LinearLayout bothMainView;

	/** The second item name. */
	private String secondItemName;

	/** The first item name. */
	private String firstItemName;

	/** The first spinner. */
	private IRISpinner firstSpinner;

	/** The section type spinner. */
	private IRISpinner sectionTypeSpinner;

	/** The typeface instance. */
	private FontManager typeFaceManager;

	/** The location spinner. */
	private IRISpinner locationSpinner;

	/** The delete radio button. */
	private RadioButton deleteRadioButton;

	/** The delete recollect radio button. */
	private RadioButton deleteRecollectRadioButton;

	/** The multi spinner. */
	private IRISpinner multiSpinner;

	/** The shelf task executed. */
	private TaskInfo shelf;

	/** The selected index. */
	private int selectedIndex;

	/** The active spinner. */
	private IRISpinner activeSpinner;

	/** The current section. */
	private ShelfRecord2 currentSection;

	private IRITextView titleView;

	private ShelfTaskManager shelfTaskManager;

	private IRITextView methodText;

	/** The appearance of the data. */
	private ShelfLayoutState reportState;

	/** Whether dividers are counted per side. */
	private boolean bothTextEnabled;

	private IRITextView labelView;

	private ShelfCounters shelfCounters;

	/** Whether dividers are counted for the left side. */
	private boolean isLeftSide;

	/** The report title view. */
	private IRITextView reportTitleView;

	/** The root view. */
	private View rootView;

	/** The content view. */
	private View contentView;

	/** The footer view. */
	private View footerView;

	/** The dialog title. */
	private IRITextView dialogTitle;

	/** The both middle top view. */
	private View bothMiddleTopView;

	private int activePosition;

	/** The both middle bottom view. */
	private View bothMiddleBottomView;

	/** The dialog message text. */
	private IRITextView dialogMessageText;

	/** The dialog view. */
	private View dialogView;

	private View bothMiddleView;

	private IRITextView beforeText;

	private RelativeLayout upcCollectedLayout;

	private IRITextView afterText;

	/** The detail both layout. */
	private RelativeLayout detailBothLayout;

	/** The collected upc plus task label. */
	private IRITextView collectedUpcPlusTaskLabel;

	/** The collected upc in shelf task count. */
	private IRITextView collectedUpcInShelfTaskCount;

	/** The collected upc in location. */
	private IRITextView collectedUpcInLocationLabel;

	/** The container that holds the dynamic spinners. */
	private LinearLayout spinnerContainer;

	/** The collected upc in location count. */
	private IRITextView collectedUpcInLocationCount;

	/** Number of dynamic spinners added. */
	private int spinnerCount = 0;

	/** The bay filter. */
	private int bayFilter = -1;

	/** The first item selection. */
	private int firstItemSelection = -1;

	/** The second item selection. */
	private int secondItemSelection = -1;

	/** The both selection. */
	private int bothSelection = -1;

	/** The aisle selected index. */
	private int aisleSelectedIndex = -1;

	/** The aisle selected value. */
	private int aisleSelectedValue = -1;

	/** The aisle selected copy. */
	private int aisleSelectedCopy = -1;

	/** The last position. */
	private int lastPosition = -1;

	/** The level sub selection. */
	private int levelSubSelection = -1;

	/** The level detail selection. */
	private int levelDetailSelection = -1;

	/** The left filter. */
	private int leftFilter = -1;

	/** The location selected value. */
	private int locationSelectedValue = -1;

	/** The location selected copy. */
	private int locationSelectedCopy = -1;

	/** The category selected index. */
	private int categorySelectedIndex = -1;

	/** The back filter. */
	private int backFilter = -1;

	/** The category selected copy. */
	private int categorySelectedCopy = -1;

	/** The depth filter. */
	private int depthFilter = -1;

	/** The pending index. */
	private int pendingIndex = -1;

	/** The bottom filter. */
	private int bottomFilter = -1;

	/** The section selected copy. */
	private int sectionSelectedCopy = -1;

	/** Whether the aisle/side selection is shown. */
	private boolean isAisleSideMode = false;

	/** When set, dynamic spinners are not counted. */
	private boolean skipSpinnerCount = false;

	/** The report service. */
	private TaskDataSource reportService = TaskManager.getInstance();

	/** The messageHelper instance */
	protected PageInfo messageHelper = new PageInfo();

	/** The list of section item Ids. */
	private ArrayList<Integer> sectionIds = new ArrayList<>();

	/** The list of aisle Ids. */
	private ArrayList<Integer> aisleIds = new ArrayList<>();

	/** The labels of the location spinner. */
	private ArrayList<String> spinnerLabels = new ArrayList<>();

	/** Dividers added on the left side. */
	private ArrayList<Integer> fixedHeights = new ArrayList<>();

	/** Dividers added on the right side. */
	private ArrayList<Integer> rightFixedHeights = new ArrayList<>();

	/** The map of names to ids. */
	private LinkedHashMap<String, Integer> nameToIdMap = new LinkedHashMap<>();

	/** The map of codes to names. */
	private LinkedHashMap<Integer, String> codeToName = new LinkedHashMap<>();

	/** A map of task ids to adapter indexes for the detail spinner. */
	private LinkedHashMap<String, Integer> mapTaskIdToDetailSpinnerIndex = new LinkedHashMap<>();

	/**
	 * Populate Spinner against given input and select the given position.
	 * 
	 * @param spinner
	 *            the spinner
	 * @param dataList
	 *            the data list
	 * @param selection
	 *            the position to select
	 */
	private void populateSpinner(Spinner spinner, Object[] dataList, int selection) {

		ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
				R.layout.spinner_textview_item, dataList);

		adapter.setDropDownViewResource(R.layout.spinner_custom_textview);

		/** Set the Custom Adapter */
		spinner.setAdapter(adapter);

		// Selection failures are logged and swallowed, and the adapter stays set even when
		// selecting fails.
		try {
			spinner.setSelection(selection);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
					"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
					"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Find the key stored against the given code.
	 * 
	 * @param code
	 *            the code
	 * @param findKey
	 *            true to search the detail spinner index map, false to search
	 *            the name map
	 * @return the key, or null if not found
	 */
	private String findKeyByCode(int code, boolean findKey) {

		Iterator<Map.Entry<String, Integer>> iterator;

		if (findKey) {
			iterator = mapTaskIdToDetailSpinnerIndex.entrySet().iterator();
		} else {
			iterator = nameToIdMap.entrySet().iterator();
		}

		while (iterator.hasNext()) {
			Map.Entry<String, Integer> mapEntry = iterator.next();

			// Insertion order is kept, so when several keys share a code, the first one added is
			// returned.
			if (mapEntry.getValue().intValue() == code) {
				return mapEntry.getKey();
			}
		}
		return null;
	}

	/**
	 * Apply the description color and font to the selected text of the spinner.
	 * 
	 * @param spinner
	 *            the spinner
	 */
	private void styleSpinnerText(IRISpinner spinner) {
		// Child 0 is the view showing the current selection. It is null until the spinner has laid
		// out a child, and then nothing is styled.
		TextView selectedText = (TextView) spinner.getChildAt(0);
		if (selectedText != null) {
			selectedText.setTextColor(getResources().getColor(R.color.shelf_desc_color));
			selectedText.setTypeface(typeFaceManager.getRegularTypeface());
		}
	}

	/**
	 * Gets the detail spinner index of the given key.
	 * 
	 * @param key
	 *            the key
	 * @return the index, or 0 if not found
	 */
	private int getDetailSpinnerIndex(Object key) {
		AbstractMap map = mapTaskIdToDetailSpinnerIndex;
		// A missing key gives 0, the first adapter position, so an unknown task id selects the
		// first item.
		return map != null && map.containsKey(key) ? mapTaskIdToDetailSpinnerIndex.get(key).intValue() : 0;
	}

	/**
	 * Create Divider View
	 * 
	 * @return the divider view
	 */
	private IRITextView createDividerView() {
		/** Create and Add TextView Divider Programatically */
		IRITextView divider = new IRITextView(this.getActivity());

		/** Set the Background Color */
		divider.setBackgroundColor(getResources().getColor(
				R.color.black_color));

		// Full width and 2 pixels high.
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

		// Dividers are recorded only when per-side counting is on. Each divider appends 0 to the
		// left or right list, so the size of each list equals the dividers added on that side.
		if (bothTextEnabled) {

			if (isLeftSide) {
				fixedHeights.add(Integer.valueOf(0));
			} else {
				rightFixedHeights.add(Integer.valueOf(0));
			}
		}

		return divider;
	}

	/**
	 * Select list item.
	 * 
	 * @param values
	 *            the values
	 * @param textValue
	 *            the text value
	 */
	private void selectListItem(ArrayList<String> values, String textValue) {

		int size = values.size();
		// index stays 0 when the list is empty or lacks textValue, so the first item is selected.
		// Because it is never -1, the dropdown is never opened from here.
		int index = 0;

		/** Check if Data is not empty and contains the value */
		if (size > 0 && values.contains(textValue)) {

			/** Iterate throughout the Data List */
			for (int currentNameIndex = 0; currentNameIndex < values.size(); currentNameIndex++) {
				// When labels repeat, the first match wins.
				if (values.get(currentNameIndex).toString().equals(textValue)) {
					index = currentNameIndex;
					break;
				}
			}
		}

		/** Sets the index selected to the spinner data. */
		selectSpinnerItem(activeSpinner, values, index);
	}

	/**
	 * Update footer.
	 * 
	 * @param nextState
	 *            the next state
	 * @param bothNext
	 *            the both next
	 */
	private void updateFooter(boolean nextState, boolean bothNext) {

		/** Reset the Footer Layout Container */
		footerContainer.removeAllViews();
		// Both containers are emptied first, detaching footerView and the buttons from whichever
		// one held them. A view can have only one parent, and adding an attached view again
		// throws.
		optionsLayout.removeAllViews();

		/** Enable the Footer Buttons */
		if (nextState) {

			/** Initialize the Default Buttons & TextViews */
			initFooterButtons();

			if (bothNext) {

				optionsLayout.setVisibility(View.VISIBLE);
				optionsLayout.addView(footerView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {

				/** Set the Footer Layout */
				footerContainer.addView(footerView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

		}

		/** Disable the Footer Buttons */
		else {

			if (bothNext) {

				// In both mode with nextState false, nothing is added and the options area is only
				// hidden; it is shown again once nextState is true.
				optionsLayout.setVisibility(View.GONE);

			}

			else {

				// The change button is always re-enabled here, while the delete button is added
				// with its enabled state untouched.
				footerContainer.addView(changeButton);

				/** Check if Change Button is Not Enabled */
				if (!changeButton.isEnabled()) {

					/** Enable the Change Button */
					changeButton.setEnabled(true);

					/** Set the Font Color to Black */
					changeButton.setTextColor(getResources().getColor(
							R.color.black_color));
				}

				/** Adds a Delete Button to the footerContainer */
				footerContainer.addView(deleteButton);

			}

		}
	}

	/**
	 * Populate detail spinner.
	 * 
	 * @param currentList
	 *            the current list keep the possible combinations for the tasks.
	 */
	private void populateDetailSpinner(ArrayList<String> currentList) {

		ShelfRecord2 section = this.currentSection;
		// Without a current section no spinner is added; otherwise the new spinner starts at
		// position 0.
		if (section != null) {
			addSectionView(section.getLabel(), this.currentSection.getVarType(),
					this.currentSection.getDescription(), this.currentSection.getVardId(),
					currentList, 0);
		}
	}

	/**
	 * Populate a spinner with integer values.
	 * 
	 * @param spinner
	 *            the spinner
	 * @param values
	 *            the values
	 * @param restoreSelection
	 *            true to select the stored index instead of opening the
	 *            dropdown
	 */
	private void populateIntegerSpinner(Spinner spinner, ArrayList<Integer> values, boolean restoreSelection) {

		ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
				R.layout.spinner_textview_item, values);
		adapter.setDropDownViewResource(R.layout.spinner_custom_textview);

		spinner.setAdapter(adapter);

		// A single value is selected automatically. With more values the dropdown opens for the
		// user, unless a stored selection is to be restored.
		if (values.size() == 1) {
			try {
				spinner.setSelection(values.size() - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
			}
		} else if (!restoreSelection) {
			spinner.performClick();
		}

		// Runs after the single-value case, so selectedIndex overrides it when restoreSelection is
		// true.
		if (restoreSelection) {
			spinner.setSelection(selectedIndex);
		}
	}

	/**
	 * Gets the max detail child count.
	 * 
	 * @return the max detail child count
	 */
	private int getMaxDetailChildCount() {

		int rightBothChild;
		int leftBothChild;
		int result;

		/** Both Right Children Count */
		rightBothChild = bothRightView.getChildCount();

		/** Both Left Children Count */
		leftBothChild = bothLeftView.getChildCount();

		// The taller of the two columns, counted in child views.
		result = Math.max(rightBothChild, leftBothChild);

		return result;
	}

	/**
	 * Prepares the report dialog view and sets it on the given builder.
	 * 
	 * @param alert
	 *            the alert
	 * @param titleText
	 *            the title text
	 * @param pausedMsg
	 *            unused
	 * @param startedMsg
	 *            unused
	 * @param stoppedMsg
	 *            unused
	 */
	@SuppressLint("InflateParams")
	private void showReportDialog(AlertDialog.Builder alert,
			String titleText, String pausedMsg, String startedMsg,
			String stoppedMsg) {

		initRadioDialog();

		dialogTitle.setText(titleText);

		// Only the before and after texts are shown; the message line is hidden.
		dialogMessageText.setVisibility(View.GONE);

		beforeText.setText(getResources().getString(
				R.string.report_dialog_aisle_unnum_side_txt));
		afterText.setText(getResources().getString(
				R.string.report_dialog_aisle_location_txt));

		// Links the two radio buttons before the view is handed to the builder.
		bindDisplayToggle(deleteRadioButton, deleteRecollectRadioButton);

		alert.setView(dialogView);
	}

	/**
	 * Gets the boolean flag.
	 * 
	 * @param key
	 *            the key
	 * @param flagList
	 *            the flag list
	 * @return the boolean flag
	 */
	private boolean getBooleanFlag(int key, LinkedHashMap<Integer, Boolean> flagList) {

		for (Map.Entry<Integer, Boolean> entry : flagList.entrySet()) {

			// A key that is not in the map yields false.
			if (entry.getKey().intValue() == key) {
				return entry.getValue().booleanValue();
			}
		}

		return false;
	}

	/**
	 * Populate UPC spinner.
	 */
	private void populateUpcSpinner() {

		ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
				R.layout.spinner_textview_item, spinnerLabels);
		adapter.setDropDownViewResource(R.layout.spinner_custom_textview);

		locationSpinner.setAdapter(adapter);

		// A single label is selected automatically; with several, nothing is selected or opened
		// here.
		if (spinnerLabels.size() == 1) {

			try {
				locationSpinner.setSelection(spinnerLabels.size() - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
			}

		}

	}

	/**
	 * Gets the selected value.
	 * 
	 * @return the part of the selected code after the colon, or "" if none
	 */
	private String extractSelectedValue() {

		String[] splittedString;
		String result;

		/** Checks if selectedCode string is not null */
		if (selectedCode != null) {

			splittedString = selectedCode.split(":");
			// selectedCode must hold a colon with text after it. "12:Left" gives "Left", but "12"
			// or "12:" split into a single element, so indexing [1] throws instead of returning.
			result = splittedString[1];
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * Sets the selection of the given spinner.
	 * 
	 * @param spinner
	 *            the spinner
	 * @param listData
	 *            the list data
	 * @param position
	 *            the position, -1 opens the dropdown
	 */
	private void selectSpinnerItem(IRISpinner spinner,
			ArrayList<String> listData, int position) {
		// Failures from setSelection or performClick are logged, not rethrown.
		try {
			// With two or more items, -1 opens the dropdown and any other position is selected.
			if (listData.size() > 1) {

				if (position == -1) {
					spinner.performClick();
				} else {
					spinner.setSelection(position);
				}

			} else {
				// With one item this selects index 0; with an empty list it passes -1.
				spinner.setSelection(listData.size() - 1);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
					"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
					"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Extract value after colon.
	 * 
	 * @param value
	 *            the value
	 * @return the string, or "" if value is null
	 */
	private String extractValueAfterColon(String value) {
		// Same rule as extractSelectedValue: "7:Front" gives "Front", while a value with nothing
		// after a colon throws rather than returning "".
		return value != null ? value.split(":")[1] : "";
	}

	/**
	 * Find the code stored against the given name.
	 * 
	 * @param description
	 *            the description
	 * @return the code, or 0 if not found
	 */
	private int findCodeByName(String description) {

		for (Map.Entry<Integer, String> entry : codeToName.entrySet()) {
			/** check if both value and description are same */
			if (entry.getValue() == description) {
				return entry.getKey();
			}
		}

		// 0 also means "not found", so a stored code of 0 cannot be told apart from a name that
		// has no entry.
		return 0;
	}

	/**
	 * Load data to spinners and UI from file when there is any navigation from
	 * graphics to report screen.
	 * 
	 * @param selectedValue
	 *            the selected value
	 */
	private void loadReportData(String selectedValue) {

		// Cleared before the fetch so that a null result does not leave the previous counters in
		// place.
		shelfCounters = null;

		/** Get the Executed Data from TaskData */
		ShelfCounters counters = this.reportService.getShelfCounters(
				getActivity().getApplicationContext(), this.shelf, this.reportState);
		shelfCounters = counters;

		// With no counters nothing else changes, and the spinners keep their current content.
		if (counters == null) {
			return;
		}

		// Both the visible and enabled modes switch to the aisle/side layout, with visible taking
		// precedence. Otherwise the item spinners and the section chain are restored.
		if (counters.isVisible()) {

			/** Enable the Both i.e. AisleSide Selection */
			isAisleSideMode = true;

			/** Hide Spinner Layout */
			firstSpinner.setVisibility(View.GONE);
			sectionTypeSpinner.setVisibility(View.GONE);
			this.titleView.setVisibility(View.GONE);
			methodText.setVisibility(View.GONE);
			// Only the visible mode hides labelView.
			labelView.setVisibility(View.GONE);

			ArrayList<String> currentListF = loadSectionNames(10200, false, true);

			if (this.currentSection != null) {

				populateDetailSpinner(currentListF);

				// -1 means no focus index is stored; in that case the stored selected index, if
				// any, chooses the item.
				if (shelfCounters.getFocusIndex() != -1) {

					selectListItem(currentListF, shelfTaskManager.getTaskById(11150).getLabel());

					// The returned list is not used; only the effect of the call matters before
					// the spinner below is added.
					loadSectionNames(11150, false, true);

					ShelfRecord2 section = this.currentSection;
					if (section != null) {
						String label = section.getLabel();
						int varType = this.currentSection.getVarType();
						ShelfRecord2 current = this.currentSection;
						// The saved focus index becomes the initial position of the new spinner.
						addSectionView(label, varType, current.descriptionText, current.vardId,
								null, shelfCounters.getFocusIndex());

						/** Set the Aisle Selected Copy */
						aisleSelectedCopy = shelfCounters.getFocusIndex();
					}

				} else if (shelfCounters.getSelectedIndex() != -1) {

					selectListItem(currentListF,
							shelfTaskManager.getTaskById(shelfCounters.getSelectedIndex()).getLabel());
				}
			}

		} else if (shelfCounters.isEnabled()) {

			isAisleSideMode = true;

			/** Hide Spinner Layout */
			firstSpinner.setVisibility(View.GONE);
			sectionTypeSpinner.setVisibility(View.GONE);
			this.titleView.setVisibility(View.GONE);
			methodText.setVisibility(View.GONE);

			ArrayList<String> currentListH = loadSectionNames(11200, false, true);

			if (this.currentSection != null) {

				populateDetailSpinner(currentListH);

				if (shelfCounters.getEndOffset() != -1) {
					selectListItem(currentListH,
							shelfTaskManager.getTaskById(shelfCounters.getEndOffset()).getLabel());
				}
			}

		} else {

			/** The labels of second item necessary for spinner */
			ArrayList<String> sectionTypeItemListLabels = new ArrayList<>();

			/** The labels of first item necessary for spinner */
			ArrayList<String> itemListLabels = new ArrayList<>();

			// -1 means no item is stored. The label list then stays empty, and populateSpinner
			// receives an empty array.
			if (shelfCounters.getPageIndex() != -1) {

				/** Get the First Item Name and Id */
				firstItemName = shelfTaskManager.getTaskById(shelfCounters.getPageIndex()).getLabel();
				firstItemCode = shelfTaskManager.getTaskById(shelfCounters.getPageIndex()).getItemCode();
				itemListLabels.add(firstItemName);
			}

			if (shelfCounters.getItemCount() != -1) {

				/** Get the Second Item Name and Id */
				secondItemName = shelfTaskManager.getTaskById(shelfCounters.getItemCount()).getLabel();
				secondItemCode = shelfTaskManager.getTaskById(shelfCounters.getItemCount()).getItemCode();
				sectionTypeItemListLabels.add(secondItemName);
			}

			// The item codes are copied even when the counters held no index, so they keep
			// whatever value an earlier call or the default left in the fields.
			firstItemSelection = firstItemCode;
			secondItemSelection = secondItemCode;

			populateSpinner(firstSpinner, itemListLabels.toArray(), 0);
			populateSpinner(sectionTypeSpinner, sectionTypeItemListLabels.toArray(), 0);

			ArrayList<String> currentList;
			// Only 11930 gets its own list; every other first item code loads 11960.
			if (firstItemSelection == 11930) {
				currentList = loadSectionNames(11930, false, false);
			} else {
				currentList = loadSectionNames(11960, false, false);
			}

			populateDetailSpinner(currentList);

			/** Set the Spinner Options Selection */
			applyFilterState2(shelfCounters);

			// Walks the section chain, adding one spinner per step. It stops when currentSection
			// becomes null, or when section 16000 is reached while the anchor row is 5000. Any
			// exception ends the walk and keeps the spinners built so far.
			try {

				/** Iterate Throughout the Items */
				while (true) {

					ShelfRecord2 section = this.currentSection;
					if (section == null) {
						return;
					}

					if (section.vardId == 16000 && this.reportState.getAnchorRow() == 5000) {
						return;
					}

					TaskDataSource service = this.reportService;
					Activity activity = getActivity();
					TaskInfo task = this.shelf;
					ShelfLayoutState state = this.reportState;
					int nextId = service.getNextSectionId(activity, task, state,
							state.getPaddingTop(), this.currentSection.hint);

					/** No Value Found */
					if (nextId == -1) {

						// A section with no stored next id is resolved here. A fixed item is
						// selected and its list loaded, the spinner is added at the saved counter
						// position, that position is copied to the matching field, and a fixed
						// follow-up id drives the next round.
						switch (this.currentSection.vardId) {
						case 14000: {
							selectListItem(currentList, shelfTaskManager.getTaskById(14800).getLabel());
							loadSectionNames(14800, false, false);
							String label = this.currentSection.getLabel();
							int varType = this.currentSection.getVarType();
							ShelfRecord2 current = this.currentSection;
							addSectionView(label, varType, current.descriptionText, current.vardId,
									null, shelfCounters.getMode());
							levelDetailSelection = shelfCounters.getMode();
							nextId = 14825;
							break;
						}

						case 15000: {
							selectListItem(currentList, shelfTaskManager.getTaskById(15480).getLabel());
							loadSectionNames(15480, false, false);
							String label = this.currentSection.getLabel();
							int varType = this.currentSection.getVarType();
							ShelfRecord2 current = this.currentSection;
							addSectionView(label, varType, current.descriptionText, current.vardId,
									null, shelfCounters.getStatus());
							locationSelectedCopy = shelfCounters.getStatus();
							nextId = 15490;
							break;
						}

						case 15500: {
							selectListItem(currentList, shelfTaskManager.getTaskById(15990).getLabel());
							loadSectionNames(15990, false, false);
							String label = this.currentSection.getLabel();
							int varType = this.currentSection.getVarType();
							ShelfRecord2 current = this.currentSection;
							addSectionView(label, varType, current.descriptionText, current.vardId,
									null, shelfCounters.getLevel());
							categorySelectedCopy = shelfCounters.getLevel();
							nextId = 15995;
							break;
						}

						case 16500: {
							selectListItem(currentList, shelfTaskManager.getTaskById(16900).getLabel());
							loadSectionNames(16900, false, false);
							String label = this.currentSection.getLabel();
							int varType = this.currentSection.getVarType();
							ShelfRecord2 current = this.currentSection;
							addSectionView(label, varType, current.descriptionText, current.vardId,
									null, shelfCounters.getHeight());
							sectionSelectedCopy = shelfCounters.getHeight();
							nextId = 16910;
							break;
						}

						// Other sections keep nextId at -1, and that -1 is passed to
						// loadSectionNames as it stands.
						default:
							break;
						}

						currentList = loadSectionNames(nextId, false, false);
						populateDetailSpinner(currentList);
						// Skips the lookup below, since nextId has already been consumed for this
						// round.
						continue;
					}

					/** Value Found */
					if (shelfTaskManager.getTaskById(nextId) != null) {
						selectListItem(currentList, shelfTaskManager.getTaskById(nextId).getLabel());
						currentList = loadSectionNames(nextId, false, false);
						populateDetailSpinner(currentList);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds a new spinner for the current section to the spinner container.
	 * 
	 * @param sectionNames
	 *            the section names
	 * @param tag
	 *            the tag of the spinner
	 */
	@SuppressLint("NewApi")
	private void addDynamicSpinner(ArrayList<String> sectionNames, String tag) {

		// The field always points at the newest spinner. Earlier spinners stay in the container,
		// and selectListItem acts only on this one.
		activeSpinner = new IRISpinner(getActivity());
		activeSpinner.setPrompt(getResources().getString(R.string.select_item));
		activeSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);
		activeSpinner.setTag(tag);
		// The spinner id is the section's vardId, and selectSpinnerPosition switches on that id,
		// so currentSection must be set before this call.
		activeSpinner.setId(currentSection.vardId);
		activeSpinner.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		activeSpinner.setOnItemSelectedListener(itemListener);

		// With skipSpinnerCount set, the spinner is still added but is not counted.
		if (!skipSpinnerCount) {
			spinnerCount++;
		}

		populateSectionSpinner(activeSpinner, sectionNames, false, true);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		activeSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);

		spinnerContainer.addView(activeSpinner, params);
	}

	/**
	 * Get the Id of the Controls and initialise the data sources.
	 */
	private void bindViews() {
		// Loaded first because the count labels below take its bold typeface.
		typeFaceManager = FontManager.getInstance(getActivity());
		upcCollectedLayout = (RelativeLayout) rootView.findViewById(R.id.shelfReportUpcCollectedLayout);
		detailBothLayout = (RelativeLayout) rootView.findViewById(R.id.shelfReportDetailBothLayout);
		upcSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.shelfReportUpcSpinnerLayout);
		upcMultiSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.shelfReportUpcMultiSpinnerLayout);
		singleDetailView = (LinearLayout) rootView.findViewById(R.id.shelfReportDetailSingleView);
		bothLeftView = (LinearLayout) rootView.findViewById(R.id.shelfReportDetailBothLeftView);
		bothRightView = (LinearLayout) rootView.findViewById(R.id.shelfReportDetailBothRightView);
		firstSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.firstSpinnerLayout);
		secondSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.secondSpinnerLayout);
		firstMultiSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.firstMultiSpinnerLayout);
		secondMultiSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.secondMultiSpinnerLayout);
		thirdMultiSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.thirdMultiSpinnerLayout);
		footerContainer = (LinearLayout) rootView.findViewById(R.id.footerContainer);
		optionsLayout = (LinearLayout) rootView.findViewById(R.id.bothfooterContainer);
		bothMainView = (LinearLayout) rootView.findViewById(R.id.shelfReportDetailBothMainView);
		collectedUpcPlusTaskLabel = (IRITextView) rootView.findViewById(R.id.collectedUpcInShelfPlusTask);
		collectedUpcInShelfTaskCount = (IRITextView) rootView.findViewById(R.id.collectedUpcInShelfTaskCount);
		collectedUpcInShelfTaskCount.setTypeface(typeFaceManager.getBoldTypeface());
		collectedUpcInLocationLabel = (IRITextView) rootView.findViewById(R.id.collectedUpcInLocation);
		collectedUpcInLocationCount = (IRITextView) rootView.findViewById(R.id.collectedUpcInLocationCount);
		collectedUpcInLocationCount.setTypeface(typeFaceManager.getBoldTypeface());
		firstSpinnerTextView = (IRITextView) rootView.findViewById(R.id.firstSpinnerTextView);
		secondSpinnerTextView = (IRITextView) rootView.findViewById(R.id.secondSpinnerTextView);
		firstMultiSpinnerTextView = (IRITextView) rootView.findViewById(R.id.firstMultiSpinnerTextView);
		secondMultiSpinnerTextView = (IRITextView) rootView.findViewById(R.id.secondMultiSpinnerTextView);
		thirdMultiSpinnerTextView = (IRITextView) rootView.findViewById(R.id.thirdMultiSpinnerTextView);
		changeButton = (IRIButton) rootView.findViewById(R.id.sideOrLocationChangeButton);
		deleteButton = (IRIButton) rootView.findViewById(R.id.sideOrLocationDeleteButton);
		bothMiddleView = rootView.findViewById(R.id.shelfReportDetailBothMiddleView);
		bothMiddleTopView = rootView.findViewById(R.id.shelfReportDetailBothMiddleTopView);
		bothMiddleBottomView = rootView.findViewById(R.id.shelfReportDetailBothMiddleBottomView);
		// Both footer buttons start disabled; updateFooter enables the change button later.
		setButtonEnabled(changeButton, false);
		setButtonEnabled(deleteButton, false);
		changeButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		singleDetailView.setOnClickListener(this);
		initReportLayouts();
		shelfTaskManager = ShelfTaskManager.getInstance();
		reportState = ShelfLayoutState.getInstance();
		initSectionData();
		// -1 marks that no position is active yet.
		activePosition = -1;
	}

	/**
	 * Store the selected position of the given spinner.
	 * 
	 * @param parent
	 *            the spinner
	 * @param position
	 *            the selected value
	 */
	private void selectSpinnerPosition(AdapterView<?> parent, int position) {

		// Selections on the 10100 spinner are not stored.
		if (parent.getId() != 10100) {

			switch (parent.getId()) {
			case 10210:
				// A new aisle choice clears the stored value and copy that belonged to the
				// previous choice.
				aisleSelectedIndex = position;
				aisleSelectedValue = -1;
				aisleSelectedCopy = -1;
				break;

			case 11210:
				bayFilter = position;
				break;

			case 11900:
				firstItemSelection = position;
				break;

			case 12000:
				// Changing the second item clears the both selection that depended on it.
				secondItemSelection = position;
				bothSelection = -1;
				break;

			case 12250:
				bothSelection = position;
				break;

			case 14000:
				// Position 14800 leaves all three fields unchanged. Any other position is stored
				// and clears the level sub and detail selections.
				if (position != 14800) {
					lastPosition = position;
					levelSubSelection = -1;
					levelDetailSelection = -1;
				}
				break;

			case 15000:
				// Same rule as 14000: position 15480 leaves the fields unchanged.
				if (position != 15480) {
					leftFilter = position;
					locationSelectedValue = -1;
					locationSelectedCopy = -1;
				}
				break;

			case 15500:
				// Same rule: position 15990 leaves the fields unchanged.
				if (position != 15990) {
					categorySelectedIndex = position;
					backFilter = -1;
					categorySelectedCopy = -1;
				}
				break;

			case 16000:
				depthFilter = position;
				break;

			case 16500:
				// Same rule: position 16900 leaves the fields unchanged.
				if (position != 16900) {
					pendingIndex = position;
					bottomFilter = -1;
					sectionSelectedCopy = -1;
				}
				break;

			default:
				break;
			}
		}
	}
}

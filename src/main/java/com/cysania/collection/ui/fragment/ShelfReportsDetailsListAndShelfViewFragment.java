/*
 * Shows the collected shelves of one section in two tabs and lets the user delete, recollect,
 * resequence, add or change shelves. In the shelf tab each shelf is a ShelfUpcListView plus a
 * header row in shelfListContainer; the list tab is an ExpandableListView fed by
 * ShelfGroupAdapter. loadShelfData fills shelfLabels ("SHELF n") and shelfUpcMap from
 * TaskDataSource, and a selection is the setChecked flag on each ShelfUPCData entry. Footer
 * buttons open dialogs built by buildConfirmDialog, whose request tag picks the layout; their Yes
 * listeners run the data calls and then rebuild the views or open a shelf activity. The change
 * dialog builds a chain of spinner rows from ShelfTaskManager records, and restoreSelectionState
 * copies the chosen values into the shared ShelfLayoutState singleton before the update is saved.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.ShelfGroupAdapter;
import app.adapters.ShelfReportAdapter;
import app.adapters.ShelfUpcListView;
import app.config.DisplaySettings;
import app.config.PageInfo;
import app.camera.CategoryManager;
import app.task.CollectionRecord;
import app.task.ShelfCounters;
import app.task.ShelfCursor;
import app.task.ShelfLayoutState;
import app.task.ShelfLookupEntry;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.ShelfUpcBuffer;
import app.task.ShelfTaskData;
import app.task.TaskDataSource;
import app.task.TaskManager;
import app.task.TaskInfo;
import app.ui.shared.CalculatorPopup;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfActivity;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShelfReportsDetailsListAndShelfViewFragment extends BaseShelfCollectionScreenFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * rowLayout is the row under construction in the change dialog; createSectionRow replaces it,
	 * the add* helpers append to it, and addSectionViews adds it to dynamicContainer, the dialog's
	 * row holder.
	 */
	private LinearLayout rowLayout, dynamicContainer;
	private LinearLayout.LayoutParams cellLayoutParams;
	private IRITextView sectionDialogTitleView, sectionTypeView, methodTextView, dialogHeaderView;
	private IRITextView sectionNoteView, sectionNumberView, sectionNumberTitleView;
	private IRISpinner sectionSpinner, weekSpinner, sectionTypeSpinner;
	/**
	 * Option list last loaded for the change dialog; reloadSections reassigns it as it walks down
	 * the chain, and the spinner listener refills sectionSpinner from it when it rejects a choice.
	 */
	private ArrayList<String> sectionOptions;
	/**
	 * The (+) image of the latest count row; its id is the record's vardId and its tag the
	 * record's description, which onClick passes to showInputPopup as the popup title.
	 */
	private ImageView addButton;
	private IRITextView countTextView;
	private RelativeLayout footerLayout;
	private RelativeLayout deleteLayout, shelfRowView;
	private View sectionDialogView, rootView, shelfTabView, listTabView;
	private TextView shelfTabLabel, listTabLabel, shelfTitleView;
	/**
	 * Handed to every new CalculatorPopup, then replaced by the holder that the popup passes back
	 * in onResult.
	 */
	private PageInfo inputHolder = new PageInfo();
	private CalculatorPopup.InputConfirmListener inputListener = null;
	private CalculatorPopup inputPopup = null;
	/**
	 * Text last confirmed in the calculator; validateShelfInput writes it into countTextView when
	 * the value is accepted and the listener clears it when it is not.
	 */
	private String pendingInputValue = null;
	/**
	 * Value preloaded into the popup's result field; set from the stored row count when the change
	 * dialog opens, and cleared each time a new (+) button is added.
	 */
	private String pendingInputHint = null;
	/**
	 * shelfViewActive is true while the shelf tab is shown and decides whether shelfNumber - 1 or
	 * selectedGroupIndex names the shelf being edited; inputPopupRequested makes addSectionViews
	 * open the calculator at once for a count row.
	 */
	private boolean shelfViewActive = false, inputPopupRequested = false;
	private LinearLayout shelfListContainer, footerContainer;
	private RelativeLayout shelfViewLayout, listViewLayout;
	/**
	 * Single data source for every shelf query and update below; most of its calls read the shelf
	 * chosen by shelfSelectionState, so callers set the background index first.
	 */
	private TaskDataSource shelfDataService = TaskManager.getInstance();
	private FontManager typefaces;
	private ShelfGroupAdapter shelfGroupAdapter;
	private ShelfReportAdapter upcAdapter;
	/**
	 * Labels in the order of shelfIds; list positions double as group positions, so position
	 * shelfNumber - 1 is expected to hold "SHELF shelfNumber".
	 */
	private List<String> shelfLabels = new ArrayList<String>();
	/**
	 * Shelf numbers of the section as returned by getShelfNumbers, including shelves whose UPC
	 * list came back null; showAddSectionDialog counts these.
	 */
	private ArrayList<Integer> shelfIds = new ArrayList<Integer>();
	private ExpandableListView groupListView;
	/**
	 * Maps each label to its UPC list; loops pair index i of shelfLabels with this map for i below
	 * the map size, so both must stay in step when shelves are removed.
	 */
	private HashMap<String, List<ShelfUPCData>> shelfUpcMap;
	private List<ShelfUPCData> currentShelfUpcs;
	private ShelfUpcListView upcListView;
	/**
	 * Mode flags set by the footer clicks and the delete dialog radios; showDeleteConfirmation
	 * tests deleteUpcMode, then resequenceMode, then recollectMode, and buildDialogMessage and
	 * openShelfActivity read the add, delete and change modes.
	 */
	private boolean deleteUpcMode = false, recollectMode = false,
			resequenceMode = false, isShelfSelected = false, hasAisleBreak,
			isGroupOpen = false, addShelfMode = false, deleteShelfMode = false, changeNonDetailMode = false;
	private CollectionRecord upcDraft;
	/**
	 * selectedGroupIndex is the zero-based shelf position used in the list tab; selectedUpcCount
	 * is shown on the tapped header; loadedShelfCount is compared with the limits; popupYOffset is
	 * read later by the delayed popup Runnable.
	 */
	private int selectedGroupIndex = 0, selectedUpcCount, loadedShelfCount = 0, popupYOffset = 0;
	/**
	 * The "SHELF n" part of the tag of the view last clicked or tapped.
	 */
	private String selectedTag = null;
	/**
	 * Both lookups hold ShelfTaskManager.getInstance(); shelfTypeLookup is assigned in
	 * createContentView, while shelfLimitLookup is ready at construction.
	 */
	private ShelfTaskManager shelfTypeLookup;
	private ShelfTaskManager shelfLimitLookup = ShelfTaskManager.getInstance();
	private Button confirmButton, cancelButton;
	private IRIButton addSectionButton, deleteButton, changeSectionButton, deleteShelfButton;
	/**
	 * softLimitShown is true while a limit dialog is open so a hard limit error is not stacked on
	 * it; addBeforeSelected records which add-position radio was chosen.
	 */
	private boolean softLimitShown, addBeforeSelected;
	private RadioButton recollectRadio, deleteRadio;
	/**
	 * -1 means no value; applyShelfUpdateInfo and the spinner listener set them,
	 * restoreSelectionState copies the ones that are not -1 into the layout state, and
	 * pendingTypeSelection and pendingSelection are kept so that at most one of them is set.
	 */
	private int pendingNumberType = -1, pendingTypeSelection = -1, pendingSelection = -1;
	/**
	 * Cached lookup entries keyed by spinner id; the spinner listener updates an entry's parentId
	 * while a layout snapshot exists.
	 */
	private HashMap<Integer, ShelfLookupEntry> slotStates = ShelfLookupEntry.getCacheById();
	private View radioDialogView;
	/**
	 * Shared singleton that names the shelf and section for data calls; methods set its background
	 * index just before each query, so its value depends on the last caller.
	 */
	ShelfLayoutState shelfSelectionState = ShelfLayoutState.getInstance();
	private ShelfCounters shelfDetailData;
	private int shelfNumber = 0, shelfType = 0;
	private ShelfUpcBuffer shelfUpdateInfo;
	private ShelfTaskData currentShelfRecord;
	/**
	 * Armed by setActionBarIcon when it shows the matching icon and cleared by
	 * onRightButtonClicked after acting, so the right button alternates between expand and
	 * collapse.
	 */
	private boolean expandAllPending = false, collapseAllPending = false;
	private ShelfTaskElement shelfLimits;
	private int minValue, maxValue;
	private AlertDialog loadingDialog = null;
	private ToneGenerator toneGenie = null;
	/**
	 * One-shot flag: showAddSectionDialog sets it before showing the zero-height error, and
	 * setupSectionChoiceDialog clears it after enlarging the message view.
	 */
	private boolean firstShelfZeroHeightError = false;
	/**
	 * shelfNameByIndex maps record vardIds to descriptions as loadSectionOptions loads them;
	 * shelfIndexByName maps row tags to row ids as registerSectionRow adds rows.
	 */
	private LinkedHashMap<Integer, String> shelfNameByIndex = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<String, Integer> shelfIndexByName = new LinkedHashMap<String, Integer>();	
	/**
	 * Next row id to hand out; removeSectionRow decrements it and clearSelectionMaps resets it to
	 * 0.
	 */
	private int shelfCount = 0;
	private IRITextView dialogMessageView, dialogQuestionView, deleteButtonTextView, recollectButtonTextView;
	private IRITextView  dialogTitleView, selectedUpcCountView;
	/**
	 * Counters that let the spinner listener ignore the selection events fired while spinners are
	 * filled: addSectionSpinner raises the expected count, the listener counts what it swallows,
	 * and both dialog buttons reset all three.
	 */
	private boolean suppressSpinnerEvent = false;
	private int expectedSpinnerEvents = 0;
	private int spinnerEventsSeen = 0;
	/**
	 * Children of the record last loaded by loadSectionOptions.
	 */
	private List<ShelfTaskData> shelfRecords;
		
	/**
	 * Check the loaded shelf count against the soft and hard limits before a shelf is added.
	 */
	private void validateShelfCount() {
		// Entry point for the Add shelf button; it decides whether the add dialog opens directly,
		// after a soft-limit warning, or not at all because the hard limit is reached.
		try {

			// The limits record is looked up before the null check, so shelfLimits is refreshed
			// even when there is no shelf data yet.
			shelfLimits = shelfLimitLookup.getTaskById(20000);

			if (shelfUpcMap == null) {
				return;
			}

			// Counts only shelves present in shelfUpcMap; showAddSectionDialog checks the limit
			// again later against shelfIds instead.
			loadedShelfCount = shelfUpcMap.size();

			// The hard limit is reached: show the limit error unless a warning is already shown
			if (loadedShelfCount == shelfLimits.getHardCheck()) {
				
				if (!softLimitShown) {
					showShelfLimitError();
				}

			} else if (loadedShelfCount >= shelfLimits.getSoftCheck()
					&& loadedShelfCount < shelfLimits.getHardCheck()) {
				// The outer test already holds the count in [soft, hard), so this reduces to count
				// < soft + 3. With soft 10 and hard 20: counts 10 to 12 play the tone and warn, 13
				// to 19 open the add dialog directly, and 20 shows the hard limit error.
				if (!(loadedShelfCount >= shelfLimits.getSoftCheck()
							&& loadedShelfCount < shelfLimits.getSoftCheck()+3)) {

					showAddSectionDialog();
					return;
				}

				// The warning's OK button calls showAddSectionDialog itself, so here the dialog
				// opens only through the warning.
				playErrorTone();
				showSoftLimitWarning();

			} else {

				// Reached for counts below the soft limit and, as the branches are written, for
				// counts above the hard limit, which then meet the hard limit check inside the add
				// dialog's Yes listener.
				showAddSectionDialog();
			}
			
		} catch (Exception e) {

			// Errors are only logged; the user sees no dialog in that case.
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Configure the dialog shown when Delete button is clicked. The dialog contains message and radio button for Delete and
	 * ReCollect options.
	 * 
	 * @param title
	 *            Holds the dialog title
	 * @param msg
	 *            Holds the dialog message
	 * @param positiveText
	 *            Holds positive button's text
	 * @param negativeText
	 *            Holds negative button's text
	 */
	private void setupDeleteChoiceDialog(AlertDialog.Builder builder, String title,
			String msg, String positiveText, String negativeText) {

		// Builds the view of a tag 1 dialog; buildConfirmDialog passes its middle_message and
		// customViewId here as positiveText and negativeText.
		try {

			inflateRadioDialogViews();
			setDeleteRadioListeners(deleteRadio, recollectRadio);
			dialogTitleView.setText(title);
			dialogMessageView.setText(msg);
			
			// With a whole shelf selected the first radio is labelled for delete-and-resequence,
			// otherwise for plain delete; the radio listeners set the matching flags.
			if (resequenceMode) {
				
				deleteButtonTextView.setText(getActivity()
						.getResources()
						.getString(
								R.string.report_delete_resequence_text));
				
			} else {
				
				deleteButtonTextView.setText(getActivity()
						.getResources()
						.getString(
								R.string.report_delete_btn));	
			}
			
			// The builder takes the freshly inflated view; inflateRadioDialogViews repoints all
			// the dialog fields at it first, so the texts above land in this dialog.
			builder.setView(radioDialogView);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Clear the section views and refreshes the same
	 */
	private void clearSectionViews() {

		dynamicContainer.removeAllViews();
		dynamicContainer.refreshDrawableState();
	}

	/**
	 * Configure the dialog shown when the user clicks the Add shelf button. The dialog contains message and radio button for specifying the 
	 * position of adding a shelf. 
	 * 
	 * @param title
	 *            Holds the dialog title
	 * @param msg
	 *            Holds the dialog message
	 * @param positiveText
	 *            Holds positive button's text
	 * @param negativeText
	 *            Holds negative button's text
	 */
	@SuppressLint("InflateParams")
	private void setupAddShelfDialog(AlertDialog.Builder builder, String title, String msg,
			String positiveText, String negativeText) {

		// Reuses the delete-choice layout for the position question: the first radio means add
		// before the selected shelf, the second add after, and setAddPositionListeners stores the
		// choice in addBeforeSelected.
		try {

			inflateRadioDialogViews();
			dialogTitleView.setText(title);
			dialogMessageView.setText(msg);
			dialogQuestionView
					.setText(getResources()
							.getString(
									R.string.report_shelf_add_question));
			deleteButtonTextView
					.setText(getResources()
							.getString(
									R.string.report_add_brfore_text));
			recollectButtonTextView
					.setText(getResources()
							.getString(
									R.string.report_add_after_text));
			// Listeners are attached after the labels are set; checking either radio enables the
			// confirm button, which tag 18 dialogs start with disabled.
			setAddPositionListeners(deleteRadio, recollectRadio);
			builder.setView(radioDialogView);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Clear the maps that associate section names with their numeric indexes 
	 */
	private void clearSelectionMaps() {

		// Called together with clearSectionViews from both change dialog buttons so the next
		// dialog starts with empty row maps.
		shelfIndexByName.clear();
		shelfNameByIndex.clear();
		// Resetting the counter makes the first row of the next dialog get id 0 again.
		shelfCount = 0;
	}

	/**
	 * Set a spinner selection to a specified index if the list size is greater 
	 * than one, otherwise select the last entry
	 *
	 * @param spinner
	 *            the spinner to update
	 * @param list
	 *            the current list of spinner values
	 * @param targetIndex
	 *            the target selection index, -1 opens the spinner
	 */
	private void setSpinnerSelection(IRISpinner spinner, ArrayList<String> list, int targetIndex) {

		// Examples: a three-entry list with target -1 opens the drop-down, target 2 selects the
		// third entry, and a one-entry list selects index 0 whatever the target is.
		try {
			if (list.size() > 1) {
				// -1 is the open-the-drop-down request; setting a selection instead would fire the
				// item listener for that entry.
				if (targetIndex == -1) {
					spinner.performClick();
				} else {
					spinner.setSelection(targetIndex);
				}

			} else {

				// Passes size - 1, which is 0 for a single entry and -1 for an empty list.
				spinner.setSelection(list.size() - 1);
			}

		} catch (IndexOutOfBoundsException e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", "Spinner Index Out of Bound Exception",
					ILogManager.LogCategory.FAILURE_BOLD);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", "Exception when setting Spinner data",
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	  * Fill the spinner with data from the provided list of string values.
	 * 
	 * @param spinner
	 *            the spinner to populate. Must not be {@code null}.
	 * @param list
	 *            data used to populate {@code spinner}. Must not be {@code
	 *            null}.
	 */
	private void populateSpinner(Spinner spinner, ArrayList<String> list) {

		// Each call builds a new adapter, so refilling a spinner replaces all of its entries.
		try {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_textview_item, list);
			adapter.setDropDownViewResource(R.layout.spinner_custom_textview);
		
			spinner.setAdapter(adapter);
			
			// Only a one-entry list gets an explicit selection, so the single choice counts as
			// chosen without the user opening the spinner.
			if(list.size() == 1) {
					try {
						spinner.setSelection(list.size()-1);
					} catch (IndexOutOfBoundsException e) {
						
						e.printStackTrace();
						LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
								"ShelfReportsDetailsListAndShelfViewFragment","Spinner Index Out of Bound Exception",
								ILogManager.LogCategory.FAILURE_BOLD);
						
					} catch (Exception e) {
						
						e.printStackTrace();
						LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
								"ShelfReportsDetailsListAndShelfViewFragment","Exception when setting Spinner data",
								ILogManager.LogCategory.FAILURE_BOLD);
					}
					
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Add the Add button(+) to the current section row
	 */
	private void addAddButtonToRow() {

		try {

			// A new button is created for each count row; the field keeps only the latest one,
			// which is the anchor used by onClick and addSectionViews.
			addButton = new ImageView(getActivity());
			addButton.setImageResource(R.drawable.btn_icn_add);
			addButton.setBackgroundResource(R.drawable.btn_line_item_adjust_bkgrnd);
			addButton.setEnabled(true);
			// The id is the record's vardId, so onClick reaches its case 22700 only for a record
			// whose vardId is 22700.
			addButton.setId(currentShelfRecord.getVardId());
			addButton.setTag(currentShelfRecord.description);

			// Set width and height for the button

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					this.getResources().getDimensionPixelOffset(R.dimen.common_width),
					this.getResources().getDimensionPixelOffset(R.dimen.common_width));
			params.gravity = Gravity.CENTER_VERTICAL;
			params.topMargin = 6;
			params.bottomMargin = 15;
			addButton.setOnClickListener(this);
			rowLayout.addView(addButton, params);
			// Min and max come from currentShelfRecord here, and validateShelfInput checks
			// calculator values against them.
			loadShelfLimits();
			// Clearing the hint here means a stored value only reaches the popup when a caller
			// sets it again after the button is added, as addSectionViews and reloadSections do.
			pendingInputHint = null;

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}


	/**
	 * Fill a new TaskInfo object with the task identification information of the current screen
	 */
	private void createReportContext() {

		try {

			// Every data call in this fragment receives collectionParams, so createContentView
			// runs this first and handleMenuItem rebuilds it before writing the intent extras.
			collectionParams = new TaskInfo();
			collectionParams.weekNumber = String.valueOf(weekNumber);
			collectionParams.employeeId = employeeId;
			collectionParams.storeNumber = String.valueOf(storeNumber);
			collectionParams.taskNumber = String.valueOf(taskNumber);
			collectionParams.taskType = taskType;

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}

	}

	/**
	 * Create a TextView with the provided label and add it to the current section row
	 * 
	 * @param lb
	 *            the text to display
	 * @param pixelType
	 *            the id of the row, selects the label width
	 */
	private void addLabelToRow(String lb, int pixelType) {

		try {

			// The label is shown with " : " appended, at the fixed text size and colour of the
			// section rows.
			TextView labelTextView = new IRITextView(getActivity());

			labelTextView.setText(lb + " : ");
			labelTextView.setTextSize(0,getResources().getDimension(R.dimen.text_6_5pt));
			labelTextView.setTextColor(getResources().getColor(R.color.black_color));
			typefaces = FontManager.getInstance(getActivity());

			// These four record ids get the wider other-depth label width; every other row gets
			// the standard label width.
			if (pixelType == 16910 || pixelType == 14825 || pixelType == 15995 || pixelType == 15490) {

				cellLayoutParams = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelOffset(R.dimen.shelf_mOtherDepthTextView_width), this.getResources().getDimensionPixelOffset(R.dimen.shelftextview_height));
				cellLayoutParams.gravity = Gravity.TOP;

			} else {
				
				cellLayoutParams = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelOffset(R.dimen.shelftextview_width), this.getResources().getDimensionPixelOffset(R.dimen.shelftextview_height));
				cellLayoutParams.gravity = Gravity.TOP;
			}
			
			// The gravity chosen in the branches is overwritten here, so every label is
			// bottom-aligned.
			cellLayoutParams.gravity = Gravity.BOTTOM;
			rowLayout.addView(labelTextView, cellLayoutParams);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Inflate and populate a ShelfUpcListView for each shelf in the shelf view display
	 */
	private void buildShelfViews() {

		try {

			RelativeLayout.LayoutParams labelLayout;

			// For each label one ShelfUpcListView and one header row are appended, so
			// shelfListContainer alternates list, header, list, header in label order.
			for (String shelfLabel : shelfLabels) {

				// List and header share the tag "VIEW_TAG:" + label; onClick and onItemClick split
				// it on ":" and then on " " to recover the shelf number.
				upcListView = new ShelfUpcListView(getActivity(), null);
				// Set Tag on the List view
				upcListView.setTag("VIEW_TAG:" + shelfLabel);

				shelfRowView = (RelativeLayout) getActivity()
						.getLayoutInflater().inflate(
								R.layout.report_shelf_lower_button, null);
				shelfRowView.setTag("VIEW_TAG:" + shelfLabel);

				// Set the Shelf Number on the view
				TextView shelfNameLabel = (IRITextView) shelfRowView.findViewById(R.id.shelfnumtextview);

				// Set the Shelf UPC Count and Total Number of UPC on the view
				IRITextView upcCountLabel = (IRITextView) shelfRowView.findViewById(R.id.shelfdetailstextview);
				selectedUpcCountView = (IRITextView) shelfRowView.findViewById(R.id.shelfupcselectedtextview);
				selectedUpcCountView.setTag("VIEW_TAG:" + shelfLabel);
				shelfNameLabel.setText(shelfLabel);
				// Get the shelf ID from shelf label
				
				String shelfInfo = shelfLabel;
				// Example: "SHELF 3" splits into "SHELF" and "3", so shelf 3 becomes both the
				// background index and the header row's id.
				String[] shelfValues = shelfInfo.split(" ");
				String shelfNumberEntry = shelfValues[1];
				
				// countRecords reads the shelf named by the layout state, so the background index
				// must be set before the call on the next line.
				shelfSelectionState.setBackgroundIndex(Integer.parseInt(shelfNumberEntry));
				shelfRowView.setId(Integer.parseInt(shelfNumberEntry));
				int upcCount = shelfDataService.countRecords(getActivity(), shelfSelectionState, collectionParams);
				
				// A count of 1 uses the singular UPC string; 0 and above 1 use the plural.
				if (upcCount == 1) {
					
					upcCountLabel.setText(upcCount + " "+ getResources().getString(R.string.upc) + " ");
				} else {
					
					upcCountLabel.setText(upcCount + " "+ getResources().getString(R.string.upcs) + " ");
				}

				// Layout parameter for shelf row view
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Layout parameter for upc list view
				LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 195);

				// Each adapter gets the map's list for its label; the upcAdapter field keeps only
				// the last one, which the delete flows notify before rebuilding.
				upcAdapter = new ShelfReportAdapter(this.getActivity(), shelfLabels,shelfUpcMap.get(shelfLabel));

				labelLayout = (RelativeLayout.LayoutParams) upcCountLabel.getLayoutParams();
				labelLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				upcCountLabel.setLayoutParams(labelLayout);

				// Set the adapter to the upc view
				upcListView.setAdapter(upcAdapter);

				// Set item click listener on list view
				upcListView.setOnItemClickListener(this);

				// Set the margin for the shelf row view
				params.setMargins(2, -27, 2, 0);

				// Add upc list view and shelf view created to the container
				shelfListContainer.addView(upcListView, viewParams);
				// The header goes in after its list, and its negative top margin pulls it up
				// against the list above it.
				shelfListContainer.addView(shelfRowView, params);
				shelfRowView.setOnClickListener(this);
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Create an IRITextView for the Count and add it to the current section row
	 * 
	 * @param val
	 *            the value to show, -1 leaves the view empty
	 */
	private void addCountText(int val) {

		try {

			// Count cell of a count row; it shares the record's vardId with the (+) button, and
			// validateShelfInput writes accepted values into it.
			countTextView = new IRITextView(getActivity());
			countTextView.setTextSize(0,getResources().getDimension(R.dimen.shelf_text_size_medium));
			countTextView.setTextColor(getResources().getColor(R.color.black_color));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelOffset(R.dimen.common_width),LinearLayout.LayoutParams.WRAP_CONTENT);
			countTextView.setId(currentShelfRecord.getVardId());
			
			// -1 leaves the cell blank; addSectionRow passes 0, so its count rows show "0".
			if(val != -1) {
				countTextView.setText(String.valueOf(val));
			}
						
			rowLayout.addView(countTextView, params);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Extract Shelf data from local DataBase using passed collection params. Shelf labels and UPCS are populated in Maps.
	 */
	private void loadShelfData() {
		
		// The collections are cleared in place. shelfUpcMap must already exist, since
		// setupShelfView and setupListView create it first. This method runs on the UI thread, from
		// setupShelfView and from ShelfDataLoadTask.onPostExecute.
		shelfIds.clear();
		shelfLabels.clear();
		shelfUpcMap.clear();
		HashMap<Integer, List<ShelfUPCData>> upcMap;

		try {
		
			// The fresh list returned by the service replaces the one cleared above.
			shelfIds = shelfDataService.getShelfNumbers(getActivity().getApplicationContext(), collectionParams, shelfSelectionState);
					
			for (Integer shelfIndex : shelfIds) {
			
				// Example: shelf ids 1, 2 and 4 give labels "SHELF 1", "SHELF 2" and "SHELF 4",
				// kept in id order.
				shelfLabels.add("SHELF " + shelfIndex);

			}
			
			int itr=0;
			
			// itr walks the labels in step with shelfIds, so each fetched list is stored under the
			// label built from the same shelf id.
			for (Integer shelfIndex : shelfIds) {
			
				shelfSelectionState.setBackgroundIndex(shelfIndex);
				upcMap = shelfDataService.getShelfUpcMap(getActivity().getApplicationContext(), collectionParams, shelfSelectionState);
				
				// A null map stops the whole load, leaving later shelves labelled but without
				// entries in shelfUpcMap.
				if(upcMap==null) {
					
					return;
				}
				
				currentShelfUpcs = upcMap.get(shelfIndex);
				
				// A shelf with no list keeps its label but gets no map entry; itr still advances
				// so the later labels stay paired with their ids.
				if(currentShelfUpcs != null ) {
								
					for(int i=0; i<currentShelfUpcs.size(); i++) {
						
						String Upc = currentShelfUpcs.get(i).getUpc();
						
						String shelfLocation = currentShelfUpcs.get(i).getShelfLocation();
															
						// Code 0 is shown as "Empty unit of space" and code 2 as "Non-UPC item",
						// both with a blank location; deleteUpc and addUpcToShelf recognise these
						// texts by substring, and a UPC that is not numeric throws and ends the
						// load in the catch.
						if(Long.valueOf(currentShelfUpcs.get(i).getUpc())==0) {
							
							Upc = "Empty unit of space";
							shelfLocation = "";
							
						} else if(Long.valueOf(currentShelfUpcs.get(i).getUpc())==2) {
							
							Upc = "Non-UPC item";
							shelfLocation = "";
						}
						
						currentShelfUpcs.get(i).setUpc(Upc);
						currentShelfUpcs.get(i).setShelfLocation(shelfLocation);
					}
					
					// Each entry is stored under the label at the same position as its shelf id.
					shelfUpcMap.put(shelfLabels.get(itr), currentShelfUpcs);

				}
				
				// Incremented for every shelf, with or without data, to keep label positions
				// aligned with shelfIds.
				itr++;

			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Deletes the checked UPCs of the selected shelf. The shelfUpcMap data structure will be updated in the process.
	 */
	private boolean deleteSelectedUpcs() {
		
		// Returns false on a missing map or any exception so the Yes listeners stop before
		// refreshing views; true means the checked UPCs were processed.
		if(shelfUpcMap == null) {
			
			return false;
		}

		try {

			List<ShelfUPCData> allShelf;

			// In the shelf tab the shelf comes from shelfNumber - 1, in the list tab from
			// selectedGroupIndex; both are set by the click handlers that checked the UPCs.
			if (shelfViewActive) {

				allShelf = shelfUpcMap.get(shelfLabels.get(shelfNumber - 1));

				// Walks backwards so a removal does not shift entries not yet visited. Example:
				// with 4 UPCs and indexes 1 and 3 checked, index 3 goes first and index 1 is still
				// the same item.
				for (int index = allShelf.size() - 1; index >= 0; index--) {

					ShelfUPCData item = allShelf.get(index);

					// check whether the shelf upc is checked
					if (item.isChecked()) {

						// delete the upc from shelf records table
						deleteUpc(item);
						// The map returns the same list object as allShelf, so this removes from
						// the list being walked.
						shelfUpcMap.get(shelfLabels.get(shelfNumber - 1)).remove(index);
					}
				}

				// check whether last upc is deleted from the shelf
				if (shelfUpcMap.get(shelfLabels.get(shelfNumber - 1)).size() == 0) {

					// When the shelf becomes empty its label and map entry are dropped, which
					// moves every later shelf one position down in shelfLabels.
					shelfUpcMap.remove(shelfLabels.get(shelfNumber - 1));
					shelfLabels.remove(shelfNumber - 1);
					applySectionDetail();

				}

			} else {

				// List tab path; the same backwards walk and removal rules as the shelf tab path
				// apply.
				allShelf = shelfUpcMap.get(shelfLabels.get(selectedGroupIndex));

				for (int index = allShelf.size() - 1; index >= 0; index--) {

					ShelfUPCData item = allShelf.get(index);

					// check whether the shelf upc is checked
					if (item.isChecked()) {

						// delete the upc from shelf records table
						deleteUpc(item);
						shelfUpcMap.get(shelfLabels.get(selectedGroupIndex)).remove(index);

					}

				}

				// check whether last upc is deleted from the shelf
				if (shelfUpcMap.get(shelfLabels.get(selectedGroupIndex)).size() == 0) {

					// Same cleanup as in the shelf tab path; applySectionDetail does nothing
					// unless recollectMode is set.
					shelfUpcMap.remove(shelfLabels.get(selectedGroupIndex));
					shelfLabels.remove(selectedGroupIndex);
					applySectionDetail();
				}

			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
			// Any failure reports false, also after some UPCs may already have been deleted.
			return false;
		}
		
		// Reached after processing whether or not any UPC was checked.
		return true;

	}

	/**
	 * 
	 * Configure and display delete dialog when user click Delete button.
	 * 
	 */
	private void showDeleteDialog() {

		try {

			// The footer button is disabled while the dialog is open, and the dismiss listener
			// below re-enables it however the dialog closes.
			if (deleteShelfMode) {

				setButtonEnabled(deleteShelfButton, false);

			} else {

				setButtonEnabled(deleteButton, false);
			}

			// Runs on every dismiss, including after Yes, so the footer button comes back once the
			// first dialog is gone.
			DialogInterface.OnDismissListener cancelListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					confirmButton.setEnabled(true);
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));

					if (deleteShelfMode) {

						setButtonEnabled(deleteShelfButton, true);

					} else {

						setButtonEnabled(deleteButton, true);
					}

				}

			};

			// Yes greys out the confirm button of this dialog and opens the second, mode-specific
			// confirmation.
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					confirmButton.setEnabled(false);
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));

					showDeleteConfirmation();
				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};

			// Default modes before a radio is chosen: a whole shelf (header, group or first UPC)
			// starts in resequence mode, a partial selection in delete-UPC mode, and recollectMode
			// is set in both.
			if (isShelfSelected) {

				resequenceMode = true;
				recollectMode = true;
				deleteUpcMode = false;

			} else {

				resequenceMode = false;
				recollectMode = true;
				deleteUpcMode = true;
			}

			AlertDialog alertDialog;

			// Both use tag 1, so the delete and recollect radios appear and Yes stays disabled
			// until one is checked.
			if (deleteShelfMode) {

				alertDialog = buildConfirmDialog(
						1,
						getResources()
								.getString(
										R.string.report_dialog_shelf_delete_shelf),
						buildDialogMessage(), null, null, yesListener,
						noListener, cancelListener);

			} else {

				alertDialog = buildConfirmDialog(
						1,
						getResources()
								.getString(
										R.string.report_dialog_shelf_delete_upcs),
						buildDialogMessage(), null, null, yesListener,
						noListener, cancelListener);
			}

			// Also made in buildConfirmDialog; touches outside never close this dialog.
			alertDialog.setCanceledOnTouchOutside(false);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Configure and display confirmation dialog for the chosen delete mode
	 */
	private void showDeleteConfirmation() {

		try {

			// Yes of the second confirmation runs the chosen flow and marks that a sign-off is
			// required.
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// signoffRequired is read outside this fragment.
					signoffRequired = true;

					try {

						// These static CategoryManager flags are set on every confirmed delete,
						// before any data changes.
						CategoryManager.qcPending = true;
						CategoryManager.recollectPending = true;
						CategoryManager.qcFailed = true;

						// Tests run in this order, so deleteUpcMode wins over resequenceMode and
						// that over recollectMode.
						if (deleteUpcMode) // Delete selected UPCS mode
						{
							if (!deleteSelectedUpcs()) {

								return;
							}

							// delete selected upcs is done refresh the Shelf view data and displays the updated data.
							isGroupOpen = false;
							// After deleting, both tabs are refreshed: the list tab closes its
							// group and takes the updated map, and the shelf tab is torn down and
							// rebuilt from the labels.
							shelfGroupAdapter.setGroupState(isGroupOpen, selectedGroupIndex);
							shelfGroupAdapter.setShelfUpcMap(shelfUpcMap);
							shelfGroupAdapter.notifyDataSetChanged();
							footerLayout.setVisibility(View.GONE);
							shelfListContainer.removeAllViews();
							shelfListContainer.invalidate();
							upcAdapter.notifyDataSetChanged();
							buildShelfViews();

						} else if (resequenceMode) // Delete and resequence
													// mode
						{

							// hasAisleBreak was set while building the confirmation for a
							// single-shelf section; in that case the whole section is deleted
							// before the shelf numbers are updated.
							if (shelfUpcMap.size() == 1 && hasAisleBreak) {

								shelfDataService.deleteSection(getActivity(), collectionParams, shelfSelectionState);
							}

							CategoryManager.qcPending = true;
							CategoryManager.recollectPending = true;

							// updateShelfNumbers works on the shelf named by this background
							// index.
							shelfSelectionState.setBackgroundIndex(shelfNumber);
							dataStore.updateShelfNumbers(getActivity(),collectionParams, shelfSelectionState);

							// Identify the UPCs from the selected shelf
							List<ShelfUPCData> selectedItems = shelfUpcMap.get(shelfLabels.get(selectedGroupIndex));

							for (int index = 0; index < selectedItems.size(); index++) {

								addUpcToShelf(selectedItems.get(index).getUpc());
							}

							// Reloads from storage so labels and lists reflect the resequenced
							// shelf numbers before the views are rebuilt.
							loadShelfData();
							isGroupOpen = false;

							shelfGroupAdapter.setGroupState(isGroupOpen, selectedGroupIndex);
							shelfGroupAdapter.setShelfUpcMap(shelfUpcMap);
							shelfGroupAdapter.setShelfLabels(shelfLabels);
							shelfGroupAdapter.notifyDataSetChanged();
							footerLayout.setVisibility(View.GONE);
							shelfListContainer.removeAllViews();
							shelfListContainer.invalidate();
							upcAdapter.notifyDataSetChanged();
							buildShelfViews();

							Toast.makeText(
									getActivity(),
									getResources()
											.getString(
													R.string.report_delete_resequence_success_msg),
									Toast.LENGTH_LONG).show();

							// When the task has no collected UPC left, the task activity is
							// deleted and an "XMT" task event is saved with start and end times
							// and the stored latitude and longitude.
							int upcCount = shelfDataService.getCollectedCount(getActivity(), collectionParams);

							if (upcCount == 0) {

								CategoryManager.forceRefresh = true;
								long startTimestamp = System.currentTimeMillis();
								createCollectionRecord(startTimestamp);
								shelfDataService.deleteTaskActivity(getActivity(), collectionParams);
								long endTimestamp = System.currentTimeMillis();
								dataStore.saveTaskEvent(getActivity(), collectionParams, startTimestamp,
										endTimestamp, true, "XMT", IRIApplication.preferences
												.getString("latitude", ""), IRIApplication.preferences
												.getString("longitude", ""));
							}

						} else if (recollectMode) // Delete and recollect mode
						{

							// Recollect path: the section settings of the shelf are loaded first,
							// and a null result stops the flow before anything is deleted.
							CategoryManager.recollectPending = true;
							shelfSelectionState.setBackgroundIndex(shelfNumber);
							shelfDetailData = shelfDataService.loadSectionSettings(getActivity().getApplicationContext(), collectionParams, shelfSelectionState);

							// Returning here skips the empty-section check below as well.
							if (shelfDetailData == null) {
								return;
							}

							shelfType = shelfDetailData.getPageIndex();

							// A whole shelf is kept in storage: its UPCs get movement updates, the
							// section settings are copied into the layout state and the shelf tab
							// is rebuilt before the shelf is recollected.
							if (deleteShelfMode || isShelfSelected) {
								// Identify the UPCs from the selected shelf
								List<ShelfUPCData> selectedItems = shelfUpcMap
										.get(shelfLabels.get(selectedGroupIndex));

								for (int index = 0; index < selectedItems.size(); index++) {

									addUpcToShelf(selectedItems.get(index).getUpc());
								}

								applySectionDetail();

								if (shelfViewActive) {

									buildShelfViews();
								}

							} else {

								// For a partial selection only the checked UPCs are deleted before
								// recollecting.
								if (!deleteSelectedUpcs()) {

									return;
								}
							}

							// Opens the collection screen for the same shelf with API type 2.
							openShelfActivity(shelfNumber, 2);
						}

						// If no shelf is left, the activity returns RESULT_OK with SECTION_DELETED
						// and closes.
						if (shelfUpcMap.size() == 0) {

							Intent activityDeletedIntent = new Intent();
							activityDeletedIntent
									.putExtra("SECTION_DELETED", 0);
							getActivity().setResult(Activity.RESULT_OK,
									activityDeletedIntent);
							getActivity().finish();
						}

					} catch (Exception e) {

						e.printStackTrace();
						LogUtil.logAppMessage(
								getActivity().getApplicationContext(),
								"",
								"Shelf Reports ..Error while delete-resequence and delete-recollect",
								e.getMessage(),
								ILogManager.LogCategory.FAILURE_BOLD);
					}

				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};

			// Tags 2 and 3 both use the plain confirm layout with Yes and No labels and the
			// confirm button enabled at once.
			AlertDialog alertDialog = null;

			// Second dialog chosen by the flags set in the first: delete-UPC, resequence or
			// recollect.
			if (deleteUpcMode) {

				alertDialog = buildConfirmDialog(
						2,
						getResources()
								.getString(
										R.string.report_dialog_shelf_delete_upcs),
						getResources().getString(R.string.deleteupc_message),
						null, null, yesListener, noListener, null);

			} else if (resequenceMode) {

				String msg = "";
				String title = "";

				if (deleteShelfMode) {

					title = getResources()
							.getString(
									R.string.report_dialog_shelf_delete_shelf);
					msg = getResources()
							.getString(
									R.string.report_dialog_conf_resequence_shelf_txt);

				} else {

					title = getResources()
							.getString(
									R.string.report_dialog_shelf_delete_upcs);
					msg = getResources()
							.getString(
									R.string.report_dialog_conf_resequence_upcs_txt);
				}

				// The aisle-break check runs only for a single-shelf section; otherwise
				// hasAisleBreak keeps its earlier value, which inflateConfirmDialog also reads
				// together with the map size.
				if (shelfUpcMap.size() == 1) {

					hasAisleBreak = shelfDataService.hasRows(getActivity(),
							collectionParams, shelfSelectionState);

					if (hasAisleBreak) {

						msg = msg
								+ "\n "
								+ getResources()
										.getString(
												R.string.shelf_section_delete_aislebreak);
					}
				}

				// No dismiss listener is passed, so the first dialog's listener has already
				// restored the footer button.
				alertDialog = buildConfirmDialog(
						2, title, msg, null,
						null, yesListener, noListener, null);

			} else if (recollectMode) {

				String msg = "";
				String title = "";

				if (deleteShelfMode) {

					title = getResources()
							.getString(
									R.string.report_dialog_shelf_delete_shelf);
					msg = getResources()
							.getString(
									R.string.report_dialog_conf_recollect_shelf_txt);

				} else {

					title = getResources()
							.getString(
									R.string.report_dialog_shelf_delete_upcs);
					msg = getResources()
							.getString(
									R.string.report_dialog_conf_recollect_upcs_txt);
				}

				// Tag 3 looks the same as tag 2 here; the choice only changes which text is shown.
				alertDialog = buildConfirmDialog(
						3, title, msg, null,
						null, yesListener, noListener, null);
			}

			if (alertDialog != null) {

				alertDialog.setCanceledOnTouchOutside(false);
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Set listeners for the delete and recollect radio buttons
	 * 
	 * @param deleteButton
	 * @param reCollectButton
	 */
	private void setDeleteRadioListeners(final RadioButton deleteButton,
			final RadioButton reCollectButton) {

		try {

			// Each listener mirrors its state onto the pair so one radio shows checked, sets the
			// mode flags that showDeleteConfirmation tests, and enables the confirm button that
			// tag 1 dialogs start with disabled.
			deleteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					deleteButton.setChecked(isChecked);
					reCollectButton.setChecked(!isChecked);

					// With resequence already set (whole shelf), the delete radio leaves the flow
					// to resequenceMode; otherwise it selects plain UPC deletion.
					if (resequenceMode) {
						
						deleteUpcMode = false;
					
					} else {
						
						deleteUpcMode = true;
					}
					
					recollectMode = false;
					confirmButton.setEnabled(true);
					confirmButton.setTextColor(getActivity().getResources()
							.getColor(R.color.black_color));

				}
			});

			// The recollect radio clears both delete modes, so showDeleteConfirmation takes its
			// recollect branch.
			reCollectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

					reCollectButton.setChecked(isChecked);
					deleteButton.setChecked(!isChecked);
					deleteUpcMode = false;
					resequenceMode = false;
					recollectMode = true;
					confirmButton.setEnabled(true);
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
				}
			});
			
			
		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Display the calculator popup next to the provided anchor
	 * 
	 * @param text
	 *            the text to set on the popup
	 * @param anchor
	 *            the view the popup is shown at
	 */
	private void showInputPopup(String text, String selectedValue, final ImageView anchor) {
		
		// Returns when there is no text, such as a clicked view without a tag.
		if (text == null) {
			
			return;
		}

		try {

			TextView anchorView = new TextView(getActivity());

			anchorView.setText(text);
			inputHolder.title = text;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenHeight = displayMetrics.heightPixels;
			// A non-positive dimension falls back to the full screen width.
			int popupWidth = (int) getResources().getDimension(R.dimen.calculator_popup_width);
			if (popupWidth <= 0) {
				popupWidth = displayMetrics.widthPixels;
			}

			inputPopup = new CalculatorPopup(getActivity(), inputHolder, popupWidth);
			DisplaySettings ds = new DisplaySettings();

			inputPopup.setSettings(ds);

			inputPopup.setTitle("Enter " + text + " in Inches");
			inputPopup.setResultText(selectedValue);

			// Only the vertical screen position of the anchor is used to decide where the popup
			// goes.
			int[] Yvalue = new int[2];
			anchor.getLocationOnScreen(Yvalue);

			int anchorY = Yvalue[1];

			inputPopup.getPopupWindow().setFocusable(true);

			// Example on a 1200-pixel screen: an anchor at y = 300 and 50 pixels high is in the
			// top half, so the popup opens 100 ms later at bottom gravity with offset 350; an
			// anchor at y = 900 gets a drop-down shifted up above it.
			if (anchorY < screenHeight / 2) {
				popupYOffset = anchorY + anchor.getHeight();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						inputPopup.getPopupWindow().showAtLocation(anchor,
								Gravity.BOTTOM, 0, popupYOffset);
					}
				}, 100);

			} else {
				// The shift is the popup height plus the popup-width dimension, and it is stored
				// in the field before showAsDropDown uses it.
				popupYOffset = inputPopup.getPopupWindow().getHeight()
						+ (int) getResources().getDimension(R.dimen.calculator_popup_width);
				inputPopup.getPopupWindow().showAsDropDown(anchor, 0, -popupYOffset);
			}

			// This overwrites the selectedValue set above, so the popup ends up showing
			// pendingInputHint.
			inputPopup.setResultText(pendingInputHint);
			inputPopup.setListener(inputListener);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Set listeners for the Add (before and after)radio buttons
	 * 
	 * @param addBeforeButton
	 * @param addAfterButton
	 */
	private void setAddPositionListeners(final RadioButton addBeforeButton,
			final RadioButton addAfterButton) {

		try {

			// Same mirroring pattern as the delete radios; the first radio means add before and
			// the second add after, and either choice enables confirm.
			addBeforeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

					addBeforeButton.setChecked(isChecked);
					addAfterButton.setChecked(!isChecked);
					addBeforeSelected = true;
					confirmButton.setEnabled(true);
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));

				}
			});

			addAfterButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

					addAfterButton.setChecked(isChecked);
					addBeforeButton.setChecked(!isChecked);
					addBeforeSelected = false;
					confirmButton.setEnabled(true);
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));

				}
			});

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Show a non cancelable progress dialog with the given message
	 * 
	 * @param context
	 * @param messageRes
	 * @return the shown dialog
	 */
	@SuppressLint("InflateParams")
	private AlertDialog showProgressDialog(Context context, int messageRes) {

		// Builds a dialog from the progress layout with the given message; the caller keeps it in
		// loadingDialog so ShelfDataLoadTask can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View progressView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.timesheet_progress_dialog, null);
		((TextView) progressView.findViewById(R.id.processingTTTextView)).setText(getString(messageRes));
		builder.setView(progressView);
		AlertDialog dialog = builder.create();
		// Not cancelable, so it stays until the load task dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Reset the shelf selection state and apply the pending shelf number, type, height and other values
	 */
	private void restoreSelectionState() {

		try {

			// Starts from a reset state, so only the values applied below reach the update that
			// showChangeShelfConfirmation saves later.
			shelfSelectionState.reset();

			// Skipped when shelfNumber is -1.
			if (shelfNumber != -1) {

				shelfSelectionState.setBackgroundIndex(shelfNumber);
			}

			if (pendingNumberType != -1) {

				shelfSelectionState.setShadowIndex(pendingNumberType);
			}

			// A type selection clears the pending height first, so the state gets the type as
			// width hint and -1 as height hint, and the block below is skipped.
			if (pendingTypeSelection != -1) {

				pendingSelection = -1;
				shelfSelectionState.setWidthHint(pendingTypeSelection);
				shelfSelectionState.setHeightHint(pendingSelection);
			}

			// Only reached without a type selection; example: pendingSelection 30 gives height
			// hint 30 and width hint -1.
			if (pendingSelection != -1) {

				pendingTypeSelection = -1;
				shelfSelectionState.setHeightHint(pendingSelection);
				shelfSelectionState.setWidthHint(pendingTypeSelection);
			}

		} catch (Exception e) {

			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

		// Debug log of the four values that were applied.
		Log.d("ScreenFragment", "Number,Type,Height,Other" + shelfNumber + "," + pendingNumberType + ","
				+ pendingTypeSelection + "," + pendingSelection);
	}

	/**
	 * Configure and display the confirmation dialog for adding a shelf
	 */
	private void showAddShelfConfirmation() {

		try {

			// Marks a recollect and a sign-off before the add screen opens.
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					CategoryManager.recollectPending = true;
					signoffRequired = true;

					try {

						// Example: with shelf 3 selected, adding before opens shelf 3 with API
						// type 0 and adding after opens shelf 4 with API type 1.
						if (addBeforeSelected) {

							openShelfActivity(shelfNumber, 0);

						} else {

							openShelfActivity(shelfNumber + 1, 1);
						}

					} catch (Exception e) {

						e.printStackTrace();
						LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
								"Shelf Reports shelf view and list view", e.getMessage(),
								ILogManager.LogCategory.FAILURE_BOLD);
					}
				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};

			buildConfirmDialog(3, getResources().getString(R.string.report_dialog_shelf_title_txt),
					getResources().getString(R.string.report_dialog_conf_add_shelf_txt), null, null,
					yesListener, noListener, null).setCanceledOnTouchOutside(false);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Configure and display the dialog when Add shelf button is clicked
	 */
	private void showAddSectionDialog() {

		try {

			// Disabled until the dialog is dismissed; the dismiss listener below turns it back on.
			setButtonEnabled(addSectionButton, false);

			// The dismiss listener also resets the confirm button's colour so the next dialog
			// starts from a known state.
			DialogInterface.OnDismissListener cancelListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					confirmButton.setEnabled(true);
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
					setButtonEnabled(addSectionButton, true);
				}
			};

			// Yes runs three checks before the final confirmation: the hard limit, adding after
			// the last shelf, and adding before a zero-height first shelf.
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					confirmButton.setEnabled(false);
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));

					// Counts every shelf id, including shelves without UPCs, unlike
					// validateShelfCount which counts map entries.
					int size = shelfIds.size();
					shelfLimits = shelfTypeLookup.getTaskById(20000);

					// Example: with a hard limit of 20 and 20 shelf ids, an error naming the limit
					// is shown and nothing is added.
					if (size >= shelfLimits.getHardCheck()) {

						String msg = String.format(getResources().getString(R.string.shelf_error_hardcheck),
								shelfLimits.getHardCheck());
						showMessageDialog(String.format(getResources().getString(R.string.shelf_title)
								+ getResources().getString(R.string.shelf_warning_title)), msg, null, null);

					} else if (shelfNumber == size && !addBeforeSelected) {

						// Example: with 5 shelves and shelf 5 selected, adding after is refused
						// while adding before goes on.
						showInfoDialog(getActivity(),
								getResources().getString(R.string.report_dialog_shelf_title_txt),
								getResources().getString(R.string.report_last_shelf_error_text), null, null);

					} else {

						// Loads the stored settings of the selected shelf, which the next check
						// reads.
						shelfSelectionState.setBackgroundIndex(shelfNumber);
						shelfUpdateInfo = shelfDataService.loadShelfSettings(getActivity().getApplicationContext(),
								collectionParams, shelfSelectionState);

						// A zero height first shelf can't get a shelf added before it
						if (shelfUpdateInfo != null && shelfNumber == 1 && shelfUpdateInfo.getSectionId() != -1
								&& shelfUpdateInfo.getSectionId() == 22005 && addBeforeSelected) {

							// Set before the dialog is built so setupSectionChoiceDialog gives
							// this longer message a taller view.
							firstShelfZeroHeightError = true;
							showInfoDialog(getActivity(),
									getResources().getString(R.string.report_dialog_shelf_title_txt),
									getResources().getString(R.string.report_first_shelf_0height_error_text),
									null, null);

						} else {

							// Every check passed, so the final add confirmation is shown.
							showAddShelfConfirmation();
						}
					}
				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};

			buildConfirmDialog(18, getResources().getString(R.string.report_dialog_shelf_title_txt),
					buildDialogMessage(), null, null, yesListener, noListener, cancelListener)
					.setCanceledOnTouchOutside(false);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Configure and display the confirmation dialog for changing the shelf
	 */
	private void showChangeShelfConfirmation() {

		try {

			// Yes saves the shelf section from the layout state that restoreSelectionState filled
			// when the change dialog was confirmed.
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					signoffRequired = true;

					try {

						// Failures are logged and the dialog simply closes.
						shelfDataService.updateShelfSection(getActivity().getApplicationContext(),
								collectionParams, shelfSelectionState);

					} catch (Exception e) {

						e.printStackTrace();
						LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
								"Shelf Reports shelf view and list view", e.getMessage(),
								ILogManager.LogCategory.FAILURE_BOLD);
					}
				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};

			buildConfirmDialog(3, getResources().getString(R.string.report_dialog_change_shelf_title_txt),
					getResources().getString(R.string.report_dialog_conf_change_shelf_txt), null, null,
					yesListener, noListener, null).setCanceledOnTouchOutside(false);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Remove UPC from the underlying data store and update the collection state
	 * 
	 * @param selectedUpcData
	 */
	public void deleteUpc(ShelfUPCData selectedUpcData) {

		try {

			// A new draft is built for each UPC; a null UPC returns right after.
			upcDraft = new CollectionRecord();

			if (selectedUpcData == null)
				return;

			// Display texts are mapped back to the stored codes 0 and 2 by substring; any other
			// text is parsed as a numeric UPC.
			if (selectedUpcData.getUpc().contains("Empty unit")) {
				
				upcDraft.upc = 0;
				
			} else if (selectedUpcData.getUpc().contains("Non-UPC")) {
				
				upcDraft.upc = 2;
				
			} else {
				
				upcDraft.upc = Long.valueOf(selectedUpcData.getUpc());
			}

			// shelfNumber names the shelf in both tabs, since the list tab click handlers set it
			// to group position + 1.
			upcDraft.shelfNumber = shelfNumber;
			shelfSelectionState.setBackgroundIndex(upcDraft.shelfNumber);
			upcDraft.timestamp = selectedUpcData.getTimestamp();
			upcDraft.productName = selectedUpcData.getProductName();
			// The record is found by UPC text and timestamp within the shelf set as background
			// index just above.
			shelfDataService.deleteLocationRecord(getActivity(), collectionParams, shelfSelectionState,String.valueOf(upcDraft.upc), upcDraft.timestamp);
			// Called right after the delete, before any counts are read.
			shelfDataService.ensureTaskRecord(getActivity(), collectionParams);

			// Placeholders are skipped inside addUpcToShelf, so only real UPCs get a movement
			// update.
			addUpcToShelf(selectedUpcData.getUpc());
			CategoryManager.qcPending = true;
			CategoryManager.recollectPending = true;

			// Same empty-task handling as in the resequence flow: no collected UPC left saves an
			// "XMT" task event with location.
			int upcCount = shelfDataService.getCollectedCount(getActivity(), collectionParams);

			if (upcCount == 0) {

				CategoryManager.forceRefresh = true;
				long startTimestamp = System.currentTimeMillis();
				createCollectionRecord(startTimestamp);
				shelfDataService.deleteTaskActivity(getActivity(),collectionParams);
				long endTimestamp = System.currentTimeMillis();
				dataStore.saveTaskEvent(getActivity(), collectionParams,
						startTimestamp, endTimestamp, true, "XMT",
						IRIApplication.preferences.getString("latitude", ""),
						IRIApplication.preferences.getString("longitude", ""));
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Sets the action bar details of the screen
	 */
	@Override
	public void resetScanForm() {

		// The base settings are reset first and then given the back icon, the report title, the
		// store address and the task number and name.
		super.resetScanForm();

		try {

			scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
			scanForm.height = 60;
			scanForm.line1Text = getResources().getString(R.string.shelf_report);
			scanForm.line2Text = storeAddress;
			scanForm.line3Text = taskNumber + " - " + taskName;

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}


	/**
	 * Expand all of the ShelfGroup views contained in the shelfGroup listview
	 */
	public void expandAllGroups() {

		// Clears every check before expanding so no stale selection stays in the opened groups.
		isGroupOpen = false;
		deselectAllUpcs();

		try {

			// Passes shelfNumber as the group index while all groups are marked closed.
			shelfGroupAdapter.setGroupState(isGroupOpen, shelfNumber);
			shelfGroupAdapter.setShelfUpcMap(shelfUpcMap);
			int count = shelfGroupAdapter.getGroupCount();

			for (int position = 0; position < count; position++) {

				groupListView.expandGroup(position);
			}

		} catch (Exception e) {

			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Build a confirmation AlertDialog
	 * 
	 * @param requestTag
	 *            :selects the layout and buttons of the dialog.
	 * @param title
	 *            :title for the dialog. Must not be {@code null}.
	 * @param message
	 *            :message text for this dialog. Must not be {@code null}.
	 * @param middle_message
	 *            :supplementary message text for this dialog.
	 * @param customViewId
	 *            :id custom view for the dialog.
	 * @param positiveListener
	 *            :click listener for the positive button.
	 * @param negativeListener
	 *            :click listener for the negative button.
	 * @param cancelListener
	 *            :dismiss listener for the dialog.
	 * @return the new, built AlertDialog.
	 */
	public AlertDialog buildConfirmDialog(int requestTag, String title,
			String message, String middle_message, String customViewId,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnDismissListener cancelListener) {

		// Callers pass request tags 1 (delete choice), 2 or 3 (plain confirm), 10 (change shelf)
		// and 18 (add position); a tag not listed leaves the builder without a custom view.
		AlertDialog confirmDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The case helpers receive middle_message and customViewId in their positiveText and
		// negativeText slots.
		switch (requestTag) {

		case 1:

			// Setup dialog with delete and recollect options
			setupDeleteChoiceDialog(builder, title, message, middle_message,customViewId);
			break;

		case 2:
		case 3:

			inflateConfirmDialog(builder, title, message, middle_message,customViewId);
			break;

		case 10:

			// Setup dialog for changing the shelf
			inflateChangeShelfDialog(builder, title, message, middle_message,customViewId);
			break;

		case 18:

			// Setup dialog for adding a shelf
			setupAddShelfDialog(builder, title, message, middle_message,customViewId);
			break;

		}

		int positiveButtonRes = R.string.button_ok;
		int negativeButtonRes = R.string.button_cancel;

		// Tags 2, 3 and 11 get Yes/No labels, all others OK/Cancel; the switch above has no case
		// for 11.
		if (requestTag == 2
				|| requestTag == 11
				|| requestTag == 3) {

			positiveButtonRes = R.string.button_yes;
			negativeButtonRes = R.string.button_no;
		}

		// A null listener is replaced with one that cancels the dialog, so each button always
		// closes it.
		if (positiveListener != null) {

			builder.setPositiveButton(positiveButtonRes, positiveListener);
		} else {

			builder.setPositiveButton(positiveButtonRes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		}

		if (negativeListener != null) {

			builder.setNegativeButton(negativeButtonRes, negativeListener);
		} else {

			builder.setNegativeButton(negativeButtonRes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		}

		// Only a dismiss listener is set, so it runs after Yes and No as well as any other close.
		if (cancelListener != null) {
			builder.setOnDismissListener(cancelListener);
		}

		confirmDialog = builder.create();

		try {

			// The buttons exist only after show(), so they are read and styled after it.
			confirmDialog.setCancelable(false);
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.show();
			// confirmButton always points at the positive button of the latest dialog; radio
			// listeners, the spinner listener and validateShelfInput enable or disable it through
			// this field.
			confirmButton = confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			confirmButton.setTypeface(FontManager.getInstance(getActivity()).getRegularTypeface());
			confirmButton.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

			// Tags 2 and 3 are confirm-only and ready at once; the other tags wait for a radio
			// choice or valid input.
			if (requestTag == 2 || requestTag == 3) {
				
				confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
				confirmButton.setEnabled(true);

			} else {
				confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
				confirmButton.setEnabled(false);
			}

			// The negative button is styled the same way but always stays enabled.
			cancelButton = confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			cancelButton.setTypeface(FontManager.getInstance(getActivity()).getRegularTypeface());
			cancelButton.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
			cancelButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

		return confirmDialog;
	}


	/**
	 * Close all of the ShelfGroup views contained in the shelfGroup listview
	 */
	public void collapseAllGroups() {

		// Like expandAllGroups, all checks are cleared first so no selection survives the
		// collapse.
		isGroupOpen = false;
		deselectAllUpcs();

		try {

			shelfGroupAdapter.setGroupState(isGroupOpen, shelfNumber);
			shelfGroupAdapter.setShelfUpcMap(shelfUpcMap);
			int count = shelfGroupAdapter.getGroupCount();

			for (int position = 0; position < count; position++) {

				groupListView.collapseGroup(position);
			}

		} catch (Exception e) {

			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Build and show an info dialog with an OK button
	 * 
	 * @param context
	 *            Contextual environment of the AlertDialog
	 * @param title
	 *            The message to show in the title area of the AlertDialog
	 * @param msg
	 *            The message to show in the AlertDialog
	 * @param positiveListener
	 *            The confirmation button's listener
	 * @param cancelListener
	 *            The cancel listener
	 * @return the shown dialog
	 */
	public AlertDialog showInfoDialog(Context context, String title,
			String msg, View.OnClickListener positiveListener,
			DialogInterface.OnCancelListener cancelListener) {
		// Shows an OK-only message in the radio layout with every radio hidden; it cannot be
		// cancelled with back, so OK closes it.
		AlertDialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// A pending zero-height flag enlarges the message view inside this call and is cleared
		// there.
		setupSectionChoiceDialog(builder, title, msg);

		if (positiveListener != null) {

			builder.setPositiveButton(R.string.button_ok,
					(DialogInterface.OnClickListener) positiveListener);
		} else {
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		}

		if (cancelListener != null) {
			builder.setOnCancelListener(cancelListener);
		}
		dialog = builder.create();
		// The button is styled after show(), once it exists.
		dialog.setCancelable(false);
		dialog.show();

		// getActivity() is used for colours while the typeface comes from the passed context.
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		button.setTypeface(FontManager.getInstance(context).getRegularTypeface());
		button.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		button.setTextColor(getActivity().getResources().getColor(R.color.black_color));

		return dialog;
	}

	/**
	 * Adds the Collection menu item and removes the Shelf reports item
	 * 
	 * @param menuItems
	 *            - it holds the list of menu items.
	 * @return true
	 */
	@Override
	public boolean addMenuItems(ArrayList<Integer> menuItems) {

		// The Collection item is added before the base items, and the Shelf reports item is
		// removed after them.
		menuItems.add(R.string.menu_collection);
		super.addMenuItems(menuItems);
		removeMenuItem(R.string.menu_shelf_reports, menuItems);
		return true;
	}


	/**
	 * Builds the text displayed in the shelf report dialog context
	 * 
	 * @return the dialog message as String, null on error
	 */
	public String buildDialogMessage() {

		// Joins three parts with spaces: a mode sentence, a section description from the layout
		// state, and a trailing shelf text.
		String shelfQueryText = "";
		String sectionQueryText = "";
		String resultText;

		try {

			ShelfTaskManager typeLookup = ShelfTaskManager.getInstance();
			ShelfLayoutState currentStateQuery = ShelfLayoutState.getInstance();

			// Delete modes: a whole-shelf delete names the shelf number; a UPC delete names how
			// many UPCs are checked in the active tab's shelf.
			if (!addShelfMode && !changeNonDetailMode) {

				// Example: deleting checked UPCs in the shelf tab with 2 checked on shelf 3
				// formats the UPC warning with 2, and the tail formats with 3.
				if (deleteShelfMode) {

					shelfQueryText = String
							.format(getResources()
									.getString(
											R.string.report_dialog_warning_delete_shelf),shelfNumber);

				} else {

					if (shelfViewActive) {

						shelfQueryText = String.format(
								getResources().getString(R.string.report_dialog_warning_delete_upcs), countSelectedUpcs(shelfNumber - 1));

					} else {

						shelfQueryText = String.format(
								getResources().getString(R.string.report_dialog_warning_delete_upcs), countSelectedUpcs(selectedGroupIndex));
					}
				}

			} else {

				// Change mode on a shelf of type 11960 gets the non-detail change sentence; other
				// change and add requests leave the first part empty.
				if (changeNonDetailMode && shelfType == 11960) {

					shelfQueryText = String.format(
							getResources().getString(R.string.report_dialog_change_nondetail_shelf_txt), shelfNumber);

				} else {

					// The formatted add shelf text is not used, the shelf part stays empty
					String.format(getResources().getString(R.string.report_dialog_add_shelf_text), shelfNumber);
					// The formatted add text above is discarded, so add requests start with an
					// empty first part.
					shelfQueryText = "";
				}
			}

			// The section text depends on the anchor row code of the shared layout state; each
			// case reads different state fields and looks up descriptions by id.
			switch (currentStateQuery.getAnchorRow()) {

			case 1000: {

				int anchorCode = currentStateQuery.getPaddingRight();
				ShelfTaskElement anchorRecord = typeLookup.getTaskById(anchorCode);

				sectionQueryText = String.format(
						getResources().getString(R.string.report_dialog_delete_shelf_numbered_txt),
						currentStateQuery.getAnchorColumn(),anchorRecord.description,currentStateQuery.getPaddingTop());
				break;
			}

			case 2000: {

				int anchorCode = currentStateQuery.getSpanRows();
				ShelfTaskElement anchorRecord = typeLookup.getTaskById(anchorCode);
				int orientationCode = currentStateQuery.getPaddingRight();
				ShelfTaskElement orientationRecord = typeLookup.getTaskById(orientationCode);

				sectionQueryText = String.format(
						getResources().getString(R.string.report_dialog_delete_shelf_unnumbered_txt),
						anchorRecord.description,currentStateQuery.getAnchorColumn(),orientationRecord.description,	currentStateQuery.getPaddingTop());
				break;
			}

			case 3000: {

				int anchorCode = currentStateQuery.getSpanColumns();
				ShelfTaskElement anchorRecord = typeLookup.getTaskById(anchorCode);

				sectionQueryText = String.format(
						getResources().getString(R.string.report_dialog_delete_shelf_store_txt),
						anchorRecord.description, currentStateQuery.getPaddingTop());
				break;
			}

			case 5000: {

				int anchorCode = currentStateQuery.getPaddingLeft();
				ShelfTaskElement anchorRecord = typeLookup.getTaskById(anchorCode);
				sectionQueryText = String.format(
						getResources().getString(R.string.report_dialog_delete_shelf_display_txt),
						anchorRecord.description,currentStateQuery.getAnchorColumn(), currentStateQuery.getPaddingTop());
				break;
			}

			// Unknown anchor rows add no section text.
			default:

				sectionQueryText = "";
				break;
			}

			// The tail is empty only for a whole-shelf delete; UPC delete, add and change requests
			// all end with the UPC text formatted with shelfNumber.
			resultText = shelfQueryText + " " + sectionQueryText + " "
					+ (!addShelfMode && !changeNonDetailMode ? (deleteShelfMode ? "" : String.format(getResources().getString(R.string.report_dialog_delete_upcs_txt), shelfNumber))
							: String.format(getResources().getString(R.string.report_dialog_delete_upcs_txt), shelfNumber));

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
			// Any exception, for example while formatting or looking up a record, makes the whole
			// message null.
			resultText = null;
		}

		return resultText;
	}

	/**
	 * Play sound in case of invalid input value
	 */
	public void playErrorTone() {

		try {

			// Created on first use at volume 100 on the system stream and released in onDestroy.
			if (toneGenie == null) {
				toneGenie = new ToneGenerator(
						AudioManager.STREAM_SYSTEM, 100);
			}
			// Errors from tone creation or playback are swallowed so a failed tone never
			// interrupts validation.
			toneGenie.startTone(88);

		} catch (Exception e) {
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Logs the screen launch before any view is inflated.
		LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
				"ShelfReportsDetailsListAndShelfViewFragment",
				"Shelf report shelf/list view screen launched",
				ILogManager.LogCategory.INFO);
		
		try {

			// Setup order matters: collectionParams must exist before any query, and setupTabs
			// needs the layouts found by setupShelfView and setupListView.
			rootView = inflater.inflate(R.layout.reports_shelfview_locationview_layout, null);
			createReportContext();
			// Both lookups are refreshed here on each view creation, since the fragment instance
			// is retained.
			shelfTypeLookup = ShelfTaskManager.getInstance();
			shelfSelectionState = ShelfLayoutState.getInstance();
			scanForm.rightText = null;
			notifySettings(scanForm);
			// Sets shelfType, which decides the change flow and the activity opened for recollect.
			loadShelfDetail();
			// Footer views must be bound before the list tab listeners that show and hide them can
			// run.
			bindFooterViews();
			// Loads the data synchronously and builds the shelf tab immediately.
			setupShelfView();
			// Replaces shelfUpcMap with an empty map and starts a load task that refills it; the
			// list tab shows data once that task finishes.
			setupListView();
			// Runs last and hides the action bar button that setupListView just configured,
			// because the shelf tab is shown first.
			setupTabs();

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}

		return rootView;
	}

	/**
	 * Opens the collection screen for the Collection menu item
	 * @param string the selected menu item
	 */
	@Override
	public boolean handleMenuItem(int string) {

		// Only the Collection item is handled here; every other item goes to the base class.
		if (string == R.string.menu_collection) {

			try {

				try {

					// The context is rebuilt before writeExtras copies it into the intent.
					createReportContext();
					Intent intent = new Intent(getActivity(),IRIShelfLocationCategoryActivity.class);
					writeExtras(intent);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				} catch (Exception e) {

					e.printStackTrace();
					LogUtil.logAppMessage(getActivity().getApplicationContext(),"", "Store Landing", e.getMessage(),
							ILogManager.LogCategory.FAILURE_BOLD);
				}

				/* close the current activity */
				getActivity().finish();
				// The current activity is finished even if starting the new one failed, since the
				// inner catch only logs.
				return true;

			} catch (Exception e) {

				LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
						"Shelf Reports shelf view and list view", e.getMessage(),
						ILogManager.LogCategory.FAILURE_BOLD);
			}
		}

		return super.handleMenuItem(string);
	}

	

	@Override
	public void onClick(View view) {

		// Shelf header rows are tagged "VIEW_TAG:SHELF n". Example: "VIEW_TAG:SHELF 2" gives
		// selectedTag "SHELF 2", shelfNumber 2 and selectedGroupIndex 1.
		if (view.getTag() != null && view.getTag().toString().contains("SHELF")) {

			isGroupOpen = true;
			isShelfSelected = true;
			// Marks a whole-shelf selection so the delete flow defaults to resequence and the
			// recollect flow opens the shelf activity.
			selectedTag = ((String) view.getTag()).split(":")[1];

			String shelfInfo = selectedTag;
			String[] shelfValues = shelfInfo.split(" ");
			String shelfNumberEntry = shelfValues[1];
			shelfNumber = Integer.parseInt(shelfNumberEntry);

			// Clears every check in every shelf; the header click selects the shelf as a whole
			// rather than any UPC.
			for (int shelfno = 0; shelfno < shelfUpcMap.size(); shelfno++) {

				List<ShelfUPCData> tempUpcs = shelfUpcMap.get(shelfLabels.get(shelfno));

				for (int index = 0; index < tempUpcs.size(); index++) {

					shelfUpcMap.get(shelfLabels.get(shelfno)).get(index).setChecked(false);
				}
			}

			// Highlights or unhighlights the header and shows or hides the change/add footer
			// accordingly.
			toggleRowSelection(view);

			selectedGroupIndex = shelfNumber - 1;

			// Every list adapter is notified so the cleared checks show, and every header loses
			// its divider and gets its detail text aligned right.
			for (int listItems = 0; listItems < shelfListContainer.getChildCount(); listItems++) {

				if (shelfListContainer.getChildAt(listItems) instanceof ShelfUpcListView) {

					((ShelfReportAdapter) ((AdapterView<?>) shelfListContainer	.getChildAt(listItems)).getAdapter()).notifyDataSetChanged();
				}

				// Header rows are the RelativeLayout children added by buildShelfViews.
				if (shelfListContainer.getChildAt(listItems) instanceof RelativeLayout) {

					shelfListContainer.getChildAt(listItems).findViewById(R.id.divider).setVisibility(View.GONE);
					IRITextView shelfDetail = (IRITextView) shelfListContainer.getChildAt(listItems).findViewById(R.id.shelfdetailstextview);
					RelativeLayout.LayoutParams shelfDetailLayout = (RelativeLayout.LayoutParams) shelfDetail.getLayoutParams();
					shelfDetailLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					shelfDetail.setLayoutParams(shelfDetailLayout);
				}
			}

		}

		try {

			switch (view.getId()) {

			// Clicks on a (+) button; the view's tag, the record description, becomes the popup
			// title.
			case 22700:
							
				showInputPopup((String) view.getTag(), null, addButton);				
				break;

			// Delete in the UPC footer clears the other modes and opens the dialog only when some
			// UPC is checked.
			case R.id.reportCommonDeleteButton:
				
				deleteShelfMode = false;
				addShelfMode = false;
				changeNonDetailMode = false;

				if (hasSelectedUpc()) {

					showDeleteDialog();
				}

				break;

			// Delete shelf needs no check, because the header click already chose the shelf.
			case R.id.reportDeleteButton_shelf_view:
				
				deleteShelfMode = true;
				addShelfMode = false;
				changeNonDetailMode = false;
				showDeleteDialog();

				break;

			// Switching to the list tab collapses all groups and shows the expand icon, which also
			// arms expandAllPending.
			case R.id.reportListTextView:

				shelfViewActive = false;
				shelfTabView.setVisibility(View.INVISIBLE);
				listTabView.setVisibility(View.VISIBLE);
				shelfTabLabel.setTypeface(typefaces.getRegularTypeface());
				listTabLabel.setTypeface(typefaces.getBoldTypeface());
				shelfViewLayout.setVisibility(View.GONE);
				listViewLayout.setVisibility(View.VISIBLE);
				collapseAllGroups();
				footerLayout.setVisibility(View.GONE);
				setActionBarIcon(R.drawable.action_bar_icn_expand_all);
				break;

			// Add shelf first goes through the limit checks in validateShelfCount.
			case R.id.reportSectionAddButton_shelf_view:
				
				addShelfMode = true;
				deleteShelfMode = false; 
				changeNonDetailMode = false;
				validateShelfCount();
				break;

			// Change clears the calculator request so no popup opens while reloadSections rebuilds
			// the rows.
			case R.id.reportSectionChangeButton_shelf_view:
				
				changeNonDetailMode = true;
				deleteShelfMode = false;
				addShelfMode = false;
				inputPopupRequested = false;
				
				// Type 11930 opens the editable change dialog; any other type gets an info dialog,
				// built with changeNonDetailMode already set.
				if (shelfType == 11930) {
					
					showChangeSectionDialog();
					
				} else {
					
					String dialogTitle = getResources().getString(R.string.report_dialog_shelf_change_nondetail_title_txt);
					String dialogMsg = buildDialogMessage();
					showInfoDialog(getActivity(), dialogTitle, dialogMsg, null, null);
				}
				
				break;

			// Switching to the shelf tab hides the action bar button, clears all checks and resets
			// every header row.
			case R.id.reportShelfTextView:

				shelfViewActive = true;
				shelfTabView.setVisibility(View.VISIBLE);
				listTabView.setVisibility(View.INVISIBLE);
				shelfTabLabel.setTypeface(typefaces.getBoldTypeface());
				listTabLabel.setTypeface(typefaces.getRegularTypeface());
				shelfViewLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.INVISIBLE);
				hideActionBarButton();
				footerLayout.setVisibility(View.GONE);
				deselectAllUpcs();
				refreshRowAdapters();
				break;

			default:

				break;
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		try {

			// The retained instance keeps all fields across configuration changes, so
			// createContentView may run again with earlier state.
			setRetainInstance(true);

			// Called by the calculator with the entered text; the holder replaces inputHolder and
			// the text becomes both the pending value and the next hint.
			inputListener = new CalculatorPopup.InputConfirmListener() {
				@Override
				public void onResult(Object holder, String value) {
					inputHolder = (PageInfo) holder;
					pendingInputValue = value;
					pendingInputHint = pendingInputValue;

					// An accepted value becomes the pending height selection; a rejected one
					// clears the pending value and hint.
					if (validateShelfInput(Integer.parseInt(value))) {

						setPendingSelectionIndex(Integer.parseInt(value));

					} else {
						pendingInputValue = null;
						pendingInputHint = null;
					}
				}
			};

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}

	}

	@Override
	public void onDestroy() {

		// Dismisses a showing calculator popup and releases the tone generator before the fragment
		// goes.
		if (inputPopup != null && inputPopup.getPopupWindow() != null) {

			if (inputPopup.getPopupWindow().isShowing()) {
				inputPopup.getPopupWindow().dismiss();
			}
		}

		// Setting the field to null lets playErrorTone create a new generator if it is called
		// again.
		if (toneGenie != null) {
			toneGenie.release();
			toneGenie = null;
		}

		super.onDestroy();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {

			// A tap on a UPC in the shelf tab shows the footer with only the delete button.
			footerLayout.setVisibility(View.VISIBLE);
			
			if (footerContainer.getVisibility() == View.VISIBLE) {
				
				footerContainer.setVisibility(View.GONE);
			}
			
			deleteLayout.setVisibility(View.VISIBLE);
			isGroupOpen = false;
			// The list's tag is "VIEW_TAG:SHELF n"; the label part keys shelfUpcMap and the number
			// part becomes shelfNumber.
			String tempTag = (String) parent.getTag();

			selectedTag = tempTag.split(":")[1];

			String shelfInfo = selectedTag;
			String[] shelfValues = shelfInfo.split(" ");
			String shelfNumberEntry = shelfValues[1];

			for (int shelfno = 0; shelfno < shelfUpcMap.size(); shelfno++) {

				List<ShelfUPCData> tempUpcs = shelfUpcMap.get(shelfLabels.get(shelfno));

				for (int index = 0; index < tempUpcs.size(); index++) {

					shelfUpcMap.get(shelfLabels.get(shelfno)).get(index).setChecked(false);
				}
			}

			// Checks are cleared in all shelves first, then counted from the tapped shelf's list.
			int length = shelfUpcMap.get(selectedTag).size();

			// Tapping the first UPC counts as selecting the whole shelf.
			if (position == 0) {

				isShelfSelected = true;

			} else {

				isShelfSelected = false;
			}

			// Checks from the tapped position to the end. Example: 5 UPCs with a tap at position 2
			// checks positions 2, 3 and 4 and sets selectedUpcCount to 3.
			for (int count = position; count < length; count++) {

				shelfUpcMap.get(selectedTag).get(count).setChecked(true);
			}

			selectedUpcCount = length - position;
			// Set only after the checks, so the other shelves' lists have already been cleared.
			shelfNumber = Integer.parseInt(shelfNumberEntry);

			// Every header hides its selected count and divider; only the header whose tag matches
			// the tapped list shows the count and drops its right alignment.
			for (int listItems = 0; listItems < shelfListContainer.getChildCount(); listItems++) {

				if (shelfListContainer.getChildAt(listItems) instanceof RelativeLayout) {

					selectedUpcCountView = (IRITextView) shelfListContainer.getChildAt(listItems).findViewById(R.id.shelfupcselectedtextview);

					IRITextView shelfDetail = (IRITextView) shelfListContainer
							.getChildAt(listItems).findViewById(
									R.id.shelfdetailstextview);

					View shelfDetailView = shelfListContainer.getChildAt(
							listItems).findViewById(R.id.divider);

					selectedUpcCountView.setVisibility(View.GONE);
					shelfDetailView.setVisibility(View.GONE);

					RelativeLayout.LayoutParams shelfDetailLayout = (RelativeLayout.LayoutParams) shelfDetail
							.getLayoutParams();

					// Header count views carry the same "VIEW_TAG:SHELF n" tag as their list, so
					// equality finds the tapped shelf's header.
					if (selectedUpcCountView.getTag().equals(tempTag)) {

						selectedUpcCountView.setVisibility(View.VISIBLE);
						shelfDetailView.setVisibility(View.VISIBLE);
						selectedUpcCountView.setText(" "+  selectedUpcCount + " "+ getResources().getString(R.string.selected) + " ");
						shelfDetailLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
						shelfDetail.setLayoutParams(shelfDetailLayout);

					} else {

						shelfDetailLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						shelfDetail.setLayoutParams(shelfDetailLayout);
					}

					shelfListContainer
							.getChildAt(listItems)
							.setBackground(
									getResources()
											.getDrawable(
													R.drawable.shelf_view_lable_bkgrnd_with_triangle_pointer));
				}

			}

			// Each list view gets its shelf's list again in label order; group counts only list
			// views and stops at the map size.
			int group = 0;

			for (int listItems = 0; listItems < shelfListContainer.getChildCount(); listItems++) {

				if (group >= shelfUpcMap.size()) {

					break;
				}

				View listViewItem = shelfListContainer.getChildAt(listItems);
				boolean isDivider = listViewItem instanceof RelativeLayout;

				if (listViewItem instanceof ShelfUpcListView) {

					ShelfReportAdapter itemAdapter = (ShelfReportAdapter) ((AdapterView<?>) listViewItem).getAdapter();
					itemAdapter.setShelfItems(shelfUpcMap.get(shelfLabels.get(group)));
					itemAdapter.notifyDataSetChanged();
					group++;
				}
			}

			// Keeps the list-tab index in step with the tapped shelf.
			selectedGroupIndex = shelfNumber - 1;

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Expands or collapses all groups when the right icon of the
	 * action bar is pressed, based on expandAllPending and collapseAllPending values
	 */
	@Override
	public void onRightButtonClicked() {

		try {

			// Acts only after setupListView or the tab switch has enabled expand and collapse in
			// the scan form.
			if (scanForm.expandCollapseEnabled) {

				// Expanding switches the icon to collapse, which arms collapsePending, and then
				// clears expandPending, so the next press collapses.
				if (expandAllPending) {

					setActionBarIcon(R.drawable.action_bar_icn_collapse_all);
					expandAllGroups();
					expandAllPending = false;
					footerLayout.setVisibility(View.GONE);

				} else if (collapseAllPending) {

					setActionBarIcon(R.drawable.action_bar_icn_expand_all);
					collapseAllGroups();
					collapseAllPending = false;
					footerLayout.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {

			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * onPostExecute runs on the UI thread, runs loadShelfData there so the shared collections are
	 * only touched by that thread, dismisses the progress dialog, and pushes the refilled
	 * collections to the list adapter.
	 */
	private class ShelfDataLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... args) {

			// The background step only raises the thread priority; all loading happens in
			// onPostExecute on the UI thread.
			Thread.currentThread()
					.setPriority(Thread.MAX_PRIORITY);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// Refills shelfLabels and the map that setupListView created before the adapter below
			// is given them.
			loadShelfData();

			if (loadingDialog != null) {

				loadingDialog.dismiss();
				loadingDialog = null;
			}

			// The adapter was built with the map and labels before they were filled, and is handed
			// them again here.
			shelfGroupAdapter.setShelfUpcMap(shelfUpcMap);
			shelfGroupAdapter.setShelfLabels(shelfLabels);
			shelfGroupAdapter.notifyDataSetChanged();
			super.onPostExecute(unused);

		}

	};

	/**
	 * Drives the change dialog chain: each real choice removes the rows below, records the value,
	 * loads the chosen record's children and adds the next row, enabling confirm only when the
	 * chain ends.
	 */
	private AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			try {

				// Skip the selection events fired while the spinners are being filled
				if (spinnerEventsSeen < expectedSpinnerEvents) {

					spinnerEventsSeen++;
					// Once set, addSectionSpinner stops counting new spinners, so only events from
					// spinners added before the first swallowed event are expected.
					suppressSpinnerEvent = true;
					return;
				}

				// The selected text is turned back into a record id through shelfNameByIndex; 0
				// means no match.
				String selectedText = (String) parent.getSelectedItem();

				// Get the shelf index from the selected text
				int shelfIndexValue = getShelfIndexByName(selectedText);

				// Rows below the changed spinner are removed first, since they belonged to the
				// previous choice.
				ArrayList<String> tempList = new ArrayList<String>();

				// Remove all rows that follow the selected row
				removeRowsAfter(parent.getTag());

				// Track values and source spinner for persisted selection values
				recordSpinnerSelection(parent, shelfIndexValue);

				// This also sets currentShelfRecord to the chosen record, or to null when the
				// choice has no record; that decides the branches below.
				ArrayList<String> options = loadSectionOptions(shelfIndexValue);

				// Add the next section row
				if ((currentShelfRecord != null)) {

					// Choice 22690 adds a count row and opens the calculator at once; any other
					// choice adds another spinner row.
					if(shelfIndexValue==22690) {
												
						inputPopupRequested = true;
						addSectionViews(currentShelfRecord.getLabel(), currentShelfRecord.getVarType(), currentShelfRecord.description, currentShelfRecord.vardId, options, shelfUpdateInfo.getRowCount());
						
						confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
						confirmButton.setEnabled(false);
						
					} else {
							
						addSectionRow(options);
						confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
						confirmButton.setEnabled(false);
					}
					
					// Records the description of the new row's record so its selections can be
					// mapped back later.
					shelfNameByIndex.put(currentShelfRecord.getVardId(), currentShelfRecord.getDescription());
					
				} else if (shelfIndexValue == 22005 && shelfNumber!=1) {
		
					// A 22005 choice on any shelf but the first is refused: a toast is shown, the
					// spinner is refilled from sectionOptions and the rest is skipped.
					Toast.makeText(getActivity(),
							R.string.shelf_height_zero_inch_not_allowed_,
							Toast.LENGTH_SHORT).show();

					populateSpinner(sectionSpinner, sectionOptions);
					return;
				}

				// While a layout snapshot exists, the cached entry of this spinner gets the chosen
				// id as its parentId.
				if (ShelfLayoutState.snapshotTaken) {
					
					if (slotStates != null && slotStates.containsKey(parent.getId())) {

						ShelfLookupEntry ss = new ShelfLookupEntry();
						ss = slotStates.get(parent.getId());
						ss.parentId = shelfIndexValue;
					}

				}

				// No further record means the chain is complete, so the confirm button is enabled.
				if(currentShelfRecord == null) {
					
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
					confirmButton.setEnabled(true);
					
				} else {

					
					// With more than one option the next spinner opens by itself; count rows are
					// excluded because the calculator opens instead.
					if(sectionSpinner != null && options.size() > 1 &&  shelfIndexValue!=22690) {
						
						sectionSpinner.performClick();
					}
					
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
					confirmButton.setEnabled(false);
				} 
				
			} catch (Exception e) {

				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
						"ShelfReportsDetailsListAndShelfViewFragment",
						e.getMessage(), ILogManager.LogCategory.ERROR);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * Show the error that the maximum number of shelves has been reached	 
	 *  
	 */
	private void showShelfLimitError() {
		
		// Marks a limit dialog as shown until its OK button clears the flag, so validateShelfCount
		// does not show a second error over it.
		try {

			String Title = getResources().getString(R.string.shelf_title) + getResources().getString(R.string.shelf_warning_title);
			String msg = String.format(getResources().getString(R.string.shelf_error_hardcheck), shelfLimits.getHardCheck());
			// Set before the dialog is shown; dismissing by any route other than OK leaves it set.
			softLimitShown = true;

			showMessageDialog(Title, msg, new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {

					softLimitShown = false;
				}

			}, null);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Load the section settings of the current shelf selection and keep its shelf type
	 */
	private void loadShelfDetail() {

		// Reads the section settings for whatever shelf and section the shared layout state names
		// when the view is created.
		shelfDetailData = shelfDataService.loadSectionSettings(getActivity().getApplicationContext(), collectionParams, shelfSelectionState);

		// A null result keeps the previous shelfType.
		if (shelfDetailData == null) {

			return;
		}

		// The page Index field holds the type (detail or non-detail) of shelf

		shelfType = shelfDetailData.getPageIndex();

	}

	/**
	 * Display the notification for the scenario where the current shelf count is in between  soft and hard limit ranges 
	 */
	private void showSoftLimitWarning() {

		try {

			// The flag blocks a hard limit error until one of the two buttons clears it.
			softLimitShown = true;

			// OK means continue, so the add dialog opens right after the warning.
			DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					softLimitShown = false;
					showAddSectionDialog();

				}
			};

			// Cancel only clears the flag; no shelf is added.
			DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					softLimitShown = false;
				}
			};
						
			String confirmMessage = String.format(getResources().getString(R.string.shelf_error_softcheck), shelfLimits.getSoftCheck());
						
			String title = getResources().getString(R.string.shelf_title) + getResources().getString(R.string.shelf_warning_title);
			showPromptDialog(
					title,
					confirmMessage, okClickListener, cancelClickListener, null).setCanceledOnTouchOutside(false);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Get the shelf id by selected value	 
	 *
	 * @return shelf id
	 */
	private int getShelfIndexByName(String selectedText) {
		
		// Walks shelfNameByIndex and returns the vardId key of the entry whose description
		// matches; 0 when none matches or on error.
		int shelfIndex = 0;
		
		try {
			
			//Identify the shelf id based on the selected value
			for (Map.Entry entry : shelfNameByIndex.entrySet()) {
			
				if (entry.getValue() == selectedText) {

					shelfIndex = Integer.parseInt(entry.getKey().toString());
					return shelfIndex;
				}
			}
		
		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

		return 0;

	}

	/**
	 * Updates the movement count of the given UPC	 
	 *
	 * 
	 */
	private void addUpcToShelf(String upc) {

		try {
			
			
			// Placeholder rows have no numeric UPC, so they get no movement update.
			if(!upc.contains("Empty unit") && !upc.contains("Non-UPC")) {
				
				// The cursor carries the UPC as a number, column 0 and shelfType as its row before
				// it is passed to updateMovementCounts.
				ShelfCursor movementCount = new ShelfCursor();
			
				movementCount.setTimestamp(Long.valueOf(upc));
				movementCount.setColumnIndex(0);
				movementCount.setRowIndex(shelfType);
				shelfDataService.updateMovementCounts(getActivity(), collectionParams, movementCount);
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
		}

	}


	/**
	 * Get the selected upcs count in the given shelf
	 *
	 * @param selectedIndex - index of the shelf
	 * 
	 */
	private int countSelectedUpcs(int selectedIndex) {

		// Returns 0 for a missing or empty map or label list, and on any error such as an index
		// past the end.
		try {

			if(shelfUpcMap==null || shelfUpcMap.size()==0) {
				
				return 0;
			}

			if (shelfLabels == null || shelfLabels.size() == 0) {

				return 0;
			}

			List<ShelfUPCData> itemsList;

			int upcCount = 0;

			// Counts checked entries of the shelf at the given label position.
			itemsList = shelfUpcMap.get(shelfLabels.get(selectedIndex));

			for (int itr = 0; itr < itemsList.size(); itr++) {

				// Count the checked items
				if (itemsList.get(itr).isChecked()) {

					upcCount++;
				}
			}
			
			return upcCount;

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
		
		return 0;
	}

	/**
	 * Set the layout parameters for the row view
	 */
	private void applyRowLayoutParams() {

		try {
			// Full-width rows with the report's side and bottom margins; cellLayoutParams is
			// overwritten again by addLabelToRow.
			cellLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cellLayoutParams
					.setMargins(
							this.getResources()
									.getDimensionPixelOffset(
											R.dimen.shelf_report_horizontal_layout_left_margin),
							0,
							this.getResources()
									.getDimensionPixelOffset(
											R.dimen.shelf_report_horizontal_layout_right_margin),
							this.getResources()
									.getDimensionPixelOffset(
											R.dimen.shelf_report_horizontal_layout_bottom_margin));
			rowLayout.setLayoutParams(cellLayoutParams);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Builds the title of the shelf view
	 * 
	 * @return the string shelf title, null on error
	 */
	private String buildShelfTitle() {

		// Builds the shelf tab header from the same layout-state cases as buildDialogMessage's
		// section part.
		String shelfQueryText = "";
		String resultText;

		try {

			ShelfTaskManager taskTypeLookup = ShelfTaskManager.getInstance();
			ShelfLayoutState layoutStateQuery = ShelfLayoutState.getInstance();

			int anchorCode;
			ShelfTaskElement anchorRecord;

			// There is no default case, so an unknown anchor row gives an empty title rather than
			// null.
			switch (layoutStateQuery.getAnchorRow()) {

			case 1000:
				anchorCode = layoutStateQuery.getPaddingRight();
				anchorRecord = taskTypeLookup.getTaskById(anchorCode);

				shelfQueryText = String.format(
						getResources().getString(R.string.report_dialog_delete_shelf_numbered_txt),
						layoutStateQuery.getAnchorColumn(), anchorRecord.description, layoutStateQuery.getPaddingTop());
				break;

			case 2000:

				anchorCode = layoutStateQuery.getSpanRows();
				anchorRecord = taskTypeLookup.getTaskById(anchorCode);
				int orientationCode = layoutStateQuery.getPaddingRight();

				ShelfTaskElement orientationRecord = taskTypeLookup.getTaskById(orientationCode);

				shelfQueryText = String.format(
						getResources().getString(R.string.report_dialog_delete_shelf_unnumbered_txt),
						anchorRecord.description, layoutStateQuery.getAnchorColumn(), orientationRecord.description, layoutStateQuery.getPaddingTop());
				break;

			case 3000:

				anchorCode = layoutStateQuery.getSpanColumns();
				anchorRecord = taskTypeLookup.getTaskById(anchorCode);
				
				shelfQueryText = String.format(
						getResources().getString(R.string.report_dialog_delete_shelf_store_txt), anchorRecord.description,
						layoutStateQuery.getPaddingTop());
				break;

			case 5000:

				anchorCode = layoutStateQuery.getPaddingLeft();
				anchorRecord = taskTypeLookup.getTaskById(anchorCode);
				shelfQueryText = String.format(
						getResources().getString(R.string.report_dialog_delete_shelf_display_txt),anchorRecord.description, layoutStateQuery.getAnchorColumn(), layoutStateQuery.getPaddingTop());
				break;

			}

			resultText = shelfQueryText;

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
			resultText = null;
		}

		return resultText;

	}

	/**
	 * Copies the shelf number type, height and other values of the loaded shelf settings
	 * 
	 * @param updateInfo
	 */
	private void applyShelfUpdateInfo(ShelfUpcBuffer updateInfo) {

		// Copies the stored number type, section and row count into the pending fields that
		// restoreSelectionState applies later.
		if (updateInfo.getShelfId() != -1) {

			pendingNumberType = updateInfo.getShelfId();
		}

		if (updateInfo.getSectionId() != -1) {

			pendingTypeSelection = updateInfo.getSectionId();
			pendingSelection = -1;
		}

		// A stored row count wins over a stored section id. Example: section id 7 with row count
		// 30 ends as type -1 and selection 30.
		if (updateInfo.getRowCount() != -1) {

			pendingTypeSelection = -1;
			pendingSelection = updateInfo.getRowCount();
		}
	}

	/**
	 * Inflate the shelf_generic_custom_change_section_dialog layout into the section view
	 * Sets references for reused views
	 */
	@SuppressLint("InflateParams")
	private void inflateSectionDialog() {

		try {

			// Inflates a new dialog view each time the change dialog opens and repoints every
			// section field at it.
			LayoutInflater inflater = getActivity().getLayoutInflater();
			sectionDialogView = inflater.inflate(R.layout.shelf_generic_custom_change_section_dialog, null);
			sectionDialogTitleView = (IRITextView) sectionDialogView.findViewById(R.id.alerttitletext);
			dialogHeaderView = (IRITextView) sectionDialogView.findViewById(R.id.shelfreportheadertext);
			sectionTypeView = (IRITextView) sectionDialogView.findViewById(R.id.sectiontypetextview);
			methodTextView = (IRITextView) sectionDialogView.findViewById(R.id.methodtextview);
			sectionNoteView = (IRITextView) sectionDialogView.findViewById(R.id.sectionNoteTextview);
			sectionNumberView = (IRITextView) sectionDialogView.findViewById(R.id.sectionNumText);
			sectionNumberTitleView = (IRITextView) sectionDialogView.findViewById(R.id.SectionNumtitle);
			sectionNumberTitleView.setText(getResources().getString(R.string.shelf_number_event_text));
			weekSpinner = (IRISpinner) sectionDialogView.findViewById(R.id.weekMangerSpinner);
			sectionTypeSpinner =  (IRISpinner) sectionDialogView.findViewById(R.id.dialogsectiontypespinner);
			dynamicContainer = (LinearLayout) sectionDialogView.findViewById(R.id.sectiondynamicLayout);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Create a new horizontal section row for the
	 * dynamic container
	 */
	private void createSectionRow() {

		try {

			// Each new row replaces rowLayout, so the add* helpers always append to the newest
			// row.
			rowLayout = new LinearLayout(getActivity());
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			applyRowLayoutParams();

		} catch (Exception e) {

			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Initialize the reusable references to views contained within the footer
	 * layout
	 */
	private void bindFooterViews() {

		// Binds the footer: footerContainer holds change, add and delete shelf; deleteLayout holds
		// the UPC delete button.
		footerLayout = (RelativeLayout) rootView
				.findViewById(R.id.baseFooterLayout);
		footerContainer = (LinearLayout) rootView
				.findViewById(R.id.reportCommonFooterContainer);

		deleteLayout = (RelativeLayout) rootView
				.findViewById(R.id.reportCommonDelete);
		deleteButton = (IRIButton) rootView
				.findViewById(R.id.reportCommonDeleteButton);
		changeSectionButton = (IRIButton) rootView
				.findViewById(R.id.reportSectionChangeButton_shelf_view);
		addSectionButton = (IRIButton) rootView
				.findViewById(R.id.reportSectionAddButton_shelf_view);
		deleteShelfButton = (IRIButton) rootView
				.findViewById(R.id.reportDeleteButton_shelf_view);

		// All four buttons route to onClick, which tells them apart by id.
		changeSectionButton.setOnClickListener(this);
		addSectionButton.setOnClickListener(this);
		deleteShelfButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

	}

	/**
	 * Configure the UI and fill data elements of the ListView display
	 */
	private void setupListView() {

		try {

			// Configures the list tab; its map is replaced here and refilled by ShelfDataLoadTask.
			listViewLayout = (RelativeLayout) rootView.findViewById(R.id.baseListViewLayout);
			groupListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
			// A new empty map replaces the one setupShelfView filled, so the list tab waits for
			// the load task while the shelf tab keeps the lists it already holds.
			shelfUpcMap = new HashMap<String, List<ShelfUPCData>>();
			scanForm.expandCollapseEnabled = true;
			scanForm.rightText = " ";
			setActionBarIcon(R.drawable.action_bar_icn_expand_all);
			notifySettings(scanForm);
			// The dialog is shown before the task starts and dismissed in onPostExecute.
			loadingDialog = showProgressDialog(getActivity(), R.string.shelf_report_processing_shelfview);
			// The task loads the data in onPostExecute, behind a non-cancelable progress dialog.
			new ShelfDataLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			if (shelfUpcMap != null) {

				// The adapter shares the labels list and map objects that loadShelfData fills.
				shelfGroupAdapter = new ShelfGroupAdapter(getActivity(), shelfLabels, shelfUpcMap);
				shelfGroupAdapter.setGroupState(isGroupOpen, 0);
				groupListView.setDividerHeight(0);
				groupListView.setChildDivider(null);
				groupListView.setGroupIndicator(null);
				groupListView.setAdapter(shelfGroupAdapter);

				// Listener for click on the SHELF group
				groupListView
						.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
							@Override
							public boolean onGroupClick(ExpandableListView parent,
									View v, int groupPosition, long id) {

								// A group click selects the whole shelf: all checks are cleared,
								// every UPC of that group is checked and the change/add footer is
								// shown.
								isGroupOpen = true;
								isShelfSelected = true;
								selectedGroupIndex = groupPosition;
								shelfNumber = selectedGroupIndex + 1;

								// Returns false so the list still expands or collapses the clicked
								// group.
								if (shelfUpcMap != null && shelfLabels != null) {

									for (int listItems = 0; listItems < shelfUpcMap.size(); listItems++) {

										List<ShelfUPCData> tempUpcs = shelfUpcMap.get(shelfLabels.get(listItems));

										for (int i = 0; i < tempUpcs.size(); i++) {

											shelfUpcMap.get(shelfLabels.get(listItems)).get(i).setChecked(false);
										}
									}

									List<ShelfUPCData> tempUpcs = shelfUpcMap.get(shelfLabels.get(groupPosition));

									for (int i = 0; i < tempUpcs.size(); i++) {

										shelfUpcMap.get(shelfLabels.get(groupPosition)).get(i).setChecked(true);
									}

									shelfGroupAdapter.setGroupState(isGroupOpen, selectedGroupIndex);
									shelfGroupAdapter.setShelfUpcMap(shelfUpcMap);
									shelfGroupAdapter.notifyDataSetChanged();
									footerLayout.setVisibility(View.VISIBLE);
									
									if (deleteLayout.getVisibility() == View.VISIBLE) {
										
										deleteLayout.setVisibility(View.INVISIBLE);
									}
									
									footerContainer.setVisibility(View.VISIBLE);

								}

								// Not consuming the click lets the expand and collapse listeners
								// below run.
								return false;
							}
						}
				);

				// Listener for group expansion
				groupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						
						// Expanding shows the change/add footer and hides the UPC delete area.
						footerLayout.setVisibility(View.VISIBLE);
						
						if (deleteLayout.getVisibility() == View.VISIBLE) {
							
							deleteLayout.setVisibility(View.INVISIBLE);
						}
						
						footerContainer.setVisibility(View.VISIBLE);
					}
				});

				// Listener for group contraction
				groupListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {

						// Collapsing hides the footer and clears the checks of the collapsed group
						// only.
						footerLayout.setVisibility(View.GONE);
						
						if (deleteLayout
								.getVisibility() == View.VISIBLE) {
							deleteLayout.setVisibility(View.INVISIBLE);
						}
						
						footerContainer.setVisibility(View.GONE);

						// Null checks guard against a collapse before the data has loaded.
						if (shelfUpcMap == null || shelfLabels == null) {

							return;
						}

						List<ShelfUPCData> tempUpcs = shelfUpcMap
								.get(shelfLabels.get(groupPosition));

						for (int index = 0; index < tempUpcs.size(); index++) {

							shelfUpcMap.get(
									shelfLabels.get(groupPosition)).get(
									index).setChecked(false);
						}

					}
				});

				// Listener for selects a UPC under the Group
				groupListView
						.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							@Override
							public boolean onChildClick(
									ExpandableListView parent, View v,
									int groupPosition, int childPosition,
									long id) {

								// A child click shows only the UPC delete area, like onItemClick
								// in the shelf tab.
								footerLayout.setVisibility(View.VISIBLE);

								if (footerContainer.getVisibility() == View.VISIBLE) {
									
									footerContainer.setVisibility(View.GONE);
								}
								
								deleteLayout.setVisibility(View.VISIBLE);
								isGroupOpen = false;

								if (shelfUpcMap == null || shelfLabels == null) {

									return false;
								}

								List<ShelfUPCData> tempUpcs = shelfUpcMap.get(shelfLabels.get(groupPosition));

								// Computed before the checks are cleared. Example: 6 UPCs with
								// child 4 clicked gives length 2, so positions 4 and 5 get
								// checked.
								int length = tempUpcs.size() - childPosition;

								// This clearing loop and the next one do the same work.
								for (int listItems = 0; listItems < shelfUpcMap.size(); listItems++) {

									tempUpcs = shelfUpcMap.get(shelfLabels.get(listItems));

									for (int i = 0; i < tempUpcs.size(); i++) {

										shelfUpcMap.get(shelfLabels.get(listItems)).get(i).setChecked(false);
									}

								}

								for (int listItems = 0; listItems < shelfUpcMap.size(); listItems++) {

									tempUpcs = shelfUpcMap.get(shelfLabels.get(listItems));

									for (int i = 0; i < tempUpcs.size(); i++) {

										shelfUpcMap.get(shelfLabels.get(listItems)).get(i).setChecked(false);
									}

								}

								// Clicking the first child selects the whole shelf.
								if (childPosition == 0) {

									isShelfSelected = true;

								} else {

									isShelfSelected = false;
								}

								selectedGroupIndex = groupPosition;
								shelfNumber = selectedGroupIndex + 1;

								// childPosition is advanced inside the loop, so the checks run
								// from the clicked child to the last entry.
								for (int index = 0; index < length; index++) {

									shelfUpcMap
											.get(shelfLabels
													.get(groupPosition))
											.get(childPosition).setChecked(true);
									childPosition++;
								}

								shelfGroupAdapter.setGroupState(isGroupOpen,
										selectedGroupIndex);
								shelfGroupAdapter
										.setShelfUpcMap(shelfUpcMap);
								shelfGroupAdapter.notifyDataSetChanged();

								// Consumes the click so the list does no default child handling.
								return true;
							}
						});
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}

	}

	/**
	 * Inflate the shelf_generic_custom_radio_button_dialog layout  into the radio dialog view
	 */
	private void inflateRadioDialogViews() {

		try {

			// Inflates a new radio layout each time and repoints every dialog field at it, so the
			// latest dialog owns these references.
			LayoutInflater inflater = getActivity().getLayoutInflater();
			radioDialogView = inflater.inflate(R.layout.shelf_generic_custom_radio_button_dialog, null);

			dialogTitleView = (IRITextView) radioDialogView.findViewById(R.id.alerttitle);
			dialogMessageView = (IRITextView) radioDialogView.findViewById(R.id.shelfreportheadertext);
			dialogQuestionView = (IRITextView) radioDialogView.findViewById(R.id.shelfreportquestiontext);
			deleteButtonTextView = (IRITextView) radioDialogView.findViewById(R.id.deletebtntext);
			recollectButtonTextView = (IRITextView) radioDialogView.findViewById(R.id.deleterecollectbtntext);
			deleteRadio = (RadioButton) radioDialogView.findViewById(R.id.deletebtn);
			recollectRadio = (RadioButton) radioDialogView.findViewById(R.id.deleterecollectbtn);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Load the minimum and maximum limits of the current selection
	 */
	private void loadShelfLimits() {

		// Keeps the previous limits when there is no current record.
		if (currentShelfRecord != null) {

			minValue = currentShelfRecord.min;
			maxValue = currentShelfRecord.max;
		}
	}


	/**
	 * Configure the UI and fill data elements of the ShelfView display
	 */
	private void setupShelfView() {

		// The shelf tab is built synchronously during view creation.
		shelfViewLayout = (RelativeLayout) rootView.findViewById(R.id.baseShelfViewLayout);
		shelfListContainer = (LinearLayout) rootView.findViewById(R.id.lLayout);
		// A new map is created here, so loadShelfData can clear and fill it.
		shelfUpcMap = new HashMap<String, List<ShelfUPCData>>();
		scanForm.rightText = null;
		notifySettings(scanForm);
		// Load shelf data from DB
		loadShelfData();

		// No shelf views are built when no shelf has UPCs.
		if (shelfUpcMap != null) {

			if (shelfUpcMap.size() > 0) {

				// Build shelf views based on passed upc data
				buildShelfViews();
			}
		}

	}

	/**
	 * Configure the UI elements of the tab panel header
	 */
	private void setupTabs() {

		try {

			// The typefaces are loaded here for the tab labels and reused by onClick.
			typefaces = FontManager.getInstance(getActivity());
			shelfTitleView = (TextView) rootView.findViewById(R.id.shelfTextView);
			String headerText = buildShelfTitle();

			shelfTitleView.setText(headerText);
			shelfTitleView.setTypeface(typefaces.getBoldTypeface());
			shelfTabLabel = (TextView) rootView.findViewById(R.id.reportShelfTextView);
			listTabLabel = (TextView) rootView.findViewById(R.id.reportListTextView);

			shelfTabView = rootView.findViewById(R.id.reportShelfTab);
			listTabView = rootView.findViewById(R.id.reportListTab);

			// The flag is toggled: false shows the shelf tab and sets it true, true shows the list
			// tab and sets it false, so a first creation always opens the shelf tab.
			if (!shelfViewActive) {

				shelfViewActive = true;
				shelfTabView.setVisibility(View.VISIBLE);
				listTabView.setVisibility(View.INVISIBLE);
				shelfTabLabel.setTypeface(typefaces.getBoldTypeface());
				listTabLabel.setTypeface(typefaces.getRegularTypeface());
				shelfViewLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.GONE);
				scanForm.rightText = null;
				hideActionBarButton();

			} else {

				// List tab branch: it enables expand/collapse and shows the expand icon, which
				// arms expandAllPending.
				shelfViewActive = false;
				shelfTabView.setVisibility(View.INVISIBLE);
				listTabView.setVisibility(View.VISIBLE);
				shelfTabLabel.setTypeface(typefaces.getRegularTypeface());
				listTabLabel.setTypeface(typefaces.getBoldTypeface());
				shelfViewLayout.setVisibility(View.GONE);
				listViewLayout.setVisibility(View.VISIBLE);
				scanForm.expandCollapseEnabled = true;
				setActionBarIcon(R.drawable.action_bar_icn_expand_all);
			}

			shelfTabLabel.setOnClickListener(this);
			listTabLabel.setOnClickListener(this);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Determines whether a row with the provided tag is present in the section
	 * view's dynamic container
	 * 
	 * @param tag
	 * @return true if row is present
	 */
	private boolean hasRowWithTag(Object tag) {
		// True when any view in the dynamic container carries this tag.
		return dynamicContainer.findViewWithTag(tag) != null;
	}

	/**
	 * Determines whether an upc is selected by iterating through each upc list and determining whether a UPC is checked
	 * @return true if any UPC is selected
	 */
	private boolean hasSelectedUpc() {

		// Both tabs scan all shelves the same way; it returns true at the first checked UPC found.
		try {

			if(shelfUpcMap == null) {
				
				return false;
			}

			boolean upcSelected = false;

			// Errors fall through to false.
			if (!shelfViewActive) {
				
				// Iterate through each upc
				for (int listItems = 0; listItems < shelfUpcMap.size(); listItems++) {

					List<ShelfUPCData> tempUpcs = shelfUpcMap.get(shelfLabels.get(listItems));

					for (int i = 0; i < tempUpcs.size(); i++) {

						// If at least one selected UPC then flag the upcSelected and stop the loop
						if (tempUpcs.get(i).isChecked()) {

							upcSelected = true;
							break;
						}
					}

					if (upcSelected)
						break;
				}

			} else if (shelfViewActive) {

				// Iterate through each upc
				for (int listItems = 0; listItems < shelfUpcMap.size(); listItems++) {

					List<ShelfUPCData> tempUpcs = shelfUpcMap.get(shelfLabels.get(listItems));

					for (int i = 0; i < tempUpcs.size(); i++) {

						// If at least one selected UPC then flag the upcSelected and stop the loop
						if (tempUpcs.get(i).isChecked()) {

							upcSelected = true;
							break;
						}
					}

					if (upcSelected)
						break;
				}
			}

			return upcSelected;

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}

		return false;
	}

	/**
	 * Open the shelf collection screen for the given shelf
	 * @param shelfNo
	 * @param apiType
	 */
	private void openShelfActivity(int shelfNo, int apiType) {

		try {

			// Shelf type 11960 always opens the collection screen; otherwise a whole-shelf
			// selection or an add opens IRIShelfActivity, and a partial selection opens the
			// collection screen.
			Intent intent = null;

			// Checked before the selection flags, so they do not matter for this type.
			if(shelfType==11960) {
				
				intent = new Intent(getActivity(), IRIShelfCollectionActivity.class);
								
			} else if (isShelfSelected || addShelfMode) {

				intent = new Intent(getActivity(), IRIShelfActivity.class);

			} else {

				intent = new Intent(getActivity(),	IRIShelfCollectionActivity.class);				
			}
			
			// The title is the location label followed by " > Section# " and the section number
			// from the layout state's top padding, which is also passed separately.
			String locationLabelCurrent = buildLocationLabel();
			
			intent.putExtra("shelftitle", locationLabelCurrent + " > Section# " + shelfSelectionState.getPaddingTop());
			intent.putExtra("sectiontitle", locationLabelCurrent);
			intent.putExtra("SHELF_NUMBER", shelfNo);
			intent.putExtra("SHELF_RECOLLECT", true);
			intent.putExtra("SECTION_NUMBER", shelfSelectionState.getPaddingTop());
			intent.putExtra("SHELF_API_TYPE", apiType);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			writeExtras(intent);
			startActivity(intent);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Remove a specific row 
	 * 
	 * @param tag
	 */
	private void removeSectionRow(String tag) {

		try {

			// Removes the tagged row from its parent and its map entry; a tag with no row only
			// refreshes the container.
			View tagged = dynamicContainer.findViewWithTag(tag);

			if (tagged != null) {

				((ViewGroup) tagged.getParent()).removeView(tagged);
				shelfIndexByName.remove(tag);
				// Decremented so ids are reused. Example: with rows 0, 1 and 2, removing row 2
				// lets the next row get id 2 again.
				shelfCount--;
			}

			dynamicContainer.refreshDrawableState();

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Remove all rows in the dynamic container that follow the row with the specified tag
	 * 
	 * @param tag
	 */
	private void removeRowsAfter(Object tag) {

		try {

			// Acts only for tags registered as rows, and disables confirm because the chain below
			// the change is incomplete.
			if (shelfIndexByName.containsKey(tag)) {
				
				confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
				confirmButton.setEnabled(false);

				// Looks up the changed row's id and then its label again, and continues only if
				// that row is in the container.
				int currentIndex = getIndexByName(tag);
				String currentLabel = findLabelByIndex(currentIndex);
				// The bound is computed once, before removals, as the child count plus 6. Example:
				// rows A (0), B (1) and C (2) with A changed remove B and C, and the later indexes
				// find no label.
				int dynRows = dynamicContainer.getChildCount() + 6;

				if (hasRowWithTag(currentLabel)) {

					// Each removal drops its map entry, so later lookups skip labels already gone.
					for (int i = currentIndex + 1; i < dynRows; i++) {

						removeSectionRow(findLabelByIndex(i));
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Clear the highlight and selection from the view row 
	 * 
	 */
	private void clearRowSelection() {

		// Resets every header's background and hides its selected count; the divider and alignment
		// are left as they are.
		for (int i = 0; i < shelfListContainer.getChildCount(); i++) {

			View view = shelfListContainer.getChildAt(i);

			if (view instanceof RelativeLayout) {

				view.setBackground(getResources().getDrawable(
						R.drawable.shelf_view_lable_bkgrnd_with_triangle_pointer));
				selectedUpcCountView = (IRITextView) shelfListContainer.getChildAt(i).findViewById(R.id.shelfupcselectedtextview);
				selectedUpcCountView.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Deselect all the UPCs. 
	 * 
	 */
	private void deselectAllUpcs() {

		try {

			// Clears every check; loops pair label position i with the map size.
			if(shelfUpcMap == null) {
				
				return;
			}

			// Iterate through each upc and marks UPC as not checked
			for (int shelfno = 0; shelfno < shelfUpcMap.size(); shelfno++) {

				List<ShelfUPCData> tempUpcs = shelfUpcMap.get(shelfLabels.get(shelfno));

				for (int index = 0; index < tempUpcs.size(); index++) {

					shelfUpcMap.get(shelfLabels.get(shelfno)).get(index).setChecked(false);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Refresh the upc lists and reset the shelf rows within the shelf view
	 */
	private void refreshRowAdapters() {

		// Resets the shelf tab after a tab switch: lists are redrawn, and headers lose highlight,
		// count and divider and align their detail right.
		for (int itr = 0; itr < shelfListContainer.getChildCount(); itr++) {

			View view = shelfListContainer.getChildAt(itr);

			if (view instanceof ShelfUpcListView) {

				((ShelfReportAdapter) ((AdapterView<?>) view).getAdapter()).notifyDataSetChanged();

			}

			if (view instanceof RelativeLayout) {

				view.setBackground(getResources().getDrawable(
						R.drawable.shelf_view_lable_bkgrnd_with_triangle_pointer));
				selectedUpcCountView = (IRITextView) view	.findViewById(R.id.shelfupcselectedtextview);
				selectedUpcCountView.setVisibility(View.GONE);
				
				view.findViewById(R.id.divider).setVisibility(View.GONE);
				IRITextView shelfDetail = (IRITextView) view
						.findViewById(R.id.shelfdetailstextview);
				RelativeLayout.LayoutParams shelfDetailLayout = (RelativeLayout.LayoutParams) shelfDetail
						.getLayoutParams();
				// -1 is RelativeLayout.TRUE, the same rule the single-argument addRule sets
				// elsewhere.
				shelfDetailLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
				shelfDetail.setLayoutParams(shelfDetailLayout);

			}

		}

	}

	/**
	 * Set the enable state of a visible button 
	 * 
	 * @param button
	 * @param enabled
	 */
	private void setButtonEnabled(IRIButton button, boolean enabled) {

		// Only a non-null button that is currently visible is changed; hidden buttons keep their
		// state.
		if (enabled) {

			if (button != null && button.getVisibility() == View.VISIBLE) {

				button.setEnabled(true);
			}

		} else {

			if (button != null && button.getVisibility() == View.VISIBLE) {

				button.setEnabled(false);
			}
		}

	}
	
	/**
	 * Validates the input value for the shelf based on the minimum and maximum values 
	 * 
	 * @param inputValue
	 * 
	 */
	private boolean validateShelfInput(int inputValue) {	
		
		// A value of 0 on the first shelf is accepted without the range check, and the popup
		// closes.
		if(inputValue==0 && shelfNumber==1) {
			 
			countTextView.setText(pendingInputValue);
			inputPopup.getPopupWindow().dismiss();
			return true; 
		}
				
		// Example with min 1 and max 96: 0 on shelf 2 shows the zero error, 120 shows the range
		// dialog, and 30 is accepted.
		if (inputValue < minValue) {

			playErrorTone();

			if (inputValue == 0) {

				showInfoDialog(R.string.shelf_error_title,
						R.string.shelf_error_zero, null, null);

			} else {

				showInfoDialog(R.string.shelf_error_title,
						R.string.shelf_error_min, null, null);

			}
			
			return false;

		}

		// The range dialog formats the rejected value, the minimum and the maximum.
		if (inputValue > maxValue) {
			
			playErrorTone();

			Resources r = getResources();

			String specified = String.format(r.getString(R.string.shelf_error_max), inputValue);
			String minimum = String.format(r.getString(R.string.shelf_error_min_value), minValue);
			String maximum = String.format(r.getString(R.string.shelf_error_max_value), maxValue);

			showCustomDialog(getResources().getString(R.string.shelf_error_title),
					specified, getResources().getString(R.string.shelf_error_acceptable_range),
					minimum, maximum, null, null);
			
			return false;
		}
		
		// Accepted values are shown in the count cell, enable confirm and close the popup; the
		// first-shelf zero path above leaves confirm as it was.
		countTextView.setText(pendingInputValue);
		confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
		confirmButton.setEnabled(true);		
		inputPopup.getPopupWindow().dismiss();
		
		return true;
	}


	/**
	 * Register the current row under the given tag
	 * 
	 * @param tag
	 */
	private void registerSectionRow(String tag) {

		// Assigns the next row id and maps the row tag to it; a null tag keeps the row's existing
		// tag.
		try {

			if (rowLayout != null) {

				if (tag != null) {

					rowLayout.setTag(tag);
				}

				// The id counts up from 0 per dialog; removeRowsAfter uses these ids to find the
				// rows after a changed one.
				rowLayout.setId(shelfCount++);
				shelfIndexByName.put(((String) rowLayout.getTag()), rowLayout.getId());

			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * This method will hide the action bar button
	 */
	private void hideActionBarButton() {

		// Finds the right button in the action bar fragment's view and makes it invisible; errors
		// are only logged.
		try {

			Button rightIcon;
			View headerView;

			headerView = ((ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionBarFragment)).getView();
			rightIcon = (Button) headerView	.findViewById(R.id.actionBarRightButton);
			rightIcon.setVisibility(View.INVISIBLE);

		} catch (Exception e) {

			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * This method will set right action bar button
	 */
	private void setActionBarIcon(int iconRes) {

		// Choosing an icon also arms the matching pending flag that onRightButtonClicked acts on.
		try {

			// The button gets a fixed 48 by 48 size with margins, and the right text view is
			// hidden.
			Button rightIcon;
			TextView rightText;
			View headerView;
			LinearLayout.LayoutParams rightParams;

			headerView = ((ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionBarFragment)).getView();
			rightIcon = (Button) headerView	.findViewById(R.id.actionBarRightButton);
			rightIcon.setBackgroundResource(iconRes);

			if (iconRes == R.drawable.action_bar_icn_expand_all) {
				expandAllPending = true;
			}

			if (iconRes == R.drawable.action_bar_icn_collapse_all) {
				collapseAllPending = true;
			}

			rightText = (TextView) headerView.findViewById(R.id.actionBarRightTextView);
			rightText.setVisibility(View.GONE);
			rightIcon.setVisibility(View.VISIBLE);
			rightParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			rightParams.gravity = Gravity.CENTER_VERTICAL;
			// Pixel values as written, with no density scaling.
			rightParams.width = 48;
			rightParams.height = 48;
			rightParams.setMargins(24, 24, 0, 24);
			rightIcon.setLayoutParams(rightParams);

		} catch (Exception e) {

			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}


	/**
	 * Rebuild the section rows of the change shelf dialog from the stored settings of the current shelf
	 */
	private void reloadSections() {

		try {
			
			// Rebuilds the change dialog from storage; it needs the selected shelf's settings, and
			// a null result leaves the dialog with no rows.
			shelfSelectionState.setBackgroundIndex(shelfNumber);
			shelfUpdateInfo = shelfDataService.loadShelfSettings(getActivity().getApplicationContext(), collectionParams, shelfSelectionState);
			
			if (shelfUpdateInfo == null) {
				
				return;
			}
						
			// The root options come from record 20000, and loading them also sets
			// currentShelfRecord to that record.
			ArrayList<String> rootOptions = sectionOptions = loadSectionOptions(20000);

			// The first spinner row is added only when the root record exists.
			if(currentShelfRecord != null) {
				
				addSectionRow(rootOptions);
			}
			
			// Copies the stored values into the pending fields so restoreSelectionState reproduces
			// them if nothing changes.
			applyShelfUpdateInfo(shelfUpdateInfo);

			// Walks down the chain: each step reads the stored value of the current record and
			// selects it, and the loop ends when loading options leaves no record or the value is
			// unknown.
			while (currentShelfRecord != null) {
				
				// The stored value is read using the section number and the current record's hint.
				int shelfValue = shelfDataService.queryDistinctValue(getActivity(), collectionParams, shelfSelectionState, shelfSelectionState.getPaddingTop(), currentShelfRecord.hint);
				
				// -1 selects the 22690 entry and adds a count row; a stored row count fills the
				// cell and the hint and continues with 22700, otherwise the cell shows 0 and the
				// chain continues with 22000.
				if(shelfValue==-1) {					
					
					String selectedSection = shelfTypeLookup.getTaskById(22690).getDescription() ;
					selectSpinnerItem(sectionOptions, selectedSection);
					ArrayList<String> detailOptions = loadSectionOptions(22690);

					if (detailOptions.size() > 0) {

						sectionOptions = detailOptions;
					}

					int nextSection;
					
					// A stored row count both fills the count cell and preloads the calculator
					// hint.
					if (shelfUpdateInfo.getRowCount() != -1) {
					
						addSectionViews(currentShelfRecord.getLabel(), currentShelfRecord.getVarType(), currentShelfRecord.description, currentShelfRecord.vardId, null, shelfUpdateInfo.getRowCount());
						pendingInputHint = String.valueOf(shelfUpdateInfo.getRowCount());
						nextSection = 22700;
						
					} else {
						
						addSectionViews(currentShelfRecord.getLabel(), currentShelfRecord.getVarType(), currentShelfRecord.description, currentShelfRecord.vardId, null, 0);
						nextSection = 22000;
					}

					ArrayList<String> nextOptions = loadSectionOptions(nextSection);
					
					if (nextOptions.size() > 0) {

						sectionOptions = nextOptions;
					}

					// The next spinner row is added with the options just loaded, or with the
					// previous ones if none were found.
					addSectionRow(sectionOptions);
					continue;
				}
										
				// Known values are selected in the current spinner; only a value with children
				// adds a further row.
				if(shelfTypeLookup.getTaskById(shelfValue)!=null) {	
					
					String selectedSection = shelfTypeLookup.getTaskById(shelfValue).getDescription();
					selectSpinnerItem(sectionOptions, selectedSection);
					
					// Loading the options also moves currentShelfRecord to the selected record.
					if(loadSectionOptions(shelfValue).size()>0) {					
						
						sectionOptions = loadSectionOptions(shelfValue);
						addSectionRow(sectionOptions);
					}
				} else {
					break;
				}
				
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Create a spinner loaded with the given choices and add it to the current row
	 * 
	 * @param spinnerData
	 * @param tag
	 */
	@SuppressLint("NewApi")
	private void addSectionSpinner(ArrayList<String> spinnerData,
			String tag) {

		try {

			// Each spinner row gets a new spinner; the field keeps the latest, which the listener
			// and selectSpinnerItem act on.
			sectionSpinner = new IRISpinner(getActivity());
			sectionSpinner.setPrompt(getResources().getString(R.string.select_item));
			sectionSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);
			sectionSpinner.setTag(tag);
			// The id is the record's vardId, which recordSpinnerSelection compares with 21000 and
			// 22000.
			sectionSpinner.setId(currentShelfRecord.vardId);
			sectionSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			sectionSpinner.setOnItemSelectedListener(spinnerSelectionListener);

			// Counts the selection event that filling this spinner will fire, so the listener can
			// ignore it.
			if (!suppressSpinnerEvent) {
				
				expectedSpinnerEvents++;
			}

			// Filled after the listener is attached, so a one-entry list fires the event counted
			// above.
			populateSpinner(sectionSpinner, spinnerData);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			sectionSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);
			rowLayout.addView(sectionSpinner, layoutParams);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Record the selected value of the given section spinner
	 * 
	 * @param spinner
	 * @param value
	 */
	private void recordSpinnerSelection(AdapterView<?> spinner, int value) {
		
		try {

			// The 21000 spinner sets the number type; the 22000 spinner sets the type selection
			// or, for 22690, clears both so the calculator value can fill the height later.
			if (spinner.getId() == 21000) //Shelf number type 
			{	
				pendingNumberType = value;
			
			} else if (spinner.getId() == 22000 && value != 22690) 
			{	
				// Choosing a type drops any pending height.
				pendingTypeSelection = value; 
				pendingSelection = -1;
				
			} else if (spinner.getId() == 22000 && value == 22690) {
									
				// The height is set later by setPendingSelectionIndex when the calculator value is
				// accepted.
				pendingTypeSelection = -1;
				pendingSelection = -1;
			}

		} catch (Exception e) {

			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Configure the pendingSelection index prior to refresh of shelf values
	 * 
	 * @param index
	 */
	private void setPendingSelectionIndex(int index) {

		// Setting the height drops any pending type, keeping the two exclusive.
		pendingSelection = index;
		pendingTypeSelection = -1;
	}

	/**
	 * Configure the change shelf dialog view and apply it to the given builder
	 * 
	 * @param builder
	 * @param title
	 * @param dialogMessage
	 */
	@SuppressLint("InflateParams")
	private void inflateChangeShelfDialog(AlertDialog.Builder builder, String title,String dialogMessage, String middle_message, String customViewId) {

		try {

			// Builds the change dialog view, hides the unused fields and rebuilds the rows from
			// storage.
			inflateSectionDialog();
			sectionDialogTitleView.setText(title);
			dialogHeaderView.setText(dialogMessage);
			// The dialog shows the selected shelf number.
			int displayedNumber = shelfNumber;
			sectionNumberView.setText(String.valueOf(displayedNumber));
			sectionTypeView.setVisibility(View.GONE);
			methodTextView.setVisibility(View.GONE);		
			weekSpinner.setVisibility(View.GONE);
			sectionTypeSpinner.setVisibility(View.GONE);
			sectionNoteView.setVisibility(View.GONE);
			
			// A failure while rebuilding rows is only logged so the view is still set on the
			// builder.
			try {
				reloadSections();
			} catch (Exception e) {
				Log.v("ShelfDetailsReports", e.getMessage());
			}
			builder.setView(sectionDialogView);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Build a section row for the given variable type and add it to the dynamic container.
	 * Type 3 rows hold a spinner, type 2 rows a count with an Add button.
	 * 
	 * @param label
	 * @param type
	 * @param description
	 * @param vardId
	 * @param optionList
	 * @param rowCount
	 */
	private void addSectionViews(String label, int type,String description, int vardId,ArrayList<String> optionList,int rowCount) {

		try {

			// A new row is created for every call, and it is added and registered even when the
			// type matches neither case.
			createSectionRow();

			// Type 3 builds a label and spinner row, type 2 a label, count and (+) row; any other
			// type adds an empty row.
			switch (type) {

			case 3:				

				addLabelToRow(label, vardId);
				addSectionSpinner(optionList, label);
				break;

			case 2:
				
				addLabelToRow(label, vardId);
				addCountText(rowCount);
				addAddButtonToRow();
				
				// When the spinner listener asked for input, the stored row count becomes the hint
				// and the calculator opens at the new (+) button.
				if(inputPopupRequested) {
					
					if(shelfUpdateInfo.getRowCount() != -1) {
					
						pendingInputHint = String.valueOf(shelfUpdateInfo.getRowCount());
					}
					
					showInputPopup(label,null, addButton);
				}
								
				break;

			}

			// Registered after being added, so removeRowsAfter can find it by tag.
			dynamicContainer.addView(rowLayout);
			registerSectionRow(label);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Configure the generic confirmation dialog view with title and
	 * message, then apply to given builder
	 * 
	 * @param message
	 * @param builder
	 */
	@SuppressLint("InflateParams")
	private void inflateConfirmDialog(AlertDialog.Builder builder, String title,
			String message, String positiveText, String negativeText) {

		try {

			// Uses the radio layout with every radio part hidden, leaving title and message.
			inflateRadioDialogViews();
			dialogTitleView.setText(title);
			dialogMessageView.setText(message);

			// A single-shelf section with an aisle break gets a taller message view for the extra
			// sentence.
			if (shelfUpcMap.size() == 1 && hasAisleBreak) {

				dialogMessageView
						.getLayoutParams().height = (int) getResources()
						.getDimension(
								R.dimen.shelf_report_dialog_textview_height);
			}

			dialogQuestionView.setVisibility(View.GONE);
			deleteButtonTextView.setVisibility(View.GONE);
			recollectButtonTextView.setVisibility(View.GONE);
			deleteRadio.setVisibility(View.GONE);
			recollectRadio.setVisibility(View.GONE);
			builder.setView(radioDialogView);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}

	/**
	 * Copies the loaded section settings into the shelf selection state in recollect mode
	 */
	private void applySectionDetail() {

		try {

			// Only the recollect flow copies the settings; other modes leave the layout state
			// untouched.
			if (shelfDetailData == null || !recollectMode) {

				return;
			}

			// Copies each stored section value into its layout state slot, one field per setter.
			shelfSelectionState.setPaddingTop(shelfDetailData.getStartOffset());
			shelfSelectionState.setPaddingBottom(shelfDetailData.getSelectedIndex());
			shelfSelectionState.setMarginLeft(shelfDetailData.getFocusIndex());
			shelfSelectionState.setMarginRight(shelfDetailData.getEndOffset());
			shelfSelectionState.setMarginTop(shelfDetailData.getPageIndex());
			shelfSelectionState.setMarginBottom(shelfDetailData.getItemCount());
			shelfSelectionState.setBorderWidth(shelfDetailData.getGroupId());
			shelfSelectionState.setBorderStyle(shelfDetailData.getRowCount());
			shelfSelectionState.setFontSize(shelfDetailData.getMode());
			shelfSelectionState.setFontWeight(shelfDetailData.getColumnCount());
			shelfSelectionState.setTextAlign(shelfDetailData.getStatus());
			shelfSelectionState.setLineHeight(shelfDetailData.getSortOrder());
			shelfSelectionState.setLetterSpacing(shelfDetailData.getLevel());
			shelfSelectionState.setZIndex(shelfDetailData.getMaxValue());
			shelfSelectionState.setOpacity(shelfDetailData.getMinValue());
			shelfSelectionState.setColorIndex(shelfDetailData.getFlags());
			

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
	}


	/**
	 * Toggles the selection of the pressed row
	 * 
	 * @param view
	 */
	private void toggleRowSelection(View view) {

		// Toggles a header: if it already shows the selected drawable it is reset and the footer
		// hidden, otherwise every header is reset and this one highlighted.
		View viewToSelect = (RelativeLayout) view;

		final Drawable background;
		if (viewToSelect.getBackground() instanceof Drawable) {
			
			background = viewToSelect.getBackground();
		
		} else {
			
			background = null;
		}

		// Compares drawable constant states, so a header shows as selected only when its
		// background came from the selected resource.
		if (background != null && background.getConstantState() == getResources().getDrawable(R.drawable.shelf_view_lable_bkgrnd_with_triangle_pointer_selected).getConstantState()) {

			// Toggles the selection state off
			clearRowSelection();
			viewToSelect.setBackground(getResources().getDrawable(R.drawable.shelf_view_lable_bkgrnd_with_triangle_pointer));
			footerLayout.setVisibility(View.GONE);
			footerContainer.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);

		} else {

			// Toggles the selection state on
			clearRowSelection();
			// Selection shows the change/add footer and hides the UPC delete area.
			viewToSelect.setBackground(getResources().getDrawable(R.drawable.shelf_view_lable_bkgrnd_with_triangle_pointer_selected));
			footerLayout.setVisibility(View.VISIBLE);
			footerContainer.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Load the choices of the given section and remember their ids by name
	 * 
	 * @param sectionId
	 *            the identifier for the category to be loaded
	 */
	private ArrayList<String> loadSectionOptions(int sectionId) {

		ArrayList<String> sectionNames = new ArrayList<String>();

		try {

			// Loads the record for sectionId and sets currentShelfRecord to it, or to null; a null
			// record gives an empty list.
			if ((currentShelfRecord = shelfTypeLookup.selectTask(sectionId,
					19900, false, -1,
					Boolean.FALSE)) != null) {
				
				shelfRecords = new ArrayList<ShelfTaskData>();
				shelfRecords = currentShelfRecord.getChildren();

				for (int sectionItems = 0; sectionItems < shelfRecords.size(); sectionItems++) {

					// Every child's vardId and description are added to the name map so the
					// spinner listener can map a choice back to an id.
					shelfNameByIndex.put(shelfRecords.get(sectionItems).getVardId(), shelfRecords.get(sectionItems).getDescription());
					sectionNames.add(shelfRecords.get(sectionItems).getDescription());
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

		return sectionNames;
	}

	/**
	 * Configure the dialog view that contains a message and ok button.
	 * 
	 * @param title
	 *            Holds the dialog title
	 * @param msg
	 *            Holds the dialog message
	 */
	@SuppressLint("InflateParams")
	private void setupSectionChoiceDialog(AlertDialog.Builder builder, String title,
			String msg) {

		try {

			// Enlarges the message only for the zero-height first shelf error and clears the flag
			// after use.
			inflateRadioDialogViews();

			// The flag is cleared before the view is used, so only one dialog gets the taller
			// message.
			if (firstShelfZeroHeightError) {
				
				firstShelfZeroHeightError = false;

				dialogMessageView.getLayoutParams().height = (int) getResources()
						.getDimension(
								R.dimen.shelf_report_dialog_confirm_textview_height);
			}

			dialogTitleView.setText(title);
			dialogMessageView.setText(msg);
			dialogQuestionView.setVisibility(View.GONE);
			deleteButtonTextView.setVisibility(View.GONE);
			recollectButtonTextView.setVisibility(View.GONE);
			deleteRadio.setVisibility(View.GONE);
			recollectRadio.setVisibility(View.GONE);
			builder.setView(radioDialogView);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}
	
	/**
	 * Find label of spinner row based on given index
	 * 
	 * @param index
	 */
	private String findLabelByIndex(int index) {

		try {
			// Linear search of the row map; returns null when no row has this id.
			for (Map.Entry<String, Integer> entry : shelfIndexByName.entrySet()) {

				if (entry.getValue() == index) {

					return entry.getKey();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

		return null;
	}
	
	/**
	 * Retrieve the index of the given source in the
	 * row tag map	
	 * 
	 * @param source
	 * @return index
	 */
	private int getIndexByName(Object source) {

		try {

			// Returns 0 when the tag is missing or the map is null.
			if (shelfIndexByName != null	&& shelfIndexByName.containsKey(source)) {

				return shelfIndexByName.get(source);
			}
			
		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", 
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

		return 0;
	}


	private void selectSpinnerItem(ArrayList<String> list, String selectedSection) {

		try {

			// Picks the index of the matching entry, or 0 when there is none, and applies it to
			// sectionSpinner.
			int selectedIndex = 0;

			if (list.size() > 0) {
				if (list.contains(selectedSection)) {

					for (int i = 0; i < list.size(); i++) {

						if (list.get(i).toString().equals(selectedSection)) {

							selectedIndex = i;
							break;
						}
					}
				}
			}

			// For lists with more than one entry this fires the spinner listener with the chosen
			// entry.
			setSpinnerSelection(sectionSpinner, list, selectedIndex);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

	/**
	 * Configure and display dialog to change shelf definition
	 */
	private void showChangeSectionDialog() {

		try {

			// Change button disabled until dismissal; tag 10 shows the rebuilt rows with confirm
			// disabled until the chain ends.
			setButtonEnabled(changeSectionButton, false);

			DialogInterface.OnDismissListener cancelListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					confirmButton.setEnabled(true);
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
					setButtonEnabled(changeSectionButton, true);

				}
			};

			// Yes opens the final confirmation, resets the spinner counters, clears the rows and
			// pushes the pending values into the layout state, which that confirmation's Yes later
			// saves.
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					confirmButton.setEnabled(false);
					confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));

					showChangeShelfConfirmation();

					// Counters are reset so the next change dialog ignores its filling events
					// again.
					spinnerEventsSeen = 0;
					expectedSpinnerEvents = 0;
					suppressSpinnerEvent = false;
					clearSelectionMaps();
					clearSectionViews();
					restoreSelectionState();

				}
			};

			// No clears the rows and counters but leaves the layout state unchanged.
			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					spinnerEventsSeen = 0;
					expectedSpinnerEvents = 0;
					suppressSpinnerEvent = false;
					clearSelectionMaps();
					clearSectionViews();

				}
			};

			AlertDialog buildDialog = buildConfirmDialog(10,getResources().getString(R.string.report_dialog_change_shelf_title_txt),
					buildDialogMessage(), null, null, yesListener, noListener, cancelListener);

			buildDialog.setCanceledOnTouchOutside(false);

		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Shelf Reports shelf view and list view", e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Add a section row for the current shelf record with the given choices
	 * 
	 * @param tempSections
	 */
	private void addSectionRow(ArrayList<String> tempSections) {
				
		try {
				
				// Does nothing when no current record exists; otherwise adds a row for it with
				// count 0.
				if(currentShelfRecord!=null) {
				
					addSectionViews(currentShelfRecord.getLabel(), currentShelfRecord.getVarType(), currentShelfRecord.getDescription(), currentShelfRecord.getVardId(), tempSections, 0);
				}
			
		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"ShelfReportsDetailsListAndShelfViewFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}

	}

}

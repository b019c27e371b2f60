package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.task.ShelfExtendedCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfRecord2;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.ui.shared.FontManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;
import com.cysania.collection.ui.activities.IRIShelfReportsDetailsListAndShelfViewActivity;
import com.cysania.collection.ui.activities.IRIShelfSectionActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private LinearLayout aisleContainer;
	private LinearLayout bothLeftView;
	private LinearLayout bothRightView;
	private LinearLayout rowLayoutE;
	private IRITextView rowTextF;
	private IRITextView sectionNumberText;
	private Button confirmButton;
	private LinearLayout optionsLayout;
	private IRIButton deleteButton;
	private String aisleName;
	private IRIButton deleteButton2;
	private String bothSideTag;
	private ImageView rowImageT;
	private FontManager fontManager;
	private RadioButton deleteRadioButton;
	private RadioButton deleteRecollectRadioButton;
	private Object firstKey;
	private ListView itemList;
	private Object aisleLabel;
	private boolean deleteMode;
	private Object currentBothSides;
	private TaskInfo shelf;
	private int selectedIndex;
	private ShelfTaskElement reportHolderC;
	private ShelfRecord2 currentSection;
	private int counterE;
	private IRITextView headerTextView;
	private ShelfTaskManager itemDataE;
	private int counterF;
	private ShelfLayoutState reportState;
	private boolean bothTextEnabled;
	private int reportType;
	private boolean confirmPending;
	private IRITextView titleView;
	private View rootView;
	private View divider;
	private IRITextView dialogSectionText;
	private IRITextView dialogTitle;
	private IRITextView dialogHeaderText;
	private List<ShelfRecord2> itemsO;
	private IRITextView dialogMessageText;
	private View dialogView;
	private IRITextView detailText;
	private View dialogViewB;
	private IRITextView questionText;
	private IRITextView beforeText;
	private IRITextView afterText;
	private RelativeLayout overlayLayout;
	private ArrayList<Integer> sectionIds2;
	private int counterP = 0;
	private TaskDataSource reportService = TaskManager.getInstance();
	private ArrayList<Integer> collectedIds = new ArrayList<Integer>();
	private ArrayList<Integer> sectionIds = new ArrayList<Integer>();
	private ArrayList<Integer> aisleIds = new ArrayList<Integer>();
	private ArrayList<String> sectionLabels = new ArrayList<String>();
	private ArrayList<String> aisleLabels = new ArrayList<String>();
	private ArrayList<String> sideLabels = new ArrayList<String>();
	private ArrayList<String> labelListB = new ArrayList<String>();
	private ArrayList<Integer> fixedHeights = new ArrayList<Integer>();
	private ArrayList<Integer> positionIndices = new ArrayList<Integer>();
	private LinkedHashMap<String, Integer> codeToIndexF = new LinkedHashMap<String, Integer>();
	private LinkedHashMap<String, Integer> nameToIdMap = new LinkedHashMap<String, Integer>();
	private LinkedHashMap<Integer, String> codeToName = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<String, Integer> codeToIndexI = new LinkedHashMap<String, Integer>();
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, ShelfExtendedCounters> detailMapJ = new HashMap<Integer, ShelfExtendedCounters>();
	private LinkedHashMap<Integer, String> labelMapL = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> aisleNames = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> backAisleTags = new LinkedHashMap<Integer, String>();

	/**
	 * When currentSection is null, the previous counterE and counterF values are kept.
	 */
	private void loadRange() {
		ShelfRecord2 section = this.currentSection;
		if (section != null) {
			counterE = section.min;
			counterF = section.max;
		}
	}

	@SuppressLint("InflateParams")
	private void showAddDialog(AlertDialog.Builder alertDialog, String buttonText, String messageText, String leadText,
			String ctaText) {
		initRadioDialog();

		dialogTitle.setText(buttonText);

		dialogMessageText.setText(messageText);
		questionText.setText(getResources().getString(com.cysania.collection.R.string.report_add_question));

		beforeText.setText(getResources().getString(com.cysania.collection.R.string.report_add_brfore_text));
		afterText.setText(getResources().getString(com.cysania.collection.R.string.report_add_after_text));

		bindFirstRadioGroup(deleteRadioButton, deleteRecollectRadioButton);

		alertDialog.setView(dialogView);
	}

	// true when either entry at the given positions carries the flag value 1
	private boolean isFlagged(int rowIndex, int columnIndex) {
		try {
			// Indices past either list return false instead of throwing. Any other exception is
			// logged and also yields false.
			if (rowIndex < positionIndices.size()) {
				if (columnIndex < fixedHeights.size()) {
					return fixedHeights.get(columnIndex).intValue() == 1
							|| positionIndices.get(rowIndex).intValue() == 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.b(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
		return false;
	}

	@SuppressLint("InflateParams")
	private void inflateSingleSideView() {
		// The view is inflated with no parent, so it is not attached; the caller has to add
		// divider to a container.
		divider = getActivity().getLayoutInflater()
				.inflate(com.cysania.collection.R.layout.shelf_report_single_side_sec_shelf_details, null);

		rowLayoutE = (LinearLayout) divider.findViewById(com.cysania.collection.R.id.shelfReportSingleSideDetailView);
		rowLayoutE.setClickable(true);
		itemList = (ListView) divider.findViewById(com.cysania.collection.R.id.reportShelfSingleSideListView);

		rowTextF = (IRITextView) divider.findViewById(com.cysania.collection.R.id.reportSectionSingleSideDetails);
		rowImageT = (ImageView) divider.findViewById(com.cysania.collection.R.id.storesGrpIndicator);

		rowTextF.setTypeface(fontManager.getRegularTypeface());
		// Both the row and its indicator image send clicks to this fragment's onClick.
		itemList.setOnItemClickListener(itemClickListener);
		rowImageT.setOnClickListener(this);
		rowLayoutE.setOnClickListener(this);

		sectionNumberText = (IRITextView) divider.findViewById(com.cysania.collection.R.id.reportSectionNumbers);
	}

	@SuppressLint("InflateParams")
	private void showSectionDialog(AlertDialog.Builder alertDialog, String buttonText, String messageText,
			String leadText, String ctaText) {
		initSectionDialog();

		dialogHeaderText.setText(buttonText);

		detailText.setText(messageText);
		dialogSectionText.setText(leadText);

		// leadText must be a decimal integer; parseInt sits outside the try, so a non-numeric or
		// null value throws to the caller, while a failure in loadReportData is only printed.
		reportState.setPaddingTop(Integer.parseInt(leadText));
		try {
			loadReportData(leadText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		alertDialog.setView(dialogViewB);
	}

	private int getCollectedCount() {
		ArrayList<Integer> pageData = new ArrayList<Integer>();

		// Any report type other than 1000, 2000, 3000 or 5000 leaves the list empty, so the count
		// is 0.
		switch (reportType) {
			case 1000:
				pageData = reportService.getAisles(getActivity(), shelf, reportState);
				break;
			case 2000:
				pageData = reportService.getUnnumAisleList(getActivity(), shelf, reportState);
				break;
			case 3000:
				pageData = reportService.getStoreWalls(getActivity(), shelf, reportState);
				break;
			case 5000:
				pageData = reportService.getDistinctLocations(getActivity(), shelf, reportState);
				break;
			default:
				break;
		}

		return pageData.size();
	}

	private void setupSpinner(ArrayList<Integer> idList, ArrayList<String> labelList, IRISpinner spinner,
			int spinnerId, boolean isIdList, boolean isRefreshUI) {
		IRISpinner targetSpinner = (IRISpinner) rootView.findViewById(spinnerId);
		targetSpinner.setPrompt(getResources().getString(com.cysania.collection.R.string.select_item));
		targetSpinner.setPopupBackgroundDrawable(
				getResources().getDrawable(com.cysania.collection.R.drawable.horiz_divider_2px));
		targetSpinner.setOnItemSelectedListener(this);
		// Only one of idList and labelList is used, chosen by isIdList.
		if (isIdList) {
			populateIdSpinner(targetSpinner, idList, isRefreshUI);
		} else {
			populateSpinner(targetSpinner, labelList, isRefreshUI, false);
		}
	}

	@SuppressLint("InflateParams")
	private void showDeleteDialog2(AlertDialog.Builder alertDialog, String buttonText,
			String messageText, String leadText, String ctaText) {
		initRadioDialog();

		dialogTitle.setText(buttonText);

		dialogMessageText.setText(messageText);
		beforeText.setText(getResources().getString(com.cysania.collection.R.string.report_delete_resequence_text));
		afterText.setText(getResources().getString(com.cysania.collection.R.string.report_delete_recollect_text));

		bindSecondRadioGroup(deleteRadioButton, deleteRecollectRadioButton);

		alertDialog.setView(dialogView);
	}

	private ArrayList<String> loadSectionNames(int code, boolean showSubTypes, boolean isSelectorSpecific) {
		ArrayList<String> spinnerItems = new ArrayList<String>();

		if (showSubTypes) {
			// With showSubTypes, isSelectorSpecific is ignored and false is passed.
			currentSection = itemDataE.selectTask(code, 100, false, -1, Boolean.FALSE);
		} else {
			currentSection = itemDataE.selectTask(code, 10000, isSelectorSpecific, -1, Boolean.FALSE);
		}

		if (currentSection != null) {
			itemsO = new ArrayList<ShelfRecord2>();
			itemsO = currentSection.getChildren();

			for (int y = 0; y < itemsO.size(); y++) {
				// The maps are not cleared between calls. A repeated description overwrites the
				// earlier id in nameToIdMap, while spinnerItems keeps both entries.
				nameToIdMap.put(itemsO.get(y).getDescription(), itemsO.get(y).getVardId());
				codeToName.put(itemsO.get(y).getVardId(), itemsO.get(y).getDescription());

				spinnerItems.add(itemsO.get(y).getDescription());
			}
		}
		// This is empty when no section matches the code.
		return spinnerItems;
	}

	private boolean hasViewWithTag(Object tag) {
		return aisleContainer.findViewWithTag(tag) != null;
	}

	private void populateSpinner(Spinner spinner, ArrayList<String> data, boolean isRefreshUI, boolean isBoth) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				com.cysania.collection.R.layout.spinner_textview_item, data);
		adapter.setDropDownViewResource(com.cysania.collection.R.layout.spinner_custom_textview);
		spinner.setAdapter(adapter);

		// A single entry is selected automatically. With more entries the dropdown is opened for
		// the user, unless this is a refresh or a both-sides spinner.
		if (data.size() == 1) {
			try {
				spinner.setSelection(data.size() - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				LogUtil.b(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.b(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
			}
		} else if (!isBoth && !isRefreshUI) {
			spinner.performClick();
		}
		// On refresh the stored selectedIndex wins over the automatic single-item selection above.
		if (isRefreshUI) {
			spinner.setSelection(selectedIndex);
		}
	}

	private void loadCollectedSections() {
		// Without a store number nothing is loaded and no spinner is set up.
		if (storeNumber == null)
			return;
		collectedIds = reportService.getAisleTypes(getActivity(), shelf);
		// If nothing has been collected, cancelling the message finishes this activity and reopens
		// the location screen. The loop below then runs zero times, but the location spinner is
		// still set up.
		if (collectedIds.size() == 0) {
			DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					arg0.dismiss();
					getActivity().finish();
					openLocationScreen();
				}
			};
			DialogHelper.showOkMessageDialog(getActivity(), com.cysania.collection.R.string.report_none_collected_msg,
					null, onCancelListener);
		}
		for (int i = 0; i < collectedIds.size(); i++) {
			ShelfTaskElement level1 = itemDataE.getTaskById(collectedIds.get(i).intValue());
			// Returns, rather than skipping, at the first id with no task, so the rest of the
			// labels are not added and setupLocationSpinner is never reached.
			if (level1 == null)
				return;

			labelListB.add(level1.getDescription());

			// labelListB and codeToIndexF are appended to, never reset, so calling this twice
			// repeats the labels. codeToIndexF is keyed by description, so equal descriptions keep
			// the last id.
			codeToIndexF.put(itemDataE.getTaskById(collectedIds.get(i).intValue()).getDescription(),
					itemDataE.getTaskById(collectedIds.get(i).intValue()).shelfVarId);
		}

		setupLocationSpinner();
	}

	private void openDetailsScreen() {
		try {
			Intent detailIntent = new Intent(getActivity(), IRIShelfReportsDetailsListAndShelfViewActivity.class);
			// sectionIds2 must already be filled; a null list ends up in the catch, which shows
			// the failure toast.
			detailIntent.putExtra("SECTION_COUNT", sectionIds2.size());
			addCommonExtras(detailIntent);
			startActivityForResult(detailIntent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.b(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);

			Toast.makeText(getActivity(), "Report detailed screen launched failed!!! ", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A new TaskInfo replaces the old one on every call, with the numeric ids stored as strings.
	 */
	private void buildRequestParams() {
		shelf = new TaskInfo();
		shelf.userId = String.valueOf(userId);
		shelf.storeNumber = storeNumber;
		shelf.employeeId = String.valueOf(employeeId);
		shelf.batchNumber = String.valueOf(batchNumber);
		shelf.flagValue = flagValue;
	}

	private int countCollected() {
		// As a side effect, collectedIds is replaced by the fresh result.
		collectedIds = reportService.getAisleTypes(getActivity(), shelf);
		return collectedIds.size();
	}

	private void openLocationScreen() {
		try {
			Intent intent = new Intent(getActivity(), IRIShelfLocationCategoryActivity.class);
			addCommonExtras(intent);
			// With CLEAR_TOP, the activities above an existing location screen are finished
			// instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.b(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);

			Toast.makeText(getActivity(), "Location screen launched failed!!! ", Toast.LENGTH_LONG).show();
		}
	}

	private void showDeleteConfirmation(final int paddingTop, final int side) {
		// Only the delete button for the current mode is disabled; the dismiss listener re-enables
		// that same button whichever way the dialog closes.
		if (deleteMode) {
			setButtonEnabledIfVisible(deleteButton2, false);
		} else {
			setButtonEnabledIfVisible(deleteButton, false);
		}
		DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				confirmButton.setEnabled(true);
				confirmButton.setTextColor(
						getActivity().getResources().getColor(com.cysania.collection.R.color.black_color));

				if (deleteMode) {
					setButtonEnabledIfVisible(deleteButton2, true);
				} else {
					setButtonEnabledIfVisible(deleteButton, true);
				}
			}
		};
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// confirmButton stays disabled while the deletion and refresh run; the dismiss
				// listener turns it back on.
				confirmPending = false;

				confirmButton.setEnabled(false);
				confirmButton.setTextColor(
						getActivity().getResources().getColor(com.cysania.collection.R.color.grey_color));

				// The section number goes into reportState before deleteSection, because the
				// service call reads it from that state rather than from a parameter.
				reportState.setPaddingTop(paddingTop);
				reportService.deleteSection(getActivity(), shelf, reportState);
				// Both flags are raised after every delete, whatever the report type.
				CategoryManager.qcPending = true;
				CategoryManager.recollectPending = true;
				// Only the label map for the affected side is pruned: side 1 uses aisleNames, any
				// other side uses backAisleTags, and the single-side layout uses labelMapL.
				if (bothTextEnabled) {
					if (side == 1) {
						aisleNames.remove(Integer.valueOf(paddingTop));
					} else {
						backAisleTags.remove(Integer.valueOf(paddingTop));
					}
				} else {
					labelMapL.remove(Integer.valueOf(paddingTop));
				}
				// After a delete, the view for the active report type is rebuilt, and the affected
				// spinner reselects the entry that was showing.
				switch (reportType) {
					case 1000:
						if (bothTextEnabled) {
							if (aisleLabel.equals(getResources().getString(com.cysania.collection.R.string.report_both_text))) {
								showUpcCounts(reportType, aisleName, false);

								resetCounts(false);
								clearPendingIndexes();

								clearContainers();
								// The left column (6100) is filled before the right (6200), so
								// that alignRightColumnHeights and applySectionHeights run only
								// after both columns exist.
								populateSections(6100, true);
								if (bothLeftView != null) {
									bothLeftView.addView(createDividerView());
								}

								populateSections(6200, true);
								if (bothRightView != null) {
									bothRightView.addView(createDividerView());
								}

								alignRightColumnHeights();
								applySectionHeights();

								if (bothRightView != null) {
									bothRightView.removeView(createDividerView());
								}
							}
							if (optionsLayout.getVisibility() == View.VISIBLE) {
								updateFooter(false, true);
							}
						} else {
							if (nameToIdMap != null && nameToIdMap.containsKey(aisleLabel)) {
								showUpcCounts(reportType, aisleName, false);
								selectedIndex = sectionLabels.indexOf(aisleLabel);

								// firstKey must hold an Integer here, or the cast throws inside
								// the dialog click.
								loadSecondSpinner(reportType, ((Integer) firstKey).intValue(), true);
							}
						}
						break;
					case 2000:
						if (bothTextEnabled) {
							showUpcCounts(reportType, aisleName, false);

							resetCounts(false);
							clearPendingIndexes();

							clearContainers();
							populateSections(7100, true);
							if (bothLeftView != null) {
								bothLeftView.addView(createDividerView());
							}

							populateSections(7200, true);
							if (bothRightView != null) {
								bothRightView.addView(createDividerView());
							}

							alignRightColumnHeights();
							applySectionHeights();

							if (bothRightView != null) {
								bothRightView.removeView(createDividerView());
							}

							if (optionsLayout.getVisibility() == View.VISIBLE) {
								updateFooter(false, true);
							}
						} else {
							if (nameToIdMap != null && nameToIdMap.containsKey(currentBothSides)) {
								showUpcCounts(reportType, aisleName, false);
								selectedIndex = aisleLabels.indexOf(currentBothSides);

								// In this branch aisleLabel must hold an Integer, whereas the 1000
								// branch compares it with a string resource.
								loadThirdSpinner(reportType, ((Integer) aisleLabel).intValue(), true);
							}
						}
						break;
					case 3000:
						if (nameToIdMap != null && nameToIdMap.containsKey(firstKey)) {
							showUpcCounts(reportType, aisleName, false);
							selectedIndex = sideLabels.indexOf(firstKey);

							loadSpinnerForMode(reportType, true);
						}
						break;
					case 5000:
						showUpcCounts(reportType, aisleName, false);
						selectedIndex = sectionIds.indexOf(aisleLabel);

						loadSecondSpinner(reportType, ((Integer) aisleLabel).intValue(), true);
						break;
					default:
						break;
				}
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		AlertDialog alertDialog = createAlertDialog(13,
				getResources().getString(com.cysania.collection.R.string.report_dialog_delete_aislebreak_title_txt),
				getResources().getString(com.cysania.collection.R.string.report_dialog_delete_aislebreak_txt), null, null,
				okListener, cancelListener, onDismissListener);
		// A tap outside the dialog does not close it, so the choice has to go through its buttons.
		alertDialog.setCanceledOnTouchOutside(false);
	}

	private String resolveSelectedSection() {
		// bothSideTag must carry a numeric part. Right padding is set only for the codes matching
		// the report type (6100/6200 for 1000, 7100/7200 for 2000); any other pair leaves the
		// previous value in reportState.
		int lebelId = Integer.parseInt(extractSelectionPart(bothSideTag, true));
		if (reportType == 1000) {
			if (lebelId == 6100) {
				reportState.setPaddingRight(6100);
			} else if (lebelId == 6200) {
				reportState.setPaddingRight(6200);
			}
		} else if (reportType == 2000) {
			if (lebelId == 7100) {
				reportState.setPaddingRight(7100);
			} else if (lebelId == 7200) {
				reportState.setPaddingRight(7200);
			}
		}
		return findKeyByCode(lebelId, false);
	}

	private void openSectionScreen(int sectionVarId, boolean isSideRecollect, int sectionType) {
		try {
			Intent intent = new Intent(getActivity(), IRIShelfSectionActivity.class);
			intent.putExtra("SECTION_NUMBER", sectionVarId);
			// A side recollect marks the reports state. A section recollect passes
			// SECTION_API_TYPE only for 0, 1 or 2; other values are left out.
			if (isSideRecollect) {
				intent.putExtra("SIDE_RECOLLECT", true);
				intent.putExtra("REPORTS_STATE", true);
			} else {
				intent.putExtra("SECTION_RECOLLECT", true);
				if (sectionType == 0 || sectionType == 1 || sectionType == 2) {
					intent.putExtra("SECTION_API_TYPE", sectionType);
				}
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			addCommonExtras(intent);

			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.b(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);

			Toast.makeText(getActivity(), "Section screen launched failed!!! ", Toast.LENGTH_LONG).show();
		}
	}

}

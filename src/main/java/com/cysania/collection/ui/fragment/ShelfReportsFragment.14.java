package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRITextView;

import app.config.DisplaySettings;
import app.config.PageInfo;
import app.config.ReportConfig;
import app.camera.LocationFormatter;
import app.task.ShelfCounters;
import app.task.ShelfExtendedCounters;
import app.task.ShelfLayoutState;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.ui.shared.CalculatorPopup;
import app.ui.shared.FontManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shelf report screen. Choosing a report type resets the screen. The chain of spinners then
 * narrows the choice until a column of sections is built. The report types are 1000, 2000, 3000
 * and 5000.
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private LinearLayout leftContainer, bothLeftView, bothRightView;

	private int selectedIndex;
	private Object aisleLabel;
	private Object firstKey;
	private Object currentBothSides;
	private ShelfCounters currentPageG;
	private ShelfLayoutState reportState;
	private String aisleName;
	private int reportType;
	private boolean confirmPending;
	private boolean bothTextEnabled;
	private IRITextView titleView;
	private IRITextView footerTextView;
	private ShelfExtendedCounters currentReport;

	private Button confirmButton, cancelButton;

	private ArrayList<Integer> sectionIds2;
	private TaskDataSource reportService = TaskManager.getInstance();
	private TaskInfo shelf;
	private ArrayList<Integer> sectionIds = new ArrayList<Integer>();
	private ArrayList<String> sectionLabels = new ArrayList<String>();
	private ArrayList<String> aisleLabels = new ArrayList<String>();
	private ArrayList<String> sideLabels = new ArrayList<String>();
	private LinkedHashMap<String, Integer> codeToIndexF = new LinkedHashMap<String, Integer>();
	private LinkedHashMap<String, Integer> nameToIdMap = new LinkedHashMap<String, Integer>();
	private LinkedHashMap<Integer, String> labelMapL = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> aisleNames = new LinkedHashMap<Integer, String>();
	private CalculatorPopup.InputConfirmListener dataListener = null;

	private LinkedHashMap<Integer, String> backAisleTags = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, Boolean> checkedById = new LinkedHashMap<Integer, Boolean>();
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, ShelfExtendedCounters> detailMapJ = new HashMap<Integer, ShelfExtendedCounters>();
	private Map<Integer, Integer> countsById = new TreeMap<Integer, Integer>();
	protected CalculatorPopup adapterL = null;
	protected PageInfo messageHelper = new PageInfo();

	private ArrayList<Integer> collectedPositions;
	private List<ReportConfig> itemList2;
	private ListView itemList;
	private View dialogViewB;
	private View contentView;

	private View rootView;
	private int bothSideCount = 0;
	private ReportConfig currentItem;

	private AlertDialog activeDialog = null;

	private RelativeLayout overlayLayout;

	private int counter = 0;

	/**
	 * Each spinner level clears the checked items, labels and counts below it before loading the
	 * next level. A stale pick from an earlier level therefore never survives a change higher up.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		Log.d("ShelfReportsFragment", "Coming to onItemSelected");

		// A spinner whose item is a key of codeToIndexF is the report-type spinner. Everything is
		// reset before reportType changes, so showUpcCounts and the later branches already see the
		// new type.
		if (codeToIndexF != null) {
			if (codeToIndexF.containsKey(parent.getSelectedItem())) {
				checkedById.clear();
				labelMapL.clear();
				hideHeaderViews();
				hideOptionalViews();
				reportState.reset();
				reportState.resetSpacing();
				reportState.resetSizeHints();
				reportType = codeToIndexF.get(parent.getSelectedItem());
				showUpcCounts(reportType,
						parent.getSelectedItem(), true);
				aisleName = (String) parent.getSelectedItem();
				resetCounts(true);
				setItemHighlight(parent, true);
			}
		}

		// The first spinner holds Integer items for type 1000 and String items for the other
		// types. The casts below rely on this and throw ClassCastException on a mismatch.
		if (parent.getId() == R.id.firstSpinner
				|| parent.getId() == R.id.firstMultiSpinner) {
			labelMapL.clear();
			checkedById.clear();
			resetCounts(true);

			switch(reportType) {
				case 1000: {
					firstKey = ((Integer) parent
							.getSelectedItem()).intValue();
					Integer storyNumber = ((Integer) parent
							.getSelectedItem()).intValue();
					loadSecondSpinner(reportType, storyNumber, false);
					hideOptionalViews();
					break;
				}
				case 2000: {
					firstKey = (String) parent
							.getSelectedItem();
					hideHeaderViews();
					hideOptionalViews();

					if (nameToIdMap != null) {
						if (nameToIdMap.containsKey((String) parent
								.getSelectedItem())) {
							int row = nameToIdMap.get((String) parent
									.getSelectedItem());
							loadSecondSpinner(reportType, row,
									false);
						}
					}
					break;
				}
				// Type 3000 has no second level. The first choice builds the sections directly.
				case 3000: {
					firstKey = (String) parent
							.getSelectedItem();
					if (nameToIdMap != null) {
						if (nameToIdMap.containsKey((String) parent
								.getSelectedItem())) {
							int index = nameToIdMap.get((String) parent
									.getSelectedItem());
							clearCollectedLists();
							clearContainers();
							populateSections(index, false);
							if (leftContainer != null) {
								leftContainer.addView(createDividerView());
							}
						}
					}
					break;
				}
				case 5000: {
					firstKey = (String) parent
							.getSelectedItem();
					if (nameToIdMap != null) {
						if (nameToIdMap.containsKey((String) parent
								.getSelectedItem())) {
							int index = nameToIdMap.get((String) parent
									.getSelectedItem());
							// The chosen first-level index is kept in reportState before the
							// second spinner is filled from it.
							reportState.setPaddingLeft(index);
							loadSecondSpinner(reportType, index,
									false);
						}
					}
					hideOptionalViews();
					break;
				}
			}
			setItemHighlight(parent, false);
		} else if (parent.getId() == R.id.secondSpinner || parent.getId() == R.id.secondMultiSpinner) {
			labelMapL.clear();
			checkedById.clear();
			resetCounts(false);

			switch(reportType) {
				case 1000: {
					aisleLabel = (String) parent.getSelectedItem();

					if (nameToIdMap != null && nameToIdMap.containsKey((String) parent
							.getSelectedItem())) {
						int index = nameToIdMap.get((String) parent
								.getSelectedItem());
						clearCollectedLists();
						if (bothTextEnabled) {
							hideExtraViews();
						}
						clearContainers();
						populateSections(index, false);
						if (leftContainer != null) {
							leftContainer.addView(createDividerView());
						}
					} else if ((String) parent.getSelectedItem() == getResources()
							.getString(R.string.report_both_text)) {
						clearPendingIndexes();
						clearContainers();
						// The "both" choice builds two side-by-side columns from these two fixed
						// keys. Each column gets its own divider, and then the heights are evened
						// out so the rows line up.
						final int firstSide = 6100;
						final int secondSide = 6200;
						populateSections(firstSide, true);
						if (bothLeftView != null) {
							bothLeftView.addView(createDividerView());
						}
						populateSections(secondSide, true);
						if (bothRightView != null) {
							bothRightView.addView(createDividerView());
						}
						alignRightColumnHeights();
						applySectionHeights();
					}
					break;
				}
				case 2000: {
					aisleLabel = ((Integer) parent.getSelectedItem()).intValue();
					int row = ((Integer) parent.getSelectedItem()).intValue();

					loadThirdSpinner(reportType, row, false);
					hideOptionalViews();

					break;
				}
				case 5000: {
					aisleLabel = ((Integer) parent.getSelectedItem()).intValue();

					int index = ((Integer) parent.getSelectedItem()).intValue();

					// The anchor column is set here. onResume checks getAnchorColumn() against -1
					// to decide whether a screen is to be rebuilt.
					reportState.setAnchorColumn(index);
					clearCollectedLists();
					clearContainers();
					populateSections(index, false);
					if (leftContainer != null) {
						leftContainer.addView(createDividerView());
					}
					break;
				}
			}
			setItemHighlight(parent, false);
		} else if (parent.getId() == R.id.thirdMultiSpinner) {
			labelMapL.clear();
			checkedById.clear();
			resetCounts(false);
			currentBothSides = (String) parent.getSelectedItem();

			if (nameToIdMap != null && nameToIdMap.containsKey((String) parent
					.getSelectedItem())) {
				int index = nameToIdMap.get((String) parent
						.getSelectedItem());

				final int columnIndex = index;
				clearCollectedLists();
				if (bothTextEnabled) {
					hideExtraViews();
				}
				clearContainers();
				populateSections(columnIndex, false);
				if (leftContainer != null) {
					leftContainer.addView(createDividerView());
				}
			} else if ((String) parent.getSelectedItem() == getResources()
					.getString(R.string.report_both_text)) {
				clearPendingIndexes();
				clearContainers();
				final int reportKind = 7100;
				final int column = 7200;
				populateSections(reportKind, true);
				if (bothLeftView != null) {
					bothLeftView.addView(createDividerView());
				}
				populateSections(column, true);
				if (bothRightView != null) {
					bothRightView.addView(createDividerView());
				}
				alignRightColumnHeights();
				applySectionHeights();
				if (bothRightView != null) {
					bothRightView.removeView(createDividerView());
				}
			}

			setItemHighlight(parent, false);
		}

		// The shared static selection lists are cleared after every selection, including one that
		// matched no branch.
		BaseShelfCollectionScreenFragment.aisleSelections.clear();
		BaseShelfCollectionScreenFragment.locationSelections.clear();

	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			// With nothing collected there is nothing to restore. An error while counting is only
			// logged, and the restore goes ahead.
			if(reportService.getCollectedCount(getActivity().getApplicationContext(), shelf) == 0) {
				return;
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		// Containers are cleared before reloading so sections are not added twice. The spinners
		// are refilled from the keys saved in onItemSelected. indexOf gives -1 when a saved label
		// is no longer listed.
		if (reportState.getAnchorColumn() != -1) {
			clearPendingIndexes();
			clearContainers();

			if (bothTextEnabled) {
				hideExtraViews();
			}
			switch(reportType) {
				case 1000:
					showUpcCounts(reportType,
							aisleName, false);
					selectedIndex = sectionLabels.indexOf(aisleLabel);
					// firstKey is an Integer only for type 1000, which is why this cast is limited
					// to that case. For 2000 and 5000 the saved Integer is aisleLabel.
					loadSecondSpinner(reportType, (Integer) firstKey, true);
					break;
				case 2000:
					showUpcCounts(reportType,
							aisleName, false);
					selectedIndex = aisleLabels
							.indexOf(currentBothSides);
					loadThirdSpinner(reportType, (Integer) aisleLabel, true);
					break;
				case 5000:
					showUpcCounts(reportType,
							aisleName, false);
					selectedIndex = sectionIds.indexOf(aisleLabel);
					loadSecondSpinner(reportType, (Integer) aisleLabel, true);
					break;
			}

		} else if (reportState.getSpanColumns() != -1) {
			clearContainers();
			switch(reportType) {
				case 3000:
					showUpcCounts(reportType,
							aisleName, false);
					selectedIndex = sideLabels.indexOf(firstKey);
					loadSpinnerForMode(reportType, true);
					break;
			}
		}

	}

	/**
	 * A null popupText shows no popup. The popup opens below the anchor when the measured y
	 * position is in the upper half of the screen, and above it otherwise. On a screen 1920 px
	 * tall, that threshold is 960.
	 */
	protected void showPopup(String popupText, String text,
			ImageView pageNumberTextView, int no, int type) {

		if (popupText == null) {
			return;
		}

		TextView pageNumView = new TextView(getActivity());
		pageNumView.setText(popupText);
		messageHelper.title = popupText;
		messageHelper.pageCount = type;
		messageHelper.pageNumber = no;
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		// If the popup width dimension is zero or less, the full screen width is used instead.
		int screenWidth = (int) getResources().getDimension(
				R.dimen.calculator_popup_width);
		if (screenWidth <= 0) {
			screenWidth = metrics.widthPixels;
		}
		adapterL = new CalculatorPopup(getActivity(),
				messageHelper, screenWidth);
		DisplaySettings settings = new DisplaySettings();
		adapterL.applyDisplaySettings(settings);
		adapterL.setTitle(popupText);
		adapterL.setResultText(text);
		final int[] pageNumViewLocation = new int[2];
		pageNumView.getLocationOnScreen(pageNumViewLocation);
		int leftOffset = pageNumViewLocation[1];
		// Focusable so the popup receives key input.
		adapterL.getPopupWindow().setFocusable(true);
		if (leftOffset < screenHeight / 2) {
			// This is kept in a field so the delayed runnable reads the offset computed here.
			bothSideCount = leftOffset
					+ pageNumberTextView.getHeight();
			// The upper-half case shows the popup after a 100 ms delay.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					adapterL.getPopupWindow().showAtLocation(
							pageNumberTextView, Gravity.BOTTOM, 0,
							bothSideCount);
				}
			}, 100);

		} else {
			// The lower-half case shifts the dropdown up by the popup height plus the width
			// dimension.
			bothSideCount = adapterL.getPopupWindow().getHeight()
					+ (int) getResources().getDimension(
							R.dimen.calculator_popup_width);
			adapterL.getPopupWindow().showAsDropDown(pageNumberTextView, 0,
					-bothSideCount);
		}
		adapterL.setInputConfirmListener(dataListener);

	}

	/**
	 * Any failure creating the tone generator is ignored, so a missing beep never interrupts the
	 * caller.
	 */
	public void playBeep() {
		try {
			new ToneGenerator(AudioManager.STREAM_SYSTEM, 100).startTone(88);
		} catch (Exception e) {
		}
	}

	/**
	 * dialogType picks the dialog body. An unknown type gets no body but still gets both buttons.
	 * A null listener means that button just cancels the dialog. The dialog cannot be dismissed by
	 * back or by an outside touch.
	 */
	public AlertDialog showAlertDialog(int dialogType, String s1, String s2, String s3, String s4,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnDismissListener dismissListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (dialogType) {
			case 10:
				showSpinnerDialog(builder, s1, s2, s3, s4);
				break;
			case 11:
			case 13:
			case 15:
				showConfirmDialog(builder, s1, s2, s3, s4);
				break;
			case 12:
				showDeleteDialog(builder, s1, s2, s3, s4);
				break;
			case 14:
				showReportDialog(builder, s1, s2, s3, s4);
				break;
			case 16:
				showDeleteDialog2(builder, s1, s2, s3, s4);
				break;
			case 17:
				showSectionDialog(builder, s1, s2, s3, s4);
				break;
			case 18:
				showAddDialog(builder, s1, s2, s3, s4);
				break;
			case 19:
				showTextDialog(builder, s1, s2, s3, s4);
				break;
			default:
				break;
		}
		// Dialog types 11, 13, 15 and 19 ask a question and get yes/no buttons
		int positiveText;
		int negativeText;
		if (dialogType != 13 && dialogType != 11 && dialogType != 15 && dialogType != 19) {
			positiveText = R.string.button_ok;
			negativeText = R.string.button_cancel;
		} else {
			positiveText = R.string.button_yes;
			negativeText = R.string.button_no;
		}
		if (positiveListener != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		} else {
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		if (negativeListener != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		} else {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		if (dismissListener != null) {
			builder.setOnDismissListener(dismissListener);
		}
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// AlertDialog buttons exist only after show(), so this styling must stay after it.
		confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		confirmButton.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
		confirmButton.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		// OK/Cancel dialogs start with the positive button disabled and greyed. Yes/No dialogs
		// start with it enabled.
		if (dialogType != 13 && dialogType != 11 && dialogType != 15 && dialogType != 19) {
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			confirmButton.setEnabled(true);
		}
		cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		cancelButton.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
		cancelButton.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		cancelButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
		// This overrides the disabled state set above, so it has to run after it. It applies to
		// code 11960 under report type 5000.
		if (currentPageG != null && currentPageG.getCode() == 11960 && reportType == 5000) {
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			confirmButton.setEnabled(true);
		}
		return dialog;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Builds one section view per section id, in ascending id order. Each view is filled with that
	 * section's position counts.
	 */
	private class LoadReportsTask extends AsyncTask<String, Void, Void> {

		LoadReportsTask() {
		}

		@Override
		protected Void doInBackground(String... arg0) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			detailMapJ = reportService
					.buildSectionMap(getActivity(), shelf, reportState);
			if (detailMapJ != null) {
				// sectionIds2 is replaced only when the service returns a map.
				sectionIds2 = new ArrayList<>(detailMapJ.keySet());
			}
			Collections.sort(sectionIds2);
			pauseForLargeList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the fragment is detached by the time loading finishes, nothing is drawn and
			// activeDialog is left open.
			if (getActivity() != null) {
				for (int y = 0; y < sectionIds2.size(); y++) {
					currentReport = new ShelfExtendedCounters();
					currentPageG = new ShelfCounters();
					// loadSectionSettings reads the section from reportState, so the id must be
					// set before that call.
					reportState.setPaddingTop(sectionIds2.get(y).intValue());
					currentPageG = null;
					currentPageG = reportService
							.loadSectionSettings(getActivity().getApplicationContext(), shelf,
									reportState);
					// The header stays null when a section has no settings. The section view is
					// still added.
					String header = null;
					boolean dirty = false;
					if (currentPageG != null) {
						LocationFormatter helper = new LocationFormatter();
						header = helper.formatFilter(currentPageG);
						dirty = currentPageG.isDirty();
					}
					addSingleSectionView(header, dirty);
					currentReport = detailMapJ.get(sectionIds2.get(y));
					countsById = currentReport.getLookupTable();
					collectedPositions = new ArrayList<Integer>(countsById.keySet());
					itemList2 = new ArrayList<>();
					for(int i = 0; i < collectedPositions.size(); i++) {
						final int key = collectedPositions.get(i);
						final int value = countsById.get(collectedPositions.get(i));
						// Each lookup entry becomes one row of position and count, in the key
						// order of the table.
						currentItem = new ReportConfig(key, value);
						itemList2.add(currentItem);
						setShelfAdapter(rootView, false);
					}
					// Lists of more than three rows get a fixed height of one dimension unit per
					// row. For example, 5 rows at 40 px each give 200 px.
					if(itemList2.size() > 3) {
						int width = (int)getResources().getDimension(R.dimen.shelf_report_single_listview_width);
						int height = itemList2.size() * (int)getResources().getDimension(R.dimen.horizontal_layout_left_margin);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
						params.topMargin = (int)getResources().getDimension(R.dimen.shelf_report_single_listview_top_margin);
						params.bottomMargin = (int)getResources().getDimension(R.dimen.shelf_report_single_listview_top_margin);
						itemList.setLayoutParams(params);
					}
				}
				// One divider closes the column after all sections have been added.
				leftContainer.addView(createDividerView());

				// activeDialog is dismissed only while the activity is not finishing.
				if (activeDialog != null && !getActivity().isFinishing()) {
					activeDialog.dismiss();
					activeDialog = null;
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}

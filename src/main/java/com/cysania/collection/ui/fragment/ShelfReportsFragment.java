package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ShelfListAdapter;
import adapter.ViewHelper;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;
import helper.ReportHelper;
import report.ReportMessage;
import report.ReportRow;
import shelf.ServiceFactory;
import shelf.ShelfLevel;
import shelf.ShelfOption;
import shelf.ShelfReportData;
import shelf.ShelfReportService;
import shelf.ShelfSelection;
import shelf.ShelfSide;
import shelf.ShelfTask;
import shelf.ShelfVariable;
import shelf.SpinnerSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shelf report screen that handles button clicks and spinner selections. Spinner choices form a
 * chain in which changing one spinner resets the spinners after it.
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    private LinearLayout rowsContainer;
    private IRITextView titleText;
    private LinearLayout aisleBreakLayout;
    private IRITextView subtitleText;
    private LinearLayout bothSidesLayout;
    private IRITextView sectionNumberText;
    private LinearLayout leftSideLayout;
    private IRITextView sectionTypeText;
    private LinearLayout rightSideLayout;
    private IRITextView sideText;
    private LinearLayout headerLayout;
    private IRITextView levelText;
    private LinearLayout filterLayout;
    private IRITextView depthText;
    private LinearLayout detailLayout;
    private IRITextView heightText;
    private LinearLayout summaryLayout;
    private IRITextView widthText;
    private LinearLayout countLayout;
    private Button confirmButton;
    private LinearLayout messageLayout;
    private Button cancelButton;
    private int reportId;
    private LinearLayout footerLayout;
    private IRIButton addSectionButton;
    private int sectionCount;
    private LinearLayout buttonLayout;
    private IRIButton deleteSectionButton;
    private String aisleName;
    private LinearLayout sectionTypeLayout;
    private IRIButton nextButton;
    private String sideName;
    private LinearLayout sideLayout;
    private IRIButton previousButton;
    private String sectionName;
    private LinearLayout levelLayout;
    private IRIButton resetButton;
    private String sectionType;
    private LinearLayout.LayoutParams layoutParams;
    private ImageView removeImage;
    private String levelName;
    private ScrollView leftScrollView;
    private ImageView addButtonImage;
    private String depthName;
    private ScrollView rightScrollView;
    private ImageView otherDepthAddImage;
    private String locationName;
    private IRISpinner sectionSpinner;
    private ImageView upArrowImage;
    private String categoryName;
    private IRISpinner sectionTypeSpinner;
    private ImageView downArrowImage;
    private ViewHelper viewHelper;
    private IRISpinner sideSpinner;
    private RadioButton deleteRadioButton;
    private Object lastSelectedTag;
    private boolean isLeftSide;
    private IRISpinner levelSpinner;
    private RadioButton recollectRadioButton;
    private Object previousSelectedTag;
    private boolean isRightSide;
    private IRISpinner depthSpinner;
    private Object firstSelectedItem;
    private boolean isBothSides;
    private IRISpinner heightSpinner;
    private ListView sectionListView;
    private Object secondSelectedItem;
    private boolean isEditMode;
    private IRISpinner locationSpinner;
    private ListView sideListView;
    private Object pendingSelectedItem;
    private IRISpinner categorySpinner;
    private ShelfTask shelfTask;
    private int selectedPosition;
    private IRISpinner lineSpinner;
    private IRISpinner aisleSpinner;
    private ShelfOption shelfOption;
    private boolean deleteMode;
    private IRISpinner nextSpinner;
    private ShelfVariable currentVariable;
    private int leftCount;
    private boolean recollectMode;
    private IRITextView reportNameText;
    private ShelfSide sideInfo;
    private int rightCount;
    private boolean insertBefore;
    private IRITextView taskCountLabel;
    private ShelfSelection selection;
    private int totalCount;
    private boolean depthModeEnabled;
    private IRITextView taskCountText;
    private ShelfReportData reportData;
    private int sectionIndex;
    private boolean aisleBreakEnabled;
    private IRITextView upcCountLabel;
    private ReportHelper reportHelper;
    private int levelIndex;
    private boolean locationChanged;
    private IRITextView upcCountText;
    private ShelfLevel currentLevel;
    private View rootLayoutView;
    private IRITextView aisleText;
    private ReportRow currentRow;
    private View headerDivider;
    private IRITextView aisleLabel;
    private View footerDivider;
    private IRITextView locationText;
    private View leftDivider;
    private IRITextView locationLabel;
    private View topDivider;
    private IRITextView categoryText;
    private List<ReportRow> reportRows;
    private int rowCount;
    private View bottomDivider;
    private IRITextView categoryLabel;
    private List<ShelfVariable> variables;
    private View middleDivider;
    private IRITextView lineText;
    private View rightDivider;
    private IRITextView lineLabel;
    private View sectionDivider;
    private IRITextView shelfText;
    private View dividerView;
    private IRITextView shelfLabel;
    private RelativeLayout contentLayout;
    private IRITextView messageText;
    private RelativeLayout headerRelativeLayout;
    private IRITextView headerText;
    private RelativeLayout leftRelativeLayout;
    private IRITextView footerText;
    private RelativeLayout rightRelativeLayout;
    private IRITextView detailText;
    private RelativeLayout bottomRelativeLayout;
    private IRITextView methodText;
    private LinearLayout spinnerContainer;
    private IRITextView numberText;
    private ArrayList<Integer> selectedLevels;
    private LinearLayout spinnerRowLayout;
    private IRITextView dialogTitleText;
    private ArrayList<Integer> selectedDepths;
    private int addedSectionCount = 0;
    private int deletedSectionCount = 0;
    private int leftSectionCount = 0;
    private int rightSectionCount = 0;
    private int leftShelfCount = 0;
    private int rightShelfCount = 0;
    private int maxShelfCount = 0;
    /**
     * Selection callbacks are skipped while selectionEventCount is below ignoredSelectionCount.
     */
    private int ignoredSelectionCount = 0;
    private int selectionEventCount = 0;
    /**
     * -1 marks a spinner with nothing selected.
     */
    private int sectionSelection = -1;
    private int sectionTypeSelection = -1;
    private int sideSelection = -1;
    private int levelSelection = -1;
    private int heightSelection = -1;
    private int widthSelection = -1;
    private int crossDockDepthSelection = -1;
    private int aisleSelection = -1;
    private int locationSelection = -1;
    private int firstDepthSelection = -1;
    private int categorySelection = -1;
    private int lineSelection = -1;
    private int secondDepthSelection = -1;
    private int shelfSelection = -1;
    private int facingSelection = -1;
    private int thirdDepthSelection = -1;
    private int positionSelection = -1;
    private int orientationSelection = -1;
    private int countSelection = -1;
    private int otherDepthSelection = -1;
    public String selectedSectionNumber = null;
    private boolean sectionViewAdded = false;
    private boolean crossDockMode = false;
    private boolean selectionSkipped = false;
    private AlertDialog alertDialog = null;
    private ShelfReportService reportService = ServiceFactory.getShelfReportService();
    private ShelfListAdapter.ItemHolder itemHolder = null;
    protected ShelfListAdapter listAdapter = null;
    protected ReportMessage reportMessage = new ReportMessage();
    private ArrayList<Integer> sectionIds = new ArrayList<>();
    private ArrayList<Integer> levelIds = new ArrayList<>();
    private ArrayList<Integer> depthIds = new ArrayList<>();
    private ArrayList<String> sectionNames = new ArrayList<>();
    private ArrayList<String> levelNames = new ArrayList<>();
    private ArrayList<String> depthNames = new ArrayList<>();
    private ArrayList<Integer> leftShelfHeights = new ArrayList<>();
    private ArrayList<Integer> rightShelfHeights = new ArrayList<>();
    private ArrayList<Integer> shelfWidths = new ArrayList<>();
    private ArrayList<Integer> shelfCounts = new ArrayList<>();
    private ArrayList<String> shelfNames = new ArrayList<>();
    private ArrayList<Integer> leftShelfList = new ArrayList<>();
    private ArrayList<Integer> middleShelfList = new ArrayList<>();
    private ArrayList<Integer> rightShelfList = new ArrayList<>();
    private LinkedHashMap<String, Integer> nameToCode = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> labelToId = new LinkedHashMap<>();
    /**
     * Keyed by variable id and kept in first-insertion order.
     */
    private LinkedHashMap<Integer, String> variableValues = new LinkedHashMap<>();
    /**
     * Keyed by spinner tag; a tag present here makes later spinners reset when its spinner
     * changes.
     */
    private LinkedHashMap<String, Integer> dependentSpinnerTags = new LinkedHashMap<>();
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, ShelfLevel> levelMap = new HashMap<>();
    private Map<Integer, Integer> positionMap = new TreeMap<>();
    private LinkedHashMap<Integer, String> sectionLabels = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> levelLabels = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> depthLabels = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Boolean> sectionStates = new LinkedHashMap<>();
    /**
     * Keyed by spinner view id.
     */
    private HashMap<Integer, SpinnerSelection> spinnerSelections = SpinnerSelection.createMap();
    /**
     * Reloads the report for the tapped list item, using the code held in the list's tag.
     */
    private AdapterView.OnItemClickListener sectionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's tag holds the code. parseInt throws NumberFormatException if extractCode
            // returns something non-numeric.
            String code = ShelfReportsFragment.this.extractCode(String.valueOf(parent.getTag()), true);
            // In depth mode only the codes 6100, 6200, 7100 and 7200 set the side code; any other
            // code keeps the previous one.
            if (ShelfReportsFragment.this.depthModeEnabled) {
                if (Integer.parseInt(code) == 6100) {
                    ShelfReportsFragment.this.selection.setSideCode(6100);
                } else if (Integer.parseInt(code) == 6200) {
                    ShelfReportsFragment.this.selection.setSideCode(6200);
                }
                if (Integer.parseInt(code) == 7100) {
                    ShelfReportsFragment.this.selection.setSideCode(7100);
                } else if (Integer.parseInt(code) == 7200) {
                    ShelfReportsFragment.this.selection.setSideCode(7200);
                }
            }
            // The side code and spinner id must be set before loading, since the same selection
            // object is passed to loadReportData.
            ShelfReportsFragment.this.selection.setSpinnerId(parent.getId());
            ShelfReportsFragment.this.reportData = null;
            ShelfReportsFragment.this.reportData = new ShelfReportData();
            ShelfReportsFragment fragment = ShelfReportsFragment.this;
            fragment.reportData = fragment.reportService.loadReportData(
                    ShelfReportsFragment.this.getActivity().getApplicationContext(),
                    ShelfReportsFragment.this.shelfTask, ShelfReportsFragment.this.selection);
            ShelfReportsFragment fragment1 = ShelfReportsFragment.this;
            fragment1.updateReportData(fragment1.reportData);
            // Refresh runs after updateReportData so the screen shows the newly loaded data.
            ShelfReportsFragment.this.refreshReport();
        }
    };
    private AdapterView.OnItemSelectedListener variableSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selections fired while the spinners are being restored are skipped
            if (ShelfReportsFragment.this.selectionEventCount < ShelfReportsFragment.this.ignoredSelectionCount) {
                // Each skipped callback uses up one slot. With ignoredSelectionCount at 3, the
                // first three callbacks return here and the fourth is handled.
                ++ShelfReportsFragment.this.selectionEventCount;
                ShelfReportsFragment.this.selectionSkipped = true;
                return;
            }
            int code = ShelfReportsFragment.this.getCodeForName((String) parent.getSelectedItem());
            ArrayList<String> names = new ArrayList<>();
            // Later spinners are reset before the new code is applied, so the lists built below
            // never sit next to stale selections.
            ShelfReportsFragment.this.disableDependentSpinners(parent.getTag());
            // In cross-dock mode only code 11150 loads names and adds a section view. Every other
            // code leaves names empty and enables confirm straight away.
            if (ShelfReportsFragment.this.crossDockMode) {
                ShelfReportsFragment.this.onVariableSelected(parent, code);
                if (code == 11150) {
                    ShelfReportsFragment.this.sectionViewAdded = true;
                    names = ShelfReportsFragment.this.loadVariableNames(code, false, true);
                    ShelfReportsFragment fragment = ShelfReportsFragment.this;
                    fragment.addSectionView(fragment.currentVariable.getName(),
                            ShelfReportsFragment.this.currentVariable.getLevel(),
                            ShelfReportsFragment.this.currentVariable.tag,
                            ShelfReportsFragment.this.currentVariable.parentCode, names, 0);
                    ShelfReportsFragment.this.confirmButton.setTextColor(ShelfReportsFragment.this.getActivity()
                            .getResources().getColor(com.cysania.collection.R.color.grey_color));
                    ShelfReportsFragment.this.confirmButton.setEnabled(false);
                } else {
                    ShelfReportsFragment.this.confirmButton.setTextColor(ShelfReportsFragment.this.getActivity()
                            .getResources().getColor(com.cysania.collection.R.color.black_color));
                    ShelfReportsFragment.this.confirmButton.setEnabled(true);
                }
            } else {
                ShelfReportsFragment.this.onVariableSelected(parent, code);
                names = ShelfReportsFragment.this.loadVariableNames(code, false, false);
                if (ShelfReportsFragment.this.currentVariable != null) {
                    // These four codes add a section view instead of filling the next spinner, and
                    // they leave confirm disabled.
                    if (code != 15990 && code != 14800 && code != 15480 && code != 16900) {
                        ShelfReportsFragment.this.populateNextSpinner(names);
                        // For report 5000 under parent code 16000 the handler stops after filling
                        // the next spinner. The value is not stored in variableValues, the
                        // selection is not tracked and the next spinner is not opened.
                        if (ShelfReportsFragment.this.selection.getReportId() == 5000
                                && ShelfReportsFragment.this.currentVariable.parentCode == 16000) {
                            return;
                        }
                    } else {
                        ShelfReportsFragment.this.sectionViewAdded = true;
                        ShelfReportsFragment fragment = ShelfReportsFragment.this;
                        fragment.addSectionView(fragment.currentVariable.getName(),
                                ShelfReportsFragment.this.currentVariable.getLevel(),
                                ShelfReportsFragment.this.currentVariable.tag,
                                ShelfReportsFragment.this.currentVariable.parentCode, names, 0);
                        ShelfReportsFragment.this.confirmButton.setTextColor(ShelfReportsFragment.this.getActivity()
                                .getResources().getColor(com.cysania.collection.R.color.grey_color));
                        ShelfReportsFragment.this.confirmButton.setEnabled(false);
                    }
                    // Keyed by variable id, so choosing again for the same variable replaces its
                    // value but keeps its original place in the map order.
                    ShelfReportsFragment.this.variableValues.put(ShelfReportsFragment.this.currentVariable.getVariableId(),
                            ShelfReportsFragment.this.currentVariable.getValue());
                }
                // Only spinners that already have an entry in spinnerSelections are tracked, and
                // their selectedCode is overwritten with the latest code.
                if (ShelfSelection.trackSelections && ShelfReportsFragment.this.spinnerSelections != null
                        && ShelfReportsFragment.this.spinnerSelections.containsKey(parent.getId())) {
                    new SpinnerSelection();
                    ShelfReportsFragment.this.spinnerSelections.get(parent.getId()).selectedCode = code;
                }
            }
            // With no current variable, confirm is enabled. Auto-opening needs more than one name,
            // because with zero or one there is nothing to choose. In cross-dock mode names is
            // empty unless the code was 11150.
            if (ShelfReportsFragment.this.currentVariable == null) {
                ShelfReportsFragment.this.confirmButton.setTextColor(ShelfReportsFragment.this.getActivity()
                        .getResources().getColor(com.cysania.collection.R.color.black_color));
                ShelfReportsFragment.this.confirmButton.setEnabled(true);
            } else if (code != 15990 && code != 14800 && code != 15480 && code != 16900
                    && ShelfReportsFragment.this.nextSpinner != null && names.size() > 1) {
                // Opens the next spinner so the user can continue the selection
                ShelfReportsFragment.this.nextSpinner.performClick();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Gives the larger of leftShelfList[leftIndex] and rightShelfList[rightIndex], and the left
     * value on a tie; left 4 and right 7 give 7. Returns 0 when rightIndex is past the end of the
     * right list or when an exception is caught and logged.
     */
    private int getMaxShelfValue(int rightIndex, int leftIndex) {
        try {
            while (rightIndex < rightShelfList.size()) {
                if (leftIndex < leftShelfList.size()) {
                    if (leftShelfList.get(leftIndex).intValue() >= rightShelfList.get(rightIndex).intValue()) {
                        return leftShelfList.get(leftIndex).intValue();
                    }
                    if (rightShelfList.get(rightIndex).intValue() >= leftShelfList.get(leftIndex).intValue()) {
                        return rightShelfList.get(rightIndex).intValue();
                    }
                    return 0;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            LogUtil.logMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e2.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
        return 0;
    }

    /**
     * INVISIBLE keeps each view's space in the layout, so surrounding views keep their positions.
     */
    private void hideAisleBreakViews() {
        if (aisleBreakLayout != null && aisleBreakLayout.getVisibility() == View.VISIBLE) {
            aisleBreakLayout.setVisibility(View.INVISIBLE);
        }
        if (headerRelativeLayout != null && headerRelativeLayout.getVisibility() == View.VISIBLE) {
            headerRelativeLayout.setVisibility(View.INVISIBLE);
        }
        if (footerLayout.getVisibility() == View.VISIBLE) {
            footerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pads whichever shelf list is shorter so the two can be walked index by index. Both blocks
     * can run in one call, because the second size check sees the left list after the first block
     * has grown it. Worked case: left [a, b] and right [w, x, y, z], with b not 0, end as left [a,
     * 1, 1, 1, b] and right [w, x, y, z, 0], both five long. An empty left list fails on get(size
     * - 1) and goes to the catch block, which only logs.
     */
    private void balanceShelfLists() {
        try {
            if (rightShelfList.size() > leftShelfList.size()) {
                int difference = rightShelfList.size() - leftShelfList.size();
                // Runs difference + 1 times. It inserts only while the left list holds at least
                // two entries, and each 1 goes just before the last element, so the last element
                // stays last.
                for (int i = 0; i <= difference; i++) {
                    if (leftShelfList.size() > 1) {
                        ArrayList<Integer> list = leftShelfList;
                        list.add(list.size() - 1, Integer.valueOf(1));
                    }
                }
                ArrayList<Integer> list = leftShelfList;
                // A trailing 0 on the left list is dropped after padding.
                if (list.get(list.size() - 1).intValue() == 0) {
                    ArrayList<Integer> list1 = leftShelfList;
                    list1.remove(list1.size() - 1);
                }
                Log.d("ShelfReportsFragment", "Left list inside 1st loop is::::::::" + leftShelfList);
                Log.d("ShelfReportsFragment", "Right list inside 1st loop is::::::::" + rightShelfList);
            }
            if (leftShelfList.size() > rightShelfList.size()) {
                int difference = leftShelfList.size() - rightShelfList.size();
                // The right list grows by exactly difference, with difference - 1 zeros in front
                // and one 0 at the end. For a left size of 5 and right [r1, r2, r3] the result is
                // [0, r1, r2, r3, 0].
                for (int i = 0; i < difference; i++) {
                    rightShelfList.add(0, Integer.valueOf(0));
                }
                rightShelfList.remove(0);
                ArrayList<Integer> list = rightShelfList;
                list.add(list.size(), Integer.valueOf(0));
                Log.d("ShelfReportsFragment", "Left list inside 2nd loop is::::::::" + leftShelfList);
                Log.d("ShelfReportsFragment", "Right list inside 2nd loop is::::::::" + rightShelfList);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            LogUtil.logMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e2.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    private void disableDependentSpinners(Object tag) {
        // Only spinners whose tag is a key in dependentSpinnerTags affect the spinners after them;
        // other tags do nothing here.
        if (dependentSpinnerTags.containsKey(tag)) {
            // Confirm is greyed out for any dependent spinner change, even when no later spinner
            // has a selection to reset.
            confirmButton.setTextColor(getActivity().getResources().getColor(com.cysania.collection.R.color.grey_color));
            confirmButton.setEnabled(false);
            int index = getSpinnerIndex(tag);
            String spinnerTag = getSpinnerTag(index, true);
            // The reset range ends at the row count plus 6. With 4 rows and the changed spinner at
            // index 2, spinners 3 through 9 are reset.
            int lastIndex = rowsContainer.getChildCount() + 6;
            if (hasSelection(spinnerTag)) {
                // Resets every spinner that follows the changed one
                for (int i = index + 1; i < lastIndex; i++) {
                    resetSpinner(getSpinnerTag(i, true));
                }
            }
        }
    }

    private void showAddSectionDialog(String sectionNumber) {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // These static flags are set before the screen is opened and stay set even if
                // opening fails.
                BaseShelfCollectionScreenFragment.sectionAddRequested = true;
                BaseShelfCollectionScreenFragment.refreshRequired = true;
                // sectionNumber must be a decimal integer. This parse sits outside the try, so a
                // non-numeric value throws from the click handler.
                int parseInt = Integer.parseInt(sectionNumber);
                // Inserting before reuses the tapped number with mode 0, and inserting after uses
                // the next number with mode 1, so section 3 opens as 3 or 4. Only the after path
                // catches a failure and shows a toast.
                if (ShelfReportsFragment.this.insertBefore) {
                    ShelfReportsFragment.this.openSectionScreen(parseInt, false, 0);
                } else {
                    try {
                        ShelfReportsFragment.this.openSectionScreen(parseInt + 1, false, 1);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        LogUtil.logMessage(ShelfReportsFragment.this.getActivity().getApplicationContext(), "",
                                "ShelfReportsFragment", e2.getMessage(), ILogManager.LogCategory.ERROR);
                        Toast.makeText(ShelfReportsFragment.this.getActivity(), "Section screen launched failed!!! ",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        };
        // Touching outside cannot dismiss the dialog. Cancelling does nothing, so the flags above
        // are set only on confirm.
        showAlertDialog(15, String.format(getResources().getString(com.cysania.collection.R.string.report_dialog_section_title_txt),
                getResources().getString(com.cysania.collection.R.string.report_add_btn)),
                getResources().getString(com.cysania.collection.R.string.report_dialog_conf_add_section_txt), null, null,
                confirmListener, cancelListener, null).setCanceledOnTouchOutside(false);
    }

    /**
     * Adds a plus button and an extra depth spinner to spinnerRowLayout. Variable 16910 uses the
     * other-depth image and spinner, and any other variable uses the regular ones. Callers must
     * set currentVariable first, since the non-16910 path reads it directly.
     */
    private void addPlusButton() {
        ShelfVariable variable = this.currentVariable;
        if (variable != null && variable.getVariableId() == 16910) {
            (otherDepthAddImage = new ImageView(getActivity())).setImageResource(com.cysania.collection.R.drawable.btn_icn_add);
            otherDepthAddImage.setBackgroundResource(com.cysania.collection.R.drawable.btn_line_item_adjust_bkgrnd);
            otherDepthAddImage.setEnabled(true);
            // The button carries the variable id and tag so onClick can tell which variable it
            // belongs to.
            otherDepthAddImage.setId(this.currentVariable.getVariableId());
            otherDepthAddImage.setTag(this.currentVariable.tag);
            otherDepthAddImage.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width),
                    getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width));
            layoutParams = params;
            params.gravity = Gravity.CENTER_VERTICAL;
            // These margins are raw pixels and are not scaled by screen density, unlike the
            // dimension-based size.
            params.topMargin = 6;
            params.bottomMargin = 15;
            spinnerRowLayout.addView(otherDepthAddImage, params);
            addOtherDepthSpinner();
            otherDepthSelection = -1;
        } else {
            (addButtonImage = new ImageView(getActivity())).setImageResource(com.cysania.collection.R.drawable.btn_icn_add);
            addButtonImage.setBackgroundResource(com.cysania.collection.R.drawable.btn_line_item_adjust_bkgrnd);
            addButtonImage.setEnabled(true);
            addButtonImage.setId(this.currentVariable.getVariableId());
            addButtonImage.setTag(this.currentVariable.tag);
            addButtonImage.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width),
                    getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width));
            layoutParams = params;
            params.topMargin = 6;
            params.gravity = Gravity.CENTER_VERTICAL;
            params.bottomMargin = 15;
            spinnerRowLayout.addView(addButtonImage, params);
            addDepthSpinner();
            // After a depth spinner is added, its selection index goes back to -1. Variable ids
            // outside these four leave every index as it was.
            if (this.currentVariable.getVariableId() == 14825) {
                firstDepthSelection = -1;
            } else if (this.currentVariable.getVariableId() == 15490) {
                secondDepthSelection = -1;
            } else if (this.currentVariable.getVariableId() == 15995) {
                thirdDepthSelection = -1;
            } else if (this.currentVariable.getVariableId() == 11160) {
                crossDockDepthSelection = -1;
            }
        }
    }

    /**
     * Content is GONE and frees its space, while the footer is INVISIBLE and keeps it.
     */
    private void resetViews(boolean clearSections) {
        contentLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.INVISIBLE);
        clearLevelViews();
        clearSideViews();
        clearDepthViews();
        if (clearSections) {
            clearSections();
        }
    }

    private void addLabelView(String label, int variableId) {
        TextView view = new IRITextView(getActivity());
        view.setText(label + " : ");
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.cysania.collection.R.dimen.text_6_5pt));
        view.setTextColor(getResources().getColor(com.cysania.collection.R.color.black_color));
        viewHelper = ViewHelper.getInstance(getActivity());
        // The five depth variables get the wider other-depth label width; every other label uses
        // the standard shelf width.
        if (variableId != 16910 && variableId != 14825 && variableId != 15995 && variableId != 15490
                && variableId != 11160) {
            (layoutParams = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(com.cysania.collection.R.dimen.shelftextview_width),
                    getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.shelftextview_height))).gravity = Gravity.TOP;
        } else {
            (layoutParams = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(com.cysania.collection.R.dimen.shelf_mOtherDepthTextView_width),
                    getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.shelftextview_height))).gravity = Gravity.TOP;
        }
        LinearLayout.LayoutParams params = layoutParams;
        // This replaces the TOP gravity set above, so labels are always bottom-aligned.
        params.gravity = Gravity.BOTTOM;
        spinnerRowLayout.addView(view, params);
    }

    /**
     * Unlike the aisle-break views, the dividers use GONE, so their space collapses.
     */
    private void hideDividers() {
        if (dividerView.getVisibility() == View.VISIBLE) {
            dividerView.setVisibility(View.GONE);
        }
        if (topDivider.getVisibility() == View.VISIBLE) {
            topDivider.setVisibility(View.GONE);
        }
        if (bottomDivider.getVisibility() == View.VISIBLE) {
            bottomDivider.setVisibility(View.GONE);
        }
    }
}

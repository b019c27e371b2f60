package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.config.ReportConfig;
import app.camera.LocationFormatter;
import app.ui.shared.CalculatorPopup;
import app.task.ShelfCounters;
import app.task.ShelfExtendedCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfLookupEntry;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reports fragment for Shelf module
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private Map<Integer, Integer> countsById = new TreeMap<Integer, Integer>();
    private IRITextView headerTextView;
    private IRITextView footerTextView;
    private View rootView;
    private View contentView;
    private TaskInfo shelf;
    private LinearLayout optionsLayout;
    private LinearLayout leftContainer;
    private IRITextView bothSideSectionNumbers;
    private IRITextView bothSideDetailsText;
    private LinearLayout sectionLayout;
    private boolean bothTextEnabled;
    private ImageView rowImageT;
    private LinearLayout footerLayout;
    private View dialogViewB;

    private CalculatorPopup.InputConfirmListener dataListener = null;

    private int aisleSelectedIndex = -1;
    private int aisleSelectedValue = -1;
    private IRISpinner sideSpinner;
    private ArrayList<Integer> sectionIds2;
    private int firstItemSelection = -1;
    private int addedCount = 0;
    private String aisleBreakTag;
    private ListView bothSideListView;

    private boolean confirmPending;

    // Add/Edit Filters
    private ArrayList<Integer> sectionIds = new ArrayList<Integer>();
    private ArrayList<Integer> aisleIds = new ArrayList<Integer>();
    private ArrayList<String> sectionLabels = new ArrayList<String>();
    private ArrayList<String> aisleLabels = new ArrayList<String>();
    private ArrayList<String> sideLabels = new ArrayList<String>();
    private LinkedHashMap<String, Integer> nameToIdMap = new LinkedHashMap<String, Integer>();
    private int bayFilter = -1;
    private int secondItemSelection = -1;
    private int bothSelection = -1;
    private int lastPosition = -1;
    private int levelSubSelection = -1;
    private int leftFilter = -1;
    private int locationSelectedValue = -1;
    private int categorySelectedIndex = -1;
    private int backFilter = -1;
    private int depthFilter = -1;
    private int pendingIndex = -1;
    private int bottomFilter = -1;

    private AlertDialog activeDialog = null;
    private int sectionCounter = 0;
    private ShelfTaskManager itemDataE;
    private TaskDataSource reportService = TaskManager.getInstance();
    private ShelfLayoutState reportState;
    private LinkedHashMap<Integer, String> aisleNames = new LinkedHashMap<Integer, String>();
    private ReportConfig currentItem;

    private List<ReportConfig> itemList2;

    private ArrayList<Integer> intListV = new ArrayList<Integer>();
    private ArrayList<Integer> intListW = new ArrayList<Integer>();

    private ArrayList<Integer> aisleIds2 = new ArrayList<Integer>();

    private ArrayList<Integer> fixedHeights = new ArrayList<Integer>();

    private ShelfExtendedCounters currentReport;

    private ArrayList<Integer> intListD = new ArrayList<Integer>();
    private ShelfCounters currentPageG;

    private View divider;
    private ArrayList<Integer> collectedPositions;
    private LinkedHashMap<String, Integer> codeToIndexI = new LinkedHashMap<String, Integer>();

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, ShelfExtendedCounters> detailMapJ = new HashMap<Integer, ShelfExtendedCounters>();
    private LinkedHashMap<Integer, String> labelMapL = new LinkedHashMap<Integer, String>();

    private int reportType;

    private LinkedHashMap<Integer, String> backAisleTags = new LinkedHashMap<Integer, String>();

    private LinkedHashMap<Integer, Boolean> checkedById = new LinkedHashMap<Integer, Boolean>();
    private RelativeLayout relativeT;
    private LinearLayout rowLayoutN;
    private LinearLayout locationUpcLayout;
    private IRITextView collectedUpcPlusTaskLabel, collectedUpcInLocationLabel, collectedUpcInShelfTaskCount, collectedUpcInLocationCount;
    private LinearLayout bottomContainer;
    private IRISpinner aisleSpinner;
    private IRITextView aisleTextView;
    private LinearLayout bothRightView;
    private IRISpinner secondMultiSpinner;
    private IRITextView rowTextD;
    private IRITextView numberTitleView;
    private LinearLayout headerLayout;
    private IRISpinner locationSpinner;
    private RelativeLayout detailBothLayout;
    private LinearLayout aisleFilterLayout;
    private IRISpinner multiSpinner;
    private LinearLayout rowLayoutE;
    private IRISpinner locationSpinner2;
    private LinearLayout bottomLayout;
    private LinearLayout thirdFilterLayout;
    private IRITextView rowTextF;
    private IRITextView reportTitleView;

    private IRITextView firstMultiSpinnerLabel;

    private ListView itemList;
    private IRIButton changeButton;
    private IRIButton deleteButton;

    private HashMap<Integer, ShelfLookupEntry> optionMapP = ShelfLookupEntry.getDefaults();

    private IRITextView titleView;

    /**
     * Create the report sections for the chosen selection; when not
     * recreating, the sections are loaded in the background.
     *
     * @param selection
     * @param recreate
     */
    private void populateSections(int selection, boolean recreate) {

        // The selection is stored in a different slot depending on report type: span columns for
        // 1000 and 2000, and padding right for 3000. Other types leave the state untouched.
        switch (reportType) {
            case 1000:
            case 2000:
                reportState.setSpanColumns(selection);
                break;

            case 3000:
                reportState.setPaddingRight(selection);
                break;

            default:
                break;
        }

        // Get the report info for the Reports list
        if (recreate) {
            detailMapJ = reportService.getSectionReports(getActivity(), shelf, reportState);
            if (detailMapJ != null) {
                sectionIds2 = new ArrayList<Integer>(detailMapJ.keySet());
            }
            Collections.sort(sectionIds2);
            // Sections are processed in ascending id order. The padding top is set to the section
            // id before getSectionFilter, so each filter lookup is scoped to that one section.
            for (int i = 0; i < sectionIds2.size(); i++) {
                currentReport = new ShelfExtendedCounters();
                currentPageG = null;
                String location = null;
                currentPageG = new ShelfCounters();
                reportState.setPaddingTop(sectionIds2.get(i));
                boolean dirty = false;
                if ((currentPageG = reportService.getSectionFilter(getActivity().getApplicationContext(), shelf, reportState)) != null) {
                    LocationFormatter formatter = new LocationFormatter();

                    location = formatter.formatFilter(currentPageG);
                    // dirty stays false when there is no filter for the section. It decides
                    // whether the extra demo description height is added below.
                    dirty = currentPageG.isDirty();
                }
                addSection(location, dirty, reportState.getPaddingRight());
                // binding data to listview
                currentReport = detailMapJ.get(sectionIds2.get(i));
                countsById = currentReport.getLookupTable();

                collectedPositions = new ArrayList<Integer>(countsById.keySet());
                itemList2 = new ArrayList<ReportConfig>();
                for (int j = 0; j < collectedPositions.size(); j++) {
                    int itemRank = collectedPositions.get(j);
                    int itemPos = countsById.get(collectedPositions
                            .get(j));
                    currentItem = new ReportConfig(itemRank, itemPos);
                    itemList2.add(currentItem);
                    setShelfAdapter(rootView, true);
                }

                int total = itemList2.size();
                if (total > 0) {

                    // The list height is the per-row margin times the row count. A dirty section
                    // adds the demo description height, for example 40 x 3 + 60 = 180. Each
                    // dimension is cast to int on its own, so fractions are dropped term by term.
                    if (dirty) {
                        int totalHeight = (int) getResources().getDimension(com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                * total
                                + (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_demo_desc_height);
                        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                                (int) getResources().getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_single_listview_width),
                                totalHeight);
                        layoutparams.topMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_desc_height);
                        layoutparams.bottomMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_bottom_margin);
                        layoutparams.leftMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_left_margin);
                        bothSideListView.setLayoutParams(layoutparams);
                    } else {
                        int totalHeight = (int) getResources().getDimension(com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                * total;
                        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                                (int) getResources().getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_single_listview_width),
                                totalHeight);
                        layoutparams.topMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_section_desc_height);
                        layoutparams.bottomMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_bottom_margin);
                        layoutparams.leftMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_left_margin);
                        bothSideListView.setLayoutParams(layoutparams);
                    }

                    // Adding the section height based on its content
                    if (selection != 6100
                            && selection != 7100) {
                        if (dirty) {
                            intListD.add(total
                                    * (int) getResources().getDimension(
                                    com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                    + (int) getResources()
                                    .getDimension(
                                            com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_desc_height)
                                    + (int) getResources()
                                    .getDimension(
                                            com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_demo_desc_height));
                        } else {
                            intListD.add(total
                                    * (int) getResources().getDimension(
                                    com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                    + (int) getResources()
                                    .getDimension(
                                            com.cysania.collection.R.dimen.shelf_report_bothview_section_desc_height));
                        }

                    } else {
                        if (dirty) {
                            fixedHeights
                                    .add(total
                                            * (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                            + (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_desc_height)
                                            + (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_demo_desc_height));
                        } else {
                            fixedHeights
                                    .add(total
                                            * (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                            + (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_section_desc_height));
                        }
                    }
                } else {

                    // A section with no rows still takes space: it gets the fixed section height
                    // in the same list its selection would use.
                    if (selection != 6100
                            && selection != 7100) {
                        intListD.add((int) getResources().getDimension(
                                com.cysania.collection.R.dimen.shelf_report_bothview_section_fixed_height));
                    } else {
                        fixedHeights.add((int) getResources().getDimension(
                                com.cysania.collection.R.dimen.shelf_report_bothview_section_fixed_height));
                    }
                }

                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparams.leftMargin = (int) getResources().getDimension(
                        com.cysania.collection.R.dimen.shelf_report_bothview_left_margin);
                bothSideSectionNumbers.setLayoutParams(layoutparams);
                bothSideDetailsText.setLayoutParams(layoutparams);

            }

            if (bothRightView != null) {
                bothRightView.removeView(createDividerView());
            }

        } else {
            // The progress dialog is kept in activeDialog while LoadReportsTask runs.
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
            // on the serial default executor.
            activeDialog = showProgressDialog(getActivity(),
                    com.cysania.collection.R.string.shelf_report_processing);
            new LoadReportsTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private void addSingleSectionView(String location, boolean newView2) {
        resetSlotIndexes2();
        bothTextEnabled = false;
        if (detailBothLayout != null) {
            if (detailBothLayout.getVisibility() == View.VISIBLE) {
                detailBothLayout.setVisibility(View.INVISIBLE);

            }
        }
        if (optionsLayout != null) {
            if (optionsLayout.getVisibility() == View.VISIBLE) {
                optionsLayout.setVisibility(View.GONE);

            }
        }

        leftContainer.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        updateFooter(false, false);
        setButtonEnabledState(deleteButton, true);
        setButtonEnabledState(changeButton, true);
        // sectionCounter is pre-incremented, so the first section shows as 1. The list id and the
        // three view tags below all reuse this same number.
        headerTextView.setText(getResources().getString(
                com.cysania.collection.R.string.name_section)
                + " " + (++sectionCounter));
        rowTextF.setText(location);
        itemList.setId(sectionCounter);

        itemList.setTag("SINGLE_VIEW_TAG:" + sectionCounter);
        rowLayoutE.setTag("SINGLE_VIEW_TAG:" + sectionCounter);
        rowImageT.setTag("SINGLE_VIEW_TAG:" + sectionCounter);

        createDividerView();
        leftContainer.addView(createDividerView());

        // Locations that start with the presence-of-section or presence-of-department text have no
        // item list. The list is hidden, the row text is resized, and checkedById records true for
        // this section. All other locations, including null, record false.
        if (location != null
                && (location.startsWith(getResources().getString(
                com.cysania.collection.R.string.shelf_plus_presenceofsection))
                || location
                .startsWith(getResources()
                        .getString(
                                com.cysania.collection.R.string.shelf_plus_presenceofdepartment)))) {
            itemList.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams rowtext = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(
                            com.cysania.collection.R.dimen.shelf_report_section_pos_pod_width),
                    (int) getResources().getDimension(
                            com.cysania.collection.R.dimen.shelf_report_section_desc_ht));
            rowTextF.setLayoutParams(rowtext);
            if (rowImageT.getVisibility() == View.VISIBLE) {
                rowImageT.setVisibility(View.GONE);
            }
            checkedById.put(sectionCounter, true);
        } else {
            rowImageT.setVisibility(View.VISIBLE);
            checkedById.put(sectionCounter, false);
        }

        leftContainer.addView(divider);

        if (newView2) {
            leftContainer.addView(createDividerView());
            leftContainer.addView(createSingleAisleView());
            leftContainer.setBackgroundColor(getResources().getColor(
                    com.cysania.collection.R.color.light_gray_userinfo_background));

        }

    }

    /**
     * A null tag keeps the layout's previous tag. Ids come from addedCount post-increment, so the
     * first is 0. Registering the same tag again overwrites its entry in codeToIndexI with the
     * newer id.
     */
    private void registerSectionTag(String tag) {
        if (sectionLayout != null) {
            if (tag != null) {
                sectionLayout.setTag(tag);
            }
            sectionLayout.setId(addedCount++);
            codeToIndexI.put((String) sectionLayout.getTag(),
                    sectionLayout.getId());
        }

    }

    /**
     * Copies every field of the filter state that is not -1 into the matching selection field.
     * Fields equal to -1 keep whatever resetSlotIndexes left. Any exception is only printed, so a
     * failure part way through leaves the fields set up to that point.
     */
    private void applyFilterState2(ShelfCounters filterState) {
        resetSlotIndexes();
        try {
            if (filterState.getPageIndex() != -1) {
                firstItemSelection = filterState.getPageIndex();
            }

            if (filterState.getItemCount() != -1) {
                secondItemSelection = filterState.getItemCount();
            }

            if (filterState.getGroupId() != -1) {
                bothSelection = filterState.getGroupId();
            }

            // Each pair below is mutually exclusive: setting one clears its partner. Because the
            // later check runs last, the second field wins when both are present. Mode beats row
            // count, status beats column count, level beats sort order, and flags beat min value.
            if (filterState.getRowCount() != -1) {
                lastPosition = filterState.getRowCount();

                // clear the other entry
                levelSubSelection = -1;
            }

            if (filterState.getMode() != -1) {
                levelSubSelection = filterState.getMode();

                // clear the other entry
                lastPosition = -1;
            }

            if (filterState.getColumnCount() != -1) {
                leftFilter = filterState.getColumnCount();

                // clear the other entry
                locationSelectedValue = -1;
            }
            if (filterState.getStatus() != -1) {
                locationSelectedValue = filterState.getStatus();

                // clear the other entry
                leftFilter = -1;
            }
            if (filterState.getSortOrder() != -1) {
                categorySelectedIndex = filterState.getSortOrder();

                // clear the other entry
                backFilter = -1;
            }

            if (filterState.getLevel() != -1) {
                backFilter = filterState.getLevel();

                // clear the other entry
                categorySelectedIndex = -1;
            }

            if (filterState.getMaxValue() != -1) {
                depthFilter = filterState.getMaxValue();

            }
            if (filterState.getMinValue() != -1) {
                pendingIndex = filterState.getMinValue();

                // clear the other entry
                bottomFilter = -1;
            }

            if (filterState.getFlags() != -1) {
                bottomFilter = filterState.getFlags();

                // clear the other entry
                pendingIndex = -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Ids with no matching task, or every id when itemDataE is null, are skipped. The returned
     * names can then be shorter than the id list, and positions may no longer line up. nameToIdMap
     * is keyed by description, so two tasks with the same description keep only the last
     * shelfVarId.
     */
    private ArrayList<String> idsToNames(ArrayList<Integer> itemList) {
        ArrayList<String> names = new ArrayList<String>();

        for (int i = 0; i < itemList.size(); i++) {
            int id = itemList.get(i);
            if (itemDataE != null) {
                ShelfTaskElement itemData = itemDataE
                        .getTaskById(id);
                if (itemData != null) {
                    names.add(itemData.getDescription());
                    nameToIdMap.put(itemData.getDescription(),
                            itemData.shelfVarId);
                }
            }
        }
        return names;
    }

    /**
     * Expects the action bar fragment to be attached with a view, since the fragment, the view and
     * each looked-up child are used without null checks.
     */
    private void setupActionBarHeader() {
        ActionBarFragment tstFragment = (ActionBarFragment) getFragmentManager()
                .findFragmentById(com.cysania.collection.R.id.actionBarFragment);

        View view = tstFragment.getView();
        view.setBackground(getResources().getDrawable(
                com.cysania.collection.R.drawable.action_bar_bkgrnd));

        TextView headerTextView = (TextView) view
                .findViewById(com.cysania.collection.R.id.line1HeaderTextView);
        headerTextView.setTextColor(getResources().getColor(com.cysania.collection.R.color.color_white));
        // setTextSize(float) uses scaled pixels, so this size follows the user's font scale.
        headerTextView.setTextSize(17.0F);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        lparams.gravity = Gravity.TOP;
        headerTextView.setLayoutParams(lparams);

        ViewFlipper letterFlipper = (ViewFlipper) view
                .findViewById(com.cysania.collection.R.id.flipper);
        letterFlipper.setVisibility(View.VISIBLE);

        TextView headerTextViewLine2 = (TextView) view
                .findViewById(com.cysania.collection.R.id.line2HeaderTextView);
        headerTextViewLine2.setVisibility(View.GONE);

        locationSpinner = (IRISpinner) view
                .findViewById(com.cysania.collection.R.id.shelf_report_root_spinner);
        locationSpinner.setVisibility(View.VISIBLE);

    }

    /**
     * Clears the query state and then applies only the filters that hold a value, where -1 means
     * unset.
     */
    private void applyFiltersToQuery() {
        reportState.resetSpacing();
        reportState.resetSizeHints();

        // sectionCounter starts at 0, so the padding top is set even before any section has been
        // added.
        if (sectionCounter != -1)
            reportState.setPaddingTop(sectionCounter);

        if (aisleSelectedIndex != -1)
            reportState.setPaddingBottom(aisleSelectedIndex);

        if (aisleSelectedValue != -1)
            reportState.setMarginLeft(aisleSelectedValue);

        if (bayFilter != -1)
            reportState.setMarginRight(bayFilter);

        if (firstItemSelection != -1)
            reportState.setMarginTop(firstItemSelection);

        if (secondItemSelection != -1)
            reportState.setMarginBottom(secondItemSelection);

        if (bothSelection != -1)
            reportState.setBorderWidth(bothSelection);

        // When both lastPosition and levelSubSelection are set, this block clears
        // levelSubSelection before the next check runs, so lastPosition wins. The other selector
        // is still sent as -1 so the query state holds only one of the pair.
        if (lastPosition != -1) {
            levelSubSelection = -1; // ensure we only filter on one of the
            // selectors
            reportState.setBorderStyle(lastPosition);
            reportState.setFontSize(levelSubSelection);
        }

        if (levelSubSelection != -1) {
            lastPosition = -1; // ensure we only filter on one of the selectors
            reportState.setFontSize(levelSubSelection);
            reportState.setBorderStyle(lastPosition);
        }

        // Same pairing as above: leftFilter wins over locationSelectedValue when both are set, and
        // the loser is pushed to the query as -1.
        if (leftFilter != -1) {
            locationSelectedValue = -1; // ensure we only filter on one of the
            // selectors
            reportState.setFontWeight(leftFilter);
            reportState.setTextAlign(locationSelectedValue);
        }

        if (locationSelectedValue != -1) {
            leftFilter = -1; // ensure we only filter on one of the selectors
            reportState.setTextAlign(locationSelectedValue);
            reportState.setFontWeight(leftFilter);
        }

        // categorySelectedIndex wins over backFilter when both are set, because backFilter is
        // cleared before its own check below.
        if (categorySelectedIndex != -1) {
            backFilter = -1; // ensure we only filter on one of the selectors
            reportState.setLineHeight(categorySelectedIndex);
            reportState.setLetterSpacing(backFilter);
        }

        if (backFilter != -1) {
            categorySelectedIndex = -1; // ensure we only filter on one of the
            // selectors
            reportState.setLetterSpacing(backFilter);
            reportState.setLetterSpacing(backFilter);
        }

        if (depthFilter != -1)
            reportState.setZIndex(depthFilter);

        // pendingIndex wins over bottomFilter when both are set, and bottomFilter is sent as -1 as
        // text indent.
        if (pendingIndex != -1) {
            bottomFilter = -1; // ensure we only filter on one of the selectors
            reportState.setOpacity(pendingIndex);
            reportState.setTextIndent(bottomFilter);
        }

        if (bottomFilter != -1) {
            pendingIndex = -1; // ensure we only filter on one of the selectors
            reportState.setTextIndent(bottomFilter);
            reportState.setOpacity(pendingIndex);
        }

    }

    // display UPC counts on the layout
    private void showUpcCounts(int selectedPosition, Object location, boolean setupLocationSpinner) {

        relativeT.setVisibility(View.VISIBLE);

        // Mode 2000 shows the location UPC layout and hides the row layout. Every other mode shows
        // the reverse.
        if (selectedPosition == 2000) {
            if (rowLayoutN.getVisibility() == View.VISIBLE) {
                rowLayoutN.setVisibility(View.INVISIBLE);
            }
            locationUpcLayout.setVisibility(View.VISIBLE);

        } else {
            if (locationUpcLayout.getVisibility() == View.VISIBLE) {
                locationUpcLayout.setVisibility(View.INVISIBLE);
            }
            rowLayoutN.setVisibility(View.VISIBLE);

        }

        // The shown count is total minus skipped UPCs. The plural text is used only above 1, so 0
        // and 1 both take the singular. For example, 5 total and 2 skipped gives 3 and the plural.
        int countTmp = reportService.getTotalUpcCount(getActivity(), shelf)
                - reportService.getSkippedUpcCount(getActivity(), shelf);
        String upcToTask = null;
        if (countTmp > 1) {
            upcToTask = getResources().getString(com.cysania.collection.R.string.report_shelf_upc_txt);
        } else {
            upcToTask = getResources().getString(
                    com.cysania.collection.R.string.report_shelf_single_upc_txt);
        }
        String collectedUpcTaskFormat = String.format(getResources().getString(
                        com.cysania.collection.R.string.report_shelf_task_upc_collected), upcToTask);
        collectedUpcPlusTaskLabel.setText(collectedUpcTaskFormat);
        collectedUpcInShelfTaskCount.setText(String.valueOf(countTmp));

        // The report mode must be set before the location count is read, so the count matches the
        // selected mode.
        reportState.setReportMode(selectedPosition);
        int locationCountTmp = reportService.getLocationUpcCount(getActivity(), reportState, shelf);
        String upcToLocation = null;
        if (locationCountTmp > 1) {
            upcToLocation = getResources().getString(com.cysania.collection.R.string.report_shelf_upc_txt);
        } else {
            upcToLocation = getResources().getString(
                    com.cysania.collection.R.string.report_shelf_single_upc_txt);
        }

        // Calculating the location count and adding to the locationLabel
        String collectedUpcLocationFormat = String.format(getResources()
                .getString(
                        com.cysania.collection.R.string.report_location_upc_collected), upcToLocation,
                location);
        collectedUpcInLocationLabel.setText(collectedUpcLocationFormat);
        collectedUpcInLocationCount.setText(String.valueOf(locationCountTmp));

        // setup location list spinner
        if (setupLocationSpinner) {
            loadSpinnerForMode(selectedPosition, false);

        }

    }

    // search the hashmap to get key from the value specified
    private int findKeyByValue(String value, LinkedHashMap<Integer, String> map) {
        // Returns 0 when nothing matches, so a real key of 0 can't be told apart from "not found".
        int returnValue = 0;
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return returnValue;
    }

    /**
     * Fills the first filter spinner for the given mode: 2000 locations, 1000 aisles, 3000 wall
     * locations, 5000 display locations. Any other mode changes nothing.
     */
    private void loadSpinnerForMode(int modePosition, boolean thirdSpinner) {
        switch (modePosition) {
            case 2000:
                intListV = reportService.getLocationIds(getActivity(),
                        shelf, reportState);
                ArrayList<String> location = idsToNames(intListV);
                bottomContainer.setVisibility(View.VISIBLE);

                firstMultiSpinnerLabel.setText(getResources().getString(
                        com.cysania.collection.R.string.report_location_text));

                setupSpinner(intListV, location, locationSpinner2,
                        com.cysania.collection.R.id.firstMultiSpinner, false, thirdSpinner);
                break;

            case 1000:
                aisleIds = reportService.getAisleIds(getActivity(),
                        shelf, reportState);
                aisleFilterLayout.setVisibility(View.VISIBLE);

                aisleTextView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_ailse_text));

                // Aisles are passed with no labels and the flag set to true, unlike the named
                // lists in the other modes.
                setupSpinner(aisleIds, null, aisleSpinner,
                        com.cysania.collection.R.id.firstSpinner, true, thirdSpinner);

                break;

            case 3000:
                intListW = reportService.getWallLocationIds(getActivity(),
                        shelf, reportState);
                sideLabels = idsToNames(intListW);
                aisleFilterLayout.setVisibility(View.VISIBLE);

                aisleTextView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_wall_location_text));

                setupSpinner(intListW, sideLabels, aisleSpinner,
                        com.cysania.collection.R.id.firstSpinner, false, thirdSpinner);

                break;
            case 5000:

                aisleIds2 = reportService.getDisplayLocationIds(getActivity(),
                        shelf, reportState);
                ArrayList<String> aisle = idsToNames(aisleIds2);
                aisleFilterLayout.setVisibility(View.VISIBLE);

                aisleTextView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_display_location_text));

                setupSpinner(aisleIds2, aisle, aisleSpinner,
                        com.cysania.collection.R.id.firstSpinner, false, thirdSpinner);

                break;
        }

    }

    /**
     * Takes the text before the first "=". For "12=Aisle" it gives "12", and a tag with no "="
     * comes back whole. A null tag gives "".
     */
    private String getSelectedKey() {
        // splitting the key string with = and retrieving the
        // first array index
        return aisleBreakTag != null ? aisleBreakTag.split("=")[0] : "";
    }

    /**
     * Fills the second spinner from the first selection. The selected id is written into the query
     * state first, so the next lookup is narrowed by it. Mode 3000 and unknown modes do nothing.
     */
    private void loadSecondSpinner(int modePosition, int secondPos,
                                   boolean thirdSpinner) {
        switch (modePosition) {

            case 2000:
                reportState.setLocationId(secondPos);
                sectionIds = reportService.getAisleIds(getActivity(),
                        shelf, reportState);
                footerLayout.setVisibility(View.VISIBLE);

                rowTextD.setText(getResources().getString(
                        com.cysania.collection.R.string.report_ailse_text));

                setupSpinner(sectionIds, null, secondMultiSpinner,
                        com.cysania.collection.R.id.secondMultiSpinner, true, thirdSpinner);
                break;

            case 1000:
                reportState.setAisleNumber(secondPos);
                sectionIds = reportService.getSideIds(getActivity(),
                        shelf, reportState);
                sectionLabels = idsToNames(sectionIds);

                // With exactly two sides, a third "both" label is added, so the labels list is one
                // longer than sectionIds. add(2, ...) needs both ids to have resolved to names in
                // idsToNames, or it throws IndexOutOfBoundsException.
                if (sectionIds.size() == 2) {
                    sectionLabels.add(2, getResources().getString(
                            com.cysania.collection.R.string.report_both_text));
                }
                headerLayout.setVisibility(View.VISIBLE);

                numberTitleView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_side_text));

                setupSpinner(sectionIds, sectionLabels, sideSpinner,
                        com.cysania.collection.R.id.secondSpinner, false, thirdSpinner);

                break;
            case 5000:

                sectionIds = reportService.getAisleIds(getActivity(),
                        shelf, reportState);
                headerLayout.setVisibility(View.VISIBLE);

                numberTitleView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_display_number_text));

                setupSpinner(sectionIds, null, sideSpinner,
                        com.cysania.collection.R.id.secondSpinner, true, thirdSpinner);

                break;
        }
    }

    /**
     * Splits on ":" and returns part 0 or part 2. For "a:b:c" it gives "a" or "c". The value must
     * have at least three parts when isFirstIndex is false, or the array index throws. A null
     * value gives "".
     */
    private String extractSelectionPart(String value, boolean isFirstIndex) {
        String selectionText = "";
        if (value != null) {
            String selectionValues[] = value.split(":");
            selectionText = isFirstIndex ? selectionValues[0]
                    : selectionValues[2];
        }
        return selectionText;
    }

    private void loadThirdSpinner(int selectedPosition, int secondPos,
                                  boolean thirdSpinner) {
        // Only the location mode has a third level. secondPos is taken as the aisle number, then
        // the sides of that aisle are loaded.
        if (selectedPosition == 2000) {

            reportState.setAisleNumber(secondPos);
            sectionIds = reportService.getSideIds(getActivity(),
                    shelf, reportState);
            aisleLabels = idsToNames(sectionIds);
            // Same rule as the second spinner: two sides get an extra "both" label at index 2,
            // which needs both side ids to have names.
            if (sectionIds.size() == 2) {
                aisleLabels.add(2, getResources().getString(
                        com.cysania.collection.R.string.report_both_text));
            }
            thirdFilterLayout.setVisibility(View.VISIBLE);
            reportTitleView.setText(getResources().getString(
                    com.cysania.collection.R.string.report_side_text));
            setupSpinner(sectionIds, aisleLabels, multiSpinner,
                    com.cysania.collection.R.id.thirdMultiSpinner, false, thirdSpinner);

        }
    }

    // search the hashmap to get the value for the key specified
    private String findValueByKey(int key,
                                  LinkedHashMap<Integer, String> map) {

        // Create a collection from a Map
        Collection<Map.Entry<Integer, String>> entries = map.entrySet();

        // Returns an iterator over the collection
        Iterator<Map.Entry<Integer, String>> it = entries.iterator();
        // Walks entries in insertion order and returns the first match. The Integer key is unboxed
        // for ==, so this is a numeric comparison. Returns null when the key is absent.
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next(); // Obtain an entry
            if (entry.getKey() == key)
                return entry.getValue();
        }

        return null;
    }

}

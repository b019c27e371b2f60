package com.cysania.collection.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.camera.CategoryManager;
import app.task.ShelfExtendedCounters;
import app.config.ReportConfig;
import app.task.ShelfLayoutState;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.IRITextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment
        implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {


    private TaskInfo shelf;
    private int reportType;
    private ShelfExtendedCounters currentReport;
    private ShelfLayoutState reportState;
    private ReportConfig currentItem;

    private int addedCount = 0;
    private int lastPosition = -1;
    private int depthFilter = -1;

    private TaskDataSource reportService = TaskManager.getInstance();

    private LinkedHashMap<Integer, String> aisleNames = new LinkedHashMap<Integer, String>();
    private ArrayList<Integer> sectionIds = new ArrayList<Integer>();
    private ArrayList<String> sectionLabels = new ArrayList<String>();
    private ArrayList<String> aisleLabels = new ArrayList<String>();
    private ArrayList<String> sideLabels = new ArrayList<String>();
    private ArrayList<Integer> intListV = new ArrayList<Integer>();

    private IRITextView titleView;
    private LinkedHashMap<String, Integer> nameToIdMap = new LinkedHashMap<String, Integer>();


    private Object pendingObjectW;
    private Object newNumber;
    private Object aisleLabel;
    private Object currentBothSides;
    private Object firstKey;
    private String bothSideTag;


    private boolean displayOptionA;
    private boolean displayOptionB;
    private boolean changingLocation;
    private boolean changingSide;
    private boolean bothTextEnabled;

    private Button confirmButton;
    private int selectedIndex;
    private int pendingIndex = -1;

    private View contentView;
    private String aisleName;


    private IRITextView footerTextView;

    private View bothMiddleBottomView;
    private LinearLayout bothLeftView, bothRightView;
    private LinearLayout aisleContainer, optionsLayout;

    private ArrayList<Integer> sectionIds2;

    /**
     * Blocks the calling thread for a fixed time chosen by the size of sectionIds2, so it must not
     * run on the UI thread. sectionIds2 must be non-null here. An interrupt only prints the stack
     * trace and the method returns normally.
     */
    private void pauseForLargeList() {
        try {
            if (sectionIds2.size() > 8) {
                Thread.sleep(2000);
            } else if (sectionIds2.size() > 8 && sectionIds2.size() <= 30) {
                Thread.sleep(4000);
            } else if (sectionIds2.size() > 30 && sectionIds2.size() <= 55) {
                Thread.sleep(7000);
            } else if (sectionIds2.size() > 55 && sectionIds2.size() <= 80) {
                Thread.sleep(10000);
            } else if (sectionIds2.size() > 80 && sectionIds2.size() <= 110) {
                Thread.sleep(14000);
            } else if (sectionIds2.size() > 110 && sectionIds2.size() < 151) {
                Thread.sleep(19000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen location as the padding-right value, saves it, then redraws. selectedValue
     * must be a decimal integer or parseInt throws NumberFormatException. sectionIds2 must be
     * non-null.
     */
    private void applySelectedLocation(String selectedValue, boolean isFirstColumn) {
        int newIntLocation = Integer.parseInt(selectedValue);

        // This overwrites any padding-right value the caller set just before, so the caller's own
        // 6100/6200 checks never change the final value.
        reportState.setPaddingRight(newIntLocation);

        // The state is saved before the redraw, so the panels rebuilt below read the new location.
        reportService.saveLayoutState(getActivity(),
                shelf, reportState);


        // A single section has no columns to rebuild. It only needs a default layout if none
        // exists yet.
        if (sectionIds2.size() == 1) {
            int layoutLenght = reportService.getLayoutCount(getActivity(),
                    shelf);

            // A layout is created only when the shelf has no layout rows, so repeat calls do not
            // make duplicates.
            if (layoutLenght == 0) {

                // start is taken before createCollectionRecord and finish after
                // createDefaultLayout, so the QC record spans both steps.
                long start = System.currentTimeMillis();
                createCollectionRecord(start);
                reportService.createDefaultLayout(getActivity(), shelf);
                long finish = System.currentTimeMillis();

                // Missing latitude or longitude preferences are sent as empty strings, not null.
                QcDataHelper.insertCollectionRecord(getActivity(), shelf, start, finish, true, "XMT",
                        IRIApplication.integritePrefs.getString("latitude", ""), IRIApplication.integritePrefs.getString("longitude", ""));
            }

            hideExtraViews();
            resetPanels(true);
        } else {
            // Several sections: counts, pending indexes and containers are cleared before the
            // columns are filled again, so views from the last pass are not kept.
            showUpcCounts(reportType, aisleName, false);
            resetCounts(false);
            clearPendingIndexes();
            clearContainers();

            // The first column uses the 6100/6200 pair and the other column uses 7100/7200. The
            // lower id of each pair fills the left column and the higher id fills the right.
            if (isFirstColumn) {
                populateSections(6100, true);
            } else {
                populateSections(7100, true);
            }
            if (bothLeftView != null)
                bothLeftView.addView(createDividerView());

            if (isFirstColumn) {
                populateSections(6200, true);
                if (bothRightView != null)
                    bothRightView.addView(createDividerView());

                // Heights are aligned only after both columns are filled, because the right column
                // is measured against the left.
                alignRightColumnHeights();

                applySectionHeights();

                if (bothRightView != null)
                    bothRightView.removeView(createDividerView());
            } else {
                populateSections(7200, true);
                if (bothRightView != null)
                    bothRightView.addView(createDividerView());

                alignRightColumnHeights();

                applySectionHeights();

                if (bothRightView != null)
                    bothRightView.removeView(createDividerView());
            }
            if (bothRightView != null)
                bothRightView.addView(createDividerView());
        }

    }

    /**
     * Asks the user to confirm deleting the section for aisleNumber. aisleNumber must be a decimal
     * integer, because the confirm handler parses it.
     */
    private void showDeleteSectionDialog2(final String aisleNumber) {
        DialogInterface.OnDismissListener onDismisslistener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
            }
        };

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With option B on, the layout is resequenced in place. Without it, the section
                // screen is opened instead.
                if (displayOptionB) {
                    // The button is disabled while the update runs and is enabled again by the
                    // dismiss listener.
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
                    // These static flags are only set here. They mark the shelf as needing QC and
                    // recollection after the change.
                    CategoryManager.qcPending = true;
                    CategoryManager.recollectPending = true;

                    switch (reportType) {
                        case 1000:
                            // In "both" mode the location comes from bothSideTag, not from
                            // nameToIdMap.
                            if (bothTextEnabled) {
                                if (aisleLabel.equals(getResources().getString(R.string.report_both_text))) {
                                    String position = extractSelectionPart(bothSideTag, true);
                                    // Only 6100 and 6200 are checked here, but
                                    // applySelectedLocation sets padding-right to the parsed
                                    // position whatever its value.
                                    if (Integer.parseInt(position) == 6100) {
                                        reportState.setPaddingRight(6100);
                                    } else if (Integer.parseInt(position) == 6200) {
                                        reportState.setPaddingRight(6200);
                                    }
                                    applySelectedLocation(position, true);
                                    if (optionsLayout.getVisibility() == View.VISIBLE)
                                        updateFooter(false, true);
                                }

                            } else {

                                // nameToIdMap has String keys, so the lookup matches only when
                                // aisleLabel holds an equal String.
                                if (nameToIdMap != null && nameToIdMap.containsKey(aisleLabel)) {
                                    int id = nameToIdMap.get(aisleLabel);
                                    reportState.setPaddingRight(id);

                                    reportService.saveLayoutState(getActivity(),
                                            shelf, reportState);


                                    if (sectionIds2.size() == 1) {
                                        resetPanels(true);
                                    } else {
                                        showUpcCounts(reportType, aisleName, false);
                                        selectedIndex = sectionLabels.indexOf(aisleLabel);
                                        // The (Integer) cast needs firstKey to hold an Integer in
                                        // this mode, or it throws ClassCastException.
                                        loadSecondSpinner(reportType, (Integer) firstKey, true);
                                    }
                                }
                            }
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.report_delete_resequence_success_msg),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case 2000:
                            if (bothTextEnabled) {
                                if (currentBothSides.equals(getResources()
                                        .getString(R.string.report_both_text))) {
                                    String position = extractSelectionPart(
                                            bothSideTag, true);
                                    if (Integer.parseInt(position) == 7100) {
                                        reportState.setPaddingRight(7100);
                                    } else if (Integer.parseInt(position) == 7200) {
                                        reportState.setPaddingRight(7200);
                                    }
                                    applySelectedLocation(position, false);
                                    if (optionsLayout.getVisibility() == View.VISIBLE)
                                        updateFooter(false, true);
                                }

                            } else {
                                if (nameToIdMap != null
                                        && nameToIdMap.containsKey(currentBothSides)) {
                                    int id = nameToIdMap.get(currentBothSides);
                                    reportState.setPaddingRight(id);

                                    reportService.saveLayoutState(getActivity(),
                                            shelf, reportState);

                                    // Modes 2000 and 5000 resequence the layout when there is one
                                    // section. Modes 1000 and 3000 only save the state.
                                    if (sectionIds2.size() == 1) {
                                        reportService.resequenceLayout(
                                                getActivity(), shelf, reportState);

                                        resetPanels(true);
                                    } else {
                                        showUpcCounts(reportType, aisleName, false);
                                        selectedIndex = aisleLabels.indexOf(currentBothSides);
                                        // The (Integer) cast needs aisleLabel to hold an Integer
                                        // in this mode.
                                        loadThirdSpinner(reportType, (Integer) aisleLabel, true);
                                    }
                                }
                            }
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.report_delete_resequence_success_msg),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case 3000:
                            if (nameToIdMap != null
                                    && nameToIdMap.containsKey(firstKey)) {
                                int id = nameToIdMap.get(firstKey);
                                // Mode 3000 stores the id as span columns, not padding right.
                                reportState.setSpanColumns(id);

                                reportService.saveLayoutState(getActivity(),
                                        shelf, reportState);


                                if (sectionIds2.size() == 1) {
                                    resetPanels(true);
                                } else {
                                    showUpcCounts(reportType, aisleName, false);
                                    selectedIndex = sideLabels.indexOf(firstKey);
                                    loadSpinnerForMode(reportType, true);
                                }
                            }

                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.report_delete_resequence_success_msg),
                                    Toast.LENGTH_LONG).show();

                            break;
                        // Mode 5000 saves reportState as it is, without a nameToIdMap lookup.
                        case 5000:
                            reportService.saveLayoutState(getActivity(),
                                    shelf, reportState);

                            if (sectionIds2.size() == 1) {
                                reportService.resequenceLayout(
                                        getActivity(), shelf, reportState);

                                resetPanels(true);
                            } else {
                                showUpcCounts(reportType, aisleName, false);
                                selectedIndex = sectionIds.indexOf(aisleLabel);
                                loadSecondSpinner(reportType, (Integer) aisleLabel, true);
                            }

                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.report_delete_resequence_success_msg),
                                    Toast.LENGTH_LONG).show();
                            break;
                    }

                } else {
                    switch (reportType) {
                        case 1000:
                            if (bothTextEnabled) {
                                if (aisleLabel.equals(getResources()
                                        .getString(R.string.report_both_text))) {
                                    String position = extractSelectionPart(
                                            bothSideTag, true);
                                    // In "both" mode the section screen opens only for positions
                                    // 6100 or 6200. Any other position leaves the dialog with no
                                    // action.
                                    if (Integer.parseInt(position) == 6100) {
                                        reportState.setPaddingRight(6100);
                                        openSectionScreen(
                                                Integer.parseInt(aisleNumber),
                                                false, 2);
                                        resetPanels(false);
                                    } else if (Integer.parseInt(position) == 6200) {
                                        reportState.setPaddingRight(6200);
                                        openSectionScreen(
                                                Integer.parseInt(aisleNumber),
                                                false, 2);
                                        resetPanels(false);
                                    }
                                }

                            } else {
                                openSectionScreen(Integer.parseInt(aisleNumber),
                                        false, 2);
                                resetPanels(false);
                            }
                            break;
                        case 2000:
                            if (bothTextEnabled) {
                                if (currentBothSides.equals(getResources()
                                        .getString(R.string.report_both_text))) {
                                    String position = extractSelectionPart(
                                            bothSideTag, true);
                                    if (Integer.parseInt(position) == 7100) {
                                        reportState.setPaddingRight(7100);
                                        openSectionScreen(
                                                Integer.parseInt(aisleNumber),
                                                false, 2);
                                        resetPanels(false);
                                    } else if (Integer.parseInt(position) == 7200) {
                                        reportState.setPaddingRight(7200);
                                        openSectionScreen(
                                                Integer.parseInt(aisleNumber),
                                                false, 2);
                                        resetPanels(false);
                                    }
                                }

                            } else {
                                openSectionScreen(Integer.parseInt(aisleNumber),
                                        false, 2);
                                resetPanels(false);
                            }
                            break;
                        case 3000:
                        // Modes 3000 and 5000 open the section screen with no location check.
                        case 5000:
                            openSectionScreen(Integer.parseInt(aisleNumber),
                                    false, 2);
                            resetPanels(false);
                            break;
                    }
                }

            }

        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        // Dialog id 19. Touching outside does not close it, so only the buttons or Back can
        // dismiss it.
        createAlertDialog(
                19,
                String.format(
                        getResources().getString(
                                R.string.report_dialog_section_title_txt),
                        getResources()
                                .getString(R.string.report_delete_btn)),
                String.format(
                        getResources()
                                .getString(
                                        R.string.report_dialog_delete_aislebreak_with_section_txt),
                        aisleNumber), null, null, confirmListener,
                cancelListener, onDismisslistener)
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Empties the list container and refreshes its drawable state so the emptied container is
     * redrawn.
     */
    private void clearListContainer() {
        aisleContainer.removeAllViews();
        aisleContainer.refreshDrawableState();
    }

    /**
     * ********************************************* confirmation dialogs
     * **********************************************
     */

    private void showChangeLocationDialog() {
        // Applies the change the user confirmed. In every mode a pendingObjectW missing from
        // nameToIdMap makes the confirm do nothing.
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (reportType) {
                    case 1000:
                        if (nameToIdMap != null
                                && nameToIdMap.containsKey(pendingObjectW)) {
                            int id = nameToIdMap.get(pendingObjectW);

                            // Only the parts that changed are sent, and 0 stands for an unchanged
                            // part. Example: firstKey 3, newNumber 5 and aisleLabel equal to
                            // pendingObjectW gives changeAisleAndSide(..., 0, 5).
                            if (!firstKey.equals(newNumber)
                                    && !aisleLabel.equals(pendingObjectW)) {
                                // (Integer) newNumber must hold an Integer or the cast throws
                                // ClassCastException.
                                reportService.changeAisleAndSide(getActivity(),
                                        shelf, reportState,
                                        id, (Integer) newNumber);

                                resetPanels(true);
                            } else if (!firstKey.equals(newNumber)) {
                                reportService.changeAisleAndSide(getActivity(),
                                        shelf, reportState,
                                        0, (Integer) newNumber);

                                resetPanels(true);
                            } else if (!aisleLabel.equals(pendingObjectW)) {
                                reportService.changeAisleAndSide(getActivity(),
                                        shelf, reportState,
                                        id, 0);

                                resetPanels(true);
                            }
                        }
                        break;

                    case 2000:
                        // Option A changes the side. Otherwise the aisle location changes.
                        if (displayOptionA) {
                            if (nameToIdMap != null
                                    && nameToIdMap.containsKey(pendingObjectW)) {
                                int id = nameToIdMap.get(pendingObjectW);

                                reportService.changeAisleSide(getActivity(), shelf,
                                        reportState, id);
                                resetPanels(true);
                            }
                        } else {
                            if (nameToIdMap != null
                                    && nameToIdMap.containsKey(pendingObjectW)) {
                                int id = nameToIdMap.get(pendingObjectW);

                                reportService.changeAisleLocation(getActivity(), shelf,
                                        reportState, id);
                                resetPanels(true);
                            }
                        }

                        break;
                    case 3000:
                        if (nameToIdMap != null
                                && nameToIdMap.containsKey(pendingObjectW)) {
                            int id = nameToIdMap.get(pendingObjectW);

                            reportService.changeShelfLocation(getActivity(),
                                    shelf, reportState, id);
                            resetPanels(true);
                        }
                        break;
                    case 5000:
                        if (nameToIdMap != null
                                && nameToIdMap.containsKey(pendingObjectW)) {
                            int id = nameToIdMap.get(pendingObjectW);

                            reportService.changeSectionLocation(getActivity(),
                                    shelf, reportState, id);
                            resetPanels(true);
                        }
                        break;
                }

            }

        };

        // Cancel does nothing. With no dismiss listener, no state is reset when the user backs
        // out.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        // Title and body default to empty strings, so any other reportType shows a blank dialog
        // whose confirm does nothing.
        String titleW = "";
        String bodyW = "";
        switch (reportType) {

            case 1000:
                titleW = String.format(
                        getResources().getString(
                                R.string.report_dialog_aisle_title_txt),
                        getResources().getString(R.string.report_change_btn));
                // Format arguments are the current pair (aisleLabel, firstKey) and then the new
                // pair (pendingObjectW, newNumber), the same pairs the confirm handler compares.
                bodyW = getResources().getString(
                        R.string.report_dialog_change_side_confirmation,
                        aisleLabel, firstKey, pendingObjectW, newNumber);

                break;
            case 2000:
                if (displayOptionA) {
                    titleW = String.format(
                            getResources().getString(
                                    R.string.report_dialog_aisle_title_txt),
                            getResources().getString(R.string.report_change_btn));
                    bodyW = getResources().getString(
                            R.string.report_dialog_change_side_confirmation,
                            currentBothSides, aisleLabel, currentBothSides, pendingObjectW);
                } else {
                    // changingLocation and changingSide are set when the dialog is built, before
                    // the user confirms, and this method never clears them.
                    changingLocation = true;
                    titleW = String.format(getResources().getString(
                            R.string.report_dialog_conf_location_title_txt),
                            getResources().getString(R.string.report_change_btn));
                    bodyW = getResources().getString(
                            R.string.report_dialog_change_location_confirmation,
                            firstKey, pendingObjectW);
                }
                break;
            case 3000:
                changingLocation = true;
                titleW = String.format(getResources().getString(
                        R.string.report_dialog_conf_location_title_txt),
                        getResources().getString(R.string.report_change_btn));
                bodyW = getResources().getString(
                        R.string.report_dialog_change_location_confirmation,
                        firstKey, pendingObjectW);
                break;
            case 5000:
                changingLocation = true;
                changingSide = true;
                titleW = String.format(getResources().getString(
                        R.string.report_dialog_conf_location_title_txt),
                        getResources().getString(R.string.report_change_btn));
                bodyW = getResources().getString(
                        R.string.report_dialog_change_location_confirmation,
                        firstKey, pendingObjectW);
                break;
        }

        // Dialog id 11. Touching outside does not close it.
        createAlertDialog(11, titleW, bodyW,
                null, null, confirmListener, cancelListener, null)
                .setCanceledOnTouchOutside(false);

    }


}

package com.cysania.collection.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.camera.CategoryManager;
import app.config.ReportConfig;
import app.task.ShelfCursor;
import app.task.ShelfLayoutState;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Screen for reviewing a shelf report and deleting or recollecting one section. The branch taken
 * depends on reportType, displayOptionB and whether the "both" side entry is in use.
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {
    private IRITextView collectedUpcInLocationLabel;
    private Button confirmButton;
    private LinearLayout optionsLayout;
    private String aisleName;
    private String bothSideTag;
    private IRISpinner weekManagerSpinner;
    private IRISpinner dialogSectionTypeSpinner;
    private Object firstSelectedItemName;
    private Object selectedSpinnerItem;
    private Object currentBothSelectedSection;
    private TaskInfo shelf;
    private int selectedPosition;
    private boolean displayOptionB;
    private ShelfLayoutState reportState;
    private boolean isBothTxt;
    private int reportType;
    private IRITextView footerTextView;
    private ReportConfig currentItem;
    private View contentView;
    private IRITextView headerTextView;
    private ArrayList<Integer> sectionIds2;
    private LinearLayout sectionLayout;
    private int flashcode = 0;
    private int lastSelectedPosition = -1;
    private int dgPosition = -1;
    /**
     * All section reads, deletes, closes and resequencing go through this single TaskManager
     * instance.
     */
    private TaskDataSource reportService = TaskManager.getInstance();
    private ArrayList<Integer> aisleIds = new ArrayList<Integer>();
    private ArrayList<String> aisleList = new ArrayList<String>();
    private ArrayList<String> weekManagerSpinnerList = new ArrayList<String>();
    private ArrayList<String> sectionType = new ArrayList<String>();
    /**
     * Maps a spinner label to its section or location id. The delete branches look up the current
     * selection here, and a missing key means nothing is deleted.
     */
    private LinkedHashMap<String, Integer> SectionIDAisleMap = new LinkedHashMap<String, Integer>();
    private LinkedHashMap<Integer, String> sectionsMAP = new LinkedHashMap<Integer, String>();
    /**
     * Sections listed here, or in the front and back maps below, are never deleted or recollected
     * directly. Choosing one shows showSectionAlert instead.
     */
    private LinkedHashMap<Integer, String> SectionTypeDeletePopSpinnerMap = new LinkedHashMap<Integer, String>();
    private LinkedHashMap<Integer, String> frontAisleSpinnerMap = new LinkedHashMap<Integer, String>();
    private LinkedHashMap<Integer, String> backAisleSpinnerMap = new LinkedHashMap<Integer, String>();

    /**
     * Asks the user to confirm removing a section, then deletes and resequences it
     * (displayOptionB) or marks it for recollection. sectionId must be a decimal integer string,
     * because every branch passes it to Integer.parseInt and a non-numeric value throws
     * NumberFormatException.
     */
    private void showDeleteSectionDialog(String sectionId) {
        // Runs whenever the dialog closes, whichever button was pressed, and puts the confirm
        // button back to its enabled, black state.
        DialogInterface.OnDismissListener rBCO = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                confirmButton.setEnabled(true);
                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
            }
        };
        DialogInterface.OnClickListener mT = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cursors are read before any delete or recollect below, so pendingItems holds
                // the shelf as it was before this change.
                ArrayList<ShelfCursor> lastStrip = new ArrayList<ShelfCursor>();
                lastStrip = reportService.getShelfCursors(getActivity(),
                        shelf, reportState);
                // pendingItems and the flags set here are static on the base class, so every shelf
                // collection screen sees them.
                BaseShelfCollectionScreenFragment.pendingItems.addAll(lastStrip);
                BaseShelfCollectionScreenFragment.reportPending = true;
                if (displayOptionB) {
                    confirmButton.setTextColor(getActivity().getResources()
                            .getColor(R.color.grey_color));
                    // The confirm button stays greyed and disabled until the dialog's dismiss
                    // listener turns it back on.
                    confirmButton.setEnabled(false);
                    BaseShelfCollectionScreenFragment.signoffRequired = true;
                    CategoryManager.qcPending = true;
                    CategoryManager.recollectPending = true;
                    switch (reportType) {
                        case 5000:
                            // Case 5000 deletes using the section state already held in
                            // reportState. No id is looked up from the selection first.
                            if (SectionTypeDeletePopSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                showSectionAlert(sectionId);
                            } else {
                                reportService.deleteSection(
                                        getActivity(), shelf, reportState);
                                // Last remaining section: close the task and log the sign-off event.
                                if (sectionIds2.size() == 1) {
                                    int isXmitCount = reportService.getXmitCount(
                                            getActivity(), shelf);
                                    if (isXmitCount == 0) {
                                        // The sign-on time is taken before the collection record
                                        // is created and the task closed, and the sign-off time
                                        // after. The saved "XMT" event spans the close. Latitude
                                        // and longitude fall back to "" when not stored.
                                        long shopperSignonId = System.currentTimeMillis();
                                        createCollectionRecord(shopperSignonId);
                                        reportService.closeTask(
                                                getActivity(), shelf);
                                        long shopperSignoffId = System.currentTimeMillis();
                                        dataStore.saveTaskEvent(getActivity(), shelf, shopperSignonId, shopperSignoffId, true,
                                                "XMT", IRIApplication.integritePrefs.getString("latitude",
                                                        ""), IRIApplication.integritePrefs.getString("longitude", ""));
                                    }
                                    // Resequencing runs whether or not the task was closed, and
                                    // before the panels are reset.
                                    reportService.resequenceSections(
                                            getActivity(), shelf, reportState);
                                    resetPanels(true);
                                } else {
                                    showUpcCounts(reportType, aisleName, false);
                                    // The remaining sections are reloaded with the previous aisle
                                    // reselected. indexOf gives -1 if the aisle is no longer
                                    // listed. The cast requires selectedSpinnerItem to be an
                                    // Integer, otherwise it throws ClassCastException.
                                    selectedPosition = aisleIds.indexOf(selectedSpinnerItem);
                                    loadSecondSpinner(reportType, (Integer) selectedSpinnerItem, true);
                                }
                                Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 3000:
                            if (SectionTypeDeletePopSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                showSectionAlert(sectionId);
                            } else if (SectionIDAisleMap != null) {
                                // If the selected label has no id, nothing is deleted and no
                                // success toast is shown.
                                if (SectionIDAisleMap.containsKey(firstSelectedItemName)) {
                                    int sectionID = SectionIDAisleMap.get(firstSelectedItemName);
                                    // Case 3000 identifies the section by its type id. Cases 2000
                                    // and 1000 set a location id instead.
                                    reportState.setSectionTypeId(sectionID);
                                    reportService.deleteSection(
                                            getActivity(), shelf, reportState);
                                    if (sectionIds2.size() == 1) {
                                        int isXmitCount = reportService.getXmitCount(
                                                getActivity(), shelf);
                                        if (isXmitCount == 0) {
                                            long shopperSignonId = System.currentTimeMillis();
                                            createCollectionRecord(shopperSignonId);
                                            reportService.closeTask(
                                                    getActivity(), shelf);
                                            long shopperSignoffId = System.currentTimeMillis();
                                            dataStore.saveTaskEvent(getActivity(), shelf, shopperSignonId, shopperSignoffId, true,
                                                    "XMT", IRIApplication.integritePrefs.getString("latitude",
                                                            ""), IRIApplication.integritePrefs.getString("longitude", ""));
                                        }
                                        resetPanels(true);
                                    } else {
                                        showUpcCounts(reportType, aisleName, false);
                                        // Selection is restored by label from sectionType, and the
                                        // list is then reloaded with loadSpinnerForMode.
                                        selectedPosition = sectionType.indexOf(firstSelectedItemName);
                                        loadSpinnerForMode(reportType, true);
                                    }
                                    Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        case 2000:
                            // When the "both" entry exists, a section is only removed if "both" is
                            // the current choice. The side id from bothSideTag then picks the
                            // front (7100) or back (7200) exception map.
                            if (isBothTxt) {
                                if (currentBothSelectedSection.equals(getResources().getString(R.string.report_both_text))) {
                                    boolean isBoth = true;
                                    String sideId = extractSelectionPart(bothSideTag, isBoth);
                                    int sideIdValue = Integer.parseInt(sideId);
                                    if (sideIdValue == 7100) {
                                        // The location id is set before the exception check, so
                                        // reportState carries the side even when the alert is
                                        // shown.
                                        reportState.setLocationId(7100);
                                        if (frontAisleSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                            showSectionAlert(sectionId);
                                        } else {
                                            applySelectedLocation(sideId, false);
                                        }
                                    } else if (sideIdValue == 7200) {
                                        reportState.setLocationId(7200);
                                        if (backAisleSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                            showSectionAlert(sectionId);
                                        } else {
                                            applySelectedLocation(sideId, false);
                                        }
                                    }
                                    // This toast appears for any side value, including one that
                                    // matched neither id.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                            Toast.LENGTH_LONG).show();
                                    // The footer is only refreshed when the options panel is on
                                    // screen.
                                    if (optionsLayout.getVisibility() == View.VISIBLE) {
                                        updateFooter(false, true);
                                    }

                                }
                            } else {
                                if (SectionTypeDeletePopSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                    showSectionAlert(sectionId);
                                } else if (SectionIDAisleMap != null) {
                                    if (SectionIDAisleMap.containsKey(currentBothSelectedSection)) {
                                        int sectionID = SectionIDAisleMap.get(currentBothSelectedSection);
                                        reportState.setLocationId(sectionID);
                                        reportService.deleteSection(
                                                getActivity(), shelf, reportState);
                                        if (sectionIds2.size() == 1) {
                                            int isXmitCount = reportService.getXmitCount(
                                                    getActivity(), shelf);
                                            if (isXmitCount == 0) {
                                                long shopperSignonId = System.currentTimeMillis();
                                                createCollectionRecord(shopperSignonId);
                                                reportService.closeTask(
                                                        getActivity(), shelf);
                                                long shopperSignoffId = System.currentTimeMillis();
                                                dataStore.saveTaskEvent(getActivity(), shelf, shopperSignonId, shopperSignoffId, true,
                                                        "XMT", IRIApplication.integritePrefs.getString("latitude",
                                                                ""), IRIApplication.integritePrefs.getString("longitude", ""));
                                            }
                                            reportService.resequenceSections(
                                                    getActivity(), shelf, reportState);
                                            resetPanels(true);
                                        } else {
                                            showUpcCounts(reportType, aisleName, false);
                                            // Position is restored from weekManagerSpinnerList by
                                            // label, while loadThirdSpinner is passed
                                            // selectedSpinnerItem cast to Integer.
                                            selectedPosition = weekManagerSpinnerList.indexOf(currentBothSelectedSection);
                                            loadThirdSpinner(reportType, (Integer) selectedSpinnerItem, true);
                                        }
                                        Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            break;
                        case 1000:
                            // Same as case 2000, but the "both" choice is read from
                            // selectedSpinnerItem and the side ids are 6100 and 6200.
                            // applySelectedLocation is passed true here instead of false.
                            if (isBothTxt) {
                                if (selectedSpinnerItem.equals(getResources().getString(R.string.report_both_text))) {
                                    boolean isBoth = true;
                                    String sideId = extractSelectionPart(bothSideTag, isBoth);
                                    int sideIdValue = Integer.parseInt(sideId);
                                    if (sideIdValue == 6100) {
                                        reportState.setLocationId(6100);
                                        if (frontAisleSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                            showSectionAlert(sectionId);
                                        } else {
                                            applySelectedLocation(sideId, true);
                                        }
                                    } else if (sideIdValue == 6200) {
                                        reportState.setLocationId(6200);
                                        if (backAisleSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                            showSectionAlert(sectionId);
                                        } else {
                                            applySelectedLocation(sideId, true);
                                        }
                                    }
                                    Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                            Toast.LENGTH_LONG).show();
                                    if (optionsLayout.getVisibility() == View.VISIBLE) {
                                        updateFooter(false, true);
                                    }
                                }
                            } else if (SectionTypeDeletePopSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                showSectionAlert(sectionId);
                            } else if (SectionIDAisleMap != null) {
                                if (SectionIDAisleMap.containsKey(selectedSpinnerItem)) {
                                    int sectionID = SectionIDAisleMap.get(selectedSpinnerItem);
                                    reportState.setLocationId(sectionID);
                                    reportService.deleteSection(
                                            getActivity(), shelf, reportState);
                                    if (sectionIds2.size() == 1) {
                                        int isXmitCount = reportService.getXmitCount(
                                                getActivity(), shelf);
                                        if (isXmitCount == 0) {
                                            long shopperSignonId = System.currentTimeMillis();
                                            createCollectionRecord(shopperSignonId);
                                            reportService.closeTask(
                                                    getActivity(), shelf);
                                            long shopperSignoffId = System.currentTimeMillis();
                                            dataStore.saveTaskEvent(getActivity(), shelf, shopperSignonId, shopperSignoffId, true,
                                                    "XMT", IRIApplication.integritePrefs.getString("latitude",
                                                            ""), IRIApplication.integritePrefs.getString("longitude", ""));
                                        }
                                        resetPanels(true);
                                    } else {
                                        showUpcCounts(reportType, aisleName, false);
                                        // aisleList holds labels, so the position is found by
                                        // label. The reload uses firstSelectedItemName, which must
                                        // be an Integer.
                                        selectedPosition = aisleList.indexOf(selectedSpinnerItem);
                                        loadSecondSpinner(reportType, (Integer) firstSelectedItemName, true);
                                    }
                                    Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                    }
                } else {
                    // Recollect path: nothing is deleted. The section is marked for recollection
                    // and the panels are reset without the full reset (false).
                    BaseShelfCollectionScreenFragment.recollectRequired = true;
                    switch (reportType) {
                        case 1000:
                            BaseShelfCollectionScreenFragment.recollectRequired = true;
                            if (isBothTxt) {
                                if (selectedSpinnerItem.equals(getResources().getString(R.string.report_both_text))) {
                                    boolean isBoth = true;
                                    String sideId = extractSelectionPart(bothSideTag, isBoth);
                                    int sideIdValue = Integer.parseInt(sideId);
                                    if (sideIdValue == 6100) {
                                        reportState.setLocationId(6100);
                                        if (frontAisleSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                            showSectionAlert(sectionId);
                                        } else {
                                            // Same arguments in every recollect branch: the parsed
                                            // section id, false and 2.
                                            recollectSection(Integer.parseInt(sectionId), false, 2);
                                            resetPanels(false);
                                        }
                                    } else if (sideIdValue == 6200) {
                                        reportState.setLocationId(6200);
                                        if (backAisleSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                            showSectionAlert(sectionId);
                                        } else {
                                            recollectSection(Integer.parseInt(sectionId), false, 2);
                                            resetPanels(false);
                                        }
                                    }
                                }
                            } else if (SectionTypeDeletePopSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                showSectionAlert(sectionId);
                            } else {
                                recollectSection(Integer.parseInt(sectionId), false, 2);
                                resetPanels(false);
                            }
                            break;
                        case 2000:
                            BaseShelfCollectionScreenFragment.recollectRequired = true;
                            if (isBothTxt) {
                                if (currentBothSelectedSection.equals(getResources().getString(R.string.report_both_text))) {
                                    boolean isBoth = true;
                                    String sideId = extractSelectionPart(bothSideTag, isBoth);
                                    int sideIdValue = Integer.parseInt(sideId);
                                    if (sideIdValue == 7100) {
                                        reportState.setLocationId(7100);
                                        if (frontAisleSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                            showSectionAlert(sectionId);
                                        } else {
                                            recollectSection(Integer.parseInt(sectionId), false, 2);
                                            resetPanels(false);
                                        }
                                    } else if (sideIdValue == 7200) {
                                        reportState.setLocationId(7200);
                                        if (backAisleSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                            showSectionAlert(sectionId);
                                        } else {
                                            recollectSection(Integer.parseInt(sectionId), false, 2);
                                            resetPanels(false);
                                        }
                                    }
                                }
                            } else if (SectionTypeDeletePopSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                showSectionAlert(sectionId);
                            } else {
                                recollectSection(Integer.parseInt(sectionId), false, 2);
                                resetPanels(false);
                            }
                            break;
                        // Cases 3000 and 5000 share one recollect path, which only checks the
                        // exception map.
                        case 3000:
                        case 5000:
                            BaseShelfCollectionScreenFragment.recollectRequired = true;
                            if (SectionTypeDeletePopSpinnerMap.containsKey(Integer.parseInt(sectionId))) {
                                showSectionAlert(sectionId);
                            } else {
                                recollectSection(Integer.parseInt(sectionId), false, 2);
                                resetPanels(false);
                            }
                            break;
                    }
                }
            }
        };
        // The cancel button does no work of its own. Closing still triggers the dismiss listener
        // above.
        DialogInterface.OnClickListener nMKng = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        // Title and message are chosen by displayOptionB, so the text matches the action the
        // confirm button will take. Taps outside the dialog do not close it. The user must press a
        // button or use back.
        createAlertDialog(15, String.format(
                getResources().getString(R.string.report_dialog_section_title_txt), getResources().getString(R.string.report_delete_btn)),
                displayOptionB ? getResources().getString(R.string.report_dialog_conf_resequence_section_txt)
                        : getResources().getString(R.string.report_dialog_conf_recollect_section_txt
                ), null, null, mT, nMKng, rBCO).setCanceledOnTouchOutside(false);
    }

    /**
     * Locks a spinner after the user picks an item. The listener decides what to do by the
     * parent's view id, so ids other than the two checked here only restyle the text.
     */
    private void setupSpinnerListener(Spinner spinnerView) {
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Android also calls this for the initial selection once the adapter is set, which
            // counts as a pick and disables that spinner.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getId() == R.id.weekMangerSpinner) {
                    weekManagerSpinner.setEnabled(false);
                    styleSpinnerText(weekManagerSpinner);
                } else if (parent.getId() == R.id.dialogsectiontypespinner) {
                    dialogSectionTypeSpinner.setEnabled(false);
                    styleSpinnerText(dialogSectionTypeSpinner);
                }
                // Both spinners are restyled after every selection, so their text reflects their
                // current enabled state.
                styleSpinnerText(weekManagerSpinner);
                styleSpinnerText(dialogSectionTypeSpinner);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}

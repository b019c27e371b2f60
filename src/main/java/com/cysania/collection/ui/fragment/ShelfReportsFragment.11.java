package com.cysania.collection.ui.fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRIButton;
import data.RecordRepository;
import app.task.ShelfLayoutState;
import app.task.ShelfLookupEntry;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.TaskInfo;
import app.task.TaskManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Fragment that shows the add, change and delete section dialogs. The wording of each dialog
 * depends on reportType.
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment
    implements View.OnClickListener, AdapterView.OnItemSelectedListener {

  /**
   * Values of reportType matched by the dialog switches below. Any other value shows no dialog.
   */
  private static final int ADD_SHELF_REPORT_TASK = 1000;
  private static final int ADD_UNNUMBERED_REPORT_TASK = 2000;
  private static final int ADD_STORE_REPORT_TASK = 3000;
  private static final int ADD_DISPLAY = 5000;

  private TaskInfo shelf;

  private ShelfTaskElement reportHolderC;

  private ShelfTaskManager itemDataE;

  private ShelfLayoutState reportState;

  private RecordRepository wsReportService = TaskManager.getInstance();
  private Object currentBothSides;
  private Object aisleLabel;
  private IRIButton changeButton2;
  private IRIButton deleteButton2;
  private IRIButton addButton;
  private Button confirmButton;
  private Object firstKey;
  private String aisleName;
  private View contentView;

  private int countA = 0;
  private int reportType;
  private int counterP = 0;
  private int counter = 0;
  private boolean flagF = false;
  private boolean flagB = false;
  private boolean flagC = false;

  private boolean bothTextEnabled;

  private ArrayList<String> sectionLabels = new ArrayList<String>();
  private ArrayList<String> aisleLabels = new ArrayList<String>();
  private ArrayList<Integer> intListV = new ArrayList<Integer>();
  private ArrayList<Integer> aisleIds2 = new ArrayList<Integer>();
  private ArrayList<Integer> sectionIds2;
  private ArrayList<String> labelListB = new ArrayList<String>();

  private HashMap<Integer, ShelfLookupEntry> optionMapP = ShelfLookupEntry.getCacheById();
  /**
   * Per-section flags keyed by section id, read by showDeleteSectionDialog to decide whether a
   * section is marked for delete. Insertion order is kept.
   */
  private LinkedHashMap<Integer, Boolean> checkedById = new LinkedHashMap<Integer, Boolean>();

  /*
   * Configures the action bar icon, title and menu items.
   */
  @Override
  public void configureActionBar() {
    super.configureActionBar();
    actionBarConfig.iconResId = R.drawable.action_bar_icn_back_with_appicon;
    actionBarConfig.mode = 60;
    actionBarConfig.title = getResources().getString(R.string.shelf_report);
    // This hands over the labelListB object itself, not a copy.
    actionBarConfig.labels = labelListB;

  }

  @Override
  public void onBackPressed() {
    // The activity is finished only when checkSignoffAndExit returns false.
    if (!checkSignoffAndExit()) {
      getActivity().finish();
    }
  }



 /**
  * Disables addButton while the add dialog is open. Closing the dialog re-enables it and restores
  * the confirm button's colour.
  */
 public void showAddSectionDialog2(final String aisleId) {
    setButtonEnabledIfVisible(addButton, false);
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
        setButtonEnabledIfVisible(addButton, true);
      }
    };
    DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Grey out the confirm button while the follow-up dialog runs. The dismiss listener turns
        // it back on.
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
        // Precondition: sectionIds2 must be non-null and non-empty. Its last entry is taken as the
        // last section id.
        int lastSectionId = sectionIds2.get(sectionIds2.size() - 1);
        // The soft and hard section limits come from the task with id 10100.
        reportHolderC = itemDataE.getTaskById(10100);
        // Only the first three counts at or above the soft limit warn. With soft 10 and hard 20,
        // sizes 10 to 12 beep and show the soft check error, 13 to 19 add normally, and 20 or more
        // are refused. If hard is at most soft + 3, every size in that range warns.
        if (sectionIds2.size() >= reportHolderC.getSoftCheck()
            && sectionIds2.size() < reportHolderC.getHardCheck()) {
          if (sectionIds2.size() >= reportHolderC.getSoftCheck()
              && sectionIds2.size() < reportHolderC.getSoftCheck() + 3) {
            playBeep();
            showSoftCheckError(aisleId);

          } else {
            // aisleId must parse as an int, or this throws NumberFormatException. Adding at the
            // last section is refused unless flagF is set.
            if (Integer.parseInt(aisleId) == lastSectionId && flagF == false) {
              showAlertDialog(
                  getActivity(),
                  String.format(
                      getResources().getString(R.string.report_dialog_section_title_txt),
                      getResources().getString(R.string.report_add_btn)), getResources().getString(
                      R.string.report_last_section_error_text), null, null);

            } else {
              showAddSectionDialog(aisleId);
            }
          }
        } else if (sectionIds2.size() >= reportHolderC.getHardCheck()) {
          // The hard limit is formatted into the refusal message.
          String hardCheckMsg =
              String.format(
                  getResources().getString(R.string.shelf_error_hardcheck),
                  reportHolderC.getHardCheck());
          showWarningDialog(String.format(getResources().getString(R.string.shelf_section_title)
              + getResources().getString(R.string.shelf_warning_title)), hardCheckMsg, null, null);
        } else {
          if (Integer.parseInt(aisleId) == lastSectionId && flagF == false) {
            showAlertDialog(
                getActivity(),
                String.format(
                    getResources().getString(R.string.report_dialog_section_title_txt),
                    getResources().getString(R.string.report_add_btn)), getResources().getString(
                    R.string.report_last_section_error_text), null, null);
          } else {
            showAddSectionDialog(aisleId);
          }
        }

      }
    };

    DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    };
    // Create dialog based on different flows

    String title = String.format(getResources()
        .getString(R.string.report_dialog_section_title_txt),
        getResources().getString(R.string.report_add_btn));
    switch (reportType) {
      case ADD_SHELF_REPORT_TASK:
        String message = "";
         // With bothTextEnabled, the resolved side text takes the place of aisleLabel in the
         // numbered message.
         if (bothTextEnabled) {
          String sideTxt = resolveSelectedSection();
          message =
              String.format(getResources()
                  .getString(R.string.report_dialog_add_section_numbered_txt), aisleName,
                  firstKey, sideTxt, aisleId);
        } else {
          message =
              String.format(getResources()
                  .getString(R.string.report_dialog_add_section_numbered_txt), aisleName,
                  firstKey, aisleLabel, aisleId);
        }

        // Touching outside the dialog doesn't close it, so the dismiss listener runs only after a
        // dialog button or another dismiss.
        createAlertDialog(18, title, message,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_UNNUMBERED_REPORT_TASK:


        String message1 = "";
        // In the unnumbered message, the side text takes the place of currentBothSides, and
        // aisleLabel is still shown.
        if (bothTextEnabled) {
          String sideTxt = resolveSelectedSection();
          message1 =
              String.format(getResources().
                  getString(R.string.report_dialog_add_section_unnumbered_txt), aisleName,
                  firstKey, aisleLabel, sideTxt, aisleId);
        } else {
          message1 =
              String.format(getResources().
                  getString(
                  R.string.report_dialog_add_section_unnumbered_txt), aisleName, firstKey,
                  aisleLabel, currentBothSides, aisleId);
        }

        createAlertDialog(18, title, message1,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_STORE_REPORT_TASK:
        createAlertDialog(18, title,
                String.format(
                    getResources().getString(R.string.report_dialog_add_section_store_txt),
                    aisleName, firstKey, aisleId), null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_DISPLAY:
        createAlertDialog(18, title,
                String.format(
                    getResources().getString(R.string.report_dialog_add_section_display_txt),
                    aisleName, firstKey, aisleLabel, aisleId), null, null,
                positiveButtonListener, negativeButtonListener, dismissListener)
            .setCanceledOnTouchOutside(false);
        break;

    }

  }

  /**
   * Disables changeButton2 while the change dialog is open and restores it on dismiss. The section
   * id is passed to createAlertDialog so the dialog can show it.
   */
  public void showChangeSectionDialog2(final String sectionId) {
    setButtonEnabledIfVisible(changeButton2, false);
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
        setButtonEnabledIfVisible(changeButton2, true);
      }
    };
    DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The next change dialog is opened first. The counters, flags, view tags and list are then
        // reset, and the query is re-run with the current filters.
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
        showChangeSectionDialog(sectionId);
        counterP = 0;
        counter = 0;
        flagC = false;
        flagB = false;
        clearViewTags();
        clearListContainer();
        applyFiltersToQuery();

      }
    };
    DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Cancel resets the same state as confirm but doesn't re-run the query, so the list stays
        // empty until the next query.
        counterP = 0;
        counter = 0;
        flagC = false;
        flagB = false;
        clearViewTags();
        clearListContainer();
      }
    };
    // Create dialog based on different flows

    String title = String.format(getResources()
        .getString(R.string.report_dialog_section_title_txt),
        getResources().getString(R.string.report_change_btn));
    switch (reportType) {
      case ADD_SHELF_REPORT_TASK:
        String message = "";
         // Side text replaces aisleLabel here, the same as in the numbered add message.
         if (bothTextEnabled) {
          String sideTxt = resolveSelectedSection();
          message =
              String
                  .format(
                      getResources().
                          getString(R.string.report_dialog_change_numbered_aisle_header),
                      aisleName, firstKey, sideTxt);
        } else
        {
          message =
              String.format(getResources().
                  getString(R.string.report_dialog_change_numbered_aisle_header),
                  aisleName, firstKey, aisleLabel);
        }

        createAlertDialog(17, title, message,
                sectionId, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_UNNUMBERED_REPORT_TASK:
        String message1 = "";
        if (bothTextEnabled) {
          String sideTxt = resolveSelectedSection();
          // Side text replaces currentBothSides here, and aisleLabel is kept.
          message1 =
              String.format(getResources().
                  getString(R.string.report_dialog_change_unnumbered_aisle_header),
                  aisleName, firstKey, aisleLabel, sideTxt);
        } else
        {
          message1 =
              String.format(getResources().
                  getString(R.string.report_dialog_change_unnumbered_aisle_header),
                  aisleName, firstKey, aisleLabel, currentBothSides);
        }

        createAlertDialog(17, title, message1,
                sectionId, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_STORE_REPORT_TASK:
        createAlertDialog(17, title,
                String.format(getResources().
                    getString(R.string.report_dialog_change_store_wall_header),
                    aisleName, firstKey), sectionId, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;

      case ADD_DISPLAY:
        createAlertDialog(17, title,
                String.format(
                    getResources().getString(R.string.report_dialog_change_location_header),
                    aisleName, firstKey, aisleLabel), sectionId, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;

    }

  }

  /**
   * Disables deleteButton2 while the delete dialog is open. Confirming opens a second confirm
   * dialog instead of deleting here.
   */
  public void showDeleteSectionDialog(final String sectionStr) {
    setButtonEnabledIfVisible(deleteButton2, false);
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
        setButtonEnabledIfVisible(deleteButton2, true);
      }
    };
    DialogInterface.OnClickListener positiveButtonListener =
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The confirm button is left as it is here. Enabling is handled only by the dismiss
            // listener.
            showDeleteConfirmDialog(sectionStr);

          }
        };
    DialogInterface.OnClickListener negativeButtonListener =
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        };
    // Create dialog based on different flows

    reportState.setPaddingTop(Integer.parseInt(sectionStr));
    // countProducts reads reportState, so the section id must be stored in it first. sectionStr
    // must parse as an int.
    int productCount = wsReportService.countProducts(getActivity(), reportState, shelf);
    String upcStr = "";
    // A section marked in checkedById is reported with a product count of 0.
    boolean markForDelete = getBooleanFlag(Integer.parseInt(sectionStr), checkedById);
    // The plural UPC text is used only for an unmarked section with products. A marked section or
    // a count of 0 gets the single UPC text.
    if (productCount > 0 && !markForDelete) {
      upcStr = getResources().getString(R.string.report_shelf_upc_txt);
    } else
    {
      upcStr = getResources().getString(R.string.report_shelf_single_upc_txt);
    }

    String title = String.format(getResources()
        .getString(R.string.report_dialog_section_title_txt),
        getResources().getString(R.string.report_delete_btn));
    switch (reportType) {
      case ADD_SHELF_REPORT_TASK:
        String message = "";
        // A marked section always shows aisleLabel, even when bothTextEnabled is set.
        if (markForDelete) {
          message =
              String.format(getResources().getString(
                  R.string.report_dialog_delete_section_numbered_txt), 0, upcStr,
                  aisleName,
                  firstKey, aisleLabel, sectionStr);
        } else
        {
          if (bothTextEnabled) {
            String sideTxt = resolveSelectedSection();
            message =
                String.format(
                    getResources().getString(
                        R.string.report_dialog_delete_section_numbered_txt), productCount,
                    upcStr,
                    aisleName, firstKey, sideTxt, sectionStr);
          } else
          {
            message =
                String.format(getResources()
                    .getString(R.string.report_dialog_delete_section_numbered_txt), productCount,
                    upcStr,
                    aisleName, firstKey, aisleLabel, sectionStr);
          }
        }
        createAlertDialog(16, title, message,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_UNNUMBERED_REPORT_TASK:
        String message1 = "";
        // A marked section shows currentBothSides, never the resolved side text.
        if (markForDelete) {
          message1 =
              String.format(getResources().
                  getString(R.string.report_dialog_delete_section_unnumbered_txt), 0, upcStr,
                  aisleName,
                  firstKey, aisleLabel, currentBothSides, sectionStr);
        } else if (bothTextEnabled) {
          String sideTxt = resolveSelectedSection();
          message1 =
              String.format(
                  getResources().getString(R.string.report_dialog_delete_section_unnumbered_txt), productCount,
                  upcStr,
                  aisleName, firstKey, aisleLabel, sideTxt, sectionStr);
        } else
        {
          message1 =
              String.format(
                  getResources().getString(R.string.report_dialog_delete_section_unnumbered_txt), productCount,
                  upcStr,
                  aisleName, firstKey, aisleLabel, currentBothSides, sectionStr);
        }

        createAlertDialog(16, title, message1,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_STORE_REPORT_TASK:
        // The store message has no aisle label or side argument.
        String message2 = "";
        if (markForDelete) {
          message2 =
              String.format(
                  getResources().getString(R.string.report_dialog_delete_section_store_txt), 0, upcStr,
                  aisleName, firstKey, sectionStr);
        } else
        {
          message2 =
              String.format(getResources()
                  .getString(R.string.report_dialog_delete_section_store_txt), productCount, upcStr,
                  aisleName, firstKey, sectionStr);
        }
        createAlertDialog(16, title, message2,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_DISPLAY:
        // The display message takes aisleLabel with no side text, whether or not the section is
        // marked.
        String message3 = "";
        if (markForDelete) {
          message3 =
              String.format(
                  getResources().getString(R.string.report_dialog_delete_section_display_txt), 0,
                  upcStr,
                  aisleName, firstKey, aisleLabel, sectionStr);
        } else
        {
          message3 =
              String.format(
                  getResources().getString(R.string.report_dialog_delete_section_display_txt), productCount,
                  upcStr,
                  aisleName, firstKey, aisleLabel, sectionStr);
        }

        createAlertDialog(16, title, message3,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;

    }

  }


}

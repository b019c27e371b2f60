package com.cysania.collection.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import task.RecordRepository;
import app.task.ShelfLayoutState;
import app.task.ShelfRecord2;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.config.PageInfo;
import app.ui.shared.CalculatorPopup;
import com.cysania.collection.R;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Screen for changing or deleting a shelf report entry. reportType chooses which dialogs, texts
 * and location checks apply, and only 1000, 2000, 3000 and 5000 are handled. Any other value shows
 * no dialog.
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {


	private int reportType;
	private IRITextView messageView;

	private View contentView;
	private ImageView rowImageT;
	private TaskInfo shelf;
	private RecordRepository reportService = TaskManager.getInstance();
	private ShelfLayoutState reportState;
	private Button confirmButton;
	private IRIButton changeButton;
	private IRIButton deleteButton;




	private ShelfRecord2 currentSection;
	private IRITextView footerTextView;
	private IRITextView beforeText;
	private RelativeLayout relativeT;

	private ListView itemList;
	private int countD = 0;
	private IRISpinner activeSpinner;
	private LinearLayout aisleFilterLayout;
	private LinearLayout bottomContainer;
	private  int firstItemSelection = -1;

	private boolean displayOptionA;
	private String aisleName;
	private String selectedCodeO;
	private Object newNumber;
	private int locationSelectedValue = -1;
	private Object aisleLabel;
	private Object firstKey;
	private Object currentBothSides;
	private boolean flagB = false;
	private int firstItemCode;
	protected CalculatorPopup adapterL = null;
	protected PageInfo messageHelper = new PageInfo();
	private boolean aisleDialogShown;
	private Object pendingObjectW;
	/**
	 * Accepted input ranges for validateShelfValue, both bounds inclusive. counterE..counterF
	 * applies when typeofDoorFlag is 1, and counterG..counterH applies otherwise.
	 */
	private int counterE;
	private int counterF;
	private int counterG;
	private int counterH;
	private ArrayList<Integer> sectionIds = new ArrayList<>();
	private ArrayList<String> sectionLabels = new ArrayList<>();
	/**
	 * Maps the name held in pendingObjectW to the id passed to the "is used" checks. A name
	 * missing from the map makes the change confirmation do nothing.
	 */
	private LinkedHashMap<String, Integer> nameToIdMap = new LinkedHashMap<>();





/**
 * Shows the change dialog for the current reportType. changeButton stays disabled while the dialog
 * is open, and the dismiss listener turns it and confirmButton back on.
 */
public void showChangeDialog() {
	setButtonEnabledIfVisible(changeButton, false);
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface d) {
			confirmButton.setEnabled(true);
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			setButtonEnabledIfVisible(changeButton, true);
		}
	};
	
	DialogInterface.OnClickListener changeConfirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
			// Set before any check runs, so a sign-off is required even when the new location is
			// rejected.
			signoffRequired = true;
			confirmButton.setEnabled(false);
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
			// 1000: numbered aisle, 2000: unnumbered aisle, 3000: store wall, 5000: display location
			switch (reportType) {

			case 2000:
				// displayOptionA means the unnumbered aisle is changing side, so side usage is
				// checked. Otherwise location usage is checked.
				if(displayOptionA){
					if (nameToIdMap != null && nameToIdMap.containsKey(pendingObjectW)) {
						int id = nameToIdMap.get(pendingObjectW);


						if (reportService.isAisleSideUsed(getActivity(), shelf, reportState, id)) {
							String mess = String.format(getResources().getString(R.string.report_aisle_side_error_dialog_number_text),
									currentBothSides,  aisleLabel, pendingObjectW, aisleLabel);
							showAlertDialog(getActivity(),
									getResources().getString(R.string.report_aisle_side_error_dialog_title), mess, null, null);
						} else {
							showChangeLocationDialog();
						}
					}
				}

				else{
				if (nameToIdMap != null && nameToIdMap.containsKey(pendingObjectW)) {
			        int id2 = nameToIdMap.get(pendingObjectW);


					if (reportService.isAisleLocationUsed(getActivity(), shelf, reportState, id2)) {
						String mess = String.format(getResources().getString(R.string.report_aisle_location_error_dialog_unnumber_text),
								firstKey,pendingObjectW);
						showAlertDialog(getActivity(),
								getResources().getString(R.string.report_aisle_location_error_dialog_title), mess, null, null);
					} else {
						showChangeLocationDialog();
					}
				}
			}
				break;
	
			case 1000:


				if (nameToIdMap != null && nameToIdMap.containsKey(pendingObjectW)) {
			        int id2 = nameToIdMap.get(pendingObjectW);

					// Starts true so that falling through with nothing checked would be treated as
					// a conflict.
					boolean isDuplicate = true;
					// Checks only the parts that differ from the current values. 0 is passed for
					// the part that is unchanged. For example, with the side kept and the number
					// going from 3 to 5, the call is isNumberedAisleUsed(..., 0, 5).
					if (!firstKey.equals(newNumber) && !aisleLabel.equals(pendingObjectW)) {
						// newNumber must hold an Integer here, or the cast throws
						// ClassCastException. firstKey and aisleLabel must be non-null for these
						// equals calls.
						isDuplicate = reportService.isNumberedAisleUsed(getActivity(), shelf, reportState, id2, (Integer) newNumber);
					} else if (!firstKey.equals(newNumber)) {
						isDuplicate = reportService.isNumberedAisleUsed(getActivity(), shelf, reportState, 0, (Integer) newNumber);
					} else if (!aisleLabel.equals(pendingObjectW)) {
						isDuplicate = reportService.isNumberedAisleUsed(getActivity(), shelf, reportState, id2, 0);
					} else {
						String mess = String.format(getResources().getString(R.string.report_aisle_side_error_dialog_number_text),
								aisleLabel,  firstKey, pendingObjectW, newNumber);
						showAlertDialog(getActivity(),
								getResources().getString(R.string.report_aisle_side_error_dialog_title), mess, null, null);
						// This break leaves the whole switch and skips the duplicate check below.
						break;
					}


					if (isDuplicate) {
						String mess = String.format(getResources().getString(R.string.report_aisle_side_error_dialog_number_text),
								aisleLabel,  firstKey, pendingObjectW, newNumber);
						showAlertDialog(getActivity(),
								getResources().getString(R.string.report_aisle_side_error_dialog_title), mess, null, null);
					} else {
						showChangeLocationDialog();
					}
				}
				break;
			case 3000:
				if (nameToIdMap != null && nameToIdMap.containsKey(pendingObjectW)) {
			        int id3 = nameToIdMap.get(pendingObjectW);

					if (reportService.isWallLocationUsed(getActivity(), shelf, reportState, id3)) {
						String mess = String.format(getResources().getString(R.string.report_aisle_location_error_dialog_unnumber_text),
								firstKey, pendingObjectW);
						showAlertDialog(getActivity(),
								getResources().getString(R.string.report_aisle_location_error_dialog_title), mess, null, null);
					} else {
						showChangeLocationDialog();
					}
				}
				break;
			case 5000:
				if (nameToIdMap != null && nameToIdMap.containsKey(pendingObjectW)) {
			        int id4 = nameToIdMap.get(pendingObjectW);

					if (reportService.isDisplayLocationUsed(getActivity(), shelf, reportState, id4)) {
						String mess = String.format(getResources().getString(R.string.report_aisle_location_error_dialog_unnumber_text),
								firstKey, pendingObjectW);
						showAlertDialog(getActivity(),
								getResources().getString(R.string.report_aisle_location_error_dialog_title), mess, null, null);
					} else {
						showChangeLocationDialog();
					}
				}
				break;
			}
		}
	};
	
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
		}
	};
	
	Resources res = getResources();
	
	switch (reportType) {
	case 2000:

		
		String chmessage = String.format(res.getString(R.string.report_dialog_change_unnumbered_aisle_header), aisleName,  firstKey, aisleLabel,currentBothSides);
		String checkBoxtext = "";
		String chtitle="";
		if(displayOptionA){
			 checkBoxtext = getResources().getString(R.string.report_dialog_aisle_unnum_side_txt);
			 chtitle = String.format(res.getString(R.string.report_dialog_aisle_title_txt), res.getString(R.string.report_change_btn));
		}
		else{
			 checkBoxtext = getResources().getString(R.string.report_dialog_aisle_location_txt);
			 chtitle = String.format(res.getString(R.string.report_dialog_conf_location_title_txt), res.getString(R.string.report_change_btn));
		}


		// 10 identifies the change dialog to createAlertDialog. Each case turns off cancel on
		// outside touch, so the dismiss listener runs only through the dialog's own buttons.
		createAlertDialog(10, chtitle, chmessage, checkBoxtext, null, changeConfirmListener, cancelListener,
				dismissListener).setCanceledOnTouchOutside(false);
		break;
	
	case 1000:
		// Set only for numbered aisles. This dialog offers two checkboxes, one for the aisle
		// number and one for the side.
		aisleDialogShown = true;

		String chmessage3 = String.format(res.getString(R.string.report_dialog_change_numbered_aisle_header), aisleName,  firstKey, aisleLabel);
		String chtitle3 = String.format(res.getString(R.string.report_dialog_aisle_title_txt), res.getString(R.string.report_change_btn));
		String checkBoxtext1 = getResources().getString(R.string.report_dialog_aisle_txt);
		String checkBoxtext2 = getResources().getString(R.string.report_dialog_aisle_side_txt);

		createAlertDialog(10, chtitle3, chmessage3, checkBoxtext1, checkBoxtext2, changeConfirmListener,
				cancelListener, dismissListener).setCanceledOnTouchOutside(false);
		break;
	
	case 3000:
		String chmessage2 = String.format(res.getString(R.string.report_dialog_change_store_wall_header), aisleName,  firstKey);
		String chtitle2 = String.format(res.getString(R.string.report_dialog_conf_location_title_txt), res.getString(R.string.report_change_btn));
		String checkBoxtext5 = getResources().getString(R.string.report_dialog_wall_location_txt);
		createAlertDialog(10, chtitle2, chmessage2, checkBoxtext5, null, changeConfirmListener, cancelListener,
				dismissListener).setCanceledOnTouchOutside(false);
		break;
	    case 5000:

		String chmessage1 = String.format(res.getString(R.string.report_dialog_change_location_header), aisleName,  firstKey, aisleLabel);
		String chtitle1 = String.format(res.getString(R.string.report_dialog_conf_location_title_txt), res.getString(R.string.report_change_btn));
		String checkBoxtext3 = getResources().getString(R.string.report_dialog_display_location_txt);
		createAlertDialog(10, chtitle1, chmessage1, checkBoxtext3, null, changeConfirmListener, cancelListener,
				dismissListener).setCanceledOnTouchOutside(false);
        break;
	}
}
	

/**
 * Shows the delete confirmation. Confirming greys out confirmButton and moves on to
 * showConfirmDialog.
 */
public void showDeleteDialog() {
	setButtonEnabledIfVisible(deleteButton, false);
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface d) {
			confirmButton.setEnabled(true);

			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			setButtonEnabledIfVisible(deleteButton, true);
		}
	};
	DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			confirmButton.setEnabled(false);
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
			showConfirmDialog();
		}
	};
	
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	// Stays 0 for display locations (5000). Their message does not include a count.
	int count = 0;
	int total;
	int excluded;

	switch (reportType) 
	{
	case 3000:
		total = reportService.getWallCount(getActivity(), reportState, shelf);
		excluded = reportService.getExcludedWallCount(getActivity(), reportState, shelf);
		// The count shown is the remaining entries after exclusions. For example, 12 walls with 2
		// excluded gives 10.
		count = total - excluded;
		break;
		
	case 1000:
	case 2000:
		total = reportService.getAisleCount(getActivity(), shelf, reportState);
		excluded = reportService.getExcludedAisleCount(getActivity(), reportState, shelf);
		count = total - excluded;
		break;
}


	Resources res = getResources();
	switch (reportType) {
	
	case 1000:
		String message = String.format(res.getString(R.string.report_dialog_delete_header_num_text),  aisleLabel,  aisleName, firstKey, count);
		String title = String.format(res.getString(R.string.report_dialog_aisle_title_txt), res.getString(R.string.report_delete_btn));
		createAlertDialog(12, title, message, null, null, confirmListener, cancelListener, dismissListener)
				.setCanceledOnTouchOutside(false);
		break;

	case 2000:
		String message4 = String.format(res.getString(R.string.report_dialog_delete_header_unnum_text), currentBothSides, firstKey, aisleName, aisleLabel,count);
		String title4 = String.format(res.getString(R.string.report_dialog_aisle_title_txt), res.getString(R.string.report_delete_btn));
		createAlertDialog(12, title4, message4, null, null, confirmListener, cancelListener, dismissListener)
				.setCanceledOnTouchOutside(false);
		break;
	
	case 3000:
		String message2 = String.format(res.getString(R.string.report_dialog_delete_wall_header_text),  firstKey,  aisleName, count);
		String title2 = String.format(res.getString(R.string.report_dialog_conf_location_title_txt), res.getString(R.string.report_delete_btn));
		createAlertDialog(12, title2, message2, null, null, confirmListener, cancelListener, dismissListener)
				.setCanceledOnTouchOutside(false);
		break;
	
		// delete button for display
	case 5000:
		String message6 = String.format(res.getString(R.string.report_dialog_delete_display_header_text), firstKey, aisleName, aisleLabel);
		String title6 = String.format(res.getString(R.string.report_dialog_conf_location_title_txt), res.getString(R.string.report_delete_btn));
		createAlertDialog(12, title6, message6, null, null, confirmListener, cancelListener, dismissListener)
				.setCanceledOnTouchOutside(false);
		break;
	}
}


/**
 * Asks a question before changing an unnumbered aisle. Confirming opens showChangeDialog, which
 * disables changeButton again for its own dialog.
 */
public void showUnnumberedChoiceDialog() {
	setButtonEnabledIfVisible(changeButton, false);
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface d) {
			confirmButton.setEnabled(true);
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			setButtonEnabledIfVisible(changeButton, true);
		}
	};
	DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			confirmButton.setEnabled(false);
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
			showChangeDialog();
		}
	};

	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	createAlertDialog(14, getResources().getString(R.string.report_dialog_unnumbered_choice_title_txt), null,
			getResources().getString(R.string.report_delete_question), null, confirmListener, cancelListener, dismissListener)
			.setCanceledOnTouchOutside(false);
}



/**
 * Validates a value typed in the calculator popup against the range for the door type. An
 * out-of-range value beeps, shows an error and leaves the popup open. An accepted value closes the
 * popup.
 */
protected void validateShelfValue(int value, int typeofDoorFlag, int aisleNumber) {
	if (typeofDoorFlag == 1) {
		// Runs before validation, so dependent items are disabled even when the value is rejected.
		disableDependentItems(messageHelper.title);
		// With counterE = 2 and counterF = 10, a value of 0 gets the zero message, 1 gets the
		// minimum message, 11 gets the range message listing 2 and 10, and 5 is accepted. If
		// counterE is 0, then 0 is accepted.
		if (value < counterE) {
			playBeep();
			if (value == 0) {
				showErrorDialog(R.string.shelf_error_title, R.string.shelf_error_zero, null, null);
			} else {
				showErrorDialog(R.string.shelf_error_title, R.string.shelf_error_min, null, null);
			}
		} else if (value > counterF) {
			playBeep();
			Resources res = getResources();
			String message = String.format(res.getString(R.string.shelf_error_max), value);
			String subMessage1 = String.format(res.getString(R.string.shelf_error_min_value), counterE);
			String subMessage2 = String.format(res.getString(R.string.shelf_error_max_value), counterF);

			showRangeErrorDialog(getResources().getString(R.string.shelf_error_title), message,
					getResources().getString(R.string.shelf_error_acceptable_range), subMessage1, subMessage2, null, null);
		} else {


			messageView.setText(selectedCodeO);
			// adapterL starts null, so it must have been assigned before a value is accepted.
			adapterL.getPopupWindow().dismiss();
			ArrayList<String> sectionNames = new ArrayList<String>();
			sectionNames = loadSectionNames(aisleNumber, false,true);
			// flagB skips adding the section view. In that case the confirm button is enabled
			// directly instead.
			if (currentSection != null && !flagB) {
				addSectionView(currentSection.label, currentSection.varType, currentSection.description, currentSection.vardId, sectionNames, 0);
				if (activeSpinner != null) {
					// The spinner opens itself only when there is a real choice, meaning more than
					// one section name.
					if (sectionNames.size() > 1) {
						if(firstItemSelection == 11930){
							activeSpinner.performClick();
						}
					}

				}
			} else if(flagB || firstItemCode == 11960) {
				confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
				confirmButton.setEnabled(true);
			}
		}
	} else {
		// Same checks as above, but using the counterG..counterH range and the footer text instead
		// of a section view.
		if (value < counterG) {
			playBeep();
			if (value == 0) {
				showErrorDialog(R.string.shelf_error_title, R.string.shelf_error_zero, null, null);
			} else {
				showErrorDialog(R.string.shelf_error_title, R.string.shelf_error_min, null, null);
			}
		} else if (value > counterH) {
			playBeep();
			Resources res = getResources();
			String message = String.format(res.getString(R.string.shelf_error_max), value);
			String subMessage1 = String.format(res.getString(R.string.shelf_error_min_value), counterG);
			String subMessage2 = String.format(res.getString(R.string.shelf_error_max_value), counterH);
			showRangeErrorDialog(getResources().getString(R.string.shelf_error_title), message,
					getResources().getString(R.string.shelf_error_acceptable_range), subMessage1, subMessage2, null, null);

		} else {
			footerTextView.setText(selectedCodeO);
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			confirmButton.setEnabled(true);
			adapterL.getPopupWindow().dismiss();
		}
	}
}

}

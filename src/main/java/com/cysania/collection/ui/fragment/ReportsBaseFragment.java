/*
 * Base class for report screens that move, merge or delete the UPC records of a store section
 * between display locations. onCreate fills reportParams, storeCode, currentShipper,
 * currentLocation, collectionData and displayRecord, and every later method reads them, so they
 * are only usable after onCreate has run. A request goes from a confirm method to a confirmation
 * dialog or to the category grid. A grid pick goes through CategoryItemClickListener to the
 * perimeter picker, MoveConfirmListener or showUpcActionDialog. Each OK handler syncs, writes
 * through dataManager, calls ensureTaskRecord, broadcasts and calls the subclass hooks. A delete
 * that leaves no standard rows resets the shared store setup record and inserts a transmission
 * event.
 */
package com.cysania.collection.ui.fragment;

import android.widget.AdapterView;
import android.widget.TextView;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import app.adapters.LocationArrayAdapter;
import app.config.CollectionEntry;
import app.config.CollectionLine;
import app.config.DefaultValidationRule;
import app.config.FlagTable;
import app.config.RadioListItem;
import app.device.DeviceUtil;
import app.task.SummaryResult;
import app.task.ShelfSyncState;
import app.task.ShelfTileRegistry;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.task.CollectionProvider;
import com.cysania.collection.framework.task.UPCCollectionInfo;
import com.cysania.collection.util.RadioListPicker;

import scan.TextCount;
import scanner.CollectionDatabase;

import java.util.ArrayList;

public abstract class ReportsBaseFragment extends BaseDisplayCollectionScreenFragment {
	/**
	 * Set in onCreate to the TaskManager singleton; the fragment's record writes go through it.
	 */
	public TaskDataSource dataManager;
	/**
	 * Set in onCreate from getCodeLength(storeCode). It is compared with target location ids and
	 * popPresent values, and it is passed to updateDisplayLocation when the section is selected;
	 * otherwise -1 is passed in its place.
	 */
	public int currentShipper;
	/**
	 * Set in onCreate from getCollectMethodCode(storeCode). Moves into or out of this location
	 * take the perimeter or alert paths in CategoryItemClickListener.
	 */
	public int currentLocation;
	/**
	 * Tiles loaded in onCreate for this task and store. The primary tile feeds the category grid
	 * and the closing tile feeds the perimeter picker.
	 */
	public ShelfTileRegistry collectionData;
	public String storeCode;
	/**
	 * Query key for most dataManager calls. onCreate fills it from the logged-in employee and the
	 * week, task, store and task type fields.
	 */
	public TaskInfo reportParams = new TaskInfo();
	/**
	 * Holds the one open category dialog. showCategoryDialog cancels the previous one, and a grid
	 * pick cancels it.
	 */
	Dialog categoryDialog = null;
	/**
	 * Shared ShelfSyncState instance from getInstance. The perimeter picker and initReportRecord
	 * both write into it.
	 */
	private ShelfSyncState displayRecord;
	
	/**
	 * Subclass hook that marks a location as selected; finishMove and the perimeter picker call it
	 * with the target location.
	 */
	public abstract void setItemSelected(boolean selected, int location);
	
	/**
	 * Subclass hook; logMoveEvent calls it with false once its delete is done.
	 */
	public abstract void setLoading(boolean loading);
	
	/**
	 * Subclass hook that reloads the list; the merge handler passes switchTabs true, and the
	 * partial delete passes itemDeleted true.
	 */
	public abstract void refreshUpcList(final boolean switchTabs, boolean itemDeleted);

	@Override
	public void resetScanForm() {
		// The header fields are set after super so they replace the parent's values: a back arrow,
		// the store name and the store address.
		super.resetScanForm();
		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.line1Text = storeName;
		scanForm.line2Text = storeAddress;
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> list) {
		// Keeps the parent's entries but drops the reports item, then returns true.
		super.addMenuItems(list);
		removeMenuItem(R.string.menu_reports, list);
		return true;		
	}
	
	/**
	 * -1 in any of facings, unitsHigh or unitsDeep marks the UPC as unassigned. Other counts are not
	 * checked.
	 */
	public boolean isUnassigned(UPCCollectionInfo i) {
		boolean unassigned=false;
		if(i.facings == -1 || i.unitsHigh == -1 || i.unitsDeep == -1) {
			unassigned = true;
		}
		return unassigned;
	}

	/**
	 * Opens the delete path, since move is false. cannotDelete is true only when the two lists
	 * have the same size, which compares counts and not contents. For example, 3 of 3 gives true,
	 * and the OK handler deletes the section's event records. 2 of 3 gives false, and only the 2
	 * successful timestamps are deleted.
	 */
	public void confirmMoveUpcs(Context context, SummaryResult section, ArrayList<UPCCollectionInfo> successfulMoves, ArrayList<UPCCollectionInfo> moves) {
		if(successfulMoves.size()==moves.size()){
			showUpcActionDialog(false, section, true, 0, successfulMoves);
		} else {
			showUpcActionDialog(false, section, false, 0, successfulMoves);
		}
	}
	
	public void confirmMoveUpcsFromItems(Context context, ArrayList<CollectionEntry> successfulMoves,ArrayList<CollectionEntry> moves, SummaryResult section){
		// Unwraps each entry's info in list order and delegates to confirmMoveUpcs.
		ArrayList<UPCCollectionInfo> successfulMovesUpcs = new ArrayList<UPCCollectionInfo>();
		for (CollectionEntry mLineItem : successfulMoves) {
			successfulMovesUpcs.add(mLineItem.info);
		}
		ArrayList<UPCCollectionInfo> movesUpcs = new ArrayList<UPCCollectionInfo>();
		for (CollectionEntry mLineItem : moves) {
			movesUpcs.add(mLineItem.info);
		}
		confirmMoveUpcs(context,section,successfulMovesUpcs,movesUpcs);
	}
	
	/**
	 * uQty holds the distinct popPresent values of the target UPCs. The plain merge dialog is shown
	 * only if the section is selected and every target has popPresent == currentShipper. Otherwise,
	 * including an empty target list, the category picker opens.
	 */
	public void confirmMergeUpcs( Context context,final SummaryResult section, ArrayList<UPCCollectionInfo> targetUpcs,   ArrayList<UPCCollectionInfo> upcCollectionInfos) {
		// upcNumbers and timestamps are parallel lists, one entry per target. They are filled only
		// when the section is selected.
		final ArrayList <String> upcNumbers = new ArrayList<String>();
		final ArrayList <String> timestamps = new ArrayList <String>();
		ArrayList<Integer> uQty = new ArrayList<Integer>();
		if(section.selected){
			for (UPCCollectionInfo data : targetUpcs) {
				upcNumbers.add(data.upc);
				timestamps.add(String.valueOf(data.timestamp));
				if(!uQty.contains(data.popPresent)){
					uQty.add(data.popPresent);
				}
			}
			// Syncs, then sets the display location from the section's rank and count with
			// currentShipper, broadcasts, refreshes with a tab switch and ensures the task record.
			DialogInterface.OnClickListener mergeOkClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TaskManager.getInstance().performSync(getActivity(), reportParams);
					dataManager.setDisplayLocation(getActivity(), reportParams, upcNumbers, timestamps,section.rank, section.count,
							currentShipper);
					broadcastQcMvForced();
					broadcastEventUpcsMoved();
					refreshUpcList(true, false);
					dataManager.ensureTaskRecord(getActivity(), reportParams);
				}
			};
			// For example, targets whose popPresent values are {currentShipper} get the merge
			// alert. Values {currentShipper, 5} open the category picker.
			if (uQty.size()==1 && uQty.contains(currentShipper)) {
				showAlertDialogRes(R.string.moveupc_title, R.string.merge_message, mergeOkClickListener, null, null);
			} else {
				showCategoryDialog(section, targetUpcs);
			}
		}else {
			showCategoryDialog(section, targetUpcs);
		}	
	}
	
	public void confirmMergeUpcsFromItems(Context context, ArrayList<CollectionEntry> targetUpcs,   ArrayList<CollectionEntry> upcCollectionInfos,SummaryResult section){
		// Same unwrapping as confirmMoveUpcsFromItems, then delegates to confirmMergeUpcs.
		ArrayList<UPCCollectionInfo> successfulMovesUpcs = new ArrayList<UPCCollectionInfo>();
		for (CollectionEntry mLineItem : targetUpcs) {
			successfulMovesUpcs.add(mLineItem.info);
		}
		ArrayList<UPCCollectionInfo> movesUpcs = new ArrayList<UPCCollectionInfo>();
		for (CollectionEntry mLineItem : upcCollectionInfos) {
			movesUpcs.add(mLineItem.info);
		}
		confirmMergeUpcs(context, section, successfulMovesUpcs, movesUpcs);
	}
	
	public void logMoveEvent(final Context aCtx, final SummaryResult section) {
		// Deletes records matched by the selection args "event", the section rank, the week, the
		// employee, the store and the task type, which removes the whole section at once.
		TaskManager.getInstance().deleteRecords(aCtx, new String[]{"event", String.valueOf(section.rank), reportParams.weekNumber,
				reportParams.employeeId, reportParams.storeNumber, reportParams.taskType});
		dataManager.ensureTaskRecord(getActivity(), reportParams);
		setLoading(false);
	}
	
	public void logSelectedUpcs(SummaryResult section, ArrayList<UPCCollectionInfo> successfulMoves) {
		// Deletes one timestamp at a time. The two-slot args array is reused, and ensureTaskRecord
		// runs after each delete; an empty list deletes nothing and skips ensureTaskRecord.
		final ArrayList <String> timestamps = new ArrayList <String>();
		for (UPCCollectionInfo data : successfulMoves) {
			timestamps.add(String.valueOf(data.timestamp));
		}
		String[] whereArgs = new String[2];
		for (int i = 0; i < timestamps.size(); i++) {
			whereArgs[0] = getActivity().getResources().getString(R.string.upc_text_for_selection_args);
			whereArgs[1] = "" + timestamps.get(i);
			dataManager.deleteRecords(getActivity(), whereArgs);
			dataManager.ensureTaskRecord(getActivity(), reportParams);
		}
	}
	
	public void highlightInvalidLocations(final ArrayList<CollectionLine> locations) {
		for (CollectionLine line : locations) {
			// Only "NA" or "-1", in any case, are grayed in both background and text. Other lines
			// keep their colors, and earlier grayed lines are not reset.
			if (line.getValue().equalsIgnoreCase("NA") || line.getValue().equalsIgnoreCase("-1")) {
				line.setBackgroundColor(Color.LTGRAY);
				line.setTextColor(Color.LTGRAY);
			}
		}
	}
	
	// Fills the store setup record with placeholder values and saves it
	public void initReportRecord() {
		// displayRecord is the object taken from getInstance in onCreate, and the perimeter picker
		// reuses it. This overwrites reportPerimeterValue, reportStandard and the other fields the picker set.
		displayRecord.reportWeek = weekNumber;
		displayRecord.reportEmployeeId = reportParams.employeeId;
		displayRecord.reportDeviceId = DeviceUtil.getDeviceId(getActivity());
		displayRecord.reportTimestamp = System.currentTimeMillis();
		displayRecord.collectionMethod ="K"; 
		// displayType and departmentType get a boxed -1 byte.
		Byte tempByte = (byte)-1;
		displayRecord.reportDips =-1;
		displayRecord.reportDisplayInventory =-1;
		displayRecord.reportVoidCount =-1;
		displayRecord.reportFacings =-1;
		displayRecord.reportUnitsDeep =-1;
		displayRecord.reportUnitsHigh =-1;
		displayRecord.reportPerimeterValue =-1;
		displayRecord.popDetailCode =-1;
		displayRecord.displayType = tempByte;
		displayRecord.departmentType = tempByte;
		displayRecord.reportStoreNumber= storeNumber;
		// These fixed placeholders complete the record before saveStoreSetup persists it.
		displayRecord.reportStandard= 999999;
		displayRecord.displayLocation= 999999;
		displayRecord.reportUpc ="9999999";
		dataManager.saveStoreSetup(getActivity(), displayRecord);
	}
		
	final void finishMove(final int location) {
		// Marks the destination as selected through the subclass hook, then ensures the task
		// record.
		setItemSelected(true, location);
		dataManager.ensureTaskRecord(getActivity(), reportParams);
		
	}
	
	/**
	 * The `which` index in the OK handler points into the closing tile's names. The labels
	 * come from that same list, so the two stay aligned.
	 */
	private void showPerimeterPicker(final SummaryResult section, ArrayList<String> locationNames, final String title, final int shipper, final int origin) {
		// Every label starts unchecked, so the picker opens with nothing chosen.
		ArrayList<RadioListItem> items = new ArrayList<RadioListItem>();
		for (String name : locationNames) {
			RadioListItem item = new RadioListItem();
			item.setChecked(false);
			item.setLabel(name);
			items.add(item);
		}
		DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Fills the shared record from the fragment's fields. origin, which is
				// section.rank when called from showMovePerimeterDialog, becomes reportStandard.
				displayRecord.reportDeviceId = DeviceUtil.getDeviceId(getActivity());
				displayRecord.reportEmployeeId =employeeId;
				displayRecord.reportWeek = weekNumber;
				displayRecord.reportStoreNumber = storeNumber;
				displayRecord.reportStandard = origin;
				// indexOfKey looks up the chosen closing-tile name and stores the result as
				// reportPerimeterValue.
				displayRecord.reportPerimeterValue = dataManager.indexOfKey(collectionData.getClosingTile(),
						collectionData.getClosingTile().names.get(which));
				// Checks every UPC in the section, not only the targets.
				for (UPCCollectionInfo data : section.upcCollectionInfos) {
					TextCount counts = CollectionDatabase.getInstance(getActivity()).lookupUpc(data.upc, storeCode);
					int visits = counts.attributeType;
					// A UPC gets a breakout only if its rule has askPerimeter. Counts 1 to 25 use
					// FlagTable, for example count 3 uses getFlag(3). Counts of 0, below 0 or
					// above 25, for example 26, use a new DefaultValidationRule.
					if ((visits > 0 && visits <= 25 ? FlagTable.getInstance().getFlag(counts.attributeType)
							: new DefaultValidationRule()).askPerimeter) {
						dataManager.updatePerimeterBreakout(getActivity(), displayRecord, data.timestamp);
					}
				}
				// Syncs after the breakouts are written and before the location update.
				dataManager.performSync(getActivity(), reportParams);
				// A selected section passes currentShipper, and an unselected one passes -1.
				if (section.selected) {
					dataManager.updateDisplayLocation(getActivity(), reportParams, section.rank, shipper, currentShipper, currentLocation);
				}
				else {
					dataManager.updateDisplayLocation(getActivity(), reportParams, section.rank, shipper, -1, currentLocation);
				}
				dataManager.ensureTaskRecord(getActivity(), reportParams);
				setItemSelected(true, shipper);
			}
			
		};
		// No cancel listener is given, so dismissing the picker writes nothing.
		RadioListPicker.create().show(getActivity(), title, items, RadioListPicker.RadioListPickerType.SMALL, okClickListener, null, false);
	}

	/**
	 * segmentPrimary becomes the picker's shipper argument, and section.rank is stored as reportStandard.
	 */
	final void showMovePerimeterDialog(final int segmentPrimary, final SummaryResult section) {
		// Works in two steps: the picker opens only when OK is tapped on the confirmation alert.
		DialogInterface.OnClickListener detailsClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showPerimeterPicker(section, collectionData.getClosingTile().names,
						collectionData.getClosingTile().title, segmentPrimary, section.rank);
			}
		};
		showAlertDialogRes(R.string.moveto_perimeter_title, R.string.moveto_perimeter_message,
				detailsClickListener, null, null);
	}
	
	private void recordTransmission() {
		// One timestamp is used for both Start_Time and End_Time. The row has status "XMT" and
		// Transmitted false.
		long millis = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("Task_Number", taskNumber);
		values.put("IRI_Week", weekNumber);
		// The employee comes from the current login, not from reportParams.
		values.put("Emp_ID", AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId);
		values.put("Store_Number", storeNumber);
		values.put("Device_ID", DeviceUtil.getDeviceId(getActivity()));
		values.put("Start_Time", millis);
		values.put("End_Time", millis);
		values.put("Task_Event_Status", "XMT");
		values.put("Transmitted", false);
		values.put("Device_Serial_Number", DeviceUtil.getSerialNumber(getActivity()));
		values.put("Scanner_Serial_Number", DeviceUtil.getDeviceInfo(getActivity()));
		// Stored coordinates come from preferences, and an empty string is used when none is
		// saved.
		values.put("Lattitude", IRIApplication.preferences.getString("latitude", ""));
		values.put("Longitude", IRIApplication.preferences.getString("longitude", ""));
		getActivity().getContentResolver().insert(CollectionProvider.eventsUri, values);
	}

	/**
	 * Confirms a move (move true), a whole-section delete (cannotDelete true) or a delete of only
	 * successfulMoves (both false). The dialog is chosen at the bottom of this method.
	 */
	public void showUpcActionDialog(final boolean move, final SummaryResult section, final boolean cannotDelete, final int shipper,
			final ArrayList<UPCCollectionInfo> successfulMoves) {
		DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every branch syncs before it writes.
				TaskManager.getInstance().performSync(getActivity(), reportParams);
				if(move){
					if (section.selected) {
						dataManager.updateDisplayLocation(getActivity(), reportParams, section.rank, shipper, currentShipper, currentLocation);
					}
					else {
						dataManager.updateDisplayLocation(getActivity(), reportParams, section.rank, shipper, -1, currentLocation);
					}
					// Selects the target and ensures the task record before the moved and QC
					// broadcasts.
					finishMove(shipper);	
					broadcastEventUpcsMoved();
					broadcastQcMvForced();
				}else{
					if(cannotDelete){
						// Deletes all event records of the section. Unlike the other delete
						// branch, it does not refresh the list.
						logMoveEvent(getActivity(), section);
						broadcastEventUpcsDeleted();
						// When no standard rows remain, deleteTaskActivity runs on both sides of
						// initReportRecord, and recordTransmission runs after them. The
						// placeholder record is saved between the two deletes.
						int totalRows = dataManager.countStandardRows(getActivity(), reportParams);
						if (totalRows == 0) {
							dataManager.deleteTaskActivity(getActivity(), reportParams);
							initReportRecord();
							dataManager.deleteTaskActivity(getActivity(), reportParams);
							recordTransmission();
						}
						// An empty store gets the all-deleted broadcast; otherwise a forced QC
						// broadcast is sent.
						if(totalRows == 0){
							broadcastAllUpcsDeleted();
						}else{
							broadcastQcMvForced();
						}
					} else {
						// Deletes only the timestamps of successfulMoves, then refreshes with
						// itemDeleted true.
						logSelectedUpcs(section, successfulMoves);
						final int totalRows = dataManager.countStandardRows(getActivity(), reportParams);
						if (totalRows == 0) {
							dataManager.deleteTaskActivity(getActivity(), reportParams);
							initReportRecord();
							dataManager.deleteTaskActivity(getActivity(), reportParams);
							recordTransmission();
						}
						broadcastEventUpcsDeleted();
						if(totalRows == 0){
							broadcastAllUpcsDeleted();
						}else{
							broadcastQcMvForced();
						}
						refreshUpcList(false, true);
					}
				}
			}
		};
		
		if (move) {
			// The dependent-shipper message is used when the section is selected and the target is
			// currentShipper. ensureTaskRecord runs before the dialog, whether or not the user
			// confirms.
			int msgResId = section.selected && shipper == currentShipper ? R.string.movedepedentshipper_message :  R.string.moveupc_message;
			dataManager.ensureTaskRecord(getActivity(), reportParams);
			showAlertDialogRes(R.string.moveupc_title, msgResId, okClickListener, null, null);
		}
		else if (cannotDelete && section.selected) {
			showAlertDialogRes(R.string.upcdelete_title, R.string.upcdelete_message, okClickListener, null, null);
		}
		else {
			showAlertDialogRes(R.string.deleteupc_title, R.string.deleteupc_message, okClickListener, null, null);
		}
	}
	
	@Override
	public void readExtras(Intent extras) {
		// Adds nothing to the parent's handling.
		super.readExtras(extras);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = TaskManager.getInstance();
		IAuthenticationManager authenticationManager = AuthenticationManager.getInstance(getActivity());
		// Runs after super.onCreate, and the week, task and store fields are read from it. The
		// employee comes from the current login.
		reportParams.employeeId = authenticationManager.getCurrentEmployee().employeeId;
		reportParams.weekNumber = String.valueOf(weekNumber);
		reportParams.taskNumber = String.valueOf(taskNumber);
		reportParams.storeNumber = String.valueOf(storeNumber);
		reportParams.taskType = taskType;
		TaskDataSource taskManager = TaskManager.getInstance();
		// storeCode must be resolved first, because currentShipper and currentLocation are derived
		// from it.
		storeCode = taskManager.getOutletType(storeNumber);
		currentShipper = taskManager.getCodeLength(storeCode);
		currentLocation = taskManager.getCollectMethodCode(storeCode);
		collectionData = ShelfTileRegistry.getInstance(getActivity());
		collectionData.loadTiles(taskNumber, storeNumber);
		// Takes the shared instance, so changes made by other screens to the same record are
		// visible here.
		displayRecord = ShelfSyncState.getInstance();
	}
	
	public void showCategoryDialog(final SummaryResult summary, final ArrayList<UPCCollectionInfo> upcInfos) {
		// Cancels any open dialog first, so only one is tracked at a time.
		if(categoryDialog != null){
			categoryDialog.cancel();
		}
		View view = getActivity().getLayoutInflater().inflate(R.layout.categorydialog, null);
		GridView gridView = (GridView)view.findViewById(R.id.gridView);
		// A full-screen dialog with a semi-translucent window background.
		categoryDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		categoryDialog.getWindow().setBackgroundDrawableResource(R.color.semi_transluscent);
		// The grid positions follow names. The click listener reads ids at the
		// same position, so the two lists must have the same order and length.
		LocationArrayAdapter adapter = new LocationArrayAdapter(getActivity(), 0, collectionData.getPrimaryTile().names);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new CategoryItemClickListener(this, summary, upcInfos));
		categoryDialog.setContentView(view);
		categoryDialog.show();
	}

	/**
	 * Handles a tap in the category grid. position is used to index the primary tile's ids,
	 * which must match the order of the names shown.
	 */
	static class CategoryItemClickListener
	    implements AdapterView.OnItemClickListener {
	        /**
	         * Back-reference to the fragment. Its collectionData, currentLocation, currentShipper
	         * and categoryDialog are read at tap time, not when the listener is built.
	         */
	        final ReportsBaseFragment fragment;
	        final SummaryResult summary;
	        /**
	         * Raw list of target UPCs, passed unchanged to showUpcActionDialog on a plain move.
	         */
	        final ArrayList upcInfos;

	        CategoryItemClickListener(ReportsBaseFragment fragment, SummaryResult summary, ArrayList upcInfos) {
	            this.fragment = fragment;
	            this.summary = summary;
	            this.upcInfos = upcInfos;
	        }

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // Maps the tapped cell to a location id through the primary tile's ids.
	            int segmentPrimary = fragment.collectionData.getPrimaryTile().ids.get(position).intValue();
	            // Tapping the section's own location (summary.count) does nothing, and the dialog
	            // stays open.
	            if(summary.count == segmentPrimary)
	                return;
	            // Highlights the tapped cell before the dialog is cancelled.
	            TextView textView = (TextView)view.findViewById(R.id.locationData);
	            textView.setBackgroundColor(fragment.getResources().getColor(R.color.frag_header_color));
	            textView.setTextColor(fragment.getResources().getColor(R.color.white));
	            fragment.categoryDialog.cancel();
	            boolean showPerimeter = false;
	            boolean showAlert = false;
	            // Moving into the current location needs a perimeter pick when any UPC's rule has askPerimeter
	            if(segmentPrimary == fragment.currentLocation) {
	                // The routes are as follows. If the target is currentLocation and any UPC asks
	                // for a perimeter, the perimeter dialog opens. If the target is
	                // currentLocation and none asks, it is a plain move. Moving out of
	                // currentLocation to elsewhere opens a confirm alert. Any other move is plain.
	                for (UPCCollectionInfo info : summary.upcCollectionInfos) {
	                    TextCount counts = CollectionDatabase.getInstance(fragment.getActivity()).lookupUpc(info.upc, fragment.storeCode);
	                    int visits = counts.attributeType;
	                    // This is the same 1 to 25 FlagTable rule as in the perimeter picker. One
	                    // such UPC is enough.
	                    if ((visits > 0 && visits <= 25 ? FlagTable.getInstance().getFlag(counts.attributeType)
	                            : new DefaultValidationRule()).askPerimeter) {
	                        showPerimeter = true;
	                        break;
	                    }
	                }
	             } else {
	                // Reached only when the target differs from currentLocation, so the alert
	                // means a move out of currentLocation.
	                if(summary.count == fragment.currentLocation)
	                    showAlert = true;
	            }
	            if(showPerimeter)
	                fragment.showMovePerimeterDialog(segmentPrimary, summary);
	            else
	            if(showAlert) {
	                DialogInterface.OnClickListener confirmListener = new MoveConfirmListener(this, segmentPrimary);
	                // The with-shipper text is used only when the target is currentShipper and the
	                // section is selected.
	                if(segmentPrimary == fragment.currentShipper && summary.selected)
	                    fragment.showAlertDialogRes(R.string.moveupc_title, R.string.moveperimetertoshipperwithDS_message, confirmListener, null, null);
	                else
	                    fragment.showAlertDialogRes(R.string.moveupc_title, R.string.moveperimeter_message, confirmListener, null, null);
	            } else {
	                // A plain move: showUpcActionDialog with move true and the picked location as
	                // shipper.
	                fragment.showUpcActionDialog(true, summary, false, segmentPrimary, upcInfos);
	            }
	        }

		/**
		 * Confirms a move out of currentLocation with the same steps as the move branch of
		 * showUpcActionDialog: sync, location update, finishMove, then the moved and QC
		 * broadcasts.
		 */
		static class MoveConfirmListener implements DialogInterface.OnClickListener {
		    final CategoryItemClickListener listener;
		    final int segmentPrimary;

		    MoveConfirmListener(CategoryItemClickListener listener, int segmentPrimary) {
		        this.listener = listener;
		        this.segmentPrimary = segmentPrimary;
		    }

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        ReportsBaseFragment fragment = listener.fragment;
		        TaskManager.getInstance().performSync(fragment.getActivity(), fragment.reportParams);
		        if (listener.summary.selected) {
		            // A selected section passes currentShipper, and an unselected one passes -1,
		            // as in the other move handlers.
		            fragment.dataManager.updateDisplayLocation(fragment.getActivity(), fragment.reportParams, listener.summary.rank, segmentPrimary, fragment.currentShipper, fragment.currentLocation);
		        } else {
		            fragment.dataManager.updateDisplayLocation(fragment.getActivity(), fragment.reportParams, listener.summary.rank, segmentPrimary, -1, fragment.currentLocation);
		        }
		        fragment.finishMove(segmentPrimary);
		        fragment.broadcastEventUpcsMoved();
		        fragment.broadcastQcMvForced();
		    }
		}
	}
}

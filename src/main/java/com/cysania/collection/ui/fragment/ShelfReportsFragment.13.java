package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import app.camera.CategoryManager;
import app.config.PageInfo;
import app.config.ReportConfig;
import app.task.ShelfCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfRecord2;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.ui.shared.CalculatorPopup;
import app.ui.shared.FontManager;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shelf report screen. It reacts to clicks on its own views and to spinner selections, and keeps
 * the chosen side, aisle, section and location values in the fields below.
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private int reportType;
	private TaskInfo shelf;
	private TaskDataSource reportService = TaskManager.getInstance();
	private ShelfLayoutState reportState;
    private ShelfCounters currentPageG;
    private ShelfRecord2 currentSection;
	private ArrayList<Integer> collectedIds = new ArrayList<Integer>();
	private ArrayList<Integer> sectionIds = new ArrayList<Integer>();
	private ArrayList<String> sectionLabels = new ArrayList<String>();
	private ArrayList<String> aisleLabels = new ArrayList<String>();
	private LinkedHashMap<String, Integer> nameToIdMap =new LinkedHashMap<String, Integer>();

	private ArrayList<String> sideLabels = new ArrayList<String>();
	/**
	 * Every selection field starts at -1, meaning nothing chosen yet. onClick passes a null preset
	 * value to the popup while a field is still -1.
	 */
	private int aisleSelectedIndex = -1;
	private int aisleSelectedValue = -1;
	private int aisleSelectedCopy = -1, lastPosition = -1;
	private int levelSubSelection = -1, levelDetailSelection = -1;
	private int leftFilter = -1;
	private int locationSelectedValue = -1;
	private int locationSelectedCopy = -1;
	private int categorySelectedIndex = -1;
	private int backFilter = -1;
	private int categorySelectedCopy = -1;
	private int pendingIndex = -1;
	private int bottomFilter = -1;
	private int sectionSelectedCopy = -1;
	private ImageView dialogButton;
	private int selectedIndex;
	private IRITextView beforeText;
	private int counterO;
	
	private String selectedCodeO,selectedCodeP;
	
	private CalculatorPopup.InputConfirmListener dataListener = null;
	
	protected PageInfo messageHelper = new PageInfo();	
	private IRITextView titleView;
	protected CalculatorPopup adapterL=null;
	private ImageView addImageR;
	private ImageView addImageS;
	private int counterP=0;
	private String bothSideTag,bothSideDetailValue,aisleBreakTag,aisleName;
	private boolean bothTextEnabled;
	private View bothMiddleBottomView;
	private int bothSideCount=0;
	private boolean flagA=false;
	
	private int firstItemCode;
	private Button confirmButton;
	private Object firstKey, currentBothSides,aisleLabel;
	private View rootView, contentView;
	
	private LinkedHashMap<Integer, String> labelMapL = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> aisleNames = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> backAisleTags = new LinkedHashMap<Integer, String>();
	private boolean deleteMode;
	private boolean confirmPending;
	private FontManager fontManager;
	private List<ReportConfig> itemList2;
	/**
	 * Builds the menu entries in order: collection first, then the base entries, then shelf
	 * reports.
	 */
	@Override
	public boolean addMenuItems(ArrayList<Integer> list) {
		list.add(R.string.menu_collection);
    	super.addMenuItems(list);
    	addMenuEntry(com.cysania.collection.R.string.menu_shelf_reports, list);
		return true;
    }
	@SuppressLint("InflateParams")
	@Override
	public View createContentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logAppMessage(getActivity().getApplicationContext(),"", "ShelfReportsFragment","Shelf Plus report screen launched",ILogManager.LogCategory.INFO);
		// Inflated without a parent, so layout params on the root of shelf_reports_layout are not
		// applied; the SuppressLint above covers this.
		rootView = inflater.inflate(R.layout.shelf_reports_layout, null);
		// Emptied on every view creation so no entries from an earlier inflation carry over.
		pendingItems.clear();
		setupActionBarHeader();
		bindViews();
		inflateSingleSideView();
		initBothSideView();
		setupHeader(headerConfig);
		return rootView;
	}

	@Override
    public boolean handleMenuItem(int featureId) {
    	if(featureId == R.string.menu_collection) {
    		try {
    			buildRequestParams();
				Intent intent = new Intent(getActivity(), IRIShelfLocationCategoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("updatelocation", true);
				addNavigationExtras(intent);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(),"", "Store Landing",e.getMessage(),ILogManager.LogCategory.FAILURE_BOLD);
			}
			getActivity().finish();
			return true;
    	} else {
    		return super.handleMenuItem(featureId);
    	}
    }	
	/**
	 * Copies every counter that is not -1 onto the layout state. A -1 leaves that property as
	 * resetSpacing set it. A null argument changes nothing, and exceptions are logged, not
	 * rethrown.
	 */
	protected void applyFilterState(ShelfCounters data) {
    	
    	try {
    		if (data != null) {
				reportState.resetSpacing();
				if(data.getStartOffset() != -1)
					reportState.setPaddingTop(data.getStartOffset());
				if (data.getSelectedIndex() != -1)
					reportState.setPaddingBottom(data.getSelectedIndex());

				if (data.getFocusIndex() != -1)
					reportState.setMarginLeft(data.getFocusIndex());
				if (data.getPageIndex() != -1)
					reportState.setMarginTop(data.getPageIndex());

				if (data.getItemCount() != -1)
					reportState.setMarginBottom(data.getItemCount());
				if (data.getGroupId() != -1)
					reportState.setBorderWidth(data.getGroupId());
	            if (data.getRowCount() != -1)
					reportState.setBorderStyle(data.getRowCount());

				if (data.getMode() != -1)
	            	reportState.setFontSize(data.getMode());
	            if (data.getColumnCount() != -1)
					reportState.setFontWeight(data.getColumnCount());
                if (data.getStatus() != -1)
					reportState.setTextAlign(data.getStatus());

				if (data.getSortOrder() != -1)
	            	reportState.setLineHeight(data.getSortOrder());

				if (data.getLevel() != -1)
					reportState.setLetterSpacing(data.getLevel());
	            if (data.getMaxValue() != -1)
					reportState.setZIndex(data.getMaxValue());
				if (data.getMinValue() != -1)
					reportState.setOpacity(data.getMinValue());

	            if (data.getFlags() != -1)
					reportState.setFlags(data.getFlags());
	        }
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "","ShelfReportsFragment",e.getMessage(),ILogManager.LogCategory.ERROR);
		}
    }
	
	/**
	 * Returns true only when a confirm dialog was shown. A pending count of 0 finishes this screen
	 * and opens the location screen instead.
	 */
	public boolean checkSignoffAndExit() {
		boolean ret = false;
		buildRequestParams();
		int result = reportService.checkPendingTasks(getActivity(), shelf);
		if (result == 0) {
			getActivity().finish();
			openLocationScreen();
		} else {
			// Without a category selection the static QC-pending flag is cleared first, so only
			// the signoff dialog can appear. The change stays visible to every other user of
			// CategoryManager.
			if(!CategoryManager.hasSelection)
				CategoryManager.qcPending = false;
			if (CategoryManager.qcPending) {
				ret = true;
				showConfirmDialog(R.string.qualitycheck,R.string.perform_qc_msg);
			} else if (CategoryManager.qcFailed) {
				ret = true;
				showConfirmDialog(R.string.collection_signoff_title, R.string.perform_signoff_msg);
			}
		}
		return ret;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles request code 0 only, and only when the result is -1 (Activity.RESULT_OK).
		if (requestCode == 0) {
			if (resultCode == -1){
				if (reportType == 1000) {
					if(bothTextEnabled){
						// For report type 1000 aisleLabel holds a string, compared with the "both"
						// text. For types 2000 and 5000 it is cast to int, so there it must hold
						// an Integer.
						if(aisleLabel.equals(getResources().getString(R.string.report_both_text))){
							String selectedTag = extractSelectionPart(bothSideTag, true);
							// Tag parts must be numeric; Integer.parseInt throws
							// NumberFormatException otherwise, and nothing in this method catches
							// it.
							if (Integer.parseInt(selectedTag) == 6100) {
				        		reportState.setPaddingRight(6100);
				            } else if (Integer.parseInt(selectedTag) == 6200) {
				            	reportState.setPaddingRight(6200);
				            }
							// This last call decides the stored padding-right, so any numeric tag
							// part is saved, not only 6100 or 6200.
							reportState.setPaddingRight(Integer.parseInt(selectedTag));
							reportService.saveLayoutState(getActivity(), shelf,  reportState);
				        }
					}
					else
					{
						if(null != nameToIdMap && nameToIdMap.containsKey(aisleLabel))
						{
						   int code = nameToIdMap.get(aisleLabel);
						   reportState.setPaddingRight(code);
						   reportService.saveLayoutState(getActivity(), shelf,  reportState);
						}
						
					}
					// Either count being zero resets the panels. Otherwise counts are refreshed
					// and the spinner reloads at the label's index, which is -1 when the label is
					// absent.
					if (countCollected() == 0) 	{
			 			resetPanels(true);

					} else {
						if(getCollectedCount() == 0){
							resetPanels(true);
						}
						else{
							showUpcCounts(reportType,(Object)aisleName,false);  
							selectedIndex=sectionLabels.indexOf(aisleLabel);
							// firstKey must hold an Integer here; the cast throws
							// ClassCastException for any other type.
							loadSecondSpinner(reportType, (int) firstKey,true);
						}
						
					}
	             } else if (reportType == 2000) {
	            	 if(bothTextEnabled){
	            		 if(currentBothSides.equals(getResources().getString(R.string.report_both_text))){
							String selectedTag = extractSelectionPart(bothSideTag, true);
							if (Integer.parseInt(selectedTag) == 7100)
				        		reportState.setPaddingRight(7100);
				            else if (Integer.parseInt(selectedTag) == 7200)
				            	reportState.setPaddingRight(7200);
							reportState.setPaddingRight(Integer.parseInt(selectedTag));
							reportService.saveLayoutState(getActivity(), shelf,  reportState);						   
				        }
					}
					else{
						
						if(null != nameToIdMap && nameToIdMap.containsKey(currentBothSides))
						{
						   int code = nameToIdMap.get(currentBothSides);
						   reportState.setPaddingRight(code);
						   reportService.saveLayoutState(getActivity(), shelf,  reportState);
						}
						
					}
					if (countCollected() == 0) 	{
			 			resetPanels(true);	
					} else {
						if(getCollectedCount() == 0)
							resetPanels(true);
						else{							
							showUpcCounts(reportType,(Object)aisleName,false);  
							selectedIndex = aisleLabels.indexOf(currentBothSides);
							loadThirdSpinner(reportType,(int)aisleLabel,true);
						}
						
						
					}
	             } else if (reportType == 3000) {
				        // For type 3000 nothing is saved or refreshed unless firstKey is a known
				        // name.
				        if(null != nameToIdMap && nameToIdMap.containsKey(firstKey))
						{
				  		   reportService.saveLayoutState(getActivity(), shelf,  reportState);
							if (countCollected() == 0) 	{
					 			resetPanels(true);
							} else {
								if(getCollectedCount() == 0)
									resetPanels(true);
								else{
									showUpcCounts(reportType,(Object)aisleName,false);							
									selectedIndex=sideLabels.indexOf(firstKey);
									loadSpinnerForMode(reportType, true);							
									
								}								
								
							}
						}
	             } else if (reportType == 5000) {
	            	// Type 5000 saves unconditionally. aisleLabel is looked up in the integer list
	            	// sectionIds, so it must be an Integer.
	            	reportService.saveLayoutState(getActivity(), shelf,  reportState);
	            	if (countCollected() == 0) 	{
			 			resetPanels(true);
					} else {
						if(getCollectedCount() == 0)
							resetPanels(true);
						else{
							 showUpcCounts(reportType,(Object)aisleName,false);                            
		                     selectedIndex=sectionIds.indexOf(aisleLabel);
		                     loadSecondSpinner(reportType,(int)aisleLabel,true);
							
						}						
						
					}
				}
			}
	    }
	}
	
		@Override
		public void onClick(View view) {
			String selectedValue = null;
	    	switch (view.getId()) {
	    	   case 11160:
	    	   case 14825:
	    	   case 15490:
	    	   case 15995:
	    		   if (view.getId() == 14825) {
	    			   if (levelDetailSelection != -1)
	    				   selectedValue = String.valueOf(levelDetailSelection);
	    		   } else if (view.getId() == 15490) {
	    			   if (locationSelectedCopy != -1)
	    				   selectedValue = String.valueOf(locationSelectedCopy);
	    		   } else if (view.getId() == 11160) {
	    			   if (aisleSelectedCopy != -1)
	    				   selectedValue = String.valueOf(aisleSelectedCopy);
	    		   } else if (view.getId() == 15995) {
	    			   if (categorySelectedCopy != -1)
	    				   selectedValue = String.valueOf(categorySelectedCopy);
	    		   }
	    		   showPopup((String) view.getTag(), selectedValue, addImageR, view.getId(), 1);
	    		   break;
	    	   case 16910:
	    		   // selectedValue is still null at this point, so an unset section passes null.
	    		   showPopup((String) view.getTag(), sectionSelectedCopy != -1 ? String.valueOf(sectionSelectedCopy) : selectedValue, addImageS, view.getId(), 2);
	    		   break;
	    	   case 11800:
	    	   case R.id.shelfReportBothAisleBreak:
	    		   aisleBreakTag=(String) view.getTag();
	    		   selectAisleBreak(view);
	    		   break;
	    	   case R.id.shelfReportBothSideDetailView:
	    		   bothSideTag=(String) view.getTag();
	    		   String bothSideValue=extractSelectionPart(bothSideTag, false);
	    		   bothSideDetailValue=extractSelectionPart(bothSideTag, true);
	    		   toggleSectionHighlight(view, true, bothSideValue);
	    		break;
	        case R.id.shelfReportSingleSideDetailView:	        	
	        	this.selectedCodeP=(String) view.getTag();
	        	toggleSectionHighlight(view, false, extractSelectedValue());
				break;
	        // The tag has the form "label:number". The number becomes padding-top, and the
	        // counters are reloaded with it before the details screen opens.
	        case R.id.storesGrpIndicator:
	        	selectedValue=extractValueAfterColon((String) view.getTag());
	        	reportState.setPaddingTop(Integer.parseInt(selectedValue));
	        	currentPageG=null;
				currentPageG = new ShelfCounters();
				currentPageG =reportService.loadCounters(getActivity().getApplicationContext(), shelf, reportState); 
				applyFilterState(currentPageG);
				openDetailsScreen();
	        	break;
	        case R.id.storesGrpIndicatorForBoth:	        	
	        	// With the both-sides text off, this click does nothing.
	        	if(bothTextEnabled)
	        	{
	        		String originalTag = (String) view.getTag();
	        		 selectedValue = extractSelectionPart(originalTag, true);
		        	 if (Integer.parseInt(selectedValue) == 6100)
		        		 reportState.setPaddingRight(6100);
		             else if (Integer.parseInt(selectedValue) == 6200)
		            	 reportState.setPaddingRight(6200);
		        	        		
	        		// The tag carries two parts: the true part picks the side, and the false part
	        		// is the section number used as padding-top.
	        		selectedValue=extractSelectionPart(originalTag, false);	        		
	        		reportState.setPaddingTop(Integer.parseInt(selectedValue));
	        		currentPageG=null;
					currentPageG = new ShelfCounters();
					currentPageG =reportService.loadCounters(getActivity().getApplicationContext(), shelf, reportState); 
					applyFilterState(currentPageG);
					openDetailsScreen();
	        	}
	        	
	        	break;	        	
	        case R.id.sideOrLocationChangeButton:
	        	if (reportType == 2000)
				{
					showUnnumberedChoiceDialog();
				}
				else
				{
					showChangeDialog();
				}
	        	
				break;
	        case R.id.sideOrLocationDeleteButton:
				// While a confirmation is pending, the delete goes straight to confirmation for
				// the selected key. Otherwise the delete dialog opens first.
				if(confirmPending)
				{
					// false marks a side or location delete; the section delete below sets true.
					deleteMode=false;
					showDeleteConfirmation(findKeyByValue(getSelectedKey(), labelMapL),0);
				}
				else{
				    showDeleteDialog();	
				}
				
				break;
				
			case R.id.reportSectionAddButton:
				if(bothTextEnabled)
				{
					String strValue = extractSelectionPart(bothSideTag, true);
					if (reportType == 1000) {
			        		if (Integer.parseInt(strValue) == 6100)
			        		reportState.setPaddingRight(6100);
			               else if (Integer.parseInt(strValue) == 6200)
			            	reportState.setPaddingRight(6200);
					 }
					if (reportType == 2000) {
						if (Integer.parseInt(strValue) == 7100)
			        		reportState.setPaddingRight(7100);
			            else if (Integer.parseInt(strValue) == 7200)
			            	reportState.setPaddingRight(7200);
					 }
						showAddSectionDialog2(extractSelectionPart(bothSideTag, false));
					
				}
				else
				{
					showAddSectionDialog2(extractSelectedValue());
				}
		    break;
			case R.id.reportSectionChangeButton:
				
				flagA=false;
				if(bothTextEnabled)
				{
					 String strValue = extractSelectionPart(bothSideTag, true);
					 if (reportType == 1000) {
						  if (Integer.parseInt(strValue) == 6100)
		        				reportState.setPaddingRight(6100);
		            		else if (Integer.parseInt(strValue) == 6200)
		            			reportState.setPaddingRight(6200);
					 }
					 if (reportType == 2000) {
						 if (Integer.parseInt(strValue) == 7100)
		        				reportState.setPaddingRight(7100);
		            		else if (Integer.parseInt(strValue) == 7200)
		            			reportState.setPaddingRight(7200);
					 }
					 String strValue1 = extractSelectionPart(bothSideTag, false);
					 int code1=Integer.parseInt(strValue1);	
					 reportState.setPaddingTop(code1);
					 currentPageG = null;
                     currentPageG = reportService.loadCounters(getActivity().getApplicationContext(), shelf, reportState);
                     
                     loadSectionNames(10100,false,true);
                     // On the both-sides path, visible counters with no current section end the
                     // click with no dialog. The single-side path shows showChangeError in the
                     // same case.
                     if(currentPageG.isVisible() && currentSection == null) {
                    	 break;
                     }
                     if(currentSection == null && currentPageG.isVisible()) {
                     	 if(currentSection == null)
                     		 showChangeError(strValue1);
                     }else {
                     	showChangeSectionDialog2(strValue1);
                     }		    	
					
				}
				else
				{	
					 String strValue1 = extractSelectedValue();
					 int code1=Integer.parseInt(strValue1);	
					 reportState.setPaddingTop(code1);
					 currentPageG = null;
                     currentPageG = reportService.loadCounters(getActivity().getApplicationContext(), shelf, reportState);
                     
                     loadSectionNames(10100,false,true);
                     if(currentSection == null && currentPageG.isVisible()) {
                     	 if(currentSection == null)
                     		 showChangeError(strValue1);
                     }else {
                     	showChangeSectionDialog2(strValue1);
                     }
				}
			
			break;	
			
			case R.id.reportSectionDeleteButton :
				
				if(confirmPending){
					deleteMode=true;
					if(bothTextEnabled)
					{
						String strValue = extractSelectionPart(aisleBreakTag, true);
						// 6100 and 7100 look the key up in aisleNames and confirm with type 1;
						// 6200 and 7200 use backAisleTags with type 2. Any other value shows
						// nothing.
						if (Integer.parseInt(strValue) == 6100 || Integer.parseInt(strValue) == 7100) {
							int mapKey = findKeyByValue(getSelectedKey(), aisleNames);
							reportState.setPaddingRight(Integer.parseInt(strValue));
							showDeleteConfirmation(mapKey,1);
						} else if (Integer.parseInt(strValue) == 6200 || Integer.parseInt(strValue) == 7200) 
						{
							int mapKey = findKeyByValue(getSelectedKey(), backAisleTags);
							reportState.setPaddingRight(Integer.parseInt(strValue));
							showDeleteConfirmation(mapKey,2);
							
						} 
						
					}
					else
					{
						int mapKey = findKeyByValue(getSelectedKey(), labelMapL);
						showDeleteConfirmation(mapKey,0);
					}
					
				 }
				 else
				{
					 if(bothTextEnabled)
					 {
						 String strValue = extractSelectionPart(bothSideTag, true);
						 if (reportType == 1000) {
			        			if (Integer.parseInt(strValue) == 6100)
			        				reportState.setPaddingRight(6100);
			                    else if (Integer.parseInt(strValue) == 6200)
			            			reportState.setPaddingRight(6200);
						 }
						 if (reportType == 2000) {
							 if (Integer.parseInt(strValue) == 7100)
		        				reportState.setPaddingRight(7100);
						      else if (Integer.parseInt(strValue) == 7200)
						        reportState.setPaddingRight(7200);
						 }
							 showDeleteSectionDialog(extractSelectionPart(bothSideTag, false));
						
					 }
					 else{
						 showDeleteSectionDialog(extractSelectedValue());
					 }
					 
				 }
				break;
			case R.id.shelf_dialog_btn :
				   showPopup(getResources().getString(R.string.report_change_btn)+" "+getResources().getString(R.string.report_dialog_aisle_header_txt),String.valueOf(counterO),dialogButton, view.getId(),0);   
				break;
			default:
				break;
	    }
	}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
				// Set on every creation of this fragment. The flag is static, so it affects every
				// other user of CategoryManager as well.
				CategoryManager.autoRecollect=true;
			dataListener = new CalculatorPopup.InputConfirmListener() {
				@Override
				public void onInputConfirmed(Object provider, String value) {
					messageHelper = (PageInfo)provider;
					selectedCodeO=value;
					if(messageHelper.pageCount==0)
						validateSectionValue(Integer.parseInt(value));
					else{
						validateShelfValue(Integer.parseInt(value),messageHelper.pageCount,messageHelper.pageNumber);
					    updateSelectionState(Integer.parseInt(value),messageHelper.pageNumber);
					}
				}
			};
		}
	//Method to update selected index values
		protected void updateSelectionState(int value, int pageNumber) {
				if (pageNumber == 14825) {
					lastPosition = -1;
					levelSubSelection = value;
					levelDetailSelection = value;
				} else if (pageNumber == 11160) {
					aisleSelectedIndex = -1;
					aisleSelectedValue = value;
					aisleSelectedCopy = value;
				} else if (pageNumber == 15490) {
					leftFilter = -1;
					locationSelectedValue = value;
					locationSelectedCopy = value;
				} else if (pageNumber == 15995) {
					categorySelectedIndex = -1;
					backFilter = value;
					categorySelectedCopy = value;
				} else if (pageNumber == 16910) {
					pendingIndex = -1;
					bottomFilter = value;
					sectionSelectedCopy = value;
					 confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
					 confirmButton.setEnabled(true);
				}
			}
		@Override
		public void onDestroy() {
			// A popup still showing when the fragment is destroyed is dismissed first, so its
			// window does not outlive the activity.
			if (null != adapterL
					&& null != adapterL.getPopupWindow()
					&& adapterL.getPopupWindow().isShowing()) {
				adapterL.getPopupWindow().dismiss();
			}
			super.onDestroy();
		}

}

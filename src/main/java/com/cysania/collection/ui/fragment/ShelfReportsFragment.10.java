package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.ReportState;
import app.task.ShelfCursor;
import data.ShelfDataManager;
import app.task.ShelfExtendedCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfRecord2;
import app.task.TaskInfo;
import flags.CollectionFlags;
import app.ui.shared.CalculatorPopup;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRITextView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener,AdapterView.OnItemSelectedListener 
{
	protected CalculatorPopup calculatorPopup = null;
	
	private int reportType;
	
	private ShelfExtendedCounters reportService = ShelfDataManager.getInstance();
	
	private LinearLayout headerLayout;

	private IRITextView headerTextView;

	private LinearLayout footerLayout;

	private LinearLayout bottomLayout;

	private View contentView;

	private LinearLayout aisleContainer;

	private LinearLayout sectionLayout;

	private IRITextView reportTitleView;

	private IRITextView countView;

	private IRITextView aisleTextView;

	private IRITextView sideTextView;

	private IRITextView locationTextView;

	private IRITextView statusTextView;

	private TaskInfo shelf;

	private ReportState reportState;

	private ShelfLayoutState layoutState;

	private String aisleName;

	private Object aisleLabel;

	private int lastPosition = -1;

	private Object firstKey, currentBothSides;

	private List<ShelfRecord2> shelfRecords;

	private boolean displayOptionB;

	private ArrayList<Integer> sectionIds=new ArrayList<Integer>();
	private ArrayList<Integer> intListW=new ArrayList<Integer>();
	
	private ArrayList<Integer> aisleIds2=new ArrayList<Integer>();
	private ArrayList<Integer> intListA=new ArrayList<Integer>();
	
	private ArrayList<String> labelListB=new ArrayList<String>();
	
	private ArrayList<Integer> sectionIds2;
	
	private ArrayList<Integer> fixedHeights=new ArrayList<Integer>();
	
	private ArrayList<Integer> collectedPositions;
	
	private ArrayList<Integer> intListD=new ArrayList<Integer>();
	
	private ArrayList<Integer> positionIndices=new ArrayList<Integer>();
	
	private LinearLayout leftContainer;
	
	private LinearLayout bothRightView;
	
	private LinearLayout bothLeftView;

	private boolean hidden;
	
	private int  desiredHeight = -1;
	
	private int addedCount = 0;
	
	private LinkedHashMap<String, Integer> codeToIndexF=new LinkedHashMap<String, Integer>();
	
	private LinkedHashMap<Integer, String> codeToName=new LinkedHashMap<Integer, String>();
	
	private LinkedHashMap<String, Integer> codeToIndexI=new LinkedHashMap<String, Integer>();

	
    private void showConfirmDialog() 
    {
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				hideReportStatus = true;
				signoffRequired = true;
				List<ShelfCursor> pendingRecords = new ArrayList<ShelfCursor>();
	    		
				// Cursors are collected before the sections are deleted or recollected, so
				// pendingItems holds the records as they were when the user confirmed.
				pendingRecords = reportService.getReportCursors(getActivity(), shelf, reportState);
	    		pendingItems.addAll(pendingRecords);
	    		reportPending = true;
	    		CollectionFlags.qcPending = true;
				CollectionFlags.recollectPending = true;
	    	
				// The report types handled are 1000, 2000, 3000 and 5000; any other value skips
				// straight to resetPanels. displayOptionB selects the delete path, otherwise the
				// sections are recollected and the section screen is opened.
				switch (reportType) {
				case 1000:
				if (displayOptionB) 
				{
					reportService.deleteSideSections(getActivity(), shelf,reportState);
					// When no sections are left, the shelf is completed and a task event is saved,
					// timed from before createCollectionRecord to after completeShelf.
					if (reportService.getSectionCount(getActivity(), shelf) == 0) 
					{   
					    CollectionFlags.forceRefresh = true;
						long startTime = System.currentTimeMillis();
						createCollectionRecord(startTime);
						reportService.completeShelf(getActivity(), shelf);
						long endTime = System.currentTimeMillis();
						dataStore.saveTaskEvent(getActivity(), shelf,
							startTime, endTime, true, "XMT",
							IRIApplication.preferences.getString("latitude", ""),
							IRIApplication.preferences.getString("longitude", ""));
					}
					// The side count is read after completeShelf here. With no sides left, the
					// activity finishes and the location screen opens.
					if (reportService.getSideCount(getActivity(),shelf) == 0) 
					{
						resetPanels(true);
						getActivity().finish();
						openLocationScreen();
					}
				} else 
				{
					try {
						reportService.recollectSideSections(getActivity(),shelf, reportState);
						CollectionFlags.qcPending = true;
						CollectionFlags.recollectPending = true;
						
						openSectionScreen(1, true, 3);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.logAppMessage(
								getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
						Toast.makeText(getActivity(),"Section screen launched failed!!! ",Toast.LENGTH_LONG).show();
					}
				}
					break;
				case 2000:
						if (displayOptionB) 
						{
							reportService.deleteSideSections(getActivity(), shelf,reportState);
							// Unlike type 1000, the side count is taken right after deletion and
							// before completeShelf. That snapshot decides between leaving the
							// screen and updating the shelf status.
							int sideCount = reportService.getSideCount(getActivity(), shelf);
							
							if (reportService.getSectionCount(getActivity(), shelf) == 0) {
								CollectionFlags.forceRefresh = true;
								long startTime = System.currentTimeMillis();
								createCollectionRecord(startTime);
								reportService.completeShelf(getActivity(), shelf);
								long endTime = System.currentTimeMillis();
								dataStore.saveTaskEvent(getActivity(), shelf,
									startTime, endTime, true, "XMT",
									IRIApplication.preferences.getString("latitude", ""),
									IRIApplication.preferences.getString("longitude", ""));
							}
							if (sideCount == 0) {
								resetPanels(true);
								getActivity().finish();
								openLocationScreen();
							} else 
							{
								reportService.updateShelfStatus(getActivity(),shelf, reportState);
							}
						} else 
						{
							try 
						    {
							   reportService.recollectSideSections(getActivity(),shelf, reportState);
							   openSectionScreen(1, true, 3);
							} catch (Exception e) 
							{
								e.printStackTrace();
								LogUtil.logAppMessage(
										getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
								Toast.makeText(getActivity(),"Section screen launched failed!!! ",Toast.LENGTH_LONG).show();
							}
						}				
				    	   break;
					case 3000:
						// Types 3000 and 5000 update location sections on both paths instead of
						// deleting or recollecting side sections.
						if (displayOptionB) 
						{
							reportService.updateLocationSections(getActivity(), shelf,reportState);
							
							if (reportService.getSectionCount(getActivity(), shelf) == 0) {
								CollectionFlags.forceRefresh = true;
								long startTime = System.currentTimeMillis();
								createCollectionRecord(startTime);
								reportService.completeShelf(getActivity(), shelf);
								long endTime = System.currentTimeMillis();
								dataStore.saveTaskEvent(getActivity(), shelf,
									startTime, endTime, true, "XMT",
									IRIApplication.preferences.getString("latitude", ""),
									IRIApplication.preferences.getString("longitude", ""));
							}
							if (reportService.getSideCount(getActivity(), shelf) == 0) {
								resetPanels(true);
								getActivity().finish();
								openLocationScreen();
							}
						} else 
						{
							try 
							{
						      reportService.updateLocationSections(getActivity(),shelf, reportState);
							  openSectionScreen(1, true, 3);
							}catch (Exception e) 
							{
								e.printStackTrace();
								LogUtil.logAppMessage(
										getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
								Toast.makeText(getActivity(),"Section screen launched failed!!! ",Toast.LENGTH_LONG).show();
							}
						}
					break;
					case 5000:
						  if (displayOptionB) 
							{
							    reportService.updateLocationSections(getActivity(), shelf,reportState);
							    	
								// Type 5000 completes the shelf without setting
								// CollectionFlags.forceRefresh.
								if (reportService.getSectionCount(getActivity(), shelf) == 0) 
								{
									long startTime = System.currentTimeMillis();
									createCollectionRecord(startTime);
									reportService.completeShelf(getActivity(), shelf);
									long endTime = System.currentTimeMillis();
									dataStore.saveTaskEvent(getActivity(), shelf,
										startTime, endTime, true, "XMT",
										IRIApplication.preferences.getString("latitude", ""),
										IRIApplication.preferences.getString("longitude", ""));
								}
								if (reportService.getSideCount(getActivity(), shelf) == 0) 
								{
									resetPanels(true);
									getActivity().finish();
									openLocationScreen();
								} else 
								{
									reportService.updateShelfStatus(getActivity(),shelf, reportState);
								}
									
						} else 
						{
							try {
								reportService.updateLocationSections(getActivity(),shelf, reportState);
								openSectionScreen(1, true, 3);
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.logAppMessage(
										getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
								Toast.makeText(getActivity(),
										"Section screen launched failed!!! ",
										Toast.LENGTH_LONG).show();
							}
						}
					break;
				}
	    		
				// This runs for every report type after the switch, even when the activity has
				// already been finished above.
				if (displayOptionB) 
				{
					resetPanels(true);
					
				} else 
				{
					resetPanels(false);
				}
				
			}
		};

		// Cancelling only closes the dialog; no flags or data are touched.
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		
		// Title and message stay empty if reportType is none of the four handled values.
		String title = "";
		String message = "";
	
		
		
		if (displayOptionB) {
		    switch (reportType) 
		    {
			case 1000:
			case 2000:
				 title = String.format(getResources().getString(R.string.report_dialog_aisle_title_txt),getResources().getString(R.string.report_delete_btn));
				 message = getResources().getString(R.string.report_dialog_conf_side_txt);
				 break;
			case 3000:
			case 5000:
				 title = String.format(getResources().getString(R.string.report_dialog_conf_location_title_txt),getResources().getString(R.string.report_delete_btn));
				 message =getResources().getString(R.string.report_dialog_conf_txt);;
				 break;
			}
		    // Dialog id 13 is used for the delete confirmation and 15 for the recollect one.
		    // Touching outside does not dismiss either dialog.
		    createAlertDialog(13, title,message, null, null, confirmListener, cancelListener, null).setCanceledOnTouchOutside(false);
		    
		} else 
		{
			switch (reportType) 
		    {
			case 1000:
			case 2000:
				 title = String.format(getResources().getString(R.string.report_dialog_aisle_title_txt),getResources().getString(R.string.report_delete_btn));
				 message = getResources().getString(R.string.report_dialog_conf_recollect_side_txt);
				 break;
			case 3000:
			case 5000:
				 title = String.format(getResources().getString(R.string.report_dialog_conf_location_title_txt),getResources().getString(R.string.report_delete_btn));
				 message =getResources().getString(R.string.report_dialog_conf_recollect_txt);;
				 break;
			}
		    createAlertDialog(15, title, message,null, null, confirmListener, cancelListener, null).setCanceledOnTouchOutside(false);
		
		}
		
		
	}
	
	

	/**
	 * Shows why the position of the current aisle or location cannot be changed.
	 *
	 * @param errorString
	 */

	private void showChangeError(String errorString) 
	{
		
  	      // Each format string takes its arguments in a different order and count, so the
  	      // arguments here must stay matched to their resource.
  	      switch (reportType) 
  	      {
	  		  case 1000:
	  		  {
	  			String message = String.format(getResources().getString(R.string.report_dialog_canot_change_aisle_pos),aisleLabel, aisleName, firstKey, errorString);
	  			showAlertDialog(getActivity(),
	  					getResources().getString(R.string.report_aisle_side_error_dialog_title), message, null, null);
	  			break;
	  		  }
	  		  case 2000:
	  		  {
	  			String message = String.format(getResources().getString(R.string.report_dialog_canot_change_unnum_aisle_pos),currentBothSides, firstKey, aisleName, aisleLabel, errorString);
	  			showAlertDialog(getActivity(),getResources().getString(R.string.report_aisle_side_error_dialog_title), message, null, null);
	  			break;
	  		  }
	  		  case 3000:
	  		  {
	  			String message = String.format(getResources().getString(R.string.report_dialog_canot_change_wall_location_pos),firstKey, errorString);
	  			showAlertDialog(getActivity(),getResources().getString(R.string.report_aisle_location_error_dialog_title), message, null, null);
	  			break;
	  		  }
	  		  case 5000:
	  		  {
	  			String message = String.format(getResources().getString(R.string.report_dialog_canot_change_display_location_pos),firstKey, aisleLabel, errorString);
	  			showAlertDialog(getActivity(),getResources().getString(R.string.report_aisle_location_error_dialog_title), message, null, null);
	  			break;
	  		  }
	  	   }
		
	}

	
	
	/**
	 * method to clearViewTags
	 */


	private void clearViewTags() 
    {
    	// The tag map and addedCount are reset together; removeViewByTag keeps them in step one
    	// view at a time.
    	codeToIndexI.clear();
    	codeToName.clear();
    	addedCount = 0;
    }
	
	
	/**
	 * Hides the header, footer and bottom layouts if they are visible.
	 */
	private void hideHeaderViews() 
	{
		if (headerLayout != null) 
		{
			if (headerLayout.getVisibility() == View.VISIBLE) 
			{
				// INVISIBLE keeps the layouts' space, so the rest of the screen does not shift.
				headerLayout.setVisibility(View.INVISIBLE);
			}
		}

		if (footerLayout != null) 
		{
			if (footerLayout.getVisibility() == View.VISIBLE) 
			{
				footerLayout.setVisibility(View.INVISIBLE);
			}
		}

		if (bottomLayout != null) 
		{
			if (bottomLayout.getVisibility() == View.VISIBLE) 
			{
				bottomLayout.setVisibility(View.INVISIBLE);
			}
		}

	}
	
	
	private void clearHeightLists() 
	{
		if (intListD != null) 
		{
			intListD.clear();
		}
		if (fixedHeights != null) 
		{
			fixedHeights.clear();
		}
		if (positionIndices != null) 
		{
			positionIndices.clear();
		}
	}
	
	
	/**
	 * findViewWithTag searches the whole subtree, so the view is removed from its own parent,
	 * which may be nested below aisleContainer.
	 */
	private void removeViewByTag(String key) 
	{
		View view = aisleContainer.findViewWithTag(key);
		if (view != null) 
		{	((ViewGroup) view.getParent()).removeView(view);
			codeToIndexI.remove(key);
		    addedCount--;
		}
	    
		aisleContainer.refreshDrawableState();
		
	}
	
	
	private void clearCollectedLists() 
	{
		// sectionIds2 and collectedPositions are not created at declaration, so they are cleared
		// only once both exist.
		if (sectionIds2 != null && collectedPositions != null) 
		{
	       	sectionIds2.clear();
		    collectedPositions.clear();
		}
		
	}
	
	/**
	 * The layout is inflated without a parent, because the dialog supplies the container.
	 */
	@SuppressLint("InflateParams")
	private AlertDialog showProgressDialog(Context context,int msgId) 
	{
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertLayout = inflater.inflate(R.layout.timesheet_progress_dialog,	null);
		TextView alertMesgTv = (TextView) alertLayout.findViewById(R.id.processingTTTextView);
		alertMesgTv.setText(getString(msgId));
		builder.setView(alertLayout);
		alert = builder.create();
		// The dialog cannot be cancelled by the user, so the caller must dismiss the returned
		// dialog.
		alert.setCancelable(false);
		alert.show();
		return alert;

	}
	
	
	private void clearContainers() 
	{
		if (leftContainer != null)
		{
		    leftContainer.removeAllViews();	
		    leftContainer.refreshDrawableState();
	    }
		if (bothLeftView != null) 
		{
			bothLeftView.removeAllViews();
			bothLeftView.refreshDrawableState();
		}

		if (bothRightView != null)
	  {
		  bothRightView.removeAllViews();
		  bothRightView.refreshDrawableState();
		  
	  }
		
	}
	
	
	public AlertDialog showAlertDialog(Context context_, String title, String message, View.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context_);
		showRadioDialog(builder, title, message);
		if (okListener != null) 
		{
			// okListener is cast to DialogInterface.OnClickListener, so any listener passed in
			// must implement that interface too, or the cast throws.
			builder.setPositiveButton(R.string.button_ok, (DialogInterface.OnClickListener) okListener);
		} else 
		{
			builder.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// cancel() rather than dismiss(), so a supplied cancelListener still runs when
					// OK is pressed.
					dialog.cancel();
				}

			});
		}
		if (cancelListener != null) 
		{
			builder.setOnCancelListener(cancelListener);
		}

		AlertDialog ad = builder.create();
		// Back and outside touches are ignored; the OK button is the only way to close the dialog.
		ad.setCancelable(false);
		ad.show();
		// The positive button exists only after show(), which is why styling comes last.
		Button final_btn = ad.getButton(AlertDialog.BUTTON_POSITIVE);
		final_btn.setTypeface(FontManager.getInstance(context_).getRegularTypeface());
		final_btn.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		final_btn.setTextColor(getActivity().getResources().getColor(R.color.black_color));

		return ad;

	}


	
	private void clearTitleCaches() {
		labelListB.clear();
		codeToIndexF.clear();
	}

	
	/**
	 * Applies the computed section height to the odd rows of both side columns.
	 */
	private void applySectionHeights() {
		try{
	        // The loop bound is fixed here, so children added inside the loop do not extend it.
	        int cnt = getMaxDetailChildCount();
	        
	       for (int index = 0; index < cnt; index++) 
	       {
				// The lists are equalized on every pass, before the height lookup for this index.
				equalizeLists();
				int h = findClosestValue(index, index);
				boolean hasSections = isSideSelected(index, index);
					// Only odd rows are resized. For example, with 5 children, rows 1 and 3 get
					// the height h.
					if(index%2!=0)
					{
							Log.d("ShelfReportsFragment", "sectionHeight is:::::::::::::::::::"+h);
					
							   // fixedHeights and positionIndices hold the heights already applied
							   // to each column. A row is reset only when h differs from that
							   // height. If a list is shorter than index, get throws and the catch
							   // below ends the pass.
							   if (bothLeftView.getChildAt(index) != null && h != fixedHeights.get(index)) 
							   {
							    	LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.shelf_report_single_layout_width), h);
								    bothLeftView.getChildAt(index).setLayoutParams(layoutParams1);
							   }
								
							   if (bothRightView.getChildAt(index) != null && h != positionIndices.get(index)) 
							   {
									LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.shelf_report_single_layout_width), h);
									bothRightView.getChildAt(index).setLayoutParams(layoutParams2);
							   }
									
							   if(hasSections)
							   {
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.shelf_report_single_layout_width), h);
									// addView appends at the end, so getChildAt(index) still
									// refers to the same row when the new height is applied.
									bothLeftView.addView(createSeparatorView());
									bothLeftView.getChildAt(index).setLayoutParams(params);
									bothLeftView.addView(createDividerView());
							   }
			    }
			
	      }	       

		}catch(Exception e)
		{
			e.printStackTrace();
			LogUtil.logAppMessage(
					getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
			
		}
		
	}
	
	

	
}

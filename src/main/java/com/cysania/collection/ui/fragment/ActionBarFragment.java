/*
 * Builds and drives a header bar for its host activity. onCreateView inflates the layout, caches
 * its views and routes clicks to the ActionBarCallbacks host, which is set in onAttach and cleared
 * in onDetach. The host pushes state through updateActionBar. That method shows or hides each
 * text, icon and button from an ActionBarConfig, times the header flipper, refreshes the message
 * badge from a provider query and fills the week spinner on first use or after a reset. A week
 * chosen away from the current calendar week asks for confirmation, and an accepted week is
 * announced with a local WEEK_CHANGED broadcast. The flags firstLoad, suppressSelection and
 * revertingSelection are shared between updateActionBar and the spinner listener, and they keep
 * selections made by code from raising the dialog or the broadcast.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.ui.IRISpinner;

import app.device.WeekCalendar;

import app.adapters.WeekAdapter;

import app.config.WeekItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.camera.DialogHelper;

import app.db.DatabaseManager;

import app.badge.MessageIcon;

import actionbar.ActionBarConfig;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import collection.config.CollectionConfigManager;

/**
 * ActionBar implemented as a Fragment. It shows header texts, icons,
 * buttons, a week selector and a message icon with a badge.
 */
public class ActionBarFragment extends Fragment {
	
	/**
	 * Set in onCreateView; updateActionBar leaves every view untouched while this is still null.
	 */
	private View rootView = null;
	/**
	 * Host activity, set in onAttach and nulled in onDetach.
	 */
	private ActionBarCallbacks callbacks = null;
	
	// UI Controls
	private ImageView leftIcon = null;
	private ImageView drawerIcon = null;
	private TextView line1Header = null;
	private TextView line2Header = null;
	private TextView line3Header = null;
	private IRISpinner shelfSpinner = null;
	private TextView rightTextView = null;
	private ImageView rightIcon = null;
	private ImageView settingsIcon = null;
	private Button leftButton = null;
	private Button rightButton = null;
	private IRISpinner weekSpinner = null;
	private RelativeLayout weekLayout = null;
	private ViewFlipper flipper = null;
	/**
	 * True until the spinner's first selection event, which is then not treated as a user's choice
	 * of week.
	 */
	private boolean firstLoad = true;
	/**
	 * Position of the last accepted week. It supplies the "from" week in the dialog, the target
	 * when a change is refused, and the base for arrow steps.
	 */
	private int selectedWeekIndex;
	/**
	 * Set by updateActionBar during a reset so the next selection event skips the dialog and the
	 * broadcast. It is cleared at the end of the listener and at the end of updateActionBar.
	 */
	private boolean suppressSelection = false;
	/**
	 * Set when the user refuses a week change, so the selection that restores the old week does
	 * not ask again.
	 */
	private boolean revertingSelection;
	/**
	 * Position of the current calendar week in weeks, or 0 when that week is not listed.
	 */
	private int currentWeekIndex;
    private ImageView nextWeekArrow, previousWeekArrow;
    /**
     * Both calendars are created in setupWeekSpinner before loadWeeks writes into them.
     */
    private Calendar weekCalendar;
    private Calendar weekEndCalendar;
    private ArrayList<WeekItem> weeks;
    private ImageView messageIcon;
    /**
     * Once true, the week spinner is rebuilt only when a reset sets suppressSelection.
     */
    private boolean weekLoaded;
    /**
     * The value 1 means the messaging feature is on. It is reread from the config on every update
     * and on every icon click.
     */
    private int messagingEnabled;
    private MessageIcon messageBadge;
    private MasterDataSettings masterSettings;
    /**
     * Filled by loadMasterSettings and passed to the message query. Until all three master ids are
     * set they keep their previous values, initially null.
     */
    private String fromDate, toDate;
    
    /**
     * Stored as the message icon's tag to remember the toggle state; the == comparison works
     * because enum constants are single instances.
     */
    enum MessageStatus {EXPANDED, CLOSED}


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
				
			// Inflated with attachToRoot false, because the framework adds the returned view to
			// the container itself.
			rootView = inflater.inflate(R.layout.fragment_actionbar, container, false);
			
			
			// Find the Views in the layout.
			line1Header = (TextView) rootView.findViewById(R.id.line1HeaderTextView);
			line2Header = (TextView) rootView.findViewById(R.id.line2HeaderTextView);
			line3Header = (TextView) rootView.findViewById(R.id.line3HeaderTextView);
			flipper = (ViewFlipper)rootView.findViewById(R.id.flipper);
			shelfSpinner = (IRISpinner)rootView.findViewById(R.id.shelf_report_root_spinner);
			rightTextView = (TextView) rootView.findViewById(R.id.actionBarRightTextView);
			drawerIcon = (ImageView) rootView.findViewById(R.id.actionBarDrawerIcon);
			// Goes through onDrawerIconClicked, which checks that a host is attached.
			drawerIcon.setOnClickListener(view -> onDrawerIconClicked(view));
			leftIcon = (ImageView) rootView.findViewById(R.id.actionBarLeftlImageView);
			leftIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (callbacks != null) {
						callbacks.onLeftIconClicked();
					}
				}
			});
			
			rightIcon = (ImageView) rootView.findViewById(R.id.actionBarRightImageView);
			rightIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (callbacks != null) {
						callbacks.onRightIconClicked();
					}
				}
			});
			
			settingsIcon = (ImageView) rootView.findViewById(R.id.actionBarSettingsImageView);
			settingsIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (callbacks != null) {
						callbacks.onSettingsClicked();
					}
				}
			});
			
			leftButton = (Button) rootView.findViewById(R.id.actionBarLeftButton);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (leftButton != null) {
						callbacks.onLeftButtonClicked();
			        }
				}
			});
			
			rightButton = (Button) rootView.findViewById(R.id.actionBarRightButton);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
		            callbacks.onRightButtonClicked();
				}
			});
			
			weekLayout = (RelativeLayout) rootView.findViewById(R.id.weekMangerLayout);
			nextWeekArrow = (ImageView)rootView.findViewById(R.id.leftArrowWeekChange);
	        		previousWeekArrow = (ImageView)rootView.findViewById(R.id.rightArrowWeekChange);
	        weekSpinner = (IRISpinner) rootView.findViewById(R.id.weekMangerSpinner);
	        
	        	Log.d("ActionBarFragment","init message icon view");
	        	messageIcon = (ImageView) rootView.findViewById(R.id.default_target);
	        	
	        	// The badge wraps the message icon and uses the application context;
	        	// updateActionBar sets its text and visibility.
	        	messageBadge = new MessageIcon(getActivity().getApplicationContext(),messageIcon);
	        // The icon starts in the closed state, so the first click expands it.
	        messageIcon.setTag(MessageStatus.CLOSED);
	        	messageIcon.setOnClickListener(new View.OnClickListener() {
	        	
			@Override
			public void onClick(View view) {
				try {
					// Rereading the setting on each click makes the toggle follow the current
					// config; when the value is not 1 a click does nothing.
					messagingEnabled = CollectionConfigManager.getInstance(getActivity()).getMessagingFeatureStatus();
					
					if(messagingEnabled == 1)
					{
						Boolean newState=false;
						// Expanded goes back to the mail image and closed; closed goes to the
						// drafts image and expanded. newState is true only for the expanded case,
						// and it is passed to the host with the badge.
						if(view.getTag() == MessageStatus.EXPANDED)
						{
							Log.d("ActionBarFragment","NOT MATCHED");
							messageIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mail_black_24dp));
							newState=false;
							view.setTag(MessageStatus.CLOSED);							
						}
						else
						{
							Log.d("ActionBarFragment","IT MATCHED");
							messageIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_drafts_black_24dp));
							newState=true;
							view.setTag(MessageStatus.EXPANDED);							
						}
						
						callbacks.onMessageToggled(messageBadge,newState);						
					}
				}
				catch(Exception e)
				{
					// Errors are only printed, and the icon image and tag may already have changed
					// by then.
					e.printStackTrace();
				} 
				catch (Throwable e) {
					e.printStackTrace();
				}
								
			}
		});
	        
			return rootView;
		}
		
		private void onDrawerIconClicked(View v) {
			if (callbacks != null) {
				callbacks.onDrawerRequested();
			}
		}
		
		@Override
		public void onAttach(Activity activity) { 
			super.onAttach(activity);
			// Throws ClassCastException when the host activity does not implement
			// ActionBarCallbacks.
			callbacks = (ActionBarCallbacks) activity;
			
		}
		
		@Override
		public void onDestroy() { 
			super.onDestroy();
		}
		
		
		@SuppressLint("SimpleDateFormat")
	    private void loadWeeks() {
			TaskManager tm = TaskManager.getInstance();
			ArrayList<Integer> weeksList = tm.getWeekList(getActivity().getApplicationContext());
	        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	        weeks = new ArrayList<WeekItem>();
	        for(int i=0;i<weeksList.size();i++) {
	        	weekCalendar = WeekCalendar.getWeekStart(weeksList.get(i));	        	
	        	// week end is six days after the week start
	        	weekEndCalendar.setTimeInMillis(weekCalendar.getTimeInMillis()+518400000L);
	        	weeks.add(new WeekItem(Integer.toString(weeksList.get(i)), sdf.format(weekCalendar.getTime()), 
        					sdf.format(weekEndCalendar.getTime())));
	        }
		}	
		
		/**
		 * Returns the position of the week whose number equals the current calendar week. With a
		 * null or empty list it returns 0. With no match it returns -1.
		 */
		private int findCurrentWeekIndex() {
			// The week number is turned into a string so it can be compared with WeekItem numbers.
			String currentWeek = String.valueOf(WeekCalendar.countWeeks(Calendar.getInstance()));
			int index = 0;
	        if(weeks != null && weeks.size() > 0) {
	            for(WeekItem week: weeks){
	            	if(week.getWeekNumber().equals(currentWeek)) {
	            		return index;
	            	}
	            	index++;
	            }
	            return -1;
	        }
			return 0;
		}
		
		/**
		 * Records i as the accepted week, updates the arrows and broadcasts the week number as an
		 * int under "WeekNumber". Integer.parseInt throws when the string is not numeric.
		 */
		private void notifyWeekChanged(int i, String strWeek) {
			selectedWeekIndex = i;
			updateWeekArrows(i);
			Intent weekChangedIntent = new Intent("com.cysania.collection.intent.WEEK_CHANGED");
        weekChangedIntent.putExtra("WeekNumber", Integer.parseInt(strWeek));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(weekChangedIntent);
		}
		
		/**
		 * The order of steps matters: the calendars must exist before loadWeeks, and weeks must be
		 * filled before the index search, the adapter and the listener. The listener is attached
		 * before setAdapter, so any selection event raised by the adapter or by setSelection
		 * reaches it.
		 */
		private void setupWeekSpinner() {
			weekCalendar = Calendar.getInstance();    
	    	weekEndCalendar = Calendar.getInstance();
	        weekCalendar.setTimeInMillis(System.currentTimeMillis());
	    	loadWeeks();
	    	int currentWeekPosition = findCurrentWeekIndex();
	    	// A missing current week (-1) becomes position 0 for the selection, while the adapter
	    	// still receives the raw -1. For example, with weeks [12,13,14] and current week 13
	    	// the index is 1; with current week 20 it is 0.
	    	currentWeekIndex = Math.max(currentWeekPosition, 0);

			WeekAdapter weekAdapter = new WeekAdapter(getActivity(), R.layout.week_manager_row_item, weeks, currentWeekPosition);    
	        weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	@Override
	        	public void onItemSelected(AdapterView<?> parent, View view, final int i, long id) {
       		
	        		String currentWeekStr = String.valueOf(WeekCalendar.countWeeks(Calendar.getInstance()));
	                final String strWeek = weeks.get(i).getWeekNumber();
        			// Read before anything in this event changes selectedWeekIndex, so it is still
        			// the previously accepted week.
        			String strSelectedWeek =  weeks.get(selectedWeekIndex).getWeekNumber();
	                
	                // The view is null for a selection made before the spinner's first layout.
	                final TextView tvWeek = view == null ? null : (TextView) view.findViewById(R.id.selectedWeekNumber);
	                if (!suppressSelection) {
	                	Log.d("SYNC", "CALLING ITEM SELECTION");
	                    // do not call if first load
	                    if (!firstLoad) {
	                    	// do not call if cancelling week change
        		        	if (!revertingSelection) {
        		        		// Picking the current week is broadcast at once; picking any other
        		        		// week asks first. With current week 13, moving from 13 to 14 uses
        		        		// the "from current week" text (13, 14), and moving from 12 to 14
        		        		// uses the "other week" text (12, 14, 13).
        		        		if (!currentWeekStr.equals(strWeek)) {
		                        // show confirmation window
		                        String strCurrentWeekWarning4 = getActivity().getString(R.string.week_manager_switch_week_warning);
		                        String strCurrentWeekWarning3 = getActivity().getString(R.string.week_manager_switch_from_current_week_msg, strSelectedWeek, strWeek);
		                        if (!strSelectedWeek.equals(currentWeekStr)) {
		                        	strCurrentWeekWarning3 = getActivity().getString(R.string.week_manager_switch_from_other_week_msg, strSelectedWeek, strWeek, currentWeekStr);
		                        }
		                        // The dialog is not cancelable, so the user must choose. Yes
		                        // accepts the week and broadcasts it; No puts the old week back.
		                        DialogHelper.showYesNoContentDialog(getActivity(), strCurrentWeekWarning4, strCurrentWeekWarning3, 
		                                                            new DialogInterface.OnClickListener() {
		            
		                                                                @Override
		                                                                public void onClick(DialogInterface dialog,int which) {
		                                                                    // yes pressed
		                                                                	notifyWeekChanged(i, strWeek);
		                                                                }
		                                                            }, 
		                                                            new DialogInterface.OnClickListener() {
		            
		                                                                @Override
		                                                                public void onClick(DialogInterface dialog,
		                                                                        int which) {
		                                                                    // no pressed
		                                                                	revertingSelection = true;
		                                                                    // This raises another selection event, which sees
		                                                                    // revertingSelection, skips the dialog and clears
		                                                                    // the flag.
		                                                                    weekSpinner.setSelection(selectedWeekIndex);
		                                                                }
		                                                            }, null).setCancelable(false);
        		        		}
						else {
							notifyWeekChanged(i, strWeek);
						}
					}
	                    }
				}
	                // The flags are cleared after every event, so each suppress or revert covers
	                // only the next selection.
	                suppressSelection = false;
	                revertingSelection = false;
	                firstLoad = false;
	                // The shown week number is red when it is not the current calendar week, and
	                // the completed colour when it is.
	                if (tvWeek == null) {
	                	return;
	                } else if (!currentWeekStr.equals(strWeek)) {
	                	tvWeek.setTextColor(getResources().getColor(R.color.color_red));
					} else {
						tvWeek.setTextColor(getResources().getColor(R.color.task_completed_color));
					}
	            }
	        
	        
	            @Override
	            public void onNothingSelected(AdapterView<?> adapterView) {
	                return;
	            } 
	        });	        
	        
	        weekSpinner.setAdapter(weekAdapter);
	        weekSpinner.setSelection(currentWeekIndex);
	        // Reads back the position the spinner actually holds rather than assuming
	        // currentWeekIndex.
	        selectedWeekIndex=weekSpinner.getSelectedItemPosition();
	        
	        // The arrows step one position from the accepted week, and the step goes through the
	        // selection listener, so it gets the same confirmation as a manual pick.
	        nextWeekArrow.setOnClickListener(new View.OnClickListener(){
	        								public void onClick(View v){
	        									selectWeek(selectedWeekIndex+1);	        		
	        								}
	        						});
	        previousWeekArrow.setOnClickListener(new View.OnClickListener(){
										public void onClick(View v){
											selectWeek(selectedWeekIndex-1);
								      	}
								});
	        
	        updateWeekArrows(selectedWeekIndex);
		}
		
		private boolean programmaticSelection;
		/**
		 * Moves the spinner only; acceptance, the dialog and the broadcast all happen in the
		 * selection listener.
		 */
		private void selectWeek(int i) {
			programmaticSelection = true;
			weekSpinner.setSelection(i);
		}
		
	    /**
	     * Hides the previous arrow at position 0 and the next arrow at the last position. In a
	     * three-week list, position 2 hides next, and a single-week list hides both arrows.
	     */
	    private void updateWeekArrows(int position) {
	        int prevVisibilityState = ImageView.VISIBLE;
	        int nextVisibilityState = ImageView.VISIBLE;
	        if(position == 0) {
	            prevVisibilityState = ImageView.INVISIBLE;
	        }
	        if (position == weeks.size() - 1) {
	            nextVisibilityState = ImageView.INVISIBLE;
	        }
	        previousWeekArrow.setVisibility(prevVisibilityState);
	        nextWeekArrow.setVisibility(nextVisibilityState);	
	    }
		
		/**
		 * Updates the ActionBar content from the given model.
		 */
		public void updateActionBar(ActionBarConfig model) {
			try {
				// The model's flag is consumed here, so each reset runs once. suppressSelection
				// quiets the resulting selection event and also lets the week spinner be rebuilt
				// further down.
				if (model.resetWeekSelection) {
	    	    	model.resetWeekSelection = false;
					suppressSelection = true;
	    				weekSpinner.setSelection(currentWeekIndex);
	        	updateWeekArrows(currentWeekIndex);
	        	selectedWeekIndex=currentWeekIndex;
	    			}
			// Get current setting of messaging feature.
			messagingEnabled = CollectionConfigManager.getInstance(getActivity()).getMessagingFeatureStatus();
				
				// The views exist only after onCreateView.
				if (rootView != null) {					
					// Drawer Icon visibility config
					drawerIcon.setVisibility(model.drawerIconVisible ? View.VISIBLE : View.GONE);
					// Left Image
					if (model.leftImageResId != -1) {
						leftIcon.setImageResource(model.leftImageResId);
					}
					// Left Image Background
					if (model.leftImageBackgroundResId != -1) {
						leftIcon.setBackgroundResource(model.leftImageBackgroundResId);
					}
					// Right Image
					if (model.rightImageResId != -1) {
						rightIcon.setImageResource(model.rightImageResId);
					}
					// Settings Image
					if (model.settingsImageResId != -1) {
						settingsIcon.setImageResource(model.settingsImageResId);
					}
					//If settingsIconHidden is true then make setting icon invisible
					if(model.settingsIconHidden){
						settingsIcon.setVisibility(View.INVISIBLE);
					}
					else{
						settingsIcon.setVisibility(View.VISIBLE);
					}
					// Line 1 Header-Text
					if (model.line1Text != null && !model.line1Text.equals("")) {
						line1Header.setVisibility(View.VISIBLE);
						line1Header.setText(model.line1Text);
						// Headers over 20 characters get a click that shows the full text in a
						// long toast at the header's screen position. Shorter texts clear the
						// listener so a previous one does not remain.
						if(model.line1Text.length() > 20) {
							line1Header.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int[] location = new int[2];
									v.getLocationOnScreen(location);
									Toast t =Toast.makeText(getActivity(), ((TextView)v).getText(), Toast.LENGTH_LONG);
									t.setGravity(Gravity.TOP, location[0], location[1]);
									t.show();
								}
							});
						} else {
							line1Header.setOnClickListener(null);
						}
					} else {
						line1Header.setVisibility(View.GONE);
					}
					// Line 2 Header-Text
					boolean flipperVisible = false;
					if (model.line2Text != null && !model.line2Text.equals("")) {
						line2Header.setVisibility(View.VISIBLE);
						line2Header.setText(model.line2Text);
						flipperVisible = true;
					} else {
						line2Header.setVisibility(View.GONE);
					}
					// Line 3 Header-Text
					boolean flipping = false;
					if (model.line3Text != null && !model.line3Text.equals("")) {
						line3Header.setVisibility(View.VISIBLE);
						line3Header.setText(model.line3Text);
						flipperVisible = true;
						flipping = true;
					} else {
						line3Header.setVisibility(View.GONE);
					}

					// Shelf Spinner
					flipper.setVisibility(flipperVisible ? View.VISIBLE : View.GONE);
					// A non-empty spinnerItems list hides the flipper and shows the shelf spinner,
					// whatever header texts were set.
					if(model.spinnerItems != null && model.spinnerItems.size() != 0){
						flipper.setVisibility(View.GONE);
						shelfSpinner.setVisibility(View.VISIBLE);
					       ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview_item, model.spinnerItems);
					       spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
						shelfSpinner.setAdapter(spinnerArrayAdapter);
					}
					else{
						shelfSpinner.setVisibility(View.GONE);
					}
					//Right Text View
					if (model.rightText != null && !model.rightText.equals("")) {
						rightTextView.setVisibility(View.VISIBLE);
						rightTextView.setText(model.rightText);
					}
					else
						rightTextView.setVisibility(View.GONE);
					
					// Left Button visibility and text configuration
					if (model.leftButtonText != null  && !model.leftButtonText.equals("")) {
						leftButton.setVisibility(View.VISIBLE);
						leftButton.setText(model.leftButtonText);
						if (model.leftButtonEnabled) {
							leftButton.setEnabled(true);
						} else {
							leftButton.setEnabled(false);
						}
					} else {
						leftButton.setVisibility(View.GONE);
					}



					// Right button visibility and text configuration
					if (model.rightButtonText != null && !model.rightButtonText.equals("")) {
						rightButton.setVisibility(View.VISIBLE);
						rightButton.setText(model.rightButtonText);
						if (model.rightButtonEnabled) {
							rightButton.setEnabled(true);
						} else {
							rightButton.setEnabled(false);
						}
					} else {
						rightButton.setVisibility(View.GONE);
					}		
					
					try
					{												
						Log.d("ActionFragment",  "Message Feature is Enabled");
						// When messaging is on and the icon is not hidden, the icon appears only
						// if the message table exists. The badge shows the number of rows the
						// provider returns for the current employee and the from and to strings;
						// for example, 3 rows give "3", and 0 rows hide the badge.
						if(messagingEnabled == 1)
						{
							Log.d("ActionBarFragment",  "model.mIsMessagingIconNotVisible: " + model.messagingIconNotVisible);
							if(model.messagingIconNotVisible == true)
							{								
								messageIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mail_black_24dp));
								messageIcon.setVisibility(View.INVISIBLE);								
								if(messageBadge!=null && messageBadge.isShown())
									messageBadge.hide();
							}
							else
							{
								if(DatabaseManager.tableExists(DatabaseManager.getInstance().getCollectionDb(), "TOPAZ_Message_Master"))
								{
					            	messageIcon.setVisibility(View.VISIBLE);
					            
									Log.d("ActionBarFragment", "Set Badge Now");
									TaskInfo ti = new TaskInfo();
									ti.employeeId = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId;
									
									loadMasterSettings();  
									Cursor cursor = TaskManager.queryCollectionProvider(getActivity(), ti,fromDate,toDate);
					        String badgeText="";
					        int count;
					        // The cursor is closed in finally even when getCount throws. A null
					        // cursor throws here, is caught below and skips the badge update.
					        try {
					        	count = cursor.getCount();
					        } finally {
					        	cursor.close();
					        }
					        badgeText = String.valueOf(count);
					        
					        if(count>0)
					        						{
					        	if(messageBadge!=null)
					        	{
					        		messageBadge.setText(badgeText);
					        		messageBadge.show();
					        	}
					        }
					        else
					        {
					        	if(messageBadge!=null && messageBadge.isShown())
					        		messageBadge.hide();
					        }
					        
					        // Called only after the badge text and visibility are settled.
					        callbacks.onMessageBadgeReady(messageBadge);	
								}								
							}
						}
						else
						{
							// With messaging off the icon is hidden only when the model asks;
							// otherwise its visibility is left as it was.
							Log.d("ActionFragment","Message Feature is Disabled");
							if(model.messagingIconNotVisible == true)	{
								messageIcon.setVisibility(View.INVISIBLE);
								if(messageBadge!=null && messageBadge.isShown())
									messageBadge.hide();								
							}
						}
					 }
					catch(Exception e)
					{
						// Messaging errors are only printed, and the flipper and week-manager
						// steps below still run.
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
					}

					// add flipper animations if required
					if (flipping) {
						// The base interval is 3000 ms for line-3 texts up to 30 characters and
						// grows in proportion beyond that; for example, 45 characters give 3000 ×
						// 45/30 = 4500 ms.
						int inAnimFlipInterval = 3000;
						int textLength = line3Header.getText().length();
						if (textLength > 30) {
							double animFactor = (textLength / (double) 30);
							inAnimFlipInterval = (int) (inAnimFlipInterval
									* animFactor);
						}
						flipper.setFlipInterval(inAnimFlipInterval);
						flipper.setInAnimation(AnimationUtils.loadAnimation(
								getActivity(), R.anim.text_push_up_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(
								getActivity(), R.anim.text_push_up_out));
						flipper.startFlipping();
					}
					
	    	      // The spinner is built only when the week manager is visible and the task file
	    	      // exists, and then either the first time or during a reset. A reset reloads the
	    	      // weeks and selects the current week again.
	    	      if(model.weekManagerVisible && DatabaseManager.getInstance().taskFileExists() && (!weekLoaded || suppressSelection)) {
	    	      	weekLoaded = true;
	    	      	setupWeekSpinner();
				}
	    	    weekLayout.setVisibility(model.weekManagerVisible ? View.VISIBLE : View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		// Cleared after the catch, so a reset cannot carry over into a later user selection.
    		suppressSelection = false;
		}
		/**
		 * SettingsManager's result replaces the two SettingsFactory reads. The dates are written
		 * only when area, market and territory ids are all not -1: the area id goes into fromDate
		 * and the territory id into toDate. Any Throwable is swallowed and leaves the dates
		 * unchanged.
		 */
		public void loadMasterSettings() {
		
			try {
				masterSettings = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);
				
				masterSettings = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);
				masterSettings = SettingsManager.getInstance().getMasterDataSettings(getActivity());
		        if(masterSettings != null && masterSettings.getAreaId() != -1 && masterSettings.getMarketId() != -1 && 
		        		masterSettings.getTerritoryId() != -1) {
		        	this.fromDate = Long.toString(masterSettings.getAreaId());
		        	this.toDate = Long.toString(masterSettings.getTerritoryId());
		        } 
			} catch(Throwable t) {}
		}

		
		@Override
		public void onDetach() {
			super.onDetach();
			// After detach the null-checked click handlers do nothing.
			callbacks = null;
		}
		
		/**
		 * Defines callbacks that can be implemented by any Activity or Fragment which uses the ActionBarFragment
		 * to interact with the ActionFragment.
		 */
		public interface ActionBarCallbacks {
			// Left image callback
			public void onLeftIconClicked();
			// Right Image callback
			public void onRightIconClicked();
			// Settings image callback
			public void onSettingsClicked();
			// Left Button callback
			public void onLeftButtonClicked();
			// Right Button callback
			public void onRightButtonClicked();
			// Drawer requested
			public void onDrawerRequested();
			
			/**
			 * newState is true when the click switched the icon to its expanded state.
			 */
			public void onMessageToggled(MessageIcon messageBadge, Boolean newState);			
			/**
			 * Called from updateActionBar after the badge count has been applied.
			 */
			public void onMessageBadgeReady(MessageIcon messageBadge);
		}
	}

package com.cysania.collection.ui.fragment;

import app.adapters.ReportHandler;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;
import app.config.PageInfo;
import app.config.ReportConfig;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import app.ui.shared.CalculatorPopup;
import app.ui.shared.FontManager;
import app.task.ShelfCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfRecord2;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;

public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements
                                            View.OnClickListener, AdapterView.OnItemSelectedListener
{
    private LinearLayout aisleContainer;          // dynamic Layout

    private LinearLayout bothSideDetailView;

    private IRITextView bothSideDetailsText;

    private IRITextView bothSideSectionNumbers;

    private Button confirmButton;

    private IRIButton changeButton;

    private IRIButton addButton;

    private LinearLayout reportScrollLayout;

    private IRIButton deleteButton2;

    private ImageView dialogButton;

    private ImageView addImageR;

    private ImageView addImageS;

    private IRISpinner firstSpinner;

    private IRISpinner sectionTypeSpinner;

    private ImageView rowImageU;

    private FontManager fontManager;

    private IRISpinner locationSpinner;

    private RadioButton deleteRadioButton;

    /**
     * One-shot flags, cleared by the dialog that reads them.
     */
    private boolean aisleDialogShown;

    private RadioButton deleteRecollectRadioButton;

    private boolean changingLocation;

    /**
     * Holds an Integer for report type 1000 and is compared with Strings for the other types.
     */
    private Object firstKey;

    private boolean changingSide;

    private ListView itemList;

    private Object aisleLabel;                // aisleLabel for spinner

    private ListView bothSideListView;

    private Object currentBothSides;

    // spinnerviews

    private IRISpinner firstSpinner2;

    private IRISpinner secondSpinner;

    private ShelfTaskElement reportHolderC;

    private boolean displayOptionA;

    private IRISpinner activeSpinner;

    private ShelfRecord2 currentSection;

    private IRITextView titleView;

    private ShelfTaskManager itemDataE;

    private IRITextView methodText;

    private ShelfLayoutState reportState;

    private int counterG;

    private IRITextView labelView;

    private ShelfCounters currentPageG;

    private int counterH;

    private ReportHandler helperH;

    private int reportType;

    private boolean confirmPending;

    private IRITextView bothAisleBreakText;

    private ReportConfig selectedItem;

    private IRITextView sectionNumberText;

    private View bothSideView;

    private IRITextView spinnerDialogTitle;

    private View footerView;

    private IRITextView dialogTitle;

    private IRITextView dialogHeaderText;

    private List<ReportConfig> itemList2;

    private int counterO;

    private IRITextView spinnerDialogHeader;

    private View spinnerDialogView;

    private IRITextView dialogMessageText;

    private View dialogView;

    private IRITextView detailText;

    private View dialogViewB;

    private IRITextView questionText;

    private View contentView;

    private IRITextView beforeText;

    private IRITextView afterText;

    private IRITextView firstText;

    private RelativeLayout overlayLayout;

    private IRITextView countView;

    private RelativeLayout firstLayout;           // firstLayout

    private RelativeLayout headerLayout2;

    private LinearLayout aisleBreakView;

    private LinearLayout sectionLayout;

    private int countA=0,countB=0,countC0=0,countD0=0;

    private int backAisleTagCounter=0;     //Tag counter for BOTH_AISLE_VIEW_TAG

    private boolean flagA=false;

    private CalculatorPopup.InputConfirmListener dataListener = null;

    protected CalculatorPopup adapterL = null;

    protected PageInfo messageHelper=new PageInfo();

    private ArrayList<Integer> sectionIds = new ArrayList<Integer>(); // ArrayList sectionIds

    private ArrayList<String> sectionLabels = new ArrayList<>();

    private ArrayList<Integer> intListA = new ArrayList<Integer>();

    private ArrayList<String> labelListB = new ArrayList<String>();

    private ArrayList<Integer> fixedHeights = new ArrayList<Integer>();

    private ArrayList<Integer> intListD = new ArrayList<Integer>();

    private ArrayList<Integer> positionIndices = new ArrayList<Integer>();

    private LinkedHashMap<String, Integer> codeToIndexF=new LinkedHashMap<String, Integer>();

    private LinkedHashMap<Integer, String> aisleMap = new LinkedHashMap<Integer, String>();

    /**
     * TreeMap keeps the ids in ascending order whatever the insertion order.
     */
    private Map<Integer, Integer> countsById = new TreeMap<Integer, Integer>();

    /**
     * countA to single aisle view tag.
     */
    private LinkedHashMap<Integer, String> labelMapL = new LinkedHashMap<Integer, String>();

    /**
     * countA to upper both-aisle tag.
     */
    private LinkedHashMap<Integer, String> aisleNames = new LinkedHashMap<>();

    private LinkedHashMap<Integer, String> backAisleTags = new LinkedHashMap<Integer, String>(); // aisle, bothAisletag

    @SuppressLint("InflateParams")
	private void initBothSideView()
    {
        // Inflated with no parent, so the root's layout params from XML are not applied. The same
        // fragment listens to the detail view, the group indicator and the aisle break view.
        bothSideView = getActivity().getLayoutInflater().inflate(R.layout.shelf_report_both_side_sec_shelf_details, null);
        bothSideDetailView = (LinearLayout) bothSideView.findViewById(R.id.shelfReportBothSideDetailView);
        aisleBreakView=(LinearLayout) bothSideView.findViewById(R.id.shelfReportAisleBreakView);
        bothSideSectionNumbers = (IRITextView) bothSideView.findViewById(R.id.reportSectionNumbersboth);
        bothAisleBreakText=(IRITextView) bothSideView.findViewById(R.id.shelfReportBothAisleBreak);
        bothSideListView = (ListView) bothSideView.findViewById(R.id.reportBothSideSecShelfListView);
        bothSideDetailsText = (IRITextView) bothSideView.findViewById(R.id.reportBothSideSecShelfDetails);
        rowImageU = (ImageView) bothSideView.findViewById(R.id.storesGrpIndicatorForBoth);
        bothSideDetailsText.setTypeface(fontManager.getRegularTypeface());
        bothSideListView.setOnItemClickListener(itemClickListener);
        bothSideDetailView.setOnClickListener(this);
        rowImageU.setOnClickListener(this);
        aisleBreakView.setOnClickListener(this);
    }

    /**
     * Only the first child is styled, which is the view showing the selected item. It is null
     * before the adapter view has laid out any child. Selecting sets white text and leaves the
     * typeface as it is.
     */
    private void setItemHighlight(AdapterView<?> parent, boolean flag)
    {
        TextView itemView = (TextView) parent.getChildAt(0);

        if (itemView != null)
        {
            if (flag)
            {
                itemView.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                itemView.setTextColor(getResources().getColor(R.color.black_color));
                itemView.setTypeface(fontManager.getRegularTypeface());
            }
        }
    }

    @SuppressLint("InflateParams")
	private void initSectionDialog()
    {
        dialogViewB = getActivity().getLayoutInflater().inflate(R.layout.shelf_generic_custom_change_section_dialog, null);
        dialogHeaderText = (IRITextView) dialogViewB.findViewById(R.id.alerttitletext);
        detailText = (IRITextView) dialogViewB.findViewById(R.id.shelfreportheadertext);
        titleView = (IRITextView) dialogViewB.findViewById(R.id.sectiontypetextview);
        methodText = (IRITextView) dialogViewB.findViewById(R.id.methodtextview);
        labelView = (IRITextView) dialogViewB.findViewById(R.id.sectionNoteTextview);
        sectionNumberText = (IRITextView) dialogViewB.findViewById(R.id.sectionNumText);
        firstSpinner = (IRISpinner) dialogViewB.findViewById(R.id.weekMangerSpinner);
        sectionTypeSpinner = (IRISpinner) dialogViewB.findViewById(R.id.dialogsectiontypespinner);
        aisleContainer = (LinearLayout) dialogViewB.findViewById(R.id.sectiondynamicLayout);
        setupSpinnerListener(firstSpinner);
        setupSpinnerListener(sectionTypeSpinner);
    }

	private void setShelfAdapter(View view, boolean flagP)
    {
    	// A new adapter over itemList2 is built on every call. flagP chooses whether the
    	// both-sides list or the main list shows it.
    	helperH = new ReportHandler(getActivity(),R.layout.shelf_report_item, itemList2);

        if(flagP)
            bothSideListView.setAdapter(helperH);
        else
            itemList.setAdapter(helperH);
    }

	private void createSectionLayout()
    {
    	sectionLayout = new LinearLayout(getActivity());
    	sectionLayout.setOrientation(LinearLayout.HORIZONTAL);

        applyContentLayoutParams();
    }

    @SuppressLint("InflateParams")
	private void showTextDialog(AlertDialog.Builder builder, String title, String headerText, String headerTitle,String headerText2)
    {
        // Each dialog inflates a new view. A view already attached to an earlier dialog can't be
        // given a second parent, and every field below then points at this new inflation.
        initRadioDialog();

        dialogTitle.setText(title);
        dialogMessageText.setText(headerText);
        // The message area is given a fixed height instead of its layout height.
        dialogMessageText.getLayoutParams().height = (int) getResources().getDimension(R.dimen.shelf_report_dialog_textview_height);

        questionText.setVisibility(View.GONE);
        beforeText.setVisibility(View.GONE);
        afterText.setVisibility(View.GONE);
        deleteRadioButton.setVisibility(View.GONE);
        deleteRecollectRadioButton.setVisibility(View.GONE);

        builder.setView(dialogView);

    }

    @SuppressLint("InflateParams")
	private void initFooterButtons()
    {
        footerView = getActivity().getLayoutInflater().inflate(R.layout.shelf_report_footer_container, null);
        footerView.setMinimumWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        changeButton = (IRIButton) footerView.findViewById(R.id.reportSectionChangeButton);
        addButton = (IRIButton) footerView.findViewById(R.id.reportSectionAddButton);
        deleteButton2 = (IRIButton) footerView.findViewById(R.id.reportSectionDeleteButton);

        changeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);

    }

    @SuppressLint("InflateParams")
	private void showSpinnerDialog(AlertDialog.Builder builder, String title, String headerText, String spinnerTitle, String countText)
    {
        // Builds the spinner dialog for the current reportType. Type 1000 shows a fixed number
        // plus a second spinner of names. Types 2000, 3000 and 5000 hide the second row and the
        // button and use only the first spinner.
        initSpinnerDialog();

        spinnerDialogTitle.setText(title);
        spinnerDialogHeader.setText(headerText);

        firstText.setText(spinnerTitle);
        countView.setText(countText);


        // A one-shot flag, cleared before it is used. The view was just inflated, so without it
        // the heights come straight from the layout XML.
        if (aisleDialogShown)
        {
            aisleDialogShown = false;
            headerLayout2.getLayoutParams().height = (int) getResources().getDimension(R.dimen.shelf_spinner_dialog_header_layout_height);
            firstLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.shelf_spinner_dialog_layout_height);
            overlayLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.shelf_spinner_dialog_layout_height);
        }

        if(reportType==1000)
        {
            dialogButton.setOnClickListener(this);

            if(intListA!=null)
            {
                intListA.clear();
                intListA.add((Integer) firstKey);
            }

            // Throws if firstKey is null or not an Integer. Type 1000 relies on it holding the
            // chosen number.
            counterO = (Integer) firstKey;
            // The list holds exactly one value here, so index 0 is the only valid selection.
            populateSpinner(firstSpinner2, intListA.toArray(), 0);

            ArrayList<String> tempList=loadSectionNames(1100,true,false);

            // If aisleLabel is not among the loaded names, the second spinner is left unfilled
            // rather than defaulting to some entry.
            if(tempList.contains(aisleLabel))
            {
                int defValue=tempList.indexOf(aisleLabel);
                populateSpinner(secondSpinner, tempList.toArray(), defValue);
            }
        }
        else if(reportType==2000)
        {
            if(displayOptionA)
            {
                countView.setVisibility(View.GONE);
                secondSpinner.setVisibility(View.GONE);
                dialogButton.setVisibility(View.GONE);

                ArrayList<String> tempList=loadSectionNames(2400,true,false);


                // In this mode the preselected entry is the current both-sides value instead of
                // firstKey.
                if(tempList.contains(currentBothSides))
                {
                    int defValue=tempList.indexOf(currentBothSides);


                    populateSpinner(firstSpinner2, tempList.toArray(), defValue);

                }
            }
            else
            {
                countView.setVisibility(View.GONE);
                secondSpinner.setVisibility(View.GONE);
                dialogButton.setVisibility(View.GONE);

                ArrayList<String> tempList=loadSectionNames(2000,true,false);

            // firstKey is cast to Integer in the 1000 branch, but here it is matched against a
            // list of Strings. It must be an equal String, or the spinner is left unfilled.
            if(tempList.contains(firstKey))
            {
                int defValue=tempList.indexOf(firstKey);

                populateSpinner(firstSpinner2, tempList.toArray(), defValue);

               }
            }
        }
        else if(reportType==3000)
        {

            countView.setVisibility(View.GONE);
            secondSpinner.setVisibility(View.GONE);
            dialogButton.setVisibility(View.GONE);

            ArrayList<String> tempList=loadSectionNames(3000,true,false);

            if(tempList.contains(firstKey))
            {
                int defValue=tempList.indexOf(firstKey);
                populateSpinner(firstSpinner2, tempList.toArray(), defValue);
            }
        }
        else if(reportType==5000)
        {

            countView.setVisibility(View.GONE);
            secondSpinner.setVisibility(View.GONE);
            dialogButton.setVisibility(View.GONE);

            ArrayList<String> tempList=loadSectionNames(5000,true,false);

            if(tempList.contains(firstKey))
            {
                int defValue=tempList.indexOf(firstKey);
                populateSpinner(firstSpinner2, tempList.toArray(), defValue);
            }

        }

        builder.setView(spinnerDialogView);

    }
    
    /**
     * Tags the shared aisle break text for the upper (6100/7100) or back (6200/7200) aisle. The
     * prefix depends on reportType 1000 or 2000. For example, the first upper call under type 1000
     * gives "6100:BOTH_AISLE_VIEW_TAG:1", stored in aisleNames under countA. Other report types
     * set no tag but still get the click listeners.
     */
    private void tagAisleBreakView(boolean upperTag)
    {
 
    	// Only INVISIBLE is lifted. A view set to GONE stays hidden.
    	if(aisleBreakView.getVisibility()==View.INVISIBLE)
    	aisleBreakView.setVisibility(View.VISIBLE);
    	
    	if(upperTag)
    	{
    		
    	if (reportType==1000)
        {
    	bothAisleBreakText.setTag("6100:BOTH_AISLE_VIEW_TAG:"+ ++countD0);
    	aisleNames.put(countA, (String) bothAisleBreakText.getTag());
        }
    	else if (reportType==2000)
    	{
    		
    		bothAisleBreakText.setTag("7100:BOTH_AISLE_VIEW_TAG:"+ ++countD0);
        	aisleNames.put(countA, (String) bothAisleBreakText.getTag());
    	}
    	}
    	else
    	{
    		if (reportType==1000)
            {
    			// Back tags use their own counter and are keyed by countB, so upper and back
    			// numbering run independently.
    			bothAisleBreakText.setTag("6200:BOTH_AISLE_VIEW_TAG:"+ ++backAisleTagCounter);
    			backAisleTags.put(countB, (String) bothAisleBreakText.getTag());
            }
        	else if (reportType==2000)
        	{
        		
        		bothAisleBreakText.setTag("7200:BOTH_AISLE_VIEW_TAG:"+ ++backAisleTagCounter);
        		backAisleTags.put(countB, (String) bothAisleBreakText.getTag());
        	}
    		
    		
    	}

    	 bothAisleBreakText.setOnClickListener(this);
    	 aisleBreakView.setOnClickListener(this);
    }
    
    @SuppressLint("InflateParams")
	private void initRadioDialog()
    {
        // All radio-dialog fields are replaced on each call, so only the latest inflated dialog
        // can be reached through them.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.shelf_generic_custom_radio_button_dialog, null);
        dialogTitle = (IRITextView) dialogView.findViewById(R.id.alerttitle);
        dialogMessageText = (IRITextView) dialogView.findViewById(R.id.shelfreportheadertext);
        questionText = (IRITextView) dialogView.findViewById(R.id.shelfreportquestiontext);
        beforeText = (IRITextView) dialogView.findViewById(R.id.deletebtntext);
        afterText = (IRITextView) dialogView.findViewById(R.id.deleterecollectbtntext);
        deleteRadioButton = (RadioButton) dialogView.findViewById(R.id.deletebtn);
        deleteRecollectRadioButton = (RadioButton) dialogView.findViewById(R.id.deleterecollectbtn);

    }

    @SuppressLint("InflateParams")
	private void showConfirmDialog(AlertDialog.Builder builder, String title, String headerText, String headerTitle,String headerText2)
    {


        initRadioDialog();

        dialogTitle.setText(title);
        dialogMessageText.setText(headerText);

        // changingLocation and changingSide are one-shot flags consumed here. changingSide only
        // matters while changingLocation is set. With neither set, the message height comes from
        // the layout XML.
        if (changingLocation)
        {
            changingLocation = false;

            if (changingSide)
            {
                changingSide = false;

                dialogMessageText.getLayoutParams().height = (int) getResources().getDimension(R.dimen.shelf_report_dialog_confirm_display_textview_height);
            }
            else
            {
                dialogMessageText.getLayoutParams().height = (int) getResources().getDimension(R.dimen.shelf_report_dialog_confirm_textview_height);
            }
        }

        questionText.setVisibility(View.GONE);
        beforeText.setVisibility(View.GONE);
        afterText.setVisibility(View.GONE);
        deleteRadioButton.setVisibility(View.GONE);
        deleteRecollectRadioButton.setVisibility(View.GONE);

        builder.setView(dialogView);
    }

    /**
     * getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX. The plain
     * setTextSize(float) would read it as sp and scale it a second time.
     */
    private IRITextView createSingleAisleView()
    {
    	 IRITextView singleAisleText = new IRITextView(getActivity());
	     singleAisleText.setText(getResources().getString(R.string.shelf_plus_aislebreak));
         singleAisleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((getResources().getDimension(R.dimen.shelf_text_size_medium))));
         singleAisleText.setTextColor(getResources().getColor(R.color.white));
         singleAisleText.setGravity(Gravity.CENTER_VERTICAL);
     	 
         LinearLayout.LayoutParams aisleTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.shelf_report_aisle_layout_ht));
         singleAisleText.setBackgroundColor(getResources().getColor(R.color.shelfReportAisleBreak_bgcolor));
     
         singleAisleText.setLayoutParams(aisleTextLayoutParams);
         singleAisleText.setPadding((int) getResources().getDimension(R.dimen.shelf_report_aisle_layout_leftmargin), 0, 0, 0);
         singleAisleText.setId(11800);
         
         // The counter is raised before it is joined to the tag, so the first view gets
         // "SINGLE_AISLE_VIEW_TAG:1" and the third gets ":3". The map is keyed by countA, so a
         // second view made with the same countA replaces the earlier tag.
         singleAisleText.setTag("SINGLE_AISLE_VIEW_TAG"+":"+ ++countC0);
         labelMapL.put(countA, (String) singleAisleText.getTag());
         singleAisleText.setOnClickListener(this);
         
         return singleAisleText;
    }
    
    @SuppressLint("InflateParams")
	private void initSpinnerDialog()
    {
        spinnerDialogView = getActivity().getLayoutInflater().inflate(R.layout.shelf_generic_custom_spinner_dialog, null);
        firstLayout = (RelativeLayout) spinnerDialogView.findViewById(R.id.firstlayout);
        overlayLayout = (RelativeLayout) spinnerDialogView.findViewById(R.id.secondLayout);
        headerLayout2 = (RelativeLayout) spinnerDialogView.findViewById(R.id.headerlayout);
        spinnerDialogTitle = (IRITextView) spinnerDialogView.findViewById(R.id.alerttitle);
        spinnerDialogHeader = (IRITextView) spinnerDialogView.findViewById(R.id.shelfreportheadertext);
        firstText = (IRITextView) spinnerDialogView.findViewById(R.id.firsttextview);
        firstSpinner2 = (IRISpinner) spinnerDialogView.findViewById(R.id.dialogfirstspinner);
        dialogButton = (ImageView) spinnerDialogView.findViewById(R.id.shelf_dialog_btn);
        countView = (IRITextView) spinnerDialogView.findViewById(R.id.secondtextview);
        secondSpinner = (IRISpinner) spinnerDialogView.findViewById(R.id.dialogsecondspinner);
        setupSpinnerSelection(firstSpinner2);
        setupSpinnerSelection(secondSpinner);
    }

    @SuppressLint("InflateParams")
	private void showDeleteDialog(AlertDialog.Builder builder, String title, String headerText, String headerTitle,String headerText2)
    {
        initRadioDialog();
        // Unlike the other radio-dialog builders, this one leaves the question text and both radio
        // buttons visible.
        bindEditToggle(deleteRadioButton, deleteRecollectRadioButton);
        dialogTitle.setText(title);
        dialogMessageText.setText(headerText);
        builder.setView(dialogView);

    }

    /**
     * Tagged "SECTION_TAG" and sized MATCH_PARENT both ways, so its parent decides how large the
     * white separator is.
     */
    private TextView createSeparatorView(){

        TextView separatorView= new TextView(getActivity());
        separatorView.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        separatorView.setTag("SECTION_TAG");
        separatorView.setLayoutParams(params2);
        return separatorView;
    }

    /**
     * A prompt is set only when the number of locations is not exactly one. With a single location
     * the spinner is selected directly and never opened.
     */
    private void setupLocationSpinner()
    {

        if(labelListB.size()!=1)
        {
            locationSpinner.setPrompt(getResources().getString(R.string.shelf_report_location));
        }

        locationSpinner.setPopupBackgroundDrawable(getResources().getDrawable(
                R.drawable.horiz_divider_2px));
        locationSpinner.setOnItemSelectedListener(this);

        populateUpcSpinner();


        // Once laid out: select the only location directly, otherwise open the spinner
        locationSpinner.post(new Runnable() {
            // Runs after the spinner has been laid out, because performClick before that has no
            // anchor to open the popup from.
            @Override
            public void run() {

                // The field is read again inside the posted task, because it may have changed
                // between posting and running.
                if(locationSpinner != null) {

                    if (labelListB.size() == 1) {

                        try {

                            // Size is 1 in this branch, so this selects index 0.
                            locationSpinner.setSelection(labelListB.size() - 1);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();

                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                    "ShelfReportsFragment", "Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
                        } catch (Exception e) {
                            e.printStackTrace();

                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                    "ShelfReportsFragment", "Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
                        }
                    } else {
                        locationSpinner.performClick();
                    }
                }
            }
        });

    }

    /**
     * The background colour is the only record of whether a section is selected. Light blue means
     * selected, so a tap deselects it, and any other colour, or a background that is not a
     * ColorDrawable (read as 0), selects it. Both paths clear confirmPending and refresh the aisle
     * break highlight first.
     */
    private void toggleSectionHighlight(View view, boolean upperAisle, String setObject)
    {
        LinearLayout linearView = (LinearLayout) view;

        Drawable background = linearView.getBackground();

        // Comparison is on the exact ARGB value, so a background of the same hue with different
        // alpha counts as unselected.
        int colorCode = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;

        if (colorCode == getResources().getColor(R.color.light_blue_color))
        {
            confirmPending = false;

            if(upperAisle)
            {
                highlightAisleBreaks(true);
            }
            else
            {
                highlightAisleBreaks(false);
            }


            linearView.setBackgroundColor(getResources().getColor(R.color.app_background));


            if(upperAisle)
            {
                updateFooter(false,true);
                reportScrollLayout.getLayoutParams().height=LinearLayout.LayoutParams.MATCH_PARENT;
            }
            else
            {
                updateFooter(false,false);
            }


        }
        else
        {
            confirmPending = false;

            if(upperAisle)
            {
                highlightAisleBreaks(true);
            }
            else
            {
                highlightAisleBreaks(false);
            }


            if(upperAisle)
            {
                // For the upper aisle, the scroll area shrinks to a fixed height while a section
                // is selected and goes back to MATCH_PARENT when it is deselected.
                reportScrollLayout.getLayoutParams().height=(int) getResources().getDimension(R.dimen.shelf_report_scroll_view_height);
            }
            linearView.setBackgroundColor(getResources().getColor(R.color.light_blue_color));


            highlightAisleBreak(setObject);

            updateFooter(true,upperAisle);
        }
    }




    /**
     * Builds one row of the section dialog. The combination j 16000 with anchor row 5000 adds no
     * row at all and only enables the confirm button. Otherwise i picks the row kind: 2 adds
     * label, value and add button; 3 and 10 both add label and spinner. Any other i still adds an
     * empty row and registers its tag.
     */
    private void addSectionView(String setObject, int i, String s, int j, ArrayList<String> spinnerValues, int spinnerDataSet)
    {
        if (j == 16000 && reportState.getAnchorRow() == 5000)
        {
            if (confirmButton != null)
            {
                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
                confirmButton.setEnabled(true);
            }
        }
        else
        {
            // Replaces the sectionLayout field with a fresh row, so the views added below go into
            // this row and not the previous one.
            createSectionLayout();

            switch(i)
            {

                case 2 :addLabelView(setObject,j);
                    addValueView(spinnerDataSet);
                    addAddButton();

                    String popupValue = "";

                    // The popup is pre-filled with the stored value for this variable. -1 means
                    // not set and leaves the field empty, as does a variable id not listed here.
                    // 16910 uses addImageS with mode 2, all others addImageR with mode 1.
                    if(flagA)
                    {
                        if(currentSection.getVardId()==16910)
                        {
                            String flagsValue = currentPageG.getFlags()!=-1 ? String.valueOf(currentPageG.getFlags()) : popupValue;

                            showPopup(currentSection.description, flagsValue,addImageS,currentSection.getVardId(),2);
                        }
                        else
                        {
                            if(currentSection.getVardId()==14825)
                            {
                                if(currentPageG.getMode()!=-1)
                                    popupValue = String.valueOf(currentPageG.getMode());
                            }
                            else if(currentSection.getVardId()==15490)
                            {
                                if(currentPageG.getStatus()!=-1)
                                    popupValue = String.valueOf(currentPageG.getStatus());
                            }
                            else if(currentSection.getVardId()==15995)
                            {
                                if(currentPageG.getLevel()!=-1)
                                    popupValue = String.valueOf(currentPageG.getLevel());
                            }
                            else if(currentSection.getVardId()==11160)
                            {
                                if(currentPageG.getFocusIndex()!=-1)
                                    popupValue = String.valueOf(currentPageG.getFocusIndex());
                            }

                            showPopup(currentSection.description,popupValue,addImageR,currentSection.getVardId(),1);
                        }

                    }
                    activeSpinner=null;
                    break;

                case 3: addLabelView(setObject,j);
                    addDynamicSpinner(spinnerValues,setObject);
                    break ;
                case 10: addLabelView(setObject,j);
                    addDynamicSpinner(spinnerValues,setObject);
                    break;
            }
            //Dynamic view Layout should be the last layout added to dynamicLayout
            aisleContainer.addView(sectionLayout);
            registerSectionTag(setObject);
        }
    }

    /**
     * With no current section, counterG and counterH keep their previous values.
     */
    private void loadCurrentSection()
    {

        if(currentSection!=null)
        {
            counterG = currentSection.min;
            counterH = currentSection.max;
        }


    }

    @SuppressLint("InflateParams")
	private void showRadioDialog(AlertDialog.Builder builder, String title, String headerText)
    {
        initRadioDialog();

        dialogTitle.setText(title);

        dialogMessageText.setText(headerText);
        questionText.setVisibility(View.GONE);
        beforeText.setVisibility(View.GONE);
        afterText.setVisibility(View.GONE);
        deleteRadioButton.setVisibility(View.GONE);
        deleteRecollectRadioButton.setVisibility(View.GONE);

        builder.setView(dialogView);

    }

    /**
     * Bounds are inclusive, and the minimum is checked first. For example, with min 1 and max 99,
     * 0 shows the minimum error, 100 shows the range error quoting 100, 1 and 99, and 50 is
     * accepted. Errors leave the calculator popup open.
     */
    private void validateSectionValue(int value)
    {
        // The bounds are read again on every call, so they follow the current data of task 1100.
        reportHolderC = itemDataE.getTaskById(1100);
        if (value < reportHolderC.getMinValue())
            showErrorDialog(R.string.shelf_error_title, R.string.shelf_error_min, null, null);
        else if (value > reportHolderC.getMaxValue())
        {

            Resources shelfResources = getResources();

            String errorMsg1 = String.format(shelfResources.getString(R.string.shelf_error_max), value);

            String errorMsg2 = String.format(shelfResources.getString(R.string.shelf_error_min_value), reportHolderC.getMinValue());

            String errorMsg3 = String.format(shelfResources.getString(R.string.shelf_error_max_value), reportHolderC.getMaxValue());

            showRangeErrorDialog(getResources().getString(R.string.shelf_error_title), errorMsg1, getResources()
                    .getString(R.string.shelf_error_acceptable_range), errorMsg2, errorMsg3, null, null);

        }
        else
        {
            // An accepted value replaces the spinner contents with that single value, matching how
            // showSpinnerDialog fills it for type 1000.
            intListA.clear();
            intListA.add(value);

            counterO = value;
            populateSpinner(firstSpinner2, intListA.toArray(), 0);


            // adapterL must already be set when a value is accepted, since it starts out null.
            adapterL.getPopupWindow().dismiss();

        }

    }

}

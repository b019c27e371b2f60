package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import app.task.ShelfExtendedCounters;
import app.task.ShelfTaskElement;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;
import app.config.ReportConfig;
import app.ui.shared.CalculatorPopup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class implements Report shelf
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private View rootView;

    private View contentView;
    private View bothSideView;
    private LinearLayout.LayoutParams buttonParams;
    private LinearLayout sectionLayout;
    private IRITextView titleView;
    private IRIButton changeButton2;
    private IRIButton addButton;
    private IRITextView bothSideSectionNumbers;
    private IRITextView bothSideDetailsText;
    private ListView bothSideListView;
    private ImageView rowImageU;
    private LinearLayout bothMainView;
    private View bothMiddleTopView;
    private View bothMiddleBottomView;
    private int reportType;

    private LinearLayout leftContainer;

    private LinearLayout bothLeftView;

    private LinearLayout bothRightView;
    private View footerView;
    private ScrollView scrollViewR;
    private ScrollView scrollViewS;
    private int backAisleTagCounter=0;
    private IRIButton changeButton;
    private IRIButton deleteButton;
    private LinearLayout footerContainer; 
    private LinearLayout optionsLayout;
    private boolean bothTextEnabled;
    /**
     * Left-column section counter, pre-incremented in addSection.
     */
    private int countA =0;
    private RelativeLayout detailBothLayout;
    private boolean flagH;
    private String bothSideDetailValue;
    private IRITextView footerTextView;
    private boolean confirmPending;
    private Button confirmButton;
    private Object firstKey;
    protected CalculatorPopup adapterL = null;
    private Object newNumber;
    private Object pendingObjectW;
    private Object currentBothSides;
    private ShelfTaskElement reportHolderC;
    private IRITextView beforeText;

    private boolean flagF;
    private boolean displayOptionB;
    private boolean displayOptionA;
    private ReportConfig currentItem;

    /**
     * Heights of left-column rows, used to work out how many breaks the right column needs.
     */
    private ArrayList<Integer> fixedHeights = new ArrayList<Integer>();//Integer array for fixed left view height
    private ArrayList<Integer> intListD = new ArrayList<Integer>();//Integer array for right view height
    private ArrayList<Integer> positionIndices = new ArrayList<Integer>();// reverse Integer array for right view height
    private Object aisleLabel;
    private LinkedHashMap<String,Integer> codeToIndexI = new LinkedHashMap<String, Integer>();
    @SuppressLint("UseSparseArrays") private HashMap<Integer,ShelfExtendedCounters> detailMapJ = new HashMap<Integer, ShelfExtendedCounters>();
    private Map<Integer,Integer> countsById = new TreeMap<Integer, Integer>();
    private LinkedHashMap<Integer,String> labelMapL = new LinkedHashMap<Integer,String>();

    private LinkedHashMap<Integer,String> aisleNames = new LinkedHashMap<Integer,String>();

    private LinkedHashMap<Integer,String> backAisleTags = new LinkedHashMap<Integer,String>();

    /**
     * Right-column section counter, pre-incremented in addSection independently of countA.
     */
    private int countB =0;
    private LinearLayout bothSideDetailView;

    private void alignRightColumnHeights() {

        try {
            //to add backAisle breaks based on fixed column array size.
            if (fixedHeights.size() > intListD.size()) {

                // Each pass adds two views (separator and divider), so the height gap is halved.
                // For example, 7 fixed entries and 3 right entries give (7-3)/2 = 2 passes and 4
                // added views. An odd gap loses its last unit to integer division.
                int tagDifference = (fixedHeights.size() - intListD.size()) / 2;
                for (int i = 0; i < tagDifference; i++) {
                    bothRightView.addView(createSeparatorView());
                    bothRightView.addView(createDividerView());
                }
            }

            // Children are copied out before removeAllViews because getChildAt would no longer
            // return them afterwards. Re-adding from the end reverses the right column so its rows
            // line up with the left column.
            ArrayList<View> tempViewHolder = new ArrayList<View>();
            //to reverse views so as to match the alignment of left view and right view.
            for (int i = 0; i < bothRightView.getChildCount(); i++) {
                tempViewHolder.add(bothRightView.getChildAt(i));
            }
            bothRightView.removeAllViews();

            for (int i = tempViewHolder.size() - 1; i >= 0; i--) {
                bothRightView.addView(tempViewHolder.get(i));
            }

            //to store reversed height data in new array.
            for (int j = intListD.size() - 1; j >= 0; j--) {
                positionIndices.add(intListD.get(j));
            }
            // When the right column has at least as many entries as the fixed column, the first
            // reversed entry (the last right-side height) is dropped. If positionIndices is empty
            // at this point, remove(0) throws, and the exception is logged below after the views
            // have already been re-added.
            if (intListD.size() > fixedHeights.size() || intListD.size() == fixedHeights.size()) {
                positionIndices.remove(0);
            }
            Log.d("ShelfReportsFragment", "mRightViewHeightReverseListData after reverse view is:::::::::" + positionIndices);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }
    /**
     * Soft check warning alert
     */
    private void showSoftCheckError(final String id)
    {
        try
        {
            DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    showAddSectionDialog(id);
                }
            };
            DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Do nothing

                }
            };
            String message = String.format(getResources().getString(R.string.shelf_error_softcheck),
                    reportHolderC.getSoftCheck());
            // setCanceledOnTouchOutside(false) means a tap outside the dialog does not dismiss it,
            // so the user has to pick a button. Only the positive button goes on to
            // showAddSectionDialog with the same id.
            showAlertDialog(getResources().getString(R.string.shelf_title)
                    + getResources().getString(R.string.shelf_warning_title), message, positiveClickListener, negativeClickListener, null).setCanceledOnTouchOutside(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.writeLog(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Makes the two radio buttons mutually exclusive and stores the choice in flagF.
     * @param yesB
     * @param noB
     */
    private void bindFirstRadioGroup(final RadioButton yesB, final RadioButton noB) {
        yesB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                yesB.setChecked(isChecked);
                noB.setChecked(!isChecked);
                // flagF is written after the partner's setChecked call. That call can fire the
                // partner's listener, which writes false, and then this assignment runs last, so
                // true wins. Moving it above the setChecked calls would leave the partner's value
                // in place.
                flagF = true;
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
            }
        });

        noB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noB.setChecked(isChecked);
                yesB.setChecked(!isChecked);
                // As in the "yes" listener, this runs after the partner's setChecked, so false is
                // the final value even if the partner's listener fired and wrote true.
                flagF = false;
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
            }
        });
    }

    /**
     * controls section selection from the exiting sections list
     * based on the color used we assume if the section is selected or not.
     * @param textView
     */
    private void toggleSectionSelection(View textView){
        initFooterButtons();
        IRITextView view=(IRITextView) textView;
        int color=0;
        // Selection state is read only from the background color. A background that is not a
        // ColorDrawable leaves color at 0, so that section is treated as not selected.
        Drawable tagColor = (Drawable) view.getBackground();
        if(tagColor instanceof ColorDrawable){
            color = ((ColorDrawable) tagColor).getColor();
        }
        if(color==getResources().getColor(R.color.light_blue_color))
        {  // this is a selected section
            confirmPending = false;
            //change back the toggle color
            highlightAisleBreaks(bothTextEnabled);
            view.setBackgroundColor(getResources().getColor(R.color.shelfReportAisleBreak_bgcolor));
            if(bothTextEnabled){ //adjust both sides view
                //to set main view enable when there is no options are selected.
                bothMainView.getLayoutParams().height=android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                if(optionsLayout.getVisibility()==View.VISIBLE)
                { 	//reset back the options
                    changeButton2.setEnabled(true);
                    addButton.setEnabled(true);
                    changeButton2.setTextColor(getResources().getColor(R.color.black_color));
                    addButton.setTextColor(getResources().getColor(R.color.black_color));
                    optionsLayout.setVisibility(View.GONE);
                }
            }else{ //adjust left side view
                footerContainer.removeAllViews();
                footerContainer.addView(changeButton);
                footerContainer.addView(deleteButton);
                changeButton.setEnabled(true);
                changeButton.setTextColor(getResources().getColor(R.color.black_color));
            }
        }
        else // this is not a selected section
        {	//set color to indicate that the section is selected.
            highlightAisleBreaks(bothTextEnabled);
            view.setBackgroundColor(getResources().getColor(R.color.light_blue_color));
            confirmPending = true;
            if(bothTextEnabled){
                //to set main view disabled when there is option is selected.
                bothMainView.getLayoutParams().height=(int) getResources().getDimension(R.dimen.shelf_report_scroll_view_height);
                optionsLayout.removeAllViews();
                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.addView(footerView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                changeButton2.setEnabled(false);
                addButton.setEnabled(false);
                changeButton2.setTextColor(getResources().getColor(R.color.grey_color));
                addButton.setTextColor(getResources().getColor(R.color.grey_color));
            }else{ //adjust left side view
                footerContainer.removeAllViews();
                footerContainer.addView(changeButton);
                footerContainer.addView(deleteButton);
                // The change button stays disabled while a section is selected on the single-side
                // view. It is re-enabled when the section is deselected.
                changeButton.setEnabled(false);
                changeButton.setTextColor(getResources().getColor(R.color.grey_color));
            }
        }
    }

    /**
     * Makes the two radio buttons mutually exclusive and stores the choice in displayOptionB.
     * @param yesB
     * @param noB
     */
    private void bindSecondRadioGroup(final RadioButton yesB, final RadioButton noB) {
        yesB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                yesB.setChecked(isChecked);
                noB.setChecked(!isChecked);
                displayOptionB = true;
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
            }
        });
        noB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noB.setChecked(isChecked);
                yesB.setChecked(!isChecked);
                displayOptionB = false;
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
            }
        });
    }

    private void highlightAisleBreak(String number) {
        if(bothTextEnabled){
            int childCount=0;
            // Integer.parseInt throws NumberFormatException if bothSideDetailValue or number is
            // not a decimal integer string, and nothing in this method catches it.
            if(Integer.parseInt(bothSideDetailValue)==6100 || Integer.parseInt(bothSideDetailValue)==7100)
            {
                childCount=bothLeftView.getChildCount();
                for(int j=0;j<childCount;j++)
                {
                    View childView=bothLeftView.getChildAt(j);
                    if(aisleNames.containsKey(Integer.parseInt(number)))
                    {
                        String tag = findValueByKey(Integer.parseInt(number),aisleNames);
                        if(childView instanceof LinearLayout && childView.findViewById(R.id.shelfReportBothAisleBreak).getTag()==tag)
                        {
                            childView.findViewById(R.id.shelfReportBothAisleBreak).setBackgroundColor(getResources().getColor(R.color.light_blue_color));
                        }

                    }
                }

            }
            if(Integer.parseInt(bothSideDetailValue)==6200 || Integer.parseInt(bothSideDetailValue)==7200)
            {
                childCount=bothRightView.getChildCount();
                for(int j=0;j<childCount;j++){
                    View childView=bothRightView.getChildAt(j);
                    if(backAisleTags.containsKey(Integer.parseInt(number)))
                    {
                        String tag = findValueByKey(Integer.parseInt(number),backAisleTags);
                        if(childView instanceof LinearLayout && childView.findViewById(R.id.shelfReportBothAisleBreak).getTag()==tag)
                        {
                            childView.findViewById(R.id.shelfReportBothAisleBreak).setBackgroundColor(getResources().getColor(R.color.light_blue_color));
                        }
                    }
                }

            }
        }else{
            // In single-side mode, aisle-break labels are IRITextView children of leftContainer,
            // and their tags come from labelMapL.
            int childCount=leftContainer.getChildCount();
            for(int j=0;j<childCount;j++){
                View childView=leftContainer.getChildAt(j);
                if(labelMapL.containsKey(Integer.parseInt(number)))
                {
                    String tag = findValueByKey(Integer.parseInt(number),labelMapL);
                    if(childView instanceof IRITextView && childView.getTag()==tag)
                    {
                        childView.setBackgroundColor(getResources().getColor(R.color.light_blue_color));
                    }
                }
            }

        }

    }

    /**
     * tracks the spinner selection and enables the submit button of the dialog
     * only when the new selection differs from the stored value of the spinner
     * @param spinner
     */
    private void setupSpinnerSelection(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the first and second dialog spinners are handled. In every case the confirm
                // button is enabled only when the selection differs from the value the dialog was
                // opened with.
                if(parent.getId()==R.id.dialogfirstspinner){
                    if (reportType == 1000)
                    {
                        // For report type 1000, the first spinner's choice goes to newNumber. The
                        // other report types store it in pendingObjectW.
                        newNumber=parent.getSelectedItem();
                        if(firstKey!=parent.getSelectedItem()){
                            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
                            confirmButton.setEnabled(true);
                        }else{
                            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
                            confirmButton.setEnabled(false);
                        }
                    } else if (reportType==3000){
                        pendingObjectW=parent.getSelectedItem();
                        if(firstKey!=parent.getSelectedItem()){
                            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
                            confirmButton.setEnabled(true);
                        }else{
                            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
                            confirmButton.setEnabled(false);
                        }
                    }else if (reportType==5000){
                        pendingObjectW=parent.getSelectedItem();
                        if(firstKey!=parent.getSelectedItem()){
                            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
                            confirmButton.setEnabled(true);
                        }else{
                            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
                            confirmButton.setEnabled(false);
                        }
                    }else if (reportType==2000){
                        pendingObjectW=parent.getSelectedItem();
                        // For report type 2000 with displayOptionA set, the comparison is against
                        // currentBothSides instead of firstKey.
                        if (displayOptionA) {
                            if(currentBothSides!=parent.getSelectedItem()){
                                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
                                confirmButton.setEnabled(true);
                            }else{
                                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
                                confirmButton.setEnabled(false);
                            }
                        } else {
                            if(firstKey!=parent.getSelectedItem()){
                                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
                                confirmButton.setEnabled(true);
                            }else{
                                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
                                confirmButton.setEnabled(false);
                            }
                        }
                    }
                }else if(parent.getId()==R.id.dialogsecondspinner){

                    // The second spinner is compared against aisleLabel, and only for report type
                    // 1000. For other report types the confirm button is left as it was.
                    if (reportType == 1000)
                    {
                        pendingObjectW=parent.getSelectedItem();
                        if(aisleLabel!=parent.getSelectedItem()){
                            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
                            confirmButton.setEnabled(true);
                        }else{
                            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
                            confirmButton.setEnabled(false);
                        }
                    }
                }
                // This runs for every selection, including selections from spinners that matched
                // none of the ids above.
                setItemHighlight(parent,false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Keeps the enabled state and the text color in step so a disabled button also looks disabled.
     */
    private void setButtonEnabledState(IRIButton button, boolean enable)
    {
        if(enable){
            button.setEnabled(true);
            button.setTextColor(getResources().getColor(R.color.color_black));
        }
        else
        {
            button.setEnabled(false);
            button.setTextColor(getResources().getColor(R.color.color_button_gray));
        }
    }

    /**
     * This API add section values into the UI
     * @param section
     * @param breakFlag
     * @param value
     */
    private void addSection(String section,boolean breakFlag,int value)
    {

        // bothSideView is added as a child further down. Android does not allow a view to be added
        // while it already has a parent, so each call needs the view supplied here to be
        // parentless.
        initBothSideView();
        bothTextEnabled = true;
        if(footerContainer!=null && footerContainer.getVisibility()==View.VISIBLE){
            footerContainer.setVisibility(View.INVISIBLE);
            bothMainView.getLayoutParams().height=android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if(leftContainer!=null && leftContainer.getVisibility()==View.VISIBLE)
            leftContainer.setVisibility(View.INVISIBLE);
        detailBothLayout.setVisibility(View.VISIBLE);
        scrollViewR = (ScrollView) rootView.findViewById(R.id.reportDetailBothLeftScrollView);
        scrollViewR.setVerticalScrollBarEnabled(false);
        scrollViewR.setHorizontalScrollBarEnabled(false);
        scrollViewR.requestDisallowInterceptTouchEvent(true);
        if(scrollViewR != null) {
            // Consuming every touch stops the user from scrolling this column by hand. Returning
            // true also keeps the touch from reaching the column's children.
            scrollViewR.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    //DO NOTHING, SO Scrolling will not be possible.
                    return true;  // Return True to disable the OnTouch events on All View Childs also.
                }
            });
        }
        scrollViewS = (ScrollView)rootView.findViewById(R.id.reportDetailBothRightScrollView);
        scrollViewS.setVerticalScrollBarEnabled(false);
        scrollViewS.setHorizontalScrollBarEnabled(false);
        scrollViewS.requestDisallowInterceptTouchEvent(true);
        if(scrollViewS != null) {
            scrollViewS.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    //DO NOTHING, SO Scrolling will not be possible.
                    return true;  // Return True to disable the OnTouch events on All View Childs also.
                }
            });
        }
        // The value picks the column: 6100/7100 add to the left side and 6200/7200 add to the
        // right side. Any other value adds no section but still makes the detail views below
        // visible.
        switch(value){
            case 6100:
            case 7100: {
                flagH = true;
                bothLeftView.setVisibility(View.VISIBLE);
                // The pre-increment numbers left-side sections from 1. countA and countB are
                // counted separately, so each column has its own numbering.
                bothSideSectionNumbers.setText(getResources().getString(R.string.name_section)+" "+(++countA));
                bothSideDetailsText.setText(section);
                // The section number also becomes the list view's id, so a left section and a
                // right section with the same number share an id.
                bothSideListView.setId(countA);
                // Set tag value for bothSideListView, bothSideDetailView & rowImageU.
                if(reportType == 1000)
                {
                    // The tag has the form "<code>:BOTH_VIEW_TAG:<n>". The code prefix depends on
                    // reportType: 1000 uses 6100/6200 and 2000 uses 7100/7200. For other report
                    // types the tags are not set here.
                    bothSideListView.setTag("6100:BOTH_VIEW_TAG:" + countA);
                    bothSideDetailView.setTag("6100:BOTH_VIEW_TAG:" + countA);
                    rowImageU.setTag("6100:BOTH_VIEW_TAG:" + countA);
                }else if(reportType == 2000){
                    bothSideListView.setTag("7100:BOTH_VIEW_TAG:" + countA);
                    bothSideDetailView.setTag("7100:BOTH_VIEW_TAG:" + countA);
                    rowImageU.setTag("7100:BOTH_VIEW_TAG:" + countA);
                }
                //To add line divider in both side left UI.
                bothLeftView.addView(createDividerView());
                bothLeftView.addView(bothSideView);
                bothLeftView.requestDisallowInterceptTouchEvent(true);
                //If breakFlag value is true then mark the aisle break on the left side.
                if(breakFlag)
                {
                    tagAisleBreakView(true);
                    bothLeftView.setBackgroundColor(getResources().getColor(R.color.light_gray_userinfo_background));
                }
                break;
            }
            case 6200:
            case 7200: {
                flagH = false;
                bothRightView.setVisibility(View.VISIBLE);
                bothSideSectionNumbers.setText(
                        getResources().getString(R.string.name_section) + " "
                                + ++countB);
                bothSideDetailsText.setText(section);
                bothSideListView.setId(countB);
                // Set tag value for bothSideListView, bothSideDetailView & rowImageU.
                if(reportType == 1000)
                {
                    bothSideListView.setTag("6200:BOTH_VIEW_TAG:" + countB);
                    bothSideDetailView.setTag("6200:BOTH_VIEW_TAG:" + countB);
                    rowImageU.setTag("6200:BOTH_VIEW_TAG:" + countB);
                }else if(reportType == 2000) {
                    bothSideListView.setTag("7200:BOTH_VIEW_TAG:" + countB);
                    bothSideDetailView.setTag("7200:BOTH_VIEW_TAG:" + countB);
                    rowImageU.setTag("7200:BOTH_VIEW_TAG:" + countB);
                }
                //To add line divider in both side right UI.
                bothRightView.addView(createDividerView());
                //If breakFlag value is true then mark the aisle break on the right side.
                if(breakFlag)
                {
                    tagAisleBreakView(false);
                    bothRightView.setBackgroundColor(getResources().getColor(R.color.light_gray_userinfo_background));
                }
                bothRightView.addView(bothSideView);
                bothRightView.requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        // A null section skips this prefix check and takes the else branch, which shows the row
        // image.
        if(section!=null && (section.startsWith(getResources().getString(R.string.shelf_plus_presenceofsection)) || section.startsWith(getResources().getString(R.string.shelf_plus_presenceofdepartment)))){
            // INVISIBLE rather than GONE keeps the list's space, so presence-of-section and
            // presence-of-department rows keep the fixed size set below.
            bothSideListView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams textParm = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.shelf_report_both_section_desc_width),
                    (int)getResources().getDimension(R.dimen.shelf_report_both_pos_pod_section_desc_ht));
            bothSideDetailsText.setLayoutParams(textParm);
            RelativeLayout.LayoutParams textListParm = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.shelf_report_both_section_desc_width),
                    (int)getResources().getDimension(R.dimen.shelf_report_both_pos_pod_section_desc_ht));
            bothSideListView.setLayoutParams(textListParm);
            if(rowImageU.getVisibility()==View.VISIBLE){
                rowImageU.setVisibility(View.GONE);
            }

        }else{
            rowImageU.setVisibility(View.VISIBLE);
        }
        bothMiddleTopView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        bothMiddleBottomView.setVisibility(View.VISIBLE);

    }

    /**
     * Null buttons and buttons that are not VISIBLE are left untouched. Unlike
     * setButtonEnabledState, the text color is not changed here.
     */
    private void setButtonEnabledIfVisible(IRIButton button, boolean enabled)
    {
        if(enabled)
        {
            if(button != null && button.getVisibility() == View.VISIBLE)
            {
                button.setEnabled(true);
            }
        }
        else
        {
            if(button != null && button.getVisibility() == View.VISIBLE)
            {
                button.setEnabled(false);
            }
        }
    }
    /**
     * Applies the margins of the content layout.
     */
    private void applyContentLayoutParams()
    {
        // A new params object replaces buttonParams on every call. The top margin is always 0.
        buttonParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.shelf_report_horizontal_layout_left_margin),
                0,
                getResources().getDimensionPixelOffset(R.dimen.shelf_report_horizontal_layout_right_margin),
                getResources().getDimensionPixelOffset(R.dimen.shelf_report_horizontal_layout_bottom_margin));
        sectionLayout.setLayoutParams(buttonParams);
    }

}

package com.cysania.collection.ui.fragment;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.task.ShelfLayoutState;
import app.task.ShelfLookupEntry;
import task.ShelfSectionRecord;
import task.RecordRepository;
import app.task.TaskInfo;
import app.task.TaskManager;
import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRITextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private int countA = 0;
    private int countB = 0;
    private int countC = 0;
    private int countD = 0;
    private int backAisleTagCounter = 0;
    
    /**
     * -1 means no selection, for these and the filter and index fields below; resetSlotIndexes
     * sets them back to -1.
     */
    private int firstItemSelection = -1;
    private int secondItemSelection = -1;
    private int bothSelection = -1;
    private LinearLayout optionsLayout;

    private ImageView dialogButton;
    private Object currentBothSides;
    private boolean displayOptionA;
    private IRITextView titleView;
    private IRITextView messageView;
    private LinearLayout sectionLayout;
    private IRITextView footerTextView;
    private ShelfLayoutState reportState;
    private ShelfSectionRecord currentSection;
    private LinearLayout leftContainer;
    private LinearLayout bothLeftView;
    private LinearLayout bothRightView;
    private boolean bothTextEnabled;
    
    private String aisleName;
    private Object firstKey;
    private Object aisleLabel;
    private int reportType;
    private Button confirmButton;
    private boolean displayOptionB;
    private RecordRepository reportService = TaskManager.getInstance();
    private ArrayList<String> aisleLabels = new ArrayList<String>();
    private ArrayList<Integer> positionIndices = new ArrayList<Integer>();
    private TaskInfo shelf;
    private IRITextView labelView;
    private LinkedHashMap<String, Integer> codeToIndexMap = new LinkedHashMap<String, Integer>();
    private LinkedHashMap<String, Integer> nameToIdMap = new LinkedHashMap<>();
    private HashMap<Integer, ShelfLookupEntry> optionMap = ShelfLookupEntry.getCacheById();

    private int bayFilter = -1;
    private int leftFilter = -1;
    private int backFilter = -1;
    private int bottomFilter = -1;
    private int pendingIndex = -1;
    private int depthFilter = -1;
    private int aisleSelectedIndex = -1;
    private int aisleSelectedValue = -1;
    private int aisleSelectedCopy = -1;
    private int locationSelectedValue = -1;
    private int categorySelectedIndex = -1;
    private int levelSubSelection = -1;
    private int lastPosition = -1;

 

	private void showChangeSectionDialog(final String sectionValue) {
		DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				signoffRequired = true;
				
					// sectionValue must be a decimal integer string, or parseInt throws before the
					// record is updated.
					reportState.setPaddingTop(Integer.parseInt(sectionValue));
				reportService.updateRecord(
						getActivity(), shelf, reportState);

				if (bothTextEnabled) {
					// The footer is only refreshed while the options row is showing; the extra
					// views are hidden either way.
					if (optionsLayout.getVisibility() == View.VISIBLE) {
						updateFooter(false, true);
					}
					hideExtraViews();
				}
				resetPanels(true);
			}
		};

		DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		// Stays empty if reportType is none of the four handled codes, so the dialog then shows no
		// message.
		String msgText = "";
		String title = String.format(getResources().getString(
				R.string.report_dialog_section_title_txt),
				getResources().getString(R.string.report_change_btn));
		
		
		 switch (reportType) {
		case 1000: // numbered
			// With bothTextEnabled, the first format argument is the resolved selected section
			// rather than currentBothSides.
			msgText = bothTextEnabled == true ? getResources().getString(
					R.string.report_dialog_change_section_number_text,
					resolveSelectedSection(), aisleName, aisleLabel,
					sectionValue) : getResources().getString(
							R.string.report_dialog_change_section_number_text,
							currentBothSides, aisleName, aisleLabel, sectionValue);
			break;
		case 5000: // display
			msgText = getResources().getString(
					R.string.report_dialog_change_section_display_text,
					aisleLabel, currentBothSides, sectionValue);
			break;

		case 3000: // store
			msgText = getResources().getString(
					R.string.report_dialog_change_section_store_text,
					aisleLabel, sectionValue);
			break;
		case 2000: // unnumbered
			if (bothTextEnabled) {
				String selectedSection = resolveSelectedSection();
				msgText = getResources()
						.getString(
								R.string.report_dialog_change_section_unnumber_text,
								selectedSection, aisleLabel, aisleName,
								currentBothSides, sectionValue);
			} else {
				msgText = getResources()
						.getString(
								R.string.report_dialog_change_section_unnumber_text,
								firstKey, aisleLabel, aisleName,
								currentBothSides, sectionValue);
			}
			break;
		}
		// Tapping outside the dialog does not dismiss it; the negative listener closes it with
		// nothing changed.
		createAlertDialog(
				15, title, msgText, null, null, 
				positiveOnClickListener, negativeOnClickListener, null)
				.setCanceledOnTouchOutside(false);
	}



	private void addValueView(int paddingTop) {
	    // Only the field with vard id 16910 gets its own view reference (footerTextView); all
	    // others reuse messageView, which keeps just the latest one added.
	    if (currentSection.getVardId() == 16910) {
            footerTextView = new IRITextView(getActivity());
            footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.shelf_text_size_medium));
            footerTextView.setTextColor(getResources().getColor(R.color.black_color));
            LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.common_width),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The view id equals the vard id, so it can be found later by that id.
            footerTextView.setId(currentSection.getVardId());
            // 0 and -1 both mean no value, so the view is left blank instead of showing "0" or
            // "-1".
            if ((paddingTop != 0) && (paddingTop != -1)) {
                footerTextView.setText(String.valueOf(paddingTop));
            }
            sectionLayout.addView(footerTextView, labelLp);
        } else {

            messageView = new IRITextView(getActivity());
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.shelf_text_size_medium));
            messageView.setTextColor(getResources().getColor(R.color.black_color));
            LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.common_width),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            messageView.setId(currentSection.getVardId());
            if ((paddingTop != 0) && (paddingTop != -1)) {
                messageView.setText(String.valueOf(paddingTop));
            }
            sectionLayout.addView(messageView, labelLp);

        }
    }

	
	   /**
	    * Returns every selection and filter index to -1, the "nothing selected" value the fields
	    * start with.
	    */
	   private void resetSlotIndexes() {
		      try {
		         aisleSelectedIndex = -1;
		         aisleSelectedValue = -1;
		         aisleSelectedCopy = -1;
		         bayFilter = -1;
		         firstItemSelection = -1;
		         secondItemSelection = -1;
		         bothSelection = -1;
		         lastPosition = -1;
		         levelSubSelection = -1;

		         leftFilter = -1;
		         locationSelectedValue = -1;
		         categorySelectedIndex = -1;
		         backFilter = -1;
		         depthFilter = -1;
		         pendingIndex = -1;
		         bottomFilter = -1;
		         

		         // Until a snapshot has been taken, only the fields above are reset and the cached
		         // entries keep their parentId.
		         if (!ShelfLayoutState.snapshotTaken) {
		            return;
		         }

		         // Edits entries of the map returned by ShelfLookupEntry.getCacheById(); entries
		         // at level 222 or 333 lose their parent link (-1), and null entries are skipped.
		         for (ShelfLookupEntry option : optionMap.values()) {
		            if (option != null) {
		               switch (option.level) {
		               case 222: // fall-through
		               case 333: // fall-through

		                  option.parentId = -1;
		                  break;
		               default:
		                  break;
		               }
		            }
		         }
		      } catch (Exception exec) {
		    	  LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
		    			  "ShelfReportsFragment", exec.getMessage(), ILogManager.LogCategory.ERROR);
		      }
		   }
	   
	 
	   /**
	    * Makes the two buttons an exclusive pair: first sets displayOptionB true, second sets it
	    * false, and any change enables the confirm button.
	    */
	   private void bindEditToggle(final RadioButton first, final RadioButton second) {
		   first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			   @Override
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				   // Checking one button unchecks the other, which fires the other listener from
				   // inside this one; assigning displayOptionB after both setChecked calls lets
				   // this listener's value win over the nested call's.
				   first.setChecked(isChecked);
				   second.setChecked(!isChecked);
				   displayOptionB = true;
				   confirmButton.setEnabled(true);
				   confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			   }
		   });
		   second.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			   @Override
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				   second.setChecked(isChecked);
				   first.setChecked(!isChecked);
				   displayOptionB = false;
				   confirmButton.setEnabled(true);
				   confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			   }
		   });
	   }
	 
	   
	   /**
	    * isInitialLayout does not affect the reset; all five counters always return to 0.
	    */
	   private void resetCounts(boolean isInitialLayout) {
		   countA = 0;
		   countB = 0;
		   countC = 0;
		   countD = 0;
		   backAisleTagCounter = 0;
		 }
	   
	   /**
	    * Same pairing as bindEditToggle, driving displayOptionA instead.
	    */
	   private void bindDisplayToggle(final RadioButton first, final RadioButton second) {
		      first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		         @Override
		         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		            // As in bindEditToggle, the partner's listener runs during these setChecked
		            // calls, so displayOptionA must be assigned after them to keep this button's
		            // value.
		            first.setChecked(isChecked);
		            second.setChecked(!isChecked);
		            displayOptionA = true;
		            confirmButton.setEnabled(true);
		            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
		         }
		      });

		      second.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		         @Override
		         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		            second.setChecked(isChecked);
		            first.setChecked(!isChecked);
		            displayOptionA = false;
		            confirmButton.setEnabled(true);
		            confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
		         }

		      });

		   }

	   /**
	    * When enabled, both side containers are recolored and every LinearLayout child must
	    * contain both aisle break views, or findViewById returns null and the color call throws.
	    * When disabled, only leftContainer is recolored.
	    */
	   private void highlightAisleBreaks(boolean enabled) {
		      if (enabled) {
		         for (int i = 0; i < bothLeftView.getChildCount(); i++) {
		            View v = bothLeftView.getChildAt(i);
		            if (v instanceof LinearLayout) {
		               v.setBackgroundColor(getResources().getColor(R.color.app_background));
		               View aisleLabelTv = v
		                     .findViewById(R.id.shelfReportAisleBreakView);
		               aisleLabelTv.setBackgroundColor(getResources().getColor(
		                     R.color.shelfReportAisleBreak_bgcolor));
		               View aisleLayout = v
		                      .findViewById(R.id.shelfReportBothAisleBreak);
		               aisleLayout.setBackgroundColor(getResources().getColor(
		                     R.color.shelfReportAisleBreak_bgcolor));
		            }
		         }
		         for (int i = 0; i < bothRightView.getChildCount(); i++) {
		            View v = bothRightView.getChildAt(i);
		            if (v instanceof LinearLayout) {
		               v.setBackgroundColor(getResources().getColor(R.color.app_background));
		               View aisleLabelTv = v
		                     .findViewById(R.id.shelfReportAisleBreakView);
		               aisleLabelTv.setBackgroundColor(getResources().getColor(
		                     R.color.shelfReportAisleBreak_bgcolor));
		               View aisleLayout = v
		                      .findViewById(R.id.shelfReportBothAisleBreak);
		               aisleLayout.setBackgroundColor(getResources().getColor(
		                     R.color.shelfReportAisleBreak_bgcolor));
		            }
		         }
		

		      } else {
		         for (int i = 0; i < leftContainer.getChildCount(); i++) {
		            View v = leftContainer.getChildAt(i);
		            if (v instanceof LinearLayout) {
		               v.setBackgroundColor(getResources().getColor(R.color.app_background));
		            }
		            // A child that is an IRITextView is painted with the aisle break color rather
		            // than the app background.
		            if (v instanceof IRITextView) {
		            	v.setBackgroundColor(getResources().getColor(R.color.shelfReportAisleBreak_bgcolor));
		            }
		         }
		      }
		   }
}

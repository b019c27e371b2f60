/*
 * Shows the sections collected for one shelf task and lets the user change, add, delete or
 * recollect them. The header spinner of collected location types sets reportType, and
 * onItemSelected then chains loadSpinnerForMode, loadSecondSpinner and loadThirdSpinner, each
 * narrowing reportState. At the end of the chain populateSections draws the sections, either as
 * one column through LoadReportsTask or, for the both entry, as two columns whose row heights
 * alignRightColumnHeights, equalizeLists and applySectionHeights match. Tapping a section or
 * aisle-break row toggles its highlight and shows footer buttons; their dialogs come from
 * showAlertDialog by type number, call reportService and then rebuild the panels. reportState,
 * taken from ShelfLayoutState.getInstance, carries every filter between these calls, so each
 * service call reads whatever the earlier steps wrote into it.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.adapters.ReportHandler;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.camera.LocationFormatter;
import app.config.DisplaySettings;
import app.config.PageInfo;
import app.config.ReportConfig;
import app.task.ShelfCounters;
import app.task.ShelfCursor;
import app.task.ShelfExtendedCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfLookupEntry;
import app.task.ShelfTaskData;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.ui.shared.CalculatorPopup;
import app.ui.shared.FontManager;
import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;
import com.cysania.collection.ui.activities.IRIShelfReportsDetailsListAndShelfViewActivity;
import com.cysania.collection.ui.activities.IRIShelfSectionActivity;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fragment is the click listener for every dynamic view it creates and the item-selected
 * listener for its header and filter spinners, so onClick and onItemSelected dispatch on view ids,
 * where section ids double as view ids, and on view tags.
 */
public class ShelfReportsFragment extends BaseShelfCollectionScreenFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Running section numbers for the two-column view. addSection raises countA for sides 6100 and
	 * 7100 and countB for 6200 and 7200 before it shows "section N", and tagAisleBreakView keys
	 * aisle-break tags by these numbers. resetCounts zeroes them before the columns are redrawn.
	 */
	private int countA = 0;
    private int countB = 0;
    private int countC = 0;
    private int countD = 0;
    /**
     * Suffix for right-column aisle-break tags. It is raised before it is joined to the tag, so
     * the first tag reads "6200:BOTH_AISLE_VIEW_TAG:1". resetCounts sets it back to 0.
     */
    private int backAisleTagCounter = 0;
    
    /**
     * Selector values of the change-section dialog, with -1 meaning unset. Each holds a task id
     * picked in a spinner or a number typed in a popup. selectSpinnerPosition and
     * updateSelectionState fill them, resetSlotIndexes clears them, and applyFiltersToQuery copies
     * the set ones into reportState.
     */
    private int firstItemSelection = -1;
    private int secondItemSelection = -1;
    private int bothSelection = -1;
    /**
     * Footer slot under the two-column view. toggleSectionSelection and updateFooter put
     * footerView here when bothTextEnabled, and several handlers test whether it is VISIBLE to
     * tell if a both-side section is selected.
     */
    private LinearLayout optionsLayout;

    private ImageView dialogButton;
    /**
     * Third-spinner label for report 2000. It is compared with the both text to decide whether the
     * two-column branch applies, and it is looked up in nameToIdMap to get the side id.
     */
    private Object currentBothSides;
    private boolean displayOptionA;
    private IRITextView titleView;
    private IRITextView messageView;
    private LinearLayout sectionLayout;
    private IRITextView footerTextView;
	private ShelfLayoutState reportState;
	private ShelfTaskData currentSection;
    private LinearLayout leftContainer;
    private LinearLayout bothLeftView;
    private LinearLayout bothRightView;
    /**
     * True while the two-column layout is shown. addSection sets it and addSingleSectionView
     * clears it. Most handlers branch on it so they can read the side from bothSideTag instead of
     * from the spinner labels.
     */
    private boolean bothTextEnabled;
    
    /**
     * Label of the location type picked in the header spinner. It fills dialog messages and the
     * per-location UPC count text.
     */
    private String aisleName;
    /**
     * Value of the first filter spinner: an Integer aisle id for report 1000 and a String label
     * for 2000, 3000 and 5000. Casts of this field elsewhere therefore hold only for the matching
     * reportType.
     */
    private Object firstKey;
    /**
     * Value of the second spinner: a String side label for report 1000 and an Integer for 2000 and
     * 5000. Code that casts it to Integer or compares it with the both text relies on that split.
     */
    private Object aisleLabel;
    /**
     * Location type id looked up in codeToIndexF from the header label. The switch values 1000,
     * 2000, 3000 and 5000 pick which spinners, service calls and message strings apply.
     */
    private int reportType;
    /**
     * Positive button of the dialog most recently built by showAlertDialog; it is reassigned every
     * time a dialog is shown. Listeners, spinners and radio toggles enable it, or grey it, to gate
     * confirmation of that dialog.
     */
    private Button confirmButton;
    /**
     * Radio choice in the delete dialogs: true deletes and resequences, false recollects. The
     * confirm listeners of showDeleteConfirmDialog, showDeleteSectionDialog2 and showConfirmDialog
     * branch on it.
     */
    private boolean displayOptionB;
	/**
	 * Service behind every count, list and update on this screen. It is read from
	 * TaskManager.getInstance when the fragment is built.
	 */
	private TaskDataSource reportService = TaskManager.getInstance();
    /**
     * Labels of the third spinner for report 2000. When exactly two sides come back, the both text
     * is appended at index 2. indexOf on this list restores the selection after a reload.
     */
    private ArrayList<String> aisleLabels = new ArrayList<String>();
    /**
     * Right-column heights in pixels. alignRightColumnHeights stores them in reverse view order
     * and equalizeLists pads them, so that index i lines up with fixedHeights[i] in
     * applySectionHeights.
     */
    private ArrayList<Integer> positionIndices = new ArrayList<Integer>();
    private TaskInfo shelf;
    private IRITextView labelView;
    private LinkedHashMap<String, Integer> codeToIndexMap = new LinkedHashMap<String, Integer>();
    /**
     * Maps a task description to its id. idsToNames and loadSectionNames add entries, and spinner
     * and dialog handlers turn a picked label back into the id the services expect. A later entry
     * with the same description replaces the earlier id.
     */
    private LinkedHashMap<String, Integer> nameToIdMap = new LinkedHashMap<>();
    /**
     * Lookup entries keyed by spinner id, from the shared cache. resetSlotIndexes clears parentId
     * of entries at level 222 or 333 once a snapshot exists.
     */
    private HashMap<Integer, ShelfLookupEntry> optionMap = ShelfLookupEntry.getCacheById();

    /**
     * Four exclusive pairs share the rule that setting one member clears the other:
     * lastPosition/levelSubSelection, leftFilter/locationSelectedValue,
     * categorySelectedIndex/backFilter and pendingIndex/bottomFilter. The first member of each
     * pair holds a spinner choice and the second a typed number.
     */
    private int bayFilter = -1;
    private int leftFilter = -1;
    private int backFilter = -1;
    private int bottomFilter = -1;
    private int pendingIndex = -1;
    private int depthFilter = -1;
    private int aisleSelectedIndex = -1;
    private int aisleSelectedValue = -1;
    /**
     * The fields ending in Copy keep the last typed number of each popup section, so onClick can
     * prefill the popup when the plus button is tapped again. addAddButton sets the matching field
     * back to -1 whenever it adds a new plus button.
     */
    private int aisleSelectedCopy = -1;
    private int locationSelectedValue = -1;
    private int categorySelectedIndex = -1;
    private int levelSubSelection = -1;
    private int lastPosition = -1;
    private IRITextView collectedUpcInLocationLabel;
    private String bothSideTag;
    private int selectedPosition;
    private ReportConfig currentItem;
    private IRITextView headerTextView;
    /**
     * Sorted ids of the sections currently drawn. A size of 1 is how the delete handlers tell that
     * the last section is going, which may close the task or remove the layout.
     */
    private ArrayList<Integer> sectionIds2;
    private int flashcode = 0;
    private int lastSelectedPosition = -1;
    private int dgPosition = -1;
    /**
     * Aisle ids for report 1000's first spinner, as returned by getAisleIds. The spinner shows
     * these Integers directly.
     */
    private ArrayList<Integer> aisleIds = new ArrayList<Integer>();
    private LinkedHashMap<Integer, String> sectionsMAP = new LinkedHashMap<Integer, String>();

    private View rootView;
    private View bothSideView;
    /**
     * Scratch layout params shared by the row-building helpers. Each helper assigns a fresh
     * instance before using it, so no value carries over from one row to the next.
     */
    private LinearLayout.LayoutParams buttonParams;
    private IRIButton changeButton2;
    private IRIButton addButton;
    private IRITextView bothSideSectionNumbers;
    private IRITextView bothSideDetailsText;
    private ListView bothSideListView;
    private ImageView rowImageU;
    private LinearLayout bothMainView;
    private View bothMiddleTopView;
    private View bothMiddleBottomView;
    private View footerView;
    private ScrollView scrollViewR;
    private ScrollView scrollViewS;
    private IRIButton changeButton;
    private IRIButton deleteButton;
    private LinearLayout footerContainer;
    private RelativeLayout detailBothLayout;
    /**
     * Column filled by the last addSection call: true for the left (6100, 7100), false for the
     * right. createDividerView reads it to record a zero height in the list that belongs to that
     * column.
     */
    private boolean flagH;
    private String bothSideDetailValue;
    /**
     * True while an aisle-break row is highlighted. The delete buttons then remove the aisle break
     * instead of the section or side.
     */
    private boolean confirmPending;
    /**
     * Number popup currently shown by showPopup. The validators dismiss its window after an
     * accepted value, and onDestroy dismisses it if it is still showing.
     */
    protected CalculatorPopup adapterL = null;
    /**
     * Aisle number picked in the report 1000 change dialog. It is compared with firstKey to see
     * whether the number changed, and it is cast to Integer when passed to the service.
     */
    private Object newNumber;
    /**
     * Label picked in the change dialog's spinner. It is looked up in nameToIdMap when the change
     * is confirmed.
     */
    private Object pendingObjectW;
    /**
     * Task entry whose limits are checked: task 1100 supplies the aisle-number range and task
     * 10100 the soft and hard section caps.
     */
    private ShelfTaskElement reportHolderC;
    private IRITextView beforeText;

    /**
     * Radio choice in the add-section dialog. True adds at the chosen number with section API type
     * 0; false adds after it with type 1, so choosing 4 opens section 5.
     */
    private boolean flagF;

    /**
     * Left-column heights in pixels. createDividerView adds 0 for each divider while flagH is
     * true, and populateSections adds each section's height. applySectionHeights walks this list
     * alongside positionIndices.
     */
    private ArrayList<Integer> fixedHeights = new ArrayList<Integer>();
//Integer array for fixed left view height
    private ArrayList<Integer> intListD = new ArrayList<Integer>();
    /**
     * populateSections fills this list for the sides other than 6100 and 7100, and
     * alignRightColumnHeights copies it in reverse into positionIndices.
     */
    private LinkedHashMap<String,Integer> codeToIndexI = new LinkedHashMap<String, Integer>();
    /**
     * Maps each dynamic dialog row's tag to the id registerSectionTag gave it, in insertion order.
     * The ids are sequential from addedCount, so they also serve as row positions for
     * disableDependentItems.
     */
    @SuppressLint("UseSparseArrays") private HashMap<Integer,ShelfExtendedCounters> detailMapJ = new HashMap<Integer, ShelfExtendedCounters>();
    /**
     * Report data per section id, from the service. Its keys become sectionIds2.
     */
    private Map<Integer,Integer> countsById = new TreeMap<Integer, Integer>();
    /**
     * Lookup table of the section being drawn. Each entry becomes one ReportConfig row of that
     * section's list.
     */
    private LinkedHashMap<Integer,String> labelMapL = new LinkedHashMap<Integer,String>();

    /**
     * Aisle breaks in the single column, keyed by section number with the break's tag as value.
     * Deletes and highlights check this map to see whether a break follows a section.
     */
    private LinkedHashMap<Integer,String> aisleNames = new LinkedHashMap<Integer,String>();

    /**
     * Left-column aisle breaks of the two-column view, keyed by countA at the time the break was
     * tagged.
     */
    private LinkedHashMap<Integer,String> backAisleTags = new LinkedHashMap<Integer,String>();
    private LinearLayout bothSideDetailView;
    /**
     * Right-column aisle breaks, keyed by countB at the time the break was tagged.
     */
    private ImageView rowImageT;
    private LinearLayout footerLayout;
    private View dialogViewB;

    /**
     * Receives values typed in the number popup. It is created in onCreate and attached to each
     * new popup by showPopup.
     */
    private CalculatorPopup.InputConfirmListener dataListener = null;
    private IRISpinner sideSpinner;
    /**
     * Next id registerSectionTag hands out. removeViewByTag lowers it by one and clearViewTags
     * sets it back to 0.
     */
    private int addedCount = 0;
    private String aisleBreakTag;

    // Add/Edit Filters
    private ArrayList<Integer> sectionIds = new ArrayList<Integer>();
    private ArrayList<String> sectionLabels = new ArrayList<String>();
    private ArrayList<String> sideLabels = new ArrayList<String>();

    /**
     * Progress dialog shown while LoadReportsTask runs. onPostExecute dismisses it and sets it
     * back to null.
     */
    private AlertDialog activeDialog = null;
    /**
     * Number of the last single-column section drawn. addSingleSectionView raises it,
     * onPostExecute sets it to 0 before drawing, and createSingleAisleView keys breaks by it.
     */
    private int sectionCounter = 0;

    private List<ReportConfig> itemList2;

    private ArrayList<Integer> intListV = new ArrayList<Integer>();
    private ArrayList<Integer> intListW = new ArrayList<Integer>();

    private ArrayList<Integer> aisleIds2 = new ArrayList<Integer>();

    private ShelfExtendedCounters currentReport;
    private ShelfCounters currentPageG;

    private View divider;
    private ArrayList<Integer> collectedPositions;

    /**
     * Single-column sections whose description starts with a presence-of text map to true, all
     * others to false. showDeleteSectionDialog reads this map and reports 0 products for the true
     * ones.
     */
    private LinkedHashMap<Integer, Boolean> checkedById = new LinkedHashMap<Integer, Boolean>();
    private RelativeLayout relativeT;
    private LinearLayout rowLayoutN;
    private LinearLayout locationUpcLayout;

	/** The collected upc plus task label. */
	private IRITextView collectedUpcPlusTaskLabel;

	/** The collected upc in shelf task count. */
	private IRITextView collectedUpcInShelfTaskCount;

	/** The collected upc in location count. */
	private IRITextView collectedUpcInLocationCount;
    private LinearLayout bottomContainer;
    private IRISpinner aisleSpinner;
    private IRITextView aisleTextView;
    private IRISpinner secondMultiSpinner;
    private IRITextView rowTextD;
    private IRITextView numberTitleView;
    private LinearLayout headerLayout;
    private IRISpinner locationSpinner;
    private LinearLayout aisleFilterLayout;
    private IRISpinner multiSpinner;
    private LinearLayout rowLayoutE;
    private IRISpinner locationSpinner2;
    private LinearLayout thirdFilterLayout;
    private IRITextView rowTextF;
    private IRITextView reportTitleView;

    private IRITextView firstMultiSpinnerLabel;

    private ListView itemList;
	private HashMap<Integer, ShelfLookupEntry> optionMapP = ShelfLookupEntry.getCacheById();

	/** The second item code. */
	private int secondItemCode;

	/** The first item code. */
	private int firstItemCode;

	/** The selected code, formatted as "id:value". */
	private String selectedCode;

	/** The second item name. */
	private String secondItemName;

	/** The first item name. */
	private String firstItemName;

	/** The first spinner. */
	private IRISpinner firstSpinner;

	/** The section type spinner. */
	private IRISpinner sectionTypeSpinner;

	/** The typeface instance. */
	private FontManager typeFaceManager;

	/** The delete radio button. */
	private RadioButton deleteRadioButton;

	/** The delete recollect radio button. */
	private RadioButton deleteRecollectRadioButton;

	/** The selected index. */
	private int selectedIndex;

	/** The active spinner. */
	private IRISpinner activeSpinner;

	private ShelfTaskManager shelfTaskManager;

	private IRITextView methodText;

	private ShelfCounters shelfCounters;

	/** Whether dividers are counted for the left side. */

	/** The dialog title. */
	private IRITextView dialogTitle;

	private int activePosition;

	/** The dialog message text. */
	private IRITextView dialogMessageText;

	/** The dialog view. */
	private View dialogView;

	private View bothMiddleView;

	private IRITextView afterText;

	/** Number of dynamic spinners added. */
	private int spinnerCount = 0;

	/** The level detail selection. */
	private int levelDetailSelection = -1;

	/** The location selected copy. */
	private int locationSelectedCopy = -1;

	/** The category selected copy. */
	private int categorySelectedCopy = -1;

	/** The section selected copy. */
	private int sectionSelectedCopy = -1;

	/** Whether the aisle/side selection is shown. */
	private boolean isAisleSideMode = false;

	/** When set, dynamic spinners are not counted. */
	private boolean skipSpinnerCount = false;

	/** The messageHelper instance */
	protected PageInfo messageHelper = new PageInfo();

	/** The labels of the location spinner. */
	private ArrayList<String> spinnerLabels = new ArrayList<>();

	/** Dividers added on the right side. */
	private ArrayList<Integer> rightFixedHeights = new ArrayList<>();

	/** The map of codes to names. */
	private LinkedHashMap<Integer, String> codeToName = new LinkedHashMap<>();
    private LinearLayout aisleContainer;

    private IRIButton deleteButton2;

    private ImageView addImageR;

    private ImageView addImageS;

    /**
     * Set by showChangeDialog for report 1000 so the next spinner dialog enlarges its three
     * layouts once; showSpinnerDialog then clears it.
     */
    private boolean aisleDialogShown;

    /**
     * One-shot flags set by showChangeLocationDialog before it builds its dialog.
     * showConfirmDialog reads them, clears them and sizes the message box from them.
     */
    private boolean changingLocation;

    private boolean changingSide;

    // spinnerviews

    private IRISpinner firstSpinner2;

    private IRISpinner secondSpinner;

    /**
     * Range checked for section 16910 popups, copied from currentSection by loadCurrentSection.
     */
    private int counterG;

    private int counterH;

    private ReportHandler helperH;

    private IRITextView bothAisleBreakText;

    private ReportConfig selectedItem;


    private IRITextView spinnerDialogTitle;

    private IRITextView dialogHeaderText;

    /**
     * Aisle number shown in the report 1000 change dialog. onClick prefills the number popup with
     * it.
     */
    private int counterO;

    private IRITextView spinnerDialogHeader;

    private View spinnerDialogView;

    private IRITextView detailText;

    private IRITextView questionText;

    private IRITextView firstText;

    private RelativeLayout overlayLayout;

    private IRITextView countView;

    private RelativeLayout firstLayout;
           // firstLayout

    private RelativeLayout headerLayout2;

    private LinearLayout aisleBreakView;
	/**
	 * Suffixes for aisle-break tags: countC0 numbers single-column breaks and countD0 left-column
	 * breaks. Each is raised before it is joined to the tag.
	 */
	private int countC0 = 0;
	private int countD0 = 0;
     //Tag counter for BOTH_AISLE_VIEW_TAG

    private boolean flagA=false;

    /**
     * One-entry list backing the aisle number spinner of the change dialog. validateSectionValue
     * and showSpinnerDialog replace its content.
     */
    private ArrayList<Integer> intListA = new ArrayList<Integer>();

    /**
     * Labels of the header spinner, one per collected location type. resetScanForm also hands this
     * list to the action bar.
     */
    private ArrayList<String> labelListB = new ArrayList<String>();

    /**
     * Maps a header label to its location type id. onItemSelected recognises header selections by
     * finding the label among these keys.
     */
    private LinkedHashMap<String, Integer> codeToIndexF=new LinkedHashMap<String, Integer>();

    private LinkedHashMap<Integer, String> aisleMap = new LinkedHashMap<Integer, String>();
	/**
	 * Tells which footer delete button started an aisle-break delete: true for the two-column
	 * deleteButton2, false for the single-column deleteButton. showDeleteConfirmation disables
	 * that button and restores it on dismiss.
	 */
	private boolean deleteMode;
	/**
	 * Range checked for type-1 popups, copied from currentSection by loadRange.
	 */
	private int counterE;
	private int counterF;
	private IRITextView dialogSectionText;
	private List<ShelfTaskData> itemsO;
	private int counterP = 0;
	private ArrayList<Integer> collectedIds = new ArrayList<Integer>();
	protected CalculatorPopup calculatorPopup = null;

	private IRITextView sideTextView;

	private IRITextView locationTextView;

	private IRITextView statusTextView;

	private ShelfLayoutState layoutState;

	private List<ShelfTaskData> shelfRecords;

	private boolean hidden;
	
	private int  desiredHeight = -1;

  /**
   * Location type ids used as reportType values. The add and change section dialogs switch on
   * these names, while the rest of the class uses the same numbers as literals.
   */
  private static final int ADD_SHELF_REPORT_TASK = 1000;
  private static final int ADD_UNNUMBERED_REPORT_TASK = 2000;
  private static final int ADD_STORE_REPORT_TASK = 3000;
  private static final int ADD_DISPLAY = 5000;

  /**
   * Same service instance as reportService; showDeleteSectionDialog uses it for the product count.
   */
  private TaskDataSource wsReportService = TaskManager.getInstance();
  /**
   * Number of itemListener callbacks skipped so far, compared with spinnerCount. Both close paths
   * of showChangeSectionDialog2 set it back to 0.
   */
  private int counter = 0;
  /**
   * Set when the change dialog added a number-entry row. validateShelfValue then enables confirm
   * instead of adding a further row.
   */
  private boolean flagB = false;
  private boolean flagC = false;
	/**
	 * Text of the last value typed in the number popup. The validators copy it into the row's
	 * value box once it is accepted.
	 */
	private String selectedCodeO;
	private String selectedCodeP;
	/**
	 * Vertical offset computed in showPopup and read by the delayed Runnable that shows the popup.
	 */
	private int bothSideCount=0;
	private Button cancelButton;

    /**
     * Opens the details screen for a tapped row in any section list. The list's id is the running
     * number its section was given when drawn, and that number becomes the section filter before
     * the counters load.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's tag holds the code. parseInt throws NumberFormatException if
            // extractSelectionPart returns something non-numeric.
            String code = ShelfReportsFragment.this.extractSelectionPart(String.valueOf(parent.getTag()), true);
            // In both-sides mode only the codes 6100, 6200, 7100 and 7200 set the side code; any
            // other code keeps the previous one.
            if (ShelfReportsFragment.this.bothTextEnabled) {
                if (Integer.parseInt(code) == 6100) {
                    ShelfReportsFragment.this.reportState.setPaddingRight(6100);
                } else if (Integer.parseInt(code) == 6200) {
                    ShelfReportsFragment.this.reportState.setPaddingRight(6200);
                }
                if (Integer.parseInt(code) == 7100) {
                    ShelfReportsFragment.this.reportState.setPaddingRight(7100);
                } else if (Integer.parseInt(code) == 7200) {
                    ShelfReportsFragment.this.reportState.setPaddingRight(7200);
                }
            }
            // The side code and the list's section must be set before loading, since the same
            // state object is passed to loadCounters.
            ShelfReportsFragment.this.reportState.setPaddingTop(parent.getId());
            ShelfReportsFragment.this.currentPageG = null;
            ShelfReportsFragment.this.currentPageG = new ShelfCounters();
            ShelfReportsFragment fragment = ShelfReportsFragment.this;
            fragment.currentPageG = fragment.reportService.loadCounters(
                    ShelfReportsFragment.this.getActivity().getApplicationContext(),
                    ShelfReportsFragment.this.shelf, ShelfReportsFragment.this.reportState);
            ShelfReportsFragment fragment1 = ShelfReportsFragment.this;
            fragment1.applyFilterState(fragment1.currentPageG);
            // The details screen opens after applyFilterState so it shows the newly loaded data.
            ShelfReportsFragment.this.openDetailsScreen();
        }
    };

    /**
     * Handles selections in the dynamic spinners of the change-section dialog. Each selection
     * resets the rows after the spinner, stores the picked task id and loads the next section's
     * children. Then it either adds the next row or, for the number sections (11150 in aisle/side
     * mode; 14800, 15480, 15990 and 16900 otherwise), adds a number-entry row and greys confirm
     * until a value is typed.
     */
    private AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selections fired while the spinners are being restored are skipped
            if (ShelfReportsFragment.this.counter < ShelfReportsFragment.this.spinnerCount) {
                // Each skipped callback uses up one slot. With spinnerCount at 3, the first three
                // callbacks return here and the fourth is handled.
                ++ShelfReportsFragment.this.counter;
                ShelfReportsFragment.this.flagC = true;
                return;
            }
            // findCodeByName turns the picked label back into a task id through codeToName. An
            // unmatched label gives 0, which matches none of the special codes below.
            int code = ShelfReportsFragment.this.findCodeByName((String) parent.getSelectedItem());
            ArrayList<String> names = new ArrayList<>();
            // Runs before any new row is added, so the rows after this spinner are gone before
            // addSectionView appends the next one at the end of aisleContainer.
            ShelfReportsFragment.this.disableDependentItems((String) parent.getTag());
            // In aisle/side mode only code 11150 loads names and adds a section view. Every other
            // code leaves names empty and enables confirm straight away.
            if (ShelfReportsFragment.this.isAisleSideMode) {
                ShelfReportsFragment.this.selectSpinnerPosition(parent, code);
                if (code == 11150) {
                    ShelfReportsFragment.this.flagB = true;
                    names = ShelfReportsFragment.this.loadSectionNames(code, false, true);
                    ShelfReportsFragment fragment = ShelfReportsFragment.this;
                    fragment.addSectionView(fragment.currentSection.getLabel(),
                            ShelfReportsFragment.this.currentSection.getVarType(),
                            ShelfReportsFragment.this.currentSection.description,
                            ShelfReportsFragment.this.currentSection.vardId, names, 0);
                    ShelfReportsFragment.this.confirmButton.setTextColor(ShelfReportsFragment.this.getActivity()
                            .getResources().getColor(com.cysania.collection.R.color.grey_color));
                    ShelfReportsFragment.this.confirmButton.setEnabled(false);
                } else {
                    ShelfReportsFragment.this.confirmButton.setTextColor(ShelfReportsFragment.this.getActivity()
                            .getResources().getColor(com.cysania.collection.R.color.black_color));
                    ShelfReportsFragment.this.confirmButton.setEnabled(true);
                }
            } else {
                ShelfReportsFragment.this.selectSpinnerPosition(parent, code);
                names = ShelfReportsFragment.this.loadSectionNames(code, false, false);
                if (ShelfReportsFragment.this.currentSection != null) {
                    if (code != 15990 && code != 14800 && code != 15480 && code != 16900) {
                        ShelfReportsFragment.this.populateDetailSpinner(names);
                        // For report 5000 under section 16000 the handler stops after filling
                        // the next spinner. The value is not stored in aisleMap, the selection is
                        // not tracked and the next spinner is not opened.
                        if (ShelfReportsFragment.this.reportState.getAnchorRow() == 5000
                                && ShelfReportsFragment.this.currentSection.vardId == 16000) {
                            return;
                        }
                    } else {
                        ShelfReportsFragment.this.flagB = true;
                        ShelfReportsFragment fragment = ShelfReportsFragment.this;
                        fragment.addSectionView(fragment.currentSection.getLabel(),
                                ShelfReportsFragment.this.currentSection.getVarType(),
                                ShelfReportsFragment.this.currentSection.description,
                                ShelfReportsFragment.this.currentSection.vardId, names, 0);
                        ShelfReportsFragment.this.confirmButton.setTextColor(ShelfReportsFragment.this.getActivity()
                                .getResources().getColor(com.cysania.collection.R.color.grey_color));
                        ShelfReportsFragment.this.confirmButton.setEnabled(false);
                    }
                    // Keyed by section id, so choosing again for the same section replaces its
                    // value but keeps its original place in the map order.
                    ShelfReportsFragment.this.aisleMap.put(ShelfReportsFragment.this.currentSection.getVardId(),
                            ShelfReportsFragment.this.currentSection.getListItem());
                }
                // Only spinners that already have an entry in optionMapP are tracked, and their
                // parentId is overwritten with the latest code.
                if (ShelfLayoutState.snapshotTaken && ShelfReportsFragment.this.optionMapP != null
                        && ShelfReportsFragment.this.optionMapP.containsKey(parent.getId())) {
                    new ShelfLookupEntry();
                    ShelfReportsFragment.this.optionMapP.get(parent.getId()).parentId = code;
                }
            }
            // With no current section, confirm is enabled. Auto-opening needs more than one name,
            // because with zero or one there is nothing to choose. In aisle/side mode names is
            // empty unless the code was 11150.
            if (ShelfReportsFragment.this.currentSection == null) {
                ShelfReportsFragment.this.confirmButton.setTextColor(ShelfReportsFragment.this.getActivity()
                        .getResources().getColor(com.cysania.collection.R.color.black_color));
                ShelfReportsFragment.this.confirmButton.setEnabled(true);
            } else if (code != 15990 && code != 14800 && code != 15480 && code != 16900
                    && ShelfReportsFragment.this.activeSpinner != null && names.size() > 1) {
                // Opens the next spinner so the user can continue the selection
                ShelfReportsFragment.this.activeSpinner.performClick();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Gives the larger of fixedHeights[leftIndex] and positionIndices[rightIndex], and the left
     * value on a tie; left 4 and right 7 give 7. Returns 0 when rightIndex is past the end of the
     * right list or when an exception is caught and logged.
     */
    private int findClosestValue(int rightIndex, int leftIndex) {
        try {
            if (rightIndex < positionIndices.size()) {
                if (leftIndex < fixedHeights.size()) {
                    if (fixedHeights.get(leftIndex).intValue() >= positionIndices.get(rightIndex).intValue()) {
                        return fixedHeights.get(leftIndex).intValue();
                    }
                    if (positionIndices.get(rightIndex).intValue() >= fixedHeights.get(leftIndex).intValue()) {
                        return positionIndices.get(rightIndex).intValue();
                    }
                    return 0;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e2.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
        return 0;
    }

    /**
     * INVISIBLE keeps each panel's space, so the layout below does not shift while a new selection
     * loads. footerContainer is used without a null check, so bindViews must have run first.
     */
    private void hideOptionalViews() {
        if (leftContainer != null && leftContainer.getVisibility() == View.VISIBLE) {
            leftContainer.setVisibility(View.INVISIBLE);
        }
        if (detailBothLayout != null && detailBothLayout.getVisibility() == View.VISIBLE) {
            detailBothLayout.setVisibility(View.INVISIBLE);
        }
        if (footerContainer.getVisibility() == View.VISIBLE) {
            footerContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pads whichever height list is shorter so the two can be walked index by index. Both blocks
     * can run in one call, because the second size check sees the left list after the first block
     * has grown it. Worked case: left [a, b] and right [w, x, y, z], with b not 0, end as left [a,
     * 1, 1, 1, b] and right [w, x, y, z, 0], both five long. An empty left list fails on get(size
     * - 1) and goes to the catch block, which only logs.
     */
    private void equalizeLists() {
        try {
            if (positionIndices.size() > fixedHeights.size()) {
                int difference = positionIndices.size() - fixedHeights.size();
                for (int i = 0; i <= difference; i++) {
                    if (fixedHeights.size() > 1) {
                        ArrayList<Integer> list = fixedHeights;
                        // Inserts before the last entry, so a trailing divider height stays at the
                        // end where the check below can drop it.
                        list.add(list.size() - 1, Integer.valueOf(1));
                    }
                }
                ArrayList<Integer> list = fixedHeights;
                if (list.get(list.size() - 1).intValue() == 0) {
                    ArrayList<Integer> list1 = fixedHeights;
                    list1.remove(list1.size() - 1);
                }
                Log.d("ShelfReportsFragment", "Left list inside 1st loop is::::::::" + fixedHeights);
                Log.d("ShelfReportsFragment", "Right list inside 1st loop is::::::::" + positionIndices);
            }
            if (fixedHeights.size() > positionIndices.size()) {
                int difference = fixedHeights.size() - positionIndices.size();
                for (int i = 0; i < difference; i++) {
                    positionIndices.add(0, Integer.valueOf(0));
                }
                // After the zero padding at the front, one leading zero moves to the end. Left
                // five long and right [a, b, c] give d = 2, so right becomes [0, a, b, c, 0].
                positionIndices.remove(0);
                ArrayList<Integer> list = positionIndices;
                list.add(list.size(), Integer.valueOf(0));
                Log.d("ShelfReportsFragment", "Left list inside 2nd loop is::::::::" + fixedHeights);
                Log.d("ShelfReportsFragment", "Right list inside 2nd loop is::::::::" + positionIndices);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e2.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    private void disableDependentItems(String tag) {
        // Only rows whose tag is a key in codeToIndexI affect the rows after them; other tags do
        // nothing here.
        if (codeToIndexI.containsKey(tag)) {
            // Confirm is greyed out for any dependent row change, even when no later row has a
            // selection to reset.
            confirmButton.setTextColor(getActivity().getResources().getColor(com.cysania.collection.R.color.grey_color));
            confirmButton.setEnabled(false);
            // getDetailSpinnerIndex gives the changed row's id, 0 when the tag is unknown.
            // findKeyByCode maps that id back to a tag, and hasViewWithTag checks that the row is
            // still in aisleContainer before anything is reset.
            int index = getDetailSpinnerIndex(tag);
            String spinnerTag = findKeyByCode(index, true);
            // The reset range ends at the row count plus 6. With 4 rows and the changed row at
            // index 2, rows 3 through 9 are reset.
            int lastIndex = aisleContainer.getChildCount() + 6;
            if (hasViewWithTag(spinnerTag)) {
                // Resets every row that follows the changed one
                for (int i = index + 1; i < lastIndex; i++) {
                    removeViewByTag(findKeyByCode(i, true));
                }
            }
        }
    }

    /**
     * Confirms adding a section and launches the section screen. Both static flags mark the shelf
     * for sign-off and a category refresh before the launch. flagF picks the number: the chosen
     * one with API type 0, or the next one with type 1.
     */
    private void showAddSectionDialog(String sectionNumber) {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseShelfCollectionScreenFragment.signoffRequired = true;
                CategoryManager.forceRefresh = true;
                int parseInt = Integer.parseInt(sectionNumber);
                if (ShelfReportsFragment.this.flagF) {
                    ShelfReportsFragment.this.openSectionScreen(parseInt, false, 0);
                } else {
                    try {
                        ShelfReportsFragment.this.openSectionScreen(parseInt + 1, false, 1);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        LogUtil.logAppMessage(ShelfReportsFragment.this.getActivity().getApplicationContext(), "",
                                "ShelfReportsFragment", e2.getMessage(), ILogManager.LogCategory.ERROR);
                        Toast.makeText(ShelfReportsFragment.this.getActivity(), "Section screen launched failed!!! ",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        };
        // Dialog type 15 gives Yes and No buttons with confirm enabled. The title formats the
        // add-button text into the section title string.
        showAlertDialog(15, String.format(getResources().getString(com.cysania.collection.R.string.report_dialog_section_title_txt),
                getResources().getString(com.cysania.collection.R.string.report_add_btn)),
                getResources().getString(com.cysania.collection.R.string.report_dialog_conf_add_section_txt), null, null,
                confirmListener, cancelListener, null).setCanceledOnTouchOutside(false);
    }

    /**
     * Adds a plus button to the current row and loads the range its popup checks: section 16910
     * uses addImageS and counterG..counterH, any other section addImageR and counterE..counterF.
     * Callers must set currentSection first, since the non-16910 path reads it directly. The
     * row's value view is added by addValueView before this button.
     */
    private void addAddButton() {
        ShelfTaskData section = this.currentSection;
        if (section != null && section.getVardId() == 16910) {
            (addImageS = new ImageView(getActivity())).setImageResource(com.cysania.collection.R.drawable.btn_icn_add);
            addImageS.setBackgroundResource(com.cysania.collection.R.drawable.btn_line_item_adjust_bkgrnd);
            addImageS.setEnabled(true);
            // The button carries the section id and description so onClick can tell which section
            // it belongs to.
            addImageS.setId(this.currentSection.getVardId());
            addImageS.setTag(this.currentSection.description);
            addImageS.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width),
                    getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width));
            buttonParams = params;
            params.gravity = Gravity.CENTER_VERTICAL;
            params.topMargin = 6;
            params.bottomMargin = 15;
            sectionLayout.addView(addImageS, params);
            // Copies currentSection.min and max into counterG and counterH, the bounds
            // validateShelfValue checks for type-2 popups.
            loadCurrentSection();
            sectionSelectedCopy = -1;
        } else {
            (addImageR = new ImageView(getActivity())).setImageResource(com.cysania.collection.R.drawable.btn_icn_add);
            addImageR.setBackgroundResource(com.cysania.collection.R.drawable.btn_line_item_adjust_bkgrnd);
            addImageR.setEnabled(true);
            addImageR.setId(this.currentSection.getVardId());
            addImageR.setTag(this.currentSection.description);
            addImageR.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width),
                    getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width));
            buttonParams = params;
            params.topMargin = 6;
            params.gravity = Gravity.CENTER_VERTICAL;
            params.bottomMargin = 15;
            sectionLayout.addView(addImageR, params);
            // Copies the section bounds into counterE and counterF, the range validateShelfValue
            // checks for type-1 popups.
            loadRange();
            // After a button is added, its stored value goes back to -1. Section ids outside
            // these four leave every value as it was.
            if (this.currentSection.getVardId() == 14825) {
                levelDetailSelection = -1;
            } else if (this.currentSection.getVardId() == 15490) {
                locationSelectedCopy = -1;
            } else if (this.currentSection.getVardId() == 15995) {
                categorySelectedCopy = -1;
            } else if (this.currentSection.getVardId() == 11160) {
                aisleSelectedCopy = -1;
            }
        }
    }

    /**
     * The content is GONE and frees its space, while the footer is INVISIBLE and keeps it.
     */
    private void resetPanels(boolean clearSections) {
        detailBothLayout.setVisibility(View.GONE);
        footerContainer.setVisibility(View.INVISIBLE);
        // The dynamic-row tag map and its id counter are cleared as well, so the next change
        // dialog numbers its rows from 0 again.
        clearViewTags();
        clearContainers();
        clearHeightLists();
        if (clearSections) {
            clearCollectedLists();
        }
    }

    private void addLabelView(String label, int variableId) {
        TextView view = new IRITextView(getActivity());
        // The trailing " : " makes the row read as "label : value" once addValueView adds the
        // value box after it.
        view.setText(label + " : ");
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.cysania.collection.R.dimen.text_6_5pt));
        view.setTextColor(getResources().getColor(com.cysania.collection.R.color.black_color));
        // The five depth sections get the wider other-depth label width; every other label uses
        // the standard shelf width.
        if (variableId != 16910 && variableId != 14825 && variableId != 15995 && variableId != 15490
                && variableId != 11160) {
            (buttonParams = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(com.cysania.collection.R.dimen.shelftextview_width),
                    getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.shelftextview_height))).gravity = Gravity.TOP;
        } else {
            (buttonParams = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(com.cysania.collection.R.dimen.shelf_mOtherDepthTextView_width),
                    getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.shelftextview_height))).gravity = Gravity.TOP;
        }
        LinearLayout.LayoutParams params = buttonParams;
        params.gravity = Gravity.BOTTOM;
        sectionLayout.addView(view, params);
    }

    /**
     * Unlike the aisle-break views, the middle dividers use GONE, so their space collapses.
     */
    private void hideExtraViews() {
        if (bothMiddleView.getVisibility() == View.VISIBLE) {
            bothMiddleView.setVisibility(View.GONE);
        }
        if (bothMiddleTopView.getVisibility() == View.VISIBLE) {
            bothMiddleTopView.setVisibility(View.GONE);
        }
        if (bothMiddleBottomView.getVisibility() == View.VISIBLE) {
            bothMiddleBottomView.setVisibility(View.GONE);
        }
    }



 

	/**
	 * Confirms moving the selected section. On yes, the section number becomes the padding-top
	 * filter and updateRecord writes reportState; then the panels are cleared, with the both-side
	 * footer closed first. The message text depends on reportType and on whether the two-column
	 * view is shown.
	 */
	private void showChangeSectionDialog(final String sectionValue) {
		DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				signoffRequired = true;
				
					// Set before updateRecord, because the service reads the section number from
					// the shared state object.
					reportState.setPaddingTop(Integer.parseInt(sectionValue));
				reportService.updateRecord(
						getActivity(), shelf, reportState);

				if (bothTextEnabled) {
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
		String msgText = "";
		String title = String.format(getResources().getString(
				R.string.report_dialog_section_title_txt),
				getResources().getString(R.string.report_change_btn));
		
		
		 switch (reportType) {
		case 1000: // numbered
			// In the both view the side label comes from resolveSelectedSection, which also writes
			// the side code into reportState's padding right as it builds the text.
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
		// Dialog type 15: Yes and No buttons, confirm enabled from the start, and no dismiss
		// listener.
		showAlertDialog(
				15, title, msgText, null, null, 
				positiveOnClickListener, negativeOnClickListener, null)
				.setCanceledOnTouchOutside(false);
	}



	/**
	 * Adds the value box of a number-entry row. Section 16910 writes into footerTextView and every
	 * other section into messageView; validateShelfValue later fills the matching view. A stored
	 * value of 0 or -1 leaves the box empty, so 7 shows "7" and an unset value shows nothing.
	 */
	private void addValueView(int paddingTop) {
	    if (currentSection.getVardId() == 16910) {
            footerTextView = new IRITextView(getActivity());
            footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.shelf_text_size_medium));
            footerTextView.setTextColor(getResources().getColor(R.color.black_color));
            LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.common_width),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            footerTextView.setId(currentSection.getVardId());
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
	    * Sets every selector field back to -1. Entries of optionMap at level 222 or 333 lose their
	    * parentId only when ShelfLayoutState.snapshotTaken is set; without a snapshot the method
	    * returns right after the reset. Any failure is logged rather than thrown.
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
		         

		         if (!ShelfLayoutState.snapshotTaken) {
		            return;
		         }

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
	    * Keeps the two delete radio buttons exclusive and enables confirm on any change.
	    * Unchecking the partner fires the partner's listener inside this one, but the outer
	    * listener assigns last, so displayOptionB ends true after the first button is chosen and
	    * false after the second.
	    */
	   private void bindEditToggle(final RadioButton first, final RadioButton second) {
		   first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			   @Override
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
	    * Zeroes the two-column section counters and the right aisle-break tag counter before the
	    * columns are redrawn, so numbering starts again at 1.
	    */
	   private void resetCounts(boolean isInitialLayout) {
		   countA = 0;
		   countB = 0;
		   countC = 0;
		   countD = 0;
		   backAisleTagCounter = 0;
		 }

	   
	   /**
	    * Same exclusive pairing for the unnumbered choice dialog. showReportDialog labels the
	    * first button with the side text and the second with the location text, so displayOptionA
	    * true sends showChangeDialog down the side path.
	    */
	   private void bindDisplayToggle(final RadioButton first, final RadioButton second) {
		      first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		         @Override
		         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
	    * Clears highlights by repainting rows to their resting colors. In the two columns each
	    * LinearLayout child gets the app background and its two aisle-break views the break color.
	    * In the single column, LinearLayout children get the background and text-view children the
	    * break color.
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
		            if (v instanceof IRITextView) {
		            	v.setBackgroundColor(getResources().getColor(R.color.shelfReportAisleBreak_bgcolor));
		            }
		         }
		      }
		   }

    /**
     * Last step of a section delete. The cursors of the current selection are queued in
     * pendingItems first. With displayOptionB the section is deleted and the view reloaded, unless
     * an aisle break follows it, in which case showDeleteSectionDialog2 takes over; otherwise the
     * section goes to the section screen for recollection.
     */
    private void showDeleteConfirmDialog(String sectionId) {
        DialogInterface.OnDismissListener rBCO = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                confirmButton.setEnabled(true);
                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
            }
        };
        DialogInterface.OnClickListener mT = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<ShelfCursor> lastStrip = new ArrayList<ShelfCursor>();
                lastStrip = reportService.getShelfCursors(getActivity(),
                        shelf, reportState);
                // Queued before any branch runs, so even the paths that hand over to
                // showDeleteSectionDialog2 have the cursors pending.
                BaseShelfCollectionScreenFragment.pendingItems.addAll(lastStrip);
                BaseShelfCollectionScreenFragment.reportPending = true;
                if (displayOptionB) {
                    confirmButton.setTextColor(getActivity().getResources()
                            .getColor(R.color.grey_color));
                    confirmButton.setEnabled(false);
                    BaseShelfCollectionScreenFragment.signoffRequired = true;
                    CategoryManager.qcPending = true;
                    CategoryManager.recollectPending = true;
                    switch (reportType) {
                        case 5000:
                            // A section with an aisle break after it goes to the aisle-break
                            // dialog instead of being deleted here.
                            if (labelMapL.containsKey(Integer.parseInt(sectionId))) {
                                showDeleteSectionDialog2(sectionId);
                            } else {
                                reportService.deleteSection(
                                        getActivity(), shelf, reportState);
                                // Last remaining section: close the task and log the sign-off event.
                                if (sectionIds2.size() == 1) {
                                    int isXmitCount = reportService.getXmitCount(
                                            getActivity(), shelf);
                                    // The task is closed only when getXmitCount returns 0. The
                                    // sign-on and sign-off times bracket closeTask and are saved
                                    // with the stored latitude and longitude, which default to
                                    // empty strings.
                                    if (isXmitCount == 0) {
                                        long shopperSignonId = System.currentTimeMillis();
                                        createCollectionRecord(shopperSignonId);
                                        reportService.closeTask(
                                                getActivity(), shelf);
                                        long shopperSignoffId = System.currentTimeMillis();
                                        dataStore.saveTaskEvent(getActivity(), shelf, shopperSignonId, shopperSignoffId, true,
                                                "XMT", IRIApplication.preferences.getString("latitude",
                                                        ""), IRIApplication.preferences.getString("longitude", ""));
                                    }
                                    reportService.resequenceSections(
                                            getActivity(), shelf, reportState);
                                    resetPanels(true);
                                } else {
                                    showUpcCounts(reportType, aisleName, false);
                                    // The remaining sections are reloaded with the previous aisle
                                    // reselected. indexOf gives -1 if the aisle is no longer
                                    // listed. The cast requires aisleLabel to be an
                                    // Integer, otherwise it throws ClassCastException.
                                    selectedPosition = aisleIds.indexOf(aisleLabel);
                                    loadSecondSpinner(reportType, (Integer) aisleLabel, true);
                                }
                                Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 3000:
                            if (labelMapL.containsKey(Integer.parseInt(sectionId))) {
                                showDeleteSectionDialog2(sectionId);
                            } else if (nameToIdMap != null) {
                                // For report 3000 the location id comes from firstKey and goes
                                // into span columns, while the 1000 and 2000 paths write the side
                                // id into padding right.
                                if (nameToIdMap.containsKey(firstKey)) {
                                    int sectionID = nameToIdMap.get(firstKey);
                                    reportState.setSpanColumns(sectionID);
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
                                                    "XMT", IRIApplication.preferences.getString("latitude",
                                                            ""), IRIApplication.preferences.getString("longitude", ""));
                                        }
                                        resetPanels(true);
                                    } else {
                                        showUpcCounts(reportType, aisleName, false);
                                        // Selection is restored by label from sideLabels, and the
                                        // list is then reloaded with loadSpinnerForMode.
                                        selectedPosition = sideLabels.indexOf(firstKey);
                                        loadSpinnerForMode(reportType, true);
                                    }
                                    Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        case 2000:
                            if (bothTextEnabled) {
                                if (currentBothSides.equals(getResources().getString(R.string.report_both_text))) {
                                    boolean isBoth = true;
                                    String sideId = extractSelectionPart(bothSideTag, isBoth);
                                    int sideIdValue = Integer.parseInt(sideId);
                                    if (sideIdValue == 7100) {
                                        reportState.setPaddingRight(7100);
                                        if (aisleNames.containsKey(Integer.parseInt(sectionId))) {
                                            showDeleteSectionDialog2(sectionId);
                                        } else {
                                            applySelectedLocation(sideId, false);
                                        }
                                    } else if (sideIdValue == 7200) {
                                        reportState.setPaddingRight(7200);
                                        if (backAisleTags.containsKey(Integer.parseInt(sectionId))) {
                                            showDeleteSectionDialog2(sectionId);
                                        } else {
                                            applySelectedLocation(sideId, false);
                                        }
                                    }
                                    Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                            Toast.LENGTH_LONG).show();
                                    if (optionsLayout.getVisibility() == View.VISIBLE) {
                                        updateFooter(false, true);
                                    }

                                }
                            } else {
                                if (labelMapL.containsKey(Integer.parseInt(sectionId))) {
                                    showDeleteSectionDialog2(sectionId);
                                } else if (nameToIdMap != null) {
                                    if (nameToIdMap.containsKey(currentBothSides)) {
                                        int sectionID = nameToIdMap.get(currentBothSides);
                                        reportState.setPaddingRight(sectionID);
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
                                                        "XMT", IRIApplication.preferences.getString("latitude",
                                                                ""), IRIApplication.preferences.getString("longitude", ""));
                                            }
                                            reportService.resequenceSections(
                                                    getActivity(), shelf, reportState);
                                            resetPanels(true);
                                        } else {
                                            showUpcCounts(reportType, aisleName, false);
                                            // Position is restored from aisleLabels by
                                            // label, while loadThirdSpinner is passed
                                            // aisleLabel cast to Integer.
                                            selectedPosition = aisleLabels.indexOf(currentBothSides);
                                            loadThirdSpinner(reportType, (Integer) aisleLabel, true);
                                        }
                                        Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            break;
                        case 1000:
                            // Same as case 2000, but the "both" choice is read from
                            // aisleLabel and the side ids are 6100 and 6200.
                            // applySelectedLocation is passed true here instead of false.
                            if (bothTextEnabled) {
                                if (aisleLabel.equals(getResources().getString(R.string.report_both_text))) {
                                    boolean isBoth = true;
                                    String sideId = extractSelectionPart(bothSideTag, isBoth);
                                    int sideIdValue = Integer.parseInt(sideId);
                                    if (sideIdValue == 6100) {
                                        reportState.setPaddingRight(6100);
                                        if (aisleNames.containsKey(Integer.parseInt(sectionId))) {
                                            showDeleteSectionDialog2(sectionId);
                                        } else {
                                            applySelectedLocation(sideId, true);
                                        }
                                    } else if (sideIdValue == 6200) {
                                        reportState.setPaddingRight(6200);
                                        if (backAisleTags.containsKey(Integer.parseInt(sectionId))) {
                                            showDeleteSectionDialog2(sectionId);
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
                            } else if (labelMapL.containsKey(Integer.parseInt(sectionId))) {
                                showDeleteSectionDialog2(sectionId);
                            } else if (nameToIdMap != null) {
                                if (nameToIdMap.containsKey(aisleLabel)) {
                                    int sectionID = nameToIdMap.get(aisleLabel);
                                    reportState.setPaddingRight(sectionID);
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
                                                    "XMT", IRIApplication.preferences.getString("latitude",
                                                            ""), IRIApplication.preferences.getString("longitude", ""));
                                        }
                                        resetPanels(true);
                                    } else {
                                        showUpcCounts(reportType, aisleName, false);
                                        // sectionLabels holds labels, so the position is found by
                                        // label. The reload uses firstKey, which must
                                        // be an Integer.
                                        selectedPosition = sectionLabels.indexOf(aisleLabel);
                                        loadSecondSpinner(reportType, (Integer) firstKey, true);
                                    }
                                    Toast.makeText(getActivity(), getResources().getString(R.string.report_delete_resequence_success_msg),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                    }
                } else {
                    // Recollect path: nothing is deleted here. The section screen opens with API
                    // type 2, and the panels are cleared while sectionIds2 is kept.
                    CategoryManager.recollectPending = true;
                    switch (reportType) {
                        case 1000:
                            CategoryManager.recollectPending = true;
                            if (bothTextEnabled) {
                                if (aisleLabel.equals(getResources().getString(R.string.report_both_text))) {
                                    boolean isBoth = true;
                                    String sideId = extractSelectionPart(bothSideTag, isBoth);
                                    int sideIdValue = Integer.parseInt(sideId);
                                    if (sideIdValue == 6100) {
                                        reportState.setPaddingRight(6100);
                                        if (aisleNames.containsKey(Integer.parseInt(sectionId))) {
                                            showDeleteSectionDialog2(sectionId);
                                        } else {
                                            openSectionScreen(Integer.parseInt(sectionId), false, 2);
                                            resetPanels(false);
                                        }
                                    } else if (sideIdValue == 6200) {
                                        reportState.setPaddingRight(6200);
                                        if (backAisleTags.containsKey(Integer.parseInt(sectionId))) {
                                            showDeleteSectionDialog2(sectionId);
                                        } else {
                                            openSectionScreen(Integer.parseInt(sectionId), false, 2);
                                            resetPanels(false);
                                        }
                                    }
                                }
                            } else if (labelMapL.containsKey(Integer.parseInt(sectionId))) {
                                showDeleteSectionDialog2(sectionId);
                            } else {
                                openSectionScreen(Integer.parseInt(sectionId), false, 2);
                                resetPanels(false);
                            }
                            break;
                        case 2000:
                            CategoryManager.recollectPending = true;
                            if (bothTextEnabled) {
                                if (currentBothSides.equals(getResources().getString(R.string.report_both_text))) {
                                    boolean isBoth = true;
                                    String sideId = extractSelectionPart(bothSideTag, isBoth);
                                    int sideIdValue = Integer.parseInt(sideId);
                                    if (sideIdValue == 7100) {
                                        reportState.setPaddingRight(7100);
                                        if (aisleNames.containsKey(Integer.parseInt(sectionId))) {
                                            showDeleteSectionDialog2(sectionId);
                                        } else {
                                            openSectionScreen(Integer.parseInt(sectionId), false, 2);
                                            resetPanels(false);
                                        }
                                    } else if (sideIdValue == 7200) {
                                        reportState.setPaddingRight(7200);
                                        if (backAisleTags.containsKey(Integer.parseInt(sectionId))) {
                                            showDeleteSectionDialog2(sectionId);
                                        } else {
                                            openSectionScreen(Integer.parseInt(sectionId), false, 2);
                                            resetPanels(false);
                                        }
                                    }
                                }
                            } else if (labelMapL.containsKey(Integer.parseInt(sectionId))) {
                                showDeleteSectionDialog2(sectionId);
                            } else {
                                openSectionScreen(Integer.parseInt(sectionId), false, 2);
                                resetPanels(false);
                            }
                            break;
                        case 3000:
                        case 5000:
                            CategoryManager.recollectPending = true;
                            if (labelMapL.containsKey(Integer.parseInt(sectionId))) {
                                showDeleteSectionDialog2(sectionId);
                            } else {
                                openSectionScreen(Integer.parseInt(sectionId), false, 2);
                                resetPanels(false);
                            }
                            break;
                    }
                }
            }
        };
        DialogInterface.OnClickListener nMKng = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        // The message names resequence or recollect depending on displayOptionB. The dismiss
        // listener re-enables confirmButton however the dialog closes.
        showAlertDialog(15, String.format(
                getResources().getString(R.string.report_dialog_section_title_txt), getResources().getString(R.string.report_delete_btn)),
                displayOptionB ? getResources().getString(R.string.report_dialog_conf_resequence_section_txt)
                        : getResources().getString(R.string.report_dialog_conf_recollect_section_txt
                ), null, null, mT, nMKng, rBCO).setCanceledOnTouchOutside(false);
    }

    /**
     * Locks the spinner that fired, so the section type it shows cannot be changed, then restyles
     * the selected text of both spinners.
     */
    private void setupSpinnerListener(Spinner spinnerView) {
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getId() == R.id.weekMangerSpinner) {
                    firstSpinner.setEnabled(false);
                    styleSpinnerText(firstSpinner);
                } else if (parent.getId() == R.id.dialogsectiontypespinner) {
                    sectionTypeSpinner.setEnabled(false);
                    styleSpinnerText(sectionTypeSpinner);
                }
                styleSpinnerText(firstSpinner);
                styleSpinnerText(sectionTypeSpinner);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Makes the right column line up with the left. When the left has more height entries, half
     * the gap is filled with separator and divider pairs; 9 left and 4 right entries give (9 - 4)
     * / 2 = 2 pairs. The right column's views and its heights are then reversed, and the first
     * reversed height is dropped when the right list is at least as long as the left.
     */
    private void alignRightColumnHeights() {

        try {
            //to add backAisle breaks based on fixed column array size.
            if (fixedHeights.size() > intListD.size()) {

                int tagDifference = (fixedHeights.size() - intListD.size()) / 2;
                for (int i = 0; i < tagDifference; i++) {
                    bothRightView.addView(createSeparatorView());
                    bothRightView.addView(createDividerView());
                }
            }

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
            if (intListD.size() > fixedHeights.size() || intListD.size() == fixedHeights.size()) {
                positionIndices.remove(0);
            }
            Log.d("ShelfReportsFragment", "mRightViewHeightReverseListData after reverse view is:::::::::" + positionIndices);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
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
            // The message carries reportHolderC's soft-check value, so showAddSectionDialog2 must
            // set reportHolderC before calling this; yes continues to the normal add dialog.
            String message = String.format(getResources().getString(R.string.shelf_error_softcheck),
                    reportHolderC.getSoftCheck());
            showAlertDialog(getResources().getString(R.string.shelf_title)
                    + getResources().getString(R.string.shelf_warning_title), message, positiveClickListener, negativeClickListener, null).setCanceledOnTouchOutside(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(), ILogManager.LogCategory.ERROR);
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
        // The footer buttons are inflated again on each call, so the footerView added below is a
        // fresh set with fresh listeners.
        initFooterButtons();
        IRITextView view=(IRITextView) textView;
        int color=0;
        Drawable tagColor = view.getBackground();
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
                // In the single column, change and delete are both shown. Change is allowed only
                // while no break is selected, and confirmPending sends delete to the aisle-break
                // path.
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

    /**
     * Paints light blue the aisle-break row that follows section number. In the two-column view
     * bothSideDetailValue picks the column: 6100 or 7100 searches the left children through
     * aisleNames, 6200 or 7200 the right through backAisleTags. In single mode leftContainer is
     * searched through labelMapL. Nothing is painted when the section has no break.
     */
    private void highlightAisleBreak(String number) {
        if(bothTextEnabled){
            int childCount=0;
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
                if(parent.getId()==R.id.dialogfirstspinner){
                    if (reportType == 1000)
                    {
                        // For report 1000 the first spinner holds the aisle number, kept in
                        // newNumber; the other types keep their picked location label in
                        // pendingObjectW.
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
                        // For report 2000 the comparison target follows the radio choice: the
                        // current side label when changing side, firstKey when changing location.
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
                // Restores black regular text on the spinner after every pick.
                setItemHighlight(parent,false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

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

        // A fresh both-side row is inflated on each call, so bothSideListView and the other row
        // fields point at this section until the next call.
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
        // value is the side code read from reportState. 6100 and 7100 fill the left column and
        // 6200 and 7200 the right; any other code adds no row, though the middle views below are
        // still shown.
        switch(value){
            case 6100:
            case 7100: {
                flagH = true;
                bothLeftView.setVisibility(View.VISIBLE);
                // Pre-increment, so the first left section reads "section 1" and its list gets id
                // 1. itemClickListener later reads that id as the section filter.
                bothSideSectionNumbers.setText(getResources().getString(R.string.name_section)+" "+(++countA));
                bothSideDetailsText.setText(section);
                bothSideListView.setId(countA);
                // Set tag value for bothSideListView, bothSideDetailView & rowImageU.
                if(reportType == 1000)
                {
                    // Tag format is "side:BOTH_VIEW_TAG:n". extractSelectionPart reads part 0 as
                    // the side code and part 2 as the number.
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
        // Presence-of sections have no item list: the list is hidden, both texts get the presence
        // height, and the details arrow is removed.
        if(section!=null && (section.startsWith(getResources().getString(R.string.shelf_plus_presenceofsection)) || section.startsWith(getResources().getString(R.string.shelf_plus_presenceofdepartment)))){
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
        bothMiddleView.setVisibility(View.VISIBLE);
        bothMiddleBottomView.setVisibility(View.VISIBLE);

    }

    /**
     * Null or hidden buttons are left alone, so dismiss listeners can call this for a button that
     * is not on screen.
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
        buttonParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.shelf_report_horizontal_layout_left_margin),
                0,
                getResources().getDimensionPixelOffset(R.dimen.shelf_report_horizontal_layout_right_margin),
                getResources().getDimensionPixelOffset(R.dimen.shelf_report_horizontal_layout_bottom_margin));
        sectionLayout.setLayoutParams(buttonParams);
    }

    /**
     * Create the report sections for the chosen selection; when not
     * recreating, the sections are loaded in the background.
     *
     * @param selection
     * @param recreate
     */
    private void populateSections(int selection, boolean recreate) {

        // The side or location code goes into a different state field by type: span columns for
        // 1000 and 2000, padding right for 3000. Report 5000 keeps whatever its caller set.
        switch (reportType) {
            case 1000:
            case 2000:
                reportState.setSpanColumns(selection);
                break;

            case 3000:
                reportState.setPaddingRight(selection);
                break;

            default:
                break;
        }

        // Get the report info for the Reports list
        if (recreate) {
            // The recreate path runs on the UI thread and draws two-column rows; the other path
            // draws single-column rows through LoadReportsTask.
            detailMapJ = reportService.getSectionReports(getActivity(), shelf, reportState);
            if (detailMapJ != null) {
                sectionIds2 = new ArrayList<Integer>(detailMapJ.keySet());
            }
            Collections.sort(sectionIds2);
            for (int i = 0; i < sectionIds2.size(); i++) {
                currentReport = new ShelfExtendedCounters();
                currentPageG = null;
                String location = null;
                currentPageG = new ShelfCounters();
                // Each section's number is set as padding top before getSectionFilter, so the
                // header text describes that section.
                reportState.setPaddingTop(sectionIds2.get(i));
                boolean dirty = false;
                if ((currentPageG = reportService.getSectionFilter(getActivity().getApplicationContext(), shelf, reportState)) != null) {
                    LocationFormatter formatter = new LocationFormatter();

                    location = formatter.formatFilter(currentPageG);
                    dirty = currentPageG.isDirty();
                }
                // reportState.getPaddingRight picks the column inside addSection, so the caller
                // must have set the side code there.
                addSection(location, dirty, reportState.getPaddingRight());
                // binding data to listview
                currentReport = detailMapJ.get(sectionIds2.get(i));
                countsById = currentReport.getLookupTable();

                collectedPositions = new ArrayList<Integer>(countsById.keySet());
                itemList2 = new ArrayList<ReportConfig>();
                for (int j = 0; j < collectedPositions.size(); j++) {
                    int itemRank = collectedPositions.get(j);
                    int itemPos = countsById.get(collectedPositions
                            .get(j));
                    currentItem = new ReportConfig(itemRank, itemPos);
                    itemList2.add(currentItem);
                    // Runs inside the row loop and wraps the list as built so far; the last call
                    // of the loop holds every row.
                    setShelfAdapter(rootView, true);
                }

                int total = itemList2.size();
                // List height is rows times row height. For example, 3 rows at 40 px give 120 px,
                // and the aisle-break description height is added when the section is dirty, which
                // is when addSection tagged an aisle break.
                if (total > 0) {

                    if (dirty) {
                        int totalHeight = (int) getResources().getDimension(com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                * total
                                + (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_demo_desc_height);
                        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                                (int) getResources().getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_single_listview_width),
                                totalHeight);
                        layoutparams.topMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_desc_height);
                        layoutparams.bottomMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_bottom_margin);
                        layoutparams.leftMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_left_margin);
                        bothSideListView.setLayoutParams(layoutparams);
                    } else {
                        int totalHeight = (int) getResources().getDimension(com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                * total;
                        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                                (int) getResources().getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_single_listview_width),
                                totalHeight);
                        layoutparams.topMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_section_desc_height);
                        layoutparams.bottomMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_bottom_margin);
                        layoutparams.leftMargin = (int) getResources()
                                .getDimension(
                                        com.cysania.collection.R.dimen.shelf_report_bothview_left_margin);
                        bothSideListView.setLayoutParams(layoutparams);
                    }

                    // Adding the section height based on its content
                    if (selection != 6100
                            && selection != 7100) {
                        if (dirty) {
                            intListD.add(total
                                    * (int) getResources().getDimension(
                                    com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                    + (int) getResources()
                                    .getDimension(
                                            com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_desc_height)
                                    + (int) getResources()
                                    .getDimension(
                                            com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_demo_desc_height));
                        } else {
                            intListD.add(total
                                    * (int) getResources().getDimension(
                                    com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                    + (int) getResources()
                                    .getDimension(
                                            com.cysania.collection.R.dimen.shelf_report_bothview_section_desc_height));
                        }

                    } else {
                        if (dirty) {
                            fixedHeights
                                    .add(total
                                            * (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                            + (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_desc_height)
                                            + (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_aisle_section_demo_desc_height));
                        } else {
                            fixedHeights
                                    .add(total
                                            * (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_list_margin)
                                            + (int) getResources()
                                            .getDimension(
                                                    com.cysania.collection.R.dimen.shelf_report_bothview_section_desc_height));
                        }
                    }
                } else {

                    // An empty section still takes the fixed section height, so the columns stay
                    // aligned.
                    if (selection != 6100
                            && selection != 7100) {
                        intListD.add((int) getResources().getDimension(
                                com.cysania.collection.R.dimen.shelf_report_bothview_section_fixed_height));
                    } else {
                        fixedHeights.add((int) getResources().getDimension(
                                com.cysania.collection.R.dimen.shelf_report_bothview_section_fixed_height));
                    }
                }

                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparams.leftMargin = (int) getResources().getDimension(
                        com.cysania.collection.R.dimen.shelf_report_bothview_left_margin);
                bothSideSectionNumbers.setLayoutParams(layoutparams);
                bothSideDetailsText.setLayoutParams(layoutparams);

            }

            // A text view at the end of the right column, the kind createDividerView returns, is
            // removed so the column does not end on a divider.
            if (bothRightView != null && bothRightView.getChildCount() > 0
                    && bothRightView.getChildAt(bothRightView.getChildCount() - 1) instanceof IRITextView) {
                bothRightView.removeViewAt(bothRightView.getChildCount() - 1);
            }

        } else {
            // The progress dialog is not cancelable and stays up until onPostExecute dismisses it.
            activeDialog = showProgressDialog(getActivity(),
                    com.cysania.collection.R.string.shelf_report_processing);
            new LoadReportsTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Adds one section row to the single column. The row is inflated fresh, numbered from
     * sectionCounter and tagged "SINGLE_VIEW_TAG:n" on its list, row and arrow; checkedById
     * records true for presence-of rows. When newView2 is set, the section is dirty and an
     * aisle-break row keyed by the same number follows it.
     */
    private void addSingleSectionView(String location, boolean newView2) {
        inflateSingleSideView();
        bothTextEnabled = false;
        if (detailBothLayout != null) {
            if (detailBothLayout.getVisibility() == View.VISIBLE) {
                detailBothLayout.setVisibility(View.INVISIBLE);

            }
        }
        if (optionsLayout != null) {
            if (optionsLayout.getVisibility() == View.VISIBLE) {
                optionsLayout.setVisibility(View.GONE);

            }
        }

        leftContainer.setVisibility(View.VISIBLE);
        footerContainer.setVisibility(View.VISIBLE);
        // updateFooter(false, false) puts the change and delete buttons in footerContainer and
        // makes sure change is enabled.
        updateFooter(false, false);
        setButtonEnabledState(deleteButton, true);
        setButtonEnabledState(changeButton, true);
        headerTextView.setText(getResources().getString(
                com.cysania.collection.R.string.name_section)
                + " " + (++sectionCounter));
        rowTextF.setText(location);
        // The list id is the section number that itemClickListener reads back.
        itemList.setId(sectionCounter);

        itemList.setTag("SINGLE_VIEW_TAG:" + sectionCounter);
        rowLayoutE.setTag("SINGLE_VIEW_TAG:" + sectionCounter);
        rowImageT.setTag("SINGLE_VIEW_TAG:" + sectionCounter);

        createDividerView();
        leftContainer.addView(createDividerView());

        if (location != null
                && (location.startsWith(getResources().getString(
                com.cysania.collection.R.string.shelf_plus_presenceofsection))
                || location
                .startsWith(getResources()
                        .getString(
                                com.cysania.collection.R.string.shelf_plus_presenceofdepartment)))) {
            itemList.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams rowtext = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(
                            com.cysania.collection.R.dimen.shelf_report_section_pos_pod_width),
                    (int) getResources().getDimension(
                            com.cysania.collection.R.dimen.shelf_report_section_desc_ht));
            rowTextF.setLayoutParams(rowtext);
            if (rowImageT.getVisibility() == View.VISIBLE) {
                rowImageT.setVisibility(View.GONE);
            }
            checkedById.put(sectionCounter, true);
        } else {
            rowImageT.setVisibility(View.VISIBLE);
            checkedById.put(sectionCounter, false);
        }

        leftContainer.addView(divider);

        if (newView2) {
            leftContainer.addView(createDividerView());
            leftContainer.addView(createSingleAisleView());
            leftContainer.setBackgroundColor(getResources().getColor(
                    com.cysania.collection.R.color.light_gray_userinfo_background));

        }

    }

    /**
     * Gives the new row the next sequential id and records the tag and id in codeToIndexI. A null
     * tag leaves the new layout untagged, so its entry is stored under a null key; a repeated tag
     * replaces the earlier id.
     */
    private void registerSectionTag(String tag) {
        if (sectionLayout != null) {
            if (tag != null) {
                sectionLayout.setTag(tag);
            }
            sectionLayout.setId(addedCount++);
            codeToIndexI.put((String) sectionLayout.getTag(),
                    sectionLayout.getId());
        }

    }

    /**
     * Loads stored counters into the selector fields after resetSlotIndexes clears them. Within
     * each exclusive pair the later check wins: when both getRowCount and getMode are set,
     * levelSubSelection gets the mode and lastPosition ends at -1.
     */
    private void applyFilterState2(ShelfCounters filterState) {
        resetSlotIndexes();
        try {
            if (filterState.getPageIndex() != -1) {
                firstItemSelection = filterState.getPageIndex();
            }

            if (filterState.getItemCount() != -1) {
                secondItemSelection = filterState.getItemCount();
            }

            if (filterState.getGroupId() != -1) {
                bothSelection = filterState.getGroupId();
            }

            if (filterState.getRowCount() != -1) {
                lastPosition = filterState.getRowCount();

                // clear the other entry
                levelSubSelection = -1;
            }

            if (filterState.getMode() != -1) {
                levelSubSelection = filterState.getMode();

                // clear the other entry
                lastPosition = -1;
            }

            if (filterState.getColumnCount() != -1) {
                leftFilter = filterState.getColumnCount();

                // clear the other entry
                locationSelectedValue = -1;
            }
            if (filterState.getStatus() != -1) {
                locationSelectedValue = filterState.getStatus();

                // clear the other entry
                leftFilter = -1;
            }
            if (filterState.getSortOrder() != -1) {
                categorySelectedIndex = filterState.getSortOrder();

                // clear the other entry
                backFilter = -1;
            }

            if (filterState.getLevel() != -1) {
                backFilter = filterState.getLevel();

                // clear the other entry
                categorySelectedIndex = -1;
            }

            if (filterState.getMaxValue() != -1) {
                depthFilter = filterState.getMaxValue();

            }
            if (filterState.getMinValue() != -1) {
                pendingIndex = filterState.getMinValue();

                // clear the other entry
                bottomFilter = -1;
            }

            if (filterState.getFlags() != -1) {
                bottomFilter = filterState.getFlags();

                // clear the other entry
                pendingIndex = -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Ids with no matching task, or every id when shelfTaskManager is null, are skipped. The returned
     * names can then be shorter than the id list, and positions may no longer line up. nameToIdMap
     * is keyed by description, so two tasks with the same description keep only the last
     * shelfVarId.
     */
    private ArrayList<String> idsToNames(ArrayList<Integer> itemList) {
        ArrayList<String> names = new ArrayList<String>();

        for (int i = 0; i < itemList.size(); i++) {
            int id = itemList.get(i);
            if (shelfTaskManager != null) {
                ShelfTaskElement itemData = shelfTaskManager
                        .getTaskById(id);
                if (itemData != null) {
                    names.add(itemData.getDescription());
                    nameToIdMap.put(itemData.getDescription(),
                            itemData.shelfVarId);
                }
            }
        }
        return names;
    }

    /**
     * Restyles the action bar fragment for this screen and shows its location spinner, which
     * setupLocationSpinner fills later. The fragment must be present, since its view is used
     * without a null check.
     */
    private void setupActionBarHeader() {
        ActionBarFragment tstFragment = (ActionBarFragment) getFragmentManager()
                .findFragmentById(com.cysania.collection.R.id.actionBarFragment);

        View view = tstFragment.getView();
        view.setBackground(getResources().getDrawable(
                com.cysania.collection.R.drawable.action_bar_bkgrnd));

        TextView headerTextView = (TextView) view
                .findViewById(com.cysania.collection.R.id.line1HeaderTextView);
        headerTextView.setTextColor(getResources().getColor(com.cysania.collection.R.color.color_white));
        headerTextView.setTextSize(17.0F);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        lparams.gravity = Gravity.TOP;
        headerTextView.setLayoutParams(lparams);

        ViewFlipper letterFlipper = (ViewFlipper) view
                .findViewById(com.cysania.collection.R.id.flipper);
        letterFlipper.setVisibility(View.VISIBLE);

        TextView headerTextViewLine2 = (TextView) view
                .findViewById(com.cysania.collection.R.id.line2HeaderTextView);
        headerTextViewLine2.setVisibility(View.GONE);

        locationSpinner = (IRISpinner) view
                .findViewById(com.cysania.collection.R.id.shelf_report_root_spinner);
        locationSpinner.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds reportState's filter fields from the selector fields after clearing spacing and
     * size hints. sectionCounter goes to padding top unless it is -1. In each exclusive pair the
     * partner is written as -1, so lastPosition 5 sets border style 5 and font size -1.
     */
    private void applyFiltersToQuery() {
        reportState.resetSpacing();
        reportState.resetSizeHints();

        if (sectionCounter != -1)
            reportState.setPaddingTop(sectionCounter);

        if (aisleSelectedIndex != -1)
            reportState.setPaddingBottom(aisleSelectedIndex);

        if (aisleSelectedValue != -1)
            reportState.setMarginLeft(aisleSelectedValue);

        if (bayFilter != -1)
            reportState.setMarginRight(bayFilter);

        if (firstItemSelection != -1)
            reportState.setMarginTop(firstItemSelection);

        if (secondItemSelection != -1)
            reportState.setMarginBottom(secondItemSelection);

        if (bothSelection != -1)
            reportState.setBorderWidth(bothSelection);

        if (lastPosition != -1) {
            levelSubSelection = -1; // ensure we only filter on one of the
            // selectors
            reportState.setBorderStyle(lastPosition);
            reportState.setFontSize(levelSubSelection);
        }

        if (levelSubSelection != -1) {
            lastPosition = -1; // ensure we only filter on one of the selectors
            reportState.setFontSize(levelSubSelection);
            reportState.setBorderStyle(lastPosition);
        }

        if (leftFilter != -1) {
            locationSelectedValue = -1; // ensure we only filter on one of the
            // selectors
            reportState.setFontWeight(leftFilter);
            reportState.setTextAlign(locationSelectedValue);
        }

        if (locationSelectedValue != -1) {
            leftFilter = -1; // ensure we only filter on one of the selectors
            reportState.setTextAlign(locationSelectedValue);
            reportState.setFontWeight(leftFilter);
        }

        if (categorySelectedIndex != -1) {
            backFilter = -1; // ensure we only filter on one of the selectors
            reportState.setLineHeight(categorySelectedIndex);
            reportState.setLetterSpacing(backFilter);
        }

        if (backFilter != -1) {
            categorySelectedIndex = -1; // ensure we only filter on one of the
            // selectors
            reportState.setLetterSpacing(backFilter);
            reportState.setLetterSpacing(backFilter);
        }

        if (depthFilter != -1)
            reportState.setZIndex(depthFilter);

        if (pendingIndex != -1) {
            bottomFilter = -1; // ensure we only filter on one of the selectors
            reportState.setOpacity(pendingIndex);
            reportState.setColorIndex(bottomFilter);
        }

        if (bottomFilter != -1) {
            pendingIndex = -1; // ensure we only filter on one of the selectors
            reportState.setColorIndex(bottomFilter);
            reportState.setOpacity(pendingIndex);
        }

    }

    // display UPC counts on the layout
    private void showUpcCounts(int selectedPosition, Object location, boolean setupLocationSpinner) {

        relativeT.setVisibility(View.VISIBLE);

        // Report 2000 uses the multi-spinner row layout; every other type uses the single spinner
        // row.
        if (selectedPosition == 2000) {
            if (rowLayoutN.getVisibility() == View.VISIBLE) {
                rowLayoutN.setVisibility(View.INVISIBLE);
            }
            locationUpcLayout.setVisibility(View.VISIBLE);

        } else {
            if (locationUpcLayout.getVisibility() == View.VISIBLE) {
                locationUpcLayout.setVisibility(View.INVISIBLE);
            }
            rowLayoutN.setVisibility(View.VISIBLE);

        }

        int countTmp = reportService.getTotalUpcCount(getActivity(), shelf)
                - reportService.getSkippedUpcCount(getActivity(), shelf);
        String upcToTask = null;
        if (countTmp > 1) {
            upcToTask = getResources().getString(com.cysania.collection.R.string.report_shelf_upc_txt);
        } else {
            upcToTask = getResources().getString(
                    com.cysania.collection.R.string.report_shelf_single_upc_txt);
        }
        String collectedUpcTaskFormat = String.format(getResources().getString(
                        com.cysania.collection.R.string.report_shelf_task_upc_collected), upcToTask);
        collectedUpcPlusTaskLabel.setText(collectedUpcTaskFormat);
        collectedUpcInShelfTaskCount.setText(String.valueOf(countTmp));

        reportState.setAnchorRow(selectedPosition);
        int locationCountTmp = reportService.getLocationUpcCount(getActivity(), reportState, shelf);
        String upcToLocation = null;
        if (locationCountTmp > 1) {
            upcToLocation = getResources().getString(com.cysania.collection.R.string.report_shelf_upc_txt);
        } else {
            upcToLocation = getResources().getString(
                    com.cysania.collection.R.string.report_shelf_single_upc_txt);
        }

        // Calculating the location count and adding to the locationLabel
        String collectedUpcLocationFormat = String.format(getResources()
                .getString(
                        com.cysania.collection.R.string.report_location_upc_collected), upcToLocation,
                location);
        collectedUpcInLocationLabel.setText(collectedUpcLocationFormat);
        collectedUpcInLocationCount.setText(String.valueOf(locationCountTmp));

        // setup location list spinner
        if (setupLocationSpinner) {
            loadSpinnerForMode(selectedPosition, false);

        }

    }

    // search the hashmap to get key from the value specified
    private int findKeyByValue(String value, LinkedHashMap<Integer, String> map) {
        // Returns the first key whose value matches, or 0 when none does, which callers then use
        // as the section number.
        int returnValue = 0;
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return returnValue;
    }

    /**
     * Fills the first filter spinner for the location type. 1000 shows raw aisle ids; 2000, 3000
     * and 5000 show labels built by idsToNames, which also registers them in nameToIdMap for the
     * selection handler. thirdSpinner is passed on as the restore flag.
     */
    private void loadSpinnerForMode(int modePosition, boolean thirdSpinner) {
        switch (modePosition) {
            case 2000:
                intListV = reportService.getLocationIds(getActivity(),
                        shelf, reportState);
                ArrayList<String> location = idsToNames(intListV);
                bottomContainer.setVisibility(View.VISIBLE);

                firstMultiSpinnerLabel.setText(getResources().getString(
                        com.cysania.collection.R.string.report_location_text));

                setupSpinner(intListV, location, locationSpinner2,
                        com.cysania.collection.R.id.firstMultiSpinner, false, thirdSpinner);
                break;

            case 1000:
                aisleIds = reportService.getAisleIds(getActivity(),
                        shelf, reportState);
                aisleFilterLayout.setVisibility(View.VISIBLE);

                aisleTextView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_ailse_text));

                setupSpinner(aisleIds, null, aisleSpinner,
                        com.cysania.collection.R.id.firstSpinner, true, thirdSpinner);

                break;

            case 3000:
                intListW = reportService.getWallLocationIds(getActivity(),
                        shelf, reportState);
                sideLabels = idsToNames(intListW);
                aisleFilterLayout.setVisibility(View.VISIBLE);

                aisleTextView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_wall_location_text));

                setupSpinner(intListW, sideLabels, aisleSpinner,
                        com.cysania.collection.R.id.firstSpinner, false, thirdSpinner);

                break;
            case 5000:

                aisleIds2 = reportService.getDisplayLocationIds(getActivity(),
                        shelf, reportState);
                ArrayList<String> aisle = idsToNames(aisleIds2);
                aisleFilterLayout.setVisibility(View.VISIBLE);

                aisleTextView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_display_location_text));

                setupSpinner(aisleIds2, aisle, aisleSpinner,
                        com.cysania.collection.R.id.firstSpinner, false, thirdSpinner);

                break;
        }

    }

    private String getSelectedKey() {
        // splitting the key string with = and retrieving the
        // first array index
        return aisleBreakTag != null ? aisleBreakTag.split("=")[0] : "";
    }

    /**
     * Fills the second spinner. 2000 sets span rows and lists aisle ids. 1000 sets the aisle as
     * anchor column and lists its sides, appending the both text when exactly two come back, so
     * there are three entries with both at index 2. 5000 lists aisle ids for the display location
     * its caller put in padding left.
     */
    private void loadSecondSpinner(int modePosition, int secondPos,
                                   boolean thirdSpinner) {
        switch (modePosition) {

            case 2000:
                reportState.setSpanRows(secondPos);
                sectionIds = reportService.getAisleIds(getActivity(),
                        shelf, reportState);
                footerLayout.setVisibility(View.VISIBLE);

                rowTextD.setText(getResources().getString(
                        com.cysania.collection.R.string.report_ailse_text));

                setupSpinner(sectionIds, null, secondMultiSpinner,
                        com.cysania.collection.R.id.secondMultiSpinner, true, thirdSpinner);
                break;

            case 1000:
                reportState.setAnchorColumn(secondPos);
                sectionIds = reportService.getSideIds(getActivity(),
                        shelf, reportState);
                sectionLabels = idsToNames(sectionIds);

                if (sectionIds.size() == 2) {
                    sectionLabels.add(2, getResources().getString(
                            com.cysania.collection.R.string.report_both_text));
                }
                headerLayout.setVisibility(View.VISIBLE);

                numberTitleView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_side_text));

                setupSpinner(sectionIds, sectionLabels, sideSpinner,
                        com.cysania.collection.R.id.secondSpinner, false, thirdSpinner);

                break;
            case 5000:

                sectionIds = reportService.getAisleIds(getActivity(),
                        shelf, reportState);
                headerLayout.setVisibility(View.VISIBLE);

                numberTitleView.setText(getResources().getString(
                        com.cysania.collection.R.string.report_display_number_text));

                setupSpinner(sectionIds, null, sideSpinner,
                        com.cysania.collection.R.id.secondSpinner, true, thirdSpinner);

                break;
        }
    }

    /**
     * Splits a colon tag such as "6100:BOTH_VIEW_TAG:3" and returns part 0 ("6100") or part 2
     * ("3"). A null value gives "", and asking for part 2 of a tag with fewer than three parts
     * throws.
     */
    private String extractSelectionPart(String value, boolean isFirstIndex) {
        String selectionText = "";
        if (value != null) {
            String selectionValues[] = value.split(":");
            selectionText = isFirstIndex ? selectionValues[0]
                    : selectionValues[2];
        }
        return selectionText;
    }

    /**
     * Only report 2000 has a third spinner. The picked aisle becomes the anchor column and its
     * sides are listed, with both appended at index 2 when there are exactly two.
     */
    private void loadThirdSpinner(int selectedPosition, int secondPos,
                                  boolean thirdSpinner) {
        if (selectedPosition == 2000) {

            reportState.setAnchorColumn(secondPos);
            sectionIds = reportService.getSideIds(getActivity(),
                    shelf, reportState);
            aisleLabels = idsToNames(sectionIds);
            if (sectionIds.size() == 2) {
                aisleLabels.add(2, getResources().getString(
                        com.cysania.collection.R.string.report_both_text));
            }
            thirdFilterLayout.setVisibility(View.VISIBLE);
            reportTitleView.setText(getResources().getString(
                    com.cysania.collection.R.string.report_side_text));
            setupSpinner(sectionIds, aisleLabels, multiSpinner,
                    com.cysania.collection.R.id.thirdMultiSpinner, false, thirdSpinner);

        }
    }

    // search the hashmap to get the value for the key specified
    private String findValueByKey(int key,
                                  LinkedHashMap<Integer, String> map) {

        // Create a collection from a Map
        Collection<Map.Entry<Integer, String>> entries = map.entrySet();

        // Returns an iterator over the collection
        Iterator<Map.Entry<Integer, String>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next(); // Obtain an entry
            // The boxed key is unboxed for the comparison, so keys match by value; null is
            // returned when the key is absent.
            if (entry.getKey() == key)
                return entry.getValue();
        }

        return null;
    }

	/**
	 * Populate Spinner against given input and select the given position.
	 * 
	 * @param spinner
	 *            the spinner
	 * @param dataList
	 *            the data list
	 * @param selection
	 *            the position to select
	 */
	private void populateSpinner(Spinner spinner, Object[] dataList, int selection) {

		ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
				R.layout.spinner_textview_item, dataList);

		adapter.setDropDownViewResource(R.layout.spinner_custom_textview);

		/** Set the Custom Adapter */
		spinner.setAdapter(adapter);

		try {
			// A selection outside the data range is caught and logged, and the adapter set above
			// stays in place.
			spinner.setSelection(selection);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
					"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
					"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Find the key stored against the given code.
	 * 
	 * @param code
	 *            the code
	 * @param findKey
	 *            true to search the detail spinner index map, false to search
	 *            the name map
	 * @return the key, or null if not found
	 */
	private String findKeyByCode(int code, boolean findKey) {

		Iterator<Map.Entry<String, Integer>> iterator;

		if (findKey) {
			iterator = codeToIndexI.entrySet().iterator();
		} else {
			iterator = nameToIdMap.entrySet().iterator();
		}

		while (iterator.hasNext()) {
			Map.Entry<String, Integer> mapEntry = iterator.next();

			// Linear scan in insertion order; when two keys share a value, the first one inserted
			// is returned.
			if (mapEntry.getValue().intValue() == code) {
				return mapEntry.getKey();
			}
		}
		return null;
	}

	/**
	 * Apply the description color and font to the selected text of the spinner.
	 * 
	 * @param spinner
	 *            the spinner
	 */
	private void styleSpinnerText(IRISpinner spinner) {
		TextView selectedText = (TextView) spinner.getChildAt(0);
		if (selectedText != null) {
			selectedText.setTextColor(getResources().getColor(R.color.shelf_desc_color));
			selectedText.setTypeface(typeFaceManager.getRegularTypeface());
		}
	}

	/**
	 * Gets the detail spinner index of the given key.
	 * 
	 * @param key
	 *            the key
	 * @return the index, or 0 if not found
	 */
	private int getDetailSpinnerIndex(Object key) {
		AbstractMap map = codeToIndexI;
		return map != null && map.containsKey(key) ? codeToIndexI.get(key).intValue() : 0;
	}

	/**
	 * Create Divider View
	 * 
	 * @return the divider view
	 */
	private IRITextView createDividerView() {
		/** Create and Add TextView Divider Programatically */
		IRITextView divider = new IRITextView(this.getActivity());

		/** Set the Background Color */
		divider.setBackgroundColor(getResources().getColor(
				R.color.black_color));

		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

		// In the two-column view each divider records a 0 height in the list of the column last
		// filled, so the height lists hold entries for dividers as well as sections. The caller
		// must add the returned view to that same column.
		if (bothTextEnabled) {

			if (flagH) {
				fixedHeights.add(Integer.valueOf(0));
			} else {
				rightFixedHeights.add(Integer.valueOf(0));
			}
		}

		return divider;
	}

	/**
	 * Select list item.
	 * 
	 * @param values
	 *            the values
	 * @param textValue
	 *            the text value
	 */
	private void selectListItem(ArrayList<String> values, String textValue) {

		int size = values.size();
		// Index 0 is used when textValue is missing. The choice is applied to activeSpinner, the
		// spinner most recently added by addDynamicSpinner.
		int index = 0;

		/** Check if Data is not empty and contains the value */
		if (size > 0 && values.contains(textValue)) {

			/** Iterate throughout the Data List */
			for (int currentNameIndex = 0; currentNameIndex < values.size(); currentNameIndex++) {
				if (values.get(currentNameIndex).toString().equals(textValue)) {
					index = currentNameIndex;
					break;
				}
			}
		}

		/** Sets the index selected to the spinner data. */
		selectSpinnerItem(activeSpinner, values, index);
	}

	/**
	 * Update footer.
	 * 
	 * @param nextState
	 *            the next state
	 * @param bothNext
	 *            the both next
	 */
	private void updateFooter(boolean nextState, boolean bothNext) {

		/** Reset the Footer Layout Container */
		footerContainer.removeAllViews();
		// Both containers are emptied first. nextState true shows the section footer from
		// initFooterButtons, in optionsLayout for the two-column view or in footerContainer
		// otherwise. false hides optionsLayout, or puts back the side-level change and delete
		// buttons.
		optionsLayout.removeAllViews();

		/** Enable the Footer Buttons */
		if (nextState) {

			/** Initialize the Default Buttons & TextViews */
			initFooterButtons();

			if (bothNext) {

				optionsLayout.setVisibility(View.VISIBLE);
				optionsLayout.addView(footerView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {

				/** Set the Footer Layout */
				footerContainer.addView(footerView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

		}

		/** Disable the Footer Buttons */
		else {

			if (bothNext) {

				optionsLayout.setVisibility(View.GONE);

			}

			else {

				footerContainer.addView(changeButton);

				/** Check if Change Button is Not Enabled */
				if (!changeButton.isEnabled()) {

					/** Enable the Change Button */
					changeButton.setEnabled(true);

					/** Set the Font Color to Black */
					changeButton.setTextColor(getResources().getColor(
							R.color.black_color));
				}

				/** Adds a Delete Button to the footerContainer */
				footerContainer.addView(deleteButton);

			}

		}
	}

	/**
	 * Populate detail spinner.
	 * 
	 * @param currentList
	 *            the current list keep the possible combinations for the tasks.
	 */
	private void populateDetailSpinner(ArrayList<String> currentList) {

		ShelfTaskData section = this.currentSection;
		// addSectionView with spinnerDataSet 0: types 3 and 10 become spinner rows and type 2 a
		// number row with an empty value box.
		if (section != null) {
			addSectionView(section.getLabel(), this.currentSection.getVarType(),
					this.currentSection.getDescription(), this.currentSection.getVardId(),
					currentList, 0);
		}
	}

	/**
	 * Populate a spinner with integer values.
	 * 
	 * @param spinner
	 *            the spinner
	 * @param values
	 *            the values
	 * @param restoreSelection
	 *            true to select the stored index instead of opening the
	 *            dropdown
	 */
	private void populateIntegerSpinner(Spinner spinner, ArrayList<Integer> values, boolean restoreSelection) {

		ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
				R.layout.spinner_textview_item, values);
		adapter.setDropDownViewResource(R.layout.spinner_custom_textview);

		spinner.setAdapter(adapter);

		// A single value is selected straight away; otherwise the dropdown opens unless restoring.
		// Restoring selects selectedIndex, which callers set with indexOf.
		if (values.size() == 1) {
			try {
				spinner.setSelection(values.size() - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
			}
		} else if (!restoreSelection) {
			spinner.performClick();
		}

		if (restoreSelection) {
			spinner.setSelection(selectedIndex);
		}
	}

	/**
	 * Gets the max detail child count.
	 * 
	 * @return the max detail child count
	 */
	private int getMaxDetailChildCount() {

		int rightBothChild;
		int leftBothChild;
		int result;

		/** Both Right Children Count */
		rightBothChild = bothRightView.getChildCount();

		/** Both Left Children Count */
		leftBothChild = bothLeftView.getChildCount();

		// The longer column's child count is the number of rows applySectionHeights walks.
		result = Math.max(rightBothChild, leftBothChild);

		return result;
	}

	/**
	 * Prepares the report dialog view and sets it on the given builder.
	 * 
	 * @param alert
	 *            the alert
	 * @param titleText
	 *            the title text
	 * @param pausedMsg
	 *            unused
	 * @param startedMsg
	 *            unused
	 * @param stoppedMsg
	 *            unused
	 */
	@SuppressLint("InflateParams")
	private void showReportDialog(AlertDialog.Builder alert,
			String titleText, String pausedMsg, String startedMsg,
			String stoppedMsg) {

		initRadioDialog();

		dialogTitle.setText(titleText);

		dialogMessageText.setVisibility(View.GONE);

		beforeText.setText(getResources().getString(
				R.string.report_dialog_aisle_unnum_side_txt));
		afterText.setText(getResources().getString(
				R.string.report_dialog_aisle_location_txt));

		// The two radio buttons set displayOptionA, which showChangeDialog later reads.
		bindDisplayToggle(deleteRadioButton, deleteRecollectRadioButton);

		alert.setView(dialogView);
	}

	/**
	 * Gets the boolean flag.
	 * 
	 * @param key
	 *            the key
	 * @param flagList
	 *            the flag list
	 * @return the boolean flag
	 */
	private boolean getBooleanFlag(int key, LinkedHashMap<Integer, Boolean> flagList) {

		for (Map.Entry<Integer, Boolean> entry : flagList.entrySet()) {

			if (entry.getKey().intValue() == key) {
				return entry.getValue().booleanValue();
			}
		}

		return false;
	}

	/**
	 * Populate UPC spinner.
	 */
	private void populateUpcSpinner() {

		ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
				R.layout.spinner_textview_item, spinnerLabels);
		adapter.setDropDownViewResource(R.layout.spinner_custom_textview);

		locationSpinner.setAdapter(adapter);

		if (spinnerLabels.size() == 1) {

			try {
				locationSpinner.setSelection(spinnerLabels.size() - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
			}

		}

	}

	/**
	 * Gets the selected value.
	 * 
	 * @return the part of the selected code after the colon, or "" if none
	 */
	private String extractSelectedValue() {

		String[] splittedString;
		String result;

		/** Checks if selectedCode string is not null */
		if (selectedCode != null) {

			splittedString = selectedCode.split(":");
			// selectedCode is a row tag such as "SINGLE_VIEW_TAG:4", so part 1 is the section
			// number "4".
			result = splittedString[1];
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * Sets the selection of the given spinner.
	 * 
	 * @param spinner
	 *            the spinner
	 * @param listData
	 *            the list data
	 * @param position
	 *            the position, -1 opens the dropdown
	 */
	private void selectSpinnerItem(IRISpinner spinner,
			ArrayList<String> listData, int position) {
		try {
			if (listData.size() > 1) {

				if (position == -1) {
					spinner.performClick();
				} else {
					spinner.setSelection(position);
				}

			} else {
				// With exactly one entry this selects index 0.
				spinner.setSelection(listData.size() - 1);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
					"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
					"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
		}
	}

	/**
	 * Extract value after colon.
	 * 
	 * @param value
	 *            the value
	 * @return the string, or "" if value is null
	 */
	private String extractValueAfterColon(String value) {
		return value != null ? value.split(":")[1] : "";
	}

	/**
	 * Find the code stored against the given name.
	 * 
	 * @param description
	 *            the description
	 * @return the code, or 0 if not found
	 */
	private int findCodeByName(String description) {

		for (Map.Entry<Integer, String> entry : codeToName.entrySet()) {
			/** check if both value and description are same */
			if (entry.getValue() == description) {
				return entry.getKey();
			}
		}

		return 0;
	}

	/**
	 * Load data to spinners and UI from file when there is any navigation from
	 * graphics to report screen.
	 * 
	 * @param selectedValue
	 *            the selected value
	 */
	private void loadReportData(String selectedValue) {

		shelfCounters = null;

		/** Get the Executed Data from TaskData */
		ShelfCounters counters = this.reportService.getShelfCounters(
				getActivity().getApplicationContext(), this.shelf, this.reportState);
		shelfCounters = counters;

		if (counters == null) {
			return;
		}

		// isVisible marks a record defined by aisle and side. The dialog hides its type spinners
		// and starts the row chain at 10200; when a focus index is stored, the aisle number row of
		// 11150 is rebuilt with that value and kept in aisleSelectedCopy for the popup.
		if (counters.isVisible()) {

			/** Enable the Both i.e. AisleSide Selection */
			isAisleSideMode = true;

			/** Hide Spinner Layout */
			firstSpinner.setVisibility(View.GONE);
			sectionTypeSpinner.setVisibility(View.GONE);
			this.titleView.setVisibility(View.GONE);
			methodText.setVisibility(View.GONE);
			labelView.setVisibility(View.GONE);

			ArrayList<String> currentListF = loadSectionNames(10200, false, true);

			if (this.currentSection != null) {

				populateDetailSpinner(currentListF);

				if (shelfCounters.getFocusIndex() != -1) {

					selectListItem(currentListF, shelfTaskManager.getTaskById(11150).getLabel());

					loadSectionNames(11150, false, true);

					ShelfTaskData section = this.currentSection;
					if (section != null) {
						String label = section.getLabel();
						int varType = this.currentSection.getVarType();
						ShelfTaskData current = this.currentSection;
						addSectionView(label, varType, current.description, current.vardId,
								null, shelfCounters.getFocusIndex());

						/** Set the Aisle Selected Copy */
						aisleSelectedCopy = shelfCounters.getFocusIndex();
					}

				} else if (shelfCounters.getSelectedIndex() != -1) {

					selectListItem(currentListF,
							shelfTaskManager.getTaskById(shelfCounters.getSelectedIndex()).getLabel());
				}
			}

		} else if (shelfCounters.isEnabled()) {

			// isEnabled starts the chain at 11200 instead, and the stored end offset names the
			// entry to preselect.
			isAisleSideMode = true;

			/** Hide Spinner Layout */
			firstSpinner.setVisibility(View.GONE);
			sectionTypeSpinner.setVisibility(View.GONE);
			this.titleView.setVisibility(View.GONE);
			methodText.setVisibility(View.GONE);

			ArrayList<String> currentListH = loadSectionNames(11200, false, true);

			if (this.currentSection != null) {

				populateDetailSpinner(currentListH);

				if (shelfCounters.getEndOffset() != -1) {
					selectListItem(currentListH,
							shelfTaskManager.getTaskById(shelfCounters.getEndOffset()).getLabel());
				}
			}

		} else {

			/** The labels of second item necessary for spinner */
			ArrayList<String> sectionTypeItemListLabels = new ArrayList<>();

			/** The labels of first item necessary for spinner */
			ArrayList<String> itemListLabels = new ArrayList<>();

			// Otherwise each type spinner shows the stored item as its only entry, and the item
			// ids become the first and second selections.
			if (shelfCounters.getPageIndex() != -1) {

				/** Get the First Item Name and Id */
				firstItemName = shelfTaskManager.getTaskById(shelfCounters.getPageIndex()).getLabel();
				firstItemCode = shelfTaskManager.getTaskById(shelfCounters.getPageIndex()).getShelfVarId();
				itemListLabels.add(firstItemName);
			}

			if (shelfCounters.getItemCount() != -1) {

				/** Get the Second Item Name and Id */
				secondItemName = shelfTaskManager.getTaskById(shelfCounters.getItemCount()).getLabel();
				secondItemCode = shelfTaskManager.getTaskById(shelfCounters.getItemCount()).getShelfVarId();
				sectionTypeItemListLabels.add(secondItemName);
			}

			firstItemSelection = firstItemCode;
			secondItemSelection = secondItemCode;

			populateSpinner(firstSpinner, itemListLabels.toArray(), 0);
			populateSpinner(sectionTypeSpinner, sectionTypeItemListLabels.toArray(), 0);

			ArrayList<String> currentList;
			// First item 11930 starts the row chain at 11930; any other value starts it at 11960.
			if (firstItemSelection == 11930) {
				currentList = loadSectionNames(11930, false, false);
			} else {
				currentList = loadSectionNames(11960, false, false);
			}

			populateDetailSpinner(currentList);

			/** Set the Spinner Options Selection */
			applyFilterState2(shelfCounters);

			// Walks the section chain, adding one spinner per step. It stops when currentSection
			// becomes null, when section 16000 is reached while the anchor row is 5000, or when the
			// next id has no task. Any exception ends the walk and keeps the spinners built so far.
			try {

				/** Iterate Throughout the Items */
				while (true) {

					ShelfTaskData section = this.currentSection;
					if (section == null) {
						return;
					}

					if (section.vardId == 16000 && this.reportState.getAnchorRow() == 5000) {
						return;
					}

					TaskDataSource service = this.reportService;
					Activity activity = getActivity();
					TaskInfo task = this.shelf;
					ShelfLayoutState state = this.reportState;
					// The next stored id comes from the service for this section number and the
					// current section's hint; -1 means no stored choice.
					int nextId = service.getNextSectionId(activity, task, state,
							state.getPaddingTop(), this.currentSection.hint);

					/** No Value Found */
					if (nextId == -1) {

						// With no stored choice, a section whose number variant was used (14000
						// with 14800, 15000 with 15480, 15500 with 15990, 16500 with 16900) is
						// rebuilt as a number row holding the stored value. The walk then
						// continues with the follow-up section 14825, 15490, 15995 or 16910.
						switch (this.currentSection.vardId) {
						case 14000: {
							selectListItem(currentList, shelfTaskManager.getTaskById(14800).getLabel());
							loadSectionNames(14800, false, false);
							String label = this.currentSection.getLabel();
							int varType = this.currentSection.getVarType();
							ShelfTaskData current = this.currentSection;
							addSectionView(label, varType, current.description, current.vardId,
									null, shelfCounters.getMode());
							levelDetailSelection = shelfCounters.getMode();
							nextId = 14825;
							break;
						}

						case 15000: {
							selectListItem(currentList, shelfTaskManager.getTaskById(15480).getLabel());
							loadSectionNames(15480, false, false);
							String label = this.currentSection.getLabel();
							int varType = this.currentSection.getVarType();
							ShelfTaskData current = this.currentSection;
							addSectionView(label, varType, current.description, current.vardId,
									null, shelfCounters.getStatus());
							locationSelectedCopy = shelfCounters.getStatus();
							nextId = 15490;
							break;
						}

						case 15500: {
							selectListItem(currentList, shelfTaskManager.getTaskById(15990).getLabel());
							loadSectionNames(15990, false, false);
							String label = this.currentSection.getLabel();
							int varType = this.currentSection.getVarType();
							ShelfTaskData current = this.currentSection;
							addSectionView(label, varType, current.description, current.vardId,
									null, shelfCounters.getLevel());
							categorySelectedCopy = shelfCounters.getLevel();
							nextId = 15995;
							break;
						}

						case 16500: {
							selectListItem(currentList, shelfTaskManager.getTaskById(16900).getLabel());
							loadSectionNames(16900, false, false);
							String label = this.currentSection.getLabel();
							int varType = this.currentSection.getVarType();
							ShelfTaskData current = this.currentSection;
							addSectionView(label, varType, current.description, current.vardId,
									null, shelfCounters.getFlags());
							sectionSelectedCopy = shelfCounters.getFlags();
							nextId = 16910;
							break;
						}

						default:
							break;
						}

						currentList = loadSectionNames(nextId, false, false);
						populateDetailSpinner(currentList);
						continue;
					}

					/** Value Found */
					if (shelfTaskManager.getTaskById(nextId) != null) {
						selectListItem(currentList, shelfTaskManager.getTaskById(nextId).getLabel());
						currentList = loadSectionNames(nextId, false, false);
						populateDetailSpinner(currentList);
					} else {
						return;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds a new spinner for the current section to the spinner container.
	 * 
	 * @param sectionNames
	 *            the section names
	 * @param tag
	 *            the tag of the spinner
	 */
	@SuppressLint("NewApi")
	private void addDynamicSpinner(ArrayList<String> sectionNames, String tag) {

		activeSpinner = new IRISpinner(getActivity());
		activeSpinner.setPrompt(getResources().getString(R.string.select_item));
		activeSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);
		activeSpinner.setTag(tag);
		activeSpinner.setId(currentSection.vardId);
		activeSpinner.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		activeSpinner.setOnItemSelectedListener(itemListener);

		// spinnerCount grows with each added spinner unless skipSpinnerCount is set. itemListener
		// compares its skip counter with it, so the callbacks fired while adapters are set are not
		// taken as user picks.
		if (!skipSpinnerCount) {
			spinnerCount++;
		}

		// isBoth true keeps the dropdown closed; a single entry is still selected at once.
		populateSpinner(activeSpinner, sectionNames, false, true);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		activeSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);

		sectionLayout.addView(activeSpinner, params);
	}

	/**
	 * Get the Id of the Controls and initialise the data sources.
	 */
	private void bindViews() {
		typeFaceManager = FontManager.getInstance(getActivity());
		relativeT = (RelativeLayout) rootView.findViewById(R.id.shelfReportUpcCollectedLayout);
		detailBothLayout = (RelativeLayout) rootView.findViewById(R.id.shelfReportDetailBothLayout);
		rowLayoutN = (LinearLayout) rootView.findViewById(R.id.shelfReportUpcSpinnerLayout);
		locationUpcLayout = (LinearLayout) rootView.findViewById(R.id.shelfReportUpcMultiSpinnerLayout);
		leftContainer = (LinearLayout) rootView.findViewById(R.id.shelfReportDetailSingleView);
		bothLeftView = (LinearLayout) rootView.findViewById(R.id.shelfReportDetailBothLeftView);
		bothRightView = (LinearLayout) rootView.findViewById(R.id.shelfReportDetailBothRightView);
		aisleFilterLayout = (LinearLayout) rootView.findViewById(R.id.firstSpinnerLayout);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.secondSpinnerLayout);
		bottomContainer = (LinearLayout) rootView.findViewById(R.id.firstMultiSpinnerLayout);
		footerLayout = (LinearLayout) rootView.findViewById(R.id.secondMultiSpinnerLayout);
		thirdFilterLayout = (LinearLayout) rootView.findViewById(R.id.thirdMultiSpinnerLayout);
		footerContainer = (LinearLayout) rootView.findViewById(R.id.footerContainer);
		optionsLayout = (LinearLayout) rootView.findViewById(R.id.bothfooterContainer);
		bothMainView = (LinearLayout) rootView.findViewById(R.id.shelfReportDetailBothMainView);
		collectedUpcPlusTaskLabel = (IRITextView) rootView.findViewById(R.id.collectedUpcInShelfPlusTask);
		collectedUpcInShelfTaskCount = (IRITextView) rootView.findViewById(R.id.collectedUpcInShelfTaskCount);
		collectedUpcInShelfTaskCount.setTypeface(typeFaceManager.getBoldTypeface());
		collectedUpcInLocationLabel = (IRITextView) rootView.findViewById(R.id.collectedUpcInLocation);
		collectedUpcInLocationCount = (IRITextView) rootView.findViewById(R.id.collectedUpcInLocationCount);
		collectedUpcInLocationCount.setTypeface(typeFaceManager.getBoldTypeface());
		aisleTextView = (IRITextView) rootView.findViewById(R.id.firstSpinnerTextView);
		numberTitleView = (IRITextView) rootView.findViewById(R.id.secondSpinnerTextView);
		firstMultiSpinnerLabel = (IRITextView) rootView.findViewById(R.id.firstMultiSpinnerTextView);
		rowTextD = (IRITextView) rootView.findViewById(R.id.secondMultiSpinnerTextView);
		reportTitleView = (IRITextView) rootView.findViewById(R.id.thirdMultiSpinnerTextView);
		changeButton = (IRIButton) rootView.findViewById(R.id.sideOrLocationChangeButton);
		deleteButton = (IRIButton) rootView.findViewById(R.id.sideOrLocationDeleteButton);
		bothMiddleView = rootView.findViewById(R.id.shelfReportDetailBothMiddleView);
		bothMiddleTopView = rootView.findViewById(R.id.shelfReportDetailBothMiddleTopView);
		bothMiddleBottomView = rootView.findViewById(R.id.shelfReportDetailBothMiddleBottomView);
		// Change and delete stay disabled until a section is drawn and addSingleSectionView
		// enables them.
		setButtonEnabledState(changeButton, false);
		setButtonEnabledState(deleteButton, false);
		changeButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		leftContainer.setOnClickListener(this);
		// buildRequestParams must create shelf before loadCollectedSections queries the service
		// with it.
		buildRequestParams();
		shelfTaskManager = ShelfTaskManager.getInstance();
		reportState = ShelfLayoutState.getInstance();
		loadCollectedSections();
		activePosition = -1;
	}

	/**
	 * Store the selected position of the given spinner.
	 * 
	 * @param parent
	 *            the spinner
	 * @param position
	 *            the selected value
	 */
	private void selectSpinnerPosition(AdapterView<?> parent, int position) {

		// Spinner ids are section ids. For sections with a number variant, such as 14000 with
		// 14800, picking the number entry stores nothing here; the typed value is stored later by
		// updateSelectionState.
		if (parent.getId() != 10100) {

			switch (parent.getId()) {
			case 10210:
				aisleSelectedIndex = position;
				aisleSelectedValue = -1;
				aisleSelectedCopy = -1;
				break;

			case 11210:
				bayFilter = position;
				break;

			case 11900:
				firstItemSelection = position;
				break;

			case 12000:
				secondItemSelection = position;
				bothSelection = -1;
				break;

			case 12250:
				bothSelection = position;
				break;

			case 14000:
				if (position != 14800) {
					lastPosition = position;
					levelSubSelection = -1;
					levelDetailSelection = -1;
				}
				break;

			case 15000:
				if (position != 15480) {
					leftFilter = position;
					locationSelectedValue = -1;
					locationSelectedCopy = -1;
				}
				break;

			case 15500:
				if (position != 15990) {
					categorySelectedIndex = position;
					backFilter = -1;
					categorySelectedCopy = -1;
				}
				break;

			case 16000:
				depthFilter = position;
				break;

			case 16500:
				if (position != 16900) {
					pendingIndex = position;
					bottomFilter = -1;
					sectionSelectedCopy = -1;
				}
				break;

			default:
				break;
			}
		}
	}
 // aisle, bothAisletag

    @SuppressLint("InflateParams")
	private void initBothSideView()
    {
        // Inflates one both-side row and points the row fields at it. addSection then adds the row
        // to a column, so the next call starts a new row.
        bothSideView = getActivity().getLayoutInflater().inflate(R.layout.shelf_report_both_side_sec_shelf_details, null);
        bothSideDetailView = (LinearLayout) bothSideView.findViewById(R.id.shelfReportBothSideDetailView);
        aisleBreakView=(LinearLayout) bothSideView.findViewById(R.id.shelfReportAisleBreakView);
        bothSideSectionNumbers = (IRITextView) bothSideView.findViewById(R.id.reportSectionNumbersboth);
        bothAisleBreakText=(IRITextView) bothSideView.findViewById(R.id.shelfReportBothAisleBreak);
        bothSideListView = (ListView) bothSideView.findViewById(R.id.reportBothSideSecShelfListView);
        bothSideDetailsText = (IRITextView) bothSideView.findViewById(R.id.reportBothSideSecShelfDetails);
        rowImageU = (ImageView) bothSideView.findViewById(R.id.storesGrpIndicatorForBoth);
        bothSideDetailsText.setTypeface(typeFaceManager.getRegularTypeface());
        bothSideListView.setOnItemClickListener(itemClickListener);
        bothSideDetailView.setOnClickListener(this);
        rowImageU.setOnClickListener(this);
        aisleBreakView.setOnClickListener(this);
    }

    private void setItemHighlight(AdapterView<?> parent, boolean flag)
    {
        // Styles the spinner's selected text: white for the header spinner (flag true), black
        // regular otherwise.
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
                itemView.setTypeface(typeFaceManager.getRegularTypeface());
            }
        }
    }

    @SuppressLint("InflateParams")
	private void initSectionDialog()
    {
        // Inflated for each section dialog. aisleContainer is the row container that
        // addSectionView, removeViewByTag and hasViewWithTag use, so those must run after this.
        dialogViewB = getActivity().getLayoutInflater().inflate(R.layout.shelf_generic_custom_change_section_dialog, null);
        dialogHeaderText = (IRITextView) dialogViewB.findViewById(R.id.alerttitletext);
        detailText = (IRITextView) dialogViewB.findViewById(R.id.shelfreportheadertext);
        titleView = (IRITextView) dialogViewB.findViewById(R.id.sectiontypetextview);
        methodText = (IRITextView) dialogViewB.findViewById(R.id.methodtextview);
        labelView = (IRITextView) dialogViewB.findViewById(R.id.sectionNoteTextview);
        dialogSectionText = (IRITextView) dialogViewB.findViewById(R.id.sectionNumText);
        firstSpinner = (IRISpinner) dialogViewB.findViewById(R.id.weekMangerSpinner);
        sectionTypeSpinner = (IRISpinner) dialogViewB.findViewById(R.id.dialogsectiontypespinner);
        aisleContainer = (LinearLayout) dialogViewB.findViewById(R.id.sectiondynamicLayout);
        setupSpinnerListener(firstSpinner);
        setupSpinnerListener(sectionTypeSpinner);
    }

	private void setShelfAdapter(View view, boolean flagP)
    {
    	// The adapter wraps itemList2 as it stands now. flagP true targets the current both-side
    	// list, false the current single list.
    	helperH = new ReportHandler(getActivity(),R.layout.shelf_report_item, itemList2);

        if(flagP)
            bothSideListView.setAdapter(helperH);
        else
            itemList.setAdapter(helperH);
    }

	private void createSectionLayout()
    {
    	// Each dialog row is a new horizontal layout. The label, value, button and spinner helpers
    	// add to it, and addSectionView then appends it to aisleContainer.
    	sectionLayout = new LinearLayout(getActivity());
    	sectionLayout.setOrientation(LinearLayout.HORIZONTAL);

        applyContentLayoutParams();
    }

    @SuppressLint("InflateParams")
	private void showTextDialog(AlertDialog.Builder builder, String title, String headerText, String headerTitle,String headerText2)
    {
        // Dialog type 19 shows text only: the question and radio widgets are hidden.
        initRadioDialog();

        dialogTitle.setText(title);
        dialogMessageText.setText(headerText);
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
        // Inflated fresh each time, so the three buttons and their listeners belong to the footer
        // that was just built.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.shelf_report_footer_container, null);
        footerView.setMinimumWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        changeButton2 = (IRIButton) footerView.findViewById(R.id.reportSectionChangeButton);
        addButton = (IRIButton) footerView.findViewById(R.id.reportSectionAddButton);
        deleteButton2 = (IRIButton) footerView.findViewById(R.id.reportSectionDeleteButton);

        changeButton2.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);

    }

    @SuppressLint("InflateParams")
	private void showSpinnerDialog(AlertDialog.Builder builder, String title, String headerText, String spinnerTitle, String countText)
    {
        initSpinnerDialog();

        spinnerDialogTitle.setText(title);
        spinnerDialogHeader.setText(headerText);

        firstText.setText(spinnerTitle);
        countView.setText(countText);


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
                // The cast holds only for report 1000, whose firstKey is an Integer.
                intListA.add((Integer) firstKey);
            }

            counterO = (Integer) firstKey;
            populateSpinner(firstSpinner2, intListA.toArray(), 0);

            ArrayList<String> tempList=loadSectionNames(1100,true,false);

            // When the current label is not in the list, the spinner is left without an adapter.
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
     * Shows and tags the aisle-break strip of the current both-side row. upperTag tags a left
     * break ("6100" or "7100" prefix) keyed by countA in aisleNames; otherwise it tags a right
     * break keyed by countB in backAisleTags. Types other than 1000 and 2000 get no tag.
     */
    private void tagAisleBreakView(boolean upperTag)
    {
 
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
        // Shared layout for the radio and text dialogs. It is inflated again for each dialog, so
        // the radio fields always point at the newest one.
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

        // The flags are read and cleared here after showChangeLocationDialog set them. Both set
        // gives the taller display height; only changingLocation gives the standard confirm
        // height.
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
         // Id 11800 sends taps on this row to the aisle-break case of onClick.
         singleAisleText.setId(11800);
         
         // The counter is raised before it is joined to the tag, so the first view gets
         // "SINGLE_AISLE_VIEW_TAG:1" and the third gets ":3". The map is keyed by the section
         // number held in sectionCounter.
         singleAisleText.setTag("SINGLE_AISLE_VIEW_TAG"+":"+ ++countC0);
         labelMapL.put(sectionCounter, (String) singleAisleText.getTag());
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
        bindEditToggle(deleteRadioButton, deleteRecollectRadioButton);
        dialogTitle.setText(title);
        dialogMessageText.setText(headerText);
        builder.setView(dialogView);

    }

    private TextView createSeparatorView(){

        // White filler used to pad a column, so its rows line up with the rows of the other
        // column.
        TextView separatorView= new TextView(getActivity());
        separatorView.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        separatorView.setTag("SECTION_TAG");
        separatorView.setLayoutParams(params2);
        return separatorView;
    }

    private void setupLocationSpinner()
    {

        // The prompt is set only when there is more than one location type. The posted Runnable
        // runs after layout: a single type is selected directly, which fires onItemSelected, while
        // several types open the dropdown.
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
            @Override
            public void run() {

                if(locationSpinner != null) {

                    if (labelListB.size() == 1) {

                        try {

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
     * Toggles a section row's highlight. Deselecting repaints the row and restores the side-level
     * footer. Selecting clears other highlights, paints the row, highlights its aisle break
     * through highlightAisleBreak(setObject) and shows the section footer. upperAisle is true for
     * two-column rows, which also shrink bothMainView while selected.
     */
    private void toggleSectionHighlight(View view, boolean upperAisle, String setObject)
    {
        LinearLayout linearView = (LinearLayout) view;

        Drawable background = linearView.getBackground();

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
                bothMainView.getLayoutParams().height=LinearLayout.LayoutParams.MATCH_PARENT;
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
                bothMainView.getLayoutParams().height=(int) getResources().getDimension(R.dimen.shelf_report_scroll_view_height);
            }
            linearView.setBackgroundColor(getResources().getColor(R.color.light_blue_color));


            highlightAisleBreak(setObject);

            updateFooter(true,upperAisle);
        }
    }




    /**
     * Adds one row for section j to the change dialog; i is the row kind. Kind 2 is a number row
     * with label, value box and plus button, and kinds 3 and 10 are spinner rows. Section 16000
     * under anchor row 5000 adds nothing and only enables confirm.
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
            createSectionLayout();

            switch(i)
            {

                case 2 :addLabelView(setObject,j);
                    addValueView(spinnerDataSet);
                    addAddButton();

                    String popupValue = "";

                    // With flagA the popup opens at once, prefilled from currentPageG's stored
                    // value or left empty when that value is -1.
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
                    // Cleared for number rows, so itemListener finds no spinner to open after
                    // them.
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
            // Registered after it is added, so the row's id is its position, which
            // disableDependentItems relies on.
            registerSectionTag(setObject);
        }
    }

    /**
     * Copies the bounds of the current section only when one is set; otherwise the previous range
     * stays.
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
     * Checks an aisle number typed in the change dialog against task 1100's limits. Below the
     * minimum shows an error, and above the maximum shows the full range. An accepted value
     * becomes the only entry of the aisle spinner and the popup closes; with min 1 and max 99, 150
     * shows the range and 42 is taken.
     */
    private void validateSectionValue(int value)
    {
        reportHolderC = shelfTaskManager.getTaskById(1100);
        if (value < reportHolderC.getMinValue())
            showInfoDialog(R.string.shelf_error_title, R.string.shelf_error_min, null, null);
        else if (value > reportHolderC.getMaxValue())
        {

            Resources shelfResources = getResources();

            String errorMsg1 = String.format(shelfResources.getString(R.string.shelf_error_max), value);

            String errorMsg2 = String.format(shelfResources.getString(R.string.shelf_error_min_value), reportHolderC.getMinValue());

            String errorMsg3 = String.format(shelfResources.getString(R.string.shelf_error_max_value), reportHolderC.getMaxValue());

            showCustomDialog(getResources().getString(R.string.shelf_error_title), errorMsg1, getResources()
                    .getString(R.string.shelf_error_acceptable_range), errorMsg2, errorMsg3, null, null);

        }
        else
        {
            intListA.clear();
            intListA.add(value);

            counterO = value;
            populateSpinner(firstSpinner2, intListA.toArray(), 0);


            adapterL.getPopupWindow().dismiss();

        }

    }

	private void loadRange() {
		ShelfTaskData section = this.currentSection;
		if (section != null) {
			counterE = section.min;
			counterF = section.max;
		}
	}

	@SuppressLint("InflateParams")
	private void showAddDialog(AlertDialog.Builder alertDialog, String buttonText, String messageText, String leadText,
			String ctaText) {
		initRadioDialog();

		dialogTitle.setText(buttonText);

		dialogMessageText.setText(messageText);
		questionText.setText(getResources().getString(com.cysania.collection.R.string.report_add_question));

		beforeText.setText(getResources().getString(com.cysania.collection.R.string.report_add_brfore_text));
		afterText.setText(getResources().getString(com.cysania.collection.R.string.report_add_after_text));

		bindFirstRadioGroup(deleteRadioButton, deleteRecollectRadioButton);

		alertDialog.setView(dialogView);
	}

	// true when either entry at the given positions carries the flag value 1
	private boolean isFlagged(int rowIndex, int columnIndex) {
		try {
			if (rowIndex < positionIndices.size()) {
				if (columnIndex < fixedHeights.size()) {
					return fixedHeights.get(columnIndex).intValue() == 1
							|| positionIndices.get(rowIndex).intValue() == 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);
		}
		return false;
	}

	@SuppressLint("InflateParams")
	private void inflateSingleSideView() {
		divider = getActivity().getLayoutInflater()
				.inflate(com.cysania.collection.R.layout.shelf_report_single_side_sec_shelf_details, null);

		rowLayoutE = (LinearLayout) divider.findViewById(com.cysania.collection.R.id.shelfReportSingleSideDetailView);
		rowLayoutE.setClickable(true);
		itemList = (ListView) divider.findViewById(com.cysania.collection.R.id.reportShelfSingleSideListView);

		rowTextF = (IRITextView) divider.findViewById(com.cysania.collection.R.id.reportSectionSingleSideDetails);
		rowImageT = (ImageView) divider.findViewById(com.cysania.collection.R.id.storesGrpIndicator);

		rowTextF.setTypeface(typeFaceManager.getRegularTypeface());
		itemList.setOnItemClickListener(itemClickListener);
		rowImageT.setOnClickListener(this);
		rowLayoutE.setOnClickListener(this);

		headerTextView = (IRITextView) divider.findViewById(com.cysania.collection.R.id.reportSectionNumbers);
	}

	@SuppressLint("InflateParams")
	private void showSectionDialog(AlertDialog.Builder alertDialog, String buttonText, String messageText,
			String leadText, String ctaText) {
		initSectionDialog();

		dialogHeaderText.setText(buttonText);

		detailText.setText(messageText);
		dialogSectionText.setText(leadText);

		reportState.setPaddingTop(Integer.parseInt(leadText));
		try {
			loadReportData(leadText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		alertDialog.setView(dialogViewB);
	}

	/**
	 * Counts the distinct aisles, unnumbered aisles, walls or locations for the type; an unknown
	 * type gives 0.
	 */
	private int getCollectedCount() {
		ArrayList<Integer> pageData = new ArrayList<Integer>();

		switch (reportType) {
			case 1000:
				pageData = reportService.getAisles(getActivity(), shelf, reportState);
				break;
			case 2000:
				pageData = reportService.getUnnumAisleList(getActivity(), shelf, reportState);
				break;
			case 3000:
				pageData = reportService.getStoreWalls(getActivity(), shelf, reportState);
				break;
			case 5000:
				pageData = reportService.getDistinctLocations(getActivity(), shelf, reportState);
				break;
			default:
				break;
		}

		return pageData.size();
	}

	private void setupSpinner(ArrayList<Integer> idList, ArrayList<String> labelList, IRISpinner spinner,
			int spinnerId, boolean isIdList, boolean isRefreshUI) {
		IRISpinner targetSpinner = (IRISpinner) rootView.findViewById(spinnerId);
		targetSpinner.setPrompt(getResources().getString(com.cysania.collection.R.string.select_item));
		targetSpinner.setPopupBackgroundDrawable(
				getResources().getDrawable(com.cysania.collection.R.drawable.horiz_divider_2px));
		targetSpinner.setOnItemSelectedListener(this);
		if (isIdList) {
			populateIntegerSpinner(targetSpinner, idList, isRefreshUI);
		} else {
			populateSpinner(targetSpinner, labelList, isRefreshUI, false);
		}
	}

	@SuppressLint("InflateParams")
	private void showDeleteDialog2(AlertDialog.Builder alertDialog, String buttonText,
			String messageText, String leadText, String ctaText) {
		initRadioDialog();

		dialogTitle.setText(buttonText);

		dialogMessageText.setText(messageText);
		beforeText.setText(getResources().getString(com.cysania.collection.R.string.report_delete_resequence_text));
		afterText.setText(getResources().getString(com.cysania.collection.R.string.report_delete_recollect_text));

		bindSecondRadioGroup(deleteRadioButton, deleteRecollectRadioButton);

		alertDialog.setView(dialogView);
	}

	/**
	 * Selects the task for code and lists its children's descriptions. As a side effect
	 * currentSection becomes that task, or null when none exists, and each child is added to
	 * nameToIdMap and codeToName. Callers read currentSection right after this.
	 */
	private ArrayList<String> loadSectionNames(int code, boolean showSubTypes, boolean isSelectorSpecific) {
		ArrayList<String> spinnerItems = new ArrayList<String>();

		if (showSubTypes) {
			currentSection = shelfTaskManager.selectTask(code, 100, false, -1, Boolean.FALSE);
		} else {
			currentSection = shelfTaskManager.selectTask(code, 10000, isSelectorSpecific, -1, Boolean.FALSE);
		}

		if (currentSection != null) {
			itemsO = new ArrayList<ShelfTaskData>();
			itemsO = currentSection.getChildren();

			for (int y = 0; y < itemsO.size(); y++) {
				nameToIdMap.put(itemsO.get(y).getDescription(), itemsO.get(y).getVardId());
				codeToName.put(itemsO.get(y).getVardId(), itemsO.get(y).getDescription());

				spinnerItems.add(itemsO.get(y).getDescription());
			}
		}
		return spinnerItems;
	}

	private boolean hasViewWithTag(Object tag) {
		return aisleContainer.findViewWithTag(tag) != null;
	}

	private void populateSpinner(Spinner spinner, ArrayList<String> data, boolean isRefreshUI, boolean isBoth) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				com.cysania.collection.R.layout.spinner_textview_item, data);
		adapter.setDropDownViewResource(com.cysania.collection.R.layout.spinner_custom_textview);
		spinner.setAdapter(adapter);

		// A single entry is selected at once. More entries open the dropdown unless isBoth or
		// isRefreshUI is set, and isRefreshUI then selects selectedIndex.
		if (data.size() == 1) {
			try {
				spinner.setSelection(data.size() - 1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Spinner Index Out of Bound Exception", ILogManager.LogCategory.FAILURE_BOLD);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment",
						"Exception when setting Spinner data", ILogManager.LogCategory.FAILURE_BOLD);
			}
		} else if (!isBoth && !isRefreshUI) {
			spinner.performClick();
		}
		if (isRefreshUI) {
			spinner.setSelection(selectedIndex);
		}
	}

	/**
	 * Loads the location types with collected data into labelListB and codeToIndexF for the header
	 * spinner. An empty result shows a message whose cancel closes the screen and opens the
	 * location screen. A type with no task entry ends the loop and skips the spinner setup.
	 */
	private void loadCollectedSections() {
		if (shelf.storeNumber == null)
			return;
		collectedIds = reportService.getAisleTypes(getActivity(), shelf);
		if (collectedIds.size() == 0) {
			DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					arg0.dismiss();
					getActivity().finish();
					openLocationScreen();
				}
			};
			DialogHelper.showOkMessageDialog(getActivity(), com.cysania.collection.R.string.report_none_collected_msg,
					null, onCancelListener);
		}
		for (int i = 0; i < collectedIds.size(); i++) {
			ShelfTaskElement level1 = shelfTaskManager.getTaskById(collectedIds.get(i).intValue());
			if (level1 == null)
				return;

			labelListB.add(level1.getDescription());

			codeToIndexF.put(shelfTaskManager.getTaskById(collectedIds.get(i).intValue()).getDescription(),
					shelfTaskManager.getTaskById(collectedIds.get(i).intValue()).shelfVarId);
		}

		setupLocationSpinner();
	}

	private void openDetailsScreen() {
		try {
			// Request code 0 and a result of RESULT_OK (-1) make onActivityResult reload the
			// current selection.
			Intent detailIntent = new Intent(getActivity(), IRIShelfReportsDetailsListAndShelfViewActivity.class);
			detailIntent.putExtra("SECTION_COUNT", sectionIds2.size());
			addExtras(detailIntent);
			startActivityForResult(detailIntent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);

			Toast.makeText(getActivity(), "Report detailed screen launched failed!!! ", Toast.LENGTH_LONG).show();
		}
	}

	private void buildRequestParams() {
		// Rebuilds shelf from the inherited week, store, employee and task numbers; every service
		// call uses shelf to identify the task.
		shelf = new TaskInfo();
		shelf.weekNumber = String.valueOf(weekNumber);
		shelf.storeNumber = String.valueOf(storeNumber);
		shelf.employeeId = String.valueOf(employeeId);
		shelf.taskNumber = String.valueOf(taskNumber);
		shelf.taskType = taskType;
	}

	private int countCollected() {
		// Also refreshes collectedIds with the current location types.
		collectedIds = reportService.getAisleTypes(getActivity(), shelf);
		return collectedIds.size();
	}

	private void openLocationScreen() {
		try {
			Intent intent = new Intent(getActivity(), IRIShelfLocationCategoryActivity.class);
			addExtras(intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);

			Toast.makeText(getActivity(), "Location screen launched failed!!! ", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Deletes the aisle break after section paddingTop; side is 1 for the left column, 2 for the
	 * right and 0 for the single column. paddingTop comes from findKeyByValue on the tapped tag,
	 * so an unmatched tag gives 0. The break's map entry is removed and the view reloaded; the
	 * both views redraw both columns in place.
	 */
	private void showDeleteConfirmation(final int paddingTop, final int side) {
		if (deleteMode) {
			setButtonEnabledIfVisible(deleteButton2, false);
		} else {
			setButtonEnabledIfVisible(deleteButton, false);
		}
		DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				confirmButton.setEnabled(true);
				confirmButton.setTextColor(
						getActivity().getResources().getColor(com.cysania.collection.R.color.black_color));

				if (deleteMode) {
					setButtonEnabledIfVisible(deleteButton2, true);
				} else {
					setButtonEnabledIfVisible(deleteButton, true);
				}
			}
		};
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				confirmPending = false;

				confirmButton.setEnabled(false);
				confirmButton.setTextColor(
						getActivity().getResources().getColor(com.cysania.collection.R.color.grey_color));

				// deleteSection reads the section from padding top, so this must come first.
				reportState.setPaddingTop(paddingTop);
				reportService.deleteSection(getActivity(), shelf, reportState);
				CategoryManager.qcPending = true;
				CategoryManager.recollectPending = true;
				if (bothTextEnabled) {
					if (side == 1) {
						aisleNames.remove(Integer.valueOf(paddingTop));
					} else {
						backAisleTags.remove(Integer.valueOf(paddingTop));
					}
				} else {
					labelMapL.remove(Integer.valueOf(paddingTop));
				}
				switch (reportType) {
					case 1000:
						if (bothTextEnabled) {
							if (aisleLabel.equals(getResources().getString(com.cysania.collection.R.string.report_both_text))) {
								showUpcCounts(reportType, aisleName, false);

								resetCounts(false);
								clearHeightLists();

								clearContainers();
								// Left column, divider, right column, divider, then the heights
								// are matched; the same order as the first both draw in
								// onItemSelected.
								populateSections(6100, true);
								if (bothLeftView != null) {
									bothLeftView.addView(createDividerView());
								}

								populateSections(6200, true);
								if (bothRightView != null) {
									bothRightView.addView(createDividerView());
								}

								alignRightColumnHeights();
								applySectionHeights();

								if (bothRightView != null) {
									bothRightView.removeView(createDividerView());
								}
							}
							if (optionsLayout.getVisibility() == View.VISIBLE) {
								updateFooter(false, true);
							}
						} else {
							if (nameToIdMap != null && nameToIdMap.containsKey(aisleLabel)) {
								showUpcCounts(reportType, aisleName, false);
								selectedIndex = sectionLabels.indexOf(aisleLabel);

								loadSecondSpinner(reportType, ((Integer) firstKey).intValue(), true);
							}
						}
						break;
					case 2000:
						if (bothTextEnabled) {
							showUpcCounts(reportType, aisleName, false);

							resetCounts(false);
							clearHeightLists();

							clearContainers();
							populateSections(7100, true);
							if (bothLeftView != null) {
								bothLeftView.addView(createDividerView());
							}

							populateSections(7200, true);
							if (bothRightView != null) {
								bothRightView.addView(createDividerView());
							}

							alignRightColumnHeights();
							applySectionHeights();

							if (bothRightView != null) {
								bothRightView.removeView(createDividerView());
							}

							if (optionsLayout.getVisibility() == View.VISIBLE) {
								updateFooter(false, true);
							}
						} else {
							if (nameToIdMap != null && nameToIdMap.containsKey(currentBothSides)) {
								showUpcCounts(reportType, aisleName, false);
								selectedIndex = aisleLabels.indexOf(currentBothSides);

								loadThirdSpinner(reportType, ((Integer) aisleLabel).intValue(), true);
							}
						}
						break;
					case 3000:
						if (nameToIdMap != null && nameToIdMap.containsKey(firstKey)) {
							showUpcCounts(reportType, aisleName, false);
							selectedIndex = sideLabels.indexOf(firstKey);

							loadSpinnerForMode(reportType, true);
						}
						break;
					case 5000:
						showUpcCounts(reportType, aisleName, false);
						selectedIndex = sectionIds.indexOf(aisleLabel);

						loadSecondSpinner(reportType, ((Integer) aisleLabel).intValue(), true);
						break;
					default:
						break;
				}
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		AlertDialog alertDialog = showAlertDialog(13,
				getResources().getString(com.cysania.collection.R.string.report_dialog_delete_aislebreak_title_txt),
				getResources().getString(com.cysania.collection.R.string.report_dialog_delete_aislebreak_txt), null, null,
				okListener, cancelListener, onDismissListener);
		alertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Reads the side from bothSideTag, writes it as padding right when it fits the report type,
	 * and returns the label mapped to that side id in nameToIdMap, or null. Callers use it for
	 * message text and rely on the side it writes.
	 */
	private String resolveSelectedSection() {
		int lebelId = Integer.parseInt(extractSelectionPart(bothSideTag, true));
		if (reportType == 1000) {
			if (lebelId == 6100) {
				reportState.setPaddingRight(6100);
			} else if (lebelId == 6200) {
				reportState.setPaddingRight(6200);
			}
		} else if (reportType == 2000) {
			if (lebelId == 7100) {
				reportState.setPaddingRight(7100);
			} else if (lebelId == 7200) {
				reportState.setPaddingRight(7200);
			}
		}
		return findKeyByCode(lebelId, false);
	}

	private void openSectionScreen(int sectionVarId, boolean isSideRecollect, int sectionType) {
		try {
			Intent intent = new Intent(getActivity(), IRIShelfSectionActivity.class);
			intent.putExtra("SECTION_NUMBER", sectionVarId);
			if (isSideRecollect) {
				intent.putExtra("SIDE_RECOLLECT", true);
				intent.putExtra("REPORTS_STATE", true);
			} else {
				intent.putExtra("SECTION_RECOLLECT", true);
				// Only API types 0 to 2 are sent, so calls with type 3 pass no type.
				if (sectionType == 0 || sectionType == 1 || sectionType == 2) {
					intent.putExtra("SECTION_API_TYPE", sectionType);
				}
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			addExtras(intent);

			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfReportsFragment", e.getMessage(),
					ILogManager.LogCategory.ERROR);

			Toast.makeText(getActivity(), "Section screen launched failed!!! ", Toast.LENGTH_LONG).show();
		}
	}

    private void pauseForLargeList() {
        // Runs inside doInBackground, so the sleep delays onPostExecute and keeps the progress
        // dialog up longer.
        try {
            if (sectionIds2.size() > 8) {
                Thread.sleep(2000);
            } else if (sectionIds2.size() > 8 && sectionIds2.size() <= 30) {
                Thread.sleep(4000);
            } else if (sectionIds2.size() > 30 && sectionIds2.size() <= 55) {
                Thread.sleep(7000);
            } else if (sectionIds2.size() > 55 && sectionIds2.size() <= 80) {
                Thread.sleep(10000);
            } else if (sectionIds2.size() > 80 && sectionIds2.size() <= 110) {
                Thread.sleep(14000);
            } else if (sectionIds2.size() > 110 && sectionIds2.size() < 151) {
                Thread.sleep(19000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves reportState with the side code as padding right. If this was the only section, a
     * default layout is created when none exists and the panels are cleared. Otherwise both
     * columns are redrawn, with 6100 and 6200 when isFirstColumn and 7100 and 7200 otherwise.
     */
    private void applySelectedLocation(String selectedValue, boolean isFirstColumn) {
        int newIntLocation = Integer.parseInt(selectedValue);

        reportState.setPaddingRight(newIntLocation);

        reportService.saveLayoutState(getActivity(),
                shelf, reportState);


        if (sectionIds2.size() == 1) {
            int layoutLenght = reportService.getLayoutCount(getActivity(),
                    shelf);

            if (layoutLenght == 0) {

                long start = System.currentTimeMillis();
                createCollectionRecord(start);
                reportService.createDefaultLayout(getActivity(), shelf);
                long finish = System.currentTimeMillis();

                reportService.saveTaskEvent(getActivity(), shelf, start, finish, true, "XMT",
                        IRIApplication.preferences.getString("latitude", ""), IRIApplication.preferences.getString("longitude", ""));
            }

            hideExtraViews();
            resetPanels(true);
        } else {
            showUpcCounts(reportType, aisleName, false);
            resetCounts(false);
            clearHeightLists();
            clearContainers();

            if (isFirstColumn) {
                populateSections(6100, true);
            } else {
                populateSections(7100, true);
            }
            if (bothLeftView != null)
                bothLeftView.addView(createDividerView());

            if (isFirstColumn) {
                populateSections(6200, true);
                if (bothRightView != null)
                    bothRightView.addView(createDividerView());

                alignRightColumnHeights();

                applySectionHeights();

                if (bothRightView != null)
                    bothRightView.removeView(createDividerView());
            } else {
                populateSections(7200, true);
                if (bothRightView != null)
                    bothRightView.addView(createDividerView());

                alignRightColumnHeights();

                applySectionHeights();

                if (bothRightView != null)
                    bothRightView.removeView(createDividerView());
            }
            if (bothRightView != null)
                bothRightView.addView(createDividerView());
        }

    }

    /**
     * Asks whether to delete a section together with its aisle break (dialog type 19). With
     * displayOptionB the layout is saved and the view reloaded at the same selection; otherwise
     * the section screen opens for recollection and the panels are cleared.
     */
    private void showDeleteSectionDialog2(final String aisleNumber) {
        DialogInterface.OnDismissListener onDismisslistener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
            }
        };

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (displayOptionB) {
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
                    CategoryManager.qcPending = true;
                    CategoryManager.recollectPending = true;

                    switch (reportType) {
                        case 1000:
                            if (bothTextEnabled) {
                                if (aisleLabel.equals(getResources().getString(R.string.report_both_text))) {
                                    String position = extractSelectionPart(bothSideTag, true);
                                    if (Integer.parseInt(position) == 6100) {
                                        reportState.setPaddingRight(6100);
                                    } else if (Integer.parseInt(position) == 6200) {
                                        reportState.setPaddingRight(6200);
                                    }
                                    applySelectedLocation(position, true);
                                    if (optionsLayout.getVisibility() == View.VISIBLE)
                                        updateFooter(false, true);
                                }

                            } else {

                                if (nameToIdMap != null && nameToIdMap.containsKey(aisleLabel)) {
                                    int id = nameToIdMap.get(aisleLabel);
                                    reportState.setPaddingRight(id);

                                    reportService.saveLayoutState(getActivity(),
                                            shelf, reportState);


                                    if (sectionIds2.size() == 1) {
                                        resetPanels(true);
                                    } else {
                                        showUpcCounts(reportType, aisleName, false);
                                        selectedIndex = sectionLabels.indexOf(aisleLabel);
                                        loadSecondSpinner(reportType, (Integer) firstKey, true);
                                    }
                                }
                            }
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.report_delete_resequence_success_msg),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case 2000:
                            if (bothTextEnabled) {
                                if (currentBothSides.equals(getResources()
                                        .getString(R.string.report_both_text))) {
                                    String position = extractSelectionPart(
                                            bothSideTag, true);
                                    if (Integer.parseInt(position) == 7100) {
                                        reportState.setPaddingRight(7100);
                                    } else if (Integer.parseInt(position) == 7200) {
                                        reportState.setPaddingRight(7200);
                                    }
                                    applySelectedLocation(position, false);
                                    if (optionsLayout.getVisibility() == View.VISIBLE)
                                        updateFooter(false, true);
                                }

                            } else {
                                if (nameToIdMap != null
                                        && nameToIdMap.containsKey(currentBothSides)) {
                                    int id = nameToIdMap.get(currentBothSides);
                                    reportState.setPaddingRight(id);

                                    reportService.saveLayoutState(getActivity(),
                                            shelf, reportState);

                                    if (sectionIds2.size() == 1) {
                                        reportService.resequenceLayout(
                                                getActivity(), shelf, reportState);

                                        resetPanels(true);
                                    } else {
                                        showUpcCounts(reportType, aisleName, false);
                                        selectedIndex = aisleLabels.indexOf(currentBothSides);
                                        loadThirdSpinner(reportType, (Integer) aisleLabel, true);
                                    }
                                }
                            }
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.report_delete_resequence_success_msg),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case 3000:
                            if (nameToIdMap != null
                                    && nameToIdMap.containsKey(firstKey)) {
                                int id = nameToIdMap.get(firstKey);
                                reportState.setSpanColumns(id);

                                reportService.saveLayoutState(getActivity(),
                                        shelf, reportState);


                                if (sectionIds2.size() == 1) {
                                    resetPanels(true);
                                } else {
                                    showUpcCounts(reportType, aisleName, false);
                                    selectedIndex = sideLabels.indexOf(firstKey);
                                    loadSpinnerForMode(reportType, true);
                                }
                            }

                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.report_delete_resequence_success_msg),
                                    Toast.LENGTH_LONG).show();

                            break;
                        case 5000:
                            reportService.saveLayoutState(getActivity(),
                                    shelf, reportState);

                            if (sectionIds2.size() == 1) {
                                reportService.resequenceLayout(
                                        getActivity(), shelf, reportState);

                                resetPanels(true);
                            } else {
                                showUpcCounts(reportType, aisleName, false);
                                selectedIndex = sectionIds.indexOf(aisleLabel);
                                loadSecondSpinner(reportType, (Integer) aisleLabel, true);
                            }

                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.report_delete_resequence_success_msg),
                                    Toast.LENGTH_LONG).show();
                            break;
                    }

                } else {
                    switch (reportType) {
                        case 1000:
                            if (bothTextEnabled) {
                                if (aisleLabel.equals(getResources()
                                        .getString(R.string.report_both_text))) {
                                    String position = extractSelectionPart(
                                            bothSideTag, true);
                                    if (Integer.parseInt(position) == 6100) {
                                        reportState.setPaddingRight(6100);
                                        openSectionScreen(
                                                Integer.parseInt(aisleNumber),
                                                false, 2);
                                        resetPanels(false);
                                    } else if (Integer.parseInt(position) == 6200) {
                                        reportState.setPaddingRight(6200);
                                        openSectionScreen(
                                                Integer.parseInt(aisleNumber),
                                                false, 2);
                                        resetPanels(false);
                                    }
                                }

                            } else {
                                openSectionScreen(Integer.parseInt(aisleNumber),
                                        false, 2);
                                resetPanels(false);
                            }
                            break;
                        case 2000:
                            if (bothTextEnabled) {
                                if (currentBothSides.equals(getResources()
                                        .getString(R.string.report_both_text))) {
                                    String position = extractSelectionPart(
                                            bothSideTag, true);
                                    if (Integer.parseInt(position) == 7100) {
                                        reportState.setPaddingRight(7100);
                                        openSectionScreen(
                                                Integer.parseInt(aisleNumber),
                                                false, 2);
                                        resetPanels(false);
                                    } else if (Integer.parseInt(position) == 7200) {
                                        reportState.setPaddingRight(7200);
                                        openSectionScreen(
                                                Integer.parseInt(aisleNumber),
                                                false, 2);
                                        resetPanels(false);
                                    }
                                }

                            } else {
                                openSectionScreen(Integer.parseInt(aisleNumber),
                                        false, 2);
                                resetPanels(false);
                            }
                            break;
                        case 3000:
                        case 5000:
                            openSectionScreen(Integer.parseInt(aisleNumber),
                                    false, 2);
                            resetPanels(false);
                            break;
                    }
                }

            }

        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        showAlertDialog(
                19,
                String.format(
                        getResources().getString(
                                R.string.report_dialog_section_title_txt),
                        getResources()
                                .getString(R.string.report_delete_btn)),
                String.format(
                        getResources()
                                .getString(
                                        R.string.report_dialog_delete_aislebreak_with_section_txt),
                        aisleNumber), null, null, confirmListener,
                cancelListener, onDismisslistener)
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Removes every dynamic row of the change dialog.
     */
    private void clearListContainer() {
        aisleContainer.removeAllViews();
        aisleContainer.refreshDrawableState();
    }

    /**
     * ********************************************* confirmation dialogs
     * **********************************************
     */

    private void showChangeLocationDialog() {
        // Final confirmation of a side or location change. For 1000 the call depends on what
        // changed: a new number and a new side pass both, a new number alone passes side 0, and a
        // new side alone passes number 0. Moving aisle 5 to aisle 7 on the same side calls
        // changeAisleAndSide with 0 and 7.
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (reportType) {
                    case 1000:
                        if (nameToIdMap != null
                                && nameToIdMap.containsKey(pendingObjectW)) {
                            int id = nameToIdMap.get(pendingObjectW);

                            if (!firstKey.equals(newNumber)
                                    && !aisleLabel.equals(pendingObjectW)) {
                                reportService.changeAisleAndSide(getActivity(),
                                        shelf, reportState,
                                        id, (Integer) newNumber);

                                resetPanels(true);
                            } else if (!firstKey.equals(newNumber)) {
                                reportService.changeAisleAndSide(getActivity(),
                                        shelf, reportState,
                                        0, (Integer) newNumber);

                                resetPanels(true);
                            } else if (!aisleLabel.equals(pendingObjectW)) {
                                reportService.changeAisleAndSide(getActivity(),
                                        shelf, reportState,
                                        id, 0);

                                resetPanels(true);
                            }
                        }
                        break;

                    case 2000:
                        if (displayOptionA) {
                            if (nameToIdMap != null
                                    && nameToIdMap.containsKey(pendingObjectW)) {
                                int id = nameToIdMap.get(pendingObjectW);

                                reportService.changeAisleSide(getActivity(), shelf,
                                        reportState, id);
                                resetPanels(true);
                            }
                        } else {
                            if (nameToIdMap != null
                                    && nameToIdMap.containsKey(pendingObjectW)) {
                                int id = nameToIdMap.get(pendingObjectW);

                                reportService.changeAisleLocation(getActivity(), shelf,
                                        reportState, id);
                                resetPanels(true);
                            }
                        }

                        break;
                    case 3000:
                        if (nameToIdMap != null
                                && nameToIdMap.containsKey(pendingObjectW)) {
                            int id = nameToIdMap.get(pendingObjectW);

                            reportService.changeShelfLocation(getActivity(),
                                    shelf, reportState, id);
                            resetPanels(true);
                        }
                        break;
                    case 5000:
                        if (nameToIdMap != null
                                && nameToIdMap.containsKey(pendingObjectW)) {
                            int id = nameToIdMap.get(pendingObjectW);

                            reportService.changeSectionLocation(getActivity(),
                                    shelf, reportState, id);
                            resetPanels(true);
                        }
                        break;
                }

            }

        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        String titleW = "";
        String bodyW = "";
        switch (reportType) {

            case 1000:
                titleW = String.format(
                        getResources().getString(
                                R.string.report_dialog_aisle_title_txt),
                        getResources().getString(R.string.report_change_btn));
                bodyW = getResources().getString(
                        R.string.report_dialog_change_side_confirmation,
                        aisleLabel, firstKey, pendingObjectW, newNumber);

                break;
            case 2000:
                if (displayOptionA) {
                    titleW = String.format(
                            getResources().getString(
                                    R.string.report_dialog_aisle_title_txt),
                            getResources().getString(R.string.report_change_btn));
                    bodyW = getResources().getString(
                            R.string.report_dialog_change_side_confirmation,
                            currentBothSides, aisleLabel, currentBothSides, pendingObjectW);
                } else {
                    changingLocation = true;
                    titleW = String.format(getResources().getString(
                            R.string.report_dialog_conf_location_title_txt),
                            getResources().getString(R.string.report_change_btn));
                    bodyW = getResources().getString(
                            R.string.report_dialog_change_location_confirmation,
                            firstKey, pendingObjectW);
                }
                break;
            case 3000:
                changingLocation = true;
                titleW = String.format(getResources().getString(
                        R.string.report_dialog_conf_location_title_txt),
                        getResources().getString(R.string.report_change_btn));
                bodyW = getResources().getString(
                        R.string.report_dialog_change_location_confirmation,
                        firstKey, pendingObjectW);
                break;
            case 5000:
                changingLocation = true;
                changingSide = true;
                titleW = String.format(getResources().getString(
                        R.string.report_dialog_conf_location_title_txt),
                        getResources().getString(R.string.report_change_btn));
                bodyW = getResources().getString(
                        R.string.report_dialog_change_location_confirmation,
                        firstKey, pendingObjectW);
                break;
        }

        showAlertDialog(11, titleW, bodyW,
                null, null, confirmListener, cancelListener, null)
                .setCanceledOnTouchOutside(false);

    }

	
    /**
     * Confirms deleting or recollecting the whole side or location. The selection's cursors are
     * queued first. Deleting completes the shelf when no sections remain and returns to the
     * location screen when no sides remain; recollecting opens the section screen in side mode.
     * The panels are cleared afterwards, keeping sectionIds2 when recollecting.
     */
    private void showConfirmDialog() 
    {
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				sectionSelected = true;
				signoffRequired = true;
				List<ShelfCursor> pendingRecords = new ArrayList<ShelfCursor>();
	    		
				pendingRecords = reportService.getReportCursors(getActivity(), shelf, reportState);
	    		pendingItems.addAll(pendingRecords);
	    		reportPending = true;
	    		CategoryManager.qcPending = true;
				CategoryManager.recollectPending = true;
	    	
				switch (reportType) {
				case 1000:
				if (displayOptionB) 
				{
					reportService.deleteSideSections(getActivity(), shelf,reportState);
					if (reportService.getSectionCount(getActivity(), shelf) == 0) 
					{   
					    CategoryManager.forceRefresh = true;
						long startTime = System.currentTimeMillis();
						createCollectionRecord(startTime);
						reportService.completeShelf(getActivity(), shelf);
						long endTime = System.currentTimeMillis();
						dataStore.saveTaskEvent(getActivity(), shelf,
							startTime, endTime, true, "XMT",
							IRIApplication.preferences.getString("latitude", ""),
							IRIApplication.preferences.getString("longitude", ""));
					}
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
						CategoryManager.qcPending = true;
						CategoryManager.recollectPending = true;
						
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
							int sideCount = reportService.getSideCount(getActivity(), shelf);
							
							if (reportService.getSectionCount(getActivity(), shelf) == 0) {
								CategoryManager.forceRefresh = true;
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
						if (displayOptionB) 
						{
							reportService.updateLocationSections(getActivity(), shelf,reportState);
							
							if (reportService.getSectionCount(getActivity(), shelf) == 0) {
								CategoryManager.forceRefresh = true;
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
								// CategoryManager.forceRefresh.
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
	    		
				if (displayOptionB) 
				{
					resetPanels(true);
					
				} else 
				{
					resetPanels(false);
				}
				
			}
		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		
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
		    showAlertDialog(13, title,message, null, null, confirmListener, cancelListener, null).setCanceledOnTouchOutside(false);
		    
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
		    showAlertDialog(15, title, message,null, null, confirmListener, cancelListener, null).setCanceledOnTouchOutside(false);
		
		}
		
		
	}

	
	

	/**
	 * Shows why the position of the current aisle or location cannot be changed.
	 *
	 * @param errorString
	 */

	private void showChangeError(String errorString) 
	{
		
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
    	// Clearing the tag map and setting addedCount to 0 makes the next dialog number its rows
    	// from 0 again.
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

		if (footerContainer != null) 
		{
			if (footerContainer.getVisibility() == View.VISIBLE) 
			{
				footerContainer.setVisibility(View.INVISIBLE);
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
	 * Removes a dynamic row by tag, drops its map entry and lowers addedCount by one; a tag not
	 * found leaves everything unchanged.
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
		// Clears the lists only when both exist.
		if (sectionIds2 != null && collectedPositions != null) 
		{
	       	sectionIds2.clear();
		    collectedPositions.clear();
		}
		
	}

	
	/**
	 * Not cancelable, so it stays up until code dismisses it.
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

	
	
	/**
	 * OK-only message dialog. Without okListener the OK button cancels the dialog, and the dialog
	 * cannot be dismissed with back.
	 */
	public AlertDialog showAlertDialog(Context context_, String title, String message, View.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context_);
		showRadioDialog(builder, title, message);
		if (okListener != null) 
		{
			builder.setPositiveButton(R.string.button_ok, (DialogInterface.OnClickListener) okListener);
		} else 
		{
			builder.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}

			});
		}
		if (cancelListener != null) 
		{
			builder.setOnCancelListener(cancelListener);
		}

		AlertDialog ad = builder.create();
		ad.setCancelable(false);
		ad.show();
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
	        int cnt = getMaxDetailChildCount();
	        
	       for (int index = 0; index < cnt; index++) 
	       {
				// Each column adds a divider before each section, so odd indexes hold sections and
				// even ones dividers; only odd rows are resized.
				equalizeLists();
				// Both rows take the taller height: left 120 and right 160 set both rows to 160,
				// and a row already at that height is left as it is.
				int h = findClosestValue(index, index);
				boolean hasSections = isFlagged(index, index);
					if(index%2!=0)
					{
							Log.d("ShelfReportsFragment", "sectionHeight is:::::::::::::::::::"+h);
					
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

  /*
   * Configures the action bar icon, title and menu items.
   */
  @Override
  public void resetScanForm() {
    super.resetScanForm();
    scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
    scanForm.height = 60;
    scanForm.line1Text = getResources().getString(R.string.shelf_report);
    // The header spinner shows the collected location labels loaded by loadCollectedSections.
    scanForm.spinnerItems = labelListB;

  }

  @Override
  public void onLeftIconClicked() {
    if (!checkSignoffAndExit()) {
      getActivity().finish();
    }
  }



 /**
  * Checks section limits from task 10100 before adding after section aisleId. With soft 10 and
  * hard 20: 10 to 12 sections beep and warn; 13 to 19, and anything below 10, go on unless the
  * chosen section is the last and flagF is false; 20 or more are refused.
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
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
        // sectionIds2 is sorted, so the last entry is the highest section number.
        int lastSectionId = sectionIds2.get(sectionIds2.size() - 1);
        reportHolderC = shelfTaskManager.getTaskById(10100);
        if (sectionIds2.size() >= reportHolderC.getSoftCheck()
            && sectionIds2.size() < reportHolderC.getHardCheck()) {
          if (sectionIds2.size() >= reportHolderC.getSoftCheck()
              && sectionIds2.size() < reportHolderC.getSoftCheck() + 3) {
            playBeep();
            showSoftCheckError(aisleId);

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
        } else if (sectionIds2.size() >= reportHolderC.getHardCheck()) {
          String hardCheckMsg =
              String.format(
                  getResources().getString(R.string.shelf_error_hardcheck),
                  reportHolderC.getHardCheck());
          showMessageDialog(String.format(getResources().getString(R.string.shelf_section_title)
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

        showAlertDialog(18, title, message,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_UNNUMBERED_REPORT_TASK:


        String message1 = "";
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

        showAlertDialog(18, title, message1,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_STORE_REPORT_TASK:
        showAlertDialog(18, title,
                String.format(
                    getResources().getString(R.string.report_dialog_add_section_store_txt),
                    aisleName, firstKey, aisleId), null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_DISPLAY:
        showAlertDialog(18, title,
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
   * id is passed to showAlertDialog so the dialog can show it.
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
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
        // applyFiltersToQuery writes the chosen values into reportState now, before the user
        // answers the follow-up dialog, whose updateRecord reads them.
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
        // Cancel clears the rows and the skip counters but leaves reportState as it was.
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

        showAlertDialog(17, title, message,
                sectionId, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_UNNUMBERED_REPORT_TASK:
        String message1 = "";
        if (bothTextEnabled) {
          String sideTxt = resolveSelectedSection();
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

        showAlertDialog(17, title, message1,
                sectionId, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_STORE_REPORT_TASK:
        showAlertDialog(17, title,
                String.format(getResources().
                    getString(R.string.report_dialog_change_store_wall_header),
                    aisleName, firstKey), sectionId, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;

      case ADD_DISPLAY:
        showAlertDialog(17, title,
                String.format(
                    getResources().getString(R.string.report_dialog_change_location_header),
                    aisleName, firstKey, aisleLabel), sectionId, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;

    }

  }

  /**
   * Asks to delete section sectionStr and names its product count. Sections marked true in
   * checkedById are shown with 0 and the singular UPC text; the others use the plural text only
   * when the count is above 0.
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
    // countProducts reads the section number that was just put in padding top.
    int productCount = wsReportService.countProducts(getActivity(), reportState, shelf);
    String upcStr = "";
    boolean markForDelete = getBooleanFlag(Integer.parseInt(sectionStr), checkedById);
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
        showAlertDialog(16, title, message,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_UNNUMBERED_REPORT_TASK:
        String message1 = "";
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

        showAlertDialog(16, title, message1,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_STORE_REPORT_TASK:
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
        showAlertDialog(16, title, message2,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;
      case ADD_DISPLAY:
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

        showAlertDialog(16, title, message3,
                null, null, positiveButtonListener,
                negativeButtonListener, dismissListener).setCanceledOnTouchOutside(false);
        break;

    }

  }





/**
 * Opens the change dialog (type 10) for the current side or location. On confirm the service is
 * asked whether the target is already used. A used target shows an error, and a free one goes on
 * to showChangeLocationDialog.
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
			signoffRequired = true;
			confirmButton.setEnabled(false);
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
			// 1000: numbered aisle, 2000: unnumbered aisle, 3000: store wall, 5000: display location
			switch (reportType) {

			case 2000:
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

					// For 1000 the check follows what changed, as in showChangeLocationDialog.
					// When neither the number nor the side changed, the error dialog is shown at
					// once.
					boolean isDuplicate = true;
					if (!firstKey.equals(newNumber) && !aisleLabel.equals(pendingObjectW)) {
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


		// 10 identifies the change dialog to showAlertDialog. Each case turns off cancel on
		// outside touch, so the dismiss listener runs only through the dialog's own buttons.
		showAlertDialog(10, chtitle, chmessage, checkBoxtext, null, changeConfirmListener, cancelListener,
				dismissListener).setCanceledOnTouchOutside(false);
		break;
	
	case 1000:
		aisleDialogShown = true;

		String chmessage3 = String.format(res.getString(R.string.report_dialog_change_numbered_aisle_header), aisleName,  firstKey, aisleLabel);
		String chtitle3 = String.format(res.getString(R.string.report_dialog_aisle_title_txt), res.getString(R.string.report_change_btn));
		String checkBoxtext1 = getResources().getString(R.string.report_dialog_aisle_txt);
		String checkBoxtext2 = getResources().getString(R.string.report_dialog_aisle_side_txt);

		showAlertDialog(10, chtitle3, chmessage3, checkBoxtext1, checkBoxtext2, changeConfirmListener,
				cancelListener, dismissListener).setCanceledOnTouchOutside(false);
		break;
	
	case 3000:
		String chmessage2 = String.format(res.getString(R.string.report_dialog_change_store_wall_header), aisleName,  firstKey);
		String chtitle2 = String.format(res.getString(R.string.report_dialog_conf_location_title_txt), res.getString(R.string.report_change_btn));
		String checkBoxtext5 = getResources().getString(R.string.report_dialog_wall_location_txt);
		showAlertDialog(10, chtitle2, chmessage2, checkBoxtext5, null, changeConfirmListener, cancelListener,
				dismissListener).setCanceledOnTouchOutside(false);
		break;
	    case 5000:

		String chmessage1 = String.format(res.getString(R.string.report_dialog_change_location_header), aisleName,  firstKey, aisleLabel);
		String chtitle1 = String.format(res.getString(R.string.report_dialog_conf_location_title_txt), res.getString(R.string.report_change_btn));
		String checkBoxtext3 = getResources().getString(R.string.report_dialog_display_location_txt);
		showAlertDialog(10, chtitle1, chmessage1, checkBoxtext3, null, changeConfirmListener, cancelListener,
				dismissListener).setCanceledOnTouchOutside(false);
        break;
	}
}

	

/**
 * Asks to delete the whole side or location and names how many sections it holds: total minus
 * excluded for walls (3000) or aisles (1000, 2000), so 8 aisles with 2 excluded shows 6. The 5000
 * message has no count.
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
	int count = 0;
	int total;
	int excluded;

	switch (reportType) 
	{
	case 3000:
		total = reportService.getWallCount(getActivity(), reportState, shelf);
		excluded = reportService.getExcludedWallCount(getActivity(), reportState, shelf);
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
		showAlertDialog(12, title, message, null, null, confirmListener, cancelListener, dismissListener)
				.setCanceledOnTouchOutside(false);
		break;

	case 2000:
		String message4 = String.format(res.getString(R.string.report_dialog_delete_header_unnum_text), currentBothSides, firstKey, aisleName, aisleLabel,count);
		String title4 = String.format(res.getString(R.string.report_dialog_aisle_title_txt), res.getString(R.string.report_delete_btn));
		showAlertDialog(12, title4, message4, null, null, confirmListener, cancelListener, dismissListener)
				.setCanceledOnTouchOutside(false);
		break;
	
	case 3000:
		String message2 = String.format(res.getString(R.string.report_dialog_delete_wall_header_text),  firstKey,  aisleName, count);
		String title2 = String.format(res.getString(R.string.report_dialog_conf_location_title_txt), res.getString(R.string.report_delete_btn));
		showAlertDialog(12, title2, message2, null, null, confirmListener, cancelListener, dismissListener)
				.setCanceledOnTouchOutside(false);
		break;
	
		// delete button for display
	case 5000:
		String message6 = String.format(res.getString(R.string.report_dialog_delete_display_header_text), firstKey, aisleName, aisleLabel);
		String title6 = String.format(res.getString(R.string.report_dialog_conf_location_title_txt), res.getString(R.string.report_delete_btn));
		showAlertDialog(12, title6, message6, null, null, confirmListener, cancelListener, dismissListener)
				.setCanceledOnTouchOutside(false);
		break;
	}
}


/**
 * For 2000 the user first picks side or location (dialog type 14, which sets displayOptionA), and
 * the change dialog then opens for that choice.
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
	showAlertDialog(14, getResources().getString(R.string.report_dialog_unnumbered_choice_title_txt), null,
			getResources().getString(R.string.report_delete_question), null, confirmListener, cancelListener, dismissListener)
			.setCanceledOnTouchOutside(false);
}



/**
 * Checks a popup value. Type 1 uses counterE to counterF and, once accepted, fills messageView and
 * adds the next section's row; type 2 uses counterG to counterH, fills footerTextView and enables
 * confirm. Zero gets its own message; with range 1 to 50, 0 shows the zero error and 60 the range
 * dialog.
 */
protected void validateShelfValue(int value, int typeofDoorFlag, int aisleNumber) {
	if (typeofDoorFlag == 1) {
		// Rows after the popup's row are cleared first; messageHelper.title is the popup title
		// that showPopup stored.
		disableDependentItems(messageHelper.title);
		if (value < counterE) {
			playBeep();
			if (value == 0) {
				showInfoDialog(R.string.shelf_error_title, R.string.shelf_error_zero, null, null);
			} else {
				showInfoDialog(R.string.shelf_error_title, R.string.shelf_error_min, null, null);
			}
		} else if (value > counterF) {
			playBeep();
			Resources res = getResources();
			String message = String.format(res.getString(R.string.shelf_error_max), value);
			String subMessage1 = String.format(res.getString(R.string.shelf_error_min_value), counterE);
			String subMessage2 = String.format(res.getString(R.string.shelf_error_max_value), counterF);

			showCustomDialog(getResources().getString(R.string.shelf_error_title), message,
					getResources().getString(R.string.shelf_error_acceptable_range), subMessage1, subMessage2, null, null);
		} else {


			messageView.setText(selectedCodeO);
			adapterL.getPopupWindow().dismiss();
			ArrayList<String> sectionNames = new ArrayList<String>();
			// aisleNumber is the popup's section id (messageHelper.pageNumber), and its children
			// become the next row.
			sectionNames = loadSectionNames(aisleNumber, false,true);
			if (currentSection != null && !flagB) {
				addSectionView(currentSection.label, currentSection.varType, currentSection.description, currentSection.vardId, sectionNames, 0);
				if (activeSpinner != null) {
					if (sectionNames.size() > 1) {
						// Only first item 11930 opens the next spinner automatically.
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
		if (value < counterG) {
			playBeep();
			if (value == 0) {
				showInfoDialog(R.string.shelf_error_title, R.string.shelf_error_zero, null, null);
			} else {
				showInfoDialog(R.string.shelf_error_title, R.string.shelf_error_min, null, null);
			}
		} else if (value > counterH) {
			playBeep();
			Resources res = getResources();
			String message = String.format(res.getString(R.string.shelf_error_max), value);
			String subMessage1 = String.format(res.getString(R.string.shelf_error_min_value), counterG);
			String subMessage2 = String.format(res.getString(R.string.shelf_error_max_value), counterH);
			showCustomDialog(getResources().getString(R.string.shelf_error_title), message,
					getResources().getString(R.string.shelf_error_acceptable_range), subMessage1, subMessage2, null, null);

		} else {
			footerTextView.setText(selectedCodeO);
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			confirmButton.setEnabled(true);
			adapterL.getPopupWindow().dismiss();
		}
	}
}

	@Override
	public boolean addMenuItems(ArrayList<Integer> list) {
		// The shelf reports entry is removed from the inherited menu list on this screen.
		list.add(R.string.menu_collection);
    	super.addMenuItems(list);
    	removeMenuItem(com.cysania.collection.R.string.menu_shelf_reports, list);
		return true;
    }

	@SuppressLint("InflateParams")
	@Override
	public View createContentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logAppMessage(getActivity().getApplicationContext(),"", "ShelfReportsFragment","Shelf Plus report screen launched",ILogManager.LogCategory.INFO);
		rootView = inflater.inflate(R.layout.shelf_reports_layout, null);
		pendingItems.clear();
		setupActionBarHeader();
		bindViews();
		inflateSingleSideView();
		initBothSideView();
		notifySettings(scanForm);
		return rootView;
	}

	@Override
    public boolean handleMenuItem(int featureId) {
    	// The collection item reopens the location screen with updatelocation and closes this
    	// screen, which finishes even when the launch fails.
    	if(featureId == R.string.menu_collection) {
    		try {
    			buildRequestParams();
				Intent intent = new Intent(getActivity(), IRIShelfLocationCategoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("updatelocation", true);
				addExtras(intent);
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
	 * Copies stored counters into reportState field by field, skipping -1. Unlike
	 * applyFiltersToQuery it leaves size hints as they are and does not clear exclusive partners.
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
					reportState.setColorIndex(data.getFlags());
	        }
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "","ShelfReportsFragment",e.getMessage(),ILogManager.LogCategory.ERROR);
		}
    }

	
	/**
	 * With no pending tasks (result 0) the screen closes, the location screen opens and false is
	 * returned. Otherwise a QC or sign-off dialog may open and true is returned, so the caller
	 * does not finish. qcPending is dropped when no selection was made.
	 */
	public boolean checkSignoffAndExit() {
		boolean ret = false;
		buildRequestParams();
		int result = reportService.checkPendingTasks(getActivity(), shelf);
		if (result == 0) {
			getActivity().finish();
			openLocationScreen();
		} else {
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
		if (requestCode == 0) {
			if (resultCode == -1){
				if (reportType == 1000) {
					if(bothTextEnabled){
						if(aisleLabel.equals(getResources().getString(R.string.report_both_text))){
							String selectedTag = extractSelectionPart(bothSideTag, true);
							if (Integer.parseInt(selectedTag) == 6100) {
				        		reportState.setPaddingRight(6100);
				            } else if (Integer.parseInt(selectedTag) == 6200) {
				            	reportState.setPaddingRight(6200);
				            }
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
					if (countCollected() == 0) 	{
			 			resetPanels(true);

					} else {
						if(getCollectedCount() == 0){
							resetPanels(true);
						}
						else{
							showUpcCounts(reportType,(Object)aisleName,false);  
							selectedIndex=sectionLabels.indexOf(aisleLabel);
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
	    		   showPopup((String) view.getTag(), sectionSelectedCopy != -1 ? String.valueOf(sectionSelectedCopy) : selectedValue, addImageS, view.getId(), 2);
	    		   break;
	    	   case 11800:
	    	   case R.id.shelfReportBothAisleBreak:
	    		   aisleBreakTag=(String) view.getTag();
	    		   toggleSectionSelection(view);
	    		   break;
	    	   case R.id.shelfReportBothSideDetailView:
	    		   bothSideTag=(String) view.getTag();
	    		   // bothSideValue is the section number (part 2) and bothSideDetailValue the side
	    		   // code (part 0).
	    		   String bothSideValue=extractSelectionPart(bothSideTag, false);
	    		   bothSideDetailValue=extractSelectionPart(bothSideTag, true);
	    		   toggleSectionHighlight(view, true, bothSideValue);
	    		break;
	        case R.id.shelfReportSingleSideDetailView:	        	
	        	this.selectedCode=(String) view.getTag();
	        	toggleSectionHighlight(view, false, extractSelectedValue());
				break;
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
	        	if(bothTextEnabled)
	        	{
	        		String originalTag = (String) view.getTag();
	        		 selectedValue = extractSelectionPart(originalTag, true);
		        	 if (Integer.parseInt(selectedValue) == 6100)
		        		 reportState.setPaddingRight(6100);
		             else if (Integer.parseInt(selectedValue) == 6200)
		            	 reportState.setPaddingRight(6200);
		        	        		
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
				// confirmPending means an aisle break is selected, so the break is deleted rather
				// than the side.
				if(confirmPending)
				{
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
                     // When task 10100 has no section type and the stored record is an aisle and
                     // side one, showChangeError explains why the section cannot change; otherwise
                     // the change dialog opens.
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
						// The break tag's first part is its column code: 6100 or 7100 for the
						// left, 6200 or 7200 for the right.
						String strValue = extractSelectionPart(aisleBreakTag, true);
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
				   // Aisle number popup of the change dialog; type 0 sends the result to
				   // validateSectionValue.
				   showPopup(getResources().getString(R.string.report_change_btn)+" "+getResources().getString(R.string.report_dialog_aisle_header_txt),String.valueOf(counterO),dialogButton, view.getId(),0);   
				break;
			default:
				break;
	    }
	}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
				CategoryManager.autoRecollect=true;
			dataListener = new CalculatorPopup.InputConfirmListener() {
				@Override
				public void onResult(Object provider, String value) {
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
				// Typed numbers fill the number half of each exclusive pair and clear the spinner
				// half, and the Copy fields keep the value for the next popup. 7 typed for 15490
				// gives leftFilter -1 and locationSelectedValue 7. Only 16910 enables confirm.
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
			if (null != adapterL
					&& null != adapterL.getPopupWindow()
					&& adapterL.getPopupWindow().isShowing()) {
				adapterL.getPopupWindow().dismiss();
			}
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
			super.onDestroy();
		}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		Log.d("ShelfReportsFragment", "Coming to onItemSelected");

		if (codeToIndexF != null) {
			// The header spinner is recognised by its label being a key of codeToIndexF, not by
			// its view id.
			if (codeToIndexF.containsKey(parent.getSelectedItem())) {
				checkedById.clear();
				labelMapL.clear();
				hideHeaderViews();
				hideOptionalViews();
				reportState.reset();
				reportState.resetSpacing();
				reportState.resetSizeHints();
				reportType = codeToIndexF.get(parent.getSelectedItem());
				showUpcCounts(reportType,
						parent.getSelectedItem(), true);
				aisleName = (String) parent.getSelectedItem();
				resetCounts(true);
				setItemHighlight(parent, true);
			}
		}

		if (parent.getId() == R.id.firstSpinner
				|| parent.getId() == R.id.firstMultiSpinner) {
			labelMapL.clear();
			checkedById.clear();
			resetCounts(true);

			switch(reportType) {
				case 1000: {
					// Report 1000's first spinner holds Integer aisle ids; the other types hold
					// labels.
					firstKey = ((Integer) parent
							.getSelectedItem()).intValue();
					Integer storyNumber = ((Integer) parent
							.getSelectedItem()).intValue();
					loadSecondSpinner(reportType, storyNumber, false);
					hideOptionalViews();
					break;
				}
				case 2000: {
					firstKey = (String) parent
							.getSelectedItem();
					hideHeaderViews();
					hideOptionalViews();

					if (nameToIdMap != null) {
						if (nameToIdMap.containsKey((String) parent
								.getSelectedItem())) {
							int row = nameToIdMap.get((String) parent
									.getSelectedItem());
							loadSecondSpinner(reportType, row,
									false);
						}
					}
					break;
				}
				case 3000: {
					firstKey = (String) parent
							.getSelectedItem();
					if (nameToIdMap != null) {
						if (nameToIdMap.containsKey((String) parent
								.getSelectedItem())) {
							int index = nameToIdMap.get((String) parent
									.getSelectedItem());
							clearCollectedLists();
							clearContainers();
							populateSections(index, false);
							if (leftContainer != null) {
								leftContainer.addView(createDividerView());
							}
						}
					}
					break;
				}
				case 5000: {
					firstKey = (String) parent
							.getSelectedItem();
					if (nameToIdMap != null) {
						if (nameToIdMap.containsKey((String) parent
								.getSelectedItem())) {
							int index = nameToIdMap.get((String) parent
									.getSelectedItem());
							// For 5000 the location id goes into padding left before its aisles
							// load.
							reportState.setPaddingLeft(index);
							loadSecondSpinner(reportType, index,
									false);
						}
					}
					hideOptionalViews();
					break;
				}
			}
			setItemHighlight(parent, false);
		} else if (parent.getId() == R.id.secondSpinner || parent.getId() == R.id.secondMultiSpinner) {
			labelMapL.clear();
			checkedById.clear();
			resetCounts(false);

			switch(reportType) {
				case 1000: {
					aisleLabel = (String) parent.getSelectedItem();

					if (nameToIdMap != null && nameToIdMap.containsKey((String) parent
							.getSelectedItem())) {
						int index = nameToIdMap.get((String) parent
								.getSelectedItem());
						clearCollectedLists();
						if (bothTextEnabled) {
							hideExtraViews();
						}
						clearContainers();
						populateSections(index, false);
						if (leftContainer != null) {
							leftContainer.addView(createDividerView());
						}
					} else if ((String) parent.getSelectedItem() == getResources()
							.getString(R.string.report_both_text)) {
						// The both entry draws the left side 6100, then the right side 6200, each
						// followed by a divider, and then matches the heights.
						clearHeightLists();
						clearContainers();
						final int firstSide = 6100;
						final int secondSide = 6200;
						populateSections(firstSide, true);
						if (bothLeftView != null) {
							bothLeftView.addView(createDividerView());
						}
						populateSections(secondSide, true);
						if (bothRightView != null) {
							bothRightView.addView(createDividerView());
						}
						alignRightColumnHeights();
						applySectionHeights();
					}
					break;
				}
				case 2000: {
					aisleLabel = ((Integer) parent.getSelectedItem()).intValue();
					int row = ((Integer) parent.getSelectedItem()).intValue();

					loadThirdSpinner(reportType, row, false);
					hideOptionalViews();

					break;
				}
				case 5000: {
					aisleLabel = ((Integer) parent.getSelectedItem()).intValue();

					int index = ((Integer) parent.getSelectedItem()).intValue();

					reportState.setAnchorColumn(index);
					clearCollectedLists();
					clearContainers();
					populateSections(index, false);
					if (leftContainer != null) {
						leftContainer.addView(createDividerView());
					}
					break;
				}
			}
			setItemHighlight(parent, false);
		} else if (parent.getId() == R.id.thirdMultiSpinner) {
			labelMapL.clear();
			checkedById.clear();
			resetCounts(false);
			currentBothSides = (String) parent.getSelectedItem();

			if (nameToIdMap != null && nameToIdMap.containsKey((String) parent
					.getSelectedItem())) {
				int index = nameToIdMap.get((String) parent
						.getSelectedItem());

				final int columnIndex = index;
				clearCollectedLists();
				if (bothTextEnabled) {
					hideExtraViews();
				}
				clearContainers();
				populateSections(columnIndex, false);
				if (leftContainer != null) {
					leftContainer.addView(createDividerView());
				}
			} else if ((String) parent.getSelectedItem() == getResources()
					.getString(R.string.report_both_text)) {
				clearHeightLists();
				clearContainers();
				final int reportKind = 7100;
				final int column = 7200;
				populateSections(reportKind, true);
				if (bothLeftView != null) {
					bothLeftView.addView(createDividerView());
				}
				populateSections(column, true);
				if (bothRightView != null) {
					bothRightView.addView(createDividerView());
				}
				alignRightColumnHeights();
				applySectionHeights();
				if (bothRightView != null) {
					bothRightView.removeView(createDividerView());
				}
			}

			setItemHighlight(parent, false);
		}

		// The static aisle and location selection caches are cleared after every selection on this
		// screen.
		BaseShelfCollectionScreenFragment.aisleSelections.clear();
		BaseShelfCollectionScreenFragment.locationSelections.clear();

	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			if(reportService.getCollectedCount(getActivity().getApplicationContext(), shelf) == 0) {
				return;
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		if (reportState.getAnchorColumn() != -1) {
			clearHeightLists();
			clearContainers();

			if (bothTextEnabled) {
				hideExtraViews();
			}
			switch(reportType) {
				case 1000:
					showUpcCounts(reportType,
							aisleName, false);
					selectedIndex = sectionLabels.indexOf(aisleLabel);
					loadSecondSpinner(reportType, (Integer) firstKey, true);
					break;
				case 2000:
					showUpcCounts(reportType,
							aisleName, false);
					selectedIndex = aisleLabels
							.indexOf(currentBothSides);
					loadThirdSpinner(reportType, (Integer) aisleLabel, true);
					break;
				case 5000:
					showUpcCounts(reportType,
							aisleName, false);
					selectedIndex = sectionIds.indexOf(aisleLabel);
					loadSecondSpinner(reportType, (Integer) aisleLabel, true);
					break;
			}

		} else if (reportState.getSpanColumns() != -1) {
			clearContainers();
			switch(reportType) {
				case 3000:
					showUpcCounts(reportType,
							aisleName, false);
					selectedIndex = sideLabels.indexOf(firstKey);
					loadSpinnerForMode(reportType, true);
					break;
			}
		}

	}

	protected void showPopup(String popupText, String text,
			ImageView pageNumberTextView, int no, int type) {

		if (popupText == null) {
			return;
		}

		TextView pageNumView = new TextView(getActivity());
		pageNumView.setText(popupText);
		messageHelper.title = popupText;
		messageHelper.pageCount = type;
		messageHelper.pageNumber = no;
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		// The popup width comes from a dimension, with the screen width as fallback when that
		// dimension is not positive.
		int screenWidth = (int) getResources().getDimension(
				R.dimen.calculator_popup_width);
		if (screenWidth <= 0) {
			screenWidth = metrics.widthPixels;
		}
		adapterL = new CalculatorPopup(getActivity(),
				messageHelper, screenWidth);
		DisplaySettings settings = new DisplaySettings();
		adapterL.setSettings(settings);
		adapterL.setTitle(popupText);
		adapterL.setResultText(text);
		final int[] pageNumViewLocation = new int[2];
		pageNumberTextView.getLocationOnScreen(pageNumViewLocation);
		int leftOffset = pageNumViewLocation[1];
		adapterL.getPopupWindow().setFocusable(true);
		if (leftOffset < screenHeight / 2) {
			bothSideCount = leftOffset
					+ pageNumberTextView.getHeight();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					adapterL.getPopupWindow().showAtLocation(
							pageNumberTextView, Gravity.BOTTOM, 0,
							bothSideCount);
				}
			}, 100);

		} else {
			bothSideCount = adapterL.getPopupWindow().getHeight()
					+ (int) getResources().getDimension(
							R.dimen.calculator_popup_width);
			adapterL.getPopupWindow().showAsDropDown(pageNumberTextView, 0,
					-bothSideCount);
		}
		adapterL.setListener(dataListener);

	}

	/**
	 * Creates the tone generator on first use, at volume 100 on the system stream. Failures are
	 * ignored, so a missing beep never stops validation.
	 */
	public void playBeep() {
		try {
			if (toneGenerator == null) {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
			}
			toneGenerator.startTone(88);
		} catch (Exception e) {
		}
	}

	private ToneGenerator toneGenerator;

	/**
	 * Builds every dialog of the screen: dialogType picks the content builder, then the buttons
	 * are added. Types 11, 13, 15 and 19 get confirm enabled; the others start it grey until their
	 * content enables it. confirmButton is reassigned to this dialog's positive button, so later
	 * enables act on it.
	 */
	public AlertDialog showAlertDialog(int dialogType, String s1, String s2, String s3, String s4,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnDismissListener dismissListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (dialogType) {
			case 10:
				showSpinnerDialog(builder, s1, s2, s3, s4);
				break;
			case 11:
			case 13:
			case 15:
				showConfirmDialog(builder, s1, s2, s3, s4);
				break;
			case 12:
				showDeleteDialog(builder, s1, s2, s3, s4);
				break;
			case 14:
				showReportDialog(builder, s1, s2, s3, s4);
				break;
			case 16:
				showDeleteDialog2(builder, s1, s2, s3, s4);
				break;
			case 17:
				showSectionDialog(builder, s1, s2, s3, s4);
				break;
			case 18:
				showAddDialog(builder, s1, s2, s3, s4);
				break;
			case 19:
				showTextDialog(builder, s1, s2, s3, s4);
				break;
			default:
				break;
		}
		// Dialog types 11, 13, 15 and 19 ask a question and get yes/no buttons
		int positiveText;
		int negativeText;
		if (dialogType != 13 && dialogType != 11 && dialogType != 15 && dialogType != 19) {
			positiveText = R.string.button_ok;
			negativeText = R.string.button_cancel;
		} else {
			positiveText = R.string.button_yes;
			negativeText = R.string.button_no;
		}
		if (positiveListener != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		} else {
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		if (negativeListener != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		} else {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		if (dismissListener != null) {
			builder.setOnDismissListener(dismissListener);
		}
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		confirmButton.setTypeface(FontManager.getInstance(getActivity()).getRegularTypeface());
		confirmButton.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		if (dialogType != 13 && dialogType != 11 && dialogType != 15 && dialogType != 19) {
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.grey_color));
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			confirmButton.setEnabled(true);
		}
		cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		cancelButton.setTypeface(FontManager.getInstance(getActivity()).getRegularTypeface());
		cancelButton.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		cancelButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
		// For 5000 with first item 11960, confirm starts enabled whatever the dialog type.
		if (currentPageG != null && currentPageG.getPageIndex() == 11960 && reportType == 5000) {
			confirmButton.setTextColor(getActivity().getResources().getColor(R.color.black_color));
			confirmButton.setEnabled(true);
		}
		return dialog;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Loads the single-column sections off the UI thread and draws them in onPostExecute.
	 * doInBackground fills detailMapJ and sectionIds2, fields the UI thread reads afterwards.
	 */
	private class LoadReportsTask extends AsyncTask<String, Void, Void> {

		LoadReportsTask() {
		}

		@Override
		protected Void doInBackground(String... arg0) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			detailMapJ = reportService
					.buildSectionMap(getActivity(), shelf, reportState);
			if (detailMapJ != null) {
				sectionIds2 = new ArrayList<>(detailMapJ.keySet());
			}
			Collections.sort(sectionIds2);
			pauseForLargeList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Nothing is drawn when the fragment is no longer attached.
			if (getActivity() != null) {
				sectionCounter = 0;
				for (int y = 0; y < sectionIds2.size(); y++) {
					currentReport = new ShelfExtendedCounters();
					currentPageG = new ShelfCounters();
					reportState.setPaddingTop(sectionIds2.get(y).intValue());
					currentPageG = null;
					currentPageG = reportService
							.loadSectionSettings(getActivity().getApplicationContext(), shelf,
									reportState);
					String header = null;
					boolean dirty = false;
					if (currentPageG != null) {
						LocationFormatter helper = new LocationFormatter();
						header = helper.formatFilter(currentPageG);
						dirty = currentPageG.isDirty();
					}
					addSingleSectionView(header, dirty);
					currentReport = detailMapJ.get(sectionIds2.get(y));
					countsById = currentReport.getLookupTable();
					collectedPositions = new ArrayList<Integer>(countsById.keySet());
					itemList2 = new ArrayList<>();
					for(int i = 0; i < collectedPositions.size(); i++) {
						final int key = collectedPositions.get(i);
						final int value = countsById.get(collectedPositions.get(i));
						currentItem = new ReportConfig(key, value);
						itemList2.add(currentItem);
						setShelfAdapter(rootView, false);
					}
					// Lists of more than three rows get a height of row count times the margin
					// dimension; shorter lists keep the layout's height.
					if(itemList2.size() > 3) {
						int width = (int)getResources().getDimension(R.dimen.shelf_report_single_listview_width);
						int height = itemList2.size() * (int)getResources().getDimension(R.dimen.horizontal_layout_left_margin);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
						params.topMargin = (int)getResources().getDimension(R.dimen.shelf_report_single_listview_top_margin);
						params.bottomMargin = (int)getResources().getDimension(R.dimen.shelf_report_single_listview_top_margin);
						itemList.setLayoutParams(params);
					}
				}
				// Closing divider under the last section.
				leftContainer.addView(createDividerView());

				if (activeDialog != null && !getActivity().isFinishing()) {
					activeDialog.dismiss();
					activeDialog = null;
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}

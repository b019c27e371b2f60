/*
 * Builds a shelf-section form one row at a time inside a scroll view. Each spinner choice or
 * calculator-popup value asks ShelfTaskManager.selectTask for the next item, and addRow appends
 * that item's row. Rows are tracked by tag in labelToId, with ids handed out by viewIdCounter, so
 * changing an earlier row removes the rows after it through clearRowsAfter. Choices live in int
 * fields where -1 means unset; applySelectionsToState copies them into the ShelfLayoutState
 * singleton, and they are saved through TaskManager in a database transaction. The screen then
 * moves to the next section, the shelf or collection activity, or back to location selection,
 * while static flags on BaseShelfCollectionScreenFragment and the static rememberedSelections map
 * carry state between sections and screens.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.task.CollectionRecord;
import app.task.TaskInfo;
import app.task.ShelfConstants;
import app.task.ShelfLayoutState;
import app.task.ShelfLookupEntry;
import app.task.ShelfTaskData;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskManager;

import actionbar.ActionBarConfig;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config.DisplaySettings;
import app.config.PageInfo;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.camera.LocationFormatter;
import app.camera.SwipeListener;
import app.db.DatabaseManager;
import app.ui.shared.CalculatorPopup;
import app.ui.shared.FontManager;
import collection.config.CollectionConfigManager;

import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRICheckBox;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfActivity;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;
import com.cysania.collection.ui.activities.IRIShelfQualityCheckActivity;
import com.cysania.collection.ui.activities.IRIShelfReportsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the shelf section details selection screen, where the section
 * details are picked row by row before collecting.
 */
public class ShelfSectionFragment extends BaseShelfCollectionScreenFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Maximum number of aisle breaks
     */
    private static int maxUpcCount = 3;

    /**
     * Selections that are remembered for the next section
     */
    public static HashMap<String, Integer> rememberedSelections = new HashMap<>();

    /**
     * Raw text last typed in the calculator popup. The popup callback stores it before validation,
     * and validateInput shows it in the row's value text only when the number is in range.
     */
    private String enteredValue;

    /**
     * Lower bound for values typed through the primary add button, copied from the current item by
     * loadMinMaxRange when that button is created.
     */
    private int minValue;

    /**
     * Upper bound matching minValue; validateInput names both bounds in its range dialog when a
     * typed value is too large.
     */
    private int maxValue;

    /**
     * Lower bound for the secondary add button of item 16910, set by storeSecondaryRange; it is
     * checked when the popup's selected flag is false.
     */
    private int minSecondaryValue;

    /**
     * Upper bound matching minSecondaryValue for the secondary add button.
     */
    private int maxSecondaryValue;

    /**
     * Key of the current task passed to the TaskManager calls. buildSessionRecord replaces it with
     * a fresh object from the base class's week, employee, store and task fields before most uses.
     */
    private TaskInfo employeeParams;

    /**
     * Application context taken in createContentView after initLayout has already built the first
     * rows; used for saveRecord, toasts and the aisle break count of the finish button.
     */
    private Context appContext;

    /**
     * Inflated screen layout; findViewById on it locates controls by the variable ids given to
     * them, such as spinner 10210 and finish button 11800.
     */
    private View rootView;

    /**
     * Supplies the bold and regular typefaces for row labels and spinner text; createContentView
     * fetches it before initLayout creates any row.
     */
    private FontManager fontProvider;

    /**
     * Ok Button is for moving to the next screen
     */
    private IRIButton okButton;

    /**
     * Clear button is for clearing the selected section details
     */
    private IRIButton clearButton;

    /**
     * CheckBox is to remember the section details
     */
    private IRICheckBox rememberCheckBox;

    /**
     * Text View toggling the remember check box
     */
    private IRITextView rememberText;

    /**
     * When true, loadItems replays the remembered selections through restoreSelection,
     * addSpinnerRow counts spinners whose first selection callback must be ignored, and
     * showInputPopup opens nothing. clearState and restoreSelection set it back to false.
     */
    private boolean sectionStarted;

    /**
     * Current section number, read from the SECTION_NUMBER extra with -1 when absent;
     * advanceSectionNumber raises it and the section number row displays it.
     */
    private int sectionNumber;

    /**
     * Linear layout holding all rows
     */
    private LinearLayout sectionContainer;
    /**
     * Row being built. createRow replaces it and the add methods append views to whichever row it
     * holds, so each row has to be finished and added before the next createRow call.
     */
    private LinearLayout rowLayout;

    /**
     * Location path shown in the header row; it is also the header row's tag and the prefix of the
     * title passed to the shelf activity.
     */
    private String sectionTitle;

    /**
     * Scratch layout params: several builders assign their params here before adding a view, and
     * applyRowMargins sets the row's own margins through it.
     */
    private LinearLayout.LayoutParams rowParams;

    /**
     * Value of the UPC_STATE extra; when true, a click on the next-section arrow enables the OK
     * button before the section is saved.
     */
    private boolean upcState;

    /**
     * Spinner of the newest spinner row. addRow clears it for value rows so the posted scroll task
     * does not reopen an older spinner, and restoreSelection clears it when replay ends.
     */
    private Spinner activeSpinner;

    /**
     * Value of the REPORTS_STATE extra; the back handlers use it to choose between the exit
     * warning and the report handling.
     */
    private boolean reportsState;

    /**
     * Descriptions of the current item's children in load order, feeding the newest spinner.
     * loadItemsFor replaces it only when the loaded item has children and keeps the previous list
     * otherwise.
     */
    private ArrayList<String> spinnerItems;

    /**
     * Scroll view around the row container; addRow scrolls it to the bottom after each new row,
     * and its touch listener feeds the swipe detector.
     */
    private ScrollView scrollView;

    /**
     * Item last returned by selectTask. The row builders read its label, type, id, range and
     * children, so loadItemsFor must run before addRow for the matching row.
     */
    private ShelfTaskData currentItem;

    /**
     * Source of task items by variable id, fetched in loadItems before any lookup.
     */
    private ShelfTaskManager itemRepository;

    /**
     * Children of currentItem, whose descriptions become spinnerItems.
     */
    private List<ShelfTaskData> itemList;

    /**
     * Reset to false by initLayout; when true, reaching the end of a primary or secondary flow
     * appends the done row with the finish button.
     */
    private boolean needsRefresh;

    /**
     * Adapter of the most recently populated spinner; rebuildSpinnerAfterCancel swaps it for a new
     * one built from the trimmed spinnerItems.
     */
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * Next-section arrow (id 900000) in the section number row. It starts disabled and is enabled
     * when a flow reaches its last choice outside section recollect.
     */
    private ImageView arrowButton;

    /**
     * Primary add button of the latest value row. Its id is the item's variable id and its tag is
     * the description, which becomes the popup title.
     */
    private ImageView addButton;

    /**
     * Add button created only for item 16910; the popup it opens validates against the secondary
     * range.
     */
    private ImageView secondaryAddButton;

    /**
     * Shows the accepted primary value; restoreSelection also writes remembered values for items
     * 14825, 15490 and 15995 into it.
     */
    private IRITextView valueText;

    /**
     * Shows the accepted value for item 16910.
     */
    private IRITextView valueTextSecondary;

    /**
     * Text and tag of the finish button in the done row; it is also passed to registerHeaderRow
     * for that row.
     */
    private String lastLabel = null;

    /**
     * Next row id. registerHeaderRow hands it out and increments it, and each row removal
     * decrements it. After clearState and initLayout the header row gets 0 and the first item row
     * gets 1.
     */
    private int viewIdCounter = 0;

    /**
     * Row tag to row id, in insertion order. clearRowsAfter and removeRowsForTag find rows by
     * position through it, and findLabelById scans it for the reverse lookup.
     */
    private LinkedHashMap<String, Integer> labelToId = new LinkedHashMap<String, Integer>();

    /**
     * Child variable id to description for every child loaded since the last clearState;
     * getIdForValue turns a selected spinner text back into its variable id through it.
     */
    private LinkedHashMap<Integer, String> idToLabel = new LinkedHashMap<Integer, String>();

    /**
     * Set by initLayout. The first clearRowsAfter call on a registered tag outside a flow takes a
     * separate branch and then clears it.
     */
    protected boolean firstRow = false;

    /**
     * True while a primary (10200) or secondary (11200) flow is in progress. It changes how
     * spinner selections, popup results and the OK action are handled, and stops choices from
     * being remembered.
     */
    private boolean inSelection = false;

    /**
     * Marks the primary flow: saveSectionDetails writes type 97 with item 3, and the flow's final
     * choice goes to pickRow.
     */
    private boolean usesPrimaryFlow = false;

    /**
     * Marks the secondary flow: saveSectionDetails writes type 98 with item 4, and the flow's
     * final choice goes to typeSelection.
     */
    private boolean usesSecondaryFlow = false;

    /**
     * Created in onCreate and attached to each calculator popup; it validates and stores the typed
     * value.
     */
    private CalculatorPopup.InputConfirmListener inputCallback = null;

    /**
     * Popup last opened by showInputPopup; validateInput dismisses it once a value is accepted and
     * leaves it open on a range error.
     */
    private CalculatorPopup calculatorPopup = null;

    /**
     * Model shared with the popup: the title, the selected flag choosing the primary or secondary
     * range, and pageNumber holding the variable id. The callback replaces it with the object the
     * popup returns.
     */
    private PageInfo popupModel = new PageInfo();

    /**
     * TaskManager singleton used for the saves, counts and section updates.
     */
    private TaskDataSource dataStore2 = TaskManager.getInstance();

    /**
     * Singleton layout state that applySelectionsToState fills and that the save and count calls
     * read.
     */
    private ShelfLayoutState shelfState = ShelfLayoutState.getInstance();

    // Quality Check
    public long recordId = -1;
    public String recordKey = null;
    /**
     * Each selection field below uses -1 for unset. Spinner choices store a child variable id,
     * typed values store the number itself, and applySelectionsToState copies only the fields that
     * are set.
     */
    private int typeSelection = -1;
    private int locationValue = -1;
    private int subTypeCode = -1;
    private int subSubCode = -1;
    private int pickRow = -1;
    private int pickSub = -1;
    private int pickSubValue = -1;
    /**
     * locationCode holds a spinner choice and locationSub a typed value; setting one clears the
     * other. The bay, level and position pairs follow the same rule.
     */
    private int locationCode = -1;
    private int locationSub = -1;
    private int locationDetail = -1;
    private int bayCode = -1;
    private int bayValue = -1;
    private int bayDetail = -1;
    private int levelCode = -1;
    private int levelSub = -1;
    private int levelDetail = -1;
    private int heightCode = -1;
    private int positionCode = -1;
    private int positionSub = -1;
    private int positionValue = -1;

    /**
     * Activity cast to this interface in onAttach and cleared in onDetach; both save methods call
     * onIdle on it inside their transaction when it is set.
     */
    private SectionCallback sectionCallback = null;

    /**
     * Timestamp of the last record saved, passed to saveTaskEvent together with
     * ShelfConstants.lastSyncTime.
     */
    private long lastTimestamp = 0;

    /**
     * Lookup entries keyed by id. When a layout snapshot exists, a selection on a spinner whose id
     * is a key stores the chosen id as that entry's parentId.
     */
    private HashMap<Integer, ShelfLookupEntry> bindingMap = ShelfLookupEntry.getCacheById();

    /**
     * Number of spinners created while sectionStarted was true and before any callback was
     * skipped; onItemSelected ignores that many callbacks.
     */
    private int pendingSpinnerSkips = 0;

    /**
     * Callbacks ignored so far. Example: replaying three spinner rows gives pendingSpinnerSkips 3,
     * so the first three onItemSelected calls return at once and the fourth is handled.
     */
    private int skippedSpinnerCount = 0;

    /**
     * Set by the first ignored callback; after that, new spinners no longer raise
     * pendingSpinnerSkips.
     */
    private boolean spinnerSkipped = false;

    /**
     * Created on the first beep at maximum system-stream volume and released in onDestroy.
     */
    private ToneGenerator toneGenerator;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private QualityCheckReceiver qualityCheckReceiver;

    /**
     * Copies the current item's min and max into the primary range; with no current item the
     * previous range is kept.
     */
    private void loadMinMaxRange() {
        if (currentItem != null) {
            minValue = currentItem.min;
            maxValue = currentItem.max;
        }
    }

    /**
     * Creates a spinner with the item's variable id as view id and the row label as tag, so the
     * selection callback can map it to the item and to its row. It becomes the row's second child
     * after the description, and its weight of 0.5 against the description's 0.5 splits the row
     * width evenly.
     */
    @SuppressLint("NewApi")
    private void addSpinnerRow(ArrayList<String> categoryList, String label) {
        try {
            activeSpinner = new IRISpinner(getActivity());
            activeSpinner.setPrompt(getResources().getString(com.cysania.collection.R.string.select_item));
            activeSpinner.setPopupBackgroundResource(com.cysania.collection.R.drawable.horiz_divider_2px);
            activeSpinner.setTag(label);
            activeSpinner.setId(currentItem.vardId);
            activeSpinner.setOnItemSelectedListener(this);

            // While a remembered section is replayed, each new spinner fires its own initial
            // selection callback; counting it here lets onItemSelected skip it instead of clearing
            // the replayed rows.
            if (!this.spinnerSkipped && sectionStarted)
                this.pendingSpinnerSkips++;

            // The adapter is set before the spinner is added; with a single entry, populateSpinner
            // already selects it.
            populateSpinner(activeSpinner, categoryList);

            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
            spinnerParams.gravity = Gravity.BOTTOM;

            activeSpinner.setPopupBackgroundResource(com.cysania.collection.R.drawable.horiz_divider_2px);
            activeSpinner.setBackgroundResource(com.cysania.collection.R.drawable.spinner_background);

            rowLayout.addView(activeSpinner, spinnerParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * True when any view under the row container carries this tag.
     */
    private boolean hasViewWithTag(Object tag) {
        return sectionContainer.findViewWithTag(tag) != null;
    }

    /**
     * Returns to location category selection with CLEAR_TOP and the updatelocation flag, passing
     * the current extras along through writeExtras.
     */
    private void openLocationCategory() {
        try {
            Intent shelfIntent = new Intent(getActivity(), IRIShelfLocationCategoryActivity.class);
            shelfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shelfIntent.putExtra("updatelocation", true);
            writeExtras(shelfIntent);
            startActivity(shelfIntent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Opens the shelf screen. The title joins the location path and the section, so path "A > B"
     * with section 4 gives "A > B > Section 4".
     */
    private void openShelfActivity() {
        try {
            Intent shelfIntent = new Intent(getActivity(), IRIShelfActivity.class);
            shelfIntent.putExtra("shelftitle", this.sectionTitle + " > Section " + sectionNumber);
            shelfIntent.putExtra("sectiontitle", this.sectionTitle);
            writeExtras(shelfIntent);
            startActivity(shelfIntent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Opens collection for the section; location value 11960 first sets the shelf state's
     * background index to 1.
     */
    private void openCollectionActivity() {
        try {
            if (locationValue == 11960) {
                shelfState.setBackgroundIndex(1);
            }
            Intent shelfIntent = new Intent(getActivity(), IRIShelfCollectionActivity.class);
            shelfIntent.putExtra("sectiontitle", this.sectionTitle);
            shelfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            writeExtras(shelfIntent);
            startActivity(shelfIntent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Removes the row carrying this tag and its labelToId entry, and lowers viewIdCounter so the
     * next registered row takes the freed id. A missing tag leaves everything except the drawable
     * refresh untouched.
     */
    private void removeViewByTag(String tag) {
        try {

            View viewToRemove = sectionContainer.findViewWithTag(tag);
            if (viewToRemove != null) {
                String label = (String) viewToRemove.getTag();
                ViewGroup parent = (ViewGroup) viewToRemove.getParent();
                parent.removeView(viewToRemove);
                labelToId.remove(tag);
                viewIdCounter--;
            }
            sectionContainer.refreshDrawableState();
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Disables OK and removes the rows after the row tagged tag, found through its id. Example
     * outside the first-row case: the tag has id 2 and the container holds 6 children, so the rows
     * with ids 3, 4 and 5 are removed. An unregistered tag changes nothing, not even OK.
     */
    private void clearRowsAfter(Object tag) {
        try {

            if (labelToId.containsKey(tag)) {
                setButtonEnabled(okButton, false);
                int itemId = getIdForLabel(tag);
                String key = findLabelById(itemId);
                int childcount = sectionContainer.getChildCount();
                if (hasViewWithTag(key)) {
                    // First call after initLayout outside a flow: rows are removed downward from
                    // itemId - 1 to 2, firstRow is cleared, and the label of task 11900 is mapped
                    // to the id just below the counter. Example: itemId 5 removes ids 4, 3 and 2.
                    if (firstRow && !inSelection) {
                        for (int i = itemId - 1; i > 1; i--) {
                            removeViewByTag(findLabelById(i));
                        }
                        firstRow = false;
                        String temp = itemRepository.getTaskById(11900).getLabel();
                        labelToId.put(temp, viewIdCounter - 1);
                    } else {
                        // Choosing again on the row with id 2 also forgets every remembered
                        // selection before the later rows go.
                        if (itemId == 2) {
                            rememberedSelections.clear();
                        }
                        // findLabelById reads the ids still held in labelToId, so removing one row
                        // does not shift the ids of the rows after it during this loop.
                        for (int i = itemId + 1; i < childcount; i++) {
                            removeViewByTag(findLabelById(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    // Helper methods
    private void resetLocationFields() {
        // Clears the location and level pairs; recordSelection calls it when a bay code is chosen
        // on spinner 15000, so each of the three code choices clears the other two pairs.
        locationCode = -1;
        locationSub = -1;
        levelCode = -1;
        levelSub = -1;
    }

    /**
     * Clears the bay and level pairs; used when a location code is chosen on spinner 14000.
     */
    private void resetBayFields() {
        bayCode = -1;
        bayValue = -1;
        levelCode = -1;
        levelSub = -1;
    }

    /**
     * Clears the location and bay pairs; used when a level code is chosen on spinner 15500.
     */
    private void resetLocationAndBay() {
        locationCode = -1;
        locationSub = -1;
        bayCode = -1;
        bayValue = -1;
    }

    /**
     * Puts the spinner-driven selection fields back to -1 for the Clear button. Detail fields such
     * as locationDetail and positionValue are not touched.
     */
    private void resetAllSelections() {
        try {
            // Reset all primary variable codes
            pickRow = -1;
            pickSub = -1;
            pickSubValue = -1;
            typeSelection = -1;
            locationValue = -1;
            subTypeCode = -1;
            subSubCode = -1;

            // Reset location hierarchy
            locationCode = -1;
            locationSub = -1;
            bayCode = -1;
            bayValue = -1;
            levelCode = -1;
            levelSub = -1;
            heightCode = -1;

            // Reset heightPosition
            positionCode = -1;
            positionSub = -1;

            // Reset binding map entries
            if (ShelfLayoutState.snapshotTaken) {
                // With a layout snapshot, only entries at level 222 or 333 lose their parentId;
                // the others keep theirs.
                for (ShelfLookupEntry entry : bindingMap.values()) {
                    if (entry != null) {
                        int code = entry.level;
                        if (code != 222 && code != 333)
                            continue;
                        entry.parentId = -1;
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Writes a record of type 99, item 1, against the previous section (padding top is
     * sectionNumber - 1), then logs the task event. The setup before beginTransaction runs outside
     * it. If any step inside throws, the transaction is ended without being marked successful, and
     * the exception is only logged.
     */
    private void saveSection() {
        try {
            // Open Database for Data Access
            SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();

            CollectionRecord heightRecord = new CollectionRecord();
            buildSessionRecord();
            // A pending recollect deletes the dummy UPCs once and clears its flag, so a later save
            // does not repeat the deletion.
            if (CategoryManager.showRecollect) {
                dataStore2.deleteDummyUpcs(getActivity(), this.employeeParams);
                CategoryManager.showRecollect = false;
            }
            // autoRecollect is raised by the quality check broadcast; while it holds, the sync
            // time is stamped now and passed to saveTaskEvent.
            if (CategoryManager.autoRecollect) {
                ShelfConstants.lastSyncTime = System.currentTimeMillis();
            }
            CategoryManager.forceRefresh = false;
            shelfState.setPaddingTop(sectionNumber - 1);
            heightRecord.typeCode = 99;
            heightRecord.itemId = 1L;
            heightRecord.timestamp = System.currentTimeMillis();
            heightRecord.status = "P";
            heightRecord.syncFlag = 1;
            // The record carries stateCode from before the increment below. Example: stateCode 4
            // saves sequence 4; if a collection was started, stateCode becomes 5 and that is
            // stored as the new sequence.
            heightRecord.sequence = stateCode;
            db.beginTransaction();
            try {
                dataStore2.saveRecord(appContext, this.employeeParams, heightRecord);
                this.lastTimestamp = heightRecord.timestamp;
                long lastSync = ShelfConstants.lastSyncTime;
                // saveTaskEvent's result becomes the new autoRecollect value; latitude and
                // longitude come from preferences, as empty strings when not stored.
                CategoryManager.autoRecollect = dataStore2.saveTaskEvent(getActivity(), this.employeeParams, lastSync, this.lastTimestamp, CategoryManager.autoRecollect, "XMT", IRIApplication.preferences.getString("latitude", ""),
                        IRIApplication.preferences.getString("longitude", ""));
                dataStore2.ensureTaskRecord(getActivity(), this.employeeParams);
                // Only the first save after a collection started syncs and bumps the sequence,
                // because the flag is cleared afterwards.
                if (collectionStarted) {
                    stateCode++;
                    dataStore2.performSync(getActivity(), this.employeeParams);
                    dataStore2.updateCollectionSequence(getActivity(), this.employeeParams, stateCode);
                    collectionStarted = false;
                }
                if (sectionCallback != null) {
                    Log.d("ShelfSectionFragment", "Starting idle timer.. SaveUPC number");
                    sectionCallback.onIdle();
                }
                // Marked successful only after every call above has returned.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Same save as saveSection but for the current section itself. The flow picks the record type,
     * and in the recollect modes the section list is updated before the record is written.
     */
    private void saveSectionDetails() {
        try {
            // Open Database for Data Access
            SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();

            CollectionRecord heightRecord = new CollectionRecord();
            buildSessionRecord();
            if (CategoryManager.showRecollect) {
                dataStore2.deleteDummyUpcs(getActivity(), this.employeeParams);
                CategoryManager.showRecollect = false;
            }
            if (CategoryManager.autoRecollect) {
                ShelfConstants.lastSyncTime = System.currentTimeMillis();
            }
            CategoryManager.forceRefresh = false;

            // Padding top is the current section here, where saveSection uses sectionNumber - 1.
            shelfState.setPaddingTop(sectionNumber);
            rootView.findViewById(10200);
            rootView.findViewById(11200);
            // The flow picks the record: primary gives type 97 with item 3, secondary gives 98
            // with item 4, and either clears the saved layout state. If neither flag is set, the
            // record keeps the values a new CollectionRecord starts with.
            if (usesPrimaryFlow) {
                heightRecord.typeCode = 97;
                heightRecord.itemId = 3L;
                shelfState.clearSavedState();
            }
            if (usesSecondaryFlow) {
                heightRecord.typeCode = 98;
                heightRecord.itemId = 4L;
                shelfState.clearSavedState();
            }
            heightRecord.timestamp = System.currentTimeMillis();
            heightRecord.status = "P";
            heightRecord.syncFlag = 1;
            heightRecord.sequence = stateCode;
            db.beginTransaction();
            try {
                // In either recollect mode the location counts as selected, and lastAisleId picks
                // the update. 0 updates sections at sectionNumber, 1 at sectionNumber - 1 (section
                // 5 gives 4), 2 applies the layout filter, and any other value updates nothing.
                if (BaseShelfCollectionScreenFragment.aisleSelectionDone || BaseShelfCollectionScreenFragment.helpShown) {
                    BaseShelfCollectionScreenFragment.locationSelected = true;
                    int apiType = BaseShelfCollectionScreenFragment.lastAisleId;
                    if (apiType == 0) {
                        dataStore2.updateSections(getActivity(), this.employeeParams, 0, this.shelfState, sectionNumber);
                    } else if (apiType == 1) {
                        dataStore2.updateSections(getActivity(), this.employeeParams, 1, this.shelfState, sectionNumber - 1);
                    } else if (apiType == 2) {
                        dataStore2.applyLayoutFilter(getActivity(), this.employeeParams, this.shelfState);
                    }
                }
                dataStore2.saveRecord(appContext, this.employeeParams, heightRecord);
                this.lastTimestamp = heightRecord.timestamp;
                long lastSync = ShelfConstants.lastSyncTime;
                CategoryManager.autoRecollect = dataStore2.saveTaskEvent(getActivity(), this.employeeParams, lastSync, this.lastTimestamp, CategoryManager.autoRecollect, "XMT", IRIApplication.preferences.getString("latitude", ""),
                        IRIApplication.preferences.getString("longitude", ""));
                dataStore2.ensureTaskRecord(getActivity(), this.employeeParams);
                if (collectionStarted) {
                    stateCode++;
                    dataStore2.performSync(getActivity(), this.employeeParams);
                    dataStore2.updateCollectionSequence(getActivity(), this.employeeParams, stateCode);
                    collectionStarted = false;
                }
                if (sectionCallback != null) {
                    Log.d("ShelfSectionFragment", "Starting idle timer.. SaveUPC number");
                    sectionCallback.onIdle();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Builds the form from scratch. The header row is registered first so it takes the lowest id,
     * the flow flags return to their start values with Clear and OK disabled, and loadItems
     * appends the item rows. Called on creation, on Clear and after moving to the next section;
     * the latter two run clearState and clearRows first.
     */
    private void initLayout() {
        try {
            sectionContainer = (LinearLayout) rootView.findViewById(com.cysania.collection.R.id.shelfsectionparentView);
            sectionContainer.setOrientation(LinearLayout.VERTICAL);
            scrollView = (ScrollView) rootView.findViewById(com.cysania.collection.R.id.shelfsectionscrollView);
            addHeaderRow();
            firstRow = true;
            needsRefresh = false;
            inSelection = false;
            usesPrimaryFlow = false;
            usesSecondaryFlow = false;
            setButtonEnabled(clearButton, false);
            setButtonEnabled(okButton, false);

            loadItems();
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Starts a 1000 ms animation that moves the view up 450 px; removeRowsForTag detaches the view
     * right after starting it.
     */
    private void slideOutView(View view) {
        try {
            Animation animation = new TranslateAnimation(0, 0, 0, -450);
            animation.setDuration(1000);

            view.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Enables the button with black text or disables it with gray text; it works for any
     * IRIButton, not only Clear.
     */
    private void setButtonEnabled(IRIButton clearButton2, boolean enable) {
        try {
            if (enable) {
                clearButton2.setEnabled(true);
                clearButton2.setTextColor(getResources().getColor(com.cysania.collection.R.color.black_color));
            } else {
                clearButton2.setEnabled(false);
                clearButton2.setTextColor(getResources().getColor(com.cysania.collection.R.color.color_button_gray));

            }
        } catch (Exception e) {

            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Gives the current row the next id and records its tag in labelToId; it registers every row
     * type, not only the header. A null label keeps the row's existing tag. Example: counter 3
     * gives the row id 3 and leaves the counter at 4.
     */
    private void registerHeaderRow(String label) {
        try {
            if (rowLayout != null) {
                if (label != null) {
                    rowLayout.setTag(label);
                }
                rowLayout.setId(viewIdCounter++);
                labelToId.put((String) rowLayout.getTag(), rowLayout.getId());
            }
        } catch (Exception e) {

            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * With more than one entry, pos -1 opens the dropdown and any other pos selects that entry.
     * With one entry, index 0 is selected whatever pos is. Index errors are logged as a failure
     * instead of being thrown.
     */
    private void setSpinnerSelection(Spinner spinner, ArrayList<String> list, int pos) {

        try {
            if (list.size() > 1) {
                if (pos == -1) {
                    spinner.performClick();
                } else {
                    spinner.setSelection(pos);
                }
            } else {
                spinner.setSelection(list.size() - 1);
            }
        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", "Spinner Index Out of Bound Exception",
                    ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", "Exception when setting Spinner data",
                    ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Builds the header row from the formatted location path in bold, with a 19 px top and 32 px
     * left margin, and registers it with the path as its tag.
     */
    private void addHeaderRow() {
        try {
            // get formatted location path

            LocationFormatter formatter = new LocationFormatter();

            sectionTitle = formatter.getPath();

            TextView sectionDetailsTextView = new IRITextView(getActivity());

            sectionDetailsTextView.setText(sectionTitle);

            sectionDetailsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this.getResources().getDimension(com.cysania.collection.R.dimen.shelf_text_size_medium));
            sectionDetailsTextView.setTextColor(this.getResources().getColor(com.cysania.collection.R.color.shelf_subheader_color));
            sectionDetailsTextView.setTypeface(fontProvider.getBoldTypeface());
            // Set the text view as the first layout
            LinearLayout.LayoutParams eventNameTextViewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelOffset(
                    com.cysania.collection.R.dimen.shelf_upc_shelfeventNameTextView_height));
            eventNameTextViewLayoutParam.topMargin = 19;
            eventNameTextViewLayoutParam.leftMargin = 32;
            // createRow runs after the text view exists but before the view is added, because
            // createRow replaces rowLayout.
            createRow();
            rowLayout.setBackgroundResource(com.cysania.collection.R.drawable.section_input_location_bkgrnd);

            // add to row
            rowLayout.addView(sectionDetailsTextView, eventNameTextViewLayoutParam);
            eventNameTextViewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.shelf_headercontainer_height));
            // add row to layout
            sectionContainer.addView(rowLayout, eventNameTextViewLayoutParam);
            // register row
            registerHeaderRow(sectionTitle);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Unless a flow is running, remembers the chosen id under the item's database column name,
     * then stores it in the field owned by the spinner's id; spinner 10100 is only remembered. On
     * the location, bay, level and position spinners the ids 14800, 15480, 15990 and 16900 are not
     * stored here; onItemSelected adds a further row for them instead.
     */
    private void recordSelection(AdapterView<?> paramAdapterView, int paramInt1) {
        try {

            if (!inSelection) {
                rememberedSelections.put(itemRepository.getTaskById(paramAdapterView.getId()).dbColumnName, paramInt1);
            }
            // General spinners

            if (paramAdapterView.getId() != 10100) {
                if (paramAdapterView.getId() == 10210) {
                    pickRow = paramInt1;
                    pickSub = -1;
                } else if (paramAdapterView.getId() == 11210) {
                    typeSelection = paramInt1;
                } else if (paramAdapterView.getId() == 11900) {
                    locationValue = paramInt1;
                } else if (paramAdapterView.getId() == 12000) {
                    subTypeCode = paramInt1;
                    subSubCode = -1;
                } else if (paramAdapterView.getId() == 12250) {
                    subSubCode = paramInt1;
                } else if (paramAdapterView.getId() == 14000) {
                    // A location code clears its typed partner and both other pairs. Example:
                    // choosing id v on spinner 14000 sets locationCode to v, sets locationSub and
                    // locationDetail to -1, and sets the bay and level fields to -1.
                    if (paramInt1 != 14800) {
                        locationCode = paramInt1;
                        locationSub = -1;
                        locationDetail = -1;
                        resetBayFields();
                    }
                } else if (paramAdapterView.getId() == 15000) {
                    if (paramInt1 != 15480) {
                        bayCode = paramInt1;
                        bayValue = -1;
                        bayDetail = -1;
                        resetLocationFields();
                    }
                } else if (paramAdapterView.getId() == 15500) {
                    if (paramInt1 != 15990) {
                        levelCode = paramInt1;
                        levelSub = -1;
                        levelDetail = -1;
                        resetLocationAndBay();
                    }
                } else if (paramAdapterView.getId() == 16000) {
                    heightCode = paramInt1;
                } else if (paramAdapterView.getId() == 16500) {
                    if (paramInt1 != 16900) {
                        positionCode = paramInt1;
                        positionSub = -1;
                        positionValue = -1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Sets the enabled state; an exception such as one from a null view is logged rather than
     * thrown.
     */
    private void setImageEnabled(ImageView imageView, boolean value) {
        try {
            if (value)
                imageView.setEnabled(true);
            else
                imageView.setEnabled(false);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);

        }
    }

    /**
     * Child 0 of a spinner is the view showing its selected entry, so restyling it changes the
     * collapsed spinner, not the dropdown.
     */
    private void styleSelectedItem(AdapterView<?> paramAdapterView) {
        try {
            // changing the font style of selected item in spinner
            TextView textElem = (TextView) paramAdapterView.getChildAt(0);
            if (textElem != null) {
                textElem.setTextColor(getResources().getColor(com.cysania.collection.R.color.shelf_desc_color));
                textElem.setTypeface(fontProvider.getRegularTypeface());
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Attaches a new adapter backed by categoryList. A single entry is selected at once, except on
     * spinner 11900, which is left for the user or the posted auto-open in addRow.
     */
    private void populateSpinner(Spinner spinner, ArrayList<String> categoryList) {
        try {
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), com.cysania.collection.R.layout.spinner_textview_item, categoryList);
            spinnerAdapter.setDropDownViewResource(com.cysania.collection.R.layout.spinner_custom_textview);
            spinner.setAdapter(spinnerAdapter);
            if (categoryList.size() == 1) {
                if (11900 != spinner.getId()) {
                    try {
                        spinner.setSelection(categoryList.size() - 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", ex.getMessage(), ILogManager.LogCategory.ERROR);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Appends a centered row holding the finish button with id 11800, whose click runs the aisle
     * break action, and registers that row.
     */
    private void addDoneRow() {
        try {
            createRow();

            addFinishButton(lastLabel, 11800);
            rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            sectionContainer.addView(rowLayout);
            registerHeaderRow(lastLabel);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Rebuilds employeeParams from the base class fields; the week, store and task numbers are
     * stored as strings.
     */
    private void buildSessionRecord() {
        try {
            employeeParams = new TaskInfo();
            employeeParams.weekNumber = String.valueOf(weekNumber);
            employeeParams.employeeId = employeeId;
            employeeParams.storeNumber = String.valueOf(storeNumber);
            employeeParams.taskNumber = String.valueOf(taskNumber);
            employeeParams.taskType = taskType;

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Builds and appends one row for the item by view type. Type 2 is a typed-value row with
     * label, value text and add button, types 3 and 10 are spinner rows, and type 9 is the section
     * number row with the next-section arrow. Any other type builds an empty row that is never
     * added or registered. The scroll to the bottom is posted for all types.
     */
    private void addRow(String label, int viewType, String name, int varId) {
        Log.d("ShelfSectionFragment", "addViewToCustomLayout, label is= " + label + " & ViewType is= " + viewType + " & shelfvarid= " + varId);

        try {
            createRow();

            switch (viewType) {
            case 2:
                // value entered through the calculator popup
                addDescriptionView(label, varId);
                addValueView();
                addAddButton();
                sectionContainer.addView(rowLayout);
                // Value rows open their popup at once. Item 16910 anchors on the secondary button
                // and validates against the secondary range (flag false).
                if (currentItem.getVardId() == 16910) { // secondary add button
                    showInputPopup(currentItem.description, null, secondaryAddButton, currentItem.getVardId(), false);
                } else {
                    showInputPopup(currentItem.description, null, addButton, currentItem.getVardId(), true);
                }
                activeSpinner = null;
                registerHeaderRow(label);
                break;

            case 3:
            case 10:
                addDescriptionView(label, varId);
                addSpinnerRow(this.spinnerItems, label);
                sectionContainer.addView(rowLayout);
                registerHeaderRow(label);
                break;

            case 9:
                // section number with the next section arrow
                addSectionNumberView(label);
                arrowButton = new ImageView(getActivity());
                arrowButton.setImageResource(com.cysania.collection.R.drawable.btn_icn_adjsut_right_arrow);
                arrowButton.setBackgroundResource(com.cysania.collection.R.drawable.btn_line_item_adjust_bkgrnd);
                setImageEnabled(arrowButton, false);
                // 900000 is the id onClick uses for the arrow; it stays disabled until a flow
                // completes.
                arrowButton.setId(900000);
                arrowButton.setOnClickListener(this);
                rowParams = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.section_number_common_width),
                        this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.section_number_common_width));
                rowLayout.addView(arrowButton, rowParams);
                sectionContainer.addView(rowLayout);
                registerHeaderRow(label);
                break;

            default:
                break;
            }
            // Posted so the scroll runs after the new row is laid out. Spinners 16500 and 11900
            // also open automatically, but only while the fragment is visible and the spinner is
            // shown.
            scrollView.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    if ((isVisible())) {
                        if (activeSpinner != null && activeSpinner.isShown()) {
                            if (activeSpinner.getId() == 16500 || activeSpinner.getId() == 11900) {
                                activeSpinner.performClick();
                            }
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Enabling shows white text and makes the checkbox clickable. Disabling grays the text and
     * also unticks the box, so starting a flow discards a pending remember choice.
     */
    private void setRememberEnabled(IRITextView text, boolean enabled) {
        try {
            if (enabled) {
                text.setTextColor(getResources().getColor(com.cysania.collection.R.color.color_white));
                rememberCheckBox.setClickable(true);
            } else {
                // remember text view
                text.setTextColor(getResources().getColor(com.cysania.collection.R.color.color_button_gray));
                // remember checkbox
                rememberCheckBox.setChecked(false);
                rememberCheckBox.setClickable(false);
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Appends the rows from the item after root 10000 onward. The first item is added without
     * checking its note; each next item is then added, and the loop continues while the item just
     * added has note N, case-insensitive. Example: items A, B (note N) and C (note Y) give rows A,
     * B and C.
     */
    private void loadItems() {
        try {
            itemRepository = ShelfTaskManager.getInstance();
            loadItemsFor(10000, false);

            addRow(currentItem.label, currentItem.varType, currentItem.description, currentItem.vardId);
            do {
                loadItemsFor(currentItem.vardId, false);
                addRow(currentItem.label, currentItem.varType, currentItem.description, currentItem.vardId);

            } while (currentItem.note.equalsIgnoreCase("N"));

            // A remembered section is replayed into rows, and both buttons are enabled.
            if (sectionStarted) {
                restoreSelection();
                setButtonEnabled(clearButton, true);
                setButtonEnabled(okButton, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Asks whether the aisle break belongs to the previous section. Confirming saves the section
     * record and rebuilds the 11800 spinner without the chosen entry; cancelling rebuilds it
     * unchanged. The dialog ignores touches outside it, so only its button or cancelling closes
     * it.
     */
    private void showAisleBreakWarning() {
        try {
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        saveSection();
                        rebuildSpinnerAfterCancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        rebuildSpinnerAfterCancel(false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            showAlertDialog(getActivity().getResources().getString(com.cysania.collection.R.string.shelf_warning_title),
                    getActivity().getString(com.cysania.collection.R.string.aisle_break_warning, String.valueOf(sectionNumber - 1), String.valueOf(sectionNumber)), confirmListener, null, cancelListener)
                    .setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Moves to the next section within the soft and hard limits of item 10100. Example with soft
     * 10 and hard 15: from 9 the number becomes 10 silently. From 10, 11 or 12 it rises with a
     * beep and the soft warning, and from 13 or 14 it rises silently. At 15 it stays, and the
     * hard-limit error appears after a beep.
     */
    private void advanceSectionNumber() {
        try {
            int softCheck = itemRepository.getTaskById(10100).softCheck;

            int hardCheck = itemRepository.getTaskById(10100).hardCheck;

            int current = sectionNumber;
            int next = current + 1;
            if (next > softCheck && next <= hardCheck) {
                if (next <= softCheck + 3) {
                    playBeep();
                    showSoftCheckWarning(softCheck);
                }

                sectionNumber++;
            } else if (next > hardCheck) {
                playBeep();
                showHardCheckError(hardCheck);
            } else {
                current++;
                sectionNumber = current;
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * greaterValue is stored as popupModel.selected and chooses which range validateInput checks.
     * The button is only the popup anchor.
     */
    private void showInputPopup(String title, String defaultValue, ImageView addButton, int id, boolean greaterValue) {
        // Nothing is shown while sectionStarted holds or when there is no title. The model records
        // the title, the range flag and the variable id so that onResult can route the value.
        try {
            if (title != null && !sectionStarted) {
                TextView anchor = new TextView(getActivity());
                anchor.setText(title);
                popupModel.title = title;
                popupModel.selected = greaterValue;
                popupModel.pageNumber = id;

                // Get display height & Width
                DisplayMetrics display = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
                int screenHeightPixels = display.heightPixels;

                int width = (int) this.getResources().getDimension(com.cysania.collection.R.dimen.calculator_popup_width);
                // A missing or zero width dimension falls back to the full screen width.
                if (width <= 0) {
                    width = display.widthPixels;
                }

                calculatorPopup = new CalculatorPopup(getActivity(), popupModel, width);

                DisplaySettings settings = new DisplaySettings();
                calculatorPopup.setSettings(settings);

                calculatorPopup.setTitle("Enter " + title + " in Inches");

                calculatorPopup.setResultText(defaultValue);

                int[] location = new int[2];
                addButton.getLocationOnScreen(location);
                int anchorTop = location[1];
                calculatorPopup.getPopupWindow().setFocusable(true);

                // show below or above the button depending on the free space
                if (anchorTop < screenHeightPixels / 2) {
                    // Upper-half button: the popup is shown with bottom gravity at the button's
                    // bottom edge as y offset. Example: on a 1920 px screen, a button with its top
                    // at y 600 takes this branch.
                    anchorTop = anchorTop + addButton.getHeight();
                    calculatorPopup.getPopupWindow().showAtLocation(addButton, Gravity.BOTTOM, 0, anchorTop);
                } else {
                    // Lower-half button: the popup drops down from the button, shifted up by its
                    // height plus the popup width dimension.
                    int popupHeight = calculatorPopup.getPopupWindow().getHeight() + (int) this.getResources().getDimension(com.cysania.collection.R.dimen.calculator_popup_width);
                    calculatorPopup.getPopupWindow().showAsDropDown(addButton, 0, -popupHeight);
                }
                calculatorPopup.setListener(this.inputCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Switches into the primary flow, reloads the item after 11800 as a branch, then rebuilds that
     * row's spinner (the row's second child) with a fresh adapter and opens it. With b true, the
     * currently selected entry is dropped from the list first, and a toast names the previous
     * section.
     */
    private void rebuildSpinnerAfterCancel(boolean b) {
        try {
            inSelection = true;
            usesPrimaryFlow = true;
            usesSecondaryFlow = false;
            loadItemsFor(11800, true);
            LinearLayout child = (LinearLayout) sectionContainer.findViewWithTag(currentItem.getLabel());
            Spinner spinner = activeSpinner = (Spinner) child.getChildAt(1);
            if (b) {
                if (spinner.getSelectedItem() != null) {
                    spinnerItems.remove(activeSpinner.getSelectedItem().toString());
                }
                Toast.makeText(appContext, "Aislebreak selected will be part of Section " + String.valueOf(sectionNumber - 1), Toast.LENGTH_SHORT).show();
            }
            spinnerAdapter.notifyDataSetInvalidated();
            spinnerAdapter = null;
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), com.cysania.collection.R.layout.spinner_textview_item, spinnerItems);
            spinnerAdapter.setDropDownViewResource(com.cysania.collection.R.layout.spinner_custom_textview);
            activeSpinner.setAdapter(spinnerAdapter);
            if (BaseShelfCollectionScreenFragment.helpShown) {
                BaseShelfCollectionScreenFragment.locationSelected = true;
            }
            activeSpinner.performClick();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows the hard-limit error and disables OK. Dismissing the error clears the form and returns
     * to location selection.
     */
    private void showHardCheckError(int maxSection) {
        try {

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    clearState();
                    clearRows();
                    openLocationCategory();
                }

            };
            showMessageDialog(
                    getResources().getString(com.cysania.collection.R.string.shelf_section_title) + getResources().getString(com.cysania.collection.R.string.shelf_warning_title),
                    String.format(getResources().getString(com.cysania.collection.R.string.shelf_error_hardcheck), maxSection), null, cancelListener);
            setButtonEnabled(okButton, false);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Resets the row bookkeeping so the next header row gets id 0, ends replay mode, and forgets
     * both the remembered and the saved aisle selections; the views are left for clearRows.
     */
    private void clearState() {
        labelToId.clear();
        idToLabel.clear();
        viewIdCounter = 0;
        sectionStarted = false;
        rememberedSelections.clear();
        BaseShelfCollectionScreenFragment.aisleSelections.clear();
    }

    /**
     * Shows the soft-limit warning. The negative button only advances currentStep; the positive
     * one clears the form and returns to location selection. advanceSectionNumber raises the
     * section number right after showing this dialog, whichever button is pressed later.
     */
    private void showSoftCheckWarning(int softCheck) {
        try {

            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseShelfCollectionScreenFragment.currentStep++;

                }
            };

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearState();
                    clearRows();
                    openLocationCategory();

                }
            };

            String warningMessage = String.format(getResources().getString(com.cysania.collection.R.string.shelf_error_softcheck), softCheck);

            showPromptDialog(getResources().getString(com.cysania.collection.R.string.shelf_section_title) + getResources().getString(com.cysania.collection.R.string.shelf_warning_title),
                    warningMessage, negativeListener, positiveListener, null).setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Removes every row view; labelToId is left for clearState to reset.
     */
    private void clearRows() {
        sectionContainer.removeAllViews();
        sectionContainer.refreshDrawableState();
    }

    /**
     * Confirming finishes the activity; cancelling leaves the screen as it is.
     */
    private void showExitWarning() {
        try {
            showAlertDialogRes(com.cysania.collection.R.string.shelf_warning_title, com.cysania.collection.R.string.shelf_section_warning_message, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }, null, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            }).setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Creates the add button: item 16910 gets the secondary button and the secondary range, any
     * other item gets the primary button and range. The button's id is the item's variable id,
     * which onClick routes on, and its tag, the description, becomes the popup title.
     */
    private void addAddButton() {
        try {
            if (currentItem.getVardId() == 16910) {
                secondaryAddButton = new ImageView(getActivity());
                secondaryAddButton.setImageResource(com.cysania.collection.R.drawable.btn_icn_add);
                secondaryAddButton.setBackgroundResource(com.cysania.collection.R.drawable.btn_line_item_adjust_bkgrnd);
                secondaryAddButton.setEnabled(true);
                secondaryAddButton.setId(currentItem.getVardId());
                secondaryAddButton.setTag(currentItem.description);
                secondaryAddButton.setOnClickListener(this);
                LinearLayout.LayoutParams weeklySpinnerParam = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width),
                        this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width));
                rowParams = weeklySpinnerParam;
                weeklySpinnerParam.gravity = Gravity.CENTER_VERTICAL;

                weeklySpinnerParam.topMargin = 6;
                weeklySpinnerParam.bottomMargin = 15;
                rowLayout.addView(secondaryAddButton, weeklySpinnerParam);
                storeSecondaryRange();
            } else {
                addButton = new ImageView(getActivity());
                addButton.setImageResource(com.cysania.collection.R.drawable.btn_icn_add);
                addButton.setBackgroundResource(com.cysania.collection.R.drawable.btn_line_item_adjust_bkgrnd);
                addButton.setEnabled(true);
                addButton.setId(currentItem.getVardId());
                addButton.setTag(currentItem.description);
                addButton.setOnClickListener(this);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width),
                        this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width));
                rowParams = layoutParams1;
                layoutParams1.topMargin = 6;
                layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                layoutParams1.bottomMargin = 15;
                rowLayout.addView(addButton, layoutParams1);
                loadMinMaxRange();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Applies the remembered value of the current item to the selection fields.
     */
    private void loadRememberedSelection() {
        // Values are keyed by the item's hint. Spinner items take the stored id as the code and
        // clear the typed partner; typed items 14825, 15490, 15995 and 16910 take it as the typed
        // value only when it is not -1.
        try {
            if (BaseShelfCollectionScreenFragment.aisleSelections.get(currentItem.hint) == null) {
                return;
            }
            int value = BaseShelfCollectionScreenFragment.aisleSelections.get(currentItem.hint).intValue();
            int varId = currentItem.vardId;
            if (varId == 11900) {
                locationValue = value;
            } else if (varId == 12000) {
                subTypeCode = value;
                subSubCode = -1;
            } else if (varId == 12250) {
                subSubCode = value;
            } else if (varId == 14000) {
                locationCode = value;
                locationSub = -1;
                locationDetail = -1;
            } else if (varId == 14825 && value != -1) {
                locationCode = -1;
                locationSub = value;
                locationDetail = -1;
            } else if (varId == 15000) {
                bayCode = value;
                bayValue = -1;
                bayDetail = -1;
            } else if (varId == 15490 && value != -1) {
                bayCode = -1;
                bayValue = value;
                bayDetail = -1;
            } else if (varId == 15500) {
                levelCode = value;
                levelSub = -1;
                levelDetail = -1;
            } else if (varId == 15995 && value != -1) {
                levelCode = -1;
                levelSub = value;
                levelDetail = -1;
            } else if (varId == 16000) {
                heightCode = value;
            } else if (varId == 16500) {
                positionCode = value;
                positionSub = -1;
                positionValue = -1;
            } else if (varId == 16910 && value != -1) {
                positionCode = -1;
                positionSub = value;
                positionValue = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a white-text button (-1 is opaque white as an ARGB int) 630 px wide. The aisle break
     * button 11800 is disabled at the hard-limit section and enabled when the anchor row is 3000.
     * Otherwise it is enabled only while fewer than maxUpcCount breaks exist: with maxUpcCount 3,
     * a count of 2 enables it and a count of 3 disables it.
     */
    private void addFinishButton(String label, int id) {
        try {
            IRIButton finishButton = new IRIButton(getActivity());
            finishButton.setBackgroundResource(com.cysania.collection.R.drawable.section_input_blue_btn_bkgrnd);
            finishButton.setText(label);
            finishButton.setTextColor(-1);
            if (id == 11800) {
                ShelfTaskManager manager = ShelfTaskManager.getInstance();
                buildSessionRecord();
                int aisleBreakCount = dataStore2.getAisleBreakCount(appContext, this.employeeParams, this.shelfState);
                int hardCheck = manager.getTaskById(10100).hardCheck;
                if (sectionNumber == hardCheck) {
                    setButtonEnabled(finishButton, false);
                } else if (shelfState.getAnchorRow() == 3000) {
                    finishButton.setEnabled(true);
                    finishButton.setTextColor(getResources().getColor(com.cysania.collection.R.color.white));
                } else if (aisleBreakCount < maxUpcCount) {
                    finishButton.setEnabled(true);
                    finishButton.setTextColor(getResources().getColor(com.cysania.collection.R.color.white));
                } else {
                    setButtonEnabled(finishButton, false);
                }
            } else {
                finishButton.setEnabled(true);
                finishButton.setTextColor(getResources().getColor(com.cysania.collection.R.color.white));
            }
            finishButton.setOnClickListener(this);
            finishButton.setLayoutParams(new ViewGroup.LayoutParams(630, ViewGroup.LayoutParams.WRAP_CONTENT));
            finishButton.setTag(label);
            finishButton.setId(id);
            rowLayout.addView(finishButton);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Full-width row with the configured left, right and bottom margins.
     */
    private void applyRowMargins() {
        try {
            rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.horizontal_layout_left_margin), 0,
                    this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.horizontal_layout_right_margin),
                    this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.horizontal_layout_bottom_margin));
            rowLayout.setLayoutParams(rowParams);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Adds the bold label followed by " : " on the left half of the row (weight 0.5).
     */
    private void addDescriptionView(String label, int varId) {
        try {
            TextView descriptionView = new IRITextView(getActivity());
            descriptionView.setText(label + " : ");
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this.getResources().getDimension(com.cysania.collection.R.dimen.shelf_text_size_medium));
            descriptionView.setTextColor(this.getResources().getColor(com.cysania.collection.R.color.black_color));
            descriptionView.setTypeface(fontProvider.getBoldTypeface());
            descriptionView.setGravity(Gravity.CENTER_VERTICAL);
            fontProvider = FontManager.getInstance(getActivity());
            LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(0,
                    this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.shelftextview_height), 0.5f);
            rowParams = descriptionParams;
            descriptionParams.gravity = Gravity.CENTER_VERTICAL;
            rowLayout.addView(descriptionView, descriptionParams);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Locks the saved section in recollect mode: spinner 10210, the primary add button and Clear
     * are disabled, and the spinner is skipped when it is absent.
     */
    private void disableSectionInputs() {
        try {
            IRISpinner pickSpinner = (IRISpinner) rootView.findViewById(10210);
            if (pickSpinner != null) {
                pickSpinner.setEnabled(false);
            }
            if (addButton != null) {
                addButton.setEnabled(false);
            }
            setButtonEnabled(clearButton, false);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Adds the text view that shows the typed value, using the item's variable id as its view id;
     * item 16910 gets the secondary one.
     */
    private void addValueView() {
        try {
            if (currentItem.getVardId() == 16910) {
                valueTextSecondary = new IRITextView(getActivity());
                valueTextSecondary.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        this.getResources().getDimension(com.cysania.collection.R.dimen.shelf_text_size_medium));
                valueTextSecondary.setTextColor(this.getResources().getColor(com.cysania.collection.R.color.black_color));
                LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width), LinearLayout.LayoutParams.WRAP_CONTENT);
                valueLayoutParams.gravity = Gravity.TOP;
                valueLayoutParams.rightMargin = 151;
                valueTextSecondary.setId(currentItem.getVardId());
                rowLayout.addView(valueTextSecondary, valueLayoutParams);
            } else {
                valueText = new IRITextView(getActivity());
                valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        this.getResources().getDimension(com.cysania.collection.R.dimen.shelf_text_size_medium));
                valueText.setTextColor(this.getResources().getColor(com.cysania.collection.R.color.black_color));
                LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(this.getResources().getDimensionPixelOffset(com.cysania.collection.R.dimen.common_width), LinearLayout.LayoutParams.WRAP_CONTENT);
                valueLayoutParams.gravity = Gravity.TOP;
                valueLayoutParams.rightMargin = 151;
                valueText.setId(currentItem.getVardId());
                valueText.setGravity(Gravity.TOP);
                rowLayout.addView(valueText, valueLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Rebuilds the rows from the remembered section details.
     */
    private void restoreSelection() {
        // Later rows are cleared first; each pass then applies the remembered value for
        // currentItem and appends the next row. Replay stops at item 16000 when the anchor row is
        // 5000 or location 11960 was chosen, or at the first item with nothing remembered.
        clearRowsAfter(activeSpinner.getTag());
        try {
            while (currentItem != null) {
                loadRememberedSelection();
                if (currentItem.vardId == 16000 && (shelfState.getAnchorRow() == 5000 || locationValue == 11960)) {
                    sectionStarted = false;
                    activeSpinner = null;
                    return;
                }
                if (BaseShelfCollectionScreenFragment.aisleSelections.get(currentItem.hint) == null) {
                    break;
                }
                int value = BaseShelfCollectionScreenFragment.aisleSelections.get(currentItem.hint).intValue();
                int varId = currentItem.vardId;
                // Spinner items: the stored value is the chosen child's id, so that child's label
                // is selected and the item after the child is loaded and added.
                if (varId != 14825 && varId != 15490 && varId != 15995 && varId != 16910) {
                    if (itemRepository.getTaskById(value) != null) {
                        String label = itemRepository.getTaskById(value).getLabel();
                        selectSpinnerItem(spinnerItems, label);
                        loadItemsFor(value, false);
                        addCurrentItemRow();
                    }
                    continue;
                }
                // Typed items: the number is shown and kept as the detail, and replay continues
                // from the typed item's own id. Example: 15490 remembered as 42 shows 42, sets
                // bayDetail to 42, then loads the item after 15490.
                if (varId == 14825) {
                    valueText.setText(String.valueOf(value));
                    locationDetail = value;
                    value = 14825;
                } else if (varId == 15490) {
                    valueText.setText(String.valueOf(value));
                    bayDetail = value;
                    value = 15490;
                } else if (varId == 15995) {
                    valueText.setText(String.valueOf(value));
                    levelDetail = value;
                    value = 15995;
                } else if (varId == 16910) {
                    valueTextSecondary.setText(String.valueOf(value));
                    positionValue = value;
                    value = 16910;
                }
                if (value != -1) {
                    loadItemsFor(value, false);
                    addCurrentItemRow();
                }
            }
            // Replay mode ends here, so later selections and popups are handled normally.
            sectionStarted = false;
            activeSpinner = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the label and then the current section number in the header colour, 33 px before the
     * arrow that addRow appends.
     */
    private void addSectionNumberView(String label) {
        try {
            TextView viewText = new IRITextView(getActivity());
            viewText.setText(label + " : ");
            viewText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this.getResources().getDimension(com.cysania.collection.R.dimen.shelf_text_size_medium));
            viewText.setTextColor(this.getResources().getColor(com.cysania.collection.R.color.black_color));
            viewText.setTypeface(fontProvider.getBoldTypeface());
            LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(this.getResources()
                    .getDimensionPixelOffset(com.cysania.collection.R.dimen.shelf_lSectionNumTextView_width), LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams = layoutParams11;
            layoutParams11.gravity = Gravity.CENTER_VERTICAL;

            // add to row
            rowLayout.addView(viewText, layoutParams11);

            TextView numberText = new IRITextView(getActivity());
            numberText.setText(Integer.toString(sectionNumber));
            numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this.getResources().getDimension(com.cysania.collection.R.dimen.shelf_text_size_medium));
            numberText.setTextColor(this.getResources().getColor(com.cysania.collection.R.color.frag_header_color));
            LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams = layoutParams12;
            layoutParams12.gravity = Gravity.CENTER_VERTICAL;
            layoutParams12.rightMargin = 33;

            // add to row
            rowLayout.addView(numberText, layoutParams12);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Saves the selections and continues: 1 next section, 2 aisle break,
     * 3 done.
     */
    private void handleAction(int action) {
        try {
            // Selections reach the layout state before any save, so the saved records see them.
            applySelectionsToState();
            // Inside a flow, action 1 saves and starts the next section. Action 2 also writes the
            // section record and, outside section recollect, starts the next section. Action 3
            // saves and either leaves for location selection or, in a recollect mode, locks the
            // form.
            if (inSelection) {
                if (action == 1) {
                    saveSectionDetails();
                    clearState();
                    clearRows();
                    advanceSectionNumber();
                    initLayout();
                } else if (action == 2) {
                    saveSectionDetails();
                    saveSection();
                    if (!BaseShelfCollectionScreenFragment.helpShown) {
                        clearState();
                        clearRows();
                        advanceSectionNumber();
                        initLayout();
                    } else {
                        disableSectionInputs();
                        setButtonEnabled(okButton, false);
                    }
                } else if (action == 3) {
                    saveSectionDetails();
                    if (!BaseShelfCollectionScreenFragment.helpShown && !BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                        clearState();
                        clearRows();
                        openLocationCategory();
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), com.cysania.collection.R.string.saved_pos_pod_or_aisle_break_data, Toast.LENGTH_SHORT).show();
                        disableSectionInputs();
                        IRIButton finishButton = (IRIButton) rootView.findViewById(11800);
                        if (finishButton != null && finishButton.isEnabled()) {
                            setButtonEnabled(finishButton, false);
                        }
                        setButtonEnabled(okButton, false);
                    }
                }
            } else {
                // Outside a flow, the remembered choices are carried forward only when the box is
                // ticked, under a marker key plus each column name. Location 11930 then opens the
                // shelf screen; any other value opens collection.
                if (rememberCheckBox.isChecked()) {
                    BaseShelfCollectionScreenFragment.aisleSelections.clear();
                    BaseShelfCollectionScreenFragment.aisleSelections.put("Remember Section Details", 1);
                    BaseShelfCollectionScreenFragment.aisleSelections.putAll(rememberedSelections);
                } else {
                    BaseShelfCollectionScreenFragment.aisleSelections.clear();
                }
                if (locationValue == 11930) {
                    openShelfActivity();
                } else {
                    openCollectionActivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Copies the selected values into the shelf layout state.
     */
    private void applySelectionsToState() {
        try {
            // Resets the section's fields first (the location stays), so a field still at -1 keeps
            // the reset default instead of a value from an earlier section.
            shelfState.resetSpacing();
            // -1 means no section number came with the intent, so padding top keeps its reset
            // value.
            if (sectionNumber != -1) {
                shelfState.setPaddingTop(sectionNumber);
            }
            if (pickRow != -1) {
                shelfState.setPaddingBottom(pickRow);
            }
            if (pickSub != -1) {
                shelfState.setMarginLeft(pickSub);
            }
            if (typeSelection != -1) {
                shelfState.setMarginRight(typeSelection);
            }
            if (locationValue != -1) {
                shelfState.setMarginTop(locationValue);
            }
            if (subTypeCode != -1) {
                shelfState.setMarginBottom(subTypeCode);
            }
            if (subSubCode != -1) {
                shelfState.setBorderWidth(subSubCode);
            }
            // Each code/typed pair is written together, with the other side set to -1. If both
            // were set, the code wins, because its branch clears the typed field before the typed
            // branch tests it. Example: locationSub 36 alone writes font size 36 and border style
            // -1.
            if (locationCode != -1) {
                locationSub = -1;
                shelfState.setBorderStyle(locationCode);
                shelfState.setFontSize(locationSub);
            }
            if (locationSub != -1) {
                locationCode = -1;
                shelfState.setFontSize(locationSub);
                shelfState.setBorderStyle(locationCode);
            }
            if (bayCode != -1) {
                bayValue = -1;
                shelfState.setFontWeight(bayCode);
                shelfState.setTextAlign(bayValue);
            }
            if (bayValue != -1) {
                bayCode = -1;
                shelfState.setTextAlign(bayValue);
                shelfState.setFontWeight(bayCode);
            }
            if (levelCode != -1) {
                levelSub = -1;
                shelfState.setLineHeight(levelCode);
                shelfState.setLetterSpacing(levelSub);
            }
            if (levelSub != -1) {
                levelCode = -1;
                shelfState.setLetterSpacing(levelSub);
                shelfState.setLineHeight(levelCode);
            }
            if (heightCode != -1) {
                shelfState.setZIndex(heightCode);
            }
            if (positionCode != -1) {
                positionSub = -1;
                shelfState.setOpacity(positionCode);
                shelfState.setColorIndex(positionSub);
            }
            if (positionSub != -1) {
                positionCode = -1;
                shelfState.setColorIndex(positionSub);
                shelfState.setOpacity(positionCode);
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Returns the first tag, in insertion order, whose row id equals id, or null when none does.
     */
    private String findLabelById(int id) {
        try {
            for (Map.Entry<String, Integer> entry : labelToId.entrySet()) {
                if (entry.getValue().intValue() == id) {
                    return entry.getKey();
                }
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
        return null;
    }

    /**
     * Returns 0 when the tag is unknown, which is also the header row's id.
     */
    private int getIdForLabel(Object tag) {
        int id = 0;
        try {
            if (labelToId != null && labelToId.containsKey(tag)) {
                id = labelToId.get(tag).intValue();
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
        return id;
    }

    /**
     * Selects label on activeSpinner, not on a passed spinner. A missing label gives position 0,
     * which setSpinnerSelection treats as a real choice.
     */
    private void selectSpinnerItem(ArrayList<String> list, String label) {
        int size = list.size();
        int position = 0;
        if (size > 0 && list.contains(label)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).toString().equals(label)) {
                    position = i;
                    break;
                }
            }
        }
        setSpinnerSelection(activeSpinner, list, position);
    }

    /**
     * Appends the row for the current item; nothing happens when no item is loaded.
     */
    private void addCurrentItemRow() {
        if (currentItem != null) {
            addRow(currentItem.getLabel(), currentItem.getVarType(), currentItem.getDescription(), currentItem.getVardId());
        }
    }

    /**
     * Loads the next item after the given variable and its spinner entries.
     * Returns false when there is no next item.
     */
    private boolean loadItemsFor(int varId, boolean isBranch) {
        // Breaks are allowed when the anchor row is 3000 or when fewer than maxUpcCount exist.
        // With maxUpcCount 3 and three breaks on another anchor row, selectTask is told no. The
        // root passed is 10000 in every call, and the section number goes along.
        buildSessionRecord();
        Boolean canAddAisleBreak = Boolean.FALSE;
        int aisleBreakCount = TaskManager.getInstance().getAisleBreakCount(getActivity(), this.employeeParams, this.shelfState);
        ShelfLayoutState state = shelfState;
        if (state != null && state.getAnchorRow() == 3000) {
            canAddAisleBreak = Boolean.TRUE;
        } else if (aisleBreakCount < maxUpcCount) {
            canAddAisleBreak = Boolean.TRUE;
        }
        if ((currentItem = itemRepository.selectTask(varId, 10000, isBranch, sectionNumber, canAddAisleBreak)) != null) {
            try {
                itemList = new ArrayList<>();
                // Descriptions and ids of the non-null children are collected; idToLabel keeps
                // growing across calls until clearState.
                if ((itemList = currentItem.getChildren()).size() > 0) {
                    spinnerItems = new ArrayList<>();
                    for (ShelfTaskData child : itemList) {
                        if (child != null) {
                            idToLabel.put(child.getVardId(), child.getDescription());
                            spinnerItems.add(child.description);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the id whose description matches value, or 0 when none does; onItemSelected treats 0
     * as no match.
     */
    private int getIdForValue(String value) {
        try {
            for (Map.Entry<Integer, String> entry : idToLabel.entrySet()) {
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
        return 0;
    }

    /**
     * Removes the row labelled like task 10200 with a slide animation, then the row right after
     * tag's row, updating labelToId and the counter for each; Clear is enabled afterwards.
     */
    private void removeRowsForTag(Object tag) {
        View view = null;
        try {
            if (itemRepository.getTaskById(10200) != null) {
                String label = itemRepository.getTaskById(10200).getLabel();
                view = sectionContainer.findViewWithTag(label);
            }
            if (view != null) {
                slideOutView(view);
                ((ViewGroup) view.getParent()).removeView(view);
                labelToId.remove(view.getTag());
                viewIdCounter--;
            }
            String nextLabel = findLabelById(getIdForLabel(tag) + 1);
            View nextView = rootView.findViewWithTag(nextLabel);
            if (nextView != null) {
                ((ViewGroup) nextView.getParent()).removeView(nextView);
                labelToId.remove(nextLabel);
                viewIdCounter--;
            }
            setButtonEnabled(clearButton, true);
            sectionContainer.refreshDrawableState();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Starts a new horizontal row with the standard margins; the caller fills it and adds it to
     * the container.
     */
    private void createRow() {
        try {
            rowLayout = new LinearLayout(getActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            applyRowMargins();
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Copies the current item's range into the secondary bounds used for item 16910.
     */
    private void storeSecondaryRange() {
        if (currentItem != null) {
            minSecondaryValue = currentItem.min;
            maxSecondaryValue = currentItem.max;
        }
    }

    /**
     * Handles back navigation from this screen.
     */
    @Override
    public void onLeftIconClicked() {
        // Outside recollect and reports, an enabled Clear button brings up the exit warning;
        // otherwise the default back runs. In section recollect only a warning shows. In side
        // recollect before a location is chosen, collected data opens reports and resets the four
        // recollect flags; with nothing collected, a dialog does that reset on dismissal and
        // returns to location selection.
        try {
            boolean recollect = BaseShelfCollectionScreenFragment.helpShown;
            if (!recollect && !reportsState) {
                if (clearButton.isEnabled()) {
                    showExitWarning();
                } else {
                    super.onLeftIconClicked();
                }
            } else if (recollect) {
                showInfoDialog(com.cysania.collection.R.string.shelf_warning_title, com.cysania.collection.R.string.shelf_warning_section_recollect, null, null)
                        .setCanceledOnTouchOutside(false);
            } else if (BaseShelfCollectionScreenFragment.aisleSelectionDone && !BaseShelfCollectionScreenFragment.locationSelected) {
                buildSessionRecord();
                if (dataStore.countCollected(getActivity(), this.employeeParams) > 0) {
                    try {
                        Intent reportsIntent = new Intent(getActivity(), IRIShelfReportsActivity.class);
                        reportsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        addExtras(reportsIntent);
                        startActivity(reportsIntent);
                        dataStore2.shiftAisleNumbers(getActivity(), this.employeeParams, this.shelfState);
                        BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                        BaseShelfCollectionScreenFragment.helpShown = false;
                        BaseShelfCollectionScreenFragment.locationSelected = false;
                        BaseShelfCollectionScreenFragment.reportPending = false;
                    } catch (Exception e) {
                        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
                    }
                } else {
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try {
                                BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                                BaseShelfCollectionScreenFragment.helpShown = false;
                                BaseShelfCollectionScreenFragment.locationSelected = false;
                                BaseShelfCollectionScreenFragment.reportPending = false;
                                dialog.dismiss();
                                getActivity().finish();
                                openLocationCategory();
                            } catch (Exception e) {
                                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
                            }
                        }

                    };
                    DialogHelper.showOkMessageDialog(getActivity(), com.cysania.collection.R.string.report_none_collected_msg, null, cancelListener);
                }
            } else {
                Toast.makeText(getActivity(), com.cysania.collection.R.string.collect_at_least_one_upc, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Opens the quality check screen with the current extras.
     */
    public void openQualityCheck() {
        try {
            Intent qualityIntent = new Intent(getActivity(), IRIShelfQualityCheckActivity.class);
            writeExtras(qualityIntent);
            startActivity(qualityIntent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Makes the same decisions as onLeftIconClicked. Returns true only when the default back action may
     * go ahead.
     */
    public boolean canNavigateBack() {
        // Returns true only outside recollect and reports with Clear disabled. In section
        // recollect with a location already chosen it shows the return-to-reports toast, where
        // onLeftIconClicked shows the warning; the final fallback shows that toast as well.
        boolean recollect = BaseShelfCollectionScreenFragment.helpShown;
        if (!recollect && !reportsState) {
            if (clearButton.isEnabled()) {
                showExitWarning();
                return false;
            }
            return true;
        }
        if (recollect) {
            if (!BaseShelfCollectionScreenFragment.locationSelected) {
                showInfoDialog(com.cysania.collection.R.string.shelf_warning_title, com.cysania.collection.R.string.shelf_warning_section_recollect, null, null)
                        .setCanceledOnTouchOutside(false);
            } else {
                Toast.makeText(getActivity(), com.cysania.collection.R.string.return_to_reports_msg, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (BaseShelfCollectionScreenFragment.aisleSelectionDone && !BaseShelfCollectionScreenFragment.locationSelected) {
            buildSessionRecord();
            if (dataStore.countCollected(getActivity(), this.employeeParams) > 0) {
                try {
                    Intent reportsIntent = new Intent(getActivity(), IRIShelfReportsActivity.class);
                    reportsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    addExtras(reportsIntent);
                    startActivity(reportsIntent);
                    dataStore2.shiftAisleNumbers(getActivity(), this.employeeParams, this.shelfState);
                    BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                    BaseShelfCollectionScreenFragment.helpShown = false;
                    BaseShelfCollectionScreenFragment.locationSelected = false;
                    BaseShelfCollectionScreenFragment.reportPending = false;
                } catch (Exception e) {
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
                }
            } else {
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                            BaseShelfCollectionScreenFragment.helpShown = false;
                            BaseShelfCollectionScreenFragment.locationSelected = false;
                            BaseShelfCollectionScreenFragment.reportPending = false;
                            dialog.dismiss();
                            getActivity().finish();
                            openLocationCategory();
                        } catch (Exception e) {
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }

                };
                DialogHelper.showOkMessageDialog(getActivity(), com.cysania.collection.R.string.report_none_collected_msg, null, cancelListener);
            }
            return false;
        }
        Toast.makeText(getActivity(), com.cysania.collection.R.string.return_to_reports_msg, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Sets the back icon, a height of 60 and three lines: store name, store address, and task
     * number with task name.
     */
    @Override
    public void resetScanForm() {
        super.resetScanForm();
        ActionBarConfig actionBarConfig = this.scanForm;
        actionBarConfig.leftImageResId = com.cysania.collection.R.drawable.action_bar_icn_back_with_appicon;
        actionBarConfig.height = 60;
        actionBarConfig.line1Text = storeName;
        actionBarConfig.line2Text = this.storeAddress;
        actionBarConfig.line3Text = taskNumber + " - " + this.taskName;
    }

    /**
     * Method to generate beep sound
     */
    public void playBeep() {
        // Tone type 88 is passed through unchanged; any failure creating or playing the tone is
        // ignored.
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(88);
        } catch (Exception e) {
            return;

        }
    }

    /**
     * Outside the recollect modes the base menu is used; otherwise only return-to-report is added,
     * and false is returned.
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> idList) {
        if (!BaseShelfCollectionScreenFragment.helpShown && !BaseShelfCollectionScreenFragment.aisleSelectionDone) {
            return super.addMenuItems(idList);
        }
        idList.add(com.cysania.collection.R.string.menu_return_to_report);
        return false;
    }

    /**
     * The views are wired before initLayout because initLayout disables both buttons. The aisle
     * break limit is read from the config here into a static shared by every instance.
     */
    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", "Shelf Plus Section Details selection screen launched",
                ILogManager.LogCategory.INFO);
        maxUpcCount = CollectionConfigManager.getInstance(getActivity()).getAisleBreakoutMaxCount();
        // Inflate the fragment layout
        rootView = layoutInflater.inflate(com.cysania.collection.R.layout.shelf_section_layout, null);
        try {
            fontProvider = FontManager.getInstance(getActivity());
            rememberText = (IRITextView) rootView.findViewById(com.cysania.collection.R.id.section_rememberme_text);
            rememberText.setOnClickListener(this);
            rememberCheckBox = (IRICheckBox) rootView.findViewById(com.cysania.collection.R.id.section_rememberme_checkbox);
            rememberCheckBox.setOnClickListener(this);
            okButton = (IRIButton) rootView.findViewById(com.cysania.collection.R.id.okButton);
            okButton.setOnClickListener(this);
            clearButton = (IRIButton) rootView.findViewById(com.cysania.collection.R.id.clearButton);
            clearButton.setEnabled(false);
            okButton.setEnabled(false);
            clearButton.setOnClickListener(this);
            initLayout();
            notifySettings(scanForm);
            appContext = getActivity().getApplicationContext();
            // Each touch is forwarded to both the scroll view and the swipe detector, and the
            // listener returns true to consume it.
            final GestureDetector detector = new GestureDetector(getActivity(), new SwipeListener(this, 7));
            scrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (detector != null) {
                        scrollView.onTouchEvent(event);
                        detector.onTouchEvent(event);
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
        // Return the inflated layout as the content view for the fragment
        return rootView;
    }

    /**
     * Checks a typed value against the primary range when paramBoolean is true, else against the
     * secondary one. Example with range 6 to 96: 0 shows the zero error, 4 the minimum error, and
     * 120 a dialog naming 120, 6 and 96; each beeps and leaves the popup open. An accepted value
     * is shown, the popup is closed, and the next item is loaded.
     */
    protected void validateInput(int paramInt1, boolean paramBoolean, int shelfVarId) {
        try {
            if (paramBoolean) { // -- add button

                // Rows after the one being edited are removed before the check, even if the value
                // is then rejected.
                clearRowsAfter(popupModel.title);
                if (paramInt1 < minValue) {
                    this.playBeep();
                    if (paramInt1 == 0)
                        showInfoDialog(com.cysania.collection.R.string.shelf_error_title, com.cysania.collection.R.string.shelf_error_zero, null, null);
                    else
                        showInfoDialog(com.cysania.collection.R.string.shelf_error_title, com.cysania.collection.R.string.shelf_error_min, null, null);
                } else if (paramInt1 > maxValue) {
                    this.playBeep();
                    Resources res = getResources();
                    String maxMessage = String.format(res.getString(com.cysania.collection.R.string.shelf_error_max), paramInt1);
                    String minMessage = String.format(res.getString(com.cysania.collection.R.string.shelf_error_min_value), minValue);
                    String maxValMessage = String.format(res.getString(com.cysania.collection.R.string.shelf_error_max_value), maxValue);
                    showCustomDialog(getResources().getString(com.cysania.collection.R.string.shelf_error_title), maxMessage,
                            getResources().getString(com.cysania.collection.R.string.shelf_error_acceptable_range), minMessage, maxValMessage, null, null);
                } else {
                    valueText.setText(enteredValue);
                    calculatorPopup.getPopupWindow().dismiss();
                    // Outside a flow, a next item gets its row, and for location 11930 its spinner
                    // opens when it has several entries. Otherwise the end has been reached: OK is
                    // enabled, the done row may be added, and the recollect modes mark the
                    // location as chosen.
                    if (loadItemsFor(shelfVarId, false) && !inSelection) {
                        if (currentItem != null)
                            addRow(currentItem.label, currentItem.varType, currentItem.description, currentItem.vardId);

                        if (activeSpinner != null && spinnerItems.size() > 1) {
                            if (locationValue == 11930) {
                                activeSpinner.performClick();
                            }
                        }
                    } else {
                        setButtonEnabled(okButton, true);
                        if (needsRefresh && inSelection) {
                            addDoneRow();
                        }
                        if (BaseShelfCollectionScreenFragment.helpShown || BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                            BaseShelfCollectionScreenFragment.locationSelected = true;
                        }
                    }
                }

            } else {
                // -- secondary add button
                if (paramInt1 < minSecondaryValue) {
                    this.playBeep();
                    if (paramInt1 == 0) {
                        showInfoDialog(com.cysania.collection.R.string.shelf_error_title, com.cysania.collection.R.string.shelf_error_zero, null, null);
                    } else {
                        showInfoDialog(com.cysania.collection.R.string.shelf_error_title, com.cysania.collection.R.string.shelf_error_min, null, null);
                    }
                } else if (paramInt1 > maxSecondaryValue) {
                    this.playBeep();
                    Resources res = getResources();
                    String maxMessage = String.format(res.getString(com.cysania.collection.R.string.shelf_error_max), paramInt1);
                    String minMessage = String.format(res.getString(com.cysania.collection.R.string.shelf_error_min_value), minSecondaryValue);
                    String maxValMessage = String.format(res.getString(com.cysania.collection.R.string.shelf_error_max_value), maxSecondaryValue);
                    showCustomDialog(getResources().getString(com.cysania.collection.R.string.shelf_error_title), maxMessage,
                            getResources().getString(com.cysania.collection.R.string.shelf_error_acceptable_range), minMessage, maxValMessage, null, null);
                } else {
                    // The secondary branch removes no rows before its check; an accepted value
                    // goes to the secondary text view.
                    valueTextSecondary.setText(enteredValue);
                    calculatorPopup.getPopupWindow().dismiss();
                    if (loadItemsFor(shelfVarId, false) && !inSelection) {
                        if (currentItem != null)
                            addRow(currentItem.label, currentItem.varType, currentItem.description, currentItem.vardId);
                    } else {
                        setButtonEnabled(okButton, true);
                        if (needsRefresh && inSelection) {
                            addDoneRow();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public boolean handleMenuItem(int itemId) {
        // Outside the recollect modes the base handler runs, clearing the saved layout state first
        // for shelf reports. In a recollect mode with a location chosen, reports open and every
        // recollect flag, including lastAisleId, is reset.
        boolean recollect = BaseShelfCollectionScreenFragment.helpShown;
        if (!recollect && !BaseShelfCollectionScreenFragment.aisleSelectionDone) {
            if (itemId == com.cysania.collection.R.string.menu_shelf_reports) {
                shelfState.clearSavedState();
            }
            return super.handleMenuItem(itemId);
        }
        boolean selected = BaseShelfCollectionScreenFragment.locationSelected;
        if (selected) {
            try {
                Intent reportsIntent = new Intent(getActivity(), IRIShelfReportsActivity.class);
                reportsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                addExtras(reportsIntent);
                startActivity(reportsIntent);
                BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                BaseShelfCollectionScreenFragment.helpShown = false;
                BaseShelfCollectionScreenFragment.locationSelected = false;
                BaseShelfCollectionScreenFragment.reportPending = false;
                BaseShelfCollectionScreenFragment.lastAisleId = -1;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
            }
            return false;
        }
        if (recollect) {
            showInfoDialog(com.cysania.collection.R.string.shelf_warning_title, com.cysania.collection.R.string.shelf_warning_section_recollect, null, null)
                    .setCanceledOnTouchOutside(false);
            return false;
        }
        // Side recollect without a location gets the same report-or-reset handling as the back
        // button.
        if (BaseShelfCollectionScreenFragment.aisleSelectionDone && !selected) {
            buildSessionRecord();
            if (dataStore.countCollected(getActivity(), this.employeeParams) > 0) {
                try {
                    Intent reportsIntent = new Intent(getActivity(), IRIShelfReportsActivity.class);
                    reportsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    addExtras(reportsIntent);
                    startActivity(reportsIntent);
                    BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                    BaseShelfCollectionScreenFragment.helpShown = false;
                    BaseShelfCollectionScreenFragment.locationSelected = false;
                    BaseShelfCollectionScreenFragment.reportPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
                }
            } else {
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            BaseShelfCollectionScreenFragment.aisleSelectionDone = false;
                            BaseShelfCollectionScreenFragment.helpShown = false;
                            BaseShelfCollectionScreenFragment.locationSelected = false;
                            BaseShelfCollectionScreenFragment.reportPending = false;
                            dialog.dismiss();
                            getActivity().finish();
                            openLocationCategory();
                        } catch (Exception e) {
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
                        }
                    }
                };
                DialogHelper.showOkMessageDialog(getActivity(), com.cysania.collection.R.string.report_none_collected_msg, null, cancelListener);
            }
            return false;
        }
        Toast.makeText(getActivity(), com.cysania.collection.R.string.return_to_reports_msg, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Stores a value entered through the calculator popup for the given
     * variable.
     *
     * @param position
     *            entered value
     * @param pTargetId
     *            variable id
     */
    protected void storeValue(int position, int pTargetId) {
        // Typed values for 14825, 15490, 15995 and 16910 clear the code partner, set the typed and
        // detail fields, and are remembered under the item's column. 11160 sets its fields but is
        // not remembered. Only 16910 enables OK here, and other ids change nothing.
        try {
            if (pTargetId == 14825) {
                locationCode = -1;
                locationSub = position;
                locationDetail = position;
                rememberedSelections.put(itemRepository.getTaskById(pTargetId).dbColumnName, position);

            } else if (pTargetId == 11160) {
                pickRow = -1;
                pickSub = position;
                pickSubValue = position;
            } else if (pTargetId == 15490) {
                bayCode = -1;
                bayValue = position;
                bayDetail = position;
                rememberedSelections.put(itemRepository.getTaskById(pTargetId).dbColumnName, position);

            } else if (pTargetId == 15995) {
                levelCode = -1;
                levelSub = position;
                levelDetail = position;
                rememberedSelections.put(itemRepository.getTaskById(pTargetId).dbColumnName, position);

            } else if (pTargetId == 16910) {
                positionCode = -1;
                positionSub = position;
                positionValue = position;
                rememberedSelections.put(itemRepository.getTaskById(pTargetId).dbColumnName, position);
                setButtonEnabled(okButton, true);
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * The host activity must implement SectionCallback; otherwise this cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.sectionCallback = (SectionCallback) activity;
    }

    /**
     * Routes clicks by view id. The 10200 and 11200 buttons start the primary and secondary flows,
     * value buttons open the popup prefilled with their last value, and 11800 saves an aisle
     * break. The arrow moves to the next section, Clear rebuilds the form, and OK finishes.
     */
    @Override
    public void onClick(View view) {
        try {
            String state = null;
            switch (view.getId()) {
            case 10200:
                inSelection = true;
                usesPrimaryFlow = true;
                usesSecondaryFlow = false;
                setRememberEnabled(rememberText, false);
                // enable clear button
                setButtonEnabled(clearButton, true);
                // The pressed flow button is disabled once its flow begins.
                setButtonEnabled((IRIButton) view, false);
                clearRowsAfter(view.getTag());
                loadItemsFor(10200, true);
                // If the branch item has choices, its spinner row is added and opened; otherwise
                // the flow is already complete and the end-of-flow buttons are set.
                if (currentItem != null && currentItem.children.size() != 0) {
                    addRow(currentItem.label, currentItem.varType, currentItem.description, currentItem.vardId);
                    activeSpinner.performClick();
                    setImageEnabled(arrowButton, false);
                } else {
                    if (needsRefresh && shelfState.getAnchorRow() != 5000) {
                        addDoneRow();
                    }
                    if (!BaseShelfCollectionScreenFragment.helpShown) {
                        setImageEnabled(arrowButton, true);
                    }
                    if (BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                        setButtonEnabled(okButton, false);
                    } else {
                        if (BaseShelfCollectionScreenFragment.helpShown) {
                            setButtonEnabled(okButton, true);
                        } else {
                            setButtonEnabled(okButton, true);
                        }
                    }
                }
                break;
            case 11160:
            case 14825:
            case 15490:
            case 15995:
                // The prefill uses the stored detail only when a typed value has been stored. All
                // four ids open the popup anchored on the primary add button.
                if (view.getId() == 14825) {
                    if (locationDetail != -1) {
                        state = String.valueOf(locationDetail);
                    }
                } else if (view.getId() == 15490) {
                    if (bayValue != -1) {
                        state = String.valueOf(bayDetail);
                    }
                } else if (view.getId() == 11160) {
                    if (pickSub != -1) {
                        state = String.valueOf(pickSubValue);
                    }
                } else if (view.getId() == 15995) {
                    if (levelSub != -1)
                        state = String.valueOf(levelDetail);
                }
                showInputPopup((String) view.getTag(), state, addButton, view.getId(), true);
                break;
            case 11200:
                inSelection = true;
                usesPrimaryFlow = false;
                usesSecondaryFlow = true;
                setRememberEnabled(rememberText, false);
                // enable clear button
                setButtonEnabled(clearButton, true);
                setButtonEnabled((IRIButton) view, false);
                // The secondary flow removes the 10200 row and the row after the button's own row,
                // where 10200 clears every row after its own.
                removeRowsForTag(view.getTag());
                if (!loadItemsFor(11200, true)) {
                    if (needsRefresh) {
                        addDoneRow();
                    }
                    if (!BaseShelfCollectionScreenFragment.helpShown) {
                        setImageEnabled(arrowButton, true);
                    }
                    if (BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                        setButtonEnabled(okButton, false);
                    } else {
                        if (BaseShelfCollectionScreenFragment.helpShown) {
                            setButtonEnabled(okButton, true);
                        } else {
                            setButtonEnabled(okButton, true);
                        }
                    }
                } else {
                    addRow(currentItem.label, currentItem.varType, currentItem.description, currentItem.vardId);
                    activeSpinner.performClick();
                    setImageEnabled(arrowButton, false);
                }
                break;
            case 11800:
                // The aisle break action runs first, then the pressed button is disabled.
                handleAction(2);
                setButtonEnabled((IRIButton) view, false);
                if (BaseShelfCollectionScreenFragment.helpShown) {
                    BaseShelfCollectionScreenFragment.locationSelected = true;
                }
                break;
            case 16910:
                // Prefills with positionValue when it is set; otherwise state is still null.
                String positionState = positionValue != -1 ? String.valueOf(positionValue) : state;
                showInputPopup((String) view.getTag(), positionState, secondaryAddButton, view.getId(), false);
                break;
            case 900000:
                // With UPC_STATE set, OK is enabled before the section is saved and rebuilt for
                // the next number.
                if (upcState) {
                    setButtonEnabled(okButton, true);
                }
                handleAction(1);
                break;
            case com.cysania.collection.R.id.clearButton:
                // Clear drops the row bookkeeping, the views and every selection, then builds a
                // fresh form.
                clearState();
                clearRows();
                resetAllSelections();
                initLayout();
                break;
            case com.cysania.collection.R.id.okButton:
                handleAction(3);
                break;
            case com.cysania.collection.R.id.section_rememberme_checkbox:
                // Remembering is refused in section recollect: the box is unticked and a toast
                // explains why.
                if (BaseShelfCollectionScreenFragment.helpShown && rememberCheckBox.isChecked()) {
                    Toast.makeText(getActivity(), com.cysania.collection.R.string.section_recollect_addbeforeafter_remember, Toast.LENGTH_LONG).show();
                    rememberCheckBox.setChecked(false);
                }
                break;
            case com.cysania.collection.R.id.section_rememberme_text:
                // Tapping the label flips the checkbox.
                rememberCheckBox.setChecked(rememberCheckBox.isChecked() ? false : true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Retains the instance across configuration changes, builds the popup callback, starts
     * CollectionStatusTask and registers the quality check receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setRetainInstance(true);

            inputCallback = new CalculatorPopup.InputConfirmListener() {

                @Override
                public void onResult(Object inputData, String input) {
                    // validateInput checks the range and updates the rows. storeValue then records
                    // the same parsed number in the selection fields, only when it was in range.
                    // The range is read first, because validateInput may add the next row and
                    // load that row's range.
                    popupModel = (PageInfo) inputData;
                    enteredValue = input;
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text,
                    // before any validation runs.
                    int value = Integer.parseInt(input);
                    boolean inRange = popupModel.selected ? (value >= minValue && value <= maxValue) : (value >= minSecondaryValue && value <= maxSecondaryValue);
                    // compare with min, max level and notify user
                    validateInput(value, popupModel.selected, popupModel.pageNumber);
                    // store values
                    if (inRange) {
                        storeValue(value, popupModel.pageNumber);
                    }
                    // Once a value lands inside a flow, recollect mode enables OK and normal mode
                    // enables the next-section arrow.
                    if (inSelection && BaseShelfCollectionScreenFragment.helpShown) {
                        setButtonEnabled(okButton, true);
                    }
                    if (!BaseShelfCollectionScreenFragment.helpShown && inSelection) {
                        setImageEnabled(arrowButton, true);
                    }
                }
            };

            new CollectionStatusTask().execute();

            // this registers the local broadcast receiver
            qualityCheckReceiver = new QualityCheckReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Unregisters the receiver and frees the tone generator before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (qualityCheckReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(qualityCheckReceiver);
            qualityCheckReceiver = null;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDestroy();
    }

    /**
     * Drops the activity callback, so a save after detaching skips onIdle.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.sectionCallback = null;
    }

    /**
     * Handles every spinner choice. It drops the callbacks owed to replayed spinners, clears the
     * rows after the changed spinner and maps the text to a variable id. It then starts a flow,
     * handles an aisle break, finishes a flow, or loads and appends the next section-level row.
     * Afterwards it may reopen the new spinner or restore a saved level, and it restyles the
     * selected text.
     */
    @Override
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {

        try {

            // Callbacks owed to spinners built during replay are swallowed without touching any
            // row.
            int skipped = skippedSpinnerCount;
            if (skipped < pendingSpinnerSkips) {
                skippedSpinnerCount = skipped + 1;
                spinnerSkipped = true;
                return;
            }

            Object shelfEntry = paramAdapterView.getSelectedItem();
            ShelfTaskElement multiSelection = null;
            int tmpIndex = 0;

            // Any real change first removes the rows after this spinner, found through its tag.
            if (shelfEntry != null) {
                /* Update the Selected item. */
                clearRowsAfter(paramAdapterView.getTag());
                if (spinnerItems.size() >= 0) {
                    int selectedId = getIdForValue((String) paramAdapterView.getSelectedItem());
                    if (idToLabel != null && selectedId != 0) {
                        // Choosing 11930 or 11960 ends any flow.
                        if (selectedId == 11930 || selectedId == 11960) {
                            inSelection = false;
                        }
                        // 10200 starts the primary flow the same way as its button; the rows after
                        // this spinner were already cleared above.
                        if (selectedId == 10200) {
                            inSelection = true;
                            usesPrimaryFlow = true;
                            usesSecondaryFlow = false;
                            setRememberEnabled(rememberText, false);
                            // enable clear button
                            setButtonEnabled(clearButton, true);

                            multiSelection = ShelfTaskManager.getInstance().getTaskInfoFor(10200);
                            loadItemsFor(10200, true);
                            if (currentItem != null && currentItem.children.size() != 0) {
                                addRow(currentItem.label, currentItem.varType, currentItem.description, currentItem.vardId);
                                activeSpinner.performClick();
                                setImageEnabled(arrowButton, false);
                            } else {
                                if (needsRefresh && shelfState.getAnchorRow() != 5000) {
                                    addDoneRow();
                                }
                                if (!BaseShelfCollectionScreenFragment.helpShown) {
                                    setImageEnabled(arrowButton, true);
                                }
                                if (BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                                    setButtonEnabled(okButton, false);
                                } else {
                                    if (BaseShelfCollectionScreenFragment.helpShown) {
                                        setButtonEnabled(okButton, true);
                                    } else {
                                        setButtonEnabled(okButton, true);
                                    }
                                }
                            }

                        } else if (selectedId == 11200) {
                            inSelection = true;
                            usesPrimaryFlow = false;
                            usesSecondaryFlow = true;
                            setRememberEnabled(rememberText, false);
                            // enable clear button
                            setButtonEnabled(clearButton, true);

                            multiSelection = ShelfTaskManager.getInstance().getTaskInfoFor(11200);
                            if (multiSelection != null && loadItemsFor(11200, true)) {
                                addRow(currentItem.label, currentItem.varType, currentItem.description, currentItem.vardId);
                                activeSpinner.performClick();
                                setImageEnabled(arrowButton, false);
                            } else {
                                if (needsRefresh) {
                                    addDoneRow();
                                }
                                if (!BaseShelfCollectionScreenFragment.helpShown) {
                                    setImageEnabled(arrowButton, true);
                                }
                                if (BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                                    setButtonEnabled(okButton, false);
                                } else {
                                    if (BaseShelfCollectionScreenFragment.helpShown) {
                                        setButtonEnabled(okButton, true);
                                    } else {
                                        setButtonEnabled(okButton, true);
                                    }
                                }
                            }
                        } else {
                            // An aisle break is warned about only when the previous section has
                            // none yet; otherwise a toast appears and the spinner is rebuilt. The
                            // callback returns early either way.
                            if (selectedId == 11800) {
                                try {

                                    if (TaskManager.getInstance().getSectionAisleBreakCount(getActivity(), this.employeeParams, this.shelfState, this.sectionNumber - 1) == 0) {
                                        showAisleBreakWarning();
                                    } else {
                                        Toast.makeText(appContext, "Aislebreak already selected for the section", Toast.LENGTH_SHORT).show();
                                        rebuildSpinnerAfterCancel(false);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // In a flow, any id except 11150 ends it: the done row may be added,
                            // the id goes to pickRow or typeSelection depending on the flow, and
                            // the arrow and OK are set. 11150 instead loads its branch row and
                            // disables OK.
                            if (inSelection) {
                                if (selectedId != 11150) {
                                    if (needsRefresh && shelfState.getAnchorRow() != 5000) {
                                        addDoneRow();
                                    }
                                    if (usesPrimaryFlow) {
                                        pickRow = selectedId;
                                    }
                                    if (usesSecondaryFlow) {
                                        typeSelection = selectedId;
                                    }
                                    if (!BaseShelfCollectionScreenFragment.helpShown) {
                                        setImageEnabled(arrowButton, true);
                                    }
                                    if (BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                                        setButtonEnabled(okButton, false);
                                    } else {
                                        if (BaseShelfCollectionScreenFragment.helpShown) {
                                            setButtonEnabled(okButton, true);
                                        } else {
                                            setButtonEnabled(okButton, true);
                                        }
                                    }
                                } else {
                                    recordSelection(paramAdapterView, selectedId);
                                    loadItemsFor(selectedId, true);
                                    String addedLabel = currentItem.getLabel();
                                    int addedType = currentItem.getVarType();
                                    addRow(addedLabel, addedType, currentItem.description, currentItem.vardId);
                                    setButtonEnabled(okButton, false);
                                }
                                // currentItem is cleared, so the reopen step below is skipped for
                                // flow choices.
                                currentItem = null;
                            } else {
                                // Section-level choice: remembering becomes available for 11930 or
                                // 11960 outside replay, the next item is loaded, the choice is
                                // recorded, and Clear is enabled.
                                if (!sectionStarted && (selectedId == 11930 || selectedId == 11960)) {
                                    setRememberEnabled(rememberText, true);
                                }
                                loadItemsFor(selectedId, false);
                                // Section level selections
                                recordSelection(paramAdapterView, selectedId);
                                // enable clear button
                                setButtonEnabled(clearButton, true);
                                if (currentItem != null) {
                                    // A new section-level choice unticks the remember box.
                                    if (rememberCheckBox.isChecked()) {
                                        rememberCheckBox.setChecked(false);
                                    }
                                    // Ids 14800, 15480, 15990 and 16900 add a row and disable OK
                                    // until that row is filled. Other ids add the next row, and
                                    // with anchor row 5000, item 16000 ends handling here.
                                    if (selectedId == 15990 || selectedId == 14800 || selectedId == 15480 || selectedId == 16900) {
                                        String selectedLabel = currentItem.getLabel();
                                        int selectedType = currentItem.getVarType();
                                        addRow(selectedLabel, selectedType, currentItem.description, currentItem.vardId);
                                        setButtonEnabled(okButton, false);
                                    } else {
                                        String addedLabel = currentItem.getLabel();
                                        int addedType = currentItem.getVarType();
                                        addRow(addedLabel, addedType, currentItem.description, currentItem.vardId);
                                        if (shelfState.getAnchorRow() == 5000 && currentItem.vardId == 16000) {
                                            styleSelectedItem(paramAdapterView);
                                            return;
                                        }
                                    }
                                    // The loaded item itself is added to idToLabel, so its
                                    // description maps back to its id.
                                    idToLabel.put(currentItem.getVardId(), currentItem.getDescription());
                                }
                            }
                        }
                        // With a snapshot, the entry keyed by this spinner's id records the chosen
                        // id.
                        if (ShelfLayoutState.snapshotTaken) {
                            if (bindingMap != null && bindingMap.containsKey(paramAdapterView.getId())) {
                                new ShelfLookupEntry();
                                bindingMap.get(paramAdapterView.getId()).parentId = selectedId;
                            }
                        }
                        tmpIndex = selectedId;
                    }
                }
            }
            // After a real choice, the newest spinner opens when it has several entries and is not
            // 16500; after a flow-start choice it opens only when multiSelection was found.
            // Outside a flow with no next item, OK is enabled.
            if (currentItem != null && currentItem.getVardId() != 0) {
                if (tmpIndex != 15990 && tmpIndex != 14800 && tmpIndex != 15480 && tmpIndex != 16900) {
                    // Reselect the remembered level when the saved state
                    // matches the current location
                    if (activeSpinner != null && activeSpinner.getId() != 16500 && spinnerItems.size() > 1) {
                        if (tmpIndex != 10200 && tmpIndex != 11200) {
                            if (currentItem.vardId == 16000) {
                                try {
                                    // Item 16000 reuses the saved level only when padding right
                                    // matches and, on anchor row 3000, span columns match too;
                                    // otherwise the saved state is cleared and the spinner opens.
                                    if (shelfState != null && shelfState.getSavedState() != null) {
                                        if (shelfState.getPaddingRight() == shelfState.getSavedState().getPaddingRight()
                                                && (shelfState.getAnchorRow() != 3000 || shelfState.getSpanColumns() == shelfState.getSavedState().getSpanColumns())) {
                                            int level = shelfState.getSavedState().getZIndex();
                                            if (level != 0 && activeSpinner != null && spinnerItems.size() > 1) {
                                                String levelValue = itemRepository.getTaskById(level).description;
                                                activeSpinner.setSelection(spinnerItems.indexOf(levelValue));
                                                styleSelectedItem(paramAdapterView);
                                                return;
                                            }
                                        } else {
                                            shelfState.clearSavedState();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            activeSpinner.performClick();
                        } else if (multiSelection != null) {
                            activeSpinner.performClick();
                        }
                    }
                }
            } else if (!inSelection) {
                setButtonEnabled(okButton, true);
            }
            styleSelectedItem(paramAdapterView);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }

    }

    /**
     * Reads the section number, UPC state, recollect flags, API type and reports state from the
     * launching intent. aisleSelectionDone is only raised here, never lowered, so once true it
     * stays true until other code resets it.
     */
    @Override
    public void readExtras(Intent extras) {

        super.readExtras(extras);
        try {
            sectionNumber = extras.getIntExtra("SECTION_NUMBER", -1);
            upcState = extras.getBooleanExtra("UPC_STATE", false);
            BaseShelfCollectionScreenFragment.helpShown = extras.getBooleanExtra("SECTION_RECOLLECT", false);
            BaseShelfCollectionScreenFragment.lastAisleId = extras.getIntExtra("SECTION_API_TYPE", -1);
            if (!BaseShelfCollectionScreenFragment.aisleSelectionDone) {
                BaseShelfCollectionScreenFragment.aisleSelectionDone = extras.getBooleanExtra("SIDE_RECOLLECT", false);
            }
            reportsState = extras.getBooleanExtra("REPORTS_STATE", false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusSectionDetailsSelection", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Implemented by the host activity; both save methods call onIdle inside their transaction.
     */
    public interface SectionCallback {
        void onIdle();
    }

    /**
     * Holds the fragment through a weak reference so the registered receiver does not keep it
     * alive, and registers itself on construction. On the quality check action it raises
     * CategoryManager.autoRecollect, but only while the fragment still exists.
     */
    private static class QualityCheckReceiver extends BroadcastReceiver {
        private WeakReference<ShelfSectionFragment> fragmentRef;

        public QualityCheckReceiver(ShelfSectionFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(this, new IntentFilter("com.cysania.collection.intent.QUALITY_CHECK_STARTED"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cysania.collection.intent.QUALITY_CHECK_STARTED") && this.fragmentRef.get() != null) {
                CategoryManager.autoRecollect = true;
            }
        }
    }
}

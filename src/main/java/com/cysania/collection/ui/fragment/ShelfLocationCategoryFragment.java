package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.CategoryAdapter;
import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.camera.LocationFormatter;
import app.camera.ReorderTask;
import app.camera.ResultCallback;
import app.camera.SwipeListener;
import app.config.PageInfo;
import app.config.DisplaySettings;
import app.task.PageState;
import app.task.ShelfCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfLookupEntry;
import app.task.ShelfTaskData;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.ShelfUpcBuffer;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;
import app.timesheet.TimeSheetManager;
import app.ui.shared.CalculatorPopup;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRISpinner;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIShelfActivity;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;
import com.cysania.collection.ui.activities.IRIShelfQualityCheckActivity;
import com.cysania.collection.ui.activities.IRIShelfSectionActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;
import com.cysania.collection.ui.timesheet.InStoreTimesheetHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShelfLocationCategoryFragment extends BaseShelfCollectionScreenFragment
        implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Raw text last confirmed in the calculator popup. onItemSelected treats a spinner whose
     * picked item equals it as a numeric row, and validateAndSetValue adds it to spinnerValues and
     * looks up its position there.
     */
    private String selectedCode;
    private TextView sectionTitleView;
    private String pendingValue;
    private TextView shelfTitleView;
    private IRIButton addButton;
    private ImageView addIcon;
    private IRIButton textButton;
    private IRIButton okButton;
    /**
     * Numbers reported by computeMissingIndices for a section or shelf list with gaps; shown in
     * the reorder warning and handed to ReorderTask when the user confirms it.
     */
    private ArrayList<Integer> reorderList;
    private IRIButton clearButton;
    private LinearLayout footerContainer;
    private ImageView sectionIncrementBtn;
    private ImageView sectionDecrementBtn;
    private ImageView shelfIncrementBtn;
    private ImageView shelfDecrementBtn;
    private ImageView rightArrow;
    private ImageView leftArrow;
    private EditText inputText;
    private TextView labelView;
    private TextView shelfLocationTab;
    private TextView shelfCategoriesTextView;
    private View rootView;
    private Spinner valueSpinner;
    private View locationTab;
    private Spinner sectionSpinner;
    private View categoriesTab;
    private Spinner shelfSpinner;
    private TextView sectionTextView;
    private ExpandableListView categoryList;
    private TextView shelfTextView;
    private CategoryAdapter categoryAdapter;
    private LinearLayout parent;
    private LinearLayout rowLayout;
    private RelativeLayout baseLocationLayout;
    private LinearLayout.LayoutParams rowLayoutParams;
    private RelativeLayout baseCategoryLayout;
    private FontManager fontProvider;
    private ScrollView locationScrollView;
    /**
     * Element loaded last by loadElement; its vardId becomes the id of the spinner its row builds.
     * A null value, or a vardId of 0, marks the end of the row chain in onItemSelected.
     */
    private ShelfTaskData currentElement;
    /**
     * Element whose minimum, maximum, soft and hard values are being checked; reassigned before
     * each check, for example element 10100 for sections, 20000 for shelves and 2400 or 5100 for
     * the arrow rows.
     */
    private ShelfTaskElement limits;
    /**
     * minValue, maxValue, softLimit and hardLimit are copied from element 1100 by readLimits and
     * bound what validateAndSetValue accepts from the popup.
     */
    private int minValue;
    private ShelfTaskManager repository;
    private int maxValue;
    /**
     * Child elements of currentElement; loadElement reads them to fill valueList and labelToIdMap
     * for descriptive rows.
     */
    private List<ShelfTaskData> elementList;
    private int softLimit;
    private TaskInfo requestParams;
    private int hardLimit;
    /**
     * Texts offered by the newest row's spinner: aisle numbers for elements 1100, 2400 and 5100,
     * child descriptions for every other element.
     */
    private ArrayList<String> valueList;
    /**
     * Aisle count the popup value would produce, the shelfList size plus one; validateAndSetValue
     * compares it with softLimit and hardLimit. It keeps its previous value, initially 0, when
     * shelfList is empty.
     */
    private int count;
    /**
     * Popup value last accepted into spinnerValues, or -1 after initLocationViews; a different new
     * value replaces it in the list unless it is one of the stored aisles.
     */
    private int lastValue;
    private ArrayList<Integer> sectionList;
    /**
     * Aisle numbers fetched by loadElement for numeric rows; the arrow and popup handlers rebuild
     * their string lists from it, and onResume swaps in a longer list when one appears.
     */
    private ArrayList<Integer> shelfList;
    /**
     * Section settings loaded when a section is picked; nextShelf reapplies them before leaving
     * the screen, and the shelf listener reads their page index for its detail text.
     */
    private ShelfCounters sectionSelection;
    /**
     * Section numbers shown in sectionSpinner, as returned by getSections for the current
     * location.
     */
    private ArrayList<Integer> sectionItems;
    private ShelfUpcBuffer shelfSelection;
    /**
     * Shelf numbers shown in shelfSpinner for the picked section.
     */
    private ArrayList<Integer> shelfItems;
    /**
     * Maps a child description to its element id. Spinner text is looked up here to find the next
     * element; entries accumulate across rows, so a repeated description keeps the id stored last.
     */
    private LinkedHashMap<String, Integer> labelToIdMap;
    /**
     * Maps each row's tag, its label, to the view id registerTag gave it, so a changed row can
     * find and remove every row created after it.
     */
    private LinkedHashMap<String, Integer> tagToIdMap;
    /**
     * Set from the "updatelocation" intent extra. While true, rows and the section and shelf
     * spinners select stored values instead of opening dropdowns; several paths turn it off once a
     * stored value is missing or has been applied.
     */
    private boolean updateLocation;
    /**
     * True once sections exist for the picked location; OK then opens the collection activity
     * instead of creating a new section.
     */
    private boolean collectionReady;
    /**
     * True only while onResume reloads sections, so setupSectionSpinner does not pop the section
     * dropdown open.
     */
    private boolean isRefreshing;
    /**
     * Set by onResume when more aisles exist than before; stops spinners from opening by
     * themselves and makes openSpinnerIfNeeded select restorePosition. Cleared when onItemSelected
     * reaches the chain end.
     */
    private boolean restoreSelection;
    /**
     * Index in valueList whose text matches the stored padding-right description, found in
     * onResume.
     */
    private int restorePosition;
    /**
     * Which tab is showing; initTabs flips it, so its first call shows the location tab.
     */
    private boolean locationTabSelected = false;
    private ArrayList<PageState> categoryRows = new ArrayList<PageState>();
    /**
     * Next view id for a row; removeSelectionView decrements it so the next row reuses the freed
     * id.
     */
    private int idCounter = 0;
    /**
     * Selected position in the arrow-driven spinner of element 2400 or 5100; -1 until something is
     * picked there.
     */
    private int selectedIndex = -1;
    /**
     * sectionIndex and shelfIndex are positions in their spinners, -1 when nothing is picked; the
     * plus and minus buttons step them.
     */
    private int sectionIndex = -1;
    private int shelfIndex = -1;
    /**
     * sectionNumber holds the picked section number and stays 0 before any pick; shelfNumber is
     * reloaded from the layout state in onResume.
     */
    private int sectionNumber = 0;
    private int shelfNumber = 0;
    /**
     * Pending choices, -1 when unset; commitSelections copies each one that is set into the shared
     * layout state.
     */
    private int sectionChoice = -1;
    private int shelfChoice = -1;
    private int spinnerChoice = -1;
    private int locationChoice = -1;
    private int categoryChoice = -1;
    private int detailChoice = -1;
    private int subChoice = -1;
    /**
     * Title handed to the popup by the add icon; taken from element 1100's label at click time.
     */
    private String currentLabel = "";
    /**
     * Set in onCreate; receives the popup's confirmed text and hands it to validateAndSetValue.
     */
    private CalculatorPopup.InputConfirmListener popupCallback = null;
    protected CalculatorPopup popup = null;
    /**
     * Handle the popup returns with each result; popupCallback stores it back here for the next
     * popup.
     */
    protected PageInfo popupData = new PageInfo();
    /**
     * String list behind spinner 1100: the stored aisles plus the value typed in the popup.
     */
    private ArrayList<String> spinnerValues = new ArrayList<String>();
    /**
     * String list behind the arrow spinner of row 2400 or 5100, rebuilt from shelfList before each
     * step.
     */
    private ArrayList<String> spinnerItems = new ArrayList<String>();
    private CategoryManager categoryManager = new CategoryManager();
    private TaskDataSource dataService = TaskManager.getInstance();
    /**
     * Shared singleton holding the location being built. Other screens read the same instance, so
     * every setter called here changes what they see.
     */
    private ShelfLayoutState selection = ShelfLayoutState.getInstance();
    /**
     * Which action the action bar's right button does next on the categories tab;
     * setActionBarButton arms one flag and onRightButtonClicked fires it and clears it.
     */
    private boolean expandAllPending = false;
    private boolean collapseAllPending = false;
    private AlertDialog dialog = null;
    /**
     * Created on the first beep and released in onDestroy.
     */
    private ToneGenerator toneGenerator;
    /**
     * Section records cached by id; resetSelectionState sets each record's parentId to -1 once a
     * layout snapshot has been taken.
     */
    private HashMap<Integer, ShelfLookupEntry> sectionMap = ShelfLookupEntry.getCacheById();

    /**
     * Runs when the section reorder warning is confirmed: hands reorderList to ReorderTask with
     * the section flag true, and reorderCallback reloads both spinners when it finishes.
     */
    final DialogInterface.OnClickListener sectionReorderListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new ReorderTask(getActivity(), reorderCallback, selection, requestParams, true, reorderList)
                    .execute(new Boolean[0]);
        }
    };

    /**
     * Same as sectionReorderListener with the flag false; used from the shelf plus and minus
     * buttons.
     */
    final DialogInterface.OnClickListener shelfReorderListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new ReorderTask(getActivity(), reorderCallback, selection, requestParams, false, reorderList)
                    .execute(new Boolean[0]);
        }
    };

    // Reloads the section and shelf spinners once a reorder has completed
    final ResultCallback<Boolean> reorderCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean result) {
            // A false result leaves both spinners as they were.
            if (result) {
                sectionItems = dataService.getSections(getActivity().getApplicationContext(), requestParams,
                        selection);
                setSpinnerAdapter(sectionSpinner, sectionItems);
                // Restores the old positions; an index of -1 opens the dropdown instead of
                // selecting.
                selectSpinnerItem(sectionSpinner, sectionItems, sectionIndex);
                shelfItems = dataService.getShelfNumbers(getActivity().getApplicationContext(), requestParams,
                        selection);
                setSpinnerAdapter(shelfSpinner, shelfItems);
                selectSpinnerItem(shelfSpinner, shelfItems, shelfIndex);
            }
        }
    };

    /**
     * Shows or hides both the section and shelf layouts plus the section detail view;
     * locationShelfView is toggled only by setShelfVisibility. A failed lookup is logged, not
     * thrown.
     */
    private void setLocationVisibility(boolean visible) {
        try {
            if (visible) {
                rootView.findViewById(R.id.locationSectionLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.locationShelfLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.locationSectionView).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.locationSectionLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.locationShelfLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.locationSectionView).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }

    }

    /**
     * Section-only variant; used when a row change hides the section area and when sections load.
     */
    private void setSectionVisibility(boolean visible) {
        try {
            if (visible) {
                rootView.findViewById(R.id.locationSectionLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.locationSectionView).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.locationSectionLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.locationSectionView).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Shelf-only variant; the shelf area hides when the picked section has no shelves.
     */
    private void setShelfVisibility(boolean visible) {
        try {
            if (visible) {
                rootView.findViewById(R.id.locationShelfLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.locationShelfView).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.locationShelfLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.locationShelfView).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Opens the newest spinner when it offers a real choice, more than one item, and nothing is
     * being replayed or restored; during a restore it selects restorePosition instead.
     */
    private void openSpinnerIfNeeded() {
        try {
            if (valueList.size() > 1 && !updateLocation && !restoreSelection) {
                valueSpinner.performClick();
            }
            if (restoreSelection) {
                valueSpinner.setSelection(restorePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Removes the row carrying tag from its parent, drops its map entry, frees its id and clears
     * selectedIndex. A tag with no matching view only refreshes the container.
     */
    private void removeSelectionView(String tag) {
        try {
            View dynamicView = parent.findViewWithTag(tag);
            ViewGroup vdGroup;
            if (dynamicView != null) {
                vdGroup = (ViewGroup) dynamicView.getParent();
                vdGroup.removeView(dynamicView);
                tagToIdMap.remove(tag);
                idCounter--;
                selectedIndex = -1;
            }
            parent.refreshDrawableState();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Forgets the pending choices and the section and shelf numbers before a fresh start;
     * shelfIndex and selectedIndex are left as they are. The shared layout state is not touched
     * here apart from the cached section records.
     */
    private void resetSelectionState() {
        try {
            sectionChoice = -1;
            shelfChoice = -1;
            spinnerChoice = -1;
            locationChoice = -1;
            categoryChoice = -1;
            detailChoice = -1;
            subChoice = -1;
            sectionIndex = -1;
            sectionNumber = 0;
            shelfNumber = 0;
            if (ShelfLayoutState.snapshotTaken) {
                for (ShelfLookupEntry sectionRecord : sectionMap.values()) {
                    if (sectionRecord != null) {
                        sectionRecord.parentId = -1;
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Fills an integer spinner and then selects selPos under the rules of selectSpinnerItem.
     */
    private void populateSpinner(Spinner spinner, ArrayList<Integer> spinnerList, int selPos) {
        try {
            setSpinnerAdapterInt(spinner, spinnerList);
            selectSpinnerItem(spinner, spinnerList, selPos);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Enabled buttons get black text and disabled ones gray, so the state shows even if the
     * background does not change.
     */
    private void setButtonEnabled(IRIButton button, boolean enable) {
        if (enable) {
            button.setEnabled(true);
            button.setTextColor(getResources().getColor(R.color.color_black));
        } else {
            button.setEnabled(false);
            button.setTextColor(getResources().getColor(R.color.color_button_gray));
        }
    }

    /**
     * Targets the arrow spinner: id 2400 first, then 5100, whichever row is on screen. If neither
     * exists, the null spinner fails inside the helpers and the failure is logged.
     */
    private void populateStringSpinner(ArrayList<String> spinnerList, int selPos) {
        try {
            IRISpinner spinner = (IRISpinner) rootView.findViewById(2400);
            if (spinner == null)
                spinner = (IRISpinner) rootView.findViewById(5100);
            setStringSpinnerAdapter(spinner, spinnerList);
            selectSpinnerPosition(spinner, spinnerList, selPos);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Same for spinner 1100, the row filled from the calculator popup.
     */
    private void populateFixedSpinner(ArrayList<String> spinRows, int selPos) {
        try {
            setStringSpinnerAdapter((IRISpinner) rootView.findViewById(1100), spinRows);
            selectSpinnerPosition((IRISpinner) rootView.findViewById(1100), spinRows, selPos);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Tags the current row with its label and, for elements with a vardId of 0 or more, gives it
     * the next sequential id and records tag to id. Example: the first registered row gets id 0,
     * the next id 1. A null label leaves the new row untagged, so the map key becomes null.
     */
    private void registerTag(String baseTag) {
        try {
            if (baseTag != null) {
                rowLayout.setTag(baseTag);
            }
            if (currentElement.getVardId() >= 0) {
                rowLayout.setId(idCounter++);
                tagToIdMap.put((String) rowLayout.getTag(), rowLayout.getId());
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }

    }

    /**
     * Hides the action bar's right button, which only the categories tab uses.
     */
    private void hideActionBarButton() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager()
                .findFragmentById(R.id.actionBarFragment);
        Button rightButton = (Button) actionBarFragment.getView()
                .findViewById(R.id.actionBarRightButton);
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Appends one row to the location container: a bold "label : " caption, then a widget picked
     * by layoutType, then a scroll to the bottom. Types 3, 4, 6 and 8 build a spinner over
     * valueList whose id is the current element id; type 4 adds the popup icon and type 6 adds
     * arrows. Types 2, 5 and 7 add a button or edit text, and any other type adds only the
     * caption. Returns the container, not the row.
     */
    @SuppressLint("NewApi")
    private LinearLayout createCustomRow(String label, int layoutType) {
        String tag = null;
        Log.d("ShelfLocationCategoryFragment", "setDataToCustomLayout, label is=" + label + "& ViewType is="
                + layoutType);
        try {
            createRowLayout();
            // Must run after createRowLayout so the tag and id land on the new row.
            registerTag(label);
            if (label != null)
                tag = label + " : ";

            labelView = new IRITextView(getActivity());
            labelView.setText(tag);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.shelf_text_size_bold));
            labelView.setTypeface(fontProvider.getBoldTypeface());
            labelView.setTextColor(getResources().getColor(R.color.black_color));
            labelView.setSingleLine(true);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelOffset(R.dimen.shelftextview_height)));
            labelParams.gravity = Gravity.CENTER_VERTICAL;
            labelParams.width = getResources().getDimensionPixelOffset(R.dimen.shelf_location_dynamic_textview_width);
            labelView.setGravity(Gravity.CENTER_VERTICAL);
            rowLayout.addView(labelView, labelParams);


            switch (layoutType) {
                case 2:
                    textButton = new IRIButton(getActivity());
                    rowLayout.addView(textButton);
                    break;

                // Spinner filling the rest of the row.
                case 3:
                    createSpinner(valueList, label);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    params1.gravity = Gravity.BOTTOM;
                    valueSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);
                    rowLayout.addView(valueSpinner, params1);

                    break;

                // Spinner with the add icon pinned at the end; the spinner is laid out left of the
                // icon, so the icon id has to be set before that rule is added.
                case 4: {
                    createSpinner(valueList, label);
                    addIcon = new ImageView(getActivity());
                    addIcon.setImageResource(R.drawable.btn_icn_add);
                    // Id 99999 routes the icon's clicks to the popup case of onClick.
                    addIcon.setId(99999);
                    addIcon.setOnClickListener(this);
                    addIcon.setBackgroundResource(R.drawable.btn_line_item_adjust_bkgrnd);
                    RelativeLayout rl = new RelativeLayout(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

                    RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    lparam.addRule(RelativeLayout.LEFT_OF, addIcon.getId());
                    valueSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);
                    rl.addView(valueSpinner, lparam);
                    RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rparams.width = getResources().getDimensionPixelOffset(R.dimen.common_width);
                    rparams.height = getResources().getDimensionPixelOffset(R.dimen.common_width);
                    rparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    rparams.setMargins(getResources().getDimensionPixelOffset(R.dimen.shelf_location_dynamic_spinnerbutton_leftmargin),
                            10, 0, 0);
                    rl.addView(addIcon, rparams);
                    rowLayout.addView(rl, params);
                    break;
                }

                case 5:
                    addButton = new IRIButton(getActivity());
                    rowLayout.addView(addButton);
                    break;

                // Spinner between left and right arrows; the arrow ids come from
                // createArrowButtons and the current element.
                case 6:
                    createSpinner(valueList, label);
                    createArrowButtons();
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.FILL_PARENT));
                    params2.gravity = Gravity.BOTTOM;
                    params2.width = getResources().getDimensionPixelOffset(R.dimen.shelf_location_spinner_incr_dcr_width);
                    valueSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);
                    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    params3.gravity = Gravity.TOP;

                    params3.width = getResources().getDimensionPixelOffset(R.dimen.common_width);
                    params3.height = getResources().getDimensionPixelOffset(R.dimen.common_width);
                    params3.setMargins(getResources().getDimensionPixelOffset(R.dimen.shelf_location_dynamic_spinnerbutton_leftmargin),
                            10, 0, 0);
                    rowLayout.addView(leftArrow, params3);
                    rowLayout.addView(valueSpinner, params2);
                    rowLayout.addView(rightArrow, params3);
                    break;
                case 7:
                    inputText = new EditText(getActivity());
                    inputText.setBackgroundResource(R.drawable.input_text);
                    rowLayout.addView(inputText);
                    break;
                // Spinner with a fixed width from resources.
                case 8:
                    createSpinner(valueList, label);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                    params.gravity = Gravity.BOTTOM;
                    params.width = getResources().getDimensionPixelOffset(R.dimen.shelf_location_dynamic_spinnerbutton_param_width);
                    valueSpinner.setPopupBackgroundResource(R.drawable.horiz_divider_2px);
                    rowLayout.addView(valueSpinner, params);
                    break;

                default:
                    break;
            }

            parent.addView(rowLayout);
            // Posted so it runs after the new row is laid out. It scrolls to the new row and, when
            // the fragment is visible and the new spinner belongs to element 200 with several
            // choices and no replay, opens that spinner.
            locationScrollView.post(new Runnable() {
                @Override
                public void run() {
                    locationScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    if (isVisible()) {
                        if (valueSpinner != null && valueSpinner.isShown()) {
                            if (valueSpinner.getId() == 200) {
                                if (valueList.size() > 1 && !updateLocation) {
                                    valueSpinner.performClick();
                                }
                            }
                        }
                    }
                }
            });

            if (currentElement != null) {
                // Element 1100 with no stored aisles has nothing to choose from, so the popup
                // opens at once for typing a value.
                if (currentElement.getVardId() == 1100) {
                    if (valueList.size() == 0) {
                        showPopup(currentElement.getLabel(), null, addIcon);
                    }
                }
            }

            // On replay, selects the stored value in the row just added.
            if (updateLocation) {
                restoreSpinnerSelection();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
        return parent;
    }

    /**
     * Builds an integer adapter for spinner. A single-item list is selected at once, which fires
     * the item listener without any user action.
     */
    private void setSpinnerAdapter(Spinner spinner, ArrayList<Integer> spinnerList) {
        try {
            ArrayAdapter<Integer> navigationAdapter = new ArrayAdapter<Integer>(
                    getActivity(), R.layout.spinner_textview_item,
                    spinnerList);
            navigationAdapter
                    .setDropDownViewResource(R.layout.spinner_custom_textview);
            spinner.setAdapter(navigationAdapter);
            if (spinnerList.size() == 1) {
                spinner.setSelection(spinnerList.size() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Spinner Index Out of Bound Exception", LogCategory.FAILURE_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Exception when setting Spinner data", LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Steps the arrow spinner forward. From -1 it selects index 0; at the last item it first
     * appends the next number. Example: items ["1","2"] with selectedIndex 1 get "3" appended and
     * index 2 selected. An index beyond the list does nothing.
     */
    private void nextSpinnerItem() {
        try {
            if (selectedIndex == -1) {
                populateStringSpinner(spinnerItems, ++selectedIndex);
            } else if (selectedIndex > spinnerItems.size() - 1) {
                return;
            } else {
                if (selectedIndex + 1 == spinnerItems.size()) {
                    spinnerItems.add(String.valueOf(selectedIndex + 2));
                }
                populateStringSpinner(spinnerItems, ++selectedIndex);
                shelfChoice = selectedIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Stores the chosen element in the location model.
     */
    private void saveSelection(AdapterView<?> parent, int childId) {
        try {
            // Spinner ids map to layout-state fields: 200 to the anchor row, 2000 to span rows,
            // 3000 to span columns, 5000 to padding left, 6000 and 7000 to padding right. Outside
            // a replay, a pick on 200 first resets the whole layout state.
            if (parent.getId() == 200) {
                if (!updateLocation) {
                    selection.reset();
                }
                // A value that differs from the stored one invalidates the earlier aisle and
                // location selections, so both lists are cleared before it is stored.
                if (selection.getAnchorRow() != childId) {
                    aisleSelections.clear();
                    locationSelections.clear();
                }
                selection.setAnchorRow(childId);
            }
            if (parent.getId() != 1100 && parent.getId() != 2400) {
                parent.getId();
            }
            if (parent.getId() == 2000) {
                if (selection.getSpanRows() != childId) {
                    aisleSelections.clear();
                    locationSelections.clear();
                }
                selection.setSpanRows(childId);
            }
            if (parent.getId() == 3000) {
                if (selection.getSpanColumns() != childId) {
                    aisleSelections.clear();
                    locationSelections.clear();
                }
                selection.setSpanColumns(childId);
            }
            if (parent.getId() == 5000) {
                if (selection.getPaddingLeft() != childId) {
                    aisleSelections.clear();
                    locationSelections.clear();
                }
                selection.setPaddingLeft(childId);
            }
            if (parent.getId() == 6000
                    || parent.getId() == 7000) {
                if (selection.getPaddingRight() != childId) {
                    aisleSelections.clear();
                    locationSelections.clear();
                }
                selection.setPaddingRight(childId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Steps the section spinner forward. Past the last section it commits the choices and opens
     * the section activity for a new section numbered two past the last position. Example: three
     * sections with sectionIndex 2 open section 4.
     */
    private void nextSection() {
        try {
            if (sectionIndex == -1) {
                populateSpinner(sectionSpinner, sectionItems, ++sectionIndex);
            } else if (sectionIndex > sectionItems.size() - 1) {
                return;
            }
            else if (sectionIndex + 1 == sectionItems.size()) {
                commitSelections();
                openSectionActivity(true, sectionIndex + 2);
            }
            else {
                populateSpinner(sectionSpinner, sectionItems, ++sectionIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Selects the stored value in the newest spinner, chosen by spinner id: element descriptions
     * for 2000, 3000, 5000, 6000 and 7000, the stored anchor column as text for 1100, 2400 and
     * 5100. With nothing stored, any spinner but 200 opens and the replay ends. A value missing
     * from valueList passes -1 to setSelection.
     */
    private void restoreSpinnerSelection() {
        try {
            String text = null;
            if (valueSpinner.getId() == 2000 && selection.getSpanRows() != -1) {
                text = repository.getTaskById(selection.getSpanRows()).description;
                int position = valueList.indexOf(text);
                valueSpinner.setSelection(position);
            } else if ((valueSpinner.getId() == 7000 || valueSpinner.getId() == 6000)
                    && selection.getPaddingRight() != -1) {
                text = repository.getTaskById(selection.getPaddingRight()).description;
                int position = valueList.indexOf(text);
                valueSpinner.setSelection(position);
            } else if (valueSpinner.getId() == 3000 && selection.getSpanColumns() != -1) {
                text = repository.getTaskById(selection.getSpanColumns()).description;
                int position = valueList.indexOf(text);
                valueSpinner.setSelection(position);
            } else if (valueSpinner.getId() == 5000 && selection.getPaddingLeft() != -1) {
                text = repository.getTaskById(selection.getPaddingLeft()).description;
                int position = valueList.indexOf(text);
                valueSpinner.setSelection(position);
            } else if (valueSpinner.getId() == 2400 && selection.getAnchorColumn() != -1) {
                text = Integer.toString(selection.getAnchorColumn());
                // Rows 2400 and 5100 also keep the position in selectedIndex so the arrows step
                // from it.
                selectedIndex = valueList.indexOf(text);
                valueSpinner.setSelection(selectedIndex);
            } else if (valueSpinner.getId() == 5100 && selection.getAnchorColumn() != -1) {
                text = Integer.toString(selection.getAnchorColumn());
                selectedIndex = valueList.indexOf(text);
                valueSpinner.setSelection(selectedIndex);
            } else if (valueSpinner.getId() == 1100 && selection.getAnchorColumn() != -1) {
                text = Integer.toString(selection.getAnchorColumn());
                int position = valueList.indexOf(text);
                valueSpinner.setSelection(position);
            } else {
                if (valueSpinner.getId() != 200) {
                    valueSpinner.performClick();
                    updateLocation = false;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Spinner Index Out of Bound Exception", LogCategory.FAILURE_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Exception " + e.getMessage(), LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Steps the shelf spinner forward. Past the last shelf it commits the choices, reapplies the
     * section settings and leaves the screen: the collection activity when the stored margin-top
     * value is 11960, otherwise the shelf activity for shelf shelfIndex + 2. Example: four shelves
     * with shelfIndex 3 open shelf 5.
     */
    private void nextShelf() {
        try {
            if (shelfIndex == -1) {
                populateSpinner(shelfSpinner, shelfItems, ++shelfIndex);
            } else {
                if (shelfIndex > shelfItems.size() - 1) {
                    return;
                }
                if (shelfIndex + 1 == shelfItems.size()) {
                    commitSelections();
                    applySectionSelection(sectionSelection);
                    if (selection.getMarginTop() == 11960) {
                        openCollectionActivity();
                    } else {
                        openShelfActivity(shelfIndex + 2);
                    }
                } else {
                    populateSpinner(shelfSpinner, shelfItems, ++shelfIndex);
                }
                // shelfNumber takes the position, not the shelf number; advanceToShelf adds one to
                // it.
                shelfNumber = shelfIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Shows the action bar's right button with drawableId and arms the matching expand or collapse
     * flag. Layout values are raw pixels: a 48 by 48 button with 24 pixel margins on every side
     * but the right.
     */
    private void setActionBarButton(int drawableId) {
        try {
            ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager()
                    .findFragmentById(R.id.actionBarFragment);
            View view = actionBarFragment.getView();
            Button btnActionBarRight = (Button) view.findViewById(R.id.actionBarRightButton);
            btnActionBarRight.setBackgroundResource(drawableId);
            if (drawableId == R.drawable.action_bar_icn_expand_all) {
                expandAllPending = true;
            }

            if (drawableId == R.drawable.action_bar_icn_collapse_all) {
                collapseAllPending = true;
            }
            TextView tvActionBarRight = (TextView) view.findViewById(R.id.actionBarRightTextView);
            tvActionBarRight.setVisibility(TextView.GONE);
            btnActionBarRight.setVisibility(Button.VISIBLE);
            btnActionBarRight.setEnabled(true);
            btnActionBarRight.setClickable(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            params.gravity = Gravity.CENTER_VERTICAL;
            params.width = 48;
            params.height = 48;
            params.setMargins(24, 24, 0, 24);
            btnActionBarRight.setLayoutParams(params);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Handles the right arrow of row 2400 (id 99998) or 5100 (id 99996). The next value,
     * shelfChoice + 1, is checked in order against the element's minimum, maximum, soft band and
     * hard limit. Example: soft 10, hard 20, maximum 30 and shelfChoice 10 give 11, in the soft
     * band, so the user is asked until three confirmations are counted, after which it advances
     * silently. Without limits or aisles the item list is only cleared.
     */
    private void handleIncrement(android.view.View view) {
        try {
            if (view.getId() == 99998) {
                limits = repository.getTaskById(2400);
            } else if (view.getId() == 99996) {
                limits = repository.getTaskById(5100);
            }
            if (limits != null && shelfList.size() > 0) {
                int nextValue = shelfChoice + 1;
                spinnerItems.clear();
                for (int shelf = 0; shelf < shelfList.size(); shelf++) {
                    spinnerItems.add(shelfList.get(shelf).toString());
                }
                if (nextValue < limits.getMinValue()) {
                    playBeep();
                    showInfoDialog(R.string.shelf_error_title,
                            R.string.shelf_error_min, null, null);
                } else if (nextValue > limits.getMaxValue()) {
                    playBeep();
                    Resources rec1 = getResources();
                    String msg1 = String.format(rec1.getString(R.string.shelf_error_max),
                            nextValue);
                    String minMsg = String.format(rec1.getString(R.string.shelf_error_min_value),
                            limits.getMinValue());
                    String maxMsg = String.format(rec1.getString(R.string.shelf_error_max_value),
                            limits.getMaxValue());
                    showCustomDialog(getResources().getString(R.string.shelf_error_title),
                            msg1, getResources().getString(R.string.shelf_error_acceptable_range), minMsg, maxMsg,
                            null, null);
                } else if (nextValue > limits.getSoftCheck()
                        && nextValue <= limits.getHardCheck()) {
                    if (view.getId() == 99998) {
                        // selectedCount counts confirmed soft warnings for row 2400 and totalCount
                        // those for row 5100; showSoftCheckForSpinner raises them.
                        if (selectedCount < 3) {
                            playBeep();
                            showSoftCheckForSpinner(true);
                        } else {
                            nextSpinnerItem();
                        }
                    } else if (view.getId() == 99996) {
                        if (totalCount < 3) {
                            playBeep();
                            showSoftCheckForSpinner(false);
                        } else {
                            nextSpinnerItem();
                        }
                    }

                } else if (nextValue > limits.getHardCheck()) {
                    showMessageDialog(
                            getResources().getString(R.string.shelf_warning_title),
                            String.format(
                                    getResources()
                                            .getString(
                                                    R.string.shelf_error_hardcheck),
                                    limits.getHardCheck()), null, null);
                } else {
                    nextSpinnerItem();
                }
            } else {
                spinnerItems.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Wires and fills the section spinner. A pick stores the section number, loads and shows its
     * settings, and loads its shelves; without shelves the shelf area hides and any replay ends.
     * OK stays disabled until a shelf is picked.
     */
    private void setupSectionSpinner(final ArrayList<Integer> spinnerList) {
        try {
            sectionSpinner = (Spinner) rootView.findViewById(R.id.locationSectionSpinner);
            sectionSpinner.setPrompt(getResources().getString(R.string.select_item));
            sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    sectionSelection = new ShelfCounters();
                    styleSelectedItem(parent);
                    sectionNumber = (Integer) parent
                            .getSelectedItem();
                    sectionIndex = parent
                            .getSelectedItemPosition();
                    selection.setPaddingTop(sectionNumber);
                    sectionSelection = dataService
                            .loadSectionSettings(
                                    getActivity().getApplicationContext(), requestParams,
                                    selection);
                    String spinnerSelection = new LocationFormatter().formatFilter(sectionSelection);
                    sectionTextView.setText(spinnerSelection);
                    applySectionSelection(sectionSelection);
                    shelfTextView.setText("");
                    boolean hasShelfData = loadShelfData();
                    if (!hasShelfData) {
                        updateLocation = false;
                        setShelfVisibility(false);
                    } else {
                        setShelfVisibility(true);
                        if (updateLocation) {
                            // Shelf numbers start at 1, so the stored number minus one is its
                            // position.
                            selectSpinnerItem(shelfSpinner,
                                    shelfItems, (selection
                                            .getBackgroundIndex() - 1));
                            updateLocation = false;
                        } else {
                            // Fresh section: the shelf counters restart so the next shelf plus
                            // selects the first shelf.
                            shelfNumber = 1;
                            shelfIndex = -1;
                        }
                    }
                    setButtonEnabled(okButton, false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            setSpinnerAdapter(sectionSpinner, spinnerList);
            // Opens by itself only when there is a choice and no replay, refresh or restore is
            // active.
            if (spinnerList.size() > 1 && !updateLocation && !isRefreshing && !restoreSelection) {
                sectionTextView.setText("");
                sectionSpinner.performClick();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);

        }
    }

    /**
     * Checks a value confirmed in the popup. Outside min..max it beeps and explains; otherwise the
     * value is merged into spinnerValues, rebuilt from the stored aisles, and the would-be count
     * is tested against the soft and hard limits. Example: aisles [1,2,3], soft 3, hard 5 and
     * value 4 give count 4 and list ["1","2","3","4"]; position 3 is in the soft band, so it asks
     * until three confirmations. Accepting selects the value and dismisses the popup; a refusal
     * leaves the popup open.
     */
    private void validateAndSetValue(int code) {
        int position = -1;
        try {
            if (code < minValue) {
                playBeep();
                showInfoDialog(R.string.shelf_error_title, R.string.shelf_error_min, null, null);
            } else if (code > maxValue) {
                playBeep();
                Resources rec = getResources();
                String msg = String.format(rec.getString(R.string.shelf_error_max), code);
                String a = String.format(rec.getString(R.string.shelf_error_min_value), minValue);
                String b = String.format(
                        rec.getString(R.string.shelf_error_max_value), maxValue);
                showCustomDialog(getResources().getString(R.string.shelf_error_title),
                        msg, getResources().getString(R.string.shelf_error_acceptable_range), a, b, null, null);
            } else {
                if (shelfList.size() > 0) {
                    count = shelfList.size() + 1;
                    spinnerValues.clear();
                    for (int shelf = 0; shelf < shelfList.size(); shelf++) {
                        spinnerValues.add(shelfList.get(shelf).toString());
                    }
                }

                // A new value replaces the previously typed one unless that one is a stored aisle,
                // and is added only once.
                if (lastValue != code && (spinnerValues.size() > 0 || spinnerValues.contains(String.valueOf(lastValue)))) {
                    if (shelfList.contains(lastValue) == false)
                        spinnerValues.remove(String.valueOf(lastValue));
                    if (spinnerValues.contains(selectedCode) == false)
                        spinnerValues.add(selectedCode);
                }
                shelfChoice = code;
                spinnerChoice = code;
                position = findSelectedIndex();
                // No stored aisles and no match: the value becomes the only item and is accepted
                // without a limit check.
                if ((position == -1) && (spinnerValues.size() == 0)) {
                    spinnerValues.add(String.valueOf(code));
                    lastValue = code;
                    populateFixedSpinner(spinnerValues, 0);
                    popup.getPopupWindow().dismiss();
                } else if (count > softLimit && count <= hardLimit) {
                    if (pendingCount < 3) {
                        playBeep();
                        showSpinnerSoftCheck(position);
                    } else {
                        lastValue = code;
                        populateFixedSpinner(
                                spinnerValues, position);
                        popup.getPopupWindow().dismiss();
                    }
                } else if (count > hardLimit) {
                    showMessageDialog(
                            getResources().getString(R.string.shelf_warning_title),
                            String.format(getResources()
                                            .getString(R.string.shelf_error_hardcheck),
                                    hardLimit), null, null);
                } else {
                    lastValue = code;
                    populateFixedSpinner(
                            spinnerValues, position);
                    popup.getPopupWindow().dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Same as setSpinnerAdapter.
     */
    private void setSpinnerAdapterInt(Spinner spinner, ArrayList<Integer> spinnerList) {
        try {
            ArrayAdapter<Integer> navigationAdapter = new ArrayAdapter<Integer>(
                    getActivity(), R.layout.spinner_textview_item,
                    spinnerList);
            navigationAdapter
                    .setDropDownViewResource(R.layout.spinner_custom_textview);
            spinner.setAdapter(navigationAdapter);
            if (spinnerList.size() == 1) {
                spinner.setSelection(spinnerList.size() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Spinner Index Out of Bound Exception", LogCategory.FAILURE_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Exception when setting Spinner data", LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Position of selectedCode in spinnerValues, or -1 when it is absent or the list is empty.
     */
    private int findSelectedIndex() {
        int result = -1;
        if (spinnerValues.size() > 0 && spinnerValues.contains(selectedCode)) {
            result = spinnerValues.indexOf(selectedCode);
        }
        return result;
    }

    /**
     * Selects pos only when the list has more than one item and pos is below the size; a pos of -1
     * then opens the dropdown. Otherwise the last item is chosen. Example: 3 items and pos 5
     * select index 2, and an empty list passes -1.
     */
    private void selectSpinnerItem(Spinner spinner, ArrayList<Integer> spinnerList, int pos) {
        try {

            if (spinnerList.size() > 1 && spinnerList.size() > pos) {
                if (pos == -1) {
                    spinner.performClick();
                } else {
                    spinner.setSelection(pos);
                }
            } else {
                spinner.setSelection(spinnerList.size() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Spinner Index Out of Bound Exception", LogCategory.FAILURE_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Exception when setting Spinner data", LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Fetches section numbers for the current location; returns true and sets up the spinner only
     * when there are any. A failure counts as no sections.
     */
    private boolean loadSectionData() {
        try {
            sectionItems = new ArrayList<Integer>();
            buildRequestParams();
            sectionItems = dataService.getSections(
                    getActivity().getApplicationContext(), requestParams, selection);
            if (sectionItems.size() > 0) {
                setupSectionSpinner(sectionItems);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
        return false;
    }

    /**
     * Colors the spinner's first child, the view showing the current pick.
     */
    private void styleSelectedItem(AdapterView<?> parent) {
        try {
            TextView tv = (TextView) parent.getChildAt(0);

            if (tv != null) {
                //set selected item text color to themed blue
                tv.setTextColor(getResources().getColor(R.color.shelf_desc_color));
                tv.setTypeface(fontProvider.getRegularTypeface());
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Shelf counterpart of loadSectionData; it runs after the picked section number has been
     * stored in the layout state passed to the query.
     */
    private boolean loadShelfData() {
        try {
            shelfItems = new ArrayList<Integer>();
            buildRequestParams();
            shelfItems = dataService.getShelfNumbers(
                    getActivity().getApplicationContext(), requestParams, selection);

            if (shelfItems.size() > 0) {
                setupShelfSpinner(shelfItems);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
        return false;
    }

    /**
     * Wires and fills the shelf spinner. A pick stores the shelf number, loads its settings, shows
     * them or "Non-Detail, Shelf" when the stored margin top or the section's page index is 11960,
     * copies them into the layout state and enables OK.
     */
    private void setupShelfSpinner(final ArrayList<Integer> spinnerList) {
        try {
            shelfSpinner = (Spinner) rootView.findViewById(R.id.locationShelfSpinner);
            shelfSpinner.setPrompt(getResources().getString(R.string.select_item));
            shelfSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    shelfSelection = new ShelfUpcBuffer();
                    styleSelectedItem(parent);
                    shelfNumber = (Integer) parent.getSelectedItem();
                    shelfIndex = parent.getSelectedItemPosition();
                    selection.setBackgroundIndex(shelfNumber);
                    if (shelfSelection != null) {
                        shelfSelection = dataService
                                .loadShelfSettings(
                                        getActivity().getApplicationContext(), requestParams,
                                        selection);
                    }
                    String spinnerSelection = new LocationFormatter().formatShelf(shelfSelection);
                    if ((selection.getMarginTop() == 11960)
                            || ((sectionSelection != null) && (sectionSelection
                            .getPageIndex() == 11960))) {
                        shelfTextView.setText("Non-Detail, Shelf");
                    } else
                        shelfTextView.setText(spinnerSelection);
                    applyShelfSelection(shelfSelection);
                    setButtonEnabled(okButton, true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            setSpinnerAdapter(shelfSpinner, spinnerList);
            // Opens by itself only when there is a choice and no replay.
            if (spinnerList.size() > 1 && !updateLocation) {
                shelfSpinner.performClick();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);

        }
    }

    /**
     * Loads element vardId and prepares valueList for its row. Elements 1100, 2400 and 5100 list
     * stored aisle numbers, falling back on replay to the stored anchor column or else ending the
     * replay; the rest list child descriptions and register each description's id. An unknown id
     * leaves currentElement null and the other fields as the previous element set them.
     */
    private void loadElement(int vardId) {
        try {
            Log.d("ShelfLocationCategoryFragment", "getNextUiElement, value is=" + vardId);
            currentElement = repository.selectTask(vardId, 100, false, -1, Boolean.FALSE);

            if (currentElement == null) {
                return;
            }
            elementList = new ArrayList<ShelfTaskData>();
            elementList = currentElement.getChildren();
            valueList = new ArrayList<String>();


            if ((currentElement.getVardId() == 1100) ||
                    (currentElement.getVardId() == 2400)
                    || (currentElement.getVardId() == 5100)) {
                shelfList = new ArrayList<Integer>();
                buildRequestParams();
                shelfList = dataService.getAisles(
                        getActivity().getApplicationContext(), requestParams, selection);
                if (shelfList.size() > 0) {
                    for (int shelf = 0; shelf < shelfList.size(); shelf++) {
                        valueList.add(shelfList.get(shelf).toString());
                    }
                } else if (updateLocation) {
                    if (selection.getAnchorColumn() != -1) {
                        valueList.add(Integer.toString(selection.getAnchorColumn()));
                    } else {
                        updateLocation = false;
                    }
                }
            } else {
                for (int i = 0; i < elementList.size(); i++) {
                    labelToIdMap.put(elementList.get(i).getDescription(), elementList.get(i).getVardId());
                    valueList.add(elementList.get(i).getDescription());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Builds a string adapter. An empty list disables the spinner and a single item enables and
     * selects it; longer lists leave the enabled state as it was. Each step logs its own failure
     * so the later steps still run.
     */
    private void setStringSpinnerAdapter(Spinner spinner, ArrayList<String> spinnerList) {
        try {
            ArrayAdapter<String> navigationAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.spinner_textview_item,
                    spinnerList);
            navigationAdapter
                    .setDropDownViewResource(R.layout.spinner_custom_textview);
            try {
                spinner.setAdapter(navigationAdapter);
            } catch (IndexOutOfBoundsException e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        "Spinner Index Out of Bound Exception", LogCategory.FAILURE_BOLD);
            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        "Exception when setting Spinner data", LogCategory.FAILURE_BOLD);
            }
            if (spinnerList.size() == 0) {
                spinner.setEnabled(false);
            } else if (spinnerList.size() == 1) {
                spinner.setEnabled(true);
                try {
                    spinner.setSelection(spinnerList.size() - 1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                            "Spinner Index Out of Bound Exception", LogCategory.FAILURE_BOLD);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                            "Exception when setting Spinner data", LogCategory.FAILURE_BOLD);
                }

            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    //Initialize data and screens for location-based data collection
    private void initLocationScreen() {
        try {
            // Element 100 heads the row chain; without it the screen cannot start, so the activity
            // closes.
            repository = ShelfTaskManager.getInstance();
            loadElement(100);
            if (currentElement == null) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        "Shelf Plus  launched failed!! ", LogCategory.FAILURE_BOLD);
                Toast.makeText(getActivity(), R.string.task_launch_error, Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
            createCustomRow(currentElement.getLabel(), currentElement.getVarType());
            buildRequestParams();
            // If the stored location type has no location for this task, updateLocation is
            // dropped and the screen starts fresh.
            boolean hasLocation = dataService.hasLocationType(getActivity(), requestParams, selection.getAnchorRow());
            if (!hasLocation) {
                updateLocation = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
        // Runs even when the setup above threw. Replaying a stored location preselects the first
        // row by matching the stored element's description; a description missing from valueList
        // gives position -1. Location types other than 1000, 2000, 3000 and 5000 preselect
        // nothing.
        if (updateLocation) {
            try {
                int locVal = selection.getAnchorRow();
                ShelfTaskElement uiRecord;
                String text;
                int position = -1;
                switch (locVal) {
                    case 1000:
                        uiRecord = repository.getTaskById(1000);
                        text = uiRecord.description;
                        position = valueList.indexOf(text);
                        valueSpinner.setSelection(position);
                        break;
                    case 2000:
                        uiRecord = repository.getTaskById(2000);
                        text = uiRecord.description;
                        position = valueList.indexOf(text);
                        valueSpinner.setSelection(position);
                        break;
                    case 3000:
                        uiRecord = repository.getTaskById(3000);
                        text = uiRecord.description;
                        position = valueList.indexOf(text);
                        valueSpinner.setSelection(position);
                        break;
                    case 5000:
                        uiRecord = repository.getTaskById(5000);
                        text = uiRecord.description;
                        position = valueList.indexOf(text);
                        valueSpinner.setSelection(position);
                        break;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        "Spinner Index Out of Bound Exception", LogCategory.FAILURE_BOLD);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        "Exception when setting Spinner data", LogCategory.FAILURE_BOLD);
            }
        }
    }

    /**
     * More than one item selects pos; otherwise the last item is chosen and this fragment is set
     * as the spinner's listener again.
     */
    private void selectSpinnerPosition(Spinner spinner, ArrayList<String> spinnerList, int pos) {
        try {
            if (spinnerList.size() > 1) {
                spinner.setSelection(pos);
            } else {
                spinner.setSelection(spinnerList.size() - 1);
                spinner.setOnItemSelectedListener(this);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Spinner Index Out of Bound Exception", LogCategory.FAILURE_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Exception when setting Spinner data", LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Creates the next section after OK. With no sections, section 1 opens. Otherwise the next
     * number, count + 1, is checked against element 10100: in the soft band it asks while
     * currentStep is under 3, and past the hard limit a message shows and OK is disabled. Example:
     * 4 sections, soft 4, hard 8 make section 5 a soft case; OK sets currentStep to 1 just before,
     * so this path asks on each press.
     */
    private void checkSectionCount() {
        try {
            buildRequestParams();
            sectionList = dataService.getSections(getActivity().getApplicationContext(), requestParams, selection);
            if (sectionList.size() == 0) {
                sectionNumber = 0 + 1;
                openSectionActivity(true, sectionNumber);
            } else {
                limits = repository.getTaskById(10100);
                Collections.sort(sectionList);
                int nextSection = (sectionList.size() + 1);
                if (nextSection > limits.getSoftCheck() && nextSection <= limits.getHardCheck()) {
                    if (currentStep < 3) {
                        playBeep();
                        showSectionWarning(nextSection, false);
                    } else {
                        openSectionActivity(true, nextSection);
                    }
                } else if (nextSection > limits.getHardCheck()) {
                    showMessageDialog(
                            getResources().getString(R.string.shelf_warning_title),
                            String.format(
                                    getResources()
                                            .getString(
                                                    R.string.shelf_section_error_hardcheck),
                                    limits.getHardCheck()), null, null);
                    setButtonEnabled(okButton, false);
                } else {
                    openSectionActivity(true, nextSection);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * String counterpart of selectSpinnerItem, with the same rules.
     */
    private void selectStringSpinnerItem(IRISpinner spinner, ArrayList<String> spinnerList, int pos) {
        try {
            if (spinnerList.size() > 1 && spinnerList.size() > pos) {
                if (pos == -1) {
                    spinner.performClick();
                } else {
                    spinner.setSelection(pos);
                }
            } else {
                spinner.setSelection(spinnerList.size() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Spinner Index Out of Bound Exception", LogCategory.FAILURE_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    "Exception when setting Spinner data", LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Section plus at the last section. The next number, sectionNumber + 1, is checked against
     * element 10100: up to three past the soft limit it asks, further into the soft band it
     * advances silently, and past the hard limit it refuses. Example: soft 10, hard 15: 12 asks,
     * 14 advances, 16 is refused.
     */
    private void advanceSectionOrShowError() {
        try {
            limits = repository.getTaskById(10100);

            int sectionNumber2 = (sectionNumber + 1);
            if (sectionNumber2 > limits.getSoftCheck() && sectionNumber2 <= limits.getHardCheck()) {
                if (sectionNumber2 <= (limits.getSoftCheck() + 3)) {
                    playBeep();
                    showSectionWarning(sectionNumber2, true);
                } else {
                    nextSection();
                }
            } else if (sectionNumber2 > limits.getHardCheck()) {
                playBeep();
                showMessageDialog(
                        getResources().getString(R.string.shelf_section_title)
                                + getResources().getString(
                                R.string.shelf_warning_title),
                        String.format(
                                getResources()
                                        .getString(
                                                R.string.shelf_error_hardcheck),
                                limits.getHardCheck()), null, null);
            } else {
                nextSection();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }

    }


    /**
     * Rebuilds the query key from the inherited task fields on every call, so each query sees
     * current values; every dataService query here expects it to have run first.
     */
    private void buildRequestParams() {
        try {
            requestParams = new TaskInfo();
            requestParams.weekNumber = String.valueOf(weekNumber);
            requestParams.employeeId = employeeId;
            requestParams.storeNumber = String.valueOf(storeNumber);
            requestParams.taskNumber = String.valueOf(taskNumber);
            requestParams.taskType = taskType;
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Shelf counterpart of advanceSectionOrShowError, using element 20000's limits on shelfNumber
     * + 1. With flag2 true it steps the shelf spinner; with false it stores the number and starts
     * gotoShelfEntry. Example: soft 5, hard 12: shelfNumber 6 gives 7, which asks; shelfNumber 9
     * gives 10, which goes on without asking.
     */
    private void advanceToShelf(boolean flag2, Intent gotoShelfEntry) {
        int shelfNumber2 = 0;
        try {
            limits = repository.getTaskById(20000);

            shelfNumber2 = (shelfNumber + 1);
            if (shelfNumber2 > limits.getSoftCheck() && shelfNumber2 <= limits.getHardCheck()) {
                if (shelfNumber2 > limits.getSoftCheck()
                        && shelfNumber2 <= (limits.getSoftCheck() + 3)) {
                    playBeep();
                    showShelfSoftCheck(flag2, shelfNumber2, gotoShelfEntry);

                } else if (flag2) {
                    nextShelf();
                } else {
                    selection.setBackgroundIndex(shelfNumber2);
                    startActivity(gotoShelfEntry);
                }

            } else if (shelfNumber2 > limits.getHardCheck()) {
                playBeep();
                showMessageDialog(
                        getResources().getString(R.string.shelf_title)
                                + getResources().getString(
                                R.string.shelf_warning_title),
                        String.format(
                                getResources()
                                        .getString(
                                                R.string.shelf_error_hardcheck),
                                limits.getHardCheck()), null, null);
            } else if (flag2) {
                nextShelf();
            } else {
                selection.setBackgroundIndex(shelfNumber2);
                startActivity(gotoShelfEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }


    /**
     * Forgets row bookkeeping and typed values; the views themselves are removed by removeAllRows,
     * which both reset paths call next.
     */
    private void clearState() {
        try {
            tagToIdMap.clear();
            labelToIdMap.clear();
            idCounter = 0;
            spinnerValues.clear();
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Removes every row from the location container.
     */
    private void removeAllRows() {
        parent.removeAllViews();
        parent.refreshDrawableState();
    }

    /**
     * Soft-limit warning for shelves. Yes proceeds as advanceToShelf would; No disables OK. A
     * touch outside does not dismiss it.
     */
    private void showShelfSoftCheck(final boolean pos, final int i, final Intent gotoShelfEntry) {
        try {
            DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (pos) {
                        nextShelf();
                    } else {

                        selection.setBackgroundIndex(i);
                        startActivity(gotoShelfEntry);
                    }

                }
            };
            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setButtonEnabled(okButton, false);
                }
            };

            String msg = String.format(getResources().getString(R.string.shelf_error_softcheck), limits.getSoftCheck());
            Dialog promptDialog = showPromptDialog(getResources().getString(R.string.shelf_title)
                    + getResources().getString(R.string.shelf_warning_title), msg, yes, no, null);
            promptDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);

        }
    }

    /**
     * Tints icon gray in place; mutate() comes first so other drawables loaded from the same
     * resource keep their color. A null icon passes through.
     */
    public static Drawable tintDrawableGray(Drawable icon) {
        if (icon != null) {
            icon = icon.mutate();
            icon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        return icon;
    }

    /**
     * Copies each pending choice that is not -1 into the shared layout state; run before that
     * state is read for sections or before the screen is left.
     */
    private void commitSelections() {
        if (sectionChoice != -1) {
            selection.setBackgroundIndex(sectionChoice);
        }
        if (shelfChoice != -1) {
            selection.setAnchorColumn(shelfChoice);
        }
        if (locationChoice != -1) {
            selection.setSpanRows(locationChoice);
        }
        if (categoryChoice != -1) {
            selection.setSpanColumns(categoryChoice);
        }
        if (detailChoice != -1) {
            selection.setPaddingLeft(detailChoice);
        }
        if (subChoice != -1) {
            selection.setPaddingRight(subChoice);
        }
    }

    /**
     * Clears the size hints, then copies each shelf setting that is not -1 into the layout state,
     * so unset values do not linger from an earlier shelf.
     */
    private void applyShelfSelection(ShelfUpcBuffer shelfSettings) {
        if (shelfSettings != null) {
            try {
                selection.resetSizeHints();
                if (shelfSettings.getColumnCount() != -1)
                    selection.setBackgroundIndex(shelfSettings.getColumnCount());
                if (shelfSettings.getShelfId() != -1)
                    selection.setShadowIndex(shelfSettings.getShelfId());
                if (shelfSettings.getSectionId() != -1)
                    selection.setWidthHint(shelfSettings.getSectionId());
                if (shelfSettings.getRowCount() != -1)
                    selection.setHeightHint(shelfSettings.getRowCount());
            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        e.getMessage(), LogCategory.ERROR);
            }
        }
    }

    /**
     * Returns the first key, in insertion order, whose id equals value, taken from tagToIdMap when
     * tag is true and from labelToIdMap otherwise; null when none matches.
     */
    private String findKeyByValue(int value, boolean tag) {
        try {
            Iterator<Map.Entry<String, Integer>> iter;
            if (tag) {
                iter = tagToIdMap.entrySet().iterator();
            } else {
                iter = labelToIdMap.entrySet().iterator();
            }
            while (iter.hasNext()) {
                Map.Entry<String, Integer> e = iter.next();
                if (e.getValue().intValue() == value) {
                    return e.getKey();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
        return null;
    }


    /**
     * Returns 0 for an unknown tag, which is also the first row's id, so onItemSelected tests
     * containsKey first.
     */
    private int getIdForTag(Object tag) {
        int id = 0;
        if (tagToIdMap != null) {
            if (tagToIdMap.containsKey(tag)) {
                id = tagToIdMap.get(tag);
            }
        }
        return id;
    }

    /**
     * Finds the description registered with id value and loads that description's element, which
     * is element value itself. Example: {"Aisle": 2000} with value 2000 loads element 2000 and
     * appends its row. Nothing happens when value is not registered.
     */
    private void loadElementByValue(int value) {
        try {
            String key = findKeyByValue(value, false);
            if (key != null) {
                loadElement(labelToIdMap.get(key));
                if (currentElement != null) {
                    createCustomRow(currentElement.getLabel(), currentElement.getVarType());
                    labelToIdMap.put(currentElement.getDescription(), currentElement.getVardId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Binds the category list; the adapter is built once and reused on later calls.
     */
    private void initCategoryList() {
        try {
            baseCategoryLayout = (RelativeLayout) rootView
                    .findViewById(R.id.baseCategoryLayout);
            categoryList = (ExpandableListView) rootView
                    .findViewById(R.id.categoryList);
            categoryRows = categoryManager.getCategories();

            if (categoryAdapter == null) {
                categoryAdapter = new CategoryAdapter(getActivity(),
                        categoryRows);
            }
            categoryList.setDividerHeight(0);
            categoryList.setChildDivider(null);
            categoryList.setAdapter(categoryAdapter);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }


    /**
     * Starts a fresh horizontal row; createCustomRow fills it and adds it to the container.
     */
    private void createRowLayout() {
        try {
            rowLayout = new LinearLayout(getActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            rowLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.horizontal_layout_left_margin);
            rowLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.horizontal_layout_right_margin);
            rowLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.horizontal_layout_bottom_margin);
            rowLayout.setLayoutParams(rowLayoutParams);
            rowLayout.setOnClickListener(this);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }

    }

    /**
     * Creates the arrows for element 2400 (ids 99998 right, 99997 left) or 5100 (99996 right,
     * 99995 left); other elements get arrows without these ids, which onClick passes to its
     * default case.
     */
    private void createArrowButtons() {
        try {
            rightArrow = new ImageView(getActivity());
            leftArrow = new ImageView(getActivity());
            leftArrow.setImageResource(R.drawable.btn_icn_adjsut_left_arrow);
            leftArrow.setBackgroundResource(R.drawable.btn_line_item_adjust_bkgrnd);
            rightArrow.setImageResource(R.drawable.btn_icn_adjsut_right_arrow);
            rightArrow.setBackgroundResource(R.drawable.btn_line_item_adjust_bkgrnd);
            leftArrow.setEnabled(true);
            rightArrow.setEnabled(true);
            if (currentElement.getVardId() == 2400) {
                rightArrow.setId(99998);
                leftArrow.setId(99997);
            }
            if (currentElement.getVardId() == 5100) {
                rightArrow.setId(99996);
                leftArrow.setId(99995);
            }
            rightArrow.setOnClickListener(this);
            leftArrow.setOnClickListener(this);

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Finds the location views, creates both maps and disables OK and Clear before
     * initLocationScreen adds the first row; the maps must exist first because registerTag writes
     * to tagToIdMap.
     */
    private void initLocationViews() {
        try {
            baseLocationLayout = (RelativeLayout) rootView
                    .findViewById(R.id.baseLocationLayout);
            parent = (LinearLayout) rootView.findViewById(R.id.shelfParentView);
            locationScrollView = (ScrollView) rootView
                    .findViewById(R.id.shelfLocationScrollView);
            fontProvider = FontManager.getInstance(getActivity());
            okButton = (IRIButton) rootView
                    .findViewById(R.id.okButton);
            footerContainer = (LinearLayout) rootView
                    .findViewById(R.id.footerContainer);
            clearButton = (IRIButton) rootView
                    .findViewById(R.id.clearButton);

            labelToIdMap = new LinkedHashMap<String, Integer>();
            tagToIdMap = new LinkedHashMap<String, Integer>();

            //Disable submit button until valid selections have been made
            setButtonEnabled(okButton, false);

            setButtonEnabled(clearButton, false);

            okButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);

            //Section details are themed blue
            sectionTextView = (TextView) rootView
                    .findViewById(R.id.locationSectionTextViewDetails);
            sectionTextView.setTypeface(fontProvider.getRegularTypeface());
            sectionTextView.setTextColor(getResources().getColor(R.color.shelf_desc_color));
            //Shelf details are themed blue
            shelfTextView = (TextView) rootView
                    .findViewById(R.id.locationShelfTextViewDetails);
            shelfTextView.setTypeface(fontProvider.getRegularTypeface());
            shelfTextView.setTextColor(getResources().getColor(R.color.shelf_desc_color));

            sectionTitleView = (TextView) rootView
                    .findViewById(R.id.locationSectionTextView);
            shelfTitleView = (TextView) rootView
                    .findViewById(R.id.locationShelfTextView);
            sectionTitleView.setTypeface(fontProvider.getBoldTypeface());
            shelfTitleView.setTypeface(fontProvider.getBoldTypeface());
            // No popup value has been accepted yet.
            lastValue = -1;
            scanForm.rightButtonText = null;
            notifySettings(scanForm);
            initLocationScreen();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);

        }
    }

    /**
     * Copies element 1100's bounds for validateAndSetValue; a null element keeps the previous
     * bounds.
     */
    private void readLimits() {
        try {
            if (currentElement != null) {
                minValue = currentElement.min;
                maxValue = currentElement.max;
                softLimit = currentElement.softCheck;
                hardLimit = currentElement.hadCheck;
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }


    /**
     * The spinner takes the element's vardId as id and the row label as tag; saveSelection,
     * restoreSpinnerSelection and onItemSelected branch on that id, and the tag links it to
     * tagToIdMap.
     */
    private void createSpinner(ArrayList<String> spinnerList, final String id) {
        try {
            valueSpinner = new IRISpinner(getActivity());
            valueSpinner.setPrompt(getResources().getString(R.string.select_item));
            valueSpinner.setTag(id);
            if (currentElement != null) {
                valueSpinner.setId(currentElement.getVardId());
            }
            valueSpinner.setOnItemSelectedListener(this);
            valueSpinner.setBackgroundResource(R.drawable.spinner_background);
            setStringSpinnerAdapter(valueSpinner, spinnerList);
        } catch (Exception e) {
            Log.v("ShelfLocationcategory", e.getMessage());
        }
    }

    /**
     * Called once at creation; since locationTabSelected starts false, the location tab shows
     * first and the else branch applies only on a later call.
     */
    private void initTabs() {
        try {
            shelfLocationTab = (TextView) rootView
                    .findViewById(R.id.shelfLocationTextView);
            shelfCategoriesTextView = (TextView) rootView
                    .findViewById(R.id.shelfCategoriesTextView);
            locationTab = rootView.findViewById(R.id.shelfLocationTab);
            categoriesTab = rootView.findViewById(R.id.shelfCategoriesTab);
            fontProvider = FontManager.getInstance(getActivity());
            if (locationTabSelected == false) {

                locationTabSelected = true;
                locationTab.setVisibility(View.VISIBLE);
                categoriesTab.setVisibility(View.INVISIBLE);
                shelfLocationTab.setTypeface(fontProvider.getBoldTypeface());
                shelfCategoriesTextView.setTypeface(fontProvider.getRegularTypeface());
                baseLocationLayout.setVisibility(View.VISIBLE);
                baseCategoryLayout.setVisibility(View.INVISIBLE);
                scanForm.rightButtonText = null;
                hideActionBarButton();
            } else {
                locationTabSelected = false;
                locationTab.setVisibility(View.INVISIBLE);
                categoriesTab.setVisibility(View.VISIBLE);
                shelfLocationTab.setTypeface(fontProvider.getRegularTypeface());
                shelfCategoriesTextView.setTypeface(fontProvider.getBoldTypeface());
                baseLocationLayout.setVisibility(View.GONE);
                baseCategoryLayout.setVisibility(View.VISIBLE);
                categoryList.setAdapter(categoryAdapter);
            }
            shelfLocationTab.setOnClickListener(this);
            shelfCategoriesTextView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Binds the section and shelf plus and minus buttons; called each time sections load,
     * replacing the earlier listeners.
     */
    private void initIncrementButtons() {
        try {

            sectionIncrementBtn = (ImageView) rootView
                    .findViewById(R.id.locationSectionIncrementBtn);
            sectionDecrementBtn = (ImageView) rootView
                    .findViewById(R.id.locationSectionDecrementBtn);
            shelfIncrementBtn = (ImageView) rootView
                    .findViewById(R.id.locationShelfIncrementBtn);
            shelfDecrementBtn = (ImageView) rootView
                    .findViewById(R.id.locationShelfDecrementBtn);

            sectionIncrementBtn.setOnClickListener(this);
            sectionDecrementBtn.setOnClickListener(this);
            shelfIncrementBtn.setOnClickListener(this);
            shelfDecrementBtn.setOnClickListener(this);

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }

    }

    private boolean hasViewWithTag(Object tag) {
        View view = parent.findViewWithTag(tag);
        return view != null;
    }

    /**
     * Opens the shelf screen for shelf value, titled with the location path plus " > Section# "
     * and sectionNumber; SINGLE_TOP reuses the activity when it is already on top.
     */
    private void openShelfActivity(int value) {
        try {
            Intent intent = new Intent(getActivity(), IRIShelfActivity.class);
            String sectiontitle = new LocationFormatter().getPath();
            String shelfTitle = sectiontitle + " > Section# " + sectionNumber;
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("shelftitle", shelfTitle);
            intent.putExtra("sectiontitle", sectiontitle);
            intent.putExtra("SHELF_NUMBER", value);
            writeExtras(intent);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Does nothing when pos is false, which the section warning's No relies on.
     */
    private void openSectionActivity(boolean pos, int section_number) {
        Intent intent;
        intent = new Intent(getActivity(),
                IRIShelfSectionActivity.class);
        if (pos) {
            try {
                intent.putExtra("SECTION_NUMBER", section_number);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                writeExtras(intent);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        e.getMessage(), LogCategory.ERROR);
            }
        }
    }

    /**
     * Stores shelfNumber + 1 as the shelf in the layout state before starting the collection
     * screen.
     */
    private void openCollectionActivity() {
        try {
            String sectiontitle = new LocationFormatter().getPath();
            Intent intent = new Intent(getActivity(), IRIShelfCollectionActivity.class);
            intent.putExtra("sectiontitle", sectiontitle);
            writeExtras(intent);
            selection.setBackgroundIndex(shelfNumber + 1);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Back closes the activity only when checkPendingActions opened nothing.
     */
    @Override
    public void onLeftIconClicked() {
        try {
            boolean pending = checkPendingActions();
            if (!pending) {
                getActivity().finish();
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * One ToneGenerator at volume 100 is reused for every beep and released at destroy. Failures are ignored, so a missing
     * beep never blocks the dialog that follows.
     */
    public void playBeep() {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(
                        AudioManager.STREAM_SYSTEM, 100);
            }
            toneGenerator.startTone(88);
        } catch (Exception ex) {
        }
    }

    /**
     * Local broadcast, delivered only within this app's process.
     */
    public void sendCollectionCompletedBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(
                "com.cysania.collection.intent.COLLECTION_COMPLETED"));
    }

    /**
     * The header shows the back icon, the store name and address, and the task as "number - name".
     */
    @Override
    public void resetScanForm() {
        super.resetScanForm();
        scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        scanForm.height = 60;
        scanForm.line1Text = storeName;
        scanForm.line2Text = storeAddress;
        scanForm.line3Text = taskNumber + " - " + taskName;
    }

    /**
     * Inflates the layout and initializes in a fixed order: location views first, which also
     * builds the first row, then the category list, then the tabs, which need both base layouts.
     * Touches on the location area feed a swipe detector and are always consumed.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent,
                                  Bundle savedInstanceState) {
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                "Shelf Plus location selection screen launched", LogCategory.INFO);
        try {
            rootView = inflater.inflate(R.layout.shelf_location_category_layout,
                    null);
            initLocationViews();
            initCategoryList();
            initTabs();
            buildRequestParams();
            final GestureDetector detector = new GestureDetector(getActivity(), new SwipeListener(this, 6));
            baseLocationLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (detector != null) {
                        detector.onTouchEvent(event);
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
        return rootView;
    }

    /**
     * A null title shows nothing. The width comes from the calculator dimension, or the screen
     * width when that is not positive. When addIcon is in the upper half of the screen, the
     * popup shows at the bottom; otherwise it opens above addIcon, lifted by its own height. The
     * confirm listener is attached after showing.
     */
    protected void showPopup(String title, String msg, ImageView addIcon) { // create popup field
        if (title == null) {
            return;
        }
        try {
            TextView titlebar = new TextView(getActivity());
            titlebar.setText(title);
            popupData.title = title;
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            int screen_height = metrics.heightPixels;
            int max_x = (int) getResources().getDimension(R.dimen.calculator_popup_width);
            int screen_width = max_x <= 0 ? metrics.widthPixels
                    : max_x;
            popup = new CalculatorPopup(getActivity(), popupData, screen_width);

            DisplaySettings config = new DisplaySettings();
            popup.setSettings(config);
            popup.setTitle(title);
            popup.setResultText(msg);

            int viewLocation[] = new int[2];
            addIcon.getLocationOnScreen(viewLocation);
            int title_y = viewLocation[1];

            popup.getPopupWindow().setFocusable(true);
            if (title_y < (screen_height / 2)) {
                footerContainer.getHeight();
                popup.getPopupWindow().showAtLocation(addIcon, Gravity.BOTTOM, 0,
                        0);
            } else {
                int height = popup.getPopupWindow().getHeight();
                popup.getPopupWindow().showAsDropDown(addIcon,
                        0, -height);
            }

            popup.setListener(popupCallback);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "", e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Soft-limit warning for sections. Yes adds a step to currentStep, then steps the spinner when
     * flag is true or opens section pos; No opens nothing and disables OK. A touch outside does
     * not dismiss it.
     */
    public void showSectionWarning(int pos, boolean flag) {
        try {
            final int pos1 = pos;
            final boolean flag1 = flag;
            DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    currentStep++;
                    if (flag1) {
                        nextSection();
                    } else {
                        openSectionActivity(true, pos1);
                    }

                }
            };
            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openSectionActivity(false, 0);
                    setButtonEnabled(okButton, false);
                }
            };
            String msg = String.format(
                    getResources().getString(R.string.shelf_error_softcheck),
                    limits.getSoftCheck());
            Dialog promptDialog = showPromptDialog(
                    getResources().getString(R.string.shelf_section_title)
                            + getResources().getString(
                            R.string.shelf_warning_title), msg, yes, no,
                    null);
            promptDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Collapses every group in the category list.
     */
    public void collapseAllGroups() {
        int groupCount = categoryAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            categoryList.collapseGroup(i);
        }
    }

    /**
     * Soft-limit warning for a popup value. Yes accepts selectedCode at pos, counts the
     * confirmation in pendingCount and closes the popup; No only closes the popup.
     */
    public void showSpinnerSoftCheck(final int pos) {
        try {
            DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lastValue = Integer.parseInt(selectedCode);
                    populateFixedSpinner(spinnerValues, pos);
                    pendingCount++;
                    ImageView addIcon1 = addIcon;
                    popup.getPopupWindow().dismiss();
                }
            };
            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    popup.getPopupWindow().dismiss();
                }
            };
            String msg = String.format(getResources().getString(
                    R.string.shelf_error_softcheck), softLimit);
            Dialog promptDialog = showPromptDialog(getResources().getString(
                    R.string.shelf_warning_title), msg, yes, no, null);
            promptDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Soft-limit warning for the arrow rows: a true pos counts in selectedCount (row 2400), false
     * in totalCount (row 5100), and the spinner then steps forward; No does nothing.
     */
    public void showSoftCheckForSpinner(final boolean pos) {
        try {
            DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (pos) {
                        selectedCount++;
                    } else {
                        totalCount++;
                    }
                    nextSpinnerItem();
                }
            };
            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            String msg = String.format(getResources().getString(
                    R.string.shelf_error_softcheck), limits.getSoftCheck());
            Dialog promptDialog = showPromptDialog(getResources().getString(
                    R.string.shelf_warning_title), msg, yes, no, null);
            promptDialog.setCanceledOnTouchOutside(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    ex.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Expands every group in the category list; a failure is logged.
     */
    public void expandAllGroups() {
        try {
            int groupCount = categoryAdapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                categoryList.expandGroup(i);
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "", e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Resets the spacing fields, then copies each section setting that is not -1 into a field of
     * the shared layout state; the parameter shadows the field, so this.selection is the shared
     * state.
     */
    protected void applySectionSelection(ShelfCounters selection) {
        if (selection != null) {
            try {

                this.selection.resetSpacing();
                if (selection.getSelectedIndex() != -1)
                    this.selection.setPaddingBottom(selection.getSelectedIndex());
                if (selection.getFocusIndex() != -1)
                    this.selection.setMarginLeft(selection.getFocusIndex());
                if (selection.getPageIndex() != -1)
                    this.selection.setMarginTop(selection.getPageIndex());
                if (selection.getItemCount() != -1)
                    this.selection.setMarginBottom(selection.getItemCount());
                if (selection.getMode() != -1)
                    this.selection.setFontSize(selection.getMode());
                if (selection.getGroupId() != -1)
                    this.selection.setBorderWidth(selection.getGroupId());
                if (selection.getRowCount() != -1)
                    this.selection.setBorderStyle(selection.getRowCount());
                if (selection.getColumnCount() != -1)
                    this.selection.setFontWeight(selection.getColumnCount());
                if (selection.getStartOffset() != -1)
                    this.selection.setPaddingTop(selection.getStartOffset());
                if (selection.getStatus() != -1)
                    this.selection.setTextAlign(selection.getStatus());
                if (selection.getSortOrder() != -1)
                    this.selection.setLineHeight(selection.getSortOrder());
                if (selection.getLevel() != -1)
                    this.selection.setLetterSpacing(selection.getLevel());
                if (selection.getMaxValue() != -1)
                    this.selection.setZIndex(selection.getMaxValue());
                if (selection.getMinValue() != -1)
                    this.selection.setOpacity(selection.getMinValue());
                if (selection.getFlags() != -1)
                    this.selection.setColorIndex(selection.getFlags());

            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        e.getMessage(), LogCategory.ERROR);

            }
        }
    }


    /**
     * Decides whether leaving has to wait. A forced refresh flag is consumed once and opens the
     * timesheet. Otherwise, when items have been collected, a pending QC or a failed QC shows a
     * confirm dialog; QC pending is dropped first when no category is selected. Returns true when
     * something was opened.
     */
    public boolean checkPendingActions() {
        boolean pending = false;
        try {
            buildRequestParams();
            if (CategoryManager.forceRefresh) {
                CategoryManager.forceRefresh = false;
                openTimesheet();
                pending = true;
            } else if (dataService.getCollectedCount(getActivity(), requestParams) != 0) {
                if (!CategoryManager.hasSelection) {
                    CategoryManager.qcPending = false;
                }
                if (CategoryManager.qcPending) {
                    showConfirmDialog(R.string.qualitycheck,
                            R.string.perform_qc_msg);
                    pending = true;
                } else if (CategoryManager.qcFailed) {
                    showConfirmDialog(R.string.collection_signoff_title,
                            R.string.perform_signoff_msg);
                    pending = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "", e.getMessage(), LogCategory.ERROR);
        }
        return pending;
    }

    /**
     * Routes clicks by view id: the two tabs, OK, Clear, the arrows of rows 2400 and 5100, the
     * popup icon, and the section and shelf plus and minus buttons. Any exception is swallowed.
     */
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.shelfCategoriesTextView:
                    locationTabSelected = false;
                    locationTab.setVisibility(View.INVISIBLE);
                    categoriesTab.setVisibility(View.VISIBLE);
                    shelfLocationTab.setTypeface(fontProvider.getRegularTypeface());
                    shelfCategoriesTextView.setTypeface(fontProvider.getBoldTypeface());
                    baseLocationLayout.setVisibility(View.GONE);
                    baseCategoryLayout.setVisibility(View.VISIBLE);
                    // Categories load in the background; the expand and collapse button is enabled
                    // from the category state and starts as expand-all.
                    new LoadCategoriesTask(getActivity()).execute((Void[]) null);
                    scanForm.expandCollapseEnabled = categoryManager.hasExpandedItems();
                    setActionBarButton(R.drawable.action_bar_icn_expand_all);
                    break;
                case R.id.shelfLocationTextView:
                    locationTabSelected = true;
                    locationTab.setVisibility(View.VISIBLE);
                    categoriesTab.setVisibility(View.INVISIBLE);
                    shelfLocationTab.setTypeface(fontProvider.getBoldTypeface());
                    shelfCategoriesTextView.setTypeface(fontProvider.getRegularTypeface());
                    baseLocationLayout.setVisibility(View.VISIBLE);
                    baseCategoryLayout.setVisibility(View.INVISIBLE);
                    hideActionBarButton();
                    break;
                case R.id.okButton:
                    // With sections ready, OK opens collection for the current location; otherwise
                    // it commits the choices, clears spacing and size hints, and creates a new
                    // section through checkSectionCount.
                    if (collectionReady) {
                        String sectiontitle = new LocationFormatter().getPath();
                        Intent gotoShelfCollection = new Intent(getActivity(),
                                IRIShelfCollectionActivity.class);
                        gotoShelfCollection.putExtra("sectiontitle", sectiontitle);
                        gotoShelfCollection.putExtra("LOCATION", true);
                        writeExtras(gotoShelfCollection);
                        startActivity(gotoShelfCollection);
                    } else {
                        commitSelections();
                        selection.resetSpacing();
                        selection.resetSizeHints();
                        currentStep = 1;
                        checkSectionCount();
                    }
                    break;
                // Clear discards every row and choice, resets the shared layout state and rebuilds
                // from element 100; when the reloaded element id is 200, OK and Clear go disabled
                // again.
                case R.id.clearButton:
                    clearState();
                    removeAllRows();
                    resetSelectionState();
                    setLocationVisibility(false);
                    selection.reset();
                    initLocationScreen();
                    if (currentElement.getVardId() == 200) {
                        setButtonEnabled(okButton, false);
                        setButtonEnabled(clearButton, false);
                    }
                    break;
                // Left arrows step the arrow spinner back over a list rebuilt from the stored
                // aisles; at position 0 nothing changes.
                case 99995:
                case 99997:
                    try {
                        spinnerItems.clear();
                        for (int i = 0; i < shelfList.size(); i++) {
                            spinnerItems.add(shelfList.get(i).toString());
                        }
                        if (selectedIndex > 0) {
                            populateStringSpinner(spinnerItems, --selectedIndex);
                        }

                    } catch (Exception e) {
                        Log.v("ShelfLocationCategoryFragment", e.getMessage());
                    }
                    break;
                case 99996:
                case 99998:
                    try {
                        // With stored aisles the step is limit-checked; with none the only value
                        // is "1" and the right arrow is grayed out and disabled.
                        if (shelfList.size() > 0) {
                            handleIncrement(v);
                        } else {
                            spinnerItems.clear();
                            spinnerItems.add(String.valueOf(1));
                            populateStringSpinner(spinnerItems, 0);
                            rightArrow.setEnabled(false);
                            rightArrow.setImageDrawable(tintDrawableGray(getActivity().getResources().getDrawable(
                                    R.drawable.btn_icn_adjsut_right_arrow)));
                        }
                        leftArrow.setEnabled(true);
                    } catch (Exception e) {
                        Log.v("ShelfLocationCategoryFragment", e.getMessage());
                    }
                    break;
                case 99999:
                    // Popup icon: opens the calculator titled with element 1100's label, prefilled
                    // with the current numeric choice when there is one.
                    if ((currentElement != null) && (currentElement.getVardId() == 1100)) {
                        currentLabel = currentElement.getLabel();
                    }
                    String popupMessage = spinnerChoice != -1 ? String.valueOf(spinnerChoice) : null;
                    showPopup(currentLabel, popupMessage, addIcon);
                    break;
                case R.id.locationSectionIncrementBtn:
                    if (sectionItems.size() > 0) {
                        // The code expects section numbers 1..n, so a last number other than the
                        // count means gaps. Example: [1,2,4] ends in 4 with 3 items, so the
                        // reorder warning lists the computeMissingIndices result. Without gaps,
                        // plus at the last section runs the limit check and elsewhere steps
                        // forward.
                        if (sectionItems.get(sectionItems.size() - 1).intValue() != sectionItems.size()) {
                            reorderList = computeMissingIndices(sectionItems);
                            LocationFormatter formatter = new LocationFormatter();
                            String str = formatter.getPath();
                            // The location path is split at ">" and its last and first parts fill
                            // the message.
                            String formattedSection[] = str.split(">");
                            DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title,
                                    String.format(getResources().getString(R.string.sections_reorder_msg),
                                            Arrays.toString(reorderList.toArray()),
                                            formattedSection[formattedSection.length - 1], formattedSection[0]),
                                    sectionReorderListener, null);
                        } else if (sectionIndex + 1 == sectionItems.size()) {
                            advanceSectionOrShowError();
                        } else {
                            nextSection();
                        }
                    }
                    break;
                case R.id.locationSectionDecrementBtn:
                    try {
                        // Minus shows the same gap warning before stepping back; at position 0
                        // nothing changes.
                        if (sectionItems.size() > 0 && sectionItems.get(sectionItems.size() - 1).intValue()
                                != sectionItems.size()) {
                            reorderList = computeMissingIndices(sectionItems);
                            LocationFormatter formatter = new LocationFormatter();
                            String str = formatter.getPath();
                            String formattedSection[] = str.split(">");
                            DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title,
                                    String.format(getResources().getString(R.string.sections_reorder_msg),
                                            Arrays.toString(reorderList.toArray()),
                                            formattedSection[formattedSection.length - 1], formattedSection[0]),
                                    sectionReorderListener, null);
                        } else if (sectionIndex > 0) {
                            selectSpinnerItem(sectionSpinner, sectionItems, --sectionIndex);
                        }

                    } catch (Exception e) {
                        Log.v("ShelfLocationCategoryFragment", e.getMessage());
                    }
                    break;
                case R.id.locationShelfIncrementBtn:
                    try {
                        if (shelfItems.size() > 0) {
                            // Shelf plus follows the section rules with the shelf list, the shelf
                            // reorder message, which also shows the stored section number, and
                            // element 20000's limits.
                            if (shelfItems.get(shelfItems.size() - 1).intValue() != shelfItems.size()) {
                                reorderList = computeMissingIndices(shelfItems);
                                LocationFormatter formatter = new LocationFormatter();
                                String str = formatter.getPath();
                                String formattedSection[] = str.split(">");
                                DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title,
                                        String.format(getResources().getString(R.string.shelf_reorder_msg),
                                                Arrays.toString(reorderList.toArray()), selection.getPaddingTop(),
                                                formattedSection[formattedSection.length - 1], formattedSection[0]),
                                        shelfReorderListener, null);
                            } else if (shelfIndex + 1 == shelfItems.size()) {
                                advanceToShelf(true, null);
                            } else {
                                nextShelf();
                            }
                        }

                    } catch (Exception e) {
                        Log.v("ShelfLocationCategoryFragment", e.getMessage());
                    }
                    break;
                case R.id.locationShelfDecrementBtn:
                    try {
                        // Shelf minus mirrors section minus over the shelf list.
                        if (shelfItems.size() > 0 && shelfItems.get(shelfItems.size() - 1).intValue()
                                != shelfItems.size()) {
                            reorderList = computeMissingIndices(shelfItems);
                            LocationFormatter formatter = new LocationFormatter();
                            String str = formatter.getPath();
                            String formattedSection[] = str.split(">");
                            DialogHelper.showOkDialogMixed(getActivity(), R.string.shelf_warning_title,
                                    String.format(getResources().getString(R.string.shelf_reorder_msg),
                                            Arrays.toString(reorderList.toArray()), selection.getPaddingTop(),
                                            formattedSection[formattedSection.length - 1], formattedSection[0]),
                                    shelfReorderListener, null);
                        } else if (shelfIndex > 0) {
                            selectSpinnerItem(shelfSpinner, shelfItems, --shelfIndex);
                        }

                    } catch (Exception e) {
                        Log.v("ShelfLocationCategoryFragment", e.getMessage());
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts CreateIndexTask and installs the popup callback, which records the returned handle
     * and text and then validates the text as an integer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            try {
                new CreateIndexTask().execute();
            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        "Shelf Plus  task create index failed!! ", LogCategory.ERROR);
                Toast.makeText(getActivity(), R.string.task_launch_error, Toast.LENGTH_LONG).show();
            }


            popupCallback = new CalculatorPopup.InputConfirmListener() {
                @Override
                public void onResult(Object handle,
                                      String choice) {
                    popupData = (PageInfo) handle;
                    selectedCode = choice;
                    validateAndSetValue(Integer.parseInt(choice));
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Dismisses any dialog and releases the tone generator before clearing row bookkeeping; any
     * failure is ignored.
     */
    @Override
    public void onDestroy() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            super.onDestroy();
            clearState();
        } catch (Exception e) {

        }
    }

    /**
     * Advances the row chain after a spinner pick. A pick in an earlier row removes the rows after
     * it and hides sections and shelves. Numeric rows record the number and descriptive rows map
     * their text to the next element; either way the next row is appended. At the chain end the
     * choices are committed and sections load.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        try {
            if (parent.getSelectedItem() == null) {
                return;
            }
            // Rows get ids 0, 1, 2 and so on in order, so ids above this spinner's row belong to
            // later rows. Example: rows 0..3 and a pick in row 1 remove rows 2 and 3.
            if (tagToIdMap.containsKey(parent.getTag())) {
                int spinnerId = getIdForTag(parent.getTag());
                String tag = findKeyByValue(spinnerId, true);
                int childCount = this.parent.getChildCount();
                if (hasViewWithTag(tag)) {
                    for (int i = spinnerId + 1; i < childCount; i++) {
                        String valueSpinnerTag = findKeyByValue(i,
                                true);
                        removeSelectionView(valueSpinnerTag);
                    }
                    setSectionVisibility(false);
                    setShelfVisibility(false);
                }
            }
            if (valueList.size() >= 0) {
                // Numeric rows: the popup value, element 1100, 2400 or 5100. A nonzero number
                // becomes the shelf and spinner choice; arrow rows use position + 1 for the shelf
                // choice instead.
                if ((parent.getSelectedItem().equals(selectedCode))
                        || (parent.getId() == 1100)
                        || (parent.getSelectedItem().equals(pendingValue))
                        || (parent.getId() == 2400) || (parent.getId() == 5100)) {
                    spinnerChoice = -1;
                    if (Integer.parseInt((String) parent.getSelectedItem()) != 0) {
                        shelfChoice = Integer.parseInt((String) parent
                                .getSelectedItem());
                        spinnerChoice = shelfChoice;
                    }
                    if ((parent.getId() == 2400)
                            || (parent.getId() == 5100)) {
                        selectedIndex = parent.getSelectedItemPosition();
                        shelfChoice = selectedIndex + 1;
                    }
                    // The next element is looked up by the current element's label in
                    // labelToIdMap; when that fails, the spinner's own id is resolved through
                    // loadElementByValue.
                    if (currentElement != null
                            && (labelToIdMap != null && labelToIdMap
                            .containsKey(currentElement.getLabel()))) {
                        int spinnerId = labelToIdMap
                                .get(currentElement.getLabel());
                        saveSelection(parent, spinnerId);
                        loadElement(spinnerId);
                        if (currentElement != null) {
                            createCustomRow(
                                    currentElement.getLabel(),
                                    currentElement.getVarType());
                            labelToIdMap.put(currentElement.getDescription(),
                                    currentElement.getVardId());
                        } else {
                            loadElementByValue(parent.getId());
                        }
                    } else {

                        loadElementByValue(parent.getId());
                    }
                }
                // A pick on element 200 leaves no numeric value to prefill the popup.
                if (parent.getId() == 200) {
                    spinnerChoice = -1;
                }

                // Descriptive rows: the picked text names a child element, which is stored in the
                // layout state, loaded and appended, and Clear becomes available. Element 1100's
                // bounds are read here for later popup checks.
                if (labelToIdMap != null
                        && labelToIdMap.containsKey(parent.getSelectedItem())) {
                    int spinnerId = labelToIdMap.get(parent.getSelectedItem());
                    saveSelection(parent, spinnerId);
                    loadElement(spinnerId);
                    setButtonEnabled(clearButton, true);
                    if (currentElement != null) {
                        createCustomRow(
                                currentElement.getLabel(),
                                currentElement.getVarType());
                        labelToIdMap.put(currentElement.getDescription(),
                                currentElement.getVardId());
                    }
                    if ((currentElement != null) && (currentElement.getVardId() == 1100)) {
                        readLimits();
                    }
                }
            }
            // Chain end. With no sections, collectionReady is false and OK creates one. With
            // sections, they show with plus and minus enabled and, on replay or restore, the
            // stored section is selected at its number minus one.
            if ((currentElement == null) || (currentElement.getVardId() == 0)) {
                commitSelections();
                if (!loadSectionData()) {
                    collectionReady = false;
                    setButtonEnabled(okButton, true);
                    updateLocation = false;
                } else {
                    setButtonEnabled(okButton, false);
                    collectionReady = true;
                    initIncrementButtons();
                    setSectionVisibility(true);

                    if (updateLocation || restoreSelection) {
                        selectSpinnerItem(sectionSpinner,
                                sectionItems, (selection
                                        .getPaddingTop() - 1));
                    } else {
                        sectionIndex = -1;
                    }
                }
                restoreSelection = false;
            } else {
                // Mid-chain: the new spinner may open by itself and OK stays disabled.
                openSpinnerIfNeeded();
                setButtonEnabled(okButton, false);
            }
            styleSelectedItem(parent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }


    /**
     * Brings the screen up to date on return. New aisles refill the matching numeric row and
     * select the last one, new or stored sections reload the section spinner, and a flagged
     * section pick resets the whole screen. Status is then refreshed by CollectionStatusTask.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (selection.getAnchorColumn() != -1 && !updateLocation) {
                ArrayList<Integer> aisles = new ArrayList<Integer>();
                ArrayList<String> spinnerRows = new ArrayList<String>();
                buildRequestParams();
                aisles = dataService.getAisles(
                        getActivity().getApplicationContext(), requestParams, selection);
                // More aisles than before means one was added while hidden; restoreSelection keeps
                // spinners from popping open while the last aisle is selected.
                if (shelfList != null && aisles.size() > shelfList.size()) {
                    restoreSelection = true;
                    for (int i = 0; i < aisles.size(); i++) {
                        spinnerRows.add(aisles.get(i).toString());
                    }
                    shelfList = aisles;
                    int pos = aisles.size() - 1;
                    IRISpinner spinner = null;
                    // The spinner is picked by the stored location type: 5000 uses spinner
                    // 5100, 1000 uses 1100 and 2000 uses 2400. Other values leave the list on
                    // screen unchanged.
                    if (selection.getAnchorRow() == 5000) {
                        rightArrow.setEnabled(true);
                        rightArrow.setImageResource(R.drawable.btn_icn_adjsut_right_arrow);
                        spinner = (IRISpinner) parent.findViewById(5100);
                    } else if (selection.getAnchorRow() == 1000) {
                        spinner = (IRISpinner) parent
                                .findViewById(1100);
                    } else if (selection.getAnchorRow() == 2000) {
                        rightArrow.setEnabled(true);
                        rightArrow.setImageResource(R.drawable.btn_icn_adjsut_right_arrow);
                        spinner = (IRISpinner) parent
                                .findViewById(2400);
                    }
                    if (spinner != null) {
                        setStringSpinnerAdapter(spinner, spinnerRows);
                        selectStringSpinnerItem(spinner, spinnerRows, pos);
                    }
                }

                if (valueList != null && valueList.size() > 0 && selection.getPaddingRight() != -1) {
                    // The last case-insensitive match wins; without a match restorePosition keeps
                    // its old value.
                    for (int i = 0; i < valueList.size(); i++) {
                        String valKey = repository.getTaskById(selection.getPaddingRight()).description;
                        if (valKey.equalsIgnoreCase(valueList.get(i))) {
                            restorePosition = i;
                        }
                    }
                }
            }
            // A section was picked but none is stored: the section count is stored as the section
            // number.
            if (selection.getPaddingTop() == -1 && sectionNumber != 0) {
                ArrayList<Integer> sections = dataService
                        .getSections(getActivity().getApplicationContext(), requestParams, selection);
                selection.setPaddingTop(sections.size());
            }

            // A stored span-columns pick on row 3000 reloads sections and returns early, skipping
            // the later steps and the status task.
            if (valueSpinner != null && valueSpinner.getId() == 3000 && selection.getSpanColumns() != -1 && !updateLocation) {
                isRefreshing = true;
                boolean secAdapter = loadSectionData();
                if (secAdapter) {
                    collectionReady = true;
                    initIncrementButtons();
                    setSectionVisibility(true);
                    selectSpinnerItem(sectionSpinner,
                            sectionItems, (selection
                                    .getPaddingTop() - 1));
                    isRefreshing = false;
                    return;
                }
            }
            // A stored section number above the current one means a section was added; sections
            // reload and it is selected.
            if (sectionNumber != 0 && selection.getPaddingTop() > sectionNumber && !updateLocation
                    && !restoreSelection) {
                isRefreshing = true;
                boolean hasSections = loadSectionData();
                if (hasSections) {
                    initIncrementButtons();
                    collectionReady = true;
                    setSectionVisibility(true);
                    selectSpinnerItem(sectionSpinner,
                            sectionItems, (selection
                                    .getPaddingTop() - 1));
                    isRefreshing = false;
                }
            }
            shelfNumber = selection.getBackgroundIndex();
            // When the inherited sectionSelected flag is set, it is cleared and the screen resets
            // the same way Clear does.
            if (sectionSelected == true) {
                sectionSelected = false;
                clearState();
                removeAllRows();
                resetSelectionState();
                setLocationVisibility(false);
                selection.reset();
                initLocationScreen();
                if (currentElement.getVardId() == 200) {
                    setButtonEnabled(okButton, false);
                    setButtonEnabled(clearButton, false);
                }
            }

            new CollectionStatusTask().execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                    e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Replay mode comes only from this extra and defaults to false.
     */
    @Override
    public void readExtras(Intent extras) {
        super.readExtras(extras);
        updateLocation = extras.getBooleanExtra("updatelocation", false);
    }

    /**
     * Toggles between expand-all and collapse-all. setActionBarButton arms the opposite flag
     * before the current one clears, so presses alternate. Nothing happens unless expand and
     * collapse are enabled.
     */
    @Override
    public void onRightButtonClicked() {
        try {
            if (scanForm.expandCollapseEnabled) {
                if (expandAllPending) {
                    setActionBarButton(R.drawable.action_bar_icn_collapse_all);
                    expandAllGroups();
                    expandAllPending = false;
                } else if (collapseAllPending) {
                    setActionBarButton(R.drawable.action_bar_icn_expand_all);
                    collapseAllGroups();
                    collapseAllPending = false;
                }
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "", e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Opens quality check with the task extras.
     */
    public void openQualityCheck() {
        try {
            Intent intent = new Intent(getActivity(), IRIShelfQualityCheckActivity.class);
            writeExtras(intent);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "", e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Opens the in-store timesheet home when the employee's count is 1, otherwise the timesheet
     * screen with the task extras; the completion broadcast is sent in both cases.
     */
    public void openTimesheet() {
        Intent tsScreenIntent = new Intent(getActivity(), IRITimesheetActivity.class);
        tsScreenIntent.putExtra("mVendor", "mVendor");
        tsScreenIntent.putExtra("WeekNumber", weekNumber);
        tsScreenIntent.putExtra("TaskType", taskType);
        tsScreenIntent.putExtra("StoreNumber", storeNumber);
        tsScreenIntent.putExtra("TaskNumber", taskNumber);
        tsScreenIntent.putExtra("fromTask", true);
        int weekCount = TimeSheetManager.getInstance().getCountForEmployee(getActivity(), requestParams);
        if (weekCount == 1) {
            startActivity(new Intent(getActivity(),
                    InStoreTimesheetHomeActivity.class));
        } else {
            getActivity().startActivity(tsScreenIntent);
        }
        sendCollectionCompletedBroadcast();
    }

    /**
     * Runs queryRecord for the task off the main thread; errors are only printed.
     */
    public class CreateIndexTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                dataService.queryRecord(getActivity(), taskNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }
    }

    /**
     * Reloads categories off the main thread behind a cancelable progress dialog. A pending shelf
     * items report is applied once first, then recollect and QC states are refreshed for every
     * category. Errors are ignored and the result is always true.
     */
    public class LoadCategoriesTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progress;
        /**
         * Captured when the task is constructed and used for the progress dialog.
         */
        private Context context = getActivity();

        public LoadCategoriesTask(Activity activity) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                if (reportPending) {
                    reportPending = false;
                    updateShelfItems(pendingItems);
                }
                categoryRows = categoryManager.getCategories();
                for (int i = 0; i < categoryRows.size(); i++) {
                    categoryManager.updateRecollectStatus(i, getActivity(), requestParams);
                    categoryManager.updateRecollect(i, getActivity(), requestParams);
                }
                categoryManager.updateQcStatus();
            } catch (Exception e) {

            }
            return Boolean.TRUE;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // Shows the new categories with every group collapsed, then closes the progress
                // dialog.
                categoryAdapter.setCategories(categoryRows);
                collapseAllGroups();
                categoryAdapter.notifyDataSetChanged();
                progress.dismiss();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progress = new ProgressDialog(context);
                progress.setMessage(getResources().getString(R.string.shelf_quality_check_progress_msg));
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                progress.show();
            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusLocationSelection",
                        e.getMessage(), LogCategory.ERROR);
            }
        }
    }


}

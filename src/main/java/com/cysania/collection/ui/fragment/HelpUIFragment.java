/*
 * Hosts a four-tab help screen in which tapping one of four labels shows the matching panel, hides
 * the other three and swaps a new child fragment into the shared helpFragmentLayout container. The
 * typefaces used by every label are fetched in onCreate and read in createContentView, so the view
 * relies on onCreate having run first. The week number read from the launching intent in onCreate
 * is handed to the task tab's fragment when that tab is opened. The task and video child fragments
 * are kept in fields so collapseFragmentActions can collapse their search boxes on every tab
 * change. When the fragment is destroyed, the help files are deleted through HelpManager.
 */
package com.cysania.collection.ui.fragment;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.CategoryManager;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.help.HelpManager;

import java.util.ArrayList;

/**
 * The UI Fragment which hosts the help content
 * in four panels to display respective pages [General, CollectionType, Task, Video]
 *
 */
public class HelpUIFragment extends ScreenFragment {

    // generic help file resolved for the code "0000"
    public static String helpCode;

    /**
     * Each tab click leaves exactly one panel VISIBLE and the other three INVISIBLE, and the click
     * handlers use that panel's isShown() to skip re-tapping the current tab.
     */
    private View generalPanel, collectionTypePanel, taskPanel, videoPanel;
    /**
     * The bold typeface marks the selected tab's label, and all other labels get the regular
     * typeface.
     */
    private TextView generalLabel, collectionTypeLabel, taskLabel, videoLabel;

    // to specify the week (task) for which help content has to be displayed
    public int weekNumber = 0;

    private FontManager typefaces;
    /**
     * Both stay null until their tab is first opened, so collapseFragmentActions null-checks them;
     * each later opening of the tab replaces the stored instance.
     */
    private CustomTaskFragment taskFragment;
    private CustomVideoFragment videoFragment;
    private Context context;
    /**
     * Obtained in createContentView and used by all four click handlers to hide the soft keyboard
     * before switching tabs.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Returns true without adding any ids to itemIds.
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> itemIds) {
        return true;
    }

    /**
     * This collapses the action views of the Task and Video tabs
     */
    public void collapseFragmentActions(){
        // The fields keep their last instance after another tab replaces it, so this collapses
        // every search box created so far, whether or not its tab is currently shown.
        if(taskFragment != null){
            taskFragment.searchBox.onActionViewCollapsed();
        }
        if(videoFragment != null){
            videoFragment.searchBox.onActionViewCollapsed();
        }
    }

    /**
     * @param container This will be used to inflate the according layout
     * @param inflater This will be used to access the layout xml
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resolved again on each view creation and stored in the static field, so every instance
        // of this class shares the latest value.
        helpCode = HelpManager.getInstance().getGenericHelpFile("0000");

        // Inflate the layout to be shown in this Fragment.
        final View v = inflater.inflate(R.layout.activity_help_main, container, false);

        generalLabel = (TextView) v.findViewById(R.id.helpGeneral);
        // Only the general label is bolded here, marking it as the starting tab; the other labels
        // keep whatever typeface the layout gives them.
        generalLabel.setTypeface(typefaces.getBoldTypeface());
        collectionTypeLabel = (TextView) v.findViewById(R.id.helpCollectionType);
        taskLabel = (TextView) v.findViewById(R.id.helpTask);
        videoLabel = (TextView) v.findViewById(R.id.helpVideo);
        generalPanel = v.findViewById(R.id.helpTab1);
        collectionTypePanel = v.findViewById(R.id.helpTab2);
        taskPanel = v.findViewById(R.id.helpTab3);
        videoPanel = v.findViewById(R.id.helpTab4);
        // getActivity() must be non-null at this point, because the fragment is attached while its
        // view is being built.
        inputMethodManager=(InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        generalLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler can fire when the fragment is detached, when the window is gone or
                // when nothing holds focus, so each of those cases is checked before asking for a
                // window token.
                if(getActivity() != null){
                    if(getActivity().getWindow() != null){
                        if(getActivity().getWindow().getCurrentFocus() != null)
                        {
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus()
                                    .getWindowToken(), 0);
                        }
                    }
                }
                // The id test always holds for this label's own listener; the isShown() test makes
                // a tap on the already visible General tab do nothing, so its fragment is not
                // rebuilt.
                if (view.getId() == R.id.helpGeneral
                        && !generalPanel.isShown()) {
                    // set the general Tab as selected
                    generalLabel.setTypeface(typefaces.getBoldTypeface());
                    collectionTypeLabel.setTypeface(typefaces.getRegularTypeface());
                    taskLabel.setTypeface(typefaces.getRegularTypeface());
                    videoLabel.setTypeface(typefaces.getRegularTypeface());
                    generalPanel.setVisibility(View.VISIBLE);
                    collectionTypePanel.setVisibility(View.INVISIBLE);
                    taskPanel.setVisibility(View.INVISIBLE);
                    videoPanel.setVisibility(View.INVISIBLE);
                    // The search boxes are collapsed on every tab switch, including the switch
                    // away from the task or video tab.
                    collapseFragmentActions();

                    //show the respective fragment
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // A fresh fragment is built on each switch, and the previous instance is
                    // dropped by the replace below.
                    CustomGeneralFragment customGeneralFragment = new CustomGeneralFragment(getActivity());
                    ((RelativeLayout) v.findViewById(R.id.helpFragmentLayout)).removeAllViews();
                    // replace removes any fragment already added to the container and then adds
                    // the new one; the removeAllViews call above clears leftover views first.
                    transaction.replace(R.id.helpFragmentLayout, customGeneralFragment);
                    // commit only schedules the transaction, so the new fragment appears when the
                    // fragment manager next runs pending transactions.
                    transaction.commit();
                }
            }
        });

        collectionTypeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null){
                    if(getActivity().getWindow() != null){
                        if(getActivity().getWindow().getCurrentFocus() != null)
                        {
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus()
                                    .getWindowToken(), 0);
                        }
                    }
                }
                // This follows the same pattern as the General tab, but targets the
                // collection-type panel and fragment.
                if (view.getId() == R.id.helpCollectionType
                        && !collectionTypePanel.isShown()) {
                    collectionTypeLabel.setTypeface(typefaces.getBoldTypeface());
                    taskLabel.setTypeface(typefaces.getRegularTypeface());
                    videoLabel.setTypeface(typefaces.getRegularTypeface());
                    generalLabel.setTypeface(typefaces.getRegularTypeface());
                    collectionTypePanel.setVisibility(View.VISIBLE);
                    taskPanel.setVisibility(View.INVISIBLE);
                    videoPanel.setVisibility(View.INVISIBLE);
                    generalPanel.setVisibility(View.INVISIBLE);
                    collapseFragmentActions();

                    //show the respective fragment
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    CustomCollectionTypeFragment customCollectionFragment = new CustomCollectionTypeFragment(getActivity());
                    ((RelativeLayout) v.findViewById(R.id.helpFragmentLayout)).removeAllViews();
                    transaction.replace(R.id.helpFragmentLayout, customCollectionFragment);
                    transaction.commit();
                }
            }
        });

        taskLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null){
                    if(getActivity().getWindow() != null){
                        if(getActivity().getWindow().getCurrentFocus() != null)
                        {
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus()
                                    .getWindowToken(), 0);
                        }
                    }
                }
                // The Task tab is the only one whose fragment gets extra state, namely the
                // weekNumber read in onCreate.
                if (view.getId() == R.id.helpTask
                        && !taskPanel.isShown()) {
                    taskLabel.setTypeface(typefaces.getBoldTypeface());
                    videoLabel.setTypeface(typefaces.getRegularTypeface());
                    generalLabel.setTypeface(typefaces.getRegularTypeface());
                    collectionTypeLabel.setTypeface(typefaces.getRegularTypeface());
                    taskPanel.setVisibility(View.VISIBLE);
                    videoPanel.setVisibility(View.INVISIBLE);
                    generalPanel.setVisibility(View.INVISIBLE);
                    collectionTypePanel.setVisibility(View.INVISIBLE);
                    collapseFragmentActions();

                    //show the respective fragment
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The instance is stored in the field so collapseFragmentActions can later
                    // reach its search box.
                    taskFragment = new CustomTaskFragment(getActivity(), weekNumber);
                    ((RelativeLayout) v.findViewById(R.id.helpFragmentLayout)).removeAllViews();
                    transaction.replace(R.id.helpFragmentLayout, taskFragment);
                    transaction.commit();
                }
            }
        });

        videoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null){
                    if(getActivity().getWindow() != null){
                        if(getActivity().getWindow().getCurrentFocus() != null)
                        {
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus()
                                    .getWindowToken(), 0);
                        }
                    }
                }
                if (view.getId() == R.id.helpVideo
                        && !videoPanel.isShown()) {
                    videoLabel.setTypeface(typefaces.getBoldTypeface());
                    generalLabel.setTypeface(typefaces.getRegularTypeface());
                    collectionTypeLabel.setTypeface(typefaces.getRegularTypeface());
                    taskLabel.setTypeface(typefaces.getRegularTypeface());
                    videoPanel.setVisibility(View.VISIBLE);
                    generalPanel.setVisibility(View.INVISIBLE);
                    collectionTypePanel.setVisibility(View.INVISIBLE);
                    taskPanel.setVisibility(View.INVISIBLE);
                    collapseFragmentActions();

                    //show the respective fragment
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The instance is stored for the same reason as taskFragment, so its search
                    // box can be collapsed on later tab switches.
                    videoFragment = new CustomVideoFragment(getActivity());
                    ((RelativeLayout) v.findViewById(R.id.helpFragmentLayout)).removeAllViews();
                    transaction.replace(R.id.helpFragmentLayout, videoFragment);
                    transaction.commit();
                }
            }
        });

        // scanForm is handed over only after all four listeners are wired.
        notifySettings(scanForm);

        return v;
    }

    @Override
    public void resetScanForm() {
        // The base state is reset first. Then the title and back-arrow icon are applied on top
        // of it.
        super.resetScanForm();
        // The title comes from string resources, so the activity must be attached when this runs.
        this.scanForm.line1Text = this.getActivity().getResources().getString(R.string.help_action_bar_title);
        this.scanForm.leftImageResId = R.drawable.back_arrow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        typefaces = FontManager.getInstance(context);
        // getIntExtra returns 0 when the launching intent has no "WeekNumber" extra, which matches
        // the field's initial value.
        weekNumber = this.getActivity().getIntent().getIntExtra("WeekNumber", 0);
        onStateChanged(weekNumber);

        // This sets a shared static flag each time the fragment is created, and nothing in this
        // class sets it back.
        CategoryManager.autoRecollect = true;
    }

    /**
     * Deletes the help files once the view is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // deleteHelpFiles is called after super.onDestroy(), so the files remain for the whole
        // life of the fragment.
        HelpManager.getInstance().deleteHelpFiles(true);
    }

}

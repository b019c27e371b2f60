/*
 * Hosts two in-store time sheet child screens, a summary and a collection screen, in one
 * container, and switches between them with two tab buttons. When the content view is built, it
 * loads the stored activities into TimeSheetManager. It then creates both child fragments with the
 * week number that readIntent took from the launching intent, and shows the collection screen
 * first. Tab state is kept in viewMode (1 summary, 2 collection), showingSummary, the tab fonts
 * and the tab indicator views, and every switch updates all of these before swapping fragments.
 * The logout menu item leads to an unsaved-changes warning, a sign confirmation dialog or the base
 * logout handling.
 */
package com.cysania.collection.ui.timesheet;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.ScreenFragment;

import app.timesheet.TimeSheetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import actionbar.ActionBarConfig;
import app.ui.shared.FontManager;

/**
 * Fragment which implements the InStore Time Sheet Summary, Collection Screen
 * and Time Sheet navigation.
 */
public class InStoreTimeSheetHomeFragment extends ScreenFragment {

    private TextView summaryButton;
    private TextView activityButton;

    private View rootView = null;
    private FrameLayout fragmentContainer = null;
    private FragmentManager fragmentManager;

    /**
     * 1 means the summary tab is selected and 2 the collection tab; the sign listener only
     * switches screens when this is 2.
     */
    private int viewMode = 1;
    private InStoreSummaryFragment summaryFragment;
    private InStoreCollectionFragment collectionFragment;

    public ActionBarConfig actionBarState = new ActionBarConfig();

    private View summaryTab;
    private View activityTab;

    /**
     * Built by readIntent from the signed-in employee and the intent extras; a field stays unset
     * when its extra was -1.
     */
    private TaskInfo timesheetQuery = null;

    /**
     * Chooses the action bar branch in resetScanForm; setupViews sets it to false because the
     * collection screen is shown first.
     */
    private boolean showingSummary = true;
    /**
     * While true, the summary tab and the logout menu item show a save warning instead of acting.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Chooses between the sign confirmation dialog and the base logout handling; the handler sets
     * it to true after a successful save.
     */
    private boolean canSign = true;

    private Context context;
    private FontManager fontProvider;
    private WeakFragmentHandler handler;
    private Dialog dialog;
    /**
     * Read from the intent and passed to both child fragments and to onStateChanged, so readIntent
     * has to run before the view is built.
     */
    private int weekNumber;

    /**
     * Filled by readIntent; -1 means the extra was absent.
     */
    public int storeNumber = -1;
    public int taskNumber = -1;
    public boolean fromTask = false;

    // let successive resume/reload calls be handled though signal via this boolean
    private boolean resumed = false;
    /**
     * When true, onResume rebuilds the views once and then clears the flag.
     */
    private boolean reloadOnResume = false;
    private String vendor;

    public InStoreTimeSheetHomeFragment() {
        super();
    }

    // let's initialize the components and configure the view
    private void setupViews() {
        // we need to show collection screen by default, so let's populate it
        fragmentManager = getChildFragmentManager();
        // Both children are created anew on every call, so a rebuild from onResume replaces the
        // previous instances.
        summaryFragment = new InStoreSummaryFragment(weekNumber);
        collectionFragment = new InStoreCollectionFragment(actionBarState,weekNumber,this);

        summaryButton = (TextView) rootView.findViewById(R.id.summaryButton);
        summaryTab = rootView.findViewById(R.id.summaryTab1);
        activityTab = rootView.findViewById(R.id.inStoreTab2);
        activityButton = (TextView) rootView.findViewById(R.id.inStoreActivityButton);

        // A bold font and a visible indicator view mark the selected tab; the other tab gets the
        // regular font and an invisible indicator.
        summaryButton.setTypeface(fontProvider.getRegularTypeface());
        activityButton.setTypeface(fontProvider.getBoldTypeface());
        summaryTab.setVisibility(View.INVISIBLE);
        activityTab.setVisibility(View.VISIBLE);

        showingSummary = false;
        viewMode = 2;

        // This first swap uses commitAllowingStateLoss and is not added to the back stack, unlike
        // the tab switches below.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragLayout, collectionFragment);

        ft.commitAllowingStateLoss();

        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the collection screen is blocked while changes are unsaved; switching
                // back to the collection screen has no such check.
                if (!hasUnsavedChanges) {
                    // Acts only when the summary is not already on screen, so repeated taps do
                    // nothing.
                    if (!summaryFragment.isAdded() || !summaryFragment.isVisible()) {
                        showingSummary = true;
                        // Hides the soft keyboard before the collection screen goes away; the null
                        // check avoids asking for a window token when the view is gone.
                        InputMethodManager mgr =
                                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getView() != null) {
                            mgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }

                        summaryButton.setTypeface(fontProvider.getBoldTypeface());
                        activityButton.setTypeface(fontProvider.getRegularTypeface());
                        summaryTab.setVisibility(View.VISIBLE);
                        activityTab.setVisibility(View.INVISIBLE);

                        viewMode = 1;
                        // resetScanForm refills actionBarState before notifySettings is handed it.
                        resetScanForm();
                        notifySettings(actionBarState);

                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Removes the collection fragment explicitly, then puts the summary in the
                        // container; the transaction goes on the back stack.
                        transaction.remove(collectionFragment);
                        transaction.replace(R.id.fragLayout, summaryFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                } else {
                    showMessage(R.string.save_timesheet_dialog_error, R.string.save_timesheet_dialog_msg);
                }
            }
        });

        activityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the summary tab: taps while the collection screen is already shown
                // are ignored.
                if (!collectionFragment.isAdded() || !collectionFragment.isVisible()) {
                    showingSummary = false;
                    summaryButton.setTypeface(fontProvider.getRegularTypeface());
                    activityButton.setTypeface(fontProvider.getBoldTypeface());
                    summaryTab.setVisibility(View.INVISIBLE);
                    activityTab.setVisibility(View.VISIBLE);

                    viewMode = 2;
                    resetScanForm();
                    notifySettings(actionBarState);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragLayout, collectionFragment);

                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // Sets up the action bar again, now that the tab listeners are installed.
        resetScanForm();
        notifySettings(actionBarState);
    }

    /**
     * Called before setupViews, so TimeSheetManager holds the stored activities before the child
     * fragments are created.
     */
    private void initComponents() {
        // hand the stored activities over to the time sheet data
        TimeSheetManager.getInstance().setItems(TaskManager.getInstance().getActivities(getActivity()));
    }

    /**
     * Called by the host activity when settings is clicked; does nothing if setupViews has not yet
     * created the collection fragment.
     */
    public void refreshCollection() {
        if(collectionFragment != null) {
            collectionFragment.collapseSearchView();
        }
    }

    /**
     * Extract any data from the intent extras
     *
     * @param intent
     */
    public void readIntent(Intent intent) {
        context = this.getActivity();
        // Missing TaskNumber and StoreNumber extras default to -1, which the checks below treat as
        // absent; a missing WeekNumber defaults to 0.
        taskNumber = intent.getIntExtra("TaskNumber", -1);
        storeNumber = intent.getIntExtra("StoreNumber", -1);
        String taskType = intent.getStringExtra("TaskType");
        weekNumber = intent.getIntExtra("WeekNumber", 0);
        fromTask = intent.getBooleanExtra("fromTask", false);

        // The query always carries the signed-in employee id and the task type, which is null when
        // the TaskType extra is missing.
        timesheetQuery = new TaskInfo();
        timesheetQuery.employeeId = AuthenticationManager.getInstance(getActivity())
                .getCurrentEmployee().employeeId;
        timesheetQuery.taskType = taskType;

        if (taskNumber != -1) {
            timesheetQuery.taskNumber = String.valueOf(taskNumber);
        }
        if (storeNumber != -1) {
            timesheetQuery.storeNumber = String.valueOf(storeNumber);
        }
        // Because weekNumber defaults to 0, this branch runs unless the extra was exactly -1; with
        // no extra the query gets "0".
        if(weekNumber != -1) {
            timesheetQuery.weekNumber = String.valueOf(weekNumber);
        }
    }

    /**
     * Stores the vendor string that the hosting activity passes in before the fragment is shown.
     */
    public void setVendor(String value){
        vendor = value;
    }

    /**
     * Both branches set the same back arrow, the in-store timesheets title and an empty second
     * line, so the action bar is the same on either tab.
     */
    @Override
    public void resetScanForm() {
        super.resetScanForm();
        if (showingSummary) {
            super.resetScanForm();
            actionBarState.leftImageResId = R.drawable.back_arrow;
            actionBarState.line1Text = getResources().getString(R.string.mainmenu_instoretimesheets);
            actionBarState.line2Text = "";
        } else {
            super.resetScanForm();
            actionBarState.leftImageResId = R.drawable.back_arrow;
            actionBarState.line1Text = getResources().getString(R.string.mainmenu_instoretimesheets);
            actionBarState.line2Text = "";
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {

        // Inflated without a parent, so no layout params from the container are applied to the
        // root view.
        rootView = inflater.inflate(R.layout.instore_time_sheet_activity_main, null);
        fragmentContainer = (FrameLayout) rootView.findViewById(R.id.fragLayout);
        // The action bar is set and pushed before the children exist; setupViews does this again
        // after installing its listeners.
        resetScanForm();
        notifySettings(actionBarState);

        // Uses the weekNumber stored by readIntent.
        onStateChanged(weekNumber);
        initComponents();
        setupViews();
        return rootView;
    }

    /**
     * Adds no extra menu entries.
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> opt_items) {
        return false;
    }

    /**
     * Only logout is intercepted, and it always reports the item as handled, even when it defers
     * to the base class; every other item goes to the base class and returns its result.
     */
    @Override
    public boolean handleMenuItem(int menuItem) {
        switch (menuItem) {
            case R.string.menu_logout:
                if (hasUnsavedChanges) {
                    showMessage(R.string.save_timesheet_dialog_error, R.string.save_timesheet_dialog_msg);
                } else if (canSign) {
                    // The positive button switches to the summary through signClickListener;
                    // cancelling closes the activity through cancelListener.
                    showAlertDialogRes(R.string.dialog_confirm_sign_timesheet,
                            R.string.dialog_msg_sign_timesheet, signClickListener, null,
                            cancelListener);
                } else {
                    super.handleMenuItem(menuItem);
                }
                break;
            default:
                return (super.handleMenuItem(menuItem));
        }

        return (true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes sure the in-store notification and timesheet tables exist before the screen uses
        // them.
        final TaskDataSource taskPersistenceManager = TaskManager.getInstance();
        taskPersistenceManager.createInStoreNotificationTable(getActivity());
        taskPersistenceManager.createTimesheetTable(getActivity()); //create timesheet table
        handler = new WeakFragmentHandler(this);
        // context is the activity that readIntent stored, so readIntent runs before this in the
        // normal launch path.
        fontProvider = FontManager.getInstance(context);
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog held here so it does not outlive the fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears all pending handler messages so none are handled after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Views are rebuilt only when a reload was requested; the flag is cleared so later resumes
        // skip the rebuild.
        resumed = true;
        if (reloadOnResume) {
            setupViews();
            reloadOnResume = false;
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        resumed = false;
        super.onStop();
    }

    /**
     * Switches from the collection screen to the summary screen
     */
    final DialogInterface.OnClickListener signClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface unused, int position) {
            // Does nothing when the summary is already selected, that is when viewMode is 1.
            if (viewMode == 2) {
                viewMode = 1;
                summaryButton.setTypeface(fontProvider.getBoldTypeface());
                activityButton.setTypeface(fontProvider.getRegularTypeface());
                summaryTab.setVisibility(View.VISIBLE);
                activityTab.setVisibility(View.INVISIBLE);
                showingSummary = true;
                resetScanForm();
                notifySettings(actionBarState);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(collectionFragment);
                transaction.replace(R.id.fragLayout, summaryFragment);
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        }
    };

    /**
     * Cancelling the sign dialog, for example with back, finishes the whole activity, not only the
     * dialog.
     */
    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            getActivity().finish();
        }
    };

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive; arg1 of
     * 1 means a successful save, and any other value is ignored.
     */
    private static class WeakFragmentHandler extends Handler {
        private WeakReference<InStoreTimeSheetHomeFragment> fragmentRef;

        public WeakFragmentHandler(InStoreTimeSheetHomeFragment fragment) {
            super();
            fragmentRef = new WeakReference<InStoreTimeSheetHomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == 1) { //success
                TaskManager.getInstance();
                // Skips all work if the fragment has already been garbage collected.
                if (fragmentRef.get() != null) {
                    // Logs the update event and shows a short saved toast before sending the
                    // action bar state again.
                    LogUtil.logUserEvent(fragmentRef.get().getActivity().getApplicationContext(),
                            fragmentRef.get().getActivity().getResources()
                                    .getString(R.string.timesheet_updated),
                            fragmentRef.get().getClassName(), ILogManager.LogCategory.INFO);
                    Toast.makeText(fragmentRef.get().getActivity(),
                            fragmentRef.get().getActivity().getResources().getString(R.string.timesheet_saved),
                            Toast.LENGTH_SHORT).show();
                    // After a save, signing is allowed again.
                    fragmentRef.get().notifySettings(fragmentRef.get().actionBarState);
                    fragmentRef.get().canSign = true;
                }
            }
        }
    }
}

/*
 * Runs a weekly timesheet screen with two tabs: a summary the user can sign and an in-store
 * activity list the user can edit and save. loadIntentExtras builds timeQuery, and
 * createContentView then starts TimeSheetSaveTask. That task applies the query through
 * updateTaskState, compares totals taken before and after, and sets signable from the result. Its
 * onPostExecute builds the tabs through setupTabs, or leaves that to onResume when the fragment is
 * not resumed. The right action button signs on the summary tab and saves through
 * SaveResultHandler on the in-store tab. The back and logout paths check unsaved and signable
 * before letting the user leave.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.task.ItemFilter;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import app.camera.DateTextFormatter;
import update.DbUpdateTracker;
import app.device.DeviceUtil;
import app.ui.shared.FontManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class TimeSheetFragment extends ScreenFragment {

    /**
     * Selects the active tab: 1 is the summary tab and 2 is the in-store tab. resetScanForm
     * switches on it to choose the right button's label and enabled state, and any other value
     * leaves both unchanged.
     */
    private int tabState = 1;

    private Context context;

    private TextView summaryButton;
    private TextView inStoreButton;

    private FragmentManager fragmentManager;

    private SummaryFragment summaryFragment;
    private InStoreFragment inStoreFragment;
    private View inStoreTab;
    private View summaryTab;

    private FontManager fonts;

    /**
     * Shared by the task's onPreExecute and onPostExecute, the save confirmation and onDestroy.
     * Every dismiss site sets it back to null, so a later site skips an already dismissed dialog.
     */
    private AlertDialog progressDialog=null;

    /**
     * Created in onCreate. Only messages with arg1 == 1 trigger a save, and onDestroyView drops
     * any that are still queued.
     */
    private TimeSheetFragment.SaveResultHandler handler;

    /**
     * Passed to the task as params[0]. loadIntentExtras must therefore run before
     * createContentView, otherwise updateTaskState receives null.
     */
    private TaskInfo timeQuery=null;

    private String mode;
    private int weekNumber;

    private FrameLayout fragLayout=null;

    /**
     * Decides which branch onRightButtonClicked takes: signing when true, saving in-store entries
     * when false.
     */
    private boolean summaryShown=true;

    /**
     * While true, the back key, logout and the summary tab button show the save-first message
     * instead of acting. On the in-store tab it also sets whether Save is enabled.
     */
    private boolean unsaved=false;
    /**
     * Set from the task result, or always true in "mVendor" mode. Signing clears it and a
     * completed in-store save sets it again.
     */
    private boolean signable=true;
    private View rootView;

    /**
     * setupTabs runs fragment transactions, so a task that finishes while the fragment is stopped
     * sets pendingRefresh and onResume performs the setup instead.
     */
    private boolean resumed=false;
    private boolean pendingRefresh=false;

    public boolean fromTask = false;

    /**
     * -1 marks an absent intent extra; loadIntentExtras then leaves the matching timeQuery field
     * unset.
     */
    public int storeNumber=-1, taskNumber=-1;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setUnsaved(boolean unsaved){
        this.unsaved=unsaved;
    }

    public boolean isSignable(){
        return signable;
    }

    /**
     * Creates fresh child fragments for weekNumber and binds the tab views. The initial tab comes
     * from mode. Both initial commits use commitAllowingStateLoss, so they proceed even if the
     * host's state has already been saved.
     */
    private void setupTabs(){
        fragmentManager = getFragmentManager();

        summaryFragment = new SummaryFragment(weekNumber);
        inStoreFragment = new InStoreFragment(scanForm, weekNumber, this);

        summaryButton = (TextView) rootView.findViewById(R.id.summaryButton);
        summaryTab = rootView.findViewById(R.id.summaryTab1);
        inStoreTab = rootView.findViewById(R.id.inStoreTab2);
        inStoreButton = (TextView) rootView.findViewById(R.id.inStoreActivityButton);

        // "mVendor" opens on the in-store tab with the action bar's right button disabled; any
        // other mode, including null, opens on the summary tab.
        if(mode != null && mode.equals("mVendor")) {
            summaryButton.setTypeface(fonts.getRegularTypeface());
            inStoreButton.setTypeface(fonts.getBoldTypeface());
            summaryTab.setVisibility(View.INVISIBLE);
            inStoreTab.setVisibility(View.VISIBLE);
            summaryShown = false;
            tabState = 2;
            android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragLayout, inStoreFragment);
            View rightButton = this.getActivity().findViewById(R.id.actionBarRightButton);
            rightButton.setEnabled(false);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            summaryButton.setTypeface(fonts.getBoldTypeface());
            summaryShown = true;
            tabState = 1;
            android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragLayout, summaryFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the in-store tab is blocked while edits are unsaved; the user gets the
                // save-first dialog instead.
                if (!unsaved) {
                    // Returns early when the summary is already on screen, so the same fragment is
                    // not committed again.
                    if (summaryFragment.isAdded())
                        if (summaryFragment.isVisible())
                            return;
                    summaryShown = true;

                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (getView() != null)
                        inputManager.hideSoftInputFromWindow(
                                getView().getWindowToken(), 0);

                    summaryButton.setTypeface(fonts.getBoldTypeface());
                    inStoreButton.setTypeface(fonts.getRegularTypeface());
                    summaryTab.setVisibility(View.VISIBLE);
                    inStoreTab.setVisibility(View.INVISIBLE);
                    tabState = 1;
                    // Runs after tabState is set to 1, so the right button becomes Sign with
                    // signable as its enabled state.
                    resetScanForm();
                    notifySettings(scanForm);

                    android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Removes the in-store fragment explicitly before replacing the container, and
                    // the change goes on the back stack.
                    fragmentTransaction.remove(inStoreFragment);
                    fragmentTransaction.replace(R.id.fragLayout, summaryFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else
                    showMessage(R.string.save_timesheet_dialog_error, R.string.save_timesheet_dialog_msg);
            }
        });
        inStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the summary button, this switch has no unsaved check; it only skips the
                // work if the in-store tab is already visible.
                if (inStoreFragment.isAdded())
                    if (inStoreFragment.isVisible())
                        return;
                summaryShown = false;

                summaryButton.setTypeface(fonts.getRegularTypeface());
                inStoreButton.setTypeface(fonts.getBoldTypeface());
                summaryTab.setVisibility(View.INVISIBLE);
                inStoreTab.setVisibility(View.VISIBLE);
                tabState = 2;
                resetScanForm();
                notifySettings(scanForm);

                android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragLayout, inStoreFragment);
                fragmentTransaction.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                // Sets the action bar button directly, after notifySettings, from the travel-time
                // total label. A missing or empty label disables it and any other text enables it.
                TextView totalLbl = (TextView)getActivity().findViewById(R.id.hours_travel_time);
                if(totalLbl!=null) {
                    CharSequence totalTxt = totalLbl.getText();

                    if (totalTxt.equals(""))
                        getActivity().findViewById(R.id.actionBarRightButton).setEnabled(false);
                    else
                        getActivity().findViewById(R.id.actionBarRightButton).setEnabled(true);
                }
                else
                    getActivity().findViewById(R.id.actionBarRightButton).setEnabled(false);

            }
        });

        // Applies the header for whichever tab was chosen above, because tabState may have changed
        // since the last reset.
        resetScanForm();
        notifySettings(scanForm);
    }
    /**
     * Inflates the custom progress layout into a non-cancelable dialog and shows it at once. The
     * caller keeps the returned dialog and is responsible for dismissing it.
     */
    private AlertDialog showProgressDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        builder.setView(inflater.inflate(R.layout.timesheet_progress_dialog,null));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
    @Override
    public void onLeftIconClicked() {
        this.handleBack();
    }


    /**
     * Rebuilds the header: back arrow, timesheet title and empty second line, then the right
     * button from tabState. For example, tabState 2 with unsaved false gives a disabled Save
     * button.
     */
    @Override
    public void resetScanForm() {
        super.resetScanForm();

        scanForm.leftImageResId = R.drawable.back_arrow;
        scanForm.line1Text = getResources().getString(R.string.mainmenu_timesheets);


        scanForm.line2Text = "";

        switch (tabState) {
            case 1:
                scanForm.rightButtonText = this.getResources().getString(R.string.timesheet_sign);
                scanForm.rightButtonEnabled = isSignable();
                break;
            case 2:
                scanForm.rightButtonEnabled = unsaved;
                scanForm.rightButtonText = this.getResources().getString(R.string.save);
                break;
        }
    }

    /**
     * Does nothing until setupTabs has created the in-store fragment.
     */
    public void refreshInStoreTab() {
        if (inStoreFragment != null)
            inStoreFragment.collapseSearch();
    }

    /**
     * Inflates the layout and pushes the header. It calls onStateChanged(weekNumber) and then
     * starts the task; the tabs are built only once that task completes.
     */
    @Override
    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.time_sheet_activity_main,null);
        fragLayout=(FrameLayout)rootView.findViewById(R.id.fragLayout);

        resetScanForm();
        notifySettings(scanForm);

        onStateChanged(weekNumber);

        (new TimeSheetFragment.TimeSheetSaveTask(this.getActivity()))
              .execute(this.timeQuery);

        return rootView;
    }

    /**
     * Inner, non-static class, because onPostExecute writes the enclosing fragment's fields.
     * Background work uses only the application context taken in the constructor.
     */
    public class TimeSheetSaveTask extends AsyncTask<TaskInfo,
            Integer, Boolean> {

        private Context appContext;

        public TimeSheetSaveTask(Activity activity){
            this.appContext = activity.getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(TaskInfo... params) {
            // Raises the worker thread's priority while the database work runs.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            TaskDataSource taskManager;
            double value;
            double code;

            // The same filter serves both the before and the after readings, so the two pairs of
            // totals are directly comparable.
            ItemFilter itemFilter = new ItemFilter();
            itemFilter.storeNumber = 0;
            itemFilter.weekNumber = 0;
            itemFilter.taskNumber = 0;
            itemFilter.description = null;
            try {
                // If the current employee can't be read, the filter falls back to an empty
                // employee id and the exception is logged as an error.
                itemFilter.employeeId = AuthenticationManager.getInstance(appContext).getCurrentEmployee().employeeId;
            }catch(Exception ex){
                itemFilter.employeeId = "";
                ex.printStackTrace();
                LogUtil.logAppMessage(appContext.getApplicationContext(), "", "TimeSheetFragment", ex.getMessage(), ILogManager.LogCategory.ERROR);
            }

            // Refreshes the manager's data before the first reading, so the "before" totals are
            // current.
            taskManager = TaskManager.getInstance();
            taskManager.refreshData(appContext);
            value = taskManager.getValueOrZero(appContext, itemFilter);
            code = taskManager.getTravelTime(appContext, itemFilter);

            // Updates the "collection_db" timestamp both before and after the state update.
            DbUpdateTracker.getInstance(appContext).updateTimestamp("collection_db", System.currentTimeMillis());
            // Do the update
            TaskManager.getInstance().updateTaskState(appContext, params[0], fromTask);
            DbUpdateTracker.getInstance(appContext).updateTimestamp("collection_db", System.currentTimeMillis());

            // Reads the totals again after the update. Example: value 8.0 then 8.0 and travel time
            // 1.5 then 2.0 gives true, because the update changed a total.
            double value2 = taskManager.getValueOrZero(appContext, itemFilter);
            double code2 = taskManager.getTravelTime(appContext, itemFilter);

            Log.d("TimeSheetFragment","1 = "+value+"2 = "+value2);
            Log.d("TimeSheetFragment","1 = "+code+"2 = "+code2);

            // True only when the update changed the totals
            if(value==value2 && code==code2)
            {
                Log.d("TimeSheetFragment","Return Time False");
                return false;
            } else {
                Log.d("TimeSheetFragment","Return Time True");
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Tabs can be set up only while resumed; otherwise onResume does it later through
            // pendingRefresh.
            if(resumed) {
                setupTabs();
                pendingRefresh = false;
            } else
                pendingRefresh = true;
            if(fragLayout != null)
                fragLayout.setVisibility(View.VISIBLE);
            // "mVendor" mode is always signable. Any other mode, including null, is signable only
            // when the update changed the totals. Example: a false result outside "mVendor"
            // disables Sign on the summary tab.
            if (mode != null) {
                if(mode.equals("mVendor"))  {
                    signable = true;
                } else {
                    signable = result;
                }
            } else {
                signable = result;
            }

            // Uses the same rule as resetScanForm: on the in-store tab Save follows unsaved,
            // otherwise Sign follows signable.
            scanForm.rightButtonEnabled = (tabState == 2) ? unsaved : isSignable();
            notifySettings(scanForm);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Opens the blocking progress dialog on the activity before background work starts;
            // onPostExecute dismisses it.
            progressDialog = showProgressDialog(getActivity());
            super.onPreExecute();
        }
    }

    /**
     * Three outcomes. Unsaved edits show the save-first message and stay on screen. A signable
     * sheet asks for confirmation, where cancelling closes the screen. Otherwise the
     * collection-state broadcast is sent and the activity finishes.
     */
    public void handleBack()
    {
        if(unsaved)
            showMessage(R.string.save_timesheet_dialog_error, R.string.save_timesheet_dialog_msg);
        else if(isSignable())
        {
            showAlertDialogRes(R.string.dialog_confirm_sign_timesheet,
                    R.string.dialog_msg_sign_timesheet,signConfirmListener,
                    null,cancelListener);
            return;
        }
        else
        {
            Intent intent = new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            getActivity().finish();
        }
    }

    /**
     * Does not sign by itself. It brings the summary tab forward if the in-store tab is showing,
     * then sets the summary fragment to refreshing.
     */
    final DialogInterface.OnClickListener signConfirmListener =
            new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (tabState == 2) {
                        tabState = 1;
                        summaryButton.setTypeface(fonts.getBoldTypeface());
                        inStoreButton.setTypeface(fonts.getRegularTypeface());

                        summaryTab.setVisibility(View.VISIBLE);
                        inStoreTab.setVisibility(View.INVISIBLE);

                        summaryShown = true;

                        resetScanForm();
                        notifySettings(scanForm);

                        android.app.FragmentTransaction fragmentTransaction =
                                fragmentManager.beginTransaction();
                        fragmentTransaction.remove(inStoreFragment);
                        fragmentTransaction.replace(R.id.fragLayout, summaryFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.commit();
                    }

                    summaryFragment.setRefreshing(true);
                }
            };

    /**
     * Cancelling the sign prompt closes the activity without signing.
     */
    final DialogInterface.OnCancelListener cancelListener =
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().finish();
                }
            };

    /**
     * Logout follows the same checks as handleBack. Only when there are no unsaved edits and
     * nothing to sign does the base class handle it. Logout always reports true, and other ids go
     * to the base class.
     */
    @Override
    public boolean handleMenuItem(int menuId){
        switch(menuId) {
            case R.string.menu_logout:
                if(unsaved)
                    showMessage(R.string.save_timesheet_dialog_error, R.string.save_timesheet_dialog_msg);
                else if(signable) {
                    showAlertDialogRes(R.string.dialog_confirm_sign_timesheet,
                            R.string.dialog_msg_sign_timesheet,signConfirmListener,
                            null,cancelListener);
                } else
                    super.handleMenuItem(menuId);
                break;

            default:
                return super.handleMenuItem(menuId);
        }
        return true;
    }

    @Override
    public boolean addMenuItems(ArrayList<Integer> menuIds) {
        return true;
    }

    /**
     * Missing extras default to -1 for task and store and 0 for week. For example, an absent
     * WeekNumber yields weekNumber 0, which passes the -1 check and sets timeQuery.weekNumber to
     * "0". Needs a current employee from AuthenticationManager.
     */
    public void loadIntentExtras(Intent intent){
        this.taskNumber=intent.getIntExtra("TaskNumber", -1);
        this.storeNumber=intent.getIntExtra("StoreNumber", -1);
        String taskType=intent.getStringExtra("TaskType");

        this.weekNumber=intent.getIntExtra("WeekNumber", 0);
        fromTask = intent.getBooleanExtra("fromTask", false);

        this.timeQuery = new TaskInfo();
        this.timeQuery.employeeId = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee().employeeId;
        this.timeQuery.taskType = taskType;
        if(this.taskNumber != -1) {
            this.timeQuery.taskNumber = String.valueOf(taskNumber);
        }
        if(this.storeNumber != -1) {
            this.timeQuery.storeNumber = String.valueOf(storeNumber);
        }
        if(this.weekNumber != -1) {
            this.timeQuery.weekNumber = String.valueOf(weekNumber);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Clears all task records before the handler and fonts are set up and before any view
        // exists.
        TaskManager.getInstance().clearAllRecords(getActivity());

        handler = new TimeSheetFragment.SaveResultHandler(this);
        fonts = FontManager.getInstance(context);

    }

    @Override
    public void onDestroy() {
        if(progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog=null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        // Drops pending save messages, so a queued save does not run after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume(){
        resumed=true;

        // Completes a tab setup that the task finished while the fragment was not resumed.
        if(pendingRefresh)
        {
            this.setupTabs();
            pendingRefresh=false;
        }

        super.onResume();
    }

    @Override
    public void onStop(){
        // Makes a task that finishes while stopped defer its tab setup to the next onResume.
        resumed=false;

        super.onStop();
    }
    /**
     * Saves the edited in-store entries when a message with arg1 == 1 arrives.
     */
    private static class SaveResultHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the fragment reachable. Each use re-reads get()
         * and the save is skipped once it returns null.
         */
        private WeakReference<TimeSheetFragment> fragmentRef;

        public SaveResultHandler(TimeSheetFragment timeSheetFragment) {
            fragmentRef = new WeakReference<TimeSheetFragment>(timeSheetFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other arg1 are ignored.
            if(msg.arg1 == 1) {

                TaskDataSource dataSource = TaskManager.getInstance();
                // Save all of the changes to the database
                if(fragmentRef.get() != null) {
                    // Writes the entries built from the in-store fragment, logs the update and
                    // shows a toast. It then disables the right button and marks the sheet
                    // signable again.
                    dataSource.updateTimesheet(fragmentRef.get().getActivity(),
                            fragmentRef.get().inStoreFragment.buildTimeEntries());
                    LogUtil.logUserEvent(fragmentRef.get().getActivity().getApplicationContext(), fragmentRef.get().getActivity().getResources().getString(R.string.timesheet_updated),
                            fragmentRef.get().getClassName(), ILogManager.LogCategory.INFO);
                    Toast.makeText(fragmentRef.get().getActivity(), fragmentRef.get().getActivity().getResources().getString(R.string.timesheet_saved), Toast.LENGTH_SHORT).show();

                    fragmentRef.get().scanForm.rightButtonEnabled = false;
                    fragmentRef.get().notifySettings(fragmentRef.get().scanForm);
                    fragmentRef.get().signable = true;
                }
            }
        }
    }

    /**
     * On the summary tab it signs, recording a timesheet row for the current employee and device.
     * On the in-store tab it asks for confirmation and then saves the edits.
     */
    @Override
    public void onRightButtonClicked(){

        if(summaryShown) {
            String empId;

            // Signing proceeds only while the right button is enabled, which resetScanForm and
            // onPostExecute tie to signable.
            if(scanForm.rightButtonEnabled) {
                notifySettings(scanForm);

                IAuthenticationManager authenticationManager =
                        AuthenticationManager.getInstance(this.getActivity());

                int count;

                empId = authenticationManager.getCurrentEmployee().employeeId;

                // The timestamp uses month/day/year with a 12-hour clock and an AM/PM marker.
                Calendar calendar = Calendar.getInstance();
                DateFormat dateFormat =
                        new SimpleDateFormat("MM/dd/yyyy hh:mm aa");

                ContentValues values = new ContentValues();
                values.put("Emp_ID", empId);
                values.put("Device_ID", DeviceUtil.getDeviceId(
                        getActivity()));
                values.put("Time_Stamp", dateFormat.format(calendar
                        .getTime()));
                values.put("Transmitted", 0);
                String[] whereArgs = {empId,
                        DeviceUtil.getDeviceId(getActivity())};
                TaskDataSource dataSource = TaskManager.getInstance();

                // With no row yet for this employee and device, inserts one with Transmitted 0 and
                // counts it as one. Otherwise markTransmitted is called with the new timestamp,
                // employee and device, and its return value becomes the count.
                if (!dataSource.hasRows(getActivity(), whereArgs)) {
                    dataSource.insertTimesheet(getActivity(), values);
                    count = 1;
                } else {
                    String[] whereArgs1 = {dateFormat.format(calendar
                            .getTime()),empId,
                            DeviceUtil.getDeviceId(getActivity())};
                    count = dataSource.markTransmitted(getActivity(), whereArgs1);
                }

                // Cleared whatever the count is, so after any attempt the Sign button is disabled
                // at the end of this method.
                signable=false;

                // A zero count shows the cannot-save toast; any other count shows the signed
                // toast.
                if (count != 0) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.timesheet_signed), Toast.LENGTH_SHORT).show();

                    String employeeId = AuthenticationManager.getInstance(context).getCurrentEmployee().employeeId;
                    SyncManager syncManager = SyncManager.getInstance(context);
                    // The last-updated label changes only when a positive last sync time is
                    // returned for this employee.
                    long lastUpdatedTime = syncManager.getLastProcTimeSyncTime(employeeId);
                    if (lastUpdatedTime > 0) {
                        summaryFragment.lastUpdatedTimeView.setText(DateTextFormatter.formatDateAndTime(getActivity(), lastUpdatedTime));
                    }

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.timesheet_cannotsave), Toast.LENGTH_SHORT).show();

                }
                scanForm.rightButtonEnabled = isSignable();
                notifySettings(scanForm);
            }
        }
        else {
            // Does nothing when there are no entries to save; otherwise the save runs only after
            // the user confirms.
            if (inStoreFragment.buildTimeEntries().size() != 0) {
                showAlertDialogRes(R.string.confirmdialog_title,
                        R.string.time_sheet_fragment_msg1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // The order matters. unsaved is cleared before
                                // summaryButton.callOnClick, otherwise that click would show the
                                // save-first message instead of switching tabs.
                                progressDialog = showProgressDialog(getActivity());
                                unsaved = false;
                                getActivity().findViewById(R.id.actionBarRightButton).setEnabled(false);

                                // sendMessage only queues the save on the handler, so it runs
                                // after this click handler returns rather than inline.
                                Message message = handler.obtainMessage();
                                message.arg1=1;
                                handler.sendMessage(message);

                                android.app.FragmentTransaction fragmentTransaction
                                        = fragmentManager.beginTransaction();
                                // Removes the in-store fragment. The summary click and the
                                // in-store click posted 1 ms later then switch to the summary tab
                                // and back again.
                                fragmentTransaction.remove(inStoreFragment);
                                fragmentTransaction.commit();

                                summaryButton.callOnClick();
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        inStoreButton.callOnClick();
                                    }
                                }, 1);
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismisses the progress dialog 100 ms after confirmation,
                                        // provided no other path has already cleared it.
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                }, 100);
                            }
                        }, null, null).setCancelable(false);

            }
        }
    }
}

/*
 * Drives the shared behaviour of the shelf collection screens: the options menu, the help, quality
 * check and report screens it opens, the delete-store flow, and status checks against the task
 * data store. onCreate fills the collectionParams key from the inherited week, task, store,
 * employee and task-type values, and nearly every data store call below passes that key. The
 * delete-store confirmation chains several steps in order: it clears the stored data, writes a
 * fresh default record and task event, and reopens the location/category screen. Many fields are
 * static, so their values are shared by every instance of these screens and outlive any one
 * fragment.
 */
package com.cysania.collection.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.camera.CategoryManager;
import app.camera.DialogHelper;
import app.task.CollectionRecord;
import app.task.PageState;
import app.task.ShelfCursor;
import app.task.ShelfLayoutState;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIShelfLocationCategoryActivity;
import com.cysania.collection.ui.activities.IRIShelfQualityCheckActivity;
import com.cysania.collection.ui.activities.IRIShelfReportsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The base class for the screens of the shelf collection process.
 */
public abstract class BaseShelfCollectionScreenFragment extends BaseCollectionScreenFragment {

    /**
     * Set from getActivity() in onCreate, so it is null until then; SaveDataTask, the delete flow
     * and several count queries use it in place of a fresh getActivity() call.
     */
    private Context activityContext;
    /**
     * Both singletons are fetched once, when the fragment is constructed, and are then reused for
     * category saves and task-description lookups.
     */
    private CategoryManager collectionSession = CategoryManager.getInstance();
    private ShelfTaskManager locationRegistry = ShelfTaskManager.getInstance();

    /**
     * showErrorDialog sets this after showing the dialog, and the dialog's cancel listener clears
     * it again.
     */
    public boolean dialogDismissed = false; // True while an error dialog is showing

    /**
     * Filled in onCreate and then passed as the lookup key to almost every data store call in this
     * class, so queries made before onCreate see an empty key.
     */
    public TaskInfo collectionParams = new TaskInfo();
    /**
     * Holds the TaskManager singleton behind the TaskDataSource interface.
     */
    TaskDataSource dataStore = TaskManager.getInstance();
    /**
     * Becomes true in onCreate when the data store already has task rows for collectionParams.
     */
    public boolean collectionStarted = false;

    /**
     * Starts at 1 and is overwritten by the background thread started in onCreate;
     * createCollectionRecord stamps whatever value it holds at the moment it runs.
     */
    int stateCode = 1;

    /**
     * These counters are static, so every instance of these screens reads and writes the same
     * values.
     */
    public static int pendingCount = 0;
    public static int selectedCount = 0;
    public static int totalCount = 0;
    public static int currentStep = 1;
    public static int retryCount = 0;

    /**
     * Static selection flags; resetFlags clears only some of them and leaves sectionSelected, the
     * counters and the other flags below unchanged.
     */
    public static boolean helpShown = false;
    public static boolean aisleSelectionDone = false;
    public static boolean locationSelected = false;
    public static boolean categorySelected = false;
    public static boolean sectionSelected = false;
    public static int lastAisleId = -1;
    public static int lastLocationId = -1;

    /**
     * Static maps from a string key to a selected id; resetFlags and the delete-store confirmation
     * both clear them.
     */
    public static HashMap<String, Integer> aisleSelections = new HashMap<String, Integer>();
    public static HashMap<String, Integer> locationSelections = new HashMap<String, Integer>();

    public static boolean collectionActive = false;
    public static boolean signoffRequired = false;
    public static boolean reportPending = false;
    public static ArrayList<ShelfCursor> pendingItems = new ArrayList<>();
    public static boolean swipeLocked = false;

    /**
     * Starts help for the given id with the screen's extras plus a flag that enables the help
     * menu; a false status from startHelp logs a warning and shows an error dialog.
     */
    private void showHelp(int taskId) {

        try {
            IHelpManager helpManager = HelpManager.getInstance();
            Intent intent = new Intent();

            addExtras(intent);
            intent.putExtra("dispHelpMenuEnabled", true);

            boolean status = helpManager.startHelp(taskId, getActivity(), intent, 1);

            if (!status) {
                String message = getActivity().getString(R.string.unable_to_launch_help_file);
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                        "BaseShelfCollectionScreenFragment", message,
                        LogCategory.WARNING);
                showInfoDialog(R.string.help_file_error_title, R.string.help_file_error_msg, null, null);
            }

        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                  "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Opens the quality check screen carrying this screen's extras; a failure is logged rather
     * than thrown, so callers cannot tell whether the launch happened.
     */
    private void launchQualityCheck() {

        try {
            Intent intent = new Intent(getActivity(),
                                       IRIShelfQualityCheckActivity.class);
            addExtras(intent);
            startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
        }

    }

    /**
     * Adds the screen's extras to a caller-built intent and starts it, logging any exception
     * instead of passing it on.
     */
    private void startIntentSafely(Intent intent) {
        try {
            addExtras(intent);
            startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
        }

    }

    /**
     * Restyles the action bar fragment: it sets the background, gives the bar wrap-content size
     * with a top margin taken from resources, makes the three header texts white and shows the
     * flipper.
     */
    private void styleActionBar() {
        try {

            ActionBarFragment actionBarFragment =
                    (ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionBarFragment);
            View actionBar = actionBarFragment.getView();
            actionBar.setBackground(getResources().getDrawable(R.drawable.action_bar_bkgrnd));

            // The new params replace the bar's existing layout params, so any rules those params
            // held are not carried over.
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

            layout.topMargin = (int) getResources().getDimension(R.dimen.shelf_actionbar_topmargin);

            actionBar.setLayoutParams(layout);

            TextView tv1 = (TextView) (actionBar.findViewById(R.id.line1HeaderTextView));
            tv1.setTextColor(getResources().getColor(R.color.color_white));

            ViewFlipper flipper = (ViewFlipper) (actionBar.findViewById(R.id.flipper));
            flipper.setVisibility(View.VISIBLE);

            TextView tv2 = (TextView) (actionBar.findViewById(R.id.line2HeaderTextView));
            tv2.setTextColor(getResources().getColor(R.color.color_white));

            TextView tv3 = (TextView) (actionBar.findViewById(R.id.actionBarRightTextView));
            tv3.setTextColor(getResources().getColor(R.color.color_white));


        } catch(Exception e) {
            // A missing fragment or view ends the styling part-way; the exception is only logged,
            // and the steps already applied stay in place.
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Starts the category save in the background and returns at once; nothing waits for it to
     * finish.
     */
    private void runSaveTask() {
        SaveDataTask task;
        task = new SaveDataTask();
        task.execute();
    }


    /**
     * Runs updateCollectionStatus off the UI thread; exceptions are printed and otherwise ignored,
     * and the task returns no result.
     */
    public class CollectionStatusTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                updateCollectionStatus();
            } catch(Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Marks quality check as failed when records exist but their validation timestamp is missing
     * or older than the latest collection time; this method only ever sets the flag and never
     * clears it.
     */
    public void updateCollectionStatus() {

        try {
            // This local key and data store shadow the fields of the same names and are rebuilt
            // from the inherited values each time the method runs.
            TaskInfo collectionParams = new TaskInfo();
            collectionParams.weekNumber = String.valueOf(weekNumber);
            collectionParams.taskNumber = String.valueOf(taskNumber);
            collectionParams.storeNumber = String.valueOf(storeNumber);
            collectionParams.employeeId = employeeId;
            collectionParams.taskType = taskType;

            TaskDataSource dataStore = TaskManager.getInstance();
            int collectedCount = dataStore.getCollectedCount(getActivity(), collectionParams);

            if(collectedCount > 0) {
                long lastCollectedTime = dataStore.getLastCollectedDate2(getActivity(), collectionParams);
                long lastValidatedTime = dataStore.getLatestTimeStamp(getActivity(), collectionParams);

                // For example, with last collected 5000 and last validated 4000, the check 4000 <
                // 5000 sets qcFailed; a validation time of 0 sets it as well.
                if(lastValidatedTime == 0 || lastValidatedTime < lastCollectedTime) {
                    CategoryManager.qcFailed = true;
                }

            }


        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Saves the current categories for collectionParams on a background thread, using the context
     * captured in onCreate.
     */
    private class SaveDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                collectionSession.saveCategories(activityContext, collectionParams);
            } catch(Exception e) {
                e.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                      "BaseShelfPlusCollection", e.getMessage(), LogCategory.ERROR);
            }

            return null;
        }
    }

    /**
     * Both broadcasts go through LocalBroadcastManager, so only receivers registered inside this
     * app process get them.
     */
    public void sendBackBroadcast() {
        Intent intent = new Intent("com.cysania.collection.intent.BACK_TO_COLLECTION_SCREEN");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    public void sendProcessStoppedBroadcast() {
        Intent intent = new Intent("com.cysania.collection.intent.COLLECTION_PROCESS_TEMPORARY_STOPPED");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Returns true as soon as any category reports hasMore() as false; an empty category list
     * gives false.
     */
    public boolean hasUnfinishedItems() {
        boolean status = false;
        ArrayList<PageState> sections = collectionSession.getCategories();
        int sectionCount = sections.size();
        for (int x = 0; x < sectionCount; x++) {
            if (!sections.get(x).hasMore()) {
                status = true;
                break;
            }
        }
        return status;
    }

    /**
     * Clears the static aisle and location selection state, setting both last ids back to -1 and
     * emptying the two selection maps.
     */
    public void resetFlags() {
        aisleSelectionDone = false;
        helpShown = false;
        locationSelected = false;
        categorySelected = false;
        lastAisleId = -1;
        lastLocationId = -1;
        aisleSelections.clear();
        locationSelections.clear();
    }

    /**
     * Resets the shared layout state, its spacing and its size hints in that order; if one reset
     * throws, the later ones are skipped.
     */
    public void resetSessionData() {

        try {
            ShelfLayoutState.getInstance().reset();
            ShelfLayoutState.getInstance().resetSpacing();
            ShelfLayoutState.getInstance().resetSizeHints();
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "BaseShelfCollectionScreenFragment", e.getMessage(),
                    LogCategory.ERROR);
        }
    }

    /**
     * Saves a default record stamped with the given time.
     */
    public void createCollectionRecord(long timestamp) {

        try {
            // Builds a placeholder record whose position fields are all -1 and saves it under
            // collectionParams; the delete-store flow calls this right after wiping data.
            CollectionRecord itemRecord = new CollectionRecord();

            // Each location, grouping and position id is set to -1 here; buildLocationLabel also
            // treats -1 as unset.
            itemRecord.aisleId = -1;

            itemRecord.sideId = -1;

            itemRecord.locationId = -1;

            itemRecord.categoryId = -1;

            itemRecord.shelfId = -1;

            itemRecord.upcGroupId = -1;

            itemRecord.itemGroupId = -1;

            itemRecord.sectionId = -1;

            itemRecord.displayId = -1;

            itemRecord.wallId = -1;

            itemRecord.slotId = -1;

            itemRecord.bayId = -1;

            itemRecord.rowId = -1;

            itemRecord.columnId = -1;

            itemRecord.levelId = -1;

            itemRecord.tierId = -1;

            itemRecord.binId = -1;

            itemRecord.facingId = -1;

            itemRecord.depthId = -1;

            itemRecord.stackId = -1;

            // The three counts also start at -1, while percent and quantity are set to fixed
            // values below.
            itemRecord.countA = -1;
            itemRecord.countB = -1;
            itemRecord.countC = -1;

            itemRecord.orderId = -1;

            itemRecord.percent = 100;

            itemRecord.recordType = 5L;

            // Timestamp of collection
            itemRecord.timestamp = timestamp;

            // The status letter and the fixed record type are stored as given, and stateCode comes
            // from the field that onCreate's background thread loads.
            itemRecord.statusCode = "P";
            itemRecord.stateCode = stateCode;
            itemRecord.quantity = 1;

            // The record is saved first and then the task record is ensured, so the task row
            // exists for the key afterwards even when none existed before.
            dataStore.saveRecord(activityContext, collectionParams, itemRecord);

            dataStore.ensureTaskRecord(getActivity(), collectionParams);

            // Raised only after both writes succeed; an exception in either skips it.
            CategoryManager.showRecollect = true;

        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Shows an info dialog with no click handler; only cancelling it clears dialogDismissed.
     */
    public void showErrorDialog(int titleRes, int messageRes) {
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogDismissed = false; // Set dialogDismissed flag
            }
        };
        showInfoDialog(titleRes, messageRes, null, cancelListener);
        // The flag is set after showInfoDialog returns, which works because the cancel listener
        // cannot run before the user acts on the dialog.
        dialogDismissed = true; // Set dialogDismissed flag
    }

    /**
     * Confirming opens the quality check screen, cancelling just dismisses, and no negative-button
     * handler is given.
     */
    public void showConfirmDialog(int titleRes, int messageRes) {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchQualityCheck();
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };

        showAlertDialogRes(titleRes, messageRes, confirmListener, null, cancelListener);
    }

    /**
     * Appends quality check, shelf reports, delete store data and help in that order and always
     * returns true, even if appending fails and is only logged.
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> menuIds) {
        try {
            menuIds.add(R.string.menu_quality_check);
            menuIds.add(R.string.menu_shelf_reports);
            menuIds.add(R.string.menu_delete_store_data);
            menuIds.add(R.string.help);
        } catch(Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                  "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
        }

        return true;
    }

    /**
     * Passes each cursor to the data store for a movement-count update; a null list does nothing.
     */
    public void updateShelfItems(ArrayList<ShelfCursor> unitMoves) {

        if(unitMoves != null) {
            for (int x = 0; x < unitMoves.size(); x++) {

                ShelfCursor itemPosition = new ShelfCursor();

                ShelfCursor locationUnit = unitMoves.get(x);
                // The cursors are changed in place, so the caller's objects end up with column
                // index 0.
                locationUnit.setColumnIndex(0);

                // Cursors whose timestamp is 0 or 2 are skipped; every other timestamp value leads
                // to an update.
                if (locationUnit.getTimestamp() != 0 && locationUnit.getTimestamp() != 2) {
                    dataStore.updateMovementCounts(getActivity(), collectionParams, locationUnit);
                }
            }
        }
    }

    /**
     * Each handled case returns true on success; if its body throws, the exception is logged and
     * the break reaches the final super call, so the base class still sees the item.
     */
    @Override
    public boolean handleMenuItem(int menuItemId) {

        switch (menuItemId) {

            // launchQualityCheck catches its own exceptions, so this case returns true even when
            // the launch fails.
            case R.string.menu_quality_check:
                try {
                    launchQualityCheck();
                    return true;
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                          "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
                }
                break;

            // Reports open only when at least one record has been collected; the saved layout
            // state is cleared before the reports screen starts.
            case R.string.menu_shelf_reports:
                try {
                    TaskDataSource dataStore = TaskManager.getInstance();
                    Intent intent = new Intent(getActivity(),
                            IRIShelfReportsActivity.class);

                    int collectionCount = dataStore.getCollectedCount(activityContext,collectionParams);
                    if(collectionCount > 0) {
                        if(menuItemId == R.string.menu_shelf_reports) {
                            ShelfLayoutState.getInstance().clearSavedState();
                            startIntentSafely(intent);
                        } else {
                            startIntentSafely(intent);
                        }
                    } else {
                        // With nothing collected, an OK dialog explains why instead of opening the
                        // reports screen.
                        DialogInterface.OnCancelListener cancelListener =
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                };
                        DialogHelper.showOkMessageDialog(getActivity(), R.string.report_none_collected_msg,
                                null, cancelListener);

                    }

                    return true;
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                          "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
                }
                break;

            // The modification broadcast is sent before the dialog is shown, so receivers hear it
            // even if the user then cancels the deletion.
            case R.string.menu_delete_store_data:
                try {

                    Intent localIntent = new Intent("com.cysania.collection.intent.COLLECTION_MODIFIED");
                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(localIntent);

                    showDeleteStoreDialog();
                    return true;
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                          "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
                }

                break;

            // Logout goes straight to the base handler when nothing has been collected or no
            // quality check is outstanding; otherwise it shows a dialog that leads to quality
            // check.
            case R.string.menu_logout:
                try {

                    int collectionCount = dataStore.getCollectedCount(getActivity(), collectionParams);

                    if (collectionCount <= 0) {
                        return super.handleMenuItem(menuItemId);
                    }

                    // Without a current selection, a pending quality check is dropped, so only
                    // qcFailed can block the logout.
                    if(!CategoryManager.hasSelection) {
                        CategoryManager.qcPending = false;
                    }

                    // qcPending is tested before qcFailed, so with both set the user sees the
                    // quality check prompt rather than the sign-off prompt.
                    if(!CategoryManager.qcPending && !CategoryManager.qcFailed) {
                        return super.handleMenuItem(menuItemId);

                    } else if(CategoryManager.qcPending) {
                        showConfirmDialog(R.string.qualitycheck,
                                R.string.perform_qc_msg);
                        return true;

                    } else if(CategoryManager.qcFailed) {
                        showConfirmDialog(R.string.collection_signoff_title,
                                R.string.perform_signoff_msg);
                        return true;
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                          "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
                }
                break;

            // If taskNumber cannot be turned into an Integer, the exception is logged and the call
            // falls through to the base handler.
            case R.string.help:
                try {
                    showHelp(Integer.valueOf(taskNumber));
                    return true;
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                          "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
                }
                break;

            default:
                return super.handleMenuItem(menuItemId);
        }

        // Reached only after a case body threw and broke out of the switch.
        return super.handleMenuItem(menuItemId);
    }

    /**
     * Builds collectionParams, records whether collection has started, loads stateCode in the
     * background and styles the action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            activityContext = this.getActivity();
            IAuthenticationManager authManager = null;
            authManager = AuthenticationManager.getInstance(getActivity());

            collectionParams.weekNumber = String.valueOf(weekNumber);
            collectionParams.taskNumber = String.valueOf(taskNumber);
            collectionParams.storeNumber = String.valueOf(storeNumber);

            try {
                // If the current employee lookup throws, the employee id becomes an empty string
                // and setup carries on.
                collectionParams.employeeId = authManager.getCurrentEmployee().employeeId;
            } catch(Exception e) {
                collectionParams.employeeId = "";
                e.printStackTrace();
                LogUtil.logAppMessage(activityContext.getApplicationContext(), "",
                                      "BaseShelfCollectionScreenfragment", e.getMessage(), LogCategory.ERROR);
            }

            collectionParams.taskType = taskType;
            // A stored task row for this key counts as the collection having already started.
            collectionStarted = dataStore.hasTaskRows(this.getActivity(), collectionParams);


            // Reads the collection sequence on a plain thread, so onCreate returns before
            // stateCode is updated; until then it keeps its initial value of 1.
            Thread seqThread = new Thread() {
                @Override
                public void run() {
                    try {
                        stateCode = dataStore.getCollSeq(getActivity(), collectionParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            seqThread.start();

            // Action bar styling runs last, after the key is built; a failure inside it is caught
            // by styleActionBar itself.
            styleActionBar();

        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                  "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
        }
    }

    /**
     * Adds nothing to the base behaviour and only passes the intent up.
     */
    @Override
    public void readExtras(Intent intent) {
        super.readExtras(intent);
    }

    /**
     * If records exist, builds one summary line per aisle type and asks for confirmation before
     * wiping the store's collected data; otherwise it shows a message that there is nothing to
     * delete.
     */
    public void showDeleteStoreDialog() {

        try {
            int collectionCount = dataStore.getCollectedCount(activityContext,collectionParams);

            if(collectionCount > 0) {
                new ArrayList<>();

                ArrayList<String>types = new ArrayList<String>();

                // For each stored aisle type, a line joins the type's description with its aisle
                // count and a resource suffix.
                ArrayList<Integer> aisleTypes = dataStore.getAisleTypes(activityContext, collectionParams);
                for(Integer type : aisleTypes) {
                    int aisleType = type.intValue();
                    int collectedCount = dataStore.countAisles(activityContext, aisleType, collectionParams);
                    String typeString = locationRegistry.getTaskById(aisleType).getDescription();

                    String countString = String.valueOf(collectedCount);
                    countString = countString + " " + getResources().getString(R.string.report_shelf_upc_txt);
                    String itemQuantity = countString + "";


                    String fullString = null;
                    // Each type code gets its own left-justified width for the description, for
                    // example %-28s pads a 10-character description with 18 spaces before the
                    // count.
                    if(aisleType == 1000) {
                        fullString = String.format("%-28s %s", typeString, itemQuantity);
                    } else if(aisleType == 3000) {
                        fullString = String.format("%-35s %s", typeString, itemQuantity);
                    } else if(aisleType == 2000) {
                        fullString = String.format("%-25s %s", typeString, itemQuantity);
                    } else if(aisleType == 5000) {
                        fullString = String.format("%-30s %s", typeString, itemQuantity);
                    }

                    types.add(fullString);
                }

                // Confirming runs the whole wipe-and-restart sequence below; the first failure is
                // logged and skips every later step.
                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            dataStore.clearWeekData(activityContext, collectionParams);

                            // Failures deleting the quality check record or the task are logged
                            // here without stopping the rest of the sequence, but they do skip the
                            // background save.
                            try {
                                dataStore.deleteQcRecord(activityContext, collectionParams);
                                dataStore.deleteTask(activityContext, collectionParams);

                                // The save runs asynchronously, so it can still be in progress
                                // while the steps below write new data.
                                runSaveTask();
                            } catch(Exception e) {
                                e.printStackTrace();
                                LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                                      "BaseShelfPlusCollection", e.getMessage(), LogCategory.ERROR);
                            }

                            // Clears the shared layout state so the restarted collection does not
                            // reuse the old location.
                            ShelfLayoutState.getInstance().reset();


                            // The same time is given to the new default record and, as the first
                            // time argument, to the task event, so the two entries match.
                            long currentTime = System.currentTimeMillis();
                            createCollectionRecord(currentTime);

                        /* Clear TASKACTIVITY Items */
                            dataStore.deleteTaskActivity(activityContext, collectionParams);

                        /* Create TaskActivity Entry */
                            long timeStamp = System.currentTimeMillis();

                            // The last stored coordinates are read from app preferences, with
                            // empty strings when none are saved.
                            String latitude = IRIApplication.preferences.getString("latitude", "");
                            String longitude = IRIApplication.preferences.getString("longitude", "");

                            dataStore.saveTaskEvent(getActivity(), collectionParams, currentTime, timeStamp, true,
                                    "XMT", latitude, longitude);

                            // Raising this flag and clearing both selection maps leaves the next
                            // screen with a fresh state.
                            CategoryManager.forceRefresh = true;

                            aisleSelections.clear();
                            locationSelections.clear();

                            // CLEAR_TOP removes any screens above an existing location/category
                            // screen instead of stacking a new copy on top.
                            Intent intent = new Intent(getActivity(),
                                    IRIShelfLocationCategoryActivity.class);
                            writeExtras(intent);

                            /* Set the Flag to CLEAR_TOP to bring up the root activity */
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        } catch(Exception e) {
                            e.printStackTrace();
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                                  "BaseShelfPlusCollection", e.getMessage(), LogCategory.ERROR);
                        }

                    }
                };

                DialogInterface.OnCancelListener additionalDataListener = null;

                // The negative button only closes the dialog and deletes nothing.
                DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                Resources resources = getResources();
                String alert = resources.getString(R.string.delete_store_alert);
                String title = resources.getString(R.string.delete_store_title);
                String message = resources.getString(R.string.delete_store_msg);

                // No cancel listener is passed, so cancelling runs no extra code here.
                DialogHelper.showDeleteStoreDialog(activityContext, alert, title, types, message, confirmListener, dismissListener, additionalDataListener);

            } else {
                // With no records collected, an OK dialog is shown and no data is touched.
                DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        };
                DialogHelper.showOkMessageDialog(activityContext, R.string.delete_store_data_empty,
                                                 null, cancelListener);
            }

        } catch(Exception e) {
            // If logging throws, for example because the fragment is no longer attached, that
            // second exception is logged again under the class's own tag.
            try {
                e.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                      "BaseShelfPlusCollection", e.getMessage(), LogCategory.ERROR);
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                                      "BaseShelfCollectionScreenFragment", e1.getMessage(), LogCategory.ERROR);
            }
        }

    }

    /**
     * Delegates to writeExtras, so every intent started through this class carries the same screen
     * extras.
     */
    public void addExtras(Intent intent) {
        writeExtras(intent);
    }

    /**
     * Returns the numbers missing from the ascending list, counting from 1, in descending order.
     */
    public ArrayList<Integer> computeMissingIndices(ArrayList<Integer> existingIds) {

        // Expects a non-empty list sorted in ascending order; an empty list throws at get(0). For
        // example, [3, 4, 7] gives 1 and 2 before the first id, then 5 and 6 from the gap,
        // returned as [6, 5, 2, 1].
        ArrayList<Integer> missingIds = new ArrayList<Integer>();

        // A first id of 0 or below makes this loop add nothing, since the count starts at 1.
        if(existingIds.get(0) != 1) {
            for (int idx = 1; idx < existingIds.get(0); idx++) {
                missingIds.add(idx);
            }
        }

        // Find the holes
        for(int recidx = 0; recidx < existingIds.size() - 1; recidx ++) {
            // Each adjacent pair is compared, and every number strictly between the two values is
            // added.
            int hridx = recidx + 1;
            // A duplicate pair gives a delta of 0, and a decreasing pair gives a negative delta;
            // in both cases the inner loop adds nothing.
            int delta = (existingIds.get(hridx) - existingIds.get(recidx));
            if(delta != 1) {
                for(int midx = 1; midx < delta; midx++) {
                    missingIds.add(existingIds.get(recidx) + midx);
                }
            }
        }

        // The result is sorted in reverse, so the largest missing id comes first.
        Collections.sort(missingIds, Collections.<Integer>reverseOrder());

        return missingIds;
    }


    /**
     * Builds a breadcrumb label for the current location from the shared layout state; type codes
     * 1000, 2000, 5000 and 3000 give numbered aisle, un-numbered aisle, display and wall labels.
     */
    public String buildLocationLabel() {

        String locationLabel = null;
        String numberString;

        try {

            ShelfTaskManager taskDefinitions = ShelfTaskManager.getInstance();
            ShelfLayoutState collectionLocation = ShelfLayoutState.getInstance();

            // The layout state's anchor row holds the location type code, and the anchor column
            // holds the aisle or display number shown in the label.
            int collectionType = collectionLocation.getAnchorRow();

            switch (collectionType) {
                case 1000:
                    numberString = "Numbered Aisle";
                    String subsubAisle = null;

                    // A -1 value skips the description lookup, and that segment of the label stays
                    // null.
                    if(collectionLocation.getPaddingRight() != -1) {
                        subsubAisle = taskDefinitions.getTaskById(collectionLocation.getPaddingRight()).description;
                    }

                    locationLabel = numberString + " > " + "Aisle " + collectionLocation.getAnchorColumn() + " > " + subsubAisle;

                    break;

                case 2000:
                    numberString = "Un-Numbered Aisle";

                    String sectionTitle = null;
                    String ssectionTitle = null;

                    // Un-numbered aisles use two lookups, the section from span rows and the
                    // sub-section from padding right, shown around the aisle number.
                    if(collectionLocation.getSpanRows() != -1) {
                        sectionTitle = taskDefinitions.getTaskById(collectionLocation.getSpanRows()).description;
                    }

                    if(collectionLocation.getPaddingRight() != -1) {
                        ssectionTitle = taskDefinitions.getTaskById(collectionLocation.getPaddingRight()).description;
                    }

                    locationLabel = numberString + " > " + sectionTitle + " > "+  "Aisle " + collectionLocation.getAnchorColumn() + " > " + ssectionTitle;
                    break;

                case 5000:
                    numberString = "Display Location";
                    String displayTitle = null;

                    // Displays take their title from padding left and end with the anchor column
                    // value.
                    if(collectionLocation.getPaddingLeft() != -1) {
                        displayTitle = taskDefinitions.getTaskById(collectionLocation.getPaddingLeft()).description;
                    }

                    locationLabel = numberString + " > " + displayTitle + " > " + collectionLocation.getAnchorColumn();
                    break;

                case 3000:
                    numberString = "Store Wall";
                    String wallTitle = null;

                    // Walls use only the span columns description, with no number.
                    if(collectionLocation.getSpanColumns() != -1) {
                        wallTitle = taskDefinitions.getTaskById(collectionLocation.getSpanColumns()).description;
                    }
                    locationLabel = numberString + " > " + wallTitle;
                    break;

            } // switch (collectionType)

        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
                    "BaseShelfCollectionScreenFragment", e.getMessage(), LogCategory.ERROR);
        }

        // Returns null for any other type code or when building the label throws.
        return locationLabel;
    }
}

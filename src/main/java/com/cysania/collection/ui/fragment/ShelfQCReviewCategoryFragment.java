/*
 * Shows one shelf category on a quality-check review screen: a list of its items that can switch
 * between all items and exception items only, plus a button that attaches or removes a reason code
 * for the category. createContentView loads the category's PageState from CategoryManager using
 * categoryId, which readExtras fills from the intent. It then fills the list from TaskDataSource
 * and sets the reason views from that state. Picking or removing a reason updates CategoryManager
 * and stores the change through TaskDataSource.updateQcStatus as a ShelfItemInfo. The text shown
 * on each button decides what its next click does.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.ReviewAdapter;
import app.camera.CategoryManager;
import app.task.Badge;
import app.task.ShelfItemInfo;
import app.task.TaskInfo;
import app.task.FileEntry;
import app.task.PageState;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;

import java.util.ArrayList;

/**
 * Review screen Category Fragment to display the exception and all items.
 */
public class ShelfQCReviewCategoryFragment extends BaseShelfCollectionScreenFragment implements View.OnClickListener {

    private View rootView;

    private ListView reviewListView;

    /**
     * Both are shared singletons. Reason state written through reasonManager is read again when
     * the screen is rebuilt.
     */
    private CategoryManager reasonManager = CategoryManager.getInstance();
    private TaskDataSource collectionService = TaskManager.getInstance();

    private IRIButton reasonButton;
    private IRIButton showAllButton;

    // List adapter
    private ReviewAdapter reviewAdapter;

    // List of all upcs
    private ArrayList<FileEntry> allUpcs;
    private ArrayList<FileEntry> exceptionUpcs;
    private TextView categoryTextView;
    private TextView reasonDescrTextView;
    private TextView notCollectedTextView;

    /**
     * Starts empty and is replaced in createContentView by the category's state. Every view update
     * and every save reads from it.
     */
    private PageState progress = new PageState();

    /**
     * Comes from the "Category Id" intent extra and is 0 when that extra is absent.
     */
    int categoryId;

    private void showReasonDialog(final ArrayList<Badge> reasons) {

        // Texts are added in the same order as reasons, so the clicked position `which` indexes
        // straight back into reasons.
        final ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1);

        for (Badge reason : reasons) {
            reasonAdapter.add(reason.text);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.provide_reason));
        builder.setNegativeButton(getResources().getString(R.string.cancelButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Adding the reasons to the list

        builder.setAdapter(reasonAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // check whether UPC collection has been started
                if (collectionService.getCollectedCount(getActivity(), collectionParams) == 0) {
                    showErrorDialog(R.string.upc_collection_not_done_title,
                            R.string.upc_collection_not_done_msg);
                } else {
                    Badge selectedReason = reasons.get(which);
                    reasonDescrTextView.setVisibility(View.VISIBLE);
                    reasonDescrTextView.setText(selectedReason.text);
                    reasonButton.setText(getResources().getString(R.string.remove_reason));
                    // Updates the in-memory category state before persisting. saveReason then
                    // stores the reason's sequence, which is never -1 on this path, so it is saved
                    // with group 1.
                    reasonManager.setCategoryStatus(categoryId, true, selectedReason);
                    reasonManager.updateQcStatus();
                    saveReason(selectedReason.sequence);
                    CategoryManager.recollectPending = false;
                }
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Looks up the views again and re-attaches both click listeners on each call, so it is run
     * after every list toggle as well as at creation.
     */
    private void updateReasonViews() {
        notCollectedTextView = (TextView) rootView.findViewById(R.id.upcNotCollectedTextView);
        reasonDescrTextView = (TextView) rootView.findViewById(R.id.shelfReasonCodeDescrTextView);

        showAllButton = (IRIButton) rootView.findViewById(R.id.reviewShowallButton);

        reasonButton = (IRIButton) rootView.findViewById(R.id.reviewReasonButton);

        // The line appears only while fewer items are done than the page size. For example, page
        // size 20 and end index 15 gives 5. The text then reads "<not collected> 5 <out of> 20 ("
        // followed by the limit and "%" in red, then ")".
        if (progress.getPageSize() > 0 && progress.getEndIndex() < progress.getPageSize()) {
            int meta = progress.getPageSize() - progress.getEndIndex();
            String notCollected = "<font color=#ffffff>" + getResources().getString(R.string.upc_not_collected)
                    + " " + meta + " " + getResources().getString(R.string.out_of) + " "
                    + progress.getPageSize() + " (</font>"
                    + "<font color=#ff0000>" + progress.getLimit()
                    + "%</font><font color=#ffffff>)</font>";
            notCollectedTextView.setVisibility(View.VISIBLE);
            notCollectedTextView.setText(Html.fromHtml(notCollected));
        } else {
            notCollectedTextView.setVisibility(View.GONE);
        }

        // A selection of -1 means no reason is recorded. Otherwise the stored cursor text is shown
        // as the reason, and the button offers removal.
        if (progress.getSelected() != -1) {
            reasonButton.setText(R.string.remove_reason);
            reasonDescrTextView.setVisibility(View.VISIBLE);
            reasonDescrTextView.setText(progress.getCursor());

        } else {
            reasonButton.setText(R.string.provide_reason);
            reasonDescrTextView.setVisibility(View.GONE);
        }

        showAllButton.setOnClickListener(this);
        reasonButton.setOnClickListener(this);
    }

    /**
     * Sets up the UI for the review list item
     */
    private void setupReviewList() {

        reviewListView = (ListView) rootView.findViewById(R.id.reviewCatLV);

        categoryTextView = (TextView) rootView.findViewById(R.id.shelfQCCategoryTextView);
        categoryTextView.setText(progress.getLabel());

        // Both lists are built from the same request parameters and page state. exceptionUpcs may
        // still be null, which is why onClick checks it before swapping.
        allUpcs = collectionService.getMovementItems(getActivity(), collectionParams, progress);
        exceptionUpcs = collectionService.getItemsByCategory(getActivity(), collectionParams, progress);

        if (allUpcs == null) {
            Toast.makeText(getActivity(), R.string.no_upc_list_available, Toast.LENGTH_SHORT).show();
        } else {
            // The adapter is created once, on the full list, and reused. Later toggles only swap
            // its items.
            if (reviewAdapter == null) {
                reviewAdapter = new ReviewAdapter(getActivity(), R.layout.qc_review_item, allUpcs);
            }

            reviewListView.setDivider(new ColorDrawable(getResources().getColor(R.color.grey_color)));
            reviewListView.setDividerHeight(1);

            reviewListView.setAdapter(reviewAdapter);
            reviewListView.setClickable(false);
        }
    }

    private void prepareRequestContext() {

        // Rebuilds the request from the base fragment's fields, turning the numeric ones into
        // strings. This makes each save use the current store, week and task.
        collectionParams = new TaskInfo();
        collectionParams.weekNumber = String.valueOf(weekNumber);
        collectionParams.employeeId = employeeId;
        collectionParams.storeNumber = String.valueOf(storeNumber);
        collectionParams.taskNumber = String.valueOf(taskNumber);
        collectionParams.taskType = taskType;
    }

    /**
     * A sequence of -1 marks a removal and is saved with group 0. Any other sequence is a chosen
     * reason and gets group 1. The total is taken from the page state's retry count, and the time
     * stamp is the current time.
     */
    private void saveReason(int sequence) {
        prepareRequestContext();
        ShelfItemInfo scheduleData = new ShelfItemInfo();
        scheduleData.setTimestamp(System.currentTimeMillis());
        scheduleData.setScore(sequence);
        scheduleData.setTotal(progress.getRetries());
        if (sequence == -1) {
            scheduleData.setGroup(0);
        } else {
            scheduleData.setGroup(1);
        }
        collectionService.updateQcStatus(getActivity(), collectionParams, scheduleData, false);
    }

    @Override
    public void onLeftIconClicked() {
        // Reports RESULT_OK to the calling activity before closing it.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Sets up the action bar for the review screen
     */
    @Override
    public void resetScanForm() {
        // Starts from the base defaults, then sets the back icon, a height of 60, the QC header
        // and the store and task lines.
        super.resetScanForm();
        scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        scanForm.height = 60;
        scanForm.line1Text = getResources().getString(R.string.qc_header);
        scanForm.line2Text = storeAddress;
        scanForm.line3Text = taskNumber + " - " + taskName;
    }

    @Override
    public boolean addMenuItems(ArrayList<Integer> itemList) {
        itemList.add(R.string.menu_temporary_close);

        itemList.add(R.string.menu_collection);

        // The base items are added after this screen's two items. The quality-check entry is
        // removed after the base call, so it is dropped even if the base list adds it.
        super.addMenuItems(itemList);

        removeMenuItem(R.string.menu_quality_check, itemList);

        return true;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "ShelfPlusReviewCategory", "Shelf Plus Review category screen launched", ILogManager.LogCategory.INFO);
        // Inflated with no parent; the returned view is handed back to the caller.
        rootView = inflater.inflate(R.layout.qc_review_layout, null);

        // Must run before the two setup calls, since both read progress for the label, lists and
        // reason state.
        progress = reasonManager.getSelected(categoryId);
        setupReviewList();
        updateReasonViews();
        // update the layout with settings information
        notifySettings(scanForm);

        return rootView;
    }

    @Override
    public boolean handleMenuItem(int menuItem) {

        switch (menuItem) {

        case R.string.menu_collection:

            sendBackBroadcast();
            return true;

        // When the QC has failed, the sign-off is reset with freshly built parameters first. The
        // stop broadcast and the local collection-state broadcast are then sent before the session
        // data is cleared.
        case R.string.menu_temporary_close:
            if (CategoryManager.qcFailed) {
                prepareRequestContext();
                collectionService.resetSignOff(getActivity(), collectionParams);
            }
            sendProcessStoppedBroadcast();
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
            resetSessionData();
            return true;
        default:
            return super.handleMenuItem(menuItem);

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.reviewShowallButton:

            // The current label decides the mode. "Show all" switches to exceptions only, and any
            // other label switches back to all items. The label flips even when a list is missing
            // and the method returns early.
            if (showAllButton.getText().toString()
                    .equalsIgnoreCase(getResources().getString(R.string.missing_vendor_showall))) {
                showAllButton.setText(getResources().getString(R.string.missing_vendor_onlyexception));
                if (reviewAdapter == null || exceptionUpcs == null) {
                    return;
                }
                reviewAdapter.setItems(exceptionUpcs);
                reviewAdapter.notifyDataSetChanged();
            } else {
                showAllButton.setText(getResources().getString(R.string.missing_vendor_showall));
                if (reviewAdapter == null || allUpcs == null) {
                    return;
                }
                reviewAdapter.setItems(allUpcs);
                reviewAdapter.notifyDataSetChanged();
            }
            // Re-run so the reason views and listeners match the current state after the swap.
            updateReasonViews();
            break;

        case R.id.reviewReasonButton:

            // Check whether provide reason button is clicked
            if (reasonButton.getText().toString()
                    .equalsIgnoreCase(getResources().getString(R.string.provide_reason))) {

                // Fetch the reason codes
                final ArrayList<Badge> reasons = TaskManager.getInstance().getReasonCodes(
                        getActivity(), "MOVEMENT");
                showReasonDialog(reasons);

            } else {
                reasonManager.resetReasonCode(categoryId);
                reasonManager.updateQcStatus();
                saveReason(-1);
                reasonButton.setText(getResources().getString(R.string.provide_reason));
                reasonDescrTextView.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void readExtras(Intent extras) {
        super.readExtras(extras);
        categoryId = extras.getIntExtra("Category Id", 0);
    }

}

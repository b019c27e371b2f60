/*
 * Shows the quality-check review screen for one custom category. It loads the category's page
 * state from the category manager and lists its items, with a toggle between all items and the
 * exception subset. It also lets the user attach or remove a reason code. createContentView drives
 * setup, and the labels of the show-all and reason buttons act as the toggle state that onClick
 * compares against. Each reason change updates the category manager first; saveReason then
 * rebuilds collectionData and writes a QuestionRecord through the task data source.
 */
package com.cysania.collection.ui.fragment;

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

import app.adapters.ReviewAdapter;
import app.camera.CustomCategoryManager;
import app.task.Badge;
import app.task.TaskInfo;
import app.task.FileEntry;
import app.task.PageState;
import app.task.QuestionRecord;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;

import java.util.ArrayList;

public class CustomQCReviewCategoryFragment extends BaseCustomScreenFragment implements View.OnClickListener {
    private CustomCategoryManager qcManager;
    private TaskDataSource dataStore;
    private TextView categoryText;
    private TextView shelfReasonDescrText;
    private TextView upcNotCollectedText;
    private IRIButton showAllButton;
    private IRIButton reasonButton;
    private ReviewAdapter reviewAdapter;
    /**
     * Both lists are loaded in setupList, and the show-all button swaps the adapter between them.
     */
    private ArrayList<FileEntry> allItems;
    private ArrayList<FileEntry> exceptionItems;
    private View rootView2;
    private ListView reviewList;
    /**
     * Starts as an empty PageState so the field has a value before createContentView replaces it
     * with the manager's entry for categoryId.
     */
    private PageState qcCategory = new PageState();
    int categoryId;

    public CustomQCReviewCategoryFragment() {
        super();
        // Both collaborators are singletons fetched once; TaskManager is used through its
        // TaskDataSource type.
        this.qcManager = CustomCategoryManager.getInstance();
        this.dataStore = TaskManager.getInstance();
    }

    /**
     * Each badge's text is added in list order, so the clicked position indexes straight back into
     * arrayList to get the chosen Badge.
     */
    private void showReasonDialog(final ArrayList<Badge> arrayList) {
        final ArrayAdapter localArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1);
        for (Badge localBadge : arrayList) {
            localArrayAdapter.add(localBadge.text);
        }

        final AlertDialog.Builder localAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        localAlertDialogBuilder.setTitle(getResources().getString(R.string.provide_reason));
        localAlertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                    }
                });
        localAlertDialogBuilder.setAdapter(localArrayAdapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        final Badge localBadge = arrayList.get(paramInt);
                        // Choosing a reason shows its text (0 is View.VISIBLE) and switches the
                        // button label to remove_reason, which is what onClick checks to decide
                        // between adding and removing.
                        shelfReasonDescrText.setVisibility(0);
                        shelfReasonDescrText.setText(localBadge.text);
                        reasonButton.setText(getResources().getString(R.string.remove_reason));
                        // The manager is updated and its QC status refreshed before the badge's
                        // sequence is persisted as the record's display order.
                        qcManager.setCategoryStatus(categoryId, true, localBadge);
                        qcManager.updateQcStatus(getActivity(), collectionData);
                        saveReason(localBadge.sequence);
                        paramDialogInterface.dismiss();
                    }
                });
        localAlertDialogBuilder.show();
    }

    private void bindViews() {
        upcNotCollectedText = ((TextView) rootView2.findViewById(R.id.upcNotCollectedTextView));
        shelfReasonDescrText = ((TextView) rootView2.findViewById(R.id.shelfReasonCodeDescrTextView));
        showAllButton = ((IRIButton) rootView2.findViewById(R.id.reviewShowallButton));
        reasonButton = ((IRIButton) rootView2.findViewById(R.id.reviewReasonButton));
        // The not-collected line appears only when getEndIndex is below a positive getPageSize.
        // For example, page size 20 and end index 15 give "upc_not_collected 5 out_of 20
        // (limit%)", with the limit in red and the rest in white.
        if ((this.qcCategory.getPageSize() > 0) && (this.qcCategory.getEndIndex() < this.qcCategory.getPageSize())) {
            int i = this.qcCategory.getPageSize() - this.qcCategory.getEndIndex();

            String str = "<font color=#ffffff>" + getResources().getString(R.string.upc_not_collected) +
                    " " + i + " " +
                    getResources().getString(R.string.out_of) + " " + qcCategory.getPageSize() + " (</font>" +
                    "<font color=#ff0000>" + qcCategory.getLimit() + "%</font><font color=#ffffff>)</font>";
            upcNotCollectedText.setVisibility(0);
            upcNotCollectedText.setText(Html.fromHtml(str));
        } else {
            // 8 is View.GONE, so the line takes no space when the page size is 0 or the end index
            // reaches it.
            upcNotCollectedText.setVisibility(8);
        }
        // A getSelected of -1 means no reason is stored; otherwise the stored description comes
        // from getCursor and the button offers removal.
        if (qcCategory.getSelected() != -1) {
            reasonButton.setText(R.string.remove_reason);
            shelfReasonDescrText.setVisibility(0);
            shelfReasonDescrText.setText(qcCategory.getCursor());
        } else {
            reasonButton.setText(R.string.provide_reason);
            shelfReasonDescrText.setVisibility(8);
        }
        showAllButton.setOnClickListener(this);
        reasonButton.setOnClickListener(this);
    }

    /**
     * Loads both item lists for the category. A null full list only raises a short toast and
     * leaves the list view without an adapter.
     */
    private void setupList() {
        reviewList = ((ListView) rootView2.findViewById(R.id.reviewCatLV));

        categoryText = ((TextView) rootView2.findViewById(R.id.shelfQCCategoryTextView));
        categoryText.setText(qcCategory.getLabel());

        allItems = dataStore.getMovementItems(getActivity(), collectionData, qcCategory);
        exceptionItems = dataStore.getItemsByCategory(getActivity(), collectionData, qcCategory);
        if (allItems == null) {
            Toast.makeText(getActivity(), R.string.no_upc_list_available, 0).show();
        }
        else {
            // The adapter is built once and then reused on later view creations; onClick swaps its
            // items.
            if (reviewAdapter == null) {
                reviewAdapter = new ReviewAdapter(getActivity(), R.layout.qc_review_item, allItems);
            }

            reviewList.setDivider(new ColorDrawable(getResources().getColor(R.color.grey_color)));
            reviewList.setDividerHeight(1);
            reviewList.setAdapter(reviewAdapter);
            reviewList.setClickable(false);
        }
    }

    /**
     * Rebuilds collectionData from the fragment's week, employee, store, task number and type
     * fields, turning the numeric ones into strings, so each write from saveReason carries these
     * identifiers.
     */
    private void prepareRequest() {
        collectionData = new TaskInfo();
        collectionData.weekNumber = String.valueOf(weekNumber);
        collectionData.employeeId = employeeId;
        collectionData.storeNumber = String.valueOf(storeNumber);
        collectionData.taskNumber = String.valueOf(taskNumber);
        collectionData.taskType = taskType;
    }

    /**
     * A reasonCode of -1 marks removal and gives display order -1 with required 0. A chosen badge
     * with sequence 3 gives display order 3 with required 1. The parent id comes from the
     * category's getLimitSafeId, and the timestamp is the current time in milliseconds.
     */
    private void saveReason(int reasonCode) {
        prepareRequest();
        QuestionRecord qcReviewStatus = new QuestionRecord();
        qcReviewStatus.setLastModified(System.currentTimeMillis());
        qcReviewStatus.setDisplayOrder(reasonCode);
        qcReviewStatus.setParentId(qcCategory.getLimitSafeId());
        if (reasonCode == -1) {
            qcReviewStatus.setRequired(0);
        } else
            qcReviewStatus.setRequired(1);

        dataStore.updateQcStatus(getActivity(), collectionData, qcReviewStatus, false);
    }

    @Override
    public void onLeftIconClicked() {
        // -1 is Activity.RESULT_OK, reported to the caller before the activity closes.
        getActivity().setResult(-1);
        getActivity().finish();
    }

    @Override
    public void resetScanForm() {
        super.resetScanForm();
        this.scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        this.scanForm.height = 60;
        this.scanForm.line1Text = getResources().getString(R.string.qc_header);
        this.scanForm.line2Text = storeAddress;

        // The header's third line reads "taskNumber - taskName" under the QC title and the store
        // address.
        this.scanForm.line3Text = this.taskNumber + " - " + this.taskName;
    }

    @Override
    public boolean addMenuItems(ArrayList<Integer> menuItems) {
        // The temporary-close entry goes in ahead of the base items, and any quality-check entry
        // in the list is then removed.
        menuItems.add(R.string.menu_temporary_close);
        super.addMenuItems(menuItems);
        super.removeMenuItem(R.string.menu_quality_check, menuItems);
        return true;
    }

    @Override
    public View createContentView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "CustomQCReviewCategoryFragment", "Custom Review category screen launched", ILogManager.LogCategory.INFO);
        rootView2 = paramLayoutInflater.inflate(R.layout.qc_review_layout, null);
        // qcCategory must be replaced before setupList and bindViews, which read its label, counts
        // and stored reason.
        qcCategory = qcManager.getSelected(categoryId);
        setupList();
        bindViews();
        notifySettings(scanForm);
        return rootView2;
    }

    @Override
    public boolean handleMenuItem(int paramInt) {
        // Temporary close saves and completes here; every other item goes to the base handler.
        if (paramInt == R.string.menu_temporary_close) {
            saveAndComplete();
            return true;
        }
        return super.handleMenuItem(paramInt);
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                return;
            case R.id.reviewShowallButton:
                // The button label doubles as the mode. While it reads missing_vendor_showall, the
                // list switches to exception items and the label to missing_vendor_onlyexception,
                // and the reverse happens on the next click. The label flips even when the adapter
                // or target list is null, and in that case the items stay as they were.
                if (showAllButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.missing_vendor_showall))) {
                    showAllButton.setText(getResources().getString(R.string.missing_vendor_onlyexception));
                    if ((reviewAdapter != null) && (exceptionItems != null)) {
                        reviewAdapter.setItems(exceptionItems);
                        reviewAdapter.notifyDataSetChanged();
                        return;
                    }
                } else {
                    showAllButton.setText(getResources().getString(R.string.missing_vendor_showall));
                    if ((reviewAdapter != null) && (allItems != null)) {
                        reviewAdapter.setItems(allItems);
                        reviewAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                break;
            case R.id.reviewReasonButton:
                // Adding a reason requires at least one employee entry for this task; with none, a
                // message is shown and no dialog opens. The offered choices are the reason codes
                // of type "MOVEMENT".
                if (reasonButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.provide_reason))) {
                    TaskDataSource taskManager = TaskManager.getInstance();
                    int i = taskManager.countEmployeeEntries(getActivity(), collectionData);
                    if (i == 0) {
                        showMessage(R.string.upc_collection_not_done_title, R.string.upc_collection_not_done_msg);
                        return;
                    }
                    showReasonDialog(taskManager.getReasonCodes(getActivity(), "MOVEMENT"));
                }
                else {
                    // Removing clears the category's reason in the manager and refreshes its
                    // status. It then persists -1 so saveReason stores a non-required record,
                    // restores the add-reason label and hides the description.
                    qcManager.resetReasonCode(categoryId);
                    qcManager.updateQcStatus(getActivity(), collectionData);
                    saveReason(-1);
                    reasonButton.setText(getResources().getString(R.string.provide_reason));
                    shelfReasonDescrText.setVisibility(8);
                }
                break;
        }
    }

    @Override
    public void readExtras(Intent intent) {
        super.readExtras(intent);
        // A missing extra leaves categoryId at 0, which is then the key passed to the manager.
        this.categoryId = intent.getIntExtra("Category Id", 0);
    }


}

package com.cysania.collection.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.config.DefaultValidationRule;
import app.config.FlagTable;
import app.task.ShelfRankedItem;

import com.cysania.collection.R;
import com.cysania.collection.framework.task.UPCCollectionInfo;

import data.CollectionCounts;
import data.CollectionDatabase;

import java.util.ArrayList;

/**
 * Handles a tap in the category grid. position is used to index the primary tile's locationIds,
 * which must match the order of the locationNames shown.
 */
class ReportsBaseFragment$CategoryItemClickListener
    implements AdapterView.OnItemClickListener {
        final ReportsBaseFragment fragment;
        final ShelfRankedItem summary;
        final ArrayList upcInfos;

        ReportsBaseFragment$CategoryItemClickListener(ReportsBaseFragment fragment, ShelfRankedItem summary, ArrayList upcInfos) {
            this.fragment = fragment;
            this.summary = summary;
            this.upcInfos = upcInfos;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int segmentPrimary = fragment.collectionData.getPrimaryTile().locationIds.get(position).intValue();
            // Tapping the location the summary already has does nothing, and the dialog stays
            // open.
            if(summary.count == segmentPrimary)
                return;
            TextView textView = (TextView)view.findViewById(R.id.locationData);
            textView.setBackgroundColor(fragment.getResources().getColor(R.color.frag_header_color));
            textView.setTextColor(fragment.getResources().getColor(R.color.white));
            // The dialog is cancelled before any follow-up dialog is shown.
            fragment.categoryDialog.cancel();
            boolean showPerimeter = false;
            boolean showAlert = false;
            // Moving into the current location needs a perimeter pick when any UPC carries a valid flag
            if(segmentPrimary == fragment.currentLocation) {
                for (UPCCollectionInfo info : summary.upcCollectionInfos) {
                    CollectionCounts counts = CollectionDatabase.getInstance(fragment.getActivity()).getCounts(info.upc, fragment.storeCode);
                    int visits = counts.count;
                    // This is the same 1 to 25 FlagTable rule as in the perimeter picker. One
                    // valid UPC is enough.
                    if ((visits > 0 && visits <= 25 ? FlagTable.getInstance().getFlag(counts.count)
                            : new DefaultValidationRule()).valid) {
                        showPerimeter = true;
                        break;
                    }
                }
             } else {
                // Moving from the current location to another one asks for confirmation instead of
                // moving directly.
                if(summary.count == fragment.currentLocation)
                    showAlert = true;
            }
            if(showPerimeter)
                fragment.showMovePerimeterDialog(segmentPrimary, summary);
            else
            if(showAlert) {
                DialogInterface.OnClickListener confirmListener = new ReportsBaseFragment$CategoryItemClickListener$MoveConfirmListener(this, segmentPrimary);
                if(segmentPrimary == fragment.currentShipper && summary.selected)
                    fragment.showAlertDialogRes(R.string.moveupc_title, R.string.moveperimetertoshipperwithDS_message, confirmListener, null, null);
                else
                    fragment.showAlertDialogRes(R.string.moveupc_title, R.string.moveperimeter_message, confirmListener, null, null);
            } else {
                // Any other case is a plain move with move=true and no deletes.
                fragment.showUpcActionDialog(true, summary, false, segmentPrimary, upcInfos);
            }
        }
}

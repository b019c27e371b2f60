package com.cysania.collection.ui.fragment;

import android.content.DialogInterface;

/**
 * Confirms a move out of the current location. A selected summary keeps currentShipper and
 * otherwise -1 is passed. The finish steps then run in the same order as the move path in
 * showUpcActionDialog.
 */
class ReportsBaseFragment$CategoryItemClickListener$MoveConfirmListener implements DialogInterface.OnClickListener {
    final ReportsBaseFragment$CategoryItemClickListener listener;
    final int segmentPrimary;

    ReportsBaseFragment$CategoryItemClickListener$MoveConfirmListener(ReportsBaseFragment$CategoryItemClickListener listener, int segmentPrimary) {
        this.listener = listener;
        this.segmentPrimary = segmentPrimary;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ReportsBaseFragment fragment = listener.fragment;
        if (listener.summary.selected) {
            fragment.dataManager.updateDisplayLocation(fragment.getActivity(), fragment.reportParams, listener.summary.rank, segmentPrimary, fragment.currentShipper, fragment.currentLocation);
        } else {
            fragment.dataManager.updateDisplayLocation(fragment.getActivity(), fragment.reportParams, listener.summary.rank, segmentPrimary, -1, fragment.currentLocation);
        }
        fragment.finishMove(segmentPrimary);
        fragment.broadcastEventUpcsMoved();
        fragment.broadcastQcMvForced();
    }
}

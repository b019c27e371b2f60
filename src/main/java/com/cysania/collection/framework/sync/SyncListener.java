/*
 * Callback contract a sync manager uses to report state changes, errors (optionally with extra
 * data) and per-operation progress to its registered listener.
 */
package com.cysania.collection.framework.sync;

public interface SyncListener
{
	void onUploadStateChanged(ISyncManager.SyncState syncState);

	void onSyncStateChanged(ISyncManager.SyncState syncState);

	void onDownloadStateChanged(ISyncManager.SyncState syncState);

	void onSyncError(ISyncManager.SyncError syncError);

	void onSyncErrorWithData(ISyncManager.SyncError syncError, Object obj);

	void onOperationProgress(int operationProgress, ISyncManager.CurrentOperationInProgress currentRecoveryOp, String progressMessage);
}

package com.cysania.collection.framework.sync;

public interface SyncListener
{
	void onStateEntered(ISyncManager.SyncState syncState);

	void onStateChanged(ISyncManager.SyncState syncState);

	void onStateCompleted(ISyncManager.SyncState syncState);

	void onErrorOccurred(ISyncManager.SyncError syncError);

	void onErrorDetails(ISyncManager.SyncError syncError, Object obj);

	/**
	 * Despite its name, currentRecoveryOp is typed ISyncManager.CurrentOperationInProgress, not a
	 * recovery-manager enum.
	 */
	void onOperationProgress(int operationProgress, ISyncManager.CurrentOperationInProgress currentRecoveryOp, String progressMessage);
}

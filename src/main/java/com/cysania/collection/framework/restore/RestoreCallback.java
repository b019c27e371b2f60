/*
 * Receives restore progress as state changes, which carry the state, file name (null when none was
 * sent) and restore type, or as error reasons.
 */
package com.cysania.collection.framework.restore;

import com.cysania.collection.framework.restore.IRestoreManager.RestoreError;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreState;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreType;

public interface RestoreCallback {
	public void onError(RestoreError error);

	public void onStateChanged(RestoreState newState, String backupFileName, RestoreType restoreType);
}

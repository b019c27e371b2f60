/*
 * Contract for restoring data from backups. Callers check canRestore, register a RestoreCallback,
 * then call startRestore with a backup file name and scope; getRestoreFiles lists candidate
 * backups. The nested enums are the states, errors and scopes reported to the callback.
 */
package com.cysania.collection.framework.restore;

import java.util.ArrayList;

public interface IRestoreManager {
	public enum RestoreState {
		RESTORE_STARTED, RESTORE_IN_PROGRESS, RESTORE_FINSIHED, IDLE
	}

	public enum RestoreError {
		RESTORE_FILE_NOT_FOUND, RESTORE_PROCESSING_ERROR, RESTORE_DECRYPTION_FAILED, RESTORE_NOT_ENOUGH_DISK_SPACE
	}

	public enum RestoreType {
		RESTORE_TASK, RESTORE_DICTIONARY, RESTORE_COLLECTION, RESTORE_EXCLUSION, RESTORE_FULL
	}

	public boolean canRestore(); // To check if there is a restore in progress

	public void setListener(RestoreCallback listener);

	public void startRestore(String fileName, RestoreType restoreType,
			boolean overwritePreviousData);
	
	public RestoreType getRestoreType();

	public ArrayList<RestoreFileDetails> getRestoreFiles();
}

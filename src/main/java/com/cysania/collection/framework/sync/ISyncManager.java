package com.cysania.collection.framework.sync;

import app.csvexport.ProgressListener;

/**
 * A caller sets a listener, requests a sync of one SyncType, and may then poll state and times or
 * cancel; startSync returns false when no sync was started.
 */
public interface ISyncManager 
{
	
/**
	 * 
	 * This enum will be returned as the listener's onStateChanged, callback, so
	 * that the listeners can use the same to display as the progress information
	 */
	public static enum SyncState
	{
		SYNC_STARTED,
		/**
		 * indicates that the upload of collected data has started
		 */
		INITIATING_UPLOAD,

        INITIATING_IMAGE_UPLOAD,
		/**
		 * indicates that the upload of collected data is in progress
		 */
		UPLOAD_IN_PROGRESS,
		/**
		 * indicates that the upload of colleted data is completed
		 */
		UPLOAD_FINISHED,
		/**
		 * indicates that the download of new data from server is in progress
		 */
		DOWNLOAD_IN_PROGRESS,
		/**
		 * indicates that the download of new data is completed.
		 */
		DOWNLOAD_FINISHED,
         /**
		 * Indicates that the back up is started.
		 */
		BACKUP_INITIATED,
		/**
		 * Indicates that the complete back up is successful.
		 */
		BACKUP_COMPLETED,

        APP_INSTALL_INITIATED,
		/**
		 * Indicates that the sync operation is cancelled.
		 */
		CANCELLED,
		IDLE,
		DATA_ANALYSIS_STARTED,
		DATA_ANALYSIS_ENDED,
		SEND_DIAGNOSTIC_REPORTS_STARTED,
		SEND_DIAGNOSTIC_REPORTS_ENDED,
		SYNC_STATE_DICTIONARY_SYNC_INCOMPLETE,
		WIFI_CONNECTIVITY_CHECK_STARTED,
		WIFI_CONNECTIVITY_CHECK_ENDED
	}
	
	/**
	 * Delivered through SyncListener.onErrorOccurred and onErrorDetails.
	 * SSL_CONNECTION_TIME_OUT_ERROR sits outside the SSL group here but inside it in
	 * AccountRecoveryError, so equal ordinals in the two enums do not name the same error.
	 */
	public static enum SyncError{
		
		/*Stop Reasons*/
		NETWORK_CONNECTION_LOST,
		NETWORK_NOT_FOUND,
		SERVER_NOT_RESPONDING,
		SYNC_CONFIG_ERROR,
		BATTERY_LEVEL_LOW,
		CANCELLED,
		SYNC_PROCESSING_ERROR,
		
		/**
		 * Separate from SOCKET_TIMEOUT_ERROR and SSL_CONNECTION_TIME_OUT_ERROR, so a listener
		 * treating every timeout alike has to test all three.
		 */
		CONNECTION_TIMED_OUT,
		HTTP_PROTOCOL_ERROR,
		
		
		/*SSL Errors, to be used for mapping the underlying SSL errors.*/
		SSL_HANDSHAKE_ERROR,
		SSL_KEY_ERROR,
		SSL_PEER_VERIFICATION_ERROR,
		SSL_PROTOCOL_ERROR,
		/*Other errors that might occur.*/
		UNKNOWN_HOST_ERROR,
		SOCKET_TIMEOUT_ERROR,
		AUTHENTICATION_FAILURE,
		SESSION_TIMEOUT,
		DOWNLOAD_DIR_DOESNT_EXIST_ON_SERVER,
		SSL_CONNECTION_TIME_OUT_ERROR,
		SERVER_ERROR,
		HTTP_ERROR,
		SERVER_BLOCKING_REQUESTS,
		WIFI_NOT_ENABLED,
		/**
		 * Distinct from SYNC_PROCESSING_ERROR; an equality check on one does not match the other.
		 */
		SYNC_PROCESSING_FAILED,
		USING_DATA_CONNECTION,
		DICTIONARY_DATA_MISMATCH,
		WIFI_CONNECTIVITY_NOT_EXISTS
		
	}
	
	/**
	 * Reported through SyncListener.onOperationProgress to tell which step the progress value and
	 * message belong to; reordering constants changes their ordinal values.
	 */
	public static enum CurrentOperationInProgress
	{
		AUTHENTICATION,
		UPLOAD,
		DOWNLOAD_TASK,
		DOWNLOAD_DICTIONARY,
		DOWNLOAD_HELP,
		DOWNLOAD_ILLUSTRATION,
		DOWNLOAD_EXCLUSION,
		UNZIPPING,
		PROCESSING_TASKDB,
		PROCESSING_UPCDB,
		PROCESSING_EXCLUSION,
		BACKUP,
		APP_UPDATE_AVAILABILITY_CHECK,
		APP_SERVICE_PROCESS,
		DOWNLOAD,
		EMPTY_MESSAGE,
        LOGOUT,
        APKDOWNLOAD,
		DATA_ANALYSIS,
		SEND_DIAGNOSTIC_REPORTS,
		WIFI_CONNECTIVITY_CHECK,
		FCM_REG_DATA_UPLOAD,
		USER_MESSAGES_DOWNLOAD,
        INTEGRITY_CHECK

	}	
	
	/**
	 * This enum defines the various types of sync.
	 * This enumeration is used to define the sync type that is requested in
	 * startSync.
	 */
	public static enum SyncType
	{
		/**
		 * 
		 * indicates that the sync should be done as full, meaning both uploading
		 * collected data to server and downloading all tasks and related
		 * resources
		 */
		SYNC_FULL,

		/**
		 * 
		 * indicates that sync should be performed for only delta changes for
		 * collected data and also downloading only the delta tasks
		 */
		SYNC_DELTA,

		/**
		 * 
		 * indicates that sync should be performed for only downloading the
		 * dictionary items
		 */
		SYNC_DICTIONARY,

		/**
		 * 
		 * indicates that sync should be performed for only downloading the new
		 * task and resources
		 */
		SYNC_TASK,

		SYNC_SOTI

	}

	/**
	 * Receives the state, error and progress callbacks built from the enums above.
	 */
	void setSyncListener(SyncListener syncListener);

	/**
	 * This method will request to initiate a new sync operation.
	 * 
	 * @param syncType
	 *            - request for performing one of the types defined as
	 *            {@link SyncType}
	 * @return whether the sync operation was started.
	 */
	boolean startSync(SyncType syncType);

	/** This method returns the current state of the sync operation
	 * @return returns the SyncState.
	 */
	SyncState getSyncState();

	/**
	 * 
	 * This method should be called to request stopping the sync operation.
	 */
	void cancelSync();

	void registerSyncRequest(ProgressListener progressListener);

	
	/**
	 *  This method returns the Timestamp of last sync in milliseconds.
	 * @return returns in milliseconds.
	 */	
	long getLastSyncTime();

	/**
	 *  This method returns the Timestamp of next sync in milliseconds.
	 * @return returns in milliseconds.
	 */	
	long getNextSyncTime();
	
	/**
	 * This method returns the elapsedTime of the current sync in milliseconds.
	 * @return returns in milliseconds.
	 */
	long getElapsedTime();
}

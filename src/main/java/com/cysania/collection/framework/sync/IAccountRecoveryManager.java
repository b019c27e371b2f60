package com.cysania.collection.framework.sync;

/**
 * Types of the account recovery (forgot ID / forgot password) requests.
 */
public interface IAccountRecoveryManager {

	/**
	 * Shares most names with ISyncManager.SyncError but is a separate type; converting by
	 * valueOf(name()) throws for names absent here, such as SYNC_CONFIG_ERROR.
	 */
	public static enum AccountRecoveryError {

        //	Stop Reasons.
        NETWORK_CONNECTION_LOST,
        NETWORK_NOT_FOUND,
        SERVER_NOT_RESPONDING,
        RECOVERY_CONFIG_ERROR,
        BATTERY_LEVEL_LOW,
        CANCELLED,

        CONNECTION_TIMED_OUT,
        HTTP_PROTOCOL_ERROR,

        //	SSL Errors, to be used for mapping the underlying SSL errors.
        SSL_HANDSHAKE_ERROR,
        SSL_KEY_ERROR,
        SSL_PEER_VERIFICATION_ERROR,
        SSL_PROTOCOL_ERROR,
        SSL_CONNECTION_TIME_OUT_ERROR,
        //	Other errors that might occur.
        UNKNOWN_HOST_ERROR,
        SOCKET_TIMEOUT_ERROR,
        AUTHENTICATION_FAILURE,
        SESSION_TIMEOUT,
        SERVER_ERROR,
        HTTP_ERROR,
        WIFI_NOT_ENABLED,
        USING_DATA_CONNECTION
    }

	/**
     * Indicates which recovery operation is in progress.
     */
    public static enum CurrentRecoveryOperationInProgress
    {
        /**
         * The sole constant, so any value of this type is ACCOUNT_RECOVERY or null.
         */
        ACCOUNT_RECOVERY
    }
}

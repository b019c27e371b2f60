package com.cysania.collection.framework.sync;

	/**
     * Indicates which recovery operation is in progress.
     */
    public enum IAccountRecoveryManager$CurrentRecoveryOperationInProgress
    {
        /**
         * The sole constant, so any value of this type is ACCOUNT_RECOVERY or null.
         */
        ACCOUNT_RECOVERY
    }

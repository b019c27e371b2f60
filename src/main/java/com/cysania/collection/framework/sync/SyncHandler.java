/*
 * Receives messages from the sync worker threads on the given looper and passes each what code to
 * the matching SyncManager callback. arg1 and arg2 are used as ordinals into the ISyncManager and
 * SyncManager enums. The manager is held weakly, so messages that arrive after it has been
 * collected are ignored.
 */
package com.cysania.collection.framework.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SyncHandler extends Handler
    {

        /**
         * Weak so that pending messages do not keep SyncManager alive.
         */
        private WeakReference<SyncManager> managerRef = null;

        public SyncHandler(SyncManager manager, Looper looper)
        {
            super(looper);

            managerRef = new WeakReference<SyncManager>(manager);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The base Handler implementation does nothing, so this call does not change how
            // messages are handled.
            super.handleMessage(msg);

            SyncManager manager = managerRef.get();

            if (manager != null)
            {
                switch (msg.what)
                {
                    case 1:
                        // arg1 must be a valid InternalSyncState ordinal; an out-of-range value
                        // throws on this thread.
                        manager.dispatchSyncState(SyncManager.InternalSyncState.values()[msg.arg1]);
                        break;

                    case 2:
                        manager.notifySyncError(ISyncManager.SyncError.values()[msg.arg1]);
                        break;

                    case 3:
                        // Receives the result code sent by DbCheckThread: 0 for no action, or 2 to
                        // 5 for the failing database.
                        manager.finishSyncCheck(msg.arg1);
                        break;

                    case 4:
                        // The "ProcessingStep" string is read from the message bundle and may be
                        // null if it was not set.
                        String processingStep = msg.getData().getString("ProcessingStep");
                        manager.notifyOperationProgress(msg.arg1,
                                ISyncManager.CurrentOperationInProgress.values()[msg.arg2], processingStep);
                        break;

                    case 5:
                        manager.notifySyncErrorWithData(ISyncManager.SyncError.values()[msg.arg1], msg.obj);
                        break;

                }
            }
        }
    }

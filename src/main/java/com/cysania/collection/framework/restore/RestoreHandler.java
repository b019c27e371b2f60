/*
 * Carries restore events from the worker thread to RestoreManager on the looper it was built with.
 * msg.what selects error or state. arg1 holds the error or state ordinal, arg2 the restore type
 * ordinal and obj an optional file name. The manager is held weakly, so messages arriving after it
 * is collected are dropped.
 */
package com.cysania.collection.framework.restore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysania.collection.framework.restore.IRestoreManager.RestoreError;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreState;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreType;

import java.lang.ref.WeakReference;

public class RestoreHandler extends Handler {
	private WeakReference<RestoreManager> managerRef;

	public RestoreHandler(RestoreManager manager, Looper looper) {
		super(looper);
		managerRef = new WeakReference<RestoreManager>(manager);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		RestoreManager manager = managerRef.get();
		if (manager != null) {
			switch (msg.what) {
			case RestoreManager.MSG_ERROR: {
				manager.notifyError(RestoreError.values()[msg.arg1]);
				break;
			}
			case RestoreManager.MSG_STATE: {
				manager.notifyState(RestoreState.values()[msg.arg1], RestoreType.values()[msg.arg2],(String)msg.obj);
				break;
			}
			}
		}
	}
}

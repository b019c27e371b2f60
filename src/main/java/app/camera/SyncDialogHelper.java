package app.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cysania.collection.R;
import com.cysania.collection.framework.sync.ISyncManager.CurrentOperationInProgress;
import com.cysania.collection.framework.sync.ISyncManager.SyncError;
import com.cysania.collection.framework.sync.ISyncManager.SyncState;
import com.cysania.collection.framework.sync.ISyncManager.SyncType;
import com.cysania.collection.framework.sync.SyncListener;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.sync.net.HttpHelper;

/**
 * The sync dialogs of a screen: the confirmation, then the progress while the sync runs. It listens
 * to SyncManager for the sync it started and tells the screen's SyncCallback how the sync ended.
 */
public class SyncDialogHelper
{
	private static final String TAG = "SyncDialogHelper";

	/**
	 * What the screen does at each step of a sync it offered.
	 */
	public interface SyncCallback
	{
		void onSyncConfirmed(SyncType syncType);

		void onSyncCompleted(SyncType syncType);

		void onSyncFailed(SyncType syncType);

		void onSyncCancelled(SyncType syncType);

		void onWifiRequired();

		void onMobileDataWarning();
	}

	private AlertDialog confirmDialog;
	private ProgressDialog progressDialog;
	private SyncCallback callback;
	private SyncType syncType;
	private SyncListener listener;

	/**
	 * Asks the user to confirm a sync of the given type. downloadMode is the dry-run flag sent with
	 * the task download.
	 */
	public void showSyncConfirmation(Activity activity, int titleId, int messageId, final SyncType syncType,
			final SyncCallback callback, final int downloadMode)
	{
		this.callback = callback;
		this.syncType = syncType;
		dismissConfirmation();
		confirmDialog = new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						HttpHelper.dryRun = downloadMode;
						callback.onSyncConfirmed(syncType);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						callback.onSyncCancelled(syncType);
					}
				})
				.create();
		confirmDialog.show();
	}

	/**
	 * Shows the progress of the sync about to start and listens to it until it ends.
	 */
	public void showSyncProgress(final Activity activity)
	{
		dismissConfirmation();
		if (progressDialog == null || !progressDialog.isShowing())
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(R.string.mainmenu_synchronization);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(syncType == null ? "" : syncType.name());
			progressDialog.show();
		}
		if (listener != null)
			return;
		listener = new SyncListener()
		{
			@Override
			public void onSyncStateChanged(SyncState state)
			{
				Log.d(TAG, "Sync state " + state);
				setMessage(state.name());
				if (state == SyncState.IDLE || state == SyncState.APP_INSTALL_INITIATED)
				{
					stopListening(activity);
					if (callback != null)
						callback.onSyncCompleted(syncType);
				}
			}

			@Override
			public void onUploadStateChanged(SyncState state)
			{
			}

			@Override
			public void onDownloadStateChanged(SyncState state)
			{
			}

			@Override
			public void onSyncError(SyncError error)
			{
				Log.e(TAG, "Sync error " + error);
				stopListening(activity);
				if (callback == null)
					return;
				if (error == SyncError.WIFI_NOT_ENABLED)
					callback.onWifiRequired();
				else
					callback.onSyncFailed(syncType);
			}

			@Override
			public void onSyncErrorWithData(SyncError error, Object data)
			{
				Log.w(TAG, "Sync warning " + error + ": " + data);
				if (error == SyncError.USING_DATA_CONNECTION && callback != null)
					callback.onMobileDataWarning();
			}

			@Override
			public void onOperationProgress(int progress, CurrentOperationInProgress operation, String message)
			{
				setMessage(message != null ? message : operation.name() + " " + progress + "%");
			}
		};
		SyncManager.getInstance(activity).setSyncListener(listener);
	}

	/**
	 * Closes the progress dialog; the sync goes on.
	 */
	public void dismissProgress(Activity activity)
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * Closes every dialog and stops listening; called when the screen goes away.
	 */
	public void release(Activity activity)
	{
		dismissConfirmation();
		stopListening(activity);
		callback = null;
	}

	private void stopListening(Activity activity)
	{
		dismissProgress(activity);
		if (listener != null)
		{
			final SyncManager syncManager = SyncManager.getInstance(activity);
			// Removed after the current dispatch loop; SyncManager drops its oldest listener on null,
			// and this helper is the only one that registers.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					syncManager.setSyncListener(null);
				}
			});
			listener = null;
		}
	}

	private void dismissConfirmation()
	{
		if (confirmDialog != null && confirmDialog.isShowing())
			confirmDialog.dismiss();
		confirmDialog = null;
	}

	private void setMessage(String message)
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.setMessage(message);
	}
}

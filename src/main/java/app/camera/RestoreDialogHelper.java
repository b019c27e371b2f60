/*
 * Drives the dialogs around a backup restore: a yes/no confirmation, a progress dialog fed by
 * restore-manager callbacks, and a completion or error dialog whose cancellation notifies a
 * listener. showRestoreConfirm stores the restore type, position, application context and a weak
 * listener reference that later callbacks read. On yes it informs the listener and calls
 * startRestore, which registers the callback and shows the progress dialog. restoreBackup starts
 * the manager directly and then does the same. When the manager returns to IDLE or reports an
 * error, the callback is unregistered, the progress dialog is cancelled and a result dialog is
 * shown.
 */
package app.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.framework.restore.IRestoreManager;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreError;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreState;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreType;
import com.cysania.collection.framework.restore.RestoreCallback;
import com.cysania.collection.framework.restore.RestoreManager;

import java.lang.ref.WeakReference;

public class RestoreDialogHelper
{
  /**
   * Held weakly so an open dialog does not keep the listener alive; every use checks get() for
   * null.
   */
  private WeakReference<RestoreListener>	listenerRef	        = null;
  /**
   * Points at the progress line of the current progress dialog and is replaced each time
   * showProgressDialog runs.
   */
  private WeakReference<TextView>			progressTextRef		= null;
  /**
   * Last state reported by the manager. Completion is shown only on a transition into IDLE, so an
   * initial IDLE report does nothing.
   */
  private RestoreState					  state				      = RestoreState.IDLE;
  private AlertDialog							dialog				  = null;
  private RestoreType                       restoreType         = RestoreType.RESTORE_FULL;
  /**
   * Application context saved by showRestoreConfirm and used for the progress text resource
   * lookups.
   */
  private Context                           context;
  private int                               position = 0;


      /**
       * Error path: unregisters the callback so no further events arrive, closes the progress
       * dialog, resets the state to IDLE, then shows the given title and message.
       */
      private void resetRestore(Context context, final IRestoreManager manager, int titleResId, int messageResId)
      {
        manager.setListener(null);
        if (dialog != null)
        {
          dialog.cancel();
          dialog = null;
        }

        state = RestoreState.IDLE;
        showCompletionDialog(context, titleResId, messageResId);
      }

      private void startRestore(final Context context, String name)
      {

        final IRestoreManager manager = RestoreManager.getInstance(context);

        manager.setListener(new RestoreCallback()
        {
          @Override
          public void onStateChanged(RestoreState state, String restoreFile, RestoreType type)
          {
            switch (state)
            {
              case IDLE:
              {
            	  // A repeated IDLE is ignored; only a change from another state counts as
            	  // completion.
            	  if(RestoreDialogHelper.this.state != state)
            	  {
	            	  manager.setListener(null);
	            	  
	                  if (dialog != null)
	                  {
	                    dialog.cancel();
	                    dialog = null;
	                  }
	            	  
	                  RestoreDialogHelper.this.state = state;
	    		  
	                  showCompletionDialog(context, R.string.restore_completed_title, R.string.restore_completed_msg);
            	  }
              }
            	  break;
              case RESTORE_STARTED:
              {
                // The progress line reads step 1 of 2 when the restore starts and step 2 of 2
                // while it runs, formatted through the sync_progress_status string.
                setProgressText(RestoreDialogHelper.this.context.getResources().getString(R.string.sync_progress_status, 1, 2));
                break;
              }
              case RESTORE_IN_PROGRESS:
              {
                setProgressText(RestoreDialogHelper.this.context.getResources().getString(R.string.sync_progress_status, 2, 2));
                break;
              }
              default:
                break;
            }
            // Every state is recorded, including those that fall to the default branch, so the
            // next IDLE can be recognised as a transition.
            RestoreDialogHelper.this.state = state;
          }

          @Override
          public void onError(RestoreError error)
          {
            switch (error)
            {
              // A missing restore file gets its own title and message; every other error uses the
              // generic restore error text.
              case RESTORE_FILE_NOT_FOUND:
                resetRestore(context, manager, R.string.restore_error_filenotfound_title, R.string.restore_error_filenotfound_msg);
                break;

              default:
                resetRestore(context, manager, R.string.restore_error_title, R.string.restore_error_msg);
                break;
            }
          }

        });

        // Kept in the field so the IDLE, error and cancel paths can close it.
        dialog = showProgressDialog(context);

      }

      private void setProgressText(String text)
      {
        // Does nothing once the text view has been garbage-collected.
        if (progressTextRef.get() != null)
        {
          progressTextRef.get().setText(text);
        }
      }

      /**
       * Reuses the sync status layout with its status label replaced by the restore text. The
       * dialog is not cancelable, so only the callback paths and cancelRestore close it.
       */
      private AlertDialog showProgressDialog(Context context)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.sync_status_dialog, null);
        ((TextView) layout.findViewById(R.id.syncStatusTextView)).setText(R.string.restoreStatusText);
        TextView progressTextView = (TextView) layout.findViewById(R.id.syncProgressTextView);
        progressTextRef = new WeakReference<TextView>(progressTextView);
        builder.setView(layout);
        AlertDialog dialog = builder.create();

        dialog.setCancelable(false);

        dialog.show();

        return dialog;
      }

  /**
   * Detaches the callback and closes the progress dialog without showing a completion dialog or
   * changing the recorded state.
   */
  public void cancelRestore(Context context)
      {
    IRestoreManager manager = RestoreManager.getInstance(context);
    manager.setListener(null);
        if (dialog != null)
        {
          dialog.cancel();
          dialog = null;
        }
      }


  public AlertDialog showCompletionDialog(Context context, int titleResId, int messageResId)
      {
        // onCompleted fires when this dialog is cancelled, using the restore type and position
        // stored by showRestoreConfirm.
        return DialogHelper.showOkDialogFromResources(context, titleResId, messageResId, (AlertDialog.OnClickListener) null,
            new DialogInterface.OnCancelListener()
            {
              @Override
              public void onCancel(DialogInterface arg0)
              {
                if (listenerRef.get() != null)
                {
                  listenerRef.get().onCompleted(restoreType, position);
                }
              }
            });
      }

  public void showRestoreConfirm(final Context context, int titleResId, int messageResId, final RestoreType restoreType,
                                 final RestoreListener listener, final String name, int position)
      {
        this.restoreType = restoreType;
        // The application context is kept only for resource lookups. startRestore below gets the
        // caller's context, because an application context cannot host the progress and completion
        // dialogs.
        this.context =  context.getApplicationContext();
        this.position = position;
        listenerRef = new WeakReference<RestoreDialogHelper.RestoreListener>(listener);
        DialogHelper.showYesNoDialogFromResources(context, titleResId, messageResId, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface arg0, int arg1)
          {
            if (listenerRef.get() != null)
            {
              // The listener hears of the confirmation before the progress flow starts.
              listenerRef.get().onConfirmed(RestoreDialogHelper.this.restoreType, name, RestoreDialogHelper.this.position);
            }
            
			 startRestore(context, name);
          }

        }, null, new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface arg0)
          {
            if (listenerRef.get() != null)
            {
              listenerRef.get().onCancelled(RestoreDialogHelper.this.restoreType, name, RestoreDialogHelper.this.position);
            }

          }
        });
      }
  
  /**
   * Starts the manager with the force flag before the callback is registered, then attaches it and
   * shows the progress dialog.
   */
  public void restoreBackup(Context context, String name, RestoreType restoreType, boolean force)
  {
	  IRestoreManager manager = RestoreManager.getInstance(context);
	  manager.startRestore(name, restoreType, force);
	  startRestore(context, name);
  }

  /**
   * Each callback carries the restore type and list position stored when the confirmation was
   * shown.
   */
  public static interface RestoreListener {
    void onConfirmed(RestoreType restoreType, String restoreFile, int position);
    void onCompleted(RestoreType restoreType, int position);
    void onCancelled(RestoreType restoreType, String restoreFile, int position);

  }
}

/*
 * Runs a series of shift operations on the task data source on a background thread, behind a
 * progress dialog the user cannot cancel, and hands the outcome to a callback. onPreExecute shows
 * the dialog. doInBackground applies one shift per index in list order. onPostExecute reports the
 * result and then dismisses the dialog.
 */
package app.camera;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.task.ShelfLayoutState;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;

import java.util.ArrayList;

public class ReorderTask extends AsyncTask<Boolean, Integer, Boolean>
{
    private TaskDataSource	manager = TaskManager.getInstance();

    private TaskInfo		group;
    private ShelfLayoutState				item;
    private boolean			descending;
    private Context			context;

    private ProgressDialog progressDialog;

    private ArrayList<Integer> indexes;
    private ResultCallback<Boolean> callback;

    public ReorderTask(Context context, ResultCallback<Boolean> callback2, ShelfLayoutState item2, TaskInfo group2, boolean descending, ArrayList<Integer> inxs)
    {
        this.context = context;
        this.descending = descending;
        indexes = inxs;
        item = item2;
        group = group2;
        this.callback = callback2;
    }

    /**
     * Only the last shift's result is returned, so an earlier failure is overwritten by a later
     * success, and an empty index list yields false.
     */
    private boolean reorderAll(ArrayList<Integer> indexes)
    {
        boolean value = false;
        for(int ix : indexes)
        {
            Log.i("REORDER NO:","REORDER NO:"+ix);
            // The descending flag picks which kind of shift runs for every index; it does not
            // change the order in which the indexes are visited.
            if(!descending)
            {
                value = manager.shiftShelvesDown(context, group, item, ix);
            }
            else
            {
                value = manager.shiftSectionsDown(context, group, item, ix);
            }
        }
        return value;
    }

    @Override
    protected Boolean doInBackground(Boolean... arg0)
    {
        return reorderAll(indexes);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        // The callback runs on the UI thread while the progress dialog is still showing; the
        // dialog is dismissed only afterwards.
        callback.onResult(result);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while shifts are still running.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        progressDialog.show();
    }


}

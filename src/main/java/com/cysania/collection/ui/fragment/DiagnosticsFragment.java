/*
 * Shows a dialog with three checkboxes. The send button copies each chosen source that exists into
 * the diagnostics folder under a fixed name, logs the event, shows a toast and closes the dialog.
 * The copies run on the click handler's thread before the toast appears.
 */
package com.cysania.collection.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import app.device.FileMigration;
import app.device.StorageManager;

import java.io.File;

/**
 * Device diagnostics dialog: copies the chosen task, log and dictionary data into the
 * Diagnostics folder, from where the sync sends the diagnostic reports.
 */
public class DiagnosticsFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.diagnostics, container, false);
		final CheckBox taskBox = (CheckBox) rootView.findViewById(R.id.cb_diagnosticTask);
		final CheckBox logsBox = (CheckBox) rootView.findViewById(R.id.cb_diagnosticLogs);
		final CheckBox dictionaryBox = (CheckBox) rootView.findViewById(R.id.cb_diagnosticDictionary);
		rootView.findViewById(R.id.bn_sendDiagnostics).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StorageManager storage = StorageManager.getInstance();
				// Same sources and names as the diagnostic files of the sync.
				if (taskBox.isChecked()) {
					// The task option sends two files: the task setup and the collection database.
					copy(storage.getSyncedDir() + "TaskSetup", "Task");
					copy(storage.getSyncedDir() + "collection_db", "Collection");
				}
				if (logsBox.isChecked()) {
					copy(storage.getBasePath() + "/logdata", "Logdata");
					copy(storage.getBasePath() + "/topazlogs.txt", "topazlogs");
				}
				if (dictionaryBox.isChecked()) {
					copy(storage.getSyncedDir() + "UPC_DATA", "UPC");
				}
				LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "Diagnostics",
						"Diagnostic files prepared", ILogManager.LogCategory.INFO);
				Toast.makeText(getActivity(), "Diagnostic files prepared", Toast.LENGTH_SHORT).show();
				// getDialog is null when this fragment is shown embedded rather than as a dialog.
				// In that case there is nothing to dismiss.
				if (getDialog() != null) {
					dismiss();
				}
			}
		});
		return rootView;
	}

	private void copy(String source, String name) {
		File file = new File(source);
		// A missing source is skipped without notice, so the toast appears even if nothing was
		// copied.
		if (file.exists()) {
			// The destination is the diagnostics folder plus the fixed name, with no extension
			// added.
			FileMigration.copyFile(file, new File(StorageManager.getInstance().getDiagnosticsDir() + name));
		}
	}
}

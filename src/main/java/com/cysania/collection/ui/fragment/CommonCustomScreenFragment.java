/*
 * Base screen fragment that adds a Help menu entry, removes logout, and launches help for the
 * current task. onCreate copies the inherited week, task and store numbers, the task type and the
 * signed-in employee's id into helpParams. handleMenuItem sends Help to launchHelp and every other
 * item to the superclass. Help extras come from addHelpExtras, which subclasses can override.
 */
package com.cysania.collection.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import app.task.TaskInfo;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.util.ArrayList;

public abstract class CommonCustomScreenFragment extends BaseCollectionScreenFragment {
	public boolean flagA = false;
	public boolean flagB = false;
	int pageIndex = 1;
	/**
	 * Filled once in onCreate, so later changes to weekNumber, taskNumber or storeNumber do not
	 * reach it.
	 */
	public TaskInfo helpParams = new TaskInfo();
	TaskDataSource dataManager;

	public CommonCustomScreenFragment() {
		super();
		this.dataManager = TaskManager.getInstance();
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> mNewMenuItems) {
		//add common menus here.
		mNewMenuItems.add(R.string.help);
		removeMenuItem(R.string.menu_logout,mNewMenuItems);
		return true;
	}

	@Override
	public boolean handleMenuItem(int menuTextResId) {
		//handle common menus here.
		if (menuTextResId == R.string.help) {
			// The Integer.valueOf result is unboxed to launchHelp's int parameter; true is
			// returned once help has been requested.
			launchHelp(Integer.valueOf(taskNumber));
		} else {
			return super.handleMenuItem(menuTextResId);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IAuthenticationManager authService = AuthenticationManager.getInstance(getActivity());
		
		helpParams.weekNumber = String.valueOf(weekNumber);;
		helpParams.taskNumber = String.valueOf(taskNumber);;
		helpParams.storeNumber = String.valueOf(storeNumber);; 
        // Dereferenced without a check, so an employee must be signed in when the fragment is
        // created.
        helpParams.employeeId = authService.getCurrentEmployee().employeeId;
        helpParams.taskType = taskType;
	}

	private void launchHelp(int taskNumber) {
		IHelpManager mgr = HelpManager.getInstance();
        Intent intent = new Intent();
        addHelpExtras(intent);
        intent.putExtra("dispHelpMenuEnabled", false);
		boolean helpOK = mgr.startHelp(taskNumber, getActivity(), intent, 1);
		// On failure a warning is logged and an error dialog is shown; the launch is not retried.
		if (!helpOK) {
			LogUtil.logAppMessage(getActivity().getApplicationContext(), "",
					"Help", "Unable to launch Help file",
					ILogManager.LogCategory.WARNING);
			showInfoDialog(R.string.help_file_error_title,
					R.string.help_file_error_msg, null, null);
		}
	}

	public void addHelpExtras(Intent intent){ writeExtras(intent);}
}

package com.cysania.collection.framework.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Contract for the help component: launching a stage's help activity, resolving stage or generic
 * help URLs, deleting extracted files, and reporting visibility through HelpState.
 */
public interface IHelpManager {

	public enum HelpState{HELP_STATE_IDLE, HELP_STATE_VISIBLE, HELP_STATE_NOT_VISIBLE};
	
	public void setHelpState(HelpState helpState);
	
	public boolean startHelp(int stageId, Activity currentActivity, Intent intent, int reqCode);
	
	void deleteHelpFiles(boolean isGeneric);

	public abstract String getHelpFile(int taskID, Context context);

	String getGenericHelpFile(String fileName);
}

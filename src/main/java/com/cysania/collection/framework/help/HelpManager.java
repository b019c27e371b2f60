package com.cysania.collection.framework.help;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import app.device.StorageManager;
import app.device.ZipExtractor;

import helpstate.HelpStateListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class HelpManager implements IHelpManager {

	private HelpState helpState = HelpState.HELP_STATE_IDLE;
	private String helpFileUrl = null;
	private String unzippedHelpDir = null;
	private String unzippedGenericDir = null;
	private WeakReference<HelpStateListener> listener;
	private static HelpManager helpManagerInstance = null;
	private final String logTag = "HelpManager";
	
	public HelpManager() {
	}

	private String prepareHelpFile(int stageId,Context context){

		String objectDesc = "TH00"+stageId;
		String helpFileToBeUnzipd = StorageManager.getInstance().getBasePath() + "temp/help/";
		String helpFileLocation = StorageManager.getInstance().getHelpDir() + objectDesc + ".zip";
		
		File file = new File(helpFileLocation);
		//Extract the help file
		if(file.exists()){
			ZipExtractor zipExtract = new ZipExtractor();
			// The unzip result is only logged; the folder listing below decides whether a URL is
			// produced.
			boolean isUnziped = zipExtract.unzip(helpFileLocation, helpFileToBeUnzipd);
			Log.d(logTag, "######## helpFileLocation isUnziped = " + isUnziped);
		}else{
			file = null;
			return null;
		}
		file = null;
		
		file = new File(helpFileToBeUnzipd);
		File[] folders = file.listFiles();
		if (folders == null) {
			return null;
		}
		// The field is reset so that a URL from an earlier call is not returned when no directory
		// is found.
		helpFileUrl = null;
		for (File folder : folders) {
			
			// If several directories exist, the last one in the listing order sets both the URL
			// and the folder to delete.
			if(folder.isDirectory()){
				helpFileUrl = "file:///" + helpFileToBeUnzipd + folder.getName();
				unzippedHelpDir = helpFileToBeUnzipd + folder.getName();
			}
		}
		if (helpFileUrl == null) {
			return null;
		}
		helpFileUrl = helpFileUrl + "/" + objectDesc + ".htm";
		return helpFileUrl;
	}
	
	/**
	 * Double-checked locking on IHelpManager.class, so only the first concurrent caller constructs
	 * the instance.
	 */
	public static IHelpManager getInstance()
	{
	    if (helpManagerInstance == null) 
	    {
	        synchronized (IHelpManager.class) 
	        {
	            if (helpManagerInstance == null) 
	            {
	    			Log.d("HelpManager", "$$$$$$$$ getHelpManagerInstance");
	                helpManagerInstance = new HelpManager();
	            }
	        }
	    }
	    return helpManagerInstance;
	}
	
	public void setHelpState(HelpState helpState){
		
		this.helpState = helpState;

		// The weak reference may have been cleared, so get() is checked before any callback is
		// dispatched.
		if (listener != null && listener.get() !=null) {
			switch (this.helpState) {
			case HELP_STATE_IDLE:
				listener.get().onHelpIdle();
				break;
			case HELP_STATE_NOT_VISIBLE:
				listener.get().onHelpNotVisible();
				break;
			case HELP_STATE_VISIBLE:
				listener.get().onHelpVisible();
				break;
			}
		}
	}

	/**
	 * Synchronized so two callers cannot unzip into the same temp folder at once. A null intent is
	 * replaced, the action and "HelpFile" extra are set, and the result comes back to
	 * currentActivity under reqCode. It returns false if no help file was prepared or no activity
	 * handles the action.
	 */
	public synchronized boolean startHelp(int stageId, Activity currentActivity, Intent intent, int reqCode){
		
		boolean isSuccess = false;
		
		if (intent == null) {
			intent = new Intent();
		}
		
		Context context = currentActivity.getApplicationContext();
		String helpFile = prepareHelpFile(stageId,context);
		if(null == helpFile){
			return false;
		}
		intent.setAction("com.cysania.help.TaskHelpActivity");
		intent.putExtra("HelpFile", helpFile);
		try{
			currentActivity.startActivityForResult(intent, reqCode);
			isSuccess = true;
		} catch(ActivityNotFoundException e){
			String msg = "Exception in getting help file:"+e.getMessage();
			LogUtil.logAppMessage(context, "", logTag, msg, ILogManager.LogCategory.ERROR);
			Log.e(logTag, "Help Activity Not Found");
			isSuccess = false;
		}
		
		return isSuccess;
    }
	
	/**
	 * Deletes the stage or the generic extracted folder. The rm process is started but not waited
	 * for, so the folder may still exist when this returns; the stored paths are not cleared.
	 */
	public void deleteHelpFiles(boolean isGeneric) {
        if (!isGeneric) {
            if (null != this.unzippedHelpDir
                    && new File(this.unzippedHelpDir).exists()) {
                String[] command = {"rm", "-r", this.unzippedHelpDir};
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(command);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        } else {
            if (null != unzippedGenericDir
                    && new File(unzippedGenericDir).exists()) {
                String[] command = {"rm", "-r", unzippedGenericDir};
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(command);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * Works like prepareHelpFile but unzips into "temp/generic/help/"; for "Intro" it reads
	 * "TH00Intro.zip". It returns only the folder URL without a page name, and it overwrites the
	 * shared helpFileUrl field.
	 */
	public String getGenericHelpFile(String fileName){

		String objectDesc = "TH00" + fileName;
		String helpFileToBeUnzipd = StorageManager.getInstance().getBasePath() + "temp/generic/help/";
		String helpFileLocation = StorageManager.getInstance().getHelpDir() + objectDesc + ".zip";
		File file = new File(helpFileLocation);
		//Extract the help file
		if(file.exists()){
			ZipExtractor zipExtract = new ZipExtractor();
			boolean isUnziped = zipExtract.unzip(helpFileLocation, helpFileToBeUnzipd);
			Log.d(logTag, "######## Generic helpFileLocation isUnziped = " + isUnziped);
		}else{
			file = null;
			return null;
		}
		file = null;
		
		file = new File(helpFileToBeUnzipd);
		File[] folders = file.listFiles();
		if (folders == null) {
			return null;
		}
		helpFileUrl = null;
		for (File folder : folders) {
			
			if(folder.isDirectory()){
				helpFileUrl = "file:///" + helpFileToBeUnzipd + folder.getName();
				unzippedGenericDir = helpFileToBeUnzipd + folder.getName();
			}
		}
		return helpFileUrl;
	}

	@Override
	public String getHelpFile(int taskID, Context context) {
		return prepareHelpFile(taskID,context);
	}
}

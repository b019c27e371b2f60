/*
 * Sends a message to Android's debug or error log according to its type; any other type, including
 * null, is dropped.
 */
package com.cysania.collection.helpers;

import android.util.Log;

public  class Constants {
	
	public enum DEBUG_TYPE {
		TYPE_DEBUG,TYPE_ERROR
	}
	
	public static void log(DEBUG_TYPE t,String TAG, String msg) {
		
		if (t == DEBUG_TYPE.TYPE_DEBUG) {
			Log.d(TAG, msg);
		} else if (t == DEBUG_TYPE.TYPE_ERROR) {
			Log.e(TAG, msg);
		}
	}
}

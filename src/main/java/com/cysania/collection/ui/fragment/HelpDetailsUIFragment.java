/*
 * Shows the help file in a WebView. onCreate asks HelpManager for the help file location with an
 * 8000 ms timeout, and createContentView loads it with JavaScript enabled; when none comes back,
 * it logs a warning and shows an error dialog whose cancel closes the activity.
 */
package com.cysania.collection.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysania.collection.R;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.util.ArrayList;

public class HelpDetailsUIFragment extends BaseCollectionScreenFragment {

	// UI elements
	private WebView helpWebView;
	
	/**
	 * Null when HelpManager returned no file; createContentView branches on this.
	 */
	private String helpUrl = null;
	private IHelpManager helpManager;
	/**
	 * 8000 ms, passed to getHelpFile.
	 */
	private int timeoutMillis = Integer.parseInt("8000");

	@Override
	public void resetScanForm() {
		scanForm.line1Text = getActivity().getResources().getString(
				R.string.help_details_action_bar_title);
		scanForm.leftImageResId = R.drawable.back_arrow;
	}

	@Override
	public View createContentView(LayoutInflater inflater,
			ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_details_activity, parent,
				false);

		helpWebView = (WebView) view.findViewById(R.id.helpDetailsText);
		if (helpUrl != null) {
			helpWebView.getSettings().setJavaScriptEnabled(true);		
			// The timers that a closed IRIWebViewFragment paused for every WebView run again here.
			helpWebView.resumeTimers();
			helpWebView.loadUrl(helpUrl);
		}
		else {
			// Cancelling the error dialog finishes the activity, because no page was loaded.
			DialogInterface.OnCancelListener ocl = new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					getActivity().finish();
				}
			};
			String message = "Unable to launch Help file";
			LogUtil.logAppMessage(
					getActivity().getApplicationContext(), "",
					"Help", message,
					ILogManager.LogCategory.WARNING);
			showInfoDialog(R.string.help_file_error_title, R.string.help_file_error_msg, null, ocl);
		}
		
		notifySettings(scanForm);
		
		return view;
	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> menuItems) {	
		// Adds no menu items of its own.
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.helpManager = HelpManager.getInstance();
		// Set here so that createContentView can read it later.
		helpUrl = helpManager.getHelpFile(timeoutMillis, getActivity());
	    Intent intent = getActivity().getIntent();
		// Week number from the launching intent, 0 when the extra is absent, passed to
		// onStateChanged.
		weekNumber = intent.getIntExtra("WeekNumber", 0);
		onStateChanged(weekNumber);
	}
	

}

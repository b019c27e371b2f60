/*
 * Shows a help page in a WebView inside a collection-screen fragment. onCreate broadcasts a
 * help-started intent and reads the help file URL from the host activity's intent, and
 * createContentView later loads that URL into the WebView. The lifecycle callbacks report
 * visibility to the HelpManager singleton: visible on resume, not visible on stop, and idle on
 * destroy, which also deletes the help files. Back presses step through the WebView's history
 * before any base-screen handling. The right button asks the user to confirm they have read the
 * help, then finishes the activity with RESULT_OK.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.help.HelpManager;
import com.cysania.collection.framework.help.IHelpManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.util.ArrayList;

public class TaskHelpFragment extends BaseDisplayCollectionScreenFragment {

    private final String logTag = "TaskHelpFragment";

    private WebView webView;
    private View rootView;

    private IHelpManager helpManager;
    private String helpFile = null;
    private boolean launchedFromSettings;
    private boolean helpDoneEnabled = false;

    @Override
    public void onLeftIconClicked() {

        // Pages back through the WebView history first; the base handling runs only once no
        // earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onLeftIconClicked();
        }
    }

    @Override
    public void resetScanForm() {
        super.resetScanForm();

        // The header depends on where help was opened: from settings it shows the help title,
        // otherwise the store name and address. Both paths use the back arrow.
        launchedFromSettings = getActivity().getIntent().getBooleanExtra("launchhelpfromsettings", false);
        if (launchedFromSettings) {
            scanForm.line1Text = getActivity().getResources().getString(R.string.help_details_action_bar_title);
            scanForm.leftImageResId = R.drawable.back_arrow;
        } else {
            scanForm.leftImageResId = R.drawable.back_arrow;
            scanForm.line1Text = storeName;
            scanForm.line2Text = storeAddress;
        }

        helpDoneEnabled = getActivity().getIntent().getBooleanExtra("dispHelpDoneEnabled", false);
        // A null button text hides the "read" button, so the confirmation flow in
        // onRightButtonClicked is reachable only when neither intent flag is set.
        if (helpDoneEnabled || launchedFromSettings) {
            scanForm.rightButtonText = null;
        } else {
            scanForm.rightButtonText = getResources().getString(R.string.help_read);
        }

    }

    /**
     * Returns true when it consumed a back step, so the caller knows whether it still has to
     * handle back itself.
     */
    public boolean goBackInWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean addMenuItems(ArrayList<Integer> menuItems) {

        boolean stopFuther = false;

        // When the help menu is enabled, this returns true without calling the base, so no base
        // menu items are added.
        if (helpMenuEnabled) {

            stopFuther = true;
        } else {

            stopFuther = super.addMenuItems(menuItems);
        }

        return stopFuther;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container,

                                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.task_help_main, container, false);
        webView = (WebView) rootView.findViewById(R.id.helpWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);

        // Installed before loadUrl so that links clicked on the help page stay in this view.
        webView.setWebViewClient(new UrlLoadingWebViewClient());
        // The timers that a closed IRIWebViewFragment paused for every WebView run again here.
        webView.resumeTimers();
        // helpFile comes from the intent extra read in onCreate, so that extra must be present
        // before this view is built.
        webView.loadUrl(helpFile);
        notifySettings(scanForm);


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "######## onCreate");
        super.onCreate(savedInstanceState);

        // Tells local receivers that help has started.
        Intent start_help_service_intent = new Intent("com.cysania.collection.intent.HELP_STARTED");

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(start_help_service_intent);

        helpManager = HelpManager.getInstance();
        helpFile = getActivity().getIntent().getStringExtra("HelpFile");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleans up the help files and sets the help state back to idle when the fragment is torn
        // down.
        helpManager.deleteHelpFiles(false);
        helpManager.setHelpState(IHelpManager.HelpState.HELP_STATE_IDLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        helpManager.setHelpState(IHelpManager.HelpState.HELP_STATE_VISIBLE);

    }

    @Override
    public void onStop() {
        super.onStop();
        helpManager.setHelpState(IHelpManager.HelpState.HELP_STATE_NOT_VISIBLE);
    }

    // Keeps every navigated URL inside this WebView
    private class UrlLoadingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every URL in the same view and returns true, so the navigation is handled here
            // and no other app receives it.
            view.loadUrl(url);
            return true;
        }
    }


    @Override
    public void onRightButtonClicked() {

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Confirming finishes the host activity with RESULT_OK and deletes the help files.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                HelpManager.getInstance().deleteHelpFiles(false);
            }
        };

        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // Logs a warning before the confirmation dialog is shown.
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", "Help", "Please confirm that you read and understand the instructions before continuing to collection.", ILogManager.LogCategory.WARNING);
        showAlertDialogRes(R.string.help_done_press_title, R.string.help_done_press_msg, positiveClickListener, negativeClickListener, null);
    }

}

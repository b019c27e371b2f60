/*
 * Shows the general help page in a WebView, loading GeneralHelp.html under the base held in
 * HelpUIFragment.helpCode with JavaScript and file access enabled. No WebViewClient is set, so
 * clicked links get WebView's default handling.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cysania.collection.R;

/**
 * Custom general fragment
 */
@SuppressLint("ValidFragment")
public class CustomGeneralFragment extends Fragment {

    private WebView webView;

    /**
     * The Context argument is unused; this and the no-argument constructor build the same
     * fragment, and Android uses the latter when it recreates it.
     */
    public CustomGeneralFragment(Context context) {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        String url = HelpUIFragment.helpCode + "/GeneralHelp.html";
        View mView = inflater.inflate(R.layout.help_general_fragment_layout, container, false);
        webView = (WebView) mView.findViewById(R.id.helpGeneralView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // The timers that a closed IRIWebViewFragment paused for every WebView run again here.
        webView.resumeTimers();
        webView.loadUrl(url);
        return mView;

    }

    public CustomGeneralFragment() {}

}

/*
 * Shows the collection-type help page in a WebView, loading CollectionTypeHelp.html under the base
 * held in HelpUIFragment.helpCode with JavaScript and file access enabled. Links clicked in the
 * page are logged and opened in the same WebView rather than handed elsewhere.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysania.collection.R;

/**
 * Custom collection type fragment
 */
@SuppressLint("ValidFragment")
public class CustomCollectionTypeFragment extends Fragment {

    private WebView webView;

    /**
     * The Context argument is ignored; both constructors build the same fragment.
     */
    public CustomCollectionTypeFragment(Context context) {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        String url = HelpUIFragment.helpCode + "/CollectionTypeHelp.html";
        View mView = inflater.inflate(R.layout.help_collection_type_fragment_layout, container, false);
        webView = (WebView) mView.findViewById(R.id.helpCollectionTypeView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // The timers that a closed IRIWebViewFragment paused for every WebView run again here.
        webView.resumeTimers();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String TAG = "WebView";
                Log.e(TAG, "Attempting to load URL: " + url);
                view.loadUrl(url);
                return true;
            }
        });
        return mView;

    }

    public CustomCollectionTypeFragment() {}

}

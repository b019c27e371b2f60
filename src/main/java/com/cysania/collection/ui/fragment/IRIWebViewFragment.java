/*
 * Shows a web page in a full-screen, frameless dialog, given a title and a URL. onCreateView
 * inflates the layout and bindViews finds the views, wires the back button and calls loadContent.
 * loadContent sets the title, picks a loading message by matching the title, loads the URL with
 * JavaScript on, and starts a 20-second timer that hides the progress overlay. onPageFinished
 * hides the overlay sooner when the page loads first. onPause cancels the timer, and onDestroy
 * tears the WebView down.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysania.collection.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog fragment for showing the Sign up, Privacy Policy and FAQ pages.
 * 
 */

@SuppressLint("ValidFragment")
public class IRIWebViewFragment extends DialogFragment {

	private String title;
	private View rootView = null;
	private String url;
	private String loadingMessage;
	private WebView webView;
	private LinearLayout progressLayout;
	private TextView progressText;
	private ImageView backButton;
	private TextView titleView;
	private InputMethodManager inputMethodManager;
	private Handler handler = new Handler();

	private static String TAG = "IRIWebViewFragment";

	@SuppressLint("ValidFragment")
	public IRIWebViewFragment(String title, String url) {
		this.title = title;
		this.url = url;
	}

	/**
	 * Blanks the page before destroying it. pauseTimers applies to every WebView in the process,
	 * until a WebView's next page load resumes them.
	 * Nulling the field lets the back button's null check skip it.
	 */
	private void releaseWebView() {

		if (webView != null) {

			webView.clearHistory();
			webView.clearCache(true);
			webView.loadUrl("about:blank");
			webView.onPause();
			webView.removeAllViews();
			webView.destroyDrawingCache();
			webView.pauseTimers();
			webView.destroy();
			webView = null;
		}
	}

	private void loadContent() {
		try {
			if (!TextUtils.isEmpty(title)) {

				titleView.setText(title);

				// The match is exact and case-sensitive; any other title leaves loadingMessage
				// null, so the progress text shows empty.
				switch (title) {
					case "Sign up":
						loadingMessage = getActivity().getResources().getString(R.string.msg_registration_page_loading);
						break;

					case "Privacy Policy":
						loadingMessage = getActivity().getResources().getString(R.string.msg_privacy_page_loading);
						break;

					case "FAQ":
						loadingMessage = getActivity().getResources().getString(R.string.msg_faq_page_loading);
						break;

				}

			}

			showLoadingMessage();

			// webView is null once releaseWebView has run; an empty URL skips loading and the
			// timeout as well.
			if (null != webView && !TextUtils.isEmpty(url)) {
				webView.setWebViewClient(new WebPageClient());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setAllowFileAccess(true);
				// releaseWebView, of an earlier dialog, paused the timers of every WebView; they run again here.
				webView.resumeTimers();
				webView.loadUrl(url);
				startLoadingTimeout();
			}
		} catch (Exception ex) {
			// Any exception is only printed, which leaves the dialog open without a page.
			ex.printStackTrace();
		}
	}

	private void hideProgress() {
		// Both onPageFinished and the timeout call this, and hiding twice has no further effect.
		progressLayout.setVisibility(View.GONE);

	}

	private void bindViews() {

		webView = (WebView) rootView.findViewById(R.id.webView);

		progressLayout = (LinearLayout) rootView.findViewById(R.id.progressBarLayout);
		progressText = (TextView) rootView.findViewById(R.id.webViewProgressText);

		backButton = (ImageView) rootView.findViewById(R.id.backButtonImageView);
		titleView = (TextView) rootView.findViewById(R.id.titleTextView);

		setBackClickListener();

		loadContent();
	}

	private void setBackClickListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Steps back through the page history first; the dialog is dismissed only when no
				// earlier page remains.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					dismiss();
				}
			}
		});
	}

	private void showLoadingMessage() {
		progressText.setText(loadingMessage);
	}

	private TimerTask loadingTimeoutTask;
	private Timer loadingTimer;

	// Hides the progress after 20 seconds even if the page has not finished loading.
	private void startLoadingTimeout() {
		// A new Timer is made on every call, and onPause cancels only the most recent one.
		loadingTimer = new Timer();

		loadingTimeoutTask = new TimerTask() {
			@Override
			public void run() {

				// TimerTask runs on the Timer's own thread, so the view change is posted to
				// handler, which was created with the fragment on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "startLoadingTimeout finish");
						hideProgress();
					}
				});

			}
		};
		loadingTimer.schedule(loadingTimeoutTask, 20000L);
	}

	public class WebPageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loads every link in this same WebView and returns true, so no other app is asked to
			// open it.
			view.loadUrl(url);
			return true;
		}

	}

	public IRIWebViewFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		rootView = inflater.inflate(R.layout.fragment_iri_web_view, container, false);
		bindViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWebView();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "cancel LoadingTimeout from onPause");
		if (loadingTimer != null) {
			loadingTimer.cancel();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			// The dialog window exists only by onStart, so this is where it is stretched to fill
			// the screen.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

}

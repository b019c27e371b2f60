/*
 * Shows the "More" screen as a five-row list and turns a tap on a row into a dialog fragment
 * chosen by the row's index. createContentView builds the titles, stores the activity context and
 * attaches the adapter and click listener, so it has to run before any tap is handled. Rows 2 and
 * 4 open a web page dialog, or show a toast when DeviceUtil reports no connection. The other rows
 * open an options dialog that is kept in a field, so filterOptions can pass later results to it.
 */
package com.cysania.collection.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysania.collection.R;
import com.cysania.collection.framework.help.HelpManager;

import java.util.ArrayList;

import app.camera.DimensionHelper;
import app.device.DeviceUtil;

public class MoreUIFragment extends ScreenFragment {

	public int counter = 0;
	/**
	 * Rebuilt on each createContentView; the order of entries sets the positions that
	 * onMoreItemSelected tests.
	 */
	public static String[] menuTitles;
	private Context context;
	/**
	 * Holds the most recent options dialog; it stays null until a row other than 2 or 4 is tapped,
	 * and filterOptions does nothing while it is null.
	 */
	private IRIMoreOptionsFragment optionsFragment = null;
	private ListView listView = null;
	private FrameLayout fragContainer = null;

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			onMoreItemSelected(position);

		}
	};

	private void showFaq() {
		// context is only assigned in createContentView, so this relies on being reached from a
		// tap on the list built there.
		if (DeviceUtil.checkInternet(context)) {
			showWebView("FAQ", "https://www.help-portal.example/faqs/");
		} else {
			Toast.makeText(context, R.string.no_network_available,
					Toast.LENGTH_LONG).show();
		}

	}

	private void showPrivacyPolicy() {
		if (DeviceUtil.checkInternet(context)) {
			showWebView(
					"Privacy Policy",
					"https://www.corp-site.example/en-US/Company/Global-Privacy-Statement/Privacy-Policy");
		} else {
			Toast.makeText(context, R.string.no_network_available,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Positions follow menuTitles: 2 is FAQ and 4 is privacy policy, while 0, 1 and 3 (app, device
	 * and camera info) pass their index to IRIMoreOptionsFragment.
	 */
	private void onMoreItemSelected(int position) {
		if (position == 2) {
			showFaq();
		} else if (position == 4) {
			showPrivacyPolicy();
		} else {
			optionsFragment = new IRIMoreOptionsFragment(position);
			optionsFragment.show(getFragmentManager(), "MoreUIFragment");
		}

	}

	/**
	 * Each call creates and shows a new dialog fragment under the tag "WebViewFragment".
	 */
	private void showWebView(String title, String url) {
		IRIWebViewFragment iriWebViewFragment = new IRIWebViewFragment(title,
				url);
		iriWebViewFragment.show(getFragmentManager(), "WebViewFragment");

	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();
		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.line1Text = getResources().getString(
				R.string.mainmenu_more);
		scanForm.line2Text = "";

	}

	@Override
	public boolean addMenuItems(ArrayList<Integer> cmdIds) {

		// Adds no command ids to the list it is given and still returns true.
		return true;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragView = inflater.inflate(R.layout.morefragment_list_item,
				container, false);
		listView = (ListView) fragView.findViewById(R.id.more_list);
		fragContainer = (FrameLayout) fragView.findViewById(R.id.fragLayout);
		notifySettings(scanForm);
		menuTitles = new String[] { getString(R.string.app_info),
				getString(R.string.device_info), getString(R.string.faq),
				getString(R.string.camera_info),
				getString(R.string.text_privacy_policy) };
		context = getActivity();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, menuTitles) {
			// Builds a new TextView on every call and does not reuse convertView; it uses 20 dp
			// padding converted to pixels and 16 sp black text.
			public View getView(int position, View convertView, ViewGroup parent) {

				String entry = getItem(position);

				TextView tv = new TextView(context);
				tv.setText(entry);
				int padding = (int) DimensionHelper.dpToPx(20, context);
				tv.setPadding(padding, padding, padding, padding);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setTextColor(Color.BLACK);
				return tv;
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		return fragView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Help files are deleted whenever this screen is destroyed.
		HelpManager.getInstance().deleteHelpFiles(true);
	}

	public void filterOptions(String deviceinfotype) {
		if (optionsFragment != null) {
			optionsFragment.showScanResult(deviceinfotype);
		}

	}

}

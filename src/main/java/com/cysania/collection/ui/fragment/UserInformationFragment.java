/*
 * Fills a user information screen from the logged-on employee, master data settings, the location
 * table, stored sync times, the device id and the package version, and compares the device clock
 * with the Date header of an HTTPS response. createContentView binds every view and starts a
 * NetworkTimeSyncTask when DeviceUtil reports internet; the refresh button starts another. The
 * task runs syncNetworkTime off the UI thread, which writes the shared fields networkTime and
 * timeDifference, and onPostExecute then dismisses the dialog and writes the device and network
 * time texts. Five quick taps on the IMEI text open a DiagnosticsFragment.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.collector.CollectorInfo;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager.ScannerType;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.utils.LogUtil;

import app.device.DeviceUtil;
import app.camera.DateTextFormatter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * show user and collector information
 * 
 */
public class UserInformationFragment extends ScreenFragment {

	private TextView collectorIdText;     // show collector id information text
	private TextView nameText;            // show collector name information text
	private TextView areaText;            // show collector area name information text
	private TextView stateText;           // show collector state information text
	private TextView imeiText;            // show collector IMEI information text
	private TextView versionText;         // show app version information text
	private CollectorInfo collectorInfo;  // collector information object
	/**
	 * Absolute gap in milliseconds between the parsed network and device times, written only by
	 * syncNetworkTime, so it never says which clock is ahead.
	 */
	private long timeDifference;          // to load time difference between network time and device time
	/**
	 * Epoch milliseconds from the server Date header; onPostExecute treats 0 as not available.
	 */
	private long networkTime;             // to load network time
	private TextView lastNetworkTimeText; //  show last sate network time text
	private TextView lastDeviceTimeText;  //  show last device time text
	private final String tag = "UserInformationFragment";
	/**
	 * Shared by onPreExecute, which creates it, and onPostExecute, which dismisses it and sets it
	 * back to null.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Read only in createContentView to build the area/territory/market text.
	 */
	private MasterDataSettings dateSettings;

	/**
	 * onImeiClicked() method to click the start hidden menu click
	 * @param v
	 */
	private void onImeiClicked(View v) {
		startHiddenMenuClick();
	}

	/**
	 * showNetworkError() method to show error of network,
	 * when network is not accessible
	 */
	private void showNetworkError() {
		// Any failure while showing the toast is only printed, so the click handler that calls
		// this never throws from here.
		try {
			Toast.makeText(getActivity(),
					R.string.network_error_msg,
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * showProgressDialog() method to showing progress dialog for sync network time
	 * @param context
	 * @return progressDialog
	 */
	private ProgressDialog showProgressDialog(Activity context) {

		// Created outside the try so the caller always gets an instance to dismiss later, even if
		// configuring or showing it fails.
		ProgressDialog progressDialog = new ProgressDialog(context);

		try {
			// Not cancelable, so it stays on screen until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage((context.getResources()
					.getString(R.string.please_wait)));
			progressDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return progressDialog;
	}

	/**
	 * Tap counter for the hidden diagnostics entry, raised by each IMEI tap and cleared by the
	 * delayed resets.
	 */
	private int clickCount = 0;

	private void startHiddenMenuClick() {
		clickCount++;

		Log.i(ScreenFragment.class.getSimpleName(), clickCount
				+ ": Clicked on startHiddenMenuClick");

		// Each tap posts its own reset 2000 ms later, and the earliest pending reset fires first,
		// so five taps must land within two seconds of the first counted tap. Example: taps at 0,
		// 0.4, 0.8, 1.2 and 1.6 s reach 5 and open diagnostics; if the fifth comes at 2.1 s the
		// reset at 2.0 s has cleared the count and it restarts at 1.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// reset
				clickCount = 0;

			}
		}, 2000);

		if (clickCount >= 5) {
			// Cleared before showing the dialog so further taps start a new count.
			clickCount = 0;
			DiagnosticsFragment dialog = new DiagnosticsFragment();
			dialog.show(getFragmentManager(), "DiagnosticFragment-UserInfo");
		}

	}

	/**
	 * Class Network Time Sync Task
	 * AsyncTask<Void, Void, String>
	 */
	private class NetworkTimeSyncTask extends  AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {


			// syncNetworkTime returns -1 only from its failure path, since a successful difference
			// is never negative; zeroing networkTime then makes onPostExecute show not available.
			if (syncNetworkTime() == -1) {
				networkTime = 0;
			}

			// The result is unused; onPostExecute reads the shared fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try{

				// The dialog is dismissed only while the activity is alive and not finishing.
				if(getActivity() != null && !(getActivity().isFinishing())){

					if ( progressDialog != null ) {
						// if progressDialog is not null dismiss the progressDialog
						progressDialog.dismiss();
						progressDialog = null;

					}

				}
				// The time texts are written whatever the activity state; any exception here is
				// caught and printed below.
				lastDeviceTimeText.setText(DateTextFormatter.formatDateAndTime(getActivity(), Calendar.getInstance().getTimeInMillis()));
				// Tapping the device time text refreshes it to the current clock; the network time
				// text changes only when the task runs again.
				lastDeviceTimeText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						lastDeviceTimeText.setText(DateTextFormatter.formatDateAndTime(getActivity(), Calendar.getInstance().getTimeInMillis()));
					}
				});
				if (networkTime == 0) {
					lastNetworkTimeText.setText(R.string.not_available_text);
				} else {
					lastNetworkTimeText.setText(DateTextFormatter.formatDateAndTime(getActivity(), networkTime));
				}
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
			// for the whole request.
			progressDialog = showProgressDialog(
					getActivity());
		}

	}

	/**
	 * syncNetworkTime() method to synced network time for long connectTimeoutMS and socketTimeoutMs
	 * @return the difference between network and system time in milliseconds, or -1 on failure
	 */
	private long syncNetworkTime(){
		Log.d(ScreenFragment.class.getSimpleName(), "syncNetworkTime");
		DefaultHttpClient httpClient = null;
		try{

			
			// Both limits are 60 s, so a slow or unreachable server can hold the background thread
			// for about a minute on connect and again on each read.
			long connect_TimeoutMS   = 60000;  // connection timeout
			long socket_TimeoutMs    = 60000;  // socket read timeout

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.
			setConnectionTimeout(httpParams, (int)connect_TimeoutMS);
			HttpConnectionParams.
			setSoTimeout(httpParams, (int)socket_TimeoutMs);

			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient
					.execute(new HttpGet("https://google.com/"));

			StatusLine s1 = response.getStatusLine();             // status line                
			// A non-200 status closes the body and throws, which the IOException handler below
			// turns into a -1 return.
			if(s1.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				response.getEntity().getContent().close();
				throw new IOException(s1.getReasonPhrase());
			}


			// Get Network date
			Header h1 = response.getFirstHeader("Date");          // response time
			
			// If the response has no Date header, h1 is null and the resulting exception reaches
			// the generic catch, so the method returns -1.
			String networkTimeLongFormat = h1.getValue();
			// Pattern for the HTTP date form (day name, day, month, year, time, zone); Locale.US
			// makes English day and month names parse whatever the device language.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			Date dNetwork = sdf.parse(networkTimeLongFormat);
			long milliseconds = dNetwork.getTime();
			// networkTime is only assigned after a successful parse. On failure the task resets it
			// to 0, which shows as not available.
			networkTime = milliseconds;
			Calendar networkCalendar = Calendar.getInstance();        
			networkCalendar.setTimeInMillis(milliseconds);
			Log.d(ScreenFragment.class.getSimpleName(), "Network Date is success: " + h1.getValue());
			Log.d(ScreenFragment.class.getSimpleName(), "Network Date is millis : " + milliseconds);
			
			//System date
			
			String DATE_FORMAT_NOW = "EEE, dd MMM yyyy HH:mm:ss zzz";
			// Device time is formatted with the same pattern and parsed back through the same sdf,
			// so it loses its milliseconds and compares on the same whole-second footing as the
			// network time.
			String systemDateshort = DateTextFormatter.
					formatUtcNow(DATE_FORMAT_NOW);
			Date dSystem = sdf.parse(systemDateshort);
			long systemDate = dSystem.getTime();
			Calendar systemCalendar = Calendar.getInstance();        
			systemCalendar.setTimeInMillis(systemDate);
			Log.d(ScreenFragment.class.getSimpleName(), "System Date is success: " + systemDateshort);
			Log.d(ScreenFragment.class.getSimpleName(), "System Date is millis: " + systemDate );
			
			//Difference 

			if(systemDate > milliseconds) { 
				Log.d(ScreenFragment.class.getSimpleName(), "Date is System time is greater: ");
				timeDifference = systemDate - milliseconds;

			} else if(milliseconds > systemDate) {
				Log.d(ScreenFragment.class.getSimpleName(), "Date is Network time is greater: ");
				timeDifference = milliseconds - systemDate;

			} else {
				Log.d(ScreenFragment.class.getSimpleName(), "Network and system time is in sync ");
				timeDifference = 0L;

			}

			Log.d(ScreenFragment.class.getSimpleName(), "Date is Difference: " + timeDifference);
			networkCalendar.getTime().toString();
			systemCalendar.getTime().toString();

			return timeDifference;

		}catch (ClientProtocolException cpe) {
			Log.d("Response", cpe.getMessage());
		}catch (IOException exp) {
			Log.d("Response", exp.getMessage());
		} catch (ParseException e) {
			e.printStackTrace();
		}catch(Exception exp){
			exp.printStackTrace();
		} finally {
			// Runs on every path, including after the success return, so the client's connections
			// are always released.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return -1;

	}
	/**
	 * getStateCode() get state Code from fetched location 
	 * @param context
	 */
	private String getStateCode(Context context ){

		// Get task data source
		TaskDataSource taskDataSource = TaskManager.getInstance();
		// Every row of the location cursor is visited and the state_code of the last row wins; an
		// empty cursor leaves the result null.
		Cursor locationCursor = taskDataSource.getLocationCursor(context, null);
		String fetchedstateCode = null;
		Log.d(ScreenFragment.class.getSimpleName(), "cusror count is: " +locationCursor.getCount());
		try
		{
			if (locationCursor.moveToFirst()) {
				do {


					fetchedstateCode =
							locationCursor.getString(locationCursor
									.getColumnIndex("state_code"));



				} while (locationCursor.moveToNext());
			}

		} finally // close the cursor
		{

			// The cursor is closed in finally so it is released even if reading a row throws.
			locationCursor.close();
		}

		return fetchedstateCode;
	}

	@Override
	public void resetScanForm() {
		super.resetScanForm();
		// Screen header shows a back arrow and the user information title.
		scanForm.leftImageResId = R.drawable.back_arrow;
		scanForm.line1Text = getActivity().getResources().getString(R.string.userinfo);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(
				R.layout.user_information, null);
		// Find views
		collectorIdText = (TextView) rootview.findViewById(R.id.collectorIdNumberTextView);
		nameText = (TextView) rootview.findViewById(R.id.nameTextView);
		areaText = (TextView) rootview.findViewById(R.id.areaTextView);
		stateText = (TextView) rootview.findViewById(R.id.stateTextView);
		imeiText = (TextView) rootview.findViewById(R.id.imeiTextView);
		versionText = (TextView) rootview.findViewById(R.id.versionTextView);
		TextView lastTaskSyncTimeText = (TextView) rootview.findViewById(R.id.lasttasksyncTextView);
		TextView lastdictionarytime = (TextView)rootview.findViewById(R.id.lastdictionarysyncTextView);
		TextView lastDeviceToServerTimeText = (TextView) rootview.findViewById(R.id.lastdevicesuccessfullTextView);
		TextView lastExclusionTimeText = (TextView) rootview.findViewById(R.id.lastexclusionsyncTextView);
		Button refreshbutton = (Button)rootview.findViewById(R.id.refreshbuttom);

		// The refresh button reruns only the network time check; the other sync times are read
		// once, when the view is built.
		refreshbutton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(DeviceUtil.checkInternet(getActivity())){
					NetworkTimeSyncTask networkTimeSyncTask = new NetworkTimeSyncTask();
					networkTimeSyncTask.execute();
				}else{
					showNetworkError();
				}
			}
		});

		// Start section for network time and deive time 

		lastDeviceTimeText = (TextView) rootview.findViewById(R.id.lastdevicetimefullTextView);
		lastNetworkTimeText =(TextView) rootview.findViewById(R.id.lastnetworktimefullTextView);

		RelativeLayout lastExclusionDbTimeLayout = (RelativeLayout)rootview.findViewById(R.id.lastexclusionsynclayout);

		SyncManager syncManager = SyncManager.
				getInstance(getActivity());
		long lastTaskDbSyncTime = syncManager.
				getLastTaskDbSyncTime();
		
		long lastupcSyncTime = syncManager.
				getLastUpcSyncTime();

		long nextSyncTime = syncManager.
				getNextSyncTime();

		long lastExclusionDbTime = syncManager.
				getLastExclusionDbSyncTime();

		// A stored time of 0 means it was never recorded and shows as not available.
		if(lastTaskDbSyncTime == 0){
			lastTaskSyncTimeText.
			setText(R.string.not_available_text);
		}
		else{
			lastTaskSyncTimeText.setText(DateTextFormatter
					.formatDateAndTime(getActivity(), lastTaskDbSyncTime));
		}
		
		if(lastupcSyncTime == 0){
			lastdictionarytime.
			setText(R.string.not_available_text);
		}
		else{
			lastdictionarytime.setText(DateTextFormatter
					.formatDateAndTime(getActivity(), lastupcSyncTime));
		}
		

		// The next sync time is what fills the device-to-server text.
		if(nextSyncTime == 0){

			lastDeviceToServerTimeText
			.setText(R.string.not_available_text);
		}
		else{

			lastDeviceToServerTimeText.setText(DateTextFormatter
					.formatDateAndTime(getActivity(), nextSyncTime));
		}

		// The exclusion row is only made visible when a time exists; otherwise its visibility is
		// left unchanged.
		if(lastExclusionDbTime != 0) {
			lastExclusionDbTimeLayout.setVisibility(View.VISIBLE);
			lastExclusionTimeText.setText(DateTextFormatter
					.formatDateAndTime(getActivity(), lastExclusionDbTime));
		}

		// Only when a scanner setting exists and its type is neither the device camera nor the
		// internal scanner is its address stored as the last connected Bluetooth address.
		if(SettingsManager.getInstance().
				getScannerSettings(getActivity()) != null &&
				SettingsManager.getInstance()
				.getScannerSettings(getActivity()).getType() != ScannerType.DEVICE_CAMERA
				&& SettingsManager.getInstance()
				.getScannerSettings(getActivity()).getType() != ScannerType.INTERNAL_SCANNER){
			String lastConnectedScannerBluetoothAddress = SettingsManager.getInstance().
					getScannerSettings(getActivity()).getAddress();			

			SyncManager.getInstance(getActivity()).
			setLastConnectedBluetoothAddress(
					lastConnectedScannerBluetoothAddress);

		}else{
			SyncManager.getInstance(getActivity()).
			getLastConnectedBluetoothAddress();
		}

		// To get logged on employee info from auth manager
		collectorInfo = new CollectorInfo();
		// The empty CollectorInfo is replaced right away by the current employee, which may be
		// null.
		collectorInfo = AuthenticationManager.
				getInstance(getActivity()).getCurrentEmployee();

		dateSettings = SettingsManager.getInstance().getMasterDataSettings(getActivity());

		if(dateSettings != null){

			// Each id is zero-padded to two digits. Example: area 3, territory 12, market 7 gives
			// "03/12/07".
			areaText.setText(String.format("%02d", dateSettings.getAreaId())+ "/"+String.format("%02d", dateSettings.getTerritoryId())+"/"+String.format("%02d", dateSettings.getMarketId()));


		}

		// try to put collector information field in field's
		try {

			// Any exception in this block, for example a null collectorInfo, is swallowed and
			// leaves the remaining id, name and state texts unset.
			collectorIdText.setText(""+ collectorInfo.employeeId);
			// Name is shown as last name, the separator string, a space, then the first name.
			nameText.setText(collectorInfo.
					lastName+getActivity().getResources().getString(R.string
							.comma_seprator)+" "+ collectorInfo.firstName);

			// A missing state code clears the state text instead of leaving old content.
			String stateCode = getStateCode(getActivity());
			if(stateCode != null ){

				stateText.setText("" + stateCode);
			}else{

				stateText.setText("");
			}


		} catch (Exception e) {

		}

		// Get imei number from device utility and set in imei field 
		imeiText.setText(DeviceUtil.
				getDeviceId(getActivity()));

		// IMEI taps feed the hidden diagnostics counter.
		imeiText.setOnClickListener(v -> onImeiClicked(v));


		String version = null;
		int versionCode = 0;

		// fetched device version name from packageInfo class

		try {

			// The package is looked up twice, once for the name and once for the code; if it is
			// not found the error is logged and version stays null.
			version = getActivity().getPackageManager().
					getPackageInfo(getActivity().getPackageName(), 0).versionName;

			versionCode = getActivity().getPackageManager().
					getPackageInfo(getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {


			LogUtil.logAppMessage(
					getActivity().getApplicationContext(),
					"",
					tag,
					"Exception in getting package info. Exception:"
							+ e.getMessage(), ILogManager.LogCategory.ERROR);

		}

		// Example: name "2.3" with code 45 shows "2.3 (45)"; code 0 shows only the name; a null
		// name leaves the version text untouched.
		if (version != null) {

			if ( versionCode != 0 ) {
				version = version + " (" + versionCode + ")";
			}

			versionText.setText(version);
		}

		notifySettings(scanForm);

		// The network time check also runs once on opening the screen when internet is available;
		// without it the network time text is not filled.
		if(DeviceUtil.checkInternet(getActivity())){

			NetworkTimeSyncTask networkTimeSyncTask = new NetworkTimeSyncTask();
			networkTimeSyncTask.execute();
		}

		return rootview;


	}
	@Override
	public boolean addMenuItems(ArrayList<Integer> arrayList) {
		// Returns false without adding any menu items.
		return false;
	}

}

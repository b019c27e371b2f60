/*
 * Logs employees in by querying the provider's EmployeeDetails URI, caches the matched employee
 * and reports the outcome to the one registered AuthenticationListener. Both login and
 * loadSavedEmployee try crypto variants 0, 1 and 2 in turn, setting DeviceUtil's shared variant
 * before each query, and reset it to 0 when done. Saved credentials live in the "login"
 * SharedPreferences; logout clears the password there, and getLoginInfo falls back to them.
 * setListener must be called before login, because results are delivered only through the
 * listener.
 */
package com.cysania.collection.framework.authentication;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.collector.CollectorInfo;
import app.crypto.CryptoHelper;
import app.device.DeviceUtil;
import app.messaging.AddressInfo;
import app.messaging.DeviceInfo;

import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsManager;

/**
 * Singleton that logs employees in and out against the local credential data.
 */
public class AuthenticationManager implements IAuthenticationManager{

	private final String logTag = "AuthenticationManager";

	/**
	 * Shared across the process and created lazily by getInstance with double-checked locking.
	 */
	private static IAuthenticationManager instance;

	private Context context;
	/**
	 * Holds the decrypted stored password, set only on a successful login while a listener is
	 * registered.
	 */
	private String password = null;
	private String userId = null; 

	/**
	 * Cached "login" preferences, assigned by logout or lazily by getLoginInfo.
	 */
	private SharedPreferences preferences;

	private CollectorInfo currentEmployee;

	private AuthenticationListener listener;

	private AuthenticationManager(Context context) {
		// Keeps the application context so the singleton does not hold on to the caller's activity
		// or service context.
		this.context = context.getApplicationContext();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static IAuthenticationManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AuthenticationManager.class) {
				if (instance == null)
					instance = new AuthenticationManager(context);
			}
		}
		return instance;
	}

	public CollectorInfo getCurrentEmployee(){
		return currentEmployee;
	}

	@Override
	public void logout() {
		preferences = context.getSharedPreferences("login", 0);
		SharedPreferences.Editor editor = preferences.edit();
		try{
			// Only the password is cleared; the saved user id stays, so getLoginInfo can still
			// report it.
			editor.putString("PREF_KEY_PWD", "");			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		editor.apply();
		if(listener != null)
			listener.onLogout();
		// The listener is dropped after onLogout, so a new one must be set before the next login
		// to receive results.
		listener = null;
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cysania.collection.intent.LOGOUT"));
	}

	@Override
	public void setListener(AuthenticationListener listener) {
		this.listener = listener;		
	}

	@Override
	public void login(String un, String pwd) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = null;
		String args[] = {un, pwd};

		try {
			// currentEmployee is replaced before the query, so it is an empty object while login
			// runs and becomes null on failure.
			this.currentEmployee = new CollectorInfo();
			DeviceUtil.setCryptoVariant(0);
			cur = resolver.query(AuthenticationContentProvider.EMPLOYEE_DETAILS_URI, null, null, args, null);
			// Example: if variant 0 yields no rows and variant 1 finds the employee, variant 2 is
			// never tried and the row below is read from variant 1's cursor.
			if(cur == null || cur.getCount()==0){
				//try other algorithms;
				if(cur != null)
					cur.close();
				DeviceUtil.setCryptoVariant(1);
				cur = resolver.query(AuthenticationContentProvider.EMPLOYEE_DETAILS_URI, null, null, args, null);
				if(cur == null || cur.getCount()==0){
					if(cur != null)
						cur.close();
					DeviceUtil.setCryptoVariant(2);
					cur = resolver.query(AuthenticationContentProvider.EMPLOYEE_DETAILS_URI, null, null, args, null);
				}
			}
			// Only the first matching row is used, and State_Code and Country_Code are not read
			// even when present.
			if(cur != null && cur.getCount() > 0){
				cur.moveToFirst();
				currentEmployee.employeeId = cur.getString(cur.getColumnIndex("Employee_ID"));
				currentEmployee.firstName = cur.getString(cur.getColumnIndex("First_Name"));
				currentEmployee.lastName = cur.getString(cur.getColumnIndex("Last_Name"));
				currentEmployee.marketNumber = cur.getInt(cur.getColumnIndex("Market_Number"));
				currentEmployee.areaNumber = cur.getInt(cur.getColumnIndex("Area_Number"));
				currentEmployee.territoryNumber = cur.getInt(cur.getColumnIndex("Territory_Number"));
				String dbPwd = cur.getString(cur.getColumnIndex("Password"));
				if(listener != null){
					// Decrypts with the variant that produced the match, since the finally block
					// resets it only afterwards.
					password = CryptoHelper.decrypt(context, dbPwd, DeviceUtil.getCryptoVariant());
					listener.onLoginSuccess();
				}
			}
			else{
				this.currentEmployee = null;
				if(listener != null)
					listener.onLoginError(IAuthenticationManager.AuthenticationError.WRONG_LOGIN_OR_PASSWORD);
			}
		} catch (Exception e) {
			// Exceptions are only printed, and no listener callback fires in that case.
			e.printStackTrace();
		}finally {
			DeviceUtil.setCryptoVariant(0);
			if(cur != null)
				cur.close();
		}
	}

	@Override
	public CollectorInfo loadSavedEmployee(){
		// Re-runs the login lookup with the saved user id and password, which the provider
		// encrypts just as it does for login. Returns null when no variant matches, and changes
		// neither currentEmployee nor the listener.
		SharedPreferences savedPrefs = context.getSharedPreferences("login", 0);
		String un = savedPrefs.getString("PREF_KEY_USER_ID", "");
		String pwd = savedPrefs.getString("PREF_KEY_PWD", "");
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = null;
		String args[] = {un, pwd};
		CollectorInfo col = null;
		try {
			col = new CollectorInfo();
			DeviceUtil.setCryptoVariant(0);
			cur = resolver.query(AuthenticationContentProvider.EMPLOYEE_DETAILS_URI, null, null, args, null);
			if(cur == null || cur.getCount()==0){//try other algorithms;
				if(cur != null)
					cur.close();
				DeviceUtil.setCryptoVariant(1);
				cur = resolver.query(AuthenticationContentProvider.EMPLOYEE_DETAILS_URI, null, null, args, null);
				if(cur == null || cur.getCount()==0){
					if(cur != null)
						cur.close();
					DeviceUtil.setCryptoVariant(2);
					cur = resolver.query(AuthenticationContentProvider.EMPLOYEE_DETAILS_URI, null, null, args, null);
				}
			}
			if(cur != null && cur.getCount() > 0){
				cur.moveToFirst();
				col.employeeId = cur.getString(cur.getColumnIndex("Employee_ID"));
				col.firstName = cur.getString(cur.getColumnIndex("First_Name"));
				col.lastName = cur.getString(cur.getColumnIndex("Last_Name"));
				col.marketNumber = cur.getInt(cur.getColumnIndex("Market_Number"));
				col.areaNumber = cur.getInt(cur.getColumnIndex("Area_Number"));
				col.territoryNumber = cur.getInt(cur.getColumnIndex("Territory_Number"));	
			}else
				col = null;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			DeviceUtil.setCryptoVariant(0);
			if(cur != null)
				cur.close();
		}
		return col;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public AddressInfo getCollectorCodes() {
		AddressInfo ci = new AddressInfo();
		// Zero-pads the master-data codes: area 7 gives "07", territory 12 gives "12" and market 5
		// gives "005".
		MasterDataSettings md = SettingsManager.getInstance().getMasterDataSettings(context);
		ci.street = String.format("%02d",
				md.getAreaId());
		ci.city = String.format("%02d", md.getTerritoryId());
		ci.postalCode = String.format("%03d",
				md.getMarketId());
		return ci;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public DeviceInfo getLoginInfo(){
		DeviceInfo di = new DeviceInfo();
		// The collector id comes from the first available source: the logged-in employee's id,
		// then the value from setUserId, then the "lastCollectorId" setting, then the saved
		// PREF_KEY_USER_ID.
		if(this.currentEmployee != null && this.currentEmployee.employeeId != null)
			di.collectorId = this.currentEmployee.employeeId;
		else
			di.collectorId = userId;
		if(di.collectorId == null){
			String id = SettingsManager.getInstance().getStringSetting(context, "lastCollectorId");
			if(id != null)
				di.collectorId = id;
		}
		String dvId = DeviceUtil.getDeviceId(context);
		if(dvId != null)
			di.deviceId = dvId;
		if (preferences == null) {
			preferences = context.getSharedPreferences("login", 0);
		}
		if(TextUtils.isEmpty(di.collectorId))
			di.collectorId = preferences.getString("PREF_KEY_USER_ID", "");
		// When di.password is empty it is filled only from the saved PREF_KEY_PWD; the decrypted
		// password field is not used here.
		if(TextUtils.isEmpty(di.password))		
			di.password = preferences.getString("PREF_KEY_PWD", "");
		return di;
	}
}

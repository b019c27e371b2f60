/*
 * Exposes the local task database's EMPLOYEE and CREDENTIAL tables through a content provider that
 * only answers queries. For each URI, query picks one of two SQL texts depending on whether the
 * State_Code and Country_Code columns both exist. For EmployeeDetails it also builds a WHERE
 * clause from the first two selectionArgs. The password argument is encrypted with the crypto
 * variant currently held by DeviceUtil, so callers such as AuthenticationManager set that variant
 * before each query. Insert, update, delete and getType change nothing and return null or 0.
 */
package com.cysania.collection.framework.authentication;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.crypto.CryptoHelper;
import app.db.DatabaseManager;
import app.device.DeviceUtil;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

public class AuthenticationContentProvider extends ContentProvider{


	private final String logTag = "Authentication";

	/**
	 * Authority definition
	 */
	public static final String AUTHORITY = "com.cysania.collection.framework.authentication";
	public static final Uri EMPLOYEE_URI = Uri.parse("content://" + AUTHORITY + "/Employee");
	public static final Uri EMPLOYEE_DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/EmployeeDetails");
	/**
	 * CREDENTIAL_URI is not added to URI_MATCHER, so a query on it reaches the default branch and
	 * throws IllegalArgumentException.
	 */
	public static final Uri CREDENTIAL_URI = Uri.parse("content://" + AUTHORITY + "/Credential");
	/**
	 * UriMatcher IDs
	 */
	private static final int ID_EMPLOYEE = 1;
	private static final int ID_EMPLOYEE_DETAILS = 3;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, "Employee", ID_EMPLOYEE);
		URI_MATCHER.addURI(AUTHORITY, "EmployeeDetails", ID_EMPLOYEE_DETAILS);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		int match = URI_MATCHER.match(uri);
		// Both column checks run on every query, even for an unknown URI; the extra columns are
		// selected only when both exist.
		boolean stateColumnExists = DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(), "EMPLOYEE", "State_Code");
		boolean countryColumnExists = DatabaseManager.columnExists(DatabaseManager.getInstance().getTaskDb(), "EMPLOYEE", "Country_Code");

		switch (match) {

		case ID_EMPLOYEE:
			String employeeQeury = null;
			if(stateColumnExists && countryColumnExists){
				employeeQeury = "SELECT Employee_ID, First_Name, Last_Name, Market_Number, Area_Number, Territory_Number, Employee_Type, State_Code, Country_Code FROM EMPLOYEE ORDER BY Last_Name";
			}
			else{
				employeeQeury = "SELECT Employee_ID, First_Name, Last_Name, Market_Number, Area_Number, Territory_Number, Employee_Type FROM EMPLOYEE ORDER BY Last_Name";
			}

			try {
				// A SQLiteException here is logged, and the method returns a null cursor instead
				// of throwing.
				cursor = DatabaseManager.getInstance().getTaskDb().rawQuery(employeeQeury, null); 
			} catch (SQLiteException ex) {
				String msg = "Exception in getting data from employee table. Exception:"+ex.getMessage();
				LogUtil.logAppMessage(getContext().getApplicationContext(), "", logTag, msg, ILogManager.LogCategory.ERROR);
				ex.printStackTrace();
			}

			break;

		case ID_EMPLOYEE_DETAILS:
			String tempEmplQuery = null;
			if(stateColumnExists && countryColumnExists){
				tempEmplQuery = "SELECT First_Name, Last_Name, emp.Employee_ID, Market_Number, Area_Number, Territory_Number, State_Code, Country_Code, Password FROM EMPLOYEE emp INNER JOIN CREDENTIAL cred ON emp.Employee_ID = cred.Employee_ID";
			}
			else{
				tempEmplQuery = "SELECT First_Name, Last_Name, emp.Employee_ID, Market_Number, Area_Number, Territory_Number, Password FROM EMPLOYEE emp INNER JOIN CREDENTIAL cred ON emp.Employee_ID = cred.Employee_ID";
			}
			// values are bound as query parameters instead of being concatenated into the SQL
			List<String> queryArgs = new ArrayList<String>();
			String pwd="";
			boolean hasWhere = false;
			// Only index 0 (employee id) and index 1 (plain password) are read, and null or empty
			// entries add no condition, so null selectionArgs returns every joined row.
			for(int i =0; selectionArgs != null && i < selectionArgs.length; i++){
				switch (i) {
				case 0:
					if(selectionArgs[i] != null && !selectionArgs[i].equals("")){
						tempEmplQuery += " WHERE emp.Employee_ID = ?";
						queryArgs.add(selectionArgs[i]);
						hasWhere = true;
					}
					break;
				case 1:
					if(selectionArgs[i] != null && !selectionArgs[i].equals("")){
						// Encrypts with whatever variant DeviceUtil holds at this moment, so the
						// caller's setCryptoVariant call must come before the query.
						pwd = CryptoHelper.encrypt(getContext(), selectionArgs[i], DeviceUtil.getCryptoVariant());
						if(pwd.contains("=")){
							// Each '=' becomes the LIKE wildcard '%', so an encrypted value ending
							// "ab==" is matched as "ab%%", which accepts anything after "ab".
							pwd = pwd.replaceAll("=", "%");
							pwd.trim();
							if(hasWhere)
								tempEmplQuery += " AND Password LIKE ?";
							else{
								tempEmplQuery += " WHERE Password LIKE ?";
								hasWhere = true;
							}
						}
						else {
							if(hasWhere)
								tempEmplQuery += " AND Password=?";
							else{
								tempEmplQuery += " WHERE Password=?";
								hasWhere = true;
							}
						}
						queryArgs.add(pwd);
					}
					break;
				default:
					break;
				}
			}
			// Example: args {"E1","pw"} give "... WHERE emp.Employee_ID = ? AND Password=?" bound
			// to E1 and the encrypted pw; unlike the Employee branch, a SQLiteException here is
			// not caught and reaches the caller.
			cursor = DatabaseManager.getInstance().getTaskDb().rawQuery(tempEmplQuery, queryArgs.toArray(new String[0]));	
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

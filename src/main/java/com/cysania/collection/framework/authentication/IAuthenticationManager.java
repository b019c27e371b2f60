/*
 * Contract for logging employees in and out, reporting results to an AuthenticationListener, and
 * exposing the current and saved employee, the login identity and the collector codes.
 */
package com.cysania.collection.framework.authentication;

import app.collector.CollectorInfo;
import app.messaging.AddressInfo;
import app.messaging.DeviceInfo;

public interface IAuthenticationManager {

	void login(String userId, String password);

	void logout();

	void setUserId(String userId);

	String getUserId();

	void setListener(AuthenticationListener listener);
	
	CollectorInfo getCurrentEmployee();
	
	CollectorInfo loadSavedEmployee();

	DeviceInfo getLoginInfo();
	
	public enum AuthenticationError {
		WRONG_LOGIN_OR_PASSWORD,
		NUM_PERMITTED_ATTEMPTS_EXCEEDED
	}
	
	AddressInfo getCollectorCodes();
}

/*
 * Builds and sends the two account-recovery form posts, one for a forgotten login id and one for a
 * forgotten password, over a single Apache HttpClient, and reads the outcome from response
 * headers. Each public call first checks the shared cookie store. Only when the store is empty
 * does it build a POST through withImei and a create...Request method, execute it with the shared
 * httpContext, and hand the response to parseAuthResponse. The outcome and the last failure are
 * kept in instance fields, so an AuthResult reflects both the current call and earlier ones.
 */
package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.util.Log;

import app.device.DeviceUtil;
import app.messaging.DeviceInfo;

import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.sync.IAccountRecoveryManager.AccountRecoveryError;
import com.cysania.collection.framework.sync.IAccountRecoveryManager.CurrentRecoveryOperationInProgress;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Helper Class to make HTTP calls for AccountRecovery module
 * 
 */
public class AccountRecoveryHttpHelper {

	private final String logTag = "AccntRecoveryHttpHelper";
	private final String networkLogCategory = "Account Recovery-Networking";
	/**
	 * Used for its application context when writing app log entries and for reading the device id.
	 */
	private Context context = null;
	/**
	 * Built once in the constructor and reused for every request.
	 */
	private DefaultHttpClient httpClient = null;
	/**
	 * Carries the cookie store into every execute call, so cookies set by one response are kept
	 * and decide whether later forgotId or forgotPassword calls send anything.
	 */
	private BasicHttpContext httpContext = null;
	private BasicCookieStore cookieStore = null;

	/**
	 * Set to ACCOUNT_RECOVERY by each create...Request method before sending; parseAuthResponse
	 * reads it to choose the success message.
	 */
	private CurrentRecoveryOperationInProgress currentOperation = null;

	public AccountRecoveryHttpHelper(Context context) {
		Log.i(logTag, "AccountRecoveryHttpHelper's constructor");
		this.context = context;
		// HttpConfig is initialized before any request is built, since the create methods read
		// forgotUserIdUrl and forgotPwdUrl from it.
		HttpConfig.initialize();
		HttpParams httpParameters = new BasicHttpParams();
		// Both limits are 60 seconds. An expired connect limit surfaces as ConnectTimeoutException
		// in the public methods. An expired socket read limit is a SocketTimeoutException, which
		// falls into their IOException clause and maps to NETWORK_CONNECTION_LOST.
		int timeoutConnection = 60000; // 60 seconds
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 60000; // 60 seconds
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		httpClient = new DefaultHttpClient(httpParameters);
		// The cookie store must exist before forgotId or forgotPassword runs, since both read it
		// back from httpContext.
		initCookieStore();
	}

	// Add imei to message
	private DeviceInfo withImei(DeviceInfo info) {
		// The device id replaces info.deviceId only when it is non-null; otherwise the caller's value
		// is kept. The passed object is modified in place and returned.
		String imei = DeviceUtil.getDeviceId(context);
		if (imei != null)
			info.deviceId = imei;
		return info;
	}

	/**
	 * Builds the forgot-id POST to forgotUserIdUrl with form-encoded email, lastName and imei
	 * fields.
	 */
	private HttpPost createForgotIdRequest(DeviceInfo info) {
		Log.i(logTag, "CREATE AUTH POST REQUEST FOR FORGOT ID");
		currentOperation = CurrentRecoveryOperationInProgress.ACCOUNT_RECOVERY;
		HttpPost httpPost = new HttpPost(HttpConfig.forgotUserIdUrl);
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		httpPost.addHeader("Connection", "keep-alive");
		httpPost.addHeader("Accept", "text/html");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("email", info.email));
		parameters.add(new BasicNameValuePair("lastName", info.lastName));
		// info.deviceId here has already passed through withImei in forgotId.
		parameters.add(new BasicNameValuePair("imei", info.deviceId));

		try {
			// The one-argument constructor encodes the pairs with the library's default charset.
			UrlEncodedFormEntity requestEntity = new UrlEncodedFormEntity(
					parameters);
			httpPost.setEntity(requestEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Logging runs after setEntity because logRequest reads the body back.
		logRequest(httpPost);

		return httpPost;
	}

	/**
	 * Same as the forgot-id request, except that it posts to forgotPwdUrl and adds the id field
	 * from info.loginId between email and lastName.
	 */
	private HttpPost createForgotPasswordRequest(DeviceInfo info) {
		Log.i(logTag, "CREATE AUTH POST REQUEST FOR FORGOT PASSWORD");
		currentOperation = CurrentRecoveryOperationInProgress.ACCOUNT_RECOVERY;
		HttpPost httpPost = new HttpPost(HttpConfig.forgotPwdUrl);
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		httpPost.addHeader("Connection", "keep-alive");
		httpPost.addHeader("Accept", "text/html");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("email", info.email));
		parameters.add(new BasicNameValuePair("id", info.loginId));
		parameters.add(new BasicNameValuePair("lastName", info.lastName));
		parameters.add(new BasicNameValuePair("imei", info.deviceId));


		try {
			UrlEncodedFormEntity requestEntity = new UrlEncodedFormEntity(
					parameters);
			httpPost.setEntity(requestEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		logRequest(httpPost);

		return httpPost;
	}

	/**
	 * Create the cookie store only once
	 */
	private void initCookieStore() {
		// Called once from the constructor. The same store instance stays attached to httpContext
		// for the object's life; SESSION_TIMEOUT only empties it and never replaces it.
		cookieStore = new BasicCookieStore();
		httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	/**
	 * Response received from the server is parsed for the status headers,
	 * the outcome is logged and returned as an AuthResult.
	 */
	private AuthResult parseAuthResponse(HttpResponse httpResponse) {
		Log.i(logTag, "inside isErrorResponse method ---- Current operation = "
				+ currentOperation);
		String errorMsg = null;
		Log.e(logTag, "@@@@@@@@@@@@@@@@@@ Server status line = "
				+ httpResponse.getStatusLine().toString());

		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// This local shadows the field of the same name. Among the fields, this method writes only
		// lastResponseType; callers copy authenticated and error themselves.
		boolean authSuccess = false;
		AccountRecoveryError err = null;

		// Only status 200 goes on to header parsing. Any other code, e.g. 404, yields HTTP_ERROR,
		// the message "Http error occured with response code 404" and authenticated false.
		if (statusCode == 200) {
			lastResponseType = null;
			HttpConfig.ResponseType type;
			String status = null;
			boolean authStatus = false;
			Header[] headers = httpResponse.getAllHeaders();

			// For each matching header name the value is re-read with getLastHeader, so a header
			// sent more than once counts only by its last occurrence.
			for (Header header : headers) {
				if (header.getName().equals("SERVICE_STATUS")) {
					status = httpResponse.getLastHeader("SERVICE_STATUS")
							.getValue();
					Log.i(logTag, "SERVICE_STATUS = " + status);
				}

				if (header.getName().equals("AUTHENTICATION_STATUS")) {
					// Boolean.parseBoolean gives true only for "true" in any letter case; a
					// missing header leaves authStatus false.
					authStatus = Boolean.parseBoolean(httpResponse
							.getLastHeader("AUTHENTICATION_STATUS").getValue());
					Log.i(logTag, "AUTHENTICATION_STATUS = " + authStatus);
				}
			}

			if (status != null) {
				// A status with no entry in HttpConfig.responseTypes gives null, which is treated
				// as SERVER_ERROR just below.
				lastResponseType = HttpConfig.responseTypes.get(status);
				type = lastResponseType;

				// Based on the response type chosen and operation in progress
				// after the
				// switch statement decisions are taken
				if (type == null) {
					err = AccountRecoveryError.SERVER_ERROR;
					errorMsg = "Unknown Server error occured ";
				} else
				switch (type) {
				case AUTHENTICATION_SUCCESS:
					Log.i(logTag, "Auth success case");
					if (currentOperation == CurrentRecoveryOperationInProgress.ACCOUNT_RECOVERY) {
						errorMsg = "Authentication successful";
					}
					// Success also needs AUTHENTICATION_STATUS to be true. A success
					// SERVICE_STATUS with that header missing or "false" gives authenticated false
					// with err null, and the success message is then logged at ERROR level.
					authSuccess = authStatus;
					break;
				case AUTHENTICATION_FAILURE:
					Log.i(logTag, "Auth failure case");
					// No message is set here, so an authentication failure is not written to the
					// app log.
					err = AccountRecoveryError.AUTHENTICATION_FAILURE;
					break;
				case SERVER_ERROR:
					Log.i(logTag, "Server failure case");
					err = AccountRecoveryError.SERVER_ERROR;
					errorMsg = "Failure on server side";
					break;
				case SESSION_TIMEOUT:
					Log.i(logTag, "Session time out case");

					// Remove the authentication cookie
					BasicCookieStore store = (BasicCookieStore) httpContext
							.getAttribute(ClientContext.COOKIE_STORE);
					store.clear();

					err = AccountRecoveryError.SESSION_TIMEOUT;
					errorMsg = "Session timed out";
					break;
				default:
					err = AccountRecoveryError.SERVER_ERROR;
					errorMsg = "Unknown Server error occured ";
				}
			} else {
				// Without SERVICE_STATUS, err stays null and authenticated stays false.
				errorMsg = "Response doesnt contain the STATUS header";
			}
		} else {
			// Http response code error
			errorMsg = "Http error occured with response code " + statusCode;
			err = AccountRecoveryError.HTTP_ERROR;
		}

		// A message is logged at INFO only when authentication succeeded and at ERROR otherwise. A
		// null message, as for AUTHENTICATION_FAILURE, logs nothing.
		if (errorMsg != null) {
			if (!authSuccess) {
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, errorMsg, LogCategory.ERROR);
			} else {
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, errorMsg, LogCategory.INFO);
			}
		}

		// Example: status 200, SERVICE_STATUS mapped to AUTHENTICATION_SUCCESS and
		// AUTHENTICATION_STATUS "true" give authenticated true, error null and statusCode 200.
		AuthResult authResult = new AuthResult();
		authResult.authenticated = authSuccess;
		authResult.error = err;
		authResult.statusCode = statusCode;

		return authResult;
	}

	// Log headers, Url, parameters
	private void logRequest(HttpPost httppost) {
		// Writes the URL, each header and each line of the form body to logcat. Failures while
		// reading the body only print a stack trace.
		Log.i(logTag,
				"###################  Request log begin ##########################");
		Log.i(logTag, "Authentication URL = " + httppost.getURI());
		Header[] headers = httppost.getAllHeaders();

		for (int i = 0; i < headers.length; i++) {
			Log.i(logTag, "Headers = " + headers[i].getName() + ":"
					+ headers[i].getValue());
		}
		try {
			// UrlEncodedFormEntity holds its content in memory and returns a new stream from each
			// getContent call, so reading it here does not use up the body that execute later
			// sends.
			InputStream is = httppost.getEntity().getContent();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bfr = new BufferedReader(isr);
			String line;
			line = bfr.readLine();
			while (line != null) {
				Log.i(logTag, "Request = " + line);
				line = bfr.readLine();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i(logTag,
				"###################  Request log end ##########################" );
	}

	/**
	 * Outcome of the most recent request. It is reset to false just before each request and
	 * returned unchanged when a call skips the request.
	 */
	private boolean authSuccess = false;
	/**
	 * parseAuthResponse sets this to null at the start of every 200 response, then to the mapped
	 * type if SERVICE_STATUS was present.
	 */
	private HttpConfig.ResponseType lastResponseType = null;
	/**
	 * Overwritten only on failure or exception, and set to null on an unexpected exception. A
	 * successful call leaves the previous value in place, and that value is returned with it.
	 */
	private AccountRecoveryError lastError = null;

	/**
	 * Returned by both public methods. Every instance built in this class sets all three fields.
	 * statusCode stays -1 when no response was received.
	 */
	public static class AuthResult {
		public boolean authenticated = true;
		public AccountRecoveryError error = null;
		public int statusCode = -1;
	}

	/**
	 * Sends the forgot-ID request when the cookie store is empty.
	 */
	public AuthResult forgotId(DeviceInfo info) {

		// When the store already holds cookies, no request is sent and the stored authSuccess and
		// lastError come back with statusCode -1.
		Log.i(logTag, "forgotIDAccountRecovery");
		BasicCookieStore store = (BasicCookieStore) httpContext
				.getAttribute(ClientContext.COOKIE_STORE);
		List<Cookie> cookies = store.getCookies();
		int statusCode = -1;

		// Only an empty cookie list triggers the request. Once any response sets a cookie, later
		// calls skip the request until a SESSION_TIMEOUT response empties the store.
		if ((cookies != null) && (cookies.size() == 0)) {
			// Need to send a authentication request to the server as cookie
			// store is
			// empty.
			HttpResponse httpResponse = null;

			try {
				Log.i(logTag,
						"Sending auth request as cookie store is empty");
				authSuccess = false;
				HttpPost httpPost = createForgotIdRequest(withImei(info));
				// Passing httpContext makes the client read and update the shared cookie store for
				// this request.
				httpResponse = httpClient.execute(httpPost, httpContext);

				AuthResult authResult = parseAuthResponse(httpResponse);
				statusCode = authResult.statusCode;
				authSuccess = authResult.authenticated;
				Log.i(logTag, "isAuthSuccess = " + authSuccess);

				if (!authSuccess) {
					Log.i(logTag,
							"################ auth failure. copying errorHttpResult #########  ");
					lastError = authResult.error;
				}
			} catch (ClientProtocolException e) {
				// ClientProtocolException, the SSL types, ConnectTimeoutException and
				// UnknownHostException all extend IOException, so their clauses must come before
				// the IOException clause to get their own error codes. Each clause logs the
				// message at ERROR and records its code in lastError.
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.HTTP_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (SSLHandshakeException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_HANDSHAKE_ERROR;
				e.printStackTrace();
			} catch (SSLKeyException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_KEY_ERROR;
				e.printStackTrace();
			} catch (SSLPeerUnverifiedException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_PEER_VERIFICATION_ERROR;
				e.printStackTrace();

			} catch (SSLProtocolException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (SSLException e) {
				// Any SSLException not matched by the more specific clauses above maps to
				// SSL_CONNECTION_TIME_OUT_ERROR.
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_CONNECTION_TIME_OUT_ERROR;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.CONNECTION_TIMED_OUT;
				e.printStackTrace();
			} catch (UnknownHostException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.UNKNOWN_HOST_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				// Covers the remaining I/O failures, including socket read timeouts, as
				// NETWORK_CONNECTION_LOST.
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.NETWORK_CONNECTION_LOST;
				e.printStackTrace();
			} catch (Exception e) {
				String msg = "Generic exception while authenticating with the server. Exception:"
						+ e.getMessage();
				// This branch logs and clears lastError; authSuccess was already reset before the
				// request.
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);
				lastError = null;

				e.printStackTrace();
			} finally {
				try {
					// Consuming the entity releases the connection to the client's connection
					// manager so the shared client can serve the next request. It runs after both
					// success and failure.
					if (httpResponse != null) {
						if (httpResponse.getEntity() != null) {
							httpResponse.getEntity().consumeContent();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// statusCode comes from this call, while authenticated and error come from the fields. On
		// an exception path, authenticated is false because of the reset before the request, and
		// statusCode is -1.
		AuthResult authResult = new AuthResult();
		authResult.authenticated = authSuccess;
		authResult.error = lastError;
		authResult.statusCode = statusCode;
		return authResult;
	}

	/**
	 * Sends the forgot-password request when the cookie store is empty.
	 */
	public AuthResult forgotPassword(DeviceInfo info) {

		// Same flow as forgotId but sends the forgot-password request. Both methods share the
		// cookie store, authSuccess and lastError, so a call to either one changes what the other
		// returns.
		Log.i(logTag, "forgotPwdAccountRecovery");
		BasicCookieStore store = (BasicCookieStore) httpContext
				.getAttribute(ClientContext.COOKIE_STORE);
		List<Cookie> cookies = store.getCookies();
		int statusCode = -1;

		// As in forgotId, any cookie in the shared store, including one set by a forgot-id
		// response, makes this call skip the request.
		if ((cookies != null) && (cookies.size() == 0)) {
			// Need to send a authentication request to the server as cookie
			// store is
			// empty.
			HttpResponse httpResponse = null;

			try {
				Log.i(logTag,
						"Sending auth request as cookie store is empty");
				authSuccess = false;
				HttpPost httpPost = createForgotPasswordRequest(withImei(info));
				// The response is parsed with currentOperation already set by
				// createForgotPasswordRequest.
				httpResponse = httpClient.execute(httpPost, httpContext);

				AuthResult authResult = parseAuthResponse(httpResponse);
				statusCode = authResult.statusCode;
				authSuccess = authResult.authenticated;
				Log.i(logTag, "isAuthSuccess = " + authSuccess);

				if (!authSuccess) {
					Log.i(logTag,
							"################ auth failure. copying errorHttpResult #########  ");
					lastError = authResult.error;
				}
			} catch (ClientProtocolException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.HTTP_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (SSLHandshakeException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_HANDSHAKE_ERROR;
				e.printStackTrace();
			} catch (SSLKeyException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_KEY_ERROR;
				e.printStackTrace();
			} catch (SSLPeerUnverifiedException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_PEER_VERIFICATION_ERROR;
				e.printStackTrace();

			} catch (SSLProtocolException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (SSLException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.SSL_CONNECTION_TIME_OUT_ERROR;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.CONNECTION_TIMED_OUT;
				e.printStackTrace();
			} catch (UnknownHostException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.UNKNOWN_HOST_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				String msg = "Exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);

				lastError = AccountRecoveryError.NETWORK_CONNECTION_LOST;
				e.printStackTrace();
			} catch (Exception e) {
				String msg = "Generic exception while authenticating with the server. Exception:"
						+ e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						networkLogCategory, msg, LogCategory.ERROR);
				// As in forgotId, an unexpected exception leaves error null alongside
				// authenticated false.
				lastError = null;

				e.printStackTrace();
			} finally {
				try {
					if (httpResponse != null) {
						if (httpResponse.getEntity() != null) {
							// Releases the connection for reuse, as in forgotId.
							httpResponse.getEntity().consumeContent();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Built the same way as in forgotId: statusCode from this call, with the shared fields
		// supplying authenticated and error.
		AuthResult authResult = new AuthResult();
		authResult.authenticated = authSuccess;
		authResult.error = lastError;
		authResult.statusCode = statusCode;
		return authResult;
	}
}

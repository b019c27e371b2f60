package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.messaging.DeviceInfo;
import app.messaging.MessageSyncHandler;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandler;
import com.cysania.collection.framework.utils.LogUtil;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpHelper {
	private static final String TAG = "HttpHelper";
	private Context context;
	private BasicHttpContext httpContext;
	private DefaultHttpClient httpClient;
	private List<Header> headers;
	private BasicCookieStore cookieStore;
	private ISyncManager.CurrentOperationInProgress currentOperation;
	private DecimalFormat decimalFormat;

	/**
	 * Defaults are success with no error; statusCode -1 means no HTTP status was recorded.
	 */
	public static class DownloadResult {
		public boolean success = true;
		public ISyncManager.SyncError error = null;
		public int statusCode = -1;
	}

	private static class Header {
		public String getFilePath() {
			return filePath;
		}

		public String getFileName() {
			return fileName;
		}

		private String fileName = null;

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		private String filePath = null;
		private boolean enabled = false;
	}

	/**
	 * Authenticates first and requests messages only if that succeeds. Returns the authentication
	 * result on failure, and null if the download request cannot be built, so callers must handle
	 * null.
	 */
	public DownloadResult getUserMessageDetails(DeviceInfo stat, String serverUrl, long msgId, SyncHandler syncHandler) {
		Log.d(TAG, "getUserMessageDetails");

		/**
		 * Step 1 : Authenticate
		 */
		DownloadResult authenticationResult = authenticate(stat, syncHandler);
		boolean authResult = authenticationResult.success;

		/**
		 * Step 2 : Download messages only if authentication is successful
		 */
		DownloadResult downloadResult = new DownloadResult();
		if (authResult) {
			// authentication is successful proceed to download messages
			HttpGet httpPostRequest = createUserMessagesDownloadRequest(stat, msgId);

			if (httpPostRequest == null) {
				Log.d(TAG, "httpPostRequest is null");
				return null;
			}

			HttpResponse httpResponse = null;
			// The catch clauses run from specific to general. The SSL subclasses come before
			// SSLException, and every IOException subclass comes before IOException. Moving a
			// superclass earlier makes the later clauses unreachable, and the code no longer
			// compiles.
			try {
				httpResponse = httpClient.execute(httpPostRequest, httpContext);

				String result = EntityUtils.toString(httpResponse.getEntity());

				Log.d(TAG, "result " + result);
				Object resultType = null;
				JSONObject resultObject = null;
				JSONArray resultArray = null;

				// The body is read and passed on to MessageSyncHandler before evaluateResponse
				// checks the status.
				if (!TextUtils.isEmpty(result)) {
					try {
						String firstCharacter = String.valueOf(result.charAt(0));

						// Only the first character picks the type. A body starting with whitespace
						// or any other character leaves resultType null, so nothing is handed on.
						if (firstCharacter.equalsIgnoreCase("[")) {
							Log.d(TAG, "ITS JSON ARRAY");

							resultArray = new JSONArray(result);
							// The text is parsed again only to get a typed value for the
							// instanceof checks below.
							resultType = new JSONTokener(resultArray.toString()).nextValue();
						} else if (firstCharacter.equalsIgnoreCase("{")) {
							Log.d(TAG, "ITS JSON OBJECT");
							resultObject = new JSONObject(result);
							resultType = new JSONTokener(resultObject.toString()).nextValue();
						}

						Log.d(TAG, "Type is: " + resultType);
						if (resultType != null) {
							// && binds tighter than ||, so this means (object with a non-null
							// "Error") or "No New Messages" anywhere in the body, arrays included.
							if (resultType instanceof JSONObject && !resultObject.isNull("Error") || result.contains("No New Messages")) {
								Log.d(TAG, "OBJECT CONTAINS ERROR TAG: " + resultObject.isNull("Error"));
								if (result.contains("No New Messages")) {
									Log.d(TAG, "No New Messages");
								}
							} else {
								Log.d(TAG, "OBJECT CONTAINS MESSAGE TAG");
								JSONArray userMessagesArray = null;
								if (resultType instanceof JSONObject) {
									// A single message object is wrapped in a one-element array so
									// parseResponse always receives an array.
									userMessagesArray = new JSONArray().put(resultObject);
									Log.d(TAG, "ITS A JSON OBJECT" + userMessagesArray.toString());
								} else if (resultType instanceof JSONArray) {
									userMessagesArray = resultArray;
									Log.d(TAG, "ITS A JSON ARRAY");
								}

								// An empty array "[]" reaches here but is not handed to the sync
								// handler.
								if (userMessagesArray.length() >= 1) {
									MessageSyncHandler userMessageSyncHandler = new MessageSyncHandler(context);
									userMessageSyncHandler.parseResponse(userMessagesArray, true);
								}
							}

						}
					} catch (JSONException err) {
						// Parse failures are only printed. The download result still depends on
						// the HTTP status check below.
						err.printStackTrace();
					} catch (Exception err) {
						err.printStackTrace();
					} catch (Throwable err) {
						err.printStackTrace();
					}
				}

				// The entity was already read by EntityUtils.toString. This logs the declared
				// length, which is -1 when the server sent none.
				Log.i(TAG, "httpResponse " + httpResponse.getEntity().getContentLength());
				/**
				 * Check if httpResponse has error.
				 */
				DownloadResult errorHttpResult = evaluateResponse(httpResponse, stat, syncHandler);
				Log.d(TAG, "errorHttpResult: " + errorHttpResult.success);
				// A true success from evaluateResponse is read as "an error was found" and becomes
				// a failed download carrying that error.
				if (errorHttpResult.success) {
					downloadResult.success = false;
					downloadResult.error = errorHttpResult.error;
					return downloadResult;
				} else {
					Log.d(TAG, "errorHttpResult: " + errorHttpResult.success);
					if (!hasContentToSync(httpResponse)) {
						downloadResult.success = true;
					}
				}
			} catch (ClientProtocolException clientError) {
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
				String message = "Exception while downloading messages. Exception:" + clientError.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
						ILogManager.LogCategory.ERROR);
				clientError.printStackTrace();
			} catch (ConnectTimeoutException connectTimeOut) {
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
				String message = "Exception while downloading messages. Exception:" + connectTimeOut.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
						ILogManager.LogCategory.ERROR);
				connectTimeOut.printStackTrace();
			} catch (SSLHandshakeException sSSLHandshakeException) {
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
				String message = "Exception while downloading messages. Exception:" + sSSLHandshakeException.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
						ILogManager.LogCategory.ERROR);
				sSSLHandshakeException.printStackTrace();
			} catch (SSLKeyException sSSLKeyException) {
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
				String message = "Exception while downloading messages. Exception:" + sSSLKeyException.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
						ILogManager.LogCategory.ERROR);
				sSSLKeyException.printStackTrace();
			} catch (SSLPeerUnverifiedException sSSLPeerUnverifiedException) {
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
				String message = "Exception while downloading messages. Exception:" + sSSLPeerUnverifiedException.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
						ILogManager.LogCategory.ERROR);
				sSSLPeerUnverifiedException.printStackTrace();
			} catch (SSLProtocolException sSSLProtocolException) {
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
				String message = "Exception while downloading messages. Exception:" + sSSLProtocolException.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
						ILogManager.LogCategory.ERROR);
				sSSLProtocolException.printStackTrace();
			} catch (SSLException sSLException) {
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
				String message = "Exception while downloading messages. Exception:" + sSLException.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
						ILogManager.LogCategory.ERROR);
				sSLException.printStackTrace();
			} catch (UnknownHostException sUnknownHostException) {
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
				String message = "Exception while downloading messages. Exception:" + sUnknownHostException.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
						ILogManager.LogCategory.ERROR);
				sUnknownHostException.printStackTrace();
			} catch (IOException ioError) {
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
				String message = "Exception while downloading messages. Exception:" + ioError.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
						ILogManager.LogCategory.ERROR);
				ioError.printStackTrace();
			} finally {
				// Runs on both success and failure so the response entity is always consumed and
				// the connection freed. An IOException here is only printed and does not change
				// the result.
				try {
					if (httpResponse != null && httpResponse.getEntity() != null) {
						httpResponse.getEntity().consumeContent();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			String message = "Authentication failed";
			// Neither -1 (no status recorded) nor 200 is shown as an HTTP error; a 401, for
			// example, gives "Authentication failed: Http Error 401".
			if (authenticationResult.statusCode != 200 && authenticationResult.statusCode != -1) {
				message =  "Authentication failed: Http Error " + authenticationResult.statusCode;
			}
			LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking", message,
					"", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL,
					ILogManager.LogCategory.ERROR);
			// Returned as-is so the caller gets the authentication error and status code.
			return authenticationResult;
		}
		return downloadResult;
	}
}

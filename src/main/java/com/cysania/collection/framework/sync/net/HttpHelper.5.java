package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.messaging.DeviceInfo;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandler;
import com.cysania.collection.framework.utils.LogUtil;
import java.io.IOException;
import java.net.UnknownHostException;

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

/**
 * Wraps one Apache HTTP client and its request context, so requests made through one instance
 * share that client's connections.
 */
public class HttpHelper {

	private DefaultHttpClient httpClient;
	private BasicHttpContext httpContext;
	private BasicCookieStore cookieStore;

	private boolean authSucceeded;

	private Context context;
	private SharedPreferences appPrefs;

	/**
	 * Outcome of one sync request. A new instance starts as success with no error; a statusCode of
	 * -1 means no HTTP status was recorded.
	 */
	public static class DownloadResult {
		public boolean success;
		public ISyncManager.SyncError error;
		public int statusCode;

		public DownloadResult() {
			success = true;
			error = null;
			statusCode = -1;
		}
	}
	
	/**
	 * Authenticates, then downloads the exclusion data for msgID into path. Returns the
	 * authentication result if that fails; otherwise returns downloadResult, whose statusCode
	 * stays -1.
	 */
	public DownloadResult downloadExclusion(DeviceInfo device, String path,
			long msgID,
			SyncHandler syncHandler) {

		Log.i("HttpHelper", "DOWNLOAD Exclusion");
		HttpResponse response = null;
		DownloadResult result = authenticate(device, syncHandler);
		DownloadResult downloadResult = new DownloadResult();

		if (result.success) {
			HttpGet httpGet = createExclusionDownloadRequest(msgID);
			try {
				response = httpClient.execute(httpGet, httpContext);

				ISyncManager.CurrentOperationInProgress operation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION;
				// This runs on every response that arrives, before its status is evaluated, so the
				// sync times update even when the download is then treated as failed.
				updateLastSyncTimes(operation, response, device);

				result = evaluateResponse(response, device, syncHandler);
				if (!result.success) {
					if (hasContentToSync(response)) {
						result = saveDownloadedFile(path, response, device, syncHandler, operation);
						if (result.success) {
							downloadResult.success = true;
						} else {
							downloadResult.success = false;
							downloadResult.error = result.error;
						}
					} else {
						downloadResult.success = true;
					}
				} else if (result.statusCode == 404) {
					// no exclusion data on the server counts as success
					downloadResult.success = true;
				} else {
					downloadResult.success = false;
					downloadResult.error = result.error;
				}

			} catch (ClientProtocolException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.b(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.b(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
				e.printStackTrace();
			} catch (SSLHandshakeException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.b(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
				e.printStackTrace();
			} catch (SSLKeyException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.b(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
				e.printStackTrace();
			} catch (SSLPeerUnverifiedException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.b(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
				e.printStackTrace();
			} catch (SSLProtocolException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.b(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (SSLException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.b(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
				e.printStackTrace();
			} catch (UnknownHostException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.b(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.b(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
				e.printStackTrace();
			} finally {
				try {
					// The entity is consumed on every path, including after an exception, so the
					// client's connection is released before the next request reuses it.
					if (response != null && response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// From here the caller sees only success and error, because the status code from
			// evaluateResponse is not copied.
			result = downloadResult;
		} else {
			// A status of 200 or -1 carries no useful HTTP error (-1 is the unset default), so the
			// log message omits the code.
			if (result.statusCode == 200 || result.statusCode == -1) {
				LogUtil.f(context.getApplicationContext(), null, "Sync-Networking",
						"Authentication failed", "",
						LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L,
						LogUtil.TRANSMISSION_STATUS.FAIL,
						ILogManager.LogCategory.ERROR);
			} else {
				LogUtil.f(context.getApplicationContext(), null, "Sync-Networking",
						"Authentication failed: Http Error "
								+ result.statusCode, "",
						LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L,
						LogUtil.TRANSMISSION_STATUS.FAIL,
						ILogManager.LogCategory.ERROR);
			}
		}
		return result;
	}
}

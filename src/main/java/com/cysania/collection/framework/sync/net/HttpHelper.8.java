package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.util.Log;

import app.device.FileLogger;
import app.messaging.AddressInfo;
import app.messaging.DeviceInfo;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandler;
import com.cysania.collection.framework.utils.LogUtil;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class HttpHelper {
	private DefaultHttpClient httpClient;
	private BasicCookieStore cookieStore;
	private BasicHttpContext httpContext;
	private Context ctx;
	public static int count = 0;
	private final int bufferSize;
	
	/**
	 * Authenticates with the peer before every download. If authentication fails, the
	 * authentication result itself is returned with its statusCode. Otherwise a new result is
	 * returned, and each caught IOException type is mapped to a SyncError instead of propagating.
	 * Inside this method count is the parameter, which hides the static field of the same name.
	 */
	public DownloadResult downloadTask(AddressInfo peer, DeviceInfo peerInfo, String destinationFilePath, long taskSize, long dpDataSizeOffset, 
			long dpDataSizeToSend, long count, SyncHandler syncHandler) {
		Log.i("HttpHelper", "DOWNLOAD TASK");

		DownloadResult authenticationResult = authenticate(peerInfo, syncHandler);
		DownloadResult downloadResult = new DownloadResult();
		if (authenticationResult.success) {
			HttpResponse httpResponse = null;
					
			try {
				HttpGet httpGet = createTaskDownloadRequest(peer, taskSize, dpDataSizeOffset, dpDataSizeToSend, count);
				httpResponse = httpClient.execute(httpGet, httpContext);
				ISyncManager.CurrentOperationInProgress operation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK;
				// Runs before the response is evaluated, whatever its status turns out to be.
				updateLastSyncTimes(operation, httpResponse, peerInfo);
				DownloadResult downloadTaskResponseResult = evaluateResponse(httpResponse, peerInfo, syncHandler);
				
				if (!downloadTaskResponseResult.success) {
					if (hasContentToSync(httpResponse)) {
						DownloadResult saveResult = saveDownloadedFile(destinationFilePath, httpResponse, peerInfo, syncHandler, operation);
						if (saveResult.success) {
							downloadResult.success = true;						
						} else {
							downloadResult.success = false;
							downloadResult.error = saveResult.error;
						}
						
					} else {						
						// With no content to sync there is nothing to save, and the download
						// counts as successful.
						downloadResult.success = true;
					}
				} else {					
					downloadResult.success = false;
					downloadResult.error = downloadTaskResponseResult.error;
				}

				return downloadResult;
								
			} catch (ClientProtocolException cpe) {
				String strWarnMsg = "Exception while downloading task data. Exception:" + cpe.getMessage();
				LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
				cpe.printStackTrace();
				return downloadResult;
			} catch (ConnectTimeoutException timeoutException) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + timeoutException.getMessage();
				LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
				timeoutException.printStackTrace();
				return downloadResult;
			} catch (SSLHandshakeException sslhe) {
				String strWarnMsg = "Exception while downloading task data. Exception:" + sslhe.getMessage();
				LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
				sslhe.printStackTrace();
				return downloadResult;
			} catch (SSLKeyException sslKe) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + sslKe.getMessage();
				LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
				sslKe.printStackTrace();
				return downloadResult;
			} catch (SSLPeerUnverifiedException sslPuve) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + sslPuve.getMessage();
				LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
				sslPuve.printStackTrace();
				return downloadResult;
			} catch (SSLProtocolException sslPe) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + sslPe.getMessage();
				LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
				sslPe.printStackTrace();
				return downloadResult;
			} catch (SSLException ssle) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + ssle.getMessage();
				LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				// Any other SSLException is reported as SSL_CONNECTION_TIME_OUT_ERROR.
				downloadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
				ssle.printStackTrace();
				return downloadResult;
			} catch (UnknownHostException uhe) {
				String strWarnMsg = "Exception while downloading task data. Exception:" + uhe.getMessage();
				LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
				uhe.printStackTrace();
				return downloadResult;
			} catch (IOException e) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + e.getMessage();
				LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
				e.printStackTrace();
				return downloadResult;
			} finally {
				// Always consume the HttpEntity to free up resources
				try {
					// This finally block also runs after every return in the try and catch blocks,
					// so the entity is consumed on success and failure alike. Leaving it
					// unconsumed keeps the connection allocated in httpClient and blocks its reuse
					// by the next execute.
					if (httpResponse != null && httpResponse.getEntity() != null) {
						httpResponse.getEntity().consumeContent();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// statusCode keeps its default -1 when no HTTP status was recorded, and 200 means the
			// failure was not an HTTP error, so only other codes are appended. A 401 gives
			// "Authentication failed: Http Error 401".
			int errorCode = authenticationResult.statusCode;
			String strErrorMsg = "Authentication failed";
			if ((errorCode != 200) && (errorCode != -1) ) {
				strErrorMsg = strErrorMsg + ": Http Error " + authenticationResult.statusCode;
			}
			LogUtil.f(ctx.getApplicationContext(), null, "Sync-Networking", strErrorMsg, "", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		}
		// Reached only when authentication fails, since every path through the try block returns.
		return authenticationResult;
	}
	
	/**
	 * Probes urlString with a plain HttpURLConnection, separate from httpClient and its context.
	 * Any response from 200 to 399 counts as internet access, another code maps to
	 * WIFI_CONNECTIVITY_NOT_EXISTS, and exceptions map to SyncErrors as in downloadTask. Both
	 * progress updates are sent on every path, and the call always includes the one-second pause.
	 */
	public DownloadResult checkInternetConnectivity(DeviceInfo wifiConnectionInfo, String urlString, SyncHandler syncHandler) {
		Log.d("HttpHelper", "doInternetConnectivityCheck");
		FileLogger fl = new FileLogger();
		sendProgress(4, 25, ISyncManager.CurrentOperationInProgress.WIFI_CONNECTIVITY_CHECK.ordinal());
		System.currentTimeMillis();
		DownloadResult connectivityCheckResult = new DownloadResult();
		try {
			fl.writeLog("doInternetConnectivityCheck urlString : " + urlString);
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "test");
			// Asks the server to close the connection after the response, so the probe does not
			// leave a keep-alive connection behind.
			conn.setRequestProperty("Connection", "close");
			// 15000 ms is a 15-second limit on establishing the connection only.
			conn.setConnectTimeout(15000);
			conn.connect();

			int responseCode = conn.getResponseCode();
			fl.writeLog("doInternetConnectivityCheck ResponseCode : " + responseCode);
			// Redirect codes pass as well, so a 302 succeeds while a 404 or 500 fails.
			if ((responseCode >= 200) && (responseCode < 400)) {
				fl.writeLog("doInternetConnectivityCheck Response check success: ");
				Log.d("SyncHandlerThread", "WIFI HAS INTERNET");
				connectivityCheckResult.success = true;
			} else {
				fl.writeLog("doInternetConnectivityCheck Response check fail: ");
				Log.d("SyncHandlerThread", "WIFI DOESNT HAVE INTERNET");
				connectivityCheckResult.success = false;
				connectivityCheckResult.error = ISyncManager.SyncError.WIFI_CONNECTIVITY_NOT_EXISTS;
			}

		} catch (ClientProtocolException cpe) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + cpe.getMessage();
			fl.writeLog("ClientProtocolException MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
			cpe.printStackTrace();
		} catch (ConnectTimeoutException timeoutException) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + timeoutException.getMessage();
			fl.writeLog("ConnectTimeoutException MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
			timeoutException.printStackTrace();
		} catch (SSLHandshakeException sslhe) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + sslhe.getMessage();
			fl.writeLog("SSLHandshakeException MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
			sslhe.printStackTrace();
		} catch (SSLKeyException sslKe) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + sslKe.getMessage();
			fl.writeLog("SSLKeyException MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
			sslKe.printStackTrace();
		} catch (SSLPeerUnverifiedException sslPuve) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + sslPuve.getMessage();
			fl.writeLog("SSLPeerUnverifiedException MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
			sslPuve.printStackTrace();
		} catch (SSLProtocolException sslPe) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + sslPe.getMessage();
			fl.writeLog("SSLProtocolException MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
			sslPe.printStackTrace();
		} catch (SSLException ssle) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + ssle.getMessage();
			fl.writeLog("SSLException MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
			ssle.printStackTrace();
		} catch (UnknownHostException uhe) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + uhe.getMessage();
			fl.writeLog("UnknownHostException MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
			uhe.printStackTrace();
		} catch (IOException e) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + e.getMessage();
			fl.writeLog("IOException MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
			e.printStackTrace();
		} catch (Exception e) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + e.getMessage();
			fl.writeLog("Exception MODULE_NAME : " + strWarnMsg);	
			LogUtil.b(ctx.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
			e.printStackTrace();
		}

		// Short pause before reporting completion
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

		// Sent after the pause on both success and failure.
		sendProgress(4, 101, ISyncManager.CurrentOperationInProgress.WIFI_CONNECTIVITY_CHECK.ordinal());
		Log.d("HttpHelper", "doInternetConnectivityCheck return " + connectivityCheckResult.success);
		Log.d("HttpHelper", "doInternetConnectivityCheck error " + connectivityCheckResult.error);
		fl.writeLog("doInternetConnectivityCheck isSuccessful : " + connectivityCheckResult.success);		
		return connectivityCheckResult;
	}
	
	/**
	 * Outcome of a sync request. A new instance reports success with no error and statusCode -1,
	 * so every failure path must set success to false and an error explicitly.
	 */
	public static class DownloadResult {
		public boolean success;
		public int statusCode;
		public ISyncManager.SyncError error;
		 
		public DownloadResult() {
			success = true;
			error = null;
			statusCode = -1; //default when no HTTP error
			
		}
	}
}

package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.messaging.AddressInfo;
import app.messaging.DeviceInfo;
import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.sync.ISyncManager.CurrentOperationInProgress;
import com.cysania.collection.framework.sync.ISyncManager.SyncError;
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
 * Runs the authenticated help download over a shared HTTP client, context and cookie store, and
 * reports the outcome as a DownloadResult.
 */
public class HttpHelper {
	
	/**
	 * Defaults to success with no error; a statusCode of -1 means no response status was recorded.
	 */
	public static class DownloadResult{
		public boolean success = true;
		public SyncError error = null;
		public int statusCode = -1; // the status code of the response
	}
	
	private Context context;
	private DefaultHttpClient httpClient;
	private SharedPreferences preferences;
	private SyncError lastError;

	private BasicHttpContext httpContext;
	private BasicCookieStore cookieStore;
	
	/**
	 * Authentication runs first; if it fails, no request is sent and the authentication result is
	 * returned as is.
	 */
	public DownloadResult downloadHelp(AddressInfo addressInfo,
			DeviceInfo targetDevice, String downloadPath, long now,
			SyncHandler synchHandler) {
		Log.i("HttpHelper", "DOWNLOAD HELP");
		DownloadResult result = authenticate(targetDevice, synchHandler);
		DownloadResult resourceListResult = new DownloadResult();
		HttpResponse response = null;
		if (result.success) {
			HttpGet request = createHelpDownloadRequest(addressInfo,now);

			try {
				//  execute the http request
				response = httpClient.execute(request,
						httpContext);
					CurrentOperationInProgress currentOperation = CurrentOperationInProgress.DOWNLOAD_HELP;
					// update the last sync time
					updateLastSyncTimes(currentOperation, response,
							targetDevice);
					DownloadResult evaluationResult = evaluateResponse(
							response, targetDevice, synchHandler);

					if (!evaluationResult.success){
						// save the changes , if there is not any content in the message we need to get out of here
						
						if (!hasContentToSync(response)) {
							// A response with no content counts as success, and nothing is written
							// to downloadPath.
							resourceListResult.success = true;
							return resourceListResult;
						}
						DownloadResult saveResult = saveDownloadedFile(
								downloadPath, response, targetDevice,
								synchHandler, currentOperation);
						if (saveResult.success) {
							resourceListResult.success = true;
							return resourceListResult;
						} else {
							resourceListResult.success = false;
							resourceListResult.error = saveResult.error;
							return resourceListResult;
						}
					}
					else{
						resourceListResult.success = false;
						resourceListResult.error = evaluationResult.error;
					}
			} catch (ClientProtocolException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.log(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.HTTP_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.log(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.CONNECTION_TIMED_OUT;
				e.printStackTrace();
			} catch (SSLHandshakeException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.log(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_HANDSHAKE_ERROR;
				e.printStackTrace();
			} catch(SSLKeyException e){
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.log(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_KEY_ERROR;
				e.printStackTrace();
			} catch(SSLPeerUnverifiedException e){
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.log(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_PEER_VERIFICATION_ERROR;
				e.printStackTrace();
			} catch(SSLProtocolException e){
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.log(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (SSLException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.log(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
				e.printStackTrace();
			} catch (UnknownHostException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.log(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.UNKNOWN_HOST_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.log(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.NETWORK_CONNECTION_LOST;
				e.printStackTrace();
			} finally{
				try {
					if(response != null && response.getEntity() != null)
						response.getEntity().consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// From here the download outcome replaces the authentication result.
			result = resourceListResult;

		} else {
			String logMessage = "Authentication failed";
			// A 200 or the -1 default adds no HTTP code to the message, e.g. a 401 gives
			// "Authentication failed: Http Error 401".
			if (result.statusCode != 200 && result.statusCode != -1)// 200 status code for success
				logMessage = logMessage + ": Http Error " + result.statusCode;
			LogUtil.logTransmission(context.getApplicationContext(), null, "Sync-Networking", logMessage,"", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L,
						LogUtil.TRANSMISSION_STATUS.FAIL, LogCategory.INFO);
		}
		return result;
	}
}

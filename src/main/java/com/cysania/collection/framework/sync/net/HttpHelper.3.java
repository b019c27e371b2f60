package com.cysania.collection.framework.sync.net;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import app.messaging.DeviceInfo;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandler;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class HttpHelper {

	private DefaultHttpClient httpClient;
	private WeakReference<SyncHandler> listener;
	
	private BasicHttpContext httpContext;
	private BasicCookieStore cookieStore;

    public static class DownloadResult {
		public boolean success = true;
		public ISyncManager.SyncError error = null;
		public int statusCode = -1;
	}

	public DownloadResult postDiagnosticReport(DeviceInfo deviceInfo, String contentData, SyncHandler syncInterface) {

		Log.d("HttpHelper", "postDiagnosticReportSentDetails" + contentData);

		// Authentication runs first. The post is only sent when it succeeds; otherwise the
		// authentication result is returned unchanged.
		DownloadResult authenticationResult = authenticate(deviceInfo, syncInterface);
		DownloadResult postResult = new DownloadResult();

		if (authenticationResult.success) {

			HttpResponse response = null;
			HttpPost httpPost = this.createDiagnosticPostRequest(deviceInfo, contentData);
			
			try {
					// The shared httpContext is passed so this request uses the same context as
					// the other requests this helper makes.
					response = httpClient.execute(httpPost,httpContext);

					DownloadResult result = this.evaluateResponse(response, deviceInfo, syncInterface);

					if (result.success) {
						
						postResult.success = false;
						postResult.error = result.error;
					}

				} catch (ClientProtocolException e) {
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
					e.printStackTrace();
				} catch (ConnectTimeoutException  e) {
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
					e.printStackTrace();
				} 
				catch (SSLHandshakeException e) {
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
					e.printStackTrace();
				} catch (SSLKeyException e) {
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
					e.printStackTrace();

				} catch (SSLPeerUnverifiedException e) {
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
					e.printStackTrace();

				} catch (SSLProtocolException e) {
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
					e.printStackTrace();

				} catch (SSLException e) {
					// Java needs this catch to stay below the more specific SSL catches, since
					// SSLException is their superclass. It takes any other SSLException.
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
					e.printStackTrace();
				} catch (UnknownHostException e) {
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
					e.printStackTrace();
				} 
				catch (IOException e) {
					// This takes the remaining IOExceptions. It must stay last, because every
					// catch above handles a subclass of IOException.
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
					e.printStackTrace();
				} finally {

					// Consuming the entity lets the client release or reuse the connection, on
					// failure paths as well.
					try {
						if (response!=null && response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			authenticationResult = postResult;

		} else {
			if (authenticationResult.statusCode != HttpStatus.SC_OK){
                // Do nothing
            }
		}

        try {
            // Every path waits one second before returning, which blocks the calling thread.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return authenticationResult;

	}

	public void notifyProcessingStep(int what, int downloadingFileNumber,
			int totalNumberOfFiles, String message)
	{
		// The handler is held weakly, so the step is silently dropped once it has been collected.
		SyncHandler syncInterface = this.listener.get();
		
		if (syncInterface != null)
		{
			Message msg = syncInterface.obtainMessage(what);
		    msg.arg1 = downloadingFileNumber;
		    msg.arg2 = totalNumberOfFiles;
		    Bundle b = new Bundle();
			b.putString("ProcessingStep", message);
			msg.setData(b);
		    msg.sendToTarget();
		}
	}

}

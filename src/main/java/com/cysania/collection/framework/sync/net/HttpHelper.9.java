package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.util.Log;

import app.messaging.DeviceInfo;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandler;
import com.cysania.collection.framework.utils.LogUtil;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Requests go through one shared httpClient and httpContext, so state set up by authenticate
 * carries into the upload and logout requests that follow.
 */
public class HttpHelper {
	private DefaultHttpClient httpClient;
	private BasicHttpContext httpContext;
	private BasicCookieStore cookieStore;
	private List<Header2> headers;
	private boolean authSucceeded;
	private HttpConfig.ResponseType responseType;
	private Context context;
	private WeakReference<SyncHandler> listener;
	private ISyncManager.CurrentOperationInProgress currentOperation;


	/**
	 * Defaults to success. statusCode stays -1 until an HTTP status is recorded.
	 */
	public static class DownloadResult {
		public boolean success = true;
		public ISyncManager.SyncError error = null;
		public int statusCode = -1;
	}

	/**
	 * One entry per collected file. upload only sends entries whose enabled flag is false and sets
	 * it true after a successful send.
	 */
	private static class Header2 {
		private boolean enabled = false;
		private String filePath = null;
		private String fileName = null;

		public String getFileName() {
			return fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	/**
	 * A request is made only if authentication succeeded earlier. Exceptions are swallowed, and
	 * the result always reports success, so error is the only failure signal.
	 */
	public DownloadResult logout(DeviceInfo devInfo, SyncHandler listener) {
		final String TAG = "HttpHelper";

		Log.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$ LOG OUT METHOD $$$$$$$$$$$$$$$$$$$$$$$");

		DownloadResult logoutResult = new DownloadResult();
		if (authSucceeded) {
			Log.e(TAG, "Calling logout since auth succeeded");
			currentOperation = ISyncManager.CurrentOperationInProgress.LOGOUT;
			HttpPost httpPost = new HttpPost(HttpConfig.logoutUrl);
			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpPost.addHeader("Connection", "keep-alive");
			httpPost.addHeader("Accept", "text/html");

			try {
				HttpResponse post_response = null;
				post_response = httpClient.execute(httpPost, httpContext);

				DownloadResult downloadResult = evaluateResponse(post_response, devInfo, listener);

				if (downloadResult.success == false) {

					LogUtil.log(context.getApplicationContext(),"","Sync-Networking","Logged out of the server session",ILogManager.LogCategory.INFO);
				} else {

					LogUtil.log(context.getApplicationContext(),"","Sync-Networking","Failed to logout of the server session",ILogManager.LogCategory.WARNING);

					logoutResult.error = downloadResult.error;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException io) {
				io.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "Not calling logout since auth failed");
		}
		// Set regardless of the outcome above.
		logoutResult.success = true;
		return logoutResult;
	}

	/**
	 * Collects files under rootPath, authenticates once, then posts each pending file in list
	 * order. Returns the authentication result when authentication fails.
	 */
	public DownloadResult upload(DeviceInfo devInfo, String rootPath,SyncHandler listener) {

		String serverFilePath = null;
		int totalPackets = 0;

		Log.i("HttpHelper", "UPLOAD");

		// Must run before totalPackets is read, since it fills headers.
		collectFiles(rootPath);
		int progress;
		int packetCount = 0;
		totalPackets = headers.size();
		// authenticate.
		DownloadResult authResult = authenticate(devInfo, listener);
		DownloadResult uploadResult = new DownloadResult();

		if(authResult.success) {
			for (Header2 h : headers) {

				// Counted before the enabled check, so progress includes entries already sent
				// earlier.
				packetCount++;
				if (h.enabled == false) {
					serverFilePath = h.getFilePath();
					HttpResponse push_response = null;

					HttpPost httpPost = createUploadRequest(serverFilePath);

					try {


						push_response = httpClient.execute(httpPost, httpContext);
						DownloadResult downloadResult = evaluateResponse(push_response, devInfo, listener);
						if (downloadResult.success == true) {

							Log.i("HttpHelper", "File" + h.getFileName()
									+ " didn't get transmitted");
							File file = new File(serverFilePath);
							String deviceStatus = "File" + h.getFileName() + " didn't get transmitted";
							if (file.exists()) {
								//send error log

								LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

							}

							uploadResult.success = false;
							uploadResult.error = downloadResult.error;
							h.setEnabled(false);
							// stop the remaining uploads once the session timed out
							if (responseType == HttpConfig.ResponseType.SESSION_TIMEOUT) {
								break;
							}

						} else {
							Log.i("HttpHelper", "File " + h.getFileName()
									+ " transmitted successfully");

							h.setEnabled(true);
							// Integer percentage of entries visited, skipped ones included. For
							// example, 3 of 4 entries gives 300 / 4 = 75. totalPackets is non-zero
							// here because the loop only runs when headers has entries.
							progress = (packetCount * 100) / totalPackets;

							sendProgress(4, progress,ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal());

							String deviceStatus = "File " + h.getFileName() + " transmitted";
							File file = new File(serverFilePath);
							if (file.exists()) {

								LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.INFO);
								// The local file is removed only after a successful send, so a
								// file that failed stays on disk for a later run.
								file.delete();

							}
						}
					} catch (ClientProtocolException e) {
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						String deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
						e.printStackTrace();
					} catch (SSLHandshakeException e) {

						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
						e.printStackTrace();
					} catch (SSLKeyException e) {
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
						e.printStackTrace();
					} catch (SSLPeerUnverifiedException e) {
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
						e.printStackTrace();
					} catch (SSLProtocolException e) {
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
						e.printStackTrace();
					} catch (SSLException e) {
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
						e.printStackTrace();
					} catch (UnknownHostException e) { // SERVER NOT REACHABLE
						String deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
						e.printStackTrace();
					} catch (IOException e) {
						String deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.log(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
						e.printStackTrace();
					} finally {

						// The response body is consumed even on failure, so the shared client can
						// reuse the connection for the next file.
						if (push_response != null
								&& push_response.getEntity() != null) {
								try {
									push_response.getEntity().consumeContent();
								} catch (IOException e) {
									e.printStackTrace();
								}

						}
					}
				}
			}
		}else {

			int sc = authResult.statusCode;
			String er;
			// 200 or -1 carries no useful HTTP error, so no code is shown.
			if (sc == 200 || sc == -1) {
				er = "Authentication failed";
			} else {
				er = "Authentication failed: Http Error " + authResult.statusCode;
			}

			LogUtil.logTransmission(context.getApplicationContext(),null,"Sync-Networking",	er,"",LogUtil.TRANSMISSION_TYPE.UPLOAD,0,0L,LogUtil.TRANSMISSION_STATUS.FAIL,ILogManager.LogCategory.INFO);

            // Authentication failure is returned as-is, keeping its error and statusCode.
            uploadResult = authResult;
        }

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 101 lies outside the 0–100 per-file range and signals the end of the upload. It is sent
		// even when authentication failed.
		progress = 101;
		sendProgress(4, progress,
				ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal());
		return uploadResult;
	}
}

package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.util.Log;

import app.messaging.AddressInfo;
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

@SuppressWarnings("deprecation")
public class HttpHelper {
    private Context context;
    private BasicCookieStore cookieStore;

    private long lastRequestTime;
    private BasicHttpContext httpContext;
    private DefaultHttpClient httpClient;

    /**
     * Defaults are success true, no error and statusCode -1; -1 means no HTTP status was recorded.
     */
    public static class DownloadResult {
        public boolean success = true;
        public ISyncManager.SyncError error = null;
        public int statusCode = -1;
    }

    /**
     * Authenticates first and downloads only if that succeeds. On authentication failure the
     * authentication result is returned as is, status code included; otherwise a fresh result
     * describing the download is returned.
     */
    public DownloadResult downloadIllustration(AddressInfo server, final DeviceInfo device,
                                               String path, long imageId, SyncHandler downloadHandler) {
        Log.i("HttpHelper", "DOWNLOAD Illustration");
        DownloadResult authenticationResult = authenticate(device, downloadHandler);
        // Starts with success true and is only modified inside the authenticated branch.
        DownloadResult downloadResult = new DownloadResult();
        if (authenticationResult.success) {
            // Stays null if execute throws, which the finally block checks before touching the
            // entity.
            HttpResponse httpResponse = null;
            HttpGet httpGet = createIllustrationDownloadRequest(server, imageId);
            try {
                httpResponse = httpClient.execute(httpGet, httpContext);

                ISyncManager.CurrentOperationInProgress progress = ISyncManager.CurrentOperationInProgress.DOWNLOAD_ILLUSTRATION;
                // Runs for every response received, before the response is evaluated, so the sync
                // time is updated even when evaluation or saving fails.
                updateLastSyncTimes(progress, httpResponse, device);
                DownloadResult responseResult = evaluateResponse(httpResponse, device, downloadHandler);

                if (!responseResult.success) {
                    if (hasContentToSync(httpResponse)) {
                        DownloadResult saveResult = saveDownloadedFile(path, httpResponse, device,
                                downloadHandler, progress);
                        if (saveResult.success) {
                            downloadResult.success = true;
                        } else {
                            downloadResult.success = false;
                            downloadResult.error = saveResult.error;
                        }
                    } else {
                        // A response with nothing to sync counts as a successful download.
                        downloadResult.success = true;
                    }
                } else {
                    downloadResult.success = false;
                    downloadResult.error = responseResult.error;
                }

            } catch (ClientProtocolException e) {

                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.b(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.b(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
                e.printStackTrace();
            } catch (SSLHandshakeException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.b(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
                e.printStackTrace();
            } catch (SSLKeyException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.b(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
                e.printStackTrace();
            } catch (SSLPeerUnverifiedException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.b(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
                e.printStackTrace();
            } catch (SSLProtocolException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.b(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
                e.printStackTrace();
            } catch (SSLException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.b(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
                e.printStackTrace();
            } catch (UnknownHostException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.b(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
                e.printStackTrace();
            } catch (IOException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.b(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;

                e.printStackTrace();
            } finally {
                // Consuming the entity releases the connection back to httpClient so later
                // requests on the same client can use it. This runs whether execute returned or
                // threw.
                try {
                    if (httpResponse != null && httpResponse.getEntity() != null) {
                        httpResponse.getEntity().consumeContent();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            // Reassigned so the single return below reports the download outcome. That result
            // never sets statusCode, so it always carries -1.
            authenticationResult = downloadResult;
        } else {
            // Both 200 and the default -1 carry no HTTP error worth reporting, so the log message
            // omits the code. Any other status is appended to the message.
            if (authenticationResult.statusCode == 200
                    || authenticationResult.statusCode == -1) {
                LogUtil.f(context.getApplicationContext(), null, "Sync-Networking",
                        "Authentication failed", "", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0,
                        LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.INFO);
            } else {
                LogUtil.f(context.getApplicationContext(), null, "Sync-Networking",
                        "Authentication failed: Http Error " + authenticationResult.statusCode, "", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0,
                        LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.INFO);
            }
        }
        return authenticationResult;
    }
}

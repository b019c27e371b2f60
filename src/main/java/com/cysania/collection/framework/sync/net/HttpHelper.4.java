package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.messaging.AddressInfo;
import app.messaging.DeviceInfo;
import version.VersionInfo;
import com.cysania.collection.framework.authentication.AuthenticationManager;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// Handles the HTTP traffic of sync: checking the app version and downloading dictionary data.
// The other parts of the class hold its remaining members, so an unassigned, unused or
// undeclared member here may be set, used or declared there.
public class HttpHelper {
    public static int counter;
    private final String label;
    private DefaultHttpClient httpClient;
    private BasicHttpContext httpContext;
    private BasicCookieStore cookieStore;
    private List<Header2> headers;
    private Context context;
    private DecimalFormat decimalFormat;

    /**
     * Result of one HTTP step. It starts out as success with no error, so a failing path has to
     * set success to false itself. A statusCode of -1 means no HTTP status was recorded.
     */
    static public class DownloadResult {
        public boolean success = true;
        public ISyncManager.SyncError error = null;
        public int statusCode = -1;
    }

    /**
     * Returns the placeholder version (0, "0", false) when authentication fails, the body is
     * empty, or any exception is thrown. The third flag is true only when a non-empty body was
     * parsed.
     */
    public VersionInfo checkVersion(SyncHandler handler, boolean logoutAfterCheck){
        VersionInfo versionInfo = new VersionInfo(0, "0", false);
        Log.i("HttpHelper", "checkVersion");
        Log.d("HttpHelper", "Url is: " + HttpConfig.appVersionUrl);
        DeviceInfo deviceInfo = AuthenticationManager.getInstance(context).getLoginInfo();
        DownloadResult authResult = authenticate(deviceInfo, handler);

        HttpGet httpGet = createVersionRequest(deviceInfo);
        if (authResult.success) {

            try {
                HttpResponse httpResponse = httpClient.execute(httpGet, httpContext);

                // Logout runs once the request has been executed, whatever status the response
                // carries.
                if(logoutAfterCheck)
                {
                    logout(deviceInfo, handler);
                }

                String result= EntityUtils.toString(httpResponse.getEntity());

                Log.i("HttpHelper", "result " + result);

                if(!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Missing fields fall back to 0 and "0", but the result is still marked true
                    // because a body was received.
                    int versionCode = jsonObject.optInt("versionCode", 0);
                    String versionName = jsonObject.optString("versionName", "0");
                    versionInfo = new VersionInfo(versionCode, versionName, true);
                }


                Log.i("HttpHelper", "httpResponse " + httpResponse.getEntity().getContentLength());
                // The evaluation is only logged here. versionInfo has already been taken from the
                // body, whatever the status code.
                DownloadResult errorHttpResult = evaluateResponse(httpResponse, null, null);
                Log.i("HttpHelper", "errorHttpResult " + errorHttpResult);
                int status = errorHttpResult.statusCode;
                boolean isSuccess= errorHttpResult.success;

                Log.i("HttpHelper", "isSuccess = " + isSuccess);


            } catch (Exception e) {
                // A JSON parse error also ends up here, which leaves the placeholder version in
                // place.
                Log.i("HttpHelper", "Exception " + e.getMessage());
            }
        }
        return versionInfo;
    }



    public DownloadResult downloadDictionary(AddressInfo addressInfo, DeviceInfo deviceInfo, String filePath, long userId, SyncHandler handler) {
        Log.i("HttpHelper", "DOWNLOAD UPC");

        // When authentication fails, its own result is returned unchanged, so the caller sees its
        // status code and error.
        DownloadResult authResult = authenticate(deviceInfo, handler);
        String message;

        DownloadResult downloadResult = new DownloadResult();

        if (authResult.success) {
            HttpGet httpGet = createDictionaryDownloadRequest(addressInfo,userId);
            HttpResponse httpResponse = null;

            try {

                httpResponse = httpClient.execute(httpGet, httpContext);

                ISyncManager.CurrentOperationInProgress progress = ISyncManager.CurrentOperationInProgress.DOWNLOAD_DICTIONARY;
                // The last-sync time is updated before the status is evaluated, so it changes for
                // error responses too.
                updateLastSyncTimes(progress, httpResponse, deviceInfo);
                DownloadResult responseResult = evaluateResponse(httpResponse, deviceInfo, handler);

                if (!responseResult.success) {
                    downloadResult.success = false;
                    downloadResult.error = responseResult.error;
                } else if (!hasContentToSync(httpResponse)) {
                    downloadResult.success = true;
                } else {
                    DownloadResult saveResult = saveDownloadedFile(filePath, httpResponse, deviceInfo, handler, progress);
                    if (saveResult.success) {
                        downloadResult.success = true;
                    } else {
                        downloadResult.success = false;
                        downloadResult.error = saveResult.error;
                    }
                }
            } catch (ClientProtocolException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
                e.printStackTrace();
            } catch (SSLHandshakeException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
                e.printStackTrace();
            } catch (SSLKeyException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
                e.printStackTrace();
            } catch (SSLPeerUnverifiedException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
                e.printStackTrace();
            } catch (SSLProtocolException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
                e.printStackTrace();
            } catch (SSLException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
                e.printStackTrace();
            } catch (UnknownHostException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
                e.printStackTrace();
            } catch (IOException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
                e.printStackTrace();
            } finally {
                try {
                    // The entity is consumed on every path, including after errors, so the
                    // connection held by the shared client is released. A failure here is only
                    // printed and does not change the result.
                    if (httpResponse != null && (httpResponse.getEntity() != null))
                        httpResponse.getEntity().consumeContent();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            message = "Authentication failed";
            // A status code is added only when a real non-OK code was received. -1 means no HTTP
            // status was ever recorded.
            if (authResult.statusCode != HttpStatus.SC_OK && authResult.statusCode != -1)
                message = message + ": Http Error " + authResult.statusCode;

            // Logged as a failed download with zero size and duration, because nothing was
            // transferred.
            LogUtil.logTransmission(context.getApplicationContext(), null, "Sync-Networking", message, "", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, (int) 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.INFO);

            // On failed authentication the authentication result itself is returned.
            downloadResult = authResult;
        }


        return downloadResult;
    }



}

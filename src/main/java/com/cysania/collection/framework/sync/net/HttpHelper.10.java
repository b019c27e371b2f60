package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.util.Log;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandler;
import com.cysania.collection.framework.utils.LogUtil;
import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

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

import app.messaging.DeviceInfo;
import resources.StringIds;

public class HttpHelper {
    private static final String TAG = "HttpHelper";
    private Context context;
    private ISyncManager.SyncType syncType;
    private DefaultHttpClient httpClient;
    private BasicCookieStore cookieStore;
    private BasicHttpContext httpContext;


    /**
     * Outcome of a single transfer. A new instance starts with success true, no error and
     * statusCode -1. Upload never assigns statusCode, so it stays -1 there.
     */
    public static class DownloadResult {
        public boolean success;
        public ISyncManager.SyncError error;
        public int statusCode;
        public DownloadResult() {
            this.success = true;
            this.error = null;
            this.statusCode = -1;
        }
    }

    public DownloadResult upload(DeviceInfo deviceInfo, String fileName, SyncHandler syncHandler, int attemptsCount,int fileNameCount,String getImageType,String taskType) {
        Log.i(TAG,"image/log UPLOAD");
        // Authentication runs before every upload. Only its success flag is used here, and its
        // error is not copied into the result.
        boolean authSucess = authenticate(deviceInfo, syncHandler).success;


        DownloadResult result = new DownloadResult();
        if (!authSucess) {
                LogUtil.logTransmission(context.getApplicationContext(), null,
                        "Sync-Networking", "Authentication failed", "",
                        LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L,
                        LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.INFO);

        } else {
            Log.d(TAG, "UPLOAD path name"+ fileName);
            HttpPost httpPostRequest = null;

            Log.d(TAG, "HTTPHelper:filepath name which is passed for upload "+ fileName);
            Log.d(TAG, "HTTPHelper:tasktype name which is passed for upload "+ taskType);
            Log.d(TAG, "HTTPHelper:imageType name which is passed for upload "+ getImageType);

                httpPostRequest = createNewItemImagesUploadRequest(
                        fileName, getImageType,taskType);

            // Callers must handle a null return as well as a DownloadResult. No transmission is
            // logged on this path.
            if (httpPostRequest == null) {
                Log.d(TAG, "httpPostRequest is null");
                return null;
            }
            String message;
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(httpPostRequest, httpContext);

                DownloadResult responseResult = evaluateResponse(httpResponse, deviceInfo, syncHandler);
                if (responseResult.success) {
                    Log.i(TAG, "File" + fileName + " didn't get transmitted");
                    File file = new File(fileName);
                    message = "File" + fileName + " didn't get transmitted";
                    // The error event is logged only while the file still exists on the device.
                    if (file.exists()) {
                        LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                                ILogManager.LogCategory.ERROR);
                    }
                    result.success = false;
                    result.error = responseResult.error;
                } else {
                    Log.i(TAG, "File " + fileName + " transmitted successfully");
                    // The comparison ignores case, so "LOG" also skips the progress step. A null
                    // getImageType throws at this point and is reported as SYNC_PROCESSING_FAILED.
                    if(!(getImageType.equalsIgnoreCase("log"))){
                    String messageOperationStep = context.getResources().getString(StringIds.uploadProgress, attemptsCount, fileNameCount);
                    // The percentage uses integer division and truncates: 3 of 4 files gives 75, 1
                    // of 3 gives 33. A fileNameCount of zero throws ArithmeticException here. The
                    // general Exception handler catches it and reports SYNC_PROCESSING_FAILED,
                    // even though the request has already been sent.
                    notifyProcessingStep(4,
                            ((attemptsCount * 100) / fileNameCount),
                            ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), messageOperationStep);}
                    Log.i(TAG, "statusFromServer "
                            + httpResponse.getStatusLine().toString());
                }
            } catch (ClientProtocolException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
                exception.printStackTrace();
            } catch (ConnectTimeoutException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
                exception.printStackTrace();
            } catch (SSLHandshakeException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
                exception.printStackTrace();
            } catch (SSLKeyException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_KEY_ERROR;
                exception.printStackTrace();
            } catch (SSLPeerUnverifiedException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
                exception.printStackTrace();
            } catch (SSLProtocolException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
                exception.printStackTrace();
            } catch (SSLException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
                exception.printStackTrace();
            } catch (UnknownHostException e) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + e.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
                e.printStackTrace();
            } catch (IOException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
                exception.printStackTrace();
            } catch (Exception exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logEvent(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SYNC_PROCESSING_FAILED;
                exception.printStackTrace();
            } finally {
                // Reading the rest of the entity lets httpClient reuse its connection for the next
                // request. This runs after success and after every handled exception. A failure
                // while draining is only printed, so the result already built is kept.
                try {
                    if (httpResponse != null && httpResponse.getEntity() != null) {
                        httpResponse.getEntity().consumeContent();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // Every path that reaches the end pauses one second, including a failed authentication.
        // The early null return skips the pause. An interrupt only cuts the pause short, and the
        // result is still returned.
        try {
            Thread.sleep(1000);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        return result;
    }
}

/*
 * Wraps one Apache HttpClient session for syncing the device with the collection server. It logs
 * in, downloads dictionary, task, help, illustration, exclusion and message data, uploads queued
 * files and images, posts diagnostic status, and checks the app version and internet reachability.
 * Each public transfer first calls authenticate, which can reuse the session cookie kept in the
 * shared httpContext. It then builds its request with a create*Request method that also records
 * currentOperation and syncType, and executes it. evaluateResponse classifies the answer from the
 * HTTP status and the SERVICE_STATUS header. Downloads then store server timestamps and write the
 * body to disk, and progress goes as Messages to a weakly held SyncHandler.
 */
package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import app.device.FileChecks;
import app.device.WeekCalendar;
import app.csvexport.AreaTerritoryResult;
import app.messaging.DeviceInfo;
import com.cysania.collection.framework.sync.AreaTerritoryMarketInfo;
import collection.config.CollectionConfigManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandler;
import com.cysania.collection.framework.sync.SyncHandlerThread;
import com.cysania.collection.framework.utils.LogUtil;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import javax.net.ssl.SSLException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;
import app.device.DeviceUtil;
import app.messaging.AddressInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BasicHttpEntity;
import android.os.Bundle;
import java.net.UnknownHostException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import android.text.TextUtils;
import network.VersionCheckResult;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import org.apache.http.util.EntityUtils;
import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.sync.ISyncManager.CurrentOperationInProgress;
import com.cysania.collection.framework.sync.ISyncManager.SyncError;
import app.device.FileLogger;
import java.net.HttpURLConnection;
import java.net.URL;
import resources.StringIds;
import app.messaging.MessageSyncHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * *****************************************************************************
 * Class Name    :  HttpHelper
 * Description   :  This HttpHelper class will provides wrapper methods for Http operations.
 * Constructor   :  This class has only one Constructor and its arguments are
 * Context - current context,
 * SyncHandler - reference to the handler to update UI
 * *****************************************************************************
 */

public class HttpHelper {

    /**
     * Result type shared by every transfer method. success starts true and statusCode starts at
     * -1. Only evaluateResponse sets statusCode, from the status line, so -1 means no answer was
     * evaluated for this object. Inside evaluateResponse, success true marks an error answer. The
     * public methods return it with true meaning the transfer worked.
     */
    public static class DownloadResult {
        public boolean success = true;
        public ISyncManager.SyncError error = null;
        public int statusCode = -1;
    }

    /**
     * One file queued for upload by collectFiles: its name, absolute path and enabled flag. upload
     * treats enabled == false as not yet transmitted and sets it true once the server accepts the
     * file. Entries already sent in an earlier upload call on the same helper are therefore
     * skipped.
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

    public static int counter = 0;
    private final String TAG = "HttpHelper";
    // module name used as the source of log entries
    private final String baseUrl = "Sync-Networking";
    /**
     * One client for the helper's lifetime, built in the constructor with 60-second connect and
     * socket timeouts. Every request except the Wi-Fi check goes through it together with
     * httpContext, so the login cookie accompanies each call.
     */
    private DefaultHttpClient httpClient = null;
    private BasicHttpContext httpContext = null;
    /**
     * Holds the session cookie set by the login answer. authenticate skips a new login while
     * authSucceeded is true and this store is not empty. A SESSION_TIMEOUT answer empties it,
     * which forces the next login.
     */
    private BasicCookieStore cookieStore = null;
    /**
     * Upload queue filled by collectFiles. It is created once in the constructor and only appended
     * to, so it keeps its entries and their enabled flags across upload calls.
     */
    private List<Header2> headers = null;
    /**
     * Outcome of the last authenticate call. logout contacts the server only while this is true,
     * and it clears the flag afterwards whatever the server answered.
     */
    private boolean authSucceeded = false;
    /**
     * Error of the last completed authenticate call, copied from its result. It stays null after a
     * login the server accepted.
     */
    private ISyncManager.SyncError lastError = null;
    /**
     * Response type decoded from SERVICE_STATUS by the latest evaluateResponse or
     * hasContentToSync. upload reads it after a rejected file to stop on SESSION_TIMEOUT. It is
     * null when the header was missing or its code is not in HttpConfig.responseTypes.
     */
    private HttpConfig.ResponseType responseType = null;
    private Context context = null;
    /**
     * Chunk size in bytes used to copy a download body to disk in saveDownloadedFile.
     */
    private final int bufferSize = 2048;
    /**
     * Held weakly so the helper does not keep the handler alive. sendProgress and
     * notifyProcessingStep drop their message once it has been collected. Several methods also
     * take a handler argument, but progress messages go only to this one.
     */
    private WeakReference<SyncHandler> listener = null;
    /**
     * Set by the dictionary, help, illustration and task builders: SYNC_DELTA when a previous
     * download time was given, SYNC_FULL for 0. evaluateResponse reads it to treat a missing
     * download directory as an expected answer on a delta sync.
     */
    private ISyncManager.SyncType syncType = ISyncManager.SyncType.SYNC_FULL;
    /**
     * Set by each request builder, and by logout, before the request runs. evaluateResponse reads
     * it to decide whether success answers are logged as a successful authentication.
     */
    private ISyncManager.CurrentOperationInProgress currentOperation = null;
    /**
     * Formats download sizes with at most three decimals and no grouping. For example, 1536 bytes
     * shown in KB prints as 1.5.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##.###");
    private long lastRequestTime = 0;
    private SharedPreferences appPrefs;
    /**
     * The Application_Status_Flags preferences. They hold the diagnostic status written by
     * saveDiagnosticStatus and the sent-report values read by createDiagnosticPostRequest.
     */
    private SharedPreferences preferences;
	/**
	 * Static, so shared by every helper in the process. Its value is sent as dry_run in each task
	 * download request.
	 */
	public static int dryRun = 0;

    /**
     * - Used to initialize the class members
     * - Used to configure the httpclient
     * - Used to initialize cookie store
     *
     * @param context current context
     * @param listener handler that receives the progress messages
     */
    public HttpHelper(Context context, SyncHandler listener) {
        Log.i(TAG,TAG+"'s constructor");
        this.context = context;
        // Runs before updateProductionUrl, which may replace HttpConfig.baseUrl and call
        // initialize again. HttpConfig's values are static, so the result applies to every helper
        // in the process.
        HttpConfig.initialize();

        headers = new ArrayList<Header2>();

        // Both limits are 60 * 1000 = 60000 ms. The connection timeout bounds the connect, and the
        // socket timeout bounds each wait for data. Expiry reaches callers as
        // ConnectTimeoutException or SocketTimeoutException.
        BasicHttpParams httpParams = new BasicHttpParams();
        int timeoutMilliSeconds = 60 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMilliSeconds);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMilliSeconds);

        httpClient = new DefaultHttpClient(httpParams);

        // Must run before any request, since it creates httpContext, which every execute call
        // passes, and binds the cookie store into it.
        initCookieStore();

        this.listener = new WeakReference<SyncHandler>(listener);

        appPrefs = this.context.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        preferences = this.context.getSharedPreferences("Application_Status_Flags", Context.MODE_PRIVATE);
        // Needs context already set, because it reads CollectionConfigManager through it. Any
        // exception inside leaves the URLs as initialize set them.
        updateProductionUrl();
    }

    /**
     * Used to send progress to sync handler thread.
     *
     * @param msgWhat message code
     * @param total first message argument (progress percentage for downloads).
     * @param current second message argument (ordinal of the current operation).
     *
     * Used classes | - This method is used by local class only.
     */
    private void sendProgress(int msgWhat, int total, int current) {
        // The weak reference may already be cleared, in which case the update is dropped without
        // notice. Every caller passes what 4, then a percentage or 101 in arg1 and a
        // CurrentOperationInProgress ordinal in arg2.
        SyncHandler listener = this.listener.get();
        if (listener != null) {
            Message m = listener.obtainMessage(msgWhat);
            m.arg1 = total;
            m.arg2 = current;
            m.sendToTarget();
        }
    }

    /**
     * Used to print the headers of server response.
     * @param response Http Response
     *
     * Used classes | - This method is used only by local class.
     */
    private void logHeaders(HttpResponse response) {
        Log.i(TAG, "\n############### Headers start ##########");
        // Writes every response header to logcat as name : value. It reads only headers, so the
        // entity stays unread for the caller.
        Header[] headers = response.getAllHeaders();
        for (Header h : headers) {
            Log.i(TAG, h.getName() + " : " + h.getValue());
        }
        Log.i(TAG, "\n############### Headers end ##########");
    }

    /**
     * Used to print log the request.
     * @param post Http Post Request
     *
     * Used classes | - This method is used only by local class.
     */
    private void logRequest(HttpPost post) {
        Log.i(TAG, "###################  Request log begin ##########################");

        Header[] listHeaders = post.getAllHeaders();
        for (int i = 0; i < listHeaders.length; i++) {
        }

        try {
            // For the UrlEncodedFormEntity set by the auth and diagnostic builders, getContent
            // hands out a fresh stream on each call. Reading it here for the log therefore leaves
            // the body that is sent later intact.
            HttpEntity httpEntity = post.getEntity();
            InputStream inputStream = httpEntity.getContent();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = bufferedReader.readLine();
            // Each line is logged with the password value masked, because the pattern runs from
            // password= up to the next &. For example, employee_id=7&imei=9&password=abc becomes
            // employee_id=7&imei=9&password=***.
            while (line != null) {
                // keep passwords out of the log
                Log.i(TAG, "Resp = " + line.replaceAll("password=[^&]*", "password=***"));
                line = bufferedReader.readLine();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "###################  Request log end ##########################");
    }

    /**
     * Used to create the list of File paths of the device files, that is ready to sync
     * with server.
     * @param dirPath - file or directory to collect
     *
     * Used classes | - This method is used only by local class.
     */
    private void collectFiles(String dirPath) {
        Log.i(TAG, "getPaths --- rootDirPath = " + dirPath);

        // Walks dirPath depth first and appends one Header2 per plain file to headers. A path that
        // is itself a file is appended directly by the second block.
        File root = new File(dirPath);

        if (root.isDirectory()) {
            File[] contents = root.listFiles();
            File event = null;
            for (File f : contents) {

                // Files whose names start with the lowercase prefix events are held back and
                // collected after the loop. In each directory, such a file is therefore queued
                // after all its siblings and all files from subdirectories. event holds one file
                // at a time: the last match listed.
                if (!f.isDirectory() &&
                        f.getName().startsWith("EVENTS".toLowerCase(Locale.US))) {
                    // the events file is collected after all other entries of this directory
                    event = f;

                } else {
                    // collect *all* files in all directories (including sub-directories)
                    collectFiles(f.getAbsolutePath());
                }
            }

            // Recursing on the held file reaches the !isDirectory branch, which appends it like
            // any other file.
            if (event != null) {
                collectFiles(event.getAbsolutePath());
            }
        }

        // Deliberately not an else of the block above. For a directory this test is false, so only
        // paths that are not directories create a Header2.
        if (!root.isDirectory()) {
            Header2 h = new Header2();
            h.setFileName(root.getName());
            h.setFilePath(root.getAbsolutePath());

            // empty crash reports are skipped
            if (h.getFileName().contains("IRI_CRASH_REPORT_")) {
                // The name test is a substring match, so IRI_CRASH_REPORT_ anywhere in the name
                // triggers the FileChecks.isEmptyFile check. Every other name is queued
                // unconditionally.
                File f = new File(h.getFilePath());
                boolean isEmpty = FileChecks.isEmptyFile(f);
                if (!isEmpty) {
                    headers.add(h);
                }
            } else {
                headers.add(h);
            }
        }
    }

    /**
     * Used to parse the server auth-response for diagnostic status flag, and
     * update the same in the app-prefs
     *
     * @param jsonObject - Auth-Response from server.
     *                   Key:
     *                   SendDiagnosticReports –
     *                   Value:
     *                   0 – Disable data transmission use
     *                   1 – Enable data transmission use
     */
    private void saveDiagnosticStatus(JSONObject jsonObject) {
        // optInt returns 0 when the key is missing or not numeric. A login answer without
        // SendDiagnosticReports, or the empty object authenticate uses for a non-JSON body,
        // therefore stores 0.
        int status = jsonObject.optInt("SendDiagnosticReports");
        Log.d(TAG, "saveDiagnosticStatus: " + status);
        try {
            // The status and the time it was saved go through one editor, and commit writes them
            // synchronously. An exception here is only printed, and the previous values remain.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("PREF_KEY_SEND_DIAGNOSTIC_STATUS", status);
            editor.putLong("PREF_KEY_LAST_DIAGNOSTIC_STATUS_TIMESTAMP", System.currentTimeMillis());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to save the downloaded file in device storage.
     * @param filesRootPath - Destination path
     * @param response - Http Response
     * @param employeeInfo - Employee Information
     * @param listener - Reference object of Syncshandler
     * @param currentOperationInProgress - Current Download Operation
     * @return result whose error is SyncError.SOCKET_TIMEOUT_ERROR if connection time out occurs
     * during reading response, SyncError.SSL_CONNECTION_TIME_OUT_ERROR if SSL connection time out
     * occurs during reading response, and null otherwise.
     *
     * Used classes | - LogUtil # logAppMessage
     * LogUtil # logSyncEvent
     * - This method is used by only this class.
     */
    private DownloadResult saveDownloadedFile(String filesRootPath, HttpResponse response,
            DeviceInfo employeeInfo,
            SyncHandler listener,
            ISyncManager.CurrentOperationInProgress currentOperationInProgress) {
        Log.i(TAG, "SAVE DOWNLOADED FILE");
        logHeaders(response);
        boolean isDownloadSuccess = false;
        ISyncManager.SyncError error = null;
        DownloadResult downloadResult = new DownloadResult();

        long downLoadedFileSize = 0;
        String downloadedFileName = null;
        // Kept for the sync event that records a successful download.
        String statusLine = response.getStatusLine().toString();
        Log.i(TAG, "$$$$$$$$$$$$$$$$$$$$$ contentlength = " + response.getEntity().getContentLength());
        // getContentLength returns -1 when the server sent no length. Both -1 and 0 skip the whole
        // write, leaving isDownloadSuccess false and the result failed.
        long contentLength = response.getEntity().getContentLength();
        if (contentLength > 0 && response.containsHeader("Content-Disposition")) {
            // the Content-Disposition header carries the file name
            Header h = response.getLastHeader("Content-Disposition");
            String hv = h.getValue();
            // The header is split on semicolons, and the last segment containing filename wins.
            // The name is the text after the first =, with any spaces or quotes kept. For example,
            // attachment; filename=dict.zip gives dict.zip, while filename="dict.zip" keeps the
            // quotes.
            String[] segments = hv.split(";");
            for (String s : segments) {
                if (s.contains("filename")) {
                    String fn = s.split("=")[1];
                    downloadedFileName = fn;
                }
            }

            // The target path is plain concatenation, so filesRootPath needs a trailing separator.
            // Root /data/dl/ with name dict.zip gives /data/dl/dict.zip.
            Log.i(TAG, "downloadedFileName = " + downloadedFileName);

            // create the file
            File file = new File(filesRootPath + downloadedFileName);

            long total = 0;
            try {
                downLoadedFileSize = 0;
                // Checked before any stream opens, so a name such as ../x.zip, whose canonical
                // path leaves the folder, creates nothing. The IOException thrown here lands in
                // the IOException catch below, giving success false and a null error.
                if (!isInsideFolder(new File(filesRootPath), file)) {
                    throw new IOException("File name outside download folder: " + downloadedFileName);
                }
                // FileOutputStream replaces any existing file of the same name.
                FileOutputStream localFileOutputStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(localFileOutputStream);
                int count = -1;
                total = 0;
                byte[] bytes = new byte[bufferSize];
                InputStream inputStream = response.getEntity().getContent();
                // Each chunk of up to bufferSize bytes is written and followed by a progress
                // message. With contentLength 4096 and 1024 bytes read, unitProgress is 1024 * 100
                // / 4096 = 25. total is a long, so total * 100 stays in range for large files.
                while ((count = inputStream.read(bytes)) != -1) {
                    bufferedOutputStream.write(bytes, 0, count);
                    total += count;

                    int unitProgress = (int) ((total * 100) / contentLength);
                    sendProgress(4, unitProgress, currentOperationInProgress.ordinal());

                }

                // Flushing and closing come first. Only then are 100 and, one second later, 101
                // sent, so 101 reaches the handler only after the file is completely written and
                // closed.
                bufferedOutputStream.flush();
                inputStream.close();
                bufferedOutputStream.close();
                localFileOutputStream.close();
                sendProgress(4, 100, currentOperationInProgress.ordinal());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendProgress(4, 101, currentOperationInProgress.ordinal());
                // Set only after a complete copy, so the size logged below is the byte count
                // actually written.
                downLoadedFileSize = total;
                isDownloadSuccess = true;
            } catch (FileNotFoundException e) {
                // Every catch marks failure and logs the file name. Only socket timeouts and SSL
                // errors also fill error; the other failures return success false with a null
                // error. These subclasses must precede IOException, as Java requires.
                isDownloadSuccess = false;
                LogUtil.logAppMessage(context.getApplicationContext(), "", baseUrl, "Exception while saving "+downloadedFileName+". Exception:" + e.getMessage(),
                        ILogManager.LogCategory.ERROR);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                isDownloadSuccess = false;
                LogUtil.logAppMessage(context.getApplicationContext(), "", baseUrl, "Exception while saving "+downloadedFileName+". Exception:" + e.getMessage(),
                        ILogManager.LogCategory.ERROR);
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                isDownloadSuccess = false;
                LogUtil.logAppMessage(context.getApplicationContext(), "", baseUrl, "Exception while saving "+downloadedFileName+". Exception:" + e.getMessage(),
                        ILogManager.LogCategory.ERROR);
                error = ISyncManager.SyncError.SOCKET_TIMEOUT_ERROR;
                e.printStackTrace();
            } catch (SSLException e) {
                isDownloadSuccess = false;
                LogUtil.logAppMessage(context.getApplicationContext(), "", baseUrl, "Exception while saving "+downloadedFileName+". Exception:" + e.getMessage(),
                        ILogManager.LogCategory.ERROR);
                error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
                e.printStackTrace();
            } catch (IOException e) {
                isDownloadSuccess = false;
                LogUtil.logAppMessage(context.getApplicationContext(), "", baseUrl, "Exception while saving "+downloadedFileName+". Exception:" + e.getMessage(),
                        ILogManager.LogCategory.ERROR);
                e.printStackTrace();
            } catch (Exception e) {
                isDownloadSuccess = false;
                LogUtil.logAppMessage(context.getApplicationContext(), "", baseUrl, "Exception while saving "+downloadedFileName+". Exception:" + e.getMessage(),
                        ILogManager.LogCategory.ERROR);
                e.printStackTrace();
            }

            Log.i(TAG, "SAVING DOWNLOAD FILE DONE");
        }

        if (isDownloadSuccess) {
            // The unit follows the magnitude: under 1024 bytes prints bytes, under 1024 KB prints
            // KB, otherwise MB. For example, 2048 bytes give 2 KB, and 3145728 bytes give 3072 KB,
            // which is 3 MB.
            double fileSizeinKb = downLoadedFileSize / 1024.0;
            double fileSizeinMb = fileSizeinKb / 1024.0;
            String message = "";
            if (fileSizeinKb < 1.0) {
                message = "Downloaded " + downloadedFileName + " of size " + decimalFormat.format(downLoadedFileSize) + " Bytes from server";
            } else if (fileSizeinMb < 1.0) {
                message = "Downloaded " + downloadedFileName + " of size " + decimalFormat.format(fileSizeinKb) + " KB from server";
            } else {
                message = "Downloaded " + downloadedFileName + " of size " + decimalFormat.format(fileSizeinMb) + " MB from server";
            }
            // A completed write is recorded as a DOWNLOAD sync event with status PASS and the byte
            // count.
            LogUtil.logSyncEvent(
                    context.getApplicationContext(), null, baseUrl, message,
                    statusLine, LogUtil.TRANSMISSION_TYPE.DOWNLOAD,
                    0,
                    downLoadedFileSize,
                    LogUtil.TRANSMISSION_STATUS.PASS,
                    ILogManager.LogCategory.INFO);
        } else {
            // Reached only on failure. The extra line is logged only for a Content-Length of
            // exactly 0, not for a missing length (-1) or a failed write.
            if (!isDownloadSuccess && contentLength == 0) {
                LogUtil.logAppMessage(context.getApplicationContext(), "", baseUrl,
                        "Dictionary file size from server is 0 MB",
                        ILogManager.LogCategory.ERROR);
            }
        }
        // This method leaves statusCode at -1, so callers read only success and error from it.
        downloadResult.success = isDownloadSuccess;
        downloadResult.error = error;
        return downloadResult;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. A trailing separator
     * is added to the folder, so /data/dl does not count as containing /data/dl2/x. A file equal
     * to the folder itself fails, since its path lacks that separator.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getAbsoluteFile().getCanonicalPath();
        String filePath = file.getAbsoluteFile().getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Used to update last sync times based on the last sync download operation.
     * @param currentOperationInProgress - Current Download Operation
     * @param response - Http Response
     * @param employeeInfo - Employee Information
     * Keys for Sync Time:
     * FOLDER_LAST_MODIFIED_TIMESTAMP_DOWNLOAD_DICTIONARY - Value for Dictionary Files
     * FOLDER_LAST_MODIFIED_TIMESTAMP_DOWNLOAD_TASK       - Value for Task Files
     * FOLDER_LAST_MODIFIED_TIMESTAMP_DOWNLOAD_HELP       - Value for Help text Files
     * FOLDER_LAST_MODIFIED_TIMESTAMP_DOWNLOAD_ILLUSTRATION - Value for Illustration Files
     * FOLDER_LAST_MODIFIED_TIMESTAMP_APKDOWNLOAD - Value for App Version Files
     * TASK_MASTER_LAST_MODIFIED_TIMESTAMP_DOWNLOAD_TASK - Value for Task Master files
     * EMP_INFO_LAST_MODIFIED_TIMESTAMP_DOWNLOAD_TASK - Value for Employee Information
     * EMPLOYEE_CREDENTIALS_LAST_MODIFIED_TIMESTAMP_DOWNLOAD_TASK - Value for Employee Credentials
     * EXCLUSION_DB_LAST_MODIFIED_TIMESTAMP_DOWNLOAD_EXCLUSION - Value for Exclusion files
     * Last Sync Times stored into Global MAP "lastSyncTimes"
     *
     * Used classes | - This method is used by only this class.
     */
    private void updateLastSyncTimes(
            ISyncManager.CurrentOperationInProgress currentOperationInProgress,
            HttpResponse response,
            DeviceInfo employeeInfo) {
        Log.i(TAG, "### updateLastSyncTime ###");
        // Scans every header. For each recognised name, it copies that header's last value into
        // the static map SyncHandlerThread.lastSyncTimes, keyed by header name, underscore and
        // operation name.
        Header[] headers = response.getAllHeaders();
        for (Header h : headers) {
            // This header is stored for five operations. For example, during DOWNLOAD_HELP a value
            // 12345 goes in under FOLDER_LAST_MODIFIED_TIMESTAMP_DOWNLOAD_HELP. Because
            // getLastHeader is used, a repeated header stores its last value once per repetition.
            if (h.getName().equals("FOLDER_LAST_MODIFIED_TIMESTAMP")) {
                Header theHeader2 = response.getLastHeader("FOLDER_LAST_MODIFIED_TIMESTAMP");
                // The value must parse as a decimal long; Long.valueOf throws
                // NumberFormatException otherwise.
                String timeInMillis = theHeader2.getValue();
                switch (currentOperationInProgress) {
                    case DOWNLOAD_TASK: {
                        SyncHandlerThread.lastSyncTimes.put("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK,
                                Long.valueOf(timeInMillis));

                    }
                    break;

                    case DOWNLOAD_DICTIONARY: {
                        SyncHandlerThread.lastSyncTimes.put("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_DICTIONARY,
                                Long.valueOf(timeInMillis));

                    }
                    break;

                    case DOWNLOAD_HELP: {
                        SyncHandlerThread.lastSyncTimes.put("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_HELP,
                                Long.valueOf(timeInMillis));

                    }
                    break;
                    case DOWNLOAD_ILLUSTRATION: {
                        SyncHandlerThread.lastSyncTimes.put("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_ILLUSTRATION,
                                Long.valueOf(timeInMillis));

                    }
                    break;

                    case APKDOWNLOAD: {
                        SyncHandlerThread.lastSyncTimes.put("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.APKDOWNLOAD,
                                Long.valueOf(timeInMillis));
                    }
                    break;

                    // Other operations, such as DOWNLOAD_EXCLUSION or USER_MESSAGES_DOWNLOAD,
                    // store nothing for this header.
                    default:
                        break;
                }

            } else if (h.getName().equals("TASK_MASTER_LAST_MODIFIED_TIMESTAMP")) {
                // The task-master, employee-info and credential stamps are kept only during
                // DOWNLOAD_TASK. The exclusion stamp is kept only during DOWNLOAD_EXCLUSION. Each
                // goes under its own header name plus that operation's suffix.
                if (currentOperationInProgress == ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK) {
                    Header theHeader2 = response.getLastHeader("TASK_MASTER_LAST_MODIFIED_TIMESTAMP");
                    String timeInMillis = theHeader2.getValue();
                    SyncHandlerThread.lastSyncTimes.put("TASK_MASTER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK,
                            Long.valueOf(timeInMillis));

                }
            } else if (h.getName().equals("EMP_INFO_LAST_MODIFIED_TIMESTAMP")) {

                if (currentOperationInProgress == ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK) {
                    // employeeInfo is read only in this log line. A null employeeInfo therefore
                    // matters only when this header arrives during DOWNLOAD_TASK.
                    Log.i(TAG, "############## updating the proc time info for employee with id " + employeeInfo.collectorId);
                    Header lastProcTimeModifiedTimeFromServerHeader = response.getLastHeader("EMP_INFO_LAST_MODIFIED_TIMESTAMP");
                    String lastProcTimeModifiedTimeFromServer = lastProcTimeModifiedTimeFromServerHeader.getValue();
                    Log.i(TAG, "############## lastProcTimeModifiedTimeFromServer = " + lastProcTimeModifiedTimeFromServer);
                    SyncHandlerThread.lastSyncTimes.put("EMP_INFO_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK,
                            Long.valueOf(lastProcTimeModifiedTimeFromServer));

                }
            } else if (h.getName().equals("EMPLOYEE_CREDENTIALS_LAST_MODIFIED_TIMESTAMP")) {
                if (currentOperationInProgress == ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK) {
                    Header theHeader2 = response.getLastHeader("EMPLOYEE_CREDENTIALS_LAST_MODIFIED_TIMESTAMP");
                    String timeInMillis = theHeader2.getValue();
                    SyncHandlerThread.lastSyncTimes.put("EMPLOYEE_CREDENTIALS_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK,
                            Long.valueOf(timeInMillis));

                }
            } else if (h.getName().equals("EXCLUSION_DB_LAST_MODIFIED_TIMESTAMP")) {
                if (currentOperationInProgress == ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION) {
                    Header theHeader2 = response.getLastHeader("EXCLUSION_DB_LAST_MODIFIED_TIMESTAMP");
                    String timeInMillis = theHeader2.getValue();
                    SyncHandlerThread.lastSyncTimes.put("EXCLUSION_DB_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION,
                            Long.valueOf(timeInMillis));
                }
            }
        }

    }

    /**
     * Switches to the production URL once the activation week is reached.
     * CollectionConfigManager Key -
     * PREF_KEY_PROD_URL_ACTIVATION_WEEK - Week to switch to Production URL
     * PREF_KEY_COLLECTION_ENV - One of either 'dev' or 'prod'
     */
    private void updateProductionUrl() {
        try{
            Log.d(TAG, "updateProductionUrl: "+ HttpConfig.baseUrl);

            // WeekCalendar.countWeeks turns today's calendar into a week number, which is compared
            // with the configured activation week. Before that week nothing changes.
            Calendar calendar = Calendar.getInstance();
            int weekNumber = WeekCalendar.countWeeks(calendar);
            if(weekNumber >= CollectionConfigManager.getInstance(context).getProductionUrlActivationWeek()) {

                // Only the prod environment switches URLs. contentEquals compares the whole
                // string, so any other value, including a different letter case, keeps the current
                // URL. A null environment throws, and the outer catch absorbs it.
                if (CollectionConfigManager.getInstance(context).getEnvironment().contentEquals("prod")) {
                    // The system property "collection.server" points the sync at another server (the stub).
                    HttpConfig.baseUrl = System.getProperty("collection.server", "https://collection-sync.example/deviceSYNC/");
                    // initialize runs again after baseUrl is replaced. If the system property is
                    // unset, getProperty supplies its built-in default.
                    HttpConfig.initialize();
                }
                Log.d(TAG, "New Production URL is: " + HttpConfig.baseUrl);
            }
        }catch (Exception e){
            // Failures are only printed, and HttpConfig.baseUrl keeps its previous value.
            e.printStackTrace();
        }
    }


    /**
     * Fetch latest version of app from server.
     *
     * @param employeeInfo - Employee Information
     * @return Http Get Request.
     */
    private HttpGet createVersionRequest(DeviceInfo employeeInfo) {
        Log.d(TAG, "createApplicationVersionRequest");
        // The URL is appVersionUrl followed by ?platformType=Android. This builder does not touch
        // currentOperation or syncType.
        StringBuilder url = new StringBuilder();
        url.append(HttpConfig.appVersionUrl + "?");
        url.append("platformType=");
        url.append("Android");
        HttpGet httpget = new HttpGet(url.toString());
        Log.d(TAG, "@@@@@@@@@@ Application Version request = " + url.toString());

        return httpget;
    }

    /**
     * Create Authentication request.
     * @param employeeInfo - Employee Information
     * @return Http Post Request.
     * Form Keys:
     * 1.employee_id
     * 2.imei
     * 3.password
     *
     * Keys for HttpPost:
     * Header Key : Content-type
     * Header Value : Assign application/x-www-form-urlencoded.
     * Header Key : Connection
     * Header Value :  Assign keep-alive.
     * Header Key : Accept
     * Header Value :  Assign text/html.
     */
    private HttpPost createAuthRequest(DeviceInfo employeeInfo) {
        Log.i(TAG, "CREATE AUTH POST REQUEST");
        // Set before sending so that evaluateResponse logs a success answer as Authentication
        // successful instead of staying silent.
        currentOperation = ISyncManager.CurrentOperationInProgress.AUTHENTICATION;
        HttpPost httppost = new HttpPost(HttpConfig.loginUrl);
        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httppost.addHeader("Connection", "keep-alive");
        httppost.addHeader("Accept", "text/html");
        // UrlEncodedFormEntity percent-encodes each value, so characters such as & or = in the
        // password do not break the form.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("employee_id", employeeInfo.collectorId));
        nameValuePairs.add(new BasicNameValuePair("imei", employeeInfo.deviceId));
        nameValuePairs.add(new BasicNameValuePair("password", employeeInfo.password));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            Log.i(TAG, "Authentication URL = " + HttpConfig.loginUrl);
        } catch (Exception e) {

        }
        logRequest(httppost);

        return httppost;
    }

    /**
     * Logs in at authenticate/login with the collector's ID, device ID and password, unless this
     * helper already holds the session cookie of an earlier login not yet logged out. success is
     * true when the server accepted the login (SERVICE_STATUS 000); error is AUTHENTICATION_FAILURE
     * for 111. The JSON body carries SendDiagnosticReports and the collector's area_code,
     * territory_code and market_id, returned in marketInfo (-1 when absent).
     */
    public AreaTerritoryResult authenticate(DeviceInfo employeeInfo, SyncHandler handler) {
        AreaTerritoryResult result = new AreaTerritoryResult();
        // A login is skipped only when the previous one succeeded and the shared store still holds
        // a cookie. A SESSION_TIMEOUT answer empties the store, and logout clears authSucceeded;
        // either one forces a fresh login. The early return leaves authSucceeded and lastError
        // unchanged.
        if (authSucceeded && !cookieStore.getCookies().isEmpty()) {
            Log.i(TAG, "Session cookie present, login skipped");
            return result;
        }
        HttpResponse response = null;
        String message = null;
        try {
            // createAuthRequest sets currentOperation to AUTHENTICATION before evaluateResponse
            // reads it.
            response = httpClient.execute(createAuthRequest(employeeInfo), httpContext);
            logHeaders(response);
            // evaluateResponse copies the HTTP status into statusCode. A non-200 answer makes its
            // success true with HTTP_ERROR, so after the inversion below the login counts as
            // failed.
            DownloadResult status = evaluateResponse(response, employeeInfo, handler);
            result.statusCode = status.statusCode;
            // evaluateResponse reports the server's OK as success == false
            result.success = !status.success;
            result.error = status.error;
            if (result.success) {
                // The body is read only after a successful evaluation. EntityUtils.toString
                // consumes the entity, leaving the finally block nothing further to drain.
                String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "";
                JSONObject json;
                try {
                    // A body that is not JSON becomes an empty object. The diagnostic status then
                    // stores 0, and area, territory and market all come out as -1.
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    Log.w(TAG, "Login answer is not JSON: " + body);
                    json = new JSONObject();
                }
                saveDiagnosticStatus(json);
                // optLong accepts numbers or numeric strings and returns the given -1 when a key
                // is absent.
                result.marketInfo = new AreaTerritoryMarketInfo(json.optLong("area_code", -1),
                        json.optLong("territory_code", -1), json.optLong("market_id", -1));
            }
        } catch (ClientProtocolException e) {
            // Each network failure maps to its own SyncError. ConnectTimeoutException and
            // SocketTimeoutException are IOException subclasses, so they are caught first. Setting
            // message makes the block after finally log the failure and force success to false.
            message = "Exception while authenticating with the server. Exception:" + e.getMessage();
            result.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
        } catch (ConnectTimeoutException e) {
            message = "Exception while authenticating with the server. Exception:" + e.getMessage();
            result.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
        } catch (SocketTimeoutException e) {
            message = "Exception while authenticating with the server. Exception:" + e.getMessage();
            result.error = ISyncManager.SyncError.SOCKET_TIMEOUT_ERROR;
        } catch (UnknownHostException e) {
            message = "Exception while authenticating with the server. Exception:" + e.getMessage();
            result.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
        } catch (SSLException e) {
            message = "Exception while authenticating with the server. Exception:" + e.getMessage();
            result.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
        } catch (IOException e) {
            message = "Exception while authenticating with the server. Exception:" + e.getMessage();
            result.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
        } finally {
            // Runs on every path and releases the connection back to the client. When EntityUtils
            // has already read the body, there is nothing left to drain.
            try {
                if (response != null && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only the exception paths set message. A refusal by the server was already logged by
        // evaluateResponse.
        if (message != null) {
            result.success = false;
            LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                    ILogManager.LogCategory.ERROR);
        }
        // Recorded for later calls. authSucceeded decides whether the next authenticate may reuse
        // the cookie and whether logout contacts the server.
        authSucceeded = result.success;
        lastError = result.error;
        return result;
    }
	
	private HttpPost createDiagnosticPostRequest(DeviceInfo identityInfo,
			String sendReportsUrl) {
		Log.d("HttpHelper" , "CREATE Diagnostic POST REQUEST: " + sendReportsUrl);
		currentOperation = ISyncManager.CurrentOperationInProgress.SEND_DIAGNOSTIC_REPORTS;
		
		// The URL comes from the caller, not from HttpConfig. The status and timestamp come from
		// Application_Status_Flags, defaulting to 0 when never written. These keys differ from the
		// ones saveDiagnosticStatus writes.
		HttpPost postRequest = new HttpPost(sendReportsUrl);
		
		String diagnosticStatus = String.valueOf(preferences.getInt("pref_diagnostic_report_sent_status", 0));
		String diagnosticSentTimestamp = String.valueOf(preferences.getLong("pref_diagnostic_report_sent_timestamp", 0L));
		
		Log.d("HttpHelper" , "diagnostic_sent_status: " + diagnosticStatus);
		Log.d("HttpHelper" , "diagnostic_sent_timestamp: " + diagnosticSentTimestamp);
		
		postRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
		postRequest.addHeader("Connection", "keep-alive");
		postRequest.addHeader("Accept", "text/html");
		
		// Three form fields: imei from the identity's deviceId, then the stored status and
		// timestamp as decimal strings.
		List<NameValuePair> nameValuePairsList = new ArrayList<NameValuePair>();
		nameValuePairsList.add(new BasicNameValuePair("imei", identityInfo.deviceId));
		nameValuePairsList.add(new BasicNameValuePair("diagnostic_report_sent_status",diagnosticStatus));
		nameValuePairsList.add(new BasicNameValuePair("diagnostic_report_sent_timestamp",diagnosticSentTimestamp));
		
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairsList));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			Log.i("HttpHelper" , "Diagnostic URL = " + HttpConfig.diagnosticReportsUrl);
		} catch (Exception e) {
			
		}
		logRequest(postRequest);
		
		return postRequest;
	}
	
	private HttpGet createDictionaryDownloadRequest(AddressInfo addressInfo,
			long lastDictionaryDownloadTime) {
		Log.i("HttpHelper",
				"createDictionaryDownloadRequest ... lastSyncTime = "
						+ lastDictionaryDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_DICTIONARY;
		// Builds dataDictionaryUrl?country_code=..&market_id=..&last_download_time=.., with
		// market_id taken from addressInfo.postalCode. Values are appended without URL encoding,
		// so they must not contain &, spaces or other reserved characters.
		StringBuilder dictionaryDownloadUrl = new StringBuilder();
		dictionaryDownloadUrl.append(HttpConfig.dataDictionaryUrl + "?");
		dictionaryDownloadUrl
				.append("country_code=" + addressInfo.country);
		dictionaryDownloadUrl.append("&");
		dictionaryDownloadUrl
				.append("market_id=" + addressInfo.postalCode);
		dictionaryDownloadUrl.append("&");
		dictionaryDownloadUrl.append("last_download_time=");
		// A time of 0 leaves last_download_time empty and marks a full sync. Any other value is
		// appended and marks a delta sync; for example, 12345 gives last_download_time=12345 and
		// SYNC_DELTA.
		if (lastDictionaryDownloadTime != 0) {
			syncType = ISyncManager.SyncType.SYNC_DELTA;
			dictionaryDownloadUrl.append(lastDictionaryDownloadTime);
		} else {
			syncType = ISyncManager.SyncType.SYNC_FULL;
		}
		HttpGet dictionaryDownloadRequest = new HttpGet(
				dictionaryDownloadUrl.toString());
		Log.i("HttpHelper", "@@@@@@@@@@ dict request = "
				+ dictionaryDownloadUrl.toString());

		return dictionaryDownloadRequest;
	}
	private HttpGet createExclusionDownloadRequest(
			long lastExclusionDownloadTime) {
		Log.i("HttpHelper",
				"createExclusionDownloadGetRequest ... lastSyncTime = "
						+ lastExclusionDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION;
		// Only one parameter, left empty when the time is 0. Unlike the dictionary, help,
		// illustration and task builders, it leaves syncType as the previous builder set it.
		StringBuilder exclusionDownloadUrl = new StringBuilder();
		exclusionDownloadUrl.append(HttpConfig.exclusionUrl + "?");
		exclusionDownloadUrl.append("last_exclusion_download_time=");
		if (lastExclusionDownloadTime != 0) {
			
			exclusionDownloadUrl.append(lastExclusionDownloadTime);
		} 
		HttpGet exclusionDownloadGetRequest = new HttpGet(
				exclusionDownloadUrl.toString());
		Log.i("HttpHelper", "@@@@@@@@@@ task request = "
				+ exclusionDownloadUrl.toString());

		return exclusionDownloadGetRequest;
	}
	
	private HttpGet createHelpDownloadRequest(AddressInfo addressInfo,
			long lastHelpDownloadTime) {
		Log.i("HttpHelper", "createHelpDownloadRequest ... lastSyncTime = "
				+ lastHelpDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_HELP;
		// Same pattern as the dictionary request but with country_code only. The time chooses full
		// or delta mode the same way.
		StringBuilder helpDownloadUrl = new StringBuilder();
		helpDownloadUrl.append(HttpConfig.helpFilesUrl + "?");
		helpDownloadUrl.append("country_code=" + addressInfo.country);
		helpDownloadUrl.append("&");
		helpDownloadUrl.append("last_download_time=");
		if (lastHelpDownloadTime != 0) {
			syncType = ISyncManager.SyncType.SYNC_DELTA;
			helpDownloadUrl.append(lastHelpDownloadTime);
		} else {
			syncType = ISyncManager.SyncType.SYNC_FULL;
		}
		HttpGet helpDownloadRequest = new HttpGet(helpDownloadUrl.toString());
		Log.i("HttpHelper",
				"@@@@@@@@@@ help request = " + helpDownloadUrl.toString());

		return helpDownloadRequest;
	}
	/**
	 * http.cookie-store is the HttpClient context key for the cookie store. Cookies from the login
	 * answer are kept here and sent with every later request that passes httpContext.
	 * evaluateResponse fetches the store back through the same key to clear it.
	 */
	private void initCookieStore() {
		cookieStore = new BasicCookieStore();
		httpContext = new BasicHttpContext();
		httpContext.setAttribute("http.cookie-store", cookieStore);
	}
	private HttpGet createIllustrationDownloadRequest(
			AddressInfo addressInfo, long lastIllustrationDownloadTime) {
		Log.i("HttpHelper",
				"createIllustrationDownloadRequest ... lastSyncTime = "
						+ lastIllustrationDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_ILLUSTRATION;
		// Same query shape as the help request, sent to illustrationFilesUrl.
		StringBuilder illustrationDownloadUrl = new StringBuilder();
		illustrationDownloadUrl.append(HttpConfig.illustrationFilesUrl + "?");
		illustrationDownloadUrl.append("country_code=" + addressInfo.country);
		illustrationDownloadUrl.append("&");
		illustrationDownloadUrl.append("last_download_time=");
		if (lastIllustrationDownloadTime != 0) {
			syncType = ISyncManager.SyncType.SYNC_DELTA;
			illustrationDownloadUrl.append(lastIllustrationDownloadTime);
		} else {
			syncType = ISyncManager.SyncType.SYNC_FULL;
		}
		HttpGet illustrationDownloadRequest = new HttpGet(illustrationDownloadUrl.toString());
		Log.i("HttpHelper",
				"@@@@@@@@@@ illustration request = " + illustrationDownloadUrl.toString());

		return illustrationDownloadRequest;
	}
	
	
	private HttpGet createTaskDownloadRequest(AddressInfo addressInfo,
			long lastTaskDownloadTime, long prevTaskMasterDownloadTime,
			long prevEmpInfoDownloadTime, long prevEmpCreDownloadTime) {
		Log.i("HttpHelper",
				"createTaskDownloadGetRequest ... lastSyncTime = "
						+ lastTaskDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK;
		// Parameters in order: country_code, area_code from addressInfo.street, territory_code
		// from addressInfo.city, last_download_time, last_taskmaster_download_time,
		// last_empinfo_download_time, dry_run, last_emp_cre_download_time. Each time given as 0
		// becomes an empty value. Only lastTaskDownloadTime decides full or delta mode.
		StringBuilder taskDownloadUrl = new StringBuilder();
		taskDownloadUrl.append(HttpConfig.tasksUrl + "?");
		taskDownloadUrl.append("country_code=" + addressInfo.country);
		taskDownloadUrl.append("&");
		taskDownloadUrl.append("area_code=" + addressInfo.street);
		taskDownloadUrl.append("&");
		taskDownloadUrl.append("territory_code=" + addressInfo.city);
		taskDownloadUrl.append("&");
		taskDownloadUrl.append("last_download_time=");
		if (lastTaskDownloadTime != 0) {
			syncType = ISyncManager.SyncType.SYNC_DELTA;
			taskDownloadUrl.append(lastTaskDownloadTime);
		} else {
			syncType = ISyncManager.SyncType.SYNC_FULL;
		}
		taskDownloadUrl.append("&");
		taskDownloadUrl.append("last_taskmaster_download_time=");
		if (prevTaskMasterDownloadTime != 0) {
			taskDownloadUrl.append(prevTaskMasterDownloadTime);
		}
		taskDownloadUrl.append("&");
		taskDownloadUrl.append("last_empinfo_download_time=");
		if (prevEmpInfoDownloadTime != 0) {
			taskDownloadUrl.append(prevEmpInfoDownloadTime);
		}
		taskDownloadUrl.append("&");
		// dry_run always carries a number: 0 unless the static dryRun has been changed.
		taskDownloadUrl.append("dry_run=" + dryRun);
		taskDownloadUrl.append("&");
		taskDownloadUrl.append("last_emp_cre_download_time=");
		if (prevEmpCreDownloadTime != 0) {
			taskDownloadUrl.append(prevEmpCreDownloadTime);
		}
		HttpGet taskDownloadRequest = new HttpGet(taskDownloadUrl.toString());
		Log.i("HttpHelper",
				"@@@@@@@@@@ task request = " + taskDownloadUrl.toString());

		return taskDownloadRequest;
	}
	
	private HttpPost createUploadRequest(String zipFileName) {
		Log.i("HttpHelper", "CREATE UPLOAD POST REQUEST");
		currentOperation = ISyncManager.CurrentOperationInProgress.UPLOAD;
		HttpPost postRequest = null;

		try {
			
			// Reads the whole file into memory and wraps it in a hand-built multipart body. The
			// body has a device_id part holding DeviceUtil.getDeviceId and a file part holding the
			// bytes under the file's own name.
			String fileName = zipFileName;
			File file = new File(fileName);
			Log.i("HttpHelper", "File being uploaded = " + file.getName());

			// The file is opened before the HttpPost exists. A missing file therefore leaves
			// postRequest null, which upload checks before moving to the next file.
			FileInputStream inputStream = new FileInputStream(file);

			postRequest = new HttpPost(HttpConfig.collectionUploadUrl);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			String newLine = "\r\n";

			// Each part starts with --***** and CRLF, then its header, a blank line and the
			// content; the body ends with --*****--. This boundary text must match the
			// Boundary=***** added to Content-Type at the end.
			dos.writeBytes("--*****" + newLine);
			// DataOutputStream.writeBytes writes only the low byte of each char, so header text,
			// file names and the device id need to be ASCII.
			dos.writeBytes("Content-Disposition: form-data; name=\"device_id\"");
			dos.writeBytes(newLine);
			dos.writeBytes(newLine);
			dos.writeBytes(DeviceUtil.getDeviceId(context));
			dos.writeBytes(newLine);

			dos.writeBytes("--*****" + newLine);
			dos.writeBytes("Content-Disposition: form-data; " + "name=\"file\";filename=\"" + file.getName() + "\"");
			dos.writeBytes(newLine);
			dos.writeBytes(newLine);

			int bytesRead;

			byte[] buffer = new byte[2048];

			/*
			 * Read the file into bytes, and then write the bytes to the output stream
			 */
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				dos.write(buffer, 0, bytesRead);
			}

			dos.writeBytes(newLine);
			dos.writeBytes("--*****--" + newLine);

			dos.flush();
			dos.close();

			// The bytes are copied into a new array for the entity. Closing the
			// ByteArrayInputStream and ByteArrayOutputStream afterwards has no effect on them, so
			// the entity is still readable when the request executes.
			ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());

			BasicHttpEntity httpEntity = new BasicHttpEntity();
			httpEntity.setContent(is);
			postRequest.setEntity(httpEntity);

			is.close();
			baos.close();
			
			inputStream.close();

			postRequest.addHeader("Content-Type", "multipart/form-data;Boundary=*****");

		} catch (FileNotFoundException e) {
			// Failures are logged as a failed UPLOAD sync event with zero bytes. The method still
			// returns whatever postRequest held when the exception occurred.
			e.printStackTrace();
			String info = "Exception while creating upload request. Error: "
					+ e.getMessage();
			LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking", info, "",
    				LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			String info = "Exception while creating upload request. Error: "
					+ e.getMessage();
			LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking", info, "",
    				LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		}

		return postRequest;
	}
	
	private HttpPost createNewItemImagesUploadRequest(
			String zipFileName, String uploadType, String uploadSource){
		
		Log.i("HttpHelper", "CREATE UPLOAD POST REQUEST");
		currentOperation = ISyncManager.CurrentOperationInProgress.UPLOAD;
		HttpPost postRequest = null;

		try {
			
			// Same multipart layout as createUploadRequest, sent to itemUploadUrl. Two extra text
			// parts, fileType and uploadSource, come between device_id and the file part.
			String fileName = zipFileName;
			File file = new File(fileName);
			Log.i("HttpHelper", "File being uploaded = " + file.getName());

			FileInputStream inputStream = new FileInputStream(file);

			postRequest = new HttpPost(HttpConfig.itemUploadUrl);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			String newLine = "\r\n";

			dos.writeBytes("--*****" + newLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"device_id\"");
			dos.writeBytes(newLine);
			dos.writeBytes(newLine);
			dos.writeBytes(DeviceUtil.getDeviceId(context));
			dos.writeBytes(newLine);
			
			dos.writeBytes("--*****" + newLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"fileType\"");
			dos.writeBytes(newLine);
			dos.writeBytes(newLine);
			dos.writeBytes(uploadType);
			dos.writeBytes(newLine);
			
			dos.writeBytes("--*****" + newLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadSource\"");
			dos.writeBytes(newLine);
			dos.writeBytes(newLine);
			dos.writeBytes(uploadSource);
			dos.writeBytes(newLine);

			dos.writeBytes("--*****" + newLine);
			dos.writeBytes("Content-Disposition: form-data; " + "name=\"file\";filename=\"" + file.getName() + "\"");
			dos.writeBytes(newLine);
			dos.writeBytes(newLine);

			int bytesRead;

			byte[] buffer = new byte[2048];

			/*
			 * Read the file into bytes, and then write the bytes to the output stream
			 */
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				dos.write(buffer, 0, bytesRead);
			}

			dos.writeBytes(newLine);
			dos.writeBytes("--*****--" + newLine);

			dos.flush();
			dos.close();

			ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());

			BasicHttpEntity httpEntity = new BasicHttpEntity();
			httpEntity.setContent(is);
			postRequest.setEntity(httpEntity);

			is.close();
			baos.close();
			
			inputStream.close();

			postRequest.addHeader("Content-Type", "multipart/form-data;Boundary=*****");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			String info = "Exception while creating newitem images upload request. Error: "
					+ e.getMessage();
			LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking", info, "",
    				LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			String info = "Exception while creating newitem images upload request. Error: "
					+ e.getMessage();
			LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking", info, "",
    				LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		}

		return postRequest;
	}
	
	private HttpGet createUserMessagesDownloadRequest(DeviceInfo identityInfo,
			long lastUserMessagesDownloadTime) {
		Log.d("HttpHelper",
				"createUserMessagesDownloadRequest ... lastSyncTime = "
						+ lastUserMessagesDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.USER_MESSAGES_DOWNLOAD;
		// Unlike the other builders, a zero time is sent as a literal 0, so the parameter always
		// carries a number. syncType is left unchanged.
		StringBuilder userMessagesDownloadUrl = new StringBuilder();
		userMessagesDownloadUrl.append(HttpConfig.messagesUrl + "?");
		userMessagesDownloadUrl.append("last_message_download_time=");
		if (lastUserMessagesDownloadTime != 0) {
			userMessagesDownloadUrl.append(lastUserMessagesDownloadTime);
		} else {
			userMessagesDownloadUrl.append(0);
		}
		HttpGet userMessageDownloadRequest = new HttpGet(
				userMessagesDownloadUrl.toString());
		Log.i("HttpHelper", "@@@@@@@@@@ User Message request = "
				+ userMessagesDownloadUrl.toString());

		return userMessageDownloadRequest;
	}
	private DownloadResult evaluateResponse(HttpResponse response,
			DeviceInfo identityInfo, SyncHandler handler) {
		Log.i("HttpHelper",
				"inside isErrorResponse method ---- Current operation = "
						+ currentOperation);
		// success comes back true for error answers and false for answers the server reports as
		// expected; callers branch on it that way. statusCode is copied from the status line on
		// every path. identityInfo and handler take no part in the decision.
		String message = null;
		ISyncManager.SyncError error = null;
		boolean success = true;
		Log.e("HttpHelper",
				"@@@@@@@@@@@@@@@@@@ Server status line = "
						+ response.getStatusLine().toString());

		// Server errors
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String serviceStatus = null;
			// Reset only on a 200 answer. For other codes, responseType keeps the value from the
			// previous response.
			responseType = null;
			Header[] headers = response.getAllHeaders();
			// The loop only detects that SERVICE_STATUS is present; the value used is always that
			// of the last such header.
			for (Header header : headers) {
				if (header.getName().equals("SERVICE_STATUS")) {
					serviceStatus = response.getLastHeader(
							"SERVICE_STATUS").getValue();
				}
			}
			if (serviceStatus != null) {
				// HttpConfig.responseTypes maps the header text to a ResponseType.
				responseType = HttpConfig.responseTypes.get(serviceStatus);

				// A code missing from the table gives null, which the switch cannot take; it is
				// the unknown error of the default branch.
				if (responseType == null) {
					message = "Unknown Server error occured ";
					error = ISyncManager.SyncError.SERVER_ERROR;
				} else
				switch (responseType) {
				// NO_VALID_FILES_TO_DOWNLOAD, AUTHENTICATION_SUCCESS and
				// USER_IS_NOT_PROACTIVE_USER all end with success false and no error.
				// currentOperation only decides whether a message is logged, which happens at INFO
				// during AUTHENTICATION.
				case NO_VALID_FILES_TO_DOWNLOAD:
					Log.i("HttpHelper", "Auth success case");
					if (currentOperation == ISyncManager.CurrentOperationInProgress.AUTHENTICATION) {
						message = "Authentication successful";
						success = false;
					} else {
						message = null;
						success = false;
					}
					break;
				case SERVER_ERROR:
					Log.i("HttpHelper", "Server failure case");
					message = "Failure on server side";
					error = ISyncManager.SyncError.SERVER_ERROR;
					break;
				case SERVER_BLOCKING_REQUESTS:
					Log.i("HttpHelper", "Server blocking requests case");
					message = "Server is blocking requests currently";
					error = ISyncManager.SyncError.SERVER_BLOCKING_REQUESTS;
					break;
				case DIRECTORY_DOWNLOAD_DOESNT_EXIST:
					Log.i("HttpHelper", "dir download doesnt exist case");
					message = "Download directory doesn't exist on server";
					// On a delta sync, a missing download directory is an expected answer. On a
					// full sync, it is an error with DOWNLOAD_DIR_DOESNT_EXIST_ON_SERVER.
					if (syncType == ISyncManager.SyncType.SYNC_DELTA) {
						success = false;
					} else {
						error = ISyncManager.SyncError.DOWNLOAD_DIR_DOESNT_EXIST_ON_SERVER;
					}
					break;
				case DIRECTORY_UPLOAD_DOESNT_EXIST:
					Log.i("HttpHelper", "dir upload doesnt exist case");
					// success stays true with no error code, so callers see a failure whose error
					// is null.
					message = "Upload directory doesn't exist on server";
					break;
				case SESSION_TIMEOUT:
					// The shared cookie store is emptied here, so the next authenticate logs in
					// again instead of reusing the expired session.
					Log.i("HttpHelper", "Session time out case");

					((BasicCookieStore) httpContext.getAttribute("http.cookie-store")).clear();
					message = "Session timed out";
					error = ISyncManager.SyncError.SESSION_TIMEOUT;
					break;
				case USER_IS_NOT_PROACTIVE_USER:
					Log.i("HttpHelper", "Auth success case, but user is not a proactive user");
					if (currentOperation == ISyncManager.CurrentOperationInProgress.AUTHENTICATION) {
						message = "User is not a proactive user to get the exclusion db";
						success = false;
					} else {
						message = null;
						success = false;
					}
					break;
				case AUTHENTICATION_SUCCESS:
					Log.i("HttpHelper", "Auth success case");
					if (currentOperation == ISyncManager.CurrentOperationInProgress.AUTHENTICATION) {
						message = "Authentication successful";
						success = false;
					} else {
						message = null;
						success = false;
					}
					break;
				case AUTHENTICATION_FAILURE:
					Log.i("HttpHelper", "Auth failure case");
					// No message is set, so evaluateResponse logs nothing for this case; the
					// caller receives AUTHENTICATION_FAILURE as the error.
					error = ISyncManager.SyncError.AUTHENTICATION_FAILURE;
					break;
				default:
					message = "Unknown Server error occured ";
					error = ISyncManager.SyncError.SERVER_ERROR;
				}
			} else {
				// A 200 answer without SERVICE_STATUS leaves success true and error null, so
				// callers treat it as a failure without an error code. The message is logged at
				// ERROR.
				message = "Response doesnt contain the STATUS header";
			}
		} else {
			message = "Http error occured with response code "
					+ response.getStatusLine().getStatusCode();
			error = ISyncManager.SyncError.HTTP_ERROR;
		}

		if(message != null) {
			// The log level follows the flag: expected answers are logged at INFO, errors at
			// ERROR.
			if (!success) {
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						"Sync-Networking", message, ILogManager.LogCategory.INFO);
			} else {
				LogUtil.logAppMessage(context.getApplicationContext(), "",
						"Sync-Networking", message, ILogManager.LogCategory.ERROR);
			}
		}
		
		DownloadResult result = new DownloadResult();
		result.success = success;
		result.error = error;
		result.statusCode = response.getStatusLine().getStatusCode();
		return result;
	}
	
	
	private boolean hasContentToSync(HttpResponse response) {
		Log.i("HttpHelper", "inside isThereContentToSync method");
		// Returns false only for NO_VALID_FILES_TO_DOWNLOAD and USER_IS_NOT_PROACTIVE_USER. Any
		// other code, an unknown code or a missing header counts as content to fetch. Callers use
		// it after evaluateResponse reported an expected answer, so the header is decoded a second
		// time and responseType keeps the same value.
		boolean success = true;
		String message = null;
		String serviceStatus = null;
		responseType = null;
		Header[] headers = response.getAllHeaders();
		for (Header header : headers) {
			if (header.getName().equals("SERVICE_STATUS")) {
				serviceStatus = response.getLastHeader(
						"SERVICE_STATUS").getValue();
			}
		}
		if (serviceStatus != null) {
			responseType = HttpConfig.responseTypes.get(serviceStatus);
			if (responseType == HttpConfig.ResponseType.NO_VALID_FILES_TO_DOWNLOAD) {
				Log.i("HttpHelper", "No valid files to download case");
				message = "No valid files to download from server";
				success = false;
			}
			if (responseType == HttpConfig.ResponseType.USER_IS_NOT_PROACTIVE_USER) {
				Log.i("HttpHelper", "User is not a proactive user");
				message = "User is not a proactive user";
				success = false;
			}
		} 
		if (message != null)
			LogUtil.logAppMessage(context.getApplicationContext(), "",
					"Sync-Networking", message, ILogManager.LogCategory.INFO);
		return success;
	}

	public DownloadResult postDiagnosticReport(DeviceInfo deviceInfo, String contentData, SyncHandler syncInterface) {

		Log.d("HttpHelper", "postDiagnosticReportSentDetails" + contentData);

		// Logs in first. The diagnostic post runs only when the login succeeded; otherwise the
		// login result is returned unchanged after the pause.
		DownloadResult authenticationResult = authenticate(deviceInfo, syncInterface);
		// postResult starts with success true, and only an error answer or an exception sets it
		// false. An expected answer from the server therefore returns success true with a null
		// error.
		DownloadResult postResult = new DownloadResult();

		if (authenticationResult.success) {

			HttpResponse response = null;
			// contentData is used as the request URL.
			HttpPost httpPost = this.createDiagnosticPostRequest(deviceInfo, contentData);
			
			try {
					response = httpClient.execute(httpPost,httpContext);

					DownloadResult result = this.evaluateResponse(response, deviceInfo, syncInterface);

					if (result.success) {
						
						postResult.success = false;
						postResult.error = result.error;
					}

				} catch (ClientProtocolException e) {
					// The SSL subclasses are caught before SSLException, and all of them before
					// IOException, because Java rejects a catch for a subclass placed after its
					// superclass. Each maps to its own SyncError, and the entity is drained in
					// finally.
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
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
					e.printStackTrace();
				} catch (UnknownHostException e) {
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
					e.printStackTrace();
				} 
				catch (IOException e) {
					postResult.success = false;
					postResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
					e.printStackTrace();
				} finally {

					try {
						if (response!=null && response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			// The outcome of the post replaces the login result as the return value.
			authenticationResult = postResult;

		} else {
			if (authenticationResult.statusCode != HttpStatus.SC_OK){
                // Do nothing
            }
		}

        try {
            // The one-second pause runs on every path, whether or not the login succeeded.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return authenticationResult;

	}

	public void notifyProcessingStep(int what, int downloadingFileNumber,
			int totalNumberOfFiles, String message)
	{
		// Works like sendProgress but also attaches the text under the Bundle key ProcessingStep.
		// arg1 and arg2 carry whatever the caller passes; upload passes a percentage and an
		// operation ordinal. Nothing is sent once the handler has been collected.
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

    public VersionCheckResult checkVersion(SyncHandler handler, boolean logoutAfterCheck){
        // Starts as version 0, name 0 and false. It is replaced only when a non-empty body parses
        // as JSON, so a failed login or any exception returns this default.
        VersionCheckResult versionInfo = new VersionCheckResult(0, "0", false);
        Log.i("HttpHelper", "checkVersion");
        Log.d("HttpHelper", "Url is: " + HttpConfig.appVersionUrl);
        // Takes the stored login info from AuthenticationManager rather than a caller argument.
        DeviceInfo deviceInfo = AuthenticationManager.getInstance(context).getLoginInfo();
        DownloadResult authResult = authenticate(deviceInfo, handler);

        // Built before the login result is checked, and it leaves currentOperation unchanged.
        HttpGet httpGet = createVersionRequest(deviceInfo);
        if (authResult.success) {

            try {
                HttpResponse httpResponse = httpClient.execute(httpGet, httpContext);

                // Reading the body here consumes the entity, so the later getContentLength refers
                // to an entity that has already been read.
                String result= EntityUtils.toString(httpResponse.getEntity());

                // Logout runs once the body has been read, which frees the client's connection,
                // whatever status the response carries.
                if(logoutAfterCheck)
                {
                    logout(deviceInfo, handler);
                }

                Log.i("HttpHelper", "result " + result);

                if(!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Missing keys fall back to 0 and the string 0. The true flag marks that the
                    // server answered with a JSON body.
                    int versionCode = jsonObject.optInt("versionCode", 0);
                    String versionName = jsonObject.optString("versionName", "0");
                    versionInfo = new VersionCheckResult(versionCode, versionName, true);
                }


                Log.i("HttpHelper", "httpResponse " + httpResponse.getEntity().getContentLength());
                // This evaluation only logs. versionInfo already holds the answer, and a non-200
                // status does not change it. A JSONException or any other failure lands in the
                // catch, which keeps the last value assigned.
                DownloadResult errorHttpResult = evaluateResponse(httpResponse, null, null);
                Log.i("HttpHelper", "errorHttpResult " + errorHttpResult);
                int status = errorHttpResult.statusCode;
                boolean isSuccess= errorHttpResult.success;

                Log.i("HttpHelper", "isSuccess = " + isSuccess);


            } catch (Exception e) {
                Log.i("HttpHelper", "Exception " + e.getMessage());
            }
        }
        return versionInfo;
    }



    public DownloadResult downloadDictionary(AddressInfo addressInfo, DeviceInfo deviceInfo, String filePath, long userId, SyncHandler handler) {
        Log.i("HttpHelper", "DOWNLOAD UPC");

        // Every download method follows the same sequence: authenticate, build the request,
        // execute with the shared context, store timestamps, evaluate, check for content, save the
        // body, then drain the entity in finally.
        DownloadResult authResult = authenticate(deviceInfo, handler);
        String message;

        DownloadResult downloadResult = new DownloadResult();

        if (authResult.success) {
            // userId is passed as the last download time. 0 requests a full dictionary; any other
            // value requests a delta from that value.
            HttpGet httpGet = createDictionaryDownloadRequest(addressInfo,userId);
            HttpResponse httpResponse = null;

            try {

                httpResponse = httpClient.execute(httpGet, httpContext);

                ISyncManager.CurrentOperationInProgress progress = ISyncManager.CurrentOperationInProgress.DOWNLOAD_DICTIONARY;
                // Timestamps are stored before the answer is evaluated, so they are kept even when
                // the server returns an error.
                updateLastSyncTimes(progress, httpResponse, deviceInfo);
                DownloadResult responseResult = evaluateResponse(httpResponse, deviceInfo, handler);

                // evaluateResponse reports an error answer as success == true
                if (responseResult.success) {
                    downloadResult.success = false;
                    downloadResult.error = responseResult.error;
                } else if (!hasContentToSync(httpResponse)) {
                    // An expected answer without content, such as NO_VALID_FILES_TO_DOWNLOAD,
                    // counts as success with nothing written.
                    downloadResult.success = true;
                } else {
                    // The body is written under filePath, with the name taken from the
                    // Content-Disposition header.
                    DownloadResult saveResult = saveDownloadedFile(filePath, httpResponse, deviceInfo, handler, progress);
                    if (saveResult.success) {
                        downloadResult.success = true;
                    } else {
                        downloadResult.success = false;
                        downloadResult.error = saveResult.error;
                    }
                }
            } catch (ClientProtocolException e) {
                // Exceptions from execute and from the header handling map to SyncErrors here.
                // Exceptions raised while writing the file are caught inside saveDownloadedFile
                // instead.
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
                e.printStackTrace();
            } catch (SSLHandshakeException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
                e.printStackTrace();
            } catch (SSLKeyException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
                e.printStackTrace();
            } catch (SSLPeerUnverifiedException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
                e.printStackTrace();
            } catch (SSLProtocolException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
                e.printStackTrace();
            } catch (SSLException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
                e.printStackTrace();
            } catch (UnknownHostException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
                e.printStackTrace();
            } catch (IOException e) {
                message = "Exception while downloading dictionary data. Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message, ILogManager.LogCategory.ERROR);
                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
                e.printStackTrace();
            } finally {
                try {
                    // Releases the connection even after saveDownloadedFile has closed the body
                    // stream. consumeContent on an entity already read has nothing more to do.
                    if (httpResponse != null && (httpResponse.getEntity() != null))
                        httpResponse.getEntity().consumeContent();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            // A statusCode of 200 or -1 keeps the plain text. Other codes are appended; for
            // example, 503 gives Authentication failed: Http Error 503.
            message = "Authentication failed";
            if (authResult.statusCode != HttpStatus.SC_OK && authResult.statusCode != -1)
                message = message + ": Http Error " + authResult.statusCode;

            LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking", message, "", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.INFO);

            // On failed authentication the authentication result itself is returned.
            downloadResult = authResult;
        }


        return downloadResult;
    }
	
	public DownloadResult downloadExclusion(DeviceInfo device, String path,
			long msgID,
			SyncHandler syncHandler) {

		Log.i("HttpHelper", "DOWNLOAD Exclusion");
		HttpResponse response = null;
		// result is reused throughout: it holds the login result, then the evaluation, then the
		// save result, and finally the method's own result.
		DownloadResult result = authenticate(device, syncHandler);
		DownloadResult downloadResult = new DownloadResult();

		if (result.success) {
			// msgID is passed as the last exclusion download time.
			HttpGet httpGet = createExclusionDownloadRequest(msgID);
			try {
				response = httpClient.execute(httpGet, httpContext);

				ISyncManager.CurrentOperationInProgress operation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION;
				updateLastSyncTimes(operation, response, device);

				result = evaluateResponse(response, device, syncHandler);
				// false here means the server gave an expected answer, so the body is saved only
				// if hasContentToSync finds content.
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
					// Any other error answer, including a 200 without a known status, fails with
					// evaluateResponse's error.
					downloadResult.success = false;
					downloadResult.error = result.error;
				}

			} catch (ClientProtocolException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.logAppMessage(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.logAppMessage(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
				e.printStackTrace();
			} catch (SSLHandshakeException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.logAppMessage(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
				e.printStackTrace();
			} catch (SSLKeyException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.logAppMessage(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
				e.printStackTrace();
			} catch (SSLPeerUnverifiedException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.logAppMessage(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
				e.printStackTrace();
			} catch (SSLProtocolException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.logAppMessage(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (SSLException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.logAppMessage(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
				e.printStackTrace();
			} catch (UnknownHostException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.logAppMessage(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				String message = "Exception while downloading exclusion data. Exception:"
						+ e.getMessage();
				String messageDescription = ""; 
				LogUtil.logAppMessage(context.getApplicationContext(), messageDescription, "Sync-Networking",
						message, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
				e.printStackTrace();
			} finally {
				try {
					if (response != null && response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			result = downloadResult;
		} else {
			// A failed login with status 200 or -1 logs the plain text. Any other code is
			// appended, e.g. Authentication failed: Http Error 500. The login result is returned
			// as it is.
			if (result.statusCode == 200 || result.statusCode == -1) {
				LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking",
						"Authentication failed", "",
						LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L,
						LogUtil.TRANSMISSION_STATUS.FAIL,
						ILogManager.LogCategory.ERROR);
			} else {
				LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking",
						"Authentication failed: Http Error "
								+ result.statusCode, "",
						LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L,
						LogUtil.TRANSMISSION_STATUS.FAIL,
						ILogManager.LogCategory.ERROR);
			}
		}
		return result;
	}
	
	public DownloadResult downloadHelp(AddressInfo addressInfo,
			DeviceInfo targetDevice, String downloadPath, long now,
			SyncHandler synchHandler) {
		Log.i("HttpHelper", "DOWNLOAD HELP");
		// result first holds the login result. After a successful login it is replaced by
		// resourceListResult on the paths that do not return early.
		DownloadResult result = authenticate(targetDevice, synchHandler);
		DownloadResult resourceListResult = new DownloadResult();
		HttpResponse response = null;
		if (result.success) {
			// now is sent as last_download_time; 0 leaves the value empty and marks a full sync.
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
							// These returns inside the try still run the finally block, which
							// drains the entity after the file has been written.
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
						// An error answer returns success false with evaluateResponse's error.
						resourceListResult.success = false;
						resourceListResult.error = evaluationResult.error;
					}
			} catch (ClientProtocolException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.HTTP_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.CONNECTION_TIMED_OUT;
				e.printStackTrace();
			} catch (SSLHandshakeException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_HANDSHAKE_ERROR;
				e.printStackTrace();
			} catch(SSLKeyException e){
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_KEY_ERROR;
				e.printStackTrace();
			} catch(SSLPeerUnverifiedException e){
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_PEER_VERIFICATION_ERROR;
				e.printStackTrace();
			} catch(SSLProtocolException e){
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_PROTOCOL_ERROR;
				e.printStackTrace();
			} catch (SSLException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
				e.printStackTrace();
			} catch (UnknownHostException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
				resourceListResult.success = false;
				resourceListResult.error = SyncError.UNKNOWN_HOST_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				String errorMessage = "Exception while downloading help data. Exception:" + e.getMessage(); 
				LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",errorMessage,LogCategory.ERROR);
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
			// Reached only from the catch blocks and the error-answer branch, since the other
			// paths return early.
			result = resourceListResult;

		} else {
			String logMessage = "Authentication failed";
			if (result.statusCode != 200 && result.statusCode != -1)// 200 status code for success
				logMessage = logMessage + ": Http Error " + result.statusCode;
			// Unlike downloadExclusion and downloadTask, this failure is logged at INFO.
			LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking", logMessage,"", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L,
						LogUtil.TRANSMISSION_STATUS.FAIL, LogCategory.INFO);
		}
		return result;
	}

    public DownloadResult downloadIllustration(AddressInfo server, final DeviceInfo device,
                                               String path, long imageId, SyncHandler downloadHandler) {
        Log.i("HttpHelper", "DOWNLOAD Illustration");
        // Same flow as downloadDictionary, using createIllustrationDownloadRequest. imageId is
        // sent as last_download_time, so 0 marks a full download.
        DownloadResult authenticationResult = authenticate(device, downloadHandler);
        DownloadResult downloadResult = new DownloadResult();
        if (authenticationResult.success) {
            HttpResponse httpResponse = null;
            HttpGet httpGet = createIllustrationDownloadRequest(server, imageId);
            try {
                httpResponse = httpClient.execute(httpGet, httpContext);

                ISyncManager.CurrentOperationInProgress progress = ISyncManager.CurrentOperationInProgress.DOWNLOAD_ILLUSTRATION;
                updateLastSyncTimes(progress, httpResponse, device);
                DownloadResult responseResult = evaluateResponse(httpResponse, device, downloadHandler);

                // false here means an expected answer. The body is saved only when
                // hasContentToSync finds content; otherwise the call succeeds with nothing
                // written.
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
                        downloadResult.success = true;
                    }
                } else {
                    downloadResult.success = false;
                    downloadResult.error = responseResult.error;
                }

            } catch (ClientProtocolException e) {

                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
                e.printStackTrace();
            } catch (SSLHandshakeException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
                e.printStackTrace();
            } catch (SSLKeyException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
                e.printStackTrace();
            } catch (SSLPeerUnverifiedException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
                e.printStackTrace();
            } catch (SSLProtocolException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
                e.printStackTrace();
            } catch (SSLException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
                e.printStackTrace();
            } catch (UnknownHostException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
                e.printStackTrace();
            } catch (IOException e) {
                String logError = "Exception while downloading help data. Exception:"
                        + e.getMessage();

                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", logError,
                        ILogManager.LogCategory.ERROR);

                downloadResult.success = false;
                downloadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;

                e.printStackTrace();
            } finally {
                try {
                    if (httpResponse != null && httpResponse.getEntity() != null) {
                        httpResponse.getEntity().consumeContent();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            // The download result replaces the login result as the return value.
            authenticationResult = downloadResult;
        } else {
            // Both branches log at INFO; only the message text differs.
            if (authenticationResult.statusCode == 200
                    || authenticationResult.statusCode == -1) {
                LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking",
                        "Authentication failed", "", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0,
                        LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.INFO);
            } else {
                LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking",
                        "Authentication failed: Http Error " + authenticationResult.statusCode, "", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0,
                        LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.INFO);
            }
        }
        return authenticationResult;
    }
	
	public DownloadResult downloadTask(AddressInfo peer, DeviceInfo peerInfo, String destinationFilePath, long taskSize, long dpDataSizeOffset, 
			long dpDataSizeToSend, long count, SyncHandler syncHandler) {
		Log.i("HttpHelper", "DOWNLOAD TASK");

		DownloadResult authenticationResult = authenticate(peerInfo, syncHandler);
		DownloadResult downloadResult = new DownloadResult();
		if (authenticationResult.success) {
			HttpResponse httpResponse = null;
					
			try {
				// The four numbers fill the task query in order: taskSize as last_download_time,
				// dpDataSizeOffset as last_taskmaster_download_time, dpDataSizeToSend as
				// last_empinfo_download_time and count as last_emp_cre_download_time.
				HttpGet httpGet = createTaskDownloadRequest(peer, taskSize, dpDataSizeOffset, dpDataSizeToSend, count);
				httpResponse = httpClient.execute(httpGet, httpContext);
				ISyncManager.CurrentOperationInProgress operation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK;
				// DOWNLOAD_TASK is the only operation that stores the task-master, employee-info
				// and credential timestamps.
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
						downloadResult.success = true;
					}
				} else {					
					downloadResult.success = false;
					downloadResult.error = downloadTaskResponseResult.error;
				}

				// The try and every catch return, so the final return is reached only after a
				// failed login. The finally block still drains the entity before each of these
				// returns completes.
				return downloadResult;
								
			} catch (ClientProtocolException cpe) {
				String strWarnMsg = "Exception while downloading task data. Exception:" + cpe.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
				cpe.printStackTrace();
				return downloadResult;
			} catch (ConnectTimeoutException timeoutException) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + timeoutException.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
				timeoutException.printStackTrace();
				return downloadResult;
			} catch (SSLHandshakeException sslhe) {
				String strWarnMsg = "Exception while downloading task data. Exception:" + sslhe.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
				sslhe.printStackTrace();
				return downloadResult;
			} catch (SSLKeyException sslKe) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + sslKe.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
				sslKe.printStackTrace();
				return downloadResult;
			} catch (SSLPeerUnverifiedException sslPuve) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + sslPuve.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
				sslPuve.printStackTrace();
				return downloadResult;
			} catch (SSLProtocolException sslPe) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + sslPe.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
				sslPe.printStackTrace();
				return downloadResult;
			} catch (SSLException ssle) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + ssle.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
				ssle.printStackTrace();
				return downloadResult;
			} catch (UnknownHostException uhe) {
				String strWarnMsg = "Exception while downloading task data. Exception:" + uhe.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
				uhe.printStackTrace();
				return downloadResult;
			} catch (IOException e) {				
				String strWarnMsg = "Exception while downloading task data. Exception:" + e.getMessage();
				LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", strWarnMsg, ILogManager.LogCategory.ERROR);				
				downloadResult.success = false;
				downloadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
				e.printStackTrace();
				return downloadResult;
			} finally {
				// Always consume the HttpEntity to free up resources
				try {
					if (httpResponse != null && httpResponse.getEntity() != null) {
						httpResponse.getEntity().consumeContent();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Same status rule as the other methods, but this failure is logged at ERROR.
			int errorCode = authenticationResult.statusCode;
			String strErrorMsg = "Authentication failed";
			if ((errorCode != 200) && (errorCode != -1) ) {
				strErrorMsg = strErrorMsg + ": Http Error " + authenticationResult.statusCode;
			}
			LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking", strErrorMsg, "", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		}
		return authenticationResult;
	}
	
	public DownloadResult checkInternetConnectivity(DeviceInfo wifiConnectionInfo, String urlString, SyncHandler syncHandler) {
		Log.d("HttpHelper", "doInternetConnectivityCheck");
		FileLogger fl = new FileLogger();
		// Reports 25 before the check starts and 101 when it ends, both tagged with the
		// WIFI_CONNECTIVITY_CHECK ordinal.
		sendProgress(4, 25, ISyncManager.CurrentOperationInProgress.WIFI_CONNECTIVITY_CHECK.ordinal());
		System.currentTimeMillis();
		DownloadResult connectivityCheckResult = new DownloadResult();
		try {
			fl.writeLog("doInternetConnectivityCheck urlString : " + urlString);
			// Uses a plain HttpURLConnection instead of httpClient, so no session cookie is sent
			// and the client's 60-second timeouts do not apply.
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "test");
			conn.setRequestProperty("Connection", "close");
			// 15000 ms is a 15-second limit on establishing the connection and on each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();

			// getResponseCode reads the status line. The connection is closed right away because
			// only the code matters.
			int responseCode = conn.getResponseCode();
			conn.disconnect();
			fl.writeLog("doInternetConnectivityCheck ResponseCode : " + responseCode);
			// Any code from 200 to 399 counts as reachable. A 302 passes, while a 404 or 503 fails
			// with WIFI_CONNECTIVITY_NOT_EXISTS.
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
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
			cpe.printStackTrace();
		} catch (ConnectTimeoutException timeoutException) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + timeoutException.getMessage();
			fl.writeLog("ConnectTimeoutException MODULE_NAME : " + strWarnMsg);	
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
			timeoutException.printStackTrace();
		} catch (SSLHandshakeException sslhe) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + sslhe.getMessage();
			fl.writeLog("SSLHandshakeException MODULE_NAME : " + strWarnMsg);	
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
			sslhe.printStackTrace();
		} catch (SSLKeyException sslKe) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + sslKe.getMessage();
			fl.writeLog("SSLKeyException MODULE_NAME : " + strWarnMsg);	
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
			sslKe.printStackTrace();
		} catch (SSLPeerUnverifiedException sslPuve) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + sslPuve.getMessage();
			fl.writeLog("SSLPeerUnverifiedException MODULE_NAME : " + strWarnMsg);	
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
			sslPuve.printStackTrace();
		} catch (SSLProtocolException sslPe) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + sslPe.getMessage();
			fl.writeLog("SSLProtocolException MODULE_NAME : " + strWarnMsg);	
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
			sslPe.printStackTrace();
		} catch (SSLException ssle) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + ssle.getMessage();
			fl.writeLog("SSLException MODULE_NAME : " + strWarnMsg);	
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
			ssle.printStackTrace();
		} catch (UnknownHostException uhe) {
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + uhe.getMessage();
			fl.writeLog("UnknownHostException MODULE_NAME : " + strWarnMsg);	
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
			uhe.printStackTrace();
		} catch (IOException e) {
			// A connect or read timeout from HttpURLConnection arrives as SocketTimeoutException
			// and ends here, as does a MalformedURLException. Both give NETWORK_CONNECTION_LOST
			// rather than CONNECTION_TIMED_OUT.
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + e.getMessage();
			fl.writeLog("IOException MODULE_NAME : " + strWarnMsg);	
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
					strWarnMsg, ILogManager.LogCategory.ERROR);
			connectivityCheckResult.success = false;
			connectivityCheckResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
			e.printStackTrace();
		} catch (Exception e) {
			// Anything else, such as a ClassCastException for a URL whose connection is not HTTP,
			// is also reported as NETWORK_CONNECTION_LOST.
			String strWarnMsg = "Exception while Wi-Fi connectivity check " + urlString + ". Exception:" + e.getMessage();
			fl.writeLog("Exception MODULE_NAME : " + strWarnMsg);	
			LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking",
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

		sendProgress(4, 101, ISyncManager.CurrentOperationInProgress.WIFI_CONNECTIVITY_CHECK.ordinal());
		Log.d("HttpHelper", "doInternetConnectivityCheck return " + connectivityCheckResult.success);
		Log.d("HttpHelper", "doInternetConnectivityCheck error " + connectivityCheckResult.error);
		fl.writeLog("doInternetConnectivityCheck isSuccessful : " + connectivityCheckResult.success);		
		return connectivityCheckResult;
	}

	public DownloadResult logout(DeviceInfo devInfo, SyncHandler listener) {
		final String TAG = "HttpHelper";

		Log.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$ LOG OUT METHOD $$$$$$$$$$$$$$$$$$$$$$$");

		DownloadResult logoutResult = new DownloadResult();
		// The server is contacted only when the last login succeeded. Either way the method
		// returns success true, and error is set only when the server gave an error answer.
		if (authSucceeded) {
			Log.e(TAG, "Calling logout since auth succeeded");
			currentOperation = ISyncManager.CurrentOperationInProgress.LOGOUT;
			// Posts with no body; the session is identified only by the cookie in httpContext.
			HttpPost httpPost = new HttpPost(HttpConfig.logoutUrl);
			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpPost.addHeader("Connection", "keep-alive");
			httpPost.addHeader("Accept", "text/html");

			try {
				HttpResponse post_response = null;
				post_response = httpClient.execute(httpPost, httpContext);

				DownloadResult downloadResult = evaluateResponse(post_response, devInfo, listener);

				// false means the server gave an expected answer, which is taken as a completed
				// logout.
				if (downloadResult.success == false) {

					LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking","Logged out of the server session",ILogManager.LogCategory.INFO);
				} else {

					LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking","Failed to logout of the server session",ILogManager.LogCategory.WARNING);

					logoutResult.error = downloadResult.error;
				}
				if (post_response.getEntity() != null) {
					post_response.getEntity().consumeContent();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException io) {
				io.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared whatever the outcome, so the next authenticate logs in again even if a
			// cookie is still in the store.
			authSucceeded = false;
		} else {
			Log.e(TAG, "Not calling logout since auth failed");
		}
		logoutResult.success = true;
		return logoutResult;
	}

	public DownloadResult upload(DeviceInfo devInfo, String rootPath,SyncHandler listener) {

		String serverFilePath = null;
		int totalPackets = 0;

		Log.i("HttpHelper", "UPLOAD");

		// Collecting runs before the login, so even a failed login leaves the files queued in
		// headers.
		collectFiles(rootPath);
		int progress;
		int packetCount = 0;
		// totalPackets counts every entry, including ones sent in an earlier call, so progress is
		// a share of the whole list.
		totalPackets = headers.size();
		// authenticate.
		DownloadResult authResult = authenticate(devInfo, listener);
		// Starts with success true. Any failed file sets it false, and a later success does not
		// reset it; error holds the most recent failure.
		DownloadResult uploadResult = new DownloadResult();

		if(authResult.success) {
			for (Header2 h : headers) {

				// packetCount rises for skipped entries too. With four entries, the third gives
				// progress 3 * 100 / 4 = 75. With no entries the loop never runs, so no division
				// by zero occurs.
				packetCount++;
				if (h.enabled == false) {
					serverFilePath = h.getFilePath();
					HttpResponse push_response = null;

					HttpPost httpPost = createUploadRequest(serverFilePath);
					// A request that could not be built marks the whole upload failed without an
					// error code, and the loop goes on.
					if (httpPost == null) {
						uploadResult.success = false;
						continue;
					}

					try {


						push_response = httpClient.execute(httpPost, httpContext);
						DownloadResult downloadResult = evaluateResponse(push_response, devInfo, listener);
						// true means the server rejected the file. The file stays on disk and
						// enabled stays false, so a later upload call sends it again.
						if (downloadResult.success == true) {

							Log.i("HttpHelper", "File" + h.getFileName()
									+ " didn't get transmitted");
							File file = new File(serverFilePath);
							String deviceStatus = "File" + h.getFileName() + " didn't get transmitted";
							if (file.exists()) {
								//send error log

								LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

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

							// Marked as sent before the progress message and the deletion, so a
							// later call on this helper skips it.
							h.setEnabled(true);
							progress = (packetCount * 100) / totalPackets;

							sendProgress(4, progress,ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal());

							String deviceStatus = "File " + h.getFileName() + " transmitted";
							File file = new File(serverFilePath);
							if (file.exists()) {

								LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.INFO);
								file.delete();

							}
						}
					} catch (ClientProtocolException e) {
						// An exception fails only this file, and the loop continues with the next
						// one. Only a SESSION_TIMEOUT answer stops the loop early.
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						String deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
						e.printStackTrace();
					} catch (SSLHandshakeException e) {

						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
						e.printStackTrace();
					} catch (SSLKeyException e) {
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_KEY_ERROR;
						e.printStackTrace();
					} catch (SSLPeerUnverifiedException e) {
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
						e.printStackTrace();
					} catch (SSLProtocolException e) {
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
						e.printStackTrace();
					} catch (SSLException e) {
						String	deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
						e.printStackTrace();
					} catch (UnknownHostException e) { // SERVER NOT REACHABLE
						String deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);

						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
						e.printStackTrace();
					} catch (IOException e) {
						String deviceStatus = "Exception while uploading"
								+ h.getFileName() + ". Exception:"
								+ e.getMessage();

						LogUtil.logAppMessage(context.getApplicationContext(),"","Sync-Networking",	deviceStatus,ILogManager.LogCategory.ERROR);


						uploadResult.success = false;
						uploadResult.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
						e.printStackTrace();
					} finally {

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
			// 200 or -1 keeps the plain text; other codes are appended to the message.
			if (sc == 200 || sc == -1) {
				er = "Authentication failed";
			} else {
				er = "Authentication failed: Http Error " + authResult.statusCode;
			}

			LogUtil.logSyncEvent(context.getApplicationContext(),null,"Sync-Networking",	er,"",LogUtil.TRANSMISSION_TYPE.UPLOAD,0,0L,LogUtil.TRANSMISSION_STATUS.FAIL,ILogManager.LogCategory.INFO);

            // The login result is returned after the same one-second pause and final progress
            // message.
            uploadResult = authResult;
        }

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 101 is sent after the pause on every path, including a failed login.
		progress = 101;
		sendProgress(4, progress,
				ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal());
		return uploadResult;
	}

    public DownloadResult upload(DeviceInfo deviceInfo, String fileName, SyncHandler syncHandler, int attemptsCount,int fileNameCount,String getImageType,String taskType) {
        Log.i(TAG,"image/log UPLOAD");
        // Only the login's success flag is kept. On a failed login nothing is sent, and only a
        // failed UPLOAD sync event is logged.
        boolean authSucess = authenticate(deviceInfo, syncHandler).success;


        DownloadResult result = new DownloadResult();
        if (!authSucess) {
                LogUtil.logSyncEvent(context.getApplicationContext(), null,
                        "Sync-Networking", "Authentication failed", "",
                        LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L,
                        LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.INFO);

        } else {
            Log.d(TAG, "UPLOAD path name"+ fileName);
            HttpPost httpPostRequest = null;

            Log.d(TAG, "HTTPHelper:filepath name which is passed for upload "+ fileName);
            Log.d(TAG, "HTTPHelper:tasktype name which is passed for upload "+ taskType);
            Log.d(TAG, "HTTPHelper:imageType name which is passed for upload "+ getImageType);

                // getImageType fills the fileType part, and taskType fills the uploadSource part.
                httpPostRequest = createNewItemImagesUploadRequest(
                        fileName, getImageType,taskType);

            // A request that could not be built returns null instead of a DownloadResult and skips
            // the final pause.
            if (httpPostRequest == null) {
                Log.d(TAG, "httpPostRequest is null");
                return null;
            }
            String message;
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(httpPostRequest, httpContext);

                DownloadResult responseResult = evaluateResponse(httpResponse, deviceInfo, syncHandler);
                // true means the server rejected the file. On either path this method leaves the
                // file on disk.
                if (responseResult.success) {
                    Log.i(TAG, "File" + fileName + " didn't get transmitted");
                    File file = new File(fileName);
                    message = "File" + fileName + " didn't get transmitted";
                    if (file.exists()) {
                        LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                                ILogManager.LogCategory.ERROR);
                    }
                    result.success = false;
                    result.error = responseResult.error;
                } else {
                    Log.i(TAG, "File " + fileName + " transmitted successfully");
                    // Uploads of type log send no progress. Others report attemptsCount * 100 /
                    // fileNameCount, e.g. 2 of 5 gives 40, with text from
                    // StringIds.uploadProgress. A fileNameCount of 0 throws ArithmeticException,
                    // which the final catch maps to SYNC_PROCESSING_FAILED.
                    if(!(getImageType.equalsIgnoreCase("log"))){
                    String messageOperationStep = context.getResources().getString(StringIds.uploadProgress, attemptsCount, fileNameCount);
                    notifyProcessingStep(4,
                            ((attemptsCount * 100) / fileNameCount),
                            ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), messageOperationStep);}
                    Log.i(TAG, "statusFromServer "
                            + httpResponse.getStatusLine().toString());
                }
            } catch (ClientProtocolException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.HTTP_PROTOCOL_ERROR;
                exception.printStackTrace();
            } catch (ConnectTimeoutException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.CONNECTION_TIMED_OUT;
                exception.printStackTrace();
            } catch (SSLHandshakeException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_HANDSHAKE_ERROR;
                exception.printStackTrace();
            } catch (SSLKeyException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_KEY_ERROR;
                exception.printStackTrace();
            } catch (SSLPeerUnverifiedException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_PEER_VERIFICATION_ERROR;
                exception.printStackTrace();
            } catch (SSLProtocolException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_PROTOCOL_ERROR;
                exception.printStackTrace();
            } catch (SSLException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SSL_CONNECTION_TIME_OUT_ERROR;
                exception.printStackTrace();
            } catch (UnknownHostException e) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + e.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.UNKNOWN_HOST_ERROR;
                e.printStackTrace();
            } catch (IOException exception) {
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.NETWORK_CONNECTION_LOST;
                exception.printStackTrace();
            } catch (Exception exception) {
                // Catches anything else from the block, including runtime exceptions from the
                // progress step, as SYNC_PROCESSING_FAILED.
                message = "Exception while uploading" + fileName
                        + ". Exception:" + exception.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync-Networking", message,
                        ILogManager.LogCategory.ERROR);
                result.success = false;
                result.error = ISyncManager.SyncError.SYNC_PROCESSING_FAILED;
                exception.printStackTrace();
            } finally {
                try {
                    if (httpResponse != null && httpResponse.getEntity() != null) {
                        httpResponse.getEntity().consumeContent();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        try {
            Thread.sleep(1000);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        return result;
    }

	public DownloadResult getUserMessageDetails(DeviceInfo stat, String serverUrl, long msgId, SyncHandler syncHandler) {
		Log.d(TAG, "getUserMessageDetails");

		/**
		 * Step 1 : Authenticate
		 */
		DownloadResult authenticationResult = authenticate(stat, syncHandler);
		// A failed login returns the login result directly and never reaches the request builder.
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
			try {
				httpResponse = httpClient.execute(httpPostRequest, httpContext);

				// The body is read in full before the status is evaluated. Messages are therefore
				// parsed even from an answer that evaluateResponse later reports as an error.
				String result = EntityUtils.toString(httpResponse.getEntity());

				Log.d(TAG, "result " + result);
				Object resultType = null;
				JSONObject resultObject = null;
				JSONArray resultArray = null;

				if (!TextUtils.isEmpty(result)) {
					try {
						// The first character picks the parser: [ for an array and { for an
						// object. Any other start leaves resultType null, and nothing is parsed.
						String firstCharacter = String.valueOf(result.charAt(0));

						if (firstCharacter.equalsIgnoreCase("[")) {
							Log.d(TAG, "ITS JSON ARRAY");

							resultArray = new JSONArray(result);
							// Tokenising the serialized value again yields an object of the same
							// JSON type, which the instanceof checks below rely on.
							resultType = new JSONTokener(resultArray.toString()).nextValue();
						} else if (firstCharacter.equalsIgnoreCase("{")) {
							Log.d(TAG, "ITS JSON OBJECT");
							resultObject = new JSONObject(result);
							resultType = new JSONTokener(resultObject.toString()).nextValue();
						}

						Log.d(TAG, "Type is: " + resultType);
						if (resultType != null) {
							// Grouped as (an object with a non-null Error) or (a body mentioning
							// No New Messages). Either case stores nothing.
							if (resultType instanceof JSONObject && !resultObject.isNull("Error") || result.contains("No New Messages")) {
								Log.d(TAG, "OBJECT CONTAINS ERROR TAG: " + resultObject.isNull("Error"));
								if (result.contains("No New Messages")) {
									Log.d(TAG, "No New Messages");
								}
							} else {
								Log.d(TAG, "OBJECT CONTAINS MESSAGE TAG");
								JSONArray userMessagesArray = null;
								// A single object is wrapped in a one-element array, so
								// MessageSyncHandler always receives an array.
								if (resultType instanceof JSONObject) {
									userMessagesArray = new JSONArray().put(resultObject);
									Log.d(TAG, "ITS A JSON OBJECT" + userMessagesArray.toString());
								} else if (resultType instanceof JSONArray) {
									userMessagesArray = resultArray;
									Log.d(TAG, "ITS A JSON ARRAY");
								}

								// An empty array is skipped; otherwise
								// MessageSyncHandler.parseResponse receives the array with its
								// flag set to true.
								if (userMessagesArray.length() >= 1) {
									MessageSyncHandler userMessageSyncHandler = new MessageSyncHandler(context);
									userMessageSyncHandler.parseResponse(userMessagesArray, true);
								}
							}

						}
					} catch (JSONException err) {
						// Parsing problems of every kind, including Errors, are only printed. They
						// do not change the result, and the status check below still runs.
						err.printStackTrace();
					} catch (Exception err) {
						err.printStackTrace();
					} catch (Throwable err) {
						err.printStackTrace();
					}
				}

				Log.i(TAG, "httpResponse " + httpResponse.getEntity().getContentLength());
				/**
				 * Check if httpResponse has error.
				 */
				DownloadResult errorHttpResult = evaluateResponse(httpResponse, stat, syncHandler);
				Log.d(TAG, "errorHttpResult: " + errorHttpResult.success);
				// true means an error answer, which fails the download with evaluateResponse's
				// error.
				if (errorHttpResult.success) {
					downloadResult.success = false;
					downloadResult.error = errorHttpResult.error;
					return downloadResult;
				} else {
					Log.d(TAG, "errorHttpResult: " + errorHttpResult.success);
					// downloadResult starts with success true, so it is true here whether or not
					// hasContentToSync finds content.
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
			// 200 or -1 keeps the plain text. Other codes replace it with the Http Error form,
			// e.g. Authentication failed: Http Error 401.
			if (authenticationResult.statusCode != 200 && authenticationResult.statusCode != -1) {
				message =  "Authentication failed: Http Error " + authenticationResult.statusCode;
			}
			LogUtil.logSyncEvent(context.getApplicationContext(), null, "Sync-Networking", message,
					"", LogUtil.TRANSMISSION_TYPE.DOWNLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL,
					ILogManager.LogCategory.ERROR);
			return authenticationResult;
		}
		return downloadResult;
	}

}

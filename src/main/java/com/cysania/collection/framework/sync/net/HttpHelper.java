package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import app.device.FileChecks;
import app.device.WeekCalendar;
import app.messaging.DeviceInfo;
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
     * The defaults describe success. saveDownloadedFile overwrites success and error, while
     * statusCode stays -1 there.
     */
    public static class DownloadResult {
        public boolean success = true;
        public ISyncManager.SyncError error = null;
        public int statusCode = -1;
    }

    /**
     * One entry per file to sync, holding its bare name and its absolute path.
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
    private DefaultHttpClient httpClient = null;
    private BasicHttpContext httpContext = null;
    private BasicCookieStore cookieStore = null;
    private List<Header2> headers = null;
    private boolean authSucceeded = false;
    private ISyncManager.SyncError lastError = null;
    private HttpConfig.ResponseType responseType = null;
    private Context context = null;
    private final int bufferSize = 2048;
    private WeakReference<SyncHandler> listener = null;
    private ISyncManager.SyncType syncType = ISyncManager.SyncType.SYNC_FULL;
    private ISyncManager.CurrentOperationInProgress currentOperation = null;
    private DecimalFormat decimalFormat = new DecimalFormat("##.###");
    private long lastRequestTime = 0;
    private SharedPreferences appPrefs;
    private SharedPreferences preferences;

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
        // This runs before updateProductionUrl, which may change the base URL and initialize
        // again.
        HttpConfig.initialize();

        headers = new ArrayList<Header2>();

        BasicHttpParams httpParams = new BasicHttpParams();
        // One minute applies both to opening a connection and to each wait for data while reading.
        int timeoutMilliSeconds = 60 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMilliSeconds);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMilliSeconds);

        httpClient = new DefaultHttpClient(httpParams);

        initCookieStore();

        this.listener = new WeakReference<SyncHandler>(listener);

        appPrefs = this.context.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        preferences = this.context.getSharedPreferences("Application_Status_Flags", Context.MODE_PRIVATE);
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
        // The handler is held weakly, so once it has been collected, progress messages are dropped
        // without error.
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
            HttpEntity httpEntity = post.getEntity();
            InputStream inputStream = httpEntity.getContent();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // The form body is a single line, and the mask replaces the value up to the next "&".
            // For example, "password=abc&x=1" is logged as "password=***&x=1".
            String line = bufferedReader.readLine();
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

        File root = new File(dirPath);

        if (root.isDirectory()) {
            File[] contents = root.listFiles();
            File event = null;
            for (File f : contents) {

                // The prefix test is case-sensitive against lowercase "events". A matching file is
                // held back and collected after the rest of this directory, sub-directories
                // included.
                if (!f.isDirectory() &&
                        f.getName().startsWith("EVENTS".toLowerCase(Locale.US))) {
                    // the events file is collected after all other entries of this directory
                    event = f;

                } else {
                    // collect *all* files in all directories (including sub-directories)
                    collectFiles(f.getAbsolutePath());
                }
            }

            if (event != null) {
                collectFiles(event.getAbsolutePath());
            }
        }

        // Anything that is not a directory becomes an entry, including a path that does not exist.
        // Entries are appended to headers, and nothing in this method clears it, so repeated calls
        // accumulate.
        if (!root.isDirectory()) {
            Header2 h = new Header2();
            h.setFileName(root.getName());
            h.setFilePath(root.getAbsolutePath());

            // empty crash reports are skipped
            if (h.getFileName().contains("IRI_CRASH_REPORT_")) {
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
        // optInt yields 0 when the key is missing or not a number, so such a response stores the
        // disabled value. The timestamp is written on every call, whatever the status.
        int status = jsonObject.optInt("SendDiagnosticReports");
        Log.d(TAG, "saveDiagnosticStatus: " + status);
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("PREF_KEY_SEND_DIAGNOSTIC_STATUS", status);
            editor.putLong("PREF_KEY_LAST_DIAGNOSTIC_STATUS_TIMESTAMP", System.currentTimeMillis());
            // commit writes synchronously, so both values are stored when this returns.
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
        String statusLine = response.getStatusLine().toString();
        Log.i(TAG, "$$$$$$$$$$$$$$$$$$$$$ contentlength = " + response.getEntity().getContentLength());
        long contentLength = response.getEntity().getContentLength();
        // Only a known, positive length gets saved. An unknown length (-1) or zero skips the body
        // and returns failure. Only the zero case gets the log entry further down.
        if (contentLength > 0 && response.containsHeader("Content-Disposition")) {
            // the Content-Disposition header carries the file name
            Header h = response.getLastHeader("Content-Disposition");
            String hv = h.getValue();
            String[] str1 = hv.split(";");
            for (String s : str1) {
                if (s.contains("filename")) {
                    // Takes the text after the first "=" of the segment, so "attachment;
                    // filename=data.zip" yields "data.zip". Surrounding quotes are kept as they
                    // are. When several segments mention filename the last one wins, and with none
                    // the name stays null.
                    String fn = s.split("=")[1];
                    downloadedFileName = fn;
                }
            }

            Log.i(TAG, "downloadedFileName = " + downloadedFileName);

            // create the file
            File file = new File(filesRootPath + downloadedFileName);

            long total = 0;
            try {
                downLoadedFileSize = 0;
                // The check runs before the FileOutputStream is opened, so a server-supplied name
                // like "../x" creates no file at all. The thrown IOException lands in the
                // IOException handler below, and the result reports failure with a null error.
                if (!isInsideFolder(new File(filesRootPath), file)) {
                    throw new IOException("File name outside download folder: " + downloadedFileName);
                }
                FileOutputStream localFileOutputStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(localFileOutputStream);
                int count = -1;
                total = 0;
                byte[] bytes = new byte[bufferSize];
                InputStream inputStream = response.getEntity().getContent();
                while ((count = inputStream.read(bytes)) != -1) {
                    bufferedOutputStream.write(bytes, 0, count);
                    total += count;

                    // Multiplying in long keeps large files from overflowing, and the divisor is
                    // positive because of the check above. Example: 1,024 of 4,096 bytes gives 25.
                    int unitProgress = (int) ((total * 100) / contentLength);
                    sendProgress(4, unitProgress, currentOperationInProgress.ordinal());

                }

                bufferedOutputStream.flush();
                inputStream.close();
                bufferedOutputStream.close();
                localFileOutputStream.close();
                // 100 is sent once the streams are closed, then 101 after a one-second pause. 101
                // lies outside the percentage range and always arrives as a separate message after
                // the final percentage.
                sendProgress(4, 100, currentOperationInProgress.ordinal());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendProgress(4, 101, currentOperationInProgress.ordinal());
                downLoadedFileSize = total;
                isDownloadSuccess = true;
            } catch (FileNotFoundException e) {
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
                // Timeouts and SSL failures are IOExceptions too, so their handlers above must
                // stay ahead of this one or the code does not compile. Only those two handlers set
                // an error code; every other failure returns a null error.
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
            // Sizes use binary units and the largest unit whose value is at least 1. For example,
            // 512 bytes logs "512 Bytes", 1,536 bytes logs "1.5 KB", and 3,145,728 bytes logs "3
            // MB". The format keeps at most three decimals.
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
            LogUtil.logSyncEvent(
                    context.getApplicationContext(), null, baseUrl, message,
                    statusLine, LogUtil.TRANSMISSION_TYPE.DOWNLOAD,
                    0,
                    downLoadedFileSize,
                    LogUtil.TRANSMISSION_STATUS.PASS,
                    ILogManager.LogCategory.INFO);
        } else {
            if (!isDownloadSuccess && contentLength == 0) {
                LogUtil.logAppMessage(context.getApplicationContext(), "", baseUrl,
                        "Dictionary file size from server is 0 MB",
                        ILogManager.LogCategory.ERROR);
            }
        }
        downloadResult.success = isDownloadSuccess;
        downloadResult.error = error;
        return downloadResult;
    }

    /**
     * Both paths are made canonical first, so ".." segments and symbolic links are resolved before
     * the comparison. The separator is appended to the folder so that a sibling such as
     * "/data/dl2/x" does not pass as inside "/data/dl". The folder itself does not count as
     * inside.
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
        Header[] headers = response.getAllHeaders();
        for (Header h : headers) {
            // Every header is visited, but the value read is the last one with that name. A
            // repeated header therefore stores that same last value once per occurrence. A
            // non-numeric value makes Long.valueOf throw NumberFormatException out of this method.
            if (h.getName().equals("FOLDER_LAST_MODIFIED_TIMESTAMP")) {
                Header theHeader2 = response.getLastHeader("FOLDER_LAST_MODIFIED_TIMESTAMP");
                String timeInMillis = theHeader2.getValue();
                // Keys are the header name, an underscore and the operation, matching the keys
                // listed above. Operations not named in this switch leave lastSyncTimes unchanged.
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

                    default:
                        break;
                }

            } else if (h.getName().equals("TASK_MASTER_LAST_MODIFIED_TIMESTAMP")) {
                if (currentOperationInProgress == ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK) {
                    Header theHeader2 = response.getLastHeader("TASK_MASTER_LAST_MODIFIED_TIMESTAMP");
                    String timeInMillis = theHeader2.getValue();
                    SyncHandlerThread.lastSyncTimes.put("TASK_MASTER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK,
                            Long.valueOf(timeInMillis));

                }
            } else if (h.getName().equals("EMP_INFO_LAST_MODIFIED_TIMESTAMP")) {

                if (currentOperationInProgress == ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK) {
                    Log.i(TAG, "############## updating the proc time info for employee with id " + employeeInfo.employeeId);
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

            Calendar calendar = Calendar.getInstance();
            int weekNumber = WeekCalendar.countWeeks(calendar);
            // This runs from the constructor. Below the activation week, and for any environment
            // other than "prod", the base URL is left as it is. Any exception, such as a missing
            // environment value, is swallowed so construction carries on.
            if(weekNumber >= CollectionConfigManager.getInstance(context).getProductionUrlActivationWeek()) {

                if (CollectionConfigManager.getInstance(context).getEnvironment().contentEquals("prod")) {
                    HttpConfig.baseUrl = "https://collection-sync.example/deviceSYNC/";
                    // initialize is run again after the base URL changes, because the
                    // constructor's earlier call ran before this change.
                    HttpConfig.initialize();
                }
                Log.d(TAG, "New Production URL is: " + HttpConfig.baseUrl);
            }
        }catch (Exception e){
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
        StringBuilder url = new StringBuilder();
        // The resulting URL is the version URL followed by "?platformType=Android".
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
        // The operation is recorded before the request is built; the post itself is not sent here.
        currentOperation = ISyncManager.CurrentOperationInProgress.AUTHENTICATION;
        HttpPost httppost = new HttpPost(HttpConfig.loginUrl);
        httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httppost.addHeader("Connection", "keep-alive");
        httppost.addHeader("Accept", "text/html");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("employee_id", employeeInfo.employeeId));
        nameValuePairs.add(new BasicNameValuePair("imei", employeeInfo.imei));
        nameValuePairs.add(new BasicNameValuePair("password", employeeInfo.password));
        try {
            // The body reads "employee_id=...&imei=...&password=...". UrlEncodedFormEntity is
            // repeatable, so logRequest reading its content below still leaves the body intact for
            // sending.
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

}

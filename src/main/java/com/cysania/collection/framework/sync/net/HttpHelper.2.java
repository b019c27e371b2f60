package com.cysania.collection.framework.sync.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncHandler;
import com.cysania.collection.framework.utils.LogUtil;

import app.device.DeviceUtil;
import app.messaging.AddressInfo;
import app.messaging.DeviceInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Builds the HTTP requests for each sync step and classifies the server's replies. Each create
 * method records currentOperation, and the dated downloads also record syncType. evaluateResponse
 * reads both, so the matching request must be created before its response is evaluated.
 */
public class HttpHelper {
	/**
	 * Sent as the dry_run value of every task download request. It is static, so one setting
	 * applies to all instances.
	 */
	public static int dryRun = 0;
	
	private BasicHttpContext httpContext;
	private BasicCookieStore cookieStore;
	private List<PendingRequest> pendingRequests;
	private boolean cancelled;
	private ISyncManager.SyncError lastError;
	private HttpConfig.ResponseType responseType;
	private Context context;
	private final int timeout;
	private WeakReference<SyncHandler> listener;
	private ISyncManager.SyncType syncType;
	private ISyncManager.CurrentOperationInProgress currentOperation;
	private SharedPreferences preferences;
	
	/**
	 * The defaults describe success with no error. statusCode stays -1 until evaluateResponse
	 * copies in the HTTP status.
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
	 * Posts the stored diagnostic status and timestamp as a form. If either preference is missing,
	 * it is sent as "0" because the defaults are 0 and 0L.
	 */
	private HttpPost createDiagnosticPostRequest(DeviceInfo identityInfo,
			String sendReportsUrl) {
		Log.d("HttpHelper" , "CREATE Diagnostic POST REQUEST: " + sendReportsUrl);
		currentOperation = ISyncManager.CurrentOperationInProgress.SEND_DIAGNOSTIC_REPORTS;
		
		HttpPost postRequest = new HttpPost(sendReportsUrl);
		
		String diagnosticStatus = String.valueOf(preferences.getInt("pref_diagnostic_report_sent_status", 0));
		String diagnosticSentTimestamp = String.valueOf(preferences.getLong("pref_diagnostic_report_sent_timestamp", 0L));
		
		Log.d("HttpHelper" , "diagnostic_sent_status: " + diagnosticStatus);
		Log.d("HttpHelper" , "diagnostic_sent_timestamp: " + diagnosticSentTimestamp);
		
		postRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
		postRequest.addHeader("Connection", "keep-alive");
		postRequest.addHeader("Accept", "text/html");
		
		List<NameValuePair> nameValuePairsList = new ArrayList<NameValuePair>();
		nameValuePairsList.add(new BasicNameValuePair("imei", identityInfo.imei));
		nameValuePairsList.add(new BasicNameValuePair("diagnostic_report_sent_status",diagnosticStatus));
		nameValuePairsList.add(new BasicNameValuePair("diagnostic_report_sent_timestamp",diagnosticSentTimestamp));
		
		// If this throws, the request is still returned and logged, but without a body.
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
	
	/**
	 * A last time of 0 leaves the value empty and marks SYNC_FULL. Any other value is appended and
	 * marks SYNC_DELTA. For example, 1500 gives "...&last_download_time=1500", while 0 ends the
	 * URL with "last_download_time=". market_id carries addressInfo.postalCode.
	 */
	private HttpGet createDictionaryDownloadRequest(AddressInfo addressInfo,
			long lastDictionaryDownloadTime) {
		Log.i("HttpHelper",
				"createDictionaryDownloadRequest ... lastSyncTime = "
						+ lastDictionaryDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_DICTIONARY;
		StringBuilder dictionaryDownloadUrl = new StringBuilder();
		dictionaryDownloadUrl.append(HttpConfig.dataDictionaryUrl + "?");
		dictionaryDownloadUrl
				.append("country_code=" + addressInfo.country);
		dictionaryDownloadUrl.append("&");
		dictionaryDownloadUrl
				.append("market_id=" + addressInfo.postalCode);
		dictionaryDownloadUrl.append("&");
		dictionaryDownloadUrl.append("last_download_time=");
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
	/**
	 * syncType is not set here, so the next evaluateResponse sees the value left by the previous
	 * request. A time of 0 leaves last_exclusion_download_time empty.
	 */
	private HttpGet createExclusionDownloadRequest(
			long lastExclusionDownloadTime) {
		Log.i("HttpHelper",
				"createExclusionDownloadGetRequest ... lastSyncTime = "
						+ lastExclusionDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION;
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
	
	/**
	 * Same rule as the dictionary request: 0 sends an empty last_download_time and marks
	 * SYNC_FULL, and any other value marks SYNC_DELTA.
	 */
	private HttpGet createHelpDownloadRequest(AddressInfo addressInfo,
			long lastHelpDownloadTime) {
		Log.i("HttpHelper", "createHelpDownloadRequest ... lastSyncTime = "
				+ lastHelpDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_HELP;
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
	 * HttpClient looks up cookies under the "http.cookie-store" attribute. The session-timeout
	 * branch fetches and clears the store through the same key.
	 */
	private void initCookieStore() {
		cookieStore = new BasicCookieStore();
		httpContext = new BasicHttpContext();
		httpContext.setAttribute("http.cookie-store", cookieStore);
	}
	/**
	 * Same rule as the dictionary request: 0 sends an empty last_download_time and marks
	 * SYNC_FULL, and any other value marks SYNC_DELTA.
	 */
	private HttpGet createIllustrationDownloadRequest(
			AddressInfo addressInfo, long lastIllustrationDownloadTime) {
		Log.i("HttpHelper",
				"createIllustrationDownloadRequest ... lastSyncTime = "
						+ lastIllustrationDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_ILLUSTRATION;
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
	
	
	/**
	 * Only lastTaskDownloadTime decides syncType. A zero in any of the other three leaves its
	 * value empty. area_code carries addressInfo.street and territory_code carries
	 * addressInfo.city. For example, times 10, 0, 0, 0 with dryRun 0 give
	 * "...last_download_time=10&last_taskmaster_download_time=&last_empinfo_download_time=&dry_run=0&last_emp_cre_download_time=".
	 */
	private HttpGet createTaskDownloadRequest(AddressInfo addressInfo,
			long lastTaskDownloadTime, long prevTaskMasterDownloadTime,
			long prevEmpInfoDownloadTime, long prevEmpCreDownloadTime) {
		Log.i("HttpHelper",
				"createTaskDownloadGetRequest ... lastSyncTime = "
						+ lastTaskDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK;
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
	
	/**
	 * Builds a multipart body in memory using the boundary "*****": a device_id part, then the
	 * file part. The whole file is held in memory while the request exists. Returns null if the
	 * file cannot be opened or read, and logs that as a FAIL upload transmission.
	 */
	private HttpPost createUploadRequest(String zipFileName) {
		Log.i("HttpHelper", "CREATE UPLOAD POST REQUEST");
		currentOperation = ISyncManager.CurrentOperationInProgress.UPLOAD;
		HttpPost postRequest = null;

		try {
			
			String fileName = zipFileName;
			File file = new File(fileName);
			Log.i("HttpHelper", "File being uploaded = " + file.getName());

			FileInputStream inputStream = new FileInputStream(file);

			postRequest = new HttpPost(HttpConfig.collectionUploadUrl);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			String newLine = "\r\n";

			// Each part starts with "--" plus the boundary declared in the Content-Type header
			// below. The two must stay identical or the server cannot split the parts.
			dos.writeBytes("--*****" + newLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"device_id\"");
			dos.writeBytes(newLine);
			dos.writeBytes(newLine);
			// writeBytes keeps only the low byte of each char, so the device id and file name are
			// sent correctly only if they use single-byte characters.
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

			// This CRLF ends the file content. It is followed by the closing delimiter, which
			// carries a trailing "--".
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
			String info = "Exception while creating upload request. Error: "
					+ e.getMessage();
			LogUtil.logTransmission(context.getApplicationContext(), null, "Sync-Networking", info, "",
    				LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			String info = "Exception while creating upload request. Error: "
					+ e.getMessage();
			LogUtil.logTransmission(context.getApplicationContext(), null, "Sync-Networking", info, "",
    				LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		}

		return postRequest;
	}
	
	/**
	 * Same layout as createUploadRequest, posted to itemUploadUrl. The parts appear in this order:
	 * device_id, fileType, uploadSource, file. Returns null when the file cannot be opened or
	 * read.
	 */
	private HttpPost createNewItemImagesUploadRequest(
			String zipFileName, String uploadType, String uploadSource){
		
		Log.i("HttpHelper", "CREATE UPLOAD POST REQUEST");
		currentOperation = ISyncManager.CurrentOperationInProgress.UPLOAD;
		HttpPost postRequest = null;

		try {
			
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
			LogUtil.logTransmission(context.getApplicationContext(), null, "Sync-Networking", info, "",
    				LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			String info = "Exception while creating newitem images upload request. Error: "
					+ e.getMessage();
			LogUtil.logTransmission(context.getApplicationContext(), null, "Sync-Networking", info, "",
    				LogUtil.TRANSMISSION_TYPE.UPLOAD, 0, 0L, LogUtil.TRANSMISSION_STATUS.FAIL, ILogManager.LogCategory.ERROR);
		}

		return postRequest;
	}
	
	/**
	 * Unlike the other downloads, a zero time is sent explicitly as "0", and syncType is left
	 * unchanged.
	 */
	private HttpGet createUserMessagesDownloadRequest(DeviceInfo identityInfo,
			long lastUserMessagesDownloadTime) {
		Log.d("HttpHelper",
				"createUserMessagesDownloadRequest ... lastSyncTime = "
						+ lastUserMessagesDownloadTime);
		currentOperation = ISyncManager.CurrentOperationInProgress.USER_MESSAGES_DOWNLOAD;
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
	/**
	 * Only HTTP 200 is examined further; every other status yields HTTP_ERROR. On 200 the
	 * SERVICE_STATUS header is mapped through HttpConfig.responseTypes. Callers must check error
	 * as well as success, because error statuses keep success true and set error. A 200 without
	 * the header gives success true and no error.
	 */
	private DownloadResult evaluateResponse(HttpResponse response,
			DeviceInfo identityInfo, SyncHandler handler) {
		Log.i("HttpHelper",
				"inside isErrorResponse method ---- Current operation = "
						+ currentOperation);
		String message = null;
		ISyncManager.SyncError error = null;
		boolean success = true;
		Log.e("HttpHelper",
				"@@@@@@@@@@@@@@@@@@ Server status line = "
						+ response.getStatusLine().toString());

		// Server errors
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String serviceStatus = null;
			responseType = null;
			Header[] headers = response.getAllHeaders();
			// The loop only tests presence. If SERVICE_STATUS is repeated, the value is taken from
			// the last occurrence.
			for (Header header : headers) {
				if (header.getName().equals("SERVICE_STATUS")) {
					serviceStatus = response.getLastHeader(
							"SERVICE_STATUS").getValue();
				}
			}
			if (serviceStatus != null) {
				responseType = HttpConfig.responseTypes.get(serviceStatus);

				switch (responseType) {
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
					// syncType is whatever the last create method left. On a delta sync a missing
					// directory only means nothing new (success false, no error). On a full sync
					// it is an error.
					if (syncType == ISyncManager.SyncType.SYNC_DELTA) {
						success = false;
					} else {
						error = ISyncManager.SyncError.DOWNLOAD_DIR_DOESNT_EXIST_ON_SERVER;
					}
					break;
				// Only a message is set here. success stays true and error stays null, so this is
				// logged as ERROR but reported without an error value.
				case DIRECTORY_UPLOAD_DOESNT_EXIST:
					Log.i("HttpHelper", "dir upload doesnt exist case");
					message = "Upload directory doesn't exist on server";
					break;
				case SESSION_TIMEOUT:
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
					error = ISyncManager.SyncError.AUTHENTICATION_FAILURE;
					break;
				default:
					message = "Unknown Server error occured ";
					error = ISyncManager.SyncError.SERVER_ERROR;
				}
			} else {
				message = "Response doesnt contain the STATUS header";
			}
		} else {
			message = "Http error occured with response code "
					+ response.getStatusLine().getStatusCode();
			error = ISyncManager.SyncError.HTTP_ERROR;
		}

		// Statuses that set success to false end the step quietly and are logged as INFO. Any
		// other case that produced a message is logged as ERROR.
		if(message != null) {
			if (!success) {
				LogUtil.logMessage(context.getApplicationContext(), "",
						"Sync-Networking", message, ILogManager.LogCategory.INFO);
			} else {
				LogUtil.logMessage(context.getApplicationContext(), "",
						"Sync-Networking", message, ILogManager.LogCategory.ERROR);
			}
		}
		
		DownloadResult result = new DownloadResult();
		result.success = success;
		result.error = error;
		// The status code is copied on every path, including non-200 responses.
		result.statusCode = response.getStatusLine().getStatusCode();
		return result;
	}
	
	
	/**
	 * Returns false only for NO_VALID_FILES_TO_DOWNLOAD or USER_IS_NOT_PROACTIVE_USER. A missing
	 * header or any other status returns true. The HTTP status code is not checked. responseType
	 * is reset as a side effect.
	 */
	private boolean hasContentToSync(HttpResponse response) {
		Log.i("HttpHelper", "inside isThereContentToSync method");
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
			LogUtil.logMessage(context.getApplicationContext(), "",
					"Sync-Networking", message, ILogManager.LogCategory.INFO);
		return success;
	}
	
}

/*
 * Holds the server endpoint URLs and the table that turns server reply codes into ResponseType
 * values, all as public static state. A caller first assigns baseUrl, then calls initialize(),
 * which builds each endpoint by appending a fixed path to baseUrl and fills responseTypes. Until
 * initialize() runs, every URL field and responseTypes stay null.
 */
package com.cysania.collection.framework.sync.net;

import java.util.Hashtable;

/**
 * Constants and URL strings.
 */

public class HttpConfig {

    /**
     * Paths are appended with no separator, so baseUrl needs its own trailing slash; a null base
     * still concatenates, giving strings such as "nullauthenticate/login".
     */
    public static String baseUrl = null;
    
 // URL strings.

    public static String appUpgradeUrl;

    public static String appVersionUrl;

    public static String collectionUploadUrl, diagnosticReportsUrl;

    public static String dataDictionaryUrl;

    public static String exclusionUrl;

    public static String helpFilesUrl;

    public static String illustrationFilesUrl;

    public static String itemUploadUrl;

    public static String loginUrl, forgotUserIdUrl, forgotPwdUrl;

    public static String logoutUrl;
    public static String messagesUrl, tasksUrl;
    
 // Response type of abstraction.
    public enum ResponseType {
        AUTHENTICATION_SUCCESS, AUTHENTICATION_FAILURE,

        DIRECTORY_DOWNLOAD_DOESNT_EXIST, DIRECTORY_UPLOAD_DOESNT_EXIST,

        NO_VALID_FILES_TO_DOWNLOAD,

        SERVER_ERROR, SESSION_TIMEOUT, SERVER_BLOCKING_REQUESTS, USER_IS_NOT_PROACTIVE_USER
    }

    /**
     * Keyed by the three-character code string; an unlisted code looks up as null, and Hashtable
     * throws NullPointerException for a null key.
     */
    public static Hashtable<String, ResponseType> responseTypes;

    /*
     * Once the base url's is known, initialization method will be called for creating all the urls.
     */
    public static void initialize() {
        // URLs are rebuilt on every call, so changing baseUrl and calling initialize() again
        // repoints them all.
        forgotUserIdUrl = baseUrl + "authenticate/forgotUserId";
        forgotPwdUrl = baseUrl + "authenticate/forgotPwd";
        loginUrl = baseUrl + "authenticate/login";
        collectionUploadUrl = baseUrl + "upload/collectionupload";
        dataDictionaryUrl = baseUrl + "download/datadictionary";
        itemUploadUrl = baseUrl + "upload/itemUpload";
        helpFilesUrl = baseUrl + "download/helpfiles";
        tasksUrl = baseUrl + "download/tasks";
        illustrationFilesUrl = baseUrl + "download/illustrationfiles";
        exclusionUrl = baseUrl + "download/exclusion";
        logoutUrl = baseUrl + "authenticate/logout";
        appUpgradeUrl = baseUrl + "download/appUpgrade";
        appVersionUrl = baseUrl + "download/appVersion";
        messagesUrl = baseUrl + "download/getMessages";
        diagnosticReportsUrl = baseUrl + "upload/diagnosticReports";
        // The code table is filled only on the first call; later calls keep the same map.
        if (responseTypes == null) {

            responseTypes = new Hashtable<String, ResponseType>();

            responseTypes.put("000", ResponseType.AUTHENTICATION_SUCCESS);

            responseTypes.put("111", ResponseType.AUTHENTICATION_FAILURE);

            responseTypes.put("001", ResponseType.DIRECTORY_DOWNLOAD_DOESNT_EXIST);

            responseTypes.put("002", ResponseType.DIRECTORY_UPLOAD_DOESNT_EXIST);

            responseTypes.put("003", ResponseType.NO_VALID_FILES_TO_DOWNLOAD);

            responseTypes.put("004", ResponseType.SERVER_ERROR);

            responseTypes.put("005", ResponseType.SESSION_TIMEOUT);

            responseTypes.put("006", ResponseType.SERVER_BLOCKING_REQUESTS);

            responseTypes.put("007", ResponseType.USER_IS_NOT_PROACTIVE_USER);

        }
    }
}

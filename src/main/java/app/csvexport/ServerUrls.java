/*
 * Builds the sync server endpoints once, when the class is first loaded, from the two directories
 * that StorageManager reports. Later changes to those directories are not picked up.
 */
package app.csvexport;

import app.device.StorageManager;

public class ServerUrls {

    public static final String baseUrl = StorageManager.getInstance().getSyncMgrBaseDir();
    public static final String altBaseUrl = StorageManager.getInstance().getSyncMgrDir();
    /**
     * Suffixes are appended with no separator, so baseUrl must end with one. For example, a base
     * of "h/" gives "h/upload" and "h/download/upc_full".
     */
    public static final String uploadUrl = baseUrl + "upload";
    public static final String newItemUrl = baseUrl + "IRI/Newitem";
    public static final String downloadUrl = baseUrl + "download";
    public static final String zippedFilesUrl = downloadUrl + "/zipped_files";
    public static final String upcFullUrl = downloadUrl + "/upc_full";
    public static final String upcDeltaUrl = downloadUrl + "/upc_delta";
    public static final String taskSetupUrl = downloadUrl + "/task_setup";
    public static final String exclusionUrl = downloadUrl + "/exclusion";
    public static final String helpFullUrl = downloadUrl + "/help_full";
    public static final String helpDeltaUrl = downloadUrl + "/help_delta";
    public static final String illustrationFullUrl = downloadUrl + "/illustration_full";
    public static final String illustrationDeltaUrl = downloadUrl + "/illustration_delta";
    public static final String appUpgradeUrl = downloadUrl + "/app_upgrade";
    /**
     * Only this package endpoint starts from altBaseUrl. appUrl on the next line puts the same
     * "app" suffix on baseUrl.
     */
    public static final String appPackageUrl = altBaseUrl + "app";
    public static final String appUrl = baseUrl + "app";
}

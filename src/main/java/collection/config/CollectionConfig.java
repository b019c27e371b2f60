/*
 * Declares read access to the configuration values, plus loadConfig to refill them and two setters
 * that change single values in memory. Boolean methods turn stored status numbers into flags, and
 * the Millis methods return values already converted to milliseconds.
 */
package collection.config;

public interface CollectionConfig {
    public int getFullSyncRequiredStatus();
    public String getEnvironment();
    public int getProductionUrlActivationWeek();
    /**
     * In CollectionConfigManager this resets values to defaults before reading the stored rows, so
     * earlier setter calls are overwritten.
     */
    public void loadConfig();
    public void setEnvironment(String environment);


    // Max idle time
    public int getMaxIdleTime();

    public int getMessagingFeatureStatus();

    public float getGpsUpdateFrequency();

    // Exclusion list age
    public int getExclusionListAge();

    public int getMaxInvalidLoginAttempts();

    // Database compact interval
    public int getDatabaseCompactInterval();

    // Apk version expiration week
    public int getApkVersionExpirationWeek();
    //return WEEK COUNT FREQUENCY
    public int getWeekCountFrequency();

    public boolean isDeviceNetworkTimeTaskCollectionEnabled();

    public int getGpsAcceptableRange();

    public int getDeviceNetworkTimeDifferenceThreshold();

    public int getOutletTypeValidationStatus();

    public int getDictionaryValidationStatus();

    public int getAisleBreakoutMaxCount();

    public boolean isSyncDbIntegralCheckRequired();

    // Image upload product count
    public int getImageUploadProductCount();

    // Admin time
    public int getAdminTime();

    /**
     * Never below 1 in CollectionConfigManager.
     */
    public int getTaSaveInterval();

    /**
     * CollectionConfigManager returns the stored limit multiplied by 60.
     */
    public int getTravelTimeLimit();

    public void setMaxIdleTime(int maxIdleTime);

    // Current APK version
    public int getCurrentApkVersion();

    public int getInternalApkCheckExpirationWeek();

    public long getLoginSessionExpiryFrequency();

    public long getIdleTimeCountdownMillis();

    public long getSyncFrequencyMillis();

    /**
     * Weeks between two database compactions.
     */
    public int getDbCompactWeekFrequency();

    public boolean shouldSkipStartup();
}

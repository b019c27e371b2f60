/*
 * Plain mutable holder with no logic, validation or defaults of its own: each field starts at
 * Java's zero value (0, 0f, 0L or null) until something assigns it.
 */
package collection.config;

/**
 * The settings CollectionConfigManager holds; defaults are set there and overlaid by the
 * collection_configuration rows.
 */
public class ConfigValues {
    public int syncFrequency;
    public int taSaveInterval;
    public int maxIdleTime;
    public int idleTimeCountdown;
    public int maxInvalidLoginAttempts;
    public int adminTime;
    public int travelTimeLimit;
    public int imageUploadProductCount;
    public int databaseCompactInterval;
    public int exclusionListAge;
    public int apkVersionExpirationWeek;
    public int currentApkVersion;
    public int gpsAcceptableRange;
    /**
     * The only float field, so a fractional value set here is kept.
     */
    public float gpsUpdateFrequency;
    public int fullSyncRequiredStatus;
    public int weekCountFrequency;
    public int dictionaryValidationStatus;
    public int outletTypeValidationStatus;
    public int messagingFeatureStatus;
    public int aisleBreakoutMaxCount;
    public int internalApkCheckExpirationWeek;
    /**
     * Held as a long, unlike the int fields, so values beyond the int range fit.
     */
    public long loginSessionExpiryFrequency;
    public int syncDbIntegralCheckRequired;
    public int dbMntFrequency;
    public int deviceNetworkTimeDifferenceThreshold;
    public int deviceNetworkTimeTaskCollectionStatus;
    /**
     * Null until assigned, as is environment.
     */
    public String productionUrl;
    public int productionUrlActivationWeek;
    public String environment;
}

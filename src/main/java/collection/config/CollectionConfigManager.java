/*
 * Keeps one process-wide set of configuration values. They are first filled with built-in
 * defaults, then overridden by name/value rows read from CollectionConfigProvider's content URI.
 * The first getInstance call creates the single instance and loads it. loadConfig can be called
 * again to reapply the defaults and reread the rows. Most getters return the stored field; a few
 * convert units or turn a 1/0 status into a boolean. The two setters change a value only until the
 * next load.
 */
package collection.config;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cysania.collection.framework.config.CollectionConfigProvider;

/**
 * The constructor is private, so getInstance is the only way to obtain an instance.
 */
public class CollectionConfigManager implements CollectionConfig {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile CollectionConfigManager instance = null;

    /**
     * Holds the application context rather than the caller's, and stays null when the first
     * getInstance call passes null.
     */
    private Context context = null;
    /**
     * Holds every value: setDefaults and loadConfig write its fields, and the getters read them.
     */
    private ConfigValues config;

    private CollectionConfigManager(Context context) {
        config = new ConfigValues();
        // With a null context nothing is loaded, not even defaults. The fields keep ConfigValues'
        // own initial values until loadConfig is called.
        if (context != null) {
            this.context = context.getApplicationContext();
            loadConfig();
        }
    }

    public static CollectionConfig getInstance(Context context) {
        // The unlocked check skips locking once the instance exists. The locked check stops two
        // threads that both saw null from each building an instance. Only the first call's context
        // is used.
        if (instance == null) {
            synchronized (CollectionConfigManager.class) {
                if (instance == null) {
                    instance = new CollectionConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Values used wherever no provider row overrides them; loadConfig always runs this first.
     */
    private void setDefaults() {
        config.syncFrequency = 24;
        config.taSaveInterval = 1;
        config.maxIdleTime = 15;
        config.idleTimeCountdown = 10;
        config.maxInvalidLoginAttempts = 3;
        config.adminTime = 60;
        config.travelTimeLimit = 180;
        config.imageUploadProductCount = 5;
        config.databaseCompactInterval = 5;
        config.exclusionListAge = 0;
        config.apkVersionExpirationWeek = 0;
        config.currentApkVersion = 0;
        config.gpsAcceptableRange = 100;
        config.fullSyncRequiredStatus = 0;
        config.weekCountFrequency = 3;
        config.dictionaryValidationStatus = 1;
        config.outletTypeValidationStatus = 0;
        config.messagingFeatureStatus = 0;
        config.aisleBreakoutMaxCount = 10;
        config.internalApkCheckExpirationWeek = 9999;
        config.loginSessionExpiryFrequency = 5;
        config.syncDbIntegralCheckRequired = 1;
        config.dbMntFrequency = 3;
        config.deviceNetworkTimeDifferenceThreshold = 121;
        config.deviceNetworkTimeTaskCollectionStatus = 0;

        config.productionUrl = "https://sync.example/deviceSYNC/";
        config.productionUrlActivationWeek = 9999;
        // No provider row sets environment, so every load resets it to prod.
        config.environment = "prod";
    }

    @Override
    public int getFullSyncRequiredStatus() {
        return config.fullSyncRequiredStatus;
    }

    @Override
    public String getEnvironment() {
        return config.environment;
    }

    @Override
    public int getProductionUrlActivationWeek() {
        return config.productionUrlActivationWeek;
    }

    @Override
    public void loadConfig() {
        // Setting default values first
        setDefaults();

        Cursor cursor = null;
        // Any exception in this block is swallowed: values assigned before it stay, and the rest
        // keep their defaults. With a null context, the query itself throws NullPointerException
        // here, leaving only defaults.
        try {
            // No projection, filter or sort order is given, so every row is read and matched by
            // its config_name column.
            cursor = context.getContentResolver().query(
                    CollectionConfigProvider.CONTENT_URI, null, null, null,
                    null);
            // An empty or null result leaves only the defaults.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String configName = cursor.getString(cursor.getColumnIndex("config_name"));
                    // Names match case-insensitively, and unknown names are skipped. A name that
                    // appears twice takes the value of its later row. A null config_name throws
                    // and ends the read early.
                    if (configName.equalsIgnoreCase("sync_frequency"))
                        config.syncFrequency = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("ta_save_interval"))
                        config.taSaveInterval = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("max_idle_time"))
                        config.maxIdleTime = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("travel_time_limit"))
                        config.travelTimeLimit = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("idle_time_countdown"))
                        config.idleTimeCountdown = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("max_invalid_login_attempts"))
                        config.maxInvalidLoginAttempts = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("admin_time"))
                        config.adminTime = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("image_upload_product_count"))
                        config.imageUploadProductCount = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("database_compact_interval"))
                        config.databaseCompactInterval = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("exclusion_list_age"))
                        config.exclusionListAge = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("apk_version_expiration_week"))
                        config.apkVersionExpirationWeek = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("current_apk_version"))
                        config.currentApkVersion = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("GPS_Acceptable_Range"))
                        config.gpsAcceptableRange = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("GPS_Update_Frequency "))
                        config.gpsUpdateFrequency = cursor.getFloat(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("full_sync_required_status")) {
                        config.fullSyncRequiredStatus = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mIsFullSyncRequired: " + config.fullSyncRequiredStatus);
                    } else if (configName.equalsIgnoreCase("weekcount_frequency")) {
                        config.weekCountFrequency = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mWeekCountFrequency: " + config.weekCountFrequency);
                    } else if (configName.equalsIgnoreCase("dictionary_data_validation_status")) {
                        config.dictionaryValidationStatus = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mDictionaryValidationStatus: " + config.dictionaryValidationStatus);
                    } else if (configName.equalsIgnoreCase("outlet_type_validation_status")) {
                        config.outletTypeValidationStatus = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mOutletTypeValidationStatus: " + config.outletTypeValidationStatus);
                    } else if (configName.equalsIgnoreCase("messaging_feature_status")) {
                        config.messagingFeatureStatus = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mMessagingFeatureStatus: " + config.messagingFeatureStatus);
                    } else if (configName.equalsIgnoreCase("aisle_breakout_max_count"))
                        config.aisleBreakoutMaxCount = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("internal_apk_check_expiration_week"))
                        config.internalApkCheckExpirationWeek = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("login_session_expiry_frequency"))
                        config.loginSessionExpiryFrequency = cursor.getInt(cursor.getColumnIndex("config_value"));
                    else if (configName.equalsIgnoreCase("sync_db_integral_check_required_status")) {
                        config.syncDbIntegralCheckRequired = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mIsSyncDbIntegralCheckRequired: " + config.syncDbIntegralCheckRequired);
                    } else if (configName.equalsIgnoreCase("db_mnt_frequency")) {
                        config.dbMntFrequency = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mDbMntFrequency: " + config.dbMntFrequency);
                    } else if (configName.equalsIgnoreCase("device_network_time_difference_threshold_limit")) {
                        config.deviceNetworkTimeDifferenceThreshold = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mDeviceNetworkTimeDifferenceValue: " + config.deviceNetworkTimeDifferenceThreshold);
                    } else if (configName.equalsIgnoreCase("device_network_time_task_collection_status")) {
                        config.deviceNetworkTimeTaskCollectionStatus = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mDeviceNetworkTimeTaskCollectionStatus: " + config.deviceNetworkTimeTaskCollectionStatus);
                    } else if (configName.equalsIgnoreCase("prodUrl")) {
                        config.productionUrl = cursor.getString(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mProductionUrl: " + config.productionUrl);
                    } else if (configName.equalsIgnoreCase("prodUrl_activation_week")) {
                        config.productionUrlActivationWeek = cursor.getInt(cursor.getColumnIndex("config_value"));
                        Log.d("CollectionConfigManager", "mProductionUrlActivationWeek: " + config.productionUrlActivationWeek);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // Closes the cursor after both normal and failed reads.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void setEnvironment(String environment) {
        // Lasts only until the next loadConfig, whose setDefaults resets environment to prod.
        config.environment = environment;
    }

    // Max idle time
    @Override
    public synchronized int getMaxIdleTime() {
        return config.maxIdleTime;
    }

    @Override
    public int getMessagingFeatureStatus() {
        return config.messagingFeatureStatus;
    }

    @Override
    public float getGpsUpdateFrequency() {
        return config.gpsUpdateFrequency;
    }

    // Exclusion list age
    @Override
    public synchronized int getExclusionListAge() {
        return config.exclusionListAge;
    }

    @Override
    public synchronized int getMaxInvalidLoginAttempts() {
        return config.maxInvalidLoginAttempts;
    }

    // Database compact interval
    @Override
    public synchronized int getDatabaseCompactInterval() {
        return config.databaseCompactInterval;
    }

    @Override
    public synchronized long getSyncFrequencyMillis() {
        // syncFrequency is taken as hours: the default 24 gives 24 * 3,600,000 = 86,400,000 ms.
        // The long literals make the product long, so it cannot overflow int.
        return config.syncFrequency * 60L * 60L * 1000L;
    }

    // Apk version expiration week
    @Override
    public synchronized int getApkVersionExpirationWeek() {
        return config.apkVersionExpirationWeek;
    }

    @Override
    public int getWeekCountFrequency() {
        return config.weekCountFrequency;
    }

    @Override
    public boolean isDeviceNetworkTimeTaskCollectionEnabled() {
        // Only a stored 1 counts as enabled; 0, 2 or any other value gives false, and the default
        // 0 means disabled.
        return (config.deviceNetworkTimeTaskCollectionStatus == 1);
    }

    @Override
    public int getGpsAcceptableRange() {
        return config.gpsAcceptableRange;
    }

    @Override
    public int getDeviceNetworkTimeDifferenceThreshold() {
        return config.deviceNetworkTimeDifferenceThreshold;
    }

    @Override
    public int getOutletTypeValidationStatus() {
        return config.outletTypeValidationStatus;
    }

    @Override
    public synchronized long getIdleTimeCountdownMillis() {
        // Converts seconds to milliseconds: the default 10 gives 10,000.
        return config.idleTimeCountdown * 1000L;
    }

    @Override
    public int getDictionaryValidationStatus() {
        return config.dictionaryValidationStatus;
    }

    @Override
    public synchronized int getAisleBreakoutMaxCount() {
        return config.aisleBreakoutMaxCount;
    }

    @Override
    public boolean isSyncDbIntegralCheckRequired() {
        // Only a stored 1 means required; the default 1 keeps this true until a row stores
        // something else.
        return (config.syncDbIntegralCheckRequired == 1);
    }

    // Image upload product count
    @Override
    public synchronized int getImageUploadProductCount() {
        return config.imageUploadProductCount;
    }

    // Admin time
    @Override
    public synchronized int getAdminTime() {
        return config.adminTime;
    }

    @Override
    public synchronized int getTaSaveInterval() {
        // Values below 1, such as 0 or a negative from a provider row, are raised to 1.
        if (config.taSaveInterval < 1) {
            return 1;
        } else
            return config.taSaveInterval;
    }

    @Override
    public synchronized int getTravelTimeLimit() {
        // Multiplies the stored limit by 60: the default 180 gives 10,800.
        return config.travelTimeLimit * 60;
    }

    @Override
    public void setMaxIdleTime(int maxIdleTime) {
        // Lasts only until loadConfig resets it to 15 or to a stored max_idle_time value.
        config.maxIdleTime = maxIdleTime;
    }

    // Current APK version
    @Override
    public synchronized int getCurrentApkVersion() {
        return config.currentApkVersion;
    }

    @Override
    public int getInternalApkCheckExpirationWeek() {
        return config.internalApkCheckExpirationWeek;
    }

    @Override
    public long getLoginSessionExpiryFrequency() {
        return config.loginSessionExpiryFrequency;
    }

    @Override
    public int getDbCompactWeekFrequency() {
        // Backed by the db_mnt_frequency row; the default is 3.
        return config.dbMntFrequency;
    }

    /**
     * No setting switches the start off, so the startup steps always run.
     */
    @Override
    public boolean shouldSkipStartup() {
        return false;
    }
}

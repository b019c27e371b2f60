package app.task;

/**
 * Singleton holding synchronization state values.
 */
public class ShelfSyncState {

    private static ShelfSyncState instance = null;

    public String sessionToken = null;

    public int startIndex;

    public int lastErrorCode;

    public int maxRetries;

    public String endpoint = null;

    public String deviceId = null;
    public String deviceModel = null;
    public String deviceName = null;
    public String userName = null;

    public int userId = -1;
    /**
     * Defaults differ. batchSize and the fields with no initializer (startIndex, lastErrorCode,
     * maxRetries, lastSyncTime) start at 0, most counts start at -1, and strings start at null.
     */
    public int batchSize = 0;
    public int pendingCount = -1;
    public int processedCount = -1;

    public int failedCount = -1;
    public int totalCount = -1;
    public int retryCount = -1;
    public int retryDelay = -1;

    /**
     * A boxed Byte, so it can also be set to null. Unboxing a null value throws
     * NullPointerException.
     */
    public Byte downloadStatus = -1;


    public Byte uploadStatus = -1;
    public Byte cleanupStatus = -1;

    public int versionCode = -1;
    public String versionName = null;
    public int priority = -1;

    public int sortOrder = -1;
    public long lastSyncTime;

    /**
     * Private, so getInstance is the only way to get an instance. All fields are public and shared
     * through that one object.
     */
    private ShelfSyncState() {
    }

    //// -------- ShelfSyncState Specific --------------------------------------------------------------------------------------------
    public static ShelfSyncState getInstance() {
        if (instance == null) {
            synchronized (ShelfSyncState.class) {
                if (instance == null) {
                    instance = new ShelfSyncState();
                }
            }
        }
        return instance;
    }
} // end ShelfSyncState

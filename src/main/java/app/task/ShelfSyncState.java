package app.task;

/**
 * Singleton holding synchronization state values.
 */
public class ShelfSyncState {

    private static volatile ShelfSyncState instance = null;

    public String reportEmployeeId = null;

    public int reportStoreNumber;

    public int reportDips;

    public int reportDisplayInventory;

    public String reportDeviceId = null;

    public String deviceId = null;
    public String collectionMethod = null;
    public String deviceName = null;
    public String reportUpc = null;

    public int reportStandard = -1;
    /**
     * Defaults differ. displayLocation and the fields with no initializer (reportStoreNumber,
     * reportDips, reportDisplayInventory, reportTimestamp) start at 0, most counts start at -1,
     * and strings start at null.
     */
    public int displayLocation = 0;
    public int reportVoidCount = -1;
    public int reportFacings = -1;

    public int reportUnitsDeep = -1;
    public int reportUnitsHigh = -1;
    public int reportWeek = -1;
    public int popDetailCode = -1;

    /**
     * A boxed Byte, so it can also be set to null. Unboxing a null value throws
     * NullPointerException.
     */
    public Byte downloadStatus = -1;


    public Byte displayType = -1;
    public Byte departmentType = -1;

    public int versionCode = -1;
    public String versionName = null;
    public int reportPerimeterValue = -1;

    public int reasonCode = -1;
    public long reportTimestamp;

    // The display record under the names the display collection screen writes (IC008000 row).
    public int week = -1;
    public String employeeId = null;
    public int storeNumber = -1;
    public long timestamp = -1;
    public String entryType = null;
    public int locationCode = -1;
    public int standard = -1;
    public String upc = null;
    public int dips = -1;
    public int displayInventory = -1;
    public int voidCount = -1;
    public int facings = -1;
    public int unitsDeep = -1;
    public int unitsHigh = -1;
    public int quantity = -1;
    public Byte primaryAttribute = -1;
    public Byte secondaryAttribute = -1;
    public int perimeterValue = -1;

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

package app.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.task.TaskCollectionState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import app.collector.CollectorInfo;
import app.model.ActivityItem;

/**
 * The task store: one facade over the collection, task, dictionary and exclusion databases.
 */
public class TaskManager implements TaskDataSource {

    private static final String logTag = "TaskManager";

    /** Name prefix of the per-task movement tables of the task database. */
    public static String movementTablePrefix = "MOVEMENT_";

    private static TaskManager instance;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public static TaskDataSource getDataSource() {
        return getInstance();
    }

    public static void initialize(Context context) {
    }

    public static int fetchDryRunFlag(String employeeId) {
        return 0;
    }

    public static int fetchGpsSetting(String taskNumber) {
        return 0;
    }

    public static Cursor getGroupTaskColumns(Context context, Integer taskNumber) {
        return null;
    }

    public static Location loadLocation(Context context, int storeNumber) {
        return null;
    }

    public static Cursor getMessageDetails(Context context, TaskInfo taskInfo, String fromDate, String toDate) {
        return null;
    }

    public static void markMessageRead(Context context, TaskInfo taskInfo, int messageId, String sourceName, String sourceId) {
    }

    public static Cursor queryCollectionProvider(Context context, TaskInfo taskInfo, String fromDate, String toDate) {
        return null;
    }

    public static Cursor queryTaskById(Context context, long storeNumber) {
        return null;
    }

    public static Cursor queryTaskByKey(Context context, TaskInfo taskInfo, int category, long iriUpc, long upc) {
        return null;
    }

    public static Cursor queryTaskByNumber(Context context, int groupId) {
        return null;
    }

    public static Cursor queryTaskRows(Context context, TaskInfo taskInfo, String fromRevision, String toRevision) {
        return null;
    }

    public static Cursor queryTaskSequence(Context context, int category) {
        return null;
    }

    public static Cursor queryTaskSetup(Context context, int category, int filter, TaskInfo taskInfo) {
        return null;
    }

    public static Cursor queryTaskSetup2(Context context, int groupId) {
        return null;
    }

    public static Cursor queryTaskSetupByKey(Context context, String itemType) {
        return null;
    }

    public static Cursor queryTaskSetupByNumber(Context context, int model) {
        return null;
    }

    public static boolean replaceTaskStatusSummary(Context context, SQLiteDatabase database) {
        return false;
    }

    @Override
    public void assignTasks(Context context, String title, int count, ArrayList<DisplayConfig> tasks, Boolean assignedMode) {
        
    }

    @Override
    public boolean canCreateNewStore(Context context, String weekNumber, String employeeId, int storeNumber) {
        return false;
    }

    @Override
    public int countTaskSetup(Context context, String[] args) {
        return 0;
    }

    @Override
    public boolean deleteOrphanSummaries(Context context, SQLiteDatabase database) {
        return false;
    }

    @Override
    public int getAlternateBatchNumber(String storeNumber) {
        return 0;
    }

    @Override
    public ArrayList<Integer> getBaseValues(Context contextArg, Bounds bounds) {
        return null;
    }

    @Override
    public int getBatchNumber(String storeNumber) {
        return 0;
    }

    @Override
    public int getCodeLength(String outletType) {
        return 0;
    }

    @Override
    public String getCollectionKey(int storeNumber) {
        return null;
    }

    @Override
    public String getCollectionType(String account) {
        return null;
    }

    @Override
    public int getCollectMethodCode(String outletType) {
        return 0;
    }

    @Override
    public String getDescriptionByCode(TaskCollectionState collectionBucket, int arg) {
        return null;
    }

    @Override
    public String getExpectedTravelTime(int storeNumber) {
        return null;
    }

    @Override
    public ArrayList<ShelfTaskSnapshot> getFilteredTasks(Context context, ShelfLabels labels, String userMode) {
        return null;
    }

    @Override
    public int getFutureWeekAccess(String employeeId) {
        return 0;
    }

    @Override
    public String getLabel(Context context, int reasonCode) {
        return null;
    }

    @Override
    public Cursor getLocationCursor(Context context, String stateCode) {
        return null;
    }

    @Override
    public ArrayList<String> getMissingVendorCodes(Context context, TaskInfo taskInfo) {
        return null;
    }

    @Override
    public String getOptionLabel(TaskCollectionState collectionBucket, int arg) {
        return null;
    }

    @Override
    public String getOutletDescription(String outlet) {
        return null;
    }

    @Override
    public ArrayList<ShelfPair> getOutlets() {
        return null;
    }

    @Override
    public String getOutletType(int storeNumber) {
        return null;
    }

    @Override
    public HashMap<Integer, String> getPayTypes() {
        return null;
    }

    @Override
    public ArrayList<TaskQuestion> getQuestions(Context contextArg, Bounds bounds) {
        return null;
    }

    @Override
    public ArrayList<Badge> getReasonCodes(Context contextArg, String key) {
        return null;
    }

    @Override
    public Cursor getReasonDescription(Context context, int reasonCode) {
        return null;
    }

    @Override
    public ArrayList<Integer> getRecentWeeks(Context context) {
        return null;
    }

    @Override
    public ArrayList<Integer> getStoreNumbers(Context context, String weekNumber, String date, String employeeId) {
        return null;
    }

    @Override
    public Cursor getTaskColumns(Context context, Integer taskNumber) {
        return null;
    }

    @Override
    public String getTaskName(Context context, int taskNumber) {
        return null;
    }

    @Override
    public TreeMap<String, String> getTaskNames(String taskType) {
        return null;
    }

    @Override
    public ArrayList<ShelfTaskSnapshot> getTasks(Context context, ShelfLabels labels) {
        return null;
    }

    @Override
    public ArrayList<ShelfTaskSnapshot> getTasksByDate(Context context, ShelfLabels labels) {
        return null;
    }

    @Override
    public Cursor getTaskSetupCursor(Context context, int taskNumber) {
        return null;
    }

    @Override
    public ArrayList<String> getTaskSetupStrings(Context context, int weekNumber) {
        return null;
    }

    @Override
    public ArrayList<Integer> getTaskWeeks(Context context) {
        return null;
    }

    @Override
    public String getTitle(Context contextArg, Bounds bounds) {
        return null;
    }

    @Override
    public boolean getUnderCollectionFlag(String taskNumber) {
        return false;
    }

    @Override
    public ArrayList<String> getVariableItems(Context contextArg, Bounds bounds) {
        return null;
    }

    @Override
    public ArrayList<Tag> getVendorTags(Context contextArg) {
        return null;
    }

    @Override
    public ArrayList<String> getWeekDetails(Context context, int weekNumber) {
        return null;
    }

    @Override
    public ArrayList<String> getWeekInfo(Context context, int weekNumber) {
        return null;
    }

    @Override
    public ArrayList<Integer> getWeekList(Context context) {
        return null;
    }

    @Override
    public boolean hasDictionaryMismatch() {
        return false;
    }

    @Override
    public boolean hasPayRateForTask(String employeeId, int taskNumber) {
        return false;
    }

    @Override
    public boolean hasPayRateTable() {
        return false;
    }

    @Override
    public boolean hasPayTables() {
        return false;
    }

    @Override
    public boolean hasUnpaidQuestions(String employeeId, int taskNumber) {
        return false;
    }

    @Override
    public int indexOfKey(TaskCollectionState collectionBucket, String description) {
        return 0;
    }

    @Override
    public boolean isDictionaryRefreshNeeded(String outletType) {
        return false;
    }

    @Override
    public boolean isStoreExisting(Context context, int storeNumber) {
        return false;
    }

    @Override
    public ArrayList<CollectorInfo> loadEmployees(Context context) {
        return null;
    }

    @Override
    public ArrayList<ShelfTaskSnapshot> loadStores(Context context, ShelfLabels labels) {
        return null;
    }

    @Override
    public Cursor queryTaskSetup(Context context, int taskNumber) {
        return null;
    }

    @Override
    public String toUpcString(long upc) {
        return null;
    }

    @Override
    public int countMovementRows(Context context, TaskInfo taskInfo, PageState pageState) {
        return 0;
    }

    @Override
    public void createMovementIndex(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public ArrayList<PageState> getCategories(TaskInfo taskInfo) {
        return null;
    }

    @Override
    public ArrayList<FileEntry> getItemsByCategory(Context ctx, TaskInfo taskInfo, PageState pageState) {
        return null;
    }

    @Override
    public int getMovementCount(Context context, TaskInfo taskInfo, PageState pageState) {
        return 0;
    }

    @Override
    public ArrayList<FileEntry> getMovementItems(Context contextArg, TaskInfo taskInfoArg, PageState state) {
        return null;
    }

    @Override
    public ArrayList<ShelfCursor> getUpcMethods(Context contextArg, TaskInfo taskInfoArg) {
        return null;
    }

    @Override
    public ArrayList<Long> getUpcNumbers(Context ctx, TaskInfo taskInfo) {
        return null;
    }

    @Override
    public void resetMovementCounts(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void updateMovementCounts(Context contextArg, TaskInfo taskInfoArg, ShelfCursor cursor) {
        
    }

    @Override
    public ArrayList<SummaryResult> buildResultList(Context ctx, TaskInfo taskInfo, int itemNumber, boolean flag) {
        return null;
    }

    @Override
    public int checkUpc(long upc) {
        return 0;
    }

    @Override
    public int checkUpcNotCaptured(Context context, Long upc, String groupColumn, int groupId, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public void clearCustomResponses(Context context, int taskNumber) {
        
    }

    @Override
    public void clearRecord(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder, boolean primaryTask) {
        
    }

    @Override
    public void clearRecordsForTask(Context context, int taskNumber) {
        
    }

    @Override
    public void commitChanges(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void commitCollection(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public SummaryResult computeSummary(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren) {
        return null;
    }

    @Override
    public int countCollected(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int countGroupRecords(Context contextArg, TaskInfo taskInfo, String name, int type) {
        return 0;
    }

    @Override
    public String countImageRecords(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder, int loopIndex, int sequenceNumber) {
        return null;
    }

    @Override
    public int countLoopRecords(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int loopIndex) {
        return 0;
    }

    @Override
    public int countOpenLoops(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int countPictures(Context ctx, long upc, int sequenceNumber, int groupId, int loopIndex, int sortOrder, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int countSavedRows(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int countStandardRows(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public void deleteCollectionRows(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder, boolean primaryTask) {
        
    }

    @Override
    public void deleteDummyUpcs(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public int deleteRecord(Context context, TaskInfo taskInfo, String column, String value, String groupColumn, int groupId, int sortOrder, int loopIndex) {
        return 0;
    }

    @Override
    public void deleteRecord(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder, boolean primaryTask) {
        
    }

    @Override
    public void deleteRecords(Context context, String[] whereArgs) {
        
    }

    @Override
    public void deleteRecords(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder, boolean primaryTask) {
        
    }

    @Override
    public void deleteTasks(Context contextArg, TaskInfo taskInfoArg) {
        
    }

    @Override
    public int findAdjacentStandard(Context context, TaskInfo taskInfo, int eventNumber, boolean previous) {
        return 0;
    }

    @Override
    public int getAdjacentStandard(Context context, TaskInfo taskInfo, int eventNumber, boolean previous) {
        return 0;
    }

    @Override
    public ArrayList<SummaryResult> getCollectedItems(Context context, TaskInfo taskInfo, boolean flag) {
        return null;
    }

    @Override
    public SummaryResult getCollectionInfo(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren) {
        return null;
    }

    @Override
    public SummaryResult getEventReport(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren) {
        return null;
    }

    @Override
    public HashMap<String, Integer> getImageCounts(Context context, ArrayList<Summary> summaryList, long upc, int sequenceNumber, int groupId, int loopIndex, int sortOrder, TaskInfo taskInfo) {
        return null;
    }

    @Override
    public String getPictureCounts(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder, int loopIndex, int sequenceNumber) {
        return null;
    }

    @Override
    public String getPictureCounts(Context contextArg, int sequenceNumber, int groupId, int loopIndex, int sortOrder, TaskInfo taskInfoArg) {
        return null;
    }

    @Override
    public long getQcTimeStamp(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int getRemainingCount(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public ArrayList<Integer> getStandardRange(Context context, TaskInfo taskInfo) {
        return null;
    }

    @Override
    public int getUnrecognizedCount(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public ArrayList<Integer> getUpcCounts(ArrayList<Long> upcs, TaskInfo taskInfo) {
        return null;
    }

    @Override
    public ArrayList<ShelfUpcGroup> groupUpcCollections(ArrayList<SummaryResult> items) {
        return null;
    }

    @Override
    public boolean hasCustomAnswers() {
        return false;
    }

    @Override
    public void insert(Context context, ContentValues values) {
        
    }

    @Override
    public void insertObservation(Context context, ShelfSyncState state) {
        
    }

    @Override
    public void insertQuestion(Context context, TaskInfo taskInfo, ShelfQuestion question) {
        
    }

    @Override
    public int insertRecord(Context context, TaskInfo taskInfo, String column, String value, String groupColumn, int groupId, int loopIndex, int sortOrder) {
        return 0;
    }

    @Override
    public void insertRecord(Context context, TaskInfo info, ShelfQuestion question) {
        
    }

    @Override
    public boolean isDisplayEmpty(Context ctx, TaskInfo taskInfo, int eventNumber, int locationCode, String upc) {
        return false;
    }

    @Override
    public boolean isDuplicateCheckSkipped(Context context, String storeNumber) {
        return false;
    }

    @Override
    public Object loadAnswerValue(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder, int loopIndex) {
        return null;
    }

    @Override
    public boolean loadAutoSave(Context context, TaskInfo taskInfo) {
        return false;
    }

    @Override
    public ArrayList<Long> loadCapturedUpcs() {
        return null;
    }

    @Override
    public ArrayList<Integer> loadGroupRecordIds(Context contextArg, TaskInfo taskInfo, String column, int value) {
        return null;
    }

    @Override
    public LinkedHashMap<Integer, LinkedHashMap<String, Object>> loadLoopRecords(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int offset) {
        return null;
    }

    @Override
    public Object loadSavedValue(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder, int loopIndex) {
        return null;
    }

    @Override
    public boolean loadShowPreview(Context context, TaskInfo taskInfo) {
        return false;
    }

    @Override
    public void prepareCustomTask(Context context, int taskNumber) {
        
    }

    @Override
    public Cursor queryCustomCollection(Context context, int taskNumber) {
        return null;
    }

    @Override
    public int queryRecordCount(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public void refreshCollection(Context context) {
        
    }

    @Override
    public void refreshCollection(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void refreshCollectionSummary(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void refreshCollectionTotals(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void refreshData(Context context) {
        
    }

    @Override
    public void refreshData(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void removeLastQuestion(Context context, TaskInfo taskInfo, ShelfQuestion question) {
        
    }

    @Override
    public void renameCustomQuestionColumn() {
        
    }

    @Override
    public int saveAnswer(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder, int loopIndex, String column, Object linkedValue, Object value) {
        return 0;
    }

    @Override
    public void saveAnswer(Context context, TaskInfo taskInfo, ShelfQuestion question) {
        
    }

    @Override
    public int saveAnswerMap(Context context, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String groupColumn, int groupId, int sortOrder) {
        return 0;
    }

    @Override
    public int saveCollectedMap(Context context, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String groupColumn, int groupId, int sortOrder) {
        return 0;
    }

    @Override
    public void saveEditedCollection(Context context, ShelfSyncState state, boolean changed) {
        
    }

    @Override
    public void saveStoreSetup(Context ctx, ShelfSyncState state) {
        
    }

    @Override
    public void saveStoreSetup(Context context, ShelfTaskSnapshot taskSnapshot, TaskInfo info) {
        
    }

    @Override
    public int saveValue(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder, int loopIndex, String column, Object linkedValue, Object value) {
        return 0;
    }

    @Override
    public void setDisplayLocation(Context contextArg, TaskInfo taskInfoArg, ArrayList<String> upcs, ArrayList<String> timestamps, int standard, int count, int shipper) {
        
    }

    @Override
    public void signOff(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public String toCurrencyAmount(long amount) {
        return null;
    }

    @Override
    public int updateAnswer(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int loopIndex, int sortOrder, String column, Object linkedValue, Object value) {
        return 0;
    }

    @Override
    public int updateAnswer(Context context, TaskInfo taskInfo, String column, String value, String groupColumn, int groupId, int sortOrder, int loopIndex) {
        return 0;
    }

    @Override
    public void updateDisplayLocation(Context context, TaskInfo taskInfo, int standard, int shipper, int currentShipper, int location) {
        
    }

    @Override
    public void updatePerimeterBreakout(Context context, ShelfSyncState state, Long timestamp) {
        
    }

    @Override
    public int updateRecord(Context contextArg, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String groupColumn, int groupId, int loopIndex) {
        return 0;
    }

    @Override
    public void upsertCollectionEvent(Context context, ShelfSyncState state) {
        
    }

    @Override
    public LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> buildTaskStatusMap(Context contextArg, TaskInfo taskInfoArg, String outletType) {
        return null;
    }

    @Override
    public void clearQcData(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public int countEmployeeEntries(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public void createTempTable(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void deleteQcRecord(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void dropTempTable() {
        
    }

    @Override
    public void dropTempTable(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public ArrayList<TimesheetRecord> getAisleItems(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return null;
    }

    @Override
    public ArrayList<ShelfItemInfo> getCollectionRecords(Context contextArg, TaskInfo taskInfo) {
        return null;
    }

    @Override
    public ArrayList<QuestionRecord> getCollectionRecords2(Context contextArg, TaskInfo taskInfoArg) {
        return null;
    }

    @Override
    public int getQcReasonCode(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> getQualityCheckExceptions(Context contextArg, TaskInfo taskInfoArg, String outletType, ArrayList<Integer> indices) {
        return null;
    }

    @Override
    public ArrayList<TimesheetRecord> getShelfItems(Context contextArg, TaskInfo taskInfo, PagingState pagingState) {
        return null;
    }

    @Override
    public ArrayList<TimesheetRecord> getShelfItems2(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return null;
    }

    @Override
    public void insertValues2(Context contextArg, ContentValues values) {
        
    }

    @Override
    public ArrayList<TimesheetRecord> queryShelfItems(Context ctx, TaskInfo taskInfo, PagingState scrollState) {
        return null;
    }

    @Override
    public void resetSignOff(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void runQualityCheck(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void saveCollectionData(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord) {
        
    }

    @Override
    public void saveCollectionData(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo) {
        
    }

    @Override
    public void updateQcStatus(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord, boolean flag) {
        
    }

    @Override
    public void updateQcStatus(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo, boolean flag) {
        
    }

    @Override
    public void updateReasonCode(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord) {
        
    }

    @Override
    public void updateTimeStamp(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo) {
        
    }

    @Override
    public void applyLayoutFilter(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public HashMap<Integer, ShelfExtendedCounters> buildSectionMap(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return null;
    }

    @Override
    public void changeAisleAndSide(Context contextArg, TaskInfo taskInfoArg, ShelfLayoutState shelfLocation, int startColumn, int endColumn) {
        
    }

    @Override
    public void changeAisleLocation(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        
    }

    @Override
    public void changeAisleSide(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        
    }

    @Override
    public void changeSectionLocation(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        
    }

    @Override
    public void changeShelfLocation(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        
    }

    @Override
    public boolean checkShelfData(Context contextArg, TaskInfo taskInfo, ShelfLayoutState locationFlag) {
        return false;
    }

    @Override
    public void closeTask(Context context, TaskInfo info) {
        
    }

    @Override
    public void completeShelf(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public boolean containsSection(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return false;
    }

    @Override
    public boolean containsShelf(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return false;
    }

    @Override
    public int countAisles(Context contextArg, int aisleType, TaskInfo shelfInfo) {
        return 0;
    }

    @Override
    public int countProducts(Context ctx, ShelfLayoutState shelfLocation, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int countRecords(Context context, ShelfLayoutState shelfLocation, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int countRecords(Context contextArg, TaskInfo taskInfoArg) {
        return 0;
    }

    @Override
    public int countRecords(Context contextArg, String[] args) {
        return 0;
    }

    @Override
    public int countRecords(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int loopIndex) {
        return 0;
    }

    @Override
    public int countUpcRows(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return 0;
    }

    @Override
    public void createDefaultLayout(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void deleteAisleRecords(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void deleteLocationRecord(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, String upc, long timestamp) {
        
    }

    @Override
    public void deleteSection(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void deleteSideSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public boolean exists2(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return false;
    }

    @Override
    public int getAisleBreakCount(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return 0;
    }

    @Override
    public int getAisleCount(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return 0;
    }

    @Override
    public ArrayList<Integer> getAisleIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public ArrayList<Integer> getAisleNumbers(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return null;
    }

    @Override
    public ArrayList<Integer> getAisleNumbers2(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return null;
    }

    @Override
    public ArrayList<Integer> getAisles(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public ArrayList<Integer> getAisleTypes(Context contextArg, TaskInfo taskInfo) {
        return null;
    }

    @Override
    public ArrayList<Integer> getAisleTypes(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return null;
    }

    @Override
    public ArrayList<Integer> getDisplayLocationIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public ArrayList<Integer> getDisplayLocations(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return null;
    }

    @Override
    public ArrayList<Integer> getDistinctLocations(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public int getExcludedAisleCount(Context contextArg, ShelfLayoutState location, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int getExcludedWallCount(Context contextArg, ShelfLayoutState location, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int getLayoutCount(Context contextArg, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public ArrayList<Integer> getLocationIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public int getLocationUpcCount(Context ctx, ShelfLayoutState loc, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int getNextSectionId(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int sectionId, String hint) {
        return 0;
    }

    @Override
    public List<ShelfCursor> getReportCursors(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public int getSectionAisleBreakCount(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int sectionNumber) {
        return 0;
    }

    @Override
    public int getSectionCount(Context contextArg, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public ShelfCounters getSectionFilter(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return null;
    }

    @Override
    public HashMap<Integer, ShelfExtendedCounters> getSectionReports(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return null;
    }

    @Override
    public ArrayList<Integer> getSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public ShelfCounters getShelfCounters(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return null;
    }

    @Override
    public ArrayList<ShelfCursor> getShelfCursors(Context contextArg, TaskInfo taskInfo, ShelfLayoutState shelfType) {
        return null;
    }

    @Override
    public ArrayList<Integer> getShelfNumbers(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public ShelfUpcBuffer getShelfUpcBuffer(Context context, TaskInfo taskInfo, ShelfLayoutState shelfLocation) {
        return null;
    }

    @Override
    public HashMap<Integer, List<ShelfUPCData>> getShelfUpcMap(Context contextArg, TaskInfo taskInfo, ShelfLayoutState shelfType) {
        return null;
    }

    @Override
    public int getSideCount(Context contextArg, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public ArrayList<Integer> getSideIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public int getSkippedUpcCount(Context contextArg, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public ArrayList<Integer> getStorewallList(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return null;
    }

    @Override
    public ArrayList<Integer> getStoreWalls(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public int getTotalUpcCount(Context contextArg, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public ArrayList<Integer> getUnnumAisleList(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public int getWallCount(Context contextArg, ShelfLayoutState location, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public ArrayList<Integer> getWallLocationIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return null;
    }

    @Override
    public int getXmitCount(Context contextArg, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public boolean hasLocationData(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return false;
    }

    @Override
    public boolean hasLocationType(Context contextArg, TaskInfo taskInfo, int locationType) {
        return false;
    }

    @Override
    public boolean isAisleLocationUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        return false;
    }

    @Override
    public boolean isAisleSideUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        return false;
    }

    @Override
    public boolean isDisplayLocationUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        return false;
    }

    @Override
    public boolean isNumberedAisleUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id, int number) {
        return false;
    }

    @Override
    public boolean isWallLocationUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        return false;
    }

    @Override
    public ShelfCounters loadCounters(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return null;
    }

    @Override
    public ShelfCounters loadSectionSettings(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return null;
    }

    @Override
    public ShelfUpcBuffer loadShelfSettings(Context context, TaskInfo taskInfo, ShelfLayoutState shelfLocation) {
        return null;
    }

    @Override
    public int queryDistinctValue(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int sectionKey, String hint) {
        return 0;
    }

    @Override
    public void recollectSideSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void removeAisleBreak(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void resequenceLayout(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void resequenceSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void saveLayoutState(Context contextArg, TaskInfo taskInfo, ShelfLayoutState checkLocationFlag) {
        
    }

    @Override
    public void saveRecord(Context contextArg, TaskInfo taskInfoArg, CollectionRecord collectionRecord) {
        
    }

    @Override
    public void shiftAisleNumbers(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public boolean shiftSectionsDown(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int index) {
        return false;
    }

    @Override
    public void shiftShelfPositions(Context contextArg, TaskInfo taskInfo, int direction, ShelfLayoutState loc, int index) {
        
    }

    @Override
    public boolean shiftShelvesDown(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int index) {
        return false;
    }

    @Override
    public void updateLocationSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void updateRecord(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void updateSections(Context contextArg, TaskInfo taskInfo, int direction, ShelfLayoutState loc, int index) {
        
    }

    @Override
    public void updateShelfNumbers(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void updateShelfSection(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public void updateShelfStatus(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        
    }

    @Override
    public int checkPendingTasks(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public void clearAllRecords(Context context) {
        
    }

    @Override
    public void clearAllTasks(Context context) {
        
    }

    @Override
    public void clearCollectionData(Context context) {
        
    }

    @Override
    public void clearCollectionRecords(Context context, int taskNumber) {
        
    }

    @Override
    public void clearImageRecords(Context context, int taskNumber) {
        
    }

    @Override
    public void clearItemsForTask(Context context, int taskNumber) {
        
    }

    @Override
    public void clearSequenceRecords(Context context, int taskNumber) {
        
    }

    @Override
    public void clearTaskData(Context context) {
        
    }

    @Override
    public void clearTaskNumber(Context context, int taskNumber) {
        
    }

    @Override
    public void clearTaskRecords(Context context, int taskNumber) {
        
    }

    @Override
    public void clearWeekData(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void deleteTask(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void deleteTaskActivity(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void ensureTable(Context context, int taskNumber) {
        
    }

    @Override
    public void ensureTaskRecord(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public int getCollectedCount(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int getCollSeq(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public long getLastCollectedDate2(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public long getLatestTimeStamp(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int getPendingCount(Context context, TaskInfo taskInfo, int weekNumber) {
        return 0;
    }

    @Override
    public void getRecordsById(Context context, int taskNumber) {
        
    }

    @Override
    public boolean hasCollectedData(Context context, TaskInfo taskInfo) {
        return false;
    }

    @Override
    public boolean hasRows(Context context, String[] whereArgs) {
        return false;
    }

    @Override
    public boolean hasRows(Context context, TaskInfo taskInfo, ShelfLayoutState loc) {
        return false;
    }

    @Override
    public boolean hasTaskRows(Context context, TaskInfo taskInfo) {
        return false;
    }

    @Override
    public void insertSyncStatus(Context contextArg, ShelfRecord shelfRecord) {
        
    }

    @Override
    public boolean isSyncRecent(Context context) {
        return false;
    }

    @Override
    public boolean isTaskTransmitted(Context context, TaskInfo taskInfo) {
        return false;
    }

    @Override
    public void logAction(Context context, int weekNumber, int storeNumber, int taskNumber, String action, String message) {
        
    }

    @Override
    public void performSync(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public boolean saveTaskEvent(Context context, TaskInfo taskInfo, long startTime, long endTime, boolean transmit, String status, String latitude, String longitude) {
        return false;
    }

    @Override
    public void updateCollectionSequence(Context context, TaskInfo taskInfo, int sequence) {
        
    }

    @Override
    public void addMissingTimeRows(TaskInfo taskInfo, String date, String deviceId) {
        
    }

    @Override
    public void createInStoreNotificationTable(Context context) {
        
    }

    @Override
    public void createTimesheetTable(Context context) {
        
    }

    @Override
    public void ensureAccruedCountLogTable(Context context) {
        
    }

    @Override
    public ArrayList<ActivityItem> getActivities(Context contextArg) {
        return null;
    }

    @Override
    public long getDurationMinutes(Context context, String[] args) {
        return 0;
    }

    @Override
    public ShelfCounter getEmployeeSettings(Context ctx, TaskInfo taskInfo) {
        return null;
    }

    @Override
    public Measure getLatestValue(Context contextArg, ItemFilter filter) {
        return null;
    }

    @Override
    public TimeSummary getTimeSummary(Context context, int weekNumber, String employeeId) {
        return null;
    }

    @Override
    public TimeSummary getTimeSummary2(Context context, int weekNumber, String employeeId) {
        return null;
    }

    @Override
    public int getTimeWorkedInputAllowed(Context context, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public int getTravelTime(Context contextArg, ItemFilter filter) {
        return 0;
    }

    @Override
    public double getValueOrZero(Context contextArg, ItemFilter filter) {
        return 0;
    }

    @Override
    public boolean hasActiveEvent(Context context, TaskInfo taskInfo, long startTime) {
        return false;
    }

    @Override
    public boolean hasCollectionRecord(Context context, TaskInfo taskInfo, long startTime, long endTime) {
        return false;
    }

    @Override
    public void insertCollectionValues(Context contextArg, ContentValues values) {
        
    }

    @Override
    public void insertTimesheet(Context contextArg, ContentValues values) {
        
    }

    @Override
    public boolean isActivityOutdated(Context context, TaskInfo taskInfo, long category, long location, long time) {
        return false;
    }

    @Override
    public boolean isTimesheetPending(Context context, TaskInfo taskInfo, long latitude, long longitude, long timestamp) {
        return false;
    }

    @Override
    public boolean isTimesheetUpdateRequired(Context context, TaskInfo taskInfo, long category, long location, long time) {
        return false;
    }

    @Override
    public int markTransmitted(Context context, String[] whereArgs) {
        return 0;
    }

    @Override
    public boolean purgeOldTimeData(Context context) {
        return false;
    }

    @Override
    public Cursor queryRecordCursor(Context context, int weekNumber, String employeeId, String deviceId) {
        return null;
    }

    @Override
    public void resetTransmitted(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void saveEmployeeParams(Context context, TaskInfo taskInfo, boolean flag) {
        
    }

    @Override
    public int updateTaskRecord(Context contextArg, ContentValues values, boolean delete) {
        return 0;
    }

    @Override
    public void updateTaskState(Context context, TaskInfo taskInfo, boolean fromTask) {
        
    }

    @Override
    public void updateTimesheet(Context context, ArrayList<ItemFilter> itemFilters) {
        
    }

    @Override
    public void createNewItemImagesIndex() {
        
    }

    @Override
    public void deleteNewItemRecord(Context contextArg, int location, long timestamp, TaskInfo taskInfo) {
        
    }

    @Override
    public UserProfile fetchProduct(Context context, TaskInfo taskInfo, int category, long upc, long storeNumber) {
        return null;
    }

    @Override
    public Cursor getItemsCursor(Context context) {
        return null;
    }

    @Override
    public String getNotFoundReason(Context contextArg, TaskInfo taskInfo, int category, long upc) {
        return null;
    }

    @Override
    public String[] getStoreAddressLines(Context context, int storeNumber) {
        return null;
    }

    @Override
    public String getTrackingNumber(Context ctx, TaskInfo taskInfo, int category, long upc, String itemType) {
        return null;
    }

    @Override
    public long getUpcNumber(long upc) {
        return 0;
    }

    @Override
    public void insertItemImage(Context context, ShelfItemDetail detail) {
        
    }

    @Override
    public boolean isItemTransmitted(Context context, TaskInfo taskInfo, int category, long upc, int collectionType, String itemType) {
        return false;
    }

    @Override
    public void markImageTransmitted(Context context, String imageName) {
        
    }

    @Override
    public long padTo12Digits(long upc) {
        return 0;
    }

    @Override
    public int[] queryPairCounts(Context contextArg, String[] names) {
        return null;
    }

    @Override
    public int saveCategoryImageDeletions(Context contextArg, ArrayList<ShelfItemDetail> details, TaskInfo taskInfoArg) {
        return 0;
    }

    @Override
    public int saveItemImageDeletions(Context ctx, ArrayList<ShelfItemDetail> list, TaskInfo taskInfo) {
        return 0;
    }

    @Override
    public void saveMovements(Context context, int id, ArrayList<ShelfItemDetail> details, TaskInfo info) {
        
    }

    @Override
    public void saveRecords(Context context, int id, ArrayList<ShelfItemDetail> details, TaskInfo info) {
        
    }

    @Override
    public void updateCollectionStatus(Context context, TaskInfo taskInfo) {
        
    }

    @Override
    public void deleteFiles(File path, boolean flag) {
        
    }

    @Override
    public void deleteRecursively(File path, boolean flag) {
        
    }

    @Override
    public void probeProvider(Context context) {
        
    }

    @Override
    public void probeSetupTable(Context context) {
        
    }

    @Override
    public void queryProvider(Context context, int taskNumber) {
        
    }

    @Override
    public void queryRecord(Context context, int taskNumber) {
        
    }

    @Override
    public void warmUpcProvider(Context context) {
        
    }
}

/*
 * Declares the storage contract behind shelf tasks: reference and setup lookups, movement and QC
 * categories, answer capture and reports, quality checks, shelf layout editing, activity and sync
 * bookkeeping, time sheets, new item images and file cleanup. Many calls are scoped by a TaskInfo.
 * Row-level answer methods address one record by a group column and id plus sort order, loop index
 * and sometimes a sequence number. These are passed as separate ints whose order differs between
 * methods. The signatures fix no order of calls, so any such order rests with implementations.
 */
package app.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
 * Contract for the task store. Nearly every call takes a Context so an implementation can reach
 * Android storage. The signatures say nothing about threading or about failure on missing rows.
 * A returned android Cursor must be closed by the caller once read.
 */
public interface TaskDataSource {

    // ---- Task setup and reference data (task database) ----

    void assignTasks(Context context, String title, int count, ArrayList<DisplayConfig> tasks, Boolean assignedMode);

    /**
     * Week number and employee id come in as Strings here and in getStoreNumbers. getWeekDetails,
     * getWeekInfo, getTaskSetupStrings and getPendingCount take the week as an int, so callers
     * convert at the boundary.
     */
    boolean canCreateNewStore(Context context, String weekNumber, String employeeId, int storeNumber);

    /**
     * The String[] goes through untyped, so the number and order of its elements must match what
     * the implementation reads, and the compiler checks neither. countRecords, deleteRecords,
     * hasRows, markTransmitted and getDurationMinutes take a String[] the same way.
     */
    int countTaskSetup(Context context, String[] args);

    /**
     * Unlike its neighbours, it also receives an SQLiteDatabase, so the caller must already hold
     * an open database handle to pass in.
     */
    boolean deleteOrphanSummaries(Context context, SQLiteDatabase database);

    /**
     * Like getBatchNumber, it takes no Context and takes the store number as a String.
     * getCollectionKey, getOutletType and isStoreExisting take an int instead, and fetchProduct
     * takes a long.
     */
    int getAlternateBatchNumber(String storeNumber);

    ArrayList<Integer> getBaseValues(Context contextArg, Bounds bounds);

    int getBatchNumber(String storeNumber);

    int getCodeLength(String outletType);

    String getCollectionKey(int storeNumber);

    String getCollectionType(int taskNumber);

    int getCollectMethodCode(String outletType);

    /**
     * Turns an int into a description within one TaskCollectionState; indexOfKey goes the other
     * way, from a description to an int. getOptionLabel is a separate lookup with the same
     * parameters as this method.
     */
    String getDescriptionByCode(TaskCollectionState collectionBucket, int arg);


    String getExpectedTravelTime(int storeNumber);

    ArrayList<ShelfTaskSnapshot> getFilteredTasks(Context context, ShelfLabels labels, String userMode);

    int getFutureWeekAccess(String employeeId);

    String getLabel(Context context, int reasonCode);

    Cursor getLocationCursor(Context context, String stateCode);

    ArrayList<String> getMissingVendorCodes(Context context, TaskInfo taskInfo);

    String getOptionLabel(TaskCollectionState collectionBucket, int arg);

    String getOutletDescription(String outlet);

    ArrayList<ShelfPair> getOutlets();

    String getOutletType(int storeNumber);

    /**
     * A HashMap defines no iteration order, so code that lists pay types in a stable order has to
     * sort the keys itself.
     */
    HashMap<Integer, String> getPayTypes();

    ArrayList<TaskQuestion> getQuestions(Context contextArg, Bounds bounds);

    ArrayList<Badge> getReasonCodes(Context contextArg, String key);

    String getReasonDescription(Context context, int reasonCode);

    ArrayList<Integer> getRecentWeeks(Context context);

    ArrayList<Integer> getStoreNumbers(Context context, String weekNumber, String date, String employeeId);

    /**
     * Unlike getTaskSetupCursor and queryTaskSetup, the task number here is a boxed Integer, so
     * null can be passed in; unboxing it then throws NullPointerException.
     */
    Cursor getTaskColumns(Context context, Integer taskNumber);

    String getTaskName(Context context, int taskNumber);

    /**
     * A TreeMap iterates in ascending String order, not numeric order. Keys "10" and "9" come out
     * as "10" then "9", because '1' sorts before '9'.
     */
    TreeMap<String, String> getTaskNames(String taskType);

    ArrayList<ShelfTaskSnapshot> getTasks(Context context, ShelfLabels labels);

    ArrayList<ShelfTaskSnapshot> getTasksByDate(Context context, ShelfLabels labels);

    Cursor getTaskSetupCursor(Context context, int taskNumber);

    ArrayList<String> getTaskSetupStrings(Context context, int weekNumber);

    ArrayList<Integer> getTaskWeeks(Context context);

    String getTitle(Context contextArg, Bounds bounds);

    /**
     * The task number is a String here, while getTaskName, getCollectionType and hasPayRateForTask
     * take it as an int.
     */
    boolean getUnderCollectionFlag(String taskNumber);

    ArrayList<String> getVariableItems(Context contextArg, Bounds bounds);

    ArrayList<Tag> getVendorTags(Context contextArg);

    ArrayList<String> getWeekDetails(Context context, int weekNumber);

    ArrayList<String> getWeekInfo(Context context, int weekNumber);

    ArrayList<Integer> getWeekList(Context context);

    /**
     * Takes no arguments, as do hasPayRateTable and hasPayTables, so what each check covers is
     * fixed inside the implementation and not chosen by the caller.
     */
    boolean hasDictionaryMismatch();

    boolean hasPayRateForTask(String employeeId, int taskNumber);

    boolean hasPayRateTable();

    boolean hasPayTables();

    boolean hasUnpaidQuestions(String employeeId, int taskNumber);

    int indexOfKey(TaskCollectionState collectionBucket, String description);

    boolean isDictionaryRefreshNeeded(String outletType);

    boolean isStoreExisting(Context context, int storeNumber);

    ArrayList<CollectorInfo> loadEmployees(Context context);

    ArrayList<ShelfTaskSnapshot> loadStores(Context context, ShelfLabels labels);

    /**
     * Same parameters and Cursor result as getTaskSetupCursor, so callers tell the two apart only
     * by name.
     */
    Cursor queryTaskSetup(Context context, int taskNumber);

    /**
     * The UPC arrives as a long, which keeps no leading zeros. A UPC written with leading zeros
     * and the same digits without them are the same long, so the digits shown depend entirely on
     * how the returned String is formatted.
     */
    String toUpcString(long upc);

    // ---- Movement and QC categories ----

    int countMovementRows(Context context, TaskInfo taskInfo, PageState pageState);

    void createMovementIndex(Context context, TaskInfo taskInfo);

    ArrayList<PageState> getCategories(TaskInfo taskInfo);

    ArrayList<FileEntry> getItemsByCategory(Context ctx, TaskInfo taskInfo, PageState pageState);

    int getMovementCount(Context context, TaskInfo taskInfo, PageState pageState);

    ArrayList<FileEntry> getMovementItems(Context contextArg, TaskInfo taskInfoArg, PageState state);

    ArrayList<ShelfCursor> getUpcMethods(Context contextArg, TaskInfo taskInfoArg);

    ArrayList<Long> getUpcNumbers(Context ctx, TaskInfo taskInfo);

    void resetMovementCounts(Context context, TaskInfo taskInfo);

    void updateMovementCounts(Context contextArg, TaskInfo taskInfoArg, ShelfCursor cursor);

    // ---- Display and custom collection, reports ----

    ArrayList<SummaryResult> buildResultList(Context ctx, TaskInfo taskInfo, int itemNumber, boolean flag);

    /**
     * Checks a UPC with no Context or TaskInfo, unlike checkUpcNotCaptured. That method takes the
     * UPC as a boxed Long that may be null, and unboxing a null Long throws NullPointerException.
     */
    int checkUpc(long upc);

    int checkUpcNotCaptured(Context context, Long upc, String groupColumn, int groupId, TaskInfo taskInfo);

    void clearCustomResponses(Context context, int taskNumber);

    /**
     * clearRecord, deleteCollectionRows, the second deleteRecord and the second deleteRecords
     * share this exact list: four adjacent ints in the order sequence number, group id, loop
     * index, sort order, then a boolean. Swapping any two of the ints still compiles.
     */
    void clearRecord(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder, boolean primaryTask);

    void clearRecordsForTask(Context context, int taskNumber);

    void commitChanges(Context context, TaskInfo taskInfo);

    void commitCollection(Context context, TaskInfo taskInfo);

    /**
     * computeSummary, getCollectionInfo and getEventReport take identical parameters and all
     * return a SummaryResult, so only the method name selects which one runs.
     */
    SummaryResult computeSummary(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren);

    int countCollected(Context context, TaskInfo taskInfo);

    int countGroupRecords(Context contextArg, TaskInfo taskInfo, String name, int type);

    /**
     * Returns a String, not an int as countLoopRecords and countPictures do. It takes sort order
     * before loop index and the sequence number last, and the first getPictureCounts overload has
     * this same list.
     */
    String countImageRecords(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder, int loopIndex, int sequenceNumber);

    int countLoopRecords(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder);

    int countOpenLoops(Context context, TaskInfo taskInfo);

    int countPictures(Context ctx, long upc, int sequenceNumber, int groupId, int loopIndex, int sortOrder, TaskInfo taskInfo);

    int countSavedRows(Context context, TaskInfo taskInfo);

    int countStandardRows(Context context, TaskInfo taskInfo);

    void deleteCollectionRows(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder, boolean primaryTask);

    void deleteDummyUpcs(Context context, TaskInfo taskInfo);

    /**
     * Here sort order comes before loop index, while insertRecord takes loop index before sort
     * order; both are ints, so a mix-up compiles.
     */
    int deleteRecord(Context context, TaskInfo taskInfo, String column, String value, String groupColumn, int groupId, int sortOrder, int loopIndex);

    void deleteRecord(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder, boolean primaryTask);

    void deleteRecords(Context context, String[] whereArgs);

    void deleteRecords(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder, boolean primaryTask);

    void deleteTasks(Context contextArg, TaskInfo taskInfoArg);

    int findAdjacentStandard(Context context, TaskInfo taskInfo, int eventNumber, boolean previous);

    int getAdjacentStandard(Context context, TaskInfo taskInfo, int eventNumber, boolean previous);

    ArrayList<SummaryResult> getCollectedItems(Context context, TaskInfo taskInfo, boolean flag);

    SummaryResult getCollectionInfo(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren);

    SummaryResult getEventReport(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren);

    /**
     * Results come back in a HashMap keyed by String, which has no defined order. The ints again
     * run sequence number, group id, loop index, sort order.
     */
    HashMap<String, Integer> getImageCounts(Context context, ArrayList<Summary> summaryList, long upc, int sequenceNumber, int groupId, int loopIndex, int sortOrder, TaskInfo taskInfo);

    String getPictureCounts(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder, int loopIndex, int sequenceNumber);

    /**
     * This overload carries no column names and places TaskInfo last; Java picks it over the other
     * getPictureCounts from the argument types.
     */
    String getPictureCounts(Context contextArg, int sequenceNumber, int groupId, int loopIndex, int sortOrder, TaskInfo taskInfoArg);

    long getQcTimeStamp(Context context, TaskInfo taskInfo);

    int getRemainingCount(Context context, TaskInfo taskInfo);

    ArrayList<Integer> getStandardRange(Context context, TaskInfo taskInfo);

    int getUnrecognizedCount(Context context, TaskInfo taskInfo);

    ArrayList<Integer> getUpcCounts(ArrayList<Long> upcs, TaskInfo taskInfo);

    ArrayList<ShelfUpcGroup> groupUpcCollections(ArrayList<SummaryResult> items);

    boolean hasCustomAnswers();

    /**
     * insert, insertValues2, insertCollectionValues and insertTimesheet all take only a Context
     * and a ContentValues. ContentValues keys are plain column-name strings, so nothing checks
     * them at compile time.
     */
    void insert(Context context, ContentValues values);

    void insertObservation(Context context, ShelfSyncState state);

    void insertQuestion(Context context, TaskInfo taskInfo, ShelfQuestion question);

    /**
     * Takes loop index before sort order and returns an int, while the overload below takes a
     * ShelfQuestion and returns nothing.
     */
    int insertRecord(Context context, TaskInfo taskInfo, String column, String value, String groupColumn, int groupId, int loopIndex, int sortOrder);

    void insertRecord(Context context, TaskInfo info, ShelfQuestion question);

    boolean isDisplayEmpty(Context ctx, TaskInfo taskInfo, int eventNumber, int locationCode, String upc);

    boolean isDuplicateCheckSkipped(Context context, String storeNumber);

    /**
     * Returns a plain Object, so callers cast it to the stored type, and a wrong cast throws
     * ClassCastException. loadSavedValue takes the same parameters, with sort order before loop
     * index.
     */
    Object loadAnswerValue(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder, int loopIndex);

    boolean loadAutoSave(Context context, TaskInfo taskInfo);

    ArrayList<Long> loadCapturedUpcs();

    ArrayList<Integer> loadGroupRecordIds(Context contextArg, TaskInfo taskInfo, String column, int value);

    /**
     * A LinkedHashMap iterates in the order the implementation inserted its entries, not sorted by
     * key. The inner values are Objects that callers cast per key.
     */
    LinkedHashMap<Integer, LinkedHashMap<String, Object>> loadLoopRecords(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder);

    Object loadSavedValue(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder, int loopIndex);

    boolean loadShowPreview(Context context, TaskInfo taskInfo);

    void prepareCustomTask(Context context, int taskNumber);

    Cursor queryCustomCollection(Context context, int taskNumber);

    int queryRecordCount(Context context, TaskInfo taskInfo);

    void refreshCollection(Context context);

    void refreshCollection(Context context, TaskInfo taskInfo);

    void refreshCollectionSummary(Context context, TaskInfo taskInfo);

    void refreshCollectionTotals(Context context, TaskInfo taskInfo);

    void refreshData(Context context);

    void refreshData(Context context, TaskInfo taskInfo);

    void removeLastQuestion(Context context, TaskInfo taskInfo, ShelfQuestion question);

    void renameCustomQuestionColumn();

    /**
     * saveAnswer and saveValue share this exact list: group id, sort order and loop index, then a
     * column and two Object values. Because linkedValue and value are both Object, passing them
     * swapped still compiles.
     */
    int saveAnswer(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder, int loopIndex, String column, Object linkedValue, Object value);

    void saveAnswer(Context context, TaskInfo taskInfo, ShelfQuestion question);

    /**
     * valuesMap is a HashMap, so its entries are iterated in no defined order; saveCollectedMap
     * takes the same parameters.
     */
    int saveAnswerMap(Context context, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String groupColumn, int groupId, int sortOrder);

    int saveCollectedMap(Context context, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String groupColumn, int groupId, int sortOrder);

    void saveEditedCollection(Context context, ShelfSyncState state, boolean changed);

    void saveStoreSetup(Context ctx, ShelfSyncState state);

    void saveStoreSetup(Context context, ShelfTaskSnapshot taskSnapshot, TaskInfo info);

    int saveValue(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder, int loopIndex, String column, Object linkedValue, Object value);

    /**
     * upcs and timestamps are both lists of String, and standard, count and shipper are three
     * adjacent ints, so arguments passed in the wrong order still compile.
     */
    void setDisplayLocation(Context contextArg, TaskInfo taskInfoArg, ArrayList<String> upcs, ArrayList<String> timestamps, int standard, int count, int shipper);

    void signOff(Context context, TaskInfo taskInfo);

    String toCurrencyAmount(long amount);

    /**
     * Unlike saveAnswer, this overload takes loop index before sort order. The overload below
     * takes column and value first, with sort order before loop index.
     */
    int updateAnswer(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int loopIndex, int sortOrder, String column, Object linkedValue, Object value);

    int updateAnswer(Context context, TaskInfo taskInfo, String column, String value, String groupColumn, int groupId, int sortOrder, int loopIndex);

    /**
     * Takes four adjacent ints, standard, shipper, currentShipper and location, so a swapped pair
     * compiles.
     */
    void updateDisplayLocation(Context context, TaskInfo taskInfo, int standard, int shipper, int currentShipper, int location);

    /**
     * The timestamp is a boxed Long and may be null; unboxing a null throws NullPointerException.
     */
    void updatePerimeterBreakout(Context context, ShelfSyncState state, Long timestamp);

    /**
     * Takes loop index before sort order, like the first updateAnswer overload. The overload
     * further down, which takes a ShelfLayoutState, belongs to the layout calls.
     */
    int updateRecord(Context contextArg, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String groupColumn, int groupId, int loopIndex, int sortOrder);

    void upsertCollectionEvent(Context context, ShelfSyncState state);

    // ---- Quality check ----

    LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> buildTaskStatusMap(Context contextArg, TaskInfo taskInfoArg, String outletType);

    void clearQcData(Context context, TaskInfo taskInfo);

    int countEmployeeEntries(Context context, TaskInfo taskInfo);

    void createTempTable(Context context, TaskInfo taskInfo);

    void deleteQcRecord(Context context, TaskInfo taskInfo);

    /**
     * The no-argument overload gets neither Context nor TaskInfo, unlike createTempTable, so
     * nothing in its parameters ties it to a task.
     */
    void dropTempTable();

    void dropTempTable(Context context, TaskInfo taskInfo);

    ArrayList<TimesheetRecord> getAisleItems(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    ArrayList<ShelfItemInfo> getCollectionRecords(Context contextArg, TaskInfo taskInfo);

    ArrayList<QuestionRecord> getCollectionRecords2(Context contextArg, TaskInfo taskInfoArg);

    int getQcReasonCode(Context context, TaskInfo taskInfo);

    /**
     * Both this method and buildTaskStatusMap return nested LinkedHashMaps, so outer and inner
     * keys iterate in insertion order, not numeric order. This one also takes a list of indices.
     */
    LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> getQualityCheckExceptions(Context contextArg, TaskInfo taskInfoArg, String outletType, ArrayList<Integer> indices);

    /**
     * getShelfItems, getShelfItems2, getAisleItems and queryShelfItems share parameters and return
     * type, so only the name tells them apart.
     */
    ArrayList<TimesheetRecord> getShelfItems(Context contextArg, TaskInfo taskInfo, PagingState pagingState);

    ArrayList<TimesheetRecord> getShelfItems2(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    void insertValues2(Context contextArg, ContentValues values);

    ArrayList<TimesheetRecord> queryShelfItems(Context ctx, TaskInfo taskInfo, PagingState scrollState);

    void resetSignOff(Context context, TaskInfo taskInfo);

    void runQualityCheck(Context context, TaskInfo taskInfo);

    /**
     * The two saveCollectionData overloads, like the two updateQcStatus overloads, are chosen by
     * record type. ShelfItemInfo is the element type of getCollectionRecords, and QuestionRecord
     * is the element type of getCollectionRecords2.
     */
    void saveCollectionData(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord);

    void saveCollectionData(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo);

    void updateQcStatus(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord, boolean flag);

    void updateQcStatus(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo, boolean flag);

    void updateReasonCode(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord);

    void updateTimeStamp(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo);

    // ---- Shelf layout (task table IC00<task>); the ShelfLayoutState is the position ----

    void applyLayoutFilter(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    /**
     * Same parameters and HashMap result as getSectionReports. getSectionFilter, getShelfCounters,
     * loadCounters and loadSectionSettings take the same parameters but return ShelfCounters.
     */
    HashMap<Integer, ShelfExtendedCounters> buildSectionMap(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf);

    void changeAisleAndSide(Context contextArg, TaskInfo taskInfoArg, ShelfLayoutState shelfLocation, int startColumn, int endColumn);

    /**
     * changeAisleLocation, changeAisleSide, changeSectionLocation and changeShelfLocation each
     * take the current ShelfLayoutState and an int id. isAisleLocationUsed, isAisleSideUsed,
     * isDisplayLocationUsed and isWallLocationUsed take the same pair and return a boolean.
     */
    void changeAisleLocation(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id);

    void changeAisleSide(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id);

    void changeSectionLocation(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id);

    void changeShelfLocation(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id);

    boolean checkShelfData(Context contextArg, TaskInfo taskInfo, ShelfLayoutState locationFlag);

    void closeTask(Context context, TaskInfo info);

    void completeShelf(Context context, TaskInfo taskInfo);

    boolean containsSection(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    boolean containsShelf(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    /**
     * TaskInfo comes last here and in countProducts, the position overload of countRecords,
     * getWallCount and the excluded counts, but second in getAisleCount and its neighbours. The
     * types differ, so a misordered call fails to compile.
     */
    int countAisles(Context contextArg, int aisleType, TaskInfo shelfInfo);

    int countProducts(Context ctx, ShelfLayoutState shelfLocation, TaskInfo taskInfo);

    int countRecords(Context context, ShelfLayoutState shelfLocation, TaskInfo taskInfo);

    /**
     * countRecords has four overloads: by position, by whole task, by a raw String[], and by group
     * column, group id and loop index. Java picks one at compile time from the argument types.
     */
    int countRecords(Context contextArg, TaskInfo taskInfoArg);

    int countRecords(Context contextArg, String[] args);

    int countRecords(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int loopIndex);

    int countUpcRows(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void createDefaultLayout(Context context, TaskInfo taskInfo);

    void deleteAisleRecords(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void deleteLocationRecord(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, String upc, long timestamp);

    void deleteSection(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void deleteSideSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    boolean exists2(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    int getAisleBreakCount(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    int getAisleCount(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    ArrayList<Integer> getAisleIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    /**
     * getAisleNumbers, getAisleNumbers2, the PagingState overload of getAisleTypes,
     * getDisplayLocations and getStorewallList share parameters and return type, so only the name
     * tells them apart.
     */
    ArrayList<Integer> getAisleNumbers(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    ArrayList<Integer> getAisleNumbers2(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    ArrayList<Integer> getAisles(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    ArrayList<Integer> getAisleTypes(Context contextArg, TaskInfo taskInfo);

    ArrayList<Integer> getAisleTypes(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    ArrayList<Integer> getDisplayLocationIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    ArrayList<Integer> getDisplayLocations(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    ArrayList<Integer> getDistinctLocations(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    int getExcludedAisleCount(Context contextArg, ShelfLayoutState location, TaskInfo taskInfo);

    int getExcludedWallCount(Context contextArg, ShelfLayoutState location, TaskInfo taskInfo);

    int getLayoutCount(Context contextArg, TaskInfo taskInfo);

    ArrayList<Integer> getLocationIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    int getLocationUpcCount(Context ctx, ShelfLayoutState loc, TaskInfo taskInfo);

    /**
     * getNextSectionId and queryDistinctValue both take an int and a String hint after the
     * position, and nothing in the types shows which values hint accepts.
     */
    int getNextSectionId(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int sectionId, String hint);

    List<ShelfCursor> getReportCursors(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    int getSectionAisleBreakCount(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int sectionNumber);

    int getSectionCount(Context contextArg, TaskInfo taskInfo);

    ShelfCounters getSectionFilter(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf);

    HashMap<Integer, ShelfExtendedCounters> getSectionReports(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf);

    ArrayList<Integer> getSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    ShelfCounters getShelfCounters(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf);

    ArrayList<ShelfCursor> getShelfCursors(Context contextArg, TaskInfo taskInfo, ShelfLayoutState shelfType);

    ArrayList<Integer> getShelfNumbers(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    ShelfUpcBuffer getShelfUpcBuffer(Context context, TaskInfo taskInfo, ShelfLayoutState shelfLocation);

    /**
     * HashMap.get returns null for a key with no entry, so a caller looking up an absent key gets
     * null, not an empty list.
     */
    HashMap<Integer, List<ShelfUPCData>> getShelfUpcMap(Context contextArg, TaskInfo taskInfo, ShelfLayoutState shelfType);

    int getSideCount(Context contextArg, TaskInfo taskInfo);

    ArrayList<Integer> getSideIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    int getSkippedUpcCount(Context contextArg, TaskInfo taskInfo);

    ArrayList<Integer> getStorewallList(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    ArrayList<Integer> getStoreWalls(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    int getTotalUpcCount(Context contextArg, TaskInfo taskInfo);

    ArrayList<Integer> getUnnumAisleList(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    int getWallCount(Context contextArg, ShelfLayoutState location, TaskInfo taskInfo);

    ArrayList<Integer> getWallLocationIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    int getXmitCount(Context contextArg, TaskInfo taskInfo);

    boolean hasLocationData(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    boolean hasLocationType(Context contextArg, TaskInfo taskInfo, int locationType);

    boolean isAisleLocationUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id);

    boolean isAisleSideUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id);

    boolean isDisplayLocationUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id);

    /**
     * Takes two adjacent ints, id and number, so passing them swapped compiles.
     */
    boolean isNumberedAisleUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id, int number);

    boolean isWallLocationUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id);

    ShelfCounters loadCounters(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf);

    ShelfCounters loadSectionSettings(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf);

    ShelfUpcBuffer loadShelfSettings(Context context, TaskInfo taskInfo, ShelfLayoutState shelfLocation);

    int queryDistinctValue(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int sectionKey, String hint);

    void recollectSideSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void removeAisleBreak(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void resequenceLayout(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void resequenceSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void saveLayoutState(Context contextArg, TaskInfo taskInfo, ShelfLayoutState checkLocationFlag);

    void saveRecord(Context contextArg, TaskInfo taskInfoArg, CollectionRecord collectionRecord);

    void shiftAisleNumbers(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    boolean shiftSectionsDown(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int index);

    /**
     * Here and in updateSections, the direction comes before the position and the index after it.
     * shiftSectionsDown and shiftShelvesDown take only the index and return a boolean.
     */
    void shiftShelfPositions(Context contextArg, TaskInfo taskInfo, int direction, ShelfLayoutState loc, int index);

    boolean shiftShelvesDown(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int index);

    void updateLocationSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void updateRecord(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void updateSections(Context contextArg, TaskInfo taskInfo, int direction, ShelfLayoutState loc, int index);

    void updateShelfNumbers(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void updateShelfSection(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    void updateShelfStatus(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc);

    // ---- Task activity, events, sync bookkeeping ----

    int checkPendingTasks(Context context, TaskInfo taskInfo);

    void clearAllRecords(Context context);

    void clearAllTasks(Context context);

    void clearCollectionData(Context context);

    /**
     * clearCollectionRecords, clearImageRecords, clearItemsForTask, clearSequenceRecords,
     * clearTaskNumber, clearTaskRecords, clearCustomResponses and ensureTable all key on a bare
     * int task number, not a TaskInfo.
     */
    void clearCollectionRecords(Context context, int taskNumber);

    void clearImageRecords(Context context, int taskNumber);

    void clearItemsForTask(Context context, int taskNumber);

    void clearSequenceRecords(Context context, int taskNumber);

    void clearTaskData(Context context);

    void clearTaskNumber(Context context, int taskNumber);

    void clearTaskRecords(Context context, int taskNumber);

    void clearWeekData(Context context, TaskInfo taskInfo);

    void deleteTask(Context context, TaskInfo taskInfo);

    void deleteTaskActivity(Context context, TaskInfo taskInfo);

    void ensureTable(Context context, int taskNumber);

    void ensureTaskRecord(Context context, TaskInfo taskInfo);

    int getCollectedCount(Context context, TaskInfo taskInfo);

    int getCollSeq(Context context, TaskInfo taskInfo);

    long getLastCollectedDate2(Context context, TaskInfo taskInfo);

    long getLatestTimeStamp(Context context, TaskInfo taskInfo);

    /**
     * The week number comes as a separate int beside the TaskInfo.
     */
    int getPendingCount(Context context, TaskInfo taskInfo, int weekNumber);

    void getRecordsById(Context context, int taskNumber);

    boolean hasCollectedData(Context context, TaskInfo taskInfo);

    /**
     * One overload filters by a raw String[], the other by task and layout position; hasTaskRows
     * covers the task alone.
     */
    boolean hasRows(Context context, String[] whereArgs);

    boolean hasRows(Context context, TaskInfo taskInfo, ShelfLayoutState loc);

    boolean hasTaskRows(Context context, TaskInfo taskInfo);

    void insertSyncStatus(Context contextArg, ShelfRecord shelfRecord);

    boolean isSyncRecent(Context context);

    boolean isTaskTransmitted(Context context, TaskInfo taskInfo);

    /**
     * Week, store and task numbers are three adjacent ints, and action and message are two
     * adjacent Strings, so swapped arguments compile.
     */
    void logAction(Context context, int weekNumber, int storeNumber, int taskNumber, String action, String message);

    void performSync(Context context, TaskInfo taskInfo);

    /**
     * Start and end times are adjacent longs, and latitude and longitude are adjacent Strings, so
     * neither pair is checked for order. The boolean result is the only outcome the signature
     * reports.
     */
    boolean saveTaskEvent(Context context, TaskInfo taskInfo, long startTime, long endTime, boolean transmit, String status, String latitude, String longitude);

    void updateCollectionSequence(Context context, TaskInfo taskInfo, int sequence);

    // ---- Time sheet and time tracking ----

    void addMissingTimeRows(TaskInfo taskInfo, String date, String deviceId);

    void createInStoreNotificationTable(Context context);

    void createTimesheetTable(Context context);

    void ensureAccruedCountLogTable(Context context);

    ArrayList<ActivityItem> getActivities(Context contextArg);

    long getDurationMinutes(Context context, String[] args);

    /**
     * Returns a ShelfCounter, whose class offers only getRank and getSize for reading; its other
     * fields have setters only.
     */
    ShelfCounter getEmployeeSettings(Context ctx, TaskInfo taskInfo);

    Measure getLatestValue(Context contextArg, ItemFilter filter);

    /**
     * getTimeSummary and getTimeSummary2 take identical parameters and both return a TimeSummary.
     */
    TimeSummary getTimeSummary(Context context, int weekNumber, String employeeId);

    TimeSummary getTimeSummary2(Context context, int weekNumber, String employeeId);

    int getTimeWorkedInputAllowed(Context context, TaskInfo taskInfo);

    int getTravelTime(Context contextArg, ItemFilter filter);

    double getValueOrZero(Context contextArg, ItemFilter filter);

    boolean hasActiveEvent(Context context, TaskInfo taskInfo, long startTime);

    boolean hasCollectionRecord(Context context, TaskInfo taskInfo, long time, long excludedCreated);

    void insertCollectionValues(Context contextArg, ContentValues values);

    void insertTimesheet(Context contextArg, ContentValues values);

    /**
     * isActivityOutdated, isTimesheetPending and isTimesheetUpdateRequired share this list: three
     * longs in the order start, end, excludedCreated, which compile in any order.
     * hasCollectionRecord takes one time and excludedCreated.
     */
    boolean isActivityOutdated(Context context, TaskInfo taskInfo, long startTime, long endTime, long excludedCreated);

    boolean isTimesheetPending(Context context, TaskInfo taskInfo, long startTime, long endTime, long excludedCreated);

    boolean isTimesheetUpdateRequired(Context context, TaskInfo taskInfo, long startTime, long endTime, long excludedCreated);

    int markTransmitted(Context context, String[] whereArgs);

    boolean purgeOldTimeData(Context context);

    Cursor queryRecordCursor(Context context, int weekNumber, String employeeId, String deviceId);

    void resetTransmitted(Context context, TaskInfo taskInfo);

    void saveEmployeeParams(Context context, TaskInfo taskInfo, boolean flag);

    int updateTaskRecord(Context contextArg, ContentValues values, boolean delete);

    void updateTaskState(Context context, TaskInfo taskInfo, boolean fromTask);

    void updateTimesheet(Context context, ArrayList<ItemFilter> itemFilters);

    // ---- New item collection ----

    void createNewItemImagesIndex();

    void deleteNewItemRecord(Context contextArg, int location, long timestamp, TaskInfo taskInfo);

    /**
     * The store number is a long here, against int and String elsewhere. Category and upc then
     * recur in this order in getNotFoundReason, getTrackingNumber and isItemTransmitted.
     */
    UserProfile fetchProduct(Context context, TaskInfo taskInfo, int category, long upc, long storeNumber);

    Cursor getItemsCursor(Context context);

    String getNotFoundReason(Context contextArg, TaskInfo taskInfo, int category, long upc);

    String[] getStoreAddressLines(Context context, int storeNumber);

    String getTrackingNumber(Context ctx, TaskInfo taskInfo, int category, long upc, String itemType);

    long getUpcNumber(long upc);

    void insertItemImage(Context context, ShelfItemDetail detail);

    void logItemImage(Context context, ShelfItemDetail detail);

    boolean isItemTransmitted(Context context, TaskInfo taskInfo, int category, long upc, int collectionType, String itemType);

    void markImageTransmitted(Context context, String imageName);

    long padTo12Digits(long upc);

    int[] queryPairCounts(Context contextArg, String[] names);

    int saveCategoryImageDeletions(Context contextArg, ArrayList<ShelfItemDetail> details, TaskInfo taskInfoArg);

    int saveItemImageDeletions(Context ctx, ArrayList<ShelfItemDetail> list, TaskInfo taskInfo);

    /**
     * saveMovements and saveRecords share parameters, with the int id before the list and TaskInfo
     * last.
     */
    void saveMovements(Context context, int id, ArrayList<ShelfItemDetail> details, TaskInfo info);

    void saveRecords(Context context, int id, ArrayList<ShelfItemDetail> details, TaskInfo info);

    void updateCollectionStatus(Context context, TaskInfo taskInfo);

    // ---- Files and warm-up reads ----

    void deleteFiles(File path, boolean flag);

    /**
     * deleteFiles and deleteRecursively take a java.io.File and a boolean but no Context, so the
     * caller resolves the path before the call.
     */
    void deleteRecursively(File path, boolean flag);

    /**
     * probeProvider, probeSetupTable, queryProvider, queryRecord and warmUpcProvider return void,
     * so nothing they read comes back through the signature.
     */
    void probeProvider(Context context);

    void probeSetupTable(Context context);

    void queryProvider(Context context, int taskNumber);

    void queryRecord(Context context, int taskNumber);

    void warmUpcProvider(Context context);
}

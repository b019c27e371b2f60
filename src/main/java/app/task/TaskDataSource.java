package app.task;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.task.TaskCollectionState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import n5.TaskWindow;
import t5.ActivityItem;

/**
 * Contract for the task store. Nearly every call takes a Context so an implementation can reach
 * Android storage. The signatures say nothing about threading or about failure on missing rows.
 */
public interface TaskDataSource {

    boolean hasPendingTask(Context contextArg, TaskInfo taskInfoArg);

    ArrayList<PageState> getPageStates(TaskInfo taskInfo);

    void clearCache(Context context);

    void resetCounter(Context contextArg, int arg);

    int countTasks(Context contextArg, TaskInfo taskInfoArg);

    void closeDatabase(Context context);

    ArrayList<Integer> listIdsByFilter(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    ArrayList<Integer> findIdsByTimes(ArrayList<Long> all, TaskInfo taskInfo);

    int updateRecord(Context contextArg, TaskInfo taskInfo, String columnValue, int newValue, int scope);

    void deleteTasks(Context contextArg, TaskInfo taskInfoArg);

    ArrayList<ShelfCursor> getCursors(Context contextArg, TaskInfo taskInfo, AisleLocation shelfType);

    int getLocationCount(Context contextArg, TaskInfo taskInfoArg, AisleLocation location);

    ArrayList<Integer> listAllIds(Context contextArg);

    ArrayList<Integer> listIdsForLocation(Context contextArg, TaskInfo taskInfo, AisleLocation loc);

    ArrayList<Integer> listPendingIds(Context contextArg, TaskInfo taskInfo, AisleLocation scrollState);

    ShelfCounter getCounter(Context ctx, TaskInfo taskInfo);

    ArrayList<Integer> findIdsByName(Context context, String first, String last, String excludeCode);

    /**
     * A returned android Cursor must be closed by the caller once read, or the underlying window
     * stays held. The same applies to queryByIds, queryRows, queryByRow, queryAll, queryActivity,
     * queryTask and queryRaw.
     */
    Cursor queryCursor(Context contextArg, TaskInfo taskInfo, String key, int cursorType);

    String encodeKey(String value);

    ArrayList<ShelfCursor> loadCursors(Context contextArg, TaskInfo taskInfoArg);

    /**
     * Has the same shape as checkRange and isBetween (start, end, value as longs). None of these
     * states whether the bounds are inclusive, unlike checkState, which takes an explicit flag.
     */
    boolean isInRange(Context contextArg, TaskInfo taskInfoArg, long start, long end, long value);

    void releaseResources();

    int updateItem(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo);

    void removeItems(Context contextArg, TaskInfo taskInfoArg);

    ArrayList<Integer> listIdsByLocation(Context contextArg, TaskInfo taskInfo, AisleLocation scrollState);

    ArrayList<FileEntry> getFiles(Context ctx, TaskInfo taskInfo, PageState scrollState);

    ArrayList<Badge> getBadges(Context contextArg, String key);

    boolean matchesLocation(Context contextArg, TaskInfo taskInfo, int code, AisleLocation loc, int depth);

    void clearRecords(Context contextArg, int arg);

    /**
     * HashMap result: iteration order is unspecified, so callers must not rely on the order of
     * labels.
     */
    HashMap<Integer, String> getLabelMap();

    Measure getMeasure(Context contextArg, ItemFilter filter);

    void insertBatch(Context contextArg, TaskInfo taskInfoArg, ArrayList<String> names, ArrayList<Long> timestamps, int status, int type, int flag);

    int countMatching(Context ctx, AisleLocation shelfLocation, TaskInfo taskInfo);

    /**
     * Takes a flat String array and returns a long, unlike insertRow, which returns an int.
     */
    long insertRows(Context contextArg, String[] valuesArray);

    ArrayList<TimesheetRecord> getTimesheets(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    void saveCollection(Context contextArg, TaskInfo taskInfoArg, CollectionRecord collectionRecord);

    void closeAll();

    void saveQuestion(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord);

    void clearCacheFor(Context contextArg, int arg);

    String formatBounds(Context contextArg, Bounds bounds);

    void updateLocation(Context contextArg, TaskInfo taskInfo, AisleLocation loc, int nameResId);

    void applyLocation(Context contextArg, TaskInfo taskInfoArg, AisleLocation loc, int id);

    boolean isLocationLocked(Context contextArg, TaskInfo taskInfo, AisleLocation loc, int code);

    void refreshLocation(Context contextArg, TaskInfo taskInfo, AisleLocation loc);

    /**
     * Both map levels are LinkedHashMaps, so rows and columns iterate in insertion order rather
     * than sorted key order. size and offset are plain ints with no stated limits.
     */
    LinkedHashMap<Integer, LinkedHashMap<String, Object>> loadTable(Context contextArg, TaskInfo taskInfo, String tableName, int size, int offset);

    void initialize(Context contextArg);

    ArrayList<Integer> listFilteredIds(Context context, TaskInfo info, PagingState state);

    ArrayList<TimesheetRecord> listTimesheets(Context ctx, TaskInfo taskInfo, PagingState scrollState);

    int countLocation(Context ctx, AisleLocation location, TaskInfo taskInfo);

    int countNames(Context contextArg, String[] names);

    void setShelfState(Context contextArg, int arg);

    /**
     * Returns a Cursor that the caller must close.
     */
    Cursor queryByIds(Context contextArg, int id, String key, String value);

    int lookupCode(String name);

    void deleteByName(Context contextArg, String name);

    Object readValue(Context contextArg, TaskInfo taskInfo, String table, String column, int id, int startRow, int maxRows);

    int removeRecord(Context contextArg, long id, String table, int rows, TaskInfo taskInfoArg);

    String getNameById(int id);

    int countCollection(TaskCollectionState collectionMode, String key);

    void replaceLocation(Context contextArg, TaskInfo taskInfoArg, AisleLocation shelfLocation);

    SummaryResult summarize(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren);

    ArrayList<String> getNames(int cursorIndex, long offset, int startOffset);

    int lookupIndex(String name);

    ShelfUpcBuffer loadBuffer(Context context, TaskInfo taskInfo, AisleLocation shelfLocation);

    boolean checkEntry(Context ctx, TaskInfo taskInfo, int mode, long startTime, int orderType, String nameKey);

    ArrayList<ShelfTaskSnapshot> getSnapshots(Context contextArg, QueryParams params);

    void clearTask(Context contextArg, TaskInfo taskInfo);

    void deleteById(Context contextArg, int id);

    void prepare(Context contextArg);

    ArrayList<FileEntry> listFiles(Context contextArg, TaskInfo taskInfoArg, PageState state);

    void resetLocation(Context contextArg, TaskInfo taskInfo, AisleLocation loc);

    ArrayList<Integer> listBounds(Context contextArg, Bounds bounds);

    /**
     * The result is a HashMap keyed by String, so its entry order is not stable across runs.
     */
    HashMap<String, Integer> countSummaries(Context context, ArrayList<Summary> summaryList, long id, int counterType, int flag1, int flag2, int flag3, TaskInfo spec);

    int countIds(Context ctx, String[] ids);

    boolean hasLayout(Context contextArg, TaskInfo taskInfo, AisleLocation checkLocationFlag);

    int countAisles(Context contextArg, AisleLocation checkLocationFlag, TaskInfo shelfInfo);

    /**
     * Returns a primitive int array, so an entry cannot be null. How a name with no match is
     * reported is left to the implementation.
     */
    int[] resolveIds(Context contextArg, String[] names);

    int getTaskCount(Context contextArg, TaskInfo taskInfo);

    void warmUp(Context contextArg);

    ArrayList<Integer> listIdsByPaging(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    ArrayList<Integer> listIdsByLayout(Context contextArg, TaskInfo taskInfo, AisleLocation loc);

    ArrayList<Integer> listAllCodes(Context contextArg);

    boolean isPending(Context contextArg, TaskInfo taskInfo, AisleLocation locationFlag, int code);

    double getRatio(Context contextArg, ItemFilter filter);

    int countTasksFor(Context context, TaskInfo primaryTask, AisleLocation checkLocationFlag);

    void purge(Context contextArg, TaskInfo taskInfoArg);

    Cursor queryRows(Context contextArg, int id);

    boolean isReady(Context contextArg);

    boolean checkLayout(Context contextArg, TaskInfo taskInfo, AisleLocation locationFlag);

    String getStatusText(Context contextArg, int position);

    ArrayList<TaskQuestion> listQuestions(Context contextArg, Bounds bounds);

    void saveSyncState(Context ctx, ShelfSyncState state);

    void updateLayout(Context contextArg, TaskInfo taskInfo, AisleLocation loc, int id);

    /**
     * The result is keyed by int in a HashMap, so key order is not preserved. Each value is a List
     * that may hold several entries per key.
     */
    HashMap<Integer, List<ShelfUPCData>> getUpcMap(Context contextArg, TaskInfo taskInfo, AisleLocation shelfType);

    ArrayList<ShelfUpcGroup> toUpcGroups(ArrayList<SummaryResult> items);

    boolean hasTasks(Context contextArg, TaskInfo taskInfo);

    void setSyncState(Context context, ShelfSyncState state, boolean flag);

    boolean checkRange(Context contextArg, TaskInfo taskInfo, long start, long end, long anchor);

    void deleteRows(Context contextArg, int location, long timestamp, TaskInfo taskInfo);

    /**
     * Differs from verifyLayout2 in its parameters: this one takes an extra colCount and calls the
     * code an id.
     */
    boolean verifyLayout(Context contextArg, TaskInfo taskInfo, AisleLocation loc, int id, int colCount);

    int countLayouts(Context context, AisleLocation checkLocationFlag, TaskInfo info);

    boolean isEnabled(Context contextArg, TaskInfo taskInfo);

    int saveItems(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo, boolean flag);

    ArrayList<Integer> listCachedIds(Context ctx, TaskInfo taskInfo, AisleLocation cacheFlag);

    void flushTask(Context contextArg, TaskInfo taskInfo);

    ArrayList<Integer> listIdsByRange(Context contextArg, TaskInfo taskInfoArg, String key, int value);

    String buildQuery(Context contextArg, int first, int second, int third, int fourth, TaskInfo taskInfoArg);

    Cursor queryByRow(Context contextArg, int row);

    ArrayList<ActivityItem> listActivities(Context contextArg);

    int countRows(Context contextArg, TaskInfo taskInfo, AisleLocation checkLocationFlag);

    boolean hasRecords(Context contextArg, TaskInfo taskInfo);

    boolean removeBefore(Context contextArg, TaskInfo taskInfo, long timestamp);

    void updateItems(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo);

    boolean isCompleted(Context contextArg, TaskInfo taskInfo);

    boolean matchesRecord(Context ctx, TaskInfo taskInfo, int sortField, int idFlag, String record);

    ArrayList<Integer> listIdsForAisles(Context contextArg, TaskInfo taskInfo, AisleLocation shelfType);

    boolean hasNames(Context contextArg, String[] names);

    void configure(Context ctx, TaskInfo taskInfo, int depth, int maxRecords, int refreshMode, int offset, boolean primaryTask);

    int countByName(Context contextArg, TaskInfo taskInfo, String name, int type);

    int countByState(Context contextArg, TaskInfo taskInfo, PageState pageState);

    void saveCounter(Context context, ShelfSyncState wrapper, long id);

    boolean hasActive(Context contextArg, TaskInfo taskInfo);

    boolean updateLayoutCheck(Context contextArg, TaskInfo taskInfoArg, AisleLocation checkLocationFlag, int code);

    int countCodes(Context contextArg, String[] codes);

    boolean verifyLayout2(Context contextArg, TaskInfo taskInfoArg, AisleLocation checkLocationFlag, int code);

    void reset(Context contextArg);

    void setStatus(Context contextArg, int id);

    void clearStatus(Context contextArg, int id);

    int countLayoutRows(Context contextArg, TaskInfo taskInfo, AisleLocation loc);

    void insertValues(Context contextArg, ContentValues values);

    void removeStatus(Context contextArg, int id);

    boolean matchesEntry(Context ctx, long id, int colIndex, int itemId, int typeId, int position, TaskInfo taskInfo);

    boolean isOpen(Context contextArg, int id);

    void closeStatus(Context contextArg, int id);

    boolean isWithin(Context contextArg, TaskInfo taskInfo, long id, long taskQuestionId);

    int countTaskRows(Context contextArg, TaskInfo taskInfo);

    int countStateRows(Context contextArg, TaskInfo taskInfo, PageState pageState);

    /**
     * oldValue and value are untyped Objects. Any boxed value can be passed, and matching it to
     * the column type falls to the implementation.
     */
    int updateValue(Context contextArg, TaskInfo taskInfo, String table, int id, int taskQuestionId, int questionIndex, String column, Object oldValue, Object value);

    void flush(Context ctx);

    void saveItemDetail(Context context, ShelfItemDetail detail);

    ArrayList<SummaryResult> listRanked(Context context, TaskInfo taskInfo, boolean flag);

    void unlock(Context contextArg, int id);

    ArrayList<Long> listTimestamps(Context ctx, TaskInfo taskInfo);

    boolean isEligible(Context contextArg, TaskInfo taskInfo, AisleLocation loc, int code);

    boolean hasCode(Context ctx, String lookupKey);

    ArrayList<ShelfItemInfo> listItemInfos(Context contextArg, TaskInfo taskInfo);

    boolean setFlag(Context contextArg, TaskInfo taskInfo, boolean state);

    void touchLocation(Context contextArg, TaskInfo taskInfo, AisleLocation loc);

    int updateName(Context contextArg, TaskInfo taskInfo, AisleLocation location, int id, String newName);

    ArrayList<TimesheetRecord> queryTimesheets(Context contextArg, TaskInfo taskInfo, PagingState pagingState);

    int getRecordCount(Context contextArg, TaskInfo taskInfo);

    String getLabel(int tempId);

    Uri buildUri(Context context, TaskInfo info, ShelfQuestion shelfQuestion);

    Cursor queryAll(Context contextArg);

    /**
     * Values travel as a String-to-Object HashMap together with a raw selection string. Column
     * names and selection syntax are left to the implementation.
     */
    int updateFields(Context contextArg, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String selection, int location, int colCount, int timestamp);

    void release(Context contextArg);

    ArrayList<ShelfTaskSnapshot> listSnapshots(Context contextArg, QueryParams params, String filter);

    ArrayList<ShelfPair> listPairs();

    int insertQuestion(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord);

    void addTag(TaskInfo taskInfo, String name, String code);

    void close(Context contextArg);

    ArrayList<String> listBoundNames(Context contextArg, Bounds bounds);

    void saveDetail(Context contextArg, ShelfItemDetail detail, TaskInfo taskInfoArg);

    int getFieldIndex(String name);

    int updateQuestion(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord, boolean flag);

    ArrayList<Tag> listTags(Context contextArg);

    int deleteAll(Context contextArg, TaskInfo taskInfoArg);

    String getNameAt(Context contextArg, int position);

    int getRowCount(Context contextArg, TaskInfo taskInfo);

    int updateInt(Context contextArg, TaskInfo taskInfoArg, String column, int value);

    boolean checkKey(Context contextArg, String key, String value, int type);

    ArrayList<String> listNames(Context contextArg, int id);

    /**
     * The only query that takes an Activity instead of a plain Context.
     */
    Cursor queryActivity(Activity activityArg, int id);

    /**
     * Nested LinkedHashMaps keep both the outer and inner keys in insertion order. Each cell maps
     * to a RangeBox of four int edges.
     */
    LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> loadRanges(Context contextArg, TaskInfo taskInfoArg, String tableName);

    boolean isInitialized();

    int countFilter(Context contextArg, ItemFilter itemFilter);

    boolean matchesCode(String columnName, int rowValue);

    int updateBool(Context contextArg, TaskInfo taskInfo, int id, boolean flag);

    void updateTimestamp(Context context, long startTime, int endTime, int cursorIndex, int columnIndex, int rowIndex, TaskInfo taskInfo);

    ArrayList<Long> listKeys();

    int getIndex(Context ctx, AisleLocation loc, TaskInfo taskInfo);

    boolean isOpened();

    int saveUsers(Context contextArg, ArrayList<ShelfItemDetail> users, TaskInfo taskInfoArg);

    int updateLayout2(Context contextArg, TaskInfo taskInfoArg, AisleLocation checkLocationFlag, int code);

    /**
     * Same parameter shape as isInRange and checkRange.
     */
    boolean isBetween(Context ctx, TaskInfo taskInfo, long rangeMin, long rangeMax, long value);

    int countRecords(Context contextArg, TaskInfo taskInfoArg);

    Cursor queryTask(Context contextArg, TaskInfo taskInfo);

    boolean hasItem(Context contextArg, TaskInfo taskInfo, int id);

    /**
     * Like updateFields, this takes a free-form values map and selection string, but it ends with
     * taskId and code instead of location, colCount and timestamp.
     */
    int updateMap(Context contextArg, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String selection, int taskId, int code);

    int countLayoutItems(Context contextArg, TaskInfo taskInfo, AisleLocation loc);

    ArrayList<ShelfCursor> listCursors(Context contextArg, TaskInfo taskInfo, AisleLocation scrollState);

    void saveFilters(Context context, ArrayList<ItemFilter> itemFilters);

    boolean removeLayout(Context contextArg, TaskInfo taskInfo, int id, AisleLocation checkLocationFlag, int code);

    String formatRow(TaskCollectionState collectionBucket, int arg);

    void clearFor(Context contextArg, TaskInfo taskInfoArg);

    int countAll(Context contextArg, TaskInfo taskInfoArg);

    int getMaxIndex(Context contextArg, TaskInfo taskInfo, int id);

    int countKeys(Context contextArg, String[] keys);

    int getRowTotal(Context contextArg, TaskInfo taskInfoArg);

    boolean isEmpty();

    String escape(String value);

    void replaceCollection(Context context, int id, ArrayList<ShelfItemDetail> users, TaskInfo info);

    String formatTime(long time);

    boolean isAvailable(Context contextArg);

    void clearAll(Context contextArg, TaskInfo taskInfoArg);

    void saveCursor(Context contextArg, TaskInfo taskInfoArg, ShelfCursor cursor);

    void saveMetrics(Context contextArg, ArrayList<DisplayConfig> list, String dbKey, int id, boolean revalidate);

    boolean checkLayoutName(Context contextArg, TaskInfo taskInfo, AisleLocation loc, String name, long offset);

    /**
     * Works on a java.io.File directly, with no Context.
     */
    void deleteFile(File path, boolean flag);

    void markDone(Context contextArg, int id);

    boolean hasRow(Context contextArg, TaskInfo taskInfo, int id, long timestamp);

    ArrayList<SummaryResult> listSummaries(Context ctx, TaskInfo taskInfo, int itemNumber, boolean flag);

    long getLastId(Context contextArg, TaskInfo taskInfo);

    /**
     * Takes an SQLiteDatabase handle rather than opening one from the Context, so the caller keeps
     * ownership of that handle.
     */
    boolean isSchemaReady(Context contextArg, SQLiteDatabase database);

    void resetCount(Context contextArg, int id);

    void clearTasks(Context contextArg, TaskInfo taskInfo);

    void saveRecord(Context contextArg, ShelfRecord shelfRecord);

    ArrayList<Integer> listItemIds(Context contextArg, TaskInfo taskInfo, AisleLocation shelfLocation);

    ArrayList<Integer> listIdsByCursor(Context contextArg, TaskInfo taskInfo, PagingState scrollState);

    void dropAll(Context contextArg);

    void applyRange(Context contextArg, TaskInfo taskInfoArg, AisleLocation shelfLocation, int startColumn, int endColumn);

    int getCountById(long id);

    int lookupCount(Context contextArg, int taskInfoId, TaskInfo taskInfo);

    Cursor queryRaw(Context contextArg, int arg);

    void flushAll();

    void purgeCache(Context contextArg);

    int countByLayout(Context contextArg, TaskInfo taskInfo, int offset);

    ShelfCounters getCounters(Context ctx, TaskInfo taskInfo, AisleLocation shelf);

    HashMap<Integer, ShelfExtendedCounters> loadExtended(Context ctx, TaskInfo taskInfo, AisleLocation shelf);

    int countWithText(Context contextArg, TaskInfo taskInfo, String table, String column, String text, int startRow, int startColumn, int endColumn);

    int insertRow(Context ctx, long lockId, int lockVersion, int leaseTime, int pageInfo, int counter, TaskInfo taskInfo);

    int countLocationRows(Context contextArg, TaskInfo taskInfo, AisleLocation loc);

    int getRecordCountFor(Context ctx, TaskInfo taskInfo, AisleLocation shelf);

    String getText(Context contextArg, TaskInfo taskInfo, int dateType, long date);

    ArrayList<Integer> listRowIds(Context contextArg, TaskInfo taskInfo);

    long getMaxId(Context contextArg, TaskInfo taskInfo);

    int updateContent(Context contextArg, ContentValues values, boolean localeFlag);

    /**
     * Same nested LinkedHashMap shape as loadRanges, limited to the given indices. An empty
     * indices list gives no row keys to select on.
     */
    LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> loadTableByIds(Context contextArg, TaskInfo taskInfoArg, String tableName, ArrayList<Integer> indices);

    ArrayList<TimesheetRecord> listTimesheetRows(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    void closeTask(Context context, TaskInfo info);

    boolean isLayoutDone(Context ctx, TaskInfo taskInfo, AisleLocation loc);

    /**
     * TreeMap result: keys iterate in natural String order, which is case-sensitive with uppercase
     * before lowercase. A repeated key keeps one value only.
     */
    TreeMap<String, String> parseParams(String body);

    ArrayList<Integer> listIdsAll(Context ctx, TaskInfo taskInfo);

    long getLastUpdated(Context context, TaskInfo taskInfo);

    int getLayoutCount(Context contextArg, AisleLocation shelfLocation, TaskInfo taskInfo);

    int countLayoutTotal(Context contextArg, TaskInfo taskInfo, AisleLocation location);

    String formatEntry(Context ctx, TaskInfo taskInfo, int dateType, long date, String userCode);

    void updateLayoutFlag(Context contextArg, TaskInfo taskInfo, AisleLocation checkLocationFlag, int code);

    ArrayList<Integer> listAllSyncIds(Context contextArg);

    void setup(Context contextArg);

    void insertContent(Context contextArg, ContentValues contentValues);

    int saveDetails(Context ctx, ArrayList<ShelfItemDetail> list, TaskInfo taskInfo);

    String buildKey(Context context, TaskInfo info, String first, String second, int codeResId, int typeCode, int message, int code);

    void saveTask(Context context, ShelfTaskSnapshot taskSnapshot, TaskInfo info);

    void writeValues(Context contextArg, ContentValues values);

    int countAllRows(Context contextArg, TaskInfo taskInfoArg);

    ArrayList<QuestionRecord> listQuestions2(Context contextArg, TaskInfo taskInfoArg);

    boolean isLayoutValid(Context contextArg, TaskInfo taskInfo, AisleLocation loc, int id);

    void setDirtyFlags(Context contextArg, int id, int taskWindowId, int questionIndex, String key, String value);

    int countPending(Context contextArg, TaskInfo taskInfo);

    int countLayoutsAll(Context contextArg, TaskInfo taskInfo, AisleLocation location);

    void writeSyncState(Context context, ShelfSyncState wrapper);

    int updateLayoutName(Context contextArg, TaskInfo taskInfo, AisleLocation location, int id, String newName);

    void removeTask(Context contextArg, TaskInfo taskInfo);

    boolean isKey(String value);

    void setPriority(Context contextArg, int id);

    ArrayList<Integer> listFilteredIdsB(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState);

    Object readRaw(Context context, int id, String key);

    void saveLayout(Context contextArg, TaskInfo taskInfo, AisleLocation checkLocationFlag);

    void updateCounts(Context contextArg, TaskInfo taskInfo, int itemId, int id, int first, int second);

    /**
     * The only range check with an explicit inclusive flag. It also carries three extra String
     * arguments.
     */
    boolean checkState(Context contextArg, TaskInfo taskInfo, long start, long end, boolean inclusive, String first, String second, String third);

    ArrayList<String> listNamesFor(Context ctx, TaskInfo taskInfo);

    Object readField(Context context, int id, String key);

    boolean hasTask(Context contextArg, TaskInfo taskInfo);

    int getTaskRowCount(Context contextArg, TaskInfo taskInfo);

    ArrayList<ShelfTaskSnapshot> listSnapshots2(Context contextArg, QueryParams params);

    ArrayList<TaskWindow> listWindows(Context contextArg);
}

/*
 * Keeps one shared in-memory model of shelf tasks read from a database cursor and walks it to pick
 * the next task to show. loadFromCursor must run first: it rebuilds the id, parent-group,
 * child-list and ordinal maps and an ordinal-sorted id list. selectTask then stores the caller's
 * level, VIP flag and hidden-item choice in instance fields, resolveNextTask scans the sorted list
 * for the next task under the current one, and toTaskData turns a task and its children into a
 * ShelfTaskData. All callers share this state through getInstance, so each selectTask call
 * overwrites the settings of the previous one.
 */
package app.task;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShelfTaskManager {

    /**
     * Every loaded row keyed by its own id; a later row with the same id replaces the earlier one.
     * Null until loadFromCursor runs.
     */
    HashMap<Integer, ShelfTaskElement> tasksById;
    /**
     * Child rows keyed by parent id, in cursor order. toTaskData edits the list stored under 11900
     * in place, so its changes last until the next load.
     */
    HashMap<Integer, List<ShelfTaskElement>> tasksByGroup;
    ArrayList<ShelfCriteria> shelfItems = null;
    /**
     * Shared cache from ShelfLookupEntry; loadFromCursor adds entries to it but never clears it,
     * so entries from earlier loads remain.
     */
    HashMap<Integer, ShelfLookupEntry> slotInfos = ShelfLookupEntry.getCacheById();
    /**
     * Ordinal to id here and id to ordinal below; a repeated ordinal keeps only the last id.
     */
    TreeMap<Integer,Integer> codeToId;
    TreeMap<Integer,Integer> idToCode;
    ArrayList<Integer> allIds = null;
    /**
     * Ids of rows that have a db column or var type 5, sorted by ascending ordinal after a load;
     * resolveNextTask steps through this list.
     */
    ArrayList<Integer> orderedIds = null;
    int taskType = 0;
    int stage = 0;
    /**
     * Row after which resolveNextTask starts its forward scan; the value stays after the call
     * returns.
     */
    int lastTaskId = -1;
    /**
     * Picks the id bounds in resolveNextTask: 100, 10100, 19900 and 30000 have bounds, and any
     * other value leaves both bounds at -1.
     */
    int state = 0;
    boolean includeHidden = false;
    private int taskLevel;
    private int taskCount;
    private boolean vip;
    /**
     * Id of a row with a db column or var type 5, mapped to the ids of rows appended under it; its
     * keys become orderedIds.
     */
    TreeMap<Integer, ArrayList<Integer>> childIdsByParent;
    TreeMap<Integer, ArrayList<Integer>> sequenceGroups;
    private int shelfId = 0;
    /**
     * Id to ordinal for each orderedIds entry, and below the same pairs ordered by ascending
     * ordinal.
     */
    Map<Integer, Integer> sortKeys = null;
    Map<Integer, Integer> sortedPriorities = null;
    ArrayList<Integer> pendingIds = null;

    private static ShelfTaskManager instance = null;
    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ShelfTaskManager getInstance() {
        if(instance == null) {
            synchronized (ShelfTaskManager.class) {
                if(instance == null) {
                    instance = new ShelfTaskManager();
                }
            }

        }
        return instance;
    }

    private ShelfTaskManager() {

    }

    /**
     * Copies an element and its qualifying children, taken from tasksByGroup under the element's
     * own id, into a ShelfTaskData. Returns null for a null element.
     */
    private ShelfTaskData toTaskData(ShelfTaskElement e) {
        if (e == null) return null;
        ShelfTaskData taskData = new ShelfTaskData();
        taskData.setLabel(e.getLabel());
        taskData.setDescription(e.getDescription());
        taskData.setOrdinal(e.getOrdinal());
        // The parent id goes into row code, the element's own id into var id, uiStop into note and
        // dbColumnName into hint; the children built below get every one of these fields except
        // hint.
        taskData.setRowCode(e.getParentVarId());
        taskData.setVardId(e.getShelfVarId());
        taskData.setVarType(e.getVarTypeId());
        taskData.setSoftCheck(e.getSoftCheck());
        taskData.setHadCheck(e.getHardCheck());
        taskData.setMin(e.getMinValue());
        taskData.setMax(e.getMaxValue());
        taskData.setListItem(e.getListItem());
        taskData.setNote(e.getUiStop());
        taskData.setHint(e.getDbColumnName());

        List<ShelfTaskData> ch = new ArrayList<>();
        List<ShelfTaskElement> elements = tasksByGroup.get(e.getShelfVarId());
        // When loaded, these three rows are added to or removed from the children of 11900
        // according to the layout state and the caller's settings.
        ShelfTaskElement element10200 = ShelfTaskManager.getInstance().getTaskById(10200);
        ShelfTaskElement element11200 = ShelfTaskManager.getInstance().getTaskById(11200);
        ShelfTaskElement element11800 = ShelfTaskManager.getInstance().getTaskById(11800);
        // The list changed here is the one held in tasksByGroup itself, so the additions and
        // removals carry over into later calls.
        if (e.getShelfVarId() == 11900) {
            if(element10200 != null) {
                if (!elements.contains(element10200)) {
                    elements.add(element10200);
                }
            }

            if(element11200 != null) {
                // 11200 belongs to the children of 11900 only while the anchor row is 3000.
                if((ShelfLayoutState.getInstance().getAnchorRow() ==  3000)) {
                    if (!elements.contains(element11200)) {
                        elements.add(element11200);
                    }
                } else {
                    if (elements.contains(element11200)) {
                        elements.remove(element11200);
                    }
                }
            }

            if (element11800 != null) {
                // 11800 stays only when the anchor row is not 5000, taskLevel is above 1 and vip
                // is set; for example level 2 without vip removes it.
                if((ShelfLayoutState.getInstance().getAnchorRow() !=  5000)) {
                    if(taskLevel > 1) {
                        if(vip) {
                            if (!elements.contains(element11800)) {
                                elements.add(element11800);
                            }
                        } else {
                            if (elements.contains(element11800)) {
                                elements.remove(element11800);
                            }
                        }
                    }  else {
                        if (elements.contains(element11800)) {
                            elements.remove(element11800);
                        }
                    }
                } else {
                    if (elements.contains(element11800)) {
                        elements.remove(element11800);
                    }
                }
            }
        }
        if (elements != null) {
            for (ShelfTaskElement ae : elements) {
                // Under 11900 every child is copied; under any other parent only children that
                // have a list item or var type 2.
                if (e.getShelfVarId() == 11900||  ae.getListItem() != null || ae.getVarTypeId() ==2) {
                    ShelfTaskData c = new ShelfTaskData();
                    c.setLabel(ae.getLabel());
                    c.setDescription(ae.getDescription());
                    c.setOrdinal(ae.getOrdinal());
                    c.setRowCode(ae.getParentVarId());
                    c.setVardId(ae.getShelfVarId());
                    c.setVarType(ae.getVarTypeId());
                    c.setSoftCheck(ae.getSoftCheck());
                    c.setHadCheck(ae.getHardCheck());
                    c.setMin(ae.getMinValue());
                    c.setMax(ae.getMaxValue());
                    c.setListItem(ae.getListItem());
                    c.setNote(ae.getUiStop());
                    ch.add(c);

                }

            }
            // With no group stored for this id, setChildren is never called rather than given an
            // empty list.
            taskData.setChildren(ch);
        }

        return taskData;
    }

    /**
     * Finds the task that follows currentId: four fixed ids jump to a set successor, a task marked
     * as a list item returns itself, and any other id starts a forward scan of orderedIds after
     * the row it belongs to. Returns null when the scan runs off the list or passes lastId.
     */
    private ShelfTaskData resolveNextTask(int currentId) {
        ShelfTaskData result = null;
        int firstId = -1;
        int lastId = -1;
        // id bounds for the current state
        if (state == 100) {
            firstId = 200;
            lastId = 10000;
        } else if (state == 10100) {
            firstId = 10000;
            lastId = 19900;
        } else if (state == 19900) {
            lastId = 30000;
            firstId = 19900;
        } else if (state == 30000) {
            lastId = 20000;
            firstId = 30000;
        }

        // These ids map straight to their successor whatever the state; for example 10000 returns
        // the data of 10100.
        if (currentId == 100) {
            result = toTaskData(tasksById.get(200));
        } else if (currentId == 10000) {
            result = toTaskData(tasksById.get(10100));
        } else if (currentId == 19900) {
            // With nothing loaded an empty map is made, so the lookup below yields null and
            // toTaskData returns null.
            if(this.tasksById == null ) {
                this.tasksById = new HashMap<>();
            }

            result = toTaskData(tasksById.get(20000));
        } else if (currentId == 30000) {
            result = toTaskData(tasksById.get(30100));
        } else {
            // A task with a label, a list item equal to Y in any case, and a db column returns its
            // own data instead of a successor.
            if(this.getTaskById(currentId).label  != null && this.getTaskById(currentId).listItem  != null &&   this.getTaskById(currentId).listItem.equalsIgnoreCase("Y")&&this.getTaskById(currentId).dbColumnName != null) {
                return toTaskData(tasksById.get(currentId));
            } else {
                // The scan starts after the row itself for var type 5 or a row with a db column,
                // and after its parent for a row without one.
                if(getTaskById(currentId).varTypeId == 5) {
                    lastTaskId = currentId;
                } else {
                    if(this.getTaskById(currentId).dbColumnName == null ){
                        lastTaskId = this.getTaskById(currentId).parentVarId;
                    } else {
                        lastTaskId = currentId;
                    }
                }
                // If that id is not in orderedIds, indexOf gives -1 and the scan starts at the
                // first entry.
                int index2 =  this.orderedIds.indexOf(lastTaskId);
                index2 ++;
                if (index2 >= this.orderedIds.size()) return null;

                // Unless hidden items are included, one entry whose parent is 10200 or 11200 is
                // passed over; a second such entry right after it is not.
                if(this.getTaskById(this.orderedIds.get(index2)).parentVarId ==  10200 ||this.getTaskById(this.orderedIds.get(index2)).parentVarId ==  11200) {
                    if(! includeHidden)
                        index2 ++;
                }

                boolean skipped2000,skipped3000;
                skipped3000 = false;
                skipped2000 = false;
                // Both flags depend only on whether 16500 and 16000 have children in the loaded
                // groups.
                if(this.tasksByGroup != null) {
                    skipped2000 = skipped2000 || this.tasksByGroup.containsKey(16500);
                }
                if(this.tasksByGroup != null) {
                    skipped3000 = skipped3000 || this.tasksByGroup.containsKey(16000);
                }

                while (true) {
                    if (index2 >= orderedIds.size()) break;
                    int candidate = orderedIds.get(index2);

                    if(skipped2000) {
                        // While 16500 has children and the anchor row is 5000, the entry 16000 is
                        // stepped over.
                        if(candidate == 16000) {
                            if ((ShelfLayoutState.getInstance().getAnchorRow() == 5000)) {
                                index2 = index2 + 1;
                                if (index2 >= orderedIds.size()) break;
                                candidate = orderedIds.get(index2);
                            }
                        }
                    }


                    if (skipped3000) {
                        ShelfLayoutState.getInstance().getMarginTop();
                    }


                    // Climbing starts at currentId, not at lastTaskId. For example, with state 100
                    // (firstId 200), current 350 and candidate 400 both under 300, one step
                    // reaches 300 and 400 is returned.
                    int lastId2 = currentId;
                    boolean broken = false;
                    // walk up the parents of the current id until the candidate's parent is reached
                    while(getTaskById(candidate).parentVarId != lastId2) {
                        lastId2 =  getTaskById(lastId2).parentVarId;
                        // The bound is checked right after each step, so climbing onto firstId
                        // itself already rejects this candidate.
                        if(lastId2 <= firstId) {
                            broken = true;
                            break;
                        }
                    }
                    if(!broken) {
                        return toTaskData(tasksById.get(candidate));
                    } else {
                        index2++;
                        // A rejected candidate above lastId ends the scan and null is returned;
                        // with state 0 lastId is -1, so the first rejection ends it.
                        if(candidate > lastId) {
                            break;
                        }
                    }

                }
            }

        }
        return result;
    }

    /**
     * Returns a LinkedHashMap whose iteration order is ascending by value. The sort is stable, so
     * equal values keep the input map's order; for example {5=30, 7=10, 9=30} yields 7 first, then
     * 5 and 9 in the order the input gave them.
     */
    public static Map<Integer, Integer> sortMapByValue(Map<Integer, Integer> map) {
        // Convert Map to List
        List<Map.Entry<Integer, Integer>> list =
                new LinkedList<>(map.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> o1,
                               Map.Entry<Integer, Integer> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // Convert sorted map back to a Map
        Map<Integer, Integer> sortedMap = new LinkedHashMap<>();
        for (Iterator<Map.Entry<Integer, Integer>> it = list.iterator(); it.hasNext();) {
            Map.Entry<Integer, Integer> entry = it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Stores level, vip and includeHidden for toTaskData and resolveNextTask, then resolves from
     * currentId. shelfId 10000 sets state 10100, 19900 and 100 set state to themselves, and any
     * other value leaves the previous state. vip is unboxed here, so it must not be null.
     */
    public ShelfTaskData selectTask(int currentId, int shelfId, boolean includeHidden, int level, Boolean vip) {
        this.taskLevel = level;
        this.vip = vip;
        this.taskType = shelfId;
        this.includeHidden = includeHidden;
        if (shelfId == 10000) {
            this.state = 10100;
        } else if (shelfId == 19900) {
            this.state = shelfId;
        } else if (shelfId == 100) {
            this.state = shelfId;
        }
        return resolveNextTask(currentId);
    }

    /**
     * Maps 10200 to the row 10210 and 11200 to 11210; any other element gives null. Before a load
     * tasksById is null, and the resulting exception is printed and null returned.
     */
    public ShelfTaskElement getTaskInfoFor(int element) {
        ShelfTaskElement taskInfo = null;
        Log.d("ShelfPlusTaskInfo", "getShelfPlusTaskInfo");
        try {
            if (element == 10200) {
                taskInfo = tasksById.get(10210);
            } else if(element == 11200) {
                taskInfo = tasksById.get(11210);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskInfo;
    }

    /**
     * Returns null for an unknown id; loadFromCursor must have run first, since tasksById starts
     * null.
     */
    public ShelfTaskElement getTaskById(int id) {
        return tasksById.get(id);
    }

    public int getShelfId() {
        return this.shelfId;
    }

    /**
     * Replaces the model with the rows of c and closes c, even when reading fails. shelfId takes
     * the new value, while slotInfos keeps its older entries.
     */
    public void loadFromCursor(Cursor c, int shelfId) {
        tasksByGroup = null;
        tasksByGroup = new HashMap<>();
        tasksById = null;
        tasksById = new HashMap<>();
        childIdsByParent = null;
        childIdsByParent = new TreeMap<>();
        sequenceGroups = new TreeMap<>();
        sortKeys = new HashMap<>();
        sortedPriorities = new HashMap<>();
        taskCount = 0;
        shelfItems = null;
        shelfItems = new ArrayList<ShelfCriteria>();
        codeToId = null;
        codeToId = new TreeMap<>();
        idToCode = null;
        idToCode = new TreeMap<>();
        int colCount = c.getColumnCount();
        this.shelfId = shelfId;
        // Used as a set: rows whose id is among the supported codes are never added to slotInfos.
        HashMap<Integer, String> existingCodes = new HashMap<>();
        for (int i = 0; i < ShelfConstants.supportedCodes.length; i++)
            existingCodes.put(ShelfConstants.supportedCodes[i], null);
        try {
            if (c.moveToFirst()) {
                do {
                    ShelfTaskElement taskElement = new ShelfTaskElement();
                    List<ShelfTaskElement> elements = new ArrayList();
                    for (int colIndex = 0; colIndex < colCount; colIndex++) {
                        String colName = c.getColumnName(colIndex);
                        // Each column is read both as int and as string, and both values go to
                        // applyUiElement under the column name.
                        int intValue = c.getInt(c.getColumnIndex(colName));
                        String strValue = c.getString(c.getColumnIndex(colName));
                        if(!colName.equalsIgnoreCase("default"))
                            taskElement.applyUiElement(colName, intValue, strValue);

                    }
                    ArrayList<Integer> childIds = new ArrayList<>();
                    // Rows with no db column and not of var type 5 are listed only under a parent
                    // that is already a key. Rows with a db column or type 5 become keys
                    // themselves, with a fresh empty list that replaces any list already under
                    // that id, and are appended to their parent's list when the parent is a key.
                    if (taskElement.dbColumnName  == null && taskElement.varTypeId != 5 ) {
                        if (childIdsByParent != null && childIdsByParent.containsKey(taskElement.parentVarId)) {
                            childIds = childIdsByParent.get(taskElement.parentVarId);
                            childIds.add(taskElement.shelfVarId);
                        } else {
                            childIds.add(taskElement.shelfVarId);
                        }
                        if(taskElement.dbColumnName  != null) {
                            childIdsByParent.put(taskElement.parentVarId, childIds);
                        }
                    } else {
                        childIdsByParent.put(taskElement.shelfVarId, childIds);
                        if(childIdsByParent.containsKey(taskElement.parentVarId)) {
                            ArrayList<Integer> temp =  childIdsByParent.get(taskElement.parentVarId);
                            temp.add(taskElement.shelfVarId);
                            childIdsByParent.put(taskElement.parentVarId,temp);
                        }
                    }

                    codeToId.put(taskElement.ordinal, taskElement.shelfVarId);
                    idToCode.put(taskElement.shelfVarId, taskElement.ordinal);
                    // Both lists are rebuilt after every row, so only their state after the last
                    // row counts; orderedIds is ordered by id here and re-sorted by ordinal after
                    // the loop.
                    allIds = new ArrayList<>(codeToId.keySet());
                    orderedIds = new ArrayList<>(childIdsByParent.keySet());

                    if (taskElement.dbColumnName  != null) {
                        ShelfLookupEntry slot = new ShelfLookupEntry();

                        // Rows whose id is not a supported code set the snapshot flag and add a
                        // lookup entry keyed by id, replacing any entry with the same id.
                        if (!existingCodes.containsKey(taskElement.shelfVarId)) {
                            ShelfLayoutState.snapshotTaken = true;

                            slot.sortOrder = taskElement.shelfVarId;
                            slot.name = taskElement.dbColumnName;
                            slot.code = taskElement.dbColumnType;
                            slot.description = taskElement.label;
                            // Level follows the id range: below 10000 gives 111, 10000 to 19899
                            // gives 222, and 19900 or above gives 444; for example 12050 gives
                            // 222.
                            if(taskElement.shelfVarId <10000) {
                                slot.level = 111;
                            } else if(taskElement.shelfVarId >=10000 &&taskElement.shelfVarId <19900) {
                                slot.level = 222;
                            } else if(taskElement.shelfVarId >=10000 &&taskElement.shelfVarId <19900) {
                                slot.level = 333;
                            } else if(taskElement.shelfVarId >=19900) {
                                slot.level = 444;
                            }


                            slotInfos.put(slot.sortOrder, slot);
                        }


                    }

                    // Var type 1 rows also become criteria, with the id as position, the label as
                    // title and the description as value.
                    if (taskElement.varTypeId == 1) {
                        ShelfCriteria tc = new ShelfCriteria();
                        tc.setPosition(taskElement.getShelfVarId());
                        tc.setTitle(taskElement.getLabel());
                        tc.setValue(taskElement.getDescription());
                        shelfItems.add(tc);
                    }
                    tasksById.put(taskElement.getShelfVarId(), taskElement);
                    // A row joins its parent's list if one exists, otherwise starts a new one; a
                    // row whose parent id equals its own id only joins an existing list and never
                    // stores a new one.
                    if (tasksByGroup != null && tasksByGroup.containsKey(taskElement.getParentVarId())) {
                        elements = tasksByGroup.get(taskElement.getParentVarId());
                        elements.add(taskElement);
                    } else {
                        elements.add(taskElement);
                    }
                    if (taskElement.getShelfVarId() != taskElement.getParentVarId()) {
                        tasksByGroup.put(taskElement.getParentVarId(), elements);
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        try {
            // Pairs each orderedIds entry with its ordinal, sorts by ordinal and makes that the
            // final order; for example ids 10100 (ordinal 5) and 10050 (ordinal 2) end as [10050,
            // 10100]. An exception here is swallowed and orderedIds stays in id order, or keeps
            // its previous value when the cursor had no rows.
            for (Integer id : orderedIds) {
                for (Map.Entry<Integer,ShelfTaskElement> entry : tasksById.entrySet()) {
                    if (id.equals(entry.getKey())) {
                        if (id.equals(entry.getValue().shelfVarId)) {
                            sortKeys.put(id, entry.getValue().ordinal);
                        }
                    }
                }
            }
            sortedPriorities = sortMapByValue(sortKeys);
            for (Map.Entry<Integer, Integer> en : sortedPriorities.entrySet()) {
                Log.d("ShelfPlusTaskVarInfo", "Key = " + en.getKey() +
                        ", Value = " + en.getValue());
            }
            orderedIds = new ArrayList<>(sortedPriorities.keySet());
        } catch (Exception e) {

        }

    }
}

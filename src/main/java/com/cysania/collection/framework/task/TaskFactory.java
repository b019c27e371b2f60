/*
 * Builds the display rows for a data-collection screen and wraps lookups on the TaskManager data
 * source. buildTaskItems reuses one Bounds query keyed by the given reason id and changes only its
 * questionType between data-source calls. Each row comes from the answer for one type: a question
 * row, an event row, then variable rows for types 3, 4, 18, 5, 6 and 7. The createQuestionN
 * methods build a single question row the same way, with the fixed id 8000, and every built state
 * gets shareFields called last. The load methods pass rank and role filters with no category, and
 * the remaining helpers count or collect values from loaded ShelfTaskSnapshot lists.
 */
package com.cysania.collection.framework.task;

import android.content.Context;

import app.task.Bounds;
import app.task.DisplayConfig;
import app.task.ShelfCell;
import app.task.ShelfLabels;
import app.task.ShelfTaskSnapshot;
import app.task.TaskDataSource;
import app.task.TaskManager;
import app.task.TaskQuestion;

import java.util.ArrayList;

/**
 * All members are static and the class holds no fields, so each call starts from fresh objects and
 * reaches data only through TaskManager.getInstance().
 */
public class TaskFactory {

    /**
     * Returns rows in a fixed order: the question row, the event row, then one VAR row for each of
     * types 3, 4, 18, 5, 6 and 7 that yields at least one question, so the list holds between 2
     * and 8 entries. For example, if only types 3 and 7 return questions, the list is QUESTION,
     * EVENT, VAR(3), VAR(7). reason becomes the id of every query, and account only selects the
     * collection type.
     */
    public static ArrayList<TaskCollectionState> buildTaskItems(
            Context context, int reason, int account) {

        ArrayList<TaskCollectionState> tl = new ArrayList<>();
        TaskCollectionState tci = null;

        TaskDataSource tds = TaskManager.getInstance();
        // collection must not be null, since equals is called on it below; any value other than
        // "C" keeps the type-12 path.
        String collection = TaskManager.getInstance().getCollectionType(account);
        // This single Bounds is mutated and passed to every query below, so its id stays reason
        // throughout and each query sees only the questionType assigned last before it.
        Bounds q = new Bounds();

        // question
        tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.QUESTION;

        q.id = reason;
        q.questionType = 12;
        // The title is read while questionType is still 12, before the "C" branch can switch it to
        // 15, so the question row's title comes from type 12 in both branches.
        tci.title = tds.getTitle(context, q);

        // "C" collections read their items and values with question type 15
        if (collection.equals("C")) {
            q.questionType = 15;
            tci.names = tds.getVariableItems(context, q);
            tci.ids = tds.getBaseValues(context, q);
        } else {
            // Here questionType is still 12, so names and ids come from the same type as the
            // title.
            tci.names = tds.getVariableItems(context, q);
            tci.ids = tds.getBaseValues(context, q);
        }

        tl.add(tci);

        // event item
        tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.EVENT;
        // getDefaultLimit always returns Integer.MAX_VALUE, so count is always 2147483647
        // here.
        tci.count = getDefaultLimit(context, reason, "Event");
        tl.add(tci);

        // items..
        q.questionType = 3;
        // Each block below overwrites questionType, so the earlier 12 or 15 no longer matters; a
        // type whose question list is null or empty adds no row.
        ArrayList<TaskQuestion> tql = tds.getQuestions(context, q);
        if (tql != null && tql.size() > 0) {
            // Only the first question returned for a type is used; any further questions in that
            // list are ignored.
            TaskQuestion tq = tql.get(0);
            tci = new TaskCollectionState();
            tci.displayType = TaskSetupContract.DisplayCollectionType.VAR;
            ShelfCell i = new ShelfCell();
            // tq.id is a string and must hold a decimal int, or parseInt throws
            // NumberFormatException and the whole build fails with no list returned.
            i.id = Integer.parseInt(tq.id);
            i.description = tq.description;
            i.code = tq.code;
            i.lowerLimit = tq.minimum;
            i.upperLimit = tq.maximum;
            i.zeroAllowed = tq.zeroValid;
            // Type 3 rows carry flags N/N, type 4 is the only type with primaryFlag Y, and types
            // 18, 5, 6 and 7 set secondaryFlag Y instead.
            i.primaryFlag = "N";
            i.secondaryFlag = "N";
            // The variable title is fetched with the same Bounds, so it belongs to this row's
            // questionType and reason.
            tci.variableTitle = tds.getTitle(context, q);
            tci.shelfCell = i;
            tl.add(tci);
        }


        q.questionType = 4;
        tql = tds.getQuestions(context, q);
        if (tql != null && tql.size() > 0) {
            TaskQuestion tq = tql.get(0);
            tci = new TaskCollectionState();
            tci.displayType = TaskSetupContract.DisplayCollectionType.VAR;
            ShelfCell i = new ShelfCell();
            i.id = Integer.parseInt(tq.id);
            i.description = tq.description;
            i.code = tq.code;
            i.lowerLimit = tq.minimum;
            i.upperLimit = tq.maximum;
            i.zeroAllowed = tq.zeroValid;
            i.primaryFlag = "Y";
            i.secondaryFlag = "N";
            tci.variableTitle = tds.getTitle(context, q);
            tci.shelfCell = i;
            tl.add(tci);
        }

        // Type 18 is queried between types 4 and 5, so its row, if present, sits before theirs in
        // the list.
        q.questionType = 18;
        tql = tds.getQuestions(context, q);
        if (tql != null && tql.size() > 0) {
            TaskQuestion tq = tql.get(0);
            tci = new TaskCollectionState();
            tci.displayType = TaskSetupContract.DisplayCollectionType.VAR;
            ShelfCell i = new ShelfCell();
            i.id = Integer.parseInt(tq.id);
            i.description = tq.description;
            i.code = tq.code;
            i.lowerLimit = tq.minimum;
            i.upperLimit = tq.maximum;
            i.zeroAllowed = tq.zeroValid;
            i.primaryFlag = "N";
            i.secondaryFlag = "Y";
            tci.variableTitle = tds.getTitle(context, q);
            tci.shelfCell = i;
            tl.add(tci);
        }

        q.questionType = 5;
        tql = tds.getQuestions(context, q);
        if (tql != null && tql.size() > 0) {
            TaskQuestion tq = tql.get(0);
            tci = new TaskCollectionState();
            tci.displayType = TaskSetupContract.DisplayCollectionType.VAR;
            ShelfCell i = new ShelfCell();
            i.id = Integer.parseInt(tq.id);
            i.description = tq.description;
            i.code = tq.code;
            i.lowerLimit = tq.minimum;
            i.upperLimit = tq.maximum;
            i.zeroAllowed = tq.zeroValid;
            i.primaryFlag = "N";
            i.secondaryFlag = "Y";
            tci.variableTitle = tds.getTitle(context, q);
            tci.shelfCell = i;
            tl.add(tci);
        }

        q.questionType = 6;
        tql = tds.getQuestions(context, q);
        if (tql != null && tql.size() > 0) {
            TaskQuestion tq = tql.get(0);
            tci = new TaskCollectionState();
            tci.displayType = TaskSetupContract.DisplayCollectionType.VAR;
            ShelfCell i = new ShelfCell();
            i.id = Integer.parseInt(tq.id);
            i.description = tq.description;
            i.code = tq.code;
            i.lowerLimit = tq.minimum;
            i.upperLimit = tq.maximum;
            i.zeroAllowed = tq.zeroValid;
            i.primaryFlag = "N";
            i.secondaryFlag = "Y";
            tci.variableTitle = tds.getTitle(context, q);
            tci.shelfCell = i;
            tl.add(tci);
        }

        q.questionType = 7;
        tql = tds.getQuestions(context, q);
        if (tql != null && tql.size() > 0) {
            TaskQuestion tq = tql.get(0);
            tci = new TaskCollectionState();
            tci.displayType = TaskSetupContract.DisplayCollectionType.VAR;
            ShelfCell i = new ShelfCell();
            i.id = Integer.parseInt(tq.id);
            i.description = tq.description;
            i.code = tq.code;
            i.lowerLimit = tq.minimum;
            i.upperLimit = tq.maximum;
            i.zeroAllowed = tq.zeroValid;
            i.primaryFlag = "N";
            i.secondaryFlag = "Y";
            tci.variableTitle = tds.getTitle(context, q);
            tci.shelfCell = i;
            tl.add(tci);
        }

        // shareFields runs on every row only after all rows are filled, including the event row,
        // which has only displayType and count set.
        for (TaskCollectionState item : tl) {
            item.shareFields();
        }
        return tl;
    }

    /**
     * Sends the rank and role strings with category and subcategory left null; the three load
     * methods differ only in which data-source query receives the filter.
     */
    public static ArrayList<ShelfTaskSnapshot> loadTasks(
            Context context, String ranks, String roles) {

        TaskDataSource tds = TaskManager.getInstance();
        ShelfLabels info = new ShelfLabels();
        info.ranks = ranks;
        info.roles = roles;
        info.category = null;
        info.subcategory = null;
        return tds.getTasks(context, info);
    }

    /**
     * Builds the same filter as loadTasks and hands it to the date-based query instead.
     */
    public static ArrayList<ShelfTaskSnapshot> loadTasksByDate(
            Context context, String ranks, String roles) {

        TaskDataSource tds = TaskManager.getInstance();
        ShelfLabels info = new ShelfLabels();
        info.ranks = ranks;
        info.roles = roles;
        info.category = null;
        info.subcategory = null;
        return tds.getTasksByDate(context, info);
    }

    /**
     * usermode is passed alongside the filter rather than stored in it.
     */
    public static ArrayList<ShelfTaskSnapshot> loadFilteredTasks(
            Context context, String ranks, String roles, String usermode) {

        TaskDataSource tds = TaskManager.getInstance();
        ShelfLabels info = new ShelfLabels();
        info.ranks = ranks;
        info.roles = roles;
        info.category = null;
        info.subcategory = null;
        return tds.getFilteredTasks(context, info, usermode);
    }

    /**
     * Returns the data source's label for reason unchanged, with no caching or formatting.
     */
    public static String getLabel(Context context, int reason) {
        TaskDataSource tds = TaskManager.getInstance();
        String reasonLabel = tds.getLabel(context, reason);
        return reasonLabel;
    }

    /**
     * context, reason and reasonlabel are not read, so the result never varies with the arguments.
     */
    public static int getDefaultLimit(Context context, int reason, String reasonlabel) {
        return Integer.MAX_VALUE;
    }

    /**
     * Counts every item whose shipDay is anything other than "NA"; e.g. shipDays NA, MON, TUE give 2.
     * Neither the list nor any shipDay may be null.
     */
    public static int countStoresWithShipDay(ArrayList<ShelfTaskSnapshot> itemlist) {
        int count = 0;
        for (ShelfTaskSnapshot item : itemlist) {
            // equals is case-sensitive, so a shipDay of "na" or "Na" is still counted.
            if (!item.shipDay.equals("NA")) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Collects the taskId of every DisplayConfig whose enabled flag is false, across all items in
     * list order; duplicates are kept. Each item's tasks must be non-null.
     */
    public static ArrayList<Integer> collectActiveIds(
            ArrayList<ShelfTaskSnapshot> itemlist) {

        // An empty itemlist, or items whose task lists are empty, give an empty list rather than
        // null.
        ArrayList<Integer> ids = new ArrayList<>();
        for (ShelfTaskSnapshot item : itemlist) {
            for (DisplayConfig rr : item.tasks) {
                if (!rr.enabled) {
                    ids.add(rr.taskId);
                }
            }
        }
        return ids;
    }

    /**
     * Builds a VAR row titled "Variable 1" with the names Yes and No in that order; title, ids and
     * shelfCell are not assigned here, and context is not read.
     */
    public static TaskCollectionState createYesNoVariable(Context context) {
        TaskCollectionState tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.VAR;
        tci.variableTitle = "Variable 1";
        ArrayList<String> variableList = new ArrayList<>();
        variableList.add("Yes");
        variableList.add("No");
        tci.names = variableList;
        tci.shareFields();
        return tci;
    }

    /**
     * Queries type 8 with id 8000, timeout 0 and both limits 0, and fills a QUESTION row's title,
     * names and ids from the answer.
     */
    public static TaskCollectionState createQuestion8(Context context) {
        TaskCollectionState tci = null;

        Bounds q = new Bounds();
        q.questionType = 8;
        q.timeout = 0;
        q.id = Integer.parseInt("8000");
        q.minimum = 0;
        q.maximum = 0;

        TaskDataSource tds = TaskManager.getInstance();

        tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.QUESTION;

        // All three lookups use the same Bounds, so the title, names and ids come from one
        // question type and id.
        tci.title = tds.getTitle(context, q);
        tci.names = tds.getVariableItems(context, q);
        tci.ids = tds.getBaseValues(context, q);

        tci.shareFields();
        return tci;
    }

    /**
     * Same steps as createQuestion8, with questionType 17.
     */
    public static TaskCollectionState createQuestion17(Context context) {
        TaskCollectionState tci = null;

        Bounds q = new Bounds();
        q.questionType = 17;
        q.timeout = 0;
        q.id = Integer.parseInt("8000");
        q.minimum = 0;
        q.maximum = 0;

        TaskDataSource tds = TaskManager.getInstance();

        tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.QUESTION;

        tci.title = tds.getTitle(context, q);
        tci.names = tds.getVariableItems(context, q);
        tci.ids = tds.getBaseValues(context, q);

        tci.shareFields();
        return tci;
    }

    /**
     * Same steps as createQuestion8, with questionType 14.
     */
    public static TaskCollectionState createQuestion14(Context context) {
        TaskCollectionState tci = null;

        Bounds q = new Bounds();
        q.questionType = 14;
        q.timeout = 0;
        q.id = Integer.parseInt("8000");
        q.minimum = 0;
        q.maximum = 0;

        TaskDataSource tds = TaskManager.getInstance();

        tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.QUESTION;

        tci.title = tds.getTitle(context, q);
        tci.names = tds.getVariableItems(context, q);
        tci.ids = tds.getBaseValues(context, q);

        tci.shareFields();
        return tci;
    }

    /**
     * Same steps as createQuestion8, with questionType 13.
     */
    public static TaskCollectionState createQuestion13(Context context) {
        TaskCollectionState tci = null;

        Bounds q = new Bounds();
        q.questionType = 13;
        q.timeout = 0;
        q.id = Integer.parseInt("8000");
        q.minimum = 0;
        q.maximum = 0;

        TaskDataSource tds = TaskManager.getInstance();

        tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.QUESTION;

        tci.title = tds.getTitle(context, q);
        tci.names = tds.getVariableItems(context, q);
        tci.ids = tds.getBaseValues(context, q);

        tci.shareFields();
        return tci;
    }

    /**
     * Same steps as createQuestion8, with questionType 16.
     */
    public static TaskCollectionState createQuestion16(Context context) {
        TaskCollectionState tci = null;

        Bounds q = new Bounds();
        q.questionType = 16;
        q.timeout = 0;
        q.id = Integer.parseInt("8000");
        q.minimum = 0;
        q.maximum = 0;

        TaskDataSource tds = TaskManager.getInstance();

        tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.QUESTION;

        tci.title = tds.getTitle(context, q);
        tci.names = tds.getVariableItems(context, q);
        tci.ids = tds.getBaseValues(context, q);

        tci.shareFields();
        return tci;
    }

    /**
     * Same steps as createQuestion8, with questionType 9.
     */
    public static TaskCollectionState createQuestion9(Context context) {
        TaskCollectionState tci = null;

        Bounds q = new Bounds();
        q.questionType = 9;
        q.timeout = 0;
        q.id = Integer.parseInt("8000");
        q.minimum = 0;
        q.maximum = 0;

        TaskDataSource tds = TaskManager.getInstance();

        tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.QUESTION;

        tci.title = tds.getTitle(context, q);
        tci.names = tds.getVariableItems(context, q);
        tci.ids = tds.getBaseValues(context, q);

        tci.shareFields();
        return tci;
    }

    /**
     * Same steps as createQuestion8, with questionType 10.
     */
    public static TaskCollectionState createQuestion10(Context context) {
        TaskCollectionState tci = null;

        Bounds q = new Bounds();
        q.questionType = 10;
        q.timeout = 0;
        q.id = Integer.parseInt("8000");
        q.minimum = 0;
        q.maximum = 0;

        TaskDataSource tds = TaskManager.getInstance();

        tci = new TaskCollectionState();
        tci.displayType = TaskSetupContract.DisplayCollectionType.QUESTION;

        tci.title = tds.getTitle(context, q);
        tci.names = tds.getVariableItems(context, q);
        tci.ids = tds.getBaseValues(context, q);

        tci.shareFields();
        return tci;
    }

}

package com.cysania.collection.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import app.db.DatabaseManager;
import app.task.QuestionCache;
import app.task.TaskManager;

import com.cysania.collection.framework.authentication.AuthenticationManager;

/**
 * A signed-in collector and one custom task as a sync leaves it in the task database
 * (custom_question / custom_answer / custom_group), opened the way the landing screen opens a
 * custom task (collection table, QC table, questions loaded into the QuestionCache).
 *
 * Questions: 1 chooses the group (its answer 5 is group 5, "Shelf group"); group 5 asks 2 (brand,
 * text) and 3 (facings, number); 4 (price, number) starts a loop that 5 (note, text) ends; 6 (a
 * code, scanned or keyed, text) starts a second loop that 7 (count, number) ends.
 */
final class CustomTask {

    static final int TASK = 9101;
    static final int WEEK = 2468;
    static final int STORE = 4711;
    static final int GROUP = 5;
    static final String EMPLOYEE = "100001";

    /** sequence, group, column, column type, question text, answer type, loop indicator. */
    private static final Object[][] QUESTIONS = {
            {1, 0, "GRP_SHELF", "integer", "Groups", 3, null},
            {2, GROUP, "Q2_BRAND", "text", "Brand", 6, null},
            {3, GROUP, "Q3_FACINGS", "integer", "Facings", 7, null},
            {4, 0, "Q4_PRICE", "integer", "Price", 7, "start"},
            {5, 0, "Q5_NOTE", "text", "Note", 6, "end"},
            {6, 0, "Q6_CODE", "text", "Code", 12, "start"},
            {7, 0, "Q7_COUNT", "integer", "Count", 7, "end"},
    };

    private CustomTask() {
    }

    static void open(Context context) {
        SQLiteDatabase taskDb = ShelfTask.newTaskDb(context);

        taskDb.execSQL("CREATE TABLE custom_question (task_number INTEGER, group_id INTEGER, question_id INTEGER,"
                + " db_column_name TEXT, sequence_number INTEGER, question_text TEXT, answer_type_id INTEGER,"
                + " db_column_type TEXT, input_mask TEXT, max_length REAL, min_value REAL, max_value REAL,"
                + " loop_indicator TEXT, question_illustration TEXT, required_question INTEGER, default_value TEXT,"
                + " pay_rate_type TEXT, pay_type_id INTEGER)");
        taskDb.execSQL("CREATE TABLE custom_answer (task_number INTEGER, question_id INTEGER, answer_id INTEGER,"
                + " answer_text TEXT, sequence_number INTEGER, skip_to_sequence INTEGER, exclusive INTEGER)");
        taskDb.execSQL("CREATE TABLE custom_group (task_number INTEGER, group_id INTEGER, group_name TEXT,"
                + " group_repeat INTEGER, group_required INTEGER)");
        for (Object[] q : QUESTIONS) {
            ContentValues question = new ContentValues();
            question.put("task_number", TASK);
            question.put("sequence_number", (Integer) q[0]);
            question.put("question_id", (Integer) q[0]);
            question.put("group_id", (Integer) q[1]);
            question.put("db_column_name", (String) q[2]);
            question.put("db_column_type", (String) q[3]);
            question.put("question_text", (String) q[4]);
            question.put("answer_type_id", (Integer) q[5]);
            question.put("loop_indicator", (String) q[6]);
            question.put("max_length", 10);
            question.put("min_value", 0);
            question.put("max_value", 999);
            question.put("required_question", 1);
            question.put("pay_type_id", 0);
            taskDb.insertOrThrow("custom_question", null, question);
        }
        ContentValues answer = new ContentValues();
        answer.put("task_number", TASK);
        answer.put("question_id", 1);
        answer.put("answer_id", GROUP);
        answer.put("answer_text", "Shelf group");
        answer.put("sequence_number", 1);
        answer.put("skip_to_sequence", 0);
        answer.put("exclusive", 0);
        taskDb.insertOrThrow("custom_answer", null, answer);
        ContentValues group = new ContentValues();
        group.put("task_number", TASK);
        group.put("group_id", GROUP);
        group.put("group_name", "Shelf group");
        group.put("group_repeat", 0);
        group.put("group_required", 1);
        taskDb.insertOrThrow("custom_group", null, group);

        DatabaseManager.getInstance().getCollectionDb().execSQL("DROP TABLE IF EXISTS IC00" + TASK);
        DatabaseManager.getInstance().getCollectionDb().execSQL("DROP TABLE IF EXISTS QC00" + TASK);

        AuthenticationManager.getInstance(context).login(EMPLOYEE, "pass1");

        // What the landing screen does when the collector opens a custom task.
        TaskManager tasks = TaskManager.getInstance();
        tasks.prepareCustomTask(context, TASK);
        tasks.clearCustomResponses(context, TASK);
        QuestionCache.getInstance().loadQuestions(tasks.queryCustomCollection(context, TASK), TASK, context);
    }

    /** The extras every custom screen reads (BaseCollectionScreenFragment.readExtras). */
    static Intent intent(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("TaskNumber", TASK);
        intent.putExtra("TaskName", "Custom check");
        intent.putExtra("TaskType", "CUSTOM");
        intent.putExtra("StoreNumber", STORE);
        intent.putExtra("StoreName", "Store " + STORE);
        intent.putExtra("StoreAddress", "1 Main St");
        intent.putExtra("WeekNumber", WEEK);
        intent.putExtra("EmployeeID", EMPLOYEE);
        return intent;
    }

    static Cursor rows(String sql, String... args) {
        return DatabaseManager.getInstance().getCollectionDb().rawQuery(sql, args);
    }
}

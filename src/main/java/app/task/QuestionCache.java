/*
 * Loads one task's questions, answers, task groups and column names from database cursors into
 * in-memory maps on a single shared instance, then steers a questionnaire through them:
 * buildNextQuestion picks the question after the current one from skip targets, group membership
 * or sequence order and returns a ShelfQuestion with its answers attached. loadQuestions must run
 * first, because it creates the maps the other methods read; until then those lookups throw
 * NullPointerException. Each loadQuestions call on a cursor with rows replaces the maps wholesale.
 * It also extracts illustration zip archives from app storage into per-illustration folders and
 * removes a folder whose extraction failed.
 */
package app.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.device.StorageManager;

import com.cysania.collection.framework.task.CustomAnswerDetails;
import com.cysania.collection.framework.task.CustomQuestionDetails;
import com.cysania.collection.framework.task.CustomTaskGroupDetails;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class QuestionCache {

    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain an instance.
     */
    public static QuestionCache instance;

    /**
     * Task group id given to the last loadQuestions call that found rows; stays 0 until then.
     */
    private int groupId = 0;
    /**
     * Keyed by sequence number, not question id. Iteration order follows the question cursor,
     * which the nextQuestion branch of buildNextQuestion relies on, while the other branches use a
     * sorted copy of the keys.
     */
    public LinkedHashMap<Integer, CustomQuestionDetails> questionsById = null;
    /**
     * Keyed by question id; each list holds that question's answers in answer-cursor order.
     */
    private HashMap<Integer, List<CustomAnswerDetails>> answersByQuestion = null;
    /**
     * Keyed by group id; buildNextQuestion also looks entries up by answer id when it ranks the
     * answers of ranking questions.
     */
    private HashMap<Integer, CustomTaskGroupDetails> taskGroupsById = null;
    /**
     * Maps each question's database column name to its column type, plus the two fixed entries
     * that loadQuestions adds at the end.
     */
    public HashMap<String, String> columnTypes = null;
    /**
     * Maps each non-zero group id to the sequence numbers of that group's questions, in
     * question-cursor order.
     */
    public HashMap<Integer, ArrayList<Integer>> childQuestionIds = null;
    /**
     * Created once and only ever cleared, never replaced, so a reference held elsewhere sees the
     * names from each reload.
     */
    public ArrayList<String> columnNames = new ArrayList<>();
    private QuestionCache() {

    }


    /**
     * Copies sixteen question fields from the cached details onto the ShelfQuestion; answers are
     * not among them, and every caller sets them straight afterwards with setAnswers.
     */
    private void copyQuestionDetails(ShelfQuestion updatedQuestion, CustomQuestionDetails q){
        updatedQuestion.setTaskNumber(q.getTaskNumber());
        updatedQuestion.setGroupId(q.getGroupId());
        updatedQuestion.setQuestionId(q.getQuestionId());
        updatedQuestion.setDbColumnName(q.getDbColumnName());
        updatedQuestion.setSequenceNumber(q.getSequenceNumber());
        updatedQuestion.setQuestionText(q.getQuestionText());
        updatedQuestion.setAnswerTypeId(q.getAnswerTypeId());
        updatedQuestion.setDbColumnType(q.getDbColumnType());
        updatedQuestion.setInputMask(q.getInputMask());
        updatedQuestion.setMaxLength(q.getMaxLength());
        updatedQuestion.setMinValue(q.getMinValue());
        updatedQuestion.setMaxValue(q.getMaxValue());
        updatedQuestion.setLoopIndicator(q.getLoopIndicator());
        updatedQuestion.setQuestionIllustration(q.getQuestionIllustration());
        updatedQuestion.setRequiredQuestion(q.getRequiredQuestion());
        updatedQuestion.setDefaultValue(q.getDefaultValue());

    }
    /**
     * Builds one CustomAnswerDetails per cursor row and files it under its question id.
     * answersByQuestion must already exist (loadQuestions creates it), and the cursor is closed in
     * finally whatever happens.
     */
    private void loadAnswers(Cursor c) {
        CustomAnswerDetails answers = null;
        Cursor cursor = c;
        int colCount = cursor.getColumnCount();
        int anIdx;
        String szColName;
        try {
            if (cursor.moveToFirst()) {
                do {
                    answers = new CustomAnswerDetails();
                    List<CustomAnswerDetails> listAnswers = new ArrayList<>();
                    // Only the leading columns are applied, up to whichever is smaller of
                    // countEnumValues() and the column count: with 10 columns and
                    // countEnumValues() of 6, columns 6 to 9 are never read, so the query's column
                    // order matters. Each column goes to applyDetail both as an int and as a
                    // string.
                    for (anIdx = 0; anIdx < Math.min(answers.countEnumValues(), colCount); anIdx++) {
                        szColName = cursor.getColumnName(anIdx);
                        answers.applyDetail(szColName, cursor.getInt(cursor.getColumnIndex(szColName)),cursor.getString(cursor.getColumnIndex(szColName)));
                    }
                    // The first answer for a question starts a fresh list; later answers are
                    // appended to the stored list, so the put below stores that same list object
                    // again.
                    if (answersByQuestion != null && answersByQuestion.containsKey(answers.getQuestionId())) {
                        listAnswers = answersByQuestion.get(answers.getQuestionId());
                        listAnswers.add(answers);
                    } else {
                        listAnswers.add(answers);
                    }
                    answersByQuestion.put(answers.getQuestionId(), listAnswers);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            // A database error stops the loop but keeps the answers already stored.
            e.printStackTrace();
        } finally {
            cursor.close();
        }

    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops a thread
     * that was waiting for the lock from creating another instance after the first thread has set
     * one.
     */
    public static QuestionCache getInstance() {
        // DCL
        if (instance == null) {
            synchronized (QuestionCache.class) {
                if (instance == null)
                    instance = new QuestionCache();
            }
        }
        return instance;
    }

    /**
     * Turns each task-group row into a CustomTaskGroupDetails, reading columns by position exactly
     * as loadAnswers does, and stores it by group id, so a later row with the same id replaces the
     * earlier one. taskGroupsById must already exist, and the cursor is always closed.
     */
    private void loadTaskGroups(Cursor c)
    {
        CustomTaskGroupDetails taskGroups = null;
        Cursor cursor = c;
        int colCount = cursor.getColumnCount();
        int anIdx;
        String szColName;
        try {
            if (cursor.moveToFirst()) {
                do {
                    taskGroups = new CustomTaskGroupDetails();
                    for (anIdx = 0; anIdx < Math.min(colCount, taskGroups.countEnumValues()); anIdx++) {
                        szColName = cursor.getColumnName(anIdx);
                        taskGroups.applyDetail(szColName, cursor.getInt(cursor.getColumnIndex(szColName)),cursor.getString(cursor.getColumnIndex(szColName)));
                    }
                    taskGroupsById.put(taskGroups.getGroupId(), taskGroups);
                }while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Appends the db_column_name value of every row to columnNames and keeps any duplicates; a
     * null or empty cursor adds nothing. loadQuestions clears the list before this call, so names
     * from two loads never mix.
     */
    private void loadColumnNames(Cursor c)
    {
        Cursor cursor = c;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String columnName = cursor.getString(cursor.getColumnIndex("db_column_name"));
                        columnNames.add(columnName);
                    } while (cursor.moveToNext());
                }
            }
        }
        catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Extracts every entry of zipFile into zipDirectory, which must end in a separator because
     * entry names are appended to it directly (".../Illustration_000042/" + "img/a.png"). Returns
     * false on any IOException and leaves whatever was already written; otherwise returns true,
     * even when some entries were skipped.
     */
    private boolean unzip(String zipDirectory, String zipFile) {
        FileInputStream is;
        ZipInputStream zis = null;
        try {
            String filename;
            is = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            // Entry data is copied through this 1 KB buffer, so a larger entry takes several
            // reads.
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(zipDirectory + filename);
                    // The canonical path resolves ".." segments, and appending the separator to
                    // the target stops a sibling such as "/d/outer" from passing as a path inside
                    // "/d/out".
                    if (fmd.getCanonicalPath().startsWith(new File(zipDirectory).getCanonicalPath() + File.separator)){
                        fmd.mkdirs();
                    }

                    else{
                        // Throwing and catching here only prints a stack trace for the entry; the
                        // continue below then skips it, and extraction carries on with the next
                        // entry.
                        try {
                            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", fmd.getCanonicalPath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }

                // skip file entries that would be written outside the target directory
                File outFile = new File(zipDirectory + filename);
                // An entry such as "../../x.txt" resolves outside the target, so it is logged and
                // skipped rather than ending the extraction.
                if (!outFile.getCanonicalPath().startsWith(new File(zipDirectory).getCanonicalPath() + File.separator)) {
                    new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", outFile.getCanonicalPath())).printStackTrace();
                    continue;
                }

                // FileOutputStream needs the entry's parent directory to exist already, either the
                // target itself or one made by an earlier directory entry; otherwise it throws and
                // the whole call returns false.
                FileOutputStream fout = new FileOutputStream(outFile);

                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                zis.closeEntry();
            }

            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Deletes a file, or deletes a directory depth-first: children go first, then the directory
     * itself, but only if a fresh listing finds it empty, so a child that could not be deleted
     * keeps its parent in place. A missing path is only logged. The results of delete are not
     * checked, so callers get no signal of failure.
     */
    public void deleteRecursively(String directory) {
        File file = new File(directory);

        if(!file.exists()) {
            Log.d("CustomCollectionQuestionInfo","Directory does not exist");
        } else {
            if(file.isDirectory()) {
                if(file.list().length == 0) {
                    file.delete();
                    Log.d("CustomCollectionQuestionInfo","Directory is deleted"+file.getAbsolutePath());
                } else {
                    String files[] = file.list();
                    for (String temp : files) {
                        File fileDelete = new File(file, temp);
                        //recursive delete
                        deleteRecursively(fileDelete.toString());

                    }
                    if (file.list().length == 0) {
                        file.delete();
                    }
                }
            } else {
                file.delete();
                Log.d("CustomCollectionQuestionInfo","Directory is deleted"+file.getAbsolutePath());
            }
        }
    }


    public int getGroupId() {
        return groupId;
    }

    /**
     * Returns the integer before the first '-' in the named group's name, trimmed: "12 - Produce"
     * gives 12, while "Produce", a null name and "-5" (whose first piece is empty) give -1. The
     * group id must be loaded, or the lookup returns null and getGroupName throws.
     */
    public int parseLeadingNumber(int groupId) {
        String pattern = taskGroupsById.get(groupId).getGroupName();
        if(pattern==null){
            return -1;
        }
        String[] split = pattern.split("-");
        try {
            return Integer.parseInt(split[0].trim()); // trim spaces just in case
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns the sequence number that closes a repeat block. If the question at sequence has loop
     * indicator "repeat" (in any case), that sequence itself is returned. Otherwise the method
     * walks forward to the first question marked "end": with sequences 5, 6 and 7 where 7 is
     * "end", findRepeatEnd(5) tests 6, then 7, and returns 7.
     */
    public int findRepeatEnd(int sequence) {
        int iIdx2;
        String szRepeatEnd= null;
        if(questionsById.get(sequence).getLoopIndicator()!=null && questionsById.get(sequence).getLoopIndicator().equalsIgnoreCase("repeat"))
        {
            return  sequence;
        }
        // The question at the starting sequence is never tested for "end". The walk needs every
        // sequence number up to the marker, because a gap, or no "end" at all, makes get return
        // null and the call throw.
        do {
            szRepeatEnd = questionsById.get(sequence + 1).getLoopIndicator();
            // A null indicator is replaced by a blank so equalsIgnoreCase can run; the blank never
            // matches "end".
            if (szRepeatEnd == null) {
                szRepeatEnd = " ";
            }
            sequence = sequence+1;
        }
        while (!szRepeatEnd.equalsIgnoreCase("end"));
        iIdx2 = sequence;
        return iIdx2;
    }

    /**
     * Chooses the question that follows question and returns it as a new ShelfQuestion with its
     * answers attached, or null when nothing follows. The branches are tried in order: no current
     * question, nextQuestion set, a non-zero groupId, and finally the ungrouped flow.
     */
    public ShelfQuestion buildNextQuestion(ShelfQuestion question, boolean nextQuestion, int groupId, String szUserMode) {
        ShelfQuestion updatedQuestion = new ShelfQuestion();
        CustomQuestionDetails questionDetail = new CustomQuestionDetails();
        final int QTYPE_ONE = 1;
        final int QTYPE_RANKING = 3;
        // Sorted copy of every loaded sequence number, grouped or not; it supplies the first
        // question and the steps of the ungrouped flow.
        ArrayList<Integer> questionId = new ArrayList<Integer>(questionsById.keySet());
        Collections.sort(questionId);
        // With no current question, the smallest sequence number is shown first; an empty cache
        // makes get(0) throw IndexOutOfBoundsException.
        if (question == null) {

            questionDetail = questionsById.get(questionId.get(0));
            copyQuestionDetails(updatedQuestion,questionDetail);
            int quesId=questionDetail.getQuestionId();
            List<CustomAnswerDetails> answerDetail;
            answerDetail = answersByQuestion.get(quesId);
            // For a ranking question, each answer takes its rank and order from the task group
            // whose id equals the answer id. Every answer id must match a loaded group, or the
            // lookup returns null and the call throws. These setters change the cached answer
            // objects themselves, so the values persist into later calls.
            if(questionDetail.getAnswerTypeId()==QTYPE_RANKING) {
                for (int i = 0; i <answerDetail.size();i++) {
                    CustomAnswerDetails ans=answerDetail.get(i);
                    int ansId =ans.getAnswerId();
                    CustomTaskGroupDetails taskGroupDetail = taskGroupsById.get(ansId);
                    ans.setAnswerRank(taskGroupDetail.getGroupRepeat());
                    ans.setAnswerOrder(taskGroupDetail.getGroupRequired());
                }
            }
            updatedQuestion.setAnswers(answerDetail);
            return updatedQuestion;
        }
        else if(nextQuestion){
            // Takes the first entry, in load order, whose sequence is greater than the current one
            // and whose group id is 0, so grouped questions are passed over: with sequences 1, 2
            // (group 7) and 3 loaded, starting from 1 it returns 3.
            int quesSequence=question.getSequenceNumber();
            int iIdx1Int=-1;
            for (Map.Entry<Integer, CustomQuestionDetails> entry : questionsById.entrySet())
            {
                int quesGrpId=entry.getValue().getGroupId();
                if(entry.getValue().getSequenceNumber()>quesSequence && quesGrpId==0){
                    iIdx1Int=entry.getValue().getSequenceNumber();
                    break;
                }
            }

            // When no later ungrouped question exists, the method returns null.
            if(iIdx1Int==-1){
                updatedQuestion = null;
                return updatedQuestion;
            }

            questionDetail = questionsById.get(iIdx1Int);
            copyQuestionDetails(updatedQuestion,questionDetail);
            int quesId=questionDetail.getQuestionId();
            List<CustomAnswerDetails> answerDetail;
            answerDetail = answersByQuestion.get(quesId);
            if(questionDetail.getAnswerTypeId()==QTYPE_RANKING) {
                for (int j = 0; j <answerDetail.size();j++) {
                    CustomAnswerDetails ans=answerDetail.get(j);
                    int ansId =ans.getAnswerId();
                    CustomTaskGroupDetails taskGroupDetail = taskGroupsById.get(ansId);
                    ans.setAnswerRank(taskGroupDetail.getGroupRepeat());
                    ans.setAnswerOrder(taskGroupDetail.getGroupRequired());
                }
            }

            updatedQuestion.setAnswers(answerDetail);
            return updatedQuestion;
        }
        else if(groupId!=0)
        {
            List<CustomAnswerDetails> tempAnswers = new ArrayList<>();
            // Sequence numbers of the group's questions in load order; a groupId with no questions
            // gives null here, and the lookups below then throw.
            List<Integer> questionIdList = childQuestionIds.get(groupId);
            // When the current question is a ranking question, the group's first question is
            // returned with its answers as stored, and no rank or order is applied.
            if(question.getAnswerTypeId()== QTYPE_RANKING){
                questionDetail = questionsById.get(questionIdList.get(0));
                copyQuestionDetails(updatedQuestion,questionDetail);
                List<CustomAnswerDetails> answerDetail = new ArrayList<>();
                answerDetail = answersByQuestion.get(questionDetail.getQuestionId());
                updatedQuestion.setAnswers(answerDetail);
                return updatedQuestion;
                }

            else {
                int iIdx1Int = 0;
                tempAnswers = question.getAnswers();
                if (tempAnswers != null) {
                    // For type one, the chosen answer is the first one whose label parses to its
                    // own answer id, and its skip target picks the next question; any non-null
                    // label must be numeric, because parseInt is unguarded. An empty type-one list
                    // matches nothing and leaves the target at 0. Other types take the first
                    // answer's skip target, so their list must not be empty.
                    if (question.getAnswerTypeId() == QTYPE_ONE) {
                        for (int i = 0; i < tempAnswers.size(); i++) {
                            if (tempAnswers.get(i).getAnswerLabel() != null) {
                                if (Integer.parseInt(tempAnswers.get(i).getAnswerLabel()) == tempAnswers.get(i).getAnswerId()) {
                                    iIdx1Int = tempAnswers.get(i).getSkipToSequence();
                                    break;
                                }
                            }
                        }
                    } else {
                        iIdx1Int = tempAnswers.get(0).getSkipToSequence();
                    }
                    // A skip target of 99999 makes the method return null.
                    if (99999 == iIdx1Int) {
                        updatedQuestion = null;
                        return updatedQuestion;
                    }
                    // A target of 0 steps to the entry after the current one in the group's list:
                    // with [10, 11, 12], from 11 it gives 12, and from 12 it gives null. A current
                    // sequence missing from the list gives indexOf -1, which leads to the group's
                    // first question.
                    if (iIdx1Int == 0) {
                        iIdx1Int = question.getSequenceNumber();
                        int indexVal = questionIdList.indexOf(iIdx1Int);
                        iIdx1Int = indexVal + 1;

                        if (iIdx1Int >= questionIdList.size()) {
                            updatedQuestion = null;
                            return updatedQuestion;
                        }
                        int quesNode = questionIdList.get(iIdx1Int);
                        questionDetail = questionsById.get(quesNode);
                        copyQuestionDetails(updatedQuestion, questionDetail);
                        int quesId = questionDetail.getQuestionId();
                        updatedQuestion.setAnswers(answersByQuestion.get(quesId));
                    } else {
                        // Any other target is used directly as a sequence-number key, whether or
                        // not that question belongs to this group.
                        questionDetail = questionsById.get(iIdx1Int);
                        copyQuestionDetails(updatedQuestion, questionDetail);
                        int quesId = questionDetail.getQuestionId();
                        updatedQuestion.setAnswers(answersByQuestion.get(quesId));
                    }
                } else if (szUserMode != null && szUserMode.equalsIgnoreCase("PRO") && question.getAnswerTypeId() == 4 && question.isAnswered() == false) {
                    // With no answers, in PRO mode (compared case-insensitively), an unanswered
                    // question of answer type 4 skips one entry by using index + 2: from 10 in
                    // [10, 11, 12] it returns 12.
                    iIdx1Int = question.getSequenceNumber();
                    int indexVal = questionIdList.indexOf(iIdx1Int);
                    iIdx1Int = indexVal + 2;
                    if (iIdx1Int >= questionIdList.size()) {
                        updatedQuestion = null;
                        return updatedQuestion;
                    }
                    int quesNode = questionIdList.get(iIdx1Int);
                    questionDetail = questionsById.get(quesNode);
                    copyQuestionDetails(updatedQuestion, questionDetail);
                    int quesId = questionDetail.getQuestionId();
                    updatedQuestion.setAnswers(answersByQuestion.get(quesId));
                } else {
                    // Otherwise the method steps to the next entry in the group's list and returns
                    // null past the end.
                    iIdx1Int = question.getSequenceNumber();
                    int indexVal = questionIdList.indexOf(iIdx1Int);
                    iIdx1Int = indexVal + 1;
                    if (iIdx1Int >= questionIdList.size()) {
                        updatedQuestion = null;
                        return updatedQuestion;
                    }
                    int quesNode = questionIdList.get(iIdx1Int);
                    questionDetail = questionsById.get(quesNode);
                    copyQuestionDetails(updatedQuestion, questionDetail);
                    int quesId = questionDetail.getQuestionId();
                    updatedQuestion.setAnswers(answersByQuestion.get(quesId));
                }
                return updatedQuestion;
            }
        }
        else
        {
            // Follows the same skip rules as the grouped branch but steps through the sorted list
            // of all sequence numbers, so grouped questions are reached here too. Ranking answers
            // are prepared on every step except a direct jump to a skip target.
            List<CustomAnswerDetails> tempAnswers = new ArrayList<>();
            int iIdx1Int = 0 ;
            tempAnswers=question.getAnswers();
            if(tempAnswers!=null) {
                if (question.getAnswerTypeId() == QTYPE_ONE) {
                    for (int i = 0; i < tempAnswers.size(); i++) {
                        if (tempAnswers.get(i).getAnswerLabel()!= null) {
                            if (Integer.parseInt(tempAnswers.get(i).getAnswerLabel()) == tempAnswers.get(i).getAnswerId()) {
                                iIdx1Int = tempAnswers.get(i).getSkipToSequence();
                                break;
                            }

                        }
                    }
                } else {
                    iIdx1Int = tempAnswers.get(0).getSkipToSequence();

                }
                if (99999 == iIdx1Int)  {
                    updatedQuestion =null;
                    return updatedQuestion;
                }
                if(iIdx1Int == 0){
                    iIdx1Int=question.getSequenceNumber();
                    // With sorted sequences [1, 2, 5], answering 2 with target 0 gives index 1 + 1
                    // = 2, which is sequence 5; answering 5 gives 3, past the end, so the method
                    // returns null.
                    int indexVal = questionId.indexOf(iIdx1Int);
                    iIdx1Int=indexVal+1;

                    if(iIdx1Int>=questionId.size()){
                        updatedQuestion =null;
                        return updatedQuestion;
                    }
                    int quesNode=questionId.get(iIdx1Int);
                    questionDetail = questionsById.get(quesNode);
                    copyQuestionDetails(updatedQuestion,questionDetail);
                    int quesId=questionDetail.getQuestionId();
                    List<CustomAnswerDetails> answerDetail = new ArrayList<>();
                    answerDetail=answersByQuestion.get(quesId);
                    if(questionDetail.getAnswerTypeId()==QTYPE_RANKING) {
                        for (int k = 0; k <answerDetail.size();k++) {
                            CustomAnswerDetails ans=answerDetail.get(k);
                            int ansId =ans.getAnswerId();
                            CustomTaskGroupDetails taskGroupDetail = taskGroupsById.get(ansId);
                            ans.setAnswerRank(taskGroupDetail.getGroupRepeat());
                            ans.setAnswerOrder(taskGroupDetail.getGroupRequired());
                        }
                    }
                    updatedQuestion.setAnswers(answerDetail);
                }
                else {
                    // A direct jump needs the target to be a loaded sequence number, or get
                    // returns null and copyQuestionDetails throws.
                    questionDetail = questionsById.get(iIdx1Int);
                    copyQuestionDetails(updatedQuestion,questionDetail);
                    int quesId=questionDetail.getQuestionId();
                    List<CustomAnswerDetails> answerDetail = new ArrayList<>();
                    answerDetail=answersByQuestion.get(quesId);
                    updatedQuestion.setAnswers(answerDetail);
                }

            }
            else if(szUserMode!=null && szUserMode.equalsIgnoreCase("PRO") && question.getAnswerTypeId()==4 && question.isAnswered()==false){
                // Skips one entry as in the grouped branch: from 1 in [1, 2, 5] it returns 5.
                iIdx1Int=question.getSequenceNumber();
                int indexVal = questionId.indexOf(iIdx1Int);
                iIdx1Int=indexVal+2;
                if(iIdx1Int>=questionId.size()){
                    updatedQuestion =null;
                    return updatedQuestion;
                }
                int quesNode=questionId.get(iIdx1Int);
                questionDetail = questionsById.get(quesNode);
                copyQuestionDetails(updatedQuestion,questionDetail);
                int quesId=questionDetail.getQuestionId();
                List<CustomAnswerDetails> answerDetail = new ArrayList<>();
                answerDetail=answersByQuestion.get(quesId);
                if(questionDetail.getAnswerTypeId()== QTYPE_RANKING) {
                    for (int j = 0; j <answerDetail.size();j++) {
                        CustomAnswerDetails ans=answerDetail.get(j);
                        int ansId =ans.getAnswerId();
                        CustomTaskGroupDetails taskGroupDetail = taskGroupsById.get(ansId);
                        ans.setAnswerRank(taskGroupDetail.getGroupRepeat());
                        ans.setAnswerOrder(taskGroupDetail.getGroupRequired());
                    }
                }
                updatedQuestion.setAnswers(answerDetail);
            }
            else
            {
                // Default step to the next sequence in sorted order, or null after the last one.
                iIdx1Int=question.getSequenceNumber();
                int indexVal = questionId.indexOf(iIdx1Int);
                iIdx1Int=indexVal+1;
                if(iIdx1Int>=questionId.size()){
                    updatedQuestion =null;
                    return updatedQuestion;
                }
                int quesNode=questionId.get(iIdx1Int);
                questionDetail = questionsById.get(quesNode);
                copyQuestionDetails(updatedQuestion,questionDetail);
                int quesId=questionDetail.getQuestionId();
                List<CustomAnswerDetails> answerDetail = new ArrayList<>();
                answerDetail=answersByQuestion.get(quesId);
                if(questionDetail.getAnswerTypeId()== QTYPE_RANKING) {
                    for (int j = 0; j <answerDetail.size();j++) {
                        CustomAnswerDetails ans=answerDetail.get(j);
                        int ansId =ans.getAnswerId();
                        CustomTaskGroupDetails taskGroupDetail = taskGroupsById.get(ansId);
                        ans.setAnswerRank(taskGroupDetail.getGroupRepeat());
                        ans.setAnswerOrder(taskGroupDetail.getGroupRequired());
                    }
                }
                updatedQuestion.setAnswers(answerDetail);
            }
        }
        return updatedQuestion;
    }


    /**
     * Returns 0 before the first load instead of failing. Afterwards it counts distinct sequence
     * numbers, so rows that share a sequence count once.
     */
    public int getQuestionCount() {
        if (questionsById != null) {
            return questionsById.size();
        }
        return 0;
    }

    /**
     * iQId is used as a questionsById key, that is a sequence number, while the answers are
     * fetched by the stored question's own id. An unknown key makes get return null and
     * copyQuestionDetails throw.
     */
    public ShelfQuestion buildQuestionState(int iQId) {
        CustomQuestionDetails question = new CustomQuestionDetails();
        ShelfQuestion updatedQuestion = new ShelfQuestion();

        question = questionsById.get(iQId);
        copyQuestionDetails(updatedQuestion,question);
        int quesId=question.getQuestionId();
        updatedQuestion.setAnswers(answersByQuestion.get(quesId));

        return updatedQuestion;
    }

    /**
     * Rebuilds the whole cache for task group GRP_ID from the question cursor c plus three cursors
     * it queries itself, loading column names, answers and task groups before the questions. When
     * c has no rows it closes c and returns false without touching the cache. Otherwise it returns
     * true, even if a database error cut the question load short.
     */
    public boolean loadQuestions(Cursor c, int GRP_ID, Context mContext) {
        if(!c.moveToFirst()) {
            c.close();
            return false;
        }

        // Fresh maps are created before any loader runs, because loadAnswers and loadTaskGroups
        // put into them directly.
        groupId = GRP_ID;
        questionsById = new LinkedHashMap<Integer, CustomQuestionDetails>() ;
        answersByQuestion = new HashMap<Integer, List<CustomAnswerDetails>>();
        taskGroupsById = new HashMap<Integer, CustomTaskGroupDetails>();
        columnTypes = new HashMap<String, String>();
        childQuestionIds = new HashMap<Integer, ArrayList<Integer> >();
        Cursor answerCursor = TaskManager.queryTaskByNumber(mContext.getApplicationContext(), GRP_ID);
        Cursor taskSetupCursor = TaskManager.queryTaskSetup2(mContext.getApplicationContext(), GRP_ID);
        Cursor taskGroupCursor = TaskManager.queryTaskGroups(mContext, GRP_ID);
        columnNames.clear();
        loadColumnNames(taskSetupCursor);
        loadAnswers(answerCursor);
        loadTaskGroups(taskGroupCursor);
        Cursor cursor = c;
        CustomQuestionDetails questions = null;
        int colCount = cursor.getColumnCount();
        int qIdx;
        String szColName;


        try {
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<Integer> childIds = new ArrayList<Integer>();
                    questions = new CustomQuestionDetails();
                    // Columns are read by position, up to the smaller of the column count and
                    // countEnumValues(), and each value goes to applyDetail as an int, a string, a
                    // long and a float.
                    for (qIdx = 0; qIdx < Math.min(colCount, questions.countEnumValues()); qIdx++) {
                        szColName = cursor.getColumnName(qIdx);
                        questions.applyDetail(szColName, cursor.getInt(cursor.getColumnIndex(szColName)),cursor.getString(cursor.getColumnIndex(szColName)),cursor.getLong(cursor.getColumnIndex(szColName)),cursor.getFloat(cursor.getColumnIndex(szColName)) );

                    }
                    // Keyed by sequence number: a repeated sequence replaces the earlier
                    // question's details, but LinkedHashMap keeps the entry at its original place
                    // in iteration order.
                    questionsById.put(questions.getSequenceNumber(), questions);
                    // When several questions share a column name, the last question's type wins.
                    columnTypes.put(questions.getDbColumnName(), questions.getDbColumnType());
                    // Questions in group 0 are not listed as children; all others are appended to
                    // their group's list, so rows with sequences 4 and 6 in group 7 give 7 -> [4,
                    // 6].
                    if (questions.getGroupId() != 0) {
                        if (childQuestionIds != null && childQuestionIds.containsKey(questions.getGroupId())) {
                            childIds = childQuestionIds.get(questions.getGroupId());
                            childIds.add(questions.getSequenceNumber());
                        } else {
                            childIds.add(questions.getSequenceNumber());
                        }
                        childQuestionIds.put(questions.getGroupId(), childIds);
                    }
                } while (cursor.moveToNext());
                // Collect_method is always typed text, overriding any question's entry, while
                // UPC_number gets long only when no question supplied a type for it.
                columnTypes.put("Collect_method","text");
                if(!columnTypes.containsKey("UPC_number")) {
                    columnTypes.put("UPC_number","long");
                }
            }}catch (SQLiteException e) {
            // A database error is printed, and the partly built cache is kept.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return true;

    }

    /**
     * Stops at the first question whose answer type matches and returns false only after checking
     * every question; it needs a prior load.
     */
    public boolean hasSpecialQuestion(){

        for (Map.Entry<Integer, CustomQuestionDetails> entry : questionsById.entrySet()){
            CustomQuestionDetails questions = new CustomQuestionDetails();
            questions = entry.getValue();
            // answer types 4, 5 and 12
            if(4 == questions.getAnswerTypeId() || 5 == questions.getAnswerTypeId() || 12 == questions.getAnswerTypeId()  ){
                return true;
            }
        }
        return false;

    }

    /**
     * Extracts the local archive Illustration_<id>.zip from the Acme/Illustration folder under
     * internal storage into a sibling folder with the same base name; the id is zero-padded to six
     * digits, so 42 gives Illustration_000042.zip extracted into Illustration_000042. This method
     * fetches nothing over a network.
     */
    public void downloadIllustration(int iIllustrationId){

        // %06d pads but never truncates, so 1234567 keeps all seven digits.
        String szIllustrationId= String.format("%06d", iIllustrationId);
        String szZipPath = StorageManager.getInstance().getInternalFilesPath() + File.separator + "Acme" + File.separator + "Illustration" + File.separator;

        String szUPCPath= StorageManager.getInstance().getInternalFilesPath() + File.separator + "Acme" + File.separator + "Illustration" + File.separator + "Illustration_" + szIllustrationId;
        String szUPCZipName= "Illustration_" + szIllustrationId + ".zip";
        File file = new File(szUPCPath);
        // The directory is created before extraction and removed again if extraction fails, so
        // once extraction succeeds later calls never extract again.
        if (!file.exists()) {
            // mkdir creates only the last folder, so the Illustration folder must already exist.
            // The trailing separator passed to unzip is required, because unzip appends entry
            // names directly.
            file.mkdir();
            if (!unzip(szUPCPath + File.separator, szZipPath + szUPCZipName)) {
                deleteRecursively(szUPCPath);
            }
        }

    }


    }

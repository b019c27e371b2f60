package app.task;

import com.cysania.collection.framework.task.CustomAnswerDetails;
import com.cysania.collection.framework.task.CustomQuestionDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//// -------- ShelfQuestion ---------------------------------------------------------------------------------------------------------
/**
 * Question details with a list of answers, an answer count, an answered flag
 * and a shared static cache.
 */
public class ShelfQuestion extends CustomQuestionDetails {

    /**
     * Starts as an empty list. setAnswers swaps in the caller's list by reference, and that list
     * may be null.
     */
    public List<CustomAnswerDetails> answers = new ArrayList<>();

    /**
     * Nothing in this class updates answerCount or lastUpdated when answers changes.
     */
    public int    answerCount;
    public boolean answered;

    public long   lastUpdated;

    /** Whether the UPC answered to this question was checked and accepted. */
    public boolean validUpc;

    /** Returns the shared cache, creating it if needed. */
    public static HashMap<String, Object> getSharedCache() {
        // Recreates the map if a caller has set the public field to null. All instances share one
        // HashMap, which does no locking of its own.
        if (sharedCache == null) sharedCache = new HashMap<>();
        return sharedCache;
    }

    /** Static shared cache. */
    public static HashMap<String, Object> sharedCache = new HashMap<>();


    /** Returns the list of answers for this question. */
    public List<CustomAnswerDetails> getAnswers() { return answers; }

    /** Returns true if this question has been answered. */
    public boolean isAnswered() { return answered; }

    public void setAnswers(List<CustomAnswerDetails> answers) { this.answers = answers; }
    public void setAnswered(boolean answered) { this.answered = answered; }

    /** The question type is its answer type. */
    public int getQuestionType() { return getAnswerTypeId(); }
    public void setQuestionType(int questionType) { setAnswerTypeId(questionType); }
    public void setValidUpc(boolean validUpc) { this.validUpc = validUpc; }
    public int getRecordNumber() { return getRepeatCount(); }
    public String getLoopType() { return getLoopIndicator(); }
    public String getEntryType() { return getLoopIndicator(); }
    public String getIllustrationFile() { return getQuestionIllustration(); }
    public String getDataType() { return getDbColumnType(); }


} // end class ShelfQuestion

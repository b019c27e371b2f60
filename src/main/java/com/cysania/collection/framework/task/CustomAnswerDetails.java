/*
 * Holds one answer option of a custom task question, filled field by field from tagged values.
 * applyDetail turns the tag text into a private enum constant and copies the integer or string
 * value into the matching field, but only while that field still holds its default of 0 or null,
 * so the first non-default value for a tag wins. answerLabel, answerOrder and answerRank have no
 * tag and change only through their setters.
 */
package com.cysania.collection.framework.task;

public class CustomAnswerDetails {

	/**
	 * Constant names are the exact tag spellings applyDetail accepts; renaming one changes which
	 * tags are recognised.
	 */
	private enum CustomAnswerEnum {
		task_number, question_id, answer_id, answer_text, sequence_number, skip_to_sequence, exclusive;
	}

	public String answerLabel;
	public String answerText;
	public int answerId;
	public int answerOrder;
	public int answerRank;
	public int exclusive;
	public int questionId;
	public int sequenceNumber;
	public int skipToSequence;
	public int taskNumber;

	public int getAnswerId() {
		return answerId;
	}

	public String getAnswerLabel() {
		return answerLabel;
	}

	public String getAnswerText() {
		return answerText;
	}

	/**
	 * Returns the number of accepted tags, seven.
	 */
	public int countEnumValues() {
		return CustomAnswerEnum.values().length;
	}

	public int getExclusive() {
		return exclusive;
	}

	public int getAnswerRank() {
		return answerRank;
	}

	public int getAnswerOrder() {
		return answerOrder;
	}

	public int getQuestionId() {
		return questionId;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public int getSkipToSequence() {
		return skipToSequence;
	}

	public int getTaskNumber() {
		return taskNumber;
	}

	public void applyDetail(String tag, int resInteger, String resString) {
		// An unknown tag throws IllegalArgumentException and a null tag throws
		// NullPointerException, both before any field changes.
		CustomAnswerEnum enumName = CustomAnswerEnum.valueOf(tag);

		switch (enumName) {
		case answer_id:
			// Applying answer_id with 5 and then 9 leaves 5, while a first value of 0 leaves the
			// field open to a later one.
			if (this.getAnswerId() == 0) {
				this.setAnswerId(resInteger);
			}
			break;
		case task_number:
			if (this.getTaskNumber() == 0) {
				this.setTaskNumber(resInteger);
			}
			break;
		case question_id:
			if (this.getQuestionId() == 0) {
				this.setQuestionId(resInteger);
			}
			break;
		case answer_text:
			if (this.getAnswerText() == null) {
				this.setAnswerText(resString);
			}
			break;
		case sequence_number:
			if (this.getSequenceNumber() == 0) {
				this.setSequenceNumber(resInteger);
			}
			break;
		case skip_to_sequence:
			if (this.getSkipToSequence() == 0) {
				this.setSkipToSequence(resInteger);
			}
			break;
		case exclusive:
			if (this.getExclusive() == 0) {
				this.setExclusive(resInteger);
			}
			break;
		default:
		}
	}

	public void setAnswerLabel(String answerLabel) {
		this.answerLabel = answerLabel;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public void setExclusive(int exclusive) {
		this.exclusive = exclusive;
	}

	public void setAnswerRank(int answerRank) {
		this.answerRank = answerRank;
	}

	public void setAnswerOrder(int answerOrder) {
		this.answerOrder = answerOrder;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setSkipToSequence(int skipToSequence) {
		this.skipToSequence = skipToSequence;
	}

	public void setTaskNumber(int taskNumber) {
		this.taskNumber = taskNumber;
	}

}

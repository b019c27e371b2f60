/*
 * Describes one question of a custom task: its database column and type, input limits,
 * illustration, default answer and pay settings. applyDetail maps a tag string to a private enum
 * constant and passes the int, String or float argument to the matching setter. Unlike the answer
 * and group classes, each tag overwrites the current value, so the last call for a tag wins. Four
 * string setters turn an empty string into null, so those fields need only a null test.
 */
package com.cysania.collection.framework.task;

public class CustomQuestionDetails {
	/**
	 * Constant names are the tag spellings applyDetail accepts; any other tag makes valueOf throw
	 * IllegalArgumentException.
	 */
	private enum CustomQuestionEnum {
		task_number, group_id, question_id, db_column_name, sequence_number, question_text, answer_type_id, db_column_type, input_mask, max_length, min_value, max_value, loop_indicator, question_illustration, required_question, default_value, pay_rate_type, pay_type_id
	};

	private String dbColumnName = null;
	private String dbColumnType = null;
	private String defaultValue = null;
	/**
	 * Set through setActive or directly, never by applyDetail.
	 */
	public boolean active;
	private int groupId = 0;
	private int sortOrder = 0;
	private String inputMask = null;
	private String loopIndicator = null;
	private float maxLength = 0.0f;
	private float minValue = 0.0f;
	private float maxValue = 0.0f;
	private String payRateType;
	private int payTypeId;
	/**
	 * valueObject and linkedObject carry objects attached by callers; applyDetail never touches
	 * them, nor sortOrder or repeatCount.
	 */
	private Object valueObject = null;
	private Object linkedObject = null;
	/**
	 * questionId, taskNumber and sequenceNumber start at -1 rather than 0, so an applied 0 can be
	 * told apart from a value never applied.
	 */
	private int questionId = -1;
	private String questionIllustration = null;
	private String questionText = null;
	private int answerTypeId = 0;
	private int repeatCount = 0;
	private int requiredQuestion = 0;
	private int taskNumber = -1;
	private int sequenceNumber = -1;

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setInputMask(String inputMask) {
		// Empty text becomes null, while null and any non-empty text, including whitespace, are
		// stored as given.
		if (inputMask != null && inputMask.length() == 0) {
			this.inputMask = null;
		} else {
			this.inputMask = inputMask;
		}
	}

	public void setLoopIndicator(String loopIndicator) {
		if (loopIndicator != null && loopIndicator.length() == 0) {
			this.loopIndicator = null;
		} else {
			this.loopIndicator = loopIndicator;
		}
	}

	public void setMaxLength(float maxLength) {
		this.maxLength = maxLength;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setPayRateType(String payRateType) {
		this.payRateType = payRateType;
	}

	public void setPayTypeId(int payTypeId) {
		this.payTypeId = payTypeId;
	}

	public void setValueObject(Object valueObject) {
		this.valueObject = valueObject;
	}

	public void applyDetail(String tag, int resInteger, String resString, long resLong, float resFloat) {
		// A null tag makes valueOf throw NullPointerException; no field changes in either failure.
		CustomQuestionEnum enumName = CustomQuestionEnum.valueOf(tag);

		switch (enumName) {
		case db_column_type:
			setDbColumnType(resString);
			break;
		case db_column_name:
			setDbColumnName(resString);
			break;
		case group_id:
			setGroupId(resInteger);
			break;
		case input_mask:
			setInputMask(resString);
			break;
		case loop_indicator:
			setLoopIndicator(resString);
			break;
		// The three limit tags read only resFloat: applying max_value with resFloat 99.5f stores
		// 99.5f whatever resInteger holds.
		case max_length:
			setMaxLength(resFloat);
			break;
		case max_value:
			setMaxValue(resFloat);
			break;
		case min_value:
			setMinValue(resFloat);
			break;
		case question_id:
			setQuestionId(resInteger);
			break;
		case question_illustration:
			setQuestionIllustration(resString);
			break;
		case question_text:
			setQuestionText(resString);
			break;
		case answer_type_id:
			setAnswerTypeId(resInteger);
			break;
		case sequence_number:
			setSequenceNumber(resInteger);
			break;
		case task_number:
			setTaskNumber(resInteger);
			break;
		case required_question:
			setRequiredQuestion(resInteger);
			break;
		case default_value:
			setDefaultValue(resString);
			break;
		case pay_rate_type:
			setPayRateType(resString);
			break;
		case pay_type_id:
			setPayTypeId(resInteger);
			break;
		default:
		}
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setQuestionIllustration(String questionIllustration) {
		if (questionIllustration != null && questionIllustration.length() == 0) {
			this.questionIllustration = null;
		} else {
			this.questionIllustration = questionIllustration;
		}
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public void setRequiredQuestion(int requiredQuestion) {
		this.requiredQuestion = requiredQuestion;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setTaskNumber(int taskNumber) {
		this.taskNumber = taskNumber;
	}

	public void setAnswerTypeId(int answerTypeId) {
		this.answerTypeId = answerTypeId;
	}

	public Object getLinkedObject() {
		return linkedObject;
	}

	/**
	 * Returns the number of accepted tags, eighteen.
	 */
	public int countEnumValues() {
		return CustomQuestionEnum.values().length;
	}

	public String getDbColumnName() {
		return dbColumnName;
	}

	public String getDbColumnType() {
		return dbColumnType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getInputMask() {
		return inputMask;
	}

	public String getLoopIndicator() {
		return loopIndicator;
	}

	public float getMaxLength() {
		return maxLength;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public float getMinValue() {
		return minValue;
	}

	public Object getValueObject() {
		return valueObject;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String getQuestionIllustration() {
		return questionIllustration;
	}

	public String getQuestionText() {
		return questionText;
	}

	public int getRequiredQuestion() {
		return requiredQuestion;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public int getTaskNumber() {
		return taskNumber;
	}

	public int getAnswerTypeId() {
		return answerTypeId;
	}

	public void setLinkedObject(Object linkedObject) {
		this.linkedObject = linkedObject;
	}

	public void setDbColumnName(String dbColumnName) {
		this.dbColumnName = dbColumnName;
	}

	public void setDbColumnType(String dbColumnType) {
		this.dbColumnType = dbColumnType;
	}

	public void setDefaultValue(String defaultValue) {
		// Same empty-to-null rule as the input mask, so an empty default from a tag leaves
		// getDefaultValue() returning null.
		if (defaultValue != null && defaultValue.length() == 0) {
			this.defaultValue = null;
		} else {
			this.defaultValue = defaultValue;
		}
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

}

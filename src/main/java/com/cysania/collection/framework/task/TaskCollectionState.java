package com.cysania.collection.framework.task;

import app.task.ShelfCell;

import java.util.ArrayList;

/**
 * Mutable holder with public fields only. It performs no validation or defaulting.
 * TaskFactory fills type, questionTitle or variableTitle, variableItems, baseValues, shelfCell
 * and eventLimit; shareFields then hands each value on to the other names the screens read it
 * under.
 */
public class TaskCollectionState {
	public int count;
	public ShelfCell collection;
	public TaskSetupContract.DisplayCollectionType displayType;
	public String name;
	public String title;
	public ArrayList<String> names;
	public ArrayList<Integer> ids;

	public TaskSetupContract.DisplayCollectionType type;
	public String questionTitle;
	public String question;
	public String key;
	public String prompt;
	public String variableTitle;
	public ArrayList<String> variableItems;
	public ArrayList<String> options;
	public ArrayList<String> locationNames;
	public ArrayList<String> entries;
	public ArrayList<Integer> baseValues;
	public ArrayList<Integer> values;
	public ArrayList<Integer> locationIds;
	public ShelfCell shelfCell;
	public ShelfCell range;
	public int eventLimit;

	/**
	 * A QUESTION entry is named by its question title, a VAR entry by its variable title.
	 */
	void shareFields() {
		displayType = type;
		question = key = prompt = title = questionTitle;
		name = (questionTitle != null) ? questionTitle : variableTitle;
		options = locationNames = entries = names = variableItems;
		values = locationIds = ids = baseValues;
		range = collection = shelfCell;
		count = eventLimit;
	}
}

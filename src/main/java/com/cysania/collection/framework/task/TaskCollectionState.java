package com.cysania.collection.framework.task;

import app.task.ShelfCell;

import java.util.ArrayList;

/**
 * Mutable holder with public fields only. It performs no validation or defaulting.
 * TaskFactory fills displayType, title or variableTitle, names, ids, shelfCell and count;
 * shareFields then sets name from title or variableTitle.
 */
public class TaskCollectionState {
	public int count;
	public ShelfCell collection;
	public TaskSetupContract.DisplayCollectionType displayType;
	public String name;
	public String title;
	public ArrayList<String> names;
	public ArrayList<Integer> ids;

	public String variableTitle;
	public ShelfCell shelfCell;

	/**
	 * A QUESTION entry is named by its question title, a VAR entry by its variable title.
	 */
	void shareFields() {
		name = (title != null) ? title : variableTitle;
	}
}

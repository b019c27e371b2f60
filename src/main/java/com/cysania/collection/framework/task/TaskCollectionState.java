package com.cysania.collection.framework.task;

import app.task.ShelfCell;

import java.util.ArrayList;

/**
 * Mutable holder with public fields only. It performs no validation or defaulting.
 */
public class TaskCollectionState {
	public int count;
	public ShelfCell collection;
	public TaskSetupContract.DisplayCollectionType displayType;
	public String name;
	public String title;
	public ArrayList<String> names;
	public ArrayList<Integer> ids;
}

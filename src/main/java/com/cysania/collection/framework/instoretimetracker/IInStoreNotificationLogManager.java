package com.cysania.collection.framework.instoretimetracker;

import records.CollectionRecord;

public interface IInStoreNotificationLogManager {

	/**
	 * BREAK_TIME and MEAL_TIME key the stored notification counts that the break/meal updater
	 * compares against.
	 */
	enum NotificationType {
		TIME_WORKED, BREAK_TIME, MEAL_TIME, OTHER_TIME
	}

	/**
	 * Saves the InStore Notification Log Record
	 */
	void saveRecord(CollectionRecord record);

	/**
	 * find the InStore Notification Log Record
	 */
	CollectionRecord findRecord(CollectionRecord record);

	/**
	 * handles an in-store event
	 */
	boolean handleEvent(InStoreNotificationData inStoreNotificationData);
	
	/**
	 * returns number of intervals accured for given record
	 */
	int getIntervalCount(CollectionRecord record) ;
}

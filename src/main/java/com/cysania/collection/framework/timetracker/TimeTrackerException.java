/*
 * A checked exception kept as one lazily created shared instance, whose getMessage returns the
 * last setMessage value, or the default text until one is set.
 */
package com.cysania.collection.framework.timetracker;

public class TimeTrackerException extends Exception {

	private String message = "TimeTracker exception";
	private static TimeTrackerException instance = null;

	private TimeTrackerException() {

	}

	public static TimeTrackerException getInstance() {
		if (instance == null) {
			instance = new TimeTrackerException();
		}

		return instance;
	}

	public void setMessage(String msg) {
		message = msg;
	}

	@Override
	public String getMessage() {
		return message;
	}
}

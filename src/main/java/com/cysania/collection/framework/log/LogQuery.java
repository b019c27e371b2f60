package com.cysania.collection.framework.log;

/**
 * This file will have set of attributes that will be used to query for db records during read type 
 * operation against the DB on logs
 */


public class LogQuery {

	private long fromTime;
	private long toTime;
	private int limit;
	private int offset;
	private ILogManager.LogType type;

	/**
	 * Constructor
	 * @param type - the type of log
	 */
	public LogQuery(ILogManager.LogType type){

		// Only the type is given at construction. The time range, limit and offset all start at 0
		// and must be set separately; in LogProvider's SQL, a LIMIT of 0 returns no rows.
		fromTime = 0;
		toTime = 0;
		this.limit = 0;
		this.offset = 0;
		this.type = type;
	}

	/*
	 * Setters and Getters
	 */
	
	/**
	 * Getter for to time 
	 * @return
	 */
	public long getToTime() {
		return toTime;
	}
	
	
	/**
	 * getter for offset
	 * @return
	 */
	public int getOffset() {
		return offset;
	}
	
	/**
	 * getter for type
	 * @return
	 */
	public ILogManager.LogType getType() {
		return type;
	}
	/**
	 * getter for limit
	 * @return
	 */
	public int getLimit() {
		return limit;
	}
	/**
	 * getter for fromtime
	 * @return
	 */
	public long getFromTime() {
		return fromTime;
	}
	/**
	 * setter for totime
	 */
	public void setToTime(long toTime) {
		this.toTime = toTime;
	}
	
	/**
	 * setter for offset
	 */
	public void setOffset(int offset) {
		// LogProvider sorts newest first, so the offset counts rows skipped from the newest entry.
		this.offset = offset;
	}
	/**
	 * setter for limit
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	/**
	 * setter for from time
	 */
	public void setFromTime(long time) {
		this.fromTime = time;
	}
}

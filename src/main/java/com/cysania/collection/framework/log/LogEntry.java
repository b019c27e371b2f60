package com.cysania.collection.framework.log;

/**
 * This class provides methods to set and retrieve data items related to the Log.  
 * 
**/

public class LogEntry {

	/**
	 * One log record. Most fields share names with columns of the logs table that LogProvider
	 * creates, such as userid, module, message, errorcode, numbytes, fromserver, toserver, status
	 * and transmissionstatus.
	 */
	private String logId = null;
	private String userId = null; 
	private String status = null; 
	private String errorCode = null; 
	private String module = null; 
	private String message = null; 
	private String transmissionStatus = null; 
	/**
	 * Numeric fields start at 0, and text fields start as null until set.
	 */
	private long timestamp = 0l; 
	private int deviceId = 0; 
	private long syncTime = 0l; 
	private int numRecords = 0; 
	private long createdTime = 0l; 
	private long numBytes = 0l; 
	private String toServer = null; 
	private long retryTime = 0l; 
	private String fromServer = null;
	/**
	 * type has no default and stays null until setType is called. category starts as INFO, so an
	 * entry always has a category.
	 */
	private ILogManager.LogType type = null; 
	private ILogManager.LogCategory category = ILogManager.LogCategory.INFO;
	
	/**
	 * Getter for userId
	 */
	public String getUserId() {
		return userId;
	}
	
	/**
	 * Getter for module
	 * @return
	 */
	public String getModule() {
		return module;
	}

	/**
	 * Getter for message
	 * @return
	 */
	public String getMessage() {
		return message;
	}
	
	
	/**
	 * Getter for category
	 * @return
	 */
	public ILogManager.LogCategory getCategory() {
		return category;
	}
	
	/**
	 * Getter for error code
	 * @return
	 */
	public String getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Getter for status
	 * @return
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * Getter for timestamp
	 * @return
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Getter for device id
	 * @return
	 */
	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * Getter for tansmisison status
	 * @return
	 */
	public String getTransmissionStatus() {
		return transmissionStatus;
	}
	
	/**
	 * getter for num bytes
	 * @return
	 */
	public long getNumBytes() {
		return numBytes;
	}
	
	/**
	 * Getter for from server
	 * @return
	 */
	public String getFromServer() {
		return fromServer;
	}
	
	/**
	 * Getter for type
	 * @return
	 */
	public ILogManager.LogType getType() {
		return type;
	}
	
	/**
	 * Setter for userid
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * setter for module
	 * @param module
	 */
	public void setModule(String module) {
		this.module = module;
	}
	
	/**
	 * Setter for message
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * setter for category
	 * @param category
	 */
	public void setCategory(ILogManager.LogCategory category) {
		this.category = category;
	}
	
	/**
	 * Setter for error code
	 * @param code
	 */
	public void setErrorCode(String code) {
		errorCode = code;
	}
	
	/**
	 * setter for status
	 * @param status
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * setter for timestamp
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * setter for device id
	 * @param deviceId
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	
	/**
	 * Setter for transmission status
	 * @param transmissionStatus
	 */
	public void setTransmissionStatus(String transmissionStatus) {
		this.transmissionStatus = transmissionStatus;
	}
	
	/**
	 * Settert for num bytes
	 * @param numBytes
	 */
	public void setNumBytes(long numBytes) {
		this.numBytes = numBytes;
	}
	
	/**
	 * setter for from server 
	 * @param fromServer
	 */
	public void setFromServer(String fromServer) {
		this.fromServer = fromServer;
	}
	
	/**
	 * setter for type
	 * @param type
	 */
	public void setType(ILogManager.LogType type) {
		this.type = type;
	}

	public int getNumRecords() {
		return numRecords;
	}

	public void setNumRecords(int numRecords) {
		this.numRecords = numRecords;
	}

	public String getToServer() {
		return toServer;
	}

	public void setToServer(String toServer) {
		this.toServer = toServer;
	}
	
}

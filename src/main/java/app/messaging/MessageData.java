/*
 * Holds one parsed message as a plain mutable bean: the sync handler fills it from a JSON object
 * through the setters and reads it back through the getters to build its SQL. Nothing is validated
 * or defaulted beyond Java's own zero and null, so unset ids, priorities and dates read as 0 and
 * unset strings and lists as null.
 */
package app.messaging;

import java.util.ArrayList;

/**
 * Data structure representing Message information.
 */
public class MessageData {
	int  messageId;
    int  priority;   
    /**
     * These raw lists hold the JSON values as read, strings or numbers; the store step uses only
     * the first employee entry.
     */
    ArrayList employees;
    ArrayList areas;
    ArrayList territories;
    String fromName;
    String subject;
    String body;
    /**
     * This single-letter status picks the store action: A inserts, U updates or inserts, D
     * deletes.
     */
    String messageStatus;
    long createTimestamp;
    long validFromDate;
    long validToDate; 
	


	public ArrayList getAreas() {
		return areas;
	}

	public ArrayList getEmployees() {
		return employees;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getBody() {
		return body;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public String getFromName() {
		return fromName;
	}

	public String getSubject() {
		return subject;
	}

	public long getCreateTimestamp() {
		return createTimestamp;
	}

	public long getValidFromDate() {
		return validFromDate;
	}

	public long getValidToDate() {
		return validToDate;
	}

	public int getPriority() {
		return priority;
	}

	public ArrayList getTerritories() {
		return territories;
	}

    public void setAreas(ArrayList areas) {
		this.areas = areas;
	}

	public void setEmployees(ArrayList employees) {
		this.employees = employees;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setCreateTimestamp(long createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	public void setValidFromDate(long validFromDate) {
		this.validFromDate = validFromDate;
	}

	public void setValidToDate(long validToDate) {
		this.validToDate = validToDate;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setTerritories(ArrayList territories) {
		this.territories = territories;
	}

}

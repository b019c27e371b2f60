/*
 * Serializable record of one UPC seen at a shelf location, with its product name, count, checked
 * flag, timestamp and sequence.
 */
package com.cysania.collection.framework.task;

import java.io.Serializable;

public class ShelfUPCData implements Serializable {

	private int count;
	private String shelfLocation;
	private boolean checked;
	private long timestamp;
	private String upc;
	private String productName;
	private int sequence;
	
	/**
	 * Starts the three strings empty rather than null, so their getters return non-null until a
	 * setter stores null; numbers start at 0 and checked at false.
	 */
	public ShelfUPCData(){
		upc = "";
		shelfLocation = "";
		productName = "";
	}
	
	public int getCount() {
		return count;
	}
	public String getProductName() {
		return productName;
	}
	public String getShelfLocation() {
		return shelfLocation;
	}
	public String getUpc() {
		return upc;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public boolean isChecked() {
		return checked;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setShelfLocation(String shelfLocation) {
		this.shelfLocation = shelfLocation;
	}
	public void setUpc(String upc) {
		this.upc = upc;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Leaves count at 0 and checked at false; those change only through their setters.
	 */
	public ShelfUPCData(String upc, String shelflocation, long timestamp, String productName, int sequence){
		this.setUpc(upc);
		this.setShelfLocation(shelflocation);
		this.setTimestamp(timestamp);
		this.setProductName(productName);
		this.setSequence(sequence);
	}
}

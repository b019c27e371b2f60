package com.cysania.collection.framework.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record for one UPC collection entry, ordered by timestamp.
 */
public class UPCCollectionInfo implements Parcelable, Comparable<UPCCollectionInfo> {
	public String upc;
	public int collectionNumber;
	public int collectionType;
	public String description;
	public String reference;
	public int categoryId;
	
	/**
	 * -1 marks a value that has not been set. The Parcel round trip preserves these, so readers
	 * should test for -1 rather than 0.
	 */
	public int startIndex = -1;
	public int endIndex = -1;
	public int countA = -1;
	public int countB = -1;
	public int countC = -1;
	public int countD = -1;
	public String notes = null;
	public int quantity;
	public int priority = -1;
	public int timeValue = -1;
	public byte flagA = -1;
	public byte flagB = -1;
	public int statusCode = -1;
	
	public String label = null;
	public String subtitle = null;
	public String details;
	public String extraInfo = null;
	public Long timestamp = null;
	
	public UPCCollectionInfo() { }
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them. Adding or moving a field
	 * means changing both methods together.
	 */
	public UPCCollectionInfo(Parcel in){
		upc = in.readString();
		collectionNumber = in.readInt();
		collectionType = in.readInt();
		description = in.readString();
		reference = in.readString();
		categoryId = in.readInt();
		startIndex = in.readInt();
		endIndex = in.readInt();
		countA = in.readInt();
		countB = in.readInt();
		countC = in.readInt();
		countD = in.readInt();
		notes = in.readString();
		quantity = in.readInt();
		priority = in.readInt();
		timeValue = in.readInt();
		flagA = in.readByte();
		flagB = in.readByte();
		statusCode = in.readInt();
		label = in.readString();
		subtitle = in.readString();
		details = in.readString();
		extraInfo = in.readString();
		// Reads a primitive long, so a timestamp that arrives from a parcel is never null.
		timestamp = in.readLong();
	}
	
	public static final Parcelable.Creator<UPCCollectionInfo> CREATOR = 
			new Parcelable.Creator<UPCCollectionInfo>() {
		public UPCCollectionInfo createFromParcel(Parcel in) {
		    return new UPCCollectionInfo(in); 
	    }

        public UPCCollectionInfo[] newArray(int size) {
           return new UPCCollectionInfo[size];
        }
	};

	/**
	 * Both this and arg0 need a non-null timestamp, or unboxing throws NullPointerException.
	 */
	@Override
	public int compareTo(UPCCollectionInfo arg0) {
		return (timestamp-arg0.timestamp > 0) ? 1 : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must mirror the Parcel constructor field by field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(upc);
		dest.writeInt(collectionNumber);
		dest.writeInt(collectionType);
		dest.writeString(description);
		dest.writeString(reference);
		dest.writeInt(categoryId);
		dest.writeInt(startIndex);
		dest.writeInt(endIndex);
		dest.writeInt(countA);
		dest.writeInt(countB);
		dest.writeInt(countC);
		dest.writeInt(countD);
		dest.writeString(notes);
		dest.writeInt(quantity);
		dest.writeInt(priority);
		dest.writeInt(timeValue);
		dest.writeInt(flagA);
		dest.writeInt(flagB);
		dest.writeInt(statusCode);
		dest.writeString(label);
		dest.writeString(subtitle);
		dest.writeString(details);
		dest.writeString(extraInfo);
		// timestamp is unboxed here, so it must be non-null before the object is parcelled.
		dest.writeLong(timestamp);
	}	
}

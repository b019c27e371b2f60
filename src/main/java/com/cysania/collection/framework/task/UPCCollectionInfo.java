/*
 * Holds one UPC collection record and moves it between Android components as a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor. compareTo orders instances by timestamp.
 */
package com.cysania.collection.framework.task;

import android.os.Parcel;
import android.os.Parcelable;

public class UPCCollectionInfo implements Parcelable, Comparable<UPCCollectionInfo> {
	public String upc;
	public int collectionType;
	public String description;
	public String reference;
	public int categoryId;
	
	/**
	 * The -1 and null defaults apply only to objects built with the no-argument constructor,
	 * because the Parcel constructor overwrites every field.
	 */
	public String displayTypeName = null;
	public int popPresent;
	public int timeValue = -1;
	public int statusCode = -1;
	
	public String popPresentName = null;
	public String popDetail = null;
	public String upcDescription;
	public String perimeterName = null;
	/**
	 * Must be non-null before writeToParcel or compareTo is called, because both unbox it and a
	 * null value throws NullPointerException.
	 */
	public Long timestamp = null;

	/**
	 * The IC008000 row under the column names the display screens read: week IRI_Week,
	 * storeNumber Store_Number, standard Standard, the measures, location and subLocation and the
	 * display location (displayLocation, Display_Location). employeeId and deviceId carry Emp_ID
	 * and Device_ID, employee and device of the collector; timestamp above holds Time_Stamp.
	 */
	public int week = -1;
	public int storeNumber = -1;
	public int standard = -1;
	public int dips = -1;
	public int displayInventory = -1;
	public int voidCount = -1;
	public int facings = -1;
	public int unitsDeep = -1;
	public int unitsHigh = -1;
	public int perimeterValue = -1;
	/**
	 * location and subLocation are boxed Bytes written with writeValue, which records the value's
	 * type, so both null and -1 survive a round trip.
	 */
	public Byte location = -1;
	public Byte subLocation = -1;
	public int popDetailCode = -1;
	public int displayLocation = -1;
	public String deviceId = null;
	public String employeeId = null;
	
	public UPCCollectionInfo() { }
	
	/**
	 * Reads must match writeToParcel in count and order. Adding, removing or moving a field on one
	 * side only shifts every later read onto the wrong value.
	 */
	public UPCCollectionInfo(Parcel in){
		upc = in.readString();
		collectionType = in.readInt();
		description = in.readString();
		reference = in.readString();
		categoryId = in.readInt();
		displayTypeName = in.readString();
		popPresent = in.readInt();
		timeValue = in.readInt();
		statusCode = in.readInt();
		popPresentName = in.readString();
		popDetail = in.readString();
		upcDescription = in.readString();
		perimeterName = in.readString();
		// readLong yields a primitive, so a record rebuilt from a Parcel always has a non-null
		// timestamp.
		timestamp = in.readLong();
		week = in.readInt();
		storeNumber = in.readInt();
		standard = in.readInt();
		dips = in.readInt();
		displayInventory = in.readInt();
		voidCount = in.readInt();
		facings = in.readInt();
		unitsDeep = in.readInt();
		unitsHigh = in.readInt();
		perimeterValue = in.readInt();
		// readValue returns Object, so the value is cast back to Byte, and a written null comes
		// back as null.
		location = (Byte) in.readValue(Byte.class.getClassLoader());
		subLocation = (Byte) in.readValue(Byte.class.getClassLoader());
		popDetailCode = in.readInt();
		displayLocation = in.readInt();
		deviceId = in.readString();
		employeeId = in.readString();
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

	@Override
	public int compareTo(UPCCollectionInfo arg0) {
		return timestamp.compareTo(arg0.timestamp);
	}

	@Override
	public int describeContents() {
		// The Parcel carries no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(upc);
		dest.writeInt(collectionType);
		dest.writeString(description);
		dest.writeString(reference);
		dest.writeInt(categoryId);
		dest.writeString(displayTypeName);
		dest.writeInt(popPresent);
		dest.writeInt(timeValue);
		dest.writeInt(statusCode);
		dest.writeString(popPresentName);
		dest.writeString(popDetail);
		dest.writeString(upcDescription);
		dest.writeString(perimeterName);
		// Unboxes timestamp, which is why it must be set before parceling.
		dest.writeLong(timestamp);
		dest.writeInt(week);
		dest.writeInt(storeNumber);
		dest.writeInt(standard);
		dest.writeInt(dips);
		dest.writeInt(displayInventory);
		dest.writeInt(voidCount);
		dest.writeInt(facings);
		dest.writeInt(unitsDeep);
		dest.writeInt(unitsHigh);
		dest.writeInt(perimeterValue);
		// Paired with the readValue calls in the Parcel constructor. Switching either side to
		// writeByte or readByte alone would break the parcel layout.
		dest.writeValue(location);
		dest.writeValue(subLocation);
		dest.writeInt(popDetailCode);
		dest.writeInt(displayLocation);
		dest.writeString(deviceId);
		dest.writeString(employeeId);
	}	
}

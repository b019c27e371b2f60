package com.cysania.collection.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for a scanned code's raw bytes, its format code and a length. The length is
 * stored as given and is not derived from data.
 */
public class Barcode implements Parcelable{
	
	byte[] data;
	int format;
	int length;
	
	public Barcode(byte[] data, int format, int length) {
		super();
		this.data = data;
		this.format = format;
		this.length = length;
	}

	public byte[] getData() {
		return data;
	}

	public int getFormat() {
		return format;
	}

	public int getLength() {
		return length;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * data travels as a byte array, so the array read back is a new one. Fields must be read back in
	 * the same order they are written here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(data);
		dest.writeInt(format);
		dest.writeInt(length);
	}
	
	public static final Parcelable.Creator<Barcode> CREATOR = new Parcelable.Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
    
    public Barcode(Parcel in) {
        this.data = in.createByteArray();
        this.format = in.readInt();
        this.length = in.readInt();
    }
}

/*
 * Holds one privacy finding, made of a type, a count and an info text, and can be passed through a
 * Parcel. writeToParcel writes an int, a long and a string in that order, and createFromParcel
 * must read them back in the same order.
 */
package com.elmeza.max.cleaner.home.antivirus.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class SuspiciousRecord implements Parcelable {
    public int type;
    public long count;
    public String info = "";
    
    public SuspiciousRecord() {
	}

	public SuspiciousRecord(int type, long count, String info) {
		super();
		this.type = type;
		this.count = count;
		this.info = info;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeInt(type);
        outParcel.writeLong(count);
        outParcel.writeString(info);
    }

    public static final Parcelable.Creator<SuspiciousRecord> CREATOR = new Parcelable.Creator<SuspiciousRecord>() {
        @Override
        public SuspiciousRecord[] newArray(int size) {
            return new SuspiciousRecord[size];
        }

        @Override
        public SuspiciousRecord createFromParcel(Parcel inParcel) {
        	// Reads type, count and info in exactly the order writeToParcel wrote them.
        	SuspiciousRecord item = new SuspiciousRecord();
            item.type = inParcel.readInt();
            item.count = inParcel.readLong();
            item.info = inParcel.readString();
            return item;
        }
    };
}

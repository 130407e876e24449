/*
 * Carries the storage size, APK path and package name from the scan service's notification to
 * AppShowActivity as an intent extra. createFromParcel reads the fields in the same order
 * writeToParcel writes them (the long, then the path, then the package name), so the two methods
 * must change together.
 */
package com.elmeza.max.cleaner.home.antivirus.realtime;

import android.os.Parcel;
import android.os.Parcelable;

public class AppShowRecord implements Parcelable {

	public AppShowRecord() {
		super();
	}
	
	public AppShowRecord(long size, String path, String pkgName) {
		super();
		this.storageUsed = size;
		this.path = path;
		this.packageName = pkgName;
	}
	
	public static final Parcelable.Creator<AppShowRecord> CREATOR = new Parcelable.Creator<AppShowRecord>() {

		@Override
		public AppShowRecord createFromParcel(Parcel source) {
			// Uses the no-argument constructor, then overwrites each field from the parcel.
			AppShowRecord item = new AppShowRecord();
			item.storageUsed = source.readLong();
			item.path = source.readString();
			item.packageName = source.readString();
			return item;
		}

		@Override
		public AppShowRecord[] newArray(int size) {
			return new AppShowRecord[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public long storageUsed = 0;
	public String path = "";
	public String packageName = "";
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(storageUsed);
		dest.writeString(path);
		dest.writeString(packageName);
	}

}

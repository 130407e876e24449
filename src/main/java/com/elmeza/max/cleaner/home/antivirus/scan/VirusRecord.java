package com.elmeza.max.cleaner.home.antivirus.scan;

import android.graphics.drawable.Drawable;

/**
 * One scanned item (an installed app or an EICAR test file) and its verdict. safeType: 0 unknown,
 * 1 white, 2 black. scanType: 1 cloud hit, 2 real-time, 3 EICAR. Strings default to "" because
 * callers call length(), toLowerCase() and equals() on them. Two records of one scanned item are
 * equal: they share the id the database keys rows by.
 */
public class VirusRecord {
	/**
	 * Must not be null: equals and hashCode call methods on it, and setId stores whatever it is
	 * given.
	 */
	private String mId = "";
	private String mPackageName = "";
	private String mAppName = "";
	private String mFilePath = "";
	private long mFileSize = 0;
	private long mInstallDate = 0;
	private String mVirusName = "";
	private int mSafeType = 0;
	private int mScanType = 0;
	private String mMd5 = "";
	private String mCertificate = "";
	private int mVersionCode = 0;
	private Drawable mIconDrawable = null;

	public VirusRecord() {
	}

	public String getId() {
		return mId;
	}

	/**
	 * Stores the value as given, so unlike the "" defaults a null passed here is kept.
	 */
	public void setId(String id) {
		this.mId = id;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}

	public void setInstallDate(long installDate) {
		this.mInstallDate = installDate;
	}

	public String getVirusName() {
		return mVirusName;
	}

	public void setVirusName(String virusName) {
		this.mVirusName = virusName;
	}

	public int getSafeType() {
		return mSafeType;
	}

	public void setSafeType(int safeType) {
		this.mSafeType = safeType;
	}

	public void setScanType(int scanType) {
		this.mScanType = scanType;
	}

	public String getMd5() {
		return mMd5;
	}

	public void setMd5(String md5) {
		this.mMd5 = md5;
	}

	public String getCertificate() {
		return mCertificate;
	}

	public void setCertificate(String certificate) {
		this.mCertificate = certificate;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public Drawable getIconDrawable() {
		return mIconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.mIconDrawable = iconDrawable;
	}

	@Override
	public boolean equals(Object o) {
		// Compares ids only, so records with equal ids are equal whatever their other fields hold,
		// and a set or map keeps just one of them.
		return o instanceof VirusRecord && mId.equals(((VirusRecord) o).mId);
	}

	@Override
	public int hashCode() {
		// Reads only mId, like equals, so equal records hash alike.
		return mId.hashCode();
	}
}

/*
 * Carries the display data for one second-level list row. The drawable constructor serves ordinary
 * files and residual folders. The package constructor serves APKs, leaving drawable null and
 * packageName set; index is whatever position the caller passes.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

import android.graphics.drawable.Drawable;

/**
 * List in Second Level
 * Each file in the level
 */
public class JunkInfoRecord {
	public Drawable drawable = null;
	public String title = "";
	public String desc = "";
	public long size = 0;
	public int index = 0;
	public String packageName = "";

	public JunkInfoRecord(Drawable drawable, String title, String desc, long size, int index) {
		this.drawable = drawable;
		this.title = title;
		this.desc = desc;
		this.size = size;
		this.index = index;
	}

	public JunkInfoRecord(String title, String desc, long size, String packageName, int index) {
		this.title = title;
		this.desc = desc;
		this.size = size;
		this.packageName = packageName;
		this.index = index;
	}
}

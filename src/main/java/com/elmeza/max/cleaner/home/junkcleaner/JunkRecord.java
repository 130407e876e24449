package com.elmeza.max.cleaner.home.junkcleaner;

import java.io.File;

/**
 * One scan result; isdel marks it selected for deletion.
 */
public class JunkRecord {
	public File file;
	public FileSuffix type;
	public boolean isdel;
	// cache file name, for CACHE check only
	public String name;
	public long size;

	// deep scan check
	public JunkRecord(File file, FileSuffix type, boolean isdel) {
		this.file = file;
		this.type = type;
		this.isdel = isdel;
	}

	// .cache check
	public JunkRecord(String name, long size, FileSuffix type, boolean isdel) {
		this.name = name;
		this.type = type;
		this.size = size;
		this.isdel = isdel;
	}
}

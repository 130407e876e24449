/*
 * Keeps a table of package ids, each with the time it was last stored, and reads them back joined
 * to apptable. Every statement runs on the shared static RecordDatabase.mSQLiteDB, so
 * RecordDatabase.getInstance must have opened the file first. updateRecord is the usual write
 * path: it probes with isExistRecord and then updates or inserts, so a repeated id only refreshes
 * its showTime. getRecordList returns only ids that also have an apptable row, newest first.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.elmeza.max.cleaner.home.antivirus.scan.VirusRecord;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IgnoreDatabase {
	public static final String IGNORE_TABLE_NAME = "virus_ignore";

	/**
	 * Maps each column name to its SQL column definition; RecordDatabase.buildCreateSqlString
	 * turns it into the create statement, and because that statement uses "if not exists", a
	 * column added here reaches new tables but not one that already exists.
	 */
	public static final Map<String, String> IgnoreTableMap = new HashMap<String, String>() {
		{
			this.put("id", "text primary key not null default ''");
			this.put("showTime", "text not null default ''");
		}
	};

	/**
	 * Follows HashMap key order, not put order; it serves only as the projection for
	 * isExistRecord.
	 */
	private static final String[] IgnoreTableArray = IgnoreTableMap.keySet().toArray(new String[IgnoreTableMap.size()]);

	private ContentValues RecordToValues(String packageName) {
		ContentValues values = new ContentValues();
		values.put("id", packageName);
		// The timestamp goes into a text column; storing the same id again overwrites it, which
		// moves that id to the top of getRecordList.
		values.put("showTime", System.currentTimeMillis());
		return values;
	}

	/**
	 * Reads apptable columns from a getRecordList row, so each name must be present in the joined
	 * result; any exception ends getRecordList's loop, which keeps the rows read so far.
	 */
	private AppRecord ValuesToRecord(Cursor cursor) {
		AppRecord appRecord = new AppRecord();
		appRecord.setId(cursor.getString(cursor.getColumnIndex("id")));
		appRecord.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
		appRecord.setAppName(cursor.getString(cursor.getColumnIndex("label")));
		appRecord.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
		appRecord.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
		appRecord.setOrder(cursor.getInt(cursor.getColumnIndex("sqlOrder")));
		appRecord.setInstallDate(cursor.getLong(cursor.getColumnIndex("installTime")));
		return appRecord;
	}

	/**
	 * On any failure, such as a missing table, the exception is printed and 0 is returned.
	 */
	public int getCount() {
		int ret = 0;

		try {
			String sql = String.format("select count(*) from %s", IGNORE_TABLE_NAME);
			Cursor cursor = RecordDatabase.mSQLiteDB.rawQuery(sql, null);
			cursor.moveToFirst();
			ret = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean isExistRecord(String packageName) {
		boolean ret = false;

		try {
			Cursor cursor = RecordDatabase.mSQLiteDB.query(IGNORE_TABLE_NAME, IgnoreTableArray, String.format("%s=?", "id"), new String[] { packageName }, null, null, null);
			// True when at least one row has this id; an error yields false, which makes
			// updateRecord insert.
			ret = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A second insert of an existing id breaks the primary key and adds no row, which is why
	 * updateRecord checks first.
	 */
	public void insert(String packageName) {
		RecordDatabase.mSQLiteDB.insert(IGNORE_TABLE_NAME, null, this.RecordToValues(packageName));
	}

	public void update(String packageName) {
		RecordDatabase.mSQLiteDB.update(IGNORE_TABLE_NAME, this.RecordToValues(packageName), String.format("%s=?", "id"), new String[] { packageName });
	}

	/**
	 * Null or empty names are ignored; otherwise this is an upsert keyed on the package name.
	 */
	public void updateRecord(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			if (this.isExistRecord(packageName)) {
				this.update(packageName);
			} else {
				this.insert(packageName);
			}
		}
	}

	/**
	 * The same upsert keyed on the record's id; only a null record is skipped, the id itself is
	 * not checked for empty.
	 */
	public void updateRecord(VirusRecord NowRecord) {
		if (NowRecord != null) {
			if (this.isExistRecord(NowRecord.getId())) {
				this.update(NowRecord.getId());
			} else {
				this.insert(NowRecord.getId());
			}
		}
	}

	public void deleteRecord(String packageName) {
		RecordDatabase.mSQLiteDB.delete(IGNORE_TABLE_NAME, "id=?", new String[] { packageName });
	}

	/**
	 * The inner join keeps only stored ids that also have an apptable row, and ordering by
	 * showTime descending puts the most recently stored first.
	 */
	public List<AppRecord> getRecordList() {
		List<AppRecord> list = new ArrayList<AppRecord>();
		String sqlStr = String.format("SELECT * FROM %s INNER JOIN %s ON %s.%s = %s.%s ORDER BY %s.%s DESC", "apptable", IGNORE_TABLE_NAME, "apptable", "id", IGNORE_TABLE_NAME, "id", IGNORE_TABLE_NAME, "showTime");

		try {
			Cursor cursor = RecordDatabase.mSQLiteDB.rawQuery(sqlStr, new String[0]);
			while (cursor.moveToNext()) {
				list.add(ValuesToRecord(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Dropping and recreating empties the table; the create text comes from RecordDatabase's
	 * constructor, so that must have run. If the drop throws, the exception is printed and the
	 * create is not attempted.
	 */
	public void truncate() {
		try {
			RecordDatabase.mSQLiteDB.execSQL("drop table " + IGNORE_TABLE_NAME);
			RecordDatabase.mSQLiteDB.execSQL(RecordDatabase.sCreateIgnoreTableString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

/*
 * Stores one row per flagged id with its virus name and the time it was stored, and reads them
 * back combined with the matching apptable rows. updateRecord is the write path: it checks for the
 * id and then updates or inserts, so a repeat refreshes both name and showTime. sync walks the
 * result of getList and deletes entries whose file no longer exists on disk. All calls use
 * RecordDatabase.mSQLiteDB, so RecordDatabase.getInstance must have run first.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.elmeza.max.cleaner.home.antivirus.scan.VirusRecord;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirusDatabase {
	public static final String ANTIVIRUS_TABLE_NAME = "virus_table";

	public static final Map<String, String> AntivirusTableMap = new HashMap<String, String>() {
		{
			this.put("id", "text primary key not null default ''");
			this.put("virusName", "text not null default ''");
			this.put("showTime", "text not null default ''");
		}
	};

	private static final String[] AntivirusTableArray = AntivirusTableMap.keySet().toArray(new String[AntivirusTableMap.size()]);

	/**
	 * showTime is the store time, not a value from the record, so every update moves the row to
	 * the front of getList.
	 */
	private ContentValues RecordToValues(VirusRecord NowRecord) {
		ContentValues values = new ContentValues();
		values.put("id", NowRecord.getId());
		values.put("virusName", NowRecord.getVirusName());
		values.put("showTime", System.currentTimeMillis());
		return values;
	}

	/**
	 * Reads one getList row: app fields come from apptable columns and the virus name from the
	 * vName alias, so all these names must exist in the joined result.
	 */
	private VirusRecord ValuesToRecord(Cursor cursor) {
		VirusRecord absRecord = new VirusRecord();
		absRecord.setId(cursor.getString(cursor.getColumnIndex("id")));
		absRecord.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
		absRecord.setAppName(cursor.getString(cursor.getColumnIndex("label")));
		absRecord.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
		absRecord.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
		absRecord.setInstallDate(cursor.getLong(cursor.getColumnIndex("installTime")));
		absRecord.setVirusName(cursor.getString(cursor.getColumnIndex("vName")));
		return absRecord;
	}

	/**
	 * Any failure prints the exception and returns 0.
	 */
	public int getCount() {
		int ret = 0;

		try {
			String sql = String.format("select count(*) from %s", ANTIVIRUS_TABLE_NAME);
			Cursor cursor = RecordDatabase.mSQLiteDB.rawQuery(sql, null);
			cursor.moveToFirst();
			ret = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * True when a row with this id exists; an error returns false, so updateRecord then tries an
	 * insert.
	 */
	public boolean isExistRecord(String packageName) {
		boolean ret = false;

		try {
			Cursor cursor = RecordDatabase.mSQLiteDB.query(ANTIVIRUS_TABLE_NAME, AntivirusTableArray, String.format("%s=?", "id"), new String[] { packageName }, null, null, null);
			ret = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void insert(VirusRecord NowRecord) {
		RecordDatabase.mSQLiteDB.insert(ANTIVIRUS_TABLE_NAME, null, this.RecordToValues(NowRecord));
	}

	public void update(VirusRecord NowRecord) {
		RecordDatabase.mSQLiteDB.update(ANTIVIRUS_TABLE_NAME, this.RecordToValues(NowRecord), String.format("%s=?", "id"), new String[] { NowRecord.getId() });
	}

	/**
	 * A null record is ignored; the record's id is the key for both the probe and the write.
	 */
	public void updateRecord(VirusRecord NowRecord) {
		if (NowRecord != null) {
			if (this.isExistRecord(NowRecord.getId())) {
				this.update(NowRecord);
			} else {
				this.insert(NowRecord);
			}
		}
	}

	/**
	 * Matches the id column against MyUtil.getStringMd5(strId), not strId itself; sync passes a
	 * package name here.
	 */
	public void delete(String strId) {
		RecordDatabase.mSQLiteDB.delete(ANTIVIRUS_TABLE_NAME, "id=?", new String[] { MyUtil.getStringMd5(strId) });
	}

	public List<VirusRecord> getList() {
		List<VirusRecord> list = new ArrayList<VirusRecord>();
		// apptable is the left side, so apptable rows with no virus_table match get a null
		// showTime, and since "null != 0" is not true in SQLite they are filtered out. The vName
		// alias gives the virus name a fixed column name for ValuesToRecord, and the newest
		// showTime comes first.
		String sqlStr = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s.%s !=0 ORDER BY %s.%s DESC",
				VirusDatabase.ANTIVIRUS_TABLE_NAME, "virusName", "vName", "apptable", VirusDatabase.ANTIVIRUS_TABLE_NAME,
				"apptable", "id", VirusDatabase.ANTIVIRUS_TABLE_NAME, "id",
				VirusDatabase.ANTIVIRUS_TABLE_NAME, "showTime", VirusDatabase.ANTIVIRUS_TABLE_NAME, "showTime");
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
	 * Only records with a non-empty file path are checked; a record whose file is gone is removed
	 * by passing its package name to delete.
	 */
	public void sync() {
		List<VirusRecord> vRecords = getList();
		if (vRecords != null && vRecords.size() != 0) {
			for (VirusRecord vRecord : vRecords) {
				if (vRecord.getFilePath() != null && vRecord.getFilePath().length() > 0) {
					File vFile = new File(vRecord.getFilePath());
					if (!vFile.exists()) {
						delete(vRecord.getPackageName());
					}
				}
			}
		}
	}
}

/*
 * Stores and reads AppRecord rows of the apktable through the shared connection
 * RecordDatabase.mSQLiteDB, which must be open before any call. RecordToValues and
 * ValueToAppRecord convert between records and rows, and updateRecord chooses update or insert
 * from an existence check. The list and count methods filter on the installed flag, which is kept
 * as the text "true" or "false". truncate empties the table by dropping it and running
 * RecordDatabase.sCreateApkTableString.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.elmeza.max.cleaner.max.SqlKeyWords;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkDatabase {
    public static final String APK_TABLE_NAME = "apktable";
    public static final Map<String, String> ApkTableMap = new HashMap<String, String>() {{//初始化
        put(SqlKeyWords.SQL_ID, SqlKeyWords.SQL_PRIMARY_TEXT);
        put(SqlKeyWords.SQL_PACKAGE_NAME, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_LABEL, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_FILE_PATH, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_FILE_SIZE, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_IS_INSTALL, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_VERSION_NAME, SqlKeyWords.SQL_TEXT);
    }};
    /**
     * Column list for the full-row queries. HashMap key order is unspecified, which does no harm
     * because rows are read by column name, not by position.
     */
    private final String[] ApkTableArray = ApkTableMap.keySet().toArray(new String[ApkTableMap.size()]);

    private ContentValues RecordToValues(AppRecord mRecord) {
        ContentValues cv = new ContentValues();
        cv.put(SqlKeyWords.SQL_ID, mRecord.getId());
        cv.put(SqlKeyWords.SQL_PACKAGE_NAME, mRecord.getPackageName());
        cv.put(SqlKeyWords.SQL_LABEL, mRecord.getAppName());
        cv.put(SqlKeyWords.SQL_FILE_PATH, mRecord.getFilePath());
        // A long written into a TEXT column is stored as text, for example 2048 as '2048'; getLong
        // in ValueToAppRecord turns it back into 2048.
        cv.put(SqlKeyWords.SQL_FILE_SIZE, mRecord.getFileSize());
        // String.valueOf gives exactly "true" or "false", the literals that the installed filters
        // and counts match.
        cv.put(SqlKeyWords.SQL_IS_INSTALL, String.valueOf(mRecord.isInstall()));
        cv.put(SqlKeyWords.SQL_VERSION_NAME, mRecord.getVersionName());
        return cv;
    }

    private AppRecord ValueToAppRecord(Cursor curosr) {
        AppRecord mRecord = new AppRecord();
        mRecord.setId(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_ID)));
        mRecord.setPackageName(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_PACKAGE_NAME)));
        mRecord.setAppName(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_LABEL)));
        mRecord.setFilePath(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_FILE_PATH)));
        mRecord.setFileSize(curosr.getLong(curosr.getColumnIndex(SqlKeyWords.SQL_FILE_SIZE)));
        // Boolean.valueOf is true only for "true", ignoring case; null or any other text reads as
        // not installed.
        mRecord.setInstall(Boolean.valueOf(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_IS_INSTALL))));
        mRecord.setVersionName(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_VERSION_NAME)));
        // The type is not a column; every record read here is tagged as an APK.
        mRecord.setType("TYPE_APK");


        return mRecord;
    }

    public boolean isExist(String id) {
        boolean isExist = false;
        // Unlike the getters below, this method does not catch query errors, so they reach the
        // caller.
        Cursor mCursor = RecordDatabase.mSQLiteDB.query(APK_TABLE_NAME, new String[]{SqlKeyWords.SQL_PACKAGE_NAME}, SqlKeyWords.SQL_ID + "=?", new String[]{id}, null, null, null);
        isExist = mCursor.moveToNext();
        mCursor.close();
        return isExist;
    }

    public void update(AppRecord mRecord) {
        // Rewrites every mapped column of the row whose id equals the record's id; if no row
        // matches, nothing changes.
        RecordDatabase.mSQLiteDB.update(APK_TABLE_NAME, RecordToValues(mRecord), SqlKeyWords.SQL_ID + "=?", new String[]{mRecord.getId()});
    }


    public void add(AppRecord mRecord) {
        RecordDatabase.mSQLiteDB.insert(APK_TABLE_NAME, null, RecordToValues(mRecord));
    }

    /**
     * Null records and empty package names are ignored. Existence is checked under the key that
     * MyUtil.getKeyMd5 derives from the package name, while update and add use record.getId(). The
     * record's id must therefore be that key for the check to find its row.
     */
    public void updateRecord(AppRecord record) {
        if (record == null || TextUtils.isEmpty(record.getPackageName())) {
            return;
        }
        String id = MyUtil.getKeyMd5(record.getPackageName());
        if (isExist(id)) {
            update(record);
        } else {

            add(record);
        }
    }

    public List<AppRecord> getList() {
        List<AppRecord> resultList = new ArrayList<AppRecord>();
        // There is no order clause, so rows come in whatever order SQLite returns.
        Cursor mCursor = RecordDatabase.mSQLiteDB.query(APK_TABLE_NAME, ApkTableArray, null,
                null, null, null, null);
        while (mCursor.moveToNext()) {
            resultList.add(ValueToAppRecord(mCursor));
        }
        mCursor.close();
        return resultList;
    }

    public List<AppRecord> getInstalledList() {
        List<AppRecord> resultList = new ArrayList<AppRecord>();
        Cursor mCursor = RecordDatabase.mSQLiteDB.query(APK_TABLE_NAME, ApkTableArray, String.format("%s=?", SqlKeyWords.SQL_IS_INSTALL), new String[]{"true"},
                null, null, null);
        while (mCursor.moveToNext()) {
            resultList.add(ValueToAppRecord(mCursor));
        }
        mCursor.close();
        return resultList;
    }

    public List<AppRecord> getNotInstalledList() {
        List<AppRecord> resultList = new ArrayList<AppRecord>();
        Cursor mCursor = RecordDatabase.mSQLiteDB.query(APK_TABLE_NAME, ApkTableArray, String.format("%s=?", SqlKeyWords.SQL_IS_INSTALL), new String[]{"false"},
                null, null, null);
        while (mCursor.moveToNext()) {
            resultList.add(ValueToAppRecord(mCursor));
        }
        mCursor.close();
        return resultList;
    }

    /**
     * Returns null when no row matches or the query fails. Because id is the primary key, at most
     * one row can match.
     */
    public AppRecord getRecord(String id) {
        AppRecord mRecord = null;
        try {
            Cursor mCursor = RecordDatabase.mSQLiteDB.query(APK_TABLE_NAME, ApkTableArray, SqlKeyWords.SQL_ID + "=?", new String[]{id}, null, null, null);
            if (mCursor.moveToNext()) {
                mRecord = ValueToAppRecord(mCursor);
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRecord;
    }

    public byte[] getIcon(String id) {
        byte[] icon = null;
        try {
            Cursor mCursor = RecordDatabase.mSQLiteDB.query(APK_TABLE_NAME, new String[]{SqlKeyWords.SQL_ICON}, SqlKeyWords.SQL_ID + "=?", new String[]{id}, null, null, null);
            if (mCursor.moveToNext()) {
                icon = mCursor.getBlob(mCursor.getColumnIndex(SqlKeyWords.SQL_ICON));
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    public int getCount() {
        int count = 0;
        try {
            // count(*) always yields one row. The method returns 0 both for an empty table and
            // when the query throws.
            Cursor mCursor = RecordDatabase.mSQLiteDB.rawQuery("select count(*) from " + APK_TABLE_NAME, null);
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public int getInstalledCount() {
        int count = 0;
        try {
            // Compares with the literal 'true' that RecordToValues writes; getNotInstalledCount
            // does the same with 'false'.
            Cursor mCursor = RecordDatabase.mSQLiteDB.rawQuery(String.format("select count(*) from %s where %s='true'", APK_TABLE_NAME, SqlKeyWords.SQL_IS_INSTALL), null);
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public int getNotInstalledCount() {
        int count = 0;
        try {
            Cursor mCursor = RecordDatabase.mSQLiteDB.rawQuery(String.format("select count(*) from %s where %s='false'", APK_TABLE_NAME, SqlKeyWords.SQL_IS_INSTALL), null);
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void truncate() {
        try {
            // If the drop throws, for instance because the table is missing, the create statement
            // is skipped as well.
            RecordDatabase.mSQLiteDB.execSQL("drop table " + APK_TABLE_NAME);
            RecordDatabase.mSQLiteDB.execSQL(RecordDatabase.sCreateApkTableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

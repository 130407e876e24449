/*
 * Stores and reads AppRecord rows of the apptable through RecordDatabase.mSQLiteDB, which must be
 * open first. Rows are looked up by id or package name, listed in descending sqlOrder or filtered
 * to a stored size of 0, and removed by id, by package name or in bulk with deleteTag. update(id,
 * tag) and deleteTag work as a pair: rows whose isUpdate column holds the current tag survive, and
 * every other row is deleted. truncate drops the table and recreates it from
 * RecordDatabase.sCreateAppTableString.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.elmeza.max.cleaner.max.SqlKeyWords;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDatabase {
    public static final String APP_TABLE_NAME = "apptable";
    public static final Map<String, String> AppTableMap = new HashMap<String, String>() {{//初始化
        put(SqlKeyWords.SQL_ID, SqlKeyWords.SQL_PRIMARY_TEXT);
        put(SqlKeyWords.SQL_PACKAGE_NAME, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_LABEL, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_FILE_PATH, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_FILE_SIZE, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_ORDER, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_INSTALL_TIME, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_VERSION_NAME, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_IS_UPDATE, SqlKeyWords.SQL_TEXT);
        put(SqlKeyWords.SQL_CERTIFICATE_MD5,SqlKeyWords.SQL_TEXT);
    }};
    /**
     * Column list for the full-row queries. Its order follows HashMap iteration, but rows are read
     * by name, so the order does not matter.
     */
    private final String[] AppTableArray = AppTableMap.keySet().toArray(new String[AppTableMap.size()]);

    private ContentValues RecordToValues(AppRecord mRecord) {
        ContentValues cv = new ContentValues();
        cv.put(SqlKeyWords.SQL_ID, mRecord.getId());
        cv.put(SqlKeyWords.SQL_PACKAGE_NAME, mRecord.getPackageName());
        cv.put(SqlKeyWords.SQL_LABEL, mRecord.getAppName());
        cv.put(SqlKeyWords.SQL_FILE_PATH, mRecord.getFilePath());
        // Long sizes land in a TEXT column as text; getListNoSize compares that text with "0".
        cv.put(SqlKeyWords.SQL_FILE_SIZE, mRecord.getFileSize());
        cv.put(SqlKeyWords.SQL_ORDER, mRecord.getOrder());
        cv.put(SqlKeyWords.SQL_INSTALL_TIME, mRecord.getInstallDate());
        cv.put(SqlKeyWords.SQL_VERSION_NAME, mRecord.getVersionName());
        cv.put(SqlKeyWords.SQL_CERTIFICATE_MD5, mRecord.getCertificateMd5());
        cv.put(SqlKeyWords.SQL_IS_UPDATE, mRecord.isUpdate());
        return cv;
    }

    /**
     * Public and static, so a cursor from elsewhere can be converted. That cursor must contain
     * every column read here: for a missing one, getColumnIndex gives -1 and the getter throws.
     */
    public static AppRecord ValuesToAppRecord(Cursor curosr) {
        AppRecord mRecord = new AppRecord();

        mRecord.setId(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_ID)));
        mRecord.setPackageName(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_PACKAGE_NAME)));
        mRecord.setAppName(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_LABEL)));
        mRecord.setFilePath(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_FILE_PATH)));
        mRecord.setFileSize(curosr.getLong(curosr.getColumnIndex(SqlKeyWords.SQL_FILE_SIZE)));
        // The type is not stored; each record read from this table is tagged as an app.
        mRecord.setType("TYPE_APP");
        // Columns stored as text are converted on read, sqlOrder to int and installTime to long,
        // so '5' reads as 5.
        mRecord.setOrder(curosr.getInt(curosr.getColumnIndex(SqlKeyWords.SQL_ORDER)));
        mRecord.setInstallDate(curosr.getLong(curosr.getColumnIndex(SqlKeyWords.SQL_INSTALL_TIME)));
        mRecord.setVersionName(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_VERSION_NAME)));
        mRecord.setCertificateMd5(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_CERTIFICATE_MD5)));
        mRecord.setUpdate(curosr.getString(curosr.getColumnIndex(SqlKeyWords.SQL_IS_UPDATE)));
        return mRecord;
    }

    /**
     * This method does not catch query errors, so they reach the caller, unlike the record
     * getters.
     */
    public boolean isExistById(String id) {
        boolean isExist = false;
        Cursor mCursor = RecordDatabase.mSQLiteDB.query(APP_TABLE_NAME, new String[]{SqlKeyWords.SQL_PACKAGE_NAME}, SqlKeyWords.SQL_ID + "=?", new String[]{id}, null, null, null);
        isExist = mCursor.moveToNext();
        mCursor.close();
        return isExist;
    }

    public boolean isExistPackageName(String packageName) {
        boolean isExist = false;
        Cursor mCursor = RecordDatabase.mSQLiteDB.query(APP_TABLE_NAME, new String[]{SqlKeyWords.SQL_PACKAGE_NAME}, SqlKeyWords.SQL_PACKAGE_NAME + "=?", new String[]{packageName}, null, null, null);
        isExist = mCursor.moveToNext();
        mCursor.close();
        return isExist;
    }

    public void update(AppRecord mRecord) {
        RecordDatabase.mSQLiteDB.update(APP_TABLE_NAME, RecordToValues(mRecord), SqlKeyWords.SQL_ID + "=?", new String[]{mRecord.getId()});
    }

    /**
     * Changes only the isUpdate column of one row; this is the step that marks a row to survive a
     * deleteTag call with the same tag.
     */
    public void update(String id, String isUpdate) {
        ContentValues v = new ContentValues();
        v.put(SqlKeyWords.SQL_IS_UPDATE, isUpdate);
        RecordDatabase.mSQLiteDB.update(APP_TABLE_NAME, v, SqlKeyWords.SQL_ID + "=?", new String[]{id});
    }

    public void add(AppRecord mRecord) {
        RecordDatabase.mSQLiteDB.insert(APP_TABLE_NAME, null, RecordToValues(mRecord));
    }

    /**
     * Null is ignored. Existence is checked by the record's own id, the same key that update and
     * add use, so a second call with that id updates the row instead of failing on the primary
     * key.
     */
    public void updateRecord(AppRecord record) {
        if (record == null) {
            return;
        }
        if (isExistById(record.getId())) {
            update(record);
        } else {
            add(record);
        }
    }

    public List<AppRecord> getList() {
        List<AppRecord> resultList = new ArrayList<AppRecord>();
        // Rows come back with the highest sqlOrder first, as SQLite compares the stored values.
        Cursor mCursor = RecordDatabase.mSQLiteDB.query(APP_TABLE_NAME, AppTableArray, null,
                null, null, null, SqlKeyWords.SQL_ORDER + " desc");
        while (mCursor.moveToNext()) {
            // The per-row catch skips a row that fails to convert and keeps loading the rest, so
            // the list may be shorter than getCount.
            try {
                resultList.add(ValuesToAppRecord(mCursor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCursor.close();
        return resultList;
    }

    public List<AppRecord> getListNoSize() {
        List<AppRecord> resultList = new ArrayList<AppRecord>();
        // Finds rows whose stored size equals "0"; a size of 2048 is stored as '2048' and is left
        // out.
        Cursor mCursor = RecordDatabase.mSQLiteDB.query(APP_TABLE_NAME, AppTableArray, SqlKeyWords.SQL_FILE_SIZE + "=?", new String[]{"0"}, null, null, null);

        while (mCursor.moveToNext()) {
            try {
                resultList.add(ValuesToAppRecord(mCursor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCursor.close();
        return resultList;
    }

    public AppRecord getRecordById(String id) {
        AppRecord mRecord = null;
        try {
            Cursor mCursor = RecordDatabase.mSQLiteDB.query(APP_TABLE_NAME, AppTableArray, SqlKeyWords.SQL_ID + "=?", new String[]{id}, null, null, null);
            if (mCursor.moveToNext()) {
                mRecord = ValuesToAppRecord(mCursor);
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRecord;
    }

    /**
     * Package name is not the key, so several rows could match. Only the first row returned is
     * used, and the method returns null when none match or the query fails.
     */
    public AppRecord getRecordByPkgName(String packageName) {
        AppRecord mRecord = null;
        try {
            Cursor mCursor = RecordDatabase.mSQLiteDB.query(APP_TABLE_NAME, AppTableArray, SqlKeyWords.SQL_PACKAGE_NAME + "=?", new String[]{packageName}, null, null, null);
            if (mCursor.moveToNext()) {
                mRecord = ValuesToAppRecord(mCursor);
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRecord;
    }

    public byte[] getIconByPkgName(String packageName) {
        byte[] icon = null;
        try {
            // Looks the row up by MyUtil.getKeyMd5 of the package name, so it finds only rows
            // whose id was set to that key.
            Cursor mCursor = RecordDatabase.mSQLiteDB.query(APP_TABLE_NAME, new String[]{SqlKeyWords.SQL_ICON}, SqlKeyWords.SQL_ID + "=?", new String[]{MyUtil.getKeyMd5(packageName)}, null, null, null);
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
            // Returns 0 both for an empty table and when the query throws.
            Cursor mCursor = RecordDatabase.mSQLiteDB.rawQuery("select count(*) from " + APP_TABLE_NAME, null);
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void deleteById(String id) {
        RecordDatabase.mSQLiteDB.delete(APP_TABLE_NAME, SqlKeyWords.SQL_ID + "=?", new String[]{id});
    }

    public void delete(String packageName) {
        try {
            // The id deleted is MyUtil.getStringMd5 of the package name. Only a row whose id
            // equals that value is removed, and any exception is printed and ignored.
            deleteById(MyUtil.getStringMd5(packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTag(String tag) {
        // Deletes every row whose isUpdate differs from tag. For example, with tag "7", rows
        // marked "7" stay and rows holding "6" are removed.
        RecordDatabase.mSQLiteDB.delete(APP_TABLE_NAME, SqlKeyWords.SQL_IS_UPDATE + "!=?", new String[]{tag});
    }

    public void truncate() {
        try {
            // If the drop throws, the create statement is skipped as well.
            RecordDatabase.mSQLiteDB.execSQL("drop table " + APP_TABLE_NAME);
            RecordDatabase.mSQLiteDB.execSQL(RecordDatabase.sCreateAppTableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

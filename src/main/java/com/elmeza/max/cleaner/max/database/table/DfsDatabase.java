/*
 * Saves duplicate-file scan results in dfs_table, one row per file, keyed by the record's path
 * hash (getPathMd5). updateRecord upserts by that key. getAllData and getClassifiedData read rows
 * back and group them by the label column, which holds each record's group index, so files of one
 * duplicate group end up in one list. Numbers are stored in text columns and converted back on
 * read: fileType with Integer.valueOf, and fileSize and label with the cursor's numeric getters.
 * Every call uses RecordDatabase.mSQLiteDB, which must be open.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.elmeza.max.cleaner.tools.duplicatefiles.DfsRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DfsDatabase {
    public static final String DFS_TABLE_NAME = "dfs_table";

    /**
     * Every column is text, and id is the primary key holding the path hash.
     */
    public static final Map<String, String> DfsTableMap = new HashMap<String, String>() {{
        put("id", "text primary key not null default ''");
        put("filePath", "text not null default ''");
        put("fileName", "text not null default ''");
        put("fileType", "text not null default ''");
        put("fileSize", "text not null default ''");
        put("label", "text not null default ''");
    }};
    /**
     * HashMap key order is unspecified, so ValuesToRecord looks each column up by name.
     */
    private static final String[] DfsTableArray = DfsTableMap.keySet().toArray(new String[DfsTableMap.size()]);

    private static ContentValues RecordToValues(DfsRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getPathMd5());
        values.put("filePath", record.getFilePath());
        values.put("fileName", record.getFileName());
        // fileType is written as its decimal string, which is what getClassifiedData compares
        // against String.valueOf of the requested type.
        values.put("fileType", String.valueOf(record.getFileType()));
        values.put("fileSize", record.getlFileSize());
        values.put("label", record.getGroupIndex());
        return values;
    }

    private DfsRecord ValuesToRecord(Cursor cursor) {
        DfsRecord record = new DfsRecord();

        record.setPathMd5(cursor.getString(cursor.getColumnIndex("id")));
        record.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        record.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        // Integer.valueOf throws on a non-numeric string. Inside the getters' try blocks this ends
        // the read, and they return the groups gathered so far.
        record.setFileType(Integer.valueOf(cursor.getString(cursor.getColumnIndex("fileType"))));
        record.setlFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
        record.setGroupIndex(cursor.getInt(cursor.getColumnIndex("label")));

        return record;
    }

    public int getCount() {
        int count = 0;
        try {
            Cursor cursor = RecordDatabase.mSQLiteDB.
                rawQuery("select count(*) from " + DFS_TABLE_NAME, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Unlike the readers below, this has no try block, so a query failure propagates to delete and
     * updateRecord.
     */
    public boolean isExistRecord(String pathMd5) {
        Cursor cursor = RecordDatabase.mSQLiteDB.query(DFS_TABLE_NAME,
            DfsTableArray,
            String.format("%s=?", "id"),
            new String[]{pathMd5},
            null,
            null,
            null);
        boolean bHasNext = cursor.moveToNext();
        cursor.close();
        return bHasNext;
    }

    public void insert(DfsRecord record) {
        try {
            RecordDatabase.mSQLiteDB.insert(DFS_TABLE_NAME, null, RecordToValues(record));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(DfsRecord record) {
        try {
            RecordDatabase.mSQLiteDB.update(DFS_TABLE_NAME,
                RecordToValues(record),
                String.format("%s=?", "id"),
                new String[]{record.getPathMd5()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(DfsRecord record) {
        // Records with a null or empty hash are skipped, and the existence check avoids issuing a
        // delete for an id that is not stored.
        if (!TextUtils.isEmpty(record.getPathMd5()) && this.isExistRecord(record.getPathMd5())) {
            RecordDatabase.mSQLiteDB.delete(DFS_TABLE_NAME,
                String.format("%s=?", "id"),
                new String[]{record.getPathMd5()});
        }
    }

    public void updateRecord(DfsRecord record) {
        // An empty hash gives no key, so such a record is neither updated nor inserted.
        if (!TextUtils.isEmpty(record.getPathMd5())) {
            if (isExistRecord(record.getPathMd5())) {
                update(record);
            } else {
                insert(record);
            }
        }
    }

    /**
     * Returns a map from group index to its files. For example, rows labelled 3, 3 and 7 give {3:
     * [a, b], 7: [c]}. On failure it returns whatever was gathered, possibly an empty map.
     */
    public HashMap<Integer, ArrayList<DfsRecord>> getAllData() {
        HashMap<Integer, ArrayList<DfsRecord>> recordHashMap = new HashMap<>();

        try {
            Cursor cursor = RecordDatabase.mSQLiteDB.query(DFS_TABLE_NAME,
                DfsTableArray, null, null, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                DfsRecord dfsRecord = ValuesToRecord(cursor);
                int index = dfsRecord.getGroupIndex();
                // The first row of a group creates its list, and later rows with the same index
                // append to it.
                if (recordHashMap.containsKey(index)) {
                    recordHashMap.get(index).add(dfsRecord);
                } else {
                    ArrayList<DfsRecord> list = new ArrayList<>();
                    list.add(dfsRecord);
                    recordHashMap.put(index, new ArrayList<>(list));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordHashMap;
    }

    /**
     * Same grouping as getAllData, limited to rows whose stored fileType string equals the
     * requested type; for example, 2 matches rows stored as "2". Failures are also logged under
     * the DfsDatabase tag.
     */
    public HashMap<Integer, ArrayList<DfsRecord>> getClassifiedData(int fileType) {
        HashMap<Integer, ArrayList<DfsRecord>> recordHashMap = new HashMap<>();

        try {

            Cursor cursor = RecordDatabase.mSQLiteDB.query(DFS_TABLE_NAME,
                DfsTableArray,
                String.format("%s=?", "fileType"),
                new String[]{String.valueOf(fileType)},
                null,
                null,
                null);

            while (cursor != null && cursor.moveToNext()) {
                DfsRecord dfsRecord = ValuesToRecord(cursor);
                int index = dfsRecord.getGroupIndex();
                if (recordHashMap.containsKey(index)) {
                    recordHashMap.get(index).add(dfsRecord);
                } else {
                    ArrayList<DfsRecord> list = new ArrayList<>();
                    list.add(dfsRecord);
                    recordHashMap.put(index, new ArrayList<>(list));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DfsDatabase","getClassifiedData------"+e.getLocalizedMessage());
        }
        return recordHashMap;
    }

    public void truncate() {
        try {
            // Dropping and then recreating from RecordDatabase.sCreateDfsTableString removes every
            // scan result; errors are only printed.
            RecordDatabase.mSQLiteDB.execSQL("drop table " + DFS_TABLE_NAME);
            RecordDatabase.mSQLiteDB.execSQL(RecordDatabase.sCreateDfsTableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

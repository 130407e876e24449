/*
 * Keeps a log of blocked calls in the cb_history table, keyed by phone number with the time of the
 * call. updateRecord checks isExist and then updates or inserts, so each number holds a single row
 * whose callTime is the last one written. getList returns the newest rows first. Every call goes
 * through the shared RecordDatabase.mSQLiteDB handle, which must already be open.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.elmeza.max.cleaner.tools.callblocking.BlockingHistoryRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CbHistoryDatabase {

    public static final String CB_HISTORY_TABLE_NAME = "cb_history";

    /**
     * number is the primary key, so a repeated call from the same number replaces the stored
     * callTime rather than adding a row.
     */
    public static final Map<String, String> CbHistoryTableMap = new HashMap<String, String>() {{
        put("number", "text primary key not null default ''");
        put("callTime", "text not null default ''");
    }};
    /**
     * HashMap key order is unspecified, so reads look columns up by name.
     */
    private static final String[] CbHistoryTableArray = CbHistoryTableMap.keySet().toArray(new String[CbHistoryTableMap.size()]);

    private ContentValues RecordToValues(BlockingHistoryRecord record) {
        ContentValues values = new ContentValues();
        values.put("number", record.number);
        values.put("callTime", record.callTime);
        return values;
    }

    private BlockingHistoryRecord ValuesToRecord(Cursor cursor) {
        BlockingHistoryRecord record = new BlockingHistoryRecord();

        record.number = cursor.getString(cursor.getColumnIndex("number"));
        record.callTime = cursor.getString(cursor.getColumnIndex("callTime"));

        return record;
    }

    public int getCount() {
        int count = 0;
        try {
            Cursor cursor = RecordDatabase.mSQLiteDB.
                rawQuery("select count(*) from " + CB_HISTORY_TABLE_NAME, null);
            // count(*) gives one row even for an empty table, so the result is 0 then; any
            // exception also leaves 0.
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public boolean isExist(String number) {
        try {
            Cursor cursor = RecordDatabase.mSQLiteDB.query(CB_HISTORY_TABLE_NAME,
                CbHistoryTableArray,
                String.format("%s=?", "number"),
                new String[]{number},
                null, null, null);
            boolean bHasNext = cursor.moveToNext();
            cursor.close();
            return bHasNext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void add(BlockingHistoryRecord record) {
        RecordDatabase.mSQLiteDB.insert(CB_HISTORY_TABLE_NAME, null, RecordToValues(record));
    }

    public void delete(BlockingHistoryRecord record) {
        // Both number and callTime must match, so a record whose callTime differs from the stored
        // one deletes nothing.
        RecordDatabase.mSQLiteDB.delete(CB_HISTORY_TABLE_NAME,
            String.format("%s=? and %s=?", "number", "callTime"),
            new String[]{record.number, record.callTime});
    }

    public void update(BlockingHistoryRecord record) {
        RecordDatabase.mSQLiteDB.update(CB_HISTORY_TABLE_NAME,
            RecordToValues(record),
            String.format("%s=?", "number"),
            new String[]{record.number});
    }

    public void updateRecord(BlockingHistoryRecord record) {
        if (record != null) {
            // Upsert: a number already present gets its callTime replaced through update, and a
            // new number is inserted. Null records are ignored.
            if (isExist(record.number)) {
                update(record);
            } else {
                add(record);
            }
        }
    }

    public List<BlockingHistoryRecord> getList() {
        List<BlockingHistoryRecord> dbHistoryList = new ArrayList<BlockingHistoryRecord>();
        try {
            // The limit clause is carried inside the orderBy argument, so at most 80 rows come
            // back, sorted by callTime descending. Because callTime is a text column, that sort
            // compares strings.
            Cursor cursor = RecordDatabase.mSQLiteDB.query(CB_HISTORY_TABLE_NAME,
                CbHistoryTableArray,
                null,
                null,
                null,
                null,
                "callTime desc limit 80");
            while (cursor != null && cursor.moveToNext()) {
                BlockingHistoryRecord record = new BlockingHistoryRecord();
                record.number = cursor.getString(cursor.getColumnIndex("number"));
                record.callTime = cursor.getString(cursor.getColumnIndex("callTime"));
                dbHistoryList.add(record);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbHistoryList;
    }

    public void truncate() {
        try {
            // Dropping and then recreating from RecordDatabase.sCreateCbHistoryTableString clears
            // the whole log; errors are only printed.
            RecordDatabase.mSQLiteDB.execSQL("drop table " + CB_HISTORY_TABLE_NAME);
            RecordDatabase.mSQLiteDB.execSQL(RecordDatabase.sCreateCbHistoryTableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

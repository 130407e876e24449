/*
 * Stores the user's own call-blocking list in the cb_add table through the shared
 * RecordDatabase.mSQLiteDB handle, with one row per phone number. Records go in through add,
 * update or the updateRecord upsert, which checks isExist first and then picks update or insert.
 * getList reads every row back into AddNumberRecord objects, and isBlocking decides whether an
 * incoming number matches a stored entry by its ending. The handle must be open before any method
 * runs, and most reads catch exceptions and fall back to zero, false or an empty list.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.elmeza.max.cleaner.tools.callblocking.AddNumberRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 用户自己添加的blockingList表    cb_add
 */

public class CbAddDatabase {
    public static final String CB_ADD_TABLE_NAME = "cb_add";

    /**
     * Maps each column name to its SQL type definition. Because number is the primary key, a
     * second insert of the same number is rejected instead of adding a row.
     */
    public static final Map<String, String> CbAddTableMap = new HashMap<String, String>() {{
        put("number", "text primary key not null default ''");
        put("name", "text not null default ''");
        put("addTime", "text not null default ''");
    }};

    /**
     * The projection is built from the map's keys, and HashMap order is unspecified, so rows are
     * read by column name and never by position.
     */
    private static final String[] CbAddTableArray = CbAddTableMap.keySet().toArray(new String[CbAddTableMap.size()]);

    private ContentValues RecordToValues(AddNumberRecord record) {
        ContentValues values = new ContentValues();
        values.put("number", record.number);
        values.put("name", record.name);
        values.put("addTime", record.addTime);
        return values;
    }

    /**
     * Leaves out the name column, so an update built from these values keeps the name already
     * stored.
     */
    private ContentValues RecordToNumber(AddNumberRecord record) {
        ContentValues values = new ContentValues();
        values.put("number", record.number);
        values.put("addTime", record.addTime);
        return values;
    }

    private AddNumberRecord ValuesToRecord(Cursor cursor) {
        AddNumberRecord record = new AddNumberRecord();

        record.number = cursor.getString(cursor.getColumnIndex("number"));
        record.name = cursor.getString(cursor.getColumnIndex("packageName"));
        record.addTime = cursor.getLong(cursor.getColumnIndex("addTime"));

        return record;
    }

    public int getCount() {
        int count = 0;
        try {
            // count(*) yields exactly one row even on an empty table, so moveToFirst succeeds and
            // the count comes back as 0.
            Cursor cursor = RecordDatabase.mSQLiteDB.rawQuery("select count(*) from " + CB_ADD_TABLE_NAME, null);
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
            // Exact match on number; false is returned both when no row matches and when the query
            // throws.
            Cursor cursor = RecordDatabase.mSQLiteDB.query(CB_ADD_TABLE_NAME,
                CbAddTableArray,
                String.format("%s=?", "number"),
                new String[]{number},
                null,
                null,
                null);
            boolean bHasNext = cursor.moveToNext();
            cursor.close();
            return bHasNext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void add(AddNumberRecord record) {
        RecordDatabase.mSQLiteDB.insert(CB_ADD_TABLE_NAME, null, RecordToValues(record));
    }

    public void delete(AddNumberRecord record) {
        RecordDatabase.mSQLiteDB.delete(CB_ADD_TABLE_NAME,
            "number=?",
            new String[]{record.number});
    }

    public void update(AddNumberRecord record) {
        // An empty name means keep the stored one. For example, ("12345", "", t) changes only
        // addTime of row 12345, while ("12345", "Work", t) also overwrites the name. The name must
        // not be null here.
        if (record.name.length() == 0) {
            RecordDatabase.mSQLiteDB.update(CB_ADD_TABLE_NAME,
                RecordToNumber(record),
                String.format("%s=?", "number"),
                new String[]{record.number});
        } else {
            RecordDatabase.mSQLiteDB.update(CB_ADD_TABLE_NAME,
                RecordToValues(record),
                String.format("%s=?", "number"),
                new String[]{record.number});
        }
    }

    public void updateRecord(AddNumberRecord record) {
        // Null records are ignored; otherwise the existence check chooses between update and
        // insert, so the primary key is not inserted twice.
        if (record != null) {
            if (isExist(record.number)) {
                update(record);
            } else {
                add(record);
            }
        }
    }

    public List<AddNumberRecord> getList() {
        List<AddNumberRecord> dbAddList = new ArrayList<AddNumberRecord>();
        try {
            Cursor cursor = RecordDatabase.mSQLiteDB.query(CB_ADD_TABLE_NAME,
                CbAddTableArray,
                null,
                null,
                null,
                null,
                null);
            while (cursor != null && cursor.moveToNext()) {
                AddNumberRecord record = new AddNumberRecord();
                record.number = cursor.getString(cursor.getColumnIndex("number"));
                record.name = cursor.getString(cursor.getColumnIndex("name"));
                record.addTime = cursor.getLong(cursor.getColumnIndex("addTime"));
                dbAddList.add(record);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbAddList;
    }

    public boolean isBlocking(String number) {
        try {
            // The condition "? LIKE '%' || number" (the doubled %% is String.format's escape)
            // matches when the incoming number ends with a stored number. For example, stored
            // "12345" matches incoming "+8612345" and "12345", but not "123456".
            Cursor cursor = RecordDatabase.mSQLiteDB.query(CB_ADD_TABLE_NAME,
                CbAddTableArray,
                String.format("? LIKE '%%' || %s", "number"),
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

    /**
     * Empties the table by dropping it and then recreating it from
     * RecordDatabase.sCreateCbAddTableString; the create must come after the drop because both use
     * the same name. Errors are only printed.
     */
    public void truncate() {
        try {
            RecordDatabase.mSQLiteDB.execSQL("drop table " + CB_ADD_TABLE_NAME);
            RecordDatabase.mSQLiteDB.execSQL(RecordDatabase.sCreateCbAddTableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Caches one size value per package name in size_table. updateRecord writes by checking
 * isExistRecord and then updating or inserting, so each name keeps a single row, and getSize reads
 * it back, giving 0 when the name is unknown. Every call goes through RecordDatabase.mSQLiteDB, so
 * RecordDatabase.getInstance must have run first, and none of these methods catches exceptions.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SizeDatabase {
    public static final String SIZE_TABLE_NAME = "size_table";

    public static final Map<String, String> SizeTableMap = new HashMap<String, String>() {
        {
            this.put("id", "text primary key not null default ''");
            this.put("packageSize", "text not null default ''");
        }
    };
    private static final String[] SizeTableArray = SizeTableMap.keySet().toArray(new String[SizeTableMap.size()]);

    /**
     * The long size goes into a text column; getSize reads it back with getLong.
     */
    private static ContentValues RecordToValuesForSize(String packageName, long size) {
        ContentValues values = new ContentValues();
        values.put("id", packageName);
        values.put("packageSize",size);
        return values;
    }
    /**
     * True if any row has this id; query errors reach the caller.
     */
    public boolean isExistRecord(String packageName) {
        Cursor cursor = RecordDatabase.mSQLiteDB.query(SIZE_TABLE_NAME, SizeTableArray, String.format("%s=?", "id"), new String[] { packageName }, null, null, null);
        boolean ret = cursor.moveToNext();
        cursor.close();
        return ret;
    }

    public void insert(String packageName,long size) {
        RecordDatabase.mSQLiteDB.insert(SIZE_TABLE_NAME, null, RecordToValuesForSize(packageName,size));
    }

    public void update(String packageName,long size) {
        RecordDatabase.mSQLiteDB.update(SIZE_TABLE_NAME, RecordToValuesForSize(packageName,size), String.format("%s=?", "id"), new String[] { packageName });
    }

    public void delete(String packageName){
        RecordDatabase.mSQLiteDB.delete(SIZE_TABLE_NAME,String.format("%s=?", "id"), new String[] { packageName });
    }

    /**
     * Null or empty names are skipped; probing before writing avoids a primary key clash when a
     * name is stored again.
     */
    public void updateRecord(String packageName,long size) {
        if (!TextUtils.isEmpty(packageName)){
            if (isExistRecord(packageName)){
                update(packageName,size);
            } else {
                insert(packageName,size);
            }
        }
    }

    /**
     * Returns 0 both for an unknown name and for a stored size of 0.
     */
    public long getSize(String packageName){
        long packageSize=0;
        Cursor cursor = RecordDatabase.mSQLiteDB.query(SIZE_TABLE_NAME,new String[]{"packageSize"}, String.format("%s=?", "id"), new String[] { packageName }, null, null, null);
        if(cursor.moveToNext()){
            packageSize=cursor.getLong(0);
        }
        cursor.close();
        return packageSize;
    }
}

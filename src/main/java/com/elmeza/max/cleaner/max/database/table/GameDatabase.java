/*
 * Tracks which apps have been shown in the game section, using the gameshow table. Each row's id
 * is MyUtil.getKeyMd5 of a package name, and showTime is the moment add or update ran, so callers
 * pass package names and the key is derived here. getShowIdMap returns the set of shown ids.
 * getShowRecordList joins gameshow with apptable on id to rebuild full AppRecord objects, most
 * recently shown first. The shared RecordDatabase.mSQLiteDB handle must be open.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDatabase {

    public static final String GAME_SHOW_TABLE_NAME = "gameshow";

    public static final Map<String, String> GameTableMap = new HashMap<String, String>() {{
        put("id", "text primary key not null default ''");
        put("showTime", "text not null default ''");
    }};

    private static final String[] GameTableArray = GameTableMap.keySet().toArray(new String[GameTableMap.size()]);

    /**
     * Only the package name is taken from the record. showTime is stamped with the current clock,
     * so every add or update marks the app as just shown.
     */
    private ContentValues RecordToValues(AppRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", MyUtil.getKeyMd5(record.getPackageName()));
        values.put("showTime", System.currentTimeMillis());
        return values;
    }

    /**
     * Reads apptable columns from a joined row. gameshow itself has only id and showTime, so this
     * works only on cursors from getShowRecordList.
     */
    private AppRecord ValuesToRecord(Cursor cursor) {
        AppRecord record = new AppRecord();

        record.setId(cursor.getString(cursor.getColumnIndex("id")));
        record.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
        record.setAppName(cursor.getString(cursor.getColumnIndex("label")));
        record.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        record.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
        record.setOrder(cursor.getInt(cursor.getColumnIndex("sqlOrder")));
        record.setInstallDate(cursor.getLong(cursor.getColumnIndex("installTime")));

        return record;
    }

    public int getShowCount() {
        int count = 0;
        try {
            // count(*) returns one row even when nothing has been shown, giving 0; exceptions also
            // leave 0.
            Cursor cursor = RecordDatabase.mSQLiteDB.rawQuery("select count(*) from " + GAME_SHOW_TABLE_NAME, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The package name is turned into the same key used on insert, so callers pass package names,
     * not ids.
     */
    public boolean isExist(String packageName) {
        try {
            Cursor cursor = RecordDatabase.mSQLiteDB.query(GAME_SHOW_TABLE_NAME,
                GameTableArray,
                String.format("%s=?", "id"),
                new String[]{MyUtil.getKeyMd5(packageName)},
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

    public void add(AppRecord record) {
        RecordDatabase.mSQLiteDB.insert(GAME_SHOW_TABLE_NAME, null, RecordToValues(record));
    }

    public void delete(String packageName) {
        RecordDatabase.mSQLiteDB.delete(GAME_SHOW_TABLE_NAME,
            "id=?",
            new String[]{MyUtil.getKeyMd5(packageName)});
    }

    public void update(AppRecord record) {
        RecordDatabase.mSQLiteDB.update(GAME_SHOW_TABLE_NAME,
            RecordToValues(record),
            String.format("%s=?", "id"),
            new String[]{MyUtil.getKeyMd5(record.getPackageName())});
    }

    /**
     * The map serves as a set: each shown id maps to 0. The query and close sit outside the try,
     * so only errors while reading a row are caught.
     */
    public Map<String, Integer> getShowIdMap() {
        Map<String, Integer> gameIdMap = new HashMap<String, Integer>();
        Cursor cursor = RecordDatabase.mSQLiteDB.query(GAME_SHOW_TABLE_NAME,
            GameTableArray,
            null,
            null,
            null,
            null,
            null);

        while (cursor.moveToNext()) {
            try {
                gameIdMap.put(cursor.getString(cursor.getColumnIndex("id")), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return gameIdMap;
    }

    public List<AppRecord> getShowRecordList() {
        List<AppRecord> recordList = new ArrayList<>();

        // Builds "SELECT * FROM apptable INNER JOIN gameshow ON apptable.id = gameshow.id ORDER BY
        // gameshow.showTime DESC". The inner join drops shown ids that have no apptable row.
        String sql = String.format("SELECT * FROM %s INNER JOIN %s ON %s.%s = %s.%s ORDER BY %s.%s DESC",
            "apptable",
            GAME_SHOW_TABLE_NAME,
            "apptable",
            "id",
            GAME_SHOW_TABLE_NAME,
            "id",
            GAME_SHOW_TABLE_NAME,
            "showTime"
        );

        try {
            Cursor cursor = RecordDatabase.mSQLiteDB.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                recordList.add(ValuesToRecord(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recordList;
    }

    public void truncate() {
        try {
            // Drops gameshow and recreates it from RecordDatabase.sCreateGameShowTableString,
            // forgetting every shown app; errors are only printed.
            RecordDatabase.mSQLiteDB.execSQL("drop table " + GAME_SHOW_TABLE_NAME);
            RecordDatabase.mSQLiteDB.execSQL(RecordDatabase.sCreateGameShowTableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

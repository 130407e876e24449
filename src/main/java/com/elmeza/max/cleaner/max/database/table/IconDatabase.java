/*
 * Caches app icon images as blobs in icontable. Rows are keyed by an id, which the ByPkgName
 * methods derive from a package name with MyUtil.getKeyMd5. updateRecord upserts by id through
 * isExistById, and getIconById reads one blob back. Every call shares RecordDatabase.mSQLiteDB,
 * which must be open.
 */
package com.elmeza.max.cleaner.max.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.elmeza.max.cleaner.max.database.struct.IconRecord;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.HashMap;
import java.util.Map;

public class IconDatabase {

    public static final String ICON_TABLE_NAME = "icontable";

    public static final Map<String, String> IconTableMap = new HashMap<String, String>() {{
        put("id", "text primary key not null default ''");
        put("appIcon", "blob");
    }};
    /**
     * HashMap keys have no set order, but every read here names its column.
     */
    private final String[] IconTableArray = IconTableMap.keySet().toArray(new String[IconTableMap.size()]);

    private ContentValues RecordToValues(IconRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("appIcon", record.getIcon());
        return values;
    }

    /**
     * Public and static so other code can turn an icontable cursor row into an IconRecord.
     */
    public static IconRecord ValuesToRecord(Cursor cursor) {
        IconRecord record = new IconRecord();

        record.setId(cursor.getString(cursor.getColumnIndex("id")));
        record.setIcon(cursor.getBlob(cursor.getColumnIndex("appIcon")));

        return record;
    }

    public boolean isExistById(String id) {
        // Projects only id, since only existence matters here; exceptions are not caught.
        Cursor cursor = RecordDatabase.mSQLiteDB.query(ICON_TABLE_NAME,
            new String[]{"id"},
            "id=?",
            new String[]{id},
            null,
            null,
            null);
        boolean bHasNext = cursor.moveToNext();
        cursor.close();
        return bHasNext;
    }

    public boolean isExistByPkgName(String pkgName) {
        // pkgName goes through the same key derivation used for stored ids, so both lookups reach
        // the same row.
        return isExistById(MyUtil.getKeyMd5(pkgName));
    }

    public void update(IconRecord record) {
        RecordDatabase.mSQLiteDB.update(ICON_TABLE_NAME,
            RecordToValues(record),
            "id=?",
            new String[]{record.getId()});
    }

    public void add(IconRecord record) {
        RecordDatabase.mSQLiteDB.insert(ICON_TABLE_NAME, null, RecordToValues(record));
    }

    public void updateRecord(IconRecord record) {
        // Null is ignored; otherwise the existence check chooses update or insert, so an id is not
        // inserted twice.
        if (record != null) {
            if (isExistById(record.getId())) {
                update(record);
            } else {
                add(record);
            }
        }
    }

    public byte[] getIconById(String id) {
        // Stays null when no row has this id or the query throws, so callers must handle a null
        // result.
        byte[] icon = null;
        try {
            Cursor cursor = RecordDatabase.mSQLiteDB.query(ICON_TABLE_NAME,
                new String[]{"appIcon"},
                "id=?",
                new String[]{id},
                null,
                null,
                null);

            if (cursor.moveToNext()) {
                icon = cursor.getBlob(cursor.getColumnIndex("appIcon"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    public byte[] getIconByPkgName(String pkgName) {
        return getIconById(MyUtil.getKeyMd5(pkgName));
    }

    public int getCount() {
        int count = 0;
        try {
            // count(*) returns one row even for an empty table; 0 is returned then and on any
            // exception.
            Cursor cursor = RecordDatabase.mSQLiteDB.rawQuery("select count(*) from " + ICON_TABLE_NAME, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}

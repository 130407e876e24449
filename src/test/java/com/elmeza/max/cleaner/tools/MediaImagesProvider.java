package com.elmeza.max.cleaner.tools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;

/**
 * The device's part that Robolectric lacks: the MediaStore images table (authority "media"), kept in
 * an in-memory SQLite table. A run inserts the images it made, as the media scanner would, and queries
 * are answered from that table with their projection, selection and order.
 */
public class MediaImagesProvider extends ContentProvider {

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every provider instance starts with an empty
        // table.
        mDatabase = SQLiteDatabase.create(null);
        // INTEGER PRIMARY KEY makes SQLite assign each inserted row its _ID.
        mDatabase.execSQL("CREATE TABLE images (" + Media._ID + " INTEGER PRIMARY KEY, "
                + Media.BUCKET_DISPLAY_NAME + " TEXT, " + Media.DISPLAY_NAME + " TEXT, " + Media.DATA + " TEXT, "
                + Media.DATE_TAKEN + " INTEGER, " + Media.SIZE + " INTEGER)");
        return true;
    }

    /** Adds the image file's row, as the media scanner would. */
    public void add(File file, long taken) {
        ContentValues values = new ContentValues();
        // The bucket is the parent folder's name, so the file must have a parent.
        values.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        values.put(Media.DISPLAY_NAME, file.getName());
        values.put(Media.DATA, file.getPath());
        values.put(Media.DATE_TAKEN, taken);
        // The size is read now, so the file must be written before it is added.
        values.put(Media.SIZE, file.length());
        insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored: every query reads the one table.
        return mDatabase.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 for a failed insert, and that -1 then ends the returned URI.
        return Uri.withAppendedPath(uri, String.valueOf(mDatabase.insert("images", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update("images", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }
}

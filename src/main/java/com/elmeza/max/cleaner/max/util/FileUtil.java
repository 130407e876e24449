package com.elmeza.max.cleaner.max.util;

import android.content.Context;

import java.io.File;

/**
 * File sizes and deletion for files and whole folders.
 */
public class FileUtil {

    /**
     * Total length of every file under f; for a plain file its length, for a missing file 0.
     */
    public static long getFolderSize(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (!f.isDirectory()) {
            return f.length();
        }
        long size = 0;
        // listFiles returns null for a folder that cannot be read, so such a folder counts as 0
        // bytes.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes the file, or the folder with everything in it. Returns true when nothing is left.
     */
    public static boolean deleteFileByFile(Context context, File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored here, but the folder's own delete below fails
                    // while any child is left, so the return value still reports it.
                    deleteFileByFile(context, child);
                }
            }
        }
        // A failed delete still counts as success when the file is gone anyway.
        return file.delete() || !file.exists();
    }

    public static boolean deleteFileByPath(Context context, String path) {
        if (path == null) {
            return false;
        }
        return deleteFileByFile(context, new File(path));
    }
}

/*
 * Finds the device's storage volume roots, then walks them in one of two ways: into a tree of
 * folder and file records with summed sizes and entry counts, or into a flat list of files whose
 * path ends with a given suffix. The constructor must run first, because both scans iterate the
 * roots it collects in mDirPath. Results accumulate in the fileList and scanList fields, so a
 * second call on the same instance appends to the earlier results. setStop raises a flag that
 * every recursion level checks, and sortList orders any record list by size, largest first.
 */
package com.elmeza.max.cleaner.tools.spaceanalysis;

import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SpaceAnalysisUtil {

    /**
     * Volume roots that exist and list at least one entry; filled only by the constructor.
     */
    private List<File> mDirPath = new ArrayList<>();
    /**
     * Nothing resets this flag, so after setStop any later scan on this instance stops at its
     * first check.
     */
    private boolean mStop = false;

    private LinkedList<SpaceAnalysisRecord> fileList = new LinkedList<>();
    private LinkedList<SpaceAnalysisRecord> scanList = new LinkedList<>();

    public SpaceAnalysisUtil(Context context) {
        // StorageManager.getVolumeList is hidden, so the volume paths are read via reflection
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Object invokeVolumeList = getVolumeList.invoke(storageManager);
            int length = Array.getLength(invokeVolumeList);
            for (int i = 0; i < length; i ++) {
                Object storageVolume = Array.get(invokeVolumeList, i);
                String path = (String) getPath.invoke(storageVolume);
                File file = new File(path);
                // list() can return null for an unreadable path, so a volume with a null or empty
                // listing is left out.
                String[] children = file.exists() ? file.list() : null;
                if (children != null && children.length > 0) {
                    mDirPath.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LinkedList<SpaceAnalysisRecord> scanAllFile() {
        for (int i = 0; i < mDirPath.size(); i ++) {
            // Stopping between roots returns null rather than a partial list.
            if (mStop) {
                return null;
            }
            //这里将列出完整的文件
            fileList.add(buildRecord(mDirPath.get(i).getAbsolutePath()));
        }
        return fileList;
    }

    public LinkedList<SpaceAnalysisRecord> scanAllFileByString(String suffix) {
        for (int i = 0; i < mDirPath.size(); i ++) {
            if (mStop) {
                return null;
            }
            // Matches are added to scanList as a side effect; nothing is returned per root.
            scanFile(mDirPath.get(i).getAbsolutePath(), suffix);
        }
        return scanList;
    }

    /**
     * Builds a record for one path, recursing depth-first into folders. A folder's size is its
     * fixed own size plus every child's size, and its count is its direct entries plus each
     * child's count. Example: files of 100 and 200 bytes plus an empty subfolder give 32768 + 100
     * + 200 + 32768 = 65836. It returns null only when stopped mid-listing; an exception leaves a
     * partly filled record that is still returned.
     */
    private SpaceAnalysisRecord buildRecord(String fPath) {
        SpaceAnalysisRecord record = new SpaceAnalysisRecord();
        try {
            File file = new File(fPath);
            // A path equal to a volume root keeps its full path as its name, and any other path
            // gets its last segment. The loop overwrites with the short name until a root matches
            // and breaks.
            for (File f : mDirPath) {
                if (fPath.equals(f.getAbsolutePath())) {
                    record.setName(fPath);
                    break;
                }
                record.setName(file.getName());
            }
            record.setPath(fPath);
            //条件成立则为文件夹记录
            if (file.isDirectory()) {
                //文件夹自身固定计入 32 * 1024 的大小
                long size = 32 * 1024;
                //type 为一 显示为文件夹
                record.setType(1);
                String[] fileList = file.list();
                // A folder that cannot be listed is recorded as an empty folder.
                if (fileList == null) {
                    fileList = new String[0];
                }
                LinkedList<SpaceAnalysisRecord> list = new LinkedList<>();

                int count = 0;
                //给传入的值进行积累
                count += fileList.length;
                for (String s : fileList) {
                    if (mStop) {
                        return null;
                    }
                    // A null child means the scan was stopped deeper down; it is skipped, and the
                    // stop check before the next entry ends this level.
                    SpaceAnalysisRecord childRecord = buildRecord(fPath + "/" + s);
                    if (childRecord != null) {
                        // Files go to the tail and folders to the head, so folders come first, in
                        // reverse listing order.
                        if (childRecord.getType() == 0) {
                            list.addLast(childRecord);
                        } else {
                            list.addFirst(childRecord);
                        }
                        count += childRecord.getCount();
                        size += childRecord.getSize();
                    }
                }

                record.setData(list);
                record.setCount(count);
                record.setSize(size);
            } else {
                record.setType(0);
                record.setSize(file.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Walks the tree and adds each non-folder whose absolute path ends with suffix to scanList.
     * The match is case-sensitive, so ".apk" does not match "A.APK". Folders that cannot be listed
     * are skipped silently.
     */
    private void scanFile(String fPath, String suffix) {
        SpaceAnalysisRecord record = new SpaceAnalysisRecord();
        try {
            File file = new File(fPath);

            if (file.isDirectory()) {
                String[] fileList = file.list();
                if (fileList != null) {
                    if (fileList.length > 0) {
                        for (String s : fileList) {
                            if (mStop) {
                                return;
                            }
                            scanFile(fPath + "/" + s, suffix);
                        }
                    }
                }
            } else {
                if (file.getAbsolutePath().endsWith(suffix)) {
                    record.setPath(fPath);
                    record.setSize(file.length());
                    scanList.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStop() {
        mStop = true;
    }

    private void print(List<SpaceAnalysisRecord> l) {
        for (SpaceAnalysisRecord r : l) {
            if (r.getType() == 1) {
                print(r.getData());
            }
        }
    }

    /**
     * Insertion sort into a new list, largest size first: each record goes before the first entry
     * strictly smaller than it, otherwise to the end. Equal sizes keep input order; for example,
     * sizes 5, 9, 5 give 9, 5, 5, with the first 5 ahead. A null input yields an empty list, and
     * the input list is not modified.
     */
    public LinkedList<SpaceAnalysisRecord> sortList(LinkedList<SpaceAnalysisRecord> list) {
        LinkedList<SpaceAnalysisRecord> sortedList = new LinkedList<>();
        if (list == null) return sortedList;
        for (SpaceAnalysisRecord record : list) {
            if (sortedList.size() == 0) {
                sortedList.add(0, record);
            } else {
                boolean smallest = true;
                for (int i = 0; i < sortedList.size(); ++i) {
                    if (sortedList.get(i).getSize() < record.getSize()) {
                        sortedList.add(i, record);
                        smallest = false;
                        break;
                    }
                }
                if (smallest) {
                    sortedList.add(record);
                }
            }
        }
        return sortedList;
    }
}

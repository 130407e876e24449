/*
 * Finds duplicate files on external storage and supports selecting and deleting them. The four map
 * getters query a MediaStore collection, build a DfsRecord per row, and bucket records under a key
 * of file-content MD5 followed by byte size. scanDuplicateFiles works on a caller's list in two
 * passes: it buckets by type and size, then re-buckets only crowded buckets by content MD5 and
 * type. loadToDb numbers the resulting groups and writes their records to the dfs database. The
 * later methods work on those group numbers: testing whether a group is fully selected, dropping
 * groups of two or fewer on delete, and totalling a selection.
 */
package com.elmeza.max.cleaner.tools.duplicatefiles;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;

import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Duplicate Files Utils
 */
public class DfsUtils {
    /**
     * 获取所有图片文件
     */
    public HashMap getImagesMap(Context context) {
        // Keys are the content digest text with the size appended, so a 2048-byte file gets its
        // digest followed by "2048"; single-record buckets stay in the map, so a list of size one
        // means no duplicate.
        HashMap<String, ArrayList<DfsRecord>> imagesMap = new HashMap<>();
        Cursor cursor = null;
        try {
            String[] projection = {"*"};
            // The "*" projection requests every column, but only DATA is read; a null cursor
            // yields an empty map.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            if (cursor == null)
                return imagesMap;
            if (cursor.moveToFirst()) {
                int dataIndex;
                do {
                    dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String pathname = cursor.getString(dataIndex);
                    // File.length() returns 0 for a file that no longer exists, so such a row
                    // still gets a record with size 0.
                    long fileSize = new File(pathname).length();
                    String fileSizeString = SizeUtil.formatFileSize(fileSize);
                    DfsRecord dfsRecord = new DfsRecord();
                    dfsRecord.setlFileSize(fileSize);
                    dfsRecord.setFileName(new File(pathname).getName());
                    dfsRecord.setFilePath(pathname);
                    dfsRecord.setsFileSize(fileSizeString);
                    dfsRecord.setPathMd5(MyUtil.getStringMd5(pathname));
                    dfsRecord.setFileType(DfsRecord.TYPE_IMAGE);

                    // Hashes the whole file content for each row, so the cost grows with the total
                    // size of the collection.
                    String key = String.format("%s%s", MyUtil.getFileMd5(dfsRecord.getFilePath()), fileSize);
                    if (imagesMap.containsKey(key)) {
                        ArrayList<DfsRecord> filesList = imagesMap.get(key);
                        filesList.add(dfsRecord);
                    } else {
                        ArrayList<DfsRecord> filesList = new ArrayList<>();
                        filesList.add(dfsRecord);
                        // Stores a copy of the one-element list; later rows with the same key are
                        // added to that stored copy through get.
                        imagesMap.put(key, new ArrayList<>(filesList));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception on any row ends the scan, and the entries built so far are still
            // returned.
            e.printStackTrace();
        } finally {
            // The early null return has no cursor to close; every other path closes it here.
            if (cursor != null)
                cursor.close();
        }
        return imagesMap;
    }

    /**
     * 获取所有音频文件
     */
    public HashMap getAudioMap(Context context) {
        HashMap<String, ArrayList<DfsRecord>> audioMap = new HashMap<>();
        Cursor cursor = null;
        try {
            String[] projection = {"*"};
            // Same steps as getImagesMap over the audio collection, with records tagged
            // TYPE_AUDIO.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor == null)
                return audioMap;
            if (cursor.moveToFirst()) {
                int dataIndex;
                do {
                    dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    String pathname = cursor.getString(dataIndex);
                    long fileSize = new File(pathname).length();
                    String fileSizeString = SizeUtil.formatFileSize(fileSize);
                    DfsRecord dfsRecord = new DfsRecord();
                    dfsRecord.setlFileSize(fileSize);
                    dfsRecord.setFileName(new File(pathname).getName());
                    dfsRecord.setFilePath(pathname);
                    dfsRecord.setsFileSize(fileSizeString);
                    dfsRecord.setPathMd5(MyUtil.getStringMd5(pathname));
                    dfsRecord.setFileType(DfsRecord.TYPE_AUDIO);


                    String key = String.format("%s%s", MyUtil.getFileMd5(dfsRecord.getFilePath()), fileSize);
                    if (audioMap.containsKey(key)) {
                        ArrayList<DfsRecord> filesList = audioMap.get(key);
                        filesList.add(dfsRecord);
                    } else {
                        ArrayList<DfsRecord> filesList = new ArrayList<>();
                        filesList.add(dfsRecord);
                        audioMap.put(key, new ArrayList<>(filesList));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return audioMap;
    }

    /**
     * 获取所有视频文件
     */
    public HashMap getVideoMap(Context context) {
        HashMap<String, ArrayList<DfsRecord>> videoMap = new HashMap<>();
        Cursor cursor = null;
        try {
            String[] projection = {"*"};
            // Same steps as getImagesMap over the video collection, with records tagged
            // TYPE_VIDEO.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor == null)
                return videoMap;
            if (cursor.moveToFirst()) {
                int dataIndex;
                do {
                    dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String pathname = cursor.getString(dataIndex);
                    long fileSize = new File(pathname).length();
                    String fileSizeString = SizeUtil.formatFileSize(fileSize);
                    DfsRecord dfsRecord = new DfsRecord();
                    dfsRecord.setlFileSize(fileSize);
                    dfsRecord.setFileName(new File(pathname).getName());
                    dfsRecord.setFilePath(pathname);
                    dfsRecord.setsFileSize(fileSizeString);
                    dfsRecord.setPathMd5(MyUtil.getStringMd5(pathname));
                    dfsRecord.setFileType(DfsRecord.TYPE_VIDEO);

                    String key = String.format("%s%s", MyUtil.getFileMd5(dfsRecord.getFilePath()), fileSize);
                    if (videoMap.containsKey(key)) {
                        ArrayList<DfsRecord> filesList = videoMap.get(key);
                        filesList.add(dfsRecord);
                    } else {
                        ArrayList<DfsRecord> filesList = new ArrayList<>();
                        filesList.add(dfsRecord);
                        videoMap.put(key, new ArrayList<>(filesList));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return videoMap;
    }

    /**
     * 获取所有Apk文件
     */
    public HashMap getApkMap(Context context) {
        HashMap<String, ArrayList<DfsRecord>> apkMap = new HashMap<>();
        Cursor cursor = null;
        try {
            String[] projection = {"*"};
            // The Files collection spans all indexed files, so a record is built for every row,
            // but only .apk paths reach the map.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, null, null, null);
            if (cursor == null)
                return apkMap;
            if (cursor.moveToFirst()) {
                int dataIndex;
                do {
                    dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    String pathname = cursor.getString(dataIndex);

                    long fileSize = new File(pathname).length();
                    String fileSizeString = SizeUtil.formatFileSize(fileSize);
                    DfsRecord dfsRecord = new DfsRecord();
                    dfsRecord.setlFileSize(fileSize);
                    dfsRecord.setFileName(new File(pathname).getName());
                    dfsRecord.setFilePath(pathname);
                    dfsRecord.setsFileSize(fileSizeString);
                    dfsRecord.setPathMd5(MyUtil.getStringMd5(pathname));
                    dfsRecord.setFileType(DfsRecord.TYPE_APK);

                    // 检测结尾
                    if (pathname.endsWith(".apk")) {
                        String key = String.format("%s%s", MyUtil.getFileMd5(dfsRecord.getFilePath()), fileSize);
                        if (apkMap.containsKey(key)) {
                            ArrayList<DfsRecord> filesList = apkMap.get(key);
                            filesList.add(dfsRecord);
                        } else {
                            ArrayList<DfsRecord> filesList = new ArrayList<>();
                            filesList.add(dfsRecord);
                            apkMap.put(key, new ArrayList<>(filesList));
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return apkMap;
    }

    /**
     * 扫描重复文件
     */
    public void scanDuplicateFiles(List<DfsTypeRecord> sourceList) {
        // combineMap is the cheap first pass keyed by type and size; duplicateFilesMap holds the
        // content-hashed second pass that is written to the database.
        HashMap<String, ArrayList<DfsRecord>> combineMap = new HashMap<>();
        HashMap<String, ArrayList<DfsRecord>> duplicateFilesMap = new HashMap<>();
        try {
            for (DfsTypeRecord record : sourceList) {
                String pathname = record.getFile().getAbsolutePath();
                long fileSize = record.getFile().length();
                String fileSizeString = SizeUtil.formatFileSize(fileSize);
                DfsRecord dfsRecord = new DfsRecord();
                dfsRecord.setlFileSize(fileSize);
                dfsRecord.setFileName(record.getFile().getName());
                dfsRecord.setFilePath(pathname);
                dfsRecord.setsFileSize(fileSizeString);
                dfsRecord.setPathMd5(MyUtil.getStringMd5(pathname));
                dfsRecord.setFileType(record.getFileType());

                // The type code and size are concatenated, so type 2 with size 2048 gives "22048";
                // files whose type and size are unique are never hashed.
                String key = String.format("%s%s", record.getFileType(), fileSize);
                if (combineMap.containsKey(key)) {
                    ArrayList<DfsRecord> filesList = combineMap.get(key);
                    filesList.add(dfsRecord);
                } else {
                    ArrayList<DfsRecord> filesList = new ArrayList<>();
                    filesList.add(dfsRecord);
                    combineMap.put(key, new ArrayList<>(filesList));
                }
            }

            // 处理 (Map) combineMap ---> (Map) duplicateFilesMap
            for (Map.Entry<String, ArrayList<DfsRecord>> entry : combineMap.entrySet()) {
                // Only buckets of two or more same-type, same-size files are hashed, because a
                // lone file cannot have a duplicate.
                if (entry.getValue().size() > 1) {
                    for (DfsRecord record : entry.getValue()) {
                        // Keyed by content digest and then type code, so equal-sized files with
                        // different content split into separate lists, which may hold a single
                        // record.
                        String key = String.format("%s%s", MyUtil.getFileMd5(record.getFilePath()), record.getFileType());
                        if (duplicateFilesMap.containsKey(key)) {
                            ArrayList<DfsRecord> filesList = duplicateFilesMap.get(key);
                            filesList.add(record);
                        } else {
                            ArrayList<DfsRecord> filesList = new ArrayList<>();
                            filesList.add(record);
                            duplicateFilesMap.put(key, new ArrayList<>(filesList));
                        }
                    }
                }
            }

            // 添加到数据库
            loadToDb(duplicateFilesMap);
        } catch (Exception e) {
            // An exception before loadToDb writes nothing, while one inside it can leave only some
            // groups written.
            e.printStackTrace();
        }
    }

    /**
     * 将重复文件添加到数据库
     */
    private void loadToDb(HashMap<String, ArrayList<DfsRecord>> duplicateFilesMap) {
        // Pre-incrementing means groups are numbered from 1; the numbering follows HashMap
        // iteration order, which is unspecified and may differ between scans.
        int groupIndex = 0;
        for (Map.Entry<String, ArrayList<DfsRecord>> entry : duplicateFilesMap.entrySet()) {
            // Single-record lists from the second pass are skipped, so they get no group number
            // and are not written.
            if (entry.getValue().size() > 1) {
                groupIndex++;
                for (DfsRecord record : entry.getValue()) {
                    record.setGroupIndex(groupIndex);
                    // Each record is written with its group number; groupCount and lvType are not
                    // set here.
                    RecordDatabase.getInstance().dfsDatabase.updateRecord(record);
                }
            }
        }
    }


    /**
     * 检测当前dfs组中信息 （组序号、是否全选该组）
     *
     * @param dfsList   当前数据源
     * @param groupIndex 当前操作的组
     * @param groupSize 当前操作的组大小
     * @return 当前组是改为全选还是全不选
     */
    public boolean checkGroupAllInfo(List<DfsRecord> dfsList, int groupIndex, int groupSize) {
        // Counts the selected records of the group numbered groupIndex.
        int selectedCount = 0;
        for (DfsRecord record : dfsList) {
            // 满足条件
            if (record.getGroupIndex() == groupIndex && record.isSelected()) {
                selectedCount++;
            }
        }
        // True only on an exact match, e.g. 3 selected in a group of groupSize 3; if groupSize
        // differs from the group's real size, the result is false even when all are selected.
        return selectedCount == groupSize;
    }

    /**
     * 检测删除每个Item时，被删除项所在组的信息<br>
     * 如果一个组中不超过2个item，那么将该组全部删除
     *
     * @param dfsList 即将被删除的数据源
     */
    public void checkGroupDeleteInfo(List<DfsRecord> dfsList) {
        // Rebuilds the groups from groupIndex, so the result depends on how many records of each
        // group are still in the list passed in.
        HashMap<Integer, ArrayList<DfsRecord>> groupMap = new HashMap<>();
        for (int j = 0; j < dfsList.size(); j++) {
            DfsRecord dfsRecord = dfsList.get(j);
            int key = dfsRecord.getGroupIndex();
            if (groupMap.containsKey(key)) {
                ArrayList<DfsRecord> filesList = groupMap.get(key);
                filesList.add(dfsRecord);
            } else {
                ArrayList<DfsRecord> filesList = new ArrayList<>();
                filesList.add(dfsRecord);
                groupMap.put(key, new ArrayList<>(filesList));
            }
        }
        for (Map.Entry<Integer, ArrayList<DfsRecord>> entry : groupMap.entrySet()) {
            // For example, a group with two entries left in the list is removed as a whole, both
            // from dfsList and from the database, since one copy alone is no longer a duplicate.
            if (entry.getValue().size() <= 2) {
                for (DfsRecord dfsRecord : entry.getValue()) {
                    // DfsRecord does not override equals, so contains and remove match the same
                    // object instances; removal walks groupMap's lists, not dfsList, so changing
                    // dfsList here does not disturb the iteration.
                    if (dfsList.contains(dfsRecord)) {
                        dfsList.remove(dfsRecord);
                    }
                    // The database delete runs for every record of a small group, whether or not
                    // it was still in dfsList.
                    RecordDatabase.getInstance().dfsDatabase.delete(dfsRecord);
                }
            }
        }
    }

    /**
     * 重新对已选择的文件归纳后
     * 统计已选择的文件数量及文件大小
     *
     * @return 数量，文件大小总和的记录
     */
    public Pair<String, String> checkSelectedInfo(Map<String, DfsRecord> map) {
        // The count is the number of map entries, and the size is the sum of their byte counts; an
        // empty map gives "0" and the formatted text for 0.
        int selectedCount = 0;
        long totalSize = 0;
        if (map.size() > 0) {
            selectedCount = map.size();
            for (Map.Entry<String, DfsRecord> entry : map.entrySet()) {
                totalSize += entry.getValue().getlFileSize();
            }
        }
        // For example, entries of 1024 and 2048 bytes give "2" and makeSizeToString(3072).
        return new Pair<>(String.valueOf(selectedCount), SizeUtil.makeSizeToString(totalSize));
    }
}

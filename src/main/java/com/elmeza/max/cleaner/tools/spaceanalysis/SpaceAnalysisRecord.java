package com.elmeza.max.cleaner.tools.spaceanalysis;

import java.util.LinkedList;

/**
 * 空间分析记录: one file or folder of the storage tree. A folder (type 1) holds its children in
 * data; a file (type 0) has no data. Records are compared by identity.
 */
public class SpaceAnalysisRecord {

    private String name;// 名称
    private String path;// 完整路径
    private int type;// 0 文件, 1 文件夹
    /**
     * Null for a file (type 0), so code that walks the tree must test for null before iterating.
     */
    private LinkedList<SpaceAnalysisRecord> data;// 子文件列表, 文件为null
    private int count;// 子文件总数
    private long size;// 大小(字节)

    /**
     * Until the setters run, fields hold Java defaults: type 0 (a file), data null, count and size
     * 0.
     */
    public SpaceAnalysisRecord() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LinkedList<SpaceAnalysisRecord> getData() {
        return data;
    }

    public void setData(LinkedList<SpaceAnalysisRecord> data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

/*
 * Holds one file found by the duplicate scan: its path, name, size as a byte count and as
 * formatted text, an MD5 of its path, a type code, and list bookkeeping (list level, group number,
 * group count, selection flag). DfsUtils creates instances with the no-argument constructor and
 * fills them through the setters. loadToDb sets the group number, and the group helpers read it
 * with the selection flag.
 */
package com.elmeza.max.cleaner.tools.duplicatefiles;

/**
 * Duplicate Files Record
 */
public class DfsRecord {
    /**
     * Type codes stored in fileType; DfsUtils sets IMAGE, AUDIO, VIDEO and APK, and
     * scanDuplicateFiles puts the code into its grouping keys, so the values must stay distinct.
     */
    public final static int TYPE_OTHER = 0;
    public final static int TYPE_APK = 1;
    public final static int TYPE_IMAGE = 2;
    public final static int TYPE_AUDIO = 3;
    public final static int TYPE_VIDEO = 4;
    public final static int TYPE_DOC = 5;
    public final static int TYPE_TEMP = 6;
    private int fileType; // 文件类型
    private String filePath; // 文件路径
    private String fileName; // 文件名称
    private String sFileSize; // 文件大小
    /**
     * Raw byte count from File.length(); checkSelectedInfo sums this field, while sFileSize is
     * only the display text made from it by SizeUtil.
     */
    private long lFileSize; // 文件大小
    /**
     * DfsUtils fills this with getStringMd5 of the path string, not of the file content.
     */
    private String pathMd5; // 文件Md5

    // 属于哪一级别的listview
    private int lvType;
    // 属于哪一组
    private int groupIndex;
    // 多少组
    private int groupCount;
    // 是否选中
    private boolean isSelected;

    public DfsRecord() {
    }

    /**
     * Sets only the list fields; path, name, sizes and hash stay null or 0.
     */
    public DfsRecord(int lvType, int groupIndex, int groupCount) {
        this.lvType = lvType;
        this.groupIndex = groupIndex;
        this.groupCount = groupCount;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getsFileSize() {
        return sFileSize;
    }

    public void setsFileSize(String sFileSize) {
        this.sFileSize = sFileSize;
    }

    public long getlFileSize() {
        return lFileSize;
    }

    public void setlFileSize(long lFileSize) {
        this.lFileSize = lFileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getLvType() {
        return lvType;
    }

    public void setLvType(int lvType) {
        this.lvType = lvType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public String getPathMd5() {
        return pathMd5;
    }

    public void setPathMd5(String pathMd5) {
        this.pathMd5 = pathMd5;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("fileType=").append(this.fileType).append("|")
                .append("lvType=").append(this.lvType).append("|")
                .append("groupIndex=").append(this.groupIndex).append("|")
                .append("groupCount=").append(this.groupCount).append("|")
                .append("filePath=").append(this.filePath).append("|")
                .append("fileName=").append(this.fileName).append("|")
                .append("sFileSize=").append(this.sFileSize).append("|")
                .append("lFileSize=").append(this.lFileSize).append("|")
                .append("pathMd5=").append(this.pathMd5);
        return sb.toString();
    }
}

package com.elmeza.max.cleaner.tools.duplicatefiles;

import java.io.File;

/**
 * A scanned file with its type, one of the DfsRecord.TYPE_ codes (1 apk ... 6 temp).
 */
public class DfsTypeRecord {

    private File file;// 文件
    private int fileType;// 文件类型

    /**
     * Both values are fixed here and have no setters; the type code is stored without any check.
     */
    public DfsTypeRecord(File file, int fileType) {
        this.file = file;
        this.fileType = fileType;
    }

    public File getFile() {
        return file;
    }

    public int getFileType() {
        return fileType;
    }
}

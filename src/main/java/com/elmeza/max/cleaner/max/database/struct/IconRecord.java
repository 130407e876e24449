package com.elmeza.max.cleaner.max.database.struct;

/**
 * One row of icontable: an app id and its icon as PNG bytes (may be null).
 */
public class IconRecord {

    /**
     * No null guard here, unlike AppRecord: id and icon stay null until set.
     */
    private String id;
    private byte[] icon;

    public IconRecord() {
    }

    public IconRecord(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }
}

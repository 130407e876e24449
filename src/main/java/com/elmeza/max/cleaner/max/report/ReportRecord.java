package com.elmeza.max.cleaner.max.report;

/**
 * One report entry: the package it is about, the report type (e.g. "0" for a game launch) and
 * when it happened (ms).
 */
public class ReportRecord {

    private String packageName;
    private String type;
    private long time;

    /**
     * There are no setters, so a record keeps the values it was built with; type is text, not a
     * number.
     */
    public ReportRecord(String packageName, String type, long time) {
        this.packageName = packageName;
        this.type = type;
        this.time = time;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}

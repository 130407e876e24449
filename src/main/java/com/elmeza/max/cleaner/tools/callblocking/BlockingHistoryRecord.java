/*
 * Holds a blocked number and its call time as strings; both are empty unless the two-argument
 * constructor sets them.
 */
package com.elmeza.max.cleaner.tools.callblocking;

public class BlockingHistoryRecord {

    public String number = "";
    public String callTime = "";

    public BlockingHistoryRecord() {

    }

    public BlockingHistoryRecord(String number, String callTime) {
        this.number = number;
        this.callTime = callTime;
    }

}

/*
 * Holds one call log entry for the call history list: the number, the cached name, the numeric
 * call type, and the DATE value kept as a string.
 */
package com.elmeza.max.cleaner.tools.callblocking;

public class CallHistoryRecord {

    public String number = "";
    public String name = "";
    public int type = 0;
    /**
     * Unlike the other fields, this starts as null. The activity sets it from the DATE column.
     */
    public String callTime;

    /*
    CallLog.Calls.INCOMING_TYPE     1 inbound
    CallLog.Calls.OUTGOING_TYPE     2 outbound
    CallLog.Calls.MISSED_TYPE       3 missed
    CallLog.Calls.REJECTED_TYPE     5 rejected
     */

    public CallHistoryRecord() {

    }

    public CallHistoryRecord(String number, String name, int type, String time) {
        this.number = number;
        this.name = name;
        this.type = type;
        callTime = time;
    }

}

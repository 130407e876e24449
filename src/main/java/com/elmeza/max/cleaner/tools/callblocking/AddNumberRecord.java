package com.elmeza.max.cleaner.tools.callblocking;

/**
 * One number on the blocking list (table cb_add): the number, an optional name and the time it
 * was added in epoch milliseconds. number and name default to "".
 */
public class AddNumberRecord {

    public String number = "";
    public String name = "";
    public long addTime = 0;

    public AddNumberRecord() {

    }

    public AddNumberRecord(String number, String name) {
        this.number = number;
        this.name = name;
        // Only this constructor sets the time; the empty one leaves addTime at 0 until it is set.
        addTime = System.currentTimeMillis();
    }

}

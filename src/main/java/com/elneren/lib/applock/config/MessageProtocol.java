/*
 * Intent extra keys and integer action codes for callers that start AppLockService. ACTION_KEY
 * carries one of the distinct ACTION_VALUE codes, zero through eight, and ACTION_DATA_KEY carries
 * its payload, a String or boolean in the shown callers.
 */
package com.elneren.lib.applock.config;

public class MessageProtocol {

  public static final String ACTION_DATA_KEY = "ACTION_DATA_KEY";

  public static final String TAG_RESULT = "FOR_RESULT";
  public static final String ACTION_KEY = "ACTION_KEY";
  public static final String ACTION_SCAN_KEY = "ACTION_SCAN_KEY";
  public static final int ACTION_VALUE_ADD = 0x00;
  public static final int ACTION_VALUE_REMOVE = 0x01;
  public static final int ACTION_VALUE_LOCK = 0x02;
  public static final int ACTION_VALUE_UNLOCK = 0x03;
  public static final int ACTION_VALUE_SWIFT = 0x04;
  public static final int ACTION_VALUE_VIRUS = 0x05;
  public static final int ACTION_VALUE_INIT = 0x06;
  public static final int ACTION_VALUE_LOCK_MORE = 0x07;
  public static final int ACTION_VALUE_START = 0x08;

}

/*
 * Intent extra key names and a two-value command enum for lock and unlock.
 */
package com.elneren.lib.applock.config;

public class ServiceProtocol {

  public static final String COMMAND_KEY = "COMMAND_KEY";
  public static final String COMMAND_DATA = "COMMAND_VALUE";

  public enum COMMAND_VALUE {
    ACTION_LOCK, ACTION_UNLOCK
  }
}

/*
 * Default values for settings that have not been stored yet.
 */
package com.elneren.lib.applock.config;

public class ApplockGlobal {

  public static final boolean DEFAULT_SHAKE = true;

  public static final boolean DEFAULT_SWIFT = true;

  public static final boolean DEFAULT_LOGIN = false;
}

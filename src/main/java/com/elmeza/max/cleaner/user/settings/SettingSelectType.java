/*
 * Picks which notification preference key a selection dialog writes.
 */
package com.elmeza.max.cleaner.user.settings;

public enum SettingSelectType {
    TYPE_TIME,
    TYPE_SIZE,
}

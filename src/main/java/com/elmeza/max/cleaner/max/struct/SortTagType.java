package com.elmeza.max.cleaner.max.struct;

/**
 * The key the uninstall list is sorted by.
 */
public enum SortTagType {
    /**
     * Reordering the constants changes ordinal() and the order of values().
     */
    TYPE_SIZE,
    TYPE_DATE,
    TYPE_NAME;
}

package com.elmeza.max.cleaner.max.struct;

/**
 * Sort direction shown on a sort column: none, ascending or descending.
 */
public enum SortType {
    /**
     * Listed first, so ordinal() 0 is the no-sort state.
     */
    TYPE_NULL,
    TYPE_ASCE,
    TYPE_DEST;
}

package com.elmeza.max.cleaner.max.struct;

/**
 * Look of a sort column: not chosen or chosen.
 */
public enum SelectType {
    /**
     * TYPE_SELECT is the unchosen look and TYPE_SELECTED the chosen one.
     */
    TYPE_SELECT,
    TYPE_SELECTED;
}

package com.elmeza.max.cleaner.max.struct;

/**
 * What the preinstalled-app screens offer for a system app: enabling it or disabling it.
 */
public enum EnableType {
    /**
     * Reordering the constants changes ordinal() and the order of values().
     */
    TYPE_ENABLE,
    TYPE_DISABLE;
}

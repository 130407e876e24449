/*
 * Picker modes: TYPE_FRIEND puts the QR code entry first, and TYPE_ENABLE does not.
 */
package com.elmeza.max.cleaner.max.share;

public enum ShareSelectType {
    TYPE_FRIEND,
    TYPE_ENABLE;
}

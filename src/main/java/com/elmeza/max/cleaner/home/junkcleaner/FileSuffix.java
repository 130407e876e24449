/*
 * Categories attached to junk records, covering file types plus the cache, thumbnail and
 * residue-folder entries the junk screen builds.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

public enum FileSuffix
{
    FILE_SUFFIX_OTHER,

    FILE_SUFFIX_APK,

    FILE_SUFFIX_PIC,

    FILE_SUFFIX_LOG,

    FILE_SUFFIX_MP3,

    FILE_SUFFIX_MP4,

    FILE_SUFFIX_DOC,

    FILE_SUFFIX_PPT,

    FILE_SUFFIX_PDF,

    FILE_SUFFIX_ZIP,

    FILE_SUFFIX_THUMB,

    FILE_SUFFIX_FOLDER,

    FILE_SUFFIX_CACHE
}

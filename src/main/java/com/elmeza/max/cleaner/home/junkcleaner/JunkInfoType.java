package com.elmeza.max.cleaner.home.junkcleaner;

/**
 * Kinds of list rows in the junk results.
 */
public enum JunkInfoType{
    DCLEAN_INFO_FILE,//general file
    DCLEAN_INFO_SUMMARY,//summary info
    FILE_SUFFIX_FOLDER,//residual folder
    FILE_THUMB,//thumbnail
    CACHE_JUNK,
}

/*
 * Callbacks through which the scanner reports progress and findings: file category hits, residue
 * folders, big files, the cache package total, per-package cache sizes and the end of a file walk.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

import java.io.File;

public interface CleanProxy
{
    void ScanFileDone();

    void ScanCacheCallBack(String appName, long pkgSize);

    void ScanCache(int appTotalNum);

    void ScanTempCallBack(File f);

    void ScanApkCallBack(File f);

    void ScanThumbCallBack(File f);

    void ScanVideoCallBack(File f);

    void ScanImageCallBack(File f);

    void ScanAudioCallBack(File f);

    void ScanOtherCallBack(File f);

    void ScanDelFileCallBack(File f);

    void ScanBigFileCallBack(File f);

    void ScanDocumentCallBack(File f);

    void ScanFileName(String fileName);
}

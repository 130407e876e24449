/*
 * Callbacks for scan start, local scan count and each finished app.
 */
package com.elmeza.max.cleaner.home.antivirus.scan;

public interface ScanVirusProxy {

    public void LocalScanNum(int num);
    
    public void ScanStart();
    
    public void ScanAppDone();
}

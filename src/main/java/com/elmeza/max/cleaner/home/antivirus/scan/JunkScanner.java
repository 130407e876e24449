/*
 * Measures how many bytes the files under the Android/data folder of external storage take,
 * walking the tree recursively. scanDir is the entry point. stop may be called from another thread
 * to cut the walk short, and after that every further call returns 0.
 */
package com.elmeza.max.cleaner.home.antivirus.scan;

import android.os.Environment;

import java.io.File;

public class JunkScanner {
    private volatile boolean mStop = false;

    public JunkScanner()
    {
        mStop = false;
    }

    public long scanDir()
    {
        File file = Environment.getExternalStorageDirectory();

        if(file != null) {
            String strPath = file.getPath() + "/Android/data/";
            File fd = new File(strPath);
            if(fd.exists()) {
                // The folder's own entry length is subtracted so that only its contents count. For
                // example, files of 100 and 200 bytes in a folder of length 4096 give 4396 - 4096
                // = 300; subfolders' own lengths are still included.
                long sum = getFolderSize(fd);
                sum -= fd.length();
                return sum;
            }
        }
        return 0;
    }

    private long getFolderSize(File f) {
        if(mStop) return 0;

        long size = 0;
        try {
            if (f.isDirectory()) {
                String[] child = f.list();
                if(child != null && child.length > 0) {
                for (String aChild : child) {
                    size += getFolderSize(new File(f.getAbsolutePath() + "/" + aChild));
                }
                }
            }
        }catch(OutOfMemoryError err) {
            // If the walk runs out of memory, the children already added are kept and this file's
            // own length is still added below.
            err.printStackTrace();
        }

        size += f.length();
        return size;
    }

    public void stop()
    {
        mStop = true;
    }
}

/*
 * Runs a junk scan when the screen opens and shows the results in an expandable list. A worker
 * thread calls CleanClass init, then the file walk, then the cache scan. The CleanProxy callbacks
 * this triggers append JunkRecords to a copy-on-write list and add to an atomic running size while
 * updating the scan view. A second thread checks every second for the file-done flag and for the
 * cache-done flag, which is set when the cache callback count reaches the announced total, and
 * then builds the list on the UI thread. Leaving the screen interrupts both threads and stops the
 * scanner.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.safe.SafeActivity;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.FileUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;
import com.elneren.lib.expandablelistview.FloatingGroupExpandableListView;
import com.elneren.lib.expandablelistview.WrapperExpandableListAdapter;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class JunkCleanActivity extends BaseActivity implements CleanProxy
{
    private JunkCleanScanView               junkCleanScanView = null;
    private Thread                          scanThread , endThread;
    /**
     * Copy-on-write lets callback threads keep appending while endScan copies the list.
     */
    private CopyOnWriteArrayList<JunkRecord> mArrayList       = new CopyOnWriteArrayList<>();
    /**
     * Running byte total of every record added; if it is zero when the scan ends, the user is sent
     * to SafeActivity.
     */
    private AtomicLong                      mJunkSize         = new AtomicLong(0);
    private CleanClass                      mCleanClass       = null;
    /**
     * Counts every cache callback, whether filtered or not, toward appTotalNum.
     */
    private AtomicInteger                   appNum            = new AtomicInteger(0);
    /**
     * Set by ScanCache before the first cache callback; until then it is 0.
     */
    private int                             appTotalNum       = 0;

    /**
     * These flags are set from other threads, and are polled by endThread.
     */
    private volatile boolean scanFileSwitch  = false;
    private volatile boolean scanCacheSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_junk_activity);

        TextView title=findViewById(R.id.text_title);
        title.setText(getResources().getString(R.string.title_junk_files));
        LinearLayout backLayout=findViewById(R.id.button_back);
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                stop();
                finish();
            }
        });

        junkCleanScanView = findViewById(R.id.deep_clean_scan);
        mCleanClass = new CleanClass(this, this);
        scan();
    }


    @Override
    protected void onDestroy()
    {
        stop();
        super.onDestroy();
    }

    private void scan()
    {
        mJunkSize.set(0);
        mArrayList.clear();
        scanThread = new Thread(scanDirRunnable);
        scanThread.start();

        endThread=new Thread(scanDoneRunnable);
        endThread.start();
    }

    private Runnable scanDirRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // init must come first: scanFile needs the installed-package list to detect residue
            // folders, and scanCache needs both the package list and the roots.
            mCleanClass.init();
            // Depth 10 lists each root and the nine levels of folders below it.
            mCleanClass.scanFile(10);  //扫描文件,设置扫描深度，
            // The cache scan follows the walk, so ScanFileDone is always sent before the cache
            // total.
            mCleanClass.scanCache();  //扫描缓存
        }
    };

    private Runnable scanDoneRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // If the cache callback count never reaches the total, this loop keeps going until
            // interrupted; stop() interrupts it when the user leaves, and the loop then ends.
            while (true) {
                // Both flags are needed; on older platforms the last cache callback can arrive
                // through the package-size observer after scanDirRunnable has returned.
                if (scanFileSwitch && scanCacheSwitch) {
                    // endScan changes views, so it runs on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            endScan();
                        }
                    });
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

    private void endScan()
    {
        // With nothing found, the safe screen opens and this screen finishes.
        if (mJunkSize.get() == 0)
        {
            startActivity(new Intent(this, SafeActivity.class));
            finish();
        }
        FloatingGroupExpandableListView expandableListView = findViewById(R.id.listview_junk_junk);
        expandableListView.setGroupIndicator(null);

        // The five group titles, in order, are temp, residue, apk, cache and thumbnail, and they
        // are passed to JunkCleanAdapter together with the records.
        String[] groups = {getResources().getString(R.string.junk_group_temp), getResources().getString(R.string.junk_group_residue),
                getResources().getString(R.string.junk_group_apk), getResources().getString(R.string.junk_group_cache),
                getResources().getString(R.string.junk_group_thumbnail)};
        // A snapshot is handed to the adapter and the scan view, so callbacks that still append to
        // mArrayList do not change the shown list.
        CopyOnWriteArrayList<JunkRecord> temp = new CopyOnWriteArrayList<>();
        temp.addAll(mArrayList);
        JunkCleanAdapter cleanAdapter = new JunkCleanAdapter(temp, groups, this, junkCleanScanView);

        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(cleanAdapter);
        expandableListView.setAdapter(wrapperAdapter);
        junkCleanScanView.scanDone(temp, mCleanClass);
    }

    /**
     * Returns true only when the APK parses and an installed package has the same name and exactly
     * the same versionCode; a null path, an unreadable archive, a missing package or any exception
     * gives false.
     */
    private boolean isSameVersionInstalled(File path)
    {

        if (path == null)
        {
            return false;
        }

        try
        {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(path.getCanonicalPath(), PackageManager.GET_ACTIVITIES);

            if (archiveInfo != null)
            {
                String packageName = archiveInfo.applicationInfo.packageName;
                int versionCode = archiveInfo.versionCode;

                try
                {
                    PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (versionCode == info.versionCode) { return true; }
                } catch (PackageManager.NameNotFoundException e)
                {

                }
            }
        } catch (Exception e)
        {
        }

        return false;
    }

    /**
     * Turns a file callback into a record and adds its size to the total, and every branch then
     * refreshes the running-size text. For plain files, the suffix from JunkCleanUtil decides the
     * record flag: true for logs, true for an APK whose exact version is installed, and false
     * otherwise.
     */
    private void addToArrayList(File file, JunkInfoType infoType)
    {
        switch (infoType)
        {
            case DCLEAN_INFO_FILE:
                FileSuffix type = JunkCleanUtil.getFileSuffix(file.getAbsolutePath());
                switch (type)
                {
                    case FILE_SUFFIX_LOG:
                        mArrayList.add(new JunkRecord(file, type, true));
                        mJunkSize.addAndGet(file.length());
                        junkCleanScanView.scanMessage(SizeUtil.makeSizeToString(mJunkSize.get()));
                        break;

                    case FILE_SUFFIX_APK:
                        if (isSameVersionInstalled(file))
                        {
                            mArrayList.add(new JunkRecord(file, type, true));
                        } else
                        {
                            mArrayList.add(new JunkRecord(file, type, false));
                        }
                        mJunkSize.addAndGet(file.length());
                        junkCleanScanView.scanMessage(SizeUtil.makeSizeToString(mJunkSize.get()));
                        break;

                    default:
                        mArrayList.add(new JunkRecord(file, type, false));
                        mJunkSize.addAndGet(file.length());
                        junkCleanScanView.scanMessage(SizeUtil.makeSizeToString(mJunkSize.get()));
                        break;
                }

                break;
            case FILE_SUFFIX_FOLDER:
                mArrayList.add(new JunkRecord(file, FileSuffix.FILE_SUFFIX_FOLDER, false));
                // Folder records count the size from FileUtil.getFolderSize rather than
                // file.length(), computed on the callback thread.
                long size = FileUtil.getFolderSize(file);
                mJunkSize.addAndGet(size);
                junkCleanScanView.scanMessage(SizeUtil.makeSizeToString(mJunkSize.get()));
                break;
            case FILE_THUMB:
                mArrayList.add(new JunkRecord(file, FileSuffix.FILE_SUFFIX_THUMB, true));
                mJunkSize.addAndGet(file.length());
                junkCleanScanView.scanMessage(SizeUtil.makeSizeToString(mJunkSize.get()));
                break;
            // Any other type adds no record and only refreshes the text.
            default:
                junkCleanScanView.scanMessage(SizeUtil.makeSizeToString(mJunkSize.get()));
                break;
        }
    }

    /**
     * Cache entries carry a package name and its reported size instead of a File.
     */
    private void addToArrayList(String path, long pkgSize, JunkInfoType infoType)
    {
        switch (infoType)
        {
            case CACHE_JUNK:
                mArrayList.add(new JunkRecord(path, pkgSize, FileSuffix.FILE_SUFFIX_CACHE, true));
                mJunkSize.addAndGet(pkgSize);
                junkCleanScanView.scanMessage(SizeUtil.makeSizeToString(mJunkSize.get()));
                break;
            default:
                junkCleanScanView.scanMessage(SizeUtil.makeSizeToString(mJunkSize.get()));
                break;
        }
    }

    /**
     * Interrupting ends endThread's sleep loop, but the file walk does not check interruption, so
     * mCleanClass.stop() sets the flag it polls.
     */
    private void stop()
    {
        try {
            scanThread.interrupt();
            endThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCleanClass.stop();
        junkCleanScanView.stop();
    }

    @Override
    public void ScanFileDone()
    {
        // Sent once after every root has been walked, including after a stop.
        scanFileSwitch=true;
    }

    @Override
    public void ScanCacheCallBack(String appName, long pkgSize)
    {
        // Sizes of 0 and of the five other listed byte counts are left out of the results, but
        // they are still counted below.
        if (pkgSize != 12288 && pkgSize != 86016 && pkgSize != 65536 && pkgSize != 0 && pkgSize != 28672 && pkgSize != 20480)
        {
            addToArrayList(appName, pkgSize, JunkInfoType.CACHE_JUNK);
        }

        junkCleanScanView.scanFilePath(getResources().getString(R.string.junk_scanning) + appName);

        // addAndGet keeps the count correct when callbacks arrive on several threads; for example,
        // with 120 packages the 120th callback sets the cache flag.
        if (appNum.addAndGet(1) >= appTotalNum)
        {
            scanCacheSwitch=true;
        }
    }

    @Override
    public void ScanCache(int appTotalNum)
    {
        // This must be set before any cache callback arrives, because while it is 0 the first
        // callback would already pass the >= test.
        this.appTotalNum = appTotalNum;
    }

    @Override
    public void ScanTempCallBack(File f)
    {
        // Temp and APK hits share one path, and the file suffix decides the record type.
        addToArrayList(f, JunkInfoType.DCLEAN_INFO_FILE);
    }

    @Override
    public void ScanApkCallBack(File f)
    {
        addToArrayList(f, JunkInfoType.DCLEAN_INFO_FILE);
    }

    @Override
    public void ScanThumbCallBack(File f)
    {
        addToArrayList(f, JunkInfoType.FILE_THUMB);
    }

    /**
     * Media, document, other and big-file reports add nothing on this screen.
     */
    @Override
    public void ScanVideoCallBack(File f)
    {

    }

    @Override
    public void ScanImageCallBack(File f)
    {

    }

    @Override
    public void ScanAudioCallBack(File f)
    {

    }

    @Override
    public void ScanOtherCallBack(File f)
    {

    }

    @Override
    public void ScanDocumentCallBack(File f)
    {

    }

    @Override
    public void ScanBigFileCallBack(File f)
    {

    }

    @Override
    public void ScanDelFileCallBack(File f)
    {
        // Residue folders become FOLDER records carrying their full folder size.
        addToArrayList(f, JunkInfoType.FILE_SUFFIX_FOLDER);
    }

    @Override
    public void ScanFileName(String fileName)
    {
        // Each scanned name is shown after the localized junk_scanning label.
        junkCleanScanView.scanFilePath(getResources().getString(R.string.junk_scanning) + fileName);
    }

}

/*
 * Finds junk on the storage volumes the system lists. It first collects installed package names
 * and the volume roots that exist and are not empty. It then walks those roots to a depth limit,
 * sorting each file into a category and flagging folders named like packages that are not
 * installed. Findings, per-package cache sizes and completion go out through a CleanProxy
 * callback. init must run before any scan, because the scans read the package list and roots it
 * fills. The stop flag set by stop() ends the file walks and the newer-platform cache loop early,
 * and cache clearing reuses the package list and the first root.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;
import android.os.storage.StorageManager;

import com.elmeza.max.cleaner.max.util.FileUtil;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CleanClass
{
    private CleanProxy               cleanProxy; //扫描回调接口
    /**
     * Holds only volume roots that exist and list at least one entry; index 0 is the base for
     * every per-app cache folder path.
     */
    private ArrayList<File>          mDirPath       = new ArrayList<File>(); //扫描的目录集合
    /**
     * Filled by initAppInfo and read by the residue-folder check, cache scanning and cache
     * clearing.
     */
    private List<String>             allPackageName = new ArrayList<String>(); //cache文件，package名字
    /**
     * Once set, it is never cleared, so this object cannot run another scan after stop().
     */
    private boolean                  stop           = false; // 终止扫描
    private Context                  mContext;

    public CleanClass(Context context, CleanProxy cleanProxyCallBack)
    {
        this.cleanProxy = cleanProxyCallBack;
        this.mContext = context;
    }

    /**
     * Each call appends to both lists, so calling it twice reports every package and root twice.
     */
    public void init()
    {
        initAppInfo(); // 初始化程序包名，为确认cache,和确认文件夹是不是可以删除做准备
        initRootPath(); // 初始化目录，确保目录是存在的
    }

    /**
     * Each root is walked from depth 1, and completion is reported even when stopped or when no
     * roots were found, so a listener waiting for ScanFileDone is still released.
     */
    public void scanFile(int maxScanDepth)
    {
        for (int i = 0; i < mDirPath.size(); i++)
        {
            findFilePath(maxScanDepth, mDirPath.get(i), 1);
        }
        cleanProxy.ScanFileDone();
    }

    /**
     * Uses the same traversal as scanFile but reports only files above 10 MB, and also signals
     * completion through ScanFileDone.
     */
    public void scanBigFile(int maxScanDepth)
    {
        for (int i = 0; i < mDirPath.size(); i++)
        {
            findBigFilePath(maxScanDepth, mDirPath.get(i), 1);
        }
        cleanProxy.ScanFileDone();
    }

    public void scanCache()
    {
        // The package count is sent before any size, so a receiver can tell when every package has
        // reported.
        cleanProxy.ScanCache(allPackageName.size());
        // Before Android M, sizes come from the system package-size service through reflection,
        // and results arrive later through PkgSizeObserver instead of in this loop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            for (int i = 0; i < allPackageName.size(); i++)
            {
                getPkgSize(allPackageName.get(i));
            }
        } else
        {
            // On M and later, the size is measured directly from
            // <root>/Android/data/<package>/cache on the first root; for example, root /sdcard and
            // package com.a.b give /sdcard/Android/data/com.a.b/cache.
            for (String packageName : allPackageName)
            {
                if (stop)
                {
                    return;
                }
                // Without a root, each package still reports 0, which keeps the number of
                // callbacks equal to the announced total.
                if (mDirPath.size() < 1)
                {
                    cleanProxy.ScanCacheCallBack(packageName, 0);
                    continue;
                }

                String path = mDirPath.get(0).getPath() + "/Android/data/" + packageName + "/cache";
                File f = new File(path);
                if (f.exists() && f.isDirectory())
                {
                    try
                    {
                        long size = FileUtil.getFolderSize(f);
                        cleanProxy.ScanCacheCallBack(packageName, size);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                } else
                {
                    // A missing or non-directory cache folder is reported as 0 bytes.
                    cleanProxy.ScanCacheCallBack(packageName, 0);
                }
            }
        }

    }

    public void clearAllCache(final JunkCleanDeleteView.cacheListener listener)
    {
        // Before M, reflection calls freeStorageAndNotify asking for Long.MAX_VALUE bytes, and the
        // listener fires from the observer callback; if the lookup or call throws, the listener is
        // not called. On M and later, each package's cache folder under the first root is deleted
        // and the listener is then called once on this thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            try
            {
                PackageManager pm = mContext.getPackageManager();
                Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
                Object[] args = new Object[2];
                args[0] = Long.MAX_VALUE;
                args[1] = new IPackageDataObserver.Stub()
                {
                    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException
                    {
                        listener.cacheClearFinish();
                    }
                };
                freeStorageAndNotify.invoke(pm, args);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            for (String packageName : allPackageName)
            {
                // With no storage root there is no cache folder to delete, and the listener is
                // still called below.
                if (mDirPath.size() < 1)
                {
                    break;
                }
                String path = mDirPath.get(0).getPath() + "/Android/data/" + packageName + "/cache";
                File f = new File(path);
                if (f.exists() && f.isDirectory())
                {
                    try
                    {
                        FileUtil.deleteFileByFile(mContext, f);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            listener.cacheClearFinish();
        }

    }

    public void stop()
    {
        stop = true;
    }

    /**
     * 先扫包名
     */
    private void initAppInfo()
    {
        // Flag 0 requests basic package info, and each entry's application package name is kept.
        @SuppressWarnings("deprecation") List<PackageInfo> pkgList = mContext.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++)
        {
            PackageInfo packageInfo = pkgList.get(i);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            allPackageName.add(applicationInfo.packageName);
        }
    }

    /**
     * 获取存储系统目录
     */
    private void initRootPath()
    {
        try
        {
            // getVolumeList and StorageVolume.getPath are reached by reflection; any exception
            // ends the loop and keeps the roots added so far.
            StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClass.getMethod("getPath");
            Object result = getVolumeList.invoke(sm);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++)
            {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                File filePath = new File(path);
                if (filePath.exists())
                {
                    // Volumes that cannot be listed or are empty are skipped, and the remaining
                    // volumes are still checked.
                    String[] names = filePath.list();
                    if (names != null && names.length > 0)
                    {
                        mDirPath.add(filePath);
                    }
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Depth starts at 1 for a root; with maxDepth 10, folders at depth 10 are listed, but their
     * subfolders at depth 11 are not entered.
     */
    private void findFilePath(int maxDepth, File srcFile, int depth)
    {
        if (stop)
        {
            return;
        }
        if (depth > maxDepth)
        {
            // 如果深度超过给定值，则返回
            return;
        }
        try
        {
            // list() returns null for unreadable paths or non-directories, which ends this branch
            // without reporting anything.
            String[] allFiles = srcFile.list();
            if (allFiles == null)
            {
                return;
            }
            for (String fileName : allFiles)
            {
                // Every entry name, file or folder, is reported for progress display before it is
                // classified.
                cleanProxy.ScanFileName(fileName);
                File f = new File(srcFile.getAbsolutePath() + "/" + fileName);
                if (f.isDirectory())
                {
                    // A residue folder is reported as a whole and not descended into; other
                    // folders are walked one level deeper.
                    if (isDeleteApp(fileName.toLowerCase()))
                    {
                        cleanProxy.ScanDelFileCallBack(f);
                    } else
                    {
                        findFilePath(maxDepth, f, depth + 1);
                    }
                } else
                {
                    // Checks run in a fixed order and the first match wins: the name-based temp
                    // and apk tests run first, then the full-path tests, so /x/.thumbnails/a.jpg
                    // counts as a thumbnail rather than an image.
                    if (isTempFile(fileName.toLowerCase()))
                    {
                        cleanProxy.ScanTempCallBack(f);
                    } else if (isApkFile(fileName.toLowerCase()))
                    {
                        cleanProxy.ScanApkCallBack(f);
                    } else if (isThumb(f.getAbsolutePath().toLowerCase()))
                    {
                        cleanProxy.ScanThumbCallBack(f);
                    } else if (isImage(f.getAbsolutePath().toLowerCase()))
                    {
                        cleanProxy.ScanImageCallBack(f);
                    } else if (isAudio(f.getAbsolutePath().toLowerCase()))
                    {
                        cleanProxy.ScanAudioCallBack(f);
                    } else if (isVideo(f.getAbsolutePath().toLowerCase()))
                    {
                        cleanProxy.ScanVideoCallBack(f);
                    } else if (isDocument(f.getAbsolutePath().toLowerCase()))
                    {
                        cleanProxy.ScanDocumentCallBack(f);
                    } else
                    {
                        cleanProxy.ScanOtherCallBack(f);
                    }
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void findBigFilePath(int maxDepth, File srcFile, int depth)
    {
        if (stop)
        {
            return;
        }
        if (depth > maxDepth)
        {
            // 如果深度超过给定值，则返回
            return;
        }
        try
        {
            String[] allFiles = srcFile.list();
            if (allFiles == null)
            {
                return;
            }
            for (String fileName : allFiles)
            {
                cleanProxy.ScanFileName(fileName);
                File f = new File(srcFile.getAbsolutePath() + "/" + fileName);
                if (f.isDirectory())
                {
                    findBigFilePath(maxDepth, f, depth + 1);
                } else
                {
                    // The size must be strictly larger than 10 * 1024 * 1024 = 10,485,760 bytes,
                    // so a file of exactly 10 MB is not reported.
                    if (f.length() > 1024 * 1024 * 10)
                    {
                        cleanProxy.ScanBigFileCallBack(f);
                    }
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // 判断是否被删除的app
    private boolean isDeleteApp(String pkgName)
    {
        // Only names beginning with com. can be residue; for example, com.old.app with no
        // installed match returns true, while org.foo always returns false.
        if (pkgName.startsWith("com."))
        {
            // pkgName is lower-cased, so installed names with upper-case letters are matched
            // without case.
            for (String name : allPackageName)
            {
                if (name.equalsIgnoreCase(pkgName))
                {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    // 临时文件
    private boolean isTempFile(String path)
    {
        // 文本
        if (path.endsWith(".log") || path.endsWith(".temp") || path.endsWith(".tmp"))
        {
            return true;
        }

        return false;
    }

    // apk安装包
    private boolean isApkFile(String path)
    {
        if (path.endsWith(".apk"))
        {
            return true;
        }

        return false;
    }

    // 缩略图
    private boolean isThumb(String path)
    {
        // Matches a .thumbnails folder anywhere in the path, which is why the caller passes the
        // full lower-cased path rather than the bare name.
        if (path.contains(".thumbnails/"))
        {
            // 缩略图
            return true;
        }

        return false;
    }

    // 图片
    private boolean isImage(String path)
    {
        // Like the other extension tests, this expects lower-case input, so IMG.JPG matches only
        // because the caller lower-cases the path first.
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif") || path.endsWith(".png") || path.endsWith(".bmp") || path.endsWith(".wbmp"))
        {
            return true;
        }

        return false;
    }

    // 音频
    private boolean isAudio(String path)
    {
        if (path.endsWith(".mp3") || path.endsWith(".m4a") || path.endsWith(".wav") || path.endsWith(".amr") || path.endsWith(".awb") || path.endsWith(".ogg") || path.endsWith(".wma"))
        {
            return true;
        }

        return false;
    }

    // 视频
    private boolean isVideo(String path)
    {
        if (path.endsWith(".mp4") || path.endsWith(".m4v") || path.endsWith(".3gpp") || path.endsWith(".3gpp2") || path.endsWith(".wmv"))
        {
            return true;
        }

        return false;
    }

    // 文档
    private boolean isDocument(String path)
    {
        if (path.endsWith(".txt") || path.endsWith(".doc") || path.endsWith(".xls") || path.endsWith(".ppt") || path.endsWith(".vsd") || path.endsWith(".pdf") || path.endsWith(".js"))
        {
            return true;
        }

        return false;
    }

    private void getPkgSize(String pkgName)
    {
        try
        {
            PackageManager pm = mContext.getPackageManager();
            // The size comes back through the observer rather than as a return value; if
            // reflection fails, no callback is sent for that package.
            Method m = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            m.invoke(pm, pkgName, new PkgSizeObserver());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private class PkgSizeObserver extends IPackageStatsObserver.Stub
    {
        /***
         * 回调函数，
         * @param pStats   返回数据封装在PackageStats对象中
         * @param succeeded   代表回调是否成功
         */
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException
        {
            // Internal and external cache are added together; for example, 1000 + 2500 gives 3500
            // bytes reported for the package.
            long cacheSize = pStats.cacheSize + pStats.externalCacheSize;
            cleanProxy.ScanCacheCallBack(pStats.packageName, cacheSize);
        }
    }

}

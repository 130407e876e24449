/*
 * Builds and maintains database rows describing installed apps, their icons, APK files and system
 * apps. Each installed package read from PackageManager becomes an AppRecord keyed by the MD5 of
 * its package name, plus an IconRecord with the same key, written through RecordDatabase's
 * appDataBase and iconDatabase. APK files go to apkDataBase keyed by the MD5 of their path, but
 * their icon uses the package-name key. System-app classification fills mEnableList and
 * mDisableList, so getSystemAppClassification must run before their getters. Most methods print
 * exceptions instead of throwing them.
 */
package com.elmeza.max.cleaner.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.struct.IconRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PicUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppManagerUtil {

    private Context mContext;
    private PackageManager mPackageManager;
    /**
     * Filled only by getSystemAppClassification, and replaced with new lists on each call.
     */
    private List<AppRecord> mEnableList;
    private List<AppRecord> mDisableList;

    public AppManagerUtil(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Runs the same scan as initAppList, but stamps every record written in this pass with one
     * millisecond timestamp tag. After the loop it passes that tag to deleteTag, so this pass's
     * rows can be told apart from older ones.
     */
    public void reInitAppList() {
        try {
            String updateTag = String.valueOf(System.currentTimeMillis());
            List<PackageInfo> installedPackageList = mPackageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
            for (PackageInfo packageInfo : installedPackageList) {
                // FLAG_SYSTEM is bit 0, so comparing with 1 tests it. A system app is skipped
                // unless it has been updated, so preinstalled, never-updated apps get no record
                // from this scan.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        continue;
                    }
                }
                // The app record and its icon record share this key, which is what links them.
                String id = MyUtil.getKeyMd5(packageInfo.packageName);
                AppRecord appRecord = new AppRecord(id, packageInfo.packageName,
                        mPackageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                        packageInfo.applicationInfo.sourceDir, packageInfo.lastUpdateTime);
                appRecord.setVersionName(packageInfo.versionName);
                if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                    // Only the first signature is hashed. A package reporting no signatures keeps
                    // no certificate hash.
                    appRecord.setCertificateMd5(MyUtil.getByteMd5(packageInfo.signatures[0].toByteArray()));
                }
                IconRecord iconRecord = new IconRecord(id);
                try {
                    Drawable drawable = mPackageManager.getApplicationIcon(packageInfo.applicationInfo);
                    byte[] bytes = PicUtil.drawableToByteArray(drawable);
                    iconRecord.setIcon(bytes);
                } catch (OutOfMemoryError exception) {
                    exception.printStackTrace();
                }
                File file = new File(packageInfo.applicationInfo.sourceDir);
                // Size is the length of the base APK only. File.length gives 0 when the path does
                // not exist.
                appRecord.setFileSize(file.length());
                if (packageInfo.packageName.equals(mContext.getPackageName())) {
                    appRecord.setOrder(100);
                }
                appRecord.setUpdate(updateTag);
                // Records are written per package inside the loop. An exception part-way leaves
                // earlier packages written, skips the rest, and deleteTag is then not reached.
                RecordDatabase.getInstance().appDataBase.updateRecord(appRecord);
                RecordDatabase.getInstance().iconDatabase.updateRecord(iconRecord);
            }
            RecordDatabase.getInstance().appDataBase.deleteTag(updateTag);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * First-time full scan with the same per-package steps as reInitAppList, but without a tag or
     * any delete call.
     */
    public void initAppList() {
        try {
            List<PackageInfo> packageList = mPackageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
            for (PackageInfo packageInfo : packageList) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        continue;
                    }
                }
                String id = MyUtil.getKeyMd5(packageInfo.packageName);
                AppRecord appRecord = new AppRecord(id, packageInfo.packageName,
                        mPackageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                        packageInfo.applicationInfo.sourceDir, packageInfo.lastUpdateTime);
                appRecord.setVersionName(packageInfo.versionName);
                if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                    appRecord.setCertificateMd5(MyUtil.getByteMd5(packageInfo.signatures[0].toByteArray()));
                }
                IconRecord iconRecord = new IconRecord(id);
                try {
                    Drawable drawable = mPackageManager.getApplicationIcon(packageInfo.applicationInfo);
                    byte[] bytes = PicUtil.drawableToByteArray(drawable);
                    iconRecord.setIcon(bytes);
                } catch (OutOfMemoryError exception) {
                    exception.printStackTrace();
                }
                File file = new File(packageInfo.applicationInfo.sourceDir);
                appRecord.setFileSize(file.length());
                if (packageInfo.packageName.equals(mContext.getPackageName())) {
                    appRecord.setOrder(100);
                }
                RecordDatabase.getInstance().appDataBase.updateRecord(appRecord);
                RecordDatabase.getInstance().iconDatabase.updateRecord(iconRecord);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds one package's records the same way as the full scans, but with no system-app filter.
     * It returns true once both records are written. It returns false if any step throws, for
     * example NameNotFoundException for a package that is no longer installed.
     */
    public boolean addAppRecord(String packageName) {
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            String id = MyUtil.getKeyMd5(packageInfo.packageName);
            AppRecord appRecord = new AppRecord(id, packageInfo.packageName,
                    mPackageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                    packageInfo.applicationInfo.sourceDir, packageInfo.lastUpdateTime);
            appRecord.setVersionName(packageInfo.versionName);
            if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                appRecord.setCertificateMd5(MyUtil.getByteMd5(packageInfo.signatures[0].toByteArray()));
            }
            IconRecord iconRecord = new IconRecord(id);
            try {
                Drawable drawable = mPackageManager.getApplicationIcon(packageInfo.applicationInfo);
                byte[] bytes = PicUtil.drawableToByteArray(drawable);
                iconRecord.setIcon(bytes);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            File file = new File(packageInfo.applicationInfo.sourceDir);
            appRecord.setFileSize(file.length());
            if (packageInfo.packageName.equals(mContext.getPackageName())) {
                appRecord.setOrder(100);
            }
            RecordDatabase.getInstance().appDataBase.updateRecord(appRecord);
            RecordDatabase.getInstance().iconDatabase.updateRecord(iconRecord);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Deletes by package name from appDataBase only; no icon delete is issued here. Returns false
     * only if the delete throws.
     */
    public boolean removeAppRecord(String packageName) {
        try {
            RecordDatabase.getInstance().appDataBase.delete(packageName);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public List<AppRecord> getAppList() {
        return RecordDatabase.getInstance().appDataBase.getList();
    }

    /**
     * Refreshes this app's own record: an existing row is deleted first, then addAppRecord
     * rebuilds it from the current package info. The boolean from addAppRecord is ignored.
     */
    public void checkAppSelf() {
        try {
            if (RecordDatabase.getInstance().appDataBase.isExistPackageName(mContext.getPackageName())) {
                RecordDatabase.getInstance().appDataBase.delete(mContext.getPackageName());
            }
            addAppRecord(mContext.getPackageName());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Records an APK file in apkDataBase, keyed by the MD5 of the file's absolute path, so the
     * same package at two paths gives two rows. Its icon is stored under the MD5 of the package
     * name, the same key an installed app's icon uses. A null file, an archive that cannot be
     * parsed, or an empty package name stops without writing anything.
     */
    public void updateApkInfo(File targetFile) {
        AppRecord appRecord = new AppRecord();
        if (targetFile == null) {
            return;
        }
        appRecord.setFilePath(targetFile.getAbsolutePath());
        appRecord.setFileSize(targetFile.length());
        String md5Key = MyUtil.getKeyMd5(targetFile.getAbsolutePath());
        appRecord.setId(md5Key);
        try {
            PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(targetFile.getCanonicalPath(),
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                return;
            }
            final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // Pointing sourceDir and publicSourceDir at the file lets loadLabel and
            // getApplicationIcon read resources from the archive.
            applicationInfo.sourceDir = targetFile.getCanonicalPath();
            applicationInfo.publicSourceDir = targetFile.getCanonicalPath();
            String packageName = applicationInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            appRecord.setPackageName(packageName);
            appRecord.setAppName(applicationInfo.loadLabel(mPackageManager).toString());
            appRecord.setVersionName(packageInfo.versionName);
            appRecord.setInstallDate(packageInfo.lastUpdateTime);
            try {
                // This lookup throws when no package of that name is installed, which marks the
                // APK as not installed. A name match alone counts as installed, whatever the
                // version.
                mPackageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                appRecord.setInstall(true);
            } catch (Exception ignored) {
                appRecord.setInstall(false);
            }
            // The APK row is written before the icon is built, so a later failure still leaves the
            // row in place.
            RecordDatabase.getInstance().apkDataBase.updateRecord(appRecord);

            String iconKey = MyUtil.getKeyMd5(packageName);
            IconRecord iconRecord = new IconRecord(iconKey);
            try {
                Drawable drawable = mPackageManager.getApplicationIcon(packageInfo.applicationInfo);
                byte[] bytes = PicUtil.drawableToByteArray(drawable);
                iconRecord.setIcon(bytes);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            RecordDatabase.getInstance().iconDatabase.updateRecord(iconRecord);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public List<AppRecord> getInstalledApkList() {
        return RecordDatabase.getInstance().apkDataBase.getInstalledList();
    }

    public List<AppRecord> getNotInstalledApkList() {
        return RecordDatabase.getInstance().apkDataBase.getNotInstalledList();
    }

    public void removeApkList() {
        // Clears every APK row, presumably before updateApkInfo is called again for a fresh scan.
        RecordDatabase.getInstance().apkDataBase.truncate();
    }

    /**
     * Lists disabled packages by running pm list packages -d and reading its standard output line
     * by line. It returns null only when exec returns null. On IOException it cleans up and
     * returns whatever names were collected so far.
     */
    private List<String> getSystemDisabledPackage() throws IOException {
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        Process process = null;
        List<String> packageList = new ArrayList<String>();
        try {
            process = Runtime.getRuntime().exec("pm list packages -d");

            if (process == null) {
                return null;
            }
            inputStreamReader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);

            // each line is "package:<name>"
            String line = bufferedReader.readLine();
            while (line != null) {
                // "package:" is 8 characters long, so "package:com.example.app" gives
                // "com.example.app".
                packageList.add(line.substring(8));
                line = bufferedReader.readLine();
            }

            process.destroy();
            inputStreamReader.close();
            bufferedReader.close();
        } catch (IOException exception) {
            if (process != null) {
                process.destroy();
           }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            exception.printStackTrace();
        }
        return packageList;
    }

    /**
     * Keeps the opposite of the scans' filter: only system apps that were never updated. Records
     * get id, name, label, path, time and size, but no version, certificate or icon, and nothing
     * is written to the database.
     */
    private List<AppRecord> getSystemAppList() {
        List<AppRecord> appRecordList = new ArrayList<>();
        try {
            // Flags 0, since no signatures are needed for this listing.
            List<PackageInfo> installedPackageList = mPackageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : installedPackageList) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        String id = MyUtil.getKeyMd5(packageInfo.packageName);
                        AppRecord appRecord = new AppRecord(id, packageInfo.packageName,
                                mPackageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                                packageInfo.applicationInfo.sourceDir, packageInfo.lastUpdateTime);
                        File file = new File(packageInfo.applicationInfo.sourceDir);
                        appRecord.setFileSize(file.length());
                        appRecordList.add(appRecord);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return appRecordList;
    }

    /**
     * Splits non-updated system apps into enabled and disabled lists. The getters return null
     * before the first call. With no system app, both lists stay empty.
     */
    public void getSystemAppClassification() {
        mEnableList = new ArrayList<>();
        mDisableList = new ArrayList<>();
        try {
            List<String> disabledList = getSystemDisabledPackage();
            List<AppRecord> systemAppRecordList = getSystemAppList();
            if (systemAppRecordList.size() <= 0) {
                return;
            }
            // Each app goes to the disabled list when pm printed its name, otherwise to the
            // enabled list. For example, if pm prints package:com.a and the system apps are com.a
            // and com.b, then com.a is disabled and com.b is enabled.
            for (AppRecord appRecord : systemAppRecordList) {
                String packageName = appRecord.getPackageName();
                if (disabledList.contains(packageName)) {
                    mDisableList.add(appRecord);
                } else {
                    mEnableList.add(appRecord);
                }
            }
        } catch (Exception exception) {
            // An exception leaves both lists holding only what was added before it.
            exception.printStackTrace();
        }
    }

    public List<AppRecord> getEnableList() {
        return mEnableList;
    }

    public List<AppRecord> getDisableList() {
        return mDisableList;
    }
}

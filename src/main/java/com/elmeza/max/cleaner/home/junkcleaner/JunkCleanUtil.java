/*
 * Builds the list-row data for scanned junk items. getFileSuffix sorts a path by its last four
 * characters, lowercased. getItemInfo uses that type to pick an icon and a description string, and
 * passes APK files to getApkInfo. getApkInfo reads the archive's package data to get the app
 * label, then compares its version code with any installed package of the same name to choose the
 * installed or not-installed text. getFolderInfo measures a whole folder and uses the Context
 * stored by the constructor, while the other methods use the Context passed in.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.FileUtil;

import java.io.File;

public class JunkCleanUtil {
    private Context mContext = null;

    public JunkCleanUtil(Context context) {
        super();
        mContext = context;
    }
    
	
    // get basic info of a junk file
    public JunkInfoRecord getItemInfo(Context context, File file, int index) {
        if (null == file) {
            return null;
        }
        String title = file.getName();
        String desc = context.getResources().getString(R.string.junk_type_unknown);
        long size = file.length();

        FileSuffix type = getFileSuffix(file.getAbsolutePath());
        Drawable draw = null;
        
        switch (type) {
            case FILE_SUFFIX_APK:
                // APK rows come from getApkInfo, which gives the record no drawable and fills
                // packageName instead.
                return getApkInfo(context,file,index);
            case FILE_SUFFIX_LOG:
                draw = context.getResources().getDrawable(R.mipmap.junk_txt);
                desc = context.getResources().getString(R.string.junk_type_text);
                break;
            case FILE_SUFFIX_PIC:
                draw = context.getResources().getDrawable(R.mipmap.junk_image);
                desc = context.getResources().getString(R.string.junk_type_image);
                break;
            case FILE_SUFFIX_MP3:
                draw = context.getResources().getDrawable(R.mipmap.junk_music);
                desc = context.getResources().getString(R.string.junk_type_audio);
                break;
            case FILE_SUFFIX_MP4:
                draw = context.getResources().getDrawable(R.mipmap.junk_video);
                desc = context.getResources().getString(R.string.junk_type_video);
                break;
            case FILE_SUFFIX_DOC:
                draw = context.getResources().getDrawable(R.mipmap.junk_doc);
                desc = context.getResources().getString(R.string.junk_type_word);
                break;
            case FILE_SUFFIX_PPT:
                draw = context.getResources().getDrawable(R.mipmap.junk_ppt);
                desc = context.getResources().getString(R.string.junk_type_ppt);
                break;
            case FILE_SUFFIX_PDF:
                draw = context.getResources().getDrawable(R.mipmap.junk_pdf);
                desc = context.getResources().getString(R.string.junk_type_pdf);
                break;
            case FILE_SUFFIX_ZIP:
                draw = context.getResources().getDrawable(R.mipmap.junk_zip);
                desc = context.getResources().getString(R.string.junk_type_zip);
                break;
            case FILE_SUFFIX_THUMB:
                draw = context.getResources().getDrawable(R.mipmap.junk_image);
                desc = context.getResources().getString(R.string.junk_type_image);
                break;
            default:
                draw = context.getResources().getDrawable(R.mipmap.junk_other_type);
                desc = context.getResources().getString(R.string.junk_type_unknown);
                break;
        }
        return new JunkInfoRecord(draw, title, desc, size, index);
    }

    // get the basic info of a residual folder
    public JunkInfoRecord getFolderInfo(Context context, File file, int index) {
        if (null == file) {
            return null;
        }

        String title = file.getName();
        String desc = mContext.getString(R.string.junk_group_residue);
        // The size is the total that FileUtil.getFolderSize gives for the folder, not the folder
        // entry's own length.
        long size = FileUtil.getFolderSize(file);

        return new JunkInfoRecord(mContext.getResources().getDrawable(R.mipmap.junk_residual), title, desc, size, index);
    }

    // get info of an APK file
    public JunkInfoRecord getApkInfo(Context context, File file, int index) {
        if (null == file) {
            return null;
        }
        String title = file.getName();
        String desc = context.getResources().getString(R.string.junk_apk_file);
        long size = file.length();
        String pkg = "";
        int versionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
            if (null != info) {
                pkg = info.packageName;
                versionCode = info.versionCode;
                ApplicationInfo appInfo = info.applicationInfo;
                // Pointing the source paths at the archive lets loadLabel read the label from the
                // APK file, even though the app isn't installed from it.
                appInfo.sourceDir = file.getCanonicalPath();
                appInfo.publicSourceDir = file.getCanonicalPath();

                title = appInfo.loadLabel(pm).toString();

                try {
                    PackageInfo pkgInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    // "Installed" means the same package is present with an equal version code.
                    // For example, archive 12 against installed 11 gives the not-installed text.
                    if (versionCode == pkgInfo.versionCode) {
                        desc = context.getResources().getString(R.string.am_apk_installed);
                    }
                    else {
                        desc = context.getResources().getString(R.string.am_apk_not_installed);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    desc = context.getResources().getString(R.string.am_apk_not_installed);
                }
            }

        } catch (Exception e) {
        }

        return new JunkInfoRecord(title, desc, size, pkg, index);
    }

    /**
     * A null path gives OTHER. Because of toLowerCase, "Song.MP3" gives ".mp3" and maps to MP3.
     */
    public static FileSuffix getFileSuffix(String path) {
        if (null == path) {
            return FileSuffix.FILE_SUFFIX_OTHER;
        }

        int len = path.length();
        //截取后缀长度，这里我们用4
        String tmp = path.substring(len - 4,len).toLowerCase();

        if (tmp.equals(".apk")) {
            return FileSuffix.FILE_SUFFIX_APK;
        }

        if (tmp.equals(".pic")) {
            return FileSuffix.FILE_SUFFIX_PIC;
        }

        if (tmp.equals(".log")) {
            return FileSuffix.FILE_SUFFIX_LOG;
        }

        if (tmp.equals(".tmp")) {
            return FileSuffix.FILE_SUFFIX_LOG;
        }

        // This compares four characters with no dot, so any path ending in "temp" (such as
        // "x.temp" or "mytemp") is treated as LOG.
        if (tmp.equals("temp")) {
            return FileSuffix.FILE_SUFFIX_LOG;
        }

        if (tmp.equals(".mp3")) {
            return FileSuffix.FILE_SUFFIX_MP3;
        }

        if (tmp.equals(".mp4")) {
            return FileSuffix.FILE_SUFFIX_MP4;
        }

        if (tmp.equals(".doc")) {
            return FileSuffix.FILE_SUFFIX_DOC;
        }

        if (tmp.equals(".ppt")) {
            return FileSuffix.FILE_SUFFIX_PPT;
        }

        if (tmp.equals(".pdf")) {
            return FileSuffix.FILE_SUFFIX_PDF;
        }

        if (tmp.equals(".zip")) {
            return FileSuffix.FILE_SUFFIX_ZIP;
        }
        
        // RAR archives share the ZIP type, and so the ZIP icon and description.
        if (tmp.equals(".rar")) {
            return FileSuffix.FILE_SUFFIX_ZIP;
        }

        return FileSuffix.FILE_SUFFIX_OTHER;
    }
}

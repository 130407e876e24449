/*
 * Fetches the theme list XML in the background and hands the parsed entries to the list adapter.
 * doInBackground downloads only when FileCache has no copy from the last day, then reads whatever
 * copy is on disk. onPostExecute parses that copy, flags the entry matching the stored theme, and
 * passes the array to the adapter.
 */
package com.elneren.lib.applock.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.elneren.lib.applock.adapter.ThemeListAdapter;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.module.ThemeApkModel;

import java.io.InputStream;

/**
 * The class loading config XML
 */
public class ThemeConfigLoader extends AsyncTask<Void, Void, String> {

	private String mUrl;
	private String mFileName;
	private ThemeListAdapter mThemeListAdapter;
	private Context mContext;

	public ThemeConfigLoader(Context context, String url,
			ThemeListAdapter themeListAdapter) {
		mUrl = url;
		// The MD5 of the URL gives a stable cache file name, so each URL maps to one cached .xml
		// file.
		mFileName = HashHelper.md5(mUrl) + ".xml";
		mThemeListAdapter = themeListAdapter;
		mContext = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		InputStream inputStream = null;
		FileCache fileCache = new FileCache(mContext);
		if (!fileCache.isExists(mFileName)) {
			HttpRequest httpRequest = new HttpRequest(mUrl,
					HttpRequest.METHOD.GET);
			try {
				inputStream = httpRequest.sendGetRequest();
			} catch (Exception e) {

			}

			if (inputStream != null) {
				fileCache.writeCache(mFileName, inputStream);
			}
		}

		try {
			// Runs even when the download fails, so an older cached copy is still read; the result
			// is null if no file exists.
			return fileCache.readCache(mFileName);
		} catch (Exception e) {

		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		ThemeApkModel [] themeApkModels = XmlConvertHelper.xmlToThemeApkModel(result);
		SettingShare settingShare = new SettingShare(mContext);
		String apkTheme = settingShare.getApkTheme();
		// The adapter gets models only when a theme is stored and parsing succeeded; when no
		// package matches, nothing is flagged.
		if (apkTheme != null && themeApkModels != null) {
			for (int i = 0, length = themeApkModels.length; i < length; i++) {
				if (apkTheme.equals(themeApkModels[i].mPackageName)) {
					themeApkModels[i].mIsSelected = true;
					break;
				}
			}
			mThemeListAdapter.setThemeApkModels(themeApkModels);
		}
	}
}

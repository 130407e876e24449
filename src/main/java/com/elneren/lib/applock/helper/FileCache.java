package com.elneren.lib.applock.helper;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * the class caching files downloaded from urls
 */
public class FileCache {

	/**
	 * fields for the storage root directory of the file cache
	 */
	private File mCacheFileDir;

	/**
	 * Constructor
	 * @param context {@link Context}
	 */
	public FileCache(Context context) {
		// External storage is used only while mounted; otherwise the app's private cache directory
		// holds the files.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mCacheFileDir = new File(Environment.getExternalStorageDirectory(),
					context.getPackageName());
		} else {
			mCacheFileDir = context.getCacheDir();
		}

		if (!mCacheFileDir.exists()) {
			// mkdir creates only the last level and its result is ignored, so later writes fail
			// quietly if it could not be made.
			mCacheFileDir.mkdir();
		}
	}

	/**
	 * the method finding the path of filename
	 * @param fileName file name
	 * @return {@link File}
	 */
	public File getFile(String fileName) {
		return new File(mCacheFileDir, fileName);
	}
	
	/**
	 * a cached file counts as present only if it was modified within the last day
	 */
	public boolean isExists(String fileName) {
		// A modification time in the future also counts as absent.
		File file = new File(mCacheFileDir, fileName);
		if (file.exists()) {
			long lastModified = file.lastModified();
			long age = System.currentTimeMillis() - lastModified;
			if (age <= DateUtils.DAY_IN_MILLIS && age >= 0) {
				return true;
			}
		
		}
		return false;
	}
	
	/**
	 * the method writing file cache
	 * @param fileName the name of the file
	 * @param inputStream the stream of the file
	 */
	public void writeCache(String fileName, InputStream inputStream) {
		// Any existing file of this name is overwritten; on any error the exception is swallowed
		// and the partial file is deleted.
		File cacheFile = new File(mCacheFileDir, fileName);
		
		try (FileOutputStream fileOutputStream = new FileOutputStream(cacheFile)) {
			int currByte;
			// Copies one byte per read call, so large streams are slow; the input stream is not
			// closed here.
			while ((currByte = inputStream.read()) != -1)
				fileOutputStream.write(currByte);
			
			fileOutputStream.flush();
			fileOutputStream.close();
		}
		catch (Exception e) {
			cacheFile.delete();
		}
	}
	
	/**
	 * the method reading file cache
	 * @param fileName the name of the file
	 * @return String content of the cache file
	 */
	public String readCache(String fileName) {
		File cacheFile = getFile(fileName);
		
		try {
			FileInputStream fileInputStream = new FileInputStream(cacheFile);
			
			// Sizes the buffer from available(), which for a local file is normally the whole
			// remaining length.
			int available = fileInputStream.available();
			byte[] bytes = new byte[available];
			fileInputStream.read(bytes);
			fileInputStream.close();
			// Decodes with the platform default charset.
			return new String(bytes);
		}
		catch (Exception e) {
			
		}
	
		// Also returned when the file is missing or unreadable.
		return null;
	}
	
	/**
	 * clear cache file
	 */
	public void clear() {
		File[] files = mCacheFileDir.listFiles();
		
		if (files != null) {
			for (File file : files)
				file.delete();
		}
	}
}

/*
 * Loads a theme preview image for a GridView cell in the background and sets it on the ImageView
 * tagged with the URL. Images pass through two caches: files in FileCache named by the URL's MD5,
 * and a static map of soft references to decoded drawables that all loaders share. A static URL
 * list records downloads already started, so each URL is fetched at most once per process, even if
 * that fetch failed.
 */
package com.elneren.lib.applock.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class showing ThemeImage to GridView list area
 */
public class ThemeImageLoader extends AsyncTask<GridView, Void, Drawable> {

	/**
	 * Keyed by the MD5 file name; soft references let the garbage collector reclaim drawables
	 * under memory pressure.
	 */
	private static HashMap<String, SoftReference<Drawable>> mImageCache;
	private static ArrayList<String> mUrls;
	private String mUrl;
	private GridView mGridView;
	private Context mContext;

	public ThemeImageLoader(Context context, String url) {
		mUrl = url;
		mContext = context;
		if (mUrls == null) {
			mUrls = new ArrayList<String>();
		}
		if (mImageCache == null) {
			mImageCache = new HashMap<String, SoftReference<Drawable>>();
		}
	}

	@Override
	protected Drawable doInBackground(GridView... params) {
		String imageName = HashHelper.md5(mUrl);
		// The first argument passed to execute must be the GridView, because onPostExecute
		// searches it.
		mGridView = params[0];
		InputStream inputStream = null;
		FileCache fileCache = new FileCache(mContext);
		if (!fileCache.isExists(imageName) && !mUrls.contains(mUrl)) {
			mUrls.add(mUrl);
			LogUtil.e("-----------", "-----------" + mUrl);
			HttpRequest httpRequest = new HttpRequest(mUrl,
					HttpRequest.METHOD.GET);
			try {
				httpRequest.setConnectTimeout(20 * 1000); // 20s
				httpRequest.setReadTimeout(60 * 1000); // 60s
				inputStream = httpRequest.sendGetRequest();
			} catch (Exception e) {

			}

			if (inputStream != null) {
				fileCache.writeCache(imageName, inputStream);
			}
		}

		// An entry whose drawable was reclaimed is removed, so the next block decodes the file
		// again.
		if (mImageCache.containsKey(imageName)
				&& mImageCache.get(imageName).get() == null) {
			LogUtil.e("=-------------11-------------------", "-----"
					+ mImageCache.size());
			mImageCache.remove(imageName);
			LogUtil.e("=--------------22------------------", "-----"
					+ mImageCache.size());

		}

		if (!mImageCache.containsKey(imageName)) {
			try (FileInputStream fileInputStream = new FileInputStream(fileCache
					.getFile(imageName))) {
				Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
				SoftReference<Drawable> softReferenceBitmapDrawable = new SoftReference<Drawable>(
						bitmapDrawable);
				mImageCache.put(imageName, softReferenceBitmapDrawable);
			} catch (Exception e) {

			}
		}

		if (mImageCache.containsKey(imageName)) {
			SoftReference<Drawable> bitmapDrawable = mImageCache.get(imageName);
			LogUtil.e("=--------------------------------", "-----"
					+ mImageCache.size() + mImageCache.containsKey(imageName)
					+ "----" + bitmapDrawable.get());
			// This can still be null if the reference was cleared after the checks above.
			return bitmapDrawable.get();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		// Looking up by tag means a cell recycled for another URL is not found, so the image never
		// lands in the wrong cell.
		ImageView imageView = (ImageView) mGridView.findViewWithTag(mUrl);
		if (result != null && imageView != null) {
			try {
				imageView.setImageDrawable(result);
			} catch (Exception e) {

			}
		}

	}
}

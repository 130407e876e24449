/*
 * Grid adapter that shows built-in themes followed by downloadable APK themes in one run of
 * positions. Positions below the built-in list size refer to that list, and the rest index into
 * the APK array. Each cell is sized to a portrait 1080 by 1920 shape and starts with a shared
 * default preview. A built-in preview is then decoded from its resource, while an APK preview is
 * loaded through ThemeImageLoader. A badge marks the current theme and, for APK themes, whether
 * the package is installed or still needs downloading. setThemeApkModels and updateApkThemeStatus
 * change state and refresh the grid.
 */
package com.elneren.lib.applock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.helper.DensityUtil;
import com.elneren.lib.applock.helper.LogUtil;
import com.elneren.lib.applock.helper.ThemeImageLoader;
import com.elneren.lib.applock.helper.ToolsHelper;
import com.elneren.lib.applock.module.AppLockThemeModel;
import com.elneren.lib.applock.module.ThemeApkModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThemeListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AppLockThemeModel> mThemeData;
	private String mCurrentTheme;
	private ThemeApkModel[] mThemeApkModels;
	private Bitmap mDefaultBitmap;
	private GridView mGridView;
	
	public ThemeListAdapter(Context context, ArrayList<AppLockThemeModel> themeData,ThemeApkModel[] themeApkModels,
                            String currentTheme, GridView gridview){
		mThemeData = themeData;
		mThemeApkModels = themeApkModels;
		mContext = context;
		mCurrentTheme = currentTheme;
		mGridView = gridview;
		// The placeholder is decoded once here and shared by every cell. try-with-resources closes
		// the stream.
		try (InputStream is = mContext.getResources().openRawResource(R.drawable.applock_default_preview)) {
			mDefaultBitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
		}
		// Logs the placeholder's width and its pixel memory, computed as row bytes times height.
		LogUtil.e("-------------"+mDefaultBitmap.getWidth(), "-----------------"+mDefaultBitmap.getRowBytes()*mDefaultBitmap.getHeight());
    }
	
	public void setThemeApkModels(ThemeApkModel[] themeApkModels){
		mThemeApkModels = themeApkModels;
		this.notifyDataSetChanged();
	}
	
	public void updateApkThemeStatus(){
		// Reads the current theme key again so that badges reflect a theme applied elsewhere.
		mCurrentTheme = new SettingShare(mContext).getThemeKey();
		this.notifyDataSetChanged();
	}
	
	public ArrayList<AppLockThemeModel> getStore() {
		return mThemeData;
	}

	@Override
	public int getCount() {
		// Built-in and APK themes share one count: 3 built-in and 2 APK themes give 5 positions.
		return mThemeData.size() + mThemeApkModels.length;
	}
	
	@Override
	public Object getItem(int position) {
		if(position >= getCount()){
			return null;
		}
		if(isApkTheme(position)){
			// APK indexes start after the built-in ones: with 3 built-in themes, position 4 maps
			// to mThemeApkModels[1].
			return mThemeApkModels[position - mThemeData.size()];
		}
		return mThemeData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean isApkTheme(int position){
		// With 3 built-in themes, positions 3 and above count as APK themes.
		if(position >= mThemeData.size()){
			return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		View view;
		ViewHolder holder;
		
		// The cell layout is inflated once and its image views are cached in a holder kept in the
		// tag.
		if (item == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(this.mContext).inflate(R.layout.applock_item_theme, null);
			holder.mSelectedImageView = (ImageView) view.findViewById(R.id.selected_imgage);
			holder.mPreviewImageView = (ImageView) view.findViewById(R.id.preview_imgage);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
			view = item;
		}
		// The default preview is set first so a recycled cell doesn't show the previous theme
		// while the new one loads.
		holder.mPreviewImageView.setImageBitmap(mDefaultBitmap);
		int columnWidth =((GridView)parent).getColumnWidth();
		// The height follows the 1920/1080 ratio with 5dp taken off the width, using integer
		// division. For example, a 300px column at 2x density gives (300-10)*1920/1080 = 515.
		int height = (columnWidth-DensityUtil.dip2px(mContext, 5))*1920/1080;
		view.setLayoutParams(new AbsListView.LayoutParams(columnWidth,height));
		
		if(isApkTheme(position)){
			ThemeApkModel model = (ThemeApkModel) getItem(position);
			
			ThemeImageLoader themeImageLoader = new ThemeImageLoader(mContext, model.mUrl);
			// The preview view is tagged with the URL before the loader runs, and the loader is
			// given the grid.
			holder.mPreviewImageView.setTag(model.mUrl);
			themeImageLoader.execute(mGridView);
			
			// Badge priority: the current theme shows as selected, then an installed package shows
			// the eye, and otherwise the download badge shows.
			if(mCurrentTheme.equals(model.mPackageName)){
				holder.mSelectedImageView.setImageResource(R.drawable.applock_theme_selected);
			}else if(ToolsHelper.isInstalled(mContext, model.mPackageName)){
				holder.mSelectedImageView.setImageResource(R.drawable.applock_theme_eye);
			}else{
				holder.mSelectedImageView.setImageResource(R.drawable.applock_theme_download);
			}
			holder.mSelectedImageView.setVisibility(View.VISIBLE);
			// Returns early so the built-in code below never runs for APK positions.
			return view;
		}
		AppLockThemeModel model = (AppLockThemeModel) getItem(position);
		// The built-in preview is decoded from its resource on the UI thread on every getView
		// call.
		try (InputStream is = mContext.getResources().openRawResource(model.mPreviewResource)) {
			holder.mPreviewImageView.setImageBitmap(BitmapFactory.decodeStream(is));
		} catch (IOException e) {
		}
		holder.mPreviewImageView.setTag(model.mKey);
		holder.mPreviewImageView.setBackgroundResource(R.color.applockColorGray);
		
		// Built-in themes show a badge only when selected. Otherwise it is hidden, since a
		// recycled cell may still carry an APK badge.
		if (mCurrentTheme.equals(model.mKey)) {
			holder.mSelectedImageView.setImageResource(R.drawable.applock_theme_selected);
			holder.mSelectedImageView.setVisibility(View.VISIBLE);
		} else {
			holder.mSelectedImageView.setVisibility(View.GONE);
		}

		return view;
	}

	public static class ViewHolder {
		public ImageView mPreviewImageView;
		public ImageView mSelectedImageView;
	}
}

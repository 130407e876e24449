/*
 * Lists the supported languages with a mark on the saved choice and switches the app's locale when
 * a row is tapped. A tap saves both the position and the display name, applies the new locale
 * through LanguageUtil, then restarts the app at MainActivity shortly after.
 */
package com.elmeza.max.cleaner.user.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageActivity extends BaseActivity {

	private List<LanguageRecord>  mList;
	
	private LanguageAdapter       mAdapter;
	/**
	 * The order must match the case numbers in LanguageUtil.getLanguage, which maps a saved
	 * position to a locale (for example, 11 maps to pt_BR). The names must also equal the strings
	 * in saveDefaultLanguage.
	 */
	private ArrayList<String>     mLangList = new ArrayList<String>(Arrays.asList(
			"English",
		    "العربية",
		    "Deutsch",
			"ελληνικά",
			"Español(España)",
			"Français",
			"Bahasa Indonesia",
			"Italiano",
			"日本語",
			"한국의",
			"Polski",
			"Português(Brasil)",
			"русский",
			"ไทย",
			"Türkçe",
			"українська",
			"Tiếng Việt",
			"中文(简体)",
			"中文(繁体)"));
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_lang_activity);

		TextView tvTitle = (TextView) findViewById(R.id.text_title);
		tvTitle.setText(getResources().getString(R.string.title_language));

		LinearLayout llBack = (LinearLayout) findViewById(R.id.button_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUtil.activityFinish(LanguageActivity.this);
			}
		});

		mList = getList();
		ListView langLv = (ListView) findViewById(R.id.language_lv);
		mAdapter = new LanguageAdapter(this, mList);
		langLv.setAdapter(mAdapter);
		langLv.setOnItemClickListener(mItemClickListener);
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Walks every record so exactly one row, the tapped one, ends up marked; the adapter
			// then redraws from these same objects.
			LanguageRecord record = null;
			for(int i = 0; i < mList.size(); i++){
				record = mList.get(i);
				if(i == position){
					record.setSelect(true);
				}else{
					record.setSelect(false);
				}
			}
			// The position is what LanguageUtil.getLanguage reads to pick the locale; the name
			// goes under the key that saveDefaultLanguage also writes.
			PreferencesUtil.setPreferences(LanguageActivity.this, "LANGUAGE_SELECTED", position);
			PreferencesUtil.setPreferences(LanguageActivity.this, "LANGUAGE_SETTINGS", mLangList.get(position));
			mAdapter.notifyDataSetChanged();
			// Changes this context's resource configuration at once; the restart is posted 400 ms
			// later to the handler of the current thread, the main thread here.
			LanguageUtil.changeLanguage(LanguageActivity.this);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					MyUtil.restartApp(LanguageActivity.this, MainActivity.class);
				}
			}, 400);
		}
	};
	
	private List<LanguageRecord> getList(){
		// With nothing saved the index is 99, past the last of the 19 names, so no row starts
		// marked.
		final int index = PreferencesUtil.getPreferences(this, "LANGUAGE_SELECTED",
				99);
		List<LanguageRecord> list = new ArrayList<LanguageRecord>();
		for (int i = 0; i < mLangList.size(); i++) {
			if(i == index){
				// Each add inserts at index i, which equals the current size, so it appends in
				// mLangList order.
				list.add(i, new LanguageRecord(mLangList.get(i), true));
			}else{
				list.add(i, new LanguageRecord(mLangList.get(i), false));
			}
		}
		return list;
	}
}

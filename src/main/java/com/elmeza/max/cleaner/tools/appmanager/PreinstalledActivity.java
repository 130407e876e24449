/*
 * Lists preinstalled system apps. Each time the screen resumes, it hides the list, spins a loading
 * image and starts a worker thread that loads the data through AppManagerUtil into mList. The
 * thread then posts MSG_SHOW to a Handler, which gives mList to PreinstalledAdapter in disable
 * mode and swaps the list back in for the spinner. Tapping a row opens PreinstalledInfoDialog for
 * the same mList entry, and a separate button opens DisabledAppsActivity.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.appmanager.AppManagerUtil;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.struct.EnableType;

import java.util.List;

public class PreinstalledActivity extends BaseActivity {

	private static final int MSG_SHOW = 1;
	private ListView mListView;
	private PreinstalledAdapter mAdapter;
	private List<AppRecord> mList;
	private ImageView mImageView;
	/**
	 * Created in onCreate on the main thread, so its messages run there and may touch views.
	 */
	private MyHandler mMyHandler;
	private RotateAnimation mRotateAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tools_am_activity_pre_installed);
		
		
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_pre_installed_apps));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreinstalledActivity.this.finish();
			}
		});

		mImageView = (ImageView)findViewById(R.id.pre_installed_loading);
		mListView = (ListView) findViewById(R.id.pre_installed_lv);
		// Stops row children, such as the adapter's clickable label, from taking focus, so row
		// taps still reach onItemClick.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mListView.setOnItemClickListener(new AppItemClickListener());
		
		mAdapter = new PreinstalledAdapter(this);
		mListView.setAdapter(mAdapter);
		mMyHandler = new MyHandler();
		
		// Turns 0 to 359 degrees around the image centre, one turn per second at constant speed,
		// repeating until cleared.
		mRotateAnimation = new RotateAnimation(0f, 359.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setDuration(1000);
		mRotateAnimation.setFillAfter(true);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mImageView.setAnimation(mRotateAnimation);
		
		findViewById(R.id.pre_installed_disabled_apps).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PreinstalledActivity.this, DisabledAppsActivity.class);
				PreinstalledActivity.this.startActivity(intent);
				
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads on every resume, so returning from DisabledAppsActivity or the system settings
		// shows current data.
		mListView.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.startAnimation(mRotateAnimation);
		new Thread(new LoadRunnable()).start();
	}
	
	
	private class LoadRunnable implements Runnable{

		@Override
		public void run() {
			getData();
			
			// Takes a pooled Message instead of allocating a new one.
			Message message = Message.obtain();
			message.what = MSG_SHOW;
			mMyHandler.sendMessage(message);
		}
		
	}
	
	
	private void getData(){
		// Runs on the worker thread; the result is stored in mList and read by the Handler after
		// MSG_SHOW arrives.
		AppManagerUtil util = new AppManagerUtil(this);
		
		util.getSystemAppClassification();

		mList = util.getEnableList();
	}
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_SHOW){
				mAdapter.setList(mList);
				mAdapter.setEnableType(EnableType.TYPE_DISABLE);

				mAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
				// Stops the infinite rotation once the list is visible.
				mImageView.clearAnimation();
			}
		}
	}
	
	private class AppItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes mList, the same list given to the adapter, so the dialog shows the
			// tapped app.
			PreinstalledInfoDialog dialog = new PreinstalledInfoDialog(PreinstalledActivity.this, mList.get(position), EnableType.TYPE_DISABLE);
			if (!PreinstalledActivity.this.isFinishing()) {
				dialog.show();
			}
		}
	}
}

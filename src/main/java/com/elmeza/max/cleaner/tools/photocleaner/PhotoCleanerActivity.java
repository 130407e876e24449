/*
 * Shows groups of near-duplicate photos. onCreate sets up the title bar and back button, then
 * starts a worker thread that runs ImgManager's grouping and messages a Handler, which builds the
 * expandable list adapter from the result on the UI thread.
 */
package com.elmeza.max.cleaner.tools.photocleaner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.LinkedList;

public class PhotoCleanerActivity extends Activity {
	
	private ExpandableListView photoCleanerListView;
	private LinkedList<LinkedList<ImgManager.ImageRecord>> photoList;
	private Thread mThread;
	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_activity_photo_cleaner);
		
		// 使用自定义标题栏
		TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(getResources().getString(R.string.title_photo_cleaner));
		
		// 设置标题栏返回键
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MyUtil.activityFinish(PhotoCleanerActivity.this);
            }
        });
        photoCleanerListView = (ExpandableListView) findViewById(R.id.photo_cleaner_listview);
        // Created in onCreate, so it is bound to the main looper and handleMessage may touch the
        // list view.
        myHandler = new MyHandler();
        mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				photoList = getImage();
				// photoList is written before the message is sent, so handleMessage sees the
				// finished groups; the message code is never checked.
				myHandler.sendEmptyMessage(1);
			}
		});
        mThread.start();
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			PhotoCleanerAdapter adapter = new PhotoCleanerAdapter(PhotoCleanerActivity.this, photoList);
			photoCleanerListView.setAdapter(adapter);
		}
		
	}

    @Override
    protected void onDestroy() {
        // Interrupt only sets the worker's interrupt flag.
        mThread.interrupt();
        super.onDestroy();
    }

    //获取图片
    private LinkedList<LinkedList<ImgManager.ImageRecord>> getImage(){
    	ImgManager im = new ImgManager(this);
    	return im.getDuplicatePhotoGroup();
    }
}

/*
 * Runs the antivirus scan screen. onCreate starts a worker thread that calls
 * ScanVirusUtil.scanVirus, while mVirusProgress on the main thread moves the shown progress from 0
 * to 80 and names packages. At 80 the thread sends VirusDone to MyHandler, which flips the virus
 * icon and shows the count. The thread then hands progress to mProgressRefreshRunnable and queues
 * the privacy scan on the main thread, whose result arrives as PrivacyDone and is saved to
 * preferences. At 100 the screen opens DangerActivity or SafeActivity and finishes, and the
 * volatile mStoped flag set by stop() makes every loop and runnable quit.
 */
package com.elmeza.max.cleaner.home.antivirus.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.danger.DangerActivity;
import com.elmeza.max.cleaner.home.antivirus.safe.SafeActivity;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.animation.Rotate3DAnimation;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanVirusActivity extends BaseActivity {

	/**
	 * Plain main-thread handler that schedules the progress runnables; MyHandler takes the two
	 * completion messages.
	 */
	private Handler mHandler;
	private final int VirusDone = 9001, PrivacyDone = 9002;
	private MyHandler mMyHandler;

	private TextView mTextVirusCount = null, mTextPrivacyCount = null;
	private TextView mTextScanning = null, mTextScanContent = null, mTextProgress = null;
	private ImageView mImageVirus = null, mImagePrivacy = null;
	private Animation mAlphaAnimation = null;

	/**
	 * Shared between the worker thread and the main thread: mStoped ends the worker loop and stops
	 * every runnable from rescheduling, and mFinished lets progress move past 99.
	 */
	private volatile boolean mStoped = false, mFinished = false;
	/**
	 * mVirusCount is set by the worker thread and mPrivacyCount by the posted privacy task;
	 * MyHandler shows both.
	 */
	private volatile int mVirusCount = 0, mPrivacyCount = 0;

	private ArrayList<SuspiciousRecord> mSuspiciousList = null;

	/**
	 * Shared shown percentage: mVirusProgress drives it from 0 to 80 and mProgressRefreshRunnable
	 * from 81 to 100, while the worker thread polls it for 80.
	 */
	private AtomicInteger mProgress = new AtomicInteger();
	private AtomicInteger mAppCount = new AtomicInteger();

	private int localScanNum = 0;
	private ScanVirusUtil mScanVirusUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_av_activity_scan_virus);

		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(getResources().getString(R.string.title_security_scanning));

		LinearLayout button = (LinearLayout) findViewById(R.id.button_back);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stop();
				MyUtil.activityFinish(ScanVirusActivity.this);
			}
		});

		mTextVirusCount = (TextView) findViewById(R.id.text_virus_count);
		mTextPrivacyCount = (TextView) findViewById(R.id.text_privacy_count);
		mTextScanning = (TextView) findViewById(R.id.text_scanning);
		mTextScanContent = (TextView) findViewById(R.id.text_scan_content);
		mTextProgress = (TextView) findViewById(R.id.text_progress);
		mImageVirus = (ImageView) findViewById(R.id.image_virus);
		mImagePrivacy = (ImageView) findViewById(R.id.image_privacy);
		ImageView imageScan = (ImageView) findViewById(R.id.image_scan);

		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
		rotateAnimation.setDuration(1000);
		imageScan.startAnimation(rotateAnimation);

		// One fade shared by both icons, going from fully visible to transparent over one second
		// and repeating until cleared.
		mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		mAlphaAnimation.setDuration(1000);
		mAlphaAnimation.setRepeatCount(Animation.INFINITE);

		mHandler = new Handler();
		mMyHandler = new MyHandler();

		// No proxy is passed, so the scanner gets no callbacks.
		mScanVirusUtil = new ScanVirusUtil(this, null);

		start();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onBackPressed() {

		stop();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {

		stop();
		super.onDestroy();
	}

	/**
	 * Resets counters and flags and starts the virus icon fading before the worker thread starts,
	 * so a new scan never sees leftover progress.
	 */
	private void start() {

		mTextVirusCount.setVisibility(View.GONE);
		mTextPrivacyCount.setVisibility(View.GONE);
		mTextScanning.setText("");
		mTextScanContent.setText(String.format(getResources().getString(R.string.av_scanning_path), getResources().getString(R.string.av_virus)));

		mProgress.set(0);
		mAppCount.set(0);
		mFinished = false;
		mStoped = false;
		mImageVirus.startAnimation(mAlphaAnimation);

		new Thread(mRunnable).start();
	}

	/**
	 * Sets the utility's stop flag so scanVirus returns early, and sets mStoped so the worker loop
	 * and the progress runnables stop rescheduling.
	 */
	private void stop() {

		mScanVirusUtil.stop();
		mStoped = true;
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			// VirusProgress
			mHandler.post(mVirusProgress);

			// scan virus
			mVirusCount = mScanVirusUtil.scanVirus();

			// Polls every 400 ms until mVirusProgress reaches exactly 80, so the virus step stays
			// on screen until the bar gets there however fast scanVirus returned. If stopped while
			// waiting, the thread exits without sending VirusDone.
			while (mProgress.get() != 80) {
				if (mStoped) {
					return;
				}
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// ProgressRefreshRunnable
			mMyHandler.sendEmptyMessage(VirusDone);
			// From here progress is driven past 80, and it holds at 99 until mFinished is set.
			mHandler.postDelayed(mProgressRefreshRunnable, 1000);

			// privacy scan
			try {
				// One-second gap before the privacy scan is queued.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The privacy scan runs on the main thread through mHandler, not on this worker
			// thread. Its total is the sum of count over all records, so counts of 3 and 5 give 8.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// suspicious
					PrivacyScanner scanner = new PrivacyScanner();
					mSuspiciousList = scanner.scan(ScanVirusActivity.this);
					for (SuspiciousRecord record : mSuspiciousList) {
						mPrivacyCount += record.count;
					}
					mMyHandler.sendEmptyMessage(PrivacyDone);
				}
			});

			// Set as soon as the privacy task is queued, not after that task has run.
			mFinished = true;
		}
	};

	/**
	 * Created in onCreate with no looper argument, so its messages are handled on the main thread
	 * and may touch views.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case VirusDone:
				// privacy scan
				mTextScanContent.setText(String.format(getResources().getString(R.string.av_scanning_path), getResources().getString(R.string.av_privacy)));

				// Stops the fade before starting a 400 ms Rotate3DAnimation built from 0, 90 and
				// the icon's centre.
				mImageVirus.clearAnimation();
				Rotate3DAnimation rotateAnimation = new Rotate3DAnimation(0, 90, mImageVirus.getWidth() / 2, mImageVirus.getHeight() / 2);
				rotateAnimation.setDuration(400);
				mImageVirus.startAnimation(rotateAnimation);

				rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					// Only when the flip ends is the icon hidden and the virus count shown. The
					// privacy icon then starts the shared fade, and the caption steps through
					// browser, search and clipboard text at 0, 800 and 1500 ms.
					@Override
					public void onAnimationEnd(Animation animation) {
						mTextVirusCount.setVisibility(View.VISIBLE);
						mTextVirusCount.setText(String.valueOf(mVirusCount));

						mImageVirus.clearAnimation();
						mImageVirus.setVisibility(View.GONE);

						mImagePrivacy.startAnimation(mAlphaAnimation);

						mTextScanning.setText(getResources().getString(R.string.av_privacy_browser));
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mTextScanning.setText(getResources().getString(R.string.av_privacy_search));
							}
						}, 800);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mTextScanning.setText(getResources().getString(R.string.av_privacy_clipboard));
							}
						}, 1500);
					}
				});
				break;
			case PrivacyDone:
				mImagePrivacy.clearAnimation();
				Rotate3DAnimation rotateAnimation2 = new Rotate3DAnimation(0, 90, mImagePrivacy.getWidth() / 2, mImagePrivacy.getHeight() / 2);
				rotateAnimation2.setDuration(400);
				mImagePrivacy.startAnimation(rotateAnimation2);

				rotateAnimation2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mTextPrivacyCount.setVisibility(View.VISIBLE);
						// The count view becomes visible at once but gets its number one second
						// later.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mTextPrivacyCount.setText(String.valueOf(mPrivacyCount));
							}
						}, 1000);
						mImagePrivacy.clearAnimation();
						mImagePrivacy.setVisibility(View.GONE);
						mTextScanning.setText(getResources().getString(R.string.av_scanning_cache));
					}
				});

				// save
				ScanVirusUtil scanVirusUtil = new ScanVirusUtil();
				// Stores the list as JSON under SUSPICIOUS_LIST; for an empty list
				// SuspiciousRecordToString yields null.
				PreferencesUtil.setPreferences(ScanVirusActivity.this, "SUSPICIOUS_LIST", scanVirusUtil.SuspiciousRecordToString(mSuspiciousList));
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Advances progress one step per run after a random delay. While mScanCount is still 0 the
	 * list is not built yet, so it retries every 50 ms.
	 */
	private Runnable mVirusProgress = new Runnable() {

		@Override
		public void run() {

			if (mStoped) {
				return;
			}

			if (mScanVirusUtil.mScanCount == 0) {
				mHandler.postDelayed(mVirusProgress, 50);
				return;
			}

			// At 80 it clears the caption and stops rescheduling itself, leaving the worker thread
			// to continue.
			if (mProgress.get() == 80 && !mStoped) {
				mTextScanning.setText("");
				return;
			} else if (mProgress.get() < 80) {
				// Maps progress 0 to 79 onto the app list so package names move with the bar;
				// progress 40 with 10 apps gives index 40*10/80 = 5.
				int index = mProgress.get() * mScanVirusUtil.mScanCount / 80;
				// the list may be empty while mScanCount is kept at 1
				if (index < mScanVirusUtil.mList.size()) {
					mTextScanning.setText(mScanVirusUtil.mList.get(index).getPackageName());
				}
				mProgress.addAndGet(1);
				mTextProgress.setText(String.valueOf(mProgress));
			}

			// The delay is 128 to 383 ms, because Math.random()*256 truncates to 0 to 255 and 128
			// is added.
			long time = (long) (Math.random() * 256) + 128;
			mHandler.postDelayed(mVirusProgress, time);

		}
	};

	/**
	 * Finishes the bar by adding one per run, capped at 99 until the scan is finished; it then
	 * sets 100 and picks the result screen on the next run.
	 */
	private Runnable mProgressRefreshRunnable = new Runnable() {
		@Override
		public void run() {

			if (mStoped) {
				return;
			}

			if (mProgress.get() == 100 && !mStoped) {
			    
				PreferencesUtil.setPreferences(ScanVirusActivity.this, "IS_FIRST_SCAN", false);
				
				Intent intent = null;

				// The danger-or-safe choice uses the stored virus table count, not this run's
				// mVirusCount.
				int virusCount = RecordDatabase.getInstance().virusDatabase.getCount();
				boolean realTimeProtection = PreferencesUtil.getPreferences(ScanVirusActivity.this, "SETTING_REAL_TIME_PROTECTION", true);
				boolean isFirstScanOver = PreferencesUtil.getPreferences(ScanVirusActivity.this, "IS_FIRST_SCAN_OVER", true);				
				// The danger screen is also shown when real-time protection is off, or
				// while IS_FIRST_SCAN_OVER is still true or missing.
				if (virusCount != 0 || mSuspiciousList.size() != 0 || !realTimeProtection || isFirstScanOver) {
				    intent = new Intent(ScanVirusActivity.this, DangerActivity.class);
					startActivity(intent);
				} else {
					PreferencesUtil.setPreferences(ScanVirusActivity.this, "SUSPICIOUS_COUNT", 0);
					intent = new Intent(ScanVirusActivity.this, SafeActivity.class);
					startActivity(intent);
				}
				finish();
				return;
			}

			// The cap holds the bar at 99 while mFinished is false, and it is rechecked every 100
			// ms.
			mProgress.set(Math.min(mProgress.addAndGet(1), 99));

			// Steps above 80 use 100 ms, which covers every step here since this runnable starts
			// from 80.
			int time = 200;
			if (mProgress.get() > 80) {
				time = 100;
			}
			// At 99 with mFinished true, progress jumps to 100 and the one-second delay keeps 100
			// on screen before the result screen opens.
			if (mProgress.get() == 99 && mFinished) {
				mProgress.set(100);
				time = 1000;
			}

			mTextProgress.setText(String.valueOf(mProgress));
			mHandler.postDelayed(mProgressRefreshRunnable, time);
		}
	};

}

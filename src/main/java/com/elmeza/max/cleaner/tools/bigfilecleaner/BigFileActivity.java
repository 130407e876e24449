/*
 * Scans storage for large files on a background thread, shows a looping scan animation meanwhile,
 * then lists what was found so the user can inspect and delete files. onCreate finds the views,
 * starts the scan-line animation and launches scanDirRunnable on a new thread. The CleanProxy
 * callbacks add to mJunkSize and mArrayList and post message codes to MyHandler, which updates the
 * screen on the UI thread. When scanning returns, endScan attaches a BigFileAdapter over
 * mArrayList and schedules the closing transition. Each delete lowers mJunkSize, and reaching zero
 * moves on to SafeActivity.
 */
package com.elmeza.max.cleaner.tools.bigfilecleaner;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.safe.SafeActivity;
import com.elmeza.max.cleaner.home.junkcleaner.CleanClass;
import com.elmeza.max.cleaner.home.junkcleaner.CleanProxy;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.animation.ResizeAnimation;
import com.elmeza.max.cleaner.max.util.DensityUtils;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Of the CleanProxy callbacks, only ScanBigFileCallBack and ScanFileName do any work; every other
 * override has an empty body.
 */
public class BigFileActivity extends BaseActivity implements CleanProxy {


    private TextView mTextScanning = null;
    private TextView mTextJunkSize = null;
    private FrameLayout mFrameLayoutDown = null;
    private RelativeLayout scanText = null;
    private ImageView scanPhone = null;
    private ImageView scanLineBelow = null;
    private ImageView scanLineAbove = null;
    /**
     * Running byte total of the listed files. It is an AtomicLong because scan callbacks add to it
     * while the background scan runs, and the UI thread reads it and subtracts from it on delete.
     */
    private AtomicLong mJunkSize = new AtomicLong(0L);

    private CleanClass mCleanClass = null;


    /**
     * Files in the order the scan reported them. This same List object is handed to
     * BigFileAdapter, which removes entries from it when files are deleted.
     */
    private List<File> mArrayList = new ArrayList<>();


    /**
     * Built in onCreate on the UI thread, so its messages run there. Message codes: 0 redraws the
     * size text from mJunkSize, 1 shows the name stored under the "Text" bundle key, 2 plays the
     * end-of-scan transition, 3 leaves for SafeActivity.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 垃圾清理显示结束
                    mTextScanning.setText(getResources().getString(R.string.junk_scanning_finished));
                    // The panel holding the list is made visible together with its slide-in
                    // animation.
                    Animation downToTop = AnimationUtils.loadAnimation(BigFileActivity.this, R.anim.anim_downtotop);
                    mFrameLayoutDown.startAnimation(downToTop);
                    mFrameLayoutDown.setVisibility(View.VISIBLE);
                    ResizeAnimation resizeAnimation = new ResizeAnimation(scanText);
                    resizeAnimation.setDuration(500);
                    // The height comes from Resources.getSystem(), so it is a sixth of the whole
                    // screen rather than of the window; for example, a 2400-pixel-tall screen
                    // passes 400.
                    resizeAnimation.setParams(Resources.getSystem().getDisplayMetrics().heightPixels / 6);
                    mTextScanning.setVisibility(View.GONE);
                    scanText.startAnimation(resizeAnimation);
                    scanPhone.setVisibility(View.GONE);
                    // Both lines are cleared because each one's end listener in scanAnim starts
                    // the other; only then are they hidden.
                    scanLineBelow.clearAnimation();
                    scanLineBelow.setVisibility(View.GONE);
                    scanLineAbove.clearAnimation();
                    scanLineAbove.setVisibility(View.GONE);
                    break;
                case 1:
                    // 扫描中显示下方文件夹
                    Bundle bundle = msg.getData();
                    mTextScanning.setText(bundle.getString("Text"));
                    break;
                case 0:
                    // 扫描中显示垃圾大小
                    mTextJunkSize.setText(SizeUtil.makeSizeToString(mJunkSize.get()));
                    break;
                case 3:
                    // Code 3 is sent by the adapter's delete callback once the running total
                    // reaches exactly zero.
                    Intent intent = new Intent(BigFileActivity.this, SafeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Runs on the worker thread started by scan(). init and scanBigFile are called in order, and
     * endScan is posted only after scanBigFile returns, so the list and total are complete by
     * then.
     */
    private Runnable scanDirRunnable = new Runnable() {
        @Override
        public void run() {
            mCleanClass.init();
            mCleanClass.scanBigFile(10);

            // endScan sets the list and may leave the screen, so it runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endScan();
                }
            });
        }
    };

    private MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_big_file_activity);

        TextView title=(TextView)findViewById(R.id.text_title);
        title.setText(getResources().getString(R.string.title_big_file_clean));

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The handler is assigned before scan() starts the worker thread, so any callback posting
        // from that thread finds it set.
        myHandler = new MyHandler();
        scanLineBelow= (ImageView)findViewById(R.id.junk_scan_line_below);
        scanLineAbove= (ImageView)findViewById(R.id.junk_scan_line_above);

        mTextScanning = (TextView) findViewById(R.id.text_junk_progress);
        mTextJunkSize = (TextView) findViewById(R.id.text_junk_size);
        mFrameLayoutDown = (FrameLayout) findViewById(R.id.frame_junk_down);
        scanText = (RelativeLayout) findViewById(R.id.scan_text);
        scanPhone = (ImageView) findViewById(R.id.junk_phone);
        // scanAnim runs after both scan-line views are looked up, because its listeners use them.
        scanAnim();
        // This activity is passed as both constructor arguments; as a CleanProxy it receives the
        // scan results through the callbacks below.
        mCleanClass = new CleanClass(this, this);
        scan();
    }



    /**
     * 开始扫描
     */
    private void scan() {
        // The total is reset before the worker starts, so the sizes the scan reports are summed
        // from zero.
        mJunkSize.set(0L);
        new Thread(scanDirRunnable).start();
    }

    /**
     * This runs on the UI thread once the scan thread is done. When the total is zero it starts
     * SafeActivity, but it still goes on to set the adapter and schedule message 2.
     */
    private void endScan()
    {
        ListView listView = (ListView) findViewById(R.id.big_file_listview);

        // A zero total covers both cases: the scan found no files, or every file it found has a
        // length of zero.
        if (mJunkSize.get()==0)
        {
            Intent intent=  new Intent(this, SafeActivity.class);
            startActivity(intent);
            finish();
        }

        listView.setAdapter(new BigFileAdapter(this,mArrayList,new BigFileAdapter.DeleteListener() {
            @Override
            public void delete(long size) {
             // The record's size is subtracted from the total. If the result is exactly zero, code
             // 3 leaves the screen; otherwise code 0 redraws the size text.
             mJunkSize.addAndGet(-size);
                try {
                    if (mJunkSize.get()==0){
                        Message m = Message.obtain();
                        m.what = 3;
                        myHandler.sendMessage(m);
                    }
                    else {
                        Message m = Message.obtain();
                        m.what = 0;
                        myHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
        // The 500 ms delay lets the end of the scan run on the handler after the list has been
        // set. The timer is cancelled once its only task has run, which ends its thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 2;
                myHandler.sendMessage(message);
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Builds two scan lines that take turns. The lower line moves up 230 dp over 1600 ms, fading
     * in during the first 800 ms and out during 1400–1600 ms. When its move ends it starts the
     * upper line, which moves down the same distance and then restarts the lower one, and this
     * loops until cleared.
     */
    private void scanAnim(){
        try{
            int value = DensityUtils.dip2px(BigFileActivity.this,230);
            TranslateAnimation animationBelow = new TranslateAnimation(
                    0,0, 0, -value);
            animationBelow.setInterpolator(new LinearInterpolator());
            animationBelow.setDuration(1600);
            animationBelow.setFillAfter(true);

            TranslateAnimation animationAbove = new TranslateAnimation(
                    0,0, 0, value);
            animationAbove.setInterpolator(new LinearInterpolator());
            animationAbove.setDuration(1600);
            animationAbove.setFillAfter(true);

            // The same two alpha objects are added to both sets; each set is started only after
            // the other set's translate has ended.
            AlphaAnimation alpha2 = new AlphaAnimation(0f,1.0f);
            alpha2.setInterpolator(new LinearInterpolator());
            alpha2.setDuration(800);
            alpha2.setFillAfter(true);

            AlphaAnimation alpha1 = new AlphaAnimation(1.0f,0f);
            alpha1.setInterpolator(new LinearInterpolator());
            alpha1.setStartOffset(1400);
            alpha1.setDuration(200);
            alpha1.setFillAfter(true);

            AnimationSet animationSetBelow = new AnimationSet(true);
            animationSetBelow.addAnimation(animationBelow);
            animationSetBelow.addAnimation(alpha2);
            animationSetBelow.addAnimation(alpha1);

            AnimationSet animationSetAbove = new AnimationSet(true);
            animationSetAbove.addAnimation(animationAbove);
            animationSetAbove.addAnimation(alpha2);
            animationSetAbove.addAnimation(alpha1);

            // The listener is attached to the translate rather than the set, so the handover
            // happens when the 1600 ms move finishes.
            animationBelow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scanLineBelow.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view's own alpha is set to 0 so the idle line stays hidden while the
                    // other line runs.
                    scanLineBelow.setAlpha(0f);
                    scanLineAbove.startAnimation(animationSetAbove);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationAbove.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scanLineAbove.setAlpha(1f);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    scanLineAbove.setAlpha(0f);
                    scanLineBelow.startAnimation(animationSetBelow);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            scanLineBelow.startAnimation(animationSetBelow);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void ScanFileDone() {
    }

    @Override
    public void ScanBigFileCallBack(File file) {
        // The file's length in bytes is added before the list update and the message, so code 0
        // shows a total that already includes this file.
        mJunkSize.addAndGet(file.length());
        mArrayList.add(file);
        try {
            Message m = Message.obtain();
            m.what = 0;
            // Only a code is sent and the handler reads the current total itself, so several
            // queued 0 messages all show the latest value.
            myHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void ScanFileName(String fileName) {
        try {
            Message m = Message.obtain();
            m.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("Text",fileName);
            m.setData(bundle);
            myHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ScanImageCallBack(File file) {

    }

    @Override
    public void ScanVideoCallBack(File file) {

    }

    @Override
    public void ScanAudioCallBack(File file) {

    }

    @Override
    public void ScanDocumentCallBack(File file) {

    }

    @Override
    public void ScanApkCallBack(File file) {

    }

    @Override
    public void ScanCacheCallBack(String packageName, long cacheSize) {

    }

    @Override
    public void ScanTempCallBack(File file) {

    }

    @Override
    public void ScanThumbCallBack(File file) {

    }

    @Override
    public void ScanOtherCallBack(File file) {

    }

    @Override
    public void ScanDelFileCallBack(File file) {

    }

    @Override
    public void ScanCache(int allSize) {

    }
}

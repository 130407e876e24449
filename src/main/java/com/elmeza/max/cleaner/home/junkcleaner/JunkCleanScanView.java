/*
 * A LinearLayout that shows junk-scan progress and then starts the clean. While a scan runs, it
 * plays two scan lines that start each other in turn. scanMessage and scanFilePath post text
 * updates to a Handler created with the view, so the labels change on that Handler's thread.
 * scanDone stores the results and, after a short delay, posts a message that stops the animation,
 * shows the clean button and totals the selected records with getCleanInfo. A click then hands
 * those totals, the list and the CleanClass to the embedded JunkCleanDeleteView.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.animation.ResizeAnimation;
import com.elmeza.max.cleaner.max.util.DensityUtils;
import com.elmeza.max.cleaner.max.util.FileUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class JunkCleanScanView extends LinearLayout {
	private Context mContext;
    private ViewGroup mViewGroup;
    private View mView;
    
    private TextView mTextJunkSize = null;
    private TextView mTextScanning = null;
    private Button mButton = null;
    private FrameLayout mFrameLayoutDown = null;
    private LinearLayout mLinearLayoutUp = null;
    private RelativeLayout scanText = null;
    private JunkCleanDeleteView deepDeleteView = null;
    
    /**
     * Created in setView with the no-argument Handler constructor, so it runs messages on the
     * looper of the thread that builds this view.
     */
    private MyHandler mHandler;
    /**
     * Message codes that handleMessage switches on; the sending methods and the handler must use
     * the same values.
     */
    private final int SCANFILE_SIZE = 1;
    private final int SCANFILE_PATH = 2;
    private final int SCANDONE= 3;
    private ImageView scanPhone = null;
    private ImageView scanLineBelow = null;
    private ImageView scanLineAbove = null;
    /**
     * Keeps the scan-line ping-pong in scanAnim going; the SCANDONE branch sets it to false so the
     * end listeners stop starting the other line.
     */
    private boolean isStartAnim = true;
    // click to clean files
    private CopyOnWriteArrayList<JunkRecord> mArrayList = new CopyOnWriteArrayList<JunkRecord>();
    /**
     * The fields below are filled by getCleanInfo and read by the click listener, so they hold the
     * selection as of the last getCleanInfo call.
     */
    private CleanClass mCleanClass = null;
    private int mDelCnt = 0;
    private long mDelSize = 0;
    private boolean mCache = false;

    public JunkCleanScanView(Context context) {
        super(context);
        this.mContext = context;
        setView();
    }

    public JunkCleanScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setView();
    }

    public JunkCleanScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setView();
    }

    private void setView() {
        mViewGroup = this;
        mView = inflate(mContext, R.layout.home_junk_activity_scan, mViewGroup);
        mHandler = new MyHandler();
        deepDeleteView = (JunkCleanDeleteView) mView.findViewById(R.id.deep_clean_delete);
        mLinearLayoutUp = (LinearLayout) mView.findViewById(R.id.linear_junk_up);
        mFrameLayoutDown = (FrameLayout) mView.findViewById(R.id.frame_junk_down);
        scanText = (RelativeLayout) findViewById(R.id.scan_text);
        scanPhone = (ImageView) mView.findViewById(R.id.junk_phone);
        scanLineBelow = (ImageView) mView.findViewById(R.id.junk_scan_line_below);
        scanLineAbove = (ImageView) mView.findViewById(R.id.junk_scan_line_above);
        mTextScanning = (TextView) mView.findViewById(R.id.text_junk_progress);
        mTextJunkSize = (TextView) mView.findViewById(R.id.text_junk_size);
        mButton = (Button) mView.findViewById(R.id.button_junk);
        // The button stays hidden until the SCANDONE message makes it visible, so it can't be
        // clicked before scanDone has stored the list.
        mButton.setOnClickListener(mClickToClean);
        mButton.setVisibility(View.GONE);
        // The scan-line loop starts as soon as the view is built and runs until SCANDONE clears
        // isStartAnim.
        scanAnim();
    }
    
    /**
     * scan complete
     */
    public void scanDone(CopyOnWriteArrayList<JunkRecord> arrayList, CleanClass cleanClass) {
        // The caller's list object itself is kept, not a copy, so changes made to it later show up
        // when getCleanInfo runs again.
        mArrayList = arrayList;
        mCleanClass = cleanClass;
        final Timer timer = new Timer();    
        TimerTask task = new TimerTask() {    
            @Override    
            public void run() {
                Message msg = Message.obtain();
                msg.what = SCANDONE; 
                mHandler.sendMessage(msg);
                // The timer serves this one message; cancelling it ends its thread.
                timer.cancel();
            }    
        };    
        // The done message is posted 500 ms later on the Timer's own thread; the Handler then
        // applies it on its own thread.
        timer.schedule(task, 500);
    }

    /**
     * Can be called from any thread because it only posts a message; the text goes to the size
     * label, not the path label.
     */
    public void scanMessage(String path) {
        try {
            Message msg = Message.obtain();
            msg.what = SCANFILE_SIZE;
            Bundle data = new Bundle();
            // The key must match the one read in the SCANFILE_SIZE branch, or that branch sets
            // null text.
            data.putString("mTextJunkSize", path);
            msg.setData(data);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scanFilePath(String path) {
        try {
            Message msg = Message.obtain();
            msg.what = SCANFILE_PATH;
            Bundle data = new Bundle();
            // Same pairing as above: this key is read back in the SCANFILE_PATH branch.
            data.putString("mTextScanning", path);
            msg.setData(data);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void stop() {
    	deepDeleteView.stop();
    }

    /**
     * The lower line moves up by 230 dp in 1600 ms while fading in over the first 800 ms and out
     * from 1400 to 1600 ms. When it ends, the upper line runs the same move downward, and the two
     * keep alternating.
     */
    private void scanAnim(){
        try{
            float scanLineMove = DensityUtils.dip2px(mContext,230);
            TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, 0, -scanLineMove);
            translateAnimation1.setInterpolator(new LinearInterpolator());
            translateAnimation1.setDuration(1600);
            translateAnimation1.setFillAfter(true);
            TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 0, scanLineMove);
            translateAnimation2.setInterpolator(new LinearInterpolator());
            translateAnimation2.setDuration(1600);
            translateAnimation2.setFillAfter(true);

            AlphaAnimation alphaAnimationShow = new AlphaAnimation(0,1);
            alphaAnimationShow.setInterpolator(new LinearInterpolator());
            alphaAnimationShow.setDuration(800);
            alphaAnimationShow.setFillAfter(true);
            AlphaAnimation alphaAnimationHidden = new AlphaAnimation(1,0);
            alphaAnimationHidden.setInterpolator(new LinearInterpolator());
            alphaAnimationHidden.setStartOffset(1400);
            alphaAnimationHidden.setDuration(200);
            alphaAnimationHidden.setFillAfter(true);

            final AnimationSet animSet1 = new AnimationSet(true);
            animSet1.addAnimation(translateAnimation1);
            animSet1.addAnimation(alphaAnimationShow);
            // Both sets hold the same two alpha animation objects, so the fade timing is identical
            // in each direction.
            animSet1.addAnimation(alphaAnimationHidden);
            final AnimationSet animSet2 = new AnimationSet(true);
            animSet2.addAnimation(translateAnimation2);
            animSet2.addAnimation(alphaAnimationShow);
            animSet2.addAnimation(alphaAnimationHidden);

            // The end listeners are attached to the translate animations inside the sets, and each
            // one starts the other set.
            translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scanLineBelow.setAlpha(1f);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    scanLineBelow.setAlpha(0f);
                    if (isStartAnim) {
                    	scanLineAbove.startAnimation(animSet2);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scanLineAbove.setAlpha(1f);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    scanLineAbove.setAlpha(0f);
                    if (isStartAnim) {
                    	scanLineBelow.startAnimation(animSet1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Only the lower line is started here; the listeners start every later run.
            scanLineBelow.startAnimation(animSet1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Counts and sizes only the records marked isdel, resetting the totals first so that repeated
     * calls don't add up. For example, a selected 1000-byte file and a selected 500-byte cache
     * entry give mDelCnt 2, mDelSize 1500 and mCache true.
     */
    public void getCleanInfo() {
    	mDelCnt = 0;
    	mDelSize = 0;
    	mCache = false;
        for (int i = 0; i < mArrayList.size(); i++) {
        	JunkRecord junkRecord = mArrayList.get(i);
            if (junkRecord.isdel) {
                if (junkRecord.type == FileSuffix.FILE_SUFFIX_FOLDER) {
                    // A folder's size is measured again here by walking it, not taken from the
                    // record.
                    mDelSize += FileUtil.getFolderSize(mArrayList.get(i).file);
                }
                else if (junkRecord.type == FileSuffix.FILE_SUFFIX_CACHE) {
                	// Cache records are built with the name/size constructor and have no File, so
                	// their stored size is used instead of file.length().
                	mDelSize += mArrayList.get(i).size;
                	mCache = true;
                }
                else {
                    mDelSize += mArrayList.get(i).file.length();
                }
                mDelCnt++;
            }
        }
        // The size goes on the button label only when something measurable is selected; otherwise
        // the plain label is shown.
        if (mDelSize > 0) {
        	mButton.setText(getResources().getString(R.string.btn_clean) + " " + SizeUtil.makeSizeToString(mDelSize));
        }
        else {
        	mButton.setText(getResources().getString(R.string.btn_clean));
        }
    }
    
    /**
     * Plays the exit animations on the upper and lower panels. Each panel is set to GONE right
     * after its animation starts, so it stays hidden once the animation ends.
     */
    private void cleanAnimation() {
        try {
            Animation animUp = AnimationUtils.loadAnimation(mContext, R.anim.junk_up);
            mLinearLayoutUp.startAnimation(animUp);
            mLinearLayoutUp.setVisibility(View.GONE);
            
            Animation animDown = AnimationUtils.loadAnimation(mContext, R.anim.junk_down);
            mFrameLayoutDown.startAnimation(animDown);
            mFrameLayoutDown.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // click to clean files
    OnClickListener mClickToClean = new OnClickListener() {
		@Override
		public void onClick(View view) {
	    	// mDelCnt comes from the last getCleanInfo call, which the SCANDONE branch runs.
	    	if (mDelCnt > 0) {
	    		// Turning off clicks stops a second tap from starting another clean of the same
	    		// list.
	    		mButton.setClickable(false);
	    		cleanAnimation();
	    		deepDeleteView.cleanFile(mDelCnt, mDelSize, mArrayList, mCache, mCleanClass);
	    	}
	    	else {
                Toast.makeText(mContext, getResources().getString(R.string.junk_toast_no_selected), Toast.LENGTH_SHORT).show();
	    	}
		}
    };

    // show the size of junk, the current scan path and the scan result
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SCANFILE_SIZE:
            	Bundle data1 = msg.getData();
                mTextJunkSize.setText(data1.getString("mTextJunkSize"));
                break;
            case SCANFILE_PATH:
            	Bundle data2 = msg.getData();
            	mTextScanning.setText(data2.getString("mTextScanning"));
                break;
            // Ends the scan display. It shows the finished text and the clean button, slides the
            // lower panel in, shrinks the text area and stops both scan lines.
            case SCANDONE:
            	mTextScanning.setText(getResources().getString(R.string.junk_scanning_finished));
            	mButton.setText(getResources().getString(R.string.btn_clean));
            	mButton.setVisibility(Button.VISIBLE);
                // anim DOWN
                Animation animDown = AnimationUtils.loadAnimation(mContext, R.anim.anim_downtotop);
                mFrameLayoutDown.startAnimation(animDown);
                mFrameLayoutDown.setVisibility(View.VISIBLE);

                ResizeAnimation anim = new ResizeAnimation(scanText);
                anim.setDuration(500);
                // The parameter is one fifth of the device display height from the system
                // resources; for example, a 1920-pixel-tall display gives 384.
                anim.setParams(Resources.getSystem().getDisplayMetrics().heightPixels / 5);
                mTextScanning.setVisibility(View.GONE);

                scanText.startAnimation(anim);
                // Cleared before the scan-line animations are stopped, so the listeners in
                // scanAnim don't start the other line again.
                isStartAnim = false;
                scanPhone.setVisibility(View.GONE);
                scanLineBelow.clearAnimation();
                scanLineBelow.setVisibility(View.GONE);
                scanLineAbove.clearAnimation();
                scanLineAbove.setVisibility(View.GONE);
                // Runs last, so the button label set above is replaced by one that includes the
                // selected size, and the click counts are ready.
                getCleanInfo();
            	break;
            default:
                break;
            }
        }
    }
}

/*
 * Hosts three tab fragments in a ViewPager with a bottom bar of three tab buttons: a click moves
 * the pager, and each page change recolors the bar so only the selected tab is deep blue.
 * Permission results are passed to every fragment and then to PermissionUtil with mPermissionGrant
 * as the callback. Interstitial ads are gated by the shared MyUtil.nextInterstitialAdTime:
 * onCreate sets it 100 seconds ahead and creates and loads the ad, and onResume shows the ad only
 * once that time has passed and the ad is loaded. Each show or close pushes the time three minutes
 * ahead.
 */
package com.elmeza.max.cleaner.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.HomeFragment;
import com.elmeza.max.cleaner.max.MyLog;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PermissionUtil;
import com.elmeza.max.cleaner.tools.ToolsFragment;
import com.elmeza.max.cleaner.user.UserFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The list position is the page index (0 home, 1 tools, 2 user), matching the tab listeners
     * and the onPageSelected cases; initView fills it before the adapter receives it.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // initView must run before MainAdapter is built, because the adapter is handed mFragments
        // and must see all three fragments.
        initView();

        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mainAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // 开始计时广告显示时间：冷启动过后100秒后
        MyUtil.nextInterstitialAdTime = System.currentTimeMillis() + 100 * 1000L;

        // Because the gate was just set 100 seconds ahead, the onResume that follows this onCreate
        // finds now < nextInterstitialAdTime and shows nothing, even if the ad loads quickly.
        addInterstitialAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the extras of the latest launch, such as
        // IS_FROM_AUTO_BOOST; without it getIntent would keep returning the first intent.
        setIntent(intent);
    }

    protected void onResume() {
        super.onResume();
        // 判断是否是通过自动加速打开的Activity，跳转到Page1
        try {
            Bundle bundleFromClean = getIntent().getExtras();
            // Only a true IS_FROM_AUTO_BOOST extra forces page 0; a missing extra or missing
            // bundle leaves the current page as it is, and any exception is printed and ignored.
            if (bundleFromClean != null && bundleFromClean.getBoolean("IS_FROM_AUTO_BOOST")) {
                mViewPager.setCurrentItem(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every resume, so returning to this screen after the wait has passed and the ad
        // has loaded shows the ad.
        showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            // All tabs are whitened first and then only the selected one is recolored; a position
            // outside 0 to 2 would leave every tab white.
            resetTabBtn();
            switch (position) {
                case 0:
                    ((TextView) findViewById(R.id.id_text_home)).setTextColor(getResources().getColor(R.color.bg_deep_blue));
                    ((ImageView) findViewById(R.id.id_img_home)).setColorFilter(getResources().getColor(R.color.bg_deep_blue));
                    break;
                case 1:
                    ((TextView) findViewById(R.id.id_text_tools)).setTextColor(getResources().getColor(R.color.bg_deep_blue));
                    ((ImageView) findViewById(R.id.id_img_tools)).setColorFilter(getResources().getColor(R.color.bg_deep_blue));
                    break;
                case 2:
                    ((TextView) findViewById(R.id.id_text_user)).setTextColor(getResources().getColor(R.color.bg_deep_blue));
                    ((ImageView) findViewById(R.id.id_img_user)).setColorFilter(getResources().getColor(R.color.bg_deep_blue));
                    break;
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private void initView() {
        LinearLayout tabBtn1 = (LinearLayout) findViewById(R.id.id_tab_bottom_home);
        LinearLayout tabBtn2 = (LinearLayout) findViewById(R.id.id_tab_bottom_tools);
        LinearLayout tabBtn3 = (LinearLayout) findViewById(R.id.id_tab_bottom_user);
        // The indexes passed here must match the order of the fragments added below.
        tabBtn1.setOnClickListener(new MyOnClickListener(0));
        tabBtn2.setOnClickListener(new MyOnClickListener(1));
        tabBtn3.setOnClickListener(new MyOnClickListener(2));
        HomeFragment tab01 = new HomeFragment();
        ToolsFragment tab02 = new ToolsFragment();
        UserFragment tab03 = new UserFragment();
        mFragments.add(tab01);
        mFragments.add(tab02);
        mFragments.add(tab03);
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }

    }

    /**
     * Turns every tab label and icon white; onPageSelected then recolors the selected tab.
     */
    private void resetTabBtn() {
        ((TextView) findViewById(R.id.id_text_home)).setTextColor(getResources().getColor(R.color.bg_deep_white));
        ((TextView) findViewById(R.id.id_text_tools)).setTextColor(getResources().getColor(R.color.bg_deep_white));
        ((TextView) findViewById(R.id.id_text_user)).setTextColor(getResources().getColor(R.color.bg_deep_white));
        ((ImageView) findViewById(R.id.id_img_home)).setColorFilter(getResources().getColor(R.color.bg_deep_white));
        ((ImageView) findViewById(R.id.id_img_tools)).setColorFilter(getResources().getColor(R.color.bg_deep_white));
        ((ImageView) findViewById(R.id.id_img_user)).setColorFilter(getResources().getColor(R.color.bg_deep_white));
    }

    /**
     * Passed as the callback to PermissionUtil.requestPermissionsResult; only request codes 1 to 4
     * produce a toast and every other code is ignored.
     */
    public PermissionUtil.PermissionGrant mPermissionGrant = new PermissionUtil.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 1:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CAMERA",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("test", "requestCode = " + requestCode);

        // Each fragment receives every result whatever its request code, so each fragment must
        // check the code itself.
        for (Fragment mFragment : mFragments) {
            if (mFragment != null) {
                mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        PermissionUtil.requestPermissionsResult(MainActivity.this, requestCode, permissions,
                grantResults, mPermissionGrant);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                      广告相关
    ///////////////////////////////////////////////////////////////////////////

    private final int mInterstitialAdSpaceTime = 1000 * 60 * 3;
    /**
     * Null until addInterstitialAd runs in onCreate; showInterstitialAd checks for null before
     * use.
     */
    private InterstitialAd mInterstitialAd; // 全屏图片广告

    // 显示全屏广告，默认间隔时长为三分钟
    private boolean showInterstitialAd() {

        MyLog.e("show ad" + System.currentTimeMillis() + "," + MyUtil.nextInterstitialAdTime);
        // 如果未到下一次广告显示时间，则不进行显示广告
        if (System.currentTimeMillis() < MyUtil.nextInterstitialAdTime) {
            return false;
        }
        // If the ad is not loaded yet, the gate is left unchanged, so the next onResume tries
        // again. For example, a resume one second past the gate with the ad still loading returns
        // false and does not push the gate back.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            // 设置下一广告显示时间为 当前时长加上 广告间隔
            MyUtil.nextInterstitialAdTime = System.currentTimeMillis() + mInterstitialAdSpaceTime;

            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    private void loadInterstitialAd() {
        // A fresh default request is built on every call, both for the first load and for the
        // reload after each close.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Only call this after addInterstitialAd has created mInterstitialAd.
        mInterstitialAd.loadAd(adRequest);
    }

    // 添加全屏广告
    private void addInterstitialAd() {
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        loadInterstitialAd();
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() { // 广告关闭时调用
                // The three-minute wait restarts from the close time. For example, an ad shown at
                // t and closed at t+20s moves the gate to t+200s. A new ad is then loaded so one
                // is ready for the next show.
                MyUtil.nextInterstitialAdTime = System.currentTimeMillis() + mInterstitialAdSpaceTime;
                loadInterstitialAd();
            }

            // A failed load is not retried here, so showInterstitialAd keeps returning false until
            // loadInterstitialAd is called again.
            public void onAdFailedToLoad(int errorCode) {
            }

            public void onAdLeftApplication() { // ad点击时调用
            }

            public void onAdLoaded() { // ad渲染完成后调用
            }

            public void onAdOpened() { // ad渲染完成后覆盖当前界面时调用
            }
        });
    }
}

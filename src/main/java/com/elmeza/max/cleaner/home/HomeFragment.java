/*
 * Builds the home screen around a circular RAM gauge updated by BoostUtil, plus entry points for
 * junk cleaning, storage analysis, boosting, Wi-Fi and virus scanning. BoostUtil starts refreshing
 * when the view is built and is stopped in onDestroy. The boost button stops refreshing, restarts
 * the gauge animation and starts the boost thread. Storage analysis needs the external storage
 * write permission. The screen opens either directly, or from onRequestPermissionsResult once the
 * permission is granted.
 */
package com.elmeza.max.cleaner.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.scan.ScanVirusActivity;
import com.elmeza.max.cleaner.home.boost.BoostUtil;
import com.elmeza.max.cleaner.home.boost.CircleProgressView;
import com.elmeza.max.cleaner.home.junkcleaner.JunkCleanActivity;
import com.elmeza.max.cleaner.home.wifiscan.WifiActivity;
import com.elmeza.max.cleaner.main.BaseFragment;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.tools.spaceanalysis.SpaceAnalysisActivity;

public class HomeFragment extends BaseFragment {

    private BoostUtil boostUtil;
    private CircleProgressView circleProgressView;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        circleProgressView = view.findViewById(R.id.boost_progress_view);
        TextView ram = view.findViewById(R.id.boost_ram_used);
        circleProgressView.SetProgressText(ram);
        TextView ramNumber = view.findViewById(R.id.home_fragment_boost_ram);
        boostUtil = new BoostUtil(getContext(), circleProgressView, ramNumber);
        // Refreshing starts as soon as the views exist, and onDestroy calls stop() to end it.
        boostUtil.startRefreshThread();

        LinearLayout button1 = view.findViewById(R.id.home_fragment_button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), JunkCleanActivity.class);
                MyUtil.activityStart(getContext(), intent);
            }
        });

        LinearLayout button2 = view.findViewById(R.id.home_fragment_button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the system dialog is shown and its answer arrives in
                // onRequestPermissionsResult under GET_EXTERNAL_PERMISSION.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GET_EXTERNAL_PERMISSION);
                } else {
                    gotoSpaceScan();
                }
            }
        });

        LinearLayout button3 = view.findViewById(R.id.home_fragment_button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while boostUtil.isFresh() is true.
                if (boostUtil.isFresh()) {
                    return;
                }
                boostUtil.stopFresh();
                // The gauge drops to 0 and then moves to one past its old value. For example, a
                // gauge at 65 goes to 0 and then to 66 before the boost thread starts.
                int i = circleProgressView.getProgress();
                circleProgressView.progressTo(0);
                i = i + 1;
                circleProgressView.progressTo(i);
                boostUtil.startBoostThread();
            }
        });

        LinearLayout button4 = view.findViewById(R.id.home_fragment_button4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WifiActivity.class);
                MyUtil.activityStart(getContext(), intent);
            }
        });
        // Returning false leaves the event unconsumed, so the click listener above still fires.
        button4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ImageView scan = view.findViewById(R.id.center_button);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ScanVirusActivity.class);
                MyUtil.activityStart(getContext(), intent);
            }
        });
    }

    private void gotoSpaceScan() {
        Intent intent = new Intent(getContext(), SpaceAnalysisActivity.class);
        MyUtil.activityStart(getContext(), intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GET_EXTERNAL_PERMISSION) {
            // An empty result, which happens when the request is cancelled, counts as a denial and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoSpaceScan();
            } else {
                Toast.makeText(getContext(), "You denied the permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // boostUtil is null if initView never ran, so stop() is called only when it exists.
        if (boostUtil != null) {
            boostUtil.stop();
        }
        super.onDestroy();
    }

    /**
     * Request code that ties the permission answer to the storage analysis button.
     */
    private static final int GET_EXTERNAL_PERMISSION = 111;
}

/*
 * Builds a device information screen from rows: onCreate wires the back button, passes the rows
 * from getData to a GeneralAdapter, then creates the BoostUtil and reads total RAM once. Sections
 * list brand, model, RAM, storage, resolution, CPU and battery values. One custom row inflates a
 * status panel with storage and RAM percent circles, a clean button and a boost button. Boost runs
 * BoostUtil.boost on a worker thread and posts its result back through the Handler. boostFinish is
 * the shared flag that blocks a second boost until the first one's result has been applied.
 */
package com.elmeza.max.cleaner.tools;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.boost.BoostUtil;
import com.elmeza.max.cleaner.home.junkcleaner.JunkCleanActivity;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.Global;
import com.elmeza.max.cleaner.max.util.DeviceInfoUtil;
import com.elmeza.max.cleaner.max.util.EmailUtil;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;
import com.elmeza.max.cleaner.max.view.PercentCircle;
import com.elneren.lib.generallistview.GeneralAdapter;
import com.elneren.lib.generallistview.GeneralInterface;
import com.elneren.lib.generallistview.GeneralRecord;
import com.elneren.lib.generallistview.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoActivity extends BaseActivity {
    private List<GeneralRecord> mList;
    private ListView mListView;
    private GeneralAdapter mAdapter;
    /**
     * Total memory read once at the end of onCreate; while it is 0, getRamPercent falls back to
     * its default.
     */
    private long totalRam = 0;
    private BoostUtil boostUtil;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here may
     * touch views and show toasts.
     */
    private Handler handler = new Handler();
    /**
     * True when no boost is running; the boost button clears it, and only the posted result
     * runnable sets it back.
     */
    private boolean boostFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity_device_info);

        TextView titleTV = (TextView) findViewById(R.id.text_title);
        titleTV.setText(getResources().getString(R.string.title_device_info));

        LinearLayout backLL = (LinearLayout) findViewById(R.id.button_back);
        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.activityFinish(DeviceInfoActivity.this);
            }
        });

        // The custom status row reads boostUtil and totalRam only when its view is built during
        // list layout, which comes after the two assignments below.
        mList = getData();
        mListView = (ListView) findViewById(R.id.device_info_lv);
        mAdapter = new GeneralAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        boostUtil = new BoostUtil(this);
        totalRam = boostUtil.getTotalMem();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
            // mList is the same list handed to the adapter, so the clicked position indexes the
            // record that was drawn.
            GeneralRecord item = mList.get(position);
            if (item != null) {
                // Dispatch is by title string resource; a row whose title matches no case does
                // nothing.
                switch (item.getTitle()) {
                    case R.string.app_rate_us_on:
                        MyUtil.rateApp(DeviceInfoActivity.this);
                        break;
                    case R.string.app_like_us_on:
                        startActivity(Global.FacebookIntent);
                        break;
                    case R.string.app_email_us:
                        EmailUtil.sendSuggestion(DeviceInfoActivity.this);
                        break;
                }
            }
        }
    };

    private List<GeneralRecord> getData() {
        // The one util instance is captured by the custom row, so storage figures are read again
        // whenever that row's view is built.
        final DeviceInfoUtil util = new DeviceInfoUtil(this);

        List<GeneralRecord> list = new ArrayList<>();

        list.add(new GeneralRecord(ListItemType.TYPE_0));
        list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.device_basic_info, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_2).setTitle(R.string.device_brand).setDescString(Build.BRAND));
        list.add(new GeneralRecord(ListItemType.TYPE_2).setTitle(R.string.device_model).setDescString(Build.MODEL));
        list.add(new GeneralRecord(ListItemType.TYPE_2).setTitle(R.string.boost_ram).setDescString(util.getBasicInfoRam()));
        list.add(new GeneralRecord(ListItemType.TYPE_2).setTitle(R.string.device_storage).setDescString(util.getStorageTotal()));
        list.add(new GeneralRecord(ListItemType.TYPE_2).setTitle(R.string.device_resolution).setDescString(getResolution()));

        list.add(new GeneralRecord(ListItemType.TYPE_0));
        list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.device_status, 0, 0, false, null));
        // This row supplies its own view through setView instead of a built-in row layout.
        list.add(new GeneralRecord(ListItemType.TYPE_SELF, new GeneralInterface() {
            @Override
            public View setView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                View view = null;
                // Any failure while inflating or binding is printed, and the method returns
                // whatever view exists at that point, possibly null.
                try {
                    view = layoutInflater.inflate(R.layout.tools_di_status_info, viewGroup, false);

                    PercentCircle storagePC = (PercentCircle) view.findViewById(R.id.di_status_info_storage_percent);
                    storagePC.setTargetPercent(util.getStoragePercent(), 0);
                    TextView storageTV = (TextView) view.findViewById(R.id.di_status_info_storage);
                    storageTV.setText(String.format("%s/%s", util.getStorageUsed(), util.getStorageTotal()));
                    Button cleanBtn = (Button) view.findViewById(R.id.di_status_info_clean);
                    cleanBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DeviceInfoActivity.this, JunkCleanActivity.class);
                            MyUtil.activityStart(DeviceInfoActivity.this, intent);
                            // Finishing after the start means back from the junk cleaner does not
                            // return to this screen.
                            MyUtil.activityFinish(DeviceInfoActivity.this);
                        }
                    });

                    final PercentCircle ramPC = (PercentCircle) view.findViewById(R.id.di_status_info_ram_percent);
                    ramPC.setTargetPercent(getRamPercent(), 0);
                    final TextView ramTV = (TextView) view.findViewById(R.id.di_status_info_ram);
                    ramTV.setText(String.format("%s/%s", getRamUsed(), getRamTotal()));

                    Button boostBtn = (Button) view.findViewById(R.id.di_status_info_boost);
                    boostBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Ignores taps while a boost is still in progress, so only one worker
                            // thread runs at a time.
                            if (!boostFinish) {
                                return;
                            }
                            // Drops the RAM circle to 0 so the later refresh visibly animates to
                            // the new usage.
                            ramPC.setTargetPercent(0, 0);
                            boostFinish = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The freed amount is clamped at 0 so the toast never
                                        // shows a negative size.
                                        long freeMem = boostUtil.boost();
                                        if (freeMem < 0) {
                                            freeMem = 0;
                                        }
                                        final String freeMemText = SizeUtil.makeSizeToString(freeMem);
                                        // Views and toasts must be updated on the main thread, so
                                        // the result is posted there; RAM figures are re-read
                                        // after the boost.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(DeviceInfoActivity.this, Html.fromHtml(String.format(getResources().getString(R.string.boost_free_memory), freeMemText)), Toast.LENGTH_SHORT).show();
                                                ramPC.setTargetPercent(getRamPercent(), 0);
                                                ramTV.setText(String.format("%s/%s", getRamUsed(), getRamTotal()));
                                                boostFinish = true;
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return view;
            }
        }));

        list.add(new GeneralRecord(ListItemType.TYPE_0));
        list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.device_cpu, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_7).setTitle(R.string.device_cpu_model).setDescString(util.getCpuModel()));
        // The core count is inserted into the device_cores format string.
        list.add(new GeneralRecord(ListItemType.TYPE_2).setTitle(R.string.device_cpu_cores).setDescString(String.format(getResources().getString(R.string.device_cores), util.getCpuCount())));
        list.add(new GeneralRecord(ListItemType.TYPE_2).setTitle(R.string.device_cpu_clock_range).setDescString(util.getCpuClockRange()));

        list.add(new GeneralRecord(ListItemType.TYPE_0));
        list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.device_battery, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_2).setTitle(R.string.device_battery_level).setDescString(util.getBatteryUsage()));
        list.add(new GeneralRecord(ListItemType.TYPE_2).setTitle(R.string.device_battery_temperature).setDescString(util.getBatteryTemperature()));

        list.add(new GeneralRecord(ListItemType.TYPE_LINE2));
        return list;
    }

    /**
     * Prints y before x; for example, a point with x=1080 and y=1920 gives "1920x1080".
     */
    private String getResolution() {
        Point point = MyUtil.getDisplayMetrics(this);
        return String.format("%sx%s", point.y, point.x);
    }

    /**
     * Share of total RAM in use, rounded to a whole percent. For example, total 4,000,000,000 and
     * available 1,000,000,000 give 3e9 / 4e9 * 100 = 75. If either value is not positive, it
     * returns 45.
     */
    private float getRamPercent() {
        float percent = 45;
        if (boostUtil.getAvailMem() > 0 && totalRam > 0) {
            percent = Math.round((totalRam - boostUtil.getAvailMem()) / (float) totalRam * 100);
        }
        return percent;
    }

    /**
     * Formats the total byte count as a readable size for this context.
     */
    private String getRamTotal() {
        return Formatter.formatFileSize(this, totalRam);
    }

    /**
     * Used memory is total minus the available memory read on this call, so it reflects the latest
     * boost.
     */
    private String getRamUsed() {
        return Formatter.formatFileSize(this, totalRam - boostUtil.getAvailMem());
    }
}

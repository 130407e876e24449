/*
 * Shows the devices on the current Wi-Fi network and measures its download speed, and leaves at
 * once when the phone is not on Wi-Fi. onCreate fills the header and puts the local device first
 * in mDeviceList, then starts the LAN scan, whose callback adds each reported device. When the
 * scan ends, the callback posts TEXT with the device count and starts DownloadImage. DownloadImage
 * downloads the test URLs while the bandwidth sampler runs, then posts DONE with the formatted
 * speed. MyHandler applies TEXT, DONE and NOWIFI to the views on the main thread, and NOWIFI
 * closes the screen after a lost connection.
 */
package com.elmeza.max.cleaner.home.wifiscan;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.wifiscan.lib.devicescan.DeviceScanManager;
import com.elmeza.max.cleaner.home.wifiscan.lib.devicescan.DeviceScanResult;
import com.elmeza.max.cleaner.home.wifiscan.lib.devicescan.IP_MAC;
import com.elmeza.max.cleaner.home.wifiscan.lib.devicescan.Manufacture;
import com.elmeza.max.cleaner.home.wifiscan.lib.devicescan.NetworkUtil;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.Global;
import com.elmeza.max.cleaner.max.animation.ResizeAnimation;
import com.elmeza.max.cleaner.max.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiActivity extends BaseActivity {
	/**
	 * Message codes for MyHandler: TEXT carries the device count after the scan, DONE carries the
	 * speed string after the test, NOWIFI reports that Wi-Fi was lost.
	 */
	private static final int TEXT = 1;
	private static final int DONE = 2;
	private static final int NOWIFI = 3;
	private LinearLayout wifiMenu;
	private ImageView scanImage;
	private ImageView wifiImage;
	private ImageView imageDevice;
	private TextView textWifiDevice;
	private TextView mTextNum;
	private DeviceScanManager manager;
	private List<IP_MAC> mDeviceList;
	private FrameLayout mFrameLayoutDown;
	private ListView mListView;
	private MyHandler mHandler;
	private Animation mAlphaAnimation = null;
	private RelativeLayout scanWifi;
	private LinearLayout imageOut;
	private TextView wifiSSID;
	private DownloadImage downloadImage;
	private LinearLayout wifiTotal;
	private TextView wifiName;
	private TextView devicesNum;
	/**
	 * Overwritten in onPostExecute with the WifiUtil.makeSpeed result and then sent on in the DONE
	 * bundle.
	 */
	private String mSpeed = "0Mbps";
	private ConnectionClassManager mConnectionClassManager;
	private DeviceBandwidthSampler mDeviceBandwidthSampler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no Wi-Fi there is no LAN to scan, so the activity finishes before setContentView,
		// and the return skips creating the scan and the task; onDestroy still runs and finds
		// manager null.
		if (!NetUtil.isNetworkConnectedByWifi(WifiActivity.this)) {
			Toast.makeText(WifiActivity.this, getResources().getString(R.string.wifi_no_available), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.tools_wifi_activity);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_wifi_security));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The running speed test is cancelled before finishing so it does not post
				// messages to a closing screen.
				finishAll();
				finish();
			}
		});
		Manufacture.getInstance().init(getApplicationContext());
		mDeviceList = new ArrayList<>();
		manager = new DeviceScanManager();
		String myLocalIP = NetworkUtil.getLocalIp();
		// The local device goes in before any scan result, so it is always index 0, and
		// WifiAdapter gives that row the "self" icon.
		String myLocalMAC = NetworkUtil.getMac().toUpperCase();
		IP_MAC myDevice = new IP_MAC(myLocalIP, myLocalMAC);
		myDevice.mManufacture = Build.MANUFACTURER + " (" + getResources().getString(R.string.wifi_my_device) + ")";
		mDeviceList.add(myDevice);
		mHandler = new MyHandler();
		wifiMenu = (LinearLayout) findViewById(R.id.wifi_menu);
		scanImage = (ImageView) findViewById(R.id.wifi_loading);
		wifiImage = (ImageView) findViewById(R.id.wifi_icon);
		imageDevice = (ImageView) findViewById(R.id.wifi_device);
		mTextNum = (TextView) findViewById(R.id.wifi_speed_num);
		mFrameLayoutDown = (FrameLayout) findViewById(R.id.frame_wifi);
		mListView = (ListView) findViewById(R.id.listview_wifi);
		scanWifi = (RelativeLayout) findViewById(R.id.wifi_text);
		imageOut = (LinearLayout) findViewById(R.id.wifi_out);
		wifiSSID = (TextView) findViewById(R.id.text_wifi_name);
		textWifiDevice = (TextView) findViewById(R.id.text_wifi_device);
		wifiTotal = (LinearLayout) findViewById(R.id.wifi_total);
		devicesNum = (TextView) findViewById(R.id.devices_num);
		wifiName = (TextView) findViewById(R.id.wifi_name);
		// Fades from opaque to transparent over 1 s and repeats forever; it pulses the device icon
		// during the scan and the speed icon after TEXT.
		mAlphaAnimation = new AlphaAnimation(1, 0);
		mAlphaAnimation.setDuration(1000);
		mAlphaAnimation.setRepeatCount(Animation.INFINITE);
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.row_wifi);
		scanImage.startAnimation(rotateAnimation);
		imageDevice.startAnimation(mAlphaAnimation);
		Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.anim_btn_scan_out);
		imageOut.startAnimation(animationOut);
		WifiManager wifiManager = (WifiManager) WifiActivity.this.getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Only with a BSSID present is the network name written; otherwise both name views keep
		// their layout text.
		if (wifiInfo != null && wifiInfo.getBSSID() != null) {
			String wifiName = wifiInfo.getSSID();
			// getSSID wraps UTF-8 names in double quotes, so a 6-char quoted Home gives
			// substring(1, 5) = Home; the length check leaves a bare pair of quotes unchanged.
			if (wifiName.startsWith("\"") && wifiName.endsWith("\"") && wifiName.length() > 2) {
				wifiName = wifiName.substring(1, wifiName.length() - 1);
			}
			wifiSSID.setText(wifiName);
			this.wifiName.setText(wifiName);
		}
		mConnectionClassManager = ConnectionClassManager.getInstance();
		mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
		manager.startScan(getApplicationContext(), new DeviceScanResult() {
			@Override
			public void deviceScanResult(final IP_MAC ip_mac) {
				// contains compares with IP_MAC.equals, so whether a repeated report is dropped
				// depends on that comparison.
				if (!mDeviceList.contains(ip_mac))
					mDeviceList.add(ip_mac);
			}

			@Override
			public void deviceScanFinish() {
				// The scan manager is left running for 10 s after the finish callback and then
				// stopped from the timer thread; the null check covers manager being unset by
				// then.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (manager != null) {
							manager.stopScan();
						}
					}
				}, 10000);
				// The speed test starts only after the device scan ends. The task is kept so
				// finishAll can cancel it.
				downloadImage = new DownloadImage();
				downloadImage.execute(Global.URL_TEST);
				Message message = Message.obtain();
				message.what = TEXT;
				Bundle bundle = new Bundle();
				// The count includes the local device added in onCreate, so a network with nothing
				// else found still reports 1.
				bundle.putInt("num", mDeviceList.size());
				message.setData(bundle);
				// mHandler was created on the main thread in onCreate, so the message reaches the
				// views on the UI thread whatever thread delivers this callback.
				mHandler.sendMessage(message);
			}
		});
	}

	@Override
	public void onDestroy() {
		finishAll();
		if (manager != null) {
			manager.stopScan();
		}
		super.onDestroy();
	}

	/**
	 * cancel(true) interrupts the running download. The catch also covers downloadImage still
	 * being null when the scan has not finished or onCreate returned early.
	 */
	private void finishAll() {
		try {
			downloadImage.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TEXT:
					// The scan pulse stops and the same fade moves to the speed icon, showing that
					// the speed test is now running.
					imageDevice.clearAnimation();
					imageDevice.setVisibility(View.GONE);
					Bundle bundle = msg.getData();
					// A count of 5 shows as "5 ", and in the localized sentence the 5 is wrapped
					// in a red font tag that Html.fromHtml renders.
					textWifiDevice.setText(bundle.getInt("num") + " ");
					devicesNum.setText(Html.fromHtml(String.format(getResources().getString(R.string.wifi_network_devices),
							"<font color=#ff0000>" + bundle.getInt("num") + "</font> ")));
					textWifiDevice.setVisibility(View.VISIBLE);
					ImageView imageSpeed = (ImageView) findViewById(R.id.wifi_speed);
					imageSpeed.startAnimation(mAlphaAnimation);
					break;
				case DONE:
					wifiSSID.setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(WifiActivity.this, R.anim.anim_downtotop);
					mFrameLayoutDown.startAnimation(animation);
					mFrameLayoutDown.setVisibility(View.VISIBLE);
					ResizeAnimation resizeAnimation = new ResizeAnimation(scanWifi);
					resizeAnimation.setDuration(800);
					resizeAnimation.setParams(0);
					scanWifi.startAnimation(resizeAnimation);
					wifiTotal.setVisibility(View.VISIBLE);
					scanImage.clearAnimation();
					imageOut.clearAnimation();
					imageOut.setVisibility(View.GONE);
					scanImage.setVisibility(View.GONE);
					wifiMenu.setVisibility(View.GONE);
					wifiImage.setVisibility(View.GONE);
					Bundle data = msg.getData();
					mTextNum.setText(data.getString("speed"));
					// The adapter gets a copy because the scan may still add devices for up to 10
					// s, and changing the adapter's list without notifyDataSetChanged would leave
					// the ListView out of step.
					List<IP_MAC> listClone = new ArrayList<>(mDeviceList);
					WifiAdapter adapter = new WifiAdapter(getBaseContext(), listClone);
					mListView.setAdapter(adapter);
					break;
				case NOWIFI:
					Toast.makeText(WifiActivity.this, getResources().getString(R.string.wifi_no_available), Toast.LENGTH_LONG).show();
					// The delay lets the long toast show before the screen closes; every NOWIFI
					// message schedules its own finish.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							finish();
						}
					}, 2000);
					break;
			}
		}
	}

	/**
	 * onPreExecute starts bandwidth sampling, doInBackground downloads each URL, onPostExecute
	 * stops sampling and reads the measured rate, and onCancelled stops sampling on cancel.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Without Wi-Fi only NOWIFI is posted and sampling is not started, but doInBackground
			// still runs afterwards.
			if (!NetUtil.isNetworkConnectedByWifi(WifiActivity.this)) {
				Message message = Message.obtain();
				message.what = NOWIFI;
				mHandler.sendMessage(message);
			} else {
				mDeviceBandwidthSampler.startSampling();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// execute is passed Global.URL_TEST, so params is that array. A failed download is
			// logged, and the loop moves on to the next URL.
			for (int i = 0; i < Global.URL_TEST.length; i++) {
				try {
					WifiUtil.download(params[i]);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Checked after every download, so a connection lost mid-test posts NOWIFI,
					// once for each remaining URL.
					if (!NetUtil.isNetworkConnectedByWifi(WifiActivity.this)) {
						Message message = Message.obtain();
						message.what = NOWIFI;
						mHandler.sendMessage(message);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mDeviceBandwidthSampler.stopSampling();
			// Average download rate in kbit/s over the sampled period; makeSpeed turns 2560 into
			// "2.56 Mbps".
			double bandwidth = mConnectionClassManager.getDownloadKBitsPerSecond();
			mSpeed = WifiUtil.makeSpeed(bandwidth);
			Message message = Message.obtain();
			message.what = DONE;
			Bundle bundle = new Bundle();
			bundle.putString("speed", mSpeed);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the sampling it started is stopped here.
			mDeviceBandwidthSampler.stopSampling();
		}
	}
}

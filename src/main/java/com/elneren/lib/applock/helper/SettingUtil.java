package com.elneren.lib.applock.helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;

import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.view.PermissionView;

/**
 * The class tool-class for related setting permissions
 */
public class SettingUtil {

	/**
	 * the class name
	 */
	private static final String TAG = "SettingUtil";

	/**
	 * The constants of the device brand
	 */
	public static final int DEVICES_OTHER = 0; // others Android device
	public static final int DEVICES_SAMSUNG = 1; // samsung Android device

	/**
	 * the members for showpermissionitem
	 */
	private Context mContext;
	private WindowManager mWindowManager;
	private PermissionView mPermissionView;
	private Handler mHandler;
	private static AppOpsManager.OnOpChangedListener mOnOpChangedListener;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            {@link Context}
	 */
	public SettingUtil(Context context) {
		mContext = context;
	}

	/**
	 * Below API 21 usage access is treated as granted.
	 */
	public boolean isOpenPackageUsage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AppOpsManager appOpsManager = (AppOpsManager) mContext
					.getSystemService(Context.APP_OPS_SERVICE);
			// checkOpNoThrow reports the mode without throwing when the op is unknown.
			int mode = appOpsManager.checkOpNoThrow(
					AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
					mContext.getPackageName());
			return mode == AppOpsManager.MODE_ALLOWED;
		}

		return true;
	}

	public void permitPackageUsage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Intent intent = new Intent(
						Settings.ACTION_USAGE_ACCESS_SETTINGS);
				mContext.startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * the method open target package usage permission
	 * 
	 * @param actClass
	 *            : the activity to start once the permission is granted
	 */
	public void permitPackageUsage(final Class actClass) {
		// Opens the settings screen first, then watches for the user enabling access.
		permitPackageUsage();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				final AppOpsManager appOpsManager = (AppOpsManager) mContext
						.getSystemService(Context.APP_OPS_SERVICE);
				// A watcher left by an earlier call is replaced, so a grant starts the activity once.
				if (mOnOpChangedListener != null) {
					appOpsManager.stopWatchingMode(mOnOpChangedListener);
				}
				appOpsManager.startWatchingMode(
						AppOpsManager.OPSTR_GET_USAGE_STATS,
						mContext.getPackageName(),
						mOnOpChangedListener = new AppOpsManager.OnOpChangedListener() {

							@Override
							public void onOpChanged(String op,
									String packageName) {
								if (isOpenPackageUsage()) {
									// Always true here because the outer block already requires
									// API 19.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										appOpsManager
												.stopWatchingMode(this);
										mOnOpChangedListener = null;
									}

									// Starting an activity from a non-activity Context may need
									// FLAG_ACTIVITY_NEW_TASK.
									Intent in = new Intent(mContext, actClass);
									mContext.startActivity(in);
									
									// Records login after the target activity is launched.
									new SettingShare(mContext).login();
								}

							}
						});

				// Failures anywhere in this block, including the overlay, are swallowed.
				showTips();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * the method pop tips
	 */
	private void showTips() {
		// The application context gives a window manager not tied to an activity.
		Context context = mContext.getApplicationContext();

		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}

		if (mPermissionView == null) {
			mPermissionView = new PermissionView(mContext);
		}

		// Full-screen translucent TYPE_TOAST overlay; it stays until release removes it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_TOAST,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mPermissionView, params);
		// Gives the view a way back to this instance, presumably so it can call release.
		PermissionView.setPermitWindow(this);
	}

	/**
	 * the method release resource
	 */
	public void release() {
		// Only clears the fields if removeView succeeds.
		if (mPermissionView != null && mWindowManager != null) {
			try {
				mWindowManager.removeView(mPermissionView);
				mPermissionView = null;
				mWindowManager = null;
			} catch (Exception e) {

			}
		}

	}

	/**
	 * get brand of your Android device
	 * 
	 * @return int variable : the present constant brand
	 */
	public static int getDevice() {
		// Judges brand from the model prefix "SM-"; substring is clamped for models shorter than 3
		// characters.
		String manufacturer = Build.MODEL;
		int subFlag = 3;
		if (subFlag > manufacturer.length()) {
			subFlag = manufacturer.length();
		}
		if (manufacturer.substring(0, subFlag).equals("SM-")) {
			return DEVICES_SAMSUNG;
		} else {
			return DEVICES_OTHER;
		}
	}

	/**
	 * judge whether there is a front camera
	 * 
	 * @return boolean
	 */
	public static boolean hasFrontCamera() {
		// Uses the deprecated Camera API; stops at the first front-facing camera.
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		boolean hasFrontCamera = false;
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				hasFrontCamera = true;
				break;
			}
		}
		return hasFrontCamera;
	}
}

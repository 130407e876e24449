/*
 * Draws a four-dot PIN pad and handles both PIN creation and PIN login. Key taps go through
 * onClick to pushNum, which fills mDigitalSet with up to four digits and lights one dot per digit.
 * When the set is full, the digits are MD5-hashed and passed to the create listener, the login
 * listener or both, then cleared after a short delay. Layout is done by hand: onMeasure turns
 * mWidthPercent into padding, and onLayout places the dot row and a 3x4 key grid. Views are found
 * by reflection on resource names, and setTheme swaps key and dot images.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.data.AppLockThemeStore;
import com.elneren.lib.applock.helper.HashHelper;
import com.elneren.lib.applock.helper.LogUtil;
import com.elneren.lib.applock.module.AppLockThemeModel;
import com.elneren.lib.applock.theme.ApkTheme;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DigitalPasswordView extends BaseView implements View.OnClickListener {

	/**
	 * Indexed by key slot minus one. Index 9 is never assigned because there is no key 10, and
	 * index 10 is the 0 key.
	 */
	private ImageButton[] mImageButton;
	private ImageView[] mImageView;
	private LinearLayout mDigitalDot;

	/**
	 * Eleven key slots: 1 to 9, an unused tenth slot, and the 0 key as digital_11.
	 */
	private int mNumber = 11;
	/**
	 * PIN length, which is also the number of dot images and the count at which a PIN is complete.
	 */
	private int mDotNumber = 4;
	private ArrayList<Integer> mDigitalSet;
	private int mPaddingWidth, mPaddingHeight;
	private float mWidthPercent = 1.0f;
	private OnDigitalListener mOnDigitalListener;
	private OnDigitalLoginListener mOnDigitalLoginListener;
	/**
	 * Hash of the first PIN in a create sequence, kept until the confirming entry arrives. Null
	 * means the next full PIN is a first entry.
	 */
	private String mDigitalPassword;

	private Handler mHandler;

	public DigitalPasswordView(Context context) {
		super(context);
		initView();
		// Inflation from XML gets onFinishInflate from the inflater, but building in code does
		// not, so it is called here to look up the keys and dots.
		onFinishInflate();
	}

	public DigitalPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ApplockPatternView);
		try {
			// widthPercent is the share of the view used for content. It defaults to 1.0, which
			// means no padding, when it is absent or unreadable.
			mWidthPercent = typedArray.getFloat(R.styleable.ApplockPatternView_widthPercent, 1.0f);
		} catch (Exception e) {
		}
		typedArray.recycle();
		initView();
	}

	public void setInit() {
		mDigitalPassword = null;
		clearDigital();
	}

	protected void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.applock_layout_digital, this, true);
		mImageButton = new ImageButton[mNumber];
		mImageView = new ImageView[mDotNumber];
		mDigitalSet = new ArrayList<Integer>();
		// Any message clears the entered digits; pushNum posts one 100 ms after a PIN completes.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				clearDigital();
			}
		};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		// Padding is the unused share of each side. For example, widthPercent 0.8 on a 1000 px
		// width gives 200 px, split 100 px left and 100 px right. The height uses the same
		// percent.
		mPaddingWidth = (int) (width * (1.0f - mWidthPercent));
		mPaddingHeight = (int) (height * (1.0f - mWidthPercent));
		setPadding(mPaddingWidth / 2, mPaddingHeight / 2, mPaddingWidth / 2, mPaddingHeight / 2);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int viewWidth = getWidth();
		viewWidth -= mPaddingWidth;

		int halfPaddingWidth = mPaddingWidth / 2;
		int halfPaddingHeight = mPaddingHeight / 2;

		int x = halfPaddingWidth;
		int y = halfPaddingHeight;

		int dotHeight = mDigitalDot.getMeasuredHeight();
		int dotWidth = viewWidth;
		mDigitalDot.layout(x, y, x + dotWidth, y + dotHeight);
		y += dotHeight;

		// Key size is 3/11 of the content width, capped at one fifth of the height left under the
		// dots. For example, a 1100 px width with 1000 px left gives min(300, 200) = 200.
		int buttonHigth = getHeight() - dotHeight - mPaddingHeight;
		int childWidth = mImageButton[0].getMeasuredWidth();
		int childHeight = (viewWidth * 3) / 11;
		childHeight = Math.min(childHeight, buttonHigth / 5);
		childWidth = childHeight;
		int childSize = childWidth;
		int xMaring = childWidth / 3;
		int yMaring = childHeight / 3;

		int viewHeight = getHeight();
		// Centres the key block vertically in the space under the dots, clamped to 0 when the keys
		// do not fit.
		int buttonChildVieStartHeight = y + (viewHeight - dotHeight - mPaddingHeight - (childHeight * 4 + yMaring * 3)) / 2;
		if (buttonChildVieStartHeight < 0) {
			buttonChildVieStartHeight = 0;
		}
		// Centres three keys and two gaps: (1100 - (600 + 132)) / 2 = 184 px, added to the left
		// padding.
		x += (viewWidth - (childWidth * 3 + xMaring * 2)) / 2;
		if (x < 0) {
			x = 0;
		}

		// From here on, childWidth and childHeight are the column and row pitch: a key plus a full
		// gap across, and a key plus half a gap down. childSize keeps the key's own size.
		childWidth = xMaring + childWidth;
		childHeight = yMaring / 2 + childHeight;

		// Keys are laid out in a 3-column grid; slot 10 is left empty
		for (int i = 1; i <= mNumber; i++) {
			if (i == 10) {
				continue;
			}
			// i = 11 gives p = 10, which is column 1, row 3, so the 0 key sits in the middle of
			// the bottom row.
			int p = i - 1;
			int column = p % 3;
			int row = p / 3;
			int childX = column * childWidth + x;
			int childY = row * childHeight + buttonChildVieStartHeight;
			mImageButton[p].layout(childX, childY, childX + childSize, childY + childSize);
		}
	}

	@Override
	public void onClick(View view) {
		LogUtil.e("--------", "-----------onClick----------");
		int id = view.getId();
		// Maps view ids to digits. digital_11 is the 0 key, and any other id is ignored.
		if (id == R.id.digital_1) {
			pushNum(1);
		} else if (id == R.id.digital_2) {
			pushNum(2);
		} else if (id == R.id.digital_3) {
			pushNum(3);
		} else if (id == R.id.digital_4) {
			pushNum(4);
		} else if (id == R.id.digital_5) {
			pushNum(5);
		} else if (id == R.id.digital_6) {
			pushNum(6);
		} else if (id == R.id.digital_7) {
			pushNum(7);
		} else if (id == R.id.digital_8) {
			pushNum(8);
		} else if (id == R.id.digital_9) {
			pushNum(9);
		} else if (id == R.id.digital_11) {
			pushNum(0);
		}

	}

	private void clearDigital() {
		int size = mDigitalSet.size();
		for (int i = 0; i < size; i++) {
			mDigitalSet.remove(0);
		}
		refreshDot();
	}

	private void pushNum(int num) {
		int size = mDigitalSet.size();
		// onDigitalAdd fires for every press, including presses that are dropped because the PIN
		// is already full.
		if (mOnDigitalListener != null) {
			mOnDigitalListener.onDigitalAdd(num);
		}
		LogUtil.e("------------", "-----------------" + size);
		if (size < mDotNumber) {
			mDigitalSet.add(num);
			refreshDot();
		}

		LogUtil.e("-----------", "-------" + mDigitalSet);
		// Presses that arrive before the delayed clear find the set still full. They are not
		// added, but the hashing and both listener branches run again.
		if (mDigitalSet.size() >= mDotNumber) {
			// The hash input is the list's toString, for example [1, 2, 3, 4], so a stored
			// password only matches if it was hashed from the same format.
			String digitalPassoword = HashHelper.md5(mDigitalSet.toString());

			if (mOnDigitalListener != null) {
				mOnDigitalListener.onDigitalFinish(digitalPassoword);
			}

			// Create flow: the first full PIN is only stored. The second is compared with it, and
			// either result resets to a first entry.
			if (mDigitalPassword == null) {
				mDigitalPassword = digitalPassoword;
			} else {
				if (digitalPassoword.equals(mDigitalPassword)) {
					if (mOnDigitalListener != null) {
						mOnDigitalListener.onCreateDigitalSuccess(digitalPassoword);
					}
				} else {
					if (mOnDigitalListener != null) {
						Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
						translateAnimation.setInterpolator(new CycleInterpolator(4));
						translateAnimation.setDuration(200);
						mDigitalDot.startAnimation(translateAnimation);
						mOnDigitalListener.onCreateDigitalError();
					}
				}
				mDigitalPassword = null;
			}

			// Login flow, separate from the create flow above: the hash is checked against the
			// saved password, and a match marks the user as logged in through SettingShare.
			if (mOnDigitalLoginListener != null) {
				SettingShare settingShare = new SettingShare(getContext());
				String oldPassword = settingShare.getString(SettingShare.KEY_PASSOWRD);
				if (oldPassword.equals(digitalPassoword)) {
					settingShare.login();
					mOnDigitalLoginListener.onLoginSuccess();
				} else {
					Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
					translateAnimation.setInterpolator(new CycleInterpolator(4));
					translateAnimation.setDuration(200);
					mDigitalDot.startAnimation(translateAnimation);

					mOnDigitalLoginListener.onLoginError();
				}
			}
			mHandler.sendEmptyMessageDelayed(0, 100);
		}

	}

	public void clearOneNumber() {
		popNum();
	}

	private void popNum() {
		int size = mDigitalSet.size();
		if (size > 0) {
			mDigitalSet.remove(size - 1);
			refreshDot();
		}
	}

	private void refreshDot() {
		// Lights the first n dots and dims the rest; for example, two digits enable dots 0 and 1.
		int dotCount = Math.min(mDigitalSet.size(), mDotNumber);
		for (int i = 0; i < mDotNumber; i++) {
			if (i < dotCount) {
				mImageView[i].setEnabled(true);
			} else {
				mImageView[i].setEnabled(false);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Key ids are looked up by name, digital_1 to digital_11. Any failure is swallowed by the
		// empty catch, which can leave that slot null or without a click listener.
		for (int i = 0; i < mNumber; i++) {
			int p = i + 1;
			if (p == 10) {
				continue;
			}
			try {
				Field id = R.id.class.getField("digital_" + (p));
				int resId = id.getInt(null);
				mImageButton[i] = (ImageButton) findViewById(resId);
				mImageButton[i].setOnClickListener(this);
			} catch (Exception e) {
			}
		}

		mDigitalDot = (LinearLayout) findViewById(R.id.digital_dot);
		for (int i = 0; i < mDotNumber; i++) {
			int p = i + 1;
			try {
				Field id = R.id.class.getField("digital_dot_" + p);
				int resId = id.getInt(null);
				mImageView[i] = (ImageView) findViewById(resId);
				mImageView[i].setEnabled(false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * localTheme forces the built-in theme0. Otherwise an active ApkTheme uses the saved APK theme
	 * name, or else the saved theme's key is used. Any exception falls back to theme0.
	 */
	public void initTheme(boolean localTheme) {
		SettingShare settingShare = new SettingShare(getContext());
		AppLockThemeModel data = settingShare.getTheme();
		if (localTheme == true) {
			setTheme("theme0");
		} else {
			ApkTheme apkTheme = new ApkTheme(getContext());
			try {
				if (apkTheme.isUseApkTheme()) {
					String themeName = settingShare.getApkTheme();
					setTheme(themeName);
				} else {
					String themeName = data.mKey;
					setTheme(themeName);
				}
			} catch (Exception e) {
				setTheme("theme0");
			}
		}
	}

	/**
	 * Same resource lookup as the built-in branch of setTheme, without the ApkTheme path. A null
	 * or unknown name falls back to theme0.
	 */
	public void setLocalTheme(String theme) {
		AppLockThemeModel data = null;
		if (theme != null && AppLockThemeStore.mTheme.containsKey(theme)) {
			data = AppLockThemeStore.mTheme.get(theme);
		} else {
			data = AppLockThemeStore.mTheme.get("theme0");
		}
		String themeName = data.mKey;

		for (int i = 0; i < mDotNumber; i++) {
			try {
				Field id = R.drawable.class.getField("applock_selector_digital_" + themeName + "_dot");
				int resId = id.getInt(null);
				mImageView[i].setImageResource(resId);
			} catch (Exception e) {
				LogUtil.e("-------------", "-----" + e.getMessage());
			}
		}

		for (int i = 0; i < mNumber; i++) {
			int p = i + 1;
			if (p == 10) {
				continue;
			}
			try {
				Field id = R.drawable.class.getField("applock_selector_digital_" + themeName + "_" + p);
				int resId = id.getInt(null);
				mImageButton[i].setImageResource(resId);
			} catch (Exception e) {
				LogUtil.e("-------------", "-----" + e.getMessage());
			}
		}
	}

	public void setTheme(String theme) {
		// Names that do not start with "theme" take their images from the ApkTheme; names that do
		// start with it use the built-in drawables.
		String prefix = theme.substring(0, "theme".length());
		if (!prefix.equals(("theme"))) {
			ApkTheme apkTheme = new ApkTheme(getContext());
			for (int i = 0; i < mDotNumber; i++) {
				mImageView[i].setImageDrawable(apkTheme.getDotDrawable());
			}
			for (int i = 0; i < mNumber; i++) {
				int p = i + 1;
				if (p == 10) {
					continue;
				}
				int num = p;
				// Slot 11 is the 0 key, so the ApkTheme is asked for digit 0.
				if (p == 11) {
					num = 0;
				}
				LogUtil.e("----------", "-------------" + mImageButton[i]);
				mImageButton[i].setImageDrawable(apkTheme.getDigitDrawable(num));
			}
		} else {
			AppLockThemeModel data = null;
			if (theme != null && AppLockThemeStore.mTheme.containsKey(theme)) {
				data = AppLockThemeStore.mTheme.get(theme);
			} else {
				data = AppLockThemeStore.mTheme.get("theme0");
			}
			String themeName = data.mKey;
			for (int i = 0; i < mDotNumber; i++) {
				try {
					// Resource names are built from the theme key, such as
					// applock_selector_digital_<key>_dot and
					// applock_selector_digital_<key>_<slot>. A missing drawable is logged and that
					// image is left unchanged.
					Field id = R.drawable.class.getField("applock_selector_digital_" + themeName + "_dot");
					int resId = id.getInt(null);
					mImageView[i].setImageResource(resId);
				} catch (Exception e) {
					LogUtil.e("-------------", "-----" + e.getMessage());
				}
			}

			for (int i = 0; i < mNumber; i++) {
				int p = i + 1;
				if (p == 10) {
					continue;
				}
				try {
					Field id = R.drawable.class.getField("applock_selector_digital_" + themeName + "_" + p);
					int resId = id.getInt(null);
					mImageButton[i].setImageResource(resId);
				} catch (Exception e) {
					LogUtil.e("-------------", "-----" + e.getMessage());
				}
			}
		}
	}

	public void setOnDigitalListener(OnDigitalListener listener) {
		this.mOnDigitalListener = listener;
	}

	public void setOnDigitalLoginListener(OnDigitalLoginListener listener) {
		this.mOnDigitalLoginListener = listener;
	}

	public interface OnDigitalListener {

		void onCreateDigitalSuccess(String data);

		void onCreateDigitalError();

		void onDigitalFinish(String data);

		void onDigitalAdd(int num);
	}

	public interface OnDigitalLoginListener {
		public void onLoginSuccess();

		public void onLoginError();
	}

}

/*
 * Shows one AppRecord's details in a dialog with no title bar: icon, name, size, version, install
 * status, package name and file path, each filled through a format string resource. All views are
 * bound in onCreate, which runs when the dialog is first shown, using the record passed to the
 * constructor. The close control only dismisses the dialog.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.PicUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

public class ManagerInfoDialog extends Dialog {
	private Context mContext;
	private ImageView mIcon = null;
	private TextView mName = null;
	private TextView mSize = null;
	private TextView mVersion = null;
	private TextView mStatus = null;
	private TextView mPname = null;
	private TextView mPath = null;
	private LinearLayout mOk = null;
	private AppRecord mRecord;
	public ManagerInfoDialog(Context context, AppRecord record) {
		super(context);
		mContext = context;
		mRecord = record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or the no-title request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_am_manager_info_dialog);

		mIcon = (ImageView) findViewById(R.id.am_manager_info_dialog_icon);
		mName = (TextView) findViewById(R.id.am_manager_info_dialog_name);
		mSize = (TextView) findViewById(R.id.am_manager_info_dialog_size);
		mVersion = (TextView) findViewById(R.id.am_manager_info_dialog_version);
		mStatus = (TextView) findViewById(R.id.am_manager_info_dialog_status);
		mPname = (TextView) findViewById(R.id.am_manager_info_dialog_pname);
		mPath = (TextView) findViewById(R.id.am_manager_info_dialog_path);
		mOk = (LinearLayout) findViewById(R.id.am_manager_info_dialog_cancel);

		// Same icon lookup as the list rows: null bytes or a decode exception both end with the
		// default icon.
		byte[] iconByte = RecordDatabase.getInstance().iconDatabase.getIconByPkgName(mRecord.getPackageName());
		
		try {
			if (iconByte == null) {
				mIcon.setImageResource(R.mipmap.default_app_icon);
			} else {
				mIcon.setImageDrawable(PicUtil.byteArrayToDrawable(iconByte));
			}
		} catch (Exception e) {
			mIcon.setImageResource(R.mipmap.default_app_icon);
		}
		
		mName.setText(mRecord.getAppName());
		mSize.setText(String.format(mContext.getResources().getString(R.string.am_dialog_size), SizeUtil.makeSizeToString(mRecord.getFileSize())));
		mVersion.setText(String.format(mContext.getResources().getString(R.string.am_dialog_version), mRecord.getVersionName()));
		// The status line uses the installed or not-installed label depending on isInstall.
		if(mRecord.isInstall()){
			mStatus.setText(String.format(mContext.getResources().getString(R.string.am_dialog_status), mContext.getResources().getString(R.string.am_apk_installed)));
		}else{
			mStatus.setText(String.format(mContext.getResources().getString(R.string.am_dialog_status), mContext.getResources().getString(R.string.am_apk_not_installed)));
		}
		
		mPname.setText(String.format(mContext.getResources().getString(R.string.am_dialog_apk), mRecord.getPackageName()));
		mPath.setText(String.format(mContext.getResources().getString(R.string.am_dialog_path), mRecord.getFilePath()));
		
		// mOk is bound to the cancel view, so tapping it closes the dialog.
		mOk.setOnClickListener(mOkListener);
	}

	/**
	 * Created during construction, so it already exists when onCreate attaches it.
	 */
	private View.OnClickListener mOkListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};
}

/*
 * Shows a dialog with no title bar for one installed app from an AppRecord: its icon, name, size,
 * version, package name and install day, each filled into a resource format string. The icon is
 * looked up in the stored icon table by package name. The default icon is used when none is stored
 * or when decoding throws. The uninstall area passes the record's package name to
 * AppUtil.uninstallApp and closes the dialog; the cancel area only closes it.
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
import com.elmeza.max.cleaner.max.util.AppUtil;
import com.elmeza.max.cleaner.max.util.PicUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;
import com.elmeza.max.cleaner.max.util.TimesUtil;

import java.util.ArrayList;
import java.util.List;

public class UninstallerInfoDialog extends Dialog {
	private Context mContext							= null;
	private AppRecord					mRecord			= null;
	
    /**
     * These view fields are assigned only in onCreate, so they stay null until the dialog is first
     * created.
     */
    private ImageView 					mIcon			= null;
    private TextView					mName			= null;
    private TextView					mSize			= null;
    private TextView					mVersion		= null;
    private TextView					mPname			= null;
    private TextView					mDate			= null;
    private LinearLayout				mCancel			= null;
    private LinearLayout				mUninstall		= null;
	
	public UninstallerInfoDialog(Context context, AppRecord record) {
        super(context);
        mContext = context;
        mRecord = record;
	}
	
    private View.OnClickListener 		mCancelListener 		= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
    };
    
    private View.OnClickListener 		mUninstallListener 		= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        	// AppUtil.uninstallApp takes a list of packages, so this dialog's one package is
        	// wrapped in a one-element list.
        	List<String> uninstallList = new ArrayList<String>();
        	uninstallList.add(mRecord.getPackageName());
        	AppUtil.uninstallApp(mContext,uninstallList,99);
            dismiss();
		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Must come before super.onCreate and setContentView, because Android accepts window
    	// feature requests only before content is added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_am_uninstaller_info_dialog);
        
        mIcon = (ImageView) findViewById(R.id.am_uninstaller_info_dialog_icon);
        mName = (TextView) findViewById(R.id.am_uninstaller_info_dialog_name);
        mSize = (TextView) findViewById(R.id.am_uninstaller_info_dialog_size);
        mVersion = (TextView) findViewById(R.id.am_uninstaller_info_dialog_version);
        mPname = (TextView) findViewById(R.id.am_uninstaller_info_dialog_pname);
        mDate = (TextView) findViewById(R.id.am_uninstaller_info_dialog_date);
        mCancel = (LinearLayout) findViewById(R.id.am_uninstaller_info_dialog_cancel);
        mUninstall = (LinearLayout) findViewById(R.id.am_uninstaller_info_dialog_uninstall);

        // The list rows look icons up by record id, but this lookup uses the package name instead.
        byte[] iconBytes = RecordDatabase.getInstance().iconDatabase.getIconByPkgName(mRecord.getPackageName());
        
        try {
        	if (iconBytes == null) {
                mIcon.setImageResource(R.mipmap.default_app_icon);
			}else {
				mIcon.setImageDrawable(PicUtil.byteArrayToDrawable(iconBytes));
			}
        }catch (Exception e) {
        	mIcon.setImageResource(R.mipmap.default_app_icon);
		}
        
        mName.setText(mRecord.getAppName());
        // Each template takes one argument: the readable size, the version name, the package name
        // and the install day from TimesUtil.
        mSize.setText(String.format(mContext.getResources().getString(R.string.am_dialog_size), SizeUtil.makeSizeToString(mRecord.getFileSize())));
        mVersion.setText(String.format(mContext.getResources().getString(R.string.am_dialog_version), mRecord.getVersionName()));
        mPname.setText(String.format(mContext.getResources().getString(R.string.am_dialog_apk), mRecord.getPackageName()));
        mDate.setText(String.format(mContext.getResources().getString(R.string.am_dialog_date), TimesUtil.stampToDay(mRecord.getInstallDate())));
        mCancel.setOnClickListener(mCancelListener);
        mUninstall.setOnClickListener(mUninstallListener);
    }

}

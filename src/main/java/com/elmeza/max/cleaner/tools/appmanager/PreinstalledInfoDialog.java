/*
 * Shows a dialog with no title bar for one preinstalled app from an AppRecord: its icon, name,
 * readable size, package name and a fixed description. The cancel area only closes the dialog. The
 * operate area opens the system app-details screen for the record's package, then closes the
 * dialog. The EnableType given to the constructor only picks the operate label (enable or
 * disable); the click action is the same for both.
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
import com.elmeza.max.cleaner.max.struct.EnableType;
import com.elmeza.max.cleaner.max.util.AppUtil;
import com.elmeza.max.cleaner.max.util.SettingsUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

public class PreinstalledInfoDialog extends Dialog{
	private Context	mContext				= null;
	private AppRecord					mRecord			= null;
	/**
	 * Starts as disable, but the constructor always overwrites it with the caller's value.
	 */
	private EnableType					mType			= EnableType.TYPE_DISABLE;		
	
	public PreinstalledInfoDialog(Context context, AppRecord record, EnableType type) {
        super(context);
        
        mContext = context;
        mRecord = record;
        mType = type;
	}
	
    private View.OnClickListener 		mCancelListener 		= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
    };
    
    /**
     * Takes the same action for either EnableType: it opens the app-details screen for the package
     * and closes this dialog, without enabling or disabling anything itself.
     */
    private View.OnClickListener 		mOperateListener 		= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SettingsUtil.showInstalledAppDetails(mContext, mRecord.getPackageName());
			dismiss();
		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Must come before super.onCreate and setContentView, because Android accepts window
    	// feature requests only before content is added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_am_preinstalled_info_dialog);

        ImageView icon = (ImageView) findViewById(R.id.am_preinstalled_info_dialog_icon);
        TextView name = (TextView) findViewById(R.id.am_preinstalled_info_dialog_name);
        TextView size = (TextView) findViewById(R.id.am_preinstalled_info_dialog_size);
        TextView pname = (TextView) findViewById(R.id.am_preinstalled_info_dialog_pname);
        TextView description = (TextView) findViewById(R.id.am_preinstalled_info_dialog_description);
        LinearLayout cancel = (LinearLayout) findViewById(R.id.am_preinstalled_info_dialog_cancel);
        LinearLayout operate = (LinearLayout) findViewById(R.id.am_preinstalled_info_dialog_op);
        TextView operateText = (TextView) findViewById(R.id.am_preinstalled_info_dialog_op_tv);

        // The icon is loaded live from the installed package. If that throws, for example when the
        // package cannot be found, the bundled default icon is set as the background instead.
        try {
        	icon.setImageDrawable(AppUtil.getIconByPackage(mContext, mRecord.getPackageName()));
        }catch (Exception e) {
        	icon.setBackgroundResource(R.mipmap.default_app_icon);
		}
        name.setText(mRecord.getAppName());
        // The size and package texts come from resource format templates that each take one
        // argument; the byte count is first made readable by SizeUtil.
        size.setText(String.format(mContext.getResources().getString(R.string.am_dialog_size), SizeUtil.makeSizeToString(mRecord.getFileSize())));
        pname.setText(String.format(mContext.getResources().getString(R.string.am_dialog_apk), mRecord.getPackageName()));
        description.setText(mContext.getResources().getString(R.string.am_dialog_description));
        cancel.setOnClickListener(mCancelListener);
        operate.setOnClickListener(mOperateListener);
        
        // Only the label depends on the type: TYPE_ENABLE shows the enable string and TYPE_DISABLE
        // shows the disable string.
        switch (mType) {
		case TYPE_ENABLE:
			operateText.setText(mContext.getResources().getString(R.string.am_enable));
			break;
		case TYPE_DISABLE:
			operateText.setText(mContext.getResources().getString(R.string.am_disable));
			break;
		}
    }
}

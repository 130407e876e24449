/*
 * Alerts the user about detected threats from the virus table; ScanService starts it after a
 * flagged result. processIntent rereads the whole table on creation and on every new intent, and
 * it drops records whose package is on the ignore list. It then shows either one app with an
 * uninstall button or a threat count whose button opens DangerActivity. The activity closes itself
 * whenever nothing remains to show.
 */
package com.elmeza.max.cleaner.home.antivirus.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.danger.DangerActivity;
import com.elmeza.max.cleaner.home.antivirus.scan.VirusRecord;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.AppUtil;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PicUtil;

import java.util.ArrayList;
import java.util.List;

public class VirusDialogActivity extends BaseActivity {

	/** Package name of the single detected app*/
	private String mPackageName = null;
	
	/** View Object*/
	private TextView mtvLabel = null;
	private TextView mtvVirusName = null;
	private TextView mtvCancel = null;
	private TextView mtvUninstall = null;
	private ImageView mivIcon = null;
	
	/** Click Listener*/
	private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener mUninstallClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts the uninstall for the package chosen by processIntent and closes the alert
			// without waiting for the outcome.
			AppUtil.uninstallApp(VirusDialogActivity.this, mPackageName, 0);
			finish();
		}
	};
	
	private View.OnClickListener mOpenDangerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				Intent it = new Intent(VirusDialogActivity.this, DangerActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when starting DangerActivity throws, so the alert always closes.
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_av_activity_virus_dialog);
		
		mivIcon = ((ImageView)findViewById(R.id.virus_dialog_icon));
		mtvLabel = ((TextView)findViewById(R.id.virus_dialog_label));
		mtvVirusName = ((TextView)findViewById(R.id.virus_info_virus_name));
		mtvUninstall = ((TextView)findViewById(R.id.virus_info_uninstall));
		mtvCancel = ((TextView)findViewById(R.id.virus_info_cancel));
		mtvCancel.setOnClickListener(mCancelClickListener);
		
		// The alert closes at once when processIntent finds nothing to show.
		if (!processIntent(getIntent())) {
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the database for a new intent and closes when nothing is left to show.
		if (!processIntent(intent)) {
			finish();
		}
	}

	/**
	 * The intent parameter is not read; what is shown depends only on the virus and ignore tables.
	 */
	private boolean processIntent(Intent intent) {
		
		List<VirusRecord> records = RecordDatabase.getInstance().virusDatabase.getList();
		if (records == null || records.size() == 0) {
			return false;
		}
		
		List<VirusRecord> recordList = new ArrayList<VirusRecord>();
		// Iterates over a copy so that removing from records does not break the loop.
		recordList.addAll(records);
		for (VirusRecord temp : recordList) {
			// Ignored entries are matched by the hash of the package name, the same key that
			// ScanService checks.
			String guid = MyUtil.getKeyMd5(temp.getPackageName());
			if (RecordDatabase.getInstance().ignoreDatabase.isExistRecord(guid)) {
				records.remove(temp);
			}
		}
		
		// Nothing is left to show once every record is on the ignore list.
		if (records.size() == 0) {
			return false;
		}
		
		if (records.size() == 1) {
			VirusRecord record = records.get(0);
			// A single record without a package name cannot be uninstalled, so the alert closes
			// instead.
			if (record == null || record.getPackageName() == null
					|| record.getPackageName().equals("")) {
				return false;
			}
			mPackageName = record.getPackageName();
			mtvLabel.setText(record.getAppName());
			mtvVirusName.setVisibility(View.VISIBLE);
			mtvVirusName.setText(record.getVirusName());
			
			byte[] bIcon = RecordDatabase.getInstance().iconDatabase.getIconById(record.getId());
			try {
				if (bIcon == null) {
					mivIcon.setImageResource(R.mipmap.default_app_icon);
				} else {
					mivIcon.setImageDrawable(PicUtil.byteArrayToDrawable(bIcon));
				}
			} catch (Exception e) {
				mivIcon.setImageResource(R.mipmap.default_app_icon);
			}
			
			// Each call rebinds the button, so its action always follows the most recent record
			// count.
			mtvUninstall.setOnClickListener(mUninstallClickListener);
		} else {
			// Example: three remaining records fill the av_dialog_threats pattern with "3".
			String label = String.format(getResources().getString(R.string.av_dialog_threats),
					String.valueOf(records.size()));
			mtvLabel.setText(label);
			
			mtvVirusName.setVisibility(View.GONE);
			mivIcon.setImageResource(R.mipmap.antivirus_danger);
			mtvUninstall.setOnClickListener(mOpenDangerClickListener);
		}
		
		return true;
	}
}

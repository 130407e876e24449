/*
 * Shows the details of one detected virus record in a dialog with no title bar. setRecord must be
 * called before the dialog is first shown, because onCreate reads the record to fill the icon, app
 * name, virus name, path, size and file time. The icon comes from the icon table keyed by the
 * record id and falls back to the default app icon.
 */
package com.elmeza.max.cleaner.home.antivirus.danger;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.scan.VirusRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.PicUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VirusInfoDialog extends Dialog {

	/**
	 * Set by setRecord; onCreate dereferences it without a null check.
	 */
	private VirusRecord mRecord = null;

	private View.OnClickListener mCloseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public VirusInfoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_av_virus_info_dialog);

		ImageView ivIcon = (ImageView) findViewById(R.id.virus_info_dialog_icon);
		byte[] bIcon = RecordDatabase.getInstance().iconDatabase.getIconById(mRecord
				.getId());
		// Both a missing icon blob and a decoding failure end in the default icon.
		try {
			if (bIcon == null) {
				ivIcon.setImageResource(R.mipmap.default_app_icon);
			} else {
				ivIcon.setImageDrawable(PicUtil.byteArrayToDrawable(bIcon));
			}
		} catch (Exception e) {
			ivIcon.setImageResource(R.mipmap.default_app_icon);
		}

		((TextView) findViewById(R.id.virus_info_dialog_title)).setText(mRecord
				.getAppName());
		((TextView) findViewById(R.id.virus_info_dialog_vname)).setText(mRecord
				.getVirusName());
		((TextView) findViewById(R.id.virus_info_dialog_path)).setText(mRecord
				.getFilePath());
		((TextView) findViewById(R.id.virus_info_dialog_size)).setText(SizeUtil
				.makeSizeToString(mRecord.getFileSize()));

		String path = mRecord.getFilePath();
		// With no path the method returns here, so the time field stays unset and the cancel
		// button gets no listener.
		if (path == null) {
			return;
		}

		File file = new File(path);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// File.lastModified yields 0 for a missing file, which formats as the epoch moment in the
		// local time zone.
		String time = sdf.format(file.lastModified());
		if (time == null) {
			time = sdf.format(new Date());
		}
		((TextView) findViewById(R.id.virus_info_dialog_time)).setText(time);
		findViewById(R.id.virus_info_dialog_cancel).setOnClickListener(mCloseListener);
	}

	public void setRecord(VirusRecord record) {
		mRecord = record;
	}

}

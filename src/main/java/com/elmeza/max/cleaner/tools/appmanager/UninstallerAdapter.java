/*
 * Backs a list of installed apps for uninstalling. Each row shows an AppRecord's stored icon and
 * name, then its size, or its install day plus size when sorted by date, and a checkbox-style
 * image. Tapping that image toggles the record's checked flag and redraws the list. Tapping the
 * info area opens an UninstallerInfoDialog. The caller supplies the records with setList and the
 * sort mode with setSortTag, then reads the checked package names back through getUninstallList.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.struct.SortTagType;
import com.elmeza.max.cleaner.max.util.PicUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;
import com.elmeza.max.cleaner.max.util.TimesUtil;

import java.util.ArrayList;
import java.util.List;

public class UninstallerAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<AppRecord> mList					= null;
	/**
	 * Any value other than TYPE_DATE shows only the size; see the switch in getView.
	 */
	private SortTagType mSortTagType				= SortTagType.TYPE_SIZE;

	public UninstallerAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the listeners set below are always tied to this
		// row's captured position.
		convertView = mLayoutInflater.inflate(R.layout.tools_am_uninstaller_in_item, parent, false);
		convertView.findViewById(R.id.am_uninstaller_in_item_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRecord record = (AppRecord) getItem(position);
				showInfoDialog(record);
			}
		});
		
        ImageView icon = (ImageView) convertView.findViewById(R.id.am_uninstaller_in_item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.am_uninstaller_in_item_name);
        TextView size = (TextView) convertView.findViewById(R.id.am_uninstaller_in_item_size);
        ImageView selected = (ImageView) convertView.findViewById(R.id.am_uninstaller_in_item_selected);
        
        // The checked state lives on the AppRecord itself, not in the adapter;
        // notifyDataSetChanged redraws the rows so the image switches between btn_selected and
        // btn_select.
        selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRecord record = (AppRecord) getItem(position);
				record.setChecked(!record.isChecked());
				notifyDataSetChanged();
			}
		});

        AppRecord record = (AppRecord) getItem(position);
        if (record != null) {
            // Icons are read from the local icon table by record id. A missing entry, or an
            // exception while decoding it, falls back to the default icon.
            byte[] iconBytes = RecordDatabase.getInstance().iconDatabase.getIconById(record.getId());

            try {
                if (iconBytes == null) {
                    icon.setImageResource(R.mipmap.default_app_icon);
                }else {
                    icon.setBackgroundDrawable(PicUtil.byteArrayToDrawable(iconBytes));
                }
            }catch (Exception e) {
                icon.setBackgroundResource(R.mipmap.default_app_icon);
            }

            name.setText(record.getAppName());
            switch (mSortTagType) {
            case TYPE_DATE:
            	// The text is the day from TimesUtil, two spaces, then the readable size.
            	size.setText(String.format(String.format("%s  %s", TimesUtil.stampToDay(
                		record.getInstallDate()), SizeUtil.makeSizeToString(record.getFileSize()))));
				break;
            default:
            	size.setText(SizeUtil.makeSizeToString(record.getFileSize()));
				break;
			}
            
            if (record.isChecked()) {
                selected.setImageResource(R.mipmap.btn_selected);
            }else {
                selected.setImageResource(R.mipmap.btn_select);
            }
        }

		return convertView;
	}

	/**
	 * The context must be an Activity because it is cast here. Nothing is shown while that
	 * activity is finishing, so the dialog is not attached to a closing window.
	 */
	private void showInfoDialog(AppRecord record) {
		UninstallerInfoDialog dialog = new UninstallerInfoDialog(mContext, record);
		if (!((Activity) mContext).isFinishing()) {
			dialog.show();
		}
	}

	public void setList(List<AppRecord> list) {
		mList = list;
	}
	
	public void setSortTag(SortTagType tag) {
		mSortTagType = tag;
	}

	/**
	 * Collects the package names of checked, non-null records in list order; if nothing is
	 * checked, the result is an empty list.
	 */
	public ArrayList<String> getUninstallList() {
		ArrayList<String> list = new ArrayList<String>();
		
		for (AppRecord record : mList) {
			if (record != null && record.isChecked()) {
				list.add(record.getPackageName());
			}
		}
		
		return list;
	}
}

/*
 * Turns SuspiciousRecord items into list rows, each with an icon and one line of text chosen by
 * the record's type. It holds the caller's list rather than a copy, so the owner changes that list
 * and then calls notifyDataSetChanged.
 */
package com.elmeza.max.cleaner.home.antivirus.danger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.scan.SuspiciousRecord;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class SuspiciousAdapter extends BaseAdapter {
    private List<SuspiciousRecord> mList = new ArrayList<>();

    private LayoutInflater mLayoutInflater = null;

    public SuspiciousAdapter(List<SuspiciousRecord> list, LayoutInflater layoutInflater) {
        this.mList = list;
        this.mLayoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return mList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // These defaults remain for a type other than 1 to 4: a generic icon and empty text.
        int iconResource = 0;
        String info = "";
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.home_av_suspicious_item, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.av_suspicious_item_icon);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.av_suspicious_item_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SuspiciousRecord record = mList.get(position);
        // A null record skips binding and leaves the row's views as they were.
        if (record != null) {
            iconResource = R.mipmap.default_app_icon;
            // 1: 剪贴板, 2/3: 隐私, 4: 垃圾文件
            switch (record.type) {
                case 1:
                    iconResource = R.mipmap.antivirus_danger_clipboard;
                    // For example, count 3 gives the text "3 " followed by info.
                    info = String.format("%d %s", record.count, record.info);
                    break;
                case 2:
                case 3:
                    iconResource = R.mipmap.antivirus_danger_privacy;
                    info = String.format("%d %s", record.count, record.info);
                    break;
                case 4:
                    iconResource = R.mipmap.antivirus_danger_junk;
                    // For junk files the count is passed through SizeUtil.makeSizeToString instead
                    // of being printed as a plain number.
                    info = String.format("%s %s", SizeUtil.makeSizeToString(record.count),record.info);
                    break;
            }
            holder.ivIcon.setImageResource(iconResource);
            holder.tvInfo.setText(info);
        }
        return convertView;
    }

    /**
     * Cached in the row's tag so a recycled row skips its findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvInfo;
    }
}

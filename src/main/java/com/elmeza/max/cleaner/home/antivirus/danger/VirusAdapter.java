/*
 * Binds VirusRecord items to rows showing an icon, the app name and a virus label, plus info,
 * ignore and delete click targets. Each click is passed with the row's position to an
 * OnItemClickListener, which DangerActivity implements. The list is the caller's object rather
 * than a copy, so the caller changes it and then calls notifyDataSetChanged.
 */
package com.elmeza.max.cleaner.home.antivirus.danger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.scan.VirusRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.PicUtil;

import java.util.ArrayList;
import java.util.List;

public class VirusAdapter extends BaseAdapter {

    private List<VirusRecord> mList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * If no listener is set, the rows have no click handlers.
     */
    private OnItemClickListener mOnItemClickListener;

    public VirusAdapter(Context context, List<VirusRecord> list) {
        this.mContext = context;
        // Kept by reference, so removals made by the caller show up after notifyDataSetChanged.
        this.mList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.home_av_virus_item, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.av_virus_item_icon);
            holder.tvAppName = (TextView) convertView.findViewById(R.id.av_virus_item_label);
            holder.tvVirusName = (TextView) convertView.findViewById(R.id.av_virus_item_virus_name);
            holder.llInfo = (LinearLayout) convertView.findViewById(R.id.av_virus_item_info);
            holder.btnDelete = (Button) convertView.findViewById(R.id.av_virus_item_delete);
            holder.btnIgnore = (Button) convertView.findViewById(R.id.av_virus_item_ignore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VirusRecord record = mList.get(position);
        if (record != null) {
            // The icon bytes are read from the database by record id on every bind, on the thread
            // that calls getView.
            byte[] icon = RecordDatabase.getInstance().iconDatabase.getIconById(record.getId());
            // The fallback uses the image resource and a decoded icon the background, so both are
            // cleared first; a recycled row then shows only this record's icon.
            holder.ivIcon.setImageDrawable(null);
            holder.ivIcon.setBackground(null);
            try {
                if (icon == null) {
                    holder.ivIcon.setImageResource(R.mipmap.virusfile);
                } else {
                    holder.ivIcon.setBackground(PicUtil.byteArrayToDrawable(icon));
                }
            } catch (Exception e) {
                // Any failure while setting or decoding the icon falls back to the generic
                // virus-file image as the background.
                holder.ivIcon.setBackgroundResource(R.mipmap.virusfile);
            }
            holder.tvAppName.setText(record.getAppName());
            // The label is the localized prefix, a space, then the virus name.
            holder.tvVirusName.setText(String.format("%s %s", mContext.getResources().getString(R.string.av_danger_virus), record.getVirusName()));
            // DangerActivity.onDeleteClick reads this tag back and range-checks it before
            // uninstalling.
            holder.btnDelete.setTag(position);
        }
        // New listeners are attached on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        if (mOnItemClickListener != null) {
            holder.llInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onInfoClick(v, position);
                }
            });
            holder.btnIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onIgnoreClick(v, position);
                }
            });
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onDeleteClick(v, position);
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView ivIcon = null;
        public TextView tvAppName = null;
        public TextView tvVirusName = null;
        public LinearLayout llInfo = null;
        public Button btnDelete = null;
        public Button btnIgnore = null;
    }

    /**
     * Each callback gets the position the row was bound with, an index into the adapter's list at
     * that moment.
     */
    public interface OnItemClickListener {
        void onInfoClick(View v, int pos);
        void onIgnoreClick(View v, int pos);
        void onDeleteClick(View v, int position);
    }
}

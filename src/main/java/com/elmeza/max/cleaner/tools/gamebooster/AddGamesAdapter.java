/*
 * Binds AddGamesActivity's candidate apps to rows that show an icon, a name and an add button.
 * Rows are recycled through a ViewHolder stored in the view tag. Each icon comes from the icon
 * table by record id, with a default image when none is stored or decoding throws. The add
 * button's state mirrors the record's checked flag. Taps on it are forwarded with the row position
 * to the listener from setClickListener, which must be set before rows are bound for the buttons
 * to react.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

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
import com.elmeza.max.cleaner.max.util.PicUtil;

import java.util.List;

public class AddGamesAdapter extends BaseAdapter {
    private List<AppRecord> mList;
    private LayoutInflater mLayoutInflater = null;
    private Context mContext = null;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    public AddGamesAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list, as before setList is first called, shows zero rows instead of throwing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in the holder; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.tools_gb_add_games_item, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.gb_add_games_item_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.gb_add_games_item_title);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.gb_add_games_item_icon_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppRecord record = mList.get(position);
        if (record != null) {
            byte[] data = RecordDatabase.getInstance().iconDatabase.getIconById(record.getId());
            try {
                if (data == null) {
                    holder.ivIcon.setImageResource(R.mipmap.default_app_icon);
                } else {
                    holder.ivIcon.setImageDrawable(PicUtil.byteArrayToDrawable(data));
                }
            } catch (Exception e) {
                // Sets the image, so a recycled row does not keep its previous icon.
                holder.ivIcon.setImageResource(R.mipmap.default_app_icon);
            }
            holder.tvTitle.setText(record.getAppName());

            // A checked record shows the added image and a disabled button, so further taps are
            // not delivered; an unchecked record shows the add image and an enabled button.
            if (record.isChecked()) {
                holder.ivSelect.setImageResource(R.mipmap.btn_item_added);
                holder.ivSelect.setEnabled(false);
            } else {
                holder.ivSelect.setImageResource(R.mipmap.btn_item_add);
                holder.ivSelect.setEnabled(true);
            }
        }

        if (mOnItemClickListener != null) {
            // The listener is set again on each bind because a recycled row would otherwise report
            // the position it was first bound to.
            holder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(v, position);
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle;
        public ImageView ivSelect;
    }

    public void setList(List<AppRecord> list) {
        this.mList = list;
    }

}

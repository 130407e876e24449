/*
 * Feeds GameBoostActivity's grid with one cell per saved game plus a trailing add cell. Each
 * getView inflates a fresh cell and wires two click targets. The icon launches the game, or opens
 * AddGamesActivity on the add cell. The menu area opens a remove popup whose selection goes to the
 * listener set through setMenuListener. The record whose popup was opened is kept in mRecord so
 * that this listener can fetch it with getRecord.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PicUtil;

import java.util.List;

public class GameBoostAdapter extends BaseAdapter {
    private List<AppRecord> mList;
    private LayoutInflater mLayoutInflater = null;
    private Context mContext = null;
    /**
     * The last record whose menu was opened; it is overwritten on each menu tap and read by the
     * activity's menu handler.
     */
    private AppRecord mRecord;
    private PopupMenu.OnMenuItemClickListener mListener;

    public GameBoostAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra position holds the add cell: two games give three cells, positions 0 and 1 for
        // the games and 2 for add. A null list gives no cells at all, not even the add cell.
        return mList != null ? mList.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The add cell's position equals the list size and has no record, so null is returned for
        // it.
        if (position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new cell is inflated every time, so the click listeners
        // always capture the current position.
        convertView = mLayoutInflater.inflate(R.layout.tools_gb_boost_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.ivIcon = (ImageView) convertView.findViewById(R.id.tools_gb_boost_item_icon);
        holder.ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < mList.size()) {
                    AppRecord record = mList.get(position);
                    if (record != null) {
                        MyUtil.launchApp(mContext, record.getPackageName());
                    }
                } else {
                    Intent intent = new Intent(mContext, AddGamesActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tools_gb_boost_item_title);
        holder.ivSelect = (ImageView) convertView.findViewById(R.id.tools_gb_boost_item_menu);

        LinearLayout llMenu = (LinearLayout) convertView.findViewById(R.id.tools_gb_boost_item_ll);
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same split as the icon click: a game cell opens a one-item popup, while the add
                // cell's menu area also opens AddGamesActivity.
                if (position < mList.size()) {
                    mRecord = mList.get(position);
                    if (mRecord != null) {
                        PopupMenu popupMenu = new PopupMenu(mContext, v);
                        popupMenu.getMenu()
                                .add(0, 0, 0, mContext.getResources().getString(R.string.btn_remove));
                        popupMenu.setOnMenuItemClickListener(mListener);
                        popupMenu.show();
                    }
                } else {
                    Intent intent = new Intent(mContext, AddGamesActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        if (position < mList.size()) {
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
                    // On a decode failure the default icon is set as the background rather than
                    // the image.
                    holder.ivIcon.setBackgroundResource(R.mipmap.default_app_icon);
                }
                holder.tvTitle.setText(record.getAppName());
                holder.ivSelect.setBackgroundResource(R.mipmap.btn_menu);
            }

        } else {
            holder.ivIcon.setImageResource(R.mipmap.btn_add_app);
            holder.tvTitle.setText(mContext.getResources().getString(R.string.gb_add));
            // Resource 0 clears the background, which leaves the add cell without a menu icon.
            holder.ivSelect.setBackgroundResource(0);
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

    public AppRecord getRecord() {
        return mRecord;
    }

    public void setMenuListener(PopupMenu.OnMenuItemClickListener listener) {
        this.mListener = listener;
    }
}

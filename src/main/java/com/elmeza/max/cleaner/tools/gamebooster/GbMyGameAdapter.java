/*
 * Feeds a grid of saved game records followed by one extra "add" tile. getCount reports one more
 * than the list size, and getView treats the position equal to the list size as that tile, showing
 * the add icon and label. Other positions show the record's icon bytes from the icon database and
 * its app name. setList only swaps the list, so the caller has to notify the adapter afterwards.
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

public class GbMyGameAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater = null;
    private Context mContext = null;
    private List<AppRecord> mList;

    public GbMyGameAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With no list set yet the grid is empty, without even the add tile.
        if (mList != null) {
            return mList.size()+1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // The trailing add tile has no record behind it, so it maps to null.
        if (i < mList.size()) {
            return mList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view passed in is not reused.
        view = mLayoutInflater.inflate(R.layout.tools_gb_my_game_item, viewGroup, false);

        ImageView imgIcon = (ImageView) view.findViewById(R.id.gb_my_game_item_image);
        TextView textIcon = (TextView) view.findViewById(R.id.gb_my_game_item_text);

        if (i == mList.size()) {
            imgIcon.setImageResource(R.mipmap.btn_add_app);
            textIcon.setText(mContext.getResources().getString(R.string.gb_add));
        } else {
            AppRecord record = mList.get(i);
            if (record != null) {
                byte[] img = RecordDatabase.getInstance().iconDatabase.getIconById(record.getId());

                try {
                    if (img == null) {
                        imgIcon.setImageResource(R.mipmap.default_app_icon);
                    } else {
                        imgIcon.setImageDrawable(PicUtil.byteArrayToDrawable(img));
                    }
                } catch (Exception e) {
                    // If decoding the stored bytes throws, the default icon is set as the
                    // background instead.
                    imgIcon.setBackgroundResource(R.mipmap.default_app_icon);
                }

                textIcon.setText(record.getAppName());
            }
        }

        return view;
    }

    public void setList(List<AppRecord> list) {
        mList = list;
    }
}

/*
 * Feeds a list of share targets to a grid, inflating one item per entry that shows the target's
 * icon and name. Item views are recycled through a ViewHolder kept in each view's tag, so the
 * child-view lookups happen only when a view is first inflated.
 */
package com.elmeza.max.cleaner.max.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;

import java.util.ArrayList;
import java.util.List;

public class ShareSelectAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater = null;
    /**
     * The constructor replaces this empty list with its argument, which may be null.
     */
    private List<ShareSelectRecord> mList = new ArrayList<>();

    public ShareSelectAdapter(Context context, List<ShareSelectRecord> list) {
        this.mList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so the grid shows nothing instead of failing.
        int size = 0;
        if(mList != null)
            size = mList.size();
        return size;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        ShareSelectRecord ar = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.share_select_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.share_select_item_image);
            viewHolder.txt = (TextView) convertView.findViewById(R.id.share_select_item_text);
            convertView.setTag(viewHolder);
        }else {
            // A recycled view was built by this adapter, so its tag is always a ViewHolder.
            viewHolder = (ViewHolder)convertView.getTag();
        }
        ar = mList.get(position);

        // A null entry leaves a recycled view showing whatever it held before.
        if(ar != null) {
            viewHolder.image.setImageDrawable(ar.appIcon);
            viewHolder.txt.setText(ar.appName);
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView image;
        public TextView txt;
    }
}

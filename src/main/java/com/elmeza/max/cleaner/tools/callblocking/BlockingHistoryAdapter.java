/*
 * Renders BlockingHistoryRecord rows for a ListView; each row shows the number, a formatted call
 * time and a three-dot menu icon. The list comes from setList and is used as given, so the owning
 * activity calls setList and then notifyDataSetChanged after each reload. A tap on a row's menu
 * area is forwarded, with the row position, to the listener set through setClickListener.
 */
package com.elmeza.max.cleaner.tools.callblocking;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.TimesUtil;

import java.util.List;

public class BlockingHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private List<BlockingHistoryRecord> mList;

    public BlockingHistoryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list, as before setList is first called, counts as zero rows, so the ListView
        // draws nothing.
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position also serves as the row id, since the records carry no id of their own
        // here.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are inflated and looked up only for new rows. Recycled rows reuse the
        // ViewHolder stored in their tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.tools_cb_blocking_history_item, parent, false);
            holder = new ViewHolder();
            holder.tvNumber = (TextView) view.findViewById(R.id.blocking_history_item_number);
            holder.tvCallTime = (TextView) view.findViewById(R.id.blocking_history_item_time);
            holder.ivMenu = (ImageView) view.findViewById(R.id.blocking_history_item_menu);
            holder.llMore = (LinearLayout) view.findViewById(R.id.blocking_history_item_ll);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BlockingHistoryRecord record = mList.get(position);
        holder.tvNumber.setText(record.number);
        String time = TimesUtil.getFormatDiff(record.callTime);
        // An empty formatted time clears the field explicitly, so a recycled row does not keep an
        // earlier row's time.
        if (TextUtils.isEmpty(time)) {
            holder.tvCallTime.setText("");
        } else {
            holder.tvCallTime.setText(time);
        }
        holder.ivMenu.setImageResource(R.mipmap.btn_gray_3dot);

        // A new listener is attached on every bind so that the captured position matches the row
        // now shown. Without a listener, a recycled row keeps the click handler it already had.
        if (mOnItemClickListener != null) {
            holder.llMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(view, position);
                }
            });
        }

        return view;
    }

    private static class ViewHolder {
        public TextView tvNumber;
        public TextView tvCallTime;
        public ImageView ivMenu;
        public LinearLayout llMore;
    }

    public void setList(List<BlockingHistoryRecord> mList) {
        this.mList = mList;
    }

    /**
     * Receives the clicked menu view, which the activity uses as the popup anchor, along with the
     * row position.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

}

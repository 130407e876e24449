/*
 * Draws call log rows from a CallHistoryRecord list; each row shows a direction icon, the number,
 * the cached name and a formatted call time. It keeps the list it is given rather than a copy, and
 * reuses inflated rows through a ViewHolder stored in each view's tag.
 */
package com.elmeza.max.cleaner.tools.callblocking;

import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.TimesUtil;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The constructor replaces this empty list with its argument, so getCount relies on the caller
     * passing a non-null list.
     */
    private List<CallHistoryRecord> mList = new ArrayList<>();

    public CallHistoryAdapter(Context context, List<CallHistoryRecord> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.tools_cb_call_history_item, viewGroup, false);
            holder = new ViewHolder();
            holder.ivType = (ImageView) view.findViewById(R.id.cb_call_history_type);
            holder.tvNumber = (TextView) view.findViewById(R.id.cb_call_history_number);
            holder.tvName = (TextView) view.findViewById(R.id.cb_call_history_name);
            holder.tvCallTime = (TextView) view.findViewById(R.id.cb_call_history_time);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CallHistoryRecord historyRecord = mList.get(position);
        if (historyRecord != null) {
            // Only outgoing calls get the outgoing icon; incoming, missed, rejected and every
            // other type show the incoming icon. For example, type 2 shows cb_call_out and type 3
            // shows cb_call_in.
            if (historyRecord.type == CallLog.Calls.OUTGOING_TYPE) {
                holder.ivType.setImageResource(R.mipmap.cb_call_out);
            } else {
                holder.ivType.setImageResource(R.mipmap.cb_call_in);
            }

            holder.tvNumber.setText(historyRecord.number);
            holder.tvName.setText(historyRecord.name);
            String time = TimesUtil.getFormatDiff(historyRecord.callTime);
            // Clearing the field on an empty result keeps a recycled row from showing an earlier
            // row's time.
            if (TextUtils.isEmpty(time)) {
                holder.tvCallTime.setText("");
            } else {
                holder.tvCallTime.setText(time);
            }
        }


        return view;
    }

    private static class ViewHolder {
        public ImageView ivType;
        public TextView tvNumber;
        public TextView tvName;
        public TextView tvCallTime;
    }

}

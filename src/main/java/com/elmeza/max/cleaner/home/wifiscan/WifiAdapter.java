/*
 * Feeds the device list to a ListView, one row per device showing its IP, its MAC in parentheses
 * and the manufacturer text. Row 0 always gets the "self" icon. Every other row gets an icon
 * chosen from its manufacturer name. Row views are reused through a ViewHolder kept in each view's
 * tag.
 */
package com.elmeza.max.cleaner.home.wifiscan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.wifiscan.lib.devicescan.IP_MAC;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Held by reference and never copied, which is why WifiActivity passes a snapshot.
     */
    private List<IP_MAC> list = null;

    public WifiAdapter(Context context, List<IP_MAC> lists) {
        list = lists;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A null parent means the item layout's root layout params are not applied.
            convertView = inflater.inflate(R.layout.tools_wifi_item, null);
            holder.ip = (TextView) convertView.findViewById(R.id.item_wifi_ip);
            holder.mac = (TextView) convertView.findViewById(R.id.item_wifi_mac);
            holder.name = (TextView) convertView.findViewById(R.id.item_wifi_name);
            holder.img = (ImageView) convertView.findViewById(R.id.item_wifi_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ip.setText(list.get(position).mIp);
        holder.mac.setText("(" + list.get(position).mMac + ")");
        holder.name.setText(list.get(position).mManufacture);
        // Index 0 is the local device because WifiActivity adds it before scanning.
        if (position == 0) {
            holder.img.setImageResource(R.mipmap.wifi_self);
        } else {
            // String.matches must match the whole name, so only a name that is exactly apple,
            // cisco, h3c or nokia in any case gets those icons, while "mobile" may appear
            // anywhere. The first branch that fits wins.
            if (list.get(position).mManufacture.toLowerCase().matches("(?i)apple")) {
                holder.img.setImageResource(R.mipmap.wifi_apple);
            } else if (list.get(position).mManufacture.toLowerCase().matches("(?i)cisco|h3c")) {
                holder.img.setImageResource(R.mipmap.wifi_router);
            } else if (list.get(position).mManufacture.toLowerCase().matches("(?i)nokia")) {
                holder.img.setImageResource(R.mipmap.wifi_windows);
            } else if (list.get(position).mManufacture.toLowerCase().contains("mobile")) {
                holder.img.setImageResource(R.mipmap.wifi_phone);
            } else {
                holder.img.setImageResource(R.mipmap.wifi_devices);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView ip;
        public TextView mac;
        public TextView name;
        public ImageView img;
    }
}

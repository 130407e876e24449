/*
 * Shows ignore-list records as rows with the app name, an icon read by record id from
 * RecordDatabase's iconDatabase, and a delete button. It reads the caller's list directly, so the
 * caller changes that list and calls notifyDataSetChanged. A tap on a row's delete button is
 * passed with the row position to the listener given through setClickListener.
 */
package com.elmeza.max.cleaner.home.antivirus.danger;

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

public class AvIgnoreAdapter extends BaseAdapter {

  private List<AppRecord> mList;
  private LayoutInflater mLayoutInflater = null;
  private Context mContext;

  public AvIgnoreAdapter(Context context, List<AppRecord> list) {
    this.mContext = context;
    this.mList = list;
    mLayoutInflater = LayoutInflater.from(this.mContext);
  }

  /**
   * Holds one row's views. It is stored as the row's tag so a recycled row skips the findViewById
   * lookups.
   */
  private static class ViewHolder {
    public ImageView ivIcon;
    public TextView tvTitle;
    public ImageView ivDelete;
  }

  public interface OnItemClickListener {
    void onClick(View view, int position);
  }

  private AvIgnoreAdapter.OnItemClickListener mOnItemClickListener;

  public void setClickListener(AvIgnoreAdapter.OnItemClickListener listener) {
    mOnItemClickListener = listener;
  }

  @Override
  public int getCount() {
    // A null list counts as zero rows.
    return mList != null ? mList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids shift when an earlier item is removed.
    return position;
  }

  @SuppressWarnings("deprecation")
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (null == convertView) {
      // Because it is inflated without a parent, the layout parameters on the item layout's root
      // are not applied.
      convertView = mLayoutInflater.inflate(R.layout.home_av_ignore_item, null);

      holder = new AvIgnoreAdapter.ViewHolder();
      holder.ivIcon = convertView.findViewById(R.id.av_ignore_item_icon);
      holder.tvTitle = convertView.findViewById(R.id.av_ignore_item_title);
      holder.ivDelete = convertView.findViewById(R.id.av_ignore_item_delete);

      convertView.setTag(holder);
    } else {
      holder = (AvIgnoreAdapter.ViewHolder) convertView.getTag();
    }

    // A null record leaves the recycled row's earlier title and icon in place.
    AppRecord item = mList.get(position);
    if (item != null) {
      holder.tvTitle.setText(item.getAppName());

      // load and set icon data
      byte[] buffer = RecordDatabase.getInstance().iconDatabase.getIconById(item.getId());
      // A missing icon uses setImageResource, while a stored icon and a decode failure set the
      // background, so both are cleared first and a reused row keeps no icon of another app.
      holder.ivIcon.setImageDrawable(null);
      holder.ivIcon.setBackgroundDrawable(null);
      try {
        if (buffer == null) {
          holder.ivIcon.setImageResource(R.mipmap.virusfile);
        } else {
          holder.ivIcon.setBackgroundDrawable(PicUtil.byteArrayToDrawable(buffer));
        }
      } catch (Exception e) {
        // Any exception above, including a failed decode, falls back to the default image set as
        // the background.
        holder.ivIcon.setBackgroundResource(R.mipmap.virusfile);
      }

      holder.ivDelete.setImageResource(R.mipmap.btn_delete);
    }

    if (mOnItemClickListener != null) {
      // A new listener is attached on every bind and captures this call's position, so a recycled
      // button reports the row it now shows.
      holder.ivDelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mOnItemClickListener.onClick(v, position);
        }
      });
    }

    return convertView;
  }
}

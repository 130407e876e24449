/*
 * Binds a flat list of DfsRecord rows to a ListView, where each record's getLvType picks the row
 * kind. Type 0 is a group header showing the group index. Type 1 is a file cell with name, path, a
 * selection icon and a type icon or thumbnail. Taps on a cell's selection icon or info area go to
 * an OnItemClickListener along with the row position. The list comes in through setList, and
 * getCount treats a null list as empty.
 */
package com.elmeza.max.cleaner.tools.duplicatefiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class ViewsAdapter extends BaseAdapter {

    private List<DfsRecord> mList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Optional. When it is unset, file cells get no click handlers.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public ViewsAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public boolean areAllItemsEnabled() {
        // Returns false because isEnabled gives different answers for different row types.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows of type 1 report disabled, so the ListView's own item click skips file cells. Taps
        // on those cells go through the listeners set in getView.
        if (getItemViewType(position) == 1) {
            return false;
        }
        return true;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With getViewTypeCount at 2, convertView only comes from a row of the same type, which
        // keeps the getTag casts below matched to their layouts.
        if (getItemViewType(position) == 0) {
            //分组头部
            HeaderViewHolder headerViewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.tools_dfs_view_item_header, parent, false);
                headerViewHolder = new HeaderViewHolder();
                headerViewHolder.tvName = (TextView) convertView.findViewById(R.id.dfs_view_item_header_name);
                convertView.setTag(headerViewHolder);
            } else {
                headerViewHolder = (HeaderViewHolder) convertView.getTag();
            }
            DfsRecord fileRecord = mList.get(position);
            if (fileRecord != null) {
                // For a group index of 3, the header reads "Group:3".
                headerViewHolder.tvName.setText("Group:" + fileRecord.getGroupIndex());
            }
        } else if (getItemViewType(position) == 1) {
            //文件条目
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.tools_dfs_view_item_cell, parent, false);
                holder = new ViewHolder();
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.dfs_view_item_cell_icon);
                holder.tvName = (TextView) convertView.findViewById(R.id.dfs_view_item_cell_name);
                holder.tvPath = (TextView) convertView.findViewById(R.id.dfs_view_item_cell_path);
                holder.ivSelected = (ImageView) convertView.findViewById(R.id.dfs_view_item_cell_selected);
                holder.llInfo = (LinearLayout) convertView.findViewById(R.id.dfs_view_item_cell_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DfsRecord fileRecord = mList.get(position);
            if (fileRecord != null) {
                holder.tvName.setText(fileRecord.getFileName());
                holder.tvPath.setText(fileRecord.getFilePath());

                // The selected or unselected image is set on every bind, so a recycled row never
                // keeps the previous file's state.
                if (fileRecord.isSelected()) {
                    holder.ivSelected.setImageResource(R.mipmap.btn_selected);
                } else {
                    holder.ivSelected.setImageResource(R.mipmap.btn_select);
                }
                // A recycled row may still have a thumbnail load pending from the file it showed
                // before, so that load is cleared before the icon is set.
                Glide.clear(holder.ivIcon);
                // Documents, audio, apk and temp files get fixed icons, and temp files reuse the
                // document icon. Images and videos are loaded by Glide from the file path as
                // thumbnails sized 120 by 120, and images are also scaled with fitCenter. If the
                // request throws, a fixed icon is used instead. Other types get no icon here.
                switch (fileRecord.getFileType()) {
                    case DfsRecord.TYPE_DOC:
                        holder.ivIcon.setImageResource(R.mipmap.file_type_doc);
                        break;
                    case DfsRecord.TYPE_APK:
                        try {
                            holder.ivIcon.setImageResource(R.mipmap.file_type_app);
                        } catch (Exception e) {
                            holder.ivIcon.setImageResource(R.mipmap.file_type_app);
                        }
                        break;
                    case DfsRecord.TYPE_VIDEO:
                        try {
                            Glide.with(mContext).load(fileRecord.getFilePath()).override(120, 120).into(holder.ivIcon);
                        } catch (Exception e) {
                            holder.ivIcon.setImageResource(R.mipmap.file_type_video);
                        }
                        break;
                    case DfsRecord.TYPE_IMAGE:
                        try {
                            Glide.with(mContext).load(fileRecord.getFilePath()).fitCenter().override(120, 120).into(holder.ivIcon);
                        } catch (Exception e) {
                            holder.ivIcon.setImageResource(R.mipmap.file_type_image);
                        }
                        break;
                    case DfsRecord.TYPE_AUDIO:
                        holder.ivIcon.setImageResource(R.mipmap.file_type_audio);
                        break;
                    case DfsRecord.TYPE_TEMP:
                        holder.ivIcon.setImageResource(R.mipmap.file_type_doc);
                        break;

                }
                if (mOnItemClickListener != null) {
                    // Listeners are set again on each bind and capture this call's position, so a
                    // recycled row reports its current position, not the one it was first built
                    // for.
                    holder.ivSelected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onClick(v, position);
                        }
                    });
                    holder.llInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onInfoClick(v, position);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * onClick is reported for the selection icon, and onInfoClick for the info area of a file
     * cell.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onInfoClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // lvType must be 0 or 1, since ListView expects view types below getViewTypeCount. This
        // also reads mList directly, so it needs a list set through setList.
        return mList.get(position).getLvType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setList(List<DfsRecord> list) {
        // The list is kept by reference, and this method does not call notifyDataSetChanged.
        mList = list;
    }


    private static class ViewHolder {

        public TextView tvName;
        public TextView tvPath;
        public ImageView ivIcon;
        public ImageView ivSelected;
        public LinearLayout llInfo;

    }

    private static class HeaderViewHolder {

        public TextView tvName;

    }

}

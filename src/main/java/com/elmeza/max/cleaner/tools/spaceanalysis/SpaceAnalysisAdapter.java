/*
 * Binds records to list rows: icon, name, size, an item count for folders, an info button, and a
 * bar whose red and white parts share the row width by weight. The red share is the record's size
 * divided by the total set through setTotalSize. When that total is 0, the share is taken against
 * the capacity of the storage that holds the record's path. The activity swaps the list and total
 * together and then calls notifyDataSetChanged.
 */
package com.elmeza.max.cleaner.tools.spaceanalysis;

import android.content.Context;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 空间分析的适配器
 */
public class SpaceAnalysisAdapter extends BaseAdapter {

    private List<SpaceAnalysisRecord> list;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * 0 marks the top level; any other value is the size of the folder whose children are listed.
     */
    private long totalSize = 0;// 当前目录的总大小

    public SpaceAnalysisAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater =LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // setList must be called before the adapter is attached, since list starts null.
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public SpaceAnalysisRecord getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for each call and convertView is not reused, so nothing set on an
        // old row carries over.
        convertView = mLayoutInflater.inflate(R.layout.tools_space_analysis_list, parent, false);
        final SpaceAnalysisRecord spaceAnalysisRecord = getItem(position);

        if (spaceAnalysisRecord.getType() == 0) {
            // 文件类型为0，说明为文件
            ((ImageView) convertView.findViewById(R.id.space_analysis_list_icon)).setImageResource(R.mipmap.disk_file);
        } else {
            // 文件类型不为0，说明为文件夹
            if (spaceAnalysisRecord.getCount() == 0) {
                // 子文件数为0，说明为空文件夹
                ((ImageView) convertView.findViewById(R.id.space_analysis_list_icon)).setImageResource(R.mipmap.disk_folder);
            } else {
                // 不为空文件夹
                ((ImageView) convertView.findViewById(R.id.space_analysis_list_icon)).setImageResource(R.mipmap.disk_folder_file);
            }
            ((TextView) convertView.findViewById(R.id.space_analysis_list_count)).setText(String.format("%s%s", spaceAnalysisRecord.getCount(), mContext.getResources().getString(R.string.app_items)));
        }

        ((TextView) convertView.findViewById(R.id.space_analysis_list_title)).setText(spaceAnalysisRecord.getName());
        ((TextView) convertView.findViewById(R.id.space_analysis_list_size)).setText(SizeUtil.makeSizeToString(spaceAnalysisRecord.getSize()));

        ImageView imageView = (ImageView) convertView.findViewById(R.id.space_analysis_list_info);
        imageView.setImageResource(R.mipmap.menu_about);
        // Each row's button opens an InfoDialog for that row's own record, the entry point to
        // deleting it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InfoDialog(mContext, spaceAnalysisRecord).show();
            }
        });

        if (totalSize != 0) {
            // 在列表中显示该文件或文件夹的大小占比（相对于当前目录内）
            float percent = (float) spaceAnalysisRecord.getSize() / totalSize;
            convertView.findViewById(R.id.space_analysis_list_red).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, percent));
            convertView.findViewById(R.id.space_analysis_list_white).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1 - percent));
        } else {
            // 在列表中显示该文件或文件夹的大小占比（相对于所在存储的总容量）
            StatFs statFs = new StatFs(spaceAnalysisRecord.getPath());
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            float percent = (float) spaceAnalysisRecord.getSize() / (blockSize * blockCount);
            convertView.findViewById(R.id.space_analysis_list_red).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, percent));
            convertView.findViewById(R.id.space_analysis_list_white).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1 - percent));
        }

        return convertView;
    }

    public void setList(LinkedList<SpaceAnalysisRecord> list) {
        this.list = list;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

}

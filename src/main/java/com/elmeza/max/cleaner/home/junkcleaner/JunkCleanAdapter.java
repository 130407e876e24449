/*
 * Backs an expandable list of scanned junk items split into five fixed groups: temporary/log
 * files, leftover app folders, leftover APKs, app caches and thumbnails. The constructor sorts the
 * shared scan list by type into five child lists, totals each group's bytes, and seeds each
 * group's checked count. Group positions 0 to 4 index the same slot in GroupList, ChildDataList
 * and the header switch. Each child record keeps the index of its source entry, so selection flags
 * are read and written on the shared JunkRecord list. Each selection change redraws the list and
 * asks the scan view to recompute its clean info.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.FileUtil;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PicUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class JunkCleanAdapter extends BaseExpandableListAdapter {

    /**
     * Shared scan results, replaced by the constructor argument; the isdel flags here are the real
     * selection state, and every child record's index points into this list.
     */
    private CopyOnWriteArrayList<JunkRecord> arrayList = new CopyOnWriteArrayList<>(); //垃圾数据集合

    /**
     * Group byte totals are summed once while building the groups; toggling selection never
     * changes them, so a header shows the whole group's size, not the selected part.
     */
    private long mSizeTmp = 0; //临时文件
    private long mSizeDelFile = 0; //废弃应用
    private long mSizeApk = 0; //残余安装包
    private long mSizeCache = 0; //后台进程
    private long mSizeThumb = 0; //缩略图

    /**
     * Child lists per type; their order in ChildDataList fixes which group position each one
     * appears under.
     */
    private ArrayList<JunkInfoRecord> mTmpList = new ArrayList(); //临时文件
    private ArrayList<JunkInfoRecord> mDelFileList = new ArrayList(); //废弃应用
    private ArrayList<JunkInfoRecord> mApkList = new ArrayList(); //残余安装包
    private ArrayList<JunkInfoRecord> mCacheList = new ArrayList(); //后台进程
    private ArrayList<JunkInfoRecord> mThumbList = new ArrayList(); //缩略图

    /**
     * One record per group holding its item total and checked count, which decide whether the
     * group selector shows all, none or partial.
     */
    private ArrayList<JunkGroupRecord> GroupList = new ArrayList<>();
    private ArrayList<ArrayList<JunkInfoRecord>> ChildDataList = new ArrayList(); //子节点数据集合

    private JunkCleanUtil junkCleanUtil;
    private String[] groupData; //父节点显示数据


    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private JunkCleanScanView junkCleanScanView;

    public JunkCleanAdapter(CopyOnWriteArrayList<JunkRecord> arrayList, String[] groupData, Context context, JunkCleanScanView junkCleanScanView) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.arrayList = arrayList;
        this.groupData = groupData;
        this.junkCleanScanView = junkCleanScanView;

        junkCleanUtil = new JunkCleanUtil(context);

        // A null or empty list skips sorting, but the five groups are still built, each with zero
        // items and zero checked.
        if (this.arrayList != null && this.arrayList.size() > 0) {
            getChildrenData();//获取子节点数据
        }
        // Each add(index, ...) lands at the end of the list, so the insertion order must match the
        // header switch and ChildDataList below.
        GroupList.add(0, new JunkGroupRecord(getListSize(mTmpList), getDelNum(mTmpList)));
        GroupList.add(1, new JunkGroupRecord(getListSize(mDelFileList), getDelNum(mDelFileList)));
        GroupList.add(2, new JunkGroupRecord(getListSize(mApkList), getDelNum(mApkList)));
        GroupList.add(3, new JunkGroupRecord(getListSize(mCacheList), getDelNum(mCacheList)));
        GroupList.add(4, new JunkGroupRecord(getListSize(mThumbList), getDelNum(mThumbList)));

        ChildDataList.add(0,mTmpList);
        ChildDataList.add(1,mDelFileList);
        ChildDataList.add(2,mApkList);
        ChildDataList.add(3,mCacheList);
        ChildDataList.add(4,mThumbList);

    }

    //获取父视图的个数
    @Override
    public int getGroupCount() {
        // The group count follows the title array rather than the five child lists.
        return this.groupData.length;
    }


    //获取指定父项的数据对象
    @Override
    public Object getGroup(int groupPosition) {
        return this.groupData[groupPosition];
    }


    //获取指定父项ID
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    //获取父项显示视图
    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.home_junk_listview_group, viewGroup, false);
        }

        TextView groupSize = (TextView) view.findViewById(R.id.dp_group_size);
        ImageView groupImage = (ImageView) view.findViewById(R.id.dp_group_icon);
        ImageView imageViewSel = (ImageView) view.findViewById(R.id.dp_group_select);

        // Groups 0 and 4 share the same icon; a position outside 0 to 4 leaves the icon and size
        // unset.
        switch (groupPosition) {
            case 0:
                groupImage.setImageResource(R.mipmap.junk_tmp);
                groupSize.setText(SizeUtil.makeSizeToString(mSizeTmp));
                break;
            case 1:
                groupImage.setImageResource(R.mipmap.junk_delfile);
                groupSize.setText(SizeUtil.makeSizeToString(mSizeDelFile));
                break;
            case 2:
                groupImage.setImageResource(R.mipmap.junk_apk);
                groupSize.setText(SizeUtil.makeSizeToString(mSizeApk));
                break;
            case 3:
                groupImage.setImageResource(R.mipmap.junk_bigfile);
                groupSize.setText(SizeUtil.makeSizeToString(mSizeCache));
                break;
            case 4:
                groupImage.setImageResource(R.mipmap.junk_tmp);
                groupSize.setText(SizeUtil.makeSizeToString(mSizeThumb));
                break;
        }

        TextView textView = (TextView) view.findViewById(R.id.dp_group_title);
        textView.setText(groupData[groupPosition]);

        // Any checked count other than all or none is drawn as partial.
        if(GroupList.get(groupPosition).CheckNum()==JunkGroupRecord.ALLCHECK){
            imageViewSel.setImageResource(R.mipmap.btn_selected);
        }else if(GroupList.get(groupPosition).CheckNum()==JunkGroupRecord.NOCHECK){
            imageViewSel.setImageResource(R.mipmap.btn_select);
        }else{
            imageViewSel.setImageResource(R.mipmap.btn_selected_one);
        }

        imageViewSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on a fully checked group clears it; a tap on an empty or partial group
                // selects everything. For example, 2 of 5 checked becomes 5 of 5, with all five
                // source flags set true.
                if (GroupList.get(groupPosition).CheckNum()== JunkGroupRecord.ALLCHECK) {
                    GroupList.get(groupPosition).checked = 0;
                    for(JunkInfoRecord record: ChildDataList.get(groupPosition)){
                        arrayList.get(record.index).isdel=false;
                    }
                } else {
                    GroupList.get(groupPosition).checked = GroupList.get(groupPosition).total;
                    for(JunkInfoRecord record: ChildDataList.get(groupPosition)){
                        arrayList.get(record.index).isdel=true;
                    }
                }
                // Redraw so the rows pick up the new flags, then let the scan view refresh its
                // totals.
                notifyDataSetChanged();
                junkCleanScanView.getCleanInfo();
            }
        });

        return view;
    }


    //获取指定父项的子项总数
    @Override
    public int getChildrenCount(int groupPosition) {
        // Only positions 0 to 4 have child lists; anything else reports no children.
        if (groupPosition < 0 || groupPosition > 4)
            return 0;
        return getListSize(ChildDataList.get(groupPosition));
    }

    //获取指定父项下的指定子项
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition > 4)
            return null;
        return getListItem(ChildDataList.get(groupPosition), childPosition);
    }


    //获取指定子项ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    //ID是否稳定
    @Override
    public boolean hasStableIds() {
        return false;
    }

    //获取子项显示视图
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call, so listeners and alpha set on earlier rows never
        // carry over.
        view = mLayoutInflater.inflate(R.layout.home_junk_listview_child, viewGroup, false);
        final JunkInfoRecord record = (JunkInfoRecord) getChild(groupPosition, childPosition);
        // The child is null only for an out-of-range group.
        if (record == null) return null;

        // Selection is read from the source scan record, not from the child record.
        final JunkRecord junkRecord = arrayList.get(record.index);

        ImageView icon = (ImageView) view.findViewById(R.id.dp_child_icon);

        // APK and cache rows load a stored icon keyed by MyUtil.getKeyMd5 of the package name;
        // missing bytes or a failed decode fall back to the default app icon.
        if (groupPosition == 3 || groupPosition == 2) {
            byte[] bytes = RecordDatabase.getInstance().iconDatabase.getIconById(MyUtil.getKeyMd5(record.packageName));
            try {
                if (bytes == null) {
                    icon.setImageResource(R.mipmap.default_app_icon);
                } else {
                    icon.setImageDrawable(PicUtil.byteArrayToDrawable(bytes));
                }
            } catch (Exception e) {
                icon.setImageResource(R.mipmap.default_app_icon);
            }
        } else {
            // Other groups use the drawable built into the child record, set as the background.
            icon.setBackground(record.drawable);
        }

        TextView title = (TextView) view.findViewById(R.id.dp_child_title);
        title.setText(record.title);

        TextView description = (TextView) view.findViewById(R.id.dp_child_desc);
        description.setText(record.desc);

        TextView size = (TextView) view.findViewById(R.id.dp_child_size);
        size.setText(SizeUtil.makeSizeToString(record.size));

        ImageView childSel = (ImageView) view.findViewById(R.id.dp_child_select);
        // Cache rows hide their selector with alpha 0 and get no click listener, so they can only
        // be toggled through the group selector.
        if (groupPosition == 3) { //后台进程不能点击
            childSel.setImageAlpha(0);
        } else {
            childSel.setImageAlpha(255);
            if (junkRecord.isdel) {
                childSel.setBackgroundResource(R.mipmap.btn_selected);
            } else {
                childSel.setBackgroundResource(R.mipmap.btn_select);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the flag moves the group's checked count by one, so the header can
                    // switch between none, partial and all.
                    junkRecord.isdel = !junkRecord.isdel;

                    if(junkRecord.isdel){
                        GroupList.get(groupPosition).AddNum();
                    }else{
                        GroupList.get(groupPosition).MinNum();
                    }

                    notifyDataSetChanged();
                    junkCleanScanView.getCleanInfo();
                }
            });
        }

        return view;
    }

    //当前子项是否可选中
    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children report as not selectable; row taps are handled by the listener set in
        // getChildView instead.
        return false;
    }

    //收集数据集到子节点
    private void getChildrenData() {
        // Only the totals are reset here; the child lists are not cleared, so running this again
        // would duplicate entries.
        mSizeTmp = 0; //临时文件
        mSizeDelFile = 0; //废弃应用
        mSizeApk = 0; //残余安装包
        mSizeCache = 0; //后台进程
        mSizeThumb = 0; //缩略图

        JunkRecord junkRecord;
        // The loop index i is stored in each child record as its position in arrayList. Null
        // entries are skipped but still use up an index, so the positions stay aligned.
        for (int i = 0; i < arrayList.size(); i++) {
            junkRecord = arrayList.get(i);
            if(junkRecord==null){
                continue;
            }
            switch (junkRecord.type) {
                case FILE_SUFFIX_LOG: //日志文件
                    if (junkRecord.file != null) {
                        mTmpList.add(junkCleanUtil.getItemInfo(mContext, junkRecord.file, i));
                        mSizeTmp += junkRecord.file.length();
                    }
                    break;
                case FILE_SUFFIX_FOLDER: //废弃应用目录
                    if (junkRecord.file != null) {
                        mDelFileList.add(junkCleanUtil.getFolderInfo(mContext, junkRecord.file, i));
                        // A leftover folder is counted at the size of its whole contents, not the
                        // size of the directory entry.
                        mSizeDelFile += FileUtil.getFolderSize(junkRecord.file);
                    }
                    break;
                case FILE_SUFFIX_APK: //残余安装包文件
                    if (junkRecord.file != null) {
                        mApkList.add(junkCleanUtil.getItemInfo(mContext, junkRecord.file, i));
                        mSizeApk += junkRecord.file.length();
                    }
                    break;
                case FILE_SUFFIX_CACHE: //应用程序缓存文件
                    // Cache entries are built from the record's own name and size, with no file
                    // involved.
                    mCacheList.add(new JunkInfoRecord(junkRecord.name, mContext.getResources().getString(R.string.junk_type_cache), junkRecord.size, junkRecord.name, i));
                    mSizeCache += junkRecord.size;
                    break;
                case FILE_SUFFIX_THUMB: //缩略图
                    // Thumbnails get a generic image icon and use the file name as their title.
                    mThumbList.add(new JunkInfoRecord(mContext.getResources().getDrawable(R.mipmap.junk_image), junkRecord.file.getName(), mContext.getResources().getString(R.string.junk_group_thumbnail), junkRecord.file.length(), i));
                    mSizeThumb += junkRecord.file.length();
                    break;
                default:
                    break;
            }
        }
    }

    //获取指定集合大小
    private int getListSize(ArrayList<JunkInfoRecord> arrayList) {
        // A null list counts as zero items.
        if (arrayList != null) {
            return arrayList.size();
        } else {
            return 0;
        }
    }

    //获取指定条目对象
    private Object getListItem(ArrayList<JunkInfoRecord> arrayList, int item) {
        if (arrayList != null) {
            return arrayList.get(item);
        }
        return null;
    }

    //获取组内选中个数
    private int getDelNum(ArrayList<JunkInfoRecord> arrayList) {
        // Counts the children whose source record is already flagged, which gives the group's
        // starting checked count; for example, three APKs flagged true, false, true give 2.
        int count = 0;
        for (JunkInfoRecord junkInfoRecord : arrayList) {
            if (this.arrayList.get(junkInfoRecord.index).isdel) {
                count++;
            }
        }
        return count;
    }
}

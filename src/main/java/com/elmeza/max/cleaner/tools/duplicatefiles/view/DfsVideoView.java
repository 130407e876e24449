/*
 * Shows groups of matching files as a list with one delete button, using the
 * tools_dfs_view_video_in layout. setData flattens a map of record lists into header and file
 * rows, preselects every file except the first of each group into mSelectedMap, and labels the
 * button from DfsUtils.checkSelectedInfo. Row clicks keep mSelectedMap in step with the records'
 * selected flags. The delete button removes the mapped files from storage, from mList and from the
 * database table, then resets the label.
 */
package com.elmeza.max.cleaner.tools.duplicatefiles.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.FileUtil;
import com.elmeza.max.cleaner.max.util.LocationUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;
import com.elmeza.max.cleaner.tools.duplicatefiles.DfsRecord;
import com.elmeza.max.cleaner.tools.duplicatefiles.DfsUtils;
import com.elmeza.max.cleaner.tools.duplicatefiles.ViewsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DfsVideoView extends FrameLayout {
    private Context mContext;
    private ViewGroup mViewGroup;
    private View mView;
    private ListView mListView;
    private ViewsAdapter mAdapter;
    private Button mDeleteBtn;
    private List<DfsRecord> mList;
    private DfsUtils mUtils;

    /**
     * Each constructor calls initView after super; field initializers have run by that point, so
     * mSelectedMap and both listeners already exist when initView registers them.
     */
    public DfsVideoView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public DfsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public DfsVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        mViewGroup = this;
        // Passing this view as root attaches the layout as its child and returns this view, so the
        // lookups below find the inflated children.
        mView = View.inflate(mContext, R.layout.tools_dfs_view_video_in, mViewGroup);
        mListView = (ListView) mView.findViewById(R.id.dfs_video_in_lv);
        mAdapter = new ViewsAdapter(mContext);
        mAdapter.setClickListener(mSelectedListener);
        mListView.setAdapter(mAdapter);
        mDeleteBtn = (Button) mView.findViewById(R.id.dfs_video_in_delete);
        mDeleteBtn.setOnClickListener(mDeleteListener);

        mUtils = new DfsUtils();
    }

    public void setData(HashMap<Integer, ArrayList<DfsRecord>> hashMap){
        mList = getFormatData(hashMap);
        mAdapter.setList(mList);
        // The summary is computed at once; the button text and adapter refresh happen later, in a
        // Runnable posted to this view's message queue.
        Pair selectedInfo = mUtils.checkSelectedInfo(mSelectedMap);
        post(new Runnable() {
            @Override
            public void run() {
                mDeleteBtn.setText(String.format("%s (%s, %s)",
                        mContext.getResources().getString(R.string.btn_delete),
                        String.valueOf(selectedInfo.first), selectedInfo.second));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Selected file records keyed by getPathMd5, so a record with an equal key replaces the
     * earlier one; the button summary and the delete loop both use this map.
     */
    private Map<String, DfsRecord> mSelectedMap = new HashMap<>();
    private ViewsAdapter.OnItemClickListener mSelectedListener = new ViewsAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // position indexes mList directly, header rows included; the null check only skips
            // null entries.
            DfsRecord dfsRecord = mList.get(position);
            if(dfsRecord == null){
                return;
            }

            // Selection is toggled before the check; when checkGroupAllInfo returns true for this
            // group's index and count, the toggle is reverted and only a toast appears, so the map
            // stays unchanged.
            dfsRecord.setSelected(!dfsRecord.isSelected());

            if(dfsRecord.isSelected()){
                boolean flag = mUtils.checkGroupAllInfo(mList, dfsRecord.getGroupIndex(),
                        dfsRecord.getGroupCount());
                if(flag){
                    dfsRecord.setSelected(!dfsRecord.isSelected());
                    Toast.makeText(mContext, "all selected", Toast.LENGTH_SHORT).show();
                }else{
                    mSelectedMap.put(dfsRecord.getPathMd5(), dfsRecord);
                }
            }else{
                if(mSelectedMap.containsKey(dfsRecord.getPathMd5())){
                    mSelectedMap.remove(dfsRecord.getPathMd5());
                }
            }

            Pair selectedInfo = mUtils.checkSelectedInfo(mSelectedMap);
            // The label is the delete text followed by checkSelectedInfo's first and second
            // values; the post-delete reset shows 0 and a zero size there.
            mDeleteBtn.setText(String.format("%s (%s, %s)",
                    mContext.getResources().getString(R.string.btn_delete),
                    selectedInfo.first, selectedInfo.second));
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onInfoClick(View view, int position) {
            DfsRecord dfsRecord = mList.get(position);
            LocationUtil.openFile(mContext, dfsRecord.getFilePath());
        }
    };

    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Exceptions are caught and printed; one thrown partway leaves earlier files deleted
            // while mSelectedMap and the label keep their old state.
            try {
                if(mSelectedMap.size() == 0){
                    Toast.makeText(mContext, getResources().getString(
                            R.string.dfs_select_at_least_one), Toast.LENGTH_SHORT).show();
                }else if(mList.size() != 0){
                    // Runs only with a non-empty selection and a non-empty mList; each record is
                    // deleted from storage, removed from mList and deleted from the database
                    // table, in that order.
                    for(Map.Entry<String, DfsRecord> entry : mSelectedMap.entrySet()){
                        DfsRecord dfsRecord = entry.getValue();
                        if(dfsRecord != null){
                            FileUtil.deleteFileByPath(mContext, dfsRecord.getFilePath());
                            if(mList.contains(dfsRecord)){
                                mList.remove(dfsRecord);
                            }
                            RecordDatabase.getInstance().dfsDatabase.delete(dfsRecord);
                        }
                    }

                    mUtils.checkGroupDeleteInfo(mList);
                    // Clearing after the loop rather than inside it avoids a
                    // ConcurrentModificationException from the entrySet iterator.
                    mSelectedMap.clear();

                    mDeleteBtn.setText(String.format("%s (%s, %s)",
                            mContext.getResources().getString(R.string.btn_delete),
                            "0", SizeUtil.makeSizeToString(0L)));
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only lists of two or more records produce rows. Example: lists of sizes 1, 2 and 2, visited
     * in that order, give header 1 with count 2 and two file rows, then header 2 with count 2 and
     * two file rows; six rows, two preselected.
     */
    private List<DfsRecord> getFormatData(HashMap<Integer, ArrayList<DfsRecord>> hashMap){
        List<DfsRecord> dfsRecords = new ArrayList<>();
        mSelectedMap.clear();
        try {
            int groupIndex = 0;
            for(Map.Entry<Integer, ArrayList<DfsRecord>> entry : hashMap.entrySet()){
                if(entry.getValue().size() > 1){
                    groupIndex++;
                    // list type 0 is the group header row, 1 a file row
                    dfsRecords.add(new DfsRecord(0,
                            groupIndex, entry.getValue().size()));
                    for(int i=0; i <entry.getValue().size(); i++){
                        // The input records are changed in place: row type, group index, group
                        // count and selected flag are all overwritten.
                        DfsRecord dfsRecord = entry.getValue().get(i);
                        dfsRecord.setLvType(1);
                        dfsRecord.setGroupIndex(groupIndex);
                        dfsRecord.setGroupCount(entry.getValue().size());
                        // keep the first file of each group, preselect the duplicates
                        if(i == 0){
                            dfsRecord.setSelected(false);
                        }else{
                            dfsRecord.setSelected(true);
                            mSelectedMap.put(dfsRecord.getPathMd5(), dfsRecord);
                        }
                        dfsRecords.add(dfsRecord);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway returns the rows built so far, with mSelectedMap holding their
            // preselections.
            e.printStackTrace();
        }
        return dfsRecords;
    }
}

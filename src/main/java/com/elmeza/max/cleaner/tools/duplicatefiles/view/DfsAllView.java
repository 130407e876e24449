/*
 * Shows groups of duplicate files in a list above a delete button and lets the user choose which
 * copies to remove. setData flattens a map of groups into header rows followed by member rows. It
 * preselects every member except the first of each group and tracks the picks in mSelectedMap,
 * keyed by path MD5. A row click toggles a record and refreshes the button label from that map.
 * The delete button removes each picked file from disk, from mList and from the record database,
 * and setData must run first because both listeners read mList.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DfsAllView extends FrameLayout {
    private Context mContext;
    private View mView;
    private ViewGroup mViewGroup;
    private ListView mListView;
    private Button mDeleteBtn;
    private List<DfsRecord> mList;
    private ViewsAdapter mAdapter;
    private DfsUtils mUtils;
    /**
     * Picks are keyed by getPathMd5, so records sharing a key occupy one slot. The map feeds both
     * the label values and the delete pass.
     */
    private Map<String, DfsRecord> mSelectedMap = new HashMap<>();
    private ViewsAdapter.OnItemClickListener mSelectedListener = new ViewsAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            DfsRecord nr = mList.get(position);
            if (nr != null) {
                // The record is toggled before the checks, so the branches below test its new
                // state.
                nr.setSelected(!nr.isSelected());
                if (nr.isSelected()) {
                    // When DfsUtils.checkGroupAllInfo returns true for this record's group index
                    // and count, the fresh selection is undone and only a toast shows, leaving the
                    // map unchanged.
                    if (mUtils.checkGroupAllInfo(mList, nr.getGroupIndex(), nr.getGroupCount())) {
                        nr.setSelected(!nr.isSelected());
                        Toast.makeText(mContext, "all selected", Toast.LENGTH_SHORT).show();
                    } else {
                        mSelectedMap.put(nr.getPathMd5(), nr);
                    }
                } else {
                    if (mSelectedMap.containsKey(nr.getPathMd5())) {
                        mSelectedMap.remove(nr.getPathMd5());
                    }
                }

                // The label is rebuilt from the whole map on every click: the delete text followed
                // by the two values checkSelectedInfo returns.
                Pair<String, String> selectedInfo = mUtils.checkSelectedInfo(mSelectedMap);
                mDeleteBtn.setText(String.format("%s (%s, %s)",
                        mContext.getResources().getString(R.string.btn_delete), selectedInfo.first, selectedInfo
                                .second));
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onInfoClick(View view, int position) {
            DfsRecord nr = mList.get(position);
            LocationUtil.openFile(mContext, nr.getFilePath());
        }
    };
    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // With nothing picked, only a hint is shown and nothing is deleted.
                if (mSelectedMap.size() == 0) {
                    Toast.makeText(mContext, getResources()
                            .getString(R.string.dfs_select_at_least_one), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mList.size() == 0) {
                    return;
                }

                // Each pick is removed in three places: the file by its path, mList (contains and
                // remove match by equals) and the dfs table of RecordDatabase.
                for (Map.Entry<String, DfsRecord> entry : mSelectedMap.entrySet()) {
                    DfsRecord r = entry.getValue();

                    if (r != null) {
                        FileUtil.deleteFileByPath(mContext, r.getFilePath());
                        if (mList.contains(r)) {
                            mList.remove(r);
                        }
                        RecordDatabase.getInstance().dfsDatabase.delete(r);
                    }
                }

                // Runs after every removal so DfsUtils.checkGroupDeleteInfo sees the trimmed list.
                mUtils.checkGroupDeleteInfo(mList);

                // The map is cleared only after the loop over its entries. The label then shows
                // "0" and a zero size in the two slots checkSelectedInfo fills.
                mSelectedMap.clear();
                mDeleteBtn.setText(String.format("%s (%s, %s)", mContext.getResources().getString(R.string
                        .btn_delete), "0", SizeUtil.makeSizeToString(0L)));
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public DfsAllView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public DfsAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView();
    }

    public DfsAllView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initView();
    }

    private void initView() {
        mViewGroup = DfsAllView.this;
        // With this view as root, inflate attaches the layout's children here and returns the
        // root, so mView is this view.
        mView = View.inflate(mContext, R.layout.tools_dfs_view_all_in, mViewGroup);
        mListView = (ListView) mView.findViewById(R.id.dfs_all_in_lv);
        mAdapter = new ViewsAdapter(mContext);
        mAdapter.setClickListener(mSelectedListener);
        mListView.setAdapter(mAdapter);
        mDeleteBtn = (Button) mView.findViewById(R.id.dfs_all_in_delete);
        mDeleteBtn.setOnClickListener(mDeleteListener);
        mUtils = new DfsUtils();
    }

    /**
     * Replaces the dataset: getFormatData rebuilds mList and resets mSelectedMap, so earlier picks
     * are lost.
     */
    public void setData(HashMap<Integer, ArrayList<DfsRecord>> oriMaps) {
        mList = getFormatData(oriMaps);
        mAdapter.setList(mList);
        final Pair<String, String> selectedInfo = mUtils.checkSelectedInfo(mSelectedMap);
        // The label text and the refresh are posted to the view's message queue, using the info
        // computed just above.
        post(new Runnable() {
            @Override
            public void run() {
                mDeleteBtn.setText(String.format("%s (%s, %s)",
                        mContext.getResources().getString(R.string.btn_delete), String.valueOf(selectedInfo.first),
                        selectedInfo.second));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Groups are numbered from 1 in the HashMap's iteration order, which need not follow key
     * order. Groups of 0 or 1 records are skipped without using up an index.
     */
    private List<DfsRecord> getFormatData(HashMap<Integer, ArrayList<DfsRecord>> oriMaps) {
        List<DfsRecord> reList = new ArrayList<>();
        mSelectedMap.clear();

        try {
            Iterator iterator = oriMaps.entrySet().iterator();
            Map.Entry<Integer, ArrayList<DfsRecord>> entry;
            DfsRecord nr;
            int groupIndex = 0;

            while (iterator.hasNext()) {
                entry = (Map.Entry) iterator.next();
                if (entry.getValue().size() > 1) {
                    groupIndex++;
                    reList.add(new DfsRecord(0, groupIndex, entry.getValue().size()));
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        nr = entry.getValue().get(i);
                        nr.setLvType(1);
                        nr.setGroupIndex(groupIndex);
                        nr.setGroupCount(entry.getValue().size());

                        // Only the first record of a group stays unselected. Example: {7=[a,b,c],
                        // 9=[d]} gives [header(0,1,3), a, b, c] with b and c in mSelectedMap, and
                        // d is dropped.
                        if (i == 0) {
                            nr.setSelected(false);
                        } else {
                            nr.setSelected(true);
                            mSelectedMap.put(nr.getPathMd5(), nr);
                        }

                        reList.add(nr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reList;
    }

}

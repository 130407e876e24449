/*
 * Displays duplicate-file groups from the audio layout and deletes the copies the user marks.
 * setData builds one flat list of a header row plus member rows per group. It preselects each
 * member but the first and records the picks in mSelectedMap by path MD5. Clicking a row toggles
 * its record, and the button label is recomputed from the map. Pressing delete erases each marked
 * file and removes it from mList and the record database, and setData has to run before the
 * listeners, which read mList.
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

public class DfsAudioView extends FrameLayout {
    private Context mContext;
    private View mView;
    private ViewGroup mViewGroup;
    private ListView mListView;
    private Button mDeleteBtn;
    private List<DfsRecord> mList;
    private ViewsAdapter mAdapter;
    private DfsUtils mUtils;
    /**
     * Marked records keyed by getPathMd5, so equal keys share one entry. This map alone decides
     * the label values and what gets deleted.
     */
    private Map<String, DfsRecord> mSelectedMap = new HashMap<>();
    private ViewsAdapter.OnItemClickListener mSelectedListener = new ViewsAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            DfsRecord nr = mList.get(position);
            if (nr != null) {
                // The flip comes before the tests, which therefore see the updated flag.
                nr.setSelected(!nr.isSelected());
                if (nr.isSelected()) {
                    // A true result from DfsUtils.checkGroupAllInfo for this record's group index
                    // and count undoes the new mark and shows a toast rather than storing it.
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

                // Every click recomputes the label from the whole map: delete text, then the two
                // values from checkSelectedInfo.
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
                // When nothing is marked, a hint is shown and no deletion happens.
                if (mSelectedMap.size() == 0) {
                    Toast.makeText(mContext, getResources()
                            .getString(R.string.dfs_select_at_least_one), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mList.size() == 0) {
                    return;
                }

                // For each marked record, the file is deleted by path, the record is removed from
                // mList (equals match) and from the dfs table of RecordDatabase.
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

                // Invoked after all removals so DfsUtils.checkGroupDeleteInfo receives the reduced
                // list.
                mUtils.checkGroupDeleteInfo(mList);

                // The map is cleared only once its entry set has been iterated. The label then
                // shows "0" and a zero size in the slots checkSelectedInfo would fill.
                mSelectedMap.clear();
                mDeleteBtn.setText(String.format("%s (%s, %s)", mContext.getResources().getString(R.string
                        .btn_delete), "0", SizeUtil.makeSizeToString(0L)));
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public DfsAudioView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public DfsAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView();
    }

    public DfsAudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initView();
    }

    private void initView() {
        mViewGroup = DfsAudioView.this;
        // Inflating into this view attaches the children and returns the root, so mView is this
        // view itself.
        mView = View.inflate(mContext, R.layout.tools_dfs_view_audio_in, mViewGroup);
        mListView = (ListView) mView.findViewById(R.id.dfs_audio_in_lv);
        mAdapter = new ViewsAdapter(mContext);
        mAdapter.setClickListener(mSelectedListener);
        mListView.setAdapter(mAdapter);
        mDeleteBtn = (Button) mView.findViewById(R.id.dfs_audio_in_delete);
        mDeleteBtn.setOnClickListener(mDeleteListener);
        mUtils = new DfsUtils();
    }

    /**
     * A new call replaces the data and drops earlier marks, since getFormatData clears
     * mSelectedMap and rebuilds mList.
     */
    public void setData(HashMap<Integer, ArrayList<DfsRecord>> oriMaps) {
        mList = getFormatData(oriMaps);
        mAdapter.setList(mList);
        final Pair<String, String> selectedInfo = mUtils.checkSelectedInfo(mSelectedMap);
        // Posting queues the label and refresh on the view's message queue, using the info already
        // computed.
        post(new Runnable() {
            @Override
            public void run() {
                mDeleteBtn.setText(String.format("%s (%s, %s)",
                        mContext.getResources().getString(R.string.btn_delete), selectedInfo.first, selectedInfo
                                .second));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Groups of two or more records are kept and numbered from 1 in HashMap iteration order, which
     * need not follow key order. Smaller groups consume no number.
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

                        // Each group keeps its first record unmarked and marks the rest. Example:
                        // {4=[p,q,r,s]} gives [header(0,1,4), p, q, r, s] with q, r and s in
                        // mSelectedMap.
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

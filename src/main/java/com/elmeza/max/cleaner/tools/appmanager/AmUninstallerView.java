/*
 * Shows the installed-app list for the uninstall tab as a ListView with a sort header and a
 * footer, and lets the user re-sort it and uninstall the apps in the adapter's uninstall list.
 * setView builds the widgets once, from whichever constructor runs. setList is the entry point: it
 * hands a list to the adapter and refreshes the count text. Each header tap flips that column's
 * direction flag, sorts mList in place with an ApkSortUtil comparator, redraws the three sort
 * buttons and feeds the same list back through setList. The uninstall button passes the adapter's
 * list to AppUtil with request code 99.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.appmanager.AppManagerUtil;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.struct.SelectType;
import com.elmeza.max.cleaner.max.struct.SortTagType;
import com.elmeza.max.cleaner.max.struct.SortType;
import com.elmeza.max.cleaner.max.util.AppUtil;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AmUninstallerView extends FrameLayout {
    private UninstallerAdapter mAdapter;
    private ViewGroup mViewGroup;
    private View mView;
    private Context mContext;
    private List<AppRecord> mList;
    private ListView mListView;
    private AppManagerUtil mAppManagerUtil;
    /**
     * Sort key of the last tap. Every setList call passes it to the adapter, so a newly loaded
     * list keeps that key; until a header is tapped it is size.
     */
    private SortTagType mSortTagType = SortTagType.TYPE_SIZE;
    /**
     * The direction flags start true and are flipped before use, so the first tap on a column
     * sorts ascending and the second tap sorts descending.
     */
    private boolean mIsSortBySizeDesc = true;
    private boolean mIsSortByDateDesc = true;
    private boolean mIsSortByNameDesc = true;
    private TextView mTextViewAllInfo;
    private ImageView mivSortBySize;
    private ImageView mivSortByDate;
    private ImageView mivSortByName;
    private LinearLayout mllSortBySize;
    private LinearLayout mllSortByDate;
    private LinearLayout mllSortByName;

    /**
     * Footer button that opens PreinstalledActivity through MyUtil.activityStart.
     */
    private OnClickListener mPreInstall = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, PreinstalledActivity.class);
            MyUtil.activityStart(mContext, intent);
        }
    };

    private OnClickListener mUninstall = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ArrayList<String> list = mAdapter.getUninstallList();
            // A null or empty selection only shows a toast, and nothing is uninstalled.
            if (null == list || list.size() <= 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.am_select_clean), Toast.LENGTH_SHORT).show();
            } else {
                // 99 is the request code that AppManagerActivity.onActivityResult checks before it
                // reloads the list.
                AppUtil.uninstallApp(mContext, list, 99);
            }
        }
    };

    private OnClickListener mSortBySizeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mSortTagType = SortTagType.TYPE_SIZE;
            mIsSortBySizeDesc = !mIsSortBySizeDesc;
            // This is not a copy: the sort below reorders mList itself, and setList then stores
            // the same object again.
            List<AppRecord> list = mList;
            mllSortBySize.setBackgroundResource(R.drawable.btn_sort_selected);
            mllSortByDate.setBackgroundResource(R.drawable.btn_sort_select);
            mllSortByName.setBackgroundResource(R.drawable.btn_sort_select);

            if (mIsSortBySizeDesc) {
                setImage(mivSortBySize, SortType.TYPE_DEST);
                setImage(mivSortByDate, SortType.TYPE_NULL);
                setImage(mivSortByName, SortType.TYPE_NULL);

                // Passing true gives descending order, with larger file sizes first.
                Collections.sort(list, new ApkSortUtil.ComparatorBySize(true));
            } else {
                setImage(mivSortBySize, SortType.TYPE_ASCE);
                setImage(mivSortByDate, SortType.TYPE_NULL);
                setImage(mivSortByName, SortType.TYPE_NULL);

                Collections.sort(list, new ApkSortUtil.ComparatorBySize(false));
            }
            // Goes through setList so the new sort tag reaches the adapter and the count text and
            // notifyDataSetChanged run on the UI thread.
            setList(list);
        }
    };


    private OnClickListener mSortByDateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mSortTagType = SortTagType.TYPE_DATE;
            mIsSortByDateDesc = !mIsSortByDateDesc;
            List<AppRecord> list = mList;
            mllSortBySize.setBackgroundResource(R.drawable.btn_sort_select);
            mllSortByDate.setBackgroundResource(R.drawable.btn_sort_selected);
            mllSortByName.setBackgroundResource(R.drawable.btn_sort_select);

            if (mIsSortByDateDesc) {
                setImage(mivSortBySize, SortType.TYPE_NULL);
                setImage(mivSortByDate, SortType.TYPE_DEST);
                setImage(mivSortByName, SortType.TYPE_NULL);

                Collections.sort(list, new ApkSortUtil.ComparatorByDate(true));
            } else {
                setImage(mivSortBySize, SortType.TYPE_NULL);
                setImage(mivSortByDate, SortType.TYPE_ASCE);
                setImage(mivSortByName, SortType.TYPE_NULL);

                Collections.sort(list, new ApkSortUtil.ComparatorByDate(false));
            }
            setList(list);
        }
    };

    private OnClickListener mSortByNameListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mSortTagType = SortTagType.TYPE_NAME;
            mIsSortByNameDesc = !mIsSortByNameDesc;
            List<AppRecord> list = mList;
            // Sets the same backgrounds as the other two listeners, here through the setBackground
            // helper.
            setBackground(mllSortBySize, SelectType.TYPE_SELECT);
            setBackground(mllSortByDate, SelectType.TYPE_SELECT);
            setBackground(mllSortByName, SelectType.TYPE_SELECTED);

            if (mIsSortByNameDesc) {
                setImage(mivSortBySize, SortType.TYPE_NULL);
                setImage(mivSortByDate, SortType.TYPE_NULL);
                setImage(mivSortByName, SortType.TYPE_DEST);

                Collections.sort(list, new ApkSortUtil.ComparatorByName(true));
            } else {
                setImage(mivSortBySize, SortType.TYPE_NULL);
                setImage(mivSortByDate, SortType.TYPE_NULL);
                setImage(mivSortByName, SortType.TYPE_ASCE);

                Collections.sort(list, new ApkSortUtil.ComparatorByName(false));
            }
            setList(list);
        }
    };

    public AmUninstallerView(Context context) {
        super(context);
        mContext = context;
        setView();

    }

    public AmUninstallerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public AmUninstallerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setView();
    }

    /**
     * Every constructor calls this, and it must run before any setList call, since setList uses
     * mAdapter and the header views found here.
     */
    private void setView() {
        mViewGroup = this;
        // Inflates the main layout straight into this FrameLayout, so findViewById on this view
        // finds the list and the uninstall button.
        mView = View.inflate(mContext, R.layout.tools_am_uninstaller_in, mViewGroup);
        mListView = (ListView) findViewById(R.id.am_uninstaller_in_lv);

        // The header and footer are inflated without a parent and added before setAdapter, which
        // older ListView versions require.
        View header = LayoutInflater.from(this.mContext).inflate(R.layout.tools_am_uninstaller_in_header, null);
        mListView.addHeaderView(header);

        View footer = LayoutInflater.from(this.mContext).inflate(R.layout.tools_am_uninstaller_in_footer, null);
        mListView.addFooterView(footer);

        mAdapter = new UninstallerAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // The sort controls and the count text live in the header, so they are looked up on the
        // header, not on this view.
        mTextViewAllInfo = (TextView) header.findViewById(R.id.am_uninstaller_in_all_info);
        mivSortBySize = (ImageView) header.findViewById(R.id.am_uninstaller_in_sort_size_iv);
        mivSortByDate = (ImageView) header.findViewById(R.id.am_uninstaller_in_sort_date_iv);
        mivSortByName = (ImageView) header.findViewById(R.id.am_uninstaller_in_sort_name_iv);

        mllSortBySize = (LinearLayout) header.findViewById(R.id.am_uninstaller_in_sort_size);
        mllSortByDate = (LinearLayout) header.findViewById(R.id.am_uninstaller_in_sort_date);
        mllSortByName = (LinearLayout) header.findViewById(R.id.am_uninstaller_in_sort_name);


        mllSortBySize.setOnClickListener(mSortBySizeListener);
        mllSortByDate.setOnClickListener(mSortByDateListener);
        mllSortByName.setOnClickListener(mSortByNameListener);

        footer.findViewById(R.id.am_uninstaller_in_preinstalled).setOnClickListener(mPreInstall);
        // The uninstall button sits in the main layout, outside the list.
        findViewById(R.id.am_uninstaller_in_uninstall).setOnClickListener(mUninstall);
    }

    /**
     * Maps a selection state to one of two button backgrounds; any other value leaves the
     * background unchanged.
     */
    private void setBackground(LinearLayout view, SelectType selected) {
        switch (selected) {
            case TYPE_SELECT:
                view.setBackgroundResource(R.drawable.btn_sort_select);
                break;
            case TYPE_SELECTED:
                view.setBackgroundResource(R.drawable.btn_sort_selected);
                break;
        }

    }

    /**
     * Maps a sort direction to an arrow icon; TYPE_DEST selects the descending icon.
     */
    private void setImage(ImageView view, SortType type) {
        switch (type) {
            case TYPE_NULL:
                view.setImageResource(R.mipmap.am_sort_null);
                break;
            case TYPE_DEST:
                view.setImageResource(R.mipmap.am_sort_desc);
                break;
            case TYPE_ASCE:
                view.setImageResource(R.mipmap.am_sort_asce);
                break;
        }
    }

    /**
     * The adapter data and sort tag are set at once on the calling thread, while the count text
     * and redraw are posted. The posted code reads mList when it runs, so a 42-item list shows 42
     * unless another setList replaces mList first.
     */
    public void setList(final List<AppRecord> list) {
        mList = list;
        mAdapter.setList(mList);
        mAdapter.setSortTag(mSortTagType);
        post(new Runnable() {
            @Override
            public void run() {
                mTextViewAllInfo.setText(String.format(mContext.getResources().getString(R.string.am_installed_apps_info), String.valueOf(mList.size())));
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Resets all three sort buttons to unselected, with empty arrows, on the UI thread. The
     * direction flags and mSortTagType keep their values, so the next tap still flips from the
     * last direction.
     */
    public void setAllInfo(long size) {
        post(new Runnable() {
            @Override
            public void run() {
                setBackground(mllSortBySize, SelectType.TYPE_SELECT);
                setBackground(mllSortByDate, SelectType.TYPE_SELECT);
                setBackground(mllSortByName, SelectType.TYPE_SELECT);

                setImage(mivSortBySize, SortType.TYPE_NULL);
                setImage(mivSortByDate, SortType.TYPE_NULL);
                setImage(mivSortByName, SortType.TYPE_NULL);
            }
        });
    }


}

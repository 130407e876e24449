/*
 * Lists installed apps that are not yet in the game table and lets the user mark them as games.
 * onResume rebuilds the list from the app manager, drops packages the game table already holds,
 * and hands the result to the adapter. Tapping a row's select icon flips the record's checked flag
 * and stores the record in the game table if it is absent. Because the filter runs only in
 * onResume, a newly added app stays visible with its checked mark until the screen resumes again.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.appmanager.AppManagerUtil;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class AddGamesActivity extends BaseActivity {
    private List<AppRecord> mList;
    private AddGamesAdapter mAdapter;
    /**
     * The isExist check keeps a repeated tap from inserting the same package twice; toggling the
     * flag before notifyDataSetChanged makes the row redraw with the added image.
     */
    private AddGamesAdapter.OnItemClickListener mItemClickListener = new AddGamesAdapter.OnItemClickListener() {
        @Override
        public void onClick(View v, int position) {
            AppRecord record = mList.get(position);
            if (record != null) {
                record.setChecked(!record.isChecked());
                mAdapter.notifyDataSetChanged();
                if (!RecordDatabase.getInstance().gameDatabase.isExist(record.getPackageName())) {
                    RecordDatabase.getInstance().gameDatabase.add(record);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_gb_activity_add_games);

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(getResources().getString(R.string.gb_add_games));

        LinearLayout btnBack = (LinearLayout) findViewById(R.id.button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.activityFinish(AddGamesActivity.this);
            }
        });

        ListView lvGames = (ListView) findViewById(R.id.add_games_lv);
        mAdapter = new AddGamesAdapter(this);
        mAdapter.setClickListener(mItemClickListener);
        lvGames.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so that apps added here or elsewhere drop out of the list.
        mList = getList();
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
    }

    private List<AppRecord> getList() {
        List<AppRecord> list = new ArrayList<>();
        AppManagerUtil appManagerUtil = new AppManagerUtil(this);
        // Null entries from the app manager are skipped, and each remaining record is kept only
        // when the game table has no row for its package name.
        for (AppRecord record : appManagerUtil.getAppList()) {
            if (record == null) {
                continue;
            }
            String pkgName = record.getPackageName();
            if (!RecordDatabase.getInstance().gameDatabase.isExist(pkgName)) {
                list.add(record);
            }
        }
        return list;
    }
}

/*
 * Lists the records stored in RecordDatabase's ignoreDatabase and lets the user remove each one.
 * The list loaded in onCreate is the same object the adapter reads. In the delete callback,
 * removing an item from mList and calling notifyDataSetChanged updates the rows, while
 * deleteRecord removes it from storage by its id. The back button closes the screen through
 * MyUtil.activityFinish.
 */
package com.elmeza.max.cleaner.home.antivirus.danger;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.List;

public class AvIgnoreActivity extends BaseActivity {

    private ListView mListView = null;
    private AvIgnoreAdapter mAdapter;
    private List<AppRecord> mList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_av_activity_ignore);

        TextView textView = findViewById(R.id.text_title);
        String title = getResources().getString(R.string.title_ignore_list);
        textView.setText(title);

        LinearLayout linearLayout = findViewById(R.id.button_back);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.activityFinish(AvIgnoreActivity.this);
            }
        });

        // The list is loaded once on creation and is not reloaded while the screen stays open.
        mList = RecordDatabase.getInstance().ignoreDatabase.getRecordList();
        mListView = findViewById(R.id.listview_ignore);
        mAdapter = new AvIgnoreAdapter(AvIgnoreActivity.this, mList);
        mAdapter.setClickListener(mOnItemClickListener);
        mListView.setAdapter(mAdapter);
    }

    private AvIgnoreAdapter.OnItemClickListener mOnItemClickListener = new AvIgnoreAdapter.OnItemClickListener() {

        @Override
        public void onClick(View view, int position) {
            // The position comes from the row whose delete button was tapped. A null entry is
            // neither removed nor deleted.
            AppRecord item = mList.get(position);
            if (item != null) {
                mList.remove(item);
                RecordDatabase.getInstance().ignoreDatabase.deleteRecord(item.getId());
                mAdapter.notifyDataSetChanged();
            }
        }

    };
}

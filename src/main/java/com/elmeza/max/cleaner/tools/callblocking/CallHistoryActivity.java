/*
 * Shows recent entries from the device call log so the user can pick one to add to the blocking
 * records. getData fills mList once, in onCreate, before the adapter is built. Tapping a row
 * builds an AddNumberRecord from its number and cached name, passes it to
 * cbAddDatabase.updateRecord and closes the screen.
 */
package com.elmeza.max.cleaner.tools.callblocking;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryActivity extends BaseActivity {

    private List<CallHistoryRecord> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_cb_activity_call_history);

        TextView headText = (TextView) findViewById(R.id.text_title);
        String title = this.getResources().getString(R.string.title_call_history);
        headText.setText(title);

        LinearLayout back = (LinearLayout) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView list = (ListView) findViewById(R.id.call_history_lv);

        // Must run before the adapter is created, because the adapter gets mList itself and is
        // never refreshed afterwards.
        getData();
        CallHistoryAdapter adapter = new CallHistoryAdapter(this, mList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new CallItemClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getData() {
        try {
            // Newest calls come first, and appending LIMIT 80 to the sort order caps the query at
            // 80 rows. Rows without a number are skipped below, so the list can end up shorter.
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{
                            CallLog.Calls.DURATION,
                            CallLog.Calls.TYPE,
                            CallLog.Calls.DATE,
                            CallLog.Calls.NUMBER,
                            CallLog.Calls.CACHED_NAME
                    },
                    null, null,
                    CallLog.Calls.DATE + " DESC" + " LIMIT 80");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CallHistoryRecord record = new CallHistoryRecord();
                    record.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    // Skipping rows means list positions can differ from cursor positions. Only
                    // the kept records are shown and clicked.
                    if (TextUtils.isEmpty(record.number)) {
                        continue;
                    }

                    record.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    // A null cached name becomes "" so that neither the row text nor the added
                    // record gets a null name.
                    if (TextUtils.isEmpty(record.name)) {
                        record.name = "";
                    }

                    record.type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    record.callTime = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));

                    mList.add(record);
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private class CallItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long longId) {
            // The position indexes mList directly. This matches the rows because the adapter
            // displays that same list.
            CallHistoryRecord historyRecord = mList.get(position);
            if (historyRecord != null) {

                AddNumberRecord addNumberRecord = new AddNumberRecord(historyRecord.number, historyRecord.name);
                RecordDatabase.getInstance().cbAddDatabase.updateRecord(addNumberRecord);

                finish();
            }
        }
    }

}

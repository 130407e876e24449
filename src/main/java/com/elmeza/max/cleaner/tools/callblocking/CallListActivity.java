/*
 * Manages the list of blocked numbers. onCreate wires up the title, the back button, the three
 * navigation buttons and the list adapter, and onResume loads the cb_add rows into mList. The
 * adapter reads mList by reference, so refreshList replaces the list and notifies the adapter, and
 * each row's delete control removes its record and reloads. The call-history button checks
 * READ_CALL_LOG on every tap; after a request, the history opens only if the result comes back
 * granted for this request code.
 */
package com.elmeza.max.cleaner.tools.callblocking;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Call-blocking home: lists the blocked numbers from cbAddDatabase with a delete control per row,
 * and opens the add-number, call-history and blocking-history screens. The list is read again in
 * onResume, because the add screens write to the database and finish. The call history needs
 * READ_CALL_LOG, which is asked for first when it is not granted yet.
 */
public class CallListActivity extends BaseActivity {

    /**
     * onRequestPermissionsResult compares this code with the one PermissionUtil passes on, so the
     * history opens only for this request.
     */
    private static final int CODE_READ_CALL_LOG = 1;

    /**
     * Starts empty so that getCount works before the first onResume; refreshList then replaces the
     * reference with whatever getList returns.
     */
    private List<AddNumberRecord> mList = new ArrayList<>();
    private CallListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_cb_activity_call_list);

        TextView headText = (TextView) findViewById(R.id.text_title);
        headText.setText(getResources().getString(R.string.title_call_blocking));

        LinearLayout back = (LinearLayout) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView addNumber = (TextView) findViewById(R.id.call_list_add_number);
        addNumber.setText(getResources().getString(R.string.title_add_number));
        addNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CallListActivity.this, AddNumberActivity.class));
            }
        });
        TextView callHistory = (TextView) findViewById(R.id.call_list_call_history);
        callHistory.setText(getResources().getString(R.string.title_call_history));
        callHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on every tap, since the permission can be revoked in Settings while this
                // screen stays open.
                if (ContextCompat.checkSelfPermission(CallListActivity.this, Manifest.permission.READ_CALL_LOG)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(CallListActivity.this, CallHistoryActivity.class));
                } else {
                    // The answer arrives in onRequestPermissionsResult; if the user denies it, the
                    // screen stays as it is and nothing opens.
                    ActivityCompat.requestPermissions(CallListActivity.this,
                            new String[]{Manifest.permission.READ_CALL_LOG}, CODE_READ_CALL_LOG);
                }
            }
        });
        TextView blockingHistory = (TextView) findViewById(R.id.call_list_blocking_history);
        blockingHistory.setText(getResources().getString(R.string.title_blocking_history));
        blockingHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CallListActivity.this, BlockingHistoryActivity.class));
            }
        });

        ListView listView = (ListView) findViewById(R.id.call_list_lv);
        mAdapter = new CallListAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil calls back only when the results are non-empty and all granted, so a
        // cancelled or denied dialog opens nothing.
        PermissionUtil.requestPermissionsResult(this, requestCode, permissions, grantResults,
                new PermissionUtil.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int code) {
                        if (code == CODE_READ_CALL_LOG) {
                            startActivity(new Intent(CallListActivity.this, CallHistoryActivity.class));
                        }
                    }
                });
    }

    private void refreshList() {
        // Reads the whole table on the main thread each time, both from onResume and after every
        // delete.
        mList = RecordDatabase.getInstance().cbAddDatabase.getList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rows read mList directly, so refreshList only has to notify.
     */
    private class CallListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position stands in as the id, so ids shift when rows above are deleted.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A null view means a new row: it is inflated and its child views are cached in a
            // ViewHolder tag. Otherwise the cached views are reused.
            if (view == null) {
                view = LayoutInflater.from(CallListActivity.this).inflate(R.layout.tools_cb_call_list_item, parent, false);
                holder = new ViewHolder();
                holder.tvNumber = (TextView) view.findViewById(R.id.call_list_item_number);
                holder.tvName = (TextView) view.findViewById(R.id.call_list_item_name);
                holder.tvDelete = (TextView) view.findViewById(R.id.call_list_item_delete);
                // Set only at inflation, because the label is the same on every row.
                holder.tvDelete.setText(getResources().getString(R.string.btn_delete));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Declared final so that the click listener captures this row's record.
            final AddNumberRecord record = mList.get(position);
            holder.tvNumber.setText(record.number);
            holder.tvName.setText(record.name);
            // Bound on every call, so a recycled row deletes the record it now shows.
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecordDatabase.getInstance().cbAddDatabase.delete(record);
                    // Reloading after the delete removes the row from view; without it, the
                    // adapter would keep showing the old mList entry.
                    refreshList();
                }
            });
            return view;
        }
    }

    private static class ViewHolder {
        public TextView tvNumber;
        public TextView tvName;
        public TextView tvDelete;
    }

}

/*
 * Lists blocked-call history records read from cbHistoryDatabase and lets the user act on them
 * through popup menus. Tapping a row's menu area stores that record in mRecord and shows a menu
 * with delete, call and message. The header menu shows a single delete-all entry. Each delete
 * reloads the whole list from the database and passes it to the adapter, and onResume reloads it
 * as well. Both popups are dismissed and nulled on resume, pause and destroy, so neither outlives
 * the visible screen.
 */
package com.elmeza.max.cleaner.tools.callblocking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class BlockingHistoryActivity extends BaseActivity {

    /**
     * Kept in a field so the lifecycle methods can dismiss the item popup if it is still showing.
     */
    private PopupMenu mPopupMenu = null;
    private PopupMenu mPopupMenuAll = null;
    /**
     * Record whose item menu was opened last. mItemMenuListener acts on it, so it must be set
     * before that menu is shown.
     */
    private BlockingHistoryRecord mRecord = null;

    private List<BlockingHistoryRecord> mList = new ArrayList<>();
    private ListView mListView;
    private BlockingHistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_cb_activity_blocking_history);

        TextView headText = (TextView) findViewById(R.id.blocking_history_title);
        String title = this.getResources().getString(R.string.title_blocking_history);
        headText.setText(title);

        LinearLayout back = (LinearLayout) findViewById(R.id.blocking_history_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // When the activity is started with the boolean extra "formNotification" set to true, the
        // stored CALL_BLOCKING_COUNT preference is reset to 0. Any other start leaves the
        // preference unchanged.
        if (this.getIntent().getBooleanExtra("formNotification", false)) {
            PreferencesUtil.setPreferences(this, "CALL_BLOCKING_COUNT", 0);
        }

        mListView = (ListView) findViewById(R.id.blocking_history_lv);
        // The adapter reads the very list object it is given, so every later reload must call
        // setList again before notifyDataSetChanged.
        mList = RecordDatabase.getInstance().cbHistoryDatabase.getList();
        mAdapter = new BlockingHistoryAdapter(this);
        mAdapter.setList(mList);
        mAdapter.setClickListener(mItemListener);
        mListView.setAdapter(mAdapter);

        LinearLayout menu = (LinearLayout) findViewById(R.id.blocking_history_menu);
        menu.setOnClickListener(mMenuListener);
    }

    /**
     * Builds a new one-item popup, anchored to the header menu view, on every click. Item id 0 is
     * the delete-all entry that mDeleteAllListener handles. An exception while showing the popup
     * is printed and the tap is ignored.
     */
    private View.OnClickListener mMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                mPopupMenuAll = new PopupMenu(BlockingHistoryActivity.this, view);
                mPopupMenuAll.getMenu().add(Menu.NONE, 0, 0, BlockingHistoryActivity.this.getResources().getString(R.string.cb_delete_all));
                mPopupMenuAll.setOnMenuItemClickListener(mDeleteAllListener);
                mPopupMenuAll.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Any popup still open from before the pause is closed first. The list is then read again,
        // since records may have changed while the screen was hidden.
        closePopupMenu();
        closePopupMenuAll();

        mList = RecordDatabase.getInstance().cbHistoryDatabase.getList();
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        closePopupMenu();
        closePopupMenuAll();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        closePopupMenu();
        closePopupMenuAll();
    }

    /**
     * Dismisses the item popup and clears the field. Calling it when no popup is open does
     * nothing, because of the null check.
     */
    private void closePopupMenu() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    private void closePopupMenuAll() {
        if (mPopupMenuAll != null) {
            mPopupMenuAll.dismiss();
            mPopupMenuAll = null;
        }
    }

    /**
     * The position comes from the adapter row and indexes mList, the list last passed to the
     * adapter. Item ids 0, 1 and 2 are handled as delete, call and message in mItemMenuListener.
     */
    private BlockingHistoryAdapter.OnItemClickListener mItemListener = new BlockingHistoryAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            mRecord = mList.get(position);
            if (mRecord != null) {
                try {
                    mPopupMenu = new PopupMenu(BlockingHistoryActivity.this, view);
                    Menu menu = mPopupMenu.getMenu();
                    menu.add(Menu.NONE, 0, 0, BlockingHistoryActivity.this.getResources().getString(R.string.btn_delete));
                    menu.add(Menu.NONE, 1, 0, BlockingHistoryActivity.this.getResources().getString(R.string.cb_call));
                    menu.add(Menu.NONE, 2, 0, BlockingHistoryActivity.this.getResources().getString(R.string.cb_message));
                    mPopupMenu.setOnMenuItemClickListener(mItemMenuListener);
                    mPopupMenu.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private PopupMenu.OnMenuItemClickListener mItemMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Id 0 deletes mRecord and reloads the list. Id 1 starts ACTION_CALL with a tel: URI;
            // without call permission this throws SecurityException, which is caught here. Id 2
            // opens an ACTION_SENDTO screen with an smsto: URI and an empty body. For example,
            // number 5551234 gives tel:5551234 or smsto:5551234. Handled ids return true and any
            // other id returns false.
            switch (item.getItemId()) {
                case 0:
                    try {
                        if (mRecord != null) {
                            RecordDatabase.getInstance().cbHistoryDatabase.delete(mRecord);
                            mList = RecordDatabase.getInstance().cbHistoryDatabase.getList();
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case 1:
                    try {
                        if (mRecord != null) {
                            Uri uri = Uri.parse("tel:" + mRecord.number);
                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                            startActivity(intent);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                    return true;
                case 2:
                    try {
                        if (mRecord != null) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("smsto:" + mRecord.number));
                            intent.putExtra("sms_body", "");
                            BlockingHistoryActivity.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
            }
            return false;
        }
    };

    private PopupMenu.OnMenuItemClickListener mDeleteAllListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only id 0 exists in this menu. It empties the history table with truncate, then
            // reloads so the list shows the now empty result.
            switch (item.getItemId()) {
                case 0:
                    try {
                        RecordDatabase.getInstance().cbHistoryDatabase.truncate();
                        mList = RecordDatabase.getInstance().cbHistoryDatabase.getList();
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
            }
            return false;
        }
    };

}

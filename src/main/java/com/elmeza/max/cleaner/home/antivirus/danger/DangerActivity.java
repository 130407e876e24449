/*
 * Shows the result of a virus scan as two lists. The first holds the virus records from
 * RecordDatabase, leaving out any whose id is in the ignore table. The second holds suspicious
 * items restored from the "SUSPICIOUS_LIST" preference, which is stored as JSON. From a virus row
 * the user can open an info dialog, ignore the record, delete a test file or launch the system
 * uninstall screen. The fix-all button clears every suspicious item, deletes test-virus files and
 * queues the remaining apps, which onActivityResult then uninstalls one at a time. updateView
 * recomputes the issue count from both lists and the real-time protection flag, and opens
 * SafeActivity once nothing is left.
 */
package com.elmeza.max.cleaner.home.antivirus.danger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.safe.SafeActivity;
import com.elmeza.max.cleaner.home.antivirus.scan.ScanVirusUtil;
import com.elmeza.max.cleaner.home.antivirus.scan.SuspiciousRecord;
import com.elmeza.max.cleaner.home.antivirus.scan.VirusRecord;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.dialog.ComDialogFormat;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerActivity extends BaseActivity {
    /**
     * Both request codes are handled alike in onActivityResult, except that this one never
     * continues the fix-all queue.
     */
    private static final int REQUEST_CODE_UNINSTALL = 1;
    private static final int REQUEST_CODE_UNINSTALL_ONE_BY_ONE = 2;
    private LayoutInflater mLayoutInflater = null;
    private TextView mTextIssueCount = null;
    private TextView mTextState = null;
    private View mRealTimeProtectionView = null;
    private ListView mDangerListView = null;
    /**
     * The same list object is passed to VirusAdapter, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<VirusRecord> mDangerList = new ArrayList<>();
    /**
     * Queue of apps for fix-all; uninstallOneByOne removes the head each time it starts one
     * uninstall.
     */
    private List<VirusRecord> mUninstallList = new ArrayList<>();
    private VirusAdapter mVirusAdapter = null;//病毒适配器
    /**
     * Set by uninstall to the record being removed and read back in onActivityResult; it starts as
     * a new record rather than null so its getters can be called before any uninstall.
     */
    private VirusRecord mUninstallRecord = new VirusRecord();
    /**
     * Chosen by onIgnoreClick or onDeleteClick and used later by the matching dialog's
     * positive-button listener.
     */
    private VirusRecord mSelectedRecord = null;
    private ListView mSuspiciousListView = null;
    /**
     * Shared by reference with SuspiciousAdapter, and written back to preferences after every
     * removal.
     */
    private List<SuspiciousRecord> mSuspiciousList = new ArrayList<>();
    private SuspiciousAdapter mSuspiciousAdapter;
    // 开启实时保护的点击事件
    private View.OnClickListener mRealtimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turning protection on also clears IS_FIRST_SCAN_OVER, so updateView hides the banner
            // and may switch to SafeActivity if both lists are empty.
            PreferencesUtil.setPreferences(DangerActivity.this, "SETTING_REAL_TIME_PROTECTION", true);
            PreferencesUtil.setPreferences(DangerActivity.this, "IS_FIRST_SCAN_OVER", false);
            updateView();
        }
    };
    // 忽略列表的点击事件
    private View.OnClickListener mIgnoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DangerActivity.this, AvIgnoreActivity.class);
            MyUtil.activityStart(DangerActivity.this, intent);
        }
    };
    private View.OnClickListener mFixAllClickListener = new View.OnClickListener() {//一键清除按钮
        @Override
        public void onClick(View v) {
            // 修复所有威胁事件
            for (SuspiciousRecord r : mSuspiciousList) {
                // clearSuspicious acts only on type 1, the clipboard; other types are just dropped
                // from the list.
                clearSuspicious(r);
            }
            mSuspiciousList.clear();
            mSuspiciousAdapter.notifyDataSetChanged();
            ScanVirusUtil scanVirusUtil = new ScanVirusUtil();
            // Saving the now-empty list means the next onCreate restores no suspicious items.
            PreferencesUtil.setPreferences(DangerActivity.this, "SUSPICIOUS_LIST", scanVirusUtil.SuspiciousRecordToString(mSuspiciousList));
            // 移除所有测试病毒
            Iterator<VirusRecord> iterator = mDangerList.iterator();
            while (iterator.hasNext()) {
                VirusRecord record = iterator.next();
                // Test-virus records point to a plain file rather than an installed app, so the
                // file is deleted directly instead of being uninstalled.
                if (record.getVirusName().equals("EICAR.TEST.NOT-A-VIRUS")) {
                    File file = new File(record.getFilePath());
                    if (file.exists() && file.isFile()) {
                        if (file.delete()) {
                            // 移除数据
                            RecordDatabase.getInstance().appDataBase.deleteById(record.getId());
                            RecordDatabase.getInstance().virusDatabase.delete(record.getPackageName());
                        }
                    }
                    // The entry leaves the list even when the file was missing or could not be
                    // deleted, so it is never queued for uninstall.
                    iterator.remove();
                }
            }
            // 卸载全部病毒应用
            mUninstallList.clear();
            // After the test entries are gone, every record left in mDangerList is an app to
            // uninstall.
            mUninstallList.addAll(mDangerList);
            PreferencesUtil.setPreferences(DangerActivity.this, "SETTING_REAL_TIME_PROTECTION", true);
            PreferencesUtil.setPreferences(DangerActivity.this, "IS_FIRST_SCAN_OVER", false);
            updateView();
            // Starts only the first uninstall; onActivityResult with
            // REQUEST_CODE_UNINSTALL_ONE_BY_ONE starts each next one.
            uninstallOneByOne();
        }
    };
    // 病毒列表的点击事件
    private VirusAdapter.OnItemClickListener mDangerAdapterClickListener = new VirusAdapter.OnItemClickListener() {
        // 信息
        public void onInfoClick(View v, int position) {
            // Guards against a position from a row bound before the list shrank.
            if (mDangerList.size() > position) {
                VirusRecord info = mDangerList.get(position);
                if (info != null) {
                    showInfoDialog(DangerActivity.this, info);
                }
            }
        }

        // 忽略
        public void onIgnoreClick(View v, int position) {
            if (mDangerList.size() > position) {
                mSelectedRecord = mDangerList.get(position);
                showIgnoreDialog();
            }
        }

        // 删除
        public void onDeleteClick(View v, int position) {
            // VirusAdapter stores the row position as this tag; it is range-checked before the
            // uninstall is started.
            Integer index = (Integer) v.getTag();
            mSelectedRecord = mDangerList.get(position);
            if(mSelectedRecord.getVirusName().equals("EICAR.TEST.NOT-A-VIRUS")){
                showDeleteDialog();
            }else {
                if (index != null) {
                    int i = index.intValue();
                    if (i >= 0 && i < mDangerList.size()) {
                        // The result comes back to onActivityResult, which drops the row only if
                        // the record's file is gone.
                        uninstall(index, REQUEST_CODE_UNINSTALL);
                    }
                }
            }
        }
    };

    // 移除可疑威胁列表的点击事件
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each tap removes one suspicious item, then saves the remaining list so the removal
            // outlasts a restart.
            SuspiciousRecord r = mSuspiciousList.get(position);
            clearSuspicious(r);
            mSuspiciousList.remove(position);
            mSuspiciousAdapter.notifyDataSetChanged();
            ScanVirusUtil scanVirusUtil = new ScanVirusUtil();
            PreferencesUtil.setPreferences(DangerActivity.this, "SUSPICIOUS_LIST", scanVirusUtil.SuspiciousRecordToString(mSuspiciousList));
            // If that was the last issue, updateView may finish this screen.
            updateView();
        }
    };

    // 忽略弹窗点击事件
    private DialogInterface.OnClickListener mOnPositiveListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                if (mSelectedRecord == null) {
                    return;
                }
                // Storing the id in the ignore table makes getVirusList skip this record on every
                // later reload, including the one in onResume.
                RecordDatabase.getInstance().ignoreDatabase.updateRecord(mSelectedRecord.getId());
                mDangerList.remove(mSelectedRecord);
                mVirusAdapter.notifyDataSetChanged();
                updateView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 文件删除
    private DialogInterface.OnClickListener mOnDeleteListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mSelectedRecord == null) {
                return;
            }
            // Nothing changes unless the file really gets deleted; otherwise the dialog closes and
            // the row stays.
            File file = new File(mSelectedRecord.getFilePath());
            if (file.exists() && file.isFile()) {
                if (file.delete()) {
                    // 移除数据
                    RecordDatabase.getInstance().appDataBase.deleteById(mSelectedRecord.getId());
                    RecordDatabase.getInstance().virusDatabase.delete(mSelectedRecord.getPackageName());
                    mDangerList.remove(mSelectedRecord);
                    mVirusAdapter.notifyDataSetChanged();
                    updateView();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_av_activity_danger);

        ((LinearLayout) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches the hardware back key in onKeyDown, so leaving either way clears the
                // first-scan flag.
                PreferencesUtil.setPreferences(DangerActivity.this, "IS_FIRST_SCAN_OVER", false);
                MyUtil.activityFinish(DangerActivity.this);
            }
        });
        mLayoutInflater = LayoutInflater.from(this);
        mTextIssueCount = (TextView) findViewById(R.id.text_issue_cout);
        mTextState = (TextView) findViewById(R.id.text_state);
        mRealTimeProtectionView = findViewById(R.id.view_realtime_protection);

        // 忽略列表点击事件
        findViewById(R.id.danger_ignore_list).setOnClickListener(mIgnoreClickListener);

        // 开启实时保护点击事件
        findViewById(R.id.button_realtime).setOnClickListener(mRealtimeClickListener);

        // 一键修复点击事件
        findViewById(R.id.danger_fix_all_btn).setOnClickListener(mFixAllClickListener);

        // Fills mDangerList before the adapter is attached, so the first layout already shows the
        // records.
        getVirusList();
        mDangerListView = findViewById(R.id.listview_dangers);
        mVirusAdapter = new VirusAdapter(this, mDangerList);
        mVirusAdapter.setClickListener(mDangerAdapterClickListener);
        mDangerListView.setAdapter(mVirusAdapter);

        // 读取保存的可疑项列表
        String lastSuspiciousList = PreferencesUtil.getPreferences(DangerActivity.this, "SUSPICIOUS_LIST", null);
        if (lastSuspiciousList != null) {
            try {
                JSONArray array = new JSONArray(lastSuspiciousList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    mSuspiciousList.add(new SuspiciousRecord(
                            obj.getInt("type"),
                            obj.getInt("count"),
                            obj.getString("info")
                    ));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mSuspiciousList == null) {
            mSuspiciousList = new ArrayList<>();
        }
        // 加载可疑项列表
        mSuspiciousListView = (ListView) findViewById(R.id.listview_suspicious);
        mSuspiciousAdapter = new SuspiciousAdapter(mSuspiciousList,mLayoutInflater);
        mSuspiciousListView.setAdapter(mSuspiciousAdapter);
        mSuspiciousListView.setOnItemClickListener(mOnItemClickListener);

        // onResume calls update as well, so the lists also reload when the user returns from the
        // ignore list or the uninstaller.
        update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns the newest one.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PreferencesUtil.setPreferences(this, "IS_FIRST_SCAN_OVER", false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_UNINSTALL_ONE_BY_ONE:
            case REQUEST_CODE_UNINSTALL:
                // The record is taken as uninstalled only when its file path no longer exists;
                // after a cancelled uninstall the file remains and the row stays.
                if (mUninstallRecord.getFilePath() != null && mUninstallRecord.getFilePath().length() > 0) {
                    File file = new File(mUninstallRecord.getFilePath());
                    if (!(file.exists())) {
                        mDangerList.remove(mUninstallRecord);
                        updateView();
                    }
                }
                // A one-by-one uninstall continues with the next queued app
                // even when this one stayed installed.
                if (requestCode == REQUEST_CODE_UNINSTALL_ONE_BY_ONE) {
                    uninstallOneByOne();
                }
                break;
        }
    }

    private void updateView() { // 更新病毒界面
        // Both flags default to true when unset.
        boolean real_time_protection = PreferencesUtil.getPreferences(this, "SETTING_REAL_TIME_PROTECTION", true);
        boolean isFirstScanOver = PreferencesUtil.getPreferences(this, "IS_FIRST_SCAN_OVER", true);
        // A disabled protection counts as one extra suspicious issue; for example, 2 suspicious
        // items, protection off and 1 virus give suspicious_count 3 and a total of 4.
        int suspicious_count = mSuspiciousList.size() + (real_time_protection ? 0 : 1);
        int danger_count = mDangerList.size();
        // The banner shows while protection is off, or while it is on and the first-scan flag is
        // still true.
        if (real_time_protection) {
            if (isFirstScanOver) {
                mRealTimeProtectionView.setVisibility(View.VISIBLE);
            } else {
                mRealTimeProtectionView.setVisibility(View.GONE);
            }
        } else {
            mRealTimeProtectionView.setVisibility(View.VISIBLE);
        }
        PreferencesUtil.setPreferences(DangerActivity.this, "SUSPICIOUS_COUNT", suspicious_count);
        // suspicious_count can only be 0 if protection is on, so SafeActivity opens only with no
        // viruses, no suspicious items, protection on and the first-scan flag cleared.
        if ((danger_count == 0) && (suspicious_count == 0) && !isFirstScanOver) {
            // 进入安全界面
            PreferencesUtil.setPreferences(this, "IS_FIRST_SCAN_OVER", false);
            try {
                Intent intent = new Intent(this, SafeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // finish does not return, so the texts below are still set on the closing screen.
            finish();
        }
        String result = String.valueOf(suspicious_count + danger_count);
        mTextIssueCount.setText(String.format(getResources().getString(R.string.av_risks), result));
        if (danger_count != 0) {
            mTextState.setText(getResources().getString(R.string.av_in_danger));
        } else {
            mTextState.setText(getResources().getString(R.string.av_in_suspicious));
        }
        mVirusAdapter.notifyDataSetChanged();
    }

    /**
     * 获取病毒数据
     */
    private void getVirusList() {
        // The list is cleared and refilled in place because both adapters hold a reference to it
        // rather than a copy.
        mDangerList.clear();
        // sync is called before getList, so the list read afterwards reflects the sync.
        RecordDatabase.getInstance().virusDatabase.sync();
        List<VirusRecord> recordList = RecordDatabase.getInstance().virusDatabase.getList();
        for (VirusRecord r : recordList) {
            if (!RecordDatabase.getInstance().ignoreDatabase.isExistRecord(r.getId())) {
                mDangerList.add(r);
            }
        }
    }

    /**
     * 获取病毒数据,同时更新界面数据
     */
    private void update() {
        getVirusList();
        updateView();
    }

    private void uninstall(int position, int requestCode) {
        try {
            // A bad position, such as -1 from indexOf, throws inside this try and is only printed,
            // so no uninstall screen starts.
            mUninstallRecord = mDangerList.get(position);
            if (mUninstallRecord != null) {
                //删除病毒应用
                Uri packageURI = Uri.parse("package:" + mUninstallRecord.getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivityForResult(uninstallIntent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除病毒程序
     */
    private void uninstallOneByOne() {
        if (mUninstallList.size() <= 0) {
            return;
        }
        VirusRecord r = mUninstallList.get(0);
        // uninstall takes a position, so the queued record is looked up in mDangerList.
        int position = mDangerList.indexOf(r);
        uninstall(position, REQUEST_CODE_UNINSTALL_ONE_BY_ONE);
        // The head is removed after the launch, so the next call from onActivityResult takes the
        // following app.
        mUninstallList.remove(0);
    }

    private void clearClipBoard() {
        ClipboardManager clipMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipMgr != null) {
            // Replacing the primary clip with an empty plain-text clip discards whatever was
            // copied before.
            ClipData clipData = ClipData.newPlainText("", "");
            clipMgr.setPrimaryClip(clipData);
        }
    }

    private void clearSuspicious(SuspiciousRecord r) {
        // 类型1为剪贴板
        if (r.type == 1) {
            clearClipBoard();
        }
    }

    /**
     * 忽略危险弹窗
     */
    private void showIgnoreDialog() {
        // The ignore and delete dialogs share one layout; only their texts and positive-button
        // listener differ.
        ComDialogFormat dialogFormat = new ComDialogFormat(this);
        dialogFormat.setId(R.layout.home_av_danger_ignore_dialog, R.id.danger_ignore_dialog_title,
                R.id.danger_ignore_dialog_message, R.id.danger_ignore_dialog_positive, R.id.danger_ignore_dialog_negative);
        dialogFormat.setTile(getResources().getString(R.string.av_ignore_dialog_title));
        dialogFormat.setMessage(getResources().getString(R.string.av_ignore_dialog_message));
        dialogFormat.setPositiveButton(getResources().getString(R.string.btn_ignore_uppercase), mOnPositiveListener);
        dialogFormat.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            dialogFormat.show();
        }
    }

    /**
     * 删除文件弹窗
     */
    private void showDeleteDialog() {
        ComDialogFormat dialogFormat = new ComDialogFormat(this);
        dialogFormat.setId(R.layout.home_av_danger_ignore_dialog, R.id.danger_ignore_dialog_title,
                R.id.danger_ignore_dialog_message, R.id.danger_ignore_dialog_positive, R.id.danger_ignore_dialog_negative);
        dialogFormat.setTile(getResources().getString(R.string.av_delete_dialog_title));
        dialogFormat.setMessage(getResources().getString(R.string.av_delete_dialog_message));
        dialogFormat.setPositiveButton(getResources().getString(R.string.btn_delete_uppercase), mOnDeleteListener);
        dialogFormat.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
        if (!isFinishing()) {
            dialogFormat.show();
        }
    }

    private void showInfoDialog(Context ctx, VirusRecord record) {
        if (record == null) {
            return;
        }
        try {
            // Any exception while building or showing the dialog is caught and only printed.
            VirusInfoDialog dialog = new VirusInfoDialog(ctx);
            dialog.setRecord(record);
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

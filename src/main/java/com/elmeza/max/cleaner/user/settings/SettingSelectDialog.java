/*
 * Shows a titleless dialog that lists the given strings and saves the index of the row the user
 * taps. The type chosen at construction decides which preference key receives that index. The
 * constructor only stores its arguments, and onCreate builds the title and list from them. A tap
 * writes the preference, then calls the listener from setListener if one is set, then dismisses
 * the dialog. Because the listener is read at tap time, it can be set before or after the dialog
 * is shown.
 */
package com.elmeza.max.cleaner.user.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;

import java.util.List;

public class SettingSelectDialog extends Dialog {
    private Context mContext = null;
    private SettingSelectType mType = null;
    private String mTitle = "";
    private List<String> mList = null;
    private SettingSelectAdapter mAdapter = null;
    private DialogInterface.OnClickListener mCustomListener = null;

    public SettingSelectDialog(Context context, SettingSelectType type, String title, List<String> list){
        super(context);
        mContext = context;
        mType = type;
        mTitle = title;
        mList = list;
    }

    protected void onCreate(Bundle savedInstanceState){
        // Android only accepts window features before content is added, so this has to run ahead
        // of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_setting_select_dialog);

        TextView tv = (TextView)this.findViewById(R.id.setting_select_dialog_title);
        tv.setText(mTitle);

        ListView listView = (ListView)this.findViewById(R.id.setting_select_dialog_lv);
        mAdapter = new SettingSelectAdapter(mContext, mType, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mItemClickListener);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (mType){
                case TYPE_TIME:{
                    // The row position is saved, not the string shown on that row: tapping the
                    // third row stores 2.
                    PreferencesUtil.setPreferences(mContext, "JUNK_NOTIFICATION_TIME", position);
                }break;
                case TYPE_SIZE:{
                    PreferencesUtil.setPreferences(mContext, "JUNK_NOTIFICATION_SIZE", position);
                }break;
            }

            if (mCustomListener != null){
                // The listener gets a null dialog and 0 as the button index, so callers should
                // take the call only as a sign that the value changed.
                mCustomListener.onClick(null, 0);
            }

            dismiss();
        }
    };

    public void setListener(DialogInterface.OnClickListener listener){
        mCustomListener = listener;
    }
}

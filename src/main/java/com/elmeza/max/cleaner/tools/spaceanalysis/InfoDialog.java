/*
 * Shows one record's full path and formatted size, opened from a row's info icon in
 * SpaceAnalysisAdapter. The right button just closes it. The left button passes the same record on
 * to a ConfirmDialog and closes this one, so deleting always goes through the confirmation step.
 */
package com.elmeza.max.cleaner.tools.spaceanalysis;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.SizeUtil;

/**
 * 列表信息的dialog
 */
public class InfoDialog extends Dialog{

    private Context mContext;

    private SpaceAnalysisRecord spaceAnalysisRecord;

    public InfoDialog(Context context, SpaceAnalysisRecord spaceAnalysisRecord) {
        super(context);
        this.mContext = context;
        this.spaceAnalysisRecord = spaceAnalysisRecord;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_space_analysis_info_dialog);
        TextView textTitle = (TextView) findViewById(R.id.space_analysis_dialog_title);
        TextView textMessage = (TextView) findViewById(R.id.space_analysis_dialog_message);
        TextView textRight = (TextView) findViewById(R.id.space_analysis_dialog_right_button);
        TextView textLeft = (TextView) findViewById(R.id.space_analysis_dialog_left_button);

        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        textLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog reuses this dialog's context, so that context must also
                // implement SpaceAnalysisListener for the later delete callback to work.
                ConfirmDialog confirmDialog;
                confirmDialog = new ConfirmDialog(mContext, spaceAnalysisRecord);
                // The confirmation is shown before this dialog is dismissed; dismissing this one
                // does not affect the new dialog.
                confirmDialog.show();
                dismiss();
            }
        });

        // The path fills the title format and the size, turned into text by SizeUtil, fills the
        // message format.
        textTitle.setText(String.format(mContext.getResources().getString(R.string.am_dialog_path), spaceAnalysisRecord.getPath()));
        textMessage.setText(String.format(mContext.getResources().getString(R.string.am_dialog_size), SizeUtil.makeSizeToString(spaceAnalysisRecord.getSize())));

    }

}

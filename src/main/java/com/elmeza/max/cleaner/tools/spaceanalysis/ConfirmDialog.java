/*
 * Asks the user to confirm deleting one record. The right button deletes the file at the record's
 * path, hands the same record to the host context (cast to SpaceAnalysisListener) so it can update
 * its tree, then closes the dialog. The left button only closes it.
 */
package com.elmeza.max.cleaner.tools.spaceanalysis;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.FileUtil;

/**
 * 确认删除的dialog
 */
public class ConfirmDialog extends Dialog{

    /**
     * Used both for the delete call and as the listener, so the dialog must be built with a
     * context that implements SpaceAnalysisListener, or the cast in the delete click throws
     * ClassCastException.
     */
    private Context mContext;

    private SpaceAnalysisRecord spaceAnalysisRecord;

    public ConfirmDialog(Context context, SpaceAnalysisRecord spaceAnalysisRecord) {
        super(context);
        this.mContext = context;
        this.spaceAnalysisRecord = spaceAnalysisRecord;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_space_analysis_confirm_dialog);
        TextView textTitle = (TextView) findViewById(R.id.space_analysis_dialog_title);
        TextView textRight = (TextView) findViewById(R.id.space_analysis_dialog_right_button);
        TextView textLeft = (TextView) findViewById(R.id.space_analysis_dialog_left_button);

        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disk delete happens first, then the listener gets the very record object
                // shown in the list, which lets deleteFile find and remove it.
                FileUtil.deleteFileByPath(mContext, spaceAnalysisRecord.getPath());
                ((SpaceAnalysisListener) mContext).deleteFile(spaceAnalysisRecord);
                dismiss();
            }
        });
        textLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        textTitle.setText(mContext.getResources().getString(R.string.space_dialog_sure));

    }

}

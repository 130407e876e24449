/*
 * Shows one file's icon, name, absolute path, size and last-modified day, with cancel and delete
 * buttons. Cancel only dismisses the dialog. Delete swaps in a waiting layout, runs the caller's
 * DeleteListener on the UI thread, and dismisses once that call returns.
 */
package com.elmeza.max.cleaner.tools.bigfilecleaner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.SizeUtil;
import com.elmeza.max.cleaner.max.util.TimesUtil;

import java.io.File;

public class FileInfoDialog extends Dialog {

    private Context mContext;
    private File file;
    private DeleteListener deleteListener;
    private Drawable drawable;

    public interface DeleteListener {
        void delete();
    }


    public FileInfoDialog(Context context, File file, Drawable drawable, DeleteListener deleteListener) {

        super(context);
        mContext = context;
        this.file = file;
        this.deleteListener = deleteListener;
        this.drawable = drawable;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, which is why it comes first
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_big_file_info_dialog);
        ImageView imageView = (ImageView)findViewById(R.id.file_info_dialog_icon);
        imageView.setImageDrawable(drawable);
        TextView name = (TextView)findViewById(R.id.file_info_dialog_name);
        name.setText(file.getName());
        TextView path = (TextView)findViewById(R.id.file_info_dialog_path);
        // The absolute File fills the string's placeholder, and String.format turns it into path
        // text through its toString.
        path.setText(String.format(mContext.getResources().getString(R.string.am_dialog_path), file.getAbsoluteFile()));
        TextView size = (TextView)findViewById(R.id.file_info_dialog_size);
        size.setText(String.format(mContext.getResources().getString(R.string.am_dialog_size), SizeUtil.makeSizeToString(file.length())));
        TextView time = (TextView)findViewById(R.id.file_info_dialog_time);
        // The time label and the day from TimesUtil.stampToDay are joined with one space;
        // File.lastModified gives milliseconds since the epoch, or 0 if the file does not exist.
        time.setText(String.format("%s %s", mContext.getResources().getString(R.string.junk_info_time), TimesUtil.stampToDay(file.lastModified())));
        findViewById(R.id.big_file_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.big_file_dialog_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The waiting layout is shown before the listener runs. The deletion happens
                // synchronously inside delete(), so dismiss only runs after it has finished.
                setContentView(R.layout.tools_big_file_delete_wait);
                deleteListener.delete();
                dismiss();
            }
        });
    }

}

/*
 * Adapter for the big-file list. The constructor turns each File into a JunkInfoRecord through
 * JunkCleanUtil.getItemInfo, keeping mList and fileList in the same index order. getView fills a
 * row with icon, title and size, and a tap opens FileInfoDialog for the file at that position.
 * When the dialog confirms, the row leaves both lists, the listener is given the size, the file is
 * deleted through FileUtil and the list redraws.
 */
package com.elmeza.max.cleaner.tools.bigfilecleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.junkcleaner.JunkCleanUtil;
import com.elmeza.max.cleaner.home.junkcleaner.JunkInfoRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.FileUtil;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PicUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BigFileAdapter extends BaseAdapter {


    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * One record per file, built in the constructor. Index i here matches index i in fileList, and
     * delete removes from both.
     */
    private final List<JunkInfoRecord> mList;
    private DeleteListener deleteListener;
    /**
     * This is the same List object the caller passed (the activity's mArrayList), so removals here
     * change the caller's list as well.
     */
    private final List<File> fileList;
    private JunkCleanUtil junkCleanUtil;



    public BigFileAdapter(Context context,List<File> files, DeleteListener deleteListener) {
        this.mContext = context;
        mLayoutInflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        junkCleanUtil=new JunkCleanUtil(mContext);
        mList = new ArrayList<>();
        fileList=files;
        for (File file: files)
        {
            mList.add(junkCleanUtil.getItemInfo(mContext,file,0));
        }
        this.deleteListener=deleteListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public JunkInfoRecord getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = mLayoutInflater.inflate(R.layout.tools_big_file_list_item,parent,false);
        final TextView sizeText = (TextView) convertView.findViewById(R.id.bf_size);
        final ImageView ivIcon = (ImageView) convertView.findViewById(R.id.bf_icon);
        final TextView titleText = (TextView) convertView.findViewById(R.id.bf_title);
        final JunkInfoRecord junkInfoRecord=getItem(position);
        // An empty packageName uses the record's own drawable, falling back to a generic icon when
        // that is null. Otherwise the icon bytes are looked up in the icon table using
        // MyUtil.getKeyMd5 of the package name.
        if(junkInfoRecord.packageName.equals("")){
            if(junkInfoRecord.drawable!=null)
                ivIcon.setImageDrawable(junkInfoRecord.drawable);
            else
                ivIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.junk_other_type));
        }else{
            byte[] bytes = RecordDatabase.getInstance().iconDatabase.getIconById(
                    MyUtil.getKeyMd5(junkInfoRecord.packageName));
            // Both a null lookup and any exception while converting the bytes show the default app
            // icon.
            try {
                if (bytes == null)
                    ivIcon.setImageResource(R.mipmap.default_app_icon);
                else
                    ivIcon.setImageDrawable(PicUtil.byteArrayToDrawable(bytes));

            } catch (Exception e) {
                ivIcon.setImageResource(R.mipmap.default_app_icon);
            }
        }
        titleText.setText(junkInfoRecord.title);
        sizeText.setText(SizeUtil.makeSizeToString(junkInfoRecord.size));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable already shown in the row is passed on, so the dialog shows the same
                // image, including a fallback icon.
                new FileInfoDialog(mContext, fileList.get(position), ivIcon.getDrawable(), new FileInfoDialog.DeleteListener() {
                    @Override
                    public void delete() {
                        // Steps run in this order: the record is removed, the listener is given
                        // the size, the file is deleted, and only then is the File removed from
                        // fileList, because the delete call reads it from there first.
                        mList.remove(position);
                        deleteListener.delete(junkInfoRecord.size);
                        FileUtil.deleteFileByFile(mContext,fileList.get(position));
                        fileList.remove(position);
                        notifyDataSetChanged();
                    }
                }).show();
            }
        });
        return convertView;
    }
    /**
     * Receives the size of each deleted row; BigFileActivity uses it to lower its running total.
     */
    public interface DeleteListener{
        void delete(long size);
    }
}

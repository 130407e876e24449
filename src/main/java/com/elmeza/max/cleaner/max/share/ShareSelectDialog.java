/*
 * Dialog that shows, in a grid, the apps able to share plain text, limited to the packages named
 * in a resource array. For the friend type, a QR code entry is placed first and opens
 * QrcodeActivity. Any other entry is sent an explicit ACTION_SEND intent with the app name as
 * subject and a fixed share text. getShareAppList rebuilds the list from the package manager on
 * every call, in onCreate and in isNullList, so it reflects the apps installed at that moment.
 */
package com.elmeza.max.cleaner.max.share;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSelectDialog extends Dialog{

    private Context mContext;
    /**
     * Decides whether position 0 is the QR code entry, so it must agree between building the list
     * and handling clicks.
     */
    private ShareSelectType mType = ShareSelectType.TYPE_FRIEND;

    private List<ShareSelectRecord> mList;
    private ShareSelectAdapter mAdapter;


    public ShareSelectDialog(Context context, ShareSelectType type){
        super(context);
        this.mContext = context;
        this.mType = type;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set, because requesting it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_select_dialog);

        GridView gv = (GridView)findViewById(R.id.share_select_dialog_gv);

        mList = getShareAppList();
        mAdapter = new ShareSelectAdapter(mContext, mList);
        gv.setAdapter(mAdapter);
        gv.setOnItemClickListener(new ShareItemClickListener());

        TextView txt = (TextView)findViewById(R.id.share_select_dialog_button);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareSelectDialog.this.dismiss();
            }
        });
    }

    /**
     * Can be called before the dialog is shown, to skip an empty picker; for TYPE_FRIEND the QR
     * entry means the list is never empty.
     */
    public boolean isNullList(){
        List<ShareSelectRecord> list = getShareAppList();
        return list == null || list.size() <= 0;
    }

    private List<ShareSelectRecord> getShareAppList(){
        List<ShareSelectRecord> list = new ArrayList<>();

        // Only TYPE_FRIEND gets the QR entry, and its label fills the package, class and name
        // fields alike.
        switch (mType){
            case TYPE_FRIEND:
                String tag = mContext.getResources().getString(R.string.share_qr_code_title);
                list.add(new ShareSelectRecord(tag, tag, tag, mContext.getResources().getDrawable(R.mipmap.rate_qr_code)));
                break;
            case TYPE_ENABLE:
                break;
            default:
                break;
        }

        List<ResolveInfo> resolveInfoList = getShareApps();
        String[] white_list = mContext.getResources().getStringArray(R.array.share_white_package);
        if(resolveInfoList != null && resolveInfoList.size() > 0 && white_list != null && white_list.length > 0){
            // Only the keys matter here; the map serves as a set for membership checks.
            Map<String, Integer> whiteMap = new HashMap<>();
            for(int i = 0; i < white_list.length; i++){
                whiteMap.put(white_list[i], 0);
            }

            // Every matching activity is kept, so a package with two share activities appears
            // twice, and entries follow the order queryIntentActivities returns.
            for(ResolveInfo ri : resolveInfoList){
                if(ri == null || ri.activityInfo == null)
                    continue;

                String pkgName = ri.activityInfo.packageName;
                if(TextUtils.isEmpty(pkgName))
                    continue;

                if(!whiteMap.containsKey(pkgName))
                    continue;

                ShareSelectRecord temp = getRecord(ri);
                if(temp == null)
                    continue;

                list.add(temp);
            }
        }
        return list;
    }

    /**
     * Asks the package manager for every activity that handles ACTION_SEND with text/plain; a
     * failure returns null, which the caller treats as no apps.
     */
    private List<ResolveInfo> getShareApps(){
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        try {
            PackageManager pm = mContext.getPackageManager();
            if(pm != null) {
                return pm.queryIntentActivities(intent, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a record from the resolved activity's package, class name, label and icon. An empty
     * label becomes an empty string. Any exception or out-of-memory error while loading yields
     * null, so the entry is skipped.
     */
    private ShareSelectRecord getRecord(ResolveInfo ri){
        try {
            PackageManager pm = mContext.getPackageManager();
            if(pm != null && ri != null && ri.activityInfo != null){
                ShareSelectRecord temp = new ShareSelectRecord();
                temp.appPkgName = ri.activityInfo.packageName;
                temp.appLauncherClassName = ri.activityInfo.name;
                CharSequence cs = ri.loadLabel(pm);
                if (TextUtils.isEmpty(cs))
                    temp.appName = "";
                else
                    temp.appName = cs.toString();

                temp.appIcon = ri.loadIcon(pm);
                return temp;
            }else
                return null;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2){
        }
        return null;
    }

    private void sendShare(ShareSelectRecord record){
        if(record == null)
            return;

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Targeting the exact activity bypasses the system chooser.
            intent.setComponent(new ComponentName(record.appPkgName,
                    record.appLauncherClassName));
            // The dialog's context may not be an activity, and starting an activity from a
            // non-activity context needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.share_view_content));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a drawable resource, re-encodes it as JPEG at quality 100 and returns the bytes as
     * Base64 with the default flags, which insert line breaks; returns null if decoding or
     * encoding fails.
     */
    private String imgToBase64(int picID) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), picID);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            } catch (Exception e) {
            } finally {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private class ShareItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                ShareSelectDialog.this.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(position == 0 && mType != ShareSelectType.TYPE_ENABLE){
                Intent qrCodeIntent = new Intent(mContext, QrcodeActivity.class);
                mContext.startActivity(qrCodeIntent);
            }else{
                ShareSelectRecord record = (ShareSelectRecord)mAdapter.getItem(position);
                if(record != null) {
                    sendShare(record);
                    if(mType != ShareSelectType.TYPE_ENABLE){
                    }

                }
            }
        }
    }


}

/*
 * Supplies the share title and one share description picked at random from three string resources,
 * using the same index selection as RateRecord.
 */
package com.elmeza.max.cleaner.max.share;

import android.content.Context;

import com.elmeza.max.cleaner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ShareRecord {

    private Context mContext = null;

    public ShareRecord(Context context) {
        this.mContext = context;
    }

    /**
     * Returns a uniform index below len, or 0 for len of 0 or less. For len 3, nextInt gives 0 to
     * 2, and the modulo by 4 leaves that value unchanged.
     */
    private int getIndex(int len){
        int index = 0;
        if(len > 0){
            Random random = new Random();
            int i = random.nextInt(len);
            i = i % (len-index+1) + index;
            if(i >= 0 && i < len)
                index = i;
        }
        return index;
    }

    public String getShareTitle(){
        return mContext.getResources().getString(R.string.share_with_friends);
    }

    public String getShareText(){
        List<String> list = new ArrayList<>(Arrays.asList(
                mContext.getResources().getString(R.string.share_view_desc_0),
                mContext.getResources().getString(R.string.share_view_desc_1),
                mContext.getResources().getString(R.string.share_view_desc_2)));
        return list.get(getIndex(list.size()));
    }
}

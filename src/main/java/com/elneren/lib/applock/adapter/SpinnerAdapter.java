/*
 * Spinner adapter over a string array that uses one row layout for both the closed spinner and its
 * drop-down list. getView and getDropDownView each reuse the given view when there is one, and
 * they inflate the layout only when it is null. Both then write mData at the row's position into
 * the item_text view, so the two displays always show the same text for each row.
 */
package com.elneren.lib.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elneren.lib.applock.R;

public class SpinnerAdapter extends ArrayAdapter<String>{
	private Context mContext;
	private LayoutInflater mInflater;
    private String[] mData;

	public SpinnerAdapter(Context context, String[] data){
        super(context, R.layout.applock_item_spinner_question, data);
        mContext = context;
        mData = data;
		mInflater = LayoutInflater.from(mContext);
    }
    
    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
    	View item = convertView;
	    // Reusing convertView avoids inflating a new row every time the drop-down scrolls.
	    if(item == null) {
	        item = mInflater.inflate(R.layout.applock_item_spinner_question, null);
	    }
	    ((TextView)item.findViewById(R.id.item_text)).setText(mData[position]);
	    return item;
    }
    
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
		View view = convertView;
        if (view == null) {
			view = mInflater.inflate(R.layout.applock_item_spinner_question, null);
        }
        ((TextView)view.findViewById(R.id.item_text)).setText(mData[position]);
        return view;
    }

    public static class ViewHolder {
    	public TextView mTextView;
    }
}

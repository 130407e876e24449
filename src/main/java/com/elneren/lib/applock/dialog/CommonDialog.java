package com.elneren.lib.applock.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elneren.lib.applock.R;

/**
 * Wraps one AlertDialog.Builder that every call reuses, so a message or button set by an earlier
 * call stays on the builder for later ones; alert clears the positive button a confirm left.
 */
public class CommonDialog {

	private Context mContext;
	
	private AlertDialog.Builder mBuilder;
	
	public CommonDialog(Context context) {
		mContext = context;
		// A theme id of -1 is passed as the builder's theme.
		mBuilder = new AlertDialog.Builder(mContext, -1);
	}

	public void alert(int messageId) {
		mBuilder.setMessage(messageId);
		mBuilder.setNegativeButton(R.string.applock_app_dialog_close, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		mBuilder.setPositiveButton(null, null);
		mBuilder.show();
	}
	
	/**
	 * The negative button only dismisses; the caller's listener runs only for the positive button.
	 */
	public void confirm(int messageId, DialogInterface.OnClickListener listener) {
		mBuilder.setMessage(messageId);
		mBuilder.setNegativeButton(R.string.applock_app_dialog_no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		// Replaces any positive button left by an earlier confirm call on this builder.
		mBuilder.setPositiveButton(R.string.applock_app_dialog_yes, listener);
		mBuilder.show();
	}
	
	public void confirm(int messageId, int positiveButtonId, DialogInterface.OnClickListener listener) {
		mBuilder.setMessage(messageId);
		mBuilder.setNegativeButton(R.string.applock_app_dialog_no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		mBuilder.setPositiveButton(positiveButtonId, listener);
		mBuilder.show();
	}
}

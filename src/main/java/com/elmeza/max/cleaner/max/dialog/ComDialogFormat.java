/*
 * Builds a title-less dialog from a layout the caller supplies. setId gives the layout and view
 * IDs, and the setters store the title, message, button texts and optional listeners. onCreate
 * applies all of it when the dialog is first created. Texts and listeners are read only in
 * onCreate, so they must be set before the dialog is first shown; later calls change the fields
 * but not the views. A click on either button runs the caller's listener, if one was given, and
 * then dismisses the dialog.
 */
package com.elmeza.max.cleaner.max.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ComDialogFormat extends Dialog {

    /**
     * Resource IDs for the layout and its views; 0 means the view is absent and onCreate skips it.
     */
    private int mIdLayout = 0;
    private int mIdTitle = 0;
    private int mIdMessage = 0;
    private int mIdPositiveButton = 0;
    private int mIdNegativeButton = 0;

    private TextView mTitle = null;
    private TextView mMessage = null;
    private TextView mPositiveButton = null;
    private TextView mNegativeButton = null;

    private String mStringTitle = "Hint";
    private String mStringMessage ="";
    private String mStringPositiveButton = "OK";
    private String mStringNegativeButton = "Cancel";

    /**
     * Caller listeners, run by the internal click handlers below. They receive a null dialog and
     * which 0 for positive or 1 for negative, not the DialogInterface BUTTON_* constants.
     */
    private DialogInterface.OnClickListener mCustomPositiveListener = null;
    private DialogInterface.OnClickListener mCustomNegativeListener = null;
    private View.OnClickListener mPositiveListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mCustomPositiveListener != null) mCustomPositiveListener.onClick(null ,0);

            // Dismisses after the caller's listener returns, so the dialog closes even when no
            // listener was given.
            dismiss();
        }
    };
    private View.OnClickListener mNegativeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mCustomNegativeListener != null) mCustomNegativeListener.onClick(null ,1);

            dismiss();
        }
    };

    public ComDialogFormat(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature must be requested before setContentView adds content, or Android
        // rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(mIdLayout);

        if(mIdTitle != 0)
        {
            mTitle = (TextView) findViewById(mIdTitle);
            mTitle.setText(mStringTitle);
        }

        if(mIdMessage != 0)
        {
            mMessage = (TextView) findViewById(mIdMessage);
            mMessage.setText(mStringMessage);
        }

        if(mIdPositiveButton != 0)
        {
            mPositiveButton = (TextView) findViewById(mIdPositiveButton);
            mPositiveButton.setOnClickListener(mPositiveListener);
            mPositiveButton.setText(mStringPositiveButton);
        }

        if(mIdNegativeButton != 0)
        {
            mNegativeButton = (TextView) findViewById(mIdNegativeButton);
            mNegativeButton.setOnClickListener(mNegativeListener);
            mNegativeButton.setText(mStringNegativeButton);
        }
    }

    /**
     * Must be called before the dialog is first shown; pass 0 for any view the layout lacks.
     */
    public void setId(int nLayoutID, int nTitle, int nMessage, int nPositiveButton, int nNegativeButton)
    {
        mIdLayout = nLayoutID;
        mIdTitle = nTitle;
        mIdMessage = nMessage;
        mIdPositiveButton = nPositiveButton;
        mIdNegativeButton = nNegativeButton;
    }

    public void setTile(String title)
    {
        mStringTitle = title;
    }

    public void setMessage(String message)
    {
        mStringMessage = message;
    }

    public void setPositiveButton(String positiveButton, DialogInterface.OnClickListener l)
    {
        mStringPositiveButton = positiveButton;
        mCustomPositiveListener = l;
    }

    public void setNegativeButton(String negativeButton, DialogInterface.OnClickListener l)
    {
        mStringNegativeButton = negativeButton;
        mCustomNegativeListener = l;
    }
}

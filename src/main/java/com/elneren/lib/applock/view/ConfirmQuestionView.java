/*
 * Checks the security question and answer the user enters against the pair saved in SettingShare.
 * It reports success, or a typed error, to the inherited save listener.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.config.SettingShare;

public class ConfirmQuestionView extends QuestionView {

	public ConfirmQuestionView(Context context) {
		super(context);
		init();
	}

	public ConfirmQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Reuses the question form for checking: the button reads as submit and the memo text is
	 * hidden.
	 */
	private void init() {
		mButton.setText(getResources().getString(R.string.applock_btn_submit));
		mQuestionMemoTextView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		String question = (String) mQuestionSpinner.getSelectedItem();
		String answer = mAnswerEditText.getText().toString();
		long position = mQuestionSpinner.getSelectedItemId();
		if (question.equals("")) {
			if (mOnSaveClickListener != null) {
				mOnSaveClickListener.onError(ERROR_TYPE_QUESTION_NULL);
			}
			return;
		}
		if (answer.equals("")) {
			if (mOnSaveClickListener != null) {
				mOnSaveClickListener.onError(ERROR_TYPE_ANSWER_NULL);
			}
			return;
		}
		SettingShare settingShare = new SettingShare(getContext());
		// The saved question is the spinner item id, not its text, so it is compared with
		// getSelectedItemId. The answer must match exactly, including case.
		long tempQuestion = settingShare.getLong(SettingShare.KEY_QUESTION);
		String tempAnswer = settingShare.getString(SettingShare.KEY_ANSWER);
		if (tempQuestion == position && tempAnswer.equals(answer)) {
			if (mOnSaveClickListener != null) {
				mOnSaveClickListener.onSuccess();
			}
		} else {
			if (mOnSaveClickListener != null) {
				mOnSaveClickListener.onError(ERROR_TYPE_NOT_MATCH);
			}
		}
	}

}

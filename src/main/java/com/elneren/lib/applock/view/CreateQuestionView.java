/*
 * Saves the chosen security question and its answer to SettingShare after checking that neither is
 * empty, then reports success to the save listener.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elneren.lib.applock.config.SettingShare;

public class CreateQuestionView extends QuestionView {

	public CreateQuestionView(Context context) {
		super(context);
	}

	public CreateQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		String question = (String) mQuestionSpinner.getSelectedItem();
		String answer = mAnswerEditText.getText().toString();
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
		// The spinner's item id is stored instead of the question text, and ConfirmQuestionView
		// compares against that id. The answer is stored as typed.
		long position = mQuestionSpinner.getSelectedItemId();
		SettingShare shareUtil = new SettingShare(getContext());
		shareUtil.setLong(SettingShare.KEY_QUESTION, position);
		shareUtil.setString(SettingShare.KEY_ANSWER, answer);
		if (mOnSaveClickListener != null) {
			mOnSaveClickListener.onSuccess();
		}
	}
}

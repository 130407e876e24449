/*
 * Security-question form: it inflates a layout with a question spinner filled from a string array,
 * an answer field, a memo text, and a save button. The button's clicks come to onClick, which has
 * no body in this class, so tapping save does nothing unless a subclass overrides it. The error
 * codes and OnSaveClickListener define how a save outcome is reported.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.adapter.SpinnerAdapter;

public class QuestionView extends BaseView implements View.OnClickListener {
	private static final String TAG = "QuestionView";
	protected Spinner mQuestionSpinner;
	/**
	 * Codes passed to OnSaveClickListener.onError.
	 */
	public static final int ERROR_TYPE_QUESTION_NULL = 1;
	public static final int ERROR_TYPE_ANSWER_NULL = 2;
	public static final int ERROR_TYPE_NOT_MATCH = 3;
	protected EditText mAnswerEditText;
	protected Button mButton;
	protected OnSaveClickListener mOnSaveClickListener;
	protected TextView mQuestionMemoTextView;

	public QuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView must run before initEvent, because the save button is looked up inside the
		// inflated layout.
		initView();
		initEvent();
	}

	public QuestionView(Context context) {
		super(context);
		initView();
		initEvent();
	}

	private void initEvent() {
		// Before attachment, getRootView is this view, so the search covers only the inflated
		// question layout.
		mButton = (Button) getRootView().findViewById(R.id.btn_save);
		mButton.setOnClickListener(this);
	}

	private void initView() {
		// Inflated with no parent, so the layout root's params are dropped and MATCH_PARENT is
		// applied at addView.
		View view = (LayoutInflater.from(getContext()).inflate(R.layout.applock_layout_question, null));
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(view, p);

		// Spinner entries follow the order of the applock_question_array resource.
		String[] spinnerArray = getResources().getStringArray(R.array.applock_question_array);
		SpinnerAdapter adapter = new SpinnerAdapter(getContext(), spinnerArray);
		mQuestionSpinner = (Spinner) view.findViewById(R.id.question_spinner);
		mQuestionSpinner.setAdapter(adapter);

		mAnswerEditText = (EditText) view.findViewById(R.id.answer_edit);
		mQuestionMemoTextView = (TextView) view.findViewById(R.id.applock_question_memo);
		// The memo is forced visible whatever the layout declares.
		mQuestionMemoTextView.setVisibility(View.VISIBLE);
	}

	public void setOnSaveClickListener(OnSaveClickListener onSaveOnClickListener) {
		mOnSaveClickListener = onSaveOnClickListener;
	}

	/**
	 * Reports a save outcome: onSuccess, or onError with one of the ERROR_TYPE codes.
	 */
	public interface OnSaveClickListener {

		public void onSuccess();

		public void onError(int errorType);
	}

	@Override
	public void onClick(View v) {

	}

}

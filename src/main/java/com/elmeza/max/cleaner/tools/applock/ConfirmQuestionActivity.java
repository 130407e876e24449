/*
 * After the question view reports a correct answer, opens CreatePasswordActivity tagged with
 * ACTIVTIY_TAG and closes itself, so there the new password is saved directly, without setting up
 * a question again. A wrong answer shows a toast and keeps this screen open.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elneren.lib.applock.view.ConfirmQuestionView;
import com.elneren.lib.applock.view.QuestionView;

public class ConfirmQuestionActivity extends BaseActivity implements QuestionView.OnSaveClickListener {

    /**
     * Value that CreatePasswordActivity reads from its TAG extra to select this flow.
     */
    public final static int ACTIVTIY_TAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tools_applock_activity_confirm_question);

        ConfirmQuestionView v = (ConfirmQuestionView) findViewById(R.id.question_view);
        v.setOnSaveClickListener(this);
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent(this, CreatePasswordActivity.class);
        intent.putExtra(CreatePasswordActivity.TAG, ACTIVTIY_TAG);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(int type) {
        Toast.makeText(this, getString(R.string.applock_wrong_answer), Toast.LENGTH_LONG).show();
    }
}

/*
 * Screen where the user types a phone number and an optional name to add. The confirm button
 * checks the number, wraps both texts in an AddNumberRecord, passes it to
 * cbAddDatabase.updateRecord on the shared RecordDatabase, and then closes the screen. The back
 * button only closes it.
 */
package com.elmeza.max.cleaner.tools.callblocking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;

public class AddNumberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_cb_activity_add_number);

        TextView headText = (TextView) findViewById(R.id.text_title);
        String title = this.getResources().getString(R.string.title_add_number);
        headText.setText(title);

        LinearLayout back = (LinearLayout) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both fields are final so the confirm listener below can read their current text when it
        // is clicked.
        final EditText phoneNumber = (EditText) findViewById(R.id.add_number_phone);
        final EditText phoneName = (EditText) findViewById(R.id.add_number_name);

        TextView confirm = (TextView) findViewById(R.id.add_number_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = phoneNumber.getEditableText().toString();
                // Empty input shows a prompt. Input shorter than four characters shows a
                // check-number message, so "123" is refused and "1234" is stored. No other format
                // check is made, and the name may be empty.
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(AddNumberActivity.this, getResources().getString(R.string.cb_enter_a_number), Toast.LENGTH_SHORT).show();
                } else {
                    if (number != null && number.length() < 4) {
                        Toast.makeText(AddNumberActivity.this, getResources().getString(R.string.cb_check_phone_number), Toast.LENGTH_SHORT).show();
                    } else {
                        String name = phoneName.getEditableText().toString();
                        AddNumberRecord record = new AddNumberRecord(number, name);

                        RecordDatabase.getInstance().cbAddDatabase.updateRecord(record);
                        // Finishing comes after the record is handed to the database, so the user
                        // returns to the previous screen only once the write call has been made.
                        finish();
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

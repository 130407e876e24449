/*
 * Shows the notification toggle screen: onCreate sets its layout, puts the screen title in the
 * header text and makes the back button finish the activity through MyUtil.activityFinish.
 */
package com.elmeza.max.cleaner.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.MyUtil;

public class NotificationToggleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity_notification_toggle);

        TextView titleTV = (TextView) findViewById(R.id.text_title);
        titleTV.setText(getResources().getString(R.string.title_notification_toggle));

        LinearLayout backLL = (LinearLayout) findViewById(R.id.button_back);
        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.activityFinish(NotificationToggleActivity.this);
            }
        });
    }

}

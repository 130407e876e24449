/*
 * Shows the QR code screen with its title set from resources; the back control finishes the
 * activity.
 */
package com.elmeza.max.cleaner.max.share;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;

public class QrcodeActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_activity_qrcode);

        ((TextView)findViewById(R.id.text_title)).setText(getResources().getString(R.string.share_qr_code_title));

        // The back control is a LinearLayout in this layout, so the cast must match its type
        // there.
        LinearLayout backLayout = (LinearLayout)findViewById(R.id.button_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QrcodeActivity.this.finish();
            }
        });
    }

}

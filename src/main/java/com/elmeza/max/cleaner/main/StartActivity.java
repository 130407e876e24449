/*
 * Shows a start screen with a start button and links to the privacy policy and EULA; the
 * first-start flag in preferences decides whether to forward straight to MainActivity. Pressing
 * start clears the flag, opens MainActivity, finishes this screen, records the install time and
 * saves the default language. Because the flag defaults to true, a launch with no stored flag
 * always shows the screen.
 */
package com.elmeza.max.cleaner.main;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elmeza.max.cleaner.user.settings.LanguageUtil;

public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before setContentView so the layout inflates with the chosen
        // locale's resources.
        LanguageUtil.changeLanguage(this);
        setContentView(R.layout.home_activity_start);

        // If the key has never been written, the default true keeps this screen shown.
        boolean isFirstStart = PreferencesUtil.getPreferences(StartActivity.this, "IS_FIRST_START", true);
        if (!isFirstStart) {
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            MyUtil.activityStart(StartActivity.this, intent);
            // Finishing does not end onCreate, so the listeners below are still set on this
            // screen's views.
            MyUtil.activityFinish(StartActivity.this);
        }

        Button startButton = findViewById(R.id.start_btn);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written first, so the next launch forwards straight to MainActivity.
                PreferencesUtil.setPreferences(StartActivity.this, "IS_FIRST_START", false);

                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                MyUtil.activityStart(StartActivity.this, intent);

                MyUtil.activityFinish(StartActivity.this);

                // Stored as the decimal string of epoch milliseconds at the moment start is
                // pressed.
                PreferencesUtil.setPreferences(StartActivity.this, "ARGS_FIRST_INSTALL_TIME", String.valueOf(System.currentTimeMillis()));

                LanguageUtil.saveDefaultLanguage(StartActivity.this);
            }
        });

        TextView textView = findViewById(R.id.start_privacy_policy_tv);
        // setFlags replaces all paint flags with underline only, which clears anti-aliasing, so
        // the next line turns it back on.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while opening the link is printed and the user stays on this
                // screen.
                try {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/policy/privacy.html"));
                    MyUtil.activityStart(StartActivity.this, intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView eulaTv = findViewById(R.id.start_eula_tv);
        // As above, the underline flag overwrites the others, so anti-aliasing is restored
        // afterwards.
        eulaTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        eulaTv.getPaint().setAntiAlias(true);
        eulaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/policy/eula.html"));
                    MyUtil.activityStart(StartActivity.this, intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

}

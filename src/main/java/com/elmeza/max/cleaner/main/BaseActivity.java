package com.elmeza.max.cleaner.main;

import android.support.v4.app.FragmentActivity;

/**
 * Common parent of the app's screens. It is a support FragmentActivity so every screen can host
 * support fragments; views are built with the activity itself as their context.
 */
public class BaseActivity extends FragmentActivity {
}

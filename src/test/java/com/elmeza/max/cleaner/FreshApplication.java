package com.elmeza.max.cleaner;

import com.elmeza.max.cleaner.max.database.table.RecordDatabase;

/**
 * The app's Application on a fresh record database. Robolectric makes a new Application and files folder
 * for each test but keeps static fields, so RecordDatabase's singleton would still hold the previous
 * test's database. robolectric.properties makes it every test's Application.
 */
public class FreshApplication extends MyApplication {

    @Override
    public void onCreate() {
        // Cleared before super.onCreate, so nothing the app start does can reach the previous
        // test's database.
        RecordDatabase.Uninit();
        super.onCreate();
    }
}

/*
 * Collects app-wide constants: server URLs built on one configurable base, default values for
 * settings flags, string keys, list labels and notification IDs. DOMAIN comes from the max.domain
 * system property when it is set, and from a built-in address otherwise. URL_TEST chooses its
 * addresses by the same property. Every field is static final and is resolved once, when the class
 * first loads, so setting the property after that has no effect.
 */
package com.elmeza.max.cleaner.max;

import android.content.Intent;
import android.net.Uri;

public class Global {
    /**
     * DOMAIN is read from a system property, so it is not a compile-time constant. It must stay
     * declared above the fields that use it, because Java rejects an initializer that refers by
     * simple name to a static field declared later.
     */
    public static final String DOMAIN = System.getProperty("max.domain", "https://service.example");

    /**
     * Every endpoint URL is built on DOMAIN, so changing DOMAIN moves all of them together. The
     * system property max.domain points DOMAIN, and the speed test's URL_TEST, at another server.
     */
    public static final String URL_TOKEN = DOMAIN + "/ai/token";
    public static final String URL_EULA = DOMAIN + "/policy/eula.html";

    public static final String URL_PrivacyPolicy = DOMAIN + "/policy/privacy.html";

    public static final String URL_SCAN = DOMAIN + "/query";


    public static final boolean DEFAULT_SETTING_AUTO_BOOST = true;
    public static final boolean DEFAULT_IS_FIRST_SCAN = true;
    public static final boolean DEFAULT_SETTING_REAL_TIME_PROTECTION = true;
    /**
     * A fixed link that does not follow DOMAIN.
     */
    public static final String URL_GooglePlay = "https://goo.gl/example";

    public static final boolean DEFAULT_STORAGE_PERMISSION = false;
    public static final boolean DEFAULT_IS_JUNK_NOTIFICATION = true;


    public static final boolean DEFAULT_JUNK_NOTIFICATION_SPACE = true;
    public static final int DEFAULT_JUNK_NOTIFICATION_SIZE = 3;
    public static final int DEFAULT_JUNK_NOTIFICATION_TIME = 1;


    public static final String EICAR_VIRUS_NAME = "EICAR.TEST.NOT-A-VIRUS";
    /**
     * Checks the property itself rather than DOMAIN. With max.domain unset, the test uses two
     * outside addresses. With it set to X, the entries are X + "/test/image.png" and X +
     * "/test/index.html".
     */
    public static final String[] URL_TEST = System.getProperty("max.domain") == null ? new String[]{
            "https://sites.google.com/site/example-site/home/image.png", "https://play.google.com"}
            : new String[]{DOMAIN + "/test/image.png", DOMAIN + "/test/index.html"};
    /**
     * One Intent instance is shared by every user of this field. Intent is mutable, so flags or
     * extras that one caller adds stay on it for the next caller.
     */
    public static final Intent FacebookIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://www.facebook.com/example-page/"));

    public static final String ARGS_TYPE = "ARGS_TYPE";
    public static final String ARGS_PACKAGE_NAME = "ARGS_PACKAGE_NAME";
    public static final String ARGS_FIRST_INSTALL_TIME = "ARGS_FIRST_INSTALL_TIME";

    public static final String IS_STORAGE_PERMISSION = "IS_STORAGE_PERMISSION";
    public static final String IS_CALL_BLOCKING = "IS_CALL_BLOCKING";
    public static final String IS_FROM_AUTO_BOOST = "IS_FROM_AUTO_BOOST";

    public static final String IS_FIRST_SCAN = "IS_FIRST_SCAN";
    public static final String CALL_BLOCKING_COUNT = "CALL_BLOCKING_COUNT";
    public static final String LANGUAGE_SETTINGS = "LANGUAGE_SETTINGS";
    public static final String LANGUAGE_SELECTED = "LANGUAGE_SELECTED";
    public static final String SETTING_REAL_TIME_PROTECTION = "SETTING_REAL_TIME_PROTECTION";
    public static final String SETTING_BOOST_AUTO = "BOOST_AUTO";
    public static final String APPLOCK_LOCK = "APPLOCK_LOCK";
    public static final String IS_FIRST_DCLEAN = "IS_FIRST_DCLEAN";
    public static final String DCLEAN_THUM_SIZE = "DCLEAN_THUM_SIZE";
    public static final String DCLEAN_THUM_ISDEL = "DCLEAN_THUM_ISDEL";
    public static final String JUNK_NOTIFICATION_TIME = "JUNK_NOTIFICATION_TIME";
    public static final String JUNK_NOTIFICATION_SIZE = "JUNK_NOTIFICATION_SIZE";
    public static final String IS_FIRST_SCAN_OVER = "IS_FIRST_SCAN_OVER";
    public static final String APPMANAGER_CHECKED = "APPMANAGER_CHECKED";
    public static final String APPMANAGER_INIT = "APPMANAGER_INIT";
    public static final String APPMANAGER_PACKAGENAME = "APPMANAGER_PACKAGENAME";
    public static final String APPMANAGER_ADD = "APPMANAGER_ADD";
    public static final String APPMANAGER_REMOVE = "APPMANAGER_REMOVE";
    public static final String APPMANAGER_RE_INIT = "APPMANAGER_RE_INIT";
    public static final String IS_FIRST_RATE = "IS_FIRST_RATE";
    public static final String LOCK_TYPE = "LOCK_TYPE";
    public static final String IS_FIRST_START = "IS_FIRST_START";

    public static final String SUSPICIOUS_LIST = "SUSPICIOUS_LIST";
    /**
     * Unlike the key constants above, whose values equal their names, these hold readable labels.
     */
    public static final String SUSPICIOUS_SEARCH_HISTORY="Search History Privacy";
    public static final String SUSPICIOUS_BROWSER_HISTORY="Browser History Privacy";
    public static final String SUSPICIOUS_JUNK_FILES="Junk Files";
    public static final String SUSPICIOUS_CLIPBOARD="Clipboard Privacy";
    public static final String SUSPICIOUS_COUNT = "SUSPICIOUS_COUNT";
    // NOTIFICATION ID
    public static final int NOTIFICATION_SCAN_SERVICE = 2;
    /**
     * Notification IDs must stay distinct, because posting with an ID that is already showing
     * replaces that notification.
     */
    public static final int NOTIFICATION_PHONE_BLOCK = 5;
    public static final int NOTIFICATION_BOOST_SERVICE = 9;

}

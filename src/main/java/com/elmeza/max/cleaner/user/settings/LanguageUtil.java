/*
 * Keeps the app locale in step with the user's saved language choice. saveDefaultLanguage stores a
 * display name for the device locale, and getLanguage turns the saved list position into a Locale.
 * isChangeLanguage compares that locale with the current resource configuration, and
 * changeLanguage writes it into the configuration when it differs. The positions and names match
 * the list in LanguageActivity.
 */
package com.elmeza.max.cleaner.user.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.elmeza.max.cleaner.max.util.PreferencesUtil;

import java.util.Locale;

public class LanguageUtil {

	public static void saveDefaultLanguage(Context context){
		try {
			Locale defaultLocale = Locale.getDefault();
			String language = defaultLocale.getLanguage();
			String country = defaultLocale.getCountry();
			String languageStr = "";
			// Matching is on the language code alone, except Portuguese needs country BR and
			// Chinese needs CN, or TW or HK; any other locale leaves the name as the empty string,
			// which is still saved.
			if(language.equals("en")){
				languageStr = "English";
			}else if(language.equals("ar")){
				languageStr = "العربية";
			}else if(language.equals("de")){
				languageStr = "Deutsch";
			}else if(language.equals("el")){
				languageStr = "ελληνικά";
			}else if(language.equals("es")){
				languageStr = "Español(España)";
			}else if(language.equals("fr")){
				languageStr = "Français";
			}else if(language.equals("in")){
				languageStr = "Bahasa Indonesia";
			}else if(language.equals("it")){
				languageStr = "Italiano";
			}else if(language.equals("ja")){
				languageStr = "日本語";
			}else if(language.equals("ko")){
				languageStr = "한국의";
			}else if(language.equals("pl")){
				languageStr = "Polski";
			}else if(language.equals("pt") && country.equals("BR")){
				languageStr = "Português(Brasil)";
			}else if(language.equals("ru")){
				languageStr = "русский";
			}else if(language.equals("th")){
				languageStr = "ไทย";
			}else if(language.equals("tr")){
				languageStr = "Türkçe";
			}else if(language.equals("uk")){
				languageStr = "українська";
			}else if(language.equals("vi")){
				languageStr = "Tiếng Việt";
			}else if(language.equals("zh") && country.equals("CN")){
				languageStr = "中文(简体)";
			}else if(language.equals("zh") && (country.equals("TW") || country.equals("HK"))){
				languageStr = "中文(繁体)";
			}
			PreferencesUtil.setPreferences(context, "LANGUAGE_SETTINGS", languageStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Maps the saved list position to its locale; unknown positions keep the system default
	private static Locale getLanguage(Context context) {
		Locale postionLoc = Locale.getDefault();
		// The default 99 applies when no choice is saved, so it falls to the default branch and
		// the device locale is kept.
		switch (PreferencesUtil
				.getPreferences(context, "LANGUAGE_SELECTED", 99)) {
		case 0:
			postionLoc = Locale.ENGLISH;
			break;
		case 1:
			postionLoc = new Locale("ar");
			break;
		case 2:
			postionLoc = Locale.GERMAN;
			break;
		case 3:
			postionLoc = new Locale("el");
			break;
		case 4:
			postionLoc = new Locale("es");
			break;
		case 5:
			postionLoc = Locale.FRENCH;
			break;
		case 6:
			postionLoc = new Locale("in");
			break;
		case 7:
			postionLoc = Locale.ITALIAN;
			break;
		case 8:
			postionLoc = Locale.JAPANESE;
			break;
		case 9:
			postionLoc = Locale.KOREAN;
			break;
		case 10:
			postionLoc = new Locale("pl");
			break;
		case 11:
			postionLoc = new Locale("pt", "BR");
			break;
		case 12:
			postionLoc = new Locale("ru");
			break;
		case 13:
			postionLoc = new Locale("th");
			break;
		case 14:
			postionLoc = new Locale("tr");
			break;
		case 15:
			postionLoc = new Locale("uk");
			break;
		case 16:
			postionLoc = new Locale("vi");
			break;
		case 17:
			postionLoc = Locale.SIMPLIFIED_CHINESE;
			break;
		case 18:
			postionLoc = Locale.TRADITIONAL_CHINESE;
			break;
		default:
			break;
		}
		return postionLoc;
	}

	public static boolean isChangeLanguage(Context context) {
		// Any exception while reading the configuration counts as a change, so callers would
		// reapply the locale rather than skip it.
		boolean isChange = true;
		try {
			Locale langLocale = getLanguage(context);
			// Locale.equals compares language, country and variant, so a configuration of en_US
			// differs from Locale.ENGLISH and reports a change.
			isChange = !context.getResources().getConfiguration().locale.equals(langLocale);
			return isChange;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public static void changeLanguage(Context context) {
		try {
			Locale langLocale = getLanguage(context);
			Resources res = context.getResources();
			Configuration config = res.getConfiguration();
			DisplayMetrics dm = res.getDisplayMetrics();
			// Skips the update when the locale already matches; otherwise the configuration object
			// from getConfiguration is changed in place and passed back to updateConfiguration
			// with the current display metrics.
			if (!config.locale.equals(langLocale)) {
				config.locale = langLocale;
				res.updateConfiguration(config, dm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

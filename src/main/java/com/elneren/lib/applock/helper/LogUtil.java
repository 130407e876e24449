package com.elneren.lib.applock.helper;

import android.util.Log;

/**
 * the class printing log information for debug
 */
public class LogUtil {

	/**
	 * the flag whether running of debug status
	 */
	private static boolean isDebug = false;

	/**
	 * the method showing log information when running based debug status
	 * 
	 * @param tag : the tag of the message
	 * @param msg : the context message
	 */
	public static void e(String tag, String msg) {
		// isDebug is false and never changed here, so these methods log nothing.
		if (isDebug)
			Log.e(tag, msg);
	}

	/**
	 * the method showing log information when running based debug status
	 * 
	 * @param tag : the tag of the message
	 * @param msg : the context message
	 */
	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	/**
	 * the method showing log information when running based debug status
	 * 
	 * @param tag : the tag of the message
	 * @param msg : the context message
	 */
	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, msg);
	}
}

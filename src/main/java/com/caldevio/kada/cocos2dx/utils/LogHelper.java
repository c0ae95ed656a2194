package com.caldevio.kada.cocos2dx.utils;

import android.util.Log;

/**
 * Log Helper for Cocos2d-x.
 * 
 */
public class LogHelper {
	/** Log prefix length */
	private static final int LOG_PREFIX_LENGTH = "c2dx_".length();

	/**
	 * Log Debug
	 * 
	 * @param tag
	 *            Log Tag
	 * @param messages
	 *            Log Messages
	 */
	public static void d(String tag, Object ... messages) {
		// All four level helpers pass a null Throwable to log. log has an empty body, so nothing
		// reaches logcat, though callers still build the message arguments.
		log(tag, Log.DEBUG, null, messages);
	}

	/**
	 * Log Info
	 * 
	 * @param tag
	 *            Log Tag
	 * @param messages
	 *            Log Messages
	 */
	public static void i(String tag, Object ... messages) {
		log(tag, Log.INFO, null, messages);
	}

	/**
	 * Log Warning
	 * 
	 * @param tag
	 *            Log Tag
	 * @param messages
	 *            Log Messages
	 */
	public static void w(String tag, Object ... messages) {
		log(tag, Log.WARN, null, messages);
	}

	/**
	 * Log Error
	 * 
	 * @param tag
	 *            Log Tag
	 * @param messages
	 *            Log Messages
	 */
	public static void e(String tag, Object ... messages) {
		log(tag, Log.ERROR, null, messages);
	}

	/**
	 * Log common call, does nothing.
	 * 
	 * @param tag
	 *            Log Tag
	 * @param level
	 *            Log level
	 * @param t
	 *            Throwable instance
	 * @param messages
	 *            List of messages
	 */
	public static void log(String tag, int level, Throwable t, Object ... messages) {
	}
}

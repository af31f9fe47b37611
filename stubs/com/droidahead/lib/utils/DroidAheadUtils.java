/*
 * Keeps the fields the app assigns and stores only the promo's last-shown time.
 */
package com.droidahead.lib.utils;

import android.content.Context;

/**
 * Stand-in for the maker's outside utility library, which no registry serves. It holds the
 * settings the app gives it and stores the periodic promo's last-shown time; it shows no ads.
 */
public class DroidAheadUtils {
	public static long SHOW_AD_EVERY_MS;
	public static boolean IS_P;
	public static boolean IS_TABLET;
	public static String MARKET_CODE;

	public static final String PREFS_NAME = "droidahead";
	public static final String PREF_LAST_SHOWN_TIME = "lst";

	/**
	 * Stores when the promo was last shown, so the next one is due SHOW_AD_EVERY_MS after it.
	 */
	public static void saveLST(Context context, long lastShownTimeMs) {
		context.getSharedPreferences(PREFS_NAME, 0).edit().putLong(PREF_LAST_SHOWN_TIME, lastShownTimeMs).commit();
	}
}

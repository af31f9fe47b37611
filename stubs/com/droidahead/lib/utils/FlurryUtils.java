/*
 * Only holds the key.
 */
package com.droidahead.lib.utils;

/**
 * Stand-in for the maker's analytics helper, which no registry serves: it keeps the key the app
 * sets and sends nothing.
 */
public class FlurryUtils {
	public static String FLURRY_API_KEY;
}
